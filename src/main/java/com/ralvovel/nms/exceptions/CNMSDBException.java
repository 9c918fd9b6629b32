/*
 * Database-error CNMSException. toString prefixes DBError while getDetails uses DB Error, so the
 * two strings differ by a space.
 */
package com.ralvovel.nms.exceptions;

public class CNMSDBException extends CNMSException {

    private String message;

    public CNMSDBException() {
    }

    public CNMSDBException(String _message) {
        this.message = _message;
    }

    public String toString() {
        return "DBError : " + message;
    }

    public String getMessage() {
        return this.message;
    }

    public String getDetails() {
        return "DB Error : " + message;
    }
}
