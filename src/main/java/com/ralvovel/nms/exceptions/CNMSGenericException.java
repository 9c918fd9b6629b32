/*
 * Catch-all CNMSException thrown by SaveReport for its failures. toString and getDetails prefix
 * the message, and getMessage returns it bare.
 */
package com.ralvovel.nms.exceptions;

public class CNMSGenericException extends CNMSException {

    private String message;

    public CNMSGenericException() {
    }

    public CNMSGenericException(String _message) {
        this.message = _message;
    }

    public String toString() {
        return "CNMS Generic Exception : " + message;
    }

    public String getMessage() {
        return this.message;
    }

    public String getDetails() {
        return "CNMS Generic Exception : " + message;
    }
}
