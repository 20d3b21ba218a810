/*
 * Defines a single callback contract whose implementors run their work in execute().
 */
package com.fendavan.sdk.permissions;

public interface Action {

    void execute();

}
