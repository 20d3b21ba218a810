/*
 * Shared helpers for the Android app: launching dialog activities, checking network and server
 * reachability, validating email text, parsing and formatting timestamps, sizing screens, and
 * pushing locally changed rows to a web service. The dialog helpers put their arguments into
 * Intent extras, start the activity and then block the calling thread for half a second. The three
 * push methods share one pattern: read stored credentials, walk a cursor of flagged rows from
 * DatabaseHandler, send each row through WebServices, and clear its flag only on a reply starting
 * with "OK". The only field read by any method is serverIp, used by the socket probe.
 */
package com.galravan.mmw.android;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.database.Cursor;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.preference.PreferenceManager;

import java.io.IOException;
import java.net.InetSocketAddress;
import java.net.Socket;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;
import java.util.TimeZone;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class SharedCode {
    // the system property mmw.serverIp points the reachability probe at another server
    private String serverIp = System.getProperty("mmw.serverIp", "203.0.113.1");
    private static SharedCode instance = null;

    /**
     * Protected, so instances can only be created from this package or from subclasses.
     */
    protected SharedCode() {
    }

    /**
     * Starts OkDialog with the extras "type", "title" and "msg", then sleeps 500 ms on the calling
     * thread; an interruption only prints a stack trace before returning.
     */
    public void showOKDialog(Context context, String aResultCode, String aTitle, String aMessage) {
        Intent intent = new Intent(context, OkDialog.class);
        intent.putExtra("type", aResultCode);
        intent.putExtra("title", aTitle);
        intent.putExtra("msg", aMessage);
        context.startActivity(intent);
        try {
            Thread.sleep(500);
        } catch (InterruptedException e) {
            e.printStackTrace();
        }
    }

    /**
     * Starts RateDialog with no extras, then waits 500 ms in the same way as showOKDialog.
     */
    public void showRateDialog(Context context) {
        Intent intent = new Intent(context, RateDialog.class);
        context.startActivity(intent);
        try {
            Thread.sleep(500);
        } catch (InterruptedException e) {
            e.printStackTrace();
        }
    }

    /**
     * Adds the two player names and scores to the OK dialog's extras; the scores go in as int
     * extras, so ResultDialog has to read them as ints.
     */
    public void showResultDialog(Context context, String aResultCode, String aTitle, String aMessage, String player1Name, int player1Score, String player2Name, int player2Score) {
        Intent intent = new Intent(context, ResultDialog.class);
        intent.putExtra("type", aResultCode);
        intent.putExtra("title", aTitle);
        intent.putExtra("msg", aMessage);
        intent.putExtra("player1Name", player1Name);
        intent.putExtra("player1Score",player1Score);
        intent.putExtra("player2Name", player2Name);
        intent.putExtra("player2Score",player2Score);
        context.startActivity(intent);
        try {
            Thread.sleep(500);
        } catch (InterruptedException e) {
            e.printStackTrace();
        }
    }

    /**
     * Only tests whether any active network is reported; the connection state of that network is
     * not checked.
     */
    public boolean isNetworkAvailable(Context context) {
        ConnectivityManager connectivityManager
                = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo activeNetworkInfo = connectivityManager.getActiveNetworkInfo();
        return activeNetworkInfo != null;
    }

    /**
     * Returns true if either the Wi-Fi or the mobile network reports connected. Any exception,
     * such as a NullPointerException when cm is null, leaves the result false.
     */
    public boolean isNetworkConnected(Context context) {
        ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        boolean connectedStatus = false;
        try {
            NetworkInfo info = null;
            NetworkInfo mobile = null;
            if (cm != null) {
                info = cm.getNetworkInfo(ConnectivityManager.TYPE_WIFI);
                mobile = cm.getNetworkInfo(ConnectivityManager.TYPE_MOBILE);
            }

            // Short-circuit order matters: if Wi-Fi is connected, mobile is never dereferenced, so
            // a null mobile entry still yields true. If Wi-Fi is down and mobile is null, the
            // exception path returns false.
            if (!info.isConnected() && !mobile.isConnected()) {
                connectedStatus = false;
            } else {
                connectedStatus = true;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        return connectedStatus;
    }

    /**
     * Opens a TCP connection to serverIp on port 80 with a 10,000 ms timeout and returns true only
     * if the connect succeeds. Any failure returns false, whether a timeout, a refusal, an
     * unresolvable host or Android's rejection of network calls on the main thread. The finally
     * block closes the socket on both paths.
     */
    public boolean isServerAvailable(Context context) {
        Socket socket = null;
        try {
            socket = new Socket();
            // Binding to null picks an ephemeral local port on any local address before
            // connecting.
            socket.bind(null);
            socket.connect(new InetSocketAddress(serverIp, 80), 10000);

        } catch (Exception e) {
            e.printStackTrace();
            return false;
        } finally {
            if (socket != null) {
                try {
                    socket.close();
                } catch (IOException e) {
                    // Nothing to do if closing fails
                }
            }
        }
        // The server has been contacted.
        return true;
    }

    public boolean validateEmailAddress(Context context, String emailAddress) {
        // Creates a Matcher for the emailAddress against the prespecified pattern
        Pattern emailPattern = Pattern.compile("^[_A-Za-z0-9-]+(\\.[_A-Za-z0-9-]+)*@[A-Za-z0-9-]+(\\.[A-Za-z0-9-]+)*(\\.[A-Za-z]{2,})$");
        Matcher emailMatcher = emailPattern.matcher(emailAddress);
        return emailMatcher.matches();     // Returns a boolean whether this matches the pattern
    }

    /**
     * Parses the text as year-month-day hours:minutes:seconds, in the device's default time zone
     * and locale. It returns null when parsing fails, so callers must handle a null Date.
     */
    public Date timeStampToDate(String dateStr) {
        Date date = null;
        SimpleDateFormat formatter = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
        try {
            date = formatter.parse(dateStr);
        } catch (ParseException e) {
            e.printStackTrace();
        }
        return date;
    }

    public String getLongDate(Date date) {
        // Locale.US keeps the full month name in English whatever the device locale is. The output
        // is a two-digit day, the month name and a four-digit year.
        SimpleDateFormat formatter = new SimpleDateFormat("dd MMMM yyyy", Locale.US);
        return formatter.format(date);
    }

    /**
     * Masks screenLayout down to its size bits and maps them to "large", "normal" or "small". Any
     * other size class, such as extra-large or undefined, stays "unknown".
     */
    public String getScreenSize(Context context) {
        String screenSize = "unknown";
        if ((context.getResources().getConfiguration().screenLayout
                & Configuration.SCREENLAYOUT_SIZE_MASK)
                == Configuration.SCREENLAYOUT_SIZE_LARGE) {
            screenSize = "large";
        } else if ((context.getResources().getConfiguration().screenLayout
                & Configuration.SCREENLAYOUT_SIZE_MASK)
                == Configuration.SCREENLAYOUT_SIZE_NORMAL) {
            screenSize = "normal";
        } else if ((context.getResources().getConfiguration().screenLayout
                & Configuration.SCREENLAYOUT_SIZE_MASK)
                == Configuration.SCREENLAYOUT_SIZE_SMALL) {
            screenSize = "small";
        }
        return screenSize;
    }

    public int dpToPixels(Context context, int dpValue) {
        float d = context.getResources().getDisplayMetrics().density;
        // Adding 0.5 before the int cast rounds to the nearest pixel. For example, 3 dp at density
        // 1.5 gives 4.5 + 0.5 = 5.0, which becomes 5 px.
        int margin = (int) (dpValue * d + 0.5f);  // margin in pixels
        return margin;
    }

    /**
     * Turns a stored timestamp into text such as "2 Hours ago". An empty or all-zero timestamp
     * gives "No Moves".
     */
    public String getTimeLapse(String gameTimeStamp) {
        String timeLapse;
        // Defaulting to now means that a failed parse measures almost no elapsed time, so the
        // result falls through to "Just now".
        Date dateGame = new Date();
        if (!gameTimeStamp.equals("") && !gameTimeStamp.equals("0000-00-00 00:00:00")) {
            SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
            try {
                dateGame = dateFormat.parse(gameTimeStamp);
            } catch (ParseException e) {
                e.printStackTrace();
            }
            // Both calendars are in UTC, but getTimeInMillis is epoch-based, so the difference is
            // simply now minus the parsed instant. That instant was itself read in the default
            // time zone.
            Calendar calendarNow = Calendar.getInstance(TimeZone.getTimeZone("UTC"));
            calendarNow.setTime(dateGame);
            long totalMillis = Calendar.getInstance(TimeZone.getTimeZone("UTC")).getTimeInMillis() - calendarNow.getTimeInMillis();
            // The long division truncates before Math.round sees the value, so every unit is a
            // whole count rounded down. For example, 5,400,000 ms gives 90 minutes and 1 hour,
            // which prints "1 Hour ago". A future timestamp gives negative counts, and every test
            // fails through to "Just now".
            int seconds = Math.round(totalMillis / 1000);
            int minutes = Math.round(totalMillis / 1000 / 60);
            int hours = Math.round(totalMillis / 1000 / 60 / 60);
            int days = Math.round(totalMillis / 1000 / 60 / 60 / 24);
            int weeks = Math.round(totalMillis / 1000 / 60 / 60 / 24 / 7);


            // The largest unit is tested first, so 13 days gives weeks = 1 and prints "1 Week ago"
            // rather than a day count.
            if (weeks == 1) {
                timeLapse = String.valueOf(weeks) + " Week ago";
            } else if (weeks > 1) {
                timeLapse = String.valueOf(weeks) + " Weeks ago";
            } else if (days == 1) {
                timeLapse = String.valueOf(days) + " Day ago";
            } else if (days > 1) {
                timeLapse = String.valueOf(days) + " Days ago";
            } else if (hours == 1) {
                timeLapse = String.valueOf(hours) + " Hour ago";
            } else if (hours > 1) {
                timeLapse = String.valueOf(hours) + " Hours ago";
            } else if (minutes == 1) {
                timeLapse = String.valueOf(minutes) + " Minute ago";
            } else if (minutes > 1) {
                timeLapse = String.valueOf(minutes) + " Minutes ago";
            } else if (seconds == 1) {
                timeLapse = String.valueOf(seconds) + " Second ago";
            } else if (seconds > 1) {
                timeLapse = String.valueOf(seconds) + " Seconds ago";
            } else {
                timeLapse = "Just now";
            }
        } else {
            timeLapse = "No Moves";
        }
        return timeLapse;
    }

    /**
     * Returns the first character for which Character.isLetter is true, which includes non-Latin
     * letters; "3rd" gives "r". A string with no letter returns "".
     */
    public String getFirstAlpha(String str) {
        for (char c : str.toCharArray()) {
            if (Character.isLetter(c)) {
                return Character.toString(c);
            }
        }
        return "";
    }

    public boolean pushGamesToServer(Context context, DatabaseHandler mmwDB, WebServices webService) {
        // Missing credentials fall back to the literal string "NULL", which is then sent to the
        // server as is.
        SharedPreferences settings = PreferenceManager.getDefaultSharedPreferences(context);
        String pref_screenid = settings.getString("pref_screenid", "NULL");
        String pref_password = settings.getString("pref_password", "NULL");

        // Try-with-resources closes the cursor on every exit path, including the early returns.
        // The loop reads the current row before moving, so the cursor must arrive already placed
        // on its first row. An empty cursor reports isAfterLast right away, and the method returns
        // true.
        try (Cursor cursor = mmwDB.getUpdatedGamesFromCache()) {
            while (!cursor.isAfterLast()) {
                String gameID = cursor.getString(cursor.getColumnIndex("game_id"));
                String gameStage = cursor.getString(cursor.getColumnIndex("stage"));
                String gameLastMoveTimestamp = cursor.getString(cursor.getColumnIndex("last_move_ts"));
                String gameStage1GridId = cursor.getString(cursor.getColumnIndex("stage1_grid_id"));
                String gameStage3GridId = cursor.getString(cursor.getColumnIndex("stage3_grid_id"));
                String gameStage1Score = cursor.getString(cursor.getColumnIndex("stage1_score"));
                String gameStage2Score = cursor.getString(cursor.getColumnIndex("stage2_score"));
                String gameStage3Score = cursor.getString(cursor.getColumnIndex("stage3_score"));
                String gameStage4Score = cursor.getString(cursor.getColumnIndex("stage4_score"));
                String gameGameResult = cursor.getString(cursor.getColumnIndex("game_result"));
                String gameModifiedBy = cursor.getString(cursor.getColumnIndex("modified_by"));
                String serverResponse = webService.updateGameRow(pref_screenid, pref_password,
                        gameID, gameStage, gameLastMoveTimestamp, gameStage1GridId, gameStage3GridId,
                        gameStage1Score, gameStage2Score, gameStage3Score, gameStage4Score,
                        gameGameResult, gameModifiedBy);
                // The first non-"OK" reply stops the push: rows already sent stay cleared, and
                // this row and the rest keep their flags for the next run. A reply shorter than
                // two characters, or a null one, throws, and the catch returns false.
                if (serverResponse.substring(0, 2).equals("OK")) {
                    mmwDB.clearGameUpdateServerFlag(gameID);
                } else {
                    return false;
                }
                cursor.moveToNext();
            }
            return true;
        } catch (Exception e) {
            e.printStackTrace();
            return false;
        }
    }

    public boolean pushGridsToServer(Context context, DatabaseHandler mmwDB, WebServices webService) {
        SharedPreferences settings = PreferenceManager.getDefaultSharedPreferences(context);
        String pref_screenid = settings.getString("pref_screenid", "NULL");
        String pref_password = settings.getString("pref_password", "NULL");
        // Same flow as pushGamesToServer, applied to cached grid rows, with each flag cleared by
        // grid_id.
        try (Cursor cursor = mmwDB.getUpdatedGridsFromCache()) {
            while (!cursor.isAfterLast()) {
                String gridID = cursor.getString(cursor.getColumnIndex("grid_id"));
                String gridGameID = cursor.getString(cursor.getColumnIndex("game_id"));
                String gridStage = cursor.getString(cursor.getColumnIndex("game_stage"));
                String gridGridLetters = cursor.getString(cursor.getColumnIndex("grid_letters"));
                String gridModifiedBy = cursor.getString(cursor.getColumnIndex("modified_by"));
                String serverResponse = webService.updateGridRow(pref_screenid, pref_password,
                        gridID, gridGameID, gridStage, gridGridLetters, gridModifiedBy);
                if (serverResponse.substring(0, 2).equals("OK")) {
                    mmwDB.clearGridUpdateServerFlag(gridID);
                } else {
                    return false;
                }
                cursor.moveToNext();
            }
            return true;
        } catch (Exception e) {
            e.printStackTrace();
            return false;
        }
    }

    public boolean pushWordsToServer(Context context, DatabaseHandler mmwDB, WebServices webService) {
        SharedPreferences settings = PreferenceManager.getDefaultSharedPreferences(context);
        String pref_screenid = settings.getString("pref_screenid", "NULL");
        String pref_password = settings.getString("pref_password", "NULL");
        // Same flow for cached word rows; the true result is returned after the try block has
        // closed the cursor.
        try (Cursor cursor = mmwDB.getUpdatedWordsFromCache()) {
            while ((cursor != null) & !cursor.isAfterLast()) {
                String wordGameID = cursor.getString(cursor.getColumnIndex("game_id"));
                String wordGridID = cursor.getString(cursor.getColumnIndex("grid_id"));
                String wordID = cursor.getString(cursor.getColumnIndex("word_id"));
                String word = cursor.getString(cursor.getColumnIndex("word"));
                String score = cursor.getString(cursor.getColumnIndex("score"));
                String createdBy = cursor.getString(cursor.getColumnIndex("created_by"));
                String modifiedBy = cursor.getString(cursor.getColumnIndex("modified_by"));
                String serverResponse = webService.addWordRow(pref_screenid, pref_password,
                        wordGameID, wordGridID, wordID, word, score, createdBy, modifiedBy);
                if (serverResponse.substring(0, 2).equals("OK")) {
                    // A word's flag is cleared by the combination of its game, grid and word IDs,
                    // not by a single ID.
                    mmwDB.clearWordUpdateServerFlag(wordGameID, wordGridID, wordID);
                } else {
                    return false;
                }
                cursor.moveToNext();
            }
        } catch (Exception e) {
            e.printStackTrace();
            return false;
        }
        return true;
    }
}
