// Stand-in of the payment framework that hosts the cassette: a plain working replacement, not the framework itself.
package com.ibm.etill.framework.payapi;

import java.util.Hashtable;

/** The keywords or protocol data of a request. */
public class ParameterTable extends Hashtable<String, Object> {
    public Object get(String argKey, Object argDefault) {
        Object varValue = get(argKey);
        return (varValue == null) ? argDefault : varValue;
    }
}
