// Stand-in of the payment framework that hosts the cassette: a plain working replacement, not the framework itself.
package com.ibm.etill.framework.cassette.query;

import java.util.LinkedHashMap;

/** The properties a cassette adds to a framework object of a query result. */
public class CassetteExtensionObject {
    private final LinkedHashMap<String, CassetteProperty> objProperties = new LinkedHashMap<>();

    public void addProperty(String argName, Object argValue, String argAttribute) {
        objProperties.put(argName, new CassetteProperty(argName, argValue, argAttribute));
    }

    public CassetteProperty getProperty(String argName) {
        return objProperties.get(argName);
    }

    public Iterable<CassetteProperty> getProperties() {
        return objProperties.values();
    }
}
