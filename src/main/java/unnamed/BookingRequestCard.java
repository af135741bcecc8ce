/*
 * Draws the body of a booking request card inside a card scope: a padded column holding a title
 * row with an optional price, the pickup and dropoff lines, an optional rider note and a
 * full-width button. The constructor captures the booking, the two flags, the click handler and
 * the title. The composer later calls invoke with the scope, itself and change flags, and invoke
 * either emits the whole tree or skips to the group end. Every startReusableNode and replace group
 * is closed by a matching composer.end, so the start and end calls must stay balanced when this is
 * edited.
 */
package unnamed;

import com.beldania.layndriver.R;
import com.beldania.laynfleet.core.model.Booking;

import java.util.Arrays;
import java.util.Locale;

import kotlin.Unit;
import kotlin.jvm.functions.Function0;
import kotlin.jvm.functions.Function1;
import kotlin.jvm.functions.Function3;

public final class BookingRequestCard implements Function3 {
    public final Booking booking;
    /**
     * Used only when working out whether the bottom button is enabled.
     */
    public final boolean disabled;
    /**
     * Receives the booking through the remembered click action built near the end of invoke.
     */
    public final Function1 onClick;
    /**
     * Feeds both the button's enabled state and its label.
     */
    public final boolean showHeader;
    public final String title;

    public BookingRequestCard(Booking booking, boolean showHeader, boolean disabled, Function1 onClick, String title) {
        this.booking = booking;
        this.showHeader = showHeader;
        this.disabled = disabled;
        this.onClick = onClick;
        this.title = title;
    }

