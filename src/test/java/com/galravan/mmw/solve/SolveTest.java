/*
 * Plays the Solve screen against a grid built on gameServer. builtGame registers two players,
 * creates a game and, through serverCall, stores GRID with the words CAT and DOG as one player's
 * finished build. startSolve puts the solver's credentials in the preferences, pulls the game into
 * the local cache and opens SolveLauncher with a GlThread. Tests swipe across tiles, tap buttons
 * or press back. They then read the GameWorld state and the cache tables through cached. Two tests
 * skip the pull or spoil the cached row to reach the error path.
 */
package com.galravan.mmw.solve;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.view.KeyEvent;

import com.badlogic.gdx.math.Vector2;
import com.badlogic.gdx.scenes.scene2d.Stage;
import com.galravan.mmw.android.DatabaseHandler;
import com.galravan.mmw.android.SolveLauncher;
import com.galravan.mmw.support.GdxTest;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;

import standin.device.GlThread;

public class SolveTest extends GdxTest {
    /** CAT across the top row from the left, DOG down the last column, X everywhere else. */
    static final String GRID;
    static {
        // 100 letters form a 10 by 10 grid, stored row by row at index row * 10 + col. CAT fills
        // indexes 0 to 2. D, O and G at 9, 19 and 29 run down column 9 through rows 0 to 2.
        char[] g = "X".repeat(100).toCharArray();
        "CAT".getChars(0, 3, g, 0);
        g[9] = 'D';
        g[19] = 'O';
        g[29] = 'G';
        GRID = new String(g);
    }

    private String alice;
    private String bob;
    private long gameId;
    private ActivityController<SolveLauncher> controller;
    private GameWorld world;
    private Stage stage;

    private static String id(long value) {
        return String.valueOf(value);
    }

    /** Alice builds CAT and DOG in a game against bob, who then solves it. */
    private void builtGame(int stage, int stage1, int stage2, int stage3) {
        alice = newScreenId("alice");
        bob = newScreenId("bob");
        registerOnServer(alice, "secret1");
        registerOnServer(bob, "secret2");
        gameId = createGame(alice, "secret1", bob);
        // These are the game's stage-one and stage-three grid ids as the server assigned them.
        String grid = id(gameServer.games.get(gameId).stage1GridId);
        String grid3 = id(gameServer.games.get(gameId).stage3GridId);
        // At stage 4, bob builds on the stage-three grid and alice solves. At other stages, alice
        // builds on the stage-one grid and bob solves.
        String mover = stage == 4 ? bob : alice;
        String pw = stage == 4 ? "secret2" : "secret1";
        String theGrid = stage == 4 ? grid3 : grid;
        serverCall("updateGridRow", "screenid", mover, "password", pw, "grid_id", theGrid, "game_id", id(gameId),
                "game_stage", id(stage), "grid_letters", GRID, "modified_by", mover);
        // CAT scores 6 and DOG 5, with word ids 0 and 1. That total of 11 is subtracted in the
        // bonus test.
        serverCall("addWordRow", "screenid", mover, "password", pw, "game_id", id(gameId), "grid_id", theGrid, "word_id", "0",
                "word", "CAT", "score", "6", "created_by", mover, "modified_by", mover);
        serverCall("addWordRow", "screenid", mover, "password", pw, "game_id", id(gameId), "grid_id", theGrid, "word_id", "1",
                "word", "DOG", "score", "5", "created_by", mover, "modified_by", mover);
        // The game row is written last. It sets the stage and the four stage scores passed in,
        // with a fixed last_move_ts.
        serverCall("updateGameRow", "screenid", mover, "password", pw, "game_id", id(gameId), "stage", id(stage),
                "last_move_ts", "2026-12-01 10:00:00", "stage1_grid_id", grid, "stage3_grid_id", grid3, "stage1_score", id(stage1),
                "stage2_score", id(stage2), "stage3_score", id(stage3), "stage4_score", "0", "game_result", "0", "modified_by", mover);
    }

    private void startSolve(String solver, String password) {
        // The order matters: credentials first, then the pull fills the cache, then the screen
        // reads the cached game.
        signIn2(solver, password);
        pullFromServer(solver, password);
        open(solver);
    }

    private void open(String solver) {
        Intent intent = new Intent(context(), SolveLauncher.class).putExtra("GAMEID", gameId).putExtra("SCREENID", solver);
        controller = Robolectric.buildActivity(SolveLauncher.class, intent).setup();
        gl = new GlThread(controller.get(), 480, 800);
        // Reflection reaches the Solve screen's private world field.
        world = field(((Solve) controller.get().getApplicationListener()).getScreen(), "world");
        stage = world.getStage();
        // Advances 1.3 seconds of frames before any swipe.
        gl.frame(1.3f);
    }

    private static void signIn2(String screenId, String password) {
        // Writes the screen id and password straight into the preferences; this method makes no
        // server call.
        prefs().edit().putString("pref_screenid", screenId).putString("pref_password", password).commit();
    }

