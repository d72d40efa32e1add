package com.lansalix.support.init;

import android.app.ActivityManager;
import android.content.Context;
import android.os.Process;

import com.lansalix.SpeechApp;

import java.util.List;

/**
 * Start-up work runs once, in the app's main process only.
 */
public class InitPolicy {

    private static final InitPolicy INSTANCE = new InitPolicy();

    public static InitPolicy getInstance() {
        return INSTANCE;
    }

    public boolean shouldInit() {
        SpeechApp app = SpeechApp.getInstance();
        ActivityManager am = (ActivityManager) app.getSystemService(Context.ACTIVITY_SERVICE);
        List<ActivityManager.RunningAppProcessInfo> processes = am == null ? null : am.getRunningAppProcesses();
        if (processes != null) {
            int pid = Process.myPid();
            for (ActivityManager.RunningAppProcessInfo info : processes) {
                if (info.pid == pid) {
                    return app.getPackageName().equals(info.processName);
                }
            }
        }
        return true;
    }
}
