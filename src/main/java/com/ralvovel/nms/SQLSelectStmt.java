/*
 * Holds the pieces of one SELECT as SQLSelectAnalyzer splits them: the ALL and DISTINCT markers,
 * the column, table and where-condition texts, the group-by text, and flags for how it joins the
 * statement after it. It is Serializable so it can be saved inside an SQLTree, and the fixed
 * serialVersionUID keeps saved files readable while the class stays compatible.
 */
package com.ralvovel.nms;

import java.io.Serializable;
import java.util.List;

public class SQLSelectStmt implements Serializable {

    private static final long serialVersionUID = 220720092L;

    private boolean allFlag = false;
    private boolean distinctFlag = false;

    /**
     * These flags describe the operator between this statement and the next one in the list;
     * SQLSelectAnalyzer sets only nextUnion and nextUnionAll.
     */
    private boolean nextUnionAll;
    private boolean nextUnion;
    private boolean nextIntersect;
    private boolean nextMinus;

    /**
     * The setters store the given lists without copying, so later changes by the caller show up
     * here.
     */
    private List<String> columns = null;
    private List<String> tables = null;
    private List<String> whereConditions = null;
    private String groupByClause = null;

    public boolean isAllFlag() {
        return allFlag;
    }

    public void setAllFlag(boolean allFlag) {
        this.allFlag = allFlag;
    }

    public List<String> getColumns() {
        return columns;
    }

    public void setColumns(List<String> columns) {
        this.columns = columns;
    }

    public boolean isDistinctFlag() {
        return distinctFlag;
    }

    public void setDistinctFlag(boolean distinctFlag) {
        this.distinctFlag = distinctFlag;
    }

    public String getGroupByClause() {
        return groupByClause;
    }

    public void setGroupByClause(String groupByClause) {
        this.groupByClause = groupByClause;
    }

    public List<String> getTables() {
        return tables;
    }

    public void setTables(List<String> tables) {
        this.tables = tables;
    }

    public List<String> getWhereConditions() {
        return whereConditions;
    }

    public void setWhereConditions(List<String> whereConditions) {
        this.whereConditions = whereConditions;
    }

    public boolean isNextIntersect() {
        return nextIntersect;
    }

    public void setNextIntersect(boolean nextIntersect) {
        this.nextIntersect = nextIntersect;
    }

    public boolean isNextMinus() {
        return nextMinus;
    }

    public void setNextMinus(boolean nextMinus) {
        this.nextMinus = nextMinus;
    }

    public boolean isNextUnion() {
        return nextUnion;
    }

    public void setNextUnion(boolean nextUnion) {
        this.nextUnion = nextUnion;
    }

    public boolean isNextUnionAll() {
        return nextUnionAll;
    }

    public void setNextUnionAll(boolean nextUnionAll) {
        this.nextUnionAll = nextUnionAll;
    }
}
