/*
 * Turns a page of query results into HTML cell text. Each cell may get a background colour from a
 * severity level, a hyperlink whose parameters come from the same row, a tooltip with filled-in
 * placeholders and an icon, and chosen columns get an extra bar-graph column right after them. The
 * instance prepare works on the page data held by the Report base class. It uses the colour, bar
 * and link settings in this object's fields plus the replace, tooltip and icon rules from the base
 * class. The static prepare reads the same settings from a saved report-definition file and
 * applies the same steps to a given TableData. Both load colour maps from a database table when
 * none was supplied, and both replace the table's names, types, count and data at the end, so a
 * second call would work on cells that are already HTML.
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
import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;
import java.util.Set;
import java.util.logging.Level;
import java.util.logging.Logger;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;
import javax.servlet.jsp.JspWriter;

public class ColorLinkReport extends Report {

    /**
     * Colour rules. Each names the column to colour and either a level column and value column or
     * a calculator that decides the level at run time. When two rules name the same column,
     * prepare keeps the later one.
     */
    private ColorDetails[] colorInfo;
    /**
     * Where the level-to-colour map is loaded from while colorMap is null; only a value starting
     * with TAB_ is read, taking the text after that prefix as a table name.
     */
    private String colorSource;
    /**
     * Level text to colour, written without the leading #, for example 4 to FF0000. Prepare fills
     * it once and keeps it, so changing colorSource later has no effect once this is set.
     */
    private Map<String, String> colorMap;
    /**
     * Criticality names indexed by numeric level, used by the CRITICALITY tooltip variable. Stays
     * null until prepare takes names from the colour table or falls back to seven built-in names.
     */
    private String[] criticalVal = null;
    /**
     * Bar-graph rules; each rule whose column exists adds one graph column right after that column
     * in the output.
     */
    private BarGraphDetails[] barDetails = null;
    /**
     * Source of the bar colour map, read like colorSource but keeping only id and colour from each
     * row.
     */
    private String barColorSource = null;
    private Map<String, String> barColorMap = null;
    /**
     * Link rules, one per linked column; a later rule for the same column replaces an earlier one
     * in prepare.
     */
    private HyperlinkDetails[] linkDetails;

    /**
     * Only hands the request, response and writer to Report; the colour, bar and link settings
     * start unset and must be set through the setters before prepare to have any effect.
     */
    public ColorLinkReport(HttpServletRequest request, HttpServletResponse response, JspWriter out) {
        super(request, response, out);
    }

    /**
     * @return the barColorMap
     */
    public Map<String, String> getBarColorMap() {
        // Returns the map object itself, so changes made through it are seen by prepare.
        return barColorMap;
    }

    /**
     * @param _barColorMap the barColorMap to set
     */
    public void setBarColorMap(Map<String, String> _barColorMap) {
        barColorMap = _barColorMap;
    }

    /**
     * @return the barColorSource
     */
    public String getBarColorSource() {
        return barColorSource;
    }

    /**
     * @param _barColorSource the barColorSource to set
     */
    public void setBarColorSource(String _barColorSource) {
        barColorSource = _barColorSource;
    }

    /**
     * @return the barDetails
     */
    public BarGraphDetails[] getBarDetails() {
        // Returns a shallow array copy: callers may reorder or replace entries freely, but the
        // BarGraphDetails objects are shared, and prepare writes default graph column names into
        // them.
        return null == barDetails ? null : barDetails.clone();
    }

    /**
     * @param _barDetails the barDetails to set
     */
    public void setBarDetails(BarGraphDetails[] _barDetails) {
        // Copies the array, not its elements; prepare may later set new column names on the
        // caller's BarGraphDetails objects.
        barDetails = null == _barDetails ? null : _barDetails.clone();
    }

    /**
     * @return the colorInfo
     */
    public ColorDetails[] getColorInfo() {
        return null == colorInfo ? null : colorInfo.clone();
    }

    /**
     * @param _colorInfo the colorInfo to set
     */
    public void setColorInfo(ColorDetails[] _colorInfo) {
        colorInfo = null == _colorInfo ? null : _colorInfo.clone();
    }

    /**
     * @return the colorMap
     */
    public Map<String, String> getColorMap() {
        return colorMap;
    }

    /**
     * @param _colorMap the colorMap to set
     */
    public void setColorMap(Map<String, String> _colorMap) {
        // A map set here makes prepare skip the database lookup; criticalVal then keeps its value
        // or falls back to the built-in names.
        colorMap = _colorMap;
    }

    /**
     * @return the colorSource
     */
    public String getColorSource() {
        return colorSource;
    }

    /**
     * @param _colorSource the colorSource to set
     */
    public void setColorSource(String _colorSource) {
        colorSource = _colorSource;
    }

    /**
     * @return the criticalVal
     */
    public String[] getCriticalVal() {
        return null == criticalVal ? null : criticalVal.clone();
    }

    /**
     * @param _criticalVal the criticalVal to set
     */
    public void setCriticalVal(String[] _criticalVal) {
        // A non-null array keeps prepare from taking names from the colour table, though the
        // colour map itself is still loaded when colorMap is null.
        criticalVal = null == _criticalVal ? null : _criticalVal.clone();
    }

    /**
     * @return the linkDetails
     */
    public HyperlinkDetails[] getLinkDetails() {
        return null == linkDetails ? null : linkDetails.clone();
    }

    /**
     * @param _linkDetails the linkDetails to set
     */
    public void setLinkDetails(HyperlinkDetails[] _linkDetails) {
        linkDetails = null == _linkDetails ? null : _linkDetails;
    }

    /* Preparing the report by color coding and 
     *   providing links for each data
     *   
     * Input     : Data and Metadata related to report is pre-configured
     * Output    : Data is updated with suitable data for htmlization
     */
    @Override
    public void prepare() {

        // Shape of the page before any graph columns are added; columnCount and columnNames stay
        // the original ones for the whole method, while newcolcount below may grow.
        int columnCount = getPageData().getColCount();
        int rowcount = getPageData().getRowCount();
        String[] columnNames = getPageData().getColumnNames();
        // Replace, tooltip and icon rules come from the base class; a null array counts as empty
        // through the length values below.
        Replacevalue[] repvals = getReplaceValueInfo();
        ToolTipDetails[] tooltips = getToolTipInfo();
        IconDetails[] iconinfo = getIconInfo();

        int repvallen = null == repvals ? 0 : repvals.length;
        int tooltiplen = null == tooltips ? 0 : tooltips.length;
        int iconlength = null == iconinfo ? 0 : iconinfo.length;
        // Column index to index of its colour rule; a column with no rule has no key, so the
        // lookup later falls through to -1.
        HashMap<Integer, Integer> colorDetailMap = new HashMap<>(1);

        int colordetaillen = null == colorInfo ? 0 : colorInfo.length;

        // Suppressing the level and value columns
        StringBuilder lsBuf = new StringBuilder();
        for (int i = 0; i < colordetaillen; i++) {
            // Report.findIndex gives -1 for a name that is not a column; such a rule is left out
            // of the map but still takes part in hiding its level and value columns below.
            int colnumber = Report.findIndex(columnNames, colorInfo[i].getColumnName());
            if (colnumber != -1) {
                colorDetailMap.put(colnumber, i);
            }

            // Level and value columns only feed the colour decision, so they are hidden from the
            // output. A rule with a runtime calculator does not read them, so they are left
            // visible in that case.
            if (!colorInfo[i].isRuntimeDecision() || null == colorInfo[i].getCalculator()) {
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

        // Drops the trailing comma and appends after a comma. For example, rule columns SEV and
        // VAL build SEV,VAL, which becomes SEV,VAL, so an existing list A turns into A,SEV,VAL.
        if (lsBuf.length() > 0) {
            setSuppressColumns(getSuppressColumns() + ',' + lsBuf.toString().substring(0, lsBuf.length() - 1));
        }

        // Column index to index of its link rule, built the same way as the colour map; columns
        // not on the page get no entry.
        HashMap<Integer, Integer> linkmap = new HashMap<>(1);
        int linklen = null == linkDetails ? 0 : linkDetails.length;
        for (int i = 0; i < linklen; i++) {
            int colnumber = Report.findIndex(columnNames, linkDetails[i].getColName());
            if (-1 != colnumber) {
                linkmap.put(colnumber, i);
            }
        }

        try {
            if (null == colorMap) {
                // Names are already known, so those read from the table go into a throwaway holder
                // and criticalVal is kept as it is.
                if (null != criticalVal) {
                    String[][] tempcval = new String[1][];
                    colorMap = fillColorMap(colorSource, tempcval, getDbID());
                } else {
                    // fillColorMap hands the level names back through slot 0 of this one-element
                    // array, since Java has no out parameters; the slot stays null when no table
                    // row had an integer level.
                    String[][] names = new String[1][];
                    colorMap = fillColorMap(colorSource, names, getDbID());
                    criticalVal = names[0];
                }
            }
        } catch (CNMSException ex) {
            // A database failure is logged and leaves colorMap null; each later colour lookup then
            // throws a NullPointerException that is swallowed, so cells are left uncoloured.
            Logger.getLogger(ColorReport.class.getName()).log(Level.SEVERE, null, ex);
        }

        // Fallback names for levels 0 to 6, used only when neither the setter nor the colour table
        // supplied any; level 0 has the placeholder _.
        if (null == criticalVal) {
            criticalVal = new String[7];
            criticalVal[0] = "_";
            criticalVal[1] = "NORMAL";
            criticalVal[2] = "NON_URGENT";
            criticalVal[3] = "URGENT";
            criticalVal[4] = "CRITICAL";
            criticalVal[5] = "MISCELLANEOUS";
            criticalVal[6] = "CTRL_FLAG";
        }

        boolean bargraphflag = false;
        int newcolcount = columnCount;
        Map<Integer, Integer> barmap = new HashMap<>(1);

        if (null != barDetails) // For bar graph
        {
            int extraindex = 0;
            for (int i = 0; i < barDetails.length; i++) {
                int tindex = Report.findIndex(columnNames, barDetails[i].getColumnName());
                if (-1 != tindex) {
                    // Gives the graph column a default name such as CPU_GRAPH for column CPU. This
                    // writes into the shared BarGraphDetails object, so the name stays for later
                    // calls and for the caller.
                    if (barDetails[i].getNewcolumnName() == null) {
                        barDetails[i].setNewcolumnName(barDetails[i].getColumnName() + "_GRAPH");
                    }

                    extraindex++;
                    barmap.put(tindex, i);
                }
            }

            // extraindex counts bar rules that matched a column; for example two matching rules on
            // a five-column page make newcolcount 7. Sorting is switched off whenever at least one
            // graph column is added.
            if (extraindex > 0) {
                try {
                    setEnableSorting(false);
                    bargraphflag = true;
                    newcolcount = columnCount + extraindex;
                    if (null == barColorMap) {
                        barColorMap = fillBarColorMap(barColorSource, getDbID());
                    }
                } catch (CNMSException ex) {
                    // On a failure barColorMap stays null, and every bar then falls back to the
                    // default colour below.
                    Logger.getLogger(HyperlinkReport.class.getName()).log(Level.SEVERE, null, ex);
                }
            }
        }

        // Output arrays sized for the original columns plus graph columns; they replace the page
        // data at the end.
        String[][] newdata = new String[rowcount][newcolcount];
        String[] newcolumns = new String[newcolcount];
        String[] newcolumnTypes = new String[newcolcount];

        int index;
        // Prepare column Types and Names
        index = 0;
        // Lays out the output columns with each graph column right after its source. For example,
        // columns A, B, C with a bar on B give A, B, B_GRAPH, C, with the graph column typed
        // varchar2.
        for (int i = 0; i < columnCount; i++) {
            newcolumns[index] = columnNames[i];
            newcolumnTypes[index] = getPageData().getColumnTypes()[i];
            index++;
            try {
                // Unboxing the Integer for a missing key throws NullPointerException, and the
                // empty catch treats that as "no graph for this column". The same idiom is used
                // for the colour, link and bar lookups in the row loop.
                int barindex = barmap.get(i);
                newcolumns[index] = barDetails[barindex].getNewcolumnName();
                newcolumnTypes[index] = "varchar2";
                index++;
            } catch (NullPointerException ex) {
            }
        }

        // One buffer reused for every linked cell; it is cleared before each use, so parameters
        // from one cell never leak into the next.
        StringBuilder parambuf = new StringBuilder(50);

        // index is the output column; it runs ahead of j by one for each graph column already
        // written in this row.
        for (int i = 0; i < rowcount; i++) {
            index = 0;

            for (int j = 0; j < columnCount; j++) {
                // Per-cell state is reset for every cell, so a link, tooltip or colour from one
                // cell cannot carry into the next.
                String toolTip = null;
                String imageCode = null;
                boolean suppressTextFlag = false;
                int linkindex = -1;
                String hyperlink = null;
                String linkTarget = null;
                boolean suppressLink = false;
                String colorCode = null;
                String thresholdvalue = null;
                String thresholdlevel = null;

                int colorIndex = -1;
                // The raw value is kept for icon conditions and bar lengths, while val1 is the
                // value passed through Report.escapeHtml and is what gets shown; a null cell shows
                // as NULL.
                String org_val = getPageData().getTableData()[i][j];
                String val1 = Report.escapeHtml(org_val);

                if (null == val1) {
                    val1 = "NULL";
                }

                // Every replace rule whose column name matches, ignoring case, is applied in array
                // order, each seeing the result of the one before.
                for (int k = 0; k < repvallen; k++) {
                    Replacevalue repval = repvals[k];
                    if (columnNames[j].equalsIgnoreCase(repval.getColumnName())) {

                        // Replaces only values that parse as a negative number; a null cell,
                        // already shown as NULL, does not parse and is left alone here.
                        if (repval.isReplaceNegative()) {
                            try {
                                float floatval = Float.parseFloat(val1);
                                if (floatval < 0.0f) {
                                    val1 = repval.getReplaceValue();
                                }
                            } catch (NumberFormatException ex) {
                            }
                        } else if (null != org_val) {
                            // A regex rule starts again from the escaped raw value, so it discards
                            // what an earlier matching rule produced, and its pattern sees escaped
                            // text rather than the raw cell.
                            if (repval.isRegexp()) {
                                val1 = Report.escapeHtml(org_val).replaceAll(repval.getMatchValue(), repval.getReplaceValue());
                            } else if (org_val.equalsIgnoreCase(repval.getMatchValue())) {
                                val1 = repval.getReplaceValue();
                            }
                        } else {
                            // A null cell gets the replacement only when the rule asks for null
                            // replacement; otherwise it is shown as NULL.
                            if (repvals[k].isReplaceNull()) {
                                val1 = repval.getReplaceValue();
                            } else {
                                val1 = "NULL";
                            }
                        }
                        // Writing the result back into the source table means the colour
                        // calculator, link parameters and tooltips read the replaced text for this
                        // cell. Cells further right in the same row are still raw when read from
                        // here, since each is replaced only on its own turn.
                        getPageData().getTableData()[i][j] = val1;
                    }
                }

                // colorIndex stays -1 when this column has no colour rule, which skips the whole
                // colour block.
                try {
                    colorIndex = colorDetailMap.get(j);
                } catch (NullPointerException ex) {
                }
                try {
                    if (colorIndex != -1) {
                        // The runtime path is taken only when the rule has a calculator; a runtime
                        // rule without one falls to the column-based path below.
                        if (colorInfo[colorIndex].isRuntimeDecision() && null != colorInfo[colorIndex].getCalculator()) {
                            SeverityCalculator calculator = colorInfo[colorIndex].getCalculator();
                            if (null != calculator) {
                                String org = getPageData().getTableData()[i][j];
                                // The calculator works on the cell as it stands after replacement,
                                // not on the raw value.
                                String level = calculator.getCurrentLevel(org);
                                String value = calculator.getBreachedValue(org);
                                thresholdlevel = level;
                                thresholdvalue = value;

                                // The breached value must be an integer string. The level is
                                // coloured only when that value is 1 or more, so a value of 0
                                // clears the level while 2 keeps it. The raw level and value are
                                // still kept for tooltips.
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
                                        // A null colorMap makes get throw NullPointerException,
                                        // which is swallowed, leaving the cell uncoloured.
                                        colorCode = colorMap.get(level);
                                    } catch (NullPointerException ex) {
                                    }
                                }
                            }
                        } else {
                            String thr_level = null;
                            String levelColumn = colorInfo[colorIndex].getLevelColumn();
                            String valueColumn = colorInfo[colorIndex].getValueColumn();
                            int levelcol = Report.findIndex(columnNames, levelColumn);
                            int valuecol = Report.findIndex(columnNames, valueColumn);

                            // When the level column name is not a column, it is tried as a fixed
                            // level number. For example, levelColumn 3 with a value cell of 2
                            // colours the cell with the colour for level 3, while a value cell of
                            // 0 leaves it plain. A name that is neither a column nor an integer
                            // gives no colour.
                            if (-1 == levelcol) {
                                try {
                                    Integer.parseInt(levelColumn);
                                    thr_level = levelColumn;

                                    if (-1 != valuecol) {
                                        String value = getPageData().getTableData()[i][valuecol];
                                        thresholdvalue = value;
                                        int lval = Integer.parseInt(value);
                                        if (lval < 1) {
                                            thr_level = null;
                                        }
                                    } else {
                                        // A fixed level with no value column to check against is
                                        // never coloured.
                                        thr_level = null;
                                    }
                                } catch (NumberFormatException ex) {
                                }
                            } else {
                                // The level is whatever text the level column holds in this row
                                // and must match a colorMap key exactly, so a level cell of 3
                                // finds the colour stored under 3.
                                thr_level = getPageData().getTableData()[i][levelcol];
                                thresholdlevel = thr_level;
                            }

                            if (null != thr_level) {
                                try {
                                    colorCode = colorMap.get(thr_level);
                                } catch (NullPointerException ex) {
                                }
                                // In the column-based case, the threshold value for tooltips is
                                // taken from the value column only when a colour was found.
                                if (null != colorCode) {
                                    if (-1 != valuecol) {
                                        String value = getPageData().getTableData()[i][valuecol];
                                        thresholdvalue = value;
                                    }
                                }
                            }
                        }
                    }
                } catch (NullPointerException ex) {
                }

                try {
                    linkindex = linkmap.get(j);
                } catch (NullPointerException ex) {
                }

                if (-1 != linkindex) {
                    // Each link rule's parameters map parameter names to either literal values or
                    // COL_ references into the current row.
                    HashMap<String, String> params = (HashMap<String, String>) linkDetails[linkindex].getParams();
                    parambuf.setLength(0);

                    if (null != params) {
                        Set<Map.Entry<String, String>> names = params.entrySet();
                        Iterator<Map.Entry<String, String>> iter = names.iterator();

                        while (iter.hasNext()) {
                            Map.Entry<String, String> pair = iter.next();
                            String name = pair.getKey();
                            String val = pair.getValue();
                            String val2 = val;
                            if (null != val) {
                                // A value of the form COL_NAME is replaced by that column's cell
                                // in this row; if NAME is not a column, the literal text including
                                // COL_ is sent.
                                if (val.startsWith("COL_")) {
                                    int tindex = Report.findIndex(columnNames, val.substring(4));
                                    if (-1 != tindex) {
                                        val2 = getPageData().getTableData()[i][tindex];
                                    }
                                }

                                // Each pair becomes name=encoded value. For example, id mapped to
                                // COL_NODE with a node cell of r 1 gives id=r+1, since URLEncoder
                                // turns a space into +. A null cell gives just id=.
                                parambuf.append(name);
                                parambuf.append('=');
                                try {
                                    if (null != val2) {
                                        parambuf.append(URLEncoder.encode(val2, "UTF-8"));
                                    }
                                } catch (UnsupportedEncodingException ex) {
                                    Logger.getLogger(HyperlinkReport.class.getName()).log(Level.SEVERE, null, ex);
                                }
                            }

                            // Every entry ends with &, even one with a null value, so a non-empty
                            // query ends with &. The order of pairs follows HashMap iteration,
                            // which is not fixed.
                            parambuf.append('&');
                        }
                    }

                    hyperlink = "";
                    String _href = linkDetails[linkindex].getUrl();

                    // The URL itself may also be a COL_ reference, taking the address from a cell
                    // in the same row.
                    if (null != _href && _href.startsWith("COL_")) {
                        int tindex = Report.findIndex(columnNames, _href.substring(4));
                        if (-1 != tindex) {
                            _href = getPageData().getTableData()[i][tindex];
                        }
                    }

                    hyperlink += _href;

                    // Parameters follow # for PDF links, where they form the fragment, and ?
                    // otherwise. For example, view.jsp with id=r+1& gives view.jsp?id=r+1&.
                    if (parambuf.length() > 0) {
                        hyperlink += (linkDetails[linkindex].isPdflink() ? '#' : '?');
                        hyperlink += parambuf.toString();
                    }

                    // A link with no target opens in _self.
                    if (null != linkDetails[linkindex].getTarget()) {
                        linkTarget = linkDetails[linkindex].getTarget();
                        linkTarget = (linkTarget == null) ? "_self" : linkTarget;
                    } else {
                        linkTarget = "_self";
                    }
                }

                // Tooltip rules are matched by column name ignoring case, like the replace rules.
                for (int k = 0; k < tooltiplen; k++) {
                    ToolTipDetails tooltip = tooltips[k];

                    String[] tooltipVars = tooltip.getTooltipVariables();
                    int varlength = null == tooltipVars ? 0 : tooltipVars.length;

                    // Each matching tooltip rule rebuilds the text from its own message, so the
                    // last matching rule decides the tooltip.
                    if (columnNames[j].equalsIgnoreCase(tooltip.getColumnName())) {
                        String tipString = tooltip.getTooltipMessage();

                        for (int kl = 0; kl < varlength; kl++) {
                            // Placeholders are numbered by position in the variable list: variable
                            // 0 fills {0}, variable 1 fills {1}, and each replace hits every
                            // occurrence in the message.
                            String repl = "{" + kl + "}";
                            String colval = null;

                            if (null != tooltipVars[kl]) {
                                // String.replace removes every COL_ in the name, not only a
                                // leading one; a variable without the prefix is used as given.
                                colval = tooltipVars[kl].replace("COL_", "");
                            }

                            String repval = null;
                            int tindex = Report.findIndex(columnNames, colval);
                            if (-1 != tindex) {
                                repval = getPageData().getTableData()[i][tindex];
                            }

                            // THRESHOLD and CRITICALITY act as pseudo-variables only when no real
                            // column of that name has a value in this row.
                            if (null == repval && "THRESHOLD".equals(colval)) {
                                repval = thresholdvalue;
                            }

                            if (null == repval && "CRITICALITY".equals(colval)) {
                                try {
                                    // The level text is used as an index into criticalVal; for
                                    // example level 3 with the built-in names gives URGENT. A
                                    // fixed-number level from the colour rule does not set
                                    // thresholdlevel, so CRITICALITY shows NULL there.
                                    repval = criticalVal[Integer.parseInt(thresholdlevel)];
                                } catch (NumberFormatException | ArrayIndexOutOfBoundsException ex) {
                                    // no level for this cell, or one past the names: the tip shows NULL
                                }
                            }

                            // Values go through Report.escapeToolTip before being put into the
                            // message, because the finished text is placed inside a quoted script
                            // argument later.
                            if (null != repval) {
                                tipString = tipString.replace(repl, Report.escapeToolTip(repval));
                            } else {
                                tipString = tipString.replace(repl, "NULL");
                            }
                        }

                        toolTip = tipString;
                    }
                }

                String imageName = null;
                for (int k = 0; k < iconlength; k++) {
                    IconDetails icondetail = iconinfo[k];

                    // Every matching icon rule overwrites the image, text flag and name, so the
                    // last matching rule wins.
                    if (columnNames[j].equalsIgnoreCase(icondetail.getColName())) {
                        imageCode = "<img alt=\"icon\" src=\"" + icondetail.getIconpath() + "\"/>";
                        suppressTextFlag = icondetail.isSuppressText();
                        imageName = icondetail.getIconName();

                        if (icondetail.isConditionFlag()) {
                            String condition = icondetail.getCondition();
                            // The condition is tested against this cell's raw value, unless a
                            // different column is named, in which case that column's cell in this
                            // row is used; the comparison is case-sensitive.
                            String conditionText = org_val;
                            String conditionCol = icondetail.getConditionColumn();

                            if (null != conditionCol && !columnNames[j].equalsIgnoreCase(conditionCol)) {
                                int tindex = Report.findIndex(columnNames, conditionCol);
                                if (-1 != tindex) {
                                    conditionText = getPageData().getTableData()[i][tindex];
                                }
                            }

                            // A negative condition shows the icon when the text differs from the
                            // condition; a null text fails both kinds of condition.
                            if (icondetail.isNegativeCondition()) {
                                if (null != conditionText && !conditionText.equals(condition)) {
                                    imageCode = "<img alt=\"icon\" src=\"" + icondetail.getIconpath() + "\"/>";
                                } else {
                                    // On a failed condition, a rule that hides the text shows its
                                    // fail text instead and drops the link; otherwise the image
                                    // becomes empty and only the value is shown.
                                    if (suppressTextFlag) {
                                        imageCode = icondetail.getConditionFailText();
                                        suppressLink = true;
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
                                        suppressLink = true;
                                    } else {
                                        imageCode = "";
                                    }
                                }
                            }
                        }
                    }
                }

                String newval = "";

                if (null != imageCode) {
                    // An empty image from a failed condition still gives the leading space and
                    // &nbsp; before the value.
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

                // Colour wraps the image and text in a div with a background of # plus the stored
                // colour code.
                if (null != colorCode) {
                    String temp = "<div  style=\"background:#" + colorCode + ";text-decoration: none;\">";
                    newval = temp + newval + "</div>";
                }

                // A failed icon condition with hidden text removes the link built above, though a
                // tooltip can still produce an anchor.
                if (suppressLink) {
                    hyperlink = null;
                }

                // An anchor is built when there is a link, a tooltip or both; a tooltip without a
                // link points at # and its click is cancelled.
                if ((null != toolTip) || null != hyperlink) {
                    String temphref = hyperlink == null ? "#" : hyperlink;
                    String temptool = " ";
                    if (null != toolTip) {
                        if (null == hyperlink) {
                            temptool += " onclick=\"return false;\" ";
                            temptool += "class=\"tooltipdata\"";
                        }
                        temptool += "onmouseover=\"showToolTip(event,'";
                        temptool += toolTip;
                        temptool += "');\" onmouseout=\"hideToolTip();\"  style=\"text-decoration: none;\"";
                    }

                    String temp = "<a href=" + temphref + " " + temptool;
                    // A popup target opens through the openPopUp script handler and carries the
                    // icon name as the anchor name; any other target is written as a target
                    // attribute.
                    if ("popup".equalsIgnoreCase(linkTarget)) {
                        temp += "\"";
                        temp += (null == imageName) ? "" : " name=\"" + imageName + '"';
                        temp += " onClick=\"return openPopUp(this);\" ";
                    } else {
                        temp += " target=\"";
                        temp += linkTarget;
                        temp += "\" ";
                    }
                    temp += ">";
                    newval = temp + newval + "</a>";
                }
                // The cell's text goes into the output column, which is shifted right by any graph
                // columns written earlier in this row.
                newdata[i][index] = newval;
                index++;

                if (bargraphflag) {
                    int barindex = -1;
                    try {
                        barindex = barmap.get(j);
                    } catch (NullPointerException ex) {
                    }

                    if (-1 != barindex) // Checking for the column contents
                    {
                        String barcolor = null;
                        String barlevel = null;
                        BarGraphDetails bardetail_temp = barDetails[barindex];

                        // A runtime rule asks its calculator about the raw cell, not the replaced
                        // text; otherwise the level is read from the named level column in this
                        // row.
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
                            barcolor = barColorMap.get(barlevel);
                        } catch (NullPointerException ex) {
                        }
                        // FF0000 is the bar colour whenever there is no bar map or no entry for
                        // the level.
                        if (null == barcolor) {
                            barcolor = "FF0000";
                        }

                        float barlength = 0;

                        // Percent signs are stripped before parsing, so 75% gives a width of
                        // 75.0%; a value that does not parse, or a null cell, gives a zero-width
                        // bar.
                        try {
                            if (null != org_val) {
                                org_val = org_val.replace("%", "");
                                barlength = Float.parseFloat(org_val);
                            }
                        } catch (NumberFormatException ex) {
                        }

                        String bardata = "<div style=\"background-color:#" + barcolor + "; width:" + barlength + "%;\" /> "
                                + " &nbsp;&nbsp;&nbsp;&nbsp;&nbsp;";

                        newdata[i][index] = bardata;
                        index++;
                    }
                }

            }
        }

        String[] colNames = new String[newcolcount];
        System.arraycopy(newcolumns, 0, colNames, 0, newcolcount);

        // Rename keys are the original column names, including generated graph names such as
        // CPU_GRAPH.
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

        // The page data is replaced as a whole; from here on the table holds HTML and the wider
        // column set.
        getPageData().setColumnNames(colNames);
        getPageData().setColCount(newcolcount);
        getPageData().setColumnTypes(newcolumnTypes);
        getPageData().setTableData(newdata);
    }

    /* Helper method to fill the Color Map.
     * 
     * _colorSource needs to be an table name or file name to read the severity mapping
     */
    private static Map<String, String> fillColorMap(String _colorSource, String[][] criticalVal, String dbID) throws CNMSException {

        // Returns null when the source is null, not a TAB_ source, or the read yields no row list;
        // the caller then treats colours as absent.
        Map<String, String> _colorMap = null;

        if (null != _colorSource) {
            // Everything after the TAB_ prefix is the table name, so TAB_SEVERITY reads every row
            // of SEVERITY from the database chosen by dbID.
            if (_colorSource.startsWith("TAB_")) {
                String tablename = _colorSource.substring(4);
                String colorQuery = "select * from " + tablename;
                DatabaseManager database = ConfigManager.getDatabaseManager(dbID);
                ArrayList<ArrayList<String>> colors = database.read(colorQuery);
                int index = 0;
                if (null != colors) {
                    Iterator<ArrayList<String>> colorIt1 = colors.iterator();
                    // the criticality names, indexed by level, are handed back in criticalVal[0]
                    String[] names = new String[colors.size() + 1];
                    // names starts one longer than the row count so that levels numbered from 1 up
                    // to the row count fit without growing.
                    _colorMap = new HashMap<>(colors.size());

                    while (colorIt1.hasNext()) {
                        ArrayList<String> colorRow = colorIt1.next();
                        if (null != colorRow) {
                            // Rows of at least three columns are read as level id, colour and
                            // name; two-column rows give a colour only, and shorter rows are
                            // skipped.
                            if (colorRow.size() >= 3) {
                                _colorMap.put(colorRow.get(0), colorRow.get(1));    //  id             color
                                try {
                                    int level = Integer.parseInt(colorRow.get(0));
                                    // Grows the array when a level is past its end. For example,
                                    // two rows give length 3, and a row with level 4 grows it to
                                    // 5, leaving unused levels null. Arrays.copyOf makes a new
                                    // array, which is why criticalVal[0] is set again after each
                                    // row.
                                    if (level >= names.length) {
                                        names = Arrays.copyOf(names, level + 1);
                                    }
                                    names[level] = colorRow.get(2);
                                    criticalVal[0] = names;
                                } catch (NumberFormatException | ArrayIndexOutOfBoundsException ex) {
                                    // a level that is no array index keeps its colour, without a name
                                }
                                index++;
                            } else if (colorRow.size() >= 2) {
                                _colorMap.put(colorRow.get(0), colorRow.get(1));
                            }
                        }
                    }
                }
            } else if (_colorSource.startsWith("FILE_")) {
                // No map is built for FILE_ sources or any other prefix; an error is logged and
                // null is returned.
                Logger.getLogger(ColorReport.class.getName()).log(Level.SEVERE, "The File Color Source is not Implemented!!");
            } else {
                Logger.getLogger(ColorReport.class.getName()).log(Level.SEVERE, "The Color Source is not valid!!");
            }
        }
        return _colorMap;
    }
    
    /* Used to retrieve the Color information for the Bar charts
     * 
     */
    private static Map<String, String> fillBarColorMap(String _colorSource, String dbID) throws CNMSException {
        // Builds an id-to-colour map like fillColorMap but ignores any name column. Every non-null
        // row must have at least two columns, and the same null results apply for unusable
        // sources.
        Map<String, String> _colorMap = null;

        if (null != _colorSource) {
            if (_colorSource.startsWith("TAB_")) {
                String tablename = _colorSource.substring(4);
                String colorQuery = "select * from " + tablename;
                DatabaseManager database = ConfigManager.getDatabaseManager(dbID);
                ArrayList<ArrayList<String>> colors = database.read(colorQuery);
                
                if (null != colors) {
                    Iterator<ArrayList<String>> colorIt1 = colors.iterator();
                    _colorMap = new HashMap<>(colors.size());

                    while (colorIt1.hasNext()) {
                        ArrayList<String> colorRow = colorIt1.next();
                        if (null != colorRow) {
                            // A later row with the same id replaces the colour of an earlier one.
                            _colorMap.put(colorRow.get(0), colorRow.get(1));    //  id             color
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
     * Applies the saved report definition named by _sqlid to tempdata and returns that same object
     * with its columns and data replaced. Unlike the instance prepare, it hides no level or value
     * columns and does not change sorting.
     */
    public static TableData prepare(TableData tempdata, String _sqlid) 
    {
        FileInputStream fIn = null;
        ObjectInputStream oIn = null;
        Map<String, String> colorMap = null;
        HyperlinkDetails[] linkDetails = null;
        ColorDetails[] colorInfo = null;
        String colorsource = null;
        Replacevalue[] repvals = null;
        ToolTipDetails[] tooltips = null;
        Map<String, String> renameColumns = null;
        IconDetails[] iconinfo = null;
        BarGraphDetails[] barDetails = null;
        EditCellDetails[] editcellinfo = null;
        String barcolorsource = null;
        Map<String, String> barcolorMap = null;
        String[] criticalVal = null;
        CheckBoxForm reportForm = null;
        String[] hideonPrint = null;
        String dbID = null;

        try {
            // The definition file is SQL_SAVE_PATH plus / plus the id plus .ser.
            String saveDir = ConfigManager.getValue("SQL_SAVE_PATH") + "/";
            File serFile = new File(saveDir + _sqlid + ".ser");
            // The file is opened only when its canonical path lies inside the save folder. A name
            // such as ../x resolves outside it, and the IOException thrown here is logged below
            // like any read failure.
            if (!isInsideDirectory(new File(saveDir), serFile)) {
                throw new IOException("Report definition is outside the save folder: " + _sqlid);
            }
            fIn = new FileInputStream(serFile);
            oIn = new ObjectInputStream(fIn);

            // Objects must be read in exactly the order they were written; adding or removing one
            // read shifts every later field and gives wrong types on the later casts. Many values
            // are read only to move past them.
            String reportType = (String) oIn.readObject();
            String source = (String) oIn.readObject();
            dbID = (String) oIn.readObject();
            TableData temp = null;
            SQLTree deserTree = null;
            // The source kind decides whether a TableData or an SQLTree comes next in the stream;
            // either one is read only to keep the stream in step.
            if ("OBJECT".equals(source)) {
                temp = (TableData) oIn.readObject();
            } else {
                deserTree = (SQLTree) oIn.readObject();
            }

            repvals = (Replacevalue[]) oIn.readObject();
            tooltips = (ToolTipDetails[]) oIn.readObject();
            iconinfo = (IconDetails[]) oIn.readObject();
            renameColumns = (Map<String, String>) oIn.readObject();
            editcellinfo = (EditCellDetails[]) oIn.readObject();
            String suppressCols = (String) oIn.readObject();
            String emptyMsg = (String) oIn.readObject();
            // readBoolean reads a primitive, so the writer must have written this field with
            // writeBoolean at this position.
            boolean enableColumnChooser = oIn.readBoolean();
            String rowHead_col = (String) oIn.readObject();
            String rowHead_msg = (String) oIn.readObject();
            String rowHead_var = (String) oIn.readObject();

            reportForm = (CheckBoxForm) oIn.readObject();
            hideonPrint = (String[]) oIn.readObject();
            linkDetails = (HyperlinkDetails[]) oIn.readObject();
            colorInfo = (ColorDetails[]) oIn.readObject();
            colorsource = (String) oIn.readObject();

            barDetails = (BarGraphDetails[]) oIn.readObject();
            barcolorsource = (String) oIn.readObject();
            // A saved colour map or name list makes the database lookup below unnecessary.
            colorMap = (Map<String, String>) oIn.readObject();
            barcolorMap = (Map<String, String>) oIn.readObject();
            criticalVal = (String[]) oIn.readObject();

            oIn.close();
            fIn.close();

        } catch (ClassNotFoundException ex) {
            // On a bad class or failed read, the error is logged and processing goes on with
            // whatever settings were read before the failure; with none, every cell becomes
            // escaped text, or NULL for nulls.
            Logger.getLogger(HyperlinkReport.class.getName()).log(Level.SEVERE, null, ex);
        } catch (IOException ex) {
            Logger.getLogger(Report.class.getName()).log(Level.SEVERE, null, ex);
        } finally {
            if (null != oIn) {
                try {
                    oIn.close();
                } catch (IOException ex) {
                    Logger.getLogger(HyperlinkReport.class.getName()).log(Level.SEVERE, null, ex);
                }
            }

            if (null != fIn) {
                try {
                    fIn.close();
                } catch (IOException ex) {
                    Logger.getLogger(HyperlinkReport.class.getName()).log(Level.SEVERE, null, ex);
                }
            }
        }

                // From here the steps match the instance prepare, working on tempdata and the
                // definition's settings instead of the page data and fields.
                int columnCount = tempdata.getColCount();
                int rowcount = tempdata.getRowCount();
                String[] columnNames = tempdata.getColumnNames();
                
                int repvallen = null == repvals ? 0 : repvals.length;
                int tooltiplen = null == tooltips ? 0 : tooltips.length;
                int iconlength = null == iconinfo? 0 : iconinfo.length;
                HashMap<Integer, Integer> colorDetailMap = new HashMap<>(1);
                
                int colordetaillen = null == colorInfo ? 0 : colorInfo.length;

                // Level and value columns are mapped but not added to any hidden list, so they
                // stay in the output.
                for (int i = 0; i < colordetaillen; i++) {
                    int colnumber = Report.findIndex(columnNames, colorInfo[i].getColumnName());
                    if (colnumber != -1) {
                        colorDetailMap.put(colnumber, i);
                    }
                }

                HashMap<Integer, Integer> linkmap = new HashMap<>(1);
                int linklen = null == linkDetails ? 0 : linkDetails.length;
                for (int i = 0; i < linklen; i++) {
                    int colnumber = Report.findIndex(columnNames, linkDetails[i].getColName());
                    if (-1 != colnumber) {
                        linkmap.put(colnumber, i);
                    }
                }

                try {
                    if (null == colorMap) {
                        if (null != criticalVal) {
                            String[][] tempcval = new String[1][];
                            // The dbID from the definition picks the database that holds the
                            // colour tables.
                            colorMap = fillColorMap(colorsource, tempcval, dbID);
                        } else {
                            String[][] names = new String[1][];
                            colorMap = fillColorMap(colorsource, names, dbID);
                            criticalVal = names[0];
                        }
                    }
                } catch (CNMSException ex) {
                    Logger.getLogger(ColorReport.class.getName()).log(Level.SEVERE, null, ex);
                }

                if (null == criticalVal) {
                    criticalVal = new String[7];
                    criticalVal[0] = "_";
                    criticalVal[1] = "NORMAL";
                    criticalVal[2] = "NON_URGENT";
                    criticalVal[3] = "URGENT";
                    criticalVal[4] = "CRITICAL";
                    criticalVal[5] = "MISCELLANEOUS";
                    criticalVal[6] = "CTRL_FLAG";
                }

                boolean bargraphflag = false;
                int newcolcount = columnCount;
                Map<Integer, Integer> barmap = new HashMap<>(1);
                
                if (null != barDetails) // For bar graph
                {
                    int extraindex = 0;
                    for (int i = 0; i < barDetails.length; i++) {
                        int tindex = Report.findIndex(columnNames, barDetails[i].getColumnName());
                        if (-1 != tindex) {
                            if (barDetails[i].getNewcolumnName() == null) {
                                barDetails[i].setNewcolumnName(barDetails[i].getColumnName() + "_GRAPH");
                            }

                            extraindex++;
                            barmap.put(tindex, i);
                        }
                    }

                    if (extraindex > 0) {
                        try {
                            // Unlike the instance version, adding graph columns leaves sorting
                            // unchanged here.
                            bargraphflag = true;
                            newcolcount = columnCount + extraindex;
                            if (null == barcolorMap) {
                                barcolorMap = fillBarColorMap(barcolorsource, dbID);
                            }
                        } catch (CNMSException ex) {
                            Logger.getLogger(HyperlinkReport.class.getName()).log(Level.SEVERE, null, ex);
                        }
                    }
                }

                String[][] newdata = new String[rowcount][newcolcount];
                String[] newcolumns = new String[newcolcount];
                String[] newcolumnTypes = new String[newcolcount];
                int index;
                // Prepare column Types and Names
                index = 0;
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

                StringBuilder parambuf = new StringBuilder(50);

                for (int i = 0; i < rowcount; i++) {
                    index = 0;

                    for (int j = 0; j < columnCount; j++) {
                        String toolTip = null;

                        String imageCode = null;
                        boolean suppressTextFlag = false;
                        int linkindex = -1;
                        String hyperlink = null;
                        String linkTarget = null;
                        boolean suppressLink = false;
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
                                        if (floatval < 0.0f) {
                                            val1 = repval.getReplaceValue();
                                        }
                                    } catch (NumberFormatException ex) {
                                    }
                                } else if (null != org_val) {
                                    if (repval.isRegexp()) {
                                        val1 = Report.escapeHtml(org_val).replaceAll(repval.getMatchValue(), repval.getReplaceValue());
                                    } else if (org_val.equalsIgnoreCase(repval.getMatchValue())) {
                                        val1 = repval.getReplaceValue();
                                    }
                                } else {
                                    if (repvals[k].isReplaceNull()) {
                                        val1 = repval.getReplaceValue();
                                    } else {
                                        val1 = "NULL";
                                    }
                                }
                                // Replaced values are written into the caller's table data, so
                                // later cells in the row read them as in the instance version.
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

                                        // Same rule as the instance version: the breached value
                                        // must be an integer string, and only 1 or more keeps the
                                        // level.
                                        if (null != value) {
                                            int valint = Integer.parseInt(value);
                                            if (valint < 1) {
                                                level = null;
                                            }
                                        } else {
                                            level = null;
                                        }
                                        try {
                                            // The colour map is checked for null before the
                                            // lookup, so a failed or absent colour table simply
                                            // leaves the cell uncoloured.
                                            if (null != level && null != colorMap) // To check the
                                            // level value
                                            {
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

                                    if (-1 == levelcol) {
                                        try {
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
                                            // Again the null check stands in for the swallowed
                                            // NullPointerException of the instance version.
                                            if (null != colorMap) {
                                                colorCode = colorMap.get(thr_level);
                                            }
                                        } catch (NullPointerException ex) {
                                        }
                                        if (null != colorCode) {
                                            if (-1 != valuecol) {
                                                String value = tempdata.getTableData()[i][valuecol];
                                                thresholdvalue = value;
                                            }
                                        }
                                    }
                                }
                            }
                        } catch (NullPointerException ex) {
                        }

                        try {
                            linkindex = linkmap.get(j);
                        } catch (NullPointerException ex) {
                        }

                        if (-1 != linkindex) {
                            // The saved link rules come from the definition file, so their
                            // parameter maps are whatever map type was serialized.
                            HashMap<String, String> params = (HashMap<String, String>) linkDetails[linkindex].getParams();
                            parambuf.setLength(0);

                            if (null != params) {
                                Set<Map.Entry<String, String>> names = params.entrySet();
                                Iterator<Map.Entry<String, String>> iter = names.iterator();

                                while (iter.hasNext()) {
                                    Map.Entry<String, String> pair = iter.next();
                                    String name = pair.getKey();
                                    String val = pair.getValue();
                                    String val2 = val;
                                    if (null != val) {
                                        if (val.startsWith("COL_")) {
                                            int tindex = Report.findIndex(columnNames, val.substring(4));
                                            if (-1 != tindex) {
                                                val2 = tempdata.getTableData()[i][tindex];
                                            }
                                        }

                                        parambuf.append(name);
                                        parambuf.append('=');
                                        try {
                                            if (null != val2) {
                                                parambuf.append(URLEncoder.encode(val2, "UTF-8"));
                                            }
                                        } catch (UnsupportedEncodingException ex) {
                                            Logger.getLogger(HyperlinkReport.class.getName()).log(Level.SEVERE, null, ex);
                                        }
                                    }

                                    parambuf.append('&');
                                }
                            }

                            hyperlink = "";
                            String _href = linkDetails[linkindex].getUrl();

                            if (null != _href && _href.startsWith("COL_")) {
                                int tindex = Report.findIndex(columnNames, _href.substring(4));
                                if (-1 != tindex) {
                                    _href = tempdata.getTableData()[i][tindex];
                                }
                            }

                            hyperlink += _href;

                            if (parambuf.length() > 0) {
                                // For example, report.pdf as a PDF link with page=2& gives
                                // report.pdf#page=2&.
                                hyperlink += (linkDetails[linkindex].isPdflink() ? '#' : '?');
                                hyperlink += parambuf.toString();
                            }

                            if (null != linkDetails[linkindex].getTarget()) {
                                linkTarget = linkDetails[linkindex].getTarget();
                                linkTarget = (linkTarget == null) ? "_self" : linkTarget;
                            } else {
                                linkTarget = "_self";
                            }
                        }
                        
                        for (int k = 0; k < tooltiplen; k++) 
                        {
                            ToolTipDetails tooltip = tooltips[k];

                            String[] tooltipVars = tooltip.getTooltipVariables();
                            int varlength = null == tooltipVars ? 0 : tooltipVars.length;

                            if (columnNames[j].equalsIgnoreCase(tooltip.getColumnName())) {
                                String tipString = tooltip.getTooltipMessage();

                                for (int kl = 0; kl < varlength; kl++) {
                                    String repl = "{" + kl + "}";
                                    String colval = null;

                                    if (null != tooltipVars[kl]) {
                                        colval = tooltipVars[kl].replace("COL_", "");
                                    }

                                    String repval = null;
                                    int tindex = Report.findIndex(columnNames, colval);
                                    if (-1 != tindex) {
                                        repval = tempdata.getTableData()[i][tindex];
                                    }

                                    // A column actually named THRESHOLD with a value in this row
                                    // wins over the computed threshold value.
                                    if (null == repval && "THRESHOLD".equals(colval)) {
                                        repval = thresholdvalue;
                                    }

                                    if (null == repval && "CRITICALITY".equals(colval)) {
                                        try {
                                            // With the built-in names, level 1 gives NORMAL and a
                                            // level of 7 or more gives NULL.
                                            repval = criticalVal[Integer.parseInt(thresholdlevel)];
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

                        String imageName = null;
                        for (int k = 0; k < iconlength; k++) 
                        {
                            IconDetails icondetail = iconinfo[k];

                            // As in the instance version, the last matching icon rule decides the
                            // image, text flag and icon name.
                            if (columnNames[j].equalsIgnoreCase(icondetail.getColName())) {
                                imageCode = "<img alt=\"icon\" src=\"" + icondetail.getIconpath() + "\"/>";
                                suppressTextFlag = icondetail.isSuppressText();
                                imageName = icondetail.getIconName();

                                if (icondetail.isConditionFlag()) {
                                    String condition = icondetail.getCondition();
                                    String conditionText = org_val;
                                    String conditionCol = icondetail.getConditionColumn();

                                    if (null != conditionCol && !columnNames[j].equalsIgnoreCase(conditionCol)) {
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
                                                suppressLink = true;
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
                                                suppressLink = true;
                                            } else {
                                                imageCode = "";
                                            }
                                        }
                                    }
                                }
                            }
                        }

                        String newval = "";
                        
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

                        if (null != colorCode) {
                            String temp = "<div  style=\"background:#" + colorCode + ";text-decoration: none;\">";
                            newval = temp + newval + "</div>";
                        }

                        if (suppressLink) {
                            hyperlink = null;
                        }

                        // Anchor building is the same as in the instance version, including # for
                        // tooltip-only anchors.
                        if ((null != toolTip) || null != hyperlink) {
                            String temphref = hyperlink == null ? "#" : hyperlink;
                            String temptool = " ";
                            if (null != toolTip) {
                                if (null == hyperlink) {
                                    temptool += " onclick=\"return false;\" ";
                                    temptool += "class=\"tooltipdata\"";
                                }
                                temptool += "onmouseover=\"showToolTip(event,'";
                                temptool += toolTip;
                                temptool += "');\" onmouseout=\"hideToolTip();\"  style=\"text-decoration: none;\"";
                            }

                            String temp = "<a href=" + temphref + " " + temptool;
                            if ("popup".equalsIgnoreCase(linkTarget)) {
                                temp += "\"";
                                temp += (null == imageName) ? "" : " name=\"" + imageName + '"';
                                temp += " onClick=\"return openPopUp(this);\" ";
                            } else {
                                temp += " target=\"";
                                temp += linkTarget;
                                temp += "\" ";
                            }
                            temp += ">";
                            newval = temp + newval + "</a>";
                        }
                        newdata[i][index] = newval;
                        index++;

                        if (bargraphflag) {
                            int barindex = -1;
                            try {
                                barindex = barmap.get(j);
                            } catch (NullPointerException ex) {
                            }

                            if (-1 != barindex) // Checking for the column contents
                            {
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

                                // A null bar map leaves barcolor null, which falls back to FF0000
                                // just below.
                                try {
                                    if (null != barcolorMap) {
                                        barcolor = barcolorMap.get(barlevel);
                                    }
                                } catch (NullPointerException ex) {
                                }
                                if (null == barcolor) {
                                    barcolor = "FF0000";
                                }

                                float barlength = 0;

                                try {
                                    if (null != org_val) {
                                        // For example a cell of 40% gives a bar width of 40.0%.
                                        org_val = org_val.replace("%", "");
                                        barlength = Float.parseFloat(org_val);
                                    }
                                } catch (NumberFormatException ex) {
                                }

                                String bardata = "<div style=\"background-color:#" + barcolor + "; width:" + barlength + "%;\" /> "
                                        + " &nbsp;&nbsp;&nbsp;&nbsp;&nbsp;";

                                newdata[i][index] = bardata;
                                index++;
                            }
                        }

                    }
                }

                String[] colNames = new String[newcolcount];
                System.arraycopy(newcolumns, 0, colNames, 0, newcolcount);

                // Renames come from the definition file, with keys being the original column names
                // and any generated graph names.
                if (null != renameColumns) {
                    for (int i = 0; i < colNames.length; i++) 
                    {
                        try {
                            String newname = renameColumns.get(colNames[i]);
                            if (null != newname) {
                                colNames[i] = newname;
                            }
                        } catch (NullPointerException ex) {
                        }
                    }
                }

                // tempdata is changed in place and also returned, so the caller's object holds the
                // result either way.
                tempdata.setColumnNames(colNames);
                tempdata.setColCount(newcolcount);
                tempdata.setColumnTypes(newcolumnTypes);
                tempdata.setTableData(newdata);

        return tempdata;
    }

    /**
     * Canonical paths resolve . and .. segments and symbolic links before comparing. The separator
     * is added so that a folder /data/sql does not count as containing /data/sqlx/a.ser.
     */
    private static boolean isInsideDirectory(File dir, File file) throws IOException {
        String dirPath = dir.getCanonicalPath();
        if (!dirPath.endsWith(File.separator)) {
            dirPath += File.separator;
        }
        // getCanonicalPath can throw IOException, which goes to the caller and ends the definition
        // read.
        return file.getCanonicalPath().startsWith(dirPath);
    }

}
