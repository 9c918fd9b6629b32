/*
 * Gives the DatabaseManager API access to a DB2 database over JDBC: it lists rows, fills TableData
 * pages, runs updates and batches, calls procedures and functions, reads a single sequence value
 * and exports rows to XML files. Each database operation takes one connection from connect() and
 * runs its statement. It closes the statement, result set and connection in a finally block, and
 * rethrows any SQLException as CNMSDBException. connect() first tries a JNDI data source and
 * otherwise falls back to a Tomcat pool that is built lazily and held in the one mutable field.
 * The list read, the paged TableData read and both XML exports count rows first, either fixing the
 * count at 1 for count-only select lists or running a separate count query. The reads check that
 * count against the sqlMaxRows ceiling (default 5000) before fetching anything.
 */
package com.ralvovel.nms.csmp;

import com.ralvovel.nms.AttributesImpl;
import com.ralvovel.nms.ContentHandler;
import com.ralvovel.nms.OutputFormat;
import com.ralvovel.nms.SQLSelectAnalyzer;
import com.ralvovel.nms.SQLTree;
import com.ralvovel.nms.TableData;
import com.ralvovel.nms.XMLSerializer;
import com.ralvovel.nms.exceptions.CNMSDBException;
import com.ralvovel.nms.exceptions.CNMSException;
import com.ralvovel.nms.exceptions.CNMSGenericException;
import com.ralvovel.nms.exceptions.CNMSIOException;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.sql.CallableStatement;
import java.sql.Connection;
import java.sql.ResultSet;
import java.sql.ResultSetMetaData;
import java.sql.SQLException;
import java.sql.Statement;
import java.sql.Types;
import java.util.ArrayList;
import java.util.Date;
import java.util.UUID;
import java.util.concurrent.ThreadLocalRandom;
import java.util.logging.FileHandler;
import java.util.logging.Level;
import java.util.logging.Logger;
import java.util.logging.SimpleFormatter;

import javax.naming.Context;
import javax.naming.InitialContext;
import javax.naming.NamingException;

import org.apache.tomcat.jdbc.pool.DataSource;
import org.apache.tomcat.jdbc.pool.PoolProperties;

/**
 * Pool sizes, the row ceiling and the export folder are kept as raw text and parsed only where
 * they are used, so bad values show up when a connection is made or a read runs, not at
 * construction.
 */
public class DB2DBManager extends DatabaseManager {

    /**
     * Host, port and database name are used to build the pooled connection URL, and only when no
     * JNDI connection was obtained; all three must be non-null for the pool path to be tried.
     */
    private final String dbhost;
    private final String dbport;
    private final String dbname;
    private final String dbuser;
    /**
     * Plain-text password handed to the pool properties; printInfo masks it when logging.
     */
    private final String dbpass;
    /**
     * JNDI name looked up under java:comp/env; when null, connect goes straight to the host/port
     * pool path.
     */
    private final String _datasource;
    /**
     * Pool sizing values as text; initDatasource falls back to 20, 10, 10 and -1 when a value is
     * null or not an integer.
     */
    private final String maxActive;
    private final String maxIdle;
    private final String initSize;
    private final String maxWait;
    /**
     * Row ceiling for reads, parsed on every call; null or non-numeric text means 5000.
     */
    private final String sqlMaxRows;
    /**
     * Parent directory for XML exports; each saveXML call creates a subfolder under it.
     */
    private final String xmlsavePath;

    /**
     * Lazily created pool, null until the first connect call that needs it; close() shuts it down.
     */
    private DataSource datasource = null;
    protected Logger logger;

    /**
     * Only stores the settings and sets up logging; no database work is done until connect is
     * first called.
     */
    public DB2DBManager(String dbhost, String dbport,
            String dbname, String dbuser,
            String dbpass, String _datasource,
            String maxActive, String maxIdle,
            String initSize, String maxWait,
            String sqlMaxRows, Level loglevel, String xmlsavepath) {
        this.dbhost = dbhost;
        this.dbport = dbport;
        this.dbname = dbname;
        this.dbuser = dbuser;
        this.dbpass = dbpass;
        this._datasource = _datasource;
        this.maxActive = maxActive;
        this.maxIdle = maxIdle;
        this.initSize = initSize;
        this.maxWait = maxWait;
        this.sqlMaxRows = sqlMaxRows;
        this.xmlsavePath = xmlsavepath;
        // Draws random longs until one is non-negative, so its decimal text has no leading minus
        // sign and the first five characters taken below are all digits, e.g. 4821930012345678901
        // gives "48219".
        long ranlong;
        for (ranlong = ThreadLocalRandom.current().nextLong(); ranlong < 0; ranlong = ThreadLocalRandom.current().nextLong()) {
        }
        String logid = ranlong + "";
        logid = logid.substring(0, 5);
        // The five-character id is passed to the logger's constructor.
        this.logger = new MyLoggerImpl(logid);
        FileHandler fhandle;
        try {
            // A relative file name, resolved against the process working directory; every instance
            // opens its own handler on it.
            fhandle = new FileHandler("MYSQLDBManager.log");
            this.logger.addHandler(fhandle);
            fhandle.setFormatter(new SimpleFormatter());
            // The level is applied only when the handler was attached; if either exception is
            // caught, the logger keeps its default level and construction still finishes.
            this.logger.setLevel(loglevel);
        } catch (IOException ex) {
            this.logger.log(Level.SEVERE, ex.getMessage());
        } catch (SecurityException ex) {
            this.logger.log(Level.SEVERE, ex.getMessage());
        }
    }

