/*
 * Reversible XOR scrambling of a string with a repeating key. encrypt adds a marker prefix, while
 * decrypt strips it, XORs again and checks for an appended tag to tell whether the key matched.
 */
package com.jalbemex.alive.tools;

import android.text.TextUtils;

public final class LocalCipher {

    private static final String ENCRY_TAG = "<check-tag-encryption>";
    private static final String LOCAL_ENCRYPTION_PREFIX = "<locally-encrypted-stuff>";

    public static String encrypt(String rawData, String key) {
        if (TextUtils.isEmpty(key))
            return rawData;
        // The tag lets decrypt detect a wrong key. It also makes the input non-empty, so the
        // do-while loop can always read a first character.
        rawData += ENCRY_TAG;
        StringBuilder encryptedData;
        encryptedData = new StringBuilder().append(LOCAL_ENCRYPTION_PREFIX);
        int tmpKeyPos = 0;
        int i = 0;
        do {
            // With key "ab", characters 0, 1, 2 and 3 are XORed with a, b, a and b.
            char tmpChar = (char) (rawData.charAt(i++) ^ key.charAt(tmpKeyPos++));
            if (tmpKeyPos == key.length())
                tmpKeyPos = 0;
            encryptedData = encryptedData.append(tmpChar);
        } while (i < rawData.length());
        return encryptedData.toString();
    }

    public static String decrypt(String cipheredData, String key) {
        if (TextUtils.isEmpty(cipheredData))
            return cipheredData;
        // Data without the marker is returned unchanged, so stored plain text passes through.
        if (!cipheredData.startsWith(LOCAL_ENCRYPTION_PREFIX))
            return cipheredData;
        if (TextUtils.isEmpty(key))
            return "";
        String decryptedData;
        cipheredData = cipheredData.substring(LOCAL_ENCRYPTION_PREFIX.length());
        StringBuilder tmpString = new StringBuilder();
        int tmpKeyPos = 0;
        int i = 0;
        do {
            char tmpChar = (char) (cipheredData.charAt(i++) ^ key.charAt(tmpKeyPos++));
            if (tmpKeyPos == key.length())
                tmpKeyPos = 0;
            tmpString = tmpString.append(tmpChar);
        } while (i < cipheredData.length());

        decryptedData = tmpString.toString();

        // A wrong key leaves no tag at the end, so the result is an empty string.
        if (decryptedData.endsWith(ENCRY_TAG))
            return decryptedData.substring(0, decryptedData.indexOf(ENCRY_TAG));
        else
            return "";
    }
}
