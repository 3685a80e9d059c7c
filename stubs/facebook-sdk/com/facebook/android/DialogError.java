/*
 * Stand-in for the Facebook Android SDK's DialogError (no jar of the SDK is served): the login
 * could not reach Facebook.
 */
package com.facebook.android;

public class DialogError extends Throwable {

    private static final long serialVersionUID = 1L;

    public DialogError(String message) {
        super(message);
    }
}
