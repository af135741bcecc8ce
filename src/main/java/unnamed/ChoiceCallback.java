/*
 * Turns a one-argument event handler into a no-argument callback. Each instance pairs a handler
 * with an integer kind fixed at construction, and invoking it passes one event, picked by that
 * kind, to the handler and returns Unit. A single class can therefore stand in for many different
 * zero-argument actions that differ only in their kind value.
 */
package unnamed;

import com.beldania.laynfleet.core.model.VoteChoice;

import kotlin.Unit;
import kotlin.jvm.functions.Function0;
import kotlin.jvm.functions.Function1;

public final class ChoiceCallback implements Function0 {
    /**
     * Chooses the event: 0 through 28 each map to one event, and any other value, such as -1 or
     * 29, falls through to OpenHelp rather than failing.
     */
    public final int kind;
    /**
     * Receives every event this callback emits; it is called exactly once per invoke, and its
     * return value is ignored.
     */
    public final Function1 onEvent;

    /**
     * Takes the handler first and the kind second, the reverse of the field order; swapping the
     * arguments at a call site will not compile because the types differ.
     */
    public ChoiceCallback(Function1 onEvent, int kind) {
        this.kind = kind;
        this.onEvent = onEvent;
    }

    // Sends the event selected by kind to the handler.
    @Override // kotlin.jvm.functions.Function0
    public final Object invoke() {
        int i = this.kind;
        // Every branch, default included, returns this Unit singleton as the callback's result.
        Unit unit = Unit.INSTANCE;
        Function1 function1 = this.onEvent;
        switch (i) {
            case 0:
                function1.invoke(DismissDialog.INSTANCE);
                return unit;
            case 1:
                function1.invoke(GoOnline.INSTANCE);
                return unit;
            case 2:
                function1.invoke(GoOffline.INSTANCE);
                return unit;
            case 3:
                function1.invoke(OpenNotifications.INSTANCE);
                return unit;
            case 4:
                function1.invoke(OpenEarnings.INSTANCE);
                return unit;
            case 5:
                function1.invoke(OpenTrips.INSTANCE);
                return unit;
            case 6:
                function1.invoke(OpenMenu.INSTANCE);
                return unit;
            case 7:
                function1.invoke(OpenSettings.INSTANCE);
                return unit;
            case 8:
                function1.invoke(OpenProfile.INSTANCE);
                return unit;
            case 9:
                function1.invoke(ConfirmLogout.INSTANCE);
                return unit;
            case 10:
                function1.invoke(AcceptRequest.INSTANCE);
                return unit;
            case 11:
                function1.invoke(DeclineRequest.INSTANCE);
                return unit;
            case 12:
                function1.invoke(StartRide.INSTANCE);
                return unit;
            case 13:
                function1.invoke(FinishRide.INSTANCE);
                return unit;
            case 14:
                function1.invoke(CancelRide.INSTANCE);
                return unit;
            case 15:
                function1.invoke(PickPhoto.INSTANCE);
                return unit;
            case 16:
                function1.invoke(PickLicence.INSTANCE);
                return unit;
            case 17:
                function1.invoke(SaveProfile.INSTANCE);
                return unit;
            case 18:
                function1.invoke(PickCountry.INSTANCE);
                return unit;
            case 19:
                function1.invoke(RemovePhoto.INSTANCE);
                return unit;
            case 20:
                function1.invoke(NavigateBack.INSTANCE);
                return unit;
            case 21:
                function1.invoke(ShowPricing.INSTANCE);
                return unit;
            case 22:
                function1.invoke(ShowRating.INSTANCE);
                return unit;
            case 23:
                function1.invoke(ShowHistory.INSTANCE);
                return unit;
            case 24:
                function1.invoke(SkipVote.INSTANCE);
                return unit;
            case 25:
                // Votes are the only events created fresh on each call, wrapping VoteChoice.NO
                // here and VoteChoice.YES for kind 26; every other branch passes a shared
                // singleton instance.
                function1.invoke(new VoteCast(VoteChoice.NO));
                return unit;
            case 26:
                function1.invoke(new VoteCast(VoteChoice.YES));
                return unit;
            case 27:
                function1.invoke(RetryLoad.INSTANCE);
                return unit;
            case 28:
                function1.invoke(ContactSupport.INSTANCE);
                return unit;
            default:
                function1.invoke(OpenHelp.INSTANCE);
                return unit;
        }
    }
}
