/*
 * Holds the views of one chat balloon row. They are looked up by id once, when the row is created,
 * so the adapter can set text, icons and visibility on each bind without searching the layout
 * again.
 */
package com.fendavan.sdk.instabot;

import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.fendavan.sdk.R;

class BalloonViewHolder extends RecyclerView.ViewHolder {
    final RecyclerViewAdapter adapter;
    ImageView imageIcon, typingView;
    TextView textIcon, messageView;

    BalloonViewHolder(RecyclerViewAdapter adapter, View itemView) {
        super(itemView);
        this.adapter = adapter;
        // Both balloon layouts are searched with these same ids, so each layout must declare all
        // four views.
        imageIcon = (ImageView) itemView.findViewById(R.id.imageIcon);
        textIcon = (TextView) itemView.findViewById(R.id.textIcon);
        messageView = (TextView) itemView.findViewById(R.id.balloon);
        typingView = (ImageView) itemView.findViewById(R.id.typingView);
    }

}
