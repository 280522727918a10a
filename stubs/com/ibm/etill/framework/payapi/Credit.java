// Stand-in of the payment framework that hosts the cassette: a plain working replacement, not the framework itself.
package com.ibm.etill.framework.payapi;

/** A framework credit; it joins its order's credits. */
public class Credit extends Transaction {
    public Credit(Order argOrder, String argCreditNumber, Amount argAmount) {
        super(argOrder, argCreditNumber, argAmount);
        argOrder.objCredits.addElement(this);
    }
}
