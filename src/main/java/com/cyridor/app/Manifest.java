package com.cyridor.app;

public final class Manifest {
    public static final class permission {
        /**
         * Permission to receive remote push notifications from Google Cloud Messaging.
         */
        public static final String C2D_MESSAGE = "com.cyridor.panama.app.payment.gcm.permission.C2D_MESSAGE";
    }
}
