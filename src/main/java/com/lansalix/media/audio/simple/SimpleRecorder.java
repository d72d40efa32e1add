/*
 * Records 16 kHz mono 16-bit audio from AudioRecord into a dictation file, either PCM WAV or DS2
 * (encrypted when the dictation has a key), while feeding a VisualizerView and an UpdateListener.
 * startRecording prepares Bluetooth SCO, the target file, its header or resume position, and a
 * worker thread that reads, encodes and writes buffers. A scheduled RecordLitener polls position
 * and free space and may call stopRecording. stopRecording halts capture, spins until the worker
 * has closed the file (recordingcloseBusy), then saves the dictation and releases resources. When
 * JWD_Device() is true, tilt picks the microphone and gain, and voice activation can suspend
 * writing.
 */
package com.lansalix.media.audio.simple;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorEventListener;
import android.hardware.SensorListener;
import android.hardware.SensorManager;
import android.media.AudioFormat;
import android.media.AudioManager;
import android.media.AudioRecord;
import android.media.MediaPlayer;
import android.media.MediaRecorder.AudioSource;
import android.os.StatFs;

import com.lansalix.R;
import com.lansalix.activities.PhilipsTabHost;
import com.lansalix.beans.Dictation;
import com.lansalix.beans.GlobalSettings;
import com.lansalix.data.Dictations;
import com.lansalix.data.Helper;
import com.lansalix.data.Settings;
import com.lansalix.exceptions.RecorderException;
import com.lansalix.media.audio.AudioFile;
import com.lansalix.media.audio.MediaService;
import com.lansalix.media.audio.Recorder;
import com.lansalix.media.audio.UpdateListener;
import com.lansalix.media.audio.VisualizerView;
import com.bramero.setmicgain.SetMicGain;
import com.bramero.switchmic.SwitchMic;

import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.RandomAccessFile;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.util.concurrent.ScheduledFuture;
import java.util.concurrent.ScheduledThreadPoolExecutor;
import java.util.concurrent.TimeUnit;

public class SimpleRecorder implements Recorder,SensorEventListener {

	/**
	 * At 16-bit mono this rate is 32000 bytes of PCM per second.
	 */
	private final static int RECORDER_SAMPLERATE = 16000;

	/**
	 * The two halves of the worker's double buffer; reads fill them alternately so the previous
	 * read can be encoded after the next one arrives.
	 */
	private volatile byte[] encdata1;
	private volatile byte[] encdata2;
	private ScheduledThreadPoolExecutor scheduler;
	private GlobalSettings gs;
	private ScheduledFuture<?> stopper;
	private RecordLitener listener;
	private MediaService runningon;

