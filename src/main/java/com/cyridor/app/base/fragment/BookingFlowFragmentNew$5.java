package com.cyridor.app.base.fragment;

import com.cyridor.app.base.dialog.CustomConfirmDialog;
import com.cyridor.app.base.dialog.CustomConfirmDialog$ConfirmListener;

/**
 * Confirm handler that closes its dialog and then leaves the screen through the activity's back
 * handling.
 */
class BookingFlowFragmentNew$5 implements CustomConfirmDialog$ConfirmListener {
    final BookingFlowFragmentNew bookingFragment;
    final CustomConfirmDialog customConfirmDialog;

    BookingFlowFragmentNew$5(BookingFlowFragmentNew bookingFragment, CustomConfirmDialog customConfirmDialog) {
        this.bookingFragment = bookingFragment;
        this.customConfirmDialog = customConfirmDialog;
    }

    @Override
    public void OnConfirm() {
        // Dismissed first so the dialog is gone before the back press pops the screen.
        customConfirmDialog.dismiss();
        bookingFragment.getActivity().onBackPressed();
    }
}
