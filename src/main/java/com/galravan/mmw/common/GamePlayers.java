/*
 * Actor that draws the players' panel: a nine-patch stretched over the actor's bounds, with one
 * line of text in the form "player1 vs player2" on top.
 */
package com.galravan.mmw.common;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.graphics.g2d.Batch;
import com.badlogic.gdx.graphics.g2d.BitmapFont;
import com.badlogic.gdx.scenes.scene2d.Actor;
import com.badlogic.gdx.scenes.scene2d.utils.NinePatchDrawable;

public class GamePlayers extends Actor {
    private float scoreboardHeight;
    private float displayInfoHeight;
    private String player1;
    private String player2;

    private NinePatchDrawable bg;
    private BitmapFont font;

    public GamePlayers(float scoreboardHeight, float displayInfoHeight, String player1, String player2) {
        Gdx.app.log("MMW-Common-GamePlayers", "scoreboardHeight=" + scoreboardHeight + ", player1=" + player1 + ", player2=" + player2);

        this.scoreboardHeight = scoreboardHeight;
        this.displayInfoHeight = displayInfoHeight;
        this.player1 = player1;
        this.player2 = player2;
        bg = AssetLoader.playersBg;
        font = AssetLoader.arial24;
        // The font is the object held in AssetLoader.arial24, so setting it to white also changes
        // its colour for every other user of that field.
        font.setColor(Color.WHITE);
    }

    @Override
    public void draw(Batch batch, float parentAlpha) {
        bg.draw(batch, getX(), getY(), getWidth(), getHeight());
        // The text baseline sits displayInfoHeight minus 10 above the actor's y, so a
        // displayInfoHeight of 40 puts it 30 units up and 2 units in from the left edge.
        font.draw(batch, player1 + " vs " + player2, getX() + 2, getY() + (displayInfoHeight - 10));
    }
}
