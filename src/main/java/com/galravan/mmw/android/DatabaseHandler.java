/*
 * Keeps a local SQLite cache of games, grids and words, plus a table of blocked screen ids. Each
 * cached row carries an update_server flag that marks changes still to be sent to a server.
 * Callers must call open() before any other method, since every query and write goes through the
 * database field it sets, and close() afterwards. The add methods insert or replace whole rows by
 * primary key, and the getUpdated methods return cursors over rows whose flag is the text 'true'.
 * The clear...UpdateServerFlag methods reset the flag after a sync, and the clear...Cache methods
 * delete every row not still flagged, so unsent changes survive a cache wipe.
 */
package com.galravan.mmw.android;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteException;
import android.database.sqlite.SQLiteOpenHelper;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

public class DatabaseHandler extends SQLiteOpenHelper {
	
	/**
	 * Set only by open(); it stays null until then, so every method below except onCreate and
	 * onUpgrade fails if open() was skipped.
	 */
	private SQLiteDatabase database;
	
	// Database Name
	private static final String DATABASE_NAME = "mmw_cache";
	
	// Database Version
	private static final int DATABASE_VERSION = 1;
	 
    /**
     * No tables are made here; onCreate or onUpgrade runs only when the database is first opened
     * through getWritableDatabase.
     */
    public DatabaseHandler(Context context) {
        super(context, DATABASE_NAME, null, DATABASE_VERSION);
    }

	@Override
	public void onCreate(SQLiteDatabase db) {

        // update_server is declared BOOLEAN, but the add methods store it as the text 'true' or
        // 'false', and that text is what the queries' update_server='true' comparisons match.
        String CREATE_TABLE_GAMES = 	"CREATE TABLE game_cache "       +
        								"(game_id BIGINT PRIMARY KEY,"   +
        								"player1_screen_id VARCHAR(20),"        +  // Screen Id for player 1
        								"player2_screen_id VARCHAR(20),"        +  // Screen Id for player 2
        								"stage TINYINT,"                 +  // Game stage, where Stage 5 = game over
        								"last_move_ts TIMESTAMP,"        +  // Timestamp of last move
        								"stage1_grid_id BIGINT,"         +  // Gridid of first grid 
        								"stage3_grid_id BIGINT,"         +  // Gridid of second grid 
        								"stage1_score SMALLINT,"         +  // Score in stage 1
        								"stage2_score SMALLINT,"         +  // Score in stage 2
        								"stage3_score SMALLINT,"         +  // Score in stage 3
        								"stage4_score SMALLINT,"         +  // Score in stage 4
        								"game_result SMALLINT,"          +  // Game result, e.g. 4=player1 resigned, 5=player2 resigned
        								"created_by VARCHAR(30),"               +  // Name of the player who created the record
        								"created_ts TIMESTAMP DEFAULT CURRENT_TIMESTAMP,"        +  // Date/time created
        								"modified_by VARCHAR(30),"              +  // Name of the player who last modified the record
        								"modified_ts TIMESTAMP DEFAULT CURRENT_TIMESTAMP,"       +  // Date/time last modified
        								"update_server BOOLEAN,"         +  // If true, game has changed since last update to server
        								"game_group VARCHAR(20)," +
        								"opponent_screen_id VARCHAR(20)," +
        								"timelapse VARCHAR(20)," +
        								"display_result VARCHAR(20))";     
                

        String CREATE_TABLE_GRID =  	"CREATE TABLE grid_cache" +
        								"(grid_id BIGINT PRIMARY KEY," +
        								"game_id BIGINT," +
        								"game_stage TINYINT," +
        								"grid_letters CHAR(144)," +
        								"created_by VARCHAR(30)," +
        								"created_ts TIMESTAMP," +
        								"modified_by VARCHAR(30)," +
        								"modified_ts TIMESTAMP," +
        								"update_server BOOLEAN)";
        
        String CREATE_TABLE_WORD =      "CREATE TABLE word_cache" +
        								"(game_id BIGINT," +
        								"grid_id BIGINT," +
        								"word_id BIGINT," +
        								"word VARCHAR(12)," +
        								"score TINYINT, " +
        								"created_by VARCHAR(30)," +
        								"created_ts TIMESTAMP," +
        								"modified_by VARCHAR(30)," +
        								"modified_ts TIMESTAMP," +
        								"update_server BOOLEAN," +
        								"PRIMARY KEY (game_id, grid_id, word_id))";
        
        // Only this table uses IF NOT EXISTS; onUpgrade drops the other three but not this one, so
        // the clause lets onCreate run again there without failing on the existing table.
        String CREATE_TABLE_BLOCK =     "CREATE TABLE IF NOT EXISTS block" +
						                "(screen_id VARCHAR(20) PRIMARY KEY)";
        
        // Create tables
        db.execSQL(CREATE_TABLE_GAMES);
        db.execSQL(CREATE_TABLE_GRID);
        db.execSQL(CREATE_TABLE_WORD);
        db.execSQL(CREATE_TABLE_BLOCK);
    }
 
