package com.ralvovel.nms.example;

import java.net.URI;
import java.net.URLEncoder;
import java.net.http.HttpClient;
import java.net.http.HttpRequest;
import java.net.http.HttpResponse;
import java.nio.charset.StandardCharsets;
import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.Statement;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.apache.catalina.startup.Tomcat;
import org.junit.jupiter.api.function.Executable;

/**
 * Starts the example web application once per test JVM, on a free port of 127.0.0.1, and talks
 * to it over HTTP as a browser would.
 */
public final class WebTestSupport {

    private static Tomcat tomcat;
    private static final HttpClient CLIENT = HttpClient.newHttpClient();

    private WebTestSupport() {
    }

    public static synchronized String base() throws Exception {
        if (null == tomcat) {
            tomcat = ExampleServer.start(0);
        }
        return "http://127.0.0.1:" + tomcat.getConnector().getLocalPort() + ExampleServer.CONTEXT;
    }

    public static String get(String path) throws Exception {
        return CLIENT.send(HttpRequest.newBuilder(URI.create(base() + path)).build(),
                HttpResponse.BodyHandlers.ofString()).body();
    }

    /**
     * Posts a form; params are name, value, name, value ...
     */
    public static HttpResponse<byte[]> post(String path, String... params) throws Exception {
        StringBuilder form = new StringBuilder();
        for (int i = 0; i < params.length; i += 2) {
            form.append(form.length() == 0 ? "" : "&").append(URLEncoder.encode(params[i], StandardCharsets.UTF_8))
                    .append('=').append(URLEncoder.encode(params[i + 1], StandardCharsets.UTF_8));
        }
        return CLIENT.send(HttpRequest.newBuilder(URI.create(base() + path))
                .header("Content-Type", "application/x-www-form-urlencoded")
                .POST(HttpRequest.BodyPublishers.ofString(form.toString())).build(),
                HttpResponse.BodyHandlers.ofByteArray());
    }

    public static String postText(String path, String... params) throws Exception {
        return new String(post(path, params).body(), StandardCharsets.UTF_8);
    }

    /**
     * Runs a check while the example's MariaDB tables hold the rows an insert adds, then deletes
     * them again.
     */
    public static void withRows(String insert, String delete, Executable check) throws Throwable {
        try (Connection conn = DriverManager.getConnection("jdbc:mysql://127.0.0.1:3306/test?useSSL=false", "root", "");
                Statement stmt = conn.createStatement()) {
            stmt.execute(insert);
            try {
                check.execute();
            } finally {
                stmt.execute(delete);
            }
        }
    }

    /**
     * The report id of the n-th report (from 0) drawn on a page.
     */
    public static String reportId(String page, int n) {
        Matcher m = Pattern.compile("name=\"rptID\" value=\"([0-9]+)\"").matcher(page);
        String id = null;
        for (int i = 0; i <= 2 * n; i++) {
            m.find();
            id = m.group(1);
        }
        return id;
    }
}
