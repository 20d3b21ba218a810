/*
 * Supplies one icon view per referral share channel for a list or grid, with the channels added
 * through addAll. Rows are recycled through a ViewHolder. Each row shows the channel's own
 * drawable when it has one; otherwise the image download manager loads the first URL of the
 * channel's image file group into the row's ImageView.
 */
package com.fendavan.sdk.referrals.invite;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;

import com.fendavan.sdk.R;
import com.fendavan.sdk.RokoMobi;
import com.fendavan.sdk.base.RokoReferralsChannel;
import com.fendavan.sdk.http.ImageDownloadManager;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

public class InviteFriendsShareChannelAdapter extends BaseAdapter {

    private List<RokoReferralsChannel> mList = new ArrayList<>();
    /**
     * The inflater comes from the SDK singleton's application context when the field is
     * initialized, so RokoMobi must already be set up before an adapter is created.
     */
    private LayoutInflater inflater = (LayoutInflater) RokoMobi.getInstance().getApplicationContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
    private ImageDownloadManager fetcher;

    public InviteFriendsShareChannelAdapter(ImageDownloadManager imageDownloadManager) {
        this.fetcher = imageDownloadManager;
    }

    @Override
    public int getCount() {
        return mList.size();
    }

    @Override
    public Object getItem(int position) {
        return mList.get(position);
    }

    @Override
    public long getItemId(int position) {
        // The position is used as the id, so an item's id changes whenever the list before it
        // changes.
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder holder;
        if (null == convertView) {
            holder = new ViewHolder();
            convertView = inflater.inflate(R.layout.channel_item_referrals, parent, false);
            holder.image = (ImageView) convertView.findViewById(R.id.referrals_item_id);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }

        RokoReferralsChannel channel = mList.get(position);
        // A recycled row must not keep the icon of the channel it showed before.
        holder.image.setImageDrawable(null);

        if (channel.imageDrawable != null) {
            holder.image.setImageDrawable(channel.imageDrawable);
        }
        else if  (channel.imageFileGroup != null && channel.imageFileGroup.files != null && channel.imageFileGroup.files.size() > 0) {
            String url = channel.imageFileGroup.getFirstUrl();
            if (url != null) {
                fetcher.loadImage(url, holder.image);
            }
        }
        return convertView;
    }

    class ViewHolder {
        ImageView image;
    }

    /**
     * Appends every channel without checking for duplicates, so adding the same channels twice
     * lists them twice. It does not notify the view of the change.
     */
    public void addAll(Collection<RokoReferralsChannel> channelList) {
        mList.addAll(channelList);
    }
}
