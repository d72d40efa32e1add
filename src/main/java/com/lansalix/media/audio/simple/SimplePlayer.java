package com.lansalix.media.audio.simple;

import android.media.AudioFormat;
import android.media.AudioManager;
import android.media.AudioTrack;

import com.lansalix.R;
import com.lansalix.beans.Dictation;
import com.lansalix.data.Dictations;
import com.lansalix.exceptions.PlayerException;
import com.lansalix.media.audio.AudioFile;
import com.lansalix.media.audio.MediaService;
import com.lansalix.media.audio.Player;
import com.lansalix.media.audio.Recorder;
import com.lansalix.media.audio.UpdateListener;
import com.lansalix.media.audio.VisualizerView;
import com.lansalix.media.audio.DS2.DS2DecodeJNI;

import java.io.File;
import java.io.IOException;
import java.io.RandomAccessFile;
import java.security.NoSuchAlgorithmException;

/**
 * Player of the dictation files that SimpleRecorder writes: 16 kHz mono 16-bit PCM in a WAV file
 * (audio format 0) or DS2 frames (format 1), decoded frame by frame and decrypted when the
 * dictation is encrypted. The samples are written to a streaming AudioTrack by a worker thread;
 * the position is the start position plus what the track has played. Positions and lengths are
 * in milliseconds. It also cuts a range out of the file (StartdeletePartial, DodeletePartial).
 */
public class SimplePlayer implements Player {

	private static final int SAMPLERATE = 16000;
	private static final int BYTES_PER_MSEC = 32;
	private static final int CHUNK = 3072; // 96 ms, six decoded DS2 frames
	private static final int WIND_STEP = 1000;

	private static final int DS2_HEADER = 1536;
	private static final int DS2_BLOCK = 512;
	private static final int DS2_BLOCK_HEADER = 6;
	private static final int DS2_FRAME_LENGTH = 56;
	private static final int DS2_FRAME_MSEC = 16;
	private static final int DS2_FRAME_PCM = 512;

	private final MediaService runningon;
	private Dictation dictation;
	private VisualizerView view;
	private UpdateListener listener;

	private volatile boolean playing = false;
	private volatile int posMSec = 0;
	private volatile int seekRequest = -1;
	private Thread playThread;

	private int deleteStart = -1;
	private int deleteEnd = -1;

	public SimplePlayer(MediaService runningon) {
		this.runningon = runningon;
	}

	/**
	 * WAV: the data after the 44-byte header; DS2: the length the recorder stored.
	 */
	private int getLengthMSec(Dictation d) {
		if (d == null)
			return 0;
		if (d.getDictationAudioFormat() == 0) {
			long data = d.getFile().length() - PCMWAVFile.HEADER_SIZE;
			return data > 0 ? (int) (data / BYTES_PER_MSEC) : 0;
		}
		return d.getDictTime();
	}

	private static boolean sameDictation(Dictation a, Dictation b) {
		return a == b || (a != null && b != null && a.equals(b));
	}

	/**
	 * The dictation set on the service is the one to play; another dictation starts at 0.
	 */
	private synchronized void takeServiceDictation() {
		Dictation current = runningon.getDictation();
		if (!playing && current != null && current != dictation) {
			if (!sameDictation(current, dictation))
				posMSec = 0;
			dictation = current;
		}
	}

	@Override
	public void startPlayback() throws PlayerException {
		synchronized (this) {
			if (playing)
				return;
			takeServiceDictation();
			if (dictation == null || !dictation.getFile().exists())
				throw new PlayerException(R.string.recorder_simple_fileerror, null);
			final Dictation d = dictation;
			final int length = getLengthMSec(d);
			// a player standing at the end plays from the start
			if (posMSec >= length)
				posMSec = 0;
			final PcmSource source;
			try {
				source = openSource(d, posMSec, length);
			} catch (IOException e) {
				throw new PlayerException(R.string.recorder_simple_fileerror, e);
			}
			seekRequest = -1;
			playing = true;
			playThread = new Thread(new Runnable() {
				@Override
				public void run() {
					play(d, length, source);
				}
			}, "AudioPlayer Thread");
			playThread.start();
		}
		if (listener != null)
			listener.started();
	}

