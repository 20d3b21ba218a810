/*
 * Holds per-install SDK configuration: a device id and session id kept in shared preferences, the
 * API token from manifest meta-data, device and app version strings, and activity names for push,
 * Instabot and install-referrer handling. The constructor reads or creates each value in turn,
 * then lets a stored apiUrl and apiToken replace the defaults. The session-id, push and Instabot
 * setters write through to the same preferences, so those values survive restarts.
 */
package com.fendavan.sdk.rokomobi;

import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Build;

import com.fendavan.sdk.RokoMobi;
import com.fendavan.sdk.analytics.ResponseEventActions;

import java.util.ArrayList;
import java.util.List;
import java.util.UUID;

public class Settings {
	private RokoMobi rm;
	
	/**
	 * Called only for EMPTY_SETTINGS, so rm stays null there and the preference-writing setters
	 * need a RokoMobi-backed instance.
	 */
	private Settings() {}
	public static final String sdkVersion = "1.2.51";
	public static boolean cacheImageInMemory = false;

	/**
	 * Field initializers such as apiUrl and installReferrerActivity run before this body, so
	 * values assigned here replace them.
	 */
	public Settings(RokoMobi rokoMobi) {
		rm = rokoMobi;
		deviceId = rm.getSharedPreferences().getString("deviceId", null);
		// On first run a random UUID is generated and persisted, so later launches read back the
		// same id.
		if (deviceId == null) {
			deviceId = UUID.randomUUID().toString();
			rm.getSharedPreferences().edit().putString("deviceId", deviceId).apply();
		}
		
		sessionId = rm.getSharedPreferences().getString("sessionId", null);
		if (sessionId == null) setSessionId();

		try {
			// metaData is null when the manifest declares no meta-data, hence the
			// NullPointerException catch; on either failure apiToken stays null unless the stored
			// override below sets it.
			apiToken = rm.getPackageManager().getApplicationInfo(rm.getPackageName(), PackageManager.GET_META_DATA).metaData.getString("ROKOMobiAPIToken");
		} catch (PackageManager.NameNotFoundException e) {
			// this should never happen
			e.printStackTrace();
		} catch (NullPointerException e) {
			e.printStackTrace();
		}
		
		deviceModel = Build.MANUFACTURER + " " + Build.MODEL;
		operatingSystem = Build.VERSION.RELEASE;
		try {
			PackageInfo pInfo = rm.getPackageManager().getPackageInfo(rm.getPackageName(), 0);
			// On failure applicationVersion keeps its default empty string.
			applicationVersion = pInfo.versionName;
		} catch (PackageManager.NameNotFoundException e) { 
			// this should never happen
			e.printStackTrace();
		}
		
		pushActivity = rm.getSharedPreferences().getString("PUSH_ACTIVITY", "com.rokomobi.PUSH_ACTIVITY");
		instabotActivity = rm.getSharedPreferences().getString("INSTABOT_ACTIVITY", null);

        // Stored API url and token override the defaults only when both are present
        String apiUrl = rm.getSharedPreferences().getString("apiUrl", null);
        String apiToken = rm.getSharedPreferences().getString("apiToken", null);
        // For example, a stored apiUrl without a stored apiToken leaves both the default URL and
        // the manifest token in place.
        if (apiUrl != null & apiToken != null) {
            this.apiUrl = apiUrl;
            this.apiToken = apiToken;
        }
	}
	
	public static final String name = "RokoMobi";
	public String apiUrl = "https://api.roko.mobi/v1";

	public String apiToken;

	public String authSession = null;
	public String sessionExpirationDate = null;
	public String gcm_sender_id = null;
	public String deviceModel;
	private String deviceId;
	private String pushActivity = null;
    private String instabotActivity;
	private String installReferrerActivity = "com.rokomobi.ROKO_INSTALL_REFERRER";
	private String sessionId;
	public String operatingSystem;
	public String applicationVersion = "";
	
	/**
	 * Built during class initialization, so rm, deviceId and sessionId are null while apiUrl and
	 * the other initialized fields hold their defaults.
	 */
	public static final Settings EMPTY_SETTINGS = new Settings();

    public List<ResponseEventActions.EventAction> eventActionList = new ArrayList<>();

	/**
	 * Replaces the session id with a fresh UUID and persists it; the constructor calls this only
	 * when no session id is stored.
	 */
	public void setSessionId() {
		sessionId = UUID.randomUUID().toString();
		rm.getSharedPreferences().edit().putString("sessionId", sessionId).apply();
	}
	public String getDeviceId() {
		return deviceId;
	}
	public String getSessionId() {
		return sessionId;
	}

	public String getPushActivity() {
		return pushActivity;
	}
	public void setPushActivity(String activity) {
		this.pushActivity = activity;
		rm.getSharedPreferences().edit().putString("PUSH_ACTIVITY", activity).apply();
	}

    public String getInstabotActivity() {
        return instabotActivity;
    }
    public void setInstabotActivity(String activity) {
        this.instabotActivity = activity;
        rm.getSharedPreferences().edit().putString("INSTABOT_ACTIVITY", activity).apply();
    }

    public String getInstallReferrerActivity() {
		return installReferrerActivity;
	}
	/**
	 * Kept in memory only, unlike the push and Instabot activities, so it returns to the default
	 * on the next construction.
	 */
	public void setInstallReferrerActivity(String installReferrerActivity) {
		this.installReferrerActivity = installReferrerActivity;
	}

}
