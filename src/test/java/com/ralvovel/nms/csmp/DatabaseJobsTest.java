/*
 * Runs every DatabaseManager job against the managers that ConfigManager builds for the ids mysql,
 * mysql8, pgsql, oracle and db2. Most tests are parameterized over those ids, and some list fewer
 * where a feature needs a real server. createTables runs once and rebuilds the tables with five
 * rows. The tests share those tables and the cached managers, so writers delete their rows first
 * or in finally. Results are read either as TableData or as the row lists from read. For those,
 * names takes the second cell of each row.
 */
package com.ralvovel.nms.csmp;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.ralvovel.nms.ConfigManager;
import com.ralvovel.nms.TableData;
import com.ralvovel.nms.exceptions.CNMSDBException;
import com.ralvovel.nms.exceptions.CNMSException;
import com.ralvovel.nms.exceptions.CNMSGenericException;
import com.ralvovel.nms.exceptions.CNMSIOException;

import java.io.File;
import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.Savepoint;
import java.sql.Statement;
import java.time.Duration;
import java.time.LocalDateTime;
import java.time.format.DateTimeFormatter;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.UUID;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.Future;
import java.util.logging.Handler;
import java.util.logging.LogRecord;

import javax.naming.Context;
import javax.naming.InitialContext;
import javax.sql.DataSource;

import javax.xml.parsers.DocumentBuilderFactory;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.params.ParameterizedTest;
import org.junit.jupiter.params.provider.ValueSource;
import org.w3c.dom.Document;
import org.w3c.dom.Element;

/**
 * Every database job through the managers ConfigManager builds from the example settings, on the
 * machine's MariaDB (mysql: Connector/J 5.1, mysql8: Connector/J 8) and PostgreSQL (pgsql), and on
 * the H2 stand-ins for Oracle (oracle) and DB2 (db2) reached through JNDI. Each back end works on
 * tables of its own: csmp_item_ID and csmp_event_ID.
 */
class DatabaseJobsTest {

    /**
     * Plain JDBC connections use these URLs for setup and for the session check, outside the
     * managers' pools.
     */
    private static final String MARIADB = "jdbc:mysql://127.0.0.1:3306/test?useSSL=false";
    private static final String POSTGRES = "jdbc:postgresql://127.0.0.1:5432/test";

    @BeforeAll
    static void createTables() throws Exception {
        // Creates the XML save folder before any saveXML test; mkdirs just returns false when it
        // already exists.
        new File(ConfigManager.getValue("SQL_SAVE_PATH")).mkdirs();
        // Both MariaDB ids share one database, so the table, procedure and sequence names carry
        // the id. csmp_add has no suffix and is dropped and recreated on the second pass.
        for (String id : new String[]{"mysql", "mysql8"}) {
            try (Connection conn = DriverManager.getConnection(MARIADB, "root", "")) {
                run(conn, "drop table if exists csmp_item_" + id,
                        "create table csmp_item_" + id + " (id int primary key, name varchar(40), created datetime)",
                        "drop table if exists csmp_event_" + id,
                        "create table csmp_event_" + id + " (id int auto_increment primary key, note varchar(40))",
                        "drop procedure if exists csmp_touch_" + id,
                        "create procedure csmp_touch_" + id + "() insert into csmp_event_" + id + " (note) values ('touched')",
                        "drop function if exists csmp_add",
                        "create function csmp_add(a int, b int) returns int deterministic return a + b",
                        "drop sequence if exists csmp_seq_" + id,
                        "create sequence csmp_seq_" + id);
                // Filled after the drop and create, so each run starts with exactly ids 1 to 5.
                fill(conn, id);
            }
        }
        // Here csmp_add returns varchar, while on MariaDB it returns int. executefunc is expected
        // to give "5" either way. The uuid default gives the key that
        // postgresInsertHandsBackTheGeneratedUuid reads back.
        try (Connection conn = DriverManager.getConnection(POSTGRES, "postgres", "")) {
            run(conn, "drop table if exists csmp_item_pgsql",
                    "create table csmp_item_pgsql (id int primary key, name varchar(40), created timestamp)",
                    "drop table if exists csmp_event_pgsql",
                    "create table csmp_event_pgsql (id serial primary key, note varchar(40))",
                    "create or replace procedure csmp_touch_pgsql() language sql as"
                    + " $$ insert into csmp_event_pgsql (note) values ('touched') $$",
                    "drop function if exists csmp_add",
                    "create function csmp_add(a int, b int) returns varchar language sql as $$ select (a + b)::varchar $$",
                    "drop sequence if exists csmp_seq_pgsql",
                    "create sequence csmp_seq_pgsql",
                    "drop table if exists csmp_uuid_item",
                    "create table csmp_uuid_item (id uuid primary key default gen_random_uuid(), name varchar(40))");
            fill(conn, "pgsql");
        }
        for (String id : new String[]{"oracle", "db2"}) {
            // InitialContext needs a naming provider set up for the test run; without one, lookup
            // throws NamingException.
            Context env = (Context) new InitialContext().lookup("java:comp/env");
            try (Connection conn = ((DataSource) env.lookup("jdbc/" + id)).getConnection()) {
                // Only the two tables are created through these DataSources, using an identity
                // column instead of auto_increment or serial.
                run(conn, "drop table if exists csmp_item_" + id,
                        "create table csmp_item_" + id + " (id int primary key, name varchar(40), created timestamp)",
                        "drop table if exists csmp_event_" + id,
                        "create table csmp_event_" + id + " (id int generated by default as identity primary key,"
                        + " note varchar(40))");
                fill(conn, id);
            }
        }
    }

