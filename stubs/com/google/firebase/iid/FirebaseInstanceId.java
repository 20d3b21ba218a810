// Stand-in for Firebase's instance id (a push service, not rebuilt here): this app instance's push
// token, made at random when first asked for and replaced on each refresh.
package com.google.firebase.iid;

import java.util.UUID;

public class FirebaseInstanceId {
    private static final FirebaseInstanceId instance = new FirebaseInstanceId();
    private String token;

    public static FirebaseInstanceId getInstance() {
        return instance;
    }

    public synchronized String getToken() {
        if (token == null) {
            newToken();
        }
        return token;
    }

    synchronized void newToken() {
        token = UUID.randomUUID().toString().replace("-", "") + UUID.randomUUID().toString().replace("-", "");
    }
}
