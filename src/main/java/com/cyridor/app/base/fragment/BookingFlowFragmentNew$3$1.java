package com.cyridor.app.base.fragment;

import com.cyridor.app.base.activity.CyriDorBase;
import com.cyridor.app.base.dialog.HailWaitForDriverResponseDialog$DialogListener;

/**
 * Handles a driver accepting the offer. It leaves the booking flow and opens the ride tracker for
 * the job.
 */
class BookingFlowFragmentNew$3$1 implements HailWaitForDriverResponseDialog$DialogListener

{
    final BookingFlowFragmentNew$3 owner;

    BookingFlowFragmentNew$3$1(BookingFlowFragmentNew$3 owner) {
        this.owner = owner;
    }

    @Override
    public void onRideAccepted(long jobId) {

        // The fragment is unsubscribed before clear(), so it is no longer registered when the
        // booking state is reset.
        owner.bookingFragment.mApp.getBookingManager().removeListener(owner.bookingFragment);
        owner.bookingFragment.mApp.getClientSessionManager().unsubscribe(owner.bookingFragment);

        owner.bookingFragment.mCardRecyclerAdapter.unsubscribeAll();
        owner.bookingFragment.mApp.getBookingManager().clear();
        owner.bookingFragment.mApp.getBookerManager().getMyJobsTracker().refresh();

        RideTrackerFragment fragment = RideTrackerFragment.newInstance(jobId, true);
        ((CyriDorBase) owner.bookingFragment.getActivity()).hideTabsLayout(true);
        ((CyriDorBase) owner.bookingFragment.getActivity()).replaceFragment(fragment);

    }
}
