/*
 * Implements the database manager for MySQL 8. It hands out JDBC connections, runs queries and
 * updates, pages result sets into TableData, and streams results to XML files. connect first tries
 * a container DataSource named in configuration, and otherwise builds a Tomcat JDBC pool from
 * host, port and name. That pool is built on first use and reused afterwards. Each query or update
 * method borrows a connection through connect, runs its statement, and closes the statement,
 * result set and connection in a finally block, turning SQLException into CNMSDBException. Reads
 * share the sqlMaxRows cap, default 5000, and all activity goes through one per-instance logger
 * that writes to MYSQLDBManager.log.
 */
package com.ralvovel.nms.csmp;

import com.ralvovel.nms.AttributesImpl;
import com.ralvovel.nms.ConfigManager;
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
import java.text.MessageFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.UUID;
import java.util.concurrent.ThreadLocalRandom;
import java.util.logging.FileHandler;
import java.util.logging.Formatter;
import java.util.logging.Level;
import java.util.logging.LogRecord;
import java.util.logging.Logger;

import javax.naming.Context;
import javax.naming.InitialContext;
import javax.naming.NamingException;

import org.apache.tomcat.jdbc.pool.DataSource;
import org.apache.tomcat.jdbc.pool.PoolProperties;

/**
 * Keeps every connection and pool setting as the raw string it was given; numbers are parsed only
 * when a method needs them, so a bad value never fails construction.
 */
public class MYSQL8DBManager extends DatabaseManager {

    /**
     * Host, port and database name form the JDBC URL in initDatasource; all three must be non-null
     * for connect to fall back to the built pool.
     */
    private final String dbhost;
    private final String dbport;
    private final String dbname;
    /**
     * Credentials handed to the pool; printInfo prints the user but masks the password.
     */
    private final String dbuser;
    private final String dbpass;
    /**
     * JNDI name looked up under java:comp/env; when null, connect skips the container lookup and
     * goes straight to the built pool.
     */
    private final String _datasource;
    /**
     * Pool sizes and wait, kept as strings; initDatasource parses them and falls back to 20, 10,
     * 10 and -1 when a value is null or not an integer.
     */
    private final String maxActive;
    private final String maxIdle;
    private final String initSize;
    private final String maxWait;
    /**
     * Cap on the rows a read may return, parsed again on each call; null or non-numeric means
     * 5000.
     */
    private final String sqlMaxRows;
    /**
     * Directory under which each saveXML call creates its own sub-directory of page files.
     */
    private final String xmlsavePath;
    /**
     * Extra query-string parameters, appended after an '&' to the JDBC URL in initDatasource.
     */
    private final String connProperties;
    /**
     * Built lazily by initDatasource on the first connect that needs it, then reused by every
     * later call until close shuts it down.
     */
    private DataSource datasource = null;

    /**
     * Per-instance logger; the constructor attaches the file handler and level, and getLogger
     * hands it to callers.
     */
    protected MyLoggerImpl logger;

    /**
     * Stores the settings and sets up logging only; no connection is opened and no pool is built
     * here. Log output goes to MYSQLDBManager.log in the SQL_SAVE_PATH configuration directory, or
     * in /tmp/ when that key is unset.
     */
    public MYSQL8DBManager(String dbhost, String dbport, String dbname, String dbuser, String dbpass, String _datasource,
        String maxActive, String maxIdle, String initSize, String maxWait,
        String sqlMaxRows, Level loglevel, String xmlsavepath, String connProperties) {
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
        this.connProperties = connProperties;

        // Draws again until the value is non-negative, so its decimal text has no leading minus
        // sign. The first five characters of that text become the logger id; for example,
        // 83920174650 gives 83920.
        long ranlong = ThreadLocalRandom.current().nextLong();
        while (ranlong < 0) {
            ranlong = ThreadLocalRandom.current().nextLong();
        }
        String logid = ranlong + "";
        logid = logid.substring(0, 5);
        logger = new MyLoggerImpl(logid);
        FileHandler fhandle;
        String logdir = "/tmp/";
        if (null != ConfigManager.getValue("SQL_SAVE_PATH")) {
            logdir = ConfigManager.getValue("SQL_SAVE_PATH");
        }

        // If the handler cannot be opened, the error is logged and construction still succeeds.
        // The logger then has no file handler, and since setLevel is never reached it keeps its
        // default level.
        try {
            // The path gains a doubled slash when the directory ends in one, for example
            // /tmp//MYSQLDBManager.log, which the file system accepts. The handler is opened
            // without append.
            fhandle = new FileHandler(logdir + "/MYSQLDBManager.log");
            fhandle.setFormatter(new MyFormatter());
            logger.addHandler(fhandle);
            logger.setLevel(loglevel);
        } catch (IOException ex) {
            logger.log(Level.SEVERE, ex.getMessage());
        } catch (SecurityException ex) {
            logger.log(Level.SEVERE, ex.getMessage());
        }

    }

    @Override
    public UUID insertAndGetAutoIncrementID(String sql) throws CNMSException {
        throw new UnsupportedOperationException("Not supported yet.");
    }

    @Override
    public UUID insertAndGetAutoIncrementID(String sql, String dtFormat) throws CNMSException {
        throw new UnsupportedOperationException("Not supported yet.");
    }

    /**
     * Formats each record as one line: the record's date and time, its source class and method,
     * its level, the name of the thread doing the formatting in square brackets, and the message.
     */
    protected class MyFormatter extends Formatter {

        private final MessageFormat messageFormat;

        protected MyFormatter() {
            // Argument 0 is used twice, once rendered as a date and once as a time, so one Date
            // fills both fields.
            messageFormat = new MessageFormat("{0,date}, {0,time} {1} {2}: {3} [{4}] {5}\n");
        }

        @Override
        public String format(LogRecord record) {
            // The array order must match placeholders 0 to 5 in the pattern; reordering either
            // side shifts every field in the log line.
            Object arguments[] = new Object[6];
            arguments[0] = new Date(record.getMillis());
            arguments[1] = record.getSourceClassName();
            arguments[2] = record.getSourceMethodName();
            arguments[3] = record.getLevel();
            // FileHandler formats inside its publish call, so this is normally the thread that
            // made the log call.
            arguments[4] = Thread.currentThread().getName();
            arguments[5] = record.getMessage();

            return messageFormat.format(arguments);
        }
    }

