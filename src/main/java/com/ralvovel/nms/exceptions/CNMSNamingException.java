/*
 * CNMSException for naming failures. toString and getDetails share a prefix, and getMessage
 * returns the unprefixed text, null when none was given.
 */
package com.ralvovel.nms.exceptions;

public class CNMSNamingException extends CNMSException {

    private String message;

    public CNMSNamingException() {
    }

    public CNMSNamingException(String _message) {
        this.message = _message;
    }

    public String toString() {
        return "Naming Exception : " + message;
    }

    public String getMessage() {
        return this.message;
    }

    public String getDetails() {
        return "Naming Exception : " + message;
    }
}