    // Upgrading database
    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        // Drop older table if existed
        db.execSQL("DROP TABLE IF EXISTS game_cache");
        db.execSQL("DROP TABLE IF EXISTS grid_cache");
        db.execSQL("DROP TABLE IF EXISTS word_cache");
 
        // Create tables again
        onCreate(db);
    }
    
    /**
     * Must be called before any cache method; getWritableDatabase also creates or upgrades the
     * schema on first use.
     */
    public void open() {
        database = this.getWritableDatabase(); 	
    }
    
    @Override
    public void close() {
		// Closes only the handle set by open(), so it needs open() to have been called first.
		this.database.close();
    }

	public boolean addGameToCache(Long gameId, 
			                      String player1ScreenId, String player2ScreenId,
			                      Integer stage, String lastMoveTimestamp, 
			                      Long stage1GridId, Long stage3GridId, 
				                  Integer stage1Score, Integer stage2Score, Integer stage3Score, 
				                  Integer stage4Score, Integer gameResult,
				                  String createdBy, String createdTimestamp, 
				                  String modifiedBy, String modifiedTimestamp,
				                  Boolean updateServer,
				                  String gameGroup, String opponentScreenId,
				                  String timelapse, String displayResult) {

		// Returns true only when replaceOrThrow succeeds; SQLite errors and any other exception
		// are printed and give false.
		boolean actionReturn = false;
		ContentValues args;
		
		args = new ContentValues();
	    args.put("game_id",           		     gameId);
	    args.put("game_group",        		     gameGroup); 
	    args.put("player1_screen_id", 		     player1ScreenId);
	    args.put("player2_screen_id", 		     player2ScreenId);
	    args.put("stage",             		     stage);
	    args.put("last_move_ts",      		     lastMoveTimestamp);
	    args.put("stage1_grid_id",    		     stage1GridId);
	    args.put("stage3_grid_id",    		     stage3GridId);
	    args.put("stage1_score",      		     stage1Score);
	    args.put("stage2_score",      		     stage2Score);
	    args.put("stage3_score",      		     stage3Score);
	    args.put("stage4_score",      		     stage4Score);
	    args.put("game_result",       		     gameResult);
	    args.put("created_by", 		  		     createdBy);
	    args.put("created_ts",      		     createdTimestamp);
	    args.put("modified_by", 	  		     modifiedBy);
	    args.put("modified_ts",     		     modifiedTimestamp);
	    // Stored as text, so true becomes 'true' and is picked up by getUpdatedGamesFromCache,
	    // while a null Boolean becomes the text "null", which no query matches and clearGameCache
	    // deletes.
	    args.put("update_server",     		     String.valueOf(updateServer));
	    args.put("opponent_screen_id",           opponentScreenId); 
	    args.put("timelapse",                    timelapse);
	    args.put("display_result",               displayResult);

		try {
			// REPLACE removes any row with the same game_id and inserts this one, so every column
			// is rewritten; a null timestamp argument is stored as NULL, not the column's
			// CURRENT_TIMESTAMP default.
			database.replaceOrThrow("game_cache", null, args);
		    actionReturn = true;
		} catch (SQLiteException  SE) {
			SE.printStackTrace();
			
		} catch (Exception E) {
			E.printStackTrace();
		}
		
		// All done
		
		return actionReturn;
		
	}
    		
	/**
	 * Returns a cursor already moved to its first row; if no game has that id the cursor is empty
	 * and has no current row, so callers should check getCount before reading.
	 */
	public Cursor getSingleGameFromCache(long gameId) {
		
		// Returns a cursor to a game record
		
	    Cursor cursor = this.database.query(
	    		true, 
	    		"game_cache", 
	    		new String[] {
	    				"game_id", 
	    				"player1_screen_id", 
	    				"player2_screen_id", 
	    				"stage", 
	    				"last_move_ts", 
	    				"stage1_grid_id", 
	    				"stage3_grid_id", 
	                    "stage1_score", 
	                    "stage2_score",
	                    "stage3_score",
	                    "stage4_score",
	                    "game_result",
	                    "created_by", 
	                    "created_ts", 
	                    "modified_by",
	                    "modified_ts",
	                    "game_group",
	                    "opponent_screen_id",
	                    "timelapse",
	                    "display_result"}, 
	            "game_id=" + gameId, 
	            null, 
	            null, 
	            null, 
	            null,
	            null);
	    
	    if (cursor != null) {
	    	cursor.moveToFirst();
	    }
	    
	    return cursor;

	}
        
	// Get a cursor containing a set of games for the specified game group, ordered by most recent timestamp first

	public Cursor getGamesByGameGroup(String gameGroup) {
		
		// The group name is bound as a selection argument; games come newest first by last_move_ts
		// compared as stored values, so text timestamps sort correctly only when they share one
		// fixed-width format such as yyyy-MM-dd HH:mm:ss.
		Cursor cursor = 
				
				database.query(
				
	    		true, 
	    		"game_cache", 
	    		new String[] {
	    				"game_id", 
	    				"player1_screen_id", 
	    				"player2_screen_id", 
	    				"stage", 
	    				"last_move_ts", 
	    				"stage1_grid_id", 
	    				"stage3_grid_id", 
	                    "stage1_score", 
	                    "stage2_score",
	                    "stage3_score",
	                    "stage4_score",
	                    "game_result",
	                    "created_by", 
	                    "created_ts", 
	                    "modified_by",
	                    "modified_ts",
	                    "game_group",
	                    "opponent_screen_id",
	                    "timelapse",
	                    "display_result"}, 
	            "game_group=?", 
	            new String[] {String.valueOf(gameGroup)}, 
	            null, 
	            null, 
	            "last_move_ts DESC",
	            null);
	    
	    if (cursor != null) {
	    	cursor.moveToFirst();
	    }
	    
	    return cursor;
		
	}
	
	// Get a cursor containing a set of games from the set that have been changed in this device's cache
	// and need updating on the server
	
   public Cursor getUpdatedGamesFromCache() {
		
		Cursor cursor;
		
		// Returns only the columns a server update needs; created_by, created_ts, game_group,
		// opponent_screen_id, timelapse and display_result are absent, so getColumnIndex gives -1
		// for them.
		cursor = this.database.query(
	    		true, 
	    		"game_cache", 
	    		new String[] {"game_id", 
	    				"player1_screen_id", 
	    				"player2_screen_id", 
	    				"stage", 
	    				"last_move_ts", 
	    				"stage1_grid_id", 
	    				"stage3_grid_id", 
	                    "stage1_score", 
	                    "stage2_score",
	                    "stage3_score",
	                    "stage4_score",
	                    "game_result",
	                    "modified_by",
	                    "modified_ts"}, 
	            "update_server='true'", 
	            null, 
	            null, 
	            null, 
	            null,
	            null);
	    
	    if (cursor != null) {
	    	cursor.moveToFirst();
	    }
	    return cursor;
		
	}

   // Marks a game as resigned by the given player.
   
   public boolean resignFromGame(Long gameId, String screenId, String player1ScreenId, String player2ScreenId){
		 // The resigning player is found by matching screenId case-insensitively: a match with
		 // player1ScreenId gives "4", otherwise a match with player2ScreenId gives "5", and
		 // matching neither returns false without touching the database. Example: screenId "abc"
		 // with players "ABC" and "xyz" gives "4".
		 boolean actionReturn = false;
		
		String gameResult;
		SimpleDateFormat    format;
		 
		// Get game result
		
		if(screenId.equalsIgnoreCase(player1ScreenId)){
			gameResult = "4";
		} else if(screenId.equalsIgnoreCase(player2ScreenId)){
			gameResult = "5";
		} else {
			return false;
		}
		
		// Update game record
		
		format = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.getDefault());
		// Formatted in the default time zone as year-month-day and a 24-hour time, the same
		// fixed-width shape the group ordering relies on.
		String timeStamp  = format.format(new Date());	

		ContentValues args = new ContentValues();
		args.put("game_id", gameId);
		args.put("stage", 5); // Stage 5 = game over
		args.put("modified_by", screenId);
		args.put("modified_ts", timeStamp);
		// Flags the resignation for upload and moves the game, now at stage 5, out of its current
		// group into "Game History".
		args.put("update_server","true");
		args.put("game_result", gameResult);
		args.put("display_result", "You resigned");
		args.put("game_group", "Game History");

		try {
			// update reports how many rows changed, but that count is ignored, so true comes back
			// even when no row has this gameId.
			this.database.update("game_cache", args, "game_id=" + gameId, null );
			actionReturn = true;
		} catch (SQLiteException  SE) {
			SE.printStackTrace();
		} catch (Exception E) {
			E.printStackTrace();
		}
		
		// All done
		
		return actionReturn;
		
		
	}

	// This method is called to delete all games from the cache that do NOT have the "update_server" flag
	// set to true.

   public boolean clearGameCache() {
		
		boolean actionReturn = false;
		
		try {
			// Rows still flagged 'true' hold changes not yet sent and are kept; any other value,
			// including 'false', the text "null" and the value the clear-flag methods write, is
			// deleted. Failures are swallowed and show only as a false return.
			this.database.execSQL("DELETE FROM game_cache WHERE update_server <> 'true'");
			actionReturn = true;
		} catch(SQLException SE) {
			// actionReturn stays false
		} catch(Exception E) {
		}
		
		return actionReturn;
		
	}

   // Clears the "update_server" flag of a game
   
   public boolean clearGameUpdateServerFlag (String gameId) {
		
		boolean actionReturn = false;
		ContentValues args = new ContentValues();
		// The flag is put as a Boolean here, not as the text 'false' used by the add methods;
		// either way it no longer equals 'true', so the row drops out of the getUpdated query and
		// becomes deletable by clearGameCache.
		args.put("update_server", false);
		
		try {
			// gameId goes straight into the where clause, so it must be the numeric id as text; as
			// with resign, the result is true even when no row matched.
			this.database.update("game_cache", args, "game_id=" + gameId, null );
			actionReturn = true;
		} catch (SQLiteException  SE) {
			SE.printStackTrace();
		} catch (Exception E) {
			E.printStackTrace();
		}
		
		// All done
		
		return actionReturn;
		
	}

   public boolean addGridToCache (Long gridId, Long gameId, int gameStage, String gridLetters, 
		                          String createdBy, String createdTimestamp, 
		                          String modifiedBy, String modifiedTimestamp, Boolean modifiedYN) {
		
		boolean actionReturn = false;
		ContentValues args;

	    args = new ContentValues();
	    args.put("grid_id",      	gridId);
	    args.put("game_id",      	gameId); 
	    args.put("game_stage",   	gameStage);
	    args.put("grid_letters", 	gridLetters);     
	    args.put("created_by",   	createdBy);     
	    args.put("created_ts",   	createdTimestamp);     
	    args.put("modified_by",  	modifiedBy); 
	    args.put("modified_ts",  	modifiedTimestamp);     
	    args.put("update_server",	String.valueOf(modifiedYN));

		try {
			// Replaces any grid with the same grid_id, so adding a grid again overwrites its
			// letters and flag.
			this.database.replaceOrThrow("grid_cache", null, args);
			actionReturn = true;
		} catch (SQLiteException  SE) {
			SE.printStackTrace();
		} catch (Exception E) {
			E.printStackTrace();
		}
		
		// All done
		
		return actionReturn;
		
	}
   
   public Cursor getUpdatedGridsFromCache () {
		
		Cursor cursor;
		
		// Same rule as for games: only grids flagged 'true' are returned, without the
		// update_server column itself.
		cursor = this.database.query(
	    		true, 
	    		"grid_cache", 
	    		new String[] {"grid_id", 
	    				"game_id", 
	    				"game_stage", 
	    				"grid_letters", 
	                    "created_by",
	                    "created_ts",
	                    "modified_by",
	                    "modified_ts"}, 
	            "update_server='true'", 
	            null, 
	            null, 
	            null, 
	            null,
	            null);
	    
	    if (cursor != null) {
	    	cursor.moveToFirst();
	    }
	    return cursor;
		
	}

   public boolean clearGridCache () {
		
		boolean actionReturn = false;
		
		try {
			// Same rule as clearGameCache: only grids still flagged 'true' survive.
			this.database.execSQL("DELETE FROM grid_cache WHERE update_server <> 'true'");
			actionReturn = true;
		} catch(SQLException SE) {
			// actionReturn stays false
		} catch(Exception E) {
		}
		
		// All done
		
		return actionReturn;
	}
    
   public boolean clearGridUpdateServerFlag (String gridId) {
		
		boolean actionReturn = false;
		ContentValues args = new ContentValues();
		args.put("update_server", false);
		
		try {
			// Works like clearGameUpdateServerFlag, keyed by grid_id, which must also be a numeric
			// string.
			this.database.update("grid_cache", args, "grid_id=" + gridId, null );
			actionReturn = true;
		} catch (SQLiteException  SE) {
			SE.printStackTrace();
		} catch (Exception E) {
			E.printStackTrace();
		}
		
		// All done
		
		return actionReturn;
		
	}
	
   public boolean clearWordCache () {
		
		boolean actionReturn = false;
		
		try {
			// Keeps only words still flagged 'true' for upload.
			this.database.execSQL("DELETE FROM word_cache WHERE update_server <> 'true'");
			actionReturn = true;
		} catch(SQLException SE) {
			// actionReturn stays false
		} catch(Exception E) {
		}
		
		// All done
		
		return actionReturn;
		
	}
    
   public boolean addWordToCache (Long gameId, Long gridId, Long wordId, String word, int score, 
		                          String createdBy, String createdTimestamp, String modifiedBy, 
		                          String modifiedTimestamp, Boolean modifiedYN) {
		
		boolean actionReturn = false;
		ContentValues args;

	    args = new ContentValues();
	    args.put("game_id",       gameId);
	    args.put("grid_id",       gridId); 
	    args.put("word_id",       wordId);
	    args.put("word",          word);     
	    args.put("score",         score);     
	    args.put("created_by",    createdBy);     
	    args.put("created_ts",    createdTimestamp);     
	    args.put("modified_by",   modifiedBy); 
	    args.put("modified_ts",   modifiedTimestamp);     
	    args.put("update_server", String.valueOf(modifiedYN));

		try {
			// The key is the triple game_id, grid_id, word_id, so the same word_id may appear
			// under different grids, and adding an existing triple again replaces the earlier row.
			this.database.replaceOrThrow("word_cache", null, args);
			actionReturn = true;
		} catch (SQLiteException  SE) {
			SE.printStackTrace();
		} catch (Exception E) {
			E.printStackTrace();
		}
		
		// All done
		
		return actionReturn;
		
	}
   
   public Cursor getUpdatedWordsFromCache() {
		
		Cursor cursor = null;
		
		// Unlike the other getUpdated methods, a query failure is caught here and returns null, so
		// callers must check for null as well as for an empty cursor.
		try {
			cursor = this.database.query(
						true, 
						"word_cache", 
							new String[] {
								"game_id", 
								"grid_id", 
								"word_id", 
								"word", 
								"score",
								"created_by",
								"created_ts",
								"modified_by",
								"modified_ts"}, 
							"update_server='true'", 
							null, 
							null, 
							null, 
							null,
							null);
		
			if (cursor != null) {
				cursor.moveToFirst();
			}
		} catch(Exception E) {
			E.printStackTrace();
			cursor = null;
		}
		
	    return cursor;
		
	}
   
   public boolean clearWordUpdateServerFlag (String gameId, String gridId, String wordId) {
		
	 	boolean actionReturn = false;
		ContentValues args = new ContentValues();
		args.put("update_server", false);
		
		// All three parts of the composite key must match; each id is joined in as text, so each
		// must be a numeric string.
		String whereClause =   "game_id=" + gameId + " AND grid_id=" + gridId + " AND word_id=" + wordId;
	                           
		try {
			this.database.update("word_cache", args, whereClause, null );
			actionReturn = true;
		} catch (SQLiteException  SE) {
			SE.printStackTrace();
		} catch (Exception E) {
			E.printStackTrace();
		}
		
		// All done
		
		return actionReturn;
		
	}
	
}