    /**
     * Builds the Tomcat pool settings from the stored fields; connect calls this under the
     * instance lock the first time the pool is needed.
     */
    public void initDatasource() {
        PoolProperties p = new PoolProperties();
        String url = "jdbc:db2://" + this.dbhost + ":" + this.dbport + "/" + this.dbname;
        p.setUrl(url);
        p.setDriverClassName("com.ibm.db2.jcc.DB2Driver");
        p.setUsername(this.dbuser);
        p.setPassword(this.dbpass);
        p.setJmxEnabled(false);
        // Connections are validated with the validation query when borrowed and while idle, but
        // the pool skips re-validating a connection checked within the last 60 seconds.
        p.setTestWhileIdle(true);
        p.setTestOnBorrow(true);
        p.setValidationQuery("SELECT 1 from dual");
        p.setTestOnReturn(false);
        p.setValidationInterval(60000);
        // Every 15 minutes the evictor examines up to 4 idle connections and drops those idle for
        // more than 2 minutes.
        p.setMinEvictableIdleTimeMillis(120000);
        p.setTimeBetweenEvictionRunsMillis(900000);
        p.setNumTestsPerEvictionRun(4);
        // A connection held for more than 300 seconds is reclaimed as abandoned, and the stack
        // trace of the code that borrowed it is logged.
        p.setRemoveAbandonedTimeout(300);
        p.setLogAbandoned(true);
        p.setRemoveAbandoned(true);
        int _maxActive = 20;
        int _maxIdle = 10;
        int _initSize = 10;
        int _maxWait = -1;

        // A null setting becomes the same default text that the int variables already hold, so the
        // parse below only ever sees a string.
        String s_maxActive = null == this.maxActive ? "20" : this.maxActive;
        String s_maxIdle = null == this.maxIdle ? "10" : this.maxIdle;
        String s_initSize = null == this.initSize ? "10" : this.initSize;
        String s_maxWait = null == this.maxWait ? "-1" : this.maxWait;

        // Each parse failure is swallowed and leaves the default in place; for example a maxActive
        // of "abc" still gives 20 active connections.
        try {
            _maxActive = Integer.parseInt(s_maxActive);
        } catch (NumberFormatException ex) {
        }
        try {
            _maxIdle = Integer.parseInt(s_maxIdle);
        } catch (NumberFormatException ex) {
        }
        try {
            _initSize = Integer.parseInt(s_initSize);
        } catch (NumberFormatException ex) {
        }
        try {
            _maxWait = Integer.parseInt(s_maxWait);
        } catch (NumberFormatException ex) {
        }
        p.setMaxActive(_maxActive);
        p.setMaxIdle(_maxIdle);
        p.setInitialSize(_initSize);
        // A maxWait of -1 is passed through unchanged to the pool; any other parsed value is
        // passed through as it is.
        p.setMaxWait(_maxWait);
        // Minimum idle is set to the maxIdle value, so the pool aims to keep that many idle
        // connections open.
        p.setMinIdle(_maxIdle);
        // The field is assigned only after the pool properties object is complete.
        this.datasource = new DataSource();
        this.datasource.setPoolProperties(p);
    }

    /**
     * Tries the JNDI data source first and then the pool, and returns a live connection or throws
     * CNMSDBException with the collected error text; it never returns null.
     */
    @Override
    protected synchronized Connection connect() throws CNMSException {
        Connection connection = null;
        String exceptionMsg = "";

        // The JNDI path runs only when a data source name was configured; otherwise exceptionMsg
        // stays empty and the flag below stays false.
        if (null != this._datasource) {
            try {
                Context initContext = new InitialContext();
                Context envContext = (Context) initContext.lookup("java:comp/env");
                javax.sql.DataSource dsource = (javax.sql.DataSource) envContext.lookup(this._datasource);
                if (null == dsource) {
                    exceptionMsg += "Could Not Get DataSource";
                    this.logger.log(Level.SEVERE, "Could Not Get DataSource");
                } else {
                    connection = dsource.getConnection();
                }
                // When the lookup returned null, both "Could Not Get DataSource" and this message
                // end up in exceptionMsg.
                if (null == connection) {
                    this.logger.log(Level.SEVERE, "Could Not Get Connection DataSource");
                    exceptionMsg += "Could Not Get Connection DataSource";
                }
            } catch (SQLException ex) {
                this.logger.log(Level.SEVERE, ex.getMessage());
                exceptionMsg += ex.getMessage();
            } catch (NamingException ex) {
                this.logger.log(Level.SEVERE, ex.getMessage());
                exceptionMsg += ex.getMessage();
            }
        }
        // Records whether the JNDI attempt produced any error text, so the final exception message
        // can be prefixed with " Datasource defined Wrongly : " even after the pool path replaces
        // that text.
        boolean flag = false;
        if (!"".equals(exceptionMsg)) {
            flag = true;
        }

        if (null == connection) {
            // The pool fallback needs host, port and name; if any is null, the explanatory text is
            // appended and the method falls through to throw.
            if (null != this.dbhost && null != this.dbport && null != this.dbname) {
                try {
                    // Re-entering the monitor is allowed because connect is already synchronized,
                    // so the pool is built at most once even when several threads call connect.
                    synchronized (this) {
                        if (this.datasource == null) {
                            this.initDatasource();
                        }
                    }

                    if (null != this.datasource) {
                        // A pooled connection is returned straight from here and skips the FINE
                        // log at the end of the method.
                        return this.datasource.getConnection();
                    }
                } catch (SQLException ex) {
                    // A pool error replaces the JNDI error text instead of appending to it; only
                    // the "Wrongly" prefix remains to show the JNDI step failed.
                    exceptionMsg = ex.getMessage();
                    this.logger.log(Level.SEVERE, ex.getMessage());
                }
            } else {
                exceptionMsg += "No Database related information present...Check Settings";
            }
        }
        // For example, with no JNDI name and a null host, the message is " Error getting database
        // connection : No Database related information present...Check Settings".
        if (null == connection) {
            String Msg = "";
            if (flag) {
                Msg = " Datasource defined Wrongly : ";
            }
            Msg += exceptionMsg;
            CNMSException exception = new CNMSDBException(" Error getting database connection : " + Msg);
            throw exception;
        }
        this.logger.log(Level.FINE, "DatabaseManager:Connect:: Connection created!!");
        return connection;
    }

    @Override
    public ArrayList<ArrayList<String>> read(String sql) throws CNMSException {
        return this.read(sql, null);
    }

