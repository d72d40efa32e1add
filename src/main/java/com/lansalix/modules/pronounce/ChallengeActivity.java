/*
 * Runs a timed pronunciation challenge. The practice arrives as JSON under ARGS_PRACTICE and is
 * split into subsections and captions, and each subsection's captions are shown as one line in an
 * LrcView. A countdown screen comes first. After that, messages scheduled in seconds on a private
 * Handler and handled by ChallengeHandlerCallback drive the recording steps, while
 * evaluateSubsection sends each subsection's text to the speech evaluator and saves its audio
 * under a per-index wav path. Pausing clears every queued message and cancels evaluation, and the
 * dialog then closes the screen, restarts the countdown or continues.
 */
package com.lansalix.modules.pronounce;

import android.app.Dialog;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.util.Pair;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AlphaAnimation;
import android.widget.Button;
import android.widget.TextView;

import com.iflytek.cloud.EvaluatorListener;
import com.iflytek.cloud.SpeechEvaluator;
import com.lansalix.R;
import com.lansalix.SpeechApp;
import com.lansalix.components.view.LrcView;
import com.lansalix.model.Caption;
import com.lansalix.model.ChallengeResult;
import com.lansalix.model.Practice;
import com.lansalix.model.Subsection;
import com.lansalix.modules.BaseActivity;
import com.lansalix.modules.pronounce.bean.PronounceResult;
import com.lansalix.support.http.HttpClient;
import com.lansalix.support.net.upload.UploadRequestBuilder;
import com.lansalix.support.net.callback.UploadListener;
import com.lansalix.support.util.FileUtils;
import com.lansalix.support.util.JsonHelper;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;

public class ChallengeActivity extends BaseActivity implements View.OnClickListener {

    // 录音状态
    final static int RECORD_STATE_DEFAULT = 0;
    final static int RECORD_STATE_RECORDING = 1;
    final static int RECORD_STATE_RECORDED = 2;

    // Handler 消息
    final static int MESSAGE_START_RECORDING = 1001;//开始录音
    final static int MESSAGE_STOP_RECORDING = 1002;//停止录音
    final static int MESSAGE_CONTINUE = 1004;//继续录音
    final static int MESSAGE_START_COUNT_DOWN = 1005;//开始倒计时

    Button recordButton;
    Button pauseButton;
    LrcView lrcView;
    private ViewGroup contentLayout;
    private ViewGroup countDownLayout;
    TextView countDownText;
    private List<Caption> captions;
    Practice practice;
    List<Subsection> subsections;
    PronounceResult subsectionData;
    Map<Integer, Float> scores = new HashMap<Integer, Float>();
    /**
     * Sorted by subsection index, so iteration yields recordings in index order. Recording a
     * subsection again replaces its earlier path.
     */
    TreeMap<Integer, String> wavPaths = new TreeMap<Integer, String>();
    SpeechEvaluator evaluator;
    private Dialog pauseDialog;
    private EvaluatorHolder evaluatorHolder;
    /**
     * True from startEvaluating until stopRecording, cancelEvaluating or onDestroy. It blocks a
     * second start, and it blocks a stop or cancel when no session is running.
     */
    boolean evaluating = false;
    String lastError;
    int retryCount = 0;
    int currentIndex = 0;
    /**
     * Reset to 3 before every showCountDown call.
     */
    int countDownSeconds = 3;

    /**
     * Messages sent through this handler are processed by ChallengeHandlerCallback, which is given
     * this activity.
     */
    Handler handler = new Handler(new ChallengeHandlerCallback(this));

    private EvaluatorListener evaluatorListener = new EvaluatorCallback(this);

    /**
     * The delay is in seconds, so 3 becomes a 3000 ms message. Pending start and stop messages are
     * removed first, so only this stop is left queued.
     */
    void scheduleStopRecording(long delay) {
        Message msg = Message.obtain();
        msg.what = MESSAGE_STOP_RECORDING;
        handler.removeMessages(MESSAGE_START_RECORDING);
        handler.removeMessages(MESSAGE_STOP_RECORDING);
        handler.sendMessageDelayed(msg, delay * 1000);
    }


    /**
     * Swaps to the countdown screen and queues MESSAGE_START_COUNT_DOWN after delay seconds; a
     * delay of 0 queues it at once. Any earlier countdown message is dropped, so only one is
     * pending.
     */
    void showCountDown(long delay) {
        countDownLayout.setVisibility(View.VISIBLE);
        contentLayout.setVisibility(View.INVISIBLE);
        Message msg = Message.obtain();
        msg.what = MESSAGE_START_COUNT_DOWN;
        handler.removeMessages(MESSAGE_START_COUNT_DOWN);
        handler.sendMessageDelayed(msg, delay * 1000);
    }

