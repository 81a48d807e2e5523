/*
 * Screen for entering a flight number and choosing a pickup option for an airport trip. On view
 * creation it copies trip type, pickup option, flight number and flight from the trip view model
 * into the option store, then wires its listeners. The apply control looks up the typed number,
 * or, when a flight is already stored, asks for confirmation before making the same lookup.
 * Results arrive through the flightInfo live data: a non-empty list opens a picker dialog whose
 * apply button stores the choice and locks the input, while an empty or null list shows a
 * not-found message. A reset event unlocks and clears the input, and updateFlightInfoView sets
 * field visibility and pickup prices from the booking and quote settings.
 */
package unnamed;

import android.annotation.SuppressLint;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.ListView;

import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.FragmentActivity;
import androidx.lifecycle.LifecycleOwner;
import androidx.lifecycle.Observer;

import com.qupworld.coastcab.R;
import com.qupworld.lib.ui.EditText;
import com.qupworld.lib.ui.TextView;

import java.util.List;

import javax.inject.Inject;

import kotlin.Unit;
import kotlin.jvm.functions.Function1;

public final class FlightInfoFragment extends BaseMvpFragment<OptionViewModel> {
    /**
     * Set only through setFlightSelected; when true, updateFlightInfoView hides the pickup options
     * even if the meet-driver setting is active.
     */
    public boolean flightSelected;

    @Inject
    public FlightInfoFragment() {
    }

    /**
     * Stores the option and mirrors it on the two labels. 0 selects on-curb, 1 selects
     * meet-and-greet, and any other value, for example -1, clears both.
     */
    public final void updatePickupOption(int option) {
        assert getViewModel() != null;
        getViewModel().getOptionStore().setPickupOption(option);
        switch (option) {
            case 0:
                getView().findViewById(ViewIds.tv_on_curb).setSelected(true);
                getView().findViewById(ViewIds.tv_meet_greet).setSelected(false);
                break;

            case 1:
                getView().findViewById(ViewIds.tv_on_curb).setSelected(false);
                getView().findViewById(ViewIds.tv_meet_greet).setSelected(true);
                break;

            default:
                getView().findViewById(ViewIds.tv_on_curb).setSelected(false);
                getView().findViewById(ViewIds.tv_meet_greet).setSelected(false);
                break;
        }
    }

    public final void setFlightSelected(boolean isSelected) {
        this.flightSelected = isSelected;
    }

