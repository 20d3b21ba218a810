/*
 * Runs one timed solve round of a two-player word-search game. The constructor reads the game row,
 * the grid letters and the words to find from a local database through the SQLDroid JDBC driver.
 * It then lays out a scoreboard, a 10x10 board of letter tiles, a words window and a navigator bar
 * on a scene2d Stage, and routes input through the stage, a gesture detector and an input handler,
 * several of which receive this object. update drives the state machine READY, RUNNING (a
 * 180-second countdown) and GAMEOVER, with PAUSED while a confirm dialog is open. Every way of
 * finishing goes through finishAndScore: the timer running out, finding every word, or the Finish
 * dialog. finishAndScore totals the score, shows the animated score dialog and writes the next
 * stage back to game_cache and grid_cache; any load or update error shows a message dialog that
 * forces GAMEOVER.
 */
package com.galravan.mmw.solve;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.InputMultiplexer;
import com.badlogic.gdx.Preferences;
import com.badlogic.gdx.audio.Sound;
import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.graphics.g2d.BitmapFont;
import com.badlogic.gdx.graphics.g2d.TextureRegion;
import com.badlogic.gdx.input.GestureDetector;
import com.badlogic.gdx.scenes.scene2d.Actor;
import com.badlogic.gdx.scenes.scene2d.Group;
import com.badlogic.gdx.scenes.scene2d.InputEvent;
import com.badlogic.gdx.scenes.scene2d.InputListener;
import com.badlogic.gdx.scenes.scene2d.Stage;
import com.badlogic.gdx.scenes.scene2d.Touchable;
import com.badlogic.gdx.scenes.scene2d.ui.Button;
import com.badlogic.gdx.scenes.scene2d.ui.Dialog;
import com.badlogic.gdx.scenes.scene2d.ui.Image;
import com.badlogic.gdx.scenes.scene2d.ui.Label;
import com.badlogic.gdx.scenes.scene2d.ui.ScrollPane;
import com.badlogic.gdx.scenes.scene2d.ui.Skin;
import com.badlogic.gdx.scenes.scene2d.ui.Table;
import com.badlogic.gdx.scenes.scene2d.ui.TextButton;
import com.badlogic.gdx.scenes.scene2d.utils.ChangeListener;
import com.badlogic.gdx.scenes.scene2d.utils.NinePatchDrawable;
import com.badlogic.gdx.utils.Align;
import com.badlogic.gdx.utils.Timer;
import com.badlogic.gdx.utils.viewport.ExtendViewport;
import com.badlogic.gdx.utils.viewport.Viewport;
import com.galravan.mmw.common.AssetLoader;
import com.galravan.mmw.common.Background;
import com.galravan.mmw.common.FoundWord;
import com.galravan.mmw.common.GamePlayers;
import com.galravan.mmw.common.GameTimer;
import com.galravan.mmw.common.GridSquare;
import com.galravan.mmw.common.Navigator;
import com.galravan.mmw.common.Scoreboard;
import com.galravan.mmw.common.Sparkler;
import com.galravan.mmw.common.TimeUp;

import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.Locale;
import java.util.concurrent.TimeUnit;

/**
 * Holds all round state in fields shared between the constructor, the dialog builders and the
 * per-frame update methods, so none of them can be used on its own.
 */
public class GameWorld {

    /**
     * PAUSED has no case in update, so while a dialog holds it neither runtime nor the countdown
     * advances.
     */
    enum GameState {
        READY, RUNNING, GAMEOVER, PAUSED
    }

    /**
     * Reset to an empty string at the end of construction; the field shares its name with the
     * searchWord(String) method, which Java keeps apart.
     */
    public String searchWord = "";
    /**
     * Gates updateGameOver: the score labels are only written while this is true, and the dialog's
     * Close button clears it.
     */
    boolean isScoreDialogDisplayed = false;
    /**
     * Filled by finishAndScore and passed again to showScoreDialog when the Results button reopens
     * the scores.
     */
    int wordScore, timeBonus, totalScore;
    /**
     * Loaded from the game_cache row; only gameStage values 2 and 4 select a grid, a word list and
     * an update branch, and stage4score is only set inside finishAndScore.
     */
    private int gameStage, stage1gridId, stage3gridId, stage1score, stage2score, stage3score, stage4score;
    /**
     * Shared by every query in the constructor; each query replaces the previous result set.
     */
    private ResultSet rs;
    /**
     * Counters animated toward the final values in updateGameOver; they are never reset, so after
     * one count-up they already hold the totals.
     */
    private float wordScoreDisp, timeBonusDisp, totalScoreDisp, foundWordsDisp;
    /**
     * Reassigned each time showScoreDialog builds a new dialog, so updateGameOver always writes
     * into the most recent one; they stay null until the first score dialog.
     */
    private Label numberOfWordsValueLabel, wordScoreValueLabel, timeBonusValueLabel, totalScoreValueLabel;
    /**
     * True while the dialog is counting up; false makes updateGameOver set the labels straight to
     * the totals.
     */
    private boolean bShowScoreDialogCounting = false;
    /**
     * Seconds of summed frame time: first the start delay in READY, then, after a reset to zero,
     * elapsed play time in RUNNING that finishAndScore also uses for the time bonus.
     */
    private float runtime;
    /**
     * Each alert fires once per round; these flags keep updateRunning from replaying the sound on
     * every frame below the threshold.
     */
    private boolean oneMinuteAlert = false;
    private boolean fiveSecondsAlert = false;
    private float gameWidth, gameHeight;
    long gameId;
    /**
     * Horizontal bounds of the 480-wide play column; on wider screens the constructor centres it,
     * e.g. width 600 gives padding 120, so 60 and 540.
     */
    private int leftMargin = 0;
    private int rightMargin = 480;
    private Viewport viewport;
    private Stage stage;
    String screenId;
    private Skin defaultSkin;
    private Background background;

    //Scoreboard
    private Group scoreboardGroup;
    private Scoreboard scoreboard;
    private GamePlayers gamePlayers;
    private GameTimer gameTimer;
    private Sparkler sparkler;
    private SparkleMotion sparkleMotion;

    private boolean playSounds;
    /**
     * Read from AssetLoader's static fields when the object is built, so the sounds must be loaded
     * before a GameWorld is created.
     */
    private Sound gameTimerSparkleSound = AssetLoader.gameTimerSparkleSound;
    private Sound gameTimerClockSound = AssetLoader.gameTimerClockSound;
    Sound scoreCountSound = AssetLoader.scoreCountSound;
    /**
     * Scratch position reused by the constructor and every dialog builder; it carries nothing from
     * one use to the next.
     */
    private float posX, posY;

    //Board
    private GridSquare [][] boardGrid;
    private Group boardGroup;

    //Words
    private Group wordsWindowGroup;
    private WordsWindow wordsWindow;

    //Navigator
    private Group navigatorGroup;
    private Navigator navigator;

    /**
     * Words for this grid loaded from word_cache; foundWords receives the same FoundWord objects
     * as they are found, so their scores can be summed directly.
     */
    private ArrayList<FoundWord> wordsToFind;
    ArrayList<FoundWord> foundWords;

    /**
     * One connection and one statement slot serve every query and update in this class; each
     * prepareStatement call replaces st.
     */
    Connection con;
    PreparedStatement st;
    /**
     * Screen ids of both players, compared case-insensitively with screenId to pick the result
     * text; createdBy is bound as modified_by in every update.
     */
    String player1, player2, createdBy;
    private String gridLetters;

    private InputMultiplexer inputMultiplexer;
    /**
     * Tile i sits at row i/10, column i%10, in the same order as the grid letters.
     */
    private Tile[] tiles;

    /**
     * Created empty at the end of the constructor; nothing in this class adds to it.
     */
    public ArrayList<Tile> selectedTiles;

