/*
 * Turns a saved report, named by the rptID parameter, into a downloadable spreadsheet, a signed
 * PDF or a printable HTML page, chosen by the exporttype parameter. doGet and doPost read the same
 * parameters, flatten the hidden-column list, restore ampersands in the header and footer, and
 * pass everything to one of five private export methods. The single-page exports fetch one slice
 * of rows through Report.getData. The whole-report exports either call Report.getData page by page
 * or reopen the serialized report file located by reportFile for each page and rebuild the rows
 * from it. Most paths hide columns by their tag-stripped names, and each output ends with a line
 * giving the generation time and the remote user.
 */
package com.ralvovel.nms.csmp;

import com.ralvovel.nms.ConfigManager;
import com.ralvovel.nms.DeserializeReport;
import com.ralvovel.nms.SQLTree;
import com.ralvovel.nms.TableData;
import com.ralvovel.nms.exceptions.CNMSException;
import com.ralvovel.nms.exceptions.CNMSGenericException;
import com.lowagie.text.Document;
import com.lowagie.text.DocumentException;
import com.lowagie.text.Paragraph;
import com.lowagie.text.Rectangle;
import com.lowagie.text.pdf.PdfPCell;
import com.lowagie.text.pdf.PdfPRow;
import com.lowagie.text.pdf.PdfPTable;
import com.lowagie.text.pdf.PdfReader;
import com.lowagie.text.pdf.PdfSignatureAppearance;
import com.lowagie.text.pdf.PdfStamper;
import com.lowagie.text.pdf.PdfWriter;

import java.awt.Color;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.ObjectInputStream;
import java.io.PrintWriter;
import java.security.KeyStore;
import java.security.KeyStoreException;
import java.security.NoSuchAlgorithmException;
import java.security.PrivateKey;
import java.security.UnrecoverableKeyException;
import java.security.cert.Certificate;
import java.security.cert.CertificateException;
import java.text.Format;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.Iterator;
import java.util.concurrent.ThreadLocalRandom;
import java.util.logging.Level;
import java.util.logging.Logger;

import javax.servlet.ServletException;
import javax.servlet.ServletRequest;
import javax.servlet.ServletResponse;
import javax.servlet.http.HttpServlet;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.apache.poi.ss.usermodel.BorderStyle;
import org.apache.poi.ss.usermodel.Cell;
import org.apache.poi.ss.usermodel.CellStyle;
import org.apache.poi.ss.usermodel.CreationHelper;
import org.apache.poi.ss.usermodel.Font;
import org.apache.poi.ss.usermodel.IndexedColors;
import org.apache.poi.ss.usermodel.Row;
import org.apache.poi.ss.util.CellRangeAddress;
import org.apache.poi.xssf.streaming.SXSSFSheet;
import org.apache.poi.xssf.streaming.SXSSFWorkbook;

/**
 * Has no instance fields; every value a request needs is read from its parameters or configuration
 * and passed down as method arguments, so the export methods share nothing between calls.
 */
public class Export extends HttpServlet {

    /**
     * Left to HttpServlet's default, which answers DELETE with a method-not-allowed or bad-request
     * status instead of running any export.
     */
    @Override
    protected void doDelete(HttpServletRequest req, HttpServletResponse resp) throws ServletException, IOException {
        super.doDelete(req, resp);
    }

    /**
     * Entry point for GET. It reads the export options as raw strings, turns the hiddenCols values
     * into an array, restores ampersands in the header and footer, then hands everything to the
     * method chosen by exporttype. Each export method parses the numeric options itself and falls
     * back to defaults when parsing fails.
     */
    protected void doGet(HttpServletRequest request, HttpServletResponse response) throws ServletException, IOException {
        String sqlId = request.getParameter("rptID");
        String pageNum = request.getParameter("pagenum");
        // GET takes the page size from printpagesize, whereas doPost reads it from pagesize; the
        // other parameter names match.
        String pagesize = request.getParameter("printpagesize");
        String paginate = request.getParameter("paginate");
        String totalRows = request.getParameter("totalRows");
        String printfilename = request.getParameter("printfilename");
        // Parameter values are echoed to standard output, not to the logger.
        System.out.println("Input RPTID : " + sqlId);
        System.out.println("Input PageNum : " + pageNum);
        System.out.println("Input pagesize : " + pagesize);
        System.out.println("Input paginate : " + paginate);
        System.out.println("Input totalRows : " + totalRows);
        System.out.println("Input printFileName : " + printfilename);
        // A missing or empty printfilename becomes report, so an absent parameter gives download
        // names beginning report_ instead of starting with an underscore.
        if (printfilename == null || "".equals(printfilename)) {
            printfilename = "report";
        }
        String printHeader = request.getParameter("header");
        String printFooter = request.getParameter("footer");
        // hiddenCols may arrive several times, and each value may hold a comma-separated list;
        // both levels are flattened into hCols, so the values A,B and C give A, B, C. split does
        // not trim, so A, B yields a second entry with a leading space, which will not match a
        // column named B.
        String[] _hiddenColsarr = request.getParameterValues("hiddenCols");
        ArrayList<String> hCols = new ArrayList<String>();
        if (null != _hiddenColsarr) {
            for (String _hidCols : _hiddenColsarr) {
                String[] tmp = _hidCols.split(",");
                for (String _hcls : tmp) {
                    if (!hCols.contains(_hidCols)) {
                        hCols.add(_hcls);
                    }
                }
            }
        }
        // An empty list leaves hiddencols null rather than a zero-length array; every export
        // method turns null into zero hidden columns through its hiddenlen check.
        String[] hiddencols = null;
        if (!hCols.isEmpty()) {
            hiddencols = new String[hCols.size()];
            int index = 0;
            for (String hcol : hCols) {
                hiddencols[index++] = hcol;
            }
        }
        // exporttype picks the output. The matching below ignores case, and a value that matches
        // none of the five names leaves the response without a body.
        String exptype = request.getParameter("exporttype");
        // A header sent with &amp; gets a plain ampersand back and is trimmed before any export
        // sees it. The replace is literal, so other entities such as &lt; pass through unchanged
        // here.
        if (null != printHeader) {
            printHeader = printHeader.replace("&amp;", "&");
            printHeader = printHeader.trim();
        }
        if (null != printFooter) {
            printFooter = printFooter.replace("&amp;", "&");
            printFooter = printFooter.trim();
        }
        // Each branch logs a CNMSException at SEVERE and returns normally, so the exception does
        // not reach the container, and the client receives whatever the export wrote before it
        // failed.
        if ("expall".equalsIgnoreCase(exptype)) {
            try {
                exportAll(request, response, sqlId, printfilename, pagesize, totalRows, hiddencols, printHeader, printFooter);
            } catch (CNMSException ex) {
                Logger.getLogger(Export.class.getName()).log(Level.SEVERE, null, ex);
            }
        } else if ("expsingle".equalsIgnoreCase(exptype)) {
            try {
                exportSingle(request, response, sqlId, printfilename, pagesize, totalRows, hiddencols, printHeader, printFooter, pageNum, paginate);
            } catch (CNMSException ex) {
                Logger.getLogger(Export.class.getName()).log(Level.SEVERE, null, ex);
            }
        } else if ("printAll".equalsIgnoreCase(exptype)) {
            try {
                printAll(request, response, sqlId, printfilename, pagesize, totalRows, hiddencols, printHeader, printFooter);
            } catch (CNMSException ex) {
                Logger.getLogger(Export.class.getName()).log(Level.SEVERE, null, ex);
            }
        } else if ("pdfsingle".equalsIgnoreCase(exptype)) {
            try {
                exportPdfSingle(request, response, sqlId, printfilename, pagesize, totalRows, hiddencols, printHeader, printFooter, pageNum, paginate);
            } catch (CNMSException ex) {
                Logger.getLogger(Export.class.getName()).log(Level.SEVERE, null, ex);
            }
        } else if ("pdfAll".equalsIgnoreCase(exptype)) {
            try {
                exportPdfAll(request, response, sqlId, printfilename, pagesize, totalRows, hiddencols, printHeader, printFooter);
            } catch (CNMSException ex) {
                Logger.getLogger(Export.class.getName()).log(Level.SEVERE, null, ex);
            }
        }
    }

