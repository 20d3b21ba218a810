/*
 * Time parsing helpers: parseTZ passes an ISO-8601 string to TimeUtils.parseTZ, and parseHMS turns
 * a colon-separated clock time into milliseconds.
 */
package com.fendavan.sdk.tools;

public class RokoTimeTools {

    public static long parseTZ(String isoDate) {
        return TimeUtils.parseTZ(isoDate);
    }

    /**
     * Milliseconds since midnight of "HH:mm:ss", e.g. "23:59:59" gives 86399000; missing parts
     * count as 0.
     */
    public static long parseHMS(String time) {
        String[] parts = time.trim().split(":");
        long millis = 0;
        long[] units = {3600000L, 60000L, 1000L};
        // Parts past the third are ignored, so "01:00:00:99" gives 3600000. A part that is not a
        // number throws NumberFormatException.
        for (int i = 0; i < parts.length && i < units.length; i++) {
            millis += Long.parseLong(parts[i].trim()) * units[i];
        }
        return millis;
    }
}
