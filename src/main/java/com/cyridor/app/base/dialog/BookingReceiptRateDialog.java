/*
 * Shows a dialog with the receipt for one client job and lets the user rate it with one to five
 * stars and a comment. fetchViews binds the layout's views, which init then uses. init wires the
 * touch and button handlers and starts three requests through the booker manager: the existing
 * rating, the driver (followed by the driver's avatar), and the fare receipt. Each response stores
 * its data and moves one of four LOADING/SUCCESS/FAIL status fields through a setter that calls
 * refresh. refresh redraws the date, price, rating, driver and stars from the current fields, and
 * fades out the loading overlay once hasLoadingCompleted reports every request settled.
 */
package com.cyridor.app.base.dialog;

import android.animation.ObjectAnimator;
import android.graphics.Bitmap;
import android.os.Handler;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentTransaction;
import android.support.v4.view.ViewCompat;
import android.support.v4.view.ViewPropertyAnimatorListener;
import android.support.v7.widget.CardView;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.MotionEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.animation.DecelerateInterpolator;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.nirhart.parallaxscroll.views.ParallaxScrollView;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.listener.ImageLoadingListener;
import com.cyridor.app.adapter.ReceiptRecyclerAdapter;
import com.cyridor.app.adapter.WrappingLinearLayoutManager;
import com.cyridor.app.base.CyriDorAppBase;
import com.cyridor.app.base.CyriDorAppSettings;
import com.cyridor.app.managers.BookerManager;
import com.cyridor.common.data.job.fare.Fare;
import com.cyridor.common.data.job.fare.FareReceipt;
import com.cyridor.devicetracker.datatypes.BaseJob;
import com.cyridor.devicetracker.datatypes.ClientJob;
import com.cyridor.devicetracker.datatypes.JobRating;
import com.cyridor.devicetracker.datatypes.PubDriverInfo;
import com.cyridor.panama.app.R;
import com.cyridor.util.PriceFormatter;
import com.cyridor.util.TimeFormatter;

import java.text.SimpleDateFormat;
import java.util.Date;

/**
 * Builds on CustomAlertDialog with the alert_dialog_booking_receipt_rate layout; the job passed in
 * is the one whose receipt, rating and driver are fetched and shown.
 */
public class BookingReceiptRateDialog extends CustomAlertDialog {
    CyriDorAppBase mApp;
    /**
     * Passed as the order id when the fare receipt is requested in init, next to the job id.
     */
    private static final long UNUSED_ORDER_ID = 0;

    
    //Booking information
    ClientJob mJob;
    /**
     * Set by the avatar response; appended to driverAvatarBaseURL to form the picture URL, and
     * handed to DriverEnlargeDialog when the picture is tapped.
     */
    String mAvatarHash;
    PubDriverInfo mPubDriverInfo;
    /**
     * Null until the rating request returns a non-null rating; refresh reads its rating and
     * comment to choose the "you rated" or "please rate" text.
     */
    JobRating mJobRating;
    /**
     * Stays null when the receipt request fails; refresh only uses it for the price once the
     * receipt status is SUCCESS.
     */
    FareReceipt mFareReceipt;
    
    private SimpleDateFormat mSimpleDateFormat;

    private enum RatingStatus {
        LOADING,
        SUCCESS,
        FAIL
    }
    /**
     * The four status fields start at LOADING and each leaves it once when its request answers;
     * hasLoadingCompleted reads all four to decide when the loading overlay can go.
     */
    private RatingStatus mRatingStatus = RatingStatus.LOADING;

    private enum DriverStatus {
        LOADING,
        SUCCESS,
        FAIL
    }
    private DriverStatus mDriverStatus = DriverStatus.LOADING;

    private enum DriverImageStatus {
        LOADING,
        SUCCESS,
        FAIL
    }
    private DriverImageStatus mDriverImageStatus = DriverImageStatus.LOADING;

    private enum ReceiptDataStatus {
        LOADING,
        SUCCESS,
        FAIL
    }
    private ReceiptDataStatus mReceiptDataStatus = ReceiptDataStatus.LOADING;


    //UI elements
    ImageView mStarButton0;
    ImageView mStarButton1;
    ImageView mStarButton2;
    ImageView mStarButton3;
    ImageView mStarButton4;
    private Button mOKButton;
    EditText mCommentEditText;
    CardView mCommentCardView;
    private TextView mTotalPriceTextView;
    private TextView mTotalPriceCurrencyTextView;
    private View mTotalPriceView;
    private View mReceiptView;
    private View mDriverView;
    ImageView mDriverPictureImageView;
    private TextView mDriverNameTextView;
    
