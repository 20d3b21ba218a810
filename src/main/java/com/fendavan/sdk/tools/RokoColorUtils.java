package com.fendavan.sdk.tools;

import android.graphics.Color;

/**
 * Turns the server's colour strings ("#RRGGBB", "#AARRGGBB", or a colour name) into colours.
 */
public class RokoColorUtils {

    public static int getColor(String color) {
        return Color.parseColor(color);
    }
}