    /**
     * Executes the statements in order on one Statement. The first failure stops the rest and
     * fails createTables.
     */
    static void run(Connection conn, String... sqls) throws Exception {
        try (Statement stmt = conn.createStatement()) {
            for (String sql : sqls) {
                stmt.execute(sql);
            }
        }
    }

    /**
     * Five items, created at noon on the first five days of 2026.
     */
    static void fill(Connection conn, String id) throws Exception {
        // Values are positional in the created column order (id, name, created). The day is "0"
        // followed by i, which holds only for i from 1 to 9.
        try (PreparedStatement insert = conn.prepareStatement("insert into csmp_item_" + id + " values (?, ?, ?)")) {
            for (int i = 1; i <= 5; i++) {
                insert.setInt(1, i);
                insert.setString(2, "item-" + i);
                insert.setTimestamp(3, java.sql.Timestamp.valueOf("2026-01-0" + i + " 12:00:00"));
                insert.executeUpdate();
            }
        }
    }

    /**
     * ConfigManager caches one manager per id, so pools, loggers and transactions carry over from
     * test to test.
     */
    static DatabaseManager db(String id) throws CNMSException {
        return ConfigManager.getDatabaseManager(id);
    }

    static String items(String id) {
        return "select id, name from csmp_item_" + id + " order by id";
    }

    /**
     * Walks the array length, not getRowCount, and gives null for a null row.
     */
    static List<String> column(TableData data, int col) {
        List<String> values = new ArrayList<String>();
        for (int i = 0; i < data.getTableData().length; i++) {
            values.add(null == data.getTableData()[i] ? null : data.getTableData()[i][col]);
        }
        return values;
    }

    /**
     * A null from read, which means no rows, becomes an empty list. This lets tests compare
     * against Arrays.asList().
     */
    static List<String> names(List<ArrayList<String>> rows) {
        List<String> values = new ArrayList<String>();
        if (null != rows) {
            for (List<String> row : rows) {
                values.add(row.get(1));
            }
        }
        return values;
    }

    static boolean isPostgres(String id) {
        return "pgsql".equals(id);
    }

    static boolean isStandIn(String id) {
        return "oracle".equals(id) || "db2".equals(id);
    }

    /**
     * A column's label: H2 hands unquoted names back in upper case.
     */
    static String label(String id, String column) {
        // saveXML names its elements after the column labels, so the XML lookups go through this.
        return isStandIn(id) ? column.toUpperCase() : column;
    }

