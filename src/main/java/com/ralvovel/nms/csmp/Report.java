/*
 * Renders a report, either from an SQL query or from a prepared TableData, as an HTML table with
 * dijit tabs for pagination, printing and export, tools and saving, written straight to a
 * JspWriter together with the Dojo scripts that wire them up. print(sql, dbID) parses the SQL into
 * an SQLTree, counts the rows with a count(*) wrapper, loads the first page into pageData, runs
 * the subclass's prepare() hook, serializes the report settings to SQL_SAVE_PATH under a fresh
 * rptID, and then calls drawtable(). drawtable(TableData) follows the same steps but saves the
 * whole data set instead of the query tree. Later page, print and export requests pass that rptID
 * to the static getData, which reads the file back and either slices the saved rows or rebuilds
 * and reruns the query, then hands the result to the named subclass's static prepare. The write
 * order in the save blocks is the file format: getData reads the first four items in exactly that
 * order.
 */
package com.ralvovel.nms.csmp;

import com.ralvovel.nms.ConfigManager;
import com.ralvovel.nms.SQLSelectAnalyzer;
import com.ralvovel.nms.SQLSelectStmt;
import com.ralvovel.nms.SQLTree;
import com.ralvovel.nms.TableData;
import com.ralvovel.nms.exceptions.CNMSException;
import com.ralvovel.nms.exceptions.CNMSGenericException;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.atomic.AtomicLong;
import java.util.logging.Level;
import java.util.logging.Logger;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;
import javax.servlet.jsp.JspWriter;

/**
 * Report Base class.
 */
public abstract class Report {

    /**
     * Kept from the constructor; drawtable reads it for the session id, the context path in URLs
     * and the remote user put into the export form.
     */
    private HttpServletRequest request;
    private HttpServletResponse response;
    /**
     * The only output target: every piece of markup and script in drawtable and printTHead is
     * printed here, so setOut must be called before drawing if the writer changes.
     */
    private JspWriter out;
    /**
     * The rows shown on the first render. paginate, paginateFirstPage or drawtable(TableData) fill
     * it, prepare() runs on it, and drawtable() returns without output while it is null.
     */
    private TableData pageData;
    /**
     * When false, drawtable sets pagesize to the whole row count, so a single page holds every row
     * and no Pagination tab is built.
     */
    private boolean pagination;
    /**
     * Rows per page, 10 by default. It must be positive whenever totalRows is above zero, because
     * printTHead divides totalRows by it to get the page count.
     */
    private int pagesize;
    /**
     * When true, drawtable inserts a dark heading row each time the value in rowHeadingColumn
     * changes. It turns itself off if that column is not among the page's columns.
     */
    private boolean rowHeading = false;
    private String rowHeadingColumn;
    private String rowHeadingMessage;
    /**
     * Name of the column, optionally written as COL_name, whose value replaces {0} in
     * rowHeadingMessage; the COL_ text is stripped before the case-insensitive match.
     */
    private String rowHeadingVar;
    /**
     * When non-null, the header gets a second row that groups columns under shared titles, sorting
     * is forced off, and the Rename, Reorder and Hide/Show column tools are left out.
     */
    private ColumnGroupDetails[] columnGroupInfo;
    /**
     * Written to the saved report file only; drawtable does not read it.
     */
    private Map<String, String> renameColMap;
    /**
     * Looked up with the upper-cased column name, so its keys must be upper case; the matching
     * value is inserted into a showToolTip call on the header cell.
     */
    private Map<String, String> columnToolTipMap = null;
    /**
     * Comma-separated column names hidden from the table, matched case-insensitively but not
     * trimmed, so "ID, NAME" will not hide NAME because of the leading space.
     */
    private String suppressColumns;
    private String pageHeader;
    private String pageFooter;
    private String emptyMsg;
    /**
     * Only passed to the client as the volatilerpt hidden field in both forms.
     */
    private boolean volatileReport = false;
    private boolean autoRefresh = false;
    /**
     * Auto refresh period in seconds; the script multiplies it by 1000 for setInterval, so the
     * default 300 refreshes every 300000 ms.
     */
    private int refreshTimeout = 300;
    /**
     * replaceValueInfo, toolTipInfo and iconInfo are only serialized into the report file here,
     * for use when the saved report is processed again.
     */
    private Replacevalue[] replaceValueInfo;
    private ToolTipDetails[] toolTipInfo;
    private IconDetails[] iconInfo;
    /**
     * Besides being saved, each entry turns a visible column of the same name into an inline edit
     * form. Any match also suppresses the selection column and its form.
     */
    private EditCellDetails[] editCellInfo;
    /**
     * Describes the selection column: input type, name, value (possibly COL_name), click handler,
     * form attributes and up to three buttons. It is read whenever reportFormFlag is set and no
     * edit cell column is present.
     */
    private CheckBoxForm reportForm;
    private boolean reportFormFlag;
    private boolean enableSorting = true;
    private boolean enableTools = true;
    private boolean enablePrint = true;
    /**
     * Set anew by every print and drawtable(TableData) call; it names the saved file and prefixes
     * every element id and script function for this table.
     */
    private transient String rptID;
    /**
     * For print it is the database's count(*) of the whole query; for drawtable(TableData) it is
     * the row count of the data passed in. In both cases it can exceed the rows in pageData.
     */
    private transient int totalRows;
    private transient String sql;
    /**
     * Database id given to print; drawtable(TableData) writes whatever value is left here, null if
     * print was never called.
     */
    private String dbID;
    /**
     * Column names matched exactly, case included, that get the hideOnPrint class on header and
     * data cells and are also sent to the export form as hiddenCols.
     */
    private String[] hideOnPrint = null;
    /**
     * -1 means "use the current pagesize"; drawtable replaces it on the first draw, so later draws
     * of the same object keep that first value.
     */
    private int printPageSize = -1;
    private String printFileName = "report";
    /**
     * Package-private switch for the Save tab in printTHead and for the click handler that
     * drawtable attaches to its button.
     */
    boolean isSaveEnabled = true;
    /**
     * Shared by every Report in the JVM; it holds the last time handed out by reportTime so that
     * successive ids strictly increase even within one millisecond.
     */
    private static final AtomicLong lastReportTime = new AtomicLong();

    /**
     * Sets request, response & writer
     * @param _request
     * @param _response
     * @param _out
     */
    public Report(HttpServletRequest _request,
            HttpServletResponse _response,
            JspWriter _out) {
        // Only stores the servlet objects and the writer; no SQL runs and nothing is written until
        // print or drawtable(TableData) is called.
        this.request = _request;
        this.response = _response;
        this.out = _out;
        pagination = false;
        pagesize = 10;
        volatileReport = false;
    }

    /**
     * Prepares data based on Report and add Pagination, and printing
     * functionality than prints at page
     * @param _sql
     * @throws CNMSException
     */
    public void print(String _sql) throws CNMSException {
        // Passes a null database id; what ConfigManager.getDatabaseManager then selects is decided
        // there.
        print(_sql, null);
    }
    /**
     * When true, print fetches the first page through paginateFirstPage with a query rebuilt
     * without ORDER BY, while later pages come from getData, which rebuilds the query with the
     * ORDER BY clause.
     */
    boolean ignoreOrderFirstPage = false;

    public boolean isIgnoreOrderFirstPage() {
        return ignoreOrderFirstPage;
    }

    public void setIgnoreOrderFirstPage(boolean ignoreOrderFirstPage) {
        this.ignoreOrderFirstPage = ignoreOrderFirstPage;
    }

    /**
     * Prepares data based on Report and add Pagination, and printing
     * functionality than prints at page
     * @param _sql
     * @param dbID
     * @throws CNMSException
     */
    public void print(String _sql, String dbID) throws CNMSException {
        // Stored on the instance because paginate reads sql from the field rather than from a
        // parameter.
        this.sql = _sql;
        this.dbID = dbID;
        // The default is applied before saving, so the file and the empty-table row both carry the
        // same message.
        emptyMsg = null == emptyMsg ? "No Data Available" : emptyMsg;
        SQLSelectAnalyzer analyzer = new SQLSelectAnalyzer(sql);
        // The parsed tree is used for the row count, for the order-less first page, and is saved
        // so getData can rebuild the query later.
        SQLTree sqlTree = analyzer.analyze();
        // The count must come before pagination, because readT receives it and printTHead uses it
        // for the page count and the "of N" text.
        totalRows = getTotalRows(sqlTree, dbID);
        if (isIgnoreOrderFirstPage()) {
            paginateFirstPage(sqlTree, dbID, totalRows);
        } else {
            paginate(dbID, totalRows);
        }
        // Subclass hook; it runs after pageData is loaded and before the id is made and the
        // settings are saved, so it sees the raw first page.
        prepare();
        // Depends on Object.toString's "class@hash" form to get the runtime class name; a subclass
        // that overrides toString without an '@' makes substring(0, -1) throw.
        String reportType = toString().substring(0, toString().indexOf('@'));
        // Session id followed by the decimal time from reportTime; only the characters from index
        // 37 onward are kept, so the combined string must be longer than 37 characters.
        rptID = request.getSession().getId() + reportTime();
        rptID = rptID.substring(37);
        FileOutputStream fOut = null;
        ObjectOutputStream oOut = null;
        try {
            // One file per render, named <SQL_SAVE_PATH>/<rptID>.ser; savedReportFile builds the
            // same path when reading it back.
            fOut = new FileOutputStream(ConfigManager.getValue("SQL_SAVE_PATH") + "/" + rptID + ".ser");
            oOut = new ObjectOutputStream(fOut);
            // Common header: class name, source tag "DB", database id, then the parsed tree.
            // getData relies on these four coming first and in this order.
            oOut.writeObject(reportType);
            oOut.writeObject("DB");
            oOut.writeObject(dbID);
            oOut.writeObject(sqlTree);
            // Display settings follow in a fixed order; writeBoolean for rowHeading puts a
            // primitive in the stream, so any reader must use readBoolean at that point.
            oOut.writeObject(replaceValueInfo);
            oOut.writeObject(toolTipInfo);
            oOut.writeObject(iconInfo);
            oOut.writeObject(renameColMap);
            oOut.writeObject(editCellInfo);
            oOut.writeObject(suppressColumns);
            oOut.writeObject(emptyMsg);
            oOut.writeBoolean(rowHeading);
            oOut.writeObject(rowHeadingColumn);
            oOut.writeObject(rowHeadingMessage);
            oOut.writeObject(rowHeadingVar);
            oOut.writeObject(reportForm);
            oOut.writeObject(hideOnPrint);

            // Subclass extras are appended after the common part, chosen by exact class name, so a
            // class extending one of these three gets only the common part.
            if ("com.ralvovel.nms.csmp.HyperlinkReport".equals(reportType)) {
                oOut.writeObject(((HyperlinkReport) this).getLinkDetails());
                oOut.writeObject(((HyperlinkReport) this).getBarDetails());
                oOut.writeObject(((HyperlinkReport) this).getBarColorSource());
                oOut.writeObject(((HyperlinkReport) this).getBarColorMap());
            }
            if ("com.ralvovel.nms.csmp.ColorReport".equals(reportType)) {
                oOut.writeObject(((ColorReport) this).getColorInfo());
                oOut.writeObject(((ColorReport) this).getColorSource());
                oOut.writeObject(((ColorReport) this).getBarDetails());
                oOut.writeObject(((ColorReport) this).getBarColorSource());
                oOut.writeObject(((ColorReport) this).getColorMap());
                oOut.writeObject(((ColorReport) this).getBarColorMap());
                oOut.writeObject(((ColorReport) this).getCriticalVal());
            }
            if ("com.ralvovel.nms.csmp.ColorLinkReport".equals(reportType)) {
                oOut.writeObject(((ColorLinkReport) this).getLinkDetails());
                oOut.writeObject(((ColorLinkReport) this).getColorInfo());
                oOut.writeObject(((ColorLinkReport) this).getColorSource());
                oOut.writeObject(((ColorLinkReport) this).getBarDetails());
                oOut.writeObject(((ColorLinkReport) this).getBarColorSource());
                oOut.writeObject(((ColorLinkReport) this).getColorMap());
                oOut.writeObject(((ColorLinkReport) this).getBarColorMap());
                oOut.writeObject(((ColorLinkReport) this).getCriticalVal());
            }
            // Closing here and again in finally is harmless for these streams. An IOException is
            // only logged, so drawing still goes ahead even if the file was not fully written.
            oOut.flush();
            oOut.close();
            fOut.close();
        } catch (IOException ex) {
            Logger.getLogger(Report.class.getName()).log(Level.SEVERE, null, ex);
        } finally {
            if (null != oOut) {
                try {
                    oOut.close();
                } catch (IOException ex) {
                    Logger.getLogger(Report.class.getName()).log(Level.SEVERE, null, ex);
                }
            }
            if (null != fOut) {
                try {
                    fOut.close();
                } catch (IOException ex) {
                    Logger.getLogger(Report.class.getName()).log(Level.SEVERE, null, ex);
                }
            }
        }
        // Drawing comes last so the hidden forms and scripts carry the rptID of the file just
        // written.
        drawtable();
    }

