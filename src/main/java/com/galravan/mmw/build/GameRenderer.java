/*
 * Draws a GameWorld each frame: render clears the colour buffer, then advances the world's stage
 * by the frame time from Gdx.graphics and draws it, so running actions move actors before they are
 * painted.
 */
package com.galravan.mmw.build;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.graphics.GL20;

public class GameRenderer {
    private GameWorld world;
    private int gameHeight;
    private int gameWidth;

    public GameRenderer(GameWorld world, int screenWidth, int screenHeight) {
        this.world = world;
        Gdx.app.log("MMW-Build-GameRenderer", "gameWidth=" + screenWidth + ", gameHeight=" + screenHeight);
        this.gameHeight = screenHeight;
        this.gameWidth = screenWidth;
    }

    public void render(float runTime) {
        Gdx.gl.glClear(GL20.GL_COLOR_BUFFER_BIT);

        world.getStage().act(Gdx.graphics.getDeltaTime());
        world.getStage().draw();
    }
}
