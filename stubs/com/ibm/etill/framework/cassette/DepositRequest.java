// Stand-in of the payment framework that hosts the cassette: a plain working replacement, not the framework itself.
package com.ibm.etill.framework.cassette;

import com.ibm.etill.framework.payapi.Amount;
import com.ibm.etill.framework.payapi.ParameterTable;
import com.ibm.etill.framework.payapi.Payment;

import java.sql.Connection;

/** The Deposit request: the payment goes into a batch. */
public class DepositRequest extends PaymentTransactionRequest {
    private final String objBatchNumber;

    public DepositRequest(Connection argConnection, Payment argPayment, Amount argAmount, String argBatchNumber, ParameterTable argFrameworkKeywords, ParameterTable argProtocolData) {
        super(argConnection, argPayment, argAmount, argFrameworkKeywords, argProtocolData);
        objBatchNumber = argBatchNumber;
    }

    public String getBatchNumber() {
        return objBatchNumber;
    }
}
