/*
 * Routes a tap on a share tile to the activity's send method for that tile's channel type:
 * "email", "sms", "twitter" or "facebook". Any other type is ignored.
 */
package com.fendavan.sdk.push.inapp;

import android.view.View;
import android.widget.AdapterView;

import com.fendavan.sdk.base.RokoShareChannel;

class ShareClickListener implements AdapterView.OnItemClickListener {
    final InAppActivity activity;
    ShareClickListener(InAppActivity a) {
        activity = a;
    }

    @Override
    public void onItemClick(AdapterView<?> adapterView, View view, int position, long id) {
        // The tag is the holder set in getView, so the channel is the one currently bound to this
        // tile.
        InAppChannelAdapter.ViewHolder holder = (InAppChannelAdapter.ViewHolder) view.getTag();
        RokoShareChannel channel = holder.channel;
        if ("email".equals(channel.channelType)) {
            activity.sendMail(channel);
        } else if ("sms".equals(channel.channelType)) {
            activity.sendSMS(channel);
        } else if ("twitter".equals(channel.channelType)) {
            activity.sendTwitter(channel);
        } else if ("facebook".equals(channel.channelType)) {
            activity.sendFacebook(channel);
        }
    }
}
