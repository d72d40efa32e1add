/*
 * Turns PCM audio into a file of 512-byte blocks, each opening with a 6-byte block header, and
 * writes a 1536-byte file header in front of them. When a password and salt are given, the 496
 * bytes after each block header are encrypted with chained AES-ECB, keyed from a SHA-384 digest of
 * the salt XORed with the password. The constructor sets up a working block, initailEncoderBlock
 * loads an existing block for append or insert, Encode returns finished blocks, and finishEncode
 * builds the last partial block. joinInsertData re-blocks the data that follows an insertion
 * point. The fields RByte, Block_Byte_Rest, No_Frames and Block_frame_pointer are shared across
 * all header parsing and writing, so the order of calls matters.
 */
package com.lansalix.media.audio.simple;

import android.os.Build;

import com.lansalix.activities.DictationActivity;
import com.lansalix.data.Helper;
import com.lansalix.media.audio.AudioFile;
import com.lansalix.media.audio.DS2.DS2EncodeJNI;
import com.lansalix.media.audio.Recorder;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.RandomAccessFile;
import java.io.UnsupportedEncodingException;
import java.security.InvalidKeyException;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.text.SimpleDateFormat;
import java.util.Locale;

import javax.crypto.BadPaddingException;
import javax.crypto.Cipher;
import javax.crypto.IllegalBlockSizeException;
import javax.crypto.NoSuchPaddingException;
import javax.crypto.spec.SecretKeySpec;

public class PCMDS2File extends AudioFile {
    /**
     * Static, so each constructor call replaces the encoder for every instance, and finish or
     * delfinish dispose whichever encoder it holds at that time.
     */
    private static DS2EncodeJNI DS2encoder;
    /**
     * Working block: the header sits at 0..5 and the payload grows from DS2outputPos. Encode
     * flushes at 512 or 1024 bytes, so 2048 leaves room for one encoder result after a nearly full
     * pair of blocks.
     */
    private byte[] DS2outputBlock;

    /**
     * getRW_Buffersize returns this value (65536) when encrypted and 256 times it (16777216)
     * otherwise.
     */
    private int Fileframesize = 256*256; // 65536
    private static final int framesize = 125;

    private static final byte Compression = 6;
    private static final int DS2BlockHeaderLength = 6;
    /**
     * A block carries 506 payload bytes, which is 9 frames of 56 (504 bytes) plus 2 bytes, so
     * frames straddle block boundaries and each header records where the first new frame starts.
     */
    private static final int FrameLength = 56;

    /**
     * RByte holds half of the current block's first-frame offset. Block_Byte_Rest is the
     * first-frame offset that the next DSS_Write_block_header call consumes. Block_frame_pointer
     * holds the packed header word.
     */
    private int No_Frames, Block_Byte_Rest, RByte, Block_frame_pointer;
    private int firstInsertpos, lastInsertpos;
    private int DS2outputPos, nrofframe;

    /**
     * Count of unused bytes in the last written block; it is set to 0 on append and by insert-mode
     * finishEncode, and set to the gap after the final block otherwise.
     */
    public static int RestLastBlock;

    private SecretKeySpec skeySpec = null;
    /**
     * Non-null turns encryption on. Bytes 0..31 seed the AES key and bytes 32..35 are copied into
     * the file header.
     */
    private byte[] hash384 = null;
    private byte[] ds2Salt = null;
    /**
     * In-memory copy of the file header. It is filled by generateDs2FileHeader or loadHeader, and
     * UpdateDS2FileHeader patches it and writes it back.
     */
    private byte[] header = new byte[HEADER_SIZE];

    /**
     * Encryption is enabled only when both password and salt are non-null; if SHA-384 is
     * unavailable, hash384 stays null and blocks are written in plain form.
     */
    public PCMDS2File(File file, Recorder.RecordMode mode, byte[] password, byte[] ds2Salt) {
        super(file);

        DS2encoder = new DS2EncodeJNI();
        DS2encoder.create();

        DS2outputBlock = new byte[2048];
        hash384 = null;
        skeySpec = null;
        this.ds2Salt = null;
        lastInsertpos = 0;

        // encode silence to initialise the encoder
        byte[] tempBuffer = new byte[128];
        // The encoded silence is discarded. The second argument is a sample count, half the byte
        // length, which matches how Encode calls the encoder.
        DS2encoder.encode(tempBuffer, 64);

        if(password != null && ds2Salt != null) {
            try {
                this.ds2Salt = ds2Salt;
                hash384 = gethash384(password, ds2Salt);
            }catch (NoSuchAlgorithmException ex) {
                ex.printStackTrace();
            }
        }

        // Block_Byte_Rest starts at 6, the header length, so the first header describes frames
        // beginning right after it.
        No_Frames = 255;
        Block_frame_pointer = 0;
        Block_Byte_Rest = DS2BlockHeaderLength;
        DS2outputPos = DS2BlockHeaderLength;
        nrofframe = 0;
        this.mode = mode;

        // Traced with offset 6: ceil(506/56) = 10 frames, and 6 + 560 - 506 leaves Block_Byte_Rest
        // = 60 for the second block.
        DSS_Write_block_header(DS2outputBlock, 0);
    }

    private Recorder.RecordMode mode;

    public static void setRestLastBlock(int restLastBlock) {
        RestLastBlock = restLastBlock;
    }

    /**
     * The key material is salt.length bytes long: salt bytes XORed with password bytes where the
     * password reaches, and plain salt bytes beyond that; password bytes past the salt length are
     * ignored.
     */
    public static byte[] gethash384(byte[] password, byte[] salt) throws NoSuchAlgorithmException {
        MessageDigest md = null;
        md = MessageDigest.getInstance("SHA-384");
        md.reset();

        byte[] pass = new byte[salt.length];

        // Example: salt {0x10, 0x20} with password {0x01} gives {0x11, 0x20}.
        for (int i = 0; i < pass.length; i++) {
            if (i < password.length) {
                pass[i] = (byte) (salt[i] ^ password[i]);
            } else {
                pass[i] = salt[i];
            }
        }
        return md.digest(pass);
    }

