/*
 * Runs a three-tab host activity (dictate, recordings, settings) and exposes static helpers that
 * reach the live instance through the static field app, so other screens can switch tabs, toggle
 * the tab bar and pick up a pending dictation. onCreate builds and styles the tabs, works out the
 * action bar height, saves the window and its brightness, and passes the launch intent to
 * checkIntent. onNewIntent passes later intents to checkIntent too, which can save a new dictation
 * from intent extras and switch to the dictate tab, or switch to the recordings tab. The
 * tab-change listener restyles the tabs and records tab_number, which onPrepareOptionsMenu reads
 * before handing the menu to the current tab's activity. meinTakt7 recolors the action bar
 * whenever the static counter anzahl_b has changed. The static helpers depend on onCreate having
 * run, because until then app is null.
 */
package com.lansalix.activities;

import android.app.ActionBar;
import android.app.Activity;
import android.app.TabActivity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.Typeface;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.RelativeLayout;
import android.widget.TabHost;
import android.widget.TextView;
import android.widget.Toast;

import com.lansalix.CheckSettingService;
import com.lansalix.R;
import com.lansalix.activities.settings.SettingsActivity;
import com.lansalix.beans.Autor;
import com.lansalix.beans.Category;
import com.lansalix.beans.Delivery;
import com.lansalix.beans.Dictation;
import com.lansalix.beans.GlobalSettings;
import com.lansalix.beans.Worktype;
import com.lansalix.communication.xmltools.XML_PullParser;
import com.lansalix.data.Dictations;
import com.lansalix.data.Settings;
import com.lansalix.exceptions.StorageException;
import com.lansalix.media.FileHelper;

/**
 * Receives meinTakt7 callbacks from the CounterKlasse7 that onCreate creates with this activity
 * and starts with count7.
 */
public class PhilipsTabHost extends TabActivity implements CounterListener7
{
    /**
     * Set in onCreate from getTabHost(); the static helpers reach it through app.
     */
    private TabHost tabHost;
    
    /**
     * Dictation waiting for the dictate tab; switchToDictationTab and checkIntent set it, and
     * getWorkingDictation hands it out once.
     */
    private Dictation workingdictation;
    
    /**
     * Instance whose onCreate ran last; every static helper dereferences it, so calling one before
     * onCreate throws a NullPointerException.
     */
    private static PhilipsTabHost app;
    
    /**
     * Loaded in onCreate and used only by textfarbe_schwarz_weiss; null before onCreate runs.
     */
    static Drawable tabLeftDrawable;
    static Drawable tabMiddleDrawable;
    static Drawable tabRightDrawable;
    
    /**
     * Captured in onCreate; the 0.5 default below lasts only until then.
     */
    private static Window window2;
    
    private static float brightness2 = 0.5f;
    
    /**
     * Last anzahl_b value that meinTakt7 acted on, so the action bar is redrawn only when the
     * counter changes.
     */
    private int anzahl_b_prev = 0;
    
    /**
     * In onCreate this starts as tab 0's layout height and, when the action bar is shown, gains
     * the theme's actionBarSize in pixels, e.g. 96 + 56dp at density 2 (112) = 208; a negative
     * layout constant such as MATCH_PARENT (-1) would be added as is.
     */
    public static float actionBarHeight;

    /**
     * Index of the selected tab (0 dictate, 1 recordings, 2 settings), updated only by the
     * tab-change listener and read by onPrepareOptionsMenu; it stays 0 until the first change.
     */
    private int tab_number = 0;

    /**
     * Written from outside this class; in car mode meinTakt7 uses it to choose between the fixed
     * color and the default action bar drawable.
     */
    public static boolean red_record_color = false;
    /**
     * Counter compared against anzahl_b_prev in meinTakt7; any change, up or down, triggers a
     * redraw.
     */
    public static int anzahl_b = 0;

    
    /**
     * Tab height saved at the end of onCreate, which tabs_set_height2 restores after
     * tabs_set_height1 has collapsed the tabs.
     */
    static int tabheight_prev = 0;
    
