/*
 * Turns a tap on a cell of the share-channel grid into a send request. The tapped item is read
 * back from the grid's adapter as a channel, and its channel type goes to the owning controller's
 * share manager.
 */
package com.fendavan.sdk.share;

import android.view.View;
import android.widget.AdapterView;

import com.fendavan.sdk.base.RokoShareChannel;

class RokoShareChannelItemClickListener implements AdapterView.OnItemClickListener{
	
	final RokoShareViewController controller;

	RokoShareChannelItemClickListener (RokoShareViewController controller){
		this.controller = controller;
	}

    @Override
	public void onItemClick(AdapterView<?> parent, View v, int position, long id){
        // The adapter is filled with RokoShareChannel objects in setShareScheme, which is why this
        // cast holds.
        RokoShareChannel channel = (RokoShareChannel) parent.getItemAtPosition(position);
    	controller.shareManager.send(channel.getChannelType());
    }
}
