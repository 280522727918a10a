// Stand-in of the payment framework that hosts the cassette: a plain working replacement, not the framework itself.
package com.ibm.etill.framework.cassette.query;

import com.ibm.etill.framework.payapi.ETillAbortOperation;
import com.ibm.etill.framework.xdm.QueryRequest;

import java.util.Vector;

/** A cassette's part of the framework's queries: it adds its data to the framework objects found. */
public abstract class CassetteQuery {
    private final String objCassetteName;

    protected CassetteQuery(String argCassetteName) {
        objCassetteName = argCassetteName;
    }

    public String getCassetteName() {
        return objCassetteName;
    }

    public abstract void query(QueryRequest argRequest, Vector argFrameworkObjects) throws ETillAbortOperation;
}
