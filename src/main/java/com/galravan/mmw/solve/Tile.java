/*
 * Represents one letter tile of a grid as a scene2d Actor that draws a 48-pixel texture chosen
 * from AssetLoader by letter and colour, and reports a smaller centred touch rectangle. The
 * texture is picked by setTileGraphic, which the constructor calls once and each later colour
 * change reruns through setTileColor. setIsTouched and setIsPartOfFoundWord each store a flag and
 * then call switchTileColor, which turns the two flags into one of three colours, so the drawn
 * texture follows the latest flag state. Row and column are plain stored values that callers may
 * change without touching the graphic.
 */
package com.galravan.mmw.solve;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.graphics.g2d.Batch;
import com.badlogic.gdx.graphics.g2d.TextureRegion;
import com.badlogic.gdx.math.Rectangle;
import com.badlogic.gdx.scenes.scene2d.Actor;
import com.galravan.mmw.common.AssetLoader;

/**
 * Adds no input listener of its own; getBounds is the only touch-related member.
 */
public class Tile extends Actor {
	/**
	 * Rebuilt on every colour change; draw renders whatever region is current.
	 */
	private TextureRegion textureRegion;
	
	private int tileId;
	/**
	 * Set to a space whenever setTileGraphic finds no texture for the letter or colour, and that
	 * space then sticks through later colour changes because setTileColor passes this field back
	 * in.
	 */
	private char value;
	/**
	 * Holds the colour given at construction; setTileColor and the flag setters do not update it.
	 */
	private String color;
	/**
	 * Grid position kept only as data; setRow and setCol change it without moving the actor or its
	 * texture.
	 */
	private int row;
	private int col;
	
	// For this tile's touch/click area
	private int touchSize;
	
	/**
	 * Checked before isPartOfFoundWord in switchTileColor, so a touched tile shows yellow even if
	 * it belongs to a found word.
	 */
	private boolean isTouched;
	private boolean isPartOfFoundWord;
	
	/**
	 * tileColor must not be null, since setTileGraphic calls toLowerCase on it; the letter must be
	 * an uppercase A to Z to get a lettered texture.
	 */
	public Tile(int tileId, char tile_letter, String tileColor, int row, int col) {
		this.tileId = tileId;
		this.value = tile_letter;
		this.color = tileColor;
		this.row = row;
		this.col = col;
		
		Gdx.app.getPreferences("com.galravan.mmw_preferences");
		// 30 of the 48 drawn pixels, so getBounds leaves a 9-pixel margin on each side.
		touchSize = 30;
		
		// Runs here so textureRegion is set before the first draw.
		setTileGraphic(tileColor, tile_letter);
		
		// Both flags start false, which matches the passed colour only when it is white; the first
		// flag setter call switches the texture to the flag-derived colour.
		isTouched = false;
		isPartOfFoundWord = false;
	}
	
