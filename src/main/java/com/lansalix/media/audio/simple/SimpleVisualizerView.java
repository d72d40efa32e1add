/*
 * Draws an audio waveform behind a SeekBar track, with up to 32 index markers, a highlight up to
 * the playback position, a shaded partial-delete span and a merge-progress overlay. Waveform data
 * comes from a CheapSoundFile, loaded on a background thread or on the caller's thread.
 * setSoundFile smooths its frame gains into values from 0 to 1, and onDraw scales these lazily
 * into pixel heights. Positions are milliseconds held as the SeekBar progress, and they map to
 * columns as a fraction of dictationmaxpos, which is set through setMaxMSec. While recording,
 * initUpdateview must run before the updateView(short[]) calls that fold buffer peaks into
 * per-frame gains, and endUpdateView closes the run; measuredViewfinish makes onDraw wait while a
 * load is running.
 */
package com.lansalix.media.audio.simple;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.Rect;
import android.os.Handler;
import android.util.AttributeSet;
import android.util.DisplayMetrics;
import android.view.Display;
import android.view.View;
import android.view.WindowManager;
import android.widget.SeekBar;

import com.lansalix.R;
import com.lansalix.beans.Dictation;
import com.lansalix.beans.GlobalSettings;
import com.lansalix.data.Settings;
import com.lansalix.media.audio.Recorder;
import com.lansalix.media.audio.VisualizerView;

import java.io.File;
import java.lang.reflect.Array;

public class SimpleVisualizerView extends SeekBar implements VisualizerView {

    private float mDensity;
    /**
     * Pixel height of each column, rebuilt from mValuesByZoomLevel whenever it is set to null. It
     * is static, so every instance of this view shares it.
     */
    private static int[] mHeightsAtThisZoomLevel;
    private int mSampleRate;


    private int mSelectionStart;
    private int mSelectionEnd;


    private Paint mSelectedLinePaint;
    private Paint mUnselectedLinePaint;
    private Paint mUnselectedBkgndLinePaint;
    private Paint deletePartialPaint;
    private Paint mIndexLinePaint;
    private Paint Textpaint = new Paint();
    private Rect overlay = new Rect();
    private Paint transparent = new Paint();


    private CheapSoundFile mSoundFile;
    private File mFile;
    private String mFilename;

    /**
     * Samples per frame reported by the sound file; secondsToPixels and pixelsToSeconds use it to
     * convert between seconds and columns.
     */
    private int mSamplesPerFrame;
    /**
     * waveformleft is the left padding in pixels; waveformright is the right padding stored as a
     * negative number, so width minus left plus right gives the usable width.
     */
    private int waveformleft, waveformright;
    /**
     * Number of pixel columns available for the waveform, computed as screen width minus both
     * paddings.
     */
    private int totalwaveformLength;
    GlobalSettings globsettings;
    /**
     * Count of used rows in IndexPosion. Used rows are kept at the front in ascending order of
     * position, and unused rows hold 0.
     */
    private int NumberofIndexMarker;
    /**
     * 32 rows of {position, position} in milliseconds. Row [k][0] is where marker k+1 is drawn,
     * and [k][1] sets where its widened stroke ends.
     */
    public int[][] IndexPosion;
    /**
     * Number of waveform values, equal to the frame count of the sound file or the column count
     * after a reset. It is static and therefore shared by all instances.
     */
    public static int mLenByZoomLevel;
    private double[] mValuesByZoomLevel;
    private double mZoomFactorByZoomLevel;
    private int mwidth;
    private boolean HighPerformenceDisplay;
    private int updateStartFrames;
    private int updateFramesCounter;
    /**
     * Last frame position at which updateView compacts the live gains, set to twice the column
     * count minus one.
     */
    private int maxFramesCounterIndex;
    private Recorder.RecordMode updatemode;

    /**
     * Length of the dictation in milliseconds, copied from setMaxMSec. Every millisecond-to-column
     * conversion divides by this value.
     */
    private int dictationmaxpos;
    private Dictation d;
    private long clickStart;
    private long clickEnd;
    /**
     * Partial-delete bounds in milliseconds; -1 means the bound is not set.
     */
    private int DeletePartialStart;
    private int DeletePartialEnd;
    private Handler mHandler;
    private VisualizerView.InputListener listener;


    /**
     * False while a sound file is being created; onDraw spins until it is true again. It is
     * volatile because the loader thread writes it.
     */
    private volatile boolean measuredViewfinish = true;
    /**
     * Half-width, in the same millisecond units as positions, of the window treated as touching an
     * index marker.
     */
    private final int TimeBetweenIndex = 1000;
    /**
     * Index of the first marker that lies after the current recording start, or -1 if there is
     * none; it is set by initUpdateview.
     */
    private int FirstRecUpdatedIndex;
    /**
     * Once posted, this runnable reposts itself on mHandler every 100 ms and does nothing else.
     */
    private final Runnable mTimerRunnable = new Runnable() {
        @Override
        public void run() {
            mHandler.postDelayed(mTimerRunnable, 100);
        }
    };

    private Context context;

    public SimpleVisualizerView(Context context) {
        super(context);
        this.context = context;
        init();
    }

    public SimpleVisualizerView(Context context, AttributeSet attrs) {
        super(context, attrs);
        this.context = context;
        init();
    }