    @Override
    public ArrayList<ArrayList<String>> read(String sql, String dtFormat) throws CNMSException {
        ArrayList<ArrayList<String>> mainList = null;
        Statement stmt = null;
        ResultSet rset = null;
        ArrayList<String> temp;
        if (null == sql) {
            return null;
        }
        int select_index = sql.toLowerCase().indexOf("select");
        int from_index = sql.toLowerCase().indexOf("from");
        // The column list is the text between the first "select" and the first "from", in any
        // case. For "SELECT count(*) FROM t" that is " count(*) ", a single count without GROUP
        // BY, so the row count is taken as 1 without a second query.
        String sql_cols = selectList(sql, select_index, from_index);
        int comma_index = sql_cols.indexOf(',');
        int rowcount;
        // A single count column such as "SELECT count(*) FROM t" takes this branch and avoids a
        // count query.
        if ((-1 == comma_index) && (isCount(sql_cols, sql))) {
            rowcount = 1;
        } else {
            // With a comma, the row count is still 1 when every column is a count(...). One column
            // that is not, as in "SELECT a, count(b) FROM t GROUP BY a", sends the query through
            // the count query built from the parsed tree.
            String[] selectCols = sql_cols.split(",");
            boolean flag = true;
            for (String selectCol : selectCols) {
                // Each piece of the comma split is passed to isCount along with the whole
                // statement; one piece that is not a count clears the flag.
                if (null != selectCol) {
                    if (!isCount(selectCol, sql)) {
                        flag = false;
                    }
                }
            }

            if (flag) {
                rowcount = 1;
            } else {
                SQLSelectAnalyzer analyzer = new SQLSelectAnalyzer(sql);
                SQLTree sqlTree = analyzer.analyze();
                String countsql = this.constructCountQuery(sqlTree);
                // The count query is built from the parsed tree and run through getTotalRows,
                // which costs a second round trip before the real query runs.
                rowcount = this.getTotalRows(countsql);
            }

        }
        String max_rows = this.sqlMaxRows;
        int _limit = 5000;
        if (null != max_rows) {
            try {
                _limit = Integer.parseInt(max_rows);
            } catch (NumberFormatException ex) {
            }
        }
        // The ceiling is checked before any connection is borrowed, so an oversized query only
        // ever runs its count; for example 7000 counted rows against the default 5000 throws here.
        if (rowcount > _limit) {
            throw new CNMSGenericException("Reading More than limited number of rows, try export instead !1");
        }
        Connection conn = this.connect();
        if (null == conn) {
            CNMSException exception = new CNMSDBException("DatabaseManager:read:: Database Connection is NULL");
            throw exception;
        }

        try {
            long time_t = new Date().getTime();
            this.logger.log(Level.FINE, "Start Time : " + time_t + " For query: " + sql);
            // A forward-only, read-only cursor that fetches 100 rows per round trip keeps memory
            // down while the loop copies rows.
            stmt = conn.createStatement(ResultSet.TYPE_FORWARD_ONLY, ResultSet.CONCUR_READ_ONLY);
            stmt.setFetchSize(100);
            rset = stmt.executeQuery(sql);
            time_t = new Date().getTime();
            this.logger.log(Level.FINE, "End Time : " + time_t + " For query: " + sql);
            this.logger.log(Level.FINE, "DatabaseManager:read:: There are " + rowcount + "  Records !");
            // With a count of 0 no rows are copied and mainList stays null, so callers get null
            // rather than an empty list.
            if (rowcount > 0) {
                // rowcount only sizes the initial capacity; the loop below copies every row the
                // query returns, even more than were counted.
                mainList = new ArrayList<>(rowcount);
                ResultSetMetaData rsmd = rset.getMetaData();
                int numberoffields = rsmd.getColumnCount();
                while (rset.next()) {
                    temp = new ArrayList<>(numberoffields);
                    for (int i = 1; i <= numberoffields; i++) {
                        // getString gives null for SQL NULL, and that null is stored as the
                        // element.
                        String tempstr = rset.getString(i);
                        temp.add(tempstr);
                    }
                    mainList.add(temp);
                }

            }
        } catch (SQLException sqlException) {
            this.logger.log(Level.SEVERE, sqlException.getMessage());
            CNMSException exception = new CNMSDBException(sqlException.getMessage());
            throw exception;
        } finally {
            if (null != stmt) {
                try {
                    stmt.close();
                } catch (SQLException ex) {
                    this.logger.log(Level.SEVERE, ex.getMessage());
                }
            }
            if (null != rset) {
                try {
                    rset.close();
                } catch (SQLException ex) {
                    this.logger.log(Level.SEVERE, ex.getMessage());
                }
            }
            try {
                conn.close();
                this.logger.log(Level.FINE, "DatabaseManager:read:: Connection Relesed!!");
            } catch (SQLException ex) {
                this.logger.log(Level.SEVERE, ex.getMessage());
            }
        }
        return mainList;
    }

    @Override
    public TableData readT(String sql, int totalrows) throws CNMSException {
        return this.readT(sql, totalrows, null);
    }

    @Override
    public TableData readT(String sql, int totalrows, String dtFormat) throws CNMSException {
        TableData tableData = new TableData();
        Statement stmt = null;
        ResultSet rset = null;
        if (null == sql) {
            return null;
        }
        String max_rows = this.sqlMaxRows;
        int _limit = 5000;
        if (null != max_rows) {
            try {
                _limit = Integer.parseInt(max_rows);
            } catch (NumberFormatException ex) {
            }
        }
        // The ceiling check uses the caller's totalrows, so a caller that passes too small a count
        // gets past it.
        if (totalrows > _limit) {
            throw new CNMSGenericException("Reading More than limited number of rows, try export instead !1");
        }
        Connection conn = this.connect();
        if (null == conn) {
            CNMSException exception = new CNMSDBException("DatabaseManager:readTAll:: Database Connection is NULL");
            throw exception;
        }

        try {
            long time_t = new Date().getTime();
            this.logger.log(Level.FINE, "Start Time : " + time_t + " For query: " + sql);
            stmt = conn.createStatement(ResultSet.TYPE_FORWARD_ONLY, ResultSet.CONCUR_READ_ONLY);
            stmt.setFetchSize(100);
            rset = stmt.executeQuery(sql);
            time_t = new Date().getTime();
            this.logger.log(Level.FINE, "End Time : " + time_t + " For query: " + sql);
            this.logger.log(Level.FINE, "DatabaseManager:readTAll:: There are " + totalrows + "  Records !");
            //--- set columnNames & columnTypes--//
            ResultSetMetaData resultSetMetaData = rset.getMetaData();
            String[] cols = new String[resultSetMetaData.getColumnCount()];
            String[] coltypes = new String[resultSetMetaData.getColumnCount()];
            for (int i = 1; i <= cols.length; i++) {
                // getColumnLabel gives the alias from an AS clause when there is one, so callers
                // see the names as written in the select list.
                cols[i - 1] = resultSetMetaData.getColumnLabel(i);
                coltypes[i - 1] = resultSetMetaData.getColumnTypeName(i);
            }
            tableData.setColumnNames(cols);
            tableData.setColumnTypes(coltypes);
            tableData.setColCount(cols.length);
            //--- set column names & column types --//
            if (totalrows > 0) {
                tableData.setRowCount(totalrows);
                // The array is sized to totalrows; if the query returns fewer rows, the trailing
                // entries stay null while rowCount still reports totalrows.
                String[][] mainList = new String[totalrows][];
                ResultSetMetaData rsmd = rset.getMetaData();
                int numberoffields = rsmd.getColumnCount();
                // next() is evaluated before the index test, so once the array is full the cursor
                // advances one row further and that row is not stored.
                for (int index = 0; (rset.next()) && ((index < totalrows)); index++) {
                    mainList[index] = new String[numberoffields];
                    for (int ii = 1; ii <= numberoffields; ii++) {
                        String tempstr = rset.getString(ii);
                        mainList[index][ii - 1] = tempstr;
                    }
                }
                tableData.setTableData(mainList);

            }
        } catch (SQLException sqlException) {
            this.logger.log(Level.SEVERE, sqlException.getMessage());
            CNMSException exception = new CNMSDBException(sqlException.getMessage());
            throw exception;
        } finally {
            if (null != stmt) {
                try {
                    stmt.close();
                } catch (SQLException ex) {
                    this.logger.log(Level.SEVERE, ex.getMessage());
                }
            }
            if (null != rset) {
                try {
                    rset.close();
                } catch (SQLException ex) {
                    this.logger.log(Level.SEVERE, ex.getMessage());
                }
            }
            try {
                conn.close();
                this.logger.log(Level.FINE, "DatabaseManager:readTAll:: Connection Relesed!!");
            } catch (SQLException ex) {
                this.logger.log(Level.SEVERE, ex.getMessage());
            }
        }
        return tableData;
    }