    /**
     * A one-row FROM clause, in each server's words.
     */
    static String oneRow(String id) {
        // For example, pgsql gets " from (select 1) one", db2 gets " from sysibm.sysdummy1", and
        // the other ids get " from dual".
        return isPostgres(id) ? " from (select 1) one" : "db2".equals(id) ? " from sysibm.sysdummy1" : " from dual";
    }

    @ParameterizedTest
    @ValueSource(strings = {"mysql", "mysql8", "pgsql", "oracle", "db2"})
    void read(String id) throws Exception {
        assertEquals(Arrays.asList("item-1", "item-2", "item-3", "item-4", "item-5"), names(db(id).read(items(id))));
        // read returns null, not an empty list, when nothing matches.
        assertNull(db(id).read("select id, name from csmp_item_" + id + " where id > 99"), "no rows read as null");
    }

    @ParameterizedTest
    @ValueSource(strings = {"mysql", "mysql8", "pgsql", "oracle", "db2"})
    void readTWholePagedAndCounted(String id) throws Exception {
        TableData whole = db(id).readT(items(id), 5);
        // Joined, lower-cased and split again, so the check ignores the case each server gives the
        // labels.
        assertEquals(Arrays.asList("id", "name"), Arrays.asList(String.join(",", whole.getColumnNames()).toLowerCase().split(",")));
        assertEquals(5, whole.getRowCount());
        assertEquals("item-5", whole.getTableData()[4][1]);
        // The arguments read as offset 2, page size 2 and known total 5, so ids 3 and 4 come back.
        TableData page = db(id).readT(items(id), 2, 2, 5);
        assertEquals(Arrays.asList("item-3", "item-4"), column(page, 1));
        // With -1 the manager counts the rows itself. These queries cover an alias, GROUP BY, no
        // FROM, UNION and a function in GROUP BY. Each expected rowCount is the number of rows in
        // the returned page.
        assertEquals(5, db(id).readT("select name as country from csmp_item_" + id + " order by id", 0, 10, -1).getRowCount());
        assertEquals(5, db(id).readT("select count(*) from csmp_item_" + id + " group by id", 0, 10, -1).getRowCount());
        if (!isStandIn(id)) {
            // Skipped for oracle and db2, where "select 1, 2" without FROM is not run.
            assertEquals(1, db(id).readT("select 1, 2", 0, 1, -1).getRowCount(), "a select without FROM");
        }
        TableData counted = db(id).readT(items(id), 4, 2, -1);
        assertEquals(1, counted.getRowCount(), "-1 counts the rows: one is left after 4");
        assertEquals("item-5", counted.getTableData()[0][1]);
        String union = "select id, name from csmp_item_" + id + " where id <= 2 union select id, name from csmp_item_" + id
                + " where id >= 4";
        assertEquals(4, db(id).readT(union, 0, 10, -1).getRowCount(), "two branches of two rows each");
        String groups = "select upper(name), count(*) from csmp_item_" + id + " group by upper(name)";
        assertEquals(5, db(id).readT(groups, 0, 10, -1).getRowCount(), "grouped by a function");
    }

    @ParameterizedTest
    @ValueSource(strings = {"mysql", "mysql8", "pgsql", "oracle", "db2"})
    void readPastTheRowCapAndBadSqlFail(String id) throws Exception {
        // SQL_MAX_ROWS is 30
        assertThrows(CNMSGenericException.class, () -> db(id).readT(items(id), 0, 31, 100));
        // A SQL error surfaces as CNMSDBException. Asking for 31 rows, over the cap of 30, gives
        // CNMSGenericException instead.
        assertThrows(CNMSDBException.class, () -> db(id).read("select nothing from csmp_missing_table"));
    }

