// Stand-in of the payment framework that hosts the cassette: a plain working replacement, not the framework itself.
package com.ibm.etill.framework.xdm;

/** Masks sensitive data in query results. */
public final class QueryResponse {
    private QueryResponse() {
    }

    /** Replaces all but the last argVisible characters with '*'. */
    public static String maskSensitiveData(String argText, int argVisible) {
        if (argText == null) {
            return null;
        }
        int varMasked = Math.max(0, argText.length() - argVisible);
        return "*".repeat(varMasked) + argText.substring(varMasked);
    }

    /** Replaces every character with '*'. */
    public static String maskSensitiveData(String argText) {
        return maskSensitiveData(argText, 0);
    }
}