    /**
     * Builds the Tomcat JDBC pool from the stored settings and stores it in datasource; it opens
     * no connection itself. connect calls it only while holding the instance lock and only when
     * datasource is still null, so one pool is built per instance.
     */
    public void initDatasource() {
        PoolProperties p = new PoolProperties();
        String url = "jdbc:mysql://" + this.dbhost + ":" + this.dbport + "/" + this.dbname;
        // This Connector/J property lets the driver prepare procedure and function calls without
        // reading the routine source for parameter metadata, which executeproc and executefunc
        // rely on through prepareCall.
        url += "?noAccessToProcedureBodies=true";
        url += "&";
        url += this.connProperties;
        p.setUrl(url);
        p.setDriverClassName("com.mysql.cj.jdbc.Driver");
        p.setUsername(dbuser);
        p.setPassword(dbpass);
        // Connections are checked with the validation query when borrowed and while idle, but one
        // validated within the last 60 seconds is not checked again; returning a connection skips
        // the check.
        p.setJmxEnabled(false);
        p.setTestWhileIdle(true);
        p.setTestOnBorrow(true);
        p.setValidationQuery("SELECT 1 from dual");
        p.setTestOnReturn(false);
        p.setValidationInterval(60000);
        // Idle connections older than two minutes become eligible for eviction, and the evictor
        // runs every fifteen minutes.
        p.setMinEvictableIdleTimeMillis(120000);
        p.setTimeBetweenEvictionRunsMillis(900000);
        p.setNumTestsPerEvictionRun(4);
        // A connection held for more than 300 seconds is treated as abandoned and reclaimed, and
        // the stack of the code that borrowed it is logged.
        p.setRemoveAbandonedTimeout(5 * 60);
        p.setLogAbandoned(true);
        p.setRemoveAbandoned(true);

        // Defaults used when a setting is null or not an integer.
        int _maxActive = 20;
        int _maxIdle = 10;
        int _initSize = 10;
        int _maxWait = -1;

        String s_maxActive = ((null == maxActive) ? "20" : maxActive);
        String s_maxIdle = ((null == maxIdle) ? "10" : maxIdle);
        String s_initSize = ((null == initSize) ? "10" : initSize);
        String s_maxWait = ((null == maxWait) ? "-1" : maxWait);

        // A value that fails to parse silently keeps its default; for example, maxActive "twenty"
        // leaves 20.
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
        p.setMaxWait(_maxWait);
        // minIdle is set to the same value as maxIdle, so the pool tries to keep that many
        // connections idle, 10 by default.
        p.setMinIdle(_maxIdle);

        this.datasource = new DataSource();
        this.datasource.setPoolProperties(p);
    }

    /**
     * Returns a connection or throws CNMSDBException. It tries the JNDI DataSource first when
     * _datasource is set, and then the built pool when host, port and name are all set. Because
     * the method is synchronized, concurrent callers obtain connections one at a time, and close
     * cannot run meanwhile.
     */
    @Override
    protected synchronized Connection connect() throws CNMSException {

        Connection connection = null;
        // Gathers the failure messages from both stages so the final exception reports them
        // together.
        String exceptionMsg = "";

        if (null != _datasource) {
            try {

                // The name is resolved relative to java:comp/env, so a resource declared as
                // jdbc/nms is configured as jdbc/nms, without that prefix.
                Context initContext = new InitialContext();
                Context envContext = (Context) initContext.lookup("java:comp/env");
                javax.sql.DataSource dsource = (javax.sql.DataSource) envContext.lookup(_datasource);

                /* Check for DataSource */
                if (null == dsource) {
                    exceptionMsg += "Could Not Get DataSource";
                    logger.log(Level.SEVERE, "Could Not Get DataSource");
                } else {
                    connection = dsource.getConnection();
                }

                // Also reached when the lookup returned no DataSource, so that case adds both
                // messages to exceptionMsg.
                if (null == connection) {
                    logger.log(Level.SEVERE, "Could Not Get Connection DataSource");
                    exceptionMsg += "Could Not Get Connection DataSource";
                }
            } catch (SQLException ex) {
                logger.log(Level.SEVERE, ex.getMessage());
                exceptionMsg += ex.getMessage();
            } catch (NamingException ex) {
                logger.log(Level.SEVERE, ex.getMessage());
                exceptionMsg += ex.getMessage();
            }
        }

        // Records that the container stage failed before the pool is tried; the final message then
        // gets the ' Datasource defined Wrongly : ' prefix.
        boolean flag = false;
        if (!"".equals(exceptionMsg)) {
            flag = true;
        }

        if (null == connection) {
            // The fallback needs host, port and name; user and password may be null here.
            if ((null != this.dbhost) && (null != this.dbport) && (null != this.dbname)) {
                try {
                    synchronized (this) {
                        // The pool is created only on the first call that reaches this point and
                        // is reused afterwards.
                        if (this.datasource == null) {
                            initDatasource();
                        }
                    }
                    if (null != datasource) {
                        // Pool connections are returned straight away, so this path skips the FINE
                        // success log at the end of the method.
                        return datasource.getConnection();
                    }
                } catch (SQLException ex) {
                    // Assignment rather than append: a pool failure replaces any earlier JNDI
                    // message, while flag still adds the prefix. For example, a NamingException
                    // followed by pool error X yields " Error getting database connection :
                    // Datasource defined Wrongly : X".
                    exceptionMsg = ex.getMessage();
                    logger.log(Level.SEVERE, ex.getMessage());
                }
            } else {
                exceptionMsg += "No Database related information present...Check Settings";
            }
        }

        // Example: with _datasource and dbhost both null, the message is " Error getting database
        // connection : No Database related information present...Check Settings", without the
        // prefix.
        if (null == connection) {
            String Msg = "";
            if (flag) {
                Msg = " Datasource defined Wrongly : ";
            }
            Msg += exceptionMsg;
            CNMSException exception = new CNMSDBException(" Error getting database connection : " + Msg);
            throw exception;
        }

        logger.log(Level.FINE, "DatabaseManager:Connect:: Connection created!!");
        return connection;
    }

