// Stand-in of the payment framework that hosts the cassette: a plain working replacement, not the framework itself.
package com.ibm.etill.framework.xdm;

import com.ibm.etill.framework.cassette.query.CassetteExtensionObject;

/** A framework object of a query result, with what the cassette adds to it. */
public class PSServerObject {
    private CassetteExtensionObject objCassetteExtensionObject = null;

    public CassetteExtensionObject getCassetteExtensionObject() {
        return objCassetteExtensionObject;
    }

    public void setCassetteExtensionObject(CassetteExtensionObject argExtension) {
        objCassetteExtensionObject = argExtension;
    }
}
