package com.fendavan.sdk.http;

/**
 * An HTTP reply: its status code (0 when no reply arrived) and its body, which may be null.
 */
public class Response {
    public int code;
    public String body;

    public Response(int code, String body) {
        this.code = code;
        this.body = body;
    }
}
