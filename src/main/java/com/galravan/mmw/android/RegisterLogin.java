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
import android.text.method.PasswordTransformationMethod;
import android.view.MotionEvent;
import android.view.View;
import android.widget.TabHost;
import android.widget.TextView;

import com.galravan.mmw.R;
import com.fendavan.sdk.RokoMobi;
import com.fendavan.sdk.account.RokoAccount;
import com.fendavan.sdk.analytics.Event;
import com.fendavan.sdk.analytics.RokoLogger;

import java.util.Locale;
import java.util.regex.Pattern;

import me.leolin.shortcutbadger.ShortcutBadger;

/**
 * Two-tab screen for registering a new screen ID or logging in with an existing one. A
 * registration returns RESULT_OK, a login returns -2, and a cancel or failure returns
 * RESULT_CANCELED.
 */
@SuppressWarnings({ "deprecation" })
public class RegisterLogin extends Activity implements View.OnTouchListener {
	Context activityContext;

	SharedCode sharedCode;
	WebServices webServices;
	
	private SharedPreferences prefs;
	
	ProgressDialog progressDialog;
	
	private TabHost tabHost;

	private TextView emailField;
	private TextView screenidField;
	private TextView passwordField;
	private TextView confirmPasswordField;
	private TextView loginScreenIdField;
	private TextView loginPasswordField;

	// "R" matches the Register tab, which is shown first. onTabChanged switches it between "R" and
	// "L".
	String action="R";
	String email;
	String screenId;
	String password;
	String confirmPassword;
	
	private String screenSize;
	
