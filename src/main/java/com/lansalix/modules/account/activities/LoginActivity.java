/*
 * Hosts the account flow screens (login, register, set, forget and reset password) as fragments in
 * one container. The ARGS_FRAGMENT extra of the starting intent, or of a later one, picks which
 * fragment to build. The whole extras bundle becomes that fragment's arguments, and each switch is
 * pushed on the back stack. Back, from the system or the title bar's left button, pops one
 * fragment at a time and finishes the activity when one entry remains. onResume and onPause report
 * the session to the analytics agent.
 */
package com.lansalix.modules.account.activities;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentTransaction;
import android.view.View;

import com.lansalix.R;
import com.lansalix.modules.ToolbarActivity;
import com.lansalix.modules.account.fragments.ForgetPasswordFragment;
import com.lansalix.modules.account.fragments.LoginFragment;
import com.lansalix.modules.account.fragments.RegisterFragment;
import com.lansalix.modules.account.fragments.ResetPasswordFragment;
import com.lansalix.modules.account.fragments.SetPasswordFragment;
import com.umeng.analytics.MobclickAgent;

public class LoginActivity extends ToolbarActivity implements View.OnClickListener {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        setContentView(R.layout.activity_login);
        super.onCreate(savedInstanceState);
        if (findViewById(R.id.fragment_container) != null) {
            // On recreation the fragment manager restores the earlier fragments itself, so adding
            // a fresh one here would stack a duplicate.
            if (savedInstanceState != null) {
                return;
            }
            showFragment(getIntent());
        }

        getTitleBar().setOnLeftClickListener(new BackClickListener(this));
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        // Lets a running instance switch screens, e.g. from login to register, without creating a
        // new activity.
        showFragment(intent);
    }

    @Override
    public void onResume() {
        super.onResume();
        MobclickAgent.onResume(this);
    }

    @Override
    public void onPause() {
        super.onPause();
        MobclickAgent.onPause(this);
    }

    private void showFragment(Intent intent) {
        if (intent != null) {
            Fragment fragment = null;
            String fragmentName = intent.getStringExtra("ARGS_FRAGMENT");
            // The extra must be present, since a switch on a null String throws
            // NullPointerException; an unknown name leaves fragment null and nothing changes.
            switch (fragmentName) {
                case "FRAGMENT_LOGIN":
                    fragment = new LoginFragment();
                    break;
                case "FRAGMENT_REGISTER":
                    fragment = new RegisterFragment();
                    break;
                case "FRAGMENT_SET_PASSWORD":
                    fragment = new SetPasswordFragment();
                    break;
                case "FRAGMENT_FORGET_PASSWORD":
                    fragment = new ForgetPasswordFragment();
                    break;
                case "FRAGMENT_RESET_PASSWORD":
                    fragment = new ResetPasswordFragment();
                    break;

            }
            if (fragment != null) {
                fragment.setArguments(intent.getExtras());
                FragmentTransaction fm = getSupportFragmentManager().beginTransaction();
                fm.replace(R.id.fragment_container, fragment);
                // Every fragment, the first included, goes on the back stack, so goBack sees a
                // count of at least one while a fragment is showing.
                fm.addToBackStack(null);
                fm.commit();
            }
        }
    }

    @Override
    public void onClick(View v) {

    }

    @Override
    public void onBackPressed() {
        goBack();
    }

    final void goBack() {
        // Example: login then register gives a count of 2, and back pops to login; back again sees
        // 1 and finishes rather than popping to an empty container.
        if (getSupportFragmentManager().getBackStackEntryCount() > 1) {
            getSupportFragmentManager().popBackStack();
        } else {
            finish();
        }
    }
}
