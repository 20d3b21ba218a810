/*
 * Implements Action with an execute method that has no body.
 */
package com.fendavan.sdk.push;

import com.fendavan.sdk.permissions.Action;

public class RokoPushRegistrationAction implements Action {

    @Override
    public void execute() {

    }
}
