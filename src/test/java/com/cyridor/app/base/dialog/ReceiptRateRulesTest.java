/*
 * Tests BookingReceiptRateDialog against a BookerManager whose loads only keep their handlers, so
 * each test decides when, and with what, the receipt, rating, driver and driver picture answer.
 * open launches a BaseActivity and shows a dialog for a job built by job(). The tests cover when
 * the loading cover goes away, the fallbacks when loads fail or return null, the failed-receipt
 * row, and how the total price and its currency show for several currency codes.
 */
package com.cyridor.app.base.dialog;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.os.Looper;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

import com.cyridor.app.BaseActivity;
import com.cyridor.app.BaseApp;
import com.cyridor.app.base.CyriDorAppSettings;
import com.cyridor.app.managers.BookerManager;
import com.cyridor.common.data.job.fare.FareReceipt;
import com.cyridor.datatypes.RideFare;
import com.cyridor.devicetracker.datatypes.ClientJob;
import com.cyridor.devicetracker.datatypes.Coords;
import com.cyridor.devicetracker.datatypes.JobRating;
import com.cyridor.devicetracker.datatypes.PubDriverInfo;
import com.cyridor.panama.app.R;
import com.cyridor.web.NetErrorHandler;

import java.time.Duration;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

/** The rules of the receipt and rating dialog, with the backend's answers given one by one. */
@RunWith(RobolectricTestRunner.class)
@Config(application = ReceiptRateRulesTest.App.class)
public class ReceiptRateRulesTest {
    /** Keeps the handlers of the dialog's loads, to answer them when the test says. */
    static class Answers extends BookerManager {
        /**
         * Null until the dialog asks for the rating; the test then answers through it.
         */
        RatingResponseHandler rating;
        DriverResponseHandler driver;
        FareReceiptResponseHandler receipt;
        /**
         * Only counts requests; the picture answers are given through the driver handler, as the
         * tests call onGetDriverAvatar* on it.
         */
        int avatarAsks;

        Answers(Context context) {
            super(context, new NetErrorHandler());
        }

        @Override public void getRating(long jobId, RatingResponseHandler handler) { rating = handler; }

        @Override public void getDriver(long jobId, DriverResponseHandler handler) { driver = handler; }

        @Override public void getDriverAvatar(int driverId, DriverResponseHandler handler) { avatarAsks++; }

        @Override public void getFareReceipt(long jobId, long orderId, FareReceiptResponseHandler handler) { receipt = handler; }
    }

    public static class App extends BaseApp {
        Answers answers;

        @Override
        public BookerManager getBookerManager() {
            // Made on first use and then kept, so each new dialog in a test uses this same object
            // and overwrites the stored handlers.
            return answers != null ? answers : (answers = new Answers(this));
        }
    }

    /**
     * Only price, fare type and currency vary between tests; the closed time and mobile source are
     * the same for every job.
     */
    static ClientJob job(float price, int type, String currency) {
        ClientJob job = new ClientJob(7, 101, 600, new Coords());
        job.mAccount.mSource = ClientJob.SOURCE_MOBILE;
        job.mStateTimes.mClosed = 1700000000000L;
        job.mExtra.mRideFare = new RideFare();
        job.mExtra.mRideFare.mPrice = price;
        job.mExtra.mRideFare.mType = type;
        job.mExtra.mRideFare.mCurrency = currency;
        return job;
    }

    static BookingReceiptRateDialog open(ClientJob job) {
        BaseActivity activity = Robolectric.buildActivity(BaseActivity.class).setup().get();
        // The cast holds only because the class-level @Config makes App the application.
        BookingReceiptRateDialog dialog = new BookingReceiptRateDialog((App) activity.getApplication(), activity, job);
        dialog.show();
        return dialog;
    }

    static void idle() {
        // Runs 3 s of looper time so the work posted by the answers has finished before the
        // assertions.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));
    }

    static TextView text(BookingReceiptRateDialog dialog, int id) {
        return (TextView) view(dialog, id);
    }

    static Answers answers(BookingReceiptRateDialog dialog) {
        return ((App) dialog.getActivity().getApplication()).answers;
    }

    static View view(BookingReceiptRateDialog dialog, int id) {
        return dialog.getDialog().findViewById(id);
    }

    @Test
    public void loadingEndsOnlyOnceEveryLoadHasAnswered() {
        BookingReceiptRateDialog dialog = open(job(12.5f, 1, "USD"));
        Answers answers = answers(dialog);
        View cover = view(dialog, R.id.alert_dialog_booking_receipt_rate_view_loading);
        answers.receipt.onFareReceiptSuccess(new FareReceipt());
        answers.rating.onGetRatingSuccess(new JobRating());
        PubDriverInfo driver = new PubDriverInfo();
        driver.mId = 7001;
        driver.mFirstName = "Marta";
        answers.driver.onGetDriverSuccess(driver);
        idle();
        // A successful driver answer makes the dialog ask for the driver's picture once, and
        // loading stays open until that answer comes.
        assertEquals(1, answers.avatarAsks);
        assertFalse(dialog.hasLoadingCompleted());
        assertEquals(View.VISIBLE, cover.getVisibility());

        // A failed picture answer also counts as an answer, so loading completes and the cover is
        // hidden.
        answers.driver.onGetDriverAvatarFail(0);
        idle();
        assertTrue(dialog.hasLoadingCompleted());
        assertEquals(View.GONE, cover.getVisibility());
        assertEquals("Marta", text(dialog, R.id.alert_dialog_booking_receipt_rate_text_view_driver_name).getText().toString());

        // A driver that can't be loaded has no picture to wait for.
        dialog = open(job(12.5f, 1, "USD"));
        answers = answers(dialog);
        answers.receipt.onFareReceiptFail(0);
        answers.rating.onGetRatingFail(0);
        // The receipt, the rating and the driver all fail, and the dialog shows the text for a
        // rating that could not load.
        answers.driver.onGetDriverFail(0);
        idle();
        assertTrue(dialog.hasLoadingCompleted());
        assertEquals(View.VISIBLE, view(dialog, R.id.alert_dialog_booking_receipt_rate_text_view_load_rate_failed).getVisibility());
    }

