package com.cyridor.app.managers;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.view.View;

import com.cyridor.app.base.CyriDorAppBase;
import com.cyridor.app.base.CyriDorAppSettings;
import com.cyridor.app.util.JSONMapper;
import com.cyridor.common.data.job.fare.FareReceipt;
import com.cyridor.common.data.payment.voucher.Voucher;
import com.cyridor.common.data.rideback.RidebackJob;
import com.cyridor.devicetracker.datatypes.ClientJob;
import com.cyridor.devicetracker.datatypes.JobOfferStatus;
import com.cyridor.devicetracker.datatypes.JobRating;
import com.cyridor.devicetracker.datatypes.PubDriverInfo;
import com.cyridor.devicetracker.datatypes.RideShareTicket;
import com.cyridor.services.DispatchService;
import com.cyridor.web.JSONResponseListener;
import com.cyridor.web.NetErrorHandler;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.listener.SimpleImageLoadingListener;

import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * The client's jobs with the dispatch backend: booking, offers to vehicles, joining shared rides, and the jobs' drivers,
 * ratings and receipts. Answers reach the handlers on the main looper; a failed request answers with error code 0.
 */
public class BookerManager {
    /** What becomes of a booking, a join or an offer sent (the route update and cancel answers of a booked job too). */
    public interface BookerResponseHandler {
        void onBookingSuccess(long jobId);

        void onBookingFail(int errorCode);

        void onRouteUpdateSuccess(long jobId);

        void onRouteUpdateFail(int errorCode);

        void onCancelSuccess(long jobId);

        void onCancelFail(int errorCode);

        void onJoinJobSuccess(RideShareTicket ticket, ClientJob job);
    }

    /** The answer of the vehicle a job was last offered to. */
    public interface BookerReadCallback {
        void onReadFail(int errorCode);

        void onReadSuccess(long jobId, JobOfferStatus status);
    }

    public interface BookerAvatarHandler {
        void onAvatarFound(Drawable image);

        void onNoAvatarFound(Drawable image);
    }

    public interface JobHandler {
        void onJob(ClientJob job);

        void onJobFail(int errorCode);
    }

    public interface VoucherListHandler {
        void onVouchers(List<Voucher> vouchers);
    }

    /** The client's jobs as the backend lists them, kept among the jobs this manager has read (getExistingJob). */
    public class MyJobsTracker {
        /** Lists the signed-in client's jobs again (and the ride backs offered for them). */
        public void refresh() {
            if (mApp.getClientSessionManager().getProfile() == null) {
                return;
            }
            DispatchService.request("/dispatch/jobs?client_id=" + mApp.getClientSessionManager().getProfile().mId, null, mNetErrorHandler, new JSONResponseListener() {
                @Override
                public void onResponse(JSONObject response, Object tag) {
                    try {
                        JSONArray list = response.getJSONArray("jobs");
                        for (int i = 0; i < list.length(); i++) {
                            keep(new ClientJob(list.getJSONObject(i)));
                        }
                        JSONObject ridebacks = response.optJSONObject("ridebacks");
                        for (Iterator<?> ids = ridebacks != null ? ridebacks.keys() : new ArrayList<String>().iterator(); ids.hasNext(); ) {
                            String id = (String) ids.next();
                            mRidebacks.put(id, JSONMapper.fromJSON(ridebacks.getJSONObject(id), RidebackJob.class));
                        }
                    } catch (Exception e) {
                        onFailure(e, tag);
                    }
                }

                @Override
                public void onFailure(Exception error, Object tag) {
                }
            });
        }
    }

    private final CyriDorAppBase mApp;
    private final NetErrorHandler mNetErrorHandler;
    private final MyJobsTracker mMyJobsTracker = new MyJobsTracker();
    private final Map<Long, ClientJob> mKnownJobs = new HashMap<>();
    private final Map<String, RidebackJob> mRidebacks = new HashMap<>();
    private boolean mSubmitting = false;

    public BookerManager(Context context, NetErrorHandler netErrorHandler) {
        mApp = (CyriDorAppBase) context.getApplicationContext();
        mNetErrorHandler = netErrorHandler;
    }

