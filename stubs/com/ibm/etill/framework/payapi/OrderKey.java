// Stand-in of the payment framework that hosts the cassette: a plain working replacement, not the framework itself.
package com.ibm.etill.framework.payapi;

/** Value key of an order. */
public record OrderKey(Object merchantNumber, Object orderNumber) {
}