    /**
     * The clock's milliseconds, moved past the last report's so that no two reports share an id
     */
    private static long reportTime() {
        // Takes the larger of the clock and last+1, atomically. With last at 1000 and the clock at
        // 1000 it returns 1001; with the clock at 1005 it returns 1005.
        return lastReportTime.updateAndGet(last -> Math.max(new Date().getTime(), last + 1));
    }

    /**
     * Prepares data based on Report and add Pagination, and printing
     * functionality than prints at page
     * @param _pdata
     * @throws CNMSException
     */
    public void drawtable(TableData _pdata) throws CNMSException {
        // Unlike print there is no database path here, so null data is rejected up front instead
        // of leaving pageData empty.
        if (null == _pdata) {
            throw new CNMSGenericException("Page data is null !");
        }
        emptyMsg = null == emptyMsg ? "No Data Available" : emptyMsg;
        String reportType = toString().substring(0, toString().indexOf('@'));
        rptID = request.getSession().getId() + reportTime();
        rptID = rptID.substring(37);
        // The count is taken from the data itself, so "of N" and the page count describe every row
        // passed in, even though only one page is shown.
        totalRows = _pdata.getRowCount();
        FileOutputStream fOut = null;
        ObjectOutputStream oOut = null;
        try {
            fOut = new FileOutputStream(ConfigManager.getValue("SQL_SAVE_PATH") + "/" + rptID + ".ser");
            oOut = new ObjectOutputStream(fOut);
            oOut.writeObject(reportType);
            // The "OBJECT" tag makes getData slice the saved rows instead of running SQL; the
            // whole unpaged data set is what gets saved.
            oOut.writeObject("OBJECT");
            // dbID is not a parameter here, so the file carries whatever an earlier print left,
            // often null; the OBJECT branch of getData reads it but does not use it.
            oOut.writeObject(dbID);
            oOut.writeObject(_pdata);
            oOut.writeObject(replaceValueInfo);
            oOut.writeObject(toolTipInfo);
            oOut.writeObject(iconInfo);
            oOut.writeObject(renameColMap);
            oOut.writeObject(editCellInfo);
            oOut.writeObject(suppressColumns);
            oOut.writeObject(emptyMsg);
            oOut.writeBoolean(rowHeading);
            oOut.writeObject(rowHeadingColumn);
            oOut.writeObject(rowHeadingMessage);
            oOut.writeObject(rowHeadingVar);
            oOut.writeObject(reportForm);
            oOut.writeObject(hideOnPrint);

            if ("com.ralvovel.nms.csmp.HyperlinkReport".equals(reportType)) {
                oOut.writeObject(((HyperlinkReport) this).getLinkDetails());
                oOut.writeObject(((HyperlinkReport) this).getBarDetails());
                oOut.writeObject(((HyperlinkReport) this).getBarColorSource());
                oOut.writeObject(((HyperlinkReport) this).getBarColorMap());
            }
            if ("com.ralvovel.nms.csmp.ColorReport".equals(reportType)) {
                oOut.writeObject(((ColorReport) this).getColorInfo());
                oOut.writeObject(((ColorReport) this).getColorSource());
                oOut.writeObject(((ColorReport) this).getBarDetails());
                oOut.writeObject(((ColorReport) this).getBarColorSource());
                oOut.writeObject(((ColorReport) this).getColorMap());
                oOut.writeObject(((ColorReport) this).getBarColorMap());
                oOut.writeObject(((ColorReport) this).getCriticalVal());
            }
            if ("com.ralvovel.nms.csmp.ColorLinkReport".equals(reportType)) {
                oOut.writeObject(((ColorLinkReport) this).getLinkDetails());
                oOut.writeObject(((ColorLinkReport) this).getColorInfo());
                oOut.writeObject(((ColorLinkReport) this).getColorSource());
                oOut.writeObject(((ColorLinkReport) this).getBarDetails());
                oOut.writeObject(((ColorLinkReport) this).getBarColorSource());
                oOut.writeObject(((ColorLinkReport) this).getColorMap());
                oOut.writeObject(((ColorLinkReport) this).getBarColorMap());
                oOut.writeObject(((ColorLinkReport) this).getCriticalVal());
            }

            oOut.flush();
            oOut.close();
            fOut.close();
        } catch (IOException ex) {
            Logger.getLogger(Report.class.getName()).log(Level.SEVERE, null, ex);
        } finally {
            if (null != oOut) {
                try {
                    oOut.close();
                } catch (IOException ex) {
                    Logger.getLogger(Report.class.getName()).log(Level.SEVERE, null, ex);
                }
            }
            if (null != fOut) {
                try {
                    fOut.close();
                } catch (IOException ex) {
                    Logger.getLogger(Report.class.getName()).log(Level.SEVERE, null, ex);
                }
            }
        }

        // Without pagination the page size becomes the full row count, so paginate below keeps
        // every row.
        if (!isPagination()) {
            pagesize = _pdata.getRowCount();
        }
        // paginate(TableData) copies only the first page into new row arrays; pageData gets its
        // own arrays, separate from _pdata's.
        TableData pdata = paginate(_pdata);
        pageData = pdata;
        // prepare runs after saving here, the same order as in print, so the saved data is the
        // untouched input.
        prepare();
        drawtable();
    }