    /**
     * Returns 1 to reject a header: byte 4 is not 6, there are more than 10 frames, or the offset
     * is negative or offset + frames*56 exceeds 567. Returns 0 otherwise, leaving
     * Block_frame_pointer set to the byte offset and RByte to half of it. Fields may already be
     * changed when it rejects.
     */
    private int DSS_Header_parameter(byte[] buffer) {
        if (buffer[4] != Compression) {
            return 1;
        }

        // first 12bit
        RByte = ((((buffer[0] & 0xF0) >> 4) | (buffer[1] << 4)) >> 3);
        // Example: header bytes 0F 03 0A FF 06 FF give ((0) | (3<<4)) >> 3 = 6 bytes; byte 2 is
        // non-zero, so No_Frames = 10.
        if (RByte > 0) {
            if (buffer[2] == 0  && buffer[3] != (byte)0xff) {
                No_Frames = buffer[3];
            } else {
                No_Frames = buffer[2];

            }
        } else {
            // When byte 5 has its top bit set, the mask yields 255 frames, which the >10 check
            // below rejects; otherwise it yields 0.
            RByte = ((((buffer[0] & 0x0F) << 8) | buffer[4]) >> 3);
            No_Frames = (buffer[5] & 0xff00) >> 8;
        }

        // This is the overflow into the next block, e.g. 10*56 - 506 = 54; callers replace it with
        // RByte << 1 afterwards.
        Block_Byte_Rest = (No_Frames * FrameLength) - (512 - RByte);

        if (No_Frames > 10) {
            return 1;
        } else if ((RByte < 0) || (RByte + (No_Frames * FrameLength)) > 567) {
            return 1;
        }

        //	use for insert mode for the last frame position
        Block_frame_pointer = RByte;

        // Callers rebuild the byte offset as RByte << 1.
        RByte = RByte >> 1; // use a div. by 2
        return 0;
    }

    /**
     * Consumes Block_Byte_Rest as this block's first-frame offset, writes the header at pos, and
     * advances Block_Byte_Rest to the next block's offset. Each block therefore needs exactly one
     * call, in file order.
     */
    public void DSS_Write_block_header(byte[] buffer, int pos) {
        RByte = Block_Byte_Rest >> 1;
        if (RByte < 3) {
            RByte = 3;
        }

        // The offset times 8 sits in the top 12 bits, with 0xFFF below it. For offset 6 this gives
        // 0x30FFF, then 0x30FFF00 after the shift.
        Block_frame_pointer = ((Block_Byte_Rest * 8) << 12) + 0xFFF;
        Block_frame_pointer = Block_frame_pointer <<8;
        // Counts every frame that starts in this block, rounding up: with offset 60, 452/56 = 8
        // remainder 4, giving 9.
        No_Frames = (512 - Block_Byte_Rest) / FrameLength;
        if ((512 - Block_Byte_Rest) % FrameLength > 0) {
            No_Frames++;
        }

        // Example with offset 60 and 9 frames: 60 + 504 = 564 > 512, so the next offset is 564 -
        // 506 = 58.
        if (Block_Byte_Rest+(No_Frames * FrameLength) > 512) {
            // Restlength in next block
            Block_Byte_Rest = (Block_Byte_Rest+(No_Frames * FrameLength)) -(512 -DS2BlockHeaderLength);
        } else {
            // no rest data
            Block_Byte_Rest = DS2BlockHeaderLength;
        }

        Block_frame_pointer = Block_frame_pointer | No_Frames;

        // The packed word 0x030FFF0A is stored as 0F 03 0A FF, followed by 06 FF;
        // DSS_Header_parameter reads it back.
        buffer[pos +0] = (byte) ((Block_frame_pointer>>16) & 0xFF);
        buffer[pos +1] = (byte) ((Block_frame_pointer>>24) & 0xFF) ;
        buffer[pos +2] = (byte) (Block_frame_pointer & 0xFF) ;
        buffer[pos +3] = (byte) ((Block_frame_pointer>>8) & 0xFF) ;
        buffer[pos +4] = Compression; // 6
        buffer[pos +5] = (byte) 0xff;
    }

    /**
     * Keeps the offset bits from the most recent DSS_Write_block_header and swaps in a new frame
     * count; it always writes at index 0.
     */
    public void DSS_Write_Lastblock(byte[] buffer, int nrofframe) {
        // keep the pointer bits, replace the frame count
        Block_frame_pointer = Block_frame_pointer & 0xFFFFFF00;
        Block_frame_pointer = Block_frame_pointer | nrofframe;

        buffer[0] = (byte) ((Block_frame_pointer>>16) & 0xFF);
        buffer[1] = (byte) ((Block_frame_pointer>>24) & 0xFF) ;
        buffer[2] = (byte) (Block_frame_pointer & 0xFF) ;
        buffer[3] = (byte) ((Block_frame_pointer>>8) & 0xFF) ;
        buffer[4] = Compression; // 6
        buffer[5] = (byte) 0xff;
    }

    /**
     * Needs saveInsertBuffer, which initailEncoderBlock allocates first. The previous insert
     * position (or 6 when it is 0) becomes the number of working-block bytes copied into
     * saveInsertBuffer.
     */
    public void loadfirstInsertpos(int pos) {
        lastInsertpos = firstInsertpos;
        if (lastInsertpos == 0) {
            lastInsertpos = DS2BlockHeaderLength;
        }
        System.arraycopy(DS2outputBlock, 0, saveInsertBuffer, 0, lastInsertpos);
        firstInsertpos = pos;
        insertStart = false;
    }

    private byte[] saveInsertBuffer;
    private boolean insertStart;


