/*
 * Shows one booking's details in a bottom sheet and lets the rider change the tip, reading the
 * Book from the view model by bookId. onViewCreated restores bookId, sets isSpecialTraveler and
 * superHelper, then calls bindBook, which fills each row and calls bindPromo, bindTip and
 * bindRateType; these read the two flags, so the flags must be set first. Click listeners pass the
 * booking's ids to view-model actions, and Otto subscribers rebind or adjust rows when bus events
 * arrive. Tips go from TipClickListener to showTipDialog, then to SaveTipListener, which stores
 * pendingTip and calls updateTip, and DataObserver commits the value when the result arrives.
 * getBook finishes the host activity whenever the booking is no longer found.
 */
package unnamed;

import android.annotation.SuppressLint;
import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.FragmentActivity;
import androidx.lifecycle.LifecycleOwner;
import androidx.lifecycle.Observer;

import com.google.android.material.bottomsheet.BottomSheetBehavior;
import com.qupworld.coastcab.R;
import com.squareup.otto.Subscribe;

import java.util.Arrays;
import java.util.List;
import java.util.Locale;

import javax.inject.Inject;

import kotlin.Unit;
import kotlin.jvm.functions.Function1;
import kotlin.jvm.internal.Intrinsics;
import kotlin.jvm.internal.Lambda;

public final class BookDetailFragment extends BaseFragment<BookDetailViewModel> {
    /**
     * Read only in onViewCreated; while it is null the peek-height step is skipped.
     */
    public BottomSheetBehavior<?> bottomSheetBehavior;
    /**
     * Committed tip percent. bindBook copies it from the Book and DataObserver sets it after a
     * successful update. It prefills the tip dialog, and TipTextChangedHandler reads it through
     * getTip to decide whether Save is enabled.
     */
    public int tip;
    /**
     * Tip parsed when Save is pressed and held until DataObserver gets the update result. A null
     * result leaves it uncommitted, so tip keeps its old value.
     */
    public int pendingTip;
    /**
     * Dialog from the most recent showTipDialog call, replaced on each call; null until the first
     * dialog is built, which both cancel paths check.
     */
    public AlertDialog tipDialog;
    /**
     * Set in onViewCreated before bindBook. While true, showPromoViews does nothing and bindBook
     * hides the promo row at the end of each bind.
     */
    public boolean isSpecialTraveler;
    /**
     * Chooses what the note row shows: instructions with the items_to_get hint when true, the
     * booking note when false. It also makes onNoteEvent ignore note events.
     */
    public boolean superHelper;
    /**
     * Key for every lookup and view-model call here. onSaveInstanceState writes it under "bookId"
     * and onViewCreated reads it back, so it survives re-creation.
     */
    @Inject
    public String bookId = "";

    /**
     * Click handler for btn_cancel: asks the view model for the cancel amount of the Book captured
     * in onViewCreated, using only its fleet id and book id.
     */
    class CancelAmountListener extends Lambda implements Function1 {
        public final Book book;

        public CancelAmountListener(Book book) {
            super(1);
            this.book = book;
        }

        /**
         * Kotlin Function1 bridge: casts the argument to View, runs the typed invoke and returns
         * Unit.INSTANCE, as ViewUtils.setOnClickListener expects. Each listener below repeats this
         * pattern.
         */
        @Override
        public Object invoke(Object o) {
            invoke((View) o);
            return Unit.INSTANCE;
        }

        public final void invoke(View view) {
            Intrinsics.checkNotNullParameter(view, "it");
            BookDetailViewModel viewModel = BookDetailFragment.this.getViewModel();
            Intrinsics.checkNotNull(viewModel);
            viewModel.getCancelAmountForBook(book.getFleetId(), book.getBookId());
        }
    }

    /**
     * Click handler for tvTip; it opens a fresh tip dialog on each tap.
     */
    class TipClickListener extends Lambda implements Function1 {
        public TipClickListener() {
            super(1);
        }

        @Override
        public Object invoke(Object o) {
            invoke((View) o);
            return Unit.INSTANCE;
        }

        public final void invoke(View view) {
            Intrinsics.checkNotNullParameter(view, "it");
            BookDetailFragment.this.showTipDialog();
        }
    }

    /**
     * Observes the tip update result. It writes into the Book as the view model has it when the
     * result comes, not the one captured in onViewCreated, which lacks later updates.
     */
    class DataObserver implements Observer<EtaResult> {
        public final Book book;

        public DataObserver(Book book) {
            this.book = book;
        }

        @Override
        public final void onChanged(EtaResult etaResult) {
            // A null result means the update failed: a toast says so, the dialog stays open and
            // the tip is unchanged.
            if (etaResult == null) {
                ViewUtils.showToast(requireActivity(), R.string.error_update_tip, false);
                return;
            }
            // Commits pendingTip as the shown and stored tip. Only the fare and promo wait for a
            // response.
            bindTip(pendingTip);
            tip = pendingTip;
            Book book = getBook();
            if (book == null) {
                return;
            }
            book.setTip(pendingTip);
            // Without a response the committed tip stays but the fare and promo row are left
            // unchanged.
            if (etaResult.getResponse() != null) {
                // The fare from the response replaces the booking's ETA. setBook hands the changed
                // Book back to the view model, and bindPromo redraws the promo row with the new
                // fare.
                book.setBookETA(etaResult.getResponse().getEta().getFare());
                BookDetailViewModel viewModel = BookDetailFragment.this.getViewModel();
                Intrinsics.checkNotNull(viewModel);
                viewModel.setBook(book);
                bindPromo(book);
            }
            // The dialog is closed on every answer, with or without a response. A null tipDialog
            // means none was ever shown.
            AlertDialog tempDialog = tipDialog;
            if (tempDialog == null) {
                return;
            }
            tempDialog.cancel();
        }
    }

    /**
     * Click handler for tvDestination; it asks the view model to edit the destination of the
     * captured booking.
     */
    class DestinationListener extends Lambda implements Function1 {
        public final Book book;

        public DestinationListener(Book book) {
            super(1);
            this.book = book;
        }

        @Override
        public Object invoke(Object o) {
            invoke((View) o);
            return Unit.INSTANCE;
        }

        public final void invoke(View view) {
            Intrinsics.checkNotNullParameter(view, "it");
            BookDetailViewModel viewModel = BookDetailFragment.this.getViewModel();
            Intrinsics.checkNotNull(viewModel);
            viewModel.editDestination(book.getBookId());
        }
    }

