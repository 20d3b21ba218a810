/*
 * Loads every image, font, skin, particle effect and sound the game draws or plays, plus a
 * preferences store, and exposes them as static fields that other code reads directly. A caller
 * runs load() once, which fills the fields in a fixed sequence, and later runs dispose(), which
 * releases the GPU and audio resources behind most of them. Until load() has run, every public
 * field is null. Raw textures stay private, and callers get views onto them: fixed-size
 * TextureRegions, stretchable NinePatchDrawables, and letter tiles cut from six five-column sprite
 * sheets. The button style reads from the button atlas and the 28-pixel font, so both are loaded
 * before the style is built.
 */
package com.galravan.mmw.common;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.Preferences;
import com.badlogic.gdx.audio.Sound;
import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.graphics.Texture;
import com.badlogic.gdx.graphics.Texture.TextureFilter;
import com.badlogic.gdx.graphics.g2d.BitmapFont;
import com.badlogic.gdx.graphics.g2d.NinePatch;
import com.badlogic.gdx.graphics.g2d.ParticleEffect;
import com.badlogic.gdx.graphics.g2d.TextureAtlas;
import com.badlogic.gdx.graphics.g2d.TextureRegion;
import com.badlogic.gdx.scenes.scene2d.ui.Skin;
import com.badlogic.gdx.scenes.scene2d.ui.TextButton.TextButtonStyle;
import com.badlogic.gdx.scenes.scene2d.utils.NinePatchDrawable;

/**
 * Holds only static members, so all state is global. Every screen that reads a field sees the same
 * object, and reassigning a field changes it for every later reader.
 */
public class AssetLoader {
	
	/**
	 * The private texture owns the pixel data for the grid cell image. The public region is only a
	 * 40 by 40 view onto it, so disposing the texture leaves the region with nothing to draw.
	 */
	private static Texture gridSquareTexture;
	public static TextureRegion gridSquare;

	/**
	 * Same pairing as the grid square. The private texture owns the pixels and dispose() releases
	 * it, while callers use only the 40 by 40 region.
	 */
	private static Texture markedGridSquareTexture;
	public static TextureRegion markedGridSquare;
	
	/**
	 * Same pairing again: the texture is released in dispose(), and the region is the 40 by 40
	 * view that callers draw.
	 */
	private static Texture rackSquareTexture;
	public static TextureRegion rackSquare;
	
	/**
	 * Backgrounds come in threes: a texture that owns the pixels, a NinePatch built from it, and
	 * the NinePatchDrawable that scene2d widgets accept as a background. Only the drawable is
	 * public, so callers never handle the patch or texture directly.
	 */
	private static Texture bgTexture;
	private static NinePatch bgPatch;
	public static NinePatchDrawable bg;
	
	private static Texture scoreboardBgTexture;
	private static NinePatch scoreboardBgPatch;
	public static NinePatchDrawable scoreboardBg;
	
	private static Texture gameDlgBgTexture;
	private static NinePatch gameDlgBgPatch;
	public static NinePatchDrawable gameDlgBg;
	
	private static Texture playersBgTexture;
	private static NinePatch playersBgPatch;
	public static NinePatchDrawable playersBg;
	
	private static Texture timerBgTexture;
	private static NinePatch timerBgPatch;
	public static NinePatchDrawable timerBg;
	
	/**
	 * Loaded the same way as timerBg, so either drawable can be set as the same widget's
	 * background without changing its layout code.
	 */
	private static Texture timerRedBgTexture;
	private static NinePatch timerRedBgPatch;
	public static NinePatchDrawable timerRedBg;
	
	private static Texture navigatorBgTexture;
	private static NinePatch navigatorBgPatch;
	public static NinePatchDrawable navigatorBg;

	private static Texture scoreDialogBgTexture;
	private static NinePatch scoreDialogBgPatch;
	public static NinePatchDrawable scoreDialogBg;
	
	private static Texture buildBgTexture;
	private static NinePatch buildBgPatch;
	public static NinePatchDrawable buildBg;
	
	private static Texture solveBgTexture;
	private static NinePatch solveBgPatch;
	public static NinePatchDrawable solveBg;
	
	private static Texture scrollBgTexture;
	private static NinePatch scrollBgPatch;
	public static NinePatchDrawable scrollBg;
	
	private static Texture wordsWindowBgTexture;
	private static NinePatch wordsWindowBgPatch;
	public static NinePatchDrawable wordsWindowBg;
	
	/**
	 * Each icon texture backs one 72 by 72 region taken from its top-left corner.
	 */
	private static Texture infoIconTexture;
	public static TextureRegion infoIcon;
	
	private static Texture errorIconTexture;
	public static TextureRegion errorIcon;

	private static Texture questionIconTexture;
	public static TextureRegion questionIcon;

	private static Texture warningIconTexture;
	public static TextureRegion warningIcon;

	private static Texture appIconTexture;
	public static TextureRegion appIcon;

	/**
	 * Backs a single 254 by 51 region. It is the only non-square image region in this class.
	 */
	private static Texture timeUpTexture;
	public static TextureRegion timeUp;
	
	/**
	 * Letter sheet for the white tile set. Each of the 27 regions below is an 80 by 80 cell: the
	 * 26 letters A to Z and then the blank tile, laid out row by row, five cells wide.
	 */
	private static Texture lettersTextureWhite;
	public static TextureRegion tileA_white;
	public static TextureRegion tileB_white;
	public static TextureRegion tileC_white;
	public static TextureRegion tileD_white;
	public static TextureRegion tileE_white;
	public static TextureRegion tileF_white;
	public static TextureRegion tileG_white;
	public static TextureRegion tileH_white;
	public static TextureRegion tileI_white;
	public static TextureRegion tileJ_white;
	public static TextureRegion tileK_white;
	public static TextureRegion tileL_white;
	public static TextureRegion tileM_white;
	public static TextureRegion tileN_white;
	public static TextureRegion tileO_white;
	public static TextureRegion tileP_white;
	public static TextureRegion tileQ_white;
	public static TextureRegion tileR_white;
	public static TextureRegion tileS_white;
	public static TextureRegion tileT_white;
	public static TextureRegion tileU_white;
	public static TextureRegion tileV_white;
	public static TextureRegion tileW_white;
	public static TextureRegion tileX_white;
	public static TextureRegion tileY_white;
	public static TextureRegion tileZ_white;
	public static TextureRegion tileBlank_white;
	
