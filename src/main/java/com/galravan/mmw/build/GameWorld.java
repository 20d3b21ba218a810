/*
 * Runs one timed round of a letter-placing word game on a libGDX stage. The player drags 40 random
 * letter tiles from a 4x10 rack onto a 10x10 board, and when the 180-second countdown runs out or
 * Finish is confirmed, the board is scanned for dictionary words and the outcome is written to
 * local cache tables. The constructor reads and checks the game record, builds the whole layout
 * and places the tiles; update() is then called every frame and dispatches on currentState, which
 * moves from READY to RUNNING to GAMEOVER, with PAUSED while a confirmation dialog is open.
 * onTileDrop takes a dropped Tile and keeps boardGrid and rackGrid in step with where each tile
 * sits. finishAndScore ties the end together: it scores, fills the remaining blanks, shows the
 * score dialog and runs the database updates, while any showMsgDialog call with endGame set forces
 * GAMEOVER, which is how database and dictionary failures stop play.
 */
package com.galravan.mmw.build;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.InputMultiplexer;
import com.badlogic.gdx.Preferences;
import com.badlogic.gdx.audio.Sound;
import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.graphics.g2d.BitmapFont;
import com.badlogic.gdx.graphics.g2d.TextureRegion;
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
import com.galravan.mmw.common.WordsDB;

import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.Locale;
import java.util.Random;
import java.util.concurrent.TimeUnit;

public class GameWorld {

    /* ------------------------------------------------- */
    /*  Game objects                                     */
    /* ------------------------------------------------- */
    private int leftMargin = 0;
    /**
     * The board and rack are 480 wide (10 squares of 48). On wider screens the constructor centres
     * that column by setting leftMargin to half the spare width, e.g. gameWidth 600 gives 60 and
     * 540, while narrower screens keep 0 and 480.
     */
    private int rightMargin = 480;

    /**
     * Final totals, set at the end of score(); the score dialog counts its labels up to them.
     */
    private int numberOfWords = 0;
    private int wordScore = 0;
    /**
     * Filled by searchScoreSet during scoring, then replaced in score() by a sorted list holding
     * each word once; showScoreDialog and the word_cache inserts read the replaced list.
     */
    ArrayList<FoundWord> foundWords = new ArrayList<FoundWord>();
    /**
     * Displayed values climb from 0 toward numberOfWords and wordScore in updateGameOver; they are
     * floats so that fractional per-frame steps accumulate, and the labels show the truncated
     * value.
     */
    private float numberOfWordsDisp = 0;
    private float wordScoreDisp = 0;
    /**
     * True while a score dialog is visible; updateGameOver writes to the value labels only then,
     * and the Close button clears it.
     */
    boolean isScoreDialogDisplayed = false;
    /**
     * Whether the labels are still counting up; once it is false updateGameOver pins them to the
     * exact totals.
     */
    private boolean bShowScoreDialogCounting = false;

    /**
     * Each alert fires once per round: they guard the one-minute sparkle and the five-second clock
     * sound in updateRunning.
     */
    private boolean oneMinuteAlert = false;
    private boolean fiveSecondsAlert = false;
    /**
     * Sounds are read from AssetLoader's static fields when the object is created, so the assets
     * must already be loaded before construction.
     */
    private Sound gameTimerSparkleSound = AssetLoader.gameTimerSparkleSound;
    private Sound gameTimerClockSound = AssetLoader.gameTimerClockSound;
    private Sound tileDropSound = AssetLoader.tileDropSound;
    Sound scoreCountSound = AssetLoader.scoreCountSound;
    private float gameWidth;
    private float gameHeight;
    private WordsDB wordsDB;
    /**
     * READY waits briefly before the countdown, RUNNING counts down, GAMEOVER shows results or
     * blocks play after an error, and PAUSED, set while a confirmation dialog is open, makes
     * update() do nothing so the timer stands still.
     */
    enum GameState {
        READY, RUNNING, GAMEOVER, PAUSED
    }

    /**
     * Key of the game_cache row this round belongs to; 0 is treated as a missing game.
     */
    long gameId;
    private boolean playSounds;
    /**
     * Screen id from preferences; compared with player1 and player2 to choose the game_result
     * written when the player resigns.
     */
    String screenId;
    private Viewport viewport;
    private Stage stage;
    private InputMultiplexer im;
    /**
     * One connection for the object's lifetime; st and rs are reused by every query and update,
     * each assignment replacing the previous statement.
     */
    Connection con;
    PreparedStatement st;
    private ResultSet rs;
    /**
     * Filled from game_cache in the constructor; a null here after the query means the record was
     * missing or incomplete.
     */
    String player1;
    String player2;
    /**
     * Stage of the game when the round starts; finishAndScore writes results only for 1 and 3, and
     * each of those selects which grid id and score column is updated.
     */
    private int gameStage;
    private int stage1gridId;
    private int stage3gridId;
    String createdBy;

    /**
     * Indexed [row][col] with row 0 at the top of the screen; each square records the id of the
     * tile on it (-1 when empty), its letter and its score, which scoring and parseBoardGrid read.
     */
    private GridSquare[][] boardGrid;
    /**
     * Four rows of ten holding the 40 starting tiles; squares become empty as tiles are dragged
     * out.
     */
    private GridSquare[][] rackGrid;

    /**
     * Layout anchors measured up from the bottom of the stage: a 42-high scoreboard at the top,
     * the 480-high board below it (gameHeight - 522 = 42 + 10 * 48) and the 192-high rack below
     * that (gameHeight - 714 = 522 + 4 * 48).
     */
    private float scoreboardPosX, scoreboardPosY;
    private float boardPosX, boardPosY;
    private float separatorPosX, separatorPosY;
    private float rackPosX, rackPosY;
    private float navigatorPosX, navigatorPosY, navigatorHeight;

    private Background background;
    /**
     * Scratch coordinates shared by the layout code and every dialog builder; each block sets them
     * just before use, so a dialog shown during construction does not disturb the layout steps
     * that follow.
     */
    private float posX;
    private float posY;

    private Group scoreboardGroup;
    private Scoreboard scoreboard;
    private GamePlayers gamePlayers;
    private GameTimer gameTimer;

    private Group boardGroup;
    private Group rackGroup;
    private Group navigatorGroup;

    private Navigator navigator;
    private TextButton backButton;
    private TextButton finishButton;


    /* ----------------------------------------------------------- */
    /*  An array of actors (tiles) for use by Construction method  */
    /* ----------------------------------------------------------- */
    private Tile[] tiles;

    /* ----------------------------------------------------------- */
    /*  A sparkler for use as the game timer indicator             */
    /* ----------------------------------------------------------- */
    private Sparkler sparkler;

    /* ----------------------------------------------------------- */
    /*  Current game state                                         */
    /* ----------------------------------------------------------- */
    GameState currentState;

