/*
 * Backs the share grid with a list of share channels, filled through addAll before the activity
 * sets the adapter. getView reuses recycled tiles through a ViewHolder kept in the view tag. It
 * records the bound channel on that holder, which is how ShareClickListener learns which channel a
 * tapped tile stands for. Icons come from the channel's drawable when present, otherwise from the
 * first URL of its image group through the shared downloader.
 */
package com.fendavan.sdk.push.inapp;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;

import com.fendavan.sdk.R;
import com.fendavan.sdk.base.RokoShareChannel;
import com.fendavan.sdk.http.ImageDownloadManager;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

class InAppChannelAdapter extends BaseAdapter {

    private LayoutInflater inflater;
    private List<RokoShareChannel> mList;
    private ImageDownloadManager fetcher;

    public InAppChannelAdapter(Context ctx, ImageDownloadManager downloaderManager) {
        mList = new ArrayList<>();
        inflater = (LayoutInflater) ctx.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        fetcher = downloaderManager;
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
        // Item ids are simply positions.
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder holder;
        // A tile is inflated only when no recycled view is offered; otherwise its holder comes
        // back from the tag.
        if (convertView == null) {
            holder = new ViewHolder();
            convertView = inflater.inflate(R.layout.channel_item, parent, false);
            holder.image = (ImageView) convertView.findViewById(R.id.share_item_id);

            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }

        RokoShareChannel channel = mList.get(position);
        // Reassigned on every bind, so a recycled tile always reports the channel it currently
        // shows.
        holder.channel = channel;

        if (channel.imageDrawable != null) {
            holder.image.setImageDrawable(channel.imageDrawable);
        } else {
            // A download starts only when the group has at least one file and its first URL is
            // non-null.
            if (channel.imageFileGroup != null
                    && channel.imageFileGroup.files != null
                    && channel.imageFileGroup.files.size() > 0) {
                String url = channel.imageFileGroup.getFirstUrl();
                if (url != null) {
                    fetcher.loadImage(url, holder.image);
                }
            }
        }
        return convertView;
    }

    public void addAll(Collection<RokoShareChannel> channels) {
        // Appends without notifyDataSetChanged; the activity calls this before setAdapter, so the
        // grid sees the full list.
        mList.addAll(channels);
    }

    public class ViewHolder {
        RokoShareChannel channel;
        ImageView image;

        protected ViewHolder() {
        }
    }
}
