// Stand-in of the payment framework that hosts the cassette: a plain working replacement, not the framework itself.
package com.ibm.etill.framework.cassette;

import com.ibm.etill.framework.payapi.Amount;
import com.ibm.etill.framework.payapi.ParameterTable;
import com.ibm.etill.framework.payapi.Transaction;

import java.sql.Connection;

/** The ApproveReversal request. */
public class ApproveReversalRequest extends PaymentTransactionRequest {
    public ApproveReversalRequest(Connection argConnection, Transaction argTransaction, Amount argAmount, ParameterTable argFrameworkKeywords, ParameterTable argProtocolData) {
        super(argConnection, argTransaction, argAmount, argFrameworkKeywords, argProtocolData);
    }
}
