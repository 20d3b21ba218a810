/*
 * Tests the local SQLite game cache on its own under Robolectric. Each test starts from one cached
 * game that is not flagged for the server, then checks which rows the "updated" queries return and
 * which rows survive the clear calls. A row marked for the server outlives clearGameCache,
 * clearGridCache and clearWordCache until clearGameUpdateServerFlag removes the mark. An unmarked
 * row is removed by the clear.
 */
package com.galravan.mmw.android;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.database.Cursor;

import org.robolectric.RuntimeEnvironment;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/**
 * The local cache's pending-row rules, which the pushes to the game server rest on.
 */
@RunWith(RobolectricTestRunner.class)
public class DatabaseHandlerTest {
    /**
     * Opened in open() before each test and closed in close() after it.
     */
    private DatabaseHandler dbh;

    @Before
    public void open() {
        dbh = new DatabaseHandler(RuntimeEnvironment.getApplication());
        dbh.open();
        // Seeds game 1 with the update flag false, so it starts outside the pending set, in the
        // "Your Move" group and "Playing".
        dbh.addGameToCache(1L, "alice", "bob", 1, "2026-12-01 10:00:00", 11L, 13L, 0, 0, 0, 0, 0,
                "alice", "2026-12-01 10:00:00", "alice", "2026-12-01 10:00:00", false,
                "Your Move", "bob", "Today", "Playing");
    }

    @After
    public void close() {
        dbh.close();
    }

    /**
     * Reads the row count and closes the cursor straight away, so tests can count query results
     * without leaving cursors open.
     */
    private int count(Cursor cursor) {
        int n = cursor.getCount();
        cursor.close();
        return n;
    }

    @Test
    public void resignedGameStaysPendingUntilItsFlagIsCleared() {
        // A resigning name that is one of the game's players makes resignFromGame return true and
        // marks the row pending, so one row comes back.
        assertTrue(dbh.resignFromGame(1L, "bob", "alice", "bob"));
        assertEquals(1, count(dbh.getUpdatedGamesFromCache()));

        // The clear keeps the pending row, which now reads game_result 5 and sits in the "Game
        // History" group.
        dbh.clearGameCache();
        Cursor game = dbh.getSingleGameFromCache(1L);
        assertTrue(game.moveToFirst());
        assertEquals(5, game.getInt(game.getColumnIndex("game_result")));
        assertEquals("Game History", game.getString(game.getColumnIndex("game_group")));
        game.close();

        // Once the flag for game "1" is cleared, the row drops out of the pending set and the next
        // clear removes it.
        dbh.clearGameUpdateServerFlag("1");
        assertEquals(0, count(dbh.getUpdatedGamesFromCache()));
        dbh.clearGameCache();
        assertEquals(0, count(dbh.getSingleGameFromCache(1L)));
    }

    @Test
    public void resignByAStrangerChangesNothing() {
        // A name that is neither player makes resignFromGame return false and leaves nothing
        // pending.
        assertFalse(dbh.resignFromGame(1L, "carol", "alice", "bob"));
        assertEquals(0, count(dbh.getUpdatedGamesFromCache()));
    }

    @Test
    public void rowsCachedAsChangedWaitForTheServer() {
        // Game 2, its grid and its word are all cached with the flag true, so each survives its
        // own clear and shows up in its own updated query.
        dbh.addGameToCache(2L, "alice", "bob", 2, "2026-12-01 10:00:00", 21L, 23L, 9, 0, 0, 0, 0,
                "alice", "2026-12-01 10:00:00", "alice", "2026-12-01 10:05:00", true,
                "Their Move", "bob", "Today", "Playing");
        dbh.addGridToCache(21L, 2L, 2, "CAT", "alice", "2026-12-01 10:00:00", "alice", "2026-12-01 10:05:00", true);
        dbh.addWordToCache(2L, 21L, 0L, "CAT", 9, "alice", "2026-12-01 10:05:00", "alice", "2026-12-01 10:05:00", true);
        dbh.clearGameCache();
        dbh.clearGridCache();
        dbh.clearWordCache();
        assertEquals(1, count(dbh.getUpdatedGamesFromCache()));
        assertEquals(1, count(dbh.getUpdatedGridsFromCache()));
        assertEquals(1, count(dbh.getUpdatedWordsFromCache()));
        assertEquals(0, count(dbh.getSingleGameFromCache(1L)));
    }
}
