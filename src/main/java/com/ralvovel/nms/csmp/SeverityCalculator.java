/*
 * Serializable contract that maps a value string to a current level and to a breached value.
 */
package com.ralvovel.nms.csmp;

import java.io.Serializable;

public abstract class SeverityCalculator implements Serializable {

    public abstract String getCurrentLevel(String value);

    public abstract String getBreachedValue(String value);
}
