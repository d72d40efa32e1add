/*
 * Encrypts a whole file with AES under a string key and writes the result to a second file,
 * streaming it through a 512-byte buffer so large files are never held in memory at once.
 */
package com.lansalix.communication;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.security.InvalidKeyException;
import java.security.NoSuchAlgorithmException;

import javax.crypto.BadPaddingException;
import javax.crypto.Cipher;
import javax.crypto.IllegalBlockSizeException;
import javax.crypto.NoSuchPaddingException;
import javax.crypto.spec.SecretKeySpec;

public class Encryption {

    public static void encrypt(String key, File inputFile, File outputFile)
            throws NoSuchPaddingException, NoSuchAlgorithmException,
            InvalidKeyException, IOException, IllegalBlockSizeException, BadPaddingException {

        FileInputStream inputStream = new FileInputStream(inputFile);
        try {
            FileOutputStream outputStream = new FileOutputStream(outputFile);
            try {
                byte[] buf = new byte[512];
                // A bare "AES" lets the provider choose its default mode and padding, so
                // decryption must ask for the same transformation string.
                Cipher cipher = Cipher.getInstance("AES");
                // The key bytes come from the platform default charset, and their count must be a
                // valid AES key length (16, 24 or 32), or init throws InvalidKeyException.
                cipher.init(Cipher.ENCRYPT_MODE, new SecretKeySpec(key.getBytes(), "AES"));
                int count;
                while ((count = inputStream.read(buf)) >= 0) {
                    // update may return null when the bytes so far do not yet fill a cipher block,
                    // which is why the write is guarded.
                    byte[] encrypted = cipher.update(buf, 0, count);
                    if (encrypted != null) {
                        outputStream.write(encrypted);
                    }
                }
                // doFinal emits the last buffered block with padding; without it the output would
                // be cut short and could not be decrypted.
                outputStream.write(cipher.doFinal());
            } finally {
                outputStream.close();
            }
        } finally {
            inputStream.close();
        }
    }
}
