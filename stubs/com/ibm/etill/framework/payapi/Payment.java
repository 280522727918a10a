// Stand-in of the payment framework that hosts the cassette: a plain working replacement, not the framework itself.
package com.ibm.etill.framework.payapi;

/** A framework payment; it joins its order's payments. */
public class Payment extends Transaction {
    public Payment(Order argOrder, String argPaymentNumber, Amount argAmount) {
        super(argOrder, argPaymentNumber, argAmount);
        argOrder.objPayments.addElement(this);
    }
}