    /**
     * Click handler for tvExtraDestination; it forwards the captured booking's id to the view
     * model's extra-destination editor.
     */
    class ExtraDestinationListener extends Lambda implements Function1 {
        public final Book book;

        public ExtraDestinationListener(Book book) {
            super(1);
            this.book = book;
        }

        @Override
        public Object invoke(Object o) {
            invoke((View) o);
            return Unit.INSTANCE;
        }

        public final void invoke(View view) {
            Intrinsics.checkNotNullParameter(view, "it");
            BookDetailViewModel viewModel = BookDetailFragment.this.getViewModel();
            Intrinsics.checkNotNull(viewModel);
            viewModel.editExtraDestination(book.getBookId());
        }
    }

    /**
     * Click handler for tvAddServices; it opens the add-services flow for the captured booking's
     * id.
     */
    class AddServicesListener extends Lambda implements Function1 {
        public final Book book;

        public AddServicesListener(Book book) {
            super(1);
            this.book = book;
        }

        @Override
        public Object invoke(Object o) {
            invoke((View) o);
            return Unit.INSTANCE;
        }

        public final void invoke(View view) {
            Intrinsics.checkNotNullParameter(view, "it");
            BookDetailViewModel viewModel = BookDetailFragment.this.getViewModel();
            Intrinsics.checkNotNull(viewModel);
            viewModel.showAddServices(book.getBookId());
        }
    }

    /**
     * Click handler for tvNote; it opens the note editor for the captured booking's id.
     */
    class NoteListener extends Lambda implements Function1 {
        public final Book book;

        public NoteListener(Book book) {
            super(1);
            this.book = book;
        }

        @Override
        public Object invoke(Object o) {
            invoke((View) o);
            return Unit.INSTANCE;
        }

        public final void invoke(View view) {
            Intrinsics.checkNotNullParameter(view, "it");
            BookDetailViewModel viewModel = BookDetailFragment.this.getViewModel();
            Intrinsics.checkNotNull(viewModel);
            viewModel.editNote(book.getBookId());
        }
    }

    /**
     * Save handler of the tip dialog, holding the dialog's input field.
     */
    class SaveTipListener extends Lambda implements Function1 {
        public final EditText edtTipAmount;

        public SaveTipListener(EditText editText) {
            super(1);
            this.edtTipAmount = editText;
        }

        @Override
        public Object invoke(Object o) {
            invoke((View) o);
            return Unit.INSTANCE;
        }

        /**
         * Save can only be pressed while TipTextChangedHandler has it enabled, that is, for
         * non-empty text of at most 100 that differs from tip. Example: with tip 10 and "15"
         * typed, pendingTip becomes 15 and updateTip(bookId, 15) is sent. The dialog stays open
         * until DataObserver receives the result.
         */
        public final void invoke(View view) {
            Intrinsics.checkNotNullParameter(view, "it");
            pendingTip = Integer.parseInt(edtTipAmount.getText().toString());
            BookDetailViewModel viewModel = getViewModel();
            Intrinsics.checkNotNull(viewModel);
            viewModel.updateTip(bookId, pendingTip);
        }
    }

    /**
     * Cancel handler of the tip dialog.
     */
    class CancelTipListener extends Lambda implements Function1 {
        public CancelTipListener() {
            super(1);
        }

        @Override
        public Object invoke(Object o) {
            invoke((View) o);
            return Unit.INSTANCE;
        }

        /**
         * Hides the keyboard that showTipDialog opened, then cancels the current dialog.
         * pendingTip and tip are left as they are.
         */
        public final void invoke(View view) {
            Intrinsics.checkNotNullParameter(view, "it");
            hideKeyboard();
            AlertDialog tempDialog = tipDialog;
            if (tempDialog == null) {
                return;
            }
            tempDialog.cancel();
        }
    }

    @Inject
    public BookDetailFragment() {
    }

    /**
     * Static accessor used by TipTextChangedHandler to compare typed text with the committed tip.
     */
    public static final int getTip(BookDetailFragment fragment) {
        return fragment.tip;
    }

    /**
     * Looks up bookId in the view model. If the booking is missing, the host activity is finished
     * and null is returned, so every caller must stop on null.
     */
    public final Book getBook() {
        BookDetailViewModel viewModel = getViewModel();
        Intrinsics.checkNotNull(viewModel);
        Book book = viewModel.getBookById(bookId);
        if (book == null) {
            FragmentActivity activity = getActivity();
            if (activity != null) {
                activity.finish();
            }
            book = null;
        }
        return book;
    }

    /**
     * Hides tvPromo together with the v5 view. The non-null checks throw when the fragment has no
     * view, so call it only while the view exists; this holds for every view helper here.
     */
    public final void hidePromo() {
        View view = getView();
        View findViewById = view == null ? null : view.findViewById(ViewIds.tvPromo);
        Intrinsics.checkNotNullExpressionValue(findViewById, "tvPromo");
        ViewUtils.hide(findViewById);
        View view2 = getView();
        View findViewById2 = view2 == null ? null : view2.findViewById(ViewIds.v5);
        Intrinsics.checkNotNullExpressionValue(findViewById2, "v5");
        ViewUtils.hide(findViewById2);
    }

