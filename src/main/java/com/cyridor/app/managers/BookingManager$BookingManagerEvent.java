package com.cyridor.app.managers;

/**
 * One constant per kind of change. In this manager, only clear() sends ALL_CHANGED.
 */
public enum BookingManager$BookingManagerEvent {
    ROUTE_FROM_CHANGED,
    FROM_INFO_CHANGED,
    ROUTE_TO_CHANGED,
    ROUTE_CHANGED,
    TIME_CHANGED,
    EXTRA_CHANGED,
    COMPANY_CHANGED,
    REQUIREMENTS_CHANGED,
    SHARE_CHANGED,
    PAYMENT_CHANGED,
    INFO_CHANGED,
    VEHICLE_CHANGED,
    VOUCHER_CHANGED,
    ALL_CHANGED;
    
    private BookingManager$BookingManagerEvent() {
    }
}
