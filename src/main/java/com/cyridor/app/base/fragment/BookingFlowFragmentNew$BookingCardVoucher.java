package com.cyridor.app.base.fragment;

import android.content.DialogInterface;
import android.support.v7.app.AlertDialog;
import android.support.v7.app.AlertDialog$Builder;

import com.cyridor.app.live.VehicleItemMap$VehicleItem;
import com.cyridor.app.managers.BookingManager$BookingManagerEvent;
import com.cyridor.app.managers.ProviderManager$ProviderListItem;
import com.cyridor.panama.app.R;

public class BookingFlowFragmentNew$BookingCardVoucher extends BookingFlowFragmentNew$BookingCard {
    /**
     * Marks that no company could be found. The vehicle and provider company ids are compared
     * against -2.
     */
    public static final int NO_COMPANY_ID = -2;
    final BookingFlowFragmentNew bookingFragment;

    public BookingFlowFragmentNew$BookingCardVoucher(BookingFlowFragmentNew bookingFlowFragmentNew) {
        super(bookingFlowFragmentNew);
        this.bookingFragment = bookingFlowFragmentNew;
        type = BookingFlowFragmentNew$BookingCardType.VOUCHER;
    }

    @Override
    public void onCardClick() {
        // The company comes from the selected vehicle if there is one. Otherwise it is the
        // selected provider's dispatch id.
        VehicleItemMap$VehicleItem vehicle = bookingFragment.mApp.getBookingManager().getSelectedVehicle();
        int companyId = NO_COMPANY_ID;
        if (vehicle == null) {
            ProviderManager$ProviderListItem item = bookingFragment.mApp.getProviderManager().getProviderItemById(bookingFragment.mApp.getBookingManager().getProviderId());
            if (item != null) {
                companyId = item.mProvider.mDispatchId;
            }
        } else {
            companyId = vehicle.mVehicleInfo.mCompanyId;
        }

        // With neither a vehicle nor a known provider, the user is told to pick a company instead
        // of getting the voucher list.
        if (companyId != NO_COMPANY_ID) {
            BookingFlowVoucherSelectDialogFragment.newInstance(companyId).show(bookingFragment.getActivity().getSupportFragmentManager(), "dialog");
        } else {
            AlertDialog$Builder builder = new AlertDialog$Builder(bookingFragment.getActivity());
            builder.setMessage(bookingFragment.getString(R.string.Must_select_company))
                    .setCancelable(false)
                    .setNeutralButton(R.string.OK, new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int id) {
                            dialog.cancel();
                        }
                    });
            AlertDialog alert = builder.create();
            alert.show();
        }
    }

    @Override
    public boolean areConditionsMet() {
        return true;
    }

    @Override
    public boolean shouldShow() {
        return true;
    }

    @Override
    public boolean isClickable() {
        return true;
    }

    @Override
    public void onBookingManagerEvent(BookingManager$BookingManagerEvent event) {
        // Only company and voucher changes refresh this card. A vehicle change alone does not
        // trigger a refresh here.
        if (event == BookingManager$BookingManagerEvent.COMPANY_CHANGED || event == BookingManager$BookingManagerEvent.VOUCHER_CHANGED) {
            bookingFragment.mCardRecyclerAdapter.notifyCardChanged(this);
        }
    }
}
