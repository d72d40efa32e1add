/*
 * Defines the contract for a waveform display, so recording and playback code can drive it without
 * knowing the concrete View, which getView exposes. The init methods and the updateView overloads
 * feed it data, and the start and end view positions and millisecond limits describe the visible
 * window. It also covers index-marker navigation, a partial-delete start and end range, and merge
 * progress. Touch input flows back to the owner through an InputListener passed to
 * registerInputListener.
 */
package com.lansalix.media.audio;

import android.view.View;

import com.lansalix.beans.Dictation;

public interface VisualizerView {
	int VISUALSAMPLERATE = 50;
	public void setVisibility(boolean visibility);
	public View getView();
	public void updateView(int dir);
	public void endUpdateView();
	public float viewdensity();
	public void initEmptyWaveform(Dictation dt);
	public void initWaveformLoad(Dictation dt);
	public void initUpdateview(Recorder.RecordMode mode,long totalPlaySamples,long audioStartOffset);
	public void changeStartviewposition(int startviewPosition);
	public void changeEndviewposition(int endviewPosition);
	public void setMaxMSec(int maxMSec);
	public int[] getDrawWaveform();
	public int startviewposition();
	public int endviewposition();
	public int getMaxMSecToDisplay();
	public int getPosMSec();
	public void finishDrawSoundFile();
	public void setPadding(int left, int top, int right, int bottom);
	
	public int[] getWaveformIndexMarkers();
	public int getnumberOfIndexMarkers();
	public void checkIfShiftIndexMarker(int pos);
	public void checkIfIndexMarkerOverride(int pos);
	public void updateIndexMarker(int pos,int GivenPrevIndex);
	public int jumpToPreviousIndexMarker();
	public int jumpToNextIndexMarker();
	public void set_clear_IndexMarkte(int pos);
	
	public void setDeletePartialStart(int start);
	public void setDeletePartialEnd(int end);
	public int getDeletePartialStart();
	public int getDeletePartialEnd();
	
	public void updateMergeProgress(float ratio);
	
	public void SetmeasuredViewfinish(boolean mIsMeasuredDone);
	public boolean near_IndexMarker(int x);
	/**
	 * Callbacks from the view to its owner: a long press, a seek to an absolute position, and a
	 * wind by a relative offset.
	 */
	public interface InputListener{
		public void OnLongClickListener();
		public void seekTo(int position);
		public void wind(int offset);
	}
	public void registerInputListener(InputListener mInput);
	/**
	 * Second updateView overload, fed chunks of raw 16-bit samples instead of a direction value.
	 */
	public int updateView(short[] waveformdata, int chunkLength,
			boolean isBackground);
	public boolean soundFileLoaded();
}
