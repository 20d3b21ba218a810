/*
 * Shows a small dialog-style screen where the player types an opponent's user name and hands it
 * back to the screen that launched it. onCreate sizes the window and wires the two buttons, and
 * the back key and outside taps are blocked, so the only exits are OK, which returns the cleaned
 * name under the "USERNAME" extra with RESULT_OK, and Cancel, which returns RESULT_CANCELED with
 * no data.
 */
package com.galravan.mmw.android;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Rect;
import android.os.Bundle;
import android.view.Display;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.EditText;

import com.galravan.mmw.R;

import java.util.Locale;

public class SelectByUsername extends Activity {
	private View okButton;
	private View cancelButton;
	EditText usernameField;
    String username;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		
		setContentView(R.layout.select_by_username_dialog);
		
	    setFinishOnTouchOutside(false);

	    Display display = getWindowManager().getDefaultDisplay(); 
		int width = display.getWidth();  // deprecated
		int height = display.getHeight();  // deprecated
		
		WindowManager.LayoutParams lp = getWindow().getAttributes();
		// The window is half the display height and the full width less 40 pixels, centred; for
		// example, a 1080x1920 display gives a 1040x960 window.
		lp.height = (int) (height * .50); 
		lp.width = width - 40; 
        lp.gravity = Gravity.CENTER;
		getWindow().setAttributes(lp);
		
		okButton = findViewById(R.id.ok_button);
		cancelButton = findViewById(R.id.cancel_button);
		usernameField = (EditText) findViewById(R.id.username_field);
		
		this.setTitle("Select User");
		
        okButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
            	// Get user name and return to SelectOpponent screen
            	username = usernameField.getText().toString();
            	// Lower-casing with Locale.ROOT gives the same result whatever the device
            	// language; an empty field still returns an empty string, not null.
            	username = username.toLowerCase(Locale.ROOT).trim();
            	
            	// Return result back to caller
    			Intent intent = new Intent();
    			intent.putExtra("USERNAME", username);
    			setResult(Activity.RESULT_OK, intent);
    			finish();    		
            }
        });
        
        
        cancelButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
    			setResult(Activity.RESULT_CANCELED);
    			finish();    		
            }
        });
	}
	
    @Override
    public void onBackPressed()
    {
        // Don't allow the use of the back key
    	// User must cancel dialog instead
    }
	
	@Override
	public boolean dispatchTouchEvent(MotionEvent ev) {        
		Rect rect = new Rect();
		getWindow().getDecorView().getHitRect(rect);
		// A touch outside the window's hit rectangle is dropped by returning false instead of
		// being dispatched, which backs up setFinishOnTouchOutside(false).
		if (rect.contains((int) ev.getX(), (int) ev.getY())) {
			// Inside the dialog
			return super.dispatchTouchEvent(ev);
		} else {
			// Outside
			return false;
		}
	}
}
