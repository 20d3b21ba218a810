package com.fendavan.sdk.base;

import java.io.Serializable;

/**
 * A server object with its id.
 */
public class BaseObject implements Serializable {
    private static final long serialVersionUID = 1L;

    public long objectId;

    @Override
    public String toString() {
        return "objectId: " + objectId;
    }
}
