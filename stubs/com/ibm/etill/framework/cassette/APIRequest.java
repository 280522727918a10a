// Stand-in of the payment framework that hosts the cassette: a plain working replacement, not the framework itself.
package com.ibm.etill.framework.cassette;

import com.ibm.etill.framework.payapi.ParameterTable;

import java.sql.Connection;

/** An API request: its connection, framework keywords and protocol data. */
public class APIRequest {
    private final Connection objConnection;
    private final ParameterTable objFrameworkKeywords;
    private final ParameterTable objProtocolData;

    public APIRequest(Connection argConnection, ParameterTable argFrameworkKeywords, ParameterTable argProtocolData) {
        objConnection = argConnection;
        objFrameworkKeywords = argFrameworkKeywords;
        objProtocolData = argProtocolData;
    }

    public Connection getConnection() {
        return objConnection;
    }

    public ParameterTable getFrameworkKeywords() {
        return objFrameworkKeywords;
    }

    public ParameterTable getProtocolData() {
        return objProtocolData;
    }
}
