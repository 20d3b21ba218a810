package com.fendavan.sdk.share;

/**
 * Thrown when a share is shown without the id of the content it shares.
 */
public class RokoNoContentIdException extends RuntimeException {
    public RokoNoContentIdException(String message) {
        super(message);
    }
}