    ParallaxScrollView mScrollView;
    private View mUneditableCommentView;
    private TextView mUneditableCommentTextView;
    View mLoadingView;
    private ProgressBar mLoadingProgressBar;
    private RecyclerView mReceiptRecyclerView;
    private LinearLayout mRatingLinearLayout;
    private TextView mPleaseRateTextView;
    private TextView mDateTextView;
    private TextView mYouRatedTextView;
    private TextView mLoadRatingFailedTextView;

    
    ReceiptRecyclerAdapter mReceiptRecyclerAdapter;
    private WrappingLinearLayoutManager mLinearLayoutManager;

    
    /**
     * 0 means no star chosen; 1 to 5 come either from a loaded rating divided by 20 or from a star
     * click, and refresh lights that many stars.
     */
    int mSelectedStar = 0;
    boolean mRatingSet;//Whether 1* to 5* is a trip rating or just the current UI selection
    /**
     * Set on the first touch of the scroll view, so the automatic scroll back to the top after
     * loading is skipped.
     */
    boolean mHasTouched;
    /**
     * Keeps the loading overlay's fade-out from starting more than once, since refresh runs after
     * every status change.
     */
    private boolean mHidingLoadingScreen;
    /**
     * Keeps the avatar image load from starting more than once across repeated refresh calls.
     */
    private boolean mLoadedDriverPicture;
    
    // Scroll and touch 
    ObjectAnimator mScrollAnimator; 
    
    /**
     * Created in the constructor, so it posts to the looper of the thread that built the dialog;
     * setFareReceipt uses it to run receipt handling there.
     */
    private Handler mHandler;
    
    public BookingReceiptRateDialog(CyriDorAppBase app, FragmentActivity activity, ClientJob job) {
        super(app, activity, R.layout.alert_dialog_booking_receipt_rate);
        this.mApp = app;
        this.mJob = job;
        mHandler = new Handler();
    }
    
    /**
     * Each status setter refreshes only when the value actually changes, so repeated reports of
     * the same status cause no redraw.
     */
    public void setRatingStatus(RatingStatus status) {
        if (mRatingStatus!=status) {
            mRatingStatus = status;
            refresh();
        }
    }
    
    public void setDriverStatus(DriverStatus status) {
        if (mDriverStatus!=status) {
            mDriverStatus = status;
            refresh();
        }
    }
    
    public void setDriverImageStatus(DriverImageStatus status) {
        if (mDriverImageStatus!=status) {
            mDriverImageStatus = status;
            refresh();
        }
    }
    
    public void setReceiptDataStatus(ReceiptDataStatus status) {
        if (mReceiptDataStatus!=status) {
            mReceiptDataStatus = status;
            refresh();
        }
    }

    
    @Override
    protected void onDismiss() {
    }
    
    @Override
    protected void onCancel() {
    }