    private ClientJob keep(ClientJob job) {
        mKnownJobs.put(job.mId, job);
        return job;
    }

    /** A booking, a join or an offer is out and not yet answered. */
    public boolean isSubmitting() {
        return mSubmitting;
    }

    public MyJobsTracker getMyJobsTracker() {
        return mMyJobsTracker;
    }

    /** A job this manager has read (listed or loaded), or null. */
    public ClientJob getExistingJob(long jobId) {
        return mKnownJobs.get(jobId);
    }

    /** A ride back the backend offered with the client's jobs, or null. */
    public RidebackJob getRidebackJob(String ridebackId) {
        return mRidebacks.get(ridebackId);
    }

    private static JSONObject body(Object... pairs) {
        JSONObject body = new JSONObject();
        try {
            for (int i = 0; i < pairs.length; i += 2) {
                body.put((String) pairs[i], pairs[i + 1] != null ? pairs[i + 1] : JSONObject.NULL);
            }
        } catch (JSONException e) {
            throw new IllegalArgumentException(e);
        }
        return body;
    }

    /** Sends a submission; an answer without "error" goes to onAnswer, the others to onBookingFail. */
    private void submit(String path, JSONObject body, final BookerResponseHandler handler, final JSONResponseListener onAnswer) {
        mSubmitting = true;
        DispatchService.request(path, body, mNetErrorHandler, new JSONResponseListener() {
            @Override
            public void onResponse(JSONObject response, Object tag) {
                mSubmitting = false;
                if (response.has("error")) {
                    handler.onBookingFail(response.optInt("error"));
                } else {
                    onAnswer.onResponse(response, tag);
                }
            }

            @Override
            public void onFailure(Exception error, Object tag) {
                mSubmitting = false;
                handler.onBookingFail(0);
            }
        });
    }

    private JSONResponseListener bookedJob(final BookerResponseHandler handler) {
        return new JSONResponseListener() {
            @Override
            public void onResponse(JSONObject response, Object tag) {
                handler.onBookingSuccess(response.optLong("id"));
            }

            @Override
            public void onFailure(Exception error, Object tag) {
                handler.onBookingFail(0);
            }
        };
    }

    /** Books the job (the JSON of a ClientJob with its notify and when texts), paid by card when cardPayInfo says so. */
    public void book(JSONObject job, JSONObject cardPayInfo, BookerResponseHandler handler) {
        book(job, null, cardPayInfo, job.optJSONObject("notify"), handler);
    }

    /** Books a shared ride: the job and the share terms it is offered on. */
    public void book(JSONObject job, JSONObject shareExtra, JSONObject cardPayInfo, JSONObject notify, BookerResponseHandler handler) {
        submit("/dispatch/book", body("job", job, "share", shareExtra, "card", cardPayInfo, "notify", notify), handler, bookedJob(handler));
    }

    /** Asks to join the shared job; the answer is a ticket pending the companions' verification, and the job. */
    public void joinJob(long sharedJobId, JSONObject job, JSONObject cardPayInfo, JSONObject notify, final BookerResponseHandler handler) {
        submit("/dispatch/join", body("job_id", sharedJobId, "job", job, "card", cardPayInfo, "notify", notify), handler, new JSONResponseListener() {
            @Override
            public void onResponse(JSONObject response, Object tag) {
                try {
                    handler.onJoinJobSuccess(new RideShareTicket(), keep(new ClientJob(response.getJSONObject("job"))));
                } catch (JSONException e) {
                    onFailure(e, tag);
                }
            }

            @Override
            public void onFailure(Exception error, Object tag) {
                handler.onBookingFail(0);
            }
        });
    }

    /** Offers the job to one vehicle of the company; the offer's job id answers, and the driver's answer is read with onRead. */
    public void offerJob(int companyId, int vehicleId, int offerType, ClientJob job, BookerResponseHandler handler) {
        JSONObject jobJson;
        try {
            jobJson = job.toJSON();
        } catch (JSONException e) {
            handler.onBookingFail(0);
            return;
        }
        submit("/dispatch/offer", body("company_id", companyId, "vehicle_id", vehicleId, "offertype", offerType, "job", jobJson), handler, bookedJob(handler));
    }

