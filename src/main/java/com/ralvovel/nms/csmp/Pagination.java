/*
 * Serves paging requests for a saved report, answering with one block of table rows at a time. The
 * request names a command; the matching branch works out the page number and the 0-based row
 * offset, then fetches rows through Report.getData. After that, the report's settings are read
 * back from its serialized file and used to render the rows as HTML table rows. The resort command
 * also rewrites the order-by clause and writes every setting back in the same order. saveReport
 * answers with a plain message instead. Other commands return a single-quoted list of pagenum,
 * from, to, totalrows, pagesize and the escaped row markup.
 */
package com.ralvovel.nms.csmp;

import com.ralvovel.nms.ConfigManager;
import com.ralvovel.nms.DeserializeReport;
import com.ralvovel.nms.SQLTree;
import com.ralvovel.nms.TableData;
import com.ralvovel.nms.exceptions.CNMSException;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.logging.Level;
import java.util.logging.Logger;

import javax.servlet.ServletException;
import javax.servlet.ServletRequest;
import javax.servlet.ServletResponse;
import javax.servlet.http.HttpServlet;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

public class Pagination extends HttpServlet { 

    /**
     * Builds the path SQL_SAVE_PATH/<rptId>.ser and compares canonical paths. The file is accepted
     * only if its resolved path starts with the resolved base directory plus a separator, so an id
     * whose ".." segments leave the directory throws IOException. Adding the separator stops a
     * sibling directory whose name merely begins with the base name (for example base "/data/sql"
     * and "/data/sql2") from passing the prefix test.
     */
    private static File reportFile(String rptId) throws IOException {
        String base = ConfigManager.getValue("SQL_SAVE_PATH") + "/";
        File file = new File(base + rptId + ".ser");
        String basePath = new File(base).getCanonicalPath();
        if (!basePath.endsWith(File.separator)) {
            basePath = basePath + File.separator;
        }
        if (!file.getCanonicalPath().startsWith(basePath)) {
            throw new IOException("Invalid report id: " + rptId);
        }
        return file;
    }

    /**
     * Delegates to the HttpServlet default behaviour for DELETE.
     */
    @Override
    protected void doDelete(HttpServletRequest req, HttpServletResponse resp) throws ServletException, IOException {
        super.doDelete(req, resp);
    }

