/*
 * Shows the signed-in player's games in three lists (Your Move, Their Move, Game History) that are
 * read from the local database, and keeps that database in step with the game server. onCreate
 * clears the cache and, if the network is up, runs InitialNetworkOps to check the login, push
 * queued words, grids and games, and pull fresh lists. Each AsyncTask writes its results into
 * activity fields and then posts a message to a main-looper Handler, which reads those fields on
 * the UI thread. The handler then calls verifyPlayer or updateGameList, or opens another screen.
 * Screens started for a result come back to onActivityResult, which uses the request codes 1
 * (login), 2 (opponent), 3 (score), 4 (settings) and 9 (error dialog). onCreate also replaces the
 * repeating Reminder broadcast alarm according to the check-interval preference.
 */
package com.galravan.mmw.android;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.AlarmManager;
import android.app.AlertDialog;
import android.app.PendingIntent;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.SharedPreferences.Editor;
import android.database.Cursor;
import android.graphics.Typeface;
import android.media.MediaPlayer;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.preference.PreferenceManager;
import android.util.Log;
import android.view.ContextMenu;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.Button;
import android.widget.GridLayout;
import android.widget.ImageView;
import android.widget.TableLayout;
import android.widget.TableRow;
import android.widget.TextView;

import com.galravan.mmw.R;
import com.fendavan.sdk.RokoMobi;
import com.fendavan.sdk.account.RokoAccount;
import com.fendavan.sdk.analytics.Event;
import com.fendavan.sdk.analytics.RokoLogger;

import java.util.HashMap;
import java.util.Locale;
import java.util.Map;

import me.leolin.shortcutbadger.ShortcutBadger;

public class CurrentGames extends Activity implements OnClickListener {
	
	/**
	 * Id returned by createNewGame in CreateNewGame; createNewGameHandler passes it to Score as
	 * the long extra GAMEID.
	 */
	long gameId;
	
	private View settingsButton;
	private View refreshButton;
	private View quitButton;
	private View helpButton;
	private View newButton;
	
	ImageView splash;
	
	/**
	 * Set only in onCreate, from both network checks together.
	 */
	private boolean isInternetAvailable = false;
	/**
	 * Written on the background thread by InitialNetworkOps and CreateNewGame, and read by the
	 * handlers after the task posts its message.
	 */
	boolean isServerAvailable = false;
	/**
	 * True once the server accepts the stored credentials, or after RegisterLogin returns
	 * RESULT_OK or -2; verifyPlayer branches on it.
	 */
	boolean checkValidPlayer = false;	
	/**
	 * Taken from the opponentId extra that SelectOpponent or Score returns, and read by
	 * CreateNewGame on its background thread.
	 */
	String opponentId;
	/**
	 * When true, CreateNewGame skips its server calls and its handler shows the too-many-games
	 * dialog for the player.
	 */
	boolean maxPlayerActiveGames;
	/**
	 * Set by CreateNewGame when the opponent already has 20 or more active games, and cleared when
	 * a game is created.
	 */
	boolean maxOpponentActiveGames;
	
	private SharedPreferences prefs;
	SharedCode sharedCode;
	WebServices webServices;
	DatabaseHandler dbh;
	
	/**
	 * Both credentials default to the text NULL when the preference is unset; that text and an
	 * empty string are checked before any login.
	 */
	String screenId;
	String password;
	/**
	 * Text from index 3 of an OK reply to checkValidPlayer; for a reply such as OK:123 this gives
	 * 123.
	 */
	String player_id;
	/**
	 * Raw replies from the three getAllCurrent calls, overwritten by each task that pulls from the
	 * server.
	 */
	String getAllCurrentWords;
	String getAllCurrentGrids;
	String getAllCurrentGames;
	
	/**
	 * Reused first to cancel the existing Reminder alarm and then to schedule the new one.
	 */
	Intent reminderAlarmIntent;
	PendingIntent pendingIntent;
	AlarmManager alarmManager;
	
	/**
	 * Holds Never, Daily or a number of milliseconds as text; the default 1800000 makes the alarm
	 * repeat every thirty minutes.
	 */
	private String checkInterval;
	boolean playSounds;
	
	/**
	 * Shared by all three tasks: each onPreExecute replaces it and each onPostExecute dismisses
	 * whichever dialog is stored at that moment.
	 */
	ProgressDialog progressDialog;
	
	/**
	 * Lets the inner tasks, handlers and listeners reach the activity without writing
	 * CurrentGames.this.
	 */
	Context activityContext;
	
	/**
	 * Maps one upper-case letter A to Z to a profile drawable; updateGameList looks it up by the
	 * first letter of the opponent's screen ID.
	 */
	private Map<String,Integer> profilePicMap;
	
	/**
	 * Swoosh sound, created once here and played each time New is tapped while playSounds is true.
	 */
	MediaPlayer mp;
	
