package com.ralvovel.nms.stubs;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.SQLException;
import java.sql.Timestamp;
import java.text.ParseException;
import java.text.SimpleDateFormat;

/**
 * Stand-in code: the Java static methods that the H2 databases standing in for Oracle and DB2
 * call as stored routines and as the DB2 built-ins H2 lacks. Registered by the CREATE ALIAS lines
 * of h2-standin.sql.
 */
public final class H2Functions {

    private H2Functions() {
    }

    /**
     * The stored function csmp_add(a, b), called as {? = call csmp_add(a, b)}.
     */
    public static int add(int a, int b) {
        return a + b;
    }

    /**
     * The stored procedure csmp_touch(table): adds the row note = 'touched' to the table.
     */
    public static void touch(Connection conn, String table) throws SQLException {
        try (PreparedStatement insert = conn.prepareStatement("insert into " + table + " (note) values (?)")) {
            insert.setString(1, "touched");
            insert.executeUpdate();
        }
    }

    /**
     * DB2's TIMESTAMP_FORMAT(text, format).
     */
    public static Timestamp timestampFormat(String text, String format) throws ParseException {
        return new Timestamp(javaFormat(format).parse(text).getTime());
    }

    /**
     * DB2's VARCHAR_FORMAT(timestamp, format).
     */
    public static String varcharFormat(Timestamp value, String format) {
        return javaFormat(format).format(value);
    }

    /**
     * The DB2 format elements YYYY, MM, DD, HH24, MI and SS as a Java date pattern.
     */
    private static SimpleDateFormat javaFormat(String format) {
        SimpleDateFormat java = new SimpleDateFormat(format.toUpperCase().replace("HH24", "HH").replace("MI", "mm")
                .replace("SS", "ss").replace("YYYY", "yyyy").replace("DD", "dd"));
        java.setLenient(false);
        return java;
    }
}
