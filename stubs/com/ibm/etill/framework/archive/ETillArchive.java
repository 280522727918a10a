// Stand-in of the payment framework that hosts the cassette: a plain working replacement, not the framework itself.
package com.ibm.etill.framework.archive;

import java.io.IOException;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;
import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;
import java.sql.Types;

/**
 The JDBC layer. The system property etill.database.url names the database (default an
 in-memory H2 database kept for the JVM's life) and etill.database.owner the schema that
 owns the tables (default ETILL); every connection works in that schema.
 */
public class ETillArchive {
    private Connection objConnection = null;

    public static String geteTillDatabaseOwner() {
        return System.getProperty("etill.database.owner", "ETILL");
    }

    /** Opens a connection in the owner's schema, creating the schema if needed. */
    public static Connection getConnection() throws SQLException {
        Connection varConnection = DriverManager.getConnection(System.getProperty("etill.database.url", "jdbc:h2:mem:etill;DB_CLOSE_DELAY=-1"));
        try (Statement varStatement = varConnection.createStatement()) {
            varStatement.execute("CREATE SCHEMA IF NOT EXISTS " + geteTillDatabaseOwner());
        }
        varConnection.setSchema(geteTillDatabaseOwner());
        return varConnection;
    }

    /** Runs the semicolon-separated statements of an SQL script on the class path. */
    public static void runScript(String argResource) throws SQLException, IOException {
        try (InputStream varInput = ETillArchive.class.getResourceAsStream(argResource);
             Connection varConnection = getConnection();
             Statement varStatement = varConnection.createStatement()) {
            for (String varSql : new String(varInput.readAllBytes(), StandardCharsets.UTF_8).split(";")) {
                if (!varSql.isBlank()) {
                    varStatement.execute(varSql);
                }
            }
        }
    }

    public ResultSet beginQuery(String argSelect) throws SQLException {
        objConnection = getConnection();
        return objConnection.createStatement().executeQuery(argSelect);
    }

    public void endQuery() throws SQLException {
        if (objConnection != null) {
            objConnection.close();
        }
    }

    public static String readString(ResultSet argResult, String argColumn) throws SQLException {
        return argResult.getString(argColumn);
    }

    public static String readUTF8String(ResultSet argResult, String argColumn) throws SQLException {
        return argResult.getString(argColumn);
    }

    public static Integer readInteger(ResultSet argResult, String argColumn) throws SQLException {
        int varValue = argResult.getInt(argColumn);
        return argResult.wasNull() ? null : varValue;
    }

    public static void addString(String argValue, PreparedStatement argStatement, int argIndex) throws SQLException {
        argStatement.setString(argIndex, argValue);
    }

    public static void addUTF8String(String argValue, PreparedStatement argStatement, int argIndex) throws SQLException {
        argStatement.setString(argIndex, argValue);
    }

    public static void addInteger(Integer argValue, PreparedStatement argStatement, int argIndex) throws SQLException {
        if (argValue == null) {
            argStatement.setNull(argIndex, Types.INTEGER);
        } else {
            argStatement.setInt(argIndex, argValue);
        }
    }
}
