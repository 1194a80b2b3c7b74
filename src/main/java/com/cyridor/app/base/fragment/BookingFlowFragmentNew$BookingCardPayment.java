package com.cyridor.app.base.fragment;

import android.content.DialogInterface;
import android.support.v7.app.AlertDialog;
import android.support.v7.app.AlertDialog$Builder;

import com.cyridor.app.managers.BookingManager$BookingManagerEvent;
import com.cyridor.app.managers.ProviderManager$ProviderListItem;
import com.cyridor.panama.app.R;

/**
 * Payment card. It is always shown, but it is clickable only while payment options may exist.
 */
public class BookingFlowFragmentNew$BookingCardPayment extends BookingFlowFragmentNew$BookingCard {
    final BookingFlowFragmentNew bookingFragment;

    public BookingFlowFragmentNew$BookingCardPayment(BookingFlowFragmentNew bookingFlowFragmentNew) {
        super(bookingFlowFragmentNew);
        this.bookingFragment = bookingFlowFragmentNew;
        type = BookingFlowFragmentNew$BookingCardType.PAYMENT;
    }

    @Override
    public void onCardClick() {
        // With a provider, the payment dialog opens. Its first argument is true when no card is
        // stored for that company and processor.
        ProviderManager$ProviderListItem providerItem = bookingFragment.getProviderListItem();
        if (providerItem != null) {
            BookingFlowPaymentDialogFragment.newInstance(
                    !bookingFragment.mApp.getPaymentManager().hasCardForCompany(providerItem.mProvider.mDispatchId, providerItem.mCardPayProcessor),
                    providerItem.mProvider.mDispatchId,
                    providerItem.mProvider.mIdx,
                    providerItem.mCardPayProcessor).show(bookingFragment.getActivity().getSupportFragmentManager(), "dialog");
        } else if (bookingFragment.mApp.getBookingManager().getSelectedVehicle() == null) {
            // Reached only with neither provider nor vehicle. If a vehicle is selected but has no
            // provider item, a click does nothing.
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
        // Met when a payment option is chosen, or when there is nothing to choose from.
        return bookingFragment.mApp.getPaymentMethodManager().getSelectedPaymentOption() != null || !hasPaymentOptions();
    }

    @Override
    public void onBookingManagerEvent(BookingManager$BookingManagerEvent event) {
        // Vehicle changes also refresh the card, since the selected vehicle decides
        // hasPaymentOptions().
        if (event == BookingManager$BookingManagerEvent.PAYMENT_CHANGED || event == BookingManager$BookingManagerEvent.VEHICLE_CHANGED) {
            bookingFragment.mCardRecyclerAdapter.notifyCardChanged(this);
        }
    }

    /**
     * False only when a vehicle is selected and no provider item exists. With no vehicle yet,
     * options are assumed to exist.
     */
    public boolean hasPaymentOptions() {
        return bookingFragment.mApp.getBookingManager().getSelectedVehicle() == null
                || bookingFragment.getProviderListItem() != null;
    }

    @Override
    public boolean shouldShow() {
        return true;
    }

    @Override
    public boolean isClickable() {
        return hasPaymentOptions();
    }

}
