/*
 * Handles the speech evaluator's callbacks during a challenge. On the final result it saves the
 * XML, stores word scores and the total score under the subsection's own index, and moves on. On
 * an error it re-posts the same position to the handler up to MAX_RETRIES times, then shows the
 * error and moves on anyway. Moving on either scrolls the lyrics and posts the next position, or,
 * after the last subsection, opens the score screen and finishes the activity.
 */
package com.lansalix.modules.pronounce;

import android.os.Bundle;

import com.iflytek.cloud.EvaluatorListener;
import com.iflytek.cloud.EvaluatorResult;
import com.iflytek.cloud.SpeechError;
import com.lansalix.modules.pronounce.bean.PronounceResult;
import com.lansalix.support.log.Logger;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

/**
 * Evaluation of a challenge subsection: the result is kept (word scores, subsection score and the
 * XML beside the WAV), then the next subsection is recorded, or after the last the score screen
 * opens. A failed evaluation is tried again twice, then the subsection is left unscored.
 */
class EvaluatorCallback implements EvaluatorListener {

    /**
     * Counts retries after the first failure, so one subsection is evaluated at most three times
     * (1 + 2) before it is skipped.
     */
    private static final int MAX_RETRIES = 2;

    private final ChallengeActivity activity;

    EvaluatorCallback(ChallengeActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onVolumeChanged(int volume, byte[] data) {
    }

    @Override
    public void onBeginOfSpeech() {
    }

    @Override
    public void onEndOfSpeech() {
    }

    @Override
    public void onResult(EvaluatorResult result, boolean isLast) {
        // Intermediate results are ignored because only the last one carries the full XML; nothing
        // is stored once the screen is finishing.
        if (!isLast || activity.isFinishing()) {
            return;
        }
        // Scores and files are keyed by the subsection's index field, not its list position,
        // matching how getXmlPath names the file.
        int index = activity.subsections.get(activity.currentIndex).index;
        String xml = result.getResultString();
        saveXml(ChallengeActivity.getXmlPath(index), xml);
        activity.subsectionData.setWordScores(index, PronounceResult.parseWordScores(xml, index));
        activity.scores.put(index, PronounceResult.parseTotalScore(xml));
        // A success clears the count so every subsection gets its own two retries.
        activity.retryCount = 0;
        next();
    }

    @Override
    public void onError(SpeechError error) {
        activity.evaluating = false;
        activity.lastError = error.getPlainDescription(true);
        Logger.log(activity.lastError);
        if (activity.isFinishing()) {
            return;
        }
        // Example: retryCount 0 becomes 1, then 1 becomes 2, each re-recording the same position;
        // at 2 the count resets, the error is shown and next() skips ahead.
        if (activity.retryCount < MAX_RETRIES) {
            activity.retryCount++;
            ChallengeHandlerCallback.startRecording(activity, activity.currentIndex);
        } else {
            activity.retryCount = 0;
            activity.showToast(activity.lastError);
            next();
        }
    }

    @Override
    public void onEvent(int eventType, int arg1, int arg2, Bundle obj) {
    }

    /**
     * Advances by list position: with 5 subsections and currentIndex 4, position 5 is not below 5,
     * so the score screen opens and the activity finishes.
     */
    private void next() {
        int position = activity.currentIndex + 1;
        if (position < activity.subsections.size()) {
            activity.lrcView.scrollToNextLine();
            ChallengeHandlerCallback.startRecording(activity, position);
        } else {
            activity.openScore();
            activity.finish();
        }
    }

    /**
     * A null path skips saving, and write failures are only logged, so scoring goes on regardless.
     */
    private static void saveXml(String path, String xml) {
        if (path == null) {
            return;
        }
        FileOutputStream out = null;
        try {
            out = new FileOutputStream(new File(path));
            out.write(xml.getBytes("UTF-8"));
        } catch (IOException e) {
            Logger.log(e);
        } finally {
            if (out != null) {
                try {
                    out.close();
                } catch (IOException ignored) {
                }
            }
        }
    }
}
