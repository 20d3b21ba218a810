/*
 * Holds a request's URL, method (GET unless a constructor sets it) and header map. The header map
 * always starts non-null, and a null map passed in is swapped for an empty one.
 */
package com.fendavan.sdk.http.request;

import java.util.HashMap;
import java.util.Map;

public class Request {
    public String url;
    public RequestMethod method = RequestMethod.GET;
    public Map<String, String> headers = new HashMap<String, String>();

    public Request() {
    }

    public Request(String url, RequestMethod method) {
        this();
        this.url = url;
        this.method = method;
    }

    public Request(String url, RequestMethod method, Map<String, String> headers) {
        this(url, method);
        this.headers = headers;
        if (headers == null) {
            this.headers = new HashMap<String, String>();
        }
    }

    public void addHeader(String key, String value) {
        if (headers == null) {
            headers = new HashMap<String, String>();
        }
        // A key already present keeps its first value, so a later addHeader with the same key is
        // silently ignored.
        if (!headers.containsKey(key))
            headers.put(key, value);
    }
}