    /** Swipes from the tile at (row, col) to the one at (row2, col2). */
    private void swipe(int row, int col, int row2, int col2) {
        Tile[] tiles = field(world, "tiles");
        // Tiles are stored row by row, ten per row. The drag runs from the centre of the first
        // tile to the centre of the second.
        drag(stage, centre(tiles[row * 10 + col]), centre(tiles[row2 * 10 + col2]));
    }

    private static Vector2 centre(Tile tile) {
        return tile.localToStageCoordinates(new Vector2(tile.getWidth() / 2, tile.getHeight() / 2));
    }

    @Test
    public void findingEveryWordEndsTheRoundWithTheTimeBonus() {
        builtGame(2, 30, 0, 0);
        startSolve(bob, "secret2");
        assertEquals(GameWorld.GameState.RUNNING, world.currentState);

        // Row 3 is all X, so this swipe must find nothing.
        swipe(3, 0, 3, 2);
        assertTrue(world.foundWords.isEmpty());
        swipe(0, 0, 0, 2);
        assertEquals("CAT", world.foundWords.get(0).getWord());
        // Thirty seconds pass between the two finds.
        gl.frame(30f);
        // DOG is the last word in the grid, and finding it ends the round.
        swipe(0, 9, 2, 9);
        assertEquals(GameWorld.GameState.GAMEOVER, world.currentState);

        assertEquals("3", cached("SELECT stage FROM game_cache WHERE game_id=?", gameId));
        // Taking away CAT's 6 and DOG's 5 leaves the time bonus. The check accepts 148 to 150
        // rather than one exact value.
        int bonus = Integer.parseInt(cached("SELECT stage2_score FROM game_cache WHERE game_id=?", gameId)) - 11;
        assertTrue("bonus " + bonus, bonus >= 148 && bonus <= 150);
        // The grid row saved for upload carries game_stage 3.
        assertEquals("3", cached("SELECT game_stage FROM grid_cache WHERE game_id=? AND update_server='true'", gameId));
    }

    @Test
    public void stageFourDecidesTheWinner() {
        // Bob built stage 4, so alice solves and finds only CAT, giving stage4_score 6. With stage
        // scores 30, 40 and 20, the test expects game_result 2 and "You lost".
        builtGame(4, 30, 40, 20);
        startSolve(alice, "secret1");
        swipe(0, 0, 0, 2);
        tap(stage, field(world, "finishButton"));
        tap(stage, button(stage, "Yes"));
        assertEquals("5", cached("SELECT stage FROM game_cache WHERE game_id=?", gameId));
        assertEquals("6", cached("SELECT stage4_score FROM game_cache WHERE game_id=?", gameId));
        assertEquals("2", cached("SELECT game_result FROM game_cache WHERE game_id=?", gameId));
        assertEquals("You lost", cached("SELECT display_result FROM game_cache WHERE game_id=?", gameId));
    }

    @Test
    public void backKeyAsksToResign() {
        builtGame(2, 30, 0, 0);
        startSolve(bob, "secret2");
        // The back key pauses the game and asks whether to resign. Yes closes the screen with
        // game_result 5.
        gl.key(KeyEvent.KEYCODE_BACK);
        assertEquals(GameWorld.GameState.PAUSED, world.currentState);
        tap(stage, button(stage, "Yes"));
        waitFor("the game screen to close", controller.get()::isFinishing);
        assertEquals("5", cached("SELECT game_result FROM game_cache WHERE game_id=?", gameId));
        // Teardown runs on the GL thread through whileRunning.
        gl.whileRunning(() -> controller.pause().stop().destroy());
    }

    @Test
    public void badGameRowShowsAnErrorDialog() {
        builtGame(2, 30, 0, 0);
        signIn2(bob, "secret2");
        pullFromServer(bob, "secret2");
        DatabaseHandler dbh = new DatabaseHandler(context());
        dbh.open();
        // Zeroes stage3_grid_id in the cached game row. The handler is closed before the screen
        // opens and reads that row.
        dbh.getWritableDatabase().execSQL("UPDATE game_cache SET stage3_grid_id=0 WHERE game_id=?", new Object[] {gameId});
        dbh.close();
        open(bob);
        // Only looks the OK button up without tapping it, so the world is checked while the error
        // still shows.
        button(stage, "OK");
        assertEquals(GameWorld.GameState.GAMEOVER, world.currentState);
    }

    @Test
    public void aGameMissingFromTheCacheShowsItsErrorOnAnEmptyBoard() {
        builtGame(2, 30, 0, 0);
        // There is no pullFromServer here, so the cache has no row for the game.
        signIn2(bob, "secret2");
        open(bob);
        button(stage, "OK");
        assertEquals(GameWorld.GameState.GAMEOVER, world.currentState);
    }
}
