/*
 * An Android entry activity that reads a game ID and a screen id from its launching Intent and
 * starts the libGDX Solve application with them, using default backend settings.
 */
package com.galravan.mmw.android;

import android.content.Intent;
import android.os.Bundle;

import com.badlogic.gdx.backends.android.AndroidApplication;
import com.badlogic.gdx.backends.android.AndroidApplicationConfiguration;
import com.galravan.mmw.solve.Solve;

public class SolveLauncher extends AndroidApplication {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Intent intent = getIntent();
        // A missing GAMEID extra becomes 0, and a missing SCREENID becomes null, before both are
        // passed to Solve.
        long currentGameID = intent.getLongExtra("GAMEID", 0);
        String screenid = intent.getStringExtra("SCREENID");
        AndroidApplicationConfiguration cfg = new AndroidApplicationConfiguration();
        initialize(new Solve(currentGameID, screenid), cfg);
    }
}
