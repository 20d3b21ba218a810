/*
 * Lets the player pick an opponent and returns the chosen name to the calling screen under the
 * "opponentId" extra with RESULT_OK, or RESULT_CANCELED on back. A recent opponent or a typed user
 * name comes back through onActivityResult, which stores it in opponentId and starts
 * GetOpponentDetailsByScreenId. That task checks the name and fetches the head-to-head record on a
 * background thread, writing into shared fields, and its handler then either reports an error or
 * fills the details table and enables the start button. A random pick runs SelectRandomOpponent,
 * whose handler finishes the screen straight away with the returned name. The invite button opens
 * a share chooser instead.
 */
package com.galravan.mmw.android;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.LabeledIntent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.graphics.Typeface;
import android.media.MediaPlayer;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.preference.PreferenceManager;
import android.view.Gravity;
import android.view.View;
import android.widget.TableLayout;
import android.widget.TableRow;
import android.widget.TextView;

import com.galravan.mmw.R;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

public class SelectOpponent extends Activity {
	SharedCode sharedCode;
	WebServices webServices;
	private SharedPreferences prefs;
	private String email;
	String screenId;
	String password;
	String theirScore;
	String yourScore;
	String lastResult;
	String lastPlayed;
	Context activityContext;
	ProgressDialog progressDialog;
	/**
	 * Written by each background task before its handler runs; when false, either handler shows a
	 * network error and ignores the other results.
	 */
	boolean isServerAvailable;
	/**
	 * The name returned on start; set from a child screen's result or the random call, cleared
	 * when a lookup finds no such player, and read by the start button and both handlers.
	 */
	String opponentId;
	/**
	 * Raw reply of the existence check, only ever compared with "OK".
	 */
	String checkOpponentId;
	MediaPlayer mp;
	boolean playSounds;

	TextView selectedOpponentField;
	TextView lastPlayedField;
	TextView lastResultField;
	TextView yourScoreField;
	TextView theirScoreField;