    @Test
    public void missingRatingDriverOrPictureStillEndsLoadingAndTakesStars() {
        BookingReceiptRateDialog dialog = open(job(12.5f, 1, "USD"));
        Answers answers = answers(dialog);
        answers.receipt.onFareReceiptSuccess(new FareReceipt());
        // A null rating and a null driver still count as answers, so loading completes and the
        // stars can be used.
        answers.rating.onGetRatingSuccess(null);
        answers.driver.onGetDriverSuccess(null);
        idle();
        assertTrue(dialog.hasLoadingCompleted());
        // Clicking the view with id starButton3 is expected to set mSelectedStar to 4.
        view(dialog, R.id.starButton3).performClick();
        assertEquals(4, dialog.mSelectedStar);

        // With driver pictures off, a driver's picture is not awaited.
        CyriDorAppSettings.driverPicturesEnabled = false;
        // The try/finally sets the static flag back to true, so later tests still wait for
        // pictures.
        try {
            dialog = open(job(12.5f, 1, "USD"));
            answers = answers(dialog);
            answers.receipt.onFareReceiptSuccess(new FareReceipt());
            answers.rating.onGetRatingSuccess(new JobRating());
            PubDriverInfo driver = new PubDriverInfo();
            driver.mFirstName = "Marta";
            answers.driver.onGetDriverSuccess(driver);
            answers.driver.onGetDriverAvatarSuccess("f00d");
            idle();
            assertTrue(dialog.hasLoadingCompleted());
        } finally {
            CyriDorAppSettings.driverPicturesEnabled = true;
        }
    }

    @Test
    public void failedReceiptShowsTheFailureState() {
        BookingReceiptRateDialog dialog = open(job(0, 1, "USD"));
        // Any error code leads to the same single row with the receipt_load_failed text.
        answers(dialog).receipt.onFareReceiptFail(0x00120003);
        idle();
        RecyclerView list = (RecyclerView) view(dialog, R.id.alert_dialog_booking_receipt_rate_recycler_view_receipt);
        assertEquals(1, list.getAdapter().getItemCount());
        // The list is measured 600 px wide with unbounded height and then laid out, so the
        // RecyclerView creates its row view; without layout getChildAt(0) would be null.
        list.measure(View.MeasureSpec.makeMeasureSpec(600, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED));
        list.layout(0, 0, 600, list.getMeasuredHeight());
        assertEquals(dialog.getActivity().getString(R.string.receipt_load_failed),
                ((TextView) list.getChildAt(0).findViewById(R.id.receipt_row_text_view_name)).getText().toString());
        // No price from anywhere hides the price.
        assertEquals(View.GONE, view(dialog, R.id.alert_dialog_booking_receipt_rate_view_total_price).getVisibility());
    }

    @Test
    public void totalPricePlacesTheCurrencyByItsCode() {
        // USD puts the symbol first and SEK puts "kr" after the amount. Fare type 0 with lowercase
        // "usd" and a price of 12 gives "~ $12". For EUR the number and the code are shown in
        // separate views. An empty code shows "Price" in the currency view.
        Object[][] cases = {
                // price, fare type, currency, total text, currency text or null when hidden
                {12.5f, 1, "USD", "$12.50", null},
                {12.5f, 1, "SEK", "12.50 kr", null},
                {12f, 0, "usd", "~ $12", null},
                {12.5f, 1, "EUR", "12.50", "EUR"},
                {12.5f, 1, "", "12.50", "Price"},
        };
        for (Object[] c : cases) {
            BookingReceiptRateDialog dialog = open(job((Float) c[0], (Integer) c[1], (String) c[2]));
            // The receipt fails, so the total shown can come only from the job's own fare.
            answers(dialog).receipt.onFareReceiptFail(0);
            idle();
            assertEquals(c[3], text(dialog, R.id.alert_dialog_booking_receipt_rate_text_view_total_price).getText().toString());
            TextView currency = text(dialog, R.id.alert_dialog_booking_receipt_rate_text_view_total_price_currency);
            // The currency code is the failure message, so a failing assert names its case.
            assertEquals(c[2].toString(), c[4] == null ? View.GONE : View.VISIBLE, currency.getVisibility());
            if (c[4] != null) {
                assertEquals(c[4], currency.getText().toString());
            }
        }
    }
}