    /** Reads the answer of the company's vehicle to the job last offered to it. */
    public void onRead(int companyId, int vehicleId, final BookerReadCallback callback) {
        DispatchService.request(String.format(Locale.US, "/dispatch/offer/read?company_id=%d&vehicle_id=%d", companyId, vehicleId), null, mNetErrorHandler, new JSONResponseListener() {
            @Override
            public void onResponse(JSONObject response, Object tag) {
                if (response.has("error")) {
                    callback.onReadFail(response.optInt("error"));
                    return;
                }
                JobOfferStatus status = new JobOfferStatus();
                status.mStatus = response.optInt("status");
                status.mText = response.optString("text", "");
                callback.onReadSuccess(response.optLong("job_id"), status);
            }

            @Override
            public void onFailure(Exception error, Object tag) {
                callback.onReadFail(0);
            }
        });
    }

    /** Loads the job by its id. */
    public void getJob(long jobId, final JobHandler handler) {
        DispatchService.request("/dispatch/job?id=" + jobId, null, mNetErrorHandler, new JSONResponseListener() {
            @Override
            public void onResponse(JSONObject response, Object tag) {
                try {
                    if (response.has("error")) {
                        handler.onJobFail(response.optInt("error"));
                    } else {
                        handler.onJob(keep(new ClientJob(response)));
                    }
                } catch (JSONException e) {
                    onFailure(e, tag);
                }
            }

            @Override
            public void onFailure(Exception error, Object tag) {
                handler.onJobFail(0);
            }
        });
    }

    /** The signed-in client's vouchers that the company takes (none without a session). */
    public void getVouchers(int companyId, final VoucherListHandler handler) {
        if (mApp.getClientSessionManager().getProfile() == null) {
            handler.onVouchers(new ArrayList<Voucher>());
            return;
        }
        DispatchService.request(String.format(Locale.US, "/dispatch/vouchers?client_id=%d&company_id=%d", mApp.getClientSessionManager().getProfile().mId, companyId),
                null, mNetErrorHandler, new JSONResponseListener() {
            @Override
            public void onResponse(JSONObject response, Object tag) {
                List<Voucher> vouchers = new ArrayList<>();
                try {
                    JSONArray list = response.getJSONArray("vouchers");
                    for (int i = 0; i < list.length(); i++) {
                        vouchers.add(JSONMapper.fromJSON(list.getJSONObject(i), Voucher.class));
                    }
                } catch (Exception e) {
                    vouchers.clear();
                }
                handler.onVouchers(vouchers);
            }

            @Override
            public void onFailure(Exception error, Object tag) {
                handler.onVouchers(new ArrayList<Voucher>());
            }
        });
    }

