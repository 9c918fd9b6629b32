/*
 * Exports two reports from the example page through /exportxls and reads the bytes back: the
 * first, SQL-backed report and the fifth, in-memory one, whose ids a @BeforeAll step stores in
 * static fields shared by every test. Each export is posted with paging state and an export type.
 * Spreadsheets are flattened into pipe-joined lines, PDFs must carry one verifying signature
 * before their text is taken, and print pages are read as UTF-8 HTML. Assertions pull the numbers
 * after "device-" or "site-" in order and compare them with contiguous ranges, so a missing,
 * extra, repeated or misordered row fails.
 */
package com.ralvovel.nms.csmp;

import static com.ralvovel.nms.example.WebTestSupport.get;
import static com.ralvovel.nms.example.WebTestSupport.post;
import static com.ralvovel.nms.example.WebTestSupport.reportId;
import static com.ralvovel.nms.example.WebTestSupport.withRows;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.lowagie.text.pdf.AcroFields;
import com.lowagie.text.pdf.PdfReader;
import com.lowagie.text.pdf.parser.PdfTextExtractor;

import java.io.ByteArrayInputStream;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.apache.poi.ss.usermodel.Cell;
import org.apache.poi.ss.usermodel.DataFormatter;
import org.apache.poi.ss.usermodel.Row;
import org.apache.poi.ss.usermodel.Sheet;
import org.apache.poi.ss.usermodel.Workbook;
import org.apache.poi.xssf.usermodel.XSSFWorkbook;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

/**
 * Exports of the example page's reports through the Export servlet, read back with POI and iText.
 */
class ExportTest {

    /**
     * Id of report 0 on the page, set once in drawPage before any test and then read by every
     * export helper.
     */
    private static String sqlReport;
    private static String memoryReport;

    /**
     * Fetches the page a single time, so both ids come from the same load and stay fixed for the
     * class.
     */
    @BeforeAll
    static void drawPage() throws Exception {
        String page = get("/");
        sqlReport = reportId(page, 0);
        memoryReport = reportId(page, 4);
    }

    /**
     * Page 2 of the SQL report (10 rows a page, 23 rows), without the ip column.
     */
    private static byte[] exportDevices(String type) throws Exception {
        // With pagenum 2 and pagesize 10, a single-page export holds rows 11 to 20. The header
        // parameter becomes the "Devices" row that the spreadsheet test reads first.
        return post("/exportxls", "rptID", sqlReport, "pagenum", "2", "pagesize", "10", "paginate", "true",
                "totalRows", "23", "hiddenCols", "ip", "header", "Devices", "exporttype", type).body();
    }

    /**
     * Page 2 of the in-memory report (5 rows a page, 40 rows).
     */
    private static byte[] exportSites(String type) throws Exception {
        // Page 2 at 5 rows a page selects rows 6 to 10 in a single-page export. An all-pages
        // export ignores the page and holds all 40.
        return post("/exportxls", "rptID", memoryReport, "pagenum", "2", "pagesize", "5", "paginate", "true",
                "totalRows", "40", "exporttype", type).body();
    }

    /**
     * Turns every sheet into one list of lines, each row written as its cells' displayed text with
     * a '|' after each cell, so a row of "a" and "b" reads "a|b|". Rows of later sheets follow
     * earlier ones, so indexes used in assertions count across sheets.
     */
    private static List<String> sheet(byte[] xlsx) throws Exception {
        List<String> lines = new ArrayList<String>();
        // Try-with-resources closes the workbook even when reading throws.
        try (Workbook book = new XSSFWorkbook(new ByteArrayInputStream(xlsx))) {
            DataFormatter formatter = new DataFormatter();
            for (Sheet sheet : book) {
                for (Row row : sheet) {
                    StringBuilder line = new StringBuilder();
                    for (Cell cell : row) {
                        line.append(formatter.formatCellValue(cell)).append('|');
                    }
                    lines.add(line.toString());
                }
            }
        }
        return lines;
    }

    /**
     * The text of every page, and whether the document carries a signature that verifies.
     */
    private static String signedPdfText(byte[] pdf) throws Exception {
        // Signature checks run inside the helper, so every PDF test also proves the export was
        // signed.
        PdfReader reader = new PdfReader(pdf);
        AcroFields fields = reader.getAcroFields();
        // Exactly one signature is allowed; a second signature or none fails before any text is
        // read.
        assertEquals(1, fields.getSignatureNames().size());
        assertTrue(fields.verifySignature((String) fields.getSignatureNames().get(0)).verify());
        StringBuilder text = new StringBuilder();
        PdfTextExtractor extractor = new PdfTextExtractor(reader);
        // PdfReader numbers pages from 1, so the loop runs up to and including getNumberOfPages.
        for (int page = 1; page <= reader.getNumberOfPages(); page++) {
            text.append(extractor.getTextFromPage(page)).append('\n');
        }
        return text.toString();
    }

    /**
     * Collects every number after "prefix-" in order of appearance, with repeats kept, so
     * comparing with range() also catches a row written twice. For "device-11 device-12" and
     * "device", it returns [11, 12]. The prefix goes into the pattern as a regular expression.
     */
    private static List<Integer> numbers(String text, String prefix) {
        List<Integer> found = new ArrayList<Integer>();
        Matcher m = Pattern.compile(prefix + "-([0-9]+)").matcher(text);
        while (m.find()) {
            found.add(Integer.parseInt(m.group(1)));
        }
        return found;
    }

