// Stand-in of the payment framework that hosts the cassette: a plain working replacement, not the framework itself.
package com.ibm.etill.framework.cassette;

/** The return codes of an API request. */
public class APIResponse {
    private short objPrimaryRC = 0;
    private short objSecondaryRC = 0;

    public void setReturnCodes(short argPrimaryRC, short argSecondaryRC) {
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
