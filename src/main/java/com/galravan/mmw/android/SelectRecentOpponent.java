/*
 * Shows the signed-in player's recent opponents and returns the one tapped to the calling
 * activity. onCreate reads the stored screen ID and password, builds a letter-to-picture map and
 * starts GetRecentOpponents. Its background step fills the shared fields isServerAvailable and
 * recentOpponents. onPostExecute then posts to groHandler, which runs on the main thread and
 * either shows an error or calls updateOpponentList to reveal numbered rows. Tapping a row
 * finishes with RESULT_OK and a USERNAME extra; the back button finishes with RESULT_CANCELED.
 */
package com.galravan.mmw.android;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Typeface;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.preference.PreferenceManager;
import android.view.View;
import android.widget.ImageView;
import android.widget.TableLayout;
import android.widget.TextView;

import com.galravan.mmw.R;

import java.util.HashMap;
import java.util.Locale;
import java.util.Map;

public class SelectRecentOpponent extends Activity implements View.OnClickListener {
	
	Context activityContext;
	SharedCode sharedCode;
	private boolean isInternetAvailable = false;
	/**
	 * Written on the background thread in doInBackground and read on the main thread by groHandler
	 * once the task has finished.
	 */
	boolean isServerAvailable = false;
	WebServices webServices;
	private View backButton;
	private View helpButton;
	String screenId;
	String password;
	private Map<String,Integer> profilePicMap;
	ProgressDialog progressDialog;
	
	/**
	 * Stays null until the fetch returns; entry i fills layout row i+1, and null entries leave
	 * their row hidden.
	 */
	String[] recentOpponents = null;
	
	@Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.select_recent_opponent);
        activityContext = this;
        sharedCode = new SharedCode();  
        webServices = new WebServices();
		SharedPreferences customSharedPreference = PreferenceManager.getDefaultSharedPreferences(this);
		// The literal "NULL" is the default when nothing is stored, and it is passed unchanged to
		// the web service.
		screenId = customSharedPreference.getString("pref_screenid", "NULL");		
		password = customSharedPreference.getString("pref_password", "NULL");
		
	    // Keys are single upper-case letters A to Z, matched in updateOpponentList against the
	    // upper-cased first letter of an opponent name.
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

	    backButton = findViewById(R.id.back_button);
	    backButton.setOnClickListener(new View.OnClickListener() {  	
	        	public void onClick(View v) {    					
        			// An empty intent with RESULT_CANCELED gives the caller no USERNAME extra.
        			Intent returnIntent = new Intent();
        			setResult(RESULT_CANCELED, returnIntent);        
        			finish();				
	        	}
	    	});
	       
	    helpButton = findViewById(R.id.help_button);
	    helpButton.setOnClickListener(new View.OnClickListener() {
	    	public void onClick(View v) {
	    	}
	    });
		TextView label = (TextView)findViewById(R.id.label_title);
		Typeface myTypeface = Typeface.createFromAsset(getAssets(), "fonts/grilled_cheese.otf");
		label.setTypeface(myTypeface);

        // Call the async task to get the recent opponents
        new GetRecentOpponents().execute();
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
	}  
    
	/**
	 * Bound to the main looper so handleMessage can touch views; it ignores the message contents
	 * and reads the shared fields. If the server answered but recentOpponents is still null,
	 * nothing changes on screen.
	 */
	Handler groHandler = new Handler(Looper.getMainLooper()) {		
		@Override
		public void handleMessage(Message msg) {
			if (!isServerAvailable) {
				sharedCode.showOKDialog(activityContext,"error","Network Error","Web server is not available. Please try again later");
			} else if (recentOpponents != null) {
				updateOpponentList();
			}
		}
	};

	class GetRecentOpponents extends AsyncTask<String,Void,Boolean> {

		@Override
        protected void onPreExecute() {
	        // Runs on the UI thread before the background work; the dialog is kept in a field so
	        // onDestroy can dismiss it.
	        progressDialog = ProgressDialog.show(activityContext, "", "Loading...");
		}
		
		@Override
		protected Boolean doInBackground(String... param) {			
			// Check if server is available		
			isServerAvailable = sharedCode.isServerAvailable(activityContext);
			if (isServerAvailable) {	        
		        // Network call made off the main thread; its array replaces recentOpponents.
		        recentOpponents = webServices.getRecentOpponents(activityContext, screenId, password);
			}	
			// Always returns true, so the outcome travels through the fields rather than through
			// this result.
			return true;
		}
		
	    protected void onPostExecute(Boolean result) {
	        super.onPostExecute(result);
	        Message msg = new Message();
	        msg.obj = result;
	        // The message is queued, so the list update runs after this callback returns and the
	        // dialog is dismissed.
	        groHandler.sendMessage(msg);
	        progressDialog.dismiss();
	    }
	}
	
	/**
	 * View ids are looked up by name from the row number, e.g. index 0 uses
	 * ro_opponent_screen_id_1, ro_profile_pic_1 and recent_opponents_row_1, so the layout must
	 * define ids for every index the fetch can return.
	 */
	final void updateOpponentList() {
		TextView opponentNameId;
		ImageView profilePic;
		
		for (int i = 0; i<recentOpponents.length; i++) {
			String recentOpponentName;
			recentOpponentName = recentOpponents[i];
			if (recentOpponentName != null) {
				int rowValue = i+1;
				String opponentTagName = "ro_opponent_screen_id_"+rowValue;
				String profileTagName = "ro_profile_pic_"+rowValue;
				String rowTagName = "recent_opponents_row_"+rowValue;
				
				opponentNameId = (TextView)this.findViewById(getResources().getIdentifier(opponentTagName, "id", getPackageName()));			
				opponentNameId.setText(recentOpponentName);
			
				// Retrieve profile pic from drawables	
				profilePic = (ImageView)this.findViewById(getResources().getIdentifier(profileTagName, "id", getPackageName()));
				
				// Example: "bob" gives "B", which maps to profile_pic_b.
				String firstAlpha = sharedCode.getFirstAlpha(recentOpponentName).toUpperCase(Locale.ROOT); 		
				// If alpha char not found, use the 'A' pic
				if (firstAlpha.equals("")) {		
					firstAlpha="A";
				}
				profilePic.setImageResource(profilePicMap.get(firstAlpha));
				profilePic.setVisibility(View.VISIBLE);
				
				TableLayout row = (TableLayout)this.findViewById(getResources().getIdentifier(rowTagName, "id", getPackageName()));
				row.setVisibility(View.VISIBLE);
				// Every row shares the activity's own onClick, which works out the row from the
				// view's id name.
				row.setOnClickListener(this);
			}
		}
	}
	

    public void onClick(View v) {
        int id = v.getId();
        // getResourceName returns the full package:id/name form, and only its last character is
        // used below.
        String idName = this.getResources().getResourceName(id);
        // Extract number from id tag name
    	String opponentTagName = "ro_opponent_screen_id_"+idName.substring(idName.length()-1,idName.length());
    	TextView nameTextBox = (TextView)this.findViewById(this.getResources().getIdentifier(opponentTagName, "id", this.getPackageName()));
    	// The name is read back from the displayed text rather than from recentOpponents.
    	String username = nameTextBox.getText().toString();
    	
    	Intent returnIntent = new Intent();
    	returnIntent.putExtra("USERNAME", username);
    	setResult(RESULT_OK, returnIntent);
    	finish();
    }
}
