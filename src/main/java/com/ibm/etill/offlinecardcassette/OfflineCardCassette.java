package com.ibm.etill.offlinecardcassette;

import com.ibm.etill.framework.cassette.Cassette;
import com.ibm.etill.framework.cassette.CassetteOrder;
import com.ibm.etill.framework.cassette.CassetteRecord;
import com.ibm.etill.framework.payapi.Credit;
import com.ibm.etill.framework.payapi.ETillAbortOperation;
import com.ibm.etill.framework.payapi.Order;
import com.ibm.etill.framework.payapi.ParameterTable;
import com.ibm.etill.framework.payapi.Payment;

/**
 The OfflineCard cassette, as loaded by the framework.
 <p>
 It makes the cassette objects of the framework's new and resurrected orders and of
 each payment and credit the framework creates.
 */

public final class OfflineCardCassette extends Cassette implements OfflineCardConstants {

    /**
     Makes the OfflineCard order of a new framework order.
     @param argFrameworkOrder   The framework order.
     @param argProtocolData     The protocol data.
     @return                    The OfflineCard order.
     @exception ETillAbortOperation
     Order object could not be created.
     */

    public CassetteOrder createCassetteOrder(Order argFrameworkOrder, ParameterTable argProtocolData) throws ETillAbortOperation {
        // A new order is built from its protocol data.
        return new OfflineCardOrder(this, argFrameworkOrder, argProtocolData);
    }

    /**
     Resurrects the OfflineCard order of a framework order from its record.
     @param argFrameworkOrder   The framework order.
     @return                    The OfflineCard order.
     @exception ETillAbortOperation
     Order object could not be created.
     */

    public CassetteOrder resurrectCassetteOrder(Order argFrameworkOrder) throws ETillAbortOperation {
        // A resurrected order is rebuilt from the framework order alone, with no protocol data.
        return new OfflineCardOrder(this, argFrameworkOrder);
    }

    /**
     Makes the OfflineCard payment of a framework payment.
     @param argFrameworkPayment The framework payment.
     @return                    The OfflineCard payment.
     */

    public CassetteRecord createCassettePayment(Payment argFrameworkPayment) {
        // Each framework payment gets its own new object. Its codes start null and its approved
        // amount starts at 0.
        return new OfflineCardPayment(argFrameworkPayment);
    }

    /**
     Makes the OfflineCard credit of a framework credit.
     @param argFrameworkCredit  The framework credit.
     @return                    The OfflineCard credit.
     */

    public CassetteRecord createCassetteCredit(Credit argFrameworkCredit) {
        // Each framework credit gets its own new object. Its codes start null until a refund sets
        // them.
        return new OfflineCardCredit(argFrameworkCredit);
    }
}
