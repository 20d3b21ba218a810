/*
 * Actor that paints the background nine-patch taken from AssetLoader over a fixed area set at
 * construction, anchored at the actor's position.
 */
package com.galravan.mmw.common;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.graphics.g2d.Batch;
import com.badlogic.gdx.scenes.scene2d.Actor;
import com.badlogic.gdx.scenes.scene2d.utils.NinePatchDrawable;

public class Background extends Actor {
    private float width;
    private float height;

    private NinePatchDrawable bg;

    public Background(float width, float height) {
        Gdx.app.log("MMW-Common-Background", "width=" + width + ", height=" + height);
        this.width = width;
        this.height = height;
        bg = AssetLoader.bg;
    }

    @Override
    public void draw(Batch batch, float parentAlpha) {
        // Uses the constructor's width and height, not getWidth and getHeight, so setSize on this
        // actor does not change the painted area.
        bg.draw(batch, getX(), getY(), width, height);
    }
}
