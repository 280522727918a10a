// Stand-in of the payment framework that hosts the cassette: a plain working replacement, not the framework itself.
package com.ibm.etill.framework.supervisor;

/** Value key of an admin object. */
public record AdminObjectKey(Object merchantNumber, Object accountNumber, Object objectId) {
}
