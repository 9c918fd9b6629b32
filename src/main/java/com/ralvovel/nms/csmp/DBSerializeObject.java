/*
 * Gathers what one database-backed report output needs: its type, the SQL and the id of the
 * database to run it on, and a message for empty results. It also holds column renames and
 * suppression, and per-column detail arrays for value replacement, tooltips, icons, hyperlinks,
 * editable cells, colors and bar graphs. Colour sources and maps, critical values, a checkbox form
 * and the columns to hide on print complete it. Each field starts null and has a plain getter and
 * setter, with no checks and no copying.
 */
package com.ralvovel.nms.csmp;

import java.util.Map;

/**
 * Database Object class.  Defines all the objects that are required for creating a database output
 */
public class DBSerializeObject {

    private String reportType = null;
    private String sql = null;
    private Replacevalue[] repvals = null;
    /**
     * Kept apart from tooltips, though both have the same type; setting one leaves the other null,
     * so a reader must know which of the two it uses.
     */
    private ToolTipDetails[] tipdetails = null;
    /**
     * Likewise separate from iconinfo, though both have the same type.
     */
    private IconDetails[] icondetails = null;
    private Map<String, String> renameColumns = null;
    private EditCellDetails[] editCellinfo = null;
    /**
     * One string rather than an array, unlike hideonPrint and criticalVal; this class never splits
     * it into names.
     */
    private String suppressColNames = null;
    private String emptyMsg = null;
    private String dbID = null;

    /**
     * Separate from barcolorMap; the two colour maps and their source strings are each set on
     * their own.
     */
    private Map<String, String> colorMap = null;

    private HyperlinkDetails[] linkDetails = null;

   private ColorDetails[] colorInfo = null;

    private String colorsource = null;

    private ToolTipDetails[] tooltips = null;

    private IconDetails[] iconinfo = null;

    private BarGraphDetails[] barDetails = null;

    private String barcolorsource = null;
    private Map<String, String> barcolorMap = null;
    private String[] criticalVal = null;
    private CheckBoxForm reportForm = null;
    
    private String[] hideonPrint = null;

    public String getReportType() {
        return reportType;
    }

    public void setReportType(String reportType) {
        this.reportType = reportType;
    }

    public String getSql() {
        return sql;
    }

    public void setSql(String sql) {
        this.sql = sql;
    }

    /**
     * Returns the stored array itself, not a copy, so changing its elements changes this object;
     * the same holds for every array and map getter below.
     */
    public Replacevalue[] getRepvals() {
        return repvals;
    }

    public void setRepvals(Replacevalue[] repvals) {
        this.repvals = repvals;
    }

    public ToolTipDetails[] getTipdetails() {
        return tipdetails;
    }

    public void setTipdetails(ToolTipDetails[] tipdetails) {
        this.tipdetails = tipdetails;
    }

    public IconDetails[] getIcondetails() {
        return icondetails;
    }

    public void setIcondetails(IconDetails[] icondetails) {
        this.icondetails = icondetails;
    }

    public Map<String, String> getRenameColumns() {
        return renameColumns;
    }

    /**
     * Stores the caller's map by reference, so later changes to that map are seen here.
     */
    public void setRenameColumns(Map<String, String> renameColumns) {
        this.renameColumns = renameColumns;
    }

    public EditCellDetails[] getEditCellinfo() {
        return editCellinfo;
    }

    public void setEditCellinfo(EditCellDetails[] editCellinfo) {
        this.editCellinfo = editCellinfo;
    }

    public String getSuppressColNames() {
        return suppressColNames;
    }

    public void setSuppressColNames(String suppressColNames) {
        this.suppressColNames = suppressColNames;
    }

    public String getEmptyMsg() {
        return emptyMsg;
    }

    public void setEmptyMsg(String emptyMsg) {
        this.emptyMsg = emptyMsg;
    }

    public String getDbID() {
        return dbID;
    }

    public void setDbID(String dbID) {
        this.dbID = dbID;
    }

    public Map<String, String> getColorMap() {
        return colorMap;
    }

    public void setColorMap(Map<String, String> colorMap) {
        this.colorMap = colorMap;
    }

    public HyperlinkDetails[] getLinkDetails() {
        return linkDetails;
    }

    public void setLinkDetails(HyperlinkDetails[] linkDetails) {
        this.linkDetails = linkDetails;
    }

    public ColorDetails[] getColorInfo() {
        return colorInfo;
    }

    public void setColorInfo(ColorDetails[] colorInfo) {
        this.colorInfo = colorInfo;
    }

    public String getColorsource() {
        return colorsource;
    }

    public void setColorsource(String colorsource) {
        this.colorsource = colorsource;
    }

    public ToolTipDetails[] getTooltips() {
        return tooltips;
    }

    public void setTooltips(ToolTipDetails[] tooltips) {
        this.tooltips = tooltips;
    }

    public IconDetails[] getIconinfo() {
        return iconinfo;
    }

    public void setIconinfo(IconDetails[] iconinfo) {
        this.iconinfo = iconinfo;
    }

    public BarGraphDetails[] getBarDetails() {
        return barDetails;
    }

    public void setBarDetails(BarGraphDetails[] barDetails) {
        this.barDetails = barDetails;
    }

    /**
     * @return the barcolorsource
     */
    public String getBarcolorsource() {
        return barcolorsource;
    }

    /**
     * @param barcolorsource the barcolorsource to set
     */
    public void setBarcolorsource(String barcolorsource) {
        this.barcolorsource = barcolorsource;
    }

    /**
     * @return the barcolorMap
     */
    public Map<String, String> getBarcolorMap() {
        return barcolorMap;
    }

    /**
     * @param barcolorMap the barcolorMap to set
     */
    public void setBarcolorMap(Map<String, String> barcolorMap) {
        this.barcolorMap = barcolorMap;
    }

    /**
     * @return the criticalVal
     */
    public String[] getCriticalVal() {
        return criticalVal;
    }

    /**
     * @param criticalVal the criticalVal to set
     */
    public void setCriticalVal(String[] criticalVal) {
        this.criticalVal = criticalVal;
    }

	/**
	 * @return the reportForm
	 */
	public CheckBoxForm getReportForm() {
		// Null until setReportForm is called; readers must check before use.
		return reportForm;
	}

	/**
	 * @param reportForm the reportForm to set
	 */
	public void setReportForm(CheckBoxForm reportForm) {
		this.reportForm = reportForm;
	}

	/**
	 * @return the hideonPrint
	 */
	public String[] getHideonPrint() {
		return hideonPrint;
	}

	/**
	 * @param hideonPrint the hideonPrint to set
	 */
	public void setHideonPrint(String[] hideonPrint) {
		// A null argument is accepted and puts the field back in its initial state.
		this.hideonPrint = hideonPrint;
	}
}
