/*
 * Serializable holder for one bar-graph column's settings: a column name, a level column, a
 * replacement column name, a runtime-decision flag and an optional SeverityCalculator. It has only
 * getters and setters, so no field is checked or derived, and calculator stays null and
 * runtimeDecision false until they are set.
 */
package com.ralvovel.nms.csmp;

import java.io.Serializable;

public class BarGraphDetails implements Serializable{
    /**
     * Changing this value makes instances serialized earlier fail to deserialize, with
     * InvalidClassException.
     */
    private static final long serialVersionUID = 201111181L;

    private String columnName;
    private String levelColumn;
    private boolean runtimeDecision = false;
    /**
     * Stays null unless setCalculator is called, so readers must handle a missing calculator.
     */
    private SeverityCalculator calculator = null;
    private String newcolumnName;

    public String getColumnName() {
        return columnName;
    }


    public void setColumnName(String columnName) {
        this.columnName = columnName;
    }

    public SeverityCalculator getCalculator() {
        return calculator;
    }

    public void setCalculator(SeverityCalculator calculator) {
        this.calculator = calculator;
    }

    public String getLevelColumn() {
        return levelColumn;
    }

    public void setLevelColumn(String levelColumn) {
        this.levelColumn = levelColumn;
    }

	/**
	 * @return the runtimeDecision
	 */
	public boolean isRuntimeDecision() {
		return runtimeDecision;
	}

	/**
	 * @param runtimeDecision the runtimeDecision to set
	 */
	public void setRuntimeDecision(boolean runtimeDecision) {
		this.runtimeDecision = runtimeDecision;
	}


	/**
	 * @return the newcolumnName
	 */
	public String getNewcolumnName() {
		return newcolumnName;
	}


	/**
	 * @param newcolumnName the newcolumnName to set
	 */
	public void setNewcolumnName(String newcolumnName) {
		this.newcolumnName = newcolumnName;
	}

}
