/*
 * Carries a single shift-block reason code; reason stays REASON_NO_BLOCK (0) unless it is set to
 * one of the non-zero codes below.
 */
package com.cyridor.common.data.user;

public class ShiftBlock {

    public static final int REASON_NO_BLOCK = 0;
    public static final int REASON_WRONG_DEVICE_ID = 101;
    public static final int REASON_WRONG_APP_VERSION = 102;
    public static final int REASON_TOO_SHORT_PAUSE = 201;
    public static final int REASON_USER_NOT_DRIVER = 301;
    public static final int REASON_USER_SUSPENDED = 302;

    public int reason = REASON_NO_BLOCK;

}
