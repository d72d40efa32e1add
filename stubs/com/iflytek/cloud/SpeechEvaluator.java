// Stand-in for the iFlytek MSC SDK class com.iflytek.cloud.SpeechEvaluator (speech evaluation; the real
// engine is native and cloud-based). It records from the microphone through android.media.AudioRecord
// until stopEvaluating (or the speech timeout), writes the recording as a 16-bit mono WAV to the
// "ise_audio_path" parameter, and scores it from the audio itself: the text is split into words
// (one per Chinese character, or per run of letters/digits), the recording into as many equal
// parts, and each word scores by how much of its part is voiced. The result is ISE-style XML
// (read_chapter / sentence / word with total_score 0-100, positions in 10 ms frames).
// Listener calls arrive on the main thread, as with the real SDK.
package com.iflytek.cloud;

import android.content.Context;
import android.media.AudioFormat;
import android.media.AudioRecord;
import android.media.MediaRecorder;
import android.os.Handler;
import android.os.Looper;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class SpeechEvaluator {

    static final int ERROR_INVALID_PARA = 10106;
    static final int ERROR_AUDIO_RECORD = 20006;

    private static final int VOICED_RMS = 300;

    private static SpeechEvaluator instance;

    private final Map<String, String> params = new HashMap<String, String>();
    private final Handler mainHandler = new Handler(Looper.getMainLooper());
    private volatile Session session;

    private SpeechEvaluator() {
    }

    /**
     * As with the real SDK, null until SpeechUtility.createUtility has run.
     */
    public static synchronized SpeechEvaluator createEvaluator(Context context, final InitListener listener) {
        if (SpeechUtility.getUtility() == null) {
            return null;
        }
        if (instance == null) {
            instance = new SpeechEvaluator();
        }
        if (listener != null) {
            instance.mainHandler.post(new Runnable() {
                @Override
                public void run() {
                    // Init never fails in this stub: onInit always gets 0, while the real SDK can
                    // pass an error code.
                    listener.onInit(0);
                }
            });
        }
        return instance;
    }

    public static synchronized SpeechEvaluator getEvaluator() {
        return instance;
    }

    public synchronized boolean setParameter(String key, String value) {
        if (value == null) {
            params.remove(key);
        } else {
            params.put(key, value);
        }
        return true;
    }

    public synchronized String getParameter(String key) {
        return params.get(key);
    }

    public boolean isEvaluating() {
        return session != null;
    }

    /**
     * extraParams is ignored, and the session reads only sample_rate, speech_timeout and
     * ise_audio_path. Language, category and result_level change nothing here, while the real
     * engine follows them.
     */
    public int startEvaluating(String text, String extraParams, EvaluatorListener listener) {
        cancel();
        Map<String, String> copy;
        synchronized (this) {
            copy = new HashMap<String, String>(params);
        }
        Session s = new Session(text, copy, listener);
        session = s;
        s.start();
        return 0;
    }

    public void stopEvaluating() {
        Session s = session;
        if (s != null) {
            s.stopped = true;
        }
    }

    public void cancel() {
        Session s = session;
        session = null;
        if (s != null) {
            s.cancelled = true;
        }
    }

    public boolean destroy() {
        cancel();
        synchronized (SpeechEvaluator.class) {
            if (instance == this) {
                instance = null;
            }
        }
        return true;
    }

    private static int intParam(Map<String, String> p, String key, int def) {
        try {
            return p.containsKey(key) ? Integer.parseInt(p.get(key)) : def;
        } catch (NumberFormatException e) {
            return def;
        }
    }

    private final class Session extends Thread {
        final String text;
        final Map<String, String> p;
        final EvaluatorListener listener;
        volatile boolean stopped;
        volatile boolean cancelled;

        Session(String text, Map<String, String> p, EvaluatorListener listener) {
            super("ise-session");
            setDaemon(true);
            this.text = text;
            this.p = p;
            this.listener = listener;
        }

        @Override
        public void run() {
            if (text == null || text.trim().length() == 0) {
                fail(ERROR_INVALID_PARA, "评测文本为空");
                return;
            }
            int rate = intParam(p, SpeechConstant.SAMPLE_RATE, 16000);
            long timeout = intParam(p, SpeechConstant.KEY_SPEECH_TIMEOUT, 60000);
            AudioRecord recorder;
            try {
                int min = AudioRecord.getMinBufferSize(rate, AudioFormat.CHANNEL_IN_MONO, AudioFormat.ENCODING_PCM_16BIT);
                recorder = new AudioRecord(MediaRecorder.AudioSource.MIC, rate, AudioFormat.CHANNEL_IN_MONO,
                        AudioFormat.ENCODING_PCM_16BIT, Math.max(min, rate / 5 * 2));
            } catch (RuntimeException e) {
                fail(ERROR_AUDIO_RECORD, "录音失败");
                return;
            }
            if (recorder.getState() != AudioRecord.STATE_INITIALIZED) {
                recorder.release();
                fail(ERROR_AUDIO_RECORD, "录音失败");
                return;
            }
            ByteArrayOutputStream pcm = new ByteArrayOutputStream();
            try {
                recorder.startRecording();
                post(new Runnable() {
                    @Override
                    public void run() {
                        listener.onBeginOfSpeech();
                    }
                });
                short[] buf = new short[rate / 50];
                long start = System.currentTimeMillis();
                long total = 0;
                while (!stopped && !cancelled && System.currentTimeMillis() - start < timeout) {
                    // Never take more audio than the time passed allows, so a source that answers at
                    // once still records in real time.
                    long due = (System.currentTimeMillis() - start) * rate / 1000;
                    if (total >= due) {
                        Thread.sleep(10);
                        continue;
                    }
                    int n = recorder.read(buf, 0, (int) Math.min(buf.length, due - total));
                    if (n < 0) {
                        fail(ERROR_AUDIO_RECORD, "录音失败");
                        return;
                    }
                    long sum = 0;
                    final byte[] bytes = new byte[n * 2];
                    for (int i = 0; i < n; i++) {
                        bytes[2 * i] = (byte) buf[i];
                        bytes[2 * i + 1] = (byte) (buf[i] >> 8);
                        sum += (long) buf[i] * buf[i];
                    }
                    pcm.write(bytes, 0, bytes.length);
                    total += n;
                    final int volume = n == 0 ? 0 : (int) Math.min(30, Math.sqrt(sum / n) * 30 / 8000);
                    post(new Runnable() {
                        @Override
                        public void run() {
                            listener.onVolumeChanged(volume, bytes);
                        }
                    });
                }
            } catch (InterruptedException e) {
                cancelled = true;
            } finally {
                recorder.stop();
                recorder.release();
            }
            if (cancelled) {
                return;
            }
            post(new Runnable() {
                @Override
                public void run() {
                    listener.onEndOfSpeech();
                }
            });
            byte[] audio = pcm.toByteArray();
            String path = p.get(SpeechConstant.ISE_AUDIO_PATH);
            if (path != null) {
                try {
                    writeWav(new File(path), audio, rate);
                } catch (IOException e) {
                    fail(ERROR_AUDIO_RECORD, "音频保存失败");
                    return;
                }
            }
            final EvaluatorResult result = new EvaluatorResult(evaluate(text, audio, rate));
            post(new Runnable() {
                @Override
                public void run() {
                    listener.onResult(result, true);
                }
            });
            finish();
        }

        private void fail(final int code, final String desc) {
            finish();
            post(new Runnable() {
                @Override
                public void run() {
                    listener.onError(new SpeechError(code, desc));
                }
            });
        }

        private void finish() {
            if (session == this) {
                session = null;
            }
        }

        private void post(final Runnable r) {
            mainHandler.post(new Runnable() {
                @Override
                public void run() {
                    if (!cancelled) {
                        r.run();
                    }
                }
            });
        }
    }

    static void writeWav(File file, byte[] pcm, int rate) throws IOException {
        File parent = file.getParentFile();
        if (parent != null && !parent.exists()) {
            parent.mkdirs();
        }
        byte[] h = new byte[44];
        putAscii(h, 0, "RIFF");
        putInt(h, 4, 36 + pcm.length);
        putAscii(h, 8, "WAVEfmt ");
        putInt(h, 16, 16);
        h[20] = 1;
        h[22] = 1;
        putInt(h, 24, rate);
        putInt(h, 28, rate * 2);
        h[32] = 2;
        h[34] = 16;
        putAscii(h, 36, "data");
        putInt(h, 40, pcm.length);
        FileOutputStream out = new FileOutputStream(file);
        try {
            out.write(h);
            out.write(pcm);
        } finally {
            out.close();
        }
    }

    private static void putAscii(byte[] b, int off, String s) {
        for (int i = 0; i < s.length(); i++) {
            b[off + i] = (byte) s.charAt(i);
        }
    }

    private static void putInt(byte[] b, int off, int v) {
        b[off] = (byte) v;
        b[off + 1] = (byte) (v >> 8);
        b[off + 2] = (byte) (v >> 16);
        b[off + 3] = (byte) (v >> 24);
    }

    private static boolean isHan(char c) {
        Character.UnicodeBlock block = Character.UnicodeBlock.of(c);
        return block == Character.UnicodeBlock.CJK_UNIFIED_IDEOGRAPHS
                || block == Character.UnicodeBlock.CJK_UNIFIED_IDEOGRAPHS_EXTENSION_A
                || block == Character.UnicodeBlock.CJK_COMPATIBILITY_IDEOGRAPHS;
    }

    static List<String> words(String text) {
        List<String> words = new ArrayList<String>();
        StringBuilder run = new StringBuilder();
        for (int i = 0; i < text.length(); i++) {
            char c = text.charAt(i);
            boolean han = isHan(c);
            if (Character.isLetterOrDigit(c) && !han) {
                run.append(c);
                continue;
            }
            if (run.length() > 0) {
                words.add(run.toString());
                run.setLength(0);
            }
            if (han) {
                words.add(String.valueOf(c));
            }
        }
        if (run.length() > 0) {
            words.add(run.toString());
        }
        return words;
    }

    /**
     * Frames of 10 ms; a frame is voiced when its RMS passes VOICED_RMS. A word whose part of the
     * recording is at least half voiced scores 100, silence scores 0.
     */
    static String evaluate(String text, byte[] pcm, int rate) {
        // Only loudness is judged here, so a wrong or mispronounced word read loudly still scores
        // 100, while the real engine rates how each word is pronounced.
        int frameLen = rate / 100;
        int frames = pcm.length / 2 / frameLen;
        boolean[] voiced = new boolean[frames];
        for (int f = 0; f < frames; f++) {
            long sum = 0;
            for (int i = 0; i < frameLen; i++) {
                int o = (f * frameLen + i) * 2;
                int s = (short) ((pcm[o] & 0xff) | (pcm[o + 1] << 8));
                sum += (long) s * s;
            }
            voiced[f] = Math.sqrt((double) sum / frameLen) > VOICED_RMS;
        }
        List<String> words = words(text);
        StringBuilder w = new StringBuilder();
        double total = 0;
        for (int i = 0; i < words.size(); i++) {
            int beg = frames * i / words.size();
            int end = frames * (i + 1) / words.size();
            int count = 0;
            for (int f = beg; f < end; f++) {
                if (voiced[f]) {
                    count++;
                }
            }
            double score = end > beg ? Math.min(100.0, 200.0 * count / (end - beg)) : 0;
            total += score;
            w.append("<word beg_pos=\"").append(beg).append("\" content=\"").append(escape(words.get(i)))
                    .append("\" end_pos=\"").append(end).append("\" total_score=\"")
                    .append(String.format(java.util.Locale.US, "%.6f", score)).append("\"/>");
        }
        String totalScore = String.format(java.util.Locale.US, "%.6f", words.isEmpty() ? 0 : total / words.size());
        String content = escape(text);
        // lan, type, except_info and is_rejected are fixed here, while the real engine sets
        // is_rejected and except_info when the reading does not match the text.
        return "<?xml version=\"1.0\" ?><xml_result><read_sentence lan=\"cn\" type=\"study\"><rec_paper>"
                + "<read_chapter beg_pos=\"0\" content=\"" + content + "\" end_pos=\"" + frames
                + "\" except_info=\"0\" is_rejected=\"false\" total_score=\"" + totalScore + "\">"
                + "<sentence beg_pos=\"0\" content=\"" + content + "\" end_pos=\"" + frames
                + "\" total_score=\"" + totalScore + "\">" + w + "</sentence></read_chapter>"
                + "</rec_paper></read_sentence></xml_result>";
    }

    private static String escape(String s) {
        return s.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;").replace("\"", "&quot;");
    }

}