    @Override
    protected void doPost(HttpServletRequest request, HttpServletResponse response) throws ServletException, IOException {
        // All parameters are read up front and any of them may be null. totalRows, pagenum and
        // pagesize are parsed without a guard, so a missing or non-numeric value throws
        // NumberFormatException out of doPost before any branch runs.
        String cmd = request.getParameter("command");
        String newpagesize = request.getParameter("newpagesize");
        String gotopagenum = request.getParameter("goto_pagenum");
        String cust_start = request.getParameter("custom_start");
        String cust_end = request.getParameter("custom_end");
        String resort_col = request.getParameter("resort_column");
        String curPage = request.getParameter("pagenum");
        String curPagesize = request.getParameter("pagesize");
        String rpt_id = request.getParameter("rptID");
        String totalrows = request.getParameter("totalRows");
        String volatilerpt = request.getParameter("volatilerpt");
        
        int _totalRows = Integer.parseInt(totalrows);
        try {
            // For a volatile report the row count is recomputed from the first SQL tree of the
            // deserialized report against its database id. If that throws CNMSException, the
            // client-supplied count stays in use and nothing is logged.
            if (null != volatilerpt && "true".equalsIgnoreCase(volatilerpt)) {
                DeserializeReport desrpt = new DeserializeReport(rpt_id);
                String dbId = desrpt.getDbID();
                _totalRows = Report.getTotalRows(desrpt.getSqltree1(), dbId);
            }
        } catch (CNMSException ex) {
        }
        
        // Collects the HTML rows; it is escaped at the end and becomes the tableData value.
        StringBuilder strbuild = new StringBuilder(1000);
        TableData tdata = null;
        // These defaults reach the response unchanged when cmd matches no branch; tdata then stays
        // null and only the empty-message row is rendered.
        int _pageNumber = 1;
        int _from = 1;
        int _to = 10;
        
        int _pagesize = Integer.parseInt(curPagesize);
        int _curpage = Integer.parseInt(curPage);
        
        // The command checks are separate ifs, but each compares cmd to a different literal, so at
        // most one branch runs.
        if ("navprev".equalsIgnoreCase(cmd)) {
            int _prevpage = _curpage - 1;
            // Stays on the current page only when it is page 1 or lower. Example: curpage 3 and
            // pagesize 10 give prevpage 2, offset 10 and to 20.
            if (((_curpage - 1) * _pagesize) <= 0) {
                _prevpage = _curpage;
            }
            
            _pageNumber = _prevpage;
            _from = (_prevpage - 1) * _pagesize;
            try {
                tdata = Report.getData(rpt_id, _from, _pagesize, _totalRows);
            } catch (CNMSException ex) {
                Logger.getLogger(Pagination.class.getName()).log(Level.SEVERE, null, ex);
            }
            // Unlike the other branches, the end of the range here comes from the page number, not
            // from the number of rows returned; it is forced to 0 when the report has no rows.
            _to = _prevpage * _pagesize;
            if (_totalRows == 0) {
                _to = 0;
            }
        }

        if ("navnext".equalsIgnoreCase(cmd)) {
            int _nextpage = _curpage + 1;
            // Moves forward only if the next page's first offset is still below the total.
            // Example: 25 rows, size 10, curpage 3 gives 3*10 = 30 >= 25, so the page stays 3, the
            // offset is 20, 5 rows come back and to becomes 25.
            if (((_nextpage - 1) * _pagesize) >= _totalRows) {
                _nextpage = _curpage;
            }
            _pageNumber = _nextpage;
            _from = (_nextpage - 1) * _pagesize;
            try {
                tdata = Report.getData(rpt_id, _from, _pagesize, _totalRows);
            } catch (CNMSException ex) {
                Logger.getLogger(Pagination.class.getName()).log(Level.SEVERE, null, ex);
            }
            // The end of the range is the offset plus the rows actually returned. -1 marks a
            // failed fetch and is collapsed to 0 before the response is built.
            if (null != tdata) {
                _to = _from + tdata.getRowCount();
            } else {
                _to = -1;
            }
            if (_to > _totalRows) {
                _to = _totalRows;
            }
        }

        // Jumps to offset 0 with the current page size.
        if ("navfirst".equalsIgnoreCase(cmd)) {
            _pageNumber = 1;
            _from = 0;
            try {
                tdata = Report.getData(rpt_id, _from, _pagesize, _totalRows);
            } catch (CNMSException ex) {
                Logger.getLogger(Pagination.class.getName()).log(Level.SEVERE, null, ex);
            }
            if (null != tdata) {
                _to = _from + tdata.getRowCount();
            } else {
                _to = -1;
            }

        }
        if ("navlast".equalsIgnoreCase(cmd)) {
            // Ceiling division gives the last page number. Example: 25 rows and size 10 give 2,
            // and 20 < 25 bumps it to 3 at offset 20. A page size of 0 throws ArithmeticException
            // here.
            _pageNumber = _totalRows / _pagesize;
            if ((_pageNumber * _pagesize) < _totalRows) {
                _pageNumber++;
            }
            _from = (_pageNumber - 1) * _pagesize;
            try {
                tdata = Report.getData(rpt_id, _from, _pagesize, _totalRows);
            } catch (CNMSException ex) {
                Logger.getLogger(Pagination.class.getName()).log(Level.SEVERE, null, ex);
            }
            if (null != tdata) {
                _to = _from + tdata.getRowCount();
            } else {
                _to = -1;
            }

        }
        // Restarts at page 1 with the new size; an unparseable size falls back to 10. Nothing
        // happens if newpagesize is absent.
        if ("pagesize_drop".equalsIgnoreCase(cmd)) {
            if (null != newpagesize) {
                int _newpagesize = 10;
                try {
                    _newpagesize = Integer.parseInt(newpagesize);
                } catch (NumberFormatException ex) {
                }
                _pageNumber = 1;
                _from = 0;
                _pagesize = _newpagesize;
                try {
                    tdata = Report.getData(rpt_id, _from, _pagesize, _totalRows);
                } catch (CNMSException ex) {
                    Logger.getLogger(Pagination.class.getName()).log(Level.SEVERE, null, ex);
                }
                if (null != tdata) {
                    _to = _from + tdata.getRowCount();
                } else {
                    _to = -1;
                }
            }
        }
        // Asks for totalRows rows from offset 0. The page size sent back equals the rows returned,
        // for example 25, or -1 if the fetch failed.
        if ("showAll".equalsIgnoreCase(cmd)) {
            _pageNumber = 1;
            _from = 0;
            try {
                tdata = Report.getData(rpt_id, _from, _totalRows, _totalRows);
            } catch (CNMSException ex) {
                Logger.getLogger(Pagination.class.getName()).log(Level.SEVERE, null, ex);
            }
            if (null != tdata) {
                _to = _from + tdata.getRowCount();
            } else {
                _to = -1;
            }
            _pagesize = _to;

        }
        // Uses the requested page as given, with offset (page-1)*pagesize; page 4 with size 10
        // starts at offset 30.
        if ("goto_pagebtn".equalsIgnoreCase(cmd)) {
            if (null != gotopagenum) {
                int _gotopagenum = Integer.parseInt(gotopagenum);
                _pageNumber = _gotopagenum;
                
                _from = (_pageNumber - 1) * _pagesize;
                if(_pageNumber == 1)
                    _from = 0;
                
                try {
                    tdata = Report.getData(rpt_id, _from, _pagesize, _totalRows);
                } catch (CNMSException ex) {
                    Logger.getLogger(Pagination.class.getName()).log(Level.SEVERE, null, ex);
                }
                if (null != tdata) {
                    _to = _from + tdata.getRowCount();
                } else {
                    _to = -1;
                }
            }
        }
        // Converts a 1-based inclusive range to an offset and a count. For example, 11..30 gives
        // offset 10 and limit 20. The page number keeps its default of 1, and the page size sent
        // back is the range length.
        if ("custom_records_btn".equalsIgnoreCase(cmd)) {
            if (null != cust_start && null != cust_end) {
                int _cust_start = Integer.parseInt(cust_start);
                int _cust_end = Integer.parseInt(cust_end);
                _from = _cust_start - 1;
                int limit = _cust_end - _cust_start + 1;
                try { 
                    tdata = Report.getData(rpt_id, _from, limit, _totalRows);
                } catch (CNMSException ex) {
                    Logger.getLogger(Pagination.class.getName()).log(Level.SEVERE, null, ex);
                }
                if (null != tdata) {
                    _to = _from + tdata.getRowCount();
                } else {
                    _to = -1;
                }
                _pagesize = limit;
            }
        }
        
        // Reloads the current page. A page size of 0 is treated as show-all and fetches totalRows
        // rows.
        if ("refresh".equalsIgnoreCase(cmd)) {
            _pageNumber = _curpage;
            _from = (_pageNumber - 1) * _pagesize;
            if(_pagesize == 0){
                try {
                    tdata = Report.getData(rpt_id, _from, _totalRows, _totalRows);
                } catch (CNMSException ex) {
                    Logger.getLogger(Pagination.class.getName()).log(Level.SEVERE, null, ex);
                }
            }
            else{
                 try {
                    tdata = Report.getData(rpt_id, _from, _pagesize, _totalRows);
                } catch (CNMSException ex) {
                    Logger.getLogger(Pagination.class.getName()).log(Level.SEVERE, null, ex);
                }
            }
            // Caps the reported page size at the total, then clamps the end. Example: 25 rows,
            // page 3, size 10 gives 30, clamped to 25.
            _pagesize = (_pagesize > _totalRows) ? _totalRows : _pagesize;
            _to = _pageNumber * _pagesize;
            if (_to > _totalRows) {
                _to = _totalRows;
            }
            if (_totalRows == 0) {
                _to = 0;
            }
        }
        // Hands the whole request to SaveReport.save and answers with a plain-text status message.
        // It returns before the settings file is read or any rows are rendered.
        if ("saveReport".equalsIgnoreCase(cmd)) {
            SaveReport sobj = new SaveReport();
            boolean isErr = false;
            String err1 = "";
            try {
                sobj.save(request);

            } catch (CNMSException ex) {
                isErr = true;
                err1 = ex.getMessage();
            }
            String ret = "Report Saved !!";
            if (isErr) {
                ret = "Report Saving Failed ! , Error : " + err1;
            }
            response.setContentType("text/plain");
            response.setHeader("Cache-Control", "no-cache");
            response.getWriter().write(ret);
            return;

        }

        // These hold every setting read back from the report file. They are all kept so the resort
        // branch can write the complete file back, not just the SQL tree.
        String reportType = null;
        SQLTree sqltree = null;
        String suppressColumns = null;
        Map<String, String> renameColumns = null;
        String emptyMsg = null;
        Replacevalue[] repvals = null;
        ToolTipDetails[] tooltips = null;
        Object obj = null;
        Boolean rowHeading = false;
        String rowHeadingCol = null;
        String rowHeadingMsg = null;
        String rowHeadingVar = null;
        HyperlinkDetails[] linkdetails = null;
        IconDetails[] icondetails = null;
        ColorDetails[] colordetails = null;
        String colorsource = null;
        EditCellDetails[] editableCellDetails = null;
        BarGraphDetails[] bardetails = null;
        String barcolorsource = null;
        Map<String, String> barColorMap = null;
        Map<String, String> colorMap = null;
        String[] criticalval = null;
        CheckBoxForm reportForm = null;
        String source = null;
        TableData _tableobj = null;
        String dbID = null;

        FileInputStream fIn = null;
        ObjectInputStream oIn = null;
        String[] hideOnPrint = null;

        try {
            // Object streams carry no field names, so the reads must follow the exact order in
            // which the values were written; a wrong order makes the casts fail. The resort block
            // below writes them back in this same order.
            fIn = new FileInputStream(reportFile(rpt_id));
            oIn = new ObjectInputStream(fIn);
            reportType = (String) oIn.readObject();
            source = (String) oIn.readObject();
            dbID = (String) oIn.readObject();

            // A source of "OBJECT" means a TableData snapshot was stored in place of an SQL tree.
            // In that case sqltree stays null and resort has nothing to change.
            if ("OBJECT".equals(source)) {
                _tableobj = (TableData) oIn.readObject();
            } else {
                sqltree = (SQLTree) oIn.readObject();
            }
            repvals = (Replacevalue[]) oIn.readObject();
            tooltips = (ToolTipDetails[]) oIn.readObject();
            icondetails = (IconDetails[]) oIn.readObject();
            renameColumns = (Map<String, String>) oIn.readObject();
            editableCellDetails = (EditCellDetails[]) oIn.readObject();
            suppressColumns = (String) oIn.readObject();
            emptyMsg = (String) oIn.readObject();
            // rowHeading was stored as a primitive boolean, so it needs readBoolean rather than
            // readObject.
            rowHeading = oIn.readBoolean();
            rowHeadingCol = (String) oIn.readObject();
            rowHeadingMsg = (String) oIn.readObject();
            rowHeadingVar = (String) oIn.readObject();
            reportForm = (CheckBoxForm) oIn.readObject();
            hideOnPrint = (String[]) oIn.readObject();

            // Extra values follow only for these three report class names; any other type stops
            // after hideOnPrint.
            if ("com.ralvovel.nms.csmp.HyperlinkReport".equals(reportType)) {
                linkdetails = (HyperlinkDetails[]) oIn.readObject();
                bardetails = (BarGraphDetails[]) oIn.readObject();
                barcolorsource = (String) oIn.readObject();
                barColorMap = (Map<String, String>) oIn.readObject();
            }
            if ("com.ralvovel.nms.csmp.ColorReport".equals(reportType)) {
                colordetails = (ColorDetails[]) oIn.readObject();
                colorsource = (String) oIn.readObject();
                bardetails = (BarGraphDetails[]) oIn.readObject();
                barcolorsource = (String) oIn.readObject();
                colorMap = (Map<String, String>) oIn.readObject();
                barColorMap = (Map<String, String>) oIn.readObject();
                criticalval = (String[]) oIn.readObject();
            }
            if ("com.ralvovel.nms.csmp.ColorLinkReport".equals(reportType)) {
                linkdetails = (HyperlinkDetails[]) oIn.readObject();
                colordetails = (ColorDetails[]) oIn.readObject();
                colorsource = (String) oIn.readObject();
                bardetails = (BarGraphDetails[]) oIn.readObject();
                barcolorsource = (String) oIn.readObject();
                colorMap = (Map<String, String>) oIn.readObject();
                barColorMap = (Map<String, String>) oIn.readObject();
                criticalval = (String[]) oIn.readObject();
            }

            // The streams are also closed in finally; closing an already closed stream has no
            // effect.
            oIn.close();
            fIn.close();
        } catch (ClassNotFoundException ex) {
            Logger.getLogger(Pagination.class.getName()).log(Level.SEVERE, null, ex);
        } catch (IOException ex) {
            Logger.getLogger(Pagination.class.getName()).log(Level.SEVERE, null, ex);
        } finally {
            if (null != oIn) {

                try {
                    oIn.close();
                } catch (IOException ex) {
                    Logger.getLogger(Pagination.class.getName()).log(Level.SEVERE, null, ex);
                }
            }
            if (null != fIn) {

                try {
                    fIn.close();
                } catch (IOException ex) {
                    Logger.getLogger(Pagination.class.getName()).log(Level.SEVERE, null, ex);
                }
            }
        }

        if ("resort".equalsIgnoreCase(cmd)) {
            // the column goes into the ORDER BY clause as it is, so only a plain column name is taken
            if (null != resort_col && resort_col.matches("[\\w.]+")) {
                // Resorting needs the SQL tree, so reports stored as OBJECT are left unsorted and
                // no rows are fetched.
                if (null != sqltree) {
                    FileOutputStream fOut = null;
                    ObjectOutputStream oOut = null;

                    // Splits the clause on commas and compares the first word of each term with
                    // the column, ignoring case. A bare term gains ASC, ASC flips to DESC, and
                    // anything else flips to ASC. Example: "a ASC, b" resorted on b gives "a ASC,
                    // b ASC"; resorted on a gives "a DESC, b". Terms of three or more words match
                    // but are left unchanged.
                    String orderbyclause = sqltree.getOrderByClause();
                    boolean found = false;
                    if (null != orderbyclause) {
                        String[] cols = orderbyclause.split(",");
                        for (int i = 0; i < cols.length; i++) {
                            String col1 = cols[i];
                            if (null != col1 && col1.trim().split(" ")[0].equalsIgnoreCase(resort_col)) {
                                found = true;
                                String[] tempcol = col1.trim().split(" ");
                                if (tempcol.length == 1) {
                                    col1 = col1 + " ASC";
                                } else if (tempcol.length == 2) {
                                    if (tempcol[1].trim().equalsIgnoreCase("ASC")) {
                                        col1 = tempcol[0] + " DESC";
                                    } else {
                                        col1 = tempcol[0] + " ASC";
                                    }
                                }
                                cols[i] = col1;
                            }
                        }
                        // Rejoins the terms with commas in their original order.
                        orderbyclause = cols[0];
                        StringBuilder buf = new StringBuilder();
                        for (int i = 1; i < cols.length; i++) {
                            buf.append(",").append(cols[i]);
                        }
                        orderbyclause = orderbyclause + buf.toString();
                    }
                    // A column not already in the clause becomes the primary key ascending.
                    // Example: "a DESC" resorted on c gives "c ASC,a DESC"; with no clause at all
                    // it gives just "c ASC".
                    if (!found) {
                        String oldorderbyclause = orderbyclause;
                        orderbyclause = resort_col + " ASC";
                        if (null != oldorderbyclause) {
                            orderbyclause = orderbyclause + ",";
                            orderbyclause = orderbyclause + oldorderbyclause;
                        }
                    }

                    // The new clause is saved to the file before Report.getData is called below
                    // with the same report id.
                    sqltree.setOrderByClause(orderbyclause);
                    try {
                        // Rewrites the whole file in the same order it was read, so the next read
                        // still lines up.
                        fOut = new FileOutputStream(reportFile(rpt_id));
                        oOut = new ObjectOutputStream(fOut);
                        oOut.writeObject(reportType);
                        oOut.writeObject(source);
                        oOut.writeObject(dbID);
                        if ("OBJECT".equals(source)) {
                            oOut.writeObject(_tableobj);

                        } else {
                            oOut.writeObject(sqltree);
                        }
                        oOut.writeObject(repvals);
                        oOut.writeObject(tooltips);
                        oOut.writeObject(icondetails);
                        oOut.writeObject(renameColumns);
                        oOut.writeObject(editableCellDetails);
                        oOut.writeObject(suppressColumns);
                        oOut.writeObject(emptyMsg);
                        oOut.writeBoolean(rowHeading);
                        oOut.writeObject(rowHeadingCol);
                        oOut.writeObject(rowHeadingMsg);
                        oOut.writeObject(rowHeadingVar);
                        oOut.writeObject(reportForm);
                        oOut.writeObject(hideOnPrint);

                        if ("com.ralvovel.nms.csmp.HyperlinkReport".equals(reportType)) {

                            oOut.writeObject(linkdetails);
                            oOut.writeObject(bardetails);
                            oOut.writeObject(barcolorsource);
                            oOut.writeObject(barColorMap);
                        }
                        if ("com.ralvovel.nms.csmp.ColorReport".equals(reportType)) {

                            oOut.writeObject(colordetails);
                            oOut.writeObject(colorsource);
                            oOut.writeObject(bardetails);
                            oOut.writeObject(barcolorsource);
                            oOut.writeObject(colorMap);
                            oOut.writeObject(barColorMap);
                            oOut.writeObject(criticalval);

                        }
                        if ("com.ralvovel.nms.csmp.ColorLinkReport".equals(reportType)) {

                            oOut.writeObject(linkdetails);
                            oOut.writeObject(colordetails);
                            oOut.writeObject(colorsource);
                            oOut.writeObject(bardetails);
                            oOut.writeObject(barcolorsource);
                            oOut.writeObject(colorMap);
                            oOut.writeObject(barColorMap);
                            oOut.writeObject(criticalval);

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
                                Logger.getLogger(Pagination.class.getName()).log(Level.SEVERE, null, ex);
                            }
                        }
                        if (null != fOut) {
                            try {
                                fOut.close();
                            } catch (IOException ex) {
                                Logger.getLogger(Pagination.class.getName()).log(Level.SEVERE, null, ex);
                            }
                        }
                    }

                    // After a resort the view goes back to page 1 with the current page size.
                    _pageNumber = 1;
                    _from = 0;
                    try {
                        tdata = Report.getData(rpt_id, _from, _pagesize, _totalRows);
                    } catch (CNMSException ex) {
                        Logger.getLogger(Pagination.class.getName()).log(Level.SEVERE, null, ex);
                    }
                    if (null != tdata) {
                        _to = _from + tdata.getRowCount();
                    } else {
                        _to = -1;
                    }
                }
            }
        }