    /**
     * Fills every detail row from the Book. It runs from onViewCreated and again from
     * onBookUpdated, so each row that can be hidden is also shown again when it has content. Rows
     * whose data is missing keep whatever text they had before.
     */
    public final void bindBook(Book book) {
        String meetDriverFee;
        // tip is synced first so a tip dialog opened later is prefilled with the booking's value.
        if (book.getTip() != null) {
            Integer tip2 = book.getTip();
            Intrinsics.checkNotNull(tip2);
            tip = tip2.intValue();
        }
        View view = getView();
        View findViewById = view == null ? null : view.findViewById(ViewIds.tvPickUp);
        Place pickup = book.getPickup();
        // A booking must have a pickup; checkNotNull throws otherwise.
        Intrinsics.checkNotNull(pickup);
        ((com.qupworld.lib.ui.TextView) findViewById).setText(AddressFormatter.format(pickup));
        // Without a destination the row keeps its earlier text.
        if (book.getDestination() != null) {
            View view2 = getView();
            View findViewById2 = view2 == null ? null : view2.findViewById(ViewIds.tvDestination);
            Place destination = book.getDestination();
            Intrinsics.checkNotNull(destination);
            ((com.qupworld.lib.ui.TextView) findViewById2).setText(AddressFormatter.format(destination));
        }
        List<Place> extraDestinations = book.getExtraDestinations();
        View view3 = null;
        // With no extra destinations the rate-type row is shown through bindRateType and the
        // extra-destination views are hidden. With one or more, the extra row shows, the rate-type
        // row and v8 are hidden, and the destination icon switches to ic_des_2.
        if (extraDestinations == null || extraDestinations.isEmpty()) {
            bindRateType(book.getEtaTypeRate());
            View view4 = getView();
            View findViewById3 = view4 == null ? null : view4.findViewById(ViewIds.vExtra);
            Intrinsics.checkNotNullExpressionValue(findViewById3, "vExtra");
            ViewUtils.hide(findViewById3);
            View view5 = getView();
            View findViewById4 = view5 == null ? null : view5.findViewById(ViewIds.tvExtraDestination);
            Intrinsics.checkNotNullExpressionValue(findViewById4, "tvExtraDestination");
            ViewUtils.hide(findViewById4);
        } else {
            View view6 = getView();
            View findViewById5 = view6 == null ? null : view6.findViewById(ViewIds.tvExtraDestination);
            Intrinsics.checkNotNullExpressionValue(findViewById5, "tvExtraDestination");
            ViewUtils.show(findViewById5);
            View view7 = getView();
            View findViewById6 = view7 == null ? null : view7.findViewById(ViewIds.vExtra);
            Intrinsics.checkNotNullExpressionValue(findViewById6, "vExtra");
            ViewUtils.show(findViewById6);
            View view8 = getView();
            View findViewById7 = view8 == null ? null : view8.findViewById(ViewIds.tvExtraDestination);
            // Only the first extra destination is shown; any further ones do not appear on this
            // screen.
            Place listAddress2 = extraDestinations.get(0);
            ((com.qupworld.lib.ui.TextView) findViewById7).setText(AddressFormatter.format(listAddress2));
            View view9 = getView();
            View findViewById8 = view9 == null ? null : view9.findViewById(ViewIds.v8);
            Intrinsics.checkNotNullExpressionValue(findViewById8, "v8");
            ViewUtils.hide(findViewById8);
            View view10 = getView();
            View findViewById9 = view10 == null ? null : view10.findViewById(ViewIds.tv_type_rate);
            Intrinsics.checkNotNullExpressionValue(findViewById9, "tv_type_rate");
            ViewUtils.hide(findViewById9);
            View view11 = getView();
            View findViewById10 = view11 == null ? null : view11.findViewById(ViewIds.tvDestination);
            ((com.qupworld.lib.ui.TextView) findViewById10).setCompoundDrawablesRelativeWithIntrinsicBounds(R.drawable.ic_des_2, 0, 0, 0);
        }
        // In superHelper mode the note row takes the items_to_get hint and shows the instruction
        // content. Otherwise it shows the booking note. Null or empty text leaves the row's
        // current text in place.
        if (superHelper) {
            View view12 = getView();
            View findViewById11 = view12 == null ? null : view12.findViewById(ViewIds.tvNote);
            String string = getString(R.string.items_to_get);
            ((com.qupworld.lib.ui.TextView) findViewById11).setHint(string);
            BookInstructions instructions = book.getInstructions();
            if (instructions != null) {
                CharSequence content = instructions.getContent();
                if (content != null) {
                    if ((content.length() == 0 ? 1 : 0) == 0) {
                        View view13 = getView();
                        View findViewById12 = view13 == null ? null : view13.findViewById(ViewIds.tvNote);
                        TextView textView = (com.qupworld.lib.ui.TextView) findViewById12;
                        CharSequence content2 = instructions.getContent();
                        textView.setText(content2);
                    }
                }
            }
        } else {
            CharSequence noteText = book.getNote();
            if (noteText != null && !(noteText.length() == 0)) {
                View view15 = getView();
                View findViewById13 = view15 == null ? null : view15.findViewById(ViewIds.tvNote);
                TextView textView2 = (com.qupworld.lib.ui.TextView) findViewById13;
                CharSequence note = book.getNote();
                textView2.setText(note);
            }
        }
        // Shown only when both counts are present. Example: pax 2 and luggage 1 fill
        // pax_luggage_number with "2" and "1".
        if (book.getPaxNumber() == null || book.getLuggageNumber() == null) {
            View view17 = getView();
            View findViewById14 = view17 == null ? null : view17.findViewById(ViewIds.tv_pax_luggage);
            Intrinsics.checkNotNullExpressionValue(findViewById14, "tv_pax_luggage");
            ViewUtils.hide(findViewById14);
        } else {
            View view18 = getView();
            View findViewById15 = view18 == null ? null : view18.findViewById(ViewIds.tv_pax_luggage);
            Object[] objArr = new Object[2];
            Integer paxNumber = book.getPaxNumber();
            objArr[0] = paxNumber == null ? null : paxNumber.toString();
            Integer luggageNumber = book.getLuggageNumber();
            objArr[1] = luggageNumber == null ? null : luggageNumber.toString();
            ((com.qupworld.lib.ui.TextView) findViewById15).setText(getString(R.string.pax_luggage_number, objArr));
            ViewUtils.show(findViewById15);
        }
        // The promo row is drawn before the special-traveler check at the end, which may hide it
        // again.
        bindPromo(book);
        View view19 = getView();
        View findViewById16 = view19 == null ? null : view19.findViewById(ViewIds.tvCarTypeName);
        CharSequence vehicleType = book.getVehicleTypeRequest();
        ((com.qupworld.lib.ui.TextView) findViewById16).setText(vehicleType);
        // Customized-wallet setting chooses between payment icons further down.
        BookDetailViewModel me2 = getViewModel();
        Intrinsics.checkNotNull(me2);
        boolean customizeWallet = me2.isCustomizeWallet();
        View view21 = getView();
        View paymentText = view21 == null ? null : view21.findViewById(ViewIds.tvPaymentMethod);
        // Payment label built by Book.Companion from payment type, wallet name and card mask.
        Book.Companion companion = Book.Companion;
        Context context = requireContext();
        Intrinsics.checkNotNullExpressionValue(context, "requireContext()");
        Integer paymentType = book.getPaymentType();
        String walletName = book.getWalletName();
        String cardMask = book.getCardMask();
        ((com.qupworld.lib.ui.TextView) paymentText).setText(companion.getPaymentText(context, paymentType, walletName, cardMask));
        View view23 = getView();
        View paymentMethod = view23 == null ? null : view23.findViewById(ViewIds.tvPaymentMethod);
        Intrinsics.checkNotNullExpressionValue(paymentMethod, "tvPaymentMethod");
        TextView view24 = (TextView) paymentMethod;
        BookDetailViewModel viewModel = getViewModel();
        Intrinsics.checkNotNull(viewModel);
        String iconUrl = book.getIconUrl();
        Book.Companion companion2 = Book.Companion;
        int paymentType2 = book.getPaymentType();
        // Icon comes from the booking's icon URL through the view model's image loader, with a
        // local icon picked from payment type, wallet setting and card type.
        ViewUtils.loadIcon(view24, viewModel.getImageLoader(), iconUrl, companion2.getPaymentIcon(paymentType2, customizeWallet, book.getCardType()));
        // Pickup time is formatted in the pickup place's timezone and in 12- or 24-hour style as
        // the view model says. The pickup time must be present.
        DateFormatter dateFormatter = DateFormatter.Companion;
        String pickUpTime = book.getPickUpTime();
        Intrinsics.checkNotNull(pickUpTime);
        Place pickup2 = book.getPickup();
        Intrinsics.checkNotNull(pickup2);
        String timezone = pickup2.getTimezone();
        BookDetailViewModel me3 = getViewModel();
        Intrinsics.checkNotNull(me3);
        String format2 = dateFormatter.format(pickUpTime, timezone, me3.isTwentyFourHourClock());
        View view25 = getView();
        View findViewById17 = view25 == null ? null : view25.findViewById(ViewIds.tvTimePickup);
        ((com.qupworld.lib.ui.TextView) findViewById17).setText(format2);
        List<AddService> bookAddServices = book.getBookAddServices();
        if (bookAddServices == null || bookAddServices.isEmpty()) {
            View view27 = getView();
            View findViewById18 = view27 == null ? null : view27.findViewById(ViewIds.tvAddServices);
            Intrinsics.checkNotNullExpressionValue(findViewById18, "tvAddServices");
            ViewUtils.hide(findViewById18);
            View view26 = getView();
            View findViewById29 = view26 == null ? null : view26.findViewById(ViewIds.v11);
            Intrinsics.checkNotNullExpressionValue(findViewById29, "v11");
            ViewUtils.hide(findViewById29);
        } else {
            // Sums the fee of each service that is enabled or active. Example: fees 5 (enabled), 3
            // (neither) and 2 (active) give 7.0, shown as the additional_services label followed
            // by the formatted 7.0 in parentheses. The "%s (%s)" pattern uses Locale.US.
            double cost = 0.0d;
            for (AddService bookAddService : bookAddServices) {
                if (bookAddService.getEnable() || bookAddService.getActive()) {
                    cost += bookAddService.getFee();
                }
            }
            View view28 = getView();
            View findViewById19 = view28 == null ? null : view28.findViewById(ViewIds.tvAddServices);
            String[] strArr = new String[2];
            strArr[0] = getString(R.string.additional_services);
            CurrencyFormatter companion3 = CurrencyFormatter.Companion;
            String currencyISO = book.getCurrencyISO();
            strArr[1] = companion3.format(currencyISO, cost);
            String format3 = String.format(Locale.US, "%s (%s)", Arrays.copyOf(strArr, 2));
            Intrinsics.checkNotNullExpressionValue(format3, "java.lang.String.format(locale, format, *args)");
            ((com.qupworld.lib.ui.TextView) findViewById19).setText(format3);
            // Shown again: a bind without services hid the row and its divider.
            ViewUtils.show(findViewById19);
            ViewUtils.show(view28 == null ? null : view28.findViewById(ViewIds.v11));
        }
        // Tip label is redrawn only when the booking carries a tip; otherwise it keeps its earlier
        // text.
        if (book.getTip() != null) {
            Integer tip3 = book.getTip();
            Intrinsics.checkNotNull(tip3);
            bindTip(tip3.intValue());
        }
        // Type -1 shows only the flight number, and hides both flight rows and v9 when the number
        // is empty. Any other type shows the meet-driver fee line and the flight line.
        if (book.getType() == -1) {
            CharSequence flightNumber = book.getFlightNumber();
            boolean z = true;
            if (flightNumber.length() <= 0) {
                z = false;
            }
            if (z) {
                View view29 = getView();
                View findViewById20 = view29 == null ? null : view29.findViewById(ViewIds.tv_flight_info);
                String flightNumber2 = book.getFlightNumber();
                ((com.qupworld.lib.ui.TextView) findViewById20).setText(flightNumber2);
            } else {
                View view31 = getView();
                View findViewById21 = view31 == null ? null : view31.findViewById(ViewIds.tv_flight_info);
                Intrinsics.checkNotNullExpressionValue(findViewById21, "tv_flight_info");
                ViewUtils.hide(findViewById21);
                View view32 = getView();
                View findViewById22 = view32 == null ? null : view32.findViewById(ViewIds.tv_flight_number);
                Intrinsics.checkNotNullExpressionValue(findViewById22, "tv_flight_number");
                ViewUtils.hide(findViewById22);
                View view33 = getView();
                View findViewById23 = view33 == null ? null : view33.findViewById(ViewIds.v9);
                Intrinsics.checkNotNullExpressionValue(findViewById23, "v9");
                ViewUtils.hide(findViewById23);
            }
        } else {
            // A positive fee is formatted in the booking's currency; zero or less shows no_charge
            // instead.
            if (book.getMeetDriverFee() > 0.0d) {
                CurrencyFormatter companion4 = CurrencyFormatter.Companion;
                String currencyISO2 = book.getCurrencyISO();
                Intrinsics.checkNotNull(currencyISO2);
                meetDriverFee = companion4.format(currencyISO2, book.getMeetDriverFee());
            } else {
                meetDriverFee = getString(R.string.no_charge);
                Intrinsics.checkNotNullExpressionValue(meetDriverFee, "{\n                getString(R.string.no_charge)\n            }");
            }
            View view34 = getView();
            View findViewById24 = view34 == null ? null : view34.findViewById(ViewIds.tv_flight_info);
            String str = null;
            // Type 0 labels the fee line on_curb; every other type labels it meet_greet. Example:
            // "on_curb text = formatted fee".
            if (book.getType() == 0) {
                String string3 = getString(R.string.on_curb);
                String format4 = String.format("%s = %s", Arrays.copyOf(new Object[]{string3, meetDriverFee}, 2));
                Intrinsics.checkNotNullExpressionValue(format4, "java.lang.String.format(format, *args)");
                str = format4;
            } else {
                String string4 = getString(R.string.meet_greet);
                String format5 = String.format("%s = %s", Arrays.copyOf(new Object[]{string4, meetDriverFee}, 2));
                Intrinsics.checkNotNullExpressionValue(format5, "java.lang.String.format(format, *args)");
                str = format5;
            }
            ((com.qupworld.lib.ui.TextView) findViewById24).setText(str);
            View view36 = getView();
            View findViewById25 = view36 == null ? null : view36.findViewById(ViewIds.tv_flight_number);
            // IATA code and flight number are joined with no separator.
            String str2 = "%s%s";
            String iata = book.getIata();
            String flightNumber = book.getFlightNumber();
            String format6 = String.format(str2, Arrays.copyOf(new Object[]{iata, flightNumber}, 2));
            Intrinsics.checkNotNullExpressionValue(format6, "java.lang.String.format(format, *args)");
            String str3 = format6;
            ((com.qupworld.lib.ui.TextView) findViewById25).setText(str3);
        }
        // For special travelers the promo row is hidden at the end, whatever bindPromo showed.
        if (isSpecialTraveler) {
            hidePromo();
        }
        // tvBookType, v7, tv_ride_sharing and v10 are hidden on every bind.
        View view38 = getView();
        View findViewById26 = view38 == null ? null : view38.findViewById(ViewIds.tvBookType);
        Intrinsics.checkNotNullExpressionValue(findViewById26, "tvBookType");
        ViewUtils.hide(findViewById26);
        View view39 = getView();
        View findViewById27 = view39 == null ? null : view39.findViewById(ViewIds.v7);
        Intrinsics.checkNotNullExpressionValue(findViewById27, "v7");
        ViewUtils.hide(findViewById27);
        View view40 = getView();
        View findViewById28 = view40 == null ? null : view40.findViewById(ViewIds.tv_ride_sharing);
        Intrinsics.checkNotNullExpressionValue(findViewById28, "tv_ride_sharing");
        ViewUtils.hide(findViewById28);
        View view41 = getView();
        if (view41 != null) {
            view3 = view41.findViewById(ViewIds.v10);
        }
        Intrinsics.checkNotNullExpressionValue(view3, "v10");
        ViewUtils.hide(view3);
    }

