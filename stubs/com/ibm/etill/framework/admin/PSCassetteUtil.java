// Stand-in of the payment framework that hosts the cassette: a plain working replacement, not the framework itself.
package com.ibm.etill.framework.admin;

import com.ibm.etill.framework.payapi.ETillAbortOperation;

import java.nio.charset.StandardCharsets;
import java.security.GeneralSecurityException;
import java.util.Base64;
import javax.crypto.Cipher;
import javax.crypto.spec.SecretKeySpec;

/** Encryption of cassette data with the JDK's DESede, as printable (Base64) text. */
public final class PSCassetteUtil {
    private PSCassetteUtil() {
    }

    /** Pads the text with blanks to the length and encrypts it. */
    public static String method30(String argText, int argLength, int[] argKey) throws ETillAbortOperation {
        StringBuilder varPadded = new StringBuilder(argText);
        while (varPadded.length() < argLength) {
            varPadded.append(' ');
        }
        byte[] varBytes = crypt(Cipher.ENCRYPT_MODE, argKey, varPadded.toString().getBytes(StandardCharsets.UTF_8));
        return Base64.getEncoder().encodeToString(varBytes);
    }

    /** Decrypts text made by method30; the padding stays. The printable flag is always set by the callers. */
    public static String method31(String argText, int[] argKey, boolean argPrintable) throws ETillAbortOperation {
        try {
            return new String(crypt(Cipher.DECRYPT_MODE, argKey, Base64.getDecoder().decode(argText)), StandardCharsets.UTF_8);
        } catch (IllegalArgumentException varException) {
            throw new ETillAbortOperation((short) 56, (short) 636);
        }
    }

    private static byte[] crypt(int argMode, int[] argKey, byte[] argData) throws ETillAbortOperation {
        byte[] varKey = new byte[argKey.length];
        for (int varIndex = 0; varIndex < argKey.length; varIndex++) {
            varKey[varIndex] = (byte) argKey[varIndex];
        }
        try {
            Cipher varCipher = Cipher.getInstance("DESede");
            varCipher.init(argMode, new SecretKeySpec(varKey, "DESede"));
            return varCipher.doFinal(argData);
        } catch (GeneralSecurityException varException) {
            throw new ETillAbortOperation((short) 56, (short) 636);
        }
    }
}
