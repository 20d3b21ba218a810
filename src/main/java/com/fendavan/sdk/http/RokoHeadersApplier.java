package com.fendavan.sdk.http;

import com.fendavan.sdk.RokoMobi;
import com.fendavan.sdk.http.request.Request;
import com.fendavan.sdk.rokomobi.Settings;

/**
 * Adds the app's API token, the device and app details and, while a user session is open, its
 * session key to every request. Headers the caller set are kept.
 */
public class RokoHeadersApplier {
    public static final String API_TOKEN = "X-Api-Token";
    public static final String SESSION_KEY = "X-Session-Key";

    public void apply(Request request) {
        Settings settings = RokoMobi.getSettings();
        if (settings.apiToken != null) {
            request.addHeader(API_TOKEN, settings.apiToken);
        }
        if (settings.authSession != null) {
            request.addHeader(SESSION_KEY, settings.authSession);
        }
        if (settings.getDeviceId() != null) {
            request.addHeader("X-Device-Id", settings.getDeviceId());
        }
        if (settings.deviceModel != null) {
            request.addHeader("X-Device-Model", settings.deviceModel);
        }
        if (settings.operatingSystem != null) {
            request.addHeader("X-Operating-System", settings.operatingSystem);
        }
        request.addHeader("X-Application-Version", settings.applicationVersion);
        request.addHeader("X-Sdk-Version", Settings.name + " " + Settings.sdkVersion);
    }
}
