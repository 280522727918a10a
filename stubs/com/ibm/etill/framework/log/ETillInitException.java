// Stand-in of the payment framework that hosts the cassette: a plain working replacement, not the framework itself.
package com.ibm.etill.framework.log;

/** An initialization failure, with a reason code. */
public class ETillInitException extends RuntimeException {
    public ETillInitException(String argText, int argReason) {
        super(argText + " (" + argReason + ")");
    }
}