	/**
	 * Same 27-region layout as the white sheet, cut from the yellow sheet image.
	 */
	private static Texture lettersTextureYellow;
	public static TextureRegion tileA_yellow;
	public static TextureRegion tileB_yellow;
	public static TextureRegion tileC_yellow;
	public static TextureRegion tileD_yellow;
	public static TextureRegion tileE_yellow;
	public static TextureRegion tileF_yellow;
	public static TextureRegion tileG_yellow;
	public static TextureRegion tileH_yellow;
	public static TextureRegion tileI_yellow;
	public static TextureRegion tileJ_yellow;
	public static TextureRegion tileK_yellow;
	public static TextureRegion tileL_yellow;
	public static TextureRegion tileM_yellow;
	public static TextureRegion tileN_yellow;
	public static TextureRegion tileO_yellow;
	public static TextureRegion tileP_yellow;
	public static TextureRegion tileQ_yellow;
	public static TextureRegion tileR_yellow;
	public static TextureRegion tileS_yellow;
	public static TextureRegion tileT_yellow;
	public static TextureRegion tileU_yellow;
	public static TextureRegion tileV_yellow;
	public static TextureRegion tileW_yellow;
	public static TextureRegion tileX_yellow;
	public static TextureRegion tileY_yellow;
	public static TextureRegion tileZ_yellow;
	public static TextureRegion tileBlank_yellow;
	
	/**
	 * Same 27-region layout again, cut from the green sheet image.
	 */
	private static Texture lettersTextureGreen;
	public static TextureRegion tileA_green;
	public static TextureRegion tileB_green;
	public static TextureRegion tileC_green;
	public static TextureRegion tileD_green;
	public static TextureRegion tileE_green;
	public static TextureRegion tileF_green;
	public static TextureRegion tileG_green;
	public static TextureRegion tileH_green;
	public static TextureRegion tileI_green;
	public static TextureRegion tileJ_green;
	public static TextureRegion tileK_green;
	public static TextureRegion tileL_green;
	public static TextureRegion tileM_green;
	public static TextureRegion tileN_green;
	public static TextureRegion tileO_green;
	public static TextureRegion tileP_green;
	public static TextureRegion tileQ_green;
	public static TextureRegion tileR_green;
	public static TextureRegion tileS_green;
	public static TextureRegion tileT_green;
	public static TextureRegion tileU_green;
	public static TextureRegion tileV_green;
	public static TextureRegion tileW_green;
	public static TextureRegion tileX_green;
	public static TextureRegion tileY_green;
	public static TextureRegion tileZ_green;
	public static TextureRegion tileBlank_green;
	
	/**
	 * The NS sheets repeat the three colours with the same 27-cell grid. They come from the
	 * noscore files, while the three sheets above come from the withscore files, so a tile can be
	 * drawn from either image at identical coordinates.
	 */
	private static Texture lettersTextureWhiteNS;
	public static TextureRegion tileA_white_ns;
	public static TextureRegion tileB_white_ns;
	public static TextureRegion tileC_white_ns;
	public static TextureRegion tileD_white_ns;
	public static TextureRegion tileE_white_ns;
	public static TextureRegion tileF_white_ns;
	public static TextureRegion tileG_white_ns;
	public static TextureRegion tileH_white_ns;
	public static TextureRegion tileI_white_ns;
	public static TextureRegion tileJ_white_ns;
	public static TextureRegion tileK_white_ns;
	public static TextureRegion tileL_white_ns;
	public static TextureRegion tileM_white_ns;
	public static TextureRegion tileN_white_ns;
	public static TextureRegion tileO_white_ns;
	public static TextureRegion tileP_white_ns;
	public static TextureRegion tileQ_white_ns;
	public static TextureRegion tileR_white_ns;
	public static TextureRegion tileS_white_ns;
	public static TextureRegion tileT_white_ns;
	public static TextureRegion tileU_white_ns;
	public static TextureRegion tileV_white_ns;
	public static TextureRegion tileW_white_ns;
	public static TextureRegion tileX_white_ns;
	public static TextureRegion tileY_white_ns;
	public static TextureRegion tileZ_white_ns;
	public static TextureRegion tileBlank_white_ns;
	
	/**
	 * Yellow counterpart of the white NS set, with the same cell positions.
	 */
	private static Texture lettersTextureYellowNS;
	public static TextureRegion tileA_yellow_ns;
	public static TextureRegion tileB_yellow_ns;
	public static TextureRegion tileC_yellow_ns;
	public static TextureRegion tileD_yellow_ns;
	public static TextureRegion tileE_yellow_ns;
	public static TextureRegion tileF_yellow_ns;
	public static TextureRegion tileG_yellow_ns;
	public static TextureRegion tileH_yellow_ns;
	public static TextureRegion tileI_yellow_ns;
	public static TextureRegion tileJ_yellow_ns;
	public static TextureRegion tileK_yellow_ns;
	public static TextureRegion tileL_yellow_ns;
	public static TextureRegion tileM_yellow_ns;
	public static TextureRegion tileN_yellow_ns;
	public static TextureRegion tileO_yellow_ns;
	public static TextureRegion tileP_yellow_ns;
	public static TextureRegion tileQ_yellow_ns;
	public static TextureRegion tileR_yellow_ns;
	public static TextureRegion tileS_yellow_ns;
	public static TextureRegion tileT_yellow_ns;
	public static TextureRegion tileU_yellow_ns;
	public static TextureRegion tileV_yellow_ns;
	public static TextureRegion tileW_yellow_ns;
	public static TextureRegion tileX_yellow_ns;
	public static TextureRegion tileY_yellow_ns;
	public static TextureRegion tileZ_yellow_ns;
	public static TextureRegion tileBlank_yellow_ns;
	
