package com.fendavan.sdk.tools;

import android.text.TextUtils;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Locale;

public class TimeUtils {
    private static final String[] ISO_FORMATS = {
            "yyyy-MM-dd'T'HH:mm:ss.SSSZ", "yyyy-MM-dd'T'HH:mm:ssZ", "yyyy-MM-dd'T'HH:mmZ", "yyyy-MM-ddZ"};

    /**
     * Milliseconds since the epoch of an ISO-8601 time with its zone, e.g.
     * "2026-12-17T21:00:00.000Z" or "2026-12-17T22:00:00+01:00". No time at all means no limit
     * (Long.MAX_VALUE); a time that can't be read counts as long past (0).
     */
    public static long parseTZ(String isoDate) {
        if (TextUtils.isEmpty(isoDate)) {
            return Long.MAX_VALUE;
        }
        // the zone as the Z pattern reads it: "Z" is "+0000", "+01:00" is "+0100"
        String date = isoDate.replaceFirst("Z$", "+0000").replaceFirst("([+-]\\d\\d):(\\d\\d)$", "$1$2");
        for (String format : ISO_FORMATS) {
            try {
                return new SimpleDateFormat(format, Locale.US).parse(date).getTime();
            } catch (ParseException e) {
                // try the next, shorter form
            }
        }
        return 0;
    }
}
