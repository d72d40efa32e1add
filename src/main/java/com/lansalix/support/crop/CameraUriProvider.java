package com.lansalix.support.crop;

import android.content.Context;
import android.net.Uri;

import com.lansalix.support.util.FileUtils;

import java.io.File;

/**
 * Fixed files of the avatar crop in the app's "crop" folder: the camera shot and the cropped PNG.
 */
public class CameraUriProvider {

    public static Uri getOutputUri(Context context) {
        File dir = FileUtils.getAppDir(context, "crop");
        return dir == null ? null : Uri.fromFile(new File(dir, "camera.jpg"));
    }

    public static String getOutputPath(Context context) {
        File dir = FileUtils.getAppDir(context, "crop");
        return dir == null ? null : new File(dir, "crop_image.png").getAbsolutePath();
    }
}
