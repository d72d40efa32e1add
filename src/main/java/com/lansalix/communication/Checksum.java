/*
 * Returns a file's SHA-1 digest as 40 lowercase hex characters, reading the file in 16 KB blocks.
 */
package com.lansalix.communication;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

public class Checksum {
	public static String getSHA1Checksum(File file)
			throws NoSuchAlgorithmException, IOException {
		MessageDigest md = MessageDigest.getInstance("SHA1");
		FileInputStream fis = new FileInputStream(file);
		byte[] dataBytes = new byte[16384];
		int nread = 0;
		try {
			while ((nread = fis.read(dataBytes)) > 0) {
				md.update(dataBytes, 0, nread);
			}
		} finally {
			// Closing in finally releases the file even when a read fails.
			fis.close();
		}
		;
		byte[] mdbytes = md.digest();
		StringBuffer sb = new StringBuffer("");
		for (int i = 0; i < mdbytes.length; i++) {
			// Adding 0x100 forces three hex digits, and substring(1) drops the leading 1, so each
			// byte yields exactly two; byte 0x0a gives 266, then "10a", then "0a".
			sb.append(Integer.toString((mdbytes[i] & 0xff) + 0x100, 16)
					.substring(1));
		}
		return sb.toString();
	}
}
