/*
 * Robolectric tests of BaseActivity's booking screen: listing and editing the cards, then
 * confirming into the ride tracker against the stub server, which also answers the backend
 * queries. The tall screen qualifier lets every card be laid out at once, because listed() and
 * card() read only the RecyclerView's attached children. Helpers idle the main looper before
 * reading fragments, views or dialogs, find a dialog's list, click items by their text, fill
 * fields and press buttons. route() sets the pick-up and destination directly on BookingManager
 * and waits for the provider list to settle. The dialog helpers are static so CardRegistrationTest
 * can reuse them, while its instance helpers need start() to have built the activity first.
 */
package com.cyridor.app.base.fragment;

import static com.cyridor.app.base.fragment.BookingFlowFragmentNew.BookingCardType.COMPANY;
import static com.cyridor.app.base.fragment.BookingFlowFragmentNew.BookingCardType.EXTRA;
import static com.cyridor.app.base.fragment.BookingFlowFragmentNew.BookingCardType.INFO;
import static com.cyridor.app.base.fragment.BookingFlowFragmentNew.BookingCardType.PAYMENT;
import static com.cyridor.app.base.fragment.BookingFlowFragmentNew.BookingCardType.REQUIREMENTS;
import static com.cyridor.app.base.fragment.BookingFlowFragmentNew.BookingCardType.ROUTE;
import static com.cyridor.app.base.fragment.BookingFlowFragmentNew.BookingCardType.SELECTED_VEHICLE;
import static com.cyridor.app.base.fragment.BookingFlowFragmentNew.BookingCardType.TIME;
import static com.cyridor.app.base.fragment.BookingFlowFragmentNew.BookingCardType.VOUCHER;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.DialogInterface;
import android.location.Address;
import android.os.Looper;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.TextView;

import com.cyridor.app.BaseActivity;
import com.cyridor.app.Looping;
import com.cyridor.app.base.CyriDorAppBase;
import com.cyridor.app.base.fragment.BookingFlowFragmentNew.BookingCardType;
import com.cyridor.app.managers.BookingManager;
import com.cyridor.datatypes.ridepoint.AddressLocation;
import com.cyridor.devicetracker.datatypes.SharedRideExtras;
import com.cyridor.panama.app.R;
import com.cyridor.stub.StubServerProcess;

import java.io.InputStream;
import java.net.URL;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Locale;
import java.util.Scanner;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

