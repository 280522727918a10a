// Stand-in of the payment framework that hosts the cassette: a plain working replacement, not the framework itself.
package com.ibm.etill.framework.log;

/** Trace lines on stderr, on when the system property etill.trace is true. */
public final class Trace {
    private Trace() {
    }

    public static boolean isAnyoneTracing() {
        return Boolean.getBoolean("etill.trace");
    }

    public static void traceFunctionEntry(String argComponent, String argFunction) {
        trace(argComponent, "entry " + argFunction);
    }

    public static void traceFunctionExit(String argComponent, String argFunction) {
        trace(argComponent, "exit " + argFunction);
    }

    public static void traceErrorOccurred(String argComponent, String argText) {
        trace(argComponent, "error " + argText);
    }

    public static void traceDatabaseRead(String argComponent, String argText) {
        trace(argComponent, "database read " + argText);
    }

    public static void traceDatabaseWrite(String argComponent, String argText) {
        trace(argComponent, "database write " + argText);
    }

    private static void trace(String argComponent, String argText) {
        System.err.println("[" + argComponent + "] " + argText);
    }
}
