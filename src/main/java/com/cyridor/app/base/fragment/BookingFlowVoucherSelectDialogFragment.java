/*
 * Lets the user choose vouchers for a company in a multiple-choice list. The list starts empty and
 * is filled when BookerManager delivers the company's vouchers. Vouchers already selected in
 * BookingManager, matched by id, start checked. OK copies the checked rows into a new selection;
 * Cancel leaves the booking unchanged.
 */
package com.cyridor.app.base.fragment;

import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.support.v7.app.AlertDialog;
import android.widget.ArrayAdapter;
import android.widget.ListView;

import com.cyridor.app.base.CyriDorAppBase;
import com.cyridor.app.managers.BookerManager;
import com.cyridor.common.data.payment.voucher.Voucher;
import com.cyridor.panama.app.R;

import java.util.ArrayList;
import java.util.List;

/**
 * Picks the vouchers to pay with among those the client holds for the company, as the backend
 * lists them; OK sets them as BookingManager's selected vouchers.
 */
public class BookingFlowVoucherSelectDialogFragment extends DialogFragment {
    /**
     * Kept in the same order as the adapter's names, so row i of the list and voucher i refer to
     * the same voucher.
     */
    private final List<Voucher> mVouchers = new ArrayList<>();
    private ArrayAdapter<String> mNames;

    public static BookingFlowVoucherSelectDialogFragment newInstance(int companyId) {
        BookingFlowVoucherSelectDialogFragment fragment = new BookingFlowVoucherSelectDialogFragment();
        Bundle args = new Bundle();
        args.putInt("companyId", companyId);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        final CyriDorAppBase app = (CyriDorAppBase) getActivity().getApplication();
        final ListView list = new ListView(getActivity());
        // Several rows can be checked at once; the list, not the adapter, holds which rows are
        // checked.
        list.setChoiceMode(ListView.CHOICE_MODE_MULTIPLE);
        mNames = new ArrayAdapter<>(getActivity(), android.R.layout.simple_list_item_multiple_choice);
        list.setAdapter(mNames);
        // The vouchers arrive through a callback, so the dialog may be shown before any rows
        // exist.
        app.getBookerManager().getVouchers(getArguments().getInt("companyId"), new BookerManager.VoucherListHandler() {
            @Override
            public void onVouchers(List<Voucher> vouchers) {
                // Appended rather than replaced, so the list holds the vouchers from every
                // delivery.
                mVouchers.addAll(vouchers);
                for (Voucher voucher : vouchers) {
                    mNames.add(getString(R.string.Voucher) + " " + voucher.id);
                    for (Voucher selected : app.getBookingManager().getSelectedVouchers()) {
                        if (selected.id == voucher.id) {
                            // The row just added is the last one, so its index is the count minus
                            // one; for example, the third voucher is checked at index 2.
                            list.setItemChecked(mNames.getCount() - 1, true);
                        }
                    }
                }
            }
        });
        return new AlertDialog.Builder(getActivity()).setTitle(R.string.Voucher).setView(list)
                .setNegativeButton(R.string.Cancel, null)
                .setPositiveButton(R.string.OK, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        List<Voucher> chosen = new ArrayList<>();
                        // If OK is pressed before the vouchers arrive, there are no rows to check
                        // and an empty selection is set.
                        for (int i = 0; i < mVouchers.size(); i++) {
                            if (list.isItemChecked(i)) {
                                chosen.add(mVouchers.get(i));
                            }
                        }
                        // Replaces the whole selection, so a voucher that was selected but left
                        // unchecked is dropped.
                        app.getBookingManager().setSelectedVouchers(chosen);
                    }
                }).create();
    }
}
