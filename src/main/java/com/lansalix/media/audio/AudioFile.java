/*
 * Abstract base for an audio file that turns millisecond positions into byte offsets and rewrites
 * the file for inserted recordings and cut ranges. Subclasses supply header size, frame size,
 * frames per second, block header offsets and codec hooks. For an insert, prepare fixes the split
 * point, copyInsertRest moves the tail after it into a temp file chunk by chunk, and finish runs
 * FileMerger to copy the rest and write it back after the new data. For a cut,
 * preparedeletePartial sets both bounds and delfinish runs FileDeleteMerger. Names ending in .ds2
 * are handled in 512 byte blocks.
 */
package com.lansalix.media.audio;

import android.os.AsyncTask;

import com.lansalix.R;
import com.lansalix.activities.DictationActivity;
import com.lansalix.exceptions.RecorderException;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.RandomAccessFile;
import java.util.concurrent.ExecutionException;

public abstract class AudioFile {

	
	/**
	 * Current write position in bytes; the insert path of prepare leaves the header out, the other
	 * path includes it, and updatenewrecordlength advances it.
	 */
	protected   long Filestartpos;
	/**
	 * Byte length after the split point in insert mode, or the end offset of a cut.
	 */
	private     long Restinsertpart;
	/**
	 * Bytes of the tail not yet copied to the temp file; copyInsertRest and FileMerger count it
	 * down.
	 */
	private     long ReadRestInsertpart;
	/**
	 * Set by updatenewrecordlength; while false, FileMerger only closes its streams and writes
	 * nothing back.
	 */
	private 	boolean InsetSomthing;
	/**
	 * Read position in the original for the next tail chunk, block aligned for .ds2 files.
	 */
	private     long newposition;
	
	/**
	 * Millisecond baseline that getinsertpartInMsec measures from and moves forward.
	 */
	private     int RecorderStartpos;
	private     Recorder.RecordMode mode;
	
	protected  File original;
	protected  File tmpfile;
	
	private     FileMerger merger;
	private     FileDeleteMerger deleteMerger;
	
	/**
	 * Streams shared by both merger classes: outstream writes the temp file, insertingstream reads
	 * it back, originalstream edits the original in place.
	 */
	private     FileOutputStream outstream;
	private     File outfile;
	private     RandomAccessFile originalstream;
	private     FileInputStream insertingstream;
	private		VisualizerView progressview;
	
	/**
	 * True only while an insert into a non-empty file is pending; getSize switches formula on it
	 * and FileMerger.onPostExecute clears it.
	 */
	private boolean insertmode = false;
	private boolean doBusyDisplay = false;
    private boolean Ds2File = false;

	public abstract long    BlocksHeaderOffset(long position, boolean ad);
	public abstract void    loadHeader(RandomAccessFile file) throws IOException;
	public abstract int     getHeadersize();
	public abstract int     getFramesize();
	protected abstract byte[] checkifNeedDecryption(byte[] buffer, long available);
	public abstract byte[] 	joinInsertData(byte[] bytearray, int length);
	public abstract void    initailEncoderBlock(RandomAccessFile file, long value) throws IOException;
	public abstract void    loadfirstInsertpos(int length);
	public abstract int 	BlockInsertEnd();
	public abstract int 	RestLastBlock();
	public abstract int     getFPS();
	public abstract byte[]  finishEncode(RandomAccessFile file);
	public abstract byte[]  Encode(byte[] buff);
	public abstract byte[]  Decode(byte[] buff);
	public abstract int  	getRW_Buffersize();
	public abstract void 	generateDs2FileHeader(RandomAccessFile file,String description,String operator,String comment,String tag1,String tag2,String tag3,String timestamp);
	private File getPath(){return original.getParentFile();}
	
	public AudioFile(File original){
		super();
		this.original = original;
		// The extension runs from the last dot, or is the whole name when there is none, since
		// lastIndexOf gives -1 which is clamped to 0; the match is case sensitive, so "a.DS2" is
		// not a .ds2 file.
		String FileExceed= (original.getName().substring(Math.max(0, original.getName().lastIndexOf(".")),(original.getName().length())));
		 Ds2File = false;
		if (FileExceed.equals(".ds2")){
			 Ds2File = true;
		}
	}
	
