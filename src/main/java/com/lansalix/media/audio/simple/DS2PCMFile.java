package com.lansalix.media.audio.simple;

import java.security.GeneralSecurityException;

import javax.crypto.Cipher;
import javax.crypto.spec.SecretKeySpec;

/**
 * Reading side of encrypted DS2 audio.
 */
public class DS2PCMFile {

	private static final int BLOCK = 512;
	private static final int BLOCK_HEADER = 6;
	private static final int CHUNKS = 31;

	/**
	 * Inverse of PCMDS2File.encryptedDS2Block. Every 512-byte block of the buffer keeps its 6-byte
	 * header and its last 10 bytes; the 496 bytes between are 31 AES blocks, each stored
	 * byte-swapped in 16-bit words, under a key that starts as the first 32 bytes of key and is
	 * rolled on from the expansion of the previous one. Each block starts again from key. Bytes
	 * after the last whole block are copied unchanged.
	 */
	public static byte[] decryptedDS2Block(byte[] buffer, byte[] key) {
		byte[] result = buffer.clone();
		if (key == null)
			return result;
		try {
			Cipher cipher = Cipher.getInstance("AES/ECB/NoPadding");
			AES_KeyExpansion keyExp = new AES_KeyExpansion();
			byte[] skey = new byte[32];
			byte[] swapped = new byte[16];
			for (int block = 0; block + BLOCK <= buffer.length; block += BLOCK) {
				System.arraycopy(key, 0, skey, 0, skey.length);
				for (int count = 0; count < CHUNKS; count++) {
					int pos = block + BLOCK_HEADER + count * 16;
					for (int i = 0; i < 16; i = i + 2) {
						swapped[i] = buffer[pos + i + 1];
						swapped[i + 1] = buffer[pos + i];
					}
					byte[] exc = keyExp.initialise(skey);
					cipher.init(Cipher.DECRYPT_MODE, new SecretKeySpec(skey, "AES"));
					byte[] plain = cipher.doFinal(swapped, 0, 16);
					for (int i = 0; i < 16; i = i + 2) {
						result[pos + i] = plain[i + 1];
						result[pos + i + 1] = plain[i];
					}
					// next key from the last 32 bytes of the expanded key, as on encryption
					for (int i = 0; i < 4; i++) {
						skey[i] = exc[exc.length - 32 + i];
						skey[i + 4] = exc[exc.length - 32 + 4 + i];
						skey[i + 8] = exc[exc.length - 32 + 8 + i];
						skey[i + 12] = exc[exc.length - 32 + 12 + i];
						skey[i + 16] = skey[i + 4];
						skey[i + 20] = skey[i];
						skey[i + 24] = skey[i + 12];
						skey[i + 28] = skey[i + 8];
					}
				}
			}
		} catch (GeneralSecurityException e) {
			e.printStackTrace();
		}
		return result;
	}
}
