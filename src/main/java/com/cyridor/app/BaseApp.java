/*
 * Application start-up that picks the backend server from a JSON settings file in external
 * storage, falling back to built-in defaults. It then points the service layer and the geocoder
 * proxy at their addresses, and only after that lets the base application start.
 */
package com.cyridor.app;

import com.cyridor.app.base.ServerSettings;
import com.cyridor.app.base.CyriDorAppBase;
import com.cyridor.app.util.FileUtils;
import com.cyridor.app.util.JSONMapper;
import com.cyridor.geo.GoogleProxyGeocoder;
import com.cyridor.services.ServiceSetup;

import java.io.IOException;

import org.codehaus.jackson.map.DeserializationConfig;
import org.json.JSONException;
import org.json.JSONObject;

public class BaseApp extends CyriDorAppBase {
    public static final String SERVER_SETTINGS_FILE = "server_settings.json";

    private static final String SERVER_URL         = "server.example";
    private static final int    SERVER_PORT        = 80;

    @Override
    public void onCreate() {
        // Set before any parsing, so keys in the settings file that have no matching field are
        // ignored instead of failing the read.
        JSONMapper.getMapper().configure(DeserializationConfig.Feature.FAIL_ON_UNKNOWN_PROPERTIES, false);

        ServerSettings settings = new ServerSettings(SERVER_URL, SERVER_PORT);
        // If reading or parsing throws, the stack trace is printed and settings keeps the defaults
        // built just above.
        try {
            // The app's own external folder, which other apps can't write to.
            String serverSettings = FileUtils.readFile(getExternalFilesDir(null) + "/tcsettings/" + SERVER_SETTINGS_FILE);
            JSONObject jsonSettings = new JSONObject(serverSettings);
            settings = JSONMapper.fromJSON(jsonSettings, ServerSettings.class);
        } catch (IOException e) {
            e.printStackTrace();
        } catch (JSONException e) {
            e.printStackTrace();
        }

        ServiceSetup.setup(settings.url, settings.port);

        GoogleProxyGeocoder.setProxyAddress("https://proxy.example");

        super.onCreate();
    }
}
