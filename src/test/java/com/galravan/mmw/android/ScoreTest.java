/*
 * Tests the Score screen for one game pulled from the test server into the local cache. It covers
 * the screen's labels, the play button that opens the Build or Solve launcher depending on the
 * stage, the resign and rematch button, and the push of cached changes to the server. turnPlayed
 * writes into game_cache the values a played turn would leave, marked for the server. Pausing and
 * resuming the activity makes it reread the row and push it.
 */
package com.galravan.mmw.android;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.ContentValues;
import android.content.Intent;
import android.widget.TextView;

import com.galravan.mmw.R;
import com.galravan.mmw.support.AppTest;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

public class ScoreTest extends AppTest {
    /**
     * Set in gameInTheCache before each test: the two players, their shared game and the handle
     * used to edit the cache.
     */
    private String me;
    private String bob;
    private long gameId;
    private DatabaseHandler dbh;

    @Before
    public void gameInTheCache() {
        String[] players = players();
        me = players[0];
        bob = players[1];
        // The game is created with the first player as its first argument, and the screen shows
        // that player in slot one, due to Build.
        gameId = createGame(me, "secret1", bob);
        // the pull that CurrentGames makes fills the local cache
        pullFromServer(me, "secret1");
        dbh = new DatabaseHandler(context());
        dbh.open();
    }

    /**
     * Builds Score for the cached game through setup and returns the controller, so tests can
     * pause and resume it.
     */
    private ActivityController<Score> open() {
        return Robolectric.buildActivity(Score.class, new Intent(context(), Score.class).putExtra("GAMEID", gameId)).setup();
    }