    /**
     * Builds everything for one round: reads preferences, creates the stage and input routing,
     * loads and checks the game record from the local database, then lays out scoreboard, board,
     * rack, navigator bar, tiles and sparkler. Errors do not stop construction; they open an error
     * dialog and set GAMEOVER, and the final check leaves that state in place instead of resetting
     * it to READY.
     */
    public GameWorld(float gameWidth, float gameHeight, WordsDB wordsDBIn, long gameIdIn) {

        Gdx.app.log("MMW-Build-GameWorld", "gameWidth="+gameWidth+", gameHeight="+gameHeight+", gameId="+gameIdIn);

        this.gameWidth = gameWidth;
        this.gameHeight = gameHeight;
        this.wordsDB = wordsDBIn;
        this.gameId = gameIdIn;

        // Spare width beyond the 480 column is split evenly; for gameWidth 481 the odd pixel is
        // dropped by integer division, giving a left margin of 0.
        int leftoverScreen;
        if(gameWidth > 480) {
            leftoverScreen = (int)gameWidth - 480;
            leftMargin = leftoverScreen/2;
            rightMargin = (leftoverScreen/2) + 480;
        }

        /*------------------------------------------------*/
        /*  Get preferences                               */
        /*------------------------------------------------*/
        Preferences prefs = Gdx.app.getPreferences("com.galravan.mmw_preferences");
        // Sounds play unless the player turned them off; the screen id falls back to the literal
        // text NULL when none is stored.
        playSounds = prefs.getBoolean("pref_play_sounds", true);
        screenId = prefs.getString("pref_screenid", "NULL");

        /*------------------------------------------------*/
        /*  Catch Back Button                             */
        /*------------------------------------------------*/
        Gdx.input.setCatchBackKey(true);

        /*------------------------------------------------*/
        /*  Create viewport and stage                     */
        /*------------------------------------------------*/
        viewport = new ExtendViewport(gameWidth, gameHeight);
        // The stage exists before any database step because showMsgDialog draws its error dialogs
        // onto it.
        stage = new Stage(viewport);
        Gdx.app.log("MMW-Build-GameWorld", "Viewport Width="+viewport.getWorldWidth()+", Viewport Height="+viewport.getWorldHeight());

        /*------------------------------------------------*/
        /*  Create and attach to input processor          */
        /*------------------------------------------------*/
        im = new InputMultiplexer();
        // The multiplexer is installed as the global input processor with the stage as its only
        // member, so touches reach tiles, buttons and dialogs through the stage.
        im.addProcessor(stage);
        Gdx.input.setInputProcessor(im);

        /* --------------------------------------------------- */
        /*  Connect to database to get grid details            */
        /* --------------------------------------------------- */
        try{
            // Loads the SQLDroid JDBC driver class so DriverManager can resolve jdbc:sqldroid
            // URLs.
            Class.forName("org.sqldroid.SQLDroidDriver");
            // Construct path to local database
            String localFiles = Gdx.files.getLocalStoragePath();
            // The database lives beside the app's files directory: everything before "/files" is
            // kept and "/databases/mmw_cache" appended, so x/files/ becomes x/databases/mmw_cache.
            // A path without "/files" makes substring throw, which the generic catch below
            // reports.
            String path = localFiles.substring(0, localFiles.indexOf("/files"));
            path = path+"/databases/";
            String dbPath = "jdbc:sqldroid:"+path+"mmw_cache";
            Gdx.app.log("MMW-Build-GameWorld", "Connecting to database: "+dbPath);

            // On failure con stays null; the later queries then throw NullPointerException, which
            // their catch blocks handle.
            con = DriverManager.getConnection(dbPath);
        }
        catch(ClassNotFoundException e) {
            Gdx.app.log("MMW-Build-GameWorld", "ClassNotFoundException - Could not connect to databaase");
            e.printStackTrace();
            showMsgDialog("error", "Database Error", "There was an error connecting to the local database. The game cannot continue", true);
        }
        catch(SQLException e) {
            Gdx.app.log("MMW-Build-GameWorld", "SQLException - Could not connect to databaase");
            e.printStackTrace();
            showMsgDialog("error", "Database Error", "There was an error connecting to the local database. The game cannot continue", true);
        }
        catch(Exception e) {
            Gdx.app.log("MMW-Build-GameWorld", "Java Exception connecting to databaase");
            e.printStackTrace();
            showMsgDialog("error", "Database Error", "There was an error connecting to the local database. The game cannot continue", true);
        }

        // Get game details
        try{
            // LIMIT 1 means the loop below runs at most once; if no row matches, the fields keep
            // their defaults and the checks after the try report the problem.
            String SQL = "SELECT player1_screen_id,player2_screen_id,stage,stage1_grid_id,stage3_grid_id,created_by FROM game_cache WHERE game_id="+gameId+" LIMIT 1";
            Gdx.app.log("MMW-Build-GameWorld", SQL);
            st = con.prepareStatement(SQL);
            rs = st.executeQuery();
            while(rs.next()) {
                player1 = rs.getString("player1_screen_id");
                player2 = rs.getString("player2_screen_id");
                gameStage = rs.getInt("stage");
                stage1gridId = rs.getInt("stage1_grid_id");
                stage3gridId = rs.getInt("stage3_grid_id");
                createdBy = rs.getString("created_by");
            }
        }
        catch(SQLException | NullPointerException e) {
            Gdx.app.log("MMW-Build-GameWorld", "SQLException - Error getting game_cache record for game_id="+gameId);
            e.printStackTrace();
            showMsgDialog("error", "Database Error", "There was an error retrieving the Game from the local database. The game cannot continue", true);
        }
        Gdx.app.log("MMW-Build-GameWorld", "game_id="+gameId+": player1="+player1+", player2="+player2+", gameStage="+gameStage+
                ", stage1_grid_id="+stage1gridId+", stage3_grid_id="+stage3gridId+", created_by="+createdBy);

        // Handle database errors
        if(gameId == 0) {
            showMsgDialog("error", "Error", "Game ID not found. The game cannot continue", true);
        }
        else if(player1 == null) {
            showMsgDialog("error", "Error", "Player 1 not found. The game cannot continue", true);
        }
        else if(player2 == null) {
            showMsgDialog("error", "Error", "Player 2 not found. The game cannot continue", true);
        }
        else if(gameStage == 0) {
            showMsgDialog("error", "Error", "Invalid Game Stage. The game cannot continue", true);
        }
        else if(stage1gridId == 0) {
            showMsgDialog("error", "Error", "Invalid Grid ID. The game cannot continue", true);
        }
        else if(stage3gridId == 0) {
            showMsgDialog("error", "Error", "Invalid Grid ID. The game cannot continue", true);
        }
        else if(createdBy == null) {
            showMsgDialog("error", "Error", "Invalid Player ID. The game cannot continue", true);
        }

        // Check grids already exist
        int gridCount = 0;
        try{
            // Both the stage 1 and stage 3 grids must be cached; the count is 2 when a row exists
            // for each id.
            String SQL = "SELECT COUNT(*) FROM 'grid_cache' WHERE grid_id="+stage1gridId+" OR grid_id="+stage3gridId;
            Gdx.app.log("MMW-Build-GameWorld", SQL);
            st = con.prepareStatement(SQL);
            rs = st.executeQuery();
            while(rs.next()) {
                gridCount = rs.getInt("COUNT(*)");
                Gdx.app.log("MMW-Build-GameWorld", "COUNT(*)="+gridCount);
            }
        }
        catch(SQLException | NullPointerException e) {
            Gdx.app.log("MMW-Build-GameWorld", "SQLException - Error getting game_cache record for game_id="+gameId);
            e.printStackTrace();
            showMsgDialog("error", "Database Error", "There was an error retrieving the Grids from the local database. The game cannot continue", true);
        }
        // Any other count, including the 0 left over from a failed query, is reported and ends the
        // game.
        if(gridCount != 2) {
            showMsgDialog("error", "Database Error", "There was an error retrieving the Grids from the local database. The game cannot continue", true);
        }
         /* --------------------------------------------------- */

        /* --------------------------------------------------- */
        /* Create grid arrays                                  */
        /* --------------------------------------------------- */
        boardGrid = new GridSquare[10][10];
        rackGrid = new GridSquare[4][10];

        /* --------------------------------------------------- */
        /* Initialise the position of the main layout objects  */
        /* --------------------------------------------------- */
        scoreboardPosX = 0;
        // For gameHeight 800 this puts the scoreboard from 758 upward, the board down to 278 and
        // the rack down to 86, leaving the bottom strip for the 45-high navigator bar.
        scoreboardPosY = gameHeight - 42;
        boardPosX = leftMargin;
        boardPosY = gameHeight - 522;
        separatorPosX =  0;
        separatorPosY =  gameHeight - 522;
        rackPosX = leftMargin;
        rackPosY = gameHeight - 714;
        navigatorPosX = 0;
        navigatorPosY = 0;
        navigatorHeight =  45;

        /* --------------------------------------------------- */
        /* Background image                                    */
        /* --------------------------------------------------- */
        background = new Background(gameWidth, gameHeight);
        stage.addActor(background);

        /* --------------------------------------------------- */
        /* Initialise the scoreboard group (top of screen)     */
        /* --------------------------------------------------- */
        posX = scoreboardPosX;
        posY = scoreboardPosY;

        scoreboardGroup = new Group();
        scoreboardGroup.setName("ScoreboardGroup");
        stage.addActor(scoreboardGroup);

        /* --------------------------------------------------- */
        /* Add the scoreboard (a simple black-background area) */
        /* --------------------------------------------------- */
        scoreboard = new Scoreboard(42);
        scoreboard.setName("Scoreboard");
        scoreboard.setPosition(posX, posY);
        scoreboard.setBounds(posX, posY, gameWidth, 42);
        scoreboard.setTouchable(Touchable.disabled);
        scoreboardGroup.addActor(scoreboard);

        /* ---------------------------------- */
        /* Add the players into the scoreboard*/
        /* ---------------------------------- */
        posX = scoreboardPosX;
        // (scoreboardPosY + 21) - 21 equals scoreboardPosY, so the players and the timer share the
        // scoreboard's baseline.
        posY = (scoreboardPosY + 21) - 21;
        gamePlayers = new GamePlayers(42, 42, player1, player2);
        gamePlayers.setName("Players");
        gamePlayers.setPosition(posX, posY);
        gamePlayers.setBounds(posX, posY, 380, 42);
        scoreboardGroup.addActor(gamePlayers);

        /* ---------------------------------------- */
        /* Add the timer onto right of the scoreboard*/
        /* ---------------------------------------- */
        gameTimer= new GameTimer(42, 42, "00:00");
        gameTimer.setName("Timer");
        // The timer takes the rightmost 90 pixels of the scoreboard.
        gameTimer.setPosition(gameWidth - 90, posY);
        gameTimer.setBounds(gameWidth - 90, posY, 90, 42);
        scoreboardGroup.addActor(gameTimer);

        /* ----------------------------------- */
        /* Initialise the board grid group     */
        /* ----------------------------------- */
        posX = boardPosX;
        posY = boardPosY;

        boardGroup = new Group();
        boardGroup.setName("BoardGroup");
        stage.addActor(boardGroup);

        /* ---------------------------------------------- */
        /* Create board grid squares for user to drop tiles into */
        /* ---------------------------------------------- */
        posY = (scoreboardPosY - 48) - 1;  //  1px below scoreboard
        for(int i=0; i<10; i++) {
            for(int j=0; j<10; j++) {
                // -1 is the empty-square tile id that onTileDrop checks before accepting a tile.
                boardGrid[i][j] = new GridSquare( -1, 48, 48);
                boardGrid[i][j].setPosition(posX, posY);
                boardGrid[i][j].setBounds(posX, posY, 48, 48);
                boardGrid[i][j].setTouchable(Touchable.enabled);
                boardGrid[i][j].setName("Board "+i+"."+j);
                boardGroup.addActor(boardGrid[i][j]);
                posX = posX + 48;
            }
            posX = boardPosX;
            posY = posY - 48;
        }

        /* ---------------------------------------------------- */
        /* Initialise the rack grid group                       */
        /* ---------------------------------------------------- */
        posX = rackPosX;
        posY = rackPosY;

        rackGroup = new Group();
        rackGroup.setName("RackGroup");
        stage.addActor(rackGroup);

        /* ---------------------------------------------- */
        /* Create rack grid squares for user to drop tiles into.   */
        /* These are initially empty but are filled later with */
        /* the tile images.                               */
        /* ---------------------------------------------- */
        posY = (separatorPosY - 48) - 1;
        for(int i=0;i<4;i++) {
            for(int j=0;j<10;j++) {
                rackGrid[i][j] = new GridSquare(-1, 48, 48);
                rackGrid[i][j].setPosition(posX, posY);
                rackGrid[i][j].setBounds(posX, posY, 48, 48);
                rackGrid[i][j].setTouchable(Touchable.enabled);
                rackGrid[i][j].setName("Rack "+i+"."+j);
                rackGrid[i][j].setRack();
                rackGroup.addActor(rackGrid[i][j]);
                // Increment the position by adding to the previous value
                posX = posX + 48;
            }
            posX = rackPosX;
            posY -= 48;
        }

        // Navigator Bar -----------------------------------//
        posX = navigatorPosX;
        posY = navigatorPosY;

        navigatorGroup = new Group();
        navigatorGroup.setName("NavigatorGroup");
        stage.addActor(navigatorGroup);

        // Add the navigation bar
        navigator = new Navigator();
        navigator.setPosition(posX, posY);
        navigator.setBounds(posX, posY, gameWidth, navigatorHeight);
        navigator.setTouchable(Touchable.disabled);
        navigator.setName("Navigator");
        navigatorGroup.addActor(navigator);

        //Create navigation bar buttons
        posX = 4;
        posY = 0;
        backButton = new TextButton("Exit", AssetLoader.buttonStyle);
        backButton.setPosition(posX, posY);
        backButton.setHeight(36);
        backButton.setWidth(120);
        // ChangeListener fires after a complete click; once the round is over Exit closes the app
        // directly, otherwise it asks whether to resign.
        backButton.addListener(new ChangeListener() {
            @Override
            public void changed(ChangeListener.ChangeEvent event, Actor actor) {
                Gdx.app.log("MMW-Build-GameWorld", "Exit Button Pressed");
                if(currentState == GameState.GAMEOVER)
                    appExit();
                else
                    showBackDialog();
            }
        });
        navigatorGroup.addActor(backButton);

        // Finish mirrors Exit: a 120-wide button 4 pixels in from the right edge (gameWidth -
        // 124).
        posX = gameWidth - 124;
        finishButton = new TextButton("Finish", AssetLoader.buttonStyle);
        finishButton.setPosition(posX, posY);
        finishButton.setHeight(36);
        finishButton.setWidth(120);
        // Reacts in touchDown, so the action happens on press rather than release; returning true
        // makes this button receive the matching touchUp. Before the end it asks for confirmation,
        // afterwards it reopens the score dialog without the count-up.
        finishButton.addListener(new InputListener() {
            @Override
            public boolean touchDown(InputEvent event, float x, float y, int pointer, int button) {
                Gdx.app.log("MMW-Build-GameWorld", "Finish/Results Button Pressed");
                if(currentState == GameState.GAMEOVER) {
                    showScoreDialog(foundWords, false);
                }
                else {
                    showFinishDialog();
                }
                return true;
            }
            @Override
            public void touchUp (InputEvent event, float x, float y, int pointer, int button) {
                Gdx.app.log("MMW-Build-GameWorld", "Finish/Results Button Released");
            }
        });
        navigatorGroup.addActor(finishButton);

        /* -----------------------------------------------------*/
        /* Create an array of 140 actors (tiles) in tiles array */
        /* -----------------------------------------------------*/
        tiles = new Tile[140];

        /* --------------------------------------------------------------*/
        /*  Add the tiles into the 4 rows of the rack grids, along with   */
        /*  random letters                                                */
        /* --------------------------------------------------------------*/
        addRandomTilesToRack();

        /* ----------------------------------------------------*/
        /* Add sparkler over the game timer                    */
        /* ----------------------------------------------------*/
        sparkler = new Sparkler("GameTimerSparkler", gameTimer.getX() + 20, gameTimer.getY() + 20);
        stage.addActor(sparkler);

        /* ----------------------------------------------------*/
        /*  Place the game in a Ready state and wait for tiles */
        /*  to be dragged and dropped, unless an error above   */
        /*  has ended it.                                      */
        /* ----------------------------------------------------*/
        if(currentState != GameState.GAMEOVER)
            currentState = GameState.READY;
    }

