/*
 * Plays the Build screen of a two-player game under Robolectric, with a GlThread driving the
 * libGDX loop. Results are checked in the game world, in the local cache tables through cached
 * and, in one test, on gameServer. Before each test, gameToBuild creates the game on the server
 * and pulls it into the cache. open then builds BuildLauncher and reaches its GameWorld and Stage
 * by reflection. rackWord and placeOnTopRow pick a dictionary word the rack can spell and drag it
 * onto the board's top row. Tests that close the screen destroy the activity inside
 * gl.whileRunning.
 */
package com.galravan.mmw.build;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.widget.TextView;

import com.badlogic.gdx.math.Vector2;
import com.badlogic.gdx.scenes.scene2d.Stage;
import com.galravan.mmw.R;
import com.galravan.mmw.android.BuildLauncher;
import com.galravan.mmw.android.Score;
import com.galravan.mmw.common.GridSquare;
import com.galravan.mmw.support.GdxTest;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;

import java.util.ArrayList;
import java.util.List;

import standin.device.GlThread;

public class BuildTest extends GdxTest {
    private String me;
    private long gameId;
    /**
     * Each call to open replaces controller, world and stage; gl is inherited and replaced there
     * too.
     */
    private ActivityController<BuildLauncher> controller;
    private GameWorld world;
    private Stage stage;

    @Before
    public void gameToBuild() {
        String[] players = players();
        me = players[0];
        String bob = players[1];
        // me creates the game against the second player. pullFromServer copies it into the local
        // cache that BuildLauncher reads by GAMEID.
        gameId = createGame(me, "secret1", bob);
        pullFromServer(me, "secret1");
    }

    private void startBuild() {
        startBuild(new Intent(context(), BuildLauncher.class).putExtra("GAMEID", gameId).putExtra("SCREENID", me));
    }

    private void startBuild(Intent intent) {
        open(intent);
        // A cached game starts RUNNING. The missing-game test calls open directly, because its
        // game ends GAMEOVER at once.
        assertEquals(GameWorld.GameState.RUNNING, world.currentState);
    }

    private void open(Intent intent) {
        controller = Robolectric.buildActivity(BuildLauncher.class, intent).setup();
        gl = new GlThread(controller.get(), 480, 800);
        // Reflection reaches the Build screen's private world field; the stage comes from that
        // world.
        world = field(((Build) controller.get().getApplicationListener()).getScreen(), "world");
        stage = world.getStage();
        // Advances the game by 1.3 seconds of frames so the board and rack are laid out before any
        // drag.
        gl.frame(1.3f);
    }

    /** Three rack tiles that spell a word of the dictionary, in that order. */
    private List<Tile> rackWord() {
        Tile[] tiles = field(world, "tiles");
        // Opens the app's words.db read-only, from the path the app's own database uses.
        SQLiteDatabase words = SQLiteDatabase.openDatabase(context().getDatabasePath("words.db").getPath(), null, SQLiteDatabase.OPEN_READONLY);
        // Takes three-letter words in the table's order. The first word that the rack can spell is
        // returned.
        try (Cursor c = words.rawQuery("SELECT WORD FROM WORDS WHERE length(WORD)=3", null)) {
            while (c.moveToNext()) {
                List<Tile> picked = new ArrayList<>();
                for (char letter : c.getString(0).toUpperCase().toCharArray()) {
                    // Scans the first 40 entries of tiles for each letter. picked.contains stops
                    // one tile from standing for two letters, so a word like "ADD" needs two
                    // separate D tiles.
                    for (int i = 0; i < 40; i++) {
                        if (tiles[i].getValue() == letter && !picked.contains(tiles[i])) {
                            picked.add(tiles[i]);
                            break;
                        }
                    }
                }
                // The list reaches three only when every letter found its own tile; otherwise the
                // next word is tried.
                if (picked.size() == 3) {
                    return picked;
                }
            }
        } finally {
            words.close();
        }
        // When no three-letter word can be spelled, the test fails here rather than at a later
        // drag.
        throw new AssertionError("no word on the rack");
    }

    /** Drags the tiles onto the first squares of the board's top row and returns their word. */
    private String placeOnTopRow(List<Tile> word) {
        GridSquare[][] board = field(world, "boardGrid");
        StringBuilder spelled = new StringBuilder();
        for (int col = 0; col < word.size(); col++) {
            Tile tile = word.get(col);
            // Uses row 0, column col, so the word reads left to right from the board's top-left
            // square.
            GridSquare square = board[0][col];
            drag(stage, tile.localToStageCoordinates(new Vector2(tile.getWidth() / 2, tile.getHeight() / 2)),
                    square.localToStageCoordinates(new Vector2(square.getWidth() / 2, square.getHeight() / 2)));
            // The drop counts as taken only if the square now shows the tile's letter.
            assertEquals(tile.getValue(), square.getValue());
            spelled.append(tile.getValue());
        }
        return spelled.toString();
    }

    private int score(String word) {
        int sum = 0;
        // Sums the face scores of the tiles now on the top row. For a word found by finishing, the
        // test expects exactly this plain sum.
        for (Tile t : rackWordTiles(word)) {
            sum += t.getScore();
        }
        return sum;
    }

    private List<Tile> rackWordTiles(String word) {
        GridSquare[][] board = field(world, "boardGrid");
        Tile[] tiles = field(world, "tiles");
        List<Tile> placed = new ArrayList<>();
        for (int col = 0; col < word.length(); col++) {
            // Each square's tile id indexes the world's tiles array.
            placed.add(tiles[board[0][col].getTileID()]);
        }
        return placed;
    }

