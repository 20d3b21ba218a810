/*
 * Clears the screen each frame, then advances and draws the world's stage.
 */
package com.galravan.mmw.solve;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.graphics.GL20;

//---------------------------------------------------------
// Renders the GUI/Background and Foreground Elements
//---------------------------------------------------------
public class GameRenderer {
    private GameWorld world;

    private int gameHeight;
    private int gameWidth;

    public GameRenderer(GameWorld world, int gameWidth, int gameHeight) {
        this.world = world;

        Gdx.app.log("MMW-Solve-GameRenderer", "gameWidth=" + gameWidth + ", gameHeight=" + gameHeight);
        this.gameHeight = gameHeight;
        this.gameWidth = gameWidth;
    }

    public void render(float runTime) {
        Gdx.gl.glClear(GL20.GL_COLOR_BUFFER_BIT);

        // Actions run with the frame delta before drawing, so each frame shows the state after
        // this frame's updates.
        world.getStage().act(Gdx.graphics.getDeltaTime());
        world.getStage().draw();
    }
}
