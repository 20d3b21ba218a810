/*
 * Base of the server's reply classes: apiStatusCode holds the status the server returned, and
 * toString prints it.
 */
package com.fendavan.sdk.base;

import java.io.Serializable;

/**
 * A server reply with its status.
 */
public class BaseResponse implements Serializable {
    private static final long serialVersionUID = 1L;

    public String apiStatusCode;

    @Override
    public String toString() {
        return "apiStatusCode: " + apiStatusCode;
    }
}
