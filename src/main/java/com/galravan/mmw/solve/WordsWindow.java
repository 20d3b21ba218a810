/*
 * Builds a scrolling list of the words to find, one label per word, inside a padded background
 * table that it adds straight to the world's stage, and recolours a word's label once it is found.
 * The constructor does all layout in one pass, with wordLabels index-aligned with wordsToFind.
 * strikeWord only swaps label styles, so the list's contents and order stay as built.
 */
package com.galravan.mmw.solve;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.graphics.g2d.Batch;
import com.badlogic.gdx.graphics.g2d.BitmapFont;
import com.badlogic.gdx.scenes.scene2d.Actor;
import com.badlogic.gdx.scenes.scene2d.ui.Label;
import com.badlogic.gdx.scenes.scene2d.ui.Label.LabelStyle;
import com.badlogic.gdx.scenes.scene2d.ui.ScrollPane;
import com.badlogic.gdx.scenes.scene2d.ui.ScrollPane.ScrollPaneStyle;
import com.badlogic.gdx.scenes.scene2d.ui.Skin;
import com.badlogic.gdx.scenes.scene2d.ui.Table;
import com.badlogic.gdx.scenes.scene2d.utils.NinePatchDrawable;
import com.badlogic.gdx.utils.Align;
import com.galravan.mmw.common.AssetLoader;
import com.galravan.mmw.common.FoundWord;

import java.util.ArrayList;

public class WordsWindow extends Actor {
	private GameWorld world;
	
	private ArrayList<FoundWord> wordsToFind;
	
	// Graphics
	private NinePatchDrawable bg;
	private BitmapFont font;
	private Skin skin;
	private LabelStyle normalWordStyle;
	private LabelStyle foundWordStyle;
	
	private Table layoutTable;
	
	private Table scrollTable; // Inside a ScrollPane
	private Label[] wordLabels;
	private ScrollPaneStyle scrollPaneStyle;
	private ScrollPane scroller;
	
	
	public WordsWindow(
			final GameWorld world, ArrayList<FoundWord> wordsToFind, float x, float y, float width, float height) {
		this.world = world;
		this.wordsToFind = wordsToFind;
		
		bg = AssetLoader.wordsWindowBg;
		
		font = AssetLoader.arial32;
		// Changes the colour on the font object held by AssetLoader itself, not on a copy.
		font.setColor(Color.BLACK);
		skin = AssetLoader.defaultSkin;
		normalWordStyle = new LabelStyle(font, Color.BLACK);
		foundWordStyle = new LabelStyle(font, Color.valueOf("00CC00")); // Green
		
		layoutTable = new Table(skin);
		layoutTable.setPosition(x, y);
		layoutTable.setWidth(width);
		layoutTable.setHeight(height);
		layoutTable.align(Align.center);
		layoutTable.pad(4f);
		layoutTable.setBackground(bg);
		
		scrollTable = new Table(skin);
		scrollTable.align(Align.center);
		
		// One label per entry; an empty list gives an empty scroll table.
		wordLabels = new Label[wordsToFind.size()];
		
		for(int i = 0; i < wordsToFind.size(); i++) {
			String word = wordsToFind.get(i).getWord();
			
			wordLabels[i] = new Label(word, normalWordStyle);
			
			scrollTable.add(wordLabels[i]).pad(0, 4f, 0, 4f);
			scrollTable.row(); // Tell the table that no more cells are under this one, i.e. do line break
			
			Gdx.app.log("MMW-Solve-WordsWindow", "Added word: " + word);
		} // End for()
		
		scrollPaneStyle = new ScrollPaneStyle();
		scrollPaneStyle.vScrollKnob = AssetLoader.defaultSkin.getDrawable("default-scroll");
		scrollPaneStyle.background = AssetLoader.scrollBg;
		scroller = new ScrollPane(scrollTable, scrollPaneStyle);
		// Vertical scrolling is forced even when all words fit, and the bar stays visible because
		// fading is turned off.
		scroller.setForceScroll(false, true); // forceScrollX, forceScrollY
		scroller.setFadeScrollBars(false);
		
		layoutTable.add(scroller).size(width, height).pad(4.0f, 0 , 0, 0);
		layoutTable.row();
		
		// The table goes onto the stage itself, not under this actor, so its placement comes from
		// the x and y arguments rather than from this actor's bounds.
		this.world.getStage().addActor(layoutTable);
	}

	/**
	 * Uses this actor's own position and size, which the constructor does not set, independently
	 * of layoutTable and the background it draws.
	 */
	@Override
	public void draw(Batch batch, float parentAlpha) {
		// Draw the background of the window; everything will be on top
		bg.draw(batch, this.getX(), this.getY(), this.getWidth(), this.getHeight());
	}
	
	// Show a found word in the found-word style
	public void strikeWord(String word) {
		
		// Only the first label with matching text is restyled; repeated calls with the same text
		// keep hitting that first copy, and an unknown word changes nothing.
		for(int i = 0; i < wordLabels.length; i++) {
			if(wordLabels[i].textEquals(word)) {
				wordLabels[i].setStyle(foundWordStyle);
				break;
			}
		}
		
	}

}
