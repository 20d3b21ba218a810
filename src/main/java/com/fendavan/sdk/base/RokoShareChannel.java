package com.fendavan.sdk.base;

import android.graphics.drawable.Drawable;

import com.fendavan.sdk.share.RokoShareChannelType;

import java.io.Serializable;

/**
 * One share channel of a share scheme: its type, whether it is offered, its texts and its icon.
 */
public class RokoShareChannel implements Serializable {
    private static final long serialVersionUID = 1L;

    public String channelType;
    public boolean enabled;
    public boolean isSubjectFromSource;
    public String subjectText;
    public String headerText;
    public String bodyText;
    public String footerText;
    public ImageFileGroup imageFileGroup;
    public transient Drawable imageDrawable;

    public RokoShareChannelType getChannelType() {
        return RokoShareChannelType.getByString(channelType);
    }
}