    /**
     * Uses the same seconds-to-milliseconds scheme; a continue message that is already pending is
     * replaced.
     */
    private void scheduleContinue(long delay) {
        Message msg = Message.obtain();
        msg.what = MESSAGE_CONTINUE;
        handler.removeMessages(MESSAGE_CONTINUE);
        handler.sendMessageDelayed(msg, delay * 1000);
    }

    /**
     * subsectionIdx is a position in the list, while subsection.index is the key for the text, the
     * wav file name and wavPaths. For example, position 0 holding index 5 records to 5.wav. An
     * out-of-range position, a null entry or a missing evaluator returns without doing anything.
     */
    final void evaluateSubsection(int subsectionIdx) {
        if (evaluator == null) {
            return;
        }

        if (subsections == null || subsectionIdx >= subsections.size()) {
            return;
        }
        Subsection subsection = subsections.get(subsectionIdx);
        if (subsection == null) {
            return;
        }
        String content = subsectionData.getEvaluateText(subsection.index);
        // savePath is null when the challenge folder cannot be made, and that null is stored and
        // passed on unchanged.
        String savePath = getWavPath(subsection.index);
        wavPaths.put(subsection.index, savePath);
        startEvaluating(content, savePath);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // The layout is set before super.onCreate, so the base class's onCreate already has it in
        // place.
        setContentView(R.layout.activity_challenge);
        super.onCreate(savedInstanceState);
        Intent intent = getIntent();
        if (null == intent) {
            finish();
            return;
        }
        String v = intent.getStringExtra("ARGS_PRACTICE");
        practice = JsonHelper.getInstance().fromJson(v, Practice.class);
        subsections = practice.parseSubsectionList();
        captions = practice.parseCaptionList();
        subsectionData = new PronounceResult(subsections, captions);
        bindViews();
        initEvaluator();
        countDownSeconds = 3;
        showCountDown(0);
    }

