/*
 * Reads a PCM WAV or DS2 file and reduces its audio to a fixed number of peak amplitudes for a
 * waveform display. ReadFile parses the WAV chunks or the DS2 block layout. measureWaveform then
 * walks the sample data, decoding DS2 through dss_read and the native decoder, and stores one peak
 * per power-of-two run of bytes. The peaks go into a buffer twice the display width, split over
 * mUpdateFrame and mUpdateFrame2. endupdateFrameGains folds the filled part of that buffer into
 * mFrameGains. Callers can add peaks with setUpdateFrameGain, halve the resolution with
 * liveupdateFrameGains and refold, and the buffer can be cached in and restored from a Dictation.
 */
package com.lansalix.media.audio.simple;

import com.lansalix.beans.Dictation;
import com.lansalix.media.audio.DS2.DS2DecodeJNI;
import com.lansalix.media.audio.Recorder;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.RandomAccessFile;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;

/**
 * Reads WAV and DS2 sound files and computes the peak amplitude of each frame
 * for the waveform display. The file type is chosen by the file extension.
 */
public class CheapWAV extends CheapSoundFile {

    /**
     * Native DS2 decoder shared with dss_read; ReadFile creates it before measuring a DS2 file and
     * disposes it afterwards, so dss_read depends on running inside that window.
     */
    private static DS2DecodeJNI DS2decoder;
    public static final int HEADER_SIZE_WAV = 44;
    /**
     * DS2 data starts after this many bytes, three 512-byte blocks; a file no longer than its
     * header length is treated as empty by ReadFile.
     */
    public static final int HEADER_SIZE_DS2 = 1536;
    private int LastsamplesCounter;
    private int LastsamplesMax;
    /**
     * Number of bytes of a frame left at the end of the previous DS2 block and saved in
     * FrameRestbyte; dss_read keeps it across calls to finish that frame from the next block, and
     * sets it to 0 after a block it rejects.
     */
    private int Block_frame_pointer;
    private long mFileSize; // size of input file
    private int mSampleRate;
    private int mChannels;
    private int mNumFrames;
    /**
     * mFrameBytes is the number of audio bytes behind each displayed gain, while mFrameBytes_2 is
     * the power-of-two byte count behind each stored peak; endupdateFrameGains derives the first
     * from the second.
     */
    private int mFrameBytes;
    private int mFrameBytes_2;
    /**
     * Display result with mNumFrames entries, refilled by endupdateFrameGains and
     * liveupdateFrameGains.
     */
    private int[] mFrameGains;
    /**
     * Marks how far the combined peak buffer is filled; endupdateFrameGains folds the entries up
     * to it into mFrameGains.
     */
    private int lastFrame_index;
    /**
     * Holds one raw 512-byte DS2 block for dss_read.
     */
    private byte[] ReadBuffer = new byte[512];
    /**
     * Together with mUpdateFrame2 this forms one peak buffer of 2 * mNumFrames entries: position i
     * lives in mUpdateFrame when i < mNumFrames, else in mUpdateFrame2 at i - mNumFrames.
     */
    private int[] mUpdateFrame; // Update total waveform
    private int[] mUpdateFrame2; // Update total waveform
    private String FileExtension;
    /**
     * Bytes per compressed DS2 frame; the decoder turns each one into 512 bytes of 16-bit PCM,
     * which is how measureWaveform scales sizes.
     */
    private static final int ds2FrameLength = 56;
    private byte[] FrameRestbyte = new byte[ds2FrameLength];
    /**
     * Byte position in the input file reached by parsing and measuring.
     */
    private long mOffset;
    /**
     * Byte count of the trailing data that is shorter than one stored peak; mOffset_updatemaxValue
     * holds the peak of those bytes.
     */
    private int mOffset_updateSamples;
    private int mOffset_updatemaxValue;

    public CheapWAV(String extension) {
        super();
        this.FileExtension = extension;
    }

    /**
     * Factory that builds a CheapWAV for the given extension and reports wav and ds2 as supported.
     */
    public static Factory getFactory() {
        return new Factory() {
            public CheapSoundFile create(String extension) {
                return new CheapWAV(extension);
            }

            public String[] getSupportedExtensions() {
                return new String[]{"wav", "ds2"};
            }
        };
    }

