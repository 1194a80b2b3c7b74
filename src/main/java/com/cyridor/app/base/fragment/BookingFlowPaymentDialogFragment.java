/*
 * Lets the user choose the selected payment option from PaymentMethodManager, or register a card
 * first. The list dialog labels the card option "Add card" while the noCardStored argument is
 * true. Choosing that option dismisses this fragment and opens a separate add-card dialog, which
 * is not owned by the fragment. When PaymentManager reports the new card, every card option is
 * selected and a toast reports the result.
 */
package com.cyridor.app.base.fragment;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.support.v7.app.AlertDialog;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.EditText;
import android.widget.Toast;

import com.cyridor.app.base.CyriDorAppBase;
import com.cyridor.app.managers.PaymentManager;
import com.cyridor.app.managers.PaymentMethodManager;
import com.cyridor.app.managers.PaymentMethodManager.PaymentOption;
import com.cyridor.panama.app.R;

import java.util.ArrayList;
import java.util.List;

/**
 * Picks how the chosen provider is paid among PaymentMethodManager's options. Card payment needs
 * a card stored for the provider's company and processor: while none is, the card option adds one
 * first (PaymentManager registers it with the processor's gateway) and then selects card payment.
 */
public class BookingFlowPaymentDialogFragment extends DialogFragment {

    /**
     * providerIdx is accepted but not put into the arguments.
     */
    public static BookingFlowPaymentDialogFragment newInstance(boolean noCardStored, int companyId, int providerIdx, int cardPayProcessor) {
        BookingFlowPaymentDialogFragment fragment = new BookingFlowPaymentDialogFragment();
        Bundle args = new Bundle();
        args.putBoolean("noCardStored", noCardStored);
        args.putInt("companyId", companyId);
        args.putInt("cardPayProcessor", cardPayProcessor);
        fragment.setArguments(args);
        return fragment;
    }

    /** The option as the payment card and this dialog show it. */
    public static String getOptionName(Context context, PaymentOption option) {
        // Any method other than CARD or BILL falls to the Cash label.
        switch (option.getPaymentMethod()) {
            case CARD:
                return context.getString(R.string.Card);
            case BILL:
                // A bill option shows its account name, for example "Bill: " followed by the
                // account's name.
                return context.getString(R.string.Bill) + ": " + option.getPaymentAccount().mName;
            default:
                return context.getString(R.string.Cash);
        }
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        final PaymentMethodManager manager = ((CyriDorAppBase) getActivity().getApplication()).getPaymentMethodManager();
        // A copy, so list positions stay fixed while the dialog is open even if the manager's list
        // changes.
        final List<PaymentOption> options = new ArrayList<>(manager.getPaymentOptions());
        String[] names = new String[options.size()];
        // Stays -1 when the selected option is not in the list, and then no item starts checked.
        int checked = -1;
        for (int i = 0; i < names.length; i++) {
            names[i] = addsCard(options.get(i)) ? getString(R.string.Add_card) : getOptionName(getActivity(), options.get(i));
            // Compares by identity, so only the very object the manager returns as selected is
            // checked.
            if (options.get(i) == manager.getSelectedPaymentOption()) {
                checked = i;
            }
        }
        return new AlertDialog.Builder(getActivity()).setTitle(R.string.Payment)
                .setSingleChoiceItems(names, checked, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        if (addsCard(options.get(which))) {
                            showAddCard();
                        } else {
                            manager.setSelectedPaymentOption(options.get(which));
                        }
                        // Dismissing after showAddCard is possible because the add-card dialog is
                        // a plain AlertDialog on the activity, not tied to this fragment.
                        dismiss();
                    }
                }).create();
    }

    private boolean addsCard(PaymentOption option) {
        // With a stored card, the card option is selected directly like any other option.
        return option.getPaymentMethod() == PaymentMethodManager.PaymentMethod.CARD && getArguments().getBoolean("noCardStored");
    }

    /** Name, number, expiry (MM/YY) and CVC of the card to register for the company with its processor. */
    private void showAddCard() {
        final CyriDorAppBase app = (CyriDorAppBase) getActivity().getApplication();
        final int companyId = getArguments().getInt("companyId");
        final int processor = getArguments().getInt("cardPayProcessor");
        // Inflated without a parent because the AlertDialog becomes its container through setView.
        final View form = LayoutInflater.from(getActivity()).inflate(R.layout.dialog_add_card, null);
        new AlertDialog.Builder(getActivity()).setTitle(R.string.Add_card).setView(form)
                .setNegativeButton(R.string.Cancel, null)
                .setPositiveButton(R.string.Add, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // Card fields are read when Add is pressed, and each is trimmed. Company
                        // and processor were captured before this fragment was dismissed, and the
                        // callbacks use the captured application because the fragment has no
                        // activity by then.
                        app.getPaymentManager().registerCard(companyId, processor, text(form, R.id.dialog_add_card_name),
                                text(form, R.id.dialog_add_card_number), text(form, R.id.dialog_add_card_expiry),
                                text(form, R.id.dialog_add_card_cvc), new PaymentManager.CardRegistrationListener() {
                                    @Override
                                    public void onCardRegistered(PaymentManager.Card card) {
                                        // Selects each card option in turn, so when several exist
                                        // the last one in the manager's list stays selected.
                                        for (PaymentOption option : app.getPaymentMethodManager().getPaymentOptions()) {
                                            if (option.getPaymentMethod() == PaymentMethodManager.PaymentMethod.CARD) {
                                                app.getPaymentMethodManager().setSelectedPaymentOption(option);
                                            }
                                        }
                                        // The message is formatted with the card's last4 value; a
                                        // failure shows the error's message instead.
                                        Toast.makeText(app, app.getString(R.string.Card_added, card.last4), Toast.LENGTH_LONG).show();
                                    }

                                    @Override
                                    public void onCardRegistrationFailed(Exception error) {
                                        Toast.makeText(app, app.getString(R.string.Card_not_added, error.getMessage()), Toast.LENGTH_LONG).show();
                                    }
                                });
                    }
                }).show();
    }

    private static String text(View form, int id) {
        // The view id must belong to an EditText in dialog_add_card, or the cast fails.
        return ((EditText) form.findViewById(id)).getText().toString().trim();
    }
}
