package com.cyridor.app.base;

/**
 * The flags of this build of the app.
 */
public class CyriDorAppSettings {
    /** A branded build books with one provider: the one whose idx is brandedProviderIdx (-1: none). */
    public static boolean isBranded = true;
    public static int brandedProviderIdx = 1;

    public static boolean cardPaymentsEnabled = true;
    public static boolean driverPicturesEnabled = true;
    public static boolean driverFullLastName = false;
    public static String driverAvatarBaseURL = "https://server.example/avatar/";
    public static String noResponseHailMessage = "The driver did not answer";
}
