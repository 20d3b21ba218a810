/*
 * Actor for one square of a letter grid or rack, holding a tile id, a character value and a score.
 * It draws a texture from AssetLoader and reports its area as an integer Rectangle for hit tests.
 */
package com.galravan.mmw.common;

import com.badlogic.gdx.graphics.g2d.Batch;
import com.badlogic.gdx.graphics.g2d.TextureRegion;
import com.badlogic.gdx.math.Rectangle;
import com.badlogic.gdx.scenes.scene2d.Actor;

public class GridSquare extends Actor {
    private int tileId;
    private int width;
    private int height;
    private char value;
    private int score;

    private TextureRegion tr;

    public GridSquare(int tileId, int width, int height) {
        this.tileId = tileId;
        this.width = width;
        this.height = height;
        // A blank space marks a square with no letter.
        value = ' ';
        tr = new TextureRegion(AssetLoader.gridSquare);
    }

    @Override
    public void draw(Batch batch, float parentAlpha) {
        // Drawn at the int width and height given at construction, while getBounds uses the
        // actor's own size, so the two agree only if setSize is given the same numbers.
        batch.draw(tr, getX(), getY(), width, height);
    }

    public void setRack() {
        // Switches the square's look to the rack texture; the change lasts for the life of the
        // object.
        tr = new TextureRegion(AssetLoader.rackSquare);
    }

    public void setTileID(int tileId) {
        this.tileId = tileId;
    }

    public void setValue(char value) {
        this.value = value;
    }

    public void setScore(int score) {
        this.score = score;
    }

    public int getTileID() {
        return tileId;
    }

    public char getValue() {
        return value;
    }

    public int getScore() {
        return score;
    }

    public Rectangle getBounds() {
        // Each coordinate is cut to an int, so a square at x 10.7 reports bounds starting at 10.
        return new Rectangle((int) getX(), (int) getY(), (int) getWidth(), (int) getHeight());
    }
}
