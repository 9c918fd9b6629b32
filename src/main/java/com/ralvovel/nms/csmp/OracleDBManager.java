/*
 * Serves an Oracle database to the rest of the program: each operation borrows a connection from
 * connect, optionally sets the session date format, runs its SQL, converts the rows, and closes
 * statement, result set and connection in a finally block. connect prefers a JNDI datasource named
 * in the settings; otherwise it builds a Tomcat JDBC pool once, lazily, from host, port and
 * service name. Results come back as lists of string rows, TableData grids, single strings, or XML
 * files written page by page under the configured save path. The read paths enforce a row ceiling
 * taken from sqlMaxRows. The paged reads and XML exports wrap the caller's SQL in a rownum window
 * and, when no count is given, estimate the total with a count heuristic or a separate count
 * query. Each instance logs to its own file, named with a random five-digit id.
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
 * Instance state is the fixed settings plus the lazily built pool and the logger. connect,
 * readSeq, sysdate and close synchronize on the instance, so a readSeq call holds the monitor
 * while it also borrows its connection.
 */
public class OracleDBManager extends DatabaseManager {

	/**
	 * Host, port and service name feed the pool URL; connect uses the internal pool only when all
	 * three are non-null.
	 */
	private final String dbhost;
	private final String dbport;
	private final String dbname;
	private final String dbuser;
	private final String dbpass;
	/**
	 * Name looked up under java:comp/env by connect; when null, the JNDI path is skipped entirely.
	 */
	private final String _datasource;
	/**
	 * Pool sizes and wait time are kept as strings and parsed in initDatasource; null or
	 * non-numeric text falls back to 20, 10, 10 and -1 respectively.
	 */
	private final String maxActive;
	private final String maxIdle;
	private final String initSize;
	private final String maxWait;
	/**
	 * Row ceiling for the read paths, parsed on each call; null or non-numeric text means 5000.
	 */
	private final String sqlMaxRows;
	/**
	 * Parent directory for the per-call folders written by both saveXML variants.
	 */
	private final String xmlsavePath;
	/**
	 * Built on first need by connect and closed by close; it stays null while a JNDI datasource
	 * supplies every connection.
	 */
	private DataSource datasource = null;
	protected MyLoggerImpl logger;

