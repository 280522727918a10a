// Stand-in of the payment framework that hosts the cassette: a plain working replacement, not the framework itself.
package com.ibm.etill.framework.cassette;

import com.ibm.etill.framework.payapi.ParameterTable;

import java.sql.Connection;

/** The AcceptPayment request: the order is taken, and its initial payment approved (and deposited) on request. */
public class AcceptPaymentRequest extends APIRequest {
    private final boolean objApproveFlag;
    private final boolean objDepositFlag;
    private final String objBatchNumber;

    public AcceptPaymentRequest(Connection argConnection, boolean argApproveFlag, boolean argDepositFlag, String argBatchNumber, ParameterTable argFrameworkKeywords, ParameterTable argProtocolData) {
        super(argConnection, argFrameworkKeywords, argProtocolData);
        objApproveFlag = argApproveFlag;
        objDepositFlag = argDepositFlag;
        objBatchNumber = argBatchNumber;
    }

    public boolean getApproveFlag() {
        return objApproveFlag;
    }

    public boolean getDepositFlag() {
        return objDepositFlag;
    }

    public String getBatchNumber() {
        return objBatchNumber;
    }
}
