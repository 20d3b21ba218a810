/*
 * Lets the user change the account password kept in default shared preferences. Pressing change
 * runs validateForm, which copies the trimmed fields into oldPassword and newPassword. An
 * AsyncTask then calls webServices.changePassword off the main thread and passes its string reply
 * on through changeHandler. Only the reply "OK" saves the new password under "pref_password" and
 * closes the screen; any other reply is shown as an error and the form stays open. The back key is
 * blocked, so the screen ends only through cancel or a successful change.
 */
package com.galravan.mmw.android;

import android.app.Activity;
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
import android.widget.TextView;

import com.galravan.mmw.R;

public class ChangePassword extends Activity {
	
	Context 			 activityContext;
	
	WebServices			 webServices; 
	SharedCode			 sharedCode;

	Handler              changeHandler;
	
	private TextView     oldPasswordField;
	private TextView     newPasswordField;
	private TextView     confirmNewPasswordField;
	
	private View         cancelButton;
	private View         changeButton;
	private View         helpButton;
	
	String               screenId;
	String               oldPassword;
	String               newPassword;
	private String       confirmNewPassword;
	SharedPreferences    prefs;
	
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.change_password);
        
        activityContext 		 = this;

        sharedCode				 = new SharedCode();  
        webServices              = new WebServices();
        
        // Runs on the main looper, so it can write preferences, show dialogs and finish the
        // activity; the result is RESULT_OK after a saved change and RESULT_CANCELED after a
        // rejected one.
        changeHandler = new Handler(Looper.getMainLooper()) {
        	@Override
        	public void handleMessage(Message msg) {
        		Intent data = getIntent();
        		String result = (String)msg.obj;
        		
				// Result should be either "OK" or some kind of error message.
				
				if (result.equals("OK")) {
					SharedPreferences.Editor editor = prefs.edit();
					editor.putString("pref_password", newPassword);
					editor.commit();
				    sharedCode.showOKDialog(activityContext,"info","Password Changed","Your password has been changed.");
				    setResult(RESULT_OK,data);
				    finish();
				} else {
					sharedCode.showOKDialog(activityContext,"error","Change Password Error",result);
					setResult(RESULT_CANCELED,data);
				}
        	}
        };

		oldPasswordField          = (TextView)findViewById(R.id.old_password_field);
		newPasswordField          = (TextView)findViewById(R.id.new_password_field);
		confirmNewPasswordField   = (TextView)findViewById(R.id.confirm_new_password_field);

		prefs         = PreferenceManager.getDefaultSharedPreferences(this);
		// "NULL" is the text used when no screen id or password has been saved yet, so the old
		// password field may show that word.
		screenId      = prefs.getString("pref_screenid", "NULL");
		oldPassword   = prefs.getString("pref_password", "NULL");     // Prefill with old password 
		oldPasswordField.setText(oldPassword); 

	    
		cancelButton = findViewById(R.id.cancel_button);
		cancelButton.setOnClickListener( new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				// Leaves the saved password in preferences untouched and closes the screen right
				// after showing the dialog.
				sharedCode.showOKDialog(activityContext,"info","Change Password","Your password was NOT changed.");
				finish();
			}
        } );

		helpButton = findViewById(R.id.help_button);
		helpButton.setOnClickListener( new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				Intent	i = new Intent(activityContext, HelpDialog.class);
				i.putExtra("page","ChangePassword.html");
				i.putExtra("title","Help - Change Password");
				startActivity(i);
			}
        } );

        changeButton = findViewById(R.id.change_button);	
		changeButton.setOnClickListener( new View.OnClickListener() {
			@Override
			public void onClick(View view) {	
				// validateForm must run first because it assigns the oldPassword and newPassword
				// fields that doInBackground reads; if validation fails, no request is sent.
				if(validateForm()) { 
					new AsyncTask<String,Void,String> () {
			    		@Override
			    		protected String doInBackground(final String... params) {
			    			return webServices.changePassword(activityContext, screenId, oldPassword, newPassword);
			    		}
			    		
			    		@Override
			    		protected void onPostExecute(String result) {
				            super.onPostExecute(result);
				            // onPostExecute already runs on the main thread; the server reply
				            // travels as msg.obj to changeHandler, which decides on "OK" versus
				            // error text.
				            Message msg = new Message();  
			            	msg.obj = result;
			            	changeHandler.sendMessage(msg);  
			    		}
			    	}.execute();
				}
			}
        } );

		TextView t       = (TextView)findViewById(R.id.label_title);
	    Typeface myFont  = Typeface.createFromAsset(getAssets(), "fonts/grilled_cheese.otf");
	    t.setTypeface(myFont);
		
    }
        
    // Validate the form
    
    public boolean validateForm () {
    	
    	// Fields are checked in order and checking stops at the first failure, so only one message
    	// is shown: old password empty, new password empty or shorter than 6, confirmation empty,
    	// then mismatch. Input is trimmed, so "  abcdef " counts as six characters and passes,
    	// while "abc12" fails the length rule.
    	boolean fieldsOK = true;
    	
    	oldPassword = oldPasswordField.getText().toString().trim();
    	
    	if (oldPassword.equals("")) {
    		sharedCode.showOKDialog (ChangePassword.this , "error", "Error", "The Old Password field cannot be empty");
    		fieldsOK = false;    		
    	} else {
    		
			newPassword = newPasswordField.getText().toString().trim();
		
			if (newPassword.equals("")) {
	    		sharedCode.showOKDialog (ChangePassword.this , "error", "Error", "The New Password field cannot be empty");
	    		fieldsOK = false;    		
			} else if (newPassword.length() < 6) {
	    		sharedCode.showOKDialog (ChangePassword.this , "error", "Error", "The New Password must contain at least 6 characters");
	    		fieldsOK = false;    		
			} else {
	    		confirmNewPassword = confirmNewPasswordField.getText().toString().trim();
				if (confirmNewPassword.equals("")) {
		    		sharedCode.showOKDialog (ChangePassword.this , "error", "Error", "The Confirm New Password field cannot be empty");
		    		fieldsOK = false;
				} else {
					confirmNewPassword = confirmNewPasswordField.getText().toString().trim();
					if (!(confirmNewPassword.equals(newPassword))) {
			    		sharedCode.showOKDialog (ChangePassword.this , "error", "Error", "The Password fields do not match");
			    		fieldsOK = false;
					}
				}	
			}
    	
    	}
    	
    	return fieldsOK;
    }
    
    @Override
    protected void onPause() {
    	super.onPause();
    }
    
    @Override
    protected void onResume() {
    	super.onResume();
    }
    
    /**
     * Swallowing back keeps the user in the form until cancel or a successful change.
     */
    @Override
    public void onBackPressed() {
         //Do nothing here,  block button 	 
         }
    
}
