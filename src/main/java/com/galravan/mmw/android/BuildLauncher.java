/*
 * Starts the libGDX game screen for one game: it reads the "GAMEID" extra (0 when absent) and
 * passes it, with an Android word database wrapper, to Build under default configuration.
 */
package com.galravan.mmw.android;

import android.os.Bundle;

import com.badlogic.gdx.backends.android.AndroidApplication;
import com.badlogic.gdx.backends.android.AndroidApplicationConfiguration;
import com.galravan.mmw.build.Build;

public class BuildLauncher extends AndroidApplication {
	
	@Override
	protected void onCreate (Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		long gameId = getIntent().getLongExtra("GAMEID", 0L );
		AndroidApplicationConfiguration cfg = new AndroidApplicationConfiguration();
		initialize(new Build(new WordsDBAndroid(getBaseContext()),gameId), cfg);
	}
	
}
