package com.ralvovel.nms;

import java.io.Serializable;

/**
 * The rows of a result or an in-memory report: column names and types, and the cells as text.
 * A new one holds no rows, no columns and null arrays. The getters hand out the arrays
 * themselves, so a caller that writes into them changes this table.
 */
public class TableData implements Serializable {

    /**
     * Saved report files hold this class, so changing the number breaks loading them.
     */
    private static final long serialVersionUID = 20110603L;
    private int rowCount = 0;
    private int colCount = 0;
    private String[] columnNames = null;
    private String[] columnTypes = null;
    private String[][] tableData = null;

    public int getRowCount() {
        return rowCount;
    }

    public void setRowCount(int rowCount) {
        this.rowCount = rowCount;
    }

    public int getColCount() {
        return colCount;
    }

    public void setColCount(int colCount) {
        this.colCount = colCount;
    }

    public String[] getColumnNames() {
        return columnNames;
    }

    public void setColumnNames(String[] columnNames) {
        this.columnNames = columnNames;
    }

    public String[] getColumnTypes() {
        return columnTypes;
    }

    public void setColumnTypes(String[] columnTypes) {
        this.columnTypes = columnTypes;
    }

    public String[][] getTableData() {
        return tableData;
    }

    public void setTableData(String[][] tableData) {
        this.tableData = tableData;
    }
}