	/**
	 * DS2 block size in bytes; resume positions are aligned down to a multiple of it.
	 */
	private final int Ds2Block = 512;
	/**
	 * Bytes per encoded DS2 frame, used to convert stored length back to PCM bytes when resuming.
	 */
	private final int Ds2FrameLen = 56;
	/**
	 * The final flush encodes Ds2Block * (SwitchCut / Ds2Block) = 512 * 4 = 2048 bytes of the last
	 * pending buffer.
	 */
	private final int SwitchCut=2*1024; //2 KB cut
	/**
	 * Lower bound for the AudioRecord buffer; 5120 bytes is 2560 samples, 160 ms at 16 kHz.
	 */
	public final static int MaxRecordBuffer_Size=5120; //5KB RecordBuffer
	/**
	 * Derives device tilt from the accelerometer and switches microphone and gain between an
	 * on-desk and an in-hand setup.
	 */
	private final SensorListener sensorListener = new SensorListener() {
	    public void onSensorChanged(int sensor, float[] values) {
	    	float values_[] = values.clone();
	        // Magnitude of the acceleration vector, used to normalise the z component.
	        double norm_Of_g = Math.sqrt(values_[0] * values_[0] + values_[2] * values_[2]
	            + values_[1] * values_[1]);

	       // Normalize the accelerometer vector
	       if((norm_Of_g>9.0)&&(Math.abs(values_[2])>9.0)){
	    	   // When z alone carries gravity, dividing by |z| gives exactly ±1, keeping the acos
	    	   // argument in range; e.g. z = 9.8 with norm 9.9 becomes 9.8 / 9.8 = 1, i.e. 0
	    	   // degrees.
	    	   norm_Of_g=(Math.abs(values_[2]));
	       }
           values_[2] = (float) (values_[2] / norm_Of_g);
	        // 0 degrees when z points fully up, 180 when fully down.
	        int inclination = (int) Math.round((Math.toDegrees(Math.acos(values_[2]))));
	        // Moving average with weight 1/5; e.g. average 100 and a reading of 180 give 116.
	        averageValue = averageValue + ((inclination - averageValue) / 5);
	        // Needs the average above 170 and the countdown spent; after a reset to 5 the
	        // post-decrement passes 5,4,3,2,1,0, so the sixth reading switches, and later ones
	        // keep passing as the counter goes negative. Exactly 170 matches neither branch.
	        if (averageValue > 170 && (SensorHistorise--) <= 0) {
	        	 // Face-down setup: directivity 0 picks mic 3, anything else mic 1, both with the
	        	 // desk gain table.
	        	 if (GlobalSettings.getMicrophoneDirectivityOnDesk()==0) {
	        		selectMicrophone(3);
	 	   		 	setMicSensetivity(1);
				}else {
					 selectMicrophone(1);
					 setMicSensetivity(1);
				}
	        } else if (averageValue < 170)
	        {
	        	// Re-arms the countdown so going face-down again needs several averaged readings
	        	// above 170.
	        	SensorHistorise = 5;
	        	  // In-hand setup: directivity 1 picks mic 1, anything else mic 3, with the
	        	  // in-hand gain table.
	        	  if (GlobalSettings.getMicrophoneDirectivityInHand()==1) {
	        		  selectMicrophone(1);
	 	   		 	  setMicSensetivity(0);
				}else {
					 selectMicrophone(3);
					 setMicSensetivity(0);
				}
	        }

	    }

	    public void onAccuracyChanged(int sensor, int accuracy) {
	    }
	  };
	private AudioRecord audiorecorder;
	private RecordMode recmode;
	private RecordMode mode;
	/**
	 * Guards startRecording against re-entry and is cleared only at the very end of stopRecording.
	 */
	private volatile boolean isrecording = false;
	/**
	 * Ends the worker loop; cleared by stopRecording.
	 */
	private volatile boolean isrecordingthread = false;
	/**
	 * True from thread start until the worker has closed outFile; stopRecording spins on it.
	 */
	private volatile boolean recordingcloseBusy = false;
	private AudioFile audiofile;
	private long starttimer;
	private long nowtimer;
	private Dictation dictation;
	
	// Voice activation
  	private boolean VA_Active=false;
  	/**
  	 * While true, buffers are neither encoded nor written, but the view still gets samples.
  	 */
  	private boolean VA_pause=false;
  	/**
  	 * Voice activation threshold on the sample peak scale (0..32767).
  	 */
  	private int VA_Level;

	RandomAccessFile outFile = null;

	private Thread recordingThread = null;
	private int bufferSize = 0;
	/**
	 * Replaced by the audio file's header size on each start.
	 */
	public int HEADER_SIZE = 44;
	private VisualizerView view;
	/**
	 * Peak sample returned by view.updateView; read by voice activation and as noise level by
	 * RecordLitener.
	 */
	private int sDataMax = 0;
	private AudioRecord.OnRecordPositionUpdateListener posUpdateListener;
	private UpdateListener updatelistener;
	private MediaPlayer Record_Beep ;

	/**
	 * SelectedMic lets selectMicrophone skip repeated switches; SensorHistorise is the face-down
	 * countdown.
	 */
	private int SelectedMic,SensorHistorise;
    private SensorManager sensorManager;
    private float averageValue;
    
	/**
	 * Latch so the pause and resume messages are shown once per transition.
	 */
	public boolean Recpause;
    

    /**
     * Must be called before startRecording, which reads the dictation's file, format and metadata.
     */
    public void prepare(Dictation dictation)
    {
    	this.dictation=dictation;
    }
	private BroadcastReceiver scoReceiver;

	/**
	 * Registers a receiver for SCO state updates; releaseScoReceiver removes it on abort or stop
	 * if it is still there.
	 */
	private void verifyBluetoothSupport() {
		// The receiver unregisters itself once SCO reports connected. Until then it stays
		// registered, at the latest until recording stops.
		scoReceiver = new BroadcastReceiver() {
			@Override
			public void onReceive(Context context, Intent intent) {
				// Defaults to -1 when the extra is absent, which never equals the connected state.
				int status = intent.getIntExtra(AudioManager.EXTRA_SCO_AUDIO_STATE,
						-1);
				if (AudioManager.SCO_AUDIO_STATE_CONNECTED == status) {
					runningon.unregisterReceiver(this);
				}
			}
		};
		runningon.registerReceiver(scoReceiver, new IntentFilter(AudioManager.ACTION_SCO_AUDIO_STATE_UPDATED));
	}

