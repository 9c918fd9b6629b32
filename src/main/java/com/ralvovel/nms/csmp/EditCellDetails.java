package com.ralvovel.nms.csmp;

import java.io.Serializable;
import java.util.Map;

/**
 * Holds the details of one editable column: the form's target and the hidden fields it posts.
 * A parameter value "COL_name" is replaced by that column's value in the row.
 */
public class EditCellDetails implements Serializable {

    private static final long serialVersionUID = 20110603L;
    private String columnName;
    private String href;
    private Map<String, String> params;

    public String getColumnName() {
        return columnName;
    }

    public void setColumnName(String columnName) {
        this.columnName = columnName;
    }

    public String getHref() {
        return href;
    }

    public void setHref(String href) {
        this.href = href;
    }

    public Map<String, String> getParams() {
        return params;
    }

    public void setParams(Map<String, String> params) {
        this.params = params;
    }
}