	private void play(Dictation d, int length, PcmSource source) {
		int bufsize = Math.max(AudioTrack.getMinBufferSize(SAMPLERATE, AudioFormat.CHANNEL_OUT_MONO,
				AudioFormat.ENCODING_PCM_16BIT), 2 * CHUNK);
		AudioTrack track = new AudioTrack(AudioManager.STREAM_MUSIC, SAMPLERATE, AudioFormat.CHANNEL_OUT_MONO,
				AudioFormat.ENCODING_PCM_16BIT, bufsize, AudioTrack.MODE_STREAM);
		byte[] buffer = new byte[CHUNK];
		int base = posMSec;
		long written = 0; // sample frames given to the track since base
		boolean ended = false;
		boolean failed = false;
		try {
			track.play();
			while (playing) {
				int seek = seekRequest;
				if (seek >= 0) {
					seekRequest = -1;
					track.pause();
					track.flush();
					PcmSource old = source;
					source = null;
					old.close();
					source = openSource(d, seek, length);
					base = seek;
					written = 0;
					track.play();
				}
				int read = source.read(buffer);
				if (read <= 0) {
					ended = true;
					break;
				}
				track.write(buffer, 0, read);
				written += read / 2;
				posMSec = (int) Math.min(length, base + headMSec(track));
				if (view != null)
					view.updateView(posMSec);
				if (listener != null)
					listener.update(posMSec, length, read);
			}
			if (ended) {
				// let the track play out what it still holds
				long deadline = System.currentTimeMillis() + bufsize / BYTES_PER_MSEC + 1000;
				while (playing && track.getPlaybackHeadPosition() < written
						&& System.currentTimeMillis() < deadline) {
					try {
						Thread.sleep(20);
					} catch (InterruptedException e) {
						break;
					}
				}
			} else {
				int pending = seekRequest;
				posMSec = pending >= 0 ? pending : (int) Math.min(length, base + headMSec(track));
				track.pause();
				track.flush();
			}
			track.stop();
		} catch (IOException e) {
			e.printStackTrace();
			failed = true;
			if (listener != null)
				listener.showMessage(R.string.recorder_simple_fileerror);
		} catch (IllegalStateException e) {
			// the audio output could not be used
			e.printStackTrace();
			failed = true;
			if (listener != null)
				listener.showMessage(R.string.recorder_simple_fileerror);
		} finally {
			track.release();
			if (source != null)
				source.close();
		}
		boolean report;
		synchronized (this) {
			// a pause that came while the end was reached counts as a pause
			report = (ended || failed) && playing;
			if (ended && playing)
				posMSec = length;
			playing = false;
		}
		if (report) {
			if (view != null)
				view.updateView(posMSec);
			if (listener != null)
				listener.stopped(posMSec, length);
		}
	}

	private static long headMSec(AudioTrack track) {
		return (track.getPlaybackHeadPosition() & 0xffffffffL) * 1000 / SAMPLERATE;
	}

	@Override
	public void stopPlayback() {
		pausePlayback();
	}

	/**
	 * Stops the worker and waits for it, so the position is final when this returns. The
	 * position stays where playback was.
	 */
	@Override
	public void pausePlayback() {
		Thread worker;
		synchronized (this) {
			if (!playing)
				return;
			playing = false;
			worker = playThread;
		}
		if (worker != null && worker != Thread.currentThread()) {
			try {
				worker.join();
			} catch (InterruptedException e) {
				Thread.currentThread().interrupt();
			}
		}
	}

	@Override
	public boolean isPlaying() {
		return playing;
	}

	@Override
	public boolean isNearIndex() {
		if (view == null)
			return false;
		return view.near_IndexMarker(getPosMSec());
	}

	@Override
	public void wind(int value) {
		seekTo(getPosMSec() + value);
	}

	@Override
	public void wind() {
		wind(WIND_STEP);
	}

	@Override
	public void rewind(int value) {
		wind(-value);
	}

