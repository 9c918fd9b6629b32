/*
 * Checks how the eight tables on the example page render, and how their reports page, re-sort and
 * save through /pagination. A @BeforeAll step loads the page once. Most tests take report ids from
 * it with reportId, post a command together with paging state, and compare the device, site or
 * node names found in the answer. HTML and TIP hold the escaped forms of the seeded special
 * characters, used to check cells and tool tips. Saving is checked by reading the stored row from
 * a database and by reading the stored definition back with DeserializeReport.
 */
package com.ralvovel.nms.csmp;

import static com.ralvovel.nms.example.WebTestSupport.get;
import static com.ralvovel.nms.example.WebTestSupport.postText;
import static com.ralvovel.nms.example.WebTestSupport.reportId;
import static com.ralvovel.nms.example.WebTestSupport.withRows;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.ralvovel.nms.DeserializeReport;

import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

/**
 * The example page's five reports (plain, hyperlink, colour, colour-link, in-memory), paged,
 * re-sorted and saved through the Pagination servlet.
 */
class ReportsTest {

    /**
     * The text the example's data adds to the ip of devices 2 and 12 and the name of device 12,
     * as HTML and as a tool tip's value.
     */
    private static final String HTML = " O&#39;Hare &amp; &quot;Lab&quot; &lt;2&gt;";
    /**
     * This is HTML escaped a second time, with each '&' written as "&amp;", the form the text
     * takes inside a tool tip's quoted argument.
     */
    private static final String TIP = " O&amp;#39;Hare &amp;amp; &amp;quot;Lab&amp;quot; &amp;lt;2&amp;gt;";

    /**
     * Loaded once and shared by the tests. Tests that change rows or re-sort fetch a fresh page
     * instead.
     */
    private static String page;

    @BeforeAll
    static void drawPage() throws Exception {
        page = get("/");
    }

    /**
     * Posts a command for the report as its page left it: page 1 of 10 rows.
     */
    private static String command(String rptID, int totalRows, String... more) throws Exception {
        // Every command starts from page 1 at 10 rows. The extra name/value pairs are appended in
        // order, so a repeated name such as extraHidden is sent twice.
        List<String> params = new ArrayList<String>(Arrays.asList("rptID", rptID, "pagenum", "1", "pagesize", "10",
                "totalRows", String.valueOf(totalRows)));
        params.addAll(Arrays.asList(more));
        return postText("/pagination", params.toArray(new String[0]));
    }

    private static String field(String answer, String name) {
        // Finds a field of the form 'name':'X','value':'Y' in the answer and returns Y, which
        // cannot contain a quote. A missing field fails the test with the whole answer shown.
        Matcher m = Pattern.compile("'name':'" + name + "','value':'([^']*)'").matcher(answer);
        assertTrue(m.find(), answer);
        return m.group(1);
    }

    /**
     * Keeps each name once, in order of first appearance. A device whose name shows both in its
     * cell and in its check box value still gives one entry, unlike the repeat-keeping count in
     * the export tests.
     */
    private static List<String> names(String answer, String prefix) {
        Matcher m = Pattern.compile(prefix + "-[0-9]+").matcher(answer);
        List<String> found = new ArrayList<String>();
        while (m.find()) {
            if (!found.contains(m.group())) {
                found.add(m.group());
            }
        }
        return found;
    }

    /**
     * Zero-padded to two digits, so devices(1, 3) gives device-01, device-02 and device-03,
     * matching the seeded names.
     */
    private static List<String> devices(int from, int to) {
        List<String> expected = new ArrayList<String>();
        for (int i = from; i <= to; i++) {
            expected.add(String.format("device-%02d", i));
        }
        return expected;
    }

