// Stand-in of the payment framework that hosts the cassette: a plain working replacement, not the framework itself.
package com.ibm.etill.framework.cassette;

import com.ibm.etill.framework.payapi.Credit;
import com.ibm.etill.framework.payapi.ETillAbortOperation;
import com.ibm.etill.framework.payapi.Order;
import com.ibm.etill.framework.payapi.ParameterTable;
import com.ibm.etill.framework.payapi.Payment;

/** A cassette: it makes the cassette part of the framework's orders, payments and credits. */
public abstract class Cassette {
    public abstract CassetteOrder createCassetteOrder(Order argFrameworkOrder, ParameterTable argProtocolData) throws ETillAbortOperation;

    public abstract CassetteOrder resurrectCassetteOrder(Order argFrameworkOrder) throws ETillAbortOperation;

    public abstract CassetteRecord createCassettePayment(Payment argFrameworkPayment);

    public abstract CassetteRecord createCassetteCredit(Credit argFrameworkCredit);
}