    /**
     * Three cases. With an ETA, the row shows ic_amount and either the fare alone or
     * total_amount_promo filled with fare and promo text. Without an ETA and without promo text,
     * the row is hidden. Without an ETA but with promo text, the row shows ic_promo and the promo
     * text. Example: ETA fare 12.5 and a promo fill total_amount_promo with the formatted 12.5 and
     * the promo text.
     */
    public final void bindPromo(Book book) {
        CharSequence str;
        CharSequence promoText;
        PromoInfo promoInfo = book.getPromoInfo();
        // No promo info counts as empty promo text below.
        if (promoInfo == null) {
            promoText = null;
        } else {
            promoText = PromoFormatter.format(promoInfo);
        }
        BookEta bookETA = book.getBookETA();
        if (bookETA != null) {
            showPromoViews();
            View view = getView();
            View tempPromoIcon = view == null ? null : view.findViewById(ViewIds.tvPromo);
            ((com.qupworld.lib.ui.TextView) tempPromoIcon).setCompoundDrawablesRelativeWithIntrinsicBounds(R.drawable.ic_amount, 0, 0, 0);
            boolean z = true;
            // A missing ETA fare is shown as 0.
            double fare = 0.0d;
            if (promoText != null && promoText.length() != 0) {
                z = false;
            }
            // Without a promo only the fare is shown
            if (z) {
                View view2 = getView();
                View findViewById = view2 == null ? null : view2.findViewById(ViewIds.tvPromo);
                TextView textView = (com.qupworld.lib.ui.TextView) findViewById;
                CurrencyFormatter companion = CurrencyFormatter.Companion;
                String currencyISO = book.getCurrencyISO();
                BookEta bookETA2 = book.getBookETA();
                Intrinsics.checkNotNull(bookETA2);
                Double fare2 = bookETA2.getEtaFare();
                if (fare2 != null) {
                    fare = fare2.doubleValue();
                }
                textView.setText(companion.format(currencyISO, fare));
                return;
            }
            View view3 = getView();
            View findViewById2 = view3 == null ? null : view3.findViewById(ViewIds.tvPromo);
            Object[] objArr = new Object[2];
            CurrencyFormatter companion2 = CurrencyFormatter.Companion;
            String currencyISO2 = book.getCurrencyISO();
            BookEta bookETA1 = book.getBookETA();
            Intrinsics.checkNotNull(bookETA1);
            Double fare22 = bookETA1.getEtaFare();
            if (fare22 != null) {
                fare = fare22.doubleValue();
            }
            objArr[0] = companion2.format(currencyISO2, fare);
            objArr[1] = promoText;
            String format = getString(R.string.total_amount_promo, objArr);
            ((com.qupworld.lib.ui.TextView) findViewById2).setText(format);
            return;
        }
        // 1 when promo text is null or empty.
        int empty = 1;
        if (promoText != null && promoText.length() != 0) {
            empty = 0;
        }
        if (empty != 0) {
            hidePromo();
            return;
        }
        showPromoViews();
        View view6 = getView();
        View findViewById8 = view6 == null ? null : view6.findViewById(ViewIds.tvPromo);
        ((com.qupworld.lib.ui.TextView) findViewById8).setCompoundDrawablesRelativeWithIntrinsicBounds(R.drawable.ic_promo, 0, 0, 0);
        View view7 = getView();
        View viewById = view7 == null ? null : view7.findViewById(ViewIds.tvPromo);
        str = promoText;
        ((com.qupworld.lib.ui.TextView) viewById).setText(str);
    }

