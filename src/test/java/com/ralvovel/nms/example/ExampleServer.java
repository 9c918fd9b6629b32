/*
 * Rebuilds the example's database tables, then runs the example web application in an embedded
 * Tomcat that listens on the loopback address only. start always calls seed first, so every start
 * resets the device and colour tables. resource supplies seed with SQL text read from the
 * classpath. main only adds a choice of port and then blocks.
 */
package com.ralvovel.nms.example;

import com.ralvovel.nms.ConfigManager;

import java.io.File;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;
import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.PreparedStatement;
import java.sql.Statement;
import java.sql.Timestamp;

import org.apache.catalina.Context;
import org.apache.catalina.startup.Tomcat;

/**
 * The host of the example: seeds the example data, then starts Tomcat 9 embedded with the example
 * web application (src/test/webapp) at http://127.0.0.1:PORT/csmp/. It has a context path of its own:
 * the PDF watermark takes the last path segment of the application's URL.
 */
public class ExampleServer {

    public static final String WEBAPP = "src/test/webapp";
    public static final String CONTEXT = "/csmp";

    public static void main(String[] args) throws Exception {
        // With no argument the port is 8080; a non-numeric argument fails in Integer.parseInt
        // before anything is seeded.
        int port = args.length > 0 ? Integer.parseInt(args[0]) : 8080;
        // await blocks the main thread until the server is told to shut down, which keeps the JVM
        // running.
        start(port).getServer().await();
    }

    /**
     * Port 0 lets the system pick a free port, and callers read the chosen port back from the
     * connector afterwards.
     */
    public static Tomcat start(int port) throws Exception {
        seed();
        Tomcat tomcat = new Tomcat();
        // The working directory resolves against the current directory, as WEBAPP does, so the
        // server must be started from the project root.
        tomcat.setBaseDir(new File("target/tomcat").getAbsolutePath());
        tomcat.setHostname("127.0.0.1");
        tomcat.setPort(port);
        // Setting the connector address limits listening to the loopback interface, while
        // setHostname only names the host.
        tomcat.getConnector().setProperty("address", "127.0.0.1");
        // Without naming, the Resource entries of context.xml would not be offered to the
        // application under java:comp/env.
        tomcat.enableNaming();
        Context context = tomcat.addWebapp(CONTEXT, new File(WEBAPP).getAbsolutePath());
        File contextXml = new File(WEBAPP, "META-INF/context.xml");
        // When the file is absent, the context starts with no declared resources.
        if (contextXml.exists()) {
            context.setConfigFile(contextXml.toURI().toURL());
        }
        tomcat.start();
        return tomcat;
    }

    /**
     * Makes the report folder and fills the example's MariaDB tables anew.
     */
    public static void seed() throws Exception {
        new File(ConfigManager.getValue("SQL_SAVE_PATH")).mkdirs();
        String url = "jdbc:mysql://" + ConfigManager.getValue("DB.mysql.HOST") + ":"
                + ConfigManager.getValue("DB.mysql.PORT") + "/" + ConfigManager.getValue("DB.mysql.NAME") + "?useSSL=false";
        try (Connection conn = DriverManager.getConnection(url, ConfigManager.getValue("DB.mysql.USER"),
                ConfigManager.getValue("DB.mysql.PASSWORD")); Statement stmt = conn.createStatement()) {
            // The saved-report script runs first, as one statement text taken whole from the
            // classpath.
            stmt.execute(resource("/com/ralvovel/nms/csmp/csmpaf_saved_report.sql"));
            stmt.execute("drop table if exists csmp_device");
            stmt.execute("create table csmp_device (id int primary key, name varchar(40), ip varchar(40),"
                    + " status varchar(10), cpu int, level int, updated datetime)");
            try (PreparedStatement insert = conn.prepareStatement("insert into csmp_device values (?, ?, ?, ?, ?, ?, ?)")) {
                // Worked: i = 1 gives cpu 37 and level 1; i = 2 gives cpu 74, UP and level 2; i =
                // 4 gives cpu 48, but as a multiple of 4 it is DOWN with level 3.
                for (int i = 1; i <= 23; i++) {
                    int cpu = (i * 37) % 100;
                    insert.setInt(1, i);
                    // two rows carry quotes and markup characters in their text
                    String marked = i % 10 == 2 ? " O'Hare & \"Lab\" <2>" : "";
                    // The marked suffix goes on the ip of rows 2, 12 and 22, but on the name of
                    // row 12 only.
                    insert.setString(2, String.format("device-%02d", i) + (i == 12 ? marked : ""));
                    insert.setString(3, "192.0.2." + i + marked);
                    insert.setString(4, i % 4 == 0 ? "DOWN" : "UP");
                    insert.setInt(5, cpu);
                    insert.setInt(6, i % 4 == 0 ? 3 : cpu > 70 ? 2 : 1);
                    // Day and minute both follow i, which stays within 1 to 23, so every timestamp
                    // is valid and distinct.
                    insert.setTimestamp(7, Timestamp.valueOf(String.format("2026-01-%02d 12:%02d:00", i, i)));
                    insert.addBatch();
                }
                // All 23 rows reach the server in one batch.
                insert.executeBatch();
            }
            // The colour source of the example's colour and bar graph reports: level, colour, name.
            stmt.execute("drop table if exists csmp_color");
            stmt.execute("create table csmp_color (level int primary key, color varchar(10), critical varchar(20))");
            try (PreparedStatement insert = conn.prepareStatement("insert into csmp_color values (?, ?, ?)")) {
                // Levels 1 to 3 cover every level written into csmp_device above.
                String[][] colors = {{"1", "00ff00", "NORMAL"}, {"2", "ffaa00", "URGENT"}, {"3", "ff0000", "CRITICAL"}};
                for (String[] color : colors) {
                    insert.setInt(1, Integer.parseInt(color[0]));
                    insert.setString(2, color[1]);
                    insert.setString(3, color[2]);
                    insert.addBatch();
                }
                insert.executeBatch();
            }
        }
    }

    public static String resource(String name) throws Exception {
        try (InputStream in = ExampleServer.class.getResourceAsStream(name)) {
            // A missing resource makes getResourceAsStream return null, so this throws
            // NullPointerException; the bytes are decoded as UTF-8.
            return new String(in.readAllBytes(), StandardCharsets.UTF_8);
        }
    }
}
