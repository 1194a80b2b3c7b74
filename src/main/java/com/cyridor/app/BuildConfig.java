package com.cyridor.app;

/**
 * Automatically generated file. DO NOT MODIFY
 */
public final class BuildConfig {
    public static final boolean DEBUG = false;
    public static final String APPLICATION_ID = "com.cyridor.panama.app";
    public static final String BUILD_TYPE = "release";
    public static final String FLAVOR = "exampletaxi";
    public static final int VERSION_CODE = 30308;
    public static final String VERSION_NAME = "3.3.1";
    public static final boolean HOCKEYAPP_STORE = true;
}
