/*
 * Shows the splash image, queues GoHomeRunnable 1.5 seconds ahead on the base handler, then runs
 * AppInitializer's initialize synchronously inside onCreate, so the delay is already counting
 * while initialization runs.
 */
package com.lansalix.modules.main;

import android.os.Bundle;
import android.widget.ImageView;

import com.lansalix.R;
import com.lansalix.modules.BaseActivity;

public class SplashActivity extends BaseActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_splash);
        ImageView ivSplash = (ImageView) findViewById(R.id.splash);
        ivSplash.setImageResource(R.mipmap.bm_splash);
        getHandler().postDelayed(new GoHomeRunnable(this), 1500);

        AppInitializer.getInstance().initialize();
    }

}