    @Override
    public TableData readT(String sql, int start, int limit, int totalRows) throws CNMSException {
        return this.readT(sql, start, limit, totalRows, null);
    }

    @Override
    public TableData readT(String sql, int start, int limit, int rowcount, String dtFormat) throws CNMSException {
        TableData tableData = new TableData();
        Statement stmt = null;
        ResultSet rset = null;
        if (null == sql) {
            return null;
        }
        // Any other rowcount is taken as given, so callers that already know the total skip the
        // extra count query.
        if (-1 == rowcount) {
            int select_index = sql.toLowerCase().indexOf("select");
            int from_index = sql.toLowerCase().indexOf("from");
            String sql_cols = selectList(sql, select_index, from_index);
            int comma_index = sql_cols.indexOf(',');
            if ((-1 == comma_index) && (isCount(sql_cols, sql))) {
                rowcount = 1;
            } else {
                String[] selectCols = sql_cols.split(",");
                boolean flag = true;
                for (String selectCol : selectCols) {
                    if (null != selectCol) {
                        if (!isCount(selectCol, sql)) {
                            flag = false;
                        }
                    }
                }

                if (flag) {
                    rowcount = 1;
                } else {
                    SQLSelectAnalyzer analyzer = new SQLSelectAnalyzer(sql);
                    SQLTree sqlTree = analyzer.analyze();
                    String countsql = this.constructCountQuery(sqlTree);
                    rowcount = this.getTotalRows(countsql);
                }
            }
        }
        // The count is capped at the page size before the ceiling check, so a table of 12000 rows
        // read in pages of 50 passes with rowcount 50.
        if (rowcount > limit) {
            rowcount = limit;
        }
        String max_rows = this.sqlMaxRows;
        int _limit = 5000;
        if (null != max_rows) {
            try {
                _limit = Integer.parseInt(max_rows);
            } catch (NumberFormatException ex) {
            }
        }
        if (rowcount > _limit) {
            throw new CNMSGenericException("Reading More than limited number of rows, try export instead !1");
        }
        int _start = start;
        // _end is only used in the log line; for start 100 and limit 50 it reports rows from > 100
        // to < 151.
        int _end = start + limit + 1;
        this.logger.log(Level.FINE, "DatabaseManager:readTFew:: Reading " + limit + " records from > " + _start + " to < " + _end + " for given SQL :" + sql);
        Connection conn = this.connect();
        if (null != conn) {
            try {
                // The page is selected by appending a limit clause with offset and count, e.g. "
                // limit 100, 50"; the SQL must not already end in a clause that conflicts with it.
                String sql_query = sql + " limit " + _start + ", " + limit;
                if (null == sql_query) {
                    conn.close();
                    return null;
                }
                long time_t = new Date().getTime();
                this.logger.log(Level.FINE, "Start Time : " + time_t + " For query: " + sql);
                stmt = conn.createStatement(ResultSet.TYPE_FORWARD_ONLY, ResultSet.CONCUR_READ_ONLY);
                // The fetch size matches the page size, so a full page can arrive in one round
                // trip.
                stmt.setFetchSize(limit);
                rset = stmt.executeQuery(sql_query);
                time_t = new Date().getTime();
                this.logger.log(Level.FINE, "End Time : " + time_t + " For query: " + sql);
                this.logger.log(Level.FINE, "DatabaseManager:readTFew:: There are " + rowcount + "  Records !");
                //--------- set columnNames & columnTypes ---------//
                ResultSetMetaData resultSetMetaData = rset.getMetaData();
                int totalCols = resultSetMetaData.getColumnCount();
                String[] cols = new String[totalCols];
                String[] coltypes = new String[totalCols];
                tableData.setColCount(totalCols);
                for (int j = 1; j <= totalCols; j++) {
                    cols[j - 1] = resultSetMetaData.getColumnLabel(j);
                    coltypes[j - 1] = resultSetMetaData.getColumnTypeName(j);
                }
                tableData.setColumnNames(cols);
                tableData.setColumnTypes(coltypes);
                //--------- set columnNames & columnTypes ---------//
                if (rowcount > 0) {

                    // The array has one slot per expected row; rows beyond it are left unread.
                    String[][] mainList = new String[rowcount][];
                    int index;
                    tableData.setRowCount(rowcount);

                    for (index = 0; (rset.next()) && ((index < rowcount)); index++) {
                        mainList[index] = new String[totalCols];
                        for (int ii = 1; ii <= totalCols; ii++) {
                            mainList[index][ii - 1] = rset.getString(ii);
                        }
                    }

                    // rowCount is corrected to the number of rows actually read, so a last page of
                    // 20 rows in a 50-slot array reports 20 while the array keeps 30 trailing
                    // nulls.
                    tableData.setRowCount(index);
                    tableData.setTableData(mainList);
                }
            } catch (SQLException sqlException) {
                this.logger.log(Level.SEVERE, sqlException.getMessage());
                CNMSException exception = new CNMSDBException(sqlException.getMessage());
                throw exception;
            } finally {
                if (null != stmt) {
                    try {
                        stmt.close();
                    } catch (SQLException ex) {
                        this.logger.log(Level.SEVERE, ex.getMessage());
                    }
                }
                if (null != rset) {
                    try {
                        rset.close();
                    } catch (SQLException ex) {
                        this.logger.log(Level.SEVERE, ex.getMessage());
                    }
                }
                try {
                    conn.close();
                    this.logger.log(Level.FINE, "DatabaseManager:readTFew:: Connection Relesed!!");
                } catch (SQLException ex) {
                    this.logger.log(Level.SEVERE, ex.getMessage());
                }
            }
        }
        return tableData;
    }