	/**
	 * Unregistering a receiver that already removed itself throws IllegalArgumentException, so
	 * that is swallowed; nulling makes repeat calls do nothing.
	 */
	private void releaseScoReceiver() {
		if (scoReceiver != null) {
			try {
				runningon.unregisterReceiver(scoReceiver);
			} catch (IllegalArgumentException e) {
			}
			scoReceiver = null;
		}
	}
	
	

	// seconds
	public Integer getRemainingSec() {
		// Bytes per second from frames per second times frame size; the method returns null when
		// that is zero, so callers treat null as unknown.
		int usedbyte = audiofile.getFPS() * audiofile.getFramesize();
		StatFs stat = new StatFs(dictation.getFile().getParentFile()
				.getAbsolutePath());
		// Free space is capped at Integer.MAX_VALUE to fit an int.
		int freebyte = (int) (Math.min(((long) stat.getAvailableBlocks())
				* ((long) stat.getBlockSize()), Integer.MAX_VALUE));
		if (usedbyte == 0)
			return null;
		// e.g. 100,000,000 free bytes at 32000 bytes/s gives 3125 s; 3125 * 1800 = 5,625,000 is
		// below the free bytes, so 3125 is returned.
		int ret = freebyte / usedbyte;
		if (freebyte < (ret * 60 * 30))
			ret = 0;
		return ret;
	}

	/**
	 * A one-thread scheduler runs RecordLitener during recording.
	 */
	public SimpleRecorder(MediaService runningon) {
		 gs=Settings.getSettings(runningon).getGlobalSettingsDAO().getGlobalSettings();
		this.runningon = runningon;
		listener = new RecordLitener();
		scheduler = new ScheduledThreadPoolExecutor(1);
	}

	// -----------
	// Start Microfon Gain
	// -----------