	/**
	 * The colour match is case-insensitive, so "Yellow" and "YELLOW" both work, but the letter
	 * test is exact: a lowercase 'a' falls to the blank branch. Example: ("green", 'Q') yields the
	 * green Q texture, while ("green", '?') yields the blank green texture and sets value to ' '.
	 * Each call wraps the chosen AssetLoader texture in a new TextureRegion.
	 */
	private void setTileGraphic(String tileColor, char letter) {
		
		if(tileColor.toLowerCase().equals("white")) {
			
			if(letter == 'A') {
				textureRegion = new TextureRegion(AssetLoader.tileA_white_ns);
			}
			else if(letter == 'B') {
				textureRegion = new TextureRegion(AssetLoader.tileB_white_ns);
			}
			else if(letter == 'C') {
				textureRegion = new TextureRegion(AssetLoader.tileC_white_ns);
			}
			else if(letter == 'D') {
				textureRegion = new TextureRegion(AssetLoader.tileD_white_ns);
			}
			else if(letter == 'E') {
				textureRegion = new TextureRegion(AssetLoader.tileE_white_ns);
			}
			else if(letter == 'F') {
				textureRegion = new TextureRegion(AssetLoader.tileF_white_ns);
			}
			else if(letter == 'G') {
				textureRegion = new TextureRegion(AssetLoader.tileG_white_ns);
			}
			else if(letter == 'H') {
				textureRegion = new TextureRegion(AssetLoader.tileH_white_ns);
			}
			else if(letter == 'I') {
				textureRegion = new TextureRegion(AssetLoader.tileI_white_ns);
			}
			else if(letter == 'J') {
				textureRegion = new TextureRegion(AssetLoader.tileJ_white_ns);
			}
			else if(letter == 'K') {
				textureRegion = new TextureRegion(AssetLoader.tileK_white_ns);
			}
			else if(letter == 'L') {
				textureRegion = new TextureRegion(AssetLoader.tileL_white_ns);
			}
			else if(letter == 'M') {
				textureRegion = new TextureRegion(AssetLoader.tileM_white_ns);
			}
			else if(letter == 'N') {
				textureRegion = new TextureRegion(AssetLoader.tileN_white_ns);
			}
			else if(letter == 'O') {
				textureRegion = new TextureRegion(AssetLoader.tileO_white_ns);
			}
			else if(letter == 'P') {
				textureRegion = new TextureRegion(AssetLoader.tileP_white_ns);
			}
			else if(letter == 'Q') {
				textureRegion = new TextureRegion(AssetLoader.tileQ_white_ns);
			}
			else if(letter == 'R') {
				textureRegion = new TextureRegion(AssetLoader.tileR_white_ns);
			}
			else if(letter == 'S') {
				textureRegion = new TextureRegion(AssetLoader.tileS_white_ns);
			}
			else if(letter == 'T') {
				textureRegion = new TextureRegion(AssetLoader.tileT_white_ns);
			}
			else if(letter == 'U') {
				textureRegion = new TextureRegion(AssetLoader.tileU_white_ns);
			}
			else if(letter == 'V') {
				textureRegion = new TextureRegion(AssetLoader.tileV_white_ns);
			}
			else if(letter == 'W') {
				textureRegion = new TextureRegion(AssetLoader.tileW_white_ns);
			}
			else if(letter == 'X') {
				textureRegion = new TextureRegion(AssetLoader.tileX_white_ns);
			}
			else if(letter == 'Y') {
				textureRegion = new TextureRegion(AssetLoader.tileY_white_ns);
			}
			else if(letter == 'Z') {
				textureRegion = new TextureRegion(AssetLoader.tileZ_white_ns);
			}
			else {
				// Non-letter input becomes a blank tile in both texture and value, so getValue
				// then returns a space.
				value = ' ';
				textureRegion = new TextureRegion(AssetLoader.tileBlank_white_ns);
			}
		} // Done with "white" cases
		
		else if(tileColor.toLowerCase().equals("yellow")) {
				
			if(letter == 'A') {
				textureRegion = new TextureRegion(AssetLoader.tileA_yellow_ns);
			}
			else if(letter == 'B') {
				textureRegion = new TextureRegion(AssetLoader.tileB_yellow_ns);
			}
			else if(letter == 'C') {
				textureRegion = new TextureRegion(AssetLoader.tileC_yellow_ns);
			}
			else if(letter == 'D') {
				textureRegion = new TextureRegion(AssetLoader.tileD_yellow_ns);
			}
			else if(letter == 'E') {
				textureRegion = new TextureRegion(AssetLoader.tileE_yellow_ns);
			}
			else if(letter == 'F') {
				textureRegion = new TextureRegion(AssetLoader.tileF_yellow_ns);
			}
			else if(letter == 'G') {
				textureRegion = new TextureRegion(AssetLoader.tileG_yellow_ns);
			}
			else if(letter == 'H') {
				textureRegion = new TextureRegion(AssetLoader.tileH_yellow_ns);
			}
			else if(letter == 'I') {
				textureRegion = new TextureRegion(AssetLoader.tileI_yellow_ns);
			}
			else if(letter == 'J') {
				textureRegion = new TextureRegion(AssetLoader.tileJ_yellow_ns);
			}
			else if(letter == 'K') {
				textureRegion = new TextureRegion(AssetLoader.tileK_yellow_ns);
			}
			else if(letter == 'L') {
				textureRegion = new TextureRegion(AssetLoader.tileL_yellow_ns);
			}
			else if(letter == 'M') {
				textureRegion = new TextureRegion(AssetLoader.tileM_yellow_ns);
			}
			else if(letter == 'N') {
				textureRegion = new TextureRegion(AssetLoader.tileN_yellow_ns);
			}
			else if(letter == 'O') {
				textureRegion = new TextureRegion(AssetLoader.tileO_yellow_ns);
			}
			else if(letter == 'P') {
				textureRegion = new TextureRegion(AssetLoader.tileP_yellow_ns);
			}
			else if(letter == 'Q') {
				textureRegion = new TextureRegion(AssetLoader.tileQ_yellow_ns);
			}
			else if(letter == 'R') {
				textureRegion = new TextureRegion(AssetLoader.tileR_yellow_ns);
			}
			else if(letter == 'S') {
				textureRegion = new TextureRegion(AssetLoader.tileS_yellow_ns);
			}
			else if(letter == 'T') {
				textureRegion = new TextureRegion(AssetLoader.tileT_yellow_ns);
			}
			else if(letter == 'U') {
				textureRegion = new TextureRegion(AssetLoader.tileU_yellow_ns);
			}
			else if(letter == 'V') {
				textureRegion = new TextureRegion(AssetLoader.tileV_yellow_ns);
			}
			else if(letter == 'W') {
				textureRegion = new TextureRegion(AssetLoader.tileW_yellow_ns);
			}
			else if(letter == 'X') {
				textureRegion = new TextureRegion(AssetLoader.tileX_yellow_ns);
			}
			else if(letter == 'Y') {
				textureRegion = new TextureRegion(AssetLoader.tileY_yellow_ns);
			}
			else if(letter == 'Z') {
				textureRegion = new TextureRegion(AssetLoader.tileZ_yellow_ns);
			}
			else {
				value = ' ';
				textureRegion = new TextureRegion(AssetLoader.tileBlank_yellow_ns);
			}
				
		} // Done with "yellow" cases
		
		else if(tileColor.toLowerCase().equals("green")) {
			
			if(letter == 'A') {
				textureRegion = new TextureRegion(AssetLoader.tileA_green_ns);
			}
			else if(letter == 'B') {
				textureRegion = new TextureRegion(AssetLoader.tileB_green_ns);
			}
			else if(letter == 'C') {
				textureRegion = new TextureRegion(AssetLoader.tileC_green_ns);
			}
			else if(letter == 'D') {
				textureRegion = new TextureRegion(AssetLoader.tileD_green_ns);
			}
			else if(letter == 'E') {
				textureRegion = new TextureRegion(AssetLoader.tileE_green_ns);
			}
			else if(letter == 'F') {
				textureRegion = new TextureRegion(AssetLoader.tileF_green_ns);
			}
			else if(letter == 'G') {
				textureRegion = new TextureRegion(AssetLoader.tileG_green_ns);
			}
			else if(letter == 'H') {
				textureRegion = new TextureRegion(AssetLoader.tileH_green_ns);
			}
			else if(letter == 'I') {
				textureRegion = new TextureRegion(AssetLoader.tileI_green_ns);
			}
			else if(letter == 'J') {
				textureRegion = new TextureRegion(AssetLoader.tileJ_green_ns);
			}
			else if(letter == 'K') {
				textureRegion = new TextureRegion(AssetLoader.tileK_green_ns);
			}
			else if(letter == 'L') {
				textureRegion = new TextureRegion(AssetLoader.tileL_green_ns);
			}
			else if(letter == 'M') {
				textureRegion = new TextureRegion(AssetLoader.tileM_green_ns);
			}
			else if(letter == 'N') {
				textureRegion = new TextureRegion(AssetLoader.tileN_green_ns);
			}
			else if(letter == 'O') {
				textureRegion = new TextureRegion(AssetLoader.tileO_green_ns);
			}
			else if(letter == 'P') {
				textureRegion = new TextureRegion(AssetLoader.tileP_green_ns);
			}
			else if(letter == 'Q') {
				textureRegion = new TextureRegion(AssetLoader.tileQ_green_ns);
			}
			else if(letter == 'R') {
				textureRegion = new TextureRegion(AssetLoader.tileR_green_ns);
			}
			else if(letter == 'S') {
				textureRegion = new TextureRegion(AssetLoader.tileS_green_ns);
			}
			else if(letter == 'T') {
				textureRegion = new TextureRegion(AssetLoader.tileT_green_ns);
			}
			else if(letter == 'U') {
				textureRegion = new TextureRegion(AssetLoader.tileU_green_ns);
			}
			else if(letter == 'V') {
				textureRegion = new TextureRegion(AssetLoader.tileV_green_ns);
			}
			else if(letter == 'W') {
				textureRegion = new TextureRegion(AssetLoader.tileW_green_ns);
			}
			else if(letter == 'X') {
				textureRegion = new TextureRegion(AssetLoader.tileX_green_ns);
			}
			else if(letter == 'Y') {
				textureRegion = new TextureRegion(AssetLoader.tileY_green_ns);
			}
			else if(letter == 'Z') {
				textureRegion = new TextureRegion(AssetLoader.tileZ_green_ns);
			}
			else {
				value = ' ';
				textureRegion = new TextureRegion(AssetLoader.tileBlank_green_ns);
			}
		} // Done with "green" cases
		
		else {
			// An unrecognised colour name gives a blank white tile and also clears the letter even
			// when the letter was valid; for example ("red", 'A') ends as a blank with value ' '.
			value = ' ';
			textureRegion = new TextureRegion(AssetLoader.tileBlank_white_ns);
		}
		
	} // End setTileGraphic()

	
	/**
	 * Priority is touched, then found, then plain: touched and found gives yellow, found only
	 * gives green, neither gives white. Clearing touch on a found-word tile therefore returns it
	 * to green, not white.
	 */
	private void switchTileColor() {
		if(isTouched) {
			setTileColor("yellow");
		}
		else if(isPartOfFoundWord) {
			setTileColor("green");
		}
		else {
			setTileColor("white");
		}
	}
	
