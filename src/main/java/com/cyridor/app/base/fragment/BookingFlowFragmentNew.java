/*
 * Runs the booking screen. A RecyclerView of cards, each an inner BookingCard subclass, lets the
 * user set the route, vehicle, time, extras, company, requirements, vouchers, payment and driver
 * notes in the shared BookingManager. Every BookingManager event re-checks which cards show and
 * whether Confirm or Continue is offered. Confirm either offers the job straight to a selected
 * vehicle or, after a sign-in check, builds a ClientJob with JSON tags and payment instructions
 * and submits it as a plain booking, a shared ride or a join of an existing shared job. The
 * BookerResponseHandler callbacks hide the "BOOK_RIDE" progress dialog and then open the ride
 * tracker or show an error. Dialog fragments opened by the cards send their values back through
 * onActivityResult with request codes 501 to 503.
 */
package com.cyridor.app.base.fragment;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentTransaction;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.SimpleItemAnimator;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.TimePicker;
import android.widget.Toast;

import com.cyridor.app.activity.util.TextResUtils;
import com.cyridor.app.base.CustomToolbar;
import com.cyridor.app.base.CyriDorAppBase;
import com.cyridor.app.base.CyriDorAppSettings;
import com.cyridor.app.base.activity.CyriDorBase;
import com.cyridor.app.base.dialog.BookingFlowInfoDialogFragment;
import com.cyridor.app.base.dialog.BookingFlowRequirementsDialogFragment;
import com.cyridor.app.base.dialog.CustomConfirmDialog;
import com.cyridor.app.base.dialog.HailWaitForDriverResponseDialog;
import com.cyridor.app.base.fragment.adapter.BookingFlowNewRecyclerAdapter;
import com.cyridor.app.live.VehicleItemMap.VehicleItem;
import com.cyridor.app.managers.BookerManager;
import com.cyridor.app.managers.BookerManager.BookerResponseHandler;
import com.cyridor.app.managers.BookingManager;
import com.cyridor.app.managers.BookingManager.BookingManagerEvent;
import com.cyridor.app.managers.BookingManager.BookingManagerListener;
import com.cyridor.app.managers.ClientSessionManager;
import com.cyridor.app.managers.ClientSessionManager.ClientSessionListener;
import com.cyridor.app.managers.PaymentMethodManager.PaymentMethod;
import com.cyridor.app.managers.ProviderManager.ProviderCapacities.ProviderCapSummary;
import com.cyridor.app.managers.ProviderManager.ProviderListItem;
import com.cyridor.app.managers.VehicleInfoMap;
import com.cyridor.app.util.CustomExceptionHandler;
import com.cyridor.app.util.JSONMapper;
import com.cyridor.common.data.job.extra.ClientPaymentInfo;
import com.cyridor.common.data.job.extra.JobClientInfo;
import com.cyridor.common.data.payment.PaymentType;
import com.cyridor.common.data.payment.instruction.BilledPayData;
import com.cyridor.common.data.payment.instruction.PaymentInstruction;
import com.cyridor.common.data.payment.instruction.VoucherPayData;
import com.cyridor.common.data.payment.voucher.Voucher;
import com.cyridor.common.data.rideback.RidebackJob;
import com.cyridor.datatypes.PaymentHelper;
import com.cyridor.datatypes.ridepoint.CustomLocation;
import com.cyridor.datatypes.ridepoint.RidePoint;
import com.cyridor.devicetracker.datatypes.BaseClient;
import com.cyridor.devicetracker.datatypes.ClientJob;
import com.cyridor.devicetracker.datatypes.JobOfferStatus;
import com.cyridor.devicetracker.datatypes.RideShareTicket;
import com.cyridor.devicetracker.datatypes.ShareExtra;
import com.cyridor.geo.RouteUpdater;
import com.cyridor.job.requirement.JobFieldRequirement;
import com.cyridor.job.requirement.Requirement;
import com.cyridor.live.LiveImageSource.BitmapPack;
import com.cyridor.panama.app.R;
import com.cyridor.util.TimeFormatter;

import java.lang.reflect.Constructor;
import java.lang.reflect.InvocationTargetException;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

import jp.wasabeef.recyclerview.animators.FadeInAnimator;

