/*
 * Runs the register and login tabs of RegisterLogin against the test game server and SDK server
 * that AppTest provides. A successful registration or login must finish the activity, save the
 * screen id, password and email in preferences, and reach both servers. Form mistakes and server
 * refusals must instead raise an OK dialog, whose text okDialog returns for comparison.
 */
package com.galravan.mmw.android;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.widget.TabHost;
import android.widget.TextView;

import com.galravan.mmw.R;
import com.galravan.mmw.support.AppTest;

import org.junit.Test;
import org.robolectric.Robolectric;

public class RegisterLoginTest extends AppTest {

    /**
     * Every test opens the screen with the "screenId" extra set to the string "NULL" and runs the
     * full lifecycle before typing.
     */
    private RegisterLogin open() {
        Intent intent = new Intent(context(), RegisterLogin.class).putExtra("screenId", "NULL");
        return Robolectric.buildActivity(RegisterLogin.class, intent).setup().get();
    }

    private static void type(Activity activity, int id, String text) {
        ((TextView) activity.findViewById(id)).setText(text);
    }

    /**
     * Fills all four fields of the register tab, which is shown by default, and presses OK. It
     * returns the activity so the caller can wait on it or read its dialog.
     */
    private RegisterLogin fillRegister(String email, String screenId, String password, String confirm) {
        RegisterLogin activity = open();
        type(activity, R.id.email_field, email);
        type(activity, R.id.screenid_field, screenId);
        type(activity, R.id.password_field, password);
        type(activity, R.id.confirm_password_field, confirm);
        activity.findViewById(R.id.ok_button).performClick();
        return activity;
    }

    @Test
    public void registerWritesThePlayerEverywhere() {
        String id = newScreenId("reg");
        // The screen id is typed in upper case with spaces around it, yet the stored value and the
        // server key must equal the plain id. So the form trims the id and undoes the upper case
        // before saving it.
        RegisterLogin activity = fillRegister(id + "@my-mail.example", " " + id.toUpperCase() + " ", "secret1", "secret1");

        // Registration completes asynchronously, so the test polls until the activity finishes
        // before it reads what was stored.
        waitFor("registration", activity::isFinishing);
        assertEquals(Activity.RESULT_OK, shadowOf(activity).getResultCode());
        assertEquals(id, prefs().getString("pref_screenid", null));
        assertEquals("secret1", prefs().getString("pref_password", null));
        assertEquals(id + "@my-mail.example", prefs().getString("pref_email", null));
        assertEquals("secret1", gameServer.players.get(id).password);
        // The server must also hold a non-empty device value for the new player.
        assertFalse(gameServer.players.get(id).device.isEmpty());
        // The SDK user and its event can arrive after the activity finishes, so they get a wait of
        // their own.
        waitFor("the SDK user and event", () -> sdkServer.users.containsKey(id)
                && sdkServer.eventNames().contains("Registered new account"));
    }

    @Test
    public void registerFormRejectsBadInput() {
        // Each case breaks exactly one rule, and an empty email passes in all of them. The id made
        // only of spaces counts as empty, so the id is trimmed before the empty check.
        assertEquals("Error: The Password must contain at least 6 characters",
                okDialog(fillRegister("", "zed", "abc", "abc")));
        assertEquals("Error: The Screen ID field cannot be empty", okDialog(fillRegister("", "  ", "secret1", "secret1")));
        assertEquals("Error: The Screen ID must begin with a letter", okDialog(fillRegister("", "9lives", "secret1", "secret1")));
        assertEquals("Error: The Screen ID can contain a to z, numbers, underscore and hyphen characters only",
                okDialog(fillRegister("", "bad name", "secret1", "secret1")));
        assertEquals("Error: The Password fields do not match", okDialog(fillRegister("", "zed", "secret1", "secret2")));
        assertEquals("Error: The Email address is not in a valid format", okDialog(fillRegister("no-at-sign", "zed", "secret1", "secret1")));
    }

    @Test
    public void takenScreenIdOrEmailIsRefusedByTheServer() {
        String id = newScreenId("taken");
        // The id is first registered directly on the server, so the local checks pass and the
        // refusal comes from the server. The activity must then stay open.
        registerOnServer(id, "secret1");
        RegisterLogin activity = fillRegister("", id, "secret1", "secret1");
        assertEquals("Error: Screen id already taken", okDialog(activity));
        assertFalse(activity.isFinishing());

        // A direct server call takes the email, so a new id registered with that email must get
        // the email message instead.
        serverCall("registerPlayer", "screenid", newScreenId("mail"), "password", "secret1", "email", "x@mail.example");
        assertEquals("Error: Email address already registered", okDialog(fillRegister("x@mail.example", newScreenId("new"), "secret1", "secret1")));
    }

    @Test
    public void loginStoresTheCredentials() {
        String id = newScreenId("login");
        // The email contains a non-ASCII letter, and the login form never asks for an email. Its
        // value in preferences must therefore come back from the server intact.
        serverCall("registerPlayer", "screenid", id, "password", "secret1", "email", "zoë." + id + "@mail.example");
        RegisterLogin activity = open();
        ((TabHost) activity.findViewById(R.id.tabhost)).setCurrentTab(1);
        type(activity, R.id.login_screenid_field, id);
        type(activity, R.id.login_password_field, "wrong1");
        activity.findViewById(R.id.ok_button).performClick();
        assertEquals("Error: Invalid screen id or password", okDialog(activity));

        // The same activity is reused after the failed attempt, so a wrong password must leave the
        // screen open for another try.
        type(activity, R.id.login_password_field, "secret1");
        activity.findViewById(R.id.ok_button).performClick();
        waitFor("login", activity::isFinishing);
        // A successful login finishes with result code -2, not the RESULT_OK that registration
        // returns.
        assertEquals(-2, shadowOf(activity).getResultCode());
        assertEquals(id, prefs().getString("pref_screenid", null));
        assertEquals("zoë." + id + "@mail.example", prefs().getString("pref_email", null));
        // Only the start of the confirmation is compared: the fixed text followed by the signed-in
        // id.
        assertTrue(okDialog(activity).startsWith("Login: You are now logged in as: " + id));
        waitFor("the SDK user and event", () -> sdkServer.users.containsKey(id)
                && sdkServer.eventNames().contains("Login with existing account"));
    }
}
