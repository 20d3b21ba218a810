/*
 * Actor wrapper around AssetLoader's moving sparkle effect, which GestureHandler places on a found
 * word and starts.
 */
package com.galravan.mmw.solve;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.graphics.g2d.Batch;
import com.badlogic.gdx.graphics.g2d.ParticleEffect;
import com.badlogic.gdx.scenes.scene2d.Actor;
import com.badlogic.gdx.scenes.scene2d.Touchable;
import com.galravan.mmw.common.AssetLoader;

public class SparkleMotion extends Actor {
    /**
     * Every SparkleMotion shares this single effect object with any other holder of
     * AssetLoader.pSparkleMotion.
     */
    private ParticleEffect effect = AssetLoader.pSparkleMotion;

    public SparkleMotion(String name, float x, float y) {
        effect.setPosition(x, y);
        // Disabled touch keeps Stage.hit from returning this actor, so tiles under it can still be
        // selected.
        setTouchable(Touchable.disabled);
        setName(name);
    }

    @Override
    public void draw(Batch batch, float parentAlpha) {
        effect.draw(batch);
    }

    @Override
    public void act(float delta) {
        super.act(delta);
        effect.update(delta);
    }

    @Override
    public void setPosition(float x, float y) {
        Gdx.app.log("MMW-Solve-SparkleMotion", "setPosition: posX=" + x + ", posY=" + y);
        // Moves only the effect; the actor's own x and y are left unchanged.
        effect.setPosition(x, y);
    }

    public void start() {
        Gdx.app.log("MMW-Solve-SparkleMotion", "start");
        // Starting the effect again restarts its particles wherever it was last placed by
        // setPosition.
        effect.start();
    }
}
