/*
 * Wraps one JDBC connection that is taken out of auto-commit mode when the object is built, so its
 * writes and reads form one unit of work that the caller ends with commit or rollback.
 * DatabaseManager.createTransaction builds it and registers it under its id. Commit and the
 * no-argument rollback restore auto-commit, close the connection and drop that registration, so
 * any later call runs on a closed connection. Savepoints let part of the work be undone while the
 * transaction stays open.
 */
package com.ralvovel.nms.csmp;

import com.ralvovel.nms.ConfigManager;
import com.ralvovel.nms.exceptions.CNMSDBException;
import com.ralvovel.nms.exceptions.CNMSException;
import com.ralvovel.nms.exceptions.CNMSGenericException;

import java.sql.Connection;
import java.sql.ResultSet;
import java.sql.ResultSetMetaData;
import java.sql.SQLException;
import java.sql.Savepoint;
import java.sql.Statement;
import java.util.ArrayList;
import java.util.Date;
import java.util.logging.Level;
import java.util.logging.Logger;

public class DatabaseTransaction {

    /**
     * The single connection that every call of this transaction uses. Commit and the no-argument
     * rollback close it.
     */
    private final Connection _connection;
    /**
     * Used only to remove the entry under _transID from the manager's transaction map when
     * resources are released.
     */
    private final DatabaseManager _parent;
    private final String _transID;
    /**
     * Receives the per-query timing logs and the read errors. Most other failures go to the
     * class's own logger instead.
     */
    private final java.util.logging.Logger logger;

    public DatabaseTransaction(Connection _conn, DatabaseManager dbmgr, String transid, Logger logger) {
        this._connection = _conn;
        this._parent = dbmgr;
        this._transID = transid;
        this.logger = logger;
        try {
            // With auto-commit off, each write stays pending until commit or rollback. A failure
            // here is only logged, and construction goes on.
            this._connection.setAutoCommit(false);
        } catch (SQLException ex) {
            Logger.getLogger(DatabaseTransaction.class.getName()).log(Level.SEVERE, null, ex);
        }
    }

    public int write(String sql) throws CNMSException {
        int retval = 0;

        boolean flag = false;
        // Even with no connection, the transaction is removed from its manager before the error is
        // thrown.
        if (null == _connection) {
            releaseResources();
            CNMSException exception = new CNMSDBException("DatabaseTransaction:write:: Database Connection is NULL");
            throw exception;
        }
        Statement stmt = null;
        try {
            long time_t = new java.util.Date().getTime();
            logger.log(Level.FINE, "Start Time : " + time_t + " For query: " + sql);

            stmt = _connection.createStatement();
            // The row count from executeUpdate is returned, but the change is not committed here.
            retval = stmt.executeUpdate(sql);

            time_t = new java.util.Date().getTime();
            logger.log(Level.FINE, "End Time : " + time_t + " For query: " + sql);
            flag = true;
        } catch (SQLException sqlException) {
            Logger.getLogger(DatabaseTransaction.class.getName()).log(Level.SEVERE, sqlException.getMessage());
            CNMSException exception = new CNMSDBException(sqlException.getMessage());
            throw exception;
        } finally {
            if (null != stmt) {
                try {
                    stmt.close();
                } catch (SQLException ex) {
                    Logger.getLogger(DatabaseTransaction.class.getName()).log(Level.SEVERE, ex.getMessage());
                }
            }
        }
        Logger.getLogger(DatabaseTransaction.class.getName()).log(Level.FINE, "DatabaseManager:write:: The Execution of Wrire Operation was " + ((flag == true) ? " Success" : " Failure"));
        return retval;
    }