	/**
	 * Green counterpart of the white NS set, with the same cell positions.
	 */
	private static Texture lettersTextureGreenNS;
	public static TextureRegion tileA_green_ns;
	public static TextureRegion tileB_green_ns;
	public static TextureRegion tileC_green_ns;
	public static TextureRegion tileD_green_ns;
	public static TextureRegion tileE_green_ns;
	public static TextureRegion tileF_green_ns;
	public static TextureRegion tileG_green_ns;
	public static TextureRegion tileH_green_ns;
	public static TextureRegion tileI_green_ns;
	public static TextureRegion tileJ_green_ns;
	public static TextureRegion tileK_green_ns;
	public static TextureRegion tileL_green_ns;
	public static TextureRegion tileM_green_ns;
	public static TextureRegion tileN_green_ns;
	public static TextureRegion tileO_green_ns;
	public static TextureRegion tileP_green_ns;
	public static TextureRegion tileQ_green_ns;
	public static TextureRegion tileR_green_ns;
	public static TextureRegion tileS_green_ns;
	public static TextureRegion tileT_green_ns;
	public static TextureRegion tileU_green_ns;
	public static TextureRegion tileV_green_ns;
	public static TextureRegion tileW_green_ns;
	public static TextureRegion tileX_green_ns;
	public static TextureRegion tileY_green_ns;
	public static TextureRegion tileZ_green_ns;
	public static TextureRegion tileBlank_green_ns;
	
	/**
	 * defaultSkin is read from a JSON skin file. buttonSkin starts empty and holds only the
	 * regions of buttonAtlas, which buttonStyle looks up by name.
	 */
	public static Skin defaultSkin;
	public static Skin buttonSkin;
	
	/**
	 * Kept in its own field so dispose() can release it separately from buttonSkin, whose
	 * drawables reference its regions.
	 */
	public static TextureAtlas buttonAtlas;
	
	/**
	 * Five bitmap font sizes, each loaded from a pre-rendered .fnt file and its page image. The
	 * pixel size is fixed by the file, so larger text means scaling the font or reading a
	 * different field.
	 */
	public static BitmapFont arial24;
	public static BitmapFont arial28;
	public static BitmapFont arial32;
	public static BitmapFont arial48;
	public static BitmapFont arial64;
	
	/**
	 * Shared style for text buttons, built in load() from buttonSkin drawables and arial28. A
	 * scene2d button keeps a reference to the style object it is given, so changing a member here
	 * later affects every button built with it.
	 */
	public static TextButtonStyle buttonStyle;
	
	/**
	 * Preference store opened by name in load(). Values written through it persist only after
	 * flush() is called on it.
	 */
	public static Preferences prefs;
	
	/**
	 * Each particle effect is a single instance with its own running state, loaded once in load()
	 * and released in dispose().
	 */
	public static ParticleEffect pSparkle;
	public static ParticleEffect pSparkleMotion;
	
	/**
	 * Short clips loaded fully into memory by Gdx.audio.newSound. Each can be played many times
	 * through play() until dispose() releases it.
	 */
	public static Sound gameTimerSparkleSound, gameTimerClockSound, tileDropSound, correctWordFoundSound, scoreCountSound;
	
