/*
 * Queues dictations and uploads each one over HTTP multipart POST requests on a background task,
 * to either a mobile server or a hub. send starts XMLMSHTTPSender with its dictations. Once the
 * task has set httpthreadStarted, HTTP_insrteSendFiles can add more. Both feed the static tosend
 * queue, whose three lists hold a dictation, its hub and its mobile server at the same index. For
 * each entry the task zips and uploads the photos, converts or copies the audio, optionally
 * encrypts it, uploads it in 1 MiB chunks, then posts an XML description. Each upload is a
 * prepareConnection, write, closeConnection cycle. breaktransfer stops the loop at fixed
 * checkpoints.
 */
package com.lansalix.communication;

import android.content.Context;

import com.lansalix.R;
import com.lansalix.activities.PhilipsTabHost;
import com.lansalix.beans.Dictation;
import com.lansalix.beans.DictationHub;
import com.lansalix.beans.GlobalSettings;
import com.lansalix.beans.MobileServer;
import com.lansalix.beans.NetworkShareServer;
import com.lansalix.data.Helper;
import com.lansalix.data.Settings;
import com.lansalix.exceptions.SendError;
import com.lansalix.media.FileHelper;
import com.lansalix.media.audio.simple.ADPCMWAVFile;
import com.bramero.SaUmsManager;

import java.io.BufferedReader;
import java.io.DataOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;
import java.nio.channels.FileChannel;
import java.security.InvalidKeyException;
import java.security.NoSuchAlgorithmException;
import java.util.ArrayList;
import java.util.List;

import javax.crypto.BadPaddingException;
import javax.crypto.IllegalBlockSizeException;
import javax.crypto.NoSuchPaddingException;

/**
 * Sends through one XMLMSHTTPSender task built in the constructor, while queue, lock id and sender
 * id are static and so shared by every instance.
 */
public class HTTPSender implements DictationSender
{
	private final Context context;
	/**
	 * Id returned by SpeechAir_prohibitMSC and handed back to SpeechAir_allowMSC to lift that same
	 * lock.
	 */
	private static long prohibitID_HTTPSender;
	private static final String SA_UMS_SERVICE_DES = "saumsservice";
	private XMLMSHTTPSender sender;
	ResultWrapperCompleteListener wResult;
	/**
	 * Set by doInBackground once its own dictations are queued. HTTP_insrteSendFiles spins until
	 * then, and cancel resets it to false.
	 */
	public static volatile boolean httpthreadStarted = false;
	/**
	 * Set by the catch blocks of doInBackground. Its finally block checks it to roll back the
	 * current dictation.
	 */
	public SendError exception = null;
	/**
	 * Static, so each constructor call and updateSendID overwrite the id every instance reports.
	 */
	private static int SendID = -1;
	/**
	 * Chunk count of the latest sendFileToMobileServer upload that passed its empty-file check. It
	 * is handed to XMLMapper with the dictation's XML.
	 */
	private long total_parts;
	/**
	 * Entry i of dictations, HubList and mobileServerList belong together. Every add and Remove
	 * must touch all three to keep them aligned.
	 */
	public static HTTP_tosend tosend=new HTTP_tosend();
	private Dictation.Status status = Dictation.Status.DRAFT;
	/**
	 * Volatile so the background loop sees a stop requested from another thread.
	 */
	private volatile Boolean breaktransfer = false;
	private NetworkConnectionState internet = new NetworkConnectionState();
	/**
	 * Raised on each insert and lowered on each delete. doInBackground resets it to the real queue
	 * length before sending.
	 */
	private volatile int SendDictationSize = 0;
	/**
	 * The dictation being sent now. HTTP_delSendfiles uses it to decide which entries may still be
	 * removed.
	 */
	private Dictation ActuleSendDictate = null;
	/**
	 * Kept as a field so the catch and finally blocks of doInBackground can reach the dictation
	 * that failed.
	 */
	private Dictation d;
	/**
	 * Builds the task for a hub target and registers the sender type, whose returned id replaces
	 * the shared SendID.
	 */
	public HTTPSender(Context context, DictationHub h, final AsyncCallbackTask.AsyncTaskProgressListener<ProgressIndicator> _progress, final AsyncCallbackTask.AsyncTaskCompleteListener<ResultWrapperCompleteListener> _listener)
			throws SendError
	{
		this.sender = new XMLMSHTTPSender(h, _progress, _listener);
		SendID = NotifiedDictationSender.InitSenderType("HTTP");
		this.context=context;
	}