    /**
     * Writes one page of the report, or the whole report when paginate is false, as a workbook
     * with a single sheet named Demo. Rows come from one Report.getData call, whose start offset
     * is computed from pagenum and pagesize. The sheet holds an optional heading, a
     * generation-time line, a blank spacer, the column titles, the data rows, a blank row, an
     * extra blank row when a footer is given, and a closing line naming the user. Numeric and date
     * columns become typed cells and all others become text.
     */
    private void exportSingle(HttpServletRequest request, HttpServletResponse response, String sqlId, String printfilename, String pagesize,
            String totalRows, String[] hiddencols, String printHeader, String printFooter, String pageNum, String paginate) throws CNMSException {
        try {
            Date dater = new Date();
            SimpleDateFormat myDateFormat = new SimpleDateFormat("yyyy-MM-dd_HH-mm-ss");
            String dates = myDateFormat.format(dater);
            String tag = "";

            // making sure random long is positive
            long ranlong;
            // Draws until nextLong is non-negative, so its decimal form has no leading minus sign.
            // Roughly half of the draws are rejected, and the loop body is empty because the
            // assignment in the condition does the work.
            while ((ranlong = ThreadLocalRandom.current().nextLong()) < 0) {
            }
            // Pauses one millisecond before the name is built. An interrupt during the pause is
            // caught and Thread.interrupted is called, so the method carries on rather than
            // abandoning the download.
            try {
                Thread.sleep(1);
            } catch (InterruptedException ex) {
                Thread.interrupted();
            }
            tag = tag + ranlong;
            // The first eight characters of the number form the tag, which keeps names short while
            // making two downloads in the same second unlikely to share a name. A nineteen-digit
            // long, for instance, keeps only its leading eight digits.
            tag = tag.substring(0, 8);
            // The name joins the requested prefix, the tag and a timestamp whose pattern uses
            // underscores and hyphens, so it holds no colons. This gives a name of the form
            // report_12345678_ followed by the date, the time and .xls.
            String fname = printfilename + "_" + tag + "_" + dates + ".xls";

            // The content type and the attachment header are set before anything is written,
            // because headers can no longer change once workbook.write at the end has committed
            // the response.
            response.setContentType("application/vnd.ms-excel");
            response.setHeader("Content-Disposition", "attachment;filename=\"" + fname + "\"");
            // SXSSFWorkbook streams rows: only a window of recent rows stays in memory and older
            // ones are flushed to temporary files, which dispose removes after the workbook has
            // been written.
            SXSSFWorkbook workbook = new SXSSFWorkbook();
            SXSSFSheet sheet = workbook.createSheet("Demo");

            // Defaults apply when a parameter is missing or not an integer: page 1, 10 rows per
            // page and -1 total rows. Each parse failure is only logged, so a bad value does not
            // stop the export.
            int _pagenum = 1;
            int _pagesize = 10;
            int _totalRows = -1;
            try {
                _pagenum = Integer.parseInt(pageNum);
            } catch (NumberFormatException ex) {
                Logger.getLogger(Export.class.getName()).log(Level.SEVERE, "PageNumber is not in correct format ...starting with first page!!!");
            }
            try {
                _pagesize = Integer.parseInt(pagesize);
            } catch (NumberFormatException ex) {
                Logger.getLogger(Export.class.getName()).log(Level.SEVERE, "PageSize is not in correct format ...starting with 10 Records on each page!!");
            }
            try {
                _totalRows = Integer.parseInt(totalRows);
            } catch (NumberFormatException ex) {
                Logger.getLogger(Export.class.getName()).log(Level.SEVERE, "PageSize is not in correct format ...starting with 10 Records on each page!!");
            }

            // Offset of the first row of the requested page; any page number at or below 1 starts
            // at row 0. With pagenum 3 and pagesize 25 the start is (3 - 1) * 25 = 50, so rows 50
            // to 74 are requested.
            int _start = 0;
            if (_pagenum <= 1) {
                _start = 0;
            } else {
                _start = (_pagenum - 1) * _pagesize;
            }
            // When paginate is false the whole report is wanted: the start resets to 0 and the
            // page size becomes the total, so totalRows 240 asks for rows 0 to 239 in one call. If
            // totalRows failed to parse, the page size passed on is -1.
            if ("false".equalsIgnoreCase(paginate)) {
                _start = 0;
                _pagesize = _totalRows;
            }
            // DeserializeReport is built from the same report id to get the report's own
            // empty-data message; when none is set, the fixed text NO DATA AVAILABLE is used.
            DeserializeReport deser = new DeserializeReport(sqlId);
            String _emptyMsg = deser.getEmptyMsg();
            if (null == _emptyMsg) {
                _emptyMsg = "NO DATA AVAILABLE";
            }

            int hiddenlen = (null == hiddencols) ? 0 : hiddencols.length;
            // This single call supplies every data row of the workbook; nothing else is read
            // afterwards, so the sheet holds at most the rows it returns.
            TableData pdata = Report.getData(sqlId, _start, _pagesize, _totalRows);
            String[] colnames = pdata.getColumnNames();
            // printIndex keeps the positions of the visible columns in their original order. A
            // column is hidden when its name, after everything between angle brackets is removed,
            // equals a hiddencols entry exactly. With names <b>Id</b>, Name and Age and the hidden
            // entry Id, printIndex becomes 1, 2 and the sheet gets two columns.
            ArrayList<Integer> printIndex = new ArrayList<Integer>(1);
            for (int i = 0; i < colnames.length; i++) {
                String todisp = colnames[i].replaceAll("\\<.*?\\>", "");
                boolean showflag = true;
                for (int j = 0; j < hiddenlen; j++) {
                    if (todisp.equals(hiddencols[j])) {
                        showflag = false;
                    }
                }
                if (showflag) {
                    printIndex.add(i);
                }
            }
            // cols is the visible column count. Each merged row below spans columns 0 to cols - 1,
            // and no merge is made when cols is 1 or 0.
            int cols = printIndex.size();
            int headerColumn = 0;
            int rowindex = 0;

            // Date cells get this style so they show as date and time rather than as a serial
            // number; the pattern is year first, however the source text was ordered.
            CellStyle celldateStyle = workbook.createCellStyle();

            CreationHelper createHelper = workbook.getCreationHelper();
            celldateStyle.setDataFormat(
                    createHelper.createDataFormat().getFormat("yyyy-MM-dd hh:mm:ss"));

            // Three fonts and three styles are created once and shared by all cells: the large
            // Courier heading, the bold column titles and plain text. Each createCellStyle call
            // adds an entry to the workbook's style table, so reusing these keeps that table
            // small.
            Font headerFont = workbook.createFont();
            headerFont.setBold(true);
            headerFont.setFontHeightInPoints((short) 18);
            headerFont.setFontName("Courier New");

            Font tHeadFont = workbook.createFont();
            tHeadFont.setBold(true);
            tHeadFont.setFontHeightInPoints((short) 14);
            tHeadFont.setFontName("Times New Roman");

            Font normalFont = workbook.createFont();
            normalFont.setBold(false);
            normalFont.setFontHeightInPoints((short) 12);
            normalFont.setFontName("Times New Roman");

            CellStyle hFormat = workbook.createCellStyle();
            hFormat.setFont(headerFont);
            hFormat.setBorderTop(BorderStyle.HAIR);
            hFormat.setBorderBottom(BorderStyle.HAIR);
            hFormat.setBorderLeft(BorderStyle.HAIR);
            hFormat.setBorderRight(BorderStyle.HAIR);
            hFormat.setTopBorderColor(IndexedColors.GREY_40_PERCENT.getIndex());
            hFormat.setLeftBorderColor(IndexedColors.GREY_40_PERCENT.getIndex());
            hFormat.setRightBorderColor(IndexedColors.GREY_40_PERCENT.getIndex());
            hFormat.setBottomBorderColor(IndexedColors.GREY_40_PERCENT.getIndex());

            CellStyle tHeadFormat = workbook.createCellStyle();
            tHeadFormat.setFont(tHeadFont);
            tHeadFormat.setBorderTop(BorderStyle.HAIR);
            tHeadFormat.setBorderBottom(BorderStyle.HAIR);
            tHeadFormat.setBorderLeft(BorderStyle.HAIR);
            tHeadFormat.setBorderRight(BorderStyle.HAIR);
            tHeadFormat.setTopBorderColor(IndexedColors.GREY_25_PERCENT.getIndex());
            tHeadFormat.setLeftBorderColor(IndexedColors.GREY_25_PERCENT.getIndex());
            tHeadFormat.setRightBorderColor(IndexedColors.GREY_25_PERCENT.getIndex());
            tHeadFormat.setBottomBorderColor(IndexedColors.GREY_25_PERCENT.getIndex());

            CellStyle normalFormat = workbook.createCellStyle();
            normalFormat.setFont(normalFont);
            normalFormat.setBorderTop(BorderStyle.HAIR);
            normalFormat.setBorderBottom(BorderStyle.HAIR);
            normalFormat.setBorderLeft(BorderStyle.HAIR);
            normalFormat.setBorderRight(BorderStyle.HAIR);
            normalFormat.setTopBorderColor(IndexedColors.GREY_40_PERCENT.getIndex());
            normalFormat.setLeftBorderColor(IndexedColors.GREY_40_PERCENT.getIndex());
            normalFormat.setRightBorderColor(IndexedColors.GREY_40_PERCENT.getIndex());
            normalFormat.setBottomBorderColor(IndexedColors.GREY_40_PERCENT.getIndex());

            System.out.println("ROW Index before printHeader" + rowindex);
            // The optional heading takes row 0 with its HTML tags removed. rowindex advances only
            // when the heading is written, so without one the generation line starts at row 0.
            if (null != printHeader) {
                Row row = sheet.createRow(rowindex);
                Cell cell = row.createCell(headerColumn);
                cell.setCellStyle(hFormat);
                cell.setCellValue(printHeader.replaceAll("\\<.*?\\>", ""));
                if (cols > 1) {
                    CellRangeAddress addr1 = new CellRangeAddress(rowindex, rowindex, 0, cols - 1);
                    sheet.addMergedRegion(addr1);
                }
                rowindex++;
            }

            System.out.println("after printheader rowindex : " + rowindex);
            Date dateobj = new Date();
            Format formatter = new SimpleDateFormat("dd-MM-yyyy HH:mm:ss");
            String dateString = formatter.format(dateobj);
            // The generation time is printed day first, unlike the year-first date-cell style;
            // this line is row 1 with a heading and row 0 without one.
            Row row1 = sheet.createRow(rowindex);
            Cell cell1 = row1.createCell(headerColumn);
            cell1.setCellStyle(normalFormat);
            cell1.setCellValue("Report Generated at : " + dateString);
            if (cols > 1) {
                CellRangeAddress addr2 = new CellRangeAddress(rowindex, rowindex, 0, cols - 1);
                sheet.addMergedRegion(addr2);
            }
            rowindex++;
            System.out.println("empty rows coming :" + rowindex);
            // A blank merged row separates the preamble from the table.
            Row row2 = sheet.createRow(rowindex);
            Cell cell2 = row2.createCell(headerColumn);
            cell2.setCellValue("");
            if (cols > 1) {
                CellRangeAddress addr3 = new CellRangeAddress(rowindex, rowindex, 0, cols - 1);
                sheet.addMergedRegion(addr3);
            }

            rowindex++;
            System.out.println("Header coming : " + rowindex);
            // Column titles go in the next row, one cell per visible column, numbered from 0
            // whatever the column's original position. Tags are stripped first, then &nbsp;
            // becomes a space and the escaped &lt;/br&gt; text is dropped, so First&nbsp;Name
            // shows as First Name.
            Row row3 = sheet.createRow(rowindex);
            for (int i = 0; i < printIndex.size(); i++) {
                int index = printIndex.get(i);
                String todisp = colnames[index].replaceAll("\\<.*?\\>", "");
                todisp = todisp.replaceAll("&nbsp;", " ");
                todisp = todisp.replaceAll("&lt;/br&gt;", "");
                Cell cell3 = row3.createCell(i);
                cell3.setCellValue(todisp);
                cell3.setCellStyle(tHeadFormat);
            }
            rowindex++;
            System.out.println("After header : " + rowindex);

            // row4 is created before the loop, and each pass creates the row for the next record
            // at its end, so the first record lands directly under the titles. With titles on row
            // 3 and two records, the data fills rows 4 and 5, and the last pass creates row 6
            // empty.
            String[][] data = pdata.getTableData();
            int rows = pdata.getRowCount();
            int index = 0;
            Row row4 = sheet.createRow(rowindex);

            // With no records, the row created in advance carries the empty-data message in its
            // first cell.
            if (rows == 0) {
                Cell cell4 = row4.createCell(0);
                cell4.setCellValue(_emptyMsg);
                cell4.setCellStyle(normalFormat);
            }
            // index is declared outside the loop because its final value, the number of records
            // written, is added to rowindex afterwards.
            for (; index < rows; index++) {
                System.out.println("loop index :" + index + " , " + data[index][0] + " . " + (rowindex + index));

                for (int j = 0; j < printIndex.size(); j++) {

                    Cell cell4 = row4.createCell(j);
                    // Sheet column j takes data column printIndex.get(j); a Java null and the text
                    // NULL in any letter case both become the string NULL.
                    String obj = data[index][printIndex.get(j)];

                    if (obj != null) {
                        if ("NULL".equalsIgnoreCase(obj)) {
                            cell4.setCellValue("NULL");
                            cell4.setCellStyle(normalFormat);
                        } else {
                            // Tags are removed before HTML entities are decoded, so a value
                            // wrapped in markup keeps only its text; the decoding itself is left
                            // to Report.unescapeHtml.
                            String obj1 = Report.unescapeHtml(obj.replaceAll("\\<.*?\\>", ""));
                            // Column types are matched by substring, so names such as BIGINT,
                            // SMALLINT or NUMBER(10,2) all take the numeric path and are written
                            // as numeric cells.
                            if (pdata.getColumnTypes()[printIndex.get(j)].contains("INT")
                                    || pdata.getColumnTypes()[printIndex.get(j)].contains("FLOAT")
                                    || pdata.getColumnTypes()[printIndex.get(j)].contains("DOUBLE")
                                    || pdata.getColumnTypes()[printIndex.get(j)].contains("NUMBER")
                                    || pdata.getColumnTypes()[printIndex.get(j)].contains("DECIMAL")) {
                                // An unparseable value keeps the -1 default. Text containing a dot
                                // is written as a double and anything else is truncated to long:
                                // 42 gives 42, 3.50 gives 3.5, and 1E3 gives 1000 because it has
                                // no dot.
                                double _val = -1;
                                try {
                                    _val = Double.parseDouble(obj1);

                                } catch (NumberFormatException ignore) {
                                }
                                if (obj1.contains(".")) {
                                    cell4.setCellValue(_val);
                                } else {
                                    cell4.setCellValue((long) _val);
                                }
                            } else if (pdata.getColumnTypes()[printIndex.get(j)].contains("DATE")
                                    || pdata.getColumnTypes()[printIndex.get(j)].contains("TIME")) {
                                // dtdone records whether the cell was written as a date. If
                                // anything in the block throws before that point, the catch writes
                                // the cleaned text with the plain style instead.
                                boolean dtdone = false;
                                try {

                                    // Two shapes are recognised by their first ten characters:
                                    // four digits, hyphen, two, hyphen, two (year first), and two,
                                    // hyphen, two, hyphen, four (day first). The trailing group
                                    // lets a time or a fraction follow. Text of any other shape
                                    // leaves d null.
                                    String pat1str = "^(\\d)(\\d)(\\d)(\\d)[-](\\d)(\\d)[-](\\d)(\\d)(.*)";
                                    SimpleDateFormat df1 = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
                                    String pat2str = "^(\\d)(\\d)[-](\\d)(\\d)[-](\\d)(\\d)(\\d)(\\d)(.*)";
                                    SimpleDateFormat df2 = new SimpleDateFormat("dd-MM-yyyy HH:mm:ss");

                                    Date d = null;

                                    if (obj1.matches(pat1str)) {
                                        try {
                                            // Appending a zero time and cutting to nineteen
                                            // characters gives a bare date and a full timestamp
                                            // the exact length of the pattern. A ten-character
                                            // date gains 00:00:00, and a value with fractional
                                            // seconds loses everything after the seconds. A
                                            // ParseException is swallowed and leaves d null.
                                            d = df1.parse((obj1 + " 00:00:00").substring(0, 19));
                                        } catch (ParseException ex) {
                                        }
                                    } else if (obj1.matches(pat2str)) {
                                        try {
                                            d = df2.parse((obj1 + " 00:00:00").substring(0, 19));
                                        } catch (ParseException ex) {
                                        }
                                    } else {
                                        System.out.println("Data match Not Happened");
                                    }

                                    cell4.setCellStyle(celldateStyle);
                                    cell4.setCellValue(d);
                                    dtdone = true;
                                } catch (Exception ex) {
                                    if (!dtdone) {
                                        cell4.setCellValue(obj1);
                                        cell4.setCellStyle(normalFormat);
                                    }
                                }
                            } else {
                                cell4.setCellValue(obj1);
                                cell4.setCellStyle(normalFormat);
                            }
                        }
                    } else {
                        cell4.setCellValue("NULL");
                        cell4.setCellStyle(normalFormat);
                    }
                }
                // Creates the row for the next record at absolute index rowindex + index + 1, so
                // the last pass leaves one empty row after the data.
                row4 = sheet.createRow(index + rowindex + 1);
            }

            // After the loop, rowindex points at the empty row created by the last pass; with four
            // preamble rows and two records it goes from 4 to 6.
            rowindex += index;

            // The blank separator after the data is created at that same index, so no gap appears
            // between the last record and it.
            Row row5 = sheet.createRow(rowindex);
            Cell cell5 = row5.createCell(headerColumn);
            cell5.setCellValue("");
            cell5.setCellStyle(normalFormat);
            if (cols > 1) {
                CellRangeAddress addr5 = new CellRangeAddress(rowindex, rowindex, 0, cols - 1);
                sheet.addMergedRegion(addr5);
            }
            rowindex++;
            // When a footer parameter is present, one more blank merged row is added, which pushes
            // the closing line down by one.
            if (null != printFooter) {
                Row row6 = sheet.createRow(rowindex);
                Cell cell6 = row6.createCell(headerColumn);
                cell6.setCellValue("");
                cell6.setCellStyle(normalFormat);
                if (cols > 1) {
                    CellRangeAddress addr6 = new CellRangeAddress(rowindex, rowindex, 0, cols - 1);
                    sheet.addMergedRegion(addr6);
                }
                rowindex++;
            }
            // The closing line repeats the generation time and adds getRemoteUser. That call
            // returns null for a request without an authenticated user, which string concatenation
            // prints as null.
            Row row7 = sheet.createRow(rowindex);
            Cell cell7 = row7.createCell(headerColumn);
            cell7.setCellValue("Report Generated at : " + dateString + "- By User : " + request.getRemoteUser());
            cell7.setCellStyle(normalFormat);
            if (cols > 1) {
                CellRangeAddress addr7 = new CellRangeAddress(rowindex, rowindex, 0, cols - 1);
                sheet.addMergedRegion(addr7);
            }
            // Writing sends the finished workbook and commits the response; dispose then removes
            // the streaming workbook's temporary files. An IOException anywhere in the method is
            // caught by the outer try, so the request ends with whatever bytes were already sent.
            workbook.write(response.getOutputStream());
            workbook.dispose();

        } catch (IOException ex) {

        }
    }

