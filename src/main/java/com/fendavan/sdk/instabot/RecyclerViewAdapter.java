/*
 * Shows a list of chat balloons in a RecyclerView and styles each one from the response's message
 * style. getItemViewType returns the balloon type's ordinal, and onCreateViewHolder maps it to a
 * layout: 0 inflates the bot layout and 1 the user layout. onBindViewHolder then fills that
 * holder. A bot balloon not yet marked animated first shows a typing animation for one second.
 * After that the message appears, and the flag is set so later binds show the text at once.
 */
package com.fendavan.sdk.instabot;

import android.graphics.LightingColorFilter;
import android.graphics.drawable.AnimationDrawable;
import android.graphics.drawable.Drawable;
import android.os.Handler;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.fendavan.sdk.R;
import com.fendavan.sdk.tools.RokoColorUtils;

import java.util.List;

public class RecyclerViewAdapter extends RecyclerView.Adapter {

    /**
     * Milliseconds, the unit postDelayed expects, that the typing indicator stays before the
     * message is revealed.
     */
    private static final int TYPING_ANIMATION_DURATION = 1000;
    private List<Balloon> list;
    private InstabotResponse.Data.MessageStyle scheme;
    private String applicationName;

    public RecyclerViewAdapter(List<Balloon> list, InstabotResponse.Data data) {
        this.list = list;
        this.scheme = data.messageStyle;
        this.applicationName = data.applicationName;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {

        // A view type other than 0 or 1 keeps this empty View, so none of the holder's lookups
        // find a view in it.
        View view = new View(parent.getContext());

        switch (viewType) {
            case 0:
                view = LayoutInflater.from(parent.getContext()).inflate(R.layout.instabot_bot_chat_balloon, parent, false);
                break;
            case 1:
                view = LayoutInflater.from(parent.getContext()).inflate(R.layout.instabot_user_chat_balloon, parent, false);
                break;
        }
        return new BalloonViewHolder(this, view);
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        final Balloon balloon = list.get(position);
        final BalloonViewHolder balloonHolder = (BalloonViewHolder) holder;

        balloonHolder.messageView.setText(balloon.message);
        if (balloon.font != null) {
            balloonHolder.messageView.setTypeface(balloon.font);
        }

        switch (balloon.type) {
            case BOT:
                // The flag is kept on the balloon, not the holder, so once it is set a recycled
                // holder shows the text straight away and the animation is not replayed.
                if (!balloon.animated) {
                    balloonHolder.messageView.setVisibility(View.GONE);
                    balloonHolder.typingView.setVisibility(View.VISIBLE);
                    ((AnimationDrawable) balloonHolder.typingView.getDrawable()).start();
                    // The Handler is created on the thread that binds, the UI thread, so the
                    // reveal also runs there once the delay has passed.
                    new Handler().postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            balloonHolder.typingView.setVisibility(View.GONE);
                            balloonHolder.messageView.setVisibility(View.VISIBLE);
                            balloon.animated = true;
                        }
                    }, TYPING_ANIMATION_DURATION);
                } else {
                    balloonHolder.typingView.setVisibility(View.GONE);
                    balloonHolder.messageView.setVisibility(View.VISIBLE);
                }

                // With useChatIcon the balloon's own drawable is used; otherwise a text icon shows
                // the first character of the application name.
                if (scheme.useChatIcon) {
                    balloonHolder.imageIcon.setImageDrawable(balloon.icon);
                    balloonHolder.imageIcon.setVisibility(View.VISIBLE);
                    balloonHolder.textIcon.setVisibility(View.GONE);
                } else {
                    // substring(0, 1) needs an applicationName of at least one character; an empty
                    // name throws StringIndexOutOfBoundsException.
                    balloonHolder.textIcon.setText(applicationName.substring(0, 1));
                    balloonHolder.imageIcon.setVisibility(View.GONE);
                    balloonHolder.textIcon.setVisibility(View.VISIBLE);
                }

                Drawable d = balloonHolder.messageView.getBackground();
                // A LightingColorFilter with multiply 0 turns each pixel's RGB into the add color
                // and leaves alpha unchanged, so the balloon shape is filled with the dialogue
                // color.
                d.setColorFilter(new LightingColorFilter(0, RokoColorUtils.getColor(scheme.dialogueColor)));
                balloonHolder.messageView.setBackground(d);
                balloonHolder.messageView.setTextColor(RokoColorUtils.getColor(scheme.dialogueTextColor));
                break;
            // Any type other than BOT gets the user colors, with no icon or typing handling.
            default:
                Drawable d1 = balloonHolder.messageView.getBackground();
                d1.setColorFilter(new LightingColorFilter(0, RokoColorUtils.getColor(scheme.userDialogueColor)));
                balloonHolder.messageView.setBackground(d1);
                balloonHolder.messageView.setTextColor(RokoColorUtils.getColor(scheme.userDialogueTextColor));
                break;
        }
    }

    @Override
    public int getItemViewType(int position) {
        // The ordinal ties the enum's declaration order to the 0 and 1 cases in
        // onCreateViewHolder.
        return list.get(position).type.ordinal();
    }

    @Override
    public int getItemCount() {
        return list.size();
    }
}
