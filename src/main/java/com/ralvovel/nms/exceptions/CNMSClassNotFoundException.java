/*
 * CNMSException with its own message field. toString and getDetails both prefix a hint to check
 * the jar file's path, while getMessage returns the bare text, which is null from the no-argument
 * constructor.
 */
package com.ralvovel.nms.exceptions;

public class CNMSClassNotFoundException extends CNMSException {

    private String message;

    public CNMSClassNotFoundException() {
    }

    public CNMSClassNotFoundException(String _message) {
        this.message = _message;
    }

    public String toString() {
        return "CLASS NOT FOUND : Please check the jar file place in proper path \n" + message;
    }

    public String getMessage() {
        return this.message;
    }

    public String getDetails() {
        return "CLASS NOT FOUND : Please check the jar file place in proper path \n" + message;
    }
}
