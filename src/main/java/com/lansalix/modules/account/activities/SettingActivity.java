/*
 * Settings screen with change-password, clear-cache and logout entries. Change password opens
 * PwdCheckDialog; the activity stays registered on the default EventBus from onCreate to onDestroy
 * and, on an AccountEvent of type "type_modify_pwd", opens ModifyPwdActivity with the event data
 * as ARGS_PWD. Clearing calls FileUtils.clearCache and then refreshCacheSize, which posts
 * CacheSizeRunnable to the UI handler; getCacheSize formats the current cache size as text. Logout
 * calls UserManager.logout and relabels the entry.
 */
package com.lansalix.modules.account.activities;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.lansalix.R;
import com.lansalix.SpeechApp;
import com.lansalix.components.view.PwdCheckDialog;
import com.lansalix.events.account.AccountEvent;
import com.lansalix.modules.BaseActivity;
import com.lansalix.modules.account.manager.UserManager;
import com.lansalix.support.util.FileUtils;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;

public class SettingActivity extends BaseActivity implements View.OnClickListener {

    private TextView changePwdView;
    private View clearCacheView;
    private TextView logoutView;
    TextView cacheSizeView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        setContentView(R.layout.activity_settings);
        super.onCreate(savedInstanceState);

        changePwdView = (TextView) findViewById(R.id.tv_change_pwd);
        changePwdView.setOnClickListener(this);
        clearCacheView = findViewById(R.id.tv_clear_cache);
        clearCacheView.setOnClickListener(this);
        cacheSizeView = (TextView) findViewById(R.id.tv_cache_size);
        cacheSizeView.setOnClickListener(this);
        logoutView = (TextView) findViewById(R.id.tv_logout);
        logoutView.setOnClickListener(this);

        getTitleBar().setTitle(R.string.settings_set);
        refreshCacheSize();

        // Paired with the unregister in onDestroy; without it the bus would keep delivering events
        // to a finished activity.
        EventBus.getDefault().register(this);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        EventBus.getDefault().unregister(this);
    }

    @Subscribe
    public void onEvent(AccountEvent event) {
        // The constant comes first, so a null type compares false instead of throwing.
        if ("type_modify_pwd".equals(event.type)) {
            String pwd = event.data;
            Intent intent = new Intent(this, ModifyPwdActivity.class);
            intent.putExtra("ARGS_PWD", pwd);
            startActivity(intent);
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.tv_change_pwd:
                new PwdCheckDialog().show(getSupportFragmentManager(), "dlgCheckPwd");
                break;
            case R.id.tv_clear_cache:
                FileUtils.clearCache(SpeechApp.getInstance());
                // The size is read again right after clearing so the label shows the new total.
                refreshCacheSize();
                break;
            case R.id.tv_logout:
                UserManager.logout();
                // Only the label changes; a later tap still routes to the logout case.
                logoutView.setText(R.string.login);
                break;
        }
    }

    private void refreshCacheSize() {
        // Posting defers the work to the UI thread's message queue, so it runs after onCreate
        // returns rather than during it.
        getUiHandler().post(new CacheSizeRunnable(this));
    }

    final String getCacheSize() {
        return FileUtils.formatSize(FileUtils.getCacheSize(SpeechApp.getInstance()));
    }
}
