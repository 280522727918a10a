// Stand-in of the payment framework that hosts the cassette: a plain working replacement, not the framework itself.
package com.ibm.etill.framework.cassette;

import com.ibm.etill.framework.payapi.Amount;
import com.ibm.etill.framework.payapi.ParameterTable;
import com.ibm.etill.framework.payapi.Transaction;

import java.sql.Connection;

/** A request on one payment or credit, for an amount. */
public class PaymentTransactionRequest extends APIRequest {
    private final Transaction objTransaction;
    private final Amount objAmount;

    public PaymentTransactionRequest(Connection argConnection, Transaction argTransaction, Amount argAmount, ParameterTable argFrameworkKeywords, ParameterTable argProtocolData) {
        super(argConnection, argFrameworkKeywords, argProtocolData);
        objTransaction = argTransaction;
        objAmount = argAmount;
    }

    public Transaction getTransaction() {
        return objTransaction;
    }

    public Amount getAmount() {
        return objAmount;
    }
}
