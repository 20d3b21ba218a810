package com.fendavan.sdk.analytics;

import java.util.ArrayList;
import java.util.List;

/**
 * The body of POST /events: a batch of events and the application session they belong to.
 */
class Analytics {
    List<Event> events = new ArrayList<>();
    String applicationSessionUUID;
}
