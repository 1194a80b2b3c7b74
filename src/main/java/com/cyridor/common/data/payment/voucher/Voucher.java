package com.cyridor.common.data.payment.voucher;

import java.util.HashMap;

/**
 * A voucher the client holds. A voucher payment instruction names it by id.
 */
public class Voucher {
    public long id;
    public Meta meta;

    public Voucher() {
        meta = new Meta();
    }

    public static class Meta {
        public HashMap<Long, String> providers;

        /**
         * providers starts as an empty map rather than null.
         */
        public Meta() {
            providers = new HashMap<Long, String>();
        }
    }
}
