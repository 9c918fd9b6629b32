/*
 * Turns a grid of string cells into HTML-ready cells for a plain tabular report, applying
 * per-column display rules: value replacement, tooltips built from other cells in the same row,
 * icons shown on a condition, and column renaming. The instance prepare takes its rules and data
 * from the inherited report state. The static prepare reads the same kinds of rules from a
 * serialized options file chosen by an SQL id and applies them to a supplied TableData. Both walk
 * the cells row by row, left to right, and write the finished cells into a fresh grid that
 * replaces the table data at the end. Replacement results are also written back into the source
 * grid as they go, so later cells in a row see them. resolveSaveFile maps an SQL id to a file
 * under the configured save path.
 */
package com.ralvovel.nms.csmp;

import com.ralvovel.nms.ConfigManager;
import com.ralvovel.nms.SQLTree;
import com.ralvovel.nms.TableData;
import com.ralvovel.nms.exceptions.CNMSException;
import com.ralvovel.nms.exceptions.CNMSGenericException;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.ObjectInputStream;
import java.util.Map;
import java.util.logging.Level;
import java.util.logging.Logger;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;
import javax.servlet.jsp.JspWriter;

/**
 * Report subclass whose prepare fills the page data with rendered cells; it holds no state beyond
 * what the superclass keeps.
 */
public class PlainReport extends Report {

    /**
     * Passes the servlet request, response and JSP writer straight to the Report constructor.
     */
    public PlainReport(HttpServletRequest request, HttpServletResponse response, JspWriter out) {
        super(request, response, out);
    }