	private void setMicSensetivity (int position)
	{
 		 // Position 0 is the in-hand table (17, 25, 29), any other the desk table (24, 28, 31),
 		 // indexed by sensitivity 0, 1 or any other value.
 		 if (position==0)		{
				if(GlobalSettings.getMicrophoneSensitivity()==0)
				{
					this.selectMicrophoneGain(17);
				}else if (GlobalSettings.getMicrophoneSensitivity()==1)
				{
					this.selectMicrophoneGain(25);
				}else {
					this.selectMicrophoneGain(29);
				}		 
		 }else {
			 
				if(GlobalSettings.getMicrophoneSensitivity()==0)
				{
					this.selectMicrophoneGain(24);
				}else if (GlobalSettings.getMicrophoneSensitivity()==1)
				{
					this.selectMicrophoneGain(28);
				}else{
					this.selectMicrophoneGain(31);
				}		 	 
		 }
	}
	@Override
	public void startRecording(int selectpos, RecordMode recmode) {
		// Synchronised with stop and the marker calls; a second start while recording does
		// nothing.
		synchronized (this) {
			if (isrecording)
				return;
			// RecordNotify blocks for up to 375 ms, so the beep ends before capture begins.
			if (GlobalSettings.getRecBeep()) {
				RecordNotify();
			}
  		
			//PhilipsTabHost
				if(PhilipsTabHost.JWD_Device())
				{  
					if(GlobalSettings.getVA())
					   	 VA_Active=true;
					  else 
						 VA_Active=false;
					  
					//Start Gain Settings
					  this.setMicSensetivity(0);
				
				    // Uses the legacy sensor API with sensorListener; SensorHistorise 0 lets the
				    // first face-down average switch at once, and SelectedMic 0 makes the first
				    // selectMicrophone call always apply.
				    sensorManager = (SensorManager) runningon.getSystemService(Context.SENSOR_SERVICE);
			        sensorManager.getDefaultSensor(Sensor.TYPE_ACCELEROMETER);
			        sensorManager.registerListener(sensorListener, SensorManager.SENSOR_ACCELEROMETER, 
			        SensorManager.SENSOR_DELAY_NORMAL);
			        SensorHistorise = 0;
			        SelectedMic = 0;
			    }
			     
			// Threshold as a percentage of full scale; e.g. 10 gives 3276.
			VA_Level = (int) (32767.0 * (GlobalSettings.getVA_Level() / 100.0F));
			VA_pause=false;
			Recpause=false;
		 
			AudioManager am =  (AudioManager) runningon.getSystemService(Context.AUDIO_SERVICE);
			// The receiver is registered before SCO is requested, so both the abort path below and
			// stopRecording must release it.
			verifyBluetoothSupport();
			
				try {
					am.startBluetoothSco();
				} catch (NullPointerException e) {}
			
			// 0: PCM wave, otherwise DS2
			if (dictation.getDictationAudioFormat() == 0)
				audiofile = new PCMWAVFile(dictation.getFile());
			else {
				// Encryption is used only when enabled and a key is present; otherwise the DS2
				// file is written plain.
				if (dictation.getUseEncryption()
						&& dictation.getEncryptionKey() != null)
					audiofile = new PCMDS2File(dictation.getFile(), recmode,
							dictation.getEncryptionKey().getBytes(),
							dictation.getEncryptionSalt());
				else
					audiofile = new PCMDS2File(dictation.getFile(), recmode,
							null, null);
			}

			HEADER_SIZE = audiofile.getHeadersize();
			// Zero seconds left aborts: undoes file, temp file, sensor, SCO and receiver setup,
			// then throws; null (unknown rate) does not abort.
			if (getRemainingSec()==0) {
				audiofile.finish();
				runningon.revertTmpFile();
				if(PhilipsTabHost.JWD_Device())
					sensorManager.unregisterListener(sensorListener);
				am.stopBluetoothSco();
				releaseScoReceiver();
				throw new RecorderException(
						R.string.recorder_simple_error_probablyfull);
			}
			// audio format here
			bufferSize = AudioRecord.getMinBufferSize(RECORDER_SAMPLERATE,
					AudioFormat.CHANNEL_IN_MONO,
					AudioFormat.ENCODING_PCM_16BIT);
			// Raised to at least 5120 bytes; this size also sets the polling period below.
			if (bufferSize < MaxRecordBuffer_Size)
				bufferSize = MaxRecordBuffer_Size;

			audiorecorder = new AudioRecord(AudioSource.DEFAULT,
					RECORDER_SAMPLERATE, AudioFormat.CHANNEL_IN_MONO,
					AudioFormat.ENCODING_PCM_16BIT, bufferSize);
		

			// DS2 start positions are rounded down to a multiple of 16, e.g. 1000 becomes 992.
			if (dictation.getDictationAudioFormat() == 1)
				selectpos = selectpos / 16 * 16;
			if (view != null)
				audiofile.setOnProgressListener(view);

			// prepare returns the working file, which outFile opens; stopRecording later calls
			// revertTmpFile on the service.
			String tmppath = audiofile.prepare(selectpos, recmode)
					.getAbsolutePath();

			// Byte offset of the start position, clamped to the current file length.
			long filepos = audiofile.filePositioninByte(selectpos);
			long len = filepos;
			if (len > dictation.getFile().length())
				len = dictation.getFile().length();
			long q1 = 0;
			int q2 = 0;

			// DS2: align to the start of the block, q2 is the offset inside it
			if (dictation.getDictationAudioFormat() == 1) {
				// e.g. len 1300 gives q1 = 2, q2 = 276 and len 1024: writing restarts at the block
				// start and q2 bytes of that block are re-primed below.
				q1 = (len / Ds2Block);
				q2 = (int) (len - (q1 * Ds2Block));
				q1 = (len / Ds2Block);
				len = q1 * Ds2Block;
			}

			try {
				outFile = new RandomAccessFile(tmppath, "rw");
				// A file no longer than its header counts as new: a fresh header is written and
				// the view starts empty in OVERRIDE mode.
				if (dictation.getFile().length() <= HEADER_SIZE) {
					String bkey = dictation.bcString;
					PackageInfo packageinfo = null;
					try {
						packageinfo = runningon.getPackageManager()
								.getPackageInfo(runningon.getPackageName(), 0);
					} catch (PackageManager.NameNotFoundException e) {
						e.printStackTrace();
					}

					String tmp = String.valueOf(packageinfo.versionCode);
					StringBuilder builder = new StringBuilder();
					// Left-pads the version code with zeros to four digits, e.g. 37 becomes
					// "0037".
					while (builder.length() + tmp.length() < 4) {
						builder.append('0');
					}
					String Version = (builder.append(packageinfo.versionCode))
							.toString();
					if (outFile != null)
						audiofile.generateDs2FileHeader(outFile, tmppath,
								dictation.getAutor().getName(), dictation
										.getWorktype().getName(), dictation
										.getCategory().getName(), dictation
										.getDelivery().getName(), bkey, Version);
					view.initEmptyWaveform(dictation);
					view.initUpdateview(RecordMode.OVERRIDE, 0, 0);
					PCMDS2File.setRestLastBlock(0);
				} else {
					// Audio bytes before the position minus 6 per full block and 6 more for a
					// partial one; e.g. 1100 gives cblock 2 and 1100 - 18 = 1082, and for DS2 1082
					// / 56 = 19 frames, 19 * 512 = 9728.
					long maxLen = filepos - HEADER_SIZE;
					if (maxLen > 0) {
						long cblock = maxLen / Ds2Block;
						maxLen -= cblock * 6 + ((cblock * Ds2Block) < maxLen ? 6 : 0);
					}
					if (dictation.getDictationAudioFormat() == 1) {
						maxLen = maxLen / Ds2FrameLen;
						maxLen = maxLen * Ds2Block;
					}

					view.initUpdateview(recmode, maxLen, 0);
					try {
						// After loading the header and seeking to the aligned start, DS2 re-primes
						// the encoder with the q2 bytes, subtracts them from the new length and
						// seeks back because priming moves the pointer.
						audiofile.loadHeader(outFile);
						outFile.seek(len);
						if (dictation.getDictationAudioFormat() == 1) {
							audiofile.initailEncoderBlock(outFile, q2);
							audiofile.updatenewrecordlength((int) (-1 * q2));
							outFile.seek(len);
						}
					} catch (IOException e1) {
						e1.printStackTrace();
					}
				}
			} catch (FileNotFoundException e) {
				e.printStackTrace();
			}
			sDataMax = 0;
			nowtimer = 0;
			this.recmode = recmode;

			view.SetmeasuredViewfinish( false);
			// Worker: reads, encodes and writes until stopped, then flushes and closes outFile and
			// clears recordingcloseBusy on every path.
			recordingThread = new Thread(new Runnable() {
				public void run() {
					// Raw bytes of one read, and the same samples as shorts for the view.
					byte data[] = new byte[bufferSize];
      				short eData[]=new short[data.length/2];
					// Insert mode prepares its insert state before capture begins.
					if (recmode == RecordMode.INSERT)
					{
						audiofile.ResetstartInsert();
						try {
							audiofile.copyInsertRest(outFile);
						} catch (IOException e) {
							e.printStackTrace();
						}
					}
				
					try {
						audiorecorder.startRecording();
					} catch (IllegalStateException e) {
						e.printStackTrace();
					}
					// isrecording is set before the worker thread starts, so a stop issued
					// before this point ends the loop at once.
					starttimer = System.currentTimeMillis();
					// With no open file the loop is skipped and only the busy flag is cleared.
					if (outFile != null) {
						int anzahl = 0;
						int position = 0;
						boolean first=false;
						byte[] out;
						// double buffered: each buffer is encoded one read later
						while (isrecording && isrecordingthread) {
							out = null;
							anzahl = audiorecorder.read(data, 0, bufferSize);
							// Only reads that fill the whole buffer are used; shorter reads are
							// dropped.
							if (anzahl == bufferSize) {
										// Trace: read 1 fills encdata1 and sets first; read 2
										// fills encdata2, position becomes 0 and encdata1 (the
										// older one) is encoded.
										if (position == 0) {
												encdata1 = data.clone();
										} else {
												encdata2 = data.clone();
											 }
									    position ++;
										position %=2;
										if(first) {
											if(position==0) {
												 if (!VA_pause)
													 out =	audiofile.Encode(encdata1);
												 // Samples are little-endian 16-bit, converted to
												 // shorts for drawing.
												 ByteBuffer.wrap(encdata1).order(ByteOrder.LITTLE_ENDIAN).asShortBuffer().get(eData);
											}else {
												 if (!VA_pause)
													 out =	audiofile.Encode(encdata2);
												 ByteBuffer.wrap(encdata2).order(ByteOrder.LITTLE_ENDIAN).asShortBuffer().get(eData);
											}
											 // Paused audio is drawn as inactive; the returned
											 // peak feeds voice activation.
											 sDataMax = view.updateView(eData, anzahl, !VA_pause);
											 nowtimer = (System.currentTimeMillis() - starttimer);
											
											// Markers, writes and the insert copy happen only
											// while not voice-paused.
											if(!VA_pause)
											{	if (recmode == RecordMode.INSERT)
												   view.checkIfShiftIndexMarker(audiofile
														.getinsertpartInMsec());
												else if (recmode == RecordMode.OVERRIDE)
												   view.checkIfIndexMarkerOverride(audiofile.getCurrentPosInMsec());
 											
												try {
													if (out != null) {
														audiofile.updatenewrecordlength(out.length);
														outFile.write(out, 0, out.length);
														if (dictation.getDictationAudioFormat() == 1 && recmode != RecordMode.INSERT) {
															// For DS2 outside insert mode, reaching the end of
															// the file clears the stored rest of the last block.
															if (outFile.getFilePointer() >= outFile.length())
																PCMDS2File.setRestLastBlock(0);
														}
													}
													if (recmode == RecordMode.INSERT) {
														audiofile.copyInsertRest(outFile);
													}
												} catch (IOException e) {
													e.printStackTrace();
												}
											}
										}else first=true;
    											  // Pauses after more than 2200 ms since the last
    											  // buffer peaking at or above VA_Level; a loud buffer
    											  // restarts that timer and resumes.
    											  if(VA_Active) {
												if (sDataMax < VA_Level) {
													if (nowtimer > 2200) {
														VA_pause = true;
													} else
														VA_pause = false;
												} else {
													starttimer = System.currentTimeMillis();
													VA_pause = false; 
													}
											}else {
												 VA_pause = false; 
										   }
									     }
							}
						// After the loop one more increment selects the buffer not yet encoded;
						// only its first 2048 bytes are encoded and drawn.
						if (first) {
	 								  position ++;
									  position %=2;

								    byte data2[] = new byte[Ds2Block * (SwitchCut/Ds2Block)];
									out = null;
									 if(!VA_pause)
									{
										if(position==0)
										{
											 System.arraycopy(encdata1, 0, data2, 0, data2.length);
										     out =	audiofile.Encode(data2);
										}else {
											 System.arraycopy(encdata2, 0, data2, 0, data2.length);
											 out =	audiofile.Encode(data2);
										}

										short qData[]=new short[data2.length/2];
										ByteBuffer.wrap(data2).order(ByteOrder.LITTLE_ENDIAN).asShortBuffer().get(qData);
									    view.updateView(qData, data2.length , !VA_pause);
										if (recmode == RecordMode.INSERT)
											view.checkIfShiftIndexMarker(audiofile.getinsertpartInMsec());
										else if (recmode == RecordMode.OVERRIDE)
											view.checkIfIndexMarkerOverride(audiofile.getCurrentPosInMsec());
									 }
							 try {
								if (out != null){
        							 audiofile.updatenewrecordlength(out.length);
									outFile.write(out, 0, out.length);
 								 }
								// DS2 needs finishEncode to emit what the encoder still holds.
								if (dictation.getDictationAudioFormat() == 1) {
									byte[] tmpendencode = audiofile.finishEncode(outFile);
									if (tmpendencode != null) {
										audiofile.updatenewrecordlength(tmpendencode.length);
										outFile.write(tmpendencode, 0, tmpendencode.length);
									}
								}
							} catch (IOException e) {
								e.printStackTrace();
							} finally {
								try {
									outFile.close();
								} catch (IOException e) {
									e.printStackTrace();
								}
								recordingcloseBusy = false;
							}
						} else {
							try {
								outFile.close();
							} catch (IOException e) {
								e.printStackTrace();
							}
							recordingcloseBusy = false;
						}
					} else {
						recordingcloseBusy = false;
					}
				}
				}, "AudioRecorder Thread");
			// Flags are set before the thread starts so its loop condition holds from the first
			// read.
			isrecording = true;
			isrecordingthread = true;
			recordingcloseBusy = true;
			recordingThread.start();
			mode = recmode;
			if (updatelistener != null)
				updatelistener.started();
			listener.reset();
			// Period is bufferSize / 50 ms, e.g. 5120 gives 102 ms.
			stopper = scheduler.scheduleAtFixedRate(listener, bufferSize / 5/10, // it is in milli
					// seconds
					bufferSize / 5/10, // it is in milli seconds
					TimeUnit.MILLISECONDS);
		}
	}

