/*
 * Computes a short hash for each signing certificate of the app's package and returns the hashes
 * as a list. getAppSignatures fetches the signatures, and hash digests each one. A lookup or
 * digest failure is logged, and the list built so far is returned.
 */
package ru.quavinia.android.utils;

import android.content.Context;
import android.content.pm.PackageManager;
import android.content.pm.Signature;
import android.util.Base64;
import android.util.Log;

import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.ArrayList;
import java.util.Arrays;

/**
 * The app's hash that an SMS must end with for the SMS retriever to hand it to this app: the
 * first 9 bytes of SHA-256 over "package signature", in base64 (11 characters).
 */
public class AppSignatureHelper {

    /**
     * Base64 of 9 bytes is exactly 12 characters (9 / 3 × 4), so no padding appears. Cutting to 11
     * characters keeps 66 of the 72 bits.
     */
    private static final int HASH_BYTES = 9;
    private static final int HASH_CHARS = 11;

    private final Context context;

    public AppSignatureHelper(Context context) {
        this.context = context;
    }

    public ArrayList<String> getAppSignatures() {
        ArrayList<String> hashes = new ArrayList<>();
        try {
            String packageName = context.getPackageName();
            Signature[] signatures = context.getPackageManager()
                    .getPackageInfo(packageName, PackageManager.GET_SIGNATURES).signatures;
            // One hash per signature, so a package with several signers yields several entries.
            for (Signature signature : signatures) {
                hashes.add(hash(packageName, signature.toCharsString()));
            }
        } catch (PackageManager.NameNotFoundException | NoSuchAlgorithmException e) {
            // The list returned on failure holds whatever was added before, which may be nothing.
            Log.e("AppSignatureHelper", "no signature", e);
        }
        return hashes;
    }

    private static String hash(String packageName, String signature) throws NoSuchAlgorithmException {
        MessageDigest digest = MessageDigest.getInstance("SHA-256");
        // The digest input is the package name, one space, then the signature's hex characters
        // from toCharsString.
        digest.update((packageName + " " + signature).getBytes(StandardCharsets.UTF_8));
        byte[] bytes = Arrays.copyOfRange(digest.digest(), 0, HASH_BYTES);
        // NO_WRAP keeps the output on one line, so the substring counts only base64 characters.
        String base64 = Base64.encodeToString(bytes, Base64.NO_PADDING | Base64.NO_WRAP);
        return base64.substring(0, HASH_CHARS);
    }
}