	private View cancelButton;
	private View okButton;
	private View helpButton;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.register_login);
		
		activityContext = this;
		
		sharedCode = new SharedCode();
        webServices = new WebServices();
		
        screenSize = sharedCode.getScreenSize(this);
        
        tabHost = (TabHost) findViewById(R.id.tabhost);
        tabHost.setup();
       
        TabHost.TabSpec spec1=tabHost.newTabSpec("TAB 1");
        spec1.setContent(R.id.tab1); 
        spec1.setIndicator("Register");

        TabHost.TabSpec spec2=tabHost.newTabSpec("TAB 2");
        spec2.setContent(R.id.tab2); 
        spec2.setIndicator("Login");
        
        tabHost.addTab(spec1); 
        tabHost.addTab(spec2); 
     
        // Each tab indicator is forced to 35dp, converted to pixels for this device.
        int height = sharedCode.dpToPixels(activityContext, 35);
        for(int i=0; i < tabHost.getTabWidget().getTabCount(); i++)
        {     
            tabHost.getTabWidget().getChildAt(i).setBackgroundResource(R.drawable.tab);
            tabHost.getTabWidget().getChildAt(i).getLayoutParams().height = height;
            TextView tabText = (TextView) tabHost.getTabWidget().getChildAt(i).findViewById(android.R.id.title);
            tabText.setTextColor(getResources().getColor(R.color.white));
        }
        
        tabHost.setOnTabChangedListener(new TabHost.OnTabChangeListener() {

			public void onTabChanged(String tabId) {
		        
		        // These ids must match the tags given to newTabSpec above, or action never
		        // changes.
		        if (tabId.equals("TAB 1")) {			
					action = "R";
				}
				
				if (tabId.equals("TAB 2")) {			
					action = "L";
				}
				
			}
        	
    	});
        
        // The caller must pass a "screenId" extra. The literal "NULL" means there is no known ID
        // to prefill.
        Bundle bundle = getIntent().getExtras();
    	screenId = bundle.getString("screenId");
		
		emailField = (TextView) findViewById(R.id.email_field);
		screenidField = (TextView) findViewById(R.id.screenid_field);
		passwordField = (TextView) findViewById(R.id.password_field);
		confirmPasswordField = (TextView) findViewById(R.id.confirm_password_field);
		loginScreenIdField = (TextView) findViewById(R.id.login_screenid_field);
		loginPasswordField = (TextView) findViewById(R.id.login_password_field);
		
		passwordField.setTransformationMethod(new PasswordTransformationMethod());
		confirmPasswordField.setTransformationMethod(new PasswordTransformationMethod());
		
		if (!screenId.equals("NULL")) {	
			screenidField.setText(screenId);
		}
		
		// Opening this screen clears the launcher badge and resets launch_counter to 0. commit()
		// writes synchronously.
		ShortcutBadger.applyCount(activityContext, 0);
		prefs = PreferenceManager.getDefaultSharedPreferences(this);
		
		SharedPreferences.Editor editor = prefs.edit();
		editor.putLong("launch_counter", 0);
		editor.commit();
        
		cancelButton = findViewById(R.id.cancel_button);
		cancelButton.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View view) {

				// Cancel always goes through registrationHandler, whichever tab is active.
				Message message = new Message();
		    	message.obj = "Cancelled";
		    	registrationHandler.sendMessage(message);  
		    	finish();
			}
		
		});
		
		helpButton = findViewById(R.id.help_button);
		helpButton.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View view) {
				Intent intent = new Intent(activityContext, HelpDialog.class);
		    	intent.putExtra("page", "RegisterLogin.html");
		    	intent.putExtra("title", "Help - Register / Login");
				startActivity(intent);
			}
		
		});
	
		okButton = findViewById(R.id.ok_button);
		okButton.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View view) {
				
				if (action.equals("R")) {	
					if (validateRegisterForm()) {
	
						// Steps run in order and stop at the first reply other than "OK", and that
						// reply becomes the error text shown to the user. The email check runs
						// only when an email was entered. Device info, the analytics user and the
						// event are recorded only after a successful registration.
						AsyncTask<String, Void, String> sendRegistration = new AsyncTask<String, Void, String>() {

							@Override
							protected void onPreExecute() {
								progressDialog = ProgressDialog.show(activityContext, "","Registering ...");  
							}
				    
							@Override
							protected String doInBackground(String...strings) {
								String response ="";
								
								if (!email.equals("")) {
									response = webServices.checkEmailExists(email);
									if (!response.equals("OK")) {
										return response;
									}
								}
								
								response = webServices.checkScreenIdExists(screenId);
								if (!response.equals("OK")) {
									return response;
								}
				    		
								// email, screenId and password were set by validateRegisterForm on
								// the UI thread before execute().
								response = webServices.registerPlayer(activityContext, email, screenId, password);
								if (response.equals("OK")) {
									webServices.reportDeviceInfo(screenId);
									RokoAccount.setUser(screenId);
									RokoLogger.addEvents(new Event("Registered new account"));
								}

								return response;
							}
				    
							@Override    
							protected void onPostExecute(String result) {
								super.onPostExecute(result);
							
								// The reply is handed to the main-thread handler, which decides
								// whether the activity finishes.
								Message message = new Message();
								message.obj = result;
								registrationHandler.sendMessage(message);  
								progressDialog.dismiss();
							}
						};
						sendRegistration.execute();
					}
				} else if (action.equals("L")) {
					if (validateLoginForm()){
					
						AsyncTask<String, Void, String> sendLogin = new AsyncTask<String, Void, String>() {

							@Override
							protected void onPreExecute() {
								progressDialog = ProgressDialog.show(activityContext, "","Logging in ...");  
							}
				    
							@Override
							protected String doInBackground(String...strings) {
								String response = webServices.loginPlayer(activityContext, screenId, password);	
								if (response.equals("OK")) {
									webServices.reportDeviceInfo(screenId);
									RokoAccount.setUser(screenId);
									RokoLogger.addEvents(new Event("Login with existing account"));
								}
							
								return response;
							}
				    
							@Override    
							protected void onPostExecute(String result) {
								super.onPostExecute(result);
								Message message = new Message();
								message.obj = result;
								loginHandler.sendMessage(message);  
								progressDialog.dismiss();
							}
						};
						sendLogin.execute();
					}
				}
				
			}
		
		});

		TextView textTitle = (TextView) findViewById(R.id.label_title);
		Typeface tf = Typeface.createFromAsset(getAssets(), "fonts/grilled_cheese.otf");
		textTitle.setTypeface(tf);
		
		RokoMobi.start(this);
	}
	
	// Runs on the main looper. On "OK" or "Cancelled" the activity finishes. Any other string is
	// treated as an error message: the activity stays open for another try, with the result
	// already set to cancelled.
	Handler registrationHandler = new Handler(Looper.getMainLooper()) {
    	@Override
        public void handleMessage(Message message) {
    		Intent data = getIntent();
    		String response = (String) message.obj;
    		if (response.equals("OK")) {
    			sharedCode.showOKDialog(activityContext, "info", "Registration", "You are now registered !");
    			setResult(RESULT_OK, data);
    			finish();
    		} else if (response.equals("Cancelled")) {
    			sharedCode.showOKDialog(activityContext, "info", "Registration", "You were not registered.");
    			setResult(RESULT_CANCELED, data);
    			finish();
    		} else {
    			sharedCode.showOKDialog(activityContext, "error", "Error", response );
    			setResult(RESULT_CANCELED, data);
    		}
        }
    };
    
    // Same flow as registrationHandler, except that success reports -2 instead of RESULT_OK.
    Handler loginHandler = new Handler(Looper.getMainLooper()) {
    	@Override
        public void handleMessage(Message message) {
    		Intent data = getIntent();
    		String response = (String) message.obj;
    		if (response.equals("OK")) {
    			sharedCode.showOKDialog(activityContext, "info", "Login", "You are now logged in as: " + screenId);
    			// Distinct result code so the caller can tell a login from a registration
    			setResult(-2, data);
    			finish();
    		} else if (response.equals("Cancelled")) {
    			sharedCode.showOKDialog(activityContext, "info", "Login", "You were not logged in.");
    			setResult(RESULT_CANCELED, data);
    			finish();
    		} else {
    			sharedCode.showOKDialog(activityContext, "error", "Error", response );
    			setResult(RESULT_CANCELED, data);
    		}
        }
    };
	
	// Checks run in order and only the first failure is shown. As a side effect this stores the
	// trimmed email, the lowercased and trimmed screen ID (also written back to the field) and the
	// trimmed password.
	public boolean validateRegisterForm(){
		boolean valid = false;
		
		email = emailField.getText().toString();
		email = email.trim();
		// A blank email is allowed. Only a non-blank one has to be a valid address.
		if (!email.equals("") && !sharedCode.validateEmailAddress(this, email)) {
			sharedCode.showOKDialog(this, "error", "Error", "The Email address is not in a valid format");
		} else {
			screenId = screenidField.getText().toString();
			// Lowercasing happens before every check, so " Alice_1 " is accepted and becomes
			// "alice_1".
			screenId = screenId.toLowerCase(Locale.ROOT).trim();
			screenidField.setText(screenId);
			if (screenId.equals("")) {
				sharedCode.showOKDialog(this, "error", "Error", "The Screen ID field cannot be empty");
			} else if ((screenId.length() < 2) || (screenId.length() > 12)) {
				sharedCode.showOKDialog(this, "error", "Error", "The Screen ID must be between 2 and 12 characters long");
			} else if (!screenId.substring(0,1).toLowerCase(Locale.ROOT).matches("[a-z]")) {
				sharedCode.showOKDialog(this, "error", "Error", "The Screen ID must begin with a letter");
			} else if (!Pattern.compile("^[a-z0-9_-]{2,12}$").matcher(screenId).matches()) {
				sharedCode.showOKDialog(this, "error", "Error", "The Screen ID can contain a to z, numbers, underscore and hyphen characters only");
			} else {
				password = passwordField.getText().toString();
				// The password is trimmed before the length check, so "  abc  " counts as 3
				// characters and is rejected.
				password =  password.trim();
				if (password.equals("")) {	
					sharedCode.showOKDialog(this, "error", "Error", "The Password field cannot be empty");
				} else if (password.length() < 6) {
					sharedCode.showOKDialog(this, "error", "Error", "The Password must contain at least 6 characters");
				} else {
					confirmPassword = confirmPasswordField.getText().toString();
					confirmPassword = confirmPassword.trim();
					// The confirmation is also trimmed, so surrounding spaces never cause a
					// mismatch.
					if (!confirmPassword.equals(password)) {
						sharedCode.showOKDialog(this, "error", "Error", "The Password fields do not match");
					} else {
						valid = true;
					}
				}
			}
		}
		return valid;
	}
	
	// Login only checks that both fields are non-blank. Length and character rules are left to the
	// server.
	public boolean validateLoginForm(){
		boolean valid=false;
		
		screenId = loginScreenIdField.getText().toString();
		screenId = screenId.toLowerCase(Locale.ROOT).trim();
		loginScreenIdField.setText(screenId);
		if (screenId.equals("")) {
			sharedCode.showOKDialog(this, "error", "Error", "The Screen ID field cannot be empty");
		} else {
			password = loginPasswordField.getText().toString();
			password =  password.trim();
			if (password.equals("")) {	
				sharedCode.showOKDialog(this, "error", "Error", "The Password field cannot be empty");
			} else {
				valid = true;
			}
		}
		return valid;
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
	
	// Back is ignored, so this screen closes only through Cancel or a successful result.
	@Override
	public void onBackPressed() {
		return;
	}

	@Override
	public boolean onTouch(View view, MotionEvent event) {
		return false;
	}
	
}
