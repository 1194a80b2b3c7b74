package com.cyridor.app.base.fragment;

import com.cyridor.app.base.activity.CyriDorBase;
import com.cyridor.app.base.dialog.HailWaitForDriverResponseDialog;
import com.cyridor.app.base.dialog.HailWaitForDriverResponseDialog$DialogListener;
import com.cyridor.app.managers.BookerManager$OfferResponseHandler;

/**
 * Handles the server's answer to a booking offer. companyId and vehicleIdId are passed on to the
 * wait-for-driver dialog.
 */
class BookingFlowFragmentNew$4 implements BookerManager$OfferResponseHandler {

    final BookingFlowFragmentNew bookingFragment;
    final int companyId;
    final int vehicleIdId;

    BookingFlowFragmentNew$4(BookingFlowFragmentNew bookingFragment, int companyId, int vehicleIdId) {
        this.bookingFragment = bookingFragment;
        this.companyId = companyId;
        this.vehicleIdId = vehicleIdId;
    }

    @Override
    public void onOfferSuccess(int offerId) {
        // The "BOOK_RIDE" progress dialog is hidden on both success and failure. The tag must
        // match the one used when it was shown.
        bookingFragment.mApp.getInterfaceManager().hideProgressDialog("BOOK_RIDE");
        HailWaitForDriverResponseDialog dialog = HailWaitForDriverResponseDialog.newInstance(offerId, companyId, vehicleIdId, true);

        dialog.setDialogListener(new HailWaitForDriverResponseDialog$DialogListener() {
            @Override
            public void onRideAccepted(long jobId) {
                // Same teardown as on acceptance elsewhere. Listeners are removed before clear(),
                // then the jobs tracker is refreshed so the new job is picked up.
                bookingFragment.mApp.getBookingManager().removeListener(bookingFragment);
                bookingFragment.mApp.getClientSessionManager().unsubscribe(bookingFragment);

                bookingFragment.mCardRecyclerAdapter.unsubscribeAll();
                bookingFragment.mApp.getBookingManager().clear();
                bookingFragment.mApp.getBookerManager().getMyJobsTracker().refresh();

                RideTrackerFragment fragment = RideTrackerFragment.newInstance(jobId, true);
                ((CyriDorBase) bookingFragment.getActivity()).hideTabsLayout(true);
                ((CyriDorBase) bookingFragment.getActivity()).replaceFragment(fragment);

            }
        });

        dialog.show(bookingFragment.getActivity().getSupportFragmentManager(), "dialog");
    }

    @Override
    public void onOfferFailed(int offerId) {
        // Failure only hides the progress dialog. Nothing else is shown from here.
        bookingFragment.mApp.getInterfaceManager().hideProgressDialog("BOOK_RIDE");
    }
}
