package com.fendavan.sdk.tools;

import android.graphics.Color;

/**
 * Turns the server's colour strings ("#RRGGBB", "#AARRGGBB", or a colour name) into colours.
 */
public class RokoColorUtils {

    /**
     * A missing or unreadable colour gives black, so text and backgrounds still show.
     */
    public static int getColor(String color) {
        if (color == null) {
            return Color.BLACK;
        }
        String value = color.trim();
        if (!value.startsWith("#") && value.matches("[0-9a-fA-F]{6}|[0-9a-fA-F]{8}")) {
            value = "#" + value;
        }
        try {
            return Color.parseColor(value);
        } catch (IllegalArgumentException e) {
            return Color.BLACK;
        }
    }
}
