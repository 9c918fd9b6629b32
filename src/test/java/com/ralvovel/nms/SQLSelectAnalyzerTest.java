/*
 * Checks that SQLSelectAnalyzer splits a SELECT into an SQLTree and that Report rebuilds it. The
 * tree holds columns, WHERE conditions, GROUP BY, union branches, DISTINCT/ALL flags and one
 * tree-level ORDER BY. Rebuilt text is compared after squeeze. The expected strings show that the
 * rebuild joins columns with " , " and upper-cases WHERE, AND, GROUP BY, ORDER BY and DISTINCT,
 * while "select" and "from" keep the input's case.
 */
package com.ralvovel.nms;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.ralvovel.nms.csmp.Report;

import org.junit.jupiter.api.Test;

class SQLSelectAnalyzerTest {

    private static SQLTree tree(String sql) {
        return new SQLSelectAnalyzer(sql).analyze();
    }

    /**
     * Trims and collapses each whitespace run to one space, so "  a \n  b " becomes "a b" and
     * spacing in the rebuilt query does not matter.
     */
    private static String squeeze(String sql) {
        return sql.trim().replaceAll("\\s+", " ");
    }

    @Test
    void whereGroupByAndOrderByAreSplitAndRebuilt() throws Exception {
        SQLTree tree = tree("select status, count(id) from csmp_device where cpu > 10 and level in (1, 2)"
                + " group by status order by status desc");
        SQLSelectStmt stmt = tree.getSelectStmts().get(0);
        // Commas are split only outside parentheses, so count(id) stays one column. Both parts of
        // the AND become separate conditions.
        assertEquals(2, stmt.getColumns().size(), "the comma inside count(id) splits nothing");
        assertEquals(2, stmt.getWhereConditions().size());
        assertEquals("status", stmt.getGroupByClause().trim());
        assertEquals("status desc", tree.getOrderByClause().trim());
        assertEquals("select status , count(id) from csmp_device WHERE cpu > 10 AND level in (1, 2) GROUP BY status"
                + " ORDER BY status desc", squeeze(Report.constructQuery(tree)));
        assertEquals("select status , count(id) from csmp_device WHERE cpu > 10 AND level in (1, 2) GROUP BY status",
                squeeze(Report.constructQueryWithoutOrder(tree)));
    }

    @Test
    void unionKeepsEachStatementAndOneOrderBy() throws Exception {
        SQLTree tree = tree("select id, name from a where id < 3 union all select id, name from b order by id");
        assertEquals(2, tree.getSelectStmts().size());
        // The union kind is stored on the statement before it. The single ORDER BY belongs to the
        // tree, so constructQueryWithoutOrder can drop it for every branch.
        assertTrue(tree.getSelectStmts().get(0).isNextUnionAll());
        assertEquals("select id , name from a WHERE id < 3 union all select id , name from b ORDER BY id",
                squeeze(Report.constructQuery(tree)));
    }

    @Test
    void allAndDistinctAreKeywordsOnlyBeforeASpace() throws Exception {
        SQLTree distinct = tree("select distinct status from csmp_device");
        assertTrue(distinct.getSelectStmts().get(0).isDistinctFlag());
        assertEquals("select DISTINCT status from csmp_device", squeeze(Report.constructQuery(distinct)));
        // allowed_ip and distinctive begin with the keywords but have no space after them, so
        // neither flag is set and the names come back whole.
        SQLTree columns = tree("select allowed_ip, distinctive from hosts");
        assertFalse(columns.getSelectStmts().get(0).isAllFlag());
        assertFalse(columns.getSelectStmts().get(0).isDistinctFlag());
        assertEquals("select allowed_ip , distinctive from hosts", squeeze(Report.constructQuery(columns)));
    }

    @Test
    void oneLetterGroupByAndSelectsWithoutASpacedFromParse() {
        assertEquals("a", tree("select a, count(*) from t group by a").getSelectStmts().get(0).getGroupByClause().trim());
        // A SELECT with no FROM still gives its column list. A newline before "from" separates the
        // columns from the rest just as a space does.
        assertEquals("[1]", tree("select 1").getSelectStmts().get(0).getColumns().toString());
        assertEquals(1, tree("select a\nfrom t").getSelectStmts().get(0).getColumns().size());
    }
}
