// Stand-in of the payment framework that hosts the cassette: a plain working replacement, not the framework itself.
package com.ibm.etill.framework.supervisor;

/** Value key of a credit. */
public record CreditKey(Object merchantNumber, Object orderNumber, Object creditNumber) {
}
