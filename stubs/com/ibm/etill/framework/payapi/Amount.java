// Stand-in of the payment framework that hosts the cassette: a plain working replacement, not the framework itself.
package com.ibm.etill.framework.payapi;

/** An amount in minor units of a currency, with its power-of-ten exponent. */
public class Amount {
    private final String objCurrency;
    private final int objValue;
    private final int objAmountExp10;

    public Amount(String argCurrency, int argValue, int argAmountExp10) {
        objCurrency = argCurrency;
        objValue = argValue;
        objAmountExp10 = argAmountExp10;
    }

    public String getCurrency() {
        return objCurrency;
    }

    public int getValue() {
        return objValue;
    }

    public int getAmountExp10() {
        return objAmountExp10;
    }
}
