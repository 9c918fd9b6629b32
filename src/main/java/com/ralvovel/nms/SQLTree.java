/*
 * Holds one analysed query: its SELECT statements in text order, joined by each statement's union
 * flags, plus the ORDER BY text for the whole query, serializable for saved report files.
 */
package com.ralvovel.nms;

import java.io.Serializable;
import java.util.List;

public class SQLTree implements Serializable {

    private static final long serialVersionUID = 220720091L;

    private String orderByClause = null;

    private List<SQLSelectStmt> selectStmts = null;

    public String getOrderByClause() {
        return orderByClause;
    }

    public void setOrderByClause(String orderByClause) {
        this.orderByClause = orderByClause;
    }

    public List<SQLSelectStmt> getSelectStmts() {
        return selectStmts;
    }

    public void setSelectStmts(List<SQLSelectStmt> selectStmts) {
        this.selectStmts = selectStmts;
    }

}