	private View recentButton;
	private View byUserNameButton;
	private View randomOpponentButton;
	private View inviteButton;
	private View backButton;
	private View helpButton;
	View startButton;
	/**
	 * Set by the details task; when false, the handler rejects opponentId and clears it.
	 */
	boolean isOpponentIdValid = false;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.select_opponent);

		// Fetch current context for use later
		activityContext = this;

		// Instantiate shared code helper class
		sharedCode = new SharedCode();

		// Instantiate web services helper class
		webServices = new WebServices();

		// Get user preferences
		prefs = PreferenceManager.getDefaultSharedPreferences(activityContext);

		// Get user's email, user name and password
		email = prefs.getString("pref_email", "NULL");
		// Missing preferences fall back to the literal "NULL"; screenId is compared with typed
		// names and with the players in the details reply, and is sent with password to the web
		// services.
		screenId = prefs.getString("pref_screenid", "NULL");
		password = prefs.getString("pref_password", "NULL");
		playSounds = prefs.getBoolean("pref_play_sounds", true);

		// Initialise display properties
		selectedOpponentField = (TextView) findViewById(R.id.selected_opponent);
		lastPlayedField = (TextView) findViewById(R.id.last_played);
		lastResultField = (TextView) findViewById(R.id.last_result);
		yourScoreField = (TextView) findViewById(R.id.your_score);
		theirScoreField = (TextView) findViewById(R.id.their_score);
		hideSelectedOpponent();
		
		// The sound created here is played on start and released in onDestroy.
		mp = MediaPlayer.create(getApplicationContext(), R.raw.swoosh);

		// Initialise button behaviour

		// Select a recent opponent button
		recentButton = findViewById(R.id.recent_button);
		recentButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Redirect to SelectRecentOpponent screen
				Intent intent = new Intent(activityContext, SelectRecentOpponent.class);
				// Request code 1 selects the first case in onActivityResult.
				startActivityForResult(intent, 1);
			}
		});

		// Select opponent by user name button
		byUserNameButton = findViewById(R.id.by_username_button);
		byUserNameButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Redirect to byUserName screen
				Intent intent = new Intent(activityContext, SelectByUsername.class);
				// Request code 2 selects the case that also rejects the player's own name.
				startActivityForResult(intent, 2);
			}
		});

		// Select random opponent button
		randomOpponentButton = findViewById(R.id.random_opponent_button);
		// On success, the random task's handler closes this screen at once without showing any
		// details.
		randomOpponentButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Select a random opponent in the background
				new SelectRandomOpponent().execute();
			}
		});

		// Invite new friends to play button behaviour
		inviteButton = findViewById(R.id.invite_button);
		inviteButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				sendInvitation();
			}
		});

		// Back button
		backButton = findViewById(R.id.back_button);
		backButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Return to start game screen
				Intent intent = getIntent();
				// The launching intent is reused as the result, so any extras it already carries
				// go back with it.
				setResult(Activity.RESULT_CANCELED, intent);
				finish();
			}
		});

		// Help button behaviour
		helpButton = findViewById(R.id.help_button);
		helpButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Redirect to HelpDialog screen
				Intent intent = new Intent(activityContext, HelpDialog.class);
				intent.putExtra("page", "SelectOpponent.html");
				intent.putExtra("title", "Help - Select Opponent");
				startActivity(intent);
			}
		});

		// Let's play button behaviour
		startButton = findViewById(R.id.start_button);
		startButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Return to Start Game screen
				if (opponentId == null) {
					// opponentId can be null even with the button enabled, because a later lookup
					// of an unknown name clears it without disabling the button.
					sharedCode.showOKDialog(activityContext, "error", "Select Opponent", "You need to select an opponent first");
				} else {
					Intent intent = getIntent();
					intent.putExtra("opponentId", opponentId);
					setResult(Activity.RESULT_OK, intent);
					if (playSounds == true) {
						mp.start();
					}
					finish();
				}
			}
		});
		// Stays disabled until the details handler accepts a name.
		startButton.setEnabled(false);

		// Custom title label font
		TextView labelTitle = (TextView) findViewById(R.id.label_title);
		labelTitle.setTypeface(Typeface.createFromAsset(getAssets(),
				"fonts/grilled_cheese.otf"));
	}
	
	/**
	 * INVISIBLE rather than GONE, so the fields keep their space in the layout until an opponent
	 * is shown.
	 */
	private void hideSelectedOpponent() {
		selectedOpponentField.setVisibility(View.INVISIBLE);
		lastPlayedField.setVisibility(View.INVISIBLE);
		lastResultField.setVisibility(View.INVISIBLE);
		yourScoreField.setVisibility(View.INVISIBLE);
		theirScoreField.setVisibility(View.INVISIBLE);
	}

	/**
	 * Called from the details handler after the fields have their text; each field is made
	 * visible, centred and stretched to fill its table row, then the whole table is shown.
	 */
	final void showSelectedOpponent() {
		selectedOpponentField.setVisibility(View.VISIBLE);
		selectedOpponentField.setGravity(Gravity.CENTER);
		selectedOpponentField.setLayoutParams(new TableRow.LayoutParams(
				TableRow.LayoutParams.FILL_PARENT,
				TableRow.LayoutParams.FILL_PARENT));
		
		lastPlayedField.setVisibility(View.VISIBLE);
		lastPlayedField.setGravity(Gravity.CENTER);
		lastPlayedField.setLayoutParams(new TableRow.LayoutParams(
				TableRow.LayoutParams.FILL_PARENT,
				TableRow.LayoutParams.FILL_PARENT));
		
		lastResultField.setVisibility(View.VISIBLE);
		lastResultField.setGravity(Gravity.CENTER);
		lastResultField.setLayoutParams(new TableRow.LayoutParams(
				TableRow.LayoutParams.FILL_PARENT,
				TableRow.LayoutParams.FILL_PARENT));
		
		yourScoreField.setVisibility(View.VISIBLE);
		yourScoreField.setGravity(Gravity.CENTER);
		yourScoreField.setLayoutParams(new TableRow.LayoutParams(
				TableRow.LayoutParams.FILL_PARENT,
				TableRow.LayoutParams.FILL_PARENT));
		
		theirScoreField.setVisibility(View.VISIBLE);
		theirScoreField.setGravity(Gravity.CENTER);
		theirScoreField.setLayoutParams(new TableRow.LayoutParams(
				TableRow.LayoutParams.FILL_PARENT,
				TableRow.LayoutParams.FILL_PARENT));
		
	     // Show opponent details table
		TableLayout myTableLayout = (TableLayout)findViewById(R.id.opponentDetailsTable);
		myTableLayout.setVisibility(View.VISIBLE);
	}
	
	// Invite player's friends via various channels such as email and text message
	final void sendInvitation() {
		String emailSubject = "Come and play MARK MY WORDS!";
		String emailMessage = "I'm playing this really cool word game called MARK MY WORDS.\n\n" +
				"Come and play with me! Download the app here http://play.google.com/store/apps/details?id=com.galravan.mmw\n\n" +
				"My user name is: " + screenId;
		getResources();

		// Get list of installed applications
		Intent intent = new Intent();
		intent.setAction(Intent.ACTION_SEND);
		intent.putExtra(Intent.EXTRA_SUBJECT, emailSubject);
		intent.putExtra(Intent.EXTRA_TEXT, emailMessage);
		// The chooser wraps this message/rfc822 intent, while the package lookup below uses a
		// separate text/plain intent to list share targets.
		intent.setType("message/rfc822");
		final PackageManager pm = getPackageManager();
		final Intent emailRFC = new Intent(Intent.ACTION_SEND);
		emailRFC.setType("text/plain"); 
		final Intent chooser = Intent.createChooser(intent, "Select method");
		final List<ResolveInfo> activityList = pm
				.queryIntentActivities(emailRFC, 0);
		List<LabeledIntent> intentList = new ArrayList<LabeledIntent>();

		for (int i = 0; i < activityList.size(); i++) {
			final ResolveInfo info = activityList.get(i);
			String packageName = info.activityInfo.packageName;
			String className = info.activityInfo.name;
			// A package containing "android.email" becomes the target of the main intent; twitter,
			// facebook, mms and android.gm packages are each added as a labelled extra entry with
			// their own text/plain intent; all others are left out.
			if (packageName.contains("android.email")) {
				intent.setPackage(packageName);
			} else if (packageName.contains("twitter") ||
					packageName.contains("facebook") ||
					packageName.contains("mms") ||
					packageName.contains("android.gm")) {
				final Intent finalIntent = new Intent();
				finalIntent.setComponent(new ComponentName(packageName, className));
				finalIntent.putExtra(Intent.EXTRA_SUBJECT, emailSubject);
				finalIntent.putExtra(Intent.EXTRA_TEXT, emailMessage);
				finalIntent.setAction(Intent.ACTION_SEND);
				finalIntent.setType("text/plain");
				intentList.add(new LabeledIntent(finalIntent, packageName, info.loadLabel(pm), info.icon));
			}
		}

		// These extra entries appear in the chooser alongside the apps that handle the main
		// intent.
		LabeledIntent[] extraIntents = intentList.toArray(new LabeledIntent[intentList.size()]);
		chooser.putExtra(Intent.EXTRA_INITIAL_INTENTS, extraIntents);
		startActivity(chooser);
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		Bundle extras;
		// Only a RESULT_OK with a non-null "USERNAME" changes the selection; anything else leaves
		// the current opponent untouched.
		switch(requestCode) {
		case 1:
			if (resultCode == Activity.RESULT_OK) {
				extras = data.getExtras();
				String username = extras.getString("USERNAME");
				if (username != null) {
					opponentId = username;
					new GetOpponentDetailsByScreenId().execute();
				}
			}
			break;
		case 2:
			if (resultCode == Activity.RESULT_OK) {
				extras = data.getExtras();
				String username = extras.getString("USERNAME");
				if (username != null) {
					// The comparison ignores case, so a stored screen name with capitals still
					// matches the lower-cased name typed in SelectByUsername.
					if (username.toLowerCase(Locale.ROOT).equals(screenId.toLowerCase(Locale.ROOT))) {
						sharedCode.showOKDialog(activityContext, "error", "Select Opponent", "You cannot play against yourself");
					} else {
						opponentId = username;
						new GetOpponentDetailsByScreenId().execute();
					}
				}
			}
			break;
		}
	}

	@Override
	protected void onPause( ) {
		super.onPause( );
	}

	@Override
	protected void onResume() {
		super.onResume();
	}

	@Override
	public void onBackPressed()
	{
		// Return to start game screen
		Intent intent = getIntent();
		setResult(Activity.RESULT_CANCELED, intent);
		finish();
	}

	@Override
	protected void onDestroy() {
		mp.release();
		// A dialog still showing for a task would leak this screen's window.
		if (progressDialog != null) {
			progressDialog.dismiss();
		}
		super.onDestroy();
	}

	// Show the opponent's details, or an error, once the check has finished
	Handler getOpponentDetailsHandler = new Handler(Looper.getMainLooper()) { 
    	// Runs on the main looper after the details task finishes; it ignores the message object
    	// and reads the fields the task wrote, and it shows nothing when opponentId is null.
    	public void handleMessage(Message msg) {   	
    		if (!isServerAvailable) {
    			sharedCode.showOKDialog(activityContext, "error", "Network Error", "Web server is not available. Please try again later");

    		} else if (opponentId != null) {
    			if (isOpponentIdValid == false) {
    				sharedCode.showOKDialog(activityContext, "error", "Player does not exist", "The player name '" + opponentId + "' does not exist. Select another opponent.");
    				// Clearing the name makes a later start tap show the select-first dialog
    				// instead of returning an unknown player.
    				opponentId = null;
	
    			} else {
    				// Show selected opponent details
    				selectedOpponentField.setText(opponentId);
    				lastPlayedField.setText("Last Played: " + lastPlayed);
    				lastResultField.setText("Result: " + lastResult);
    				yourScoreField.setText("Your Score: " + yourScore);
    				theirScoreField.setText("Their Score: " + theirScore);
    				showSelectedOpponent();

    				// Enable start game button
    				startButton.setEnabled(true);
    			}
    		}
    	}
	};

	// Process check for opponentId on a separate thread
	class GetOpponentDetailsByScreenId extends AsyncTask<String, Void, Boolean> {
		/**
		 * Each task stores its dialog in the shared progressDialog field, which onPostExecute and
		 * onDestroy dismiss.
		 */
		@Override
		protected void onPreExecute() {
			progressDialog = ProgressDialog.show(activityContext, "", "Getting opponent details...");
		}
		@Override 
		protected Boolean doInBackground(final String... args) {
			// The availability result is only stored here; the web calls below still run when it
			// is false.
			isServerAvailable = sharedCode.isServerAvailable(activityContext);
			
			checkOpponentId = webServices.checkScreenIdExists(opponentId);

			// A reply of exactly "OK" from the existence check marks the name as not valid; any
			// other reply marks it valid and goes on to fetch the record.
			if (checkOpponentId.equals("OK")) {
				isOpponentIdValid = false;
			} else {
				isOpponentIdValid = true;
				
				String opponentDetails = webServices.getOpponentDetailsByScreenId(activityContext, screenId, password, opponentId);
				// Only a reply starting with "OK" is parsed; any other reply is treated as no
				// previous game.
				if (opponentDetails.substring(0,2).equals("OK")) {
					int len = opponentDetails.length();
					// Drops "OK" and the one character after it, then splits on "##"; at least
					// eight fields are read: the two players, four score parts, the start
					// timestamp and a result code.
					opponentDetails = opponentDetails.substring(3, len);
					String[] sep = opponentDetails.split("##"); 
					String gamePlayersUserId1 = sep[0];
					String gamePlayersUserId2 = sep[1];
					String gameScoreUser1 = sep[2];
					String gameScoreUser2 = sep[3];
					String gameScoreUser2v2 = sep[4];
					String gameScoreUser1v1 = sep[5];
					String gameTimestampStarted = sep[6];
					String gameResult = sep[7];
					
					// Each player's score is the sum of two parts; for example, as player 1 with
					// sep[2] = 10 and sep[5] = 5, yourScore becomes "15". Result codes 1, 2 and 4
					// to 7 swap meaning between the two branches, while 3 is Tied in both.
					if (screenId.equals(gamePlayersUserId1)) {
						yourScore = String.valueOf(Integer.parseInt(gameScoreUser1) + Integer.parseInt(gameScoreUser1v1));
						theirScore = String.valueOf(Integer.parseInt(gameScoreUser2) + Integer.parseInt(gameScoreUser2v2));
						if (gameResult.equals("1")) {
							lastResult = "You won";
						} else if (gameResult.equals("2")) {
							lastResult = "You lost";
						} else if (gameResult.equals("3")) {
							lastResult = "Tied";
						} else if (gameResult.equals("4")) {
							lastResult = "You resigned";
						} else if (gameResult.equals("5")) {
							lastResult = "They resigned";
						} else if (gameResult.equals("6")) {
							lastResult = "You timed out";
						} else if (gameResult.equals("7")) {
							lastResult = "They timed out";
						} else {
							lastResult = "No result";
						}								
					} else if (screenId.equals(gamePlayersUserId2)) {
						yourScore = String.valueOf(Integer.parseInt(gameScoreUser2) + Integer.parseInt(gameScoreUser2v2));
						theirScore = String.valueOf(Integer.parseInt(gameScoreUser1) + Integer.parseInt(gameScoreUser1v1));
						if (gameResult.equals("1")) {
							lastResult = "You lost";
						} else if (gameResult.equals("2")) {
							lastResult = "You won";
						} else if (gameResult.equals("3")) {
							lastResult = "Tied";
						} else if (gameResult.equals("4")) {
							lastResult = "They resigned";
						} else if (gameResult.equals("5")) {
							lastResult = "You resigned";
						} else if (gameResult.equals("6")) {
							lastResult = "They timed out";
						} else if (gameResult.equals("7")) {
							lastResult = "You timed out";
						} else {
							lastResult = "No result";
						}								
						
					} else {
						yourScore = "0";
						theirScore = "0";
						lastResult = "No result";
					}
					lastPlayed = sharedCode.getLongDate(sharedCode.timeStampToDate(gameTimestampStarted));
				} else {
					// No earlier game, so the handler shows these fixed values as they are.
					lastPlayed = "Never";
					lastResult = "N/A";
					yourScore = "0";
					theirScore = "0";
				}
			}
			
			// Return response to onPostExecute
			return true; 
		}
		@Override 
		protected void onPostExecute(final Boolean result) {  
			super.onPostExecute(result);

			// Set object for handler and send
			Message msg = new Message();
			// The handler reads the shared fields, not this object.
			msg.obj = result;
			// The message is queued for the main looper, so the handler runs after this method
			// returns, by which time the dialog below is already dismissed.
			getOpponentDetailsHandler.sendMessage(msg);
			
			// Close progress dialog
			progressDialog.dismiss();
		}
	}

	// Select a random opponent
	Handler selectRandomOpponentHandler = new Handler(Looper.getMainLooper()) { 
    	// Does not fill or show the details table; a chosen opponent goes straight back to the
    	// caller.
    	public void handleMessage(Message msg) {   	
    		if (!isServerAvailable) {
    			sharedCode.showOKDialog(activityContext, "error", "Network Error", "Web server is not available. Please try again later");

    		} else if (opponentId == null) {
    			// opponentId is cleared before the random call, so it is null here when the call
    			// failed, even if an opponent was chosen before.
    			sharedCode.showOKDialog(activityContext, "error", "Network Error", "Could not select a random opponent");

    		} else {
				Intent intent = getIntent();
				intent.putExtra("opponentId", opponentId);
				setResult(Activity.RESULT_OK, intent);
				finish();
    		}
    	}
    };

	class SelectRandomOpponent extends AsyncTask<String, Void, Boolean> {  

        @Override
        protected void onPreExecute(){
            progressDialog = ProgressDialog.show(activityContext, "", "Connecting...");
        }
        
		@Override
		protected Boolean doInBackground(final String... args) {
			isServerAvailable = sharedCode.isServerAvailable(activityContext);
			
			opponentId = null;
			String selectRandomOpponentResult = webServices.selectRandomOpponent(activityContext, screenId, password);
			if (selectRandomOpponentResult.substring(0,2).equals("OK")) {
				// The name is everything after "OK" and one more character.
				opponentId = selectRandomOpponentResult.substring(3, selectRandomOpponentResult.length());
			}
        	// The random path sets these values but never shows them.
        	yourScore = "0";
        	theirScore = "0";
        	lastPlayed = "";
			return true;
		}
			
		@Override 
		protected void onPostExecute(final Boolean result) {  
			super.onPostExecute(result);
			
			// Set object for handler and send
			Message msg = new Message();
			msg.obj = result;
			selectRandomOpponentHandler.sendMessage(msg);
			
			// Close progress dialog
			progressDialog.dismiss();
		}
	}
}
