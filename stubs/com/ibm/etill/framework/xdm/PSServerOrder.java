// Stand-in of the payment framework that hosts the cassette: a plain working replacement, not the framework itself.
package com.ibm.etill.framework.xdm;

/** An order of a query result. */
public class PSServerOrder extends PSServerObject {
    private final String objMerchantNumber;
    private final String objOrderNumber;

    public PSServerOrder(String argMerchantNumber, String argOrderNumber) {
        objMerchantNumber = argMerchantNumber;
        objOrderNumber = argOrderNumber;
    }

    public String getMerchantNumber() {
        return objMerchantNumber;
    }

    public String getOrderNumber() {
        return objOrderNumber;
    }
}