    /**
     * Returns a new array holding both peak arrays end to end, the form stored with a Dictation
     * and accepted by loadTotalWaveform.
     */
    public int[] getTotalWaveform() {
        int[] is = new int[mUpdateFrame.length + mUpdateFrame2.length];
        System.arraycopy(mUpdateFrame, 0, is, 0, mUpdateFrame.length);
        System.arraycopy(mUpdateFrame2, 0, is, mUpdateFrame.length, mUpdateFrame2.length);
        return is;
    }

    /**
     * Splits a saved peak buffer back into the two arrays; inputData needs at least 2 * mNumFrames
     * entries, or arraycopy throws IndexOutOfBoundsException.
     */
    public void loadTotalWaveform(int inputData[]) {
        System.arraycopy(inputData, 0, mUpdateFrame, 0, mUpdateFrame.length);
        System.arraycopy(inputData, mUpdateFrame.length, mUpdateFrame2, 0, mUpdateFrame2.length);
    }

    public int getNumFrames() {
        return mNumFrames;
    }

    public int getmOffset() {
        return mOffset_updateSamples;
    }

    public void setmOffset(int offsetsample) {
        mOffset_updateSamples = offsetsample;
    }

    public int getmaxmOffset() {
        return mOffset_updatemaxValue;
    }

    public void setmaxmOffset(int offsetmaxamplitude) {
        mOffset_updatemaxValue = offsetmaxamplitude;
    }

    /**
     * Returns mFrameBytes, a byte count per displayed gain.
     */
    public int getSamplesPerFrame() {
        return mFrameBytes;
    }

    /**
     * Returns the power-of-two byte count behind each stored peak.
     */
    public int getupdateSamplesPerFrame() {
        return mFrameBytes_2;
    }

    public int[] getFrameGains() {
        return mFrameGains;
    }

    public int getLastFramepos() {
        return lastFrame_index;
    }

    public int getLastsamolespos() {
        return LastsamplesCounter;
    }

    public int getlastmaxFameVal() {
        return LastsamplesMax;
    }

    /**
     * Halves the resolution once the combined buffer is full. Each pair of adjacent peaks becomes
     * their maximum, so for an even mNumFrames the 2 * mNumFrames entries shrink into
     * mUpdateFrame. mFrameGains mirrors the result, and mUpdateFrame2 is cleared to take new
     * peaks.
     */
    public void liveupdateFrameGains(Recorder.RecordMode mode, int index) {
        // Merge pairs of frames to halve the waveform resolution
        for (int i = 0; i < mNumFrames / 2; i++) {
            // Writing in place works because slot i is filled only after the pair at 2i and 2i + 1
            // has been read, and later pairs sit at higher indices. Example: peaks 3, 7, 2, 5
            // become 7, 5.
            mUpdateFrame[i] = Math.max(mUpdateFrame[2 * i], mUpdateFrame[(2 * i) + 1]);
            mFrameGains[i] = mUpdateFrame[i];
        }

        int index2 = 0;
        // The second half of mUpdateFrame takes the merged pairs of mUpdateFrame2, keeping the
        // time order.
        for (int i = mNumFrames / 2; i < mNumFrames; i++) {
            mFrameGains[i] = mUpdateFrame[i] = Math.max(mUpdateFrame2[2 * index2],
                    mUpdateFrame2[(2 * index2) + 1]);
            index2++;
        }

        for (int i = 0; i < mNumFrames; i++) {
            mUpdateFrame2[i] = 0;
        }

        // Each stored peak now spans twice as many bytes, for example 512 becomes 1024, and both
        // sizes take the doubled value. The partial-frame offsets start over, and the buffer is
        // marked as filled up to mNumFrames - 1.
        mFrameBytes = mFrameBytes_2 *= 2;
        mOffset_updateSamples = 0;
        mOffset_updatemaxValue = 0;
        this.lastFrame_index = mNumFrames - 1;
    }