    protected void drawtable() throws CNMSException {
        // Silently draws nothing when neither print nor drawtable(TableData) has filled pageData.
        if (null == pageData) {
            return;
        }
        // Every element id, form id and script function name is built from table_id, so several
        // reports on one page stay apart as long as their rptIDs differ.
        String table_id = "Table" + rptID;
        String paginationFrmID = table_id + "_paginationForm";
        String exportFrmID = table_id + "_exportForm";
        boolean columngrpFlag = null != columnGroupInfo;

        int columnCount = getPageData().getColCount();
        String[] columnNames = getPageData().getColumnNames();
        int rowcount = getPageData().getRowCount();
        // Positions in pageData of the columns to show, in display order; it starts with every
        // index and loses the suppressed ones.
        List<Integer> printIndex = new ArrayList<Integer>(columnCount);
        for (int i = 0; i < columnCount; i++) {
            printIndex.add(i);
        }

        /**
         * *************************************************************
         * Findout SKIP Columns Indexes
         * *************************************************************
         */
        if (null != getSuppressColumns()) {
            // For each listed name the first case-insensitive match is removed. With columns [ID,
            // NAME, AGE] and "id,age", printIndex becomes [1].
            String[] cols = getSuppressColumns().split(",");
            for (String col : cols) {
                int colindex = -1;
                for (int j = 0; j < columnCount; j++) {
                    if (col.equalsIgnoreCase(columnNames[j])) {
                        colindex = j;
                        break;
                    }
                }
                if (-1 != colindex) {
                    // Integer.valueOf makes remove drop the element equal to the column index;
                    // remove(int) would drop the element at that position and hide the wrong
                    // column once any earlier entry is gone.
                    printIndex.remove(Integer.valueOf(colindex));
                }
            }
        }

        int finalColumns = printIndex.size();
        // Visible column names, parallel to printIndex; CSS labels, edit-cell matching and the
        // header all use these, not pageData's full list.
        String[] colNames = new String[finalColumns];
        for (int i = 0; i < finalColumns; i++) {
            colNames[i] = columnNames[printIndex.get(i)];
        }

        /**
         * *************************************************************
         * HashMap To Maintain Coloumn Indexes For Edit Cell Feature
         * *************************************************************
         */
        boolean editcell = false;
        // Maps a visible column position to its EditCellDetails index. If two entries name the
        // same column the later one wins, because put overwrites.
        HashMap<Integer, Integer> editcellmap = new HashMap<Integer, Integer>();
        if (null != editCellInfo) {
            for (int i = 0; i < editCellInfo.length; i++) {
                for (int j = 0; j < finalColumns; j++) {
                    if (colNames[j].equalsIgnoreCase(editCellInfo[i].getColumnName())) {
                        editcellmap.put(j, i);
                        editcell = true;
                    }
                }
            }
        }

        // Column grouping spans header cells over several columns, which the client-side sort does
        // not handle, so sorting is forced off before printTHead reads the flag.
        if (columngrpFlag) {
            setEnableSorting(false);
        }

        try {

            // Repeated here so that drawtable() called directly, without going through print, also
            // shows every row when pagination is off.
            if (!pagination) {
                pagesize = pageData.getRowCount();
            }

            out.println("<style>");
            out.println("@media ");
            out.println("only screen and (max-width: 760px),");
            out.println("(min-device-width: 768px) and (max-device-width: 1024px)  {");
            out.println("/*");
            out.println("Label the data");
            out.println("*/");
            // For narrow screens each cell gets a ::before label with its column's name;
            // nth-of-type counts visible columns from 1, matching colNames.
            for (int i = 0; i < finalColumns; i++) {
                out.println("#"+table_id + " td:nth-of-type(" + (i + 1) + "):before { content: \"" + colNames[i] + " | \";  }");
            }
            out.println("}");
            out.println("</style>");

            // An empty file name would give an unnamed print or export, so it falls back to
            // "report"; null is not handled here.
            if ("".equals(printFileName)) {
                printFileName = "report";
            }

            /**
             * **************************************************************
             * Form for Doin Pagination
             * **************************************************************
             */
            out.println("<form id=\"" + paginationFrmID + "\">");
            out.println("<input type=\"hidden\" name=\"rptID\" value=\"" + rptID + "\"/>");
            out.println("<input type=\"hidden\" name=\"pagesize\" value=\"" + pagesize + "\"/>");
            // The print page size is fixed the first time it is drawn; setPrintPageSize with a
            // positive value overrides it.
            if (-1 == printPageSize) {
                printPageSize = pagesize;
            }
            out.println("<input type=\"hidden\" name=\"printpagesize\" value=\"" + printPageSize + "\"/>");
            out.println("<input type=\"hidden\" name=\"printfilename\" value=\"" + printFileName + "\"/>");
            out.println("<input type=\"hidden\" name=\"pagenum\" value=\"1\"/>");
            out.println("<input type=\"hidden\" name=\"paginate\" value=\"" + isPagination() + "\"/>");
            out.println("<input type=\"hidden\" name=\"totalRows\" value=\"" + totalRows + "\"/>");
            out.println("<input type=\"hidden\" name=\"volatilerpt\" value=\"" + volatileReport + "\"/>");
            out.println("</form>");

            /**
             * **************************************************************
             * Form to do export operations
             * **************************************************************
             */
            out.println("<form id=\"" + exportFrmID + "\" method=\"post\" action=\"" + request.getContextPath() + "/exportxls\">");
            out.println("<input type=\"hidden\" name=\"rptID\" value=\"" + rptID + "\"/>");
            out.println("<input type=\"hidden\" name=\"pagesize\" value=\"" + pagesize + "\"/>");
            out.println("<input type=\"hidden\" name=\"printpagesize\" value=\"" + printPageSize + "\"/>");
            out.println("<input type=\"hidden\" name=\"printfilename\" value=\"" + printFileName + "\"/>");
            out.println("<input type=\"hidden\" name=\"pagenum\" value=\"1\"/>");
            out.println("<input type=\"hidden\" name=\"paginate\" value=\"" + isPagination() + "\"/>");
            out.println("<input type=\"hidden\" name=\"totalRows\" value=\"" + totalRows + "\"/>");
            out.println("<input type=\"hidden\" name=\"username\" value=\"" + request.getRemoteUser() + "\"/>");
            out.println("<input type=\"hidden\" name=\"headerid\" value=\"" + getPageHeader() + "\"/>");
            out.println("<input type=\"hidden\" name=\"footerid\" value=\"" + getPageFooter() + "\"/>");
            out.println("<input type=\"hidden\" name=\"volatilerpt\" value=\"" + volatileReport + "\"/>");

            if (null != hideOnPrint) {
                // Joins the names with commas and cuts the last comma, so {"A","B"} gives "A,B".
                // An empty array leaves an empty string, and substring(0, -1) then throws.
                String hidevals = "";
                for (String hideOnPrint1 : hideOnPrint) {
                    hidevals += hideOnPrint1;
                    hidevals += ",";
                }
                hidevals = hidevals.substring(0, hidevals.length() - 1);
                out.println("<input type=\"hidden\" name=\"hiddenCols\" value=\"" + hidevals + "\"/>");
            }
            out.println("</form>");

            /**
             * **************************************************************
             * set refresh time out
             * **************************************************************
             */
            if (isAutoRefresh()) {
                // reportRefresh builds a detached input whose id ends in _refresh and passes it to
                // doPagination, which reloads the current table; the interval repeats every
                // refreshTimeout seconds.
                out.println("<script type=\"text/javascript\">");
                out.println("   var reportRefresh =  function (){");
                out.println("             var table_id = '" + table_id + "';");
                out.println("             var input_r = document.createElement(\"input\");");
                out.println("             input_r.id = table_id+\"_refresh\";");
                out.println("             doPagination(input_r,table_id)");
                out.println("     }");
                out.println(" var refreshTimeout=" + refreshTimeout + ";");
                out.println("</script>");
                String scriptString = " timeout = setInterval(reportRefresh," + (refreshTimeout * 1000) + ");";
                out.println("<script type=\"text/javascript\">");
                // fun1 starts the interval and returns whether setInterval produced a handle of 1
                // or more; it is called immediately once the script is parsed.
                out.println("    function fun1() { ");
                out.println(scriptString);
                out.println("if (timeout >= 1){");
                out.println("  return true;");
                out.println("}else{");
                out.println("   return false;");
                out.println("}");
                out.println("}");
                out.println("fun1();");
                out.println("</script>");
            }

            /**
             * **************************************************************
             * Checkbox Form
             * **************************************************************
             */
            if (reportFormFlag && !editcell && null != reportForm.getFormAction()) {
                // The form is opened only when an action is set; the id attribute is not quoted,
                // while the method attribute is.
                String frmid = reportForm.getFormID() == null ? "" : " id=" + reportForm.getFormID();
                String frmmethod = reportForm.getFormMethod() == null ? "" : " method=\"" + reportForm.getFormMethod() + "\" ";
                out.println("<form action=\"" + reportForm.getFormAction() + "\" " + frmid + " " + frmmethod + ">");
            }

            /**
             * **************************************************************
             * Print Main Table
             * **************************************************************
             */
            out.println("<table id=\"" + table_id + "\" class=\"c_table\">");

            /**
             * **************************************************************
             * Print table Header
             * **************************************************************
             */
            printTHead(out, finalColumns, colNames, printIndex);

            out.println("<tbody class=\"c_tbody\">");
            // Holds the previous row's heading value. With heading values A, A, B, heading rows
            // appear before rows 0 and 2, compared case-insensitively.
            String old_row_value = null; //used to find the duplication in row-heading
            StringBuilder buf = new StringBuilder();
            if (rowcount > 0) {
                for (int i = 0; i < rowcount; i++) {

                    if (isRowHeading()) {
                        int rhcol = -1;
                        // Both lookups scan every column with no break, so the last
                        // case-insensitive match wins for both the heading column and the variable
                        // column.
                        String varCol = getRowHeadingVar();
                        String varMsg = null;
                        if (null != varCol) {
                            // replace removes every occurrence of COL_, not just a prefix, before
                            // the variable column name is matched.
                            varCol = varCol.replace("COL_", "");
                        }
                        for (int ll = 0; ll < columnCount; ll++) {
                            if (columnNames[ll].equalsIgnoreCase(getRowHeadingColumn())) {
                                rhcol = ll;
                            }
                            if (columnNames[ll].equalsIgnoreCase(varCol)) {
                                varMsg = pageData.getTableData()[i][ll];
                            }
                        }
                        if (rhcol != -1) {
                            String newval = pageData.getTableData()[i][rhcol];
                            if (null == old_row_value || !old_row_value.equalsIgnoreCase(newval)) {
                                old_row_value = newval;

                                String msg = getRowHeadingMessage();
                                if (msg != null) {
                                    // With message "Site {0}" and a variable column value "North"
                                    // the row reads "Site North"; a missing value prints "NULL".
                                    // The colspan covers the visible data columns only.
                                    msg = msg.replace("{0}", null == varMsg ? "NULL" : varMsg);
                                    out.println("<tr style=\"background-color:#666; color:#FFF;\"><td style=\"text-align:left;\" colspan=\"" + printIndex.size() + "\">" + msg + "</td></tr>");
                                    // Clearing the field here stops the sort links from being
                                    // attached in the script further down.
                                    enableSorting = false;
                                }
                            }
                        } else {
                            // Turns off row headings for the rest of the rows once the heading
                            // column is missing from this page's data.
                            setRowHeading(false);
                        }
                    }

                    /**
                     * *********************************************************
                     * print Rows
                     * *********************************************************
                     */
                    out.println("<tr>");
                    for (int j = 0; j < printIndex.size(); j++) {
                        /**
                         * *****************************************************
                         * Go with Edit Cell
                         * *****************************************************
                         */
                        out.print("<td");
                        // One builder is reused for every cell; a null cell value is appended as
                        // the text "null".
                        buf.setLength(0);
                        buf.append(pageData.getTableData()[i][printIndex.get(j)]);
                        if (editcell) {
                            int ecindex = -1;
                            // get returns null for columns that are not edit cells, and unboxing
                            // that null throws; the empty catch leaves ecindex at -1, which is how
                            // plain columns fall through.
                            try {
                                ecindex = editcellmap.get(j);
                            } catch (Exception ex) {
                            }
                            if (ecindex != -1) {
                                String org = buf.toString();
                                String hrefurl = editCellInfo[ecindex].getHref();
                                buf.setLength(0);
                                // The edit form's id is "row-column", for example "3-1", so every
                                // cell on the page gets a different id.
                                buf.append("<form id=\"");
                                buf.append(i);
                                buf.append("-");
                                buf.append(j);
                                buf.append("\">");
                                Map<String, String> parammap = editCellInfo[ecindex].getParams();
                                if (null != parammap) {
                                    Set<Map.Entry<String, String>> paramset = parammap.entrySet();
                                    Iterator<Map.Entry<String, String>> paramiter = paramset.iterator();
                                    while (paramiter.hasNext()) {
                                        Map.Entry<String, String> paramentry = paramiter.next();
                                        String tempname = paramentry.getKey();
                                        String tempval = paramentry.getValue();
                                        // A parameter value of COL_name is replaced by this row's
                                        // value in that column, matched case-insensitively across
                                        // all columns, suppressed ones included; any other value
                                        // is used as written.
                                        if (null != tempval && tempval.startsWith("COL_")) {
                                            String tempcolname = tempval.substring(4);
                                            for (int k = 0; k < pageData.getColumnNames().length; k++) {
                                                if (pageData.getColumnNames()[k].equalsIgnoreCase(tempcolname)) {
                                                    tempval = pageData.getTableData()[i][k];
                                                }
                                            }
                                        }
                                        buf.append("<input type=\"hidden\" name=\"");
                                        buf.append(tempname);
                                        buf.append("\" value=\"");
                                        buf.append(tempval);
                                        buf.append("\">");
                                    }
                                }
                                // The cell shows the original text, keeps it and the edit href in
                                // hidden inputs for do_edit, and adds a clickable edit icon built
                                // from the context path.
                                buf.append("<font>");
                                buf.append(org);
                                buf.append("</font>");
                                buf.append(" <input type=\"hidden\" name=\"org\" value=\"");
                                buf.append(org);
                                buf.append("\">");
                                buf.append(" <input type=\"hidden\" name=\"href\" value=\"");
                                buf.append(hrefurl);
                                buf.append("\">");
                                buf.append("&nbsp;&nbsp;<img src=\"");
                                buf.append(request.getContextPath());
                                buf.append("/resources/imgs/edit.png\" height=\"20px\" width=\"20px\" onClick=\"do_edit(this);\"/>");
                                out.print(" style=\"text-align:left;width:250px;\"");
                                buf.append("</form>");
                            }
                        }
                        if (null != hideOnPrint) {
                            for (String hideOnPrint1 : hideOnPrint) {
                                // The check uses the full column name through printIndex and an
                                // exact, case-sensitive match, the same rule the header uses, so
                                // the same columns hide.
                                if (columnNames[printIndex.get(j)].equals(hideOnPrint1)) {
                                    out.print(" class = \"hideOnPrint\" ");
                                }
                            }
                        }
                        out.println(">");
                        out.println(buf.toString());
                        out.println("</td>");
                    }

                    /**
                     * *****************************************************
                     * Add for Report Form Checkbox
                     * *****************************************************
                     */
                    if (reportFormFlag && !editcell) {
                        // The selection column is added only when no edit cell column is shown,
                        // matching the extra Select header and the wider colspan.
                        String inputtype = reportForm.getInputtype();
                        String onclickcode = (null) == reportForm.getOnclickHandler() ? "" : "onclick=\" return " + reportForm.getOnclickHandler() + "(this);\"";
                        String iname = reportForm.getInputname();
                        String ival = reportForm.getInputvalue();
                        // COL_name takes this row's value from a column matched case-sensitively,
                        // then strips tags with a lazy regex, so "<b>42</b>" becomes "42". A null
                        // cell makes replaceAll throw.
                        if (null != ival && ival.startsWith("COL_")) {
                            String cname = ival.substring(4);
                            for (int x = 0; x < pageData.getColCount(); x++) {
                                if (cname.equals(pageData.getColumnNames()[x])) {
                                    ival = pageData.getTableData()[i][x];
                                    ival = ival.replaceAll("\\<.*?\\>", "");
                                }
                            }
                        }
                        out.println("<td><input name=\"" + iname + "\" value=\"" + ival + "\" type=\"" + inputtype + "\" " + onclickcode + "/></td>");
                    }
                    out.println("</tr>");

                } // for loop terminator
            } else {
                // For an empty page one cell spans every visible column plus the selection column
                // when it is present, and shows emptyMsg.
                int cspan = finalColumns;
                if (reportFormFlag && !editcell) {
                    cspan++;
                }
                out.println("<tr><td colspan=\"" + cspan + "\">" + emptyMsg + "</td></tr>");
            }
            out.println("</tbody>");

            if (reportFormFlag && !editcell) {
                // The footer row appears only for checkbox inputs and only if at least one of
                // submit, action 1 or action 2 is enabled and has its name, plus a function for
                // the action buttons.
                boolean iscb = "checkbox".equalsIgnoreCase(reportForm.getInputtype());
                boolean issubmit = reportForm.isSubmitBtnRequired() && null != reportForm.getSubmitBtnName();
                boolean isact1 = reportForm.isActionBtn1Required() && null != reportForm.getActionBtn1Name() && null != reportForm.getActionBtn1Function();
                boolean isact2 = reportForm.isActionBtn2Required() && null != reportForm.getActionBtn2Name() && null != reportForm.getActionBtn2Function();

                boolean btnrowreq = iscb && (issubmit || isact1 || isact2);

                if (btnrowreq) {
                    out.println("<tfoot><tr><td colspan=\"" + (finalColumns + 1) + "\">");
                    // Select All and UnSelect All pass the table id and input name to the
                    // functions defined after the table, which tick or untick the matching inputs.
                    if ("checkbox".equalsIgnoreCase(reportForm.getInputtype())) {
                        out.println("<button data-dojo-type=\"dijit/form/Button\" type=\"button\"");
                        out.println("name=\"selectall\"");
                        out.println("onclick=\"rpt_selectAll('" + table_id + "','" + reportForm.getInputname() + "');\"");
                        out.println("value=\"Select All\">");
                        out.println("Select All");
                        out.println("</button>");
                        out.println("<button data-dojo-type=\"dijit/form/Button\" type=\"button\"");
                        out.println("name=\"unselectall\"");
                        out.println("onclick=\"rpt_unselectAll('" + table_id + "','" + reportForm.getInputname() + "');\"");
                        out.println("value=\"UnSelect All\">");
                        out.println("UnSelect All");
                        out.println("</button>");
                    }
                    if (reportForm.isSubmitBtnRequired() && null != reportForm.getSubmitBtnName()) {
                        out.println("<button data-dojo-type=\"dijit/form/Button\" type=\"submit\"");
                        out.println("name=\"submitButton\"");
                        if (null != reportForm.getSubmitBtnFunc()) {
                            out.println("onclick=\"return " + reportForm.getSubmitBtnFunc() + "();\"");
                        }
                        out.println("value=\"" + reportForm.getSubmitBtnName() + "\">");
                        out.println(reportForm.getSubmitBtnName());
                        out.println("</button>");
                    }
                    if (reportForm.isActionBtn1Required() && null != reportForm.getActionBtn1Name() && null != reportForm.getActionBtn1Function()) {
                        out.println("<button data-dojo-type=\"dijit/form/Button\" type=\"button\"");
                        out.println("name=\"Actionbtn1\"");
                        out.println("onclick=\"" + reportForm.getActionBtn1Function() + "();\"");
                        out.println("value=\"" + reportForm.getActionBtn1Name() + "\">");
                        out.println(reportForm.getActionBtn1Name());
                        out.println("</button>");
                    }
                    if (reportForm.isActionBtn2Required() && null != reportForm.getActionBtn2Name() && null != reportForm.getActionBtn2Function()) {
                        out.println("<button data-dojo-type=\"dijit/form/Button\" type=\"button\"");
                        out.println("name=\"Actionbtn2\"");
                        out.println("onclick=\"" + reportForm.getActionBtn2Function() + "();\"");
                        out.println("value=\"" + reportForm.getActionBtn2Name() + "\">");
                        out.println(reportForm.getActionBtn2Name());
                        out.println("</button>");
                    }
                    out.println("</td></tr></tfoot>");
                }
            }

            out.println("</table>");

            // The selection form is closed after the table. The two functions search only tbody
            // elements with class c_tbody inside the given table, so header and footer inputs are
            // not touched.
            if (reportFormFlag && !editcell) {
                out.println("</form>");
                /**
                 * *************************************************************
                 * Select all checkboxes of Report Form
                 * *************************************************************
                 */
                out.println("<script type=\"text/javascript\">");
                out.println("   function rpt_selectAll(tid,iname){");
                out.println("       require([\"dojo/query\",\"dojo/_base/array\",\"dojo/dom\"],function(query,array,dom){");
                out.println("           array.forEach(query(\"TBODY\", dom.byId(tid)),function(item,index){");
                out.println("               if(item.className == \"c_tbody\"){");
                out.println("                   array.forEach(query(\"INPUT\",item), function(item1,index1){");
                out.println("                       if(item1.name == iname){");
                out.println("                           item1.checked = true;");
                out.println("                       }");
                out.println("                   })");
                out.println("               }");
                out.println("           });");
                out.println("       });");
                out.println("   }");
                out.println("   function rpt_unselectAll(tid,iname){");
                out.println("       require([\"dojo/query\",\"dojo/_base/array\",\"dojo/dom\"],function(query,array,dom){");
                out.println("           array.forEach(query(\"TBODY\", dom.byId(tid)),function(item,index){");
                out.println("               if(item.className == \"c_tbody\"){");
                out.println("                   array.forEach(query(\"INPUT\",item), function(item1,index1){");
                out.println("                       if(item1.name == iname){");
                out.println("                           item1.checked = false;");
                out.println("                       }");
                out.println("                   })");
                out.println("               }");
                out.println("           });");
                out.println("       });");
                out.println("   }");
                out.println("</script>");
            }

            /**
             * **************************************************************
             * An inlibe div to check for default body em value
             * **************************************************************
             */
            out.println("<div class=\"defaultEm\" id=\"defaultemchecker\">");
            out.println("</div>");

            /**
             * **************************************************************
             * Attach The Reports Event Handler Functions
             * **************************************************************
             */
            out.println("<script type=\"text/javascript\">");

            // The setup function is named after the table so each report gets its own; it is run
            // on domReady further down.
            out.println("function report_init_" + table_id + "(){");
            out.println("   require([");
            out.println("   \"dojo/query\",");
            out.println("   \"dojo/ready\",");
            out.println("   \"dijit/dijit\",");
            out.println("   \"dojo/dom\",");
            out.println("   \"dojo/_base/array\",");
            out.println("   \"dojo/on\",");
            out.println("   \"dijit/form/RadioButton\",");
            out.println("   \"dijit/layout/TabContainer\",");
            out.println("   \"dijit/layout/ContentPane\",");
            out.println("   \"dijit/form/ComboBox\",");
            out.println("   \"dijit/form/HorizontalSlider\",");
            out.println("   \"dijit/form/HorizontalRule\",");
            out.println("   \"dijit/form/HorizontalRuleLabels\",");
            out.println("   \"dojo/domReady!\"");
            out.println("   ],function(query,ready,dijit, dom,array,on){");
            out.println("   ready(function(){");
            out.println("");
            out.println("");
            out.println("          if(contextPath == undefined){");
            out.println("              contextPath = getContextPath();");
            out.println("          }");
            out.println("          if(image_path == undefined){");
            out.println("              image_path = getBaseCtxPath();");
            out.println("          }");
            // The server's sorting flag is baked in here, after any row heading has had the chance
            // to clear it.
            out.println("          var sortenable = " + isEnableSorting() + ";   ");
            out.println("          var firstRow = getFirstRow('" + table_id + "');");
            out.println("          if (!firstRow){ return;}");
            out.println("          var column_count = firstRow.cells.length;");
            out.println("");
            out.println("          var sort_order = new Array(0);");
            out.println("          var sort_direction = new Array(column_count);");
            out.println("          var sort_function = new Array(column_count);");
            out.println("");
            out.println("          var current_column = new Array(column_count);");
            out.println("          var checked_column = new Array(column_count);");
            out.println("          var original_column = new Array(column_count);");
            out.println("");
            // Takes the header texts from the row getFirstRow returns; the arrays sized by its
            // cell count feed the shared sorting state.
            out.println("          for (var i=0;i<firstRow.cells.length;i++) {");
            out.println("              var cell = firstRow.cells[i];");
            out.println("              var txt = getInnerText(cell);");
            out.println("              original_column[i] = trim(txt);");
            out.println("              current_column[i] = trim(txt);");
            out.println("              checked_column[i] = 1;");
            out.println("");
            /**
             * *****************************************************************
             * Wrap each header cell's text in a sort link
             * *****************************************************************
             */
            if (isEnableSorting()) {
                // With sorting on, each header text is wrapped in a link whose id is
                // sort_<table_id>_<text>; the click binding further down looks for ids containing
                // 'sort_'.
                out.println("                  var _id = 'sort_'+'"+table_id+"'+'_'+trim(txt);");
                out.println("                  var html = '<div style=\"width: 100%;bottom:0px;\">';");
                out.println("                  html += '<a id=\"'+_id+'\" href=\"#\" class=\"sortheader\">';");
                out.println("                  html += txt;");
                out.println("                  html += '</a>';");
                out.println("                  html += '</div>';");
                out.println("                  cell.innerHTML = html;");
            }
            out.println("          }");
            out.println("");
            // Registers this table's sort arrays in the page-wide arrays indexed by position in
            // tableids: an existing entry is overwritten, otherwise the table is appended, so
            // redraws do not add duplicates.
            out.println("          var flag = 1;");
            out.println("          for (i = 0; i < tableids.length; i++) {");
            out.println("               if (tableids[i] === '" + table_id + "') {");
            out.println("                     _sort_orders[i] = sort_order;");
            out.println("                     _sort_directions[i] = sort_direction;");
            out.println("                     _sort_functions[i] = sort_function;");
            out.println("                     _current_columns[i] = current_column;");
            out.println("                     _checked_columns[i] = checked_column;");
            out.println("                     _original_columns[i] = original_column;");
            out.println("                     _column_counts[i] = column_count;");
            out.println("                   flag = 0;");
            out.println("               }");
            out.println("          }");
            out.println("          if (flag === 1) {");
            out.println("               var len = tableids.length;");
            out.println("               _sort_orders[len] = sort_order;");
            out.println("               _sort_directions[len] = sort_direction;");
            out.println("               _sort_functions[len] = sort_function;");
            out.println("               _current_columns[len] = current_column;");
            out.println("               _checked_columns[len] = checked_column;");
            out.println("               _original_columns[len] = original_column;");
            out.println("               _column_counts[len] = column_count;");
            out.println("               tableids[len] = '" + table_id + "';");
            out.println("          }");
            // Binds resortTable to every anchor in the table whose id contains 'sort_', which
            // covers only the header links made above.
            out.println("          array.forEach(query(\"A\" ,dom.byId('" + table_id + "')), function(item, index){");
            out.println("              if(item.id && item.id.toString().indexOf('sort_', 0) > -1){");
            out.println("                  on(dom.byId(item.id), \"click\", function(){");
            out.println("                      resortTable(item);");
            out.println("                  });");
            out.println("              }");
            out.println("          });");
            out.println("");
            out.println("");
            out.println("       /*");
            out.println("        * =================================================");
            out.println("        *         Set the Pagination Event handlers ");
            out.println("        * =================================================");
            out.println("        */");
            out.println("");
            out.println("");
            out.println("");
            // Guarded by the Pagination pane's existence; every control passes its own widget to
            // doPagination, which tells it which action to take.
            out.println("          if(dijit.byId('" + table_id + "_pagination')){");
            out.println("");
            out.println("              dijit.byId('" + table_id + "_navfirst').on('click',function(){");
            out.println("                  doPagination(dijit.byId('" + table_id + "_navfirst'),'" + table_id + "');");
            out.println("              });");
            out.println("");
            out.println("              dijit.byId('" + table_id + "_navnext').on('click',function(){ ");
            out.println("                  doPagination(dijit.byId('" + table_id + "_navnext'),'" + table_id + "');");
            out.println("              });");
            out.println("");
            out.println("              dijit.byId('" + table_id + "_pagesize_drop').on('change',function(){ ");
            out.println("                  doPagination(dijit.byId('" + table_id + "_pagesize_drop'),'" + table_id + "');                             ");
            out.println("              });");
            out.println(" ");
            out.println("              dijit.byId('" + table_id + "_navprev').on('click',function(){ ");
            out.println("                  doPagination(dijit.byId('" + table_id + "_navprev'),'" + table_id + "');");
            out.println("              });");
            out.println(" ");
            out.println("              dijit.byId('" + table_id + "_navlast').on('click',function(){ ");
            out.println("                  doPagination(dijit.byId('" + table_id + "_navlast'),'" + table_id + "');");
            out.println("              }); ");
            out.println(" ");
            out.println("              dijit.byId('" + table_id + "_showAll').on('click',function(){ ");
            out.println("                  doPagination(dijit.byId('" + table_id + "_showAll'),'" + table_id + "');");
            out.println("              }); ");
            out.println(" ");
            out.println("              dijit.byId('" + table_id + "_goto_pagebtn').on('click',function(){ ");
            out.println("                  doPagination(dijit.byId('" + table_id + "_goto_pagebtn'),'" + table_id + "');");
            out.println("              });");
            out.println(" ");
            out.println("              dijit.byId('" + table_id + "_custom_records_btn').on('click',function(){");
            out.println("                  doPagination(dijit.byId('" + table_id + "_custom_records_btn'),'" + table_id + "');");
            out.println("              });");
            out.println(" ");
            out.println("          }");
            out.println(" ");
            out.println("       /*");
            out.println("        * ========================================");
            out.println("        *       Set Print Event Handlers ");
            out.println("        * ========================================");
            out.println("        */");
            out.println("");
            out.println("");
            out.println("");
            // Guarded by the Print pane; the All Pages buttons exist only with pagination, so each
            // of them is looked up before binding.
            out.println("          if(dijit.byId('" + table_id + "_print')){");
            out.println(" ");
            out.println("              dijit.byId('" + table_id + "_rptprint').on('click',function(){");
            out.println("                  print_table('" + table_id + "','" + table_id + "_exportForm');");
            out.println("              });");
            out.println(" ");
            out.println("              dijit.byId('" + table_id + "_rptvprint').on('click',function(){");
            out.println("                  vprint_table('" + table_id + "','" + table_id + "_exportForm');");
            out.println("              });");
            out.println(" ");
            out.println("              dijit.byId('" + table_id + "_exportForm_pdfsingle').on('click',function(){");
            out.println("                  export_pdf('" + table_id + "_exportForm' , dojo.byId('" + table_id + "_exportForm_pdfsingle'));");
            out.println("              });");
            out.println("  ");
            out.println("              dijit.byId('" + table_id + "_exportForm_expsingle').on('click',function(){");
            out.println("                  exportXls('" + table_id + "_exportForm' , dojo.byId('" + table_id + "_exportForm_expsingle'));");
            out.println("              });");
            out.println(" ");
            out.println("              var printallid = '" + table_id + "_exportForm_printAll';");
            out.println("              if(dijit.byId(printallid)){");
            out.println("                  dijit.byId(printallid).on('click',function(){");
            out.println("                      printAll('" + table_id + "_exportForm',dojo.byId(printallid));");
            out.println("                  });");
            out.println("              }");
            out.println(" ");
            out.println("              var exportpdfAllid = '" + table_id + "_exportForm_pdfAll';");
            out.println("              if(dijit.byId(exportpdfAllid)){");
            out.println("                  dijit.byId('" + table_id + "_exportForm_pdfAll').on('click',function(){");
            out.println("                      export_pdf('" + table_id + "_exportForm' , dojo.byId('" + table_id + "_exportForm_pdfAll'));");
            out.println("                  });");
            out.println("              }");
            out.println("");
            out.println("              var exportxlsAllid = '" + table_id + "_exportForm_expall';");
            out.println("              if(dijit.byId(exportxlsAllid)){");
            out.println("                  dijit.byId('" + table_id + "_exportForm_expall').on('click',function(){");
            out.println("                      exportXls('" + table_id + "_exportForm' , dojo.byId('" + table_id + "_exportForm_expall'));");
            out.println("                  });");
            out.println("              }");
            out.println("          }");
            out.println(" ");

            /**
             * ****************************************************************
             * Connect Tools
             * ****************************************************************
             */
            if (enableTools) {
                out.println("       /*");
                out.println("        * ========================================");
                out.println("        *       Set Tools  Event Handlers ");
                out.println("        * ========================================");
                out.println("        */");
                out.println(" ");
                out.println("          dijit.byId('" + table_id + "_fontsizeSlider').on('change',function(val){");
                out.println("              changeFont('" + table_id + "' ,val);");
                out.println("          });");
                out.println(" ");
                out.println("          dijit.byId('" + table_id + "_fs').on('change',function(){");
                out.println("              clear_filter_input('" + table_id + "_fi');");
                out.println("          });");
                out.println(" ");
                out.println("          dijit.byId('" + table_id + "_fi').on('keyup',function(){");
                out.println("              filter_rows(dijit.byId('" + table_id + "_fi'),'" + table_id + "_fs','" + table_id + "');");
                out.println("          });");
                out.println("");
                if (!columngrpFlag) {
                    out.println("          dijit.byId('" + table_id + "_renameColBtn').on('click',function(){");
                    out.println("              rename_popUpshow('" + table_id + "');");
                    out.println("          });");
                    out.println("");
                    out.println("          dijit.byId('" + table_id + "_hideColBtn').on('click',function(){");
                    out.println("              HideShow_popUp('" + table_id + "');");
                    out.println("          });");
                    out.println("");
                    out.println("          dijit.byId('" + table_id + "_reorderColBtn').on('click',function(){");
                    out.println("              reorder_popUpshow('" + table_id + "');");
                    out.println("          });");
                    out.println("");
                    if (!isEnableSorting()) {
                        // a row heading turns sorting off after the tools were drawn without the check box
                        out.println("          if(dijit.byId('" + table_id + "_showrownum')){");
                        out.println("          dijit.byId('" + table_id + "_showrownum').on('change',function(){");
                        out.println("              toggleRownum('" + table_id + "');");
                        out.println("          });");
                        out.println("          }");
                    }
                }
            }
            
            // Pairs with the Choose Columns and Save button that printTHead writes in the Save
            // tab.
            if(isSaveEnabled){
                out.println("          dijit.byId('" + table_id + "_saverptselColBtn').on('click',function(){");
                out.println("              chooseCol_popUpshow('" + table_id + "');");
                out.println("          });");
            }

            out.println("       });");
            out.println("   })");
            out.println("}");
            // Runs the setup once the DOM is ready; the inner require's ready callback then does
            // the actual binding.
            out.println("require([\"dojo/domReady!\"], function(){");
            out.println("report_init_" + table_id + "()");
            out.println("});");
            out.println("</script>");
        } catch (Exception ex) {
            // Any failure while writing, I/O or runtime, reaches the caller as
            // CNMSGenericException carrying only the original message.
            throw new CNMSGenericException(ex.getMessage());
        }
    }

