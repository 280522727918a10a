// Stand-in of the payment framework that hosts the cassette: a plain working replacement, not the framework itself.
package com.ibm.etill.framework.xdm;

/** A payment of a query result. */
public class PSServerPayment extends PSServerObject {
    private final String objMerchantNumber;
    private final String objOrderNumber;
    private final String objPaymentNumber;

    public PSServerPayment(String argMerchantNumber, String argOrderNumber, String argPaymentNumber) {
        objMerchantNumber = argMerchantNumber;
        objOrderNumber = argOrderNumber;
        objPaymentNumber = argPaymentNumber;
    }

    public String getMerchantNumber() {
        return objMerchantNumber;
    }

    public String getOrderNumber() {
        return objOrderNumber;
    }

    public String getPaymentNumber() {
        return objPaymentNumber;
    }
}