    @Override
    public int write(String sql) throws CNMSException {
        return this.write(sql, null);
    }

    @Override
    public int write(String sql, String dtFormat) throws CNMSException {
        int retval = 0;
        boolean flag = false;

        Connection conn = this.connect();
        if (null == conn) {
            CNMSException exception = new CNMSDBException("DatabaseManager:write:: Database Connection is NULL");
            throw exception;
        }
        Statement stmt = null;
        try {
            long time_t = new Date().getTime();
            this.logger.log(Level.FINE, "Start Time : " + time_t + " For query: " + sql);
            stmt = conn.createStatement();
            retval = stmt.executeUpdate(sql);
            time_t = new Date().getTime();
            this.logger.log(Level.FINE, "End Time : " + time_t + " For query: " + sql);
            flag = true;
            // The commit runs only after executeUpdate returned; a failed update jumps to the
            // catch without committing.
            conn.commit();
        } catch (SQLException sqlException) {
            this.logger.log(Level.SEVERE, sqlException.getMessage());
            CNMSException exception = new CNMSDBException(sqlException.getMessage());
            throw exception;
        } finally {
            if (null != stmt) {
                try {
                    stmt.close();
                } catch (SQLException ex) {
                    this.logger.log(Level.SEVERE, ex.getMessage());
                }
            }
            try {
                conn.close();
                this.logger.log(Level.FINE, "DatabaseManager:write:: Connection Relesed!!");
            } catch (SQLException ex) {
                this.logger.log(Level.SEVERE, ex.getMessage());
            }
        }
        // This line is reached only after success, because every failure above throws.
        this.logger.log(Level.FINE, "DatabaseManager:write:: The Execution of Wrire Operation was " + (flag ? " Success" : " Failure"));
        return retval;
    }

    @Override
    public boolean executeproc(String proc_code) throws CNMSException {
        return this.executeproc(proc_code, null);
    }

    @Override
    public boolean executeproc(String proc_code, String dtFormat) throws CNMSException {
        boolean retval = false;

        Connection conn = this.connect();
        CallableStatement stmt = null;
        Statement sessionStmt = null;
        if (null == conn) {
            CNMSException exception = new CNMSDBException("DatabaseManager:executeproc:: Database Connection is NULL");
            throw exception;
        }
        // The procedure name taken from the call string is logged at INFO, the only INFO entry in
        // this class, so calls are recorded even when FINE timing lines are off.
        this.logger.log(Level.INFO, "DatabaseManager:executeproc::  Calling Procedure:- " + procName(proc_code));
        try {
            long time_t = new Date().getTime();
            this.logger.log(Level.FINE, "Start Time : " + time_t + " For query: " + proc_code);
            stmt = conn.prepareCall(proc_code);
            stmt.executeUpdate();
            time_t = new Date().getTime();
            this.logger.log(Level.FINE, "End Time : " + time_t + " For query: " + proc_code);
            retval = true;
        } catch (SQLException sqlException) {
            this.logger.log(Level.SEVERE, sqlException.getMessage());
            CNMSException exception = new CNMSDBException(sqlException.getMessage());
            throw exception;
        } finally {

            if (null != stmt) {
                try {
                    stmt.close();
                } catch (SQLException ex) {
                    this.logger.log(Level.SEVERE, ex.getMessage());
                }
            }
            if (null != sessionStmt) {
                try {
                    sessionStmt.close();
                } catch (SQLException ex) {
                    this.logger.log(Level.SEVERE, ex.getMessage());
                }
            }
            try {
                conn.close();
                this.logger.log(Level.FINE, "DatabaseManager:executeproc:: Connection Relesed!!");
            } catch (SQLException ex) {
                this.logger.log(Level.SEVERE, ex.getMessage());
            }
        }
        this.logger.log(Level.FINE, "DatabaseManager:executeproc:: The Execution of Procedure call was " + (retval ? " Success" : " Failure"));
        return retval;
    }

    @Override
    public String executefunc(String proc_code) throws CNMSException {
        return this.executefunc(proc_code, null);
    }

    @Override
    public String executefunc(String proc_code, String dtFormat) throws CNMSException {
        String retval = "";

        Connection conn = this.connect();
        CallableStatement cstmt = null;
        Statement sessionStmt = null;
        if (null == conn) {
            CNMSException exception = new CNMSDBException("DatabaseManager:executefunc:: Database Connection is NULL");
            throw exception;
        }
        this.logger.log(Level.FINE, "DatabaseManager:executefunc::  Calling Procedure:- " + procName(proc_code));
        try {
            long time_t = new Date().getTime();
            this.logger.log(Level.FINE, "Start Time : " + time_t + " For query: " + proc_code);
            // When a date format is given, it is applied to the session on a separate statement
            // before the call, so the function's date-to-text conversions use it.
            if (null != dtFormat) {
                Statement dtFormatstmt = conn.createStatement();
                // The format goes through quoteLiteral so a single quote inside it cannot end the
                // literal early.
                dtFormatstmt.execute("alter session set nls_date_format=" + this.quoteLiteral(dtFormat));
                try {
                    dtFormatstmt.close();
                } catch (SQLException ex) {
                    this.logger.log(Level.SEVERE, ex.getMessage());
                    CNMSException exception = new CNMSDBException(ex.getMessage());
                    throw exception;
                }
            }
            cstmt = conn.prepareCall(proc_code);
            // Parameter 1 is registered as VARCHAR, so the call string must put the result
            // placeholder first.
            cstmt.registerOutParameter(1, Types.VARCHAR);
            cstmt.execute();
            retval = cstmt.getString(1);
            time_t = new Date().getTime();
            this.logger.log(Level.FINE, "End Time : " + time_t + " For query: " + proc_code);
        } catch (SQLException sqlException) {
            this.logger.log(Level.SEVERE, sqlException.getMessage());
            CNMSException exception = new CNMSDBException(sqlException.getMessage());
            throw exception;
        } finally {

            if (null != cstmt) {
                try {
                    cstmt.close();
                } catch (SQLException ex) {
                    this.logger.log(Level.SEVERE, ex.getMessage());
                }
            }
            if (null != sessionStmt) {
                try {
                    sessionStmt.close();
                } catch (SQLException ex) {
                    this.logger.log(Level.SEVERE, ex.getMessage());
                }
            }
            try {
                conn.close();
                this.logger.log(Level.FINE, "DatabaseManager:executefunc:: Connection Relesed!!");
            } catch (SQLException ex) {
                this.logger.log(Level.SEVERE, ex.getMessage());
            }
        }
        // The result is passed as a log parameter rather than joined into the message text.
        this.logger.log(Level.FINE, "DatabaseManager:executefunc:: The Execution of Function call was ", retval);
        return retval;
    }

