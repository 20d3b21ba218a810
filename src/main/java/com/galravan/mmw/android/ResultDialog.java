package com.galravan.mmw.android;

import android.app.Activity;
import android.content.SharedPreferences;
import android.graphics.Rect;
import android.media.MediaPlayer;
import android.os.Bundle;
import android.preference.PreferenceManager;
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
 * Result screen for a finished game, showing an icon, a message and both scores, with an optional
 * sound. It can be closed only with OK.
 */
@SuppressWarnings("deprecation")
public class ResultDialog extends Activity {
	
	private MediaPlayer mpResult;
	private boolean playSounds;
	
	private ImageView resultImage;
	
	private View okButton;
	
	private TextView msgField;
	private TextView player1ScoreField;
	private TextView player2ScoreField;
	
	private String type;
	private String title;
	private String msg;
	private int player1Score;
	private String player1Name;
	private int player2Score;
	private String player2Name;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		// Must come before setContentView, or the window feature request throws.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		
		setContentView(R.layout.result_dialog);
		setFinishOnTouchOutside(false);
		
		Display display = getWindowManager().getDefaultDisplay();
		int width = display.getWidth();  
		int height = display.getHeight();

		WindowManager.LayoutParams params = getWindow().getAttributes();
		// The size is taken from the raw display pixels. A 1080x1920 display gives a 1040x1248
		// window, with a 40px total side margin.
		params.height = (int)(height * 0.65);
		params.width = width-40;
		params.gravity = Gravity.CENTER;
		getWindow().setAttributes(params);
		
		okButton = findViewById(R.id.ok_button);
		
		// All seven extras are expected. A missing score reads as 0.
		Bundle bundle = getIntent().getExtras();
    	type = bundle.getString("type");
    	title = bundle.getString("title");
    	msg = bundle.getString("msg");
    	player1Name = bundle.getString("player1Name");
    	player1Score = bundle.getInt("player1Score");
    	player2Name = bundle.getString("player2Name");
    	player2Score = bundle.getInt("player2Score");
	
    	resultImage = (ImageView) findViewById(R.id.result_icon);
    	// type is matched ignoring case. An unknown type leaves the layout's default image.
    	if (type.equalsIgnoreCase("win")) {		
    		resultImage.setImageResource(R.drawable.result_win);
    	} else if (type.equalsIgnoreCase("lose")) {		
    		resultImage.setImageResource(R.drawable.result_lose);
    	} else if (type.equalsIgnoreCase("draw")) {		
    		resultImage.setImageResource(R.drawable.result_draw);
    	} else if (type.equalsIgnoreCase("resign")) {		
    		resultImage.setImageResource(R.drawable.result_resign);
    	} else if (type.equalsIgnoreCase("timeout")) {		
    		resultImage.setImageResource(R.drawable.result_timeout);
    	}
    		
    	setTitle(title);
    	
		msgField = (TextView) findViewById(R.id.msg_field);
		msgField.setText(msg);
		msgField.setPadding(10,10,10,10);
		msgField.setGravity(Gravity.CENTER);
		
		player1ScoreField = (TextView) findViewById(R.id.player1_score_field);
		player1ScoreField.setText(player1Name + ": " + player1Score);
		player1ScoreField.setGravity(Gravity.CENTER);
		
		player2ScoreField = (TextView) findViewById(R.id.player2_score_field);
		player2ScoreField.setText(player2Name + ": " + player2Score);
		player2ScoreField.setGravity(Gravity.CENTER);
		
		okButton.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View view) {	
				finish();	
			}
		
		});
		
		SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(this);
		// Sounds are on unless the preference was turned off, and only "win" and "lose" have a
		// sound.
		playSounds = prefs.getBoolean("pref_play_sounds", true);
		if (playSounds) {
			if (type.equalsIgnoreCase("win")) {		
				mpResult = MediaPlayer.create(getApplicationContext(), R.raw.winner);
				mpResult.start();
			} else if (type.equalsIgnoreCase("lose")) {		
				mpResult = MediaPlayer.create(getApplicationContext(), R.raw.loser);
				mpResult.start();
			}
		}
		
	}
	
	@Override
	protected void onDestroy() {
		if (mpResult != null) {
			mpResult.release();
		}
		super.onDestroy();
	}
	
	/**
	 * Back is ignored, so OK is the only way out.
	 */
	@Override
	public void onBackPressed() {
		return;
	}
	
	/**
	 * Together with setFinishOnTouchOutside(false), touches outside the window neither close it
	 * nor reach its views.
	 */
	@Override
	public boolean dispatchTouchEvent(MotionEvent event) {
	    Rect dialogBounds = new Rect();
	    getWindow().getDecorView().getHitRect(dialogBounds);
	    // Ignore touches outside the dialog window
	    if(!dialogBounds.contains((int) event.getX(), (int) event.getY()))     
	        return false;
	    
	    return super.dispatchTouchEvent(event);
	}
	
}
