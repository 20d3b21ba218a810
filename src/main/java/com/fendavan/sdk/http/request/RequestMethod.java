/*
 * The four HTTP verbs; execute passes name() as the connection's request method.
 */
package com.fendavan.sdk.http.request;

public enum RequestMethod {
    GET, POST, PUT, DELETE
}
