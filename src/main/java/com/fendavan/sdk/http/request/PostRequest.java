/*
 * Extends Request with a body string and its content type. Only the five-argument constructor sets
 * them; the other two constructors leave both null, so callers must fill them before sending.
 */
package com.fendavan.sdk.http.request;

import com.fendavan.sdk.http.ContentType;

import java.util.Map;

public class PostRequest extends Request {
    public String body;
    public ContentType contentType;

    public PostRequest(String url, RequestMethod method, Map<String, String> headers) {
        super(url, method, headers);
    }

    public PostRequest(String url, RequestMethod method) {
        super(url, method);
    }

    public PostRequest(String url, RequestMethod method, Map<String, String> headers, ContentType contentType, String body) {
        super(url, method, headers);
        this.contentType = contentType;
        this.body = body;
    }

}
