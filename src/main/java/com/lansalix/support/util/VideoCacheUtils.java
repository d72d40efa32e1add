/*
 * Maps each video URL to a fixed file under the app's "video" folder and downloads it there on a
 * background task. getLocalPath derives the file name and getCachedPath returns it only if the
 * file exists. download writes to a ".tmp" sibling and renames it to the final path only after the
 * whole body is read, so getCachedPath never sees a partial file. Every listener call is posted to
 * the main looper.
 */
package com.lansalix.support.util;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;

import com.lansalix.SpeechApp;
import com.lansalix.support.task.TaskExecutor;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.math.BigInteger;
import java.net.HttpURLConnection;
import java.net.URL;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

/**
 * Practice videos kept in the app's "video" folder, one file per URL.
 */
public class VideoCacheUtils {

    /**
     * Called on the main thread.
     */
    public interface DownloadListener {
        /**
         * Posted only when the whole-number percent changes, and always 0 when the server sends no
         * content length.
         */
        void onProgress(int percent);

        void onSuccess();

        void onFailure(String message);
    }

    /**
     * The file a video URL is kept in, whether or not it is there yet.
     */
    public static String getLocalPath(String url) {
        File dir = FileUtils.getAppDir(SpeechApp.getInstance(), "video");
        // An empty string tells callers there is no usable path; getCachedPath checks for it
        // before touching the file system.
        if (dir == null || url == null) {
            return "";
        }
        // The hash keeps names unique per URL and free of characters a file name cannot hold.
        String name = md5(url);
        int dot = url.lastIndexOf('.');
        String ext = url.substring(dot + 1);
        if (dot > url.lastIndexOf('/') && ext.length() <= 4 && ext.matches("[A-Za-z0-9]+")) {
            name += "." + ext;
        }
        return new File(dir, name).getAbsolutePath();
    }

    /**
     * The kept file of a video URL, or "" when it has not been downloaded.
     */
    public static String getCachedPath(String url) {
        String path = getLocalPath(url);
        // A path that was computed but whose file is not there yet also yields "".
        return !TextUtils.isEmpty(path) && new File(path).exists() ? path : "";
    }

    /**
     * Downloads in the background into path; the file appears under its name only when complete.
     */
    public static void download(Context context, final String url, final String path, final DownloadListener listener) {
        final Handler main = new Handler(Looper.getMainLooper());
        TaskExecutor.execute(new Runnable() {
            @Override
            public void run() {
                File target = new File(path);
                // Writing to a sibling file keeps a half-done download from ever appearing under
                // the final name.
                File tmp = new File(path + ".tmp");
                InputStream in = null;
                OutputStream out = null;
                HttpURLConnection conn = null;
                try {
                    conn = (HttpURLConnection) new URL(url).openConnection();
                    conn.setConnectTimeout(15000);
                    conn.setReadTimeout(30000);
                    // Any status other than 200 ends in onFailure with "HTTP" and the code as the
                    // message.
                    if (conn.getResponseCode() != HttpURLConnection.HTTP_OK) {
                        throw new IOException("HTTP " + conn.getResponseCode());
                    }
                    // getContentLength returns -1 when the length is unknown, which the percent
                    // step below turns into 0.
                    long length = conn.getContentLength();
                    in = conn.getInputStream();
                    out = new FileOutputStream(tmp);
                    byte[] buf = new byte[16 * 1024];
                    long done = 0;
                    int lastPercent = -1;
                    int n;
                    while ((n = in.read(buf)) > 0) {
                        out.write(buf, 0, n);
                        done += n;
                        // For example, a 200000-byte body after one 16384-byte read gives 1638400
                        // / 200000 = 8 percent.
                        final int percent = length > 0 ? (int) (done * 100 / length) : 0;
                        if (percent != lastPercent) {
                            lastPercent = percent;
                            main.post(new Runnable() {
                                @Override
                                public void run() {
                                    listener.onProgress(percent);
                                }
                            });
                        }
                    }
                    // Closed and set to null before the rename so the data is flushed to disk and
                    // the finally block does not close it again.
                    out.close();
                    out = null;
                    // renameTo reports failure through its result rather than an exception, so it
                    // is turned into an IOException to reach the same failure path.
                    if (!tmp.renameTo(target)) {
                        throw new IOException("cannot keep " + target);
                    }
                    main.post(new Runnable() {
                        @Override
                        public void run() {
                            listener.onSuccess();
                        }
                    });
                } catch (final IOException e) {
                    // Removes the partial file, so a failed download leaves neither the temporary
                    // file nor the target behind.
                    tmp.delete();
                    main.post(new Runnable() {
                        @Override
                        public void run() {
                            // String.valueOf turns a null exception message into the text "null"
                            // instead of passing null to the listener.
                            listener.onFailure(String.valueOf(e.getMessage()));
                        }
                    });
                } finally {
                    FileUtils.closeQuietly(in);
                    FileUtils.closeQuietly(out);
                    if (conn != null) {
                        conn.disconnect();
                    }
                }
            }
        });
    }

    private static String md5(String s) {
        try {
            byte[] digest = MessageDigest.getInstance("MD5").digest(s.getBytes("UTF-8"));
            // The sign argument 1 makes the digest a positive number, and %032x pads it with
            // leading zeros to 32 hex digits.
            return String.format("%032x", new BigInteger(1, digest));
        } catch (NoSuchAlgorithmException e) {
            // Falls back to the string's hashCode, which still gives one stable name per URL
            // within the same JVM.
            return String.valueOf(s.hashCode());
        } catch (java.io.UnsupportedEncodingException e) {
            return String.valueOf(s.hashCode());
        }
    }
}