    /**
     * Same as read with a null date format.
     */
    @Override
    public ArrayList<ArrayList<String>> read(String sql) throws CNMSException {
        return this.read(sql, null);
    }

    /**
     * Returns every row as a list of column strings in select order. It returns null when sql is
     * null or when the query yields no rows, so callers get null rather than an empty list. Values
     * come from getString, so SQL NULL stays null inside a row.
     */
    @Override
    public ArrayList<ArrayList<String>> read(String sql, String dtFormat) throws CNMSException {
        ArrayList<ArrayList<String>> mainList = null;
        Statement stmt = null;
        ResultSet rset = null;

        if (null == sql) {
            return null;
        }
        // The cap is read again on each call; a non-numeric setting keeps 5000.
        String max_rows = this.sqlMaxRows;
        int _limit = 5000;
        if (null != max_rows) {
            try {
                _limit = Integer.parseInt(max_rows);
            } catch (NumberFormatException ex) {
            }
        }

        // Borrowed only after the null check, so a null query never takes a connection from the
        // pool.
        Connection conn = connect();
        if (null == conn) {
            CNMSException exception = new CNMSDBException("DatabaseManager:read:: Database Connection is NULL");
            throw exception;
        }

        int index = 0;
        try {
            long time_t = (new Date()).getTime();
            logger.log(Level.FINE, "Start Time : " + time_t + " For query: " + sql);

            // A forward-only, read-only cursor is enough for one pass. The fetch size of 100 hints
            // to the driver how many rows to transfer per round trip.
            stmt = conn.createStatement(
                ResultSet.TYPE_FORWARD_ONLY,
                ResultSet.CONCUR_READ_ONLY);

            stmt.setFetchSize(100);
            rset = stmt.executeQuery(sql);

            time_t = (new Date()).getTime();
            logger.log(Level.FINE, "End Time : " + time_t + " For query: " + sql);
            mainList = new ArrayList<>();

            ResultSetMetaData rsmd = rset.getMetaData();
            int numberoffields = rsmd.getColumnCount();

            // The row that pushes index past the cap is still added before the throw. With the
            // default cap of 5000, reading the 5001st row raises CNMSGenericException, and finally
            // still returns the connection.
            while (rset.next()) {
                index++;
                ArrayList<String> temp = new ArrayList<>(numberoffields);

                for (int i = 1; i <= numberoffields; i++) {
                    String tempstr = rset.getString(i);
                    temp.add(tempstr);
                }
                mainList.add(temp);
                if (index > _limit) {
                    throw new CNMSGenericException("Reading More than limited number of rows, try export instead !1");
                }
            }
        } catch (SQLException sqlException) {
            logger.log(Level.SEVERE, sqlException.getMessage());
            CNMSException exception = new CNMSDBException(sqlException.getMessage());
            throw exception;
        } finally {
            if (null != stmt) {
                try {
                    stmt.close();
                } catch (SQLException ex) {
                    logger.log(Level.SEVERE, ex.getMessage());
                }
            }

            if (null != rset) {
                try {
                    rset.close();
                } catch (SQLException ex) {
                    logger.log(Level.SEVERE, ex.getMessage());
                }
            }
            try {
                conn.close();
                logger.log(Level.FINE, "DatabaseManager:read:: Connection Relesed!!");
            } catch (SQLException ex) {
                logger.log(Level.SEVERE, ex.getMessage());
            }
        }

        // Zero rows maps to null, not to an empty list.
        if (0 == index) {
            return null;
        }
        return mainList;
    }

    /**
     * Same as the three-argument readT with a null date format.
     */
    @Override
    public TableData readT(String sql, int totalrows) throws CNMSException {
        return readT(sql, totalrows, null);
    }

    /**
     * Reads the first totalrows rows into a fixed-size grid, along with column labels and type
     * names; the caller supplies the count and no counting query is run. If the result has fewer
     * rows, trailing grid entries stay null while rowCount still reports totalrows. For example,
     * totalrows 3 with 2 rows leaves mainList[2] null. No cap from sqlMaxRows applies here.
     */
    @Override
    public TableData readT(String sql, int totalrows, String dtFormat) throws CNMSException {
        TableData tableData = new TableData();
        Statement stmt = null;
        ResultSet rset = null;

        if (null == sql) {
            return null;
        }

        Connection conn = connect();
        if (null == conn) {
            CNMSException exception = new CNMSDBException("DatabaseManager:readTAll:: Database Connection is NULL");
            throw exception;
        }

        try {
            long time_t = (new Date()).getTime();
            logger.log(Level.FINE, "Start Time : " + time_t + " For query: " + sql);
            stmt = conn.createStatement(
                ResultSet.TYPE_FORWARD_ONLY,
                ResultSet.CONCUR_READ_ONLY);

            stmt.setFetchSize(100);
            rset = stmt.executeQuery(sql);
            time_t = (new Date()).getTime();
            logger.log(Level.FINE, "End Time : " + time_t + " For query: " + sql);
            logger.log(Level.FINE, "DatabaseManager:readTAll:: There are " + totalrows + " Records !");

            ResultSetMetaData resultSetMetaData = rset.getMetaData();
            // Labels honour AS aliases, so "select id as code" names the column code; type names
            // are the database's own, such as VARCHAR.
            String[] cols = new String[resultSetMetaData.getColumnCount()];
            String[] coltypes = new String[resultSetMetaData.getColumnCount()];
            for (int i = 1; i <= cols.length; i++) {
                cols[i - 1] = resultSetMetaData.getColumnLabel(i);
                coltypes[i - 1] = resultSetMetaData.getColumnTypeName(i);
            }

            tableData.setColumnNames(cols);
            tableData.setColumnTypes(coltypes);
            tableData.setColCount(cols.length);

            tableData.setRowCount(totalrows);

            String[][] mainList = new String[totalrows][];
            ResultSetMetaData rsmd = rset.getMetaData();
            int numberoffields = rsmd.getColumnCount();

            int index = 0;
            // rset.next() runs before the index test, so once totalrows rows are stored the cursor
            // moves past one more row without storing it, and reading stops.
            while (rset.next() && (index < totalrows)) {

                mainList[index] = new String[numberoffields];

                for (int i = 1; i <= numberoffields; i++) {

                    String tempstr = rset.getString(i);
                    mainList[index][i - 1] = tempstr;
                }
                index++;
            }

            tableData.setTableData(mainList);

        } catch (SQLException sqlException) {
            logger.log(Level.SEVERE, sqlException.getMessage());
            CNMSException exception = new CNMSDBException(sqlException.getMessage());
            throw exception;
        } finally {
            if (null != stmt) {
                try {
                    stmt.close();
                } catch (SQLException ex) {
                    logger.log(Level.SEVERE, ex.getMessage());
                }
            }

            if (null != rset) {
                try {
                    rset.close();
                } catch (SQLException ex) {
                    logger.log(Level.SEVERE, ex.getMessage());
                }
            }
            try {
                conn.close();
                logger.log(Level.FINE, "DatabaseManager:readTAll:: Connection Relesed!!");
            } catch (SQLException ex) {
                logger.log(Level.SEVERE, ex.getMessage());
            }
        }
        return tableData;
    }

