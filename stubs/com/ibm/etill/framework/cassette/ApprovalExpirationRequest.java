// Stand-in of the payment framework that hosts the cassette: a plain working replacement, not the framework itself.
package com.ibm.etill.framework.cassette;

import com.ibm.etill.framework.payapi.Payment;

import java.sql.Connection;

/** The approval of a payment has expired. */
public class ApprovalExpirationRequest extends APIRequest {
    private final Payment objPayment;

    public ApprovalExpirationRequest(Connection argConnection, Payment argPayment) {
        super(argConnection, null, null);
        objPayment = argPayment;
    }

    public Payment getPayment() {
        return objPayment;
    }
}
