/*
 * Shows the score card for one cached game and routes the player to the next move, a resignation
 * or a rematch. onCreate opens the local database and loads the game row through
 * loadGameFromCache, which fills the stage, the scores, the names and the result text, then paints
 * every label from them. The integer stage drives everything: 1 to 4 is a game in progress and 5
 * is finished. onResume pushes local changes to the server in PushCacheToServer after the player
 * returns from a game screen, then reloads the row and replays the stage animations. The chosen
 * action goes back to the caller as a result code: 1 resign, 2 rematch, 3 play, 4 network error.
 */
package com.galravan.mmw.android;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.graphics.Color;
import android.graphics.Typeface;
import android.media.MediaPlayer;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.preference.PreferenceManager;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TableLayout;
import android.widget.TextView;

import com.galravan.mmw.R;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.MobileAds;

import java.util.HashMap;
import java.util.Locale;
import java.util.Map;

public class Score extends Activity {
	
	Context activityContext;
    WebServices webServices;
    DatabaseHandler dbh;
    SharedCode sharedCode;
    
	/**
	 * Device user's screen id from preferences; it is compared case-insensitively with both player
	 * names to decide which side the user plays.
	 */
	String screenId;
	private String password;
	boolean playSounds;
	
	// game attributes
	long gameId = 0;
	String player1Name;
	String player2Name;
	/**
	 * 1 and 3 are Build stages and 2 and 4 are Solve stages; 5 means the game is over. Player 1
	 * builds in stage 1 and solves in stage 4, while player 2 solves in stage 2 and builds in
	 * stage 3.
	 */
	int stage = 0;
	private int stage1Score = 0;
	private int stage2Score = 0;
	private int stage3Score = 0;
	private int stage4Score = 0;
	/**
	 * Player 1 owns the stage 1 and stage 4 scores and player 2 owns stages 2 and 3; see the sum
	 * in loadGameFromCache.
	 */
	private int player1Total = 0;
	private int player2Total = 0;
	private String gameGroup;
	/**
	 * Result text from the cache, written from the device user's point of view, such as "You won"
	 * or "They resigned".
	 */
	private String displayResult;
	private String gameState;
	
	// Screen buttons
	private View backButton;
	private View playButton;
	View resignRematchButton;
	
	// profile pics
	private Map<String, Integer> profilePicMap;
	
	/**
	 * Stays null if screenId matches neither player name, because loadGameFromCache then assigns
	 * nothing.
	 */
	String opponentId;
	private boolean isResigned;
	
	private TextView player1NameField;
	private TextView player2NameField;
	/**
	 * Points first at the highlighted stage label and is then pointed again at the current-turn
	 * banner inside loadGameFromCache.
	 */
	private TextView currentMoveField;
	private TextView screenTitleField;
	private ImageView player1ProfilePic;
	private ImageView player2ProfilePic;
	private TextView vs;
	
	private TextView stage1Label;
	private TextView stage2Label;
	private TextView stage3Label;
	private TextView stage4Label;
	private TextView stage1ScoreField;
	private TextView stage2ScoreField;
	private TextView stage3ScoreField;
	private TextView stage4ScoreField;
	private TextView player1ScoreField;
	private TextView player2ScoreField;
	
	/**
	 * Set once in onCreate from the stage at launch. onResume uses it to spot a game that finished
	 * while this screen was open, so the result dialog shows only once.
	 */
	private boolean gameInProgress;
	MediaPlayer mpSwoosh;
    private MediaPlayer mpJingle;
    /**
     * Kept in a field so onDestroy can dismiss a dialog that a running push task still shows.
     */
    ProgressDialog progressDialog;
    
    /**
     * Result code handed back on exit: 0 by default, 1 resign, 2 rematch, 3 play. The back button
     * returns it, or 4 once a network error has been shown.
     */
    int buttonClicked = 0;
    /**
     * Written by the background push task and read by pctsHandler on the main thread after the
     * task ends.
     */
    boolean isServerAvailable = false;
    /**
     * Once set, the back button returns 4 and onResume stops pushing to the server.
     */
    boolean networkErrorDisplayed = false;
    // Flag used to determine if need to push updates to server
    boolean returningFromGameScreen = false;
    // Ads
    private AdView adView;
    
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		setContentView(R.layout.score);
		