    /**
     * Rewrites the inherited page data in place: each cell is escaped, run through the matching
     * rules and stored in a new grid, then column names are renamed and the grid is swapped in.
     * Any exception, including a runtime one raised by a rule, is rethrown as CNMSGenericException
     * carrying only its message. In that case the source grid may already hold some replaced
     * cells.
     */
    @Override
    public void prepare() throws CNMSException {
        try {
            int columnCount = getPageData().getColCount();
            int rowcount = getPageData().getRowCount();
            String columnNames[] = getPageData().getColumnNames();
            // Output grid sized from the reported counts; it is only written during the loop, so
            // every lookup of another cell goes to the source grid.
            String[][] newdata = new String[rowcount][columnCount];
            Replacevalue repvals[] = getReplaceValueInfo();
            ToolTipDetails tooltips[] = getToolTipInfo();
            IconDetails icondetails[] = getIconInfo();
            // A null rule array counts as zero rules, so the matching loop is simply skipped.
            int repvallen = null == repvals ? 0 : repvals.length;
            int tooltiplen = null == tooltips ? 0 : tooltips.length;
            int iconlength = null == icondetails ? 0 : icondetails.length;
            int i, j;
            for (i = 0; i < rowcount; i++) {
                for (j = 0; j < columnCount; j++) {
                    String toolTip = null;
                    String imageCode = null;
                    boolean suppressTextFlag = false;

                    String org_val = getPageData().getTableData()[i][j];
                    // The escaped copy is what gets displayed. A null cell shows as the literal
                    // text NULL, while org_val stays null so the null-replacement branch below can
                    // still tell the two apart.
                    String val1 = Report.escapeHtml(org_val);
                    if (val1 == null) {
                        val1 = "NULL";
                    }

                    // Every rule whose column name matches, ignoring case, is applied in array
                    // order, so when two exact or null rules match, the later one's result wins.
                    for (int k = 0; k < repvallen; k++) {
                        Replacevalue repval = repvals[k];
                        if (columnNames[j].equalsIgnoreCase(repval.getColumnName())) {
                            //check if we need to replace negative
                            if (repval.isReplaceNegative()) {
                                try {
                                    // Parses the current display value, which an earlier rule may
                                    // already have changed. For example, "-3.5" parses to -3.5,
                                    // below zero, so it is replaced, while "NULL" or "abc" throw
                                    // and leave the value as it is.
                                    float floatval = Float.parseFloat(val1);
                                    if (floatval < 0) {
                                        val1 = repval.getReplaceValue();
                                    }
                                } catch (NumberFormatException ex) {
                                    //do nothing
                                }
                            } else {
                                //we will replace either using regex match or exact match
                                if (org_val != null) {
                                    if (repval.isRegexp()) {
                                        // The regex runs over a fresh escaped copy of the original
                                        // value, not over val1, so any result of an earlier rule
                                        // for this column is discarded. For example, pattern "^0$"
                                        // with replacement "Down" turns a cell "0" into "Down".
                                        val1 = Report.escapeHtml(org_val).replaceAll(repval.getMatchValue(), repval.getReplaceValue());
                                    } else {
                                        // Exact match compares the raw original value, ignoring
                                        // case, so "UP" matches a rule value "up".
                                        if (org_val.equalsIgnoreCase(repval.getMatchValue())) {
                                            val1 = repval.getReplaceValue();
                                        }
                                    }
                                } else {      //no original value
                                    //check if we need to replace whenever null
                                    if (repvals[k].isReplaceNull()) {
                                        val1 = repval.getReplaceValue();
                                    } else {
                                        val1 = "NULL";
                                    }
                                }
                            }
                            // Writing back into the source grid lets tooltips and icon conditions
                            // in later columns of the same row read the replaced text instead of
                            // the raw value.
                            getPageData().getTableData()[i][j] = val1;
                        }//end of column comparison
                    }

                    // Only the last tooltip rule matching this column survives, because each match
                    // overwrites toolTip. Its placeholders {0}, {1} and so on are filled in
                    // variable index order.
                    for (int k = 0; k < tooltiplen; k++) {
                        ToolTipDetails tooltip = tooltips[k];
                        String tooltipVars[] = tooltip.getTooltipVariables();
                        int varlength = tooltipVars == null ? 0 : tooltipVars.length;
                        if (columnNames[j].equalsIgnoreCase(tooltip.getColumnName())) {
                            String tipString = tooltip.getTooltipMessage();
                            for (int kl = 0; kl < varlength; kl++) {
                                String repl = "{" + kl + "}";
                                String repval = null;
                                if (tooltipVars[kl] != null) {
                                    // Only variables of the form COL_<name> are resolved, by
                                    // looking the name up among the column names. Any other
                                    // variable, or a name for which findIndex returns -1, puts
                                    // NULL into the tooltip.
                                    if (tooltipVars[kl].startsWith("COL_")) {
                                        int kmindex = findIndex(columnNames, tooltipVars[kl].substring(4));
                                        if (-1 != kmindex) {
                                            // Reads the same row of the source grid. A column left
                                            // of this one, or this one, gives its replaced value,
                                            // while a column further right still gives its raw
                                            // value.
                                            repval = getPageData().getTableData()[i][kmindex];
                                        }
                                    }
                                }
                                if (null != repval) {
                                    // Example: message "Host {0} is {1}" with variables COL_HOST
                                    // and COL_STATE, and row values "sw1" and "up", becomes "Host
                                    // sw1 is up". String.replace swaps every occurrence of a
                                    // placeholder, not just the first.
                                    tipString = tipString.replace(repl, Report.escapeToolTip(repval));
                                } else {
                                    tipString = tipString.replace(repl, "NULL");
                                }

                            }
                            toolTip = tipString;
                        }
                    }

                    // As with tooltips, the last icon rule matching the column decides both the
                    // image and the suppress-text flag.
                    for (int k = 0; k < iconlength; k++) {
                        IconDetails icondetail = icondetails[k];
                        if (columnNames[j].equalsIgnoreCase(icondetail.getColName())) {
                            // Default image, kept as is when the rule has no condition.
                            imageCode = "<img alt=\"icon\" src=\"" + icondetail.getIconpath() + "\"/>";
                            suppressTextFlag = icondetail.isSuppressText();
                            if (icondetail.isConditionFlag()) {
                                String condition = icondetail.getCondition();
                                // The condition checks this cell's raw original value unless
                                // another column is named. In that case, that column's current
                                // value in the same row is used. An unknown column name falls back
                                // to this cell's raw value.
                                String conditionText = org_val;
                                String conditionCol = icondetail.getConditionColumn();
                                if (null != conditionCol) {
                                    // if this is not the current column get the data from the same row
                                    if (!columnNames[j].equalsIgnoreCase(conditionCol)) {
                                        int cindex = findIndex(columnNames, conditionCol);
                                        if (-1 != cindex) {
                                            conditionText = getPageData().getTableData()[i][cindex];
                                        }
                                    }
                                }
                                // A negative condition shows the icon when the text is present and
                                // differs from the condition; a positive one needs an exact,
                                // case-sensitive match. A null condition text never shows the
                                // icon.
                                if (icondetail.isNegativeCondition()) {
                                    if (null != conditionText && (!conditionText.equals(condition))) {
                                        imageCode = "<img alt=\"icon\" src=\"" + icondetail.getIconpath() + "\"/>";
                                    } else {
                                        if (suppressTextFlag) {
                                            // On a failed condition with text suppressed, the
                                            // rule's fail text stands in for the icon. Otherwise
                                            // the image code becomes empty but not null, so the
                                            // assembly below still adds the separator, giving "
                                            // &nbsp;" followed by the value.
                                            imageCode = icondetail.getConditionFailText();
                                        } else {
                                            imageCode = "";
                                        }
                                    }
                                } else {
                                    if (null != conditionText && conditionText.equals(condition)) {
                                        imageCode = "<img alt=\"icon\" src=\"" + icondetail.getIconpath() + "\"/>";
                                    } else {
                                        if (suppressTextFlag) {
                                            imageCode = icondetail.getConditionFailText();
                                        } else {
                                            imageCode = "";
                                        }
                                    }
                                }
                            }//END of condition code

                        }
                    }
                    // Four layouts: a tooltip link around icon and text, around the icon only, or
                    // around the text only; without a tooltip, the icon followed by text or the
                    // icon alone. With neither tooltip nor icon, the escaped value is kept
                    // unchanged.
                    if (null != toolTip) {
                        if (null != imageCode) {
                            if (!suppressTextFlag) { //case where we will place icon and text
                                // The tooltip text lands inside a single-quoted script argument,
                                // which is why placeholder values pass through escapeToolTip
                                // first.
                                val1 = "<a href=\"#\" class=\"tooltipdata\"  onclick=\"return false;\"  onmouseover=\"showToolTip(event,'"
                                        + toolTip + "');\" onmouseout=\"hideToolTip();\" "
                                        + " style=\"text-decoration: none;\">" + imageCode + " &nbsp;" + val1 + "</a>";
                            } else {         //only icon
                                val1 = "<a href=\"#\" class=\"tooltipdata\"  onclick=\"return false;\"  onmouseover=\"showToolTip(event,'"
                                        + toolTip + "');\" onmouseout=\"hideToolTip();\" "
                                        + " style=\"text-decoration: none;\">" + imageCode + "</a>";
                            }
                        } else {   //only tooltip
                            val1 = "<a href=\"#\" class=\"tooltipdata\"  onclick=\"return false;\"  onmouseover=\"showToolTip(event,'"
                                    + toolTip + "');\" onmouseout=\"hideToolTip();\" "
                                    + " style=\"text-decoration: none;\">" + val1 + "</a>";
                        }
                    } else {       //tooltip null
                        if (null != imageCode) {
                            if (!suppressTextFlag) {  //case where we will place icon followed by text
                                val1 = imageCode + " &nbsp;" + val1;
                            } else {              //case where we will suppress text and place icon
                                val1 = imageCode;
                            }
                        }

                    }

                    newdata[i][j] = val1;//assign val1

                }
            }

            /*
             * RENAME COL NAMES HERE
             */

            String colNames[] = new String[columnCount];

            // Names are copied into a new array so renaming leaves the array returned by
            // getColumnNames untouched.
            System.arraycopy(columnNames, 0, colNames, 0, columnCount);
            if (null != getRenameColMap()) {
                for (i = 0; i < colNames.length; i++) {
                    try {
                        // The lookup key is the exact, case-sensitive column name; names without
                        // an entry keep their original text.
                        String newname = getRenameColMap().get(colNames[i]);
                        if (newname != null) {
                            colNames[i] = newname;
                        }
                    } catch (NullPointerException ex) {
                    }
                }
            }

            // The renamed names, the unchanged count and the new grid replace the page data
            // together, only after every cell is done.
            getPageData().setColumnNames(colNames);
            getPageData().setColCount(columnCount);
            getPageData().setTableData(newdata);//assign new data to the pagedata
        } catch (Exception ex) {
            throw new CNMSGenericException(ex.getMessage());
        }
    }