    @Test
    void eachReportTypeDrawsItsOptions() {
        // Piece 0 is the text before the first table, so tables[n] is the nth table counted from
        // 1, and 9 pieces mean 8 tables.
        String[] tables = page.split("<table id=\"Table");
        assertEquals(9, tables.length);
        String plain = tables[1];
        assertTrue(plain.contains("Out of service"), "replace value");
        assertTrue(plain.contains("showToolTip(event,'Address 192.0.2.1')"), "tool tip");
        assertTrue(plain.contains("src=\"resources/imgs/status.png\""), "icon");
        // The cpu column is shown under its new name, and the level column is not drawn at all.
        assertTrue(plain.contains("CPU Load") && !plain.contains(">level<"), "renamed and suppressed columns");
        assertTrue(plain.contains("colspan=\"6\">Status"), "row heading");
        assertTrue(plain.contains("<input name=\"device\" value=\"device-01\" type=\"checkbox\" />"), "check-box form");
        assertTrue(tables[2].contains("href=\"device.jsp?id=4&\" target=\"_blank\"") && tables[2].contains(">device-04</a>"),
                "link");
        assertTrue(tables[2].contains("background-color:#ff0000; width:48.0%;"), "bar graph coloured by level");
        assertTrue(tables[3].contains("background:#ff0000;text-decoration: none;\">DOWN"), "cell colour");
        assertTrue(tables[4].contains("device.jsp?id=4&") && tables[4].contains("background:#ff0000"), "colour and link");
        // Table 5 is the in-memory report, showing its first five sites.
        assertEquals(Arrays.asList("site-1", "site-2", "site-3", "site-4", "site-5"), names(tables[5], "site"));
        assertEquals(devices(1, 10), names(tables[1], "device"));
        // Table 6 draws the empty-report message in a single cell.
        assertTrue(tables[6].contains("<td colspan=\"1\">No Data Available</td>"), tables[6]);
        assertTrue(tables[2].contains(">Devices by status</td>"), "row heading without a value");
        // Tables 1 to 4 each show device 2's address with the HTML-escaped suffix in the cell and
        // the doubly escaped suffix closing its tool tip call.
        for (int n = 1; n <= 4; n++) {
            assertTrue(tables[n].contains("192.0.2.2" + HTML) && tables[n].contains("192.0.2.2" + TIP + "');"), tables[n]);
            assertFalse(tables[n].contains("O'Hare"), "cell values are escaped");
        }
        assertTrue(tables[3].contains("showToolTip(event,'URGENT at 192.0.2.2") && tables[4].contains("'URGENT at 192.0.2.2"),
                "criticality names from the colour table");
        assertTrue(tables[3].contains("showToolTip(event,'NULL')") && tables[4].contains("showToolTip(event,'NULL')"),
                "no criticality for a column without colours");
        // The check box id is built from report 0's id, and either the element itself or the
        // script that waits for it must be on the page.
        String plainId = "Table" + reportId(page, 0) + "_showrownum";
        assertTrue(page.contains("id=\"" + plainId + "\"") || page.contains("if(dijit.byId('" + plainId + "'))"),
                "the row number check box is drawn, or its handler waits for it");
    }

    @Test
    void colourTableWithALevelPastItsRowCountDraws() throws Throwable {
        // A colour row with level 7 is added for the duration of the lambda and then deleted. The
        // page is fetched again so that tables 3 and 4 are drawn with that extra row present.
        withRows("insert into csmp_color values (7, '0000ff', 'FATAL')", "delete from csmp_color where level = 7", () -> {
            String[] tables = get("/").split("<table id=\"Table");
            assertTrue(tables[3].contains("'URGENT at 192.0.2.2") && tables[4].contains("'URGENT at 192.0.2.2"), tables[3]);
        });
    }

    @Test
    void pagingCommandsReturnThePageAskedFor() throws Exception {
        String id = reportId(page, 0);
        // With 23 rows at 10 a page: next from page 1 gives rows 11 to 20, last gives 21 to 23,
        // and first gives 1 to 10. Prev from page 3 gives page 2.
        assertEquals(devices(11, 20), names(command(id, 23, "command", "navnext"), "device"));
        assertEquals(devices(21, 23), names(command(id, 23, "command", "navlast"), "device"));
        assertEquals(devices(1, 10), names(command(id, 23, "command", "navfirst"), "device"));
        assertEquals(devices(11, 20), names(postText("/pagination", "rptID", id, "pagenum", "3", "pagesize", "10",
                "totalRows", "23", "command", "navprev"), "device"));
        // Changing the page size to 5 from page 1 shows rows 1 to 5, and the answer reports the
        // new size.
        String resized = command(id, 23, "command", "pagesize_drop", "newpagesize", "5");
        assertEquals(devices(1, 5), names(resized, "device"));
        assertEquals("5", field(resized, "pagesize"));
        assertEquals(devices(1, 23), names(command(id, 23, "command", "showAll"), "device"));
        assertEquals(devices(21, 23), names(command(id, 23, "command", "goto_pagebtn", "goto_pagenum", "3"), "device"));
        // A custom range from 5 to 7 includes both ends, giving three rows, and the answer's from
        // field reads 5.
        String custom = command(id, 23, "command", "custom_records_btn", "custom_start", "5", "custom_end", "7");
        assertEquals(devices(5, 7), names(custom, "device"));
        assertEquals("5", field(custom, "from"));
        assertEquals(devices(11, 20), names(postText("/pagination", "rptID", id, "pagenum", "2", "pagesize", "10",
                "totalRows", "23", "command", "refresh"), "device"));
        // Refreshing page 3 keeps rows 21 to 23, and the to field is capped at 23 rather than 30.
        String lastPage = postText("/pagination", "rptID", id, "pagenum", "3", "pagesize", "10", "totalRows", "23",
                "command", "refresh");
        assertEquals(devices(21, 23), names(lastPage, "device"));
        assertEquals("23", field(lastPage, "to"));
        String page2 = command(id, 23, "command", "navnext");
        assertTrue(page2.contains("Out of service") && page2.contains("Address 192.0.2.11"),
                "prepared like page 1");
        // The check box value of device 12 is wrapped in the DOUBLEQOUTE; markers, as the answer
        // writes them, and carries the escaped suffix.
        assertTrue(page2.contains("value=DOUBLEQOUTE;device-12" + HTML + "DOUBLEQOUTE;"), "check box value escaped");
    }