    @ParameterizedTest
    @ValueSource(strings = {"mysql", "mysql8", "pgsql", "oracle", "db2"})
    void writeAndWriteBatch(String id) throws Exception {
        String events = "select id, note from csmp_event_" + id + " where note like 'w%' order by note";
        db(id).write("delete from csmp_event_" + id);
        assertEquals(1, db(id).write("insert into csmp_event_" + id + " (note) values ('w1')"));
        // writeBatch reports success as true.
        assertTrue(db(id).writeBatch(new String[]{"insert into csmp_event_" + id + " (note) values ('w2')",
            "insert into csmp_event_" + id + " (note) values ('w3')"}));
        assertEquals(Arrays.asList("w1", "w2", "w3"), names(db(id).read(events)));
        // The second statement fails, and the final list has no 'w4', so the whole batch is
        // undone.
        assertThrows(CNMSDBException.class, () -> db(id).writeBatch(new String[]{"insert into csmp_event_" + id
            + " (note) values ('w4')", "insert into csmp_missing_table values (1)"}));
        for (int i = 5; i <= 7; i++) {
            assertEquals(1, db(id).write("insert into csmp_event_" + id + " (note) values ('w" + i + "')"));
        }
        assertEquals(Arrays.asList("w1", "w2", "w3", "w5", "w6", "w7"), names(db(id).read(events)), "the failed batch left nothing");
    }

    @ParameterizedTest
    @ValueSource(strings = {"mysql", "mysql8", "pgsql", "oracle", "db2"})
    void executeProcedureAndFunction(String id) throws Exception {
        String touched = "select id, note from csmp_event_" + id + " where note = 'touched'";
        int before = names(db(id).read(touched)).size();
        // Each back end has its own call syntax. MariaDB uses the JDBC escape, PostgreSQL a plain
        // CALL, and oracle and db2 a csmp_touch that takes the table name.
        String call = isStandIn(id) ? "{call csmp_touch('csmp_event_" + id + "')}"
                : isPostgres(id) ? "call csmp_touch_pgsql()" : "{call csmp_touch_" + id + "()}";
        assertTrue(db(id).executeproc(call));
        assertEquals(before + 1, names(db(id).read(touched)).size());
        // The function result always comes back as text.
        assertEquals("5", db(id).executefunc("{? = call csmp_add(2, 3)}"));
        if ("oracle".equals(id)) {
            assertTrue(db(id).executeproc("{call CURRENT_SCHEMA}"), "a call without arguments");
            assertEquals("PUBLIC", db(id).executefunc("{? = call CURRENT_SCHEMA}"));
        } else if (!isStandIn(id)) {
            // Outside oracle, the date format argument must not change the result.
            assertEquals("5", db(id).executefunc("{? = call csmp_add(2, 3)}", "DD-MM-YYYY"), "no Oracle session setting");
        }
    }

    @ParameterizedTest
    @ValueSource(strings = {"mysql", "mysql8", "pgsql", "oracle", "db2"})
    void readSeqHandsOutTheNextValue(String id) throws Exception {
        String next = "oracle".equals(id) ? "select csmp_seq.nextval from dual" : "db2".equals(id) ? "values next value for csmp_seq"
                : isPostgres(id) ? "select nextval('csmp_seq_pgsql')" : "select nextval(csmp_seq_" + id + ")";
        // readSeq returns the value as text. Two calls must differ by exactly one, for example 7
        // then 8.
        long first = Long.parseLong(db(id).readSeq(next));
        assertEquals(first + 1, Long.parseLong(db(id).readSeq(next)));
    }

    @ParameterizedTest
    @ValueSource(strings = {"mysql", "mysql8", "pgsql", "oracle", "db2"})
    void sysdateInSql(String id) throws Exception {
        // sysdate() returns SQL text that is spliced into the insert, not a value. Id 9 lies
        // outside 1 to 5.
        db(id).write("insert into csmp_item_" + id + " values (9, 'today', " + db(id).sysdate() + ")");
        try {
            String created = db(id).read("select id, created from csmp_item_" + id + " where id = 9").get(0).get(1);
            String today = db(id).read("select 1, current_date" + oneRow(id)).get(0).get(1);
            // The stored timestamp and current_date must print the date in the same form for
            // startsWith to hold.
            assertTrue(created.startsWith(today), created + " / " + today);
        } finally {
            db(id).write("delete from csmp_item_" + id + " where id = 9");
        }
    }