    /**
     * Same as the five-argument readT with a null date format.
     */
    @Override
    public TableData readT(String sql, int start, int limit, int totalRows) throws CNMSException {
        return readT(sql, start, limit, totalRows, null);
    }

    /**
     * Reads one page of at most limit rows starting at the zero-based offset start, by appending a
     * MySQL LIMIT clause to sql. The query must therefore be a SELECT that does not already end in
     * LIMIT. A rowcount of -1 asks the method to work out the total itself; any other value is
     * used as given. The result holds labels and type names and, when rows exist, the page grid
     * with rowCount set to the rows actually read.
     */
    @Override
    public TableData readT(String sql, int start, int limit, int rowcount, String dtFormat) throws CNMSException {

        TableData tableData = new TableData();

        Statement stmt = null;
        ResultSet rset = null;

        if (null == sql) {
            return null;
        }

        // -1 is the value the three- and four-argument overloads pass.
        if (-1 == rowcount) {
            int select_index = sql.toLowerCase().indexOf("select");
            int from_index = sql.toLowerCase().indexOf("from");

            // The column list is the text between the first "select" and the first "from",
            // case-insensitive. A single count(...) without GROUP BY, e.g. "select count(*) from t",
            // is taken as a one-row aggregate.
            String sql_cols = selectList(sql, select_index, from_index);
            int comma_index = sql_cols.indexOf(',');
            if ((-1 == comma_index) && (isCount(sql_cols, sql))) {
                rowcount = 1;
            } else {
                String[] selectCols = sql_cols.split(",");
                // The flag stays true only if every select item is a count(...). For "select a,
                // count(b) from t" the "a" clears it, so a real count query is built and run.
                boolean flag = true;
                for (String selectCol : selectCols) {
                    if ((null != selectCol) && (!isCount(selectCol, sql))) {
                        flag = false;
                    }
                }

                // A select made only of counts returns exactly one row, so no count query is
                // needed. Otherwise the parsed statement is turned into a count query, and its
                // result becomes rowcount.
                if (flag) {
                    rowcount = 1;
                } else {
                    SQLSelectAnalyzer analyzer = new SQLSelectAnalyzer(sql);
                    SQLTree sqlTree = analyzer.analyze();
                    String countsql = constructCountQuery(sqlTree);
                    rowcount = getTotalRows(countsql);
                }
            }
        }

        // From here rowcount is the size of the page buffer; for example, a total of 45 with limit
        // 20 becomes 20.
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

        // The cap is checked against the capped count, before any connection is taken. With the
        // default 5000, limit 6000 over a table of more than 6000 rows throws, while limit 20 over
        // any table passes.
        if (rowcount > _limit) {
            throw new CNMSGenericException("Reading More than limited number of rows, try export instead !1");
        }

        int _start = start;
        // _end is used only in the log message, as an exclusive upper bound.
        int _end = start + limit + 1;

        logger.log(Level.FINE, "DatabaseManager:readTFew:: Reading " + limit + " records from > "
            + _start + " to < " + _end + " for given SQL : " + sql);

        Connection conn = connect();
        if (null != conn) {
            try {
                // Example: start 40 and limit 20 append " limit 40, 20", which returns rows 41 to
                // 60 of the ordered result.
                String sql_query = sql + " limit " + _start + ", " + limit;

                if (null == sql_query) {
                    return null;
                }
                long time_t = (new Date()).getTime();
                logger.log(Level.FINE, "Start Time : " + time_t + " For query: " + sql);

                stmt = conn.createStatement(
                    ResultSet.TYPE_FORWARD_ONLY,
                    ResultSet.CONCUR_READ_ONLY);

                // The fetch size matches the page, hinting that the driver can bring the whole
                // page in one transfer.
                stmt.setFetchSize(limit);
                rset = stmt.executeQuery(sql_query);
                time_t = (new Date()).getTime();
                logger.log(Level.FINE, "End Time : " + time_t + " For query: " + sql);

                logger.log(Level.FINE, "DatabaseManager:readTFew:: There are " + rowcount + "  Records !");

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

                // With a count of 0 no rows are read; only column metadata is set, and the grid
                // and row count keep TableData's defaults.
                if (rowcount > 0) {
                    String[][] mainList = new String[rowcount][];
                    tableData.setRowCount(rowcount);

                    int index = 0;
                    // The buffer is sized from the capped count, so a final partial page leaves
                    // trailing nulls. For example, a total of 45 with start 40 and limit 20 gives
                    // a 20-slot buffer with 5 rows filled, and rowCount is then reset to 5.
                    while (rset.next() && (index < rowcount)) {

                        mainList[index] = new String[totalCols];

                        for (int ii = 1; ii <= totalCols; ii++) {

                            mainList[index][ii - 1] = rset.getString(ii);
                        }
                        index++;
                    }
                    tableData.setRowCount(index);
                    tableData.setTableData(mainList);
                }
            } catch (SQLException sqlException) {
                logger.log(Level.SEVERE, sqlException.getMessage());
                CNMSException exception = new CNMSDBException(sqlException.getMessage());
                throw exception;
            } finally {
                if (null != stmt) {
                    try {
                        stmt.close();
                    } catch (SQLException ex) {
                        logger.log(Level.SEVERE, ex.getMessage());
                    }
                }

                if (null != rset) {
                    try {
                        rset.close();
                    } catch (SQLException ex) {
                        logger.log(Level.SEVERE, ex.getMessage());
                    }
                }
                try {
                    conn.close();
                    logger.log(Level.FINE, "DatabaseManager:readTFew:: Connection Relesed!!");
                } catch (SQLException ex) {
                    logger.log(Level.SEVERE, ex.getMessage());
                }
            }
        }
        return tableData;

    }