	public HTTPSender(Context context, MobileServer server, final AsyncCallbackTask.AsyncTaskProgressListener<ProgressIndicator> _progress, final AsyncCallbackTask.AsyncTaskCompleteListener<ResultWrapperCompleteListener> _listener)
			throws SendError
	{
		this.sender = new XMLMSHTTPSender(server, _progress, _listener);
		SendID = NotifiedDictationSender.InitSenderType("HTTP");
		this.context=context;
	}

	@Override
	public void breaktransfer() {
		breaktransfer = true;
	}




	/**
	 * Must only be called after send has started the task, or the spin below never ends. The
	 * running loop re-reads the queue size each pass, so entries appended here are sent in the
	 * same run with the given hub and server.
	 */
	public void HTTP_insrteSendFiles(Dictation[] diks,MobileServer ms,DictationHub dh)
	{
		while(!httpthreadStarted){
			//waiting
		}

		for (Dictation dik : diks) {
			tosend.dictations.add(dik);
			tosend.HubList.add(dh);
			tosend.mobileServerList.add(ms);
			SendDictationSize++;
		}
	}

	/**
	 * Example: queue [A,B,C] with B sending: deleting C (index 2 > 1) removes it, deleting A (0)
	 * keeps it. With nothing sending, indexOf(null) gives -1, so any queued entry is removed. A
	 * dictation not in the queue gives -1, which is not greater, so nothing changes.
	 */
	public HTTP_tosend HTTP_delSendfiles(Dictation dik)
	{
		int index = tosend.dictations.indexOf(dik);
		//The dictation that is being sent right now is not removed
		if(ActuleSendDictate != null && ActuleSendDictate.equals(dik)){
			return tosend;
		}
		//nor one before it, so the running loop's index still points at the next dictation
		if(index > tosend.dictations.indexOf(ActuleSendDictate)) {
			tosend.Remove(index);
			SendDictationSize--;
		}
		return tosend;
	}

	/**
	 * Does nothing for this HTTP sender and returns null. The Network_delSendfiles stub behaves
	 * the same way.
	 */
	public Speechlive_tosend SL_delSendfiles(Dictation dik)
	{
		return null;
	}

	public void SL_inserteSendFiles(Dictation[] diks, boolean type, boolean senddic)
	{

	}

	public Network_tosend Network_delSendfiles(Dictation dik)
	{
		return null;
	}

	public void Network_insertFiles(Dictation[] diks, NetworkShareServer sd)
	{

	}


	/**
	 * The task first adds these dictations to the shared queue, then sends everything queued.
	 */
	@Override
	public void send(Dictation... dictations) throws SendError
	{
		sender.execute(dictations);
	}

