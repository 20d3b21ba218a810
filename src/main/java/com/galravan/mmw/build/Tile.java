/*
 * A draggable letter tile on a scene2d stage. The constructor picks a texture from the colour, the
 * letter and the showScore flag, and sets the letter's points. Touching saves the start position,
 * enlarges the tile to three times its resting 48 by 48 and centres it under the finger. Dragging
 * keeps it centred, and releasing shrinks it back and passes it to the world's onTileDrop.
 * returnToStartPos animates it back to the saved start, setTileColor swaps its texture, and
 * getBounds gives its centre point.
 */
package com.galravan.mmw.build;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.graphics.g2d.Batch;
import com.badlogic.gdx.graphics.g2d.TextureRegion;
import com.badlogic.gdx.math.Rectangle;
import com.badlogic.gdx.scenes.scene2d.Actor;
import com.badlogic.gdx.scenes.scene2d.InputEvent;
import com.badlogic.gdx.scenes.scene2d.InputListener;
import com.badlogic.gdx.scenes.scene2d.actions.MoveToAction;
import com.badlogic.gdx.scenes.scene2d.utils.DragListener;
import com.galravan.mmw.common.AssetLoader;

public class Tile extends Actor {
    /**
     * setTileGraphic sets this to a space when the char is not a capital A to Z or the colour has
     * no texture set of its own.
     */
    private char value;  // Current value of the tile
    private int tileId;
    /**
     * Points from setTileScore, later replaceable through setScore.
     */
    private int score;

    /**
     * Drawn stretched to the actor's current size; each setTileGraphic call replaces it with a new
     * TextureRegion.
     */
    private TextureRegion region;

    private GameWorld world;

    private boolean showScore;
    private boolean scoredFlag;
    /**
     * Colour given to the constructor; setTileColor does not change it.
     */
    private String color;
    /**
     * Resting size: touchDown scales it by 3 to 144 by 144 and touchUp goes back to it.
     */
    float oldWidth;
    float oldHeight;

    /**
     * No size is set here; the listeners apply the 48 by 48 resting size once a touch has
     * happened.
     */
    public Tile(GameWorld world, int tileId, char value, String color, boolean showScore) {
        this.world = world;
        this.tileId = tileId;
        this.value = value;
        this.color = color;
        this.showScore = showScore;
        // setTileGraphic runs first and may blank the value field, but setTileScore below scores
        // the argument. A valid letter with an unknown colour therefore shows blank yet keeps its
        // points, while a non-letter scores 0 either way.
        setTileGraphic(color, value, showScore);
        setTileScore(value);

        oldWidth = 48.0f;
        oldHeight = 48.0f;

        // Returning true from touchDown makes scene2d send this pointer's touchUp to the same
        // listener, which is what ends a drag with a drop.
        addListener(new InputListener() {
            public boolean touchDown(InputEvent event, float x, float y, int pointer, int button) {
                // Saved before any move, so returnToStartPos can animate back to where the tile
                // sat.
                startX = getX();
                startY = getY();
                Gdx.app.log("Tile", "touchDown: startX=" + startX + ", startY=" + startY);
                // Example: a 48-unit tile at (100, 200) touched at local (24, 24) grows to 144. x
                // and y become 24 - 72 = -48, so the tile moves to (52, 152), and its centre (124,
                // 224) is still the touch point.
                setSize(oldWidth * 3.0f, oldHeight * 3.0f);
                // x and y are local to the tile, so subtracting half the new size and adding the
                // current origin centres the enlarged tile on the touch point.
                x -= getWidth() * 0.5f;
                y -= getHeight() * 0.5f;
                setPosition(x + getX(), y + getY());
                // Draws the held tile above its siblings.
                toFront();
                return true;
            }

            // Example: released at local (72, 72) of the 144 tile at (52, 152). After shrinking, x
            // and y become 72 - 24 = 48, putting the tile back at (100, 200), centred on the
            // release point.
            public void touchUp(InputEvent event, float x, float y, int pointer, int button) {
                // The size is restored before the offset is computed, so the half width subtracted
                // below is the resting 24.
                setSize(oldWidth, oldHeight);
                x -= getWidth() * 0.5f;
                y -= getHeight() * 0.5f;
                setPosition(x + getX(), y + getY());
                // The world is called only after the tile has its resting size and final position,
                // so its centre is the drop point.
                onTileDrop();
            }
        });
        // DragListener calls touchDragged for each pointer move after touch-down. Each call
        // re-centres the tile under the pointer with the same local-coordinate offset as
        // touchDown.
        addListener(new DragListener() {
            public void touchDragged(InputEvent event, float x, float y, int pointer) {
                x -= getWidth() * 0.5f;
                y -= getHeight() * 0.5f;
                setPosition(x + getX(), y + getY());
            }

            // Resizing at the start and dropping at the end happen in the InputListener above.
            public void dragStart(InputEvent event, float x, float y, int pointer) {
            }

            public void dragStop(InputEvent event, float x, float y, int pointer) {
            }
        });
    }

