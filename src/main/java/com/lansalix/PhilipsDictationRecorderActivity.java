/*
 * Splash screen that prepares the app and then opens the tab host activity. onCreate sets fonts
 * and the splash layout. onResume first asks for the phone state permission, then opens the
 * database and copies global settings into static fields. It also purges old dictations, seeds a
 * default workflow and records whether any server table holds rows. On the first run in a process
 * it waits one second and goes through StartupDelayRunnable, which may run an account check; later
 * runs leave after 100 ms. It also binds the in-app billing service and stores the owned purchases
 * in GlobalSettings on a worker thread.
 */
package com.lansalix;

import android.Manifest;
import android.app.Activity;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.database.Cursor;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;
import android.hardware.usb.UsbDevice;
import android.hardware.usb.UsbManager;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.IBinder;
import android.os.RemoteException;
import android.support.v4.app.ActivityCompat;
import android.util.DisplayMetrics;
import android.view.View;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.android.vending.billing.IInAppBillingService;
import com.lansalix.activities.DictationActivity;
import com.lansalix.activities.PhilipsTabHost;
import com.lansalix.activities.settings.FontsOverride;
import com.lansalix.beans.GlobalSettings;
import com.lansalix.communication.xmltools.SettingsXMLFile;
import com.lansalix.communication.xmltools.XML_PullParser;
import com.lansalix.daos.sqllite.SQLLiteSimpleBeansDAO;
import com.lansalix.data.Dictations;
import com.lansalix.data.Konstant;
import com.lansalix.data.PhilipsDictationRecorderDB;
import com.lansalix.data.Settings;
import com.lansalix.exceptions.DataBaseException;
import com.lansalix.media.FileHelper;

import java.io.File;
import java.io.FileFilter;
import java.io.FilenameFilter;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.TimeUnit;

public class PhilipsDictationRecorderActivity extends Activity {

    /**
     * Request code sent with the permission request and matched again in
     * onRequestPermissionsResult.
     */
    private static final int MY_PERMISSIONS_REQUEST_READ_PHONE_STATE = 0;
    /**
     * True while onResume may still ask for the permission. A refusal sets it false, so startup
     * proceeds without the permission instead of asking again.
     */
    public static volatile boolean READ_PHONE_STATE_PERMISSIONS;

    /**
     * Last instance that ran onCreate, returned by getActive. Being static, it outlives that
     * activity until another onCreate replaces it.
     */
    private static PhilipsDictationRecorderActivity _Activess;
    public static Intent mainIntent;
    /**
     * Static, so after the first startup it stays false for the rest of the process. Later starts
     * hide the splash text and image and leave after 100 ms without the account check.
     */
    static boolean firstAppRun = true;
    /**
     * Set in onResume from the launch extras and also read by StartupUiRunnable. True means a
     * widget relaunch: the task moves to the back, purging is skipped and no account check runs.
     */
    public static volatile Boolean widgetRecall;
    private static final String widgetmessag = "Widget_AppRecall";

    /**
     * Stays true only if none of the four server tables checked in onResume has a row. Together
     * with the first-start flag, it decides whether the first-start handling runs.
     */
    boolean showqstguide = true;
    public static boolean qsg_part_1;
    public static boolean qsg_part_2;
    public static int qsg_part_3_5_files;
    /**
     * Cleared at the start of each startup pass. If it is true at the end of the pass, quick-start
     * parts 1 and 2 are reset.
     */
    public static boolean upgrade_db;

    private IInAppBillingService mService;
    private ServiceConnection mServiceConn;
    private String PACKET;
    private static final String REMOVEADS_purchase = "remove_ads";
    private static final String EMAILTEMPLATE_purchase = "email_template";
    /**
     * Passed to getPurchases as the item type, not as a purchase token.
     */
    private String purchaseToken = "inapp";

    private TextView textphilips;
    private ImageView bildphilips;
    public static final String TAG="USB_Tag :  ";
    
    private SettingsXMLFile settingsXMLFile;
    /**
     * Package-private so that StartupUiRunnable can show it while the account check runs.
     */
    ProgressBar mprog;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        String action = getIntent().getAction();
        _Activess = this;
        mainIntent = getIntent();
        final Intent intent_started = getIntent();
        String action_started = intent_started.getAction();
        Uri data_started = intent_started.getData();

