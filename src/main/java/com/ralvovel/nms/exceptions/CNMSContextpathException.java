/*
 * CNMSException for an undefined context path. getMessage gives the raw text, while toString and
 * getDetails add the same prefix to it.
 */
package com.ralvovel.nms.exceptions;

public class CNMSContextpathException extends CNMSException {

    private String message;

    public CNMSContextpathException() {
    }

    public CNMSContextpathException(String _message) {
        this.message = _message;
    }

    public String toString() {
        return "No Context Path Defined : " + message;
    }

    public String getMessage() {
        return this.message;
    }

    public String getDetails() {
        return "No Context Path Defined : " + message;
    }
}