    /* ------------------------------------------------------------------------ */
    /* Generate total 40 random letters (2 to 4 each of A, E, I, O and U)       */
    /* ------------------------------------------------------------------------ */
    private char[] generateRandomChars() {

        // Final array of characters which will be passed back to addRandomTilesToRack()
        char[] randomChar =  new char[40];

        // Index corresponding to the randomChar array
        int key = 0;

        // Random number of vowels in range 2 to 4
        int numOfA = getRandomInt(2, 4);
        // Each vowel gets its own quota of 2 to 4, so vowels total 10 to 20 of the 40 letters and
        // the remaining 20 to 30 are other letters.
        int numOfE = getRandomInt(2, 4);
        int numOfI = getRandomInt(2, 4);
        int numOfO = getRandomInt(2, 4);
        int numOfU = getRandomInt(2, 4);

        // Calculate total number of other letters
        int numOfOther = 40 - (numOfA + numOfE + numOfI + numOfO + numOfU);

        int countA = 0, countE = 0, countI = 0, countO = 0, countU = 0, countOther = 0;

        // Rejection sampling: draw a random capital (codes 65-90, 'A' to 'Z') and keep it only if
        // its class still has room; a vowel whose quota is full, or a non-vowel once numOfOther is
        // reached, is thrown away and redrawn. Since the quotas add up to exactly 40, the loop
        // ends precisely when every quota is met. Example: quotas A3 E2 I4 O2 U3 give 14 vowels
        // and 26 others, Y among the others.
        while(key < 40) {
            char charKey = (char)getRandomInt(65, 90);

            if(charKey == 'A' && countA < numOfA) {
                randomChar[key] = charKey;
                ++key;
                ++countA;
            }
            else if(charKey == 'E' && countE < numOfE) {
                randomChar[key] = charKey;
                ++key;
                ++countE;
            }
            else if (charKey == 'I' && countI < numOfI) {
                randomChar[key] = charKey;
                ++key;
                ++countI;
            }
            else if (charKey == 'O' && countO < numOfO) {
                randomChar[key] = charKey;
                ++key;
                ++countO;
            } else if (charKey == 'U' && countU < numOfU) {
                randomChar[key] = charKey;
                ++key;
                ++countU;
            } else if (countOther < numOfOther && "AEIOU".indexOf(charKey) < 0) {
                randomChar[key] = charKey;
                ++key;
                ++countOther;
            }
        }
        // Letters are returned in the order drawn, so vowels are scattered through the array
        // rather than grouped.
        return randomChar;
    }

    /* -----------------------------------------------------------------------------------*/
    /*  Place random letters on Tiles and place those tiles into the 4 lines of the       */
    /*  rack grids.                                                                       */
    /*  A Tile with its tile ID is placed on to each GridSquare in the rack.             */
    /* -----------------------------------------------------------------------------------*/
    private void addRandomTilesToRack() {

        char[] rackEntry;
        rackEntry = generateRandomChars();

        // Index corresponding to the rackEntry array
        int key = 0;

        // Row-major fill: tile id key = 10 * i + j, so tile 23 sits in rack row 2, column 3, and
        // the id always equals the tile's index in tiles.
        for(int i=0; i<4; i++) {
            for(int j=0; j<10; j++) {
                float x = rackGrid[i][j].getX();
                float y = rackGrid[i][j].getY();
                // Set letter onto tile based on selection from rackEntry array.
                char letter = rackEntry[key];
                // Add tile with the tileID to the rack row/col
                tiles[key] = new Tile(this, key, letter, "yellow", true);
                // The tile's position comes from its square's own coordinates; the posX and posY
                // updates further down do not affect placement.
                tiles[key].setPosition(x, y);
                tiles[key].setBounds(x, y, 48, 48);
                tiles[key].setTouchable(Touchable.enabled);
                // Add the tile to stage
                stage.addActor(tiles[key]);

                // Place the TileID and value into the rack grid square
                rackGrid[i][j].setTileID(key);
                // The square records the same id and letter as its tile so onTileDrop and scoring
                // can work from the grid alone; the rack square's score is set to 0.
                rackGrid[i][j].setValue(letter);
                rackGrid[i][j].setScore(0);

                // Increment the actor's position as they are being created in a row
                posX = posX + 48;
                 // Tile ID number in tiles array
                key++;
            }
            posX = 0;
            posY = posY - 48;
        }
    }

    /* --------------------------------------------------- */
    /*  Get a random integer in the range min to max       */
    /* --------------------------------------------------- */
    private int getRandomInt(int min, int max) {
        // nextInt(n) returns 0 to n-1, so adding min makes both ends inclusive: for 2 to 4,
        // nextInt(3) yields 0-2 and the result 2-4. A new Random is created on every call.
        Random rand = new Random();
        return rand.nextInt((max - min) + 1) + min;
    }

    /* ------------------------------------- */
    /*  Convert seconds into MM:SS           */
    /* ------------------------------------- */
    private String getMMSS(long seconds){
        String timer;
        // Builds HH:MM:SS by subtracting whole hours from the minutes and whole minutes from the
        // seconds, e.g. 125 seconds gives "00:02:05"; substring(3, 8) then drops the hours and
        // first colon, leaving "02:05".
        timer =  String.format("%02d:%02d:%02d", TimeUnit.SECONDS.toHours(seconds),
                TimeUnit.SECONDS.toMinutes(seconds) - TimeUnit.HOURS.toMinutes(TimeUnit.SECONDS.toHours(seconds)),
                TimeUnit.SECONDS.toSeconds(seconds) - TimeUnit.MINUTES.toSeconds(TimeUnit.SECONDS.toMinutes(seconds)));

        // Return 00:42 for 42 seconds
        timer = timer.substring(3, 8);
        return timer;
    }

    /* --------------------------------------------- */
    /*  Executed when game is ready to start.        */
    /*  Short pause before the game timer starts     */
    /* --------------------------------------------- */
    private float runtime;

    /**
     * Accumulates frame time in runtime, which updateRunning shares; after 1.2 seconds it starts
     * the sparkler, switches to RUNNING and zeroes runtime so the 180-second countdown starts from
     * the moment play begins.
     */
    private void updateReady(float delta) {

        runtime += delta;
        if(runtime > 1.2) {
            /* ------------------------------------------ */
            /* Display start sparkler and play sound      */
            /* ------------------------------------------ */
            if(playSounds)
                gameTimerSparkleSound.play();
            sparkler.start();
            currentState = GameState.RUNNING;
            runtime = 0;
        }
    }

    /* -------------------------------------------------- */
    /*  When game is running need to display game timer   */
    /* -------------------------------------------------- */
    private void updateRunning(float delta) {

        // Remaining seconds are 180 minus the whole seconds elapsed, truncated: at runtime 120.7
        // the display shows 180 - 120 = 60, that is "01:00".
        runtime += delta;
        gameTimer.setTimer(getMMSS(180L - (long)runtime));

        // Fires once when the remaining time first drops to 59 or less, as the display first shows
        // 00:59; the flag keeps it from repeating every frame.
        if((180L - (long)runtime) <= 59 && !oneMinuteAlert) {
            sparkler.start();
            if(playSounds)
                gameTimerSparkleSound.play();
            oneMinuteAlert = true;
        }

        // The clock sound starts once at 5 seconds left; finishAndScore stops it.
        if((180L - (long)runtime) <= 5 && !fiveSecondsAlert) {
            if(playSounds)
                gameTimerClockSound.play();
            fiveSecondsAlert = true;
        }

        // Show TimeUp Actor and wait 2 seconds before calling finishAndScore()
        if((180L - (long)runtime) <= 0) {
            // Switching to GAMEOVER at once means update() no longer calls this method, so this
            // block runs only once and only one banner and one finish task are created.
            currentState = GameState.GAMEOVER;
            // Forces 00:00 in case a long frame pushed the elapsed time past 180.
            gameTimer.setTimer(getMMSS(0));
            // Create TimeUP actor
            TimeUp timeUp = new TimeUp();
            // x 112 centres the 255-wide banner within a 480 column ((480 - 255) / 2 = 112.5), and
            // y places its 52-pixel height about the vertical middle of the screen.
            posX = 112;
            posY = gameHeight/2 - 25;
            timeUp.setPosition(posX, posY);
            timeUp.setBounds(posX, posY, 255, 52);  // 255 x 52
            stage.addActor(timeUp);
            // Hide TimeUp actor after 2s and call finishAndScore()
            Timer.Task finishTimer = new Timer.Task() {
                @Override
                public void run() {
                    timeUp.remove();
                    finishAndScore();
                }
            };
            // During the 2-second gap update() runs updateGameOver, which does nothing until a
            // score dialog is up.
            Timer.schedule(finishTimer, 2);
        }
    }

