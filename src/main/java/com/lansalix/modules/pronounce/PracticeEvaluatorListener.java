/*
 * Listens to the speech evaluator during practice: the end of speech stops evaluation, the final
 * result is kept and its total score shown rounded, and an error resets the record button and
 * shows a toast.
 */
package com.lansalix.modules.pronounce;

import android.os.Bundle;

import com.iflytek.cloud.EvaluatorListener;
import com.iflytek.cloud.EvaluatorResult;
import com.iflytek.cloud.SpeechError;
import com.lansalix.modules.pronounce.bean.PronounceResult;

/**
 * Evaluation of a practice recording: the score shows, and the recording can be played back.
 */
class PracticeEvaluatorListener implements EvaluatorListener {

    private final PracticeActivity activity;

    PracticeEvaluatorListener(PracticeActivity activity) {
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
        // Evaluation stops as soon as the speaker stops, not only when the scheduled stop message
        // arrives.
        activity.stopEvaluating();
    }

    @Override
    public void onResult(EvaluatorResult result, boolean isLast) {
        if (!isLast || activity.isFinishing()) {
            return;
        }
        // The raw XML is kept on the activity; the shown score is the total rounded to a whole
        // number, so 87.6 reads 88.
        activity.lastResult = result.getResultString();
        activity.scoreView.setText(String.valueOf(Math.round(PronounceResult.parseTotalScore(activity.lastResult))));
        activity.updatePlaybackButton(PracticeActivity.BUTTON_CONFIRM);
    }

    @Override
    public void onError(SpeechError error) {
        // The flag is cleared before the finishing check, so it is correct even while the screen
        // closes.
        activity.evaluating = false;
        if (activity.isFinishing()) {
            return;
        }
        activity.updateRecordButton(PracticeActivity.BUTTON_RESET);
        activity.showToast(error.getPlainDescription(true));
    }

    @Override
    public void onEvent(int eventType, int arg1, int arg2, Bundle obj) {
    }
}
