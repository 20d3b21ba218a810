/*
 * Keeps the Balloon list and the current conversation tree alive across activity recreation:
 * setRetainInstance(true) in onCreate makes Android keep this same fragment instance. The list
 * starts empty rather than null.
 */
package com.fendavan.sdk.instabot;

import android.app.Fragment;
import android.os.Bundle;

import java.util.ArrayList;
import java.util.List;

public class DataFragment extends Fragment {
    // data object we want to retain
    List<Balloon> items = new ArrayList<Balloon>();

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // retain this fragment
        setRetainInstance(true);
    }

    InstabotResponse.Data.ConversationTree currentTree;

    public InstabotResponse.Data.ConversationTree getCurrentTree() {
        return currentTree;
    }

    public void setCurrentTree(InstabotResponse.Data.ConversationTree currentTree) {
        this.currentTree = currentTree;
    }

    public List<Balloon> getItems() {
        return items;
    }

    /**
     * Replaces the list reference itself, so a list obtained earlier from getItems no longer
     * reflects what this fragment holds.
     */
    public void setItems(List<Balloon> items) {
        this.items = items;
    }
}