    /* ------------------------------------------------------------------------------------- */
    /* Disable tiles once scoring has been done.                                             */
    /* This action is performed when the timer has run out or user presses the finish button */
    /* ------------------------------------------------------------------------------------- */
    private void disableTiles() {
        // The rack tiles are tiles[0] to tiles[39]
        for(int i=0; i<40; i++) {
            // Only the 40 rack tiles, ids 0-39, exist when this runs from finishAndScore; the
            // filler tiles are created afterwards and are already untouchable.
            if(tiles[i].isTouchable())
                tiles[i].setTouchable(Touchable.disabled);
        }
    }

    /* ------------------------------------------------- */
    /*  When game is over the user views the result      */
    /* ------------------------------------------------- */
    private void updateGameOver(float delta) {

        /* ------------------------------------------------ */
        /*  Count up numberOfWords and wordScore on display */
        /* ------------------------------------------------ */
        if(isScoreDialogDisplayed) {
            // Counts up at 30 units per second of frame time: a wordScore of 45 is reached after
            // about 1.5 seconds, while a count of 6 words finishes after 0.2 seconds and then
            // holds.
            if(bShowScoreDialogCounting) {
                if (numberOfWordsDisp < numberOfWords) {
                    numberOfWordsDisp += delta * 30;
                    numberOfWordsValueLabel.setText(String.valueOf((int) numberOfWordsDisp));
                }
                if (wordScoreDisp < wordScore) {
                    wordScoreDisp += delta * 30;
                    wordScoreValueLabel.setText(String.valueOf((int) wordScoreDisp));
                }
                // The looping sound stops only once both counters have caught up.
                if ((numberOfWordsDisp >= numberOfWords) && (wordScoreDisp >= wordScore)) {
                    scoreCountSound.stop();
                    bShowScoreDialogCounting = false;
                }
            }
            else {
                // Ensure counters display final values
                numberOfWordsDisp = numberOfWords;
                // After counting ends, or when the dialog was opened without counting, the
                // displayed values are snapped to the exact totals every frame, so a float step
                // that overshot (45.4 for a total of 45) never lingers.
                numberOfWordsValueLabel.setText(String.valueOf((int) numberOfWordsDisp));
                wordScoreDisp = wordScore;
                wordScoreValueLabel.setText(String.valueOf((int) wordScoreDisp));
            }
        }
    }

    /* ---------------------------------------------------- */
    /*  Scoring of tiles carried out when timer runs out    */
    /*  or when user presses finish button                  */
    /* ---------------------------------------------------- */
    final void finishAndScore() {

        /* -----------------------------------------------------------------------*/
        /* Prevent further changes by disabling the rack tiles                    */
        /* -----------------------------------------------------------------------*/
        disableTiles();

        /* -----------------------------------------------------------------------*/
        /* Create a list of ScoreSet objects containing all grid square values   */
        /* and word score. A word is only scored once even though it may be      */
        /* discovered in more than 1 location.                                   */
        /* -----------------------------------------------------------------------*/
        score();
        // Order matters: score() runs first so only player-placed tiles are matched and the totals
        // exist; fillEmptySquares follows, so filler letters never count but do appear in
        // gridLetters; parseBoardGrid runs after the fill, so the saved string holds 100 letters
        // and no spaces.
        fillEmptySquares();

        // Stop the timer clock sound
        gameTimerClockSound.stop();
        // Show dialog with words found and scores
        showScoreDialog(foundWords, true);

        // Parse board grid and update database
        parseBoardGrid();
        String SQL;

        // Unlike the scoring branch, no grid_cache or word_cache rows are written here; the stage
        // 1 and stage 3 statements differ only in the score column and the game_result value.
        if(wordScore==0)  // no words scored: the game ends and the player loses
        {
            // For any stage other than 1 or 3, SQL stays empty and the parameters below are not
            // bound.
            SQL = "";
            if(gameStage ==1)
            {   SQL = "UPDATE game_cache SET stage=5, stage1_score="+wordScore+
                    ", game_result=2, last_move_ts=?" +
                    ", modified_by=?, modified_ts=?" +
                    ", update_server='true', game_group='Game History', timelapse='Today', display_result='You lost' WHERE game_id="+gameId+";";
            }
            else  if(gameStage ==3) {
                SQL = "UPDATE game_cache SET stage=5, stage3_score=" + wordScore +
                        ", game_result=1, last_move_ts=?" +
                        ", modified_by=?, modified_ts=?" +
                        ", update_server='true', game_group='Game History', timelapse='Today', display_result='You lost' WHERE game_id="+gameId+";";
            }
            Gdx.app.log("MMW-Build-GameWorld", SQL);
            try {
                st = con.prepareStatement(SQL);
                if(!SQL.isEmpty()) {
                    // Parameters fill the three ? marks in order: last_move_ts, modified_by,
                    // modified_ts; the two timestamps come from separate getNow calls and can
                    // differ by one second at a boundary.
                    st.setString(1, getNow());
                    st.setString(2, createdBy);
                    st.setString(3, getNow());
                }
                st.executeUpdate();
            } catch (SQLException e) {
                Gdx.app.log("MMW-Build-GameWorld", "SQLException - Could not update game_cache: " + e.getMessage());
                e.printStackTrace();
                showMsgDialog("error", "Database Error", "There was an error updating the local database. The game cannot continue", true);
            } catch (Exception e) {
                Gdx.app.log("MMW-Build-GameWorld", "Java Exception - Could not update game_cache: " + e.getMessage());
                e.printStackTrace();
                showMsgDialog("error", "Database Error", "There was an error updating the local database. The game cannot continue", true);
            }
        }
        else {
            // Update the game_cache (updates stages, scores and timestamps)

            if (gameStage == 1) {
                try {
                    // Stage 1 moves the game to stage 2 and records the score. The game, grid and
                    // word updates sit in separate try blocks, so a failure in one still lets the
                    // next run, each failure opening its own error dialog.
                    SQL =
                            "UPDATE game_cache SET stage=2, stage1_score=" + wordScore +
                                    ", last_move_ts=?" +
                                    ", modified_by=?, modified_ts=?" +
                                    ", update_server='true', game_group='Their Move', timelapse='Today' WHERE game_id=" + gameId + ";";
                    Gdx.app.log("MMW-Build-GameWorld", SQL);
                    st = con.prepareStatement(SQL);
                    st.setString(1, getNow());
                    st.setString(2, createdBy);
                    st.setString(3, getNow());
                    st.executeUpdate();

                } catch (SQLException e) {
                    Gdx.app.log("MMW-Build-GameWorld", "SQLException - Could not update game_cache: " + e.getMessage());
                    e.printStackTrace();
                    showMsgDialog("error", "Database Error", "There was an error updating the local database. The game cannot continue", true);
                } catch (Exception e) {
                    Gdx.app.log("MMW-Build-GameWorld", "Java Exception - Could not update game_cache: " + e.getMessage());
                    e.printStackTrace();
                    showMsgDialog("error", "Database Error", "There was an error updating the local database. The game cannot continue", true);
                }

                // Update the grid_cache (updates stages and letters)
                try {
                    // grid_letters receives the 100-character row-major string built by
                    // parseBoardGrid.
                    SQL = "UPDATE grid_cache SET game_stage=2, grid_letters=?" +
                            ", modified_by=?, modified_ts=?" +
                            ", update_server='true' WHERE grid_id=" + stage1gridId + ";";
                    Gdx.app.log("MMW-Build-GameWorld", SQL);
                    st = con.prepareStatement(SQL);
                    st.setString(1, gridLetters);
                    st.setString(2, createdBy);
                    st.setString(3, getNow());
                    st.executeUpdate();
                } catch (SQLException e) {
                    Gdx.app.log("MMW-Build-GameWorld", "SQLException - Could not update grid_cache: " + e.getMessage());
                    e.printStackTrace();
                    showMsgDialog("error", "Database Error", "There was an error updating the local database. The game cannot continue", true);
                } catch (Exception e) {
                    Gdx.app.log("MMW-Build-GameWorld", "Java Exception - Could not update grid_cache: " + e.getMessage());
                    showMsgDialog("error", "Database Error", "There was an error updating the local database. The game cannot continue", true);
                    e.printStackTrace();
                }
                // Update the word_cache
                try {
                    String word;
                    int score;
                    // One row per distinct found word, with word_id being its position in the
                    // alphabetical list, starting at 0.
                    for (int i = 0; i < foundWords.size(); i++) {
                        word = foundWords.get(i).getWord();
                        score = foundWords.get(i).getScore();
                        SQL = "INSERT INTO word_cache (game_id, grid_id, word_id, word, score, created_by, created_ts, modified_by, modified_ts, update_server) " +
                                "VALUES (" + gameId + "," + stage1gridId + "," + i + ",?," + score + ",?" +
                                ",?,?,?,'true');";
                        Gdx.app.log("MMW-Build-GameWorld", SQL);
                        st = con.prepareStatement(SQL);
                        st.setString(1, word);
                        st.setString(2, createdBy);
                        st.setString(3, getNow());
                        st.setString(4, createdBy);
                        st.setString(5, getNow());
                        st.executeUpdate();
                    }
                } catch (SQLException e) {
                    Gdx.app.log("MMW-Build-GameWorld", "SQLException - Could not update word_cache: " + e.getMessage());
                    e.printStackTrace();
                    showMsgDialog("error", "Database Error", "There was an error updating the local database. The game cannot continue", true);
                } catch (Exception e) {
                    Gdx.app.log("MMW-Build-GameWorld", "Java Exception - Could not update word_cache: " + e.getMessage());
                    e.printStackTrace();
                    showMsgDialog("error", "Database Error", "There was an error updating the local database. The game cannot continue", true);
                }

            } else if (gameStage == 3) {
                // Stage 3 mirrors stage 1, writing stage 4, stage3_score and rows keyed by
                // stage3gridId.
                try {
                    SQL = "UPDATE game_cache SET stage=4, stage3_score=" + wordScore +
                            ", last_move_ts=?" +
                            ", modified_by=?, modified_ts=?" +
                            ", update_server='true', game_group='Their Move', timelapse='Today' WHERE game_id=" + gameId + ";";
                    Gdx.app.log("MMW-Build-GameWorld", SQL);
                    st = con.prepareStatement(SQL);
                    st.setString(1, getNow());
                    st.setString(2, createdBy);
                    st.setString(3, getNow());
                    st.executeUpdate();
                } catch (SQLException e) {
                    Gdx.app.log("MMW-Build-GameWorld", "SQLException - Could not update game_cache: " + e.getMessage());
                    e.printStackTrace();
                    showMsgDialog("error", "Database Error", "There was an error updating the local database. The game cannot continue", true);
                } catch (Exception e) {
                    Gdx.app.log("MMW-Build-GameWorld", "Java Exception - Could not update game_cache: " + e.getMessage());
                    e.printStackTrace();
                    showMsgDialog("error", "Database Error", "There was an error updating the local database. The game cannot continue", true);
                }
                try {
                    SQL = "UPDATE grid_cache SET game_stage=4, grid_letters=?" +
                            ", modified_by=?, modified_ts=?" +
                            ", update_server='true' WHERE grid_id=" + stage3gridId + ";";
                    Gdx.app.log("MMW-Build-GameWorld", SQL);
                    st = con.prepareStatement(SQL);
                    st.setString(1, gridLetters);
                    st.setString(2, createdBy);
                    st.setString(3, getNow());
                    st.executeUpdate();
                } catch (SQLException e) {
                    Gdx.app.log("MMW-Build-GameWorld", "SQLException - Could not update grid_cache: " + e.getMessage());
                    e.printStackTrace();
                    showMsgDialog("error", "Database Error", "There was an error updating the local database. The game cannot continue", true);
                } catch (Exception e) {
                    Gdx.app.log("MMW-Build-GameWorld", "Java Exception - Could not update grid_cache: " + e.getMessage());
                    e.printStackTrace();
                    showMsgDialog("error", "Database Error", "There was an error updating the local database. The game cannot continue", true);
                }
                try {
                    String word;
                    int score;
                    for (int i = 0; i < foundWords.size(); i++) {
                        word = foundWords.get(i).getWord();
                        score = foundWords.get(i).getScore();
                        SQL = "INSERT INTO word_cache (game_id, grid_id, word_id, word, score, created_by, created_ts, modified_by, modified_ts, update_server) " +
                                "VALUES (" + gameId + "," + stage3gridId + "," + i + ",?," + score + ",?" +
                                ",?,?,?,'true');";
                        Gdx.app.log("MMW-Build-GameWorld", SQL);
                        st = con.prepareStatement(SQL);
                        st.setString(1, word);
                        st.setString(2, createdBy);
                        st.setString(3, getNow());
                        st.setString(4, createdBy);
                        st.setString(5, getNow());
                        st.executeUpdate();
                    }
                } catch (SQLException e) {
                    Gdx.app.log("MMW-Build-GameWorld", "SQLException - Could not update word_cache: " + e.getMessage());
                    e.printStackTrace();
                    showMsgDialog("error", "Database Error", "There was an error updating the local database. The game cannot continue", true);
                } catch (Exception e) {
                    Gdx.app.log("MMW-Build-GameWorld", "Java Exception - Could not update word_cache: " + e.getMessage());
                    e.printStackTrace();
                    showMsgDialog("error", "Database Error", "There was an error updating the local database. The game cannot continue", true);
                }
            }
        }
        // Change game state to GAMEOVER and allow user to view results
        currentState = GameState.GAMEOVER;
        // From here the Finish button reads Results, and because currentState is GAMEOVER its
        // handler reopens the score dialog instead of the finish prompt.
        finishButton.setText("Results");
    }