    private static String text(Activity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    /** What a finished Build or Solve turn leaves in the cache for the push. */
    private void turnPlayed(Object... columnsAndValues) {
        ContentValues values = new ContentValues();
        // Arguments alternate column name and value, and each value is stored as its string form,
        // so ("stage", 2) sets stage to "2". An odd count throws at the missing value.
        for (int i = 0; i < columnsAndValues.length; i += 2) {
            values.put((String) columnsAndValues[i], String.valueOf(columnsAndValues[i + 1]));
        }
        // The "true" flag puts the row in the pending set that the push reads.
        values.put("update_server", "true");
        dbh.getWritableDatabase().update("game_cache", values, "game_id=?", new String[] {String.valueOf(gameId)});
    }

    @Test
    public void playBuildsThenTheResultsReachTheServer() {
        ActivityController<Score> controller = open();
        Score activity = controller.get();
        assertEquals("YOUR MOVE", text(activity, R.id.label_title));
        assertEquals("Your turn to Build", text(activity, R.id.current_move));
        assertEquals(me, text(activity, R.id.player_name_1));

        // Play only starts BuildLauncher with this game and player; the launcher itself never
        // runs, and turnPlayed writes its effect.
        activity.findViewById(R.id.play_button).performClick();
        Intent build = shadowOf(activity).getNextStartedActivity();
        assertEquals(BuildLauncher.class.getName(), build.getComponent().getClassName());
        assertEquals(gameId, build.getLongExtra("GAMEID", 0));
        assertEquals(me, build.getStringExtra("SCREENID"));

        turnPlayed("stage", 2, "stage1_score", 42, "last_move_ts", "2026-12-01 10:00:00", "game_group", "Their Move");
        // Pausing and resuming triggers the push, which the test waits on until the server's stage
        // becomes 2.
        controller.pause().resume();
        waitFor("the push", () -> gameServer.games.get(gameId).stage == 2);
        assertEquals(42, gameServer.games.get(gameId).stage1Score);
        // After this turn the stage one score of 42 is also the player's total, and the screen
        // shows the opponent due to Solve with play disabled.
        assertEquals("42", text(activity, R.id.stage1_score));
        assertEquals("42", text(activity, R.id.player1_total));
        assertEquals(bob + "'s turn to Solve", text(activity, R.id.current_move));
        assertFalse(activity.findViewById(R.id.play_button).isEnabled());
    }

    @Test
    public void solveStageStartsSolveAndAnEndedGameShowsItsResult() {
        // Stage 4 in the "Your Move" group sends play to SolveLauncher instead.
        turnPlayed("stage", 4, "stage1_score", 30, "stage2_score", 20, "stage3_score", 25, "game_group", "Your Move");
        ActivityController<Score> controller = open();
        Score activity = controller.get();
        activity.findViewById(R.id.play_button).performClick();
        Intent solve = shadowOf(activity).getNextStartedActivity();
        assertEquals(SolveLauncher.class.getName(), solve.getComponent().getClassName());
        assertEquals(me, solve.getStringExtra("SCREENID"));

        // Ending with stage scores 30, 20, 25 and 18 must give 48 and 45 in the result dialog.
        // That is stages one and four for player one (30+18) and stages two and three for player
        // two (20+25).
        turnPlayed("stage", 5, "stage4_score", 18, "game_result", 1, "display_result", "You won", "game_group", "Game History");
        controller.pause().resume();
        Intent result = nextStarted(activity);
        assertEquals(ResultDialog.class.getName(), result.getComponent().getClassName());
        assertEquals("win", result.getStringExtra("type"));
        assertEquals(48, result.getIntExtra("player1Score", 0));
        assertEquals(45, result.getIntExtra("player2Score", 0));
        // An ended game turns the resign button into Rematch, and its result still reaches the
        // server on the push.
        assertEquals("Rematch", text(activity, R.id.resign_rematch_button));
        waitFor("the push", () -> gameServer.games.get(gameId).gameResult == 1);
    }

    @Test
    public void resignAsksThenRecordsIt() {
        Score activity = open().get();
        // Resign asks first: No leaves the screen open, and Yes finishes it with result code 1.
        activity.findViewById(R.id.resign_rematch_button).performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.no_button).performClick();
        assertFalse(activity.isFinishing());
        activity.findViewById(R.id.resign_rematch_button).performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.yes_button).performClick();
        assertTrue(activity.isFinishing());
        assertEquals(1, shadowOf(activity).getResultCode());
        // The resign is recorded in the cache, not sent at once: the row must read game_result 4
        // with the server flag "true".
        android.database.Cursor game = dbh.getWritableDatabase().rawQuery(
                "SELECT game_result, update_server FROM game_cache WHERE game_id=?", new String[] {String.valueOf(gameId)});
        game.moveToFirst();
        assertEquals(4, game.getInt(0));
        assertEquals("true", game.getString(1));
        game.close();
    }

    @Test
    public void rematchHandsBackTheOpponent() {
        // game_result 5 with the display text "They resigned" must appear as the upper-case title.
        turnPlayed("stage", 5, "game_result", 5, "display_result", "They resigned", "game_group", "Game History");
        Score activity = open().get();
        assertEquals("THEY RESIGNED", text(activity, R.id.label_title));
        activity.findViewById(R.id.resign_rematch_button).performClick();
        assertEquals("Create a new game against '" + bob + "'?",
                ((TextView) ShadowDialog.getLatestDialog().findViewById(R.id.msg_field)).getText().toString());
        ShadowDialog.getLatestDialog().findViewById(R.id.yes_button).performClick();
        // Accepting the rematch returns code 2 with the opponent in "opponentId", so the caller
        // can start the new game.
        assertEquals(2, shadowOf(activity).getResultCode());
        assertEquals(bob, shadowOf(activity).getResultIntent().getStringExtra("opponentId"));
    }

    @Test
    public void aGameMissingFromTheCacheIsReportedAndTheScreenCloses() {
        // An id 1000 past the cached game has no row, and create alone must report that with an
        // OkDialog and finish the screen.
        Score score = Robolectric.buildActivity(Score.class, new Intent(context(), Score.class).putExtra("GAMEID", gameId + 1000)).create().get();
        assertTrue(score.isFinishing());
        assertEquals(OkDialog.class.getName(), shadowOf(score).getNextStartedActivity().getComponent().getClassName());
    }
}