    public static int actionBarHeight()
    {
        // The cast truncates toward zero, e.g. 207.9 becomes 207.
        return (int) actionBarHeight;
    }
    
    public static boolean JWD_Device()
    {
        // All three comparisons use case-sensitive equals, and the model must be one of exactly
        // two strings.
        if (Build.BRAND.equals("Philips") && Build.MANUFACTURER.equals("Philips") && (Build.MODEL.equals("PSP1100") || Build.MODEL.equals("PSP2100")))
            return true;
        else
            return false;
    }
    
    /**
     * Loads the global settings and discards the returned object, then reads the flag from a
     * static GlobalSettings accessor; getTouchMode and getCarMode follow the same load-then-read
     * order.
     */
    private boolean getSpeechpadSimulation(Context context)
    {
        Settings settings = Settings.getSettings(context);
        settings.getGlobalSettingsDAO().getGlobalSettings();
        boolean speechpadsimulation = GlobalSettings.getSpeechpadSimulation();
        return speechpadsimulation;
    }
    
    private boolean getTouchMode(Context context)
    {
        Settings settings = Settings.getSettings(context);
        settings.getGlobalSettingsDAO().getGlobalSettings();
        boolean touchmode = GlobalSettings.getTouchMode();
        return touchmode;
    }
    
    /**
     * Touch mode overrides everything: with touch mode on this returns false even on a matching
     * device or with simulation enabled.
     */
    private boolean speechPadDevice()
    {
        boolean tablet_mode = getTouchMode(this);

        if (tablet_mode)
            return false;

        if (JWD_Device() || getSpeechpadSimulation(this))
            return true;

        return false;
    }
    
    private boolean getCarMode(Context context)
    {
        Settings settings = Settings.getSettings(context);
        settings.getGlobalSettingsDAO().getGlobalSettings();
        boolean carmode = GlobalSettings.getCarMode();
        return carmode;
    }

    public static void switchToDictationTab(Dictation workingdictation)
    {
        // A null argument keeps any dictation already pending, but the dictate tab is selected
        // either way.
        if (workingdictation != null)
            app.workingdictation = workingdictation;
        app.tabHost.setCurrentTab(0);
    }
    
    public static Dictation getWorkingDictation()
    {
        // Returns the pending dictation and clears it, so a second call returns null until a new
        // one is set.
        Dictation temp = app.workingdictation;
        app.workingdictation = null;
        return temp;
    }

    public static void enable()
    {
        // Turns the whole tab widget on or off as a unit, not single tabs.
        app.getTabWidget().setEnabled(true);
    }
    
    public static void disable()
    {
        app.getTabWidget().setEnabled(false);
    }

    /**
     * INVISIBLE hides the tab bar but keeps its layout space, unlike GONE.
     */
    public static void invisible() { app.getTabWidget().setVisibility(View.INVISIBLE); }
    
    public static void visible() { app.getTabWidget().setVisibility(View.VISIBLE); }
    
    /**
     * Restores the base left/middle/right drawables and titles; tab 0 gets a fixed opaque text
     * color and tabs 1 and 2 get -1, which as an ARGB int is opaque white. Each tab is
     * null-checked before use.
     */
    public static void textfarbe_schwarz_weiss()
    {
         View tab = app.getTabWidget().getChildTabViewAt(0);
        if (tab != null) {
            tab.setBackground(tabLeftDrawable);
            TextView tv = (TextView) tab.findViewById(android.R.id.title);
            tv.setTextColor(0xFF003478);
            tv.setText(R.string.dictate);
        }

        tab = app.getTabWidget().getChildTabViewAt(1);
        if (tab != null) {
            tab.setBackground(tabMiddleDrawable);
            TextView tv = (TextView) tab.findViewById(android.R.id.title);
            tv.setTextColor(-1);
            tv.setText(R.string.recordings);
        }

        tab = app.getTabWidget().getChildTabViewAt(2);
        if (tab != null) {
            tab.setBackground(tabRightDrawable);
            TextView tv = (TextView) tab.findViewById(android.R.id.title);
            tv.setTextColor(-1);
            tv.setText(R.string.settings);
        }
    }
    
