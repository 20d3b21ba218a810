/*
 * Keeps the signed-in user's session for the SDK and talks to the user-session endpoints. setUser,
 * login and logout send requests through RokoHttp; on success, saveLoginData caches the parsed
 * LoginData in mLoginData, copies its session key and expiry into RokoMobi settings, and stores it
 * as JSON in private shared preferences. getLoginUser reads the cached copy first and falls back
 * to preferences, and anonymous() treats any missing auth session as signed out. lastName is
 * captured by setUser before its request so that bindApplicationSession can tell whether the user
 * changed.
 */
package com.fendavan.sdk.account;

import android.content.Context;
import android.util.Log;

import com.google.gson.Gson;
import com.fendavan.sdk.RokoMobi;
import com.fendavan.sdk.account.model.LoginData;
import com.fendavan.sdk.account.model.User;
import com.fendavan.sdk.analytics.Event;
import com.fendavan.sdk.analytics.RokoLogger;
import com.fendavan.sdk.http.Response;
import com.fendavan.sdk.http.ResponseCallback;
import com.fendavan.sdk.http.RokoHttp;

import java.util.HashMap;

import org.json.JSONException;
import org.json.JSONObject;

public class RokoAccount {

    private static final String TAG = "RokoAccount";
    static final String SP_NAME = "_ROKO_ACCOUNT";
    static final String KEY_LOGIN_DATA = "loginData";

    /**
     * Set only through saveLoginData or cleared by clearLoginData; a non-null value always has
     * non-null data when set by saveLoginData.
     */
    static LoginData mLoginData;
    /**
     * Username stored before the latest setUser request, compared in bindApplicationSession
     * against the username saved after it.
     */
    private static String lastName;



    /**
     * A null username means log out; any other value starts a session with no referral code,
     * channel or callback.
     */
    public static void setUser(String username) {
        if (username == null) {
            logout(RokoMobi.getInstance().getApplicationContext(), null);
        } else {
            setUser(RokoMobi.getInstance().getApplicationContext(), username, null, null, null);
        }
    }

    public static void setUser(final Context context, String userName, final String refCode, String channel, final ResponseCallback callback) {
        if (userName == null) {
            Log.e(TAG, "userName cannot be null");
            return;
        }

        // a user session is already open
        if(!anonymous()) {
            return;
        }

        String url = RokoMobi.getSettings().apiUrl + "/usersession/setUserCmd?resolve=referralProgram";
        JSONObject jo = new JSONObject();
        // Must be read before the request, while preferences still hold the previous user.
        lastName = getLastUserName();
        try {
            jo.put("UserName", userName);
            if (refCode != null) {
                jo.put("ReferralCode", refCode);
            }
            if (channel != null) {
                jo.put("RokoShareChannel", channel);
            }
        } catch (JSONException e) {
            // A failed put only prints the trace, and the request still goes out with whatever
            // fields were added.
            e.printStackTrace();
        }
        RokoHttp.POST(url, new HashMap<String, String>(), jo.toString(), new ResponseCallback() {
            @Override
            public void success(Response resp) {

                // save the data
                LoginData loginData = new Gson().fromJson(resp.body, LoginData.class);
                // A reply that parses to null or reports no success calls neither callback method.
                if (loginData != null && loginData.isSuccess()) {
                    saveLoginData(context, loginData);
                    bindApplicationSession(context, null);

                    // getLoginUser returns the object inside mLoginData, so this sets the field on
                    // the cached user; the preferences copy was written just before.
                    User user = getLoginUser(context);
                    if(user != null && user.referralCode != null) {
                        user.referralProgram = loginData.data.referralProgram;
                    }
                    RokoLogger.updateEventActions();
                    if (callback != null) {
                        callback.success(resp);
                    }
                }
            }

            @Override
            public void failure(Response resp) {
                Log.e(TAG, "setUser error: " + resp.toString());
                if (callback != null) {
                    callback.failure(resp);
                }
            }
        }, false);
    }

    public static void setUserCustomProperty(String key, String value) {
        setUserCustomProperty(key, value, null);
    }

    /**
     * Changes the cached user's property map in place and PUTs the whole serialized user; the map
     * keeps the new value even if the request fails.
     */
    public static void setUserCustomProperty(final String key, final String value, final ResponseCallback callback) {

        String url = RokoMobi.getSettings().apiUrl + "/usersession/user" ;


        User user = getLoginUser(RokoMobi.getInstance().getApplicationContext());
        // The server must already have sent a customProperties map, or nothing is sent.
        if(user == null || user.customProperties == null) {
            Log.e(TAG, "Error!!! Set user custom properties for user in portal");
            return;
        }


        // A null value is stored as an empty string, so the key is still sent.
        String val = value == null ? "" : value;
        user.customProperties.put(key, val);

        String json = new Gson().toJson(user);

        RokoHttp.PUT(url, new HashMap<String, String>(), json, new ResponseCallback() {
            @Override
            public void success(Response resp) {
                if (callback != null) {
                    callback.success(resp);
                }
            }

            @Override
            public void failure(Response resp) {
                Log.e(TAG, "setUserCustomProperty error, maybe user anonymous? or fail server connection? or something else...");
                if (callback != null) {
                    callback.failure(resp);
                }
            }
        });
    }


