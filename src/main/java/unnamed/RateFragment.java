/*
 * Shows the rate choices for a trip (regular, flat rate with an optional round trip, and hourly or
 * daily packages) and writes the user's choice into the OptionStore held by the view model.
 * onViewCreated wires the two toggles and the round-trip checkbox, then calls bindRateState with
 * the current quote, booking config and stored rate type. bindRateState hides every section and
 * reveals only those the quote allows. Package lists come from the quote or from a BookEtaResponse
 * on the bus. They are sorted by value and shown in a single-choice list, and the chosen package
 * drives the note text and a detail dialog.
 */
package unnamed;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AdapterView;
import android.widget.CompoundButton;
import android.widget.ListView;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.widget.AppCompatCheckBox;
import androidx.fragment.app.FragmentActivity;

import com.qupworld.coastcab.R;
import com.qupworld.lib.ui.TextView;
import com.squareup.otto.Subscribe;

import java.util.ArrayList;
import java.util.Arrays;

import javax.inject.Inject;

import kotlin.Unit;
import kotlin.jvm.functions.Function1;
import kotlin.jvm.internal.Intrinsics;

public final class RateFragment extends BaseMvpFragment<OptionViewModel> {

    /**
     * Set by bindRateState from the quote's flat-rate round-trip flag. showFlatRate passes it to
     * setRoundTripVisible, so the checkbox appears only when the quote offers a round trip.
     */
    public boolean roundTrip;
    /**
     * Packages from the last non-empty BookEtaResponse, which showHourly reuses instead of posting
     * another request. It stays null until such a response arrives.
     */
    public ArrayList<RatePackage> cachedPackages;
    /**
     * Recreated on every showPackages call; onPackageClick highlights rows and reads items through
     * it.
     */
    public RateAdapter adapter;

    @Inject
    public RateFragment() {
    }

    @Override
    public int getLayoutId() {
        return R.layout.rate_frag;
    }