    @ParameterizedTest
    @ValueSource(strings = {"mysql", "mysql8", "pgsql", "oracle", "db2"})
    void saveXmlWritesPagesAndASlice(String id) throws Exception {
        // With five rows and page size 2, pages 1 to 3 are written side by side and the first path
        // is returned. Page 3 holds only item-5.
        String first = db(id).saveXML(items(id), 2);
        assertTrue(first.endsWith("/page-1.xml"), first);
        Element page3 = xml(new File(new File(first).getParentFile(), "page-3.xml"));
        assertEquals("5", page3.getAttribute("total-rows"));
        assertEquals("2", page3.getAttribute("pagesize"));
        assertEquals("3", page3.getAttribute("pageNum"));
        assertEquals("item-5", page3.getElementsByTagName(label(id, "name")).item(0).getTextContent());
        assertEquals(1, page3.getElementsByTagName("row").getLength());

        String marked = "select id, name, 'a<b & \"c\"' as note from csmp_item_" + id + " order by id";
        // Offset 1 and count 2 give item-2 and item-3. The literal with <, & and quotes must parse
        // back unchanged.
        Element slice = xml(new File(db(id).saveXML(marked, 1, 2)));
        assertEquals("2", slice.getAttribute("pagesize"));
        assertEquals(2, slice.getElementsByTagName("row").getLength());
        assertEquals("item-2", slice.getElementsByTagName(label(id, "name")).item(0).getTextContent());
        assertEquals("a<b & \"c\"", slice.getElementsByTagName(label(id, "note")).item(0).getTextContent());
    }

    @ParameterizedTest
    @ValueSource(strings = {"mysql", "mysql8", "pgsql", "oracle", "db2"})
    void saveXmlIntoAMissingFolderFails(String id) throws Exception {
        DatabaseManager manager = db(id);
        File folder = new File(ConfigManager.getValue("SQL_SAVE_PATH"));
        // Moving the save folder aside makes both saveXML forms fail. The nanoTime suffix avoids
        // meeting an earlier leftover folder.
        File aside = new File(folder.getPath() + "-aside-" + System.nanoTime());
        assertTrue(folder.renameTo(aside));
        try {
            assertThrows(CNMSIOException.class, () -> manager.saveXML(items(id), 2));
            assertThrows(CNMSIOException.class, () -> manager.saveXML(items(id), 1, 2));
        } finally {
            // Moved back in finally so that later saveXML tests find the folder.
            assertTrue(aside.renameTo(folder));
        }
        if (!isStandIn(id)) {
            assertEquals("2", xml(new File(manager.saveXML(items(id), 1, 2, "DD-MM-YYYY"))).getAttribute("pagesize"),
                    "no Oracle session setting");
        }
    }

    /**
     * Parses the file with DOM and checks that the root is "table". The root is returned for
     * attribute and tag lookups.
     */
    static Element xml(File file) throws Exception {
        Document doc = DocumentBuilderFactory.newInstance().newDocumentBuilder().parse(file);
        assertEquals("table", doc.getDocumentElement().getTagName());
        return doc.getDocumentElement();
    }

    @ParameterizedTest
    @ValueSource(strings = {"mysql", "mysql8", "pgsql", "oracle", "db2"})
    void printInfoLogsTheSettings(String id) throws Exception {
        List<String> lines = new ArrayList<String>();
        // Collects the raw messages, before formatting, so a line can be matched exactly as
        // printInfo logs it.
        Handler handler = new Handler() {
            @Override
            public void publish(LogRecord record) {
                lines.add(record.getMessage());
            }

            @Override
            public void flush() {
            }

            @Override
            public void close() {
            }
        };
        db(id).getLogger().addHandler(handler);
        try {
            db(id).printInfo();
        } finally {
            // Removed in finally so that the handler does not stay on the shared manager's logger.
            db(id).getLogger().removeHandler(handler);
        }
        assertTrue(lines.contains(" Host : " + ConfigManager.getValue("DB." + id + ".HOST")), lines.toString());
    }

