// Stand-in of the payment framework that hosts the cassette: a plain working replacement, not the framework itself.
package com.ibm.etill.framework.log;

/** A failure inside a cassette, carrying the message text. */
public class ETillCassetteException extends RuntimeException {
    public ETillCassetteException(String argText) {
        super(argText);
    }
}