    /**
     * Collapses all three tabs to height 0 and gives each a plain background color; it expects
     * exactly three tab children.
     */
    public static void tabs_set_height1()
    {
        app.getTabWidget().getChildAt(0).getLayoutParams().height = 0;
        app.getTabWidget().getChildAt(1).getLayoutParams().height = 0;
        app.getTabWidget().getChildAt(2).getLayoutParams().height = 0;
        app.getTabWidget().getChildAt(0).setBackgroundColor(Color.BLUE);
        app.getTabWidget().getChildAt(1).setBackgroundColor(Color.WHITE);
        app.getTabWidget().getChildAt(2).setBackgroundColor(Color.BLACK);
    }

    /**
     * Restores the height saved in tabheight_prev; only tab 0's background is reset here, so tabs
     * 1 and 2 keep the colors set by tabs_set_height1.
     */
    public static void tabs_set_height2()
    {
        app.getTabWidget().getChildAt(0).getLayoutParams().height = tabheight_prev;
        app.getTabWidget().getChildAt(1).getLayoutParams().height = tabheight_prev;
        app.getTabWidget().getChildAt(2).getLayoutParams().height = tabheight_prev;
        app.getTabWidget().getChildAt(0).setBackgroundColor(Color.WHITE);
    }

    @SuppressWarnings("deprecation")
    @Override
    public void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        
        // Assigned first so that anything triggered during setup, including the tab listener and
        // the static helpers, sees this instance.
        app = this;

        setContentView(R.layout.main);

        // In car mode the action bar starts out in the same fixed color that meinTakt7 applies
        // while red_record_color is set.
        if(getCarMode(this)) {
            getActionBar().setBackgroundDrawable(new ColorDrawable(Color.parseColor("#CD202C")));
        }

        getResources();
        
        tabHost = getTabHost(); // The activity TabHost
        
        TabHost.TabSpec spec; // Reusable TabSpec for each tab

        //Intent für Activities------------------------------------------------
        Intent intent1 = new Intent().setClass(this, DictationActivity.class);
        Intent intent2 = new Intent().setClass(this, SettingsActivity.class);
        Intent intent3 = new Intent().setClass(this, RecordingsActivity.class);

        //Drawable für Hintergründe--------------------------------------------
        tabLeftDrawable = getResources().getDrawable(R.drawable.tabbar_left);
        tabMiddleDrawable = getResources().getDrawable(R.drawable.tabbar_middle);
        tabRightDrawable = getResources().getDrawable(R.drawable.tabbar_right);

        // The order of addTab fixes the indices used throughout the class: dictate 0, recordings
        // 1, settings 2. The tags must match the keys used in getCurrentActivityInTabHost.
        spec = tabHost.newTabSpec("dictate").setIndicator((CharSequence) getString(R.string.dictate)).setContent(intent1);
        tabHost.addTab(spec);

        spec = tabHost.newTabSpec("recordings").setIndicator((CharSequence) getString(R.string.recordings)).setContent(intent3);
        tabHost.addTab(spec);

        spec = tabHost.newTabSpec("settings").setIndicator((CharSequence) getString(R.string.settings)).setContent(intent2);
        tabHost.addTab(spec);
        //----------------------------------------------------------------------Diktieren, Aufnahmen, Einstellungen
        
        tabHost.setCurrentTab(1);
        RecordingsActivity.instanceforderground = false;
        tabHost.setCurrentTab(0);

