package com.ralvovel.nms.csmp;

import com.ralvovel.nms.SQLSelectStmt;
import com.ralvovel.nms.SQLTree;
import com.ralvovel.nms.TableData;
import com.ralvovel.nms.exceptions.CNMSDBException;
import com.ralvovel.nms.exceptions.CNMSException;
import com.ralvovel.nms.exceptions.CNMSGenericException;

import java.sql.Connection;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;
import java.util.logging.Level;
import java.util.logging.Logger;

/**
 * Base for database back ends. Subclasses supply the connection, reads, writes and date helpers.
 * This class keeps the open transactions by id, counts query rows and builds count queries.
 */
public abstract class DatabaseManager {

    /**
     * Open transactions by id. createTransaction adds entries. DatabaseTransaction removes its own
     * entry through clearTransaction once it commits, rolls back or releases its connection.
     */
    protected Map<String, DatabaseTransaction> transactionMap = new HashMap<String, DatabaseTransaction>(1);

    /**
     * Creates a Database Connection Connection
     *
     * @return The JDBC Connection OBject
     */
    protected abstract Connection connect() throws CNMSException;

    public abstract ArrayList<ArrayList<String>> read(String sql) throws CNMSException;

    public abstract ArrayList<ArrayList<String>> read(String sql, String dtFormat) throws CNMSException;

    public abstract TableData readT(String sql, int maxRows) throws CNMSException;

    public abstract TableData readT(String sql, int maxRows, String dtFormat) throws CNMSException;

    public abstract TableData readT(String sql, int startRow, int maxRows) throws CNMSException;

    public abstract TableData readT(String sql, int startRow, int maxRows, String dtFormat) throws CNMSException;

    /**
     * Returns a Member Value TableData with the
     * columnNames,Data,MetaData,IconData.
     *
     * @param sql The Sql string
     * @param startRow The starting row no
     * @param maxRows maximum number of rows to return
     * @param rowCount The expected number of rows to return
     * @return return the returnTable
     */
    public abstract TableData readT(String sql, int startRow, int maxRows, int rowCount) throws CNMSException;

    public abstract TableData readT(String sql, int startRow, int maxRows, int rowCount, String dtFormat) throws CNMSException;

    public abstract int write(String sql) throws CNMSException;

    public abstract int write(String sql, String dtFormat) throws CNMSException;

    public abstract java.util.UUID insertAndGetAutoIncrementID(String sql) throws CNMSException;

    public abstract java.util.UUID insertAndGetAutoIncrementID(String sql, String sequenceName) throws CNMSException;

    public abstract boolean executeproc(String procName) throws CNMSException;

    public abstract boolean executeproc(String procName, String params) throws CNMSException;

    public abstract String executefunc(String procName) throws CNMSException;

    public abstract String executefunc(String procName, String params) throws CNMSException;

    /**
     * Returns a Xml string with the columnNames,Data,MetaData,IconData as the
     * sub nodes
     *
     * @param sql The sql string
     * @return Return the return message
     */
    public abstract String saveXML(String sql, int maxRows) throws CNMSException;

    /**
     * Returns a Xml string with the columnNames,Data,MetaData,IconData as the
     * sub nodes
     *
     * @param sql The sql string
     * @param dtFormat format in which date to be displayed
     * @return Return the return message
     */
    public abstract String saveXML(String sql, int maxRows, String dtFormat) throws CNMSException;

    /**
     * Returns a Xml string with the columnNames,Data,MetaData,IconData as the
     * sub nodes
     *
     * @param sql The sql string
     * @param startRow starting row number
     * @param maxRows maximum number of rows to return
     * @return Return the return message
     */
    public abstract String saveXML(String sql, int maxRows, int startRow) throws CNMSException;

    /**
     * Returns a Xml string with the columnNames,Data,MetaData,IconData as the
     * sub nodes
     *
     * @param sql The SQL string
     * @param startRow starting row number
     * @param maxRows maximum number of rows to return
     * @param dtFormat format in which date to be displayed
     * @return Return the return message
     */
    public abstract String saveXML(String sql, int maxRows, int startRow, String dtFormat) throws CNMSException;

