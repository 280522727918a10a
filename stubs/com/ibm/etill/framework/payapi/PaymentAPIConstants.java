// Stand-in of the payment framework that hosts the cassette: a plain working replacement, not the framework itself.
package com.ibm.etill.framework.payapi;

/** The states of orders, payments and credits. */
public interface PaymentAPIConstants {
    int ORDER_RESET = 0;
    int ORDER_ORDERED = 1;
    int ORDER_REFUNDABLE = 2;
    int ORDER_CANCELED = 5;
    int ORDER_CLOSED = 6;

    int PAYMENT_REQUESTED = 0;
    int PAYMENT_APPROVED = 1;
    int PAYMENT_DEPOSITED = 2;
    int PAYMENT_CLOSED = 3;
    int PAYMENT_DECLINED = 4;
    int PAYMENT_VOID = 5;
    int PAYMENT_EXPIRED = 7;

    int CREDIT_REQUESTED = 0;
    int CREDIT_REFUNDED = 1;
    int CREDIT_CLOSED = 2;
    int CREDIT_DECLINED = 3;
    int CREDIT_VOID = 4;
}
