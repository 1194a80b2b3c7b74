package com.cyridor.common.data.payment.voucher;

import java.util.HashMap;

public class Voucher$Meta {
    public HashMap<Long, String> providers;

    /**
     * providers starts as an empty map rather than null.
     */
    public Voucher$Meta() {
        providers = new HashMap<Long, String>();
    }
}