	/**
	 * Creates every asset in order and assigns the static fields. Textures, fonts and atlases
	 * upload to the GPU, so this needs a live OpenGL context: run it on the rendering thread after
	 * the application has started. Run it once per dispose(). A second call replaces every field
	 * with new objects, and nothing here releases the earlier ones. A missing or unreadable file
	 * makes the library throw, which leaves every field after that point unset.
	 */
	public static void load() {
		
	    // Each image follows the same three steps. Load the file from internal assets, then set
	    // linear filtering for both shrinking and enlarging so the image blends smoothly when
	    // drawn at a size other than its pixel size, then wrap it in a region or patch.
	    gridSquareTexture = new Texture(Gdx.files.internal("images/gridsquare.png"));
	    gridSquareTexture.setFilter(TextureFilter.Linear, TextureFilter.Linear);
	    // The region covers the 40 by 40 pixels starting at the top-left of the image. If the file
	    // is larger, only that corner is ever drawn.
	    gridSquare = new TextureRegion(gridSquareTexture, 0, 0, 40, 40);
	    
	    markedGridSquareTexture = new Texture(Gdx.files.internal("images/markedgridsquare.png"));
	    markedGridSquareTexture.setFilter(TextureFilter.Linear, TextureFilter.Linear);
	    markedGridSquare = new TextureRegion(markedGridSquareTexture, 0, 0, 40, 40);
	    
	    rackSquareTexture = new Texture(Gdx.files.internal("images/racksquare.png"));
	    rackSquareTexture.setFilter(TextureFilter.Linear, TextureFilter.Linear);
	    rackSquare = new TextureRegion(rackSquareTexture, 0, 0, 40, 40);
	    
	    bgTexture = new Texture(Gdx.files.internal("images/bg.png"));
	    bgTexture.setFilter(TextureFilter.Linear, TextureFilter.Linear);
	    // The one-argument NinePatch constructor gives a patch with only a centre part. The whole
	    // image is stretched to whatever size the widget draws it at, with no fixed borders.
	    bgPatch = new NinePatch(bgTexture);
	    // Scene2d tables and windows take this drawable as a background, and it takes its minimum
	    // width and height from the patch.
	    bg = new NinePatchDrawable(bgPatch);
	    
	    // Every background block below repeats the same texture, filter, patch and drawable steps
	    // with a different file. A new background needs all four lines, or its drawable is left
	    // null.
	    scoreboardBgTexture = new Texture(Gdx.files.internal("images/scoreboardbg.png"));
	    scoreboardBgTexture.setFilter(TextureFilter.Linear, TextureFilter.Linear);
	    scoreboardBgPatch = new NinePatch(scoreboardBgTexture);
	    scoreboardBg = new NinePatchDrawable(scoreboardBgPatch);
	    
	    gameDlgBgTexture = new Texture(Gdx.files.internal("images/gamedlgbg.png"));
	    gameDlgBgTexture.setFilter(TextureFilter.Linear, TextureFilter.Linear);
	    gameDlgBgPatch = new NinePatch(gameDlgBgTexture);
	    gameDlgBg = new NinePatchDrawable(gameDlgBgPatch);
	    
	    playersBgTexture = new Texture(Gdx.files.internal("images/playersbg.png"));
	    playersBgTexture.setFilter(TextureFilter.Linear, TextureFilter.Linear);
	    playersBgPatch = new NinePatch(playersBgTexture);
	    playersBg = new NinePatchDrawable(playersBgPatch);
	    
	    timerBgTexture = new Texture(Gdx.files.internal("images/timerbg.png"));
	    timerBgTexture.setFilter(TextureFilter.Linear, TextureFilter.Linear);
	    timerBgPatch = new NinePatch(timerBgTexture);
	    timerBg = new NinePatchDrawable(timerBgPatch);
	    
	    timerRedBgTexture = new Texture(Gdx.files.internal("images/timerredbg.png"));
	    timerRedBgTexture.setFilter(TextureFilter.Linear, TextureFilter.Linear);
	    timerRedBgPatch = new NinePatch(timerRedBgTexture);
	    timerRedBg = new NinePatchDrawable(timerRedBgPatch);
	    
	    navigatorBgTexture = new Texture(Gdx.files.internal("images/navigatorbg.png"));
	    navigatorBgTexture.setFilter(TextureFilter.Linear, TextureFilter.Linear);
	    navigatorBgPatch = new NinePatch(navigatorBgTexture);
	    navigatorBg = new NinePatchDrawable(navigatorBgPatch);
	    
	    scoreDialogBgTexture = new Texture(Gdx.files.internal("images/scoredlgbg.png"));
	    scoreDialogBgTexture.setFilter(TextureFilter.Linear, TextureFilter.Linear);
	    scoreDialogBgPatch = new NinePatch(scoreDialogBgTexture);
	    scoreDialogBg = new NinePatchDrawable(scoreDialogBgPatch);
	    
	    buildBgTexture = new Texture(Gdx.files.internal("images/buildbg.png"));
	    buildBgTexture.setFilter(TextureFilter.Linear, TextureFilter.Linear);
	    buildBgPatch = new NinePatch(buildBgTexture);
	    buildBg = new NinePatchDrawable(buildBgPatch);
	    
	    solveBgTexture = new Texture(Gdx.files.internal("images/solvebg.png"));
	    solveBgTexture.setFilter(TextureFilter.Linear, TextureFilter.Linear);
	    solveBgPatch = new NinePatch(solveBgTexture);
	    solveBg = new NinePatchDrawable(solveBgPatch);
	    
	    scrollBgTexture = new Texture(Gdx.files.internal("images/scrollbg.png"));
	    scrollBgTexture.setFilter(TextureFilter.Linear, TextureFilter.Linear);
	    scrollBgPatch = new NinePatch(scrollBgTexture);
	    scrollBg = new NinePatchDrawable(scrollBgPatch);
	    
	    wordsWindowBgTexture = new Texture(Gdx.files.internal("images/wordswindowbg.png"));
	    wordsWindowBgTexture.setFilter(TextureFilter.Linear, TextureFilter.Linear);
	    wordsWindowBgPatch = new NinePatch(wordsWindowBgTexture);
	    wordsWindowBg = new NinePatchDrawable(wordsWindowBgPatch);

	    //icons
	    infoIconTexture = new Texture(Gdx.files.internal("images/info.png"));
	    // Each icon region takes the top-left 72 by 72 pixels of its image, so a replacement icon
	    // file must place its artwork there.
	    infoIconTexture.setFilter(TextureFilter.Linear, TextureFilter.Linear);
	    infoIcon = new TextureRegion(infoIconTexture, 0, 0, 72, 72);
	    errorIconTexture = new Texture(Gdx.files.internal("images/error.png"));
	    errorIconTexture.setFilter(TextureFilter.Linear, TextureFilter.Linear);
	    errorIcon = new TextureRegion(errorIconTexture, 0, 0, 72, 72);
	    questionIconTexture = new Texture(Gdx.files.internal("images/question.png"));
	    questionIconTexture.setFilter(TextureFilter.Linear, TextureFilter.Linear);
	    questionIcon = new TextureRegion(questionIconTexture, 0, 0, 72, 72);
	    warningIconTexture = new Texture(Gdx.files.internal("images/warning.png"));
	    warningIconTexture.setFilter(TextureFilter.Linear, TextureFilter.Linear);
	    warningIcon = new TextureRegion(warningIconTexture, 0, 0, 72, 72);

	    appIconTexture = new Texture(Gdx.files.internal("images/ic_launcher.png"));
	    appIconTexture.setFilter(TextureFilter.Linear, TextureFilter.Linear);
	    // Uses the same 72 by 72 cut as the message icons.
	    appIcon = new TextureRegion(appIconTexture, 0, 0, 72, 72);
	    
	    timeUpTexture = new Texture(Gdx.files.internal("images/timeup.png"));
	    timeUpTexture.setFilter(TextureFilter.Linear, TextureFilter.Linear);
	    // A 254 by 51 region from the top-left corner of the time-up image.
	    timeUp = new TextureRegion(timeUpTexture, 0, 0, 254, 51);
        
	    // Cells are 80 pixels square, five per row, in alphabetical order. Letter index i (A = 0)
	    // sits at x = (i % 5) * 80, y = (i / 5) * 80. For M, i = 12 gives x = 2 * 80 = 160 and y =
	    // 2 * 80 = 160. Z, with i = 25, lands at (0, 400), and the blank takes the next cell,
	    // index 26, at (80, 400). Each sheet therefore needs at least 400 by 480 pixels.
	    lettersTextureWhite = new Texture(Gdx.files.internal("images/letterswhitewithscore.png"));
        lettersTextureWhite.setFilter(TextureFilter.Linear, TextureFilter.Linear);
        tileA_white = new TextureRegion(lettersTextureWhite, 0, 0, 80, 80);
        tileB_white = new TextureRegion(lettersTextureWhite, 80, 0, 80, 80);
        tileC_white = new TextureRegion(lettersTextureWhite, 160, 0, 80, 80);
        tileD_white = new TextureRegion(lettersTextureWhite, 240, 0, 80, 80);
        tileE_white = new TextureRegion(lettersTextureWhite, 320, 0, 80, 80);
        tileF_white = new TextureRegion(lettersTextureWhite, 0, 80, 80, 80);
        tileG_white = new TextureRegion(lettersTextureWhite, 80, 80, 80, 80);
        tileH_white = new TextureRegion(lettersTextureWhite, 160, 80, 80, 80);
        tileI_white = new TextureRegion(lettersTextureWhite, 240, 80, 80, 80);
        tileJ_white = new TextureRegion(lettersTextureWhite, 320, 80, 80, 80);
        tileK_white = new TextureRegion(lettersTextureWhite, 0, 160, 80, 80);
        tileL_white = new TextureRegion(lettersTextureWhite, 80, 160, 80, 80);
        tileM_white = new TextureRegion(lettersTextureWhite, 160, 160, 80, 80);
        tileN_white = new TextureRegion(lettersTextureWhite, 240, 160, 80, 80);
        tileO_white = new TextureRegion(lettersTextureWhite, 320, 160, 80, 80);
        tileP_white = new TextureRegion(lettersTextureWhite, 0, 240, 80, 80);
        tileQ_white = new TextureRegion(lettersTextureWhite, 80, 240, 80, 80);
        tileR_white = new TextureRegion(lettersTextureWhite, 160, 240, 80, 80);
        tileS_white = new TextureRegion(lettersTextureWhite, 240, 240, 80, 80);
        tileT_white = new TextureRegion(lettersTextureWhite, 320, 240, 80, 80);
        tileU_white = new TextureRegion(lettersTextureWhite, 0, 320, 80, 80);
        tileV_white = new TextureRegion(lettersTextureWhite, 80, 320, 80, 80);
        tileW_white = new TextureRegion(lettersTextureWhite, 160, 320, 80, 80);
        tileX_white = new TextureRegion(lettersTextureWhite, 240, 320, 80, 80);
        tileY_white = new TextureRegion(lettersTextureWhite, 320, 320, 80, 80);
        // Z starts the sixth row, and only two cells of that row are used.
        tileZ_white = new TextureRegion(lettersTextureWhite, 0, 400, 80, 80);
        // The blank tile takes the cell right after Z, index 26 in the same formula.
        tileBlank_white = new TextureRegion(lettersTextureWhite, 80, 400, 80, 80);
        
        // Same coordinates as the white sheet; only the image file differs. A change to the grid
        // layout has to be made in all six blocks.
        lettersTextureYellow = new Texture(Gdx.files.internal("images/lettersyellowwithscore.png"));
        lettersTextureYellow.setFilter(TextureFilter.Linear, TextureFilter.Linear);
        tileA_yellow = new TextureRegion(lettersTextureYellow, 0, 0, 80, 80);
        tileB_yellow = new TextureRegion(lettersTextureYellow, 80, 0, 80, 80);
        tileC_yellow = new TextureRegion(lettersTextureYellow, 160, 0, 80, 80);
        tileD_yellow = new TextureRegion(lettersTextureYellow, 240, 0, 80, 80);
        tileE_yellow = new TextureRegion(lettersTextureYellow, 320, 0, 80, 80);
        tileF_yellow = new TextureRegion(lettersTextureYellow, 0, 80, 80, 80);
        tileG_yellow = new TextureRegion(lettersTextureYellow, 80, 80, 80, 80);
        tileH_yellow = new TextureRegion(lettersTextureYellow, 160, 80, 80, 80);
        tileI_yellow = new TextureRegion(lettersTextureYellow, 240, 80, 80, 80);
        tileJ_yellow = new TextureRegion(lettersTextureYellow, 320, 80, 80, 80);
        tileK_yellow = new TextureRegion(lettersTextureYellow, 0, 160, 80, 80);
        tileL_yellow = new TextureRegion(lettersTextureYellow, 80, 160, 80, 80);
        tileM_yellow = new TextureRegion(lettersTextureYellow, 160, 160, 80, 80);
        tileN_yellow = new TextureRegion(lettersTextureYellow, 240, 160, 80, 80);
        tileO_yellow = new TextureRegion(lettersTextureYellow, 320, 160, 80, 80);
        tileP_yellow = new TextureRegion(lettersTextureYellow, 0, 240, 80, 80);
        tileQ_yellow = new TextureRegion(lettersTextureYellow, 80, 240, 80, 80);
        tileR_yellow = new TextureRegion(lettersTextureYellow, 160, 240, 80, 80);
        tileS_yellow = new TextureRegion(lettersTextureYellow, 240, 240, 80, 80);
        tileT_yellow = new TextureRegion(lettersTextureYellow, 320, 240, 80, 80);
        tileU_yellow = new TextureRegion(lettersTextureYellow, 0, 320, 80, 80);
        tileV_yellow = new TextureRegion(lettersTextureYellow, 80, 320, 80, 80);
        tileW_yellow = new TextureRegion(lettersTextureYellow, 160, 320, 80, 80);
        tileX_yellow = new TextureRegion(lettersTextureYellow, 240, 320, 80, 80);
        tileY_yellow = new TextureRegion(lettersTextureYellow, 320, 320, 80, 80);
        tileZ_yellow = new TextureRegion(lettersTextureYellow, 0, 400, 80, 80);
        tileBlank_yellow = new TextureRegion(lettersTextureYellow, 80, 400, 80, 80);
        
        // Green sheet, cut with the same 27 coordinates as the white and yellow sheets.
        lettersTextureGreen = new Texture(Gdx.files.internal("images/lettersgreenwithscore.png"));
        lettersTextureGreen.setFilter(TextureFilter.Linear, TextureFilter.Linear);
        tileA_green = new TextureRegion(lettersTextureGreen, 0, 0, 80, 80);
        tileB_green = new TextureRegion(lettersTextureGreen, 80, 0, 80, 80);
        tileC_green = new TextureRegion(lettersTextureGreen, 160, 0, 80, 80);
        tileD_green = new TextureRegion(lettersTextureGreen, 240, 0, 80, 80);
        tileE_green = new TextureRegion(lettersTextureGreen, 320, 0, 80, 80);
        tileF_green = new TextureRegion(lettersTextureGreen, 0, 80, 80, 80);
        tileG_green = new TextureRegion(lettersTextureGreen, 80, 80, 80, 80);
        tileH_green = new TextureRegion(lettersTextureGreen, 160, 80, 80, 80);
        tileI_green = new TextureRegion(lettersTextureGreen, 240, 80, 80, 80);
        tileJ_green = new TextureRegion(lettersTextureGreen, 320, 80, 80, 80);
        tileK_green = new TextureRegion(lettersTextureGreen, 0, 160, 80, 80);
        tileL_green = new TextureRegion(lettersTextureGreen, 80, 160, 80, 80);
        tileM_green = new TextureRegion(lettersTextureGreen, 160, 160, 80, 80);
        tileN_green = new TextureRegion(lettersTextureGreen, 240, 160, 80, 80);
        tileO_green = new TextureRegion(lettersTextureGreen, 320, 160, 80, 80);
        tileP_green = new TextureRegion(lettersTextureGreen, 0, 240, 80, 80);
        tileQ_green = new TextureRegion(lettersTextureGreen, 80, 240, 80, 80);
        tileR_green = new TextureRegion(lettersTextureGreen, 160, 240, 80, 80);
        tileS_green = new TextureRegion(lettersTextureGreen, 240, 240, 80, 80);
        tileT_green = new TextureRegion(lettersTextureGreen, 320, 240, 80, 80);
        tileU_green = new TextureRegion(lettersTextureGreen, 0, 320, 80, 80);
        tileV_green = new TextureRegion(lettersTextureGreen, 80, 320, 80, 80);
        tileW_green = new TextureRegion(lettersTextureGreen, 160, 320, 80, 80);
        tileX_green = new TextureRegion(lettersTextureGreen, 240, 320, 80, 80);
        tileY_green = new TextureRegion(lettersTextureGreen, 320, 320, 80, 80);
        tileZ_green = new TextureRegion(lettersTextureGreen, 0, 400, 80, 80);
        tileBlank_green = new TextureRegion(lettersTextureGreen, 80, 400, 80, 80);
        
        // First of the noscore sheets. The cell positions match the withscore sheets exactly, so
        // the same letter index maps to the same rectangle.
        lettersTextureWhiteNS = new Texture(Gdx.files.internal("images/letterswhitenoscore.png"));
        lettersTextureWhiteNS.setFilter(TextureFilter.Linear, TextureFilter.Linear);
        tileA_white_ns = new TextureRegion(lettersTextureWhiteNS, 0, 0, 80, 80);
        tileB_white_ns = new TextureRegion(lettersTextureWhiteNS, 80, 0, 80, 80);
        tileC_white_ns = new TextureRegion(lettersTextureWhiteNS, 160, 0, 80, 80);
        tileD_white_ns = new TextureRegion(lettersTextureWhiteNS, 240, 0, 80, 80);
        tileE_white_ns = new TextureRegion(lettersTextureWhiteNS, 320, 0, 80, 80);
        tileF_white_ns = new TextureRegion(lettersTextureWhiteNS, 0, 80, 80, 80);
        tileG_white_ns = new TextureRegion(lettersTextureWhiteNS, 80, 80, 80, 80);
        tileH_white_ns = new TextureRegion(lettersTextureWhiteNS, 160, 80, 80, 80);
        tileI_white_ns = new TextureRegion(lettersTextureWhiteNS, 240, 80, 80, 80);
        tileJ_white_ns = new TextureRegion(lettersTextureWhiteNS, 320, 80, 80, 80);
        tileK_white_ns = new TextureRegion(lettersTextureWhiteNS, 0, 160, 80, 80);
        tileL_white_ns = new TextureRegion(lettersTextureWhiteNS, 80, 160, 80, 80);
        tileM_white_ns = new TextureRegion(lettersTextureWhiteNS, 160, 160, 80, 80);
        tileN_white_ns = new TextureRegion(lettersTextureWhiteNS, 240, 160, 80, 80);
        tileO_white_ns = new TextureRegion(lettersTextureWhiteNS, 320, 160, 80, 80);
        tileP_white_ns = new TextureRegion(lettersTextureWhiteNS, 0, 240, 80, 80);
        tileQ_white_ns = new TextureRegion(lettersTextureWhiteNS, 80, 240, 80, 80);
        tileR_white_ns = new TextureRegion(lettersTextureWhiteNS, 160, 240, 80, 80);
        tileS_white_ns = new TextureRegion(lettersTextureWhiteNS, 240, 240, 80, 80);
        tileT_white_ns = new TextureRegion(lettersTextureWhiteNS, 320, 240, 80, 80);
        tileU_white_ns = new TextureRegion(lettersTextureWhiteNS, 0, 320, 80, 80);
        tileV_white_ns = new TextureRegion(lettersTextureWhiteNS, 80, 320, 80, 80);
        tileW_white_ns = new TextureRegion(lettersTextureWhiteNS, 160, 320, 80, 80);
        tileX_white_ns = new TextureRegion(lettersTextureWhiteNS, 240, 320, 80, 80);
        tileY_white_ns = new TextureRegion(lettersTextureWhiteNS, 320, 320, 80, 80);
        tileZ_white_ns = new TextureRegion(lettersTextureWhiteNS, 0, 400, 80, 80);
        tileBlank_white_ns = new TextureRegion(lettersTextureWhiteNS, 80, 400, 80, 80);

        // Yellow noscore sheet, same 27 coordinates.
        lettersTextureYellowNS = new Texture(Gdx.files.internal("images/lettersyellownoscore.png"));
        lettersTextureYellowNS.setFilter(TextureFilter.Linear, TextureFilter.Linear);
        tileA_yellow_ns = new TextureRegion(lettersTextureYellowNS, 0, 0, 80, 80);
        tileB_yellow_ns = new TextureRegion(lettersTextureYellowNS, 80, 0, 80, 80);
        tileC_yellow_ns = new TextureRegion(lettersTextureYellowNS, 160, 0, 80, 80);
        tileD_yellow_ns = new TextureRegion(lettersTextureYellowNS, 240, 0, 80, 80);
        tileE_yellow_ns = new TextureRegion(lettersTextureYellowNS, 320, 0, 80, 80);
        tileF_yellow_ns = new TextureRegion(lettersTextureYellowNS, 0, 80, 80, 80);
        tileG_yellow_ns = new TextureRegion(lettersTextureYellowNS, 80, 80, 80, 80);
        tileH_yellow_ns = new TextureRegion(lettersTextureYellowNS, 160, 80, 80, 80);
        tileI_yellow_ns = new TextureRegion(lettersTextureYellowNS, 240, 80, 80, 80);
        tileJ_yellow_ns = new TextureRegion(lettersTextureYellowNS, 320, 80, 80, 80);
        tileK_yellow_ns = new TextureRegion(lettersTextureYellowNS, 0, 160, 80, 80);
        tileL_yellow_ns = new TextureRegion(lettersTextureYellowNS, 80, 160, 80, 80);
        tileM_yellow_ns = new TextureRegion(lettersTextureYellowNS, 160, 160, 80, 80);
        tileN_yellow_ns = new TextureRegion(lettersTextureYellowNS, 240, 160, 80, 80);
        tileO_yellow_ns = new TextureRegion(lettersTextureYellowNS, 320, 160, 80, 80);
        tileP_yellow_ns = new TextureRegion(lettersTextureYellowNS, 0, 240, 80, 80);
        tileQ_yellow_ns = new TextureRegion(lettersTextureYellowNS, 80, 240, 80, 80);
        tileR_yellow_ns = new TextureRegion(lettersTextureYellowNS, 160, 240, 80, 80);
        tileS_yellow_ns = new TextureRegion(lettersTextureYellowNS, 240, 240, 80, 80);
        tileT_yellow_ns = new TextureRegion(lettersTextureYellowNS, 320, 240, 80, 80);
        tileU_yellow_ns = new TextureRegion(lettersTextureYellowNS, 0, 320, 80, 80);
        tileV_yellow_ns = new TextureRegion(lettersTextureYellowNS, 80, 320, 80, 80);
        tileW_yellow_ns = new TextureRegion(lettersTextureYellowNS, 160, 320, 80, 80);
        tileX_yellow_ns = new TextureRegion(lettersTextureYellowNS, 240, 320, 80, 80);
        tileY_yellow_ns = new TextureRegion(lettersTextureYellowNS, 320, 320, 80, 80);
        tileZ_yellow_ns = new TextureRegion(lettersTextureYellowNS, 0, 400, 80, 80);
        tileBlank_yellow_ns = new TextureRegion(lettersTextureYellowNS, 80, 400, 80, 80);
        
        // Green noscore sheet, same 27 coordinates.
        lettersTextureGreenNS = new Texture(Gdx.files.internal("images/lettersgreennoscore.png"));
        lettersTextureGreenNS.setFilter(TextureFilter.Linear, TextureFilter.Linear);
        tileA_green_ns = new TextureRegion(lettersTextureGreenNS, 0, 0, 80, 80);
        tileB_green_ns = new TextureRegion(lettersTextureGreenNS, 80, 0, 80, 80);
        tileC_green_ns = new TextureRegion(lettersTextureGreenNS, 160, 0, 80, 80);
        tileD_green_ns = new TextureRegion(lettersTextureGreenNS, 240, 0, 80, 80);
        tileE_green_ns = new TextureRegion(lettersTextureGreenNS, 320, 0, 80, 80);
        tileF_green_ns = new TextureRegion(lettersTextureGreenNS, 0, 80, 80, 80);
        tileG_green_ns = new TextureRegion(lettersTextureGreenNS, 80, 80, 80, 80);
        tileH_green_ns = new TextureRegion(lettersTextureGreenNS, 160, 80, 80, 80);
        tileI_green_ns = new TextureRegion(lettersTextureGreenNS, 240, 80, 80, 80);
        tileJ_green_ns = new TextureRegion(lettersTextureGreenNS, 320, 80, 80, 80);
        tileK_green_ns = new TextureRegion(lettersTextureGreenNS, 0, 160, 80, 80);
        tileL_green_ns = new TextureRegion(lettersTextureGreenNS, 80, 160, 80, 80);
        tileM_green_ns = new TextureRegion(lettersTextureGreenNS, 160, 160, 80, 80);
        tileN_green_ns = new TextureRegion(lettersTextureGreenNS, 240, 160, 80, 80);
        tileO_green_ns = new TextureRegion(lettersTextureGreenNS, 320, 160, 80, 80);
        tileP_green_ns = new TextureRegion(lettersTextureGreenNS, 0, 240, 80, 80);
        tileQ_green_ns = new TextureRegion(lettersTextureGreenNS, 80, 240, 80, 80);
        tileR_green_ns = new TextureRegion(lettersTextureGreenNS, 160, 240, 80, 80);
        tileS_green_ns = new TextureRegion(lettersTextureGreenNS, 240, 240, 80, 80);
        tileT_green_ns = new TextureRegion(lettersTextureGreenNS, 320, 240, 80, 80);
        tileU_green_ns = new TextureRegion(lettersTextureGreenNS, 0, 320, 80, 80);
        tileV_green_ns = new TextureRegion(lettersTextureGreenNS, 80, 320, 80, 80);
        tileW_green_ns = new TextureRegion(lettersTextureGreenNS, 160, 320, 80, 80);
        tileX_green_ns = new TextureRegion(lettersTextureGreenNS, 240, 320, 80, 80);
        tileY_green_ns = new TextureRegion(lettersTextureGreenNS, 320, 320, 80, 80);
        tileZ_green_ns = new TextureRegion(lettersTextureGreenNS, 0, 400, 80, 80);
        tileBlank_green_ns = new TextureRegion(lettersTextureGreenNS, 80, 400, 80, 80);
		
	    // Skin reads the JSON style definitions and also loads a texture atlas with the same base
	    // name from the same folder, here skins/default/uiskin.atlas. The drawables named in the
	    // JSON come from that atlas.
	    defaultSkin = new Skin(Gdx.files.internal("skins/default/uiskin.json"));
		
	    // Created empty and filled from buttonAtlas on the next lines, so the getDrawable calls
	    // for buttonStyle must come after addRegions.
	    buttonSkin = new Skin();
	    buttonAtlas = new TextureAtlas(Gdx.files.internal("buttons/navigator/buttons.pack"));
		// Adds every atlas region under its own name. buttonStyle later asks for button_up,
		// button_down and button_disabled, and Skin throws if a requested name is not registered.
		buttonSkin.addRegions(buttonAtlas);
		
		// The .fnt file names its page image, which is loaded from the same folder. getRegion
		// returns the first page, so the linear filter set here reaches only that page.
		arial24 = new BitmapFont(Gdx.files.internal("fonts/arial24/arial24px.fnt"));
		arial24.getRegion().getTexture().setFilter(TextureFilter.Linear, TextureFilter.Linear);
		
		arial28 = new BitmapFont(Gdx.files.internal("fonts/arial28/arial28px.fnt"));
		arial28.getRegion().getTexture().setFilter(TextureFilter.Linear, TextureFilter.Linear);
		
		arial32 = new BitmapFont(Gdx.files.internal("fonts/arial32/arial32px.fnt"));
		arial32.getRegion().getTexture().setFilter(TextureFilter.Linear, TextureFilter.Linear);
		
		arial48 = new BitmapFont(Gdx.files.internal("fonts/arial48/arial48px.fnt"));
		arial48.getRegion().getTexture().setFilter(TextureFilter.Linear, TextureFilter.Linear);
		
		arial64 = new BitmapFont(Gdx.files.internal("fonts/arial64/arial64px.fnt"));
		arial64.getRegion().getTexture().setFilter(TextureFilter.Linear, TextureFilter.Linear);
        
        // The button style can only be built here, after both buttonSkin and arial28 exist, since
        // it reads drawables and a font from them.
        buttonStyle = new TextButtonStyle();
        
        // The up, pressed and disabled looks are looked up in the button atlas by region name.
        // Renaming a region in the pack file breaks these lookups.
        buttonStyle.up = buttonSkin.getDrawable("button_up");
        buttonStyle.down = buttonSkin.getDrawable("button_down");
        buttonStyle.disabled = buttonSkin.getDrawable("button_disabled");
        // arial28 is already loaded above. The filter call two lines down acts on the same font
        // texture that was filtered when arial28 was created.
        buttonStyle.font = arial28;
        buttonStyle.fontColor = Color.BLACK;
        buttonStyle.font.getRegion().getTexture().setFilter(TextureFilter.Linear, TextureFilter.Linear);
		
        // Opens the preferences store named POC01. Any other name opens a separate store that has
        // none of the saved values.
        prefs = Gdx.app.getPreferences("POC01");
        
        pSparkle = new ParticleEffect();
        // The first file holds the effect definition. The second handle is the folder where the
        // image files named inside that definition are looked up.
        pSparkle.load(Gdx.files.internal("effects/sparkle.p"), Gdx.files.internal("effects"));
        pSparkleMotion = new ParticleEffect();
        pSparkleMotion.load(Gdx.files.internal("effects/sparklemotion.p"), Gdx.files.internal("effects"));
        
        // MP3 clips decoded into memory. A missing file throws here, after every field above has
        // already been set.
        gameTimerSparkleSound = Gdx.audio.newSound(Gdx.files.internal("sounds/gametimersparkle.mp3"));
        gameTimerClockSound = Gdx.audio.newSound(Gdx.files.internal("sounds/gametimerclock.mp3"));
        tileDropSound = Gdx.audio.newSound(Gdx.files.internal("sounds/tiledrop.mp3"));
        correctWordFoundSound = Gdx.audio.newSound(Gdx.files.internal("sounds/correctwordfound.mp3"));
        scoreCountSound = Gdx.audio.newSound(Gdx.files.internal("sounds/scorecount.mp3"));
	}
	
