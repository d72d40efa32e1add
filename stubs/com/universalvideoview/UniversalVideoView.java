// Stand-in for com.universalvideoview.UniversalVideoView (a modified copy of the UniversalVideoView
// library, not served; its start/pause/seek are named a()/b()/a(int)). A small working replacement
// on android.widget.VideoView: the callback hears start, pause and buffering, and the seek-complete
// listener is handed to the MediaPlayer once it is prepared.
package com.universalvideoview;

import android.content.Context;
import android.media.MediaPlayer;
import android.util.AttributeSet;
import android.widget.VideoView;

public class UniversalVideoView extends VideoView {

    public interface VideoViewCallback {
        /**
         * Nothing here ever calls onScaleChange; the library calls it when the view switches to or
         * from fullscreen.
         */
        void onScaleChange(boolean isFullscreen);

        void onPause(MediaPlayer mediaPlayer);

        void onStart(MediaPlayer mediaPlayer);

        void onBufferingStart(MediaPlayer mediaPlayer);

        void onBufferingEnd(MediaPlayer mediaPlayer);
    }

    private UniversalMediaController mediaController;
    private VideoViewCallback callback;
    private MediaPlayer mediaPlayer;
    private MediaPlayer.OnSeekCompleteListener seekCompleteListener;

    public UniversalVideoView(Context context) {
        this(context, null);
    }

    public UniversalVideoView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public UniversalVideoView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
            @Override
            public void onPrepared(MediaPlayer mp) {
                mediaPlayer = mp;
                mp.setOnSeekCompleteListener(seekCompleteListener);
            }
        });
        setOnInfoListener(new MediaPlayer.OnInfoListener() {
            @Override
            public boolean onInfo(MediaPlayer mp, int what, int extra) {
                if (callback != null && what == MediaPlayer.MEDIA_INFO_BUFFERING_START) {
                    callback.onBufferingStart(mp);
                } else if (callback != null && what == MediaPlayer.MEDIA_INFO_BUFFERING_END) {
                    callback.onBufferingEnd(mp);
                }
                return false;
            }
        });
    }

    public void setMediaController(UniversalMediaController controller) {
        // The controller is only stored: nothing attaches it to this view or player, whereas the
        // library's setMediaController attaches it and hands it this view to control.
        mediaController = controller;
    }

    public void setVideoViewCallback(VideoViewCallback callback) {
        this.callback = callback;
    }

    public void setOnSeekCompleteListener(MediaPlayer.OnSeekCompleteListener listener) {
        seekCompleteListener = listener;
        if (mediaPlayer != null) {
            mediaPlayer.setOnSeekCompleteListener(listener);
        }
    }

    /**
     * start
     */
    public void a() {
        start();
        if (callback != null) {
            callback.onStart(mediaPlayer);
        }
    }

    /**
     * pause
     */
    public void b() {
        pause();
        if (callback != null) {
            callback.onPause(mediaPlayer);
        }
    }

    /**
     * seekTo, in milliseconds
     */
    public void a(int msec) {
        seekTo(msec);
    }
}