    /**
     * Both ends are included: range(11, 20) holds ten values.
     */
    private static List<Integer> range(int from, int to) {
        List<Integer> expected = new ArrayList<Integer>();
        for (int i = from; i <= to; i++) {
            expected.add(i);
        }
        return expected;
    }

    @Test
    void excelCurrentPageHasHeaderColumnsAndRowsWithoutHiddenColumns() throws Exception {
        List<String> lines = sheet(exportDevices("expsingle"));
        assertEquals("Devices|", lines.get(0));
        assertTrue(lines.get(1).startsWith("Report Generated at : "), lines.get(1));
        assertEquals("id|name|status|CPU Load|level|updated|", lines.get(3));
        // The status cell keeps the literal " &nbsp;" text, because the spreadsheet holds cell
        // text rather than rendered HTML.
        assertEquals("11|device-11| &nbsp;UP|7|1|2026-01-11 12:11:00|", lines.get(4), "a noon time stays 12");
        assertEquals(range(11, 20), numbers(String.join("\n", lines), "device"));
        // The name of device 12 carries quote, ampersand and angle-bracket characters, and these
        // must reach the cell unescaped.
        assertTrue(lines.get(5).startsWith("12|device-12 O'Hare & \"Lab\" <2>|"), "cell text, not HTML");
        assertEquals(range(6, 10), numbers(String.join("\n", sheet(exportSites("expsingle"))), "site"));
    }

    @Test
    void excelAllPagesHoldEveryRow() throws Exception {
        // An all-pages export ignores pagenum 2 and writes devices 1 to 23.
        assertEquals(range(1, 23), numbers(String.join("\n", sheet(exportDevices("expall"))), "device"));
        List<String> sites = sheet(exportSites("expall"));
        assertTrue(sites.contains("site|devices|opened|traffic|"), sites.toString());
        assertEquals(range(1, 40), numbers(String.join("\n", sites), "site"));
        // The last site shows a date-only value in full date-time form and a traffic figure too
        // large for an int, kept as a whole number.
        assertTrue(sites.contains("site-40|117|2026/01/12 00:00:00|4000000000|"), "a date alone and a number past int");
    }

    @Test
    void excelAllPagesWritesAShortLaterReadAndAnEmptyReport() throws Throwable {
        // 35 rows where the page counted 40: the second read of 10 (SQL_MAX_ROWS is 30) comes back with 5
        withRows("insert into csmp_device (id, name) select id + 23, concat('device-', id + 23) from csmp_device where id <= 12",
                "delete from csmp_device where id > 23", () -> assertEquals(range(1, 35), numbers(String.join("\n",
                sheet(post("/exportxls", "rptID", sqlReport, "pagenum", "1", "pagesize", "10", "totalRows", "40",
                        "exporttype", "expall").body())), "device")));
        List<String> empty = sheet(post("/exportxls", "rptID", sqlReport, "pagenum", "1", "pagesize", "10", "totalRows", "0",
                "header", "Devices", "footer", "End", "exporttype", "expall").body());
        assertEquals("Devices|", empty.get(0));
        assertEquals("End|", empty.get(4), empty.toString());
    }

    @Test
    void signedPdfOfTheCurrentPage() throws Exception {
        // The PDF of the current page must hold the title, the generation stamp and only devices
        // 11 to 20.
        String text = signedPdfText(exportDevices("pdfsingle"));
        assertTrue(text.contains("Devices") && text.contains("Report Generated at"), text);
        assertEquals(range(11, 20), numbers(text, "device"));
        // No text from the addresses in the hidden ip column may appear.
        assertFalse(text.contains("192.0.2."), "the hidden ip column");
        assertTrue(text.contains("2026-01-11 12:11:00") && text.contains("device-12 O'Hare & \"Lab\" <2>"), text);
        assertEquals(range(6, 10), numbers(signedPdfText(exportSites("pdfsingle")), "site"));
    }

    @Test
    void signedPdfOfAllPagesHoldsEachRowOnce() throws Exception {
        // All 23 devices appear, each once and in order.
        assertEquals(range(1, 23), numbers(signedPdfText(exportDevices("pdfAll")), "device"));
        // 40 rows past SQL_MAX_ROWS (30): two slices, none repeated
        assertEquals(range(1, 40), numbers(signedPdfText(exportSites("pdfAll")), "site"));
    }

    @Test
    void printAllIsAnHtmlPageOfEveryRow() throws Exception {
        // Print exports come back as an HTML page rather than a file, so the bytes are decoded as
        // UTF-8 text.
        String html = new String(exportDevices("printAll"), StandardCharsets.UTF_8);
        assertTrue(html.contains("<th>CPU Load</td>") && !html.contains("<th>ip</td>"), html);
        assertEquals(range(1, 23), numbers(html, "device"));
        assertFalse(html.contains("<td>\n192.0.2.1\n</td>"), "the hidden ip column");
        assertEquals(range(1, 40), numbers(new String(exportSites("printAll"), StandardCharsets.UTF_8), "site"));
        // A header containing an ampersand, quotes and angle brackets must appear as entities in
        // the print page.
        String titled = new String(post("/exportxls", "rptID", sqlReport, "pagenum", "1", "pagesize", "10", "totalRows", "23",
                "header", "Sales & \"Marketing\" <2026>", "exporttype", "printAll").body(), StandardCharsets.UTF_8);
        assertTrue(titled.contains("Sales &amp; &quot;Marketing&quot; &lt;2026&gt;"), "the header is text");
    }
}