        // Holds the indexes of the columns to render, in table order, minus the suppressed ones.
        List<Integer> printIndex = null;

        if (null != tdata) {
            int columnCount = tdata.getColCount();

            printIndex = new ArrayList<Integer>(columnCount);
            for (int i = 0; i < columnCount; i++) {
                printIndex.add(i);
            }
            // Suppressed names are comma-separated and matched without trimming but ignoring case.
            // Names that match no column are ignored.
            if (null != suppressColumns) {
                String[] cols = suppressColumns.split(",");
                for (String col : cols) {
                    int colindex = -1;
                    for (int j = 0; j < columnCount; j++) {
                        if (col.equalsIgnoreCase(tdata.getColumnNames()[j])) {
                            colindex = j;
                            break;
                        }
                    }
                    if (-1 != colindex) {
                        // The cast selects List.remove(Object), which removes the index value
                        // itself rather than the element at that position.
                        printIndex.remove((Integer) colindex);
                    }
                }
            }
        }
        // Turns the 0-based offset into the 1-based number of the first displayed row, for example
        // 20 becomes 21.
        _from = _from + 1;

        if (null == emptyMsg) {
            emptyMsg = "No Data !!!!";
        }
        String old_value = null;
        StringBuilder buf = new StringBuilder();
        // With no rows, or no data at all, a single row spans every column (or one column when
        // tdata is null) and shows the empty message.
        if (null == tdata || tdata.getRowCount() <= 0 || null == printIndex) {
            strbuild.append("<tr><td colspan=\"").append((null == tdata) ? "1" : tdata.getColCount()).append("\">").append(emptyMsg.trim()).append("</td></tr>");
        } else {
            boolean editcell = false;

            // Maps a position in printIndex, meaning a visible column, to an entry in
            // editableCellDetails. If two entries name the same column, the later one wins. Any
            // editable column turns off the per-row input column below.
            HashMap<Integer, Integer> editcellmap = new HashMap<Integer, Integer>();
            if (null != editableCellDetails) {
                for (int i = 0; i < editableCellDetails.length; i++) {
                    for (int j = 0; j < printIndex.size(); j++) {
                        if (tdata.getColumnNames()[printIndex.get(j)].equalsIgnoreCase(editableCellDetails[i].getColumnName())) {
                            editcellmap.put(j, i);
                            editcell = true;
                        }
                    }
                }
            }

            for (int i = 0; i < tdata.getRowCount(); i++) {

                // A heading row is inserted whenever the value in rowHeadingCol differs, ignoring
                // case, from the previous row's value. The message's {0} is replaced with the
                // rowHeadingVar column of the current row, or "NULL" if that column is not found.
                // Example: heading values A, A, B give headings before rows 1 and 3.
                if (rowHeading) {
                    int rhcol = -1;
                    String varMsg = null;
                    if (null != rowHeadingVar) {
                        rowHeadingVar = rowHeadingVar.replace("COL_", "");
                    }
                    for (int ll = 0; ll < tdata.getColCount(); ll++) {
                        if (tdata.getColumnNames()[ll].equalsIgnoreCase(rowHeadingCol)) {
                            rhcol = ll;
                        }
                        if (tdata.getColumnNames()[ll].equalsIgnoreCase(rowHeadingVar)) {
                            varMsg = tdata.getTableData()[i][ll];
                        }
                    }
                    if (rhcol != -1) {
                        String newval = tdata.getTableData()[i][rhcol];
                        // old_value starts as null and carries across rows, so the first row
                        // always gets a heading.
                        if (null == old_value || !(old_value.equalsIgnoreCase(newval))) {
                            old_value = newval;
                            String msg = rowHeadingMsg;
                            if (msg != null) {
                                msg = msg.replace("{0}", null == varMsg ? "NULL" : varMsg);
                                strbuild.append("<tr style=\"background-color:#666; color:#FFF;\"><td style=\"text-align:left;\" colspan=\"").append(printIndex.size()).append("\">").append(msg.trim()).append("</td></tr>");
                            }
                        }
                    } else {
                        // If the heading column does not exist, headings are switched off for the
                        // remaining rows.
                        rowHeading = false;
                    }
                }

                strbuild.append("<tr>");

                for (int j = 0; j < printIndex.size(); j++) {
                    int jindex = printIndex.get(j);
                    strbuild.append("<td");

                    buf.setLength(0);
                    // A null cell value is appended as the text "null".
                    buf.append(tdata.getTableData()[i][jindex]);

                    if (editcell) {
                        int ecindex = -1;
                        try {
                            // A column not in the map yields null; unboxing it throws, the catch
                            // swallows the exception, and ecindex stays -1.
                            ecindex = editcellmap.get(j);
                        } catch (Exception ex) {
                        }

                        if (ecindex != -1) {
                            String org = buf.toString();
                            String hrefurl = editableCellDetails[ecindex].getHref();
                            buf.setLength(0);
                            // Wraps the cell in a form whose id is "row-visibleColumn". Each
                            // parameter becomes a hidden input, and a value starting with COL_ is
                            // replaced by that column's value in the current row; if no column
                            // matches, the literal stays. After the inputs come the original text,
                            // hidden org and href inputs, and an edit icon that calls do_edit.
                            buf.append("<form id=\"").append(i).append("-").append(j).append("\">");

                            Map<String, String> parammap = editableCellDetails[ecindex].getParams();
                            if (null != parammap) {
                                Set<Map.Entry<String, String>> paramset = parammap.entrySet();
                                Iterator<Map.Entry<String, String>> paramiter = paramset.iterator();
                                while (paramiter.hasNext()) {
                                    Map.Entry<String, String> paramentry = paramiter.next();
                                    String tempname = paramentry.getKey();
                                    String tempval = paramentry.getValue();
                                    if (null != tempval && tempval.startsWith("COL_")) {
                                        String tempcolname = tempval.substring(4);
                                        for (int k = 0; k < tdata.getColumnNames().length; k++) {
                                            if (tdata.getColumnNames()[k].equalsIgnoreCase(tempcolname)) {
                                                tempval = tdata.getTableData()[i][k];
                                            }
                                        }
                                    }
                                    buf.append("<input type=\"hidden\" name=\"").append(tempname.trim()).append("\" value=\"").append((null == tempval) ? "" : tempval.trim()).append("\">");
                                }
                            }

                            buf.append("<font>").append(org.trim()).append("</font>").append(" <input type=\"hidden\" name=\"org\" value=\"").append(org.trim()).append("\">").append(" <input type=\"hidden\" name=\"href\" value=\"").append(hrefurl.trim()).append("\">").append("&nbsp;&nbsp;<img src=\"").append(request.getContextPath().trim()).append("/resources/imgs/edit.png\" height=\"20px\" width=\"20px\" onClick=\"do_edit(this);\"/>");
                            strbuild.append(" style=\"text-align:left;width:250px;\"");
                            buf.append("</form>");

                        }
                    }

                    // Print-hiding names are compared case-sensitively, unlike the other column
                    // lookups. Each match adds the hideOnPrint class.
                    if (null != hideOnPrint) {
                        for (int hidecnt = 0; hidecnt < hideOnPrint.length; hidecnt++) {
                            if (tdata.getColumnNames()[jindex].equals(hideOnPrint[hidecnt])) {
                                strbuild.append(" class = \"hideOnPrint\" ");
                            }
                        }
                    }

                    strbuild.append(">");
                    strbuild.append(buf.toString().trim());
                    strbuild.append("</td>");
                }

                // Adds one input per row only when no column is editable. A value of the form
                // COL_name, matched case-sensitively, takes that row's cell with any tags stripped
                // by the non-greedy pattern.
                if (null != reportForm && !editcell) {
                    String inputtype = reportForm.getInputtype();
                    String onclickcode = (null == reportForm.getOnclickHandler()) ? "" : "onclick=\" return " + reportForm.getOnclickHandler()+ "(this);\"";
                    String iname = reportForm.getInputname();
                    String ival = reportForm.getInputvalue();
                    if (null != ival && ival.startsWith("COL_")) {
                        String cname = ival.substring(4);
                        for (int x = 0; x < tdata.getColCount(); x++) {
                            if (cname.equals(tdata.getColumnNames()[x])) {
                                ival = tdata.getTableData()[i][x];
                                ival = ival.replaceAll("\\<.*?\\>", "");
                            }
                        }
                    }
                    strbuild.append("<td>");
                    strbuild.append("<input name=\"").append(iname).append("\" value=\"").append(ival).append("\" type=\"").append(inputtype).append("\" ").append(onclickcode).append("/>");
                    strbuild.append("</td>");
                }
                strbuild.append("</tr>");
            }
        }
        // An empty result or a failed fetch reports the range as 0 to 0.
        if (_to == 0 || _to == -1) {
            _from = 0;
            _to = 0;
        }
        // Special characters are replaced by tokens so the markup can be embedded in the quoted response value
        String tdatastr = strbuild.toString();
        // Control characters, including newline, return and tab, are removed before the quote and
        // slash tokens are applied.
        tdatastr = tdatastr.replaceAll("\\p{Cntrl}", "");
        tdatastr = tdatastr.replaceAll("\'", "SINGLEQOUTE;");
        tdatastr = tdatastr.replaceAll("\"", "DOUBLEQOUTE;");
        tdatastr = tdatastr.replaceAll("/", "FORWARDSLASH;");
        tdatastr = tdatastr.replaceAll("\n", "NEWLINECHAR;");
        tdatastr = tdatastr.replaceAll("\r", "RETURNCAR;");
        tdatastr = tdatastr.replaceAll("\\\\", "BACKSLASH;");
        tdatastr = tdatastr.replaceAll("\t", "HORIZONTALTAB;");