	/**
	 * Audio payload in bytes, without the header, block headers and RestLastBlock.
	 */
	protected long getSize(){
		// Filestartpos plus the pending tail gives the length, so bytes added through
		// updatenewrecordlength count before the file itself grows.
		if (insertmode) return Filestartpos+Restinsertpart-BlocksHeaderOffset(Filestartpos+Restinsertpart, true)-RestLastBlock();
				return original.length()-getHeadersize()-BlocksHeaderOffset(original.length()-getHeadersize(),true)-RestLastBlock();
	}
	
	/**
	 * Under APPEND the position is the end of the audio in tmpfile; otherwise it is Filestartpos
	 * minus block headers.
	 */
	protected double getCurrentPos(){
		if (mode!=Recorder.RecordMode.APPEND){
			return Filestartpos-BlocksHeaderOffset(Filestartpos,true);
		}else{
			return  tmpfile.length()-getHeadersize()-BlocksHeaderOffset(tmpfile.length()-getHeadersize(),true);
		}
	}
	
	public void ResetstartInsert(){
	InsetSomthing =false;	
	}
	
	/**
	 * Copies at most one chunk of a sixteenth of getRW_Buffersize() from newposition into the temp
	 * file, then restores the file pointer so the caller's position is unchanged; does nothing
	 * once ReadRestInsertpart is 0.
	 */
	public void copyInsertRest(RandomAccessFile file) throws IOException{
		byte buffer[] = new byte[getRW_Buffersize()/16];
		int progress = 0;
		long stepsize = buffer.length;
		long available = ReadRestInsertpart;
		int bytecount = 0;
		if (available > 0) {
			stepsize = (int) (available > buffer.length ? buffer.length : available);
			long pos =  file.getFilePointer();
			file.seek(newposition);
			// A step of 700 bytes reads 512+512*1 = 1024 bytes for decryption, but only the first
			// 700 are written.
			if (Ds2File&&(stepsize%512>0)) {
				// DS2 data is read in whole 512 byte blocks
				bytecount = file.read(buffer, progress, (int) (512 + (512 * (stepsize / 512))));
				buffer =  checkifNeedDecryption(buffer, bytecount);
				bytecount = (int) (stepsize);
			} else {
				bytecount = file.read(buffer, progress, (int) stepsize);
				buffer =  checkifNeedDecryption(buffer, bytecount);
			}
			// newposition follows the file pointer so the next call continues from there.
			newposition = file.getFilePointer();
			outstream.write(buffer, 0, bytecount);
			file.seek(pos);
			ReadRestInsertpart -=bytecount;
		}
	}
	
	/**
	 * Converts a cut from startpos to endpos ms into byte offsets that include header and block
	 * headers; FileDeleteMerger's constructor opens the temp file and streams at once. An empty
	 * file leaves everything unchanged.
	 */
	public void preparedeletePartial(int startpos,int endpos){
		if(original.length()>0){
			deleteMerger = new FileDeleteMerger();
			if (Ds2File){
				// Times are rounded down to a multiple of 16 ms, e.g. 1234 becomes 1232.
				startpos = (startpos/16)*16;
				endpos = (endpos/16)*16;
			}
			Filestartpos = (long) getFramesize()*getFPS()*startpos/1000;
			Restinsertpart = (long) getFramesize()*getFPS()*endpos/1000;	

			Filestartpos+=BlocksHeaderOffset(Filestartpos,false)+getHeadersize();
			Restinsertpart+=BlocksHeaderOffset(Restinsertpart,false)+getHeadersize();
			if (Ds2File){
			    // (x>>9)*512 rounds the end down to its 512 byte block, so the tail is counted
			    // from the block start.
			    ReadRestInsertpart = original.length()-(Restinsertpart>>9)*512-RestLastBlock();			
			}else{
				ReadRestInsertpart = original.length()-Restinsertpart;	
			}	
		}
	}
	
