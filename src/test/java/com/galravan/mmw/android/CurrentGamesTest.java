/*
 * Robolectric tests for the CurrentGames screen, backed by AppTest's game server. Without a stored
 * sign-in it starts RegisterLogin with screenId "NULL". Signed-in runs wait in startSignedIn until
 * the splash is hidden; the your-move, their-move and history rows then reflect the server's
 * games, and unused rows are hidden. The tests cover pushing a cached offline resignation at
 * start, opening Score from a row, refreshing after an opponent's move, and creating a game
 * through SelectOpponent. They also cover refusing an opponent with 20 games, the quit
 * confirmation, and the rate prompt driven by the launch_counter and dont_show_again preferences.
 */
package com.galravan.mmw.android;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.view.View;
import android.widget.TextView;

import com.galravan.mmw.R;
import com.galravan.mmw.support.AppTest;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

import java.util.Locale;

import standin.GameServer;

public class CurrentGamesTest extends AppTest {

    @Test
    public void firstRunOpensRegisterLogin() {
        // Nothing is signed in, so the first activity started is RegisterLogin.
        ActivityController<CurrentGames> controller = Robolectric.buildActivity(CurrentGames.class).setup();
        Intent next = nextStarted(controller.get());
        assertEquals(RegisterLogin.class.getName(), next.getComponent().getClassName());
        assertEquals("NULL", next.getStringExtra("screenId"));
    }

    @Test
    public void laterRunPushesPendingRowsAndListsTheGames() {
        String[] players = players();
        String alice = players[0];
        String bob = players[1];
        // createGame returns the new game's id. The game is made by the first screen id using that
        // password, against the opponent.
        long building = createGame(alice, "secret1", bob);
        long resigned = createGame(alice, "secret1", bob);
        // a resignation made offline waits in the local cache for the push
        DatabaseHandler dbh = new DatabaseHandler(context());
        dbh.open();
        dbh.addGameToCache(resigned, alice, bob, 1, "", 0L, 0L, 0, 0, 0, 0, 0, alice, "", alice, "", false,
                "Your Move", bob, "", "Playing");
        dbh.resignFromGame(resigned, alice, alice, bob);
        dbh.close();

        CurrentGames activity = startSignedIn();

        // By the time the list shows, the server row already holds the stage and result values
        // that the pushed resignation writes.
        assertEquals(5, gameServer.games.get(resigned).stage);
        assertEquals(4, gameServer.games.get(resigned).gameResult);
        // Only the other game remains in play, so it fills your-move row 1 and row 2 stays hidden.
        // The rows run up to 20 for moves and 10 for history, and every unused row is GONE.
        assertEquals(bob, ((TextView) activity.findViewById(R.id.ym_opponent_screen_id_1)).getText().toString());
        assertEquals(String.valueOf(building), ((TextView) activity.findViewById(R.id.ym_game_id_1)).getText().toString());
        assertEquals(View.VISIBLE, activity.findViewById(R.id.your_move_row_1).getVisibility());
        assertEquals(View.GONE, activity.findViewById(R.id.your_move_row_2).getVisibility());
        assertEquals(View.GONE, activity.findViewById(R.id.your_move_row_20).getVisibility());
        assertEquals(View.GONE, activity.findViewById(R.id.their_move_row_20).getVisibility());
        assertEquals(View.GONE, activity.findViewById(R.id.game_history_row_10).getVisibility());
        assertEquals(bob, ((TextView) activity.findViewById(R.id.gh_opponent_screen_id_1)).getText().toString());
        assertTrue(activity.findViewById(R.id.refresh_button).isEnabled());
        // A signed-in launch with a low launch count starts no other activity.
        assertTrue(shadowOf(activity).getNextStartedActivity() == null);
    }

    @Test
    public void anOpponentWhoseNameStartsWithIIsListedInATurkishLocale() {
        // The default locale is global, so finally restores US for later tests. In Turkish, case
        // mapping of the letter i differs from English, and the assertion requires the listed id
        // to equal the original exactly.
        Locale.setDefault(new Locale("tr", "TR"));
        try {
            String me = players()[0];
            String ivy = newScreenId("ivy");
            registerOnServer(ivy, "secret2");
            createGame(me, "secret1", ivy);
            CurrentGames activity = startSignedIn();
            assertEquals(ivy, ((TextView) activity.findViewById(R.id.ym_opponent_screen_id_1)).getText().toString());
        } finally {
            Locale.setDefault(Locale.US);
        }
    }

    private CurrentGames startSignedIn() {
        CurrentGames activity = Robolectric.buildActivity(CurrentGames.class).setup().get();
        // The splash turning GONE is the sign that the game list has been drawn.
        waitFor("the game list", () -> activity.findViewById(R.id.splash).getVisibility() == View.GONE);
        return activity;
    }

