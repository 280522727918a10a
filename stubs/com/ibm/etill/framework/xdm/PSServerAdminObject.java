// Stand-in of the payment framework that hosts the cassette: a plain working replacement, not the framework itself.
package com.ibm.etill.framework.xdm;

import com.ibm.etill.framework.cassette.query.CassetteConfigObject;

import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.Arrays;
import java.util.Collections;
import java.util.Enumeration;
import java.util.Vector;

/**
 An admin object (account, brand, ...) of a query result. Its enabled, active, valid and
 pending flags (non-zero is true) and its messages key are read from the columns named at
 construction; the messages key lists the object's messages, separated by commas.
 */
public class PSServerAdminObject extends PSServerObject {
    private final String[] objColumns;
    private final boolean[] objFlags = new boolean[4];
    private String objMessagesKey = null;
    private final Vector<CassetteConfigObject> objConfigObjects = new Vector<>();

    public PSServerAdminObject(String argEnabledColumn, String argActiveColumn, String argValidColumn, String argPendingColumn, String argMessagesKeyColumn) {
        objColumns = new String[] {argEnabledColumn, argActiveColumn, argValidColumn, argPendingColumn, argMessagesKeyColumn};
    }

    protected void initializeAdminObject(ResultSet argResultSet) throws SQLException {
        for (int varIndex = 0; varIndex < objFlags.length; varIndex++) {
            objFlags[varIndex] = argResultSet.getInt(objColumns[varIndex]) != 0;
        }
        objMessagesKey = argResultSet.getString(objColumns[4]);
    }

    public boolean isEnabled() {
        return objFlags[0];
    }

    public boolean isActive() {
        return objFlags[1];
    }

    public boolean isValid() {
        return objFlags[2];
    }

    public boolean isPending() {
        return objFlags[3];
    }

    public Enumeration getCassetteMessages() {
        return (objMessagesKey == null) ? Collections.emptyEnumeration() : Collections.enumeration(Arrays.asList(objMessagesKey.split(",")));
    }

    public void addCassetteConfigObject(CassetteConfigObject argConfigObject) {
        objConfigObjects.addElement(argConfigObject);
    }

    public Vector<CassetteConfigObject> getCassetteConfigObjects() {
        return objConfigObjects;
    }
}
