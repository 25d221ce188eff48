package com.ralrelia.jewelryshopper.util;

import android.util.Base64;

import com.ralrelia.jewelryshopper.ShopConfiguration;

import java.nio.charset.Charset;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

import javax.crypto.Cipher;
import javax.crypto.spec.SecretKeySpec;

public class MD5HashUtil {
    private static final Charset UTF_8 = Charset.forName("UTF-8");

    /**
     * MD5 of the UTF-8 text as 32 lower-case hex digits.
     */
    public static String hashCode(String text) throws NoSuchAlgorithmException {
        MessageDigest digest = MessageDigest.getInstance("MD5");
        byte[] bytes = digest.digest(text.getBytes(UTF_8));
        StringBuilder sb = new StringBuilder();
        for (byte b : bytes) {
            sb.append(String.format("%02x", b & 0xff));
        }
        return sb.toString();
    }

    /**
     * Decrypts Base64 text with the key's UTF-8 bytes, using the cipher named by
     * ShopConfiguration (e.g. "AES" or "AES/ECB/PKCS5Padding"); the key algorithm is the part
     * before the first "/".
     */
    public static String decrypt(String encrypted, String key) throws Exception {
        String transformation = ShopConfiguration.getInstance().getTokenDecryptAlgorithm();
        String keyAlgorithm = transformation.split("/")[0];
        Cipher cipher = Cipher.getInstance(transformation);
        cipher.init(Cipher.DECRYPT_MODE, new SecretKeySpec(key.getBytes(UTF_8), keyAlgorithm));
        byte[] plain = cipher.doFinal(Base64.decode(encrypted, Base64.DEFAULT));
        return new String(plain, UTF_8);
    }
}
