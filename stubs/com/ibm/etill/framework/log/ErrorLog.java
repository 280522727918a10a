// Stand-in of the payment framework that hosts the cassette: a plain working replacement, not the framework itself.
package com.ibm.etill.framework.log;

import java.text.MessageFormat;
import java.util.ResourceBundle;
import java.util.Vector;

/**
 The error log. A component's message texts are in the catalogue
 <component>Messages.properties at the root of the class path.
 */
public final class ErrorLog {
    private ErrorLog() {
    }

    public static String lookupMessage(String argComponent, String argMessageNumber, Vector argInserts) {
        String varText = ResourceBundle.getBundle(argComponent + "Messages").getString(argMessageNumber);
        return MessageFormat.format(varText, (argInserts == null) ? new Object[0] : argInserts.toArray());
    }

    public static void log(String argComponent, String argMessageNumber, Vector argInserts) {
        System.err.println(argComponent + " " + argMessageNumber + ": " + lookupMessage(argComponent, argMessageNumber, argInserts));
    }

    public static void logError(String argComponent, String argMessageNumber, Exception argException, Object... argInserts) {
        Vector<Object> varInserts = new Vector<>();
        for (Object varInsert : argInserts) {
            varInserts.addElement(String.valueOf(varInsert));
        }
        log(argComponent, argMessageNumber, varInserts);
        if (argException != null) {
            System.err.println("\t" + argException);
        }
    }
}
