// Stand-in of the payment framework that hosts the cassette: a plain working replacement, not the framework itself.
package com.ibm.etill.framework.xdm;

import com.ibm.etill.framework.archive.ETillArchive;
import com.ibm.etill.framework.log.Trace;
import com.ibm.etill.framework.payapi.ETillAbortOperation;

import java.sql.ResultSet;
import java.sql.SQLException;

/**
 A query request. A root request holds the caller's where condition and show-sensitive-data
 flag and is its own original; a request made from another reports that one's original.
 A subclass that queries names its select list and from clause, and reads the results:
 query runs SELECT select FROM from [WHERE where].
 */
public class QueryRequest {
    private final QueryRequest objOriginalRequest;
    private final String objWhereCondition;
    private final boolean objShowSensitiveData;

    public QueryRequest(String argWhereCondition, boolean argShowSensitiveData) {
        objOriginalRequest = this;
        objWhereCondition = argWhereCondition;
        objShowSensitiveData = argShowSensitiveData;
    }

    public QueryRequest(QueryRequest argRequest) {
        objOriginalRequest = argRequest.getOriginalRequest();
        objWhereCondition = argRequest.whereCondition();
        objShowSensitiveData = argRequest.getShowSensitiveData();
    }

    public QueryRequest getOriginalRequest() {
        return objOriginalRequest;
    }

    public String whereCondition() {
        return objWhereCondition;
    }

    public boolean getShowSensitiveData() {
        return objShowSensitiveData;
    }

    protected String selectStatement() {
        throw new UnsupportedOperationException("a caller's request runs no query of its own here");
    }

    protected String fromClause() {
        throw new UnsupportedOperationException("a caller's request runs no query of its own here");
    }

    protected int processQueryResults(ResultSet argResultSet) throws ETillAbortOperation {
        throw new UnsupportedOperationException("a caller's request runs no query of its own here");
    }

    /** Runs the query and hands its results to processQueryResults; an SQL failure gives 14/0. */
    protected int query() throws ETillAbortOperation {
        String varWhere = whereCondition();
        String varSelect = "SELECT " + selectStatement() + " FROM " + fromClause() + ((varWhere == null) ? "" : " WHERE " + varWhere);
        if (Trace.isAnyoneTracing()) Trace.traceDatabaseRead("QueryRequest", varSelect);
        ETillArchive varDatabase = new ETillArchive();
        try {
            return processQueryResults(varDatabase.beginQuery(varSelect));
        } catch (SQLException varException) {
            if (Trace.isAnyoneTracing()) Trace.traceErrorOccurred("QueryRequest", varException.toString());
            throw new ETillAbortOperation((short) 14, (short) 0);
        } finally {
            try {
                varDatabase.endQuery();
            } catch (SQLException varException) {
                if (Trace.isAnyoneTracing()) Trace.traceErrorOccurred("QueryRequest", varException.toString());
            }
        }
    }
}
