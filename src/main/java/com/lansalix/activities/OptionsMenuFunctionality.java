package com.lansalix.activities;

import android.view.Menu;
import android.view.MenuItem;

/**
 * Interface for an activity with options-menu functionality.
 */
public interface OptionsMenuFunctionality
{
    /**
     * Each method matches the signature and boolean result of an Activity options-menu callback.
     */
    boolean createOptionsMenu(Menu menu);
    boolean prepareOptionsMenu(Menu menu);
    boolean onOptionsMenuItemSelected(MenuItem item);
}
