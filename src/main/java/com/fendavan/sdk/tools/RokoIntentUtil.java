package com.fendavan.sdk.tools;

import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;

/**
 * Sends a prepared share intent (extras set, no action) through a chooser with the given title,
 * from any context, aimed at the channel's app when it is installed.
 */
public class RokoIntentUtil {
    static final String FACEBOOK_PACKAGE = "com.facebook.katana";
    static final String TWITTER_PACKAGE = "com.twitter.android";

    public static void shareViaEmail(Context context, String title, Intent intent) {
        intent.setAction(Intent.ACTION_SEND);
        intent.setType("message/rfc822");
        startChooser(context, title, intent);
    }

    public static void shareViaSms(Context context, String title, Intent intent) {
        intent.setAction(Intent.ACTION_SEND);
        intent.setType("text/plain");
        startChooser(context, title, intent);
    }

    public static void shareViaFaceBook(Context context, String title, Intent intent, String mimeType) {
        intent.setAction(Intent.ACTION_SEND);
        intent.setType(mimeType);
        aimAt(context, intent, FACEBOOK_PACKAGE);
        startChooser(context, title, intent);
    }

    public static void shareViaTwitter(Context context, String title, Intent intent) {
        intent.setAction(Intent.ACTION_SEND);
        intent.setType("text/plain");
        aimAt(context, intent, TWITTER_PACKAGE);
        startChooser(context, title, intent);
    }

    private static void aimAt(Context context, Intent intent, String packageName) {
        try {
            context.getPackageManager().getPackageInfo(packageName, 0);
            intent.setPackage(packageName);
        } catch (PackageManager.NameNotFoundException e) {
            // not installed: the chooser offers every app that takes the intent
        }
    }

    private static void startChooser(Context context, String title, Intent intent) {
        Intent chooser = Intent.createChooser(intent, title);
        chooser.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        context.startActivity(chooser);
    }
}