	/**
	 * Holds one connection and output stream at a time. url, username and pwd are reloaded for
	 * each dictation from its own server or hub.
	 */
	private class XMLMSHTTPSender extends
			AsyncCallbackTask<Dictation, ProgressIndicator, ResultWrapperCompleteListener>
	{
		private HttpURLConnection connection;
		private DataOutputStream out;
		/**
		 * Marks every multipart part and the request's Content-Type header. It must stay identical
		 * in both places.
		 */
		private final String boundary = "----AndroidFileUpload----";
		private final String newline = "\r\n";

		private DictationHub hub;
		private MobileServer ms;

		private String url;
		private String username;
		private String pwd;
		
		private Dictation.Status finalstatus;

		/**
		 * Exactly one of hub and ms is set. doInBackground later overwrites both from each queue
		 * entry.
		 */
		public XMLMSHTTPSender(DictationHub _hub,
							   final AsyncTaskProgressListener<ProgressIndicator> _progress, final AsyncTaskCompleteListener<ResultWrapperCompleteListener> _listener)
				throws SendError
		{

			super(_progress, _listener);
			this.hub = _hub;
			this.ms = null;
		}

		public XMLMSHTTPSender(MobileServer _ms,
							   final AsyncTaskProgressListener<ProgressIndicator> _progress, final AsyncTaskCompleteListener<ResultWrapperCompleteListener> _listener)
				throws SendError
		{

			super(_progress, _listener);
			this.hub = null;
			this.ms = _ms;
		}

		/**
		 * Returns an empty string when hashing fails. Callers treat an empty hash as a send error.
		 */
		private String getSha1Hash(File encryptedFile)
		{
			String sha1hash = "";
			try {
				sha1hash = Checksum.getSHA1Checksum(encryptedFile);
			} catch (NoSuchAlgorithmException e1) {
				e1.printStackTrace();
			} catch (IOException e1) {
				e1.printStackTrace();
			}
			return sha1hash;
		}

		/**
		 * Works through the whole shared queue, not just wdiktate. Returns wResult with the
		 * dictations sent in this run, including on a break. Errors land in exception, and the
		 * current dictation goes back to SENT_QUEUE.
		 */
		@Override
		protected ResultWrapperCompleteListener
		doInBackground(Dictation... wdiktate)
		{

			List<Dictation> resultList = new ArrayList<Dictation>();
			wResult = new ResultWrapperCompleteListener();
			wResult.senderID = SendID;
			ProgressIndicator progress = new ProgressIndicator();
			for (Dictation dik: wdiktate) {

				HTTPSender.tosend.dictations.add(dik);
				HTTPSender.tosend.mobileServerList.add(ms);
				HTTPSender.tosend.HubList.add(hub);
				SendDictationSize++;
			}
			// Releases callers spinning in HTTP_insrteSendFiles.
			HTTPSender.httpthreadStarted = true;
			int i = 0;
			boolean mscLocked = false;
			try
			{
				SendDictationSize = HTTPSender.tosend.dictations.size();
				// size() is re-read on every pass, so entries added while running are picked up.
				// AMRNB removals below step i back to match.
				for (i = 0;i<HTTPSender.tosend.dictations.size();i++) {
					//Create the ZIP "attachment"
					String baseName = getBaseName(HTTPSender.tosend.dictations.get(i).getFile());
					// getBaseName keeps the full name, so rec1.wav gives rec1.wav.att here and
					// rec1.wav.zip as the attachment name sent in the XML.
					File attfile = new File(HTTPSender.tosend.dictations.get(i).getFile().getParentFile(),
							baseName + ".att");
					//*****this code if for internet connect
					while(!internet.haveNetworkConnection(context)){
						//withou the internet,still wait
						if(this.isCancelled() || breaktransfer){
							if (mscLocked)
								((SaUmsManager) context.getSystemService(SA_UMS_SERVICE_DES)).SpeechAir_allowMSC(prohibitID_HTTPSender);
							return wResult;
						}
					}
					//Lock the JWD software flow control for the thread
					if(PhilipsTabHost.JWD_Device() && !mscLocked){
						prohibitID_HTTPSender = ((SaUmsManager)context.getSystemService(SA_UMS_SERVICE_DES)).SpeechAir_prohibitMSC(context.getPackageName());
						mscLocked = true;
					}
					if(breaktransfer){
						wResult.resultDictations = resultList;
						if(PhilipsTabHost.JWD_Device()){
							((SaUmsManager) context.getSystemService(SA_UMS_SERVICE_DES)).SpeechAir_allowMSC(prohibitID_HTTPSender);
						}
						return wResult;
					}
					d = HTTPSender.tosend.dictations.get(i);
					ActuleSendDictate = d;
					// The per-entry hub and server replace the constructor's. A non-null ms
					// selects the mobile server and SENT_MS, otherwise the hub and SENT_DH.
					hub = HTTPSender.tosend.HubList.get(i);
					ms = HTTPSender.tosend.mobileServerList.get(i);
					if (ms != null)
					{
						/***********************read the server url and username passward**********************/
						url = ms.getUrl();
						username = ms.getUsername();
						pwd = ms.getPwd();
						finalstatus = Dictation.Status.SENT_MS;
						progress.setServiceName(ms.getName());
					} else
					{   /***********************read the server url and userName and passwords**********************/
						url = hub.getUrl();
						username = hub.getUsername();
						pwd = hub.getPwd();
						finalstatus = Dictation.Status.SENT_DH;
					}

					/***********************set the dictate status and send**********************/
					d.setStatus(Dictation.Status.SEND_isSENDING);
					d.setBreakTransferStatus(false);
					progress.setDictation(d);
					progress.setProgress(0);
					progress.setMessage(R.string.send_http_sending_attachment);
					this.publishProgress(progress);
					// Spins for 100 ms after publishing, then reads the status back into the outer
					// status field.
					long currentTimeMillis = System.currentTimeMillis();
					while (System.currentTimeMillis() - currentTimeMillis < 100)
					{
						// nothing
					}
					status=d.getStatus();
					Compression.zipFiles(attfile, FileHelper.getScaledFotos(d.getFotofiles()));
					/***********************send the attfile if it is not empty, then delete it**********************/
					String attfile_name = "";
					// length() is 0 both for an empty zip and for a file that was never created.
					// In that case no attachment is posted and attfile_name stays empty in the
					// XML.
					if (attfile.length() > 0)
					{
						prepareConnection();
						sendFileToMobileServer(attfile, attfile.getName(), progress);
						attfile_name = baseName + ".zip";
						closeConnection();
						progress.setProgress(0);
					}
					attfile.delete();
					this.publishProgress(progress);

					/***********************prepare the connection and send the file to the server**********************/
					prepareConnection();
					progress.setMessage(R.string.send_http_sending_file);

					// AMRNB sends the recording itself. Other rates send a temporary copy in the
					// dictation directory, deleted after upload.
					File workfile;
					if (d.getSamplerate() == GlobalSettings.Samplerate.AMRNB)
					{
						/***********************if select the AMR then just transfer the file**********************/
						workfile = d.getFile();
					} else
					{
						workfile = File.createTempFile("compressed", ".tmp",
								FileHelper.getDictationDirectory(context));
						// Format 0 is converted to ADPCM, and any other format is copied byte for
						// byte.
						if (d.getDictationAudioFormat() == 0)/***********************ADPCM**********************/
						{
							Compression com = new Compression();
							/***********************init the converter**********************/
							com.initialconvertToADPCM(d.getFile(), workfile);
							boolean hasNext = true;
							while (hasNext)
							{
								// The returned percentage drives progress on the 0 to 2 scale used
								// by the dialog. At 50% it is 100/130 ≈ 0.77, at 99% ≈ 1.52, then
								// 1.6 when done, 1.8 after hashing, 2 after the XML.
								int percs = com.convertToADPCM();
								if (percs >= 100)
								{
									/***********************if 100% percs then quit**********************/
									hasNext = false;
									com.endconvertToADPCM();
									progress.setProgress((float) 1.6);
									this.publishProgress(progress);
									ADPCMWAVFile adpcmwavFile = new ADPCMWAVFile(
											workfile);
									adpcmwavFile.finish();
								} else
								{
									int prog = (2 * percs);
									progress.setProgress((float) prog
											/ (float) 130.0);
									this.publishProgress(progress);
									// A stop here ends the converter and drops the connection
									// opened at the audio step without reading a response.
									if (breaktransfer) {
										/***********************if it is no need to continue transfer then return**********************/
										com.endconvertToADPCM();
										connection.disconnect();
										wResult.resultDictations = resultList;
										/***********************unlock**********************/
										if(PhilipsTabHost.JWD_Device()){
											((SaUmsManager) context.getSystemService(SA_UMS_SERVICE_DES)).SpeechAir_allowMSC(prohibitID_HTTPSender);
										}
										return wResult;
									}
								}
							}
						} else
						{
							FileChannel srcModelsChannel = new FileInputStream(
									d.getFile()).getChannel();
							FileChannel dstModelsChannel = new FileOutputStream(
									workfile).getChannel();
							try
							{
								// Copies the whole source in one transferTo call. Both channels
								// are closed in finally, whether or not the copy throws.
								srcModelsChannel.transferTo(0,
										srcModelsChannel.size(),
										dstModelsChannel);
							} catch (IOException e)
							{
								throw e;
							} finally
							{
								if (srcModelsChannel != null)
								{
									srcModelsChannel.close();
								}
								if (dstModelsChannel != null)
								{
									dstModelsChannel.close();
								}
							}
						}
					}
					/***********************get the setting**********************/
					Settings sett = Settings.getSettings(context);
					// The return value is unused. The call comes before the static GlobalSettings
					// getters are read.
					sett.getGlobalSettingsDAO().getGlobalSettings();
					boolean isEnca = GlobalSettings.getEncryptionValidString();
					if (isEnca)
					{
						sett = Settings.getSettings(context);
						sett.getGlobalSettingsDAO().getGlobalSettings();
						String EncryptionKey = GlobalSettings.getEncryptionKey();
						/***********************encryption key**********************/
						int lengen = EncryptionKey.length();
						String key = "";
						if (lengen == 4)
						{
							/***********************key lenGen 4 **********************/
							key += EncryptionKey + EncryptionKey + EncryptionKey
									+ EncryptionKey;
						}
						if (lengen == 5)
						{
							/***********************key lenGen 5 **********************/
							key += EncryptionKey + EncryptionKey + EncryptionKey
									+ EncryptionKey.substring(0, 1);
						}
						if (lengen == 6)
						{
							/***********************key lenGen 6 **********************/
							key += EncryptionKey + EncryptionKey
									+ EncryptionKey.substring(0, 4);
						}
						if (lengen == 7)
						{
							/***********************key lenGen 7 **********************/
							key += EncryptionKey + EncryptionKey
									+ EncryptionKey.substring(0, 2);
						}
						if (lengen == 8)
						{
							/***********************key lenGen 8 **********************/
							key += EncryptionKey + EncryptionKey;
						}
						if (lengen == 9)
						{
							/***********************key lenGen 9 **********************/
							key += EncryptionKey
									+ EncryptionKey.substring(0, 7);
						}
						if (lengen == 10)
						{
							/***********************key lenGen 10 **********************/
							key += EncryptionKey
									+ EncryptionKey.substring(0, 6);
						}
						if (lengen == 11)
						{
							/***********************key lenGen 11 **********************/
							key += EncryptionKey
									+ EncryptionKey.substring(0, 5);
						}
						if (lengen == 12)
						{
							/***********************key lenGen 12 **********************/
							key += EncryptionKey
									+ EncryptionKey.substring(0, 4);
						}
						if (lengen == 13)
						{
							/***********************key lenGen 13 **********************/
							key += EncryptionKey
									+ EncryptionKey.substring(0, 3);
						}
						if (lengen == 14)
						{
							/***********************key lenGen 14 **********************/
							key += EncryptionKey
									+ EncryptionKey.substring(0, 2);
						}
						if (lengen == 15)
						{
							/***********************key lenGen 15 **********************/
							key += EncryptionKey
									+ EncryptionKey.substring(0, 1);
						}
						if (lengen == 16)
						{
							/***********************key lenGen 16 **********************/
							key = EncryptionKey;
						}
						// The hash is taken over the encrypted bytes, and the upload uses the
						// dictation's file name rather than the temporary one.
						File encryptedFile = File.createTempFile("encrypted",
								"tmp", FileHelper.getDictationDirectory(context));
						Encryption.encrypt(key, workfile, encryptedFile);
						String sha1Hash = getSha1Hash(encryptedFile);
						if (sha1Hash.length() == 0)
						{
							throw new SendError(R.string.send_http_connection_error);
						}
						d.setSha1Hash(sha1Hash);
						progress.setProgress((float) 1.8);
						this.publishProgress(progress);
						d.setStatus(Dictation.Status.SEND_isSENDING);
						sendFileToMobileServer(encryptedFile,
								d.getFile().getName(), progress);
						encryptedFile.delete();
					} else
					{
						String sha1Hash = getSha1Hash(workfile);
						if (sha1Hash.length() == 0)
						{
							throw new SendError(R.string.send_http_connection_error);
						}
						d.setSha1Hash(sha1Hash);
						progress.setProgress((float) 1.8);
						this.publishProgress(progress);
						d.setStatus(Dictation.Status.SEND_isSENDING);
						sendFileToMobileServer(workfile, d.getFile().getName(),
								progress);
					}
					// For AMRNB the workfile is the dictation's own recording, so it is kept.
					if (d.getSamplerate() != GlobalSettings.Samplerate.AMRNB)
					{
						workfile.delete();
					}
					// sendFileToMobileServer may have broken off mid-file. The open connection is
					// dropped without reading a response.
					if (breaktransfer) {
						connection.disconnect();
						wResult.resultDictations = resultList;
						if(PhilipsTabHost.JWD_Device()){
							((SaUmsManager) context.getSystemService(SA_UMS_SERVICE_DES)).SpeechAir_allowMSC(prohibitID_HTTPSender);
						}
						return wResult;
					}
					// sendFileToMobileServer leaves a fresh connection open after its last chunk,
					// or untouched if the file was empty. This closes it, posting an empty body
					// that must still return HTTP 200 without an error code.
					closeConnection();

					/***********************below is sending the XML of the current dictation**********************/
					prepareConnection();
					progress.setMessage(R.string.send_http_sending_xml);
					// The whole XML goes in one request, naming the zip so the server can pair it
					// with the attachment.
					sendDictationXMLToMobileServer(d, attfile_name);
					progress.setProgress((float) 2);
					closeConnection();
					/***********************finish the sending**********************/
					d.setStatus(finalstatus);
					d.setSenttimestamp(System.currentTimeMillis());
					resultList.add(d);
					this.publishProgress(progress);
					// Only AMRNB entries leave the queue after success. i-- keeps the entry that
					// slides into slot i from being skipped.
					if (d.getSamplerate() == GlobalSettings.Samplerate.AMRNB)
					{
						/***********************remove the dictation from the send queue**********************/
						HTTPSender.tosend.Remove(i);
						i--;
					}
				}
			} catch (SendError e)
			{
				exception = e;
			} catch (IOException e){
				// Wraps I/O failures as a connection error. An AMRNB dictation is also dropped
				// from the queue at its index.
				exception = new SendError(R.string.send_http_connection_error,e);
				//Delete the dictation from the sender queue,because of the exception
				if (d.getSamplerate() == GlobalSettings.Samplerate.AMRNB)
				{
					HTTPSender.tosend.Remove(i);
				}
			} catch(BadPaddingException e){
				exception = new SendError(R.string.send_http_encryption_error,e);
			} catch (NoSuchAlgorithmException e) {
				exception = new SendError(R.string.send_http_encryption_error,e);
			} catch (NoSuchPaddingException e) {
				exception = new SendError(R.string.send_http_encryption_error,e);
			} catch (InvalidKeyException e) {
				exception = new SendError(R.string.send_http_encryption_error,e);
			} catch (IllegalBlockSizeException e) {
				exception = new SendError(R.string.send_http_encryption_error,e);
			}
			finally
			{
				// Rolls the failed dictation back to SENT_QUEUE and clears the current-send marker
				// so deletes work again. Publishes the error text, then spins 100 ms.
				if (exception != null)
				{
					d.setStatus(Dictation.Status.SENT_QUEUE);
					ActuleSendDictate = null;
					progress.setProgress(0);
					progress.setMessage(exception.getStringID());
					this.publishProgress(progress);
					long currentTimeMillis = System.currentTimeMillis();
					while (System.currentTimeMillis() - currentTimeMillis < 100)
					{
						// nothing
					}
				}
			}
			// Runs after a normal end or a caught error, lifting the device lock.
			if(PhilipsTabHost.JWD_Device()){
				((SaUmsManager) context.getSystemService(SA_UMS_SERVICE_DES)).SpeechAir_allowMSC(prohibitID_HTTPSender);
			}
			wResult.resultDictations = resultList;
			return wResult;
		}



		/**
		 * Each call replaces connection and out, so the previous request must be finished with
		 * closeConnection first. getOutputStream opens the link within the 10 s connect timeout.
		 */
		private void prepareConnection() throws MalformedURLException,
				IOException
		{
			URL connectURL = new URL(this.url);
			connection = (HttpURLConnection) connectURL.openConnection();
			connection.setDoOutput(true);
			connection.setConnectTimeout(10000);
			connection.setRequestMethod("POST");
			connection.setRequestProperty("Connection", "Keep-Alive");
			connection.setRequestProperty("Content-Type",
					"multipart/form-data; boundary=" + boundary);
			out = new DataOutputStream(connection.getOutputStream());
		}

		/**
		 * getResponseCode sends the request and waits. Anything but 200 disconnects and throws.
		 * Only the first body line is read; lines starting Code1, Code2 or Code3 each map to their
		 * own error message.
		 */
		private void closeConnection() throws IOException
		{
			
			if(out != null) {
				out.flush();
			}
			
			if (connection.getResponseCode() != HttpURLConnection.HTTP_OK)
			{
				connection.disconnect();
				throw new SendError(R.string.send_http_connection_error);
			}

			String line = "";
			BufferedReader reader = null;
			try
			{
				reader = new BufferedReader(
						new InputStreamReader(connection.getInputStream()));
				line = reader.readLine();
			} finally
			{
				if (reader != null)
				{
					reader.close();
				}
				connection.disconnect();
			}
			// an empty response body gives no line
			if (line == null)
			{
				line = "";
			}

			if (line.startsWith("Code1"))
			{
				throw new SendError(R.string.send_http_error_code1);
			}
			if (line.startsWith("Code2"))
			{
				throw new SendError(R.string.send_http_error_code2);
			}
			if (line.startsWith("Code3"))
			{
				throw new SendError(R.string.send_http_error_code3);
			}

			connection.disconnect();
		}

		/**
		 * Keeps ASCII letters, digits, '-', '_' and '.', spells out German umlauts and ß, and
		 * turns every other character into '_'. Example: Übung 1.wav becomes Uebung_1.wav.
		 */
		private String getReneEncoding(String str)
		{
			StringBuilder result = new StringBuilder(str.length());
			char[] charArray = str.toCharArray();
			for (char c : charArray)
			{
				if (c >= 'a' && c <= 'z' || c >= 'A' && c <= 'Z'
						|| c >= '0' && c <= '9' || c == '-' || c == '_'
						|| c == '.')
					result.append(c);
				else
					switch (c)
					{
						case '\u00c4':
							result.append("Ae");
							break;
						case '\u00d6':
							result.append("Oe");
							break;
						case '\u00dc':
							result.append("Ue");
							break;
						case '\u00e4':
							result.append("ae");
							break;
						case '\u00f6':
							result.append("oe");
							break;
						case '\u00fc':
							result.append("ue");
							break;
						case '\u00df':
							result.append("ss");
							break;
						default:
							result.append("_");
					}
			}
			return result.toString();
		}

		/**
		 * Posts the file as separate requests of up to 1048576 bytes each, every one carrying
		 * username, password and a part named fileName.partN with N starting at 1. Each response
		 * is checked before the next chunk.
		 */
		private void sendFileToMobileServer(File file, String fileName,
											ProgressIndicator progress) throws IOException
		{
			int minimumBuffer = 1048576;
			byte[] buffer = new byte[minimumBuffer]; // A buffer data object
			// Missing or empty files send nothing and leave total_parts and the caller's open
			// connection as they were.
			if (!file.exists() || file.length() == 0)
			{
				return;
			}
			if (progress != null)
			{
				progress.setProgress(0);
				this.publishProgress(progress);
			}

			// Example: a 2.5 MiB file gives 2 by integer division plus 1 for the remainder, so 3
			// parts.
			double total_len = file.length() / minimumBuffer;
			if ((file.length() % minimumBuffer) > 0)
			{
				total_len++;
			}

			total_parts = (long) total_len;

			FileInputStream fileInputStream = new FileInputStream(file);
			try {

			int progress_cnt = 0;
			for (int cnt = 0; cnt < total_len; cnt++)
			{
				// Progress is published only when the whole percentage rises. For 3 parts that
				// happens at chunk 1 (0.67) and chunk 2 (1.33), then 2 at the end.
				int actProgress = (int) ((cnt * 100) / total_len);
				if (actProgress > progress_cnt)
				{
					if (progress != null)
					{
						progress.setProgress(2 * (float) cnt
								/ (float) total_len);
						this.publishProgress(progress);
					}
					progress_cnt = actProgress;
				}

				// break loop if "transfer aborted" button pressed
				if (breaktransfer)
				{
					// After a break, progress is still set to 2. Only the audio step checks the
					// flag on return.
					break;
				}

				String cnt_str = "" + (cnt + 1);
				out.writeBytes("--" + boundary + newline);
				String cur_fileName = fileName;
				out.writeBytes("Content-Disposition: form-data; name=\"username\""
						+ newline + newline);
				out.writeBytes(this.username);
				out.writeBytes(newline + "--" + boundary + newline);
				out.writeBytes("Content-Disposition: form-data; name=\"password\""
						+ newline + newline);
				out.writeBytes(this.pwd);
				out.writeBytes(newline + "--" + boundary + newline);
				out.writeBytes("Content-Disposition: form-data; name=\"bytes\"; filename=\""
						+ getReneEncoding(cur_fileName + ".part" + cnt_str)
						+ "\"" + newline);
				out.writeBytes("Content-Type: "
						+ "application/octet-stream" + newline + newline);
				int readed = 0;
				// The last part carries the remainder of the file.
				readed = fileInputStream.read(buffer, 0, minimumBuffer);
				out.write(buffer, 0, readed);
				out.writeBytes(newline + "--" + boundary + "--" + newline);
				// Finishes this chunk's request, then opens the next one. The connection opened
				// after the last chunk is left for the caller to close.
				closeConnection();
				prepareConnection();
			}
			if (progress != null)
			{
				progress.setProgress(2);
				this.publishProgress(progress);
			}

			} finally {
				fileInputStream.close();
			}
		}

		/**
		 * Uses the same credential parts as the chunks. The part name is the encoded base name
		 * passed through Helper.removeExtension with .xml appended. XMLMapper writes the body
		 * straight into the open stream.
		 */
		private void sendDictationXMLToMobileServer(Dictation dik,
													String attfile_name) throws IOException
		{
			out.writeBytes("--" + boundary + newline);
			out.writeBytes("Content-Disposition: form-data; name=\"username\""
					+ newline + newline);
			out.writeBytes(this.username);
			out.writeBytes(newline + "--" + boundary + newline);
			out.writeBytes("Content-Disposition: form-data; name=\"password\""
					+ newline + newline);
			out.writeBytes(this.pwd);
			out.writeBytes(newline + "--" + boundary + newline);
			out.writeBytes("Content-Disposition: form-data; name=\"bytes\"; filename=\""
					+ Helper.removeExtension(getReneEncoding(getBaseName(dik.getFile())))
					+ ".xml\"" + newline);
			out.writeBytes("Content-Type: " + "application/octet-stream"
					+ newline + newline);
			XMLMapper.toXML(context, dik, hub, attfile_name, out, total_parts);
			out.writeBytes(newline + "--" + boundary + "--" + newline);
		}

	}

	@Override
	public int getSendID() {
		return SendID;
	}

	/**
	 * Writes the shared static id, then patches the running result so the completion listener
	 * reports the new id.
	 */
	public void updateSendID(int id){
		this.SendID = id;
		if(wResult != null) {
			wResult.senderID = SendID;
		}
	}

	/**
	 * Spins until the task reports itself cancelled. Inside doInBackground, isCancelled is only
	 * checked during the network wait. Resetting httpthreadStarted makes later inserts wait for a
	 * new task.
	 */
	@Override
	public void cancel() throws SendError
	{
		sender.cancel(true);
		while(true){
			if(sender.isCancelled()){
				break;
			}
		}
		ActuleSendDictate = null;
		httpthreadStarted = false;
	}

	/**
	 * Returns the name of the input file; lastIndexOf("") is the length of
	 * the name, so nothing is cut off.
	 * 
	 * @param file
	 * @return
	 */
	private String getBaseName(File file)
	{
		// Example: rec1.wav comes back unchanged as rec1.wav.
		String name = file.getName();
		return name.substring(0, name.lastIndexOf(""));
	}

}
