/*
 * Lists the request content types, each paired with the MIME type string that getContentTypeString
 * returns.
 */
package com.fendavan.sdk.http;

public enum ContentType {

    APPLICATION_JSON("application/json");

    private String contentTypeString;

    ContentType(String contentTypeString) {
        this.contentTypeString = contentTypeString;
    }

    public final String getContentTypeString() {
        return contentTypeString;
    }
}
