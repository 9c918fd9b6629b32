/*
 * Serializable holder for one icon column's settings: the column name, the icon path and name, a
 * condition with its column and flags, the text used when the condition fails, and whether text is
 * suppressed. Nothing here reads or checks the values. Each field is only stored and returned by
 * its getter and setter.
 */
package com.ralvovel.nms.csmp;

import java.io.Serializable;

/**
 * Class that holds the details of the icon data column.
 */
public class IconDetails implements Serializable {

    /**
     * Changing this value stops earlier serialized instances from being read back.
     */
    private static final long serialVersionUID = 201107151L;
    private String colName;
    private String iconpath;
    private String condition;
    /**
     * Defaults to false, as does negativeCondition. Both stay false until set.
     */
    private boolean conditionFlag = false;
    private String iconName;
    private boolean suppressText;
    private String conditionFailText;
    private boolean negativeCondition = false;
    private String conditionColumn;

    public IconDetails() {
        // Sets the same false that the field would default to, so a new instance has all three
        // flags false.
        this.suppressText = false;
    }

    public String getColName() {
        return colName;
    }

    public void setColName(String colName) {
        this.colName = colName;
    }

    public String getIconpath() {
        return iconpath;
    }

    public void setIconpath(String iconpath) {
        this.iconpath = iconpath;
    }

    public String getCondition() {
        return condition;
    }

    public void setCondition(String condition) {
        this.condition = condition;
    }

    public boolean isConditionFlag() {
        return conditionFlag;
    }

    public void setConditionFlag(boolean conditionFlag) {
        this.conditionFlag = conditionFlag;
    }

    public String getIconName() {
        return iconName;
    }

    public void setIconName(String iconName) {
        this.iconName = iconName;
    }

    public boolean isSuppressText() {
        return suppressText;
    }

    public void setSuppressText(boolean suppressText) {
        this.suppressText = suppressText;
    }

    public String getConditionFailText() {
        return conditionFailText;
    }

    public void setConditionFailText(String conditionFailText) {
        this.conditionFailText = conditionFailText;
    }

    public boolean isNegativeCondition() {
        return negativeCondition;
    }

    public void setNegativeCondition(boolean negativeCondition) {
        this.negativeCondition = negativeCondition;
    }

    public String getConditionColumn() {
        return conditionColumn;
    }

    public void setConditionColumn(String conditionColumn) {
        this.conditionColumn = conditionColumn;
    }
}
