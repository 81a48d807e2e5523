/*
 * Shows one booking's trip, payment and driver details inside a bottom sheet that switches between
 * two inflated layouts, a compact one (bookDriverInfo) and a fuller one (driverView). Each layout
 * is wrapped in a Scene over the same scene_root container. onViewCreated loads the booking by
 * bookId from the view model, wires click handlers, LiveData observers and bottom-sheet callbacks,
 * then calls bindBookState. bindBookState is also the re-entry point for event-bus updates and for
 * a resume after a pause: it binds the status text, binds the driver block or asks the view model
 * for driver info (handled later in onDriverInfoChanged), and then runs bindBook for the trip
 * rows. Because views are reused across rebinds, many rows are explicitly shown in one branch and
 * hidden in the other rather than relying on their initial state.
 */
package unnamed;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageView;

import androidx.appcompat.app.AlertDialog;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.core.text.HtmlCompat;
import androidx.fragment.app.FragmentActivity;
import androidx.lifecycle.Observer;
import androidx.transition.Fade;
import androidx.transition.Scene;
import androidx.transition.Transition;
import androidx.transition.TransitionManager;

import com.google.android.material.bottomsheet.BottomSheetBehavior;
import com.qupworld.coastcab.R;
import com.qupworld.lib.ui.QUpBottomSheetBehavior;
import com.qupworld.lib.ui.TextView;
import com.squareup.otto.Subscribe;

import de.hdodenhof.circleimageview.CircleImageView;

import java.util.Arrays;
import java.util.List;
import java.util.Locale;

import javax.inject.Inject;

import kotlin.Unit;
import kotlin.jvm.functions.Function1;
import kotlin.jvm.internal.Intrinsics;

/**
 * Also listens for layout changes of scene_root, so the bottom-sheet peek height can be measured
 * once the compact layout has been laid out (see onLayoutChange).
 */
