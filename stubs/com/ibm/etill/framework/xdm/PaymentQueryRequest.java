// Stand-in of the payment framework that hosts the cassette: a plain working replacement, not the framework itself.
package com.ibm.etill.framework.xdm;

/** A query for payments: the caller's own, or made from another request. */
public class PaymentQueryRequest extends QueryRequest {
    public PaymentQueryRequest(String argWhereCondition, boolean argShowSensitiveData) {
        super(argWhereCondition, argShowSensitiveData);
    }

    public PaymentQueryRequest(QueryRequest argRequest) {
        super(argRequest);
    }
}
