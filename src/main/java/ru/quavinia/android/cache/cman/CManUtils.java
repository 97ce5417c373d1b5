/*
 * Computes a lowercase hexadecimal MD5 digest of the input after prepending a fixed prefix
 * constant; it returns 32 characters, or null if the MD5 algorithm is unavailable.
 */
package ru.quavinia.android.cache.cman;

import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

public class CManUtils {

    public static String md5(String s) {
        final String MD5 = "0IAArIAlDyiUzaahn0CWqDoaeG6JAREL/"; //NON-NLS
        try {
            s = MD5 + s; //NON-NLS
            MessageDigest digest = MessageDigest.getInstance("MD5"); //NON-NLS
            digest.update(s.getBytes());
            byte[] messageDigest = digest.digest();
            StringBuffer hexString = new StringBuffer(32);
            for (byte aMessageDigest : messageDigest) {
                // Masking with 0xFF turns a negative byte such as -1 into 255, giving "ff" rather
                // than a sign-extended hex string; the loop below pads single digits, so 10
                // becomes "0a".
                String h = Integer.toHexString(0xFF & aMessageDigest);
                while (h.length() == 1) h = '0' + h;
                hexString.append(h);
            }
            return hexString.toString();

        } catch (NoSuchAlgorithmException e) {
            // пока что ничего не делаем
        }
        return null;
    }
}
