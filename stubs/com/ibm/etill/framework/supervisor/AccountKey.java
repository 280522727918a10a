// Stand-in of the payment framework that hosts the cassette: a plain working replacement, not the framework itself.
package com.ibm.etill.framework.supervisor;

/** Value key of an account. */
public record AccountKey(Object merchantNumber, Object accountNumber) {
}
