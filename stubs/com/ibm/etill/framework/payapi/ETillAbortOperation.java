// Stand-in of the payment framework that hosts the cassette: a plain working replacement, not the framework itself.
package com.ibm.etill.framework.payapi;

/** Aborts an API operation with a primary and a secondary return code. */
public class ETillAbortOperation extends Exception {
    private final short objPrimaryRC;
    private final short objSecondaryRC;

    public ETillAbortOperation(short argPrimaryRC, short argSecondaryRC) {
        super("PRC = " + argPrimaryRC + ", RC = " + argSecondaryRC);
        objPrimaryRC = argPrimaryRC;
        objSecondaryRC = argSecondaryRC;
    }

    public short getPrimaryRC() {
        return objPrimaryRC;
    }

    public short getSecondaryRC() {
        return objSecondaryRC;
    }
}
