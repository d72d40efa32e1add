package com.lansalix.media.audio.simple;

import com.lansalix.media.audio.AudioFile;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.RandomAccessFile;

/**
 * WAVE file of 16 kHz mono 16-bit PCM as the recorder writes it: a 44-byte RIFF header followed
 * by the samples. The data needs no encoding, so Encode and Decode hand the bytes on unchanged.
 * The header is written empty when the file is created and filled in with the real sizes by
 * finish() and delfinish(), from the file length.
 */
public class PCMWAVFile extends AudioFile {

	public static final int HEADER_SIZE = 44;
	private static final int SAMPLERATE = 16000;
	private static final int CHANNELS = 1;
	private static final int BITS_PER_SAMPLE = 16;

	private byte[] header = new byte[HEADER_SIZE];

	public PCMWAVFile(File file) {
		super(file);
	}

	/**
	 * The byte rate in the header is the PCM rate divided by this; ADPCM packs four times denser.
	 */
	protected int getByteRateDivider() {
		return 1;
	}

	/**
	 * The two bytes of the format tag: 1, 0 is plain PCM.
	 */
	protected byte getCompressionByte1() {
		return 1;
	}

	protected byte getCompressionByte2() {
		return 0;
	}

	/**
	 * Writes the 44-byte header for a data part of dataLength bytes at the start of the file.
	 */
	private void writeHeader(RandomAccessFile out, long dataLength) throws IOException {
		int byteRate = SAMPLERATE * CHANNELS * BITS_PER_SAMPLE / 8 / getByteRateDivider();
		header[0] = 'R';
		header[1] = 'I';
		header[2] = 'F';
		header[3] = 'F';
		putInt(header, 4, dataLength + 36);
		header[8] = 'W';
		header[9] = 'A';
		header[10] = 'V';
		header[11] = 'E';
		header[12] = 'f';
		header[13] = 'm';
		header[14] = 't';
		header[15] = ' ';
		putInt(header, 16, 16);
		header[20] = getCompressionByte1();
		header[21] = getCompressionByte2();
		header[22] = (byte) CHANNELS;
		header[23] = 0;
		putInt(header, 24, SAMPLERATE);
		putInt(header, 28, byteRate);
		header[32] = (byte) (CHANNELS * BITS_PER_SAMPLE / 8);
		header[33] = 0;
		header[34] = (byte) BITS_PER_SAMPLE;
		header[35] = 0;
		header[36] = 'd';
		header[37] = 'a';
		header[38] = 't';
		header[39] = 'a';
		putInt(header, 40, dataLength);
		out.seek(0);
		out.write(header, 0, HEADER_SIZE);
	}

	private static void putInt(byte[] buffer, int pos, long value) {
		buffer[pos] = (byte) (value & 0xff);
		buffer[pos + 1] = (byte) ((value >> 8) & 0xff);
		buffer[pos + 2] = (byte) ((value >> 16) & 0xff);
		buffer[pos + 3] = (byte) ((value >> 24) & 0xff);
	}

	/**
	 * Rewrites the header of the original file from its current length. A file shorter than the
	 * header is left alone.
	 */
	private void updateHeader() {
		if (!original.exists() || original.length() < HEADER_SIZE)
			return;
		try {
			RandomAccessFile out = new RandomAccessFile(original, "rw");
			try {
				writeHeader(out, original.length() - HEADER_SIZE);
			} finally {
				out.close();
			}
		} catch (FileNotFoundException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		}
	}

	@Override
	public void finish() {
		super.finish();
		updateHeader();
	}

	@Override
	public void delfinish() {
		super.delfinish();
		updateHeader();
	}

	@Override
	public long BlocksHeaderOffset(long position, boolean ad) {
		return 0;
	}

	@Override
	public void loadHeader(RandomAccessFile file) throws IOException {
		file.read(header, 0, HEADER_SIZE);
	}

	@Override
	public int getHeadersize() {
		return HEADER_SIZE;
	}

	/**
	 * Bytes per sample frame: one 16-bit sample.
	 */
	@Override
	public int getFramesize() {
		return CHANNELS * BITS_PER_SAMPLE / 8;
	}

	@Override
	protected byte[] checkifNeedDecryption(byte[] buffer, long available) {
		return buffer;
	}

	@Override
	public byte[] joinInsertData(byte[] bytearray, int length) {
		if (bytearray == null)
			return null;
		byte[] out = new byte[length];
		System.arraycopy(bytearray, 0, out, 0, length);
		return out;
	}

	@Override
	public void initailEncoderBlock(RandomAccessFile file, long value) throws IOException {
	}

	@Override
	public void loadfirstInsertpos(int length) {
	}

	@Override
	public int BlockInsertEnd() {
		return 0;
	}

	@Override
	public int RestLastBlock() {
		return 0;
	}

	/**
	 * Sample frames per second.
	 */
	@Override
	public int getFPS() {
		return SAMPLERATE;
	}

	@Override
	public byte[] finishEncode(RandomAccessFile file) {
		return null;
	}

	@Override
	public byte[] Encode(byte[] buff) {
		return buff;
	}

	@Override
	public byte[] Decode(byte[] buff) {
		return buff;
	}

	/**
	 * 1 MB; while inserting, each step saves a sixteenth (64 KB) of the data behind the insert
	 * point, which stays ahead of the recorded buffers written over it.
	 */
	@Override
	public int getRW_Buffersize() {
		return 1024 * 1024;
	}

	/**
	 * A new file gets its header here, with no data yet; finish() fills in the sizes.
	 */
	@Override
	public void generateDs2FileHeader(RandomAccessFile file, String description, String operator, String comment,
			String tag1, String tag2, String tag3, String timestamp) {
		try {
			writeHeader(file, 0);
		} catch (IOException e) {
			e.printStackTrace();
		}
	}
}