	@Override
	public synchronized void pauseRecording() {
		// Pausing is a full stop; resuming starts a new recording at a position.
		stopRecording();
	}

	public synchronized void set_clear_VisualizerIndexMarker() {
		if (view == null)
			return;

		if (!isrecording)
			return;
		view.set_clear_IndexMarkte(audiofile.getCurrentPosInMsec());
	}

	public synchronized boolean isNearIndex() {
		if (view == null)
			return false;

		if (!isrecording)
			return false;

		return view.near_IndexMarker(audiofile.getCurrentPosInMsec());
	}

	/**
	 * Length is clamped to int; waveform and markers come from the view, and the save runs on its
	 * own thread.
	 */
	public void saveFileInfo(long len) {
		dictation.setDictTime((int) Math.min(len, Integer.MAX_VALUE));
		dictation.setWaveform(view.getDrawWaveform());
		dictation.setIndexMarker(view.getWaveformIndexMarkers());
		new Thread(new Runnable() {
			@Override
			public void run() {
				Dictations.getInstance(runningon).saveDictation(dictation);
			}
		}).start();
	}

	public synchronized void stopRecording() {
		// Not recording: only refreshes the view.
		if (!isrecording) {
			view.soundFileLoaded();
			return;
		}

		// Order matters: capture and the loop are stopped, polling and the sensor removed, then
		// the busy wait ensures the worker closed the file before lengths are read and the file
		// finished.
		audiorecorder.stop();// exit Thread loop
		recordingThread.interrupt();
		isrecordingthread = false;
		stopper.cancel(false);
		scheduler.remove(listener);
		//PhilipsTabHost
		if(PhilipsTabHost.JWD_Device())
		    sensorManager.unregisterListener(sensorListener);
		audiorecorder.release();
		while (recordingcloseBusy) {
		}
		// Position is read before finish, then reported with the final length.
		int pos = audiofile.getCurrentPosInMsec();
		view.endUpdateView();
		saveFileInfo(audiofile.getLengthInMsec());
		audiofile.finish();
		mode = null;
		
		if (updatelistener != null)
			updatelistener.stopped(pos, audiofile.getLengthInMsec());
		if (view != null)
			view.setMaxMSec((int) audiofile.getLengthInMsec());
		
		AudioManager am =  (AudioManager) runningon.getSystemService(Context.AUDIO_SERVICE);
		am.stopBluetoothSco();
		releaseScoReceiver();
		runningon.revertTmpFile();
		stopRecording2();
		view.finishDrawSoundFile();
		// Cleared last, so a new start is refused until teardown is complete.
		isrecording = false;
	}