	/**
	 * Stores the settings as given without validating them; only the logger is set up here, and
	 * the pool waits until connect first needs it.
	 */
	public OracleDBManager(String dbhost, String dbport, String dbname,
			String dbuser, String dbpass, String _datasource, String maxActive,
			String maxIdle, String initSize, String maxWait, String sqlMaxRows,
			Level loglevel, String xmlsavepath) {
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
		// Draws random longs until one is non-negative, so its decimal text starts with a digit
		// rather than a minus sign; for 8345129934 the id becomes 83451.
		long ranlong;
		for (ranlong = ThreadLocalRandom.current().nextLong(); ranlong < 0; ranlong = ThreadLocalRandom.current().nextLong()) {
		}
		// The id tells instances apart in the log file name, e.g.
		// ORACLEDBManager_<dbname>_<dbuser>_83451.log.
		String logid = ranlong + "";
		logid = logid.substring(0, 5);
		logger = new MyLoggerImpl(logid);
		// Log files go under SQL_SAVE_PATH when it is configured, otherwise under /tmp/.
		String logdir = "/tmp/";
		if (null != ConfigManager.getValue("SQL_SAVE_PATH")) {
			logdir = ConfigManager.getValue("SQL_SAVE_PATH");
		}
		// If the handler cannot be created, the error is logged through the handler-less logger
		// and setLevel is skipped, so the logger keeps whatever level it already had.
		try {
			FileHandler fhandle = new FileHandler(logdir
					+ "/ORACLEDBManager_" + dbname + "_" + dbuser + "_" + logid
					+ ".log");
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
	public UUID insertAndGetAutoIncrementID(String sql)
			throws CNMSException {
		throw new UnsupportedOperationException("Not supported yet.");
	}
	
	
	@Override
	public UUID insertAndGetAutoIncrementID(String sql, String dtFormat)
			throws CNMSException {
		throw new UnsupportedOperationException("Not supported yet.");
	}

	/**
	 * Renders each record on one line: date, time, source class, source method, level, the name of
	 * the thread doing the formatting, then the message. Record parameters are not substituted,
	 * since only getMessage is used.
	 */
	protected class MyFormatter extends Formatter {

		/**
		 * The {0,date} and {0,time} patterns both read argument 0, so one Date supplies both
		 * parts.
		 */
		private final MessageFormat messageFormat = new MessageFormat(
				"{0,date}, {0,time} {1} {2}: {3} [{4}] {5}\n");

		@Override
		public String format(LogRecord record) {
			Object[] arguments = new Object[6];
			arguments[0] = new Date(record.getMillis());
			arguments[1] = record.getSourceClassName();
			arguments[2] = record.getSourceMethodName();
			arguments[3] = record.getLevel();
			arguments[4] = Thread.currentThread().getName();
			arguments[5] = record.getMessage();
			return messageFormat.format(arguments);
		}
	}

	/**
	 * Builds the Tomcat JDBC pool from the stored settings; this only configures the pool object,
	 * and connections are opened when the pool first hands one out.
	 */
	public void initDatasource() {
		PoolProperties p = new PoolProperties();
		String drivermode = "thin";

		// Any value of USE_OCI, even an empty one, switches the driver mode. With host db1, port
		// 1521 and name ORCL, the thin URL is jdbc:oracle:thin:@db1:1521/ORCL.
		String ociEnv = System.getenv("USE_OCI");
		if (null != ociEnv) {
			drivermode = "oci";
		}
		String url = "jdbc:oracle:" + drivermode + ":@" + dbhost + ":" + dbport + "/" + dbname;

		p.setUrl(url);
		p.setDriverClassName("oracle.jdbc.driver.OracleDriver");
		p.setUsername(dbuser);
		p.setPassword(dbpass);
		p.setJmxEnabled(false);
		// Connections are validated with a trivial query on borrow and while idle, but at most
		// once per 60 000 ms per connection because of the validation interval.
		p.setTestWhileIdle(true);
		p.setTestOnBorrow(true);
		p.setValidationQuery("SELECT 1 from dual");
		p.setTestOnReturn(false);
		p.setValidationInterval(60 * 1000);
		// Idle connections older than 60 s become eligible for eviction; the evictor runs every 30
		// s and examines 4 connections per run.
		p.setMinEvictableIdleTimeMillis(60 * 1000);
		p.setTimeBetweenEvictionRunsMillis(30 * 1000);
		p.setNumTestsPerEvictionRun(4);
		// Abandoned-connection removal uses a timeout in seconds, 900 here, and logs the borrowing
		// stack trace when it reclaims a connection.
		p.setRemoveAbandonedTimeout(15 * 60);
		p.setLogAbandoned(true);
		p.setRemoveAbandoned(true);
		p.setConnectionProperties("oracle.jdbc.ReadTimeout=3600000"); //1 Hour
		// Defaults used when the stored string is null or fails to parse. Each parse below is
		// tried separately, so one bad value does not affect the others.
		int _maxActive = 20;
		int _maxIdle = 10;
		int _initSize = 10;
		int _maxWait = -1;

		String s_maxActive = (null == maxActive) ? "20" : maxActive;
		String s_maxIdle = (null == maxIdle) ? "10" : maxIdle;
		String s_initSize = (null == initSize) ? "10" : initSize;
		String s_maxWait = (null == maxWait) ? "-1" : maxWait;

		// Abandoned connections are reclaimed only once 75 % of maxActive is in use; connections
		// held longer than 300 s are logged as suspect.
		p.setAbandonWhenPercentageFull(75);
		p.setSuspectTimeout(300);
		// ConnectionState caches connection attributes, StatementFinalizer closes statements left
		// open when a connection is returned, and ResetAbandonedTimer restarts the abandon timer
		// on each use.
		p.setJdbcInterceptors(
				"org.apache.tomcat.jdbc.pool.interceptor.ConnectionState;"
				+ "org.apache.tomcat.jdbc.pool.interceptor.StatementFinalizer;org.apache.tomcat.jdbc.pool.interceptor.ResetAbandonedTimer");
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

		// Min idle equals max idle, so the pool tries to keep maxIdle connections open, 10 by
		// default, even when they are unused.
		p.setMinIdle(_maxIdle);
		datasource = new DataSource();
		datasource.setPoolProperties(p);
	}

	/**
	 * Tries the JNDI datasource first, then the internal pool. Each failure text is accumulated
	 * into one message, so the thrown CNMSDBException can explain both paths.
	 */
	@Override
	protected synchronized Connection connect() throws CNMSException {
		Connection connection = null;
		String exceptionMsg = "";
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
		// flag records that the JNDI attempt produced an error, so the final message carries the
		// datasource warning even if the pool path then fails for another reason.
		boolean flag = false;
		if (!"".equals(exceptionMsg)) {
			flag = true;
		}

		// The pool path needs host, port and name; if any is missing, the settings hint is
		// appended instead.
		if (null == connection) {
			if ((null != dbhost) && (null != dbport) && (null != dbname)) {
				try {
					// The method already holds the instance monitor, so this nested block
					// re-enters it; together they ensure only one pool is built.
					synchronized (this) {
						if (datasource == null) {
							initDatasource();
						}
					}
					if (null != datasource) {
						// A pooled connection returns here directly and skips the FINE log at the
						// end.
						return datasource.getConnection();
					}
				} catch (SQLException ex) {
					// This is an assignment, not an append: a pool failure replaces any JNDI text,
					// though the prefix chosen by flag still shows that JNDI failed.
					exceptionMsg = ex.getMessage();
					logger.log(Level.SEVERE, ex.getMessage());
				}
			} else {
				exceptionMsg += "No Database related information present...Check Settings";
			}
		}

		// Example: a JNDI name that fails with a naming error, with no host configured, yields '
		// Error getting database connection :  Datasource defined Wrongly : ' followed by the
		// naming message and 'No Database related information present...Check Settings'.
		if (null == connection) {
			String Msg = "";
			if (flag) {
				Msg = " Datasource defined Wrongly : ";
			}
			Msg += exceptionMsg;
			CNMSException exception = new CNMSDBException(" Error getting database connection : " + Msg);
			throw exception;
		}
		logger.log(Level.FINE, "DatabaseManager:Connect:: Connection created!! : " + connection);
		return connection;
	}

	/**
	 * A null date format leaves the session's date format untouched.
	 */
	@Override
	public ArrayList<ArrayList<String>> read(String sql)
			throws CNMSException {
		return read(sql, null);
	}

	/**
	 * Reads every row of the result as strings, one list per row with columns in select order; SQL
	 * NULLs stay as null entries.
	 */
	@Override
	public ArrayList<ArrayList<String>> read(String sql, String dtFormat)
			throws CNMSException {
		ArrayList<ArrayList<String>> mainList = null;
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
		Connection conn = connect();
		if (null == conn) {
			CNMSException exception = new CNMSDBException("DatabaseManager:read:: Database Connection is NULL");
			throw exception;
		}
		logger.log(Level.FINE, "OracleDBManager read :: Got the Connection  : " + conn);
		int rows = 0;
		try {
			long time_t = new java.util.Date().getTime();
			logger.log(Level.FINE, "Start Time : " + time_t + " For query: " + sql);
			// Forward-only, read-only cursor with a 10 000-row fetch size and a one-hour timeout,
			// which JDBC takes in seconds.
			stmt = conn.createStatement(ResultSet.TYPE_FORWARD_ONLY, ResultSet.CONCUR_READ_ONLY);
			stmt.setFetchSize(10000);
			stmt.setQueryTimeout(60 * 60);
			// The format is spliced into an ALTER SESSION statement, which sets how DATE columns
			// are rendered by getString in this connection's session.
			if (null != dtFormat) {
				stmt.execute("alter session set nls_date_format='" + dtFormat + "'");
			}
			rset = stmt.executeQuery(sql);
			time_t = new java.util.Date().getTime();
			logger.log(Level.FINE, "End Time : " + time_t + " For query: " + sql);

			mainList = new ArrayList<>();

			ResultSetMetaData rsmd = rset.getMetaData();
			int numberoffields = rsmd.getColumnCount();
			while (rset.next()) {
				ArrayList<String> temp = new ArrayList<>(numberoffields);
				for (int i = 1; i <= numberoffields; i++) {
					String tempstr = rset.getString(i);
					temp.add(tempstr);
				}
				mainList.add(temp);
				// The check runs after the row is stored. With a limit of 5000, 5000 rows pass and
				// the 5001st throws CNMSGenericException, which still runs the finally block on
				// its way out.
				if (++rows > _limit) {
					throw new CNMSGenericException("Reading More than limited number of rows, try export instead !1");
				}
			}
		} catch (SQLException sqlException) {
			for (StackTraceElement selem : sqlException.getStackTrace()) {
				logger.log(Level.SEVERE, selem.getClassName() + " : " + selem.getFileName() + " : " + selem.getMethodName() + " : " + selem.getLineNumber());
			}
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
				logger.log(Level.FINE, "OracleDBManager read :: Closing the Connection  : " + conn);
				conn.close();
				logger.log(Level.FINE, "DatabaseManager:read:: Connection Relesed!!");
			} catch (SQLException ex) {
				logger.log(Level.SEVERE, ex.getMessage());
			}
		}
		// An empty result yields null, not an empty list, so callers must test for null.
		if (0 == rows) {
			return null;
		}
		return mainList;
	}

	/**
	 * Runs a query and returns the first column of its last row as a string, or null when there
	 * are no rows; calls on one instance run one at a time.
	 */
	@Override
	public synchronized String readSeq(String sql)
			throws CNMSException {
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
		logger.log(Level.FINE, "OracleDBManager readSeq :: Got the Connection  : " + conn);
		try {
			long time_t = new java.util.Date().getTime();
			logger.log(Level.FINE, "Start Time : " + time_t + " For query: " + sql);
			stmt = conn.createStatement(ResultSet.TYPE_FORWARD_ONLY, ResultSet.CONCUR_READ_ONLY);
			stmt.setQueryTimeout(60 * 60);
			rset = stmt.executeQuery(sql);
			time_t = new java.util.Date().getTime();
			logger.log(Level.FINE, "End Time : " + time_t + " For query: " + sql);

			while (rset.next()) {
				nextid = rset.getString(1);
			}

		} catch (SQLException sqlException) {
			for (StackTraceElement selem : sqlException.getStackTrace()) {
				logger.log(Level.SEVERE, selem.getClassName() + " : " + selem.getFileName() + " : " + selem.getMethodName() + " : " + selem.getLineNumber());
			}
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
				logger.log(Level.FINE, "OracleDBManager readSeq :: Closing the Connection  : " + conn);
				conn.close();
				logger.log(Level.FINE, "DatabaseManager:read:: Connection Relesed!!");
			} catch (SQLException ex) {
				logger.log(Level.SEVERE, ex.getMessage());
			}
		}
		return nextid;
	}

