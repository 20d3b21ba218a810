package com.fendavan.sdk.base;

import android.graphics.drawable.Drawable;

import java.io.Serializable;

/**
 * The close and done controls of a share dialog, each as text or image.
 */
public class Navigation implements Serializable {
    private static final long serialVersionUID = 1L;

    public boolean closeButtonEnabled;
    public boolean useTextForCloseButton;
    public String closeButtonText;
    public TextFont closeButtonTextFont;
    public ImageFileGroup closeButtonImageFileGroup;
    public transient Drawable closeButtonDrawable;
    public boolean doneButtonEnabled;
    public boolean useTextForDoneButton;
    public String doneButtonText;
    public TextFont doneButtonTextFont;
    public ImageFileGroup doneButtonImageFileGroup;
}