    /**
     * Tip label as the tip string followed by the percent in parentheses. Example: 15 gives the
     * tip text plus " (15%)". Called from bindBook and DataObserver.
     */
    public final void bindTip(int percent) {
        View view = getView();
        View textView = view == null ? null : view.findViewById(ViewIds.tvTip);
        String str = getString(R.string.tip) + " (" + percent + "%)";
        ((com.qupworld.lib.ui.TextView) textView).setText(str);
    }

    /**
     * Otto subscriber that puts the edited note into the note row. It is ignored in superHelper
     * mode, where that row shows instructions instead.
     */
    @Subscribe
    public final void onNoteEvent(NoteEvent noteEvent) {
        Intrinsics.checkNotNullParameter(noteEvent, "response");
        if (!superHelper) {
            View view = getView();
            View findViewById = view == null ? null : view.findViewById(ViewIds.tvNote);
            TextView editText = (com.qupworld.lib.ui.TextView) findViewById;
            String note = noteEvent.getNote();
            editText.setText(note);
        }
    }

    /**
     * Acts only when the event's edit-destination flag is false. If the booking has no
     * destination, the extra-destination views and the destination row are hidden. In both cases
     * the icons on both destination rows are cleared. A true flag leaves the rows untouched.
     */
    @Subscribe
    public final void onDestinationEvent(DestinationEvent destinationEvent) {
        Intrinsics.checkNotNullParameter(destinationEvent, "response");
        if (!destinationEvent.getEditDestination()) {
            Book book = getBook();
            if (book == null) {
                return;
            }
            if (book.getDestination() == null) {
                View view = getView();
                View findViewById = view == null ? null : view.findViewById(ViewIds.tvExtraDestination);
                Intrinsics.checkNotNullExpressionValue(findViewById, "tvExtraDestination");
                ViewUtils.hide(findViewById);
                View view2 = getView();
                View findViewById2 = view2 == null ? null : view2.findViewById(ViewIds.vExtra);
                Intrinsics.checkNotNullExpressionValue(findViewById2, "vExtra");
                ViewUtils.hide(findViewById2);
                View view3 = getView();
                View findViewById3 = view3 == null ? null : view3.findViewById(ViewIds.tvDestination);
                Intrinsics.checkNotNullExpressionValue(findViewById3, "tvDestination");
                ViewUtils.hide(findViewById3);
            }
            View view4 = getView();
            View findViewById4 = view4 == null ? null : view4.findViewById(ViewIds.tvDestination);
            Intrinsics.checkNotNullExpressionValue(findViewById4, "tvDestination");
            ViewUtils.clearDrawables(findViewById4);
            View view5 = getView();
            View findViewById5 = view5 == null ? null : view5.findViewById(ViewIds.tvExtraDestination);
            Intrinsics.checkNotNullExpressionValue(findViewById5, "tvExtraDestination");
            ViewUtils.clearDrawables(findViewById5);
        }
    }

