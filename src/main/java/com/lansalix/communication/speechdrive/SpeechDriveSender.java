/*
 * Uploads queued dictations in a background task: each dictation's audio is prepared into a
 * temporary file (ADPCM conversion, DS2 copy with optional block decryption, or a plain copy),
 * hashed, registered through a regional service call, written block by block to blob storage, and
 * completed with an end-upload call. The constructor stores the context, account and service flags
 * and creates the task, and send() starts it. The task copies its arguments into the static queue
 * tosend, whose parallel lists (dictations, service flags, language, speaker count) are always
 * read at the same index. SL_inserteSendFiles and SL_delSendfiles grow or shrink that queue and
 * the volatile SendDictationSize while the loop runs. breaktransfer() sets a flag that the upload
 * polls between steps to return early.
 */
package com.lansalix.communication.speechdrive;

import android.content.Context;
import android.util.Base64;

import com.lansalix.R;
import com.lansalix.activities.PhilipsTabHost;
import com.lansalix.beans.Dictation;
import com.lansalix.beans.Dictation.Status;
import com.lansalix.beans.DictationHub;
import com.lansalix.beans.MobileServer;
import com.lansalix.beans.NetworkShareServer;
import com.lansalix.beans.SpeechDrive;
import com.lansalix.communication.AsyncCallbackTask;
import com.lansalix.communication.Compression;
import com.lansalix.communication.DictationSender;
import com.lansalix.communication.HTTP_tosend;
import com.lansalix.communication.NetworkConnectionState;
import com.lansalix.communication.Network_tosend;
import com.lansalix.communication.NotifiedDictationSender;
import com.lansalix.communication.ProgressIndicator;
import com.lansalix.communication.ResultWrapperCompleteListener;
import com.lansalix.communication.Speechlive_tosend;
import com.lansalix.data.Settings;
import com.lansalix.exceptions.SendError;
import com.lansalix.media.FileHelper;
import com.lansalix.media.audio.ADPCM.EncodeJNI;
import com.lansalix.media.audio.DS2.DS2DecodeJNI;
import com.lansalix.media.audio.simple.ADPCMWAVFile;
import com.lansalix.media.audio.simple.DS2PCMFile;
import com.lansalix.media.audio.simple.PCMDS2File;
import com.bramero.SaUmsManager;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.RandomAccessFile;
import java.io.UnsupportedEncodingException;
import java.nio.channels.FileChannel;
import java.security.DigestInputStream;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;
import java.util.UUID;

import javax.crypto.Cipher;

public class SpeechDriveSender implements DictationSender {
	/**
	 * Android context, used for system services, string resources, the dictation directory for
	 * temp files and the settings lookup.
	 */
	protected Context c;
	/**
	 * Account whose SessionInfo, flags and selections drive encryption, language and speaker
	 * count; SL_inserteSendFiles replaces it with a fresh copy from settings while the task may be
	 * running.
	 */
	protected SpeechDrive sd;
	/**
	 * The single background task of this sender; the constructor creates it, send executes it and
	 * cancel cancels it.
	 */
	AzureSender sender;
	/**
	 * Static id returned by the prohibit call before the first upload and handed back to the allow
	 * call after the loop.
	 */
	static private long prohibitID_SLSender;
	/**
	 * Static, so all instances share one value; the constructor sets it from InitSenderType and
	 * updateSendID overwrites it.
	 */
	protected static int SendID;
	/**
	 * Constructor flags, applied to the dictations passed to send; inside the loop both are
	 * overwritten with each queue entry's own flags.
	 */
	private boolean InittranscriptionService;
	private boolean InitrecognitionService;
	/**
	 * Dictation whose upload is in progress; null before the first upload and after a failed one,
	 * and SL_delSendfiles compares against it.
	 */
	private Dictation ActuleSendDictate; //Actual sending dictate file
	/**
	 * Set on a failed upload together with exception, for the completion side to read.
	 */
	public Dictation erredDictation;
	public Exception exception;
	/**
	 * Holds the status the dictation had when its upload began.
	 */
	private Status status = Dictation.Status.DRAFT;
	/**
	 * Volatile because breaktransfer() writes it from another thread; doInBackground resets it to
	 * false at the start of each run.
	 */
	private volatile Boolean breaktransfer = false;
	private NetworkConnectionState internet = new NetworkConnectionState();
	/**
	 * Upper bound of the upload loop, re-read on every pass; volatile because SL_inserteSendFiles
	 * and SL_delSendfiles change it from other threads.
	 */
	private volatile int SendDictationSize=0;
	/**
	 * Static queue shared by every instance; its parallel lists must grow and shrink together,
	 * since entry i of each list describes the same dictation.
	 */
	public static Speechlive_tosend tosend = new Speechlive_tosend();
	/**
	 * Set once the task has queued its own arguments; SL_inserteSendFiles spins until then so its
	 * entries land after them, and cancel clears it.
	 */
	public static volatile boolean speechlivethreadStarted=false;
	/**
	 * Result of the current run, created at the start of doInBackground; updateSendID also
	 * rewrites its senderID.
	 */
	private ResultWrapperCompleteListener wResult;
	private static final String SA_UMS_SERVICE_DES = "saumsservice";

	/**
	 * Background task that drains the queue: doInBackground walks the entries and upload sends one
	 * dictation, publishing ProgressIndicator updates along the way.
	 */
	private class AzureSender extends AsyncCallbackTask<Dictation, ProgressIndicator, ResultWrapperCompleteListener> {

		/**
		 * Start time of the 100 ms spin waits in doInBackground and upload.
		 */
		long starttimer;
		public AzureSender(AsyncCallbackTask.AsyncTaskProgressListener<ProgressIndicator> progressListener, AsyncCallbackTask.AsyncTaskCompleteListener<ResultWrapperCompleteListener> completeListener) throws SendError {
			super(progressListener, completeListener);
		}
		
