package com.galravan.mmw.android;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.widget.TextView;

import com.galravan.mmw.R;
import com.galravan.mmw.support.AppTest;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;

public class CurrentGamesTest extends AppTest {

    @Test
    public void firstRunOpensRegisterLogin() {
        ActivityController<CurrentGames> controller = Robolectric.buildActivity(CurrentGames.class).setup();
        Intent next = nextStarted(controller.get());
        assertEquals(RegisterLogin.class.getName(), next.getComponent().getClassName());
        assertEquals("NULL", next.getStringExtra("screenId"));
    }

    @Test
    public void laterRunPushesPendingRowsAndListsTheGames() {
        String alice = newScreenId("alice");
        String bob = newScreenId("bob");
        registerOnServer(bob, "secret2");
        signIn(alice, "secret1");
        long building = createGame(alice, "secret1", bob);
        long resigned = createGame(alice, "secret1", bob);
        // a resignation made offline waits in the local cache for the push
        DatabaseHandler dbh = new DatabaseHandler(context());
        dbh.open();
        dbh.addGameToCache(resigned, alice, bob, 1, "", 0L, 0L, 0, 0, 0, 0, 0, alice, "", alice, "", false,
                "Your Move", bob, "", "Playing");
        dbh.resignFromGame(resigned, alice, alice, bob);
        dbh.close();

        CurrentGames activity = Robolectric.buildActivity(CurrentGames.class).setup().get();
        waitFor("the game list", () -> activity.findViewById(R.id.splash).getVisibility() == View.GONE);

        assertEquals(5, gameServer.games.get(resigned).stage);
        assertEquals(4, gameServer.games.get(resigned).gameResult);
        assertEquals(bob, ((TextView) activity.findViewById(R.id.ym_opponent_screen_id_1)).getText().toString());
        assertEquals(String.valueOf(building), ((TextView) activity.findViewById(R.id.ym_game_id_1)).getText().toString());
        assertEquals(View.VISIBLE, activity.findViewById(R.id.your_move_row_1).getVisibility());
        assertEquals(View.GONE, activity.findViewById(R.id.your_move_row_2).getVisibility());
        assertEquals(bob, ((TextView) activity.findViewById(R.id.gh_opponent_screen_id_1)).getText().toString());
        assertTrue(activity.findViewById(R.id.refresh_button).isEnabled());
        assertTrue(shadowOf(activity).getNextStartedActivity() == null);
    }
}
