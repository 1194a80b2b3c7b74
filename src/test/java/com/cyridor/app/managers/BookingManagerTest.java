/*
 * Checks BookingManager inside a real application built by Robolectric, with the stub server
 * started once for the class. setUp builds a fresh activity, takes its application's booking
 * manager and records every event the manager fires, so tests can count what a call produced. The
 * tests set pickup and destination points made by place. They wait with Looping.until for the
 * asynchronous route, address and provider results, then check the chosen provider, vehicle type,
 * payment methods, the when text, the handling of repeated or null points, and what clear resets.
 */
package com.cyridor.app.managers;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import android.location.Address;

import com.cyridor.app.BaseActivity;
import com.cyridor.app.Looping;
import com.cyridor.app.base.CyriDorAppBase;
import com.cyridor.app.managers.BookingManager.BookingManagerEvent;
import com.cyridor.app.managers.PaymentMethodManager.PaymentMethod;
import com.cyridor.datatypes.ridepoint.AddressLocation;
import com.cyridor.geo.RouteUpdater;
import com.cyridor.stub.StubServerProcess;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.List;
import java.util.Locale;

import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.Robolectric;

/** The booking's state follows its points, providers, payment methods and time. */
@RunWith(RobolectricTestRunner.class)
public class BookingManagerTest {
    CyriDorAppBase app;
    BookingManager booking;
    /**
     * Every BookingManagerEvent fired since setUp, in order; tests filter it by kind to count
     * events.
     */
    final List<BookingManagerEvent> events = new ArrayList<>();

    @BeforeClass
    public static void server() throws Exception {
        StubServerProcess.ensureStarted();
    }

    @Before
    public void setUp() {
        // Setting up the activity creates the application whose managers the tests use, so the
        // booking manager is taken from it and not built apart.
        app = (CyriDorAppBase) Robolectric.buildActivity(BaseActivity.class).setup().get().getApplication();
        booking = app.getBookingManager();
        booking.addListener(events::add);
    }

    /**
     * Builds an AddressLocation from a US-locale Address holding only its first address line and
     * the coordinates; that line is what stringifyLocal returns later.
     */
    static AddressLocation place(String name, double lat, double lon) {
        Address address = new Address(Locale.US);
        address.setAddressLine(0, name);
        address.setLatitude(lat);
        address.setLongitude(lon);
        return new AddressLocation(address);
    }

    /**
     * Lists the payment method of each option the payment method manager offers, keeping its
     * order, so a whole list can be compared at once.
     */
    List<PaymentMethod> methods() {
        List<PaymentMethod> methods = new ArrayList<>();
        for (PaymentMethodManager.PaymentOption option : app.getPaymentMethodManager().getPaymentOptions())
            methods.add(option.getPaymentMethod());
        return methods;
    }

    @Test
    public void pointsGiveRouteAddressesProvidersAndPaymentMethods() throws Exception {
        // The session must be open before the points are set: the BILL method and its account are
        // only offered then, while the airport test without a session gets only CASH and CARD.
        app.getClientSessionManager().signIn("ana", "taxi123");
        Looping.until("sign-in", () -> app.getClientSessionManager().isSessionOpen());

        booking.setRidePointFrom(place("Casco Viejo", 8.9526, -79.5350));
        booking.setRidePointTo(place("Albrook Mall", 8.9735, -79.5507));
        // Waits until the route is valid and both ends have addresses, and then until provider 1
        // is chosen, before reading anything derived from them.
        Looping.until("route and addresses", () -> booking.getRouteUpdater().getRouteState() == RouteUpdater.STATE_VALID
                && booking.getRouteUpdater().getFromAddress() != null && booking.getRouteUpdater().getToAddress() != null);
        Looping.until("the provider", () -> booking.getProviderId() == 1);

        // Only Canal Taxis serves Casco Viejo: it is chosen, with cash, its card processor and Ana's one open account.
        assertEquals(1, app.getProviderManager().getProviderList().getItems().size());
        assertEquals(1, booking.getNormalBookVisibleCompanyCount());
        assertEquals(1, booking.getVehicleType().type);
        // The order is CASH, CARD, then BILL.
        assertEquals(Arrays.asList(PaymentMethod.CASH, PaymentMethod.CARD, PaymentMethod.BILL), methods());
        // The BILL option at index 2 carries the account with id 9001.
        assertEquals(9001, app.getPaymentMethodManager().getPaymentOptions().get(2).getPaymentAccount().mId);
    }

