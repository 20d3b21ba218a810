/*
 * Runs one play session on screen. The constructor turns the device size into a game size with the
 * same aspect ratio, then builds the GameWorld and a GameRenderer with that size. Each render call
 * adds the frame delta to runTime, updates the world and only then draws it, so each frame shows
 * the state after that update.
 */
package com.galravan.mmw.build;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.Screen;
import com.galravan.mmw.common.WordsDB;

public class GameScreen implements Screen {
    private GameWorld world;
    private GameRenderer renderer;
    private float runTime;
    private WordsDB wordsDB;
    private long gameId;

    public GameScreen(WordsDB wordsDB, long gameId) {
        this.wordsDB = wordsDB;
        this.gameId = gameId;

        int screenWidth = Gdx.graphics.getWidth();
        int screenHeight = Gdx.graphics.getHeight();
        float aspectRatio = (float)screenHeight / screenWidth;
        Gdx.app.log("MMW-GameScreen", "Screen Width=" + screenWidth + ", Screen Height=" + screenHeight + ", Aspect Ratio=" + aspectRatio);

        int gameWidth;
        int gameHeight;
        // A height-to-width ratio above 1.51 counts as tall. Example: 1080 by 1920 gives 1.78, so
        // width is 480 and height 1920 / (1080 / 480) = 853; 1920 by 1080 gives 0.56, so height is
        // 755 and width 1920 / (1080 / 755) = 1342 after truncation.
        double aspectRatioLimit = 1.51;
        // Wide screens keep a fixed height, tall screens a fixed width
        if (aspectRatio <= aspectRatioLimit) {
            gameHeight = 755;
            gameWidth = (int) (screenWidth / ((float)screenHeight / gameHeight));
        } else {
            gameWidth = 480;
            gameHeight = (int) (screenHeight / ((float)screenWidth / gameWidth));
        }
        Gdx.app.log("MMW-GameScreen", "Game Width=" + gameWidth + ", Game Height=" + gameHeight);

        world = new GameWorld(gameWidth, gameHeight, wordsDB, gameId);
        renderer = new GameRenderer(world, gameWidth, gameHeight);
    }

    @Override
    public void show() {

    }

    @Override
    public void render(float delta) {
        runTime += delta;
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
