package com.ralvovel.nms.csmp;

import java.io.Serializable;
import java.util.HashMap;
import java.util.Map;

/**
 * Holds the details of one hyperlink column: the target URL (or "COL_name" to take it from a
 * column), the window target, whether the parameters go after "#" for a PDF, and the parameters.
 * A parameter value "COL_name" is replaced by that column's value in the row.
 */
public class HyperlinkDetails implements Serializable {

    private static final long serialVersionUID = 20110603L;
    private String colName;
    private String url;
    private String target;
    private boolean pdflink = false;
    private HashMap<String, String> params;

    public String getColName() {
        return colName;
    }

    public void setColName(String colName) {
        this.colName = colName;
    }

    public String getUrl() {
        return url;
    }

    public void setUrl(String url) {
        this.url = url;
    }

    public String getTarget() {
        return target;
    }

    public void setTarget(String target) {
        this.target = target;
    }

    public boolean isPdflink() {
        return pdflink;
    }

    public void setPdflink(boolean pdflink) {
        this.pdflink = pdflink;
    }

    public Map<String, String> getParams() {
        return params;
    }

    public void setParams(Map<String, String> params) {
        this.params = null == params ? null : new HashMap<String, String>(params);
    }
}
