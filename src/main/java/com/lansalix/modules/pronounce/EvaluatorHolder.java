package com.lansalix.modules.pronounce;

import com.iflytek.cloud.SpeechConstant;
import com.iflytek.cloud.SpeechEvaluator;
import com.lansalix.SpeechApp;

/**
 * The speech evaluator of a screen, set up for reading Chinese sentences and saving the audio as
 * WAV, and the playback of saved recordings.
 */
public class EvaluatorHolder {

    private SpeechEvaluator evaluator;

    /**
     * The evaluator stays null while the speech service is not set up.
     */
    public void init() {
        evaluator = SpeechEvaluator.createEvaluator(SpeechApp.getInstance(), null);
        if (evaluator != null) {
            evaluator.setParameter(SpeechConstant.LANGUAGE, "zh_cn");
            evaluator.setParameter(SpeechConstant.ISE_CATEGORY, "read_sentence");
            evaluator.setParameter(SpeechConstant.TEXT_ENCODING, "utf-8");
            evaluator.setParameter(SpeechConstant.RESULT_LEVEL, "complete");
            evaluator.setParameter(SpeechConstant.AUDIO_FORMAT, "wav");
        }
    }

    public SpeechEvaluator getEvaluator() {
        return evaluator;
    }

    /**
     * Where the next evaluation's audio is saved.
     */
    public void setSavePath(String path) {
        if (evaluator != null) {
            evaluator.setParameter(SpeechConstant.ISE_AUDIO_PATH, path);
        }
    }

    public void setWavPath(String path) {
        setSavePath(path);
    }

    public void stop() {
        if (evaluator != null && evaluator.isEvaluating()) {
            evaluator.stopEvaluating();
        }
    }

    public void release() {
        if (evaluator != null) {
            evaluator.destroy();
            evaluator = null;
        }
    }

    /**
     * Ends what outlives the evaluator: a playback still running.
     */
    public void clear() {
        AudioPlayer.stop();
    }

    /**
     * Stops the playback of a recording.
     */
    public void cancel() {
        AudioPlayer.stop();
    }
}