    public abstract boolean writeBatch(String[] sql) throws CNMSException;

    public abstract boolean writeBatch(String[] sql, String dtFormat) throws CNMSException;

    public abstract DateUtils getDateUtils();

    public abstract DateUtils getDateUtils(String dtforamt);

    /**
     *
     * @return it return the current date.
     */
    public abstract String sysdate();

    /**
     * Runs the given count query and returns the sum of the first column
     * over all returned rows.
     *
     * @param Sql the count query
     * @return the total row count
     */
    public int getTotalRows(String Sql) throws CNMSException {
        // Logs through the subclass logger.
        return getTotalRows(Sql, this.getLogger());
    }

    /**
     * Runs the given count query on a new connection and returns the sum of
     * the first column over all returned rows.
     *
     * @param Sql the count query
     * @return the total row count
     */
    private int getTotalRows(String Sql, Logger logger) throws CNMSException {
        Statement stmt = null;
        ResultSet rset = null;
        // Each call opens its own connection, separate from any transaction, and closes it in the
        // finally block whether or not the query fails.
        Connection conn = connect();
        if (null == conn) {
            CNMSException exception = new CNMSDBException("DatabaseManager:readTAll:: Database Connection is NULL");
            throw exception;
        }

        logger.log(Level.FINE, "DatabaseManager getTotalRows :: Got the connection : " + conn);

        int totalRows = 0;

        try {

            long time_t = new java.util.Date().getTime();
            logger.log(Level.FINE, "Start Time : " + time_t + " For query: " + Sql);

            stmt = conn.createStatement();

            rset = stmt.executeQuery(Sql);

            // Adds up the first column of every row, so a count query that returns one row per
            // branch gives the total; rows 3 and 4 give 7. No rows gives 0.
            while (rset.next()) {
                totalRows += rset.getInt(1);
            }

            time_t = new java.util.Date().getTime();
            logger.log(Level.FINE, "End Time : " + time_t + " For query: " + Sql);

        } catch (SQLException sqlException) {
            for (StackTraceElement selem : sqlException.getStackTrace()) {
                logger.log(Level.SEVERE, selem.getClassName() + " : " + selem.getFileName() + " : " + selem.getMethodName() + " : " + selem.getLineNumber());
            }
            logger.log(Level.SEVERE, sqlException.getMessage());
            logger.log(Level.SEVERE, Sql);
            CNMSException exception = new CNMSDBException(sqlException.getMessage());
            throw exception;
        } finally {
            // Each close has its own try, so a failure closing one resource still lets the others
            // close. Close errors are only logged.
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
            try {
                logger.log(Level.FINE, "DatabaseManager getTotalRows :: Closing the connection : " + conn);
                conn.close();
                logger.log(Level.FINE, "DatabaseManager:getTotalRows:: Connection Relesed!!");
            } catch (SQLException ex) {
                for (StackTraceElement selem : ex.getStackTrace()) {
                    logger.log(Level.SEVERE, selem.getClassName() + " : " + selem.getFileName() + " : " + selem.getMethodName() + " : " + selem.getLineNumber());
                }
                logger.log(Level.SEVERE, ex.getMessage());
            }


        }

        return totalRows;

    }


    protected abstract void close();

    /**
     * DatabaseTransaction calls this after closing its connection. An unknown id changes nothing.
     */
    protected void clearTransaction(String transid) {
        transactionMap.remove(transid);
    }

    /**
     * Returns null for an id that was never created or has already been committed, rolled back or
     * released.
     */
    public DatabaseTransaction getTransaction(String transid) {
        return transactionMap.get(transid);
    }

    public abstract Logger getLogger();


    public abstract String readSeq(String seqName) throws CNMSException;