    @Test
    public void rowOpensScoreAndRefreshRedrawsTheList() {
        String[] players = players();
        String me = players[0];
        String bob = players[1];
        long first = createGame(me, "secret1", bob);
        long second = createGame(bob, "secret2", me);
        CurrentGames activity = startSignedIn();
        // The second game was created by the opponent, so it sits on their-move row 1. The badge
        // is expected to be 1, matching the single your-move game.
        assertEquals(String.valueOf(second), ((TextView) activity.findViewById(R.id.tm_game_id_1)).getText().toString());
        assertEquals(1, lastBadge());

        // Clicking a your-move row opens Score with that game's id in the GAMEID extra.
        activity.findViewById(R.id.your_move_row_1).performClick();
        Intent score = shadowOf(activity).getNextStartedActivity();
        assertEquals(Score.class.getName(), score.getComponent().getClassName());
        assertEquals(first, score.getLongExtra("GAMEID", 0));

        // bob builds: the game moves to my side once the list is refreshed
        serverCall("updateGameRow", "screenid", bob, "password", "secret2", "game_id", String.valueOf(second), "stage", "2",
                "last_move_ts", "2026-12-01 10:00:00", "stage1_grid_id", "0", "stage3_grid_id", "0", "stage1_score", "20",
                "stage2_score", "0", "stage3_score", "0", "stage4_score", "0", "game_result", "0", "modified_by", bob);
        // The opponent's server update sets stage 2. After refresh that game moves to your-move
        // row 2, and their-move row 1 shows the "No Moves" placeholder.
        activity.findViewById(R.id.refresh_button).performClick();
        waitFor("the refreshed list", () -> activity.findViewById(R.id.your_move_row_2).getVisibility() == View.VISIBLE);
        assertEquals("No Moves", ((TextView) activity.findViewById(R.id.tm_opponent_screen_id_1)).getText().toString());
    }

    @Test
    public void newGameEndsOnItsScore() {
        String[] players = players();
        String me = players[0];
        String bob = players[1];
        CurrentGames activity = startSignedIn();
        assertTrue(activity.findViewById(R.id.new_button).isEnabled());

        activity.findViewById(R.id.new_button).performClick();
        Intent select = shadowOf(activity).getNextStartedActivity();
        assertEquals(SelectOpponent.class.getName(), select.getComponent().getClassName());
        // receiveResult simulates SelectOpponent returning the chosen opponent. CurrentGames then
        // creates the game on the server and opens its Score screen.
        shadowOf(activity).receiveResult(select, Activity.RESULT_OK, new Intent().putExtra("opponentId", bob));

        Intent score = nextStarted(activity);
        assertEquals(Score.class.getName(), score.getComponent().getClassName());
        GameServer.Game game = gameServer.games.get(score.getLongExtra("GAMEID", 0));
        assertEquals(me, game.player1ScreenId);
        assertEquals(bob, game.player2ScreenId);
        assertEquals(bob, ((TextView) activity.findViewById(R.id.ym_opponent_screen_id_1)).getText().toString());
    }

    @Test
    public void opponentWithTwentyGamesIsRefused() {
        String me = newScreenId("me");
        String busy = newScreenId("busy");
        signIn(me, "secret1");
        registerOnServer(busy, "secret2");
        String other = newScreenId("other");
        registerOnServer(other, "secret3");
        // Twenty games for the busy player reach the limit the refusal message names, so choosing
        // them must show that dialog.
        for (int i = 0; i < 20; i++) {
            createGame(busy, "secret2", other);
        }
        CurrentGames activity = startSignedIn();
        activity.findViewById(R.id.new_button).performClick();
        shadowOf(activity).receiveResult(shadowOf(activity).getNextStartedActivity(), Activity.RESULT_OK,
                new Intent().putExtra("opponentId", busy));
        assertEquals("Too many games: The selected opponent has too many active games. Each player can be playing a "
                + "maximum of 20 games at any one time.", okDialog(activity));
    }

    @Test
    public void quitAsksFirst() {
        signIn(newScreenId("me"), "secret1");
        CurrentGames activity = startSignedIn();
        // Quit opens a confirmation. "No" leaves the activity running and "yes" finishes it.
        activity.findViewById(R.id.quit_button).performClick();
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        assertEquals("Quit", ((TextView) dialog.findViewById(R.id.title_field)).getText().toString());
        dialog.findViewById(R.id.no_button).performClick();
        assertFalse(activity.isFinishing());
        activity.findViewById(R.id.quit_button).performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.yes_button).performClick();
        assertTrue(activity.isFinishing());
    }

    @Test
    public void rateDialogAfterTenLaunches() {
        signIn(newScreenId("me"), "secret1");
        // Starting at 8, the ninth launch shows no prompt and the tenth starts RateDialog, so the
        // counter rises by one per launch and the prompt comes at 10.
        prefs().edit().putLong("launch_counter", 8).commit();
        CurrentGames ninth = startSignedIn();
        assertTrue(shadowOf(ninth).getNextStartedActivity() == null);
        CurrentGames tenth = startSignedIn();
        assertEquals(RateDialog.class.getName(), shadowOf(tenth).getNextStartedActivity().getComponent().getClassName());

        RateDialog later = Robolectric.buildActivity(RateDialog.class).setup().get();
        // "Later" resets the counter to 0.
        later.findViewById(R.id.later_button).performClick();
        assertEquals(0, prefs().getLong("launch_counter", -1));

        RateDialog rate = Robolectric.buildActivity(RateDialog.class).setup().get();
        // "Rate" opens the store page for this package and sets dont_show_again.
        rate.findViewById(R.id.rate_button).performClick();
        assertEquals("market://details?id=com.galravan.mmw", shadowOf(rate).getNextStartedActivity().getDataString());
        assertTrue(prefs().getBoolean("dont_show_again", false));

        // The flag is cleared first, so the next check shows that "no" also sets it.
        prefs().edit().putBoolean("dont_show_again", false).commit();
        RateDialog no = Robolectric.buildActivity(RateDialog.class).setup().get();
        no.findViewById(R.id.no_button).performClick();
        assertTrue(prefs().getBoolean("dont_show_again", false));
        // With dont_show_again set, even a count of 20 starts no rate prompt.
        prefs().edit().putLong("launch_counter", 20).commit();
        assertTrue(shadowOf(startSignedIn()).getNextStartedActivity() == null);
    }
}