    /**
     * Rebinds only for events about this bookId whose update status is not -1. The Book is read
     * again from the view model, so the new data is used.
     */
    @Subscribe
    public final void onBookUpdated(BookUpdateEvent bookUpdateEvent) {
        Intrinsics.checkNotNullParameter(bookUpdateEvent, "event");
        if (Intrinsics.areEqual(bookId, bookUpdateEvent.getBookUpdate().getBookId()) && bookUpdateEvent.getBookUpdate().getUpdateStatus() != -1) {
            Book book = getBook();
            if (book == null) {
                return;
            }
            bindBook(book);
        }
    }

    /**
     * Shows v8 and tv_type_rate first, then sets text and icon by rate type. ROUND_TRIP shows
     * round_trip with ic_flat_rate, FLAT_RATE shows flat_rate with ic_flat_rate, and HOURLY shows
     * duration with ic_duration. Any other type hides both views again. Without a context the text
     * is set but no icon.
     */
    public final void bindRateType(int type) {
        View view = getView();
        View findViewById = view == null ? null : view.findViewById(ViewIds.v8);
        Intrinsics.checkNotNullExpressionValue(findViewById, "v8");
        ViewUtils.show(findViewById);
        View view2 = getView();
        View findViewById2 = view2 == null ? null : view2.findViewById(ViewIds.tv_type_rate);
        Intrinsics.checkNotNullExpressionValue(findViewById2, "tv_type_rate");
        ViewUtils.show(findViewById2);
        Book.RateType rateType = Book.RateType.Companion.fromValue(type);
        View view3 = null;
        if (rateType == Book.RateType.ROUND_TRIP) {
            View view4 = getView();
            View findViewById3 = view4 == null ? null : view4.findViewById(ViewIds.tv_type_rate);
            CharSequence string = getText(R.string.round_trip);
            ((com.qupworld.lib.ui.TextView) findViewById3).setText(string);
            View view5 = getView();
            View textView = view5 == null ? null : view5.findViewById(ViewIds.tv_type_rate);
            Context context = getContext();
            ((com.qupworld.lib.ui.TextView) textView).setCompoundDrawablesRelativeWithIntrinsicBounds(context == null ? null : ViewUtils.getDrawable(context, R.drawable.ic_flat_rate), null, null, null);
            return;
        }
        if (rateType == Book.RateType.FLAT_RATE) {
            View view6 = getView();
            View textView2 = view6 == null ? null : view6.findViewById(ViewIds.tv_type_rate);
            CharSequence string2 = getText(R.string.flat_rate);
            ((com.qupworld.lib.ui.TextView) textView2).setText(string2);
            View view7 = getView();
            View textView3 = view7 == null ? null : view7.findViewById(ViewIds.tv_type_rate);
            Context context2 = getContext();
            ((com.qupworld.lib.ui.TextView) textView3).setCompoundDrawablesRelativeWithIntrinsicBounds(context2 == null ? null : ViewUtils.getDrawable(context2, R.drawable.ic_flat_rate), null, null, null);
            return;
        }
        if (rateType == Book.RateType.HOURLY) {
            View view8 = getView();
            View textView4 = view8 == null ? null : view8.findViewById(ViewIds.tv_type_rate);
            CharSequence string3 = getText(R.string.duration);
            ((com.qupworld.lib.ui.TextView) textView4).setText(string3);
            View view9 = getView();
            View textView5 = view9 == null ? null : view9.findViewById(ViewIds.tv_type_rate);
            Context context3 = getContext();
            ((com.qupworld.lib.ui.TextView) textView5).setCompoundDrawablesRelativeWithIntrinsicBounds(context3 == null ? null : ViewUtils.getDrawable(context3, R.drawable.ic_duration), null, null, null);
            return;
        }
        View view10 = getView();
        View findViewById4 = view10 == null ? null : view10.findViewById(ViewIds.tv_type_rate);
        Intrinsics.checkNotNullExpressionValue(findViewById4, "tv_type_rate");
        ViewUtils.hide(findViewById4);
        View view11 = getView();
        if (view11 != null) {
            view3 = view11.findViewById(ViewIds.v8);
        }
        Intrinsics.checkNotNullExpressionValue(view3, "v8");
        ViewUtils.hide(view3);
    }