    /**
     * Folds the used part of the peak buffer into mNumFrames display gains. lastResetIdx can only
     * raise the fill mark, never lower it, and a fill below mNumFrames is treated as exactly
     * mNumFrames.
     */
    public void endupdateFrameGains(Recorder.RecordMode mode, int count, int lastResetIdx) {
        // Compute frame values
        if (this.lastFrame_index < lastResetIdx)
            this.lastFrame_index = lastResetIdx;

        int lastIndex = (this.lastFrame_index < mNumFrames) ? mNumFrames : this.lastFrame_index;

        // Step between merged frames; the fractional part is carried over
        float f = (float) (lastIndex - mNumFrames) / mNumFrames;
        // f is the number of extra entries per output, below 1 while fewer than 2 * mNumFrames
        // entries are used. Each output takes the max of the entry at index and the one c further
        // on. index then advances by 1 plus the whole part of the carried fraction. Example with
        // mNumFrames 4 and 6 entries, f = 0.5: the outputs are e0, max(e1,e2), e3, max(e4,e5).
        float ff = f;
        int c = (int) f;
        int index = 0;
        for (int i = 0; i < mNumFrames; i++) {
            // Positions at or beyond mNumFrames are read from mUpdateFrame2.
            int val1 = (index < mNumFrames) ? mUpdateFrame[index] : mUpdateFrame2[index - mNumFrames];
            int val2 = ((c + index) < mNumFrames) ? mUpdateFrame[c + index]
                    : mUpdateFrame2[c + index - mNumFrames];
            mFrameGains[i] = Math.max(val1, val2);
            float sum = ff + f;
            c++;
            index += c;
            ff = sum % 1.0F;
            c = (int) (sum / 1.0F);
        }
        // Bytes per displayed gain after folding; for the example above with 512-byte peaks, 6 *
        // 512 / 4 = 768.
        mFrameBytes = lastFrame_index * mFrameBytes_2 / mNumFrames;
    }

    /**
     * Records one peak at a position in the combined buffer. In any mode other than INSERT it
     * overwrites that slot and raises the fill mark if needed. In INSERT mode it shifts every
     * later entry one place right across both arrays, drops the last entry of mUpdateFrame2 and
     * always increments the fill mark.
     */
    public void setUpdateFrameGain(Recorder.RecordMode mode, int index, int gainValue) {
        if (mode != Recorder.RecordMode.INSERT) {
            if (index < mNumFrames)
                mUpdateFrame[index] = gainValue;
            else
                mUpdateFrame2[index - mNumFrames] = gainValue;

            if (index >= lastFrame_index)
                lastFrame_index = index;
        } else {
            // The insertion point is in mUpdateFrame2, so only that array shifts.
            if (index >= mNumFrames) {
                for (int i = mNumFrames - 1; i > (index - mNumFrames); i--)
                    mUpdateFrame2[i] = mUpdateFrame2[i - 1];
                mUpdateFrame2[index - mNumFrames] = gainValue;
            } else {

                // The insertion point is in mUpdateFrame. mUpdateFrame2 shifts first so that the
                // last entry of mUpdateFrame can move into its slot 0 before mUpdateFrame shifts;
                // the other order would lose that entry.
                for (int i = mNumFrames - 1; i >= 1; i--)
                    mUpdateFrame2[i] = mUpdateFrame2[i - 1];
                mUpdateFrame2[0] = mUpdateFrame[mNumFrames - 1];
                for (int i = mNumFrames - 1; i > index; i--)
                    mUpdateFrame[i] = mUpdateFrame[i - 1];

                mUpdateFrame[index] = gainValue;
            }
            lastFrame_index++;
        }
    }

    public int getSampleRate() {
        return mSampleRate;
    }

    public String getFiletype() {
        return FileExtension;
    }

