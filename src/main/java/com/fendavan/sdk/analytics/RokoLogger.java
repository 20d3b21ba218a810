package com.fendavan.sdk.analytics;

import android.content.Context;
import android.text.TextUtils;
import android.util.Log;

import com.google.gson.Gson;
import com.fendavan.sdk.RokoMobi;
import com.fendavan.sdk.http.Response;
import com.fendavan.sdk.http.ResponseCallback;
import com.fendavan.sdk.http.RokoHttp;
import com.fendavan.sdk.instabot.Instabot;
import com.fendavan.sdk.push.inapp.InAppActivity;
import com.fendavan.sdk.push.inapp.InAppType;
import com.fendavan.sdk.tools.RokoTools;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Locale;
import java.util.Map;

/**
 * RokoLogger - tracking API.
 */
public class RokoLogger {

    private static final String TAG = "RokoLogger";
    private static final String KEY_PENDING_EVENTS = "_pending_events";
    private static final String APP_OPEN = "appOpen";

    static Context mContext;
    /**
     * Used only to pace the background thread and wake it early.
     */
    static final Object mMutex = new Object();
    /**
     * List of pending events, that wait for sending
     */
    static final List<Event> pendingEvents = new ArrayList<>();
    static Analytics analytics;
    private static Thread bgThread;
    public static long TRACKING_INTERVAL = 5 * 1000L;       // specify interval for background tracking thread; default 5 seconds
    public static int MAX_EVENTS_COUNT = 50;    // max events count in pending events list, which will cause logger to send it immediately in new batch
    public static int UPDATE_EVENT_ACTIONS_INTERVAL = 15 * 60 * 1000; // timer to update event actions
    static boolean firstEventsActionsDownloaded = false; // boolean to indicate, that event actions was downloaded

    /**
     * Add events to list of pending events
     * Logger will send events automatically
     */
    public static void addEvents(Event... events) {
        if (events != null) {
            addEvents(Arrays.asList(events));
        }
    }

    /**
     * Queued events are matched against event actions at once. Only when the queue exceeds
     * MAX_EVENTS_COUNT is the sender woken early instead of waiting out TRACKING_INTERVAL. With
     * the default of 50, the 51st queued event triggers a send.
     */
    public static void addEvents(Collection<Event> events) {

        if (events != null) {
            synchronized (pendingEvents) {
                pendingEvents.addAll(events);
                checkEventActions(events);              // check for instant event actions
                if (pendingEvents.size() > MAX_EVENTS_COUNT) {
                    // Lock order is pendingEvents then mMutex. The worker holds mMutex only while
                    // waiting and never takes pendingEvents inside it.
                    synchronized (mMutex) {
                        mMutex.notify();
                    }
                }
            }
        }
    }

    /**
     * Method, that check all eventActions for appearance of events
     * <p/>
     * This events must be processed immediately
     *
     * @param events collection of events to be checked
     */
    private static void checkEventActions(Collection<Event> events) {
        if (events != null) {
            List<ResponseEventActions.EventAction> eventActionList = RokoMobi.getSettings().eventActionList;
            for (Event event : events) {
                for (ResponseEventActions.EventAction eventAction : eventActionList) {
                    // An action without a conversation shows its notification or promo overlay.
                    // One whose conversation was already sent to the user does nothing.
                    if (eventAction.eventName.equals(event.name) && eventAction.isTimeInRange()) {
                        // Check if it is necessary to do something with this event action
                        if (eventAction.conversation == null) { // no conversation, show notification
                            showEventAction(eventAction);
                        } else if (eventAction.conversation != null && !eventAction.conversation.isSentToUser) {
                            new Instabot().show(eventAction.conversation.objectId, eventAction.objectId);
                        }
                    }
                }
            }
        }
    }


    /**
     * Filter invalid events
     *
     * @param list - list of events
     */
    private static void filterInvalidEvents(Collection<Event> list) {

        // Removes events with no name and strips properties whose key is empty or longer than 256
        // characters, the same limit as Event.set.
        Iterator<Event> iterator = list.iterator();
        while (iterator.hasNext()) {
            Event event = iterator.next();
            if (TextUtils.isEmpty(event.name)) {
                iterator.remove();
                continue;
            }

            if (event.properties != null) {
                Iterator<Map.Entry<String, Object>> it = event.properties.entrySet().iterator();
                while (it.hasNext()) {

                    Map.Entry<String, Object> entry = it.next();
                    if (TextUtils.isEmpty(entry.getKey()) || (entry.getKey().length() > 256))
                        it.remove();
                }
            }
        }
    }

    /**
     * It is meant to be run in background thread
     */
    static void sendEvents() {
        // Events stay queued until the first event-action download has succeeded.
        if (!firstEventsActionsDownloaded) {
            return;
        }

        synchronized (pendingEvents) {
            filterInvalidEvents(pendingEvents);
        }

        if (pendingEvents.size() == 0) {
            return;
        } else {
            // The batch is moved out of the queue under the lock, so events added during the
            // request go into the next batch.
            synchronized (pendingEvents) {
                analytics.events = new ArrayList<>(pendingEvents);
                pendingEvents.clear();
            }
        }

        analytics.applicationSessionUUID = RokoMobi.getSettings().getSessionId();
        // The callback works on this batch, even when a later pass has taken the next one.
        final List<Event> batch = analytics.events;
        RokoHttp.POST(RokoMobi.getSettings().apiUrl + "/events", new HashMap<String, String>(), new Gson().toJson(analytics), new ResponseCallback() {
            @Override
            public void success(Response response) {
                if (response.code == 200) {
                    new Gson().toJson(analytics);
                    batch.clear();
                    // Nothing sent is left to resend at the next start.
                    eventsStore.clearKey(KEY_PENDING_EVENTS);
                }
            }

            @Override
            public void failure(Response response) {
                Log.e(TAG, "Error " + response.code + " " + response.body);

                // Return data back
                if (response.code >= 400 && response.code < 500) {
                    batch.clear(); // Clear events, that cause error
                }

                synchronized (pendingEvents) {
                    pendingEvents.addAll(0, batch);
                }

                cache();
            }
        });
    }

