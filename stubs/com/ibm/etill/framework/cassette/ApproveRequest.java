// Stand-in of the payment framework that hosts the cassette: a plain working replacement, not the framework itself.
package com.ibm.etill.framework.cassette;

import com.ibm.etill.framework.payapi.Amount;
import com.ibm.etill.framework.payapi.ParameterTable;
import com.ibm.etill.framework.payapi.Payment;

import java.sql.Connection;

/** The Approve request; with the deposit flag the payment is deposited in the batch too. */
public class ApproveRequest extends PaymentTransactionRequest {
    private final boolean objInitialPayment;
    private final boolean objDepositFlag;
    private final String objBatchNumber;

    public ApproveRequest(Connection argConnection, Payment argPayment, Amount argAmount, boolean argInitialPayment, boolean argDepositFlag, String argBatchNumber, ParameterTable argFrameworkKeywords, ParameterTable argProtocolData) {
        super(argConnection, argPayment, argAmount, argFrameworkKeywords, argProtocolData);
        objInitialPayment = argInitialPayment;
        objDepositFlag = argDepositFlag;
        objBatchNumber = argBatchNumber;
    }

    public boolean getDepositFlag() {
        return objDepositFlag;
    }

    public String getBatchNumber() {
        return objBatchNumber;
    }
}
