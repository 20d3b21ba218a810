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

public class ReminderTest extends AppTest {
    @Test
    public void notifiesWaitingGamesAndResults() {
        String[] players = players();
        String me = players[0];
        String bob = players[1];
        createGame(me, "secret1", bob);
        long ended = createGame(bob, "secret2", me);
        serverCall("updateGameRow", "screenid", bob, "password", "secret2", "game_id", String.valueOf(ended), "stage", "5",
                "last_move_ts", "2026-12-01 10:00:00", "stage1_grid_id", "0", "stage3_grid_id", "0", "stage1_score", "0",
                "stage2_score", "0", "stage3_score", "0", "stage4_score", "0", "game_result", "4", "modified_by", bob);

        new Reminder().onReceive(context(), new Intent(context(), Reminder.class));

        assertEquals(1, lastBadge());
        NotificationManager manager = (NotificationManager) context().getSystemService(Context.NOTIFICATION_SERVICE);
        Notification notification = shadowOf(manager).getNotification(0);
        assertEquals("You have 1 games waiting", shadowOf(notification).getContentText().toString());
        CharSequence[] lines = notification.extras.getCharSequenceArray(Notification.EXTRA_TEXT_LINES);
        assertEquals("Game results: ", lines[1].toString());
        assertEquals("1. Your game against " + bob + " has ended: they resigned", lines[2].toString());
        Intent opens = shadowOf(notification.contentIntent).getSavedIntent();
        assertEquals(CurrentGames.class.getName(), opens.getComponent().getClassName());
    }

    @Test
    public void nothingWaitingPostsNothingAndClearsTheBadge() {
        signIn(newScreenId("me"), "secret1");
        new Reminder().onReceive(context(), new Intent(context(), Reminder.class));
        assertEquals(0, lastBadge());
        NotificationManager manager = (NotificationManager) context().getSystemService(Context.NOTIFICATION_SERVICE);
        assertTrue(shadowOf(manager).getAllNotifications().isEmpty());
    }
}
