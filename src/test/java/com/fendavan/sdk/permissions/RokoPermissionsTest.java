/*
 * Tests RokoPermissions. request starts RequestPermissionsActivity, which asks for the given
 * permission. A granted result finishes the activity and registers the device token already stored
 * in the _RokoMobi preferences. When the permission is granted beforehand, the activity finishes
 * as soon as it is created.
 */
package com.fendavan.sdk.permissions;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;

import com.fendavan.sdk.SdkTest;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

public class RokoPermissionsTest extends SdkTest {

    @Test
    public void requestAsksForThePhoneStateThenRegistersTheStoredToken() {
        startSdk();
        // commit writes the token synchronously, so it is in place before request runs.
        context().getSharedPreferences("_RokoMobi", Context.MODE_PRIVATE).edit().putString("deviceToken", "stored-token").commit();
        RokoPermissions.request(context(), new String[] {Manifest.permission.READ_PHONE_STATE}, Action.class);
        Intent started = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals(RequestPermissionsActivity.class.getName(), started.getComponent().getClassName());

        RequestPermissionsActivity activity = Robolectric.buildActivity(RequestPermissionsActivity.class, started).setup().get();
        assertEquals(Manifest.permission.READ_PHONE_STATE, shadowOf(activity).getLastRequestedPermission().requestedPermissions[0]);
        // The result is delivered by hand under request code 1 and grants the single permission
        // asked for.
        activity.onRequestPermissionsResult(1, new String[] {Manifest.permission.READ_PHONE_STATE},
                new int[] {PackageManager.PERMISSION_GRANTED});
        assertTrue(activity.isFinishing());
        // Registration happens in the background, so the test waits for a registration carrying
        // the stored token.
        waitFor("the registration", () -> sdkServer.pushRegistrations.values().stream()
                .anyMatch(r -> r.get("deviceToken").getAsString().equals("stored-token")));
    }

    @Test
    public void alreadyGrantedFinishesAtOnce() {
        // Granting the permission beforehand lets the activity finish without asking. This test
        // does not start the SDK.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.READ_PHONE_STATE);
        RequestPermissionsActivity activity = Robolectric.buildActivity(RequestPermissionsActivity.class).setup().get();
        assertTrue(activity.isFinishing());
    }
}
