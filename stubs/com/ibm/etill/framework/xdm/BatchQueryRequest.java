// Stand-in of the payment framework that hosts the cassette: a plain working replacement, not the framework itself.
package com.ibm.etill.framework.xdm;

/** A query for batchs: the caller's own, or made from another request. */
public class BatchQueryRequest extends QueryRequest {
    public BatchQueryRequest(String argWhereCondition, boolean argShowSensitiveData) {
        super(argWhereCondition, argShowSensitiveData);
    }

    public BatchQueryRequest(QueryRequest argRequest) {
        super(argRequest);
    }
}