    /**
     * Reads 512-byte DS2 blocks until one passes the header checks, then decodes every whole
     * 56-byte frame in it into data, 512 PCM bytes each. It returns the file bytes read and the
     * PCM bytes produced. A frame split across two blocks is finished from FrameRestbyte and
     * Block_frame_pointer, and its PCM goes first, at data offset 0.
     */
    int[] dss_read(FileInputStream FoS, byte[] data) throws IOException {

        int skipBT;
        int count = 0, IS_read_count = 0;
        int IS_read_pointer, IB_data;
        byte mData[];
        mData = new byte[ds2FrameLength];
        while (true) {

            count += FoS.read(ReadBuffer, 0, 512);

            // Offset of the first frame that starts in this block, taken from header bits; the
            // bytes between the 6-byte header and that offset belong to a frame begun in the
            // previous block.
            IS_read_pointer = (((ReadBuffer[1] << 4) | ((ReadBuffer[0] & 0xF0) >> 4)) >> 3);
            // Complete the frame split over the previous block
            if (Block_frame_pointer >= 0 && Block_frame_pointer <= ds2FrameLength
                    && Block_frame_pointer + IS_read_pointer - 6 == ds2FrameLength) {
                // Example: 44 saved bytes and a first-frame offset of 18 give 44 + 18 - 6 = 56, so
                // the 12 bytes after the header complete the frame.
                System.arraycopy(ReadBuffer, 6, FrameRestbyte, Block_frame_pointer,
                        ds2FrameLength - Block_frame_pointer);
                System.arraycopy(DS2decoder.decode(FrameRestbyte), 0, data, 0, 512);
                IS_read_count++;
            }

            // IB_data is the count of frames starting in this block, read from byte 2 or 3 when
            // the offset is nonzero; otherwise both offset and count come from other header
            // fields.
            if (IS_read_pointer > 0) {
                IB_data = ReadBuffer[2];
                if (IB_data == 0 && ReadBuffer[3] != (byte) 0xff)
                    IB_data = ReadBuffer[3];
            } else {
                IS_read_pointer = (((((ReadBuffer[0] & 0x0F) << 8) | ReadBuffer[4]) >> 3));
                IB_data = ReadBuffer[5] & 0xFF;
            }

            // A count that would run past the block end is reduced by one.
            if (((IS_read_pointer + (IB_data * ds2FrameLength)) > 512)) {
                IB_data--;

            }

            // Only a block with byte 4 equal to 6, a count from 0 to 10, an offset of at least 6
            // and frames that fit within 512 bytes is decoded. Any other block is skipped, and the
            // carried partial frame is dropped.
            if (ReadBuffer[4] == 0x06 && IB_data >= 0 && IB_data <= 10 && IS_read_pointer >= 6
                    && IS_read_pointer + IB_data * ds2FrameLength <= 512) {

                skipBT = IB_data * ds2FrameLength + IS_read_pointer;

                // Bytes after the last whole frame. Example: offset 20 and 8 frames use 20 + 448 =
                // 468 bytes, leaving 44 to save.
                Block_frame_pointer = 512 - skipBT;

                // Keep the start of a frame that continues in the next block
                if (Block_frame_pointer < ds2FrameLength)
                    System.arraycopy(ReadBuffer, IB_data * ds2FrameLength + IS_read_pointer,
                            FrameRestbyte, 0, 512 - skipBT);

                for (int g = 0; g < IB_data; g++) {
                    System.arraycopy(ReadBuffer, IS_read_pointer + ds2FrameLength * g,
                            mData, 0, ds2FrameLength);

                    System.arraycopy(DS2decoder.decode(mData), 0, data, (IS_read_count * 512),
                            512);
                    IS_read_count++;
                }

                break;
            }

            Block_frame_pointer = 0;
        }

        // count sums the read results of every block, skipped ones included.
        return new int[]{count, IS_read_count * 512};

    }

