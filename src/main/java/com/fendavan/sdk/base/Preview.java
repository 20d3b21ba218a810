package com.fendavan.sdk.base;

import android.net.Uri;

import java.io.Serializable;

/**
 * The top part of a share dialog: prompt, static text and image, and the file to share.
 */
public class Preview implements Serializable {
    private static final long serialVersionUID = 1L;

    public String promptText;
    public TextFont promptTextFont;
    public String staticText;
    public TextFont staticTextFont;
    public boolean useStaticMode;
    public ImageFileGroup staticImageFileGroup;
    public transient Uri previewUri;
    public transient Uri fileUri;
}
