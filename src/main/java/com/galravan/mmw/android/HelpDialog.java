package com.galravan.mmw.android;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.Rect;
import android.os.Bundle;
import android.view.Display;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.widget.ScrollView;

import com.galravan.mmw.R;

/**
 * Activity shown as a dialog with a bundled HTML help page; only OK closes it.
 */
public class HelpDialog extends Activity {
    private View okButton;
    private ScrollView scrollView;
    private WebView webView;
    private String pageName;
    private String title;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Must run before setContentView, or requesting the feature throws.
        requestWindowFeature(Window.FEATURE_NO_TITLE); 
        setContentView(R.layout.help_dialog);
        this.setFinishOnTouchOutside(false);

        // Adjust dialog size to fit screen
        WindowManager wm = getWindowManager();
        Display display = wm.getDefaultDisplay(); 
        int winWidth = display.getWidth();
        int winHeight = display.getHeight();
        // We're going to use a 90% factor for this
        winHeight = (int) (winHeight * 0.9);
        final WindowManager.LayoutParams params = getWindow().getAttributes();
        params.height = winHeight;
        // Leaves 40 px of margin in total; a 720 px wide display gives a 680 px dialog.
        params.width = winWidth - 40;
        params.gravity = Gravity.CENTER;
        getWindow().setAttributes(params);

        // Set ScrollView height to 80% of window height
        scrollView = (ScrollView) findViewById(R.id.scrollView);
        ViewGroup.LayoutParams svLparams = scrollView.getLayoutParams();
        // Example: a 1280 px display gives a 1152 px window and a 921 px scroll area.
        svLparams.height = (int) (winHeight * 0.8);
        scrollView.setLayoutParams(svLparams);
        scrollView.setScrollbarFadingEnabled(false);

        // Get handles to our widgets
        okButton = findViewById(R.id.ok_button);

        // Set up the web view & associated parameters
        Intent startingIntent = getIntent();
        Bundle b = startingIntent.getExtras();
        // Extras are required; "page" is a file name under assets/help/, and with no extras
        // getExtras returns null.
        pageName = b.getString("page");
        title = b.getString("title");

        webView = (WebView) findViewById(R.id.webView);
        // Drops cached content, including disk files, so the page is read from the assets each
        // time.
        webView.clearCache(true);
        WebSettings wSettings = webView.getSettings();
        wSettings.setLoadWithOverviewMode(true);
        webView.loadUrl("file:///android_asset/help/" + pageName);
        webView.setBackgroundColor(Color.TRANSPARENT);

        // Set up event listeners
        HelpDialogOkListener okListener = new HelpDialogOkListener(this);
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
        // A touch outside the hit rect is dropped by returning false instead of being passed on.
        if (!dialogBounds.contains((int) ev.getX(), (int) ev.getY())) {
            // Touch event was performed outside the dialog: ignore it
            return false;
        } else  {
            return super.dispatchTouchEvent(ev); 
        }
    }
}
