package com.fendavan.sdk.http;

/**
 * Receives a reply: success for a 2xx status, failure otherwise. It may be called on a worker
 * thread.
 */
public interface ResponseCallback {
    void success(Response response);

    void failure(Response response);
}
