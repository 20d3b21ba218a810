/*
 * Supplies channel icons to an AdapterView. Each row is an inflated channel_item whose ImageView
 * shows either the channel's drawable in memory or the first URL of its image file group, loaded
 * through the ImageDownloadManager passed in. Rows are reused through a ViewHolder stored in the
 * view's tag, and addAll is the only way to add items.
 */
package com.fendavan.sdk.share;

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

class RokoShareChannelAdapter extends BaseAdapter{

    /**
     * Stored on the row with setTag so that reused rows skip findViewById.
     */
    private static class ViewHolder {
        ImageView image;
    }

    private List<RokoShareChannel> mList = new ArrayList<RokoShareChannel>();
    private LayoutInflater inflater;
    private ImageDownloadManager fetcher;

    public RokoShareChannelAdapter(Context context, ImageDownloadManager fetcher) {
        this.inflater =  (LayoutInflater)context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        this.fetcher = fetcher;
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
        // Ids are list positions, not channel identities.
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder holder;
        if (convertView == null) {
            holder = new ViewHolder();

            // Inflated with attachToRoot false because the AdapterView attaches the row itself.
            convertView = inflater.inflate(R.layout.channel_item, parent, false);
            holder.image = (ImageView) convertView.findViewById(R.id.share_item_id);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder)convertView.getTag();
        }
        RokoShareChannel model = mList.get(position);
        // A recycled row must not keep the icon of the channel it showed before.
        holder.image.setImageDrawable(null);

        // A drawable takes priority; a remote image is requested only when the file group has at
        // least one file and a non-null first URL.
        if (model.imageDrawable != null) {
            holder.image.setImageDrawable(model.imageDrawable);
        } else if (model.imageFileGroup != null && model.imageFileGroup.files != null && model.imageFileGroup.files.size() > 0) {

            String imagePath = model.imageFileGroup.getFirstUrl();
            if (imagePath != null)
                fetcher.loadImage(imagePath, holder.image);
        }


        return convertView;
    }

    /**
     * Appends to the current list and keeps duplicates; no change notification is sent here.
     */
    public void addAll(Collection<RokoShareChannel> channels){
        mList.addAll(channels);
    }
}
