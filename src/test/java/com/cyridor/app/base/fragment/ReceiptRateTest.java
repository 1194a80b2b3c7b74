/*
 * Drives a whole ride through the BookingFlowTest helpers against the stub server, then rates it
 * from the receipt dialog in two passes. The test idles the main looper until the tracked job is
 * delivered, and it checks the tracker screen. In the first pass, the receipt is opened, its text
 * is checked, four stars and a comment are given, and the test waits until the backend holds them.
 * In the second pass, the receipt is reopened and the test checks that it shows the stored rating
 * and no longer takes a new one. openReceipt and selectedStars serve both passes, and
 * BookingFlowTest.server() must run before the flow starts.
 */
package com.cyridor.app.base.fragment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.os.Looper;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;

import com.cyridor.app.Looping;
import com.cyridor.devicetracker.datatypes.BaseJob;
import com.cyridor.panama.app.R;

import java.time.Duration;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;

/** A ride booked on the booking screen is followed to its end, then rated from its receipt. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h1400dp")
public class ReceiptRateTest {
    /**
     * The star button ids in rank order; selectedStars counts over all five, and clicking
     * starButton3 (index 3) selects four.
     */
    static final int[] STARS = {R.id.starButton0, R.id.starButton1, R.id.starButton2, R.id.starButton3, R.id.starButton4};

    /**
     * Clicks the tracker's receipt button and takes the most recently opened dialog. It then waits
     * until the dialog's loading view is gone, so callers only get the dialog once its content has
     * loaded.
     */
    Dialog openReceipt(RideTrackerFragment tracker) throws Exception {
        tracker.getView().findViewById(R.id.fragment_ride_tracker_button_receipt).performClick();
        final Dialog dialog = ShadowDialog.getLatestDialog();
        Looping.until("receipt, rating and driver",
                () -> dialog.findViewById(R.id.alert_dialog_booking_receipt_rate_view_loading).getVisibility() == View.GONE);
        return dialog;
    }

    /**
     * Counts the star images whose drawable was created from star_selected, which Robolectric's
     * shadow records, so no bitmaps are compared; the result lies between 0 and 5.
     */
    static int selectedStars(Dialog dialog) {
        int selected = 0;
        for (int id : STARS) {
            selected += shadowOf(((ImageView) dialog.findViewById(id)).getDrawable()).getCreatedFromResId() == R.drawable.star_selected ? 1 : 0;
        }
        return selected;
    }

    @Test
    public void finishedRideShowsReceiptAndTakesTheRating() throws Exception {
        BookingFlowTest.server();
        BookingFlowTest flow = new BookingFlowTest();
        flow.start();
        flow.signIn();
        flow.route(BookingFlowTest.CITY, 1);
        flow.pay("Cash");
        RideTrackerFragment tracker = flow.confirm();
        // Polls for up to 100 rounds, each moving the main looper's clock one second on and
        // sleeping 50 ms so work on other threads can land. It stops early on the delivered state
        // and asserts nothing itself; if delivery never comes, the text check below fails.
        for (int i = 0; i < 100 && tracker.mJob.mState.mState != BaseJob.STATE_DELIVERED; i++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
            Thread.sleep(50);
        }
        assertTrue(BookingFlowTest.texts(tracker.getView()).contains("Arrived|#122 Canal 22, Jorge Pinto|Receipt and rating|"));

        Dialog dialog = openReceipt(tracker);
        String shown = BookingFlowTest.texts(dialog.getWindow().getDecorView());
        // The (?s) flag lets .* cross lines. The pattern needs the driver name first, then a
        // dollar amount with two decimals and the rating prompt. After those come the fare lines:
        // a 2.50 USD start, a distance with one decimal and a total with two decimals, then VAT
        // and the OK button. The message argument prints the whole text on failure.
        assertTrue(shown, shown.matches("(?s)Jorge Pinto\\|.*\\$\\d+\\.\\d\\d\\|How was your ride\\? Please rate it\\.\\|"
                + "Start\\|2\\.50 USD\\|Distance \\d+\\.\\d km\\|\\d+\\.\\d\\d USD\\|VAT included\\|.*OK\\|"));
        assertTrue(dialog.findViewById(R.id.alert_dialog_booking_receipt_rate_image_view_driver_picture).hasOnClickListeners());
        assertEquals(0, selectedStars(dialog));
        // Clicking the fourth button must select it and every star before it, giving 4; idle runs
        // the work the click posted.
        dialog.findViewById(R.id.starButton3).performClick();
        BookingFlowTest.idle();
        assertEquals(4, selectedStars(dialog));
        // After a star is chosen, the comment card is visible, so the comment can be typed.
        assertTrue(dialog.findViewById(R.id.alert_dialog_booking_receipt_rate_cardview_comment).isShown());
        ((EditText) dialog.findViewById(R.id.alert_dialog_booking_receipt_rate_edittext_comment)).setText("Smooth ride");
        // Back closes the dialog and sends the rating, which reaches the stub server
        // asynchronously, hence the polling below.
        dialog.findViewById(R.id.alert_dialog_booking_receipt_rate_button_back).performClick();
        assertFalse(dialog.isShowing());
        String url = "http://server.example/dispatch/rating?job_id=" + tracker.getJobId();
        // Polls this job's rating record on the stub server until it reads 80, the value four
        // stars are stored as; the comment must arrive with it.
        Looping.until("the rating", () -> BookingFlowTest.backend(url).getInt("rating") == 80);
        assertEquals("Smooth ride", BookingFlowTest.backend(url).getString("comment"));

        // Reopened after rating, the dialog shows "You rated this ride" and the stored comment
        // instead of the prompt. It hides the comment card, and a click on the fifth star leaves
        // four selected, so a given rating is not changed here.
        dialog = openReceipt(tracker);
        shown = BookingFlowTest.texts(dialog.getWindow().getDecorView());
        assertTrue(shown, shown.contains("You rated this ride|") && shown.contains("Smooth ride|") && !shown.contains("Please rate"));
        assertFalse(dialog.findViewById(R.id.alert_dialog_booking_receipt_rate_cardview_comment).isShown());
        dialog.findViewById(R.id.starButton4).performClick();
        BookingFlowTest.idle();
        assertEquals(4, selectedStars(dialog));
    }
}
