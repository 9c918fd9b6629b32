/*
 * CNMSException for input and output failures. toString and getDetails share one prefix, and
 * getMessage returns the raw text or null.
 */
package com.ralvovel.nms.exceptions;

public class CNMSIOException extends CNMSException {

    private String message;

    public CNMSIOException() {
    }

    public CNMSIOException(String _message) {
        this.message = _message;
    }

    public String toString() {
        return "IO Exception : " + message;
    }

    public String getMessage() {
        return this.message;
    }

    public String getDetails() {
        return "IO Exception : " + message;
    }
}
