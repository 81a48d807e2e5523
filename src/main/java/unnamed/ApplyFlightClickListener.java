/*
 * Click handler for the flight picker's apply button. It reads the adapter's selected flight and,
 * when one exists, passes it to the fragment's view model via selectOption. It then locks the
 * flight number field with that flight's show code and relabels the apply control as remove, the
 * same state the fragment restores for a stored flight.
 */
package unnamed;

import android.view.View;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;

import com.qupworld.coastcab.R;
import com.qupworld.lib.ui.EditText;

import kotlin.Unit;
import kotlin.jvm.functions.Function1;
import kotlin.jvm.internal.Lambda;

public final class ApplyFlightClickListener extends Lambda<Unit> implements Function1<View, Unit> {
    public final FlightAdapter adapter;
    public final FlightInfoFragment fragment;
    public final AlertDialog dialog;

    public ApplyFlightClickListener(FlightAdapter adapter, FlightInfoFragment fragment, AlertDialog dialog) {
        super(1);
        this.adapter = adapter;
        this.fragment = fragment;
        this.dialog = dialog;
    }

    @Override
    public Unit invoke(View it) {
        FlightResponse.FlightInfo flight = adapter.getSelectedFlight();
        // With no selected flight the form is left untouched and only the dialog closes.
        if (flight != null) {
            assert fragment.getViewModel() != null;
            fragment.getViewModel().selectOption(flight);
            fragment.getView().findViewById(ViewIds.edt_flight_number).setEnabled(false);
            ((EditText) fragment.getView().findViewById(ViewIds.edt_flight_number)).setText(flight.getIataShow());
            ((TextView) fragment.getView().findViewById(ViewIds.tv_apply)).setText(R.string.remove);
        }
        dialog.cancel();
        return Unit.INSTANCE;
    }
}
