// Stand-in of the payment framework that hosts the cassette: a plain working replacement, not the framework itself.
package com.ibm.etill.framework.cassette.query;

/** A named value that a cassette adds to a query result, with its attribute (or null). */
public record CassetteProperty(String name, Object value, String attribute) {
    public static final String READ_ONLY = "readOnly";
}
