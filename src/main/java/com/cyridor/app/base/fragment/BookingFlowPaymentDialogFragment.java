package com.cyridor.app.base.fragment;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.support.v7.app.AlertDialog;

import com.cyridor.app.base.CyriDorAppBase;
import com.cyridor.app.managers.PaymentMethodManager;
import com.cyridor.app.managers.PaymentMethodManager.PaymentOption;
import com.cyridor.panama.app.R;

import java.util.ArrayList;
import java.util.List;

/**
 * Picks how the chosen provider is paid among PaymentMethodManager's options. Card payment needs
 * a card stored for the provider's company and processor, so it isn't offered while none is.
 */
public class BookingFlowPaymentDialogFragment extends DialogFragment {

    public static BookingFlowPaymentDialogFragment newInstance(boolean noCardStored, int companyId, int providerIdx, int cardPayProcessor) {
        BookingFlowPaymentDialogFragment fragment = new BookingFlowPaymentDialogFragment();
        Bundle args = new Bundle();
        args.putBoolean("noCardStored", noCardStored);
        args.putInt("companyId", companyId);
        args.putInt("providerIdx", providerIdx);
        args.putInt("cardPayProcessor", cardPayProcessor);
        fragment.setArguments(args);
        return fragment;
    }

    /** The option as the payment card and this dialog show it. */
    public static String getOptionName(Context context, PaymentOption option) {
        switch (option.getPaymentMethod()) {
            case CARD:
                return context.getString(R.string.Card);
            case BILL:
                return context.getString(R.string.Bill) + ": " + option.getPaymentAccount().mName;
            default:
                return context.getString(R.string.Cash);
        }
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        final PaymentMethodManager manager = ((CyriDorAppBase) getActivity().getApplication()).getPaymentMethodManager();
        final List<PaymentOption> options = new ArrayList<>();
        for (PaymentOption option : manager.getPaymentOptions()) {
            if (option.getPaymentMethod() != PaymentMethodManager.PaymentMethod.CARD || !getArguments().getBoolean("noCardStored")) {
                options.add(option);
            }
        }
        String[] names = new String[options.size()];
        int checked = -1;
        for (int i = 0; i < names.length; i++) {
            names[i] = getOptionName(getActivity(), options.get(i));
            if (options.get(i) == manager.getSelectedPaymentOption()) {
                checked = i;
            }
        }
        return new AlertDialog.Builder(getActivity()).setTitle(R.string.Payment)
                .setSingleChoiceItems(names, checked, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        manager.setSelectedPaymentOption(options.get(which));
                        dismiss();
                    }
                }).create();
    }
}
