/*
 * Draws lyrics with the current line highlighted in the middle and up to visibleLineCount / 2
 * lines above and below. scrollToNextLine starts a 500 ms linear Scroller from 0 to lineHeight.
 * computeScroll copies the scroller's Y into scrollOffsetY, which shifts every drawn line upward.
 * When the scroll ends, currentLine advances and the offset resets, so the next line sits in the
 * middle. Callers fill the public lines list directly.
 */
package com.lansalix.components.view;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.view.View;
import android.view.animation.LinearInterpolator;
import android.widget.Scroller;

import com.lansalix.R;

import java.util.ArrayList;
import java.util.List;

@SuppressLint("DrawAllocation")
public class LrcView extends View {
    /**
     * 歌词列表
     */
    public List<String> lines = new ArrayList<String>();
    /**
     * 中间行
     */
    private int currentLine = 0;
    /**
     * 正常字体画笔
     */
    private Paint normalPaint;
    /**
     * 高亮字体画笔
     */
    private Paint highlightPaint;
    /**
     * 歌词字体大小
     */
    private float textSize;
    /**
     * 歌词行间距
     */
    private float lineSpacing;
    /*要画的歌词行数*/
    private int visibleLineCount;
    /**
     * Pixels the text is currently shifted up by during a scroll, between 0 and lineHeight.
     */
    private int scrollOffsetY;
    /**
     * Pixel bounds of the hint text. Its height is used as the text height for centring and line
     * spacing.
     */
    private Rect textBounds;
    private Scroller scroller;
    /**
     * 行高
     */
    private int lineHeight;
    /**
     * 视图宽度和视图高度
     */
    private int viewWidth, viewHeight;
    /**
     * Optional image scaled to viewWidth x viewHeight behind the text on each draw.
     */
    private Bitmap background;

    public LrcView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        scroller = new Scroller(context, new LinearInterpolator());
        readAttributes(attrs);
    }

    public LrcView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    /**
     * Reads the Lrc attributes by index within the styleable array and falls back to the given
     * defaults.
     */
    private void readAttributes(AttributeSet attrs) {
        TypedArray array = getContext().obtainStyledAttributes(attrs, R.styleable.Lrc);

        textSize = array.getDimension(0, 50);
        visibleLineCount = array.getInteger(5, 5);
        lineSpacing = array.getDimension(4, 0);

        int normalTextColor = array.getColor(2, 0xff000000);
        int highlightTextColor = array.getColor(3, 0xffffd966);

        array.recycle();

        // The cast applies only to (textSize + lineSpacing). With the defaults 50, 0 and 5 this
        // gives 50 * 5 + 5 = 255 px.
        viewHeight = (int) (textSize + lineSpacing) * visibleLineCount + 5;

        normalPaint = new Paint();
        highlightPaint = new Paint();

        normalPaint.setTextSize(textSize);
        normalPaint.setColor(normalTextColor);
        normalPaint.setAntiAlias(true);

        highlightPaint.setTextSize(textSize);
        highlightPaint.setColor(highlightTextColor);
        highlightPaint.setAntiAlias(true);
        textBounds = new Rect();

        String defHintText = "暂无字幕";
        highlightPaint.getTextBounds(defHintText, 0, defHintText.length(), textBounds);

        // The line step uses the measured glyph height, not textSize, so lines sit closer than the
        // font size plus spacing.
        lineHeight = (int) (textBounds.height() + lineSpacing);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        // The second call replaces the first result. With AT_MOST, View's default sizing makes the
        // measured height viewHeight.
        super.onMeasure(widthMeasureSpec, MeasureSpec.makeMeasureSpec(viewHeight, MeasureSpec.AT_MOST));

    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        // Stored for horizontal centring and for scaling the background.
        viewWidth = getMeasuredWidth();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        // Nothing is drawn once currentLine has run past the last lyric, except the hint when there
        // are no lyrics.
        if (lines.isEmpty() || currentLine < lines.size()) {
            if (background != null) {
                Bitmap bBackground = Bitmap.createScaledBitmap(background, viewWidth, viewHeight, true);
                Matrix mtrx = new Matrix();
                canvas.drawBitmap(bBackground, mtrx, null);
            }
            String defHintText = null;
            // Integer division centres the baseline vertically. For example, with height 255 and
            // text height 37 this gives (255 + 37) / 2 = 146.
            float tempY = (getMeasuredHeight() + textBounds.height()) / 2;
            if (lines.isEmpty()) {
                defHintText = "暂无字幕";
                canvas.drawText(defHintText, (viewWidth - highlightPaint.measureText(defHintText)) / 2,
                        tempY, highlightPaint);
                return;
            }

            /*行间距加上行高*/
            float lineStep = textBounds.height() + lineSpacing;
            String middleText = lines.get(currentLine);

            canvas.drawText(middleText, (viewWidth - highlightPaint.measureText(middleText)) / 2,
                    tempY - scrollOffsetY, highlightPaint);

            // Clamps the window of neighbours to the list. With 5 visible lines and currentLine 0,
            // there are no lines above. With 3 lines and currentLine 1, the bottom is clamped to
            // index 2.
            int topLineNumber = currentLine - (visibleLineCount / 2);
            topLineNumber = topLineNumber <= 0 ? 0 : topLineNumber;


            int bottomLineNumber = currentLine + (visibleLineCount / 2);
            bottomLineNumber = bottomLineNumber >= lines.size() - 1 ? lines.size() - 1 : bottomLineNumber;

            /*要画的线级别*/
            int lineLevel = 1;


            /*画上面部分的歌词*/
            for (int i = currentLine - 1; i >= topLineNumber; --i) {
                String text = lines.get(i);
                canvas.drawText(text, (viewWidth - normalPaint.measureText(text)) / 2,
                        tempY - lineLevel * lineStep - scrollOffsetY, normalPaint);
                lineLevel++;
            }

            lineLevel = 1;
            /*画下面部分的歌词*/
            for (int i = currentLine + 1; i <= bottomLineNumber; ++i) {
                String text = lines.get(i);
                canvas.drawText(text, (viewWidth - normalPaint.measureText(text)) / 2,
                        lineLevel * lineStep + tempY - scrollOffsetY, normalPaint);
                lineLevel++;
            }
        }
    }

    @Override
    public void computeScroll() {
        /*滚动结束后切换到下一行*/
        if (scroller.computeScrollOffset()) {
            scrollOffsetY = scroller.getCurrY();
            if (scroller.isFinished()) {
                // Once the last line has scrolled away, currentLine equals lines.size() and onDraw
                // draws nothing.
                currentLine++;
                scrollOffsetY = 0;
            }
            postInvalidate();

        }
    }

    /*
     * 滚动到下一行歌词
     */
    public synchronized void scrollToNextLine() {
        // Ignored once every line has been passed.
        if (currentLine < lines.size()) {
            if (currentLine >= 0) {
                // If a scroll is still running, it is cut short and counted as done, so the rapid
                // calls each still advance one line.
                if (!scroller.isFinished()) {
                    scroller.abortAnimation();
                    currentLine++;
                    scrollOffsetY = 0;
                }
                scroller.startScroll(0, 0, 0, lineHeight, 500);
            }
            postInvalidate();
        }
    }

    public void setBackground(Bitmap background) {
        this.background = background;
    }

}
