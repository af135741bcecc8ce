/*
 * Supplies four kinds of composable content that read from one ProfileUiState, with the kind fixed
 * at construction choosing which content is emitted on each call. Kind 0 lays out a pricing row: a
 * weighted column holding a title, an optional badge and a line joining rate and minimum fare,
 * followed by an arrow. Kind 1 lays out two stat columns for rating and trip count, kind 2 emits a
 * licence button label, and any other kind emits save-button content. Every kind first asks the
 * composer whether to run and otherwise skips to the group end.
 */
package unnamed;

import android.content.res.Resources;

import androidx.compose.ui.platform.AndroidCompositionLocals_androidKt;

import java.util.Arrays;
import java.util.Locale;

import kotlin.Unit;
import kotlin.jvm.functions.Function3;

/**
 * Implements Function3, but invoke only uses its second and third arguments, the composer and an
 * Integer of flags; every kind ignores the first.
 */
public final class ProfileCardContent implements Function3 {
    public final int kind;
    public final ProfileUiState state;

    public ProfileCardContent(ProfileUiState profileUiState, int i) {
        this.kind = i;
        this.state = profileUiState;
    }

    @Override // kotlin.jvm.functions.Function3
    public final Object invoke(Object obj, Object obj2, Object obj3) {
        int i = this.kind;
        VerticalArrangement top = Arrangements.top;
        EmptyModifier emptyModifier = EmptyModifier.INSTANCE;
        Unit unit = Unit.INSTANCE;
        ProfileUiState profileUiState = this.state;
        switch (i) {
            case 0: {
                ComposerScope composerScope = (ComposerScope) obj2;
                int intValue = ((Integer) obj3).intValue();
                // changed is false only when bits 0x11 of the flags equal exactly 16: flags 16
                // give false, while 17 or 0 give true. It goes to shouldExecute together with the
                // lowest bit, and shouldExecute decides between emitting content and skipping this
                // group.
                boolean changed = (intValue & 0x11) != 16;
                ComposerScopeImpl composer = (ComposerScopeImpl) composerScope;
                if (composer.shouldExecute(intValue & 1, changed)) {
                    // Outer row: title and price details on the left, arrow on the right.
                    UiModifier rowModifier = DriverScreenKt.paddingAll(SizeModifiers.fillMaxWidth, 14.0f);
                    VerticalAlign centerVertically = Alignments.centerVertically;
                    RowPolicy rowPolicy = RowPolicies.measurePolicy(Arrangements.spaceBetween, centerVertically, composer, 54);
                    int rowHash = Long.hashCode(composer.compoundKeyHash);
                    LocalMap rowLocals = composer.currentLocalMap();
                    UiModifier rowMaterialized = ModifierMaterializer.materialize(composer, rowModifier);
                    NodeFactory factory = NodeSetters.factory;
                    // Each layout node follows the same sequence: start a reusable node, create it
                    // on first insertion or reuse the existing one otherwise, then set its measure
                    // policy, local map, key hash, attach callback and materialized modifier.
                    // Every start is matched by an end(true) below, innermost first, so the title
                    // row, the column and the outer row close in that order.
                    composer.startReusableNode();
                    if (composer.inserting) {
                        composer.createNode(factory);
                    } else {
                        composer.useNode();
                    }
                    NodeSetter setMeasurePolicy = NodeSetters.setMeasurePolicy;
                    NodeUpdates.set(composer, rowPolicy, setMeasurePolicy);
                    NodeSetter setLocalMap = NodeSetters.setLocalMap;
                    NodeUpdates.set(composer, rowLocals, setLocalMap);
                    Integer rowHashValue = rowHash;
                    NodeSetter setKeyHash = NodeSetters.setKeyHash;
                    NodeUpdates.updateHash(composer, rowHashValue, setKeyHash);
                    NodeCallback attachCallback = NodeSetters.attachCallback;
                    NodeUpdates.runCallback(composer, attachCallback);
                    NodeSetter setModifier = NodeSetters.setModifier;
                    NodeUpdates.set(composer, rowMaterialized, setModifier);
                    // The text column takes weight 1.0 inside the outer row, which spaces its
                    // children with spaceBetween and centers them vertically.
                    WeightModifier weight = new WeightModifier(1.0f, true);
                    ColumnPolicy columnPolicy = ColumnPolicies.measurePolicy(top, Alignments.start, composer, 0);
                    int columnHash = Long.hashCode(composer.compoundKeyHash);
                    LocalMap columnLocals = composer.currentLocalMap();
                    UiModifier columnMaterialized = ModifierMaterializer.materialize(composer, weight);
                    composer.startReusableNode();
                    if (composer.inserting) {
                        composer.createNode(factory);
                    } else {
                        composer.useNode();
                    }
                    NodeUpdates.set(composer, columnPolicy, setMeasurePolicy);
                    NodeUpdates.set(composer, columnLocals, setLocalMap);
                    // Takes the same key-hash setter and attach callback that the outer row
                    // applies in two separate calls.
                    ComposeHelpers.updateHashAndRun(columnHash, composer, setKeyHash, composer, attachCallback);
                    NodeUpdates.set(composer, columnMaterialized, setModifier);
                    RowPolicy titleRowPolicy = RowPolicies.measurePolicy(Arrangements.start, centerVertically, composer, 48);
                    int titleRowHash = Long.hashCode(composer.compoundKeyHash);
                    LocalMap titleRowLocals = composer.currentLocalMap();
                    UiModifier titleRowMaterialized = ModifierMaterializer.materialize(composer, emptyModifier);
                    composer.startReusableNode();
                    if (composer.inserting) {
                        composer.createNode(factory);
                    } else {
                        composer.useNode();
                    }
                    NodeUpdates.set(composer, titleRowPolicy, setMeasurePolicy);
                    NodeUpdates.set(composer, titleRowLocals, setLocalMap);
                    ComposeHelpers.updateHashAndRun(titleRowHash, composer, setKeyHash, composer, attachCallback);
                    NodeUpdates.set(composer, titleRowMaterialized, setModifier);
                    String title = StringResources.string(composer, com.beldania.layndriver.R.string.pricing_card_title);
                    LocalKey localTypography = TypographyLocals.localTypography;
                    TextStyleSpec titleStyle = ((TypographySet) composer.consume(localTypography)).titleMedium;
                    TextComposables.text(title, null, 0L, 0L, FontWeights.semiBold, 0L, null, 0L, 0, false, 0, 0, titleStyle, composer, 1572864, 0, 131006);
                    // Both branches open a replace group with a different key, and the single
                    // end(false) after the branches closes whichever one was opened. Keeping the
                    // badge and no-badge paths as separate groups lets the composer swap them when
                    // showPricingBadge changes.
                    if (profileUiState.showPricingBadge) {
                        composer.startReplaceGroup(-791585380);
                        Spacers.spacer(composer, DriverScreenKt.paddingSymmetric(emptyModifier, 4.0f, 0.0f, 2));
                        // The badge is a rounded surface in the primaryContainer color whose
                        // content comes from a shared lambda rather than from state.
                        Surfaces.surface(null, CornerShapes.rounded(6.0f), ((ColorPalette) composer.consume(ColorLocals.localColors)).primaryContainer, 0L, 0.0f, CardContentLambdas.badgeContent, composer, 12582912, 121);
                    } else {
                        composer.startReplaceGroup(-800517596);
                    }
                    // end(false) closes the replace group; the following end(true) closes the
                    // title row node, leaving the weighted column open for the details line.
                    composer.end(false);
                    composer.end(true);
                    // The details line is two formatted resources, one taking rate and one taking
                    // minFare, joined by a space, a middle dot and a space; both values go in as
                    // format arguments exactly as stored in state.
                    String details = StringResources.formatted(com.beldania.layndriver.R.string.pricing_card_rate, new Object[]{profileUiState.rate}, composer)
                            + " \u00b7 "
                            + StringResources.formatted(com.beldania.layndriver.R.string.pricing_card_min_fare, new Object[]{profileUiState.minFare}, composer);
                    TextStyleSpec detailsStyle = ((TypographySet) composer.consume(localTypography)).bodyMedium;
                    LocalKey localColors = ColorLocals.localColors;
                    long detailsColor = ((ColorPalette) composer.consume(localColors)).onSurfaceVariant;
                    TextComposables.text(details, DriverScreenKt.paddingEdges(emptyModifier, 0.0f, 2.0f, 0.0f, 0.0f, 13), detailsColor, 0L, null, 0L, null, 0L, 0, false, 0, 0, detailsStyle, composer, 48, 0, 131064);
                    // Closes the weighted column so that the arrow becomes the next child of the
                    // outer row.
                    composer.end(true);
                    TextStyleSpec arrowStyle = ((TypographySet) composer.consume(localTypography)).titleMedium;
                    // The arrow is a text glyph in the primary color, not an icon.
                    TextComposables.text("\u2794", null, ((ColorPalette) composer.consume(localColors)).primary, 0L, null, 0L, null, 0L, 0, false, 0, 0, arrowStyle, composer, 6, 0, 131066);
                    composer.end(true);
                } else {
                    composer.skipToGroupEnd();
                }
                return unit;
            }
            case 1: {
                ComposerScope composerScope2 = (ComposerScope) obj2;
                int intValue2 = ((Integer) obj3).intValue();
                boolean changed2 = (intValue2 & 0x11) != 16;
                int skipBit = intValue2 & 1;
                ComposerScopeImpl composer2 = (ComposerScopeImpl) composerScope2;
                if (composer2.shouldExecute(skipBit, changed2)) {
                    // Row of two stat columns: rating and trip count.
                    UiModifier rowModifier = DriverScreenKt.paddingAll(SizeModifiers.fillMaxWidth, 20.0f);
                    // The two stat columns are separated by a fixed 32.0 gap and aligned to the
                    // top.
                    RowPolicy rowPolicy = RowPolicies.measurePolicy(new SpacedArrangement(32.0f, new AlignmentSelector(2)), Alignments.top, composer2, 6);
                    int rowHash = Long.hashCode(composer2.compoundKeyHash);
                    LocalMap rowLocals = composer2.currentLocalMap();
                    UiModifier rowMaterialized = ModifierMaterializer.materialize(composer2, rowModifier);
                    NodeFactory factory = NodeSetters.factory;
                    composer2.startReusableNode();
                    if (composer2.inserting) {
                        composer2.createNode(factory);
                    } else {
                        composer2.useNode();
                    }
                    NodeSetter setMeasurePolicy = NodeSetters.setMeasurePolicy;
                    NodeUpdates.set(composer2, rowPolicy, setMeasurePolicy);
                    NodeSetter setLocalMap = NodeSetters.setLocalMap;
                    NodeUpdates.set(composer2, rowLocals, setLocalMap);
                    Integer rowHashValue = rowHash;
                    NodeSetter setKeyHash = NodeSetters.setKeyHash;
                    NodeUpdates.updateHash(composer2, rowHashValue, setKeyHash);
                    NodeCallback attachCallback = NodeSetters.attachCallback;
                    NodeUpdates.runCallback(composer2, attachCallback);
                    NodeSetter setModifier = NodeSetters.setModifier;
                    NodeUpdates.set(composer2, rowMaterialized, setModifier);
                    int ratingCount = profileUiState.ratingCount;
                    int tripCount = profileUiState.tripCount;
                    // With no ratings the slot shows a dash instead of a number, whatever the
                    // stored rating is. Otherwise the rating is formatted to one decimal in the
                    // default locale, so 4.86 becomes "4.9", or "4,9" where the locale uses a
                    // decimal comma. Arrays.copyOf only copies the one-element argument array.
                    String ratingText = ratingCount == 0 ? "\u2014"
                            : String.format(Locale.getDefault(), "%.1f",
                            Arrays.copyOf(new Object[]{Double.valueOf(profileUiState.rating)}, 1));
                    HorizontalAlign start = Alignments.start;
                    ColumnPolicy ratingPolicy = ColumnPolicies.measurePolicy(top, start, composer2, 0);
                    int ratingHash = Long.hashCode(composer2.compoundKeyHash);
                    LocalMap ratingLocals = composer2.currentLocalMap();
                    UiModifier ratingMaterialized = ModifierMaterializer.materialize(composer2, emptyModifier);
                    composer2.startReusableNode();
                    if (composer2.inserting) {
                        composer2.createNode(factory);
                    } else {
                        composer2.useNode();
                    }
                    NodeUpdates.set(composer2, ratingPolicy, setMeasurePolicy);
                    NodeUpdates.set(composer2, ratingLocals, setLocalMap);
                    ComposeHelpers.updateHashAndRun(ratingHash, composer2, setKeyHash, composer2, attachCallback);
                    NodeUpdates.set(composer2, ratingMaterialized, setModifier);
                    LocalKey localTypography = TypographyLocals.localTypography;
                    // The value uses titleLarge and the label below it labelMedium, matching the
                    // trip column.
                    TextComposables.text(ratingText, null, 0L, 0L, null, 0L, null, 0L, 0, false, 0, 0, ((TypographySet) composer2.consume(localTypography)).titleLarge, composer2, 0, 0, 131070);
                    String ratingLabel = StringResources.string(composer2, com.beldania.layndriver.R.string.driver_profile_stat_rating);
                    TextStyleSpec ratingLabelStyle = ((TypographySet) composer2.consume(localTypography)).labelMedium;
                    LocalKey localColors = ColorLocals.localColors;
                    TextComposables.text(ratingLabel, null, ((ColorPalette) composer2.consume(localColors)).onSurfaceVariant, 0L, null, 0L, null, 0L, 0, false, 0, 0, ratingLabelStyle, composer2, 0, 0, 131066);
                    composer2.end(true);
                    ColumnPolicy tripsPolicy = ColumnPolicies.measurePolicy(top, start, composer2, 0);
                    int tripsHash = Long.hashCode(composer2.compoundKeyHash);
                    LocalMap tripsLocals = composer2.currentLocalMap();
                    UiModifier tripsMaterialized = ModifierMaterializer.materialize(composer2, emptyModifier);
                    composer2.startReusableNode();
                    if (composer2.inserting) {
                        composer2.createNode(factory);
                    } else {
                        composer2.useNode();
                    }
                    NodeUpdates.set(composer2, tripsPolicy, setMeasurePolicy);
                    NodeUpdates.set(composer2, tripsLocals, setLocalMap);
                    ComposeHelpers.updateHashAndRun(tripsHash, composer2, setKeyHash, composer2, attachCallback);
                    NodeUpdates.set(composer2, tripsMaterialized, setModifier);
                    // The trip count appears twice: once as the plain number, and once as the
                    // quantity that selects the plural form of the label.
                    TextComposables.text(String.valueOf(tripCount), null, 0L, 0L, null, 0L, null, 0L, 0, false, 0, 0, ((TypographySet) composer2.consume(localTypography)).titleLarge, composer2, 0, 0, 131070);
                    Object[] tripArgs = {tripCount};
                    // getQuantityString picks the plural form for tripCount under the current
                    // locale's plural rules and also formats tripCount into it, so under
                    // English-style rules 1 and 5 select different strings. The Resources object
                    // is consumed from the composition.
                    String quantityString = ((Resources) composer2.consume(AndroidCompositionLocals_androidKt.c))
                            .getQuantityString(com.beldania.layndriver.R.plurals.driver_profile_trips, tripCount,
                            Arrays.copyOf(tripArgs, 1));
                    TextStyleSpec tripsLabelStyle = ((TypographySet) composer2.consume(localTypography)).labelMedium;
                    TextComposables.text(quantityString, null, ((ColorPalette) composer2.consume(localColors)).onSurfaceVariant, 0L, null, 0L, null, 0L, 0, false, 0, 0, tripsLabelStyle, composer2, 0, 0, 131066);
                    composer2.end(true);
                    // Closes the outer row, after both column nodes have already been closed.
                    composer2.end(true);
                } else {
                    composer2.skipToGroupEnd();
                }
                return unit;
            }
            case 2: {
                ComposerScope composerScope3 = (ComposerScope) obj2;
                int intValue3 = ((Integer) obj3).intValue();
                boolean changed3 = (intValue3 & 0x11) != 16;
                ComposerScopeImpl composer3 = (ComposerScopeImpl) composerScope3;
                if (composer3.shouldExecute(intValue3 & 1, changed3)) {
                    // One call covers both label states: the add string when the helper reports
                    // licenceUrl as blank, the replace string otherwise. The text has no modifier
                    // or style of its own and is set semi-bold.
                    TextComposables.text(StringResources.string(composer3, TextChecksKt.isBlank(profileUiState.licenceUrl) ? com.beldania.layndriver.R.string.licence_add : com.beldania.layndriver.R.string.licence_replace), null, 0L, 0L, FontWeights.semiBold, 0L, null, 0L, 0, false, 0, 0, null, composer3, 1572864, 0, 262078);
                    return unit;
                }
                composer3.skipToGroupEnd();
                return unit;
            }
            // Any kind other than 0, 1 or 2 lands here, so an unexpected kind renders the save
            // content.
            default: {
                ComposerScope composerScope4 = (ComposerScope) obj2;
                int intValue4 = ((Integer) obj3).intValue();
                boolean changed4 = (intValue4 & 0x11) != 16;
                ComposerScopeImpl composer4 = (ComposerScopeImpl) composerScope4;
                if (composer4.shouldExecute(intValue4 & 1, changed4)) {
                    // While saving, a 20.0-sized circular progress indicator in onPrimary replaces
                    // the label. Each branch opens its own replace group and closes it before
                    // returning, so the two states stay separate groups, as with the pricing
                    // badge.
                    if (profileUiState.saving) {
                        composer4.startReplaceGroup(710244281);
                        ProgressIndicators.circular(SizeModifiers.size(emptyModifier, 20.0f), ((ColorPalette) composer4.consume(ColorLocals.localColors)).onPrimary, 2.0f, 0L, 0, 0.0f, composer4, 390, 56);
                        composer4.end(false);
                        return unit;
                    }
                    composer4.startReplaceGroup(710418315);
                    TextComposables.text(StringResources.string(composer4, com.beldania.layndriver.R.string.profile_save), null, 0L, 0L, FontWeights.semiBold, 0L, null, 0L, 0, false, 0, 0, null, composer4, 1572864, 0, 262078);
                    composer4.end(false);
                    return unit;
                }
                composer4.skipToGroupEnd();
                return unit;
            }
        }
    }
}