    @Override
    public String saveXML(String sql, int pagesize) throws CNMSException {
        return this.saveXML(sql, pagesize, null);
    }

    @Override
    public String saveXML(String sql, int pagesize, String dtForamat) throws CNMSException {
        Statement stmt = null;
        ResultSet rset = null;
        int pagenum = 1;

        if (null == sql) {
            return null;
        }

        int select_index = sql.toLowerCase().indexOf("select");
        int from_index = sql.toLowerCase().indexOf("from");
        String sql_cols = selectList(sql, select_index, from_index);
        int comma_index = sql_cols.indexOf(',');
        int rowcount;
        if ((-1 == comma_index) && (isCount(sql_cols, sql))) {
            rowcount = 1;
        } else {
            String[] selectCols = sql_cols.split(",");
            boolean flag = true;
            for (String selectCol : selectCols) {
                if (null != selectCol) {
                    if (!isCount(selectCol, sql)) {
                        flag = false;
                    }
                }
            }

            if (flag) {
                rowcount = 1;
            } else {
                SQLSelectAnalyzer analyzer = new SQLSelectAnalyzer(sql);
                SQLTree sqlTree = analyzer.analyze();
                String countsql = this.constructCountQuery(sqlTree);
                rowcount = this.getTotalRows(countsql);
            }
        }

        Connection conn = this.connect();
        if (null == conn) {
            CNMSException exception = new CNMSDBException("DatabaseManager:read:: Database Connection is NULL");
            throw exception;
        }
        // The folder is named after the last eight digits of the millisecond clock, so two exports
        // started in the same millisecond share a folder and overwrite each other's pages.
        long time_stamp = new java.util.Date().getTime();
        String dirName = Long.toString(time_stamp);
        String basefile = this.xmlsavePath + "/" + dirName.substring(dirName.length() - 8, dirName.length());
        File baseDir = new File(basefile);
        // mkdir's result is not checked; if the folder cannot be created, the FileOutputStream
        // below fails and surfaces as CNMSIOException.
        baseDir.mkdir();
        String savepath = basefile + "/page-1.xml";
        try {
            String filename = basefile + "/page-" + Integer.toString(pagenum) + ".xml";
            FileOutputStream fos = new FileOutputStream(filename);
            // Files are written in ISO-8859-1 with indentation; the same settings are repeated for
            // every later page.
            OutputFormat outformat = new OutputFormat("XML", "ISO-8859-1", true);
            outformat.setIndent(true);
            XMLSerializer serializer = new XMLSerializer(fos, outformat);
            ContentHandler chandler = serializer.asContentHandler();
            chandler.startDocument();
            AttributesImpl atts = new AttributesImpl();
            long time_t = new Date().getTime();
            this.logger.log(Level.FINE, "Start Time : " + time_t + " For query: " + sql);
            stmt = conn.createStatement(ResultSet.TYPE_FORWARD_ONLY, ResultSet.CONCUR_READ_ONLY);
            stmt.setFetchSize(pagesize);
            rset = stmt.executeQuery(sql);
            time_t = new Date().getTime();
            this.logger.log(Level.FINE, "End Time : " + time_t + " For query: " + sql);
            this.logger.log(Level.FINE, "DatabaseManager:read:: There are " + rowcount + "  Records !");
            atts.clear();
            // Every page repeats the overall row count and the page size, and carries its own
            // 1-based page number.
            atts.addAttribute("total-rows", Integer.toString(rowcount));
            atts.addAttribute("pagesize", Integer.toString(pagesize));
            atts.addAttribute("pageNum", Integer.toString(pagenum));
            chandler.startElement("table", atts);
            // With a count of 0, page-1.xml holds only an empty table element.
            if (rowcount > 0) {
                ResultSetMetaData rsmd = rset.getMetaData();
                int numberoffields = rsmd.getColumnCount();
                // Column labels become element names, so each label must be a valid XML name, e.g.
                // an alias rather than an expression such as count(*).
                String[] colNames = new String[numberoffields];
                for (int j = 1; j <= numberoffields; j++) {
                    colNames[j - 1] = rsmd.getColumnLabel(j);
                }
                int counter = 0;
                while (rset.next()) {
                    // start a new page file once the current one holds pagesize rows
                    if (counter >= pagesize) {
                        pagenum++;
                        counter = 0;
                        chandler.endElement("table");
                        chandler.endDocument();
                        fos.close();
                        filename = basefile + "/page-" + Integer.toString(pagenum) + ".xml";
                        // Page files continue as page-2.xml, page-3.xml and so on; for 250 rows
                        // and pagesize 100 that gives pages of 100, 100 and 50 rows.
                        fos = new FileOutputStream(filename);
                        outformat = new OutputFormat("XML", "ISO-8859-1", true);
                        outformat.setIndent(true);
                        serializer = new XMLSerializer(fos, outformat);
                        chandler = serializer.asContentHandler();
                        chandler.startDocument();
                        atts.clear();
                        atts.addAttribute("total-rows", Integer.toString(rowcount));
                        atts.addAttribute("pagesize", Integer.toString(pagesize));
                        atts.addAttribute("pageNum", Integer.toString(pagenum));
                        chandler.startElement("table", atts);
                    }
                    atts.clear();
                    chandler.startElement("row", atts);
                    for (int i = 1; i <= numberoffields; i++) {
                        String colname = colNames[i - 1];
                        String value = rset.getString(i);
                        atts.clear();
                        chandler.startElement(colname, atts);
                        if (null == value) {
                            // SQL NULL is written as the text NULL, which a reader cannot tell
                            // apart from a real string "NULL".
                            chandler.characters("NULL".toCharArray(), 0, "NULL".length());
                        } else {
                            chandler.characters(value.toCharArray(), 0, value.length());
                        }
                        chandler.endElement(colname);
                    }
                    chandler.endElement("row");
                    counter++;
                }
            }
            chandler.endElement("table");
            chandler.endDocument();
            fos.close();
        } catch (SQLException sqlException) {
            this.logger.log(Level.SEVERE, sqlException.getMessage());
            CNMSException exception = new CNMSDBException(sqlException.getMessage());
            throw exception;
        } catch (IOException ex) {
            this.logger.log(Level.SEVERE, ex.getMessage());
            throw new CNMSIOException(ex.getMessage());
        } catch (CNMSGenericException ex) {
            this.logger.log(Level.SEVERE, ex.getMessage());
            throw ex;
        } finally {
            if (null != stmt) {
                try {
                    stmt.close();
                } catch (SQLException ex) {
                    this.logger.log(Level.SEVERE, ex.getMessage());
                }
            }
            if (null != rset) {
                try {
                    rset.close();
                } catch (SQLException ex) {
                    this.logger.log(Level.SEVERE, ex.getMessage());
                }
            }
            try {
                conn.close();
                this.logger.log(Level.FINE, "DatabaseManager:read:: Connection Relesed!!");
            } catch (SQLException ex) {
                this.logger.log(Level.SEVERE, ex.getMessage());
            }
        }
        return savepath;
    }

