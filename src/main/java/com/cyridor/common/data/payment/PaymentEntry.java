package com.cyridor.common.data.payment;

public class PaymentEntry {
    public PaymentEntry.Description desc;
    public PaymentEntry.Reference ref;

    public long amount;

    public int type;

    /**
     * desc and ref are created here, while amount and type start at zero.
     */
    public PaymentEntry() {
        desc = new PaymentEntry.Description();
        ref = new PaymentEntry.Reference();
    }

    public static class Description {
        public String name = "";
    }

    /**
     * What the payment refers to, such as a card or voucher id.
     */
    public static class Reference {
        public String id = "";
    }
}