	@Override
	public void draw(Batch batch, float parentAlpha) {
		// The size is fixed at 48 by 48 regardless of the actor's width and height, which
		// getBounds also assumes.
		batch.draw(textureRegion, this.getX(), this.getY(), 48f, 48f);
	}
	
	@Override
	public void act(float delta) {
		super.act(delta);
	}

	/**
	 * Reuses the current value, so a tile already blanked cannot regain a letter through this
	 * call.
	 */
	public void setTileColor(String col) {
		this.setTileGraphic(col, value);
	}
	
	public void setRow(int newRow) {
		row = newRow;
	}
	
	public void setCol(int newCol) {
		col = newCol;
	}
	
	public void setIsTouched(boolean touched) {
		isTouched = touched;
		switchTileColor();
	}
	
	public void setIsPartOfFoundWord(boolean isPartOf) {
		isPartOfFoundWord = isPartOf;
		switchTileColor();
	}
	
	public int getTileId() {
		return tileId;
	}
	
	public char getValue() {
		return value;
	}
	
	public int getRow() {
		return row;
	}
	
	public int getCol() {
		return col;
	}
	
	// For touch recognition
	public Rectangle getBounds() {
		// Center on the 48px tile
		int offset = (48 - touchSize) / 2;
		
		// offset is (48 - 30) / 2 = 9, so an actor at (100.7, 200) yields a 30 by 30 rectangle at
		// (109, 209); the int casts drop the fractional position before the offset is added.
		return new Rectangle((int)this.getX() + offset, (int)this.getY() + offset, touchSize, touchSize);
	}
	
}
