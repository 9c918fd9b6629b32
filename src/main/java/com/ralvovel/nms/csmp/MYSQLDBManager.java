/*
 * Wraps a MySQL database behind the DatabaseManager operations. Each public call borrows a
 * Connection from connect(), runs one statement or batch, and closes statement, result set and
 * connection in a finally block. connect() tries a JNDI DataSource named by _datasource first, and
 * otherwise builds a Tomcat JDBC pool once in initDatasource and reuses it. Reads return nested
 * string lists, TableData or XML page files under xmlsavePath. The paged readers first work out a
 * row count and refuse counts above sqlMaxRows. Every SQLException is logged to this instance's
 * file logger and rethrown as CNMSDBException.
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
 * Holds only configuration, the pool and the logger, so calls share no per-call state. selectList,
 * isCount, constructCountQuery, getTotalRows and procName are called unqualified and come from
 * DatabaseManager; they drive the row-count derivation and one log line.
 */
public class MYSQLDBManager extends DatabaseManager {

    /**
     * Host, port and name form the pool URL in initDatasource. connect() falls back to the
     * internal pool only when all three are non-null.
     */
    private final String dbhost;
    private final String dbport;
    private final String dbname;
    private final String dbuser;
    /**
     * Used only as the pool password; printInfo always prints a mask in its place.
     */
    private final String dbpass;
    /**
     * JNDI name looked up under java:comp/env on every connect(); when null, connect() goes
     * straight to the internal pool.
     */
    private final String _datasource;
    /**
     * Pool sizes kept as text. initDatasource parses each one and falls back to 20, 10, 10 and -1
     * when the value is null or not an integer.
     */
    private final String maxActive;
    private final String maxIdle;
    private final String initSize;
    private final String maxWait;
    /**
     * Row ceiling for read and the paged readT, parsed again on each call; a null or non-numeric
     * value means 5000.
     */
    private final String sqlMaxRows;
    /**
     * Parent directory under which each saveXML call creates its own numbered subdirectory of page
     * files.
     */
    private final String xmlsavePath;
    /**
     * Passed unchanged to the pool as driver connection properties.
     */
    private final String connProperties;
    /**
     * Internal pool, created on first need by connect() and shut down by close(). It stays null
     * while the JNDI source keeps supplying connections.
     */
    private DataSource datasource = null;
    /**
     * One logger per instance, set up in the constructor and handed out by getLogger.
     */
    protected MyLoggerImpl logger;

    /**
     * Stores the settings without touching the database; the pool is built on the first connect()
     * that needs it. Also builds the instance logger with a short random id and attaches a file
     * handler to it.
     */
    public MYSQLDBManager(String dbhost, String dbport, String dbname, String dbuser, String dbpass, String _datasource, String maxActive, String maxIdle, String initSize, String maxWait, String sqlMaxRows, Level loglevel, String xmlsavepath, String connProperties) {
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
        // nextLong can be negative, so it is redrawn until it is not. The decimal text then has no
        // minus sign, and its first five characters become the id passed to MyLoggerImpl.
        long randomLong = ThreadLocalRandom.current().nextLong();
        while (randomLong < 0) {
            randomLong = ThreadLocalRandom.current().nextLong();
        }
        String logid = randomLong + "";
        logid = logid.substring(0, 5);
        logger = new MyLoggerImpl(logid);
        // The log directory defaults to /tmp/ and is replaced by the SQL_SAVE_PATH setting when
        // that is set. With the default, the joined path reads /tmp//MYSQLDBManager.log, which the
        // file system treats as /tmp/MYSQLDBManager.log.
        String logdir = "/tmp/";
        if (null != ConfigManager.getValue("SQL_SAVE_PATH")) {
            logdir = ConfigManager.getValue("SQL_SAVE_PATH");
        }
        try {
            // If the handler cannot be opened, the catch blocks only log the message. setLevel
            // below is then skipped, so the logger keeps whatever level it started with and no
            // file output exists.
            FileHandler fhandle = new FileHandler(logdir + "/" + "MYSQLDBManager.log");
            fhandle.setFormatter(new MyFormatter());
            logger.addHandler(fhandle);
            logger.setLevel(loglevel);

        } catch (IOException ex) {
            logger.log(Level.SEVERE, ex.getMessage());
        } catch (SecurityException ex) {
            logger.log(Level.SEVERE, ex.getMessage());
        }

    }

    /**
     * Method to write SQL Statement and return Auto Increment ID
     *
     * @param sql SQL Statement to be executed.
     * @return retval of UUID
     * @throws CNMSException
     */
    @Override
    public UUID insertAndGetAutoIncrementID(String sql) throws CNMSException {
        // Delegates with a null format; the two-argument form does not use dtFormat either.
        return insertAndGetAutoIncrementID(sql, null);
    }