        // On devices where JWD_Device is true, the font scale is pinned to 1 and scaledDensity to
        // density, so text size ignores the system font size setting.
        if (PhilipsTabHost.JWD_Device()) {
            Configuration config = getResources().getConfiguration();
            config.fontScale = 1;
            DisplayMetrics metrics = new DisplayMetrics();
            WindowManager wm = getWindowManager();
            wm.getDefaultDisplay().getMetrics(metrics);
            metrics.scaledDensity = config.fontScale * metrics.density;
            getBaseContext().getResources().updateConfiguration(config, metrics);
        }
        if (GlobalSettings.speechPadDevice()) {
            Intent i = new Intent(PhilipsDictationRecorderActivity.this, CheckSettingService.class);
            i.putExtra("EXTRA_PLAYLIST", 5);
            startService(i);
        }

        // Called before setContentView, so the splash layout is inflated after the typefaces are
        // replaced.
        FontsOverride.setDefaultFont(this, "MONOSPACE", "fonts/CentraleSans-Book.ttf");
        FontsOverride.setDefaultFont(this, "SANS_SERIF", "fonts/CentraleSans-Light.ttf");
        FontsOverride.setDefaultFont(this, "SERIF", "fonts/CentraleSans-XBold.ttf");

        setContentView(R.layout.splash_screen);

        textphilips = (TextView) findViewById(R.id.splashViewText);
        bildphilips = (ImageView) findViewById(R.id.bild_1);

        mprog=(ProgressBar) findViewById(R.id.SpeechliveProgressbar);
        // After the first run in this process, the splash text and image are hidden, since the
        // screen is left after only 100 ms.
        if (!firstAppRun) {
            textphilips.setText("");
            bildphilips.setVisibility(View.INVISIBLE);
        }
        // Reset on each creation, so a new launch asks for the permission again even after an
        // earlier refusal.
        READ_PHONE_STATE_PERMISSIONS=true;