    @Override
    public void onViewCreated(View v, Bundle savedInstanceState) {
        super.onViewCreated(v, savedInstanceState);

        OptionViewModel optionViewModel = getViewModel();
        assert optionViewModel != null;
        TripViewModel tripViewModel = optionViewModel.getTripViewModel();

        // Hourly pricing titles the screen with the duration string; every other mode uses the
        // rates string.
        if (tripViewModel.getPricingMode() == TripDetails.PricingMode.HOURLY) {
            String title = getString(R.string.duration);
            setToolbarTitle(title);
        } else {
            String title = getString(R.string.rates);
            setToolbarTitle(title);
        }

        // A regular tap shows the regular section first and then stores ONE_WAY with REGULAR.
        ViewUtils.setOnClick(getView() == null ? null : getView().findViewById(ViewIds.regular), new Function1() {
            @Override
            public Object invoke(Object obj) {
                invoke((View) obj);
                return Unit.INSTANCE;
            }

            public final void invoke(View view) {
                RateFragment rateFragment = RateFragment.this;
                rateFragment.showRegular();
                rateFragment.applyTripType(Book.Direction.ONE_WAY, Book.RateType.REGULAR);
            }
        });
        // The stored type follows the checkbox as it is at tap time: checked stores ROUND_TRIP,
        // unchecked stores a one-way FLAT_RATE.
        ViewUtils.setOnClick(getView() == null ? null : getView().findViewById(ViewIds.flat_rate), new Function1() {
            @Override
            public Object invoke(Object obj) {
                invoke((View) obj);
                return Unit.INSTANCE;
            }

            public final void invoke(View view) {
                if (((AppCompatCheckBox) (RateFragment.this.getView() == null ? null : RateFragment.this.getView().findViewById(ViewIds.cb_round_tip))).isChecked()) {
                    RateFragment.this.applyTripType(Book.Direction.ROUND_TRIP, Book.RateType.ROUND_TRIP);
                } else {
                    RateFragment.this.applyTripType(Book.Direction.ONE_WAY, Book.RateType.FLAT_RATE);
                }
                RateFragment.this.showFlatRate();
            }
        });
        ((AppCompatCheckBox) (getView() == null ? null : getView().findViewById(ViewIds.cb_round_tip))).setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public final void onCheckedChanged(CompoundButton compoundButton, boolean z) {
                RateFragment.this.onRoundTripCheckedChanged(compoundButton, z);
            }
        });

        OptionViewModel optionViewModel1 = getViewModel();
        assert optionViewModel1 != null;
        TripViewModel tripViewModel1 = optionViewModel1.getTripViewModel();

        OptionViewModel optionViewModel2 = getViewModel();
        assert optionViewModel2 != null;
        OptionStore optionStore = optionViewModel2.getOptionStore();

        // The LiveData value is null until a quote exists, and bindRateState then leaves every
        // section hidden.
        QuoteDetails quoteDetails = (QuoteDetails) tripViewModel1.getQuoteLiveData().getValue();

        // Passing the stored rate type lets an earlier round-trip or hourly choice be restored
        // when the view is rebuilt.
        bindRateState(quoteDetails, tripViewModel1.getBooking(), optionStore.getRateType());
    }

    /**
     * The round-trip flag is always saved. When the box is unchecked, the type falls back to
     * ONE_WAY with REGULAR only if the stored direction was ROUND_TRIP, so any other direction and
     * rate type are left as they were.
     */
    private void onRoundTripCheckedChanged(CompoundButton compoundButton, boolean isChecked) {
        OptionViewModel optionViewModel = getViewModel();
        assert optionViewModel != null;
        optionViewModel.getOptionStore().setRoundTrip(isChecked);

        if (isChecked) {
            applyTripType(Book.Direction.ROUND_TRIP, Book.RateType.ROUND_TRIP);
        } else {
            OptionViewModel optionViewModel2 = getViewModel();
            assert optionViewModel2 != null;
            if (optionViewModel2.getOptionStore().getDirection() == Book.Direction.ROUND_TRIP) {
                applyTripType(Book.Direction.ONE_WAY, Book.RateType.REGULAR);
            }
        }
    }

    /**
     * Everything starts hidden, then each section is revealed on its own condition. Example:
     * hourly pricing, three packages and an active hourly config leave flat and regular hidden and
     * fill the list. The list section is expanded only if the direction or rate type is HOURLY.
     */
    public final void bindRateState(QuoteDetails quote, ConfigModels.Booking booking, Book.RateType rateType) {
        setRegularVisible(false);
        setFlatRateVisible(false);
        setRoundTripVisible(false, false);
        setDurationVisible(false);

        if (quote == null) {
            return;
        }

        OptionViewModel optionViewModel = getViewModel();
        assert optionViewModel != null;
        OptionStore optionStore = optionViewModel.getOptionStore();

        OptionViewModel optionViewModel2 = getViewModel();
        assert optionViewModel2 != null;
        TripViewModel tripViewModel = optionViewModel2.getTripViewModel();

        Book.Direction direction = optionStore.getDirection();

        boolean isFlatRate = quote.getFlatRate() != null && quote.getFlatRate().isFlat();

        // Kept in a field because showFlatRate, also called later from the toggle handlers, reads
        // it.
        roundTrip = quote.getFlatRate() != null && quote.getFlatRate().isRoundTrip();

        boolean hourly = tripViewModel.getPricingMode() == TripDetails.PricingMode.HOURLY;

        boolean hasRegular = quote.getRegular();

        ArrayList<RatePackage> packages = quote.getPackageRates();

        // A null booking or an absent or inactive hourly config falls back to the cross-zone flag.
        // Duration packages are then offered only for cross-zone trips.
        ConfigModels.Hourly hourlyConfig = booking == null ? null : booking.getHourly();

        boolean durationEnabled;
        if (hourlyConfig == null || !hourlyConfig.isActive()) {
            assert getViewModel() != null;
            durationEnabled = getViewModel().isCrossZone();
        } else {
            durationEnabled = true;
        }

        // The checkbox listener is already registered, so setChecked fires
        // onRoundTripCheckedChanged when the state changes, and that handler writes the store.
        if (!hourly && (isFlatRate || rateType == Book.RateType.ROUND_TRIP)) {
            ((AppCompatCheckBox) (getView() == null ? null : getView().findViewById(ViewIds.cb_round_tip))).setChecked(direction == Book.Direction.ROUND_TRIP || rateType == Book.RateType.ROUND_TRIP);
            showFlatRate();
        }

        // A quote that isn't flat, with a stored ROUND_TRIP type and regular pricing, runs both
        // this and the block above. showRegular runs last, so regular ends up selected and the
        // round-trip row hidden.
        if (!isFlatRate && !hourly && hasRegular) {
            showRegular();
        }

        // An empty or null list, disabled duration or non-hourly pricing hides the list. The note
        // and divider were already hidden by setDurationVisible(false) above.
        if (packages == null || packages.isEmpty() || !durationEnabled || !hourly) {
            ViewUtils.gone(getView() == null ? null : getView().findViewById(ViewIds.lv_duration));
        } else {
            // showHourly may show cached packages or post a request. The showPackages call after
            // it then replaces the adapter with the quote's own packages.
            if (direction == Book.Direction.HOURLY || rateType == Book.RateType.HOURLY) {
                showHourly();
            }
            showPackages(packages);
        }
    }

    /**
     * Every caller here passes a non-empty list, which packages.get(0) below relies on. The
     * packages are ordered by ValueComparator before the adapter is filled.
     */
    public final void showPackages(ArrayList<RatePackage> packages) {
        CollectionsUtil.sortWith(packages, ValueComparator.INSTANCE);

        FragmentActivity activity = requireActivity();

        OptionViewModel optionViewModel = getViewModel();
        assert optionViewModel != null;
        String currencyCode = optionViewModel.getCurrencyCode();

        // The adapter's callback opens the detail dialog for a package. The list's item-click
        // listener, set below, handles selection instead.
        adapter = new RateAdapter(activity, currencyCode, new Function1() {
            @Override
            public Object invoke(Object obj) {
                invoke((RatePackage) obj);
                return Unit.INSTANCE;
            }

            public final void invoke(RatePackage ratePackage) {
                showRateDetail(ratePackage);
            }
        });
        adapter.addAll(packages);

        OptionViewModel optionViewModel1 = getViewModel();
        assert optionViewModel1 != null;
        RatePackage selectedPackage = optionViewModel1.getOptionStore().getSelectedPackage();

        // With no stored selection, the first package of the list is stored and its note shown.
        // The list row itself is not highlighted in the adapter.
        if (selectedPackage == null) {
            OptionViewModel optionViewModel2 = getViewModel();
            assert optionViewModel2 != null;
            RatePackage ratePackage3 = packages.get(0);
            optionViewModel2.getOptionStore().setSelectedPackage(ratePackage3);

            updateNote(ratePackage3);
        } else {
            // indexOf matches by equals. A stored package that isn't in the new list leaves no row
            // highlighted, but its note is still shown.
            int selectedIndex = packages.indexOf(selectedPackage);
            if (selectedIndex != -1) {
                adapter.select(selectedIndex);
            }

            updateNote(selectedPackage);
        }

        ((ListView) (getView() == null ? null : getView().findViewById(ViewIds.lv_duration))).
                setChoiceMode(ListView.CHOICE_MODE_SINGLE);
        ((ListView) (getView() == null ? null : getView().findViewById(ViewIds.lv_duration))).
                setAdapter(adapter);
        ((ListView) (getView() == null ? null : getView().findViewById(ViewIds.lv_duration))).
                setOnItemClickListener(new AdapterView.OnItemClickListener() {
                    @Override
                    public final void onItemClick(AdapterView<?> adapterView, View view, int i, long j) {
                        RateFragment.this.onPackageClick(adapterView, view, i, j);
                    }
                });
    }

    /**
     * The highlight moves before the item is read, so a null item leaves the row highlighted while
     * the store and note stay unchanged.
     */
    private void onPackageClick(AdapterView<?> parent, View view, int position, long id) {
        adapter.select(position);
        adapter.notifyDataSetChanged();

        RatePackage ratePackage = adapter.getItem(position);
        if (ratePackage == null) {
            return;
        }

        OptionViewModel optionViewModel = getViewModel();
        assert optionViewModel != null;
        optionViewModel.getOptionStore().setSelectedPackage(ratePackage);

        updateNote(ratePackage);
    }

    /**
     * Builds a dialog with the package's base fee, extra-duration fee, covered distance and
     * extra-distance fee. A cross-zone trip with a non-empty currency override is priced in that
     * currency; every other trip uses the view model's currency code.
     */
    public final void showRateDetail(RatePackage rate) {
        boolean crossZone = getViewModel().isCrossZone();
        String distanceUnit = getViewModel().getDistanceUnit();
        String currencyCode;

        if (crossZone && !TextUtils.isEmpty(getViewModel().getTripViewModel().getCurrencyOverride())) {
            currencyCode = getViewModel().getTripViewModel().getCurrencyOverride();
        } else {
            currencyCode = getViewModel().getCurrencyCode();
        }

        // Fees are looked up by the chosen currency code, so the amounts shown match the currency
        // the formatter is given.
        RatePackage.FeeByCurrency feeByCurrencies = rate.feeByCurrencies(currencyCode);

        String distanceUnitAsString, distanceTraveledLabel;
        double farePerExtraDistance, distanceTraveled;
        // areEqual is null-safe, so any unit other than "mi", null included, takes the kilometre
        // branch.
        if (Intrinsics.areEqual(distanceUnit, "mi")) {
            distanceUnitAsString = getString(R.string.mi);
            // Convert between kilometres and miles (1 mi = 1609.344 m)
            if (crossZone) {
                // Only cross-zone values are converted. Example: an extra-distance fee of 2.0
                // gives 2.0 * 1609.344 / 1000 = 3.218688 per mile. Other trips show the raw value
                // under the mile label.
                farePerExtraDistance = (feeByCurrencies.getExtraDistance() * 1609.344) / 1000;
            } else {
                farePerExtraDistance = feeByCurrencies.getExtraDistance();
            }
            if (crossZone) {
                // Example: a covered distance of 10 gives 10 * 1000 / 1609.344 ≈ 6.214 miles.
                distanceTraveled = (rate.getCoveredDistance() * 1000) / 1609.344;
            } else {
                distanceTraveled = rate.getCoveredDistance();
            }

            String format = "%s ";
            String distanceUnitLabel = getString(R.string.mi);
            // The label is the formatted number, a space, then the localized unit string.
            distanceTraveledLabel = String.format(format + distanceUnitLabel, Arrays.copyOf(new Object[]{FormatUtils.Companion.formatNumber(distanceTraveled)}, 1));
        } else {
            distanceUnitAsString = getString(R.string.km);
            farePerExtraDistance = feeByCurrencies.getExtraDistance();

            String format2 = "%s ";
            String distanceUnitLabel2 = getString(R.string.km);
            distanceTraveledLabel = String.format(format2 + distanceUnitLabel2, Arrays.copyOf(new Object[]{FormatUtils.Companion.formatNumber(rate.getCoveredDistance())}, 1));
        }

        // Daily packages label the extra-duration fee per day; all others use per hour.
        String durationUnit = rate.isDaily()
                ? getString(R.string.day) : getString(R.string.hour);

        View mDialogView = LayoutInflater.from(getActivity()).inflate(R.layout.rate_hourly_detail, null, false);

        ((android.widget.TextView) mDialogView.findViewById(R.id.tvTitle)).setText(rate.getName());

        ((android.widget.TextView) mDialogView.findViewById(R.id.tv_base_fare)).setText(
                FormatUtils.Companion.formatMoney(currencyCode, feeByCurrencies.getBasedFee())
        );

        ((android.widget.TextView) mDialogView.findViewById(R.id.tvFareExHour)).setText(
                getString(R.string.fare_per_extra, durationUnit)
        );

        ((android.widget.TextView) mDialogView.findViewById(R.id.tv_fare_ex_hour)).setText(
                FormatUtils.Companion.formatMoney(currencyCode, feeByCurrencies.getExtraDuration())
        );

        ((android.widget.TextView) mDialogView.findViewById(R.id.tv_distance_cover)).setText(
                distanceTraveledLabel
        );

        ((android.widget.TextView) mDialogView.findViewById(R.id.tvFareExKm)).setText(
                getString(R.string.fare_per_extra, distanceUnitAsString)
        );

        ((android.widget.TextView) mDialogView.findViewById(R.id.tv_fare_ex_km)).setText(
                FormatUtils.Companion.formatMoney(currencyCode, farePerExtraDistance)
        );

        AlertDialog.Builder dialogBuilder = ViewUtils.dialogBuilder(requireActivity());
        dialogBuilder.setView(mDialogView);

        // The OK listener captures this dialog and cancels it; the dialog is not stored anywhere
        // else.
        AlertDialog dialog = dialogBuilder.create();

        View findViewById = mDialogView.findViewById(R.id.btnOK);

        ViewUtils.setOnClick(findViewById, new Function1() {
            @Override
            public Object invoke(Object obj) {
                invoke((View) obj);
                return Unit.INSTANCE;
            }

            public final void invoke(View view) {
                dialog.cancel();
            }
        });

        dialog.show();
    }

    /**
     * Writes the note under the package list. A null rate leaves the current note untouched. The
     * currency choice and mile conversion match showRateDetail, so the note and the dialog agree.
     */
    public final void updateNote(RatePackage rate) {
        if (rate == null) {
            return;
        }

        boolean crossZone = getViewModel().isCrossZone();
        String distanceUnit = getViewModel().getDistanceUnit();
        String currencyCode;

        if (crossZone && !TextUtils.isEmpty(getViewModel().getTripViewModel().getCurrencyOverride())) {
            currencyCode = getViewModel().getTripViewModel().getCurrencyOverride();
        } else {
            currencyCode = getViewModel().getCurrencyCode();
        }

        RatePackage.FeeByCurrency feeByCurrencies = rate.feeByCurrencies(currencyCode);

        String distanceTraveledLabel;
        double distanceTraveled;
        if (Intrinsics.areEqual(distanceUnit, "mi")) {
            // Convert kilometres to miles (1 mi = 1609.344 m)
            if (crossZone) {
                distanceTraveled = (rate.getCoveredDistance() * 1000) / 1609.344;
            } else {
                distanceTraveled = rate.getCoveredDistance();
            }

            String format = "%s ";
            String distanceUnitLabel = getString(R.string.mi);
            distanceTraveledLabel = String.format(format + distanceUnitLabel,
                    Arrays.copyOf(new Object[]{FormatUtils.Companion.formatNumber(distanceTraveled)}, 1));
        } else {
            String format2 = "%s ";
            String distanceUnitLabel2 = getString(R.string.km);
            distanceTraveledLabel = String.format(format2 + distanceUnitLabel2,
                    Arrays.copyOf(new Object[]{FormatUtils.Companion.formatNumber(rate.getCoveredDistance())}, 1));
        }

        String durationUnit = rate.isDaily() ? getString(R.string.day) : getString(R.string.hour);

        Place secondAddress = getViewModel().getTripViewModel().getSecondAddress();

        // The note is cleared when there is no second address, in estimate-only mode, or when the
        // package charges neither extra distance nor extra duration.
        if (secondAddress == null || getViewModel().isEstimateOnly()
                || !(feeByCurrencies.getExtraDistance() > 0 || feeByCurrencies.getExtraDuration() > 0)) {
            ((TextView) (getView() == null ? null : getView().
                    findViewById(ViewIds.tvNote))).setText(null);
            return;
        }

        // A zero duration puts only the distance label into the note, and a zero distance puts
        // only the duration. Example: duration 4 and 50 km give "4.0", the unit text and "50 km"
        // in one string, because the duration is boxed as a Double.
        boolean durationOnly = rate.getDuration() == 0;
        boolean distanceOnly = rate.getCoveredDistance() == 0;

        if (durationOnly) {
            ((TextView) (getView() == null ? null : getView().
                    findViewById(ViewIds.tvNote))).
                    setText(getString(R.string.hourly_note, distanceTraveledLabel));

        } else if (distanceOnly) {
            ((TextView) (getView() == null ? null : getView().
                    findViewById(ViewIds.tvNote))).
                    setText(getString(R.string.hourly_note, String.format("%s %s",
                            new Object[]{Double.valueOf(rate.getDuration()), durationUnit})));
        } else {
            ((TextView) (getView() == null ? null : getView().
                    findViewById(ViewIds.tvNote))).
                    setText(getString(R.string.hourly_note, String.format("%s %s %s",
                            new Object[]{Double.valueOf(rate.getDuration()), durationUnit, distanceTraveledLabel})));
        }
    }

    /**
     * The reply to this request arrives through onBookEtaResponse.
     */
    public final void requestPackages() {
        getBus().post(new BookEtaRequest(1, Book.Direction.HOURLY, null));
    }

    /**
     * Otto calls this for each posted BookEtaResponse, but only while this instance is registered
     * with the bus.
     */
    @Subscribe
    public final void onBookEtaResponse(BookEtaResponse bookETAResponse) {
        ArrayList<BookEta> response = bookETAResponse.getResponse();
        // Only the first ETA entry's packages are used. An empty or null response, or an empty
        // package list, changes nothing.
        BookEta bookEta = response == null || response.isEmpty() ? null : response.get(0);
        ArrayList<RatePackage> packages = bookEta == null ? null : bookEta.getPackages();

        if (packages != null && !packages.isEmpty()) {
            OptionViewModel optionViewModel = getViewModel();
            assert optionViewModel != null;
            RatePackage selectedPackage = optionViewModel.getOptionStore().getSelectedPackage();

            // A stored package with value 0 is cleared, so showPackages stores the first package
            // of the new list instead.
            if (selectedPackage != null && selectedPackage.getValue() == 0) {
                OptionViewModel optionViewModel1 = getViewModel();
                assert optionViewModel1 != null;
                optionViewModel1.getOptionStore().setSelectedPackage(null);
            }

            showPackages(packages);

            // Cached only after it is displayed, so a later showHourly rebuilds the list without
            // another request.
            cachedPackages = packages;
        }
    }

    //region Toggle buttons
    public final void showHourly() {
        // With a cache the list is rebuilt at once. Otherwise a request is posted and the list is
        // filled when the response arrives. The round-trip row is then hidden, the note and list
        // are shown, and both toggles are deselected.
        if (cachedPackages != null) {
            showPackages(cachedPackages);
        } else {
            requestPackages();
        }

        setRoundTripVisible(false, false);
        setDurationVisible(true);

        ((TextView) (getView() == null ? null : getView().findViewById(ViewIds.regular))).
                setSelected(false);
        ((TextView) (getView() == null ? null : getView().findViewById(ViewIds.flat_rate))).
                setSelected(false);
    }

    /**
     * The round-trip divider is always shown here, but the checkbox appears only when the
     * roundTrip field is true.
     */
    public final void showFlatRate() {
        setFlatRateVisible(true);
        setRoundTripVisible(true, roundTrip);
        setDurationVisible(false);

        ((TextView) (getView() == null ? null : getView().findViewById(ViewIds.flat_rate))).
                setSelected(true);
        ((TextView) (getView() == null ? null : getView().findViewById(ViewIds.regular))).
                setSelected(false);
    }

    /**
     * Hides the round-trip row and duration section, and marks regular as the selected toggle.
     */
    public final void showRegular() {
        setRegularVisible(true);
        setRoundTripVisible(false, false);
        setDurationVisible(false);

        ((TextView) (getView() == null ? null : getView().findViewById(ViewIds.regular))).
                setSelected(true);
        ((TextView) (getView() == null ? null : getView().findViewById(ViewIds.flat_rate))).
                setSelected(false);
    }

    /**
     * Airport directions are kept, so only the rate type changes for them. Example: with
     * TO_AIRPORT stored, a regular tap leaves TO_AIRPORT and sets REGULAR. Any other direction is
     * overwritten.
     */
    public final void applyTripType(Book.Direction direction, Book.RateType rateType) {
        OptionViewModel optionViewModel = getViewModel();
        assert optionViewModel != null;
        OptionStore optionStore = optionViewModel.getOptionStore();

        if (optionStore.getDirection() != Book.Direction.FROM_AIRPORT
                && optionStore.getDirection() != Book.Direction.TO_AIRPORT) {
            OptionViewModel optionViewModel2 = getViewModel();
            assert optionViewModel2 != null;
            optionViewModel2.getOptionStore().setDirection(direction);
        }

        OptionViewModel optionViewModel3 = getViewModel();
        assert optionViewModel3 != null;
        optionViewModel3.getOptionStore().setRateType(rateType);
    }

    /**
     * The note, its divider and the package list are always shown or hidden together.
     */
    public final void setDurationVisible(boolean visible) {
        if (visible) {
            ViewUtils.visible(getView() == null ? null : getView().findViewById(ViewIds.tvNote));
            ViewUtils.visible(getView() == null ? null : getView().findViewById(ViewIds.v5));
            ViewUtils.visible(getView() == null ? null : getView().findViewById(ViewIds.lv_duration));
        } else {
            ViewUtils.gone(getView() == null ? null : getView().findViewById(ViewIds.tvNote));
            ViewUtils.gone(getView() == null ? null : getView().findViewById(ViewIds.v5));
            ViewUtils.gone(getView() == null ? null : getView().findViewById(ViewIds.lv_duration));
        }
    }

    public final void setFlatRateVisible(boolean visible) {
        if (visible) {
            ViewUtils.visible(getView() == null ? null : getView().findViewById(ViewIds.flat_rate));
            ViewUtils.visible(getView() == null ? null : getView().findViewById(ViewIds.v2));
        } else {
            ViewUtils.gone(getView() == null ? null : getView().findViewById(ViewIds.flat_rate));
            ViewUtils.gone(getView() == null ? null : getView().findViewById(ViewIds.v2));
        }
    }

    public final void setRegularVisible(boolean visible) {
        if (visible) {
            ViewUtils.visible(getView() == null ? null : getView().findViewById(ViewIds.regular));
            ViewUtils.visible(getView() == null ? null : getView().findViewById(ViewIds.v1));
        } else {
            ViewUtils.gone(getView() == null ? null : getView().findViewById(ViewIds.regular));
            ViewUtils.gone(getView() == null ? null : getView().findViewById(ViewIds.v1));
        }
    }

    /**
     * Hiding always hides both the checkbox and its divider. Showing always reveals the divider,
     * but reveals the checkbox only if roundTrip is true; otherwise the checkbox keeps its current
     * visibility.
     */
    public final void setRoundTripVisible(boolean visible, boolean roundTrip) {
        if (visible) {
            if (roundTrip) {
                ViewUtils.visible(getView() == null ? null : getView().findViewById(ViewIds.cb_round_tip));
            }

            ViewUtils.visible(getView() == null ? null : getView().findViewById(ViewIds.v3));
        } else {
            ViewUtils.gone(getView() == null ? null : getView().findViewById(ViewIds.cb_round_tip));
            ViewUtils.gone(getView() == null ? null : getView().findViewById(ViewIds.v3));
        }
    }
    //endregion
}
