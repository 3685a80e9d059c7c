/*
 * Stand-in for the Facebook Android SDK's FacebookError (no jar of the SDK is served): an error
 * that the graph answered with.
 */
package com.facebook.android;

public class FacebookError extends RuntimeException {

    private static final long serialVersionUID = 1L;

    public FacebookError(String message) {
        super(message);
    }
}