    /**
     * Measures one peak per mFrameBytes_2 bytes of PCM, stores the peaks in order in the combined
     * buffer, then folds them into mFrameGains. CodeType 0 reads PCM straight from foi, and any
     * other value decodes DS2 through dss_read. numBytes is the data size in the file, and foi
     * must already be at its start. A waveform cached in the dictation is loaded instead of
     * reading, and a newly measured one is saved into it.
     */
    public void measureWaveform(int numBytes, int numFrames, FileInputStream foi, int CodeType,
                                Dictation dictation) throws FileNotFoundException, IOException {
        int totalSize, extraBytes;

        if (CodeType == 0) {
            // mFrameBytes_2 is the largest power of two not above mFrameBytes. Example: 1,000,000
            // bytes over 1000 frames give 1000, then 512, with 64 bytes left over and 1953 peaks.
            // Because mFrameBytes_2 exceeds half of mFrameBytes, the peak count stays below 2 *
            // mNumFrames.
            mFrameBytes = numBytes / mNumFrames;
            // If numBytes is below mNumFrames, mFrameBytes is 0 and the log is negative infinity.
            // The int cast then gives Integer.MIN_VALUE, whose shift distance masks to 0, so the
            // size becomes 1.
            mFrameBytes_2 = 1 << ((int) (Math.log(mFrameBytes) / Math.log(2)));
            extraBytes = numBytes % mFrameBytes_2;
            mOffset_updateSamples = extraBytes;

            totalSize = numBytes / mFrameBytes_2;
        } else {
            int blockHeaderBytes = 0;

            // A trailing partial block adds its own 6-byte header only when it holds more than 6
            // bytes.
            if (numBytes % 512 > 6)
                blockHeaderBytes = 6;

            int full506Block = numBytes / 512;

            // Calculate the total size of pure frame data
            long sizeOfDS2_INT16_Indx = (long) numBytes - (full506Block * 6) - blockHeaderBytes;

            // Calculate the total pcm size after decoded
            sizeOfDS2_INT16_Indx = (512 * sizeOfDS2_INT16_Indx) / ds2FrameLength;

            // Example: 5120 bytes are 10 full blocks, leaving 5060 frame bytes, which decode to
            // 512 * 5060 / 56 = 46262 PCM bytes; the power-of-two sizing then follows as for WAV.
            mFrameBytes = (int) (sizeOfDS2_INT16_Indx / mNumFrames);

            mFrameBytes_2 = 1 << ((int) (Math.log(mFrameBytes) / Math.log(2)));
            extraBytes = (int) (sizeOfDS2_INT16_Indx % mFrameBytes_2);
            mOffset_updateSamples = extraBytes;

            totalSize = (int) (sizeOfDS2_INT16_Indx / mFrameBytes_2);

        }

        // buffer holds the PCM being measured, and buffer_short is its little-endian 16-bit view.
        // ds2Dataframe receives decoded DS2 output and keeps any surplus that did not fit into
        // buffer. With a power-of-two peak size, WAV peaks either tile one buffer fill exactly or
        // span whole fills.
        byte[] buffer = new byte[32768];
        byte[] ds2Dataframe = new byte[32768];
        short[] buffer_short = new short[buffer.length / 2];

        if (dictation.getWaveform() == null) {
            long numBytesRead = 0;
            int bufferIndex = 0; // bytes still unprocessed in buffer
            // totalSize now counts the stored peaks.
            totalSize = 0;
            int FrameFrameBufferIndexBased = 0; // read position in buffer
            while (true) {
                // End of the bytes covered by whole peaks; the remainder is measured separately.
                long dataEnd = numBytes - extraBytes;

                // Was this the last frame? Measure the remaining bytes
                if (numBytesRead >= dataEnd && bufferIndex <= mFrameBytes_2) {
                    // The leftover bytes, fewer than one peak, are read straight from foi,
                    // comparing only every mChannels-th sample. Their byte count and peak go into
                    // the offset fields instead of a buffer slot.
                    if (extraBytes > 0) {
                        int restRead = 0;
                        int restMax = 0;
                        while (restRead < extraBytes) {
                            int next = restRead + buffer.length;
                            int chunk;
                            if (next > extraBytes) {
                                chunk = extraBytes - restRead;
                                foi.read(buffer, 0, chunk);
                                restRead = extraBytes;
                            } else {
                                foi.read(buffer, 0, buffer.length);
                                restRead = next;
                                chunk = buffer.length;
                            }
                            ByteBuffer.wrap(buffer).order(ByteOrder.LITTLE_ENDIAN).asShortBuffer()
                                    .get(buffer_short);
                            for (int k = 0; k < chunk / 2; k += mChannels) {
                                int amplitude = Math.abs(buffer_short[k]);
                                if (amplitude > restMax) {
                                    restMax = amplitude;
                                }
                            }
                        }
                        mOffset += extraBytes;
                        mOffset_updateSamples = extraBytes;
                        mOffset_updatemaxValue = restMax;
                    }
                    break;
                }

                int maxAmplitude = 0;
                int frameBytesDone = 0;
                // Accumulates the largest absolute sample over mFrameBytes_2 bytes, taken in
                // pieces of at most one buffer.
                while (frameBytesDone < mFrameBytes_2) {
                    int next = frameBytesDone + buffer.length;
                    int chunk;
                    // The rest of this peak fits in one buffer; a refill happens only if fewer
                    // than mFrameBytes_2 unprocessed bytes remain, else measuring continues from
                    // the current read position.
                    if (next > mFrameBytes_2) {

                        // not enough data in buffer?
                        if (mFrameBytes_2 > bufferIndex) {
                            if (CodeType == 0) {
                                // The WAV read never goes past dataEnd, which leaves the leftover
                                // bytes for the rest step.
                                if (buffer.length + numBytesRead < dataEnd)
                                    bufferIndex = buffer.length;
                                else
                                    bufferIndex = (int) (dataEnd - numBytesRead);
                                numBytesRead += foi.read(buffer, 0, bufferIndex);
                            } else {
                                // Move the decoded data not yet measured to the buffer start
                                if (bufferIndex > 0)
                                    System.arraycopy(buffer, FrameFrameBufferIndexBased, buffer, 0, bufferIndex);

                                // Appends decoded blocks until a whole peak is buffered.
                                while (bufferIndex < mFrameBytes_2) {
                                    int[] tmp = dss_read(foi, ds2Dataframe);

                                    // the whole decoded block goes behind it; the frames that
                                    // follow are measured from the buffer
                                    System.arraycopy(ds2Dataframe, 0, buffer, bufferIndex, tmp[1]);

                                    bufferIndex += tmp[1];
                                    numBytesRead += tmp[0];
                                }
                            }

                            // Analyze waveform data
                            ByteBuffer.wrap(buffer).order(ByteOrder.LITTLE_ENDIAN).asShortBuffer()
                                    .get(buffer_short);
                            // After a refill, measuring restarts at the buffer start.
                            FrameFrameBufferIndexBased = 0;
                        }
                        // This piece finishes the peak.
                        chunk = mFrameBytes_2 - frameBytesDone;
                        frameBytesDone = mFrameBytes_2;
                    } else {
                        // The peak needs at least one more full buffer.
                        if (CodeType == 0) {
                            numBytesRead += foi.read(buffer, 0, buffer.length);
                            bufferIndex += buffer.length;
                        } else {
                            // Copy remaining decoded data to the buffer
                            if (bufferIndex > 0)
                                System.arraycopy(ds2Dataframe, 0, buffer, 0, bufferIndex);

                            // Fills buffer completely; decoded bytes beyond its end move to the
                            // front of ds2Dataframe and are copied in at the next fill, so
                            // bufferIndex then exceeds buffer.length by that surplus.
                            while (bufferIndex < buffer.length) {
                                int[] tmp = dss_read(foi, ds2Dataframe);

                                if ((tmp[1] + bufferIndex) < buffer.length)
                                    System.arraycopy(ds2Dataframe, 0, buffer, bufferIndex,
                                            tmp[1]);
                                else {
                                    int tmp_seek = buffer.length - bufferIndex;
                                    System.arraycopy(ds2Dataframe, 0, buffer, bufferIndex,
                                            tmp_seek);
                                    // Keep the surplus for the next fill
                                    System.arraycopy(ds2Dataframe, tmp_seek, ds2Dataframe, 0,
                                            tmp[1] - buffer.length + bufferIndex);
                                }

                                bufferIndex += tmp[1];
                                numBytesRead += tmp[0];
                            }
                        }

                        // Analyze waveform data
                        ByteBuffer.wrap(buffer).order(ByteOrder.LITTLE_ENDIAN).asShortBuffer()
                                .get(buffer_short);
                        frameBytesDone = next;
                        chunk = buffer.length;
                        FrameFrameBufferIndexBased = 0;
                    }

                    // Compares every 16-bit sample in the piece, across all channels; the short
                    // index is the byte read position halved.
                    for (int m = 0; m < chunk >> 1; m++) {
                        int amplitude = Math.abs(buffer_short[(FrameFrameBufferIndexBased >> 1) + m]);
                        if (amplitude > maxAmplitude) {
                            maxAmplitude = amplitude;
                        }
                    }
                    // bufferIndex counts unprocessed bytes, and FrameFrameBufferIndexBased is the
                    // byte position of the next one.
                    bufferIndex -= chunk;
                    FrameFrameBufferIndexBased += chunk;
                }

                // Peak number totalSize goes to the first array while below mNumFrames, else to
                // the second.
                if (totalSize < mNumFrames)
                    mUpdateFrame[totalSize] = maxAmplitude;
                else
                    mUpdateFrame2[totalSize - mNumFrames] = maxAmplitude;

                mOffset += mFrameBytes_2;
                totalSize++;
            }

        } else {
            // A cached waveform skips all file reading; totalSize keeps the peak count computed
            // above.
            loadTotalWaveform(dictation.getWaveform());

        }

        // totalSize is the number of peaks, used as the fill mark for folding.
        endupdateFrameGains(Recorder.RecordMode.APPEND, 0, totalSize);
        mOffset += extraBytes;

        // Only a freshly measured buffer is saved, as a copy of both arrays.
        if (dictation.getWaveform() == null) {
            int[] is = new int[mUpdateFrame.length + mUpdateFrame2.length];
            System.arraycopy(mUpdateFrame, 0, is, 0, mUpdateFrame.length);
            System.arraycopy(mUpdateFrame2, 0, is, mUpdateFrame.length, mUpdateFrame2.length);
            dictation.setWaveform(is);
        }

        return;

    }