	@Override
	public void rewind() {
		rewind(WIND_STEP);
	}

	/**
	 * Moves to the position, kept within 0 and the length. While playing, the worker continues
	 * from there.
	 */
	@Override
	public void seekTo(int poseMsec) {
		takeServiceDictation();
		int length = getLengthMSec(dictation);
		int pos = Math.max(0, Math.min(poseMsec, length));
		posMSec = pos;
		if (playing)
			seekRequest = pos;
		if (view != null)
			view.updateView(pos);
		if (listener != null)
			listener.update(pos, length, 0);
	}

	@Override
	public int getPosMSec() {
		return posMSec;
	}

	@Override
	public void prepare(Dictation dictation) {
		this.dictation = dictation;
		posMSec = 0;
		seekRequest = -1;
	}

	@Override
	public void onUpdateCallbackListener(UpdateListener listener) {
		this.listener = listener;
	}

	/**
	 * The view shows this player's position and index markers; while not playing, its dictation
	 * becomes the one to play.
	 */
	@Override
	public void setVisualizerView(VisualizerView view, Dictation audioFile) {
		this.view = view;
		if (!playing && audioFile != null) {
			if (!sameDictation(audioFile, dictation))
				posMSec = 0;
			dictation = audioFile;
		}
	}

	/**
	 * After a recording or a cut: take the edited dictation and stand at the given position.
	 */
	@Override
	public void synchronize_player_Record(Dictation dictation, int ofset) {
		pausePlayback();
		this.dictation = dictation;
		posMSec = Math.max(0, Math.min(ofset, getLengthMSec(dictation)));
		seekRequest = -1;
		if (view != null)
			view.updateView(posMSec);
	}

	/**
	 * Takes the range to cut (ms) and reports started(); the cut itself is DodeletePartial.
	 */
	@Override
	public void StartdeletePartial(int startpos, int endpos) {
		pausePlayback();
		deleteStart = Math.min(startpos, endpos);
		deleteEnd = Math.max(startpos, endpos);
		if (listener != null)
			listener.started();
	}

	/**
	 * Cuts the range given to StartdeletePartial out of the dictation's file, moves the index
	 * markers behind it forward, stores the new length and reports stopped(cut position, length).
	 */
	@Override
	public void DodeletePartial() {
		Dictation d = dictation;
		int start = deleteStart;
		int end = deleteEnd;
		deleteStart = -1;
		deleteEnd = -1;
		if (d == null || start < 0 || end <= start) {
			if (listener != null)
				listener.stopped(posMSec, getLengthMSec(d));
			return;
		}
		AudioFile audiofile;
		if (d.getDictationAudioFormat() == 0)
			audiofile = new PCMWAVFile(d.getFile());
		else if (d.getUseEncryption() && d.getEncryptionKey() != null)
			audiofile = new PCMDS2File(d.getFile(), Recorder.RecordMode.INSERT, d.getEncryptionKey().getBytes(),
					d.getEncryptionSalt());
		else
			audiofile = new PCMDS2File(d.getFile(), Recorder.RecordMode.INSERT, null, null);
		audiofile.setOnProgressListener(view);
		if (view != null)
			view.updateIndexMarker(start, end);
		audiofile.preparedeletePartial(start, end);
		audiofile.delfinish();

		int length = (int) audiofile.getLengthInMsec();
		d.setDictTime(length);
		if (view != null)
			d.setIndexMarker(view.getWaveformIndexMarkers());
		// the stored waveform shows the old audio; it is measured again from the file
		d.setWaveform(null);
		Dictations.getInstance(runningon).saveDictation(d);
		runningon.setDictation(d);
		posMSec = Math.min(start, length);
		if (listener != null)
			listener.stopped(posMSec, length);
	}

	@Override
	public void set_clear_VisualizerIndexMarker() {
		if (view == null)
			return;
		view.set_clear_IndexMarkte(getPosMSec());
	}

