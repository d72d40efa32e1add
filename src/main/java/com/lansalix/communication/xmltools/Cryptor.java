/*
 * Turns a string into a headed, AES-encrypted byte block and reads such a block back from a file.
 * The header is a prefix chosen by JWD_Device() followed by one version byte, and AES/CBC with
 * PKCS7 padding under the class's fixed key and IV encrypts what follows. Decryption reads the
 * whole file, compares the prefix, skips the prefix plus the version byte and decrypts the rest.
 * Because both directions pick the prefix from the same device check, a block must be decrypted on
 * the same kind of device that wrote it.
 */
package com.lansalix.communication.xmltools;

import com.lansalix.activities.PhilipsTabHost;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.security.InvalidAlgorithmParameterException;
import java.security.InvalidKeyException;
import java.security.Key;
import java.security.NoSuchAlgorithmException;

import javax.crypto.BadPaddingException;
import javax.crypto.Cipher;
import javax.crypto.IllegalBlockSizeException;
import javax.crypto.NoSuchPaddingException;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

public class Cryptor {

    /**
     * 16 bytes, so AES-128. The IV is also 16 bytes, one AES block.
     */
    private static byte[] _TheKey = { 105, -99, 37, -42, 17, -116, -55, -62, -1, -80, -36, 92, -77, 104, -57, -105 };
    private static byte[] _TheIV = { -112, -22, -67, -55, -15, -102, 83, 56, -8, -128, 72, 65, -122, 93, -107, 12 };
    
    
    private static byte[] _HeaderPrefixTypeSpeechAirOS = { };
    private static byte[] _FileHeaderPrefixAir = {};
    private static byte[] _FileHeaderPrefixAndroid = {};
    
    
    /**
     * Written after the prefix. decryptWithHeader skips this byte without comparing it.
     */
    private static byte _FileVersion = 2;

    
    /**
     * Encrypt CBC Type
     * 
     * @param plaintext
     *            Text Encrypted.
     * @return Byte Encrypted
     */
    public static byte[] encryptWithHeader(String plaintext)
    			throws NoSuchAlgorithmException, NoSuchPaddingException, 
    					InvalidKeyException, IOException, IllegalBlockSizeException,
    					BadPaddingException, InvalidAlgorithmParameterException{
    	
    	
    	
    	ByteArrayOutputStream bos =new ByteArrayOutputStream();
    	if(PhilipsTabHost.JWD_Device()==true){
    		bos.write(_FileHeaderPrefixAir);
    	}else{
    		bos.write(_FileHeaderPrefixAndroid);
    	}
    	
    	bos.write(_FileVersion);

    	        
	    Cipher cipher = Cipher.getInstance("AES/CBC/PKCS7Padding");

	    Key key = new SecretKeySpec(_TheKey, "AES");
	    IvParameterSpec AESIV = new IvParameterSpec(_TheIV);

	    cipher.init(Cipher.ENCRYPT_MODE, key, AESIV);
	    
	    // getBytes uses the default charset, which matches the new String(...) decoding in
	    // decryptWithHeader on the same platform.
	    byte [] data = cipher.doFinal(plaintext.getBytes());
	    bos.write(data);
	    	
	    return  bos.toByteArray();
	    
    }
    
    
    /**
     * Decode CBC type 
     * @param file encoded
     * @return Plain Text
     * @throws Exception
     */
    public static String decryptWithHeader (File file) throws Exception {
    	
    	FileInputStream fis = null;
    	
    	try {
			fis = new FileInputStream(file);
		} catch (FileNotFoundException e) {
			e.printStackTrace();
		}
    	
    	StringBuffer fileContent = new StringBuffer("");

    	
    	
    	
    	// The buffer is sized to the whole file, so the ciphertext offset below is computed
    	// against the complete contents.
    	byte[] buffer = new byte[(int) file.length()];
    	
    	
    	
    	int n = 0;
    	
    	try {
    		while((n= fis.read(buffer))!= -1){
    			
    			fileContent.append(new String(buffer, 0, n));
    			
    		}
    	} catch (IOException e) {
			e.printStackTrace();
		}
    	
    	try {
			fis.close();
		} catch (IOException e) {
			e.printStackTrace();
		}
    	
    	    
    	
    	//Check if header is correct
    	
        int header;
    	// With a prefix of length p, the version byte sits at index p and the ciphertext runs from
    	// p+1 to the end, which is buffer.length - (p+1) bytes.
    	if(PhilipsTabHost.JWD_Device()==true){
    		for(int i = 0; i < _FileHeaderPrefixAir.length; i++){
            	if(_FileHeaderPrefixAir[i] != buffer[i])
            		throw new Exception("Response header prefix mismatch");
            }
    		header = _FileHeaderPrefixAir.length + 1; // plus 1 for file version
    	}else{
    		for(int i = 0; i < _FileHeaderPrefixAndroid.length; i++){
            	if(_FileHeaderPrefixAndroid[i] != buffer[i])
            		throw new Exception("Response header prefix mismatch");
            }
    		header = _FileHeaderPrefixAndroid.length + 1; // plus 1 for file version
    	}
   
        
        
        Cipher cipher = Cipher.getInstance("AES/CBC/PKCS7Padding");

	    Key key = new SecretKeySpec(_TheKey, "AES");
	    IvParameterSpec AESIV = new IvParameterSpec(_TheIV);

	    cipher.init(Cipher.DECRYPT_MODE, key, AESIV);
	   
	    // doFinal throws BadPaddingException when the data was not produced with this key and IV
	    // or has been cut short.
	    return new String(cipher.doFinal(buffer, header, buffer.length - header));
        
    }

}
