package com.fendavan.sdk.base;

import com.fendavan.sdk.tools.RokoColorUtils;

import java.io.Serializable;

/**
 * Text size and colour as the server sends them.
 */
public class TextFont implements Serializable {
    private static final long serialVersionUID = 1L;

    public float size;
    public String color;

    public int getColor() {
        return RokoColorUtils.getColor(color);
    }
}
