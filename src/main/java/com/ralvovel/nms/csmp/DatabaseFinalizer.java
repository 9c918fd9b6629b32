/*
 * Wraps an existing DatabaseManager so that whoever holds the wrapper can close that manager and
 * do nothing else. close is forwarded to the wrapped manager. Every other override, from connect,
 * reads, writes and procedure calls to XML export, sequences, date helpers, sysdate, info and
 * logging, throws UnsupportedOperationException. The wrapper can therefore stand wherever a
 * DatabaseManager is expected, but only closing works through it.
 */
package com.ralvovel.nms.csmp;

import com.ralvovel.nms.TableData;
import com.ralvovel.nms.exceptions.CNMSException;

import java.sql.Connection;
import java.util.ArrayList;
import java.util.UUID;
import java.util.logging.Logger;

/**
 Wraps another database manager only so that its connection can be closed.
 Every other operation is unsupported.
 */
public class DatabaseFinalizer extends DatabaseManager {

    /**
     * Set once by the constructor and never reassigned; it is package-private, so classes in this
     * package can reach it directly.
     */
    DatabaseManager mydb;

    /**
     * dbmgr is not checked, so a null manager is accepted here and only fails later, with a
     * NullPointerException, when close is called.
     */
    public DatabaseFinalizer(DatabaseManager dbmgr) {
        mydb = dbmgr;
    }

    @Override
    protected Connection connect()  throws CNMSException{
       // Because connect always throws, this wrapper never opens a connection of its own; only the
       // wrapped manager's resources are touched, and only by close.
       throw new UnsupportedOperationException("Not supported yet.");
    }

    @Override
    public ArrayList<ArrayList<String>> read(String sql) throws CNMSException{
       // UnsupportedOperationException is unchecked, so it gets past callers that catch only the
       // declared CNMSException.
       throw new UnsupportedOperationException("Not supported yet.");
    }

    @Override
     public ArrayList<ArrayList<String>> read(String sql,String dtFormat) throws CNMSException{
       throw new UnsupportedOperationException("Not supported yet.");
    }
     @Override
     public TableData readT(String sql,int totalrows)  throws CNMSException{
       // Every readT overload throws the same way, whatever paging or date-format arguments it
       // gets.
       throw new UnsupportedOperationException("Not supported yet.");
    }
     @Override
      public TableData readT(String sql,int totalrows,String dtFormat)  throws CNMSException{
       throw new UnsupportedOperationException("Not supported yet.");
    }
    @Override
    public TableData readT(String sql,int start,int limit)  throws CNMSException{
       throw new UnsupportedOperationException("Not supported yet.");
    }
    @Override
    public TableData readT(String sql,int start,int limit,String dtFormat)  throws CNMSException{
       throw new UnsupportedOperationException("Not supported yet.");
    }

    @Override
    public TableData readT(String sql,int start,int limit,int totalRows)  throws CNMSException{
       throw new UnsupportedOperationException("Not supported yet.");
    }
      @Override
    public TableData readT(String sql,int start,int limit,int totalRows, String dtFormat)  throws CNMSException{
       throw new UnsupportedOperationException("Not supported yet.");
    }
    @Override
    public int write(String sql) throws CNMSException{
       // Writes fail before the SQL is looked at, so no statement reaches a database through this
       // wrapper.
       throw new UnsupportedOperationException("Not supported yet.");
    }
      @Override
    public int write(String sql, String dtFormat) throws CNMSException{
       throw new UnsupportedOperationException("Not supported yet.");
    }
    @Override
    public boolean executeproc(String proc_code) throws CNMSException{
       throw new UnsupportedOperationException("Not supported yet.");
    }
     @Override
    public boolean executeproc(String proc_code, String dtFormat) throws CNMSException{
       throw new UnsupportedOperationException("Not supported yet.");
    }

    @Override
    public String executefunc(String proc_code) throws CNMSException{
       throw new UnsupportedOperationException("Not supported yet.");
    }
    @Override
    public String executefunc(String proc_code, String dtFormat) throws CNMSException{
       throw new UnsupportedOperationException("Not supported yet.");
    }
    @Override
    public String saveXML(String sql,int pagesize) throws CNMSException{
       throw new UnsupportedOperationException("Not supported yet.");
    }
    @Override
    public String saveXML(String sql,int pagesize, String dtFormat) throws CNMSException{
       throw new UnsupportedOperationException("Not supported yet.");
    }
    @Override
    public String saveXML(String sql,int start,int limit) throws CNMSException{
       throw new UnsupportedOperationException("Not supported yet.");
    }

    @Override
    public String saveXML(String sql, int start, int limit, String dtFormat) throws CNMSException {
        throw new UnsupportedOperationException("Not supported yet.");
    }


    @Override
    public boolean writeBatch(String[] sqlArr) throws CNMSException{
       throw new UnsupportedOperationException("Not supported yet.");
    }

    @Override
    public boolean writeBatch(String[] sqlArr, String dtFormat) throws CNMSException {
        throw new UnsupportedOperationException("Not supported yet.");
    }



     @Override
     public DateUtils getDateUtils(){
       // Both getDateUtils overloads throw, so no date SQL can be built through this wrapper.
       throw new UnsupportedOperationException("Not supported yet.");
    }

    @Override
    public DateUtils getDateUtils(String dateFormat) {
        throw new UnsupportedOperationException("Not supported yet.");
    }

     @Override
     public String sysdate(){
       throw new UnsupportedOperationException("Not supported yet.");
    }
     /**
     Closes the wrapped database manager
     */
    @Override
    public void close() {
        // Each call is forwarded, so closing twice closes the wrapped manager twice; how a
        // repeated close behaves depends on that manager.
        mydb.close();
    }
      @Override
     public String readSeq(String sql) throws CNMSException{
       throw new UnsupportedOperationException("Not supported yet.");
    }

    @Override
    public void printInfo() {
        throw new UnsupportedOperationException("Not supported yet.");
    }

    @Override
    public Logger getLogger() {
        // Even the logger cannot be fetched, so code that logs through whatever manager it is
        // given fails on this one.
        throw new UnsupportedOperationException("Not supported yet.");
    }

    @Override
    public UUID insertAndGetAutoIncrementID(String sql) throws CNMSException {
        // Inserts that return a generated UUID are unavailable as well, with or without a date
        // format.
        throw new UnsupportedOperationException("Not supported yet.");
    }

    @Override
    public UUID insertAndGetAutoIncrementID(String sql, String dtFormat) throws CNMSException {
        throw new UnsupportedOperationException("Not supported yet.");
    }
}
