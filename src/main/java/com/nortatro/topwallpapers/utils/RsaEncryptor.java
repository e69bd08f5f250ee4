/*
 * Encrypts a string with an RSA public key read from a stream and returns the ciphertext as Base64
 * text, URL-encoded for use in a request. Any failure is printed and yields an empty string
 * instead of an exception.
 */
package com.nortatro.topwallpapers.utils;

import android.os.Build;

import java.io.ByteArrayOutputStream;
import java.io.FileNotFoundException;
import java.io.InputStream;
import java.net.URLEncoder;
import java.security.KeyFactory;
import java.security.interfaces.RSAPublicKey;
import java.security.spec.X509EncodedKeySpec;

import javax.crypto.Cipher;

public class RsaEncryptor {

    private static RsaEncryptor instance;

    private RsaEncryptor() {}

    public static RsaEncryptor getInstance() {

        if (instance == null) {

            instance = new RsaEncryptor();
        }

        return instance;
    }

    public String encrypt(String message, InputStream publicKeyFile) {

        String encryptedMessage = "";

        try {

            byte[] buffer = new byte[8192];
            ByteArrayOutputStream os = new ByteArrayOutputStream();

            int bytesRead;
            // Reads the whole stream; the bytes must be a DER X.509 public key, not PEM text. The
            // stream is not closed here.
            while ((bytesRead = publicKeyFile.read(buffer)) != -1) {
                os.write(buffer, 0, bytesRead);
            }

            byte[] keyBytes = os.toByteArray();
            X509EncodedKeySpec spec = new X509EncodedKeySpec(keyBytes);
            KeyFactory kf = KeyFactory.getInstance("RSA");
            RSAPublicKey myPublicKey = (RSAPublicKey) kf.generatePublic(spec);

            // OAEP with SHA-1 caps the plaintext at key bytes minus 42, so 214 bytes for a
            // 2048-bit key; longer input throws and the method returns "".
            Cipher cipher = Cipher.getInstance("RSA/ECB/OAEPWithSHA-1AndMGF1Padding");
            cipher.init(Cipher.ENCRYPT_MODE, myPublicKey);

            byte[] encodedMessage;

            // java.util.Base64 exists only from API 26. The android.util branch with DEFAULT
            // inserts line breaks and a trailing newline, so the two branches produce different
            // text for the same ciphertext.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {

                encodedMessage = java.util.Base64.getEncoder().encode(
                        cipher.doFinal(message.getBytes()));

            } else {

                encodedMessage = android.util.Base64.encode(cipher.doFinal(message.getBytes()), android.util.Base64.DEFAULT);
            }

            encryptedMessage = new String(encodedMessage);
            // URL-encoding escapes the Base64 "+", "/" and "=" characters so the value survives in
            // a query or form body.
            encryptedMessage = URLEncoder.encode(encryptedMessage, "UTF-8");

        } catch (FileNotFoundException ex) {
            ex.printStackTrace();
        } catch (Exception e) {
            e.printStackTrace();
        }

        return encryptedMessage;
    }
}
