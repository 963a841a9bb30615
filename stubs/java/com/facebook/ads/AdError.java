// Stand-in for the Facebook Audience Network SDK: why an ad did not load.
package com.facebook.ads;

public class AdError {
    public static final AdError NO_FILL = new AdError(1001, "No fill");

    private final int code;
    private final String message;

    public AdError(int code, String message) {
        this.code = code;
        this.message = message;
    }

    /** The error message. */
    public String getErrorMessage() {
        return message;
    }
}
