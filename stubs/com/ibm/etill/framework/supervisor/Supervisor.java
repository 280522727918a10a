// Stand-in of the payment framework that hosts the cassette: a plain working replacement, not the framework itself.
package com.ibm.etill.framework.supervisor;

import com.ibm.etill.framework.payapi.Amount;
import com.ibm.etill.framework.payapi.Credit;
import com.ibm.etill.framework.payapi.Order;
import com.ibm.etill.framework.payapi.ParameterTable;
import com.ibm.etill.framework.payapi.Payment;

import java.util.Enumeration;

/** The framework's supervisor: the per-thread commit point and the making of payments and credits. */
public final class Supervisor {
    private static final ThreadLocal<CommitPoint> objCommitPoints = ThreadLocal.withInitial(CommitPoint::new);

    private Supervisor() {
    }

    public static CommitPoint getThreadCommitPoint() {
        return objCommitPoints.get();
    }

    /** Queues the order and its payments and credits for deletion. */
    public static void pruneOrder(Order argOrder) {
        for (Enumeration varList = argOrder.allPayments(); varList.hasMoreElements(); ) {
            getThreadCommitPoint().addToDeleteList(varList.nextElement());
        }
        for (Enumeration varList = argOrder.allCredits(); varList.hasMoreElements(); ) {
            getThreadCommitPoint().addToDeleteList(varList.nextElement());
        }
        getThreadCommitPoint().addToDeleteList(argOrder);
    }

    /** Makes a payment of the order, with its cassette payment, queued for creation. */
    public static Payment createPayment(Order argOrder, String argPaymentNumber, Amount argAmount, ParameterTable argProtocolData) {
        Payment varPayment = new Payment(argOrder, argPaymentNumber, argAmount);
        varPayment.setCassetteTransaction(argOrder.getCassetteOrder().cassette().createCassettePayment(varPayment));
        getThreadCommitPoint().addToCreateList(varPayment);
        return varPayment;
    }

    /** Makes a credit of the order, with its cassette credit, queued for creation. */
    public static Credit createCredit(Order argOrder, String argCreditNumber, Amount argAmount, ParameterTable argProtocolData) {
        Credit varCredit = new Credit(argOrder, argCreditNumber, argAmount);
        varCredit.setCassetteTransaction(argOrder.getCassetteOrder().cassette().createCassetteCredit(varCredit));
        getThreadCommitPoint().addToCreateList(varCredit);
        return varCredit;
    }
}