    @SuppressLint("InflateParams")
    public final void showFlightPicker(final List<FlightResponse.FlightInfo> flightInfoList) {
        FragmentActivity activity = getActivity();
        // A detached fragment has no activity, so nothing is shown.
        if (activity == null) {
            return;
        }

        AlertDialog.Builder builder = ViewUtils.createDialogBuilder(activity);
        // create view
        View view = getLayoutInflater().inflate(R.layout.flight_info_dialog, null);
        Button btnApply = view.findViewById(R.id.btnApply);
        Button btnCancel = view.findViewById(R.id.btnCancel);
        ListView lvFlights = view.findViewById(R.id.lvFlights);
        android.widget.TextView tvFlightIATA = view.findViewById(R.id.tvFlightIATA);

        assert getViewModel() != null;
        boolean isUserSignedIn = getViewModel().isUserSignedIn();

        final FlightAdapter adapter = new FlightAdapter(activity, isUserSignedIn);
        FlightResponse.FlightInfo firstFlight = flightInfoList.get(0);
        String from, to;
        // Each end prefers the IATA code and falls back to the name when the code is null or
        // empty. For example, show code AB12, origin code LAX and destination name Boston with no
        // destination code give "AB12 (LAX-Boston)".
        if (TextUtils.isEmpty(firstFlight.getOriginIata())) {
            from = firstFlight.getOrigin();
        } else {
            from = firstFlight.getOriginIata();
        }
        if (TextUtils.isEmpty(firstFlight.getDestinationIata())) {
            to = firstFlight.getDestination();
        } else {
            to = firstFlight.getDestinationIata();
        }
        String flight = String.format("%s (%s-%s)", firstFlight.getIataShow(), from, to);
        tvFlightIATA.setText(flight);
        adapter.clear();
        adapter.addAll(flightInfoList);
        adapter.notifyDataSetChanged();

        // Tapping a row records it as the adapter's selection and enables the apply button.
        lvFlights.setOnItemClickListener(new FlightItemClickListener(adapter, btnApply));
        lvFlights.setAdapter(adapter);

        builder.setView(view);
        final AlertDialog dialog = builder.create();
        // The listeners are attached after create() because both need the dialog instance in order
        // to cancel it.
        ViewUtils.onClick(btnApply, new ApplyFlightClickListener(adapter, this, dialog));
        ViewUtils.onClick(btnCancel, new CancelDialogClickListener(dialog));

        dialog.show();
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        // title
        String title = getString(R.string.flight_info);
        setToolbarTitle(title);

        assert getViewModel() != null;
        QuoteData.QuoteDetails quoteDetails;
        ConfigModels.Booking booking;

        TripViewModel tripViewModel = getViewModel().getTripViewModel();
        OptionStore optionStore = getViewModel().getOptionStore();
        // The option store is reseeded from the trip view model each time the view is created, so
        // this screen starts from the trip's current values.
        optionStore.setTripType(tripViewModel.getTripType());
        optionStore.setPickupOption(tripViewModel.getPickupOption());
        optionStore.setFlightNumber(tripViewModel.getFlightNumber());
        optionStore.setFlight(tripViewModel.getFlight());
        // The quote details value may be null; updateFlightInfoView checks for that before reading
        // it.
        quoteDetails = (QuoteData.QuoteDetails) tripViewModel.getQuoteDetails().getValue();
        booking = tripViewModel.getBooking();

        // Observers are bound to the view lifecycle, so they are removed when the view is
        // destroyed and are not stacked when it is recreated.
        LifecycleOwner owner = getViewLifecycleOwner();

        getViewModel().getFlightInfo().observe(owner, new Observer<List<FlightResponse.FlightInfo>>() {
            @Override
            public void onChanged(List<FlightResponse.FlightInfo> flightInfoList) {
                handleFlightList(flightInfoList);
            }
        });

        // reset the flight input
        getViewModel().getFlightResetEvent().observe(owner, new Observer<Object>() {
            @Override
            public void onChanged(Object o) {
                // Undoes the locked state left after a flight is applied: the field becomes
                // editable and empty, and the label goes back to apply.
                getView().findViewById(ViewIds.edt_flight_number).setEnabled(true);
                ((EditText) getView().findViewById(ViewIds.edt_flight_number)).setText("");
                ((android.widget.TextView) getView().findViewById(ViewIds.tv_apply)).setText(R.string.apply);
            }
        });

        // Taps map to the codes 0 and 1 that updatePickupOption understands.
        ViewUtils.onClick(getView().findViewById(ViewIds.tv_on_curb), new Function1<View, Unit>() {
            @Override
            public Unit invoke(View it) {
                updatePickupOption(0);
                return Unit.INSTANCE;
            }
        });
        ViewUtils.onClick(getView().findViewById(ViewIds.tv_meet_greet), new Function1<View, Unit>() {
            @Override
            public Unit invoke(View it) {
                updatePickupOption(1);
                return Unit.INSTANCE;
            }
        });
        ViewUtils.onClick(getView().findViewById(ViewIds.tv_apply), new Function1<View, Unit>() {
            @Override
            public Unit invoke(View it) {
                // When a flight is stored, the control acts as remove: after confirmation,
                // SubmitFlightAction sends the current text to checkFlightInfo. Otherwise the text
                // is looked up at once.
                String flightNumber = String.valueOf(((EditText) getView().findViewById(ViewIds.edt_flight_number)).getText());
                if (getViewModel().getOptionStore().getFlight() != null) {
                    FragmentActivity activity = getActivity();
                    if (activity != null) {
                        String message = getString(R.string.confirm_remove_flight);
                        ViewUtils.showConfirmDialog(activity, message, 0, 0, true, null,
                                new SubmitFlightAction(FlightInfoFragment.this, flightNumber));
                    }
                } else {
                    getViewModel().checkFlightInfo(flightNumber);
                }
                return Unit.INSTANCE;
            }
        });

        // The apply control appears only when the view model reports a surcharge.
        if (getViewModel().isSurcharged()) {
            ViewUtils.visible(getView().findViewById(ViewIds.tv_apply));
        } else {
            ViewUtils.gone(getView().findViewById(ViewIds.tv_apply));
        }

        ViewUtils.onTextChanged((android.widget.TextView) getView().findViewById(ViewIds.edt_flight_number), new Function1<String, Unit>() {
            @Override
            public Unit invoke(String text) {
                getViewModel().getOptionStore().setFlightNumber(text);
                // Every edit is written to the option store. Apply is enabled only from three
                // characters up, so "AB" keeps it disabled and "AB1" enables it.
                getView().findViewById(ViewIds.tv_apply).setEnabled(text.length() > 2);
                return Unit.INSTANCE;
            }
        });

        // A flight copied in from the trip view model restores the same locked field and remove
        // label that ApplyFlightClickListener sets.
        FlightResponse.FlightInfo flightInfo = getViewModel().getOptionStore().getFlight();
        if (flightInfo != null) {
            getView().findViewById(ViewIds.edt_flight_number).setEnabled(false);
            ((EditText) getView().findViewById(ViewIds.edt_flight_number)).setText(flightInfo.getIataShow());
            ((android.widget.TextView) getView().findViewById(ViewIds.tv_apply)).setText(R.string.remove);
        }

        // This runs last, so with an active booking the field ends up showing the option store's
        // flight number rather than the text set just above.
        updateFlightInfoView(quoteDetails, booking);
    }

