/*
 * Shows one job's route, state and assigned vehicle, and keeps them current. refresh reads the job
 * through BookerManager and, while the view exists, passes it to show. show fills the texts and
 * schedules the next refresh only while the job is open and not delivered. Before any reschedule
 * it removes the pending refresh, so at most one is ever waiting. onDestroyView stops polling and
 * clears mView, so answers that arrive late change nothing on screen.
 */
package com.cyridor.app.base.fragment;

import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.cyridor.app.base.CustomToolbar;
import com.cyridor.app.base.CyriDorAppBase;
import com.cyridor.app.base.dialog.BookingReceiptRateDialog;
import com.cyridor.app.live.VehicleItemMap.VehicleItem;
import com.cyridor.app.managers.BookerManager;
import com.cyridor.devicetracker.datatypes.BaseJob;
import com.cyridor.devicetracker.datatypes.ClientJob;
import com.cyridor.panama.app.R;

/**
 * Follows one job, read from the backend by its id: its route, its state and the vehicle and
 * driver assigned to it. An open job is read again every REFRESH_MS; a delivered one offers its
 * receipt and rating.
 */
public class RideTrackerFragment extends Fragment {
    /**
     * Delay between reads of an open job, in milliseconds: five seconds.
     */
    static final long REFRESH_MS = 5000;
    CyriDorAppBase mApp;
    ClientJob mJob;
    private View mView;
    /**
     * Created with the looper of the thread that constructs the fragment; the refresh runnable is
     * posted and removed only through this handler.
     */
    private final Handler mHandler = new Handler();
    private final Runnable mRefresh = new Runnable() {
        @Override
        public void run() {
            refresh();
        }
    };

    /**
     * newBooking selects the toolbar header only, "Ride booked" against "Your ride".
     */
    public static RideTrackerFragment newInstance(long jobId, boolean newBooking) {
        RideTrackerFragment fragment = new RideTrackerFragment();
        Bundle args = new Bundle();
        args.putLong("jobId", jobId);
        args.putBoolean("newBooking", newBooking);
        fragment.setArguments(args);
        return fragment;
    }

    public long getJobId() {
        return getArguments().getLong("jobId");
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        mApp = (CyriDorAppBase) getActivity().getApplication();
        CustomToolbar toolbar = (CustomToolbar) getActivity().findViewById(R.id.toolbar);
        toolbar.setHeader(getString(getArguments().getBoolean("newBooking") ? R.string.Ride_booked : R.string.Your_ride));
        mView = inflater.inflate(R.layout.fragment_ride_tracker, container, false);
        text(R.id.fragment_ride_tracker_text_view_job).setText(getString(R.string.Ride) + " " + getJobId());
        refresh();
        return mView;
    }

    @Override
    public void onDestroyView() {
        // Stops a pending refresh so polling ends with the view.
        mHandler.removeCallbacks(mRefresh);
        // Cleared so that answers to reads still under way skip show.
        mView = null;
        super.onDestroyView();
    }

    /** Reads the job again and shows it. */
    public void refresh() {
        // A failed read only shows "Ride not loaded" and schedules no further read, so polling
        // stops until refresh is called again.
        mApp.getBookerManager().getJob(getJobId(), new BookerManager.JobHandler() {
            @Override
            public void onJob(ClientJob job) {
                mJob = job;
                // The job is kept even without a view, so mJob is the latest answer.
                if (mView != null) {
                    show(job);
                }
            }

            @Override
            public void onJobFail(int errorCode) {
                if (mView != null) {
                    text(R.id.fragment_ride_tracker_text_view_state).setText(R.string.Ride_not_loaded);
                }
            }
        });
    }

    private TextView text(int id) {
        return (TextView) mView.findViewById(id);
    }

    void show(ClientJob job) {
        text(R.id.fragment_ride_tracker_text_view_from).setText(job.mRoute != null ? job.mRoute.mFromText : "");
        text(R.id.fragment_ride_tracker_text_view_to).setText(job.mRoute != null ? job.mRoute.mToText : "");
        text(R.id.fragment_ride_tracker_text_view_state).setText(getStateText(job));
        // Vehicle id 0 stands for no assigned vehicle, as it does when the state is missing.
        int vehicleId = job.mState != null ? job.mState.mAssignedVehicle : 0;
        String driver = getString(R.string.No_vehicle_yet);
        if (vehicleId != 0) {
            driver = getString(R.string.Vehicle) + " " + vehicleId;
            // Looks for the vehicle among the live ones of the job's company; the last match wins.
            // With no match, the text stays "Vehicle" and the id, for example "Vehicle 42".
            for (VehicleItem item : mApp.getLiveManager().getVehicles().values()) {
                if (item.mVehicleInfo.mVehicleId == vehicleId && item.mVehicleInfo.mCompanyId == job.mCompanyId) {
                    driver = "#" + item.mVehicleInfo.mNum + " " + item.mVehicleInfo.mCallsign
                            + (item.mVehicleInfo.mDriver != null ? ", " + item.mVehicleInfo.mDriver.getFullDriverName() : "");
                }
            }
        }
        text(R.id.fragment_ride_tracker_text_view_driver).setText(driver);

        // Only a delivered job gets the receipt button; the rating dialog reads mJob when the
        // button is clicked.
        boolean delivered = job.mState != null && job.mState.mState == BaseJob.STATE_DELIVERED;
        View receipt = mView.findViewById(R.id.fragment_ride_tracker_button_receipt);
        receipt.setVisibility(delivered ? View.VISIBLE : View.GONE);
        // Removed first, so a refresh called by hand while one is pending does not leave two
        // scheduled reads.
        mHandler.removeCallbacks(mRefresh);
        if (delivered) {
            receipt.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    new BookingReceiptRateDialog(mApp, getActivity(), mJob).show();
                }
            });
        } else if (job.mState != null && job.isOpen()) {
            // Jobs that are neither delivered nor open, and jobs without a state, are not read
            // again.
            mHandler.postDelayed(mRefresh, REFRESH_MS);
        }
    }

    /**
     * Returns a string resource id.
     */
    int getStateText(ClientJob job) {
        if (job.mState == null) {
            return R.string.Ride_not_loaded;
        }
        // Cancel flags win over the state, so a job in STATE_WAITING with STATUS_CLIENTCANCEL set
        // shows as canceled.
        if (job.isFlagSet(BaseJob.STATUS_CANCELED) || job.isFlagSet(BaseJob.STATUS_CLIENTCANCEL)) {
            return R.string.state_canceled;
        }
        switch (job.mState.mState) {
            case BaseJob.STATE_CALLOUT:
                return R.string.state_callout;
            case BaseJob.STATE_WAITING:
                return R.string.state_waiting;
            case BaseJob.STATE_POB:
                return R.string.state_pob;
            case BaseJob.STATE_DELIVERED:
                return R.string.state_delivered;
            default:
                // A state outside the four listed shows as booked, unless it is waiting for
                // verification.
                return job.isFlagSet(BaseJob.STATUS_PENDING_VERIFY) ? R.string.Waiting_for_verification : R.string.state_booked;
        }
    }
}