    /**
     * Writes the thead: an options row holding a dijit TabContainer with the Pagination, Print,
     * Tools, Save and summary panes as enabled, then either a grouped two-row header or one plain
     * header row.
     */
    protected void printTHead(JspWriter out, int finalColumns, String[] colNames, List<Integer> printIndex) throws CNMSException {
        //table header
        boolean options_row = pagination || enablePrint || enableTools;
        boolean columngrpFlag = null != columnGroupInfo;
        // Auto refresh alone is enough to open the options row, although the summary and refresh
        // panes below also need tools, print or pagination.
        options_row = options_row || isAutoRefresh();
        String table_id = "Table" + rptID;

        boolean editcell = false;

        // Repeats drawtable's edit-cell test so the colspan and the Select header agree with the
        // body; the break leaves only the inner loop.
        if (null != editCellInfo) {
            for (EditCellDetails editCellInfo1 : editCellInfo) {
                for (int j = 0; j < finalColumns; j++) {
                    if (colNames[j].equalsIgnoreCase(editCellInfo1.getColumnName())) {
                        editcell = true;
                        break;
                    }
                }
            }
        }

        int cspan = finalColumns;
        if (reportFormFlag && !editcell) {
            cspan++;
        }

        try {
            out.println("    <thead>");
            if (options_row) {
                out.println("        <tr>");
                out.println("            <td class=\"oprow\" colspan=" + cspan + ">");
                out.println("                <div data-dojo-type=\"dijit/layout/TabContainer\" id=\"" + table_id + "tabC\"");
                out.println("                     autoHide=\"true\" ");
                out.println("                     tabStrip=\"true\" doLayout=\"false\" >");
            }

            if (isPagination()) {

                /**
                 * **************************************************************
                 * Create Pagination Tab if necessary
                 * **************************************************************
                 */
                out.println("                    <div data-dojo-type=\"dijit/layout/ContentPane\" id=\"" + table_id + "_pagination\" style=\"display: none;\"");
                out.println("                         title=\"Pagination\" selected=\"true\">");
                out.println("                        <table class=\"noborder_tab\" style=\"max-width:1024px;\" >");
                out.println("                            <tbody>");
                out.println("                                <tr>");
                out.println("                                    <td colspan=\"2\" class=\"w50p\">");
                out.println("                                        <div  class=\"pgn-b-l pgn-b-t lpad10\">                                                    ");
                out.println("        <span class=\"dijit dijitReset dijitInline dijitButton\">");
                out.println("            <span class=\"dijitReset dijitInline dijitButtonNode\"> ");
                out.println("                <span id=\"" + table_id + "_pagination_msg\" ");
                out.println("                      class=\"dijitReset dijitInline dijitButtonText\">");
                if (totalRows > 0) {
                    // Rounds up: 95 rows at 10 per page gives 9, and 9 × 10 < 95 makes it 10,
                    // shown as "Page 1 of 10 : Showing Records 1 to 10 of 95".
                    int totalPages = totalRows / pagesize;
                    if (totalPages * pagesize < totalRows) {
                        totalPages++;
                    }
                    out.println("Page 1 of " + totalPages);
                    out.println(": Showing Records 1 to ");
                    // The last number shown is the smaller of pagesize and the rows actually on
                    // this page, so 4 rows at a page size of 10 shows "1 to 4".
                    if (pagesize > pageData.getRowCount()) {
                        out.println(pageData.getRowCount());
                    } else {
                        out.println(pagesize);
                    }
                } else {
                    out.println("Page 1 of 1 : Showing Records 0 to 0");
                }
                out.println(" of ");
                out.println(totalRows);
                out.println("                </span>");
                out.println("            </span>");
                out.println("        </span>");
                out.println("                                        </div>");
                out.println("                                    </td>");
                out.println("                                    <td  class=\"w50p ralign\">");
                out.println("                                        <div class=\"pgn-b-t pgn-b-r\">");
                out.println("                                             <button id=\"" + table_id + "_navfirst\" title=\"First\" data-dojo-type=\"dijit/form/Button\" type=\"button\">");
                out.println("                                                |&lt;");
                out.println("                                            </button>");
                out.println("                                            &nbsp;");
                out.println("                                            <button id=\"" + table_id + "_navprev\" title=\"Previous\" data-dojo-type=\"dijit/form/Button\" type=\"button\">");
                out.println("                                                &lt;");
                out.println("                                            </button>");
                out.println("                                            &nbsp;");
                out.println("                                            <select id=\"" + table_id + "_pagesize_drop\" data-dojo-type=\"dijit/form/ComboBox\"");
                out.println("                                                    autocomplete=\"false\"   style=\"width:150px;\" ");
                out.println("                                                  >");
                // A page size outside the presets, for example 25, is listed first so the box
                // shows it; none of the preset options is then marked selected.
                if (pagesize != 10 && pagesize != 20 && pagesize != 50 && pagesize != 100 && pagesize != 200 && pagesize != 500) {
                    out.println("                                                <option>" + pagesize + "</option>");
                }
                out.println("                                                <option " + (pagesize == 10 ? "selected" : "") + ">10</option>");
                out.println("                                                <option " + (pagesize == 20 ? "selected" : "") + ">20</option>");
                out.println("                                                <option " + (pagesize == 50 ? "selected" : "") + ">50</option>");
                out.println("                                                <option " + (pagesize == 100 ? "selected" : "") + ">100</option>");
                out.println("                                                <option " + (pagesize == 200 ? "selected" : "") + ">200</option>");
                out.println("                                                <option " + (pagesize == 500 ? "selected" : "") + ">500</option>");
                out.println("                                            </select>");
                out.println("                                            &nbsp;");
                out.println("                                            <button id=\"" + table_id + "_navnext\" title=\"Next\" data-dojo-type=\"dijit/form/Button\" type=\"button\">");
                out.println("                                                &gt;");
                out.println("                                            </button>");
                out.println("                                            &nbsp;");
                out.println("                                            <button id=\"" + table_id + "_navlast\" title=\"Last\" data-dojo-type=\"dijit/form/Button\" type=\"button\" style=\"padding-right: 10px;\">");
                out.println("                                                &gt;|");
                out.println("                                            </button>");
                out.println("                                        </div>");
                out.println("                                    </td>");
                out.println("                                </tr>");
                out.println("                                <tr>");
                out.println("                                    <td>");
                out.println("                                        <div class=\"pgn-b-b pgn-b-l\">");
                out.println("                                            <button id=\"" + table_id + "_showAll\" data-dojo-type=\"dijit/form/Button\" type=\"button\" style=\"padding-left: 10px;\">");
                out.println("                                                Show All");
                out.println("                                            </button>");
                out.println("                                        </div>");
                out.println("                                    </td>");
                out.println("                                    <td>");
                out.println("                                        <div  class=\"pgn-b-b\">");
                out.println("                                            <button data-dojo-type=\"dijit/form/Button\" type=\"button\" style=\"padding-left: 10px;\">");
                out.println("                                                Go to Page");
                out.println("                                            </button>");
                // The page and range inputs accept only text that ends in digits, checked by the
                // ValidationTextBox regExp; the values are read by doPagination.
                out.println("                                            <input id=\"" + table_id + "_goto_page_input\" name=\"pagenum\" type=\"text\" size=\"4\" value=\"\" data-dojo-type=\"dijit/form/ValidationTextBox\"    regExp=\"\\d+$\"  style=\"width: 70px;\"/>");
                out.println("                                            <button  id=\"" + table_id + "_goto_pagebtn\" data-dojo-type=\"dijit/form/Button\" type=\"button\" >");
                out.println("                                                       &crarr;        ");
                out.println("                                            </button>");
                out.println("                                        </div>");
                out.println("                                    </td>");
                out.println("                                    <td style=\"text-align: right; right: 10px;\">");
                out.println("                                        <div  class=\"pgn-b-b pgn-b-r\">");
                out.println("        <span class=\"dijit dijitReset dijitInline dijitButton\">");
                out.println("            <span class=\"dijitReset dijitInline dijitButtonNode\"> ");
                out.println("                <span id=\"" + table_id + "_pagination_msg\" ");
                out.println("                      class=\"dijitReset dijitInline dijitButtonText\">");
                out.println("                                                    Records From");
                out.println("                </span>");
                out.println("            </span>");
                out.println("        </span>");
                out.println("                                            <input id=\"" + table_id + "_startx\" name=\"startx\" type=\"text\" size=\"4\" value=\"\" data-dojo-type=\"dijit/form/ValidationTextBox\"    regExp=\"\\d+$\"  style=\"width: 70px;\"/>");
                out.println("        <span class=\"dijit dijitReset dijitInline dijitButton\">");
                out.println("            <span class=\"dijitReset dijitInline dijitButtonNode\"> ");
                out.println("                <span id=\"" + table_id + "_pagination_msg\" ");
                out.println("                      class=\"dijitReset dijitInline dijitButtonText\">");
                out.println("                                                    to");
                out.println("                </span>");
                out.println("            </span>");
                out.println("        </span>");
                out.println("                                            <input id=\"" + table_id + "_endy\" name=\"endy\" type=\"text\" size=\"4\" value=\"\" data-dojo-type=\"dijit/form/ValidationTextBox\"    regExp=\"\\d+$\"  style=\"width: 70px;\" />");
                out.println("                                            <button  id=\"" + table_id + "_custom_records_btn\" data-dojo-type=\"dijit/form/Button\" type=\"button\" style=\"padding-right: 10px;\">");
                out.println("                                                 &crarr;");
                out.println("                                            </button>");
                out.println("                                        </div>");
                out.println("                                    </td>");
                out.println("                                </tr>");
                out.println("                            </tbody>");
                out.println("                        </table>");
                out.println("                    </div>");
            }

            // Print, PDF and Excel each get a Current Page button, and an All Pages button only
            // when pagination is on; their ids, built on the export form id, are the ones
            // drawtable binds.
            if (isEnablePrint()) {
                /**
                 * **************************************************************
                 * Create Print Tab
                 * **************************************************************
                 */
                out.println("                    <div data-dojo-type=\"dijit/layout/ContentPane\" title=\"Print\" id=\"" + table_id + "_print\">");
                out.println("                        <table class=\"noborder_tab\" style=\"max-width: 1024px;margin: 0px;padding: 0px;font-size:14px;\">");
                out.println("                            <tbody>");
                out.println("                                <tr>");
                out.println("                                    <td width=\"350px\">");
                out.println("                                          <div>");
                out.println("                                           <div class=\"c_label\" style=\"width:350px;\">");
                out.println("                                            <label>");
                out.println("                                                    Print Report ");
                out.println("                                            </label>");
                out.println("                                            <br>");
                out.println("                                            <br>");
                out.println("                                            <button id=\"" + table_id + "_rptprint\" title=\"Print Current Page\" data-dojo-type=\"dijit/form/Button\"  type=\"button\">");
                out.println("                                                 Current Page");
                out.println("                                            </button>");
                if (isPagination()) {
                    out.println("                                        <button title=\"Print All Pages\" id=\"" + table_id + "_exportForm_printAll\"  data-dojo-type=\"dijit/form/Button\"   type=\"button\">");
                    out.println("                                                  All Pages");
                    out.println("                                            </button>");
                }
                out.println("                                        <button id=\"" + table_id + "_rptvprint\" title=\"Print Report vertically\"  data-dojo-type=\"dijit/form/Button\"  type=\"button\"> ");
                out.println("                                                 Vertical Print");
                out.println("                                            </button>");
                out.println("                                         </div>");
                out.println("                                         </div>");
                out.println("                                    </td>");
                out.println("                                    <td width=\"220px\">");
                out.println("                                          <div  >");
                out.println("                                           <div class=\"c_label\" style=\"width:220px;\">");
                out.println("                                            <label>");
                out.println("                                                    Export Report (PDF)");
                out.println("                                            </label>");
                out.println("                                            <br>");
                out.println("                                            <br>");
                out.println("                                            <button title=\"Export Current page as PDF\" id=\"" + table_id + "_exportForm_pdfsingle\" data-dojo-type=\"dijit/form/Button\"  type=\"button\">");
                out.println("                                                 Current Page");
                out.println("                                            </button>");
                if (isPagination()) {
                    out.println("                                            <button title=\"Export All pages as PDF\" id=\"" + table_id + "_exportForm_pdfAll\"  data-dojo-type=\"dijit/form/Button\" type=\"button\">");
                    out.println("                                                  All Pages");
                    out.println("                                            </button>");
                }
                out.println("                                         </div>");
                out.println("                                         </div>");
                out.println("                                    </td>");
                out.println("                                    <td width=\"220px\">");
                out.println("                                          <div  >");
                out.println("                                           <div class=\"c_label\" style=\"width:220px;\">");
                out.println("                                            <label>");
                out.println("                                                    Export Report (MS-Excel)");
                out.println("                                            </label>");
                out.println("                                            <br>");
                out.println("                                            <br>");
                out.println("                                            <button title=\"Export Current page as XLS\" id=\"" + table_id + "_exportForm_expsingle\" data-dojo-type=\"dijit/form/Button\"   type=\"button\">");
                out.println("                                                 Current Page");
                out.println("                                            </button>");
                if (isPagination()) {
                    out.println("                                            <button title=\"Export All pages as XLS\" id=\"" + table_id + "_exportForm_expall\"  data-dojo-type=\"dijit/form/Button\"  type=\"button\">");
                    out.println("                                                  All Pages");
                    out.println("                                            </button>");
                }
                out.println("                                         </div>");
                out.println("                                         </div>");
                out.println("                                    </td>");
                out.println("                                </tr>");
                out.println("                            </tbody>");
                out.println("                        </table>");
                out.println("                    </div>");
            }

            if (isEnableTools()) {
                out.println("                    <div data-dojo-type=\"dijit/layout/ContentPane\" title=\"Tools\" id=\"" + table_id + "_tools\">");
                out.println("                        <table class=\"intable\" style=\"border:medium none;max-width:1024px;\">");
                out.println("                            <tbody>");
                out.println("                                <tr style=\"vertical-align:bottom;\">");
                out.println("                                        <td  width=\"13%;\" style=\"border:medium none;\">");
                out.println("                                          <div>");
                out.println("                                           <div class=\"c_label\" style=\"width:220px;height:120px;\">");
                out.println("                                            <label style=\"height:65px;\">");
                out.println("                                                    Font Size ");
                out.println("                                            </label>");
                out.println("                                           <div id=\"" + table_id + "_fontsizeSlider\"");
                out.println("                                                data-dojo-type=\"dijit/form/HorizontalSlider\"");
                out.println("                                               data-dojo-props='");
                // The font slider runs from -4 to 4 in 9 discrete steps starting at 0; drawtable
                // passes each change to changeFont.
                out.println("                                               minimum:-4,");
                out.println("                                               value:0,");
                out.println("                                               maximum:4,");
                out.println("                                               discreteValues:9,");
                out.println("                                               showButtons:false,");
                out.println("                                               intermediateChanges:true,");
                out.println("                                               slideDuration:0,");
                out.println("                                               style:\"width:200px; height: 40px;padding-top:20px;\"");
                out.println("                                               '>");
                out.println("                                               <div data-dojo-type=\"dijit/form/HorizontalRule\" data-dojo-props='container:\"bottomDecoration\", count:9, style:{height:\"3px\"}'></div>");
                out.println("                                                   <ol data-dojo-type=\"dijit/form/HorizontalRuleLabels\" data-dojo-props='container:\"bottomDecoration\", style:{height:\"0.5em\", fontSize:\"70%\"}'>");
                out.println("                                                       <li><br><span>small</span></li>");
                out.println("                                                       <li><br><span>Original</span></li>");
                out.println("                                                       <li><br><span>large</span></li>");
                out.println("                                                   </ol>");
                out.println("                                               </div>");
                out.println("                                            <br/>");
                out.println("                                         </div>");
                out.println("                                         </div>");
                out.println("                                         </td>");
                out.println("                                        <td  width=\"46%;\" style=\"border:medium none;\">");
                out.println("                                           <div>");
                out.println("                                           <div class=\"c_label\" style=\"height:120px;\">");
                out.println("<table style=\"border:0\" >");
                out.println("<tbody>");
                out.println("<tr>");
                out.println("<td style=\"border:none;\" >");
                out.println("                                            <label>");
                out.println("                                                    Filtering Tool ");
                out.println("                                            </label>");
                out.println("</td>");
                out.println("</tr>");
                out.println("<tr>");
                out.println("<td  style=\"border:none;\" >");
                out.println("</td>");
                out.println("</tr>");
                out.println("<tr>");
                out.println("<td  style=\"border:none;\">");
                out.println("                                        <select style=\"width:150px;\" title=\"Select column to restrict search\" data-dojo-type=\"dijit/form/ComboBox\" id=\"" + table_id + "_fs\">");
                // The filter column list offers ALL Columns plus the visible names only, so
                // suppressed columns cannot be filtered.
                out.println("<option>ALL Columns</option>");
                for (int i = 0; i < finalColumns; i++) {
                    out.print("<option>");
                    out.println(colNames[i]);
                    out.print("</option>");
                }
                out.println("                                        </select>");
                out.println("</td>");
                out.println("</tr>");
                out.println("<tr>");
                out.println("<td>&nbsp;</td>");
                out.println("</tr>");
                out.println("<tr>");
                out.println("<td  style=\"border:none;\">");
                out.println("                                        <input style=\"width:150px;\" data-dojo-type=\"dijit/form/TextBox\" placeholder=\"Type Search key\"   type=\"text\" size=\"10\" id=\"" + table_id + "_fi\" />");
                out.println("</td>");
                out.println("</tr>");
                out.println("</tbody>");
                out.println(" </table>");
                out.println("                                        </div>");
                out.println("                                        </div>");
                out.println("                                        </td>");
                if (!columngrpFlag) {
                    out.println("                                        <td width=\"20%;\" style=\"border:medium none;\">");
                    out.println("                                          <div  >");
                    out.println("                                           <div class=\"c_label\" style=\"left:10px;height:120px;\">");
                    out.println("                                            <label>");
                    out.println("                                                    Column Tool");
                    out.println("                                            </label>");
                    out.println("                    <table>");
                    out.println("                    <tbody>");
                    out.println("<tr><td style=\"border:none;\" colspan=\"3\"></td></tr>");
                    out.println("                    <tr>");
                    out.println("                    <td style=\"border:none;\">");
                    out.println("                                            <button id=\"" + table_id + "_renameColBtn\" title=\"Print Current Page\" data-dojo-type=\"dijit/form/Button\"  type=\"button\">");
                    out.println("                                                 Rename ");
                    out.println("                                            </button>");
                    out.println("                    </td>");
                    out.println("                    <td  style=\"border:none;\">");
                    out.println("                                            <button id=\"" + table_id + "_reorderColBtn\" data-dojo-type=\"dijit/form/Button\"  type=\"button\">");
                    out.println("                                                Reorder ");
                    out.println("                                            </button>");
                    out.println("                    </td>");
                    out.println("                    <td  style=\"border:none;\">");
                    out.println("                                            <button id=\"" + table_id + "_hideColBtn\" data-dojo-type=\"dijit/form/Button\" type=\"button\">");
                    out.println("                                               <a style=\"text-decoration:none;color:#000;\" href=\"#\" >");
                    out.println("                                                  Hide/Show ");
                    out.println("                                               </a>");
                    out.println("                                            </button>");
                    out.println("                    </td>");
                    out.println("                    </tr>");
                    // The Show Row Numbers checkbox is written only when sorting is already off at
                    // this point; drawtable binds it only if the widget exists.
                    if (!isEnableSorting()) {
                        out.println("<tr><td style=\"border:none;\" colspan=\"3\">");
                        out.println("<input id=\"" + table_id + "_showrownum\" name=\""+table_id+"_showrownum\" data-dojo-type=\"dijit/form/CheckBox\" value=\"\" />");
                        out.println("Show Row Numbers");
                        out.println("</td></tr>");
                    }
                    out.println("                    </tbody>");
                    out.println("                    </table>");
                    out.println("                                         </div>");
                    out.println("                                         </div>");
                    out.println("                                            </td>");
                }
                out.println("                                        <td width=\"20%;\" style=\"border:medium none;\">");
                out.println("                                          <div style=\"left:10px;\">");
                out.println("                                            <div >");
                // The local and global sort choice needs sorting on and no row heading, because
                // row heading rows would break up sorted rows.
                if (isEnableSorting() && !isRowHeading()) {
                    out.println("                                                <span class=\"c_label\" style=\"width:120px;\">");
                    out.println("                                               Report Sorting &nbsp;&nbsp;&nbsp;");
                    out.println("                                            <br>");
                    out.println("                                             <br>");
                    out.println("                                           <input type=\"radio\" data-dojo-type=\"dijit/form/RadioButton\" name=\"" + table_id + "_sort_method\" ");
                    out.println("                                               checked  id=\"" + table_id + "_local_sort_btn\" value=\"Sort Locally\">Local Sort</input> ");
                    out.println("                                             <br>");
                    out.println("                                             <br>");
                    out.println("                                           <input type=\"radio\" data-dojo-type=\"dijit/form/RadioButton\" name=\"" + table_id + "_sort_method\" ");
                    out.println("                                                 id=\"" + table_id + "_global_sort_btn\" value=\"Sort Globally\">Global Sort</input> ");
                    out.println("                                             <br>");
                    out.println("                                                </span>");
                }
                out.println("                                             </div>");
                out.println("                                             </div>");
                out.println("                                            </td>");
                out.println("                                </tr>");
                out.println("                            </tbody>");
                out.println("                        </table>");
                out.println("                    </div>");
            }

            String totalRowMsg;
            // Same range text as the Pagination pane without the page count; with no rows it reads
            // "Showing Records 0 to 0 of 0", and it also becomes the pane's tab title.
            if (totalRows > 0) {
                int totalPages = totalRows / pagesize;
                if (totalPages * pagesize < totalRows) {
                    totalPages++;
                }
                totalRowMsg = "Showing Records 1 to ";
                if (pagesize > pageData.getRowCount()) {
                    totalRowMsg += pageData.getRowCount();
                } else {
                    totalRowMsg += pagesize;
                }
            } else {
                totalRowMsg = "Showing Records 0 to 0";
            }
            totalRowMsg += " of ";
            totalRowMsg += totalRows;
            
            if (isEnableTools() || isEnablePrint() || isPagination()) {
                
                if(isSaveEnabled){
                    String title = " Save this Report ";
                    out.println("                    <div data-dojo-type=\"dijit/layout/ContentPane\" title=\"" + title + "\" id=\"" + table_id + "_saverpt_tab\">");
                    // The report name must match the word-character regExp; the button opens the
                    // chooser that drawtable binds.
                    out.println("                    Report Name : <input id=\"" + table_id + "_saverptname\" name=\"" + table_id + "_saverptname\" data-dojo-type=\"dijit/form/ValidationTextBox\" value=\"\" type=\"text\" size=\"4\" value=\"\"  data-dojo-props=\"regExp:'[\\\\w]+', invalidMessage:'Invalid Report Name.'\"  />");
                    out.println("                                            <button id=\"" + table_id + "_saverptselColBtn\" title=\"Choose Columns\" data-dojo-type=\"dijit/form/Button\"  type=\"button\">");
                    out.println("                                                 Choose Columns and Save");
                    out.println("                                            </button>");
                    out.println("                    </div>");
                }
                
                out.println("                    <div data-dojo-type=\"dijit/layout/ContentPane\" title=\"" + totalRowMsg + "\" id=\"" + table_id + "_total_row_msg\">");
                out.println(totalRowMsg);
                out.println("                    </div>");
                // The tab shows the server time at render; the client interval redraws this part
                // on each refresh.
                if (isAutoRefresh()) {
                    String title = " Auto Refresh Time : ";
                    Date dateobj = new Date();
                    title += dateobj.toString();
                    out.println("                    <div data-dojo-type=\"dijit/layout/ContentPane\" title=\"" + title + "\" id=\"" + table_id + "_refresh_time_tab\">");
                    out.println("This page is Refreshed at every " + refreshTimeout + " seconds , Last Refreshed at : " + dateobj.toString());
                    out.println("                    </div>");
                }
            }
            if (options_row) {
                out.println("                </div>");
                out.println("            </td>");
                out.println("        </tr>");
            }

            //Table column names row
            out.println("        <tr class=\"cnamerow\">");
            if (columngrpFlag) {
                // Groups kept for the header, parallel to minIndexList, which holds the visible
                // position of each group's first column.
                List<ColumnGroupDetails> mygroupdetails = new ArrayList<>(1);
                List<Integer> minIndexList = new ArrayList<>(1);
                int len = getColumnGroupInfo().length;
                for (int i = 0; i < len; i++) {
                    ColumnGroupDetails cgd = getColumnGroupInfo()[i];
                    String gmem = cgd.getColumnGroupMembers();
                    if (null != gmem) {
                        String[] groupmem = gmem.split(",");
                        String startcol = groupmem[0];
                        // A group is kept only if its members sit next to each other, in order,
                        // starting at the first member. With colNames [A,B,C,D], "B,C" is kept at
                        // 1; "C,B" fails because B is compared to D.
                        int index = findIndex(colNames, startcol);
                        // Start value above any realistic column count, so the first member's
                        // position always replaces it.
                        int min_index = 100000;
                        boolean flag = true;
                        for (int j = 0; j < groupmem.length; j++) {
                            int tempindex = findIndex(colNames, groupmem[j]);
                            min_index = min_index > tempindex ? tempindex : min_index;
                            if (-1 == min_index || !groupmem[j].equals(colNames[j + index])) {
                                flag = false;
                            }
                        }
                        if (flag) {
                            mygroupdetails.add(cgd);
                            minIndexList.add(min_index);
                        }
                    }
                }
                //order group names based on indexes
                int maxelement = minIndexList.size();
                int number = maxelement; //initialize number with array size
                //sort the array
                for (int i = 0; i < maxelement; i++) {
                    for (int j = 1; j < number; j++) {
                        if (minIndexList.get(j - 1) > minIndexList.get(j)) {
                            //swap the values
                            int temp = minIndexList.get(j);
                            minIndexList.set(j, minIndexList.get(j - 1));
                            minIndexList.set(j - 1, temp);
                            //swap the group details also
                            ColumnGroupDetails tempdetail = mygroupdetails.get(j);
                            mygroupdetails.set(j, mygroupdetails.get(j - 1));
                            mygroupdetails.set(j - 1, tempdetail);
                        }
                    }
                    number--; //decrease the number by 1
                }

                // Drops a group that starts inside the previous one. A group at 1 with 2 members
                // covers 1 and 2, so a group starting at 2 is removed; i-- rechecks the shifted
                // entry.
                for (int i = 1; i < mygroupdetails.size(); i++) {
                    int prev_min = minIndexList.get(i - 1);
                    int prev_size = mygroupdetails.get(i - 1).getColumnGroupMembers().split(",").length;
                    int curMin = minIndexList.get(i);

                    if (curMin <= prev_min + prev_size - 1) {
                        //delete this coloum from the minIndexList and member group to avoid duplicate merging
                        minIndexList.remove(i);
                        mygroupdetails.remove(i);
                        i--;
                    }
                }

                // list1 builds the first header row, with group titles and the ungrouped columns
                // spanning both rows; list2 builds the second row, holding one cell per grouped
                // member.
                List<String> list1 = new ArrayList<>(1);
                List<String> list2 = new ArrayList<>(1);
                int index = 0;
                for (int i = 0; i < colNames.length; i++) {
                    int minindex = -1;
                    try {
                        // get past the end of the list throws once every group is placed; the
                        // empty catch leaves minindex at -1, so the remaining columns take the
                        // ungrouped branch.
                        minindex = minIndexList.get(index);
                    } catch (Exception ex) {
                    }
                    if (i == minindex) {
                        //group header spanning its member columns
                        String[] cols = mygroupdetails.get(index).getColumnGroupMembers().split(",");
                        for (String col : cols) {
                            list2.add("<th>" + colNames[i] + "</th>");
                            // Steps i over the group's members; the i-- after the loop undoes the
                            // extra step, because the for loop adds one again.
                            i++;
                        }
                        i--;
                        list1.add("<th colspan=\"" + cols.length + "\">" + mygroupdetails.get(index).getColumnGroupName() + "</th>");
                        index++;
                    } else {
                        list1.add("<th rowspan=2> " + colNames[i] + " </th>");
                    }
                }
                for (String list11 : list1) {
                    out.println(list11);
                }
                out.println("</tr>");
                out.println("<tr>");
                for (String list21 : list2) {
                    out.println(list21);
                }
            } else {
                //stadard table headers
                for (int i = 0; i < finalColumns; i++) {
                    out.print("<th ");
                    // The name comes from pageData through printIndex, so it matches colNames; its
                    // upper-cased form is the tooltip key.
                    String ColumnName = pageData.getColumnNames()[printIndex.get(i)];
                    String ctooltip = null;
                    if (null != columnToolTipMap) {
                        try {
                            ctooltip = columnToolTipMap.get(ColumnName.toUpperCase());
                        } catch (Exception ex) {
                        }
                    }
                    if (null != ctooltip) {
                        out.print("onmouseover=\"showToolTip(event,'" + ctooltip + "');\" onmouseout=\"hideToolTip();\" ");
                    }
                    out.print("class=\"");
                    // Each header's class is the column's type from pageData, plus hideOnPrint for
                    // an exact name match.
                    out.print(pageData.getColumnTypes()[printIndex.get(i)]);
                    if (null != hideOnPrint) {
                        for (String hideOnPrint1 : hideOnPrint) {
                            if (ColumnName.equals(hideOnPrint1)) {
                                out.print(" hideOnPrint ");
                            }
                        }
                    }
                    out.println("\">");
                    out.println(ColumnName); //coloumns 
                    out.println("</th>");
                }
            }
            // Header for the selection column, shown under the same condition as the body cells
            // and the extra colspan.
            if (reportFormFlag && !editcell) {
                out.println("<th>Select</th>");
            }
            out.println("        </tr>");
            out.println("    </thead>");
        } catch (IOException ex) {
            throw new CNMSGenericException(ex.getMessage());
        }
    }

