/*
 * Actor that draws the time-up image from AssetLoader, scaled to whatever size and position the
 * actor has been given.
 */
package com.galravan.mmw.common;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.graphics.g2d.Batch;
import com.badlogic.gdx.graphics.g2d.TextureRegion;
import com.badlogic.gdx.scenes.scene2d.Actor;

public class TimeUp extends Actor {
    private TextureRegion tr;

    public TimeUp() {
        Gdx.app.log("MMW-Common-TimeUp", "Created");
        tr = new TextureRegion(AssetLoader.timeUp);
    }

    @Override
    public void draw(Batch batch, float parentAlpha) {
        batch.draw(tr, getX(), getY(), getWidth(), getHeight());
    }
}