    public SimpleVisualizerView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        this.context = context;
        init();
    }

    @Override
    public View getView() {
        return this;
    }


    @Override
    public int[] getDrawWaveform() {
        return mSoundFile.getTotalWaveform();
    }

    @Override
    public int[] getWaveformIndexMarkers() {
        // Copies only the positions of all 32 slots, so unused slots come back as 0.
        int[] temp = new int[32];
        for (int k = 0; k < 32; k++) {
            temp[k] = IndexPosion[k][0];
        }
        return temp;
    }

    /**
     * Sets the seek bar appearance, the paints and the display metrics, and empties all waveform
     * state until one of the init*Waveform methods runs.
     */
    private void init() {

        // measuredViewfinish is initialised to true before the constructor body runs, so this loop
        // ends at once here.
        while (soundFileLoaded() == false) {
        }

        setMax(0);
        setProgress(0);
        setProgressDrawable(getResources().getDrawable(R.drawable.custom_seek_progress));
        setThumb(getResources().getDrawable(R.drawable.custom_seek_scrubber));

        globsettings = Settings.getSettings(context).getGlobalSettingsDAO().getGlobalSettings();

        transparent.setARGB(0, 255, 255, 255);

        waveformleft = getPaddingLeft();
        waveformright = getPaddingRight();
        // The negation lets initWaveformLoad add waveformright to subtract the right padding, and
        // lets setParameters subtract it to add the padding back.
        waveformright *= -1;
        DisplayMetrics metrics = new DisplayMetrics();
        WindowManager windowManager = (WindowManager) getContext().getSystemService(Context.WINDOW_SERVICE);
        Display display = windowManager.getDefaultDisplay();
        display.getMetrics(metrics);
        mDensity = metrics.density;
        mwidth = metrics.widthPixels;

        // Screens with a density above 2 get the larger label size, 35 instead of 20.
        if (mDensity > 2)
            HighPerformenceDisplay = true;
        else
            HighPerformenceDisplay = false;


        // The view stays disabled until registerInputListener receives a non-null listener.
        setEnabled(false);
        setFocusable(false);
        mSelectedLinePaint = new Paint();
        mSelectedLinePaint.setAntiAlias(false);
        mSelectedLinePaint.setColor(getResources().getColor(R.color.waveform_selected));
        deletePartialPaint = new Paint();
        deletePartialPaint.setAntiAlias(false);
        deletePartialPaint.setColor(getResources().getColor(R.color.greebdeletefeld));

        mUnselectedLinePaint = new Paint();
        mUnselectedLinePaint.setAntiAlias(false);
        mUnselectedLinePaint.setColor(getResources().getColor(R.color.waveform_unselected_overwrite));

        mUnselectedBkgndLinePaint = new Paint();
        mUnselectedBkgndLinePaint.setAntiAlias(false);
        mUnselectedBkgndLinePaint.setColor(getResources().getColor(R.color.greebdeletefeld));

        mIndexLinePaint = new Paint();
        mIndexLinePaint.setAntiAlias(false);
        mIndexLinePaint.setColor(getResources().getColor(R.color.grid_line));

        Textpaint.setColor(Color.WHITE);
        Textpaint.setStyle(Paint.Style.FILL);
        Textpaint.setColor(Color.WHITE);
        Textpaint.setAntiAlias(true);
        Textpaint.setFakeBoldText(true);
        if (HighPerformenceDisplay)
            Textpaint.setTextSize(35);
        else
            Textpaint.setTextSize(20);

        mSoundFile = null;

        mLenByZoomLevel = 0;
        mValuesByZoomLevel = null;
        IndexPosion = null;
        DeletePartialStart = -1;
        DeletePartialEnd = -1;


        mHeightsAtThisZoomLevel = null;

        mSelectionStart = 0;
        mSelectionEnd = 0;
        if (mHandler == null) {
            // The no-argument Handler binds to the looper of the thread that builds the view.
            mHandler = new Handler();
        }
    }

    /**
     * Requires a non-null file. It caches the rate and frame size, rebuilds the 0-to-1 values, and
     * clears the pixel heights so the next draw recomputes them.
     */
    public void setSoundFile(CheapSoundFile soundFile) {
        mSoundFile = soundFile;
        mSampleRate = mSoundFile.getSampleRate();
        mSamplesPerFrame = mSoundFile.getSamplesPerFrame();
        computeDoublesForAllZoomLevels();
        mHeightsAtThisZoomLevel = null;
    }

    @Override
    public void updateIndexMarker(int oldPosition, int newPosition) {
        if (NumberofIndexMarker <= 0)
            return;
        int startIndex = -1;
        int endIndex = -1;
        for (int i = 0; i < NumberofIndexMarker; i++) {
            if (IndexPosion[i][0] >= oldPosition) {
                endIndex = i;
                break;
            }
        }
        for (int i = 0; i < NumberofIndexMarker; i++) {
            if (IndexPosion[i][0] >= newPosition) {
                startIndex = i;
                break;
            }
        }
        //handle startIndex first
        if (startIndex >= 0 && startIndex < NumberofIndexMarker) {
            for (int k = startIndex; k < NumberofIndexMarker; k++) {
                IndexPosion[k][0] = IndexPosion[k][0] - (newPosition - oldPosition);
                IndexPosion[k][1] = IndexPosion[k][1] - (newPosition - oldPosition);
            }
        }
        // When both searches stop at the first marker, no marker lay inside the span, and the
        // shift already made is all that is needed.
        if (endIndex == 0 && startIndex == 0)
            return;
            //Starting at endIndex, move the following index positions down and clear the rest.
        else if (endIndex >= 0) {
            // No marker lies at or after newPosition, so every marker from endIndex onward was
            // inside the removed span and is cleared.
            if (startIndex < 0) {
                for (int i = endIndex; i < NumberofIndexMarker; i++) {
                    IndexPosion[i][0] = 0;
                    IndexPosion[i][1] = 0;
                }
            } else {
                // newPos is the number of markers that lay inside the span. The markers after them
                // move down by that many slots, and the vacated tail is zeroed.
                int newPos = startIndex - endIndex;
                for (int i = endIndex; i < NumberofIndexMarker - newPos; i++) {
                    IndexPosion[i][0] = IndexPosion[i + newPos][0];
                    IndexPosion[i][1] = IndexPosion[i + newPos][1];
                }
                for (int i = NumberofIndexMarker - newPos; i < NumberofIndexMarker; i++) {
                    IndexPosion[i][0] = 0;
                    IndexPosion[i][1] = 0;
                }
            }
            NumberofIndexMarker = (startIndex < 0) ? endIndex : NumberofIndexMarker - (startIndex - endIndex);
        }
    }

    @Override
    public boolean near_IndexMarker(int number) {
        for (int k = 0; k < NumberofIndexMarker; k++) {
            if (number < IndexPosion[k][0] + TimeBetweenIndex && number > IndexPosion[k][0] - TimeBetweenIndex) {
                return true;
            }
        }
        return false;
    }

    @Override
    public void checkIfShiftIndexMarker(int shift) {
        int i = FirstRecUpdatedIndex;
        if (i < 0)
            return;

        for (; i < NumberofIndexMarker; i++) {
            IndexPosion[i][0] = IndexPosion[i][0] + shift;
            IndexPosion[i][1] = IndexPosion[i][1] + shift;
        }

    }

    public synchronized int getnumberOfIndexMarkers() {
        return NumberofIndexMarker;
    }

    /**
     * Removes the marker at FirstRecUpdatedIndex once the recording position reaches it, by
     * shifting later slots down and zeroing the freed last slot. It then sets FirstRecUpdatedIndex
     * to the first remaining marker beyond number, or to -1.
     */
    public synchronized void checkIfIndexMarkerOverride(int number) {
        if (FirstRecUpdatedIndex < 0)
            return;

        if (number >= IndexPosion[FirstRecUpdatedIndex][0]) {
            //left shift
            for (int k = FirstRecUpdatedIndex; k < (NumberofIndexMarker - 1); k++) {
                IndexPosion[k][0] = IndexPosion[k + 1][0];
                IndexPosion[k][1] = IndexPosion[k + 1][0];
            }
            if (NumberofIndexMarker > 0) {
                NumberofIndexMarker--;
                IndexPosion[NumberofIndexMarker][0] = 0;
                IndexPosion[NumberofIndexMarker][1] = 0;

                for (int k = 0; k < NumberofIndexMarker; k++) {
                    if (number < IndexPosion[k][0]) {
                        FirstRecUpdatedIndex = k;
                        break;
                    } else
                        FirstRecUpdatedIndex = -1;
                }
            } else
                FirstRecUpdatedIndex = -1;
        }
    }

    /**
     * Relies on ascending order and returns the first marker strictly after the progress, or 0
     * when there is none.
     */
    public synchronized int jumpToNextIndexMarker() {
        int playposition = getPosMSec();
        for (int i = 0; i < NumberofIndexMarker; i++) {
            if (playposition < IndexPosion[i][0]) {
                return IndexPosion[i][0];
            }
        }
        return 0;
    }

    /**
     * Scans from the end and returns the last marker strictly before the progress, or 0 when there
     * is none.
     */
    public synchronized int jumpToPreviousIndexMarker() {
        int playposition = getPosMSec();
        for (int i = NumberofIndexMarker - 1; i >= 0; i--) {
            if (playposition > IndexPosion[i][0]) {
                return IndexPosion[i][0];
            }
        }
        return 0;
    }

    /**
     * Toggles a marker at the given time. A position within TimeBetweenIndex of an existing marker
     * removes that marker. Otherwise the position is inserted in sorted order, or appended at the
     * end, but only while fewer than 32 are used. Example with markers 2000 and 6000 and input
     * 4100: no marker is near, so 4100 is inserted at slot 1, giving 2000, 4100, 6000.
     */
    public void set_clear_IndexMarkte(int index) {
        if (index > dictationmaxpos)
            index = dictationmaxpos;
        // For example, 12345 becomes 12336.
        index = (index / 16) * 16;    //round down to a multiple of 16
        boolean regularMode = true;
        //check if near IndexMarker, if so delete
        for (int i = 0; i < NumberofIndexMarker; i++) {
            if (index < IndexPosion[i][0] + TimeBetweenIndex && index > IndexPosion[i][0] - TimeBetweenIndex) {
                //left shift
                for (int k = i; k < (NumberofIndexMarker - 1); k++) {
                    IndexPosion[k][0] = IndexPosion[k + 1][0];
                    IndexPosion[k][1] = IndexPosion[k + 1][1];
                }
                IndexPosion[NumberofIndexMarker - 1][0] = 0;
                IndexPosion[NumberofIndexMarker - 1][1] = 0;
                NumberofIndexMarker--;
                regularMode = false;
                break;
            } else if (index < IndexPosion[i][0] && NumberofIndexMarker < IndexPosion.length) {
                int Temp_FirstRecUpdatedIndex = FirstRecUpdatedIndex;
                FirstRecUpdatedIndex = -1;
                //right shift
                for (int k = NumberofIndexMarker; k > i; k--) {
                    IndexPosion[k][0] = IndexPosion[k - 1][0];
                    IndexPosion[k][1] = IndexPosion[k - 1][1];
                }
                IndexPosion[i][0] = index;
                IndexPosion[i][1] = index;
                NumberofIndexMarker++;

                FirstRecUpdatedIndex = Temp_FirstRecUpdatedIndex;
                // A non-negative FirstRecUpdatedIndex is raised by one when the insert lands at or
                // before it.
                if (FirstRecUpdatedIndex >= 0 && i <= FirstRecUpdatedIndex)
                    FirstRecUpdatedIndex++;
                regularMode = false;
                break;
            }
        }
        // Reached when no marker is near the position and none lies beyond it, so the position
        // goes after the last used slot.
        if (regularMode && NumberofIndexMarker < IndexPosion.length) {
            IndexPosion[NumberofIndexMarker][0] = index;
            IndexPosion[NumberofIndexMarker][1] = index;
            NumberofIndexMarker++;
        }
        postInvalidate();
    }

    // Reset the waveform values and index markers to zero
    private void initzerosForAllZooLevel() {
        // Gives a blank waveform one zero value per column, creates a fresh empty marker table and
        // sets the zoom factor to 1.
        int framesForThisWindowSize = totalwaveformLength;
        updateFramesCounter = 0;
        updateStartFrames = 0;
        mLenByZoomLevel = framesForThisWindowSize;
        mValuesByZoomLevel = new double[mLenByZoomLevel];

        int[] dim = {32, 2};
        // The dimensions {32, 2} produce an int[32][2] with all entries 0.
        IndexPosion = (int[][]) Array.newInstance(int.class, dim);
        NumberofIndexMarker = 0;
        mZoomFactorByZoomLevel = 1.0;

        for (int i = 0; i < mLenByZoomLevel; i++) {
            mValuesByZoomLevel[i] = 0;
        }

        mHeightsAtThisZoomLevel = null;
        recomputeHeights(mDensity);


    }

    // Called once when a new CheapSoundFile is created
    private void computeDoublesForAllZoomLevels() {
        int numFrames;
        int[] frameGains;
        double[] smoothedGains = null;

        numFrames = mSoundFile.getNumFrames();
        frameGains = mSoundFile.getFrameGains();
        smoothedGains = new double[numFrames];
        // The edges use shorter averages: the first frame averages two gains and the second
        // averages three.
        smoothedGains[0] = (double)
                ((frameGains[0] / 2.0) +
                        (frameGains[1] / 2.0));
        smoothedGains[1] = (double)
                ((frameGains[0] / 3.0) +
                        (frameGains[1] / 3.0) +
                        (frameGains[2] / 3.0));
        // Inner frames average a four-frame window from i-2 to i+1.
        for (int i = 2; i < numFrames - 1; i++) {
            smoothedGains[i] = (double)
                    ((frameGains[i - 2] / 4.0) +
                            (frameGains[i - 1] / 4.0) +
                            (frameGains[i] / 4.0) +
                            (frameGains[i + 1] / 4.0));
        }
        smoothedGains[numFrames - 1] = (double)
                ((frameGains[numFrames - 2] / 2.0) +
                        (frameGains[numFrames - 1] / 2.0));
        // Make sure the range is no more than 0 - 255
        double maxGain = 0.0;
        int[] histogram = new int[256];
        for (int i = 0; i < numFrames; i++) {
            int smoothedGain = (int) (smoothedGains[i] * 0.007782219916379284);
            if (smoothedGain < 0) smoothedGain = 0;
            if (smoothedGain > 255) smoothedGain = 255;
            if (smoothedGain > maxGain) { //Get the actual max gain
                maxGain = smoothedGain;
            }
            histogram[smoothedGain]++;
        }
        // Lower and upper gain bounds taken from the histogram
        double loGain = 0;
        int sum = 0;
        // loGain climbs from 0 until the lowest histogram bins hold numFrames/20 frames; for 2000
        // frames that is 100 frames.
        while (loGain < 255.0 && sum < numFrames / 20) {
            sum += histogram[(int) loGain];
            loGain++;
        }
        double hiGain = maxGain;
        sum = 0;
        // hiGain walks down from maxGain until the top bins hold numFrames/100 frames, and stops
        // at 2.
        while (hiGain > 2.0 && sum < numFrames / 100) {
            sum += histogram[(int) hiGain];
            hiGain--;
        }
        for (int i = 0; i < numFrames; i++) {
            double gain = smoothedGains[i] * 0.007782219916379284 / 255.0;
            if (gain < 0) gain = 0;
            if (gain > 1) gain = 1;
            // Squaring stretches the contrast between loud and quiet frames; for example, 0.5
            // becomes 0.25 and 0.9 becomes 0.81.
            smoothedGains[i] = gain * gain;
        }

        mLenByZoomLevel = numFrames;
        mValuesByZoomLevel = new double[mLenByZoomLevel];
        mZoomFactorByZoomLevel = 1.0;

        for (int i = 0; i < mLenByZoomLevel; i++)
            mValuesByZoomLevel[i] = smoothedGains[i];
    }

    public float viewdensity() {
        return mDensity;
    }

    public int startviewposition() {
        return waveformleft;
    }

    /**
     * Takes a left offset in pixels. It becomes mSelectionStart and shifts every drawn column.
     */
    public void changeStartviewposition(int pos) {
        waveformleft = pos;
    }

    public int endviewposition() {
        return waveformright * -1;
    }

    /**
     * Stores the value negated, so endviewposition gives back the positive value; for example, 30
     * is stored as -30.
     */
    public void changeEndviewposition(int pos) {
        waveformright = pos *= -1;
    }

    @Override
    public void updateMergeProgress(float percent) {
        // A percent of exactly 1.0 empties the overlay. Otherwise the overlay covers the left part
        // of the view; for example, 0.25 on an 800 px view gives a width of 200.
        if (percent == 1.0f) {
            overlay.set(0, 0, 0, 0);
        } else {
            overlay.set(0, 0, Math.round(percent * getWidth()), getHeight());
        }
        postInvalidate();
    }

    public void setVisibility(boolean isVisible) {
        if (isVisible)
            this.setVisibility(View.VISIBLE);
        else
            this.setVisibility(View.INVISIBLE);
    }

    public int getMaxMSecToDisplay() {
        return getMax();
    }

    /**
     * Also sets dictationmaxpos, which every millisecond-to-column conversion in onDraw and
     * setParameters divides by.
     */
    public void setMaxMSec(int value) {
        setMax(value);
        dictationmaxpos = value;
    }

    @Override
    public int getPosMSec() {
        return getProgress();
    }

    /*Prepares the live waveform update for the given record mode (OVERRIDE, INSERT, APPEND)*/
    public void initUpdateview(Recorder.RecordMode mode, long startSample, long maxRecTime) {
        updatemode = mode;
        FirstRecUpdatedIndex = -1;
        if (mSoundFile == null) {
            updateFramesCounter = 0;
            updateStartFrames = 0;
            maxFramesCounterIndex = (totalwaveformLength * 2) - 1;
        } else {
            //find the first index marker after the recording start
            int startPosition = (int) (startSample * 1000L / (mSampleRate * 2));
            for (int k = 0; k < NumberofIndexMarker; k++) {
                if (startPosition < IndexPosion[k][0]) {
                    FirstRecUpdatedIndex = k;
                    break;
                }
            }
            // Example: with 2048 per frame, a startSample of 5000 gives frame 2 and a remainder of
            // 904, which is halved to 452 because updateView also counts half-sized frames.
            updateFramesCounter = (int) (startSample / mSoundFile.getupdateSamplesPerFrame()) % mSoundFile.getNumFrames();
            int modulo = (int) (startSample % mSoundFile.getupdateSamplesPerFrame());
            int start = modulo >> 1;

            if (updatemode == Recorder.RecordMode.OVERRIDE) {
                updateStartFrames = updateFramesCounter;
                mSoundFile.setmOffset(start);
                mSoundFile.setmaxmOffset(0);
            } else if (updatemode == Recorder.RecordMode.APPEND) {
                updateStartFrames = 0;
                updateFramesCounter = mSoundFile.getLastFramepos();
            } else {
                updateStartFrames = updateFramesCounter;
                mSoundFile.setmOffset(start);
                mSoundFile.setmaxmOffset(0);
            }
        }

        // Each mode gets the same compaction threshold; for example, 720 columns give 1439.
        this.maxFramesCounterIndex = (totalwaveformLength * 2) - 1;
    }

    /**
     * Cuts readSize/2 entries of recBuffer into frames of half the sound file's update frame size.
     * An offset and a running peak carry over through the sound file between calls. Example with a
     * frame of 512, a carried offset of 100 and 1000 entries: 412 entries close the current frame
     * and 512 fill another. The last 76 are left open with offset 76. It returns the loudest
     * absolute sample seen, whether or not isUpdate is set.
     */
    public int updateView(short[] recBuffer, int readSize, boolean isUpdate) {
        if (mSoundFile == null)
            return 0;
        int updateSamplesPerFrame = mSoundFile.getupdateSamplesPerFrame() / 2;
        int start = mSoundFile.getmOffset();
        int maxgain = mSoundFile.getmaxmOffset();
        int ShortsInBuffer = readSize >> 1;
        int maxinputValue = 0;
        int bufferoffset = 0;
        while (bufferoffset < ShortsInBuffer) {
            // This branch runs when the remaining entries can complete the open frame; the other
            // branch keeps the tail open for the next buffer.
            if ((ShortsInBuffer - bufferoffset) >= (updateSamplesPerFrame - start)) {
                int temp = bufferoffset;
                bufferoffset += updateSamplesPerFrame - start;
                for (int i = temp; i < bufferoffset; i++) {
                    if (Math.abs(recBuffer[i]) > maxgain)
                        maxgain = Math.abs(recBuffer[i]);//apply only if its greater than max!! we dont interested in low gain
                    if (Math.abs(recBuffer[i]) > maxinputValue)
                        maxinputValue = Math.abs(recBuffer[i]);
                }
                if (isUpdate) {
                    // Stores the peak of the completed frame at the current frame index using the
                    // current mode.
                    mSoundFile.setUpdateFrameGain(updatemode, updateFramesCounter, maxgain);

                    //End of one frame....increment...
                    updateFramesCounter++;
                    // Once the frame positions reach twice the column count, the sound file
                    // compacts its gains. The counter is halved to match, OVERRIDE continues as
                    // APPEND, and the frame size is read again because it may have changed.
                    if (mSoundFile.getLastFramepos() >= maxFramesCounterIndex) {
                        mSoundFile.liveupdateFrameGains(updatemode, updateStartFrames);
                        updateFramesCounter >>= 1;
                        if (updatemode == Recorder.RecordMode.OVERRIDE)
                            updatemode = Recorder.RecordMode.APPEND;
                        updateSamplesPerFrame = mSoundFile.getupdateSamplesPerFrame() / 2;
                    }
                    // Resets the peak and offset so the next frame starts empty, and also in the
                    // sound file so a later buffer resumes correctly.
                    maxgain = 0;
                    start = 0;
                    mSoundFile.setmOffset(start);
                    mSoundFile.setmaxmOffset(maxgain);
                }
            } else {
                // The offset stored for the next call is the carried offset plus the entries
                // consumed here.
                int notenough = (ShortsInBuffer - bufferoffset);
                int monoHasShortInFrame = start + notenough;
                for (int i = bufferoffset; i < ShortsInBuffer; i++) {
                    if (Math.abs(recBuffer[i]) >= maxgain)
                        maxgain = Math.abs(recBuffer[i]);//apply only if its greater than max!! we dont interested in low gain
                    if (Math.abs(recBuffer[i]) > maxinputValue)
                        maxinputValue = Math.abs(recBuffer[i]);
                }
                if (isUpdate) {
                    mSoundFile.setmOffset(monoHasShortInFrame);
                    mSoundFile.setmaxmOffset(maxgain);
                }
                bufferoffset = ShortsInBuffer;
            }

        }
        return maxinputValue;
    }

    /**
     * Passes the mode, start frame and final frame counter so the sound file can complete the run;
     * it does nothing without a sound file.
     */
    public void endUpdateView() {
        if (mSoundFile == null)
            return;
        mSoundFile.endupdateFrameGains(updatemode, updateStartFrames, updateFramesCounter);

    }

    /**
     * Moves the progress to the given position, raising the maximum if needed.
     */
    public void updateView(int posMSec) {
        // Raises the maximum first so that setProgress does not clamp a position past the current
        // end.
        if (posMSec > getMax())
            setMax(posMSec);
        this.setProgress(posMSec);
    }

    public void setPadding(int left, int top, int right, int bottom) {
        // Changes only left, top and right; the bottom padding stays as it was.
        setPaddingRelative(left, top, right, getPaddingBottom());
    }

    // Scale the waveform values to pixel heights for the current view height.
    private void computeIntsForThisZoomLevel() {
        // Drawable height excludes the bottom quarter. For a height of 200, that gives 150 and a
        // half height of 74, so a value of 0.25 becomes 18 px.
        double halfHeight = ((double) ((getMeasuredHeight() - (getMeasuredHeight() / 4)) / 2)) - 1.0;
        mHeightsAtThisZoomLevel = new int[mLenByZoomLevel];

        for (int i = 0; i < mLenByZoomLevel; i++) {
            mHeightsAtThisZoomLevel[i] = (int) (mValuesByZoomLevel[i] * halfHeight);
        }
    }

    // Given a number of seconds, return the pixel offset
    public int secondsToPixels(double seconds) {
        // Example: at 44100 Hz with 1152 samples per frame and a factor of 1, 2 seconds gives
        // 76.56, which rounds to 77 columns.
        double z = mZoomFactorByZoomLevel;
        return (int) (z * seconds * mSampleRate / mSamplesPerFrame + 0.5);
    }

    // Given a pixel offset, return the number of seconds it represents
    public double pixelsToSeconds(int pixels) {
        double z = mZoomFactorByZoomLevel;
        // This inverts secondsToPixels without rounding; for example, 77 columns gives about 2.011
        // seconds.
        return (pixels * (double) mSamplesPerFrame / (mSampleRate * z));
    }

    protected void drawWaveformLine(Canvas canvas, int x, int y0, int y1, Paint paint) {
        canvas.drawLine(x, y0, x, y1, paint);
    }

    /**
     * Fills a triangle with its tip at (px, py) and its base below it, 2*width wide. Width is
     * 7*density and height is (1 + density/10)*width; for example, a density of 3 gives 21 and
     * 27.3. It also leaves the passed paint in FILL style.
     */
    private void fillArrow(Canvas canvas, float px, float py, Paint paint) {
        paint.setStyle(Paint.Style.FILL);
        float width = 7f * mDensity;
        double div = mDensity;
        div /= 10;
        double sum = div;
        sum++;
        float height = ((float) sum) * width;
        float x1 = px - width;
        float yh = py + height;
        Path path = new Path();

        path.setFillType(Path.FillType.EVEN_ODD);
        path.moveTo(x1, yh);
        path.lineTo(px + width, yh);
        path.lineTo(px, py);
        path.lineTo(x1, yh);
        path.lineTo(x1, yh);
        path.close();
        canvas.drawPath(path, paint);
    }

    public void recomputeHeights(float density) {
        mHeightsAtThisZoomLevel = null;
        mDensity = density;
    }

    public int getStart() {
        return mSelectionStart;
    }

    /**
     * Drawing order matters. First come the shaded delete span, then the waveform with its
     * highlighted played part, the marker lines, and the arrows and numbers for markers near the
     * progress. The seek bar draws last, on top.
     */
    protected void onDraw(Canvas canvas) {
        canvas.drawRect(overlay, transparent);
        // Spins until the background loader or finishDrawSoundFile sets measuredViewfinish to
        // true.
        while (soundFileLoaded() == false) {

        }//wait for a background thread to load the soundfile

        if (mSoundFile == null)
            return;
        if (mHeightsAtThisZoomLevel == null)
            computeIntsForThisZoomLevel();

        if (mLenByZoomLevel == 0)
            setParameters(waveformleft, 0);
        else
            setParameters(waveformleft, getPosMSec());

        if (GlobalSettings.getEditMode() == 1)
            mUnselectedLinePaint.setColor(getResources().getColor(R.color.waveform_unselected_overwrite));
        else
            mUnselectedLinePaint.setColor(getResources().getColor(R.color.waveform_unselected));

        final int totallength = totalwaveformLength;
        // Waveform heights are measured against the top three quarters of the view; the bottom
        // quarter holds the marker numbers.
        final int measuredHeight = getMeasuredHeight() - (getMeasuredHeight() / 4);
        final int start = waveformleft;
        final int ntotalFrames = mHeightsAtThisZoomLevel.length;
        final int yOff = measuredHeight / 2;
        // Draws no more columns than the view has room for, even if the sound file holds more
        // frames.
        final int len = ntotalFrames > totallength ? totallength : ntotalFrames;
        final Paint playbarpaint = mSelectedLinePaint;
        final Paint wavepaint = mUnselectedLinePaint;

        int deletePartialWidthEndByDictation = 0;
        int deletePartialLineWidthStart;


        // Orders the bounds once both are set, so the start is never after the end.
        if (DeletePartialEnd < 0 || DeletePartialStart < 0)
            ;
        else if (DeletePartialEnd < DeletePartialStart) {
            int temp = DeletePartialStart;
            DeletePartialStart = DeletePartialEnd;
            DeletePartialEnd = temp;
        }

        // The shaded span runs from the delete start to the delete end; when no end is set, it
        // runs to the current progress. Either column can be the larger one.
        if (DeletePartialEnd >= 0) {
            float playbackposPercent = (float) DeletePartialEnd / (float) dictationmaxpos;
            deletePartialWidthEndByDictation = (int) (playbackposPercent * mLenByZoomLevel);
        } else {
            float playbackposPercent = (float) getPosMSec() / (float) dictationmaxpos;
            deletePartialWidthEndByDictation = (int) (playbackposPercent * mLenByZoomLevel);
        }

        if (DeletePartialStart >= 0) {
            float deletePartialPercent = (float) DeletePartialStart / (float) dictationmaxpos;

            Paint unSelected = mUnselectedBkgndLinePaint;
            deletePartialLineWidthStart = (int) (deletePartialPercent * mLenByZoomLevel);

            if (deletePartialWidthEndByDictation > deletePartialLineWidthStart) {
                for (int k = deletePartialLineWidthStart; k < deletePartialWidthEndByDictation; k++)
                    drawWaveformLine(canvas, k + start, yOff - yOff, yOff + 1 + yOff, unSelected);
            } else {
                for (int k = deletePartialWidthEndByDictation; k < deletePartialLineWidthStart; k++)
                    drawWaveformLine(canvas, k + start, yOff - yOff, yOff + 1 + yOff, unSelected);
            }
        }

        for (int i = 0; i < len; i++) {
            int x = i + start;
            Paint perCellPaint = null;
            // Columns from the left offset up to mSelectionEnd, which setParameters derives from
            // the progress, get the played colour. For example, with 800 columns, progress 15000
            // of 60000 and padding 10, columns 10 to 209 are played.
            perCellPaint = x >= mSelectionStart && x < mSelectionEnd ? playbarpaint : wavepaint;
            if (mHeightsAtThisZoomLevel == null) {
                return;
            }
            if (canvas == null)
                return;
            if (i >= mHeightsAtThisZoomLevel.length)
                return;
            {
                drawWaveformLine(canvas, x, yOff - mHeightsAtThisZoomLevel[i], yOff + 1 + mHeightsAtThisZoomLevel[i], perCellPaint);
            }
        }

        for (int i = 0; i < 32; i++) {
            Paint indexpaint = mIndexLinePaint;
            if (IndexPosion[i][0] > 0) {
                // A marker column is its fraction of the dictation length times the column count;
                // for example, 30000 of 60000 with 800 columns gives 400.
                int x = (int) (((float) IndexPosion[i][0] / dictationmaxpos) * mLenByZoomLevel);
                int y = (yOff * 2) - 3;
                drawWaveformLine(canvas, x + start, 3, y, indexpaint);
                int x1 = (int) (((float) IndexPosion[i][1] / dictationmaxpos) * mLenByZoomLevel) - 2;
                //draw two extra lines
                for (int k = x; k > x1; k--) {
                    drawWaveformLine(canvas, k + start, 3, y, indexpaint);
                }
            }
        }

        for (int i = 0; i < 32; i++) {
            Paint indexpaint = mIndexLinePaint;
            // Only markers within TimeBetweenIndex of the progress get an arrow and their 1-based
            // slot number.
            if (IndexPosion[i][0] > 0 && (getPosMSec() > IndexPosion[i][0] - TimeBetweenIndex && getPosMSec() < IndexPosion[i][0] + TimeBetweenIndex)) {
                int x = (int) (((float) IndexPosion[i][0] / dictationmaxpos) * mLenByZoomLevel) + start;
                int y = yOff / 2;
                int y1 = yOff + y + 1;
                fillArrow(canvas, x, y1, indexpaint);
                String dd = String.valueOf(i + 1);
                int vm = x - 6;
                // The label is drawn about 6 px left of the marker, with its baseline at the
                // bottom edge of the view.
                canvas.drawText(dd, vm, getMeasuredHeight(), Textpaint);
            }
        }
        super.onDraw(canvas);
    }

    public synchronized void updateDisplay() {

        // While the value count is 0, the position is treated as 0. postInvalidate lets this run
        // from the loader thread.
        if (mLenByZoomLevel == 0)
            setParameters(waveformleft, 0);
        else
            setParameters(waveformleft, getPosMSec());
        postInvalidate();
    }

    /**
     * mSelectionEnd is the column for the position plus the right padding, because waveformright
     * is negative.
     */
    public void setParameters(int start, int position) {
        mSelectionStart = start;
        float posPercent = (float) position / (float) dictationmaxpos;
        mSelectionEnd = (int) (posPercent * mLenByZoomLevel) - waveformright;
    }

    /**
     * Enables the bar only for a non-null listener. Drags report relative movement through wind,
     * taps report an absolute seekTo, and a touch held for more than 1000 ms raises
     * OnLongClickListener when it ends.
     */
    public void registerInputListener(InputListener listener) {
        this.listener = listener;
        this.setEnabled(this.listener != null);
        this.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            int lastProgress = 0;

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {
                clickEnd = System.currentTimeMillis() - clickStart;
                if (clickEnd > 1000) {
                    SimpleVisualizerView.this.listener.OnLongClickListener();
                }
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {
                // Records the progress at touch-down, so the first wind reports movement since the
                // touch began.
                lastProgress = seekBar.getProgress();
                clickStart = System.currentTimeMillis();
            }

            @Override
            public void onProgressChanged(SeekBar seekBar, int position, boolean fromUser) {
                if (fromUser) {
                    if (SimpleVisualizerView.this.listener != null)
                        SimpleVisualizerView.this.listener.wind(position - lastProgress);
                    lastProgress = position;
                }
            }
        });

        this.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if (SimpleVisualizerView.this.listener != null) {
                    SeekBar seekBar = (SeekBar) v;
                    SimpleVisualizerView.this.listener.seekTo(seekBar.getProgress());

                }
            }
        });

        this.setOnLongClickListener(new OnLongClickListener() {

            @Override
            public boolean onLongClick(View v) {
                // Returning false leaves the long press unconsumed.
                return false;
            }
        });

    }

    /**
     * Sizes the column buffer from the screen width minus both paddings; for example, 1080 - 20 -
     * 20 gives 1040. It resets values and markers and draws the empty state. When the file exists,
     * it starts a background load and copies the dictation's 32 stored markers.
     */
    public void initWaveformLoad(Dictation dictation) {
        totalwaveformLength = (mwidth - waveformleft) + waveformright;
        initzerosForAllZooLevel();
        mFilename = dictation.getFile().getPath();
        mSoundFile = null;
        loadGui();
        if (dictation.getFile().exists()) {
            // Cleared before the loader thread starts, so onDraw waits until the loader sets the
            // flag again.
            measuredViewfinish = false;
            d = dictation;
            loadFromFile();
            int[] frameobject = null;
            frameobject = dictation.getIndexMarker();
            for (int i = 0; i < 32; i++) {
                // Both fields of a row take the stored position; only positive entries add to the
                // count.
                IndexPosion[i][0] = frameobject[i];
                IndexPosion[i][1] = frameobject[i];
                if (frameobject[i] > 0)
                    NumberofIndexMarker++;
            }
        }
    }

    /**
     * Creates the sound file on the caller's thread. measuredViewfinish is false only while
     * creation runs and returns to true on every exit path.
     */
    public void initEmptyWaveform(Dictation dictation) {
        totalwaveformLength = (mwidth - waveformleft) + waveformright;
        initzerosForAllZooLevel();
        mFilename = dictation.getFile().getPath();
        mSoundFile = null;
        measuredViewfinish = false;
        loadGui();
        try {
            mSoundFile = CheapSoundFile.create(mFilename, totalwaveformLength, dictation);
        } catch (Exception e) {
            measuredViewfinish = true;
            return;
        }

        if (mSoundFile == null) {
            measuredViewfinish = true;
            return;
        }
        setSoundFile(mSoundFile);
        updateDisplay();
        measuredViewfinish = true;
    }

    private void loadGui() {
        updateDisplay();
    }

    /**
     * Creates the sound file on a new thread. On a null result or an exception, it only releases
     * the wait flag; otherwise it finishes on that same thread through finishDrawSoundFile.
     */
    private void loadFromFile() {
        mFile = new File(mFilename);
        new Thread() {
            public void run() {
                try {
                    mSoundFile = CheapSoundFile.create(mFile.getAbsolutePath(), totalwaveformLength, d);
                    if (mSoundFile == null) {
                        mFile.getName().toLowerCase().split("\\.");
                        // release the drawing wait loop
                        measuredViewfinish = true;
                        return;
                    }

                } catch (Exception e) {
                    measuredViewfinish = true;
                    return;
                }
                finishDrawSoundFile();
            }
        }.start();
    }

    /**
     * Installs the loaded file, then requests a redraw, then releases the wait flag. onDraw
     * therefore stops spinning only after the values are ready.
     */
    public void finishDrawSoundFile() {
        if (mSoundFile == null) {
            measuredViewfinish = true;
            return;
        }
        setSoundFile(mSoundFile);
        updateDisplay();
        measuredViewfinish = true;

    }

    /**
     * Reads the volatile flag that onDraw and init poll.
     */
    public synchronized boolean soundFileLoaded() {
        return measuredViewfinish;
    }

    public void SetmeasuredViewfinish(boolean finish) {
        measuredViewfinish = finish;
    }

    /**
     * Takes a time in milliseconds; -1 means unset. Either setter redraws at once, and onDraw
     * swaps the bounds if they are out of order.
     */
    public void setDeletePartialStart(int currpos) {
        DeletePartialStart = currpos;
        updateDisplay();
    }

    public void setDeletePartialEnd(int currpos) {
        DeletePartialEnd = currpos;
        updateDisplay();
    }

    public int getDeletePartialStart() {
        return DeletePartialStart;
    }

    public int getDeletePartialEnd() {
        return DeletePartialEnd;
    }
}