	@Override
	public boolean isRecording() {
		return isrecording;
	}

	@Override
	public boolean isRecordingthread() {
		return isrecordingthread;
	}

	public VisualizerView getRecordingview() {
		return view;
	}

	@Override
	public RecordMode getRecordMode() {
		return mode;
	}

	@Override
	public void setVisualizerView(VisualizerView view) {
		this.view = view;
		if (audiofile != null) {
			audiofile.setOnProgressListener(view);

		} else
			audiofile = null;
	}

	@Override
	public void onUpdateCallbackListener(UpdateListener listener) {
		this.updatelistener = listener;
	}

	private void stopRecording2() {
		recordingThread = null;
	}

	/**
	 * Values are read but not used; microphone switching is done by sensorListener.
	 */
	public void onSensorChanged(SensorEvent event) {
		float x = event.values[0];
		float y = event.values[1];
		float z = event.values[2];
	}

	@Override
	public void onAccuracyChanged(Sensor sensor, int accuracy) {
	}
	
	/**
	 * Periodic poll: detects stalled recording, shows voice-pause messages, enforces free space
	 * and pushes progress to the listener and view.
	 */
	private class RecordLitener implements Runnable {
		private int unchangedcound = 0;
		private int lastpos = 0;
		private long lastlength = 0;
		private Integer remainingsec = null;

