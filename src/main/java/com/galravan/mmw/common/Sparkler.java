/*
 * Actor wrapper around the sparkle particle effect held in AssetLoader. It forwards act and draw
 * to the effect and routes positioning to the effect rather than to the actor.
 */
package com.galravan.mmw.common;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.graphics.g2d.Batch;
import com.badlogic.gdx.graphics.g2d.ParticleEffect;
import com.badlogic.gdx.scenes.scene2d.Actor;
import com.badlogic.gdx.scenes.scene2d.Touchable;

public class Sparkler extends Actor {
    /**
     * Every Sparkler refers to the same ParticleEffect object, so moving or starting one instance
     * moves or starts them all.
     */
    private ParticleEffect effect = AssetLoader.pSparkle;

    public Sparkler(String name, float x, float y) {
        effect.setPosition(x, y);
        // Disabled touch keeps Stage.hit from returning this actor, so it never blocks touches on
        // what lies beneath.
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
        // Only the effect moves; the actor's own x and y stay where they were.
        effect.setPosition(x, y);
    }

    public void start() {
        Gdx.app.log("MMW-Common-Sparkler", "start");
        effect.start();
    }
}
