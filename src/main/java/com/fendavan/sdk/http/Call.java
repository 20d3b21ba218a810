/*
 * Holds the outcome of one request and hands it to subscribed callbacks. A subclass starts the
 * work in execute, and the success or failure result it reports is stored. A callback subscribed
 * before completion is queued and told later, while one subscribed after completion is answered at
 * once.
 */
package com.fendavan.sdk.http;

import com.fendavan.sdk.http.request.PostRequest;

import java.util.ArrayList;
import java.util.List;

/**
 * Use subscribe method with Callback for getting response for both success or failure events
 */
public abstract class Call<SUCCESS, FAILURE> {

    private SUCCESS successResponse;
    private FAILURE failureResponse;
    /**
     * Callbacks still waiting, notified in subscription order when success or failure is reported;
     * null callbacks are never added.
     */
    private List<Callback<SUCCESS, FAILURE>> callbacks = new ArrayList<>();

    protected final PostRequest request;

    Call(PostRequest request) {
        this.request = request;
    }

    void success(SUCCESS successResponse) {
        this.successResponse = successResponse;
        for (Callback<SUCCESS, FAILURE> callback : callbacks) {
            callback.success(successResponse);
        }
    }

    void failure(FAILURE failureResponse) {
        this.failureResponse = failureResponse;
        for (Callback<SUCCESS, FAILURE> callback : callbacks) {
            callback.failure(failureResponse);
        }
    }

    public void subscribe(final Callback<SUCCESS, FAILURE> callback) {
        if (callback != null) {
            if (successResponse != null) {
                callback.success(successResponse);
            } else if (failureResponse != null) {
                callback.failure(failureResponse);
            } else {
                callbacks.add(callback);
            }
        }
    }

    abstract void execute();

}
