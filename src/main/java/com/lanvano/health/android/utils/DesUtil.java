package com.lanvano.health.android.utils;

import android.util.Base64;

import java.nio.charset.StandardCharsets;

import javax.crypto.Cipher;
import javax.crypto.SecretKeyFactory;
import javax.crypto.spec.DESKeySpec;

/**
 * DES (ECB, PKCS5 padding) for the account kept on the phone; the cipher text is Base64.
 */
public class DesUtil {

    public static final String DES_KEY = "s03bandk";

    private static Cipher cipher(int mode, String key) throws Exception {
        Cipher cipher = Cipher.getInstance("DES/ECB/PKCS5Padding");
        cipher.init(mode, SecretKeyFactory.getInstance("DES")
                .generateSecret(new DESKeySpec(key.getBytes(StandardCharsets.UTF_8))));
        return cipher;
    }

    /** The cipher text of data, or null when it cannot be encrypted. */
    public static String encrypt(String data, String key) {
        if (data == null) return null;
        try {
            return Base64.encodeToString(cipher(Cipher.ENCRYPT_MODE, key)
                    .doFinal(data.getBytes(StandardCharsets.UTF_8)), Base64.NO_WRAP);
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }
    }

    public static String decrypt(String data, String key) throws Exception {
        return new String(cipher(Cipher.DECRYPT_MODE, key).doFinal(Base64.decode(data, Base64.NO_WRAP)),
                StandardCharsets.UTF_8);
    }
}