		/**
		 * Returns wResult with the dictations uploaded in this run; the loop stops at the first
		 * break request or error, and returns early without results when offline and cancelled or
		 * broken.
		 */
		@Override
		protected ResultWrapperCompleteListener doInBackground(Dictation... dictations) {
			Dictation dictation;
			breaktransfer = false;
			List<Dictation> resultDictations = new ArrayList<Dictation>();
			wResult = new ResultWrapperCompleteListener();
			wResult.senderID = SendID;
			
			// Each argument adds one entry to every parallel list; a dictation without recognition
			// gets "" as language and one without transcription gets speaker count 0, so the
			// indexes stay aligned.
			for (Dictation e:dictations)
			{
				tosend.dictations.add(e);
				tosend.transcriptionService.add(InittranscriptionService);
				tosend.recognitionService.add(InitrecognitionService);
				if(InitrecognitionService)
					tosend.NdevSelectedLanguage.add(getSpeechRecognitionLanguage());
				else
					tosend.NdevSelectedLanguage.add("");
				
				if(InittranscriptionService)
					tosend.TransSelectedSpeaker.add(getmultiSpeakerval());
				else
					tosend.TransSelectedSpeaker.add(0);
				
			}
			// Only from here on may SL_inserteSendFiles append; the size is captured after this
			// task's own entries are in the queue.
			speechlivethreadStarted=true;
			SendDictationSize = tosend.dictations.size();
	
			boolean mscLocked = false;
			// Entries appended during the run raise SendDictationSize and are uploaded in the same
			// loop; removed ones lower it.
			for (int i = 0; i < SendDictationSize; i++) {
				// Spins while there is no connection; the only ways out without a connection are
				// cancellation or a break request, which return wResult before resultDictations is
				// filled in.
				while(!internet.haveNetworkConnection(c))
				{

					if (sender.isCancelled() || breaktransfer)
					{
						return wResult;
					}
				}
			
				// On JWD_Device, MSC is prohibited for this package once, before the first upload.
				// The allow call after the loop is given the id held in prohibitID_SLSender.
				if(PhilipsTabHost.JWD_Device() && !mscLocked){
					mscLocked = true;
					SaUmsManager msc_manager = null;
					
					
					
					msc_manager = (SaUmsManager)c.getSystemService(SA_UMS_SERVICE_DES);
					prohibitID_SLSender = msc_manager.SpeechAir_prohibitMSC(c.getPackageName());
					
				}
				// The entry's own flags overwrite the fields so the upload and its info XML use
				// the choices made when this dictation was queued.
				dictation = tosend.dictations.get(i);
				ActuleSendDictate = dictation;
				
				InittranscriptionService = tosend.transcriptionService.get(i);
				InitrecognitionService = tosend.recognitionService.get(i);
   			  
				try{
					dictation.setBreakTransferStatus(false);
					upload(dictation,InittranscriptionService,InitrecognitionService);
					// A break request makes upload return early, so the dictation is neither
					// marked sent nor added to the results.
					if(breaktransfer)
						break;
					else{
						// The transcription timestamp is set only when transcription was requested
						// and the account is not an enterprise mobile service account; otherwise
						// it is 0.
						dictation.setStatus(finalstatus);
						dictation.setSenttimestamp(System.currentTimeMillis());
						if(InittranscriptionService && !sd.isEnterpriseMobileService())
							dictation.setsendTranscribtiontimestamp(System.currentTimeMillis());	
						else 
							dictation.setsendTranscribtiontimestamp(0);
					}
				}catch(Exception e){
					// On failure the dictation goes back to SENT_QUEUE and the active pointer is
					// cleared, so SL_delSendfiles no longer sees it as the one being sent.
					dictation.setStatus(Dictation.Status.SENT_QUEUE);
					
			        ActuleSendDictate = null;
			        
					erredDictation = dictation;
					// Spins for about 100 ms before the error is classified.
					starttimer = System.currentTimeMillis();
					while (true)
					{
				       if((System.currentTimeMillis() - starttimer) < 100)
					   {	   
				       }
					  else
					   {
						   break;
					   }
					}
				
					// A message equal to one of the known service error strings keeps the original
					// exception so its text reaches the listener; anything else is wrapped in a
					// SendError with the generic connection-error string. The loop then ends,
					// leaving later entries unsent in this run.
					if (FaultFromSL(e.getMessage()))
					{
						exception = e;
					}
					else
					{
						exception = new SendError(R.string.send_http_connection_error, e);
					}
					break;	
					
				}
							 
				// Only dictations that finished without a break or an error reach the result list.
				resultDictations.add(dictation);
	 
			}
			
		
			
			wResult.resultDictations = resultDictations;
			// The prohibition set before the first upload is lifted here with the stored id, after
			// the loop ends by completion, break or error.
			if(PhilipsTabHost.JWD_Device()){
				SaUmsManager msc_manager = null;
				msc_manager = (SaUmsManager)c.getSystemService(SA_UMS_SERVICE_DES);
				msc_manager.SpeechAir_allowMSC(prohibitID_SLSender);
			}
			return wResult;
		}

		private final Dictation.Status finalstatus = Dictation.Status.SENT_SD;


