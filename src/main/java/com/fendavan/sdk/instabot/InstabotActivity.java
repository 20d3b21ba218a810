/*
 * Runs a chat-style dialogue whose script is a tree of nodes, looked up in a static map by the
 * "conversationId" intent extra. Showing a node adds a bot balloon to the RecyclerView list and,
 * after a typing delay, binds up to two of the node's actions to the bottom buttons. A click logs
 * the input, then either descends to the child node (textPrompt) or leaves through another
 * activity, a link, a share or close. The balloon list and current node live in a retained
 * fragment tagged "data", so a restart resumes without adding the bot balloon again. The static
 * postAction and sessionEndTrigger let outside code run a deferred follow-up or the session-end
 * log, each at most once.
 */
package com.fendavan.sdk.instabot;

import android.app.Activity;
import android.app.FragmentManager;
import android.content.Intent;
import android.content.res.AssetManager;
import android.graphics.LightingColorFilter;
import android.graphics.Typeface;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import com.google.gson.Gson;
import com.fendavan.sdk.R;
import com.fendavan.sdk.RokoMobi;
import com.fendavan.sdk.analytics.Event;
import com.fendavan.sdk.analytics.RokoLogger;
import com.fendavan.sdk.http.RokoHttp;
import com.fendavan.sdk.instabot.InstabotResponse.Data;
import com.fendavan.sdk.instabot.InstabotResponse.Data.ConversationTree;
import com.fendavan.sdk.instabot.InstabotResponse.Data.ConversationTree.Action;
import com.fendavan.sdk.instabot.InstabotResponse.Data.MessageStyle;
import com.fendavan.sdk.share.RokoShare;
import com.fendavan.sdk.tools.RokoColorUtils;
import com.fendavan.sdk.tools.ThreadUtils;

