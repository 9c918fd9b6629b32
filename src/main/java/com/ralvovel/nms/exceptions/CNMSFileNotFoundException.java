/*
 * File-not-found CNMSException. toString and getDetails return the same prefixed text, and
 * getMessage returns the raw one, null from the no-argument constructor.
 */
package com.ralvovel.nms.exceptions;

public class CNMSFileNotFoundException extends CNMSException {

    private String message;

    public CNMSFileNotFoundException() {
    }

    public CNMSFileNotFoundException(String _message) {
        this.message = _message;
    }

    public String toString() {
        return "CNMSException : File Not Found : " + message;
    }

    public String getMessage() {
        return this.message;
    }

    public String getDetails() {
        return "CNMSException : File Not Found : " + message;
    }
}
