/*
 * Plays a WAV file through an AudioTrack on a daemon thread, with at most one current player. play
 * stops the current player before starting a new one, and stop only raises that player's flag. The
 * thread checks the flag between writes, so onEnd still runs for a stopped player. The header
 * gives the channel count and sample rate, the samples stream in buffer-sized chunks, and then the
 * thread waits a bounded time for the buffered sound.
 */
package com.lansalix.modules.pronounce;

import android.media.AudioFormat;
import android.media.AudioManager;
import android.media.AudioTrack;

import com.lansalix.support.log.Logger;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;

/**
 * Plays a 16-bit PCM WAV recording, one at a time, on its own thread. onStart runs when the sound
 * begins; onEnd runs when it is over, stopped or could not play. Both run on the player thread.
 */
public class AudioPlayer {

    /**
     * Read and replaced only inside the synchronized play and stop; a replaced player keeps
     * running until it sees its flag.
     */
    private static Player current;

    public static synchronized void play(String wavPath, Runnable onStart, Runnable onEnd) {
        stop();
        current = new Player(wavPath, onStart, onEnd);
        current.start();
    }

    public static synchronized void stop() {
        if (current != null) {
            current.stopped = true;
            current = null;
        }
    }

    private static final class Player extends Thread {
        private final String path;
        private final Runnable onStart;
        private final Runnable onEnd;
        volatile boolean stopped;

        Player(String path, Runnable onStart, Runnable onEnd) {
            super("audio-player");
            setDaemon(true);
            this.path = path;
            this.onStart = onStart;
            this.onEnd = onEnd;
        }

        @Override
        public void run() {
            AudioTrack track = null;
            InputStream in = null;
            try {
                in = new FileInputStream(new File(path));
                byte[] header = new byte[44];
                // Reads the standard 44-byte WAV header and checks the first letters of "RIFF" and
                // "WAVE"; a short or different file throws, and the finally block still releases
                // and calls onEnd.
                if (in.read(header) != 44 || header[0] != 'R' || header[8] != 'W') {
                    throw new IOException("not a WAV file: " + path);
                }
                // Channel count at offset 22 and sample rate at offsets 24 to 27, little-endian,
                // as the WAV format lays them out.
                int channels = header[22] & 0xff;
                int rate = (header[24] & 0xff) | (header[25] & 0xff) << 8 | (header[26] & 0xff) << 16 | (header[27] & 0xff) << 24;
                int channelConfig = channels == 2 ? AudioFormat.CHANNEL_OUT_STEREO : AudioFormat.CHANNEL_OUT_MONO;
                // Never below 4096 bytes; the read buffer has the same size.
                int bufferSize = Math.max(AudioTrack.getMinBufferSize(rate, channelConfig, AudioFormat.ENCODING_PCM_16BIT), 4096);
                track = new AudioTrack(AudioManager.STREAM_MUSIC, rate, channelConfig, AudioFormat.ENCODING_PCM_16BIT,
                        bufferSize, AudioTrack.MODE_STREAM);
                track.play();
                onStart.run();
                byte[] buf = new byte[bufferSize];
                long frames = 0;
                int n;
                while (!stopped && (n = in.read(buf)) > 0) {
                    track.write(buf, 0, n);
                    // A frame is 2 bytes per channel, so 4096 bytes of stereo count as 1024
                    // frames.
                    frames += n / (2 * Math.max(1, channels));
                }
                track.stop();
                // What is still buffered plays out, unless playback is stopped.
                long deadline = System.currentTimeMillis() + bufferSize * 1000L / (rate * 2 * Math.max(1, channels)) + 200;
                while (!stopped && track.getPlaybackHeadPosition() < frames && System.currentTimeMillis() < deadline) {
                    Thread.sleep(20);
                }
            } catch (Exception e) {
                Logger.log(e);
            } finally {
                if (track != null) {
                    track.release();
                }
                if (in != null) {
                    try {
                        in.close();
                    } catch (IOException ignored) {
                    }
                }
                // Runs after success, stop or error alike, on this thread; callbacks must switch
                // threads before touching views.
                onEnd.run();
            }
        }
    }
}
