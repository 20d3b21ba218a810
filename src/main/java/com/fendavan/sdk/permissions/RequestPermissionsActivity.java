/*
 * Asks the user for READ_PHONE_STATE and closes itself once the user answers. onCreate finishes at
 * once if the permission is already held; otherwise it starts a request with code 1.
 * onRequestPermissionsResult re-registers the stored push token on a grant and then finishes. A
 * new intent delivered to a running instance repeats the request, and finish suppresses the exit
 * animation.
 */
package com.fendavan.sdk.permissions;

import android.Manifest;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.support.v4.app.ActivityCompat;
import android.support.v7.app.AppCompatActivity;

import com.fendavan.sdk.push.RokoPush;

public class RequestPermissionsActivity extends AppCompatActivity {

    private boolean waitForResult = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        int permissionCheck = checkCallingOrSelfPermission(Manifest.permission.READ_PHONE_STATE);
        if (permissionCheck == PackageManager.PERMISSION_GRANTED) {
            finish();
        } else {
            waitForResult = true;
            ActivityCompat.requestPermissions(this, new String[]{Manifest.permission.READ_PHONE_STATE}, 1);
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);

        // Получаем настройки
        SharedPreferences preferences = getApplicationContext().getSharedPreferences("_RokoMobi", Context.MODE_PRIVATE);
        // Only the first result is checked, because exactly one permission is requested.
        // Registration runs only if a device token was saved in the _RokoMobi preferences.
        if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
            String token = preferences.getString("deviceToken", null);
            if (token != null) {
                RokoPush.register(this, token);
            }
        }

        waitForResult = false;
        // An empty result array means the request was interrupted, so the activity stays open
        // until a later request through onNewIntent.
        if (grantResults.length > 0) {
            finish();
        }
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);

        ActivityCompat.requestPermissions(this, new String[]{Manifest.permission.READ_PHONE_STATE}, 1);
    }

    @Override
    public void finish() {
        super.finish();

        overridePendingTransition(0, 0);
    }
}
