/*
 * Splits the text of a SELECT query into an SQLTree by scanning characters rather than by full
 * parsing. analyze trims the text, creates the tree and a shared statement list, and calls
 * analyze1. analyze1 fills one SQLSelectStmt with column, table, where and group-by pieces and,
 * when the text goes on with UNION or UNION ALL, calls itself on the rest one level deeper. Each
 * scanner splits only at parenthesis depth zero, so commas and keywords inside subqueries or calls
 * stay in the current piece. analyze1 relies on analyze having set sqlTree and stmts first.
 */
package com.ralvovel.nms;

import java.util.ArrayList;

public class SQLSelectAnalyzer {

    private transient String sql;
    private transient SQLTree sqlTree;
    private transient ArrayList<SQLSelectStmt> stmts;

    /**
     * Only stores the text; no parsing happens until analyze. A null text makes analyze throw
     * NullPointerException.
     */
    public SQLSelectAnalyzer(String _sql) {
        this.sql = _sql;
    }

    /**
     * Each call builds a new tree and statement list, so the same analyzer can be run again.
     */
    public SQLTree analyze() {

        sql = sql.trim();

        sqlTree = new SQLTree();

        stmts = new ArrayList<SQLSelectStmt>(5);

        analyze1(sql, 0);

        sqlTree.setSelectStmts(stmts);

        return sqlTree;
    }

