/*
 * Runs a pronunciation practice screen where a video is split into subsections shown in a
 * horizontal pager. For the current subsection the user can replay that part of the video, record
 * and evaluate their own reading, and play the recording back. onCreate parses the Practice from
 * the intent and resolves a cached video path, then sets up views, video, pager, evaluator and
 * data in that order; initData feeds the adapter that initViewPager creates. Starting and stopping
 * a recording, and the one-second button alpha resets, go through messageHandler messages, and
 * each schedule call first drops pending messages of its kind. currentIndex picks the subsection
 * that recording, playback and seeking act on, while playbackActive and evaluating track running
 * audio playback and evaluation.
 */
package com.lansalix.modules.pronounce;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v7.widget.LinearLayoutManager;
import android.text.TextUtils;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.iflytek.cloud.EvaluatorListener;
import com.iflytek.cloud.SpeechEvaluator;
import com.lsjwzh.widget.recyclerviewpager.RecyclerViewPager;
import com.lansalix.R;
import com.lansalix.SpeechApp;
import com.lansalix.model.Caption;
import com.lansalix.model.Practice;
import com.lansalix.model.Subsection;
import com.lansalix.modules.BaseActivity;
import com.lansalix.modules.pronounce.adapter.PracticeAdapter;
import com.lansalix.modules.pronounce.bean.PronounceResult;
import com.lansalix.support.log.Logger;
import com.lansalix.support.thread.ThreadUtils;
import com.lansalix.support.util.FileUtils;
import com.lansalix.support.util.JsonHelper;
import com.lansalix.support.util.VideoCacheUtils;
import com.umeng.analytics.MobclickAgent;
import com.universalvideoview.UniversalMediaController;
import com.universalvideoview.UniversalVideoView;

import java.io.File;
import java.util.List;
import java.util.TreeMap;

/**
 * 描述: 跟读视频播放界面
 */