	@Override
	public TableData readT(String sql, int totalRows)
			throws CNMSException {
		return readT(sql, totalRows, null);

	}

	/**
	 * Reads up to totalRows rows into a TableData whose row count is totalRows as given. The
	 * caller supplies the count, so the limit check happens before any connection is taken.
	 */
	@Override
	public TableData readT(String sql, int totalRows, String dtFormat)
			throws CNMSException {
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
		// For example, with the default ceiling of 5000, a totalRows of 5001 is rejected without
		// running the query.
		if (totalRows > _limit) {
			throw new CNMSGenericException("Reading More than limited number of rows, try export instead !1");
		}
		Connection conn = connect();
		if (null == conn) {
			CNMSException exception = new CNMSDBException("DatabaseManager:readTAll:: Database Connection is NULL");
			throw exception;
		}
		logger.log(Level.FINE, "OracleDBManager readTAll :: Got the Connection  : " + conn);
		try {
			long time_t = new java.util.Date().getTime();
			logger.log(Level.FINE, "Start Time : " + time_t + " For query: " + sql);
			stmt = conn.createStatement(ResultSet.TYPE_FORWARD_ONLY, ResultSet.CONCUR_READ_ONLY);
			stmt.setFetchSize(10000);
			stmt.setQueryTimeout(60 * 60);
			if (null != dtFormat) {
				stmt.execute("alter session set nls_date_format='" + dtFormat + "'");
			}
			rset = stmt.executeQuery(sql);
			time_t = new java.util.Date().getTime();
			logger.log(Level.FINE, "End Time : " + time_t + " For query: " + sql);

			logger.log(Level.FINE, "DatabaseManager:readTAll:: There are " + totalRows + "  Records !");

			ResultSetMetaData resultSetMetaData = rset.getMetaData();

			// Labels include aliases, and the type array holds the driver's type name for each
			// column in the same order.
			String[] cols = new String[resultSetMetaData.getColumnCount()];
			String[] coltypes = new String[resultSetMetaData.getColumnCount()];
			for (int i = 1; i <= cols.length; i++) {
				cols[i - 1] = resultSetMetaData.getColumnLabel(i);
				coltypes[i - 1] = resultSetMetaData.getColumnTypeName(i);
			}
			tableData.setColumnNames(cols);
			tableData.setColumnTypes(coltypes);
			tableData.setColCount(cols.length);
			tableData.setRowCount(totalRows);
			// There is one slot per expected row. If the query returns fewer rows than totalRows,
			// the remaining slots stay null while the row count still reports totalRows.
			String[][] mainList = new String[totalRows][];
			ResultSetMetaData rsmd = rset.getMetaData();
			int numberoffields = rsmd.getColumnCount();
			// rset.next() is evaluated before the index test, so once totalRows rows are stored,
			// one more row may be advanced over but is never stored.
			for (int index = 0; rset.next() && index < totalRows; index++) {
				mainList[index] = new String[numberoffields];
				for (int i = 1; i <= numberoffields; i++) {
					String tempstr = rset.getString(i);
					mainList[index][i - 1] = tempstr;
				}

			}
			tableData.setTableData(mainList);
		} catch (SQLException sqlException) {
			for (StackTraceElement selem : sqlException.getStackTrace()) {
				logger.log(Level.SEVERE, selem.getClassName() + " : " + selem.getFileName() + " : " + selem.getMethodName() + " : " + selem.getLineNumber());
			}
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
				logger.log(Level.FINE, "OracleDBManager readTAll :: Closing the Connection  : " + conn);
				conn.close();
				logger.log(Level.FINE, "DatabaseManager:readTAll:: Connection Relesed!!");
			} catch (SQLException ex) {
				logger.log(Level.SEVERE, ex.getMessage());
			}
		}