    public String createTransaction() throws CNMSException {
        Logger logger = this.getLogger();
        Date date = new Date();

        String transID = "";
        // The 17-character timestamp, to the millisecond, goes after the 36-character UUID string.
        SimpleDateFormat time_t = new SimpleDateFormat("yyyyMMddHHmmssSSS");
        String id = time_t.format(date);

        transID += UUID.randomUUID().toString();

        transID += id;
        // Of the 53 characters, this keeps the last 29: the final 12 hex digits of the UUID
        // followed by the timestamp.
        transID = transID.substring(24);


        // Opens a new connection that the transaction holds with autocommit off. The caller must
        // later commit or roll back through getTransaction(id), or the connection stays open and
        // the entry stays in the map.
        DatabaseTransaction dbtrans = new DatabaseTransaction(this.connect(), this, transID, logger);

        transactionMap.put(transID, dbtrans);
        return transID;

    }

    public abstract void printInfo();

    /**
     * The select list of a query: its text between "select" and "from". A select without FROM
     * yields one row, so its list is taken for a count, as a list of count(...) columns is.
     */
    protected static String selectList(String sql, int select_index, int from_index) {
        return -1 == from_index ? "count(*)" : sql.substring(select_index + 6, from_index);
    }

    /**
     * The procedure a call text names, for the log: the text from index 7 up to the first '(', or
     * the whole text of a call without arguments.
     */
    protected static String procName(String proc_code) {
        int paren = proc_code.indexOf('(');
        return paren >= 7 ? proc_code.substring(7, paren) : proc_code;
    }

    /**
     * Whether a select column makes a one-row query: a count(...) in a query without GROUP BY.
     */
    protected static boolean isCount(String column, String sql) {
        return column.trim().toLowerCase().startsWith("count(") && !sql.toLowerCase().contains(" group by ");
    }

    /**
     * Builds a count query from the parsed select statements of the given
     * SQL tree.
     *
     * @param tree the parsed query
     * @return the count query string
     */
    protected static String constructCountQuery(SQLTree tree) throws CNMSException {
        String tempq = null;
        boolean grpby = false;
        boolean isUnionExist = false;
        try {
            StringBuilder retSqlString = new StringBuilder(200);
            List<SQLSelectStmt> stmts = tree.getSelectStmts();
            for (SQLSelectStmt stmt : stmts) {
                if (null != stmt.getGroupByClause()) {
                    // counted below as the whole query
                    grpby = true;
                }
                retSqlString.append("select count(*) as cnt ");

                List<String> tables = stmt.getTables();
                retSqlString.append(" from ");
                // Needs at least one table. An empty list throws, and the error ends up as
                // CNMSGenericException.
                retSqlString.append(tables.get(0));
                for (int i = 1; i < tables.size(); i++) { //FROM
                    retSqlString.append(" , ");
                    retSqlString.append(tables.get(i));
                }

                // A where list that is present but empty also throws here.
                if (null != stmt.getWhereConditions()) {
                    //WHERE
                    retSqlString.append(" WHERE ");
                    List<String> wheres = stmt.getWhereConditions();
                    retSqlString.append(wheres.get(0));
                    for (int i = 1; i < wheres.size(); i++) {
                        retSqlString.append(" AND ");
                        retSqlString.append(wheres.get(i));
                    }
                }

                if (null != stmt.getGroupByClause()) {
                    retSqlString.append(" GROUP BY ");
                    retSqlString.append(stmt.getGroupByClause());
                }

                // The operator belongs after this statement so that the next select joins onto it.
                if (stmt.isNextIntersect()) {
                    retSqlString.append(" intersect ");
                }
                if (stmt.isNextMinus()) {
                    retSqlString.append(" minus ");
                }
                if (stmt.isNextUnion()) {
                    retSqlString.append(" union ");
                    isUnionExist = true;
                }
                if (stmt.isNextUnionAll()) {
                    retSqlString.append(" union all ");
                    isUnionExist = true;
                }
            }

            tempq = retSqlString.toString();
            // Groups, and statements joined by union, intersect or minus, are counted as the rows
            // of the whole query, as Report.getTotalRows does: their counts do not add up.
            if (grpby || stmts.size() > 1) {
                tempq = "select count(*) from (" + Report.constructQueryWithoutOrder(tree) + ") xyz";
            }
        } catch (Exception ex) {
            throw new CNMSGenericException(ex.getMessage());
        }
        return tempq;
    }


}
