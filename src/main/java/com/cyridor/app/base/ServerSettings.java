package com.cyridor.app.base;

/**
 * Where the dispatch backend is: read by BaseApp from tcsettings/server_settings.json ({"url": ..., "port": ...}).
 */
public class ServerSettings {
    public String url;
    public int port;

    public ServerSettings() {
    }

    public ServerSettings(String url, int port) {
        this.url = url;
        this.port = port;
    }
}
