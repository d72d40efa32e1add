/*
 * Recording contract over a Dictation with three modes; in AudioFile, prepare splits an existing
 * file only for INSERT, and getCurrentPos reads the position from the file end only under APPEND.
 */
package com.lansalix.media.audio;

import com.lansalix.beans.Dictation;
import com.lansalix.exceptions.RecorderException;

public interface Recorder {
	public static enum RecordMode{
		INSERT,
		OVERRIDE,
		APPEND
	};

	void startRecording(int startpos, RecordMode mode) throws RecorderException;
	void stopRecording();
	void pauseRecording();
	
	void prepare(Dictation dictation);
	
	boolean isRecording();
	Integer getRemainingSec();
	boolean isNearIndex();
	boolean isRecordingthread();
	RecordMode getRecordMode();
	
	void setVisualizerView(VisualizerView view);
	void onUpdateCallbackListener(UpdateListener listener);
	VisualizerView getRecordingview();
	public void set_clear_VisualizerIndexMarker();
}