	/**
	 * Returns the original file on both paths, since tmpfile is set to it.
	 */
	public File prepare(int startpos, Recorder.RecordMode mode) {
		insertmode = false;
		// The insert path needs an existing file and INSERT; a merger is only created when the
		// file has data.
		if (original.exists()&& mode == Recorder.RecordMode.INSERT) {
			tmpfile = original;
			if ((tmpfile.length()>0)){
				merger = new FileMerger();
				insertmode = true;
				}	
			// With frame size 2 and 8000 frames per second, 1500 ms gives 2*8000*1500/1000 = 24000
			// bytes.
			Filestartpos = (long) getFramesize()*getFPS()*startpos/1000;		
			Filestartpos+=BlocksHeaderOffset(Filestartpos,false);
			
			if (Ds2File){
				Restinsertpart = original.length()- Filestartpos- getHeadersize()-RestLastBlock();		
				// Reading starts at the block holding the split, so ReadRestInsertpart exceeds
				// Restinsertpart by Filestartpos minus its 512 rounding, 0 to 511 bytes.
				ReadRestInsertpart = original.length()-((Filestartpos>>9)*512)- getHeadersize()-RestLastBlock();		
			}else{
				Restinsertpart=ReadRestInsertpart = original.length()-Filestartpos-getHeadersize();	
			}	
			newposition = Filestartpos+getHeadersize();
			if (Ds2File){
				// E.g. 1300 becomes 1024.
				newposition = (newposition/512)*512;
			}
			InsetSomthing=false;
			RecorderStartpos = startpos;
			this.mode = mode;
		}else {
			tmpfile = original;
			long byteoffset = (long) getFramesize()*getFPS()*startpos/1000;
			Filestartpos = getHeadersize()+byteoffset+BlocksHeaderOffset(byteoffset,false);
			this.mode = mode;
			// A position past the audio is clamped: a 1044 byte file with a 44 byte header gives
			// 1000, and a file shorter than its header gives 0.
			if (Filestartpos>=(tmpfile.length()-(long)getHeadersize())){
					if ( tmpfile.length()>=getHeadersize()){
						Filestartpos =(tmpfile.length()-getHeadersize());
					}	else{
						Filestartpos =0;	
					}
			}
		}
		return tmpfile;
	}

	/**
	 * Runs the prepared cut and blocks on get() until the background copy ends; deleteMerger is
	 * cleared only when get() returns without exception.
	 */
	public void delfinish(){
		if (deleteMerger!=null)
			try {
				   deleteMerger.execute(ReadRestInsertpart,newposition);
					deleteMerger.get();
					deleteMerger = null;
			} catch (InterruptedException e) {
				e.printStackTrace();
			} catch (ExecutionException e) {
				e.printStackTrace();
			}
		}
	
	
	/**
	 * Runs the pending insert merge the same way, then renames tmpfile to original and throws
	 * RecorderException if renameTo reports failure.
	 */
	public void finish(){
		if (merger!=null)
			try {
				merger.execute(ReadRestInsertpart,newposition );
					merger.get();
					merger = null;
			} catch (InterruptedException e) {
				e.printStackTrace();
			} catch (ExecutionException e) {
				e.printStackTrace();
			}
		
		if (tmpfile != null) {
			if (!tmpfile.renameTo(original))
				throw new RecorderException(R.string.recorder_simple_error);
		}
		// Clearing tmpfile makes a second call skip the rename.
		tmpfile = null;	
	}
	
	public void setOnProgressListener(VisualizerView progress){
		progressview = progress;
	}
	
	/**
	 * progressview must have been set through setOnProgressListener.
	 */
	public int[] getFileIndexMarker(){
		return  progressview.getWaveformIndexMarkers();
	}
	
	/**
	 * 48000 payload bytes at frame size 2 and 8000 frames per second give 3000 ms; a zero divisor
	 * throws ArithmeticException, returned as 0.
	 */
	public long getLengthInMsec(){
			try{
				return (long) (getSize()*1000/(getFramesize()*getFPS()));
			} catch (ArithmeticException e){
				return 0;
			}
	}
	
	/**
	 * Milliseconds gained since prepare or the previous call, after which the baseline moves:
	 * start 2000, now 3500 returns 1500.
	 */
	public int getinsertpartInMsec(){
		int  buf = getCurrentPosInMsec()-RecorderStartpos;
		RecorderStartpos = getCurrentPosInMsec();
		return buf;
		
	}
	
	public int getCurrentPosInMsec(){
			try {
				return (int) ((getCurrentPos()*1000)/(getFramesize()*getFPS()));
			} catch (ArithmeticException e){
				return 0;
			}
	}
	
    /**
     * Same formula as the non-insert path of prepare, without its clamp.
     */
    public long filePositioninByte(int Time){
    	return getHeadersize()+ ((long) getFramesize()*getFPS()*Time/1000)+BlocksHeaderOffset((long) getFramesize()*getFPS()*Time/1000,false);
    }
    
    public void FilestartposDS2update(int Value){
    	Filestartpos+=Value;
    }
	
