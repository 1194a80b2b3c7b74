/*
 * Drives the asynchronous geocoder and the route updater against the local server started in
 * setUp, with the test itself as the listener for both. The callbacks only store what they hear in
 * fields. Each test starts a request, polls with await, which runs the main looper so posted
 * callbacks can fire, and then asserts on those fields. The geocoder rotation and its index are
 * static, so tearDown puts both back for the next test.
 */
package com.cyridor.geo;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.location.Address;
import android.os.Looper;

import com.cyridor.devicetracker.datatypes.Coords;
import com.cyridor.geo.service.GoogleAPIRouteService;
import com.cyridor.stub.StubServerProcess;
import com.cyridor.web.NetErrorHandler;

import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.function.BooleanSupplier;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** Geocoding and routing against the stand-in server's gazetteer (stubs/server/data/gazetteer.json). */
@RunWith(RobolectricTestRunner.class)
public class GeoTest implements AsyncGeocoder.Listener, RouteUpdater.RouteUpdateListener {
	/**
	 * Two fixed points, given longitude first, used as the two ends of the route.
	 */
	static final Coords ALBROOK = new Coords(-79.5507, 8.9735), TOCUMEN = new Coords(-79.3835, 9.0714);
	/**
	 * Set by the name look-up callback; a test nulls it before a second request so that await
	 * waits for the new answer.
	 */
	List<Address> mFound;
	Address mAddress;
	/**
	 * Every route event in arrival order; the route test clears it between its two phases.
	 */
	final List<Integer> mEvents = new ArrayList<>();
	RouteUpdater mUpdater;
	/**
	 * Destination text read inside the event callback, to show the route already holds it when
	 * listeners are told.
	 */
	String mToTextHeard;

	@Override
	public void onAddressFromLocation(Address address, Coords location, Object tag) {
		mAddress = address;
	}

	@Override
	public void onAddressFromLocationName(List<Address> addresses, String name, Object tag) {
		mFound = addresses;
	}

	@Override
	public void onRouteUpdateEvent(int event) {
		mEvents.add(event);
		if (event == RouteUpdater.ROUTEEVENT_TO_ADDRESS_UPDATED)
			mToTextHeard = mUpdater.getRoute().mToText;
	}

	@Before
	public void setUp() throws Exception {
		// Starts the server process once per run; later calls return at once.
		StubServerProcess.ensureStarted();
		// Tests may change the proxy address, so it is reset before each one.
		GoogleProxyGeocoder.setProxyAddress("https://proxy.example");
	}

	@After
	public void tearDown() {
		AsyncGeocoder.initGeocoders(new Class<?>[] {GoogleGeocoder.class, GoogleProxyGeocoder.class, AndroidGeocoder.class, MapQuestGeocoder.class});
		AsyncGeocoder.iCurGeocoder = 0;
	}

	/**
	 * Polls up to 200 times at 50 ms, about 10 s, idling the main looper each round so callbacks
	 * posted to it run; fails if the condition still does not hold.
	 */
	static void await(BooleanSupplier done) throws InterruptedException {
		for (int i = 0; i < 200 && !done.getAsBoolean(); i++) {
			Thread.sleep(50);
			shadowOf(Looper.getMainLooper()).idle();
		}
		assertTrue(done.getAsBoolean());
	}

	static String line(Address address) {
		return address.getAddressLine(0);
	}

	@Test
	public void nameGivesItsAddressesAndBoundsPutThoseInsideFirst() throws Exception {
		AsyncGeocoder geocoder = new AsyncGeocoder(RuntimeEnvironment.getApplication());
		assertTrue(geocoder.asyncFromLocationName("avenida balboa", this, null));
		await(() -> mFound != null);
		assertEquals(2, mFound.size());
		assertEquals("Santo Tomas Hospital, Avenida Balboa, Panama City, Republic of Panama", line(mFound.get(0)));
		assertEquals(8.97, mFound.get(1).getLatitude(), 1e-9);

		mFound = null;
		// The box spans longitude -79.52 to -79.50 and latitude 8.98 to 8.99, and Albrook at
		// -79.5507 lies outside it, so the expected order puts Multiplaza Mall, the match inside
		// the box, ahead of Albrook Mall.
		geocoder.asyncFromLocationName("mall", new Coords(-79.52, 8.98), new Coords(-79.50, 8.99), this, null);
		await(() -> mFound != null);
		assertEquals(Arrays.asList("Multiplaza Mall", "Albrook Mall"), Arrays.asList(line(mFound.get(0)).split(",")[0], line(mFound.get(1)).split(",")[0]));
	}

