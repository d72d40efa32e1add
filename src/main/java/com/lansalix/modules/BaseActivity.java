/*
 * Gives screens a shared main-thread Handler, one blocking progress dialog at a time, and
 * forwarding of onStart and onStop to an optional PageListener. findFrameViews runs after
 * super.onCreate and after every setContentView, so the first SimpleToolbar and SpStateView in the
 * content tree are picked up. setReloadListener and setViewState do nothing until a state view has
 * been found. onDestroy drops pending Handler posts and the dialog before the activity goes.
 */
package com.lansalix.modules;

import android.app.ProgressDialog;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.support.v4.app.FragmentActivity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Toast;

import com.lansalix.components.view.SimpleToolbar;
import com.lansalix.components.view.SpStateView;

/**
 * Base of the course screens. The title bar (a SimpleToolbar) and the state view (an SpStateView)
 * are taken from the content view, whether it is set before or after super.onCreate; the title
 * bar's left button goes back unless a screen sets its own listener.
 */
public class BaseActivity extends FragmentActivity {

    /**
     * Told when the screen comes to the front and when it leaves it.
     */
    public interface PageListener {
        void onPageStart();

        void onPageStop();
    }

    /**
     * Bound to the main looper, so tasks posted from any thread run on the UI thread; getHandler
     * and getUiHandler both return this one instance, and onDestroy clears its queue.
     */
    private final Handler handler = new Handler(Looper.getMainLooper());
    private SimpleToolbar titleBar;
    protected SpStateView stateView;
    private PageListener pageListener;
    /**
     * At most one dialog is held: showProgress dismisses the previous one before it makes a new
     * one.
     */
    private ProgressDialog progressDialog;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        findFrameViews();
    }

    @Override
    public void setContentView(int layoutResID) {
        super.setContentView(layoutResID);
        // Each setContentView searches again but only fills fields that are still null, so a title
        // bar found once keeps its back listener and is not swapped for one in a later layout.
        findFrameViews();
    }

    @Override
    public void setContentView(View view) {
        super.setContentView(view);
        findFrameViews();
    }

    private void findFrameViews() {
        View root = findViewById(android.R.id.content);
        if (titleBar == null) {
            titleBar = findFirst(root, SimpleToolbar.class);
            if (titleBar != null) {
                // Set only on the first find; a screen that sets its own left-click listener
                // afterwards replaces this one.
                titleBar.setOnLeftClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        onBackPressed();
                    }
                });
            }
        }
        if (stateView == null) {
            stateView = findFirst(root, SpStateView.class);
        }
    }

    /**
     * Depth-first pre-order search (the view itself, then each child in index order), so the first
     * match in layout order wins and null means none. E.g. a root holding a LinearLayout that
     * wraps a SimpleToolbar, followed by a second SimpleToolbar, yields the nested one.
     */
    private static <T extends View> T findFirst(View view, Class<T> type) {
        if (type.isInstance(view)) {
            return type.cast(view);
        }
        if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) {
                T found = findFirst(group.getChildAt(i), type);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    public SimpleToolbar getTitleBar() {
        return titleBar;
    }

    public Handler getHandler() {
        return handler;
    }

    public Handler getUiHandler() {
        return handler;
    }

    public void runOnMainThread(Runnable task) {
        // Runs the task at once when already on the main thread, otherwise queues it, so whether
        // it has run when this returns depends on the caller's thread.
        if (Looper.myLooper() == Looper.getMainLooper()) {
            task.run();
        } else {
            handler.post(task);
        }
    }

    public void showToast(String text) {
        Toast.makeText(this, text, Toast.LENGTH_SHORT).show();
    }

    public void showProgress(int stringRes) {
        hideProgress();
        progressDialog = new ProgressDialog(this);
        progressDialog.setMessage(getString(stringRes));
        // Not cancellable by the user: only hideProgress, which onDestroy also calls, removes it.
        progressDialog.setCancelable(false);
        progressDialog.show();
    }

    public void hideProgress() {
        if (progressDialog != null) {
            progressDialog.dismiss();
            progressDialog = null;
        }
    }

    /**
     * The retry buttons of the state view's error and general pages.
     */
    public void setReloadListener(View.OnClickListener listener) {
        // Both retry actions share the one listener; without a state view in the layout the call
        // has no effect.
        if (stateView != null) {
            stateView.setOnErrorToRetryClickListener(listener);
            stateView.setOnGeneralBtnClickListener(listener);
        }
    }

    public void setViewState(SpStateView.ViewState state) {
        if (stateView != null) {
            stateView.setViewState(state);
        }
    }

    public void setPageListener(PageListener listener) {
        pageListener = listener;
    }

    @Override
    protected void onStart() {
        super.onStart();
        if (pageListener != null) {
            pageListener.onPageStart();
        }
    }

    @Override
    protected void onStop() {
        super.onStop();
        if (pageListener != null) {
            pageListener.onPageStop();
        }
    }

    @Override
    protected void onDestroy() {
        // Pending posts are dropped first, so no queued task runs against a destroyed screen; a
        // null token removes every callback and message of this handler.
        handler.removeCallbacksAndMessages(null);
        hideProgress();
        super.onDestroy();
    }
}