	/**
	 * Releases the native and GPU resources behind the loaded assets. Call it only after load(),
	 * since any field still null makes it throw a NullPointerException. Regions, patches,
	 * drawables and buttonStyle built on the disposed objects must not be drawn afterwards,
	 * because their underlying textures and fonts are gone. The fields keep their references, so
	 * load() must run again before the assets are used.
	 */
	public static void dispose() {
		gridSquareTexture.dispose();
		markedGridSquareTexture.dispose();
		rackSquareTexture.dispose();
		bgTexture.dispose();
		scoreboardBgTexture.dispose();
		navigatorBgTexture.dispose();
		playersBgTexture.dispose();
		timerBgTexture.dispose();
		timeUpTexture.dispose();
		// Disposing a letter sheet invalidates all 27 regions cut from it at once.
		lettersTextureWhite.dispose();
		lettersTextureYellow.dispose();
		lettersTextureGreen.dispose();
		lettersTextureWhiteNS.dispose();
		lettersTextureYellowNS.dispose();
		lettersTextureGreenNS.dispose();
		
		// Disposing a Skin also releases the atlas it loaded beside its JSON file, and any
		// disposable resources it holds.
		defaultSkin.dispose();
		buttonSkin.dispose();
		// buttonAtlas is released on its own after buttonSkin, whose drawables were taken from its
		// regions.
		buttonAtlas.dispose();
		
		// Each font frees the page textures it loaded from its .fnt folder. buttonStyle.font
		// points at arial28, so buttons using that style cannot draw text after this.
		arial24.dispose();
		arial28.dispose();
		arial32.dispose();
		arial48.dispose();
		arial64.dispose();
		
		// Frees the images each effect loaded from the effects folder.
		pSparkle.dispose();
		pSparkleMotion.dispose();
		
		// Each sound releases its decoded audio and must not be played after this.
		gameTimerSparkleSound.dispose();
		gameTimerClockSound.dispose();
		tileDropSound.dispose();
		correctWordFoundSound.dispose();
		scoreCountSound.dispose();
    }
}