    @Override
    protected void fetchViews(View v) {
        mLoadingView = v.findViewById(R.id.alert_dialog_booking_receipt_rate_view_loading);
        mLoadingProgressBar = (ProgressBar) v.findViewById(R.id.alert_dialog_booking_receipt_rate_progress_bar_loading);
        mScrollView = (ParallaxScrollView) v.findViewById(R.id.alert_dialog_booking_receipt_rate_parallax_scroll_view);

        mLoadRatingFailedTextView = (TextView) v.findViewById(R.id.alert_dialog_booking_receipt_rate_text_view_load_rate_failed);
        mRatingLinearLayout = (LinearLayout) v.findViewById(R.id.alert_dialog_booking_receipt_rate_linear_layout_rating);
        mYouRatedTextView = (TextView) v.findViewById(R.id.alert_dialog_booking_receipt_rate_text_view_you_rated);
        mPleaseRateTextView = (TextView) v.findViewById(R.id.alert_dialog_booking_receipt_rate_text_view_please_rate);
        mDateTextView = (TextView) v.findViewById(R.id.alert_dialog_booking_receipt_rate_text_view_date);

        mDriverView = v.findViewById(R.id.alert_dialog_booking_receipt_rate_view_driver);
        mDriverPictureImageView = (ImageView) v.findViewById(R.id.alert_dialog_booking_receipt_rate_image_view_driver_picture);
        mDriverNameTextView = (TextView) v.findViewById(R.id.alert_dialog_booking_receipt_rate_text_view_driver_name);
        mTotalPriceTextView = (TextView) v.findViewById(R.id.alert_dialog_booking_receipt_rate_text_view_total_price);
        mTotalPriceCurrencyTextView = (TextView) v.findViewById(R.id.alert_dialog_booking_receipt_rate_text_view_total_price_currency);
        mStarButton0 = (ImageView) v.findViewById(R.id.starButton0);
        mStarButton1 = (ImageView) v.findViewById(R.id.starButton1);
        mStarButton2 = (ImageView) v.findViewById(R.id.starButton2);
        mStarButton3 = (ImageView) v.findViewById(R.id.starButton3);
        mStarButton4 = (ImageView) v.findViewById(R.id.starButton4);
        mCommentEditText = (EditText) v.findViewById(R.id.alert_dialog_booking_receipt_rate_edittext_comment);
        mOKButton = (Button) v.findViewById(R.id.alert_dialog_booking_receipt_rate_button_back);
        mCommentCardView = (CardView) v.findViewById(R.id.alert_dialog_booking_receipt_rate_cardview_comment);
        mUneditableCommentView = v.findViewById(R.id.alert_dialog_booking_receipt_rate_view_uneditable_comment);
        mUneditableCommentTextView = (TextView) v.findViewById(R.id.alert_dialog_booking_receipt_rate_textview_uneditable_comment);
        mTotalPriceView = v.findViewById(R.id.alert_dialog_booking_receipt_rate_view_total_price);
        mReceiptView = v.findViewById(R.id.alert_dialog_booking_receipt_rate_view_receipt);
        mReceiptRecyclerView = (RecyclerView) v.findViewById(R.id.alert_dialog_booking_receipt_rate_recycler_view_receipt);
    }
    
