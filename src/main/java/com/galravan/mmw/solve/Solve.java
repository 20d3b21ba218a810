/*
 * Game entry point that loads all assets, then opens the solve GameScreen with the given game and
 * screen ids. On dispose it releases the game and then the assets.
 */
package com.galravan.mmw.solve;

import com.badlogic.gdx.Game;
import com.badlogic.gdx.Gdx;
import com.galravan.mmw.common.AssetLoader;

public class Solve extends Game {
    private long gameId;
    private String screenId;

    public Solve(long gameId, String screenId) {
        this.gameId = gameId;
        this.screenId = screenId;
    }

    @Override
    public void create() {
        Gdx.app.log("MMW-Solve", "Created");
        // Assets must load before the screen is built, because actors read AssetLoader fields in
        // their constructors.
        AssetLoader.load();
        setScreen(new GameScreen(gameId, screenId));
    }

    @Override
    public void dispose() {
        super.dispose();
        AssetLoader.dispose();
    }
}