		public void reset() {
			remainingsec = null;
			lastpos = 0;
			unchangedcound = 0;
		}

		@Override
		public void run() {
			final int pos = audiofile.getCurrentPosInMsec();
			final long length = audiofile.getLengthInMsec();
			// Peak scaled down by 320, e.g. 32767 gives 102.
			final int noiselevel = sDataMax / 320;
			// Counts polls with unchanged position and length while not voice-paused; more than 20
			// (about 2.1 s at 102 ms) stops with the probably-full message.
			if (lastpos == pos && lastlength == length&& !VA_pause)
				unchangedcound++;
			else {
				unchangedcound = 0;
				lastpos = pos;
				lastlength = length;
			}

			if (unchangedcound > 20) {
				stopRecording();
				if (updatelistener != null)
					updatelistener.showMessage(R.string.recorder_simple_error_probablyfull , Helper.getRecordingTime(getRemainingSec() * 1000));
			}
			
			// Shown once when voice pause begins; Recpause latches it until the resume message.
			if(VA_pause&&!Recpause&&updatelistener!=null) {
				updatelistener .showMessage(R.string.recorder_pause, Helper.getRecordingTime(getRemainingSec()*1000));
 				Recpause=true;
				  view.finishDrawSoundFile();
			}
			
			
			if(!VA_pause&&Recpause&&updatelistener!=null) {
  				updatelistener .showMessage(R.string.stoprecorder_pause, Helper.getRecordingTime(getRemainingSec()*1000));
				Recpause = false;
			}
			
			// Null remaining time skips the space check.
			remainingsec = getRemainingSec();
			// remaining 30 mins, stop
			if (remainingsec!=null&&remainingsec < 30 * 60) {
				if (updatelistener != null)
					updatelistener.showMessage(R.string.recorder_simple_warning_fewspace, Helper.getRecordingTime(remainingsec*1000));
				stopRecording();
			}

			if (updatelistener != null)
				updatelistener.update(pos, length, noiselevel);
			if (view != null) {
				view.updateView(pos);
				view.setMaxMSec((int) length);
			}
		}
	}

