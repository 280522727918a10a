// Stand-in of the payment framework that hosts the cassette: a plain working replacement, not the framework itself.
package com.ibm.etill.framework.payapi;

import com.ibm.etill.framework.cassette.CassetteRecord;

/** A framework payment or credit of an order, with its cassette part. */
public abstract class Transaction {
    private final Order objOrder;
    private final String objTransactionNumber;
    private final Amount objAmount;
    private int objCurrentState = 0;
    private String objBatchNumber = null;
    private CassetteRecord objCassetteTransaction = null;

    protected Transaction(Order argOrder, String argTransactionNumber, Amount argAmount) {
        objOrder = argOrder;
        objTransactionNumber = argTransactionNumber;
        objAmount = argAmount;
    }

    public Order getOrder() {
        return objOrder;
    }

    public String getTransactionNumber() {
        return objTransactionNumber;
    }

    public Amount getAmount() {
        return objAmount;
    }

    public int getCurrentState() {
        return objCurrentState;
    }

    public void setCurrentState(int argState) {
        objCurrentState = argState;
    }

    public String getBatchNumber() {
        return objBatchNumber;
    }

    public void setBatchNumber(String argBatchNumber) {
        objBatchNumber = argBatchNumber;
    }

    public CassetteRecord getCassetteTransaction() {
        return objCassetteTransaction;
    }

    public void setCassetteTransaction(CassetteRecord argCassetteTransaction) {
        objCassetteTransaction = argCassetteTransaction;
    }
}
