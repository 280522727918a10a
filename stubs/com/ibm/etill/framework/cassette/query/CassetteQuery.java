// Stand-in of the payment framework that hosts the cassette: a plain working replacement, not the framework itself.
package com.ibm.etill.framework.cassette.query;

import com.ibm.etill.framework.payapi.ETillAbortOperation;
import com.ibm.etill.framework.xdm.QueryRequest;

import java.util.Vector;

/** A cassette's part of the framework's queries: it adds its data to the framework objects found. */
public abstract class CassetteQuery {
    /** The name of the cassette whose query this is; the stand-in has one cassette and keeps no name. */
    protected CassetteQuery(String argCassetteName) {
    }

    public abstract void query(QueryRequest argRequest, Vector argFrameworkObjects) throws ETillAbortOperation;
}