    /**
     * Layout anchors derived from gameHeight in the constructor, with y measured up from the
     * bottom of the screen as scene2d does.
     */
    private float scoreboardPosX, scoreboardPosY;
    private float boardPosX, boardPosY;
    private float separatorPosX, separatorPosY;
    private float wordsPosX, wordsPosY, wordsHeight;
    private float navigatorPosX, navigatorPosY;
    private TextButton backButton, finishButton;
    private float dialogHeight;

    /**
     * Builds everything in one pass in a fixed order: stage, database load and checks, layout,
     * board squares, tiles over them, words window, then input routing and the start state. Errors
     * never abort construction; each shows a dialog and later steps run on with default values.
     */
    public GameWorld(float gameWidth, float gameHeight, long gameId, String screenId) {
        Gdx.app.log("MMW-Solve-GameWorld","gameWidth="+gameWidth+", gameHeight="+gameHeight+", gameId="+gameId+"screenId="+screenId);

        this.gameWidth = gameWidth;
        this.gameHeight = gameHeight;
        this.gameId = gameId;
        this.screenId = screenId;

        // Centres the 480-wide column on wide screens; at 480 or less the defaults 0 and 480 stay.
        if (gameWidth > 480) {
            int wideScreenPadding = (int)gameWidth - 480;
            leftMargin = wideScreenPadding / 2;
            rightMargin = (wideScreenPadding / 2) + 480;
        }

        Preferences prefs = Gdx.app.getPreferences("com.galravan.mmw_preferences");

        // Sounds play unless the player has turned them off; a missing preference counts as on.
        playSounds = prefs.getBoolean("pref_play_sounds", true);

        // The Android back key is caught so it reaches the input processors instead of leaving the
        // app.
        Gdx.input.setCatchBackKey(true);

        // The stage comes before the database checks, whose error dialogs are shown on it.
        viewport = new ExtendViewport(gameWidth, gameHeight);
        stage = new Stage(viewport);
        Gdx.app.log("MMW-Solve-GameWorld","Viewport Width="+viewport.getWorldWidth()+", Viewport Height="+viewport.getWorldHeight());

        try {
            Class.forName("org.sqldroid.SQLDroidDriver");

            // The database lives in the app's "databases" folder next to "files"
            String appPath = Gdx.files.getLocalStoragePath();
            // Keeps everything before "/files" in the local storage path and appends
            // "/databases/"; a path without "/files" makes substring throw, and the general
            // Exception branch reports it.
            String dbPath = appPath.substring(0, appPath.indexOf("/files"))
                    + "/databases/";
            String url = "jdbc:sqldroid:" + dbPath + "mmw_cache";
            Gdx.app.log("MMW-Solve-GameWorld","Connecting to database: " + url);
            // On any failure con stays null, so each later prepareStatement throws
            // NullPointerException, which those catch blocks also take, adding one more error
            // dialog per query.
            con = DriverManager.getConnection(url);
        } catch (ClassNotFoundException e) {
                Gdx.app.log("MMW-Solve-GameWorld","ClassNotFoundException - Could not connect to databaase");
                e.printStackTrace();
            showMsgDialog("error", "Database Error", "There was an error connecting" +
                    " to the local database. The game cannot continue", true);
        } catch (SQLException e) {
                Gdx.app.log("MMW-Solve-GameWorld","SQLException - Could not connect to databaase");
                e.printStackTrace();
            showMsgDialog("error", "Database Error", "There was an error connecting" +
                    " to the local database. The game cannot continue", true);
        } catch (Exception e) {
                Gdx.app.log("MMW-Solve-GameWorld","Java Exception connecting to databaase");
                e.printStackTrace();
            showMsgDialog("error", "Database Error", "There was an error connecting" +
                    " to the local database. The game cannot continue", true);
        }

        try {
            // With LIMIT 1 the loop reads at most one row; with no row every field keeps its
            // default, null or 0, and the checks below report the first such gap.
            String selectSQL = "SELECT player1_screen_id,player2_screen_id,stage,stage1_grid_id,stage3_grid_id,stage1_score," +
                    "stage2_score,stage3_score,created_by FROM game_cache WHERE game_id=" + gameId
                    + " LIMIT 1";
            Gdx.app.log("MMW-Solve-GameWorld",selectSQL);
            st = con.prepareStatement(selectSQL);
            rs = st.executeQuery();

            while (rs.next()) {
                player1 = rs.getString("player1_screen_id");
                player2 = rs.getString("player2_screen_id");
                gameStage = rs.getInt("stage");
                stage1gridId = rs.getInt("stage1_grid_id");
                stage3gridId = rs.getInt("stage3_grid_id");
                stage1score = rs.getInt("stage1_score");
                stage2score = rs.getInt("stage2_score");
                stage3score = rs.getInt("stage3_score");
                createdBy = rs.getString("created_by");
            }
        } catch (SQLException | NullPointerException e) {
                Gdx.app.log("MMW-Solve-GameWorld","SQLException - Error getting game_cache record for game_id="+gameId);
                e.printStackTrace();
            showMsgDialog("error", "Database Error", "There was an error retrieving" +
                    " the Game from the local database. The game cannot continue", true);
        }

        Gdx.app.log("MMW-Solve-GameWorld", "game_id="+gameId+": player1="+player1+", player2="+player2+", gameStage="+gameStage+
            ", stage1_grid_id="+stage1gridId+", stage3_grid_id="+stage3gridId+", created_by="+createdBy);

        // Only the first failing check shows a dialog; each passes quit=true, so showMsgDialog
        // sets GAMEOVER and the round never starts.
        if (gameId == 0) {
            showMsgDialog("error", "Error", "Game ID not found. The game cannot continue", true);
        }
        else if (player1 == null) {
            showMsgDialog("error", "Error", "Player 1 not found. The game cannot continue", true);
        }
        else if (player2 == null) {
            showMsgDialog("error", "Error", "Player 2 not found. The game cannot continue", true);
        }
        else if (gameStage == 0) {
            showMsgDialog("error", "Error", "Invalid Game Stage. The game cannot continue", true);
        }
        else if (stage1gridId == 0) {
            showMsgDialog("error", "Error", "Invalid Grid ID. The game cannot continue", true);
        }
        else if (stage3gridId == 0) {
            showMsgDialog("error", "Error", "Invalid Grid ID. The game cannot continue", true);
        }
        else if (createdBy == null) {
            showMsgDialog("error", "Error", "Invalid Player ID. The game cannot continue", true);
        }


        int count = 0;
        try {
            // Both grids must be cached: the count has to be exactly 2, so a missing grid, or
            // equal stage1 and stage3 ids with one stored row, fails the check below.
            String selectSQL = "SELECT COUNT(*) FROM 'grid_cache' WHERE grid_id=" + stage1gridId + " OR grid_id=" + stage3gridId;
            Gdx.app.log("MMW-Solve-GameWorld",selectSQL);
            st = con.prepareStatement(selectSQL);
            rs = st.executeQuery();

            while (rs.next()) {
                count = rs.getInt("COUNT(*)");
                Gdx.app.log("MMW-Solve-GameWorld","Grid COUNT(*)=" + count);
            }
        } catch (SQLException | NullPointerException e) {
                Gdx.app.log("MMW-Solve-GameWorld","SQLException - Error getting grid_cache record for game_id=" + gameId);
                e.printStackTrace();
            showMsgDialog("error", "Database Error", "There was an error retrieving" +
                    " the Grids from the local database. The game cannot continue", true);
        }

        if (count != 2) {
            showMsgDialog("error", "Database Error", "There was an error retrieving" +
                    " the Grids from the local database. The game cannot continue", true);
        }

        try {
            // Only logs how many words are cached for the game; the count has no effect on setup.
            String selectSQL = "SELECT COUNT(*) FROM word_cache WHERE game_id=" + gameId;
            Gdx.app.log("MMW-Solve-GameWorld",selectSQL);
            st = con.prepareStatement(selectSQL);
            rs = st.executeQuery();

            while (rs.next()) {
                int wordCount = rs.getInt("COUNT(*)");
                Gdx.app.log("MMW-Solve-GameWorld","Word COUNT(*)=" + wordCount);
            }
        } catch (SQLException | NullPointerException e) {
                Gdx.app.log("MMW-Solve-GameWorld","SQLException - Error getting word_cache record for game_id=" + gameId);
                e.printStackTrace();
            showMsgDialog("error", "Database Error", "There was an error retrieving" +
                    " the Words from the local database. The game cannot continue", true);
        }

        boardGrid = new GridSquare[10][10];


        defaultSkin = AssetLoader.defaultSkin;

        // The scoreboard is a 42-high strip along the top edge of the screen.
        scoreboardPosX = 0f;
        scoreboardPosY = gameHeight - 42;

        boardPosX = leftMargin;
        // Only copied into posY, which is replaced before the rows are placed.
        boardPosY = gameHeight - 522;

        separatorPosX = 0f;
        separatorPosY = gameHeight - 524;

        wordsPosX = leftMargin;
        wordsPosY = 50;
        // The words window fills the gap between the 50-high navigator bar and the board: with
        // gameHeight 800 it spans y=50 to 276, just under the board's bottom row at 277.
        wordsHeight = gameHeight - 574;

        navigatorPosX = 0;
        navigatorPosY = 0;

        dialogHeight = gameHeight - 92;

        /*
         * BACKGROUND
         */
        background = new Background(gameWidth, gameHeight);
        // Added first so it draws beneath every other actor.
        stage.addActor(background);

        /*
         * SCOREBOARD
         */
        posX = scoreboardPosX;
        posY = scoreboardPosY;
        scoreboardGroup = new Group();
        scoreboardGroup.setName("ScoreboardGroup");
        stage.addActor(scoreboardGroup);

        // Touch is disabled so the strip never takes touches meant for the actors above it.
        scoreboard = new Scoreboard(42);
        scoreboard.setName("Scoreboard");
        scoreboard.setPosition(posX, posY);
        scoreboard.setBounds(posX, posY, gameWidth, 42);
        scoreboard.setTouchable(Touchable.disabled);
        scoreboardGroup.addActor(scoreboard);

        posX = scoreboardPosX;
        // Evaluates to scoreboardPosY, so the players strip and the timer share the scoreboard's
        // row.
        posY = (scoreboardPosY + 21) - 21;
        gamePlayers = new GamePlayers(42, 42, player1, player2);
        gamePlayers.setName("Players");
        gamePlayers.setPosition(posX, posY);
        gamePlayers.setBounds(posX, posY, 380, 42);
        scoreboardGroup.addActor(gamePlayers);

        gameTimer = new GameTimer(42, 42, "00:00");
        gameTimer.setName("Timer");
        // The timer takes the rightmost 90 pixels of the scoreboard row.
        gameTimer.setPosition(gameWidth - 90, posY);
        gameTimer.setBounds(gameWidth - 90, posY, 90, 42);
        scoreboardGroup.addActor(gameTimer);

        /*
         * BOARD
         */
        posX = boardPosX;
        posY = boardPosY;
        boardGroup = new Group();
        boardGroup.setName("BoardGroup");
        stage.addActor(boardGroup);

        // The top row starts one pixel below the scoreboard, at gameHeight-91, and each row steps
        // down 48; with gameHeight 800 the rows sit at 709 down to 277.
        posY = (scoreboardPosY - 48) - 1;
        for (int r = 0; r < 10; r++) {
            for (int c = 0; c < 10; c++) {
                // These squares only mark the cells; the letters come from the Tile actors laid
                // over them further down.
                boardGrid[r][c] = new GridSquare(-1, 48, 48);
                boardGrid[r][c].setPosition(posX, posY);
                boardGrid[r][c].setBounds(posX, posY, 48, 48);
                boardGrid[r][c].setTouchable(Touchable.enabled);
                boardGrid[r][c].setName("Board "+r+"."+c);

                boardGroup.addActor(boardGrid[r][c]);

                posX = posX + 48;
            }
            // posX returns to the left margin for each row, so the board is 10 squares of 48, i.e.
            // 480 wide, starting at leftMargin.
            posX = leftMargin;
            posY = posY - 48;
        }

        /*
         * Navigator
         */
        posX = navigatorPosX;
        posY = navigatorPosY;
        navigatorGroup = new Group();
        navigatorGroup.setName("NavigatorGroup");
        stage.addActor(navigatorGroup);

        navigator = new Navigator();
        navigator.setPosition(posX, posY);
        navigator.setBounds(posX, posY, gameWidth, 50);
        // The bar is only a background; touch is disabled so the buttons added to the same group
        // get the touches.
        navigator.setTouchable(Touchable.disabled);
        navigator.setName("Navigator");
        navigatorGroup.addActor(navigator);

        posX = 4;
        posY = 0;

        backButton = new TextButton("Exit", AssetLoader.buttonStyle);
        backButton.setPosition(posX, posY);
        backButton.setHeight(45);
        backButton.setWidth(120);

        // After the round is over Exit leaves at once; before that it asks for confirmation,
        // because leaving early counts as resigning.
        backButton.addListener(new ChangeListener() {
            @Override
            public void changed (ChangeEvent event, Actor actor) {
                Gdx.app.log("MMW-Solve-GameWorld","Exit Button Pressed");
                if (currentState == GameState.GAMEOVER) {
                    appExit();
                }
                else {
                    showBackDialog();
                }
            }
        });

        navigatorGroup.addActor(backButton);

        // Right-aligned with a 4-pixel gap, mirroring the Exit button's 4-pixel left offset.
        posX = gameWidth - 124;
        finishButton = new TextButton("Finish", AssetLoader.buttonStyle);
        finishButton.setPosition(posX, posY);
        finishButton.setHeight(45);
        finishButton.setWidth(120);

        // Acts on touchDown rather than on a change event, so it fires as soon as the finger
        // lands; returning true keeps the later touchUp coming to this listener.
        finishButton.addListener(new InputListener() {
            @Override
            public boolean touchDown(InputEvent event, float x, float y, int pointer, int button) {
                Gdx.app.log("MMW-Solve-GameWorld","Finish/Results Button Pressed");
                // Once finishAndScore has run, the button reads Results and reopens the scores
                // without the count-up animation.
                if (currentState == GameState.GAMEOVER) {
                    isScoreDialogDisplayed = true;
                    showScoreDialog(foundWords, wordScore, timeBonus, totalScore, false);
                }
                else {
                    showFinishDialog();
                }
                return true;
            }
            @Override
            public void touchUp(InputEvent event, float x, float y, int pointer, int button) {
                Gdx.app.log("MMW-Solve-GameWorld","Finish/Results Button Released");
            }
        });

        navigatorGroup.addActor(finishButton);

        try {
            String selectSQL = "";
            // Stage 2 solves the first grid and stage 4 the second; for any other stage no grid
            // query is built.
            if (gameStage == 2) {
                selectSQL = "SELECT grid_letters FROM grid_cache WHERE grid_id=" + stage1gridId + " LIMIT 1";
            }
            else if (gameStage == 4) {
                selectSQL = "SELECT grid_letters FROM grid_cache WHERE grid_id=" + stage3gridId + " LIMIT 1";
            }
            Gdx.app.log("MMW-Solve-GameWorld",selectSQL);
            st = con.prepareStatement(selectSQL);
            rs = st.executeQuery();

            while (rs.next()) {
                gridLetters = rs.getString("grid_letters");
            }
        } catch (SQLException | NullPointerException e) {
                Gdx.app.log("MMW-Solve-GameWorld","SQLException - Error getting game_cache record for game_id="+gameId);
                e.printStackTrace();
            showMsgDialog("error", "Database Error", "There was an error retrieving" +
                    " the Game from the local database. The game cannot continue", true);
        }

        /*
         * GRID TILES
         */
        tiles = new Tile[100];

        // With no grid loaded (an error dialog has ended the game) the board stays empty.
        if (gridLetters != null) {
            char[] characters = gridLetters.toCharArray();
            for (int j = 0; j < gridLetters.length(); j++) {
                int index = j;
                char letter = characters[j];

                // Each tile starts at 0,0; its real position, row and column are set in the
                // placement loop below.
                tiles[j] = new Tile(index, letter, "white", 0, 0);
            }

            int i = 0;
            for (int r = 0; r < 10; r++) {
                for (int c = 0; c < 10; c++) {

                    // Each tile copies the position of the square beneath it; boardPosX and
                    // boardPosY are reused here as scratch.
                    boardPosX = boardGrid[r][c].getX();
                    boardPosY = boardGrid[r][c].getY();

                    tiles[i].setPosition(boardPosX, boardPosY);
                    tiles[i].setBounds(boardPosX, boardPosY, 48, 48);
                    tiles[i].setTouchable(Touchable.enabled);
                    tiles[i].setRow(r);
                    tiles[i].setCol(c);

                    // Tiles go straight onto the stage after the board group, so they draw above
                    // the squares and are hit first by touches.
                    stage.addActor(tiles[i]);

                    i++;
                }
            }
        }

        // The sparkler sits 20 pixels in from the timer's corner, over the clock it highlights.
        sparkler = new Sparkler("GameTimerSparkler", gameTimer.getX() + 20, gameTimer.getY() + 20);
        stage.addActor(sparkler);

        sparkleMotion = new SparkleMotion("SparkleMotion", 0, 0);
        stage.addActor(sparkleMotion);


        /*
         * WORDS WINDOW and WORDS TO FIND
         */
        wordsToFind = new ArrayList<FoundWord>();
        try {
            String selectSQL = "";
            if (gameStage == 2) {
                // Only words for this game and the grid being solved are loaded, matching the grid
                // chosen above.
                selectSQL = "SELECT word, score FROM word_cache WHERE (game_id=" + gameId + " AND grid_id=" + stage1gridId + ")";
            }
            else if (gameStage == 4) {
                selectSQL = "SELECT word, score FROM word_cache WHERE (game_id=" + gameId + " AND grid_id=" + stage3gridId + ")";
            }
            Gdx.app.log("MMW-Solve-GameWorld",selectSQL);
            st = con.prepareStatement(selectSQL);
            rs = st.executeQuery();

            while (rs.next()) {
                String word = rs.getString("word");
                int score = rs.getInt("score");
                wordsToFind.add(new FoundWord(word, score));
                Gdx.app.log("MMW-Solve-GameWorld", "words("+wordsToFind.size()+")=" + word+", score="+score);
            }
        } catch (SQLException | NullPointerException e) {
                Gdx.app.log("MMW-Solve-GameWorld","SQLException - Error getting word_cache record for game_id="+gameId);
                e.printStackTrace();
            showMsgDialog("error", "Database Error", "There was an error retrieving" +
                    " the Game from the local database. The game cannot continue", true);
        }

        posX = wordsPosX;
        posY = wordsPosY;
        wordsWindowGroup = new Group();
        wordsWindowGroup.setName("WordsWindowGroup");
        stage.addActor(wordsWindowGroup);

        // The window gets this object as well as the word list, and addToFoundWords later calls
        // its strikeWord.
        wordsWindow = new WordsWindow(this, wordsToFind, posX, posY, 480, wordsHeight);
        wordsWindow.setName("WordsWindow");
        wordsWindow.setPosition(posX, posY);
        wordsWindow.setBounds(posX, posY, 480, wordsHeight);
        wordsWindow.setTouchable(Touchable.enabled);
        wordsWindowGroup.addActor(wordsWindow);

        // Created after the words window and before input is routed, so every handler starts with
        // an empty list.
        foundWords = new ArrayList<FoundWord>();

        /*
         * MISC.
         */
        inputMultiplexer = new InputMultiplexer();
        inputMultiplexer.addProcessor(stage);
        inputMultiplexer.addProcessor(new GestureDetector(new GestureHandler(this)));
        inputMultiplexer.addProcessor(new InputHandler(this));

        Gdx.input.setInputProcessor(inputMultiplexer);
        selectedTiles = new ArrayList<Tile>();
        searchWord = "";

        /*
         * GAME STATE
         */
        if (currentState != GameState.GAMEOVER) {
            currentState = GameState.READY;
        }

    }

