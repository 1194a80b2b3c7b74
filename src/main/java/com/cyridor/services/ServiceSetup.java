package com.cyridor.services;

/**
 * Points the app's managers at the dispatch backend: every manager request goes to http://url:port.
 */
public class ServiceSetup {
    private static String sUrl = "server.example";
    private static int sPort = 80;

    public static void setup(String url, int port) {
        sUrl = url;
        sPort = port;
    }

    public static String getBaseUrl() {
        return "http://" + sUrl + ":" + sPort;
    }
}