		return tableData;
	}

	@Override
	public TableData readT(String sql, int start, int limit, int totalRows) throws
			CNMSException {
		return readT(sql, start, limit, totalRows, null);
	}

	/**
	 * Returns one page: rows start+1 to start+limit of the query. A totalRows of -1 makes the
	 * method work out the count itself first.
	 */
	@Override
	public TableData readT(String sql, int start, int limit, int totalRows, String dtFormat)
			throws CNMSException {
		TableData tableData = new TableData();
		Statement stmt = null;
		ResultSet rset = null;
		if (null == sql) {
			return null;
		}
		if (-1 == totalRows) {
			// The heuristic looks at the text between the first "select" and the first "from". If
			// every column is a count(...) without GROUP BY, the result is taken to be a single
			// row, so no count query is run. For example, "select count(*) from t" gives 1, while
			// "select a, count(*) from t group by a" goes to the analyzer.
			int select_index = sql.toLowerCase().indexOf("select");
			int from_index = sql.toLowerCase().indexOf("from");
			String sql_cols = selectList(sql, select_index, from_index);
			int comma_index = sql_cols.indexOf(',');
			if ((-1 == comma_index) && isCount(sql_cols, sql)) {
				totalRows = 1;
			} else {
				String selectCols[] = sql_cols.split(",");
				boolean flag = true;
				for (String selectCol : selectCols) {
					if ((null != selectCol) && (!isCount(selectCol, sql))) {
						flag = false;
					}
				}
				if (flag) {
					totalRows = 1;
				} else {
					// For anything else, the analyzer parses the SQL, constructCountQuery builds a
					// count query from the tree, and getTotalRows runs it, costing one extra
					// database round trip before the page is read.
					SQLSelectAnalyzer analyzer = new SQLSelectAnalyzer(sql);
					SQLTree sqlTree = analyzer.analyze();
					String countsql = constructCountQuery(sqlTree);
					totalRows = getTotalRows(countsql);
				}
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
		// Only the page size is checked against the ceiling here, not the total, so a 100 000-row
		// result can still be paged 50 rows at a time.
		if (limit > _limit) {
			throw new CNMSGenericException("Reading More than limited number of rows, try export instead ! " + limit + " , " + _limit);
		}
		// Example: start 20 and limit 10 give _end 31, so the inner query keeps rownum 1 to 30 and
		// the outer filter r > 20 leaves rows 21 to 30.
		int _start = start;
		int _end = start + limit + 1;

		logger.log(Level.FINE, "DatabaseManager:readTFew:: Reading " + limit + " records from > " + _start + " to < " + _end + " for given SQL : " + sql);

		Connection conn = connect();
		logger.log(Level.FINE, "OracleDBManager readTFew :: Got the Connection  : " + conn);
		if (null != conn) {
			try {
				// rownum is captured as column r inside the inner query, since a plain rownum > n
				// filter at the same level matches nothing; the outer select then skips the first
				// start rows.
				String sql_query = "select * from ( select a.*, rownum r from (" + sql + ") a where rownum < " + Integer.toString(_end) + ") where r > " + Integer.toString(_start);
				// When the whole result fits the page, the query runs unwrapped and all of it is
				// read.
				if (totalRows <= limit) {
					// With the unwrapped query, start is ignored: for totalRows 8, limit 10 and
					// start 20, the 8 rows are returned from the first one.
					sql_query = sql;
					logger.log(Level.FINE, "Total RowCount and _limit are Same :  " + totalRows + " Resetting Query " + sql_query);
				}
				long time_t = new java.util.Date().getTime();
				logger.log(Level.FINE, "Start Time : " + time_t + " For query: " + sql_query);
				stmt = conn.createStatement(ResultSet.TYPE_FORWARD_ONLY, ResultSet.CONCUR_READ_ONLY);
				// The fetch size equals the page size, so the driver is asked for the whole page
				// in one fetch.
				stmt.setFetchSize(limit);
				stmt.setQueryTimeout(60 * 60);
				if (null != dtFormat) {
					stmt.execute("alter session set nls_date_format='" + dtFormat + "'");
				}
				rset = stmt.executeQuery(sql_query);
				time_t = new java.util.Date().getTime();
				logger.log(Level.FINE, "End Time : " + time_t + " For query: " + sql_query);
				logger.log(Level.FINE, "DatabaseManager:readTFew:: There are " + totalRows + "  Records !");
				ResultSetMetaData resultSetMetaData = rset.getMetaData();
				int totalCols = resultSetMetaData.getColumnCount();
				// The wrapped query adds the trailing r column, which is dropped from the count
				// here and restored when the unwrapped query ran. Because r is last, columns 1 to
				// totalCols are exactly the caller's columns.
				totalCols--;
				if (totalRows <= limit) {
					totalCols++;
				}
				String[] cols = new String[totalCols];
				String[] coltypes = new String[totalCols];
				tableData.setColCount(totalCols);
				for (int j = 1; j <= totalCols; j++) {
					cols[j - 1] = resultSetMetaData.getColumnLabel(j);
					coltypes[j - 1] = resultSetMetaData.getColumnTypeName(j);
				}
				tableData.setColumnNames(cols);
				tableData.setColumnTypes(coltypes);
				// With a limit of zero or less, no rows are read and no row data is set, leaving
				// only column names and types.
				if (limit > 0) {
					// The array always has limit slots; the row count is later corrected to the
					// number actually filled, so trailing slots may be null.
					String[][] mainList = new String[limit][];
					tableData.setRowCount(limit);
					int index = 0;
					while (rset.next()) {
						// The break caps the page even if the unwrapped query returns more rows
						// than the estimated totalRows.
						if (index < limit) {
							mainList[index] = new String[totalCols];
							for (int ii = 1; ii <= totalCols; ii++) {
								mainList[index][ii - 1] = rset.getString(ii);
							}
							index++;
						} else {
							break;
						}
					}
					tableData.setRowCount(index);
					tableData.setTableData(mainList);
				}
			} catch (SQLException sqlException) {
				for (StackTraceElement selem : sqlException.getStackTrace()) {
					logger.log(Level.SEVERE, selem.getClassName() + " : " + selem.getFileName() + " : " + selem.getMethodName() + " : " + selem.getLineNumber());
				}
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
					logger.log(Level.FINE, "OracleDBManager readTFew :: Closing the Connection  : " + conn);
					conn.close();
					logger.log(Level.FINE, "DatabaseManager:readTFew:: Connection Relesed!!");
				} catch (SQLException ex) {
					logger.log(Level.SEVERE, ex.getMessage());
				}
			}
		}

		return tableData;
	}

	@Override
	public int write(String sql) throws CNMSException {
		return write(sql, null);
	}

	/**
	 * Runs one data-changing or DDL statement and returns executeUpdate's count, which is 0 for
	 * DDL.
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
		logger.log(Level.FINE, "OracleDBManager write :: Got the Connection  : " + conn);
		Statement stmt = null;
		try {
			long time_t = new java.util.Date().getTime();
			logger.log(Level.FINE, "Start Time : " + time_t + " For query: " + sql);
			stmt = conn.createStatement();
			stmt.setQueryTimeout(60 * 60);
			if (null != dtFormat) {
				stmt.execute("alter session set nls_date_format='" + dtFormat + "'");
			}
			retval = stmt.executeUpdate(sql);
			time_t = new java.util.Date().getTime();
			logger.log(Level.FINE, "End Time : " + time_t + " For query: " + sql);
			// flag is set before commit, but a failing commit throws from the catch block, so the
			// closing log line is reached only after a successful commit.
			flag = true;
			conn.commit();
		} catch (SQLException sqlException) {
			for (StackTraceElement selem : sqlException.getStackTrace()) {
				logger.log(Level.SEVERE, selem.getClassName() + " : " + selem.getFileName() + " : " + selem.getMethodName() + " : " + selem.getLineNumber());
			}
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
				logger.log(Level.FINE, "OracleDBManager write :: Closing the Connection  : " + conn);
				conn.close();
				logger.log(Level.FINE, "DatabaseManager:write:: Connection Relesed!!");
			} catch (SQLException ex) {
				logger.log(Level.SEVERE, ex.getMessage());
			}
		}

		logger.log(Level.FINE, "DatabaseManager:write:: The Execution of Write Operation was "
				+ (flag ? " Success" : " Failure") + " For SQL : " + sql + "  Retval : " + retval);

		return retval;
	}

	@Override
	public boolean executeproc(String proc_code) throws CNMSException {
		return executeproc(proc_code, null);
	}

	/**
	 * Calls a stored procedure through a CallableStatement built from proc_code as given. No
	 * parameters are bound, so any arguments must be literal in the call text.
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
		logger.log(Level.FINE, "DatabaseManager:executeproc::  Calling Procedure:- "
				+ procName(proc_code));
		try {
			long time_t = new java.util.Date().getTime();
			logger.log(Level.FINE, "Start Time : " + time_t + " For query: " + proc_code);
			// The date format runs on its own short-lived statement before the call is prepared,
			// so it applies to the same session the procedure then uses.
			if (null != dtFormat) {
				Statement dtFormatstmt = conn.createStatement();
				dtFormatstmt.setQueryTimeout(60 * 60);
				dtFormatstmt.execute("alter session set nls_date_format='" + dtFormat + "'");
				try {
					dtFormatstmt.close();
				} catch (SQLException ex) {
					logger.log(Level.SEVERE, ex.getMessage());
					CNMSException exception = new CNMSDBException(ex.getMessage());
					throw exception;
				}
			}
			// A normal return always yields true; every SQL failure is rethrown as CNMSDBException
			// instead of returning false.
			stmt = conn.prepareCall(proc_code);
			stmt.executeUpdate();
			time_t = new java.util.Date().getTime();
			logger.log(Level.FINE, "End Time : " + time_t + " For query: " + proc_code);
			retval = true;
		} catch (SQLException sqlException) {
			for (StackTraceElement selem : sqlException.getStackTrace()) {
				logger.log(Level.SEVERE, selem.getClassName() + " : " + selem.getFileName() + " : " + selem.getMethodName() + " : " + selem.getLineNumber());
			}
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
		logger.log(Level.FINE, "DatabaseManager:executeproc:: The Execution of Procedure call was "
				+ (retval ? " Success" : " Failure"));
		return retval;
	}

	@Override
	public String executefunc(String proc_code) throws CNMSException {
		return executefunc(proc_code, null);
	}

	/**
	 * Calls a function whose result is bound to the first placeholder, as in {? = call f(...)},
	 * and returns it as a string; a SQL NULL result comes back as null.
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
		logger.log(Level.FINE, "DatabaseManager:executefunc::  Calling Procedure:- "
				+ procName(proc_code));
		try {
			long time_t = new java.util.Date().getTime();
			logger.log(Level.FINE, "Start Time : " + time_t + " For query: " + proc_code);
			if (null != dtFormat) {
				Statement dtFormatstmt = conn.createStatement();
				dtFormatstmt.setQueryTimeout(60 * 60);
				dtFormatstmt.execute("alter session set nls_date_format='" + dtFormat + "'");
				try {
					dtFormatstmt.close();
				} catch (SQLException ex) {
					logger.log(Level.SEVERE, ex.getMessage());
					CNMSException exception = new CNMSDBException(ex.getMessage());
					throw exception;
				}
			}
			cstmt = conn.prepareCall(proc_code);
			// Parameter 1 is registered as VARCHAR, so the call text must put its first ? on the
			// result or on an OUT argument.
			cstmt.registerOutParameter(1, Types.VARCHAR);
			cstmt.execute();
			retval = cstmt.getString(1);
			time_t = new java.util.Date().getTime();
			logger.log(Level.FINE, "End Time : " + time_t + " For query: " + proc_code);
		} catch (SQLException sqlException) {
			for (StackTraceElement selem : sqlException.getStackTrace()) {
				logger.log(Level.SEVERE, selem.getClassName() + " : " + selem.getFileName() + " : " + selem.getMethodName() + " : " + selem.getLineNumber());
			}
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
		logger.log(Level.FINE, "DatabaseManager:executefunc:: The Execution of Function call was " + retval);
		return retval;
	}

	@Override
	public String saveXML(String sql, int pagesize) throws
			CNMSException {
		return saveXML(sql, pagesize, null);
	}

	/**
	 * Writes the whole result as XML pages of at most pagesize rows each under a new folder, and
	 * returns the path of page-1.xml.
	 */
	@Override
	public String saveXML(String sql, int pagesize, String dtFormat) throws
			CNMSException {
		Statement stmt = null;
		ResultSet rset = null;
		int rowcount;
		int pagenum = 1;
		if (null == sql) {
			return null;
		}
		// The same count heuristic as the paged readT fills rowcount. That value goes into every
		// page's total-rows attribute and decides whether rows are written at all.
		int select_index = sql.toLowerCase().indexOf("select");
		int from_index = sql.toLowerCase().indexOf("from");
		String sql_cols = selectList(sql, select_index, from_index);
		int comma_index = sql_cols.indexOf(',');
		if ((-1 == comma_index) && isCount(sql_cols, sql)) {
			rowcount = 1;
		} else {
			String selectCols[] = sql_cols.split(",");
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
		// The folder name is the last 8 digits of the current time in milliseconds; for example,
		// 1234567890123 gives 67890123.
		long time_stamp = new java.util.Date().getTime();
		String dirName = Long.toString(time_stamp);
		String basefile = xmlsavePath + "/" + dirName.substring(dirName.length() - 8, dirName.length());
		File baseDir = new File(basefile);
		baseDir.mkdir();
		String savepath = basefile + "/page-1.xml";
		try {
			try {
				String filename = basefile + "/page-" + Integer.toString(pagenum) + ".xml";
				FileOutputStream fos = new FileOutputStream(filename);
				// Output is indented XML declared as ISO-8859-1.
				OutputFormat outformat = new OutputFormat("XML", "ISO-8859-1", true);
				outformat.setIndent(true);
				XMLSerializer serializer = new XMLSerializer(fos, outformat);

				ContentHandler chandle = serializer.asContentHandler();
				chandle.startDocument();
				AttributesImpl atts = new AttributesImpl();
				long time_t = new java.util.Date().getTime();
				logger.log(Level.FINE, "Start Time : " + time_t + " For query: " + sql);
				stmt = conn.createStatement(ResultSet.TYPE_FORWARD_ONLY, ResultSet.CONCUR_READ_ONLY);
				stmt.setFetchSize(pagesize);
				stmt.setQueryTimeout(60 * 60);
				if (null != dtFormat) {
					stmt.execute("alter session set nls_date_format='" + dtFormat + "'");
				}
				rset = stmt.executeQuery(sql);
				time_t = new java.util.Date().getTime();
				logger.log(Level.FINE, "End Time : " + time_t + " For query: " + sql);
				logger.log(Level.FINE, "DatabaseManager:read:: There are " + rowcount + "  Records !");

				atts.clear();
				// Attributes are reused, so clear() before each element keeps earlier attributes
				// from leaking onto later elements.
				atts.addAttribute("total-rows", Integer.toString(rowcount));
				atts.addAttribute("pagesize", Integer.toString(pagesize));
				atts.addAttribute("pageNum", Integer.toString(pagenum));

				chandle.startElement("table", atts);
				// A rowcount of 0 skips the loop, so the page holds an empty table element even if
				// the query itself returns rows.
				if (rowcount > 0) {
					ResultSetMetaData rsmd = rset.getMetaData();
					int numberoffields = rsmd.getColumnCount();
					String[] colNames = new String[numberoffields];
					for (int j = 1; j <= numberoffields; j++) {
						colNames[j - 1] = rsmd.getColumnLabel(j);
					}
					int counter = 0;
					while (rset.next()) {
						// Rollover happens when a row arrives while the current page is full. With
						// pagesize 100 and 250 rows, page-1 and page-2 hold 100 rows each and
						// page-3 holds 50. A pagesize of 0 puts every row in its own new file and
						// leaves page-1 empty.
						if (counter >= pagesize) {
							pagenum = pagenum + 1;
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
							// counter has just been reset to 0, so this branch runs on every
							// rollover and requests a garbage collection once per new page.
							if (counter % 100 == 0) {//invoking garbage collection
								System.gc();
							}
						}
						atts.clear();
						chandle.startElement("row", atts);
						for (int i = 1; i <= numberoffields; i++) {
							String colname = colNames[i - 1];
							String value = rset.getString(i);
							atts.clear();
							// Each column becomes an element named by its label, so labels must be
							// usable as XML element names. SQL NULL is written as the text NULL,
							// the same as a stored string NULL.
							chandle.startElement(colname, atts);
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
				for (StackTraceElement selem : sqlException.getStackTrace()) {
					logger.log(Level.SEVERE, selem.getClassName() + " : " + selem.getFileName() + " : " + selem.getMethodName() + " : " + selem.getLineNumber());
				}
				logger.log(Level.SEVERE, sqlException.getMessage());
				CNMSException exception = new CNMSDBException(sqlException.getMessage());
				throw exception;
			} catch (IOException ex) {
				logger.log(Level.SEVERE, ex.getMessage());
				throw new CNMSIOException(ex.getMessage());
			} catch (CNMSGenericException ex) {
				logger.log(Level.SEVERE, ex.getMessage());
				throw ex;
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
				logger.log(Level.FINE, "DatabaseManager:read:: Connection Relesed!!");
			} catch (SQLException ex) {
				logger.log(Level.SEVERE, ex.getMessage());
			}
		}
		// Only the first page's path is returned; later pages sit beside it as page-2.xml,
		// page-3.xml and so on.
		return savepath;
	}

	@Override
	public boolean writeBatch(String[] sqls) throws
			CNMSException {
		return writeBatch(sqls, null);
	}

	/**
	 * Sends all statements as one JDBC batch in a single transaction and returns true once it
	 * commits.
	 */
	@Override
	public boolean writeBatch(String[] sqls, String dtFormat) throws
			CNMSException {
		boolean retval = true;
		Connection conn = connect();
		if (null == conn) {
			CNMSException exception = new CNMSDBException("Batch Write :: Database Connection is NULL");
			throw exception;
		}
		Statement stmt = null;
		try {
			// Auto-commit is switched off so the batch commits or rolls back as a unit. It is
			// switched back on before the connection is closed, so the next borrower gets the
			// usual mode.
			conn.setAutoCommit(false);
			stmt = conn.createStatement();
			stmt.setQueryTimeout(60 * 60);
			if (null != dtFormat) {
				stmt.execute("alter session set nls_date_format='" + dtFormat + "'");
			}
			for (String sql : sqls) {
				stmt.addBatch(sql);
			}
			int[] result = stmt.executeBatch();
			// Entries the driver marks EXECUTE_FAILED are only logged with their SQL, matched by
			// index; the batch is still committed.
			for (int i = 0; i < result.length; i++) {
				if (result[i] == Statement.EXECUTE_FAILED) {
					logger.log(Level.SEVERE, "Failed to write sql : " + sqls[i]);
				}
			}

			conn.commit();
			conn.setAutoCommit(true);
		} catch (SQLException sqlException) {
			// On a SQLException, the whole batch is rolled back and auto-commit is restored; a
			// failure there is logged, and the original error is still thrown.
			try {
				conn.rollback();
				conn.setAutoCommit(true);
			} catch (SQLException ex) {
				logger.log(Level.SEVERE, null, ex);
			}
			retval = false;
			logger.log(Level.SEVERE, null, sqlException);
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
		logger.log(Level.FINE, "DBManager:writeBatch:: The Execution of Batch Operation "
				+ "was " + (retval ? " Success" : " Failure"));
		return retval;
	}

	@Override
	public String saveXML(String sql, int start, int limit) throws
			CNMSException {
		return saveXML(sql, start, limit, null);
	}

	/**
	 * Writes one XML file holding rows start+1 to start+limit, using the same rownum window as the
	 * paged readT, and returns its path.
	 */
	@Override
	public String saveXML(String sql, int start, int limit, String dtFormat) throws
			CNMSException {
		Statement stmt = null;
		ResultSet rset = null;
		int rowcount;
		int pagenum = 1;
		if (null == sql) {
			return null;
		}
		int select_index = sql.toLowerCase().indexOf("select");
		int from_index = sql.toLowerCase().indexOf("from");
		String sql_cols = selectList(sql, select_index, from_index);
		int comma_index = sql_cols.indexOf(',');
		if ((-1 == comma_index) && isCount(sql_cols, sql)) {
			rowcount = 1;
		} else {
			String selectCols[] = sql_cols.split(",");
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
		int _start = start;
		int _end = start + limit + 1;
		Connection conn = connect();
		if (null == conn) {
			CNMSException exception = new CNMSDBException("DatabaseManager:read:: Database Connection is NULL");
			throw exception;
		}
		long time_stamp = new java.util.Date().getTime();
		String dirName = Long.toString(time_stamp);
		String basefile = xmlsavePath + "/" + dirName.substring(dirName.length() - 8, dirName.length());
		File baseDir = new File(basefile);
		baseDir.mkdir();
		String savepath = basefile + "/page-1.xml";
		try {
			try {
				String filename = basefile + "/page-" + Integer.toString(pagenum) + ".xml";
				FileOutputStream fos = new FileOutputStream(filename);
				OutputFormat outformat = new OutputFormat("XML", "ISO-8859-1", true);
				outformat.setIndent(true);
				XMLSerializer serializer = new XMLSerializer(fos, outformat);

				ContentHandler chandle = serializer.asContentHandler();
				chandle.startDocument();
				AttributesImpl atts = new AttributesImpl();
				long time_t = new java.util.Date().getTime();
				logger.log(Level.FINE, "Start Time : " + time_t + " For query: " + sql);
				stmt = conn.createStatement(ResultSet.TYPE_FORWARD_ONLY, ResultSet.CONCUR_READ_ONLY);
				stmt.setQueryTimeout(60 * 60);
				stmt.setFetchSize(limit);

				if (null != dtFormat) {
					stmt.execute("alter session set nls_date_format='" + dtFormat + "'");
				}
				// The query is always wrapped here, so the extra r column is part of the metadata,
				// and each row element also carries that row number as a child element.
				String sql_query = "select * from ( select a.*, rownum r from (" + sql + ") a where rownum < " + Integer.toString(_end) + ") where r > " + Integer.toString(_start);
				rset = stmt.executeQuery(sql_query);
				time_t = new java.util.Date().getTime();
				logger.log(Level.FINE, "End Time : " + time_t + " For query: " + sql);
				logger.log(Level.FINE, "DatabaseManager:read:: There are " + rowcount + "  Records !");

				atts.clear();
				atts.addAttribute("total-rows", Integer.toString(rowcount));
				// pagesize carries limit and pageNum is always 1, while total-rows is the full
				// count, not the number of rows in this window.
				atts.addAttribute("pagesize", Integer.toString(limit));
				atts.addAttribute("pageNum", Integer.toString(pagenum));

				chandle.startElement("table", atts);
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
				for (StackTraceElement selem : sqlException.getStackTrace()) {
					logger.log(Level.SEVERE, selem.getClassName() + " : " + selem.getFileName() + " : " + selem.getMethodName() + " : " + selem.getLineNumber());
				}
				logger.log(Level.SEVERE, sqlException.getMessage());
				CNMSException exception = new CNMSDBException(sqlException.getMessage());
				throw exception;
			} catch (IOException ex) {
				logger.log(Level.SEVERE, ex.getMessage());
				throw new CNMSIOException(ex.getMessage());
			} catch (CNMSGenericException ex) {
				logger.log(Level.SEVERE, ex.getMessage());
				throw ex;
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
				logger.log(Level.FINE, "DatabaseManager:read:: Connection Relesed!!");
			} catch (SQLException ex) {
				logger.log(Level.SEVERE, ex.getMessage());
			}
		}
		return savepath;
	}

	/**
	 * Returns Oracle's current-date keyword as SQL text for callers to splice into statements.
	 */
	@Override
	public synchronized String sysdate() {
		return "sysdate";
	}

	/**
	 * Logged at SEVERE so the settings appear at any logger level short of OFF; the password shows
	 * only as asterisks, or as null when unset.
	 */
	@Override
	public void printInfo() {
		logger.log(Level.SEVERE, "********************************************");
		logger.log(Level.SEVERE, "    Printing DBManager Information ");
		logger.log(Level.SEVERE, "*******************************************");
		logger.log(Level.SEVERE, " Type : Oracle ");
		logger.log(Level.SEVERE, " Host : " + dbhost);
		logger.log(Level.SEVERE, " Port : " + dbport);
		logger.log(Level.SEVERE, " Name : " + dbname);
		logger.log(Level.SEVERE, " User : " + dbuser);
		logger.log(Level.SEVERE, " Password : " + (null == dbpass ? null : "********"));
		logger.log(Level.SEVERE, " MaxActive : " + maxActive);
		logger.log(Level.SEVERE, " MaxIdle : " + maxIdle);
		logger.log(Level.SEVERE, " InitSize : " + initSize);
		logger.log(Level.SEVERE, " MaxWait : " + maxWait);
		logger.log(Level.SEVERE, " SQLMaxRow : " + sqlMaxRows);
		logger.log(Level.SEVERE, " XMLSavePath : " + xmlsavePath);
		logger.log(Level.SEVERE, "*******************************************");
	}

	/**
	 * close(true) on the Tomcat pool closes all of its connections, including ones still borrowed.
	 */
	@Override
	protected synchronized void close() {
		if (null != datasource) {
			datasource.close(true);
		}

	}

	/**
	 * Reads the internal pool's counters, so it needs the pool to have been built by
	 * initDatasource or by a first connect on the pool path; otherwise datasource is null.
	 */
	public void printCurrentState() {
		logger.info("*************************");
		logger.log(Level.INFO, "Current Active : " + datasource.getActive());
		logger.log(Level.INFO, "Current Idle   : " + datasource.getIdle());
		logger.log(Level.INFO, "Current Size   : " + datasource.getSize());
		logger.info("*************************");
	}

	@Override
	public DateUtils getDateUtils() {
		return getDateUtils(DateFormat.DDMMYYYYHH24MISS);

	}

	/**
	 * Each call builds a new OracleDateUtils for the given format.
	 */
	@Override
	public DateUtils getDateUtils(String dateFormat) {
		return new OracleDateUtils(dateFormat);
	}

	/**
	 * Passing -1 as totalRows makes the five-argument readT derive the count before reading the
	 * page.
	 */
	@Override
	public TableData readT(String sql, int start, int limit)
			throws CNMSException {
		return readT(sql, start, limit, -1);

	}

	@Override
	public TableData readT(String sql, int start, int limit, String dtFormat)
			throws CNMSException {
		return readT(sql, start, limit, -1, dtFormat);
	}

	/**
	 * Returns the per-instance logger, whose file handler and level were set in the constructor.
	 */
	@Override
	public Logger getLogger() {
		return logger;
	}

}
