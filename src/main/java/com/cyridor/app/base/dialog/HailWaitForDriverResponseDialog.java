/*
 * Shows a waiting dialog while one booker read is made for a vehicle, then closes and routes the
 * result. onStart starts the read at most once per instance, and both callback paths dismiss first
 * and then notify. Callers set the listener and the read callback before the dialog starts; either
 * may be null, and then that outcome reaches no one.
 */
package com.cyridor.app.base.dialog;

import android.app.Dialog;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.support.v7.app.AlertDialog;

import com.cyridor.app.base.CyriDorAppBase;
import com.cyridor.app.managers.BookerManager;
import com.cyridor.devicetracker.datatypes.JobOfferStatus;
import com.cyridor.panama.app.R;

/**
 * Waits for the driver's answer to the job offered to a vehicle (the offer's job id, the
 * vehicle's company and id). An accepted ride goes to the listener; any other answer, or a failed
 * read, goes to the read callback. The dialog closes with the answer.
 */
public class HailWaitForDriverResponseDialog extends DialogFragment {
    public interface DialogListener {
        void onRideAccepted(long jobId);
    }

    private DialogListener mListener;
    private BookerManager.BookerReadCallback mReadCallback;
    /**
     * Guards against a second read when onStart runs again, for example after the app returns from
     * the background; it is never reset.
     */
    private boolean mReading = false;

    public static HailWaitForDriverResponseDialog newInstance(long offerId, int companyId, int vehicleId, boolean cancelable) {
        HailWaitForDriverResponseDialog dialog = new HailWaitForDriverResponseDialog();
        Bundle args = new Bundle();
        args.putLong("offerId", offerId);
        args.putInt("companyId", companyId);
        args.putInt("vehicleId", vehicleId);
        dialog.setArguments(args);
        // When cancelable, the user can close the dialog while the read is still running, and the
        // read's callbacks still run afterwards.
        dialog.setCancelable(cancelable);
        return dialog;
    }

    public void setDialogListener(DialogListener listener) {
        mListener = listener;
    }

    public void setReadCallback(BookerManager.BookerReadCallback readCallback) {
        mReadCallback = readCallback;
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        return new AlertDialog.Builder(getActivity()).setTitle(R.string.Sending_request_to_driver)
                .setMessage(R.string.Waiting_for_driver).create();
    }

    @Override
    public void onStart() {
        super.onStart();
        // Only the first start issues the read; later starts just show the dialog again.
        if (mReading) {
            return;
        }
        mReading = true;
        final long offerId = getArguments().getLong("offerId");
        CyriDorAppBase app = (CyriDorAppBase) getActivity().getApplication();
        app.getBookerManager().onRead(getArguments().getInt("companyId"), getArguments().getInt("vehicleId"), new BookerManager.BookerReadCallback() {
            @Override
            public void onReadFail(int errorCode) {
                // Allows state loss because the answer can arrive after the activity has saved its
                // state, when a plain dismiss would throw.
                dismissAllowingStateLoss();
                if (mReadCallback != null) {
                    mReadCallback.onReadFail(errorCode);
                }
            }

            @Override
            public void onReadSuccess(long jobId, JobOfferStatus status) {
                dismissAllowingStateLoss();
                // The read is made by company and vehicle, not by offer, so an accepted answer
                // counts only when its job id equals the offer made. An accepted answer for
                // another job goes to the read callback like any other status.
                if (status != null && status.mStatus == JobOfferStatus.STATUS_ACCEPTED && jobId == offerId) {
                    if (mListener != null) {
                        mListener.onRideAccepted(jobId);
                    }
                } else if (mReadCallback != null) {
                    mReadCallback.onReadSuccess(jobId, status);
                }
            }
        });
    }
}
