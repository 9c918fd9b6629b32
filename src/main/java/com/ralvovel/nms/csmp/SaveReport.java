/*
 * Rebuilds a saved report's settings from a serialized file named after the report id under the
 * configured SQL save folder. It merges the request's extra hidden columns, rebuilds the SQL text
 * from the stored query tree, and inserts the result as one JSON row into CSMPAF_SAVED_REPORT. The
 * file is read and closed before any database work. A read failure therefore ends the save with a
 * CNMSGenericException and inserts nothing.
 */
package com.ralvovel.nms.csmp;

import com.ralvovel.nms.ConfigManager;
import com.ralvovel.nms.SQLTree;
import com.ralvovel.nms.TableData;
import com.ralvovel.nms.exceptions.CNMSException;
import com.ralvovel.nms.exceptions.CNMSGenericException;
import com.google.gson.Gson;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.ObjectInputStream;
import java.util.Map;

import javax.servlet.http.HttpServletRequest;

public class SaveReport {

    /**
     * The request supplies rptID, reportName, header, the multi-valued extraHidden and the remote
     * user. All of these feed the saved row, and rptID also picks the .ser file.
     */
    public void save(HttpServletRequest request) throws CNMSException {
        System.out.println("Inside Save Report ..................");

        String rpt_id = request.getParameter("rptID");
        String reportName = request.getParameter("reportName");
        String header = request.getParameter("header");

        String createdby = request.getRemoteUser();
        String[] extraHidden = request.getParameterValues("extraHidden");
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
        String criticalVal[] = null;
        CheckBoxForm reportForm = null;
        String[] hideonPrint = null;
        String dbID = null;
        String reportType = null;
        String suppressCols = null;
        String emptyMsg = null;
        SQLTree deserTree = null;

        try {
            String savePath = ConfigManager.getValue("SQL_SAVE_PATH");
            File serFile = new File(savePath + "/" + rpt_id + ".ser");
            // The id comes from the request, so the resolved file must stay inside the save
            // folder. An id such as ../other resolves elsewhere and is refused before any file is
            // opened.
            if (!isInside(new File(savePath + "/"), serFile)) {
                throw (new CNMSGenericException("Invalid report id : " + rpt_id));
            }
            fIn = new FileInputStream(serFile);
            oIn = new ObjectInputStream(fIn);

            // The first object names the report class, and the four comparisons below decide which
            // extra blocks of fields follow later in the stream. A type matching none of the three
            // extended kinds, PlainReport included, reads only the common fields and leaves link,
            // color, bar and critical values null.
            reportType = (String) oIn.readObject();

            boolean flag_plainRpt = false;
            boolean flag_hyperlinkRpt = false;
            boolean flag_colorRpt = false;
            boolean flag_colorlinkRpt = false;

            if ("com.ralvovel.nms.csmp.PlainReport".equals(reportType)) {
                flag_plainRpt = true;
            }
            if ("com.ralvovel.nms.csmp.HyperlinkReport".equals(reportType)) {
                flag_hyperlinkRpt = true;
            }
            if ("com.ralvovel.nms.csmp.ColorReport".equals(reportType)) {
                flag_colorRpt = true;
            }
            if ("com.ralvovel.nms.csmp.ColorLinkReport".equals(reportType)) {
                flag_colorlinkRpt = true;
            }

            String source = (String) oIn.readObject();
            dbID = (String) oIn.readObject();

            // Each branch consumes exactly one object so that later reads stay aligned. Only the
            // non-OBJECT branch yields the query tree used to build the SQL; otherwise deserTree
            // stays null.
            if ("OBJECT".equals(source)) {
                TableData temp = (TableData) oIn.readObject();
            } else {
                deserTree = (SQLTree) oIn.readObject();
            }

            // These reads must match the writer's order exactly. Each readObject takes the next
            // item, so one missing or swapped read shifts every later cast.
            repvals = (Replacevalue[]) oIn.readObject();
            tooltips = (ToolTipDetails[]) oIn.readObject();
            iconinfo = (IconDetails[]) oIn.readObject();
            renameColumns = (Map) oIn.readObject();
            editcellinfo = (EditCellDetails[]) oIn.readObject();
            suppressCols = (String) oIn.readObject();
            emptyMsg = (String) oIn.readObject();
            // A primitive boolean sits between the empty message and the row head strings and has
            // to be consumed to reach them.
            oIn.readBoolean();
            String rowHead_col = (String) oIn.readObject();
            String rowHead_msg = (String) oIn.readObject();
            String rowHead_var = (String) oIn.readObject();
            reportForm = (CheckBoxForm) oIn.readObject();
            hideonPrint = (String[]) oIn.readObject();
            // Hyperlink reports add link details plus bar details and bar colors, but no color
            // details, color map or critical values.
            if (flag_hyperlinkRpt) {
                linkDetails = (HyperlinkDetails[]) oIn.readObject();
                barDetails = (BarGraphDetails[]) oIn.readObject();
                barcolorsource = (String) oIn.readObject();
                barcolorMap = (Map) oIn.readObject();
            }
            if (flag_colorRpt) {
                colorInfo = (ColorDetails[]) oIn.readObject();
                colorsource = (String) oIn.readObject();
                barDetails = (BarGraphDetails[]) oIn.readObject();
                barcolorsource = (String) oIn.readObject();
                colorMap = (Map) oIn.readObject();
                barcolorMap = (Map) oIn.readObject();
                criticalVal = (String[]) oIn.readObject();
            }

            // ColorLink reports carry the link details first, then the same block a color report
            // has.
            if (flag_colorlinkRpt) {
                linkDetails = (HyperlinkDetails[]) oIn.readObject();
                colorInfo = (ColorDetails[]) oIn.readObject();
                colorsource = (String) oIn.readObject();
                barDetails = (BarGraphDetails[]) oIn.readObject();
                barcolorsource = (String) oIn.readObject();
                colorMap = (Map) oIn.readObject();
                barcolorMap = (Map) oIn.readObject();
                criticalVal = (String[]) oIn.readObject();
            }



            oIn.close();
            fIn.close();

        } catch (ClassNotFoundException ex) {
            throw new CNMSGenericException(ex.getMessage());
        } catch (IOException ex) {
            throw new CNMSGenericException(ex.getMessage());
        } finally {
            // Runs on every path, including when a read throws before the explicit close. Close
            // errors are ignored so they do not replace the exception already propagating.
            if (null != oIn) {
                try {
                    oIn.close();
                } catch (IOException ex) {
                }
            }
            if (null != fIn) {
                try {
                    fIn.close();
                } catch (IOException ex) {
                }
            }
        }

        DBSerializeObject dbobj = new DBSerializeObject();
        // Appends the extra hidden names to the stored comma list. Example: stored A,B with extra
        // C,D becomes A,B, then A,B,C,D, and the substring drops that last comma to give A,B,C,D.
        // A null stored list starts empty, giving C,D.
        if ((null != extraHidden) && (extraHidden.length > 0)) {
            if (null == suppressCols) {
                suppressCols = "";
            }
            if (suppressCols.length() > 0) {
                suppressCols += ",";
            }
            for (int i = 0; i < extraHidden.length; i++) {
                suppressCols += extraHidden[i];
                suppressCols += ",";
            }
            suppressCols = suppressCols.substring(0, suppressCols.length() - 1);
        }

        String sqlsave = Report.constructQuery(deserTree);
        // Both quote kinds in the rebuilt SQL are swapped for text markers before it goes into the
        // JSON. The quote is the only regex character in each pattern here.
        sqlsave = sqlsave.replaceAll("\"", "&DOUBLEQOUTE;");
        sqlsave = sqlsave.replaceAll("\'", "&SINGLEQOUTE;");

        dbobj.setReportType(reportType);
        dbobj.setSql(sqlsave);
        dbobj.setRepvals(repvals);
        dbobj.setTipdetails(tooltips);
        dbobj.setIcondetails(iconinfo);
        dbobj.setRenameColumns(renameColumns);
        dbobj.setEditCellinfo(editcellinfo);
        dbobj.setSuppressColNames(suppressCols);
        dbobj.setEmptyMsg(emptyMsg);
        dbobj.setDbID(dbID);
        dbobj.setColorMap(colorMap);
        dbobj.setLinkDetails(linkDetails);
        dbobj.setColorInfo(colorInfo);
        dbobj.setColorsource(colorsource);
        // Tooltips and icon info are each set under two setter names, so both properties carry the
        // same arrays.
        dbobj.setTooltips(tooltips);
        dbobj.setIconinfo(iconinfo);
        dbobj.setBarDetails(barDetails);
        dbobj.setBarcolorsource(barcolorsource);
        dbobj.setBarcolorMap(barcolorMap);
        dbobj.setCriticalVal(criticalVal);
        dbobj.setReportForm(reportForm);
        dbobj.setHideonPrint(hideonPrint);

        Gson gobj = new Gson();
        String str1 = gobj.toJson(dbobj);

        System.out.println("Object to serialize is : " + str1);
        System.out.println("Lenght is : " + str1.length());
        DatabaseManager dbmgr = ConfigManager.getDatabaseManager(dbID);
        // JSON longer than 3999 characters is refused before the insert; exactly 3999 still
        // passes.
        if (str1.length() > 3999) {
            throw (new CNMSGenericException("Report Cannot be Saved , Size exceeded"));
        }
        // Each text value goes through escape, while the timestamp is dbmgr.sysdate() spliced in
        // unquoted. A null value stays null through escape and concatenates as the text null
        // inside quotes.
        String sql = "insert into CSMPAF_SAVED_REPORT "
                + "(report_id, report_name,  report_data, report_header, createdby, createdOn) "
                + "values('" + escape(rpt_id) + "', '" + escape(reportName) + "', '" + escape(str1) + "', '"
                + escape(header) + "', "
                + "'" + escape(createdby) + "', " + dbmgr.sysdate() + ")";

        try {
            dbmgr.write(sql);
        } catch (CNMSException ex) {
            // Database errors are rewrapped using the original exception's getDetails text as the
            // new message.
            throw (new CNMSGenericException(ex.getDetails()));
        }
    }

    // Checks that a file resolves to a location within the given folder
    private static boolean isInside(File baseDir, File file) throws IOException {
        // Canonical paths resolve dot segments and links, and an IOException from here surfaces
        // from save as a CNMSGenericException. Adding the separator makes a sibling such as
        // /data/sqlx fail the prefix test against /data/sql.
        String base = baseDir.getCanonicalPath();
        if (!base.endsWith(File.separator)) {
            base += File.separator;
        }
        return file.getCanonicalPath().startsWith(base);
    }

    // Doubles single quotes so a value can sit safely inside an SQL string literal
    private static String escape(String value) {
        // Example: O'Brien becomes O''Brien.
        return null == value ? null : value.replace("'", "''");
    }
}
