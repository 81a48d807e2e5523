/*
 * Zero-argument callback that sends its captured flight number to the fragment view model's
 * checkFlightInfo. The fragment runs it when the user confirms removing an already stored flight.
 */
package unnamed;

import kotlin.Unit;
import kotlin.jvm.functions.Function0;
import kotlin.jvm.internal.Lambda;

public final class SubmitFlightAction extends Lambda<Unit> implements Function0<Unit> {
    public final FlightInfoFragment fragment;
    public final String flightNumber;

    public SubmitFlightAction(FlightInfoFragment fragment, String flightNumber) {
        super(0);
        this.fragment = fragment;
        this.flightNumber = flightNumber;
    }

    @Override
    public Unit invoke() {
        submitFlight();
        return Unit.INSTANCE;
    }

    /**
     * This calls the same lookup as the apply path with no stored flight; the number is the text
     * captured when the confirm dialog was built.
     */
    public final void submitFlight() {
        assert fragment.getViewModel() != null;
        fragment.getViewModel().checkFlightInfo(flightNumber);
    }
}