    @Override
    protected void onNewIntent(Intent intent) {
        // Only a missing practice is read again from the new intent; subsections and captions keep
        // their earlier values. In either case the countdown restarts from 3.
        if (practice == null) {
            String v = intent.getStringExtra("ARGS_PRACTICE");
            practice = JsonHelper.getInstance().fromJson(v, Practice.class);
        }
        countDownSeconds = 3;
        showCountDown(0);
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    @Override
    public void onPause() {
        super.onPause();

    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Queued messages are cleared first, so no scheduled step runs after the activity is
        // destroyed.
        handler.removeCallbacksAndMessages(null);
        if (evaluator != null) {
            evaluator.destroy();
            evaluator = null;
            evaluating = false;
            evaluatorHolder.stop();
            evaluatorHolder.release();
        }
    }


    /**
     * Starts with the countdown visible and the content hidden, the same state showCountDown sets.
     * It needs subsections and subsectionData to be set first, because buildLyrics reads them.
     */
    private void bindViews() {
        recordButton = (Button) findViewById(R.id.btn_record_sate);
        pauseButton = (Button) findViewById(R.id.btn_pause);
        contentLayout = (ViewGroup) findViewById(R.id.content_layout);
        countDownLayout = (ViewGroup) findViewById(R.id.count_down_layout);
        countDownText = (TextView) findViewById(R.id.tv_count_down);
        countDownLayout.setVisibility(View.VISIBLE);
        contentLayout.setVisibility(View.INVISIBLE);
        recordButton.setOnClickListener(this);
        pauseButton.setOnClickListener(this);
        buildLyrics();
    }

    /**
     * Builds one LrcView line per subsection, in list order, by joining its captions with commas.
     * For example, captions "Hi" and "there" give "Hi,there", and a subsection with no captions
     * gives an empty line.
     */
    private void buildLyrics() {
        lrcView = (LrcView) findViewById(R.id.lrc);
        ArrayList<String> lyrics = new ArrayList<String>();
        for (Subsection subsection : subsections) {
            List<Caption> subCaptions = subsectionData.getCaptions(subsection.index);
            StringBuilder builder = new StringBuilder();
            for (Caption caption : subCaptions) {
                builder.append(caption.text).append(",");
            }
            // Drops the trailing comma the loop leaves after the last caption.
            if (builder.length() > 0 && builder.charAt(builder.length() - 1) == ',') {
                builder.deleteCharAt(builder.length() - 1);
            }
            lyrics.add(builder.toString());
        }
        for (String v : lyrics) {
            lrcView.lines.add(v);
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.btn_pause:
                handler.removeCallbacksAndMessages(null);
                showPauseDialog();
                break;
            // Tapping the dialog's root only dismisses it. The pause already cleared every queued
            // message, so no scheduled step resumes from here.
            case R.id.dlg_ly:
                if (pauseDialog != null) {
                    pauseDialog.dismiss();
                    pauseDialog = null;
                }
                break;
            // Each dialog action works only while pauseDialog is set, so a second tap after
            // dismissal does nothing.
            case R.id.tv_close:
                if (pauseDialog != null) {
                    pauseDialog.dismiss();
                    pauseDialog = null;
                    finish();
                }
                break;
            case R.id.tv_retry:
                if (pauseDialog != null) {
                    pauseDialog.dismiss();
                    pauseDialog = null;
                    // Retry restarts from a fresh 3-second countdown, while Continue instead
                    // queues MESSAGE_CONTINUE one second later.
                    countDownSeconds = 3;
                    showCountDown(0);
                }
                break;
            case R.id.tv_continue:
                if (pauseDialog != null) {
                    pauseDialog.dismiss();
                    pauseDialog = null;
                    scheduleContinue(1);
                }
                break;
        }

    }

    final void openScore() {
        // Both objects travel as JSON strings, and ARGS_PRACTICE is the same key onCreate reads.
        String result = JsonHelper.getInstance().toJson(subsectionData);
        String pracStr = JsonHelper.getInstance().toJson(practice);
        Intent intent = new Intent(this, ScoreActivity.class);
        intent.putExtra("ARGS_DATA", result);
        intent.putExtra("ARGS_PRACTICE", pracStr);
        startActivity(intent);
    }

    final void showContent() {
        try {
            countDownLayout.setVisibility(View.GONE);
            contentLayout.setVisibility(View.VISIBLE);
            // Parses again only when both lists are missing, and builds subsectionData only if it
            // is absent.
            if (subsections == null && captions == null) {
                subsections = practice.parseSubsectionList();
                captions = practice.parseCaptionList();
                if (subsectionData == null) {
                    subsectionData = new PronounceResult(subsections, captions);
                }
            }
            // Fades the lyric view in over one second; ChallengeAnimationListener receives the
            // animation's events.
            AlphaAnimation anim = new AlphaAnimation(0.0f, 1.0f);
            anim.setDuration(1000);
            anim.setAnimationListener(new ChallengeAnimationListener(this));
            lrcView.startAnimation(anim);
        } catch (Throwable e) {
        }
    }

    final void resetIndex() {
        currentIndex = 0;
    }

    private void initEvaluator() {
        evaluatorHolder = new EvaluatorHolder();
        evaluatorHolder.init();
        evaluator = evaluatorHolder.getEvaluator();
    }

    /**
     * Does nothing while a session runs. The save path is handed to the holder before the
     * evaluator starts, and lastError is cleared for the new session.
     */
    private void startEvaluating(String content, String savePath) {
        if (evaluator == null) {
            return;
        }
        if (!evaluating) {
            lastError = null;
            evaluatorHolder.setSavePath(savePath);
            evaluator.startEvaluating(content, null, evaluatorListener);
            evaluating = true;
            setRecordState(RECORD_STATE_RECORDING);
        }
    }

    /**
     * Unlike cancelEvaluating, this calls stopEvaluating and shows the completed state instead of
     * resetting to default. Both clear evaluating so the next start can run.
     */
    final void stopRecording() {
        if (evaluator == null) {
            return;
        }
        if (evaluating) {
            setRecordState(RECORD_STATE_RECORDED);
            evaluator.stopEvaluating();
            evaluating = false;
        }
    }

    private void cancelEvaluating() {
        if (evaluator == null) {
            return;
        }

        if (evaluating) {
            setRecordState(RECORD_STATE_DEFAULT);
            evaluator.cancel();
            evaluating = false;
        }
    }

    /**
     * Joins name, id and index with dashes, so name "Unit1", id 7 and index 2 give "Unit1-7-2".
     */
    final String buildRecordName(int index) {
        StringBuilder builder = new StringBuilder();
        builder.append(practice.name).append("-").append(practice.id).append("-").append(index);
        return builder.toString();
    }

    /**
     * Unknown states leave the button unchanged. The RECORDED state also posts RecordStateRunnable
     * on the base handler one second later.
     */
    final void setRecordState(int state) {
        if (recordButton == null) {
            return;
        }
        switch (state) {
            case RECORD_STATE_DEFAULT:
                recordButton.setBackgroundResource(R.mipmap.ic_record_default);
                recordButton.setEnabled(true);
                break;
            case RECORD_STATE_RECORDING:
                recordButton.setBackgroundResource(R.mipmap.ic_record_ing);
                recordButton.setEnabled(false);
                break;
            case RECORD_STATE_RECORDED:
                recordButton.setBackgroundResource(R.mipmap.ic_record_complete);
                recordButton.setEnabled(false);
                getHandler().postDelayed(new RecordStateRunnable(this), 1000);
                break;
        }

    }

    /**
     * Takes the first line that holds both '[' and ']', trims it and returns what follows its
     * first ':'. For example, "  [A]: hello" yields " hello". With no colon, indexOf gives -1 and
     * the whole trimmed line is returned; with no such line the result is null.
     */
    private String extractCaptionText(String caption) {
        String[] lines = caption.split("\\n");
        String brackLine = null;
        for (String line : lines) {
            if (line.contains("[") && line.contains("]")) {
                brackLine = line.trim();
                break;
            }
        }
        String content = null;
        if (!TextUtils.isEmpty(brackLine)) {
            int idx = brackLine.indexOf(":");
            content = brackLine.substring(idx + 1);
        }
        return content;
    }

    /**
     * Clears everything queued and cancels any running evaluation, then shows a full-screen dialog
     * whose four views route their clicks back to onClick.
     */
    public void showPauseDialog() {
        handler.removeCallbacksAndMessages(null);
        cancelEvaluating();
        pauseDialog = new Dialog(this, R.style.dialog_fullscreen);
        pauseDialog.setContentView(R.layout.dlg_pause);
        pauseDialog.findViewById(R.id.tv_close).setOnClickListener(this);
        pauseDialog.findViewById(R.id.tv_retry).setOnClickListener(this);
        pauseDialog.findViewById(R.id.tv_continue).setOnClickListener(this);
        pauseDialog.findViewById(R.id.dlg_ly).setOnClickListener(this);
        pauseDialog.show();
    }

    /**
     * Files go in kdxf/challenge under the app directory, and the folder is created on demand, so
     * id 4 gives .../kdxf/challenge/4.wav. Returns null if the app directory is null or the folder
     * still does not exist after mkdirs.
     */
    public static String getWavPath(int id) {
        File parent = FileUtils.getAppDir(SpeechApp.getInstance(), "kdxf");
        if (parent != null) {
            File challengeDir = new File(parent, "challenge");
            if (!challengeDir.exists()) {
                challengeDir.mkdirs();
            }
            if (challengeDir.exists()) {
                String filePath = challengeDir.getAbsolutePath() + File.separator + id + ".wav";
                return filePath;
            }
        }
        return null;
    }

    /**
     * Uses the same folder and rules as getWavPath, so a subsection's .xml sits beside its .wav
     * under the same id.
     */
    public static String getXmlPath(int id) {
        File parent = FileUtils.getAppDir(SpeechApp.getInstance(), "kdxf");
        if (parent != null) {
            File challengeDir = new File(parent, "challenge");
            if (!challengeDir.exists()) {
                challengeDir.mkdirs();
            }
            if (challengeDir.exists()) {
                String filePath = challengeDir.getAbsolutePath() + File.separator + id + ".xml";
                return filePath;
            }
        }
        return null;
    }

    /**
     * Sends one upload with form fields common (the shared HTTP parameters) and data (uploadObj as
     * JSON), plus the wav file as audio and the xml file as resultXml. The listener is wrapped in
     * UploadCallback.
     */
    public static void uploadResult(String api, ChallengeResult uploadObj, File wav, File xml, final UploadListener listener) {
        Map<String, String> params = new HashMap<String, String>();
        params.put("common", HttpClient.getInstance().getCommonParams());
        String data = JsonHelper.getInstance().toJson(uploadObj);
        params.put("data", data);
        Pair<String, File> pairAudio = new Pair<String, File>("audio", wav);
        Pair<String, File> pairXml = new Pair<String, File>("resultXml", xml);
        UploadRequestBuilder.create().url(api).file(pairAudio).extraFile(pairXml).params(params).type(1).execute(new UploadCallback(listener));
    }
}