	private PcmSource openSource(Dictation d, int startMSec, int length) throws IOException {
		if (d.getDictationAudioFormat() == 0)
			return new WavSource(d.getFile(), startMSec);
		byte[] hash = null;
		if (d.getUseEncryption() && d.getEncryptionKey() != null && d.getEncryptionSalt() != null) {
			try {
				hash = PCMDS2File.gethash384(d.getEncryptionKey().getBytes(), d.getEncryptionSalt());
			} catch (NoSuchAlgorithmException e) {
				throw new IOException(e);
			}
		}
		return new Ds2Source(d.getFile(), startMSec, length, hash);
	}

	/**
	 * 16-bit PCM samples from a position on.
	 */
	private interface PcmSource {
		int read(byte[] buffer) throws IOException;

		void close();
	}

	private static class WavSource implements PcmSource {
		private final RandomAccessFile in;

		WavSource(File file, int startMSec) throws IOException {
			in = new RandomAccessFile(file, "r");
			in.seek(PCMWAVFile.HEADER_SIZE + (long) startMSec * BYTES_PER_MSEC);
		}

		public int read(byte[] buffer) throws IOException {
			int read = in.read(buffer, 0, buffer.length);
			// whole samples only
			return read > 0 ? read & ~1 : read;
		}

		public void close() {
			try {
				in.close();
			} catch (IOException e) {
				e.printStackTrace();
			}
		}
	}

	/**
	 * Reads the DS2 frames from the 512-byte blocks after the 1536-byte file header. Each block
	 * starts with a 6-byte block header; the frames run on across blocks. Every 56-byte frame
	 * decodes to 512 bytes (16 ms) of PCM.
	 */
	private static class Ds2Source implements PcmSource {
		private final RandomAccessFile in;
		private final byte[] key;
		private final DS2DecodeJNI decoder;
		private final int endFrame;
		private int frame;
		private final byte[] block = new byte[DS2_BLOCK];
		private int blockPos = DS2_BLOCK;
		private int firstBlockPos;
		private final byte[] ds2frame = new byte[DS2_FRAME_LENGTH];

		Ds2Source(File file, int startMSec, int length, byte[] key) throws IOException {
			this.key = key;
			frame = startMSec / DS2_FRAME_MSEC;
			endFrame = (length + DS2_FRAME_MSEC - 1) / DS2_FRAME_MSEC;
			long byteOffset = (long) frame * DS2_FRAME_LENGTH;
			in = new RandomAccessFile(file, "r");
			in.seek(DS2_HEADER + (byteOffset / (DS2_BLOCK - DS2_BLOCK_HEADER)) * DS2_BLOCK);
			firstBlockPos = DS2_BLOCK_HEADER + (int) (byteOffset % (DS2_BLOCK - DS2_BLOCK_HEADER));
			decoder = new DS2DecodeJNI();
			decoder.create();
		}

		private boolean nextFrame() throws IOException {
			int filled = 0;
			while (filled < DS2_FRAME_LENGTH) {
				if (blockPos >= DS2_BLOCK) {
					if (in.read(block, 0, DS2_BLOCK) < DS2_BLOCK)
						return false;
					if (key != null)
						System.arraycopy(DS2PCMFile.decryptedDS2Block(block, key), 0, block, 0, DS2_BLOCK);
					blockPos = firstBlockPos;
					firstBlockPos = DS2_BLOCK_HEADER;
				}
				int n = Math.min(DS2_FRAME_LENGTH - filled, DS2_BLOCK - blockPos);
				System.arraycopy(block, blockPos, ds2frame, filled, n);
				blockPos += n;
				filled += n;
			}
			return true;
		}

		public int read(byte[] buffer) throws IOException {
			int out = 0;
			while (out + DS2_FRAME_PCM <= buffer.length && frame < endFrame && nextFrame()) {
				byte[] pcm = decoder.decode(ds2frame);
				System.arraycopy(pcm, 0, buffer, out, Math.min(pcm.length, DS2_FRAME_PCM));
				out += DS2_FRAME_PCM;
				frame++;
			}
			return out > 0 ? out : -1;
		}

		public void close() {
			decoder.dispose();
			try {
				in.close();
			} catch (IOException e) {
				e.printStackTrace();
			}
		}
	}
}
