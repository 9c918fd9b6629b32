/*
 * Serializable holder tying a column name to a tooltip message and an array of variable strings.
 */
package com.ralvovel.nms.csmp;

import java.io.Serializable;

public class ToolTipDetails implements Serializable {

    /**
     * A fixed serialVersionUID lets streams written earlier still deserialize after compatible
     * class changes.
     */
    private static final long serialVersionUID = 20110603L;
    private String columnName;
    private String tooltipMessage;
    private String[] tooltipVariables;

    public String getColumnName() {
        return columnName;
    }

    public void setColumnName(String columnName) {
        this.columnName = columnName;
    }

    public String getTooltipMessage() {
        return tooltipMessage;
    }

    public void setTooltipMessage(String tooltipMessage) {
        this.tooltipMessage = tooltipMessage;
    }

    public String[] getTooltipVariables() {
        // The getter and setter both clone the array, so callers never share this object's array;
        // null stays null.
        return null == tooltipVariables ? null : tooltipVariables.clone();
    }

    public void setTooltipVariables(String[] tooltipVariables) {
        this.tooltipVariables = null == tooltipVariables ? null : tooltipVariables.clone();
    }
}
