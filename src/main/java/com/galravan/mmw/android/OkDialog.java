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
import android.widget.ImageView;
import android.widget.TextView;

import com.galravan.mmw.R;

/**
 * Activity shown as a modal message box with an icon, title and text; only OK closes it.
 */
public class OkDialog extends Activity {
    private String type;
    private String title;
    private String msg;
    private View okButton;
    private TextView titleField;
    private TextView msgField;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Must run before setContentView, or requesting the feature throws.
        requestWindowFeature(Window.FEATURE_NO_TITLE); 
        setContentView(R.layout.ok_dialog);
        this.setFinishOnTouchOutside(false);

        // Adjust dialog size to fit screen
        WindowManager wm = getWindowManager();
        Display display = wm.getDefaultDisplay(); 
        int winWidth = display.getWidth();
        int winHeight = display.getHeight();
        // We're going to use a 50% factor for this
        winHeight = winHeight / 2;
        final WindowManager.LayoutParams params = getWindow().getAttributes();
        params.height = winHeight; 
        // 40 px of margin in total: a 720 px display gives a 680 px dialog.
        params.width = winWidth - 40;
        params.gravity = Gravity.CENTER;
        getWindow().setAttributes(params);

        // Get handles to our widgets
        okButton = findViewById(R.id.ok_button);

        Intent startingIntent = getIntent();
        // Extras are required, and "type" must be present because equals is called on it.
        Bundle b = startingIntent.getExtras();
        type = b.getString("type");
        title = b.getString("title");
        msg = b.getString("msg");

        // Set icon according to dialog type
        ImageView icon = (ImageView) findViewById(R.id.icon);
        // Matching is case sensitive; an unknown type keeps the icon set in the layout.
        if (type.equals("info")) {
            icon.setImageResource(R.drawable.info);
        } else if (type.equals("error")) {
            icon.setImageResource(R.drawable.error);
        } else if (type.equals("question")) {
            icon.setImageResource(R.drawable.question);
        } else if (type.equals("star")) {
            icon.setImageResource(R.drawable.star);
        } else if (type.equals("warning")) {
            icon.setImageResource(R.drawable.warning);
        } 

        // Set title and text
        titleField = (TextView) findViewById(R.id.title_field);
        titleField.setText(title);

        msgField = (TextView) findViewById(R.id.msg_field);
        msgField.setText(msg);
        msgField.setPadding(10,10,10,10); 
        msgField.setGravity(Gravity.CENTER);
        // Set up the OK button listener
        OkDialogOkListener okListener = new OkDialogOkListener(this);
        okButton.setOnClickListener(okListener);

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
        // A touch outside the window's hit rect is dropped by returning false, so outside taps
        // can't dismiss the box.
        if (!dialogBounds.contains((int) ev.getX(), (int) ev.getY())) {
            // Touch event was performed outside the dialog: ignore it
            return false;
        } else  {
            return super.dispatchTouchEvent(ev); 
        }
    }
}
