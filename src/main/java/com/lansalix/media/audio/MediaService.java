/*
 * Bound Android service base sharing one Dictation between subclass-supplied Player and Recorder.
 * While bound it listens to phone call state and stops active playback or recording when a call
 * rings, remembering that in a flag. It can also move the dictation's file to a temp working file
 * and back.
 */
package com.lansalix.media.audio;

import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.media.AudioTrack;
import android.os.Binder;
import android.os.IBinder;
import android.telephony.PhoneStateListener;
import android.telephony.TelephonyManager;

import com.lansalix.R;
import com.lansalix.beans.Dictation;
import com.lansalix.exceptions.StorageException;
import com.lansalix.media.FileHelper;

import java.io.File;
import java.io.IOException;

public abstract class MediaService extends Service implements AudioTrack.OnPlaybackPositionUpdateListener {
	private final IBinder binder = new LocalBinder();
	private TeleListener teleListener;
	/**
	 * Set when a ringing call stops playback or recording; read and optionally cleared by
	 * wasInterrupted.
	 */
	private boolean interrupted = false;
	
	public class LocalBinder extends Binder {
		public MediaService getService(){
	    	return MediaService.this;
	    }
	}
	
	/**
	 * With resetAfter the flag is cleared, so later calls report false until the next
	 * interruption.
	 */
	public boolean wasInterrupted(boolean resetAfter){
		if (interrupted){
			if (resetAfter){
				interrupted = false;
			}
			return true;
		} else {
			return false;
		}
	}
	
	private Dictation dictation;
	/**
	 * Working file the dictation's file was moved to; null until getTmpFile and again after
	 * revertTmpFile.
	 */
	protected File tmpfile;
	


	public abstract Player getPlayer();
	public abstract Recorder getRecorder();
	
	public Dictation getDictation() {
		return dictation;
	}
	
	public void setDictation(Dictation dictation){
		this.dictation = dictation;
	}
	
	/**
	 * Re-prepares player and recorder with the current dictation, skipping whichever is active.
	 */
	public void reset(){
		if (!getPlayer().isPlaying()){
			getPlayer().prepare(dictation);
		}
		if (!getRecorder().isRecording()){
			getRecorder().prepare(dictation);
		}
	}

	
	@Override
	public IBinder onBind(Intent i) {
		// The listener is registered once per instance however often clients bind; onDestroy
		// unregisters it.
		if (teleListener == null) {
			teleListener = new TeleListener();
			((TelephonyManager) getSystemService(Context.TELEPHONY_SERVICE))
				.listen(teleListener, PhoneStateListener.LISTEN_CALL_STATE);
		}
		return binder;
	}
	
	@Override
	public void onDestroy() {
		if (teleListener != null) {
			((TelephonyManager) getSystemService(Context.TELEPHONY_SERVICE))
				.listen(teleListener, PhoneStateListener.LISTEN_NONE);
			teleListener = null;
		}
		super.onDestroy();
	}
	
	protected class TeleListener extends PhoneStateListener{
		@Override
		public void onCallStateChanged(int state, String incomingNumber) {
			super.onCallStateChanged(state, incomingNumber);
			switch (state){
			case TelephonyManager.CALL_STATE_IDLE:
				break;
			case TelephonyManager.CALL_STATE_OFFHOOK:
				break;
			// Only ringing acts; offhook and idle leave playback and recording running.
			case TelephonyManager.CALL_STATE_RINGING:
				if (getPlayer().isPlaying()){
					interrupted = true;
					getPlayer().stopPlayback();
				}
				if (getRecorder().isRecording()){
					interrupted = true;
					getRecorder().stopRecording();
				}
				break;
			default:
				break;
			}
		}
	}
	
	public File getTmpFile() {
		// Creates the working file on first use; returns null while no dictation is set.
		if (tmpfile == null) {
			prepareTmpFile();
		}
		return tmpfile;
	}
	
	public void revertTmpFile(){
		revertFile();
	}

	private void prepareTmpFile() {
		if (tmpfile != null)
			return;
		
		if (dictation == null)
			return;
		
		try {
			File folder = FileHelper.getDictationDirectory(this);
			// Creates an empty file prefixed "working" with the default ".tmp" suffix; renameTo
			// then moves the dictation's file onto that path.
			tmpfile = File.createTempFile("working", null, folder);
		} catch (IOException e) {
			throw new StorageException(R.string.foldernotavailable_error, e);
		}
		dictation.getFile().renameTo(tmpfile);
	}
	
	private void revertFile(){
		if (tmpfile == null)
			return;
		
		// Moves the file back and clears the dictation, so setDictation is needed before
		// getTmpFile works again.
		tmpfile.renameTo(dictation.getFile());
		tmpfile = null;
		dictation = null;
	}
	
/**
 * Empty implementation for onMarkerReached
 */
	@Override
	public void onMarkerReached(AudioTrack track) {
		
	}

	/**
	 * Empty implementation for onPeriodicNotification
	 */
	@Override
	public void onPeriodicNotification(AudioTrack track) {
		
	}
}