        // Each item is a single-quoted name/value pair, and the tableData value relies on the
        // token replacements above to stay inside its quotes. A comma follows the last item too.
        String retmessage = "{identifier:'name',items:"
                + "["
                + "{'name':'pagenum','value':'" + _pageNumber + "'},"
                + "{'name':'from','value':'" + _from + "'},"
                + "{'name':'to','value':'" + _to + "'},"
                + "{'name':'totalrows','value':'" + _totalRows + "'},"
                + "{'name':'pagesize','value':'" + _pagesize + "'},"
                + "{'name':'tableData','value':'" + tdatastr + "'},"
                + "]"
                + "}";
        // no-cache keeps clients from reusing an earlier page's answer for the same request.
        response.setContentType("text/plain");
        response.setHeader("Cache-Control", "no-cache");
        response.getWriter().write(retmessage);
    }

    @Override
    protected void doHead(HttpServletRequest req, HttpServletResponse resp) throws ServletException, IOException {
        super.doHead(req, resp);
    }

    @Override
    protected void doOptions(HttpServletRequest req, HttpServletResponse resp) throws ServletException, IOException {
        super.doOptions(req, resp);
    }

    /**
     * GET is handled exactly like POST, so the same parameters may come in a query string.
     */
    @Override
    protected void doGet(HttpServletRequest req, HttpServletResponse resp) throws ServletException, IOException {
        doPost(req, resp);
    }

    @Override
    protected void doPut(HttpServletRequest req, HttpServletResponse resp) throws ServletException, IOException {
        super.doPut(req, resp);
    }

    @Override
    protected void doTrace(HttpServletRequest req, HttpServletResponse resp) throws ServletException, IOException {
        super.doTrace(req, resp);
    }

    /**
     * Delegates to HttpServlet, which dispatches to the do methods by HTTP method.
     */
    @Override
    protected void service(HttpServletRequest req, HttpServletResponse resp) throws ServletException, IOException {
        super.service(req, resp);
    }

    /**
     * Delegates to HttpServlet, which casts to the HTTP types and calls the protected service
     * above.
     */
    @Override
    public void service(ServletRequest req, ServletResponse res) throws ServletException, IOException {
        super.service(req, res);
    }

}
