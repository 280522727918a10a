// Stand-in of the payment framework that hosts the cassette: a plain working replacement, not the framework itself.
package com.ibm.etill.framework.cassette;

import com.ibm.etill.framework.payapi.ParameterTable;

import java.sql.Connection;

/** The ReceivePayment request. */
public class ReceivePaymentRequest extends APIRequest {
    public ReceivePaymentRequest(Connection argConnection, ParameterTable argFrameworkKeywords, ParameterTable argProtocolData) {
        super(argConnection, argFrameworkKeywords, argProtocolData);
    }
}