    /**
     * Same as write with a null date format.
     */
    @Override
    public int write(String sql) throws CNMSException {
        return this.write(sql, null);
    }

    /**
     * Runs one INSERT, UPDATE, DELETE or DDL statement and returns the driver's update count,
     * which is 0 for statements that change no rows. A failure throws CNMSDBException; the closing
     * FINE log is reached only when no exception was thrown.
     */
    @Override
    public int write(String sql, String dtFormat) throws CNMSException {

        int retval = 0;
        boolean flag = false;
        Connection conn = connect();
        if (null == conn) {
            CNMSException exception = new CNMSDBException("DatabaseManager:write:: Database Connection is NULL");
            throw exception;
        }
        Statement stmt = null;
        try {
            long time_t = (new Date()).getTime();
            logger.log(Level.FINE, "Start Time : " + time_t + " For query: " + sql);
            stmt = conn.createStatement();

            retval = stmt.executeUpdate(sql);
            time_t = (new Date()).getTime();
            logger.log(Level.FINE, "End Time : " + time_t + " For query: " + sql);
            flag = true;

            // A connection that arrives with auto-commit off, for example from the container
            // DataSource, is committed here so the change is not lost when the connection goes
            // back to its pool.
            if (!conn.getAutoCommit()) {
                conn.commit();
            }
        } catch (SQLException sqlException) {
            logger.log(Level.SEVERE, sqlException.getMessage());
            CNMSException exception = new CNMSDBException(sqlException.getMessage());
            throw exception;
        } finally {
            if (null != stmt) {
                try {
                    stmt.close();
                } catch (SQLException ex) {
                    logger.log(Level.SEVERE, ex.getMessage());
                }
            }
            try {
                conn.close();
                logger.log(Level.FINE, "DatabaseManager:write:: Connection Relesed!!");
            } catch (SQLException ex) {
                logger.log(Level.SEVERE, ex.getMessage());
            }
        }
        logger.log(Level.FINE, "DatabaseManager:write:: The Execution of Wrire Operation was " + (flag ? " Success" : " Failure"));
        return retval;
    }

    /**
     * Same as executeproc with a null date format.
     */
    @Override
    public boolean executeproc(String proc_code) throws CNMSException {
        return executeproc(proc_code, null);
    }

    /**
     * Runs proc_code through prepareCall, typically in JDBC escape form such as {call p(1)}, with
     * no parameters bound. It returns true once the call completes; a failure throws
     * CNMSDBException instead of returning false.
     */
    @Override
    public boolean executeproc(String proc_code, String dtFormat) throws CNMSException {

        boolean retval = false;
        Connection conn = connect();
        CallableStatement stmt = null;
        Statement sessionStmt = null;

        if (null == conn) {
            CNMSException exception = new CNMSDBException("DatabaseManager:executeproc:: Database Connection is NULL");
            throw exception;
        }
        try {
            long time_t = (new Date()).getTime();
            logger.log(Level.FINE, "Start Time : " + time_t + " For query: " + proc_code);
            stmt = conn.prepareCall(proc_code);
            stmt.executeUpdate();
            time_t = (new Date()).getTime();
            logger.log(Level.FINE, "End Time : " + time_t + " For query: " + proc_code);
            retval = true;
        } catch (SQLException sqlException) {
            logger.log(Level.SEVERE, sqlException.getMessage());
            CNMSException exception = new CNMSDBException(sqlException.getMessage());
            throw exception;
        } finally {
            if (null != stmt) {
                try {
                    stmt.close();
                } catch (SQLException ex) {
                    logger.log(Level.SEVERE, ex.getMessage());
                }
            }

            if (null != sessionStmt) {
                try {
                    sessionStmt.close();
                } catch (SQLException ex) {
                    logger.log(Level.SEVERE, ex.getMessage());
                }
            }
            try {
                conn.close();
                logger.log(Level.FINE, "DatabaseManager:executeproc:: Connection Relesed!!");
            } catch (SQLException ex) {
                logger.log(Level.SEVERE, ex.getMessage());
            }
        }
        logger.log(Level.FINE, "DatabaseManager:executeproc:: The Execution of Procedure call was " + (retval ? " Success" : " Failure"));
        return retval;
    }

    /**
     * Same as executefunc with a null date format.
     */
    @Override
    public String executefunc(String proc_code) throws CNMSException {
        return executefunc(proc_code, null);
    }

    /**
     * Calls a stored function and returns its result as text. Parameter 1 is registered as a
     * VARCHAR output, so proc_code must put the return marker first, for example {? = call f(2)}.
     * A SQL NULL result comes back as null, not as the initial empty string.
     */
    @Override
    public String executefunc(String proc_code, String dtFormat) throws CNMSException {

        String retval = "";
        Connection conn = connect();
        CallableStatement cstmt = null;
        Statement sessionStmt = null;

        if (null == conn) {
            CNMSException exception = new CNMSDBException("DatabaseManager:executefunc:: Database Connection is NULL");
            throw exception;
        }
        // proc_code must be non-null, or this throws before any database work.
        logger.log(Level.FINE, "DatabaseManager:executefunc::  Calling Procedure:- " + procName(proc_code));
        try {
            long time_t = (new Date()).getTime();
            logger.log(Level.FINE, "Start Time : " + time_t + " For query: " + proc_code);

            if (null != dtFormat) {
                // nls_date_format is an Oracle session setting that MySQL has not: the format is not
                // applied here, as in read and write
                logger.log(Level.FINE, "DatabaseManager:: date format not applied : " + dtFormat);
            }

            cstmt = conn.prepareCall(proc_code);
            cstmt.registerOutParameter(1, Types.VARCHAR);
            cstmt.execute();
            // getString converts whatever type the function returns into its text form.
            retval = cstmt.getString(1);
            time_t = (new Date()).getTime();
            logger.log(Level.FINE, "End Time : " + time_t + " For query: " + proc_code);
        } catch (SQLException sqlException) {
            logger.log(Level.SEVERE, sqlException.getMessage());
            CNMSException exception = new CNMSDBException(sqlException.getMessage());
            throw exception;
        } finally {
            if (null != cstmt) {
                try {
                    cstmt.close();
                } catch (SQLException ex) {
                    logger.log(Level.SEVERE, ex.getMessage());
                }
            }

            if (null != sessionStmt) {
                try {
                    sessionStmt.close();
                } catch (SQLException ex) {
                    logger.log(Level.SEVERE, ex.getMessage());
                }
            }

            try {
                conn.close();
                logger.log(Level.FINE, "DatabaseManager:executefunc:: Connection Relesed!!");
            } catch (SQLException ex) {
                logger.log(Level.SEVERE, ex.getMessage());
            }
        }
        logger.log(Level.FINE, "DatabaseManager:executefunc:: The Execution of Function call was ", retval);
        return retval;
    }

