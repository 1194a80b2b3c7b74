package com.cyridor.app.activity.util;

import com.cyridor.panama.app.R;

/**
 * Texts for the codes the backend answers with.
 */
public class TextResUtils {
    /** The booker's error codes, without their detail bits (0x0000FFFF). */
    public static final int BOOKER_ERROR_NO_PICKUP = 0x00220000, BOOKER_ERROR_COMPANY = 0x00230000,
            BOOKER_ERROR_FLIGHT_MISSING = 0x00240000, BOOKER_ERROR_ACCOUNT = 0x00250000,
            BOOKER_ERROR_JOB_NOT_SHARED = 0x00310000, BOOKER_ERROR_SHARED_JOB_FULL = 0x00320000;

    /** The text of a booker error code (detail bits masked off), or 0 for a code without one. */
    public static int getBookerErrorResId(int code) {
        switch (code) {
            case BOOKER_ERROR_NO_PICKUP:
                return R.string.booker_error_no_pickup;
            case BOOKER_ERROR_COMPANY:
                return R.string.booker_error_company;
            case BOOKER_ERROR_FLIGHT_MISSING:
                return R.string.booker_error_flight_missing;
            case BOOKER_ERROR_ACCOUNT:
                return R.string.booker_error_account;
            case BOOKER_ERROR_JOB_NOT_SHARED:
                return R.string.booker_error_job_not_shared;
            case BOOKER_ERROR_SHARED_JOB_FULL:
                return R.string.booker_error_shared_job_full;
            default:
                return 0;
        }
    }
}