    /**
     * Reads the whole result when pagination is off, otherwise passes start 0 and pagesize, in the
     * same argument places getData uses for its start and limit.
     */
    protected void paginate(String dbID, int totalrows) throws CNMSException {
        DatabaseManager dbManager = ConfigManager.getDatabaseManager(dbID);
        if (!isPagination()) {
            pageData = dbManager.readT(sql,totalrows);
        } else {
            pageData = dbManager.readT(sql, 0, pagesize,totalrows);
        }
    }
    
    protected void paginateFirstPage(SQLTree tree, String dbID, int totalrows) throws CNMSException {
        DatabaseManager dbManager = ConfigManager.getDatabaseManager(dbID);
        // Same as paginate, but on the query rebuilt from the tree without ORDER BY, so the first
        // page comes back in whatever order the database returns.
        String localQuery = constructQueryWithoutOrder(tree);
        if (!isPagination()) {
            pageData = dbManager.readT(localQuery,totalrows);
        } else {
            pageData = dbManager.readT(localQuery, 0, pagesize, totalrows);
        }
    }

    private TableData paginate(TableData tdata) {
        if (null == tdata) {
            return null;
        }

        TableData retval = new TableData();

        // The page holds the smaller of the row count and pagesize, so 7 rows at a page size of 10
        // gives a row count of 7.
        if (tdata.getRowCount() < pagesize) {
            retval.setRowCount(tdata.getRowCount());
        } else {
            retval.setRowCount(pagesize);
        }
        retval.setColCount(tdata.getColCount());
        retval.setColumnNames(tdata.getColumnNames());
        retval.setColumnTypes(tdata.getColumnTypes());
        int len1 = retval.getRowCount() < pagesize ? retval.getRowCount() : pagesize;
        // The array always has pagesize rows; with 7 rows and pagesize 10, rows 7 to 9 stay null,
        // and only the row count marks how many are real.
        String[][] retdata = new String[pagesize][tdata.getColCount()];
        for (int i = 0; i < len1; i++) {
            System.arraycopy(tdata.getTableData()[i], 0, retdata[i], 0, tdata.getColCount());
        }
        retval.setTableData(retdata);
        return retval;
    }

