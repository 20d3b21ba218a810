/*
 * Actor that paints the navigator nine-patch stretched over its actor bounds; the drawable is read
 * from AssetLoader when the actor is constructed.
 */
package com.galravan.mmw.common;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.graphics.g2d.Batch;
import com.badlogic.gdx.scenes.scene2d.Actor;
import com.badlogic.gdx.scenes.scene2d.utils.NinePatchDrawable;

public class Navigator extends Actor {
    private NinePatchDrawable bg;

    public Navigator() {
        Gdx.app.log("Navigator", "Loaded");
        bg = AssetLoader.navigatorBg;
    }

    @Override
    public void draw(Batch batch, float parentAlpha) {
        bg.draw(batch, getX(), getY(), getWidth(), getHeight());
    }
}