    /**
     * Chooses the texture with three tests: showScore picks the scored or score-less set, the
     * colour compared without case picks the colour, and the char compared with case picks the
     * letter. A null colour throws NullPointerException at toLowerCase.
     */
    private void setTileGraphic(String tileColor, char value, boolean showScore) {
        if (showScore) {
            // With scores shown, white, yellow and green have letter textures; any other colour
            // ends in the final else below.
            if ("white".equals(tileColor.toLowerCase())) {
                if (value == 'A') { region = new TextureRegion(AssetLoader.tileA_white); }
                else if (value == 'B') { region = new TextureRegion(AssetLoader.tileB_white); }
                else if (value == 'C') { region = new TextureRegion(AssetLoader.tileC_white); }
                else if (value == 'D') { region = new TextureRegion(AssetLoader.tileD_white); }
                else if (value == 'E') { region = new TextureRegion(AssetLoader.tileE_white); }
                else if (value == 'F') { region = new TextureRegion(AssetLoader.tileF_white); }
                else if (value == 'G') { region = new TextureRegion(AssetLoader.tileG_white); }
                else if (value == 'H') { region = new TextureRegion(AssetLoader.tileH_white); }
                else if (value == 'I') { region = new TextureRegion(AssetLoader.tileI_white); }
                else if (value == 'J') { region = new TextureRegion(AssetLoader.tileJ_white); }
                else if (value == 'K') { region = new TextureRegion(AssetLoader.tileK_white); }
                else if (value == 'L') { region = new TextureRegion(AssetLoader.tileL_white); }
                else if (value == 'M') { region = new TextureRegion(AssetLoader.tileM_white); }
                else if (value == 'N') { region = new TextureRegion(AssetLoader.tileN_white); }
                else if (value == 'O') { region = new TextureRegion(AssetLoader.tileO_white); }
                else if (value == 'P') { region = new TextureRegion(AssetLoader.tileP_white); }
                else if (value == 'Q') { region = new TextureRegion(AssetLoader.tileQ_white); }
                else if (value == 'R') { region = new TextureRegion(AssetLoader.tileR_white); }
                else if (value == 'S') { region = new TextureRegion(AssetLoader.tileS_white); }
                else if (value == 'T') { region = new TextureRegion(AssetLoader.tileT_white); }
                else if (value == 'U') { region = new TextureRegion(AssetLoader.tileU_white); }
                else if (value == 'V') { region = new TextureRegion(AssetLoader.tileV_white); }
                else if (value == 'W') { region = new TextureRegion(AssetLoader.tileW_white); }
                else if (value == 'X') { region = new TextureRegion(AssetLoader.tileX_white); }
                else if (value == 'Y') { region = new TextureRegion(AssetLoader.tileY_white); }
                else if (value == 'Z') { region = new TextureRegion(AssetLoader.tileZ_white); }
                else {
                    // Any char outside capital A to Z, lowercase letters included, becomes a blank
                    // tile stored as a space.
                    this.value = ' ';
                    region = new TextureRegion(AssetLoader.tileBlank_white);
                }
            }

            else if ("yellow".equals(tileColor.toLowerCase())) {
                if (value == 'A') { region = new TextureRegion(AssetLoader.tileA_yellow); }
                else if (value == 'B') { region = new TextureRegion(AssetLoader.tileB_yellow); }
                else if (value == 'C') { region = new TextureRegion(AssetLoader.tileC_yellow); }
                else if (value == 'D') { region = new TextureRegion(AssetLoader.tileD_yellow); }
                else if (value == 'E') { region = new TextureRegion(AssetLoader.tileE_yellow); }
                else if (value == 'F') { region = new TextureRegion(AssetLoader.tileF_yellow); }
                else if (value == 'G') { region = new TextureRegion(AssetLoader.tileG_yellow); }
                else if (value == 'H') { region = new TextureRegion(AssetLoader.tileH_yellow); }
                else if (value == 'I') { region = new TextureRegion(AssetLoader.tileI_yellow); }
                else if (value == 'J') { region = new TextureRegion(AssetLoader.tileJ_yellow); }
                else if (value == 'K') { region = new TextureRegion(AssetLoader.tileK_yellow); }
                else if (value == 'L') { region = new TextureRegion(AssetLoader.tileL_yellow); }
                else if (value == 'M') { region = new TextureRegion(AssetLoader.tileM_yellow); }
                else if (value == 'N') { region = new TextureRegion(AssetLoader.tileN_yellow); }
                else if (value == 'O') { region = new TextureRegion(AssetLoader.tileO_yellow); }
                else if (value == 'P') { region = new TextureRegion(AssetLoader.tileP_yellow); }
                else if (value == 'Q') { region = new TextureRegion(AssetLoader.tileQ_yellow); }
                else if (value == 'R') { region = new TextureRegion(AssetLoader.tileR_yellow); }
                else if (value == 'S') { region = new TextureRegion(AssetLoader.tileS_yellow); }
                else if (value == 'T') { region = new TextureRegion(AssetLoader.tileT_yellow); }
                else if (value == 'U') { region = new TextureRegion(AssetLoader.tileU_yellow); }
                else if (value == 'V') { region = new TextureRegion(AssetLoader.tileV_yellow); }
                else if (value == 'W') { region = new TextureRegion(AssetLoader.tileW_yellow); }
                else if (value == 'X') { region = new TextureRegion(AssetLoader.tileX_yellow); }
                else if (value == 'Y') { region = new TextureRegion(AssetLoader.tileY_yellow); }
                else if (value == 'Z') { region = new TextureRegion(AssetLoader.tileZ_yellow); }
                else {
                    this.value = ' ';
                    region = new TextureRegion(AssetLoader.tileBlank_yellow);
                }
            }
            else if ("green".equals(tileColor.toLowerCase())) {
                if (value == 'A') { region = new TextureRegion(AssetLoader.tileA_green); }
                else if (value == 'B') { region = new TextureRegion(AssetLoader.tileB_green); }
                else if (value == 'C') { region = new TextureRegion(AssetLoader.tileC_green); }
                else if (value == 'D') { region = new TextureRegion(AssetLoader.tileD_green); }
                else if (value == 'E') { region = new TextureRegion(AssetLoader.tileE_green); }
                else if (value == 'F') { region = new TextureRegion(AssetLoader.tileF_green); }
                else if (value == 'G') { region = new TextureRegion(AssetLoader.tileG_green); }
                else if (value == 'H') { region = new TextureRegion(AssetLoader.tileH_green); }
                else if (value == 'I') { region = new TextureRegion(AssetLoader.tileI_green); }
                else if (value == 'J') { region = new TextureRegion(AssetLoader.tileJ_green); }
                else if (value == 'K') { region = new TextureRegion(AssetLoader.tileK_green); }
                else if (value == 'L') { region = new TextureRegion(AssetLoader.tileL_green); }
                else if (value == 'M') { region = new TextureRegion(AssetLoader.tileM_green); }
                else if (value == 'N') { region = new TextureRegion(AssetLoader.tileN_green); }
                else if (value == 'O') { region = new TextureRegion(AssetLoader.tileO_green); }
                else if (value == 'P') { region = new TextureRegion(AssetLoader.tileP_green); }
                else if (value == 'Q') { region = new TextureRegion(AssetLoader.tileQ_green); }
                else if (value == 'R') { region = new TextureRegion(AssetLoader.tileR_green); }
                else if (value == 'S') { region = new TextureRegion(AssetLoader.tileS_green); }
                else if (value == 'T') { region = new TextureRegion(AssetLoader.tileT_green); }
                else if (value == 'U') { region = new TextureRegion(AssetLoader.tileU_green); }
                else if (value == 'V') { region = new TextureRegion(AssetLoader.tileV_green); }
                else if (value == 'W') { region = new TextureRegion(AssetLoader.tileW_green); }
                else if (value == 'X') { region = new TextureRegion(AssetLoader.tileX_green); }
                else if (value == 'Y') { region = new TextureRegion(AssetLoader.tileY_green); }
                else if (value == 'Z') { region = new TextureRegion(AssetLoader.tileZ_green); }
                else {
                    this.value = ' ';
                    region = new TextureRegion(AssetLoader.tileBlank_green);
                }
            } else {
                // Unknown colour: blank white, and the letter is dropped even if it was valid.
                this.value = ' ';
                region = new TextureRegion(AssetLoader.tileBlank_white);
            }
        } else {
            // Without scores only white and green have letter textures; yellow and any other
            // colour reach the final else and get the blank white texture.
            if ("white".equals(tileColor.toLowerCase())) {
                if (value == 'A') { region = new TextureRegion(AssetLoader.tileA_white_ns); }
                else if (value == 'B') { region = new TextureRegion(AssetLoader.tileB_white_ns); }
                else if (value == 'C') { region = new TextureRegion(AssetLoader.tileC_white_ns); }
                else if (value == 'D') { region = new TextureRegion(AssetLoader.tileD_white_ns); }
                else if (value == 'E') { region = new TextureRegion(AssetLoader.tileE_white_ns); }
                else if (value == 'F') { region = new TextureRegion(AssetLoader.tileF_white_ns); }
                else if (value == 'G') { region = new TextureRegion(AssetLoader.tileG_white_ns); }
                else if (value == 'H') { region = new TextureRegion(AssetLoader.tileH_white_ns); }
                else if (value == 'I') { region = new TextureRegion(AssetLoader.tileI_white_ns); }
                else if (value == 'J') { region = new TextureRegion(AssetLoader.tileJ_white_ns); }
                else if (value == 'K') { region = new TextureRegion(AssetLoader.tileK_white_ns); }
                else if (value == 'L') { region = new TextureRegion(AssetLoader.tileL_white_ns); }
                else if (value == 'M') { region = new TextureRegion(AssetLoader.tileM_white_ns); }
                else if (value == 'N') { region = new TextureRegion(AssetLoader.tileN_white_ns); }
                else if (value == 'O') { region = new TextureRegion(AssetLoader.tileO_white_ns); }
                else if (value == 'P') { region = new TextureRegion(AssetLoader.tileP_white_ns); }
                else if (value == 'Q') { region = new TextureRegion(AssetLoader.tileQ_white_ns); }
                else if (value == 'R') { region = new TextureRegion(AssetLoader.tileR_white_ns); }
                else if (value == 'S') { region = new TextureRegion(AssetLoader.tileS_white_ns); }
                else if (value == 'T') { region = new TextureRegion(AssetLoader.tileT_white_ns); }
                else if (value == 'U') { region = new TextureRegion(AssetLoader.tileU_white_ns); }
                else if (value == 'V') { region = new TextureRegion(AssetLoader.tileV_white_ns); }
                else if (value == 'W') { region = new TextureRegion(AssetLoader.tileW_white_ns); }
                else if (value == 'X') { region = new TextureRegion(AssetLoader.tileX_white_ns); }
                else if (value == 'Y') { region = new TextureRegion(AssetLoader.tileY_white_ns); }
                else if (value == 'Z') { region = new TextureRegion(AssetLoader.tileZ_white_ns); }
                else {
                    this.value = ' ';
                    region = new TextureRegion(AssetLoader.tileBlank_white_ns);
                }
            } else if ("green".equals(tileColor.toLowerCase())) {
                if (value == 'A') { region = new TextureRegion(AssetLoader.tileA_green_ns); }
                else if (value == 'B') { region = new TextureRegion(AssetLoader.tileB_green_ns); }
                else if (value == 'C') { region = new TextureRegion(AssetLoader.tileC_green_ns); }
                else if (value == 'D') { region = new TextureRegion(AssetLoader.tileD_green_ns); }
                else if (value == 'E') { region = new TextureRegion(AssetLoader.tileE_green_ns); }
                else if (value == 'F') { region = new TextureRegion(AssetLoader.tileF_green_ns); }
                else if (value == 'G') { region = new TextureRegion(AssetLoader.tileG_green_ns); }
                else if (value == 'H') { region = new TextureRegion(AssetLoader.tileH_green_ns); }
                else if (value == 'I') { region = new TextureRegion(AssetLoader.tileI_green_ns); }
                else if (value == 'J') { region = new TextureRegion(AssetLoader.tileJ_green_ns); }
                else if (value == 'K') { region = new TextureRegion(AssetLoader.tileK_green_ns); }
                else if (value == 'L') { region = new TextureRegion(AssetLoader.tileL_green_ns); }
                else if (value == 'M') { region = new TextureRegion(AssetLoader.tileM_green_ns); }
                else if (value == 'N') { region = new TextureRegion(AssetLoader.tileN_green_ns); }
                else if (value == 'O') { region = new TextureRegion(AssetLoader.tileO_green_ns); }
                else if (value == 'P') { region = new TextureRegion(AssetLoader.tileP_green_ns); }
                else if (value == 'Q') { region = new TextureRegion(AssetLoader.tileQ_green_ns); }
                else if (value == 'R') { region = new TextureRegion(AssetLoader.tileR_green_ns); }
                else if (value == 'S') { region = new TextureRegion(AssetLoader.tileS_green_ns); }
                else if (value == 'T') { region = new TextureRegion(AssetLoader.tileT_green_ns); }
                else if (value == 'U') { region = new TextureRegion(AssetLoader.tileU_green_ns); }
                else if (value == 'V') { region = new TextureRegion(AssetLoader.tileV_green_ns); }
                else if (value == 'W') { region = new TextureRegion(AssetLoader.tileW_green_ns); }
                else if (value == 'X') { region = new TextureRegion(AssetLoader.tileX_green_ns); }
                else if (value == 'Y') { region = new TextureRegion(AssetLoader.tileY_green_ns); }
                else if (value == 'Z') { region = new TextureRegion(AssetLoader.tileZ_green_ns); }
                else {
                    this.value = ' ';
                    region = new TextureRegion(AssetLoader.tileBlank_green_ns);
                }
            } else {
                this.value = ' ';
                region = new TextureRegion(AssetLoader.tileBlank_white_ns);
            }
        }
    }