    /**
     * Exports every row of the report into one workbook and starts a new sheet after about a
     * million rows. Instead of Report.getData, it opens the serialized report file itself. That
     * file holds the report class name, the source kind, a database id, and then either a stored
     * TableData or an SQLTree query. Rows are read in pages no larger than SQL_MAX_ROWS, the file
     * is reopened for each further page, and each page goes through its report class's prepare
     * step before its cells are written.
     */
    private void exportAll(HttpServletRequest request, HttpServletResponse response, String sqlId, String printfilename, String pagesize,
            String totalRows, String[] hiddencols, String printHeader, String printFooter) throws CNMSException {

        try {

            Date dater = new Date();
            SimpleDateFormat myDateFormat = new SimpleDateFormat("yyyy-MM-dd_HH-mm-ss");
            String dates = myDateFormat.format(dater);
            String tag = "";

            // making sure random long is positive
            long ranlong;
            while ((ranlong = ThreadLocalRandom.current().nextLong()) < 0) {
            }
            System.out.println("Export ALL : " + sqlId + " : ");
            System.out.println("Export ALL : " + sqlId + " : Total Rows : " + totalRows + ", PageSize : " + pagesize);
            tag = tag + ranlong;
            tag = tag.substring(0, 8);

            // Unlike exportSingle, the name ends in .xlsx; the tag and timestamp are built the
            // same way.
            String fname = printfilename + "_" + tag + "_" + dates + ".xlsx";
            response.setContentType("application/vnd.ms-excel");
            response.setHeader("Content-Disposition", "attachment;filename=\"" + fname + "\"");
            SXSSFWorkbook workbook = new SXSSFWorkbook();

            int _pagesize = 10;
            int _totalRows = 0;
            try {
                _pagesize = Integer.parseInt(pagesize);
            } catch (NumberFormatException ex) {
                Logger.getLogger(Export.class.getName()).log(Level.SEVERE, "PageSize is not in correct format ...starting with 10 Records on each page!!");
            }
            try {
                _totalRows = Integer.parseInt(totalRows);
            } catch (NumberFormatException ex) {
                Logger.getLogger(Export.class.getName()).log(Level.SEVERE, "PageSize is not in correct format ...starting with 10 Records on each page!!");
            }
            // SQL_MAX_ROWS from configuration caps how many rows one read may request. A missing
            // or non-numeric value makes parseInt throw, which leaves the cap at 5000 without
            // logging.
            String sqlMax = ConfigManager.getValue("SQL_MAX_ROWS");
            int _maxPagesize = 5000;
            try {
                _maxPagesize = Integer.parseInt(sqlMax);
            } catch (NumberFormatException ex) {
            }

            // The page size becomes the smaller of the total and the cap, whatever pagesize the
            // request sent. A total of 12000 with a cap of 5000 is read 5000 at a time, while a
            // total of 300 is read as one page of 300.
            _pagesize = _totalRows;
            if (_totalRows < _maxPagesize) {
                _pagesize = _totalRows;
            } else {
                _pagesize = _maxPagesize;
            }

            int _start = 0;

            // One sheet is counted for each started block of rowsPerSheet rows. The loop subtracts
            // a million until at most a million remain, so 2500000 rows give 3 sheets and exactly
            // 1000000 gives 1.
            int tsheets = 1;
            int rowsPerSheet = 1000000;

            for (int trows = _totalRows; trows > rowsPerSheet; trows = trows - rowsPerSheet) {
                tsheets++;
            }

            System.out.println("Export ALL : " + sqlId + " : Total Sheets : " + tsheets);
            CellStyle celldateStyle = workbook.createCellStyle();

            CreationHelper createHelper = workbook.getCreationHelper();
            celldateStyle.setDataFormat(
                    createHelper.createDataFormat().getFormat("yyyy/MM/dd hh:mm:ss"));

            // Sheets are created into this array as the row loop fills each one; its length from
            // the count above bounds how far sheetIndex may advance.
            SXSSFSheet[] allsheets = new SXSSFSheet[tsheets];

            allsheets[0] = workbook.createSheet("Sheet0");

            // sheetIndex is the sheet being written, _sheetRows is the next free row on it, and
            // _currentIndex is how many report rows have been written so far. Together they drive
            // the paging loop below.
            int sheetIndex = 0;
            int _sheetRows = 0;
            int _currentIndex = 0;

            int headerColumn = 0;

            Font headerFont = workbook.createFont();
            headerFont.setBold(true);
            headerFont.setFontHeightInPoints((short) 18);
            headerFont.setFontName("Courier New");

            Font tHeadFont = workbook.createFont();
            tHeadFont.setBold(true);
            tHeadFont.setFontHeightInPoints((short) 14);
            tHeadFont.setFontName("Times New Roman");

            Font normalFont = workbook.createFont();
            normalFont.setBold(false);
            normalFont.setFontHeightInPoints((short) 12);
            normalFont.setFontName("Times New Roman");

            CellStyle hFormat = workbook.createCellStyle();
            hFormat.setFont(headerFont);
            hFormat.setBorderTop(BorderStyle.HAIR);
            hFormat.setBorderBottom(BorderStyle.HAIR);
            hFormat.setBorderLeft(BorderStyle.HAIR);
            hFormat.setBorderRight(BorderStyle.HAIR);
            hFormat.setTopBorderColor(IndexedColors.GREY_40_PERCENT.getIndex());
            hFormat.setLeftBorderColor(IndexedColors.GREY_40_PERCENT.getIndex());
            hFormat.setRightBorderColor(IndexedColors.GREY_40_PERCENT.getIndex());
            hFormat.setBottomBorderColor(IndexedColors.GREY_40_PERCENT.getIndex());

            CellStyle tHeadFormat = workbook.createCellStyle();
            tHeadFormat.setFont(tHeadFont);
            tHeadFormat.setBorderTop(BorderStyle.HAIR);
            tHeadFormat.setBorderBottom(BorderStyle.HAIR);
            tHeadFormat.setBorderLeft(BorderStyle.HAIR);
            tHeadFormat.setBorderRight(BorderStyle.HAIR);
            tHeadFormat.setTopBorderColor(IndexedColors.GREY_25_PERCENT.getIndex());
            tHeadFormat.setLeftBorderColor(IndexedColors.GREY_25_PERCENT.getIndex());
            tHeadFormat.setRightBorderColor(IndexedColors.GREY_25_PERCENT.getIndex());
            tHeadFormat.setBottomBorderColor(IndexedColors.GREY_25_PERCENT.getIndex());

            CellStyle normalFormat = workbook.createCellStyle();
            normalFormat.setFont(normalFont);
            normalFormat.setBorderTop(BorderStyle.HAIR);
            normalFormat.setBorderBottom(BorderStyle.HAIR);
            normalFormat.setBorderLeft(BorderStyle.HAIR);
            normalFormat.setBorderRight(BorderStyle.HAIR);
            normalFormat.setTopBorderColor(IndexedColors.GREY_40_PERCENT.getIndex());
            normalFormat.setLeftBorderColor(IndexedColors.GREY_40_PERCENT.getIndex());
            normalFormat.setRightBorderColor(IndexedColors.GREY_40_PERCENT.getIndex());
            normalFormat.setBottomBorderColor(IndexedColors.GREY_40_PERCENT.getIndex());

            // pdata is replaced with each page. The first page is read before any sheet row is
            // written, because its column names decide which columns are shown.
            TableData pdata = null;

            FileInputStream fIn = null;
            ObjectInputStream oIn = null;

            try {

                // reportFile resolves the id to a .ser file under SQL_SAVE_PATH. The reads follow
                // the order in which the file was written: report class name, source kind,
                // database id, then the payload. Reading out of that order would fail a cast.
                fIn = new FileInputStream(reportFile(sqlId));
                oIn = new ObjectInputStream(fIn);
                String reportType = (String) oIn.readObject();
                String source = (String) oIn.readObject();
                String dbID = (String) oIn.readObject();

                // OBJECT means the file carries the whole result as a TableData. A slice starting
                // at _start is copied into a new TableData that keeps the stored column names and
                // types.
                if ("OBJECT".equals(source)) {
                    System.out.println("Export ALL : " + sqlId + " : Object Export .. ");
                    TableData _tempdata = (TableData) oIn.readObject();
                    pdata = new TableData();
                    pdata.setColCount(_tempdata.getColCount());
                    pdata.setColumnNames(_tempdata.getColumnNames());
                    pdata.setColumnTypes(_tempdata.getColumnTypes());
                    // The slice length is the requested total, cut to what the stored data holds
                    // past _start. With 120 stored rows, start 0 and total 100, it copies 100
                    // rows. With 80 stored rows it copies 80, and the short-page check at the end
                    // of the loop then stops the export at 80.
                    int _ttl = _totalRows;
                    if (_start + _totalRows > _tempdata.getRowCount()) {
                        _ttl = _tempdata.getRowCount() - _start;
                    }
                    pdata.setRowCount(_ttl);
                    String[][] retdata = new String[_ttl][_tempdata.getColCount()];
                    for (int i = _start; i < (_start + _ttl); i++) {
                        for (int j = 0; j < _tempdata.getColCount(); j++) {
                            retdata[i - _start][j] = _tempdata.getTableData()[i][j];
                        }
                    }
                    pdata.setTableData(retdata);
                } else {

                    // Otherwise the payload is an SQLTree. Report.constructQuery turns it into
                    // SQL, and the DatabaseManager that ConfigManager returns for dbID reads
                    // _pagesize rows from offset _start.
                    System.out.println("Export ALL : " + sqlId + " : Query Export ");
                    System.out.println("Export ALL : " + sqlId + " : Reading from " + _start + " , Pagesize : " + _pagesize + ", TotalRows : " + _totalRows);
                    SQLTree deserTree = (SQLTree) oIn.readObject();

                    String desql = Report.constructQuery(deserTree);

                    DatabaseManager dbManager = ConfigManager.getDatabaseManager(dbID);
                    pdata = dbManager.readT(desql, _start, _pagesize, _totalRows, null);
                }
                // The streams are closed as soon as the payload is read; the finally block closes
                // them again, which covers the paths where an exception skips these lines.
                oIn.close();
                fIn.close();

                // The first string in the file names the report class, and only that class's
                // prepare step is applied to the rows; an unrecognised name leaves the rows as
                // read.
                if ("com.ralvovel.nms.csmp.PlainReport".equals(reportType)) {
                    pdata = PlainReport.prepare(pdata, sqlId);
                }
                if ("com.ralvovel.nms.csmp.HyperlinkReport".equals(reportType)) {
                    pdata = HyperlinkReport.prepare(pdata, sqlId);
                }
                if ("com.ralvovel.nms.csmp.ColorReport".equals(reportType)) {
                    pdata = ColorReport.prepare(pdata, sqlId);
                }
                if ("com.ralvovel.nms.csmp.ColorLinkReport".equals(reportType)) {
                    pdata = ColorLinkReport.prepare(pdata, sqlId);
                }
            } catch (ClassNotFoundException ex) {
                Logger.getLogger(Report.class.getName()).log(Level.SEVERE, null, ex);
                // Deserialisation and file errors are logged and rethrown as CNMSGenericException
                // with the original message, which ends the export before any workbook bytes are
                // sent.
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

            // Visibility is decided once from the first page's column names and reused for every
            // later page, so all pages must share the same column layout.
            int hiddenlen = (null == hiddencols) ? 0 : hiddencols.length;

            String[] colnames = pdata.getColumnNames();
            ArrayList<Integer> printIndex = new ArrayList<Integer>(1);
            for (int i = 0; i < colnames.length; i++) {
                String todisp = colnames[i].replaceAll("\\<.*?\\>", "");
                boolean showflag = true;
                for (int j = 0; j < hiddenlen; j++) {
                    if (todisp.equals(hiddencols[j])) {
                        showflag = false;
                    }
                }
                if (showflag) {
                    printIndex.add(i);
                }
            }
            int cols = printIndex.size();
            // The first sheet's preamble mirrors exportSingle: an optional heading, a line with
            // the row range and generation time, a blank row, then the column titles.
            if (null != printHeader) {
                Row row1 = allsheets[sheetIndex].createRow(_sheetRows);
                Cell cell1 = row1.createCell(headerColumn);
                cell1.setCellStyle(hFormat);
                cell1.setCellValue(printHeader.replaceAll("\\<.*?\\>", ""));
                if (cols > 1) {
                    CellRangeAddress addr1 = new CellRangeAddress(_sheetRows, _sheetRows, 0, cols - 1);
                    allsheets[sheetIndex].addMergedRegion(addr1);
                }
                _sheetRows++;
            }

            Date dateobj = new Date();
            Format formatter = new SimpleDateFormat("dd-MM-yyyy HH:mm:ss");
            String dateString = formatter.format(dateobj);

            // The range message covers the first sheet only. 2500000 rows give Showing Records 1
            // to 1000000 with the hint to see the other sheets, while 300 rows give Showing
            // Records 1 to 300 with no hint.
            String msg = "Showing Records 1 to " + (_totalRows <= rowsPerSheet ? _totalRows : rowsPerSheet);
            String extramsg = "";
            if (_totalRows > rowsPerSheet) {
                extramsg = " (see other sheets for more records)";
            }
            String finalMsg = msg + "  " + extramsg + " , Report Generated at : " + dateString;
            Row row2 = allsheets[sheetIndex].createRow(_sheetRows);
            Cell cell2 = row2.createCell(headerColumn);
            cell2.setCellValue(finalMsg);
            cell2.setCellStyle(normalFormat);
            if (cols > 1) {
                CellRangeAddress addr2 = new CellRangeAddress(_sheetRows, _sheetRows, 0, cols - 1);
                allsheets[sheetIndex].addMergedRegion(addr2);
            }
            _sheetRows++;

            Row row3 = allsheets[sheetIndex].createRow(_sheetRows);
            Cell cell3 = row3.createCell(headerColumn);
            cell3.setCellValue("");
            cell3.setCellStyle(normalFormat);
            if (cols > 1) {
                CellRangeAddress addr3 = new CellRangeAddress(_sheetRows, _sheetRows, 0, cols - 1);
                allsheets[sheetIndex].addMergedRegion(addr3);
            }
            _sheetRows++;

            // footer_rows holds the row just after the last written record; the footer and the
            // closing line are placed relative to it once all pages are done.
            int footer_rows = 0;

            Row row4 = allsheets[sheetIndex].createRow(_sheetRows);
            for (int ii = 0; ii < printIndex.size(); ii++) {
                String todisp = colnames[printIndex.get(ii)].replaceAll("\\<.*?\\>", "");
                todisp = todisp.replaceAll("&nbsp;", " ");
                todisp = todisp.replaceAll("&lt;/br&gt;", "");
                Cell cell4 = row4.createCell(ii);
                cell4.setCellValue(todisp);
                cell4.setCellStyle(tHeadFormat);
            }
            _sheetRows++;
            footer_rows = _sheetRows;

            // Each pass writes the current page, advances _currentIndex by the number of rows
            // written, and reads the next page if rows remain. The loop ends when _currentIndex
            // reaches _totalRows, and a short page lowers _totalRows so that a source holding
            // fewer rows than promised still ends it. With a total of 0 no page is written.
            while (_currentIndex < _totalRows) {
                System.out.println("Export ALL : " + sqlId + " : inside while loop : currIndex : " + _currentIndex + ", Total Rows : " + _totalRows);

                String[][] data = pdata.getTableData();
                int rows = pdata.getRowCount();
                System.out.println("Export ALL : " + sqlId + " : Printing Rows : " + rows);
                for (int i = 0; i < rows; i++) {
                    // A new sheet starts once the current one passes rowsPerSheet + 3 rows. Its
                    // preamble is rebuilt from the same heading, message and title pieces before
                    // the record is written.
                    if (_sheetRows > rowsPerSheet + 3) {
                        System.out.println("Export ALL : " + sqlId + " : Sheet Changing : " + sheetIndex + " , to next");
                        _sheetRows = 0;
                        sheetIndex++;
                        allsheets[sheetIndex] = workbook.createSheet("Sheet" + sheetIndex);

                        if (null != printHeader) {
                            Row row5 = allsheets[sheetIndex].createRow(_sheetRows);
                            Cell cell5 = row5.createCell(headerColumn);
                            cell5.setCellStyle(hFormat);
                            cell5.setCellValue(printHeader.replaceAll("\\<.*?\\>", ""));
                            if (cols > 1) {
                                CellRangeAddress addr5 = new CellRangeAddress(_sheetRows, _sheetRows, 0, cols - 1);
                                allsheets[sheetIndex].addMergedRegion(addr5);
                            }
                            _sheetRows++;
                        }

                        // The range on later sheets is computed from the sheet index alone. The
                        // second sheet (index 1) of a 2500000-row export reads Showing Records
                        // 1000000 to 2000000 with the hint, and the third reads 2000000 to 2500000
                        // without it.
                        int startrow = (sheetIndex * rowsPerSheet);
                        int endrow = ((sheetIndex + 1) * rowsPerSheet);
                        msg = "Showing Records " + startrow + " to " + (_totalRows > endrow ? endrow : _totalRows);
                        extramsg = "";
                        if (_totalRows > (startrow + rowsPerSheet)) {
                            extramsg = " (see other sheets for more records)";
                        }
                        finalMsg = msg + "  " + extramsg + " , Report Generated at : " + dateString;
                        Row row5 = allsheets[sheetIndex].createRow(_sheetRows);
                        Cell cell5 = row5.createCell(headerColumn);
                        cell5.setCellValue(finalMsg);
                        cell5.setCellStyle(normalFormat);
                        if (cols > 1) {
                            CellRangeAddress addr5 = new CellRangeAddress(_sheetRows, _sheetRows, 0, cols - 1);
                            allsheets[sheetIndex].addMergedRegion(addr5);
                        }
                        _sheetRows++;

                        Row row6 = allsheets[sheetIndex].createRow(_sheetRows);
                        Cell cell6 = row6.createCell(headerColumn);
                        cell6.setCellValue("");
                        cell6.setCellStyle(normalFormat);
                        if (cols > 1) {
                            CellRangeAddress addr6 = new CellRangeAddress(_sheetRows, _sheetRows, 0, cols - 1);
                            allsheets[sheetIndex].addMergedRegion(addr6);
                        }
                        _sheetRows++;
                        Row row7 = allsheets[sheetIndex].createRow(_sheetRows);
                        // Titles on later sheets have their tags stripped but keep &nbsp; and the
                        // escaped break text, which the first sheet's title row replaces.
                        for (int ii = 0; ii < printIndex.size(); ii++) {
                            String todisp = colnames[printIndex.get(ii)].replaceAll("\\<.*?\\>", "");
                            Cell cell7 = row7.createCell(ii);
                            cell7.setCellValue(todisp);
                            cell7.setCellStyle(tHeadFormat);
                        }
                        _sheetRows++;
                    }
                    // One spreadsheet row per record, at _sheetRows. Cells are created only for
                    // visible columns, in printIndex order, so sheet column j shows data column
                    // printIndex.get(j).
                    Row row8 = allsheets[sheetIndex].createRow(_sheetRows);
                    for (int j = 0; j < printIndex.size(); j++) {

                        String obj = data[i][printIndex.get(j)];

                        if (obj != null) {
                            if ("NULL".equalsIgnoreCase(obj)) {
                                Cell cell8 = row8.createCell(j);
                                cell8.setCellValue("NULL");
                                cell8.setCellStyle(normalFormat);
                            } else {
                                String obj1 = Report.unescapeHtml(obj.replaceAll("\\<.*?\\>", ""));
                                // Uses the same substring match on the column type as
                                // exportSingle. The parsed value keeps -1 on failure and is
                                // written as a double only when the text contains a dot.
                                if (pdata.getColumnTypes()[printIndex.get(j)].contains("INT")
                                        || pdata.getColumnTypes()[printIndex.get(j)].contains("FLOAT")
                                        || pdata.getColumnTypes()[printIndex.get(j)].contains("DOUBLE")
                                        || pdata.getColumnTypes()[printIndex.get(j)].contains("NUMBER")
                                        || pdata.getColumnTypes()[printIndex.get(j)].contains("DECIMAL")) {
                                    Cell cell8 = row8.createCell(j);
                                    double _val = -1;
                                    try {
                                        _val = Double.parseDouble(obj1);

                                    } catch (NumberFormatException ignore) {
                                    }
                                    if (obj1.contains(".")) {
                                        cell8.setCellValue(_val);
                                    } else {
                                        cell8.setCellValue((long) _val);
                                    }

                                } else if (pdata.getColumnTypes()[printIndex.get(j)].contains("DATE")
                                        || pdata.getColumnTypes()[printIndex.get(j)].contains("TIME")) {

                                    // Date text is matched against the same two shapes and padded
                                    // to nineteen characters before parsing. No outer catch
                                    // surrounds this block, so only ParseException is absorbed.
                                    String pat1str = "^(\\d)(\\d)(\\d)(\\d)[-](\\d)(\\d)[-](\\d)(\\d)(.*)";
                                    SimpleDateFormat df1 = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
                                    String pat2str = "^(\\d)(\\d)[-](\\d)(\\d)[-](\\d)(\\d)(\\d)(\\d)(.*)";
                                    SimpleDateFormat df2 = new SimpleDateFormat("dd-MM-yyyy HH:mm:ss");

                                    Date d = null;
                                    if (obj1.matches(pat1str)) {
                                        try {
                                            d = df1.parse((obj1 + " 00:00:00").substring(0, 19));
                                        } catch (ParseException ex) {
                                        }
                                    } else if (obj1.matches(pat2str)) {
                                        try {
                                            d = df2.parse((obj1 + " 00:00:00").substring(0, 19));
                                        } catch (ParseException ex) {
                                        }
                                    } else {
                                        // Text of neither shape is replaced by a fixed placeholder
                                        // date parsed with the day-first pattern, so the column
                                        // still holds a date cell rather than text.
                                        System.out.println("Data match Not Happened");
                                        try {
                                            d = df2.parse("01-01-0101 00:00:00");
                                        } catch (ParseException ex) {
                                        }
                                    }

                                    Cell cell8 = row8.createCell(j);
                                    cell8.setCellStyle(celldateStyle);
                                    cell8.setCellValue(d);

                                } else {
                                    Cell cell8 = row8.createCell(j);
                                    cell8.setCellValue(obj1);
                                    cell8.setCellStyle(normalFormat);
                                }
                            }
                        } else {
                            Cell cell8 = row8.createCell(j);
                            cell8.setCellValue("NULL");
                            cell8.setCellStyle(normalFormat);
                        }
                    }
                    // _sheetRows advances once per record, whether or not any cell was created for
                    // it.
                    _sheetRows++;

                }

                System.out.println("Export ALL : " + sqlId + " : Rows Printed : " + rows + ", SheetRows : " + _sheetRows);
                System.out.println("Export ALL : " + sqlId + " : Current Index : " + _currentIndex);
                // Progress counts the rows the page actually returned, not the page size
                // requested, so a short page advances by its true length.
                _currentIndex += rows;
                System.out.println("Export ALL : " + sqlId + " : Current Index : " + _currentIndex);

                _start = _currentIndex;
                // The footer position follows the last written row of the current sheet; after a
                // sheet switch it refers to the new sheet's rows.
                footer_rows = _sheetRows;
                System.out.println("Export ALL : " + sqlId + " : Checking for : CurrIndex < totalrows ");
                System.out.println("Export ALL : " + sqlId + " : CurrentIndex : " + _currentIndex + ", TotalRows : " + _totalRows);

                // Another page is read only while rows remain. The whole file is reopened and
                // deserialised again for each page.
                if (_currentIndex < _totalRows) {
                    // The final page asks only for the remainder: with 12000 rows and 5000 per
                    // page, reads start at 0, 5000 and 10000, and the last asks for 2000.
                    if ((_totalRows - _currentIndex) < _pagesize) {
                        _pagesize = _totalRows - _currentIndex;
                    }
                    try {

                        fIn = new FileInputStream(reportFile(sqlId));
                        oIn = new ObjectInputStream(fIn);
                        String reportType = (String) oIn.readObject();
                        String source = (String) oIn.readObject();
                        String dbID = (String) oIn.readObject();

                        if ("OBJECT".equals(source)) {
                            System.out.println("Export ALL : " + sqlId + " : Query Export ");
                            TableData _tempdata = (TableData) oIn.readObject();
                            pdata = new TableData();
                            pdata.setColCount(_tempdata.getColCount());
                            pdata.setColumnNames(_tempdata.getColumnNames());
                            pdata.setColumnTypes(_tempdata.getColumnTypes());
                            // The same slice rule as the first read, here starting at the number
                            // of rows already written.
                            int _ttl = _totalRows;
                            if ((_start + _totalRows) > _tempdata.getRowCount()) {
                                _ttl = _tempdata.getRowCount() - _start;
                            }
                            pdata.setRowCount(_ttl);
                            String[][] retdata = new String[_ttl][_tempdata.getColCount()];
                            for (int i = _start; i < (_start + _ttl); i++) {
                                for (int j = 0; j < _tempdata.getColCount(); j++) {
                                    retdata[i - _start][j] = _tempdata.getTableData()[i][j];
                                }
                            }
                            pdata.setTableData(retdata);
                        } else {

                            System.out.println("Export ALL : " + sqlId + " : Query Export ");
                            System.out.println("Export ALL : " + sqlId + " : Reading from " + _start + " , Pagesize : " + _pagesize + ", TotalRows : " + _totalRows);
                            SQLTree deserTree = (SQLTree) oIn.readObject();

                            String desql = Report.constructQuery(deserTree);

                            DatabaseManager dbManager = ConfigManager.getDatabaseManager(dbID);
                            pdata = dbManager.readT(desql, _start, _pagesize, _totalRows, null);
                        }
                        oIn.close();
                        fIn.close();

                        if ("com.ralvovel.nms.csmp.PlainReport".equals(reportType)) {
                            pdata = PlainReport.prepare(pdata, sqlId);
                        }
                        if ("com.ralvovel.nms.csmp.HyperlinkReport".equals(reportType)) {
                            pdata = HyperlinkReport.prepare(pdata, sqlId);
                        }
                        if ("com.ralvovel.nms.csmp.ColorReport".equals(reportType)) {
                            pdata = ColorReport.prepare(pdata, sqlId);
                        }
                        if ("com.ralvovel.nms.csmp.ColorLinkReport".equals(reportType)) {
                            pdata = ColorLinkReport.prepare(pdata, sqlId);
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
                    rows = pdata.getRowCount();
                }
                // read no further once a page comes back shorter than requested; its rows are still written
                if (pdata.getRowCount() < _pagesize) {
                    System.out.println("DATA READ is NOT OF PROPER SIZE");
                    System.out.println("REQUIRED IS : " + _pagesize);
                    System.out.println("READ IS     : " + pdata.getRowCount());
                    // The total is pulled down to the rows written so far plus this page. With
                    // 10000 written and a page of 1500 where 2000 were requested, _totalRows
                    // becomes 11500, so the loop ends once those 1500 rows are written.
                    _totalRows = Math.min(_totalRows, _currentIndex + pdata.getRowCount());
                }
            }

            System.out.println("Export ALL : " + sqlId + " : Out of Loop ");

            int footerlen = 0;
            // The footer text is written as given, without tag stripping, on the row just after
            // the data.
            if (null != printFooter) {
                Row row6 = allsheets[sheetIndex].createRow(footer_rows);
                Cell cell6 = row6.createCell(headerColumn);
                cell6.setCellStyle(normalFormat);
                cell6.setCellValue(printFooter);
                if (cols > 1) {
                    CellRangeAddress addr6 = new CellRangeAddress(footer_rows, footer_rows, 0, cols - 1);
                    allsheets[sheetIndex].addMergedRegion(addr6);
                }
            }

            // The closing line sits one row below footer_rows, which leaves that row empty when
            // there is no footer; footerlen stays 0, so the offset is fixed at 1.
            Row row7 = allsheets[sheetIndex].createRow(footer_rows + footerlen + 1);
            Cell cell7 = row7.createCell(headerColumn);
            cell7.setCellStyle(normalFormat);
            cell7.setCellValue("Report Generated at : " + dateString + "- By User : " + request.getRemoteUser());
            if (cols > 1) {
                CellRangeAddress addr7 = new CellRangeAddress(footer_rows + footerlen + 1, footer_rows + footerlen + 1, 0, cols - 1);
                allsheets[sheetIndex].addMergedRegion(addr7);
            }

            System.out.println("Export ALL : " + sqlId + " : Closing Book ");
            // The workbook is sent only after every page has been written, so the download begins
            // once the whole report has been read.
            workbook.write(response.getOutputStream());
            workbook.dispose();
        } catch (IOException ex) {
            // An IOException is printed with its stack frames to standard output and not rethrown,
            // so the request ends with whatever was already sent.
            System.out.println("Export ALL : " + sqlId + " : Exception : " + ex.getMessage());
            for (StackTraceElement ste : ex.getStackTrace()) {
                System.out.println("Export ALL : " + sqlId + " -> " + ste.getFileName() + "->" + ste.getClassName() + "->" + ste.getMethodName() + "->" + ste.getLineNumber());
            }
        }
    }

    /**
     * Maps a report id to its serialized file, SQL_SAVE_PATH/<id>.ser, and rejects any id whose
     * resolved path leaves that folder.
     */
    private static File reportFile(String sqlId) throws IOException {
        String base = ConfigManager.getValue("SQL_SAVE_PATH");
        // The folder is made canonical and given a trailing separator, so the prefix test cannot
        // be met by a sibling folder whose name merely starts with the same text, such as
        // reports-old beside reports.
        String dirPath = new File(base + "/").getCanonicalPath();
        if (!dirPath.endsWith(File.separator)) {
            dirPath = dirPath + File.separator;
        }
        // getCanonicalFile resolves .. segments (and symbolic links where the platform supports
        // them), so the check sees the real location; an id of ../other resolves one level up and
        // fails the test.
        File f = new File(base + "/" + sqlId + ".ser").getCanonicalFile();
        if (!f.getPath().startsWith(dirPath)) {
            // A failure surfaces as IOException, which the callers turn into CNMSGenericException.
            throw new IOException("Report file is outside of the report folder: " + sqlId);
        }
        return f;
    }

    /**
     * HttpServlet's default runs doGet with a response that discards the body, so a HEAD request
     * still performs the export but sends only the headers.
     */
    @Override
    protected void doHead(HttpServletRequest req, HttpServletResponse resp) throws ServletException, IOException {
        super.doHead(req, resp);
    }

    /**
     * The default lists the HTTP methods this class overrides in the Allow header.
     */
    @Override
    protected void doOptions(HttpServletRequest req, HttpServletResponse resp) throws ServletException, IOException {
        super.doOptions(req, resp);
    }

    /**
     * Same flow as doGet, except that the page size comes from the pagesize parameter.
     */
    @Override
    protected void doPost(HttpServletRequest request, HttpServletResponse response) throws ServletException, IOException {
        String sqlId = request.getParameter("rptID");
        String pageNum = request.getParameter("pagenum");
        String pagesize = request.getParameter("pagesize");
        String paginate = request.getParameter("paginate");
        String totalRows = request.getParameter("totalRows");

        String printfilename = request.getParameter("printfilename");

        System.out.println("Input RPTID : " + sqlId);
        System.out.println("Input PageNum : " + pageNum);
        System.out.println("Input pagesize : " + pagesize);
        System.out.println("Input paginate : " + paginate);
        System.out.println("Input totalRows : " + totalRows);
        System.out.println("Input printFileName : " + printfilename);

        if (printfilename == null || "".equals(printfilename)) {
            printfilename = "report";
        }
        String printHeader = request.getParameter("header");
        String printFooter = request.getParameter("footer");
        String[] _hiddenColsarr = request.getParameterValues("hiddenCols");
        ArrayList<String> hCols = new ArrayList<String>();
        if (null != _hiddenColsarr) {
            for (String _hidCols : _hiddenColsarr) {
                String[] tmp = _hidCols.split(",");
                for (String _hcls : tmp) {
                    if (!hCols.contains(_hidCols)) {
                        hCols.add(_hcls);
                    }
                }
            }
        }

        String[] hiddencols = null;
        if (!hCols.isEmpty()) {
            hiddencols = new String[hCols.size()];
            int index = 0;
            for (String hcol : hCols) {
                hiddencols[index++] = hcol;
            }
        }

        String exptype = request.getParameter("exporttype");
        if (null != printHeader) {
            printHeader = printHeader.replace("&amp;", "&");
            printHeader = printHeader.trim();
        }
        if (null != printFooter) {
            printFooter = printFooter.replace("&amp;", "&");
            printFooter = printFooter.trim();
        }
        if ("expall".equalsIgnoreCase(exptype)) {
            try {
                exportAll(request, response, sqlId, printfilename, pagesize, totalRows, hiddencols, printHeader, printFooter);
            } catch (CNMSException ex) {
                Logger.getLogger(Export.class.getName()).log(Level.SEVERE, null, ex);
            }
        } else if ("expsingle".equalsIgnoreCase(exptype)) {
            try {

                exportSingle(request, response, sqlId, printfilename, pagesize, totalRows, hiddencols, printHeader, printFooter, pageNum, paginate);
            } catch (CNMSException ex) {
                Logger.getLogger(Export.class.getName()).log(Level.SEVERE, null, ex);
            }
        } else if ("printAll".equalsIgnoreCase(exptype)) {
            try {
                printAll(request, response, sqlId, printfilename, pagesize, totalRows, hiddencols, printHeader, printFooter);
            } catch (CNMSException ex) {
                Logger.getLogger(Export.class.getName()).log(Level.SEVERE, null, ex);
            }
        } else if ("pdfsingle".equalsIgnoreCase(exptype)) {
            try {
                exportPdfSingle(request, response, sqlId, printfilename, pagesize, totalRows, hiddencols, printHeader, printFooter, pageNum, paginate);
            } catch (CNMSException ex) {
                Logger.getLogger(Export.class.getName()).log(Level.SEVERE, null, ex);
            }
        } else if ("pdfAll".equalsIgnoreCase(exptype)) {
            try {
                exportPdfAll(request, response, sqlId, printfilename, pagesize, totalRows, hiddencols, printHeader, printFooter);
            } catch (CNMSException ex) {
                Logger.getLogger(Export.class.getName()).log(Level.SEVERE, null, ex);
            }
        }
    }

    /**
     * Left to HttpServlet, which rejects PUT with a method-not-allowed or bad-request status.
     */
    @Override
    protected void doPut(HttpServletRequest req, HttpServletResponse resp) throws ServletException, IOException {
        super.doPut(req, resp);
    }

    /**
     * Left to HttpServlet, which echoes the request line and headers back as the TRACE response.
     */
    @Override
    protected void doTrace(HttpServletRequest req, HttpServletResponse resp) throws ServletException, IOException {
        super.doTrace(req, resp);
    }

    /**
     * Delegates to HttpServlet, which dispatches on the HTTP method to doGet, doPost and the other
     * handlers here.
     */
    @Override
    protected void service(HttpServletRequest req, HttpServletResponse resp) throws ServletException, IOException {
        super.service(req, resp);
    }

    /**
     * The generic entry point casts to the HTTP request and response types and calls the protected
     * service.
     */
    @Override
    public void service(ServletRequest req, ServletResponse res) throws ServletException, IOException {
        super.service(req, res);
    }

    /**
     * Renders every row as an HTML page for the browser's print dialog, with one bordered table
     * per page of data fetched through Report.getData. The page loads a print stylesheet from the
     * application's context path and schedules window.print. At the end it calls an inline script
     * that gives all tables the same column widths, so the printed pages line up.
     */
    private void printAll(HttpServletRequest request, HttpServletResponse response, String sqlId, String printfilename, String pagesize, String totalRows, String[] hiddencols, String printHeader, String printFooter) throws CNMSException {

        try {
            response.setContentType("text/html");
            PrintWriter out = response.getWriter();
            out.println("<html>");
            out.println("<head>");
            out.println("<link rel=\"stylesheet\" href=\"" + request.getContextPath() + "/resources/css/csmp_print.css\" type=\"text/css\"/>");
            // window.print is scheduled three seconds (3*1000 ms) after the script runs, which
            // leaves time for the rest of the page and resizeAll before the dialog opens.
            out.println("<script language=\"JavaScript\"  type=\"text/javascript\"> setTimeout(\"window.print()\", 3*1000); </script>");
            out.println("       <script type=\"text/javascript\">");
            // resizeAll finds, for each column position, the widest header cell across all tables
            // and sums those widths. It then sets each table to that total and each header cell to
            // its column's maximum, and lets table bodies size to their content. With two tables
            // whose first headers measure 80 and 120 pixels, both first columns become 120.
            out.println("            function resizeAll(){");
            out.println("                var tarr = document.getElementsByTagName(\"TABLE\");");
            out.println("                var thWidth=new Array();");
            out.println("                var maxwidth=0;");
            out.println("                for(var v=0;v<tarr.length;v++){");
            out.println("                    var tab = tarr.item(v);");
            out.println("                    var th1 = tab.getElementsByTagName(\"TH\");");
            out.println("                    if(!thWidth){");
            out.println("                        thWidth = new Array(th1.length);");
            out.println("                    }");
            out.println("                    for(var u=0;u<th1.length;u++){");
            out.println("                        var th2 = th1.item(u);");
            out.println("                        if( isNaN(thWidth[u])){");
            out.println("                            thWidth[u]=0;");
            out.println("                        }");
            out.println("                        if(th2.offsetWidth > thWidth[u]){");
            out.println("                            thWidth[u] = th2.offsetWidth;");
            out.println("                        }");
            out.println("                    }");
            out.println("                }");
            out.println("                for(var v=0;v<thWidth.length;v++){");
            out.println("                    maxwidth += thWidth[v];");
            out.println("                }");
            out.println("                for(var v=0;v<tarr.length;v++){");
            out.println("                    var tab = tarr.item(v);");
            out.println("                    tab.style.width = maxwidth+'px';");
            out.println("                    var tbodys = tab.getElementsByTagName(\"TBODY\");");
            out.println("                    for( var i=0;i<tbodys.length;i++){");
            out.println("                        var tbody = tbodys.item(i);");
            out.println("                        tbody.style.height='auto';");
            out.println("                    }");
            out.println("                    var th1 = tab.getElementsByTagName(\"TH\");");
            out.println("                    for(var u=0;u<th1.length;u++){");
            out.println("                        var th2 = th1.item(u);");
            out.println("                        th2.style.width = thWidth[u]+'px';");
            out.println("                    }");
            out.println("                }");
            out.println("            }");
            out.println("        </script>");
            out.println("</head>");
            out.println("<body>");
            // The heading and generation time sit in their own borderless table above the data.
            out.println("<table> <tbody><tr><td><div style=\"text-align:center;\">");
            int _pagesize = 10;
            int _totalRows = 0;
            try {
                _pagesize = Integer.parseInt(pagesize);
            } catch (NumberFormatException ex) {
                Logger.getLogger(Export.class.getName()).log(Level.SEVERE, "PageSize is not in correct format ...starting with 10 Records on each page!!");
            }
            try {
                _totalRows = Integer.parseInt(totalRows);
            } catch (NumberFormatException ex) {
                Logger.getLogger(Export.class.getName()).log(Level.SEVERE, "PageSize is not in correct format ...starting with 10 Records on each page!!");
            }

            String sqlMax = ConfigManager.getValue("SQL_MAX_ROWS");
            int _maxPagesize = 5000;
            try {
                _maxPagesize = Integer.parseInt(sqlMax);
            } catch (NumberFormatException ex) {
            }
            // As in exportAll, the rows per table are the smaller of the total and SQL_MAX_ROWS,
            // whatever pagesize was sent.
            if (_totalRows < _maxPagesize) {
                _pagesize = _totalRows;
            } else {
                _pagesize = _maxPagesize;
            }

            int _start = 0;
            int _currentIndex = 0;

            DeserializeReport deser = new DeserializeReport(sqlId);
            String _emptyMsg = deser.getEmptyMsg();
            if (null == _emptyMsg) {
                _emptyMsg = "NO DATA AVAILABLE";
            }
            if (null != printHeader) {
                // Header and footer text pass through Report.escapeHtml before output.
                out.println(Report.escapeHtml(printHeader));
            }
            out.println("</div></td><tr><tr><td>");
            Date dateobj = new Date();
            Format formatter = new SimpleDateFormat("dd-MM-yyyy HH:mm:ss");
            String dateString = formatter.format(dateobj);
            out.println("Report Generated at : " + dateString);
            out.println("</td></tr></tbody></table>");
            // With a total of 0 the loop below never runs. This branch therefore prints the column
            // titles of an empty read, with the empty-data message spanning all columns; hidden
            // columns are not removed here.
            if (_totalRows == 0) {
                TableData pdata = Report.getData(sqlId, _start, _pagesize, _totalRows);
                String[] colnames = pdata.getColumnNames();
                int cols = pdata.getColCount();
                out.println("<table border=\"1\"><thead>");

                out.println("<tr>");
                for (int i = 0; i < cols; i++) {
                    String todisp = colnames[i];
                    out.println("<th>" + todisp + "</td>");
                }
                out.println("</tr>");
                out.println("</thead>");

                out.println("<tbody>");
                out.println("<tr>");
                out.println("<td colspan=\"" + cols + "\">");
                out.println(_emptyMsg);
                out.println("</td>");
                out.println("</tr>");
                out.println("</tbody>");
                out.println("</table>");
                out.println("<br><br>");
            }
            // The first page is fetched here, and each later page at the end of the previous pass.
            TableData pdata = Report.getData(sqlId, _start, _pagesize, _totalRows);

            while (_currentIndex < _totalRows) {
                String[] colnames = pdata.getColumnNames();
                int cols = pdata.getColCount();
                out.println("<table border=\"1\"><thead>");

                out.println("<tr>");
                // Hidden columns are compared with the raw names, tags included, so a name
                // carrying markup must be listed with that markup to be hidden. hideindexs then
                // holds the positions to skip in every row.
                int hiddenlen = (null == hiddencols) ? 0 : hiddencols.length;
                ArrayList<Integer> hideindexs = new ArrayList<Integer>(1);
                for (int i = 0; i < cols; i++) {
                    String todisp = colnames[i];
                    boolean hideflag = false;
                    for (int j = 0; j < hiddenlen; j++) {
                        if (todisp.equals(hiddencols[j])) {
                            hideindexs.add(i);
                            hideflag = true;
                        }
                    }
                    if (!hideflag) {
                        out.println("<th>" + todisp + "</td>");
                    }
                }
                out.println("</tr>");
                out.println("</thead>");

                out.println("<tbody>");
                String[][] data = pdata.getTableData();
                int rows = pdata.getRowCount();
                for (int i = 0; i < rows; i++) {
                    out.println("<tr>");
                    for (int j = 0; j < cols; j++) {
                        if (!hideindexs.contains(j)) {
                            out.println("<td>");
                            out.println(data[i][j]);
                            out.println("</td>");
                        }
                    }
                    out.println("</tr>");
                }
                out.println("</tbody>");
                out.println("</table>");
                out.println("<br><br>");

                // The offset advances by the page size, not by the rows returned. With 12000 rows
                // and 5000 per page, reads start at 0, 5000 and 10000, and the last asks for 2000.
                _currentIndex += _pagesize;
                _start = _currentIndex;

                if (_currentIndex < _totalRows) {
                    if ((_totalRows - _currentIndex) < _pagesize) {
                        _pagesize = _totalRows - _currentIndex;
                    }
                    pdata = Report.getData(sqlId, _start, _pagesize, _totalRows);
                }
            }

            // The footer and a right-aligned closing line follow the last table. The closing line
            // prints the date with Date.toString, not in the day-month-year format of the opening
            // line.
            out.println("<table><tbody></tr><td>");
            if (null != printFooter) {
                out.println(Report.escapeHtml(printFooter));
            }
            out.println("</td></tr><tr><td> <div style=\"text-align:right;\">");
            out.println("Report Generated at  :" + dateobj.toString() + "- By User :  " + request.getRemoteUser());
            out.println("</div></td></tr></tbody></table>");
            out.println("       <script type=\"text/javascript\">");
            // resizeAll runs only after all tables are in the document, because it measures their
            // rendered header widths.
            out.println("           resizeAll();    ");
            out.println("        </script>");
            out.println("</body>");
            out.println("<html>");

        } catch (IOException ex) {

        }
    }

    /**
     * Builds one page of the report as a single PDF table and writes it to a temporary file under
     * /tmp. It then reads the file back, signs it with the key from the bundled keystore and
     * streams the signed copy to the client. Column widths and the page width come from the
     * longest text seen in each column.
     */
    private void exportPdfSingle(HttpServletRequest request, HttpServletResponse response, String sqlId, String printfilename, String pagesize,
            String totalRows, String[] hiddencols, String printHeader, String printFooter, String pageNum, String paginate) throws CNMSException {
        Date dater = new Date();
        SimpleDateFormat myDateFormat = new SimpleDateFormat("yyyy-MM-dd_HH-mm-ss");
        String dates = myDateFormat.format(dater);
        // the name is also used for a file under /tmp, so path separators are not allowed
        String fname = printfilename.replaceAll("[\\\\/]", "_") + "_" + dates + ".pdf";

        // Bold 14-point Times is used only for the column titles; data cells use the table's
        // default font.
        com.lowagie.text.Font catFont = new com.lowagie.text.Font(com.lowagie.text.Font.TIMES_ROMAN, 14, com.lowagie.text.Font.BOLD);

        int _pagenum = 1;
        int _pagesize = 10;
        int _totalRows = 0;
        try {
            _pagenum = Integer.parseInt(pageNum);
        } catch (NumberFormatException ex) {
            Logger.getLogger(Export.class.getName()).log(Level.SEVERE, "PageNumber is not in correct format ...starting with first page!!!");
        }
        try {
            _pagesize = Integer.parseInt(pagesize);
        } catch (NumberFormatException ex) {
            Logger.getLogger(Export.class.getName()).log(Level.SEVERE, "PageSize is not in correct format ...starting with 10 Records on each page!!");
        }
        try {
            _totalRows = Integer.parseInt(totalRows);
        } catch (NumberFormatException ex) {
            Logger.getLogger(Export.class.getName()).log(Level.SEVERE, "PageSize is not in correct format ...starting with 10 Records on each page!!");
        }

        // The page offset and the paginate override follow the same rules as exportSingle, except
        // that an unparseable total falls back to 0 rather than -1.
        int _start = 0;
        if (_pagenum <= 1) {
            _start = 0;
        } else {
            _start = (_pagenum - 1) * _pagesize;
        }
        if ("false".equalsIgnoreCase(paginate)) {
            _start = 0;
            _pagesize = _totalRows;
        }
        DeserializeReport deser = new DeserializeReport(sqlId);
        String _emptyMsg = deser.getEmptyMsg();
        if (null == _emptyMsg) {
            _emptyMsg = "NO DATA AVAILABLE";
        }
        TableData pdata = Report.getData(sqlId, _start, _pagesize, _totalRows);

        int hiddenlen = (null == hiddencols) ? 0 : hiddencols.length;

        String[] colnames = pdata.getColumnNames();
        ArrayList<Integer> printIndex = new ArrayList<Integer>(1);
        for (int i = 0; i < colnames.length; i++) {
            String todisp = colnames[i].replaceAll("\\<.*?\\>", "");
            boolean showflag = true;
            for (int j = 0; j < hiddenlen; j++) {
                if (todisp.equals(hiddencols[j])) {
                    showflag = false;
                }
            }
            if (showflag) {
                printIndex.add(i);
            }
        }

        int cols = printIndex.size();
        // max[x] tracks the longest text, in characters, of visible column x across the title and
        // every row. It later serves both as the relative column widths and as the basis for the
        // page width.
        int[] max = new int[cols];

        // PdfPTable fills cells left to right and starts a new row every cols cells, so the title
        // row and each data row must add exactly cols cells.
        PdfPTable table = new PdfPTable(cols);
        table.setWidthPercentage(96.0F);
        int x = 0;
        for (int i : printIndex) {
            String todisp = colnames[i].replaceAll("\\<.*?\\>", "");
            todisp = todisp.replaceAll("&nbsp;", " ");
            todisp = todisp.replaceAll("&lt;/br&gt;", "");
            if (max[x] < todisp.length()) {
                max[x] = todisp.length();
            }
            PdfPCell cell = new PdfPCell(new Paragraph(todisp, catFont));
            cell.setBackgroundColor(Color.LIGHT_GRAY);
            table.addCell(cell);
            x++;
        }
        String[][] data = pdata.getTableData();
        int rows = pdata.getRowCount();
        // An empty result adds one grey cell that spans all columns and holds the empty-data
        // message.
        if (rows == 0) {
            PdfPCell cell = new PdfPCell(new Paragraph(_emptyMsg));
            cell.setBackgroundColor(Color.LIGHT_GRAY);
            cell.setColspan(cols);
            table.addCell(cell);
        }
        for (int i = 0; i < rows; i++) {
            x = 0;
            for (int j : printIndex) {
                Object obj = data[i][j];
                // Null values print as NULL; other values lose their tags and have HTML entities
                // decoded before being added as plain text cells.
                String todisp = "NULL";
                if (null != obj) {
                    todisp = Report.unescapeHtml(obj.toString().replaceAll("\\<.*?\\>", ""));
                }
                table.addCell(todisp);
                if (max[x] < todisp.length()) {
                    max[x] = todisp.length();
                }
                x++;
            }
        }
        int sum = 0;
        for (int i = 0; i < cols; i++) {
            sum += max[i];
        }
        // Rows may split across pages, and with setSplitLate false a row that does not fit starts
        // splitting on the current page instead of moving whole to the next.
        table.setSplitRows(true);
        table.setSplitLate(false);
        // The page width is ten points per character of the summed maxima, never less than 595,
        // and the height is fixed at 842, which is A4 portrait in points. Columns of 12, 30 and 8
        // characters give 500, which is raised to 595, while 40, 60 and 30 give 1300 points.
        float width = sum * 10;
        width = width < 595 ? 595 : width;
        Rectangle psize = new Rectangle(width, 842);
        Document document = new Document(psize);
        try {
            // setWidths takes the maxima as proportions, so within the 96 percent table width a
            // 30-character column gets three times the width of a 10-character one.
            table.setWidths(max);
            // The unsigned PDF is written to a temporary file, because the signing step reads a
            // complete document back from disk.
            PdfWriter writer = PdfWriter.getInstance(document, new FileOutputStream("/tmp/" + fname));

            String requestUrl = request.getRequestURL().toString();
            String contextPath = request.getContextPath();
            int len = contextPath.length();
            int index = requestUrl.indexOf(contextPath);
            // servercontext is the request URL cut just after the context path, that is scheme,
            // host, port and context; it is handed to the PDFWatermark page event.
            String servercontext = requestUrl.substring(0, index + len);
            writer.setPageEvent(new PDFWatermark(servercontext));
            // Content can be added only after open. The heading, a time line and a spacer
            // paragraph come before the table.
            document.open();
            if (null != printHeader) {
                document.add(new Paragraph(printHeader.replaceAll("\\<.*?\\>", "")));
            }
            Date dateobj = new Date();
            Format formatter = new SimpleDateFormat("dd-MM-yyyy HH:mm:ss");
            String dateString = formatter.format(dateobj);
            document.add(new Paragraph("Report Generated at : " + dateString));
            document.add(new Paragraph("   "));
            document.add(table);
            if (null != printFooter) {
                document.add(new Paragraph(printFooter.replaceAll("\\<.*?\\>", "")));
            }
            document.add(new Paragraph("Report Generated at : " + dateString + "- By User : " + request.getRemoteUser()));
        } catch (DocumentException ex) {

        } catch (FileNotFoundException ex) {
            Logger.getLogger(Export.class.getName()).log(Level.SEVERE, null, ex);
        }
        // close finishes the file and runs even when adding content failed, because the signing
        // step below reads the file whole.
        document.close();
        // These headers are set before the stamper first writes to the response output stream.
        response.setContentType("application/pdf");
        response.setHeader("Content-Disposition", "attachment;filename=\"" + fname + "\"");
        try {
            // The keystore is loaded from the classpath in the JVM's default store type.
            // KEYSTORE_PASSWORD opens the store and also unlocks the private key.
            InputStream fs = Export.class.getResourceAsStream("/com/ralvovel/nms/csmp/keystore.ks");
            KeyStore ks = KeyStore.getInstance(KeyStore.getDefaultType());
            // the deployment's own store (WEB-INF/classes) and its password (the settings file)
            char[] password = ConfigManager.getValue("KEYSTORE_PASSWORD").toCharArray();
            ks.load(fs, password);
            // Only the first alias is used, so the signing key must be the store's first entry. An
            // empty store makes nextElement throw NoSuchElementException, which is not among the
            // exceptions caught below.
            String alias = ks.aliases().nextElement();

            PrivateKey key = (PrivateKey) ks.getKey(alias, password);
            Certificate[] chain = ks.getCertificateChain(alias);

            PdfReader reader = new PdfReader("/tmp/" + fname);
            // createSignature copies the temporary PDF into the response while adding a signature;
            // the zero character keeps the source PDF's version.
            PdfStamper stp = PdfStamper.createSignature(reader, response.getOutputStream(), '\0');
            PdfSignatureAppearance sap = stp.getSignatureAppearance();
            // SELF_SIGNED selects iText's self-signed filter, which signs with the key and chain;
            // the null argument supplies no certificate revocation lists.
            sap.setCrypto(key, chain, null, PdfSignatureAppearance.SELF_SIGNED);
            sap.setReason("Signing for Authenticity , no changes are allowed for this document");
            sap.setLocation("India");
            // Level 1 is iText's CERTIFIED_NO_CHANGES_ALLOWED, which certifies the document and
            // permits no further changes, in line with the stated reason.
            sap.setCertificationLevel(1);
            // Closing the stamper computes the signature and writes the signed bytes; only after
            // that are the reader and the temporary file released.
            stp.close();
            reader.close();
            File f = new File("/tmp/" + fname);
            f.delete();
        } catch (CertificateException ex) {
            System.out.println("CertificateException error " + ex.getMessage());
        } catch (DocumentException ex) {
            System.out.println("DocumentException error " + ex.getMessage());
        } catch (IOException ex) {
            System.out.println("IOException error " + ex.getMessage());
        } catch (KeyStoreException ex) {
            System.out.println("KeyStoreException error " + ex.getMessage());
        } catch (NoSuchAlgorithmException ex) {
            System.out.println("NoSuchAlgorithmException error " + ex.getMessage());
        } catch (UnrecoverableKeyException ex) {
            System.out.println("UnrecoverableKeyException error " + ex.getMessage());
        }
    }

    /**
     * Builds the whole report as a signed PDF with one table per page of rows, reading the rows
     * from the serialized report file as exportAll does. All tables are collected first, so the
     * widest text of each column across all pages sets one set of column widths and one page
     * width. The tables are then laid out, with a rough height estimate deciding page breaks,
     * written to /tmp, signed and streamed as in exportPdfSingle.
     */
    private void exportPdfAll(HttpServletRequest request, HttpServletResponse response, String sqlId, String printfilename, String pagesize, String totalRows,
            String[] hiddencols, String printHeader, String printFooter) throws CNMSException {
        Date dater = new Date();
        SimpleDateFormat myDateFormat = new SimpleDateFormat("yyyy-MM-dd_HH-mm-ss");
        String dates = myDateFormat.format(dater);
        // the name is also used for a file under /tmp, so path separators are not allowed
        String fname = printfilename.replaceAll("[\\\\/]", "_") + "_" + dates + ".pdf";
        // ptablelist holds one table per page read, in order, until the document is assembled.
        ArrayList<PdfPTable> ptablelist = new ArrayList<PdfPTable>();
        com.lowagie.text.Font catFont = new com.lowagie.text.Font(com.lowagie.text.Font.TIMES_ROMAN, 14, com.lowagie.text.Font.BOLD);

        int _pagesize = 10;
        int _totalRows = 0;
        try {
            _pagesize = Integer.parseInt(pagesize);
        } catch (NumberFormatException ex) {
            Logger.getLogger(Export.class.getName()).log(Level.SEVERE, "PageSize is not in correct format ...starting with 10 Records on each page!!");
        }
        try {
            _totalRows = Integer.parseInt(totalRows);
        } catch (NumberFormatException ex) {
            Logger.getLogger(Export.class.getName()).log(Level.SEVERE, "PageSize is not in correct format ...starting with 10 Records on each page!!");
        }

        String sqlMax = ConfigManager.getValue("SQL_MAX_ROWS");
        int _maxPagesize = 5000;
        try {
            _maxPagesize = Integer.parseInt(sqlMax);
        } catch (NumberFormatException ex) {
        }
        // Rows per table are the smaller of the total and SQL_MAX_ROWS, which overrides the
        // requested pagesize.
        if (_totalRows < _maxPagesize) {
            _pagesize = _totalRows;
        } else {
            _pagesize = _maxPagesize;
        }

        int _start = 0;
        int _currentIndex = 0;

        TableData pdata = null;

        FileInputStream fIn = null;
        ObjectInputStream oIn = null;

        try {

            fIn = new FileInputStream(reportFile(sqlId));
            oIn = new ObjectInputStream(fIn);
            String reportType = (String) oIn.readObject();
            String source = (String) oIn.readObject();
            String dbID = (String) oIn.readObject();

            if ("OBJECT".equals(source)) {
                TableData _tempdata = (TableData) oIn.readObject();
                pdata = new TableData();
                pdata.setColCount(_tempdata.getColCount());
                pdata.setColumnNames(_tempdata.getColumnNames());
                pdata.setColumnTypes(_tempdata.getColumnTypes());
                // Here the stored rows are sliced by page size, not by total. With 7000 stored
                // rows and 5000 per page, the first read copies rows 0 to 4999, and the second,
                // asking for 2000, copies rows 5000 to 6999.
                int _ttl = _pagesize;
                if ((_start + _pagesize) > _tempdata.getRowCount()) {
                    _ttl = _tempdata.getRowCount() - _start;
                }
                pdata.setRowCount(_ttl);
                String[][] retdata = new String[_ttl][_tempdata.getColCount()];
                for (int i = _start; i < (_start + _ttl); i++) {
                    for (int j = 0; j < _tempdata.getColCount(); j++) {
                        retdata[i - _start][j] = _tempdata.getTableData()[i][j];
                    }
                }
                pdata.setTableData(retdata);

            } else {

                SQLTree deserTree = (SQLTree) oIn.readObject();

                String desql = Report.constructQuery(deserTree);

                DatabaseManager dbManager = ConfigManager.getDatabaseManager(dbID);
                pdata = dbManager.readT(desql, _start, _pagesize, _totalRows, null);
            }
            oIn.close();
            fIn.close();

            if ("com.ralvovel.nms.csmp.PlainReport".equals(reportType)) {
                pdata = PlainReport.prepare(pdata, sqlId);
            }
            if ("com.ralvovel.nms.csmp.HyperlinkReport".equals(reportType)) {
                pdata = HyperlinkReport.prepare(pdata, sqlId);
            }
            if ("com.ralvovel.nms.csmp.ColorReport".equals(reportType)) {
                pdata = ColorReport.prepare(pdata, sqlId);
            }
            if ("com.ralvovel.nms.csmp.ColorLinkReport".equals(reportType)) {
                pdata = ColorLinkReport.prepare(pdata, sqlId);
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

        // Column visibility comes from the first page and is reused for every table.
        String[] colnames = pdata.getColumnNames();

        int hiddenlen = (null == hiddencols) ? 0 : hiddencols.length;

        ArrayList<Integer> printIndex = new ArrayList<Integer>(1);
        for (int i = 0; i < colnames.length; i++) {
            String todisp = colnames[i].replaceAll("\\<.*?\\>", "");
            boolean showflag = true;
            for (int j = 0; j < hiddenlen; j++) {
                if (todisp.equals(hiddencols[j])) {
                    showflag = false;
                }
            }
            if (showflag) {
                printIndex.add(i);
            }
        }

        int cols = printIndex.size();

        // max lives outside the loop, so the widths reflect every page; a later table can only
        // widen a column, never narrow it.
        int[] max = new int[cols];
        // Each pass builds one table with its own title row and the current page's rows, then
        // reads the next page. The offset advances by the page size, so with a total of 0 no table
        // is built and the document holds only its heading and closing lines.
        while (_currentIndex < _totalRows) {
            PdfPTable table = new PdfPTable(cols);
            table.setWidthPercentage(96.0F);
            int x = 0;
            for (int i : printIndex) {
                String todisp = colnames[i].replaceAll("\\<.*?\\>", "");
                todisp = todisp.replaceAll("&nbsp;", " ");
                todisp = todisp.replaceAll("&lt;/br&gt;", "");
                if (max[x] < todisp.length()) {
                    max[x] = todisp.length();
                }
                PdfPCell cell = new PdfPCell(new Paragraph(todisp, catFont));
                cell.setBackgroundColor(Color.LIGHT_GRAY);
                table.addCell(cell);
                x++;
            }
            String[][] data = pdata.getTableData();
            int rows = pdata.getRowCount();
            for (int i = 0; i < rows; i++) {
                x = 0;
                for (int j : printIndex) {
                    Object obj = data[i][j];
                    String todisp = "NULL";
                    if (obj != null) {
                        todisp = Report.unescapeHtml(obj.toString().replaceAll("\\<.*?\\>", ""));
                    }
                    if (max[x] < todisp.length()) {
                        max[x] = todisp.length();
                    }
                    table.addCell(todisp);
                    x++;
                }
            }
            // The table is kept rather than added to a document yet, because the widths are final
            // only after every page has been seen.
            ptablelist.add(table);
            _currentIndex += _pagesize;
            _start = _currentIndex;

            if (_currentIndex < _totalRows) {
                if ((_totalRows - _currentIndex) < _pagesize) {
                    _pagesize = _totalRows - _currentIndex;
                }
                try {

                    fIn = new FileInputStream(reportFile(sqlId));
                    oIn = new ObjectInputStream(fIn);
                    String reportType = (String) oIn.readObject();
                    String source = (String) oIn.readObject();
                    String dbID = (String) oIn.readObject();

                    if ("OBJECT".equals(source)) {
                        TableData _tempdata = (TableData) oIn.readObject();
                        pdata = new TableData();
                        pdata.setColCount(_tempdata.getColCount());
                        pdata.setColumnNames(_tempdata.getColumnNames());
                        pdata.setColumnTypes(_tempdata.getColumnTypes());
                        int _ttl = _pagesize;
                        if ((_start + _pagesize) > _tempdata.getRowCount()) {
                            _ttl = _tempdata.getRowCount() - _start;
                        }
                        pdata.setRowCount(_ttl);
                        String[][] retdata = new String[_ttl][_tempdata.getColCount()];
                        for (int i = _start; i < (_start + _ttl); i++) {
                            for (int j = 0; j < _tempdata.getColCount(); j++) {
                                retdata[i - _start][j] = _tempdata.getTableData()[i][j];
                            }
                        }
                        pdata.setTableData(retdata);
                    } else {

                        SQLTree deserTree = (SQLTree) oIn.readObject();

                        String desql = Report.constructQuery(deserTree);

                        DatabaseManager dbManager = ConfigManager.getDatabaseManager(dbID);
                        pdata = dbManager.readT(desql, _start, _pagesize, _totalRows, null);
                    }
                    oIn.close();
                    fIn.close();

                    if ("com.ralvovel.nms.csmp.PlainReport".equals(reportType)) {
                        pdata = PlainReport.prepare(pdata, sqlId);
                    }
                    if ("com.ralvovel.nms.csmp.HyperlinkReport".equals(reportType)) {
                        pdata = HyperlinkReport.prepare(pdata, sqlId);
                    }
                    if ("com.ralvovel.nms.csmp.ColorReport".equals(reportType)) {
                        pdata = ColorReport.prepare(pdata, sqlId);
                    }
                    if ("com.ralvovel.nms.csmp.ColorLinkReport".equals(reportType)) {
                        pdata = ColorLinkReport.prepare(pdata, sqlId);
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
            }
        }
        try {

            int sum = 0;
            for (int i = 0; i < cols; i++) {
                sum += max[i];
            }
            // The same page-width rule as exportPdfSingle, applied to the maxima over all pages.
            float width = sum * 10;
            width = width < 595 ? 595 : width;
            Rectangle psize = new Rectangle(width, 842);

            Document document = new Document(psize);
            PdfWriter writer = PdfWriter.getInstance(document, new FileOutputStream("/tmp/" + fname));

            String requestUrl = request.getRequestURL().toString();
            String contextPath = request.getContextPath();
            int len = contextPath.length();
            int index = requestUrl.indexOf(contextPath);
            String servercontext = requestUrl.substring(0, index + len);

            writer.setPageEvent(new PDFWatermark(servercontext));
            document.open();
            if (null != printHeader) {
                document.add(new Paragraph(printHeader.replaceAll("\\<.*?\\>", "")));
            }
            Date dateobj = new Date();
            Format formatter = new SimpleDateFormat("dd-MM-yyyy HH:mm:ss");
            String dateString = formatter.format(dateobj);
            document.add(new Paragraph("Report Generated at : " + dateString));
            document.add(new Paragraph("   "));
            Iterator<PdfPTable> iter = ptablelist.iterator();
            // pheight is the estimated space left on the current page, starting at the full height
            // of 842 points.
            int pheight = 842;
            while (iter.hasNext()) {
                PdfPTable ptable = iter.next();
                ptable.setSplitRows(true);
                ptable.setSplitLate(false);
                // Every table gets the same relative widths, so columns line up from one table to
                // the next.
                ptable.setWidths(max);
                int thight = 0;
                // The estimated table height is the sum of each row's recorded maximum height,
                // multiplied by five below.
                for (Object row : ptable.getRows()) {
                    PdfPRow row1 = (PdfPRow) row;
                    thight += row1.getMaxHeights();
                }
                thight *= 5;
                // A table whose estimate exceeds the remaining space starts a new page. With
                // estimates of 300 and then 600, the first leaves 542; the second exceeds that, so
                // a page break resets the space to 842 and leaves 242 after it.
                if (thight > pheight) {
                    document.newPage();
                    pheight = 842;
                }
                pheight = pheight - thight;

                document.add(ptable);

                // Two spacer paragraphs separate consecutive tables, and none follows the last.
                if (iter.hasNext()) {
                    document.add(new Paragraph("   "));
                    document.add(new Paragraph("   "));
                }
            }
            if (null != printFooter) {
                document.add(new Paragraph("   "));
                document.add(new Paragraph(printFooter.replaceAll("\\<.*?\\>", "")));
            }
            document.add(new Paragraph("Report Generated at : " + dateString + "- By User : " + request.getRemoteUser()));
            // Closing finishes the temporary file that the signing step reads next.
            document.close();

        } catch (FileNotFoundException ex) {

        } catch (DocumentException ex) {

        }
        // These headers are set before the stamper first writes to the response output stream.
        response.setContentType("application/pdf");
        response.setHeader("Content-Disposition", "attachment;filename=\"" + fname + "\"");

        try {
            InputStream fs = Export.class.getResourceAsStream("/com/ralvovel/nms/csmp/keystore.ks");
            KeyStore ks = KeyStore.getInstance(KeyStore.getDefaultType());
            // the deployment's own store (WEB-INF/classes) and its password (the settings file)
            char[] password = ConfigManager.getValue("KEYSTORE_PASSWORD").toCharArray();
            ks.load(fs, password);
            String alias = ks.aliases().nextElement();

            PrivateKey key = (PrivateKey) ks.getKey(alias, password);
            Certificate[] chain = ks.getCertificateChain(alias);

            PdfReader reader = new PdfReader("/tmp/" + fname);
            // Signing and cleanup match exportPdfSingle; here the keystore stream is also closed
            // after the stamper.
            PdfStamper stp = PdfStamper.createSignature(reader, response.getOutputStream(), '\0');
            PdfSignatureAppearance sap = stp.getSignatureAppearance();
            sap.setCrypto(key, chain, null, PdfSignatureAppearance.SELF_SIGNED);
            sap.setReason("Signing for Authenticity , no changes are allowed for this document");
            sap.setLocation("India");
            sap.setCertificationLevel(1);
            stp.close();
            fs.close();
            reader.close();
            File f = new File("/tmp/" + fname);
            f.delete();
        } catch (CertificateException ex) {
            System.out.println("CertificateException Error : " + ex.getMessage());
        } catch (DocumentException ex) {
            System.out.println("DocumentException Error : " + ex.getMessage());
        } catch (IOException ex) {
            System.out.println("IOException Error : " + ex.getMessage());
        } catch (KeyStoreException ex) {
            System.out.println("KeyStoreException Error : " + ex.getMessage());
        } catch (NoSuchAlgorithmException ex) {
            System.out.println("NoSuchAlgorithmException Error : " + ex.getMessage());
        } catch (UnrecoverableKeyException ex) {
            System.out.println("UnrecoverableKeyException Error : " + ex.getMessage());
        }
    }
}
