/*
 * Composes the body of a booking card. Both bodies follow the same composer sequence. If the
 * change flags say nothing needs to run, the group is skipped. Otherwise a padded column node is
 * created or reused and given its measure policy, locals, key hash and modifier. Its child rows
 * are then emitted inside balanced replaceable groups, and the node group is closed. The trip body
 * shows these rows in order: time, optional price, type, status, optional note and optional cancel
 * reason. The timeline body shows a title followed by one row per audit event.
 */
package unnamed;

import com.beldania.layndriver.R;
import com.beldania.laynfleet.core.model.Booking;
import com.beldania.laynfleet.core.model.BookingAuditEvent;
import com.beldania.laynfleet.core.model.BookingType;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

import kotlin.Unit;
import kotlin.jvm.functions.Function3;

/**
 * Card content for a booking: kind 0 renders the trip details, any other kind the event timeline.
 */
public final class BookingContentLambda implements Function3 {
    /**
     * Set once in the constructor and read on every invoke to pick the branch.
     */
    public final int kind;
    /**
     * Its getters are called during each invoke, so every run reads the booking's current values.
     */
    public final Booking booking;

    /**
     * The second argument is cast to ComposerScope and then to Composer, and the third is an
     * Integer of change flags. The first argument is not read, and the result is always Unit.
     */
    @Override
    public final Object invoke(Object scope, Object composerObject, Object changedFlags) {
        switch (this.kind) {
            case 0:
                ComposerScope composerScope = (ComposerScope) composerObject;
                int changed = (Integer) changedFlags;
                Composer composer = (Composer) composerScope;
                // changed & 17 equals 16 only when bit 4 is set and bit 0 is clear, which passes
                // false; every other value passes true. For example, changed = 16 gives (0, false)
                // and changed = 17 gives (1, true). shouldExecute decides from these whether to
                // run the body or skip it.
                if (composer.shouldExecute(changed & 1, (changed & 17) != 16)) {
                    // The column is padded by 16 on every side, starting from the empty modifier.
                    Modifier paddedModifier = DriverScreenKt.paddingAll(EmptyModifier.INSTANCE, 16.0f);
                    Colors colors = ColorSchemes.primary;
                    ColumnMeasurePolicy measurePolicy = ColumnLayout.measurePolicy(colors, Alignments.start, composer, 0);
                    // The long compound key hash is folded to an int by Long.hashCode, which XORs
                    // its high and low 32 bits, before it is stored on the node.
                    int key = Long.hashCode(composer.compoundKeyHash);
                    CompositionLocalMap pLocalMap = composer.currentCompositionLocalMap();
                    Modifier materialized = ModifierMaterializer.materialize(composer, paddedModifier);
                    NodeFactory nodeFactory = NodeCallbacks.constructor;
                    composer.startNode();
                    // A new node is created only while the composer is inserting; on recomposition
                    // the existing node is reused so its state is kept.
                    if (composer.inserting) {
                        composer.createNode(nodeFactory);
                    } else {
                        composer.useNode();
                    }
                    // The node's properties are applied in this order: measure policy, locals, key
                    // hash, a reconcile step, then the modifier.
                    Updater.set(composer, measurePolicy, NodeCallbacks.setMeasurePolicy);
                    Updater.set(composer, pLocalMap, NodeCallbacks.setLocalMap);
                    Updater.setInt(composer, key, NodeCallbacks.setKeyHash);
                    Updater.reconcile(composer, NodeCallbacks.afterUpdate);
                    Updater.set(composer, materialized, NodeCallbacks.setModifier);
                    String labelScheduled = StringResources.get(composer, R.string.trip_detail_date);
                    long updatedAt = this.booking.getUpdatedAt();
                    // An updatedAt of 0 is treated as unset and shown as "-". Any other value is
                    // read as epoch milliseconds and formatted in the device locale and default
                    // time zone, with a new formatter built on every run.
                    String valueStr = updatedAt != 0 ? new SimpleDateFormat("dd MMM yyyy, HH:mm", Locale.getDefault()).format(new Date(updatedAt)) : "-";
                    DriverScreenKt.TitledDetailRow(labelScheduled, valueStr, composer, 0);
                    Double quotedPrice = this.booking.getQuotedPrice();
                    // The optional row is emitted inside its own keyed replaceable group. When
                    // there is no price, a group with a different key is opened instead, so the
                    // start and end calls stay balanced whether or not the row appears.
                    if (quotedPrice != null) {
                        composer.startReplaceableGroup(-740496327);
                        // The price is cut to whole units by an int cast rather than rounded, so
                        // 149.99 shows as "R149".
                        DriverScreenKt.TitledDetailRow(StringResources.get(composer, R.string.trip_detail_price), "R" + ((int) quotedPrice.doubleValue()), composer, 0);
                    } else {
                        composer.startReplaceableGroup(-746513458);
                    }
                    composer.endReplaceableGroup(false);
                    String labelPickup = StringResources.get(composer, R.string.trip_detail_type);
                    BookingType type = this.booking.getType();
                    BookingType bookingType = BookingType.SCHEDULED;
                    int groupKey;
                    int resId;
                    // Only SCHEDULED gets the scheduled label; every other type, including null,
                    // shows the ASAP label.
                    if (type == bookingType) {
                        groupKey = -740122033;
                        resId = R.string.booking_type_scheduled;
                    } else {
                        groupKey = -740021996;
                        resId = R.string.booking_type_asap;
                    }
                    // The group key and string id chosen above are passed together, so each label
                    // is read inside its own group.
                    String typeLabel = ComposeStrings.groupedString(composer, groupKey, resId, composer, false);
                    DriverScreenKt.TitledDetailRow(labelPickup, typeLabel, composer, 0);
                    DriverScreenKt.TitledDetailRow(StringResources.get(composer, R.string.trip_detail_status), StatusLabels.label(this.booking.getStatus(), composer), composer, 0);
                    String note = this.booking.getNote();
                    // The double negation reduces to isNullOrBlank(note). A null or blank note
                    // opens an empty group, and any other note emits a note row.
                    if (!(!TextExtensions.isNullOrBlank(note))) {
                        composer.startReplaceableGroup(-746513458);
                    } else {
                        composer.startReplaceableGroup(-739683569);
                        DriverScreenKt.TitledDetailRow(StringResources.get(composer, R.string.trip_detail_note), this.booking.getNote(), composer, 0);
                    }
                    composer.endReplaceableGroup(false);
                    String cancelReason = this.booking.getCancelReason();
                    // Same pattern as the note: a null or blank reason opens an empty group, and
                    // any other reason emits a mapped cancel-reason row.
                    if (!(!TextExtensions.isNullOrBlank(cancelReason))) {
                        composer.startReplaceableGroup(-746513458);
                    } else {
                        composer.startReplaceableGroup(-739436158);
                        String cancelTitle = StringResources.get(composer, R.string.trip_detail_cancel_reason);
                        String bookingReason = this.booking.getCancelReason();
                        // Drop the "who cancelled" prefixes so only the reason itself is matched
                        String stripped = TextExtensions.stripPrefix(bookingReason, "Driver declined:");
                        // Each literal is tried once, in this fixed order. The capitalised and
                        // lower-case forms are separate calls.
                        stripped = TextExtensions.stripPrefix(stripped, "driver declined:");
                        stripped = TextExtensions.stripPrefix(stripped, "Declined:");
                        stripped = TextExtensions.stripPrefix(stripped, "declined:");
                        stripped = TextExtensions.stripPrefix(stripped, "Cancelled by driver:");
                        stripped = TextExtensions.stripPrefix(stripped, "cancelled by driver:");
                        stripped = TextExtensions.stripPrefix(stripped, "Cancelled by rider:");
                        stripped = TextExtensions.stripPrefix(stripped, "cancelled by rider:");
                        stripped = TextExtensions.stripPrefix(stripped, "Cancelled:");
                        stripped = TextExtensions.stripPrefix(stripped, "cancelled:");
                        stripped = TextExtensions.stripPrefix(stripped, "Other:");
                        stripped = TextExtensions.stripPrefix(stripped, "other:");
                        // Whitespace is trimmed only after the last prefix has been stripped. The
                        // text is then upper-cased with Locale.ROOT, so matching does not depend
                        // on the device language.
                        String reasonText = TextExtensions.trim(TextExtensions.stripPrefix(stripped, "OTHER:")).toString();
                        String reasonCode = reasonText.toUpperCase(Locale.ROOT);
                        boolean known = true;
                        // Codes for the same decline label also share its group key; for example,
                        // "RIDER_NO_SHOW", "RIDER NO SHOW" and "RIDER NO-SHOW (WAITED 5 MINS)" all
                        // use the no-show string and one key. The exception is the two
                        // driver-unavailable messages, which share a string but keep separate
                        // keys.
                        switch (reasonCode) {
                            case "RIDER CANCELLED REQUEST":
                                groupKey = -385397768;
                                resId = R.string.decline_rider_cancelled;
                                break;
                            case "RIDER_NO_SHOW":
                                groupKey = -385401035;
                                resId = R.string.decline_rider_noshow;
                                break;
                            case "RIDER_CANCELLED":
                                groupKey = -385397768;
                                resId = R.string.decline_rider_cancelled;
                                break;
                            case "QUOTE APPROVAL TIMED OUT":
                                groupKey = -385408234;
                                resId = R.string.decline_quote_timeout;
                                break;
                            case "RIDER NO-SHOW (WAITED 5 MINS)":
                                groupKey = -385401035;
                                resId = R.string.decline_rider_noshow;
                                break;
                            case "NO DRIVERS AVAILABLE":
                                groupKey = -385411949;
                                resId = R.string.decline_no_drivers;
                                break;
                            case "TOO_FAR":
                                groupKey = -385425328;
                                resId = R.string.decline_too_far;
                                break;
                            case "QUOTE EXPIRED":
                                groupKey = -385408234;
                                resId = R.string.decline_quote_timeout;
                                break;
                            case "CHOSEN DRIVER ALREADY DECLINED OR TIMED OUT":
                                groupKey = -385390841;
                                resId = R.string.active_booking_driver_unavailable_desc;
                                break;
                            case "OTHER":
                                groupKey = -385416242;
                                resId = R.string.decline_other;
                                break;
                            case "SCHEDULED_CONFLICT":
                                groupKey = -385418501;
                                resId = R.string.decline_scheduled_conflict;
                                break;
                            case "VEHICLE_FULL":
                                groupKey = -385421003;
                                resId = R.string.decline_vehicle_full;
                                break;
                            case "RIDER NO SHOW":
                                groupKey = -385401035;
                                resId = R.string.decline_rider_noshow;
                                break;
                            case "CHOSEN DRIVER IS OFFLINE OR BUSY":
                                groupKey = -385394713;
                                resId = R.string.active_booking_driver_unavailable_desc;
                                break;
                            case "NO_DRIVERS_AVAILABLE":
                                groupKey = -385411949;
                                resId = R.string.decline_no_drivers;
                                break;
                            case "NO_DRIVERS":
                                groupKey = -385411949;
                                resId = R.string.decline_no_drivers;
                                break;
                            case "RIDER CHANGED PLANS":
                                groupKey = -385404940;
                                resId = R.string.decline_rider_plans;
                                break;
                            case "RIDER_CHANGED_PLANS":
                                groupKey = -385404940;
                                resId = R.string.decline_rider_plans;
                                break;
                            case "UNKNOWN_RIDER":
                                groupKey = -385423152;
                                resId = R.string.decline_unknown;
                                break;
                            case "NO DRIVER AVAILABLE":
                                groupKey = -385411949;
                                resId = R.string.decline_no_drivers;
                                break;
                            case "QUOTE_TIMEOUT":
                                groupKey = -385408234;
                                resId = R.string.decline_quote_timeout;
                                break;
                            default:
                                // For an unlisted code, groupKey and resId keep the values set for
                                // the booking-type row, but they are not read on this path.
                                known = false;
                                break;
                        }
                        if (known) {
                            // A matched code is always replaced by its localised label, never
                            // shown raw.
                            reasonText = ComposeStrings.groupedString(composer, groupKey, resId, composer, false);
                        } else {
                            // Unknown codes are shown as written, or as "other" when nothing is left
                            composer.startReplaceableGroup(937870728);
                            // A reason that is blank by this point falls back to the generic
                            // "other" label, and the lookup sits inside its own group.
                            if (TextExtensions.isNullOrBlank(reasonText)) {
                                reasonText = StringResources.get(composer, R.string.decline_other);
                            }
                            composer.endReplaceableGroup(false);
                        }
                        DriverScreenKt.TitledDetailRow(cancelTitle, reasonText, composer, 0);
                    }
                    // Closes the cancel-reason group. The call with true then closes the column,
                    // after every optional-row group before it has been closed.
                    composer.endReplaceableGroup(false);
                    composer.endReplaceableGroup(true);
                } else {
                    // When shouldExecute declines, the whole body is skipped to the group end and
                    // the content already emitted is kept.
                    composer.skipToGroupEnd();
                }
                return Unit.INSTANCE;
            // Every kind other than 0 lands here. The column setup up to the modifier is the same
            // as in case 0.
            default:
                ComposerScope composerScope2 = (ComposerScope) composerObject;
                int changed2 = (Integer) changedFlags;
                Composer composer2 = (Composer) composerScope2;
                if (composer2.shouldExecute(changed2 & 1, (changed2 & 17) != 16)) {
                    Modifier paddedModifier2 = DriverScreenKt.paddingAll(EmptyModifier.INSTANCE, 16.0f);
                    Colors colors2 = ColorSchemes.primary;
                    ColumnMeasurePolicy measurePolicy2 = ColumnLayout.measurePolicy(colors2, Alignments.start, composer2, 0);
                    int key2 = Long.hashCode(composer2.compoundKeyHash);
                    CompositionLocalMap pLocalMap2 = composer2.currentCompositionLocalMap();
                    Modifier materialized2 = ModifierMaterializer.materialize(composer2, paddedModifier2);
                    NodeFactory nodeFactory2 = NodeCallbacks.constructor;
                    composer2.startNode();
                    if (composer2.inserting) {
                        composer2.createNode(nodeFactory2);
                    } else {
                        composer2.useNode();
                    }
                    Updater.set(composer2, measurePolicy2, NodeCallbacks.setMeasurePolicy);
                    Updater.set(composer2, pLocalMap2, NodeCallbacks.setLocalMap);
                    Updater.setInt(composer2, key2, NodeCallbacks.setKeyHash);
                    Updater.reconcile(composer2, NodeCallbacks.afterUpdate);
                    Updater.set(composer2, materialized2, NodeCallbacks.setModifier);
                    // The title is drawn in the title style consumed from the current typography
                    // local, with the remaining text arguments passed as zeros and nulls.
                    TextBlock.render(StringResources.get(composer2, R.string.trip_detail_timeline), null, 0L, 0L, null, 0L, null, 0L, 0, false, 0, 0, ((Typography) composer2.consume(TypographyLocal.instance)).titleStyle, composer2, 0, 0, 131070);
                    // Adds a gap of 8 in height between the title and the first event.
                    Spacers.spacer(composer2, SizeModifiers.height(EmptyModifier.INSTANCE, 8.0f));
                    // The loop sits in one replaceable group, so a changing number of events stays
                    // inside a single group. Events are drawn in list order, and an empty list
                    // leaves only the title.
                    composer2.startReplaceableGroup(-1304611148);
                    for (BookingAuditEvent event : this.booking.getEvents()) {
                        DriverScreenKt.BookingAuditRow(event, composer2, 0);
                    }
                    composer2.endReplaceableGroup(false);
                    composer2.endReplaceableGroup(true);
                } else {
                    composer2.skipToGroupEnd();
                }
                return Unit.INSTANCE;
        }
    }

    public BookingContentLambda(Booking booking, int kind) {
        this.kind = kind;
        this.booking = booking;
    }
}
