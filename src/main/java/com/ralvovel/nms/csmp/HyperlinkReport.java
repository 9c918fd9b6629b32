/*
 * Rewrites a report table into HTML cell markup and inserts a bar-graph column to the right of
 * each column that has bar settings. Each cell may get value replacements, a tooltip, a hyperlink
 * and an icon. The instance prepare works on the page data held by Report and on the details set
 * through the setters. The static prepare reads the same kinds of settings from a serialized file
 * picked by an SQL id and applies the same steps to the TableData passed in. Both first map column
 * indexes to detail indexes, size the output from the bar count, convert every cell once, and then
 * replace the table's names, count, types and data.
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
import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;
import java.util.Set;
import java.util.logging.Level;
import java.util.logging.Logger;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;
import javax.servlet.jsp.JspWriter;

/**
 * Adds link and bar-graph settings to Report; the setters must be called before prepare for these
 * settings to take effect.
 */
public class HyperlinkReport extends Report {

    /**
     * Each entry is matched to a column by getColName; when two entries name the same column, the
     * later one wins because linkmap.put overwrites the earlier mapping.
     */
    private HyperlinkDetails linkDetails[];
    /**
     * Each entry whose column exists adds one generated column directly after that source column
     * in the output.
     */
    private BarGraphDetails barDetails[];
    /**
     * Only values starting with "TAB_" produce colours in fillBarColorMap; "FILE_" and any other
     * value are only logged, and null is ignored.
     */
    private String barColorSource = null;
    /**
     * Maps a severity level to a hex colour without '#'; when null, prepare fills it from
     * barColorSource and keeps the result on this object for later calls.
     */
    private Map<String, String> barColorMap = null;

    public HyperlinkReport(HttpServletRequest httprequest, HttpServletResponse httpresponse, JspWriter out) {
        super(httprequest, httpresponse, out);
    }

    public BarGraphDetails[] getBarDetails() {
        return barDetails;
    }

    public void setBarDetails(BarGraphDetails[] barDetails) {
        this.barDetails = barDetails;
    }

    public HyperlinkDetails[] getLinkDetails() {
        return linkDetails;
    }

    public void setLinkDetails(HyperlinkDetails[] linkDetails) {
        this.linkDetails = linkDetails;
    }

    public String getBarColorSource() {
        return barColorSource;
    }

    public void setBarColorSource(String barColorSource) {
        this.barColorSource = barColorSource;
    }

    public Map<String, String> getBarColorMap() {
        return barColorMap;
    }

    public void setBarColorMap(Map<String, String> barColorMap) {
        this.barColorMap = barColorMap;
    }

