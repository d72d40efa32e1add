package com.lansalix.media.audio.simple;

import com.lansalix.media.audio.MediaService;
import com.lansalix.media.audio.Player;
import com.lansalix.media.audio.Recorder;

/**
 * The media service the activities bind: SimpleRecorder records, SimplePlayer plays and cuts the
 * current dictation. Both are made when the service is created and live as long as it does.
 */
public class SimpleMediaService extends MediaService {

	private Player player;
	private Recorder recorder;

	@Override
	public void onCreate() {
		super.onCreate();
		player = new SimplePlayer(this);
		recorder = new SimpleRecorder(this);
	}

	@Override
	public void onDestroy() {
		if (player.isPlaying())
			player.stopPlayback();
		if (recorder.isRecording())
			recorder.stopRecording();
		super.onDestroy();
	}

	@Override
	public Player getPlayer() {
		return player;
	}

	@Override
	public Recorder getRecorder() {
		return recorder;
	}
}
