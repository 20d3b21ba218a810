/*
 * Drives the Settings and ChangePassword activities under Robolectric after a fresh screen id is
 * signed in. The tests then check what reaches the shared preferences, the activity's result code
 * and the player table of gameServer. Each test builds its activity with setup(), fills fields
 * through type and presses buttons with performClick. Dialog text is read through ShadowDialog or
 * the inherited okDialog.
 */
package com.galravan.mmw.android;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.widget.CheckBox;
import android.widget.Spinner;
import android.widget.TextView;

import com.galravan.mmw.R;
import com.galravan.mmw.support.AppTest;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.fakes.RoboMenuItem;
import org.robolectric.shadows.ShadowDialog;

public class SettingsTest extends AppTest {

    /**
     * Replaces the whole text of the view with that id. The cast assumes a TextView, so an id
     * missing from the layout fails with a NullPointerException and a different view type fails
     * with a ClassCastException.
     */
    private static void type(Activity activity, int id, String text) {
        ((TextView) activity.findViewById(id)).setText(text);
    }

    @Test
    public void savingWithoutNewCredentialsStoresThePreferences() {
        signIn(newScreenId("me"), "secret1");
        // The interval is written before the activity is built, because the spinner reads it on
        // setup: a stored "1800000" must appear as position 2.
        prefs().edit().putString("pref_check_interval", "1800000").commit();
        Settings activity = Robolectric.buildActivity(Settings.class).setup().get();
        Spinner interval = activity.findViewById(R.id.check_for_games_field);
        assertEquals(2, interval.getSelectedItemPosition());
        // Saving position 4 stores the text "Daily", as the assertion below shows. The preference
        // holds the spinner's entry, not a millisecond count like the one written above.
        interval.setSelection(4);
        ((CheckBox) activity.findViewById(R.id.play_game_sounds_field)).setChecked(false);
        type(activity, R.id.touchsize_field, "40");
        activity.findViewById(R.id.ok_button).performClick();

        // With the screen id and password left as they were, OK finishes with result code 2.
        // Compare the 1 returned once changed credentials are confirmed.
        assertEquals(2, shadowOf(activity).getResultCode());
        assertEquals("Daily", prefs().getString("pref_check_interval", null));
        assertFalse(prefs().getBoolean("pref_play_sounds", true));
        // Touch size is stored as the typed string, not as a number.
        assertEquals("40", prefs().getString("pref_touchsize", null));
    }

    @Test
    public void changedCredentialsAreConfirmedFirst() {
        signIn(newScreenId("me"), "secret1");
        Settings activity = Robolectric.buildActivity(Settings.class).setup().get();
        // A changed screen id makes OK ask first, in a dialog titled "Change Settings", before
        // anything is saved.
        type(activity, R.id.screen_id_field, "someone");
        activity.findViewById(R.id.ok_button).performClick();
        assertEquals("Change Settings", ((TextView) ShadowDialog.getLatestDialog().findViewById(R.id.title_field)).getText().toString());
        ShadowDialog.getLatestDialog().findViewById(R.id.no_button).performClick();
        // No only dismisses the dialog; the activity stays open, so OK can be pressed again below.
        assertFalse(activity.isFinishing());

        activity.findViewById(R.id.ok_button).performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.yes_button).performClick();
        // Yes saves the new screen id and finishes with result code 1.
        assertEquals(1, shadowOf(activity).getResultCode());
        assertEquals("someone", prefs().getString("pref_screenid", null));
    }

    @Test
    public void emptyScreenIdIsRefused() {
        signIn(newScreenId("me"), "secret1");
        Settings activity = Robolectric.buildActivity(Settings.class).setup().get();
        // An empty screen id gets an error dialog rather than the confirmation, and the activity
        // stays open.
        type(activity, R.id.screen_id_field, "");
        activity.findViewById(R.id.ok_button).performClick();
        assertTrue(okDialog(activity).startsWith("Error"));
        assertFalse(activity.isFinishing());
    }

    @Test
    public void changePasswordOnTheServer() {
        String me = newScreenId("me");
        signIn(me, "secret1");
        ChangePassword activity = Robolectric.buildActivity(ChangePassword.class).setup().get();
        // The old password field starts filled with the signed-in password.
        assertEquals("secret1", ((TextView) activity.findViewById(R.id.old_password_field)).getText().toString());
        // A five-letter password is one short of the six characters the error message asks for.
        type(activity, R.id.new_password_field, "short");
        type(activity, R.id.confirm_new_password_field, "short");
        activity.findViewById(R.id.change_button).performClick();
        assertEquals("Error: The New Password must contain at least 6 characters", okDialog(activity));

        type(activity, R.id.new_password_field, "better1");
        type(activity, R.id.confirm_new_password_field, "better1");
        activity.findViewById(R.id.change_button).performClick();
        // waitFor polls until the activity is finishing, and only then reads the confirmation
        // dialog. The new password must then be in both the preferences and the server's player
        // record.
        waitFor("the change", activity::isFinishing);
        assertEquals("Password Changed: Your password has been changed.", okDialog(activity));
        assertEquals("better1", prefs().getString("pref_password", null));
        assertEquals("better1", gameServer.players.get(me).password);
    }

    @Test
    public void wrongOldPasswordIsRefusedByTheServer() {
        String me = newScreenId("me");
        signIn(me, "secret1");
        ChangePassword activity = Robolectric.buildActivity(ChangePassword.class).setup().get();
        // Overwrites the prefilled old password. The server answers "Invalid screen id or
        // password" and keeps the stored password.
        type(activity, R.id.old_password_field, "guess12");
        type(activity, R.id.new_password_field, "better1");
        type(activity, R.id.confirm_new_password_field, "better1");
        activity.findViewById(R.id.change_button).performClick();
        assertEquals("Change Password Error: Invalid screen id or password", okDialog(activity));
        assertEquals("secret1", gameServer.players.get(me).password);
    }

    @Test
    public void configMenuOpensEachPage() {
        signIn(newScreenId("me"), "secret1");
        CurrentGames games = Robolectric.buildActivity(CurrentGames.class).setup().get();
        // The context menu is used only after the splash view is GONE.
        waitFor("the game list", () -> games.findViewById(R.id.splash).getVisibility() == android.view.View.GONE);
        String[] expected = {Settings.class.getName(), ChangePassword.class.getName(), AboutDialog.class.getName()};
        // Menu item ids 1 to 3 map in order onto expected. Each selection must start the matching
        // activity, read from Robolectric's queue of started intents.
        for (int item = 1; item <= 3; item++) {
            games.onContextItemSelected(new RoboMenuItem(item));
            assertEquals(expected[item - 1], shadowOf(games).getNextStartedActivity().getComponent().getClassName());
        }
    }
}
