/*
 * Turns touch gestures into word selections on the letter grid. touchDown starts a new selection,
 * pan adds each tile the finger crosses, and panStop checks that the tiles form a straight line,
 * builds the word and asks the GameWorld whether it is a wanted word. The handler reads and writes
 * the world's selectedTiles list and its searchWord string, and it sets each tile's touched and
 * found flags along the way.
 */
package com.galravan.mmw.solve;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.Preferences;
import com.badlogic.gdx.audio.Sound;
import com.badlogic.gdx.input.GestureDetector.GestureListener;
import com.badlogic.gdx.math.Vector2;
import com.badlogic.gdx.scenes.scene2d.Actor;
import com.galravan.mmw.common.AssetLoader;

public class GestureHandler implements GestureListener {
    private GameWorld world;
    private SparkleMotion sparkleMotion;
    private boolean playSounds;

    /**
     * Read from AssetLoader when the handler is created, so assets must be loaded first;
     * Solve.create does this before building the screen.
     */
    private Sound correctWordFoundSound = AssetLoader.correctWordFoundSound;

    public GestureHandler(GameWorld world) {
        this.world = world;
        // The sparkle actor is looked up once by the name "SparkleMotion", so it must already be
        // on the stage when this handler is built.
        sparkleMotion = (SparkleMotion) world.getStage().getRoot().findActor("SparkleMotion");
        Preferences prefs = Gdx.app.getPreferences("com.galravan.mmw_preferences");
        // The sound preference is read once, with sounds on by default; later changes take effect
        // only when a new handler is built.
        playSounds = prefs.getBoolean("pref_play_sounds", true);
    }

    private Tile getTileAt(float x, float y) {
        // The hit test respects touchability, so the disabled particle actors never get in the
        // way.
        Actor actor = world.getStage().hit(x, y, true);
        Tile t = null;

        if (actor == null) return null;

        // Only an exact Tile counts; a subclass or any other actor gives null.
        if (actor.getClass().equals(Tile.class)) {
            t = (Tile) actor;

            // The extra bounds check drops hits where the point lies outside the tile's integer
            // bounds.
            if (!t.getBounds().contains(x, y)) t = null;
        }

        return t;
    }

    // --------------------------------------------------------------------------------------------
    // Is the selection a valid straight line of tiles ?
    // 1) Same Row with sequential col array
    // 2) Same Col with sequential row array
    // 3) Sequential row and col array
    // --------------------------------------------------------------------------------------------
    private boolean isValidSelection() {
        // Assumes at least one tile is selected; panStop only calls this with three or more.
        int size = world.selectedTiles.size();

        Tile firstTile = world.selectedTiles.get(0);
        Tile lastTile = world.selectedTiles.get(size - 1);

        Gdx.app.log("MMW-GestureHandler", "firstTile=" + firstTile.getValue());
        Gdx.app.log("MMW-GestureHandler", "lastTile=" + lastTile.getValue());
        Gdx.app.log("MMW-GestureHandler", "size=" + size);

        int startRow = firstTile.getRow();
        int endRow = lastTile.getRow();
        int startCol = firstTile.getCol();
        int endCol = lastTile.getCol();

        Gdx.app.log("MMW-GestureHandler", "startRow=" + startRow + ", endRow=" + endRow);
        Gdx.app.log("MMW-GestureHandler", "startCol=" + startCol + ", endCol=" + endCol);


        boolean isRowsSeqPlus, isRowsSeqMinus, isColsSeqPlus, isColsSeqMinus;

        // Checking only the end tiles picks the direction, and the offset 0 check then makes sure
        // every tile stays on that row. For tiles at (2,3), (2,4), (2,5), the columns step by +1
        // and the rows stay 2, so the selection is valid.
        if (startRow == endRow) {   // horizontal
            isColsSeqPlus = isColsSequential(1);
            isColsSeqMinus = isColsSequential(-1);
            return (isColsSeqPlus || isColsSeqMinus) && isRowsSequential(0);
        }
        else if (startCol == endCol) {  // vertical
            isRowsSeqPlus = isRowsSequential(1);
            isRowsSeqMinus = isRowsSequential(-1);
            return (isRowsSeqPlus || isRowsSeqMinus) && isColsSequential(0);

        } else {    // diagonal
            isRowsSeqPlus = isRowsSequential(1);
            isRowsSeqMinus = isRowsSequential(-1);
            isColsSeqPlus = isColsSequential(1);
            isColsSeqMinus = isColsSequential(-1);

            // Both axes must step by exactly one in either direction, as in (1,1), (2,2), (3,3).
            return (isRowsSeqPlus || isRowsSeqMinus) && (isColsSeqPlus || isColsSeqMinus);
        }
    }

