/*
 * Calls the Reminder broadcast receiver directly and checks what it leaves behind. With games
 * waiting, it posts a notification with the waiting count and a list of finished-game results,
 * sets the badge, and sets a tap target of CurrentGames. With nothing waiting, it posts nothing
 * and sets the badge to zero. A server that never answers must neither block onReceive nor leave
 * the old count on the badge.
 */
package com.galravan.mmw.android;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;

import com.galravan.mmw.support.AppTest;

import org.junit.Test;

import java.lang.reflect.Field;
import java.net.ServerSocket;
import java.util.concurrent.Executors;
import java.util.concurrent.TimeUnit;

public class ReminderTest extends AppTest {
    @Test
    public void notifiesWaitingGamesAndResults() {
        // Two games are set up; the second one is moved to stage 5 with game_result 4 by its
        // creator. That leaves one game counted as waiting and the other listed among the results.
        String[] players = players();
        String me = players[0];
        String bob = players[1];
        createGame(me, "secret1", bob);
        long ended = createGame(bob, "secret2", me);
        serverCall("updateGameRow", "screenid", bob, "password", "secret2", "game_id", String.valueOf(ended), "stage", "5",
                "last_move_ts", "2026-12-01 10:00:00", "stage1_grid_id", "0", "stage3_grid_id", "0", "stage1_score", "0",
                "stage2_score", "0", "stage3_score", "0", "stage4_score", "0", "game_result", "4", "modified_by", bob);

        // The receiver finishes its work after onReceive returns, so the notification and badge
        // are polled for.
        new Reminder().onReceive(context(), new Intent(context(), Reminder.class));

        NotificationManager manager = (NotificationManager) context().getSystemService(Context.NOTIFICATION_SERVICE);
        waitFor("the notification", () -> shadowOf(manager).getNotification(0) != null);
        assertEquals(1, lastBadge());
        Notification notification = shadowOf(manager).getNotification(0);
        assertEquals("You have 1 games waiting", shadowOf(notification).getContentText().toString());
        // The expanded lines hold the results: index 1 is the "Game results" heading and index 2
        // is the numbered entry for the ended game.
        CharSequence[] lines = notification.extras.getCharSequenceArray(Notification.EXTRA_TEXT_LINES);
        assertEquals("Game results: ", lines[1].toString());
        assertEquals("1. Your game against " + bob + " has ended: they resigned", lines[2].toString());
        // Tapping the notification must open CurrentGames.
        Intent opens = shadowOf(notification.contentIntent).getSavedIntent();
        assertEquals(CurrentGames.class.getName(), opens.getComponent().getClassName());
    }

    @Test
    public void nothingWaitingPostsNothingAndClearsTheBadge() {
        // A newly signed-in player has no games, so the waiting count is zero.
        signIn(newScreenId("me"), "secret1");
        new Reminder().onReceive(context(), new Intent(context(), Reminder.class));
        waitFor("the badge", () -> lastBadge() == 0);
        NotificationManager manager = (NotificationManager) context().getSystemService(Context.NOTIFICATION_SERVICE);
        assertTrue(shadowOf(manager).getAllNotifications().isEmpty());
    }

    @Test
    public void aServerThatDoesNotAnswerNeitherHoldsUpTheAlarmNorRepeatsTheLastCount() throws Exception {
        String[] players = players();
        createGame(players[0], "secret1", players[1]);
        // A direct call first confirms that the real server reports one waiting game. The later
        // zero badge therefore comes from the no-answer path, not from having nothing to report.
        assertEquals(1, new WebServices().getPlayerWaitingGames(players[0]));
        // The static indexURL is pointed at a local socket that accepts connections but never
        // replies. The old value is kept and put back in finally so later tests reach the real
        // server.
        Field indexUrl = WebServices.class.getDeclaredField("indexURL");
        indexUrl.setAccessible(true);
        Object served = indexUrl.get(null);
        ServerSocket silent = new ServerSocket(0);
        indexUrl.set(null, "http://127.0.0.1:" + silent.getLocalPort() + "/");
        // The silent socket is closed after three seconds, which ends any request still hanging on
        // it.
        Executors.newSingleThreadScheduledExecutor().schedule(() -> {
            silent.close();
            return null;
        }, 3, TimeUnit.SECONDS);
        try {
            long start = System.currentTimeMillis();
            new Reminder().onReceive(context(), new Intent(context(), Reminder.class));
            // onReceive must return in under two seconds even though the server never answers, so
            // it cannot wait for the network.
            assertTrue(System.currentTimeMillis() - start < 2000);
            // Giving up must reset the badge to zero rather than repeat the count of one reported
            // earlier.
            waitFor("the reminder to give up", () -> lastBadge() == 0);
        } finally {
            indexUrl.set(null, served);
        }
    }
}
