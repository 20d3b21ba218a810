package com.fendavan.sdk.account.model;

import java.io.Serializable;

/**
 * The company that owns the app the user belongs to.
 */
public class DevelopmentCompany implements Serializable {
    public long objectId;
    public String name;
}