    /**
     * Defaults for a file with no audio data: mono, 16 kHz, 16-byte peaks, 32 bytes per displayed
     * gain and nothing filled.
     */
    public void ResetEmptyFile() {

        mChannels = 1;
        mSampleRate = 16000;
        mFrameBytes = 32;
        mFrameBytes_2 = 16;
        mOffset_updateSamples = 0;
        mOffset_updatemaxValue = 0;
        LastsamplesCounter = 0;
        LastsamplesMax = 0;
        lastFrame_index = 0;
    }

    /**
     * Allocates the peak arrays for numFrame display gains, then parses the file and measures its
     * waveform. The extension picks the path: exactly "wav" is parsed as RIFF, and any other value
     * as DS2. A file no longer than its header only gets the defaults of ResetEmptyFile.
     * mInputFile is inherited and read after the super call.
     */
    public void ReadFile(File inputFile, int numFrame, Dictation dictation) throws IOException {

        super.ReadFile(inputFile, numFrame, dictation);

        mFileSize = (int) mInputFile.length();
        mNumFrames = numFrame;
        mFrameGains = new int[mNumFrames];
        mUpdateFrame = new int[mNumFrames]; // new updatesampling data
        mUpdateFrame2 = new int[mNumFrames]; // new updatesampling data

        String mFiletype = getFiletype();
        int headerLength = mFiletype.equals("wav") ? CheapWAV.HEADER_SIZE_WAV
                : CheapWAV.HEADER_SIZE_DS2;

        if (mFileSize <= headerLength) {
            ResetEmptyFile();
            return;
        }

        LastsamplesCounter = 0;
        LastsamplesMax = 0;
        mOffset_updateSamples = 0;
        mOffset_updatemaxValue = 0;

        FileInputStream foi = new FileInputStream(mInputFile);

        int fileTotalSize = 0;

        mChannels = 0;
        mSampleRate = 0;

        // WAV path: check the RIFF and WAVE tags, then walk the chunks, each an id of four
        // characters followed by a little-endian 32-bit size.
        if (mFiletype.equals("wav")) {
            byte[] header = new byte[12];
            foi.read(header, 0, 12);
            mOffset += 12;
            if (header[0] != 'R' || header[1] != 'I' || header[2] != 'F' || header[3] != 'F'
                    || header[8] != 'W' || header[9] != 'A' || header[10] != 'V' || header[11] != 'E') {
                throw new IOException("Not a WAV file");
            }

            int chunkSize = 0;
            // Loops while another 8-byte chunk header fits before the end of the file; if no data
            // chunk is found, the file is closed with all peaks left at 0.
            while (mOffset + 8 < mFileSize) {
                byte[] chunkHeader = new byte[8];
                foi.read(chunkHeader, 0, 8);
                mOffset += 8;
                chunkSize = (chunkHeader[7] & 0xFF) << 24 | (chunkHeader[6] & 0xFF) << 16
                        | (chunkHeader[5] & 0xFF) << 8 | (chunkHeader[4] & 0xFF);

                if (chunkHeader[0] == 'f' && chunkHeader[1] == 'm' && chunkHeader[2] == 't'
                        && chunkHeader[3] == ' ') {
                    // The fmt fields are little-endian: format tag at 0, channels at 2 and sample
                    // rate at 4. Only tag 1, integer PCM, is accepted.
                    if (chunkSize < 16 || chunkSize > 1024) {
                        throw new IOException("WAV file has bad fmt chunk");
                    }

                    byte[] fmt = new byte[chunkSize];
                    foi.read(fmt, 0, chunkSize);
                    mOffset += chunkSize;

                    int format = (fmt[1] & 0xFF) << 8 | (fmt[0] & 0xFF);
                    mChannels = (fmt[3] & 0xFF) << 8 | (fmt[2] & 0xFF);
                    mSampleRate = (fmt[7] & 0xFF) << 24 | (fmt[6] & 0xFF) << 16
                            | (fmt[5] & 0xFF) << 8 | (fmt[4] & 0xFF);

                    if (format != 1) {
                        throw new IOException("Unsupported WAV file encoding");
                    }
                } else if (chunkHeader[0] == 'd' && chunkHeader[1] == 'a' && chunkHeader[2] == 't'
                        && chunkHeader[3] == 'a') {
                    // The data chunk needs the channels and rate from an earlier fmt chunk;
                    // measuring it ends parsing.
                    if (mChannels == 0 || mSampleRate == 0) {
                        throw new IOException("Bad WAV file: data chunk before fmt chunk");
                    }

                    measureWaveform(chunkSize, numFrame, foi, 0, dictation);

                    mOffset += chunkSize;
                    foi.close();
                    return;
                } else {
                    // Skip other chunks (fact, LIST, etc.)
                    foi.skip(chunkSize);
                    mOffset += chunkSize;
                }
            }

            foi.close();
            return;
        } else {

            int fileSizeBtyeCount = 0;

            // A separate RandomAccessFile reads the last block while foi stays at the start of the
            // data.
            RandomAccessFile ds2Data = new RandomAccessFile(inputFile, "r");

            // File size modulo 512; 0 means the file ends on a whole block, whose header tells how
            // much of it is used.
            long dss2LastBlock = ds2Data.length() - ((long) (ds2Data.length() / 512) * 512);
            byte[] IS_DSharder = new byte[CheapWAV.HEADER_SIZE_DS2];
            fileTotalSize = (int) (mInputFile.length() - (long) headerLength);
            int IS_dataLength = 0;
            foi.read(IS_DSharder, 0, CheapWAV.HEADER_SIZE_DS2);

            if (dss2LastBlock == 0) {
                byte[] Block = new byte[512];
                ds2Data.seek((mInputFile.length() - 512));
                ds2Data.read(Block, 0, 512);

                IS_dataLength = (((Block[1] << 4) | ((Block[0] & 0xF0) >> 4)) >> 3);

                int ii = 0;
                if (IS_dataLength > 0) {
                    ii = Block[2];
                    if (ii == 0 && Block[3] != (byte) 0xff)
                        ii = Block[3];
                } else {
                    IS_dataLength = ((((Block[0] & 0x0F) << 8) | Block[4]) >> 3);
                    ii = Block[5] & 0xFF;
                }

                // Unused bytes in the last block
                int rest = (512 - (ds2FrameLength * ii) - IS_dataLength);
                // Example: a first-frame offset of 20 and 8 frames give 512 - 448 - 20 = 44 bytes
                // subtracted from the data size.
                fileTotalSize -= rest;

                PCMDS2File.setRestLastBlock(rest);

            } else {
                // Otherwise the size comes from header bytes 530 to 533, read as an unsigned
                // little-endian value, since each (b << 24) >>> 24 equals b & 0xFF. That value is
                // then scaled by 3500 / 1000, which is times 3.5 with integer rounding.
                PCMDS2File.setRestLastBlock(0);

                // Estimate the data size from the length field of the header
                int _totalTime = (((IS_DSharder[533] << 24) >>> 24 << 24)
                        + ((IS_DSharder[532] << 24) >>> 24 << 16)
                        + ((IS_DSharder[531] << 24) >>> 24 << 8)
                        + ((IS_DSharder[530] << 24) >>> 24));
                _totalTime = _totalTime * 3500 / 1000;

                // Add 6 header bytes for each 506-byte block
                fileSizeBtyeCount = _totalTime / 506;
                // Example: 1000 scales to 3500 bytes, and 3500 / 506 = 6 blocks add 36 bytes. The
                // partial seventh block adds 6 more, giving 3542, and the file size is capped at
                // that.
                int dataSize = _totalTime + (fileSizeBtyeCount * 6);
                if (fileSizeBtyeCount * 506 < _totalTime)
                    dataSize += 6;

                if (fileTotalSize > dataSize)
                    fileTotalSize = dataSize;

            }
            ds2Data.close();

            // The decoder is created here and disposed right after measuring, because dss_read
            // relies on it.
            DS2decoder = new DS2DecodeJNI();
            DS2decoder.create();

            mChannels = 1;

            mSampleRate = 16000;
            // foi has already consumed the 1536-byte header, so measuring starts there.
            mOffset = CheapWAV.HEADER_SIZE_DS2;

            measureWaveform(fileTotalSize, numFrame, foi, 1, dictation);

            foi.close();

            DS2decoder.dispose();

        }
        return;
    }

}