		// Get shared variables
		activityContext = this;
		sharedCode = new SharedCode();
		webServices = new WebServices();
		dbh = new DatabaseHandler(this);
		SharedPreferences sharedPrefs = PreferenceManager.getDefaultSharedPreferences(this);
		// The string "NULL" is the fallback when no screen id or password has been saved yet.
		this.screenId = sharedPrefs.getString("pref_screenid", "NULL");
		this.password = sharedPrefs.getString("pref_password", "NULL");
		playSounds = sharedPrefs.getBoolean("pref_play_sounds", true);		
		
		// Open the database
		dbh.open();
		
		// Initialize profile picture map
		profilePicMap = new HashMap<String, Integer>();
		// Keys are the upper-case letters A to Z; loadGameFromCache looks up each player's picture
		// by the first letter of the name.
		profilePicMap.put("A", R.drawable.profile_pic_a);
		profilePicMap.put("B", R.drawable.profile_pic_b);
		profilePicMap.put("C", R.drawable.profile_pic_c);
		profilePicMap.put("D", R.drawable.profile_pic_d);
		profilePicMap.put("E", R.drawable.profile_pic_e);
		profilePicMap.put("F", R.drawable.profile_pic_f);
		profilePicMap.put("G", R.drawable.profile_pic_g);
		profilePicMap.put("H", R.drawable.profile_pic_h);
		profilePicMap.put("I", R.drawable.profile_pic_i);
		profilePicMap.put("J", R.drawable.profile_pic_j);
		profilePicMap.put("K", R.drawable.profile_pic_k);
		profilePicMap.put("L", R.drawable.profile_pic_l);
		profilePicMap.put("M", R.drawable.profile_pic_m);
		profilePicMap.put("N", R.drawable.profile_pic_n);
		profilePicMap.put("O", R.drawable.profile_pic_o);
		profilePicMap.put("P", R.drawable.profile_pic_p);
		profilePicMap.put("Q", R.drawable.profile_pic_q);
		profilePicMap.put("R", R.drawable.profile_pic_r);
		profilePicMap.put("S", R.drawable.profile_pic_s);
		profilePicMap.put("T", R.drawable.profile_pic_t);
		profilePicMap.put("U", R.drawable.profile_pic_u);
		profilePicMap.put("V", R.drawable.profile_pic_v);
		profilePicMap.put("W", R.drawable.profile_pic_w);
		profilePicMap.put("X", R.drawable.profile_pic_x);
		profilePicMap.put("Y", R.drawable.profile_pic_y);
		profilePicMap.put("Z", R.drawable.profile_pic_z);
		
		// Setup up sounds
		mpJingle = MediaPlayer.create(getApplicationContext(), R.raw.jingle);
		mpSwoosh = MediaPlayer.create(getApplicationContext(), R.raw.swoosh);
		
		// Get the extras
		gameId = getIntent().getLongExtra("GAMEID", 0);
		
		// Get game info from the cache
		loadGameFromCache();
		
		// Only a finished game (stage 5) counts as not in progress.
		if(stage < 5) {
			gameInProgress = true;
		} else {
			gameInProgress = false;
		}
		