    @Override
    public boolean writeBatch(String[] sqls) throws CNMSException {
        return this.writeBatch(sqls, null);
    }

    @Override
    public boolean writeBatch(String[] sqls, String dtFormat) throws CNMSException {
        boolean retval = true;
        Connection conn = this.connect();
        if (null == conn) {
            CNMSException exception = new CNMSDBException("Batch Write :: Database Connection is NULL");
            throw exception;
        }
        Statement stmt = null;
        try {
            // Auto-commit is switched off so the whole batch commits or rolls back together; each
            // exit path switches it back on before the connection is closed.
            conn.setAutoCommit(false);
            stmt = conn.createStatement();
            for (String sql : sqls) {
                stmt.addBatch(sql);
            }
            int[] result = stmt.executeBatch();
            for (int i = 0; i < result.length; i++) {
                if (result[i] == Statement.EXECUTE_FAILED) {
                    // A failed entry rolls back the whole batch; the commit below then has nothing
                    // pending, and the method returns false without throwing.
                    conn.rollback();
                    retval = false;
                }

            }
            // An empty array runs an empty batch, commits nothing and returns true.
            conn.commit();
            conn.setAutoCommit(true);

        } catch (SQLException sqlException) {
            this.logger.log(Level.SEVERE, null, sqlException);
            // the failed batch is undone, and the connection goes back to its pool in auto-commit mode
            try {
                conn.rollback();
                conn.setAutoCommit(true);
            } catch (SQLException ex) {
                this.logger.log(Level.SEVERE, null, ex);
            }
            CNMSException exception = new CNMSDBException(sqlException.getMessage());
            throw exception;
        } finally {
            if (null != stmt) {
                try {
                    stmt.close();
                } catch (SQLException ex) {
                    this.logger.log(Level.SEVERE, null, ex);
                }
            }
            try {
                conn.close();
                this.logger.log(Level.FINE, "DBManager:writeBatch:: Connection Relesed!!");
            } catch (SQLException ex) {
                this.logger.log(Level.SEVERE, null, ex);
            }
        }

        this.logger.log(Level.FINE, "DBManager:writeBatch:: The Execution of Batch Operation was " + (retval ? " Success" : " Failure"));
        return retval;
    }

    @Override
    public String saveXML(String sql, int start, int limit) throws CNMSException {
        return this.saveXML(sql, start, limit, null);
    }

    @Override
    public String saveXML(String sql, int start, int limit, String dtFormat) throws CNMSException {
        Statement stmt = null;
        ResultSet rset = null;
        int pagenum = 1;
        if (null == sql) {
            return null;
        }
        int select_index = sql.toLowerCase().indexOf("select");
        int from_index = sql.toLowerCase().indexOf("from");
        String sql_cols = selectList(sql, select_index, from_index);
        int comma_index = sql_cols.indexOf(',');
        int rowcount;
        if ((-1 == comma_index) && (isCount(sql_cols, sql))) {
            rowcount = 1;
        } else {
            String[] selectCols = sql_cols.split(",");
            boolean flag = true;
            for (String selectCol : selectCols) {
                if (null != selectCol) {
                    if (!isCount(selectCol, sql)) {
                        flag = false;
                    }
                }
            }

            if (flag) {
                rowcount = 1;
            } else {
                SQLSelectAnalyzer analyzer = new SQLSelectAnalyzer(sql);
                SQLTree sqlTree = analyzer.analyze();
                String countsql = this.constructCountQuery(sqlTree);
                rowcount = this.getTotalRows(countsql);
            }
        }
        Connection conn = this.connect();
        if (null == conn) {
            CNMSException exception = new CNMSDBException("DatabaseManager:read:: Database Connection is NULL");
            throw exception;
        }
        long time_stamp = new java.util.Date().getTime();
        String dirName = Long.toString(time_stamp);
        String basefile = this.xmlsavePath + "/" + dirName.substring(dirName.length() - 8, dirName.length());
        File baseDir = new File(basefile);
        baseDir.mkdir();
        String savepath = basefile + "/page-1.xml";
        try {
            String filename = basefile + "/page-" + Integer.toString(pagenum) + ".xml";
            FileOutputStream fos = new FileOutputStream(filename);
            OutputFormat outformat = new OutputFormat("XML", "ISO-8859-1", true);
            outformat.setIndent(true);
            XMLSerializer serializer = new XMLSerializer(fos, outformat);
            ContentHandler chandler = serializer.asContentHandler();
            chandler.startDocument();
            AttributesImpl atts = new AttributesImpl();
            long time_t = new Date().getTime();
            this.logger.log(Level.FINE, "Start Time : " + time_t + " For query: " + sql);
            stmt = conn.createStatement(ResultSet.TYPE_FORWARD_ONLY, ResultSet.CONCUR_READ_ONLY);
            // The fetch size matches the page size, so the page can arrive in one round trip.
            stmt.setFetchSize(limit);

            if (null != dtFormat) {
                // The session date format is set on the same statement before the query, so date
                // columns read with getString follow it.
                stmt.execute("alter session set nls_date_format=" + this.quoteLiteral(dtFormat));
            }
            // The page is cut with the same appended limit clause as the paged readT.
            String sql_query = sql + " limit " + start + ", " + limit;
            rset = stmt.executeQuery(sql_query);
            time_t = new Date().getTime();
            this.logger.log(Level.FINE, "End Time : " + time_t + " For query: " + sql);
            this.logger.log(Level.FINE, "DatabaseManager:read:: There are " + rowcount + "  Records !");
            atts.clear();
            atts.addAttribute("total-rows", Integer.toString(rowcount));
            // Here the pagesize attribute carries the requested limit, and pageNum is always 1
            // because only one file is written.
            atts.addAttribute("pagesize", Integer.toString(limit));
            atts.addAttribute("pageNum", Integer.toString(pagenum));
            chandler.startElement("table", atts);
            if (rowcount > 0) {
                ResultSetMetaData rsmd = rset.getMetaData();
                int numberoffields = rsmd.getColumnCount();
                String[] colNames = new String[numberoffields];
                for (int j = 1; j <= numberoffields; j++) {
                    colNames[j - 1] = rsmd.getColumnLabel(j);
                }

                while (rset.next()) {
                    atts.clear();
                    chandler.startElement("row", atts);
                    for (int i = 1; i <= numberoffields; i++) {
                        String colname = colNames[i - 1];
                        String value = rset.getString(i);
                        atts.clear();
                        chandler.startElement(colname, atts);
                        if (null == value) {
                            chandler.characters("NULL".toCharArray(), 0, "NULL".length());
                        } else {
                            chandler.characters(value.toCharArray(), 0, value.length());
                        }

                        chandler.endElement(colname);
                    }
                    chandler.endElement("row");
                }
            }
            chandler.endElement("table");
            chandler.endDocument();
            fos.close();
        } catch (SQLException sqlException) {
            this.logger.log(Level.SEVERE, sqlException.getMessage());
            CNMSException exception = new CNMSDBException(sqlException.getMessage());
            throw exception;
        } catch (IOException ex) {
            this.logger.log(Level.SEVERE, ex.getMessage());
            throw new CNMSIOException(ex.getMessage());
        } catch (CNMSGenericException ex) {
            this.logger.log(Level.SEVERE, ex.getMessage());
            throw ex;
        } finally {
            if (null != stmt) {
                try {
                    stmt.close();
                } catch (SQLException ex) {
                    this.logger.log(Level.SEVERE, ex.getMessage());
                }
            }
            if (null != rset) {
                try {
                    rset.close();
                } catch (SQLException ex) {
                    this.logger.log(Level.SEVERE, ex.getMessage());
                }
            }
            try {
                conn.close();
                this.logger.log(Level.FINE, "DatabaseManager:read:: Connection Relesed!!");
            } catch (SQLException ex) {
                this.logger.log(Level.SEVERE, ex.getMessage());
            }
        }
        return savepath;
    }