    /**
     * Same as the three-argument paged saveXML with a null date format.
     */
    @Override
    public String saveXML(String sql, int pagesize) throws CNMSException {
        return saveXML(sql, pagesize, null);
    }

    /**
     * Exports the full result of sql to XML files of pagesize rows each and returns the path of
     * page-1.xml. The total row count is worked out first, as in the paging readT, and written on
     * every page. The files go in a new sub-directory of xmlsavePath named after the last eight
     * digits of the current time in milliseconds.
     */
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

        // If there are no comma's it can be count query
        if ((-1 == comma_index) && (isCount(sql_cols, sql))) {
            rowcount = 1;
        } else {
            String[] selectCols = sql_cols.split(",");
            boolean flag = true;
            for (String selectCol : selectCols) {
                if ((null != selectCol) && (!isCount(selectCol, sql))) {
                    flag = false;
                }
            }

            if (flag) {
                //Ok It is Count query
                rowcount = 1;
            } else {
                SQLSelectAnalyzer analyzer = new SQLSelectAnalyzer(sql);
                SQLTree sqlTree = analyzer.analyze();
                String countsql = constructCountQuery(sqlTree);
                rowcount = getTotalRows(countsql);
            }
        }

        // The connection is borrowed only after the row count is known.
        Connection conn = connect();
        if (null == conn) {
            CNMSException exception = new CNMSDBException("DatabaseManager:read:: Database Connection is NULL");
            throw exception;
        }

        long time_stamp = new java.util.Date().getTime();
        String dirName = Long.toString(time_stamp);
        // Example: a time whose digits end in 12345678 gives the directory xmlsavePath/12345678.
        // Two exports in the same millisecond share a directory, and the names repeat after
        // 100,000,000 milliseconds.
        String basefile = this.xmlsavePath + "/" + dirName.substring(dirName.length() - 8, dirName.length());

        File baseDir = new File(basefile);
        // An existing directory is reused. If the parent is missing, the FileOutputStream below
        // throws, and the export ends with CNMSIOException.
        baseDir.mkdir();
        // Only the first page's path is returned, whatever the number of pages.
        String savepath = basefile + "/page-1.xml";

