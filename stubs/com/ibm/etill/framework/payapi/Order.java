// Stand-in of the payment framework that hosts the cassette: a plain working replacement, not the framework itself.
package com.ibm.etill.framework.payapi;

import com.ibm.etill.framework.cassette.CassetteOrder;

import java.util.Enumeration;
import java.util.Vector;

/**
 The framework order. The framework keeps the merchant number in its merchant-name
 columns, so getMerchantName returns the merchant number.
 */
public class Order {
    private final String objMerchantNumber;
    private final String objOrderNumber;
    private final Amount objAmount;
    private final String objInitialPaymentNumber;
    private final int objInitialPaymentAmount;
    private int objCurrentState = 0;
    private String objCardholderID = null;
    private CassetteOrder objCassetteOrder = null;
    final Vector<Payment> objPayments = new Vector<>();
    final Vector<Credit> objCredits = new Vector<>();

    public Order(String argMerchantNumber, String argOrderNumber, Amount argAmount, String argInitialPaymentNumber, int argInitialPaymentAmount) {
        objMerchantNumber = argMerchantNumber;
        objOrderNumber = argOrderNumber;
        objAmount = argAmount;
        objInitialPaymentNumber = argInitialPaymentNumber;
        objInitialPaymentAmount = argInitialPaymentAmount;
    }

    public String getMerchantNumber() {
        return objMerchantNumber;
    }

    public String getMerchantName() {
        return objMerchantNumber;
    }

    public String getOrderNumber() {
        return objOrderNumber;
    }

    public Amount getAmount() {
        return objAmount;
    }

    public String getInitialPaymentNumber() {
        return objInitialPaymentNumber;
    }

    public int getInitialPaymentAmount() {
        return objInitialPaymentAmount;
    }

    public int getCurrentState() {
        return objCurrentState;
    }

    public void setCurrentState(int argState) {
        objCurrentState = argState;
    }

    public String getCardholderID() {
        return objCardholderID;
    }

    public void setCardholderID(String argCardholderID) {
        objCardholderID = argCardholderID;
    }

    public CassetteOrder getCassetteOrder() {
        return objCassetteOrder;
    }

    public void setCassetteOrder(CassetteOrder argCassetteOrder) {
        objCassetteOrder = argCassetteOrder;
    }

    public Enumeration allPayments() {
        return objPayments.elements();
    }

    public Enumeration allCredits() {
        return objCredits.elements();
    }
}