import org.codehaus.jackson.node.TextNode;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class BookingFlowFragmentNew extends Fragment implements BookingManagerListener, ClientSessionListener, BookerResponseHandler
{
    /**
     * Set in onCreateView from the hosting activity, which must be a CyriDorBase. It is null until
     * a view has been created, and the cards and callbacks assume that has happened.
     */
    CyriDorBase mActivity;
    /**
     * Gives access to every manager this fragment reads and writes. The booking selections live in
     * its BookingManager, not in this fragment, so they outlive the fragment's views.
     */
    CyriDorAppBase mApp;

    RecyclerView mCardsRecyclerView;
    private Button mContinueButton;
    private Button mConfirmButton;
    /**
     * Owns the cards for the current view and is replaced on each onCreateView. Its unsubscribeAll
     * must run before it is dropped so the old cards stop reacting to BookingManager events.
     */
    BookingFlowNewRecyclerAdapter mCardRecyclerAdapter;

    /**
     * Back stack name of the sign-in transaction that signInAndBook commits, so back returns to
     * this screen.
     */
    public static final String BACKSTACK_KEY_SIGN_IN = "SignInFragment";

    /**
     * Takes no arguments; all booking state is read from the application's managers when the view
     * is created.
     */
    public static BookingFlowFragmentNew newInstance()
    {
        return new BookingFlowFragmentNew();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
    {
        // Listeners are registered here and removed in onDestroy. From then on every
        // BookingManager event calls refresh, and payment-account changes reload the payment
        // methods.
        mApp = (CyriDorAppBase) getActivity().getApplication();
        mApp.getBookingManager().addListener(this);
        mApp.getClientSessionManager().subscribe(this);
        mActivity = (CyriDorBase) getActivity();
        // The toolbar is looked up in the activity's layout, so that layout must have R.id.toolbar
        // and it must be a CustomToolbar.
        CustomToolbar toolbar = ((CustomToolbar) getActivity().findViewById(R.id.toolbar));
        toolbar.showHeader();
        toolbar.setHeader(getString(R.string.Make_booking));

        View view = inflater.inflate(R.layout.fragment_booking_flow_new, container, false);
        mCardsRecyclerView = (RecyclerView) view.findViewById(R.id.fragment_booking_flow_recycler_view_cards);
        mConfirmButton = (Button) view.findViewById(R.id.fragment_booking_flow_button_confirm);
        mContinueButton = (Button) view.findViewById(R.id.fragment_booking_flow_button_continue);

        // Add, remove and move run for 250 ms each. Change animations have zero duration and are
        // switched off, so notifyCardChanged rebinds a card in place instead of cross-fading it.
        mCardsRecyclerView.setItemAnimator(new FadeInAnimator());
        mCardsRecyclerView.setLayoutManager(new LinearLayoutManager(getActivity()));
        mCardsRecyclerView.getItemAnimator().setAddDuration(250);
        mCardsRecyclerView.getItemAnimator().setRemoveDuration(250);
        mCardsRecyclerView.getItemAnimator().setMoveDuration(250);
        mCardsRecyclerView.getItemAnimator().setChangeDuration(0);
        ((SimpleItemAnimator) mCardsRecyclerView.getItemAnimator()).setSupportsChangeAnimations(false);

        // A view made again from the back stack gets a new adapter, so the old one's cards stop
        // listening first.
        if (mCardRecyclerAdapter != null) {
            mCardRecyclerAdapter.unsubscribeAll();
        }
        // A new adapter for each view. The cards below are new instances too, each bound to this
        // fragment through its bookingFragment field.
        mCardRecyclerAdapter = new BookingFlowNewRecyclerAdapter(getActivity());
        mCardsRecyclerView.setAdapter(mCardRecyclerAdapter);

        // Add booking cards
        mCardRecyclerAdapter.addBookingCard(new BookingCardRoute());
        // Cards are listed in the order they are added. The voucher card is added only when
        // CyriDorAppSettings.isBranded is set, so the positions of the cards after it shift by one
        // between the two settings.
        mCardRecyclerAdapter.addBookingCard(new BookingCardSelectedVehicle());
        mCardRecyclerAdapter.addBookingCard(new BookingCardDate());
        mCardRecyclerAdapter.addBookingCard(new BookingCardExtra());
        mCardRecyclerAdapter.addBookingCard(new BookingCardCompany());
        mCardRecyclerAdapter.addBookingCard(new BookingCardRequirements());
        if (CyriDorAppSettings.isBranded) {
            mCardRecyclerAdapter.addBookingCard(new BookingCardVoucher());
        }
        mCardRecyclerAdapter.addBookingCard(new BookingCardEstimatedPrice());
        mCardRecyclerAdapter.addBookingCard(new BookingCardPayment());
        mCardRecyclerAdapter.addBookingCard(new BookingCardInfo());

        // Subscribes every added card to BookingManager, so each card can ask the adapter to
        // rebind it on the events it watches.
        mCardRecyclerAdapter.subscribeAll();

        //region onClick Confirm/Continue/Submit
        mConfirmButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(final View v) {
                // A selected vehicle skips the sign-in prompt and the company checks.
                // hailSelectedVehicle offers the job straight to that vehicle, and it returns
                // without any message when no session is open.
                if (mApp.getBookingManager().getSelectedVehicle() != null)
                {
                    hailSelectedVehicle();
                }
                else
                {
                    // With no selected vehicle, the visible company count decides. A count of 0
                    // shows an error and books nothing. A count of 1 calls setCompanySelection
                    // before booking. A count of 2 or more books with whatever company the user
                    // picked, which BookingCardCompany requires before Confirm appears.
                    if (mApp.getBookingManager().getNormalBookVisibleCompanyCount() == 0) {
                        Toast toast = Toast.makeText(getActivity(), getString(R.string.booking_error_no_providers_found), Toast.LENGTH_SHORT);
                        toast.show();
                    }
                    else if (mApp.getBookingManager().getNormalBookVisibleCompanyCount() == 1)
                    {
                        mApp.getBookingManager().setCompanySelection();
                        signInAndBook();
                    } else {
                        signInAndBook();
                    }
                }
            }
        });

        mContinueButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(final View v) {
                // Continue shows only while some card's conditions are unmet. It opens
                // BookingFlowContinueFragmentNew instead of booking.
                mActivity.replaceFragment(new BookingFlowContinueFragmentNew());
            }
        });
        //endregion

        refresh();

        return view;
    }

    @Override
    public void onDestroy()
    {
        // Any exception while detaching is recorded with CustomExceptionHandler instead of being
        // thrown, so super.onDestroy still runs. If onCreateView never ran, mApp is null and this
        // catch is where it ends.
        try {
            mApp.getBookingManager().removeListener(this);
            mApp.getClientSessionManager().unsubscribe(this);
            mCardRecyclerAdapter.unsubscribeAll();
        } catch (Exception e) {CustomExceptionHandler.saveException(e);}
        super.onDestroy();
    }

    @Override
    public void onBookingManagerEvent(BookingManagerEvent event) {
        // Every event, of any kind, re-checks the buttons and the visible cards. Separately, each
        // card rebinds itself from its own listener for the events it watches.
        refresh();
    }

    public void refresh() {

        // Continue and Confirm are never shown together. For example, Confirm appears only once
        // the pick-up point is valid, a company is resolvable or not needed, a payment option is
        // set when one is available, and required flight numbers are entered.
        mContinueButton.setVisibility(mCardRecyclerAdapter.areAllConditionsMet() ? View.GONE : View.VISIBLE);
        mConfirmButton.setVisibility(mCardRecyclerAdapter.areAllConditionsMet() ? View.VISIBLE : View.GONE);

        mCardRecyclerAdapter.refreshVisible();
    }

    @Override
    public void onClientSessionEvent(int event, Object data)
    {
        // Other events are ignored.
        switch (event)
        {
            // When the signed-in user's payment accounts change, the BookingManager reloads its
            // payment methods so the payment card sees the new set.
            case ClientSessionManager.EVENT_PAYMENT_ACCOUNTS_CHANGED:
                mApp.getBookingManager().refreshPaymentMethods();
                break;
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data)
    {
        // Only successful results are handled here. Every other result code is passed to the
        // superclass.
        if (resultCode == Activity.RESULT_OK)
        {
            // The prefix test lets through codes whose decimal form starts with 50.
            // BookingCardInfo sends 501 and 502 and BookingCardRequirements sends 503, all through
            // setTargetFragment. A code such as 504 passes the test but matches no branch and
            // changes nothing.
            if (Integer.toString(requestCode).startsWith("50"))
            {
                // 501: pick-up info, 502: other info, 503: flight numbers
                if (requestCode == 501)
                {
                    // Both info dialogs return their text under the "info" extra. data is read
                    // without a null check, so a RESULT_OK here must come with an Intent.
                    String info = data.getStringExtra("info");
                    mApp.getBookingManager().setPickupInfo(info);
                } else if (requestCode == 502)
                {
                    String info = data.getStringExtra("info");
                    mApp.getBookingManager().setInfo(info);
                } else if (requestCode == 503)
                {
                    // The requirements dialog returns both flight numbers at once, so both stored
                    // values are overwritten. getStringExtra gives null for an extra that was not
                    // sent.
                    String from = data.getStringExtra("from");
                    String to = data.getStringExtra("to");
                    mApp.getBookingManager().setFlightNumberFrom(from);
                    mApp.getBookingManager().setFlightNumberTo(to);
                }
            }
        }
        else
        {
            super.onActivityResult(requestCode, resultCode, data);
        }
    }

    public void book()
    {
        // A positive shared job id means the user is joining an existing shared ride. That takes
        // the separate bookShared path and skips everything below.
        if (mApp.getBookingManager().getSharedJobId()  > 0) {
            bookShared();
        } else {
            try
            {
                // Starts from a default job. The route must be assigned before setRouteData,
                // because setRouteData writes the address texts onto job.mRoute.
                ClientJob job = ClientJob.createDefault();

                // Get the route out of the booking manager
                job.mRoute = mApp.getBookingManager().getRouteUpdater().getRoute();
                setRouteData(job);

                // A ride-back id links this booking to an earlier job. When the booker manager
                // finds that job, it overrides the provider choice for the company and the
                // provider tags.
                RidebackJob rb = null;
                if (mApp.getBookingManager().getRidebackId() != null)
                {
                    rb = mApp.getBookerManager().getRidebackJob(mApp.getBookingManager().getRidebackId());
                }

                // Get the provider
                ProviderListItem providerItem = getProviderListItem();
                // Company precedence is the ride-back company, then the resolved provider's
                // dispatch id, then the selected vehicle's company. If none applies, mCompanyId
                // keeps the value set by createDefault.
                if (rb != null)
                {
                    // Consider the job linked to the ride back
                    job.mCompanyId = rb.company_id;
                }
                else if(providerItem != null)
                {
                    job.mCompanyId = providerItem.mProvider.mDispatchId;
                }
                else if (mApp.getBookingManager().getSelectedVehicle() != null)
                {
                    job.mCompanyId = mApp.getBookingManager().getSelectedVehicle().mVehicleInfo.mCompanyId;
                }

                job.mAccount.mSource = ClientJob.SOURCE_MOBILE;

                // The tags become job.mExtra.mTags as one JSON string, for example
                // {"passengers":2,"bags":1,"pidx":…,"pname":…,"clients":[…],"nodes":{…}}. pidx and
                // pname follow the ride-back-then-provider order and are left out when only a
                // vehicle, or nothing, decides the company.
                JSONObject tags = new JSONObject();
                tags.put("passengers", mApp.getBookingManager().getPassengers());
                tags.put("bags", mApp.getBookingManager().getBags());

                if (rb != null) {
                    tags.put("pidx", rb.provider_idx);
                    tags.put("pname", rb.provider_name);
                } else if (providerItem != null) {
                    tags.put("pidx", providerItem.mProvider.mIdx);
                    tags.put("pname", providerItem.mProvider.mName);
                }

                // clients holds one entry: the signed-in profile with its payment instructions,
                // the vouchers first and then the chosen payment method. getClientInfo reads the
                // session profile, which signInAndBook makes sure of before calling book.
                JSONArray clients = new JSONArray();
                JobClientInfo clientInfo = getClientInfo();
                // Now, payment instructions
                ClientPaymentInfo payInfo = new ClientPaymentInfo();
                addSelectedVouchersToPaymentInfo(payInfo);
                // The company id passed on is the one chosen above. For a ride-back booking, the
                // card lookup therefore uses the ride-back company while the processor still comes
                // from the resolved provider item.
                addPaymentMethodsToPaymentInfo(payInfo, job.mCompanyId, providerItem != null ?
                    Integer.valueOf(providerItem.mCardPayProcessor) : null);
                clientInfo.pay_info = payInfo;
                clients.put(JSONMapper.toJSON(clientInfo));
                tags.put("clients", clients);

                // flight info
                String from = mApp.getBookingManager().getFlightNumberFrom();
                String to = mApp.getBookingManager().getFlightNumberTo();
                // Null and empty flight numbers both count as absent. nodes is added only when at
                // least one is present; for example, from "AB123" alone gives
                // {"from":{"flight":"AB123"}}.
                boolean fromSpecified = from != null && from.length() > 0;
                boolean toSpecified = to != null && to.length() > 0;

                if (fromSpecified || toSpecified) {
                    JSONObject nodes = new JSONObject();

                    if (fromSpecified) {
                        JSONObject pickup = new JSONObject();
                        pickup.put("flight", from);
                        nodes.put("from", pickup);
                    }

                    if (toSpecified) {
                        JSONObject dropoff = new JSONObject();
                        dropoff.put("flight", to);
                        nodes.put("to", dropoff);
                    }

                    tags.put("nodes", nodes);
                }

                job.mExtra.mTags = tags.toString();

                // Add the extra info if not empty
                String pickupInfo = mApp.getBookingManager().getPickupInfo();
                String info = mApp.getBookingManager().getInfo();

                // Joins the pick-up note and the other note into one text. With "Gate 3" and "Call
                // me" it reads the Pick_up_info label, ": Gate 3", a newline, then the Other_info
                // label and ": Call me". The other-info label is added only after a pick-up note,
                // so "Call me" alone is sent without a label. With neither note, mInfo is left as
                // it was.
                StringBuilder fullInfo = new StringBuilder();

                if (pickupInfo != null && pickupInfo.length() > 0)
                {
                    fullInfo.append(mApp.getString(R.string.Pick_up_info) + ": ");
                    fullInfo.append(pickupInfo + "\n");

                    if (info != null && info.length() > 0)
                    {
                        fullInfo.append(mApp.getString(R.string.Other_info) + ": ");
                    }
                }

                if (info != null && info.length() > 0) {
                    fullInfo.append(info);
                }

                if (fullInfo.length() > 0)
                {
                    job.mExtra.mInfo = fullInfo.toString();
                }

                // vehicletype
                if (mApp.getBookingManager().getVehicleType() != null && mApp.getBookingManager().getVehicleType().type != 0)
                {
                    job.mExtra.mVehicleType = mApp.getBookingManager().getVehicleType().type;
                }

                // Add reference
                job.mExtra.mReference = mApp.getBookingManager().getReference();
                job.mExtra.mProject = mApp.getBookingManager().getProject();
                job.mExtra.mCostCode = mApp.getBookingManager().getCostCode();

                // Add payment account
                if (mApp.getPaymentMethodManager().getSelectedPaymentOption() != null && mApp.getPaymentMethodManager().getSelectedPaymentOption().getPaymentAccount() != null)
                {
                    if (mApp.getPaymentMethodManager().getSelectedPaymentMethod() != PaymentMethod.BILL)
                    {
                        job.mExtra.mPayWhen = 0;
                    }
                    else
                    {
                        job.mExtra.mPayWhen = 10;
                    }
                }

                // Shared ride extras
                if (mApp.getBookingManager().getSharedRideExtras() != null && mApp.getBookingManager().getSharedRideExtras().mIsSharedRide)
                {
                    if (job.mSharedExtra == null) {
                        job.mSharedExtra = new ShareExtra();
                    }
                    job.mSharedExtra.mIsShared = true;
                    job.mSharedExtra.mOnlyWomen = mApp.getBookingManager().getSharedRideExtras().mOnlyWomen;
                    job.mSharedExtra.mVeriyCompanions = mApp.getBookingManager().getSharedRideExtras().mVeriyCompanions;
                    job.mSharedExtra.mMaxCompanions = mApp.getBookingManager().getSharedRideExtras().mMaxCompanions;
                    job.mSharedExtra.mEarliestPickup = mApp.getBookingManager().getSharedRideExtras().mEarliestPickup;
                    job.mSharedExtra.mLatestArrival = mApp.getBookingManager().getSharedRideExtras().mLatestArrival;

                    job.mSharedExtra.mEarliestPickupText = TimeFormatter.jobWhenStringDate(mApp.getBookingManager().getSharedRideExtras().mEarliestPickup);
                    job.mSharedExtra.mLatestArrivalText = TimeFormatter.jobWhenStringDate(mApp.getBookingManager().getSharedRideExtras().mLatestArrival);
                }


                // From here on, values are added to the job's JSON form, not to the ClientJob: the
                // notification target, the display text of the pick-up time and, when there is a
                // payment account, its details under "accextra".
                JSONObject jobjson = job.toJSON();
                jobjson.put("notify", mApp.getGcmManager().getNotifyJSON());

                jobjson.put("when_text", mApp.getBookingManager().getWhenText());

                if (mApp.getPaymentMethodManager().getSelectedPaymentOption() != null && mApp.getPaymentMethodManager().getSelectedPaymentOption().getPaymentAccount() != null) {
                    jobjson.put("accextra", mApp.getPaymentMethodManager().getSelectedPaymentOption().getPaymentAccount().toJSON());
                }

                if (providerItem != null) {

                    getCardPaymentJson(providerItem.mProvider.mDispatchId, providerItem.mCardPayProcessor);
                }

                // There are three ways to submit. A shared ride goes to book with the ShareExtra
                // JSON. A selected vehicle gets a direct offer. Anything else is a plain book with
                // this fragment as the handler. Each shows the "BOOK_RIDE" progress dialog, which
                // the callbacks later hide by the same tag.
                if (mApp.getBookingManager().getSharedRideExtras() != null && mApp.getBookingManager().getSharedRideExtras().mIsSharedRide)
                {
                    ShareExtra extra = new ShareExtra();
                    extra.mIsShared = true;
                    extra.mOnlyWomen = mApp.getBookingManager().getSharedRideExtras().mOnlyWomen;
                    extra.mVeriyCompanions = mApp.getBookingManager().getSharedRideExtras().mVeriyCompanions;
                    extra.mMaxCompanions = mApp.getBookingManager().getSharedRideExtras().mMaxCompanions;
                    extra.mEarliestPickup = mApp.getBookingManager().getSharedRideExtras().mEarliestPickup;
                    extra.mLatestArrival = mApp.getBookingManager().getSharedRideExtras().mLatestArrival;

                    // Here each text joins the date text and the time text with a space, for
                    // example the date text of mEarliestPickup, then " ", then its time text.
                    extra.mEarliestPickupText = TimeFormatter.jobWhenStringDate(mApp.getBookingManager().getSharedRideExtras().mEarliestPickup) + " " +
                        TimeFormatter.jobWhenStringTime(mApp.getBookingManager().getSharedRideExtras().mEarliestPickup);

                    extra.mLatestArrivalText = TimeFormatter.jobWhenStringDate(mApp.getBookingManager().getSharedRideExtras().mLatestArrival)  + " " +
                        TimeFormatter.jobWhenStringTime(mApp.getBookingManager().getSharedRideExtras().mLatestArrival);

                    JSONObject extrajson = extra.toJSON();
                    mApp.getBookerManager().book(jobjson, extrajson, null, mApp.getGcmManager().getNotifyJSON(), BookingFlowFragmentNew.this);

                    mApp.getInterfaceManager().showProgressDialog("BOOK_RIDE", getResources().getString(R.string.Processing_booking), false, null, getResources().getString(R.string.icon_my_bookings));

                }
                else if (mApp.getBookingManager().getSelectedVehicle() != null)
                {

                    // Both ids are read before the call, so the callbacks use the vehicle that was
                    // selected when the offer was sent, even if the selection changes meanwhile.
                    final int companyJobId = mApp.getBookingManager().getSelectedVehicle().mVehicleInfo.mCompanyId;
                    final int vehicleId = mApp.getBookingManager().getSelectedVehicle().mVehicleInfo.mVehicleId;

                    // The direct offer uses its own handler, so this fragment's onBookingSuccess
                    // never runs for it. The selections are cleared and the tracker opens only
                    // once the driver accepts (waitForDriverResponse).
                    mApp.getInterfaceManager().showProgressDialog("BOOK_RIDE", mApp.getString(R.string.Sending_request_to_driver), false, null, getResources().getString(R.string.icon_my_bookings));

                    // Offer the job directly to the selected vehicle
                    mApp.getBookerManager().offerJob(companyJobId, vehicleId, 0, job, new BookerManager.BookerResponseHandler() {

                        @Override
                        public void onBookingSuccess(long jobId)
                        {
                            // A successful offer is followed by waiting for the vehicle's response
                            // in HailWaitForDriverResponseDialog, which takes over from the progress
                            // dialog.
                            waitForDriverResponse(jobId, companyJobId, vehicleId, new BookerManager.BookerReadCallback() {
                                @Override
                                public void onReadFail(int errorCode) {
                                    // The wait ended without a readable answer, so the no-response
                                    // message is shown. Hiding by tag again does no harm when
                                    // waitForDriverResponse has already hidden the dialog.
                                    mApp.getInterfaceManager().hideProgressDialog("BOOK_RIDE");
                                    Toast.makeText(getActivity(), CyriDorAppSettings.noResponseHailMessage, Toast.LENGTH_SHORT).show();
                                }

                                @Override
                                public void onReadSuccess(long jobId, JobOfferStatus status) {
                                    mApp.getInterfaceManager().hideProgressDialog("BOOK_RIDE");
                                    // A null status ends in the no-response toast. Code 1 shows
                                    // the status text in an alert the user must close with OK.
                                    if (status == null) {
                                        Toast.makeText(getActivity(), CyriDorAppSettings.noResponseHailMessage, Toast.LENGTH_SHORT).show();
                                    } else if (status.mStatus == 1) {
                                        // Show status
                                        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
                                        builder.setMessage(status.mText).setCancelable(false).setNeutralButton(R.string.OK, new DialogInterface.OnClickListener() {
                                            @Override
                                            public void onClick(DialogInterface dialog, int id) {
                                                dialog.cancel();
                                            }
                                        });
                                        AlertDialog alert = builder.create();
                                        alert.show();
                                    } else if (status.mStatus == 5) {
                                        // TODO Handle offer farm out status
                                    } else if (status.mStatus != 0) {
                                        // We got some generic other response
                                        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
                                        // Any other nonzero code gets the same OK-only alert with
                                        // the status text. Code 0 falls through to the no-response
                                        // toast.
                                        builder.setMessage(status.mText).setCancelable(false).setNeutralButton(R.string.OK, new DialogInterface.OnClickListener() {
                                            @Override
                                            public void onClick(DialogInterface dialog, int id) {
                                                dialog.cancel();
                                            }
                                        });
                                        AlertDialog alert = builder.create();
                                        alert.show();
                                    } else {
                                        Toast.makeText(getActivity(), CyriDorAppSettings.noResponseHailMessage, Toast.LENGTH_SHORT).show();
                                    }
                                }
                            });
                        }

                        @Override
                        public void onBookingFail(int errorCode)
                        {
                            // The offer itself failed, so no wait dialog was opened and only the
                            // progress dialog is closed.
                            mApp.getInterfaceManager().hideProgressDialog("BOOK_RIDE");

                            Toast.makeText(getActivity(), CyriDorAppSettings.noResponseHailMessage, Toast.LENGTH_SHORT).show();
                        }

                        @Override
                        public void onRouteUpdateSuccess(long jobId)
                        {
                            // empty
                        }

                        @Override
                        public void onRouteUpdateFail(int errorCode)
                        {
                            // empty
                        }

                        @Override
                        public void onCancelSuccess(long jobId)
                        {
                            // empty
                        }

                        @Override
                        public void onCancelFail(int errorCode)
                        {
                            // empty
                        }

                        @Override
                        public void onJoinJobSuccess(RideShareTicket ticket, ClientJob joblink)
                        {
                            // empty
                        }
                    });
                }
                else
                {
                    // The plain path passes this fragment as the handler, so onBookingSuccess or
                    // onBookingFail below finishes it.
                    mApp.getBookerManager().book(jobjson, null, this);
                    mApp.getInterfaceManager().showProgressDialog("BOOK_RIDE", getResources().getString(R.string.Processing_booking), false, null, getResources().getString(R.string.icon_my_bookings));
                }
            }
            catch(JSONException e)
            {
                // A JSON error here stops the booking before any request is sent or any progress
                // dialog is shown, because every put comes before the send calls. Only the stack
                // trace is printed; the user sees nothing.
                e.printStackTrace();
            }
        }
    }

    /**
     * Fills the address texts of job.mRoute from the BookingManager's ride points. job.mRoute must
     * already be set and both ride points must be non-null. A valid point gives its local text
     * with newlines turned into ", ", so "Main St 5\nTown" becomes "Main St 5, Town". An invalid
     * point gives "".
     */
    private void setRouteData(ClientJob job) {

        RidePoint rpFrom = mApp.getBookingManager().getRidePointFrom();
        RidePoint rpTo = mApp.getBookingManager().getRidePointTo();

        if (rpFrom.isValid())
        {
            job.mRoute.mFromText = rpFrom.getLocation().stringifyLocal().replace("\n", ", ");

            // A CustomLocation replaces that text with its stringifyWithOriginal form, which needs
            // the activity as context.
            if (rpFrom.getLocation() instanceof CustomLocation) {
                job.mRoute.mFromText = ((CustomLocation) rpFrom.getLocation()).stringifyWithOriginal(getActivity()).replace("\n", ", ");
            }
        } else {
            job.mRoute.mFromText = "";
        }
        if (rpTo.isValid())
        {
            job.mRoute.mToText = rpTo.getLocation().stringifyLocal().replace("\n", ", ");

            if (rpTo.getLocation() instanceof CustomLocation) {
                job.mRoute.mToText = ((CustomLocation) rpTo.getLocation()).stringifyWithOriginal(getActivity()).replace("\n", ", ");
            }
        } else {
            job.mRoute.mToText = "";
        }

        // If either end is invalid, distance and duration are set to zero and the route updater's
        // route points are cleared. A job with only a pick-up therefore carries no path or
        // estimates.
        if (!rpTo.isValid() || !rpFrom.isValid())
        {
            job.mRoute.mDistance = 0.0f;
            job.mRoute.mEstDuration = 0;
            mApp.getBookingManager().getRouteUpdater().getRoute().mRoutePoints.clear();
        }
    }

    /**
     * Builds the card-payment JSON (notify target, type "card", stored card id and processor) only
     * when CARD is the selected method, and returns null otherwise. The card's id is read
     * directly, so the payment manager must hold a card for this company and processor.
     */
    @Nullable
    private JSONObject getCardPaymentJson(int companyJobId, int cardPaymentProcessor) throws JSONException {

        JSONObject cardPayInfo = null;
        if (mApp.getPaymentMethodManager().getSelectedPaymentMethod() == PaymentMethod.CARD)
        {
            cardPayInfo = new JSONObject();
            cardPayInfo.put("notify", mApp.getGcmManager().getNotifyJSON());
            cardPayInfo.put("type", "card");
            cardPayInfo.put("card_id", mApp.getPaymentManager().getCardForCompany(companyJobId, cardPaymentProcessor).id);
            cardPayInfo.put("processor", cardPaymentProcessor);
        }

        return cardPayInfo;
    }

    /**
     * Adds one VOUCHER instruction per selected voucher, in list order, each carrying only the
     * voucher id. The list must be non-null; an empty list adds nothing.
     */
    private void addSelectedVouchersToPaymentInfo(ClientPaymentInfo payInfo) {
        // Attach vouchers
        List<Voucher> vlist = mApp.getBookingManager().getSelectedVouchers();
        if (vlist.size() > 0)
        {
            for (Voucher v : vlist)
            {
                VoucherPayData voucherPayData = new VoucherPayData();
                voucherPayData.voucher_id = v.id;
                PaymentInstruction payInst = PaymentHelper.makeInstruction(PaymentType.VOUCHER,
                    voucherPayData, JSONMapper.getMapper());
                payInfo.instructions.add(payInst);
            }
        }
    }

    /**
     * Adds at most one instruction for the selected method, since sm can match only one branch.
     * BILL with an account gives a BILLED instruction with the account id, CASH gives a bare CASH
     * instruction, and CARD gives an APP_CARDPAY instruction. A null method, or BILL without an
     * account, adds nothing.
     */
    private void addPaymentMethodsToPaymentInfo(ClientPaymentInfo payInfo, int companyJobId,
        Integer cardPayProcessor) throws JSONException {
        //region Payment Instructions
        PaymentMethod sm =
            mApp.getPaymentMethodManager().getSelectedPaymentMethod();
        if (sm != null) {

            if (mApp.getPaymentMethodManager().getSelectedPaymentOption() != null &&
                mApp.getPaymentMethodManager().getSelectedPaymentOption().getPaymentAccount() != null &&
                sm == PaymentMethod.BILL) {

                BilledPayData billInfo = new BilledPayData();
                billInfo.account_id = mApp.getPaymentMethodManager().getSelectedPaymentOption().getPaymentAccount().mId;
                PaymentInstruction payInst = PaymentHelper.makeInstruction(PaymentType.BILLED, billInfo, JSONMapper.getMapper());
                payInfo.instructions.add(payInst);

            }
            if (sm == PaymentMethod.CASH) {
                PaymentInstruction payInst = new PaymentInstruction();
                payInst.type = PaymentType.CASH;
                payInfo.instructions.add(payInst);
            }
            // A CARD instruction needs the provider's card processor; without one, CARD adds
            // nothing.
            if (sm == PaymentMethod.CARD && cardPayProcessor != null) {
                PaymentInstruction payInst = new PaymentInstruction();
                payInst.type = PaymentType.APP_CARDPAY;
                JSONObject json =
                    getCardPaymentJson(companyJobId, cardPayProcessor);
                // The card JSON is stored as a text node, so the instruction carries it as a JSON
                // string, not a nested object. json is non-null here because sm is CARD, which is
                // the case in which getCardPaymentJson builds one.
                payInst.data =
                    new TextNode(json.toString());
                payInfo.instructions.add(payInst);
            }
        }
        //endregion
    }

    /**
     * Joins the shared job whose id the BookingManager holds. The new job takes that job's id and
     * company, and the provider tags come from the linked job's extras. getExistingJob must find
     * the job, since its fields are read without a check.
     */
    public void bookShared()
    {
        try
        {
            ClientJob linkToJob = mApp.getBookerManager().getExistingJob(mApp.getBookingManager().getSharedJobId());

            ClientJob job = ClientJob.createDefault();

            // Get the route out of the booking manager
            job.mRoute = mApp.getBookingManager().getRouteUpdater().getRoute();
            setRouteData(job);

            job.mId = linkToJob.mId;
            job.mCompanyId = linkToJob.mCompanyId;
            job.mAccount.mSource = ClientJob.SOURCE_MOBILE;

            // Unlike book(), this sends no clients, payment instructions, flight nodes, mPayWhen
            // or share settings. Payment information travels only as accextra and as the card JSON
            // passed to joinJob.
            JSONObject tags = new JSONObject();
            tags.put("passengers", mApp.getBookingManager().getPassengers());
            tags.put("bags", mApp.getBookingManager().getBags());
            tags.put("pidx", linkToJob.mExtra.mProviderIdx);
            tags.put("pname", linkToJob.mExtra.mProviderName);
            job.mExtra.mTags = tags.toString();

            // Add the extra info if not empty
            String pickupInfo = mApp.getBookingManager().getPickupInfo();
            String info = mApp.getBookingManager().getInfo();

            StringBuilder fullInfo = new StringBuilder();

            if (pickupInfo != null && pickupInfo.length() > 0)
            {
                fullInfo.append(mApp.getString(R.string.Pick_up_info) + ": ");
                fullInfo.append(pickupInfo + "\n");

                if (info != null && info.length() > 0)
                {
                    fullInfo.append(mApp.getString(R.string.Other_info) + ": ");
                }
            }

            if (info != null && info.length() > 0) {
                fullInfo.append(info);
            }

            if (fullInfo.length() > 0)
            {
                job.mExtra.mInfo = fullInfo.toString();
            }

            // vehicletype
            if(mApp.getBookingManager().getVehicleType() != null && mApp.getBookingManager().getVehicleType().type != 0)
            {
                job.mExtra.mVehicleType = mApp.getBookingManager().getVehicleType().type;
            }

            // Add reference
            job.mExtra.mReference = mApp.getBookingManager().getReference();
            job.mExtra.mProject = mApp.getBookingManager().getProject();
            job.mExtra.mCostCode = mApp.getBookingManager().getCostCode();

            JSONObject jobjson = job.toJSON();
            jobjson.put("notify", mApp.getGcmManager().getNotifyJSON());

            jobjson.put("when_text", mApp.getBookingManager().getWhenText());
            jobjson.put("book_existing", true);

            if (mApp.getPaymentMethodManager().getSelectedPaymentOption() != null && mApp.getPaymentMethodManager().getSelectedPaymentOption().getPaymentAccount() != null)
            {
                jobjson.put("accextra", mApp.getPaymentMethodManager().getSelectedPaymentOption().getPaymentAccount().toJSON());
            }

            // The provider here is looked up only by provider id, not by the company id and pidx
            // pair that getProviderListItem tries first. Without a provider, cardPayInfo is null.
            ProviderListItem providerItem =
                mApp.getProviderManager().getProviderItemById(mApp.getBookingManager().getProviderId());
            JSONObject cardPayInfo = providerItem != null ? getCardPaymentJson(providerItem.mProvider.mDispatchId, providerItem.mCardPayProcessor) : null;

            // The join is sent with this fragment as the handler. The progress dialog that follows
            // uses the same "BOOK_RIDE" tag the callbacks hide.
            mApp.getBookerManager().joinJob(mApp.getBookingManager().getSharedJobId(), jobjson, cardPayInfo, mApp.getGcmManager().getNotifyJSON(), this);

            mApp.getInterfaceManager().showProgressDialog("BOOK_RIDE", getResources().getString(R.string.Sending_request_to_join_ride), false, null, getResources().getString(R.string.icon_my_bookings));
        }
        catch(JSONException e)
        {
            e.printStackTrace();
        }
    }

    /**
     * Offers a small job directly to the selected vehicle. Each guard returns without a message:
     * no open session, or a submission already in progress in the booker manager. A selected
     * vehicle is required; the Confirm button checks for one before calling.
     */
    public void hailSelectedVehicle()
    {
        if (!mApp.getClientSessionManager().isSessionOpen())
        {
            return;
        }


        if (mApp.getBookerManager().isSubmitting())
        {
            return;
        }

        // Make the job
        ClientJob job = ClientJob.createDefault();
        job.mAccount.mSource = ClientJob.SOURCE_MOBILE;

        // Generate tags
        JSONObject tags = new JSONObject();
        try
        {
            // Passenger and bag counts are fixed at 1 and 0 here. The counts set on the extras
            // card are not used for a direct offer.
            tags.put("passengers", 1);
            tags.put("bags", 0);

            JSONArray clients = new JSONArray();
            JobClientInfo clientInfo = getClientInfo();
            // Now, payment instructions
            ClientPaymentInfo payInfo = new ClientPaymentInfo();

            // Attach vouchers
            addSelectedVouchersToPaymentInfo(payInfo);
            // Selecting the vehicle selected its provider, whose card pays.
            ProviderListItem providerItem = getProviderListItem();
            // -1 is passed only when no provider resolves, and then the processor is null. No card
            // lookup therefore ever receives -1.
            addPaymentMethodsToPaymentInfo(payInfo, providerItem != null ? providerItem.mProvider.mDispatchId : -1,
                providerItem != null ? Integer.valueOf(providerItem.mCardPayProcessor) : null);
            clientInfo.pay_info = payInfo;
            clients.put(JSONMapper.toJSON(clientInfo));
            tags.put("clients", clients);
        }
        catch(JSONException e)
        {
        }

        job.mExtra.mTags = tags.toString();

        // Get the route out of the booking manager
        job.mRoute = mApp.getBookingManager().getRouteUpdater().getRoute();

        // The route is assigned after the tags are built, but still before setRouteData, which
        // writes onto it.
        setRouteData(job);

        final int companyJobId = mApp.getBookingManager().getSelectedVehicle().mVehicleInfo.mCompanyId;
        final int vehicleId = mApp.getBookingManager().getSelectedVehicle().mVehicleInfo.mVehicleId;

        // The progress dialog is shown before the offer is sent. Every outcome below hides it by
        // the same "BOOK_RIDE" tag.
        mApp.getInterfaceManager().showProgressDialog("BOOK_RIDE", mApp.getString(R.string.Sending_request_to_driver), false, null,
            getResources().getString(R.string.icon_my_bookings));

        mApp.getBookerManager().offerJob(companyJobId, vehicleId, 0, job,
            new BookerManager.BookerResponseHandler()
        {
            @Override
            public void onBookingSuccess(long jobId)
            {
                // On a successful offer the wait dialog takes over. Acceptance is handled inside
                // waitForDriverResponse; this callback deals only with the other answers.
                waitForDriverResponse(jobId, companyJobId, vehicleId, new BookerManager.BookerReadCallback()
                {
                    @Override
                    public void onReadFail(int errorCode)
                    {
                        mApp.getInterfaceManager().hideProgressDialog("BOOK_RIDE");
                        Toast.makeText(getActivity(), CyriDorAppSettings.noResponseHailMessage, Toast.LENGTH_SHORT).show();
                    }

                    @Override
                    public void onReadSuccess(long jobId, JobOfferStatus status)
                    {
                        mApp.getInterfaceManager().hideProgressDialog("BOOK_RIDE");

                        // Same handling as the offer in book(): a null status or code 0 gives the
                        // no-response toast, and code 1 or another nonzero code shows the status
                        // text in an alert.
                        if (status == null)
                        {
                            Toast.makeText(getActivity(), CyriDorAppSettings.noResponseHailMessage, Toast.LENGTH_SHORT).show();
                        }
                        else if (status.mStatus == 1)
                        {
                            // Show status
                            AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
                            builder.setMessage(status.mText).setCancelable(false).setNeutralButton(R.string.OK, new DialogInterface.OnClickListener()
                            {
                                public void onClick(DialogInterface dialog, int id)
                                {
                                    dialog.cancel();
                                }
                            });
                            AlertDialog alert = builder.create();
                            alert.show();
                        }
                        else if (status.mStatus == 5)
                        {
                            // TODO Handle offer farm out status
                        }
                        else if (status.mStatus != 0)
                        {
                            // We got some generic other response
                            AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
                            builder.setMessage(status.mText).setCancelable(false).setNeutralButton(R.string.OK, new DialogInterface.OnClickListener()
                            {
                                public void onClick(DialogInterface dialog, int id)
                                {
                                    dialog.cancel();
                                }
                            });
                            AlertDialog alert = builder.create();
                            alert.show();
                        }
                        else
                        {
                            Toast.makeText(getActivity(), CyriDorAppSettings.noResponseHailMessage, Toast.LENGTH_SHORT).show();
                        }
                    }
                });
            }

            @Override
            public void onBookingFail(int errorCode)
            {
                mApp.getInterfaceManager().hideProgressDialog("BOOK_RIDE");
                // A failed offer shows the same message as a driver who never answered.
                Toast.makeText(getActivity(), CyriDorAppSettings.noResponseHailMessage, Toast.LENGTH_SHORT).show();
            }

            @Override
            public void onRouteUpdateSuccess(long jobId)
            {
                // empty
            }

            @Override
            public void onRouteUpdateFail(int errorCode)
            {
                // empty
            }

            @Override
            public void onCancelSuccess(long jobId)
            {
                // empty
            }

            @Override
            public void onCancelFail(int errorCode)
            {
                // empty
            }

            @Override
            public void onJoinJobSuccess(RideShareTicket ticket, ClientJob job)
            {
                // empty
            }
        });
    }

    /**
     * Books the ride, asking the user to sign in first when no session is open.
     */
    void signInAndBook()
    {
        // With an open session the booking goes ahead at once. Otherwise nothing is booked until
        // the user confirms the sign-in prompt and signs in.
        if (mApp.getClientSessionManager().isSessionOpen()) {
            book();
        } else {

            final CustomConfirmDialog dialog = CustomConfirmDialog.newInstance(getResources().getString(R.string.Sign_in),
                    getResources().getString(R.string.please_sign_in),
                    getResources().getString(R.string.icon_signin));
            dialog.setCallback(new CustomConfirmDialog.Callback() {

                @Override
                public void onConfirm() {
                    dialog.dismiss();

                    // After a successful sign-in, book() runs again. A session is open by then, so
                    // getClientInfo can read the profile.
                    Fragment fragment = SigninFragment.newInstance(new SigninActionListener() {

                        @Override
                        public void onSigninSuccess() {
                            // try to book again
                            book();
                        }
                    }, false);

                    // The sign-in fragment is added on top of this one instead of replacing it,
                    // and is recorded under BACKSTACK_KEY_SIGN_IN so back returns to the booking
                    // screen.
                    getActivity().getSupportFragmentManager()
                            .beginTransaction()
                            .add(R.id.container, fragment)
                            .setTransition(FragmentTransaction.TRANSIT_FRAGMENT_FADE)
                            .addToBackStack(BACKSTACK_KEY_SIGN_IN)
                            .commit();
                }

            });
            dialog.show(getActivity().getSupportFragmentManager().beginTransaction(), "dialog");

        }
    }

    /**
     * Waits for the driver's answer to an offer in HailWaitForDriverResponseDialog. An accepted
     * ride leaves the booking flow and opens the ride tracker for the job; every other answer goes
     * to readCallback.
     */
    void waitForDriverResponse(long offerId, int companyId, int vehicleId, BookerManager.BookerReadCallback readCallback)
    {
        // The "BOOK_RIDE" progress dialog gives way to the wait dialog. The tag must match the one
        // used when it was shown.
        mApp.getInterfaceManager().hideProgressDialog("BOOK_RIDE");
        HailWaitForDriverResponseDialog dialog = HailWaitForDriverResponseDialog.newInstance(offerId, companyId, vehicleId, true);

        dialog.setDialogListener(new HailWaitForDriverResponseDialog.DialogListener() {
            @Override
            public void onRideAccepted(long jobId) {
                // Listeners are removed before clear(), then the jobs tracker is refreshed so the
                // new job is picked up.
                mApp.getBookingManager().removeListener(BookingFlowFragmentNew.this);
                mApp.getClientSessionManager().unsubscribe(BookingFlowFragmentNew.this);

                mCardRecyclerAdapter.unsubscribeAll();
                mApp.getBookingManager().clear();
                mApp.getBookerManager().getMyJobsTracker().refresh();

                // The tracker opens for the job id the wait dialog reports, with the tab bar
                // hidden.
                RideTrackerFragment fragment = RideTrackerFragment.newInstance(jobId, true);
                ((CyriDorBase) getActivity()).hideTabsLayout(true);
                ((CyriDorBase) getActivity()).replaceFragment(fragment);

            }
        });
        dialog.setReadCallback(readCallback);

        dialog.show(getActivity().getSupportFragmentManager(), "dialog");
    }

    @Override
    public void onBookingSuccess(final long jobId)
    {
        // Runs for plain and shared-ride bookings submitted with this fragment as the handler. The
        // progress dialog is hidden before anything else.
        mApp.getInterfaceManager().hideProgressDialog("BOOK_RIDE");

        // Clear the booking selections
        mApp.getBookingManager().clear();

        mApp.getBookerManager().getMyJobsTracker().refresh();

        // The selections were cleared first, so a later booking starts from an empty
        // BookingManager. The tracker opens for the booked job with the tab bar hidden.
        RideTrackerFragment fragment = RideTrackerFragment.newInstance(jobId, true);
        ((CyriDorBase)getActivity()).hideTabsLayout(true);
        ((CyriDorBase)getActivity()).replaceFragment(fragment);

    }

    @Override
    public void onJoinJobSuccess(RideShareTicket ticket, ClientJob job)
    {
        mApp.getInterfaceManager().hideProgressDialog("BOOK_RIDE");

        // A successful join is not yet a booking. The user is told to wait for verification, and
        // OK only dismisses the dialog and goes back. The selections are not cleared here.
        final CustomConfirmDialog dialog = CustomConfirmDialog.newInstance(getResources().getString(R.string.Waiting_for_verification),
            getResources().getString(R.string.You_will_be_notified_), getResources().getString(R.string.icon_share_ride));
        dialog.setCallback(new CustomConfirmDialog.Callback()
        {
            @Override
            public void onConfirm()
            {
                dialog.dismiss();
                mActivity.goBack();
            }
        });
        dialog.show(getActivity().getSupportFragmentManager().beginTransaction(), "dialog");
    }

    @Override
    public void onBookingFail(int errorCode)
    {
        mApp.getInterfaceManager().hideProgressDialog("BOOK_RIDE");

        // The mask keeps bits 16 to 27 of the error code and drops the rest; for example
        // 0x10030005 becomes 0x00030000. That masked value selects the message.
        int errmask = 0x0FFF0000;
        int code = errorCode & errmask;

        int msgRes = TextResUtils.getBookerErrorResId(code);

        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());

        // A masked code with no known message resource, where the lookup gives 0, falls back to
        // the generic unknown-error text.
        if (msgRes == 0)
        {
            msgRes = R.string.booker_error_unknown;
        }

        builder.setMessage(msgRes).setCancelable(false).setNeutralButton(R.string.OK, new DialogInterface.OnClickListener()
        {
            public void onClick(DialogInterface dialog, int id)
            {
                dialog.cancel();
            }
        });

        AlertDialog alert = builder.create();
        alert.show();
    }

    @Override
    public void onRouteUpdateSuccess(long jobId)
    {
        // empty
    }

    @Override
    public void onRouteUpdateFail(int errorCode)
    {
        // empty
    }

    @Override
    public void onCancelSuccess(long jobId) {
        // empty
    }

    @Override
    public void onCancelFail(int errorCode) {
        // empty
    }

    @NonNull
    private JobClientInfo getClientInfo() {
        JobClientInfo clientInfo = new JobClientInfo();
        BaseClient client = mApp.getClientSessionManager().getProfile();
        clientInfo.client_id = client.mId;
        clientInfo.name = client.getFullName();
        clientInfo.email = client.mEmail;
        clientInfo.phone = client.mPhoneNumber;
        return clientInfo;
    }

    /**
     * Stops a second vehicle alert from being stacked on the first, for example after a double
     * tap. Both the dismiss listener and the cancel listener reset it, so it clears however the
     * alert closes.
     */
    boolean mShowingVehicleSelectionAlert = false;
    final void showVehicleSelectionAlert(final VehicleItem vehicleItem)
    {
        if (mShowingVehicleSelectionAlert)
        {
            // We are already showing the alert
            return;
        }

        mShowingVehicleSelectionAlert = true;

        LayoutInflater lf = this.getActivity().getLayoutInflater();
        View view = lf.inflate(R.layout.alert_dialog_vehicle_selection, null);

        // Set the view in the alert dialog
        final android.support.v7.app.AlertDialog adb = new android.support.v7.app.AlertDialog.Builder(this.getActivity()).setCancelable(true).setView(view).create();

        adb.setOnDismissListener(new DialogInterface.OnDismissListener()
        {
            @Override
            public void onDismiss(DialogInterface dialogInterface)
            {
                mShowingVehicleSelectionAlert = false;
            }
        });

        adb.setOnCancelListener(new DialogInterface.OnCancelListener()
        {
            @Override
            public void onCancel(DialogInterface dialogInterface)
            {
                mShowingVehicleSelectionAlert = false;
            }
        });

        // Now set the content
        JSONObject tags = vehicleItem.mVehicleInfo.mTags;

        // optInt gives 0 for a missing or non-numeric capacity, and any value not above 0 hides
        // the capacity line. A capacity of 4 reads as the Has_seats_for text, " 4 ", then the
        // people text.
        int capacity = tags.optInt("capacity");
        String vtype = tags.optString("type");
        String color = tags.optString("color");
        String driverName = null;
        // If the driver is missing or the name lookup throws, the stack trace is printed and
        // driverName stays null. A null or empty name hides the name line.
        try
        {
            if (CyriDorAppSettings.driverFullLastName)
            {
                driverName = vehicleItem.mVehicleInfo.mDriver.getFullDriverName();
            }
            else
            {
                driverName = vehicleItem.mVehicleInfo.mDriver.getShortDriverName();
            }
        }
        catch(Exception e)
        {
            e.printStackTrace();
        }
        // The company name is built from the vehicle info together with the live company record
        // for its company id. A null result hides the company line.
        String vcompanyName = VehicleInfoMap.getCompanyName(vehicleItem.mVehicleInfo, null, mApp.getLiveManager().getCompanyInfo(vehicleItem.mVehicleInfo.mCompanyId));
        String vehicleId = "#" + vehicleItem.mVehicleInfo.mNum;

        String callsign = vehicleItem.mVehicleInfo.mCallsign;

        String capacityStr = null;

        if (capacity > 0) {
            capacityStr = Integer.toString(capacity);
        }

        // Now set content
        if (driverName != null && driverName.length() > 0)
        {
            ((TextView) view.findViewById(R.id.alert_dialog_vehicle_selection_text_view_driver_name)).setText(driverName);
        }
        else
        {
            ((TextView) view.findViewById(R.id.alert_dialog_vehicle_selection_text_view_driver_name)).setVisibility(View.GONE);
        }

        if (capacityStr != null)
        {
            String txt = getString(R.string.Has_seats_for) + " " + capacityStr + " " + getString(R.string.people);

            ((TextView) view.findViewById(R.id.alert_dialog_vehicle_selection_text_view_capacity)).setText(txt);
        }
        else
        {
            ((TextView) view.findViewById(R.id.alert_dialog_vehicle_selection_text_view_capacity)).setVisibility(View.GONE);
        }

        if (vtype != null && color != null)
        {
            // The vehicle picture is chosen from the type and colour tags, and the pack's
            // full-size bitmap is shown.
            BitmapPack bitPack = mApp.getLiveManager().getImageSource().getBitmapPack(vtype, color);
            ((ImageView) view.findViewById(R.id.alert_dialog_vehicle_selection_image_view_vehicle)).setImageBitmap(bitPack.mFull);
        }

        if (vcompanyName != null)
        {
            ((TextView) view.findViewById(R.id.alert_dialog_vehicle_selection_text_view_company)).setText(vcompanyName);
        }
        else
        {
            ((TextView) view.findViewById(R.id.alert_dialog_vehicle_selection_text_view_company)).setVisibility(View.GONE);
        }

        ((TextView) view.findViewById(R.id.alert_dialog_vehicle_selection_text_view_vehicleid)).setText(vehicleId);

        if (callsign != null)
        {
            ((TextView) view.findViewById(R.id.alert_dialog_vehicle_selection_text_view_callsign)).setText(callsign);
        }
        else
        {
            ((TextView) view.findViewById(R.id.alert_dialog_vehicle_selection_text_view_callsign)).setVisibility(View.GONE);
        }

        ((Button) view.findViewById(R.id.alert_dialog_vehicle_selection_button_back)).setOnClickListener(new View.OnClickListener()
        {

            @Override
            public void onClick(View v)
            {
                adb.dismiss();
            }
        });

        ((Button) view.findViewById(R.id.alert_dialog_vehicle_selection_button_select)).setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                // Selecting only stores the vehicle in the BookingManager; nothing is booked until
                // Confirm, which then takes the direct-offer path.
                mApp.getBookingManager().setSelectedVehicle(vehicleItem);
                adb.dismiss();
            }
        });

        ((Button) view.findViewById(R.id.alert_dialog_vehicle_selection_button_deselect)).setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                mApp.getBookingManager().setSelectedVehicle(null);
                adb.dismiss();
            }
        });

        // Vehicles are matched by mUid, so a new VehicleItem for the vehicle already selected
        // still offers Deselect instead of Select.
        if (mApp.getBookingManager().getSelectedVehicle() != null && (mApp.getBookingManager().getSelectedVehicle().mVehicleInfo.mUid == vehicleItem.mVehicleInfo.mUid))
        {
            // This vehicle is selected, so show a deselect button
            ((Button) view.findViewById(R.id.alert_dialog_vehicle_selection_button_select)).setVisibility(View.GONE);
            ((Button) view.findViewById(R.id.alert_dialog_vehicle_selection_button_deselect)).setVisibility(View.VISIBLE);
        }
        else
        {
            ((Button) view.findViewById(R.id.alert_dialog_vehicle_selection_button_select)).setVisibility(View.VISIBLE);
            ((Button) view.findViewById(R.id.alert_dialog_vehicle_selection_button_deselect)).setVisibility(View.GONE);
        }

        final ImageView picTarget = (ImageView) view.findViewById(R.id.alert_dialog_vehicle_selection_image_view_driver);
        final FrameLayout frameLayout = (FrameLayout) view.findViewById(R.id.fragment_map_search_card_view_vehicle_round);

        // When driver pictures are enabled, the avatar request's callbacks fill or hide the
        // picture. A found avatar gets the round background; a missing one hides both the picture
        // and its frame. When they are disabled, the frame is hidden at once.
        if (CyriDorAppSettings.driverPicturesEnabled)
        {
            mApp.getBookerManager().getDriverAvatar(vehicleItem.mVehicleInfo.mUid, new BookerManager.BookerAvatarHandler()
            {
                @Override
                public void onAvatarFound(final Drawable image)
                {
                    frameLayout.setBackgroundDrawable(getResources().getDrawable(R.drawable.vehicle_round_bg));
                    picTarget.setImageDrawable(image);
                }

                @Override
                public void onNoAvatarFound(Drawable image)
                {
                    picTarget.setVisibility(View.GONE);
                    frameLayout.setVisibility(View.GONE);
                }
            });
        }
        else
        {
            frameLayout.setVisibility(View.GONE);
        }
        adb.show();
    }

    public ProviderListItem getProviderListItem()
    {
        // See if we already have a company selected
        // Tries company id plus pidx first, then falls back to the provider id.
        ProviderListItem pli = mApp.getProviderManager().getProviderItemByCompanyIdAndPidx(mApp.getBookingManager().getCompanyId(), mApp.getBookingManager().getCompanyPidx());

        // A null from the first lookup, for example when no company id is set, falls back to the
        // provider id. A null from both lookups is returned as is, and callers treat it as no
        // company chosen.
        if (pli == null)
        {
            pli = mApp.getProviderManager().getProviderItemById(mApp.getBookingManager().getProviderId());
        }

        return pli;
    }

    /**
     * One card of the booking screen. A card is listed while shouldShow(), opens on a click the
     * dialog that sets its values in BookingManager, and holds the booking back (Continue instead
     * of Confirm) while areConditionsMet() is false. The adapter subscribes it to BookingManager.
     */
    public abstract class BookingCard implements BookingManagerListener
    {
        /**
         * The enclosing fragment, kept so the cards can reach mApp, mActivity and the adapter.
         */
        public final BookingFlowFragmentNew bookingFragment = BookingFlowFragmentNew.this;
        /**
         * Set by each subclass constructor. It names the card's BookingCardType, which pairs a
         * layout with a view holder class.
         */
        BookingCardType type;

        public BookingCardType getType()
        {
            return type;
        }

        public abstract void onCardClick();

        public abstract boolean areConditionsMet();

        public abstract boolean shouldShow();

        public abstract boolean isClickable();
    }

    /**
     * Each card type pairs a layout resource with the adapter's view holder class for that card.
     */
    public enum BookingCardType {
        ROUTE(R.layout.booking_flow_card_route, BookingFlowNewRecyclerAdapter.ViewHolderRouteCard.class),
        TIME(R.layout.booking_flow_card_time, BookingFlowNewRecyclerAdapter.ViewHolderTimeCard.class),
        EXTRA(R.layout.booking_flow_card_extra, BookingFlowNewRecyclerAdapter.ViewHolderExtraCard.class),
        COMPANY(R.layout.booking_flow_card_company, BookingFlowNewRecyclerAdapter.ViewHolderCompanyCard.class),
        REQUIREMENTS(R.layout.booking_flow_card_requirements, BookingFlowNewRecyclerAdapter.ViewHolderRequirementsCard.class),
        ESTIMATED_PRICE(R.layout.booking_flow_card_estimated_price, BookingFlowNewRecyclerAdapter.ViewHolderEstimatedPriceCard.class),
        RIDESHARE(R.layout.booking_flow_card_rideshare, BookingFlowNewRecyclerAdapter.ViewHolderRideShareCard.class),
        PAYMENT(R.layout.booking_flow_card_payment, BookingFlowNewRecyclerAdapter.ViewHolderPaymentCard.class),
        VOUCHER(R.layout.booking_flow_card_voucher, BookingFlowNewRecyclerAdapter.ViewHolderVoucherCard.class),
        INFO(R.layout.booking_flow_card_info, BookingFlowNewRecyclerAdapter.ViewHolderInfoCard.class),
        SELECTED_VEHICLE(R.layout.booking_flow_card_selected_vehicle, BookingFlowNewRecyclerAdapter.ViewHolderSelectedVehicle.class);

        private int layoutResourceId;
        private Class<?> viewHolderClass;

        BookingCardType(int layoutResourceId, Class<?> viewHolderClass) {
            this.layoutResourceId = layoutResourceId;
            this.viewHolderClass = viewHolderClass;
        }

        /**
         * Inflates the layout against parent without attaching it, then builds the view holder by
         * reflection. The class needs a public constructor whose parameters are the adapter and a
         * View; for a non-static inner class of the adapter, a public View-only constructor has
         * that form. Any reflective failure prints the trace and returns null.
         */
        public final RecyclerView.ViewHolder getViewHolder(BookingFlowNewRecyclerAdapter adapter, ViewGroup parent) {
            try {
                Constructor<?> constructor = viewHolderClass.getConstructor(BookingFlowNewRecyclerAdapter.class, View.class);
                View view = LayoutInflater.from(parent.getContext()).inflate(layoutResourceId, parent, false);
                return (RecyclerView.ViewHolder) constructor.newInstance(adapter, view);
            } catch (java.lang.InstantiationException e) {
                e.printStackTrace();
            } catch (IllegalAccessException e) {
                e.printStackTrace();
            } catch (InvocationTargetException e) {
                e.printStackTrace();
            } catch (NoSuchMethodException e) {
                e.printStackTrace();
            }
            return null;
        }
    }

    /**
     * The route card shows the pick-up and the destination, and opens the address search for them; booking needs a
     * pick-up.
     */
    public class BookingCardRoute extends BookingCard {

        public BookingCardRoute() {
            type = BookingCardType.ROUTE;
        }

        @Override
        public void onCardClick() {
            // The address search: a bar for the pickup and one for the destination.
            bookingFragment.mActivity.replaceFragment(new BookingFlowRouteFragment());
        }

        @Override
        public boolean areConditionsMet() {
            // Only the pick-up must be valid; Confirm does not need a destination.
            return bookingFragment.mApp.getBookingManager().getRidePointFrom().isValid();
        }

        @Override
        public void onBookingManagerEvent(BookingManagerEvent event) {
            // Any of the three route events rebinds the card so it shows the new addresses.
            if (event == BookingManagerEvent.ROUTE_FROM_CHANGED || event == BookingManagerEvent.ROUTE_TO_CHANGED || event == BookingManagerEvent.ROUTE_CHANGED) {
                bookingFragment.mCardRecyclerAdapter.notifyCardChanged(this);
            }
        }

        @Override
        public boolean shouldShow() {
            return true;
        }

        @Override
        public boolean isClickable() {
            return true;
        }
    }

    /**
     * The vehicle to offer the job to. Listed while a vehicle is selected or live vehicles are
     * near; a click opens the vehicle alert for the selected vehicle, or lists the live vehicles
     * to pick one for the alert.
     */
    public class BookingCardSelectedVehicle extends BookingCard {

        public BookingCardSelectedVehicle() {
            type = BookingCardType.SELECTED_VEHICLE;
        }

        @Override
        public void onCardClick() {
            // With a vehicle already selected, a click goes straight to that vehicle's alert,
            // where it can be deselected.
            VehicleItem selected = bookingFragment.mApp.getBookingManager().getSelectedVehicle();
            if (selected != null) {
                bookingFragment.showVehicleSelectionAlert(selected);
                return;
            }
            // The live vehicles are copied into a list so the tapped index maps to the same
            // vehicle as the label built here. For example, mNum 12 with callsign "A" is listed as
            // "#12 A".
            final List<VehicleItem> vehicles = new ArrayList<>(bookingFragment.mApp.getLiveManager().getVehicles().values());
            String[] names = new String[vehicles.size()];
            for (int i = 0; i < names.length; i++) {
                names[i] = "#" + vehicles.get(i).mVehicleInfo.mNum + " " + vehicles.get(i).mVehicleInfo.mCallsign;
            }
            new android.support.v7.app.AlertDialog.Builder(bookingFragment.getActivity())
                    .setTitle(R.string.Select_vehicle)
                    .setItems(names, new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int which) {
                            bookingFragment.showVehicleSelectionAlert(vehicles.get(which));
                        }
                    }).show();
        }

        @Override
        public boolean areConditionsMet() {
            // Never holds the booking back; choosing a vehicle only changes how Confirm submits.
            return true;
        }

        @Override
        public void onBookingManagerEvent(BookingManagerEvent event) {
            if (event == BookingManagerEvent.VEHICLE_CHANGED) {
                bookingFragment.mCardRecyclerAdapter.notifyCardChanged(this);
            }
        }

        @Override
        public boolean shouldShow() {
            // Listed when a vehicle is chosen or any live vehicle is known. An empty vehicle map
            // with no selection hides the card.
            return bookingFragment.mApp.getBookingManager().getSelectedVehicle() != null
                    || !bookingFragment.mApp.getLiveManager().getVehicles().isEmpty();
        }

        @Override
        public boolean isClickable() {
            return true;
        }
    }

    /**
     * When: now, or later at the date and time picked.
     */
    public class BookingCardDate extends BookingCard {

        public BookingCardDate() {
            type = BookingCardType.TIME;
        }

        @Override
        public void onCardClick() {
            View view = bookingFragment.getActivity().getLayoutInflater().inflate(R.layout.dialog_booking_time, null);
            final DatePicker datePicker = (DatePicker) view.findViewById(R.id.dialog_booking_time_date);
            final TimePicker timePicker = (TimePicker) view.findViewById(R.id.dialog_booking_time_time);
            final BookingManager bm = bookingFragment.mApp.getBookingManager();
            // The pickers start at the stored pick-up time. The stored Calendar is copied by its
            // millis, so it is only read here.
            Calendar when = Calendar.getInstance();
            when.setTimeInMillis(bm.getWhen().getTimeInMillis());
            datePicker.updateDate(when.get(Calendar.YEAR), when.get(Calendar.MONTH), when.get(Calendar.DAY_OF_MONTH));
            timePicker.setIs24HourView(true);
            timePicker.setCurrentHour(when.get(Calendar.HOUR_OF_DAY));
            timePicker.setCurrentMinute(when.get(Calendar.MINUTE));
            new android.support.v7.app.AlertDialog.Builder(bookingFragment.getActivity())
                    .setView(view)
                    .setNeutralButton(R.string.Now, new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int which) {
                            // Now only switches the mode and leaves the stored time as it was.
                            bm.setWhenMode(BookingManager.WhenMode.NOW);
                        }
                    })
                    .setPositiveButton(R.string.Later, new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int which) {
                            // Seconds are set to 0, while the millisecond field keeps the clock
                            // value from getInstance. The result is written into the
                            // BookingManager's own Calendar before the mode becomes LATER.
                            Calendar picked = Calendar.getInstance();
                            picked.set(datePicker.getYear(), datePicker.getMonth(), datePicker.getDayOfMonth(),
                                    timePicker.getCurrentHour(), timePicker.getCurrentMinute(), 0);
                            bm.getWhen().setTimeInMillis(picked.getTimeInMillis());
                            bm.setWhenMode(BookingManager.WhenMode.LATER);
                        }
                    }).show();
        }

        @Override
        public boolean areConditionsMet() {
            return true;
        }

        @Override
        public void onBookingManagerEvent(BookingManagerEvent event) {
            if (event == BookingManagerEvent.TIME_CHANGED) {
                bookingFragment.mCardRecyclerAdapter.notifyCardChanged(this);
            }
        }

        @Override
        public boolean shouldShow() {
            return true;
        }

        @Override
        public boolean isClickable() {
            return true;
        }
    }

    /**
     * Passengers, bags and the vehicle type, among the types the providers at the pick-up run.
     */
    public class BookingCardExtra extends BookingCard {

        public BookingCardExtra() {
            type = BookingCardType.EXTRA;
        }

        @Override
        public void onCardClick() {
            View view = bookingFragment.getActivity().getLayoutInflater().inflate(R.layout.dialog_booking_extras, null);
            final EditText passengers = (EditText) view.findViewById(R.id.dialog_booking_extras_passengers);
            final EditText bags = (EditText) view.findViewById(R.id.dialog_booking_extras_bags);
            final Spinner types = (Spinner) view.findViewById(R.id.dialog_booking_extras_vehicle_type);
            final BookingManager bm = bookingFragment.mApp.getBookingManager();
            final List<ProviderCapSummary> typeList = new ArrayList<>();
            List<String> typeNames = new ArrayList<>();
            // Vehicle types are merged across providers by name. The first summary with a given
            // name is kept, so typeList and typeNames stay index-aligned for the spinner.
            for (List<ProviderCapSummary> summaries : bookingFragment.mApp.getProviderManager().getProviderCapacities().getVehicleTypes()) {
                for (ProviderCapSummary summary : summaries) {
                    if (!typeNames.contains(summary.name)) {
                        typeList.add(summary);
                        typeNames.add(summary.name);
                    }
                }
            }
            passengers.setText(Integer.toString(bm.getPassengers()));
            bags.setText(Integer.toString(bm.getBags()));
            types.setAdapter(new ArrayAdapter<>(bookingFragment.getActivity(), android.R.layout.simple_spinner_item, typeNames));
            // Preselects the row whose type code equals the stored type. If several rows share
            // that code, the last one is selected; with no stored type, the spinner stays on its
            // first row.
            for (int i = 0; i < typeList.size(); i++) {
                if (bm.getVehicleType() != null && typeList.get(i).type == bm.getVehicleType().type) {
                    types.setSelection(i);
                }
            }
            new android.support.v7.app.AlertDialog.Builder(bookingFragment.getActivity())
                    .setView(view)
                    .setNegativeButton(R.string.Cancel, null)
                    .setPositiveButton(R.string.OK, new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int which) {
                            int position = types.getSelectedItemPosition();
                            // A position outside the list, such as -1 from an empty spinner, keeps
                            // the current vehicle type. Wheelchairs are passed through unchanged,
                            // since this dialog has no field for them.
                            bm.setExtras(position >= 0 && position < typeList.size() ? typeList.get(position) : bm.getVehicleType(),
                                    readNumber(passengers, bm.getPassengers()), readNumber(bags, bm.getBags()), bm.getWheelchairs());
                        }
                    }).show();
        }

        /**
         * Parses the trimmed text. Empty or non-numeric input returns the fallback, so "3 " gives
         * 3 and "" keeps the current value. Negative numbers parse and are passed on as they are.
         */
        int readNumber(EditText field, int otherwise) {
            try {
                return Integer.parseInt(field.getText().toString().trim());
            } catch (NumberFormatException e) {
                return otherwise;
            }
        }

        @Override
        public boolean areConditionsMet() {
            return true;
        }

        @Override
        public void onBookingManagerEvent(BookingManagerEvent event) {
            if (event == BookingManagerEvent.EXTRA_CHANGED) {
                bookingFragment.mCardRecyclerAdapter.notifyCardChanged(this);
            }
        }

        @Override
        public boolean shouldShow() {
            return true;
        }

        @Override
        public boolean isClickable() {
            return true;
        }
    }

    /**
     * The company (provider) that takes the booking. It holds the booking back only while several
     * providers serve the pick-up and none is chosen: with one, Confirm selects it, and with none,
     * Confirm says so.
     */
    public class BookingCardCompany extends BookingCard {

        public BookingCardCompany() {
            type = BookingCardType.COMPANY;
        }

        @Override
        public void onCardClick() {
            final List<ProviderListItem> items = bookingFragment.mApp.getProviderManager().getProviderList().getItems();
            // With no providers there is nothing to choose from, so only a toast is shown.
            if (items.isEmpty()) {
                Toast.makeText(bookingFragment.getActivity(), R.string.booking_error_no_providers_found, Toast.LENGTH_SHORT).show();
                return;
            }
            String[] names = new String[items.size()];
            int checked = -1;
            for (int i = 0; i < names.length; i++) {
                names[i] = items.get(i).mProvider.mName;
                // Compared by reference: a row is checked only when the lookup returns the same
                // object held in the list. Otherwise checked stays -1 and no row starts checked.
                if (items.get(i) == bookingFragment.getProviderListItem()) {
                    checked = i;
                }
            }
            new android.support.v7.app.AlertDialog.Builder(bookingFragment.getActivity())
                    .setTitle(R.string.Company)
                    .setSingleChoiceItems(names, checked, new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int which) {
                            // Stores the tapped provider's dispatch id and index through
                            // setCompanyPidx, then closes the list.
                            bookingFragment.mApp.getBookingManager().setCompanyPidx(items.get(which).mProvider.mDispatchId, items.get(which).mProvider.mIdx);
                            dialog.dismiss();
                        }
                    }).show();
        }

        @Override
        public boolean areConditionsMet() {
            // Met with a resolved provider, a selected vehicle, or at most one visible company.
            // For example, three visible companies with none chosen and no vehicle give false, so
            // Continue replaces Confirm.
            return bookingFragment.getProviderListItem() != null
                    || bookingFragment.mApp.getBookingManager().getSelectedVehicle() != null
                    || bookingFragment.mApp.getBookingManager().getNormalBookVisibleCompanyCount() <= 1;
        }

        @Override
        public void onBookingManagerEvent(BookingManagerEvent event) {
            if (event == BookingManagerEvent.COMPANY_CHANGED || event == BookingManagerEvent.VEHICLE_CHANGED) {
                bookingFragment.mCardRecyclerAdapter.notifyCardChanged(this);
            }
        }

        @Override
        public boolean shouldShow() {
            return true;
        }

        @Override
        public boolean isClickable() {
            return true;
        }
    }

    /**
     * What the trip is estimated at: the route's length and duration, once a route is computed.
     */
    public class BookingCardEstimatedPrice extends BookingCard {

        public BookingCardEstimatedPrice() {
            type = BookingCardType.ESTIMATED_PRICE;
        }

        @Override
        public void onCardClick() {
        }

        @Override
        public boolean areConditionsMet() {
            return true;
        }

        @Override
        public void onBookingManagerEvent(BookingManagerEvent event) {
            if (event == BookingManagerEvent.ROUTE_CHANGED) {
                bookingFragment.mCardRecyclerAdapter.notifyCardChanged(this);
            }
        }

        @Override
        public boolean shouldShow() {
            // Hidden until the route updater reports STATE_VALID, so no estimate is listed for an
            // incomplete or failed route.
            return bookingFragment.mApp.getBookingManager().getRouteUpdater().getRouteState() == RouteUpdater.STATE_VALID;
        }

        @Override
        public boolean isClickable() {
            // Not clickable, which matches the empty onCardClick.
            return false;
        }
    }

    /**
     * Pick-up info (request 501) and other info for the driver (request 502).
     */
    public class BookingCardInfo extends BookingCard {

        public BookingCardInfo() {
            type = BookingCardType.INFO;
        }

        @Override
        public void onCardClick() {
            final String[] kinds = {bookingFragment.getString(R.string.Pick_up_info), bookingFragment.getString(R.string.Other_info)};
            new android.support.v7.app.AlertDialog.Builder(bookingFragment.getActivity())
                    .setItems(kinds, new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int which) {
                            BookingManager bm = bookingFragment.mApp.getBookingManager();
                            // Row 0 edits the pick-up note and returns with request code 501; row
                            // 1 edits the other note and returns with 502. The dialog starts from
                            // the stored text, and its result reaches this fragment's
                            // onActivityResult.
                            BookingFlowInfoDialogFragment fragment = BookingFlowInfoDialogFragment.newInstance(kinds[which],
                                    which == 0 ? bm.getPickupInfo() : bm.getInfo());
                            fragment.setTargetFragment(bookingFragment, which == 0 ? 501 : 502);
                            fragment.show(bookingFragment.getActivity().getSupportFragmentManager(), "dialog");
                        }
                    }).show();
        }

        @Override
        public boolean areConditionsMet() {
            return true;
        }

        @Override
        public void onBookingManagerEvent(BookingManagerEvent event) {
            if (event == BookingManagerEvent.INFO_CHANGED || event == BookingManagerEvent.FROM_INFO_CHANGED) {
                bookingFragment.mCardRecyclerAdapter.notifyCardChanged(this);
            }
        }

        @Override
        public boolean shouldShow() {
            return true;
        }

        @Override
        public boolean isClickable() {
            return true;
        }
    }

    public class BookingCardPayment extends BookingCard {

        public BookingCardPayment() {
            type = BookingCardType.PAYMENT;
        }

        @Override
        public void onCardClick() {
            ProviderListItem providerItem = bookingFragment.getProviderListItem();
            if (providerItem != null) {
                // The first argument is true when the payment manager holds no card for this
                // provider's company and card processor.
                BookingFlowPaymentDialogFragment.newInstance(
                        !bookingFragment.mApp.getPaymentManager().hasCardForCompany(providerItem.mProvider.mDispatchId, providerItem.mCardPayProcessor),
                        providerItem.mProvider.mDispatchId,
                        providerItem.mProvider.mIdx,
                        providerItem.mCardPayProcessor).show(bookingFragment.getActivity().getSupportFragmentManager(), "dialog");
            } else if (bookingFragment.mApp.getBookingManager().getSelectedVehicle() == null) {
                // With neither a provider nor a vehicle, the user is told to choose a company
                // first. With only a vehicle, the click does nothing, which matches isClickable
                // being false in that case.
                android.support.v7.app.AlertDialog.Builder builder = new android.support.v7.app.AlertDialog.Builder(bookingFragment.getActivity());
                builder.setMessage(bookingFragment.getString(R.string.Must_select_company))
                        .setCancelable(false)
                        .setNeutralButton(R.string.OK, new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int id) {
                                dialog.cancel();
                            }
                        });
                android.support.v7.app.AlertDialog alert = builder.create();
                alert.show();

            }
        }

        @Override
        public boolean areConditionsMet() {
            // Met once a payment option is chosen, or when there are no options to choose from.
            return bookingFragment.mApp.getPaymentMethodManager().getSelectedPaymentOption() != null || !hasPaymentOptions();
        }

        @Override
        public void onBookingManagerEvent(BookingManagerEvent event) {
            if (event == BookingManagerEvent.PAYMENT_CHANGED || event == BookingManagerEvent.VEHICLE_CHANGED) {
                bookingFragment.mCardRecyclerAdapter.notifyCardChanged(this);
            }
        }

        /**
         * False only when a vehicle is selected and no provider resolves; that case has no payment
         * dialog to open.
         */
        public boolean hasPaymentOptions() {
            return bookingFragment.mApp.getBookingManager().getSelectedVehicle() == null
                    || bookingFragment.getProviderListItem() != null;
        }

        @Override
        public boolean shouldShow() {
            return true;
        }

        @Override
        public boolean isClickable() {
            return hasPaymentOptions();
        }

    }

    public class BookingCardVoucher extends BookingCard {
        /**
         * Marks that no company was found. It is different from the -1 that hailSelectedVehicle
         * passes when there is no provider.
         */
        public static final int NO_COMPANY_ID = -2;

        public BookingCardVoucher() {
            type = BookingCardType.VOUCHER;
        }

        @Override
        public void onCardClick() {
            VehicleItem vehicle = bookingFragment.mApp.getBookingManager().getSelectedVehicle();
            int companyId = NO_COMPANY_ID;
            // The selected vehicle's company wins. Without a vehicle, the provider is looked up by
            // provider id only.
            if (vehicle == null) {
                ProviderListItem item = bookingFragment.mApp.getProviderManager().getProviderItemById(bookingFragment.mApp.getBookingManager().getProviderId());
                if (item != null) {
                    companyId = item.mProvider.mDispatchId;
                }
            } else {
                companyId = vehicle.mVehicleInfo.mCompanyId;
            }

            if (companyId != NO_COMPANY_ID) {
                BookingFlowVoucherSelectDialogFragment.newInstance(companyId).show(bookingFragment.getActivity().getSupportFragmentManager(), "dialog");
            } else {
                android.support.v7.app.AlertDialog.Builder builder = new android.support.v7.app.AlertDialog.Builder(bookingFragment.getActivity());
                builder.setMessage(bookingFragment.getString(R.string.Must_select_company))
                        .setCancelable(false)
                        .setNeutralButton(R.string.OK, new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int id) {
                                dialog.cancel();
                            }
                        });
                android.support.v7.app.AlertDialog alert = builder.create();
                alert.show();
            }
        }

        @Override
        public boolean areConditionsMet() {
            // Vouchers are optional and never hold the booking back.
            return true;
        }

        @Override
        public boolean shouldShow() {
            return true;
        }

        @Override
        public boolean isClickable() {
            return true;
        }

        @Override
        public void onBookingManagerEvent(BookingManagerEvent event) {
            if (event == BookingManagerEvent.COMPANY_CHANGED || event == BookingManagerEvent.VOUCHER_CHANGED) {
                bookingFragment.mCardRecyclerAdapter.notifyCardChanged(this);
            }
        }
    }

    public class BookingCardRequirements extends BookingCard {

        public BookingCardRequirements() {
            type = BookingCardType.REQUIREMENTS;
        }

        @Override
        public void onCardClick() {
            // The dialog is told which flight numbers are required and receives the stored ones.
            // Its result returns as request 503 and overwrites both.
            BookingFlowRequirementsDialogFragment fragment = BookingFlowRequirementsDialogFragment.newInstance(requiresFlightFrom(), bookingFragment.mApp.getBookingManager().getFlightNumberFrom(), requiresFlightTo(), bookingFragment.mApp.getBookingManager().getFlightNumberTo());
            fragment.setTargetFragment(bookingFragment, 503);
            fragment.show(bookingFragment.getActivity().getSupportFragmentManager(), "dialog");
        }

        @Override
        public boolean areConditionsMet() {
            // Every flight requirement of the provider must hold. Optional ones always pass;
            // required ones need a non-null number for their node. For example, a required from
            // and an optional to, with no from number, give false. A provider without requirements
            // gives true.
            ProviderListItem item = bookingFragment.mApp.getProviderManager().getProviderItemById(bookingFragment.mApp.getBookingManager().getProviderId());
            if (item != null && item.mReqs != null && item.mReqs.size() > 0) {
                boolean ret = true;
                for (Requirement req : item.mReqs) {
                    // This only handles flight requirements
                    if (req instanceof JobFieldRequirement) {
                        if (((JobFieldRequirement) req).mField.equals("flight")) {
                            if (((JobFieldRequirement) req).mNode.equals("from")) {
                                ret &= ((JobFieldRequirement) req).mOptional || bookingFragment.mApp.getBookingManager().getFlightNumberFrom() != null;
                            } else if (((JobFieldRequirement) req).mNode.equals("to")) {
                                ret &= ((JobFieldRequirement) req).mOptional || bookingFragment.mApp.getBookingManager().getFlightNumberTo() != null;
                            }
                        }
                    }
                }
                return ret;
            } else {
                return true;
            }
        }

        /**
         * True if any flight requirement names the from node, whether optional or not.
         */
        public boolean requiresFlightFrom() {
            ProviderListItem item = bookingFragment.mApp.getProviderManager().getProviderItemById(bookingFragment.mApp.getBookingManager().getProviderId());
            if (item != null && item.mReqs != null && item.mReqs.size() > 0) {
                for (Requirement req : item.mReqs) {
                    // This only handles flight requirements
                    if (req instanceof JobFieldRequirement) {
                        if (((JobFieldRequirement) req).mField.equals("flight")) {
                            if (((JobFieldRequirement) req).mNode.equals("from")) {
                                return true;
                            }
                        }
                    }
                }
            }

            return false;
        }

        /**
         * True if any flight requirement names the to node, whether optional or not.
         */
        public boolean requiresFlightTo() {
            ProviderListItem item = bookingFragment.mApp.getProviderManager().getProviderItemById(bookingFragment.mApp.getBookingManager().getProviderId());
            if (item != null && item.mReqs != null && item.mReqs.size() > 0) {
                for (Requirement req : item.mReqs) {
                    // This only handles flight requirements
                    if (req instanceof JobFieldRequirement) {
                        if (((JobFieldRequirement) req).mField.equals("flight")) {
                            if (((JobFieldRequirement) req).mNode.equals("to")) {
                                return true;
                            }
                        }
                    }
                }
            }

            return false;
        }

        @Override
        public void onBookingManagerEvent(BookingManagerEvent event) {
            if (event == BookingManagerEvent.VEHICLE_CHANGED || event == BookingManagerEvent.COMPANY_CHANGED || event == BookingManagerEvent.REQUIREMENTS_CHANGED) {
                bookingFragment.mCardRecyclerAdapter.notifyCardChanged(this);
            }
        }

        @Override
        public boolean shouldShow() {
            // Shown only when the provider found by provider id has a flight requirement on the
            // from or to node.
            ProviderListItem item = bookingFragment.mApp.getProviderManager().getProviderItemById(bookingFragment.mApp.getBookingManager().getProviderId());
            if (item != null && item.mReqs != null && item.mReqs.size() > 0) {

                for (Requirement req : item.mReqs) {
                    // This only handles flight requirements
                    if (req instanceof JobFieldRequirement) {
                        if (((JobFieldRequirement) req).mField.equals("flight")) {
                            if (((JobFieldRequirement) req).mNode.equals("from") || ((JobFieldRequirement) req).mNode.equals("to")) {
                                return true;
                            }
                        }
                    }
                }
            }
            return false;
        }

        @Override
        public boolean isClickable() {
            return true;
        }
    }
}