	@Test
	public void coordinatesGiveTheNearestAddress() throws Exception {
		new AsyncGeocoder(RuntimeEnvironment.getApplication()).asyncFromLocation(new Coords(-79.536, 8.953), this, null);
		await(() -> mAddress != null);
		assertEquals("Casco Viejo, Avenida Central, Panama City, Republic of Panama", line(mAddress));
	}

	@Test
	public void anIOFailureMovesTheRotationOnToMapQuestWhichDropsRegionParts() throws Exception {
		// Only two geocoders rotate here, so index 1 is MapQuest.
		AsyncGeocoder.initGeocoders(new Class<?>[] {GoogleProxyGeocoder.class, MapQuestGeocoder.class});
		// Port 1 refuses the connection, and that IO failure moves the rotation on.
		GoogleProxyGeocoder.setProxyAddress("http://proxy.example:1");
		new AsyncGeocoder(RuntimeEnvironment.getApplication()).asyncFromLocationName("albrook mall", this, null);
		await(() -> mFound != null);
		// The MapQuest answer ends at the city, without the country part that the Google answers
		// carry.
		assertEquals("Albrook Mall, Avenida Omar Torrijos, Albrook, Panama City", line(mFound.get(0)));
		// The index stays on MapQuest after the request, so later requests start there.
		assertEquals(1, AsyncGeocoder.iCurGeocoder);
	}

	@Test
	public void gwsAnswers() throws Exception {
		// No match gives an empty list, while a failed request gives null.
		assertEquals(0, new GoogleGeocoder().getFromLocationName("nowhere at all", 5).size());
		assertNull(new GoogleGeocoder().getFromLocationName(" ", 5)); // INVALID_REQUEST
		GoogleProxyGeocoder.setProxyAddress("https://proxy.example/not-served"); // a text page, not JSON
		assertNull(new GoogleProxyGeocoder().getFromLocation(8.95, -79.53, 1));
	}

	@Test
	public void twoPointsGiveAValidRouteBothAddressesAndTheEvents() throws Exception {
		// The updater is also kept in mUpdater so that the event callback can read its route.
		RouteUpdater updater = mUpdater = new RouteUpdater(new GoogleAPIRouteService("https://mp1.routes.example", new NetErrorHandler()),
				new AsyncGeocoder(RuntimeEnvironment.getApplication()));
		updater.subscribe(this);
		updater.updateCoords(ALBROOK, TOCUMEN);
		// Advances the main looper's clock by 333 ms so that work updateCoords posted with a delay
		// becomes due.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(333));
		await(() -> mEvents.containsAll(Arrays.asList(1, 2, 3)));
		assertEquals(RouteUpdater.STATE_VALID, updater.getRouteState());
		// The first two events heard must be 4 then 5, ahead of any of 1, 2 and 3.
		assertEquals(Arrays.asList(4, 5), mEvents.subList(0, 2));
		assertEquals(3, updater.getRoute().mRoutePoints.size());
		assertEquals(29250f, updater.getRoute().mDistance, 0f);
		assertEquals(3510, updater.getRoute().mEstDuration);
		assertEquals("Tocumen International Airport, Avenida Domingo Diaz, Panama City, Republic of Panama", line(updater.getToAddress()));
		assertEquals(line(updater.getFromAddress()), updater.getRoute().mFromText);
		assertEquals(line(updater.getToAddress()), mToTextHeard); // listeners read the new text

		mEvents.clear();
		// With a null destination there is no route to ask for: only event 1 is heard, the state
		// turns invalid and the point list is emptied.
		updater.updateCoords(ALBROOK, null);
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(333));
		assertEquals(Arrays.asList(1), mEvents);
		assertEquals(RouteUpdater.STATE_INVALID, updater.getRouteState());
		assertEquals(0, updater.getRoute().mRoutePoints.size());
	}

	@Test
	public void aRouteAnswerThatIsNotOkInvalidatesAndAnOlderOneIsIgnored() throws Exception {
		// No service or geocoder is needed, because the response handler is called directly.
		RouteUpdater updater = new RouteUpdater(null, null);
		updater.subscribe(this);
		updater.mRouteState = RouteUpdater.STATE_VALID;
		// Ticket -1 does not match the updater's current ticket, so the answer counts as stale and
		// the state stays valid.
		updater.mRouteResponseHandler.onResponse(new JSONObject("{\"status\":\"NOT_FOUND\"}"), -1);
		assertEquals(RouteUpdater.STATE_VALID, updater.getRouteState());
		// With the current ticket, a status other than OK invalidates the route and fires event 1
		// once.
		updater.mRouteResponseHandler.onResponse(new JSONObject("{\"status\":\"NOT_FOUND\"}"), updater.mRouteUpdateTicket);
		assertEquals(RouteUpdater.STATE_INVALID, updater.getRouteState());
		assertEquals(Arrays.asList(1), mEvents);
	}
}