    /**
     * Reads the 512-byte block at the caller's current file position, decrypting it if needed, and
     * resumes from its header. The parse result is not checked, so a rejected header leaves
     * whatever fields it had already set.
     */
    public void initailEncoderBlock(RandomAccessFile out, long startpos) throws IOException {

        byte[] tmpbuffer = new byte[512];
        saveInsertBuffer = new byte[512];

        // read first 512 Bytes
        out.read(tmpbuffer, 0, tmpbuffer.length);

        // read header and prepare the insert if needed
        if (hash384 != null) {
            tmpbuffer = DS2PCMFile.decryptedDS2Block(tmpbuffer, hash384);
        }

        // Copies the loaded block into the working buffer so new frames continue after its
        // existing content.
        System.arraycopy(tmpbuffer, 0, DS2outputBlock, 0, tmpbuffer.length);

        DSS_Header_parameter(DS2outputBlock);
        // Turns the parsed half-offset back into bytes so the header rewrite below keeps the same
        // first-frame offset.
        Block_Byte_Rest = RByte << 1;

        if (mode == Recorder.RecordMode.APPEND) {
            // Append resumes after the last frame: with offset 60 and 9 frames, the position is
            // 564 and nrofframe is 9 + 1 = 10, counting the continued frame.
            DS2outputPos = (No_Frames * FrameLength) + Block_Byte_Rest;
            nrofframe = No_Frames + (Block_Byte_Rest <= DS2BlockHeaderLength ? 0 : 1);
            RestLastBlock = 0;
        } else {
            // mode INSERT
            firstInsertpos = (int) startpos;
            // Insert never writes before the first whole frame. Example: startpos 200 with offset
            // 60 gives (140/56) + 1 = 3 frames already present.
            DS2outputPos = (int) (startpos < Block_Byte_Rest ? Block_Byte_Rest : startpos);

            // get next new free Pos to write
            nrofframe = ((DS2outputPos - Block_Byte_Rest) / (1 * FrameLength))
                    + (Block_Byte_Rest > DS2BlockHeaderLength ? 1 : 0);

            insertStart = true;
        }

        // Clearing the pointer before the rewrite means the header is rebuilt only from
        // Block_Byte_Rest, which the call also advances for the next block.
        Block_frame_pointer = 0;
        DSS_Write_block_header(DS2outputBlock, 0);
    }

    public int BlockInsertEnd() {
        return lastInsertpos;
    }

    /**
     * Returns the last block; it may be null if an IOException is thrown before a buffer is
     * allocated. At end of file, or in insert mode, it builds a fresh block; otherwise it merges
     * the pending bytes into the block at the file position and leaves the file pointer unchanged.
     */
    public byte[] finishEncode(RandomAccessFile out) {
        byte[] buffer = null;
        // RByte << 1 is the current block's first-frame offset. Above 6, the block opens with the
        // tail of an earlier frame that was counted in nrofframe.
        if ((RByte << 1) > DS2BlockHeaderLength) {
            nrofframe--;
        }

        try {
            if ((out.length() <= out.getFilePointer()) || (mode == Recorder.RecordMode.INSERT)) {
                buffer = new byte[512];

                DSS_Write_Lastblock(DS2outputBlock, nrofframe);

                // Only the DS2outputPos bytes written so far are copied; the rest of the 512 stays
                // zero.
                System.arraycopy(DS2outputBlock, 0, buffer, 0, DS2outputPos);

                if (Device_Encrypted()) {
                    buffer = encryptedDS2Block(buffer, buffer.length);
                }

                if (mode == Recorder.RecordMode.INSERT) {
                    RestLastBlock = 0;
                    // Insert mode reports DS2outputPos - 512, a zero or negative value, and
                    // records the end position for joinInsertData.
                    FilestartposDS2update(DS2outputPos - 512);
                    lastInsertpos = DS2outputPos;
                } else {
                    // Example: DS2outputPos 300 leaves 212 unused bytes.
                    RestLastBlock = buffer.length - DS2outputPos;
                }
            } else {
                // merge into the existing block at the file pointer
                long fppos = out.getFilePointer();
                // The existing block is read so its header can be compared.
                buffer = new byte[512];
                out.read(buffer, 0, buffer.length);

                if (Device_Encrypted()) {
                    buffer = DS2PCMFile.decryptedDS2Block(buffer, hash384);
                }

                // Rewinds so the caller writes the merged block over the one just read.
                out.seek(fppos);
                // Same decoding as DSS_Header_parameter, but kept in bytes rather than halved, so
                // it is compared against RByte << 1.
                int filemarker = (buffer[1] << 4 | (buffer[0] & 0xf0) >> 4) >> 3;

                int filenrofframe = -1;
                if (filemarker > 0) {
                    if ((buffer[2] == 0) && (buffer[3] != (byte) 0xff)) {
                        filenrofframe = buffer[3];
                    } else {
                        filenrofframe = buffer[2];
                    }
                } else {
                    filemarker = (((buffer[0] & 0x0f) << 8) | buffer[4]) >> 3;
                    filenrofframe = (buffer[5] & 0xff00) >> 8;
                }

                // new data writen to exist segment
                if (filemarker == (RByte << 1)) {
                    // New payload is copied in only when the stored offset matches the current
                    // block. The stored frame count is raised only if it was below No_Frames and
                    // the new count is larger.
                    if (filenrofframe >= No_Frames) {
                        System.arraycopy(DS2outputBlock, DS2BlockHeaderLength,
                                buffer, DS2BlockHeaderLength, DS2outputPos - DS2BlockHeaderLength);
                    } else {
                        System.arraycopy(DS2outputBlock, DS2BlockHeaderLength,
                                buffer, DS2BlockHeaderLength, DS2outputPos - DS2BlockHeaderLength);
                        if (nrofframe > filenrofframe) {
                            DSS_Write_Lastblock(buffer, nrofframe);
                        }
                    }
                }

                if (Device_Encrypted()) {
                    buffer = encryptedDS2Block(buffer, buffer.length);
                }
            }
        } catch (IOException e) {
            e.printStackTrace();
        }

        return buffer;
    }

    private boolean Device_Encrypted() {
        return hash384 != null;
    }

