package com.lansalix.communication;

import com.lansalix.media.audio.ADPCM.EncodeJNI;
import com.lansalix.support.util.FileUtils;

import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

/**
 * Zip packing and chunked ADPCM conversion of WAV files.
 */
public class Compression {
	/**
	 * Compresses the given files into one zip file. Missing and empty files
	 * are skipped.
	 * 
	 * @param targetFile
	 *            - file that gets created
	 * @param matterFiles
	 *            - files to compress
	 */
	public static void zipFiles(File targetFile, File... matterFiles)
			throws IOException {
		// Create a buffer for reading the files
		byte[] buf = new byte[256];
		FileInputStream fis = null;
		ZipOutputStream zos = null;
		try {
			for (File f : matterFiles) {
				if (f.exists() && f.length() != 0) {
					// The zip is created on the first file that exists and is not empty. If no
					// file qualifies, targetFile is never created.
					if (zos == null)
					zos = new ZipOutputStream(
							new BufferedOutputStream(new FileOutputStream(
									targetFile)));
					// Add ZIP entry to output stream.
					zos.putNextEntry(new ZipEntry(f.getName()));
					// Transfer bytes from the file to the ZIP file
					if (fis != null)
						fis.close();
					fis = new FileInputStream(f);
					int len;
					while ((len = fis.read(buf)) >= 0) {
						zos.write(buf, 0, len);
					}
					// Complete the entry
					zos.closeEntry();
				}
			}
		} finally {
			if (fis != null)
				fis.close();
			if (zos != null)
				zos.close();
		}
	}
	
	
	/**
	 * These fields are static and shared by every instance, so only one conversion can be in
	 * progress at a time.
	 */
	private static FileInputStream fInput;
	private static FileOutputStream fOutput;
	private static EncodeJNI encoder;
	private static byte[] buffer;
	private static int chunkSize;
	float file_length;
	float count;
	private int length;
	int Porcent;
	int visualPorcent;
	
	
	/**
	 * Step one of three: open both files, skip the input WAV header and reserve 44 bytes for the
	 * output header. Errors are printed; a file that cannot be opened is also thrown.
	 */
	public void initialconvertToADPCM(File file_source, File output_file)
			throws FileNotFoundException 
	{
		visualPorcent= Porcent= length = 0;
		file_length=count=0;
		// 2 * 1024 * 1024 = 2097152 bytes are read per chunk.
		chunkSize = 2*1024*1024;//Max 2 MB
		buffer = new byte[chunkSize];
		
		FileInputStream in = null;
		try 
		{
			in = new FileInputStream(file_source);
			fInput = in;
			fOutput = new FileOutputStream(output_file);
			encoder = new EncodeJNI();
			encoder.create();
			// skip the 44 byte WAV header
			fInput.skip(44);
			
			// number of chunks to encode
			file_length=fInput.getChannel().size()/chunkSize+1;
			// placeholder for the output header
			byte[] header = new byte[44];
			fOutput.write(header);
		}
		catch ( Exception e ) 
		{
			e.printStackTrace();
			FileUtils.closeQuietly(in);
			if (e instanceof FileNotFoundException)
				throw (FileNotFoundException) e;
		}
	}
	/**
	 * Step two: call this repeatedly until it returns 100. It returns early each time the
	 * percentage rises, and returns at most 99 until the input ends. An error is thrown.
	 */
	public int convertToADPCM()throws FileNotFoundException 
	{
		try 
		{
			while((length = fInput.read(buffer)) != -1)
			{
				
					// Rounds the length down to a multiple of 8 before encoding. Example: 1003
					// becomes 1000, and the 3 extra bytes of that read are not encoded.
					length -= length % 8;
					fOutput.write(encoder.encode(buffer, length));
					// The percentage is computed before count is incremented, so the first chunk
					// yields 0 and does not return. With 3 chunks the returns are 33, then 66,
					// then 100.
					Porcent=(int) ((count / file_length)*(float)100);
					count++;
					if(Porcent>visualPorcent)
					{
						visualPorcent = Porcent;
						if(visualPorcent == 100)
							visualPorcent = 99;
						return visualPorcent;
					}
				
			}
			visualPorcent = 100;
			
		}
		catch ( Exception e ) 
		{
			visualPorcent = 100;
			e.printStackTrace();
			throw (FileNotFoundException) new FileNotFoundException(e.toString()).initCause(e);
		}
		return visualPorcent;
	}
	/**
	 * Step three: flush and close both files, then release the encoder. Errors are printed, not
	 * thrown.
	 */
	public void endconvertToADPCM()throws FileNotFoundException 
	{
		try 
		{
			try
			{
				fOutput.flush();
				fOutput.close();
			}
			finally
			{
				fInput.close();
				encoder.dispose();
			}
		}
		catch ( Exception e ) 
		{
			e.printStackTrace();
		}
	}
}