    /**
     * True only if each row differs from the one before by exactly offset, with tiles taken in
     * selection order; it returns at the first mismatch, and a single tile passes.
     */
    private boolean isRowsSequential(int offset) {
        boolean result = true;

        int previousRow = world.selectedTiles.get(0).getRow();
        int rowPlus;

        for (int tileIndex = 1; tileIndex < world.selectedTiles.size(); tileIndex++) {
            rowPlus = world.selectedTiles.get(tileIndex).getRow();

            if (rowPlus != (previousRow + offset)) {
                Gdx.app.log("MMW-GestureHandler", "isRowsSequential(" + offset + ")=false");
                result = false;
                return result;
            }
            previousRow = rowPlus;
        }

        Gdx.app.log("MMW-GestureHandler", "isRowsSequential(" + offset + ")=true");
        return result;
    }

    /**
     * Column counterpart of isRowsSequential with the same rules.
     */
    private boolean isColsSequential(int offset) {
        boolean result = true;

        int previousCol = world.selectedTiles.get(0).getCol();
        int colPlus;

        for (int tileIndex = 1; tileIndex < world.selectedTiles.size(); tileIndex++) {
            colPlus = world.selectedTiles.get(tileIndex).getCol();

            if (colPlus != (previousCol + offset)) {
                Gdx.app.log("MMW-GestureHandler", "isColsSequential(" + offset + ")=false");
                result = false;
                return result;
            }
            previousCol = colPlus;
        }

        Gdx.app.log("MMW-GestureHandler", "isColsSequential(" + offset + ")=true");
        return result;
    }

    @Override
    public boolean touchDown(float screenX, float screenY, int pointer, int button) {
        Gdx.app.log("MMW-GestureHandler", "touchDown: x=" + screenX + ", y=" + screenY);

        // Any earlier selection is cleared and its highlights removed before the new touch is
        // read.
        for (int i = 0; i < world.selectedTiles.size(); i++) {
            world.selectedTiles.get(i).setIsTouched(false);
        }

        world.selectedTiles.clear();
        world.searchWord = "";

        Vector2 vec2 = new Vector2(screenX, screenY);
        // Gesture coordinates are in screen space with y pointing down, so they must be turned
        // into stage coordinates before the hit test.
        vec2 = world.getStage().screenToStageCoordinates(vec2);
        screenX = vec2.x;
        screenY = vec2.y;

        // Get tile
        Tile touchedTile = getTileAt(screenX, screenY);

        int tileId;
        char value;
        int row;
        int col;

        if (touchedTile != null) {
            tileId = touchedTile.getTileId();
            value = touchedTile.getValue();
            row = touchedTile.getRow();
            col = touchedTile.getCol();

            if (!world.selectedTiles.contains(touchedTile)) {
                world.selectedTiles.add(touchedTile);
                touchedTile.setIsTouched(true);

                Gdx.app.log("MMW-GestureHandler", "touchDown touched: tileId=" + tileId + ", value=" + value + ", row=" + row + ", col=" + col);
            }
        }

        // Returns false, so the event is reported as not handled.
        return false;
    }

    @Override
    public boolean tap(float screenX, float screenY, int count, int button) {
        return false;
    }

    @Override
    public boolean longPress(float x, float y) {
        return false;
    }