        try {
            String filename = basefile + "/page-" + Integer.toString(pagenum) + ".xml";
            //Open for Write

            FileOutputStream fos = new FileOutputStream(filename);
            // Each page is a separate, indented ISO-8859-1 XML document.
            OutputFormat outformat = new OutputFormat("XML", "ISO-8859-1", true);
            outformat.setIndent(true);

            XMLSerializer serializer = new XMLSerializer(fos, outformat);
            ContentHandler chandler = serializer.asContentHandler();
            chandler.startDocument();
            AttributesImpl atts = new AttributesImpl();

            long time_t = (new Date()).getTime();
            logger.log(Level.FINE, "Start Time : " + time_t + " For query: " + sql);

            stmt = conn.createStatement(
                ResultSet.TYPE_FORWARD_ONLY,
                ResultSet.CONCUR_READ_ONLY);

            // The fetch size hints that the driver can transfer one page's worth of rows at a
            // time.
            stmt.setFetchSize(pagesize);
            rset = stmt.executeQuery(sql);

            time_t = (new Date()).getTime();
            logger.log(Level.FINE, "End Time : " + time_t + " For query: " + sql);
            logger.log(Level.FINE, "DatabaseManager:read:: There are " + rowcount + "  Records !");

            atts.clear();
            // The root table element carries total-rows, pagesize and pageNum; total-rows is the
            // count for the whole result on every page.
            atts.addAttribute("total-rows", Integer.toString(rowcount));
            atts.addAttribute("pagesize", Integer.toString(pagesize));
            atts.addAttribute("pageNum", Integer.toString(pagenum));

            chandler.startElement("table", atts);

            // With a count of 0 the result set is not read, and an empty table element is written.
            if (rowcount > 0) {
                ResultSetMetaData rsmd = rset.getMetaData();
                int numberoffields = rsmd.getColumnCount();

                // Each column label becomes the element name for that column's value in every row.
                String[] colNames = new String[numberoffields];

                for (int j = 1; j <= numberoffields; j++) {
                    colNames[j - 1] = rsmd.getColumnLabel(j);
                }
                int counter = 0;
                while (rset.next()) {

                    // Start a new page file once the current one holds pagesize rows
                    if (counter >= pagesize) {
                        // Rollover happens just before a row is written, so 5 rows with pagesize 2
                        // give page-1 and page-2 with 2 rows each and page-3 with 1. When the rows
                        // divide evenly, no empty trailing page is created.
                        pagenum++;
                        counter = 0;

                        // The current document is finished and its stream closed before the next
                        // file is opened; the same atts object is cleared and reused for the new
                        // root.
                        chandler.endElement("table");
                        chandler.endDocument();
                        fos.close();
                        filename = basefile + "/page-" + Integer.toString(pagenum) + ".xml";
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
                        // SQL NULL is written as the four letters NULL, the same text a column
                        // holding the string 'NULL' produces.
                        if (null == value) {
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

            // Closes the last page, or the only one when there were no rows.
            chandler.endElement("table");
            chandler.endDocument();
            fos.close();

        } catch (SQLException sqlException) {
            logger.log(Level.SEVERE, sqlException.getMessage());
            CNMSException exception = new CNMSDBException(sqlException.getMessage());
            throw exception;
        } catch (IOException ex) {
            logger.log(Level.SEVERE, ex.getMessage());
            throw new CNMSIOException(ex.getMessage());
        } catch (CNMSGenericException ex) {
            logger.log(Level.SEVERE, ex.getMessage());
            throw ex;
        } finally {
            if (null != stmt) {
                try {
                    stmt.close();
                } catch (SQLException ex) {
                    logger.log(Level.SEVERE, ex.getMessage());
                }
            }

            if (null != rset) {
                try {
                    rset.close();
                } catch (SQLException ex) {
                    logger.log(Level.SEVERE, ex.getMessage());
                }
            }

            try {
                conn.close();
                logger.log(Level.FINE, "DatabaseManager:read:: Connection Relesed!!");
            } catch (SQLException ex) {
                logger.log(Level.SEVERE, ex.getMessage());
            }
        }

        return savepath;
    }

    /**
     * Same as writeBatch with a null date format.
     */
    @Override
    public boolean writeBatch(String[] sqls) throws CNMSException {
        return writeBatch(sqls, null);
    }

    /**
     * Sends all statements as one JDBC batch inside a single transaction: auto-commit is switched
     * off, the batch is run and committed, and auto-commit is restored. An empty array sends an
     * empty batch and commits nothing.
     */
    @Override
    public boolean writeBatch(String[] sqls, String dtFormat) throws CNMSException {
        boolean retval = true;
        Connection conn = connect();
        if (null == conn) {
            CNMSException exception = new CNMSDBException("Batch Write :: Database Connection is NULL");
            throw exception;
        }

        Statement stmt = null;
        try {

            conn.setAutoCommit(false);
            stmt = conn.createStatement();
            for (String sql : sqls) {
                stmt.addBatch(sql);
            }
            // result holds one entry per statement, in array order. Drivers that stop at the first
            // failure throw BatchUpdateException instead, which goes to the catch below.
            int[] result = stmt.executeBatch();
            for (int i = 0; i < result.length; ++i) {

                // An EXECUTE_FAILED entry rolls back the whole batch and makes the method return
                // false; the commit after the loop then has no pending work.
                if (result[i] == Statement.EXECUTE_FAILED) {
                    conn.rollback();
                    retval = false;
                }
            }
            conn.commit();
            // Auto-commit is restored before the connection returns to the pool, so later
            // borrowers of the same pooled connection see the usual mode.
            conn.setAutoCommit(true);
        } catch (SQLException sqlException) {
            logger.log(Level.SEVERE, null, sqlException);
            // the failed batch is undone, and the connection goes back to its pool in auto-commit mode
            try {
                conn.rollback();
                conn.setAutoCommit(true);
            } catch (SQLException ex) {
                logger.log(Level.SEVERE, null, ex);
            }
            CNMSException exception = new CNMSDBException(sqlException.getMessage());
            throw exception;
        } finally {
            if (null != stmt) {
                try {
                    stmt.close();
                } catch (SQLException ex) {
                    logger.log(Level.SEVERE, null, ex);
                }
            }
            try {
                conn.close();
                logger.log(Level.FINE, "DBManager:writeBatch:: Connection Relesed!!");
            } catch (SQLException ex) {
                logger.log(Level.SEVERE, null, ex);
            }
        }
        logger.log(Level.FINE, "DBManager:writeBatch:: The Execution of Batch Operation was " + (retval ? " Success" : " Failure"));
        return retval;
    }

    /**
     * Same as the four-argument single-page saveXML with a null date format.
     */
    @Override
    public String saveXML(String sql, int start, int limit) throws CNMSException {
        return saveXML(sql, start, limit, null);
    }

    /**
     * Writes a single page-1.xml holding at most limit rows from the zero-based offset start, via
     * an appended MySQL LIMIT clause, and returns its path. total-rows still reports the count for
     * the whole query, pagesize reports limit, and pageNum is 1.
     */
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
                if ((null != selectCol) && (!isCount(selectCol, sql))) {
                    flag = false;
                }
            }

            if (flag) {
                rowcount = 1;
            } else {
                SQLSelectAnalyzer analyzer = new SQLSelectAnalyzer(sql);
                SQLTree sqlTree = analyzer.analyze();
                String countsql = constructCountQuery(sqlTree);
                rowcount = getTotalRows(countsql);
            }
        }

        Connection conn = connect();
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
            //Open for Write

            FileOutputStream fos = new FileOutputStream(filename);
            OutputFormat outformat = new OutputFormat("XML", "ISO-8859-1", true);
            outformat.setIndent(true);

            XMLSerializer serializer = new XMLSerializer(fos, outformat);
            ContentHandler chandler = serializer.asContentHandler();
            chandler.startDocument();
            AttributesImpl atts = new AttributesImpl();

            long time_t = (new Date()).getTime();
            logger.log(Level.FINE, "Start Time : " + time_t + " For query: " + sql);

            stmt = conn.createStatement(
                ResultSet.TYPE_FORWARD_ONLY,
                ResultSet.CONCUR_READ_ONLY);

            stmt.setFetchSize(limit);

            if (null != dtFormat) {
                // nls_date_format is an Oracle session setting that MySQL has not: the format is not
                // applied here, as in read and write
                logger.log(Level.FINE, "DatabaseManager:: date format not applied : " + dtFormat);
            }

            // Example: start 100 and limit 50 append " limit 100, 50", giving rows 101 to 150.
            String sql_query = sql + " limit " + start + ", " + limit;

            rset = stmt.executeQuery(sql_query);

            time_t = (new Date()).getTime();
            logger.log(Level.FINE, "End Time : " + time_t + " For query: " + sql);
            logger.log(Level.FINE, "DatabaseManager:read:: There are " + rowcount + "  Records !");

            atts.clear();
            atts.addAttribute("total-rows", Integer.toString(rowcount));
            atts.addAttribute("pagesize", Integer.toString(limit));
            atts.addAttribute("pageNum", Integer.toString(pagenum));

            chandler.startElement("table", atts);

            // Rows are read only when the whole query has rows; if start lies past the end, the
            // page still gets an empty table element.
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
            logger.log(Level.SEVERE, sqlException.getMessage());
            CNMSException exception = new CNMSDBException(sqlException.getMessage());
            throw exception;
        } catch (IOException ex) {
            logger.log(Level.SEVERE, ex.getMessage());
            throw new CNMSIOException(ex.getMessage());
        } catch (CNMSGenericException ex) {
            logger.log(Level.SEVERE, ex.getMessage());
            throw ex;
        } finally {
            if (null != stmt) {
                try {
                    stmt.close();
                } catch (SQLException ex) {
                    logger.log(Level.SEVERE, ex.getMessage());
                }
            }

            if (null != rset) {
                try {
                    rset.close();
                } catch (SQLException ex) {
                    logger.log(Level.SEVERE, ex.getMessage());
                }
            }

            try {
                conn.close();
                logger.log(Level.FINE, "DatabaseManager:read:: Connection Relesed!!");
            } catch (SQLException ex) {
                logger.log(Level.SEVERE, ex.getMessage());
            }
        }

