/*
 * Actor that paints the scoreboard nine-patch over its actor bounds. It takes the arial28 font
 * from AssetLoader but draws no text of its own.
 */
package com.galravan.mmw.common;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.graphics.g2d.Batch;
import com.badlogic.gdx.graphics.g2d.BitmapFont;
import com.badlogic.gdx.scenes.scene2d.Actor;
import com.badlogic.gdx.scenes.scene2d.utils.NinePatchDrawable;

public class Scoreboard extends Actor {
    private float scoreboardHeight;

    private NinePatchDrawable bg;
    private BitmapFont font;

    public Scoreboard(float scoreboardHeight) {
        Gdx.app.log("MMW-Common-Scoreboard", "scoreboardHeight=" + scoreboardHeight);
        this.scoreboardHeight = scoreboardHeight;
        bg = AssetLoader.scoreboardBg;
        font = AssetLoader.arial28;
        // Sets the colour on the font object shared through AssetLoader.arial28, so every other
        // user of that font also draws in white.
        font.setColor(Color.WHITE);
    }

    @Override
    public void draw(Batch batch, float parentAlpha) {
        bg.draw(batch, getX(), getY(), getWidth(), getHeight());
    }
}