    /**
     * Builds a new dialog from set_tip_dialog on each call and stores it in tipDialog before
     * showing it, so DataObserver and CancelTipListener close the latest one. Without an activity
     * nothing happens.
     */
    @SuppressLint({"InflateParams"})
    public final void showTipDialog() {
        FragmentActivity activity = getActivity();
        if (activity == null) {
            return;
        }
        AlertDialog.Builder builder = ViewUtils.createAlertDialogBuilder(activity);
        LayoutInflater layoutInflater = getLayoutInflater();
        View view = layoutInflater.inflate(R.layout.set_tip_dialog, null);
        View editText = view.findViewById(R.id.edtTipValue);
        EditText editText2 = (EditText) editText;
        View button = view.findViewById(R.id.btnSave);
        Button button2 = (Button) button;
        View findViewById = view.findViewById(R.id.btnCancel);
        Button button3 = (Button) findViewById;
        builder.setView(view);
        this.tipDialog = builder.create();
        int i = tip;
        // A tip of 0 starts with an empty field; 15 starts with "15".
        String tipText = i == 0 ? "" : String.valueOf(i);
        editText2.setText(tipText);
        // Cursor placed after the prefilled digits so typing continues from there.
        editText2.setSelection(editText2.getText().length());
        Intrinsics.checkNotNullExpressionValue(editText2, "edtTipAmount");
        // Save enablement follows each text change; see TipTextChangedHandler.
        ViewUtils.addTextChangedListener(editText2, new TipTextChangedHandler(button2, editText2, this));
        Intrinsics.checkNotNullExpressionValue(button2, "btnSave");
        ViewUtils.setOnClickListener(button2, new SaveTipListener(editText2));
        Intrinsics.checkNotNullExpressionValue(button3, "btnCancel");
        ViewUtils.setOnClickListener(button3, new CancelTipListener());
        showKeyboard(editText2);
        AlertDialog alertDialog = this.tipDialog;
        if (alertDialog != null) {
            alertDialog.show();
        }
    }

    /**
     * Shows tvPromo and v5 unless the rider is a special traveler, in which case the row stays
     * hidden.
     */
    public final void showPromoViews() {
        if (!isSpecialTraveler) {
            View view = getView();
            View findViewById = view == null ? null : view.findViewById(ViewIds.tvPromo);
            Intrinsics.checkNotNullExpressionValue(findViewById, "tvPromo");
            ViewUtils.show(findViewById);
            View view2 = getView();
            View findViewById2 = view2 == null ? null : view2.findViewById(ViewIds.v5);
            Intrinsics.checkNotNullExpressionValue(findViewById2, "v5");
            ViewUtils.show(findViewById2);
        }
    }