    /**
     * Declared after the constructor but still a field; it starts null and is always set before
     * the constructor returns.
     */
    GameState currentState;

    /**
     * Local time as a sortable text stamp, used for last_move_ts and modified_ts in the updates.
     */
    final String getNow() {
        return new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.getDefault()).format(new Date());
    }

    /*
     * Convert seconds to MM:SS
     */
    private String getMMSS(long c) {
        // Formats the seconds as HH:MM:SS and keeps characters 3 to 7, i.e. MM:SS, dropping the
        // hours; e.g. 125 gives "00:02:05" and then "02:05".
        return String.format("%02d:%02d:%02d", TimeUnit.SECONDS.toHours(c),
                TimeUnit.SECONDS.toMinutes(c) -
                        TimeUnit.HOURS.toMinutes(TimeUnit.SECONDS.toHours(c)),
                TimeUnit.SECONDS.toSeconds(c) -
                        TimeUnit.MINUTES.toSeconds(TimeUnit.SECONDS.toMinutes(c))).substring(3, 8);
    }

    private void disableTiles() {
        // Called at the end of a round so no tile can be selected once the score is fixed.
        for (int i = 0; i < tiles.length; i++) {
            if (tiles[i].isTouchable()) {
                tiles[i].setTouchable(Touchable.disabled);
            }
        }
    }

    /**
     * Finishes the game, computes the scores and updates the local cache
     */
    final void finishAndScore() {
        // gameResult 0 and "Playing" remain only if stage 4 finds screenId matching neither
        // player; the stage 2 update writes neither value.
        int icount = 0, gameResult = 0;
        String displayResult = "Playing";
        // Tiles are disabled first so no word can be added while the score is being computed.
        disableTiles();

        wordScore = 0;
        timeBonus = 0;
        totalScore = 0;

        // Each found word contributes the score loaded with it from word_cache.
        for (int i = 0; i < foundWords.size(); i++) {
            wordScore = wordScore + foundWords.get(i).getScore();
        }

        // The bonus is the whole seconds left, and only when every word was found: finding all
        // words at runtime 132.7 gives 180-132=47. A timed-out round has nothing left, and
        // finishing early with words missing gets nothing.
        icount = (int) (180 - runtime);
        if (icount > 0 && foundWords.size() == wordsToFind.size()) {
            timeBonus = icount;
        }

        totalScore = wordScore + timeBonus;

        // Stops the last-five-seconds clock sound so it does not overlap the score count-up loop.
        gameTimerClockSound.stop();
        isScoreDialogDisplayed = true;
        // The scores are shown before the database writes, so an update error dialog opens on top
        // of the score dialog.
        showScoreDialog(foundWords, wordScore, timeBonus, totalScore, true);

        String updateSQL;

        if (gameStage == 4) {
            stage4score = totalScore;
            // Player 1's total is stages 1 and 4, player 2's is stages 2 and 3; e.g. 40+35=75
            // against 50+20=70 is a win for player 1.
            int p1score = stage1score + stage4score;
            int p2score = stage2score + stage3score;
            // gameResult records the winner from player 1's side (1 = player 1 ahead, 2 = player 2
            // ahead, 3 = tie) whichever player is viewing; only displayResult changes with
            // screenId.
            if (screenId.equalsIgnoreCase(player1)) {
                if (p1score == p2score) {
                    displayResult = "Tied";
                    gameResult = 3;
                } else if (p1score > p2score) {
                    displayResult = "You won";
                    gameResult = 1;
                } else if (p2score > p1score) {
                    displayResult = "You lost";
                    gameResult = 2;
                }
            } else if (screenId.equalsIgnoreCase(player2)) {
                if (p1score == p2score) {
                    displayResult = "Tied";
                    gameResult = 3;
                } else if (p1score > p2score) {
                    displayResult = "You lost";
                    gameResult = 1;
                } else if (p2score > p1score) {
                    displayResult = "You won";
                    gameResult = 2;
                }
            }
        }

        if (gameStage == 2) {
            try {
                // After stage 2 the game moves to stage 3 in the 'Your Move' group and flags
                // update_server; only createdBy is a bound parameter, the other values are built
                // into the text.
                updateSQL = "UPDATE game_cache SET stage=3, stage2_score=" + totalScore + ", last_move_ts='" + getNow() + "', modified_by=?" +
                        ", modified_ts='" + getNow() + "', update_server='true', game_group='Your Move', timelapse='Today' " +
                        "WHERE game_id=" + gameId + ";";
                Gdx.app.log("MMW-Solve-GameWorld", updateSQL);
                st = con.prepareStatement(updateSQL);
                st.setString(1, createdBy);
                st.executeUpdate();
            } catch (SQLException e) {
                    Gdx.app.log("MMW-Solve-GameWorld","SQLException - Could not update game_cache: " + e.getMessage());
                    e.printStackTrace();
                showMsgDialog("error", "Database Error", "There was an error updating" +
                        " the local database. The game cannot continue", true);
            }
            catch (Exception e) {
                    Gdx.app.log("MMW-Solve-GameWorld","Java Exception - Could not update game_cache: " + e.getMessage());
                    e.printStackTrace();
                showMsgDialog("error", "Database Error", "There was an error updating" +
                        " the local database. The game cannot continue", true);
            }
            try {
                // The first grid is marked with game_stage 3 to match the game row.
                updateSQL = "UPDATE grid_cache SET game_stage=3, modified_by=?, modified_ts='" + getNow() + "', " +
                        "update_server='true' WHERE grid_id=" + stage1gridId + ";";
                Gdx.app.log("MMW-Solve-GameWorld", updateSQL);
                st = con.prepareStatement(updateSQL);
                st.setString(1, createdBy);
                st.executeUpdate();
            } catch (SQLException e) {
                    Gdx.app.log("MMW-Solve-GameWorld","SQLException - Could not update grid_cache: " + e.getMessage());
                    e.printStackTrace();
                showMsgDialog("error", "Database Error", "There was an error updating" +
                        " the local database. The game cannot continue", true);
            }
            catch (Exception e) {
                    Gdx.app.log("MMW-Solve-GameWorld","Java Exception - Could not update grid_cache: " + e.getMessage());
                showMsgDialog("error", "Database Error", "There was an error updating" +
                        " the local database. The game cannot continue", true);
                e.printStackTrace();
            }
        }
        else if (gameStage == 4) {
            try {
                // Stage 4 is the last solve: the game moves to stage 5, the 'Game History' group,
                // with the result code and the viewer's result text.
                updateSQL = "UPDATE game_cache SET stage=5, stage4_score=" + totalScore + ", game_result=" + gameResult + ", " +
                        "last_move_ts='" + getNow() + "', modified_by=?, modified_ts='" + getNow() + "', " +
                        "update_server='true', game_group='Game History', timelapse='Today' , display_result='" + displayResult + "' " +
                        "WHERE game_id=" + gameId + ";";
                Gdx.app.log("MMW-Solve-GameWorld", updateSQL);
                st = con.prepareStatement(updateSQL);
                st.setString(1, createdBy);
                st.executeUpdate();
            } catch (SQLException e) {
                    Gdx.app.log("MMW-Solve-GameWorld","SQLException - Could not update game_cache: " + e.getMessage());
                    e.printStackTrace();
                showMsgDialog("error", "Database Error", "There was an error updating" +
                        " the local database. The game cannot continue", true);
            }
            catch (Exception e) {
                    Gdx.app.log("MMW-Solve-GameWorld","Java Exception - Could not update game_cache: " + e.getMessage());
                    e.printStackTrace();
                showMsgDialog("error", "Database Error", "There was an error updating" +
                        " the local database. The game cannot continue", true);
            }
            try {
                // The second grid is marked with game_stage 5 to match the game row.
                updateSQL = "UPDATE grid_cache SET game_stage=5, modified_by=?, modified_ts='" + getNow() + "', " +
                        "update_server='true' WHERE grid_id=" + stage3gridId + ";";
                Gdx.app.log("MMW-Solve-GameWorld", updateSQL);
                st = con.prepareStatement(updateSQL);
                st.setString(1, createdBy);
                st.executeUpdate();
            } catch (SQLException e) {
                    Gdx.app.log("MMW-Solve-GameWorld","SQLException - Could not update grid_cache: " + e.getMessage());
                    e.printStackTrace();
                showMsgDialog("error", "Database Error", "There was an error updating" +
                        " the local database. The game cannot continue", true);
            }
            catch (Exception e) {
                    Gdx.app.log("MMW-Solve-GameWorld","Java Exception - Could not update grid_cache: " + e.getMessage());
                showMsgDialog("error", "Database Error", "There was an error updating" +
                        " the local database. The game cannot continue", true);
                e.printStackTrace();
            }
        }

        // Set only after the writes, so the Exit and Finish buttons switch to their after-round
        // behaviour; the label change shows that the button now reopens the scores.
        currentState = GameState.GAMEOVER;
        finishButton.setText("Results");
    }

    /**
     * Releases the stage before asking the platform to close the app.
     */
    final void appExit() {
        dispose();
        Gdx.app.exit();
    }

    /**
     * Show the Score dialog
     */
    final void showScoreDialog(ArrayList<FoundWord> fwl, int wordScore, int timeBonus, int totalScore, boolean countUp) {
        // Builds a 460x580 table with four count-up labels and a scrollable list of the found
        // words, then adds it over everything else on the stage. Labels start at 0 and
        // updateGameOver fills them in each frame, either counting up or jumping straight to the
        // totals.
        Gdx.app.log("MMW-Solve-GameWorld","showScoreDialog started: wordScore="+wordScore+", timeBonus="+timeBonus+", totalScore="+totalScore);

        // Centred on screen: with 480x800 the table sits at x=10, y=110.
        posX = (gameWidth - 460) / 2;
        posY = (gameHeight - 580) / 2;

        NinePatchDrawable scoreDialogBg = AssetLoader.scoreDialogBg;
        NinePatchDrawable solveBg = AssetLoader.solveBg;
        BitmapFont font32 = AssetLoader.arial32;
        // Both names hold the same arial32 font; the word list uses it in black like the stats.
        BitmapFont font32black = AssetLoader.arial32;

        Skin skin = AssetLoader.defaultSkin;

        final Table dialogTable = new Table(skin);
        dialogTable.setPosition(posX, posY);
        dialogTable.setWidth(460);
        dialogTable.setHeight(580);
        dialogTable.align(Align.center);
        dialogTable.pad(20);

        Table contentTable = new Table(skin);
        contentTable.setPosition(posX, posY);
        contentTable.setWidth(420);
        contentTable.setHeight(420);
        contentTable.align(Align.center);
        contentTable.pad(4);
        contentTable.setBackground(scoreDialogBg);
        dialogTable.add(contentTable);

        /* Statistics */
        Label.LabelStyle labelstyle;

        Table stats = new Table(skin);

        labelstyle = new Label.LabelStyle(font32, Color.BLACK);
        Label wordsFoundLabel = new Label("Words Found: ", labelstyle);
        wordsFoundLabel.setAlignment(Align.left);
        // The label starts at "0 / N"; updateGameOver rewrites the left number as it counts.
        numberOfWordsValueLabel = new Label("0 / " + wordsToFind.size(), labelstyle);
        numberOfWordsValueLabel.setAlignment(Align.left);

        labelstyle = new Label.LabelStyle(font32, Color.BLACK);
        Label scoreLabel = new Label("Score: ", labelstyle);
        scoreLabel.setAlignment(Align.left);
        wordScoreValueLabel = new Label("0", labelstyle);
        wordScoreValueLabel.setAlignment(Align.left);

        labelstyle = new Label.LabelStyle(font32, Color.BLACK);
        Label timeBonusLabel = new Label("Time Bonus: ", labelstyle);
        timeBonusLabel.setAlignment(Align.left);
        timeBonusValueLabel = new Label("0", labelstyle);
        timeBonusValueLabel.setAlignment(Align.left);

        labelstyle = new Label.LabelStyle(font32, Color.BLACK);
        Label totalScoreLabel = new Label("Total Score: ", labelstyle);
        totalScoreLabel.setAlignment(Align.left);
        totalScoreValueLabel = new Label("0", labelstyle);
        totalScoreValueLabel.setAlignment(Align.left);

        stats.add(wordsFoundLabel).size(210, 40);
        stats.add(numberOfWordsValueLabel).size(90, 40);
        stats.row();
        stats.add(scoreLabel).size(210, 40);
        stats.add(wordScoreValueLabel).size(90, 40);
        stats.row();
        stats.add(timeBonusLabel).size(210, 40);
        stats.add(timeBonusValueLabel).size(90, 40);
        stats.row();
        stats.add(totalScoreLabel).size(210, 40);
        stats.add(totalScoreValueLabel).size(90, 40);
        stats.row();

        stats.setBackground(solveBg);
        contentTable.add(stats).pad(20, 0, 0, 0).size(360, 220);
        contentTable.row();

        Table wordsFoundTableContainer = new Table(skin);
        wordsFoundTableContainer.align(Align.center);
        // One row per found word, written as "word (score)", in the order the words were found.
        Label[] labels = new Label[fwl.size()];
        labelstyle = new Label.LabelStyle(font32black, Color.BLACK);

        for (int k = 0; k < fwl.size(); k++) {
            String s = fwl.get(k).getWord() + " (" + fwl.get(k).getScore() + ")";
            labels[k] = new Label(s, labelstyle);

            wordsFoundTableContainer.add(labels[k]).pad(0, 4, 0, 4);
            wordsFoundTableContainer.row();
        }

        ScrollPane.ScrollPaneStyle spStyle = new ScrollPane.ScrollPaneStyle();
        spStyle.vScrollKnob = AssetLoader.defaultSkin.getDrawable("default-scroll");
        spStyle.background = AssetLoader.scrollBg;

        ScrollPane pane = new ScrollPane(wordsFoundTableContainer, spStyle);
        // The vertical bar always shows, so the pane keeps its layout even for a short list.
        pane.setForceScroll(false, true);
        pane.setFadeScrollBars(false);
        contentTable.add(pane).pad(5).size(360, 220);

        contentTable.row();

        Button closeButton = new TextButton("Close", AssetLoader.buttonStyle);
        closeButton.setFillParent(false);
        // Close only hides the table and leaves it on the stage; clearing the flag stops
        // updateGameOver writing to its labels.
        closeButton.addListener(new ChangeListener() {
            @Override
            public void changed (ChangeEvent event, Actor actor) {
                Gdx.app.log("MMW-Solve-GameWorld","Close Button Pressed");
                dialogTable.setVisible(false);
                isScoreDialogDisplayed = false;
                scoreCountSound.stop();
            }
        });
        contentTable.add(closeButton).size(120, 45).pad(10);
        contentTable.row();

        stage.addActor(dialogTable);
        isScoreDialogDisplayed = true;

        // With countUp the counters animate and the count sound loops at 30% volume while sounds
        // are enabled; without it any running count sound stops and the totals appear at once.
        if (countUp) {
            bShowScoreDialogCounting = true;
            if (playSounds) {
                scoreCountSound.loop(0.3f);
            }
        } else {
            bShowScoreDialogCounting = false;
            scoreCountSound.stop();
        }
        Gdx.app.log("MMW-Solve-GameWorld","showScoreDialog finished");

    }

    /**
     * Show the exit/back dialog
     */
    final void showBackDialog() {
        // Pauses the round while the resign question is open and remembers the state to restore on
        // No; during GAMEOVER the state is left as it is.
        final GameState previousState;

        if (currentState != GameState.GAMEOVER) {
            previousState = currentState;
            currentState = GameState.PAUSED;
        } else {
            previousState = GameState.GAMEOVER;
        }

        // The dialog takes 98% of the width and 90% of the height; with 480x800 that is 470.4 by
        // 720, placed at x=4.8, y=40.
        final float dialogWidth = (float) (gameWidth * 0.98);
        final float dialogHeight = (float) (gameHeight * 0.9);

        posX = (gameWidth - dialogWidth) / 2;
        posY = (gameHeight - dialogHeight) / 2;

        Skin skin = AssetLoader.defaultSkin;
        NinePatchDrawable gameDlgBg = AssetLoader.gameDlgBg;
        BitmapFont fontAwesome = AssetLoader.arial32;
        BitmapFont arial32 = AssetLoader.arial32;
        TextureRegion textureRegion;
        Image icon;
        // Overriding the preferred size fixes the dialog's size whatever its content asks for.
        final Dialog dialog = new Dialog("", skin) {
            @Override
            public float getPrefWidth() {
                return dialogWidth;
            }

            @Override
            public float getPrefHeight() {
                return dialogHeight;
            }
        };
        // Modal, so touches cannot reach the board or the buttons behind it while it is open.
        dialog.setModal(true);
        dialog.setMovable(false);
        dialog.setResizable(false);
        dialog.setBackground(gameDlgBg);
        dialog.pad(20);

        float buttonWidth = 150;
        float buttonHeight = 50;

        Label.LabelStyle labelStyle = null;
        Label label = null;

        Table table = new Table();
        Table labelTable = new Table();

        textureRegion = new TextureRegion(AssetLoader.questionIcon);
        icon = new Image(textureRegion);
        table.add(icon).size(48, 48).pad(0, 20, 20, 20);

        labelStyle = new Label.LabelStyle(fontAwesome, Color.WHITE);
        label = new Label("Exit Game", labelStyle);
        label.setWrap(true);
        table.add(label).align(Align.top).width(380);
        labelStyle = new Label.LabelStyle(arial32, Color.WHITE);
        label = new Label("Do you want to exit the game and resign?", labelStyle);
        label.setWrap(true);
        label.setAlignment(Align.center);
        labelTable.add(label).align(Align.center).width(380);

        dialog.getContentTable().add(table).align(Align.topLeft).fillX();
        dialog.getContentTable().row();
        dialog.getContentTable().add(labelTable).align(Align.center).fill();

        dialog.getContentTable().align(Align.topLeft);

        Table table1 = new Table();
        TextButton tb = null;

        tb = new TextButton("Yes", AssetLoader.buttonStyle);
        tb.addListener(new InputListener() {
            @Override
            public boolean touchDown(InputEvent event, float x, float y, int pointer, int button) {
                // Result code 4 marks player 1 resigning and 5 marks player 2; with neither match
                // the code stays empty.
                String gameResult = "";
                if (screenId.equalsIgnoreCase(player1)) {
                    gameResult = "4";
                }
                else if (screenId.equalsIgnoreCase(player2)) {
                    gameResult = "5";
                }

                try {
                    // Resigning ends the game at stage 5 in 'Game History' whatever stage it was
                    // in; only createdBy is a bound parameter.
                    String updateSQL = "UPDATE game_cache " +
                            "SET stage=5, last_move_ts='"+getNow()+"', " +
                            "modified_by=?, modified_ts='"+getNow()+"', " +
                            "update_server='true', " +
                            "game_group='Game History', game_result="+gameResult+", " +
                            "display_result= 'You Resigned', timelapse='Today' " +
                            "WHERE game_id="+gameId+";";

                    Gdx.app.log("MMW-Solve-GameWorld",updateSQL);
                    st = con.prepareStatement(updateSQL);
                    st.setString(1, createdBy);
                    st.executeUpdate();
                }
                catch (SQLException e) {
                        Gdx.app.log("MMW-Solve-GameWorld","SQLException - Could not update game_cache: " + e.getMessage());
                        e.printStackTrace();
                    showMsgDialog("error", "Database Error", "There was an error updating" +
                            " the local database. The game cannot continue", true);
                }
                catch (Exception e) {
                        Gdx.app.log("MMW-Solve-GameWorld","Java Exception - Could not update game_cache: " + e.getMessage());
                        e.printStackTrace();
                    showMsgDialog("error", "Database Error", "There was an error updating" +
                            " the local database. The game cannot continue", true);
                }
                // The app exits after the write whether it succeeded or not; dispose is not called
                // on this path.
                dialog.hide();
                dialog.cancel();
                dialog.remove();
                Gdx.app.exit();
                return true;
            }
        });
        table1.add(tb).width(buttonWidth).height(buttonHeight);
        dialog.getButtonTable().add(table1).center().pad(10);

        tb = new TextButton("No", AssetLoader.buttonStyle);
        tb.addListener(new InputListener() {
            @Override
            public boolean touchDown(InputEvent event, float x, float y, int pointer, int button) {
                // No removes the dialog and restores the state saved on entry, so a RUNNING round
                // resumes where it stopped.
                dialog.hide();
                dialog.cancel();
                dialog.remove();
                currentState = previousState;
                return true;
            }
        });
        table1.add(tb).width(buttonWidth).height(buttonHeight);
        dialog.getButtonTable().add(table1).center().pad(10);

        // show adds the dialog to the stage at its own centred spot; setPosition then moves it to
        // the position computed above.
        dialog.show(stage).setPosition(posX, posY);
        dialog.setName("backDlg");
        stage.addActor(dialog);
    }

    /**
     * Show the finish dialog
     */
    final void showFinishDialog() {
        // Same pause and restore rule as the Exit dialog: a running round pauses, and GAMEOVER
        // stays as it is.
        final GameState previousState;

        if (currentState != GameState.GAMEOVER) {
            previousState = currentState;
            currentState = GameState.PAUSED;
        } else {
            previousState = GameState.GAMEOVER;
        }

        final float dialogWidth = (float) (gameWidth * 0.98);
        final float dialogHeight = (float) (gameHeight * 0.9);

        posX = (gameWidth - dialogWidth) / 2;
        posY = (gameHeight - dialogHeight) / 2;

        Skin skin = AssetLoader.defaultSkin;
        NinePatchDrawable gameDlgBg = AssetLoader.gameDlgBg;
        BitmapFont fontAwesome = AssetLoader.arial32;
        BitmapFont arial32 = AssetLoader.arial32;
        TextureRegion textureRegion;
        Image icon;
        final Dialog dialog = new Dialog("", skin) {
            @Override
            public float getPrefWidth() {
                return dialogWidth;
            }

            @Override
            public float getPrefHeight() {
                return dialogHeight;
            }
        };
        dialog.setModal(true);
        dialog.setMovable(false);
        dialog.setResizable(false);
        dialog.setBackground(gameDlgBg);
        dialog.pad(20);

        float buttonWidth = 150;
        float buttonHeight = 50;

        Label.LabelStyle labelStyle = null;
        Label label = null;

        Table table = new Table();
        Table labelTable = new Table();

        textureRegion = new TextureRegion(AssetLoader.questionIcon);
        icon = new Image(textureRegion);
        table.add(icon).size(48, 48).pad(0, 20, 20, 20);

        labelStyle = new Label.LabelStyle(fontAwesome, Color.WHITE);
        label = new Label("Finish Game", labelStyle);
        label.setWrap(true);
        table.add(label).align(Align.top).width(380);
        labelStyle = new Label.LabelStyle(arial32, Color.WHITE);
        label = new Label("Do you want to finish and score the game now?", labelStyle);
        label.setWrap(true);
        label.setAlignment(Align.center);
        labelTable.add(label).align(Align.center).width(380);
        labelTable.row();

        dialog.getContentTable().add(table).align(Align.topLeft).fillX();
        dialog.getContentTable().row();
        dialog.getContentTable().add(labelTable).align(Align.center).fill();

        dialog.getContentTable().align(Align.topLeft);

        Table table1 = new Table();
        TextButton tb = null;

        tb = new TextButton("Yes", AssetLoader.buttonStyle);
        tb.addListener(new InputListener() {
            @Override
            public boolean touchDown(InputEvent event, float x, float y, int pointer, int button) {
                // The dialog is removed before scoring so the score dialog is not covered;
                // finishAndScore then sets GAMEOVER, so the saved state is not restored on this
                // path.
                dialog.hide();
                dialog.cancel();
                dialog.remove();

                finishAndScore();

                return true;
            }
        });
        table1.add(tb).width(buttonWidth).height(buttonHeight);
        dialog.getButtonTable().add(table1).center().pad(10);

        tb = new TextButton("No", AssetLoader.buttonStyle);
        tb.addListener(new InputListener() {
            @Override
            public boolean touchDown(InputEvent event, float x, float y, int pointer, int button) {
                dialog.hide();
                dialog.cancel();
                dialog.remove();
                // Restores the saved state, which resumes the countdown if the round was running.
                currentState = previousState;
                return true;
            }
        });
        table1.add(tb).width(buttonWidth).height(buttonHeight);
        dialog.getButtonTable().add(table1).center().pad(10);

        dialog.show(stage).setPosition(posX, posY);
        dialog.setName("finishDlg");
        stage.addActor(dialog);
    }

    /**
     * Show the msg dialogue
     */
    final void showMsgDialog(String msgType, String title, String msg, boolean quit) {
        // quit=true ends the round immediately: update no longer advances play, and the Exit
        // button then leaves without asking.
        if (quit) {
            currentState = GameState.GAMEOVER;
        }

        // Centred 460x480 dialog: with 480x800 it sits at x=10, y=160.
        posX = (gameWidth - 460) / 2;
        posY = (gameHeight - 480) / 2;

        Skin skin = AssetLoader.defaultSkin;
        NinePatchDrawable gameDlgBg = AssetLoader.gameDlgBg;
        BitmapFont fontAwesome = AssetLoader.arial32;
        BitmapFont arial32 = AssetLoader.arial32;
        TextureRegion textureRegion;
        Image icon;
        final Dialog dialog = new Dialog("", skin) {
            @Override
            public float getPrefWidth() {
                return 460;
            }

            @Override
            public float getPrefHeight() {
                return 480;
            }
        };
        dialog.setModal(true);
        dialog.setMovable(false);
        dialog.setResizable(false);
        dialog.setBackground(gameDlgBg);
        dialog.pad(20);

        float buttonWidth = 150;
        float buttonHeight = 50;

        Label.LabelStyle labelStyle = null;
        Label label = null;

        Table table = new Table();
        Table labelTable = new Table();

        // The icon follows msgType without regard to case; any type other than error, info or
        // warning shows the app icon.
        if (msgType.toLowerCase().equals("error")) {
            textureRegion = new TextureRegion(AssetLoader.errorIcon);
            icon = new Image(textureRegion);
        }
        else if (msgType.toLowerCase().equals("info")) {
            textureRegion = new TextureRegion(AssetLoader.infoIcon);
            icon = new Image(textureRegion);
        }
        else if (msgType.toLowerCase().equals("warning")) {
            textureRegion = new TextureRegion(AssetLoader.warningIcon);
            icon = new Image(textureRegion);
        }
        else {
            textureRegion = new TextureRegion(AssetLoader.appIcon);
            icon = new Image(textureRegion);
        }
        table.add(icon).size(48, 48).pad(0, 20, 20, 20);

        labelStyle = new Label.LabelStyle(fontAwesome, Color.WHITE);
        label = new Label(title, labelStyle);
        label.setWrap(true);
        table.add(label).align(Align.top).width(380);
        labelStyle = new Label.LabelStyle(arial32, Color.WHITE);
        label = new Label(msg, labelStyle);
        label.setWrap(true);
        label.setAlignment(Align.center);
        labelTable.add(label).align(Align.center).width(380);
        labelTable.row();

        dialog.getContentTable().add(table).align(Align.topLeft).fillX();
        dialog.getContentTable().row();
        dialog.getContentTable().add(labelTable).align(Align.center).fill();

        dialog.getContentTable().align(Align.topLeft);

        Table table1 = new Table();
        TextButton tb = null;

        tb = new TextButton("OK", AssetLoader.buttonStyle);
        // OK only closes the dialog; the app keeps running in whatever state the dialog left.
        tb.addListener(new InputListener() {
            @Override
            public boolean touchDown(InputEvent event, float x, float y, int pointer, int button) {

                dialog.hide();
                dialog.cancel();
                dialog.remove();
                return true;
            }
        });
        table1.add(tb).width(buttonWidth).height(buttonHeight);
        dialog.getButtonTable().add(table1).center().pad(10);

        dialog.show(stage).setPosition(posX, posY);
        dialog.setName("msgDlg");
        stage.addActor(dialog);
    }

        /* UPDATE/RENDER METHODS */
    public void update(float deltaTime) {
        // Called every frame; PAUSED falls to the default case, so nothing advances while a dialog
        // is open.
        switch (currentState) {
            case READY:
                updateReady(deltaTime);
                break;

            case RUNNING:
                updateRunning(deltaTime);
                break;

            case GAMEOVER:
                updateGameOver(deltaTime);
                break;

            default:
                break;
        }
    }

    private void updateReady(float deltaTime) {
        // Waits 1.2 seconds of frame time before starting, then resets runtime so the 180-second
        // countdown begins from zero.
        runtime += deltaTime;
        if (runtime > 1.2) {
            if (playSounds) gameTimerSparkleSound.play();
            sparkler.start();
            currentState = GameState.RUNNING;
            runtime = 0;
        }
    }

    private void updateRunning(float deltaTime) {
        runtime = runtime + deltaTime;

        // Shows the whole seconds left; e.g. runtime 61.8 truncates to 61, so the timer reads
        // "01:59".
        gameTimer.setTimer(getMMSS(180L - (long) runtime));

        // Fires once when 59 seconds or fewer remain, e.g. at runtime 121.0, since 180-121=59.
        if ((180 - (int)runtime) <= 59 && !oneMinuteAlert) {
            sparkler.start();
            if (playSounds) gameTimerSparkleSound.play();
            oneMinuteAlert = true;
        }

        // The clock sound starts once with five seconds to go and is stopped in finishAndScore.
        if ((180 - (int)runtime) <= 5 && !fiveSecondsAlert) {
            if (playSounds) gameTimerClockSound.play();
            fiveSecondsAlert = true;
        }

        if ((180 - (int)runtime) <= 0) {
            // GAMEOVER is set before the task is scheduled, so this branch runs only once and
            // schedules a single scoring task.
            currentState = GameState.GAMEOVER;
            gameTimer.setTimer(getMMSS(0));
            final TimeUp timeUp = new TimeUp();
            // 112 centres the 255-wide banner in a 480-wide column, since (480-255)/2 is 112.5.
            posX = 112;
            posY = gameHeight / 2 - 25;
            timeUp.setPosition(posX, posY);
            timeUp.setBounds(posX, posY, 255, 52);
            stage.addActor(timeUp);

            // Show the "time up" banner for 2 seconds, then score the game
            Timer.schedule(new Timer.Task() {
                @Override
                public void run() {
                    // Runs two seconds later on the Timer: the banner is removed, then
                    // finishAndScore scores the round.
                    timeUp.remove();
                    finishAndScore();
                }
            },2);
        }
    }

    private void updateGameOver(float deltaTime) {
        // Does nothing until a score dialog is showing, so the two seconds of the time-up banner
        // pass with no label updates.
        if (isScoreDialogDisplayed) {
            if (bShowScoreDialogCounting) {
                if (foundWordsDisp < foundWords.size()) {
                    // Each counter rises 30 units per second; a word score of 45 at 60 frames per
                    // second gains 0.5 per frame and finishes in about 1.5 seconds.
                    foundWordsDisp = foundWordsDisp + (deltaTime * 30f);
                    numberOfWordsValueLabel.setText((int) foundWordsDisp + " / " + wordsToFind.size());
                }

                if (wordScoreDisp < wordScore) {
                    wordScoreDisp = wordScoreDisp + (deltaTime * 30f);
                    wordScoreValueLabel.setText(String.valueOf((int) wordScoreDisp));
                }

                if (timeBonusDisp < timeBonus) {
                    timeBonusDisp = timeBonusDisp + (deltaTime * 30f);
                    timeBonusValueLabel.setText(String.valueOf((int) timeBonusDisp));
                }

                if (totalScoreDisp < totalScore) {
                    totalScoreDisp = totalScoreDisp + (deltaTime * 30f);
                    totalScoreValueLabel.setText(String.valueOf((int) totalScoreDisp));
                }

                // Counting stops only when all four counters have reached their targets; they may
                // overshoot slightly, but the labels show the int part.
                if (foundWordsDisp >= foundWords.size() &&
                        wordScoreDisp >= wordScore &&
                        timeBonusDisp >= timeBonus &&
                        totalScoreDisp >= totalScore) {
                    scoreCountSound.stop();
                    bShowScoreDialogCounting = false;
                }
            }
            else {
                // Without count-up the labels are set straight to the totals on every frame the
                // dialog is shown.
                foundWordsDisp = foundWords.size();
                numberOfWordsValueLabel.setText((int) foundWordsDisp + " / " + wordsToFind.size());

                wordScoreDisp = wordScore;
                wordScoreValueLabel.setText(String.valueOf((int) wordScoreDisp));

                timeBonusDisp = timeBonus;
                timeBonusValueLabel.setText(String.valueOf((int) timeBonusDisp));

                totalScoreDisp = totalScore;
                totalScoreValueLabel.setText(String.valueOf((int) totalScoreDisp));
            }
        }
    }

    /* DISPOSE */
    public void dispose() {
        // Only the stage is released here.
        stage.dispose();
    }

    public boolean searchWord(String word) {
        // Case-insensitive check against the word list alone; it does not say whether the word was
        // already found.
        boolean foundIt = false;
        for (int i = 0; i < wordsToFind.size(); i++) {
            if (wordsToFind.get(i).getWord().equalsIgnoreCase(word)) {
                foundIt = true;
                break;
            }
        }
        return foundIt;
    }

    public void addToFoundWords(String word) {
        // A word already in foundWords, matched without regard to case, is ignored entirely.
        boolean addIt = true;
        for (int k=0; k<foundWords.size(); k++) {
            if (foundWords.get(k).getWord().equalsIgnoreCase(word)) {
                addIt = false;
                break;
            }
        }
        if (addIt) {
            for (int j = 0; j < wordsToFind.size(); j++) {
                if (wordsToFind.get(j).getWord().equalsIgnoreCase(word)) {
                    // The FoundWord from the list is stored, not a new one, so its score is the
                    // one loaded from the database.
                    foundWords.add(wordsToFind.get(j));
                    wordsWindow.strikeWord(wordsToFind.get(j).getWord());
                    break;
                }
            }
            // Runs after each new word; when every listed word is found the round is scored at
            // once, with runtime giving the time bonus. An empty word list ends the round on the
            // first call, even for a word that is not in the list.
            if (foundWords.size() == wordsToFind.size()) {
                finishAndScore();
            }
        }
    }

    /**
     * Gives other classes access to the stage that holds every actor and dialog of this round.
     */
    public Stage getStage() {
        return stage;
    }
}
