/*
 * Static Android helpers with no shared state: a UTC timestamp string, a READ_CONTACTS request and
 * check, a random device id kept in shared preferences, an API-level test, a two-pass downsampled
 * image decode from a content URI, and a test of whether the app's own process is in the
 * foreground. Each works only with the Context or Activity it is given.
 */
package com.fendavan.sdk.tools;

import android.app.Activity;
import android.app.ActivityManager;
import android.content.Context;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Build;
import android.support.v4.app.ActivityCompat;

import java.io.InputStream;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;
import java.util.TimeZone;
import java.util.UUID;

public class RokoTools {

    public static String currentTimeISO() {
        // A new formatter per call, since SimpleDateFormat is not thread-safe; the 'Z' is a
        // literal, so only the UTC zone set next makes it true.
        SimpleDateFormat isoFormat = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss.SSS'Z'");
        isoFormat.setTimeZone(TimeZone.getTimeZone("UTC"));
        return isoFormat.format(new Date());
    }

    public static void permissions(Activity activity) {
        String permission = android.Manifest.permission.READ_CONTACTS;
        // Request code 1 is what the activity's onRequestPermissionsResult receives;
        // requestReadContactsPermission sends the same request.
        int request = 1;

        ActivityCompat.requestPermissions(activity, new String[]{permission}, request);
    }

    public static void requestReadContactsPermission(Activity activity) {
        String permission = android.Manifest.permission.READ_CONTACTS;
        int request = 1;
        ActivityCompat.requestPermissions(activity, new String[]{permission}, request);
    }

    public static boolean hasReadContactsPermission(Context context) {
        return context.checkCallingOrSelfPermission(android.Manifest.permission.READ_CONTACTS)
                == PackageManager.PERMISSION_GRANTED;
    }

    public static String getDeviceId(Context context) {

        final String SETTING_NAME = "UniqueDeviceId";

        SharedPreferences sharedPrefs = context.getSharedPreferences(
                SETTING_NAME, Context.MODE_PRIVATE);

        String deviceId = sharedPrefs.getString(SETTING_NAME, null);
        if (null == deviceId){
            // Two 36-character UUID strings make 72 characters, cut to 64 next; the value is
            // random, so clearing the app's preferences yields a new id.
            deviceId = UUID.randomUUID().toString() + UUID.randomUUID().toString();
            deviceId = deviceId.substring(0, 64);

            // apply() writes to disk asynchronously, but the in-memory preferences already hold
            // the id, so later calls return the same value.
            sharedPrefs.edit().putString(SETTING_NAME, deviceId).apply();
        }

        return deviceId;

    }

    public static boolean hasLollipop() {
        return Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP;
    }


    public static Bitmap createImageThumb(Uri imageUri, int maxWidth, int maxHeight, Context context)  {

        Bitmap bitmap = null;

        try {
            BitmapFactory.Options options = new BitmapFactory.Options();
            // Bounds-only pass: decodeStream returns null here and only fills outWidth and
            // outHeight.
            options.inJustDecodeBounds = true;

            // Only reads the image bounds into options
            InputStream in = context.getContentResolver().openInputStream(imageUri);
            bitmap = BitmapFactory.decodeStream(in, null, options);
            in.close();

            int srcWidth = options.outWidth;
            int srcHeight = options.outHeight;
            int scale;

            // The longer side sets the integer scale; for a 4000x3000 image with max 800x800,
            // scale is 4000/800 = 5 and maxHeight becomes 3000/5 = 600.
            if (srcWidth > srcHeight) {
                scale = srcWidth / maxWidth;
                maxHeight = (int) (srcHeight / (double) scale);
            } else {
                scale = srcHeight / maxHeight;
                maxWidth = (int) (srcWidth / (double) scale);
            }

            // Keeps the sample size at least 1 when the image is smaller than the limits and scale
            // is 0; in the example it becomes 6, which BitmapFactory rounds down to the power of
            // two 4.
            scale++;

            options.inSampleSize = scale;
            options.inJustDecodeBounds = false;
            options.outWidth = maxWidth;
            options.outHeight = maxHeight;

            in = context.getContentResolver().openInputStream(imageUri);
            bitmap = BitmapFactory.decodeStream(in, null, options);
            in.close();
            System.gc();

        } catch (Exception ignored) {}

        return bitmap;
    }

    public static boolean isAppOnForeground(Context context) {
        ActivityManager activityManager = (ActivityManager) context
                .getSystemService(Context.ACTIVITY_SERVICE);
        List<ActivityManager.RunningAppProcessInfo> appProcesses = activityManager
                .getRunningAppProcesses();
        if (appProcesses == null) {
            return false;
        }
        final String packageName = context.getPackageName();
        // Only a process named exactly like the package and at IMPORTANCE_FOREGROUND counts.
        for (ActivityManager.RunningAppProcessInfo appProcess : appProcesses) {
            if (appProcess.importance == ActivityManager.RunningAppProcessInfo.IMPORTANCE_FOREGROUND
                    && appProcess.processName.equals(packageName)) {
                return true;
            }
        }
        return false;
    }

    public static void logStackTrace() {
        StringBuilder res = new StringBuilder("StackTrace\n");
        StackTraceElement[] stl = Thread.currentThread().getStackTrace();
        for (int i = 3; i < stl.length; i++)
            res.append(stl[i].toString()).append("\n");
    }
}
