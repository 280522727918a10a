// Stand-in of the payment framework that hosts the cassette: a plain working replacement, not the framework itself.
package com.ibm.etill.framework.xdm;

/** A credit of a query result. */
public class PSServerCredit extends PSServerObject {
    private final String objMerchantNumber;
    private final String objOrderNumber;
    private final String objCreditNumber;

    public PSServerCredit(String argMerchantNumber, String argOrderNumber, String argCreditNumber) {
        objMerchantNumber = argMerchantNumber;
        objOrderNumber = argOrderNumber;
        objCreditNumber = argCreditNumber;
    }

    public String getMerchantNumber() {
        return objMerchantNumber;
    }

    public String getOrderNumber() {
        return objOrderNumber;
    }

    public String getCreditNumber() {
        return objCreditNumber;
    }
}