    /**
     * Set only by parseBoardGrid; read by the grid_cache updates.
     */
    private String gridLetters;

    /**
     * Concatenates the board row by row, so square (i, j) becomes character 10 * i + j: row 0
     * fills positions 0-9, row 1 positions 10-19, and so on.
     */
    private void parseBoardGrid() {
        gridLetters = "";
        char c;
        for(int i=0;i<10;i++) {
            for(int j=0;j<10;j++) {
                c = boardGrid[i][j].getValue();
                gridLetters = gridLetters + c;
            }
        }
    }

    /* ---------------------------------------------------------------- */
    /*  Find grid square dropped on. Search the board and rack grids.   */
    /*  Return the relevant grid square found or null if not found.     */
    /* ---------------------------------------------------------------- */
    private GridSquare getDroppedGridSquare(Tile tile) {

        // Board squares are checked before rack squares, each in row-major order, and the first
        // overlap wins; a tile straddling four squares therefore lands on the one with the lowest
        // row and column, the upper-left one.
        for(int i=0;i<10;i++) {
            for(int j=0;j<10;j++) {
                if(tile.getBounds().overlaps(boardGrid[i][j].getBounds())) {
                    Gdx.app.log("MMW-Build-GameWorld", "Dropped on Board: i="+i+", j="+j);
                    return boardGrid[i][j];
                }
            }
        }
        for(int i=0;i<4;i++) {
            for(int j=0;j<10;j++) {
                if(tile.getBounds().overlaps(rackGrid[i][j].getBounds())) {
                    Gdx.app.log("MMW-Build-GameWorld", "Dropped on Rack: i="+i+", j="+j);
                    return rackGrid[i][j];
                }
            }
        }
        // null when the tile was released outside both grids; onTileDrop then sends it back to its
        // start.
        return null;
    }

    /* ---------------------------------------------------- */
    /* Find the grid square at the given stage position     */
    /* Return the grid square found or null                 */
    /* ---------------------------------------------------- */
    private GridSquare getGridSquareAt(float x, float y) {
        // Offset by 10 so the hit point lies inside the square
        Actor a;
        // With touchable false, hit considers every actor regardless of its touchable setting and
        // returns the topmost one at that point; for a square whose corner is at (0, 300) the
        // probe point is (10, 310).
        a = stage.hit(x+10,10+y,false);
        if(a == null)
            return null;
        else {
            // An exact class match is required, so any other topmost actor yields null, as would a
            // subclass of GridSquare.
            if(a.getClass().equals(GridSquare.class)) {
                return (GridSquare)a;
            }
            else
                return null;
        }
    }

