// Stand-in of the payment framework that hosts the cassette: a plain working replacement, not the framework itself.
package com.ibm.etill.framework.xdm;

/** An account of a query result; the host builds it, so it reads no columns here. */
public class PSServerAccount extends PSServerAdminObject {
    private final String objMerchantNumber;
    private final String objAccountNumber;

    public PSServerAccount(String argMerchantNumber, String argAccountNumber) {
        super(null, null, null, null, null);
        objMerchantNumber = argMerchantNumber;
        objAccountNumber = argAccountNumber;
    }

    public String getMerchantNumber() {
        return objMerchantNumber;
    }

    public String getAccountNumber() {
        return objAccountNumber;
    }
}