    /**
     * Returns TableData instance based on the Start Position and the limit
     * @param _rptID
     * @param _start
     * @param _limit
     * @return
     * @throws CNMSException
     */
    public static TableData getData(String _rptID, int _start, int _limit, int totalRows) throws CNMSException {
        // Serves later page, print and export requests from the file written at render time;
        // _start and _limit pick the slice, and totalRows is passed on to readT.
        TableData tempdata = null;

        FileInputStream fIn = null;
        ObjectInputStream oIn = null;
        try {
            fIn = new FileInputStream(savedReportFile(_rptID));
            oIn = new ObjectInputStream(fIn);
            // The reads mirror the first four writes of print and drawtable(TableData): class
            // name, source tag, database id, then either the data or the tree.
            String reportType = (String) oIn.readObject();
            String source = (String) oIn.readObject();
            String dbID = (String) oIn.readObject();
            if ("OBJECT".equals(source)) {
                TableData _tempdata = (TableData) oIn.readObject();
                tempdata = new TableData();
                tempdata.setColCount(_tempdata.getColCount());
                tempdata.setColumnNames(_tempdata.getColumnNames());
                tempdata.setColumnTypes(_tempdata.getColumnTypes());

                // Trims the slice at the end of the data: with 25 rows, start 20 and limit 10 it
                // returns 5 rows. _start must not exceed the saved row count, or the array size
                // turns negative.
                int _ttl = _limit;
                if (_start + _limit > _tempdata.getRowCount()) {
                    _ttl = _tempdata.getRowCount() - _start;
                }
                
                tempdata.setRowCount(_ttl);
                
                String[][] retdata = new String[_ttl][_tempdata.getColCount()];
                for (int i = _start; i < _start + _ttl; i++) {
                    for (int j = 0; j < _tempdata.getColCount(); j++) {
                        retdata[i - _start][j] = _tempdata.getTableData()[i][j];
                    }
                }
                
                tempdata.setTableData(retdata);
            } else {
                // The database path rebuilds the query with its ORDER BY and runs it with the id
                // that was saved, so every later page uses the saved sort order.
                SQLTree deserTree = (SQLTree) oIn.readObject();
                String desql = constructQuery(deserTree);
                DatabaseManager dbManager = ConfigManager.getDatabaseManager(dbID);
                tempdata = dbManager.readT(desql, _start, _limit, totalRows);
            }
            oIn.close();
            fIn.close();
            
            // Post-processing is picked by the saved class name and receives the report id; a type
            // not named here returns the rows as read.
            if ("com.ralvovel.nms.csmp.PlainReport".equals(reportType)) {
                tempdata = PlainReport.prepare(tempdata, _rptID);
            }

            if ("com.ralvovel.nms.csmp.HyperlinkReport".equals(reportType)) {
                tempdata = HyperlinkReport.prepare(tempdata, _rptID);
            }

            if ("com.ralvovel.nms.csmp.ColorReport".equals(reportType)) {
                tempdata = ColorReport.prepare(tempdata, _rptID);
            }
            
             if ("com.ralvovel.nms.csmp.ColorLinkReport".equals(reportType)) {
                tempdata = ColorLinkReport.prepare(tempdata, _rptID);
            }
        } catch (ClassNotFoundException ex) {
            Logger.getLogger(Report.class.getName()).log(Level.SEVERE, null, ex);
            throw new CNMSGenericException(ex.getMessage());
        } catch (IOException ex) {
            Logger.getLogger(Report.class.getName()).log(Level.SEVERE, null, ex);
            throw new CNMSGenericException(ex.getMessage());
        } finally {
            if (null != oIn) {
                try {
                    oIn.close();
                } catch (IOException ex) {
                    Logger.getLogger(Report.class.getName()).log(Level.SEVERE, null, ex);
                }
            }
            if (null != fIn) {
                try {
                    fIn.close();
                } catch (IOException ex) {
                    Logger.getLogger(Report.class.getName()).log(Level.SEVERE, null, ex);
                }
            }
        }
        return tempdata;
    }

