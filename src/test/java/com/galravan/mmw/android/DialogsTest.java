/*
 * Drives the app's simple dialog activities through intents and checks what each one shows. The
 * help and about screens load the bundled HTML page named by the "page" extra. The OK dialog shows
 * the title, the message and an icon chosen by "type". The result dialog shows both players'
 * scores and an icon, and starts a sound. Clicking the ok buttons must finish the activity.
 */
package com.galravan.mmw.android;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.webkit.WebView;
import android.widget.ImageView;
import android.widget.TextView;

import com.galravan.mmw.R;
import com.galravan.mmw.support.AppTest;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowMediaPlayer;

public class DialogsTest extends AppTest {

    @Test
    public void helpAndAboutLoadTheirPages() throws Exception {
        // Each page name is appended unchanged to the asset help folder path, and that full path
        // must be the WebView's last loaded URL.
        for (String page : new String[] {"CurrentGames.html", "RegisterLogin.html", "SelectOpponent.html", "Settings.html", "ChangePassword.html"}) {
            Intent intent = new Intent(context(), HelpDialog.class).putExtra("page", page).putExtra("title", "Help");
            HelpDialog help = Robolectric.buildActivity(HelpDialog.class, intent).setup().get();
            assertEquals("file:///android_asset/help/" + page, shadowOf((WebView) help.findViewById(R.id.webView)).getLastLoadedUrl());
            help.findViewById(R.id.ok_button).performClick();
            // Pressing OK on a help page only needs to finish the activity; no result code is
            // checked.
            assertTrue(help.isFinishing());
        }
        Intent intent = new Intent(context(), AboutDialog.class).putExtra("page", "AboutDialog.html").putExtra("title", "About");
        // The about dialog is built the same way, but only the page it loads is checked.
        AboutDialog about = Robolectric.buildActivity(AboutDialog.class, intent).setup().get();
        assertEquals("file:///android_asset/help/AboutDialog.html", shadowOf((WebView) about.findViewById(R.id.webView)).getLastLoadedUrl());
    }

    @Test
    public void okDialogShowsTitleMessageAndIcon() {
        Intent intent = new Intent(context(), OkDialog.class).putExtra("type", "warning").putExtra("title", "Careful").putExtra("msg", "Mind the clock");
        OkDialog dialog = Robolectric.buildActivity(OkDialog.class, intent).setup().get();
        assertEquals("Careful", ((TextView) dialog.findViewById(R.id.title_field)).getText().toString());
        assertEquals("Mind the clock", ((TextView) dialog.findViewById(R.id.msg_field)).getText().toString());
        // The "warning" type must select the warning drawable; the shadow reports which resource
        // the drawable was created from.
        assertEquals(R.drawable.warning, shadowOf(((ImageView) dialog.findViewById(R.id.icon)).getDrawable()).getCreatedFromResId());
        dialog.findViewById(R.id.ok_button).performClick();
        assertTrue(dialog.isFinishing());
    }

    @Test
    public void resultDialogShowsBothScoresAndPlaysItsSound() throws Exception {
        Intent intent = new Intent(context(), ResultDialog.class).putExtra("type", "WIN").putExtra("title", "You Won!")
                .putExtra("msg", "You beat bob.").putExtra("player1Name", "ann").putExtra("player1Score", 48)
                .putExtra("player2Name", "bob").putExtra("player2Score", 45);
        ResultDialog dialog = Robolectric.buildActivity(ResultDialog.class, intent).setup().get();
        // Each score line is the name extra, a colon and a space, then the score extra, so a name
        // with 48 gives "name: 48".
        assertEquals("ann: 48", ((TextView) dialog.findViewById(R.id.player1_score_field)).getText().toString());
        assertEquals("bob: 45", ((TextView) dialog.findViewById(R.id.player2_score_field)).getText().toString());
        // The "WIN" type must select the win drawable.
        assertEquals(R.drawable.result_win, shadowOf(((ImageView) dialog.findViewById(R.id.result_icon)).getDrawable()).getCreatedFromResId());
        // The media player is held in the private field mpResult and read by reflection; the
        // STARTED state shows that setup began the sound.
        java.lang.reflect.Field sound = ResultDialog.class.getDeclaredField("mpResult");
        sound.setAccessible(true);
        ShadowMediaPlayer player = shadowOf((android.media.MediaPlayer) sound.get(dialog));
        assertEquals(ShadowMediaPlayer.State.STARTED, player.getState());
    }
}