        // Extras are boolean flags keyed by canonical class names and checked in the order
        // dictate, recordings, settings, so the first true one wins; with none set, tab 0 stays
        // selected.
        if(getIntent().getExtras() != null && getIntent().getExtras().getBoolean(DictationActivity.class.getCanonicalName()))
           tabHost.setCurrentTab(0);
        else if(getIntent().getExtras() != null && getIntent().getExtras().getBoolean(RecordingsActivity.class.getCanonicalName()))
            tabHost.setCurrentTab(1);
        else if(getIntent().getExtras() != null && getIntent().getExtras().getBoolean(SettingsActivity.class.getCanonicalName()))
            tabHost.setCurrentTab(2);

        DictationActivity.InitNetworkConnection();

        // Starts from tab 0's layout height; the else branch below adds the action bar's own
        // height.
        actionBarHeight = tabHost.getTabWidget().getChildAt(0).getLayoutParams().height;

        // Speech pad devices run without the action bar, so actionBarHeight stays at the tab
        // height alone.
        if(speechPadDevice())
            getActionBar().hide();

        else
        {
            getActionBar().show();
            TypedValue tv = new TypedValue();
            if (getTheme().resolveAttribute(android.R.attr.actionBarSize, tv, true)) {
                float px = getResources().getDisplayMetrics().scaledDensity;
                actionBarHeight = TypedValue.complexToDimensionPixelSize(tv.data, getResources().getDisplayMetrics()) + actionBarHeight;
            }
        }

        // When the window sets no override, screenBrightness is BRIGHTNESS_OVERRIDE_NONE (-1), and
        // getSystemBrightness returns that value.
        window2 = getWindow();
        brightness2 = window2.getAttributes().screenBrightness;

        // The launch intent goes through the same handling as intents delivered later to
        // onNewIntent.
        checkIntent(getIntent());           //Zum Empfang von Intents von anderen Apps

        //---------------------------------------Auflösung 480 x 800 und dpi = 240
        DisplayMetrics metrics = this.getResources().getDisplayMetrics();
    
          // Fixed pixel widths for a 480-pixel-wide 240 dpi screen: 157 + 166 + 157 = 480, so the
          // three tabs fill the width exactly.
          if(metrics.densityDpi == 240 && metrics.widthPixels == 480)
            {
                tabHost.getTabWidget().getChildAt(0).getLayoutParams().width = 157;
                tabHost.getTabWidget().getChildAt(1).getLayoutParams().width = 166;
                tabHost.getTabWidget().getChildAt(2).getLayoutParams().width = 157;
            }

        tabheight_prev = tabHost.getTabWidget().getChildAt(0).getLayoutParams().height;
        //---------------------------------------End Auflösung 480 x 800 und dpi = 240

//---------------------------------Taglike Aussehen
        app.getTabWidget().setBackgroundColor(Color.parseColor("#1C5385"));

        Typeface robotoLight = Typeface.createFromAsset(getAssets(), "fonts/CentraleSans-Book.ttf");

        View tab = app.getTabWidget().getChildTabViewAt(0);
        tab.setBackground(getResources().getDrawable(R.drawable.tabbar_active));
        TextView tv = (TextView) tab.findViewById(android.R.id.title);
        tv.setTextColor(-1);
        tv.setTypeface(robotoLight);
        tv.setTextSize(10);
        tv.setAllCaps(false);

        tab = app.getTabWidget().getChildTabViewAt(1);
        tab.setBackground(getResources().getDrawable(R.drawable.tabbar_middle));
        tv = (TextView)tab.findViewById(android.R.id.title);
        tv.setTextColor(0xFFC5DAFB);
        tv.setTypeface(robotoLight);
        tv.setTextSize(10);
        tv.setAllCaps(false);

        tab = app.getTabWidget().getChildTabViewAt(2);

        tab.setBackground(getResources().getDrawable(R.drawable.tabbar_right));
        tv = (TextView) tab.findViewById(android.R.id.title);
        tv.setTextColor(0xFFC5DAFB);
        tv.setTypeface(robotoLight);
        tv.setTextSize(10);
        tv.setAllCaps(false);