		backButton = findViewById(R.id.back_button);
		backButton.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				// After a failed push, code 4 replaces whatever action was chosen, so the caller
				// learns the server could not be reached.
				if(networkErrorDisplayed) {
					setResult(4);
				} else {
					setResult(buttonClicked);
				}
				finish();
			}
		});
		
		playButton = findViewById(R.id.play_button);
		// A finished game has nothing to play: the button is disabled and gets no listener.
		if(stage == 5) {
			playButton.setEnabled(false);
		} else {
			playButton.setOnClickListener(new View.OnClickListener() {
				public void onClick(View v) {           		
					// Setting result 3 before launching means this activity already carries "play"
					// as its result if it finishes later.
					buttonClicked = 3;
					setResult(buttonClicked);
	                // Odd stages open the build screen with request code 1 and even stages open
	                // the solve screen with request code 2. The flag tells onResume to push the
	                // move made there.
	                if(stage == 1 || stage == 3) {
	                	Intent i = new Intent(activityContext, BuildLauncher.class);
	    				i.putExtra("GAMEID", gameId);
	    				i.putExtra("SCREENID", screenId);	
	    				returningFromGameScreen = true;
	    				startActivityForResult(i, 1);
	                } else if(stage == 2 || stage == 4) {
	                	Intent i = new Intent(activityContext, SolveLauncher.class);
	    				i.putExtra("GAMEID", gameId);
	    				i.putExtra("SCREENID", screenId);	
	    				returningFromGameScreen = true;
	    				startActivityForResult(i, 2);
	                }
	            	if(playSounds) {
	            		mpSwoosh.start();
	            	}
				}
			});
		}
		
		// The label follows the stage at creation time; onResume switches it to "Rematch" if the
		// game ends while this screen is open.
		if(stage == 5) {
			Button resignRematchButton = (Button) findViewById(R.id.resign_rematch_button);
			resignRematchButton.setText("Rematch");
		} else {
			Button resignRematchButton = (Button) findViewById(R.id.resign_rematch_button);
			resignRematchButton.setText("Resign");		
		}
		resignRematchButton = findViewById(R.id.resign_rematch_button);		
		resignRematchButton.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				AlertDialog dialog = null;
				View dialogView = null;				
				// Resign
				if(stage < 5) {
					LayoutInflater li = getLayoutInflater();
					dialogView = li.inflate(R.layout.yes_no_dialog, null);
					AlertDialog.Builder builder = new AlertDialog.Builder(activityContext, R.style.mmwDialog2);
					builder.setView(dialogView);
					builder.setCancelable(false);
					dialog = builder.create();	
				// Rematch
				} else if(stage == 5) {
					LayoutInflater li = getLayoutInflater();
					dialogView = li.inflate(R.layout.yes_no_dialog, null);
					AlertDialog.Builder builder = new AlertDialog.Builder(activityContext, R.style.mmwDialog2);
					builder.setView(dialogView);
					builder.setCancelable(false);
					dialog = builder.create();	
				}
				// A final copy is needed so the anonymous button listeners below can dismiss the
				// dialog.
				final AlertDialog alert = dialog;
				// Set dialog values
				if(stage < 5) {
					// Dialog msg
					TextView tmpField = (TextView) dialogView.findViewById(R.id.msg_field);
					tmpField.setText("Are you sure you want to resign?");				
	                tmpField.setGravity(Gravity.CENTER);
	                // Dialog title
	                TextView titleField = (TextView) dialogView.findViewById(R.id.title_field);
					titleField.setText("Resign");
					// Dialog buttons
					Button tmpButton = (Button) dialogView.findViewById(R.id.yes_button);
					tmpButton.setOnClickListener(new View.OnClickListener() {
						public void onClick(View v) {									
							// Write resigned value to DB...
							dbh.resignFromGame(gameId, screenId, player1Name, player2Name);
							alert.dismiss();
							buttonClicked = 1;
							// Go back to Home
							setResult(buttonClicked);
			   				finish();
						}
					});
					tmpButton = (Button) dialogView.findViewById(R.id.no_button);
					tmpButton.setOnClickListener(new View.OnClickListener() {
						public void onClick(View v) {
							// Do nothing
							alert.dismiss();
						}
					});
					alert.getWindow().setBackgroundDrawableResource(android.R.color.transparent);
					alert.show();	
				} else if(stage == 5) {
					// Dialog msg
					TextView msgField = (TextView) dialogView.findViewById(R.id.msg_field);
					msgField.setText("Create a new game against '" + opponentId + "'?");
					msgField.setGravity(Gravity.CENTER);
					// Dialog title
					TextView titleField = (TextView) dialogView.findViewById(R.id.title_field);
					titleField.setText("Rematch");
					// Dialog buttons
					Button tmpButton = (Button) dialogView.findViewById(R.id.yes_button);
					tmpButton.setOnClickListener(new View.OnClickListener() {
						public void onClick(View v) {									
							alert.dismiss();
							buttonClicked = 2;
							// Reuses the launching intent, which still holds GAMEID, and adds the
							// opponent's id so the caller can start the new game.
							Intent intent = getIntent();
							intent.putExtra("opponentId", opponentId);
							setResult(buttonClicked, intent);
							finish();
						}
					});
					tmpButton = (Button) dialogView.findViewById(R.id.no_button);
					tmpButton.setOnClickListener(new View.OnClickListener() {
						public void onClick(View v) {
							// Do nothing
							alert.dismiss();
						}
					});
					alert.getWindow().setBackgroundDrawableResource(android.R.color.transparent);
					alert.show();		
				}		    			 		
	 		// Runs after show(), when the inflated view has parent containers. Their backgrounds
	 		// are made transparent so only the custom layout is visible. Any failure is printed
	 		// and ignored.
	 		try {
	 			ViewGroup tmpParent = (ViewGroup) dialogView.getParent();
	 			if(tmpParent != null) {
	 				tmpParent.setBackgroundResource(android.R.color.transparent);
	 				ViewGroup parent = (ViewGroup)tmpParent.getParent();
	 				if(parent != null) {
	 					parent.setBackgroundResource(android.R.color.transparent);
	 				}
	 			}				    		
	 		} catch (Exception e) {
	 			e.printStackTrace();
	 		}
			}
		});
		
		// Initialise ad request
		MobileAds.initialize(this.getApplicationContext(), "ca-app-pub-0000000000000000~0000000000");
		adView = (AdView) this.findViewById(R.id.adView);
		AdRequest adRequest = new AdRequest.Builder().build();
		adView.loadAd(adRequest);
		
		// Title font
		TextView labelTitle = (TextView) findViewById(R.id.label_title);
		Typeface face = Typeface.createFromAsset(getAssets(), "fonts/grilled_cheese.otf");
		labelTitle.setTypeface(face);
	}
	
	/**
	 * Reads the game row, works out the user's side and the opponent, then fills every label,
	 * picture and score on the screen. It is called from onCreate and again on every onResume, so
	 * each visit shows the latest cached state.
	 */
	private void loadGameFromCache() {
		// Load game from cache
		Cursor cr = dbh.getSingleGameFromCache(gameId);
		// A missing or empty row shows an error dialog and requests that the activity close. It
		// returns before any field or view is touched.
		if(cr == null || cr.getCount() == 0) {
			sharedCode.showOKDialog(activityContext, "ERROR", "Error getting Game", "Could not load the Game from cache");
			finish();
			return;
		}
		cr.moveToFirst();
		player1Name = cr.getString(cr.getColumnIndex("player1_screen_id"));
		player2Name = cr.getString(cr.getColumnIndex("player2_screen_id"));
		stage = cr.getInt(cr.getColumnIndex("stage"));
		stage1Score = cr.getInt(cr.getColumnIndex("stage1_score"));
		stage2Score = cr.getInt(cr.getColumnIndex("stage2_score"));
		stage3Score = cr.getInt(cr.getColumnIndex("stage3_score"));
		stage4Score = cr.getInt(cr.getColumnIndex("stage4_score"));
		gameGroup = cr.getString(cr.getColumnIndex("game_group"));
		displayResult = cr.getString(cr.getColumnIndex("display_result"));
		// Every needed value has been copied into fields, so the cursor can be closed before the
		// views are built.
		cr.close();
		
		// The check is case-insensitive and matches any result containing "resign", both "You
		// resigned" and "They resigned".
		if(displayResult.toUpperCase().contains("RESIGN")) {
			isResigned = true;
		} else {
			isResigned = false;
		}
		
        if(screenId.equalsIgnoreCase(player1Name)) {
        	opponentId = player2Name;
        } else if(screenId.equalsIgnoreCase(player2Name)) {
        	opponentId = player1Name;
        }
        
		// Stage labels
        stage1Label = (TextView) findViewById(R.id.stage1_label);
        // All four labels are reset to the plain style first, so a reload leaves only the current
        // stage highlighted.
        stage1Label.setTextColor(Color.BLACK);
        stage1Label.setBackgroundColor(Color.TRANSPARENT);        	        
        stage2Label = (TextView) findViewById(R.id.stage2_label);
        stage2Label.setTextColor(Color.BLACK);
        stage2Label.setBackgroundColor(Color.TRANSPARENT);
        stage3Label = (TextView) findViewById(R.id.stage3_label);
        stage3Label.setTextColor(Color.BLACK);
        stage3Label.setBackgroundColor(Color.TRANSPARENT);        	        
        stage4Label = (TextView) findViewById(R.id.stage4_label);
        stage4Label.setTextColor(Color.BLACK);
        stage4Label.setBackgroundColor(Color.TRANSPARENT);
        
        // Highlight current stage label
        if(stage == 1) {
        	currentMoveField= (TextView) findViewById(R.id.stage1_label);
        	currentMoveField.setTextColor(Color.parseColor("#ffae00"));
        	currentMoveField.setBackgroundColor(Color.parseColor("#333333"));
        } else if(stage == 2) {
        	currentMoveField= (TextView) findViewById(R.id.stage2_label);
        	currentMoveField.setTextColor(Color.parseColor("#ffae00"));
        	currentMoveField.setBackgroundColor(Color.parseColor("#333333"));
        } else if(stage == 3) {
        	currentMoveField= (TextView) findViewById(R.id.stage3_label);
        	currentMoveField.setTextColor(Color.parseColor("#ffae00"));
        	currentMoveField.setBackgroundColor(Color.parseColor("#333333"));
        } else if(stage == 4) {
        	currentMoveField= (TextView) findViewById(R.id.stage4_label);
        	currentMoveField.setTextColor(Color.parseColor("#ffae00"));
        	currentMoveField.setBackgroundColor(Color.parseColor("#333333"));
        }	
	
        // Determine game state
		if(gameGroup.toUpperCase().equals("YOUR MOVE")) {
			gameState = "Your Move";
		} else if(gameGroup.toUpperCase().equals("THEIR MOVE")) {
			gameState = "Their Move";
		} else if(gameGroup.toUpperCase().equals("GAME HISTORY")) {
			gameState = displayResult;
		} else {
			gameState = "Unknown State";
		}
		
		// Screen title
		screenTitleField = (TextView) findViewById(R.id.label_title);
		screenTitleField.setText(gameState.toUpperCase());
		screenTitleField.setGravity(Gravity.CENTER);
		
		// Current turn	
		String currentTurn = "";
		String currentTurnColor = "#FFFFFF";
		currentMoveField = (TextView) findViewById(R.id.current_move);
        // The arrow background points to the side whose turn it is. For example, with the user as
        // player 2 at stage 3, the left-side player has just solved and the banner reads "Your
        // turn to Build" over the right arrow. Any stage outside 1 to 4 shows a red "Game Over".
        if(screenId.equalsIgnoreCase(player1Name)) {
        	if(stage == 1) {
        		currentMoveField.setBackgroundResource(R.drawable.current_turn_left_arrow_bg);
        		currentTurn = "Your turn to Build";
        		currentTurnColor = "#FFFFFF";
        	} else if(stage == 2) {
        		currentTurn = player2Name + "'s turn to Solve";
        		currentMoveField.setBackgroundResource(R.drawable.current_turn_right_arrow_bg);
        		currentTurnColor = "#FFFFFF";
        	} else if(stage == 3) {
        		currentTurn = player2Name + "'s turn to Build";
        		currentMoveField.setBackgroundResource(R.drawable.current_turn_right_arrow_bg);
        		currentTurnColor = "#FFFFFF";
        	} else if(stage == 4) {
        		currentMoveField.setBackgroundResource(R.drawable.current_turn_left_arrow_bg);
        		currentTurn = "Your turn to Solve";
        		currentTurnColor = "#FFFFFF";
        	} else {
        		currentMoveField.setBackgroundResource(R.drawable.current_turn_game_over_bg);
        		currentTurnColor = "#FF0000";
        		currentTurn = "Game Over";
        	}
        } else if(screenId.equalsIgnoreCase(player2Name)) {        	
        	if(stage == 1) {
        		currentTurn = player1Name + "'s turn to Build";
        		currentMoveField.setBackgroundResource(R.drawable.current_turn_left_arrow_bg);
        		currentTurnColor = "#FFFFFF";
        	} else if(stage == 2) {
        		currentMoveField.setBackgroundResource(R.drawable.current_turn_right_arrow_bg);
        		currentTurn = "Your turn to Solve";
        		currentTurnColor = "#FFFFFF";
        	} else if(stage == 3) {
        		currentMoveField.setBackgroundResource(R.drawable.current_turn_right_arrow_bg);
        		currentTurn = "Your turn to Build";
        		currentTurnColor = "#FFFFFF";
        	} else if(stage == 4) {
        		currentTurn = player1Name + "'s turn to Solve";
        		currentMoveField.setBackgroundResource(R.drawable.current_turn_left_arrow_bg);
        		currentTurnColor = "#FFFFFF";
        	} else {
        		currentMoveField.setBackgroundResource(R.drawable.current_turn_game_over_bg);
        		currentTurnColor = "#FF0000";
        		currentTurn = "Game Over";
        	}
        }
		currentMoveField.setText(currentTurn);
		currentMoveField.setTextColor(Color.parseColor(currentTurnColor));
		currentMoveField.setGravity(Gravity.CENTER);
		
		// Show profile pics
    	player1ProfilePic = (ImageView) findViewById(R.id.player_profile_pic_1);  	
    	// Locale.ROOT makes the upper-casing independent of the device language. An empty result,
    	// such as a name with no letter, falls back to picture "A".
    	String picKey1 = sharedCode.getFirstAlpha(player1Name).toUpperCase(Locale.ROOT);
    	if(picKey1.equals("")) {
    		picKey1 = "A";
    	}
    	player1ProfilePic.setImageResource(profilePicMap.get(picKey1));
    	vs = (TextView) findViewById(R.id.vs);
		vs.setGravity(Gravity.CENTER);    	
    	player2ProfilePic = (ImageView) findViewById(R.id.player_profile_pic_2);
    	String picKey2 = sharedCode.getFirstAlpha(player2Name).toUpperCase(Locale.ROOT);
    	if(picKey2.equals("")) {
    		picKey2 = "A";
    	}
    	player2ProfilePic.setImageResource(profilePicMap.get(picKey2));    	
		
		// Player names
		player1NameField = (TextView) findViewById(R.id.player_name_1);
		player1NameField.setText(player1Name);        		
		player1NameField.setGravity(Gravity.CENTER);		
		player2NameField = (TextView) findViewById(R.id.player_name_2);
		player2NameField.setText(player2Name);
		player2NameField.setGravity(Gravity.CENTER);        		
		
		// Current move
		currentMoveField = (TextView) findViewById(R.id.current_move);
		currentMoveField.setText(currentTurn);
		currentMoveField.setGravity(Gravity.CENTER);
        
		// Stage scoring
		stage1ScoreField = (TextView) findViewById(R.id.stage1_score);
        stage1ScoreField.setText(String.valueOf(stage1Score));
        stage1ScoreField.setGravity(Gravity.CENTER);
        stage2ScoreField = (TextView) findViewById(R.id.stage2_score);
        stage2ScoreField.setText(String.valueOf(stage2Score));
        stage2ScoreField.setGravity(Gravity.CENTER);
        stage3ScoreField = (TextView) findViewById(R.id.stage3_score);
        stage3ScoreField.setText(String.valueOf(stage3Score));
        stage3ScoreField.setGravity(Gravity.CENTER);
        stage4ScoreField = (TextView) findViewById(R.id.stage4_score);
        stage4ScoreField.setText(String.valueOf(stage4Score));
        stage4ScoreField.setGravity(Gravity.CENTER);  
		
        // Player totals
        player1Total = stage1Score + stage4Score;
        player2Total = stage2Score + stage3Score;
        player1ScoreField = (TextView) findViewById(R.id.player1_total);
        player1ScoreField.setText(String.valueOf(player1Total));
        player1ScoreField.setGravity(Gravity.CENTER);
        player2ScoreField = (TextView) findViewById(R.id.player2_total);
        player2ScoreField.setText(String.valueOf(player2Total));
        player2ScoreField.setGravity(Gravity.CENTER);
        // Highlight the winning total 
        if(stage == 5 && isResigned == false) {        	
        	if(displayResult.equalsIgnoreCase("You won")) {
        		if(screenId.equalsIgnoreCase(player1Name)) {
        			player1ScoreField.setTextColor(Color.parseColor("#ffae00"));
        		} else if(screenId.equalsIgnoreCase(player2Name)) {
        			player2ScoreField.setTextColor(Color.parseColor("#ffae00"));
        		}    		        		
        	} else if(displayResult.equalsIgnoreCase("You lost")) {
        		if(screenId.equalsIgnoreCase(player1Name)) {        
        			player2ScoreField.setTextColor(Color.parseColor("#ffae00"));
        		} else if(screenId.equalsIgnoreCase(player2Name)) {
        			player1ScoreField.setTextColor(Color.parseColor("#ffae00"));
        		}  
        	}
        }
	}
	
	/**
	 * Wiggles the score table of the current stage and plays the jingle if sounds are on. It does
	 * nothing at stage 5.
	 */
	private void currentStageAnimation() {
		TableLayout stageTable = null;
        if(stage == 1) {
        	stageTable = (TableLayout) findViewById(R.id.stage1_table);
        } else if(stage == 2) {
        	stageTable = (TableLayout) findViewById(R.id.stage2_table);
        } else if(stage == 3) {
        	stageTable = (TableLayout) findViewById(R.id.stage3_table);
        } else if(stage == 4) {
        	stageTable = (TableLayout) findViewById(R.id.stage4_table);
        }   
        if(stageTable != null) {
        	stageTable.setAnimation(AnimationUtils.loadAnimation(this, R.anim.wiggle));        	
        	if(playSounds) {
        		mpJingle.start();
        	}    
        }
	}
	
	/**
	 * Animates the higher total of a finished game that was not resigned. Equal totals animate
	 * nothing and play no sound.
	 */
	private void scoreAnimation() {
		if(stage == 5 && isResigned == false) {
	        Animation scoreAnimation = AnimationUtils.loadAnimation(this, R.anim.wiggle);
	        if(player1Total > player2Total) {
	        	player1ScoreField.setAnimation(scoreAnimation);
	        	if(playSounds) {
	        		mpJingle.start();
	        	}
	        } else if(player2Total > player1Total) {
	        	player2ScoreField.setAnimation(scoreAnimation);
	        	if(playSounds) {
	        		mpJingle.start();
	        	}	
	        }
		}
	}
	
	/**
	 * Maps each known result text, compared case-insensitively, to a dialog type, a title and a
	 * message. Any other text shows no dialog.
	 */
	private void showResultDialog() {
		// Results dialog
		if(displayResult.equalsIgnoreCase("You won")) {
			sharedCode.showResultDialog(activityContext, "win", "You Won!", "You beat "+ opponentId +".", player1Name, player1Total, player2Name, player2Total);
		} else if(displayResult.equalsIgnoreCase("You Lost")) {
			sharedCode.showResultDialog(activityContext, "lose", "You Lost", opponentId + " beat you.", player1Name, player1Total, player2Name, player2Total);
		} else if(displayResult.equalsIgnoreCase("Tied")) {
			sharedCode.showResultDialog(activityContext, "draw", "Draw", "This game was a draw", player1Name, player1Total, player2Name, player2Total);
		} else if(displayResult.equalsIgnoreCase("You resigned")) {
			sharedCode.showResultDialog(activityContext, "resign", "You Resigned", "You resigned this game", player1Name, player1Total, player2Name, player2Total);
		} else if(displayResult.equalsIgnoreCase("They resigned")) {
			sharedCode.showResultDialog(activityContext, "resign", "They Resigned", opponentId + " resigned this game", player1Name, player1Total, player2Name, player2Total);	    		
		} else if(displayResult.equalsIgnoreCase("You Timed Out")) {
			sharedCode.showResultDialog(activityContext, "timeout", "You Timed Out", "You timed out", player1Name, player1Total, player2Name, player2Total);
		} else if(displayResult.equalsIgnoreCase("They Timed Out")) {
			sharedCode.showResultDialog(activityContext, "timeout", opponentId + " Timed Out", opponentId + " timed out", player1Name, player1Total, player2Name, player2Total);
		} 
	}
	
	@Override
	public void onWindowFocusChanged(boolean hasFocus) {
	}
	
	@Override
	protected void onPause() {
		super.onPause();
		adView.pause();
	}
	
	@Override
	protected void onResume() {
		super.onResume();
		adView.resume();
		// Save game to server if returning from game screen
		if(returningFromGameScreen && gameInProgress && !networkErrorDisplayed) {
			returningFromGameScreen = false;
			new PushCacheToServer().execute();
		}
		loadGameFromCache();
		// Play is allowed only on the user's own move. For a finished game the state holds the
		// result text, so the button stays disabled.
		if(gameState.toUpperCase().equals("YOUR MOVE")) {
			playButton.setEnabled(true);
		} else {
			playButton.setEnabled(false);
		}
		// Show results dialog
		if(gameInProgress & stage == 5) {
			showResultDialog();
			gameInProgress = false;
			Button resignButton = (Button) findViewById(R.id.resign_rematch_button);
			resignButton.setText("Rematch");
		} else if(gameInProgress) {
			currentStageAnimation();
			scoreAnimation();
		}
	}
	
	@Override
    public void onBackPressed() {
		// Back returns RESULT_CANCELED with the launching intent, not the buttonClicked code that
		// the on-screen back button returns.
		setResult(RESULT_CANCELED, getIntent());
        finish();
    }
	
	@Override
	protected void onDestroy() {
		// Frees the ad view and both media players, which were created in onCreate and are used
		// until the screen closes.
		adView.destroy();
		mpJingle.release();
		mpSwoosh.release();
		// A dialog still showing for a task would leak this screen's window.
		if (progressDialog != null) {
			progressDialog.dismiss();
		}
		super.onDestroy();
	}
	
	// AsyncTask for sending game results
    class PushCacheToServer extends AsyncTask<String, Void, Boolean> {
    	@Override
		protected void onPreExecute() {
			// Progress dialog
			progressDialog = ProgressDialog.show(activityContext, "", "Sending game results ...");
		}
        @Override
        protected Boolean doInBackground(String... params) {
        	// First check for server connectivity
            isServerAvailable = sharedCode.isServerAvailable(activityContext);
            // Send words first...
            if(isServerAvailable) {
            	sharedCode.pushWordsToServer(activityContext, dbh, webServices);
            	sharedCode.pushGridsToServer(activityContext, dbh, webServices);
            	sharedCode.pushGamesToServer(activityContext, dbh, webServices);
            }
            // Returns true whether or not anything was sent; pctsHandler finds the real outcome in
            // isServerAvailable.
            return true;
        }

        @Override
        protected void onPostExecute(Boolean isFinished) {
            super.onPostExecute(isFinished);
            // Report the result, then dismiss progress dialog
			Message msg = new Message();
			msg.obj = isFinished;
			pctsHandler.sendMessage(msg);
			progressDialog.dismiss();
        }
    }
    
    /**
     * Bound to the main looper so the error dialog is shown on the UI thread. It ignores msg.obj
     * and reads the isServerAvailable field set by the task.
     */
    Handler pctsHandler = new Handler(Looper.getMainLooper()) {
		@Override
		public void handleMessage(Message msg) {
			if(!isServerAvailable) {
				// Setting this flag makes the back button report code 4 and stops onResume from
				// starting further pushes.
				networkErrorDisplayed = true;
				sharedCode.showOKDialog(activityContext, "error", "Network Error", "Web server is not available. Please try again later");
				return;
			} else {
				return;
			}
		}
	};
}
