// Stand-in of the payment framework that hosts the cassette: a plain working replacement, not the framework itself.
package com.ibm.etill.framework.xdm;

/** A query for orders: the caller's own, or made from another request. */
public class OrderQueryRequest extends QueryRequest {
    public OrderQueryRequest(String argWhereCondition, boolean argShowSensitiveData) {
        super(argWhereCondition, argShowSensitiveData);
    }

    public OrderQueryRequest(QueryRequest argRequest) {
        super(argRequest);
    }
}