		/**
		 * Prepares, hashes and uploads one dictation, returning early with no server completion
		 * when breaktransfer is set. Published progress runs 0, then up to about 2 during ADPCM
		 * conversion, 0.3 after hashing, 0.4 after beginUpload, 0.5 after blob lookup, 0.6 and 0.7
		 * around the info blob, 0.7 to 1.7 during sound blocks, 1.8 after the sound commit and 2
		 * at the end. Any exception propagates to doInBackground.
		 */
		public void upload(Dictation dictation,boolean InittranscriptionService,boolean InitrecognitionService) throws Exception {
	    	byte[] infoXmlData;
	    	String dictationSoundFileName;
	    	String dictationInfoFileName;
	    	String dictationInfoFileLastName;
	    	String dictationInfoHash;
	    	String dictationSoundHash;
	    	
	    	ProgressIndicator indicator = new ProgressIndicator();
			indicator.setDictation(dictation);
			indicator.setProgress(0);
			status = dictation.getStatus();
			publishProgress(indicator);
			
			// A dictation without an id gets a random UUID, which is kept on the dictation and
			// stored upper-case, so re-sending it reuses the same id.
			if(dictation.speechDriveId==null)
				dictation.speechDriveId=generateGuid();
			dictation.speechDriveId = dictation.speechDriveId.toUpperCase();
			
			// A null finished-folder id aborts before any temp file exists.
			ReginalServiceCaller reginalServiceCaller = new ReginalServiceCaller(c, sd);
			String finishedFolderId = reginalServiceCaller.getFinishedFolderId();
	    
			indicator.setProgress(0);
			publishProgress(indicator);
			
			if (finishedFolderId == null) throw new Exception("No finish folder found!");

			// The temp file holds the prepared audio; the finally of the try below deletes it on
			// every exit, early returns included.
			File soundFile = File.createTempFile("compressed", ".tmp", FileHelper.getDictationDirectory(c));
			try {
			
			// Format 0 is converted to ADPCM step by step; each convertToADPCM call returns a
			// percentage p, shown as p*2/100 (p = 40 gives 0.8), and the loop ends once p reaches
			// 100.
			if(dictation.getDictationAudioFormat() == 0){

				Compression compression = new Compression();
				compression.initialconvertToADPCM(dictation.getFile(),  soundFile);
				while(true)
				{
					int p = compression.convertToADPCM();
					
					if (p < 100)
					{
						indicator.setProgress((float)(p*2) / 100f);
						publishProgress(indicator);
					
					}
					else
						break;
				    if(breaktransfer) {
				    	compression.endconvertToADPCM();
				    	return;
				    }
				}
				compression.endconvertToADPCM();
				indicator.setProgress((float) 2);
				publishProgress(indicator);
				// The converted temp file is completed by ADPCMWAVFile before it is hashed and
				// uploaded as a .wav.
				new ADPCMWAVFile(soundFile).finish();
				
			}
			else if(dictation.getUseEncryption() && dictation.getEncryptionKey() != null){
				//decrypt the dictate file and store it in another file for upload instead of original encrypted.
		    	DS2DecodeJNI decodeJNI;
				// Key bytes come from the key string in the platform default charset and are
				// combined with the stored salt below.
				byte[] decrykey = dictation.getEncryptionKey().getBytes();
				byte[] secretKey;
				
				decodeJNI = new DS2DecodeJNI();
				decodeJNI.create();

				try {
					// the key the recorder encrypted with: SHA-384 of salt xor password
					secretKey = PCMDS2File.gethash384(decrykey, dictation.getEncryptionSalt());
				} catch (NoSuchAlgorithmException e1) {
					e1.printStackTrace();
					secretKey = null;
				}
				try {
					// Copies the file in 512-byte blocks: three header blocks first, the first of
					// them possibly rewritten, then the body blocks.
					byte[] b = new byte[512];
					RandomAccessFile read = new RandomAccessFile(dictation.getFile(),"r"); 
	
	            	RandomAccessFile write = new RandomAccessFile(soundFile,"rw");

					read.read(b,0,512); //header block 1
					// Only when transcription or recognition was requested is the copy decrypted;
					// otherwise every block is copied unchanged.
					if(InittranscriptionService || InitrecognitionService){
						// mark the header as unencrypted DS2
						b[1] = (byte) 100;
						b[2] = 's';
						b[3] = '2';
						// Zeroes the 20 header bytes at offsets 326 to 345.
						for(int i=0; i<20 ; i++)
							b[i+326] = 0;
					}
					write.write(b, 0, 512);
					
					read.read(b,0,512); //header block 2
					write.write(b, 0, 512);
					
					read.read(b,0,512); //header block 3
					write.write(b, 0, 512);
					// The loop ends at the first read returning fewer than 512 bytes, so a
					// trailing partial block is not copied; a body of 2*512 + 100 bytes writes two
					// blocks.
					while(read.read(b,0,512) >= 512)
					{
						if(InittranscriptionService || InitrecognitionService)
							b = DS2PCMFile.decryptedDS2Block(b, secretKey);
						
						write.write(b);
						
						// On a break both files are closed before returning; the outer finally
						// then deletes the partial copy.
						if(breaktransfer){
							read.close();
							write.close();
							return;
						}
					}
					read.close();
					write.close();
				}
				catch(FileNotFoundException e){
					throw e;
				}
				catch(IOException e){
					throw e;
				}
			}
			else{ // can only be a ds2 file:

				// Reached for every non-zero format without encryption, and also for encryption
				// with a null key; the file is copied unchanged in one channel transfer.
				FileInputStream in = new FileInputStream(dictation.getFile());
			    FileChannel inChannel = in.getChannel();
			    FileOutputStream out = new FileOutputStream(soundFile);
			    FileChannel outChannel = out.getChannel();
			    try
			    {
			    	inChannel.transferTo(0, inChannel.size(), outChannel);
			    }
			    catch (IOException e)
			    {
			        throw e;
			    }
			    finally
			    {
			        if (inChannel != null)
			        {
			            inChannel.close();
			        }
			        if (outChannel != null)
			        {
			            outChannel.close();
			        }
			    }
				
			}

			// Marked as sending only once the audio is prepared; an exception before this point
			// leaves the status as it was.
			dictation.setStatus(Dictation.Status.SEND_isSENDING);

	    	// The extension follows the temp file's content: ADPCM WAV for format 0, DS2
	    	// otherwise, and the info name appends .xml, so "Report.ds2" gives "Report.ds2.xml".
	    	if(dictation.getDictationAudioFormat() == 0)
	    	{
	    		dictationSoundFileName = dictation.getTitle() +".wav";
	    	}else
	    	{
	    		dictationSoundFileName = dictation.getTitle() +".ds2";
	    	}
	    	
	    	
	    	dictationInfoFileName = dictationSoundFileName + ".xml";
	    	dictationInfoHash = null;
			// speechDriveLastName holds the sound name of the last successful upload, so the
			// previous info name is derived the same way; null when the dictation was never
			// uploaded.
			if (dictation.speechDriveLastName == null)
				dictationInfoFileLastName = null;
			else
				dictationInfoFileLastName = dictation.speechDriveLastName + ".xml";

			// Random block id for the info blob, URL-safe Base64 without line breaks; it is both
			// the id of the single uploaded block and the only entry committed for it.
			String blockingID = Base64.encodeToString(UUID.randomUUID().toString().getBytes("UTF-8"), Base64.NO_WRAP | Base64.URL_SAFE);

			//create the infoXlm data.
			infoXmlData = createInfoXml(dictation, InittranscriptionService, InitrecognitionService);

			// SHA-256 of the exact XML bytes that are uploaded, so the hash matches the blob
			// content.
			MessageDigest digest = MessageDigest.getInstance("SHA-256");
			digest.reset();
			// Base64.DEFAULT, unlike the NO_WRAP block ids, appends a line break, and the hash is
			// sent to the service in that form.
			dictationInfoHash = Base64.encodeToString(digest.digest(infoXmlData), Base64.DEFAULT);
			digest = null;
			
			
			//Create hash string for sing..	
			MessageDigest soundDigest  = MessageDigest.getInstance("SHA-256");
			soundDigest.reset();
			DigestInputStream dis = new DigestInputStream(
			                   new FileInputStream(soundFile), soundDigest);
			byte[] buffer = new byte[1024*256];
			
			while(dis.read(buffer)>0)
			{
				if(breaktransfer){
					dis.close();
					return;
				}
			}

		    dis.close();
		
		    indicator.setProgress((float)0.3);
			publishProgress(indicator);
			
			// Spins for about 100 ms before the sound hash is finalized.
			starttimer = System.currentTimeMillis();
			while (true)
			{
		       if((System.currentTimeMillis() - starttimer) < 100)
			   {	   
		       }
			  else
			   {
				   break;
			   }
			}
			
			dictationSoundHash = Base64.encodeToString(soundDigest.digest(), Base64.DEFAULT) ;	//create main document hash code
			
			String dictationSoundTransfer;
			String dictationInfoTransfer;
			List<SDTransferInfo> transferList = new ArrayList<SDTransferInfo>();
			try {
				
				// Passes the hashes and name stored by the last successful upload, all null for a
				// first upload.
				transferList = reginalServiceCaller.beginUpload(dictation.speechDriveId,
						finishedFolderId,
						dictationSoundFileName,
						dictationSoundHash,
						dictationInfoFileName,
						dictationInfoHash,
						dictation.speechDriveSoundLastHash,
						dictation.speechDriveLastName,
						dictation.speechDriveInfoLastHash,
						dictationInfoFileLastName);
				
			} catch (SDFaultException e) {
				// When the server reports the dictation deleted, beginUpload is retried once with
				// the previous values as null and the stored hashes are cleared; any other fault,
				// or a fault from the retry, propagates.
				if (e.FaultType == SDFaultType.DictationDeletedOnServerFault)
				{
						transferList = reginalServiceCaller.beginUpload(dictation.speechDriveId,
								finishedFolderId,
								dictationSoundFileName,
								dictationSoundHash,
								dictationInfoFileName,
								dictationInfoHash,
								null,
								null,
								null, null);
						dictation.speechDriveSoundLastHash = null;
						dictation.speechDriveInfoLastHash = null;
				}
				else
					throw e;
			}
			indicator.setProgress((float)0.4);
			publishProgress(indicator);
		  SDBlobReference dictationInfoBlobReference = null;
		  SDBlobReference dictationSoundBlobReference = null;
		  dictationSoundTransfer = null;
		  dictationInfoTransfer = null;
		  // Each transfer entry gets its blob reference and is matched to the sound or info file
		  // by exact file name; entries matching neither are ignored.
		  for(SDTransferInfo item:transferList) {
			if(breaktransfer)
				return;
			  SDBlobReference blobReference = reginalServiceCaller.getBlobReferenceForUpload(finishedFolderId, item.TransferId);
			  if(item.FileName.equals(dictationSoundFileName))
			  {
				  dictationSoundTransfer = item.TransferId;
				  dictationSoundBlobReference = blobReference;
			  }
			  else if(item.FileName.equals(dictationInfoFileName))
			  {
				  dictationInfoTransfer = item.TransferId;
				  dictationInfoBlobReference = blobReference;
			  }
		  }
		  
	    	indicator.setProgress((float)0.5);
			publishProgress(indicator);
		  
		  
		  // Upload Info file
		  if(dictationInfoTransfer != null){
			  // The info XML is sent unencrypted as one block under blockingID; a missing info
			  // transfer aborts the upload.
			  SDBlobStorageCaller caller = new SDBlobStorageCaller(c, dictationInfoBlobReference.StorageAccount, dictationInfoBlobReference.TransferId, dictationInfoBlobReference.AccessSignature);
			  caller.upload(infoXmlData, blockingID, sd.SessionInfo, true);
		  }else{
			  throw new Exception("No info file transfer id returned");
		  }
		    	indicator.setProgress((float)0.6);
			publishProgress(indicator);
		  
		  // Commit Info Blob
		  SDBlobStorageCaller caller = new SDBlobStorageCaller(c, dictationInfoBlobReference.StorageAccount, dictationInfoBlobReference.TransferId, dictationInfoBlobReference.AccessSignature);
		  // Commits the info blob with its single block id.
		  ArrayList<String> blockList = new ArrayList<String>();
		  blockList.add(blockingID);
		  caller.commit(blockList);
		  indicator.setProgress((float)0.7);
			publishProgress(indicator);
		  // Upload Sound File
		  if(dictationSoundTransfer != null) {
			  // Skipped when no sound transfer id came back, in which case endUpload receives a
			  // null sound transfer id.
			  blockList = new ArrayList<String>();
			  // Reads the sound file in CHUNK_SIZE pieces and encrypts each with the session
			  // cipher; for 1,000,000 bytes the reads are 480000, 480000 and 40000 bytes.
			  byte[] block = new byte[CHUNK_SIZE]; 
			  FileInputStream fis = new FileInputStream(soundFile);
			  Cipher cipher = SDBlobStorageCaller.GetEncriptor(sd.SessionInfo);
			  float sum = 0;
			  
			  try {
				  int count = 0;
				
				  long size = fis.getChannel().size();
				  
				  while ((count = fis.read(block)) > 0)
				  {
					  byte[] encripted;
					  
					  // The chunk that reaches the end of the file goes through doFinal and all
					  // earlier ones through update, so the cipher is finalized exactly once; an
					  // empty file uploads no blocks.
					  if(fis.getChannel().position() == fis.getChannel().size())
						  encripted = cipher.doFinal(block, 0, count);
					  else
						  encripted = cipher.update(block, 0, count);
					  
					  // 30 % Total bar update
					  float addPercent = ((float)count/2)/size;
					  // Each chunk's share, count/2/size, is added twice, so the whole file adds
					  // 1.0; a 480000-byte chunk of 1,000,000 bytes adds 0.24 twice, moving the
					  // bar from 0.7 to 1.18.
					  sum += addPercent;
					  indicator.setProgress(sum + 0.7F);
					  publishProgress(indicator);
					  
					  // Every chunk gets a fresh random block id appended before its upload, so
					  // blockList keeps file order for the commit.
					  caller = new SDBlobStorageCaller(c, dictationSoundBlobReference.StorageAccount, dictationSoundBlobReference.TransferId, dictationSoundBlobReference.AccessSignature);
					  String blockID = Base64.encodeToString(UUID.randomUUID().toString().getBytes("UTF-8"), Base64.NO_WRAP | Base64.URL_SAFE);
					  blockList.add(blockID);

					  //If user breaks the send transfer, breaktransfer will be set and upload function will abort,
					  if(breaktransfer)
						  return;
					  else
						  caller.upload(encripted, blockID, sd.SessionInfo, false);
		
					  // The second half of the chunk's share is set but only published with the
					  // next chunk's update.
					  sum += addPercent;
					  indicator.setProgress(sum + 0.7F);
					  
				  }
			  } finally {
				  // Closes the input on every exit, including a break return from inside the loop.
				  fis.close();
			  }

			  // If breaktransfer is ture then return;
			  if(breaktransfer)
				  return;
			  else{
				  // Commits all sound blocks in the order they were uploaded.
				  caller = new SDBlobStorageCaller(c, dictationSoundBlobReference.StorageAccount, dictationSoundBlobReference.TransferId, dictationSoundBlobReference.AccessSignature);
				  caller.commit(blockList);
			  }
			  // After a whole file sum is 1.0, so this shows 1.8.
			  indicator.setProgress(sum + 0.8F);
			  publishProgress(indicator);
		  }
	// A break requested during the info upload or after the last sound block stops before the
	// server is told the upload is complete.
	if(breaktransfer)
		 return;	  
	   	
	try {
		// Completes the upload with both hashes, sizes and transfer ids, retrying once with the
		// previous values as null when the server reports the dictation deleted.
		reginalServiceCaller.endUpload(dictation.speechDriveId, 
		  			finishedFolderId, 
		  			dictationSoundFileName, 
		  			dictationSoundHash, 
		  			(int) soundFile.length(), 
		  			dictationSoundTransfer,
		  			dictationInfoFileName, 
		  			dictationInfoHash, 
		  			infoXmlData.length,
		            dictationInfoTransfer, 
		            dictation.speechDriveSoundLastHash,
		            dictation.speechDriveLastName,
		            dictation.speechDriveInfoLastHash,
		            dictationInfoFileLastName);
	  } catch (SDFaultException e) {
		  		if (e.FaultType == SDFaultType.DictationDeletedOnServerFault)
		  		{
		  				reginalServiceCaller.endUpload(dictation.speechDriveId, 
			  	                    finishedFolderId, 
			  	                    dictationSoundFileName, 
			  	                    dictationSoundHash, 
			  	                    (int) soundFile.length(), 
			  	                    dictationSoundTransfer,
			  	                    dictationInfoFileName, 
			  	                    dictationInfoHash, 
			  	                    infoXmlData.length, 
			  	                    dictationInfoTransfer, 
			  	                    null,
			  	                    null,
			  	                    null,
			  	                    null);
		  		}
		  		else
		  			throw e;
	  		}
		  
	  indicator.setProgress((float)2);
	  publishProgress(indicator);
	  
	  	// Stored only after full success, so the next upload of this dictation refers to this one;
	  	// a break leaves the previous values in place.
	  	dictation.speechDriveSoundLastHash = dictationSoundHash;
	  	dictation.speechDriveInfoLastHash = dictationInfoHash;
	  	dictation.speechDriveLastName = dictationSoundFileName;
	  	dictation.speechDriveLastAccount = sd.getAccount();
			} finally {
				// Runs on success, break returns and exceptions alike.
				soundFile.delete();
			}
	    
	}