    @Test
    public void brandedProviderIsTheDefaultWhereSeveralServe() throws Exception {
        // At the airport two companies are visible, yet provider 1 is chosen without any further
        // call.
        booking.setRidePointFrom(place("Tocumen International Airport", 9.0714, -79.3835));
        Looping.until("the branded provider", () -> booking.getProviderId() == 1);
        assertEquals(2, booking.getNormalBookVisibleCompanyCount());
        // No session: no accounts to bill.
        assertEquals(Arrays.asList(PaymentMethod.CASH, PaymentMethod.CARD), methods());
    }

    @Test
    public void laterGivesTheWhenText() {
        // With no later time set, the when text is empty.
        assertEquals("", booking.getWhenText());
        Calendar when = Calendar.getInstance();
        when.set(2031, Calendar.MARCH, 4, 17, 45);
        // The time goes into the manager's own Calendar returned by getWhen; only LATER mode makes
        // it show. The text has the form day/month/year hour:minute, so 4 March 2031 17:45 reads
        // 04/03/2031 17:45.
        booking.getWhen().setTimeInMillis(when.getTimeInMillis());
        booking.setWhenMode(BookingManager.WhenMode.LATER);
        assertEquals("04/03/2031 17:45", booking.getWhenText());
    }

    @Test
    public void theSamePointIsIgnoredAndNullClearsOnlyTheDestination() {
        booking.setRidePointFrom(place("Casco Viejo", 8.9526, -79.5350));
        // The same coordinates under another name count as the same point: the name stays "Casco
        // Viejo" and one ROUTE_FROM_CHANGED fires. Null for the pickup changes nothing and fires
        // nothing.
        booking.setRidePointFrom(place("Casco Viejo again", 8.9526, -79.5350));
        booking.setRidePointFrom(null);
        assertEquals(1, events.stream().filter(e -> e == BookingManagerEvent.ROUTE_FROM_CHANGED).count());
        assertEquals("Casco Viejo", booking.getRidePointFrom().getLocation().stringifyLocal());

        booking.setRidePointTo(place("Albrook Mall", 8.9735, -79.5507));
        // For the destination, null keeps the ride point but clears its location and fires its own
        // event, so two ROUTE_TO_CHANGED are counted.
        booking.setRidePointTo(null);
        assertNull(booking.getRidePointTo().getLocation());
        assertEquals(2, events.stream().filter(e -> e == BookingManagerEvent.ROUTE_TO_CHANGED).count());
    }

    @Test
    public void clearResetsTheBookingWithOneEvent() {
        booking.setRidePointFrom(place("Casco Viejo", 8.9526, -79.5350));
        booking.setInfo("Blue door");
        booking.setWhenMode(BookingManager.WhenMode.LATER);
        // Fills the payment options and selects the first, so clear has a selection to reset.
        app.getPaymentMethodManager().updateAvailablePaymentOptions(101, 1, true, new ArrayList<>());
        app.getPaymentMethodManager().setSelectedPaymentOption(app.getPaymentMethodManager().getPaymentOptions().get(0));
        // Drops the events from the setup above, so the count below sees only what clear fires.
        events.clear();

        booking.clear();
        assertNull(booking.getRidePointFrom().getLocation());
        assertEquals("", booking.getInfo());
        assertEquals(BookingManager.WhenMode.NOW, booking.getWhenMode());
        assertNull(app.getPaymentMethodManager().getSelectedPaymentOption());
        // clear resets point, info, when mode and payment selection while firing a single
        // ALL_CHANGED, not one event per field.
        assertEquals(1, events.stream().filter(e -> e == BookingManagerEvent.ALL_CHANGED).count());
    }
}
