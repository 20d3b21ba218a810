/*
 * Actor that shows the remaining time as text over a nine-patch background. Callers push a new
 * time string through setTimer, and that call also swaps the background to the red variant once
 * the time reaches the last minute.
 */
package com.galravan.mmw.common;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.graphics.g2d.Batch;
import com.badlogic.gdx.graphics.g2d.BitmapFont;
import com.badlogic.gdx.scenes.scene2d.Actor;
import com.badlogic.gdx.scenes.scene2d.utils.NinePatchDrawable;

public class GameTimer extends Actor {
    private float scoreboardHeight;
    private float displayInfoHeight;
    private String timeRemaining;
    private float posX;
    private float posY;

    private NinePatchDrawable bg;
    private NinePatchDrawable bgRed;
    private BitmapFont font;

    public GameTimer(float scoreboardHeight, float displayInfoHeight, String timeRemaining) {
        Gdx.app.log("MMW-Common-GameTimer", "scoreboardHeight=" + scoreboardHeight + ", timeRemaining=" + timeRemaining);
        this.scoreboardHeight = scoreboardHeight;
        this.displayInfoHeight = displayInfoHeight;
        this.timeRemaining = timeRemaining;
        posX = getX();
        posY = getY();
        bg = AssetLoader.timerBg;
        bgRed = AssetLoader.timerRedBg;
        font = AssetLoader.arial24;
        // Same font object as AssetLoader.arial24, so this white setting is shared with every
        // other holder of that font.
        font.setColor(Color.WHITE);
    }

    @Override
    public void draw(Batch batch, float parentAlpha) {
        bg.draw(batch, getX(), getY(), getWidth(), getHeight());
        // Baseline at displayInfoHeight minus 10 above the actor's y and 12 units from the left,
        // so with displayInfoHeight 40 the time is drawn 30 units up.
        font.draw(batch, timeRemaining, getX() + 12, getY() + (displayInfoHeight - 10));
    }

    @Override
    public void act(float delta) {
        super.act(delta);
    }

    public void setTimer(String timeRemaining) {
        this.timeRemaining = timeRemaining;

        // Only the exact string "00:59" (case ignored) triggers the swap, and bg is never set
        // back, so the red background stays for the rest of the timer; a sequence that skips
        // "00:59" never turns red.
        if (timeRemaining.equalsIgnoreCase("00:59")) {
            bg = bgRed;
        }
    }
}
