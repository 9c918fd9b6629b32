/*
 * Base checked exception that forces each subtype to supply its own toString, getMessage and
 * getDetails.
 */
package com.ralvovel.nms.exceptions;

public abstract class CNMSException extends Exception {

    public abstract String toString();

    public abstract String getMessage();

    public abstract String getDetails();
}
