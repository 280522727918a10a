// Stand-in of the payment framework that hosts the cassette: a plain working replacement, not the framework itself.
package com.ibm.etill.framework.cassette.query;

import java.util.Vector;

/** A cassette's configuration object (such as a brand) of an admin object, with its flags and messages. */
public class CassetteConfigObject extends CassetteExtensionObject {
    private final String objType;
    private final String objName;
    private final boolean[] objFlags;
    private final Vector<String> objMessages = new Vector<>();

    public CassetteConfigObject(String argType, String argName, boolean argPending, boolean argEnabled, boolean argActive, boolean argValid) {
        objType = argType;
        objName = argName;
        objFlags = new boolean[] {argPending, argEnabled, argActive, argValid};
    }

    public void addMessage(String argMessage) {
        objMessages.addElement(argMessage);
    }

    public String getType() {
        return objType;
    }

    public String getName() {
        return objName;
    }

    /** The pending, enabled, active and valid flags, in that order. */
    public boolean[] getFlags() {
        return objFlags.clone();
    }

    public Vector<String> getMessages() {
        return objMessages;
    }
}
