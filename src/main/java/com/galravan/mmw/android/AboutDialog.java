/*
 * Shows an HTML help page from the app's assets in a fixed-size window with no title bar, which
 * can be closed only through its OK button. onCreate sizes the window from the default display and
 * shrinks the scroll area inside it. It then loads the page named by the "page" extra into the
 * WebView. The back key is ignored, and touches that land outside the window's decor view are
 * dropped.
 */
package com.galravan.mmw.android;

import android.app.Activity;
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
import android.webkit.WebView;
import android.widget.ScrollView;

import com.galravan.mmw.R;

public class AboutDialog extends Activity {

	private View okButton;
	private String pageName;
	private String title;
	
	private ScrollView scrollView;
	private WebView   webView;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		
		setContentView(R.layout.about_dialog);
		
		setFinishOnTouchOutside(false);
		
		// Example: on a 1080 by 1920 display the window becomes 1040 wide and 1728 tall, and the
		// scroll view below gets 1296 of that height.
		Display display   = getWindowManager().getDefaultDisplay(); 
        int     width     = display.getWidth();
        int     height    = (int)(display.getHeight() * 0.90);

		WindowManager.LayoutParams params = getWindow().getAttributes();
		params.height 	= height;
		params.width  	= width - 40;
		params.gravity	= Gravity.CENTER;  
		
		getWindow().setAttributes(params);
		
		scrollView = (ScrollView) findViewById(R.id.scrollView);
		ViewGroup.LayoutParams scrollViewParams  = scrollView.getLayoutParams();
		scrollViewParams.height        = (int)(height * 0.75); 
		scrollView.setLayoutParams(scrollViewParams);
		scrollView.setScrollbarFadingEnabled(false);
		
		okButton   = findViewById(R.id.ok_button);

		// Get data passed by previous activity
		
	    Bundle data = getIntent().getExtras();

	    // The intent must carry extras; "page" is a file name relative to the help folder under
	    // the app's assets.
	    pageName  = data.getString ("page");  
	    title     = data.getString ("title"); 

	    webView   = (WebView)findViewById(R.id.webView);
	    webView.clearCache(true);
	    webView.getSettings().setLoadWithOverviewMode(true);
	    webView.loadUrl("file:///android_asset/help/" + pageName );
	    webView.setBackgroundColor(Color.TRANSPARENT);
	    
	    okButton.setOnClickListener( new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				finish();
			}
        } );

	}

    @Override
    public void onBackPressed() {
         //Do nothing here,  block button 	 
         }
    
    /**
     * A touch whose point lies outside the decor view's hit rectangle is not dispatched and false
     * is returned, so no view receives it; touches inside go through normal dispatch.
     */
    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        final int touchedX = (int) ev.getX();
        final int touchedY = (int) ev.getY();
        boolean dispatched = false;
        Rect rect = new Rect();

        getWindow().getDecorView().getHitRect(rect);

        if (rect.contains(touchedX, touchedY)) {
            dispatched = super.dispatchTouchEvent(ev);
        }
        return dispatched;
    }

}