    /**
     * Keeps bookId across re-creation; onViewCreated reads it back under the same key.
     */
    @Override
    public void onSaveInstanceState(Bundle bundle) {
        Intrinsics.checkNotNullParameter(bundle, "outState");
        bundle.putString("bookId", bookId);
        super.onSaveInstanceState(bundle);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        boolean z;
        Intrinsics.checkNotNullParameter(view, "view");
        super.onViewCreated(view, savedInstanceState);
        // On re-creation the saved bookId replaces the current one; checkNotNull throws if the key
        // is missing.
        if (savedInstanceState != null) {
            String string = savedInstanceState.getString("bookId");
            Intrinsics.checkNotNull(string);
            bookId = string;
        }
        // A null book means getBook already finished the activity, so nothing is bound or wired.
        Book book = getBook();
        if (book == null) {
            return;
        }
        // A special traveler is traveler type 1 with corporate promos off. Both branches then run
        // the same binding and differ only in that flag.
        if (book.getTravelerType() == 1) {
            BookDetailViewModel me2 = getViewModel();
            Intrinsics.checkNotNull(me2);
            if (me2.isPromoDisabledForCorporate()) {
                z = true;
                isSpecialTraveler = z;
                // superHelper must be set before bindBook, which reads it for the note row.
                this.superHelper = book.getSuperHelper();
                bindBook(book);
                View view2 = getView();
                View findViewById = view2 == null ? null : view2.findViewById(ViewIds.btn_cancel);
                Book book2 = book;
                Intrinsics.checkNotNullExpressionValue(findViewById, "btn_cancel");
                // Listeners capture this Book but use only its ids.
                ViewUtils.setOnClickListener(findViewById, new CancelAmountListener(book2));
                View view3 = getView();
                View findViewById2 = view3 == null ? null : view3.findViewById(ViewIds.tvAddServices);
                Book book3 = book;
                Intrinsics.checkNotNullExpressionValue(findViewById2, "tvAddServices");
                ViewUtils.setOnClickListener(findViewById2, new AddServicesListener(book3));
                View view4 = getView();
                View findViewById3 = view4 == null ? null : view4.findViewById(ViewIds.tvDestination);
                Intrinsics.checkNotNullExpressionValue(findViewById3, "tvDestination");
                ViewUtils.setOnClickListener(findViewById3, new DestinationListener(book));
                View view5 = getView();
                View findViewById4 = view5 == null ? null : view5.findViewById(ViewIds.tvExtraDestination);
                Intrinsics.checkNotNullExpressionValue(findViewById4, "tvExtraDestination");
                ViewUtils.setOnClickListener(findViewById4, new ExtraDestinationListener(book));
                View view6 = getView();
                View findViewById5 = view6 == null ? null : view6.findViewById(ViewIds.tvNote);
                Intrinsics.checkNotNullExpressionValue(findViewById5, "tvNote");
                ViewUtils.setOnClickListener(findViewById5, new NoteListener(book));
                View view7 = getView();
                View findViewById6 = view7 == null ? null : view7.findViewById(ViewIds.tvTip);
                Intrinsics.checkNotNullExpressionValue(findViewById6, "tvTip");
                ViewUtils.setOnClickListener(findViewById6, new TipClickListener());
                BookEta bookETA = book.getBookETA();
                double markupDifference = bookETA == null ? 0.0d : bookETA.getMarkupDifference();
                BookDetailViewModel me3 = getViewModel();
                Intrinsics.checkNotNull(me3);
                // The tip row is shown only while tips are active, with a markup difference of
                // exactly 0. A book without an ETA counts as 0.
                if (me3.isTipActive() && markupDifference == 0.0d) {
                    View view8 = getView();
                    View findViewById7 = view8 == null ? null : view8.findViewById(ViewIds.tvTip);
                    Intrinsics.checkNotNullExpressionValue(findViewById7, "tvTip");
                    ViewUtils.show(findViewById7);
                } else {
                    View view9 = getView();
                    View findViewById8 = view9 == null ? null : view9.findViewById(ViewIds.tvTip);
                    Intrinsics.checkNotNullExpressionValue(findViewById8, "tvTip");
                    ViewUtils.hide(findViewById8);
                }
                BookDetailViewModel me4 = getViewModel();
                Intrinsics.checkNotNull(me4);
                SingleLiveEvent<EtaResult> tipResult = me4.getTipResult();
                LifecycleOwner viewLifecycleOwner = getViewLifecycleOwner();
                Intrinsics.checkNotNullExpressionValue(viewLifecycleOwner, "viewLifecycleOwner");
                // Observing with the view's lifecycle owner stops delivery once this view is
                // destroyed, so DataObserver never touches a dead view.
                tipResult.observe(viewLifecycleOwner, new DataObserver(book));
                int itemHeight = 0;
                View view10 = getView();
                View findViewById9 = view10 == null ? null : view10.findViewById(ViewIds.tvPickUp);
                Intrinsics.checkNotNullExpressionValue(findViewById9, "tvPickUp");
                // Example: a pickup row 33 px high gives 115.5, truncated to 115.
                itemHeight = (int) (ViewUtils.getViewHeight(findViewById9) * 3.5d);
                BottomSheetBehavior<?> bottomSheetBehavior2 = bottomSheetBehavior;
                if (bottomSheetBehavior2 != null) {
                    bottomSheetBehavior2.setPeekHeight(itemHeight);
                    return;
                }
                return;
            }
        }
        // Reached by every booking that is not traveler type 1 with corporate promos off, so
        // isSpecialTraveler is false here.
        z = false;
        isSpecialTraveler = z;
        this.superHelper = book.getSuperHelper();
        bindBook(book);
        View view2 = getView();
        View findViewById = view2 == null ? null : view2.findViewById(ViewIds.btn_cancel);
        Book book2 = book;
        Intrinsics.checkNotNullExpressionValue(findViewById, "btn_cancel");
        ViewUtils.setOnClickListener(findViewById, new CancelAmountListener(book2));
        View view3 = getView();
        View findViewById2 = view3 == null ? null : view3.findViewById(ViewIds.tvAddServices);
        Book book3 = book;
        Intrinsics.checkNotNullExpressionValue(findViewById2, "tvAddServices");
        ViewUtils.setOnClickListener(findViewById2, new AddServicesListener(book3));
        View view4 = getView();
        View findViewById3 = view4 == null ? null : view4.findViewById(ViewIds.tvDestination);
        Intrinsics.checkNotNullExpressionValue(findViewById3, "tvDestination");
        ViewUtils.setOnClickListener(findViewById3, new DestinationListener(book));
        View view5 = getView();
        View findViewById4 = view5 == null ? null : view5.findViewById(ViewIds.tvExtraDestination);
        Intrinsics.checkNotNullExpressionValue(findViewById4, "tvExtraDestination");
        ViewUtils.setOnClickListener(findViewById4, new ExtraDestinationListener(book));
        View view6 = getView();
        View findViewById5 = view6 == null ? null : view6.findViewById(ViewIds.tvNote);
        Intrinsics.checkNotNullExpressionValue(findViewById5, "tvNote");
        ViewUtils.setOnClickListener(findViewById5, new NoteListener(book));
        View view7 = getView();
        View findViewById6 = view7 == null ? null : view7.findViewById(ViewIds.tvTip);
        Intrinsics.checkNotNullExpressionValue(findViewById6, "tvTip");
        ViewUtils.setOnClickListener(findViewById6, new TipClickListener());
        BookEta bookETA = book.getBookETA();
        double markupDifference = bookETA == null ? 0.0d : bookETA.getMarkupDifference();
        BookDetailViewModel me3 = getViewModel();
        Intrinsics.checkNotNull(me3);
        if (me3.isTipActive() && markupDifference == 0.0d) {
            View view8 = getView();
            View findViewById7 = view8 == null ? null : view8.findViewById(ViewIds.tvTip);
            Intrinsics.checkNotNullExpressionValue(findViewById7, "tvTip");
            ViewUtils.show(findViewById7);
        } else {
            View view9 = getView();
            View findViewById8 = view9 == null ? null : view9.findViewById(ViewIds.tvTip);
            Intrinsics.checkNotNullExpressionValue(findViewById8, "tvTip");
            ViewUtils.hide(findViewById8);
        }
        BookDetailViewModel me4 = getViewModel();
        Intrinsics.checkNotNull(me4);
        SingleLiveEvent<EtaResult> tipResult = me4.getTipResult();
        LifecycleOwner viewLifecycleOwner = getViewLifecycleOwner();
        Intrinsics.checkNotNullExpressionValue(viewLifecycleOwner, "viewLifecycleOwner");
        // Each view creation registers a new DataObserver bound to that view's lifecycle.
        tipResult.observe(viewLifecycleOwner, new DataObserver(book));
        int itemHeight = 0;
        View view10 = getView();
        View findViewById9 = view10 == null ? null : view10.findViewById(ViewIds.tvPickUp);
        Intrinsics.checkNotNullExpressionValue(findViewById9, "tvPickUp");
        // Peek height spans about three and a half pickup rows
        itemHeight = (int) (ViewUtils.getViewHeight(findViewById9) * 3.5d);
        BottomSheetBehavior<?> bottomSheetBehavior2 = bottomSheetBehavior;
        if (bottomSheetBehavior2 != null) {
            bottomSheetBehavior2.setPeekHeight(itemHeight);
        }
    }

    @Override
    public int getLayoutId() {
        return R.layout.book_detail_wtf_frag;
    }
}