    /**
     * depth is the index in stmts where this statement is inserted: the first call passes 0 and
     * each union adds one, so statements keep their text order. The text must begin with SELECT;
     * anything shorter than six characters throws StringIndexOutOfBoundsException.
     */
    public void analyze1(String sqlQuery, int depth) {

        SQLSelectStmt stmt = new SQLSelectStmt();

        sqlQuery = sqlQuery.trim();

        // skip the leading SELECT keyword
        sqlQuery = sqlQuery.substring(6);

        sqlQuery = sqlQuery.trim();

        // The keyword is followed by a space, so a column such as allowed_ip stays a column.
        if (sqlQuery.toUpperCase().startsWith("ALL ")) {
            stmt.setAllFlag(true);
            sqlQuery = sqlQuery.substring(4);
        } else if (sqlQuery.toUpperCase().startsWith("DISTINCT ")) {
            stmt.setDistinctFlag(true);
            sqlQuery = sqlQuery.substring(9);
        }

        ArrayList<String> columns = new ArrayList<String>(1);

        int index = 0;

        StringBuilder cols = new StringBuilder(40);;

        int nestLevel = 0;

        boolean flag = true;

        char switchChar;

        // collect the top-level column expressions up to FROM
        while (flag && index < sqlQuery.length()) {

            // Keywords are checked only when a space arrives, so FROM counts only when whitespace
            // follows it and at least one character precedes it.
            switchChar = sqlQuery.charAt(index);

            switch (switchChar) {
                case '(':
                    nestLevel = nestLevel + 1;
                    cols.append('(');
                    break;

                case ')':
                    nestLevel = nestLevel - 1;
                    cols.append(')');
                    break;

                case ',':

                    if (nestLevel == 0) {
                        columns.add(cols.toString());
                        cols.setLength(0);
                    } else {
                        cols.append(',');
                    }

                    break;

                case ' ':
                    if (cols.toString().toUpperCase().endsWith(" FROM")
                            && nestLevel == 0) {
                        // Dropping four characters keeps the space before FROM, and pieces are
                        // never trimmed: for "a, b FROM t" the columns are "a" and " b ".
                        columns.add(cols.toString().substring(0, cols.length() - 4));
                        flag = false;
                    }

                    cols.append(' ');
                    break;

                default:
                    cols.append(switchChar);

            }

            index = index + 1;

        }

        // Without a top-level " FROM " the rest is the last column, and no table follows.
        if (flag) {
            columns.add(cols.toString());
        }

        stmt.setColumns(columns);

        // index now sits just past the space after FROM, so the rest begins with the first table.
        sqlQuery = sqlQuery.substring(index);

        ArrayList<String> tables = new ArrayList<String>(1);

        index = 0;

        StringBuilder tabs = new StringBuilder(40);

        nestLevel = 0;

        flag = true;

        boolean whereflag = false;
        boolean byflag = false;
        boolean unionflag = false;

        // collect tables until WHERE, GROUP/ORDER BY or UNION; index is moved back to the keyword
        while (flag && index < sqlQuery.length()) {

            switchChar = sqlQuery.charAt(index);

            switch (switchChar) {
                case '(':
                    nestLevel = nestLevel + 1;
                    tabs.append('(');
                    break;

                case ')':
                    nestLevel = nestLevel - 1;
                    tabs.append(')');
                    break;

                case ',':

                    if (nestLevel == 0) {
                        tables.add(tabs.toString());
                        tabs.setLength(0);
                    } else {
                        tabs.append(',');
                    }

                    break;

                case ' ':
                    if (tabs.toString().toUpperCase().endsWith(" WHERE")
                            && nestLevel == 0) {
                        tables.add(tabs.toString().substring(0, tabs.length() - 5));
                        flag = false;
                        whereflag = true;
                        // Stepping back six places, plus the increment below, leaves index on the
                        // W: for "t WHERE x=1" the table is "t " and the rest becomes "WHERE x=1".
                        index = index - 6;
                    }

                    if (tabs.toString().toUpperCase().endsWith(" BY")
                            && nestLevel == 0) {
                        // " BY" matches both GROUP BY and ORDER BY, which have the same length, so
                        // cutting eight keeps "t " for "t ORDER BY x" and stepping back nine lands
                        // on the G or O.
                        tables.add(tabs.toString().substring(0, tabs.length() - 8));
                        flag = false;
                        byflag = true;
                        index = index - 9;
                    }

                    if (tabs.toString().toUpperCase().endsWith(" UNION")
                            && nestLevel == 0) {
                        tables.add(tabs.toString().substring(0, tabs.length() - 5));
                        flag = false;
                        unionflag = true;
                        index = index - 6;
                    }

                    tabs.append(' ');
                    break;

                default:
                    tabs.append(switchChar);

            } // switchcond

            index = index + 1;

        } // while

        if (flag) {
            tables.add(tabs.toString());
        }

        stmt.setTables(tables);

        sqlQuery = sqlQuery.substring(index).trim();

        index = 0;

        if (whereflag) {
            // Drops the five letters of WHERE; the leading space that remains does no harm,
            // because conditions start collecting only after it.
            sqlQuery = sqlQuery.substring(5);

            StringBuilder wherecond = new StringBuilder(40);

            ArrayList<String> whereConditions = new ArrayList<String>();

            flag = true;
            nestLevel = 0;

            while (flag && index < sqlQuery.length()) {

                switchChar = sqlQuery.charAt(index);

                switch (switchChar) {
                    case '(':
                        nestLevel = nestLevel + 1;
                        wherecond.append('(');
                        break;

                    case ')':
                        nestLevel = nestLevel - 1;
                        wherecond.append(')');
                        break;

                    case ' ':
                        // Only a top-level AND splits conditions; OR stays inside one piece. For "
                        // x=1 AND y=2 ORDER BY z" the conditions are " x=1" and " y=2 ", and the
                        // rest is "ORDER BY z".
                        if (wherecond.toString().toUpperCase().endsWith(" AND")
                                && nestLevel == 0) {
                            whereConditions.add(wherecond.toString().substring(0, wherecond.length() - 4));
                            wherecond.setLength(0);
                        }

                        if (wherecond.toString().toUpperCase().endsWith(" BY")
                                && nestLevel == 0) {
                            whereConditions.add(wherecond.toString().substring(0, wherecond.length() - 8));
                            flag = false;
                            byflag = true;
                            index = index - 9;
                        }

                        if (wherecond.toString().toUpperCase().endsWith(" UNION")
                                && nestLevel == 0) {
                            whereConditions.add(wherecond.toString().substring(0, wherecond.length() - 5));
                            flag = false;
                            unionflag = true;
                            index = index - 6;
                        }

                        wherecond.append(' ');
                        break;

                    default:
                        wherecond.append(switchChar);

                } // switchcond

                index = index + 1;

            } // while

            if (flag) {
                whereConditions.add(wherecond.toString());
            }

            stmt.setWhereConditions(whereConditions);

        } // whereflag

        // When a scan reached the end of the text, index equals its length and the rest becomes
        // null, which skips the group-by, order-by and union steps.
        if (null != sqlQuery && sqlQuery.length() > index) {
            sqlQuery = sqlQuery.substring(index);
        } else {
            sqlQuery = null;
        }

        index = 0;

        if (byflag && null != sqlQuery && sqlQuery.length() > 8
                && sqlQuery.toUpperCase().startsWith("GROUP")) {
            // Eight characters are exactly GROUP BY; text of eight characters or fewer fails the
            // check above and no group-by is recorded.
            sqlQuery = sqlQuery.substring(8);

            sqlQuery = sqlQuery.trim();

            StringBuilder groupByCols = new StringBuilder(40);

            flag = true;
            nestLevel = 0;
            byflag = false;
            unionflag = false;

            while (flag && index < sqlQuery.length()) {

                switchChar = sqlQuery.charAt(index);

                switch (switchChar) {
                    case '(':
                        nestLevel = nestLevel + 1;
                        groupByCols.append('(');
                        break;

                    case ')':
                        nestLevel = nestLevel - 1;
                        groupByCols.append(')');
                        break;

                    case ' ':
                        if (groupByCols.toString().toUpperCase().endsWith(" BY")
                                && nestLevel == 0) {
                            // The group-by text is kept as one string, not split on commas, and
                            // the cut keeps the space before ORDER or UNION.
                            groupByCols.delete(groupByCols.length() - 8, groupByCols.length());
                            flag = false;
                            byflag = true;
                            index = index - 9;
                        }

                        if (groupByCols.toString().toUpperCase().endsWith(" UNION")
                                && nestLevel == 0) {
                            groupByCols.delete(groupByCols.length() - 5, groupByCols.length());
                            flag = false;
                            unionflag = true;
                            index = index - 6;
                        }

                        groupByCols.append(' ');
                        break;

                    default:
                        groupByCols.append(switchChar);

                } // switchcond

                index = index + 1;

            } // while

            stmt.setGroupByClause(groupByCols.toString());

        } // byflag

        if (null != sqlQuery && sqlQuery.length() > index) {
            sqlQuery = sqlQuery.substring(index);
        } else {
            sqlQuery = null;
        }

        if (byflag && null != sqlQuery && sqlQuery.length() > 8
                && sqlQuery.toUpperCase().startsWith("ORDER")) {

            // The ORDER BY text goes on the tree rather than the statement, and everything after
            // the keyword is kept as the clause.
            sqlQuery = sqlQuery.substring(8);

            sqlQuery = sqlQuery.trim();

            sqlTree.setOrderByClause(sqlQuery);
        }

        boolean recurse = false;

        if (unionflag && null != sqlQuery) { // union select
            // UNION ALL is tested first because UNION is its prefix; the flag marks how this
            // statement combines with the next one.
            if (sqlQuery.toUpperCase().startsWith("UNION ALL")) {
                stmt.setNextUnionAll(true);
                sqlQuery = sqlQuery.substring(9);
                // The statement is inserted before recursing, so it takes position depth before
                // any later statement is added.
                stmts.add(depth, stmt);
                recurse = true;
            } else if (sqlQuery.toUpperCase().startsWith("UNION")) {
                stmt.setNextUnion(true);
                sqlQuery = sqlQuery.substring(5);
                stmts.add(depth, stmt);
                recurse = true;
            }
        } else {
            stmts.add(depth, stmt);
        }

        if (recurse) {
            analyze1(sqlQuery, depth + 1);
        }
    } // query

} // class