		/**
		 * Random UUID in the standard lower-case dashed text form.
		 */
		public String generateGuid() {
			return UUID.randomUUID().toString();
		}
		
		
		/**
		 * Fills the 41 placeholders of INFO_XML in order and returns the UTF-8 bytes. Without a
		 * barcode all text fields are empty, the speaker count is 1, the language is empty and the
		 * recognition flag is ignored; with one, text fields are XML-escaped and status and type
		 * follow the service flags.
		 */
		protected byte[] createInfoXml(Dictation dictation, boolean InittranscriptionService, boolean InitrecognitionService) throws UnsupportedEncodingException {			
			// Creation and send times use the default locale and time zone.
			SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.getDefault());
			String creation = sdf.format(dictation.getCreationTimeStamp());
			String downloadDate = sdf.format(System.currentTimeMillis());
			String autor = dictation.getAutor().toString();

			// In this branch transcription gives status 11 and type 2, otherwise status 2 and type
			// 0, and the author text is inserted as it is.
			if (dictation.bcString == null)
				return String.format(INFO_XML, 
						dictation.speechDriveId, 
						(InittranscriptionService) ? 11 : 2,
						(dictation.getWorktype() == null) ? "" : XMLEscapeString(String.valueOf(dictation.getWorktype())),
						(dictation.isPriority()) ? 8 : 0,
						creation, 
						dictation.getfileEOL() ? "True" : "False",
						(autor == null) ? "" : autor, 
						downloadDate,
						dictation.getDictTime(),
						(InittranscriptionService) ? 2 : 0,
						"",
						"",
						"",
						"",
						"",
						"",
						"",
						"",
						"",
						1,
						"", "", "", "", "", "", "", "", "", "",
						"", "", "", "", "", "", "", "", "", "",
						""
						).getBytes("UTF-8");

