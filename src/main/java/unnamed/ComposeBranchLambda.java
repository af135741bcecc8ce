/*
 * Draws one of five layouts into a Compose composer; the variant field picks the case, and the
 * three captured objects are cast to whatever that case needs. Each case first decides from the
 * changed flags whether to run or skip to the end of its group. It then opens layout nodes with
 * startReusableNode and sets measure policy, composition locals, key hash and modifier on each
 * one. Children are emitted next, and each node is closed with end(true) in reverse order of
 * opening. Click handlers live in remembered slots and are rebuilt only when the inputs they
 * capture change, so the order of rememberedValue calls must stay the same from one composition to
 * the next. Optional parts open a replace group on both branches, even an empty one, so every
 * start has exactly one matching end.
 */
package unnamed;

import android.content.Context;

import com.beldania.laynfleet.core.model.BookingStatus;
import com.beldania.laynfleet.core.model.IncomingRequest;
import com.beldania.laynfleet.core.model.PricingProposal;
import com.beldania.laynfleet.core.model.PricingRate;
import com.beldania.laynfleet.core.model.TripSummary;
import com.beldania.laynfleet.core.model.UserRole;
import com.beldania.laynfleet.core.model.VehicleType;

import java.text.SimpleDateFormat;
import java.util.Arrays;
import java.util.Date;
import java.util.Locale;

import kotlin.Unit;
import kotlin.jvm.functions.Function0;
import kotlin.jvm.functions.Function1;
import kotlin.jvm.functions.Function3;

/**
 * Composable content lambda shared by several screens; {@code variant} selects which content is emitted.
 */
public final class ComposeBranchLambda implements Function3 {
    /**
     * Case selector, read once per invoke: 0 draws the rider request card, 1 the vehicle pricing
     * card, 2 a titled row with an optional notice, 3 the scrolling list with devices and sign-out
     * rows, and any other value the trip summary card.
     */
    public final int variant;
    /**
     * First captured value: the IncomingRequest for 0, the PricingRate for 1, the notice text (may
     * be null) for 2, the MoreState for 3, otherwise the TripSummary. A value of the wrong type
     * for the chosen variant fails with ClassCastException at the cast.
     */
    public final Object first;
    /**
     * Second captured value: the Android Context for 0, the VehiclePricingState for 1, the title
     * for 2, the Function1 action callback for 3, otherwise the UserRole.
     */
    public final Object second;
    /**
     * Third captured value: the photo MutableState for 0, the propose Function1 for 1, the
     * subtitle for 2, the footer MutableState for 3, otherwise the rate Function0.
     */
    public final Object third;

    /**
     * Takes the captured values before the selector, which is the reverse of the field order. All
     * fields are final, so different inputs need a new instance.
     */
    public ComposeBranchLambda(Object first, Object second, Object third, int variant) {
        this.variant = variant;
        this.first = first;
        this.second = second;
        this.third = third;
    }

