package com.fendavan.sdk.base;

/**
 * A server reply that tells whether the command succeeded.
 */
public class BasicResult extends BaseResponse {
    private static final long serialVersionUID = 1L;

    public static final String SUCCESS = "SUCCESS";

    public boolean isSuccess() {
        return SUCCESS.equals(apiStatusCode);
    }
}