import java.io.InputStream;
import java.net.URL;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class InstabotActivity extends Activity {

    final static String TAG = InstabotActivity.class.getSimpleName();
    /**
     * Delay in milliseconds passed to Handler.postDelayed, so the answer buttons appear one second
     * after a new bot balloon.
     */
    private static final long TYPING_ANIMATION_DURATION = 1000;

    LinearLayout bottomButtons;
    ImageView delimiter;
    Button btLeft, btRight, btClose;
    /**
     * Shared with the adapter; on restore it is replaced by the fragment's list before the adapter
     * is built, so the adapter sees the restored balloons.
     */
    List<Balloon> items = new ArrayList<Balloon>();
    RecyclerViewAdapter adapter;
    RecyclerView recyclerView;
    RelativeLayout rootView;
    MessageStyle scheme;
    Typeface bottomButtonsFont;
    Drawable icon;
    Typeface messageTextFont;

    /**
     * Read by the click listener and the close paths for logging; expandTree keeps
     * conversationNodeId and questionText in step with the node on screen.
     */
    long conversationId;
    long conversationNodeId;
    String questionText;
    /**
     * System.nanoTime at onCreate; elapsed seconds use integer division, e.g. 2,700,000,000 ns
     * gives 2.
     */
    long currentInstabotTime;
    /**
     * Static, so it spans activity instances: onCreate sets it only while it is 0, and only the
     * session-end trigger resets it.
     */
    static long sessionTime;
    /**
     * Stays true until the first button click, so logged events can tell the opening answer from
     * later ones.
     */
    boolean isInitialQuestion = true;
    /**
     * False after a restore, because the current node's balloon is already in the restored list; a
     * textPrompt click sets it back to true for the child node.
     */
    boolean showBotBalloon = true;

    ConversationTree conversationTree;
    ConversationTree currentTree;

    /**
     * Armed by applyPostAction for share actions; run and cleared by doPostAction, and also
     * cleared in onDestroy.
     */
    private static PostAction postAction;
    private static SessionEnd sessionEndTrigger;

    /**
     * Clearing after the run makes any later call a no-op until a new action is armed.
     */
    public static void doPostAction() {
        if (postAction != null) {
            postAction.doAction();
            postAction = null;
        }
    }

    /**
     * Same run-once rule as doPostAction: the first call logs the session end and drops the
     * trigger.
     */
    public static void fireSessionEndEvent() {
        if (sessionEndTrigger != null) {
            sessionEndTrigger.fireEvent();
            sessionEndTrigger = null;
        }
    }

    private DataFragment dataFragment;

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        // Keep the list items and the current tree in the retained fragment so they survive a configuration change
        dataFragment.setItems(items);
        dataFragment.setCurrentTree(currentTree);

        super.onSaveInstanceState(outState);
    }

    @Override
    public void onBackPressed() {
        // Logs the close with the current node and whole seconds since onCreate before the normal
        // back handling finishes the activity.
        RokoLogger.addEvents(new Event("_ROKO.Conversation.Closed")
                .set("conversationId", conversationId)
                .set("conversationNodeId", conversationNodeId)
                .set("timeInApp", (System.nanoTime() - currentInstabotTime) / 1000000000)
                .set("isInitialQuestion", isInitialQuestion)
        );
        currentInstabotTime = 0;
        super.onBackPressed();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The theme is set before setContentView so the layout inflates with it.
        setTheme(R.style.InstabotTheme);
        setContentView(R.layout.instabot_layout);

        // Replaced on each onCreate and captures this instance's conversationId; zeroing
        // sessionTime lets the next onCreate start a new session clock.
        sessionEndTrigger = new SessionEnd() {
            @Override
            public void fireEvent() {
                RokoLogger.addEvents(new Event("_ROKO.Conversation.SessionEnded")
                        .set("conversationId", conversationId)
                        .set("timeInApp", (System.nanoTime() - sessionTime) / 1000000000)
                );
                sessionTime = 0;
            }
        };

        rootView = (RelativeLayout) findViewById(R.id.instabot);
        recyclerView = (RecyclerView) findViewById(R.id.chat);

        bottomButtons = (LinearLayout) findViewById(R.id.bottomButtons);
        btLeft = (Button) findViewById(R.id.btLeft);
        btRight = (Button) findViewById(R.id.btRight);
        btClose = (Button) findViewById(R.id.btClose);
        delimiter = (ImageView) findViewById(R.id.delimiter);

        // All controls start hidden; applyScheme shows the close button, and the delayed runnable
        // in expandTree shows the answer buttons.
        btLeft.setVisibility(View.GONE);
        btRight.setVisibility(View.GONE);
        btClose.setVisibility(View.GONE);
        delimiter.setVisibility(View.GONE);

        AssetManager am = getAssets();
        // The fonts are optional: each is loaded only if that file exists under assets/fonts;
        // otherwise the field stays null and the default typeface is used, and a listing failure
        // is only printed.
        try {
            // TODO don't use directly Assets used by developer code!
            List fonts = Arrays.asList(am.list("fonts"));

            if (fonts.contains("HelveticaNeueBold.ttf"))
                bottomButtonsFont = Typeface.createFromAsset(getAssets(), "fonts/HelveticaNeueBold.ttf");

            if (fonts.contains("HelveticaNeue.ttf"))
                messageTextFont = Typeface.createFromAsset(getAssets(), "fonts/HelveticaNeue.ttf");

        } catch (Exception e) {
            e.printStackTrace();
        }

        // Both extras default to 0 when missing, so a missing id gives a failed lookup unless the
        // map holds key 0.
        conversationId = getIntent().getLongExtra("conversationId", 0);
        long eventActionId = getIntent().getLongExtra("eventActionId", 0);

        Data data = Instabot.instabots.get(conversationId);
        // An unknown id logs the map contents and finishes; none of the setup below runs.
        if (data == null) {
            Log.e(TAG, "Can't open Instabot with conversationId: " + conversationId + ".\n Instabot dump:\n" +
                    Instabot.instabots.toString());
            finish();
        } else {
            scheme = data.messageStyle;
            conversationTree = data.conversationTree;

            // Notify that instabot was successfully downloaded to phone
            String url = String.format(RokoMobi.getSettings().apiUrl +
                    "/instabot/conversations/%d/markAsSentCmd?applicationSessionUUID=%s", conversationId, RokoMobi.getSettings().getSessionId());
            // The event action id is sent only when positive, so the default 0 leaves the URL
            // without it.
            if (eventActionId > 0)
                url += "&eventActionId=" + eventActionId;
            RokoHttp.POST(url, null, null);
            RokoLogger.updateEventActions();

            RokoLogger.addEvents(new Event("_ROKO.Conversation.Sent").set("conversationId", conversationId));

            btClose.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    RokoLogger.addEvents(new Event("_ROKO.Conversation.Closed")
                            .set("conversationId", conversationId)
                            .set("conversationNodeId", conversationNodeId)
                            .set("timeInApp", (System.nanoTime() - currentInstabotTime) / 1000000000)
                            .set("isInitialQuestion", isInitialQuestion)
                    );
                    finish();
                }
            });

            // find the retained fragment on activity restarts
            FragmentManager fm = getFragmentManager();
            // A fragment already present under "data" means this is a restart, so its saved state
            // is used instead of a fresh start.
            dataFragment = (DataFragment) fm.findFragmentByTag("data");

            // create the fragment and data the first time
            if (dataFragment == null) {
                // add the fragment
                dataFragment = new DataFragment();
                fm.beginTransaction().add(dataFragment, "data").commit();
            } else {
                // Восстановим элементы списка
                items = dataFragment.getItems();
                currentTree = dataFragment.getCurrentTree();
                // The restored list already holds the current node's balloon, so expandTree must
                // not add it again.
                showBotBalloon = false;
            }

            // On a first launch, or if no tree was saved, the dialogue starts at the root node.
            if (currentTree == null)
                currentTree = conversationTree;

            adapter = new RecyclerViewAdapter(items, data);

            // The icon is fetched off the UI thread, only when enabled and the file group is
            // present, and only from the first file's URL; a failed download leaves icon null.
            if (scheme.useChatIcon && scheme.chatIconFileGroup != null) {
                // Если загрузка иконки долго-то заняла, то продолжаем после загрузки работать с иконкой
                ThreadUtils.runOnBackground(new Runnable() {
                    @Override
                    public void run() {
                        if (scheme.chatIconFileGroup.files[0].file.url != null) {
                            try {
                                InputStream is = (InputStream) new URL(scheme.chatIconFileGroup.files[0].file.url).getContent();
                                icon = Drawable.createFromStream(is, "instaicon");
                                is.close();
                                // The balloons are set on the UI thread, which adds them.
                                runOnUiThread(new Runnable() {
                                    public void run() {
                                        for (Balloon b : items) {
                                            b.icon = icon;
                                        }
                                        adapter.notifyDataSetChanged();
                                    }
                                });
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                        }
                    }
                });
            }
            LinearLayoutManager llm = new LinearLayoutManager(this);
            // Stacking from the end keeps the newest messages anchored at the bottom, as in a
            // chat.
            llm.setStackFromEnd(true);
            recyclerView.setLayoutManager(llm);
            recyclerView.setAdapter(adapter);
            // applyScheme ends by calling expandTree, which notifies the adapter and scrolls, so
            // the adapter and layout manager must be set first.
            applyScheme(scheme);

            currentInstabotTime = System.nanoTime();
            if (sessionTime == 0)
                sessionTime = System.nanoTime();
        }
    }

    /**
     * Colors the screen from the style strings; the close button becomes visible only when its
     * text is non-empty.
     */
    private void applyScheme(MessageStyle messageStyle) {
        rootView.setBackgroundColor(RokoColorUtils.getColor(messageStyle.backgroundColor));

        if (messageStyle.closeButtonText != null && !messageStyle.closeButtonText.isEmpty()) {
            btClose.setVisibility(View.VISIBLE);
            btClose.setText(messageStyle.closeButtonText);
            btClose.setTextColor(RokoColorUtils.getColor(messageStyle.closeButtonTextColor));
        }

        bottomButtons.setBackgroundColor(RokoColorUtils.getColor(messageStyle.inputButtonColor));
        btLeft.setTextColor(RokoColorUtils.getColor(messageStyle.inputButtonTextColor));
        btRight.setTextColor(RokoColorUtils.getColor(messageStyle.inputButtonTextColor));

        if (bottomButtonsFont != null) {
            btLeft.setTypeface(bottomButtonsFont);
            btRight.setTypeface(bottomButtonsFont);
        }

        // Multiplying by 0 and adding the color replaces the delimiter's RGB with the button text
        // color, so the line matches the button labels.
        LightingColorFilter lcf = new LightingColorFilter(0x00000000, RokoColorUtils.getColor(messageStyle.inputButtonTextColor));
        delimiter.setColorFilter(lcf);

        // On a restore this shows the saved node, not the root.
        expandTree(currentTree);
    }

    /**
     * Makes the node current for logging, optionally adds its balloon, then after the pause binds
     * its actions; the node must have at least one action, since actions[0] is read
     * unconditionally.
     */
    final void expandTree(final ConversationTree tree) {

        currentTree = tree;
        conversationNodeId = tree.objectId;
        questionText = tree.messageText;

        // Emulate delay before showing new message
        long pause = 0;
        // When no balloon is added the pause stays 0, so on a restore the buttons come back on the
        // next message loop.
        if (showBotBalloon) {
            Balloon b = new Balloon(Balloon.Type.BOT, tree.messageText, icon, messageTextFont);
            items.add(b);
            adapter.notifyItemInserted(items.size() - 1);
            recyclerView.scrollToPosition(items.size() - 1);
            pause = TYPING_ANIMATION_DURATION;
        }

        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                btLeft.setVisibility(View.VISIBLE);
                // The first action always goes on the left and the second on the right; actions
                // after index 1 are never shown, and a null entry hides its button.
                applyActionToButton(tree.actions[0], btLeft);
                if (tree.actions.length > 1) {
                    btRight.setVisibility(View.VISIBLE);
                    delimiter.setVisibility(View.VISIBLE);
                    applyActionToButton(tree.actions[1], btRight);
                } else {
                    btRight.setVisibility(View.GONE);
                    delimiter.setVisibility(View.GONE);
                }
            }
        }, pause);
    }

    /**
     * A null action hides the button instead of binding it.
     */
    final void applyActionToButton(final Action action, Button bt) {
        if (action != null) {
            bt.setVisibility(View.VISIBLE);
            bt.setText(action.buttonText);
            bt.setOnClickListener(new InstabotOnClickListener(InstabotActivity.this, action));
        } else {
            bt.setVisibility(View.GONE);
        }
    }

    /**
     * Used only after a share: it stores the follow-up named by sharePostAction for doPostAction
     * to run later; any other value leaves postAction as it was.
     */
    final void applyPostAction(final Action action) {
        if ("appPage".equals(action.sharePostAction)) {
            postAction = new PostAction() {
                @Override
                public void doAction() {
                    startInstabotIntent(action);
                }
            };
        } else if ("link".equals(action.sharePostAction)) {
            postAction = new PostAction() {
                @Override
                public void doAction() {
                    Intent i = new Intent(Intent.ACTION_VIEW, Uri.parse(action.externalUrl));
                    startActivity(i);
                }
            };
        } else if ("close".equals(action.sharePostAction)) {
            postAction = new PostAction() {
                @Override
                public void doAction() {
                    finish();
                }
            };
        }
    }

    /**
     * Opens the activity named in the settings with the action's parameters as a JSON string
     * extra, then closes this dialogue.
     */
    final void startInstabotIntent(final Action action) {
        Intent i = new Intent(RokoMobi.getSettings().getInstabotActivity());
        i.putExtra("parameters", new Gson().toJson(action.parameters));
        startActivity(i);
        finish();
    }

    @Override
    protected void onDestroy() {
        // Drops a pending follow-up so a share started here cannot run it after this activity is
        // gone.
        postAction = null;
        super.onDestroy();
    }

    interface PostAction {

        public void doAction();

    }

    interface SessionEnd {

        public void fireEvent();

    }

    /**
     * Holds the activity and the action bound to one button, and reaches into the activity's
     * fields to log, extend the chat and navigate.
     */
    static class InstabotOnClickListener implements View.OnClickListener {

        private Action action;
        final InstabotActivity activity;

        public InstabotOnClickListener(InstabotActivity activity, Action action) {
            this.activity = activity;
            this.action = action;
        }

        @Override
        public void onClick(View view) {

            // Every click is logged first with the current node and question, before the branch on
            // the action type.
            RokoLogger.addEvents(new Event("_ROKO.Conversation.UserInput")
                    .set("conversationId", activity.conversationId)
                    .set("conversationNodeId", activity.conversationNodeId)
                    .set("conversationActionId", action.objectId)
                    .set("isInitialQuestion", activity.isInitialQuestion)
                    .set("questionText", activity.questionText)
                    .set("buttonText", action.buttonText)
            );
            // Any action type other than textPrompt ends the dialogue, so only those are logged as
            // completed.
            activity.isInitialQuestion = false;
            if (!"textPrompt".equals(action.actionType)) {
                RokoLogger.addEvents(new Event("_ROKO.Conversation.Completed")
                        .set("conversationId", activity.conversationId)
                        .set("timeInApp", (System.nanoTime() - activity.currentInstabotTime) / 1000000000)
                );
            }

            // The button text is echoed as a user balloon; the buttons turn INVISIBLE, which keeps
            // their layout space, until the child node's delayed runnable shows them again.
            if ("textPrompt".equals(action.actionType)) {
                Balloon b = new Balloon(Balloon.Type.USER, action.buttonText, activity.icon, activity.messageTextFont);
                activity.items.add(b);
                activity.adapter.notifyItemInserted(activity.items.size() - 1);
                activity.recyclerView.scrollToPosition(activity.items.size() - 1);

                activity.showBotBalloon = true;
                activity.btLeft.setVisibility(View.INVISIBLE);
                activity.btRight.setVisibility(View.INVISIBLE);
                activity.delimiter.setVisibility(View.INVISIBLE);
                activity.expandTree(action.childNode);
            } else if ("appPage".equals(action.actionType)) {
                activity.startInstabotIntent(action);
            } else if ("share".equals(action.actionType)) {

                // The share screen opens, and the follow-up after sharing is armed for
                // doPostAction.
                new RokoShare(activity, String.valueOf(action.objectId)).show(activity, true);
                activity.applyPostAction(action);
            } else if ("link".equals(action.actionType)) {
                // A URL that no activity can open is only logged; the finally block closes the
                // dialogue in both cases.
                try {
                    Intent i = new Intent(Intent.ACTION_VIEW, Uri.parse(action.externalUrl));
                    activity.startActivity(i);
                } catch (Exception e) {
                    Log.e(InstabotActivity.TAG, "incorrect url: " + action.externalUrl, e);
                }
                finally {
                    activity.finish();
                }
            } else if ("close".equals(action.actionType)) {
                activity.finish();
            }

        }
    }
}
