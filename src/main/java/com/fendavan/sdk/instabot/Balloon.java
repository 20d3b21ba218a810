/*
 * Holds one message entry tagged BOT or USER, with its text, icon and font. The constructor leaves
 * animated at false until a caller sets it.
 */
package com.fendavan.sdk.instabot;

import android.graphics.Typeface;
import android.graphics.drawable.Drawable;

public class Balloon {
    enum Type {
        BOT, USER
    }

    public Type type;
    public String message;
    public Drawable icon;
    public Typeface font;
    public boolean animated;

    public Balloon(Type type, String message, Drawable icon, Typeface font) {
        this.type = type;
        this.message = message;
        this.icon = icon;
        this.font = font;
    }
}
