// Stand-in of the payment framework that hosts the cassette: a plain working replacement, not the framework itself.
package com.ibm.etill.framework.xdm;

/** A batch of a query result. */
public class PSServerBatch extends PSServerObject {
    private final String objMerchantNumber;
    private final String objBatchNumber;

    public PSServerBatch(String argMerchantNumber, String argBatchNumber) {
        objMerchantNumber = argMerchantNumber;
        objBatchNumber = argBatchNumber;
    }

    public String getMerchantNumber() {
        return objMerchantNumber;
    }

    public String getBatchNumber() {
        return objBatchNumber;
    }
}