        tabHost.setOnTabChangedListener(new TabHost.OnTabChangeListener()
        {
            @Override
            public void onTabChanged(String tabId)
            {
                // Set on every tab change, whichever tab is chosen.
                DictationActivity.fromTabHost = true;

                // One-shot request: the flag is cleared before parsing, and the settings are saved
                // even when parseXML throws, because the exception is only printed.
                if (CheckSettingService.write_pullparser)
                {
                    CheckSettingService.write_pullparser = false;
                    Settings settings1 = Settings.getSettings(app);
                    GlobalSettings globalsettings = settings1.getGlobalSettingsDAO().getGlobalSettings();
                    XML_PullParser XmlParser = new XML_PullParser();

                    try {
                        XmlParser.parseXML(app, globalsettings);
                    } catch (Exception e1) {
                        e1.printStackTrace();
                    }
                    settings1.getGlobalSettingsDAO().saveGlobalSettings(globalsettings);
                }

                // All three tabs are reset to their inactive look before the selected one is
                // highlighted, so exactly one tab shows the active drawable.
                View tab = app.getTabWidget().getChildTabViewAt(0);
                tab.setBackground(getResources().getDrawable(R.drawable.tabbar_left));
                TextView tv = (TextView) tab.findViewById(android.R.id.title);
                tv.setTextColor(0xFFC5DAFB);

                tab = app.getTabWidget().getChildTabViewAt(1);
                tab.setBackground(getResources().getDrawable(R.drawable.tabbar_middle));
                tv = (TextView) tab.findViewById(android.R.id.title);
                tv.setTextColor(0xFFC5DAFB);

                tab = app.getTabWidget().getChildTabViewAt(2);
                tab.setBackground(getResources().getDrawable(R.drawable.tabbar_right));
                tv = (TextView) tab.findViewById(android.R.id.title);
                tv.setTextColor(0xFFC5DAFB);

                tab = app.getTabWidget().getChildTabViewAt(tabHost.getCurrentTab());
                tab.setBackground(getResources().getDrawable(R.drawable.tabbar_active));
                tv = (TextView) tab.findViewById(android.R.id.title);
                tv.setTextColor(-1);

                // Rebuilds the options menu through onPrepareOptionsMenu, whose result depends on
                // tab_number and the current tab's activity.
                invalidateOptionsMenu();

                // The index comes from comparing view identity against the three tab views rather
                // than reading getCurrentTab directly.
                if (tab == app.getTabWidget().getChildTabViewAt(0))
                    tab_number = 0;

                else if (tab == app.getTabWidget().getChildTabViewAt(1))
                    tab_number = 1;

                else if (tab == app.getTabWidget().getChildTabViewAt(2)) {
                    tab_number = 2;
                }

                // The soft keyboard is closed only when DictationActivity reports that its input
                // method manager has been created.
                Boolean keyboard_visible = getImmStatusFromOtherClass();

                if (keyboard_visible) closeKeyboard3();
            }
        });

        // setElevation on the action bar exists only from API 21.
        if (android.os.Build.VERSION.SDK_INT >= 21)
        getActionBar().setElevation(0);