    @Override
    public boolean fling(float velocityX, float velocityY, int button) {
        return false;
    }

    /**
     * Tiles are added in the order the finger reaches them, with no check for adjacency; the shape
     * is judged only in panStop.
     */
    @Override
    public boolean pan(float screenX, float screenY, float deltaX, float deltaY) {
        Gdx.app.log("MMW-GestureHandler", "pan: x=" + screenX + ", y=" + screenY);

        Vector2 vec2 = new Vector2(screenX, screenY);
        vec2 = world.getStage().screenToStageCoordinates(vec2);
        screenX = vec2.x;
        screenY = vec2.y;

        // Get tile
        Tile touchedTile = getTileAt(screenX, screenY);

        int tileId;
        char value;
        int row;
        int col;

        if (touchedTile != null) {
            tileId = touchedTile.getTileId();
            value = touchedTile.getValue();
            row = touchedTile.getRow();
            col = touchedTile.getCol();

            // The contains check stops a tile from being added twice when the finger passes over
            // it more than once.
            if (!world.selectedTiles.contains(touchedTile)) {
                world.selectedTiles.add(touchedTile);
                touchedTile.setIsTouched(true);

                Gdx.app.log("MMW-GestureHandler", "pan touched: tileId=" + tileId + ", value=" + value + ", row=" + row + ", col=" + col);
            }
        }

        return false;
    }

    @Override
    public boolean panStop(float screenX, float screenY, int pointer, int button) {
        Gdx.app.log("MMW-GestureHandler", "panStop");

        // Selections of fewer than three tiles are dropped without a lookup.
        if (world.selectedTiles.size() < 3) {
            for (int i = 0; i < world.selectedTiles.size(); i++) {
                world.selectedTiles.get(i).setIsTouched(false);
            }

            world.selectedTiles.clear();
            world.searchWord = "";
            return false;
        }

        if (isValidSelection()) {
            for (int i = 0; i < world.selectedTiles.size(); i++) {
                // Letters are joined in selection order, so a right-to-left swipe over C, A, T
                // builds "TAC".
                world.searchWord += world.selectedTiles.get(i).getValue();
            }

            Gdx.app.log("MMW-GestureHandler", "searchWord=" + world.searchWord);

            // World.searchWord decides whether the word counts; on a match the tiles stay marked
            // as part of a found word.
            if (world.searchWord(world.searchWord)) {
                for (int i = 0; i < world.selectedTiles.size(); i++) {
                    world.selectedTiles.get(i).setIsPartOfFoundWord(true);
                    world.selectedTiles.get(i).setIsTouched(false);
                }

                world.addToFoundWords(world.searchWord);

                // The sparkle goes on the middle tile: 5 tiles give index 2, and 4 tiles also give
                // index 2, which is the third tile. It is offset 20 units from that tile's corner.
                int sparkleTileIndex = world.selectedTiles.size() / 2;

                float posX = world.selectedTiles.get(sparkleTileIndex).getX() + 20;
                float posY = world.selectedTiles.get(sparkleTileIndex).getY() + 20;

                sparkleMotion.setPosition(posX, posY);
                sparkleMotion.start();

                if (playSounds) correctWordFoundSound.play();
            } else {
                for (int i = 0; i < world.selectedTiles.size(); i++) {
                    world.selectedTiles.get(i).setIsTouched(false);
                }
            }

            // Every path past the size check ends by clearing the selection and the word, so the
            // next gesture starts empty.
            world.selectedTiles.clear();
            world.searchWord = "";
        } else {
            for (int i = 0; i < world.selectedTiles.size(); i++) {
                world.selectedTiles.get(i).setIsTouched(false);
            }

            world.selectedTiles.clear();
            world.searchWord = "";
        }

        return false;
    }

    @Override
    public boolean zoom(float initialDistance, float distance) {
        return false;
    }

    @Override
    public boolean pinch(Vector2 initialPointer1, Vector2 initialPointer2, Vector2 pointer1, Vector2 pointer2) {
        return false;
    }

    @Override
    public void pinchStop() {
    }

}