    @Test
    void volatileReportCountsItsRowsAgain() throws Exception {
        // The request claims 5 rows, but the answer reports 23 and last lands on rows 21 to 23, so
        // the count comes from the data rather than from totalRows.
        String answer = command(reportId(page, 0), 5, "command", "navlast", "volatilerpt", "true");
        assertEquals("23", field(answer, "totalrows"));
        assertEquals(devices(21, 23), names(answer, "device"));
    }

    @Test
    void eachReportTypePagesPreparedLikeItsFirstPage() throws Exception {
        // Page 2 of reports 1 to 3 keeps the link, row heading and colour options that their first
        // pages showed.
        String links = command(reportId(page, 1), 23, "command", "navnext");
        assertTrue(links.contains("device.jsp?id=12&") && links.contains(">Devices by status<"), links);
        String colors = command(reportId(page, 2), 23, "command", "navnext");
        assertTrue(colors.contains("background:#ff0000") && colors.contains("device-12"), colors);
        String colorLinks = command(reportId(page, 3), 23, "command", "navnext");
        assertTrue(colorLinks.contains("device.jsp?id=12&") && colorLinks.contains("background:#ff0000"), colorLinks);
        // All four device reports escape device 12's name in the cell and its tool tip, which ends
        // in the SINGLEQOUTE;) marker.
        for (String answer : new String[]{command(reportId(page, 0), 23, "command", "navnext"), links, colors, colorLinks}) {
            assertTrue(answer.contains("device-12" + HTML) && answer.contains("192.0.2.12" + TIP + "SINGLEQOUTE;)"), answer);
        }
        assertTrue(colors.contains("CRITICAL at 192.0.2.12") && colorLinks.contains("CRITICAL at 192.0.2.12"), "names kept");
    }

    @Test
    void oracleAndDb2ReportsDrawAndPage() throws Exception {
        // Report n is table n + 1, because report ids count from 0 and tables[] counts from 1.
        // With 12 nodes at 5 a page, page 2 holds nodes 6 to 10.
        String[] tables = page.split("<table id=\"Table");
        for (int n = 6; n <= 7; n++) {
            assertEquals(Arrays.asList("node-1", "node-2", "node-3", "node-4", "node-5"), names(tables[n + 1], "node"));
            assertEquals(Arrays.asList("node-6", "node-7", "node-8", "node-9", "node-10"),
                    names(postText("/pagination", "rptID", reportId(page, n), "pagenum", "1", "pagesize", "5",
                            "totalRows", "12", "command", "navnext"), "node"));
        }
    }

    @Test
    void inMemoryReportPages() throws Exception {
        // With 40 sites at 5 a page, next from page 1 gives sites 6 to 10, and last gives page 8,
        // sites 36 to 40.
        String id = reportId(page, 4);
        assertEquals(Arrays.asList("site-6", "site-7", "site-8", "site-9", "site-10"),
                names(postText("/pagination", "rptID", id, "pagenum", "1", "pagesize", "5", "totalRows", "40",
                        "command", "navnext"), "site"));
        assertEquals(Arrays.asList("site-36", "site-37", "site-38", "site-39", "site-40"),
                names(postText("/pagination", "rptID", id, "pagenum", "1", "pagesize", "5", "totalRows", "40",
                        "command", "navlast"), "site"));
    }

    @Test
    void resortOrdersByTheColumnThenReversesIt() throws Exception {
        // A fresh page load gives a new report id, so sorting starts from this test's own state.
        // The first resort on name is ascending, and the second resort on the same column reverses
        // it, so 23, 22 and 21 lead. Paging keeps the descending order, so page 2 starts with 13.
        String id = reportId(get("/"), 0);
        assertEquals(devices(1, 10), names(command(id, 23, "command", "resort", "resort_column", "name"), "device"));
        List<String> descending = names(command(id, 23, "command", "resort", "resort_column", "name"), "device");
        assertEquals(Arrays.asList("device-23", "device-22", "device-21"), descending.subList(0, 3));
        List<String> next = names(command(id, 23, "command", "navnext"), "device");
        assertEquals(Arrays.asList("device-13", "device-12", "device-11"), next.subList(0, 3));
        assertTrue(names(command(id, 23, "command", "resort", "resort_column", "id,name"), "device").isEmpty(),
                "only a column name is taken");
    }

