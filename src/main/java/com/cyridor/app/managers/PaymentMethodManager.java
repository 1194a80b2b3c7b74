package com.cyridor.app.managers;

import com.cyridor.devicetracker.datatypes.BaseAccount;

import java.util.ArrayList;
import java.util.List;

/**
 * The ways to pay the chosen provider (cash; card where its processor takes cards; a bill to each of the client's
 * accounts with it) and the one the client selected. Listeners hear each change.
 */
public class PaymentMethodManager {
    public enum PaymentMethod {
        CASH, CARD, BILL
    }

    public enum PaymentMethodUpdate {
        OPTIONS_CHANGED, SELECTION_CHANGED
    }

    public interface PaymentMethodListener {
        void onPaymentMethodUpdate(PaymentMethodUpdate update);
    }

    public static class PaymentOption {
        private final PaymentMethod mMethod;
        private final BaseAccount mAccount;

        PaymentOption(PaymentMethod method, BaseAccount account) {
            mMethod = method;
            mAccount = account;
        }

        public PaymentMethod getPaymentMethod() {
            return mMethod;
        }

        /** The account a BILL option bills; null for the others. */
        public BaseAccount getPaymentAccount() {
            return mAccount;
        }
    }

    private final ArrayList<PaymentMethodListener> mListeners = new ArrayList<>();
    private final List<PaymentOption> mOptions = new ArrayList<>();
    private PaymentOption mSelected;

    public void addListener(PaymentMethodListener listener) {
        if (!mListeners.contains(listener))
            mListeners.add(listener);
    }

    private void notifyUpdate(PaymentMethodUpdate update) {
        for (PaymentMethodListener listener : new ArrayList<>(mListeners))
            listener.onPaymentMethodUpdate(update);
    }

    public void updateAvailablePaymentOptions(int companyId, int cardPayProcessor, boolean cardPaymentSupported, ArrayList<BaseAccount> accounts) {
        mOptions.clear();
        mOptions.add(new PaymentOption(PaymentMethod.CASH, null));
        if (cardPaymentSupported)
            mOptions.add(new PaymentOption(PaymentMethod.CARD, null));
        for (BaseAccount account : accounts)
            mOptions.add(new PaymentOption(PaymentMethod.BILL, account));
        notifyUpdate(PaymentMethodUpdate.OPTIONS_CHANGED);
    }

    public List<PaymentOption> getPaymentOptions() {
        return mOptions;
    }

    public void setSelectedPaymentOption(PaymentOption option) {
        mSelected = option;
        notifyUpdate(PaymentMethodUpdate.SELECTION_CHANGED);
    }

    public PaymentOption getSelectedPaymentOption() {
        return mSelected;
    }

    public PaymentMethod getSelectedPaymentMethod() {
        return mSelected != null ? mSelected.getPaymentMethod() : null;
    }

    /** Drops the options and the selection: they belong to the provider that was chosen. */
    public void clearSelections() {
        mOptions.clear();
        mSelected = null;
        notifyUpdate(PaymentMethodUpdate.SELECTION_CHANGED);
    }
}
