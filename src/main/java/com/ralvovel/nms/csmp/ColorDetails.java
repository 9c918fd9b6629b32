/*
 * Serializable holder for one colored column's settings: a column name, a value column, a level
 * column, a runtime-decision flag and an optional SeverityCalculator. It has plain getters and
 * setters with no validation, and calculator stays null and runtimeDecision false until they are
 * set.
 */
package com.ralvovel.nms.csmp;

import java.io.Serializable;

public class ColorDetails implements Serializable {

    /**
     * Changing this value makes instances serialized earlier fail to deserialize.
     */
    private static final long serialVersionUID = 201106092L;

    private String columnName;
    private String valueColumn;
    private String levelColumn;
    private boolean runtimeDecision = false;
    /**
     * Null until setCalculator is called; readers must check before use.
     */
    private SeverityCalculator calculator = null;

    public String getColumnName() {
        return columnName;
    }

    public void setColumnName(String columnName) {
        this.columnName = columnName;
    }

    public String getLevelColumn() {
        return levelColumn;
    }

    public void setLevelColumn(String levelColumn) {
        this.levelColumn = levelColumn;
    }

    public String getValueColumn() {
        return valueColumn;
    }

    public void setValueColumn(String valueColumn) {
        this.valueColumn = valueColumn;
    }

    public SeverityCalculator getCalculator() {
        return calculator;
    }

    public void setCalculator(SeverityCalculator calculator) {
        this.calculator = calculator;
    }

	/**
	 * @return the runtimeDecision
	 */
	public boolean isRuntimeDecision() {
		return runtimeDecision;
	}

	/**
	 * @param runtime_decision the runtime_decision to set
	 */
	public void setRuntimeDecision(boolean runtime_decision) {
		this.runtimeDecision = runtime_decision;
	}

}
