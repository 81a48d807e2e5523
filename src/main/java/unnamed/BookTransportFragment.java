/*
 * Shows one booking's details in a bottom sheet and keeps them current. The booking is looked up
 * by bookId through the inherited view model, and bindBook fills every row from it: status,
 * addresses, note, seats, flight, luggage, fare, payment, action buttons, and the driver card
 * through bindDriverInfo. LiveData observers and event-bus handlers call the same bind methods
 * again when new data arrives. Edits to the note, the route or the added services go back through
 * updateIntercityBooking. bookId is saved and restored across recreation, and bindPhoneNumbers
 * fills the phone fields that callDriver later reads.
 */
package unnamed;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Typeface;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewParent;
import android.widget.EditText;
import android.widget.TextView;

import androidx.core.content.ContextCompat;
import androidx.core.text.HtmlCompat;
import androidx.fragment.app.FragmentActivity;
import androidx.lifecycle.Observer;

import com.google.android.material.bottomsheet.BottomSheetBehavior;
import com.google.android.material.bottomsheet.BottomSheetDialog;
import com.ralvalix.pegasus.ui.location.LocationActivity;
import com.qupworld.coastcab.R;
import com.squareup.otto.Subscribe;

import de.hdodenhof.circleimageview.CircleImageView;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.Iterator;
import java.util.List;
import java.util.Locale;

import javax.inject.Inject;

import kotlin.Pair;
import kotlin.Unit;
import kotlin.collections.CollectionsKt;
import kotlin.jvm.functions.Function1;
import kotlin.jvm.internal.Intrinsics;

/**
 * Adds the transport rows on top of the inherited sheet. getViewModel, onNoteEvent,
 * onDestinationEvent, showCallOptions, callPhone, showKeyboard and hideKeyboard are all inherited
 * and used here without being overridden.
 */
public final class BookTransportFragment extends BookTransportSheet {
    /**
     * Supplied by the host through setBottomSheetBehavior. Every read checks it for null, so with
     * no behavior the peek height and the expansion in onResume are skipped.
     */
    public BottomSheetBehavior<?> bottomSheetBehavior;
    /**
     * Holds the note editor dialog. Each showNoteDialog call replaces it, and the Cancel and Done
     * handlers dismiss whichever dialog is current when they run.
     */
    public BottomSheetDialog bottomSheetDialog;
    /**
     * The key getBook uses to find the booking in the view model. onViewCreated restores it from
     * saved state, and onBookUpdateEvent matches incoming updates against it.
     */
    @Inject
    public String bookId = "";
    /**
     * Set by bindPhoneNumbers. callDriver treats an empty value as no number at all and shows a
     * message instead of dialling.
     */
    public String driverPhone = "";
    /**
     * Set by bindPhoneNumbers. When it is non-empty, callDriver dials it instead of driverPhone.
     */
    public String vhcPhone = "";
    /**
     * Multiplier taken from the latest DestinationEvent and applied by showTripDuration. For
     * example, a route duration of 600 with a factor of 1.5 is shown as 900.
     */
    public float timeFactor = 1f;

    /**
     * Takes no arguments and keeps the field defaults until state is restored or fields are set.
     */
    @Inject
    public BookTransportFragment() {
    }

    /**
     * Names the layout resource the inherited sheet uses for this fragment's view.
     */
    @Override
    public int getLayoutId() {
        return R.layout.book_transport_bottom_frag;
    }

    /**
     * bookId is restored before getBook reads it. If getBook returns null, the activity is already
     * finishing and no handlers or observers are wired. Otherwise this sets the peek height, binds
     * the booking once, wires the clicks and observes the view model. Each observer is tied to the
     * view lifecycle, so none of them fires after the view is destroyed.
     */
    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        Intrinsics.checkNotNullParameter(view, "view");
        super.onViewCreated(view, savedInstanceState);

        // Restoring must come before getBook, which would otherwise look the booking up by the
        // default key. checkNotNull throws if the saved bundle lacks "bookId".
        if (savedInstanceState != null) {
            String savedBookId = savedInstanceState.getString("bookId");
            Intrinsics.checkNotNull(savedBookId);
            bookId = savedBookId;
        }

        Book book = getBook();
        if (book == null) {
            return;
        }

        // The peek height is the screen height divided by 2.5 and truncated. For example, a 2000
        // px screen gives an 800 px peek.
        int screenHeight = ViewUtils.getScreenHeight(requireActivity());
        BottomSheetBehavior<?> behavior = bottomSheetBehavior;
        if (behavior != null) {
            behavior.setPeekHeight((int) (screenHeight / 2.5));
        }

        bindBook(book);

        // The editor opens with the note text currently on screen. After a Done in this session
        // that is the locally typed text, even before the server answers.
        ViewUtils.setOnClick(requireView().findViewById(ViewIds.cardNote), new Function1<View, Unit>() {
            @Override
            public Unit invoke(View it) {
                Intrinsics.checkNotNullParameter(it, "it");
                showNoteDialog(((TextView) requireView().findViewById(ViewIds.tvNote)).getText().toString());
                return Unit.INSTANCE;
            }
        });
        // These lambdas capture the Book resolved at view creation, not any booking bound later.
        // The cancel request therefore always uses this object's fleet id and booking id.
        ViewUtils.setOnClick(requireView().findViewById(ViewIds.btn_cancel_transport), new Function1<View, Unit>() {
            @Override
            public Unit invoke(View it) {
                Intrinsics.checkNotNullParameter(it, "it");
                BookDetailViewModel provider = getViewModel();
                Intrinsics.checkNotNull(provider);
                provider.getCancelAmountForBook(book.getFleetId(), book.getBookId());
                return Unit.INSTANCE;
            }
        });

        ((TextView) requireView().findViewById(ViewIds.tvEditAddServices)).setText(getString(R.string.action_view));
        ViewUtils.setOnClick(requireView().findViewById(ViewIds.tvEditAddServices), new Function1<View, Unit>() {
            @Override
            public Unit invoke(View it) {
                Intrinsics.checkNotNullParameter(it, "it");
                BookDetailViewModel provider = getViewModel();
                Intrinsics.checkNotNull(provider);
                provider.showAddServices(book.getBookId());
                return Unit.INSTANCE;
            }
        });
        // The result comes back to onActivityResult under request code 1025.
        ViewUtils.setOnClick(requireView().findViewById(ViewIds.tvEditDestination), new Function1<View, Unit>() {
            @Override
            public Unit invoke(View it) {
                Intrinsics.checkNotNullParameter(it, "it");
                openLocationPicker();
                return Unit.INSTANCE;
            }
        });
        ViewUtils.setOnClick(requireView().findViewById(ViewIds.imv_call), new Function1<View, Unit>() {
            @Override
            public Unit invoke(View it) {
                Intrinsics.checkNotNullParameter(it, "it");
                callDriver();
                return Unit.INSTANCE;
            }
        });
        ViewUtils.setOnClick(requireView().findViewById(ViewIds.tvShare), new Function1<View, Unit>() {
            @Override
            public Unit invoke(View it) {
                Intrinsics.checkNotNullParameter(it, "it");
                BookDetailViewModel provider = getViewModel();
                Intrinsics.checkNotNull(provider);
                provider.getLinkTrackForBook();
                return Unit.INSTANCE;
            }
        });
        ViewUtils.setOnClick(requireView().findViewById(ViewIds.imv_chat), new Function1<View, Unit>() {
            @Override
            public Unit invoke(View it) {
                Intrinsics.checkNotNullParameter(it, "it");
                BookDetailViewModel provider = getViewModel();
                Intrinsics.checkNotNull(provider);
                provider.chatWithDriver();
                return Unit.INSTANCE;
            }
        });