    private static File savedReportFile(String _rptID) throws IOException {
        // Both paths are made canonical so that ".." and links are resolved before comparing. An
        // id such as "../x" or "a/b" lands in a different parent directory and is rejected.
        File base = new File(ConfigManager.getValue("SQL_SAVE_PATH") + "/").getCanonicalFile();
        File file = new File(base, _rptID + ".ser").getCanonicalFile();
        if (!base.equals(file.getParentFile())) {
            throw new IOException("Invalid report id: " + _rptID);
        }
        return file;
    }

    /**
     * To construct SQL Query from passed SQLTree object
     * @param tree
     * @return
     * @throws CNMSException
     */
    public static String constructQuery(SQLTree tree) throws CNMSException {
        // Rebuilds one SQL string from the tree: for each statement, select, the optional ALL and
        // DISTINCT, the columns and tables joined by commas, the WHERE parts joined by AND, and
        // then GROUP BY.
        String tempq = null;
        try {
            StringBuilder retSqlString = new StringBuilder(200);
            List<SQLSelectStmt> stmts = tree.getSelectStmts();
            for (SQLSelectStmt stmt : stmts) {
                retSqlString.append("select ");
                if (stmt.isAllFlag()) {
                    retSqlString.append(" ALL ");
                }
                if (stmt.isDistinctFlag()) {
                    retSqlString.append(" DISTINCT ");
                }
                List<String> cols = stmt.getColumns();
                // Statement columns [a, b], tables [t] and conditions [x=1, y=2] give "select a ,
                // b from t WHERE x=1 AND y=2"; an empty column, table or condition list makes
                // get(0) throw, and that is rethrown.
                retSqlString.append(cols.get(0));
                for (int i = 1; i < cols.size(); i++) {
                    retSqlString.append(" , ");
                    retSqlString.append(cols.get(i));
                }
                List<String> tables = stmt.getTables();
                retSqlString.append(" from ");
                retSqlString.append(tables.get(0));
                for (int i = 1; i < tables.size(); i++) {
                    retSqlString.append(" , ");
                    retSqlString.append(tables.get(i));
                }
                if (null != stmt.getWhereConditions()) {
                    retSqlString.append(" WHERE ");
                    List<String> wheres = stmt.getWhereConditions();
                    retSqlString.append(wheres.get(0));
                    for (int i = 1; i < wheres.size(); i++) {
                        retSqlString.append(" AND ");
                        retSqlString.append(wheres.get(i));
                    }
                }
                if (null != stmt.getGroupByClause()) {
                    retSqlString.append(" GROUP BY ");
                    retSqlString.append(stmt.getGroupByClause());
                }
                // The set operator links this statement to the next one; if several flags are set,
                // all are appended in the order intersect, minus, union, union all.
                if (stmt.isNextIntersect()) {
                    retSqlString.append(" intersect ");
                }
                if (stmt.isNextMinus()) {
                    retSqlString.append(" minus ");
                }
                if (stmt.isNextUnion()) {
                    retSqlString.append(" union ");
                }
                if (stmt.isNextUnionAll()) {
                    retSqlString.append(" union all ");
                }
            }
            tempq = retSqlString.toString();
            
            // ORDER BY belongs to the whole tree, not to one statement, so it is added once after
            // all the statements.
            if (null != tree.getOrderByClause()) {
                tempq += " ORDER BY ";
                tempq += tree.getOrderByClause();
            }
            return tempq;
        } catch (Exception ex) {
            throw new CNMSGenericException(ex.getMessage());
        }
    }
    
