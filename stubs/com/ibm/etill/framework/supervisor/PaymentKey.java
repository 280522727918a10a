// Stand-in of the payment framework that hosts the cassette: a plain working replacement, not the framework itself.
package com.ibm.etill.framework.supervisor;

/** Value key of a payment. */
public record PaymentKey(Object merchantNumber, Object orderNumber, Object paymentNumber) {
}
