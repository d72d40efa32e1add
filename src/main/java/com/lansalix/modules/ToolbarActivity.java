package com.lansalix.modules;

/**
 * A screen whose title (set with setTitle, e.g. by the fragment it shows) appears in its title bar.
 */
public class ToolbarActivity extends BaseActivity {

    @Override
    protected void onTitleChanged(CharSequence title, int color) {
        super.onTitleChanged(title, color);
        if (getTitleBar() != null && title != null) {
            getTitleBar().setTitle(title.toString());
        }
    }
}
