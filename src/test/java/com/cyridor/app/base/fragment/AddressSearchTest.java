/*
 * Robolectric tests that drive the route screen's pickup address bar against a stub server, which
 * is started once for the class. Before each test a new activity is built, a session is opened,
 * the first booking card is clicked to open the route screen, and the pickup bar's view is kept.
 * Helpers then open search mode, type into the field, wait for result rows and fetch row views.
 * The tests check both BookingManager's pickup ride point and the bar's own views, so the manager
 * and the screen must agree after every pick, favorite change and rename.
 */
package com.cyridor.app.base.fragment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Dialog;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.TextView;

import com.cyridor.app.BaseActivity;
import com.cyridor.app.Looping;
import com.cyridor.app.adapter.AddressSearchRecyclerAdapter;
import com.cyridor.app.base.CyriDorAppBase;
import com.cyridor.app.managers.BookingManager;
import com.cyridor.datatypes.ridepoint.CustomLocation;
import com.cyridor.panama.app.R;
import com.cyridor.stub.StubServerProcess;

import androidx.test.platform.app.InstrumentationRegistry;

import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

/** The route screen's address bars search places, pick them, keep favorites and rename the points. */
@RunWith(RobolectricTestRunner.class)
public class AddressSearchTest {
    /**
     * Full descriptions the stub server returns for the queries "albr" and "casco". They are
     * compared with the row descriptions and with the ride point's stringifyLocal().
     */
    static final String ALBROOK = "Albrook Mall, Avenida Omar Torrijos, Panama City, Republic of Panama";
    static final String CASCO = "Casco Viejo, Avenida Central, Panama City, Republic of Panama";
    BaseActivity activity;
    CyriDorAppBase app;
    BookingManager booking;
    /**
     * The pickup bar of the route screen. Every helper looks up ids inside this view rather than
     * the whole activity.
     */
    View pickup;

    @BeforeClass
    public static void server() throws Exception {
        // Each test's activity talks to this one stub server process.
        StubServerProcess.ensureStarted();
    }

    @Before
    public void openRouteScreen() throws Exception {
        // Set before the activity is built, so its views start out in touch mode.
        InstrumentationRegistry.getInstrumentation().setInTouchMode(true);
        activity = Robolectric.buildActivity(BaseActivity.class).setup().get();
        app = (CyriDorAppBase) RuntimeEnvironment.getApplication();
        booking = app.getBookingManager();
        // A session is needed before the route card is usable. The wait ends only once the session
        // manager reports it open.
        app.getClientSessionManager().signIn("ana", "taxi123");
        Looping.until("sign-in", () -> app.getClientSessionManager().isSessionOpen());
        RecyclerView cards = (RecyclerView) activity.findViewById(R.id.fragment_booking_flow_recycler_view_cards);
        // Holders are bound only after layout, so the test waits for position 0 before clicking
        // it. Position 0 is the route card, the first card that BookingFlowTest lists.
        Looping.until("route card", () -> cards.findViewHolderForAdapterPosition(0) != null);
        cards.findViewHolderForAdapterPosition(0).itemView.performClick();
        Looping.until("route screen", () -> activity.findViewById(R.id.fragment_booking_flow_route_pickup) != null);
        pickup = activity.findViewById(R.id.fragment_booking_flow_route_pickup);
    }

    AddressSearchRecyclerAdapter rows() {
        // The cast assumes the pickup bar's result list is backed by AddressSearchRecyclerAdapter.
        return (AddressSearchRecyclerAdapter) ((RecyclerView) pickup.findViewById(R.id.view_address_search_recycler_view_addresses)).getAdapter();
    }

    boolean searching() {
        // Only VISIBLE counts as searching, so both GONE and INVISIBLE read as not searching.
        return pickup.findViewById(R.id.view_address_search_linear_layout_search_state).getVisibility() == View.VISIBLE;
    }

    /** Types the text into the pickup bar's search field; with done, searches at once (the Done key). */
    EditText type(String text, boolean done) {
        // The search button is clicked only when search mode is closed, so repeated calls keep
        // using the search that is already open.
        if (!searching()) {
            pickup.findViewById(R.id.view_address_search_button_address_search).performClick();
        }
        EditText field = (EditText) pickup.findViewById(R.id.view_address_search_edit_text_search);
        field.requestFocus();
        field.setText(text);
        // searchFor passes false and still waits for rows, so setting the text alone starts a
        // search. Done only forces it at once.
        if (done) {
            field.onEditorAction(EditorInfo.IME_ACTION_DONE);
        }
        return field;
    }

    /** The search rows once the search is over. */
    void searchFor(String text, int rows) throws Exception {
        type(text, false);
        // The wait needs at least the given number of rows and the material-search indicator no
        // longer visible. The count check uses >=, so extra rows do not stall it. For example,
        // searchFor("panama", 8) returns once eight or more rows exist and loading has ended.
        Looping.until("rows for " + text, () -> rows().getItemCount() >= rows
                && pickup.findViewById(R.id.view_address_search_text_material_search).getVisibility() != View.VISIBLE);
    }

    View row(int position, int id) throws Exception {
        RecyclerView list = (RecyclerView) pickup.findViewById(R.id.view_address_search_recycler_view_addresses);
        // A row's holder exists only once RecyclerView has laid it out, so the test waits for it
        // first. An id of 0 returns the whole row; any other id returns the child view with that
        // id.
        Looping.until("row " + position, () -> list.findViewHolderForAdapterPosition(position) != null);
        View row = list.findViewHolderForAdapterPosition(position).itemView;
        return id == 0 ? row : row.findViewById(id);
    }

