// Stand-in of the payment framework that hosts the cassette: a plain working replacement, not the framework itself.
package com.ibm.etill.framework.xdm;

/** A query for credits: the caller's own, or made from another request. */
public class CreditQueryRequest extends QueryRequest {
    public CreditQueryRequest(String argWhereCondition, boolean argShowSensitiveData) {
        super(argWhereCondition, argShowSensitiveData);
    }

    public CreditQueryRequest(QueryRequest argRequest) {
        super(argRequest);
    }
}