    @ParameterizedTest
    @ValueSource(strings = {"mysql", "mysql8", "pgsql"})
    void finalizerClosesThePoolsConnections(String id) throws Exception {
        // Records the server session id of a pooled connection. Only real servers can be asked
        // about their sessions afterwards.
        String pid = db(id).read((isPostgres(id) ? "select 1, pg_backend_pid()" : "select 1, connection_id()") + oneRow(id)).get(0).get(1);
        new DatabaseFinalizer(db(id)).close();
        String sessions = isPostgres(id) ? "select count(*) from pg_stat_activity where pid = ?"
                : "select count(*) from information_schema.processlist where id = ?";
        try (Connection conn = isPostgres(id) ? DriverManager.getConnection(POSTGRES, "postgres", "")
                : DriverManager.getConnection(MARIADB, "root", ""); PreparedStatement stmt = conn.prepareStatement(sessions)) {
            stmt.setLong(1, Long.parseLong(pid));
            int open = 1;
            // The server drops a closed session on its own schedule, so this polls up to 50 times,
            // 100 ms apart. open starts at 1 so the loop runs at least once.
            for (int i = 0; i < 50 && open > 0; i++) {
                Thread.sleep(100);
                ResultSet rs = stmt.executeQuery();
                rs.next();
                open = rs.getInt(1);
            }
            assertEquals(0, open, "the pooled session is gone");
        }
        // The closed pool does not break the cached manager; its next read succeeds.
        assertEquals(5, names(db(id).read(items(id))).size(), "a later call builds a new pool");
    }

    @ParameterizedTest
    @ValueSource(strings = {"mysql", "mysql8", "pgsql", "oracle", "db2"})
    void transactionsCommitAndRollBack(String id) throws Exception {
        String notes = "select id, note from csmp_event_" + id + " where note like 't%' order by note";
        db(id).write("delete from csmp_event_" + id);
        // createTransaction returns an id that getTransaction resolves. The transaction's own read
        // sees 't1', while db(id).read on another connection does not.
        DatabaseTransaction committed = db(id).getTransaction(db(id).createTransaction());
        committed.write("insert into csmp_event_" + id + " (note) values ('t1')");
        assertEquals(Arrays.asList("t1"), names(committed.read(notes, null)));
        assertEquals(Arrays.asList(), names(db(id).read(notes)), "unseen outside before commit");
        // 't0', written after the savepoint, is undone by rollback(savepoint), while 't1' and the
        // later 't2' are committed.
        Savepoint savepoint = committed.setSavePoint();
        assertNotNull(savepoint);
        committed.write("insert into csmp_event_" + id + " (note) values ('t0')");
        committed.rollback(savepoint);
        committed.write("insert into csmp_event_" + id + " (note) values ('t2')");
        committed.commit();
        assertEquals(Arrays.asList("t1", "t2"), names(db(id).read(notes)));

        String rolledBackId = db(id).createTransaction();
        DatabaseTransaction rolledBack = db(id).getTransaction(rolledBackId);
        rolledBack.write("insert into csmp_event_" + id + " (note) values ('t3')");
        rolledBack.rollback();
        assertEquals(Arrays.asList("t1", "t2"), names(db(id).read(notes)));
        // A transaction ended by rollback can no longer be fetched by its id.
        assertNull(db(id).getTransaction(rolledBackId), "an ended transaction leaves the manager");
    }

    @ParameterizedTest
    @ValueSource(strings = {"mysql", "mysql8", "pgsql", "oracle", "db2"})
    void todateRunsInSql(String id) throws Exception {
        DateUtils dates = db(id).getDateUtils();
        // todate gives SQL that parses the text on the server. The row returns it as
        // day-month-year with a 24-hour time.
        assertEquals("11-01-2026 12:11:00", db(id).read("select 1, " + dates.todate("2026-01-11 12:11:00") + oneRow(id)).get(0).get(1));
    }

    @Test
    void oracleDottedDateTimeKeepsItsDots() throws Exception {
        // The dotted format applies the dot separators to both the date and the time parts.
        assertEquals("2026.01.11 12.11.00", db("oracle").read("select 1, " + db("oracle")
                .getDateUtils(DateFormat.YYYYMMDDHH24MISS_DOT).todate("2026-01-11 12:11:00") + " from dual").get(0).get(1));
    }

