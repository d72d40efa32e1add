/*
 * Android application class that stores itself as a static singleton and runs start-up set-up in
 * onCreate. Account set-up always runs. Module init, image loader set-up, push registration and a
 * background AppInitTask run only when InitPolicy allows it. instance is assigned before any of
 * these calls, so code they trigger can already reach the app through getInstance.
 */
package com.lansalix;

import android.content.Context;
import android.support.multidex.MultiDexApplication;

import com.iflytek.cloud.SpeechUtility;
import com.lansalix.modules.account.manager.AccountManager;
import com.lansalix.support.init.InitPolicy;
import com.lansalix.support.init.ModuleInitializer;
import com.lansalix.support.log.ExceptionLogger;
import com.lansalix.support.push.PushNotificationClickHandler;
import com.lansalix.support.task.TaskExecutor;
import com.nostra13.universalimageloader.cache.disc.naming.Md5FileNameGenerator;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;
import com.nostra13.universalimageloader.core.assist.QueueProcessingType;
import com.umeng.analytics.MobclickAgent;
import com.umeng.message.PushAgent;

public class SpeechApp extends MultiDexApplication {

    static SpeechApp instance = null;

    /**
     * Returns null until onCreate has run on the main thread.
     */
    public static SpeechApp getInstance() {
        return instance;

    }

    /**
     * Sets up the shared ImageLoader singleton once. Images are cached in memory and on disk, and
     * EXIF orientation is honoured. Disk cache files are named by MD5 hash and capped at 50 * 1024
     * * 1024 = 52,428,800 bytes.
     */
    public static void initImageLoader(Context context) {
        DisplayImageOptions options = new DisplayImageOptions.Builder()
                .cacheInMemory(true)
                .cacheOnDisk(true)
                .considerExifParams(true)
                .build();

        ImageLoaderConfiguration.Builder configBuilder = new ImageLoaderConfiguration.Builder(context);
        // Thread priority 3 is below the normal priority of 5, so image decoding yields to UI
        // work.
        configBuilder.threadPriority(3);
        // Keeps at most one decoded size per image URI in the memory cache.
        configBuilder.denyCacheImageMultipleSizesInMemory();
        configBuilder.diskCacheFileNameGenerator(new Md5FileNameGenerator());
        configBuilder.diskCacheSize(50 * 1024 * 1024);
        // LIFO loads the most recently requested images first, which suits fast-scrolling lists.
        configBuilder.tasksProcessingOrder(QueueProcessingType.LIFO);
        configBuilder.defaultDisplayImageOptions(options);
        configBuilder.writeDebugLogs();
        ImageLoader.getInstance().init(configBuilder.build());
    }


    @Override
    public void onCreate() {
        super.onCreate();
        instance = this;

        AccountManager.init();

        // Everything inside this block is skipped when the policy says no, so none of it may be
        // relied on in that case.
        if (InitPolicy.getInstance().shouldInit()) {
            initModules(this);
            initImageLoader(this);
            initPush();
            TaskExecutor.execute(new AppInitTask(this));
        }
    }

    /**
     * Builds the speech engine parameter string from the app_id string resource.
     */
    public void initSpeechUtility() {
        SpeechUtility.createUtility(this, "appid=" + getString(R.string.app_id));
    }

    /**
     * Any exception from push set-up is logged and swallowed, so start-up continues without push.
     */
    public void initPush() {
        try {
            PushAgent mPushAgent = PushAgent.getInstance(this);

            //sets the custom notification clickListener
            mPushAgent.setNotificationClickHandler(new PushNotificationClickHandler());

            // The click handler is installed before registering, so notifications arriving right
            // after registration already use it.
            mPushAgent.register(new PushRegisterCallback(this));
            mPushAgent.setDebugMode(false);
        } catch (Exception e) {
            ExceptionLogger.log(e);
        }


    }

    final void initUmengAnalytics(Context context) {
        MobclickAgent.setDebugMode(true);
        MobclickAgent.openActivityDurationTrack(false);
        MobclickAgent.setScenarioType(context, MobclickAgent.EScenarioType.E_UM_NORMAL);
        MobclickAgent.enableEncrypt(true);
    }


    public void initModules(Context context) {
        ModuleInitializer.getInstance().init(context);
    }


}
