/*
 * Gives the base database manager its PostgreSQL access. connect() first tries a container
 * DataSource looked up by JNDI name, and falls back to a Tomcat JDBC pool that it builds lazily
 * from the host, port, database name and credentials. The read, readT and saveXML methods first
 * work out how many rows a SELECT will return, then run it on a freshly borrowed connection and
 * copy every value as text into lists, a TableData grid or XML page files. read and readT refuse
 * results above the configured row ceiling, while saveXML writes any size. Each public operation
 * borrows one connection and closes it in a finally block; the lazily built pool is the only
 * mutable state shared between calls, and synchronized connect and close guard it.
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

public class PGSQLDBManager extends DatabaseManager {

    /**
     * Database host IP/Name
     */
    private final String dbhost;
    /**
     * Database host port
     */
    private final String dbport;
    /**
     * Database name
     */
    private final String dbname;
    /**
     * Database Username
     */
    private final String dbuser;
    /**
     * Database Password
     */
    private final String dbpass;
    /**
     * JNDI name looked up under java:comp/env by connect; when it is null, only the host/port pool
     * path is tried.
     */
    private final String _datasource;
    /**
     * Pool sizing settings kept as text and parsed in initDatasource, where a null or non-numeric
     * value falls back to 20 active, 10 idle, 10 initial and -1 wait.
     */
    private final String maxActive;
    private final String maxIdle;
    private final String initSize;
    private final String maxWait;
    /**
     * Row ceiling for read and readT; null or unparsable text means 5000 when checked.
     */
    private final String sqlMaxRows;
    /**
     * Parent directory under which each saveXML call creates its own subdirectory of page files;
     * it must already exist because only one directory level is created.
     */
    private final String xmlsavePath;
    /**
     * Built on the first connect that needs it and reused for every later connection; null until
     * then.
     */
    private org.apache.tomcat.jdbc.pool.DataSource datasource = null;
    /**
     * Per-instance logger with a random five-digit id, writing to a file handler added in the
     * constructor.
     */
    protected MyLoggerImpl logger;

    /**
     * Constructs DBManager
     *
     * @param dbhost
     * @param dbport
     * @param dbname
     * @param dbuser
     * @param dbpass
     * @param _datasource
     * @param maxActive
     * @param maxIdle
     * @param initSize
     * @param maxWait
     * @param sqlMaxRows
     * @param loglevel
     * @param xmlsavepath
     */
    public PGSQLDBManager(String dbhost, String dbport, String dbname, String dbuser,
            String dbpass, String _datasource, String maxActive, String maxIdle, String initSize,
            String maxWait, String sqlMaxRows, Level loglevel, String xmlsavepath) {
        // Only stores the settings; no pool or connection is created until connect is first
        // called.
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
        // The id is the first five digits of a random non-negative long, for example 81234 from
        // 8123456789012; negative draws are repeated so the id never starts with a minus sign.
        long ranlong = -1;
        ranlong = ThreadLocalRandom.current().nextLong();
        while (ranlong < 0) {
            ranlong = ThreadLocalRandom.current().nextLong();
        }
        String logid = ranlong + "";
        logid = logid.substring(0, 5);
        logger = new MyLoggerImpl(logid);
        try {
            // The log file name is relative to the process working directory, and each instance
            // adds its own handler for it.
            FileHandler fhandle = new FileHandler("PGSQLDBManager.log");
            logger.addHandler(fhandle);
            fhandle.setFormatter(new SimpleFormatter());
            logger.setLevel(loglevel);
        } catch (IOException ex) {
            logger.log(Level.SEVERE, ex.getMessage());
        } catch (SecurityException ex) {
            logger.log(Level.SEVERE, ex.getMessage());
        }
    }

    /**
     * Initializes the Datasource for fetching the connections
     */
    public void initDatasource() {
        // Connections are checked with SELECT 1 on borrow and while idle, at most once per 60 s
        // each; idle ones become evictable after 120 s, with 4 tested per run every 15 minutes.
        PoolProperties p = new PoolProperties();
        String url = "jdbc:postgresql://" + this.dbhost + ":" + this.dbport + "/" + this.dbname;
        p.setUrl(url);
        p.setDriverClassName("org.postgresql.Driver");
        p.setUsername(this.dbuser);
        p.setPassword(this.dbpass);
        p.setJmxEnabled(false);
        p.setTestWhileIdle(true);
        p.setTestOnBorrow(true);
        p.setValidationQuery("SELECT 1");
        p.setTestOnReturn(false);
        p.setValidationInterval(60000);
        p.setMinEvictableIdleTimeMillis(120000);
        p.setTimeBetweenEvictionRunsMillis(900000);
        p.setNumTestsPerEvictionRun(4);
        // A connection held longer than 300 s without being returned is reclaimed by the pool and
        // logged.
        p.setRemoveAbandonedTimeout(300);
        p.setLogAbandoned(true);
        p.setRemoveAbandoned(true);

        // Fallback sizes used when a setting is null or fails to parse.
        int _maxActive = 20;
        int _maxIdle = 10;
        int _initSize = 10;
        int _maxWait = -1;
        String s_maxActive = null == maxActive ? "20" : maxActive;
        String s_maxIdle = null == maxIdle ? "10" : maxIdle;
        String s_initSize = null == initSize ? "10" : initSize;
        String s_maxWait = null == maxWait ? "-1" : maxWait;
        // Each empty catch leaves the fallback in place, so maxActive "abc" still yields 20 active
        // connections.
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
        // connect calls this only while the field is null, so one pool serves the instance for its
        // lifetime.
        this.datasource = new org.apache.tomcat.jdbc.pool.DataSource();
        this.datasource.setPoolProperties(p);
    }

    /**
     * Get Database Connection object by first checking Datasource and then checking hostname/port/sid to generate one
     *
     * @return
     * @throws com.ralvovel.nms.exceptions.CNMSException
     */
    @Override
    protected synchronized Connection connect() throws CNMSException {
        // Connection lookup happens in two stages: a JNDI DataSource when a name is set, then the
        // self-built pool; errors from both stages are collected in exceptionMsg for one final
        // exception.
        Connection connection = null;
        String exceptionMsg = "";
        // The bound object is cast to the Tomcat pool DataSource class, so the JNDI name must
        // point at that type.
        if (null != this._datasource) {
            try {
                Context initContext = new InitialContext();
                Context envContext = (Context) initContext.lookup("java:comp/env");
                DataSource dsource = (DataSource) envContext.lookup(this._datasource);
                if (null == dsource) {
                    exceptionMsg += "Could Not Get DataSource";
                    logger.log(Level.SEVERE, "Could Not Get DataSource");
                } else {
                    connection = dsource.getConnection();
                }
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
        // Records that the JNDI stage failed, so the final message gets the "Datasource defined
        // Wrongly" prefix.
        boolean flag = false;
        if (!"".equals(exceptionMsg)) {
            flag = true;
        }
        // The pool fallback runs whenever JNDI is unset or produced no connection, provided host,
        // port and name are all present.
        if (null == connection) {
            if (null != this.dbhost && null != this.dbport && null != this.dbname) {
                try {
                    // Because connect is synchronized, the pool is built at most once per
                    // instance, and every thread's acquisition, including any wait inside
                    // getConnection, is serialized here.
                    synchronized (this) {
                        if (this.datasource == null) {
                                this.initDatasource();
                        }
                    }
                    if (null != this.datasource) {
                            // A pool connection is returned directly, bypassing the FINE log at
                            // the end.
                            return this.datasource.getConnection();
                    }
                } catch (SQLException ex) {
                    // Assignment rather than append: a pool error replaces any message gathered
                    // from the JNDI stage.
                    exceptionMsg = ex.getMessage();
                    logger.log(Level.SEVERE, ex.getMessage());
                }
            } else {
                exceptionMsg += "No Database related information present...Check Settings";
            }
        }
        // For example, an unbound JNDI name plus a null host produce " Error getting database
        // connection :  Datasource defined Wrongly : " followed by the naming error and "No
        // Database related information present...Check Settings", joined without a separator.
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
     * Executes the Select Query and returns the Data i.e 2 dimensional vector of the result or a null object
     *
     * @param sql
     * @return
     * @throws com.ralvovel.nms.exceptions.CNMSException
     */
    @Override
    public ArrayList<ArrayList<String>> read(String sql) throws CNMSException {
        // Passes a null date format; no read variant shown applies one.
        return this.read(sql, null);
    }

    /**
     *
     * @param sql
     * @param dtFormat
     * @return
     * @throws CNMSException
     */
    @Override
    public ArrayList<ArrayList<String>> read(String sql, String dtFormat) throws CNMSException {
        // A null query returns null without touching the database.
        ArrayList<ArrayList<String>> mainList = null;
        ArrayList<String> temp;
        String tempstr;
        Statement stmt = null;
        ResultSet rset = null;
        if (null == sql) {
            return null;
        }
        // These positions are found case-insensitively from the first occurrence of each word and
        // then given to selectList.
        int select_index = sql.toLowerCase().indexOf("select");
        int from_index = sql.toLowerCase().indexOf("from");
        int rowcount;
        // The column list is the text between the first "select" and the first "from", matched
        // without regard to case. If every comma-separated part is a count(...) without GROUP BY,
        // the query is taken to yield exactly one row and no count query runs. So "select
        // count(*), count(id) from t" gives rowcount 1, while "select a, count(*) from t group by
        // a" gets a real count.
        String sql_cols = selectList(sql, select_index, from_index);
        int comma_index = sql_cols.indexOf(',');
        // Single-column case: a lone count column means one row.
        if (-1 == comma_index && isCount(sql_cols, sql)) {
            rowcount = 1;
        } else {
            // Multi-column case: the shortcut applies only if every column passes isCount.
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
                // Otherwise the query is parsed and a derived count query is run first, costing an
                // extra round trip before the data query.
                SQLSelectAnalyzer analyzer = new SQLSelectAnalyzer(sql);
                SQLTree sqlTree = analyzer.analyze();
                String countsql = constructCountQuery(sqlTree);
                rowcount = getTotalRows(countsql);
            }
        }
        // The ceiling is checked before any data connection is opened. With sqlMaxRows "1000", a
        // count of 1500 throws at once, while 1000 passes.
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
        // connect throws rather than returning null, so the failure message comes from there.
        Connection conn = this.connect();
        if (null == conn) {
            CNMSException exception = new CNMSDBException("DatabaseManager:read:: Database Connection is NULL");
            throw exception;
        }
        try {
            long time_t = new Date().getTime();
            logger.log(Level.FINE, "Start Time : " + time_t + " For query: " + sql);
            // Forward-only, read-only cursor, since rows are consumed once in order; the fetch
            // size asks the driver for 100 rows per round trip.
            stmt = conn.createStatement(ResultSet.TYPE_FORWARD_ONLY, ResultSet.CONCUR_READ_ONLY);
            stmt.setFetchSize(100);
            rset = stmt.executeQuery(sql);
            time_t = new Date().getTime();
            logger.log(Level.FINE, "End Time : " + time_t + " For query: " + sql);
            logger.log(Level.FINE, "DatabaseManager:read:: There are " + rowcount + "  Records !");
            // When the count is 0 the result stays null, so callers get null for an empty result,
            // not an empty list.
            if (rowcount > 0) {
                // The count only sizes the list; rows are read until the result set ends, so rows
                // added between the count and the data query are still returned.
                mainList = new java.util.ArrayList<>(rowcount);
                ResultSetMetaData rsmd = rset.getMetaData();
                int numberoffields = rsmd.getColumnCount();
                while (rset.next()) {
                    temp = new ArrayList<>(numberoffields);
                    for (int i = 1; i <= numberoffields; i++) {
                        // Each column is taken in the driver's text form, and SQL NULL becomes a
                        // null element.
                        tempstr = rset.getString(i);
                        temp.add(tempstr);
                    }
                    mainList.add(temp);
                }
            }
        } catch (SQLException sqlException) {
            logger.log(Level.SEVERE, sqlException.getMessage());
            CNMSException exception = new CNMSDBException(sqlException.getMessage());
            throw exception;
        } finally {
            // The finally block runs on success and on failure alike, so the borrowed connection
            // always goes back to the pool.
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
        return mainList;
    }

    /**
     * Reads all rows and columns of the query into a TableData
     *
     *
     * @param sql
     * @param totalrows
     * @return
     * @throws CNMSException
     */
    @Override
    public TableData readT(String sql, int totalrows) throws CNMSException {
        // Passes a null date format; the row count is then recomputed from the query itself.
        return this.readT(sql, totalrows, null);
    }

    /**
     *
     * @param sql
     * @param totalrows
     * @param dtFormat
     * @return
     * @throws CNMSException
     */
    @Override
    public TableData readT(String sql, int totalrows, String dtFormat) throws CNMSException {
        // Follows read: the same null check, count shortcut, derived count query and row ceiling,
        // but the result fills a TableData.
        TableData tableData = new TableData();
        String tempstr;
        Statement stmt = null;
        ResultSet rset = null;
        if (null == sql) {
            return null;
        }
        int select_index = sql.toLowerCase().indexOf("select");
        int from_index = sql.toLowerCase().indexOf("from");
        int rowcount;
        String sql_cols = selectList(sql, select_index, from_index);
        int comma_index = sql_cols.indexOf(',');
        if (-1 == comma_index && isCount(sql_cols, sql)) {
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
                String countsql = constructCountQuery(sqlTree);
                rowcount = getTotalRows(countsql);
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
        if (rowcount > _limit) {
                throw new CNMSGenericException("Reading More than limited number of rows, try export instead !1");
        }
        Connection conn = this.connect();
        if (null == conn) {
            CNMSException exception = new CNMSDBException("DatabaseManager:readTAll:: Database Connection is NULL");
            throw exception;
        }
        try {
            long time_t = new Date().getTime();
            logger.log(Level.FINE, "Start Time : " + time_t + " For query: " + sql);
            stmt = conn.createStatement(ResultSet.TYPE_FORWARD_ONLY, ResultSet.CONCUR_READ_ONLY);
            stmt.setFetchSize(100);
            rset = stmt.executeQuery(sql);
            time_t = new Date().getTime();
            logger.log(Level.FINE, "End Time : " + time_t + " For query: " + sql);
            logger.log(Level.FINE, "DatabaseManager:readTAll:: There are " + rowcount + "  Records !");

            // Column labels (aliases from AS where given) and database type names are stored even
            // when there are no rows, so an empty result still describes its columns.
            ResultSetMetaData resultSetMetaData = rset.getMetaData();
            String[] cols = new String[resultSetMetaData.getColumnCount()];
            String[] coltypes = new String[resultSetMetaData.getColumnCount()];
            for (int i = 1; i <= cols.length; i++) {
                cols[i - 1] = resultSetMetaData.getColumnLabel(i);
                coltypes[i - 1] = resultSetMetaData.getColumnTypeName(i);
            }
            tableData.setColumnNames(cols);
            tableData.setColumnTypes(coltypes);
            tableData.setColCount(cols.length);
            // With a count of 0, no row count or data are set on the TableData.
            if (rowcount > 0) {
                tableData.setRowCount(rowcount);
                // The grid is sized to the counted rows. Extra rows that appeared after counting
                // are dropped by the index check, and if fewer arrive, the trailing entries stay
                // null while the row count still reports the counted number.
                String[][] mainList = new String[rowcount][];
                ResultSetMetaData rsmd = rset.getMetaData();
                int numberoffields = rsmd.getColumnCount();
                for (int index = 0; rset.next() && index < rowcount; index++) {
                    mainList[index] = new String[numberoffields];
                    for (int i = 1; i <= numberoffields; i++) {
                        tempstr = rset.getString(i);
                        mainList[index][i - 1] = tempstr;
                    }
                }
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
                logger.log(Level.FINE, "DatabaseManager:readTAll:: Connection Relesed!!");
            } catch (SQLException ex) {
                logger.log(Level.SEVERE, ex.getMessage());
            }
        }
        return tableData;
    }

    /**
     *
     * @param sql
     * @param start
     * @param limit
     * @param totalRows
     * @return
     * @throws CNMSException
     */
    @Override
    public TableData readT(String sql, int start, int limit, int totalRows) throws CNMSException {
        // Passes the caller's total straight through as the known row count; -1 asks for it to be
        // counted.
        return this.readT(sql, start, limit, totalRows, null);
    }

    /**
     *
     * @param sql
     * @param start
     * @param limit
     * @param rowcount
     * @param dtFormat
     * @return
     * @throws CNMSException
     */
    @Override
    public TableData readT(String sql, int start, int limit, int rowcount, String dtFormat) throws CNMSException {
        TableData tableData = new TableData();
        String tempstr;
        Statement stmt = null;
        ResultSet rset = null;
        if (null == sql) {
            return null;
        }
        // -1 is the only value that triggers counting; any other value, including 0, is taken as
        // the caller's count.
        if (-1 == rowcount) {
            int select_index = sql.toLowerCase().indexOf("select");
            int from_index = sql.toLowerCase().indexOf("from");
            String sql_cols = selectList(sql, select_index, from_index);
            int comma_index = sql_cols.indexOf(',');
            if (-1 == comma_index && isCount(sql_cols, sql)) {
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
                    String countsql = constructCountQuery(sqlTree);
                    rowcount = getTotalRows(countsql);
                }
            }
        }
        // The count is clamped to the page size before the ceiling check. A 20000-row query read
        // 100 rows at a time under a 5000 ceiling gives rowcount 100 and is allowed.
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
        // _end only appears in the log message.
        int _end = start + limit + 1;
        logger.log(Level.FINE, "DatabaseManager:readTFew:: Reading " + limit + " records from > " + _start + " to < " + _end + "for given SQL : " + sql);
        Connection conn = this.connect();
        if (null != conn) {
            try {
                // The page is cut by appending LIMIT and OFFSET text, so sql must not already end
                // with its own LIMIT or a semicolon, and needs an ORDER BY for pages to be stable
                // in PostgreSQL. For example, start 200 and limit 50 read rows 201 to 250.
                String sql_query = sql + "  limit " + limit + " OFFSET " + start;
                long time_t = new Date().getTime();
                logger.log(Level.FINE, "Start Time : " + time_t + " For query: " + sql);
                stmt = conn.createStatement(ResultSet.TYPE_FORWARD_ONLY, ResultSet.CONCUR_READ_ONLY);
                // The fetch size matches the page size, so a whole page is requested in one fetch.
                stmt.setFetchSize(limit);
                rset = stmt.executeQuery(sql_query);
                time_t = new Date().getTime();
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
                if (rowcount > 0) {
                    // The array is sized to the clamped count, but the row count is then reset to
                    // the rows actually read.
                    String[][] mainList = new String[rowcount][];
                    tableData.setRowCount(rowcount);
                    int index = 0;
                    while (rset.next() && index < rowcount) {
                        mainList[index] = new String[totalCols];
                        for (int ii = 1; ii <= totalCols; ii++) {
                            tempstr = rset.getString(ii);
                            mainList[index][ii - 1] = tempstr;
                        }
                        index++;
                    }
                    // Example: 230 counted rows, start 200, limit 50 gives rowcount 50, but only
                    // 30 rows arrive, so rowCount becomes 30 and the last 20 array entries stay
                    // null.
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
     * Executes Update/Insert/Delete statement and returns the result Throws CNMSException on error
     *
     *
     * @param sql
     * @return
     * @throws com.ralvovel.nms.exceptions.CNMSException
     */
    @Override
    public int write(String sql) throws CNMSException {
        // Passes a null date format.
        return this.write(sql, null);
    }

    /**
     *
     * @param sql
     * @param dtFormat
     * @return
     * @throws CNMSException
     */
    @Override
    public int write(String sql, String dtFormat) throws CNMSException {
        // flag only feeds the final log line, which is reached only after a successful run because
        // errors are rethrown.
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
            logger.log(Level.FINE, "Start Time : " + time_t + " For query: " + sql);
            stmt = conn.createStatement();
            // Returns the count of affected rows, which is 0 for statements such as DDL that
            // report none.
            retval = stmt.executeUpdate(sql);
            time_t = new Date().getTime();
            logger.log(Level.FINE, "End Time : " + time_t + " For query: " + sql);
            flag = true;
            // A connection handed out with auto-commit off is committed explicitly, so the change
            // is persisted before the connection returns to the pool.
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
     *
     * @param proc_code
     * @return
     * @throws com.ralvovel.nms.exceptions.CNMSException
     */
    @Override
    public boolean executeproc(String proc_code) throws CNMSException {
        // Passes a null date format.
        return this.executeproc(proc_code, null);
    }

    /**
     *
     * @param proc_code
     * @param dtFormat
     * @return
     * @throws CNMSException
     */
    @Override
    public boolean executeproc(String proc_code, String dtFormat) throws CNMSException {
        // Returns true whenever it returns normally, because every SQL error is rethrown as a
        // database exception.
        boolean retval = false;
        Connection conn = this.connect();
        CallableStatement stmt = null;
        Statement sessionStmt = null;
        if (null == conn) {
            CNMSException exception = new CNMSDBException("DatabaseManager:executeproc:: Database Connection is NULL");
            throw exception;
        }
        try {
            long time_t = new Date().getTime();
            logger.log(Level.FINE, "Start Time : " + time_t + " For query: " + proc_code);
            // The statement is prepared from proc_code and then run. Success is
            // reported as true, and any SQL error is rethrown as a database exception.
            stmt = conn.prepareCall(proc_code);
            stmt.executeUpdate();
            time_t = new Date().getTime();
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
                // Closing returns the connection to its pool even when the call failed.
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
     *
     * @param proc_code
     * @return
     * @throws com.ralvovel.nms.exceptions.CNMSException
     */
    @Override
    public String executefunc(String proc_code) throws CNMSException {
        // Passes a null date format.
        return this.executefunc(proc_code, null);
    }

    /**
     *
     * @param proc_code
     * @param dtFormat
     * @return
     * @throws CNMSException
     */
    @Override
    public String executefunc(String proc_code, String dtFormat) throws CNMSException {
        // The call text must have an output placeholder as its first parameter, for example "{? =
        // call f(5)}"; other placeholders are never bound here.
        String retval = "";
        Connection conn = this.connect();
        CallableStatement cstmt = null;
        Statement sessionStmt = null;
        if (null == conn) {
            CNMSException exception = new CNMSDBException("DatabaseManager:executefunc:: Database Connection is NULL");
            throw exception;
        }
        // procName derives the name that is logged from the call text.
        logger.log(Level.FINE, "DatabaseManager:executefunc::  Calling Procedure:- " + procName(proc_code));
        try {
            long time_t = new Date().getTime();
            logger.log(Level.FINE, "Start Time : " + time_t + " For query: " + proc_code);
            if (null != dtFormat) {
                // nls_date_format is an Oracle session setting that PostgreSQL has not: the format
                // is not applied here, as in read and write
                logger.log(Level.FINE, "DatabaseManager:: date format not applied : " + dtFormat);
            }
            cstmt = conn.prepareCall(proc_code);
            //set the return value of the function to the 1st parameter in this case out param is VARCHAR
            cstmt.registerOutParameter(1, java.sql.Types.VARCHAR);
            cstmt.execute();
            //get the value now from the 1 parameter
            retval = cstmt.getString(1);
            time_t = new Date().getTime();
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
     * Executes the Select Query and saves the Result in a file in Xml format and returns the filepath
     *
     * @param sql
     * @param pagesize
     * @return
     * @throws com.ralvovel.nms.exceptions.CNMSException
     */
    @Override
    public String saveXML(String sql, int pagesize) throws CNMSException {
        // Passes a null date format.
        return this.saveXML(sql, pagesize, null);
    }

    /**
     * Executes the Select Query and saves the Result in a file in Xml format and returns the filepath
     *
     * @param sql
     * @param pagesize
     * @param dtForamat
     * @return
     * @throws CNMSException
     */
    @Override
    public String saveXML(String sql, int pagesize, String dtForamat) throws CNMSException {
        // Uses the same count logic as read, but there is no row ceiling here, so results of any
        // size are written out page by page.
        Statement stmt = null;
        ResultSet rset = null;
        int pagenum = 1;
        if (null == sql) {
            return null;
        }
        int select_index = sql.toLowerCase().indexOf("select");
        int from_index = sql.toLowerCase().indexOf("from");
        int rowcount;
        String sql_cols = selectList(sql, select_index, from_index);
        int comma_index = sql_cols.indexOf(',');

        if (-1 == comma_index && isCount(sql_cols, sql)) {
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
                String countsql = constructCountQuery(sqlTree);
                rowcount = getTotalRows(countsql);
            }
        }

        Connection conn = this.connect();
        if (null == conn) {
            CNMSException exception = new CNMSDBException("DatabaseManager:read:: Database Connection is NULL");
            throw exception;
        }
        // The directory is named after the last 8 digits of the current epoch milliseconds, for
        // example 12345678901234 gives 78901234. Two calls in the same millisecond share a
        // directory and overwrite each other's pages, and the result of mkdir is ignored.
        long time_stamp = new java.util.Date().getTime();
        String dirName = Long.toString(time_stamp);
        String basefile = this.xmlsavePath + "/" + dirName.substring(dirName.length() - 8, dirName.length());
        File baseDir = new File(basefile);
        baseDir.mkdir();
        // Only the first page's path is returned; later pages follow the page-N.xml pattern in the
        // same directory.
        String savepath = basefile + "/page-1.xml";
        try {
            String filename = basefile + "/page-" + Integer.toString(pagenum) + ".xml";
            FileOutputStream fos = new FileOutputStream(filename);
            // Each page is its own XML document in ISO-8859-1 whose root table element carries the
            // total count, the page size and the page number.
            OutputFormat outformat = new OutputFormat("XML", "ISO-8859-1", true);
            outformat.setIndent(true);
            XMLSerializer serializer = new XMLSerializer(fos, outformat);
            ContentHandler chandle = serializer.asContentHandler();
            chandle.startDocument();
            AttributesImpl atts = new AttributesImpl();
            long time_t = new Date().getTime();
            logger.log(Level.FINE, "Start Time : " + time_t + " For query: " + sql);
            stmt = conn.createStatement(ResultSet.TYPE_FORWARD_ONLY, ResultSet.CONCUR_READ_ONLY);
            stmt.setFetchSize(pagesize);
            rset = stmt.executeQuery(sql);
            time_t = new Date().getTime();
            logger.log(Level.FINE, "End Time : " + time_t + " For query: " + sql);
            logger.log(Level.FINE, "DatabaseManager:read:: There are " + rowcount + "  Records !");
            atts.clear();
            atts.addAttribute("total-rows", Integer.toString(rowcount));
            atts.addAttribute("pagesize", Integer.toString(pagesize));
            atts.addAttribute("pageNum", Integer.toString(pagenum));
            chandle.startElement("table", atts);
            // With a count of 0 the file holds only an empty table element, and the query's rows
            // are not read.
            if (rowcount > 0) {
                ResultSetMetaData rsmd = rset.getMetaData();
                int numberoffields = rsmd.getColumnCount();
                String[] colNames = new String[numberoffields];
                for (int j = 1; j <= numberoffields; j++) {
                    colNames[j - 1] = rsmd.getColumnLabel(j);
                }
                int counter = 0;
                // counter counts rows in the current file; reaching pagesize closes that document
                // and opens the next. For example, 250 rows with pagesize 100 give pages of 100,
                // 100 and 50. A pagesize of 0 or less leaves page-1 empty and puts each row in its
                // own file.
                while (rset.next()) {
                    if (counter >= pagesize) {
                        pagenum++;
                        counter = 0;
                        chandle.endElement("table");
                        chandle.endDocument();
                        fos.close();
                        filename = basefile + "/page-" + Integer.toString(pagenum) + ".xml";
                        fos = new FileOutputStream(filename);
                        outformat = new OutputFormat("XML", "ISO-8859-1", true);
                        outformat.setIndent(true);
                        serializer = new XMLSerializer(fos, outformat);
                        chandle = serializer.asContentHandler();
                        chandle.startDocument();
                        atts.clear();
                        atts.addAttribute("total-rows", Integer.toString(rowcount));
                        atts.addAttribute("pagesize", Integer.toString(pagesize));
                        atts.addAttribute("pageNum", Integer.toString(pagenum));
                        chandle.startElement("table", atts);
                    }
                    atts.clear();
                    chandle.startElement("row", atts);
                    for (int i = 1; i <= numberoffields; i++) {
                        // Column labels become element names, so every label must be a valid XML
                        // name, which an AS alias can ensure.
                        String colname = colNames[i - 1];
                        String value = rset.getString(i);
                        atts.clear();
                        chandle.startElement(colname, atts);
                        // SQL NULL is written as the text NULL, which a reader cannot tell apart
                        // from a stored string 'NULL'.
                        if (null == value) {
                            chandle.characters("NULL".toCharArray(), 0, "NULL".length());
                        } else {
                            chandle.characters(value.toCharArray(), 0, value.length());
                        }
                        chandle.endElement(colname);
                    }
                    chandle.endElement("row");
                    counter++;
                }
            }
            chandle.endElement("table");
            chandle.endDocument();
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
     * Executes the Array of Update/Insert/Delete statements <b>as the part of the single transaction</b>. If a
     * statement of the batch reports failure the transaction is rolled back and the function returns false,
     * otherwise it returns true.
     *
     * @param sqls
     * @return
     * @throws CNMSException
     */
    @Override
    public boolean writeBatch(String[] sqls) throws CNMSException {
        // Passes a null date format.
        return this.writeBatch(sqls, null);
    }

    /**
     *
     * @param sqls
     * @param dtFormat
     * @return
     * @throws CNMSException
     */
    @Override
    public boolean writeBatch(String[] sqls, String dtFormat) throws CNMSException {
        // Turning auto-commit off makes all statements one transaction; an empty array commits
        // nothing and returns true.
        boolean retval = true;
        Connection conn = this.connect();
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
            int[] result = stmt.executeBatch();
            // Each failed entry triggers a rollback and a false result. The commit that follows
            // then finds nothing pending, so no statement of the batch persists.
            for (int i = 0; i < result.length; i++) {
                if (result[i] == Statement.EXECUTE_FAILED) {
                    conn.rollback();
                    retval = false;
                }
            }
            conn.commit();
            // Auto-commit is restored before the connection returns to the pool, so the next
            // borrower does not inherit a manual transaction.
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
     * Executes the Select Query for the rows from start up to limit rows, saves the Result in a file in Xml format
     * and returns the filepath
     *
     * @param sql
     * @param start
     * @param limit
     * @return
     * @throws CNMSException
     */
    @Override
    public String saveXML(String sql, int start, int limit) throws CNMSException {
        // Passes a null date format.
        return this.saveXML(sql, start, limit, null);
    }

    /**
     * Writes one page of start/limit rows into a single XML file in a new timestamped directory.
     * The total-rows attribute holds the full count rather than the page count, and pagesize holds
     * limit; unlike the other saveXML, this one never splits into more files.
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
        int rowcount;
        String sql_cols = selectList(sql, select_index, from_index);
        int comma_index = sql_cols.indexOf(',');

        if (-1 == comma_index && isCount(sql_cols, sql)) {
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
                String countsql = constructCountQuery(sqlTree);
                rowcount = getTotalRows(countsql);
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
            ContentHandler chandle = serializer.asContentHandler();
            chandle.startDocument();
            AttributesImpl atts = new AttributesImpl();
            long time_t = new Date().getTime();
            logger.log(Level.FINE, "Start Time : " + time_t + " For query: " + sql);
            stmt = conn.createStatement(ResultSet.TYPE_FORWARD_ONLY, ResultSet.CONCUR_READ_ONLY);
            stmt.setFetchSize(limit);
            if (null != dtFormat) {
                // nls_date_format is an Oracle session setting that PostgreSQL has not: the format
                // is not applied here, as in read and write
                logger.log(Level.FINE, "DatabaseManager:: date format not applied : " + dtFormat);
            }
            // Same text append as the paged readT: with start 0 and limit 100, the first 100 rows
            // land in page-1.xml.
            String sql_query = sql + "  limit " + limit + " OFFSET " + start;
            rset = stmt.executeQuery(sql_query);
            time_t = new Date().getTime();
            logger.log(Level.FINE, "End Time : " + time_t + " For query: " + sql);
            logger.log(Level.FINE, "DatabaseManager:read:: There are " + rowcount + "  Records !");
            atts.clear();
            atts.addAttribute("total-rows", Integer.toString(rowcount));
            atts.addAttribute("pagesize", Integer.toString(limit));
            atts.addAttribute("pageNum", Integer.toString(pagenum));
            chandle.startElement("table", atts);
            // Rows are read only when the full query counted more than zero; an offset past the
            // end simply yields an empty table element.
            if (rowcount > 0) {
                ResultSetMetaData rsmd = rset.getMetaData();
                int numberoffields = rsmd.getColumnCount();
                String[] colNames = new String[numberoffields];
                for (int j = 1; j <= numberoffields; j++) {
                    colNames[j - 1] = rsmd.getColumnLabel(j);
                }
                while (rset.next()) {
                    atts.clear();
                    chandle.startElement("row", atts);
                    for (int i = 1; i <= numberoffields; i++) {
                        String colname = colNames[i - 1];
                        String value = rset.getString(i);
                        atts.clear();
                        chandle.startElement(colname, atts);
                        if (null == value) {
                            chandle.characters("NULL".toCharArray(), 0, "NULL".length());
                        } else {
                            chandle.characters(value.toCharArray(), 0, value.length());
                        }
                        chandle.endElement(colname);
                    }
                    chandle.endElement("row");
                }
            }
            chandle.endElement("table");
            chandle.endDocument();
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
     * Returns SQL text, not a value, for callers building queries; current_date in PostgreSQL has
     * no time-of-day part.
     */
    @Override
    public String sysdate() {
        return "current_date";
    }

    /**
     * Prints the Necessary information needed to construct the DBManager Object
     */
    @Override
    public void printInfo() {
        // Uses SEVERE so the block appears at any level other than OFF; the password is never
        // written out.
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
     * Closes the pooled datasource if it was created
     */
    @Override
    protected synchronized void close() {
        // Synchronized with connect so the pool cannot be closed while another thread is borrowing
        // from it.
        if (null != this.datasource) {
            this.datasource.close();
        }
    }

    /**
     * gets the DBMS specific datautils object
     *
     * @return
     */
    @Override
    public DateUtils getDateUtils() {
        // Uses the day-month-year-hour-minute-second format constant as the default.
        return this.getDateUtils(DateFormat.DDMMYYYYHH24MISS);
    }

    @Override
    public DateUtils getDateUtils(String dateFormat) {
        // A new date-utility object is built on every call with the given format.
        return new PGSQLDateUtils(dateFormat);
    }

    /**
     * Read Seqence
     *
     * @param sql
     * @return
     * @throws com.ralvovel.nms.exceptions.CNMSException
     */
    @Override
    public String readSeq(String sql) throws CNMSException {
        // Runs any query, such as select nextval('seq'), on a forward-only cursor and returns a
        // single value as text; null sql or an empty result gives null.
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
            logger.log(Level.FINE, "Start Time : " + time_t + " For query: " + sql);
            stmt = conn.createStatement(ResultSet.TYPE_FORWARD_ONLY, ResultSet.CONCUR_READ_ONLY);
            rset = stmt.executeQuery(sql);
            time_t = new Date().getTime();
            logger.log(Level.FINE, "End Time : " + time_t + " For query: " + sql);
            // keeps the first column of the last row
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
     *
     * @param sql
     * @param start
     * @param limit
     * @return
     * @throws CNMSException
     */
    @Override
    public TableData readT(String sql, int start, int limit) throws CNMSException {
        // -1 makes the five-argument readT count the rows itself.
        return this.readT(sql, start, limit, -1);
    }

    /**
     *
     * @param sql
     * @param start
     * @param limit
     * @param dtFormat
     * @return
     * @throws CNMSException
     */
    @Override
    public TableData readT(String sql, int start, int limit, String dtFormat) throws CNMSException {
        // -1 makes the row count come from the query, as above.
        return this.readT(sql, start, limit, -1, dtFormat);
    }

    /**
     *
     * @return
     */
    @Override
    public Logger getLogger() {
        return this.logger;
    }

    /**
     * Runs an insert and returns the key PostgreSQL generated for the first inserted row: the
     * first column of the returned row, a uuid column with a default. Null when nothing was
     * inserted.
     */
    @Override
    public UUID insertAndGetAutoIncrementID(String sql) throws CNMSException {
        return this.insertAndGetAutoIncrementID(sql, null);
    }

    @Override
    public UUID insertAndGetAutoIncrementID(String sql, String dtFormat) throws CNMSException {
        // Follows write, except that it asks the driver for generated keys and returns a UUID
        // instead of an update count.
        UUID uuidNew = null;
        Connection conn = this.connect();
        if (null == conn) {
            CNMSException exception = new CNMSDBException("DatabaseManager:write:: Database Connection is NULL");
            throw exception;
        }
        Statement stmt = null;
        try {
            logger.log(Level.FINE, "Start Time : " + new Date().getTime() + " For query: " + sql);
            stmt = conn.createStatement();
            // With RETURN_GENERATED_KEYS the PostgreSQL driver returns the inserted rows, so the
            // first column of the first row holds the key; an insert affecting no rows skips the
            // lookup and leaves null.
            if (stmt.executeUpdate(sql, Statement.RETURN_GENERATED_KEYS) > 0) {
                ResultSet genKeys = stmt.getGeneratedKeys();
                if (genKeys.next()) {
                    // The cast requires that column to come back as java.util.UUID, which is how
                    // the driver maps the PostgreSQL uuid type.
                    uuidNew = (UUID) genKeys.getObject(1);
                }
            }
            logger.log(Level.FINE, "End Time : " + new Date().getTime() + " For query: " + sql);
            // Commits explicitly when the connection is not in auto-commit mode, as write does, so
            // the new row persists before the key is returned.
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
            } catch (SQLException ex) {
                logger.log(Level.SEVERE, ex.getMessage());
            }
        }
        return uuidNew;
    }

}
