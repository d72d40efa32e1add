package com.lansalix.media.audio.simple;

/**
 * Tables for AES_KeyExpansion: the working key (256 bytes as ints), the 4-byte temporary word,
 * the AES S-box and the log/antilog tables of GF(2^8) for the generator 0x03. The fixed tables
 * are computed once when the class loads.
 */
class Data {

	static int[] key = new int[256];
	static int[] tmpkey = new int[4];
	static int[] SBox = new int[256];
	static int[] ltable = new int[256];
	static int[] atable = new int[256];

	static {
		// antilog: atable[i] = 3^i; log: ltable[3^i] = i
		int a = 1;
		for (int i = 0; i < 256; i++) {
			atable[i] = a;
			if (i < 255)
				ltable[a] = i;
			// a * 3 = a * 2 xor a, reduced by the AES polynomial x^8 + x^4 + x^3 + x + 1
			int doubled = a << 1;
			if ((doubled & 0x100) != 0)
				doubled ^= 0x11b;
			a = doubled ^ a;
		}
		// S-box: multiplicative inverse followed by the affine transformation
		for (int x = 0; x < 256; x++) {
			int inv = (x == 0) ? 0 : atable[(255 - ltable[x]) % 255];
			int s = inv;
			for (int r = 1; r <= 4; r++) {
				s ^= ((inv << r) | (inv >> (8 - r))) & 0xff;
			}
			SBox[x] = s ^ 0x63;
		}
	}
}
