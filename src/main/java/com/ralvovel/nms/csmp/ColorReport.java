/*
 * Turns a report page's table data into HTML cells, applying value replacement, severity
 * colouring, tooltips and icons, and adds bar-graph columns. The instance prepare() works on the
 * page data held by the Report base, using the settings given through the setters. The static
 * prepare(TableData, String) reads the same settings back from a serialized file under
 * SQL_SAVE_PATH and applies them to the table it is given. When no map was supplied, both methods
 * fill the level-to-colour map and the criticality names through fillColorMap, and the bar colours
 * through fillBarColorMap. Each pass visits every cell once, left to right within a row, and at
 * the end replaces the column names, count, types and data together.
 */
package com.ralvovel.nms.csmp;

import com.ralvovel.nms.ConfigManager;
import com.ralvovel.nms.SQLTree;
import com.ralvovel.nms.TableData;
import com.ralvovel.nms.exceptions.CNMSException;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.ObjectInputStream;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;
import java.util.logging.Level;
import java.util.logging.Logger;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;
import javax.servlet.jsp.JspWriter;

/**
 * Report that adds colour, tooltip, icon and bar-graph markup; the setters must be called before
 * prepare(), which reads these fields and then replaces the page data.
 */
public class ColorReport extends Report {

    /**
     * Colour rules; each one names a target column and gives either a calculator used at runtime
     * or a level column and a value column read from the same row.
     */
    private ColorDetails[] colorInfo;
    /**
     * Where fillColorMap reads colours; only a value starting with TAB_ loads anything, and the
     * rest of the value is taken as the table name.
     */
    private String colorSource;
    /**
     * Maps a level string to the colour code written after background:#; when null, prepare()
     * loads it from colorSource and stores it here, so later calls skip the read.
     */
    private Map<String, String> colorMap;
    /**
     * Criticality names indexed by numeric level, used for the CRITICALITY tooltip variable; when
     * set before prepare(), these names win over names read from the colour table.
     */
    private String[] criticalVal = null;
    /**
     * Bar rules; each one adds a graph column directly after the column it names.
     */
    private BarGraphDetails[] barDetails = null;
    /**
     * Source of bar colours, read the same way as colorSource but using only the first two
     * columns.
     */
    private String barColorSource = null;
    /**
     * Maps a level to a bar colour; prepare() loads a local copy when this is null and never
     * stores it back, so the table is read again on each call.
     */
    private Map<String, String> barColorMap;

    public ColorReport(HttpServletRequest request, HttpServletResponse response, JspWriter out) {
        super(request, response, out);
    }

    public String getColorSource() {
        return colorSource;
    }

    public void setColorSource(String colorSource) {
        this.colorSource = colorSource;
    }

    public String getBarColorSource() {
        return barColorSource;
    }

    public void setBarColorSource(String barColorSource) {
        this.barColorSource = barColorSource;
    }

    public Map<String, String> getColorMap() {
        return colorMap;
    }

    /**
     * A map given here stops prepare() from reading colorSource, so criticalVal is not filled from
     * the table either.
     */
    public void setColorMap(Map<String, String> colorMap) {
        this.colorMap = colorMap;
    }

    public BarGraphDetails[] getBarDetails() {
        return barDetails;
    }

    public void setBarDetails(BarGraphDetails[] barDetails) {
        this.barDetails = barDetails;
    }

    public ColorDetails[] getColorInfo() {
        return colorInfo;
    }

    public void setColorInfo(ColorDetails[] colorInfo) {
        this.colorInfo = colorInfo;
    }

    public String[] getCriticalVal() {
        return criticalVal;
    }

    public void setCriticalVal(String[] criticalVal) {
        this.criticalVal = criticalVal;
    }

    public Map<String, String> getBarColorMap() {
        return barColorMap;
    }

    public void setBarColorMap(Map<String, String> barColorMap) {
        this.barColorMap = barColorMap;
    }

