// Stand-in for Firebase Cloud Messaging's message (a push service, not rebuilt here): the sender,
// the collapse key and the data map of one message.
package com.google.firebase.messaging;

import android.content.Intent;
import android.os.Bundle;

import java.util.HashMap;
import java.util.Map;

public class RemoteMessage {
    private final String from;
    private final String collapseKey;
    private final Map<String, String> data = new HashMap<>();

    public RemoteMessage(String from, String collapseKey, Map<String, String> data) {
        this.from = from;
        this.collapseKey = collapseKey;
        this.data.putAll(data);
    }

    /**
     * "from" and "collapse_key" extras give the sender and key; every other string extra is data.
     */
    static RemoteMessage fromIntent(Intent intent) {
        Map<String, String> data = new HashMap<>();
        Bundle extras = intent.getExtras();
        if (extras != null) {
            for (String key : extras.keySet()) {
                Object value = extras.get(key);
                if (value instanceof String && !key.equals("from") && !key.equals("collapse_key")) {
                    data.put(key, (String) value);
                }
            }
        }
        return new RemoteMessage(intent.getStringExtra("from"), intent.getStringExtra("collapse_key"), data);
    }

    public Map<String, String> getData() {
        return data;
    }

    public String getFrom() {
        return from;
    }

    public String getCollapseKey() {
        return collapseKey;
    }
}