    /**
     * Method to write SQL Statement and return Auto Increment ID
     *
     * @param sql SQL Statement to be executed.
     * @param dtFormat for DateTime Format
     * @return retval of UUID
     * @throws CNMSException
     */
    @Override
    public UUID insertAndGetAutoIncrementID(String sql, String dtFormat) throws CNMSException {
        // uuidNew stays null unless a row was inserted and the driver returned a generated key.
        // flag only feeds the final log line.
        UUID uuidNew = null;
        boolean flag = false;
        Connection conn = connect();
        if (null == conn) {
            CNMSException exception = new CNMSDBException("DatabaseManager:write:: Database Connection is NULL");
            throw exception;
        }
        Statement stmt = null;
        try {
            long time_t = new Date().getTime();
            logger.log(Level.FINE, "Start Time : " + time_t + " For query: " + sql);
            stmt = conn.createStatement();

            // RETURN_GENERATED_KEYS asks the driver to keep the keys; retval is the affected-row
            // count. Any count of 1 or more sets rowInsertComplete, and a count of 0 leaves
            // uuidNew null.
            int retval = stmt.executeUpdate(sql, Statement.RETURN_GENERATED_KEYS);
            boolean rowInsertComplete = false;
            if (retval != 0) {
                if (retval == 1) {
                    rowInsertComplete = Boolean.TRUE;
                } else if (retval > 1) {
                    rowInsertComplete = Boolean.TRUE;
                }
            }

            if (rowInsertComplete) {
                // Only the first generated key row is read. When one statement inserts several
                // rows, the later keys are ignored. genKeys needs no separate close, because
                // closing stmt in the finally block closes its result sets under JDBC rules.
                ResultSet genKeys = stmt.getGeneratedKeys();
                if (genKeys.next()) {
                    uuidNew = (UUID) genKeys.getObject(1);
                }
            }

            time_t = new Date().getTime();
            logger.log(Level.FINE, "End Time : " + time_t + " For query: " + sql);
            flag = true;
            // Commit is needed only when the connection came with auto-commit off. With
            // auto-commit on, executeUpdate has already made the change permanent.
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
                // For a pooled connection, close() hands it back to the pool instead of ending the
                // database session.
                conn.close();
                logger.log(Level.FINE, "DatabaseManager:write:: Connection Relesed!!");
            } catch (SQLException ex) {
                logger.log(Level.SEVERE, ex.getMessage());
            }

        }
        logger.log(Level.FINE, "DatabaseManager:write:: The Execution of Wrire Operation was " + (flag ? " Success" : " Failure"));
        return uuidNew;
    }

    /**
     * Formatter class for the internal logger.
     */
    protected class MyFormatter extends Formatter {

        /**
         * Placeholders: {0} is the record time as date and time, {1} the source class, {2} the
         * source method, {3} the level, {4} the thread name in brackets, and {5} the raw message.
         * Each record ends with a newline.
         */
        private final MessageFormat messageFormat
                = new MessageFormat("{0,date}, {0,time} {1} {2}: {3} [{4}] {5}\n");

        @Override
        public String format(final LogRecord record) {
            // The six array slots line up with the placeholders {0} to {5} of messageFormat, so
            // their order must match the pattern.
            final Object[] arguments = new Object[6];
            arguments[0] = new Date(record.getMillis());
            arguments[1] = record.getSourceClassName();
            arguments[2] = record.getSourceMethodName();
            arguments[3] = record.getLevel();
            // The thread name is read while formatting. FileHandler publishes synchronously, so
            // this is the thread that made the logging call.
            arguments[4] = Thread.currentThread().getName();
            // getMessage returns the unformatted text, so parameters passed alongside a message
            // are not substituted into the output.
            arguments[5] = record.getMessage();
            return messageFormat.format(arguments);
        }
    }

    /**
     * Initializes the connection pool datasource.
     */
    public void initDatasource() {
        PoolProperties p = new PoolProperties();
        String url = "jdbc:mysql://" + dbhost + ":" + dbport + "/" + dbname;
        // noAccessToProcedureBodies is a Connector/J option that lets callable statements run
        // without the driver reading the procedure source, which executeproc and executefunc rely
        // on.
        url += "?noAccessToProcedureBodies=true";
        p.setUrl(url);
        p.setDriverClassName("org.gjt.mm.mysql.Driver");
        p.setUsername(dbuser);
        p.setPassword(dbpass);
        p.setJmxEnabled(false);
        // A connection is validated with SELECT 1 from dual when borrowed and while idle, but no
        // more than once per 60 s per connection. testOnReturn is off, so returns are not checked.
        p.setTestWhileIdle(true);
        p.setTestOnBorrow(true);
        p.setValidationQuery("SELECT 1 from dual");
        p.setTestOnReturn(false);
        p.setValidationInterval(60000);
        // The evictor runs every 900 s, testing 4 connections per run. Idle connections older than
        // 120 s are eligible for removal, down to minIdle.
        p.setMinEvictableIdleTimeMillis(120000);
        p.setTimeBetweenEvictionRunsMillis(900000);
        p.setNumTestsPerEvictionRun(4);
        // A connection held for more than 300 s is treated as abandoned and reclaimed.
        // logAbandoned makes the pool log the stack trace of the code that borrowed it.
        p.setRemoveAbandonedTimeout(300);
        p.setLogAbandoned(true);
        p.setRemoveAbandoned(true);
        p.setConnectionProperties(connProperties);

        // Defaults used when a setting is null or fails to parse. A maxWait of -1 means a borrower
        // waits for a free connection without a time limit.
        int _maxActive = 20;
        int _maxIdle = 10;
        int _initSize = 10;
        int _maxWait = -1;

        String s_maxActive = (null == maxActive) ? "20" : maxActive;
        String s_maxIdle = (null == maxIdle) ? "10" : maxIdle;
        String s_initSize = (null == initSize) ? "10" : initSize;
        String s_maxWait = (null == maxWait) ? "-1" : maxWait;

        // Each setting is parsed on its own. A value such as abc for maxActive keeps only that
        // default, 20, and is not logged.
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
        // minIdle takes the same number as maxIdle, so with the defaults the pool keeps 10 idle
        // connections, starts with 10 and allows 20 in use.
        p.setMaxActive(_maxActive);
        p.setMaxIdle(_maxIdle);
        p.setInitialSize(_initSize);
        p.setMaxWait(_maxWait);
        p.setMinIdle(_maxIdle);
        // The pool object is created here; Tomcat opens the initial connections on the first
        // getConnection call, not at this point.
        datasource = new DataSource();
        datasource.setPoolProperties(p);
    }

    /**
     * Obtains a database connection, from the JNDI datasource if configured,
     * otherwise from the internal pool.
     *
     * @return Connection object of the database.
     * @throws CNMSException
     */
    @Override
    protected synchronized Connection connect() throws CNMSException {
        // exceptionMsg collects the text of each failure along the way, and becomes the message if
        // no connection is obtained.
        Connection connection = null;
        String exceptionMsg = "";
        // JNDI path: look up the java:comp/env context, then the configured name inside it. A null
        // result, a naming error or a getConnection failure is appended to exceptionMsg, and the
        // internal pool is tried next.
        if (null != _datasource) {
            try {
                Context initContext = new InitialContext();
                Context envContext = (Context) initContext.lookup("java:comp/env");
                javax.sql.DataSource dsource = (javax.sql.DataSource) envContext.lookup(_datasource);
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
        // flag records that a configured JNDI source failed. The final error message is then
        // prefixed with Datasource defined Wrongly.
        boolean flag = false;
        if (!"".equals(exceptionMsg)) {
            flag = true;
        }
        if (null == connection) {
            // Without host, port or name the pool cannot be built, so only a settings message is
            // added and the throw below follows.
            if (null == dbhost || null == dbport || null == dbname) {
                exceptionMsg += "No Database related information present...Check Settings";
            } else {
                try {
                    // The method is already synchronized on this instance, so the pool is built
                    // once by the first caller that reaches here. Later calls reuse it.
                    synchronized (this) {

                        if (datasource == null) {
                            initDatasource();
                        }
                    }
                    if (null != datasource) {
                        // Returns straight from the pool, so the Connection created log line below
                        // is written only for JNDI connections.
                        return datasource.getConnection();
                    }

                } catch (SQLException ex) {
                    // A pool error replaces exceptionMsg instead of appending to it, so any
                    // earlier JNDI text is dropped from the final message.
                    exceptionMsg = ex.getMessage();
                    logger.log(Level.SEVERE, ex.getMessage());
                }
            }
        }
        // Reached only when neither source gave a connection. For example, a failed lookup with
        // host missing yields Error getting database connection :  Datasource defined Wrongly :
        // followed by the naming error and the settings message.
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
     * Executes the SQL Statement against the database.
     *
     * @param sql Query to be executed.
     * @return ArrayList of ArrayList
     * @throws CNMSException
     */
    @Override
    public ArrayList<ArrayList<String>> read(String sql) throws CNMSException {
        return read(sql, null);
    }

    /**
     * Executes the SQL Statement against the database.
     *
     * @param sql Query to be executed.
     * @param dtFormat DateFormat Specifier
     * @return ArrayList of ArrayList
     * @throws CNMSException
     */
    @Override
    public ArrayList<ArrayList<String>> read(String sql, String dtFormat) throws CNMSException {
        // Each row becomes a list of getString values in column order. Numbers and dates come back
        // in the driver's text form, and SQL NULL is a null entry.
        ArrayList<ArrayList<String>> mainList = null;
        Statement stmt = null;
        ResultSet rset = null;
        // A null query returns null before any connection is borrowed.
        if (null == sql) {
            return null;
        }
        // The ceiling is read per call from sqlMaxRows; for example, 200 allows up to 200 rows,
        // and abc keeps 5000.
        String max_rows = sqlMaxRows;
        int _limit = 5000;
        if (null != max_rows) {
            try {
                _limit = Integer.parseInt(max_rows);
            } catch (NumberFormatException ex) {
            }
        }
        Connection conn = connect();
        if (null == conn) {
            CNMSException exception = new CNMSDBException("DatabaseManager:read:: Database Connection is NULL");
            throw exception;
        }
        int index = 0;
        try {
            long time_t = new Date().getTime();
            logger.log(Level.FINE, "Start Time : " + time_t + " For query: " + sql);
            stmt = conn.createStatement(ResultSet.TYPE_FORWARD_ONLY, ResultSet.CONCUR_READ_ONLY);
            // Fetch size 100 is a hint for how many rows the driver pulls per round trip; it does
            // not limit the result.
            stmt.setFetchSize(100);
            rset = stmt.executeQuery(sql);
            time_t = new Date().getTime();
            logger.log(Level.FINE, "End Time : " + time_t + " For query: " + sql);
            mainList = new ArrayList<>();
            ResultSetMetaData rsmd = rset.getMetaData();
            int numberoffields = rsmd.getColumnCount();
            while (rset.next()) {
                index++;
                ArrayList<String> temp = new ArrayList<>(numberoffields);
                for (int i = 1; i <= numberoffields; i++) {
                    String tempstr = rset.getString(i);
                    temp.add(tempstr);
                }
                mainList.add(temp);
                // The test runs after the row is added. With the default 5000, rows 1 to 5000 pass
                // and the 5001st throws CNMSGenericException. The finally block still closes
                // statement, result set and connection.
                if (index > _limit) {
                    throw new CNMSGenericException("Reading More than limited number of rows, try export instead !1");
                }
            }
        } catch (SQLException sqlException) {
            logger.log(Level.SEVERE, sqlException.getMessage());
            CNMSException exception = new CNMSDBException(sqlException.getMessage());
            throw exception;
        } finally {
            // The statement is closed before its result set. Closing a statement already closes
            // its result set, and a second close on a closed result set does nothing.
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
        // An empty result returns null instead of an empty list, so callers must test for null
        // before iterating.
        if (0 == index) {
            return null;
        }
        return mainList;
    }

    /**
     * Executes the SQL Statement against the database.
     *
     * @param sql Query to be executed.
     * @param totalrows integer
     * @return TableData object
     * @throws CNMSException
     */
    @Override
    public TableData readT(String sql, int totalrows) throws CNMSException {
        // Delegates with a null format; the three-argument form does not use dtFormat.
        return readT(sql, totalrows, null);
    }

    /**
     * Executes the SQL Statement against the database.
     *
     * @param sql Query to be executed.
     * @param totalrows integer
     * @param dtFormat DateFormat Specifier
     * @return TableData object
     * @throws CNMSException
     */
    @Override
    public TableData readT(String sql, int totalrows, String dtFormat) throws CNMSException {
        // The caller supplies the row count, and the array is sized to it. For example, totalrows
        // 3 against 5 rows copies the first 3. Against 2 rows, the third slot stays null while
        // rowCount still reads 3. No sqlMaxRows ceiling applies in this form.
        TableData tableData = new TableData();
        Statement stmt = null;
        ResultSet rset = null;
        // A null query returns null, not the empty TableData built above, and borrows no
        // connection.
        if (null == sql) {
            return null;
        }
        Connection conn = connect();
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
            logger.log(Level.FINE, "DatabaseManager:readTAll:: There are " + totalrows + " Records !");
            ResultSetMetaData resultSetMetaData = rset.getMetaData();
            // getColumnLabel gives the alias from the SELECT when one is given, and
            // getColumnTypeName gives the database's own type name, such as VARCHAR.
            String cols[] = new String[resultSetMetaData.getColumnCount()];
            String coltypes[] = new String[cols.length];
            for (int i = 1; i <= cols.length; i++) {
                cols[i - 1] = resultSetMetaData.getColumnLabel(i);
                coltypes[i - 1] = resultSetMetaData.getColumnTypeName(i);
            }
            tableData.setColumnNames(cols);
            tableData.setColumnTypes(coltypes);
            tableData.setColCount(cols.length);
            tableData.setRowCount(totalrows);
            // A negative totalrows makes this allocation throw NegativeArraySizeException, which
            // is not caught here; the finally block still releases the connection.
            String[][] mainList = new String[totalrows][];
            ResultSetMetaData rsmd = rset.getMetaData();
            int numberoffields = rsmd.getColumnCount();
            int index = 0;
            // next() is called before the index test, so once totalrows rows are copied the cursor
            // moves one row further and that row is discarded.
            while (rset.next() && index < totalrows) {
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
     * Executes the SQL Statement against the database.
     *
     * @param sql Query to be executed.
     * @param start integer
     * @param limit integer
     * @param totalRows integer
     * @return TableData object
     * @throws CNMSException
     */
    @Override
    public TableData readT(String sql, int start, int limit, int totalRows) throws CNMSException {
        // Delegates with a null format; the five-argument form only accepts dtFormat.
        return readT(sql, start, limit, totalRows, null);
    }

    /**
     * Executes the SQL Statement against the database.
     *
     * @param sql Query to be executed.
     * @param start integer - index from which to start the read operation
     * @param limit integer - total number of records to be read from given
     * start
     * @param rowcount integer - total number of records to be read from the
     * sql.
     * @param dtFormat - DateFormat Specifier
     * @return TableData object
     * @throws CNMSException
     */
    @Override
    public TableData readT(String sql, int start, int limit, int rowcount, String dtFormat) throws CNMSException {
        TableData tableData = new TableData();
        Statement stmt = null;
        ResultSet rset = null;
        if (null == sql) {
            return null;
        }
        // A rowcount of -1 asks for the count to be worked out here. The column list is taken as
        // the text between the first "select" and the first "from". If every comma-separated part
        // is a count(...) and there is no GROUP BY, the query is treated as an aggregate that
        // returns one row. For example "select count(*), count(id) from t" gives 1,
        // while "select id, count(*) from t group by id" falls through to a separate count query
        // built from the parsed SQL.
        if (-1 == rowcount) {
            // indexOf finds the first occurrence of each word. A column or table whose name
            // contains from, such as from_date, ends the column list early.
            int select_index = sql.toLowerCase().indexOf("select");
            int from_index = sql.toLowerCase().indexOf("from");
            String sql_cols = selectList(sql, select_index, from_index);
            int comma_index = sql_cols.indexOf(',');
            // A single select item with no comma that is a count means the query returns one row,
            // and no count query is needed.
            if (-1 == comma_index && isCount(sql_cols, sql)) {
                rowcount = 1;
            } else {
                String[] selectCols = sql_cols.split(",");
                boolean flag = true;
                for (String selectCol : selectCols) {
                    // One non-count item is enough to clear flag. Every item must be a count for
                    // the row count to be fixed at 1.
                    if (null != selectCol && !isCount(selectCol, sql)) {
                        flag = false;
                    }
                }
                if (flag) {
                    rowcount = 1;
                } else {
                    // SQLSelectAnalyzer parses the query into an SQLTree, and constructCountQuery
                    // turns that into counting SQL. getTotalRows runs it before this method
                    // borrows its own connection for the page.
                    SQLSelectAnalyzer analyzer = new SQLSelectAnalyzer(sql);
                    SQLTree sqlTree = analyzer.analyze();
                    String countsql = constructCountQuery(sqlTree);
                    rowcount = getTotalRows(countsql);
                }
            }
        }
        // The count is capped at the page size. For example, 120 matching rows with limit 50 gives
        // 50, which sizes the array below.
        if (rowcount > limit) {
            rowcount = limit;
        }
        String max_rows = sqlMaxRows;
        int _limit = 5000;
        if (null != max_rows) {
            try {
                _limit = Integer.parseInt(max_rows);
            } catch (NumberFormatException ex) {
            }
        }
        // The ceiling applies to the capped count. A 50-row page from a million-row query passes,
        // while limit 6000 over 6000 or more rows with the default 5000 throws before any
        // connection is borrowed.
        if (rowcount > _limit) {
            throw new CNMSGenericException("Reading More than limited number of rows, try export instead !1");
        }
        // _end only appears in the log line. Start 100 and limit 50 are logged as reading from >
        // 100 to < 151.
        int _start = start;
        int _end = start + limit + 1;
        logger.log(Level.FINE, "DatabaseManager:readTFew:: Reading " + limit + " records from > " + _start + " to < " + _end + " for given SQL : " + sql);
        Connection conn = connect();
        if (null != conn) {
            try {
                try {
                    // Uses MySQL's LIMIT offset, count form, with start as a zero-based offset;
                    // start 0, limit 50 returns the first 50 rows. The clause is appended as text,
                    // so sql must not already end in its own LIMIT or a semicolon.
                    String sql_query = sql + " limit " + _start + ", " + limit;
                    if (null == sql_query) {
                        conn.close();
                        return null;
                    }
                    long time_t = new Date().getTime();
                    logger.log(Level.FINE, "Start Time : " + time_t + " For query: " + sql);
                    stmt = conn.createStatement(ResultSet.TYPE_FORWARD_ONLY, ResultSet.CONCUR_READ_ONLY);
                    // The fetch size matches the page, so the driver can bring the whole page in
                    // one round trip.
                    stmt.setFetchSize(limit);
                    rset = stmt.executeQuery(sql_query);
                    time_t = new Date().getTime();
                    logger.log(Level.FINE, "End Time : " + time_t + " For query: " + sql);
                    logger.log(Level.FINE, "DatabaseManager:readTFew:: There are " + rowcount + "  Records !");
                    ResultSetMetaData resultSetMetaData = rset.getMetaData();
                    int totalCols = resultSetMetaData.getColumnCount();
                    String cols[] = new String[totalCols];
                    String coltypes[] = new String[totalCols];
                    tableData.setColCount(totalCols);
                    for (int j = 1; j <= totalCols; j++) {
                        cols[j - 1] = resultSetMetaData.getColumnLabel(j);
                        coltypes[j - 1] = resultSetMetaData.getColumnTypeName(j);
                    }
                    tableData.setColumnNames(cols);
                    tableData.setColumnTypes(coltypes);
                    // With a count of 0 the rows are not read: only column count, names and types
                    // are set, and setRowCount and setTableData are never called.
                    if (rowcount > 0) {
                        String[][] mainList = new String[rowcount][];
                        tableData.setRowCount(rowcount);
                        int index = 0;
                        // As in the other readT, next() runs before the index test, so reaching
                        // rowcount moves the cursor past one extra row.
                        while (rset.next() && index < rowcount) {
                            mainList[index] = new String[totalCols];
                            for (int ii = 1; ii <= totalCols; ii++) {
                                mainList[index][ii - 1] = rset.getString(ii);
                            }
                            index++;
                        }
                        // The row count is reset to the rows actually read, while the array keeps
                        // its rowcount length. For example, a derived 50 with only 20 rows left
                        // after the offset gives rowCount 20 and 30 null slots.
                        tableData.setRowCount(index);
                        tableData.setTableData(mainList);
                    }
                } catch (SQLException sqlException) {
                    logger.log(Level.SEVERE, sqlException.getMessage());
                    CNMSException exception = new CNMSDBException(sqlException.getMessage());
                    throw exception;
                }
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
     * Method to write SQL Statement against the database
     *
     * @param sql SQL Statement to be executed.
     * @return retval of type integer
     * @throws CNMSException
     */
    @Override
    public int write(String sql) throws CNMSException {
        // Delegates with a null format; the two-argument form does not use dtFormat.
        return write(sql, null);
    }

    /**
     * Method to write SQL Statement against the database
     *
     * @param sql SQL Statement to be executed.
     * @param dtFormat DateFormat Specifier
     * @return retval of type integer
     * @throws CNMSException
     */
    @Override
    public int write(String sql, String dtFormat) throws CNMSException {
        // Returns executeUpdate's affected-row count, which is 0 when no row matched and for
        // statements such as CREATE TABLE.
        int retval = 0;
        boolean flag = false;
        Connection conn = connect();
        if (null == conn) {
            CNMSException exception = new CNMSDBException("DatabaseManager:write:: Database Connection is NULL");
            throw exception;
        }
        Statement stmt = null;
        try {
            long time_t = new Date().getTime();
            logger.log(Level.FINE, "Start Time : " + time_t + " For query: " + sql);
            stmt = conn.createStatement();
            retval = stmt.executeUpdate(sql);
            time_t = new Date().getTime();
            logger.log(Level.FINE, "End Time : " + time_t + " For query: " + sql);
            flag = true;
            // Commit only when the connection has auto-commit off; otherwise the statement is
            // already committed.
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
     * Use this method for executing the Procedure.
     *
     * @param proc_code SQL Procedure code to be executed.
     * @return True or False
     * @throws CNMSException
     */
    @Override
    public boolean executeproc(String proc_code) throws CNMSException {
        // Delegates with a null format; the two-argument form does not use dtFormat.
        return executeproc(proc_code, null);
    }

    /**
     * Use this method for executing the Procedure.
     *
     * @param proc_code - Procedure call to be executed.
     * @param dtFormat - DateFormat Specifier
     * @return Returns 'true' if the execution was successful 'false', otherwise
     * @throws CNMSException
     */
    @Override
    public boolean executeproc(String proc_code, String dtFormat) throws CNMSException {
        // proc_code goes to prepareCall as-is with no parameters bound, so it must be a complete
        // call such as {call refresh_stats()}. Success means executeUpdate returned without an
        // exception; its update count is ignored.
        boolean retval = false;
        Connection conn = connect();
        CallableStatement stmt = null;
        Statement sessionStmt = null;
        if (null == conn) {
            CNMSException exception = new CNMSDBException("DatabaseManager:executeproc:: Database Connection is NULL");
            throw exception;
        }
        try {
            long time_t = new Date().getTime();
            logger.log(Level.FINE, "Start Time : " + time_t + " For query: " + proc_code);
            stmt = conn.prepareCall(proc_code);
            // No commit follows here, so work done by the procedure is made permanent only by
            // auto-commit or by the procedure itself.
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
     * Use this method for executing the Function. The first parameter of the
     * call is registered as a VARCHAR output parameter.
     *
     * @param proc_code - Function call to be executed
     * @return String value
     * @throws CNMSException
     */
    @Override
    public String executefunc(String proc_code) throws CNMSException {
        // Delegates with a null format; the two-argument form only logs dtFormat.
        return executefunc(proc_code, null);
    }

    /**
     * Use this method for executing the Function. The first parameter of the
     * call is registered as a VARCHAR output parameter.
     *
     * @param proc_code - Function call to be executed
     * @param dtFormat - DateFomat Specifier
     * @return String value
     * @throws CNMSException
     */
    @Override
    public String executefunc(String proc_code, String dtFormat) throws CNMSException {
        // Parameter 1 is registered as a VARCHAR output and no input is bound. proc_code must
        // therefore start with the return placeholder and take no other markers, as in {? = call
        // next_code()}.
        String retval = "";
        Connection conn = connect();
        CallableStatement cstmt = null;
        Statement sessionStmt = null;
        if (null == conn) {
            CNMSException exception = new CNMSDBException("DatabaseManager:executefunc:: Database Connection is NULL");
            throw exception;
        }
        // procName is used only to name the routine in this log line; the call itself uses the
        // full proc_code text.
        logger.log(Level.FINE, "DatabaseManager:executefunc::  Calling Procedure:- " + procName(proc_code));
        try {
            long time_t = new Date().getTime();
            logger.log(Level.FINE, "Start Time : " + time_t + " For query: " + proc_code);

            if (null != dtFormat) {
                // nls_date_format is an Oracle session setting that MySQL has not: the format is not
                // applied here, as in read and write
                logger.log(Level.FINE, "DatabaseManager:: date format not applied : " + dtFormat);
            }
            cstmt = conn.prepareCall(proc_code);
            cstmt.registerOutParameter(1, Types.VARCHAR);
            cstmt.execute();
            // The output is read after execute. A SQL NULL result becomes a null return, replacing
            // the initial empty string.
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
     * This method saves the data into the file system
     *
     * @param sql of the Select SQL
     * @param pagesize number of rows per page file
     * @return path of the first page file
     * @throws CNMSException
     */
    @Override
    public String saveXML(String sql, int pagesize) throws CNMSException {
        // Delegates with a null format; the three-argument form does not use dtForamat.
        return saveXML(sql, pagesize, null);
    }

    /**
     * This method saves the XML data into the file system
     *
     * @param sql of the select SQL
     * @param pagesize number of rows per page file
     * @param dtForamat DateFormat Specifier
     * @return path of the first page file
     * @throws CNMSException
     */
    @Override
    public String saveXML(String sql, int pagesize, String dtForamat) throws CNMSException {
        // Streams the whole query result into a new directory as XML files of pagesize rows each,
        // named page-1.xml, page-2.xml and so on. Returns the path of page-1.xml.
        Statement stmt = null;
        ResultSet rset = null;
        int pagenum = 1;
        if (null == sql) {
            return null;
        }
        int rowcount;
        // Same count derivation as the paged readT. Here the count fills the total-rows attribute
        // and decides whether any rows are written, and no sqlMaxRows ceiling is applied.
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
                if (null != selectCol && !isCount(selectCol, sql)) {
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

        // The directory name is the last 8 digits of the current time in milliseconds;
        // 1234567890123 gives 67890123. mkdir's result is not checked: if it fails, opening the
        // page file throws IOException, which becomes CNMSIOException.
        long time_stamp = new Date().getTime();
        String dirName = Long.toString(time_stamp);
        String basefile = xmlsavePath + "/" + dirName.substring(dirName.length() - 8, dirName.length());
        File baseDir = new File(basefile);
        baseDir.mkdir();
        String savepath = basefile + "/page-1.xml";
        try {
            String filename = basefile + "/page-" + Integer.toString(pagenum) + ".xml";
            FileOutputStream fos = new FileOutputStream(filename);
            // Every page, including the ones opened on rollover, is written in ISO-8859-1 with
            // indentation through the same serializer setup.
            OutputFormat outformat = new OutputFormat("XML", "ISO-8859-1", true);
            outformat.setIndent(true);
            XMLSerializer serializer = new XMLSerializer(fos, outformat);

            ContentHandler chandler = serializer.asContentHandler();

            chandler.startDocument();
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
            // Each page's table element carries the overall total-rows, the pagesize and its own
            // 1-based pageNum, so a reader of any page knows how many pages to expect.
            atts.addAttribute("total-rows", Integer.toString(rowcount));
            atts.addAttribute("pagesize", Integer.toString(pagesize));
            atts.addAttribute("pageNum", Integer.toString(pagenum));
            chandler.startElement("table", atts);
            // With a count of 0 the result set is not read, and page-1.xml holds an empty table
            // element.
            if (rowcount > 0) {
                ResultSetMetaData rsmd = rset.getMetaData();
                int numberoffields = rsmd.getColumnCount();
                String[] colNames = new String[numberoffields];
                for (int j = 1; j <= numberoffields; j++) {
                    colNames[j - 1] = rsmd.getColumnLabel(j);
                }
                int counter = 0;
                while (rset.next()) {
                    // Rollover happens only when another row arrives after counter reaches
                    // pagesize. With pagesize 100 and 250 rows, pages 1 and 2 hold 100 rows and
                    // page 3 holds 50, with no empty trailing page. With pagesize 0, page 1 is
                    // empty and every row gets its own page.
                    if (counter >= pagesize) {
                        // close the current page file and create a new one
                        pagenum++;
                        counter = 0;
                        // close Current File
                        chandler.endElement("table");
                        chandler.endDocument();
                        fos.close();
                        // New File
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
                    // atts is reused for every element and cleared first, so row and column
                    // elements carry no attributes left over from the table element.
                    atts.clear();
                    chandler.startElement("row", atts);
                    for (int i = 1; i <= numberoffields; i++) {
                        String colname = colNames[i - 1];
                        String value = rset.getString(i);
                        atts.clear();
                        // Each column becomes an element named by its column label, so labels must
                        // be valid XML names. An alias such as total count would not be one.
                        chandler.startElement(colname, atts);
                        // SQL NULL is written as the four-letter text NULL, so a reader cannot
                        // tell it apart from a column holding that string.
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
     * To write bunch of SQL's at one go.
     *
     * @param sqls - Array of SQLs
     * @return Returns 'true' if the execution was successful 'false', otherwise
     * @throws CNMSException
     */
    @Override
    public boolean writeBatch(String[] sqls) throws CNMSException {
        // Delegates with a null format; the two-argument form does not use dtFormat.
        return writeBatch(sqls, null);
    }

    /**
     * To write bunch of SQL's at one go.
     *
     * @param sqls - Array of SQLs
     * @param dtFormat - DateFormat Specifier
     * @return Returns 'true' if the execution was successful 'false', otherwise
     * @throws CNMSException
     */
    @Override
    public boolean writeBatch(String[] sqls, String dtFormat) throws CNMSException {
        // Runs all statements as one transaction on one connection: auto-commit off, every
        // statement added, one executeBatch, then a commit. An empty array runs an empty batch and
        // returns true.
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
            int[] result = stmt.executeBatch();
            // An entry reporting EXECUTE_FAILED rolls back the work and makes the result false;
            // the commit that follows then has nothing left to commit. A driver that stops at the
            // first failure throws BatchUpdateException instead, which is a SQLException and goes
            // to the catch block.
            for (int i = 0; i < result.length; i++) {
                if (result[i] == Statement.EXECUTE_FAILED) {
                    conn.rollback();
                    retval = false;
                }
            }
            conn.commit();
            // Auto-commit is switched back on before the connection returns to the pool, so the
            // next borrower gets the usual mode.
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
     * This method saves the data into the file system
     *
     * @param sql of the Select SQL
     * @param start index from which to start the read operation
     * @param limit number of records to be read from given start
     * @return path of the page file
     * @throws CNMSException
     */
    @Override
    public String saveXML(String sql, int start, int limit) throws CNMSException {
        // Delegates with a null format; the four-argument form only logs dtFormat.
        return saveXML(sql, start, limit, null);
    }

    /**
     * This method saves the XML data into the file system
     *
     * @param sql of the select SQL
     * @param start index from which to start the read operation
     * @param limit number of records to be read from given start
     * @param dtFormat DateFormat Specifier
     * @return path of the page file
     * @throws CNMSException
     */
    @Override
    public String saveXML(String sql, int start, int limit, String dtFormat) throws CNMSException {
        // Writes a single page file: the count derivation fills total-rows, then the query with
        // LIMIT start, limit is written into page-1.xml. That file's pagesize attribute holds
        // limit and its pageNum is always 1.
        Statement stmt = null;
        ResultSet rset = null;
        int pagenum = 1;
        if (null == sql) {
            return null;
        }
        int rowcount;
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
                if (null != selectCol && !isCount(selectCol, sql)) {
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

        long time_stamp = new Date().getTime();
        String dirName = Long.toString(time_stamp);
        String basefile = xmlsavePath + "/" + dirName.substring(dirName.length() - 8, dirName.length());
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
            logger.log(Level.FINE, "Start Time : " + time_t + " For query: " + sql);
            stmt = conn.createStatement(ResultSet.TYPE_FORWARD_ONLY, ResultSet.CONCUR_READ_ONLY);
            // The fetch size matches the requested page, so the driver can bring it in one round
            // trip.
            stmt.setFetchSize(limit);
            String sql_query;
            if (null != dtFormat) {
                // nls_date_format is an Oracle session setting that MySQL has not: the format is not
                // applied here, as in read and write
                logger.log(Level.FINE, "DatabaseManager:: date format not applied : " + dtFormat);
            }
            // Same appended MySQL LIMIT offset, count clause as in the paged readT, so sql must
            // not already carry its own LIMIT or a trailing semicolon.
            sql_query = sql + " limit " + start + ", " + limit;
            rset = stmt.executeQuery(sql_query);
            time_t = new Date().getTime();
            logger.log(Level.FINE, "End Time : " + time_t + " For query: " + sql);
            logger.log(Level.FINE, "DatabaseManager:read:: There are " + rowcount + "  Records !");

            atts.clear();
            atts.addAttribute("total-rows", Integer.toString(rowcount));
            atts.addAttribute("pagesize", Integer.toString(limit));
            atts.addAttribute("pageNum", Integer.toString(pagenum));
            chandler.startElement("table", atts);
            // The count is for the whole query and is not capped to limit. total-rows reports the
            // full size, while the file holds at most limit rows; rows are written only when that
            // full count is positive.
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
     * Returns the SQL expression for the current date of the database.
     *
     * @return SQL expression for the current date
     */
    @Override
    public String sysdate() {
        // Returned as SQL text for callers to embed in their statements. In MySQL, SYSDATE() gives
        // the time at which it is evaluated, not the time the statement started.
        return "SYSDATE()";
    }

    /**
     * Logs the DatabaseManager Info.
     */
    @Override
    public void printInfo() {
        // Logged at SEVERE so the block appears at any level chosen in the constructor.
        logger.log(Level.SEVERE, "********************************************");
        logger.log(Level.SEVERE, "    Printing DBManager Information ");
        logger.log(Level.SEVERE, "*******************************************");
        logger.log(Level.SEVERE, " Type : Oracle ");
        logger.log(Level.SEVERE, " Host : " + dbhost);
        logger.log(Level.SEVERE, " Port : " + dbport);
        logger.log(Level.SEVERE, " Name : " + dbname);
        logger.log(Level.SEVERE, " User : " + dbuser);
        logger.log(Level.SEVERE, " Password : ********");
        logger.log(Level.SEVERE, " MaxActive : " + maxActive);
        logger.log(Level.SEVERE, " MaxIdle : " + maxIdle);
        logger.log(Level.SEVERE, " InitSize : " + initSize);
        logger.log(Level.SEVERE, " MaxWait : " + maxWait);
        logger.log(Level.SEVERE, " SQLMaxRow : " + sqlMaxRows);
        logger.log(Level.SEVERE, " XMLSavePath : " + xmlsavePath);
        logger.log(Level.SEVERE, "*******************************************");
    }

    /**
     * Closes all the pool connections
     */
    @Override
    protected synchronized void close() {
        // Only the internal pool is closed; a JNDI source is left alone. datasource keeps its
        // reference, so a later connect() will not build a new pool.
        if (null != datasource) {
            datasource.close();
        }
    }

    /**
     * Return DateUtils instance
     *
     * @return DateUtils instance for the default date format
     */
    @Override
    public DateUtils getDateUtils() {
        // Delegates with the DDMMYYYYHH24MISS constant as the default format.
        return getDateUtils(DateFormat.DDMMYYYYHH24MISS);
    }

    /**
     * Return DateUtils instance
     *
     * @param dateFormat date format to use
     * @return DateUtils instance for the given date format
     */
    @Override
    public DateUtils getDateUtils(String dateFormat) {
        // A new MYSQLDateUtils is created on every call, so instances are not shared between
        // callers.
        return new MYSQLDateUtils(dateFormat);
    }

    /**
     * Returns the first column of the last row returned by the SQL.
     *
     * @param sql of the SQL to be executed.
     * @return String
     * @throws CNMSException
     */
    @Override
    public String readSeq(String sql) throws CNMSException {
        // Reads every row and keeps column 1 of the last one. Rows 7, 8 and 9 give 9; an empty
        // result or a null query gives null.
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
            long time_t = new Date().getTime();
            logger.log(Level.FINE, "Start Time : " + time_t + " For query: " + sql);
            stmt = conn.createStatement(ResultSet.TYPE_FORWARD_ONLY, ResultSet.CONCUR_READ_ONLY);
            rset = stmt.executeQuery(sql);
            time_t = new Date().getTime();
            logger.log(Level.FINE, "End Time : " + time_t + " For query: " + sql);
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
     * Executes the SQL Statement against the database.
     *
     * @param sql Query to be executed.
     * @param start index from which to start the read operation
     * @param limit total number of records to be read from given start
     * @return TableData object
     * @throws CNMSException
     */
    @Override
    public TableData readT(String sql, int start, int limit) throws CNMSException {
        // Passes -1 so the five-argument readT derives the row count itself before reading the
        // page.
        return readT(sql, start, limit, -1);
    }

    /**
     * Executes the SQL Statement against the database.
     *
     * @param sql Query to be executed.
     * @param start index from which to start the read operation
     * @param limit total number of records to be read from given start
     * @param dtFormat DateFormat Specifier
     * @return TableData object
     * @throws CNMSException
     */
    @Override
    public TableData readT(String sql, int start, int limit, String dtFormat) throws CNMSException {
        // Passes -1 as the row count so it is derived, and forwards dtFormat, which the
        // five-argument form does not use.
        return readT(sql, start, limit, -1, dtFormat);
    }

    @Override
    public Logger getLogger() {
        // Returns the instance's own logger, so a handler or level change made by a caller applies
        // to every later log line of this manager.
        return logger;
    }

}