    /**
     * length is 512 or 1024. Each 512-byte half keeps its 6 header bytes and its last 10 bytes as
     * they are, and the 496 bytes between are byte-swapped in 16-bit pairs and encrypted as 31 AES
     * blocks of 16. Each block uses a new key derived from the previous one. For 1024, bytes
     * 512..517 of the output are left zero for the caller's second header, and the second payload
     * is read contiguously from input offset 512.
     */
    private byte[] encryptedDS2Block(byte[] buffer, int length) {
        int count = 0;

        byte[] skey = new byte[32];
        byte[] encrypted = new byte[496];
        byte[] ds2buffer = new byte[length];

        AES_KeyExpansion KeyExp = new AES_KeyExpansion();

        // count is 0 here, so the first key is hash384[0..31].
        System.arraycopy(hash384, count, skey, 0, skey.length);
        System.arraycopy(buffer, 0, ds2buffer, 0, DS2BlockHeaderLength);
        System.arraycopy(buffer, DS2BlockHeaderLength, encrypted, 0, encrypted.length);

        // byte-swap the 16-bit words
        for (int i = 0; i < encrypted.length; i = i + 2) {
            // Swaps each byte pair before encryption; the output is swapped back below.
            encrypted[i] = buffer[i + 1 + DS2BlockHeaderLength];
            encrypted[i + 1] = buffer[i + DS2BlockHeaderLength];
        }

        try {
            Cipher cipher = Cipher.getInstance("AES/ECB/NoPadding");

            byte[] exc = null;
            // first Only 496 Bytes encrypted

            for (count = 0; count < 31; count++) {
                skeySpec = new SecretKeySpec(skey, "AES");

                exc = KeyExp.initialise(skey);

                cipher.init(Cipher.ENCRYPT_MODE, skeySpec);
                // ECB over one 16-byte slice per round; 31 rounds cover exactly 496 bytes.
                byte[] translatedtext = cipher.doFinal(encrypted, count * 16, 16);
                for (int i = 0; i < 16; i = i + 2) {
                    encrypted[i + count * 16] = translatedtext[i + 1];
                    encrypted[i + 1 + count * 16] = translatedtext[i];
                }

                // next key from the last 32 bytes of the expanded key
                for (int i = 0; i < 4; i++) {
                    // The next key takes the last 32 bytes of the array from KeyExp.initialise.
                    // Its first 16 bytes are copied straight across, and bytes 16..31 repeat those
                    // 16 with their 4-byte words in the order 1, 0, 3, 2.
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
        } catch (IllegalBlockSizeException ex) {
            ex.printStackTrace();
        } catch (BadPaddingException ex) {
            ex.printStackTrace();
        } catch (InvalidKeyException ex) {
            ex.printStackTrace();
        } catch (NoSuchAlgorithmException ex) {
            ex.printStackTrace();
        } catch (NoSuchPaddingException ex) {
            ex.printStackTrace();
        }

        System.arraycopy(encrypted, 0, ds2buffer, DS2BlockHeaderLength, encrypted.length);
        // The 10 bytes after the encrypted span (502..511) pass through unencrypted.
        System.arraycopy(buffer, 502 /* 6 + 496 */, ds2buffer, 502, 10);

        // The second half restarts from the same initial key, hash384[0..31].
        if (ds2buffer.length == 1024) {

            System.arraycopy(hash384, 0, skey, 0, skey.length);

            for (int i = 0; i < 496; i = i + 2) {
                encrypted[i] = buffer[i + 1 + 512];
                encrypted[i + 1] = buffer[i + 512];
            }

            try {
                Cipher cipher = Cipher.getInstance("AES/ECB/NoPadding");

                byte[] exc = null;
                // first Only 496 Bytes encrypted

                for (count = 0; count < 31; count++) {
                    skeySpec = new SecretKeySpec(skey, "AES");

                    exc = KeyExp.initialise(skey);

                    cipher.init(Cipher.ENCRYPT_MODE, skeySpec);
                    byte[] translatedtext = cipher.doFinal(encrypted, count * 16, 16);

                    for (int i = 0; i < 16; i = i + 2) {
                        encrypted[i + count * 16] = translatedtext[i + 1];
                        encrypted[i + 1 + count * 16] = translatedtext[i];
                    }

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
            } catch (IllegalBlockSizeException ex) {
                ex.printStackTrace();
            } catch (BadPaddingException ex) {
                ex.printStackTrace();
            } catch (InvalidKeyException ex) {
                ex.printStackTrace();
            } catch (NoSuchAlgorithmException ex) {
                ex.printStackTrace();
            } catch (NoSuchPaddingException ex) {
                ex.printStackTrace();
            }
            // The second payload lands at 518, after the space reserved for its header, and its
            // trailing 10 bytes go to 1014..1023.
            System.arraycopy(encrypted, 0, ds2buffer, 518, encrypted.length);
            System.arraycopy(buffer, 1008, ds2buffer, 1014, 10);
        }

        return ds2buffer;
    }

    /**
     * Appends one encoder result to the working block and returns 1024 bytes (two finished
     * blocks), 512 bytes (one finished block), or null while less than a block is ready. At most
     * 1024 bytes leave per call; any remainder is shifted down behind a fresh header.
     */
    public byte[] Encode(byte[] buffer) {

        byte[] ds2tmpBuffer;

        byte[] indata = buffer;

        // Half the byte length is passed as the sample count.
        ds2tmpBuffer = DS2encoder.encode(indata, indata.length >> 1);

        // Whole 56-byte frames are added; later subtractions of 9 per emitted block keep the count
        // relative to the working block.
        nrofframe = nrofframe + (ds2tmpBuffer.length / FrameLength);

        System.arraycopy(ds2tmpBuffer, 0, DS2outputBlock, DS2outputPos, ds2tmpBuffer.length);
        DS2outputPos = DS2outputPos + ds2tmpBuffer.length;

        if (DS2outputPos >= 1024) {
            byte tmpBuffer[] = new byte[1024];
            // two full blocks: emit 1024 bytes and shift the rest

            if (Device_Encrypted()) {
                // Encryption reads the second block's payload from offset 512 of the working
                // buffer and leaves room for its header.
                tmpBuffer = encryptedDS2Block(DS2outputBlock, tmpBuffer.length);
            } else {
                System.arraycopy(DS2outputBlock, 0, tmpBuffer, 0, 512);
                // Payload stays contiguous in the working buffer, so block two's 506 payload bytes
                // start at 512 and are placed after a 6-byte gap.
                System.arraycopy(DS2outputBlock, 512, tmpBuffer, 512 + DS2BlockHeaderLength, 512 - DS2BlockHeaderLength);
            }
            // Must come before the header at offset 0 below, because each call advances
            // Block_Byte_Rest to the following block's offset.
            DSS_Write_block_header(tmpBuffer, 512);

            nrofframe = nrofframe - 18;
            // Bytes from 1018 onward (2*506 payload bytes past the first header) move to just
            // after the new header.
            System.arraycopy(DS2outputBlock, 1024 - DS2BlockHeaderLength, DS2outputBlock, DS2BlockHeaderLength, DS2outputPos - (1024 - DS2BlockHeaderLength));
            DS2outputPos = DS2outputPos - 1012;

            DSS_Write_block_header(DS2outputBlock, 0);

            // Caps the count at the frames touched by the remaining bytes, rounding up: 60 payload
            // bytes give 1 + 1 = 2.
            if (nrofframe > (((DS2outputPos - DS2BlockHeaderLength) / (1 * FrameLength)) + ((DS2outputPos - DS2BlockHeaderLength) % FrameLength > 0 ? 1
                    : 0))) {
                nrofframe--;
            }

            return tmpBuffer;
        } else if (DS2outputPos >= 512) {
            byte tmpBuffer[] = new byte[512];
            // one full block: emit 512 bytes and shift the rest

            if (Device_Encrypted()) {
                tmpBuffer = encryptedDS2Block(DS2outputBlock, tmpBuffer.length);
            } else {
                System.arraycopy(DS2outputBlock, 0, tmpBuffer, 0, 512);
            }

            // Example: DS2outputPos 520 moves 8 bytes to 6..13 and leaves the position at 14.
            System.arraycopy(DS2outputBlock, 512, DS2outputBlock, DS2BlockHeaderLength, DS2outputPos - 512);

            nrofframe = nrofframe - 9;
            DS2outputPos = DS2outputPos - (512 - DS2BlockHeaderLength);

            if (nrofframe > (((DS2outputPos - DS2BlockHeaderLength) / (1 * FrameLength)) + ((DS2outputPos - DS2BlockHeaderLength) % FrameLength > 0 ? 1
                    : 0)))

            {
                nrofframe--;
            }

            DSS_Write_block_header(DS2outputBlock, 0);
            return tmpBuffer;
        } else {
            // wait next buffer
            return null;
        }
    }

    @Override
    public synchronized int getFramesize() {
        return framesize;
    }

    @Override
    public int getFPS() {
        return 28;
    }

    @Override
    public int getHeadersize() {
        return HEADER_SIZE;
    }

    /**
     * Covers bytes 0..1023 of fields plus a 256-byte marker table at 1024; the remaining bytes
     * keep 0xFF from generateDs2FileHeader.
     */
    public static final int HEADER_SIZE = 1536;

    @Override
    public byte[] Decode(byte[] buffer) {
        return new byte[0];
    }

    @Override
    public void finish() {
        // Patches the header kept in memory, so this instance must have filled it earlier; a new
        // RandomAccessFile starts at offset 0, which is where the header is written.
        super.finish();

        // update the file header
        RandomAccessFile out;
        try {
            out = new RandomAccessFile(original, "rw");
            String sdatetime = new SimpleDateFormat( "yyyy-MM-dd HH:mm:ss", Locale.getDefault()).format(System.currentTimeMillis());

            UpdateDS2FileHeader(out, getLengthInMsec(), sdatetime, getFileIndexMarker());

            out.close();
        } catch (FileNotFoundException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        }

        // Runs even when the header update throws.
        DS2encoder.dispose();

    }

    @Override
    public void delfinish() {
        super.delfinish();

        RandomAccessFile out;
        try {
            out = new RandomAccessFile(original, "rw");

            long length = getLengthInMsec();

            String sdatetime = new SimpleDateFormat( "yyyy-MM-dd HH:mm:ss", Locale.getDefault()).format(System.currentTimeMillis());

            //  load Header and Marker
            loadHeader(out);
            // loadHeader moved the pointer 1536 bytes forward, so it is rewound before the
            // rewrite.
            out.seek(0);
            UpdateDS2FileHeader(out, length, sdatetime, getFileIndexMarker());

            out.close();
        } catch (FileNotFoundException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        }

        DS2encoder.dispose();

    }

    /**
     * Fills all 1536 bytes with 0xFF, overwrites the fields, and writes them at the current file
     * position. separator needs at least 4 characters, and when encrypted, ds2Salt needs at least
     * 16 bytes.
     */
    @Override
    public void generateDs2FileHeader(RandomAccessFile out, String big, String author, String worktype, String category, String delivery, String dictateSource, String separator) {
        String mheadertext = author;
        String mortext = delivery;
        String mpriorex = worktype;
        String mregart = category;
        String desc = dictateSource;
        String sepa = separator;

        for (int i=0; i < HEADER_SIZE; i++) {
            header[i] = (byte)0xff;
        }
        // map the Cp850 bytes to chars 0..255
        try {
            // Each text becomes its Cp850 bytes held one per char (0..255), so the (byte) casts
            // below write those Cp850 bytes. If the charset is missing, the remaining texts keep
            // their own chars, truncated to the low byte.
            byte[] tmpbyte = mheadertext.getBytes("Cp850");

            char cmh[] = new char[tmpbyte.length];
            for (int i = 0; i < tmpbyte.length; i++) {
                cmh[i] = (char) ((tmpbyte[i] << 24) >>> 24);
            }
            mheadertext = String.valueOf(cmh);

            tmpbyte = mpriorex.getBytes("Cp850");
            cmh = new char[tmpbyte.length];
            for (int i = 0; i < tmpbyte.length; i++) {
                cmh[i] = (char) ((tmpbyte[i] << 24) >>> 24);
            }
            mpriorex = String.valueOf(cmh);

            tmpbyte = mregart.getBytes("Cp850");
            cmh = new char[tmpbyte.length];
            for (int i = 0; i < tmpbyte.length; i++) {
                cmh[i] = (char) ((tmpbyte[i] << 24) >>> 24);
            }
            mregart = String.valueOf(cmh);

            tmpbyte = mortext.getBytes("Cp850");
            cmh = new char[tmpbyte.length];
            for (int i = 0; i < tmpbyte.length; i++) {
                cmh[i] = (char) ((tmpbyte[i] << 24) >>> 24);
            }
            mortext = String.valueOf(cmh);
        } catch (UnsupportedEncodingException e1) {
            e1.printStackTrace();
        }


        // Bytes 0..3 are 0x03 followed by the ASCII letters "enc" or "ds2", depending on
        // encryption.
        if (Device_Encrypted()) {
            header[0] = 0x03;
            header[1] = 'e';
            header[2] = 'n';
            header[3] = 'c';
        } else {
            header[0] = 0x03;
            header[1] = 'd';
            header[2] = 's';
            header[3] = '2';
        }
        header[4] = 0x02;
        header[5] = 0x00;
        header[6] = 0x03;
        header[7] = 0x00;
        header[8] = 0x03;
        header[9] = 0x00;
        header[10] = (byte) (0x00);
        header[11] = (byte) (0x00);

        for (int k = 0; k < 16; k++) {
            if (k < mheadertext.length()) {
                header[12 + k] = (byte) (mheadertext.charAt(k));
            } else {
                header[12 + k] = 0;
            }
        }

        // The title counter is stored little-endian.
        header[28] = (byte) (DictationActivity.getTitleCounter() & 0xff);
        header[29] = (byte)(DictationActivity.getTitleCounter() >> 8 & 0xff);
        header[30] = (byte)(DictationActivity.getTitleCounter() >> 16 & 0xff);
        header[31] = (byte)(DictationActivity.getTitleCounter() >> 24 & 0xff);

        header[32] = (byte) 0xFE;
        header[33] = (byte) 0xFF;
        header[34] = (byte) 0xFE;
        header[35] = (byte) 0xFF;
        header[36] = (byte) 0xFB;
        header[37] = (byte) 0xFF;

        // date bytes 38->49
        String datetime = new SimpleDateFormat( "yyyy-MM-dd HH:mm:ss", Locale.getDefault()).format(System.currentTimeMillis());

        // Takes yy, MM, dd, HH, mm, ss from the "yyyy-MM-dd HH:mm:ss" string by character index,
        // twelve digits in all.
        header[38] =  (byte) (datetime.charAt(2));
        header[39] =  (byte) (datetime.charAt(3));
        header[40] =  (byte) (datetime.charAt(5));
        header[41] =  (byte) (datetime.charAt(6));
        header[42] =  (byte) (datetime.charAt(8));
        header[43] =  (byte) (datetime.charAt(9));
        header[44] =  (byte) (datetime.charAt(11));
        header[45] =  (byte) (datetime.charAt(12));
        header[46] =  (byte) (datetime.charAt(14));
        header[47] =  (byte) (datetime.charAt(15));
        header[48] =  (byte) (datetime.charAt(17));
        header[49] =  (byte) (datetime.charAt(18));

        for (int k = 50; k < 68; k++) {
            header[k] = 0;
        }

        header[68] = -1;

        header[69] = 0;


        // The salt and 4 digest bytes beyond the AES key are stored so a reader can check the
        // password.
        if (Device_Encrypted()) {
            header[326] = 2;
            header[327] = 0;

            for (int k = 0; k < 16; k++) {
                header[328 + k] = ds2Salt[k]; // salt, 16 bytes
            }
            header[344] = hash384[32];
            header[345] = hash384[33];
            header[346] = hash384[34];
            header[347] = hash384[35];
        }

        // Clears 512..935 before the second section's fields are written into it.
        for (int k = 512; k < 936; k++) {
            header[k] = 0;
        }

        header[512] = 2;
        header[513] = 0;
        header[514] = 76;
        header[515] = 4;

        // The serial is padded with spaces or cut to 8 characters.
        String serial = Build.SERIAL;

        for (int i = 0; i < 8; i++) {
            if (i < serial.length()) {
                header[(i + 4) + 512] = (byte) (serial.charAt(i));
            } else {
                header[(i + 4) + 512] = (byte) ' ';
            }
        }

        header[524] = (byte) (sepa.charAt(0));
        header[525] = (byte) (sepa.charAt(1));
        header[526] = (byte) (sepa.charAt(2));
        header[527] = (byte) (sepa.charAt(3));
        header[528] = 6;
        header[529] = 0;

        // desc is written as is (not converted to Cp850), 30 bytes padded with zeros.
        for (int k = 0; k < 30; k++)
        {
            if (k < desc.length()) {
                header[546 + k] = (byte) (desc.charAt(k));
            } else {
                header[546 + k] = 0;
            }
        }

        int i = mheadertext.length();

        // Each label is followed, 30 bytes after its start, by its 30-byte value: author at 606,
        // worktype at 666, category at 726, delivery at 786.
        header[576] = 'A';
        header[577] = 'U';
        header[578] = 'T';
        header[579] = 'H';
        header[580] = 'O';
        header[581] = 'R';

        for (int k = 0; k < 30; k++) {
            if (k < i) {
                header[606 + k] = (byte) mheadertext.charAt(k);
            } else {
                header[606 + k] = 0;
            }
        }

        header[636] = 'W';
        header[637] = 'O';
        header[638] = 'R';
        header[639] = 'K';
        header[640] = 'T';
        header[641] = 'Y';
        header[642] = 'P';
        header[643] = 'E';

        i = mpriorex.length();

        for (int k = 0; k < 30; k++) {
            if (k < i) {
                header[666 + k] = (byte) (mpriorex.charAt(k));
            } else {
                header[666 + k] = 0;
            }
        }

        header[696] = 'C';
        header[697] = 'A';
        header[698] = 'T';
        header[699] = 'E';
        header[700] = 'G';
        header[701] = 'O';
        header[702] = 'R';
        header[703] = 'Y';

        i = mregart.length();

        for (int k = 0; k < 30; k++) {
            if (k < i) {
                header[726 + k] = (byte) (mregart.charAt(k));
            } else {
                header[726 + k] = 0;
            }
        }

        header[756] = 'D';
        header[757] = 'E';
        header[758] = 'L';
        header[759] = 'I';
        header[760] = 'V';
        header[761] = 'E';
        header[762] = 'R';
        header[763] = 'Y';

        i = mortext.length();
        for (int k = 0; k < 30; k++) {
            if (k < i) {
                header[786 + k] = (byte) (mortext.charAt(k));
            } else {
                header[786 + k] = 0;
            }
        }

        for (int k = 0; k < 60; k++) {
            header[816 + k] = 0;
        }

        header[1023] = 0;
        header[1022] = 0;
        header[1021] = 0;
        header[1020] = 0;

        header[1019] = 0;
        header[1018] = 0;
        header[1017] = 0;
        header[1016] = 0;

        try {
            out.write(header, 0, HEADER_SIZE);
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    // update the date, length and markers in the header
    private void UpdateDS2FileHeader(RandomAccessFile out, long mLength, String sdatetime, int[] screenshotmarker) throws IOException {

        // date bytes 50->61
        if ((sdatetime.length() > 18)) {
            // Finish time goes to 50..61, next to the creation time at 38..49; strings shorter
            // than 19 characters leave those bytes unchanged.
            header[50] =  (byte) (sdatetime.charAt(2));
            header[51] =  (byte) (sdatetime.charAt(3));
            header[52] =  (byte) (sdatetime.charAt(5));
            header[53] =  (byte) (sdatetime.charAt(6));
            header[54] =  (byte) (sdatetime.charAt(8));
            header[55] =  (byte) (sdatetime.charAt(9));
            header[56] =  (byte) (sdatetime.charAt(11));
            header[57] =  (byte) (sdatetime.charAt(12));
            header[58] =  (byte) (sdatetime.charAt(14));
            header[59] =  (byte) (sdatetime.charAt(15));
            header[60] =  (byte) (sdatetime.charAt(17));
            header[61] =  (byte) (sdatetime.charAt(18));
        }

        // recording time bytes 62->67
        String mtime = Helper.getRecordingTime(mLength);
        // Takes characters 0,1,3,4,6,7, so a string shaped like 01:02:03 gives 010203; shorter
        // strings are left-padded with "00".
        if (mtime.length() > 7) {
            header[62] = (byte) mtime.charAt(0);
            header[63] = (byte) mtime.charAt(1);
            header[64] = (byte) mtime.charAt(3);
            header[65] = (byte) mtime.charAt(4);
            header[66] = (byte) mtime.charAt(6);
            header[67] = (byte) mtime.charAt(7);
        } else {
            header[62] = '0';
            header[63] = '0';
            header[64] = (byte) mtime.charAt(0);
            header[65] = (byte) mtime.charAt(1);
            header[66] = (byte) mtime.charAt(3);
            header[67] = (byte) mtime.charAt(4);
        }

        // length in ms @530, 4 bytes
        header[530] = (byte)(mLength);
        // Little-endian; 70000 ms (0x11170) is stored as 70 11 01 00.
        header[531] = (byte)(mLength >> 8);
        header[532] = (byte)(mLength >> 16);
        header[533] = (byte)(mLength >> 24);

        // marker table @1024: up to 32 entries of 8 bytes
        int ii;
        // Each marker fills an 8-byte slot with the same little-endian value twice. The array
        // needs 32 entries unless an earlier entry is 0 or negative, which ends the table.
        for (ii = 0; ii < 32;ii++) {

            if (screenshotmarker[ii] > 0) {
                header[(ii*8)+1024+4] = (byte) (screenshotmarker[ii]);
                header[(ii*8)+1024] = (byte) (screenshotmarker[ii]);
                header[(ii*8)+1024+5] = (byte) ((screenshotmarker[ii]) >> 8);
                header[(ii*8)+1024+1] = (byte) ((screenshotmarker[ii]) >> 8);
                header[(ii*8)+1024+6] = (byte) ((screenshotmarker[ii]) >> 16);
                header[(ii*8)+1024+2] = (byte) ((screenshotmarker[ii]) >> 16);
                header[(ii*8)+1024+7] = (byte) ((screenshotmarker[ii]) >> 24);
                header[(ii*8)+1024+3] = (byte) ((screenshotmarker[ii]) >> 24);

            } else {
                break;  //	no more markers
            }
        }

        // Unused slots become 0xFF; with all 32 in use, nothing is filled.
        for (int i = ii * 8; i < 256; i++) {
            header[i+1024] = (byte) 0xff;
        }

        // Written at the current file pointer; callers position it at 0.
        out.write(header, 0, HEADER_SIZE);
    }

    @Override
    public void loadHeader(RandomAccessFile out) throws IOException {
        out.read(this.header, 0, header.length);
    }

    @Override
    public int getRW_Buffersize() {
        if (Device_Encrypted()) {
            return Fileframesize*1;
        } else {
            return Fileframesize*256;
        }

    }

    /**
     * Decrypts each whole 512-byte block in place; a trailing partial block (len % 512) is left as
     * it is.
     */
    @Override
    public byte[] checkifNeedDecryption(byte[] buffer, long len) {
        byte []scratch = new byte[512];
        if (hash384 != null) {
            for (int j = 0; j < (int)(len/512L); j++) {
                int i = j * 512;
                System.arraycopy(buffer, i, scratch, 0, 512);
                scratch = DS2PCMFile.decryptedDS2Block(scratch, hash384);
                System.arraycopy(scratch, 0, buffer, i, 512);
            }
        }
        return buffer;
    }

    @Override
    public long BlocksHeaderOffset(long MarkerPos, boolean ds2) {
        if (ds2) {
            // Counts 6 header bytes per block passed, plus 6 if the position is inside a block.
            // Example 1100: 2*6 + 6 = 18 with 512 as the block size, and also 18 with 506, since
            // 1100 > 1012.
            return DS2BlockHeaderLength*(MarkerPos/512)+ (MarkerPos > 512*(MarkerPos/512) ? DS2BlockHeaderLength : 0);
        } else {
            return DS2BlockHeaderLength*(MarkerPos/506)+ (MarkerPos > 506*(MarkerPos/506) ? DS2BlockHeaderLength : 0);
        }
    }

    @Override
    public int RestLastBlock() {
        return RestLastBlock;
    }

    /**
     * Called repeatedly. The first call after initailEncoderBlock loads the block at the insertion
     * point, intFramePos 0 flushes the pending partial block, and other calls re-block
     * buffer[j..intFramePos) and return the whole 512-byte blocks completed.
     */
    @Override
    public byte[] joinInsertData(byte[] buffer, int intFramePos) {
        // Room for every block the source bytes can fill.
        byte[] actualBuffer = new byte[intFramePos + 2048];
        byte[] nr = null;
        int j = 0;
        int i = 0;
        int reslen;

        if(insertStart) {
            insertStart = false;
            // An invalid header starts a fresh, empty pending block at offset 6.
            if (DSS_Header_parameter(buffer) == 1) {
                RByte = 3;
                Block_Byte_Rest = RByte << 1;
                DSS_Write_block_header(saveInsertBuffer, 0);
                return null;
            }
            Block_Byte_Rest = RByte << 1;
            Block_frame_pointer = 0;
            // The end of the stored frames, e.g. 9 frames at offset 60 end at 564; exactly 512
            // means the block is already full and is returned unchanged.
            lastInsertpos = (No_Frames * FrameLength) + Block_Byte_Rest;
            if (lastInsertpos == 512) {
                return buffer;
            } else {
                if (Device_Encrypted()) {
                    System.arraycopy(buffer, 0, saveInsertBuffer, 0, 512);
                    saveInsertBuffer = DS2PCMFile.decryptedDS2Block(saveInsertBuffer, hash384);
                } else {
                    System.arraycopy(buffer, 0, saveInsertBuffer, 0, lastInsertpos);
                }
                // Rewrites the header with the loaded offset and advances Block_Byte_Rest for the
                // blocks that follow.
                DSS_Write_block_header(saveInsertBuffer, 0);
                return null;
            }
        }

        if(intFramePos == 0) {
            byte[] returnbuffer = new byte[512];
            if (Device_Encrypted()) {
                System.arraycopy(saveInsertBuffer, 0, returnbuffer, 0, returnbuffer.length);
            } else {
                System.arraycopy(saveInsertBuffer, 0, returnbuffer, 0, lastInsertpos);
            }
            // The pending block is already encrypted when encryption is on, so it is copied whole;
            // the unused count goes both to the static field and to FilestartposDS2update.
            RestLastBlock = returnbuffer.length - lastInsertpos;
            FilestartposDS2update(RestLastBlock);
            return returnbuffer;
        }

        reslen = 0;

        // Source reading starts after the first block header, or at the recorded insert position,
        // which is then cleared.
        if (firstInsertpos == 0) {
            reslen = intFramePos-DS2BlockHeaderLength;
            j = DS2BlockHeaderLength;

        } else {
            reslen = intFramePos-firstInsertpos;
            j = firstInsertpos;
            firstInsertpos = 0;
        }

        while (reslen > 0) {
            if ((lastInsertpos + reslen) > 512) {
                int sl = 512 - lastInsertpos;
                // Limits each copy to the end of the current source block so its header is never
                // copied.
                sl = (sl > (512-((firstInsertpos+j) % 512)) ? (512-((firstInsertpos+j) % 512)) : sl);
                System.arraycopy(buffer, j, saveInsertBuffer, lastInsertpos, sl);
                reslen = reslen - sl;
                j = j+sl;
                // skip the block header of the source data
                if (((firstInsertpos+j) % 512) == 0) {
                    // Jumps over the next source block's 6-byte header.
                    reslen = reslen - DS2BlockHeaderLength;
                    j = j+DS2BlockHeaderLength;
                }

                lastInsertpos = lastInsertpos + sl;

                // A full pending block is encrypted if needed and emitted, and a new header is
                // started; each call to DSS_Write_block_header advances the offset chain.
                if (lastInsertpos == 512) {
                    if (Device_Encrypted()) {
                        saveInsertBuffer = encryptedDS2Block(saveInsertBuffer, 512);
                    }
                    System.arraycopy(saveInsertBuffer, 0, actualBuffer, i*512, 512);
                    DSS_Write_block_header(saveInsertBuffer, 0);
                    i++;
                    lastInsertpos = DS2BlockHeaderLength;
                }
            } else {
                // Last partial stretch: copies the rest, skipping one source header if a boundary
                // is reached, then zeroes the tail when encrypted.
                if(reslen>0) {
                    int sl = (reslen > (512 - ((firstInsertpos + j) % 512)) ? (512 - ((firstInsertpos + j) % 512)) : reslen);
                    System.arraycopy(buffer, j, saveInsertBuffer, lastInsertpos, sl);

                    int readlen = sl;
                    reslen = reslen - sl;

                    if (((firstInsertpos + j+readlen) % 512) == 0) {
                        reslen = reslen - DS2BlockHeaderLength;
                        j = j+DS2BlockHeaderLength+readlen;
                    }
                    lastInsertpos = lastInsertpos+readlen;

                    if (reslen>0) {
                        System.arraycopy(buffer, j, saveInsertBuffer, lastInsertpos, reslen);
                        lastInsertpos += reslen;
                    }

                    // clean remain on the last block
                    if ( Device_Encrypted() ) {
                        for (int k=lastInsertpos; k < 512; k++) {
                            saveInsertBuffer[k] = 0;
                        }
                    }

                    reslen = 0;
                    // set the frame count of the last block
                    int lastFrames = (lastInsertpos - (RByte << 1)) / FrameLength;
                    // Example: lastInsertpos 300 with offset 6 gives 294/56 = 5 frames.
                    DSS_Write_Lastblock(saveInsertBuffer, lastFrames);

                    // The pending block is kept encrypted for the intFramePos 0 flush.
                    if (Device_Encrypted()) {
                        saveInsertBuffer = encryptedDS2Block(saveInsertBuffer, 512);
                    }
                }
            }
        }

        //  copy the DS2 Blocks
        nr = new byte[512*i];
        // Only the whole blocks are returned, possibly none; the partial block stays in
        // saveInsertBuffer.
        System.arraycopy(actualBuffer, 0, nr, 0, nr.length);
        return nr;
    }

}
