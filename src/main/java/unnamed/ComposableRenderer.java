/*
 * Holds every argument of one ScreenLayouts.layoutScreen call, so the composer can run that call
 * again later with only a composer and a change value.
 */
package unnamed;

import kotlin.Unit;
import kotlin.jvm.functions.Function2;

public final class ComposableRenderer implements Function2 {
    public final UiModifier modifier;
    public final ComposableBlock colors;
    public final Function2 content;
    public final Function2 header;
    public final Function2 footer;
    public final int style;
    public final long duration;
    public final long delay;
    public final ScreenInsets alignment;
    public final ComposableBlock paddings;
    /**
     * Change flags captured when the call was first made; they are reused each time invoke runs.
     */
    public final int changedFlags;

    public ComposableRenderer(UiModifier modifier, ComposableBlock colors, Function2 content, Function2 header, Function2 footer, int style, long duration, long delay, ScreenInsets alignment, ComposableBlock paddings, int changedFlags) {
        this.modifier = modifier;
        this.colors = colors;
        this.content = content;
        this.header = header;
        this.footer = footer;
        this.style = style;
        this.duration = duration;
        this.delay = delay;
        this.alignment = alignment;
        this.paddings = paddings;
        this.changedFlags = changedFlags;
    }

    @Override
    public Object invoke(Object composer, Object changed) {
        ComposerScope c = (ComposerScope) composer;
        ((Integer) changed).getClass();
        // Sets the lowest bit of the stored flags and runs the result through updateChangedFlags
        // before handing it to layoutScreen.
        int updatedChanged = ComposeHelpers.updateChangedFlags(this.changedFlags | 1);
        // Forwards every captured argument unchanged, in the same order, together with the current
        // composer.
        ScreenLayouts.layoutScreen(this.modifier, this.colors, this.content, this.header, this.footer, this.style, this.duration, this.delay, this.alignment, this.paddings, c, updatedChanged);
        return Unit.INSTANCE;
    }
}