			String bcString = dictation.bcString;
			// Escapes a local copy only, so the stored field keeps its original text.
			bcString = XMLEscapeString(bcString);
			int dictationStatus;
			int dictationType;
			String SELanguage = (InitrecognitionService) ? getSpeechRecognitionLanguage() : "";
			
			// Neither service gives status 2 and type 0, transcription with or without recognition
			// 11 and 2, recognition alone 13 and 5.
			if(!InittranscriptionService&&!InitrecognitionService)
			{
				dictationStatus = 2;
				dictationType = 0;
			}
			else  if(InittranscriptionService)
			{
				dictationStatus = 11;
				dictationType = 2;
			}
			else
			{
				dictationStatus = 13;
				dictationType = 5;
			}
			
			// Speaker count comes from getmultiSpeakerval and the language from SELanguage, which
			// is "" without recognition.
			return String.format(INFO_XML,
					dictation.speechDriveId,
					dictationStatus,
					((dictation.getWorktype() == null) ? "" : XMLEscapeString(String.valueOf(dictation.getWorktype()))),
					(dictation.isPriority()) ? 8 : 0,
							creation, 
							dictation.getfileEOL() ? "True" : "False",
									(autor == null) ? "" : XMLEscapeString(autor), 
											downloadDate,
											dictation.getDictTime(),
											(InittranscriptionService) ? 2 : dictationType,
											XMLEscapeString(dictation.getTitle()),
											bcString,
											XMLEscapeString(dictation.getComment()),
											XMLEscapeString(String.valueOf(dictation.getCategory())),
											XMLEscapeString(dictation.getAttribute(0)),
											XMLEscapeString(dictation.getAttribute(1)),
											XMLEscapeString(dictation.getAttribute(2)),
											XMLEscapeString(dictation.getAttribute(3)),
											XMLEscapeString(dictation.getAttribute(4)),
											getmultiSpeakerval(),
											XMLEscapeString(dictation.getListColumnContent(0)),
											XMLEscapeString(dictation.getListColumnContent(1)),
											XMLEscapeString(dictation.getListColumnContent(2)),
											XMLEscapeString(dictation.getListColumnContent(3)),
											XMLEscapeString(dictation.getListColumnContent(4)),
											XMLEscapeString(dictation.getListColumnContent(5)),
											XMLEscapeString(dictation.getListColumnContent(6)),
											XMLEscapeString(dictation.getListColumnContent(7)),
											XMLEscapeString(dictation.getListColumnContent(8)),
											XMLEscapeString(dictation.getListColumnContent(9)),
											XMLEscapeString(dictation.getListColumnUsage(0)),
											XMLEscapeString(dictation.getListColumnUsage(1)),
											XMLEscapeString(dictation.getListColumnUsage(2)),
											XMLEscapeString(dictation.getListColumnUsage(3)),
											XMLEscapeString(dictation.getListColumnUsage(4)),
											XMLEscapeString(dictation.getListColumnUsage(5)),
											XMLEscapeString(dictation.getListColumnUsage(6)),
											XMLEscapeString(dictation.getListColumnUsage(7)),
											XMLEscapeString(dictation.getListColumnUsage(8)),
											XMLEscapeString(dictation.getListColumnUsage(9)),
											SELanguage
					).getBytes("UTF-8");
		}
		
		
		/**
		 * Template with 41 placeholders, matched one to one by both argument lists in
		 * createInfoXml; RecordedWith, Encrypted and MainDocumentFileName are fixed text.
		 */
		private static final String INFO_XML = 
			"<?xml version=\"1.0\" standalone=\"yes\"?>\n" +
			"<NewDataSet>\n" +
			"    <DictationProperties>\n" +
			"        <PropertyIdentifier>DictationId</PropertyIdentifier>\n" +
			"        <PropertyValue>%s</PropertyValue>\n" +
			"    </DictationProperties>\n" +
			"    <DictationProperties>\n" +
			"        <PropertyIdentifier>Status</PropertyIdentifier>\n" +
			"        <PropertyValue>%d</PropertyValue>\n" +
			"    </DictationProperties>\n" +
			"    <DictationProperties>\n" +
			"        <PropertyIdentifier>Worktype</PropertyIdentifier>\n" +
			"        <PropertyValue>%s</PropertyValue>\n" +
			"    </DictationProperties>\n" +
			"    <DictationProperties>\n" +
			"        <PropertyIdentifier>Priority</PropertyIdentifier>\n" +
			"        <PropertyValue>%d</PropertyValue>\n" +
			"    </DictationProperties>\n" +
			"    <DictationProperties>\n" +
			"        <PropertyIdentifier>CreationDateTime</PropertyIdentifier>\n" +
			"        <PropertyValue>%s</PropertyValue>\n" +
			"    </DictationProperties>\n" +
			"    <DictationProperties>\n" +
			"        <PropertyIdentifier>EOL</PropertyIdentifier>\n" +
			"        <PropertyValue>%s</PropertyValue>\n" +
			"    </DictationProperties>\n" +
			"    <DictationProperties>\n" +
			"        <PropertyIdentifier>Author</PropertyIdentifier>\n" +
			"        <PropertyValue>%s</PropertyValue>\n" +
			"    </DictationProperties>\n" +
			"    <DictationProperties>\n" +
			"        <PropertyIdentifier>DPMDownloadDate</PropertyIdentifier>\n" +
			"        <PropertyValue>%s</PropertyValue>\n" +
			"    </DictationProperties>\n" +
			"    <DictationProperties>\n" +
			"        <PropertyIdentifier>RecordedWith</PropertyIdentifier>\n" +
			"        <PropertyValue>0</PropertyValue>\n" +
			"    </DictationProperties>\n" +
			"    <DictationProperties>\n" +
			"        <PropertyIdentifier>Encrypted</PropertyIdentifier>\n" +
			"        <PropertyValue>False</PropertyValue>\n" +
			"    </DictationProperties>\n" +
			"    <DictationProperties>\n" +
			"        <PropertyIdentifier>DictationLength</PropertyIdentifier>\n" +
			"        <PropertyValue>%d</PropertyValue>\n" +
			"    </DictationProperties>\n" +
			"    <DictationProperties>\n" +
			"        <PropertyIdentifier>DictationType</PropertyIdentifier>\n" +
			"        <PropertyValue>%d</PropertyValue>\n" +
			"    </DictationProperties>\n" +
			"    <DictationProperties>\n" +
			"        <PropertyIdentifier>MainDocumentFileName</PropertyIdentifier>\n" +
			"        <PropertyValue></PropertyValue>\n" +
			"    </DictationProperties>\n" +
			"    <DictationProperties>\n" +
			"        <PropertyIdentifier>Title</PropertyIdentifier>\n" +
			"        <PropertyValue>%s</PropertyValue>\n" +
			"    </DictationProperties>\n" +
			"    <DictationProperties>\n" +
			"        <PropertyIdentifier>DPMBarcode</PropertyIdentifier>\n" +
			"        <PropertyValue>%s</PropertyValue>\n" +
			"    </DictationProperties>\n" +
			"    <DictationProperties>\n" +
			"        <PropertyIdentifier>Comments</PropertyIdentifier>\n" +
			"        <PropertyValue>%s</PropertyValue>\n" +
			"    </DictationProperties>\n" +
			"    <DictationProperties>\n" +
			"        <PropertyIdentifier>Category</PropertyIdentifier>\n" +
			"        <PropertyValue>%s</PropertyValue>\n" +
			"    </DictationProperties>\n" +
			"    <DictationProperties>\n" +
			"        <PropertyIdentifier>Custom1</PropertyIdentifier>\n" +
			"        <PropertyValue>%s</PropertyValue>\n" +
			"    </DictationProperties>\n" +
			"    <DictationProperties>\n" +
			"        <PropertyIdentifier>Custom2</PropertyIdentifier>\n" +
			"        <PropertyValue>%s</PropertyValue>\n" +
			"    </DictationProperties>\n" +
			"    <DictationProperties>\n" +
			"        <PropertyIdentifier>Custom3</PropertyIdentifier>\n" +
			"        <PropertyValue>%s</PropertyValue>\n" +
			"    </DictationProperties>\n" +
			"    <DictationProperties>\n" +
			"        <PropertyIdentifier>Custom4</PropertyIdentifier>\n" +
			"        <PropertyValue>%s</PropertyValue>\n" +
			"    </DictationProperties>\n" +
			"    <DictationProperties>\n" +
			"        <PropertyIdentifier>Custom5</PropertyIdentifier>\n" +
			"        <PropertyValue>%s</PropertyValue>\n" +
			"    </DictationProperties>\n" +
			"    <DictationProperties>\n" +
			"        <PropertyIdentifier>NumberOfSpeakers</PropertyIdentifier>\n" +
			"        <PropertyValue>%d</PropertyValue>\n" +
			"    </DictationProperties>\n" +
			"    <DictationProperties>\n" +
			"        <PropertyIdentifier>ListColumn1Content</PropertyIdentifier>\n" +
			"        <PropertyValue>%s</PropertyValue>\n" +
			"    </DictationProperties>\n" +
			"    <DictationProperties>\n" +
			"        <PropertyIdentifier>ListColumn2Content</PropertyIdentifier>\n" +
			"        <PropertyValue>%s</PropertyValue>\n" +
			"    </DictationProperties>\n" +
			"    <DictationProperties>\n" +
			"        <PropertyIdentifier>ListColumn3Content</PropertyIdentifier>\n" +
			"        <PropertyValue>%s</PropertyValue>\n" +
			"    </DictationProperties>\n" +
			"    <DictationProperties>\n" +
			"        <PropertyIdentifier>ListColumn4Content</PropertyIdentifier>\n" +
			"        <PropertyValue>%s</PropertyValue>\n" +
			"    </DictationProperties>\n" +
			"    <DictationProperties>\n" +
			"        <PropertyIdentifier>ListColumn5Content</PropertyIdentifier>\n" +
			"        <PropertyValue>%s</PropertyValue>\n" +
			"    </DictationProperties>\n" +
			"    <DictationProperties>\n" +
			"        <PropertyIdentifier>ListColumn6Content</PropertyIdentifier>\n" +
			"        <PropertyValue>%s</PropertyValue>\n" +
			"    </DictationProperties>\n" +
			"    <DictationProperties>\n" +
			"        <PropertyIdentifier>ListColumn7Content</PropertyIdentifier>\n" +
			"        <PropertyValue>%s</PropertyValue>\n" +
			"    </DictationProperties>\n" +
			"    <DictationProperties>\n" +
			"        <PropertyIdentifier>ListColumn8Content</PropertyIdentifier>\n" +
			"        <PropertyValue>%s</PropertyValue>\n" +
			"    </DictationProperties>\n" +
			"    <DictationProperties>\n" +
			"        <PropertyIdentifier>ListColumn9Content</PropertyIdentifier>\n" +
			"        <PropertyValue>%s</PropertyValue>\n" +
			"    </DictationProperties>\n" +
			"    <DictationProperties>\n" +
			"        <PropertyIdentifier>ListColumn10Content</PropertyIdentifier>\n" +
			"        <PropertyValue>%s</PropertyValue>\n" +
			"    </DictationProperties>\n" +
			"    <DictationProperties>\n" +
			"        <PropertyIdentifier>ListColumn1Usage</PropertyIdentifier>\n" +
			"        <PropertyValue>%s</PropertyValue>\n" +
			"    </DictationProperties>\n" +
			"    <DictationProperties>\n" +
			"        <PropertyIdentifier>ListColumn2Usage</PropertyIdentifier>\n" +
			"        <PropertyValue>%s</PropertyValue>\n" +
			"    </DictationProperties>\n" +
			"    <DictationProperties>\n" +
			"        <PropertyIdentifier>ListColumn3Usage</PropertyIdentifier>\n" +
			"        <PropertyValue>%s</PropertyValue>\n" +
			"    </DictationProperties>\n" +
			"    <DictationProperties>\n" +
			"        <PropertyIdentifier>ListColumn4Usage</PropertyIdentifier>\n" +
			"        <PropertyValue>%s</PropertyValue>\n" +
			"    </DictationProperties>\n" +
			"    <DictationProperties>\n" +
			"        <PropertyIdentifier>ListColumn5Usage</PropertyIdentifier>\n" +
			"        <PropertyValue>%s</PropertyValue>\n" +
			"    </DictationProperties>\n" +
			"    <DictationProperties>\n" +
			"        <PropertyIdentifier>ListColumn6Usage</PropertyIdentifier>\n" +
			"        <PropertyValue>%s</PropertyValue>\n" +
			"    </DictationProperties>\n" +
			"    <DictationProperties>\n" +
			"        <PropertyIdentifier>ListColumn7Usage</PropertyIdentifier>\n" +
			"        <PropertyValue>%s</PropertyValue>\n" +
			"    </DictationProperties>\n" +
			"    <DictationProperties>\n" +
			"        <PropertyIdentifier>ListColumn8Usage</PropertyIdentifier>\n" +
			"        <PropertyValue>%s</PropertyValue>\n" +
			"    </DictationProperties>\n" +
			"    <DictationProperties>\n" +
			"        <PropertyIdentifier>ListColumn9Usage</PropertyIdentifier>\n" +
			"        <PropertyValue>%s</PropertyValue>\n" +
			"    </DictationProperties>\n" +
			"    <DictationProperties>\n" +
			"        <PropertyIdentifier>ListColumn10Usage</PropertyIdentifier>\n" +
			"        <PropertyValue>%s</PropertyValue>\n" +
			"    </DictationProperties>\n" +
			"    <DictationProperties>\n" +
			"\t<PropertyIdentifier>SELiveSpeechRecLanguageCode6Char</PropertyIdentifier>\n" +
			"\t<PropertyValue>%s</PropertyValue>\n" +
			"\t</DictationProperties>\n" +
			"</NewDataSet>";
		
		
		/**
		 * Plain bytes read per sound chunk, which is also the unit of encryption and block upload.
		 */
		protected static final int CHUNK_SIZE = 480000;

