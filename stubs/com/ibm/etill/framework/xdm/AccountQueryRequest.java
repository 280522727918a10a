// Stand-in of the payment framework that hosts the cassette: a plain working replacement, not the framework itself.
package com.ibm.etill.framework.xdm;

/** A query for accounts: the caller's own, or made from another request. */
public class AccountQueryRequest extends QueryRequest {
    public AccountQueryRequest(String argWhereCondition, boolean argShowSensitiveData) {
        super(argWhereCondition, argShowSensitiveData);
    }

    public AccountQueryRequest(QueryRequest argRequest) {
        super(argRequest);
    }
}