    /**
     * Hides both pickup option labels together with v1.
     */
    public final void hidePickupOptions() {
        ViewUtils.gone(getView().findViewById(ViewIds.tv_on_curb));
        ViewUtils.gone(getView().findViewById(ViewIds.v1));
        ViewUtils.gone(getView().findViewById(ViewIds.tv_meet_greet));
    }

    /**
     * Without an active booking, only the pickup options are hidden and the flight field's
     * visibility is not changed.
     */
    public final void updateFlightInfoView(QuoteData.QuoteDetails quoteDetails, ConfigModels.Booking booking) {
        if (booking != null && booking.isActive()) {
            ((EditText) getView().findViewById(ViewIds.edt_flight_number)).setText(getViewModel().getOptionStore().getFlightNumber());
            // FROM_AIRPORT shows priced pickup options. Every other trip type uses the to-airport
            // settings and hides them.
            switch (getViewModel().getTripViewModel().getTripType()) {
                case FROM_AIRPORT:
                    ConfigModels.AirportLeg fromAirport = booking.getFromAirport();
                    ConfigModels.MeetDriverInfo meetDriver = null;
                    if (fromAirport != null) {
                        meetDriver = fromAirport.getMeetDriver();
                    }

                    // The view model's currency is used when the trip is not cross zone. In cross
                    // zone, the quote's ISO code is used when present; otherwise USD is kept, for
                    // example when quote details are null.
                    String currencyCode = "USD";
                    if (!getViewModel().isCrossZone()) {
                        currencyCode = getViewModel().getCurrencyCode();
                    } else if (quoteDetails != null) {
                        CurrencyInfo currency = quoteDetails.getCurrency();
                        if (currency != null) {
                            String iso = currency.getIso();
                            if (iso != null) {
                                currencyCode = iso;
                            }
                        }
                    }

                    // The flight field is visible when either the booking's from-airport leg or
                    // the quote's flight settings enable it, and hidden only when both are off.
                    boolean isFlightInfoFromAirport = fromAirport != null && fromAirport.getFlightInfo();
                    QuoteData.FlightInfoSettings fromSettings = quoteDetails == null ? null : quoteDetails.getFlightInfo();
                    boolean isFlightInfoFromAirportOnQuoteDetails = fromSettings != null && fromSettings.getFromAirport();
                    getView().findViewById(ViewIds.edt_flight_number).setVisibility(isFlightInfoFromAirport || isFlightInfoFromAirportOnQuoteDetails ? View.VISIBLE : View.GONE);
                    // Priced choices appear only when no flight is marked selected and the
                    // meet-driver setting is active; both prices use the currency chosen above.
                    if (!flightSelected && meetDriver != null && meetDriver.isActive()) {
                        assert getViewModel() != null;
                        updatePickupOption(getViewModel().getOptionStore().getPickupOption());
                        ((TextView) getView().findViewById(ViewIds.tv_value_on_curb)).setText(CurrencyFormatter.INSTANCE.format(currencyCode, meetDriver.getOnCurb(currencyCode)));
                        ((TextView) getView().findViewById(ViewIds.tv_value_meet_greet)).setText(CurrencyFormatter.INSTANCE.format(currencyCode, meetDriver.getMeetDrv(currencyCode)));
                    } else {
                        hidePickupOptions();
                    }
                    break;

                default:
                    ConfigModels.ToAirportLeg toAirport = booking.getToAirportNew();
                    // Same visibility rule as the from-airport case, using the to-airport leg and
                    // the quote's to-airport flag.
                    boolean isFlightInfoToAirport = toAirport != null && toAirport.getFlightInfo();
                    QuoteData.FlightInfoSettings toSettings = quoteDetails == null ? null : quoteDetails.getFlightInfo();
                    boolean isFlightInfoToAirportOnQuoteDetails = toSettings != null && toSettings.getToAirport();
                    getView().findViewById(ViewIds.edt_flight_number).setVisibility(isFlightInfoToAirport || isFlightInfoToAirportOnQuoteDetails ? View.VISIBLE : View.GONE);
                    hidePickupOptions();
                    break;
            }
        } else {
            hidePickupOptions();
        }
    }

    /**
     * Null and empty lists both show the not-found message, which keeps showFlightPicker's get(0)
     * from failing.
     */
    public final void handleFlightList(List<FlightResponse.FlightInfo> flightInfo) {
        if (flightInfo != null && !flightInfo.isEmpty()) {
            showFlightPicker(flightInfo);
        } else {
            FragmentActivity activity = getActivity();
            if (activity != null) {
                ViewUtils.showMessage(activity, R.string.flight_not_found, false);
            }
        }
    }

    @Override
    public int getLayoutId() {
        return R.layout.flight_info_frag;
    }
}