		/**
		 * Encodes a WAV body to ADPCM in 2 MiB reads after skipping the 44-byte input header,
		 * writing 44 zero bytes where the output header goes; exceptions are printed and not
		 * rethrown.
		 */
		public void SD_convertToADPCM(File wavfile, File soundFile, ProgressIndicator indicator) {

			FileInputStream fis = null;
			FileOutputStream fos = null;
			try
			{
				fis = new FileInputStream(wavfile);
				fos = new FileOutputStream(soundFile);
				byte b[] = new byte[1024 * 1024 * 2];
				int size;
				
				EncodeJNI encodeJNI = new EncodeJNI();
				encodeJNI.create();
				fis.skip(44);
				
				// number of whole 2 MB blocks
				float initsize = fis.getChannel().size() / (1024 * 1024 * 2);
				// For a 10 MiB input initsize is 5, so successive reads give p = 0, 20, 40, 60,
				// 80, and each p above the last shown value is published as p*2/100 (20 gives
				// 0.4).
				float current = 0;
				float percentage = 2;
				byte[] header = new byte[44];
				fos.write(header);
				while((size = fis.read(b)) != -1)
				{
					// Only whole 8-byte groups are encoded; a 1005-byte read encodes 1000 bytes
					// and drops the other 5.
					int tempsize = size - (size % 8);
					byte[] pEncodeOutPut = encodeJNI.encode(b, tempsize);

					fos.write(pEncodeOutPut);
					int p = (int)(current/initsize*100);
					current++;
					
					if(p>percentage)
					{
						percentage = p;
						indicator.setProgress((float)(percentage*2) / 100f);
						publishProgress(indicator);
					}
				}

				fos.flush();
				fos.close();
				fis.close();
				encodeJNI.dispose();
			}
			catch (Exception e)
			{
				e.printStackTrace();
			}			
		}
		