/** Booking from BaseActivity's booking screen, then the rules they rest on. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h1400dp")
public class BookingFlowTest {
    /**
     * Latitude and longitude pairs. The stub server serves them with 1, 2 and 1 providers, as the
     * route() calls expect.
     */
    static final double[] CITY = {8.983, -79.519}, AIRPORT = {9.071, -79.383}, BOQUETE = {8.780, -82.430};
    BaseActivity activity;
    CyriDorAppBase app;
    BookingManager bm;

    @BeforeClass
    public static void server() throws Exception {
        StubServerProcess.ensureStarted();
    }

    @Before
    public void start() {
        // Each test builds a new activity and takes the BookingManager from that activity's
        // application.
        activity = Robolectric.buildActivity(BaseActivity.class).setup().get();
        app = (CyriDorAppBase) activity.getApplication();
        bm = app.getBookingManager();
    }

    Object screen() {
        // Idling first commits pending fragment transactions, so the fragment read from the
        // container is the current one.
        idle();
        return activity.getSupportFragmentManager().findFragmentById(R.id.container);
    }

    static void idle() {
        // Runs every task now queued on Robolectric's main looper.
        shadowOf(Looper.getMainLooper()).idle();
    }

    static String texts(View view) {
        // Collects the text of each shown TextView, depth first in child order, each followed by
        // "|". For example, two visible children reading "A" and "B" give "A|B|". isShown() also
        // needs every ancestor visible, so text inside hidden parents is skipped.
        StringBuilder all = new StringBuilder(view instanceof TextView && view.isShown() ? ((TextView) view).getText() + "|" : "");
        for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++)
            all.append(texts(((ViewGroup) view).getChildAt(i)));
        return all.toString();
    }

    /** The types of the cards listed, in order. */
    List<BookingCardType> listed() {
        idle();
        RecyclerView cards = (RecyclerView) activity.findViewById(R.id.fragment_booking_flow_recycler_view_cards);
        List<BookingCardType> types = new ArrayList<>();
        for (int i = 0; i < cards.getChildCount(); i++)
            types.add(BookingCardType.values()[cards.getChildViewHolder(cards.getChildAt(i)).getItemViewType()]);
        return types;
    }

    View card(BookingCardType type) {
        // When a type is not listed, indexOf gives -1 and getChildAt(-1) gives null, so the
        // failure shows up in the caller.
        return ((ViewGroup) activity.findViewById(R.id.fragment_booking_flow_recycler_view_cards)).getChildAt(listed().indexOf(type));
    }

    String value(BookingCardType type) {
        return ((TextView) card(type).findViewById(R.id.booking_flow_card_text_view_value)).getText().toString();
    }

    void click(BookingCardType type) {
        card(type).performClick();
        idle();
    }

    static Dialog dialog() {
        idle();
        // The most recently shown dialog, which may already be dismissed. Callers rely on the
        // action they just took having opened a new one.
        return ShadowDialog.getLatestDialog();
    }

    /** The dialog's list: the one AlertDialog makes of its items, or one that its view holds. */
    static ListView list(View view) {
        // Searches depth first and returns the first ListView found, whether it is the view itself
        // or a descendant.
        if (view instanceof ListView)
            return (ListView) view;
        for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
            ListView found = list(((ViewGroup) view).getChildAt(i));
            if (found != null)
                return found;
        }
        return null;
    }

    static void choose(String item) {
        ListView list = list(dialog().getWindow().getDecorView());
        // Clicks every item whose toString() equals the text, passing the position as both
        // position and id. If no item matches, nothing is clicked, and the test fails later at its
        // own check.
        for (int i = 0; i < list.getCount(); i++)
            if (list.getItemAtPosition(i).toString().equals(item))
                list.performItemClick(null, i, i);
        idle();
    }

    static void press(int button) {
        ((AlertDialog) dialog()).getButton(button).performClick();
        idle();
    }

    static void type(int id, String text) {
        ((EditText) dialog().findViewById(id)).setText(text);
    }

    boolean shown(int id) {
        idle();
        // Checks only the view's own visibility, unlike isShown(), which also looks at its
        // parents.
        return activity.findViewById(id).getVisibility() == View.VISIBLE;
    }

    void signIn() throws Exception {
        app.getClientSessionManager().signIn("ana", "taxi123");
        Looping.until("sign-in", () -> app.getClientSessionManager().isSessionOpen());
    }

    static AddressLocation place(double lat, double lon) {
        Address address = new Address(Locale.US);
        // Three decimals in the US locale, so 8.983 gives "Street 8.983", the prefix
        // normalBookingOpensTheTracker expects in the job's pick-up text.
        address.setAddressLine(0, String.format(Locale.US, "Street %.3f", lat));
        address.setLatitude(lat);
        address.setLongitude(lon);
        return new AddressLocation(address);
    }

    /** Pick-up (and a destination nearby), and the providers that serve it. */
    void route(double[] at, int providers) throws Exception {
        bm.setRidePointFrom(place(at[0], at[1]));
        // The destination is 0.01 degrees north and east of the pick-up, so both ride points are
        // always set together.
        bm.setRidePointTo(place(at[0] + 0.01, at[1] + 0.01));
        // The wait needs the expected provider count, list status 0 and capacities no longer
        // loading. Without the capacity check, the company and payment cards could still show
        // values from before the route changed.
        Looping.until("providers", () -> app.getProviderManager().getProviderList().getItems().size() == providers
                && app.getProviderManager().getProviderList().getStatus() == 0 && !app.getProviderManager().getProviderCapacities().isLoading());
    }

    void pay(String option) {
        click(PAYMENT);
        choose(option);
    }

    RideTrackerFragment confirm() throws Exception {
        activity.findViewById(R.id.fragment_booking_flow_button_confirm).performClick();
        // The screen alone is not enough: the tracker's job must also be set, since tags() and
        // getJobId() read it.
        Looping.until("the tracker", () -> screen() instanceof RideTrackerFragment && ((RideTrackerFragment) screen()).mJob != null);
        return (RideTrackerFragment) screen();
    }

    static JSONObject tags(RideTrackerFragment tracker) throws Exception {
        // The job's tags are held as a JSON string and parsed here.
        return new JSONObject(tracker.mJob.mExtra.mTags);
    }

    static JSONObject backendJob(long id) throws Exception {
        return backend("http://server.example/dispatch/job?id=" + id);
    }

    static JSONObject backend(String url) throws Exception {
        try (InputStream in = new URL(url).openStream()) {
            // The "\\A" delimiter matches only at the start of input, so next() returns the whole
            // response body as one token.
            return new JSONObject(new Scanner(in, "UTF-8").useDelimiter("\\A").next());
        }
    }

    @Test
    public void cardsSetTheBooking() throws Exception {
        // Before sign-in: the title, seven cards in this order, and continue shown instead of
        // confirm. Payment cannot be chosen until a company is set.
        assertEquals("Make booking", ((TextView) activity.findViewById(R.id.toolbar_header)).getText().toString());
        assertEquals(Arrays.asList(ROUTE, TIME, EXTRA, COMPANY, VOUCHER, PAYMENT, INFO), listed());
        assertTrue(shown(R.id.fragment_booking_flow_button_continue) && !shown(R.id.fragment_booking_flow_button_confirm));
        click(PAYMENT);
        assertTrue(texts(dialog().getWindow().getDecorView()).contains("You must select a company first"));
        dialog().dismiss();

        signIn();
        route(CITY, 1);
        // With a single provider at the pick-up, the company card fills itself in without a
        // choice.
        assertEquals("Canal Taxis", value(COMPANY));
        click(TIME);
        // Accepting the time dialog's default makes the booking a later one.
        press(DialogInterface.BUTTON_POSITIVE);
        assertTrue(bm.isLater());
        click(EXTRA);
        type(R.id.dialog_booking_extras_passengers, "3");
        press(DialogInterface.BUTTON_POSITIVE);
        assertEquals(3, bm.getPassengers());
        click(INFO);
        choose("Pick-up info");
        type(R.id.dialog_booking_info_text, "Gate 3");
        press(DialogInterface.BUTTON_POSITIVE);
        assertEquals("Gate 3", bm.getPickupInfo());
        click(VOUCHER);
        // The voucher list loads asynchronously, so the test waits for both entries before
        // choosing one.
        Looping.until("the vouchers", () -> list(dialog().getWindow().getDecorView()).getCount() == 2);
        choose("Voucher 8002");
        press(DialogInterface.BUTTON_POSITIVE);
        assertEquals("1 vouchers selected", value(VOUCHER));
        pay("Cash");
        assertEquals("Cash", value(PAYMENT));
        assertTrue(shown(R.id.fragment_booking_flow_button_confirm) && !shown(R.id.fragment_booking_flow_button_continue));
        // Once payment is set, confirm replaces continue. The chosen voucher reaches the job's
        // tags as a type 30 instruction in the clients array.
        assertTrue(tags(confirm()).getJSONArray("clients").toString().contains("{\"type\":30,\"data\":{\"voucher_id\":8002}}"));
    }

    @Test
    public void normalBookingOpensTheTracker() throws Exception {
        signIn();
        route(CITY, 1);
        click(EXTRA);
        Spinner types = (Spinner) dialog().findViewById(R.id.dialog_booking_extras_vehicle_type);
        // Spinner position 1 shows the second type, yet the job carries vehicle type 2, so the
        // type sent is not the spinner position.
        assertEquals("Sedan Van", types.getItemAtPosition(0) + " " + types.getItemAtPosition(1));
        types.setSelection(1);
        type(R.id.dialog_booking_extras_passengers, "5");
        press(DialogInterface.BUTTON_POSITIVE);
        // Changing the passengers or the vehicle type reloads the providers, so the test waits for
        // the list status to settle before reading the company.
        Looping.until("the providers for 5", () -> app.getProviderManager().getProviderList().getStatus() == 0);
        assertEquals("Canal Taxis", value(COMPANY));
        pay("Cash");
        RideTrackerFragment tracker = confirm();
        assertEquals(5, tags(tracker).getInt("passengers"));
        assertEquals(2, tracker.mJob.mExtra.mVehicleType);
        assertTrue(tracker.mJob.mRoute.mFromText.startsWith("Street 8.983"));
        assertTrue(texts(tracker.getView()).contains("Booked, waiting for a vehicle"));
        // After a booking, the pick-up ride point is no longer valid, so a new booking starts
        // without one.
        assertFalse(bm.getRidePointFrom().isValid());
    }

    @Test
    public void mistakesNoProviderAndFailingCode() throws Exception {
        signIn();
        // The chosen company does not serve this pick-up, so confirming gives the toast at once,
        // with no wait.
        route(BOQUETE, 1);
        click(COMPANY);
        choose("Boquete Street Taxis");
        pay("Cash");
        activity.findViewById(R.id.fragment_booking_flow_button_confirm).performClick();
        assertEquals("No providers found for this pick-up", ShadowToast.getTextOfLatestToast());

        route(AIRPORT, 2);
        click(COMPANY);
        choose("Tocumen Airport Cabs");
        // The requirements dialog is accepted with its fields left empty, so the backend refuses
        // the booking with its flight-number text.
        click(REQUIREMENTS);
        press(DialogInterface.BUTTON_POSITIVE);
        pay("Cash");
        activity.findViewById(R.id.fragment_booking_flow_button_confirm).performClick();
        Looping.until("the failure", () -> texts(dialog().getWindow().getDecorView()).contains("The company needs the flight number."));
        ((BookingFlowFragmentNew) screen()).onBookingFail(0x02A30017);
        assertTrue(texts(dialog().getWindow().getDecorView()).contains("The booking could not be made."));
    }

    void sharedRide(long earliest, long latest) {
        SharedRideExtras extras = new SharedRideExtras();
        // mVeriyCompanions is the field's own name. Both time limits are in milliseconds since the
        // epoch.
        extras.mIsSharedRide = true;
        extras.mMaxCompanions = 2;
        extras.mVeriyCompanions = true;
        extras.mEarliestPickup = earliest;
        extras.mLatestArrival = latest;
        bm.setSharedRideExtras(extras);
    }

    @Test
    public void sharedRideCarriesBothShareExtras() throws Exception {
        signIn();
        route(CITY, 1);
        pay("Cash");
        // GregorianCalendar counts months from zero, so month 4 is the fifth month, which the
        // backend shows as "05".
        long earliest = new java.util.GregorianCalendar(2031, 4, 6, 9, 30).getTimeInMillis();
        // The latest arrival is 3600000 ms, one hour, after the earliest pick-up, so 09:30 gives
        // 10:30 in the terms.
        sharedRide(earliest, earliest + 3600000);
        JSONObject job = backendJob(confirm().getJobId());
        // The job's "share" object gives the earliest pick-up as a date alone, while "share_terms"
        // gives it with the time.
        assertEquals("06/05/2031", job.getJSONObject("share").getString("earliest_pickup_text"));
        assertEquals("06/05/2031 09:30", job.getJSONObject("share_terms").getString("earliest_pickup_text"));
        assertEquals("06/05/2031 10:30", job.getJSONObject("share_terms").getString("latest_arrival_text"));
    }

    @Test
    public void joinWaitsForVerification() throws Exception {
        signIn();
        route(CITY, 1);
        pay("Cash");
        sharedRide(System.currentTimeMillis(), System.currentTimeMillis() + 3600000);
        long shared = confirm().getJobId();
        // Back leaves the tracker for a second booking on the same route, which joins the first
        // job through setSharedJobId.
        activity.onBackPressed();
        route(CITY, 1);
        pay("Cash");
        bm.setSharedJobId(shared);
        activity.findViewById(R.id.fragment_booking_flow_button_confirm).performClick();
        Looping.until("the verification notice", () -> texts(dialog().getWindow().getDecorView()).contains("Waiting for verification"));
        // Confirming the verification notice finishes the activity. The backend then lists one
        // companion on the shared job.
        dialog().findViewById(R.id.dialog_custom_confirm_button_confirm).performClick();
        idle();
        assertTrue(activity.isFinishing());
        assertEquals(1, backendJob(shared).getJSONArray("companions").length());
    }

    void selectVehicle(String name) throws Exception {
        // The selected-vehicle card is listed only once live vehicles are known. Choosing a
        // vehicle opens its alert, whose select button makes the choice.
        Looping.until("live vehicles", () -> listed().contains(SELECTED_VEHICLE));
        click(SELECTED_VEHICLE);
        choose(name);
        dialog().findViewById(R.id.alert_dialog_vehicle_selection_button_select).performClick();
        idle();
    }

    @Test
    public void offerAcceptedOpensTheTracker() throws Exception {
        signIn();
        route(CITY, 1);
        pay("Cash");
        selectVehicle("#114 Canal 14");
        RideTrackerFragment tracker = confirm();
        // Once the offer is accepted, the tracker shows the vehicle with its driver, and the
        // selection is cleared from the manager.
        Looping.until("the driver", () -> texts(tracker.getView()).contains("Vehicle on its way|#114 Canal 14, Marta Castillo|"));
        assertNull(bm.getSelectedVehicle());
    }

    @Test
    public void otherAnswersAndNoSession() throws Exception {
        route(CITY, 1);
        pay("Cash");
        selectVehicle("#122 Canal 22");
        Dialog alert = dialog();
        // With no session and a vehicle selected, confirm opens no new dialog, unlike
        // signInBeforeBooking, where no vehicle is selected.
        activity.findViewById(R.id.fragment_booking_flow_button_confirm).performClick();
        assertSame(alert, dialog());
        signIn();
        activity.findViewById(R.id.fragment_booking_flow_button_confirm).performClick();
        // A vehicle that is on another job answers with the driver's text. Deselecting it and
        // picking a vehicle that never answers ends in the no-response toast.
        Looping.until("the driver's text", () -> texts(dialog().getWindow().getDecorView()).contains("Canal 22 is on another job"));
        dialog().dismiss();
        click(SELECTED_VEHICLE);
        dialog().findViewById(R.id.alert_dialog_vehicle_selection_button_deselect).performClick();
        selectVehicle("#131 Canal 31");
        activity.findViewById(R.id.fragment_booking_flow_button_confirm).performClick();
        Looping.until("the no-response toast", () -> "The driver did not answer".equals(ShadowToast.getTextOfLatestToast()));
    }

    @Test
    public void vehicleAlertSelectsAndDeselects() throws Exception {
        route(CITY, 1);
        Looping.until("live vehicles", () -> listed().contains(SELECTED_VEHICLE));
        click(SELECTED_VEHICLE);
        choose("#114 Canal 14");
        View alert = dialog().getWindow().getDecorView();
        assertTrue(texts(alert).contains("Marta C.|Has seats for 4 people|Canal Taxis S.A.|#114|Canal 14|"));
        ImageView picture = (ImageView) alert.findViewById(R.id.alert_dialog_vehicle_selection_image_view_driver);
        Looping.until("the driver's picture", () -> picture.getDrawable() != null);
        assertNotNull(((ImageView) alert.findViewById(R.id.alert_dialog_vehicle_selection_image_view_vehicle)).getDrawable());
        alert.findViewById(R.id.alert_dialog_vehicle_selection_button_select).performClick();
        // Selecting sets both the vehicle and the company it belongs to. Deselecting clears the
        // vehicle and resets the company id to -1.
        assertEquals(7001, bm.getSelectedVehicle().mVehicleInfo.mUid);
        assertEquals(101, bm.getCompanyId());
        click(SELECTED_VEHICLE);
        dialog().findViewById(R.id.alert_dialog_vehicle_selection_button_deselect).performClick();
        assertNull(bm.getSelectedVehicle());
        assertEquals(-1, bm.getCompanyId());
    }

    @Test
    public void signInBeforeBooking() throws Exception {
        route(CITY, 1);
        pay("Cash");
        activity.findViewById(R.id.fragment_booking_flow_button_confirm).performClick();
        // Without a session, confirm asks for sign-in, and its confirm button opens
        // SigninFragment.
        assertTrue(texts(dialog().getWindow().getDecorView()).contains("Please sign in to book a ride."));
        dialog().findViewById(R.id.dialog_custom_confirm_button_confirm).performClick();
        assertTrue(screen() instanceof SigninFragment);
        ((EditText) activity.findViewById(R.id.fragment_signin_edit_text_username)).setText("ana");
        ((EditText) activity.findViewById(R.id.fragment_signin_edit_text_password)).setText("wrong");
        activity.findViewById(R.id.fragment_signin_button_signin).performClick();
        Looping.until("the failure", () -> shown(R.id.fragment_signin_text_view_error));
        // A wrong password shows the error and leaves the session closed.
        assertFalse(app.getClientSessionManager().isSessionOpen());
        ((EditText) activity.findViewById(R.id.fragment_signin_edit_text_password)).setText("taxi123");
        activity.findViewById(R.id.fragment_signin_button_signin).performClick();
        // After a successful sign-in, the booking goes on to the tracker without confirm being
        // pressed again.
        Looping.until("the tracker", () -> screen() instanceof RideTrackerFragment);
    }

    @Test
    public void continueListsUnmetCardsAndFlightRequirementHoldsTheBooking() throws Exception {
        route(AIRPORT, 2);
        click(COMPANY);
        choose("Tocumen Airport Cabs");
        assertTrue(shown(R.id.fragment_booking_flow_button_continue));
        // The private listener list of BookingManager is read by reflection before the continue
        // screen is opened.
        int listeners = ReflectionHelpers.<List<?>>getField(bm, "mListeners").size();
        activity.findViewById(R.id.fragment_booking_flow_button_continue).performClick();
        assertTrue(screen() instanceof BookingFlowContinueFragmentNew);
        // The continue screen lists only the cards still unmet for this company: requirements and
        // payment.
        assertEquals(Arrays.asList(REQUIREMENTS, PAYMENT), listed());
        click(REQUIREMENTS);
        // For this booking the requirements dialog shows no destination flight field, and the
        // pick-up flight is the one filled in.
        assertFalse(dialog().findViewById(R.id.dialog_booking_requirements_flight_to).isShown());
        type(R.id.dialog_booking_requirements_flight_from, "CM123");
        press(DialogInterface.BUTTON_POSITIVE);
        assertEquals("CM123", bm.getFlightNumberFrom());
        pay("Cash");
        // Setting the last unmet card returns to a new plain booking screen, not the continue
        // subclass.
        assertTrue(screen() instanceof BookingFlowFragmentNew && !(screen() instanceof BookingFlowContinueFragmentNew));
        // The booking screen made again holds only its new cards' listeners.
        assertEquals(listeners, ReflectionHelpers.<List<?>>getField(bm, "mListeners").size());
        // The requirements card now shows the pick-up flight, and confirm is offered.
        assertTrue(value(REQUIREMENTS).startsWith("Flight at pick-up: CM123"));
        assertTrue(shown(R.id.fragment_booking_flow_button_confirm));
    }

    @Test
    public void bookingCarriesTagsAndPaymentInstructions() throws Exception {
        signIn();
        route(CITY, 1);
        // The bill option pays on the company's account, which appears as a type 10 instruction.
        pay("Bill: Rios Consulting");
        // Vouchers, flight and info are set straight on the manager, bypassing their cards.
        bm.setSelectedVouchers(new ArrayList<>(java.util.Collections.singletonList(voucher(8001))));
        bm.setFlightNumberTo("CM456");
        bm.setPickupInfo("Gate 3");
        bm.setInfo("Blue bag");
        RideTrackerFragment tracker = confirm();
        JSONObject tags = tags(tracker);
        // Only the destination flight was set, so "nodes" holds a "to" entry alone.
        assertEquals("{\"to\":{\"flight\":\"CM456\"}}", tags.getJSONObject("nodes").toString());
        assertEquals("1 Canal Taxis", tags.getInt("pidx") + " " + tags.getString("pname"));
        String pay = tags.getJSONArray("clients").getJSONObject(0).getJSONObject("pay_info").getJSONArray("instructions").toString();
        // The voucher instruction comes first, then the account instruction.
        assertEquals("[{\"type\":30,\"data\":{\"voucher_id\":8001}},{\"type\":10,\"data\":{\"acid\":9001}}]", pay);
        // Pick-up info and other info are joined into one text, each with its label, separated by
        // a newline.
        assertEquals("Pick-up info: Gate 3\nOther info: Blue bag", tracker.mJob.mExtra.mInfo);
        assertEquals(10, tracker.mJob.mExtra.mPayWhen);
    }

    static com.cyridor.common.data.payment.voucher.Voucher voucher(long id) {
        // A voucher with only its id set, which is all the payment instructions carry.
        com.cyridor.common.data.payment.voucher.Voucher voucher = new com.cyridor.common.data.payment.voucher.Voucher();
        voucher.id = id;
        return voucher;
    }
}
