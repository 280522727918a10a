// Stand-in of the payment framework that hosts the cassette: a plain working replacement, not the framework itself.
package com.ibm.etill.framework.cassette;

import com.ibm.etill.framework.payapi.ETillAbortOperation;

import java.sql.Connection;

/** A cassette object whose record the commit point writes. */
public interface CassetteRecord {
    void createRecord(Connection argConnection) throws ETillAbortOperation;

    void updateRecord(Connection argConnection) throws ETillAbortOperation;

    void deleteRecord(Connection argConnection) throws ETillAbortOperation;
}