    public static void login(final Context context, String login, String pass, final ResponseCallback callback) {
        String url = RokoMobi.getSettings().apiUrl + "/usersession" ;
        JSONObject jo = new JSONObject();
        try {
            jo.put("login", login);
            jo.put("password", pass);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        RokoHttp.POST(url, new HashMap<String, String>(), jo.toString(), new ResponseCallback() {
            @Override
            public void success(Response resp) {
                // The login event is recorded before the reply is parsed.
                RokoLogger.addEvents(new Event("_ROKO.UserLogin"));

                // save the data
                LoginData loginData = new Gson().fromJson(resp.body, LoginData.class);

                // Unlike setUser, no success check happens here: a body that parses to null or has
                // no data clears the saved login.
                saveLoginData(context, loginData);
                bindApplicationSession(context, null);

                RokoLogger.updateEventActions();

                if (callback != null) {
                    callback.success(resp);
                }
            }

            @Override
            public void failure(Response resp) {
                if (callback != null) {
                    callback.failure(resp);
                }
            }
        });
    }

    /**
     * Only sends the registration; no login data is saved, so a separate login or setUser is
     * needed for a session.
     */
    public static void register(String username, String pass,String email,String referralCode, final ResponseCallback callback) {
        String url = RokoMobi.getSettings().apiUrl + "/users/actions/register" ;
        JSONObject jo = new JSONObject();
        try {
            jo.put("username", username);
            jo.put("password", pass);
            jo.put("email",email);
            jo.put("referralCode", referralCode);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        RokoHttp.POST(url, new HashMap<String, String>(), jo.toString(), new ResponseCallback() {
            @Override
            public void success(Response resp) {
                RokoLogger.updateEventActions();
                if (callback != null) {
                    callback.success(resp);
                }
            }

            @Override
            public void failure(Response resp) {
                if (callback != null) {
                    callback.failure(resp);
                }
            }
        });

    }

    public static void saveLoginData(Context context, LoginData loginData) {
        // A reply without its data part holds no login, like one that parses to null.
        mLoginData = loginData != null && loginData.data != null ? loginData : null;
        RokoMobi.getSettings().authSession = null;
        RokoMobi.getSettings().sessionExpirationDate = null;
        String json = null;
        if (mLoginData != null) {
            RokoMobi.getSettings().authSession = mLoginData.data.sessionKey;
            RokoMobi.getSettings().sessionExpirationDate = mLoginData.data.sessionExpirationDate;
            json = new Gson().toJson(mLoginData);
        }
        // A null json removes the stored entry, as SharedPreferences treats putString with null as
        // remove.
        context.getSharedPreferences(SP_NAME, Context.MODE_PRIVATE).edit().putString(KEY_LOGIN_DATA, json).apply();
    }

    public static User getLoginUser(Context context) {
        if (mLoginData != null) {
            return mLoginData.data.user;
        } else {
            String str = context.getSharedPreferences(SP_NAME, Context.MODE_PRIVATE).getString(KEY_LOGIN_DATA, null);
            if (str == null) {
                return null;
            } else {
                // The parsed result is not cached in mLoginData, so each call in this branch
                // parses the stored JSON again.
                LoginData ld = new Gson().fromJson(str, LoginData.class);
                if (ld != null && ld.data != null) {
                    return ld.data.user;
                }
                return null;
            }
        }
    }

    // Generates a new application session id when the user has changed, then binds it to the user session
    public static void bindApplicationSession(Context context, final ResponseCallback callback) {
        String url = RokoMobi.getSettings().apiUrl + "/usersession/actions/bindApplicationSession";
        JSONObject jo = new JSONObject();

        // A new session id is made only when setUser recorded an earlier name that differs from
        // the one now saved; for example "alice" then "bob" renews it, while a null lastName (no
        // setUser call yet) keeps the current id.
        if(lastName != null && !lastName.equals(getLastUserName())) {
            RokoMobi.getSettings().setSessionId();
        }

        try {
            jo.put("applicationSessionUUID", RokoMobi.getSettings().getSessionId());
        } catch (JSONException e) {
            e.printStackTrace();
        }

        RokoHttp.POST(url, new HashMap<String, String>(), jo.toString(), new ResponseCallback() {
            @Override
            public void success(Response resp) {
            }

            @Override
            public void failure(Response resp) {
            }
        });
    }


    public static void logout(final Context context, final ResponseCallback callback) {
        RokoHttp.DELETE(RokoMobi.getSettings().apiUrl + "/usersession", new HashMap<String, String>(), new ResponseCallback() {
            @Override
            public void success(Response resp) {
                // A success without a body leaves the login data in place and calls no callback.
                if(resp != null && resp.body != null) {
                    clearLoginData(context);
                    RokoLogger.addEvents(new Event("_ROKO.Inactive User"));
                    RokoLogger.updateEventActions();
                    if(callback != null) {
                        callback.success(resp);
                    }
                }
            }

            @Override
            public void failure(Response resp) {
                // an unauthorized response means the session is already gone
                if(resp.code == 401) {
                    clearLoginData(context);
                    RokoLogger.addEvents(new Event("_ROKO.Inactive User"));
                    RokoLogger.updateEventActions();
                    if(callback != null) {
                        callback.success(resp);
                    }
                } else {
                    if(callback != null) {
                        callback.failure(resp);
                    }
                }
            }

        });
    }


    public static Boolean anonymous() {
        return RokoMobi.getSettings() == null || RokoMobi.getSettings().authSession == null;
    }

    /**
     * Only the cached copy and auth session are cleared; the preferences entry and
     * sessionExpirationDate stay, so getLoginUser then falls back to the stored user.
     */
    static void clearLoginData(Context context) {
        mLoginData = null;
        RokoMobi.getSettings().authSession = null;
    }

    /**
     * Returns null when no user is cached or stored.
     */
    public static String getLastUserName() {
        User user = getLoginUser(RokoMobi.getInstance().getApplicationContext());
        return user == null ? null : user.username;
    }
}