        {
            // Driver info arrives after bindBook requests it for an intercity booking that has no
            // plate. updateDriverInfo merges it into the booking and redraws the driver card.
            BookDetailViewModel provider = getViewModel();
            Intrinsics.checkNotNull(provider);
            provider.getDriverInfo().observe(getViewLifecycleOwner(),
                    new Observer<DriverInfo>() {
                        @Override
                        public void onChanged(DriverInfo info) {
                            updateDriverInfo(info);
                        }
                    });

            // A response rebinds only when its code equals Boolean.TRUE. A null response or any
            // other code shows the can't-connect message, and only while the fragment is attached
            // to an activity.
            provider.getBookingResult().observe(getViewLifecycleOwner(),
                    new Observer<BookInfoResponse>() {
                        @Override
                        public void onChanged(BookInfoResponse response) {
                            if (response != null && Intrinsics.areEqual(response.getCode(), Boolean.TRUE)) {
                                Book info = response.getInfo();
                                Intrinsics.checkNotNull(info);
                                bindBook(info);
                                return;
                            }
                            FragmentActivity activity = getActivity();
                            if (activity != null) {
                                ViewUtils.showMessageResource(activity, R.string.error_can_not_connect, false);
                            }
                        }
                    });

            // Every error code goes to showErrorMessage, which maps "OUT_ZONE" to its own message
            // and everything else to a generic one.
            provider.getErrorCode().observe(getViewLifecycleOwner(),
                    new Observer<String>() {
                        @Override
                        public void onChanged(String it) {
                            showErrorMessage(it);
                        }
                    });

            // Route results become the trip time row through showTripDuration, which ignores them
            // unless the booking has status 1.
            provider.getRouteResult().observe(getViewLifecycleOwner(),
                    new Observer<TripDurationInfo>() {
                        @Override
                        public void onChanged(TripDurationInfo it) {
                            showTripDuration(it);
                        }
                    });
        }
    }

    /**
     * Writes bookId so that onViewCreated can restore it when the fragment is recreated.
     */
    @Override
    public void onSaveInstanceState(Bundle outState) {
        Intrinsics.checkNotNullParameter(outState, "outState");
        outState.putString("bookId", bookId);
        super.onSaveInstanceState(outState);
    }

    /**
     * A sheet that is already collapsed or expanded keeps its state, so a user's collapse survives
     * a resume. Any other state, such as hidden or settling, is forced to expanded.
     */
    @Override
    public void onResume() {
        super.onResume();

        Integer stateValue = bottomSheetBehavior == null ? null : bottomSheetBehavior.getState();
        if ((stateValue != null && stateValue.intValue() == BottomSheetBehavior.STATE_COLLAPSED)
                || (stateValue != null && stateValue.intValue() == BottomSheetBehavior.STATE_EXPANDED)) {
            return;
        }

        if (bottomSheetBehavior != null) {
            bottomSheetBehavior.setState(BottomSheetBehavior.STATE_EXPANDED);
        }
    }

    /**
     * The behavior must be set before onViewCreated for the peek height to apply. A later call
     * still takes effect for onResume.
     */
    public final void setBottomSheetBehavior(BottomSheetBehavior<?> behavior) {
        bottomSheetBehavior = behavior;
    }

    /**
     * Looks the booking up on every call rather than caching it, so callers get the view model's
     * current copy. A missing booking finishes the host activity when one is attached and returns
     * null, so every caller returns early on null.
     */
    public final Book getBook() {
        BookDetailViewModel provider = getViewModel();
        Intrinsics.checkNotNull(provider);
        Book book = provider.getBookById(bookId);
        if (book == null) {
            Activity activity = getActivity();
            if (activity != null) {
                activity.finish();
            }
        }
        return book;
    }

    /**
     * Order matters here. hideTipViews first hides the tip, track and extra-destination rows, and
     * later steps such as the status switch decide which of them to show again. bindPhoneNumbers
     * runs last so the phone fields match the booking just bound.
     */
    public final void bindBook(Book book) {
        BookDetailViewModel provider = getViewModel();
        Intrinsics.checkNotNull(provider);
        // This length is passed to shortAddress for both the pickup and the destination rows.
        int addressLength = provider.getShortAddressLength();

        hideTipViews();

        IntercityInfo info = book.getIntercityInfo();
        Integer intercityStatus = info == null ? null : info.getStatus();
        // Only intercity status 1 touches the driver card; a booking with no intercity info counts
        // as not 1. An empty plate means the driver details are not loaded yet, so they are
        // requested and arrive through the getDriverInfo observer.
        if ((intercityStatus != null && intercityStatus.intValue() == 1)) {
            CharSequence plate = book.getPlateNumber();
            if ((plate == null || plate.length() == 0)) {
                BookDetailViewModel driverProvider = getViewModel();
                Intrinsics.checkNotNull(driverProvider);
                String driverId = book.getDriverUserId();
                driverProvider.getDriverInfoForUser(driverId);
            } else {
                bindDriverInfo();
            }
        }

        bindStatus(book);

        ((com.qupworld.lib.ui.TextView) requireView().findViewById(ViewIds.tvPickUp)).setText(book.getPickup().shortAddress(addressLength));

        // A booking without a destination hides the row (as the Kotlin sheet does).
        if (book.getDestination() != null) {
            ((com.qupworld.lib.ui.TextView) requireView().findViewById(ViewIds.tvDestinationTransport)).setText(book.getDestination().shortAddress(addressLength));
        } else {
            // Only this branch hides the row. The branch with a destination sets the text but does
            // not change the row's visibility.
            ViewUtils.hide(requireView().findViewById(ViewIds.tvDestinationTransport));
        }

        {
            CharSequence note = book.getNote();
            // With an empty note the card keeps its current visibility and shows the hint with the
            // "add" label. Only a non-empty note explicitly shows the card.
            if (note == null || note.length() == 0) {
                ((com.qupworld.lib.ui.TextView) requireView().findViewById(ViewIds.tvNote)).setHint(getString(R.string.notes_to_driver));
                ((com.qupworld.lib.ui.TextView) requireView().findViewById(ViewIds.tvEditNote)).setText(getString(R.string.add));
            } else {
                View cardNote = requireView().findViewById(ViewIds.cardNote);
                Intrinsics.checkNotNullExpressionValue(cardNote, "cardNote");
                ViewUtils.show(cardNote);

                ((com.qupworld.lib.ui.TextView) requireView().findViewById(ViewIds.tvNote)).setText(book.getNote());
                ((com.qupworld.lib.ui.TextView) requireView().findViewById(ViewIds.tvEditNote)).setText(getString(R.string.change));
            }
        }

        // A null passenger count hides the label, the value and the divider together, so no orphan
        // divider is left.
        if (book.getPaxNumber() != null) {
            ((com.qupworld.lib.ui.TextView) requireView().findViewById(ViewIds.tv_seat_number)).setText(String.valueOf(book.getPaxNumber()));
            ViewUtils.show(requireView().findViewById(ViewIds.tv_seat));
            ViewUtils.show(requireView().findViewById(ViewIds.tv_seat_number));
            ViewUtils.show(requireView().findViewById(ViewIds.v_seat));
        } else {
            View seat = requireView().findViewById(ViewIds.tv_seat);
            Intrinsics.checkNotNullExpressionValue(seat, "tv_seat");
            ViewUtils.hide(seat);

            View seatNumber = requireView().findViewById(ViewIds.tv_seat_number);
            Intrinsics.checkNotNullExpressionValue(seatNumber, "tv_seat_number");
            ViewUtils.hide(seatNumber);

            View divider = requireView().findViewById(ViewIds.v_seat);
            Intrinsics.checkNotNullExpressionValue(divider, "v_seat");
            ViewUtils.hide(divider);
        }

        // The flight number is read without a null check. An empty string hides both flight rows.
        if (book.getFlightNumber().length() > 0) {
            View flightInfo = requireView().findViewById(ViewIds.tv_flight_info);
            Intrinsics.checkNotNullExpressionValue(flightInfo, "tv_flight_info");
            ViewUtils.show(flightInfo);

            View flightNumber = requireView().findViewById(ViewIds.tv_flight_number);
            Intrinsics.checkNotNullExpressionValue(flightNumber, "tv_flight_number");
            ViewUtils.show(flightNumber);

            ((com.qupworld.lib.ui.TextView) requireView().findViewById(ViewIds.tv_flight_number)).setText(book.getFlightNumber());
        } else {
            View flightInfo = requireView().findViewById(ViewIds.tv_flight_info);
            Intrinsics.checkNotNullExpressionValue(flightInfo, "tv_flight_info");
            ViewUtils.hide(flightInfo);

            View flightNumber = requireView().findViewById(ViewIds.tv_flight_number);
            Intrinsics.checkNotNullExpressionValue(flightNumber, "tv_flight_number");
            ViewUtils.hide(flightNumber);
        }

        // Follows the same rule as the seats: a null luggage count hides the label, the value and
        // the divider.
        if (book.getLuggageNumber() != null) {
            ((com.qupworld.lib.ui.TextView) requireView().findViewById(ViewIds.tv_luggage_number)).setText(String.valueOf(book.getLuggageNumber()));
            ViewUtils.show(requireView().findViewById(ViewIds.tv_luggage));
            ViewUtils.show(requireView().findViewById(ViewIds.tv_luggage_number));
            ViewUtils.show(requireView().findViewById(ViewIds.v_luggage));
        } else {
            View luggage = requireView().findViewById(ViewIds.tv_luggage);
            Intrinsics.checkNotNullExpressionValue(luggage, "tv_luggage");
            ViewUtils.hide(luggage);

            View luggageNumber = requireView().findViewById(ViewIds.tv_luggage_number);
            Intrinsics.checkNotNullExpressionValue(luggageNumber, "tv_luggage_number");
            ViewUtils.hide(luggageNumber);

            View divider = requireView().findViewById(ViewIds.v_luggage);
            Intrinsics.checkNotNullExpressionValue(divider, "v_luggage");
            ViewUtils.hide(divider);
        }

        bindFare(book);

        BookDetailViewModel provider2 = getViewModel();
        Intrinsics.checkNotNull(provider2);
        // The wallet flag only affects the icon chosen below, not the payment name text.
        boolean customizeWallet = provider2.isCustomizeWallet();
        ((com.qupworld.lib.ui.TextView) requireView().findViewById(ViewIds.tvMethod)).setText(
                Book.Companion.getPaymentName(requireContext(),
                        book.getPaymentType(),
                        book.getWalletName(),
                        book.getCardMask())
        );

        TextView tvMethod = (TextView) requireView().findViewById(ViewIds.tvMethod);
        Intrinsics.checkNotNullExpressionValue(tvMethod, "tvMethod");

        BookDetailViewModel provider3 = getViewModel();
        Intrinsics.checkNotNull(provider3);
        String imageServer = provider3.getImageServer();
        // The icon is picked from the payment type, the wallet flag and the card type. The image
        // server and the booking's icon URL are passed along with it.
        ViewUtils.setPaymentIcon(tvMethod,
                imageServer,
                book.getIconUrl(),
                Book.Companion.getPaymentIcon(book.getPaymentType(),
                        customizeWallet,
                        book.getCardType()));

        // The booking status decides which action controls appear. Statuses 0, 4 and 5 show cancel
        // and call but hide chat. Status 2 hides every action and both lines. Any other status
        // shows cancel, and then call, chat and line2 unless the booking was dispatched to a third
        // party. For example, status 3 with no third-party dispatch shows cancel, call, chat and
        // line2.
        switch (book.getStatus()) {
            case 0:
            case 4:
            case 5: {
                View btnCancel = requireView().findViewById(ViewIds.btn_cancel_transport);
                Intrinsics.checkNotNullExpressionValue(btnCancel, "btn_cancel_transport");
                ViewUtils.show(btnCancel);

                View imvCall = requireView().findViewById(ViewIds.imv_call);
                Intrinsics.checkNotNullExpressionValue(imvCall, "imv_call");
                ViewUtils.show(imvCall);

                View imvChat = requireView().findViewById(ViewIds.imv_chat);
                Intrinsics.checkNotNullExpressionValue(imvChat, "imv_chat");
                ViewUtils.hide(imvChat);

                View viewLine2 = requireView().findViewById(ViewIds.line2);
                Intrinsics.checkNotNullExpressionValue(viewLine2, "line2");
                ViewUtils.hide(viewLine2);
                break;
            }
            // Only this case and the default case can show the tracking card again after
            // hideTipViews hid it.
            case 2: {
                View btnCancel = requireView().findViewById(ViewIds.btn_cancel_transport);
                Intrinsics.checkNotNullExpressionValue(btnCancel, "btn_cancel_transport");
                ViewUtils.hide(btnCancel);

                View imvCall = requireView().findViewById(ViewIds.imv_call);
                Intrinsics.checkNotNullExpressionValue(imvCall, "imv_call");
                ViewUtils.hide(imvCall);

                View imvChat = requireView().findViewById(ViewIds.imv_chat);
                Intrinsics.checkNotNullExpressionValue(imvChat, "imv_chat");
                ViewUtils.hide(imvChat);

                View viewLine = requireView().findViewById(ViewIds.line);
                Intrinsics.checkNotNullExpressionValue(viewLine, "line");
                ViewUtils.hide(viewLine);

                View viewLine2 = requireView().findViewById(ViewIds.line2);
                Intrinsics.checkNotNullExpressionValue(viewLine2, "line2");
                ViewUtils.hide(viewLine2);

                // The tracking card stays hidden unless the fleet shows the company name.
                // hideTipViews hid it at the start of bindBook.
                BookDetailViewModel canBook = getViewModel();
                Intrinsics.checkNotNull(canBook);
                if (canBook.isShowCompanyName()) {
                    View cardTrack = requireView().findViewById(ViewIds.cardTrack);
                    Intrinsics.checkNotNullExpressionValue(cardTrack, "cardTrack");
                    ViewUtils.show(cardTrack);
                }
                break;
            }
            default: {
                View btnCancel = requireView().findViewById(ViewIds.btn_cancel_transport);
                Intrinsics.checkNotNullExpressionValue(btnCancel, "btn_cancel_transport");
                ViewUtils.show(btnCancel);

                BookDetailViewModel canBook = getViewModel();
                Intrinsics.checkNotNull(canBook);
                if (canBook.isShowCompanyName()) {
                    View cardTrack = requireView().findViewById(ViewIds.cardTrack);
                    Intrinsics.checkNotNullExpressionValue(cardTrack, "cardTrack");
                    ViewUtils.show(cardTrack);
                }

                // A third-party dispatch hides the direct contact controls. bindDriverInfo applies
                // the same rule and also hides the star rating.
                if (book.getDispatch3rd()) {
                    View imvCall = requireView().findViewById(ViewIds.imv_call);
                    Intrinsics.checkNotNullExpressionValue(imvCall, "imv_call");
                    ViewUtils.hide(imvCall);

                    View imvChat = requireView().findViewById(ViewIds.imv_chat);
                    Intrinsics.checkNotNullExpressionValue(imvChat, "imv_chat");
                    ViewUtils.hide(imvChat);

                    View viewLine2 = requireView().findViewById(ViewIds.line2);
                    Intrinsics.checkNotNullExpressionValue(viewLine2, "line2");
                    ViewUtils.hide(viewLine2);
                } else {
                    View imvCall = requireView().findViewById(ViewIds.imv_call);
                    Intrinsics.checkNotNullExpressionValue(imvCall, "imv_call");
                    ViewUtils.show(imvCall);

                    View viewLine2 = requireView().findViewById(ViewIds.line2);
                    Intrinsics.checkNotNullExpressionValue(viewLine2, "line2");
                    ViewUtils.show(viewLine2);

                    View imvChat = requireView().findViewById(ViewIds.imv_chat);
                    Intrinsics.checkNotNullExpressionValue(imvChat, "imv_chat");
                    ViewUtils.show(imvChat);
                }
                break;
            }
        }

        List<AddService> addServices = book.getBookAddServices();
        // A null or empty list hides the row, its edit link and its divider.
        if (addServices != null && !addServices.isEmpty()) {
            double totalServiceFee = 0.0;
            for (AddService service : addServices) {
                // A service counts when it is enabled or active. For example, fees of 5.0
                // (enabled), 3.0 (neither) and 2.5 (active) total 7.5.
                if (service.getEnable() || service.getActive()) {
                    totalServiceFee += service.getFee();
                }
            }

            TextView tvAddServices = (com.qupworld.lib.ui.TextView) requireView().findViewById(ViewIds.tvAddServices);
            // The label reads as the section title followed by the total in parentheses, with the
            // total formatted in the booking's currency.
            String label = String.format(Locale.US, "%s (%s)", Arrays.copyOf(new Object[]{
                    getString(R.string.additional_services),
                    CurrencyFormatter.INSTANCE.format(book.getCurrencyISO(), totalServiceFee)
            }, 2));
            Intrinsics.checkNotNullExpressionValue(label, "java.lang.String.format(locale, format, *args)");
            tvAddServices.setText(label);
            // Shown again: a bind without services hid these rows.
            ViewUtils.show(tvAddServices);
            ViewUtils.show(requireView().findViewById(ViewIds.tvEditAddServices));
            ViewUtils.show(requireView().findViewById(ViewIds.v_addl_service));
        } else {
            View tv = requireView().findViewById(ViewIds.tvAddServices);
            Intrinsics.checkNotNullExpressionValue(tv, "tvAddServices");
            ViewUtils.hide(tv);

            View edit = requireView().findViewById(ViewIds.tvEditAddServices);
            Intrinsics.checkNotNullExpressionValue(edit, "tvEditAddServices");
            ViewUtils.hide(edit);

            View divider = requireView().findViewById(ViewIds.v_addl_service);
            Intrinsics.checkNotNullExpressionValue(divider, "v_addl_service");
            ViewUtils.hide(divider);
        }

        bindPhoneNumbers(book);
    }

    /**
     * The inherited handler runs first. This class then rebinds only for an update to its own
     * booking whose updateStatus is not -1. The booking is read fresh from the view model, not
     * from the event data.
     */
    @Subscribe
    public final void onBookUpdateEvent(final BookUpdateEvent event) {
        Intrinsics.checkNotNullParameter(event, "event");
        // The base sheet (the Kotlin half) rebinds its rows too.
        super.onBookUpdateEvent(event);

        if (Intrinsics.areEqual(bookId, event.getData().getBookId()) && event.getData().getUpdateStatus() != -1) {
            Book book = getBook();
            if (book == null) {
                return;
            }
            bindBook(book);
        }
    }

    // Otto finds only the methods this class declares: these hand the base sheet its events.
    @Subscribe
    public void onBaseNoteEvent(NoteEvent event) {
        // Passes the note event to the inherited handler, which the event bus would not call
        // directly.
        onNoteEvent(event);
    }

    /**
     * Both this method and onEditDestinationEvent subscribe to DestinationEvent, so each such
     * event reaches both of them.
     */
    @Subscribe
    public void onBaseDestinationEvent(DestinationEvent event) {
        onDestinationEvent(event);
    }

    /**
     * Records the time factor from every event. Events flagged as destination edits stop there.
     * For any other event, a booking with no destination hides the destination and
     * extra-destination rows along with their edit links. In every such case both edit links are
     * then disabled.
     */
    @Subscribe
    public final void onEditDestinationEvent(DestinationEvent response) {
        Intrinsics.checkNotNullParameter(response, "response");
        // This is set before the early return, so edit events also change how showTripDuration
        // scales the route time.
        timeFactor = response.getFt();
        if (response.getEditDestination()) {
            return;
        }
        Book book = getBook();
        if (book == null) {
            return;
        }
        if (book.getDestination() == null) {
            View ex = requireView().findViewById(ViewIds.tvExDestination);
            Intrinsics.checkNotNullExpressionValue(ex, "tvExDestination");
            ViewUtils.hide(ex);

            View exEdit = requireView().findViewById(ViewIds.tvEditExDestination);
            Intrinsics.checkNotNullExpressionValue(exEdit, "tvEditExDestination");
            ViewUtils.hide(exEdit);

            View transport = requireView().findViewById(ViewIds.tvDestinationTransport);
            Intrinsics.checkNotNullExpressionValue(transport, "tvDestinationTransport");
            ViewUtils.hide(transport);

            View edit = requireView().findViewById(ViewIds.tvEditDestination);
            Intrinsics.checkNotNullExpressionValue(edit, "tvEditDestination");
            ViewUtils.hide(edit);
        }
        // Disabling applies whether or not the booking has a destination, so the edit links can no
        // longer be used.
        View edit = requireView().findViewById(ViewIds.tvEditDestination);
        Intrinsics.checkNotNullExpressionValue(edit, "tvEditDestination");
        ViewUtils.disable(edit);

        View exEdit = requireView().findViewById(ViewIds.tvEditExDestination);
        Intrinsics.checkNotNullExpressionValue(exEdit, "tvEditExDestination");
        ViewUtils.disable(exEdit);
    }

    /**
     * Starts from the booking's own numbers, using an empty string when the driver phone is null.
     * A non-empty first entry in the view model's phone list overrides driverPhone: status 5 takes
     * the view model's payment value and every other status takes that first entry. An empty list
     * or an empty first entry keeps the booking's driver phone.
     */
    public final void bindPhoneNumbers(Book book) {
        // This value may be null. callDriver checks it with TextUtils.isEmpty, which accepts null.
        vhcPhone = book.getVhcPhone();
        driverPhone = book.getDriverPhone() == null ? "" : book.getDriverPhone();

        BookDetailViewModel provider = getViewModel();
        Intrinsics.checkNotNull(provider);
        ArrayList<String> phone = provider.getPhone();
        if (!phone.isEmpty()) {
            String first = phone.get(0);
            Intrinsics.checkNotNullExpressionValue(first, "phone[0]");
            if (first.length() > 0) {
                if (book.getStatus() == 5) {
                    BookDetailViewModel pay = getViewModel();
                    Intrinsics.checkNotNull(pay);
                    driverPhone = pay.getPaymentCc();
                } else {
                    driverPhone = first;
                }
            }
        }
    }

    /**
     * The promo rows show only when the promo info formats to non-empty text. The fare rows show
     * only when the booking has an ETA.
     */
    public final void bindFare(Book book) {
        PromoInfo promo = book.getPromoInfo();
        CharSequence promoText = promo == null ? null : PromoFormatter.format(promo);

        if (promoText == null || promoText.length() == 0) {
            hidePromoViews();
        } else {
            showPromoViews();
            ((com.qupworld.lib.ui.TextView) requireView().findViewById(ViewIds.tv_promo_value)).setText(promoText);
        }

        if (book.getBookETA() != null) {
            TextView fareValue = (com.qupworld.lib.ui.TextView) requireView().findViewById(ViewIds.tv_fare_value);
            CurrencyFormatter currencyFormatter = CurrencyFormatter.INSTANCE;
            String currency = book.getCurrencyISO();
            BookEta eta = book.getBookETA();
            Intrinsics.checkNotNull(eta);
            Double fare = eta.getEtaFare();
            // A missing ETA fare is shown as a formatted zero amount rather than hiding the row.
            double value = fare == null ? 0.0 : fare.doubleValue();
            fareValue.setText(currencyFormatter.format(currency, value));
            ViewUtils.show(requireView().findViewById(ViewIds.tv_fare));
            ViewUtils.show(fareValue);
        } else {
            View tvFare = requireView().findViewById(ViewIds.tv_fare);
            Intrinsics.checkNotNullExpressionValue(tvFare, "tv_fare");
            ViewUtils.hide(tvFare);

            View tvFareValue = requireView().findViewById(ViewIds.tv_fare_value);
            Intrinsics.checkNotNullExpressionValue(tvFareValue, "tv_fare_value");
            ViewUtils.hide(tvFareValue);
        }
    }

    /**
     * The colour, the start gravity and sub-status visibility are reset
     * first. Status 5 may hide the sub-status, and a later bind must show it again.
     */
    public final void bindStatus(Book book) {
        {
            android.widget.TextView tvStatus = requireView().findViewById(ViewIds.tvStatus);
            Intrinsics.checkNotNullExpressionValue(tvStatus, "tvStatus");
            tvStatus.setTextColor(ContextCompat.getColor(requireActivity(), R.color.green_book));
        }
        ((com.qupworld.lib.ui.TextView) requireView().findViewById(ViewIds.tvSubStatus)).setGravity(Gravity.START);
        ((android.widget.TextView) requireView().findViewById(ViewIds.tvStatus)).setGravity(Gravity.START);

        View tvSubStatus = requireView().findViewById(ViewIds.tvSubStatus);
        Intrinsics.checkNotNullExpressionValue(tvSubStatus, "tvSubStatus");
        ViewUtils.show(tvSubStatus);

        // Joined with its base sheet: a booking no driver took (timed out, or dispatch stopped off
        // the marketplace) keeps the base's time-out texts for the statuses the base leaves to it.
        int joinedStatus = book.getStatus();
        // Because && binds tighter than ||, the condition reads as (dispatch stopped and not
        // marketplace) or timed out. It applies only to statuses other than 1, 2, 4, 5 and 6. For
        // example, status 0 with timeout true returns here with only the reset applied, while
        // status 4 with timeout true still goes through the switch.
        if (joinedStatus != 1 && joinedStatus != 2 && joinedStatus != 4 && joinedStatus != 5 && joinedStatus != 6
                && (Boolean.TRUE.equals(book.getStoppedDispatch()) && !book.getMarketplace() || book.getTimeout())) {
            return;
        }

        // Statuses 1 and 6 leave the pickup time row as it was. Every other status either hides it
        // or, for status 5, shows it.
        switch (book.getStatus()) {
            case 0:
            case 4: {
                View pickupTimeView = requireView().findViewById(ViewIds.tvPickupTime);
                Intrinsics.checkNotNullExpressionValue(pickupTimeView, "tvPickupTime");
                ViewUtils.hide(pickupTimeView);

                // The booking gives a string resource id here, and 0 is never a valid Android
                // resource id, so 0 means the booking has no status text. In that case the view
                // model's service code is used when it is non-empty, and the accepted text
                // otherwise.
                int statusTextId = book.getStatusString();
                if (statusTextId == 0) {
                    BookDetailViewModel provider = getViewModel();
                    Intrinsics.checkNotNull(provider);
                    CharSequence serviceCode = provider.getServiceCode();
                    boolean hasServiceCode = serviceCode != null && serviceCode.length() > 0;
                    if (hasServiceCode) {
                        ((android.widget.TextView) requireView().findViewById(ViewIds.tvStatus)).setText(serviceCode);
                    } else {
                        ((android.widget.TextView) requireView().findViewById(ViewIds.tvStatus)).setText(getString(R.string.status_order_accepted));
                    }
                } else {
                    ((android.widget.TextView) requireView().findViewById(ViewIds.tvStatus)).setText(getString(statusTextId));
                }

                ((com.qupworld.lib.ui.TextView) requireView().findViewById(ViewIds.tvSubStatus)).setText(getText(R.string.driver_assigned_soon_2));
                return;
            }
            case 1:
                ((android.widget.TextView) requireView().findViewById(ViewIds.tvStatus)).setText(getString(R.string.status_confirm));
                ((com.qupworld.lib.ui.TextView) requireView().findViewById(ViewIds.tvSubStatus)).setText(getText(R.string.check_correct_license_plate));
                return;
            case 2: {
                View pickupTimeView = requireView().findViewById(ViewIds.tvPickupTime);
                Intrinsics.checkNotNullExpressionValue(pickupTimeView, "tvPickupTime");
                ViewUtils.hide(pickupTimeView);

                ((android.widget.TextView) requireView().findViewById(ViewIds.tvStatus)).setText(getString(R.string.status_pickup));
                ((com.qupworld.lib.ui.TextView) requireView().findViewById(ViewIds.tvSubStatus)).setText(getText(R.string.check_belongings_before_leave));
                return;
            }
            // The pickup time and the pickup place must be present, or checkNotNull throws. The
            // time is formatted in the pickup's own timezone using the view model's 12- or 24-hour
            // setting.
            case 5: {
                DateFormatter df = DateFormatter.INSTANCE;
                String pickUpTime = book.getPickUpTime();
                Intrinsics.checkNotNull(pickUpTime);
                Place pickup = book.getPickup();
                Intrinsics.checkNotNull(pickup);
                String timezone = pickup.getTimezone();
                BookDetailViewModel provider = getViewModel();
                Intrinsics.checkNotNull(provider);
                String pickupTimeText = df.formatPickupTime(pickUpTime, timezone, provider.isTwentyFourHourClock());

                View pickupTimeView = requireView().findViewById(ViewIds.tvPickupTime);
                Intrinsics.checkNotNullExpressionValue(pickupTimeView, "tvPickupTime");
                ViewUtils.show(pickupTimeView);
                ((android.widget.TextView) requireView().findViewById(ViewIds.tvPickupTime)).setText(pickupTimeText);

                IntercityInfo info = book.getIntercityInfo();
                Integer intercityStatus = info == null ? null : info.getStatus();
                // A missing intercity status counts as not 0, so it shows the reservation text
                // with the sub-status hidden. Only intercity status 0 shows the accepted text and
                // its sub-status.
                if (intercityStatus == null || intercityStatus.intValue() != 0) {
                    ((android.widget.TextView) requireView().findViewById(ViewIds.tvStatus)).setText(getString(R.string.status_confirm_reservation));
                    View subStatus = requireView().findViewById(ViewIds.tvSubStatus);
                    Intrinsics.checkNotNullExpressionValue(subStatus, "tvSubStatus");
                    ViewUtils.hide(subStatus);
                    return;
                }
                ((android.widget.TextView) requireView().findViewById(ViewIds.tvStatus)).setText(getString(R.string.status_order_accepted));
                ((com.qupworld.lib.ui.TextView) requireView().findViewById(ViewIds.tvSubStatus)).setText(getText(R.string.driver_assigned_soon_2));
                return;
            }
            case 6:
                ((android.widget.TextView) requireView().findViewById(ViewIds.tvStatus)).setText(getString(R.string.status_arrived_waiting));
                ((com.qupworld.lib.ui.TextView) requireView().findViewById(ViewIds.tvSubStatus)).setText(getText(R.string.check_correct_license_plate));
                return;
            // Covers status 3 and any status not listed above.
            default: {
                View pickupTimeView = requireView().findViewById(ViewIds.tvPickupTime);
                Intrinsics.checkNotNullExpressionValue(pickupTimeView, "tvPickupTime");
                ViewUtils.hide(pickupTimeView);

                ((android.widget.TextView) requireView().findViewById(ViewIds.tvStatus)).setText(getString(R.string.searching_for_driver));
                ((com.qupworld.lib.ui.TextView) requireView().findViewById(ViewIds.tvSubStatus)).setText(getText(R.string.give_drivers_time_accept));
                return;
            }
        }
    }

    /**
     * Looks the booking up again, so it uses whatever updateDriverInfo just stored. It shows the
     * driver card and starts two asynchronous image loads. It then fills the vehicle label, the
     * EVP row, the rating, the company and the driver name.
     */
    public final void bindDriverInfo() {
        Book book = getBook();
        if (book == null) {
            return;
        }

        View cardDriverInfo = requireView().findViewById(ViewIds.cardDriverInfo);
        Intrinsics.checkNotNullExpressionValue(cardDriverInfo, "cardDriverInfo");
        ViewUtils.show(cardDriverInfo);

        BookDetailViewModel provider = getViewModel();
        Intrinsics.checkNotNull(provider);
        String imageServer = provider.getImageServer();
        FragmentActivity activityForAvatar = getActivity();
        if (activityForAvatar != null) {
            // Both image callbacks find their view through getView rather than requireView, so a
            // load that finishes after the view is gone does nothing.
            ViewUtils.loadBitmap(activityForAvatar, imageServer, book.getDriverAvatar(), new Function1<Bitmap, Unit>() {
                @Override
                public Unit invoke(Bitmap it) {
                    // the view may already be gone when the image arrives
                    if (it != null) {
                        View root = getView();
                        CircleImageView driverAvatar = (CircleImageView) (root != null ? root.findViewById(ViewIds.imvDriverAvatar) : null);
                        if (driverAvatar != null) {
                            driverAvatar.setImageBitmap(it);
                        }
                    } else {
                        View root = getView();
                        CircleImageView driverAvatar = (CircleImageView) (root != null ? root.findViewById(ViewIds.imvDriverAvatar) : null);
                        if (driverAvatar != null) {
                            driverAvatar.setImageResource(R.drawable.driver_avatar_default);
                        }
                    }
                    return Unit.INSTANCE;
                }
            });
        }

        String vhcAvatar = book.getVehicleAvatar();
        FragmentActivity activityForVehicle = getActivity();
        if (activityForVehicle != null) {
            ViewUtils.loadBitmap(activityForVehicle, imageServer, vhcAvatar, new Function1<Bitmap, Unit>() {
                @Override
                public Unit invoke(Bitmap bitmap) {
                    // A null bitmap means the load gave no image, so the built-in vehicle drawable
                    // is shown instead.
                    if (bitmap != null) {
                        View root = getView();
                        CircleImageView vehicleIcon = (CircleImageView) (root != null ? root.findViewById(ViewIds.imvVehicle) : null);
                        if (vehicleIcon != null) {
                            vehicleIcon.setImageDrawable(new BitmapDrawable(getResources(), bitmap));
                        }
                    } else {
                        View root = getView();
                        CircleImageView vehicleIcon = (CircleImageView) (root != null ? root.findViewById(ViewIds.imvVehicle) : null);
                        if (vehicleIcon != null) {
                            vehicleIcon.setImageDrawable(ContextCompat.getDrawable(requireActivity(), R.drawable.ic_intercity_default));
                        }
                    }
                    return Unit.INSTANCE;
                }
            });
        }

        // The colour is wrapped in parentheses only when it is present. For example, "Blue"
        // becomes "(Blue)".
        String vhcColor;
        {
            CharSequence colorText = book.getVhcColor();
            if (colorText == null || colorText.length() == 0) {
                vhcColor = "";
            } else {
                vhcColor = String.format("(%s)", new Object[]{book.getVhcColor()});
                Intrinsics.checkNotNullExpressionValue(vhcColor, "java.lang.String.format(format, *args)");
            }
        }

        String vehicle;
        {
            CharSequence makeText = book.getVehicleModeAndMake();
            if (makeText == null || makeText.length() == 0) {
                vehicle = "";
            } else {
                CharSequence vehicleText = book.getVehicleModeAndMake();
                Intrinsics.checkNotNull(vehicleText);
                vehicle = vehicleText.toString();
            }
        }

        String plate;
        {
            CharSequence plateText = book.getPlateNumber();
            if (plateText == null || plateText.length() == 0) {
                plate = "";
            } else {
                CharSequence plateValue = book.getPlateNumber();
                Intrinsics.checkNotNull(plateValue);
                plate = plateValue.toString();
            }
        }

        {
            // For example, vehicle "Sedan", colour "(Blue)" and plate "AB123" give "Sedan (Blue) -
            // AB123". A missing colour leaves two spaces: "Sedan  - AB123".
            String label = String.format("%s %s - %s", new Object[]{vehicle, vhcColor, plate});
            Intrinsics.checkNotNullExpressionValue(label, "java.lang.String.format(format, *args)");
            ((com.qupworld.lib.ui.TextView) requireView().findViewById(ViewIds.tv_car_make_model_plate)).setText(label);
        }

        {
            // The EVP row is hidden only when both the number and the expiry date are empty. When
            // an expiry date is present, " - " and the formatted date follow the number. The
            // filled string resource is parsed as HTML in compact mode.
            CharSequence evpNumber = book.getDriverEvpNumber();
            CharSequence evpExpiry = book.getDriverEvpExpiryDate();
            if ((evpNumber == null || evpNumber.length() == 0)
                    && (evpExpiry == null || evpExpiry.length() == 0)) {
                View tvEvp = requireView().findViewById(ViewIds.tv_evp);
                Intrinsics.checkNotNullExpressionValue(tvEvp, "tv_evp");
                ViewUtils.hide(tvEvp);
            } else {
                View tvEvp = requireView().findViewById(ViewIds.tv_evp);
                Intrinsics.checkNotNullExpressionValue(tvEvp, "tv_evp");
                ViewUtils.show(tvEvp);

                String evpNumberValue = book.getDriverEvpNumber();
                CharSequence exp = book.getDriverEvpExpiryDate();
                String evpSuffix = "";
                if (!(exp == null || exp.length() == 0)) {
                    StringBuilder sb = new StringBuilder();
                    sb.append(" - ");
                    DateFormatter df = DateFormatter.INSTANCE;
                    String expiry = book.getDriverEvpExpiryDate();
                    Intrinsics.checkNotNull(expiry);
                    sb.append(df.formatDate(expiry));
                    evpSuffix = sb.toString();
                }

                String evpText = getString(R.string.evp, evpNumberValue, evpSuffix);
                ((com.qupworld.lib.ui.TextView) requireView().findViewById(ViewIds.tv_evp))
                        .setText(HtmlCompat.fromHtml(evpText, HtmlCompat.FROM_HTML_MODE_COMPACT));
            }
        }

        {
            Book.Rating rating = book.getRating();
            // Falls back to "5.0" when there is no rating, no stars, or no times recorded. The
            // times <= 0 check also keeps the division below from dividing by zero.
            if (rating == null || (rating.getStars() == 0) || (rating.getTimes() <= 0)) {
                ((com.qupworld.lib.ui.TextView) requireView().findViewById(ViewIds.tvStars)).setText("5.0");
            } else {
                int star = rating.getStars();
                // The average is total stars divided by the number of ratings, rounded to one
                // decimal. For example, 47 stars over 10 ratings gives 4.7, and 14 over 3 gives
                // 4.7.
                double averageStarNumber = (double) star / rating.getTimes();
                String stars = String.valueOf(CurrencyFormatter.INSTANCE.round(averageStarNumber, 1));
                ((com.qupworld.lib.ui.TextView) requireView().findViewById(ViewIds.tvStars)).setText(stars);
            }
        }

        {
            BookDetailViewModel companyProvider = getViewModel();
            Intrinsics.checkNotNull(companyProvider);
            // The company row shows only when the view model allows company names and the booking
            // has a non-empty company name.
            if (companyProvider.isShowCompanyName()) {
                CharSequence company = book.getCompanyName();
                if (!(company == null || company.length() == 0)) {
                    com.qupworld.lib.ui.TextView tvCompany = (com.qupworld.lib.ui.TextView) requireView().findViewById(ViewIds.tv_company);
                    CharSequence companyValue = book.getCompanyName();
                    tvCompany.setText(companyValue);

                    Intrinsics.checkNotNullExpressionValue(tvCompany, "");
                    ViewUtils.show(tvCompany);
                } else {
                    View tvCompany = requireView().findViewById(ViewIds.tv_company);
                    Intrinsics.checkNotNullExpressionValue(tvCompany, "tv_company");
                    ViewUtils.hide(tvCompany);
                }
            } else {
                View tvCompany = requireView().findViewById(ViewIds.tv_company);
                Intrinsics.checkNotNullExpressionValue(tvCompany, "tv_company");
                ViewUtils.hide(tvCompany);
            }
        }

        {
            // An empty name leaves whatever text the row already had.
            CharSequence driverName = book.getDriverFirstOrFullName();
            if (!(driverName == null || driverName.length() == 0)) {
                ((android.widget.TextView) requireView().findViewById(ViewIds.tvDriverName)).setText(driverName);
            }
        }

        if (book.getDispatch3rd()) {
            View imvCall = requireView().findViewById(ViewIds.imv_call);
            Intrinsics.checkNotNullExpressionValue(imvCall, "imv_call");
            ViewUtils.hide(imvCall);

            View imvChat = requireView().findViewById(ViewIds.imv_chat);
            Intrinsics.checkNotNullExpressionValue(imvChat, "imv_chat");
            ViewUtils.hide(imvChat);

            View line2 = requireView().findViewById(ViewIds.line2);
            Intrinsics.checkNotNullExpressionValue(line2, "line2");
            ViewUtils.hide(line2);

            View tvStars = requireView().findViewById(ViewIds.tvStars);
            Intrinsics.checkNotNullExpressionValue(tvStars, "tvStars");
            ViewUtils.hide(tvStars);
        }
    }

    /**
     * Builds a new dialog on every call. The view is inflated without a parent, which is why the
     * lint warning is suppressed, and it is attached as the dialog content. On Done, the
     * fragment's note row is updated at once, the keyboard is hidden, the dialog is dismissed, and
     * only the note is sent to updateIntercityBooking.
     */
    @SuppressLint("InflateParams")
    public final void showNoteDialog(String note) {
        Context sheetContext = requireContext();
        Intrinsics.checkNotNullExpressionValue(sheetContext, "requireContext()");
        bottomSheetDialog = ViewUtils.createBottomSheetDialog(sheetContext);

        LayoutInflater inflater = getLayoutInflater();
        View noteSheet = inflater.inflate(R.layout.intercity_note_view, null);

        BottomSheetDialog sheetDialog = bottomSheetDialog;
        if (sheetDialog != null) {
            sheetDialog.setContentView(noteSheet);
        }

        EditText edtNote = (EditText) noteSheet.findViewById(R.id.edtNote);
        View tvCancel = noteSheet.findViewById(R.id.tvCancel);
        View tvDone = noteSheet.findViewById(R.id.tvDone);
        TextView tvLength = (TextView) noteSheet.findViewById(R.id.tvLength);

        {
            CharSequence current = note;
            // Prefills the editor with the cursor at the end. The counter is written here only for
            // a non-empty note; otherwise it keeps its layout text until the first edit.
            if (current != null && current.length() != 0) {
                edtNote.setText(current);
                int length = edtNote.getText().length();
                edtNote.setSelection(length);

                    // For example, a 42-character note shows "42/1000".
                    String label = String.format("%s/1000", Arrays.copyOf(new Object[]{Integer.valueOf(length)}, 1));
                Intrinsics.checkNotNullExpressionValue(label, "java.lang.String.format(format, *args)");
                tvLength.setText(label);
            }
        }

        ViewUtils.setOnClick(tvCancel, new Function1<View, Unit>() {
            @Override
            public Unit invoke(View it) {
                Intrinsics.checkNotNullParameter(it, "it");
                BottomSheetDialog dialog = bottomSheetDialog;
                if (dialog != null) {
                    dialog.dismiss();
                }
                return Unit.INSTANCE;
            }
        });

        ViewUtils.setOnClick(tvDone, new Function1<View, Unit>() {
            @Override
            public Unit invoke(View it) {
                Intrinsics.checkNotNullParameter(it, "it");
                String noteText = edtNote.getText().toString();
                boolean hasText = noteText.length() > 0;

                // An empty note sets the row to empty text with the "add" label, and it is still
                // sent to the view model.
                if (hasText) {
                    ((android.widget.TextView) requireView().findViewById(ViewIds.tvNote)).setText(noteText);
                    ((android.widget.TextView) requireView().findViewById(ViewIds.tvEditNote)).setText(getString(R.string.change));
                } else {
                    ((android.widget.TextView) requireView().findViewById(ViewIds.tvNote)).setText("");
                    ((android.widget.TextView) requireView().findViewById(ViewIds.tvEditNote)).setText(getString(R.string.add));
                }

                hideKeyboard();

                BottomSheetDialog dialog = bottomSheetDialog;
                if (dialog != null) {
                    dialog.dismiss();
                }

                BookDetailViewModel provider = getViewModel();
                Intrinsics.checkNotNull(provider);
                // Pickup, destination and services are passed as null so that only the note
                // changes. onActivityResult makes the matching calls for the other fields.
                provider.updateIntercityBooking(bookId, noteText, null, null, null);
                return Unit.INSTANCE;
            }
        });

        // The count is read from the EditText itself, not from the string the callback receives.
        ViewUtils.onTextChanged(edtNote, new Function1<String, Unit>() {
            @Override
            public Unit invoke(String it) {
                Intrinsics.checkNotNullParameter(it, "it");
                    String label = String.format("%s/1000", Arrays.copyOf(new Object[]{Integer.valueOf(edtNote.getText().length())}, 1));
                Intrinsics.checkNotNullExpressionValue(label, "java.lang.String.format(format, *args)");
                tvLength.setText(label);
                return Unit.INSTANCE;
            }
        });

        {
            BottomSheetDialog dialog = bottomSheetDialog;
            if (dialog != null) {
                // Once the dialog is showing, its content view has a parent, and that parent's
                // behavior is switched to expanded so the editor opens fully. If there is no
                // parent yet, nothing is changed.
                dialog.setOnShowListener(new DialogInterface.OnShowListener() {
                    @Override
                    public final void onShow(DialogInterface unused) {
                        ViewParent container = noteSheet == null ? null : noteSheet.getParent();
                        if (container == null) {
                            return;
                        }

                        BottomSheetBehavior behavior = BottomSheetBehavior.from((View) container);
                        Intrinsics.checkNotNullExpressionValue(behavior, "from(v as View)");
                        behavior.setState(BottomSheetBehavior.STATE_EXPANDED);
                    }
                });
            }
        }

        {
            BottomSheetDialog dialog = bottomSheetDialog;
            if (dialog != null) {
                dialog.show();
            }
        }

        // The keyboard is requested only after show() has been called on the dialog.
        showKeyboard(edtNote);
    }

    /**
     * Intrinsics.areEqual tolerates null, so a null code falls through to the generic server
     * message.
     */
    public final void showErrorMessage(String message) {
        if (Intrinsics.areEqual(message, "OUT_ZONE")) {
            FragmentActivity activity = requireActivity();
            Intrinsics.checkNotNullExpressionValue(activity, "requireActivity()");
            String text = getString(R.string.out_zone);
            Intrinsics.checkNotNullExpressionValue(text, "getString(R.string.out_zone)");
            ViewUtils.showMessage(activity, text, false);
        } else {
            FragmentActivity activity = requireActivity();
            Intrinsics.checkNotNullExpressionValue(activity, "requireActivity()");
            String text = getString(R.string.error_server_unavailable);
            Intrinsics.checkNotNullExpressionValue(text, "getString(R.string.error_server_unavailable)");
            ViewUtils.showMessage(activity, text, false);
        }
    }

    /**
     * Ignores null results, missing bookings and any status other than 1, which leaves the time
     * row untouched in those cases.
     */
    public final void showTripDuration(TripDurationInfo tripDuration) {
        if (tripDuration == null) {
            return;
        }

        Book book = getBook();
        if (book == null) {
            return;
        }

        if (book.getStatus() == 1) {
            // The duration is scaled by the last time factor and then truncated to a long. For
            // example, 615 × 1.2 = 738.0 becomes 738, which is passed with 60 as the rounding
            // step.
            float adjusted = tripDuration.getDuration() * timeFactor;
            DateFormatter df = DateFormatter.INSTANCE;
            Context context = requireContext();
            Intrinsics.checkNotNullExpressionValue(context, "requireContext()");
            long actualDuration = (long) adjusted;
            long roundTime = 60L;
            String timeText = df.formatDuration(actualDuration, roundTime, context);

            View tvTime = requireView().findViewById(ViewIds.tvTime);
            Intrinsics.checkNotNullExpressionValue(tvTime, "tvTime");
            ViewUtils.show(tvTime);

            ((android.widget.TextView) requireView().findViewById(ViewIds.tvTime)).setTypeface(Typeface.DEFAULT_BOLD);
            ((android.widget.TextView) requireView().findViewById(ViewIds.tvTime)).setText(timeText);
        }
    }

    /**
     * The tip, flight-fee, flight-mode and rate rows are never shown again anywhere in this class.
     * cardTrack and the extra-destination rows are shown again only by the later steps of bindBook
     * and its helpers.
     */
    public final void hideTipViews() {
        {
            View tvTipValue = requireView().findViewById(ViewIds.tv_tip_value);
            Intrinsics.checkNotNullExpressionValue(tvTipValue, "tv_tip_value");
            ViewUtils.hide(tvTipValue);
        }
        {
            View vTip = requireView().findViewById(ViewIds.v_tip);
            Intrinsics.checkNotNullExpressionValue(vTip, "v_tip");
            ViewUtils.hide(vTip);
        }
        {
            View tvTip = requireView().findViewById(ViewIds.tv_tip);
            Intrinsics.checkNotNullExpressionValue(tvTip, "tv_tip");
            ViewUtils.hide(tvTip);
        }
        {
            View tvFlightFee = requireView().findViewById(ViewIds.tv_flight_fee);
            Intrinsics.checkNotNullExpressionValue(tvFlightFee, "tv_flight_fee");
            ViewUtils.hide(tvFlightFee);
        }
        {
            View flightMode = requireView().findViewById(ViewIds.tv_flight_info_mode);
            Intrinsics.checkNotNullExpressionValue(flightMode, "tv_flight_info_mode");
            ViewUtils.hide(flightMode);
        }
        {
            View cardTrack = requireView().findViewById(ViewIds.cardTrack);
            Intrinsics.checkNotNullExpressionValue(cardTrack, "cardTrack");
            ViewUtils.hide(cardTrack);
        }
        {
            View tvExDestination = requireView().findViewById(ViewIds.tvExDestination);
            Intrinsics.checkNotNullExpressionValue(tvExDestination, "tvExDestination");
            ViewUtils.hide(tvExDestination);
        }
        {
            View tvEditExDestination = requireView().findViewById(ViewIds.tvEditExDestination);
            Intrinsics.checkNotNullExpressionValue(tvEditExDestination, "tvEditExDestination");
            ViewUtils.hide(tvEditExDestination);
        }
        {
            View tvTypeRate = requireView().findViewById(ViewIds.tv_type_rate);
            Intrinsics.checkNotNullExpressionValue(tvTypeRate, "tv_type_rate");
            ViewUtils.hide(tvTypeRate);
        }
        {
            View vTypeRate = requireView().findViewById(ViewIds.v_type_rate);
            Intrinsics.checkNotNullExpressionValue(vTypeRate, "v_type_rate");
            ViewUtils.hide(vTypeRate);
        }
    }

    /**
     * Hides the promo label, the value and the divider together. bindFare calls this when there is
     * no promo text.
     */
    public final void hidePromoViews() {
        {
            View tvPromo = requireView().findViewById(ViewIds.tv_promo);
            Intrinsics.checkNotNullExpressionValue(tvPromo, "tv_promo");
            ViewUtils.hide(tvPromo);
        }
        {
            View tvPromoValue = requireView().findViewById(ViewIds.tv_promo_value);
            Intrinsics.checkNotNullExpressionValue(tvPromoValue, "tv_promo_value");
            ViewUtils.hide(tvPromoValue);
        }
        {
            View vPromo = requireView().findViewById(ViewIds.v_promo);
            Intrinsics.checkNotNullExpressionValue(vPromo, "v_promo");
            ViewUtils.hide(vPromo);
        }
    }

    /**
     * The reverse of hidePromoViews. bindFare fills the value text right after calling it.
     */
    public final void showPromoViews() {
        {
            View tvPromo = requireView().findViewById(ViewIds.tv_promo);
            Intrinsics.checkNotNullExpressionValue(tvPromo, "tv_promo");
            ViewUtils.show(tvPromo);
        }
        {
            View tvPromoValue = requireView().findViewById(ViewIds.tv_promo_value);
            Intrinsics.checkNotNullExpressionValue(tvPromoValue, "tv_promo_value");
            ViewUtils.show(tvPromoValue);
        }
        {
            View vPromo = requireView().findViewById(ViewIds.v_promo);
            Intrinsics.checkNotNullExpressionValue(vPromo, "v_promo");
            ViewUtils.show(vPromo);
        }
    }

    /**
     * Opens the location picker starting from the booking's current pickup and destination. Its
     * result is handled in onActivityResult under the same request code.
     */
    public final void openLocationPicker() {
        Book book = getBook();
        if (book == null) {
            return;
        }

        Intent intent = LocationActivity.createIntent(requireActivity(), LocationActivity.Type.FROM,
                book.getPickup(), book.getDestination(), true, true, false);
        startActivityForResult(intent, 1025);
    }

    /**
     * Ignores any result that is not RESULT_OK, including cancellation, so nothing is sent.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (resultCode != Activity.RESULT_OK) {
            return;
        }

        // A missing extra, or one that is not a Place, is sent as null for that address.
        if (requestCode == 1025) {
            // A missing extra, or one that is not a Place, becomes null for that address in
            // the update.
            Serializable destination = data == null ? null : data.getSerializableExtra("destination");
            Place destinationAddress = destination instanceof Place ? (Place) destination : null;

            Serializable pickup = data == null ? null : data.getSerializableExtra("pickup");
            Place pickupAddress = pickup instanceof Place ? (Place) pickup : null;

            BookDetailViewModel provider = getViewModel();
            Intrinsics.checkNotNull(provider);
            provider.updateIntercityBooking(bookId, null, pickupAddress, destinationAddress, null);
        }

        // Handles the added-services result, which comes in the "additionalService" extra as an
        // ArrayList.
        if (requestCode == 104) {
            Serializable services = data == null ? null : data.getSerializableExtra("additionalService");
            ArrayList<AddService> servicesArrayList = services instanceof ArrayList
                    ? (ArrayList<AddService>) services : null;

            Book book = getBook();
            if (book == null) {
                return;
            }

            List<AddService> originalAddServices = book.getBookAddServices();
            if (originalAddServices != null && servicesArrayList != null) {
                // zip pairs the two lists by position and stops at the shorter one. For example, 3
                // returned services and 2 stored ones give only 2 pairs.
                List<Pair<AddService, AddService>> pairs = CollectionsKt.zip(servicesArrayList, originalAddServices);
                boolean changed = false;

                if (!(pairs instanceof Collection) || !pairs.isEmpty()) {
                    Iterator<Pair<AddService, AddService>> iterator = pairs.iterator();
                    while (iterator.hasNext()) {
                        Pair<AddService, AddService> pair = iterator.next();
                        AddService newService = pair.component1();

                        AddService current = pair.component2();

                        // A pair counts as changed only when both sides have the same _id and a
                        // different active flag. Pairs whose ids differ are skipped. For example,
                        // stored [A active, B inactive] and returned [A active, B active] differ
                        // at B, so an update is sent.
                        if (Intrinsics.areEqual(newService.get_id(), current.get_id())
                                && newService.getActive() != current.getActive()) {
                            changed = true;
                            break;
                        }
                    }
                }

                if (changed) {
                    BookDetailViewModel provider = getViewModel();
                    Intrinsics.checkNotNull(provider);
                    // The whole returned list is sent, not just the entries that changed.
                    provider.updateIntercityBooking(bookId, null, null, null, servicesArrayList);
                }
            }
        }
    }

    /**
     * An empty driverPhone stops the call even when vhcPhone is set, because the check comes
     * first. With VoIP off, the chosen number is dialled directly. With VoIP on, the booking's
     * VoIP account, driver name and mobile-first flag go to the call options.
     */
    public final void callDriver() {
        if (driverPhone.length() == 0) {
            FragmentActivity activity = getActivity();
            if (activity != null) {
                ViewUtils.showMessageResource(activity, R.string.none_phone, false);
            }
            return;
        }

        // The vehicle phone wins whenever it is non-empty. The driver phone is used only as the
        // fallback.
        String phone = TextUtils.isEmpty(vhcPhone) ? driverPhone : vhcPhone;
        BookDetailViewModel provider = getViewModel();
        Intrinsics.checkNotNull(provider);

        if (!provider.isCallDriverVoipEnabled()) {
            callPhone(phone);
            return;
        }

        Book book = getBook();
        if (book == null) {
            return;
        }

        String voipAccount = book.getVoipAccount();
        String driverName = book.getDriverFirstOrFullName();
        BookDetailViewModel mobileProvider = getViewModel();
        Intrinsics.checkNotNull(mobileProvider);
        boolean showMobileFirst = mobileProvider.isCallDriverMobileEnabled();

        showCallOptions(voipAccount, phone, driverName, showMobileFirst, bookId);
    }

    /**
     * A null driverInfo skips the merge but still redraws the driver card.
     */
    public final void updateDriverInfo(DriverInfo driverInfo) {
        Book book = getBook();
        if (book == null) {
            return;
        }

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

            BookDetailViewModel provider = getViewModel();
            Intrinsics.checkNotNull(provider);
            // Stores the merged booking in the view model so that bindDriverInfo, which looks the
            // booking up again through getBook, shows the new fields. bindPhoneNumbers then
            // recomputes the numbers from the new driver phone.
            provider.setBook(book);
            bindPhoneNumbers(book);
        }

        bindDriverInfo();
    }
}