    // Store pending events in db
    static void cache() {
        // Replaces the stored copy, so at most one pending entry exists under this key.
        eventsStore.clearKey(KEY_PENDING_EVENTS);
        eventsStore.addEntry(KEY_PENDING_EVENTS, new Gson().toJson(analytics));
    }

    /**
     * Start tracker
     */
    public static void start(Context context) {
        // analytics is recreated on every call, but the worker thread is started only once.
        mContext = context;

        analytics = new Analytics(); // Create default object for analytics

        //  Create background thread for tracking events
        if (bgThread == null) {
            // The loop never ends. Each pass sends, then waits up to TRACKING_INTERVAL or until
            // notified.
            bgThread = new Thread(loggerTask);
            bgThread.start();
        }

        // Initialize store of events
        eventsStore = new EventsStore(mContext);
        // Events that a failed send stored are queued again
        for (String cached : eventsStore.getValue(KEY_PENDING_EVENTS)) {
            synchronized (pendingEvents) {
                pendingEvents.addAll(new Gson().fromJson(cached, Analytics.class).events);
            }
        }
        eventsStore.clearKey(KEY_PENDING_EVENTS);

        // Force download of event actions
        updateEventActions();
    }

    private static Runnable loggerTask = new Runnable() {
        @Override
        public void run() {
            while (true) {
                sendEvents();

                synchronized (mMutex) {
                    try {
                        // An interrupt is logged and the loop goes on.
                        mMutex.wait(TRACKING_INTERVAL);
                    } catch (InterruptedException e) {
                        e.printStackTrace();
                    }
                }
            }
        }
    };

    private static EventsStore eventsStore;

    /**
     * Method for updating local EventActions stored in memory
     */
    public static void updateEventActions() {
        // Each successful response replaces the whole action list and clears the Instabot
        // registry.
        RokoHttp.GET(String.format("%s/eventactions/?applicationSessionUUID=%s&resolve=conversation,conversation.conversationTree,conversation.MessageStyle",
                RokoMobi.getSettings().apiUrl, RokoMobi.getSettings().getSessionId()), null, new ResponseCallback() {
            @Override
            public void success(Response response) {

                ResponseEventActions data = new Gson().fromJson(response.body, ResponseEventActions.class);

                new StringBuilder("updateEventActions: ").append(data.data.size()).append(" events received");

                // A new list, so that checkEventActions can go on reading the one it holds.
                List<ResponseEventActions.EventAction> eventActionList = new ArrayList<>();
                Instabot.instabots.clear();

                for (ResponseEventActions.EventAction eventAction : data.data) {
                    // Processing eventactions. It can be Overlay show/instabot for event immediately
                    if (eventAction.isTimeInRange()) {
                        // appOpen actions with a conversation are handled only on the first
                        // download: shown at once when the app is in the foreground, otherwise
                        // kept in the list. On later downloads they are dropped.
                        if (eventAction.conversation != null && RokoLogger.APP_OPEN.equals(eventAction.type)) {
                            synchronized (RokoLogger.class) { // Block access to static field
                                if (!firstEventsActionsDownloaded) {
                                    // Save instabot to instabots, where it is present
                                    Instabot.instabots.put(eventAction.conversation.objectId, eventAction.conversation);

                                    if (RokoTools.isAppOnForeground(RokoMobi.getInstance().getApplicationContext())) {
                                        new Instabot().show(eventAction.conversation.objectId, eventAction.objectId);
                                    } else {
                                        eventActionList.add(eventAction);
                                    }
                                }
                            }
                        } else {
                            eventActionList.add(eventAction);
                        }
                    }
                }

                // Save this list
                RokoMobi.getSettings().eventActionList = eventActionList;
                // Allows sendEvents to run, even when the response held no actions.
                firstEventsActionsDownloaded = true;
            }

            @Override
            public void failure(Response response) {
            }
        });
    }

    /**
     * Download notification of the event action and show its overlay
     */
    private static void showEventAction(final ResponseEventActions.EventAction eventAction) {
        // Set correct ID of message

        long _id = eventAction.notification == null ? eventAction.promoCampaign.objectId : eventAction.notification.objectId;

        // The id comes from the notification, or from the promo campaign when there is no
        // notification. The overlay type below follows the same choice.
        RokoHttp.GET(String.format(Locale.getDefault(), "%s/notifications/%d", RokoMobi.getSettings().apiUrl, _id), new
                ResponseCallback() {
                    @Override
                    public void success(Response response) {
                        ResponseNotification data = new Gson().fromJson(response.body, ResponseNotification.class);

                        // Any error while opening the overlay is logged and dropped.
                        try {

                            if (data.data.overlay != null) {
                                if (eventAction.notification != null) {
                                    InAppActivity.show(mContext, String.valueOf(data.data.overlay.objectId), InAppType.TYPE_OVERLAY);
                                } else {
                                    InAppActivity.show(mContext, String.valueOf(data.data.overlay.objectId), InAppType.TYPE_PROMO);
                                }
                            }
                        } catch (Exception e) {
                            Log.e("showEventAction", "Exception: " + e.getMessage());
                        }
                    }

                    @Override
                    public void failure(Response response) {
                    }
                }
        );
    }
}
