package com.cyridor.app.managers;

import android.os.Build;

import com.cyridor.app.BuildConfig;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Push notifications. Google's push service is a service of the device that this app's host doesn't offer, so the
 * device has no push registration; the notify block that goes with a booking describes the device and app alone.
 */
public class GcmManager {
    public JSONObject getNotifyJSON() {
        JSONObject notify = new JSONObject();
        try {
            notify.put("platform", "android");
            notify.put("app", BuildConfig.APPLICATION_ID);
            notify.put("version", BuildConfig.VERSION_NAME);
            notify.put("device", Build.MODEL);
            notify.put("os", Build.VERSION.RELEASE);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return notify;
    }
}