		public void decryptedDS2File(String fileName,byte[] infoXmlData,byte[] secretKey){
		}
	}
	
	/**
	 * Stores the context, account and service flags, creates the task without starting it, and
	 * registers the sender type whose id lands in the static SendID.
	 */
	public SpeechDriveSender(
			Context c, 
			SpeechDrive sd,
			boolean transcriptionService,
			boolean recognitionService,
			AsyncCallbackTask.AsyncTaskProgressListener<ProgressIndicator> progressListener,
			AsyncCallbackTask.AsyncTaskCompleteListener<ResultWrapperCompleteListener> completeListener) throws SendError {

		this.c = c;
		this.sd = sd;
		

		InittranscriptionService = transcriptionService;
		InitrecognitionService = recognitionService;
		
		this.sender = new AzureSender(progressListener, completeListener);
		
		ActuleSendDictate = null;
		SendID = NotifiedDictationSender.InitSenderType("Speechlive");
	}
	
	/**
	 * Hands the dictations to the task, which runs doInBackground off the calling thread.
	 */
	public void send(Dictation... dictation) {
		sender.execute(dictation);
	}
	/**
	 * Only sets the flag; upload checks it at its steps and returns, the loop then stops, and the
	 * flag is reset only when a new run starts.
	 */
	@Override
	public void breaktransfer() {
		breaktransfer = true;
	}
	
	/**
	 * Requests cancellation with interruption and spins until the task reports cancelled; the
	 * upload loop itself reads isCancelled only while waiting for a connection.
	 */
	@Override
	public void cancel() throws SendError {
		sender.cancel(true);
		
		while (!sender.isCancelled());
		ActuleSendDictate = null;
		speechlivethreadStarted = false;
	}
	/**
	 * Nothing is queued for this kind of server in this sender.
	 */
	@Override
	public void HTTP_insrteSendFiles(Dictation[] selected, MobileServer mobileServer, DictationHub hub) {
	};
	@Override
	public void Network_insertFiles(Dictation[] selected, NetworkShareServer networkshareServer) {
   };
   
   /**
    * Adds dictations to the running queue: spins until the task has queued its own arguments,
    * reloads the account from settings, then appends entries under the same per-list rules as
    * doInBackground.
    */
   @Override
   public void SL_inserteSendFiles(Dictation[] selected, boolean transcriptionService, boolean recognitionservice) {
	    while(!speechlivethreadStarted){}
 		sd = Settings.getSettings(c).getSpeechDriveDAO().getSpeechDrive();
 		
		for (Dictation e:selected)
		{
			tosend.dictations.add(e);
			tosend.transcriptionService.add(transcriptionService);
			tosend.recognitionService.add(recognitionservice);
			if(recognitionservice)
				tosend.NdevSelectedLanguage.add(getSpeechRecognitionLanguage());
			else
				tosend.NdevSelectedLanguage.add("");
			
			if(transcriptionService)
				tosend.TransSelectedSpeaker.add(getmultiSpeakerval());
			else
				tosend.TransSelectedSpeaker.add(0);
			// Raising the bound lets the running loop reach the new entries.
			SendDictationSize++;
		}
   }
   
   /**
    * Always null here; only SL_delSendfiles removes queue entries.
    */
   @Override
   public HTTP_tosend HTTP_delSendfiles(Dictation e) {
	   return null;
   }
   
   @Override
   public Network_tosend Network_delSendfiles(Dictation e) {
	   return null;
   }
   /**
    * Always returns the shared queue; the dictation being uploaded is never removed. With queue
    * [A, B, C] and B active, deleting C removes it and drops the size from 3 to 2, while deleting
    * A leaves the queue unchanged.
    */
   @Override
   public Speechlive_tosend SL_delSendfiles(Dictation e) {
	   
	   // indexOf matches with equals and gives the first match, or -1 when absent.
	   int index = tosend.dictations.indexOf(e);

		if (ActuleSendDictate!=null&&ActuleSendDictate.equals(e)) // current sending dictation
		{
			return tosend;
		}

		// Removes the entry from all parallel lists and lowers the loop bound of the running task.
		// A dictation not in the queue, or before the current one (already uploaded), leaves the
		// queue unchanged, so the running loop's index still points at the next dictation.
		if (index > tosend.dictations.indexOf(ActuleSendDictate)) 
		{
			tosend.Remove(index);
			SendDictationSize--;
		}
		return tosend;
   }
	/**
	 * True only when the message exactly matches, case included, one of the service error strings
	 * in the current resource language; a null message gives false.
	 */
	public boolean FaultFromSL(String error) {
		if(error == null)
			return false;
		if(error.equals(c.getResources().getString(R.string.NoSuitableServiceFoundFault)) ||
				error.equals(c.getResources().getString(R.string.RegionalServiceUnreachableFault)) ||
				error.equals(c.getResources().getString(R.string.AuthenticationFault)) ||
				error.equals(c.getResources().getString(R.string.NoAccountFound)) ||
				error.equals(c.getResources().getString(R.string.UnexpectedFault)) ||
				error.equals(c.getResources().getString(R.string.SubscriptionNotFoundFault)) ||
				error.equals(c.getResources().getString(R.string.UserDoesNotExistOrPasswordIsInvalidFault)) ||
				error.equals(c.getResources().getString(R.string.UserIsNotActivatedFault)) ||		
				error.equals(c.getResources().getString(R.string.UserNotFoundFault)) ||
				error.equals(c.getResources().getString(R.string.DictationFileNotFoundFault)) ||
				error.equals(c.getResources().getString(R.string.DictationFileAlreadyExistsFault)) ||
				error.equals(c.getResources().getString(R.string.FolderNotFoundFault)) ||
				error.equals(c.getResources().getString(R.string.AuthenticationHeaderCorruptFault)) ||
				error.equals(c.getResources().getString(R.string.SubscriptionCanceledFault)) ||
				error.equals(c.getResources().getString(R.string.DictationChangedOnServerFault)) ||
				error.equals(c.getResources().getString(R.string.SubscriptionSuspendedFault)) ||
				error.equals(c.getResources().getString(R.string.AccountSuspendedTooManyDevicesFault)) ||
				error.equals(c.getResources().getString(R.string.EMSNoSuitableServiceFoundFault)) ||
				error.equals(c.getResources().getString(R.string.EMSRegionalServiceUnreachableFault)) ||
				error.equals(c.getResources().getString(R.string.EMSAuthenticationFault)) ||
				error.equals(c.getResources().getString(R.string.EMSNoAccountFound)) ||
				error.equals(c.getResources().getString(R.string.EMSUnexpectedFault)) ||
				error.equals(c.getResources().getString(R.string.EMSSubscriptionNotFoundFault)) ||
				error.equals(c.getResources().getString(R.string.EMSUserDoesNotExistOrPasswordIsInvalidFault)) ||
				error.equals(c.getResources().getString(R.string.EMSUserIsNotActivatedFault)) ||		
				error.equals(c.getResources().getString(R.string.EMSUserNotFoundFault)) ||
				error.equals(c.getResources().getString(R.string.EMSDictationFileNotFoundFault)) ||
				error.equals(c.getResources().getString(R.string.EMSDictationFileAlreadyExistsFault)) ||
				error.equals(c.getResources().getString(R.string.EMSFolderNotFoundFault)) ||
				error.equals(c.getResources().getString(R.string.EMSAuthenticationHeaderCorruptFault)) ||
				error.equals(c.getResources().getString(R.string.EMSSubscriptionCanceledFault)) ||
				error.equals(c.getResources().getString(R.string.EMSDictationChangedOnServerFault)) ||
				error.equals(c.getResources().getString(R.string.EMSSubscriptionSuspendedFault)) ||
				error.equals(c.getResources().getString(R.string.EMSAccountSuspendedTooManyDevicesFault))){
			return true;
		}
		else
		{
			return false;
		}
		
	}

	/**
	 * Reads entry index of the queue's transcription flags; an index outside the list throws.
	 */
	public boolean getTranscriptionService(int index) {
		return tosend.transcriptionService.get(index);
	}

	/**
	 * Reads entry index of the queue's recognition flags; an index outside the list throws.
	 */
	public boolean getRecognitionService(int index) {
		return tosend.recognitionService.get(index);
	}
	
	/**
	 * Escapes the six characters below for insertion into the info XML template.
	 */
	public String XMLEscapeString(String str)
	{
		String result = str;
		
		// The ampersand is replaced first; replacing it later would turn the ampersand of the
		// entities added below into &amp;. For example, "a<b & 5%" becomes "a&lt;b &amp; 5&#37;".
		// A null str throws NullPointerException.
		result = result.replace("&", "&amp;");
		// The later replacements can run in any order, since none of their outputs contains a
		// character replaced after it.
		result = result.replace("%", "&#37;");
		result = result.replace("\"", "&quot;");
		result = result.replace("'", "&apos;");
		result = result.replace("<", "&lt;");
		result = result.replace(">", "&gt;");
		
		return result;
	}
	/**
	 * Returns 1 unless the account is configured with multi-speaker transcription of type 1, in
	 * which case the selection is zero-based, so a selected value of 2 gives 3 speakers.
	 */
	public int getmultiSpeakerval(){
		int val=1;
		if(SpeechDrive.isConfigured(sd) && sd.getTranscriptionMultiSpeaker() && sd.getspeechDrvieMultiTranscriptiontype() == 1)
		{
			val = sd.getselectedMultispekerNr()+1;
		}
     return val;
	}
	/**
	 * Returns the remembered language only when the account is configured and the service is
	 * enabled both by the user and on the account, otherwise "".
	 */
	public String getSpeechRecognitionLanguage()
	{
		String s;
		if(SpeechDrive.isConfigured(sd) && sd.getNdevServiceEnabledByUser() && sd.getNdevEnabledOnAccount())
		{
			return sd.getNdevRememberString_SelectedLanguage();
		}
		else
			s="";
		return s;
	}
	/**
	 * Returns the static id shared by all instances.
	 */
	@Override
	public int getSendID() {
		return SendID;
	}

	/**
	 * Also updates the current run's result, so the completion listener sees the new id.
	 */
	@Override
	public void updateSendID(int id) {
		SendID = id;
		if(wResult != null)
			wResult.senderID = SendID;
	}
}