public class PracticeActivity extends BaseActivity implements
        GestureDetector.OnGestureListener, View.OnClickListener {

    private LinearLayout contentLayout;
    Practice practice;

    /**
     * Cached local video path from VideoCacheUtils. When it is empty, the download layout is shown
     * instead of the practice content.
     */
    String videoPath;
    List<Caption> captions;
    List<Subsection> subsections;
    /**
     * Built once in initData from the parsed subsections and captions, then handed to the pager
     * adapter.
     */
    PronounceResult subsectionCaptionData;

    /**
     * Cleared to null each time an evaluation starts.
     */
    String lastResult;

    private SpeechEvaluator evaluator;
    private EvaluatorHolder evaluatorManager;
    /**
     * Stamped in onClick right after the start-recording message is queued, not when recording
     * actually begins.
     */
    long recordStartTime;
    GestureDetector gestureDetector;


    /* views */
    UniversalVideoView videoView;
    private UniversalMediaController mediaController;
    private TextView challengeButton;
    TextView scoreView;
    Button videoStateButton;
    Button recordStateButton;
    Button playbackStateButton;
    RecyclerViewPager viewPager;
    PracticeAdapter pagerAdapter;

    /**
     * 控制各种流程
     */
    volatile boolean ready = true;
    boolean enabled = false;
    private int stateCode = 0;
    TreeMap<Integer, String> pathsByPosition = new TreeMap<>();
    /**
     * True from startEvaluating until stopEvaluating or onDestroy. It blocks a second start, and
     * tells the video and playback buttons to stop the running recording first.
     */
    boolean evaluating = false;

    /**
     * 评测语音文件
     */

    public static String getWavPath(int index) {
        // One recording per subsection index, named '<index>.wav' in the practice folder; for
        // example, index 3 gives '<practiceDir>/3.wav'.
        return getPracticeDir() + File.separator + index + ".wav";
    }

    public static boolean hasWavFile(int index) {
        // Builds the same path as getWavPath and only tests whether the file exists.
        final String filePath = getPracticeDir() + File.separator + index + ".wav";
        return new File(filePath).exists();
    }

    /**
     * Resolves a 'practice' folder under the app's 'kdxf' directory and creates it on demand.
     * Returns null if the app directory is unavailable or the folder still does not exist
     * afterwards.
     */
    public static String getPracticeDir() {
        String dir = null;
        File externalDir = FileUtils.getAppDir(SpeechApp.getInstance(), "kdxf");
        if (externalDir != null) {
            File practiceDir = new File(externalDir, "practice");
            if (!practiceDir.exists()) {
                // The mkdirs result is ignored; the exists() check below decides whether the path
                // is returned.
                practiceDir.mkdirs();
            }
            if (practiceDir.exists()) {
                dir = practiceDir.getAbsolutePath();
            }
        }
        return dir;
    }

    public static boolean hasPracticeFiles() {
        final String dir = getPracticeDir();
        // A null or empty directory path counts as having no practice files.
        return !TextUtils.isEmpty(dir)
                ? FileUtils.hasFiles(new File(dir))
                : false;
    }

    /* ui handling */

    static final int MSG_RECORD = 1001;
    /**
     * Codes handled by PracticeMessageCallback through messageHandler: two recording commands,
     * plus one reset code for each of the three buttons.
     */
    static final int MSG_STOP_RECORD = 1002;
    static final int MSG_RESET_VIDEO_BUTTON = 1011;
    static final int MSG_RESET_RECORD_BUTTON = 1012;
    static final int MSG_RESET_PLAYBACK_BUTTON = 1013;

    /**
     * Queues a start-recording message with the subsection position in arg1. Any pending start or
     * stop is removed first, so only the latest recording command is delivered.
     */
    private void scheduleRecording(int index, long delay) {
        Message msg = Message.obtain();
        msg.what = MSG_RECORD;
        msg.arg1 = index;
        messageHandler.removeMessages(MSG_RECORD);
        messageHandler.removeMessages(MSG_STOP_RECORD);
        messageHandler.sendMessageDelayed(msg, delay);
    }

    /**
     * Removes both pending recording messages just as scheduleRecording does, so an older start
     * cannot run after this stop.
     */
    void scheduleStopRecord(long delay) {
        Message msg = Message.obtain();
        msg.what = MSG_STOP_RECORD;
        Logger.log("xxx#sendMsgToStopRecord " + delay);
        messageHandler.removeMessages(MSG_RECORD);
        messageHandler.removeMessages(MSG_STOP_RECORD);
        messageHandler.sendMessageDelayed(msg, delay);
    }

    /**
     * Button numbering is 0 for video, 1 for record and 2 for playback. A new reset replaces any
     * pending reset for the same button, and every reset fires after the fixed one-second delay
     * below.
     */
    final void scheduleButtonReset(int which) {
        final Message msg = Message.obtain();
        switch (which) {
            case 0:
                msg.what = MSG_RESET_VIDEO_BUTTON;
                messageHandler.removeMessages(MSG_RESET_VIDEO_BUTTON);
                break;
            case 1:
                msg.what = MSG_RESET_RECORD_BUTTON;
                messageHandler.removeMessages(MSG_RESET_RECORD_BUTTON);
                break;
            case 2:
                msg.what = MSG_RESET_PLAYBACK_BUTTON;
                messageHandler.removeMessages(MSG_RESET_PLAYBACK_BUTTON);
                break;
        }
        messageHandler.sendMessageDelayed(msg, 1000);
    }

    /**
     * Restores full opacity on the chosen button (same 0/1/2 numbering) and cancels its pending
     * reset, so a scheduled reset cannot fire after the button was already reset.
     */
    private void resetButtonAlpha(int which) {
        switch (which) {
            case 0:
                if (videoStateButton != null) {
                    videoStateButton.setAlpha(1f);
                }
                messageHandler.removeMessages(MSG_RESET_VIDEO_BUTTON);
                break;
            case 1:
                if (recordStateButton != null) {
                    recordStateButton.setAlpha(1f);
                }
                messageHandler.removeMessages(MSG_RESET_RECORD_BUTTON);
                break;
            case 2:
                if (playbackStateButton != null) {
                    playbackStateButton.setAlpha(1f);
                }
                messageHandler.removeMessages(MSG_RESET_PLAYBACK_BUTTON);
                break;
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        setContentView(R.layout.activity_practice);
        super.onCreate(savedInstanceState);
        final Intent intent = getIntent();
        if (intent == null) {
            finish();
        } else {
            // The practice arrives as JSON under 'ARGS_PRACTICE'; onClick passes it on to
            // ChallengeActivity with the same key and format.
            final String data = intent.getStringExtra("ARGS_PRACTICE");
            Logger.log("data:   " + data);
            practice = JsonHelper.getInstance().fromJson(data, Practice.class);
            // Resolved before bindViews, because bindViews reads videoPath to choose between the
            // download and content layouts.
            videoPath = VideoCacheUtils.getCachedPath(practice.videoUrl);
            bindViews();
            initVideo();
            initViewPager();
            initEvaluator();
            // Must come after initViewPager, because it pushes subsections and caption data into
            // pagerAdapter.
            initData();
            gestureDetector = new GestureDetector(this, this);
            // Posted to the handler's queue, so DeferredInit runs only after onCreate has
            // returned.
            messageHandler.post(new DeferredInit(this));
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        pauseVideo();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Drops every pending recording and button-reset message so none is handled after
        // destruction.
        messageHandler.removeCallbacksAndMessages(null);
        stopVideo();
        // The evaluator and its holder are released only if an evaluator was obtained. evaluating
        // is cleared along with it.
        if (evaluator != null) {
            evaluator.destroy();
            evaluator = null;
            evaluating = false;

            evaluatorManager.release();
            evaluatorManager.clear();
        }
        // CleanupRunnable is started through ThreadUtils.run once the evaluator has been torn
        // down.
        ThreadUtils.run(new CleanupRunnable(this));
    }

    /* setup */

    private void bindViews() {
        challengeButton = (TextView) findViewById(R.id.tv_challenge);
        challengeButton.setOnClickListener(this);
        scoreView = (TextView) findViewById(R.id.tv_score);
        videoStateButton = (Button) findViewById(R.id.btn_video_state);
        recordStateButton = (Button) findViewById(R.id.btn_record_sate);
        playbackStateButton = (Button) findViewById(R.id.btn_playback_state);

        videoStateButton.setOnClickListener(this);
        recordStateButton.setOnClickListener(this);
        playbackStateButton.setOnClickListener(this);

        contentLayout = (LinearLayout) findViewById(R.id.content_layout);
        downloadProgress = (ProgressBar) findViewById(R.id.progressbar_download);
        downloadLayout = (LinearLayout) findViewById(R.id.download_ly);


        // Same rule as updateContentVisibility: without a cached path only the download layout is
        // visible.
        if (TextUtils.isEmpty(videoPath)) {
            downloadLayout.setVisibility(View.VISIBLE);
            contentLayout.setVisibility(View.GONE);
        } else {
            downloadLayout.setVisibility(View.GONE);
            contentLayout.setVisibility(View.VISIBLE);
        }

        // All three buttons start in their reset state, so playback stays disabled until a
        // recording is confirmed.
        resetVideoButton();
        updateRecordButton(BUTTON_RESET);
        updatePlaybackButton(BUTTON_RESET);
    }

    protected void initViewPager() {
        viewPager = (RecyclerViewPager) findViewById(R.id.viewpager);
        pagerAdapter = new PracticeAdapter(this, viewPager);
        // Horizontal, non-reversed layout, so subsections page from left to right.
        LinearLayoutManager layoutManager = new LinearLayoutManager(this, LinearLayoutManager.HORIZONTAL, false);
        viewPager.setLayoutManager(layoutManager);
        viewPager.setAdapter(pagerAdapter);

        viewPager.setHasFixedSize(true);
        viewPager.setLongClickable(false);
        viewPager.setClickable(false);

        // The page, scroll and layout-change listeners all receive this activity.
        viewPager.a(new PagerPageListener(this));
        viewPager.a(new PagerScrollListener(this));
        viewPager.addOnLayoutChangeListener(new LayoutChangeListener(this));
    }

    /**
     * The evaluator may stay null. Every call through evaluator in this class checks for null
     * first.
     */
    private void initEvaluator() {
        evaluatorManager = new EvaluatorHolder();
        evaluatorManager.init();
        evaluator = evaluatorManager.getEvaluator();
    }

    private void initVideo() {
        videoView = (UniversalVideoView) findViewById(R.id.videoView);
        mediaController = (UniversalMediaController) findViewById(R.id.media_controller);
        videoView.setMediaController(mediaController);
        // The media controller's back button and the video's seek-complete and view callbacks are
        // all bound to this activity.
        mediaController.setOnBackButtonClickListener(new BackButtonListener(this));
        videoView.setOnSeekCompleteListener(new SeekCompleteListener(this));
        mediaController.b();
        videoView.setVideoViewCallback(new VideoViewCallbackImpl(this));
    }

    /* button callback */

    @Override
    public void onClick(final View view) {
        // Resolved before the switch, so even the challenge button needs a valid currentIndex.
        final Subsection subsection = currentSubsection();
        switch (view.getId()) {
            case R.id.btn_record_sate:
                // Video and any audio playback are stopped first. If an evaluation is already
                // running, the click only logs the analytics event.
                pauseVideo();
                if (playbackActive) {
                    cancelPlayback();
                }
                if (!evaluating) {
                    // The message carries the subsection's position in the list, whereas the
                    // playback button uses the subsection's index field.
                    scheduleRecording(subsections.indexOf(subsection), 0);
                    recordStartTime = System.currentTimeMillis();
                }
                MobclickAgent.onEvent(PracticeActivity.this, "btn_record");
                break;
            case R.id.tv_challenge:
                final String data = JsonHelper.getInstance().toJson(practice);
                final Intent intent = new Intent(PracticeActivity.this, ChallengeActivity.class);
                intent.putExtra("ARGS_PRACTICE", data);
                startActivity(intent);
                break;
            // Stops any recording and audio playback, then seeks back to the start of the current
            // subsection.
            case R.id.btn_video_state:
                if (evaluating) {
                    scheduleStopRecord(0);
                }
                if (playbackActive) {
                    cancelPlayback();
                }
                replaySubsection();
                MobclickAgent.onEvent(PracticeActivity.this, "btn_play_video");
                break;
            case R.id.btn_playback_state:
                // The stop is a zero-delay message, so it is handled after this click returns and
                // after playSubsection has started.
                if (evaluating) {
                    scheduleStopRecord(0);
                }
                pauseVideo();
                playSubsection(subsection.index);
                MobclickAgent.onEvent(PracticeActivity.this, "btn_playback");
                break;
        }
    }

    /**
     * Acts only while playback is active; the reset state also clears playbackActive.
     */
    private void cancelPlayback() {
        if (playbackActive) {
            evaluatorManager.cancel();
            updatePlaybackButton(BUTTON_RESET);
        }
    }

    /* playback */

    final void playSubsection(int wavIndex) {
        if (subsections != null && pathsByPosition != null) {
            final String path = getWavPath(wavIndex);
            if (FileUtils.isFileExists(path)) {
                AudioPlayer.play(path, new AudioPlayCallback(this), new AudioErrorCallback(this));
                updatePlaybackButton(BUTTON_LOCKED + 2);
                playbackStart = System.currentTimeMillis();
            } else {
                updatePlaybackButton(BUTTON_RESET);
            }
        }
    }

    /**
     * Does nothing without an evaluator or while one is running. Otherwise it disables record,
     * clears the score and gives the holder the wav path before starting with the text; evaluating
     * is set only after the start call.
     */
    void startEvaluating(final String text, String wavPath) {
        if (evaluator != null && !evaluating) {
            lastResult = null;
            recordStateButton.setEnabled(false);
            scoreView.setText("");
            evaluatorManager.setWavPath(wavPath);
            evaluator.startEvaluating(text, null, evaluatorListener);
            evaluating = true;
            updateRecordButton(BUTTON_LOCKED);
        }
    }

    /**
     * Shows the completed icon with the button still disabled. updateRecordButton then posts
     * ResetRecordRunnable one second later.
     */
    final void stopEvaluating() {
        if (evaluator != null && evaluating) {
            evaluator.stopEvaluating();
            evaluating = false;
            recordStateButton.setEnabled(false);
            updateRecordButton(BUTTON_CONFIRM);
        }
    }

    /* button status */

    /**
     * 更新视频播放按钮
     *
     * @param status
     */
    private void updateVideoButton(int status) {
        if (videoStateButton != null) {
            switch (status) {
                case BUTTON_RESET:
                    videoStateButton.setBackgroundResource(R.mipmap.ic_video_paused);
                    videoStateButton.setEnabled(true);
                    resetButtonAlpha(0);
                    break;
                case BUTTON_LOCKED:
                    videoStateButton.setBackgroundResource(R.mipmap.ic_video_playing);
                    videoStateButton.setEnabled(false);
                    scheduleButtonReset(0);
                    break;
            }
        }
    }

    /**
     * 更新跟读录制按钮
     *
     * @param status
     */
    final void updateRecordButton(int status) {
        if (recordStateButton != null) {
            switch (status) {
                case BUTTON_RESET:
                    recordStateButton.setBackgroundResource(R.mipmap.ic_record_default);
                    recordStateButton.setEnabled(true);
                    resetButtonAlpha(1);
                    break;
                case BUTTON_LOCKED:
                    recordStateButton.setBackgroundResource(R.mipmap.ic_record_ing);
                    recordStateButton.setEnabled(false);
                    scheduleButtonReset(1);
                    break;
                case BUTTON_CONFIRM:
                    resetButtonAlpha(1);
                    recordStateButton.setBackgroundResource(R.mipmap.ic_record_complete);
                    recordStateButton.setEnabled(false);
                    getUiHandler().postDelayed(new ResetRecordRunnable(this), 1000);
                    break;

            }
        }
    }

    /**
     * 更新回放按钮状态
     *
     * @param status
     */
    static final int BUTTON_RESET = 0;
    static final int BUTTON_LOCKED = 1;
    static final int BUTTON_CONFIRM = 2;

    /**
     * True only in playback state 3; every other playback state clears it.
     */
    private boolean playbackActive = false;

    final void updatePlaybackButton(int status) {
        if (playbackStateButton != null) {
            switch (status) {
                case BUTTON_RESET:
                    playbackActive = false;
                    playbackStateButton.setBackgroundResource(R.mipmap.ic_playback_disable);
                    playbackStateButton.setEnabled(false);
                    break;
                case BUTTON_LOCKED:
                    playbackActive = false;
                    playbackStateButton.setBackgroundResource(R.mipmap.ic_playback_enable);
                    playbackStateButton.setEnabled(false);
                    break;
                case BUTTON_CONFIRM:
                    resetButtonAlpha(BUTTON_CONFIRM);
                    playbackActive = false;
                    // Re-enables playback only if the current subsection already has a recording.
                    // Otherwise it recurses into the reset state, for example after paging to a
                    // subsection with no wav file.
                    if (hasWavFile(currentSubsection().index)) {
                        playbackStateButton.setBackgroundResource(R.mipmap.ic_playback_enable);
                        playbackStateButton.setEnabled(true);
                    } else {
                        updatePlaybackButton(BUTTON_RESET);
                    }
                    break;
                case BUTTON_LOCKED + 2:
                    playbackActive = true;
                    playbackStateButton.setBackgroundResource(R.mipmap.ic_playback_ing);
                    playbackStateButton.setEnabled(false);
                    scheduleButtonReset(2);
                    break;
            }
        }
    }

    /**
     * Does nothing if the base class gives no handler. Otherwise it posts ShowButtonsRunnable
     * after 500 ms, shows the video as playing for one second, and stops any recording or audio
     * playback.
     */
    final void resetPlaybackUi() {
        final Handler handler = getUiHandler();
        if (handler != null) {
            handler.postDelayed(new ShowButtonsRunnable(this), 500);
            updateVideoButton(BUTTON_LOCKED);
            if (evaluating) {
                scheduleStopRecord(0);
            }
            if (playbackActive) {
                cancelPlayback();
            }
        }
    }

    final void resetVideoButton() {
        updateVideoButton(BUTTON_RESET);
    }

    /* video */

    void loadVideo(String path) {
        if (videoView != null) {
            videoView.setVideoPath(path);
            videoView.a();
            startTimer();
            currentIndex = 0;
            captionIndex = 0;
        }
    }

    final void pauseVideo() {
        if (videoView != null) {
            videoView.b();
        }
    }

    final void resumeVideo() {
        if (videoView != null) {
            videoView.a();
        }
    }

    /**
     * Unlike pauseVideo, this also stops the progress timer.
     */
    private void stopVideo() {
        if (videoView != null) {
            videoView.b();
            stopTimer();
        }
    }

    /* data */

    private void initData() {
        subsections = practice.parseSubsectionList();
        captions = practice.parseCaptionList();
        // PronounceResult is created only once, so a later call keeps the first instance even
        // though it parses the lists again.
        if (subsectionCaptionData == null) {
            subsectionCaptionData = new PronounceResult(subsections, captions);
        }
        pagerAdapter.setSubsections(subsections);
        pagerAdapter.setSubsectionCaptionData(subsectionCaptionData);
    }

    /* views */

    private LinearLayout downloadLayout;
    ProgressBar downloadProgress;

    final void updateContentVisibility() {
        // Any exception here is only logged, for example when subsections is still null.
        try {
            if (TextUtils.isEmpty(videoPath)) {
                downloadLayout.setVisibility(View.VISIBLE);
                contentLayout.setVisibility(View.GONE);
            } else {
                downloadLayout.setVisibility(View.GONE);
                contentLayout.setVisibility(View.VISIBLE);
            }
            String.format("%d/%d", 1/*index*/, subsections.size());
        } catch (Throwable e) {
            Logger.log(e);
        }
    }

    /**
     * Ticks to TimerTickListener; started by loadVideo and stopped by stopVideo.
     */
    private ProgressTimer progressTimer = new ProgressTimer(100,
            new TimerTickListener(this));

    public void startTimer() {
        progressTimer.start();
    }

    public void stopTimer() {
        progressTimer.stopTicking();
    }

    void downloadVideo(String url) {
        // The download writes to VideoCacheUtils' local path for the url, and DownloadCallback
        // receives that same path.
        final String path = VideoCacheUtils.getLocalPath(url);
        VideoCacheUtils.download(this, url, path, new DownloadCallback(this,
                path));
    }

    /* video and speech ui */

    public void refreshCaption() {
        // Runs RefreshRunnable on the UI thread, so this can be called from a background thread.
        runOnUiThread(new RefreshRunnable(this));
    }

    /* gesture */

    @Override
    public boolean onDown(MotionEvent e) {
        return false;
    }

    @Override
    public void onShowPress(MotionEvent e) {
    }

    @Override
    public boolean onSingleTapUp(MotionEvent e) {
        return false;
    }

    float startX = 0;
    float startY = 0;

    @Override
    public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX, float distanceY) {
        return false;
    }

    @Override
    public void onLongPress(MotionEvent e) {
    }

    @Override
    public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY) {
        if ((e1.getX() - e2.getX() > 50) && (Math.abs(velocityX) > 0)) {

        } else if ((e2.getX() - e1.getX() > 50) && (Math.abs(velocityX) > 0)) {

        }
        return false;
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent event) {
        // Every touch reaches the gesture detector first. Its result is ignored, and normal
        // dispatch always continues.
        gestureDetector.onTouchEvent(event);
        return super.dispatchTouchEvent(event);
    }

    /**
     * playback
     */
    private boolean pendingSeek = false;
    volatile boolean videoPrepared = false;
    long playbackStart = 0;
    private volatile int currentIndex = 0;    //subsection view index
    int pendingIndex = 0;          //when seek subsection, we need a pending index
    volatile int captionIndex = 0;  //captions' index, for video playback progress caption switch

    /**
     * Throws IndexOutOfBoundsException if currentIndex lies outside subsections.
     */
    public Subsection currentSubsection() {
        return subsections.get(currentIndex);
    }

    public Caption currentCaption() {
        return captions.get(captionIndex);
    }

    public float currentPositionSeconds() {
        // Converts the video position from milliseconds to seconds with FileUtils.
        return FileUtils.millisToSeconds(videoView.getCurrentPosition());
    }

    /**
     * Takes the new page position, seeks the video to that subsection's start and disables
     * playback through the reset state.
     */
    public void onSubsectionChanged(int newPos) {
        Logger.log("xxx#onSubsectionPositionChanged newPos" + newPos);
        currentIndex = newPos;
        seekToSubsection(newPos);
        updatePlaybackButton(BUTTON_RESET);
    }

    void showCaption(Caption caption) {
        runOnUiThread(new CaptionRunnable(this));
    }

    /**
     * A subsection starts where the previous one pauses. Position 0 seeks to 0 ms; otherwise it
     * seeks to the previous pause in milliseconds. For example, pause 4.5 on subsection 1 makes
     * position 2 seek to 4500 ms.
     */
    public void seekToSubsection(int pos) {
        int seekTo = 0;
        final int i = pos - 1;
        if (i >= 0) {
            final Subsection prev = subsections.get(i);
            seekTo = (int) (prev.pause * 1000);
        }
        videoView.a(seekTo);
        Logger.log("xx#sw#playSubSectionVideo pos:" + pos + " seekTo:" + seekTo);
    }

    public void replaySubsection() {
        seekToSubsection(currentIndex);
    }

    /* evaluator */

    private EvaluatorListener evaluatorListener = new PracticeEvaluatorListener(this);
    /**
     * Bound to the looper of the thread that constructs the activity. It hands recording and
     * button-reset messages to PracticeMessageCallback and is cleared in onDestroy.
     */
    private Handler messageHandler = new Handler(new PracticeMessageCallback(this));

    /**
     * download
     */
    private boolean finished = false;
}
