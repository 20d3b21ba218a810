package com.fendavan.sdk.analytics;

import java.util.LinkedHashMap;
import java.util.Map;

/**
 * Object that describe event that is to be collected for Mobile App Analytics
 */
public class Event {
    public String name;
    public Map<String, Object> properties = new LinkedHashMap<>();

    public Event(String name) {
        this.name = name;
    }

    /**
     * The given map replaces the default one, so null leaves properties null, which
     * filterInvalidEvents tolerates.
     */
    public Event(String name, Map<String, Object> properties) {
        this.name = name;
        this.properties = properties;
    }

    /**
     * Keys that are null or longer than 256 characters are dropped silently; the event is returned
     * so calls can be chained.
     */
    public Event set(String name, Object value) {
        if (name != null && name.length() <= 256)
            properties.put(name, value);
        return this;
    }
}
