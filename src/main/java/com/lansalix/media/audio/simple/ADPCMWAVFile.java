package com.lansalix.media.audio.simple;

import java.io.File;

// WAVE file variant for ADPCM data; differs from PCM only in the
// byte rate divider and the compression bytes.
public class ADPCMWAVFile extends PCMWAVFile {

    public ADPCMWAVFile(File outputFile) {
		super(outputFile);
	}

	@Override
	protected int getByteRateDivider() {
        return 4;
    }

    @Override
    protected byte getCompressionByte1() {
        // Char literals narrow to byte without loss since both are ASCII; this pairs with
        // getCompressionByte2.
        return 'Y';
    }

    @Override
    protected byte getCompressionByte2() {
        return 'r';
    }

}
