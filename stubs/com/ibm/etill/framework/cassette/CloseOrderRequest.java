// Stand-in of the payment framework that hosts the cassette: a plain working replacement, not the framework itself.
package com.ibm.etill.framework.cassette;

import com.ibm.etill.framework.payapi.ParameterTable;

import java.sql.Connection;

/** The CloseOrder request; with the delete flag the order is pruned. */
public class CloseOrderRequest extends APIRequest {
    private final boolean objDeleteOrder;

    public CloseOrderRequest(Connection argConnection, boolean argDeleteOrder, ParameterTable argFrameworkKeywords) {
        super(argConnection, argFrameworkKeywords, null);
        objDeleteOrder = argDeleteOrder;
    }

    public boolean getDeleteOrder() {
        return objDeleteOrder;
    }
}
