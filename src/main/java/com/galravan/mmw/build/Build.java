/*
 * Starts the word game: create logs, loads the shared assets through AssetLoader, then opens a
 * GameScreen for the given word store and game id; dispose frees those assets after the Game's own
 * cleanup.
 */
package com.galravan.mmw.build;

import com.badlogic.gdx.Game;
import com.badlogic.gdx.Gdx;
import com.galravan.mmw.common.AssetLoader;
import com.galravan.mmw.common.WordsDB;

public class Build extends Game {
    private WordsDB wordsDB;
    private long gameId;

    public Build(WordsDB wordsDB, long gameId) {
        this.wordsDB = wordsDB;
        this.gameId = gameId;
    }

	@Override
	public void create () {
        Gdx.app.log("MMW-Build", "created");
        AssetLoader.load();
        setScreen(new GameScreen(wordsDB, gameId));
	}

    @Override
    public void dispose() {
        super.dispose();
        AssetLoader.dispose();
    }
}
