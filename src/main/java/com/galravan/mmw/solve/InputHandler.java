package com.galravan.mmw.solve;

import com.badlogic.gdx.Input.Keys;
import com.badlogic.gdx.InputAdapter;

/**
 * The Back key does what the Exit button does: it leaves at once after game over, and asks first
 * before that, because exiting mid-game records a resignation.
 */
public class InputHandler extends InputAdapter {
    private GameWorld world;

    public InputHandler(GameWorld world) {
        this.world = world;
    }

    @Override
    public boolean keyDown(int keycode) {
        if (keycode != Keys.BACK) {
            return false;
        }
        if (world.currentState == GameWorld.GameState.GAMEOVER) {
            world.appExit();
        } else {
            world.showBackDialog();
        }
        return true;
    }
}
