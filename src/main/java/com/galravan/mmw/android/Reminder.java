package com.galravan.mmw.android;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.TaskStackBuilder;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.os.StrictMode;
import android.preference.PreferenceManager;
import android.support.v4.app.NotificationCompat;

import com.galravan.mmw.R;

import java.util.ArrayList;

import me.leolin.shortcutbadger.ShortcutBadger;

/**
 * Polls the server for waiting games and unread messages, updates the launcher badge, and posts
 * one summary notification when there is anything to report.
 */
@SuppressWarnings("deprecation")
public class Reminder extends BroadcastReceiver {
	
	private WebServices webServices;
    
    private String screenId;
    
    private int numberOfWaitingGames;
	private int notificationId = 0;
	
	private ArrayList<String> messages = null;
    
	@Override
	public void onReceive(final Context context, Intent intent) {
		// The web service calls below block, so they run on a thread of their own, and goAsync
		// keeps the broadcast alive until they are done.
		final PendingResult pendingResult = goAsync();
		new Thread(new Runnable() {
			@Override
			public void run() {
				// permitAll lets the blocking web service calls below run on this thread whatever
				// policy the app sets.
				StrictMode.ThreadPolicy policy = new StrictMode.ThreadPolicy.Builder().permitAll().build();
		    	StrictMode.setThreadPolicy(policy);
    	
		        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(context);
		        // When no screen ID is saved, the literal "NULL" is sent to the server as is.
		        screenId = prefs.getString("pref_screenid", "NULL");
        
		        try {
		        	webServices = new WebServices();
		         	numberOfWaitingGames = webServices.getPlayerWaitingGames(screenId);
		         	// Applied even when the count is zero, which clears the badge.
		         	ShortcutBadger.applyCount(context, numberOfWaitingGames);
         	
		         	messages = webServices.getUnreadMessages(screenId);
		         	if (numberOfWaitingGames>0 || !messages.isEmpty()) {
         		
		         		NotificationCompat.Builder builder = new NotificationCompat.Builder(context);

		         		builder.setSmallIcon(R.drawable.ic_msg_bar);
		         		builder.setContentTitle("Mark My Words");
		         		builder.setContentText("New messages!");
		         		builder.setDefaults(Notification.DEFAULT_SOUND | Notification.DEFAULT_VIBRATE);
		         		builder.setPriority(Notification.PRIORITY_MAX);
		         		builder.setLights(Color.GREEN, 300, 100);
		         		builder.setAutoCancel(true);

		         		NotificationCompat.InboxStyle inboxStyle = new NotificationCompat.InboxStyle();
		         		inboxStyle.setBigContentTitle("Mark My Words");
		         		if (numberOfWaitingGames>0) {
		         			inboxStyle.addLine("You have " + numberOfWaitingGames + " games waiting");
		         			builder.setContentText("You have " + numberOfWaitingGames + " games waiting");
		         		}
       		
		         		String[] messageDetails;
          
		         		if (!messages.isEmpty()) {
		         			inboxStyle.addLine("Game results: " );
		         			// At most 5 lines are listed. For example, 8 messages give 5 lines plus "and 3
		         			// more". Each message is split on "##" and its third field is shown.
		         			for(int i=0; (i<5 && i<messages.size()); i++){
		         				messageDetails = messages.get(i).split("##");
		         				inboxStyle.addLine((i+1) + ". " + messageDetails[2]);
		         			}
		         			if (messages.size() > 5) {
		         				inboxStyle.addLine("and " + (messages.size()-5) + " more");
		         			}
		         		}
       		
		         		builder.setStyle(inboxStyle);
               
		         		Intent resultIntent = new Intent(context, CurrentGames.class);    

		         		TaskStackBuilder stackBuilder = TaskStackBuilder.create(context);
			   		    stackBuilder.addParentStack(CurrentGames.class);
			   		    stackBuilder.addNextIntent(resultIntent);
		         		// Request code 0 with FLAG_UPDATE_CURRENT reuses one PendingIntent each time.
		         		PendingIntent resultPendingIntent = stackBuilder.getPendingIntent(0, PendingIntent.FLAG_UPDATE_CURRENT);
		         		builder.setContentIntent(resultPendingIntent);
         		
		         		NotificationManager notificationManager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
		         		// notificationId is always 0, so each new notification replaces the previous one.
		         		notificationManager.notify(notificationId, builder.build());
		         	}
            	
		         } catch(Exception e) {
		        	// Any failure, including a malformed message, is only logged. No notification is
		        	// posted, but the badge may already have been updated.
		        	e.printStackTrace();
		         } finally {
		        	// A direct call, not a broadcast the system delivered, has no result to finish.
		        	if (pendingResult != null) {
		        		pendingResult.finish();
		        	}
		         }
			}
		}).start();
	}
	
}
