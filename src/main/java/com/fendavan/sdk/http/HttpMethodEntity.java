/*
 * A plain holder with package-private setters and getters. The entity counts as usable only once
 * both verb and path are set. It counts as callback-based only when both response classes are set.
 */
package com.fendavan.sdk.http;

import com.fendavan.sdk.http.request.RequestMethod;

import java.util.HashMap;
import java.util.Map;

/**
 * What ProxyHttpClient reads from an interface method's annotations: verb, path, which arguments
 * fill which {name} parts and the body, and the two response classes of its Call return type.
 */
class HttpMethodEntity {
    /**
     * Maps an argument index to a {name} part. Adding the same index twice keeps the last name.
     */
    private Map<Integer, String> pathRelations = new HashMap<>();
    /**
     * -1 means there is no body argument; hasBody tests for a non-negative index.
     */
    private int bodyArgIndex = -1;
    private RequestMethod method;
    private String path;
    private Class successResponseClass;
    private Class failureResponseClass;

    void addPathRelation(int argIndex, String name) {
        pathRelations.put(argIndex, name);
    }

    /**
     * Null for an argument that fills no path part.
     */
    String getPathPartByIndex(int argIndex) {
        return pathRelations.get(argIndex);
    }

    void setBodyArgIndex(int index) {
        bodyArgIndex = index;
    }

    int getBodyArgIndex() {
        return bodyArgIndex;
    }

    boolean hasBody() {
        return bodyArgIndex >= 0;
    }

    void setMethod(RequestMethod method) {
        this.method = method;
    }

    RequestMethod getMethod() {
        return method;
    }

    void setPath(String path) {
        this.path = path;
    }

    String getPath() {
        return path;
    }

    void setSuccessResponseClass(Class responseClass) {
        successResponseClass = responseClass;
    }

    Class getSuccessResponseClass() {
        return successResponseClass;
    }

    void setFailureResponseClass(Class responseClass) {
        failureResponseClass = responseClass;
    }

    Class getFailureResponseClass() {
        return failureResponseClass;
    }

    /**
     * Only method and path are checked; body and path relations are optional.
     */
    boolean isValid() {
        return method != null && path != null;
    }

    boolean withCallback() {
        return successResponseClass != null && failureResponseClass != null;
    }
}