    @Test
    public void finishScoresTheWordsAndStoresTheTurn() {
        startBuild();
        String word = placeOnTopRow(rackWord());
        int score = score(word);
        // Finish asks for confirmation first; Yes ends the turn.
        tap(stage, field(world, "finishButton"));
        tap(stage, button(stage, "Yes"));

        assertEquals(GameWorld.GameState.GAMEOVER, world.currentState);
        assertEquals(1, world.foundWords.size());
        assertEquals(word, world.foundWords.get(0).getWord());
        assertEquals(score, world.foundWords.get(0).getScore());
        // The cache must hold stage 2 and a stage1_score equal to the summed tile scores.
        // update_server is 'true', marking the row for upload.
        assertEquals("2", cached("SELECT stage FROM game_cache WHERE game_id=?", gameId));
        assertEquals(String.valueOf(score), cached("SELECT stage1_score FROM game_cache WHERE game_id=?", gameId));
        assertEquals("true", cached("SELECT update_server FROM game_cache WHERE game_id=?", gameId));
        // The stage-2 grid is 100 letters, all A to Z, so the squares left empty are filled too.
        // It starts with the word because the top row comes first.
        String letters = cached("SELECT grid_letters FROM grid_cache WHERE game_id=? AND game_stage=2", gameId);
        assertEquals(100, letters.length());
        assertTrue(letters.startsWith(word));
        assertTrue(letters.matches("[A-Z]{100}"));
        assertEquals(word, cached("SELECT word FROM word_cache WHERE game_id=? AND update_server='true'", gameId));
    }

    @Test
    public void wholeTurnFromScoreReachesTheServer() {
        // The Score screen's play button supplies the real Build intent. It is taken from the
        // started-activity queue, and Score is paused and stopped as if covered.
        ActivityController<Score> score = Robolectric.buildActivity(Score.class,
                new Intent(context(), Score.class).putExtra("GAMEID", gameId)).setup();
        score.get().findViewById(R.id.play_button).performClick();
        Intent play = shadowOf(score.get()).getNextStartedActivity();
        score.pause().stop();
        startBuild(play);
        String word = placeOnTopRow(rackWord());
        tap(stage, field(world, "finishButton"));
        tap(stage, button(stage, "Yes"));
        // Back after finishing closes the screen. Teardown runs on the GL thread through
        // whileRunning.
        tap(stage, field(world, "backButton"));
        waitFor("the game screen to close", controller.get()::isFinishing);
        gl.whileRunning(() -> controller.pause().stop().destroy());

        // The test expects that bringing Score back pushes the turn, and waits until the server's
        // game reaches stage 2.
        score.restart().start().resume();
        waitFor("the push", () -> gameServer.games.get(gameId).stage == 2);
        assertEquals(word, gameServer.words.get(gameServer.words.size() - 1).word);
        // The server stores the board under the game's stage1GridId, starting with the placed
        // word.
        assertTrue(gameServer.grids.get(gameServer.games.get(gameId).stage1GridId).gridLetters.startsWith(word));
        assertEquals(String.valueOf(score(word)), ((TextView) score.get().findViewById(R.id.stage1_score)).getText().toString());
    }

    @Test
    public void timeUpScoresTheBoardToo() throws Exception {
        startBuild();
        String word = placeOnTopRow(rackWord());
        // Advancing 180 seconds ends the round by time, with the word still on the board.
        gl.frame(180f);
        assertEquals(GameWorld.GameState.GAMEOVER, world.currentState);
        // The word and stage 2 are looked for only after a real 2.2-second sleep and one more
        // frame.
        Thread.sleep(2200);
        gl.frame();
        assertEquals(word, cached("SELECT word FROM word_cache WHERE game_id=?", gameId));
        assertEquals("2", cached("SELECT stage FROM game_cache WHERE game_id=?", gameId));
    }

    @Test
    public void emptyBoardLosesTheGame() {
        startBuild();
        // Finishing with nothing placed must leave stage 5 and game_result 2 in the cache.
        tap(stage, field(world, "finishButton"));
        tap(stage, button(stage, "Yes"));
        assertEquals("5", cached("SELECT stage FROM game_cache WHERE game_id=?", gameId));
        assertEquals("2", cached("SELECT game_result FROM game_cache WHERE game_id=?", gameId));
    }

    @Test
    public void exitWithResignRecordsTheResignation() {
        startBuild();
        // The first back press is answered No and the game stays RUNNING. The second is answered
        // Yes, which closes the screen and records game_result 4 with stage 5.
        tap(stage, field(world, "backButton"));
        tap(stage, button(stage, "No"));
        assertEquals(GameWorld.GameState.RUNNING, world.currentState);
        tap(stage, field(world, "backButton"));
        tap(stage, button(stage, "Yes"));
        waitFor("the game screen to close", controller.get()::isFinishing);
        assertEquals("4", cached("SELECT game_result FROM game_cache WHERE game_id=?", gameId));
        assertEquals("5", cached("SELECT stage FROM game_cache WHERE game_id=?", gameId));
        gl.whileRunning(() -> controller.pause().stop().destroy());
    }

    @Test
    public void aGameMissingFromTheCacheStaysOverBehindItsError() {
        // gameId + 1000 has no cached row. open is used rather than startBuild, which would demand
        // RUNNING, and the world ends GAMEOVER.
        open(new Intent(context(), BuildLauncher.class).putExtra("GAMEID", gameId + 1000).putExtra("SCREENID", me));
        assertEquals(GameWorld.GameState.GAMEOVER, world.currentState);
        // OK dismisses the error; back must still close the screen.
        tap(stage, button(stage, "OK"));
        tap(stage, field(world, "backButton"));
        waitFor("the game screen to close", controller.get()::isFinishing);
        gl.whileRunning(() -> controller.pause().stop().destroy());
    }
}
