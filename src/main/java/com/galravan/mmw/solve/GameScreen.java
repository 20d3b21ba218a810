/*
 * Screen that picks a virtual game size from the device's aspect ratio, then builds the GameWorld
 * and GameRenderer with it. Each frame it updates the world and then renders, in that order.
 */
package com.galravan.mmw.solve;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.Screen;

//---------------------------------------------------------
// Main Game Screen represents the game itself
//---------------------------------------------------------
public class GameScreen implements Screen {
    private float runTime;
    private long gameId;
    private String screenId;

    private GameWorld world;
    private GameRenderer renderer;

    public GameScreen(long gameId, String screenId) {
        this.gameId = gameId;
        this.screenId = screenId;

        int width = Gdx.graphics.getWidth();
        int height = Gdx.graphics.getHeight();

        // The ratio is height over width, so portrait phones give values above 1.
        float aspectRatio = (float) height / width;

        Gdx.app.log("MMW-Solve-GameScreen", "Screen Width=" + width + ", Screen Height=" + height + ", Aspect Ratio=" + aspectRatio);

        int gameWidth;
        int gameHeight;

        // Aspect ratios up to 1.51 keep a fixed height of 755 and scale the width: 768x1024 gives
        // 1024/755 = 1.356, and 768/1.356 = 566. Taller screens keep a width of 480: 1080x1920
        // gives 1920/(1080/480) = 853.
        if (aspectRatio <= 1.51) {     // ex: 4:3 screen
            gameHeight = 755;
            gameWidth = (int) (width / (height / (float) gameHeight));
        } else {    // ex: 16:9 screen
            gameHeight = (int) (height / (width / 480f));
            gameWidth = 480;
        }

        Gdx.app.log("MMW-Solve-GameScreen", "Game Width=" + gameWidth + ", Game Height=" + gameHeight);

        world = new GameWorld(gameWidth, gameHeight, gameId, screenId);
        renderer = new GameRenderer(world, gameWidth, gameHeight);
    }

    @Override
    public void show() {
    }

    @Override
    public void render(float delta) {
        runTime += delta;
        // The world updates before the renderer draws, so each frame shows this frame's state.
        world.update(delta);
        renderer.render(runTime);
    }

    @Override
    public void resize(int width, int height) {
    }

    @Override
    public void pause() {
    }

    @Override
    public void resume() {
    }

    @Override
    public void hide() {
    }

    @Override
    public void dispose() {
    }
}