    /**
     * Advances the write position by data bytes and marks that something was inserted, so
     * FileMerger writes the tail back.
     */
    public void updatenewrecordlength(int data){
       Filestartpos +=data;
    	InsetSomthing = true;	
    }
    
    public void setfileposition(long offset){
    	Filestartpos = offset; 	
    }
    
	/**
	 * Finishes an insert: copies the rest of the tail into the temp file, then writes the whole
	 * tail back into the original after the inserted data.
	 */
	private class FileMerger extends AsyncTask<Long, Float, Void>{
		private RecorderException exeption;
		
		public FileMerger(){
			super();

			try {
				// The prefix drops the extension and is padded because File.createTempFile rejects
				// prefixes shorter than three characters.
				String prefix = original.getName().replaceFirst("[.][^.]+$", "");
				if (prefix.length() < 3) prefix += "___";
				outfile = File.createTempFile(prefix, ".tmp", getPath());			
				outstream = new FileOutputStream(outfile);
				// A second stream on the same temp file reads the saved tail back after outstream
				// is closed.
				insertingstream = new FileInputStream(outfile);
				originalstream = new RandomAccessFile(
		        	    original.getAbsolutePath(), "rw");

			} catch (IOException e) {
				throw new RecorderException(R.string.recorder_simple_fileerror, e);
			}
		}
		

