/*
 * Playback contract over a Dictation: start, stop and pause, winding and seeking in milliseconds,
 * position queries, visualizer and update listener hookup, and a partial delete declared as
 * separate setup and execute calls.
 */
package com.lansalix.media.audio;

import com.lansalix.beans.Dictation;
import com.lansalix.exceptions.PlayerException;

public interface Player {

	void startPlayback() throws PlayerException;
	void stopPlayback();
	void pausePlayback();
	boolean isPlaying();
	
	boolean isNearIndex();
	
	void wind(int value);
	void wind();
	void rewind(int value);
	void rewind();
	void seekTo (int poseMsec);
	
	int getPosMSec();
	

	public void prepare(Dictation dictation);

	public abstract void onUpdateCallbackListener(UpdateListener listener);
	
	void setVisualizerView(VisualizerView view,Dictation audioFile);
	
	void synchronize_player_Record(Dictation dictation,int ofset);
	
	void StartdeletePartial(int startpos,int endpos);
	
	void DodeletePartial();
	
	void set_clear_VisualizerIndexMarker();
}