    @Override
    public final Object invoke(Object scope, Object composerObject, Object changedFlags) {
        int variant = this.variant;
        HorizontalArrangement startArrangement = Arrangement.Start;
        HorizontalOrVerticalArrangement spaceBetween = Arrangement.SpaceBetween;
        // Sentinel that rememberedValue returns for a slot that has never been written. Every
        // remember step below compares against it, so its lambda is built on the first
        // composition.
        HorizontalOrVerticalArrangement empty = ComposerCompanion.Empty;
        ModifierCompanion modifierCompanion = ModifierCompanion.INSTANCE;
        VerticalArrangement top = Arrangement.Top;
        Unit unit = Unit.INSTANCE;
        Object third = this.third;
        Object second = this.second;
        Object first = this.first;
        // Each case opens and closes its own node and replace groups; the groups a case opens must
        // all be closed before it returns, or the composer's slot table goes out of balance.
        switch (variant) {
            case 0:
                {
                    IncomingRequest request = (IncomingRequest) first;
                    Context context = (Context) second;
                    // Only the photo click action uses this state; nothing else in the card reads
                    // it.
                    MutableState photoState = (MutableState) third;
                    Composer composer = (Composer) composerObject;
                    int flags = (Integer) changedFlags;
                    // Skip the body when nothing changed and the composer allows skipping
                    boolean shouldRun = (flags & 0x11) != 16;
                    ComposerImpl impl = (ComposerImpl) composer;
                    // shouldExecute gets bit 0 and the test above. With flags 16, 16 & 0x11 is 16,
                    // so shouldRun is false and the body may be skipped. With 17 or 0 the result
                    // differs from 16 and the body runs.
                    if (impl.shouldExecute(flags & 1, shouldRun)) {
                        FillModifier fillWidth = SizeModifiers.FillMaxWidth;
                        // The outer column fills the width and has 16 of padding on every side;
                        // fillWidth is reused below for the header row and the action flow row.
                        Modifier cardPadding = CommonUi.paddingAll(fillWidth, 16.0F);
                        HorizontalAlignment alignStart = Alignments.Start;
                        // Children stack from the top and align to the start edge.
                        ColumnMeasurePolicy columnPolicy = ColumnLayout.columnMeasurePolicy(top, alignStart, impl, 0);
                        // Long.hashCode folds the 64-bit compound key into an int by XOR of its
                        // two halves; for example 0x100000002 gives 1 ^ 2 = 3. This int is stored
                        // on the node.
                        int keyHash = Long.hashCode(impl.compoundKeyHash);
                        CompositionLocalMap locals = impl.currentCompositionLocalMap();
                        Modifier materialized = LayoutSupport.materializeModifier(impl, cardPadding);
                        NodeFactory factory = ComposeUiNodeCompanion.Constructor;
                        // Opens the outer column node, which the last end(true) of this case
                        // closes. On first composition (inserting) a new layout node is built from
                        // the factory; otherwise the existing node at this position is reused.
                        impl.startReusableNode();
                        if (impl.inserting) {
                            impl.createNode(factory);
                        } else {
                            impl.useNode();
                        }
                        NodeSetter setMeasurePolicy = ComposeUiNodeCompanion.SetMeasurePolicy;
                        // Node properties are set right after the node opens and before any child
                        // is emitted, so the children attach under a node that is already
                        // configured.
                        Updaters.set(impl, columnPolicy, setMeasurePolicy);
                        NodeSetter setLocals = ComposeUiNodeCompanion.SetCompositionLocalMap;
                        Updaters.set(impl, locals, setLocals);
                        Integer keyHashBoxed = keyHash;
                        NodeSetter setKeyHash = ComposeUiNodeCompanion.SetCompositeKeyHash;
                        Updaters.setKeyHash(impl, keyHashBoxed, setKeyHash);
                        KeyHashApplier applyKeyHash = ComposeUiNodeCompanion.ApplyOnDeferredCompositeKeyHash;
                        Updaters.applyDeferredKeyHash(impl, applyKeyHash);
                        NodeSetter setModifier = ComposeUiNodeCompanion.SetModifier;
                        Updaters.set(impl, materialized, setModifier);
                        VerticalAlignment centerVertically = Alignments.CenterVertically;
                        // The header row puts the avatar beside the details column, with both
                        // centred vertically.
                        RowMeasurePolicy headerPolicy = RowLayout.rowMeasurePolicy(startArrangement, centerVertically, impl, 48);
                        int headerKeyHash = Long.hashCode(impl.compoundKeyHash);
                        CompositionLocalMap headerLocals = impl.currentCompositionLocalMap();
                        Modifier headerModifier = LayoutSupport.materializeModifier(impl, fillWidth);
                        impl.startReusableNode();
                        if (impl.inserting) {
                            impl.createNode(factory);
                        } else {
                            impl.useNode();
                        }
                        Updaters.set(impl, headerPolicy, setMeasurePolicy);
                        Updaters.set(impl, headerLocals, setLocals);
                        // Sets the header row's key hash with the same setter and deferred applier
                        // that the outer column used as two separate steps.
                        KeyHashSupport.setCompositeKeyHash(headerKeyHash, impl, setKeyHash, impl, applyKeyHash);
                        Updaters.set(impl, headerModifier, setModifier);
                        String riderPhotoUrl = request.getRiderPhotoUrl();
                        // The URL is passed even when blank; hasPhoto tells Avatar whether it is
                        // usable.
                        boolean hasPhoto = !Strings.isBlank(request.getRiderPhotoUrl());
                        // The photo click is rebuilt only when the request differs from the last
                        // composition or the slot is still empty. photoState is not checked, so a
                        // different state object keeps the action built earlier.
                        boolean requestChanged = impl.changed(request);
                        Object photoClick = impl.rememberedValue();
                        if (requestChanged || photoClick == empty) {
                            photoClick = new CapturedAction(0, request, photoState);
                            impl.updateRememberedValue(photoClick);
                        }
                        // The avatar is 64 in size and takes the remembered photo click.
                        LayoutSupport.Avatar(riderPhotoUrl, hasPhoto, (Function0) photoClick, null, false, 64.0F, impl, 196608, 24);
                        ModifierCompanion modifierBase = ModifierCompanion.INSTANCE;
                        // 16 of start padding plus a weight of 1 with fill, so the details column
                        // takes the width the avatar leaves.
                        Modifier detailsModifier = CommonUi.paddingEdges(modifierBase, 16.0F, 0.0F, 0.0F, 0.0F, 14).then(new WeightModifier(1.0F, true));
                        ColumnMeasurePolicy detailsPolicy = ColumnLayout.columnMeasurePolicy(top, alignStart, impl, 0);
                        int detailsKeyHash = Long.hashCode(impl.compoundKeyHash);
                        CompositionLocalMap detailsLocals = impl.currentCompositionLocalMap();
                        Modifier detailsMaterialized = LayoutSupport.materializeModifier(impl, detailsModifier);
                        impl.startReusableNode();
                        if (impl.inserting) {
                            impl.createNode(factory);
                        } else {
                            impl.useNode();
                        }
                        Updaters.set(impl, detailsPolicy, setMeasurePolicy);
                        Updaters.set(impl, detailsLocals, setLocals);
                        KeyHashSupport.setCompositeKeyHash(detailsKeyHash, impl, setKeyHash, impl, applyKeyHash);
                        Updaters.set(impl, detailsMaterialized, setModifier);
                        String riderName = request.getRiderName();
                        TextStyle nameStyle = Updaters.typography(impl).titleLarge;
                        FontWeight semiBold = FontWeight.SemiBold;
                        // Rider name in semi-bold titleLarge, with default colour.
                        Texts.Text(riderName, null, 0L, 0L, semiBold, 0L, null, 0L, 0, false, 0, 0, nameStyle, impl, 1572864, 0, 131006);
                        // The rating row sits 2 below the name.
                        Modifier ratingModifier = CommonUi.paddingEdges(modifierBase, 0.0F, 2.0F, 0.0F, 0.0F, 13);
                        RowMeasurePolicy ratingPolicy = RowLayout.rowMeasurePolicy(startArrangement, centerVertically, impl, 48);
                        int ratingKeyHash = Long.hashCode(impl.compoundKeyHash);
                        CompositionLocalMap ratingLocals = impl.currentCompositionLocalMap();
                        Modifier ratingMaterialized = LayoutSupport.materializeModifier(impl, ratingModifier);
                        impl.startReusableNode();
                        if (impl.inserting) {
                            impl.createNode(factory);
                        } else {
                            impl.useNode();
                        }
                        Updaters.set(impl, ratingPolicy, setMeasurePolicy);
                        Updaters.set(impl, ratingLocals, setLocals);
                        KeyHashSupport.setCompositeKeyHash(ratingKeyHash, impl, setKeyHash, impl, applyKeyHash);
                        Updaters.set(impl, ratingMaterialized, setModifier);
                        // A rating count above zero shows the star and average plus the trip
                        // count, and any other count shows "New Rider". For average 4.66 and count
                        // 12, "%.1f" gives "4.7" (with the default locale's decimal mark), so the
                        // first text is "★ 4.7", and 12 is wrapped between " (" and " trips)".
                        if (request.getRiderRatingCount() > 0) {
                            impl.startReplaceGroup(1339262665);
                            String ratingText = "\u2605 "
                                    .concat(String.format(Locale.getDefault(), "%.1f",
                                    Arrays.copyOf(new Object[]{Double.valueOf(request.getRiderRatingAvg())}, 1)));
                            TextStyle ratingStyle = Updaters.typography(impl).bodyMedium;
                            Texts.Text(ratingText, null, Updaters.colorScheme(impl).secondary, 0L, semiBold, 0L, null, 0L, 0, false, 0, 0, ratingStyle, impl, 1572864, 0, 131002);
                            String tripCountText = ComposeStrings.wrapNumber(request.getRiderRatingCount(), " (", " trips)");
                            TextStyle countStyle = Updaters.typography(impl).bodySmall;
                            Texts.Text(tripCountText, null, Updaters.colorScheme(impl).onSurfaceVariant, 0L, null, 0L, null, 0L, 0, false, 0, 0, countStyle, impl, 0, 0, 131066);
                            impl.end(false);
                        } else {
                            impl.startReplaceGroup(1340030256);
                            TextStyle countStyle = Updaters.typography(impl).bodySmall;
                            Texts.Text("New Rider", null, Updaters.colorScheme(impl).onSurfaceVariant, 0L, null, 0L, null, 0L, 0, false, 0, 0, countStyle, impl, 6, 0,
                                    131066);
                            impl.end(false);
                        }
                        // Closes the rating row node.
                        impl.end(true);
                        // The phone line appears only when the phone is not blank; otherwise an
                        // empty group keeps the slot layout stable.
                        if (!Strings.isBlank(request.getRiderPhone())) {
                            impl.startReplaceGroup(1088356763);
                            String riderPhone = request.getRiderPhone();
                            TextStyle phoneStyle = Updaters.typography(impl).bodyMedium;
                            long phoneColor = Updaters.colorScheme(impl).onSurfaceVariant;
                            Texts.Text(riderPhone, CommonUi.paddingEdges(modifierBase, 0.0F, 2.0F, 0.0F, 0.0F, 13), phoneColor, 0L, null, 0L, null, 0L, 0,
                                    false, 0, 0, phoneStyle, impl, 48, 0, 131064);
                        } else {
                            impl.startReplaceGroup(1076324795);
                        }
                        // Closes whichever of the two phone groups was opened.
                        impl.end(false);
                        // Closes the details column, then the header row.
                        impl.end(true);
                        impl.end(true);
                        // Uses the same blank-phone test as the phone line, so the contact actions
                        // appear only together with a phone number.
                        if (!Strings.isBlank(request.getRiderPhone())) {
                            impl.startReplaceGroup(1459050159);
                            // changed compares the request by equality, while changedInstance
                            // compares the context by identity. Either difference rebuilds the
                            // action with mode 2.
                            boolean firstActionChanged = impl.changed(request) | impl.changedInstance(context);
                            Object firstAction = impl.rememberedValue();
                            if (firstActionChanged || firstAction == empty) {
                                firstAction = new ContactAction(request, context, 2);
                                impl.updateRememberedValue(firstAction);
                            }
                            Function0 firstPhoneAction = (Function0) firstAction;
                            // The second action has its own slot and mode 3, with the same rebuild
                            // rule as the first.
                            boolean secondActionChanged = impl.changed(request) | impl.changedInstance(context);
                            Object secondAction = impl.rememberedValue();
                            if (secondActionChanged || secondAction == empty) {
                                secondAction = new ContactAction(request, context, 3);
                                impl.updateRememberedValue(secondAction);
                            }
                            Function0 secondPhoneAction = (Function0) secondAction;
                            // A spacer of 12 comes before the flow row. The flow row wraps both
                            // actions with spacings of 10 and 8, and its content lambda is
                            // remembered under its own key with both actions captured.
                            LayoutHelpers.Spacer(impl, SizeModifiers.height(modifierBase, 12.0F));
                            FlowLayout.FlowRow(fillWidth, new SpacedArrangement(10.0F, new AlignmentLambda(2)), new SpacedArrangement(8.0F, new AlignmentLambda(2)), null, 0, 0,
                                    CommonUi.rememberComposableLambda(642488653, new ContentLambda(9, firstPhoneAction, secondPhoneAction), impl), impl, 1573302, 56);
                        } else {
                            impl.startReplaceGroup(1446442645);
                        }
                        impl.end(false);
                        // Closes the outer column node.
                        impl.end(true);
                    } else {
                        // Skipping keeps the nodes and slots from the last composition.
                        impl.skipToGroupEnd();
                    }
                    return unit;
                }
            case 1:
                {
                    PricingRate rate = (PricingRate) first;
                    VehiclePricingState pricing = (VehiclePricingState) second;
                    Function1 onPropose = (Function1) third;
                    Composer composer = (Composer) composerObject;
                    int flags = (Integer) changedFlags;
                    // Uses the same skip test as case 0.
                    boolean shouldRun = (flags & 0x11) != 16;
                    ComposerImpl impl = (ComposerImpl) composer;
                    if (impl.shouldExecute(flags & 1, shouldRun)) {
                        // Padding of 16 on every side, but unlike case 0 the column does not fill
                        // the width.
                        Modifier cardPadding = CommonUi.paddingAll(modifierCompanion, 16.0F);
                        ColumnMeasurePolicy columnPolicy = ColumnLayout.columnMeasurePolicy(top, Alignments.Start, impl, 0);
                        int keyHash = Long.hashCode(impl.compoundKeyHash);
                        CompositionLocalMap locals = impl.currentCompositionLocalMap();
                        Modifier materialized = LayoutSupport.materializeModifier(impl, cardPadding);
                        NodeFactory factory = ComposeUiNodeCompanion.Constructor;
                        impl.startReusableNode();
                        if (impl.inserting) {
                            impl.createNode(factory);
                        } else {
                            impl.useNode();
                        }
                        NodeSetter setMeasurePolicy = ComposeUiNodeCompanion.SetMeasurePolicy;
                        Updaters.set(impl, columnPolicy, setMeasurePolicy);
                        NodeSetter setLocals = ComposeUiNodeCompanion.SetCompositionLocalMap;
                        Updaters.set(impl, locals, setLocals);
                        Integer keyHashBoxed = keyHash;
                        NodeSetter setKeyHash = ComposeUiNodeCompanion.SetCompositeKeyHash;
                        Updaters.setKeyHash(impl, keyHashBoxed, setKeyHash);
                        KeyHashApplier applyKeyHash = ComposeUiNodeCompanion.ApplyOnDeferredCompositeKeyHash;
                        Updaters.applyDeferredKeyHash(impl, applyKeyHash);
                        NodeSetter setModifier = ComposeUiNodeCompanion.SetModifier;
                        Updaters.set(impl, materialized, setModifier);
                        FillModifier fillWidth = SizeModifiers.FillMaxWidth;
                        // SpaceBetween pushes the vehicle label and the badge to opposite ends of
                        // the header row.
                        RowMeasurePolicy headerPolicy = RowLayout.rowMeasurePolicy(spaceBetween, Alignments.CenterVertically, impl, 54);
                        int headerKeyHash = Long.hashCode(impl.compoundKeyHash);
                        CompositionLocalMap headerLocals = impl.currentCompositionLocalMap();
                        Modifier headerModifier = LayoutSupport.materializeModifier(impl, fillWidth);
                        impl.startReusableNode();
                        if (impl.inserting) {
                            impl.createNode(factory);
                        } else {
                            impl.useNode();
                        }
                        Updaters.set(impl, headerPolicy, setMeasurePolicy);
                        Updaters.set(impl, headerLocals, setLocals);
                        KeyHashSupport.setCompositeKeyHash(headerKeyHash, impl, setKeyHash, impl, applyKeyHash);
                        Updaters.set(impl, headerModifier, setModifier);
                        // Both values are read once from pricing; the proposal decides which
                        // branch is drawn below.
                        VehicleType vehicleType = pricing.vehicleType;
                        PricingProposal proposal = pricing.proposal;
                        String vehicleLabel = VehicleLabels.vehicleTypeLabel(vehicleType, impl);
                        ProvidableLocal typographyLocal = TypographyLocals.LocalTypography;
                        // The theme typography and colour scheme are read through their
                        // composition locals each time a style or colour is needed.
                        TextStyle labelStyle = ((Typography) impl.consume(typographyLocal)).titleLarge;
                        FontWeight semiBold = FontWeight.SemiBold;
                        ProvidableLocal colorLocal = ColorSchemeLocals.LocalColorScheme;
                        Texts.Text(vehicleLabel, null, ((ColorScheme) impl.consume(colorLocal)).onPrimaryContainer, 0L, semiBold, 0L, null, 0L, 0, false, 0, 0, labelStyle, impl, 1572864, 0,
                                131002);
                        // The badge has rounded corners of 8 and the primary colour; its content
                        // comes from a shared singleton lambda.
                        Surfaces.Surface(null, Shapes.roundedCorner(8.0F), ((ColorScheme) impl.consume(colorLocal)).primary, 0L, 0.0F, PricingCardSingletons.surfaceContent, impl, 12582912, 121);
                        // Closes the header row.
                        impl.end(true);
                        LayoutHelpers.Spacer(impl, SizeModifiers.height(modifierCompanion, 8.0F));
                        // The per-km rate is the single format argument of the rate string
                        // resource.
                        String rateText = StringResources.formattedStringResource(com.beldania.layndriver.R.string.pricing_card_rate,
                                new Object[]{rate.getRatePerKm()}, impl);
                        TextStyle rateStyle = ((Typography) impl.consume(typographyLocal)).headlineMedium;
                        Texts.Text(rateText, null, ((ColorScheme) impl.consume(colorLocal)).onPrimaryContainer, 0L, semiBold, 0L, null, 0L, 0, false, 0, 0, rateStyle, impl, 1572864, 0,
                                131002);
                        // The minimum fare and return-percent strings are joined with " · " into
                        // one line.
                        String faresText = StringResources.formattedStringResource(com.beldania.layndriver.R.string.pricing_card_min_fare,
                                new Object[]{rate.getMinimumFare()}, impl) + " \u00b7 "
                                + StringResources.formattedStringResource(com.beldania.layndriver.R.string.pricing_card_return_percent,
                                new Object[]{rate.getReturnTripPercent()}, impl);
                        TextStyle faresStyle = ((Typography) impl.consume(typographyLocal)).bodyMedium;
                        // Same colour as the rate but at 80% alpha.
                        Texts.Text(faresText, null, Colors.withAlpha(((ColorScheme) impl.consume(colorLocal)).onPrimaryContainer, 0.8F), 0L, null, 0L, null, 0L, 0, false, 0, 0, faresStyle, impl, 0,
                                0, 131066);
                        LayoutHelpers.Spacer(impl, SizeModifiers.height(modifierCompanion, 16.0F));
                        // With a proposal, its summary is drawn with a click handler. Without one,
                        // a full-width button 48 high is drawn.
                        if (proposal != null) {
                            impl.startReplaceGroup(551902276);
                            // The click is rebuilt when onPropose changes or a different pricing
                            // instance arrives; its mode 3 captures both.
                            boolean proposalChanged = impl.changed(onPropose) | impl.changedInstance(pricing);
                            Object proposalClick = impl.rememberedValue();
                            if (proposalChanged || proposalClick == empty) {
                                proposalClick = new CapturedAction(3, onPropose, pricing);
                                impl.updateRememberedValue(proposalClick);
                            }
                            ProposalViews.ProposalSummary(proposal, (Function0) proposalClick, impl, 0);
                            impl.end(false);
                        } else {
                            impl.startReplaceGroup(552177680);
                            RoundedShape buttonShape = Shapes.roundedCorner(12.0F);
                            Modifier buttonModifier = SizeModifiers.height(fillWidth, 48.0F);
                            // The button click depends only on onPropose.
                            boolean proposeChanged = impl.changed(onPropose);
                            Object proposeClick = impl.rememberedValue();
                            if (proposeChanged || proposeClick == empty) {
                                proposeClick = new ForwardAction(onPropose, 21);
                                impl.updateRememberedValue(proposeClick);
                            }
                            Buttons.Button((Function0) proposeClick, buttonModifier, false, buttonShape, null, null, null, null, PricingCardSingletons.buttonContent, impl, 805306416, 500);
                            impl.end(false);
                        }
                        // Closes the outer column.
                        impl.end(true);
                    } else {
                        impl.skipToGroupEnd();
                    }
                    return unit;
                }
            case 2:
                {
                    String notice = (String) first;
                    String title = (String) second;
                    String subtitle = (String) third;
                    Composer composer = (Composer) composerObject;
                    int flags = (Integer) changedFlags;
                    // Uses the same skip test as cases 0 and 1.
                    boolean shouldRun = (flags & 0x11) != 16;
                    ComposerImpl impl = (ComposerImpl) composer;
                    if (impl.shouldExecute(flags & 1, shouldRun)) {
                        // The row fills the width with padding of 16 and centres its children
                        // vertically.
                        Modifier rowPadding = CommonUi.paddingAll(SizeModifiers.FillMaxWidth, 16.0F);
                        RowMeasurePolicy rowPolicy = RowLayout.rowMeasurePolicy(startArrangement, Alignments.CenterVertically, impl, 48);
                        int keyHash = Long.hashCode(impl.compoundKeyHash);
                        CompositionLocalMap locals = impl.currentCompositionLocalMap();
                        Modifier materialized = LayoutSupport.materializeModifier(impl, rowPadding);
                        NodeFactory factory = ComposeUiNodeCompanion.Constructor;
                        impl.startReusableNode();
                        if (impl.inserting) {
                            impl.createNode(factory);
                        } else {
                            impl.useNode();
                        }
                        NodeSetter setMeasurePolicy = ComposeUiNodeCompanion.SetMeasurePolicy;
                        Updaters.set(impl, rowPolicy, setMeasurePolicy);
                        NodeSetter setLocals = ComposeUiNodeCompanion.SetCompositionLocalMap;
                        Updaters.set(impl, locals, setLocals);
                        Integer keyHashBoxed = keyHash;
                        NodeSetter setKeyHash = ComposeUiNodeCompanion.SetCompositeKeyHash;
                        Updaters.setKeyHash(impl, keyHashBoxed, setKeyHash);
                        KeyHashApplier applyKeyHash = ComposeUiNodeCompanion.ApplyOnDeferredCompositeKeyHash;
                        Updaters.applyDeferredKeyHash(impl, applyKeyHash);
                        NodeSetter setModifier = ComposeUiNodeCompanion.SetModifier;
                        Updaters.set(impl, materialized, setModifier);
                        // A weight of 1 lets the text column take all width left over, which
                        // pushes the dot to the end of the row.
                        WeightModifier weight = new WeightModifier(1.0F, true);
                        ColumnMeasurePolicy columnPolicy = ColumnLayout.columnMeasurePolicy(top, Alignments.Start, impl, 0);
                        int columnKeyHash = Long.hashCode(impl.compoundKeyHash);
                        CompositionLocalMap columnLocals = impl.currentCompositionLocalMap();
                        Modifier columnModifier = LayoutSupport.materializeModifier(impl, weight);
                        impl.startReusableNode();
                        if (impl.inserting) {
                            impl.createNode(factory);
                        } else {
                            impl.useNode();
                        }
                        Updaters.set(impl, columnPolicy, setMeasurePolicy);
                        Updaters.set(impl, columnLocals, setLocals);
                        KeyHashSupport.setCompositeKeyHash(columnKeyHash, impl, setKeyHash, impl, applyKeyHash);
                        Updaters.set(impl, columnModifier, setModifier);
                        ProvidableLocal typographyLocal = TypographyLocals.LocalTypography;
                        // Title in titleMedium with default colour.
                        Texts.Text(title, null, 0L, 0L, null, 0L, null, 0L, 0, false, 0, 0, ((Typography) impl.consume(typographyLocal)).titleMedium, impl, 0, 0, 131070);
                        TextStyle subtitleStyle = ((Typography) impl.consume(typographyLocal)).bodySmall;
                        ProvidableLocal colorLocal = ColorSchemeLocals.LocalColorScheme;
                        long subtitleColor = ((ColorScheme) impl.consume(colorLocal)).onSurfaceVariant;
                        ModifierCompanion modifierBase = ModifierCompanion.INSTANCE;
                        // Subtitle sits 2 below the title in the onSurfaceVariant colour.
                        Texts.Text(subtitle, CommonUi.paddingEdges(modifierBase, 0.0F, 2.0F, 0.0F, 0.0F, 13), subtitleColor, 0L, null, 0L, null, 0L, 0, false, 0, 0, subtitleStyle,
                                impl, 48, 0, 131064);
                        if (notice != null) {
                            impl.startReplaceGroup(703568650);
                            TextStyle noticeStyle = ((Typography) impl.consume(typographyLocal)).labelMedium;
                            long noticeColor = ((ColorScheme) impl.consume(colorLocal)).tertiary;
                            Texts.Text(notice, CommonUi.paddingEdges(modifierBase, 0.0F, 6.0F, 0.0F, 0.0F, 13), noticeColor, 0L, null, 0L, null, 0L, 0, false, 0, 0,
                                    noticeStyle, impl, 48, 0, 131064);
                        } else {
                            impl.startReplaceGroup(698798308);
                        }
                        impl.end(false);
                        // Closes the text column.
                        impl.end(true);
                        // Repeats the null test for a tertiary circle of size 10 at the row end,
                        // so the dot and the notice text always appear together.
                        if (notice != null) {
                            impl.startReplaceGroup(1358344334);
                            Surfaces.Surface(SizeModifiers.size(modifierBase, 10.0F), Shapes.Circle, ((ColorScheme) impl.consume(colorLocal)).tertiary, 0L, 0.0F, IndicatorSingletons.dotContent, impl, 12582918, 120);
                        } else {
                            impl.startReplaceGroup(1353341306);
                        }
                        impl.end(false);
                        // Closes the row.
                        impl.end(true);
                    } else {
                        impl.skipToGroupEnd();
                    }
                    return unit;
                }
            case 3:
                {
                    MoreState state = (MoreState) first;
                    Function1 onAction = (Function1) second;
                    MutableState footerState = (MutableState) third;
                    // Only this case uses the scope, as the content padding.
                    PaddingValues padding = (PaddingValues) scope;
                    Composer composer = (Composer) composerObject;
                    int flags = (Integer) changedFlags;
                    // Record whether the padding argument changed when the caller did not say
                    if ((flags & 6) == 0) {
                        // For example, with flags 0 and unchanged padding the flags become 2; with
                        // changed padding they become 4.
                        flags |= ((ComposerImpl) composer).changed(padding) ? 4 : 2;
                    }
                    // Mask 0x13 adds bit 1 to the test. Flags 16 with unchanged padding become 18,
                    // and 18 & 0x13 is 18, so the body may skip. With changed padding they become
                    // 20, and 20 & 0x13 is 16, so the body runs.
                    boolean shouldRun = (flags & 0x13) != 18;
                    ComposerImpl impl = (ComposerImpl) composer;
                    if (impl.shouldExecute(flags & 1, shouldRun)) {
                        // Fills the screen, applies the given padding before the vertical scroll
                        // so scrolling happens inside it, keeps a remembered ScrollState, then
                        // adds horizontal padding of 20.
                        Modifier content = CommonUi.paddingSymmetric(Scrolling.verticalScroll(CommonUi.paddingValues(SizeModifiers.FillMaxSize, padding), Scrolling.rememberScrollState(impl)), 20.0F, 0.0F, 2);
                        // Children are spaced 12 apart.
                        ColumnMeasurePolicy columnPolicy = ColumnLayout.columnMeasurePolicy(new SpacedArrangement(12.0F, new AlignmentLambda(2)), Alignments.Start, impl, 6);
                        int keyHash = Long.hashCode(impl.compoundKeyHash);
                        CompositionLocalMap locals = impl.currentCompositionLocalMap();
                        Modifier materialized = LayoutSupport.materializeModifier(impl, content);
                        NodeFactory factory = ComposeUiNodeCompanion.Constructor;
                        impl.startReusableNode();
                        if (impl.inserting) {
                            impl.createNode(factory);
                        } else {
                            impl.useNode();
                        }
                        // Same node setup as the other cases, with the setters passed inline.
                        Updaters.set(impl, columnPolicy, ComposeUiNodeCompanion.SetMeasurePolicy);
                        Updaters.set(impl, locals, ComposeUiNodeCompanion.SetCompositionLocalMap);
                        Updaters.setKeyHash(impl, keyHash, ComposeUiNodeCompanion.SetCompositeKeyHash);
                        Updaters.applyDeferredKeyHash(impl, ComposeUiNodeCompanion.ApplyOnDeferredCompositeKeyHash);
                        Updaters.set(impl, materialized, ComposeUiNodeCompanion.SetModifier);
                        String devicesTitle = StringResources.stringResource(impl, com.beldania.layndriver.R.string.more_devices_title);
                        String devicesSubtitle = StringResources.stringResource(impl, com.beldania.layndriver.R.string.more_devices_subtitle);
                        String devicesAttention;
                        // The attention text is loaded only when devices need attention. Otherwise
                        // an empty group is opened and closed and null reaches MoreRow, so both
                        // branches take a group.
                        if (state.devicesNeedAttention) {
                            devicesAttention = ComposeStrings.groupedStringResource(impl, 1485611355, com.beldania.layndriver.R.string.more_devices_attention, impl, false);
                        } else {
                            impl.startReplaceGroup(-1190637007);
                            impl.end(false);
                            devicesAttention = null;
                        }
                        // Both row clicks are rebuilt only when onAction changes; modes 3 and 4
                        // pick the devices and sign-out actions.
                        boolean devicesChanged = impl.changed(onAction);
                        Object devicesClick = impl.rememberedValue();
                        if (devicesChanged || devicesClick == empty) {
                            devicesClick = new MoreAction(onAction, 3);
                            impl.updateRememberedValue(devicesClick);
                        }
                        CommonUi.MoreRow(devicesTitle, devicesSubtitle, devicesAttention, (Function0) devicesClick, impl, 0);
                        String signOutTitle = StringResources.stringResource(impl, com.beldania.layndriver.R.string.more_signout_title);
                        String signOutSubtitle = StringResources.stringResource(impl, com.beldania.layndriver.R.string.more_signout_subtitle);
                        boolean signOutChanged = impl.changed(onAction);
                        Object signOutClick = impl.rememberedValue();
                        if (signOutChanged || signOutClick == empty) {
                            signOutClick = new MoreAction(onAction, 4);
                            impl.updateRememberedValue(signOutClick);
                        }
                        CommonUi.MoreRow(signOutTitle, signOutSubtitle, null, (Function0) signOutClick, impl, 384);
                        // No input is checked here, so the footer click is built on first
                        // composition and keeps the footerState captured then.
                        Object footerClick = impl.rememberedValue();
                        if (footerClick == empty) {
                            footerClick = new StateAction(footerState, 25);
                            impl.updateRememberedValue(footerClick);
                        }
                        CommonUi.MoreFooter((Function0) footerClick, impl, 6);
                        // A spacer of 32 leaves room under the footer at the end of the scroll.
                        LayoutHelpers.Spacer(impl, SizeModifiers.height(modifierCompanion, 32.0F));
                        // Closes the scrolling column.
                        impl.end(true);
                    } else {
                        impl.skipToGroupEnd();
                    }
                    return unit;
                }
            default:
                {
                    TripSummary summary = (TripSummary) first;
                    UserRole role = (UserRole) second;
                    Function0 onRate = (Function0) third;
                    Composer composer = (Composer) composerObject;
                    int flags = (Integer) changedFlags;
                    boolean shouldRun = (flags & 0x11) != 16;
                    // Bit 0 goes to shouldExecute together with the same 0x11 test as the other
                    // cases.
                    int skipBit = flags & 1;
                    ComposerImpl impl = (ComposerImpl) composer;
                    if (impl.shouldExecute(skipBit, shouldRun)) {
                        Modifier cardPadding = CommonUi.paddingAll(modifierCompanion, 16.0F);
                        ColumnMeasurePolicy columnPolicy = ColumnLayout.columnMeasurePolicy(top, Alignments.Start, impl, 0);
                        int keyHash = Long.hashCode(impl.compoundKeyHash);
                        CompositionLocalMap locals = impl.currentCompositionLocalMap();
                        Modifier materialized = LayoutSupport.materializeModifier(impl, cardPadding);
                        NodeFactory factory = ComposeUiNodeCompanion.Constructor;
                        impl.startReusableNode();
                        if (impl.inserting) {
                            impl.createNode(factory);
                        } else {
                            impl.useNode();
                        }
                        NodeSetter setMeasurePolicy = ComposeUiNodeCompanion.SetMeasurePolicy;
                        Updaters.set(impl, columnPolicy, setMeasurePolicy);
                        NodeSetter setLocals = ComposeUiNodeCompanion.SetCompositionLocalMap;
                        Updaters.set(impl, locals, setLocals);
                        Integer keyHashBoxed = keyHash;
                        NodeSetter setKeyHash = ComposeUiNodeCompanion.SetCompositeKeyHash;
                        Updaters.setKeyHash(impl, keyHashBoxed, setKeyHash);
                        KeyHashApplier applyKeyHash = ComposeUiNodeCompanion.ApplyOnDeferredCompositeKeyHash;
                        Updaters.applyDeferredKeyHash(impl, applyKeyHash);
                        NodeSetter setModifier = ComposeUiNodeCompanion.SetModifier;
                        Updaters.set(impl, materialized, setModifier);
                        FillModifier fillWidth = SizeModifiers.FillMaxWidth;
                        VerticalAlignment centerVertically = Alignments.CenterVertically;
                        // The header row puts the date and the status chip at opposite ends.
                        RowMeasurePolicy headerPolicy = RowLayout.rowMeasurePolicy(spaceBetween, centerVertically, impl, 54);
                        int headerKeyHash = Long.hashCode(impl.compoundKeyHash);
                        CompositionLocalMap headerLocals = impl.currentCompositionLocalMap();
                        Modifier headerModifier = LayoutSupport.materializeModifier(impl, fillWidth);
                        impl.startReusableNode();
                        if (impl.inserting) {
                            impl.createNode(factory);
                        } else {
                            impl.useNode();
                        }
                        Updaters.set(impl, headerPolicy, setMeasurePolicy);
                        Updaters.set(impl, headerLocals, setLocals);
                        KeyHashSupport.setCompositeKeyHash(headerKeyHash, impl, setKeyHash, impl, applyKeyHash);
                        Updaters.set(impl, headerModifier, setModifier);
                        // An updatedAt of 0 gives an empty date. Any other value is formatted with
                        // the "dd MMM yyyy, HH:mm" pattern in the default locale and time zone. A
                        // new SimpleDateFormat is built on each composition that runs.
                        long updatedAt = summary.getUpdatedAt();
                        String dateText;
                        if (updatedAt == 0L) {
                            dateText = "";
                        } else {
                            dateText = new SimpleDateFormat("dd MMM yyyy, HH:mm", Locale.getDefault())
                                    .format(new Date(updatedAt));
                        }
                        TextStyle dateStyle = Updaters.typography(impl).labelMedium;
                        Texts.Text(dateText, null, Updaters.colorScheme(impl).onSurfaceVariant, 0L, null, 0L, null, 0L, 0, false, 0, 0, dateStyle, impl, 0, 0, 131066);
                        // The status chip follows the date inside the header row.
                        StatusViews.StatusChip(summary.getStatus(), impl, 0);
                        // Closes the header row.
                        impl.end(true);
                        LayoutHelpers.Spacer(impl, SizeModifiers.height(modifierCompanion, 8.0F));
                        String pickupAddress = summary.getPickupAddress();
                        UserRole driver = UserRole.DRIVER;
                        // Both addresses go through displayAddress with the same flag, true only
                        // for DRIVER, and are joined with " → ".
                        Texts.Text(LayoutHelpers.displayAddress(pickupAddress, role == driver, impl, 0) + " \u2192 "
                                + LayoutHelpers.displayAddress(summary.getDropoffAddress(), role == driver, impl, 0), null, 0L, 0L, null, 0L, null,
                                0L, 2, false, 1, 0, Updaters.typography(impl).bodyMedium, impl, 0, 24960, 110590);
                        LayoutHelpers.Spacer(impl, SizeModifiers.height(modifierCompanion, 4.0F));
                        // The footer row spreads the counterparty text and the price to opposite
                        // ends.
                        RowMeasurePolicy footerPolicy = RowLayout.rowMeasurePolicy(spaceBetween, centerVertically, impl, 54);
                        int footerKeyHash = Long.hashCode(impl.compoundKeyHash);
                        CompositionLocalMap footerLocals = impl.currentCompositionLocalMap();
                        Modifier footerModifier = LayoutSupport.materializeModifier(impl, fillWidth);
                        impl.startReusableNode();
                        if (impl.inserting) {
                            impl.createNode(factory);
                        } else {
                            impl.useNode();
                        }
                        Updaters.set(impl, footerPolicy, setMeasurePolicy);
                        Updaters.set(impl, footerLocals, setLocals);
                        KeyHashSupport.setCompositeKeyHash(footerKeyHash, impl, setKeyHash, impl, applyKeyHash);
                        Updaters.set(impl, footerModifier, setModifier);
                        // The label depends on the role: DRIVER shows the rider label and RIDER
                        // shows the driver label. A null role throws NullPointerException at the
                        // switch. Any other role calls noBranchMatched, and the method then
                        // returns null.
                        if (!Strings.isBlank(summary.getCounterpartyName())) {
                            impl.startReplaceGroup(-713005174);
                            String counterpartyText;
                            switch (role) {
                                case DRIVER:
                                    impl.startReplaceGroup(-1131376389);
                                    counterpartyText = StringResources.formattedStringResource(com.beldania.layndriver.R.string.trip_history_rider_label,
                                            new Object[]{summary.getCounterpartyName()}, impl);
                                    impl.end(false);
                                    break;
                                case RIDER:
                                    impl.startReplaceGroup(-1131372708);
                                    counterpartyText = StringResources.formattedStringResource(com.beldania.layndriver.R.string.trip_history_driver_label,
                                            new Object[]{summary.getCounterpartyName()}, impl);
                                    impl.end(false);
                                    break;
                                default:
                                    impl.startReplaceGroup(-1131378018);
                                    impl.end(false);
                                    WhenSupport.noBranchMatched();
                                    return null;
                            }
                            TextStyle counterpartyStyle = Updaters.typography(impl).bodySmall;
                            Texts.Text(counterpartyText, null, Updaters.colorScheme(impl).onSurfaceVariant, 0L, null, 0L, null, 0L, 0, false, 0, 0, counterpartyStyle, impl, 0, 0, 131066);
                        } else {
                            impl.startReplaceGroup(-719026769);
                        }
                        impl.end(false);
                        // The price is cut to an int before formatting, so 149.99 becomes 149,
                        // which is passed with "R".
                        if (summary.getPrice() != null) {
                            impl.startReplaceGroup(-712428853);
                            String priceText = StringConcat.prefixNumber((int) summary.getPrice().doubleValue(), "R");
                            TextStyle priceStyle = Updaters.typography(impl).titleSmall;
                            Texts.Text(priceText, null, Updaters.colorScheme(impl).primary, 0L, null, 0L, null, 0L, 0, false, 0, 0, priceStyle, impl, 0, 0, 131066);
                        } else {
                            impl.startReplaceGroup(-719026769);
                        }
                        impl.end(false);
                        // Closes the footer row.
                        impl.end(true);
                        // The rate chip appears only for a completed trip that is not yet rated.
                        if (summary.getStatus() == BookingStatus.COMPLETED && !summary.getRated()) {
                            impl.startReplaceGroup(1380210004);
                            LayoutHelpers.Spacer(impl, SizeModifiers.height(modifierCompanion, 8.0F));
                            long container = Updaters.colorScheme(impl).secondaryContainer;
                            long content = Updaters.colorScheme(impl).onSecondaryContainer;
                            long unspecified = Colors.Unspecified;
                            ChipColors defaults = Chips.defaultChipColors((ColorScheme) impl.consume(ColorSchemeLocals.LocalColorScheme));
                            // 16L is the unspecified colour: fall back to the default colours
                            long containerColor = container == 16L ? defaults.containerColor : container;
                            long labelColor = content == 16L ? defaults.labelColor : content;
                            // The six slots below start from Colors.Unspecified, so under the 16L
                            // rule each one resolves to its default from the theme chip colours.
                            // Only the container and label take the secondary container colours.
                            long leadingIconColor = unspecified != 16L ? unspecified : defaults.leadingIconColor;
                            long trailingIconColor = unspecified != 16L ? unspecified : defaults.trailingIconColor;
                            long disabledContainerColor = unspecified != 16L ? unspecified : defaults.disabledContainerColor;
                            long disabledLabelColor = unspecified != 16L ? unspecified : defaults.disabledLabelColor;
                            long disabledLeadingIconColor = unspecified != 16L ? unspecified : defaults.disabledLeadingIconColor;
                            long disabledTrailingIconColor = unspecified == 16L ? defaults.disabledTrailingIconColor : unspecified;
                            // onRate is passed as it is, so it needs no remembered wrapper.
                            Chips.ActionChip(onRate, null, false, null, new ChipColors(containerColor, labelColor, leadingIconColor, trailingIconColor, disabledContainerColor, disabledLabelColor, disabledLeadingIconColor, disabledTrailingIconColor), null, null, impl,
                                    48);
                        } else {
                            impl.startReplaceGroup(1373260052);
                        }
                        impl.end(false);
                        impl.end(true);
                    } else {
                        impl.skipToGroupEnd();
                    }
                    return unit;
                }
        }
    }
}