    /**
     * Local wall-clock time as text in the timestamp format stored in the cache tables, using the
     * default time zone.
     */
    final String getNow() {
        return new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.getDefault()).format(new Date());
    }

    /* -------------------------------------------------------- */
    /* Letter, score and position of one board square used      */
    /* while scoring                                            */
    /* -------------------------------------------------------- */
    class ScoreSet {
        /**
         * Copy of one board square's letter, score and tile id for one scan line; the scored flag
         * marks squares already claimed by a word found in that line.
         */
        private char value;
        private int score;
        private boolean scored;
        private int row;
        private int col;
        /**
         * Index into tiles, used by scoreWord to flag and colour the tile of each matched square.
         */
        private int tileId;

        public ScoreSet(char value, int score, boolean scored, int row, int col, int tileId) {
            this.value = value;
            this.score = score;
            this.scored = scored;
            this.row = row;
            this.col = col;
            this.tileId = tileId;
        }
        public char getValue() {
            return value;
        }
        public int getScore() {
            return score;
        }

        public void setScored(boolean scored) {
                this.scored = scored;
            }
        public boolean getScored() {
            return scored;
        }
        public int getTileId() {
            return tileId;
        }
    }

    /**
     * Builds every scan line of the board, runs searchScoreSet on each, then sorts and
     * de-duplicates foundWords and totals the scores. Because ScoreSet objects are rebuilt for
     * each line, the scored flags only stop overlaps inside one line: a square used by a row word
     * can still belong to a column or diagonal word.
     */
    private void score() {
        /*
        * Repeat process below down and across each grid square on the board
        * and 2 diagonals (top left to bottom right and top right to bottom left)
        */
        Gdx.app.log("MMW-Build-GameWorld", "Scoring ...");
        ArrayList<ScoreSet> scoreSet = new ArrayList<ScoreSet>();

        /* -------------------------- */
        /*  Search across the grid    */
        /* -------------------------- */
        for(int a=0;a<10;a++) {
            for(int b=0;b<10;b++) {
                scoreSet.add(new ScoreSet(boardGrid[a][b].getValue(), boardGrid[a][b].getScore(), false, a, b, boardGrid[a][b].getTileID()));
            }
            // Each row is searched left to right as one 10-square line; searchScoreSet also tries
            // every segment reversed, so words reading right to left are found too.
            searchScoreSet(scoreSet, foundWords);
            scoreSet.clear();
        }
        /*--------------------------- */
        /* Search down the grid       */
        /* -------------------------- */
        for(int a=0;a<10;a++) {
            for(int b=0;b<10;b++) {
                scoreSet.add(new ScoreSet(boardGrid[b][a].getValue(), boardGrid[b][a].getScore(), false, b, a, boardGrid[b][a].getTileID()));
            }
            // Columns read top to bottom, because row 0 is the top row on screen.
            searchScoreSet(scoreSet, foundWords);
            scoreSet.clear();
        }
        // ---------------------------------------- //
        //  Search diagonally top left to bottom right
        // ---------------------------------------- //
        for(int i=0; i<20; i++) {
            // Line i gathers every square whose row + column equals i, from column 0 upward: i = 2
            // gives (2,0), (1,1), (0,2), a line climbing from lower left to upper right on screen.
            // The last non-empty line is i = 18, the single square (9,9); i = 19 yields an empty
            // list, which searchScoreSet treats as all blanks.
            for (int m = 0; m <= i; m++) {
                int n = i - m;
                if(n<10 && m<10) {  // row and col < size of grid
                    scoreSet.add(new ScoreSet(boardGrid[n][m].getValue(), boardGrid[n][m].getScore(), false, n, m, boardGrid[n][m].getTileID()));
                }
            }
            searchScoreSet(scoreSet, foundWords);
            scoreSet.clear();
        }
        // ------------------------------------------ //
        //  Search diagonally top right to bottom left
        // ------------------------------------------ //
        // First copy boardGrid into a flipped array
        GridSquare[][] boardGridFlipped = new GridSquare[10][10];
        // Swapping row r with row 9 - r for the first five rows reverses the row order; the same
        // row + column scan on the reversed board then follows lines where column - row is
        // constant on the real board, running from upper left to lower right.
        for(int i=0;i<5;i++) {
            for(int j=0;j<10;j++) {
                boardGridFlipped[10-(i+1)][j] = boardGrid[i][j];
                boardGridFlipped[i][j] = boardGrid[10-(i+1)][j];
            }
        }
        for(int i=0; i<20; i++) {
            for (int m = 0; m <= i; m++) {
                int n = i - m;
                if(n<10 && m<10) {  // row and col < size of grid
                    scoreSet.add(new ScoreSet(boardGridFlipped[n][m].getValue(), boardGridFlipped[n][m].getScore(), false, n, m, boardGridFlipped[n][m].getTileID()));
                }
            }
            searchScoreSet(scoreSet, foundWords);
            scoreSet.clear();
        }
        /*-------------------------------------------------- */
        /* Sort words into ascending order                   */
        /*-------------------------------------------------- */
        Collections.sort(foundWords, new Comparator<FoundWord>() {
            @Override
            public int compare(FoundWord fw1, FoundWord fw2) {
                // Plain String order on the upper-case words; Collections.sort is stable, so equal
                // words keep the order in which the scans found them.
                return fw1.getWord().compareTo(fw2.getWord());
            }
        });

        /*------------------------------------------------*/
        /* Remove duplicates from foundWords              */
        /*------------------------------------------------*/
        String word1;
        String word2;
        // words collects the first occurrence of each word; the inner loop checks the whole list,
        // not only the neighbouring entry.
        ArrayList<FoundWord> words = new ArrayList<FoundWord>();
        boolean isDuplicate;
        int score1 = 0;
        int score2 = 0;

        // A repeated word is not added again, so each distinct word contributes one entry to the
        // count and the total.
        for(int i=0; i<foundWords.size(); i++) {
            word1 = foundWords.get(i).getWord();
            isDuplicate = false;
            for(int j=0; j<words.size(); j++) {
                word2 = words.get(j).getWord();
                score2 = words.get(j).getScore();
                if(word1.equals(word2)) {
                    isDuplicate = true;
                    break;
                }
            }
            if(!isDuplicate) {
                words.add(foundWords.get(i));
                if(score1 > score2)
                    words.get(i).setScore(score1);
            }
        }
        // The field is replaced by the new list; searchScoreSet had been filling the old one
        // through its parameter.
        foundWords = words;

        for(int i=0; i<foundWords.size(); i++) {
            Gdx.app.log("MMW-Build-GameWorld", "foundWords("+i+")='" + foundWords.get(i).getWord()+"', Score="+foundWords.get(i).getScore());
        }
        // Number of found words
        numberOfWords = foundWords.size();
        // Add the scores of each word into wordScore total
        wordScore = 0;
        // wordScore is the sum over the remaining entries, e.g. CAT (3) and DOG (5) give 8 over 2
        // words.
        for(int i=0; i<foundWords.size(); i++) {
            wordScore = wordScore + foundWords.get(i).getScore();
        }
        Gdx.app.log("MMW-Build-GameWorld", "Scoring finished");
    }

    /**
     * Reassigned by every showScoreDialog call and updated by updateGameOver, so they always point
     * at the most recently built dialog.
     */
    private Label numberOfWordsValueLabel;
    private Label wordScoreValueLabel;

    /**
     * Builds a new 460x480 results panel centred on the screen with the totals, a scrolling list
     * of "WORD (score)" lines and a Close button. With bCounting the totals start at 0 and
     * updateGameOver counts them up with a looping sound; without it they are set to the final
     * values on the next frame. The parameter shadows the foundWords field.
     */
    final void showScoreDialog(ArrayList<FoundWord> foundWords, boolean bCounting) {
        Gdx.app.log("MMW-Build-GameWorld", "showScoreDialog started: numberOfWords="+numberOfWords+", wordScore="+wordScore);

        // Table position
        posX = (gameWidth - 460) / 2f;
        // For gameHeight 800 the panel's lower edge is at (800 - 480) / 2 = 160.
        posY = (gameHeight - 480) / 2f;

        NinePatchDrawable secondaryDlgBg = AssetLoader.scoreDialogBg;
        NinePatchDrawable rcBg = AssetLoader.buildBg;

        BitmapFont font = AssetLoader.arial32;
        BitmapFont font2 = AssetLoader.arial32;

        Skin skin = AssetLoader.defaultSkin;

        final Table dialog = new Table(skin);
        dialog.setPosition(posX, posY);
        dialog.setWidth(460);
        dialog.setHeight(480);
        // Set alignment of contents in the table.
        dialog.align(Align.center);
        dialog.pad(20);

        /* -------------------------------------------------------------- */
        /* Add another sub item (ContentTable) as dialog has table layout */
        /* -------------------------------------------------------------- */
        final Table ct = new Table(skin);
        ct.setPosition(posX, posY);
        ct.setWidth(420);
        ct.setHeight(420);
        ct.align(Align.center);
        ct.pad(4);
        ct.setBackground(secondaryDlgBg);
        dialog.add(ct);

        // ------------------------
        //  Add table for total labels
        // ------------------------
        final Table bt = new Table(skin);
        Label noWordsLabel = new Label("Words: ", new Label.LabelStyle(font, Color.BLACK));
        noWordsLabel.setAlignment(Align.left);
        numberOfWordsValueLabel = new Label("0", new Label.LabelStyle(font, Color.BLACK));
        numberOfWordsValueLabel.setAlignment(Align.left);
        Label wordScoreLabel = new Label("Score: ", new Label.LabelStyle(font, Color.BLACK));
        wordScoreLabel.setAlignment(Align.left);
        wordScoreValueLabel = new Label("0", new Label.LabelStyle(font, Color.BLACK));
        wordScoreValueLabel.setAlignment(Align.left);

        bt.add(noWordsLabel).size(120, 40);
        bt.add(numberOfWordsValueLabel).size(70, 40);
        bt.row();
        bt.add(wordScoreLabel).size(120, 40);
        bt.add(wordScoreValueLabel).size(70, 40);
        bt.row();
        bt.setBackground(rcBg);
        // Totals block of 360x120 with 20 pixels of padding above it.
        ct.add(bt).pad(20f, 0, 0, 0).size(360, 120); // pad top 20
        ct.row();

        // ---------------------
        //  Create word ListView
        // ---------------------
        final Table wordsTable = new Table(skin);
        wordsTable.align(Align.center);

        String word;
        // One label row per found word, e.g. "CAT (3)"; an empty list leaves the scroll area
        // empty.
        Label[] labels = new Label[foundWords.size()];
        for(int i=0; i<foundWords.size(); i++) {
            word = foundWords.get(i).getWord() + " ("+foundWords.get(i).getScore()+")";
            labels[i] = new Label(word, new Label.LabelStyle(font2, Color.BLACK));
            wordsTable.add(labels[i]).pad(0, 4f, 0, 4f);
            wordsTable.row();
        }

        // ScrollPane
        ScrollPane.ScrollPaneStyle scrollpanestyle = new ScrollPane.ScrollPaneStyle();
        scrollpanestyle.vScrollKnob = AssetLoader.defaultSkin.getDrawable("default-scroll");
        scrollpanestyle.background = AssetLoader.scrollBg;
        final ScrollPane wordsScroller = new ScrollPane(wordsTable, scrollpanestyle);
        // Vertical scrolling stays enabled and the bar never fades, so a long word list remains
        // scrollable within its 360x220 area.
        wordsScroller.setForceScroll(false, true);
        wordsScroller.setFadeScrollBars(false);
        ct.add(wordsScroller).pad(5f).size(360, 220);
        ct.row();

        // -------------------------------------------------
        // Add the close button
        // -------------------------------------------------
        Button closeButton = new TextButton("Close", AssetLoader.buttonStyle);
        closeButton.setFillParent(false);
        closeButton.addListener(new ChangeListener() {
            @Override
            public void changed(ChangeListener.ChangeEvent event, Actor actor) {
                Gdx.app.log("MMW-Build-GameWorld", "Close Button Pressed");
                // Hiding rather than removing leaves the actor on the stage; clearing the flag
                // stops updateGameOver from writing to its labels, and the sound is stopped in
                // case counting had not finished.
                dialog.setVisible(false);
                isScoreDialogDisplayed = false;
                scoreCountSound.stop();
            }
        });

        ct.add(closeButton).size(120, 45).pad(10f); // a 10px pad area
        ct.row();

        stage.addActor(dialog);
        // Set here so updateGameOver starts updating the new labels on the next frame.
        isScoreDialogDisplayed = true;

        // Switch on countup label if bCounting was true, otherwise show actual values
        if(bCounting) {
            bShowScoreDialogCounting = true;
            if(playSounds) {
                // Looped at 0.3 volume until updateGameOver sees both counters reach their totals
                // or Close is pressed.
                scoreCountSound.loop(0.3f);
            }
        }
        else {
            bShowScoreDialogCounting = false;
            scoreCountSound.stop();
        }
        Gdx.app.log("MMW-Build-GameWorld", "showScoreDialog finished");
    }
    /* ---------------------------------------------------- */
    /*  searchScoreSet method searches for words in         */
    /*  the scoreSet array by building up a string.         */
    /*  searchDictionary method is called.                  */
    /*  If found then the scoreWord method is executed to   */
    /*  determine the score.                                */
    /* ---------------------------------------------------- */
    private void searchScoreSet(ArrayList<ScoreSet> scoreSet, ArrayList<FoundWord> foundWords) {
        String searchWord;
        int score;
        boolean scored;
        boolean endOfToken = false;
        char value;
        Boolean isAllSpaces = true;

        // A line with no letter at all (every value 32, the space character) skips the dictionary
        // entirely; an empty list also counts as all spaces.
        for(int i=0; i<scoreSet.size(); i++) {
            int a = scoreSet.get(i).getValue();
            if(a!=32) {
                isAllSpaces = false;
                break;
            }
        }

        if(isAllSpaces) {
            Gdx.app.log("MMW-Build-GameWorld", "scoreSet contains all blanks");
        }
        else {
            try {
                // Search through the scoreSet list
                int i = 0;
                int j = 0;
                // For each start i the end j shrinks from the full length, so the longest
                // candidate is tried first; segment [i, j) is rejected if it meets a space or a
                // square already claimed in this line. Example: a row with CATS then blanks: from
                // i = 0 every j above 4 stops at a space, j = 4 tests CATS, and if it is a word
                // its squares are marked, so CAT and every start inside CATS are then rejected. A
                // 10-square line tests at most 90 segments, two lookups each.
                for (i = 0; i < scoreSet.size(); i++) {
                    for (j = scoreSet.size(); j > 1; j--) {
                        Gdx.app.log("MMW-Build-GameWorld", "searchScoreSet: i=" + i + ", j=" + j);
                        searchWord = "";
                        score = 0;
                        endOfToken = false;
                        scored = false;
                        // Locate the search word
                        for (int k = i; k < j; k++) {
                            value = scoreSet.get(k).getValue();
                            if (value == 32) {
                                endOfToken = true;
                                break;
                            }
                            if (scoreSet.get(k).getScored()) {
                                scored = true;
                                break;
                            }
                            searchWord = searchWord + value;
                        }
                        // Three letters is the minimum; segments of one or two letters are never
                        // looked up.
                        if (searchWord != null && searchWord.length() >= 3 && !scored && !endOfToken) {
                            Gdx.app.log("MMW-Build-GameWorld", "searchScoreSet: searchWord='" + searchWord + "'");
                            if (searchDictionary(searchWord)) {
                                Gdx.app.log("MMW-Build-GameWorld", "Word found");
                                // scoreWord marks the squares, so later shorter segments
                                // overlapping this word stop at the scored check.
                                score = scoreWord(scoreSet, i, j);
                                foundWords.add(new FoundWord(searchWord, score));
                            } else {
                                // Search word reversed
                                String searchReverse = new StringBuffer(searchWord).reverse().toString();
                                Gdx.app.log("MMW-Build-GameWorld", "searchScoreSet: searchReverse='" + searchReverse + "'");
                                // The reversed text is tried only when the forward text is not a
                                // word, and the reversed spelling is what gets stored.
                                if (searchDictionary(searchReverse)) {
                                    Gdx.app.log("MMW-Build-GameWorld", "Word found");
                                    score = scoreWord(scoreSet, i, j);
                                    foundWords.add(new FoundWord(searchReverse, score));
                                }
                            }
                        }
                    }
                }
            } catch (Exception e) {
                // Any failure during lookup ends the round through showMsgDialog's endGame flag;
                // words already added stay in the list.
                Gdx.app.log("MMW-Build-GameWorld", "searchScoreSet: Java Exception: "+e.getMessage());
                showMsgDialog("error", "Database Error", "There was an error searching the dictionary database. The game cannot continue", true);
                e.printStackTrace();
            }
        }
    }

    private WordsDB.Result result;

    /**
     * Looks the word up in lower case, with Locale.ROOT keeping the conversion independent of the
     * device language, as an exact match on the WORD column; any returned row makes it a word, and
     * the result is closed before returning.
     */
    private boolean searchDictionary(String searchWord) {
        boolean isWord = false;
        String searchWordLower = searchWord.toLowerCase(Locale.ROOT);
        String SQL = "SELECT * FROM WORDS WHERE WORD='"+searchWordLower+"';";

        result = wordsDB.query(SQL);
        if(!result.isEmpty())
            isWord =  true;
        if(result != null)
            result.close();
        return isWord;
    }

    // -------------------------------------------------- //
    //  Perform the actual score of the word
    // -------------------------------------------------- //
    private int scoreWord(ArrayList<ScoreSet> scoreSet, int i, int j) {
        int score = 0;
        // Sums the per-square scores over the same half-open range [i, j) that formed the word,
        // marking each square scored and its tile green; e.g. squares scoring 1, 3 and 1 give 5.
        for (int k=i; k<j; k++) {
            Gdx.app.log("MMW-Build-GameWorld", "scoreWord: i=" + k + ", Letter=" + scoreSet.get(k).getValue() + ", Value=" + scoreSet.get(k).getScore());
            score = score + scoreSet.get(k).getScore();
            scoreSet.get(k).setScored(true);
            // The tile id indexes tiles directly, which works because every placed tile's id
            // equals its index in tiles.
            tiles[scoreSet.get(k).getTileId()].setScoredFlag(true);
            tiles[scoreSet.get(k).getTileId()].setTileColor("green", true);
        }
        Gdx.app.log("MMW-Build-GameWorld", "scoreWord: Word score="+score);
        return score;
    }

    /* ------------------------------------------------------------------------------*/
    /*  At the end of the game blank board squares are filled with white tiles      */
    /*  carrying random letters. Their tile index begins at 40.                     */
    /* ------------------------------------------------------------------------------*/
    private void fillEmptySquares() {

        Gdx.app.log("MMW-Build-GameWorld", "fillEmptySquares ...");
        // 40 letters were added to the rack tiles[0-39] so board tiles begin at 40
        int key = 40;
        for(int i=0; i<10; i++) {
            for(int j=0; j<10; j++) {
                // Only squares holding a space, as onTileDrop writes when a tile leaves, get a
                // filler tile; key keeps counting from 40, so each filler id is also its index in
                // tiles and stays below 140.
                if(boardGrid[i][j].getValue() ==  ' ') {
                   // Math.random() * 26 truncated gives 0-25, and + 1 + 'A' - 1 adds that to 'A':
                   // 0.5 gives 13, the letter 'N'.
                   char letter = (char)((int)(Math.random() * 26) + 1 + 'A' - 1);
                    float x = boardGrid[i][j].getX();
                    float y = boardGrid[i][j].getY();
                    // White filler tiles are disabled and scored 0; as they are placed after
                    // score(), they never form part of a found word.
                    tiles[key] = new Tile(this, key, letter, "white", false);
                    tiles[key].setPosition(x, y);
                    tiles[key].setBounds(x, y, 48, 48);
                    tiles[key].setTouchable(Touchable.disabled);
                    tiles[key].setScore(0);
                    stage.addActor(tiles[key]);

                    // Save changes in boardGrid
                    boardGrid[i][j].setTileID(key);
                    // The square's letter changes from space to the filler letter, which
                    // parseBoardGrid then writes into gridLetters.
                    boardGrid[i][j].setValue(letter);
                    boardGrid[i][j].setScore(0);
                    key++;
                }
            }
        }
        Gdx.app.log("MMW-Build-GameWorld", "fillEmptySquares finished");
    }

    /* ------------------------------------------------- */
    /*  Called when user presses the Exit Button         */
    /* ------------------------------------------------- */
    final void appExit() {
        // The stage is disposed before the app is asked to exit.
        dispose();
        // Kill the App
        Gdx.app.exit();
    }

    /* ------------------------------------------------------------------ */
    /*  Called when user presses the Exit Button                          */
    /*  Displays a modal dialog with the option to exit the app and       */
    /*  resign the game                                                   */
    /* ------------------------------------------------------------------ */
    final void showBackDialog() {

        // The previous state is kept in a local captured by the No handler; while PAUSED, update()
        // does nothing, so the countdown freezes.
        GameState state;

        if(currentState != GameState.GAMEOVER) {
            // Pause the game while the dialog is shown
            state = currentState;
            currentState = GameState.PAUSED;
        }
        else {
            state = GameState.GAMEOVER;
        }

        // 98% of the width and 90% of the height, centred: for a 480x800 game that is 470.4x720
        // placed at (4.8, 40).
        final float dialogWidth = (float)(gameWidth * 0.98);
        final float dialogHeight = (float)(gameHeight * 0.9);

        posX = (gameWidth - dialogWidth)/2;
        posY = (gameHeight - dialogHeight)/2;

        Skin skin = AssetLoader.defaultSkin;

        NinePatchDrawable gameDlgBg = AssetLoader.gameDlgBg;

        BitmapFont font = AssetLoader.arial32;

        // The anonymous subclass fixes the preferred size so the dialog does not shrink to its
        // content.
        final Dialog dialog = new Dialog("", skin) {
            @Override
            public float getPrefWidth () { return dialogWidth; }
            @Override
            public float getPrefHeight () { return dialogHeight; }
        };

        // Modal, so touches outside the dialog do not reach the board while it is open.
        dialog.setModal(true);
        dialog.setMovable(false);
        dialog.setResizable(false);
        dialog.setBackground(gameDlgBg);
        dialog.pad(20);

        final Table iconTable = new Table();
        final Table textTable = new Table();

        /* ------------- */
        /* Set the image */
        /* ------------- */
        TextureRegion dialogTextureRegion;

        dialogTextureRegion = new TextureRegion(AssetLoader.questionIcon);
        Image image = new Image(dialogTextureRegion);
        iconTable.add(image).size(48, 48).pad(0f, 20, 20, 20);
        Label label = new Label("Exit Game", new Label.LabelStyle(font, Color.WHITE));
        label.setWrap(true);
        iconTable.add(label).align(Align.top).width(380);

        label = new Label("Do you want to exit the game and resign?", new Label.LabelStyle(font, Color.WHITE));
        label.setWrap(true);
        label.setAlignment(Align.center);
        textTable.add(label).align(Align.center).width(380);

        dialog.getContentTable().add(iconTable).align(Align.topLeft).fillX();
        dialog.getContentTable().row();
        dialog.getContentTable().add(textTable).align(Align.center).fill();
        dialog.getContentTable().align(Align.topLeft);

        final Table buttonTable = new Table();
        final TextButton yesBtn = new TextButton("Yes", AssetLoader.buttonStyle);
        /* ----------------------------- */
        /*  Capture button press        */
        /* ----------------------------- */
        yesBtn.addListener(new InputListener() {

            @Override
            public boolean touchDown(InputEvent event, float x, float y, int pointer, int button) {
                /* ----------------------------------------------------------------------------- */
                /* Set game to GAME OVER (stage 5) with the resigning player's game result       */
                /* ----------------------------------------------------------------------------- */
                String player = "";  //blank at beginning
                // The game_result written is 4 when this device's screen id matches player1 and 5
                // when it matches player2, ignoring case.
                if(screenId.equalsIgnoreCase(player1))
                {
                    player = "4";
                }
                else if(screenId.equalsIgnoreCase(player2))
                {
                    player = "5";
                }
                try {
                    String SQL = "UPDATE game_cache SET stage=5, last_move_ts=?, modified_by=?, modified_ts=?, update_server='true', game_group='Game History', game_result="+player+", display_result= 'You Resigned', timelapse='Today' WHERE game_id=" + gameId + ";";

                    Gdx.app.log("MMW-Build-GameWorld", SQL);
                    st = con.prepareStatement(SQL);
                    st.setString(1, getNow());
                    st.setString(2, createdBy);
                    st.setString(3, getNow());
                    st.executeUpdate();
                } catch (SQLException e) {
                    Gdx.app.log("MMW-Build-GameWorld", "SQLException - Could not update game_cache: " + e.getMessage());
                    e.printStackTrace();
                    showMsgDialog("error", "Database Error", "There was an error updating the local database. The game cannot continue", true);
                } catch (Exception e) {
                    Gdx.app.log("MMW-Build-GameWorld", "Java Exception - Could not update game_cache: " + e.getMessage());
                    e.printStackTrace();
                    showMsgDialog("error", "Database Error", "There was an error updating the local database. The game cannot continue", true);
                }
                    // The dialog is closed and the app exits after the update attempt, whether or
                    // not it succeeded.
                    dialog.hide();
                    dialog.cancel();
                    dialog.remove();
                Gdx.app.exit();
                return true;
            }
        });
        buttonTable.add(yesBtn).width(150f).height(50f);
        dialog.getButtonTable().add(buttonTable).center().pad(10f);

        final TextButton noBtn = new TextButton("No", AssetLoader.buttonStyle);
        noBtn.addListener(new InputListener() {
            @Override
            public boolean touchDown(InputEvent event, float x, float y, int pointer, int button) {
                dialog.hide();
                dialog.cancel();
                dialog.remove();
                // No restores the state saved before pausing, so the countdown resumes from where
                // it stopped.
                currentState = state;
                return true;
            }
        });
        buttonTable.add(noBtn).width(150f).height(50f);
        dialog.getButtonTable().add(buttonTable).center().pad(10f);

        dialog.show(stage).setPosition(posX, posY);
        dialog.setName("backDlg");
        stage.addActor(dialog);
    }

    /* ---------------------------------------------------------------------- */
    /*  Called when user presses the Finish Button                            */
    /*  Displays a modal dialog with the option to run the finishAndScore()   */
    /*  method and view the scoreboard.                                       */
    /* ---------------------------------------------------------------------- */
    final void showFinishDialog() {

        // Same pause-and-restore pattern as showBackDialog; confirming skips the TimeUp banner and
        // scores immediately.
        GameState state;

        if(currentState != GameState.GAMEOVER) {
            // Pause the game while the dialog is shown
            state = currentState;
            currentState = GameState.PAUSED;
        }
        else {
            state = GameState.GAMEOVER;
        }

        final float dialogWidth = (float)(gameWidth * 0.98);
        final float dialogHeight = (float)(gameHeight * 0.9);

        posX = (gameWidth - dialogWidth)/2;
        posY = (gameHeight - dialogHeight)/2;

        Skin skin = AssetLoader.defaultSkin;

        NinePatchDrawable gameDlgBg = AssetLoader.gameDlgBg;

        BitmapFont font = AssetLoader.arial32;
        BitmapFont font2 = AssetLoader.arial32;

        final Dialog dialog = new Dialog("", skin) {
            @Override
            public float getPrefWidth () { return dialogWidth; }
            @Override
            public float getPrefHeight () { return dialogHeight; }
        };

        dialog.setModal(true);
        dialog.setMovable(false);
        dialog.setResizable(false);
        dialog.setBackground(gameDlgBg);
        dialog.pad(20);

        final Table iconTable = new Table();
        final Table textTable = new Table();

        /* ------------- */
        /* Set the image */
        /* ------------- */
        TextureRegion dialogTextureRegion;
        dialogTextureRegion = new TextureRegion(AssetLoader.questionIcon);
        Image image = new Image(dialogTextureRegion);
        iconTable.add(image).size(48, 48).pad(0f, 20, 20, 20);
        Label label = new Label("Finish Game", new Label.LabelStyle(font, Color.WHITE));
        label.setWrap(true);
        iconTable.add(label).align(Align.top).width(380);

        label = new Label("Do you want to finish and score the game now?", new Label.LabelStyle(font2, Color.WHITE));
        label.setWrap(true);
        label.setAlignment(Align.center);
        textTable.add(label).align(Align.center).width(380);
        textTable.row();

        // Add tables to dialog contentTable
        dialog.getContentTable().add(iconTable).align(Align.topLeft).fillX();
        dialog.getContentTable().row();
        dialog.getContentTable().add(textTable).align(Align.center).fill();
        dialog.getContentTable().align(Align.topLeft);

        // Create buttons
        final Table buttonTable = new Table();
        final TextButton yesBtn = new TextButton("Yes", AssetLoader.buttonStyle);

        /* ----------------------------- */
        /*  Capture button press        */
        /* ----------------------------- */
        yesBtn.addListener(new InputListener() {
            @Override
            public boolean touchDown(InputEvent event, float x, float y, int pointer, int button) {
                dialog.hide();
                dialog.cancel();
                dialog.remove();
                // The prompt is removed before scoring, so only the score dialog built by
                // finishAndScore remains on screen.
                finishAndScore();
                return true;
            }
        });
        buttonTable.add(yesBtn).width(150f).height(50f);
        dialog.getButtonTable().add(buttonTable).center().pad(10f);

        final TextButton noBtn = new TextButton("No", AssetLoader.buttonStyle);
        noBtn.addListener(new InputListener() {
            @Override
            public boolean touchDown(InputEvent event, float x, float y, int pointer, int button) {
                dialog.hide();
                dialog.cancel();
                dialog.remove();
                currentState = state;
                return true;
            }
        });
        buttonTable.add(noBtn).width(150f).height(50f);
        dialog.getButtonTable().add(buttonTable).center().pad(10f);

        dialog.show(stage).setPosition(posX, posY);
        dialog.setName("finishDlg");
        stage.addActor(dialog);
    }
    /* ---------------------------------------------- */
    /*  Show modal dialog method                      */
    /*  Displays a modal dialog with text and icon    */
    /*  Called with different parameters to display   */
    /*  error or info message.                        */
    /* ---------------------------------------------- */
    final void showMsgDialog(String type, String title, String message, boolean endGame) {

        // endGame switches to GAMEOVER before the dialog is built, so the next update() stops the
        // countdown and the constructor's final check keeps the game from returning to READY.
        if(endGame) {
            currentState = GameState.GAMEOVER;
        }

        // Fixed 460x480 dialog centred on the screen, e.g. at (10, 160) for a 480x800 game.
        posX = (gameWidth - 460)/2;
        posY = (gameHeight - 480)/2;

        Skin skin = AssetLoader.defaultSkin;

        NinePatchDrawable gameDlgBg = AssetLoader.gameDlgBg;

        BitmapFont font = AssetLoader.arial32;
        BitmapFont font2 = AssetLoader.arial32;

        final Dialog dialog = new Dialog("", skin) {
            @Override
            public float getPrefWidth () {
                return 460;
            }
            @Override
            public float getPrefHeight () {
                return 480;
            }
        };

        dialog.setModal(true);
        dialog.setMovable(false);
        dialog.setResizable(false);
        dialog.setBackground(gameDlgBg);
        dialog.pad(20);

        final Table iconTable = new Table();
        final Table textTable = new Table();

        /* ------------- */
        /* Set the image */
        /* ------------- */
        TextureRegion dialogTextureRegion;
        // The type picks the icon case-insensitively; any type other than error, info or warning
        // falls back to the app icon.
        if(type.toLowerCase().equals("error")) {
            dialogTextureRegion = new TextureRegion(AssetLoader.errorIcon);
        }
        else if(type.toLowerCase().equals("info")) {
            dialogTextureRegion = new TextureRegion(AssetLoader.infoIcon);
        }
        else if(type.toLowerCase().equals("warning")) {
            dialogTextureRegion = new TextureRegion(AssetLoader.warningIcon);
        }
        else {
            dialogTextureRegion = new TextureRegion(AssetLoader.appIcon);
        }

        // Create table for icon image and title
        Image image = new Image(dialogTextureRegion);
        iconTable.add(image).size(48, 48).pad(0f, 20, 20, 20);
        Label label = new Label(title, new Label.LabelStyle(font, Color.WHITE));
        label.setWrap(true);
        iconTable.add(label).align(Align.top).width(380);

        // Create a text area for the message
        Label messageLabel = new Label(message, new Label.LabelStyle(font2, Color.WHITE));
        messageLabel.setWrap(true);
        messageLabel.setAlignment(Align.center);
        textTable.add(messageLabel).align(Align.center).width(380);
        textTable.row();

        /*-------------------------------------------------- */
        /*  Set content table of dialog with icon and text   */
        /* ------------------------------------------------ */
        dialog.getContentTable().add(iconTable).align(Align.topLeft).fillX();
        dialog.getContentTable().row();
        dialog.getContentTable().add(textTable).align(Align.center).fill();
        dialog.getContentTable().align(Align.topLeft);

        // Create buttons
        final Table buttonTable = new Table();
        final TextButton okBtn = new TextButton("OK", AssetLoader.buttonStyle);

        /* ----------------------------- */
        /*  Capture button press        */
        /* ----------------------------- */
        okBtn.addListener(new InputListener() {

            @Override
            public boolean touchDown(InputEvent event, float x, float y, int pointer, int button) {
                // OK only closes the dialog; it does not restore a state changed by endGame.
                dialog.hide();
                dialog.cancel();
                dialog.remove();
                return true;
            }
        });
        buttonTable.add(okBtn).width(150f).height(50f);
        dialog.getButtonTable().add(buttonTable).center().pad(10f);
        dialog.show(stage).setPosition(posX, posY);
        dialog.setName("msgDlg");
        stage.addActor(dialog);
    }
    /**
     * Decides where a released tile ends up and keeps the grids in step: outside both grids it
     * goes back, onto an occupied square it goes back unless that square is its own, and onto an
     * empty square it snaps there while the square takes over its id, letter and score and the
     * square at its start point is emptied.
     */
    public void onTileDrop(Tile tile) {
        Gdx.app.log("MMW-Build-GameWorld", "onTileDrop");
        GridSquare target = getDroppedGridSquare(tile);

        if(target==null)
        {
            Gdx.app.log("MMW-Build-GameWorld", "Target is null");
            tile.returnToStartPos();
        }
        else if(target.getTileID() !=  (-1)) {
            Gdx.app.log("MMW-Build-GameWorld", "Target contains tileID: "+target.getTileID());
            // Dropping a tile back onto the square it came from lands here, because that square
            // still carries its id; the tile is simply re-snapped.
            if (target.getTileID() == tile.getTileId()) {  // position it again if id is same
                tile.setPosition(target.getX(), target.getY());
            }
            else {
                tile.returnToStartPos();
            }

        }
        else {
            // Secure the tile onto the grid box
            tile.setPosition(target.getX(), target.getY());
            // target is empty (tileID = -1)
            target.setTileID(tile.getTileId());
            target.setValue(tile.getValue());
            target.setScore(tile.getScore());
            if(playSounds) {
                tileDropSound.play();
            }
            // The source square is found by hit-testing the tile's start position rather than by
            // id, after the target has been filled; getGridSquareAt returns null when the topmost
            // actor there is not a GridSquare.
            GridSquare source = getGridSquareAt(tile.getStartX(), tile.getStartY());
            // Check source and set value to whitespace and score to zero
            if(source == null) {
                Gdx.app.log("MMW-Build-GameWorld", "onTileDrop: Could not get starting grid square");
            }
            else  {  // Source not null
                // Empty means an id of -1 plus a space letter: the occupancy test above reads the
                // id, while searchScoreSet and fillEmptySquares read the space.
                source.setTileID(-1);
                source.setValue(' ');  //  explicit space
                source.setScore(0);
                Gdx.app.log("MMW-Build-GameWorld", "onTileDrop: Source Grid Square values nullified");
            }
        }
    }

    /* ------------------------------- */
    /*  Update method                  */
    /* ------------------------------- */
    public void update(float runTime) {

        // The argument is used as this frame's elapsed seconds; PAUSED falls to the default branch
        // and advances nothing.
        switch (currentState) {

            case READY:
                updateReady(runTime);
                break;

            case RUNNING:
                updateRunning(runTime);
                break;

            case GAMEOVER:
                updateGameOver(runTime);
                break;

            default:
                break;
        }
    }

    /**
     * Releases the stage; appExit calls this before exiting.
     */
    public void dispose() {stage.dispose();
    }

    /**
     * Gives callers the stage that holds every actor of the round.
     */
    public Stage getStage() {
        return stage;
    }
}