    @Test
    public void pickingAPlaceSetsThePickupAndLocalPlacesComeFirst() throws Exception {
        searchFor("albr", 1);
        assertEquals(ALBROOK, rows().getAddressAtPosition(0).getDescription());
        // Clicking the row picks the place. The pickup location is set asynchronously, hence the
        // wait on the ride point.
        row(0, 0).performClick();
        Looping.until("pickup", () -> booking.getRidePointFrom().getLocation() != null);
        assertEquals(ALBROOK, booking.getRidePointFrom().getLocation().stringifyLocal());
        assertEquals(ALBROOK, ((TextView) pickup.findViewById(R.id.view_address_search_text_view_name)).getText().toString());
        // Picking a place also closes search mode.
        assertFalse(searching());

        // Around the pickup: the places near it first, the one outside its bounds (the airport) last.
        searchFor("panama", 8);
        assertEquals(ALBROOK, rows().getAddressAtPosition(0).getDescription());
        // Position 7 is the last of the eight rows awaited.
        assertTrue(rows().getAddressAtPosition(7).getDescription().startsWith("Tocumen International Airport"));
    }

    @Test
    public void favoriteAddedOnceAndRemoved() throws Exception {
        searchFor("casco", 1);
        // The star on the result row adds a favorite. The row count then goes from 1 to 2, because
        // the favorite is listed as a row of its own.
        row(0, R.id.view_address_search_row_favorite).performClick();
        Looping.until("favorite", () -> app.getFavoritesManager().getFavorites().mLocations.size() == 1);
        assertEquals(CASCO, app.getFavoritesManager().getFavorites().mLocations.get(0).mName);
        assertEquals(2, rows().getItemCount());

        row(0, R.id.view_address_search_row_favorite).performClick();
        // A second click on the same star adds nothing: it shows a dialog with the
        // already-a-favorite message, and the count stays 1.
        Looping.until("duplicate", () -> ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().isShowing());
        Dialog error = ShadowDialog.getLatestDialog();
        assertEquals(activity.getString(R.string.this_location_is_already_a_favorite), ((TextView) error.findViewById(android.R.id.message)).getText().toString());
        error.dismiss();
        assertEquals(1, app.getFavoritesManager().getFavorites().mLocations.size());

        // The star on row 1 removes the favorite. The checks that follow do not wait, so the
        // removal must already show in the manager and in the rows.
        row(1, R.id.view_address_search_row_favorite).performClick();
        assertEquals(0, app.getFavoritesManager().getFavorites().mLocations.size());
        assertEquals(1, rows().getItemCount());
    }

    @Test
    public void staleSearchesAreIgnored() throws Exception {
        // Two searches are sent with Done one right after the other, so the answer to "c" may come
        // back after the one for "casco".
        type("c", true);
        type("casco", true);
        Looping.until("search over", () -> pickup.findViewById(R.id.view_address_search_text_material_search).getVisibility() != View.VISIBLE);
        // The pause gives a slower answer to the first query time to come back. The always-true
        // wait lets that answer reach the screen before the rows are counted.
        Thread.sleep(500);
        Looping.until("late answers", () -> true);
        // Exactly one row, and it is the "casco" place, so the earlier query's answer did not
        // replace the later one's.
        assertEquals(1, rows().getItemCount());
        assertEquals(CASCO, rows().getAddressAtPosition(0).getDescription());
    }

    @Test
    public void backLeavesSearchThenTheScreen() throws Exception {
        // Empty text with no Done only opens search mode.
        type("", false);
        assertTrue(searching());
        // The first back press closes search mode but stays on the route screen. Only the second
        // returns to the booking screen.
        activity.onBackPressed();
        assertFalse(searching());
        assertTrue(activity.getSupportFragmentManager().findFragmentById(R.id.container) instanceof BookingFlowRouteFragment);
        activity.onBackPressed();
        Looping.until("booking screen", () -> activity.getSupportFragmentManager().findFragmentById(R.id.container) instanceof BookingFlowFragmentNew);
    }

    /** Renames the pickup in the edit field and confirms it. */
    void rename(String name) {
        // Opens edit mode, sets the new name, then confirms it.
        pickup.findViewById(R.id.view_address_search_button_address_edit).performClick();
        ((EditText) pickup.findViewById(R.id.view_address_search_edit_text_edit)).setText(name);
        pickup.findViewById(R.id.view_address_search_button_confirm_edit).performClick();
    }

    @Test
    public void renameWarnsOnlyOnce() throws Exception {
        searchFor("casco", 1);
        row(0, 0).performClick();
        Looping.until("pickup", () -> booking.getRidePointFrom().getLocation() != null);

        rename("Home");
        // The first rename does not apply at once. It shows a warning dialog, and only its
        // positive button turns the location into a CustomLocation that keeps the picked place as
        // its original.
        Dialog warning = ShadowDialog.getLatestDialog();
        assertTrue(warning.isShowing());
        ((android.support.v7.app.AlertDialog) warning).getButton(Dialog.BUTTON_POSITIVE).performClick();
        Looping.until("renamed", () -> booking.getRidePointFrom().getLocation() instanceof CustomLocation);
        CustomLocation home = (CustomLocation) booking.getRidePointFrom().getLocation();
        assertEquals("Home", home.stringifyLocal());
        assertEquals(CASCO, home.getOriginal().stringifyLocal());

        rename("Office");
        // The latest dialog is still the first warning, so no second warning appeared. The new
        // name also applies without any wait, both in the manager and in the bar's name view.
        assertTrue(ShadowDialog.getLatestDialog() == warning);
        assertEquals("Office", booking.getRidePointFrom().getLocation().stringifyLocal());
        assertEquals("Office", ((TextView) pickup.findViewById(R.id.view_address_search_text_view_name)).getText().toString());
    }
}
