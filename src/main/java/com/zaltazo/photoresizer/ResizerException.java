package com.zaltazo.photoresizer;

/**
 * Failure of one conversion step; mStatusCode is copied to ResultItem.mStatusCode as it is.
 */
public class ResizerException extends Exception {
    public int mStatusCode;

    public ResizerException(int statusCode) {
        // The message carries the code, e.g. "Status code 9".
        super("Status code " + statusCode);
        mStatusCode = statusCode;
    }
}
