package com.cyridor.app.base.fragment;

import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.cyridor.panama.app.R;

/**
 * The booking screen's next step while a card's condition is unmet: the same cards, but only those
 * still to answer, without Confirm or Continue. Once every condition is met it goes back to the
 * booking screen, which then offers Confirm.
 */
public class BookingFlowContinueFragmentNew extends BookingFlowFragmentNew {
    private View mView;
    private boolean mLeaving = false;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        mView = super.onCreateView(inflater, container, savedInstanceState);
        mView.findViewById(R.id.fragment_booking_flow_buttons).setVisibility(View.GONE);
        mCardRecyclerAdapter.setUnmetOnly(true);
        refresh();
        return mView;
    }

    @Override
    public void refresh() {
        super.refresh();
        if (mView != null && mCardRecyclerAdapter.areAllConditionsMet() && !mLeaving && isAdded()) {
            mLeaving = true;
            // Posted: going back pops this screen at once, which must not happen while BookingManager
            // is telling its listeners of a change.
            new Handler(Looper.getMainLooper()).post(new Runnable() {
                @Override
                public void run() {
                    mActivity.goBack();
                }
            });
        }
    }
}