        //check usb
        UsbManager mUsbManager = null;
        mUsbManager = (UsbManager) getSystemService(Context.USB_SERVICE);
        final HashMap<String, UsbDevice> deviceList = mUsbManager.getDeviceList();
        final Iterator<UsbDevice> iterator = deviceList.values().iterator();
    }

    @Override
    public void onResume() {
        super.onResume();
        // The permission is requested only on API level M and later, while it is not granted and
        // has not been refused since the last onCreate; otherwise the whole startup runs. After
        // the dialog closes, the activity resumes and reaches this check again.
        if (ActivityCompat.checkSelfPermission(this, Manifest.permission.READ_PHONE_STATE)
                != PackageManager.PERMISSION_GRANTED && READ_PHONE_STATE_PERMISSIONS && Build.VERSION.SDK_INT>=Build.VERSION_CODES.M) {

            ActivityCompat.requestPermissions(this,
                    new String[]{Manifest.permission.READ_PHONE_STATE},
                    MY_PERMISSIONS_REQUEST_READ_PHONE_STATE);
        } else {
            // Both static flags are reset before each startup pass, so values from an earlier
            // launch do not carry over.
            upgrade_db = false;
            widgetRecall = false;
            Bundle extras = getIntent().getExtras();
            if (extras != null) {
                widgetRecall = extras.getBoolean(widgetmessag);
                // A widget relaunch sends the task to the back while the remaining startup work
                // still runs.
                if (widgetRecall) {
                    PhilipsDictationRecorderActivity.this.moveTaskToBack(true);
                }
            }
            // Initialises the database helper before any settings read or table query below.
            PhilipsDictationRecorderDB.init(getApplicationContext());
            GlobalSettings globalSettings = Settings.getSettings(PhilipsDictationRecorderActivity.this).getGlobalSettingsDAO().getGlobalSettings();

            DictationActivity.func_pos_1 = GlobalSettings.getFunction_pos_1();
            DictationActivity.func_pos_2 = GlobalSettings.getFunction_pos_2();
            DictationActivity.func_pos_3 = GlobalSettings.getFunction_pos_3();
            qsg_part_1 = GlobalSettings.get_qsg_part_1();
            qsg_part_2 = GlobalSettings.get_qsg_part_2();
            qsg_part_3_5_files = GlobalSettings.get_qsg_part_3_5_files();

            // On other devices the settings XML file is created. Failures are only logged, so
            // startup continues.
            if (!PhilipsTabHost.JWD_Device()){
                settingsXMLFile = new SettingsXMLFile();
                try {
                    settingsXMLFile.createSettingsXMLFile(PhilipsDictationRecorderActivity.this);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
            if (!widgetRecall) {
                // The stored interval is an index into VALUE_DELETE_DICTATIONS_ZAHL, which turns
                // it into the number of days passed to purge. An index outside the array throws.
                int index_purge_interval = GlobalSettings.getPurgeDictInterval();

                int days = Konstant.VALUE_DELETE_DICTATIONS_ZAHL
                        [index_purge_interval];
                Dictations.getInstance(PhilipsDictationRecorderActivity.this).purge(days);
                deleteTemporaryFiles();
            }

            // wait until the database is released
            while (PhilipsDictationRecorderDB.db_freigabe() == false) {
            }
            ;

            SQLiteDatabase db = null;

            try {
                // Each table check follows one pattern: wait, open a readable database, query the
                // whole table, then in finally close the database and clear db_busy.
                db = PhilipsDictationRecorderDB.getInstance().getReadableDatabase();
                // The labelled block lets a path close its cursor and leave early with break.
                php: {
                    final Cursor cursor = db.query("Workflow", null, null, null, null, null, null);
                    int anzahlZeilen = cursor.getCount();

                    // An empty Workflow table gets a default workflow built from the author,
                    // worktype and category string resources.
                    if (cursor != null && anzahlZeilen <= 0) {
                        SQLLiteSimpleBeansDAO daos = new SQLLiteSimpleBeansDAO(getApplicationContext());
                        daos.InitialDefaultWorkflow(getResources().getString(R.string.author_settings), getResources().getString(R.string.worktypes_settings), getResources().getString(R.string.category_settings));
                        cursor.close();
                        break php;
                    }
                    cursor.close();
                }
            } catch (SQLException e) {
                // SQL errors are rethrown as DataBaseException carrying an error string resource
                // id.
                throw new DataBaseException(R.string.dictationhub_error, e);
            } finally {
                if (db != null) {
                    db.close();
                    PhilipsDictationRecorderDB.db_busy = false;
                }
            }
            while (PhilipsDictationRecorderDB.db_freigabe() == false) {
            }
            ;
            try {
                db = PhilipsDictationRecorderDB.getInstance().getReadableDatabase();
                php: {
                    Cursor cursor = db.query("SpeechDrive", null, null, null, null, null, null);
                    int anzahlZeilen = cursor.getCount();
                    // This and the next three checks behave the same way. Rows in any of
                    // SpeechDrive, EnterpriseMobileService, DictationHub or MobileServers set
                    // showqstguide false and werbung_start_no true; an empty table changes
                    // neither.
                    if (cursor != null && anzahlZeilen > 0) {
                        showqstguide = false;
                        DictationActivity.werbung_start_no = true;
                        if (cursor.moveToFirst()) {
                            do {
                                String daten;
                                daten = cursor.getString(0) + cursor.getString(1);
                            } while (cursor.moveToNext());
                            cursor.close();
                            break php;
                        }
                    }
                    cursor.close();
                }
            } catch (SQLException e) {
                throw new DataBaseException(R.string.dictationhub_error, e);
            } finally {
                if (db != null) {
                    db.close();
                    PhilipsDictationRecorderDB.db_busy = false;
                }
            }
            while (PhilipsDictationRecorderDB.db_freigabe() == false) {
            }
            ;
            try {
                db = PhilipsDictationRecorderDB.getInstance().getReadableDatabase();
                php: {
                    Cursor cursor = db.query("EnterpriseMobileService", null, null, null, null, null, null);
                    int anzahlZeilen = cursor.getCount();
                    if (cursor != null && anzahlZeilen > 0) {
                        showqstguide = false;

                        DictationActivity.werbung_start_no = true;
                        if (cursor.moveToFirst()) {
                            do {
                                String daten;
                                daten = cursor.getString(0) + cursor.getString(1);
                            } while (cursor.moveToNext());
                            cursor.close();
                            break php;
                        }
                    }
                    cursor.close();
                }
            } catch (SQLException e) {
                throw new DataBaseException(R.string.dictationhub_error, e);
            } finally {
                if (db != null) {
                    db.close();
                    PhilipsDictationRecorderDB.db_busy = false;
                }
            }
            while (PhilipsDictationRecorderDB.db_freigabe() == false) {
            }
            ;
            try {
                db = PhilipsDictationRecorderDB.getInstance().getReadableDatabase();
                php: {
                    Cursor cursor = db.query("DictationHub", null, null, null, null, null, null);
                    int anzahlZeilen = cursor.getCount();
                    if (cursor != null && anzahlZeilen > 0) {
                        showqstguide = false;

                        DictationActivity.werbung_start_no = true;
                        if (cursor.moveToFirst()) {
                            do {
                                String daten;
                                daten = cursor.getString(0) + cursor.getString(1);
                            } while (cursor.moveToNext());
                            cursor.close();
                            break php;
                        }
                    }
                    cursor.close();
                }
            } catch (SQLException e) {
                throw new DataBaseException(R.string.dictationhub_error, e);
            } finally {
                if (db != null) {
                    db.close();
                    PhilipsDictationRecorderDB.db_busy = false;
                }
            }
            while (PhilipsDictationRecorderDB.db_freigabe() == false) {
            }
            ;
            try {
                db = PhilipsDictationRecorderDB.getInstance().getReadableDatabase();
                php: {
                    Cursor cursor = db.query("MobileServers", null, null, null, null, null, null);
                    int anzahlZeilen = cursor.getCount();
                    if (cursor != null && anzahlZeilen > 0) {
                        showqstguide = false;
                        DictationActivity.werbung_start_no = true;
                        if (cursor.moveToFirst()) {
                            do {
                                String daten;
                                daten = cursor.getString(0) + cursor.getString(1);
                            } while (cursor.moveToNext());
                            cursor.close();
                            break php;
                        }
                    }
                    cursor.close();
                }
            } catch (SQLException e) {
                throw new DataBaseException(R.string.dictationhub_error, e);
            } finally {
                if (db != null) {
                    db.close();
                    PhilipsDictationRecorderDB.db_busy = false;
                }
            }
            // Only a first start with no rows in any server table consumes the first-start flag.
            // On devices where JWD_Device is true, the device model is then added as an author. If
            // any server table had rows, the flag stays set.
            if (globalSettings.getFirstStartQSG() && showqstguide) {
                globalSettings.setFirstStartQSG(false);
                if (PhilipsTabHost.JWD_Device()) {
                    XML_PullParser xmll = new XML_PullParser();
                    xmll.addAutor(Build.MODEL, true);
                }
            }
            // Resets quick-start parts 1 and 2 both in stored settings and in the static copies
            // read above.
            if (upgrade_db){
                GlobalSettings.set_qsg_part_1(false);
                GlobalSettings.set_qsg_part_2(false);
                qsg_part_1 = false;
                qsg_part_2 = false;
            }
            // Saved once, after every change made in this pass.
            Settings.getSettings(PhilipsDictationRecorderActivity.this).getGlobalSettingsDAO().saveGlobalSettings(globalSettings);
            // A single-thread scheduler delays leaving the splash screen without blocking the UI
            // thread.
            ScheduledExecutorService executor = Executors.newSingleThreadScheduledExecutor();
            final Intent startIntent = new Intent(this, PhilipsTabHost.class);
            // Launch extras are forwarded to the tab host, except on a widget relaunch.
            if (extras != null && !widgetRecall) {
                startIntent.putExtras(extras);
            }
            // Later starts go straight to the tab host after 100 ms. The first start in a process
            // shows the splash for one second and then goes through StartupDelayRunnable, which
            // may run the account check first.
            if (!firstAppRun) {
                executor.schedule(new Runnable() {
                    public void run() {
                        runOnUiThread(new Runnable() {
                            public void run() {
                                startActivity(startIntent);
                                PhilipsDictationRecorderActivity.this.finish();
                            }
                        });
                    }
                }, 100, TimeUnit.MILLISECONDS);
            } else {
                firstAppRun = false;
                executor.schedule(new StartupDelayRunnable(PhilipsDictationRecorderActivity.this, startIntent), 1, TimeUnit.SECONDS);
            }
            // shutdown still lets the already scheduled task run, because a
            // ScheduledThreadPoolExecutor keeps pending delayed tasks after shutdown by default.
            // The thread ends once that task is done.
            executor.shutdown();

            // A new billing connection is set up on each resume that passes the permission check.
            // Once it connects, conectService reads the owned purchases.
            mServiceConn = new ServiceConnection() {
                @Override
                public void onServiceDisconnected(ComponentName name) {
                    mService = null;
                }

                @Override
                public void onServiceConnected(ComponentName name, IBinder service) {
                    mService = IInAppBillingService.Stub.asInterface(service);

                    conectService();

                }
            };
            PACKET = getPackageName();
            Intent serviceIntent =
                    new Intent("com.android.vending.billing.InAppBillingService.BIND");
            // The explicit package is needed because newer platform versions reject implicit
            // intents in bindService.
            serviceIntent.setPackage("com.android.vending");
            bindService(serviceIntent, mServiceConn, BIND_AUTO_CREATE);
        }

    }

    /**
     * Reads owned in-app items on a new thread, because the billing call is a blocking remote
     * call.
     */
    public void conectService(){
        final Thread thread;
        thread = new Thread(new Runnable() {
            public void run() {
                ArrayList<String> skuList = new ArrayList<String>();
                skuList.add(EMAILTEMPLATE_purchase);
                skuList.add(REMOVEADS_purchase);

                GlobalSettings globalSettings = Settings.getSettings(PhilipsDictationRecorderActivity.this).getGlobalSettingsDAO().getGlobalSettings();
                Bundle querySkus = new Bundle();
                querySkus.putStringArrayList("ITEM_ID_LIST", skuList);
                try {

                    Bundle ownedItems =
                            mService.getPurchases(3, PACKET, purchaseToken, null);
                    // Both flags are cleared first, so an item that is no longer owned ends up
                    // false. Each owned SKU found below sets its flag back to true.
                    GlobalSettings.setEmail_templatepurchase(false);
                    GlobalSettings.setRemove_adspurchase(false);
                    // Response code 0 means success. On any other code, both flags stay false.
                    if (ownedItems.getInt("RESPONSE_CODE") == 0) {
                        ArrayList<String> ownedSkus =
                                ownedItems.getStringArrayList("INAPP_PURCHASE_ITEM_LIST");
                        ArrayList<String> purchaseDataList =
                                ownedItems.getStringArrayList("INAPP_PURCHASE_DATA_LIST");

                        // The SKU list and the purchase data list are parallel, so index i in one
                        // matches index i in the other.
                        for (int i = 0; i < purchaseDataList.size(); ++i) {
                            if (ownedSkus.get(i).toString().equals(EMAILTEMPLATE_purchase)) {
                                GlobalSettings.setEmail_templatepurchase(true);
                            } else if (ownedSkus.get(i).toString().equals(REMOVEADS_purchase)) {
                                GlobalSettings.setRemove_adspurchase(true);
                            }
                        }
                    }
                    Settings.getSettings(PhilipsDictationRecorderActivity.this).getGlobalSettingsDAO().saveGlobalSettings(globalSettings);
                } catch (RemoteException e) {
                    // A remote failure in getPurchases happens before the flags are cleared, so
                    // they keep their earlier values and nothing is saved.
                    e.printStackTrace();
                }
            }
        });
        thread.start();
    }

    /**
     * Runs in two passes. First, every compressed*.tmp file in the dictation directory is deleted
     * regardless of age. Then, entries in the temporary compressed directory older than 30 days
     * are deleted.
     */
    private void deleteTemporaryFiles() {
        File[] compressedFiles=FileHelper.getDictationDirectory(this).listFiles(new FilenameFilter() {
            public boolean accept(File dir, String name) {
                // Matches names that start with compressed and end with .tmp: compressed12.tmp
                // matches, but xcompressed.tmp does not.
                return name.matches("^compressed.*\\.tmp$");
            }
        });
        // listFiles returns null when the directory is missing or unreadable. Returning here also
        // skips the second pass.
        if(compressedFiles==null){
            return;
        }
        for(File file:compressedFiles){
            file.delete();
        }
        // compressed copies older than 30 days are removed
        final long deleteTime=System.currentTimeMillis()- 30L * 24 * 60 * 60 * 1000;
        File[] temporaryFiles=FileHelper.getTemporaryCompressedDictationDirectory(this).listFiles(new FileFilter() {
            public boolean accept(File pathname) {
                // Only entries strictly older than the cut-off match. lastModified returns 0 for a
                // file it cannot read, so such a file also counts as older.
                return pathname.lastModified()<deleteTime;
            }
        });
        if(temporaryFiles==null){
            return;
        }
        for(File temporaryFile:temporaryFiles){
            temporaryFile.delete();
        }
    }
    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Unbinds only once the connection has been made, since mService stays null until
        // onServiceConnected runs.
        if (mService != null) {
            unbindService(mServiceConn);
        }
    }

    public static PhilipsDictationRecorderActivity getActive(){
        // May return an instance that has already finished.
        return _Activess;
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        switch (requestCode) {
            case MY_PERMISSIONS_REQUEST_READ_PHONE_STATE:
                // On grant or refusal, onResume is called directly only below API level M. From M
                // on, the system resumes the activity after the dialog, and that onResume
                // continues the startup.
                if (grantResults.length == 1 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    if (Build.VERSION.SDK_INT < Build.VERSION_CODES.M) onResume();
                } else {
                    // A refusal stops further requests, so the next onResume runs startup without
                    // the permission.
                    READ_PHONE_STATE_PERMISSIONS=false;
                    if (Build.VERSION.SDK_INT < Build.VERSION_CODES.M) onResume();
                }
                break;
            default:
        }
    }

}