    //***************************** PREPARES DATA USING REPORT OPTIONS SAVED FOR THE GIVEN SQL ID

    public static TableData prepare(TableData tempdata, String _sqlid) throws CNMSException {

        // <----- LOAD REPORT OPTIONS FROM FILE ------>

        FileInputStream fIn = null;
        // Options start as null so that a missing, unreadable or out-of-path file still lets the
        // data through with no rules: cells are then only escaped, with nulls shown as NULL.
        // Options read before a failure keep their values.
        ObjectInputStream oIn = null;
        Map<String, String> renameColumns = null;
        Replacevalue[] repvals = null;
        ToolTipDetails[] tooltips = null;
        IconDetails[] icondetails = null;
        EditCellDetails[] editcellinfo = null;
        try {
            // Both an IOException from resolveSaveFile and a missing file are caught below and
            // only logged.
            fIn = new FileInputStream(resolveSaveFile(_sqlid));
            oIn = new ObjectInputStream(fIn);
            // Objects must be read in the order they were written: report type, source and
            // database id; then a TableData when the source is OBJECT, otherwise an SQLTree; then
            // replacement rules, tooltips, icons, the rename map and edit-cell details. Reading
            // one too few or too many would misalign every later cast.
            String reportType = (String) oIn.readObject();
            String source = (String) oIn.readObject();
            String dbID = (String) oIn.readObject();
            SQLTree deserTree;
            if ("OBJECT".equals(source)) {
                TableData temp = (TableData) oIn.readObject();
            } else {
                deserTree = (SQLTree) oIn.readObject();
            }

            repvals = (Replacevalue[]) oIn.readObject();
            tooltips = (ToolTipDetails[]) oIn.readObject();
            icondetails = (IconDetails[]) oIn.readObject();
            renameColumns = (Map) oIn.readObject();
            editcellinfo = (EditCellDetails[]) oIn.readObject();

            // The finally block closes both streams again, so a failed read still releases the
            // file; closing an already closed stream has no further effect.
            oIn.close();
            fIn.close();
        } catch (ClassNotFoundException ex) { //Error reading serialized object
            // A class or read failure is logged, and the method goes on with whatever options were
            // loaded before it.
            Logger.getLogger(PlainReport.class.getName()).log(Level.SEVERE, null, ex);
        } catch (IOException ex) { //Error reading serialized object
            Logger.getLogger(PlainReport.class.getName()).log(Level.SEVERE, null, ex);
        } finally {
            if (null != oIn) {
                try {
                    oIn.close();
                } catch (IOException ex) {
                    Logger.getLogger(PlainReport.class.getName()).log(Level.SEVERE, null, ex);
                }
            }
            if (null != fIn) {
                try {
                    fIn.close();
                } catch (IOException ex) {
                    Logger.getLogger(PlainReport.class.getName()).log(Level.SEVERE, null, ex);
                }
            }
        }


        // <------ REPORT OPTIONS LOADING FINISHED ----->
        try {
            // From here the processing matches the instance prepare, but it uses the loaded
            // options and the supplied TableData. That TableData is modified in place and also
            // returned.
            int columnCount = tempdata.getColCount();
            int rowcount = tempdata.getRowCount();
            String columnNames[] = tempdata.getColumnNames();
            String[][] newdata = new String[rowcount][columnCount];

            int repvallen = null == repvals ? 0 : repvals.length;
            int tooltiplen = null == tooltips ? 0 : tooltips.length;
            int iconlength = null == icondetails ? 0 : icondetails.length;

            int i, j;
            for (i = 0; i < rowcount; i++) {
                for (j = 0; j < columnCount; j++) {
                    String toolTip = null;
                    String imageCode = null;
                    boolean suppressTextFlag = false;

                    // The raw value is kept apart from the escaped display value because exact
                    // matches, null rules and the own-column icon condition all look at the raw
                    // one.
                    String org_val = tempdata.getTableData()[i][j];
                    String val1 = Report.escapeHtml(org_val);
                    if (val1 == null) {
                        val1 = "NULL";
                    }

                    for (int k = 0; k < repvallen; k++) {
                        Replacevalue repval = repvals[k];
                        if (columnNames[j].equalsIgnoreCase(repval.getColumnName())) {
                            //check if we need to replace negative
                            if (repval.isReplaceNegative()) {
                                try {
                                    float floatval = Float.parseFloat(val1);
                                    if (floatval < 0) {
                                        val1 = repval.getReplaceValue();
                                    }
                                } catch (NumberFormatException ex) {
                                    //do nothing
                                }
                            } else {
                                //we will replace either using regex match or exact match
                                if (org_val != null) {
                                    if (repval.isRegexp()) {
                                        // As in the instance version, the regex restarts from the
                                        // escaped original, so an earlier rule's output for this
                                        // column is dropped.
                                        val1 = Report.escapeHtml(org_val).replaceAll(repval.getMatchValue(), repval.getReplaceValue());
                                    } else {
                                        if (org_val.equalsIgnoreCase(repval.getMatchValue())) {
                                            val1 = repval.getReplaceValue();
                                        }
                                    }
                                } else {      //no original value
                                    //check if we need to replace whenever null
                                    if (repvals[k].isReplaceNull()) {
                                        val1 = repval.getReplaceValue();
                                    } else {
                                        val1 = "NULL";
                                    }
                                }

                            }
                            // Write-back into tempdata's grid makes replaced values visible to
                            // tooltip and icon lookups in later columns of this row.
                            tempdata.getTableData()[i][j] = val1;
                        }//end of column comparison
                    }

                    for (int k = 0; k < tooltiplen; k++) {
                        ToolTipDetails tooltip = tooltips[k];
                        String tooltipVars[] = tooltip.getTooltipVariables();
                        int varlength = tooltipVars == null ? 0 : tooltipVars.length;
                        if (columnNames[j].equalsIgnoreCase(tooltip.getColumnName())) {
                            String tipString = tooltip.getTooltipMessage();
                            for (int kl = 0; kl < varlength; kl++) {
                                String repl = "{" + kl + "}";
                                String repval = null;
                                if (tooltipVars[kl] != null) {
                                    if (tooltipVars[kl].startsWith("COL_")) {
                                        // substring(4) strips the COL_ prefix, so COL_HOST looks
                                        // up the column named HOST.
                                        int kmindex = findIndex(columnNames, tooltipVars[kl].substring(4));
                                        if (-1 != kmindex) {
                                            repval = tempdata.getTableData()[i][kmindex];
                                        }
                                    }
                                }
                                if (null != repval) {
                                    tipString = tipString.replace(repl, Report.escapeToolTip(repval));
                                } else {
                                    tipString = tipString.replace(repl, "NULL");
                                }
                            }
                            toolTip = tipString;
                        }
                    }

                    for (int k = 0; k < iconlength; k++) {
                        IconDetails icondetail = icondetails[k];
                        if (columnNames[j].equalsIgnoreCase(icondetail.getColName())) {
                            imageCode = "<img alt=\"icon\" src=\"" + icondetail.getIconpath() + "\"/>";
                            suppressTextFlag = icondetail.isSuppressText();
                            if (icondetail.isConditionFlag()) {
                                String condition = icondetail.getCondition();
                                // The condition uses the raw value of this cell, or the current
                                // value of the named condition column in this row when that column
                                // exists.
                                String conditionText = org_val;
                                String conditionCol = icondetail.getConditionColumn();
                                if (null != conditionCol) {
                                    // if this is not the current column get the data from the same row
                                    if (!columnNames[j].equalsIgnoreCase(conditionCol)) {
                                        int cindex = findIndex(columnNames, conditionCol);
                                        if (-1 != cindex) {
                                            conditionText = tempdata.getTableData()[i][cindex];
                                        }
                                    }
                                }
                                if (icondetail.isNegativeCondition()) {
                                    if (null != conditionText && (!conditionText.equals(condition))) {
                                        imageCode = "<img alt=\"icon\" src=\"" + icondetail.getIconpath() + "\"/>";
                                    } else {
                                        if (suppressTextFlag) {
                                            imageCode = icondetail.getConditionFailText();
                                        } else {
                                            imageCode = "";
                                        }
                                    }
                                } else {
                                    // Positive condition: the icon stays only on an exact,
                                    // case-sensitive match. A failure leaves either the fail text
                                    // or an empty string.
                                    if (null != conditionText && conditionText.equals(condition)) {
                                        imageCode = "<img alt=\"icon\" src=\"" + icondetail.getIconpath() + "\"/>";
                                    } else {
                                        if (suppressTextFlag) {
                                            imageCode = icondetail.getConditionFailText();
                                        } else {
                                            imageCode = "";
                                        }
                                    }
                                }
                            }//END of condition code

                        }
                    }
                    if (null != toolTip) {
                        if (null != imageCode) {
                            if (!suppressTextFlag) { //case where we will place icon and text
                                val1 = "<a href=\"#\" class=\"tooltipdata\"  onclick=\"return false;\"  onmouseover=\"showToolTip(event,'"
                                        + toolTip + "');\" onmouseout=\"hideToolTip();\" "
                                        + " style=\"text-decoration: none;\">" + imageCode + " &nbsp;" + val1 + "</a>";
                            } else {         //only icon
                                val1 = "<a href=\"#\" class=\"tooltipdata\"  onclick=\"return false;\"  onmouseover=\"showToolTip(event,'"
                                        + toolTip + "');\" onmouseout=\"hideToolTip();\" "
                                        + " style=\"text-decoration: none;\">" + imageCode + "</a>";
                            }
                        } else {   //only tooltip
                            val1 = "<a href=\"#\" class=\"tooltipdata\"  onclick=\"return false;\"  onmouseover=\"showToolTip(event,'"
                                    + toolTip + "');\" onmouseout=\"hideToolTip();\" "
                                    + " style=\"text-decoration: none;\">" + val1 + "</a>";
                        }
                    } else {       //tooltip null
                        if (null != imageCode) {
                            if (!suppressTextFlag) {  //case where we will place icon followed by text
                                val1 = imageCode + " &nbsp;" + val1;
                            } else {              //case where we will suppress text and place icon
                                val1 = imageCode;
                            }
                        }

                    }

                    newdata[i][j] = val1;//assign val1

                }
            }

            /*
             * RENAME COL NAMES HERE
             */

            String colNames[] = new String[columnCount];


            System.arraycopy(columnNames, 0, colNames, 0, columnCount);
            // Without a saved rename map, the names are only copied.
            if (null != renameColumns) {
                for (i = 0; i < colNames.length; i++) {
                    try {
                        String newname = renameColumns.get(colNames[i]);
                        if (newname != null) {
                            colNames[i] = newname;
                        }
                    } catch (NullPointerException ex) {
                    }
                }
            }

            tempdata.setColumnNames(colNames);
            tempdata.setColCount(columnCount);
            // After the swap, the caller's TableData holds rendered HTML strings rather than the
            // raw query values.
            tempdata.setTableData(newdata);//assign new data to the table data
        } catch (Exception ex) {
            // Any processing error surfaces as CNMSGenericException with only the original
            // message.
            throw new CNMSGenericException(ex.getMessage());
        }
        return tempdata;
    }

    /**
     * Builds <SQL_SAVE_PATH>/<sqlId>.ser and canonicalizes both that file and the base directory,
     * resolving . and .. segments. The file must lie under the base directory. For example, with
     * base /data/save, id "q1" gives /data/save/q1.ser and passes, while "../q1" gives
     * /data/q1.ser and throws IOException.
     */
    private static File resolveSaveFile(String sqlId) throws IOException {
        String basePath = ConfigManager.getValue("SQL_SAVE_PATH") + "/";
        File baseDir = new File(basePath).getCanonicalFile();
        File file = new File(basePath + sqlId + ".ser").getCanonicalFile();
        // Appending the separator before the prefix test keeps a sibling such as
        // /data/saveold/q1.ser from passing for base /data/save. A base path that already ends
        // with a separator, such as a root directory, is used as is.
        String prefix = baseDir.getPath().endsWith(File.separator)
                ? baseDir.getPath() : baseDir.getPath() + File.separator;
        if (!file.getPath().startsWith(prefix)) {
            throw new IOException("Report options file is outside the save path: " + sqlId);
        }
        return file;
    }
}