    /**
     * Emits the card content in the order the composer expects: open the column node, open the row
     * node, close the row, add the text lines, then add the button and close the column.
     */
    @Override
    public final Object invoke(Object scope, Object composerObject, Object changedFlags) {
        CardContentScope card = (CardContentScope) scope;
        ComposerScope composerScope = (ComposerScope) composerObject;
        int flags = (Integer) changedFlags;
        card.getClass();
        // Both this value and skipFlag come from the incoming flags and go only to shouldExecute;
        // when it returns false, the whole body is replaced by skipToGroupEnd.
        boolean changed = (flags & 17) != 16;
        int skipFlag = flags & 1;
        ComposerRuntime composer = (ComposerRuntime) composerScope;
        if (composer.shouldExecute(skipFlag, changed)) {
            BaseModifier baseModifier = BaseModifier.INSTANCE;
            // The column gets 14 units of padding on every side and stacks its children from the
            // top at the start edge.
            UiModifier padding = DriverScreenKt.paddingAll(baseModifier, 14.0f);
            VerticalMeasurePolicy column = ColumnLayouts.measurePolicy(Arrangements.top, Alignments.start, composer, 0);
            int keyHash = Long.hashCode(composer.compoundKeyHash);
            LocalValueMap localMap = composer.currentLocalMap();
            UiModifier materialized = ModifierMaterializer.materialize(composer, padding);
            UiNode.Companion.getClass();
            NodeFactory nodeFactory = UiNodeCompanion.nodeFactory;
            // On first composition the composer is inserting and a fresh node is created; on
            // recomposition the existing node is reused, and the setters below only push changed
            // values onto it.
            composer.startReusableNode();
            if (composer.inserting) {
                composer.createNode(nodeFactory);
            } else {
                composer.useNode();
            }
            NodeSetter setMeasurePolicy = UiNodeCompanion.setMeasurePolicy;
            ComposeHelpers.update(composer, column, setMeasurePolicy);
            NodeSetter setLocalMap = UiNodeCompanion.setLocalMap;
            ComposeHelpers.update(composer, localMap, setLocalMap);
            Integer valueOf = keyHash;
            NodeSetter setKeyHash = UiNodeCompanion.setKeyHash;
            ComposeHelpers.updateKeyHash(composer, valueOf, setKeyHash);
            NodeCallback keyHashCheck = UiNodeCompanion.keyHashCheck;
            ComposeHelpers.applyKeyHashSetter(composer, keyHashCheck);
            NodeSetter setModifier = UiNodeCompanion.setModifier;
            ComposeHelpers.update(composer, materialized, setModifier);

            FillModifier fillWidth = SizeModifiers.fillWidth;
            // Spacing the row's children apart puts the title at the start edge and the price, if
            // any, at the end, both centred vertically.
            HorizontalMeasurePolicy row = RowLayouts.measurePolicy(Arrangements.spaceBetween, Alignments.centerVertically, composer, 54);
            int rowKeyHash = Long.hashCode(composer.compoundKeyHash);
            LocalValueMap rowLocalMap = composer.currentLocalMap();
            UiModifier rowMaterialized = ModifierMaterializer.materialize(composer, fillWidth);
            composer.startReusableNode();
            if (composer.inserting) {
                composer.createNode(nodeFactory);
            } else {
                composer.useNode();
            }
            ComposeHelpers.update(composer, row, setMeasurePolicy);
            ComposeHelpers.update(composer, rowLocalMap, setLocalMap);
            // Does the same key-hash update and check for the row node that the column received
            // above.
            CompositeKeys.applyHash(rowKeyHash, composer, setKeyHash, composer, keyHashCheck);
            ComposeHelpers.update(composer, rowMaterialized, setModifier);

            LocalKey typographyLocal = Typographies.local;
            TextAppearance titleStyle = ((TypeScale) composer.consume(typographyLocal)).titleStyle;
            FontWeightSpec semiBold = FontWeightSpec.semiBold;
            LocalKey colorsLocal = ColorSchemes.local;
            long primary = ((Palette) composer.consume(colorsLocal)).primary;
            TextViews.text(this.title, null, primary, 0L, semiBold, 0L, null, 0L, 0, false, 0, 0, titleStyle, composer, 1572864, 0, 131002);
            // The upfront price takes priority and the quoted price is used only when it is null;
            // e.g. upfront null and quoted 149.6 yield the text "R 150", because "%.0f" rounds to
            // whole units.
            Double upfrontPrice = booking.getUpfrontPrice();
            if (upfrontPrice == null) {
                upfrontPrice = booking.getQuotedPrice();
            }
            // A price of zero or less, or no price at all, shows nothing, but an empty replace
            // group is still opened so the end(false) below always has a group to close.
            if (upfrontPrice != null && upfrontPrice > 0.0d) {
                // Each branch opens a replace group with its own key, so the composer can tell the
                // with-price and without-price shapes apart between recompositions.
                composer.startReplaceGroup(-586476620);
                TextViews.text("R " + String.format(Locale.getDefault(), "%.0f", Arrays.copyOf(new Object[]{upfrontPrice}, 1)), null, 0L, 0L, semiBold, 0L, null, 0L, 0, false, 0, 0, ((TypeScale) composer.consume(typographyLocal)).titleStyle, composer, 1572864, 0, 131006);
            } else {
                composer.startReplaceGroup(-646160827);
            }

            // Closes the price replace group; the end(true) that follows closes the row node.
            composer.end(false);
            composer.end(true);
            TextFormatKt.spacer(composer, SizeModifiers.height(baseModifier, 4.0f));
            // The pickup address is formatted first and then placed into the request_pickup string
            // resource; the dropoff line is built the same way.
            String pickupText = ComposeStrings.stringResource(R.string.request_pickup, new Object[]{TextFormatKt.formatAddress(booking.getPickup().getAddress(), true, composer, 0)}, composer);
            TextAppearance bodyStyle = ((TypeScale) composer.consume(typographyLocal)).bodyStyle;
            Object[] dropoffArgs = new Object[1];
            TextViews.text(pickupText, null, 0L, 0L, null, 0L, null, 0L, 2, false, 1, 0, bodyStyle, composer, 0, 24960, 110590);
            dropoffArgs[0] = TextFormatKt.formatAddress(booking.getDropoff().getAddress(), true, composer, 0);
            TextViews.text(ComposeStrings.stringResource(R.string.request_dropoff, dropoffArgs, composer), null, 0L, 0L, null, 0L, null, 0L, 2, false, 1, 0, ((TypeScale) composer.consume(typographyLocal)).bodyStyle, composer, 0, 24960, 110590);
            // The note block, a 2-unit spacer plus small muted text, appears only when
            // TextChecksKt.isBlank reports the note as not blank.
            if (!TextChecksKt.isBlank(booking.getNote())) {
                composer.startReplaceGroup(395261958);
                TextFormatKt.spacer(composer, SizeModifiers.height(baseModifier, 2.0f));
                String noteText = ComposeStrings.stringResource(R.string.request_rider_note, new Object[]{booking.getNote()}, composer);
                TextAppearance smallStyle = ((TypeScale) composer.consume(typographyLocal)).smallStyle;
                TextViews.text(noteText, null, ((Palette) composer.consume(colorsLocal)).mutedText, 0L, null, 0L, null, 0L, 0, false, 0, 0, smallStyle, composer, 0, 0, 131066);
            } else {
                composer.startReplaceGroup(334421761);
            }
            composer.end(false);
            TextFormatKt.spacer(composer, SizeModifiers.height(baseModifier, 10.0f));
            boolean showHeader = this.showHeader;
            // The button is enabled only when showHeader is true and disabled is false; with
            // showHeader false it stays disabled whatever disabled holds.
            boolean enabled = showHeader && !this.disabled;
            final RoundedShape shape = ShapeFactory.rounded(12.0f);
            final UiModifier modifier = SizeModifiers.height(fillWidth, 48.0f);
            Function1 function1 = this.onClick;
            // The non-short-circuit | makes both changed checks run on every composition, and the
            // click action is rebuilt only when the handler instance or the booking changed or
            // nothing was stored yet.
            boolean inputsChanged = composer.changedInstance(function1) | composer.changed(booking);
            Object rememberedValue = composer.rememberedValue();
            if (inputsChanged || rememberedValue == RememberSentinel.empty) {
                // Captures the current handler and booking, so a click acts on the booking shown
                // when the action was last rebuilt.
                rememberedValue = new SharedAction(27, function1, booking);
                composer.updateRememberedValue(rememberedValue);
            }
            // The button fills the width, is 48 units tall with corners rounded by 12, and its
            // label lambda is built from showHeader.
            Buttons.button((Function0) rememberedValue, modifier, enabled, shape, null, null, null, null, DriverScreenKt.rememberComposableLambda(1121930097, new ButtonLabel(showHeader, 1), composer), composer, 805306416, 496);
            // Closes the column node opened at the top of the emit branch.
            composer.end(true);
        } else {
            composer.skipToGroupEnd();
        }
        return Unit.INSTANCE;
    }
}