        return savepath;
    }

    /**
     * Returns SQL text rather than a value; callers embed it in statements so that MySQL supplies
     * its current date and time.
     */
    @Override
    public String sysdate() {
        return "SYSDATE()";
    }

    /**
     * Logs at SEVERE so the settings appear at any configured level except OFF; the password is
     * printed only as asterisks.
     */
    @Override
    public void printInfo() {

        logger.log(Level.SEVERE, "********************************************");
        logger.log(Level.SEVERE, "    Printing DBManager Information ");
        logger.log(Level.SEVERE, "*******************************************");
        logger.log(Level.SEVERE, " Type : Oracle ");
        logger.log(Level.SEVERE, " Host : " + this.dbhost);
        logger.log(Level.SEVERE, " Port : " + this.dbport);
        logger.log(Level.SEVERE, " Name : " + this.dbname);
        logger.log(Level.SEVERE, " User : " + this.dbuser);
        logger.log(Level.SEVERE, " Password : ********");
        logger.log(Level.SEVERE, " MaxActive : " + this.maxActive);
        logger.log(Level.SEVERE, " MaxIdle : " + this.maxIdle);
        logger.log(Level.SEVERE, " InitSize : " + this.initSize);
        logger.log(Level.SEVERE, " MaxWait : " + this.maxWait);
        logger.log(Level.SEVERE, " SQLMaxRow : " + this.sqlMaxRows);
        logger.log(Level.SEVERE, " XMLSavePath : " + this.xmlsavePath);
        logger.log(Level.SEVERE, "*******************************************");
    }

    /**
     * Shuts down the built pool if one was created; a container DataSource is left untouched.
     * Being synchronized, it cannot run while connect is handing out a connection.
     */
    @Override
    protected synchronized void close() {

        if (null != datasource) {
            datasource.close();
        }
    }

    /**
     * Delegates to the one-argument form with the DDMMYYYYHH24MISS constant.
     */
    @Override
    public DateUtils getDateUtils() {
        return getDateUtils(DateFormat.DDMMYYYYHH24MISS);
    }

    /**
     * Each call builds a new MYSQLDateUtils for the given format; nothing is cached.
     */
    @Override
    public DateUtils getDateUtils(String dateFormat) {
        return new MYSQLDateUtils(dateFormat);
    }

    /**
     * Runs a query and returns column 1 of its last row as text, for example the single value of
     * "select max(id) + 1 from t". It returns null for a null query or an empty result, and no row
     * cap applies.
     */
    @Override
    public String readSeq(String sql) throws CNMSException {

        String nextid = null;

        Statement stmt = null;
        ResultSet rset = null;

        if (null == sql) {
            return null;
        }
        Connection conn = connect();
        if (null == conn) {
            CNMSException exception = new CNMSDBException("DatabaseManager:read:: Database Connection is NULL");
            throw exception;
        }

        try {
            long time_t = (new Date()).getTime();
            logger.log(Level.FINE, "Start Time : " + time_t + " For query: " + sql);

            stmt = conn.createStatement(
                ResultSet.TYPE_FORWARD_ONLY,
                ResultSet.CONCUR_READ_ONLY);

            rset = stmt.executeQuery(sql);

            time_t = (new Date()).getTime();
            logger.log(Level.FINE, "End Time : " + time_t + " For query: " + sql);

            // Every row is read, and each one overwrites nextid, so only the last row's value
            // survives.
            while (rset.next()) {
                nextid = rset.getString(1);
            }

        } catch (SQLException sqlException) {
            logger.log(Level.SEVERE, sqlException.getMessage());
            CNMSException exception = new CNMSDBException(sqlException.getMessage());
            throw exception;
        } finally {
            if (null != stmt) {
                try {
                    stmt.close();
                } catch (SQLException ex) {
                    logger.log(Level.SEVERE, ex.getMessage());
                }
            }

            if (null != rset) {
                try {
                    rset.close();
                } catch (SQLException ex) {
                    logger.log(Level.SEVERE, ex.getMessage());
                }
            }
            try {
                conn.close();
                logger.log(Level.FINE, "DatabaseManager:read:: Connection Relesed!!");
            } catch (SQLException ex) {
                logger.log(Level.SEVERE, ex.getMessage());
            }
        }
        return nextid;
    }

    /**
     * Passes -1 so the paging readT works out the row count itself.
     */
    @Override
    public TableData readT(String sql, int start, int limit) throws CNMSException {
        return readT(sql, start, limit, -1);
    }

    /**
     * Passes -1 so the paging readT works out the row count itself, keeping the caller's date
     * format.
     */
    @Override
    public TableData readT(String sql, int start, int limit, String dtFormat) throws CNMSException {
        return readT(sql, start, limit, -1, dtFormat);
    }

    /**
     * Returns the shared per-instance logger, with its file handler and level already set by the
     * constructor.
     */
    @Override
    public Logger getLogger() {
        return this.logger;
    }

}