		@Override
		protected Void doInBackground(Long... args) {
			byte buffer[] = new byte[getRW_Buffersize()];
			// Nothing was inserted, so only the streams are closed; onPostExecute still deletes
			// the temp file.
			if (!InsetSomthing){
				try {
					outstream.close();
					insertingstream.close();
					originalstream.close();
				}catch (IOException e) {
					e.printStackTrace();
				}
				return null;
			}

			// A busy overlay is shown for larger merges and ended after the write back.
			if ((ReadRestInsertpart+outfile.length())>=getRW_Buffersize()){
			doBusyDisplay = true;
			DictationActivity.instance.startTransperantView();
			}

			
			// args[0] is ReadRestInsertpart and args[1] is newposition.
			if ( args[0]>0) {				
				try {			
					originalstream.seek(args[1]);	
					if (Ds2File){
					while ( ReadRestInsertpart>0) {
							long stepsize = (ReadRestInsertpart>buffer.length)?buffer.length:(int)ReadRestInsertpart;							
							int bytecount;
							if (stepsize%512>0){
							        bytecount =originalstream.read(buffer,0,(int)(stepsize/512)*512+512);
									buffer =  checkifNeedDecryption(buffer, bytecount);
							}else{
									bytecount =originalstream.read(buffer,0,(int)stepsize) ;
									buffer =  checkifNeedDecryption(buffer, bytecount);
							}
							outstream.write(buffer, 0, (int)stepsize);
							ReadRestInsertpart-=stepsize;
						}	
					}
					int bytecount =0;
					// Copies whatever is left up to end of file, which is the whole tail for other
					// files.
					while ((bytecount = originalstream.read(buffer)) >=0 ) {
							buffer =  checkifNeedDecryption(buffer, bytecount);
							outstream.write(buffer, 0, bytecount);
							ReadRestInsertpart-=bytecount;
						}	
					
					publishProgress(0.30f);
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
			
			try {				
				// The tail goes back right after the inserted data, which ends at Filestartpos
				// past the header, moved back by BlockInsertEnd.
				long posi = Filestartpos+getHeadersize()-BlockInsertEnd();
				if (Ds2File){
					posi= ((posi/512)*512);
				}
				originalstream.seek(posi);
				
				if (Ds2File){
					// The existing block at posi is read and the pointer reset, so
					// joinInsertData's output overwrites that same block.
					byte[] inbuffer = new byte[512];
					int read = originalstream.read(inbuffer, 0, 512);
					originalstream.seek(posi);
					byte[] outbuffer = joinInsertData(inbuffer, read);
					if ((outbuffer!=null)) originalstream.write(outbuffer, 0, outbuffer.length);			   
				}
				
				// Closing outstream first means every saved tail byte is in the temp file before
				// it is read back.
				outstream.close();
				int bytecount;
				while ((bytecount = insertingstream.read(buffer)) >=0 ) {
					if (Ds2File){
						byte[] outbuffer = joinInsertData(buffer, bytecount);
						if ((outbuffer!=null)) originalstream.write(outbuffer, 0, outbuffer.length);
					}else{
				    	originalstream.write(buffer, 0, bytecount);
					}
				}
				if (Ds2File){
					// A null buffer makes joinInsertData return whatever it still holds.
					byte[] outbuffer = joinInsertData(null,0);
					if ((outbuffer!=null)) originalstream.write(outbuffer, 0, outbuffer.length);
				}
				
				insertingstream.close();
				originalstream.close();
				publishProgress(1f);
				} catch (IOException e) {
				e.printStackTrace();
			}
			if (doBusyDisplay)
			{
			doBusyDisplay = false;	
			DictationActivity.instance.EndTransperantView();
			}			
			return null;
		}

		@Override
		protected void onProgressUpdate(Float... values) {
			super.onProgressUpdate(values);
			progressview.updateMergeProgress(values[0]);
		}
		
		@Override
		protected void onPostExecute(Void result) {
			super.onPostExecute(result);
			
			outfile.delete();
			outfile = null;
			originalstream = null;
			insertmode = false;
			
			if (exeption != null)
				throw exeption;
			
		}
	}
	
	/**
	 * Applies a cut by writing the head and the tail after the cut into a temp file, then renaming
	 * it over the original.
	 */
	private class FileDeleteMerger extends AsyncTask<Long, Float, Void>{
		private RecorderException exeption;
		
		public FileDeleteMerger(){
			super();
			try {
				outfile = File.createTempFile(original.getName().replaceFirst("[.][^.]", ""), ".tmp", getPath());			
				outstream = new FileOutputStream(outfile);
				originalstream = new RandomAccessFile(
		        	    original.getAbsolutePath(), "rw");

			} catch (IOException e) {
				throw new RecorderException(R.string.recorder_simple_fileerror, e);
			}
		}
		
		@Override
		protected Void doInBackground(Long... args) {
			byte buffer[] = new byte[getRW_Buffersize()];
			// The head is the first Filestartpos bytes, rounded down to a 512 byte block for .ds2
			// files.
			if (Filestartpos>0){
			long remain = Filestartpos;
			if (Ds2File){
				remain = (remain/512)*512;
			}
				try {
						originalstream.seek(0);
					} catch (IOException e) {
						e.printStackTrace();
					}
				while (remain>0){
					int read;
					try {
						int stepsize = remain > getRW_Buffersize() ? getRW_Buffersize() : (int) remain;	
						read = originalstream.read(buffer, 0, stepsize);
						outstream.write(buffer, 0, read);
						remain -=stepsize;
					} catch (IOException e) {
						e.printStackTrace();
						try {
							outstream.close();
							originalstream.close();
						} catch (IOException e2) {
							e2.printStackTrace();
						}
						outfile.delete();
						return null;
					}
				}
				if (Ds2File){
					try {
						// Hands over the bytes of the split block that were not copied: 1300
						// copies 1024 and passes 276.
						initailEncoderBlock(originalstream, (Filestartpos%512));
					} catch (IOException e) {
						e.printStackTrace();
					}
				}
			}
			try {
				int bytecount =0;
				// Offset into the first tail block, taken before rounding: 2100 reads from 2048
				// and passes 52 to loadfirstInsertpos.
				long remain = Restinsertpart%512;
				if (Ds2File){
					Restinsertpart = ((Restinsertpart/512)*512);					
					loadfirstInsertpos((int) remain);
				}
				originalstream.seek(Restinsertpart);

				while ((bytecount = originalstream.read(buffer)) >=0 ) {			
						if (Ds2File){
							buffer =  checkifNeedDecryption(buffer, bytecount);
							byte[] outbuffer = joinInsertData(buffer, bytecount);
							if ((outbuffer!=null)) outstream.write(outbuffer, 0, outbuffer.length);
						}else{
							outstream.write(buffer, 0, bytecount);
						}
					}
				if (Ds2File){
					byte[] outbuffer = joinInsertData(null,0);
					if ((outbuffer!=null)) outstream.write(outbuffer, 0, outbuffer.length);
				}
				outfile.renameTo(original);
				outstream.close();
				originalstream.close();
				publishProgress(1f);
			} catch (IOException e) {
				e.printStackTrace();
			}

				return null;
		}

		@Override
		protected void onProgressUpdate(Float... values) {
			super.onProgressUpdate(values);
			progressview.updateMergeProgress(values[0]);
		}

		@Override
		protected void onPostExecute(Void result) {
			super.onPostExecute(result);
			outfile = null;
			outstream = null;
			originalstream = null;
			
			if (exeption != null)
				throw exeption;
		}
	}
}