    /**
     * Wraps value in single quotes and doubles any quote inside it, e.g. a'b becomes 'a''b';
     * callers pass only non-null formats.
     */
    private String quoteLiteral(String value) {
        return "'" + value.replace("'", "''") + "'";
    }

    @Override
    public String sysdate() {
        return "CURRENT DATE";
    }

    @Override
    public void printInfo() {
        this.logger.log(Level.SEVERE, "********************************************");
        this.logger.log(Level.SEVERE, "    Printing DBManager Information ");
        this.logger.log(Level.SEVERE, "*******************************************");
        this.logger.log(Level.SEVERE, " Type : Oracle ");
        this.logger.log(Level.SEVERE, " Host : " + this.dbhost);
        this.logger.log(Level.SEVERE, " Port : " + this.dbport);
        this.logger.log(Level.SEVERE, " Name : " + this.dbname);
        this.logger.log(Level.SEVERE, " User : " + this.dbuser);
        this.logger.log(Level.SEVERE, " Password : " + (null == this.dbpass ? null : "********"));
        this.logger.log(Level.SEVERE, " MaxActive : " + this.maxActive);
        this.logger.log(Level.SEVERE, " MaxIdle : " + this.maxIdle);
        this.logger.log(Level.SEVERE, " InitSize : " + this.initSize);
        this.logger.log(Level.SEVERE, " MaxWait : " + this.maxWait);
        this.logger.log(Level.SEVERE, " SQLMaxRow : " + this.sqlMaxRows);
        this.logger.log(Level.SEVERE, " XMLSavePath : " + this.xmlsavePath);
        this.logger.log(Level.SEVERE, "*******************************************");
    }

    @Override
    protected synchronized void close() {
        if (null != this.datasource) {
            this.datasource.close();
        }
    }

    @Override
    public DateUtils getDateUtils() {
        return this.getDateUtils(DateFormat.DDMMYYYYHH24MISS);

    }

    @Override
    public DateUtils getDateUtils(String dateFormat) {
        return new DB2DateUtils(dateFormat);
    }

    @Override
    public String readSeq(String sql) throws CNMSException {
        String nextid = null;
        Statement stmt = null;
        ResultSet rset = null;

        if (null == sql) {
            return null;
        }
        Connection conn = this.connect();
        if (null == conn) {
            CNMSException exception = new CNMSDBException("DatabaseManager:read:: Database Connection is NULL");
            throw exception;
        }

        try {
            long time_t = new Date().getTime();
            this.logger.log(Level.FINE, "Start Time : " + time_t + " For query: " + sql);
            stmt = conn.createStatement(ResultSet.TYPE_FORWARD_ONLY, ResultSet.CONCUR_READ_ONLY);
            rset = stmt.executeQuery(sql);
            time_t = new Date().getTime();
            this.logger.log(Level.FINE, "End Time : " + time_t + " For query: " + sql);
            // Every row is walked and each overwrites nextid, so a single-row query is expected.
            while (rset.next()) {
                nextid = rset.getString(1);
            }
        } catch (SQLException sqlException) {
            this.logger.log(Level.SEVERE, sqlException.getMessage());
            CNMSException exception = new CNMSDBException(sqlException.getMessage());
            throw exception;
        } finally {
            if (null != stmt) {
                try {
                    stmt.close();
                } catch (SQLException ex) {
                    this.logger.log(Level.SEVERE, ex.getMessage());
                }
            }
            if (null != rset) {
                try {
                    rset.close();
                } catch (SQLException ex) {
                    this.logger.log(Level.SEVERE, ex.getMessage());
                }
            }
            try {
                conn.close();
                this.logger.log(Level.FINE, "DatabaseManager:read:: Connection Relesed!!");
            } catch (SQLException ex) {
                this.logger.log(Level.SEVERE, ex.getMessage());
            }
        }
        return nextid;
    }

    @Override
    public TableData readT(String sql, int start, int limit) throws CNMSException {
        return this.readT(sql, start, limit, -1);
    }

    @Override
    public TableData readT(String sql, int start, int limit, String dtFormat) throws CNMSException {
        return this.readT(sql, start, limit, -1, dtFormat);
    }

    @Override
    public Logger getLogger() {
        return this.logger;
    }

    @Override
    public UUID insertAndGetAutoIncrementID(String sql) throws CNMSException {
        throw new UnsupportedOperationException("Not supported yet.");
    }

    @Override
    public UUID insertAndGetAutoIncrementID(String sql, String dtFormat) throws CNMSException {
        throw new UnsupportedOperationException("Not supported yet.");
    }

}
