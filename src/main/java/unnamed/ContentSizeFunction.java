/*
 * Re-runs ContentSize.draw with arguments captured at construction, as a two-argument function
 * whose first argument is the composer. Before each call, bit 0 of the captured change flags is
 * set and the result is passed through Updater.updateChangedFlags.
 */
package unnamed;

import kotlin.Unit;
import kotlin.jvm.functions.Function2;

public final class ContentSizeFunction implements Function2 {
    public final long color;
    public final int defaultFlags;
    public final int changed;
    public final Modifier modifier;
    public final float width;

    public ContentSizeFunction(Modifier modifier, float width, long color, int changed, int defaultFlags) {
        this.modifier = modifier;
        this.width = width;
        this.color = color;
        this.changed = changed;
        this.defaultFlags = defaultFlags;
    }

    @Override
    public final Object invoke(Object obj, Object obj2) {
        ComposerScope composer = (ComposerScope) obj;
        // Bit 0 is set before updating, so a captured 6 goes in as 7.
        int updatedFlags = Updater.updateChangedFlags(this.changed | 1);
        ContentSize.draw(this.modifier, this.width, this.color, composer, updatedFlags, this.defaultFlags);
        return Unit.INSTANCE;
    }
}