    /**
     * Fixed points per capital letter, for example 'A' 1, 'K' 5, 'Q' 11. Anything else, including
     * a lowercase letter or a space, scores 0.
     */
    private void setTileScore(char value) {
        if (value == 'A') { score = 1; }
        else if (value == 'B') { score = 4; }
        else if (value == 'C') { score = 4; }
        else if (value == 'D') { score = 2; }
        else if (value == 'E') { score = 1; }
        else if (value == 'F') { score = 4; }
        else if (value == 'G') { score = 3; }
        else if (value == 'H') { score = 4; }
        else if (value == 'I') { score = 1; }
        else if (value == 'J') { score = 10; }
        else if (value == 'K') { score = 5; }
        else if (value == 'L') { score = 2; }
        else if (value == 'M') { score = 4; }
        else if (value == 'N') { score = 2; }
        else if (value == 'O') { score = 1; }
        else if (value == 'P') { score = 4; }
        else if (value == 'Q') { score = 11; }
        else if (value == 'R') { score = 1; }
        else if (value == 'S') { score = 1; }
        else if (value == 'T') { score = 1; }
        else if (value == 'U') { score = 2; }
        else if (value == 'V') { score = 5; }
        else if (value == 'W') { score = 4; }
        else if (value == 'X') { score = 8; }
        else if (value == 'Y') { score = 3; }
        else if (value == 'Z') { score = 10; }
        else { score = 0; }
    }