    /**
     * Converts getPageData() in place. Any exception raised inside is rethrown as
     * CNMSGenericException carrying only its message, so the stack trace and exception type are
     * not passed on to the caller.
     */
    @Override
    public void prepare() throws CNMSException {
        try {
            int repvallen;
            String org_val, val1, imageCode, val2, name, val, linkTarget = "_self";
            int linkindex, tindex, extraindex;
            int columnCount = getPageData().getColCount();
            int rowcount = getPageData().getRowCount();
            String[] columnNames = getPageData().getColumnNames();
            Replacevalue[] repvals = getReplaceValueInfo();
            ToolTipDetails[] tooltips = getToolTipInfo();
            IconDetails[] iconinfo = getIconInfo();
            int tooltiplen;
            int iconlength;
            String newdata[][];

            // A null detail array counts as length zero, so its loop below never runs and the
            // feature is skipped for every cell.
            repvallen = null == repvals ? 0 : repvals.length;
            tooltiplen = null == tooltips ? 0 : tooltips.length;
            iconlength = null == iconinfo ? 0 : iconinfo.length;

            // Maps a column index to its linkDetails index; link entries whose column name
            // findIndex cannot find (-1) get no mapping and are ignored.
            Map<Integer, Integer> linkmap = new HashMap<Integer, Integer>(1);
            int linklen = null == linkDetails ? 0 : linkDetails.length;

            for (int i = 0; i < linklen; i++) {
                int colnumber = Report.findIndex(columnNames, linkDetails[i].getColName());

                if (-1 != colnumber) {
                    linkmap.put(colnumber, i);
                }
            }

            boolean bargraphflag = false;
            int newcolcount = columnCount;
            Map<Integer, Integer> barmap = new HashMap<Integer, Integer>(1);
            int bardetaillen = null == barDetails ? 0 : barDetails.length;

            extraindex = 0;

            for (int i = 0; i < bardetaillen; i++) {
                tindex = Report.findIndex(columnNames, barDetails[i].getColumnName());

                if (-1 != tindex) {
                    // A bar entry with no name of its own gets its source name plus "_GRAPH", e.g.
                    // "CPU" becomes "CPU_GRAPH"; this sets the name on the shared detail object
                    // itself.
                    if (barDetails[i].getNewcolumnName() == null) {
                        barDetails[i].setNewcolumnName(barDetails[i].getColumnName() + "_GRAPH");
                    }
                    // extraindex counts the bar entries whose column exists; it decides how many
                    // output columns are added.
                    extraindex++;
                    barmap.put(tindex, i);
                }
            }

            if (extraindex > 0) {
                try {
                    setEnableSorting(false);
                    bargraphflag = true;
                    // Example: 4 source columns with 2 matched bar entries give newcolcount 6.
                    newcolcount = columnCount + extraindex;
                    if (null == barColorMap) {
                        // The colour map is loaded only when none is set yet; a CNMSException is
                        // logged and the map is left unchanged, and the cell loop then falls back
                        // to "FF0000".
                        barColorMap = fillBarColorMap(barColorSource, getDbID());
                    }
                } catch (CNMSException ex) {
                    Logger.getLogger(HyperlinkReport.class.getName())
                            .log(Level.SEVERE, null, ex);
                }
            }
            // The row count is unchanged, and every output row is widened to newcolcount.
            newdata = new String[rowcount][newcolcount];

            String[] newcolumns = new String[newcolcount];
            String[] newcolumnTypes = new String[newcolcount];

            // index is the output position. Each source column is copied, and its bar column
            // follows if it has one, e.g. A, B, C with a bar on B gives A, B, B_GRAPH, C.
            int index = 0;
            for (int i = 0; i < columnCount; i++) {
                newcolumns[index] = columnNames[i];
                newcolumnTypes[index] = getPageData().getColumnTypes()[i];
                index++;
                try {
                    // barmap.get returns null for a column without a bar, and unboxing it into an
                    // int throws NullPointerException; the empty catch treats that as "no bar
                    // column here".
                    int barindex = barmap.get(i);
                    newcolumns[index] = barDetails[barindex].getNewcolumnName();
                    // Generated bar columns are always typed "varchar2", whatever the source
                    // column's type.
                    newcolumnTypes[index] = "varchar2";
                    index++;

                } catch (NullPointerException ex) {

                }
            }
            // One buffer serves every linked cell; it is cleared with setLength(0) before each
            // link's parameters are built.
            StringBuilder parambuf = new StringBuilder(50);
            for (int i = 0; i < rowcount; i++) {
                // index restarts at 0 for each row and advances once per source cell, plus once
                // more for each bar cell, so it follows the same layout as newcolumns.
                index = 0;
                for (int j = 0; j < columnCount; j++) {
                    String toolTip = null;
                    imageCode = null;
                    boolean suppressTextFlag = false;
                    boolean suppressLink = false;

                    linkindex = -1;
                    String hyperlink = null;
                    // org_val keeps the raw cell, which the icon condition and bar width use; val1
                    // is the HTML-escaped display text, and a null cell is shown as "NULL".
                    org_val = getPageData().getTableData()[i][j];
                    val1 = Report.escapeHtml(org_val);
                    if (null == val1) {
                        val1 = "NULL";
                    }
                    // Every rule whose column matches runs in array order. Regexp and exact rules
                    // work from org_val, not from an earlier rule's result, so a later match
                    // overwrites an earlier replacement.
                    for (int k = 0; k < repvallen; k++) {
                        Replacevalue repval = repvals[k];
                        float floatval;
                        if (columnNames[j].equalsIgnoreCase(repval.getColumnName())) {
                            if (repval.isReplaceNegative()) {
                                try {
                                    // A negative-value rule parses the display text; non-numeric
                                    // text such as "abc" is left as is, while "-3.5" becomes the
                                    // replacement value.
                                    floatval = Float.parseFloat(val1);
                                    if (floatval < 0) {
                                        val1 = repval.getReplaceValue();
                                    }
                                } catch (NumberFormatException ex) {
                                }
                            } else if (null != org_val) {
                                if (repval.isRegexp()) {
                                    // The pattern is applied to the escaped original text, so it
                                    // must match the text as escapeHtml leaves it, and replaceAll
                                    // treats '$' in the replacement as a group reference.
                                    val1 = Report.escapeHtml(org_val).replaceAll(repval.getMatchValue(), repval.getReplaceValue());
                                } else {
                                    // An exact rule compares the whole raw value, ignoring case;
                                    // on a mismatch val1 keeps whatever earlier rules set.
                                    if (org_val.equalsIgnoreCase(repval.getMatchValue())) {
                                        val1 = repval.getReplaceValue();
                                    }
                                }
                            } else if (repvals[k].isReplaceNull()) {
                                val1 = repval.getReplaceValue();
                            } else {
                                val1 = "NULL";
                            }
                            // The replaced text is written back into the source table, so
                            // tooltips, link parameters and conditions in later columns of this
                            // row that refer to this column with COL_ read the replaced value,
                            // while they read raw values from columns further right.
                            getPageData().getTableData()[i][j] = val1;
                        }
                    }
                    // Placeholders {0}, {1}, … are filled from the variables in order; only a
                    // "COL_<name>" variable whose column exists is filled from the row, and any
                    // other variable puts "NULL" there. Example: message "Host {0} on {1}" with
                    // variables ["COL_HOST", "X"] gives "Host <host value> on NULL". When several
                    // entries match a column, the last one sets the tooltip.
                    for (int k = 0; k < tooltiplen; k++) {
                        ToolTipDetails tooltip = tooltips[k];
                        String[] tooltipVars = tooltip.getTooltipVariables();
                        int varlength = tooltipVars == null ? 0 : tooltipVars.length;
                        if (columnNames[j].equalsIgnoreCase(tooltip.getColumnName())) {
                            String repval, tipString = tooltip.getTooltipMessage();
                            for (int kl = 0; kl < varlength; kl++) {
                                String repl = "{" + kl + "}";
                                repval = null;
                                if (null != tooltipVars[kl] && tooltipVars[kl].startsWith("COL_")) {
                                    int tindex2 = Report.findIndex(columnNames, tooltipVars[kl].substring(4));
                                    if (-1 != tindex2) {
                                        repval = getPageData().getTableData()[i][tindex2];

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
                    try {
                        // No mapping means the unboxing NullPointerException is swallowed and
                        // linkindex stays -1, so no link is built for this cell.
                        linkindex = linkmap.get(j);
                    } catch (NullPointerException ex) {
                    }

                    if (-1 != linkindex) {
                        // The parameter map is cast to HashMap, so a different Map type from
                        // getParams would throw ClassCastException, which prepare wraps;
                        // parameters follow that map's iteration order.
                        HashMap<String, String> params = (HashMap<String, String>) linkDetails[linkindex].getParams();
                        parambuf.setLength(0);
                        if (null != params) {
                            Set<Map.Entry<String, String>> names = params.entrySet();
                            Iterator<Map.Entry<String, String>> iter = names.iterator();
                            while (iter.hasNext()) {
                                Map.Entry<String, String> pair = iter.next();
                                name = pair.getKey();
                                val = pair.getValue();
                                val2 = val;
                                if (null != val) {
                                    // A "COL_<name>" value takes that column's value in this row;
                                    // if the column is missing, the literal text including "COL_"
                                    // is sent.
                                    if (val.startsWith("COL_")) {
                                        String colName = val.substring(4);
                                        int tindex2 = Report.findIndex(columnNames, colName);
                                        if (-1 != tindex2) {
                                            val2 = getPageData().getTableData()[i][tindex2];
                                        }

                                    }
                                    parambuf.append(name).append('=');
                                    try {
                                        if (null != val2) {
                                            // Values are URL-encoded as UTF-8; a null row value
                                            // gives an empty "name=".
                                            parambuf.append(URLEncoder.encode(val2, "UTF-8"));
                                        }
                                    } catch (UnsupportedEncodingException ex) {
                                        Logger.getLogger(HyperlinkReport.class.getName())
                                                .log(Level.SEVERE, null, ex);
                                    }
                                } else {
                                    parambuf.append(name).append("=");
                                }
                                // Every pair ends with '&', so the query string keeps a trailing
                                // '&', e.g. {id: "COL_ID"} with ID 7 gives "id=7&".
                                parambuf.append('&');

                            }
                        }
                        hyperlink = "";
                        String _href = linkDetails[linkindex].getUrl();
                        // The base URL can also come from a column of the same row when written as
                        // "COL_<name>".
                        if (null != _href && _href.startsWith("COL_")) {
                            int tindex2 = Report.findIndex(columnNames, _href.substring(4));
                            if (-1 != tindex2) {
                                _href = getPageData().getTableData()[i][tindex2];
                            }

                        }
                        hyperlink += _href;
                        if (parambuf.length() > 0) {

                            // PDF links carry the parameters after '#' instead of '?', e.g.
                            // "doc.pdf#page=3&".
                            hyperlink += (linkDetails[linkindex].isPdflink() ? "#" : "?") + parambuf.toString();
                        }
                        // Any target other than "popup" is written as the anchor's target
                        // attribute; a missing target becomes "_self".
                        if (null != linkDetails[linkindex].getTarget()) {
                            linkTarget = linkDetails[linkindex].getTarget();
                            linkTarget = linkTarget == null ? "_self" : linkTarget;
                        } else {
                            linkTarget = "_self";
                        }
                    }

                    String imageName = null;
                    // Each matching icon entry sets the icon state again, so the last matching
                    // entry decides it.
                    for (int k = 0; k < iconlength; k++) {
                        IconDetails icondetail = iconinfo[k];
                        if (columnNames[j].equalsIgnoreCase(icondetail.getColName())) {
                            imageCode = "<img alt=\"icon\" src=\"" + icondetail.getIconpath() + "\"/>";
                            suppressTextFlag = icondetail.isSuppressText();
                            imageName = icondetail.getIconName();
                            // A conditional icon compares, with case-sensitive equals, either this
                            // cell's raw value or, when a different condition column exists, that
                            // column's value in this row against the condition text.
                            if (icondetail.isConditionFlag()) {
                                String condition = icondetail.getCondition();
                                String conditionText = org_val;
                                String conditionCol = icondetail.getConditionColumn();
                                if (null != conditionCol && !columnNames[j].equalsIgnoreCase(conditionCol)) {
                                    tindex = Report.findIndex(columnNames, conditionCol);
                                    if (-1 != tindex) {
                                        conditionText = getPageData().getTableData()[i][tindex];
                                    }
                                }
                                // With a negative condition the icon shows when the value differs
                                // from the condition; otherwise it shows only on an exact match.
                                if (icondetail.isNegativeCondition()) {
                                    if (null != conditionText && !conditionText.equals(condition)) {
                                        imageCode = "<img alt=\"icon\" src=\"" + icondetail.getIconpath() + "\"/>";
                                    } else if (suppressTextFlag) {
                                        imageCode = icondetail.getConditionFailText();
                                        suppressLink = true;
                                    } else {
                                        // When the condition fails without suppression the image
                                        // becomes empty, so the cell shows " &nbsp;" followed by
                                        // the text.
                                        imageCode = "";
                                    }
                                } else if (null != conditionText && conditionText.equals(condition)) {
                                    imageCode = "<img alt=\"icon\" src=\"" + icondetail.getIconpath() + "\"/>";
                                } else if (suppressTextFlag) {
                                    imageCode = icondetail.getConditionFailText();
                                    suppressLink = true;
                                } else {
                                    imageCode = "";
                                }
                            }

                        }

                    }
                    String newval = "";
                    // With no tooltip and no link the cell is plain text, with the icon before it
                    // or, when text is suppressed, the icon alone.
                    if (null == toolTip && null == hyperlink) {
                        if (null != imageCode) {

                            if (!suppressTextFlag) {
                                newval = newval + imageCode;
                                newval = newval + " &nbsp;";
                                newval = newval + val1;
                            } else {
                                newval = imageCode;
                            }
                        } else {
                            newval = newval + val1;
                        }
                    } else {
                        // A tooltip or a link wraps the cell in an anchor whose opening tag is
                        // built step by step from here.
                        newval = "<a href=\"";
                        if (null == hyperlink) {
                            // A tooltip without a link gets href "#" and an onclick that returns
                            // false, so clicking does not navigate.
                            newval = newval + "#\"  onclick=\"return false;\"";
                        } else {
                            newval = newval + hyperlink;
                            // A "popup" target goes through the page's openPopUp handler instead
                            // of a target attribute and adds the icon name as the anchor name when
                            // there is one.
                            if ("popup".equalsIgnoreCase(linkTarget)) {
                                newval = newval + "\"";
                                newval = newval + ((null == imageName) ? "" : " name=\"" + imageName + "\"");
                                newval = newval + " onClick=\"return openPopUp(this);\" ";
                            } else {
                                newval = newval + "\" target=\"";
                                newval = newval + linkTarget;
                                newval = newval + "\" ";
                            }
                        }
                        if (null != toolTip) {
                            if (null == hyperlink) {
                                // The tooltipdata class is added only to tooltip-only anchors.
                                newval = newval + "class=\"tooltipdata\"";
                            }
                            newval = newval + " onmouseover=\"showToolTip(event,'";
                            // The tooltip text goes inside a single-quoted JavaScript argument;
                            // variable values pass through escapeToolTip, but the message text
                            // itself is inserted as it is.
                            newval = newval + toolTip;
                            newval = newval + "');\" onmouseout=\"hideToolTip();\" "
                                    + " style=\"text-decoration: none;\"";
                        }
                        newval = newval + ">";
                        if (null != imageCode) {
                            // suppressLink throws away the opening tag built so far, so the cell
                            // becomes just the fail text (or the image) with no closing </a>.
                            if (suppressLink) {
                                newval = "";
                            }
                            if (!suppressTextFlag) {
                                newval = newval + imageCode;
                                newval = newval + " &nbsp;";
                                newval = newval + val1;
                            } else {
                                newval = newval + imageCode;
                            }
                            if (!suppressLink) {
                                newval = newval + "</a>";
                            }

                        } else {
                            newval = newval + val1;
                            newval = newval + "</a>";
                        }
                    }

                    // The converted cell goes to the output position of its source column, not to
                    // the source index j.
                    newdata[i][index] = newval;
                    index++;

                    // The bar cell is written right after its source cell, matching the header
                    // layout built earlier.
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
                            // The level comes either from the detail's SeverityCalculator applied
                            // to the raw value or from the named level column in this row; with
                            // neither, the level stays null.
                            if (bardetail_temp.isRuntimeDecision()) {
                                SeverityCalculator calculator = bardetail_temp.getCalculator();
                                if (null != calculator) {
                                    barlevel = calculator.getCurrentLevel(org_val);
                                }

                            } else {
                                tindex = Report.findIndex(columnNames, bardetail_temp.getLevelColumn());
                                if (-1 != tindex) {
                                    barlevel = getPageData().getTableData()[i][tindex];
                                }

                            }

                            try {
                                // A null colour map raises NullPointerException, which is
                                // swallowed; a missing map or an unknown level both give red
                                // "FF0000".
                                barcolor = barColorMap.get(barlevel);
                            } catch (NullPointerException ex) {
                            }
                            if (null == barcolor) {
                                barcolor = "FF0000";
                            }

                            float barlength = 0.0f;

                            // The width is the raw value with '%' removed, e.g. "45%" gives
                            // width:45.0%; a null or non-numeric value gives 0.0, and values above
                            // 100 are not clamped.
                            try {
                                if (null != org_val) {
                                    org_val = org_val.replace("%", "");
                                    barlength = Float.parseFloat(org_val);
                                }
                            } catch (NumberFormatException ex) {

                            }
                            String bardata = "<div style=\"background-color:#"
                                    + barcolor
                                    + "; width:"
                                    + barlength
                                    + "%;\" />" + "  &nbsp;&nbsp;&nbsp;&nbsp;&nbsp;";
                            newdata[i][index] = bardata;
                            index++;
                        }
                    }

                }
            }

            // Renaming is looked up by each output column's original name, including generated bar
            // names; names missing from the map stay unchanged.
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

            // Names, count, types and data are replaced together so the table stays consistent
            // with the widened layout.
            getPageData().setColumnNames(colNames);
            getPageData().setColCount(newcolcount);
            getPageData().setColumnTypes(newcolumnTypes);
            getPageData().setTableData(newdata);

        } catch (Exception ex) {
            throw new CNMSGenericException(ex.getMessage());
        }
    }

    /**
     * Builds a level-to-colour map. For "TAB_<table>" it reads every row of that table, taking the
     * first column as the level and the second as the colour; for a duplicate level the later row
     * wins. It returns null for a null source, an unsupported prefix, or a query result of null.
     */
    private static Map<String, String> fillBarColorMap(String _colorSource, String dbID) throws CNMSException {
        HashMap<String, String> _colorMap = null;
        if (null != _colorSource) {
            if (_colorSource.startsWith("TAB_")) {
                String colorQuery;
                String tablename = _colorSource.substring(4);

                colorQuery = "select * from " + tablename;

                // The database is chosen by the report's database id.
                DatabaseManager database = ConfigManager.getDatabaseManager(dbID);

                ArrayList<ArrayList<String>> colors = database.read(colorQuery);
                if (null != colors) {
                    Iterator<ArrayList<String>> colorIt1 = colors.iterator();
                    _colorMap = new HashMap<String, String>(colors.size());
                    while (colorIt1.hasNext()) {
                        ArrayList<String> colorRow = colorIt1.next();
                        if (null != colorRow) {
                            // Each row must have at least two columns, or get(1) throws
                            // IndexOutOfBoundsException, which is not caught here.
                            _colorMap.put(colorRow.get(0), colorRow.get(1));
                        }
                    }
                }
            } // check for file
            else if (_colorSource.startsWith("FILE_")) {
                Logger.getLogger(ColorReport.class.getName()).log(Level.SEVERE, "The File Color Source is not Implemented!!");
            } else {
                Logger.getLogger(ColorReport.class.getName()).log(Level.SEVERE, "The Color Source is not valid!!");
            }
        }
        return _colorMap;
    }

    /**
     * Resolves fileName against baseDir after canonicalising both, so ".." parts and symbolic
     * links are resolved first. It throws IOException when the result lies outside the base or is
     * the base itself; for example "../x.ser" is rejected. baseDir must end with a separator
     * because the two strings are joined as they are.
     */
    private static File resolveInsideBase(String baseDir, String fileName) throws IOException {
        File base = new File(baseDir).getCanonicalFile();
        File file = new File(baseDir + fileName).getCanonicalFile();
        if (!file.toPath().startsWith(base.toPath()) || file.equals(base)) {
            throw new IOException("Invalid report file name: " + fileName);
        }
        return file;
    }

    /**
     * Loads the settings saved for _sqlid and applies the same cell conversion as the instance
     * prepare to tempdata, returning that same object. Unlike the instance method, it does not
     * turn off sorting, resets the link target for each cell, and checks the colour map for null
     * before looking up a colour.
     */
    public static TableData prepare(TableData tempdata, String _sqlid) throws CNMSException {
        FileInputStream fIn = null;
        ObjectInputStream oIn = null;
        String source;
        SQLTree deserTree;
        HyperlinkDetails linkdetails[] = null;
        Replacevalue[] repvals = null;
        ToolTipDetails[] tooltips = null;
        Map<String, String> renameColumns = null;
        IconDetails[] iconinfo = null;
        BarGraphDetails barDetails[] = null;
        String barcolorsource = null;
        String dbID = null;
        Map<String, String> barColorMap = null;

        try {
            // The settings file is "<SQL_SAVE_PATH>/<sqlid>.ser", checked by resolveInsideBase
            // before it is opened.
            fIn = new FileInputStream(resolveInsideBase(ConfigManager.getValue("SQL_SAVE_PATH") + "/", _sqlid + ".ser"));
            oIn = new ObjectInputStream(fIn);
            // ObjectInputStream reads values in sequence, so every value up to the fields used
            // here must be read in the order it was written, even the ones that are thrown away.
            String reportType = (String) oIn.readObject();
            //Now get the source(OBJECT/TREE)

            source = (String) oIn.readObject();
            dbID = (String) oIn.readObject();
            // The source flag decides whether a TableData or an SQLTree comes next; either one is
            // read only to move past it.
            if ("OBJECT".equals(source)) {
                TableData temp = (TableData) oIn.readObject();
            } else {
                deserTree = (SQLTree) oIn.readObject();
            }
            repvals = (Replacevalue[]) oIn.readObject();
            tooltips = (ToolTipDetails[]) oIn.readObject();
            iconinfo = (IconDetails[]) oIn.readObject();
            renameColumns = (Map) oIn.readObject();
            EditCellDetails[] editcelldetails = (EditCellDetails[]) oIn.readObject();
            String suppressColumns = (String) oIn.readObject();
            String emptyMsg = (String) oIn.readObject();
            // The sort flag is a primitive boolean, so it is read with readBoolean and not
            // readObject.
            boolean enableSorting = oIn.readBoolean();
            String rowHead_col = (String) oIn.readObject();
            String rowHead_msg = (String) oIn.readObject();
            String rowHead_var = (String) oIn.readObject();
            CheckBoxForm reportForm = (CheckBoxForm) oIn.readObject();
            String[] hideonPrint = (String[]) oIn.readObject();

            linkdetails = (HyperlinkDetails[]) oIn.readObject();

            barDetails = (BarGraphDetails[]) oIn.readObject();
            barcolorsource = (String) oIn.readObject();
            barColorMap = (Map) oIn.readObject();
            oIn.close();
            fIn.close();

        } catch (ClassNotFoundException ex) {
            Logger.getLogger(HyperlinkReport.class.getName())
                    .log(Level.SEVERE, null, ex);
        } catch (IOException ex) {
            Logger.getLogger(HyperlinkReport.class.getName())
                    .log(Level.SEVERE, null, ex);
        } finally {
            // The finally block closes the streams again; this covers the failure paths, where the
            // explicit close calls above are never reached.
            if (null != oIn) {
                try {
                    oIn.close();
                } catch (IOException ex) {
                    Logger.getLogger(HyperlinkReport.class.getName())
                            .log(Level.SEVERE, null, ex);
                }
            }
            if (null != fIn) {
                try {
                    fIn.close();
                } catch (IOException ex) {
                    Logger.getLogger(HyperlinkReport.class.getName())
                            .log(Level.SEVERE, null, ex);
                }
            }
        }
        // From here the steps match the instance prepare, working on tempdata and on the settings
        // read from the file.
        int columnCount = tempdata.getColCount();
        int rowcount = tempdata.getRowCount();
        String[] columnNames = tempdata.getColumnNames();

        int repvallen = null == repvals ? 0 : repvals.length;
        int tooltiplen = null == tooltips ? 0 : tooltips.length;
        int iconlength = null == iconinfo ? 0 : iconinfo.length;

        Map<Integer, Integer> linkmap = new HashMap<Integer, Integer>(1);
        int linklen = null == linkdetails ? 0 : linkdetails.length;

        for (int i = 0; i < linklen; i++) {
            int colnumber = Report.findIndex(columnNames, linkdetails[i].getColName());

            if (-1 != colnumber) {
                linkmap.put(colnumber, i);
            }
        }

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

        if (extraindex > 0) {
            try {
                bargraphflag = true;
                newcolcount = columnCount + extraindex;
                // A colour map saved in the file is used as is; without one, the map is built from
                // the saved colour source using the saved database id.
                if (null == barColorMap) {
                    barColorMap = fillBarColorMap(barcolorsource, dbID);
                }
            } catch (CNMSException ex) {
                Logger.getLogger(HyperlinkReport.class.getName())
                        .log(Level.SEVERE, null, ex);
            }
        }
        String newdata[][] = new String[rowcount][newcolcount];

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
        StringBuilder parambuf = new StringBuilder(50);
        for (int i = 0; i < rowcount; i++) {
            index = 0;
            for (int j = 0; j < columnCount; j++) {
                String toolTip = null;
                String imageCode = null;
                boolean suppressTextFlag = false;
                boolean suppressLink = false;

                int linkindex = -1;
                String hyperlink = null;
                // Here the link target is reset for every cell.
                String linkTarget = null;

                String org_val = tempdata.getTableData()[i][j];
                String val1 = Report.escapeHtml(org_val);
                if (null == val1) {
                    val1 = "NULL";
                }
                for (int k = 0; k < repvallen; k++) {
                    Replacevalue repval = repvals[k];
                    float floatval;
                    if (columnNames[j].equalsIgnoreCase(repval.getColumnName())) {
                        if (repval.isReplaceNegative()) {
                            try {
                                floatval = Float.parseFloat(val1);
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
                        } else if (repvals[k].isReplaceNull()) {
                            val1 = repval.getReplaceValue();
                        } else {
                            val1 = "NULL";
                        }
                        // As in the instance method, replaced text is written back so later
                        // columns in this row that refer to this column with COL_ see it.
                        tempdata.getTableData()[i][j] = val1;
                    }
                }
                for (int k = 0; k < tooltiplen; k++) {
                    ToolTipDetails tooltip = tooltips[k];
                    String[] tooltipVars = tooltip.getTooltipVariables();
                    int varlength = tooltipVars == null ? 0 : tooltipVars.length;
                    if (columnNames[j].equalsIgnoreCase(tooltip.getColumnName())) {
                        String repval, tipString = tooltip.getTooltipMessage();
                        for (int kl = 0; kl < varlength; kl++) {
                            String repl = "{" + kl + "}";
                            repval = null;
                            if (null != tooltipVars[kl] && tooltipVars[kl].startsWith("COL_")) {
                                int tindex2 = Report.findIndex(columnNames, tooltipVars[kl].substring(4));
                                if (-1 != tindex2) {
                                    repval = tempdata.getTableData()[i][tindex2];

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
                try {
                    linkindex = linkmap.get(j);
                } catch (NullPointerException ex) {
                }

                if (-1 != linkindex) {
                    HashMap<String, String> params = (HashMap<String, String>) linkdetails[linkindex].getParams();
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
                                    String colName = val.substring(4);
                                    int tindex2 = Report.findIndex(columnNames, colName);
                                    if (-1 != tindex2) {
                                        val2 = tempdata.getTableData()[i][tindex2];
                                    }

                                }
                                parambuf.append(name).append('=');
                                try {
                                    if (null != val2) {
                                        parambuf.append(URLEncoder.encode(val2, "UTF-8"));
                                    }
                                } catch (UnsupportedEncodingException ex) {
                                    Logger.getLogger(HyperlinkReport.class.getName())
                                            .log(Level.SEVERE, null, ex);
                                }
                            } else {
                                parambuf.append(name).append("=");
                            }
                            parambuf.append('&');

                        }
                    }
                    hyperlink = "";
                    String _href = linkdetails[linkindex].getUrl();
                    if (null != _href && _href.startsWith("COL_")) {
                        int tindex2 = Report.findIndex(columnNames, _href.substring(4));
                        if (-1 != tindex2) {
                            _href = tempdata.getTableData()[i][tindex2];
                        }

                    }
                    hyperlink += _href;
                    if (parambuf.length() > 0) {

                        // PDF links carry the parameters after '#' instead of '?'.
                        hyperlink += (linkdetails[linkindex].isPdflink() ? "#" : "?") + parambuf.toString();
                    }
                    if (null != linkdetails[linkindex].getTarget()) {
                        linkTarget = linkdetails[linkindex].getTarget();
                        linkTarget = linkTarget == null ? "_self" : linkTarget;
                    } else {
                        linkTarget = "_self";
                    }
                }

                String imageName = null;
                for (int k = 0; k < iconlength; k++) {
                    IconDetails icondetail = iconinfo[k];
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
                                } else if (suppressTextFlag) {
                                    imageCode = icondetail.getConditionFailText();
                                    suppressLink = true;
                                } else {
                                    imageCode = "";
                                }
                            } else if (null != conditionText && conditionText.equals(condition)) {
                                imageCode = "<img alt=\"icon\" src=\"" + icondetail.getIconpath() + "\"/>";
                            } else if (suppressTextFlag) {
                                imageCode = icondetail.getConditionFailText();
                                suppressLink = true;
                            } else {
                                imageCode = "";
                            }
                        }

                    }

                }
                String newval = "";
                if (null == toolTip && null == hyperlink) {
                    if (null != imageCode) {

                        if (!suppressTextFlag) {
                            newval = newval + imageCode;
                            newval = newval + " &nbsp;";
                            newval = newval + val1;
                        } else {
                            newval = imageCode;
                        }
                    } else {
                        newval = newval + val1;
                    }
                } else {
                    newval = "<a href=\"";
                    if (null == hyperlink) {
                        newval = newval + "#\"  onclick=\"return false;\"";
                    } else {
                        newval = newval + hyperlink;
                        if ("popup".equalsIgnoreCase(linkTarget)) {
                            newval = newval + "\"";
                            newval = newval + ((null == imageName) ? "" : " name=\"" + imageName + "\"");
                            newval = newval + " onClick=\"return openPopUp(this);\" ";
                        } else {
                            newval = newval + "\" target=\"";
                            newval = newval + linkTarget;
                            newval = newval + "\" ";
                        }
                    }
                    if (null != toolTip) {
                        if (null == hyperlink) {
                            newval = newval + "class=\"tooltipdata\"";
                        }
                        newval = newval + " onmouseover=\"showToolTip(event,'";
                        newval = newval + toolTip;
                        newval = newval + "');\" onmouseout=\"hideToolTip();\" "
                                + " style=\"text-decoration: none;\"";
                    }
                    newval = newval + ">";
                    if (null != imageCode) {
                        // suppressLink drops the opening tag, leaving only the fail text or the
                        // image with no anchor.
                        if (suppressLink) {
                            newval = "";
                        }
                        if (!suppressTextFlag) {
                            newval = newval + imageCode;
                            newval = newval + " &nbsp;";
                            newval = newval + val1;
                        } else {
                            newval = newval + imageCode;
                        }
                        if (!suppressLink) {
                            newval = newval + "</a>";
                        }

                    } else {
                        newval = newval + val1;
                        newval = newval + "</a>";
                    }
                }

                newdata[i][index] = newval;
                index++;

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
                            // Without a colour map every bar falls back to "FF0000" below.
                            if (null != barColorMap) {
                                barcolor = barColorMap.get(barlevel);
                            }
                        } catch (NullPointerException ex) {
                        }
                        if (null == barcolor) {
                            barcolor = "FF0000";
                        }

                        float barlength = 0.0f;

                        try {
                            if (null != org_val) {
                                // As above, "45%" becomes a width of 45.0%, and non-numeric text
                                // gives 0.0.
                                org_val = org_val.replace("%", "");
                                barlength = Float.parseFloat(org_val);
                            }
                        } catch (NumberFormatException ex) {

                        }
                        String bardata = "<div style=\"background-color:#"
                                + barcolor
                                + "; width:"
                                + barlength
                                + "%;\" />" + "  &nbsp;&nbsp;&nbsp;&nbsp;&nbsp;";
                        newdata[i][index] = bardata;
                        index++;
                    }
                }

            }
        }

        String[] colNames = new String[newcolcount];

        System.arraycopy(newcolumns, 0, colNames, 0, newcolcount);

        // The rename map comes from the settings file and is keyed by the original names,
        // including generated bar names.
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
        // The table passed in is changed in place and returned, so the caller's reference already
        // holds the converted data.
        return tempdata;
    }
}