    @Override
    protected void init() {

        mScrollView.setSmoothScrollingEnabled(true);
        mScrollView.post(new Runnable() {
            @Override
            public void run() {
            }
        });
        // Cancel the automatic scroll animation once the user touches the scroll view
        mScrollView.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                // Recorded before the animator check so the delayed auto-scroll in refresh also
                // stays off if it has not started yet.
                mHasTouched = true;

                    if (mScrollAnimator != null) {
                            // Stops a running scroll-to-top animation so it does not fight the
                            // user's finger.
                            mScrollAnimator.cancel();
                        }
                // Returning false leaves the event unconsumed, so the scroll view still scrolls
                // normally.
                return false;
            }
        });

        mOKButton.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View view) {
                // A rating is sent only when a star is chosen and no rating was loaded for this
                // job; with a loaded rating the button just closes the dialog.
                if (mSelectedStar != 0 && !mRatingSet) {
                    // The star count is scaled to the 20-per-star scale used by loaded ratings: 3
                    // stars is sent as 60, alongside the comment text.
                    mApp.getBookerManager().setRating(mJob.mId, mSelectedStar*20, mCommentEditText.getText().toString(), new BookerManager.RatingResponseHandler() {

                            @Override
                            public void onSetRatingSuccess(long id) {

                            }

                            @Override
                            public void onSetRatingFail(int reason) {

                            }

                            @Override
                            public void onGetRatingSuccess(JobRating rating) {

                            }

                            @Override
                            public void onGetRatingFail(int reason) {

                            }
                        }
                    );
                }
                // The dialog closes right after the request is issued, without waiting for its
                // response.
                dismiss();
            }
        });

        // Loads any rating already stored for the job; the answer decides whether the stars are
        // editable.
        mApp.getBookerManager().getRating(mJob.mId, new BookerManager.RatingResponseHandler() {
            @Override
            public void onSetRatingSuccess(long orderId) {

            }

            @Override
            public void onSetRatingFail(int reason) {

            }

            @Override
            public void onGetRatingSuccess(JobRating jobRating) {
                if (jobRating!=null) {
                    mJobRating = jobRating;
                    // Integer division maps the stored rating back to stars: 80 gives 4, while 10
                    // gives 0, so mRatingSet stays false and the stars remain clickable.
                    mSelectedStar = mJobRating.rating / 20;
                    if (mSelectedStar > 0) {
                        mRatingSet = true;
                    }
                }
                if (!mRatingSet) {
                    //No rating yet, so let the star buttons be used
                    mStarButton0.setOnClickListener(mStarClickListener);
                    mStarButton1.setOnClickListener(mStarClickListener);
                    mStarButton2.setOnClickListener(mStarClickListener);
                    mStarButton3.setOnClickListener(mStarClickListener);
                    mStarButton4.setOnClickListener(mStarClickListener);
                }
                // SUCCESS is set whether or not a rating exists; an unrated job still shows the
                // rating row, now with clickable stars.
                setRatingStatus(RatingStatus.SUCCESS);
            }

            @Override
            public void onGetRatingFail(int reason) {
                // A failed lookup leaves the stars without click handlers and makes refresh show
                // the load-failed text instead of the rating row.
                setRatingStatus(RatingStatus.FAIL);
            }
        });

        // The same handler object receives both the driver and avatar responses, because it passes
        // itself to getDriverAvatar below.
        mApp.getBookerManager().getDriver(mJob.mId, new BookerManager.DriverResponseHandler() {

            @Override
            public void onGetDriverSuccess(PubDriverInfo driverInfo) {
                mPubDriverInfo = driverInfo;
                if (mPubDriverInfo != null) {
                    // The driver id is narrowed to int for the avatar request; the avatar answer
                    // arrives in onGetDriverAvatarSuccess or onGetDriverAvatarFail of this
                    // handler.
                    mApp.getBookerManager().getDriverAvatar((int)mPubDriverInfo.mId, this);
                } else {
                    // No driver, so no picture is asked for.
                    setDriverImageStatus(DriverImageStatus.FAIL);
                }
                // Set after any image FAIL above, so when there is no driver hasLoadingCompleted
                // sees both statuses settled on this refresh.
                setDriverStatus(DriverStatus.SUCCESS);
            }

            @Override
            public void onGetDriverFail(int reason) {
                // A driver FAIL alone satisfies the driver part of hasLoadingCompleted, so the
                // image status is not waited on in this case.
                setDriverStatus(DriverStatus.FAIL);
            }

            @Override
            public void onGetDriverAvatarSuccess(String hash) {
                mAvatarHash = hash;
                // An empty hash, or driver pictures turned off, means there is no picture. Any other
                // hash leaves the image status LOADING until the image load started in refresh
                // reports back.
                if (mAvatarHash == null || mAvatarHash.length() == 0 || !CyriDorAppSettings.driverPicturesEnabled) {
                    setDriverImageStatus(DriverImageStatus.FAIL);
                }
                // Needed for a usable hash: no status changed, so only this call lets refresh
                // start the image load.
                refresh();
            }

            @Override
            public void onGetDriverAvatarFail(int reason) {
                setDriverImageStatus(DriverImageStatus.FAIL);
            }

        });
        
        // Requests the fare receipt; both outcomes end in setFareReceipt, which sets the receipt
        // status.
        loadReceiptData(mJob.mId,  UNUSED_ORDER_ID);
        
        // setFareReceipt posts its adapter work through mHandler instead of running it in the
        // response callback.
        mReceiptRecyclerAdapter = new ReceiptRecyclerAdapter(getActivity(), false);
        mLinearLayoutManager = new WrappingLinearLayoutManager(getActivity(), LinearLayoutManager.VERTICAL, false);
        mReceiptRecyclerView.setAdapter(mReceiptRecyclerAdapter);
        mReceiptRecyclerView.setLayoutManager(mLinearLayoutManager);

        // Gives the date part of the date line, for example a full month name, day and year,
        // followed by the time string in refresh.
        mSimpleDateFormat = new SimpleDateFormat("MMMM d, yyyy");


        // Draws the initial state; every status is still LOADING here, so the loading overlay
        // stays.
        refresh();
    }

    public void refresh() {
        // Nothing is updated while the dialog is not showing, so calls before display have no
        // effect on the views.
        if (getDialog().isShowing()) {

            // The job's time-zone offset is narrowed to int for TimeFormatter.
            int timeZoneOffset = (int) mJob.mTimeZoneOffset;
            long when = 0;
            // The first non-zero time wins in this order: picked up, scheduled, started, closed;
            // if all are 0 the date line is hidden.
            if (mJob.mStateTimes.mTimePickedUp!=0) {
                when = mJob.mStateTimes.mTimePickedUp;
            } else if (mJob.mScheduledWhen != 0) {
                when = mJob.mScheduledWhen;
            } else if (mJob.mStateTimes.mTimeStarted != 0) {
                when = mJob.mStateTimes.mTimeStarted;
            } else if (mJob.mStateTimes.mClosed != 0) {
                when = mJob.mStateTimes.mClosed;
            }
            if (when!=0) {
                mDateTextView.setVisibility(View.VISIBLE);
                // Date and time are both taken from the same moment and offset, joined by a space.
                mDateTextView.setText(mSimpleDateFormat.format(new Date(TimeFormatter.getActualDate(when, timeZoneOffset))) + " " + TimeFormatter.jobWhenStringTime(when, timeZoneOffset));
            } else {
                mDateTextView.setVisibility(View.GONE);
            }

            // Jobs from SOURCE_RECEPTION skip the ride fare and price-paid amounts below; only a
            // receipt total can set their price.
            boolean allowsCreditCard = mJob.mAccount.mSource != BaseJob.SOURCE_RECEPTION;
            long totalInMilliCurrency = 0;
            String currencyString = "";
            boolean estimated = false;

            // Price sources are applied in order, each overriding the one before: the ride fare,
            // then the price paid, then the receipt total. The first two apply only when mSource
            // is not SOURCE_RECEPTION; the receipt total skips that check.
            if (mJob.mExtra.mRideFare!=null && allowsCreditCard) {
                // A fare of type 0 counts as an estimate, which later prefixes the price with "~
                // ".
                estimated = mJob.mExtra.mRideFare.mType==0;
                // The fare price is scaled to thousandths: 12.5 becomes 12500.
                totalInMilliCurrency = (long) (mJob.mExtra.mRideFare.mPrice*1000.f);
                currencyString = mJob.mExtra.mRideFare.mCurrency;
            }

            if (mJob.mAccount.mPricePaid >0 && allowsCreditCard) {
                estimated = false;
                // The paid amount is taken as-is, already in thousandths, and clears the estimate
                // flag; the currency still comes from the ride fare when there is one.
                totalInMilliCurrency = (long) mJob.mAccount.mPricePaid;
                if (mJob.mExtra.mRideFare!=null) {
                    currencyString = mJob.mExtra.mRideFare.mCurrency;
                }
            }

            // The receipt total counts only after a successful load with fare components present.
            if (mReceiptDataStatus == ReceiptDataStatus.SUCCESS && mFareReceipt != null && mFareReceipt.fare!=null && mFareReceipt.fare.comps!=null) {
                long fareReceiptTotalInMilliCents = Fare.getSum(mFareReceipt.fare).tot;
                // A zero or negative sum leaves the earlier amount and currency in place.
                if (fareReceiptTotalInMilliCents > 0) {
                    totalInMilliCurrency = fareReceiptTotalInMilliCents;


                    // An empty receipt currency keeps the currency chosen from the earlier
                    // sources.
                    if (mFareReceipt.fare.currency!=null && mFareReceipt.fare.currency.length()>0) {
                        currencyString = mFareReceipt.fare.currency;
                    }

                }
            }

            // A price of 0 hides the whole price block.
            boolean drawTotalPrice = totalInMilliCurrency>0;

            String currencyText;
            if ((totalInMilliCurrency%1000) > 9) {
                currencyText = PriceFormatter.formatAmount(totalInMilliCurrency);
            } else {
                currencyText = PriceFormatter.formatAmountToDecimal(totalInMilliCurrency);
            }

            String currencyAttachDirection = null;
            boolean attachCurrency = false;
            // Each row maps a currency code to the text shown and where it goes: before the
            // amount, after it, or in the separate currency view below.
            String[][] currencies = {
                    {"USD", "$", "prefix"},
                    {"SEK", " kr", "suffix"},
                    {"", mApp.getString(R.string.price), "below"},
            };

            if (currencyString != null) {
                boolean found = false;
                // Codes match case-insensitively and the loop stops at the first match, so "usd"
                // becomes "$" as a prefix. An unlisted code keeps its own text with no direction.
                for (int i = 0; i < currencies.length && !found; ++i) {
                    String[] currencyEntry = currencies[i];
                    if (currencyString.equalsIgnoreCase(currencyEntry[0])) {
                        currencyString = currencyEntry[1];
                        currencyAttachDirection = currencyEntry[2];
                        found = true;
                    }
                }
            }
            attachCurrency = true;

            // Prefix and suffix place the currency inside the price text and leave attachCurrency
            // true, which hides the currency view; "below", or no matched direction, sets it false
            // so the currency text shows in its own view.
            if (attachCurrency && currencyAttachDirection != null && currencyString != null) {
                if (currencyAttachDirection.equalsIgnoreCase("prefix")) {
                    currencyText = currencyString + currencyText;
                } else if (currencyAttachDirection.equalsIgnoreCase("suffix")) {
                    currencyText = currencyText + currencyString;
                    attachCurrency = true;
                } else if (currencyAttachDirection.equalsIgnoreCase("below")) {
                    attachCurrency = false;
                }
            } else {
                attachCurrency = false;
            }

            if (estimated) {
                // The estimate marker goes in front of any currency prefix, as in "~ $" followed
                // by the amount.
                currencyText = "~ " + currencyText;
            }

            mTotalPriceTextView.setText(currencyText);
            mTotalPriceCurrencyTextView.setText(currencyString);
            mTotalPriceView.setVisibility(drawTotalPrice?View.VISIBLE:View.GONE);
            mTotalPriceTextView.setVisibility(drawTotalPrice && currencyText != null && currencyText.length()>0?View.VISIBLE:View.GONE);
            // The currency view shows only for the "below" case or an unmatched code, and only
            // while a price is drawn.
            mTotalPriceCurrencyTextView.setVisibility(drawTotalPrice && !attachCurrency && currencyText != null && currencyText.length()>0?View.VISIBLE:View.GONE);

            // Once all requests have settled, the overlay is faded out a single time.
            if (hasLoadingCompleted() && !mHidingLoadingScreen) {
                mHidingLoadingScreen = true;

                mLoadingView.post(new Runnable() {
                    @Override
                    public void run() {
                        // Fades the loading overlay to fully transparent over 800 ms.
                        ViewCompat.animate(mLoadingView).translationY(0).alpha(0).setDuration(800).setInterpolator(new DecelerateInterpolator()).setListener(new ViewPropertyAnimatorListener() {
                            @Override
                            public void onAnimationStart(View view) {

                                // As the fade starts, the content jumps 200 pixels down; 100 ms
                                // later it animates back to the top over 1000 ms, unless the user
                                // has touched it by then.
                                mScrollView.post(new Runnable() {
                                    @Override
                                    public void run() {

                                        mScrollView.scrollTo(0, 200);

                                        mScrollView.postDelayed(new Runnable() {
                                            @Override
                                            public void run() {
                                                if (!mHasTouched) {
                                                    // Animates the scroll view's scrollY property from
                                                    // its current position to 0; the touch listener in
                                                    // init cancels it.
                                                    mScrollAnimator = ObjectAnimator.ofInt(mScrollView, "scrollY", mScrollView.getScrollY(), 0).setDuration(1000);
                                                    mScrollAnimator.start();
                                                }
                                            }
                                        }, 100);
                                    }
                                });

                            }

                            @Override
                            public void onAnimationEnd(View view) {
                                mLoadingView.post(new Runnable() {
                                    @Override
                                    public void run() {
                                        // The transparent overlay is removed from layout once the
                                        // fade ends.
                                        mLoadingView.setVisibility(View.GONE);
                                    }
                                });
                            }

                            @Override
                            public void onAnimationCancel(final View view) {

                            }
                        }).start();
                    }
                });
            }

            // A loaded non-zero rating shows the "you rated" text; a missing or zero rating shows
            // "please rate" instead, so exactly one of the two is visible.
            mYouRatedTextView.setVisibility(mJobRating!=null && mJobRating.rating != 0 ? View.VISIBLE : View.GONE);
            mPleaseRateTextView.setVisibility(mJobRating==null || mJobRating.rating == 0 ? View.VISIBLE : View.GONE);
            if (mJobRating!=null) {
                mUneditableCommentTextView.setText(mJobRating.comment);
            }
            // Both rating views are reset first; while the rating status is LOADING they stay
            // INVISIBLE, keeping their space in the layout.
            mRatingLinearLayout.setVisibility(View.INVISIBLE);
            mLoadRatingFailedTextView.setVisibility(View.INVISIBLE);
            switch(mRatingStatus) {
                case SUCCESS:
                    mRatingLinearLayout.setVisibility(View.VISIBLE);
                    break;
                case FAIL:
                    mLoadRatingFailedTextView.setVisibility(View.VISIBLE);
                    break;
            }

            if (mPubDriverInfo!=null) {
                // First name, plus a space and the last name when there is one; "Ana" with an
                // empty last name gives "Ana".
                String driverNameText = mPubDriverInfo.mFirstName + ((mPubDriverInfo.mLastName != null && mPubDriverInfo.mLastName.length() > 0) ? " " + mPubDriverInfo.mLastName : "");
                mDriverView.setVisibility(driverNameText.length() == 0 ? View.GONE : View.VISIBLE);

                if (driverNameText.length() != 0) {
                    mDriverNameTextView.setText(driverNameText);
                }

                // Starts the picture load only for a non-empty hash with driver pictures enabled,
                // and only the first time this is reached.
                if (mAvatarHash != null && mAvatarHash.length()>0 && CyriDorAppSettings.driverPicturesEnabled && !mLoadedDriverPicture) {
                    mLoadedDriverPicture = true;
                    // Loads without delay and keeps the result in memory.
                    DisplayImageOptions options = new DisplayImageOptions.Builder()
                            .delayBeforeLoading(0)
                            .cacheInMemory(true)
                            .build();
                    String driverAvatarUrl = CyriDorAppSettings.driverAvatarBaseURL + mAvatarHash;
                    ImageLoader.getInstance().displayImage(driverAvatarUrl, mDriverPictureImageView, options, new ImageLoadingListener() {
                        @Override
                        public void onLoadingStarted(String s, View view) {

                        }

                        @Override
                        public void onLoadingFailed(String imageUri, View view, FailReason failReason) {
                            // A failed load leaves the picture without a tap action.
                            mDriverPictureImageView.setOnClickListener(null);
                            // Status changes are queued rather than made inside the loader
                            // callback; setDriverImageStatus then refreshes.
                            new Handler().post(new Runnable() {

                                @Override
                                public void run() {
                                    setDriverImageStatus(DriverImageStatus.FAIL);
                                }
                            });

                        }

                        @Override
                        public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage) {

                            // Queue (asynchronously) driver image status change and clicker on imageview
                            new Handler().post(new Runnable() {

                                @Override
                                public void run() {
                                    // Only a successfully loaded picture gets a tap action, which
                                    // opens the enlarged picture dialog for the same hash.
                                    mDriverPictureImageView.setOnClickListener(new View.OnClickListener() {
                                        @Override
                                        public void onClick(View v) {
                                            DriverEnlargeDialog enlargeDriverPictureDialog = DriverEnlargeDialog.newInstance(mAvatarHash);

                                            FragmentTransaction fragmentTransaction = getActivity().getSupportFragmentManager().beginTransaction();
                                            enlargeDriverPictureDialog.show(fragmentTransaction,"dialog");
                                        }
                                    });
                                    // SUCCESS here ends the wait on the driver image in
                                    // hasLoadingCompleted.
                                    setDriverImageStatus(DriverImageStatus.SUCCESS);
                                }
                            });


                        }

                        @Override
                        public void onLoadingCancelled(String imageUri, View view) {
                            // A cancelled load counts as a failure, so the loading overlay does
                            // not wait on it.
                            new Handler().post(new Runnable() {

                                @Override
                                public void run() {
                                    setDriverImageStatus(DriverImageStatus.FAIL);
                                }
                            });

                        }
                    });
                }

            } else {
                mDriverView.setVisibility(View.GONE);
            }
            // All stars are reset to unselected before the chosen ones are lit.
            mStarButton0.setImageDrawable(mApp.getResources().getDrawable(R.drawable.star_unselected));
            mStarButton1.setImageDrawable(mApp.getResources().getDrawable(R.drawable.star_unselected));
            mStarButton2.setImageDrawable(mApp.getResources().getDrawable(R.drawable.star_unselected));
            mStarButton3.setImageDrawable(mApp.getResources().getDrawable(R.drawable.star_unselected));
            mStarButton4.setImageDrawable(mApp.getResources().getDrawable(R.drawable.star_unselected));

            // The cases fall through on purpose: starting at the chosen count, each case lights
            // its star and every lower one, so 3 lights buttons 2, 1 and 0. A value of 0 lights
            // none.
            switch(mSelectedStar) {
                case 5:
                    mStarButton4.setImageDrawable(mApp.getResources().getDrawable(R.drawable.star_selected));
                case 4:
                    mStarButton3.setImageDrawable(mApp.getResources().getDrawable(R.drawable.star_selected));
                case 3:
                    mStarButton2.setImageDrawable(mApp.getResources().getDrawable(R.drawable.star_selected));
                case 2:
                    mStarButton1.setImageDrawable(mApp.getResources().getDrawable(R.drawable.star_selected));
                case 1:
                    mStarButton0.setImageDrawable(mApp.getResources().getDrawable(R.drawable.star_selected));
            }

            if (mSelectedStar != 0) {
                // An unsaved selection shows the editable comment card; a loaded rating shows its
                // stored comment read-only instead.
                if (!mRatingSet) {


                    // When the card is made visible, queue a fade-in animation
                    mCommentCardView.post(new Runnable() {
                        @Override
                        public void run() {

                            // The check makes the fade-in run only the first time a star is
                            // chosen; later star changes leave the card as it is.
                            if (mCommentCardView.getVisibility() != View.VISIBLE) {

                                mCommentCardView.setVisibility(View.VISIBLE);

                                // The card is made visible at zero alpha and then faded in over
                                // 500 ms.
                                ViewCompat.setAlpha(mCommentCardView, 0);
                                ViewCompat.animate(mCommentCardView).translationY(0).alpha(1f).setDuration(500).setInterpolator(new DecelerateInterpolator()).start();
                            }
                        }
                    });
                } else {
                    mUneditableCommentView.setVisibility(View.VISIBLE);
                    mCommentCardView.setVisibility(View.GONE);
                }
            }


        }
    }

    /**
     * True when the receipt, rating and driver requests have all answered, and the driver image
     * has settled too, unless the driver request failed.
     */
    public boolean hasLoadingCompleted() {
        return mReceiptDataStatus != ReceiptDataStatus.LOADING && mRatingStatus != RatingStatus.LOADING && mDriverStatus != DriverStatus.LOADING && (mDriverStatus == DriverStatus.FAIL || mDriverImageStatus != DriverImageStatus.LOADING);
    }

    /**
     * Stores the receipt and fills the adapter on mHandler's thread; a null receipt, which
     * loadReceiptData passes on failure, shows the adapter's failure state and sets FAIL.
     */
    public void setFareReceipt(final FareReceipt receipt) {
        mHandler.post(new Runnable() {
            @Override
            public void run() {
                mFareReceipt = receipt;
                if (receipt!=null) {
                    mReceiptRecyclerAdapter.addFareReceiptData(receipt);
                    setReceiptDataStatus(ReceiptDataStatus.SUCCESS);
                } else {
                    mReceiptRecyclerAdapter.showFailure();
                    setReceiptDataStatus(ReceiptDataStatus.FAIL);
                }
            }
        });
    }

    /**
     * Both the success and the failure responses go through setFareReceipt, so the receipt status
     * always leaves LOADING once the manager answers.
     */
    public void loadReceiptData(long jobId, final long orderId) {
        mApp.getBookerManager().getFareReceipt(jobId,  orderId, new BookerManager.FareReceiptResponseHandler() {
            @Override
            public void onFareReceiptSuccess(FareReceipt receipt) {
                setFareReceipt(receipt);
            }

            @Override
            public void onFareReceiptFail(int reason) {
                setFareReceipt(null);
            }
        });
    }

    /**
     * Maps the five star buttons to 1 to 5 stars and redraws; clicking a star only picks a count,
     * and the choice is sent when OK is pressed. It is attached only when no rating was loaded.
     */
    OnClickListener mStarClickListener = new OnClickListener() {

        @Override
        public void onClick(View v) {
            switch(v.getId()) {
                case (R.id.starButton0):
                    mSelectedStar = 1;
                    break;

                case (R.id.starButton1):
                    mSelectedStar = 2;
                    break;

                case (R.id.starButton2):
                    mSelectedStar = 3;
                    break;

                case (R.id.starButton3):
                    mSelectedStar = 4;
                    break;

                case (R.id.starButton4):
                    mSelectedStar = 5;
                    break;
            }

            // The redraw lights the chosen stars and, on the first choice, fades in the comment
            // card.
            refresh();
        }
    };
};