    /** The driver's picture: the backend names its image (a hash under driverAvatarBaseURL), which ImageLoader loads. */
    public void getDriverAvatar(int driverId, final BookerAvatarHandler handler) {
        DispatchService.request("/dispatch/driver/avatar?uid=" + driverId, null, mNetErrorHandler, new JSONResponseListener() {
            @Override
            public void onResponse(JSONObject response, Object tag) {
                String hash = response.optString("hash", "");
                if (hash.isEmpty()) {
                    handler.onNoAvatarFound(null);
                    return;
                }
                ImageLoader.getInstance().loadImage(CyriDorAppSettings.driverAvatarBaseURL + hash, new SimpleImageLoadingListener() {
                    @Override
                    public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage) {
                        handler.onAvatarFound(new BitmapDrawable(mApp.getResources(), loadedImage));
                    }

                    @Override
                    public void onLoadingFailed(String imageUri, View view, FailReason failReason) {
                        handler.onNoAvatarFound(null);
                    }
                });
            }

            @Override
            public void onFailure(Exception error, Object tag) {
                handler.onNoAvatarFound(null);
            }
        });
    }

    /** The answers of setRating and getRating; a failure gives the backend's error code (0: no answer). */
    public interface RatingResponseHandler {
        void onSetRatingSuccess(long jobId);

        void onSetRatingFail(int reason);

        void onGetRatingSuccess(JobRating rating);

        void onGetRatingFail(int reason);
    }

    /** The answers of getDriver and of getDriverAvatar with this handler. */
    public interface DriverResponseHandler {
        void onGetDriverSuccess(PubDriverInfo driverInfo);

        void onGetDriverFail(int reason);

        /** The hash of the driver's picture under CyriDorAppSettings.driverAvatarBaseURL; empty when there is none. */
        void onGetDriverAvatarSuccess(String hash);

        void onGetDriverAvatarFail(int reason);
    }

    public interface FareReceiptResponseHandler {
        void onFareReceiptSuccess(FareReceipt receipt);

        void onFareReceiptFail(int reason);
    }

    /** An answer that is an error gives its code; one that can't be read, or no answer, gives 0. */
    private abstract class Answer implements JSONResponseListener {
        abstract void onAnswer(JSONObject response) throws JSONException, IOException;

        abstract void onFail(int reason);

        @Override
        public void onResponse(JSONObject response, Object tag) {
            if (response.has("error")) {
                onFail(response.optInt("error"));
                return;
            }
            try {
                onAnswer(response);
            } catch (JSONException | IOException e) {
                onFail(0);
            }
        }

        @Override
        public void onFailure(Exception error, Object tag) {
            onFail(0);
        }
    }

    /** Rates the job: rating 0 to 100 (20 a star), with the client's comment. */
    public void setRating(final long jobId, int rating, String comment, final RatingResponseHandler handler) {
        DispatchService.request("/dispatch/rating", body("job_id", jobId, "rating", rating, "comment", comment), mNetErrorHandler, new Answer() {
            @Override
            void onAnswer(JSONObject response) {
                handler.onSetRatingSuccess(response.optLong("job_id", jobId));
            }

            @Override
            void onFail(int reason) {
                handler.onSetRatingFail(reason);
            }
        });
    }

    /** The job's rating; one not rated yet is rating 0. */
    public void getRating(long jobId, final RatingResponseHandler handler) {
        DispatchService.request("/dispatch/rating?job_id=" + jobId, null, mNetErrorHandler, new Answer() {
            @Override
            void onAnswer(JSONObject response) {
                JobRating rating = new JobRating();
                rating.rating = response.optInt("rating", 0);
                rating.comment = response.optString("comment", "");
                handler.onGetRatingSuccess(rating);
            }

            @Override
            void onFail(int reason) {
                handler.onGetRatingFail(reason);
            }
        });
    }

    /** The driver of the job. */
    public void getDriver(long jobId, final DriverResponseHandler handler) {
        DispatchService.request("/dispatch/driver?job_id=" + jobId, null, mNetErrorHandler, new Answer() {
            @Override
            void onAnswer(JSONObject response) throws JSONException {
                PubDriverInfo driver = new PubDriverInfo();
                driver.mId = response.getLong("id");
                driver.mFirstName = response.optString("first_name", "");
                driver.mLastName = response.optString("last_name", "");
                handler.onGetDriverSuccess(driver);
            }

            @Override
            void onFail(int reason) {
                handler.onGetDriverFail(reason);
            }
        });
    }

    /** The hash that names the driver's picture. */
    public void getDriverAvatar(int driverId, final DriverResponseHandler handler) {
        DispatchService.request("/dispatch/driver/avatar?uid=" + driverId, null, mNetErrorHandler, new Answer() {
            @Override
            void onAnswer(JSONObject response) {
                handler.onGetDriverAvatarSuccess(response.optString("hash", ""));
            }

            @Override
            void onFail(int reason) {
                handler.onGetDriverAvatarFail(reason);
            }
        });
    }

    /** The fare receipt of the job (of the order, when orderId isn't 0). */
    public void getFareReceipt(long jobId, long orderId, final FareReceiptResponseHandler handler) {
        DispatchService.request(String.format(Locale.US, "/dispatch/receipt?job_id=%d&order_id=%d", jobId, orderId), null, mNetErrorHandler, new Answer() {
            @Override
            void onAnswer(JSONObject response) throws IOException {
                handler.onFareReceiptSuccess(JSONMapper.fromJSON(response, FareReceipt.class));
            }

            @Override
            void onFail(int reason) {
                handler.onFareReceiptFail(reason);
            }
        });
    }
}