    /**
     * To construct SQL Query from passed SQLTree object without order by,
     * e.g. to get total no of rows of the result set
     * @param tree
     * @return
     * @throws CNMSException
     */
    public static String constructQueryWithoutOrder(SQLTree tree) throws CNMSException {
        // Same rebuild as constructQuery without the final ORDER BY; getTotalRows and
        // paginateFirstPage use it, since the order does not matter to a count and is deliberately
        // skipped for the first page.
        try {
            StringBuilder retSqlString = new StringBuilder(200);
            List<SQLSelectStmt> stmts = tree.getSelectStmts();
            for (SQLSelectStmt stmt : stmts) {
                retSqlString.append("select ");
                if (stmt.isAllFlag()) {
                    retSqlString.append(" ALL ");
                }
                if (stmt.isDistinctFlag()) {
                    retSqlString.append(" DISTINCT ");
                }
                List<String> cols = stmt.getColumns();
                retSqlString.append(cols.get(0));
                for (int i = 1; i < cols.size(); i++) {
                    retSqlString.append(" , ");
                    retSqlString.append(cols.get(i));
                }
                List<String> tables = stmt.getTables();
                retSqlString.append(" from ");
                retSqlString.append(tables.get(0));
                for (int i = 1; i < tables.size(); i++) {
                    retSqlString.append(" , ");
                    retSqlString.append(tables.get(i));
                }
                if (null != stmt.getWhereConditions()) {
                    retSqlString.append(" WHERE ");
                    List<String> wheres = stmt.getWhereConditions();
                    retSqlString.append(wheres.get(0));
                    for (int i = 1; i < wheres.size(); i++) {
                        retSqlString.append(" AND ");
                        retSqlString.append(wheres.get(i));
                    }
                }
                if (null != stmt.getGroupByClause()) {
                    retSqlString.append(" GROUP BY ");
                    retSqlString.append(stmt.getGroupByClause());
                }
                if (stmt.isNextIntersect()) {
                    retSqlString.append(" intersect ");
                }
                if (stmt.isNextMinus()) {
                    retSqlString.append(" minus ");
                }
                if (stmt.isNextUnion()) {
                    retSqlString.append(" union ");
                }
                if (stmt.isNextUnionAll()) {
                    retSqlString.append(" union all ");
                }
            }
            return retSqlString.toString();
        } catch (Exception ex) {
            throw new CNMSGenericException(ex.getMessage());
        }
    }
    
    /**
     * It execute the query returns the total no of rows
     * used to show no of records in pagination
     * @param tree
     * @param dbID
     * @return
     * @throws CNMSException
     */
    protected static int getTotalRows(SQLTree tree, String dbID) throws CNMSException {
        DatabaseManager dbManager = ConfigManager.getDatabaseManager(dbID);
        String sql1 = constructQueryWithoutOrder(tree);
        // Wraps the query as a derived table; the alias xyz names it, which several SQL dialects
        // require for a subquery in FROM.
        return dbManager.getTotalRows("select count(*) from (" + sql1 + ") xyz");

    }

    //<editor-fold defaultstate="collapsed" desc=" Getters & Setters ">
    public abstract void prepare() throws CNMSException;

    public Map<String, String> getRenameColMap() {
        return renameColMap;
    }

    public void setRenameColMap(Map<String, String> renameColMap) {
        this.renameColMap = renameColMap;
    }

    public JspWriter getOut() {
        return out;
    }

    public void setOut(JspWriter out) {
        this.out = out;
    }

    public String getPageFooter() {
        return pageFooter;
    }

    public void setPageFooter(String pageFooter) {
        this.pageFooter = pageFooter;
    }

    public String getPageHeader() {
        return pageHeader;
    }

    public void setPageHeader(String pageHeader) {
        this.pageHeader = pageHeader;
    }

    public HttpServletRequest getRequest() {
        return request;
    }

    public void setRequest(HttpServletRequest request) {
        this.request = request;
    }

    public HttpServletResponse getResponse() {
        return response;
    }

    public void setResponse(HttpServletResponse response) {
        this.response = response;
    }

    public boolean isRowHeading() {
        return rowHeading;
    }

    public void setRowHeading(boolean rowHeading) {
        this.rowHeading = rowHeading;
    }

    public String getRowHeadingColumn() {
        return rowHeadingColumn;
    }

    public void setRowHeadingColumn(String rowHeading_column) {
        this.rowHeadingColumn = rowHeading_column;
    }

    public String getRowHeadingMessage() {
        return rowHeadingMessage;
    }

    public void setRowHeadingMessage(String _rowHeadingMsg) {
        this.rowHeadingMessage = _rowHeadingMsg;
    }

    public String getRowHeadingVar() {
        return rowHeadingVar;
    }

    public void setRowHeadingVar(String rowHeadingVar) {
        this.rowHeadingVar = rowHeadingVar;
    }

    public String getSuppressColumns() {
        return suppressColumns;
    }

    public void setSuppressColumns(String suppressColumns) {
        this.suppressColumns = suppressColumns;
    }

    public boolean isPagination() {
        return pagination;
    }

    public void setPagination(boolean pagination) {
        this.pagination = pagination;
    }

    public int getPagesize() {
        return pagesize;
    }

    public void setPagesize(int pagesize) {
        this.pagesize = pagesize;
    }

    public String getEmptyMsg() {
        return emptyMsg;
    }

    public void setEmptyMsg(String emptyMsg) {
        this.emptyMsg = emptyMsg;
    }

    public boolean isVolatileReport() {
        return volatileReport;
    }

    public void setVolatileReport(boolean volatileReport) {
        this.volatileReport = volatileReport;
    }

    public boolean isAutoRefresh() {
        return autoRefresh;
    }

    public void setAutoRefresh(boolean autoRefresh) {
        this.autoRefresh = autoRefresh;
    }

    public int getRefreshTimeout() {
        return refreshTimeout;
    }

    public void setRefreshTimeout(int refreshTimeout) {
        // Setting a timeout also turns auto refresh on, so callers need not call setAutoRefresh
        // separately.
        if (!isAutoRefresh()) {
            setAutoRefresh(true);
        }
        this.refreshTimeout = refreshTimeout;
    }

    public TableData getPageData() {
        return pageData;
    }

    public void setPageData(TableData pageData) {
        this.pageData = pageData;
    }

    public boolean isEnablePrint() {
        return enablePrint;
    }

    public void setEnablePrint(boolean enablePrint) {
        this.enablePrint = enablePrint;
    }

    public boolean isEnableSorting() {
        return enableSorting;
    }

    /**
     * drawtable forces this false for column groups and for row heading messages, so a true value
     * set here may not survive a draw.
     */
    public void setEnableSorting(boolean enableSorting) {
        this.enableSorting = enableSorting;
    }

    public boolean isEnableTools() {
        return enableTools;
    }

    public void setEnableTools(boolean enableTools) {
        this.enableTools = enableTools;
    }

    public ColumnGroupDetails[] getColumnGroupInfo() {
        // The array getters and setters copy the array itself; the element objects inside are
        // shared, since array clone is shallow.
        return null == columnGroupInfo ? null : columnGroupInfo.clone();
    }

    public void setColumnGroupInfo(ColumnGroupDetails[] _columnGroupInfo) {
        this.columnGroupInfo = null == _columnGroupInfo ? null : _columnGroupInfo.clone();
    }

    public EditCellDetails[] getEditCellInfo() {
        return null == editCellInfo ? null : editCellInfo.clone();
    }

    public void setEditCellInfo(EditCellDetails[] _editCellInfo) {
        this.editCellInfo = null == _editCellInfo ? null : _editCellInfo.clone();
    }

    public IconDetails[] getIconInfo() {
        return null == iconInfo ? null : iconInfo.clone();
    }

    public void setIconInfo(IconDetails[] _iconInfo) {
        this.iconInfo = null == _iconInfo ? null : _iconInfo.clone();
    }

    public Replacevalue[] getReplaceValueInfo() {
        return null == replaceValueInfo ? null : replaceValueInfo.clone();
    }

    public void setReplaceValueInfo(Replacevalue[] _replaceValueInfo) {
        this.replaceValueInfo = null == _replaceValueInfo ? null : _replaceValueInfo.clone();
    }

    public ToolTipDetails[] getToolTipInfo() {
        return null == toolTipInfo ? null : toolTipInfo.clone();
    }

    public void setToolTipInfo(ToolTipDetails[] _toolTipInfo) {
        this.toolTipInfo = null == _toolTipInfo ? null : _toolTipInfo.clone();
    }

    public Map<String, String> getColumnToolTipMap() {
        return columnToolTipMap;
    }

    public void setColumnToolTipMap(Map<String, String> columnToolTipMap) {
        this.columnToolTipMap = columnToolTipMap;
    }

    public CheckBoxForm getReportForm() {
        return reportForm;
    }

    public void setReportForm(CheckBoxForm reportForm) {
        this.reportForm = reportForm;
    }

    public boolean isReportFormFlag() {
        return reportFormFlag;
    }

    /**
     * reportForm is read whenever this flag is true and no edit cell column is shown, so set a
     * form along with the flag.
     */
    public void setReportFormFlag(boolean reportFormFlag) {
        this.reportFormFlag = reportFormFlag;
    }

    public String[] getHideOnPrint() {
        // Unlike the other array accessors, this returns the stored array itself, not a copy.
        return hideOnPrint;
    }

    public void setHideOnPrint(String[] hideOnPrint) {
        this.hideOnPrint = hideOnPrint;
    }

    public String getDbID() {
        return dbID;
    }

    public int getPrintPageSize() {
        return printPageSize;
    }

    public void setPrintPageSize(int prntSize) {
        this.printPageSize = prntSize;
    }

    public String getPrintFileName() {
        return printFileName;
    }

    public void setPrintFileName(String printFileName) {
        this.printFileName = printFileName;
    }
    //</editor-fold>

    //<editor-fold defaultstate="collapsed" desc=" Helpers ">
    /**
     * To find the index of an elemnt in an array
     *
     * @param array
     * @param element
     * @return -1 not found, no -ve integer found
     */
    public static int findIndex(String[] array, String element) {
        // Returns the first case-insensitive match, so "name" in ["ID","Name"] gives 1; a null
        // array or element gives -1, and a null entry in the array throws.
        if (null == array || null == element) {
            return -1;
        }
        int index = -1;
        for (int i = 0; i < array.length; i++) {
            if (array[i].equalsIgnoreCase(element)) {
                index = i;
                break;
            }
        }
        return index;
    }

    /**
     * Escapes a value for HTML text and quoted attributes, the backslash too so that the result
     * can also sit in a quoted script string. Null stays null.
     */
    public static String escapeHtml(String value) {
        // & is replaced first so that the entities added afterwards are not escaped again; "a<b"
        // becomes "a&lt;b", and the backslash's &#92; survives for the same reason.
        return null == value ? null : value.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;")
                .replace("\"", "&quot;").replace("'", "&#39;").replace("\\", "&#92;");
    }

    /**
     * Turns escapeHtml's entities back into characters: the exports write cell text, not HTML.
     */
    public static String unescapeHtml(String value) {
        // &amp; is restored last, so "&amp;lt;" becomes the literal text "&lt;" and not "<", which
        // makes this the exact inverse of escapeHtml.
        return null == value ? null : value.replace("&lt;", "<").replace("&gt;", ">").replace("&quot;", "\"")
                .replace("&#39;", "'").replace("&#92;", "\\").replace("&amp;", "&");
    }

    /**
     * Escapes a value for a tool tip: HTML that showToolTip shows, in a quoted script string, in a
     * quoted attribute. The second pass leaves only the first pass's '&' for the outer two.
     */
    public static String escapeToolTip(String value) {
        // "'" becomes "&#39;" and then "&amp;#39;"; attribute parsing turns that back into
        // "&#39;", which is what showToolTip then displays as an apostrophe.
        return escapeHtml(escapeHtml(value));
    }
    //</editor-fold>
}
