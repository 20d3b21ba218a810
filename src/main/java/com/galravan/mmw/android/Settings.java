/*
 * Edits the player's stored settings: it loads them into form fields, then validates the form and
 * writes the values back to the default SharedPreferences. The check-interval spinner shows labels
 * from CheckForGamesEntries but stores the entry with the same index from CheckForGamesValues. If
 * the screen ID or password differs from what was loaded, a yes/no dialog must confirm before
 * saving, and the activity finishes with result code 1. Otherwise it saves and finishes with 2.
 * Cancel finishes with RESULT_CANCELED and saves nothing. The old* fields hold the values loaded
 * at start for the change check. validateForm and savePreferences fill the new* fields.
 */
package com.galravan.mmw.android;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Typeface;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.Spinner;
import android.widget.TextView;

import com.galravan.mmw.R;

import java.util.Locale;

public class Settings extends Activity {
	
	private SharedCode sharedCode;
	private SharedPreferences prefs;
	/**
	 * Created once in onCreate; savePreferences puts all values on it and commits them together.
	 */
	private SharedPreferences.Editor editor;
	private TextView screenIdField;
	private TextView passwordField;
	private Spinner checkForGamesField;
	private CheckBox playGameSoundsField;
	private TextView touchSizeField;
	/**
	 * Parallel to the spinner entries: position i in the spinner corresponds to
	 * checkForGamesValues[i].
	 */
	private String[] checkForGamesValues;
	private View okButton;
	private View cancelButton;
	private View helpButton;
	String newScreenId;
	String newPassword;
	private String newCheckInterval;
	private Boolean newPlayGameSounds;
	private String newTouchSize;
	/**
	 * Snapshot taken in onCreate so the OK handler can tell whether the identity fields were
	 * changed.
	 */
	String oldScreenId;
	String oldPassword;
	private String oldCheckInterval;
	private Boolean oldPlayGameSounds;
	private String oldTouchSize;
	Context activityContext;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.settings);
		activityContext=this;
		
		prefs = PreferenceManager.getDefaultSharedPreferences(this);
        editor = prefs.edit();
		sharedCode = new SharedCode();		
		screenIdField = (TextView)findViewById(R.id.screen_id_field);
		passwordField = (TextView)findViewById(R.id.password_field);
		checkForGamesField = (Spinner)findViewById(R.id.check_for_games_field);
		playGameSoundsField = (CheckBox)findViewById(R.id.play_game_sounds_field);
		touchSizeField = (TextView)findViewById(R.id.touchsize_field);
		
		// Populate the 'checkForGames' spinner
		ArrayAdapter<CharSequence> adapter = ArrayAdapter.createFromResource(
	            this, R.array.CheckForGamesEntries, android.R.layout.simple_spinner_item);
		adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
		checkForGamesField.setAdapter(adapter);
		checkForGamesValues = getResources().getStringArray(R.array.CheckForGamesValues);
			
		// Get the saved prefs
	    oldScreenId = prefs.getString("pref_screenid", "NULL");
	    oldPassword = prefs.getString("pref_password", "NULL");
	    // The interval is stored as a string of milliseconds.
	    oldCheckInterval = prefs.getString("pref_check_interval", "30000"); // Default is 30 secs.
	    oldPlayGameSounds = prefs.getBoolean("pref_play_sounds", true);
	    // Touch size is kept as text, and the form shows it as text too.
	    oldTouchSize = prefs.getString("pref_touchsize", "30");
		
	    // Populate the settings pane field with the retrieved prefs
		screenIdField.setText(oldScreenId);
		passwordField.setText(oldPassword);
		// Selects the position whose stored value equals the saved interval, e.g. "30000" picks
		// the index where CheckForGamesValues holds "30000"; with no match the spinner keeps its
		// first item. The values array must be at least as long as the entries.
		for (int i=0; i<checkForGamesField.getCount(); i++) {
			if (checkForGamesValues[i].equals(oldCheckInterval)) {
				checkForGamesField.setSelection(i);
				break;
			}
		}
		if (oldPlayGameSounds == true) {
			playGameSoundsField.setChecked(true);
		} else {
			playGameSoundsField.setChecked(false);
		}
		touchSizeField.setText(oldTouchSize);
		
		cancelButton = findViewById(R.id.cancel_button);
		cancelButton.setOnClickListener(new View.OnClickListener() {   	
	    	public void onClick(View v) {
	    		// Returns the launching intent unchanged, and no preference is written.
	    		Intent returnIntent = getIntent();
	    		setResult(RESULT_CANCELED, returnIntent);
    			finish();            
	    	}
		});

		helpButton = findViewById(R.id.help_button);
	    helpButton.setOnClickListener(new View.OnClickListener() {
	    	public void onClick(View v) {
	    		// HelpDialog receives the page to show and its title as extras.
	    		Intent helpIntent = new Intent(activityContext,HelpDialog.class);
	    		helpIntent.putExtra("page", "Settings.html");
	    		helpIntent.putExtra("title", "Help - Settings");
	    		startActivity(helpIntent);
	    	}
	    });

	    okButton = findViewById(R.id.ok_button);
		okButton.setOnClickListener(new View.OnClickListener() {   	
	    	public void onClick(View v) {
	    		// validateForm must run first because it sets newScreenId and newPassword for the
	    		// comparison; on false an error dialog has been shown and the screen stays open.
	    		if (validateForm() == true) {
	    			// The screen ID has already been lower-cased and trimmed, so typing "Bob "
	    			// over a stored "bob" counts as unchanged.
	    			if (! newScreenId.equals(oldScreenId) || ! newPassword.equals(oldPassword)) {
	    				// Make sure they really want to change the ScreenId or Password
	    				LayoutInflater inflater = getLayoutInflater();			
	    				final View layout = inflater.inflate(R.layout.yes_no_dialog,null);
	    				AlertDialog.Builder builder = new AlertDialog.Builder(activityContext,R.style.mmwDialog2);
	    				builder.setView(layout);
	    				// Not cancelable, so only Yes or No can close the dialog.
	    				builder.setCancelable(false);    				    				
	    				final AlertDialog winAlertDialog = builder.create();
	    	  	    	TextView text = (TextView) layout.findViewById(R.id.msg_field);
	    	  	    	text.setText("Changing the Screen ID or Password here is for switching between users. To change your password use the \"Change Password\" item on the Config Menu. Click Yes to continue or No to cancel.");
	    	  	    	text.setGravity(Gravity.CENTER);
	    	  	    	TextView title = (TextView) layout.findViewById(R.id.title_field);
	    	  	    	title.setText("Change Settings");
	    	  	    	Button yes_button = (Button) layout.findViewById(R.id.yes_button);
	    	  	    	yes_button.setOnClickListener(new View.OnClickListener() {
	    	  	            	public void onClick(View v) {	
	    	   					winAlertDialog.dismiss();
	    	   					savePreferences();
	    	        			Intent returnIntent = getIntent();
	    	        			// Code 1 marks a confirmed screen ID or password change; the else
	    	        			// branch returns 2 so the caller can tell the two cases apart.
	    	        			setResult(1, returnIntent);
	    						finish();
	    	           		}
	    	  			});
	    	  	    	Button no_button = (Button) layout.findViewById(R.id.no_button);
	    	  	    	no_button.setOnClickListener(new View.OnClickListener() {
	    	  	            	public void onClick(View v) {	
	    	        			// No only closes the dialog; nothing is saved and the form stays
	    	        			// editable.
	    	        			winAlertDialog.dismiss();
	    	           		}
	    	  			});
	    	  	    	// A transparent window background lets the custom layout supply its own
	    	  	    	// look.
	    	  	    	winAlertDialog.getWindow().setBackgroundDrawableResource(android.R.color.transparent);	    	  	    	
	    	  	    	winAlertDialog.show();
	    	  	    	// Make the dialog's parent views transparent
	    	    		try {
	    	    			ViewGroup parent = (ViewGroup) layout.getParent();
	    	    			if (parent != null) {
	    	    				parent.setBackgroundResource(android.R.color.transparent);
	    	    				parent = (ViewGroup) parent.getParent();
	    	    				if (parent != null) {
	    	    					parent.setBackgroundResource(android.R.color.transparent);
	    	    				}
	    	    			}
	    				} catch (Exception e){
	    					e.printStackTrace();
	    				}
	    			} else {
	    				savePreferences();            			
	        			Intent returnIntent = getIntent();
	        			setResult(2, returnIntent);
	    				finish();    				
	    			}
    			}
	    	}
		});
		
		TextView label = (TextView)findViewById(R.id.label_title);
		Typeface myTypeface = Typeface.createFromAsset(getAssets(), "fonts/grilled_cheese.otf");
		label.setTypeface(myTypeface);
	}
	
	/**
	 * Returns false after showing an error for the first empty field, with the screen ID checked
	 * before the password. The screen ID is lower-cased, trimmed and written back to the field,
	 * e.g. " Bob " becomes "bob". The password is only trimmed, keeping its case.
	 */
	final boolean validateForm() {
		boolean isValid = false;
		
		newScreenId = screenIdField.getText().toString().toLowerCase(Locale.ROOT).trim();
		screenIdField.setText(newScreenId);
		
    	if (newScreenId.equals("")) {
    		sharedCode.showOKDialog(this,"error","Error","The Screen ID field cannot be empty");
    	} else {
    			newPassword = passwordField.getText().toString().trim();
    			if (newPassword.equals("")) {
    				sharedCode.showOKDialog(this,"error","Error","The Password field cannot be empty");
    			} else {
    				isValid = true;
    			}
    	}
    	return isValid;	
	}
	
	public void savePreferences() {
		// The fields are read again here, so the stored values are whatever the form holds at save
		// time.
		newScreenId = screenIdField.getText().toString().toLowerCase(Locale.ROOT).trim();
		newPassword = passwordField.getText().toString().trim();
		newPlayGameSounds = playGameSoundsField.isChecked();
		newCheckInterval = checkForGamesField.getSelectedItem().toString();
		String checkIntervalPrefValue = "";
		// The chosen label is turned back into its stored value by position; if no item equals the
		// label, the empty string is saved.
		for (int i=0; i<checkForGamesField.getCount(); i++) {
			if (checkForGamesField.getItemAtPosition(i).equals(newCheckInterval)) {
				checkIntervalPrefValue = checkForGamesValues[i];
				break;
			}
		}
		// Saved as trimmed text with no numeric conversion.
		newTouchSize = touchSizeField.getText().toString().trim();
				
		// Save the pref values
		editor.putString("pref_screenid", newScreenId);		
		editor.putString("pref_password", newPassword);
		editor.putString("pref_check_interval", checkIntervalPrefValue);
		editor.putBoolean("pref_play_sounds", newPlayGameSounds);
		editor.putString("pref_touchsize", newTouchSize);
		// commit writes synchronously, so the values are stored before the caller receives the
		// result.
		editor.commit();
	}
}