    /**
     * Position at the last touchDown; both stay 0 until the first touch.
     */
    float startX;
    float startY;
    /**
     * Called from touchUp after the tile is resized and placed; final, so subclasses cannot alter
     * this hand-off to the world.
     */
    final void onTileDrop() {
        world.onTileDrop(this);
    }

    /**
     * The float argument is scene2d's parent alpha; it is not applied, and the batch colour is
     * left as it is.
     */
    @Override
    public void draw(Batch batch, float runTime) {
        batch.draw(region, getX(), getY(), getWidth(), getHeight());
    }

    /**
     * Queues a 0.2 second MoveToAction to the position saved at touchDown. The move only advances
     * when the stage acts, which GameRenderer does each frame. Before any touch the target is (0,
     * 0). Returns true in every case.
     */
    public boolean returnToStartPos() {
        MoveToAction move = new MoveToAction();
        move.setPosition(startX, startY);
        move.setDuration(0.2f);
        addAction(move);
        return true;
    }

    /**
     * Rebuilds the texture from the current value field, so a tile already blanked stays blank.
     * The stored colour, the stored showScore flag and the score stay unchanged.
     */
    public void setTileColor(String color, boolean showScore) {
        setTileGraphic(color, this.value, showScore);
    }

    /**
     * Replaces the letter points; setTileColor does not reset them.
     */
    public void setScore(int score) {
        this.score = score;
    }

    public void setScoredFlag(boolean flag) {
        scoredFlag = flag;
    }

    public int getTileId() {
        return tileId;
    }

    public char getValue() {
        return value;
    }

    public int getScore() {
        return score;
    }

    /**
     * A one-by-one rectangle at the tile's centre, truncated to whole units, so an overlap test
     * against it works as a point test. Example: x 100.7 with width 48 gives testX 100 + 24 = 124.
     */
    public Rectangle getBounds() {
        int testX = (int)getX() + ((int)getWidth() / 2);
        int testY = (int)getY() + ((int)getHeight() / 2);
        return new Rectangle(testX, testY, 1.0f, 1.0f);
    }

    /**
     * Start position from the last touchDown, the same target that returnToStartPos uses.
     */
    public float getStartX() {
        return startX;
    }

    public float getStartY() {
        return startY;
    }
}
