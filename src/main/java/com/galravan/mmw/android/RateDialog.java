package com.galravan.mmw.android;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Rect;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.view.Display;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;

import com.galravan.mmw.R;

/**
 * Modal prompt to rate the app now, later or never; the choice is saved in the default shared
 * preferences.
 */
public class RateDialog extends Activity {
    Context activityContext;
    SharedPreferences prefs;
    SharedPreferences.Editor editor;
    private View rateButton;
    private View laterButton;
    private View noButton;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Must precede setContentView, or requesting the feature throws.
        requestWindowFeature(Window.FEATURE_NO_TITLE); 
        setContentView(R.layout.rate_dialog);
        this.setFinishOnTouchOutside(false);
        // Kept so the Rate listener can start the store activity.
        activityContext = this;

        // Adjust dialog size to fit screen
        WindowManager wm = getWindowManager();
        Display display = wm.getDefaultDisplay(); 
        int winWidth = display.getWidth();
        int winHeight = display.getHeight();

        // We're going to use a 50% factor for this
        winHeight = winHeight / 2;
        final WindowManager.LayoutParams params = getWindow().getAttributes();
        params.height = winHeight; 
        params.width = winWidth - 40;
        params.gravity = Gravity.CENTER;
        getWindow().setAttributes(params);

        prefs = PreferenceManager.getDefaultSharedPreferences(this);
        // One editor shared by all three button listeners; each commits its own change before
        // closing.
        editor = prefs.edit();

        // Get handles to our widgets
        rateButton = findViewById(R.id.rate_button);
        laterButton = findViewById(R.id.later_button);
        noButton = findViewById(R.id.no_button);

        // Set up the Rate button listener
        RateDialogRateListener rateListener = new RateDialogRateListener(this);
        rateButton.setOnClickListener(rateListener);

        // Set up the Later button listener
        RateDialogLaterListener laterListener = new RateDialogLaterListener(this);
        laterButton.setOnClickListener(laterListener);

        // Set up the No button listener
        RateDialogNoListener noListener = new RateDialogNoListener(this);
        noButton.setOnClickListener(noListener);

    }

    /*
     * Consume the Back button to avoid accidental dismissal of the dialog
     **/
    @Override
    public void onBackPressed() {
        // Do nothing
    }

    /*
     * Disable presses outside of dialog to not dismiss it
     */
    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        Rect dialogBounds = new Rect();
        getWindow().getDecorView().getHitRect(dialogBounds);
        // Touches outside the hit rect are dropped, so the prompt can't be dismissed without a
        // choice.
        if (!dialogBounds.contains((int) ev.getX(), (int) ev.getY())) {
            // Touch event was performed outside the dialog: ignore it
            return false;
        } else  {
            return super.dispatchTouchEvent(ev); 
        }
    }
}