    /**
     * Rewrites getPageData() in place. It hides the level and value columns the colour rules read,
     * builds one HTML string per cell, and adds a bar cell after each bar-graph column. Cells of a
     * row are handled left to right, and replaced values are written back into the source table.
     * So a rule that reads another column of the same row sees the replaced value for columns to
     * its left and the original value for columns to its right.
     */
    @Override
    public void prepare() {
        int columnCount = getPageData().getColCount();
        int rowcount = getPageData().getRowCount();
        String[] columnNames = getPageData().getColumnNames();
        Replacevalue[] repvals = getReplaceValueInfo();
        ToolTipDetails[] tooltips = getToolTipInfo();
        IconDetails[] iconinfo = getIconInfo();
        // Missing replace, tooltip or icon rules count as zero, so their loops below do nothing.
        int repvallen = null == repvals ? 0 : repvals.length;
        int tooltiplen = null == tooltips ? 0 : tooltips.length;
        int iconlength = null == iconinfo ? 0 : iconinfo.length;

        // To find the Columns which need COLOR support
        HashMap<Integer, Integer> colorDetailMap = new HashMap<Integer, Integer>(1);
        int colordetaillen = null == colorInfo ? 0 : colorInfo.length;
        StringBuilder lsBuf = new StringBuilder();
        // When two rules name the same column, the later one is kept in the map and only it
        // colours that column; rules for unknown columns are dropped here.
        for (int i = 0; i < colordetaillen; i++) {
            int colnumber = Report.findIndex(columnNames, colorInfo[i].getColumnName());
            if (colnumber != -1) {
                colorDetailMap.put(colnumber, i);
            }

            // Rules with a calculator read only the cell itself, so only the other rules have
            // their level and value columns hidden.
            if (!(colorInfo[i].isRuntimeDecision() && null != colorInfo[i].getCalculator())) {
                String levelCol = colorInfo[i].getLevelColumn();
                String valCol = colorInfo[i].getValueColumn();
                if (null != levelCol) {
                    lsBuf.append(levelCol);
                    lsBuf.append(',');
                }
                if (null != valCol) {
                    lsBuf.append(valCol);
                    lsBuf.append(',');
                }
            }
        }
        // Example: level column SEV and value column CNT give the buffer SEV,CNT, with a trailing
        // comma that is cut before appending, so the suppress list gains ,SEV,CNT.
        if (lsBuf.length() > 0) {
            setSuppressColumns(getSuppressColumns() + "," + lsBuf.toString().substring(0, lsBuf.length() - 1));
        }

        try {
            // The colour table is read only when no map was set; a failing read is logged and
            // leaves the map null, and then no cell gets a colour.
            if (null == colorMap) {

                // names[0] stays null unless the table holds a three-column row with a numeric
                // level of 0 or more; only then are the defaults below skipped.
                if (null == criticalVal) {
                    String[][] names = new String[1][];
                    colorMap = fillColorMap(colorSource, names, getDbID());
                    criticalVal = names[0];
                } else {
                    // Names already set are kept; the names read here are discarded and only the
                    // colours are used.
                    String[][] tempcvl = new String[1][];
                    colorMap = fillColorMap(colorSource, tempcvl, getDbID());
                }
            }
        } catch (CNMSException ex) {
            Logger.getLogger(ColorReport.class.getName()).log(Level.SEVERE, null, ex);
        }

        // Default criticality names
        if (null == criticalVal) {
            // The index is the numeric level, so level 4 shows as CRITICAL in a tooltip, and a
            // level past 6 or below 0 shows NULL.
            criticalVal = new String[7];
            criticalVal[0] = "_";
            criticalVal[1] = "NORMAL";
            criticalVal[2] = "NON_URGENT";
            criticalVal[3] = "URGENT";
            criticalVal[4] = "CRITICAL";
            criticalVal[5] = "MISCELLANEOUS";
            criticalVal[6] = "CTRL_FLAG";
        }

        // To find the Columns which need Bar Graph support
        boolean bargraphflag = false;

        int newcolcount = columnCount;
        // Local copy only: the map loaded below never reaches the barColorMap field.
        Map<String, String> barcolorMap = barColorMap;
        Map<Integer, Integer> barmap = new HashMap<Integer, Integer>(1);

        int bardetaillen = null == barDetails ? 0 : barDetails.length;
        int extraindex = 0;
        // Only bar rules whose column exists in the data are counted and mapped; rules naming
        // unknown columns add no output column.
        for (int i = 0; i < bardetaillen; i++) {
            int tindex = Report.findIndex(columnNames, barDetails[i].getColumnName());
            if (-1 != tindex) {
                if (barDetails[i].getNewcolumnName() == null) {
                    // Default graph column name, e.g. LOAD becomes LOAD_GRAPH; the rule object
                    // itself is changed, so it keeps this name afterwards.
                    barDetails[i].setNewcolumnName(barDetails[i].getColumnName() + "_GRAPH");
                }
                extraindex++;
                barmap.put(tindex, i);
            }
        }

        if (extraindex > 0) {
            try {
                // Sorting is turned off whenever at least one graph column is added.
                setEnableSorting(false);
                bargraphflag = true;
                newcolcount = columnCount + extraindex;
                if (null == barcolorMap) {
                    barcolorMap = fillBarColorMap(barColorSource, getDbID());
                }
            } catch (CNMSException ex) {
                Logger.getLogger(HyperlinkReport.class.getName()).log(Level.SEVERE, null, ex);
            }
        }

        // Output layout example: with columns A, B, C and a bar on B, the new columns are A, B,
        // B_GRAPH, C and newcolcount is 4.
        String[][] newdata = new String[rowcount][newcolcount];
        String[] newcolumns = new String[newcolcount];
        String[] newcolumnTypes = new String[newcolcount];

        int index = 0;
        for (int i = 0; i < columnCount; i++) {
            newcolumns[index] = columnNames[i];
            newcolumnTypes[index] = getPageData().getColumnTypes()[i];
            index++;

            try {
                // barmap.get returns null for a column without a bar; unboxing that null throws
                // NullPointerException, which is caught to skip the extra column.
                int barindex = barmap.get(i);
                newcolumns[index] = barDetails[barindex].getNewcolumnName();
                newcolumnTypes[index] = "varchar2";
                index++;
            } catch (NullPointerException ex) {
            }
        }

        for (int i = 0; i < rowcount; i++) {
            // index is the output column; it runs ahead of j by the number of graph columns
            // already written in this row.
            index = 0;
            for (int j = 0; j < columnCount; j++) {
                String toolTip = null;
                String imageCode = null;
                boolean suppressTextFlag = false;
                String colorCode = null;
                String thresholdvalue = null;
                String thresholdlevel = null;
                int colorIndex = -1;
                String org_val = getPageData().getTableData()[i][j];
                // val1 is the HTML-escaped text shown in the cell, or NULL for a null value;
                // org_val stays raw for replace matching, icon conditions and bar widths.
                String val1 = Report.escapeHtml(org_val);

                if (null == val1) {
                    val1 = "NULL";
                }

                // Every replace rule naming this column is applied in order. Equality and regexp
                // rules start again from the raw value, so a later matching rule replaces an
                // earlier result, while the negative rule tests the current val1.
                for (int k = 0; k < repvallen; k++) {

                    Replacevalue repval = repvals[k];

                    if (columnNames[j].equalsIgnoreCase(repval.getColumnName())) {

                        // Example: a value of -3.5 becomes the replace value, while text that is
                        // not a number is left unchanged.
                        if (repval.isReplaceNegative()) {

                            try {
                                float floatval = Float.parseFloat(val1);
                                if (floatval < 0) {
                                    val1 = repval.getReplaceValue();
                                }
                            } catch (NumberFormatException ex) {
                            }

                        } else if (null != org_val) {
                            // The match value is a regular expression applied to the escaped text;
                            // e.g. matching UP and replacing with ON turns HOST_UP into HOST_ON.
                            if (repval.isRegexp()) {
                                val1 = Report.escapeHtml(org_val).replaceAll(repval.getMatchValue(), repval.getReplaceValue());
                            } else {
                                if (org_val.equalsIgnoreCase(repval.getMatchValue())) {
                                    val1 = repval.getReplaceValue();
                                }
                            }
                        } else {
                            // For a null cell, the result is the replace value if the rule covers
                            // nulls, otherwise the literal NULL.
                            if (repvals[k].isReplaceNull()) {
                                val1 = repval.getReplaceValue();
                            } else {
                                val1 = "NULL";
                            }
                        }
                        // Writing back lets the colour calculator below, and later rules in this
                        // row, read the replaced value.
                        getPageData().getTableData()[i][j] = val1;
                    }
                }

                try {
                    // A column without a colour rule gives a null Integer whose unboxing throws,
                    // which leaves colorIndex at -1.
                    colorIndex = colorDetailMap.get(j);
                } catch (NullPointerException ex) {
                }

                try {
                    if (colorIndex != -1) {
                        // Runtime rule: the calculator turns the replaced cell text into a level
                        // and a breached value; both are kept for tooltips even when no colour is
                        // chosen.
                        if (colorInfo[colorIndex].isRuntimeDecision() && null != colorInfo[colorIndex].getCalculator()) {
                            SeverityCalculator calculator = colorInfo[colorIndex].getCalculator();
                            if (null != calculator) {
                                String org = getPageData().getTableData()[i][j];
                                String level = calculator.getCurrentLevel(org);
                                String value = calculator.getBreachedValue(org);

                                thresholdlevel = level;
                                thresholdvalue = value;

                                // The cell is coloured only when the breached value is 1 or more;
                                // a value of 0, or a null value, leaves the cell plain.
                                if (null != value) {
                                    int valint = Integer.parseInt(value);
                                    if (valint < 1) {
                                        level = null;
                                    }
                                } else {
                                    level = null;
                                }
                                if (null != level) {
                                    try {
                                        // A null colorMap throws here and is caught, so the cell
                                        // stays uncoloured.
                                        colorCode = colorMap.get(level);
                                    } catch (NullPointerException ex) {
                                    }
                                }
                            }
                        } else {

                            // Table rule: the level comes from the column named by the level
                            // setting, or, when no such column exists, from the setting itself
                            // read as a fixed number.
                            String thr_level = null;
                            String levelColumn = colorInfo[colorIndex].getLevelColumn();
                            String valueColumn = colorInfo[colorIndex].getValueColumn();

                            int levelcol = Report.findIndex(columnNames, levelColumn);
                            int valuecol = Report.findIndex(columnNames, valueColumn);

                            // A level setting that does not parse as an integer, such as HIGH,
                            // fails the first parse and leaves the cell uncoloured.
                            if (-1 == levelcol) {
                                try {
                                    // Only a numeric constant level is accepted
                                    Integer.parseInt(levelColumn);
                                    thr_level = levelColumn;

                                    // Example: level setting 3 and value column CNT; a row with
                                    // CNT 5 gets the colour of level 3, and a row with CNT 0 gets
                                    // none.
                                    if (-1 != valuecol) {
                                        String value = getPageData().getTableData()[i][valuecol];
                                        thresholdvalue = value;

                                        int lval = Integer.parseInt(value);
                                        if (lval < 1) {
                                            thr_level = null;
                                        }
                                    } else {
                                        // Without a value column, a fixed level never colours the
                                        // cell.
                                        thr_level = null;
                                    }
                                } catch (NumberFormatException ex) {
                                }
                            } else {
                                // The level read from the row is also kept for the CRITICALITY
                                // tooltip; the fixed-level path does not set it, so there the
                                // tooltip shows NULL.
                                thr_level = getPageData().getTableData()[i][levelcol];
                                thresholdlevel = thr_level;
                            }

                            if (null != thr_level) {
                                try {
                                    colorCode = colorMap.get(thr_level);
                                } catch (NullPointerException ex) {
                                }

                                // The threshold shown in tooltips is taken only once a colour has
                                // been found for this level.
                                if (null != colorCode && -1 != valuecol) {
                                    String value = getPageData().getTableData()[i][valuecol];
                                    thresholdvalue = value;
                                }
                            }
                        }
                    }
                } catch (NullPointerException ex) {
                }

                // If several tooltip rules name this column, the last one wins.
                for (int k = 0; k < tooltiplen; k++) {

                    ToolTipDetails tooltip = tooltips[k];
                    String[] tooltipVars = tooltip.getTooltipVariables();
                    int varlength = (tooltipVars == null) ? 0 : tooltipVars.length;

                    if (columnNames[j].equalsIgnoreCase(tooltip.getColumnName())) {
                        String tipString = tooltip.getTooltipMessage();

                        for (int kl = 0; kl < varlength; kl++) {
                            // Variable kl fills placeholder {kl}; e.g. message {0} is {1}, with
                            // variables COL_HOST and COL_CRITICALITY, HOST value host1, level 4
                            // and the default names, gives host1 is CRITICAL.
                            String repl = "{" + kl + "}";
                            String colval = null;
                            String repval = null;

                            // A variable that does not start with COL_ leaves colval null and
                            // always produces NULL.
                            if (null != tooltipVars[kl] && tooltipVars[kl].startsWith("COL_")) {

                                colval = tooltipVars[kl].replace("COL_", "");
                                int tindex = Report.findIndex(columnNames, colval);

                                if (-1 != tindex) {
                                    repval = getPageData().getTableData()[i][tindex];
                                }
                            }

                            // THRESHOLD and CRITICALITY are used only when no real column has that
                            // name, since a found column value is taken first.
                            if (null == repval && "THRESHOLD".equals(colval)) {
                                repval = thresholdvalue;
                            }

                            if (null == repval && "CRITICALITY".equals(colval)) {
                                try {
                                    repval = criticalVal[Integer.parseInt(thresholdlevel)];
                                } catch (NumberFormatException | ArrayIndexOutOfBoundsException ex) {
                                    // no level for this cell, or one past the names: the tip shows NULL
                                }
                            }

                            if (null != repval) {
                                // Only the substituted values pass through escapeToolTip; the
                                // message text goes into the markup as written.
                                tipString = tipString.replace(repl, Report.escapeToolTip(repval));
                            } else {
                                tipString = tipString.replace(repl, "NULL");
                            }
                        }

                        toolTip = tipString;
                    }
                }

                // The last icon rule naming this column decides the image and whether the cell
                // text is suppressed.
                for (int k = 0; k < iconlength; k++) {

                    IconDetails icondetail = iconinfo[k];

                    if (columnNames[j].equalsIgnoreCase(icondetail.getColName())) {
                        imageCode = "<img alt=\"icon\" src=\"" + icondetail.getIconpath() + "\"/>";
                        suppressTextFlag = icondetail.isSuppressText();

                        // Conditional icon: the value tested is the raw cell value, or the raw
                        // value of the condition column when that names another existing column;
                        // it is compared case-sensitively with the condition.
                        if (icondetail.isConditionFlag()) {

                            String condition = icondetail.getCondition();
                            String conditionText = org_val;
                            String conditionCol = icondetail.getConditionColumn();

                            if (null != conditionCol && !(columnNames[j].equalsIgnoreCase(conditionCol))) {
                                int tindex = Report.findIndex(columnNames, conditionCol);
                                if (-1 != tindex) {
                                    conditionText = getPageData().getTableData()[i][tindex];
                                }
                            }

                            // A negative rule shows the icon when the text differs from the
                            // condition; a null text never shows the icon.
                            if (icondetail.isNegativeCondition()) {
                                if (null != conditionText && !conditionText.equals(condition)) {
                                    imageCode = "<img alt=\"icon\" src=\"" + icondetail.getIconpath() + "\"/>";
                                } else {
                                    // When the condition fails, a suppressed cell shows the fail
                                    // text instead; otherwise imageCode is empty and the cell text
                                    // still follows below.
                                    if (suppressTextFlag) {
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
                        }
                    }
                }

                String newval = "";

                // Plain path: with no tooltip and no colour, the cell holds icon and text, or text
                // alone.
                if (null == toolTip && null == colorCode) {
                    if (null != imageCode) {
                        if (!suppressTextFlag) {
                            newval += imageCode;
                            newval += " &nbsp;";
                            newval += val1;
                        } else {
                            newval = imageCode;
                        }
                    } else {
                        newval += val1;
                    }
                } else {
                    // Otherwise the content is wrapped in a tooltip anchor and a coloured div,
                    // with spaces in place of whichever wrapper is absent.
                    newval += (toolTip == null) ? " " : "<a href=\"#\" onclick=\"return false;\" class=\"tooltipdata\" onmouseover=\"showToolTip(event,'" + toolTip + "');\" onmouseout=\"hideToolTip();\"  style=\"text-decoration: none;\">";
                    newval += (colorCode == null) ? "  " : "<div  style=\"background:#" + colorCode + ";text-decoration: none;\">";

                    if (null != imageCode) {
                        if (!suppressTextFlag) {
                            newval += imageCode;
                            newval += " &nbsp;";
                            newval += val1;
                        } else {
                            newval += imageCode;
                        }
                    } else {
                        newval += val1;

                    }
                    newval += (colorCode == null) ? " " : "</div>";
                    newval += (toolTip == null) ? " " : "</a>";
                }

                // The formatted cell goes to output column index, which already accounts for graph
                // columns inserted earlier in the row.
                newdata[i][index] = newval;
                index++;

                if (bargraphflag) {
                    int barindex = -1;
                    try {
                        // Same null-unboxing pattern as above: -1 means no bar follows this
                        // column.
                        barindex = barmap.get(j);
                    } catch (NullPointerException ex) {
                    }

                    if (-1 != barindex) {
                        String barcolor = null;
                        String barlevel = null;
                        BarGraphDetails bardetail_temp = barDetails[barindex];
                        // The bar level comes from the calculator applied to the raw value, or
                        // from the row's level column; with neither, the level stays null.
                        if (bardetail_temp.isRuntimeDecision()) {
                            SeverityCalculator calculator = bardetail_temp.getCalculator();
                            if (null != calculator) {
                                barlevel = calculator.getCurrentLevel(org_val);
                            }
                        } else {

                            int tindex = Report.findIndex(columnNames, bardetail_temp.getLevelColumn());

                            if (-1 != tindex) {
                                barlevel = getPageData().getTableData()[i][tindex];
                            }
                        }

                        try {
                            if (null != barcolorMap) {
                                // Levels are looked up as strings, so 3 and 03 are different keys.
                                barcolor = barcolorMap.get(barlevel);
                            }
                        } catch (NullPointerException ex) {
                        }

                        // Fixed fallback colour, used when there is no map, no level or no
                        // matching entry.
                        if (null == barcolor) {
                            barcolor = "FF0000";
                        }

                        // The width is the raw value with % removed; e.g. 75% gives 75.0 and
                        // width:75.0%, while a null or non-numeric value gives 0.0.
                        float barlength = 0;

                        try {
                            if (null != org_val) {
                                org_val = org_val.replace("%", "");
                                barlength = Float.parseFloat(org_val);
                            }
                        } catch (NumberFormatException ex) {
                        }

                        String bardata = "<div style=\"background-color:#" + barcolor + "; width:" + barlength + "%;\" />  &nbsp;&nbsp;&nbsp;&nbsp;&nbsp;";
                        newdata[i][index] = bardata;
                        index++;
                    }
                }
            }
        }

        // Renames apply to the final names, graph columns included, and are keyed by the names
        // before renaming.
        String[] colNames = new String[newcolcount];
        System.arraycopy(newcolumns, 0, colNames, 0, newcolcount);
        if (null != getRenameColMap()) {
            for (int i = 0; i < colNames.length; i++) {
                try {
                    String newname = getRenameColMap().get(colNames[i]);
                    if (null != newname) {
                        colNames[i] = newname;
                    }
                } catch (NullPointerException ex) {
                }
            }
        }

        // All four parts of the page data are set together, so names, count, types and rows stay
        // consistent with each other.
        getPageData().setColumnNames(colNames);
        getPageData().setColCount(newcolcount);
        getPageData().setColumnTypes(newcolumnTypes);
        getPageData().setTableData(newdata);
    }

    /**
     * Reads every row of the table named after TAB_ and maps column 0, the level, to column 1, the
     * colour code. Rows with three or more columns also supply column 2 as the name for a numeric
     * level. Returns null for a null source, a FILE_ source, any other source, or when the read
     * returns no row list.
     */
    private static Map<String, String> fillColorMap(String _colorSource, String[][] criticalval, String dbID) throws CNMSException {

        Map<String, String> _colorMap = null;
        if (null != _colorSource) {
            if (_colorSource.startsWith("TAB_")) {
                String tablename = _colorSource.substring(4);
                // select * means columns are taken by position: level first, then colour, then
                // name.
                String colorQuery = "select * from " + tablename;
                DatabaseManager database = ConfigManager.getDatabaseManager(dbID);

                ArrayList<ArrayList<String>> colors = database.read(colorQuery);
                int index = 0;
                if (null != colors) {
                    Iterator<ArrayList<String>> colorIt1 = colors.iterator();
                    // the criticality names, indexed by level, are handed back in criticalval[0]
                    String[] names = new String[colors.size() + 1];
                    // names starts one longer than the row count, so levels from 0 up to the row
                    // count fit without growing the array.
                    _colorMap = new HashMap<String, String>(colors.size());
                    while (colorIt1.hasNext()) {
                        ArrayList<String> colorRow = colorIt1.next();
                        if (null != colorRow) {
                            if (colorRow.size() >= 3) {
                                _colorMap.put(colorRow.get(0), colorRow.get(1));

                                try {
                                    int level = Integer.parseInt(colorRow.get(0));
                                    // Example: two rows with levels 1 and 4 give a names array of
                                    // length 3; level 4 grows it to length 5 before names[4] is
                                    // set.
                                    if (level >= names.length) {
                                        names = Arrays.copyOf(names, level + 1);
                                    }
                                    names[level] = colorRow.get(2);
                                    // Set again on each named row, so the caller receives the
                                    // latest, possibly grown, array.
                                    criticalval[0] = names;
                                } catch (NumberFormatException | ArrayIndexOutOfBoundsException ex) {
                                    // a level that is no array index keeps its colour, without a name
                                }

                                index++;
                            } else {
                                // Two-column rows give a colour without a name; shorter rows are
                                // skipped.
                                if (colorRow.size() >= 2) {
                                    _colorMap.put(colorRow.get(0), colorRow.get(1));
                                }
                            }
                        }
                    }
                }

            } else if (_colorSource.startsWith("FILE_")) {
                Logger.getLogger(ColorReport.class.getName()).log(Level.SEVERE, "The File Color Source is not Implemented!!");
            } else {
                Logger.getLogger(ColorReport.class.getName()).log(Level.SEVERE, "The Color Source is not valid!!");
            }
        }
        return _colorMap;
    }

    /**
     * Maps column 0 of each non-null row in the TAB_ table to column 1; unlike fillColorMap, it
     * reads no names and always returns null for non-TAB_ sources.
     */
    private static Map<String, String> fillBarColorMap(String _colorSource, String dbID) throws CNMSException {

        Map<String, String> _colorMap = null;
        if (null != _colorSource) {
            if (_colorSource.startsWith("TAB_")) {
                String tablename = _colorSource.substring(4);
                String colorQuery = "select * from " + tablename;
                DatabaseManager database = ConfigManager.getDatabaseManager(dbID);
                ArrayList<ArrayList<String>> colors = database.read(colorQuery);
                if (null != colors) {
                    Iterator<ArrayList<String>> colorIt1 = colors.iterator();
                    _colorMap = new HashMap<String, String>(colors.size());
                    while (colorIt1.hasNext()) {
                        ArrayList<String> colorRow = colorIt1.next();
                        if (null != colorRow) {
                            _colorMap.put(colorRow.get(0), colorRow.get(1));
                        }
                    }
                }

            } else if (_colorSource.startsWith("FILE_")) {
                Logger.getLogger(ColorReport.class.getName()).log(Level.SEVERE, "The File Color Source is not Implemented!!");
            } else {
                Logger.getLogger(ColorReport.class.getName()).log(Level.SEVERE, "The Color Source is not valid!!");
            }
        }
        return _colorMap;
    }

    /**
     * Resolves savePrefix + sqlid + .ser to a canonical file and rejects any file that does not
     * lie under the canonical save folder. Path.startsWith compares whole name elements. Example:
     * prefix /data/sql/ with id r1 gives /data/sql/r1.ser, while ../x resolves outside the folder
     * and throws IOException.
     */
    private static File savedReportFile(String savePrefix, String sqlid) throws IOException {
        File base = new File(savePrefix).getCanonicalFile();
        File file = new File(savePrefix + sqlid + ".ser").getCanonicalFile();
        if (!file.toPath().startsWith(base.toPath())) {
            throw new IOException("Report file is outside the save folder: " + sqlid);
        }
        return file;
    }

    /**
     * Applies the same cell processing as the instance prepare() to a table outside a page; the
     * settings come from the report file saved for _sqlid, and tempdata is changed in place and
     * returned. Unlike the instance method, it neither hides level and value columns nor turns off
     * sorting. If the file cannot be read at all, every setting stays null and the table is still
     * rebuilt, with only escaping and the NULL text applied.
     */
    public static TableData prepare(TableData tempdata, String _sqlid) {

        FileInputStream fIn = null;
        ObjectInputStream oIn = null;

        ColorDetails[] colorInfo = null;
        String colorsource = null;

        Replacevalue[] repvals = null;
        ToolTipDetails[] tooltips = null;
        IconDetails[] iconinfo = null;

        Map<String, String> colorMap = null;
        Map<String, String> barcolorMap = null;
        Map<String, String> renameColumns = null;
        BarGraphDetails[] barDetails = null;
        String barcolorsource = null;

        String[] criticalval = null;
        String dbID = null;

        try {

            // The folder from SQL_SAVE_PATH plus a slash forms the prefix; an id that leads
            // outside it fails in savedReportFile and ends up in the IOException handler.
            fIn = new FileInputStream(savedReportFile(ConfigManager.getValue("SQL_SAVE_PATH") + "/", _sqlid));
            oIn = new ObjectInputStream(fIn);
            // Objects must be read in exactly the order they were written; several are read only
            // to move past them.
            String reportType = (String) oIn.readObject();
            String source = (String) oIn.readObject();
            dbID = (String) oIn.readObject();

            // The data source object is read and dropped; only its position in the stream matters
            // here.
            if ("OBJECT".equals(source)) {
                TableData temp = (TableData) oIn.readObject();
            } else {
                SQLTree deserTree = (SQLTree) oIn.readObject();
            }

            repvals = (Replacevalue[]) oIn.readObject();
            tooltips = (ToolTipDetails[]) oIn.readObject();
            iconinfo = (IconDetails[]) oIn.readObject();
            renameColumns = (Map<String, String>) oIn.readObject();
            EditCellDetails[] editcellinfo = (EditCellDetails[]) oIn.readObject();
            String suppressColumns = (String) oIn.readObject();
            String emptyMsg = (String) oIn.readObject();
            boolean firstPageFlag = oIn.readBoolean();
            String rowHead_col = (String) oIn.readObject();
            String rowHead_msg = (String) oIn.readObject();
            String rowHead_var = (String) oIn.readObject();
            CheckBoxForm reportForm = (CheckBoxForm) oIn.readObject();
            String[] hideonPrint = (String[]) oIn.readObject();
            colorInfo = (ColorDetails[]) oIn.readObject();
            colorsource = (String) oIn.readObject();
            barDetails = (BarGraphDetails[]) oIn.readObject();
            barcolorsource = (String) oIn.readObject();
            colorMap = (Map<String, String>) oIn.readObject();
            barcolorMap = (Map<String, String>) oIn.readObject();
            criticalval = (String[]) oIn.readObject();
            // The streams are closed again in finally; closing an already closed stream has no
            // effect under the Closeable contract.
            oIn.close();
            fIn.close();

        } catch (ClassNotFoundException ex) {
            Logger.getLogger(ColorReport.class.getName()).log(Level.SEVERE, null, ex);
        } catch (IOException ex) {
            Logger.getLogger(ColorReport.class.getName()).log(Level.SEVERE, null, ex);
        } finally {
            if (null != oIn) {
                try {
                    oIn.close();
                } catch (IOException ex) {
                    Logger.getLogger(ColorReport.class.getName()).log(Level.SEVERE, null, ex);
                }
            }
            if (null != fIn) {
                try {
                    fIn.close();
                } catch (IOException ex) {
                    Logger.getLogger(ColorReport.class.getName()).log(Level.SEVERE, null, ex);
                }
            }

        }

        int columnCount = tempdata.getColCount();
        int rowcount = tempdata.getRowCount();
        String[] columnNames = tempdata.getColumnNames();
        int repvallen = null == repvals ? 0 : repvals.length;
        int tooltiplen = null == tooltips ? 0 : tooltips.length;
        int iconlength = null == iconinfo ? 0 : iconinfo.length;

        // To find the Columns which need COLOR support
        HashMap<Integer, Integer> colorDetailMap = new HashMap<Integer, Integer>(1);
        int colordetaillen = null == colorInfo ? 0 : colorInfo.length;
        // Only the target columns are mapped here; the level and value columns stay visible in
        // this path.
        for (int i = 0; i < colordetaillen; i++) {
            int colnumber = Report.findIndex(columnNames, colorInfo[i].getColumnName());
            if (colnumber != -1) {
                colorDetailMap.put(colnumber, i);
            }
        }

        try {
            // The serialized map is used as it is when present; otherwise the colour table is read
            // using the saved database id.
            if (null == colorMap) {

                if (null == criticalval) {
                    String[][] names = new String[1][];
                    colorMap = fillColorMap(colorsource, names, dbID);
                    criticalval = names[0];
                } else {
                    String[][] tempcvl = new String[1][];
                    colorMap = fillColorMap(colorsource, tempcvl, dbID);
                }
            }
        } catch (CNMSException ex) {
            Logger.getLogger(ColorReport.class.getName()).log(Level.SEVERE, null, ex);
        }

        // Default criticality names
        if (null == criticalval) {
            criticalval = new String[7];
            criticalval[0] = "_";
            criticalval[1] = "NORMAL";
            criticalval[2] = "NON_URGENT";
            criticalval[3] = "URGENT";
            criticalval[4] = "CRITICAL";
            criticalval[5] = "MISCELLANEOUS";
            criticalval[6] = "CTRL_FLAG";
        }

        // To find the Columns which need Bar Graph support
        boolean bargraphflag = false;

        int newcolcount = columnCount;
        Map<Integer, Integer> barmap = new HashMap<Integer, Integer>(1);

        int bardetaillen = null == barDetails ? 0 : barDetails.length;
        int extraindex = 0;
        for (int i = 0; i < bardetaillen; i++) {
            int tindex = Report.findIndex(columnNames, barDetails[i].getColumnName());
            if (-1 != tindex) {
                if (barDetails[i].getNewcolumnName() == null) {
                    barDetails[i].setNewcolumnName(barDetails[i].getColumnName() + "_GRAPH");
                }
                extraindex++;
                barmap.put(tindex, i);
            }
        }

        // Graph columns are added here without changing any sorting setting.
        if (extraindex > 0) {
            try {
                bargraphflag = true;
                newcolcount = columnCount + extraindex;
                if (null == barcolorMap) {
                    barcolorMap = fillBarColorMap(barcolorsource, dbID);
                }
            } catch (CNMSException ex) {
                Logger.getLogger(HyperlinkReport.class.getName()).log(Level.SEVERE, null, ex);
            }
        }

        String[][] newdata = new String[rowcount][newcolcount];
        String[] newcolumns = new String[newcolcount];
        String[] newcolumnTypes = new String[newcolcount];

        int index = 0;
        for (int i = 0; i < columnCount; i++) {
            newcolumns[index] = columnNames[i];
            newcolumnTypes[index] = tempdata.getColumnTypes()[i];
            index++;

            try {
                int barindex = barmap.get(i);
                newcolumns[index] = barDetails[barindex].getNewcolumnName();
                newcolumnTypes[index] = "varchar2";
                index++;
            } catch (NullPointerException ex) {
            }
        }

        for (int i = 0; i < rowcount; i++) {
            index = 0;
            for (int j = 0; j < columnCount; j++) {
                String toolTip = null;
                String imageCode = null;
                boolean suppressTextFlag = false;
                String colorCode = null;
                String thresholdvalue = null;
                String thresholdlevel = null;
                int colorIndex = -1;
                String org_val = tempdata.getTableData()[i][j];
                String val1 = Report.escapeHtml(org_val);

                if (null == val1) {
                    val1 = "NULL";
                }

                for (int k = 0; k < repvallen; k++) {

                    Replacevalue repval = repvals[k];

                    if (columnNames[j].equalsIgnoreCase(repval.getColumnName())) {

                        if (repval.isReplaceNegative()) {

                            try {
                                float floatval = Float.parseFloat(val1);
                                if (floatval < 0) {
                                    val1 = repval.getReplaceValue();
                                }
                            } catch (NumberFormatException ex) {
                            }

                        } else if (null != org_val) {
                            if (repval.isRegexp()) {
                                val1 = Report.escapeHtml(org_val).replaceAll(repval.getMatchValue(), repval.getReplaceValue());
                            } else {
                                if (org_val.equalsIgnoreCase(repval.getMatchValue())) {
                                    val1 = repval.getReplaceValue();
                                }
                            }
                        } else {
                            if (repvals[k].isReplaceNull()) {
                                val1 = repval.getReplaceValue();
                            } else {
                                val1 = "NULL";
                            }
                        }
                        tempdata.getTableData()[i][j] = val1;
                    }
                }

                try {
                    colorIndex = colorDetailMap.get(j);
                } catch (NullPointerException ex) {
                }

                try {
                    if (colorIndex != -1) {
                        if (colorInfo[colorIndex].isRuntimeDecision() && null != colorInfo[colorIndex].getCalculator()) {
                            SeverityCalculator calculator = colorInfo[colorIndex].getCalculator();
                            if (null != calculator) {
                                String org = tempdata.getTableData()[i][j];
                                String level = calculator.getCurrentLevel(org);
                                String value = calculator.getBreachedValue(org);

                                thresholdlevel = level;
                                thresholdvalue = value;

                                if (null != value) {
                                    int valint = Integer.parseInt(value);
                                    if (valint < 1) {
                                        level = null;
                                    }
                                } else {
                                    level = null;
                                }
                                // A null colorMap is checked before the lookup, so the cell has no
                                // colour when no map exists.
                                try {
                                    if (null != level && null != colorMap) {
                                        colorCode = colorMap.get(level);
                                    }
                                } catch (NullPointerException ex) {
                                }
                            }
                        } else {

                            String thr_level = null;
                            String levelColumn = colorInfo[colorIndex].getLevelColumn();
                            String valueColumn = colorInfo[colorIndex].getValueColumn();

                            int levelcol = Report.findIndex(columnNames, levelColumn);
                            int valuecol = Report.findIndex(columnNames, valueColumn);

                            // A level setting that is not a column name must parse as an integer,
                            // such as 2; a word fails the parse and the cell stays uncoloured.
                            if (-1 == levelcol) {
                                try {
                                    // Only a numeric constant level is accepted
                                    Integer.parseInt(levelColumn);
                                    thr_level = levelColumn;

                                    if (-1 != valuecol) {
                                        String value = tempdata.getTableData()[i][valuecol];
                                        thresholdvalue = value;

                                        int lval = Integer.parseInt(value);
                                        if (lval < 1) {
                                            thr_level = null;
                                        }
                                    } else {
                                        thr_level = null;
                                    }
                                } catch (NumberFormatException ex) {
                                }
                            } else {
                                thr_level = tempdata.getTableData()[i][levelcol];
                                thresholdlevel = thr_level;
                            }

                            if (null != thr_level) {
                                try {
                                    if (null != colorMap) {
                                        colorCode = colorMap.get(thr_level);
                                    }
                                } catch (NullPointerException ex) {
                                }

                                if (null != colorCode && -1 != valuecol) {
                                    String value = tempdata.getTableData()[i][valuecol];
                                    thresholdvalue = value;
                                }
                            }
                        }
                    }
                } catch (NullPointerException ex) {
                }

                // Placeholders {0}, {1} and so on are filled from the variables in order, with
                // values taken from this row of tempdata.
                for (int k = 0; k < tooltiplen; k++) {

                    ToolTipDetails tooltip = tooltips[k];
                    String[] tooltipVars = tooltip.getTooltipVariables();
                    int varlength = (tooltipVars == null) ? 0 : tooltipVars.length;

                    if (columnNames[j].equalsIgnoreCase(tooltip.getColumnName())) {
                        String tipString = tooltip.getTooltipMessage();

                        for (int kl = 0; kl < varlength; kl++) {
                            String repl = "{" + kl + "}";
                            String colval = null;
                            String repval = null;

                            if (null != tooltipVars[kl] && tooltipVars[kl].startsWith("COL_")) {

                                colval = tooltipVars[kl].replace("COL_", "");
                                int tindex = Report.findIndex(columnNames, colval);

                                if (-1 != tindex) {
                                    repval = tempdata.getTableData()[i][tindex];
                                }
                            }

                            if (null == repval && "THRESHOLD".equals(colval)) {
                                repval = thresholdvalue;
                            }

                            // Uses the level kept by the runtime path or the level-column path;
                            // with the default names, level 1 shows NORMAL.
                            if (null == repval && "CRITICALITY".equals(colval)) {
                                try {
                                    repval = criticalval[Integer.parseInt(thresholdlevel)];
                                } catch (NumberFormatException | ArrayIndexOutOfBoundsException ex) {
                                    // no level for this cell, or one past the names: the tip shows NULL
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

                // Icon rules behave as in the instance method: a failed condition shows the fail
                // text only when the cell text is suppressed.
                for (int k = 0; k < iconlength; k++) {

                    IconDetails icondetail = iconinfo[k];

                    if (columnNames[j].equalsIgnoreCase(icondetail.getColName())) {
                        imageCode = "<img alt=\"icon\" src=\"" + icondetail.getIconpath() + "\"/>";
                        suppressTextFlag = icondetail.isSuppressText();

                        if (icondetail.isConditionFlag()) {

                            String condition = icondetail.getCondition();
                            String conditionText = org_val;
                            String conditionCol = icondetail.getConditionColumn();

                            if (null != conditionCol && !(columnNames[j].equalsIgnoreCase(conditionCol))) {
                                int tindex = Report.findIndex(columnNames, conditionCol);
                                if (-1 != tindex) {
                                    conditionText = tempdata.getTableData()[i][tindex];
                                }
                            }

                            if (icondetail.isNegativeCondition()) {
                                if (null != conditionText && !conditionText.equals(condition)) {
                                    imageCode = "<img alt=\"icon\" src=\"" + icondetail.getIconpath() + "\"/>";
                                } else {
                                    if (suppressTextFlag) {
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
                        }
                    }
                }

                String newval = "";

                // With suppressed text and no wrapper, the cell holds only the icon markup, the
                // fail text or an empty string.
                if (null == toolTip && null == colorCode) {
                    if (null != imageCode) {
                        if (!suppressTextFlag) {
                            newval += imageCode;
                            newval += " &nbsp;";
                            newval += val1;
                        } else {
                            newval = imageCode;
                        }
                    } else {
                        newval += val1;
                    }
                } else {
                    newval += (toolTip == null) ? " " : "<a href=\"#\" onclick=\"return false;\" class=\"tooltipdata\" onmouseover=\"showToolTip(event,'" + toolTip + "');\" onmouseout=\"hideToolTip();\"  style=\"text-decoration: none;\">";
                    newval += (colorCode == null) ? "  " : "<div  style=\"background:#" + colorCode + ";text-decoration: none;\">";

                    if (null != imageCode) {
                        if (!suppressTextFlag) {
                            newval += imageCode;
                            newval += " &nbsp;";
                            newval += val1;
                        } else {
                            newval += imageCode;
                        }
                    } else {
                        newval += val1;

                    }
                    newval += (colorCode == null) ? " " : "</div>";
                    newval += (toolTip == null) ? " " : "</a>";
                }

                newdata[i][index] = newval;
                index++;

                // Each bar cell follows its source column directly, at the next output index.
                if (bargraphflag) {
                    int barindex = -1;
                    try {
                        barindex = barmap.get(j);
                    } catch (NullPointerException ex) {
                    }

                    if (-1 != barindex) {
                        String barcolor = null;
                        String barlevel = null;
                        BarGraphDetails bardetail_temp = barDetails[barindex];
                        if (bardetail_temp.isRuntimeDecision()) {
                            SeverityCalculator calculator = bardetail_temp.getCalculator();
                            if (null != calculator) {
                                barlevel = calculator.getCurrentLevel(org_val);
                            }
                        } else {

                            int tindex = Report.findIndex(columnNames, bardetail_temp.getLevelColumn());

                            if (-1 != tindex) {
                                barlevel = tempdata.getTableData()[i][tindex];
                            }
                        }

                        try {
                            if (null != barcolorMap) {
                                barcolor = barcolorMap.get(barlevel);
                            }
                        } catch (NullPointerException ex) {
                        }

                        if (null == barcolor) {
                            barcolor = "FF0000";
                        }

                        // A null or non-numeric raw value draws a bar of width 0.0%.
                        float barlength = 0;

                        try {
                            if (null != org_val) {
                                org_val = org_val.replace("%", "");
                                barlength = Float.parseFloat(org_val);
                            }
                        } catch (NumberFormatException ex) {
                        }

                        String bardata = "<div style=\"background-color:#" + barcolor + "; width:" + barlength + "%;\" />  &nbsp;&nbsp;&nbsp;&nbsp;&nbsp;";
                        newdata[i][index] = bardata;
                        index++;
                    }
                }
            }
        }

        String[] colNames = new String[newcolcount];
        System.arraycopy(newcolumns, 0, colNames, 0, newcolcount);
        // The rename map comes from the saved file, not from a page.
        if (null != renameColumns) {
            for (int i = 0; i < colNames.length; i++) {
                try {
                    String newname = renameColumns.get(colNames[i]);
                    if (null != newname) {
                        colNames[i] = newname;
                    }
                } catch (NullPointerException ex) {
                }
            }
        }

        tempdata.setColumnNames(colNames);
        tempdata.setColCount(newcolcount);
        tempdata.setColumnTypes(newcolumnTypes);
        tempdata.setTableData(newdata);
        // The same tempdata object is returned, now holding the widened layout.
        return tempdata;
    }
}
