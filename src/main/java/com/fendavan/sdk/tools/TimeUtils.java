package com.fendavan.sdk.tools;

import android.text.TextUtils;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Locale;

public class TimeUtils {
    private static final String[] ISO_FORMATS = {
            "yyyy-MM-dd'T'HH:mm:ss.SSSXXX", "yyyy-MM-dd'T'HH:mm:ssXXX", "yyyy-MM-dd'T'HH:mmXXX", "yyyy-MM-ddXXX"};

    /**
     * Milliseconds since the epoch of an ISO-8601 time with its zone, e.g.
     * "2026-12-17T21:00:00.000Z" or "2026-12-17T22:00:00+01:00". No time at all means no limit
     * (Long.MAX_VALUE); a time that can't be read counts as long past (0).
     */
    public static long parseTZ(String isoDate) {
        if (TextUtils.isEmpty(isoDate)) {
            return Long.MAX_VALUE;
        }
        for (String format : ISO_FORMATS) {
            try {
                return new SimpleDateFormat(format, Locale.US).parse(isoDate).getTime();
            } catch (ParseException e) {
                // try the next, shorter form
            }
        }
        return 0;
    }
}
