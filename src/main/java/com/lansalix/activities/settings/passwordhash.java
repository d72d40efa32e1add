/*
 * Derives a PBKDF2-HMAC-SHA1 hash of a password with a random 24-byte salt and formats it as a
 * colon-separated string, and also offers a plain SHA-1 hex digest. All state is static: the
 * constructor writes the shared password, salt and invert flag, getNextSalt stores the salt's
 * Base64 text, and hash reads all of them. A hash call must therefore follow a constructor call,
 * and every instance shares one set of values. isExpectedPassword recomputes that string and
 * compares it with one supplied by the caller.
 */
package com.lansalix.activities.settings;

import android.os.Build;
import android.util.Base64;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.security.SecureRandom;
import java.security.spec.InvalidKeySpecException;
import java.util.Arrays;
import java.util.Random;

import javax.crypto.SecretKeyFactory;
import javax.crypto.spec.PBEKeySpec;

public class passwordhash {

    //Generation variables
    private static final int ITERATIONS = 1000;
    private static final Random RANDOM = new SecureRandom();
    /**
     * 192 bits gives a 24-byte derived key, which Base64 turns into 32 characters with no padding.
     */
    private static final int KEY_LENGTH = 192;
    private static char[] password;
    private static byte[] salt;

    private static boolean invert;
    private static String Base64salt;

    //Constructor
    public passwordhash(String password, boolean invert){

        this.password = password.toCharArray();
        // A new salt is drawn on each construction, so two instances built with the same password
        // yield different hash strings.
        this.salt = getNextSalt();
        this.invert = invert;

    }

    //Generate a new(secure) salt
    public static byte[] getNextSalt() {
        byte[] salt = new byte[24];

        SecureRandom sr = new SecureRandom();
        sr.nextBytes(salt);
        // Base64.DEFAULT ends the text with a newline, which hash strips before using Base64salt;
        // 24 bytes encode to 32 characters plus that newline.
        String s = Base64.encodeToString(salt, Base64.DEFAULT);
        Base64salt = s;
        return salt;
    }

    public static String bytetoString(byte[] bytes){

        String s = Base64.encodeToString(bytes, Base64.URL_SAFE);
        return s;

    }

    //Generate the hashed password
    public static String hash(){

        byte[] hash = new byte[0];
        PBEKeySpec spec = new PBEKeySpec(password, salt, ITERATIONS, KEY_LENGTH);
        // PBEKeySpec keeps its own copy of the characters, so zeroing the stored array here does
        // not change this derivation.
        Arrays.fill(password, Character.MIN_VALUE);
        try {
            SecretKeyFactory skf = SecretKeyFactory.getInstance("PBKDF2WithHmacSHA1");
            hash = skf.generateSecret(spec).getEncoded();
        } catch (NoSuchAlgorithmException | InvalidKeySpecException e) {
            if (Build.VERSION.SDK_INT >= 19)
            {
                throw new AssertionError("Error while hashing a password: " + e.getMessage(), e);
            }

        } finally {
            spec.clearPassword();
        }
        String hash_base64 = Base64.encodeToString(hash, Base64.DEFAULT);

        if(!invert){
                // Both Base64 texts lose their trailing newline, giving sha1:1000:<32 salt
                // chars>:<32 hash chars>; the 1000 is literal text and does not follow ITERATIONS.
                return "sha1:1000:" + Base64salt.substring(0, Base64salt.length()-1) + ":" + hash_base64.substring(0, hash_base64.length()-1);
            }
        else {
                // The inverted form puts the hash before the salt and then URL-encodes the whole
                // string, so ':' becomes %3A and Base64 '+' and '/' become %2B and %2F.
                String result = "sha1:1000:" + hash_base64.substring(0, hash_base64.length()-1) + ":" + Base64salt.substring(0, Base64salt.length()-1);
                try {
                result = URLEncoder.encode(result, "utf-8");
            } catch (UnsupportedEncodingException e) {
                e.printStackTrace();
            }
                return result;

             }

    }
    public static String SHA1(String text)
            throws NoSuchAlgorithmException, UnsupportedEncodingException  {
        MessageDigest md;
        md = MessageDigest.getInstance("SHA-1");
        byte[] sha1hash;
        // ISO-8859-1 maps each char below 256 to one byte; the 20-byte SHA-1 digest becomes 40 hex
        // characters.
        byte[] textBytes = text.getBytes("iso-8859-1");
        md.update(textBytes, 0, textBytes.length);
        sha1hash = md.digest();
        return convertToHex(sha1hash);
    }

    private static String convertToHex(byte[] data) {
        StringBuilder buf = new StringBuilder();
        for (byte aData : data) {
            // The unsigned shift and mask yield the high nibble even for negative bytes, e.g.
            // (byte)0xF0 gives 15.
            int halfbyte = (aData >>> 4) & 0x0F;
            int two_halfs = 0;
            do {
                // Nibbles 0–9 map to '0'–'9' and 10–15 to 'a'–'f'; the loop runs twice, high
                // nibble first, so byte 0xA5 gives "a5".
                buf.append((0 <= halfbyte) && (halfbyte <= 9) ? (char) ('0' + halfbyte) : (char) ('a' + (halfbyte - 10)));
                halfbyte = aData & 0x0F;
            } while (two_halfs++ < 1);
        }
        return buf.toString();
    }


    public static boolean isExpectedPassword(String cpass) {
        String pash = passwordhash.hash();
        // hash has already zeroed the stored password; this repeats the wipe.
        Arrays.fill(passwordhash.password, Character.MIN_VALUE);
        // Unequal lengths return at once; equal lengths are compared by OR-ing the XOR of every
        // character pair, so the loop visits all characters whatever the first mismatch.
        if(pash.length() !=cpass.length()){
            return false;
        }
        int diff = 0;
        for (int i=0;i<pash.length();i++){
            diff |= pash.charAt(i) ^ cpass.charAt(i);
        }
        return diff == 0;
    }
}