public final class BookDetailConfirmFragment extends BaseMvpFragment<BookDetailViewModel>
        implements View.OnLayoutChangeListener {

    /**
     * Field-injected and empty until then. It is the key passed to getBookById and updateTip, the
     * filter for BookUpdateEvents, and the text of the "#<id>" label.
     */
    @Inject
    public String bookId = "";

    // 3 while resumed, 4 while paused
    public int screenState = -1;

    /**
     * Compact layout used as the collapsed scene; it holds the status, call, chat, track, rating,
     * vehicle, case-number, EVP and booking-id views. Its lookups use ViewIds and are not
     * null-checked, so these views must exist in book_driver_info.
     */
    public View bookDriverInfo;

    /**
     * Fuller layout used as the expanded scene. Every lookup into it goes through R.id and is
     * null-checked, so rows missing from book_driver_info_ are skipped without error.
     */
    public View driverView;

    /**
     * Scene shown on start and whenever the sheet collapses; built in onViewCreated.
     */
    public Scene sceneBook;

    /**
     * Scene shown when the sheet expands or is dragged past a slide offset of 0.3.
     */
    public Scene sceneDriver;

    /**
     * Not assigned in this class. Every use is null-checked, so without a sheet the peek height,
     * swipe setting and scene-switching callbacks are skipped.
     */
    public QUpBottomSheetBehavior<?> bottomSheet;

    /**
     * True only for business bookings (traveler type 1) whose view model disables promos for
     * corporate bookings. Set in onViewCreated and read by bindBook and showPromoViews to keep the
     * promo rows hidden.
     */
    public boolean isCorporate;
    /**
     * Copied from the booking in onViewCreated. It switches the note row between instructions
     * content and the plain note, and makes onNoteUpdated ignore note events.
     */
    public boolean isSuperHelper;

    // tip currently stored on the booking
    public int savedTip = 0;
    // tip entered in the dialog, applied once the update succeeds
    public int editedTip = 0;
    /**
     * Dialog built by the latest showTipDialog call; the Cancel button and the tip-result observer
     * close it through this field.
     */
    public AlertDialog tipDialog;

    /**
     * Empty constructor marked for injection; bookId is filled by field injection after
     * construction.
     */
    @Inject
    public BookDetailConfirmFragment() {
    }

    @Override
    public int getLayoutRes() {
        return R.layout.book_detail_confirm_frag;
    }

    /**
     * Inflates both scene layouts before delegating to the base class, so they exist by the time
     * onViewCreated wraps them in Scenes and binds them.
     */
    @Override
    public View onCreateView(LayoutInflater inflater,
                             ViewGroup container,
                             Bundle savedInstanceState) {

        // attachToRoot is false: container only supplies layout params, and the Scene adds the
        // view to scene_root later.
        driverView = inflater.inflate(R.layout.book_driver_info_, container, false);

        bookDriverInfo = inflater.inflate(R.layout.book_driver_info, container, false);

        return super.onCreateView(inflater, container, savedInstanceState);
    }

    /**
     * Sizes the collapsed sheet. The peek height is the compact layout's height plus the view30
     * row and the pad_8 dimension; for example 300 px + 120 px + 16 px gives a 436 px peek. The
     * listener then removes itself, so it measures only once per bindBook registration.
     */
    @Override
    public void onLayoutChange(View v,
                               int left,
                               int top,
                               int right,
                               int bottom,
                               int oldLeft,
                               int oldTop,
                               int oldRight,
                               int oldBottom) {

        if (bottomSheet != null) {
            // Read here rather than at bind time because a view's height is only known after
            // layout.
            int peekHeight = bookDriverInfo.getHeight();

            // view30 is looked up in the fragment's root view, not in the compact layout.
            peekHeight += getView().findViewById(ViewIds.view30).getHeight() +
                          (int) getResources().getDimension(R.dimen.pad_8);

            bottomSheet.setPeekHeight(peekHeight);
        }

        final FrameLayout scene1Root = getView().findViewById(ViewIds.scene_root);

        // Removing the listener after the first callback keeps later layout passes of scene_root,
        // such as scene switches, from recomputing the peek until bindBook registers it again.
        scene1Root.removeOnLayoutChangeListener(this);
    }

    /**
     * Fetches the booking for bookId from the view model. When there is no such booking, it
     * finishes the host activity (if attached) and returns null, and every caller here returns
     * early on null.
     */
    public final Book loadBook() {
        BookDetailViewModel vm = getViewModel();
        // checkNotNull throws if the view model is not yet available, so this must run after the
        // base class has set it up.
        Intrinsics.checkNotNull(vm);
        
        Book book = vm.getBookById(bookId);
        
        if (book == null) {
            if (getActivity() != null) {
                getActivity().finish();
            }

            return null;
        }
        
        return book;
    }

    /**
     * Hides the promo/fare row and its v5 divider. bindBook calls it for corporate bookings after
     * bindPromo, so it overrides any show there; bindPromo calls it when there is neither an ETA
     * nor a promo.
     */
    public final void hidePromoViews() {
        View v = getView();

        View view = v == null ? null : v.findViewById(ViewIds.tvPromo);
        // checkNotNullExpressionValue throws when the root view or the row is missing, so a
        // detached fragment fails here instead of skipping.
        Intrinsics.checkNotNullExpressionValue(view, "tvPromo");
        ViewUtils.hide(view);

        View view2 = getView();
        
        View v5 = view2 == null ? null : view2.findViewById(ViewIds.v5);
        Intrinsics.checkNotNullExpressionValue(v5, "v5");
        ViewUtils.hide(v5);
    }

    /**
     * Binds the trip rows: vehicle type, addresses, rate type, note, passengers, promo/fare,
     * payment, status-dependent buttons, pickup time, extra services, traveler type, flight or
     * meet option, ride sharing and tip. The dispatch and call-setting checks near the end hide
     * buttons that the status switch may have just shown, so they must stay after the switch.
     */
    public final void bindBook(Book book) {
        FrameLayout frameLayout = (FrameLayout) (getView().findViewById(ViewIds.scene_root));
        // Re-registers onLayoutChange so the peek height is measured again after this bind changes
        // the compact layout's height.
        frameLayout.addOnLayoutChangeListener(this);

        TextView textView = (TextView) getView().findViewById(ViewIds.tvCarTypeName);
        textView.setText(book.getVehicleTypeRequest());
//        pickup
        TextView textView2 = (TextView) (getView().findViewById(ViewIds.tvPickUp));

        // Pickup is required and checkNotNull throws without it; the destination below is
        // optional.
        Place address2 = book.getPickup();
        Intrinsics.checkNotNull(address2);
        textView2.setText(AddressFormatter.format(address2));
//        destination
        if (book.getDestination() != null) {
            TextView textView3 = (TextView) (getView().findViewById(ViewIds.tvDestination));
            Place address22 = book.getDestination();
            Intrinsics.checkNotNull(address22);
            textView3.setText(AddressFormatter.format(address22));
        }

        //multi-destinations
        List<Place> destinations = book.getExtraDestinations();
        // With extra stops, only the first extra destination is displayed. The destination row's
        // icon switches to ic_des_2, and the rate-type row and its v8 divider are hidden in this
        // branch.
        if (destinations != null && !destinations.isEmpty()) {
            View viewDetailNow = getView().findViewById(ViewIds.tvExtraDestination);
            Intrinsics.checkNotNullExpressionValue(viewDetailNow, "tvExtraDestination");
            ViewUtils.show(viewDetailNow);

            View vExtraNow = getView().findViewById(ViewIds.vExtra);
            Intrinsics.checkNotNullExpressionValue(vExtraNow, "vExtra");
            ViewUtils.show(vExtraNow);

            ((TextView) (getView().findViewById(ViewIds.tvExtraDestination)))
                    .setText(AddressFormatter.format(destinations.get(0)));

            ((TextView) (getView().findViewById(ViewIds.tvDestination)))
                    .setCompoundDrawablesRelativeWithIntrinsicBounds(R.drawable.ic_des_2, 0, 0, 0);

            //hide rate type
            View v8Now = getView().findViewById(ViewIds.v8);
            Intrinsics.checkNotNullExpressionValue(v8Now, "v8");
            ViewUtils.hide(v8Now);

            View tvTypeNow = getView().findViewById(ViewIds.tv_type_rate);
            Intrinsics.checkNotNullExpressionValue(tvTypeNow, "tv_type_rate");
            ViewUtils.hide(tvTypeNow);
        }
        else {
            //show rate type
            bindRateType(book.getEtaTypeRate());
            // Without extra stops, the extra-destination row and its vExtra divider are hidden
            // explicitly, because a previous bind may have shown them.
            View vExtraNow = getView().findViewById(ViewIds.vExtra);
            Intrinsics.checkNotNullExpressionValue(vExtraNow, "vExtra");
            ViewUtils.hide(vExtraNow);
            View viewDetailNow = getView().findViewById(ViewIds.tvExtraDestination);
            Intrinsics.checkNotNullExpressionValue(viewDetailNow, "tvExtraDestination");
            ViewUtils.hide(viewDetailNow);
        }

        // Super-helper bookings show the instructions content in the note row with the
        // items_to_get hint; other bookings show the booking note. In both branches an empty value
        // leaves whatever text the row already had.
        if (isSuperHelper) {
            BookInstructions instructions;
            instructions = book.getInstructions();

           ((TextView) (getView().findViewById(ViewIds.tvNote)))
                   .setHint(getString(R.string.items_to_get));

            if (instructions != null) {
                CharSequence content = instructions.getContent();
                boolean isEmpty = content == null || content.length() == 0;

                if (!isEmpty) {
                    textView2 = (TextView) (getView().findViewById(ViewIds.tvNote));
                    textView2.setText(instructions.getContent());
                }
            }
        }
        else  {
            CharSequence note = book.getNote();
            boolean isEmpty = (note == null || note.length() == 0);

            if (!isEmpty) {
                ((TextView) getView().findViewById(ViewIds.tvNote))
                        .setText(book.getNote());
            }
        }

//        tv_pax_luggage
        if (book.getPaxNumber() != null && book.getLuggageNumber() != null) {
            TextView paxNow = getView().findViewById(ViewIds.tv_pax_luggage);
            
            // Shown only when both counts are present. For example, 2 passengers and 1 luggage are
            // passed as the strings "2" and "1" into the pax_luggage_number format.
            String pax = getString(R.string.pax_luggage_number, 
                    String.valueOf(book.getPaxNumber()),
                    String.valueOf(book.getLuggageNumber()));
            
            paxNow.setText(pax);
            ViewUtils.show(paxNow);
        }
        else {
            View viewNow = getView().findViewById(ViewIds.tv_pax_luggage);
            Intrinsics.checkNotNullExpressionValue(viewNow, "tv_pax_luggage");
            ViewUtils.hide(viewNow);
        }
//        promotion
        bindPromo(book);

        BookDetailViewModel vm = getViewModel();
        Intrinsics.checkNotNull(vm);
        // isCustomizeWallet only affects which payment icon resource is picked below.
        boolean isCustomizeWallet = vm.isCustomizeWallet();

        TextView textViewNow2 = getView().findViewById(ViewIds.tvPaymentMethod);
        
        Context context = requireContext();
        Intrinsics.checkNotNullExpressionValue(context, "requireContext()");
        
        Integer paymentType = book.getPaymentType();
        
        // The label is built from the payment type, wallet name and card mask. The icon resource
        // is picked from the payment type, the custom-wallet setting and the card type, and
        // loadIcon receives both that resource id and the booking's icon URL.
        CharSequence paymentText = Book.Companion.getPaymentText(context,
                paymentType,
                book.getWalletName(),
                book.getCardMask());
        
        textViewNow2.setText(paymentText);

        View paymentMethodNow = getView().findViewById(ViewIds.tvPaymentMethod);
        Intrinsics.checkNotNullExpressionValue(paymentMethodNow, "tvPaymentMethod");

        int resourceId = Book.Companion.getPaymentIcon(book.getPaymentType(),
                isCustomizeWallet,
                book.getCardType());

        BookDetailViewModel vm2 = getViewModel();
        Intrinsics.checkNotNull(vm2);

        ViewUtils.loadIcon((android.widget.TextView) paymentMethodNow,
                vm2.getImageLoader(),
                book.getIconUrl(),
                resourceId);


        // Call, chat, cancel and track buttons depend on the status: 2 and 5 have their own rules,
        // and every other status falls to default. The dispatch and call-setting checks after this
        // switch can still hide call or chat.
        switch (book.getStatus()) {
            case 2:
                // Status 2: call is shown only for super-helper bookings; all other bookings lose
                // both call and chat.
                if (book.getSuperHelper()) {
                    TextView call = (TextView) bookDriverInfo.findViewById(ViewIds.btnCall);
                    Intrinsics.checkNotNullExpressionValue(call, "bookDriverInfo.btnCall");
                    ViewUtils.show(call);

                    // For status 2, chat is shown only for super-helper bookings not booked from
                    // "CC" (the match is case-sensitive).
                    if (kotlin.text.StringsKt.equals("CC", book.getBookFrom(), false)){
                        TextView chat = (TextView) bookDriverInfo.findViewById(ViewIds.btnChat);
                        Intrinsics.checkNotNullExpressionValue(chat, "bookDriverInfo.btnChat");
                        ViewUtils.hide(chat);
                    }
                    else {
                        TextView chat = (TextView) bookDriverInfo.findViewById(ViewIds.btnChat);
                        Intrinsics.checkNotNullExpressionValue(chat, "bookDriverInfo.btnChat");
                        ViewUtils.show(chat);
                    }
                }
                else {
                    TextView call = (TextView) bookDriverInfo.findViewById(ViewIds.btnCall);
                    Intrinsics.checkNotNullExpressionValue(call, "bookDriverInfo.btnCall");
                    ViewUtils.hide(call);

                    TextView chat = (TextView) bookDriverInfo.findViewById(ViewIds.btnChat);
                    Intrinsics.checkNotNullExpressionValue(chat, "bookDriverInfo.btnChat");
                    ViewUtils.hide(chat);
                }

                // Cancel is not offered at status 2.
                View cancelNow = getView().findViewById(ViewIds.btn_cancel);
                Intrinsics.checkNotNullExpressionValue(cancelNow, "btn_cancel");
                ViewUtils.hide(cancelNow);

                BookDetailViewModel vm3 = getViewModel();
                Intrinsics.checkNotNull(vm3);
                boolean isTrackLinkEnabled = vm3.isTrackLinkEnabled();

                // Track is offered only when the fleet offers a track link.
                if (isTrackLinkEnabled) {
                    View track = bookDriverInfo.findViewById(ViewIds.btnTrack);
                    Intrinsics.checkNotNullExpressionValue(track, "bookDriverInfo.btnTrack");
                    ViewUtils.show(track);
                } else {
                    View track = bookDriverInfo.findViewById(ViewIds.btnTrack);
                    Intrinsics.checkNotNullExpressionValue(track, "bookDriverInfo.btnTrack");
                    ViewUtils.hide(track);
                }

                // For bookings that are not super-helper ones, the note row loses its click
                // handler from onViewCreated and gets the ic_note icon, so the note cannot be
                // edited from this row at status 2.
                if (!isSuperHelper) {
                    //support remove note
                    View noteNow = getView().findViewById(ViewIds.tvNote);
                    Intrinsics.checkNotNullExpressionValue(noteNow, "tvNote");
                    ViewUtils.clearOnClick(noteNow);
                    TextView note = (TextView) (getView().findViewById(ViewIds.tvNote));
                    Context context1 = getContext();

                    int iconNote = R.drawable.ic_note;

                    // getContext() is null once detached; the icon is then cleared instead of
                    // loaded.
                    Drawable drawableNew = context1 == null ? null : ViewUtils.getDrawable(context1,
                            iconNote);

                    note.setCompoundDrawablesRelativeWithIntrinsicBounds(drawableNew, null, null, null);
                }

                break;

            // Status 5: call and cancel are shown and chat and track are hidden, before the later
            // dispatch and call-setting checks.
            case 5:
                View call = bookDriverInfo.findViewById(ViewIds.btnCall);
                Intrinsics.checkNotNullExpressionValue(call, "bookDriverInfo.btnCall");
                ViewUtils.show(call);

                cancelNow = getView().findViewById(ViewIds.btn_cancel);
                Intrinsics.checkNotNullExpressionValue(cancelNow, "btn_cancel");
                ViewUtils.show(cancelNow);

                View chat = bookDriverInfo.findViewById(ViewIds.btnChat);
                Intrinsics.checkNotNullExpressionValue(chat, "bookDriverInfo.btnChat");
                ViewUtils.hide(chat);

                View track = bookDriverInfo.findViewById(ViewIds.btnTrack);
                Intrinsics.checkNotNullExpressionValue(track, "bookDriverInfo.btnTrack");
                ViewUtils.hide(track);

                break;

            // Any other status: third-party-dispatched bookings get neither call nor chat, cancel
            // is shown, and track follows the track-link setting.
            default:
                if (book.getDispatch3rd()) {
                    TextView call2 = (TextView) bookDriverInfo.findViewById(ViewIds.btnCall);
                    Intrinsics.checkNotNullExpressionValue(call2, "bookDriverInfo.btnCall");
                    ViewUtils.hide(call2);

                    TextView chat2 = (TextView) bookDriverInfo.findViewById(ViewIds.btnChat);
                    Intrinsics.checkNotNullExpressionValue(chat2, "bookDriverInfo.btnChat");
                    ViewUtils.hide(chat2);
                }
                else  {
                    TextView call2 = (TextView) bookDriverInfo.findViewById(ViewIds.btnCall);
                    Intrinsics.checkNotNullExpressionValue(call2, "bookDriverInfo.btnCall");
                    ViewUtils.show(call2);

                    TextView chat2 = (TextView) bookDriverInfo.findViewById(ViewIds.btnChat);
                    Intrinsics.checkNotNullExpressionValue(chat2, "bookDriverInfo.btnChat");
                    ViewUtils.show(chat2);
                }

                cancelNow = getView().findViewById(ViewIds.btn_cancel);
                Intrinsics.checkNotNullExpressionValue(cancelNow, "btn_cancel");
                ViewUtils.show(cancelNow);

                BookDetailViewModel vm10 = getViewModel();
                Intrinsics.checkNotNull(vm10);

                if (vm10.isTrackLinkEnabled()) {
                    View track2 = bookDriverInfo.findViewById(ViewIds.btnTrack);
                    Intrinsics.checkNotNullExpressionValue(track2, "bookDriverInfo.btnTrack");
                    ViewUtils.show(track2);
                }
                else {
                    View track2 = bookDriverInfo.findViewById(ViewIds.btnTrack);
                    Intrinsics.checkNotNullExpressionValue(track2, "bookDriverInfo.btnTrack");
                    ViewUtils.hide(track2);

                }
                break;
        }

        // Pickup time and pickup place must be present, since checkNotNull throws otherwise. The
        // time is formatted in the pickup place's timezone using the view model's 24-hour setting.
        String pickUpTime = book.getPickUpTime();
        Intrinsics.checkNotNull(pickUpTime);

        Place pickup = book.getPickup();
        Intrinsics.checkNotNull(pickup);

        String timezone = pickup.getTimezone();
        BookDetailViewModel vm4 = getViewModel();
        Intrinsics.checkNotNull(vm4);
        boolean twentyFourHourClock = vm4.isTwentyFourHourClock();

        String timePickup = DateFormatter.INSTANCE.format(pickUpTime, timezone, twentyFourHourClock);

        TextView timePickupNow = getView().findViewById(ViewIds.tvTimePickup);

        timePickupNow.setText(timePickup);


        // Extra services row: fees are summed over services that are enabled or active. For
        // example, fees of 2.5 (enabled), 3.0 (neither) and 1.0 (active) give 3.5, shown as the
        // additional_services label followed by the formatted amount in parentheses.
        List<AddService> bookAddServices = book.getBookAddServices();

        if (bookAddServices != null && !bookAddServices.isEmpty()) {
            double amount = 0D;

            for (AddService service : bookAddServices) {
                if (service.getEnable() || service.getActive()) {
                    amount += service.getFee();
                }
            }

            TextView addServicesNow = getView().findViewById(ViewIds.tvAddServices);

            String addServices = String.format(Locale.US, "%s (%s)",
                    getString(R.string.additional_services),
                    CurrencyFormatter.INSTANCE.formatAmount(book.getCurrencyISO(), amount));

            addServicesNow.setText(addServices);
            // Shown again: a bind without services hid the row and its divider.
            ViewUtils.show(addServicesNow);
            ViewUtils.show(getView().findViewById(ViewIds.v11));
        }
        else {
            // With no services, or a null list, the row and its v11 divider are hidden.
            View addServicesNow2 = getView().findViewById(ViewIds.tvAddServices);
            Intrinsics.checkNotNullExpressionValue(addServicesNow2, "tvAddServices");
            ViewUtils.hide(addServicesNow2);

            View v11 = getView().findViewById(ViewIds.v11);
            Intrinsics.checkNotNullExpressionValue(v11, "v11");
            ViewUtils.hide(v11);
        }

        // Traveler type 1 is labelled business with the corporate icon; any other value is
        // labelled personal. For corporate bookings with promos disabled, the promo row that
        // bindPromo may have shown is hidden again here.
        if (book.getTravelerType() == 1) {
            TextView bookTypeTv = getView().findViewById(ViewIds.tvBookType);
            String business = getString(R.string.business);
            bookTypeTv.setText(business);

            bookTypeTv.setCompoundDrawablesRelativeWithIntrinsicBounds(R.drawable.ic_corporate_info, 0, 0, 0);

            if (isCorporate)
                hidePromoViews();

        }
        else {
            TextView bookTypeTv2 = getView().findViewById(ViewIds.tvBookType);
            String personal = getString(R.string.personal);
            bookTypeTv2.setText(personal);

            bookTypeTv2.setCompoundDrawablesRelativeWithIntrinsicBounds(R.drawable.ic_name, 0, 0, 0);
        }

        // Type -1 shows the flight number alone in tv_flight_info, or hides both flight rows and
        // the v9 divider when the number is empty; getFlightNumber must be non-null here. Every
        // other type shows a meet option with its fee, plus the IATA code and flight number.
        if (book.getType() == -1) {
            boolean isEmpty = book.getFlightNumber().length() <= 0;

            if(!isEmpty) {
                ((TextView) getView().findViewById(ViewIds.tv_flight_info))
                        .setText(book.getFlightNumber());
            }
            else  {
                View flightNow = getView().findViewById(ViewIds.tv_flight_info);
                Intrinsics.checkNotNullExpressionValue(flightNow, "tv_flight_info");
                ViewUtils.hide(flightNow);

                View numberNow = getView().findViewById(ViewIds.tv_flight_number);
                Intrinsics.checkNotNullExpressionValue(numberNow, "tv_flight_number");
                ViewUtils.hide(numberNow);

                View v9Now = getView().findViewById(ViewIds.v9);
                Intrinsics.checkNotNullExpressionValue(v9Now, "v9");
                ViewUtils.hide(v9Now);
            }
        }
        else {
            String meetDriverFee = "";
            String meetFee;

            // A positive meet-driver fee is formatted in the booking currency, which must be
            // non-null. A fee of zero or less shows no_charge instead; for example, a fee of 5.0
            // gives "<label> = <formatted 5.0>".
            if (book.getMeetDriverFee() > 0) {
                CurrencyFormatter formatter = CurrencyFormatter.INSTANCE;
                String iso = book.getCurrencyISO();
                Intrinsics.checkNotNull(iso);

                meetDriverFee = formatter.formatAmount(iso, book.getMeetDriverFee());

                meetFee = meetDriverFee;
            }
            else {
                meetDriverFee = getString(R.string.no_charge);
                Intrinsics.checkNotNullExpressionValue(meetDriverFee, "{\n                getString(R.string.no_charge)\n            }");

                meetFee = meetDriverFee;
            }

            TextView flightInfoTv = (TextView) getView().findViewById(ViewIds.tv_flight_info);
                String str;

            // Type 0 is labelled on_curb; every other type that reaches here is labelled
            // meet_greet.
            if (book.getType() == 0) {
                str = String.format("%s = %s", Arrays.copyOf(new Object[]{getString(R.string.on_curb), meetFee}, 2));
                Intrinsics.checkNotNullExpressionValue(str, "java.lang.String.format(format, *args)");
            }
            else  {
                str = String.format("%s = %s", Arrays.copyOf(new Object[]{getString(R.string.meet_greet), meetFee}, 2));
                Intrinsics.checkNotNullExpressionValue(str, "java.lang.String.format(format, *args)");
            }

            flightInfoTv.setText(str);

            TextView numberNow = getView().findViewById(ViewIds.tv_flight_number);
            // IATA code and flight number are joined with no separator, so "XY" and "123" give
            // "XY123"; String.format prints a null part as "null".
            String text = String.format("%s%s", Arrays.copyOf(new Object[]{book.getIata(), book.getFlightNumber()}, 2));
            Intrinsics.checkNotNullExpressionValue(text, "java.lang.String.format(format, *args)");

            numberNow.setText(text);
        }

        // The ride-sharing row and its v10 divider are shown or hidden together on every bind.
        if (!book.getRideSharing()) {
            View rideSharingNow = getView().findViewById(ViewIds.tv_ride_sharing);
            Intrinsics.checkNotNullExpressionValue(rideSharingNow, "tv_ride_sharing");
            ViewUtils.hide(rideSharingNow);

            View v10Now = getView().findViewById(ViewIds.v10);
            Intrinsics.checkNotNullExpressionValue(v10Now, "v10");
            ViewUtils.hide(v10Now);
        }
        else    {
            View rideSharingNow2 = getView().findViewById(ViewIds.tv_ride_sharing);
            Intrinsics.checkNotNullExpressionValue(rideSharingNow2, "tv_ride_sharing");
            ViewUtils.show(rideSharingNow2);

            View v10Now2 = getView().findViewById(ViewIds.v10);
            Intrinsics.checkNotNullExpressionValue(v10Now2, "v10");
            ViewUtils.show(v10Now2);
        }

        // Third-party dispatch hides chat even where the status switch showed it.
        if (book.getDispatch3rd()) {
            TextView comChatNow = (TextView) bookDriverInfo.findViewById(ViewIds.btnChat);

            Intrinsics.checkNotNullExpressionValue(comChatNow, "bookDriverInfo.btnChat");
            ViewUtils.hide(comChatNow);
        }

        // Tip text is refreshed only when the booking has a tip; otherwise the row keeps its
        // previous text.
        if(book.getTip() != null) {
            Integer tip = book.getTip();
            Intrinsics.checkNotNull(tip);

            setTipText(tip);
        }

        BookDetailViewModel vm5 = getViewModel();
        Intrinsics.checkNotNull(vm5);
        boolean callDriverVoipEnabled = vm5.isCallDriverVoipEnabled();

        // Call is hidden only when neither VoIP nor mobile calling is enabled, overriding any
        // status branch that showed it. Either setting alone keeps the switch's result.
        if (!callDriverVoipEnabled) {
            BookDetailViewModel vm6 = getViewModel();
            Intrinsics.checkNotNull(vm6);
            boolean isCallDriverMobileEnabled = vm6.isCallDriverMobileEnabled();

            if (!isCallDriverMobileEnabled) {
                View callNow = bookDriverInfo.findViewById(ViewIds.btnCall);
                Intrinsics.checkNotNullExpressionValue(callNow, "bookDriverInfo.btnCall");
                ViewUtils.hide(callNow);
            }
        }
    }

    /**
     * Binds driver and vehicle details into both layouts. Avatars load asynchronously through the
     * view model's ImageLoader, while the case number, vehicle line, EVP, booking id, rating,
     * company and driver name are set directly. Reached from bindBookState when the booking
     * already has a plate number, and from onDriverInfoChanged.
     */
    public final void bindDriverInfo(Book book) {
        // The image loader is given the activity; when the fragment is detached, the driver avatar
        // load is skipped.
        if (getActivity() != null) {
            FragmentActivity activity = getActivity();
            String avatar = book.getDriverAvatar();

            BookDetailViewModel vm7 = getViewModel();
            Intrinsics.checkNotNull(vm7);

            ImageLoader imageLoader = vm7.getImageLoader();

            // The callback puts the bitmap into the avatar of both layouts. A null bitmap puts
            // driver_avatar_default into both instead.
            ViewUtils.loadImage(activity, imageLoader, avatar, new Function1<Bitmap, Unit>() {
                @Override
                public Unit invoke(Bitmap bitmap) {
                    if (bitmap != null) {
                        CircleImageView civ = bookDriverInfo.findViewById(ViewIds.imvDriverAvatar);

                        if (civ != null) {
                            civ.setImageBitmap(bitmap);
                        }

                        ImageView img = driverView.findViewById(R.id.imvDriverAvatar);

                        if (img != null) {
                            img.setImageBitmap(bitmap);
                        }
                    }
                    else {
                        CircleImageView civ = bookDriverInfo.findViewById(ViewIds.imvDriverAvatar);

                        if (civ != null) {
                            civ.setImageResource(R.drawable.driver_avatar_default);
                        }

                        ImageView img = driverView.findViewById(R.id.imvDriverAvatar);

                        if (img != null) {
                            img.setImageResource(R.drawable.driver_avatar_default);
                        }
                    }

                    return Unit.INSTANCE;
                }
            });
        }

        //load vehicle avatar
        CharSequence vehicleAvatar = book.getVehicleAvatar();

        // With no vehicle image the driver avatar is recentred. The same happens when the vehicle
        // image load returns a null bitmap.
        if (vehicleAvatar == null || vehicleAvatar.length() == 0) {
            adjustDriverAvatarLayout();
        }
        else {
            if (getActivity() != null) {
                FragmentActivity activity2 = getActivity();
                String vehicleAvatar2 = book.getVehicleAvatar();

                BookDetailViewModel vm8 = getViewModel();
                Intrinsics.checkNotNull(vm8);

                ImageLoader imageLoader = vm8.getImageLoader();

                // The vehicle image exists only in the compact layout, so only that view is set.
                ViewUtils.loadImage(activity2, imageLoader, vehicleAvatar2, new Function1<Bitmap, Unit>() {
                    @Override
                    public Unit invoke(Bitmap bitmap) {
                        if (bitmap != null) {
                            ImageView vehicle = bookDriverInfo.findViewById(ViewIds.imvVehicle);

                            if (vehicle != null) {
                                vehicle.setImageBitmap(bitmap);
                            }
                        }
                        else {
                            adjustDriverAvatarLayout();
                        }

                        return Unit.INSTANCE;
                    }
                });
            }
        }

        CharSequence caseNumber = book.getCaseNumber();

        // An empty case number hides the row in both layouts; otherwise both get the text.
        if (caseNumber == null || caseNumber.length() == 0) {
            TextView number = (TextView) bookDriverInfo.findViewById(ViewIds.tvCaseNumber);
            Intrinsics.checkNotNullExpressionValue(number, "bookDriverInfo.tvCaseNumber");
            ViewUtils.hide(number);

            View caseDriver = driverView.findViewById(R.id.tvCaseNumber);

            if (caseDriver != null) {
                ViewUtils.hide(caseDriver);
            }
        }
        else {
            TextView number2 = (TextView) bookDriverInfo.findViewById(ViewIds.tvCaseNumber);
            number2.setText(book.getCaseNumber());

            android.widget.TextView caseDriver = (android.widget.TextView) driverView.findViewById(R.id.tvCaseNumber);

            if (caseDriver != null) {
                caseDriver.setText(book.getCaseNumber());
            }
        }
        // The vehicle line is "model • plate" when model/make is known, else the plate alone, then
        // " (color)" when a color exists. For example, model "Sedan", plate "51A-123" and color
        // "White" give "Sedan • 51A-123 (White)".
        String carInfo;
        CharSequence vehicleModeAndMake = book.getVehicleModeAndMake();

        if (vehicleModeAndMake == null || vehicleModeAndMake.length() == 0) {
            carInfo = book.getPlateNumber();
        }
        else {
            String format = String.format("%s \u2022 %s", book.getVehicleModeAndMake(), book.getPlateNumber());
            Intrinsics.checkNotNullExpressionValue(format, "java.lang.String.format(format, *args)");

            carInfo = format;
        }

        CharSequence vhcColor = book.getVhcColor();
                
        if (!(vhcColor == null || vhcColor.length() == 0)) {
            carInfo = carInfo + " (" + book.getVhcColor() + ")";
        }

        TextView vehicleTypeTv = (TextView) bookDriverInfo.findViewById(ViewIds.tvCarType);
        vehicleTypeTv.setText(carInfo);

        // The compact layout always gets the text. The expanded row is shown with it, or passed to
        // makeInvisible rather than hide when the line is empty.
        if (!(carInfo == null || carInfo.length() == 0)) {
            android.widget.TextView carType = (android.widget.TextView) driverView.findViewById(R.id.tvCarType);

            if (carType != null) {
                ViewUtils.show(carType);
            }

            carType = (android.widget.TextView) driverView.findViewById(R.id.tvCarType);

            if (carType != null) {
                carType.setText(carInfo);
            }
        }
        else {
            android.widget.TextView carType = (android.widget.TextView) driverView.findViewById(R.id.tvCarType);

            if (carType != null) {
                ViewUtils.makeInvisible(carType);
            }
        }

        CharSequence driverEvpNumber = book.getDriverEvpNumber();
        CharSequence driverEvpExpiryDate = book.getDriverEvpExpiryDate();

        // The EVP row is hidden only when both number and expiry date are empty. Otherwise the evp
        // string gets the number and, when there is an expiry date, " - <formatted date>" as its
        // second argument; number "E1" with no expiry gives evp("E1", "").
        if ((driverEvpNumber == null || driverEvpNumber.length() == 0)
                && (driverEvpExpiryDate == null || driverEvpExpiryDate.length() == 0)) {
            TextView evpNum = (TextView) bookDriverInfo.findViewById(ViewIds.tvEVP);
            Intrinsics.checkNotNullExpressionValue(evpNum, "bookDriverInfo.tvEVP");
            ViewUtils.hide(evpNum);
        }
        else  {
            TextView evpNum = (TextView) bookDriverInfo.findViewById(ViewIds.tvEVP);
            Intrinsics.checkNotNullExpressionValue(evpNum, "bookDriverInfo.tvEVP");
            ViewUtils.show(evpNum);

            String evp = book.getDriverEvpNumber();
            String date = "";
            CharSequence driverEvpExpiryDate2 = book.getDriverEvpExpiryDate();
            if (!(driverEvpExpiryDate2 == null || driverEvpExpiryDate2.length() == 0)) {
                DateFormatter dateFormatter = DateFormatter.INSTANCE;

                String driverEvpExpiryDate3 = book.getDriverEvpExpiryDate();
                Intrinsics.checkNotNull(driverEvpExpiryDate3);

                date = Intrinsics.stringPlus(" - ", dateFormatter.formatDate(driverEvpExpiryDate3));
            }

            TextView evpText = (TextView) bookDriverInfo.findViewById(ViewIds.tvEVP);
            String evpString = getString(R.string.evp, evp, date);

            // The evp resource is parsed as HTML in compact mode, so markup in it is rendered
            // rather than shown as text.
            evpText.setText(HtmlCompat.fromHtml(evpString, HtmlCompat.FROM_HTML_MODE_COMPACT));
        }

        TextView bookIdTv = (TextView) bookDriverInfo.findViewById(ViewIds.tvBookID);

        // The label uses the fragment's bookId field, not an id read from the booking; for example
        // "B100" shows as "#B100".
        String format2 = String.format("#%s", Arrays.copyOf(new Object[]{bookId}, 1));
        Intrinsics.checkNotNullExpressionValue(format2, "java.lang.String.format(format, *args)");
        bookIdTv.setText(format2);

        Book.Rating rating = book.getRating();

        // The rating is average stars per rating: 47 stars over 10 ratings gives 4.7, rounded to
        // one decimal. A missing rating, zero stars or a count of zero or less shows "5.0", so the
        // division never runs with a zero count.
        if (rating == null || rating.getStars() == 0 || rating.getTimes() <= 0) {
            TextView bookingRatingTv = (TextView) bookDriverInfo.findViewById(ViewIds.tvStars);
            bookingRatingTv.setText("5.0");

            android.widget.TextView ratingTv = (android.widget.TextView) driverView.findViewById(R.id.tvStars);

            if (ratingTv != null) {
                ratingTv.setText("5.0");
            }
        }
        else  {
            CurrencyFormatter formatter = CurrencyFormatter.INSTANCE;
            double stars = (double) rating.getStars() / rating.getTimes();
            String roundTo = String.valueOf(formatter.roundTo(stars, 1));

            TextView ratingTv2 = (TextView) bookDriverInfo.findViewById(ViewIds.tvStars);
            ratingTv2.setText(roundTo);

            android.widget.TextView ratingDriver = (android.widget.TextView) driverView.findViewById(R.id.tvStars);

            if (ratingDriver != null) {
                ratingDriver.setText(roundTo);
            }
        }

        // The company row is only in the expanded layout.
        BookDetailViewModel vm9 = getViewModel();
        Intrinsics.checkNotNull(vm9);
        boolean showCompanyName = vm9.isShowCompanyName();

        // The company name appears in the expanded layout only when the fleet shows company
        // names.
        if (showCompanyName) {
            android.widget.TextView company = (android.widget.TextView) driverView.findViewById(R.id.tvCompany);

            if (company != null) {
                company.setText(book.getCompanyName());
                ViewUtils.show(company);
            }
        }
        else {
            android.widget.TextView company = (android.widget.TextView) driverView.findViewById(R.id.tvCompany);

            if (company != null) {
                ViewUtils.hide(company);
            }
        }

        CharSequence driverFirstOrFullName = book.getDriverFirstOrFullName();

        // The driver name is written only when non-empty, so an empty name leaves the previous
        // text in the expanded layout.
        if (!(driverFirstOrFullName == null || driverFirstOrFullName.length() == 0)) {
            android.widget.TextView driverName = (android.widget.TextView) driverView.findViewById(R.id.tvDriverName);

            if (driverName != null) {
                driverName.setText(driverFirstOrFullName);
            }
        }

        //hide call, chat and rating in case of 3rd party dispatch
        if (book.getDispatch3rd()) {
            // Third-party dispatch hides call, chat and both rating views after they were set
            // above. bindBook runs next and its status switch can show call again.
            TextView comChatNow = (TextView) bookDriverInfo.findViewById(ViewIds.btnCall);
            Intrinsics.checkNotNullExpressionValue(comChatNow, "bookDriverInfo.btnCall");
            ViewUtils.hide(comChatNow);

            comChatNow = (TextView) bookDriverInfo.findViewById(ViewIds.btnChat);
            Intrinsics.checkNotNullExpressionValue(comChatNow, "bookDriverInfo.btnChat");
            ViewUtils.hide(comChatNow);

            comChatNow = (TextView) bookDriverInfo.findViewById(ViewIds.tvStars);
            Intrinsics.checkNotNullExpressionValue(comChatNow, "bookDriverInfo.tvStars");
            ViewUtils.hide(comChatNow);

            android.widget.TextView starsDriver = (android.widget.TextView) driverView.findViewById(R.id.tvStars);

            if (starsDriver != null) {
                ViewUtils.hide(starsDriver);
            }
        }
    }

    /**
     * Fills tvPromo in three cases. With an ETA: the amount icon plus the ETA fare, or
     * total_amount_promo with fare and promo when a promo exists. Without an ETA or a promo: the
     * row is hidden. Without an ETA but with a promo: the promo icon and promo text only.
     * showPromoViews does nothing for corporate bookings with promos disabled.
     */
    public final void bindPromo(Book book) {
        PromoInfo promo = book.getPromoInfo();
        CharSequence formattedPromo = null;
        TextView tvPromo;
        if (promo != null) {
            formattedPromo = PromoFormatter.format(promo);
        }
        BookEta bookEta = book.getBookETA();
        if (bookEta != null) {
            showPromoViews();
            
            tvPromo = (TextView) (getView().findViewById(ViewIds.tvPromo));
            
            tvPromo.setCompoundDrawablesRelativeWithIntrinsicBounds(R.drawable.ic_amount, 0, 0, 0);

            boolean isEmpty = formattedPromo == null || formattedPromo.length() == 0;

            // The ETA is read again; a null fare falls back to 0.0, so an ETA without a fare shows
            // the formatted zero amount.
            double fare = 0.0;
            BookEta eta = book.getBookETA();
            if (eta != null) {
                Double etaFare = eta.getEtaFare();
                if (etaFare != null) {
                    fare = etaFare;
                }
            }

            if (isEmpty) {
                tvPromo = (TextView) getView().findViewById(ViewIds.tvPromo);

                tvPromo.setText(CurrencyFormatter.INSTANCE.formatAmount(book.getCurrencyISO(), fare));
            }
            else  {
                tvPromo = (TextView) getView().findViewById(ViewIds.tvPromo);

                String total = getString(R.string.total_amount_promo,
                        CurrencyFormatter.INSTANCE.formatAmount(book.getCurrencyISO(), fare),
                        formattedPromo);

                tvPromo.setText(total);
            }
        } else if (formattedPromo == null || formattedPromo.length() == 0) {
            // Neither an ETA nor a non-empty promo: the row and its divider are hidden.
            hidePromoViews();
        } else {
            showPromoViews();

            tvPromo = (TextView) (getView().findViewById(ViewIds.tvPromo));

            // Promo-only case: the promo icon replaces the amount icon, which an earlier bind with
            // an ETA may have set.
            tvPromo.setCompoundDrawablesRelativeWithIntrinsicBounds(R.drawable.ic_promo, 0, 0, 0);

            tvPromo = (TextView) (getView().findViewById(ViewIds.tvPromo));
            tvPromo.setText(formattedPromo);
        }
    }

    /**
     * The row text is the tip label followed by the percentage; tip 15 gives "<tip> (15%)". Called
     * from bindBook and, with editedTip, after a non-null tip result.
     */
    public final void setTipText(int tip) {
        View tipNow = getView().findViewById(ViewIds.tvTip);
        ((TextView) tipNow).setText(getString(R.string.tip) + " ("+ tip + "%)");
    }
    
    /**
     * Main rebind entry, used by onViewCreated, by onResume after a pause and by onBookUpdate. It
     * returns at once when the fragment is not added, since getString and the view lookups need an
     * attached fragment.
     */
    public final void bindBookState(Book book) {
        if (!isAdded())
            return;
            
        TextView statusTv = bookDriverInfo.findViewById(ViewIds.tvStatus);
        String statusStrings = getString(book.getStatusString());

        // The status string resource comes from the booking and is passed through
        // StatusTextFormatter before display.
        statusTv.setText(StatusTextFormatter.format(statusStrings));

        CharSequence plateNumber = book.getPlateNumber();
        
        // Without a plate number, the driver block is not bound here. Instead the view model is
        // asked for driver info for the driver's user id, and bindDriverInfo runs from
        // onDriverInfoChanged whenever the observed driverInfo LiveData emits.
        if (plateNumber == null || plateNumber.length() == 0) {

            BookDetailViewModel vm = getViewModel();
            Intrinsics.checkNotNull(vm);
            
            vm.getDriverInfoForUser(book.getDriverUserId());
        }
        else {
            bindDriverInfo(book);
        }
        
        // bindBook runs after the driver block, so its status switch and later checks decide the
        // final call and chat visibility.
        bindBook(book);
    }

    /**
     * Event-bus subscriber: it replaces the note text with the event's note, except for
     * super-helper bookings, whose row shows instructions.
     */
    @Subscribe
    public final void onNoteUpdated(NoteEvent response) {
        Intrinsics.checkNotNullParameter(response, "response");

        if (!isSuperHelper){
            View details = getView().findViewById(ViewIds.tvNote);
            ((TextView) details).setText(response.getNote());
        }
    }

    /**
     * When the event says the destination was not edited, it reloads the booking and, if that
     * booking has no destination, hides the destination, extra-destination and vExtra rows. In
     * either case both destination rows lose the click handlers set in onViewCreated. Events with
     * editDestination true change nothing.
     */
    @Subscribe
    public final void onDestinationEvent(DestinationEvent response) {
        Intrinsics.checkNotNullParameter(response, "response");
        
        if (!response.getEditDestination()) { // just hide
            Book book = loadBook();
            
            if (book == null)
                return;

            if(book.getDestination() == null) {
                View viewDetailNow = getView().findViewById(ViewIds.tvExtraDestination);
                Intrinsics.checkNotNullExpressionValue(viewDetailNow, "tvExtraDestination");
                ViewUtils.hide(viewDetailNow);

                View vExtraNow = getView().findViewById(ViewIds.vExtra);
                Intrinsics.checkNotNullExpressionValue(vExtraNow, "vExtra");
                ViewUtils.hide(vExtraNow);

                View destinationNow = getView().findViewById(ViewIds.tvDestination);
                Intrinsics.checkNotNullExpressionValue(destinationNow, "tvDestination");
                ViewUtils.hide(destinationNow);

            }

            View tvDestinationNow = getView().findViewById(ViewIds.tvDestination);
            Intrinsics.checkNotNullExpressionValue(tvDestinationNow, "tvDestination");
            ViewUtils.setOnClick(tvDestinationNow, null);

            View extraNow = getView().findViewById(ViewIds.tvExtraDestination);
            Intrinsics.checkNotNullExpressionValue(extraNow, "tvExtraDestination");
            ViewUtils.clearOnClick(extraNow);
        }
    }

    /**
     * Rebinds only while resumed (screenState 3), only for this fragment's bookId, and only when
     * updateStatus is not -1. Updates ignored during a pause are covered by the rebind in
     * onResume.
     */
    @Subscribe
    public final void onBookUpdate(BookUpdateEvent event) {
        Intrinsics.checkNotNullParameter(event, "event");
        
        if (screenState != 3) // ignore if not resumed
            return;

        if (!Intrinsics.areEqual(bookId, event.getUpdate().getBookId()) ||
                event.getUpdate().getUpdateStatus() == -1)
            return;
        
        Book book = loadBook();

        if (book == null)
            return;

        bindBookState(book);
    }

    /**
     * Only applies when the avatar sits in a ConstraintLayout. Setting the params again makes the
     * changed horizontal bias take effect (0.5: the avatar centred, with no vehicle image beside it).
     */
    public final void adjustDriverAvatarLayout() {
        CircleImageView imvDriverAvatar = 
                (CircleImageView) bookDriverInfo
                        .findViewById(ViewIds.imvDriverAvatar);
        
        ViewGroup.LayoutParams lp =
                imvDriverAvatar == null ? null : imvDriverAvatar.getLayoutParams();
        
        // instanceof is false for a null avatar or null params, so a missing avatar is skipped.
        if (lp instanceof ConstraintLayout.LayoutParams) {
            ((ConstraintLayout.LayoutParams) lp).horizontalBias = 0.5F;

            ImageView img = (CircleImageView) bookDriverInfo.findViewById(ViewIds.imvDriverAvatar);

            if (img != null) {
                img.setLayoutParams(lp);
            }
        }
    }

    /**
     * Shows the rate-type row and its v8 divider, then labels it: HOURLY with the duration icon,
     * and ROUND_TRIP and FLAT_RATE both with the ic_flat_rate icon. Any other value hides both
     * views again. bindBook calls this only for bookings without extra destinations.
     */
    public final void bindRateType(int type) {
        View typeImage = getView().findViewById(ViewIds.v8);
        Intrinsics.checkNotNullExpressionValue(typeImage, "v8");
        ViewUtils.show(typeImage);

        View typeTv = getView().findViewById(ViewIds.tv_type_rate);
        Intrinsics.checkNotNullExpressionValue(typeTv, "tv_type_rate");
        ViewUtils.show(typeTv);

        // fromValue maps the raw ETA rate type to the enum switched on below.
        Book.RateType rateType = Book.RateType.Companion.fromValue(type);

        switch (rateType) {
            case HOURLY:
                ((TextView) (getView().findViewById(ViewIds.tv_type_rate)))
                        .setText(getText(R.string.duration));

                ((TextView) (getView().findViewById(ViewIds.tv_type_rate)))
                        .setCompoundDrawablesRelativeWithIntrinsicBounds(
                                getContext() == null ? null : 
                                        ViewUtils.getDrawable(
                                                getContext(), 
                                                R.drawable.ic_duration), 
                                null, 
                                null, 
                                null);
                
                break;
            // ROUND_TRIP has its own label but reuses the flat-rate icon.
            case ROUND_TRIP:
                ((TextView) (getView().findViewById(ViewIds.tv_type_rate)))
                        .setText(getText(R.string.round_trip));

                ((TextView) (getView().findViewById(ViewIds.tv_type_rate)))
                        .setCompoundDrawablesRelativeWithIntrinsicBounds(
                                getContext() == null ? null :
                                        ViewUtils.getDrawable(
                                                getContext(),
                                                R.drawable.ic_flat_rate),
                                null,
                                null,
                                null);

                break;
            case FLAT_RATE:
                ((TextView) (getView().findViewById(ViewIds.tv_type_rate)))
                        .setText(getText(R.string.flat_rate));

                ((TextView) (getView().findViewById(ViewIds.tv_type_rate)))
                        .setCompoundDrawablesRelativeWithIntrinsicBounds(
                                getContext() == null ? null :
                                        ViewUtils.getDrawable(
                                                getContext(), 
                                                R.drawable.ic_flat_rate), 
                                null, 
                                null, 
                                null);
                
                break;
            // Unrecognised rate types undo the show at the top of the method.
            default:
                View typeNow = getView().findViewById(ViewIds.tv_type_rate);
                Intrinsics.checkNotNullExpressionValue(typeNow, "tv_type_rate");
                ViewUtils.hide(typeNow);

                View v8Now = getView().findViewById(ViewIds.v8);
                Intrinsics.checkNotNullExpressionValue(v8Now, "v8");
                ViewUtils.hide(v8Now);

                break;
        }
    }

    /**
     * Target of the driverInfo LiveData observer. A non-null DriverInfo overwrites the booking's
     * plate, like flag, names, avatar, phone, vehicle id, company and EVP fields, and hands the
     * booking back with setBook. A null value binds the loaded booking unchanged; either way
     * bindDriverInfo redraws the driver block.
     */
    public final void onDriverInfoChanged(DriverInfo driverInfo) {

        Book book = loadBook();

        if (book == null)
            return;

        if (driverInfo != null) {
            book.setPlateNumber(driverInfo.getPlateNumber());
            book.setLiked(driverInfo.getLiked());
            book.setDriverFirstName(driverInfo.getFirstName());
            book.setDriverLastName(driverInfo.getLastName());
            book.setDriverAvatar(driverInfo.getAvatar());
            book.setDriverPhone(driverInfo.getPhone());
            book.setVhcId(driverInfo.getVhcId());
            book.setCompanyName(driverInfo.getCompanyName());
            book.setDriverEvpNumber(driverInfo.getEvpNumber());
            book.setDriverEvpExpiryDate(driverInfo.getEvpExpiryDate());

            BookDetailViewModel vm = getViewModel();
            Intrinsics.checkNotNull(vm);

            vm.setBook(book);
        }

        bindDriverInfo(book);
    }
    
    /**
     * Builds a new tip dialog on each call, with the saved tip prefilled. Save parses the field
     * and asks the view model to update the tip. The dialog stays open until the tipResult
     * observer from onViewCreated gets a non-null result, while a null result only shows a toast.
     */
    @SuppressLint("InflateParams")
    public final void showTipDialog() {
        FragmentActivity activity = getActivity();
        
        // Without an activity no dialog is built.
        if (activity == null) return;
        
        final AlertDialog.Builder alertDialogBuilder = ViewUtils.alertBuilder(activity);
        
        LayoutInflater inflater = this.getLayoutInflater();

        // Inflated with no parent because the AlertDialog hosts the view; hence the InflateParams
        // suppression.
        View dialogView = inflater.inflate(R.layout.set_tip_dialog, null);
        final EditText edtTipAmount = dialogView.findViewById(R.id.edtTipValue);
        Button btnSave = dialogView.findViewById(R.id.btnSave);
        Button btnCancel = dialogView.findViewById(R.id.btnCancel);
        
        alertDialogBuilder.setView(dialogView);
        tipDialog = alertDialogBuilder.create();
        // A saved tip of 0 leaves the field empty instead of showing "0"; the cursor is then moved
        // to the end of the text.
        edtTipAmount.setText(savedTip == 0 ? "" : String.valueOf(savedTip));
        edtTipAmount.setSelection(edtTipAmount.getText().length());

        ViewUtils.setTextChangeListener(edtTipAmount, new TipInputListener(btnSave, edtTipAmount, this));

        ViewUtils.setOnClick(btnSave, it -> {
            // editedTip is stored before the request so that the result observer applies the same
            // value. For example, input "15" sends 15, and on a non-null result the row shows 15%
            // and savedTip becomes 15.
            editedTip = Integer.parseInt(edtTipAmount.getText().toString());

            BookDetailViewModel viewModel = getViewModel();
            Intrinsics.checkNotNull(viewModel);
            viewModel.updateTip(bookId, editedTip);

            return Unit.INSTANCE;
        });
        Intrinsics.checkNotNullExpressionValue(btnCancel, "btnCancel");

        // Cancel hides the keyboard before closing, and leaves savedTip and editedTip as they
        // were.
        ViewUtils.setOnClick(btnCancel, it -> {
            hideKeyboard();

            if (tipDialog != null) {
                tipDialog.cancel();
            }

            return Unit.INSTANCE;
        });

        // The keyboard is requested for the field before the dialog is shown.
        showKeyboard(edtTipAmount);

        if (tipDialog != null) {
            tipDialog.show();
        }
    }

    /**
     * Marks the fragment as paused (4), so onBookUpdate ignores events and the next onResume
     * rebinds.
     */
    @Override
    public void onPause() {
        super.onPause();

        this.screenState = 4;
    }

    @Override
    public void onResume() {
        super.onResume();

        // Only a return from a pause (state 4) rebinds. On the first resume the state is still -1,
        // and onViewCreated has already bound the views.
        int prevState = screenState; 
        screenState = 3;

        if (prevState == 4) {
            
            // refresh text
            Book book = loadBook();
            
            if (book == null)
                return;
            
            bindBookState(book);
        }
    }

    /**
     * Loads the booking and stops if it is gone. Then derives isCorporate and isSuperHelper,
     * builds both scenes and shows the compact one, and wires observers, click handlers and
     * bottom-sheet callbacks. Finally it decides tip-row visibility and runs the first
     * bindBookState.
     */
    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        Intrinsics.checkNotNullParameter(view, "view");
        
        super.onViewCreated(view, savedInstanceState);

        Book book = loadBook();
        
        if (book == null)
            return;

        // Both flags must be set before the bindBookState call at the end, because bindBook and
        // showPromoViews read them.
        isCorporate = book.getTravelerType() == 1 &&
                getViewModel().isPromoDisabledForCorporate();

        isSuperHelper = book.getSuperHelper();

        ViewGroup sceneRoot = getView().findViewById(ViewIds.scene_root);
        
        // Both scenes share scene_root; TransitionManager.go replaces that container's content
        // with the chosen layout.
        sceneBook = new Scene(sceneRoot, bookDriverInfo);

        sceneRoot = getView().findViewById(ViewIds.scene_root);
        
        sceneDriver = new Scene(sceneRoot, driverView);

        // Starts in the compact layout.
        TransitionManager.go(sceneBook, new Fade());

        // savedTip keeps its 0 default when the booking has no tip, which leaves the dialog field
        // empty.
        if (book.getTip() != null) {
            savedTip = book.getTip();
        }

        if (getViewModel() != null) {
            // Observers are bound to the view lifecycle, so they stop with the view and are
            // registered again if the view is recreated.
            getViewModel().getDriverInfo().observe(getViewLifecycleOwner(), new Observer<DriverInfo>() {
                @Override
                public void onChanged(DriverInfo driverInfo) {
                    onDriverInfoChanged(driverInfo);
                }
            });

            getViewModel().getTipResult().observe(getViewLifecycleOwner(), new Observer<EtaResult>() {
                @Override
                public void onChanged(EtaResult etaResult) {
                    // A null result is treated as a failed update: a toast is shown, and the
                    // dialog, savedTip and the tip row stay unchanged.
                    if (etaResult == null) {
                        ViewUtils.showToast(requireActivity(),
                                R.string.error_update_tip,
                                false);
                        return;
                    }

                    //set the current saved tip is edited
                    setTipText(editedTip);
                    // savedTip is updated before the booking reload, so a later dialog prefills
                    // the new value even if the reload returns null.
                    savedTip = editedTip;
                    // The tip goes on the booking as the view model has it now, not on the one
                    // captured in onViewCreated, which lacks later updates (status, driver). It is
                    // stored back only when the result includes a response with a new ETA.
                    Book current = loadBook();

                    if (current == null)
                        return;

                    current.setTip(editedTip);

                    if (etaResult.getResponse() != null) {
                        current.setBookETA(etaResult.getResponse().getEta().getFare());

                        getViewModel().setBook(current);

                        bindPromo(current);
                    }

                    // The dialog closes only after a non-null result has been applied to a booking
                    // that still exists.
                    if(tipDialog != null){
                        tipDialog.cancel();
                    }
                }
            });
        }

        View main = getView();

        View cancelNow = main.findViewById(ViewIds.btn_cancel);
        Intrinsics.checkNotNullExpressionValue(cancelNow, "btn_cancel");
        
        // These handlers capture the booking loaded here and read only its fleet id and booking
        // id.
        ViewUtils.setOnClick(cancelNow, it -> {
            getViewModel().cancelBook(book.getFleetId(), book.getBookId());
            return Unit.INSTANCE;
        });

        main = getView();
        
        View tvAddServices = main.findViewById(ViewIds.tvAddServices);
        Intrinsics.checkNotNullExpressionValue(tvAddServices, "tvAddServices");
        
        ViewUtils.setOnClick(tvAddServices, it -> {
            getViewModel().showAddServices(book.getBookId());
            return Unit.INSTANCE;
        });

        main = getView();
        
        View tvDetailNow = main.findViewById(ViewIds.tvDestination);
        Intrinsics.checkNotNullExpressionValue(tvDetailNow, "tvDestination");
        
        ViewUtils.setOnClick(tvDetailNow, it -> {
            getViewModel().editDestination(book.getBookId());
            return Unit.INSTANCE;
        });
        
        main = getView();
        
        View tvExtraNow = main.findViewById(ViewIds.tvExtraDestination);
        Intrinsics.checkNotNullExpressionValue(tvExtraNow, "tvExtraDestination");
        
        ViewUtils.setOnClick(tvExtraNow, it -> {
            getViewModel().editExtraDestination(book.getBookId());
            return Unit.INSTANCE;
        });

        // Call, chat and track handlers sit on the compact layout's buttons; bindBook and
        // bindDriverInfo decide whether those buttons are visible.
        TextView callDriver = (TextView) bookDriverInfo.findViewById(ViewIds.btnCall);
        Intrinsics.checkNotNullExpressionValue(callDriver, "bookDriverInfo.btnCall");
        
        ViewUtils.setOnClick(callDriver, it -> {
            getViewModel().callDriver();
            return Unit.INSTANCE;
        });

        TextView chatDriver = (TextView) bookDriverInfo.findViewById(ViewIds.btnChat);
        Intrinsics.checkNotNullExpressionValue(chatDriver, "bookDriverInfo.btnChat");
        
        ViewUtils.setOnClick(chatDriver, it -> {
            getViewModel().chatWithDriver();
            return Unit.INSTANCE;
        });

        main = getView();
        
        View noteNow = main.findViewById(ViewIds.tvNote);
        Intrinsics.checkNotNullExpressionValue(noteNow, "tvNote");
        
        // bindBook removes this handler again at status 2 for bookings that are not super-helper
        // ones.
        ViewUtils.setOnClick(noteNow, it -> {
            getViewModel().editNote(book.getBookId());
            return Unit.INSTANCE;
        });

        main = getView();
        
        View tip = main.findViewById(ViewIds.tvTip);
        Intrinsics.checkNotNullExpressionValue(tip, "tvTip");
        
        ViewUtils.setOnClick(tip, it -> {
            showTipDialog();
            return Unit.INSTANCE;
        });

        // The tip row is hidden for intercity bookings. Otherwise it is shown only while tips
        // are active and the markup difference is exactly 0. A missing ETA counts as 0.
        BookEta bookEta = book.getBookETA();
        // The markup must equal 0 exactly, so a markup difference of 0.01 hides the row even while
        // tips are active.
        double markup = bookEta == null ? 0.0D : bookEta.getMarkupDifference();

        if (book.isIntercity()) {
            View tipNow = getView().findViewById(ViewIds.tvTip);
            Intrinsics.checkNotNullExpressionValue(tipNow, "tvTip");
            ViewUtils.hide(tipNow);
        }
        else {
            BookDetailViewModel vm = getViewModel();
            Intrinsics.checkNotNull(vm);
            boolean isTipActive = vm.isTipActive();

            if(isTipActive && markup == 0) {
                View tipNow = getView().findViewById(ViewIds.tvTip);
                Intrinsics.checkNotNullExpressionValue(tipNow, "tvTip");
                ViewUtils.show(tipNow);
            }
            else {
                View tipNow = getView().findViewById(ViewIds.tvTip);
                Intrinsics.checkNotNullExpressionValue(tipNow, "tvTip");
                ViewUtils.hide(tipNow);
            }
        }

        main = (TextView) bookDriverInfo.findViewById(ViewIds.btnTrack);
        Intrinsics.checkNotNullExpressionValue(main, "bookDriverInfo.btnTrack");
        
        ViewUtils.setOnClick(main, it -> {
            getViewModel().trackDriver();
            return Unit.INSTANCE;
        });

        // Swiping is turned off on the sheet.
        if (bottomSheet != null) {
            bottomSheet.setSwipeEnabled(false);
        }

        if (bottomSheet != null) {
            bottomSheet.setBottomSheetCallback(new BottomSheetBehavior.BottomSheetCallback() {
                @Override
                public void onSlide(View view, float slideOffset) {
                    Intrinsics.checkNotNullParameter(view, "bottomSheet");

                    // Callbacks can still arrive after the fragment is detached; they then do
                    // nothing.
                    if (!isAdded()) return;

                    // A slide offset past 0.3, such as 0.5, switches to the expanded layout with a
                    // 500 ms fade and calls setNoteEnabled(true); an offset of 0.2 changes
                    // nothing. Switching back happens only on STATE_COLLAPSED.
                    if (slideOffset > 0.3d){
                        Transition transition = new Fade();
                        transition.setDuration(500L);

                        TransitionManager.go(sceneDriver, transition);

                        BookDetailViewModel vm = getViewModel();
                        if (vm != null) {
                            vm.setNoteEnabled(true);
                        }
                    }
                }

                @Override
                public void onStateChanged(View view, int newState) {
                    Intrinsics.checkNotNullParameter(view, "bottomSheet");

                    if (!isAdded()) return;

                    // STATE_EXPANDED repeats the slide handling, so the expanded layout is shown
                    // even when no slide past 0.3 was reported.
                    if (newState == BottomSheetBehavior.STATE_EXPANDED) {
                        Transition transition = new Fade();
                        transition.setDuration(500L);

                        TransitionManager.go(sceneDriver, transition);

                        BookDetailViewModel vm = getViewModel();
                        if (vm != null) {
                            vm.setNoteEnabled(true);
                        }
                    }
                    else if (newState == BottomSheetBehavior.STATE_COLLAPSED) {
                        // Collapsing returns to the compact layout with a default-length fade and
                        // calls setNoteEnabled(false).
                        Fade transition = new Fade();

                        TransitionManager.go(sceneBook, transition);

                        BookDetailViewModel vm = getViewModel();
                        if (vm != null) {
                            vm.setNoteEnabled(false);
                        }
                    }
                }
            });
        }

        // The first bind runs last, after the flags, scenes and handlers are in place.
        bindBookState(book);
    }

    /**
     * Shows the promo row and its v5 divider. For corporate bookings with promos disabled it does
     * nothing, and the rows keep their current state.
     */
    public final void showPromoViews() {
        if (!isCorporate) {
            View tvPromoNow = getView().findViewById(ViewIds.tvPromo);
            Intrinsics.checkNotNullExpressionValue(tvPromoNow, "tvPromo");
            ViewUtils.show(tvPromoNow);

            View v5Now = getView().findViewById(ViewIds.v5);
            Intrinsics.checkNotNullExpressionValue(v5Now, "v5");
            ViewUtils.show(v5Now);

        }
    }
}