    /**
     * Reads data from a table and returns an ArrayList with each Arraylist
     * element representing a row of selected data.
     *
     * @param sql The SQL string
     * @param dtFormat the date format
     * @return The main array list
     */
    public ArrayList<ArrayList<String>> read(String sql, String dtFormat) throws CNMSException {
        ArrayList<ArrayList<String>> mainList = null;

        Statement stmt = null;
        ResultSet rset = null;
        // A null query returns null without touching the connection.
        if (null == sql) {
            return null;
        }

        // The row cap comes from the SQL_MAX_ROWS setting. When that setting is missing or not a
        // whole number, the default of 5000 stays.
        String max_rows = ConfigManager.getValue("SQL_MAX_ROWS");
        int _limit = 5000;
        if (null != max_rows) {
            try {
                _limit = Integer.parseInt(max_rows);
            } catch (NumberFormatException ex) {
            }
        }

        Connection conn = _connection;
        if (null == conn) {
            CNMSException exception = new CNMSDBException("DatabaseManager:read:: Database Connection is NULL");
            throw exception;
        }

        logger.log(Level.FINE, "OracleDBManager read :: Got the Connection  : " + conn);


        int rows = 0;
        try {

            long time_t = new java.util.Date().getTime();
            logger.log(Level.FINE, "Start Time : " + time_t + " For query: " + sql);

            stmt = conn.createStatement(ResultSet.TYPE_FORWARD_ONLY, ResultSet.CONCUR_READ_ONLY);
            // Asks the driver to fetch 100 rows per round trip.
            stmt.setFetchSize(100);
            if (null != dtFormat) {
                // This Oracle session setting stays on the connection for every later statement of
                // the transaction, not only this query. Quotes in the format are doubled so it
                // stays one SQL literal.
                stmt.execute("alter session set nls_date_format='" + dtFormat.replace("'", "''") + "'");
            }
            rset = stmt.executeQuery(sql);
            time_t = new java.util.Date().getTime();
            logger.log(Level.FINE, "End Time : " + time_t + " For query: " + sql);
            String tempstr;

            mainList = new ArrayList<ArrayList<String>>();
            ResultSetMetaData rsmd = rset.getMetaData();
            int numberoffields = rsmd.getColumnCount();
            while (rset.next()) {
                ArrayList<String> temp = new ArrayList<String>(numberoffields);
                for (int i = 1; i <= numberoffields; i++) {
                    // Every column is read as text, so dates come out in the session's date
                    // format.
                    tempstr = rset.getString(i);
                    temp.add(tempstr);
                }
                mainList.add(temp);
                rows++;
                // The check runs after the add. With the default cap of 5000, rows 1 to 5000 are
                // kept, and reading a 5001st row throws and discards everything read.
                if (rows > _limit) {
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
                    for (StackTraceElement selem : ex.getStackTrace()) {
                        logger.log(Level.SEVERE, selem.getClassName() + " : " + selem.getFileName() + " : " + selem.getMethodName() + " : " + selem.getLineNumber());
                    }
                    logger.log(Level.SEVERE, ex.getMessage());
                }
            }
            if (null != rset) {
                try {
                    rset.close();
                } catch (SQLException ex) {
                    for (StackTraceElement selem : ex.getStackTrace()) {
                        logger.log(Level.SEVERE, selem.getClassName() + " : " + selem.getFileName() + " : " + selem.getMethodName() + " : " + selem.getLineNumber());
                    }
                    logger.log(Level.SEVERE, ex.getMessage());
                }
            }
        }
        // A query with no rows gives null, not an empty list, so callers must check for null.
        if (0 == rows) {
            return null;
        }
        return mainList;
    }

    /**
     * This function performs the commit() operation on current member value
     * transaction
     */
    public void commit() throws CNMSException {
        try {
            _connection.commit();
            // A successful commit ends the transaction: the connection is closed and the id no
            // longer resolves through the manager.
            releaseResources();
        } catch (SQLException ex) {
            Logger.getLogger(DatabaseTransaction.class.getName()).log(Level.SEVERE, null, ex);
            // A commit that fails ends the transaction as well: its work is rolled back, the
            // connection released, and the caller told.
            rollback();
            throw new CNMSDBException(ex.getMessage());
        }
    }

    /**
     * This function performs the rollback() operation on current member value
     * transaction
     */
    public void rollback() {
        try {
            // The connection is released only if the rollback itself succeeds. A failed rollback
            // is only logged, which leaves the connection open and the transaction registered.
            _connection.rollback();
            releaseResources();
        } catch (SQLException ex) {
            Logger.getLogger(DatabaseTransaction.class.getName()).log(Level.SEVERE, null, ex);
        }
    }

    /**
     * This function performs the rollback() operation for the specified object
     * of member value transaction
     */
    public void rollback(Savepoint savepoint) {
        try {
            // The work before the savepoint stays, and the transaction goes on to its commit or
            // rollback.
            _connection.rollback(savepoint);
        } catch (SQLException ex) {
            // A failed partial rollback is only logged, so the caller cannot tell it from a
            // success.
            Logger.getLogger(DatabaseTransaction.class.getName()).log(Level.SEVERE, null, ex);
        }
    }

    /**
     * Hands the connection back to its pool in auto-commit mode, closes it and removes this
     * transaction from its manager.
     */
    private void releaseResources() {
        // All steps share one try. If restoring auto-commit or closing fails, the later steps,
        // including removal from the manager, are skipped and the error is only logged.
        try {
            if (null != _connection) {
                _connection.setAutoCommit(true);
                _connection.close();
            }
            if (null != _parent) {
                _parent.clearTransaction(_transID);
            }
        } catch (SQLException ex) {
            Logger.getLogger(DatabaseTransaction.class.getName()).log(Level.SEVERE, null, ex);
        }
    }

    /**
     * This function returns an object of type savepoint that represents the
     * save point in transaction
     *
     * @return svpnt save point
     */
    public Savepoint setSavePoint() {
        Savepoint svpnt = null;
        try {
            // On failure the error is only logged and null is returned.
            svpnt = _connection.setSavepoint();
        } catch (SQLException ex) {
            Logger.getLogger(DatabaseTransaction.class.getName()).log(Level.SEVERE, null, ex);
        }
        return svpnt;
    }

    /**
     * This function creates a save point and returns the object of type
     * savepoint
     *
     * @param _saveptname save point name
     * @return svpnt savepoint
     */
    public Savepoint setSavePoint(String _saveptname) {
        Savepoint svpnt = null;
        try {
            // As with the unnamed savepoint, a failure gives null and only a log entry.
            svpnt = _connection.setSavepoint(_saveptname);
        } catch (SQLException ex) {
            Logger.getLogger(DatabaseTransaction.class.getName()).log(Level.SEVERE, null, ex);
        }
        return svpnt;
    }
}