	/**
	 * When JWD_Device() is true, raises music volume to maximum for the beep, then restores it and
	 * a silent ringer mode; waits for completion or 375 ms.
	 */
	public void RecordNotify() {
		long timeout = 375;
		long starttime = System.currentTimeMillis();
		final boolean waitfor[] = { true };

		 AudioManager amng = null;
		 boolean waspause = false;
		 int cvolume = 0;
		 if(PhilipsTabHost.JWD_Device()) {
								amng=	(AudioManager) 		runningon.getSystemService(Context.AUDIO_SERVICE);
								waspause = (amng.getRingerMode() == AudioManager.RINGER_MODE_SILENT);
								cvolume = amng.getStreamVolume(AudioManager.STREAM_MUSIC);
								int mvolume = amng
										.getStreamMaxVolume(AudioManager.STREAM_MUSIC);
								amng.setStreamVolume(AudioManager.STREAM_MUSIC, mvolume, 0);
			     }
		Record_Beep = MediaPlayer.create(runningon, R.raw.record_beep);
		Record_Beep.start();
		Record_Beep.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
			@Override
			public void onCompletion(MediaPlayer player) {
				waitfor[0] = false;
			}
		});
		// wait until the beep is done, at most timeout ms
		while(waitfor[0])
		{
			// Spins until the completion callback clears the flag or the timeout passes.
			if(((System.currentTimeMillis() - starttime) < timeout))continue;
			break;
		}
		Record_Beep.stop();
		Record_Beep.release();
		
		if(PhilipsTabHost.JWD_Device())
		{
								amng.setStreamVolume(AudioManager.STREAM_MUSIC, cvolume, 0);
								if (waspause)
									amng.setRingerMode(AudioManager.RINGER_MODE_SILENT);
		}
	     
	}

void selectMicrophoneGain(int position) {
 		    
	   // Gain is applied only when JWD_Device() is true and the position is within 0..31.
	   if(!PhilipsTabHost.JWD_Device())
			   return;
	   
	   if (position < 0 || position > 31) return;
		 	SetMicGain.setGainValue(runningon, position);
		 	  
 }
	
	void selectMicrophone(int position){
	// Only 1 selects mic 1; any other value selects mic 3, but the value passed is stored for the
	// repeat check.
	if (SelectedMic==position) return;
	
	if(position==1)
		SwitchMic.switchMicTo(runningon, 1);
	 else
		 SwitchMic.switchMicTo(runningon, 3);
	SelectedMic=position;
	}
	
}
