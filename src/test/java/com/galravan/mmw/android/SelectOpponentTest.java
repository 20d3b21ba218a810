/*
 * Covers the ways SelectOpponent picks an opponent: recent opponents, a typed user name, a random
 * player and a shared invitation. The picker activities are run on their own, and their result
 * intents are fed back into SelectOpponent with receiveResult, as the system would deliver them.
 * The opponent's details load asynchronously, so tests wait for the start button to become
 * enabled. Start then finishes SelectOpponent with the chosen id in "opponentId".
 */
package com.galravan.mmw.android;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.os.AsyncTask;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.galravan.mmw.R;
import com.galravan.mmw.support.AppTest;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

import java.util.concurrent.CountDownLatch;

public class SelectOpponentTest extends AppTest {
    /**
     * Set before each test from players(): the first is the player the screens act for, and the
     * second is the opponent.
     */
    private String me;
    private String bob;

    @Before
    public void signInWithAnOpponent() {
        String[] players = players();
        me = players[0];
        bob = players[1];
    }

    private SelectOpponent open() {
        return Robolectric.buildActivity(SelectOpponent.class).setup().get();
    }

    private static String text(Activity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    @Test
    public void recentOpponentDetailsThenLetsPlay() {
        // The game is ended with game_result 1 and stage scores 30, 25, 12 and 8. That gives the
        // first player 30+8=38 and the opponent 25+12=37, the figures checked below.
        long game = createGame(me, "secret1", bob);
        serverCall("updateGameRow", "screenid", me, "password", "secret1", "game_id", String.valueOf(game), "stage", "5",
                "last_move_ts", "2026-12-01 10:00:00", "stage1_grid_id", "0", "stage3_grid_id", "0", "stage1_score", "30",
                "stage2_score", "25", "stage3_score", "12", "stage4_score", "8", "game_result", "1", "modified_by", me);

        SelectRecentOpponent recent = Robolectric.buildActivity(SelectRecentOpponent.class).setup().get();
        // The list loads asynchronously; with one past opponent only row 1 fills, and row 2 stays
        // gone.
        waitFor("the recent opponents", () -> recent.findViewById(R.id.recent_opponents_row_1).getVisibility() == View.VISIBLE);
        assertEquals(bob, text(recent, R.id.ro_opponent_screen_id_1));
        assertEquals(View.GONE, recent.findViewById(R.id.recent_opponents_row_2).getVisibility());
        recent.findViewById(R.id.recent_opponents_row_1).performClick();
        // Tapping a row sets the result intent with the opponent in "USERNAME".
        Intent picked = shadowOf(recent).getResultIntent();
        assertEquals(bob, picked.getStringExtra("USERNAME"));

        SelectOpponent activity = open();
        // Start stays disabled until an opponent's details have loaded.
        assertFalse(activity.findViewById(R.id.start_button).isEnabled());
        activity.findViewById(R.id.recent_button).performClick();
        Intent started = shadowOf(activity).getNextStartedActivity();
        // The picked intent is delivered as the answer to the recent-opponents request that
        // SelectOpponent just started.
        shadowOf(activity).receiveResult(started, Activity.RESULT_OK, picked);
        waitFor("the opponent's details", () -> activity.findViewById(R.id.start_button).isEnabled());
        // The date is shown as day, full month name and year, and the result is told from the
        // first player's side.
        assertEquals("Last Played: 01 December 2026", text(activity, R.id.last_played));
        assertEquals("Result: You won", text(activity, R.id.last_result));
        assertEquals("Your Score: 38", text(activity, R.id.your_score));
        assertEquals("Their Score: 37", text(activity, R.id.their_score));

        activity.findViewById(R.id.start_button).performClick();
        assertTrue(activity.isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(activity).getResultCode());
        assertEquals(bob, shadowOf(activity).getResultIntent().getStringExtra("opponentId"));
    }

    @Test
    public void leavingTheRecentListWhileItLoadsClosesItsProgressDialog() throws Exception {
        // The latch keeps a task running on the default AsyncTask executor, so the list load the
        // screen starts cannot finish and its progress dialog is still showing.
        CountDownLatch busy = new CountDownLatch(1);
        AsyncTask.execute(() -> {
            try {
                busy.await();
            } catch (InterruptedException e) {
                Thread.currentThread().interrupt();
            }
        });
        try {
            ActivityController<SelectRecentOpponent> recent = Robolectric.buildActivity(SelectRecentOpponent.class).setup();
            Dialog loading = ShadowDialog.getLatestDialog();
            assertTrue(loading.isShowing());
            // Destroying the activity must dismiss the dialog itself; countDown in finally then
            // frees the executor.
            recent.pause().stop().destroy();
            assertFalse(loading.isShowing());
        } finally {
            busy.countDown();
        }
    }

    /**
     * Runs SelectByUsername with the typed text, then opens SelectOpponent and gives it that
     * dialog's result code and intent as the answer to its by-name request.
     */
    private SelectOpponent byName(String typed) {
        SelectByUsername dialog = Robolectric.buildActivity(SelectByUsername.class).setup().get();
        ((EditText) dialog.findViewById(R.id.username_field)).setText(typed);
        dialog.findViewById(R.id.ok_button).performClick();
        SelectOpponent activity = open();
        activity.findViewById(R.id.by_username_button).performClick();
        shadowOf(activity).receiveResult(shadowOf(activity).getNextStartedActivity(),
                shadowOf(dialog).getResultCode(), shadowOf(dialog).getResultIntent());
        return activity;
    }

    @Test
    public void byUserNameChecksThePlayer() {
        // Spaces and upper case in the typed name must resolve to the plain id. With no past
        // games, Last Played reads Never.
        SelectOpponent activity = byName("  " + bob.toUpperCase() + " ");
        waitFor("the opponent's details", () -> activity.findViewById(R.id.start_button).isEnabled());
        assertEquals(bob, text(activity, R.id.selected_opponent));
        assertEquals("Last Played: Never", text(activity, R.id.last_played));

        // Both the player's own id and an unknown name raise OK dialogs, and an unknown name
        // leaves Start disabled.
        assertEquals("Select Opponent: You cannot play against yourself", okDialog(byName(me)));
        SelectOpponent unknown = byName("nobody-here");
        assertEquals("Player does not exist: The player name 'nobody-here' does not exist. Select another opponent.", okDialog(unknown));
        assertFalse(unknown.findViewById(R.id.start_button).isEnabled());
    }

    @Test
    public void randomOpponentIsReturnedAtOnce() {
        SelectOpponent activity = open();
        // Random finishes the activity directly, with no details step, returning a registered
        // player other than the signed-in one.
        activity.findViewById(R.id.random_opponent_button).performClick();
        waitFor("a random opponent", activity::isFinishing);
        String opponent = shadowOf(activity).getResultIntent().getStringExtra("opponentId");
        assertTrue(gameServer.players.containsKey(opponent));
        assertFalse(opponent.equals(me));
    }

    @Test
    public void inviteSharesTheInvitation() {
        SelectOpponent activity = open();
        activity.findViewById(R.id.invite_button).performClick();
        // Invite opens a chooser wrapping an ACTION_SEND. Its text carries the player's user name
        // and a details query with the app's package id.
        Intent chooser = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        Intent invitation = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, invitation.getAction());
        assertTrue(invitation.getStringExtra(Intent.EXTRA_TEXT).contains("My user name is: " + me));
        assertTrue(invitation.getStringExtra(Intent.EXTRA_TEXT).contains("details?id=com.galravan.mmw"));
    }
}