	/**
	 * Builds the screen, wires the buttons, empties the cache, starts the first network pass when
	 * online, replaces the reminder alarm and starts analytics.
	 */
	@SuppressLint("DefaultLocale")
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.current_games);
		
		activityContext = this;
		
		sharedCode = new SharedCode();
		webServices = new WebServices();
		dbh = new DatabaseHandler(this);
		
		splash = (ImageView)findViewById(R.id.splash);
		// The splash stays up until inopsHandler hides it, so with no network it is never hidden,
		// because InitialNetworkOps never runs.
		splash.setVisibility(View.VISIBLE);
		
		prefs = PreferenceManager.getDefaultSharedPreferences(this);
		// Writes the defaults from settings.xml before the reads below; because readAgain is
		// false, this happens only on the first run.
		PreferenceManager.setDefaultValues(CurrentGames.this, R.xml.settings, false);
					
		screenId = prefs.getString("pref_screenid", "NULL");		
		password = prefs.getString("pref_password", "NULL");
		playSounds = prefs.getBoolean("pref_play_sounds", true);
		checkInterval = prefs.getString("pref_check_interval", "1800000");
		
		Log.v("delete", "ScreenId="+screenId);

		// The database must be open before the clear calls and every later cursor read; onDestroy
		// closes it.
		dbh.open();
		// Every launch keeps only the Game, Grid and Word rows still to be pushed (update_server
		// 'true'); InitialNetworkOps pushes them and pulls the lists again after a valid login.
		dbh.clearGameCache();
		dbh.clearGridCache();
		dbh.clearWordCache();
		
		profilePicMap = new HashMap<String,Integer>();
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
		
		// Created from the application context so the player is not tied to this activity's
		// context.
		mp = MediaPlayer.create(getApplicationContext(), R.raw.swoosh);

		//
		// Add "OnClick" for Settings button
		//
		settingsButton = findViewById(R.id.settings_button);
		// Registering makes a long press open the menu, and the click handler opens the same menu,
		// whose items onCreateContextMenu builds.
		registerForContextMenu(settingsButton);	
		settingsButton.setOnClickListener(new OnClickListener() {
			public void onClick(View view) {
				view.showContextMenu();
			}
		});		
		
		//
		// Set up Buttons
		//
		refreshButton = findViewById(R.id.refresh_button);
		refreshButton.setOnClickListener(new OnClickListener() {
			public void onClick(View view) {
				// An AsyncTask instance runs only once, so each tap creates a new task.
				new SyncCacheWithServer().execute();
			}
		});

		quitButton = findViewById(R.id.quit_button);
		quitButton.setOnClickListener(new OnClickListener() {
			public void onClick(View view) {

				// prompt user to verify quitting
				LayoutInflater factory = getLayoutInflater();
				View promptDialog = factory.inflate(R.layout.yes_no_dialog, null);

				final AlertDialog.Builder promptDialogBuilder = new AlertDialog.Builder(activityContext,
						R.style.mmwDialog2);
				promptDialogBuilder.setView(promptDialog);
				// Not cancelable, so only Yes or No can close the prompt.
				promptDialogBuilder.setCancelable(false);
				final AlertDialog dialog = promptDialogBuilder.create();

				TextView label = (TextView)promptDialog.findViewById(R.id.title_field);
				label.setText("Quit");
				TextView msg = (TextView)promptDialog.findViewById(R.id.msg_field);
				msg.setText("Are you sure you want to stop playing?");
				msg.setGravity(Gravity.CENTER);
				
				Button yesButton = (Button)promptDialog.findViewById(R.id.yes_button);
				yesButton.setOnClickListener(new OnClickListener() {
					public void onClick(View view) {
						dialog.dismiss();
						// Yes closes this screen; the database is closed in onDestroy.
						finish();
					}
				});

				Button noButton = (Button)promptDialog.findViewById(R.id.no_button);
				noButton.setOnClickListener(new OnClickListener() {
					public void onClick(View view) {
						dialog.dismiss();
					}
				});

				// The inflated view has parent containers only once the dialog is shown, so their
				// backgrounds are cleared after show(); the try block keeps a failed cast from
				// stopping the dialog.
				dialog.getWindow().setBackgroundDrawableResource(android.R.color.transparent);
				dialog.show();
				try {
		            ViewGroup layout = (ViewGroup) promptDialog.getParent();
		            if(layout != null){
		            	layout.setBackgroundResource(android.R.color.transparent);
						ViewGroup layoutGrand = (ViewGroup) layout.getParent();
						if(layoutGrand != null){
							layoutGrand.setBackgroundResource(android.R.color.transparent);
						}
		            }			
		        } catch (Exception e) {
		            e.printStackTrace();
		        }
			}
		});

		helpButton = findViewById(R.id.help_button);
		helpButton.setOnClickListener(new OnClickListener() {
			public void onClick(View view) {
				Intent helpDialog = new Intent(activityContext, HelpDialog.class);
				// HelpDialog reads the page and title extras to choose what it shows.
				helpDialog.putExtra("page", "CurrentGames.html");
				helpDialog.putExtra("title", "Help - Current Games");
				startActivity(helpDialog);
			}
		});

		newButton = findViewById(R.id.new_button);
		newButton.setOnClickListener(new OnClickListener() {
			public void onClick(View view) {
				Intent selectOpponent = new Intent(activityContext, SelectOpponent.class);
				// Request code 2: onActivityResult starts CreateNewGame when an opponent is
				// returned.
				startActivityForResult(selectOpponent,2);
				if (playSounds) {
					mp.start();
				}
			}
		});		

		// Both stay disabled until the login is settled: verifyPlayer enables Refresh, and
		// updateGameList enables New when fewer than 20 games are active.
		refreshButton.setEnabled(false);
		newButton.setEnabled(false);

		// Both checks must pass before any server call; otherwise only the error dialog appears
		// and the lists stay empty.
		if( sharedCode.isNetworkAvailable(activityContext) && sharedCode.isNetworkConnected(activityContext) ){
			isInternetAvailable = true;
			new InitialNetworkOps().execute(); 
		} else {
			isInternetAvailable = false;
			sharedCode.showOKDialog(activityContext, "error", "Network Error", "The internet is not available. You need internet access to play.");
		}

		//
		// Disable the current Reminder alarm
		//
		reminderAlarmIntent = new Intent(this, Reminder.class);
		// A broadcast PendingIntent with the same intent and request code 0 matches any one
		// scheduled earlier, so cancelling it removes the old alarm before a new one is set.
		pendingIntent = PendingIntent.getBroadcast(this, 0, reminderAlarmIntent, 0);
		alarmManager = (AlarmManager)getSystemService(ALARM_SERVICE);
		try {
			alarmManager.cancel(pendingIntent);
			pendingIntent.cancel();
		} catch(Exception ex) {
			Log.v("delete", "Existing Reminder alarm was not canceled. "+ex.toString());
		}	

		//
		// Set up the repeating Reminder alarm based on user preference
		//
		Log.v("delete", "Check For Games Interval="+checkInterval);
		// With Never, no alarm is set, so the one cancelled above stays off.
		if ( !checkInterval.equals("Never") ) {
			if ( checkInterval.equals("Daily") ) {
				reminderAlarmIntent = new Intent(this, Reminder.class);
				pendingIntent = PendingIntent.getBroadcast(this, 0, reminderAlarmIntent, 0);
				alarmManager = (AlarmManager)getSystemService(ALARM_SERVICE);
				// RTC fires on wall-clock time without waking the device; the first reminder comes
				// one day from now and then repeats daily.
				alarmManager.setRepeating(AlarmManager.RTC,		    		
						System.currentTimeMillis() + AlarmManager.INTERVAL_DAY, 
						AlarmManager.INTERVAL_DAY, 
						pendingIntent);
			} else {

				try {
					// For example, 1800000 gives a first firing 1800000 ms from now and then one
					// every 1800000 ms; text that is not a number throws and lands in the catch,
					// so no alarm is set.
					long checkIntervalInt = Long.valueOf(checkInterval);

					reminderAlarmIntent = new Intent(this, Reminder.class);
					pendingIntent = PendingIntent.getBroadcast(this, 0, reminderAlarmIntent, 0);
					alarmManager = (AlarmManager)getSystemService(ALARM_SERVICE);
					alarmManager.setRepeating(AlarmManager.RTC,		    		
							System.currentTimeMillis() + checkIntervalInt, checkIntervalInt, pendingIntent);
				} catch ( Exception ex) {
					Log.v("delete", "Could not convert checkInterval value: '"+checkInterval+"' - Alarm NOT set");
				}
			}
		}
		
		//
		// Title font
		//
		TextView tv = (TextView)findViewById(R.id.label_title);
		Typeface grilledCheeseFont = Typeface.createFromAsset(getAssets(), "fonts/grilled_cheese.otf");
		tv.setTypeface(grilledCheeseFont);
		
		// Start monitoring app
		RokoMobi.start(this);
		// The analytics user and a Playing event are recorded only when a screen ID is present.
		if(screenId != null && !screenId.equals("")){
			RokoAccount.setUser(screenId);
			RokoLogger.addEvents(new Event("Playing"));
		}
	}
 
    @Override
    protected void onStart() {
        super.onStart();
    }
	
 	@Override
	protected void onStop() {
		super.onStop();
	}	
	
	//
	// Async Task that:
	// - Checks if server is available
	// - Checks if player is registered on server
	// - Pushes all "to be added" Words, Grids and Games to server 
	// - Deletes the Words, Grids and Games cache collections
	// - Gets all Words from server into cache (for registered player)
	// - Gets all Grids from server into cache (for registered player)
	// - Gets all Games from server into cache (for registered player)
	//
	class InitialNetworkOps extends AsyncTask<String, Void, Boolean> {

		/**
		 * Runs on the UI thread before doInBackground; the loading dialog sits at the bottom of
		 * the screen so the splash stays visible.
		 */
		@SuppressWarnings("deprecation")
		protected void onPreExecute() {
			progressDialog = ProgressDialog.show(activityContext,
					"", "Loading...");
			progressDialog.getWindow().setGravity(Gravity.BOTTOM);
		}

		/**
		 * Does nothing past the server check unless the server answers and both credentials are
		 * present. It returns true in every case, so the handler decides from isServerAvailable
		 * and checkValidPlayer, not from the result.
		 */
		protected Boolean doInBackground(String... args) {
			isServerAvailable = sharedCode.isServerAvailable(activityContext);
			if ( isServerAvailable && screenId != "NULL" && password != "NULL" && !screenId.equals("") && !password.equals("")) {
				String response = webServices.checkValidPlayer(activityContext, screenId, password);
				// A reply that begins with OK means the credentials are valid; anything else marks
				// the player invalid.
				if (response.substring(0,2).equals("OK")) {
					checkValidPlayer = true;
					player_id = response.substring(3,response.length());
					Log.v("delete", "player_id="+player_id);
					
					//
					// Push data from cache and then clear it
					//
					sharedCode.pushWordsToServer(activityContext, dbh, webServices);
					sharedCode.pushGridsToServer(activityContext, dbh, webServices);
					sharedCode.pushGamesToServer(activityContext, dbh, webServices);					
				
					dbh.clearWordCache();
					dbh.clearGridCache();
					dbh.clearGameCache();
					
					//
					// Pull data from server into cache
					//
					getAllCurrentWords = webServices.getAllCurrentWords(activityContext, screenId, password);			
					getAllCurrentGrids = webServices.getAllCurrentGrids(activityContext, screenId, password);
					getAllCurrentGames = webServices.getAllCurrentGames(activityContext, screenId, password);
					
				} else {
					// With the server up but the credentials rejected, verifyPlayer shows the
					// login-failed dialog.
					checkValidPlayer = false;
				}
			} 
			return true;
		}

		/**
		 * Runs on the UI thread. The message is only queued here, so the dialog is dismissed
		 * before the handler runs.
		 */
		protected void onPostExecute(Boolean result) {
			super.onPostExecute(result);
			Message msg = new Message();
			msg.obj = result;
			inopsHandler.sendMessage(msg);
			progressDialog.dismiss();
		}

	}

	//
	// Handler from Async Task InitialNetworkOps
	//
	Handler inopsHandler = new Handler(Looper.getMainLooper()) {

		// Request code 9 makes onActivityResult close the screen once the error dialog returns.
		// rateApp runs after every completed InitialNetworkOps, including the rerun after
		// Settings.
		public void handleMessage(Message msg) {
			// show an error if the server isn't available
			if (!isServerAvailable) {
				Intent i = new Intent(activityContext, OkDialog.class);
				i.putExtra("type", "error");
				i.putExtra("title", "Network Error");
				i.putExtra("msg", "The Web server is not available. Please try again later.");
				startActivityForResult(i,9);
			} else {
				verifyPlayer();
			}	
			splash.setVisibility(View.GONE);
			rateApp();
		}

	};

	final void rateApp() {
		// Counts finished startup passes in the default preferences. A count of 9 stored before
		// becomes 10 here and shows the rate dialog; from then on every pass shows it while
		// dont_show_again stays false.
		final int LAUNCHES_UNTIL_PROMPT = 10;		

		SharedPreferences p = PreferenceManager.getDefaultSharedPreferences(this);
		if (!p.getBoolean("dont_show_again", false)) {
			Editor e = p.edit();
			long launch_count = p.getLong("launch_counter", 0) + 1;
			e.putLong("launch_counter", launch_count);
			// commit writes the new count at once, before the dialog can be shown.
			e.commit();

			if(launch_count >= LAUNCHES_UNTIL_PROMPT) {
				sharedCode.showRateDialog(activityContext);
			}
		}
	}	
	
	// 
	// Sub function to update screen with game data from the cache
	//
	final void updateGameList() {
				
		// Refills the three lists from the cache, finding each view by building its resource name
		// at run time. Each group fills row 1 upward: up to 20 Your Move rows, 20 Their Move rows
		// and 10 history rows. It sets the launcher badge and enables New only while fewer than 20
		// games are active.
		for (int row=2; row<=20; row++) {
			String tablelayoutIdName = "your_move_row_"+row;
			// Row views are looked up by name at run time, so the layout must define
			// your_move_row_2 to 20, their_move_row_2 to 20 and game_history_row_2 to 10. Row 1 of
			// each group is never hidden here because it doubles as the "No Moves" placeholder.
			TableLayout tablelayout = (TableLayout)findViewById(getResources().getIdentifier(tablelayoutIdName, "id", getPackageName()));
			tablelayout.setVisibility(View.GONE);
		}
		for (int row=2; row<=20; row++) {
			String tablelayoutIdName = "their_move_row_"+row;
			TableLayout tablelayout = (TableLayout)findViewById(getResources().getIdentifier(tablelayoutIdName, "id", getPackageName()));
			tablelayout.setVisibility(View.GONE);
		}
		for (int row=2; row<=10; row++) {
			String tablelayoutIdName = "game_history_row_"+row;
			TableLayout tablelayout = (TableLayout)findViewById(getResources().getIdentifier(tablelayoutIdName, "id", getPackageName()));
			tablelayout.setVisibility(View.GONE);
		}
		// Kept off until the active-game count below is known.
		newButton.setEnabled(false);
		
		// Counts Your Move and Their Move rows only; history rows do not count toward the 20-game
		// limit.
		int totalRows = 0;
		int rowCount = 1;
		String game_id = "";
		String opponent_screen_id = "";
		String timelapse = "";
		
		//
		// Retrieve games from cache and display
		//		
		String tableLayoutIdName = "";
		String textViewIdName = "";
		String imageViewIdName = "";
		
		//
		// First the "Your Move" games
		//
		Cursor yourMove_cursor = dbh.getGamesByGameGroup("Your Move");
		// A null cursor leaves this group as it was, with no placeholder text. The loop reads from
		// the cursor's current position without calling moveToFirst, so the cursor must already be
		// on its first row.
		if (yourMove_cursor!=null) {
			// The limit of 20 matches the row ids defined in the layout; any further games are not
			// shown.
			while ( !yourMove_cursor.isAfterLast() && rowCount <= 20 ) {
				totalRows++;
				game_id = yourMove_cursor.getString(yourMove_cursor.getColumnIndex("game_id"));
				opponent_screen_id = yourMove_cursor.getString(yourMove_cursor.getColumnIndex("opponent_screen_id"));
				timelapse = yourMove_cursor.getString(yourMove_cursor.getColumnIndex("timelapse"));
				int stageInt = yourMove_cursor.getInt(yourMove_cursor.getColumnIndex("stage"));

				Log.v("delete", "ym_game_id="+game_id+", ym_opponent_screen_id="+opponent_screen_id+", ym_timelapse="+timelapse);

				textViewIdName = "ym_game_id_"+rowCount;
				TextView tv_game_id = (TextView) findViewById(getResources().getIdentifier(textViewIdName, "id",getPackageName()));
				// This hidden game id is what onClick reads back from the row to open the game.
				tv_game_id.setText(game_id);

				textViewIdName = "ym_opponent_screen_id_"+rowCount;
				TextView tv = (TextView) findViewById(getResources().getIdentifier(textViewIdName, "id",getPackageName()));
				tv.setText(opponent_screen_id);
				tv.setVisibility(View.VISIBLE);

				textViewIdName = "ym_timelapse_"+rowCount;
				tv = (TextView) findViewById(getResources().getIdentifier(textViewIdName, "id",getPackageName()));
				tv.setText(timelapse);
				tv.setVisibility(View.VISIBLE);

				//
				// Show profile pic from image asset
				//
				imageViewIdName = "ym_profile_pic_"+rowCount;
				ImageView iv = (ImageView) findViewById(getResources().getIdentifier(imageViewIdName, "id",getPackageName()));
				// Upper-cases with Locale.ROOT to match the map keys; for example, if
				// getFirstAlpha gives k, the key K picks profile_pic_k, and an empty result falls
				// back to A.
				String name = sharedCode.getFirstAlpha(opponent_screen_id).toUpperCase(Locale.ROOT);
				if (name.equals("")) {name = "A";}
				iv.setImageResource(profilePicMap.get(name));
				iv.setVisibility(View.VISIBLE);
				
				imageViewIdName = "ym_stage_icon_"+rowCount;
				int imageViewId = getResources().getIdentifier(imageViewIdName, "id",getPackageName());
				// Stages 1 and 3 show the build icon and stages 2 and 4 the solve icon; any other
				// stage leaves the icon as an earlier fill set it.
				if ( stageInt ==1 || stageInt == 3) {
					iv = (ImageView) findViewById(imageViewId);
					iv.setImageResource(R.drawable.build_icon);
					iv.setVisibility(View.VISIBLE);					
				} else if ( stageInt ==2 || stageInt == 4) {
					iv = (ImageView) findViewById(imageViewId);
					iv.setImageResource(R.drawable.solve_icon);
					iv.setVisibility(View.VISIBLE);					
				}				
				
				// Unhide the table row
				tableLayoutIdName = "your_move_row_"+rowCount;
				TableLayout tablelayout = (TableLayout)findViewById(getResources().getIdentifier(tableLayoutIdName, "id", getPackageName()));
				tablelayout.setVisibility(View.VISIBLE);
				// The activity itself is the listener, so every game row goes through onClick.
				tablelayout.setOnClickListener(this);
				
				yourMove_cursor.moveToNext();
				rowCount += 1;
			}
			// No Moves to show
			if (rowCount == 1) {
				textViewIdName = "ym_opponent_screen_id_"+rowCount;
				TextView tv = (TextView) findViewById(getResources().getIdentifier(textViewIdName, "id",getPackageName()));
				tv.setText("No Moves");	

				textViewIdName = "ym_timelapse_"+rowCount;
				tv = (TextView) findViewById(getResources().getIdentifier(textViewIdName, "id",getPackageName()));
				tv.setVisibility(View.GONE);

				imageViewIdName = "ym_profile_pic_"+rowCount;
				ImageView iv = (ImageView) findViewById(getResources().getIdentifier(imageViewIdName, "id",getPackageName()));
				iv.setVisibility(View.GONE);	
				
				imageViewIdName = "ym_stage_icon_"+rowCount;
				iv = (ImageView) findViewById(getResources().getIdentifier(imageViewIdName, "id",getPackageName()));
				iv.setVisibility(View.GONE);
				
				// No games waiting on the player, so the launcher badge is cleared.
				ShortcutBadger.applyCount(activityContext, 0);
				
			} else {
				// The badge shows the Your Move count: three games leave rowCount at 4, so the
				// badge is 3 and rows 4 to 20 are hidden.
				ShortcutBadger.applyCount(activityContext, rowCount-1);
				//
				// Hide extra rows
				//
				for (int row=rowCount; row<=20; row++) {
					String tablelayoutIdName = "your_move_row_"+row;
					TableLayout tablelayout = (TableLayout)findViewById(getResources().getIdentifier(tablelayoutIdName, "id", getPackageName()));
					tablelayout.setVisibility(View.GONE);
				}
			}
		}

		//
		// Then the "Their Move" games
		//
		rowCount = 1;
		Cursor theirMove_cursor = dbh.getGamesByGameGroup("Their Move");
		if (theirMove_cursor!=null) {
			while ( !theirMove_cursor.isAfterLast() && rowCount <= 20 ) {
				totalRows++;
				game_id = theirMove_cursor.getString(theirMove_cursor.getColumnIndex("game_id"));
				opponent_screen_id = theirMove_cursor.getString(theirMove_cursor.getColumnIndex("opponent_screen_id"));
				timelapse = theirMove_cursor.getString(theirMove_cursor.getColumnIndex("timelapse"));
				int stageInt = theirMove_cursor.getInt(theirMove_cursor.getColumnIndex("stage"));

				Log.v("delete", "tm_opponent_screen_id="+opponent_screen_id+", tm_timelapse="+timelapse);
				
				textViewIdName = "tm_game_id_"+rowCount;
				TextView tv_game_id = (TextView) findViewById(getResources().getIdentifier(textViewIdName, "id",getPackageName()));
				tv_game_id.setText(game_id);


				textViewIdName = "tm_opponent_screen_id_"+rowCount;
				TextView tv = (TextView) findViewById(getResources().getIdentifier(textViewIdName, "id",getPackageName()));
				tv.setText(opponent_screen_id);
				tv.setVisibility(View.VISIBLE);

				textViewIdName = "tm_timelapse_"+rowCount;
				tv = (TextView) findViewById(getResources().getIdentifier(textViewIdName, "id",getPackageName()));
				tv.setText(timelapse);
				tv.setVisibility(View.VISIBLE);

				imageViewIdName = "tm_profile_pic_"+rowCount;
				ImageView iv = (ImageView) findViewById(getResources().getIdentifier(imageViewIdName, "id",getPackageName()));
				String name = sharedCode.getFirstAlpha(opponent_screen_id).toUpperCase(Locale.ROOT);
				if (name.equals("")) {name = "A";}
				iv.setImageResource(profilePicMap.get(name));				
				iv.setVisibility(View.VISIBLE);
				
				imageViewIdName = "tm_stage_icon_"+rowCount;
				int imageViewId = getResources().getIdentifier(imageViewIdName, "id",getPackageName());
				if ( stageInt ==1 || stageInt == 3) {
					iv = (ImageView) findViewById(imageViewId);
					iv.setImageResource(R.drawable.build_icon);
					iv.setVisibility(View.VISIBLE);					
				} else if ( stageInt ==2 || stageInt == 4) {
					iv = (ImageView) findViewById(imageViewId);
					iv.setImageResource(R.drawable.solve_icon);
					iv.setVisibility(View.VISIBLE);					
				}							

				// Unhide the table row
				tableLayoutIdName = "their_move_row_"+rowCount;

				TableLayout tablelayout = (TableLayout)findViewById(getResources().getIdentifier(tableLayoutIdName, "id", getPackageName()));
				tablelayout.setVisibility(View.VISIBLE);
				tablelayout.setOnClickListener(this);
				
				theirMove_cursor.moveToNext();
				rowCount += 1;
			}
			// No Moves to show
			if (rowCount == 1) {
				textViewIdName = "tm_opponent_screen_id_"+rowCount;
				TextView tv = (TextView) findViewById(getResources().getIdentifier(textViewIdName, "id",getPackageName()));
				tv.setText("No Moves");	

				textViewIdName = "tm_timelapse_"+rowCount;
				tv = (TextView) findViewById(getResources().getIdentifier(textViewIdName, "id",getPackageName()));
				tv.setVisibility(View.GONE);

				imageViewIdName = "tm_profile_pic_"+rowCount;
				ImageView iv = (ImageView) findViewById(getResources().getIdentifier(imageViewIdName, "id",getPackageName()));
				iv.setVisibility(View.GONE);
				
				imageViewIdName = "tm_stage_icon_"+rowCount;
				iv = (ImageView) findViewById(getResources().getIdentifier(imageViewIdName, "id",getPackageName()));
				iv.setVisibility(View.GONE);
				
			} else {
				//
				// Hide extra rows
				//
				for (int row=rowCount; row<=20; row++) {
					String tablelayoutIdName = "their_move_row_"+row;
					TableLayout tablelayout = (TableLayout)findViewById(getResources().getIdentifier(tablelayoutIdName, "id", getPackageName()));
					tablelayout.setVisibility(View.GONE);
				}
			}
		}

		//
		// Then the Game History
		//
		rowCount = 1;
		Cursor GameHistory_cursor = dbh.getGamesByGameGroup("Game History");
		if (GameHistory_cursor!=null) {
			// The history is capped at 10 rows and does not add to totalRows.
			while ( !GameHistory_cursor.isAfterLast() && rowCount <= 10 ) {
				game_id = GameHistory_cursor.getString(GameHistory_cursor.getColumnIndex("game_id"));
				opponent_screen_id = GameHistory_cursor.getString(GameHistory_cursor.getColumnIndex("opponent_screen_id"));
				timelapse = GameHistory_cursor.getString(GameHistory_cursor.getColumnIndex("timelapse"));
				String display_result = GameHistory_cursor.getString(GameHistory_cursor.getColumnIndex("display_result"));
				Log.v("delete", "gh_opponent_screen_id="+opponent_screen_id+", gh_timelapse="+timelapse+", display_result="+display_result);
				
				textViewIdName = "gh_game_id_"+rowCount;
				TextView tv_game_id = (TextView) findViewById(getResources().getIdentifier(textViewIdName, "id",getPackageName()));
				tv_game_id.setText(game_id);

				textViewIdName = "gh_opponent_screen_id_"+rowCount;
				TextView tv = (TextView) findViewById(getResources().getIdentifier(textViewIdName, "id",getPackageName()));
				tv.setText(opponent_screen_id);
				tv.setVisibility(View.VISIBLE);

				textViewIdName = "gh_timelapse_"+rowCount;
				tv = (TextView) findViewById(getResources().getIdentifier(textViewIdName, "id",getPackageName()));
				// The result is appended in brackets after the elapsed time, for example 2 days
				// (You won).
				tv.setText(timelapse+" ("+display_result+")");
				tv.setVisibility(View.VISIBLE);

				imageViewIdName = "gh_profile_pic_"+rowCount;
				ImageView iv = (ImageView) findViewById(getResources().getIdentifier(imageViewIdName, "id",getPackageName()));
				String name = sharedCode.getFirstAlpha(opponent_screen_id).toUpperCase(Locale.ROOT);
				if (name.equals("")) {name = "A";}
				iv.setImageResource(profilePicMap.get(name));				
				iv.setVisibility(View.VISIBLE);

				imageViewIdName = "gh_result_icon_"+rowCount;
				iv = (ImageView) findViewById(getResources().getIdentifier(imageViewIdName, "id",getPackageName()));
				// Both resign results share one icon and both time-out results share another; any
				// other result text shows the error icon.
				if ( display_result.equals("You won") ) {
					iv.setImageResource(R.drawable.win_icon);
				} else if ( display_result.equals("You lost") ) {
					iv.setImageResource(R.drawable.lose_icon);
				} else if ( display_result.equals("Tied") ) {
					iv.setImageResource(R.drawable.draw_icon);
				} else if ( display_result.equals("You resigned") ) {
					iv.setImageResource(R.drawable.resign_icon);
				} else if ( display_result.equals("They resigned") ) {
					iv.setImageResource(R.drawable.resign_icon);
				} else if ( display_result.equals("You timed out") ) {
					iv.setImageResource(R.drawable.timeout_icon);
				} else if ( display_result.equals("They timed out") ) {
					iv.setImageResource(R.drawable.timeout_icon);
				} else {
					iv.setImageResource(R.drawable.error);
				}
				iv.setVisibility(View.VISIBLE);

				// Unhide the table row
				tableLayoutIdName = "game_history_row_"+rowCount;
				TableLayout tablelayout = (TableLayout)findViewById(getResources().getIdentifier(tableLayoutIdName, "id", getPackageName()));
				tablelayout.setVisibility(View.VISIBLE);
				tablelayout.setOnClickListener(this);
				
				GameHistory_cursor.moveToNext();
				rowCount += 1;
			}
			// No Moves to show
			if (rowCount == 1) {
				textViewIdName = "gh_opponent_screen_id_"+rowCount;
				TextView tv = (TextView) findViewById(getResources().getIdentifier(textViewIdName, "id",getPackageName()));
				tv.setText("No Moves");	

				textViewIdName = "gh_timelapse_"+rowCount;
				tv = (TextView) findViewById(getResources().getIdentifier(textViewIdName, "id",getPackageName()));
				tv.setVisibility(View.GONE);

				imageViewIdName = "gh_profile_pic_"+rowCount;
				ImageView iv = (ImageView) findViewById(getResources().getIdentifier(imageViewIdName, "id",getPackageName()));
				iv.setVisibility(View.GONE);
				
				imageViewIdName = "gh_result_icon_"+rowCount;
				iv = (ImageView) findViewById(getResources().getIdentifier(imageViewIdName, "id",getPackageName()));
				iv.setVisibility(View.GONE);
				
			} else {
				//
				// Hide extra rows
				//
				for (int row=rowCount; row<=10; row++) {
					String tablelayoutIdName = "game_history_row_"+row;
					TableLayout tablelayout = (TableLayout)findViewById(getResources().getIdentifier(tablelayoutIdName, "id", getPackageName()));
					tablelayout.setVisibility(View.GONE);
				}
			}
		}
		
		// If fewer than 20 Games are active then allow a new game to be created
		if (totalRows < 20) {
			newButton.setEnabled(true);
		}		
		
	}	
	
	
	//
	// Sub function to check that the player is valid on server
	//
	final void verifyPlayer() {

		// Called from inopsHandler on the UI thread once the server has answered. It decides
		// between the login screen, the login-failed dialog and showing the games.
		Log.v("delete", "ScreenId="+screenId);

		//
		// If player definition is not available then go to Register/Login screen to get the details 
		//
		if ( screenId == "NULL" || password == "NULL" || screenId.equals("") || password.equals("")) {
			// Request code 1: onActivityResult reloads the credentials on success and closes this
			// screen on any other result except -2.
			Intent rl = new Intent(activityContext, RegisterLogin.class);
			rl.putExtra("screenId", screenId);
			startActivityForResult(rl,1);
		}
		//
		// If the player is invalid then show dialog that describes problem (probably a mismatch of screenId/password in Settings)
		//
		else if ( !checkValidPlayer ) {
			// Reached only when both credentials are present and the server rejected them.
			sharedCode.showOKDialog(activityContext, "error", "Login Failed", "Player details do not match the server. Please check your Screen ID and Password in the Settings.");
		}
		//
		// Player is valid on server, so display the current games in the cache
		//
		else { 
			// The list is filled before Refresh is enabled, so a refresh cannot start before the
			// first fill.
			updateGameList();
			refreshButton.setEnabled(true);
		}
	} 
	
	//
	// Handler for results from the started Activities
	//
	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {

		// Dispatches on the request code each screen was started with; codes not listed fall to
		// default and are ignored.
		Log.v("Score","onActivityResult: requestCode="+requestCode+", resultCode="+resultCode);
		
		super.onActivityResult(requestCode, resultCode, data); 

		switch (requestCode) {
						
		//
		// from RegisterLogin
		//
		case 1:
			// On RESULT_OK the new credentials are loaded and New is enabled without a sync.
			// -2 also loads them but fetches the games through SyncCacheWithServer. Any other
			// result, including a cancel, closes the screen.
			if (resultCode == RESULT_OK) {
				
				checkValidPlayer = true;
				
				// Re-reads the credentials from the preferences so that later tasks send what is
				// stored now.
				SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(this);
				screenId = prefs.getString("pref_screenid", "NULL");		
				password = prefs.getString("pref_password", "NULL");
				
				Log.v("delete", "ScreenId="+screenId);
				
				refreshButton.setEnabled(true);
				newButton.setEnabled(true);
				
			} else if (resultCode == -2) {
								
				checkValidPlayer = true;
				SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(this);
				screenId = prefs.getString("pref_screenid", "NULL");		
				password = prefs.getString("pref_password", "NULL");
				Log.v("delete", "ScreenId="+screenId);
				refreshButton.setEnabled(true);
				
				//
				// A user needs to be shown the current games				
				//
				new SyncCacheWithServer().execute();
				
			} else {
				finish();
			}
			break;
			
			////////////////////////////////////////////////////////////////////////////////

			//
			// Handler from Activity SelectOpponent
			//
		case 2:
			// A cancelled opponent choice leaves the list unchanged.
			if (resultCode == RESULT_CANCELED) {
				
			}
			else if (resultCode == RESULT_OK) {
				
				// The opponent id comes back as a string extra and is read by CreateNewGame on its
				// background thread.
				opponentId = data.getStringExtra("opponentId");
				new CreateNewGame().execute();
				
			}
			break;

			////////////////////////////////////////////////////////////////////////////////

			//
			// Handler from Activity Score
			//
		case 3:
			// From Score: RESULT_CANCELED and 4 change nothing, 2 starts a new game against the
			// returned opponent, and any other code, RESULT_OK among them, syncs with the server.
			if (resultCode == RESULT_CANCELED) {
				// do nothing
			}
			else if (resultCode == 2) {
				opponentId = data.getStringExtra("opponentId");
				new CreateNewGame().execute();
			}
			else if (resultCode == 4) {
				// do nothing
			}
			else {
				new SyncCacheWithServer().execute();
			}
			break;

			////////////////////////////////////////////////////////////////////////////////
			
			//
			// Handler from Activity Settings
			//
		case 4:
			if (resultCode == RESULT_CANCELED) {
				
			}
			else if (resultCode == 1) {
				// Reload the player details and check them again with the server
				
				screenId = prefs.getString("pref_screenid", "NULL");		
				password = prefs.getString("pref_password", "NULL");
				playSounds = prefs.getBoolean("pref_play_sounds", true);
				
				// Reruns the full login, push and pull pass, which again ends in inopsHandler and
				// rateApp.
				new InitialNetworkOps().execute();
				
			}
			else if (resultCode == 2) {
				// Only the sound preference needs reloading
				playSounds = prefs.getBoolean("pref_play_sounds", true);
				
			}
			break;
			
			////////////////////////////////////////////////////////////////////////////////

			//
			// Handler from OkDialog
			//
		case 9:
			// Only the server-error OkDialog uses code 9, and whatever it returns closes this
			// screen.
			finish();
			break;

		default:
			break;
		}		
	}
	
	//
	// Async Task that creates a new game against the selected opponent on the server,
	// and then pulls the Grids and Games from the server into the cache.
	//
	class CreateNewGame extends AsyncTask<String, Void, Boolean> {

		/**
		 * Runs on the UI thread; the dialog stays up until onPostExecute.
		 */
		@SuppressWarnings("deprecation")
		protected void onPreExecute() {
			progressDialog = ProgressDialog.show(activityContext,
					"", "Creating New Game...");
		}

		/**
		 * Asks the server for the opponent's active games first. At 20 or more, it sets the flag
		 * and creates nothing; otherwise it creates the game and pulls grids and games, but not
		 * words. It returns true in every case.
		 */
		protected Boolean doInBackground(String... args) {
			isServerAvailable = sharedCode.isServerAvailable(activityContext);
			if ( isServerAvailable && !maxPlayerActiveGames ) {
				// Only the opponent's id is sent for this count.
				int opponentsActiveGames = webServices.getPlayerActiveGames(opponentId);
				if (opponentsActiveGames >= 20) {
					maxOpponentActiveGames = true;
				} else {
					maxOpponentActiveGames = false;
					Log.v("delete", "CreateNewGame: screenId="+screenId+", opponentId="+opponentId);
					gameId = webServices.createNewGame(screenId, password, opponentId);
					// Pull data from server into cache
					getAllCurrentGrids = webServices.getAllCurrentGrids(activityContext, screenId, password);
					getAllCurrentGames = webServices.getAllCurrentGames(activityContext, screenId, password);
				}

			} 			
			return true;
		}

		/**
		 * Posts the result to the UI-thread handler and then dismisses the dialog.
		 */
		protected void onPostExecute(Boolean result) {
			super.onPostExecute(result);

			Message msg = new Message();
			msg.obj = result;
			createNewGameHandler.sendMessage(msg);
			progressDialog.dismiss();
		}

	}	
	
	//
	// Handler from Async Task CreateNewGame
	//	
	Handler createNewGameHandler = new Handler(Looper.getMainLooper()) {

		// Checks run in order: server down, player at the limit, opponent at the limit. Only when
		// none applies is the list refreshed and the new game opened in Score under request code
		// 3.
		@SuppressWarnings("deprecation")
		public void handleMessage(Message msg) {
			if (!isServerAvailable) {
				sharedCode.showOKDialog(activityContext, "error", "Network Error", "Web server is not available. Please try again later");
			} else if (maxPlayerActiveGames) {
				sharedCode.showOKDialog(activityContext, "error", "Too many games", "You have too many active games. Each player can be playing a maximum of 20 games at any one time.");
			} else if (maxOpponentActiveGames) {
				sharedCode.showOKDialog(activityContext, "error", "Too many games", "The selected opponent has too many active games. Each player can be playing a maximum of 20 games at any one time.");
			} else {
				updateGameList();
				
				Intent score = new Intent(activityContext, Score.class);
				score.putExtra("GAMEID", gameId);
				startActivityForResult(score,3);				
			}
		}
	};		
	
	//
	// Async Task to synchronise the cache with the server.  Push all new stuff from cache to server.  
	// And then update the cache with new stuff from server.
	//
	class SyncCacheWithServer extends AsyncTask<String, Void, Boolean> {
		
		/**
		 * Runs on the UI thread before the sync starts.
		 */
		@SuppressWarnings("deprecation")
		protected void onPreExecute() {
			progressDialog = ProgressDialog.show(activityContext,"", "Updating games ...");
		}

		/**
		 * Has no server or login check of its own, and unlike InitialNetworkOps it clears no
		 * cache. The handler therefore reads whatever isServerAvailable the last InitialNetworkOps
		 * or CreateNewGame stored.
		 */
		protected Boolean doInBackground(String... args) {

			//
			// Push data from cache
			//
			sharedCode.pushWordsToServer(activityContext, dbh, webServices);		
			// Pushes in the order words, grids, games, the same order InitialNetworkOps uses.
			sharedCode.pushGridsToServer(activityContext, dbh, webServices);
			sharedCode.pushGamesToServer(activityContext, dbh, webServices);					

			//
			// Pull data from server into cache
			//
			getAllCurrentWords = webServices.getAllCurrentWords(activityContext, screenId, password);
				
			getAllCurrentGrids = webServices.getAllCurrentGrids(activityContext, screenId, password);
				
			getAllCurrentGames = webServices.getAllCurrentGames(activityContext, screenId, password);
			return true;
		}

		/**
		 * Posts to syncCacheWithServerHandler and then dismisses the dialog on the UI thread.
		 */
		@Override
		protected void onPostExecute(Boolean result) {
			super.onPostExecute(result);
			Message msg = new Message();
			msg.obj = result;
			syncCacheWithServerHandler.sendMessage(msg);
			progressDialog.dismiss();
		}
	}


	//
	// Handler from Async Task SyncCacheWithServer
	//	
	Handler syncCacheWithServerHandler = new Handler(Looper.getMainLooper()) {

		// Runs on the UI thread after the sync; it either shows the network error or refills the
		// lists.
		@SuppressWarnings("deprecation")
		public void handleMessage(Message msg) {
			if (!isServerAvailable) {
				sharedCode.showOKDialog(activityContext, "error", "Network Error", "Web server is not available. Please try again later");
			} else {
				updateGameList();
			}
		}
	};		


	//
	// Generic Handler for all the Rows for ALL GAME STATES!
	//
	public void onClick(View v) {
		// Only game rows pass this check; every button has its own anonymous listener. The game id
		// is read from child 1 of the GridLayout inside the row's first TableRow, the view
		// updateGameList filled, and parsed as a long for Score under request code 3.
		if (v instanceof TableLayout) {
			TableLayout tablelayout = (TableLayout)v;

			TableRow tr = (TableRow)tablelayout.getChildAt(0);
			GridLayout gl = (GridLayout)tr.getChildAt(0);
			TextView tv = (TextView)gl.getChildAt(1);				
			String gameIdStr = (String)tv.getText();
			
			Animation animation = AnimationUtils.loadAnimation(activityContext,
					R.anim.game_list_click);
			// The click animation starts and Score opens straight after, without waiting for the
			// animation to end.
			v.startAnimation(animation);
			Intent score = new Intent(activityContext, Score.class);
			score.putExtra("GAMEID", Long.parseLong(gameIdStr));
			startActivityForResult(score,3);
			
		}

	}
	
	@Override
	public void onCreateContextMenu(ContextMenu menu, View v, ContextMenu.ContextMenuInfo menuInfo) {
		// Group 0, with each item's id also its order; onContextItemSelected switches on these ids
		// 1 to 3.
		menu.setHeaderTitle("Config Menu");
		menu.add(0, 1, 1, "Change Settings");	
		menu.add(0, 2, 2, "Change Password");
		menu.add(0, 3, 3, "About");

	}

	@Override
	public boolean onContextItemSelected(MenuItem item) {
		// Settings opens under request code 4 so its result can reload the preferences;
		// ChangePassword and About open without a result. Every branch returns false.
		switch (item.getItemId()) {
		case 1:
			Intent preferencesActivity = new Intent(activityContext, Settings.class);
			startActivityForResult(preferencesActivity,4);
			return false;
		case 2:
			startActivity(new Intent(activityContext, ChangePassword.class));
			return false;
		case 3:
			Intent dialog = new Intent(activityContext, AboutDialog.class);
			dialog.putExtra("page", "AboutDialog.html");
			dialog.putExtra("title", "About");
			startActivity(dialog);
			return false;
		default:
			return false;
		}

	}	

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		
		// Adds no items; the settings menu is the context menu on the settings button.
		return true;
	}	

	@Override
	protected void onPause() {
		super.onPause();
	}
	
	@Override
	protected void onResume() {
		super.onResume();
	}
	
	@Override
	protected void onDestroy() {
		// A dialog still showing for a task would leak this screen's window.
		if (progressDialog != null) {
			progressDialog.dismiss();
		}
		super.onDestroy();
		// Closes the database opened in onCreate, after the base class has finished its own
		// teardown.
		if (dbh!=null) {
			dbh.close();
		}
	}

}
