package com.ralvovel.nms;

import com.ralvovel.nms.csmp.DB2DBManager;
import com.ralvovel.nms.csmp.DatabaseManager;
import com.ralvovel.nms.csmp.MYSQL8DBManager;
import com.ralvovel.nms.csmp.MYSQLDBManager;
import com.ralvovel.nms.csmp.OracleDBManager;
import com.ralvovel.nms.csmp.PGSQLDBManager;
import com.ralvovel.nms.exceptions.CNMSException;
import com.ralvovel.nms.exceptions.CNMSGenericException;

import java.io.IOException;
import java.io.InputStream;
import java.util.HashMap;
import java.util.Map;
import java.util.Properties;
import java.util.logging.Level;

/**
 * Reads the settings file csmp.properties from the class path (a web application's
 * WEB-INF/classes) once, and builds one database manager for each configured database id the
 * first time it is asked for, handing the same instance out after that. A database id names the
 * keys DB.&lt;id&gt;.TYPE, HOST, PORT, NAME, USER, PASSWORD, DATASOURCE, MAX_ACTIVE, MAX_IDLE,
 * INIT_SIZE, MAX_WAIT, LOG_LEVEL, XML_SAVE_PATH and CONN_PROPERTIES; DEFAULT_DB names the id used
 * when none is given.
 */
public class ConfigManager {

    private static final String SETTINGS_FILE = "csmp.properties";
    private static Properties settings = null;
    private static final Map<String, DatabaseManager> managers = new HashMap<String, DatabaseManager>();

    private static synchronized Properties settings() {
        if (null == settings) {
            Properties loaded = new Properties();
            ClassLoader loader = Thread.currentThread().getContextClassLoader();
            if (null == loader || null == loader.getResource(SETTINGS_FILE)) {
                loader = ConfigManager.class.getClassLoader();
            }
            try (InputStream in = loader.getResourceAsStream(SETTINGS_FILE)) {
                if (null != in) {
                    loaded.load(in);
                }
            } catch (IOException ex) {
                throw new IllegalStateException("Cannot read " + SETTINGS_FILE + ": " + ex.getMessage(), ex);
            }
            settings = loaded;
        }
        return settings;
    }

    /**
     * Returns the setting's value, or null when the settings file does not hold the key.
     */
    public static String getValue(String key) {
        return settings().getProperty(key);
    }

    /**
     * Returns the manager of the given database id, or of DEFAULT_DB when the id is null.
     *
     * @throws CNMSException when the id has no known TYPE in the settings
     */
    public static synchronized DatabaseManager getDatabaseManager(String dbID) throws CNMSException {
        String id = null == dbID ? getValue("DEFAULT_DB") : dbID;
        DatabaseManager manager = managers.get(id);
        if (null != manager) {
            return manager;
        }
        String type = getValue("DB." + id + ".TYPE");
        String host = getValue("DB." + id + ".HOST");
        String port = getValue("DB." + id + ".PORT");
        String name = getValue("DB." + id + ".NAME");
        String user = getValue("DB." + id + ".USER");
        String password = getValue("DB." + id + ".PASSWORD");
        String datasource = getValue("DB." + id + ".DATASOURCE");
        String maxActive = getValue("DB." + id + ".MAX_ACTIVE");
        String maxIdle = getValue("DB." + id + ".MAX_IDLE");
        String initSize = getValue("DB." + id + ".INIT_SIZE");
        String maxWait = getValue("DB." + id + ".MAX_WAIT");
        String sqlMaxRows = getValue("SQL_MAX_ROWS");
        Level logLevel = Level.parse(settings().getProperty("DB." + id + ".LOG_LEVEL", "INFO"));
        String xmlSavePath = settings().getProperty("DB." + id + ".XML_SAVE_PATH", getValue("SQL_SAVE_PATH"));
        if ("MYSQL".equals(type)) {
            manager = new MYSQLDBManager(host, port, name, user, password, datasource, maxActive, maxIdle,
                    initSize, maxWait, sqlMaxRows, logLevel, xmlSavePath, getValue("DB." + id + ".CONN_PROPERTIES"));
        } else if ("MYSQL8".equals(type)) {
            manager = new MYSQL8DBManager(host, port, name, user, password, datasource, maxActive, maxIdle,
                    initSize, maxWait, sqlMaxRows, logLevel, xmlSavePath, getValue("DB." + id + ".CONN_PROPERTIES"));
        } else if ("PGSQL".equals(type)) {
            manager = new PGSQLDBManager(host, port, name, user, password, datasource, maxActive, maxIdle,
                    initSize, maxWait, sqlMaxRows, logLevel, xmlSavePath);
        } else if ("ORACLE".equals(type)) {
            manager = new OracleDBManager(host, port, name, user, password, datasource, maxActive, maxIdle,
                    initSize, maxWait, sqlMaxRows, logLevel, xmlSavePath);
        } else if ("DB2".equals(type)) {
            manager = new DB2DBManager(host, port, name, user, password, datasource, maxActive, maxIdle,
                    initSize, maxWait, sqlMaxRows, logLevel, xmlSavePath);
        } else {
            throw new CNMSGenericException("Unknown database id : " + dbID);
        }
        managers.put(id, manager);
        return manager;
    }
}