    @ParameterizedTest
    @ValueSource(strings = {"mysql", "mysql8", "pgsql"})
    void minutesAddedToSysdateRunInSql(String id) throws Exception {
        DateUtils dates = db(id).getDateUtils();
        String now = isPostgres(id) ? "localtimestamp" : "now()";
        // All three values come from one row, so they share one server time. 1500 minutes is 25
        // hours, which crosses a day.
        List<String> row = db(id).read("select " + now + ", " + dates.addMinutesToSysdate(90) + ", "
                + dates.subtractMinutesFromSysdate(1500) + oneRow(id)).get(0);
        LocalDateTime server = time(row.get(0));
        assertEquals(Duration.ofMinutes(90), Duration.between(server, time(row.get(1))));
        assertEquals(Duration.ofMinutes(-1500), Duration.between(server, time(row.get(2))));
    }

    /**
     * A server time, to the second, as text in "dd-MM-yyyy HH:mm:ss" or "yyyy-MM-dd HH:mm:ss...".
     */
    static LocalDateTime time(String text) {
        // Year-last text has '-' at index 2, while year-first text has a digit there. Cutting to
        // 19 chars drops any fraction such as ".123".
        String pattern = text.charAt(2) == '-' ? "dd-MM-yyyy HH:mm:ss" : "yyyy-MM-dd HH:mm:ss";
        return LocalDateTime.parse(text.substring(0, 19), DateTimeFormatter.ofPattern(pattern));
    }

    @Test
    void failedCommitEndsTheTransactionAndSaysSo() throws Exception {
        // The deferred unique check lets both duplicate inserts succeed, so the error appears only
        // at commit.
        try (Connection conn = DriverManager.getConnection(POSTGRES, "postgres", "")) {
            run(conn, "drop table if exists csmp_deferred",
                    "create table csmp_deferred (id int unique deferrable initially deferred)");
        }
        String transId = db("pgsql").createTransaction();
        DatabaseTransaction twice = db("pgsql").getTransaction(transId);
        twice.write("insert into csmp_deferred values (1)");
        twice.write("insert into csmp_deferred values (1)");
        // The failed commit throws CNMSDBException and still removes the transaction from the
        // manager.
        assertThrows(CNMSDBException.class, twice::commit);
        assertNull(db("pgsql").getTransaction(transId), "the transaction left the manager");
        assertEquals(Arrays.asList(), names(db("pgsql").read("select id, id from csmp_deferred")), "nothing committed");
    }

    @Test
    void dateFormatsAreDetectedFromManyThreadsAtOnce() throws Exception {
        // 4000 calls from 8 threads alternate two inputs. Each result must pair its input with the
        // right format, so shared parsing state would show up as a mismatch.
        ExecutorService threads = Executors.newFixedThreadPool(8);
        try {
            List<Future<String>> found = new ArrayList<Future<String>>();
            for (int i = 0; i < 4000; i++) {
                String date = i % 2 == 0 ? "11-01-2026 12:11:00" : "2026.01.11";
                found.add(threads.submit(() -> date + " " + DateFormat.getCurrentDateFormat(date)));
            }
            for (Future<String> each : found) {
                assertTrue(Arrays.asList("11-01-2026 12:11:00 DDMMYYYYHH24MISS", "2026.01.11 YYYYMMDD_DOT").contains(each.get()),
                        each.get());
            }
        } finally {
            threads.shutdown();
        }
    }

    @Test
    void postgresInsertHandsBackTheGeneratedUuid() throws Exception {
        // The UUID comes from the column default and is quoted as text in the lookup.
        UUID key = db("pgsql").insertAndGetAutoIncrementID("insert into csmp_uuid_item (name) values ('keyed')");
        assertEquals("keyed", db("pgsql").read("select id, name from csmp_uuid_item where id = '" + key + "'").get(0).get(1));
    }

    @Test
    void unknownDatabaseIdIsRefused() {
        // "nowhere" has no TYPE in the settings, so no manager type matches and getDatabaseManager
        // throws.
        assertThrows(CNMSException.class, () -> ConfigManager.getDatabaseManager("nowhere"));
    }
}