    @Test
    void saveReportStoresTheDefinition() throws Exception {
        String id = reportId(page, 0);
        // The extra hidden column ip is appended to the report's own suppressed level, so the
        // stored definition lists "level,ip".
        assertEquals("Report Saved !!", command(id, 23, "command", "saveReport", "reportName", "Devices",
                "header", "All devices", "extraHidden", "ip"));
        // Reads the saved row straight from the MySQL test database, keyed by the report id.
        try (Connection conn = DriverManager.getConnection("jdbc:mysql://127.0.0.1:3306/test?useSSL=false", "root", "");
                PreparedStatement stmt = conn.prepareStatement(
                        "select report_name, report_header, report_data from CSMPAF_SAVED_REPORT where report_id = ?")) {
            stmt.setString(1, id);
            ResultSet rs = stmt.executeQuery();
            assertTrue(rs.next());
            assertEquals("Devices", rs.getString(1));
            assertEquals("All devices", rs.getString(2));
            assertTrue(rs.getString(3).contains("csmp_device"), rs.getString(3));
            assertTrue(rs.getString(3).contains("\"suppressColNames\":\"level,ip\""), "one extra hidden column");
        }
        // Reports 6 and 7 save into H2 in-memory databases named after them, and the saved row is
        // looked up by report name.
        for (int n = 6; n <= 7; n++) {
            String other = n == 6 ? "oracle" : "db2";
            assertEquals("Report Saved !!", postText("/pagination", "rptID", reportId(page, n), "pagenum", "1",
                    "pagesize", "5", "totalRows", "12", "command", "saveReport", "reportName", "Nodes " + other));
            try (Connection conn = DriverManager.getConnection("jdbc:h2:mem:" + other, "sa", "");
                    PreparedStatement stmt = conn.prepareStatement(
                            "select report_data from CSMPAF_SAVED_REPORT where report_name = ?")) {
                stmt.setString(1, "Nodes " + other);
                ResultSet rs = stmt.executeQuery();
                assertTrue(rs.next(), other);
                assertTrue(rs.getString(1).contains("csmp_device"), rs.getString(1));
            }
        }
        // Two 2500-character hidden-column entries make the definition too large to store, so the
        // answer is the size failure message rather than a saved report.
        String wide = "x".repeat(2500);
        assertEquals("Report Saving Failed ! , Error : Report Cannot be Saved , Size exceeded",
                command(reportId(page, 1), 23, "command", "saveReport", "reportName", "Too wide",
                        "extraHidden", wide, "extraHidden", wide));
        // An id with no saved file makes the failure answer name the missing 99999999.ser file.
        assertTrue(command("99999999", 23, "command", "saveReport", "reportName", "None")
                .contains("99999999.ser"), "the unread report file");
    }

    @Test
    void savedReportOptionsReadBack() {
        // Reads report 0's stored definition back from disk and checks the options it was drawn
        // with: type, replace value, renamed cpu column, suppressed level, empty message and an
        // order-by on id.
        DeserializeReport report = new DeserializeReport(reportId(page, 0));
        assertEquals("com.ralvovel.nms.csmp.PlainReport", report.getReportType());
        assertEquals("Out of service", report.getRepvals()[0].getReplaceValue());
        assertEquals("CPU Load", report.getRenameColumns().get("cpu"));
        assertEquals("level", report.getSuppressColNames());
        assertEquals("No Data Available", report.getEmptyMsg());
        assertTrue(report.getSqltree1().getOrderByClause().contains("id"));
        DeserializeReport memory = new DeserializeReport(reportId(page, 4));
        // The in-memory report stores its data along with the definition, so all 40 rows come
        // back.
        assertEquals(40, memory.getTdata().getRowCount());
    }

    @Test
    void pagePastTheEndAndMissingReportShowNoRows() throws Exception {
        // Page 9 lies past the last of 3 pages and yields no device names. An unknown id yields
        // the "No Data !!!!" answer.
        String past = command(reportId(page, 0), 23, "command", "goto_pagebtn", "goto_pagenum", "9");
        assertTrue(names(past, "device").isEmpty(), past);
        String missing = command("99999999", 23, "command", "navnext");
        assertTrue(missing.contains("No Data !!!!"), missing);
    }
}
