/*
 * Generic result callback: success gets the data, and failure gets the error.
 */
package com.fendavan.sdk.http;

public interface Callback<SUCCESS, FAILURE> {
    void success(SUCCESS data);

    void failure(FAILURE error);
}
