// Stand-in of the payment framework that hosts the cassette: a plain working replacement, not the framework itself.
package com.ibm.etill.framework.admin;

import java.util.Hashtable;

/**
 The crypto keys that the host has defined, by name and algorithm. No key is built in.
 For 3DES the first (encryption) and second (decryption) keys are the same key material,
 24 bytes held as ints.
 */
public class KeyAdmin {
    private static final Hashtable<String, KeyAdmin> objKeys = new Hashtable<>();
    private final int[] objKey;

    private KeyAdmin(int[] argKey) {
        objKey = argKey.clone();
    }

    /** Defines the key under a name and algorithm; a null key removes it. */
    public static void defineCryptoKey(String argName, String argAlgorithm, int[] argKey) {
        if (argKey == null) {
            objKeys.remove(argName + "/" + argAlgorithm);
        } else {
            objKeys.put(argName + "/" + argAlgorithm, new KeyAdmin(argKey));
        }
    }

    /** Returns the key defined under the name and algorithm, or null. */
    public static KeyAdmin obtainCryptoKey(String argName, String argAlgorithm) {
        return objKeys.get(argName + "/" + argAlgorithm);
    }

    public int[] getFirstKey() {
        return objKey.clone();
    }

    public int[] getSecondKey() {
        return objKey.clone();
    }
}