        new CounterKlasse7(PhilipsTabHost.this).count7();
    }

    public EditText getKeyboardFromOtherClass() {
        EditText keyboard = DictationActivity.getEditText();
        return keyboard;
    }

    public InputMethodManager getImmFromOtherClass() {
        return DictationActivity.getInpMethodMgr();
    }

    public Boolean getImmStatusFromOtherClass() {
        Boolean imm_created = DictationActivity.getImmCreated();
        return imm_created;
    }

    /**
     * The EditText and InputMethodManager come from DictationActivity statics; focus is cleared
     * first, then the keyboard is hidden using the EditText's window token.
     */
    private void closeKeyboard3() {
        EditText keyboard = getKeyboardFromOtherClass();
        keyboard.clearFocus();
        InputMethodManager imm = getImmFromOtherClass();
        imm.hideSoftInputFromWindow(keyboard.getWindowToken(), 0);
    }

    @Override
    public void onNewIntent(Intent intent)
    {
        super.onNewIntent(intent);
        // A reused instance handles each new intent exactly as onCreate handles the launch intent.
        checkIntent(intent);
    }
    
    private void checkIntent(Intent intent)
    {
        // Should we handle an intent?
        Bundle extras = intent.getExtras();
        // Enters when extras exist and either carry attribute0 or the device counts as a speech
        // pad, so on a speech pad any extras lead into this branch.
        if(extras != null && extras.containsKey("attribute0") || extras != null && speechPadDevice()) {
            // On a speech pad, a recordings flag switches to tab 1, but only when nothing is
            // recording or playing; car mode is turned off before the switch.
            if (speechPadDevice() && extras.getBoolean(RecordingsActivity.class.getCanonicalName())) {
                if (!DictationActivity.mediaservice.getRecorder().isRecording() && !DictationActivity.mediaservice.getPlayer().isPlaying())
                {
                    if (DictationActivity.instance.getCarMode(this)) {
                        DictationActivity.instance.carModeOff();
                    }
                    tabHost.setCurrentTab(1);
                }
            } else
                try {
                    // Builds a new dictation from the stored defaults: worktype, author, sample
                    // rate, storage directory, generated title, delivery, audio format and
                    // category.
                    Settings settings = Settings.getSettings(this);
                    
                    Object speechDriveSettings = Dictation.speechDriveSettings;
                    
                    Worktype defaultWorktype = settings.getWorktypeDAO().getDefaultWorktype();
                    
                    Autor defaultAutor = settings.getAutorDAO().getDefaultAutor();
                    
                    GlobalSettings.Samplerate mediaqualityKey = settings.getGlobalSettingsDAO().getGlobalSettings().getSamplerate();
                    
                    String audioFilePath = FileHelper.getDictationDirectory(this).getAbsolutePath();
                    
                    String title = Dictation.createDefaultTitle(this);
                    
                    Delivery delivery = settings.getDeliveryDAO().getDefaultDelivery();
                    
                    settings.getGlobalSettingsDAO().getGlobalSettings();
                    int audio_format = GlobalSettings.getAudioFormat();
                    
                    Category category = settings.getCategoryDAO().getDefaultCategory();
                    
                    Dictation dictation = new Dictation(defaultWorktype, defaultAutor, mediaqualityKey, audioFilePath, title, delivery,
                            audio_format, category);
                    
                    // A speech pad copies its parameters from the whole bundle; otherwise only
                    // keys attribute0 to attribute4 are read, e.g. attribute0="A" and
                    // attribute3="B" set slots 0 and 3, and attribute5 is ignored.
                    if (speechPadDevice()) {
                        dictation.setParametersFromBundle(extras);
                    } else {
                        for (int i = 0; i < 5; i++) {
                            if (extras.containsKey("attribute" + i)) {
                                dictation.setAttribute(i, extras.getString("attribute" + i));
                            }
                        }
                    }
                    
                    // The dictation is saved before the tab switch; a StorageException skips the
                    // switch and shows the exception's string resource as a toast.
                    Dictations.getInstance(this).saveDictation(dictation);
                    
                    app.workingdictation = dictation;
                    switchToDictationTab(dictation);
                    DictationActivity.fromTabHost = true;
                    
                }
                catch (StorageException e) {
                    Toast.makeText(this, e.getStringID(), Toast.LENGTH_SHORT).show();
                }
        }

         else if(extras != null && extras.getBoolean(RecordingsActivity.class.getCanonicalName()))
         {
            if (!DictationActivity.mediaservice.getRecorder().isRecording() && !DictationActivity.mediaservice.getPlayer().isPlaying())
            {
                if (DictationActivity.instance.getCarMode(this)) {
                    DictationActivity.instance.carModeOff();
                }
                tabHost.setCurrentTab(1);
            }
        }
    }
    
    private OptionsMenuFunctionality getCurrentActivityInTabHost()
    {
        // Looks up the running activity by the current tab's tag and returns null when that
        // activity does not implement OptionsMenuFunctionality.
        Activity currentActivity = getLocalActivityManager().getActivity(tabHost.getCurrentTabTag());
        if (currentActivity instanceof OptionsMenuFunctionality)
            return (OptionsMenuFunctionality) currentActivity;
        return null;
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu)
    {
        return super.onCreateOptionsMenu(menu);
    }
 
    @Override
    public boolean onPrepareOptionsMenu(Menu menu)
    {
        // Car mode sets only the title and then delegates to the current tab whatever tab_number
        // is; otherwise the title is drawn as a custom view and only tab 1 delegates, because tabs
        // 0 and 2 return false, which hides the menu.
        if (getCarMode(this))
            {
            setTitle(R.string.carmode_app_bar_description);
        } else {
            setTitle(R.string.top_app_name);

            ActionBar actionBar = getActionBar();

            TextView textView = new TextView(getApplicationContext());

            Typeface robotoLight = Typeface.createFromAsset(getAssets(), "fonts/CentraleSans-Book.ttf");
            textView.setLayoutParams(new RelativeLayout.LayoutParams(
                    ViewGroup.LayoutParams.MATCH_PARENT,
                    ViewGroup.LayoutParams.MATCH_PARENT));
            textView.setTextColor(Color.WHITE);
            textView.setTypeface(robotoLight);
            textView.setTextSize(24);
            // Two leading spaces pad the title away from the bar's left edge.
            textView.setText("  " + (getTitle()));
            textView.setGravity(Gravity.CENTER_VERTICAL | Gravity.LEFT);

            actionBar.setDisplayOptions(ActionBar.DISPLAY_SHOW_CUSTOM);
            actionBar.setCustomView(textView);

            if (tab_number == 2)
                return false;

            if (tab_number == 0)
                return false;
        }

        // The menu is cleared so the current tab builds it from scratch; prepareOptionsMenu runs
        // only when createOptionsMenu returns true.
        menu.clear();

        if(getCurrentActivityInTabHost().createOptionsMenu(menu))
            return getCurrentActivityInTabHost().prepareOptionsMenu(menu);
        else
            return false;
    }
    
    @Override
    public boolean onOptionsItemSelected(MenuItem item)
    {
        // Item handling goes entirely to the current tab's activity.
        return getCurrentActivityInTabHost().onOptionsMenuItemSelected(item);
    }
    
    public static Window getWindowfromPhilipsTabHost()
    {
        return window2;
    }
    
    public static float getSystemBrightness()
    {
        return brightness2;
    }
    
    @Override
    public void meinTakt7()
    {
        // Work is posted to the UI thread because the action bar may only be changed there. For
        // example, with anzahl_b at 3 and the previous value 2, the bar is recolored and the
        // previous value becomes 3; a later call with 3 does nothing.
        runOnUiThread(new Runnable() {
            @Override
            public void run()
            {
                if (anzahl_b != anzahl_b_prev)
                {
                    anzahl_b_prev = anzahl_b;

                    if(getCarMode(PhilipsTabHost.this)){

                        if (red_record_color) {
                            getActionBar().setBackgroundDrawable(new ColorDrawable(Color.parseColor("#CD202C")));
                        } else {
                            // In car mode the bar shows the fixed color while red_record_color is
                            // set and the default drawable otherwise; outside car mode it always
                            // shows the default.
                            getActionBar().setBackgroundDrawable(getResources().getDrawable(R.drawable.actionbar_background));
                        }
                    }
                    else
                    {
                        getActionBar().setBackgroundDrawable(getResources().getDrawable(R.drawable.actionbar_background));
                    }

                    invalidateOptionsMenu();
                }
            }
        });
    }

}
