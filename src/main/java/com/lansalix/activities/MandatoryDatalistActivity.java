package com.lansalix.activities;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.Typeface;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.webkit.URLUtil;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.lansalix.R;
import com.lansalix.activities.settings.AutorActivity;
import com.lansalix.beans.Autor;
import com.lansalix.beans.Dictation;
import com.lansalix.beans.GlobalSettings;
import com.lansalix.data.Dictations;
import com.lansalix.data.Settings;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

public class MandatoryDatalistActivity extends Activity implements CounterListener6 {

    /**
     * Search field inside the action-bar search item; it stays null until onCreateOptionsMenu
     * runs, which is why closeKeyboard3 and processDatalist check it before use.
     */
    EditText edittxtSearch;
    ImageButton btn10, btn11;
    ImageView titleimage1;

    private TextView myText1;
    TextView titletext1, txt0, txt1, txt2, txt3, txt4, txt5, txt6, txt7, txt8, txt9;
    Button btn12;
    Button btn13;
    Button btn14;
    /**
     * edittext_open and overflowmenu_entered record whether the search field or some other menu
     * entry was used last; the editor listener clears both once the search text is empty.
     */
    Boolean edittext_open = false, overflowmenu_entered = false;

    /**
     * When true and a default author exists, only items whose author column equals that author's
     * name pass; the value is loaded from and saved to the global settings.
     */
    boolean showOnlyDefaultAuthor;
    /**
     * Check-mark filter mode: 0 shows all items, 1 only checked (done) items, 2 only unchecked (to
     * do) items; checked_unchecked_all applies it per item.
     */
    static int showCheckedItems;

    /**
     * Entries are 1-based column numbers and unused slots hold 0, which the search turns into
     * column -1 and therefore never matches; determineSearchSequence fills it.
     */
    public static int[] searchSequence = new int[10];          // columns in the order they are searched
    /**
     * Item number (0-based, title line not counted) of the first hit of the last StringFoundInList
     * call, 0 when nothing was found; the details dialog opens on it after a scan.
     */
    public static int indexOfFirstFoundScannedString = 0;

    /**
     * 1-based column used when sortmode is 1; the z1 to z10 menu entries set it, but SortOrUnsort
     * honours it only in test mode.
     */
    static int sortColumn = 0;
    /**
     * 1-based column numbers from the settings; authorColumn 0 means the list has no author
     * column, and specialColumns pulls values above the column count back into range.
     */
    public static int authorColumn, preferredColumnA, preferredColumnB;
    /**
     * Columns actually shown as top text and subtext in each row, derived from preferredColumnA
     * and preferredColumnB by specialColumns.
     */
    int showcolumnA, showcolumnB;
    /**
     * Per-item flags indexed by item number, not by visible position; an item is shown only if
     * both its authorActive and abcSelected entries are true and its check mark fits
     * showCheckedItems.
     */
    public static boolean[] authorActive = new boolean[2000];
    public static boolean[] abcSelected = new boolean[2000];
    /**
     * Item count of the current list, without the title line and capped at 2000 by
     * calculateNumberOfDatalistItems.
     */
    private static int numberOfItems;
    /**
     * Maps visible row position to item number in display order; after setUsableItems the
     * positions from numberOfUsableItems up to numberOfItems hold -1.
     */
    static int[] usableItem = new int[2000];        // to fill with usable item-numbers for usable lines
    static int numberOfUsableItems = 0;
    /**
     * Per-item done flags, saved by storeCheckMarks and restored by fetchCheckMarks; a checked
     * item is drawn gray with the checked icon and shown in the title of the details dialog.
     */
    static boolean[] checkMark = new boolean[2000];
    /**
     * Item number of the row last tapped, resolved from the visible position by
     * searchUnfilteredIndex.
     */
    private static int selectedItemNumber;         // chooses between 0 and 2000

    /**
     * When set, the details dialog hides its left or right arrow; a new scan starts with the left
     * one hidden because the first hit is shown first.
     */
    public static boolean grayout_button10 = false;
    public static boolean grayout_button11 = false;

    /**
     * Whether the scan hits being browsed were counted among the visible items only (true) or over
     * all items; passed on to StringFoundInList_index so the arrows walk the same set of hits.
     */
    boolean filtermode = false;
    /**
     * Hit count of the last scan; 0 makes the dialog arrows step through the filtered list instead
     * of through hits, and 1 leaves them without effect.
     */
    int numberOfEqualStringsWithScan = 0;
    /**
     * 1-based number of the scan hit currently shown in the dialog, kept between 1 and
     * numberOfEqualStringsWithScan by the arrow handlers.
     */
    int datastringNumber = 0;
    /**
     * Item number shown in the details dialog; the arrows change it and the OK button copies and
     * marks the item it names.
     */
    int index2 = 0;
    String scannedString;

    String keyboardInputString = "";
    /**
     * Buffer the adapter fills with the 30 text bytes of each cell before decoding; it is reused
     * for every cell, so each decode has to finish before the next copy.
     */
    byte[] ByteFeld = new byte[30];

    /**
     * 0 keeps file order, 1 sorts by sortColumn; being static, the choice carries over to later
     * instances of this activity in the same process.
     */
    static int sortmode = 0;

    Menu menu1;
    /**
     * abcString is the current search text and abcString_old the text last applied by meinTakt6; a
     * difference between the two triggers filterABC. DefaultAuthorString is refreshed by
     * authorFilterpossible and may be null.
     */
    String abcString_old = "", abcString = "", DefaultAuthorString;
    GlobalSettings globsettings;
    /**
     * Set by processDatalist when the loaded text has more than one line, and cleared by the
     * clear-list menu entry.
     */
    public static boolean patlistExists = false;
    private Dictation dictate2;
    /**
     * Holds raw CSV bytes after loading and, after expandListArray, lines of 311 bytes: ten
     * columns of 31 bytes (30 text bytes plus one separator byte) and one final byte. The title
     * plus 2000 items fill 2001*311 = 622311 bytes, which leaves room for the extra slot
     * expandListArray needs while copying.
     */
    public static byte[] datalistArray = new byte[666000];      // + 1 Titlezeile

    ListAdapter listadapter3;
    /**
     * Display order: entry i is the item number shown at sorted position i; it is the identity
     * when the list is unsorted.
     */
    public static int[] datlist_indx = new int[2000];
    int anzahl_stringaenderungen = 0;
    /**
     * Redraw request consumed by meinTakt6; setting it instead of redrawing directly means the
     * list is rebuilt once, on the next tick and on the UI thread.
     */
    boolean write_list = false;

    AudioManager mAudioManager;
    private MediaPlayer beepPlayer;
    /**
     * Music stream volume saved before a beep and restored after it on devices where JWD_Device()
     * is true.
     */
    int originalVolume, maxVolume;

    private ListView myList1;

    /**
     * Stays 0 when the dialog was opened by tapping a row, so the highlight in the dialog falls
     * back to showcolumnA.
     */
    public static int columnOfFoundScannedString = 0;   // column number (1 - ..) of first found scannedString in datalist
    private static String selectedPatstr_A = "", selectedPatstr_B = "";
    private static int selectedPatientNumber = 0;
    int anzahlCalls = 0;

    boolean TEST_SWITCH = false;

    /**
     * 0 when only a title line exists and -1 when no item cell has text; other code treats values
     * of 0 or less as an unknown column count.
     */
    public static int anzahlspalten = 0;  // see zaehleAnzahlSpalten(int);
    /**
     * Text size of the details dialog; it is read from the settings and changed with the volume
     * keys only in test mode, otherwise it stays 21.
     */
    int textsize_variabel = 21;
    boolean textsize_changed = false;


    // copies column columnnumber of item itemnumber into selectedPatientByteArray_30
    static void copyDatalistColumn_30(int itemnumber, int columnnumber) {
        int zeiger;
        int linenumber = itemnumber + 1;     //     d.h. +1  wegen Titlezeile !
        if (linenumber < 1 || linenumber > 2002 || columnnumber < 0 || columnnumber > 9) return;  // don't include title line
        for (int i = 0; i < 30; i++) {
            // Example: item 0, column 2 starts at 1*311 + 2*31 = 373.
            zeiger = linenumber * 311 + columnnumber * 31 + i;
            selectedPatientByteArray_30[i] = datalistArray[zeiger];
            // Copying stops after a zero byte, so bytes after it keep whatever the previous cell
            // left in the buffer.
            if (selectedPatientByteArray_30[i] == 0) break;
        }
    }

    /**
     * The get and set helpers below read and write fields of the cached GlobalSettings object; the
     * setters save through the settings DAO, most of them only when the value changes, and the
     * Context argument is only used for that save.
     */
    private int getDataListAuthorColumn(Context context) {
        return globsettings.getDataListAuthorColumn();
    }

    static String getDatalistColumnString_OEM850(int linenumber, int columnnumber) {
        byte[] pxArray = new byte[30];
        int zeiger;
        if (linenumber < 0 || linenumber > 2002 || columnnumber < 0 || columnnumber > 9) return "";  // include title line  --> for zaehleAnzahlSpalten
        for (int i = 0; i < 30; i++) {
            zeiger = linenumber * 311 + columnnumber * 31 + i;
            pxArray[i] = datalistArray[zeiger];
        }
        try {
            return new String(pxArray, "Cp850");
        } catch (Exception c) {
            c.printStackTrace();
            return "";
        }
    }

    private int getPatColumn1(Context context) {
        return globsettings.getPatColumn1();
    }

    /**
     * Values outside the column range 1 to 10 are ignored and nothing is saved.
     */
    private void setPatColumn1(Context context, int value) {
        if (value < 1 || value > 10)
            return;    // Spaltenbereich ist 1 bis 10
        if (value != globsettings.getPatColumn1()) {
            globsettings.setPatColumn1(value);
            Settings.getSettings(context).getGlobalSettingsDAO().saveGlobalSettings(globsettings);
        }
    }

    private int getPatColumn2(Context context) {
        return globsettings.getPatColumn2();
    }

    private String getDataListCheckMarks(Context context) {
        return globsettings.getDataListCheckMarks();
    }

    private void setDataListCheckMarks(Context context, String hash) {
        globsettings.setDataListCheckMarks(hash);
        Settings.getSettings(context).getGlobalSettingsDAO().saveGlobalSettings(globsettings);
    }

    private boolean getPatlistAuthorFilter(Context context) {
        return globsettings.getPatlistAuthorFilter();
    }

    private void setPatlistAuthorFilter(Context context, boolean value) {
        if (value != globsettings.getPatlistAuthorFilter()) {
            globsettings.setPatlistAuthorFilter(value);
            Settings.getSettings(context).getGlobalSettingsDAO().saveGlobalSettings(globsettings);
        }
    }

    private int getDatlistToDoFilter(Context context) {
        return globsettings.getDatlistToDoFilter();
    }

    private void setDatlistToDoFilter(Context context, int value) {
        if (value != globsettings.getDatlistToDoFilter()) {
            globsettings.setDatlistToDoFilter(value);
            Settings.getSettings(context).getGlobalSettingsDAO().saveGlobalSettings(globsettings);
        }
    }

    /**
     * Returns the name of the first author marked as checked, with leading whitespace and control
     * characters removed, cut to 30 characters and trimmed so it can be compared with the 30-byte
     * cells; null when no author is checked.
     */
    private String getDefaultAuthorName(Context context) {
        for (Autor autor : Settings.getSettings(context).getAutorDAO().getAutors()) {
            if (autor.getChecked()) {
                String teststring = autor.getName();
                int len = teststring.length();
                StringBuilder sb = new StringBuilder(teststring);
                StringBuilder sb_new = new StringBuilder("                               ");
                int j = 0, i;
                for (i = 0; i < len; i++) {
                    // Characters up to and including the space are skipped so the copied name
                    // starts with its first visible character.
                    if (sb.charAt(i) > ' ') break;
                }
                for (; i < len; i++) {
                    char c = sb.charAt(i);
                    if (j >= 30) break;
                    sb_new.setCharAt(j++, c);
                }
                return sb_new.toString().trim();
            }
        }
        return null;
    }

    private int getNumberOfAuthors(Context context) {
        return Settings.getSettings(context).getAutorDAO().getAutors().size();
    }

    private boolean getTestSwitch(Context context) {
        return globsettings.getTestSwitch();
    }

    private int getDatlistTextsize(Context context) {
        return globsettings.getDatlistTextsize();
    }

    private void setDatlistTextsize(Context context, int value) {
        if (value != globsettings.getDatlistTextsize()) {
            globsettings.setDatlistTextsize(value);
            Settings.getSettings(context).getGlobalSettingsDAO().saveGlobalSettings(globsettings);
        }
    }

    private void setHashDataList(Context context, String value) {
        globsettings.setHashDataList(value);
        Settings.getSettings(context).getGlobalSettingsDAO().saveGlobalSettings(globsettings);
    }

    private void setDatalistURL(Context context, String value) {
        globsettings.setDatalistURL(value);
        Settings.getSettings(context).getGlobalSettingsDAO().saveGlobalSettings(globsettings);
    }


    /**
     * Column titles of the generated test list; the strfeldN arrays below hold column N of 16 test
     * rows, all read with the same row index.
     */
    public static String[] TitleArray = {
            "ARZT",
            "FAM.NAME",
            "VORNAME",
            "GESCHLECHT",
            "GEB.DATUM",
            "PLZ",
            "WOHNORT",
            "STRASSE",
            "VERSICHERUNG",
            "ABT."
    };
    /**
     * Row k of the test list is strfeld1[k] through strfeld10[k];
     * feldwertzuweisungen_von_Testwertefeldern2 takes its row count from the length of this array.
     */
    public static String[] strfeld1 = {
            "Dr.Muller",           //Spaltenabfolge muss gleich sein wie bei Titleliste !!
            "Dr.Barnard",
            "Dr.Alzheimer",
            "Mayer Dr.",
            "Dr.Schweitzer",
            "Dr.Kopp",
            "Dr.Freud",
            "Dr.Kopp",
            "Dr.Boehler",
            "Dr.Paracelsus",
            "Dr.Mueller",
            "Dr.Kopp",
            "Dr.Semmelweis",
            "Dr.Hippokrates",
            "Dr.Sauerbruch",
            "MR.Dr.Koch"};

    public static String[] strfeld2 = {
            "Genzlinger",
            "Blaiberg",
            "Stuermer",
            "Berger",
            "Auer",
            "Moser",
            "Mayrhofer",
            "Mayer",
            "Fenninger",
            "Gruber",
            "Heinz",
            "Popovic",
            "Mayr",
            "Mayer",
            "Mueller",
            "Maier"};

    public static String[] strfeld3 = {
            "Frank",
            "Philip",
            "Christine",
            "Josef",
            "Reinhard",
            "Karin",
            "Johann",
            "Erich",
            "Anna",
            "Anna",
            "Mayer",
            "Ana",
            "Martha",
            "Peter",
            "Heinz",
            "Hansi"};

    /**
     * Entry 7 is longer than 30 characters, so copyArray2 cuts it to 30 bytes when the test list
     * is built.
     */
    public static String[] strfeld4 = {
            "m",
            "m",
            "f",
            "m",
            "m",
            "f",
            "m",
            "m123456789-123456789-123456789-1234",
            "f",
            "f",
            "m",
            "f",
            "n",
            "m",
            "m",
            "m"};

    public static String[] strfeld5 = {
            "1970-01-02",
            "1909-05-24",
            "1952-04-22",
            "2001-07-18",
            "1974-02-24",
            "1983-08-16",
            "2000-01-08",
            "1995-04-11",
            "1965-03-04",
            "1984-05-30",
            "1959-06-12",
            "19xx-xx-xx",
            "2013-03-22",
            "1992-11-23",
            "1984-02-04",
            "1973-03-17"};

    public static String[] strfeld6 = {
            "A-8020",
            "ZA-8000",
            "A-4470",
            "A-2001",
            "A-4020",
            "A-1230",
            "A-4810",
            "A-4600",
            "A-4010",
            "A-4360",
            "A-3374",
            "A-1040",
            "A-3300",
            "A-8020",
            "F-75000",
            "A-3580"};

    public static String[] strfeld7 = {
            "Graz",
            "Cape Town",
            "Enns",
            "Marbach",
            "Linz",
            "Wien",
            "Gmunden",
            "Wels",
            "Linz",
            "Grein",
            "Ybbs",
            "Wien",
            "Amstetten",
            "Graz",
            "Paris",
            "Horn"};

    public static String[] strfeld8 = {
            "Postweg",
            "Kairo-Pretoria-Highway",
            "Bahng.",
            "Ybbstr",
            "Hauptpl",
            "Triesterstr",
            "Seeweg",
            "Industriestr",
            "Waldeggstr",
            "Erikastr",
            "Bahnstr",
            "Wienzeile",
            "Anzengruberstr",
            "Mozartpl",
            "Champs-Elysees",
            "Waldweg"};

    public static String[] strfeld9 = {
            "Wechselseitige 1357_6948",
            "Lloyd ID-3957109",
            "O.OE. 5739105676789",
            "Arbeitervers",
            "O.OE.",
            "WGGK 5127-02.04.57",
            "Privatpat.",
            "Lehrerkr.",
            "O.OE. Versicherung",
            "Lehrerkr.",
            "Uniqa A4668_C32",
            "WGKK",
            "Mayer Ges.",
            "Bauernvers. 872364xyz",
            "Lloyd",
            "Wr.Staedtische"};

    public static String[] strfeld10 = {
            "MMMMMMMMMM.mmmmmmmmmm.MMMMMMMMMM",
            "Chirurgie",
            "Unfallabt.",
            "HNO",
            "Interne",
            "Unfallabt.", "Psychiatrie",
            "Unfallabt.",
            "Urologie",
            "HNO",
            "Interne",
            "Interne",
            "Augenabt.",
            "Interne",
            "Orthopaedie",
            "Neurologie"};
    //------------------ HASH STRUCTURE --------------------------------------------
    static boolean enableRestoreCheckmarks = true;
    private static final int SHA256_LEN = 32;
    /**
     * Bytes of each line that are hashed: the first 309 of its 311; lines are stepped through with
     * bytes_per_dataline + 2 = 311.
     */
    private static final int bytes_per_dataline = 309;
    /**
     * Holds 32 bytes per item, the digest of item i starting at i*32.
     */
    static byte[] sha256Array = new byte[2000 * SHA256_LEN];     // contains the SHA-256 of each line
    public static boolean[] checkMark_old = new boolean[2000];              // container for saving old checkmarks
    /**
     * compareOldAndNewDatalist compares this many new lines against numberOfItems old ones.
     */
    public static int new_numberOfItems = 0;                                // length of the new datalist
    static byte[] sha256_line_of_new_list = new byte[SHA256_LEN];           // is the box for the actual calculated hash-sum


    /**
     * Usable-item count handed to the details dialog; dialogtext_10items uses it to decide whether
     * the arrow buttons appear at all.
     */
    int numberOfItemsToSwitch2;

    /**
     * Restores state in a fixed order: settings first, since specialColumns and the filters read
     * them; then item count, sort order and filter flags, which fetchCheckMarks and the author
     * filter depend on; the list is drawn last and a CounterKlasse6 object is then created with
     * this activity as its listener.
     */
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.forced_datalist);

        // Test mode enables extra menu entries, the text size keys of the dialog and diagnostic
        // texts throughout the activity.
        TEST_SWITCH = getTestSwitch(this);
        if (TEST_SWITCH) {
            textsize_variabel = getDatlistTextsize(this);
        } else textsize_variabel = 21;
        filtermode = false;

        myText1 = findViewById(R.id.myText1);
        myText1.setText("");
        myText1.setTextColor(Color.BLUE);

        if (PhilipsTabHost.JWD_Device()) {
            mAudioManager = (AudioManager) getSystemService(Context.AUDIO_SERVICE);
            originalVolume = mAudioManager.getStreamVolume(AudioManager.STREAM_MUSIC);
            maxVolume = mAudioManager.getStreamMaxVolume(AudioManager.STREAM_MUSIC);
        }

        // The Dictation to fill may be absent; the OK button of the dialog then only marks the
        // item as done.
        dictate2 = (Dictation) getIntent().getSerializableExtra(Dictation.class.getName());
        globsettings = Settings.getSettings(this).getGlobalSettingsDAO().getGlobalSettings();

        // Relies on the column count left by the last expandListArray, since anzahlspalten is
        // static.
        specialColumns();
        scannedString = "no scan yet";
        numberOfEqualStringsWithScan = 0;
        numberOfItems = calculateNumberOfDatalistItems();

        // With an empty list in test mode, the built-in test rows are written and expanded so
        // there is something to show.
        if (numberOfItems == 0 && TEST_SWITCH) {
            Toast.makeText(this, "Lade Testwerte 2", Toast.LENGTH_SHORT).show();
            feldwertzuweisungen_von_Testwertefeldern2();
            processDatalist();
        }

        // Starts with every item usable; ausgabeDatenliste recomputes this from the filters before
        // drawing.
        numberOfUsableItems = numberOfItems;

        SortOrUnsort();

        initFilterFlags();

        fetchCheckMarks();

        // Author filtering needs a checked author and an author column between 1 and 10;
        // authorFilterpossible checks both and refreshes DefaultAuthorString first.
        if (authorFilterpossible() && showOnlyDefaultAuthor)
            filterDefaultAuthor(numberOfItems, DefaultAuthorString, authorColumn);

        myList1 = findViewById(R.id.forcedDataListView);
        ausgabeDatenliste();

        CounterKlasse6 meinObjekt6 = new CounterKlasse6(this);
        meinObjekt6.count6();
    }

    //--------------------------------------------------------------------------------------------------------
    private void closeKeyboard3() {
        // Does nothing before the menu has created the search field.
        if (edittxtSearch == null) return;
        View myView = this.getCurrentFocus();
        if (myView != null) {
            InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
            imm.hideSoftInputFromWindow(myView.getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
        }
    }

    //--------------------------------------------------------------------------------------------------------

    private void openKeyboard3() {
        // Shows the keyboard for the search field only when some view currently has focus.
        View myView = this.getCurrentFocus();
        if (myView != null) {
            InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
            imm.showSoftInput(edittxtSearch, 0);
        }
    }

    //-----------------------------------------------------------------
    public static void SetUnsorted_idx() {
        // Resets the display order to file order for items 0 to numberOfItems-1; entries beyond
        // keep their old values.
        for (int i = 0; i < numberOfItems; i++) datlist_indx[i] = i;
    }

    //-----------------------------------------------------------------
    void showTitle() {
        // Title priority: the default author's name as spelled in the list when the author filter
        // is on, else the to-do or done label for check-mark modes 2 or 1, else the generic list
        // label.
        String str1 = "";
        if (authorFilterpossible() && showOnlyDefaultAuthor) {
            // defaultAuthorFoundInList returns an empty string when the author occurs in no item,
            // so the title then falls through to the check-mark labels.
            str1 = "" + defaultAuthorFoundInList();
        }
        if (str1.equals("")) {
            if (showCheckedItems == 2)
                str1 = getResources().getString(R.string.const_todo);
            else if (showCheckedItems == 1)
                str1 = getResources().getString(R.string.const_done);
        }
        if (str1.equals(""))
            str1 = getResources().getString(R.string.const_datalist);
        setTitle(str1);

        // Set Font for Title:
        int titleId = getResources().getIdentifier("action_bar_title", "id", "android");
        TextView mytitle = (TextView) findViewById(titleId);
        // Only the older action bar (ActionBarView) has this title view; the toolbar decor has none.
        if (mytitle != null)
            mytitle.setTypeface(Typeface.createFromAsset(getAssets(), "fonts/CentraleSans-Book.ttf"));
    }

    //-----------------------------------------------------------------
    void showText1() {
        // Builds the status line. Example: 40 items with 12 usable and no author filter gives "12
        // / 40" plus the dative items label; with the author filter the denominator is that
        // author's item count instead, reduced to the count alone when all of that author's items
        // are visible. A non-empty search text is appended in doubled single quotes.
        String str1, str2, str3, str4, str6, str7, space1 = "    ";
        String max = "" + numberOfItems;
        str1 = max;
        str2 = getResources().getString(R.string.const_datalist_items);
        str3 = getResources().getString(R.string.const_datalist_item);
        str6 = getResources().getString(R.string.const_datalist_items_dativ);
        if (abcString.length() > 0)
            str4 = space1 + "''" + abcString + "''";
        else
            str4 = "";
        // No visible items: test mode also shows the total count.
        if (numberOfUsableItems == 0) {
            if (TEST_SWITCH)
                myText1.setText("0 / " + numberOfItems + " " + str2 + str4);
            else
                myText1.setText("0 " + str2 + str4);
        } else {
            if (numberOfUsableItems == numberOfItems) {
                if (numberOfItems == 1) str1 = str1 + " " + str3;
                else str1 = str1 + " " + str2;
            } else
                if (authorFilterpossible() && showOnlyDefaultAuthor) {
                    int nof_defaultAuthorItems = numberOfDefAuthorItems();
                    if (numberOfUsableItems == nof_defaultAuthorItems) {
                        str1 = "" + nof_defaultAuthorItems;
                        if (nof_defaultAuthorItems == 1) str1 = str1 + " " + str3;
                        else str1 = str1 + " " + str2;
                    } else {
                        str1 = numberOfUsableItems + " / " + nof_defaultAuthorItems;
                        if (nof_defaultAuthorItems == 1) str1 = str1 + " " + str3;
                        else str1 = str1 + " " + str6;
                    }

                } else {     // == All Authors
                    str1 = numberOfUsableItems + " / " + max;
                    if (numberOfItems == 1) str1 = str1 + " " + str3;
                    else str1 = str1 + " " + str6;
                }

            // Test mode appends the column count, the author and shown columns and the search
            // order, for diagnosis.
            if (TEST_SWITCH) {
                str7 = "\n";
                for (int i = 0; i < 10; i++) {
                    str7 = str7 + searchSequence[i] + " ";
                }
                myText1.setText(str1 + str4 + ", " + anzahlspalten + " Spalten, spez: " + authorColumn + " " + showcolumnA + " " + showcolumnB + str7);
            } else
                myText1.setText(str1 + str4);
        }
    }


    //--------------------- HASH ------------------------------------------------------


    public static int calculate_hashsum_of_old_datalist() {
        // Takes a snapshot of the current list for compareOldAndNewDatalist: every item line is
        // hashed into sha256Array and, through calculate_sha256_of_array, the check marks are
        // copied into checkMark_old. It must run while datalistArray and numberOfItems still
        // describe the old list; returns the number of lines hashed, or 0 when carrying marks over
        // is switched off.
        int nof_lines = 0;
        if (!enableRestoreCheckmarks) return nof_lines;

        clear_sha256Array();
        clear_old_checkmarks();

        // sha256 - test-array initialised:
        for (int i = 0; i < SHA256_LEN; i++) sha256_line_of_new_list[i] = 0;

        for (int i = 0; i < numberOfItems; i++) {
            nof_lines++;
            // Item i sits in line i+1, so its bytes start at (i+1)*311; item 0 starts at 311.
            calculate_sha256_of_array((i + 1) * (bytes_per_dataline + 2), i);
        }
        return nof_lines;
    }


    /**
     * Hashes 309 bytes from start_index and stores the digest in slot element of sha256Array, at
     * element*32. Each successful call also copies all 2000 check marks into checkMark_old; if
     * SHA-256 is unavailable the slot keeps its previous bytes.
     */
    public static void calculate_sha256_of_array(int start_index, int element) {
        byte[] sha256_bytes = new byte[SHA256_LEN];
        int i, j, last_idx;
        try {
            MessageDigest md = MessageDigest.getInstance("SHA-256");
            md.reset();
            byte[] bytes_to_hash = new byte[bytes_per_dataline];

            for (i = 0; i < bytes_per_dataline; i++) bytes_to_hash[i] = datalistArray[start_index + i];
            sha256_bytes = md.digest(bytes_to_hash);

            last_idx = element * SHA256_LEN;
            for (i = 0; i < SHA256_LEN; i++) sha256Array[last_idx + i] = sha256_bytes[i];
            for (j = 0; j < 2000; j++) checkMark_old[j] = checkMark[j];

        } catch (NoSuchAlgorithmException e) {
            e.printStackTrace();
        }
    }


    static void calculate_sha256_of_new_line(int linenumber) {
        int i;
        int start_index = (linenumber) * (bytes_per_dataline + 2);      // CR + LF
        byte[] bytes_to_hash = new byte[bytes_per_dataline];

        for (i = 0; i < bytes_per_dataline; i++) bytes_to_hash[i] = datalistArray[start_index + i];

        try {
            MessageDigest md = MessageDigest.getInstance("SHA-256");
            md.reset();
            sha256_line_of_new_list = md.digest(bytes_to_hash);

        } catch (NoSuchAlgorithmException e) {
            e.printStackTrace();
        }
    }


    /**
     * Carries check marks from the old list to the new one: a new line is marked when its hash
     * equals that of a checked old line. Preconditions: sha256Array and checkMark_old come from
     * calculate_hashsum_of_old_datalist, numberOfItems still counts the old items,
     * new_numberOfItems counts the new ones, and datalistArray already holds the expanded new
     * list. Returns the mark count before the duplicate pass, or 0 when the feature is off.
     */
    public static int compareOldAndNewDatalist() {
        int k, l, hits, last_k;

        if (!enableRestoreCheckmarks) return 0;

        // All marks are rebuilt from scratch, so new lines without a matching checked old line end
        // up unchecked.
        for (k = 0; k < 2000; k++) checkMark[k] = false;

        hits = 0;
        last_k = 0;
        for (k = 0; k < new_numberOfItems; k++) {
            // calculate sha256 of the new line (line 0 is the title line):
            calculate_sha256_of_new_line(k + 1);

            // do the comparison:
            boolean hit_yet = false;
            for (l = 0; l < numberOfItems; l++) {      // old check-marks for old lines
                if (checkMark_old[l])
                    if (compare_sha256(l)) {
                        // a further equal line of the old list removes the checkmark again:
                        if (hit_yet) {
                            checkMark[last_k] = false;
                            if (hits > 0) hits--;
                        }
                        // No double-hits:
                        if (!hit_yet) {
                            checkMark[k] = true;    // set checkmark
                            hits++;
                            last_k = k;
                        }
                        hit_yet = true;
                    }
            }
        }


        // The old digests are overwritten by those of the new lines, then every pair of identical
        // new lines loses its marks, so identical new lines never keep a mark.
        if (hits > 0) {
            // Calculate sha-256 of the new lines ---------------------------------
            for (k = 0; k < new_numberOfItems; k++) calculate_sha256_of_array((k + 1) * (bytes_per_dataline + 2), k);
            // check, if there are equal hash of the new lines:
            for (k = 0; k < new_numberOfItems - 1; k++) {
                for (l = k + 1; l < new_numberOfItems; l++) {
                    if (compare_sha256Array(k, l)) {
                        checkMark[k] = false;
                        checkMark[l] = false;
                    }
                }
            }
        }
        return hits;
    }


    /**
     * Compares old slot array_nof with sha256_line_of_new_list byte by byte; true only when all 32
     * bytes match.
     */
    public static boolean compare_sha256(int array_nof) {
        int i;
        int start_idx = array_nof * SHA256_LEN;
        for (i = 0; i < SHA256_LEN; i++) {
            if (sha256Array[start_idx + i] == sha256_line_of_new_list[i]) {
                if (i != SHA256_LEN - 1) continue;
                else return true;
            } else return false;
        }
        return false;
    }

    /**
     * True when slots k and l of sha256Array hold identical digests.
     */
    public static boolean compare_sha256Array(int k, int l) {
        int i, kk, ll;

        for (i = 0; i < SHA256_LEN; i++) {
            kk = k * SHA256_LEN + i;
            ll = l * SHA256_LEN + i;
            if (sha256Array[kk] == sha256Array[ll]) continue;
            else return false;
        }
        return true;
    }


    /**
     * Fills every digest slot of all 2000 items with the value 32.
     */
    public static void clear_sha256Array() {
        int i;
        for (i = 0; i < 2000 * SHA256_LEN; i++) sha256Array[i] = 32;
        return;
    }

    public static void clear_old_checkmarks() {
        int i;
        for (i = 0; i < 2000; i++) checkMark_old[i] = false;
        return;
    }
    //----------- END HASH -------------------------------------------------------------------------

    void showList() {
        // Creates a new adapter sized to numberOfUsableItems; its backing array stays empty
        // because getView reads each cell straight from datalistArray through usableItem.
        // ausgabeDatenliste attaches it to the list view.
        String[] entries = new String[numberOfUsableItems];

        listadapter3 = new ArrayAdapter<String>(this, R.layout.datalist_row, entries) {

            // Rows are recycled through a datalistViewHolder1 kept in the view tag, so inflating
            // and loading the typeface happen only for newly created rows.
            @Override
            public View getView(final int position, View convertView, ViewGroup parent) {
                datalistViewHolder1 list_holder;
                if (convertView == null) {
                    convertView = getLayoutInflater().inflate(R.layout.datalist_row, null);
                    list_holder = new datalistViewHolder1();
                    list_holder.toptext = convertView.findViewById(R.id.datalist_toptext);
                    list_holder.toptext.setTypeface(Typeface.createFromAsset(getAssets(), "fonts/CentraleSans-Book.ttf"));
                    list_holder.subtext = convertView.findViewById(R.id.datalist_subtext);
                    list_holder.checkedsymbol = convertView.findViewById(R.id.datalist_icon);
                    convertView.setTag(list_holder);
                } else {
                    list_holder = (datalistViewHolder1) convertView.getTag();
                }

                String str1;
                if (usableItem[position] >= 0) {
                    // Top text comes from line usableItem+1, column showcolumnA-1; example: item 4
                    // with showcolumnA 2 starts at 5*311 + 31 = 1586.
                    int zeiger2 = (usableItem[position] + 1) * 311 + (showcolumnA - 1) * 31;     //     d.h. +1  wegen Titlezeile!
                    for (int i = 0; i < 30; i++) ByteFeld[i] = datalistArray[zeiger2 + i];
                    try {
                        str1 = new String(ByteFeld, "Cp850");
                        if (TEST_SWITCH) {
                            // In test mode an empty cell is shown with a placeholder text.
                            if (str1.trim().length() == 0) str1 = "Eintrag fehlt";
                        }
                        list_holder.toptext.setText(str1);
                    } catch (Exception c) {
                        c.printStackTrace();
                    }
                    // A subtext is only filled when the list has more than one column.
                    if (anzahlspalten > 1) {
                        int x = showcolumnB;
                        // With exactly two columns and both shown columns equal, the subtext shows
                        // the author column instead, provided a default author exists.
                        if (anzahlspalten == 2 && authorColumn > 0 && authorColumn <= 10 && DefaultAuthorString != null && !DefaultAuthorString.equals(""))
                            if (showcolumnA == showcolumnB) x = authorColumn;
                        zeiger2 = (usableItem[position] + 1) * 311 + (x - 1) * 31;    //     d.h. +1  wegen Titlezeile!
                        for (int i = 0; i < 30; i++) ByteFeld[i] = datalistArray[zeiger2 + i];
                        try {
                            str1 = new String(ByteFeld, "Cp850");
                            list_holder.subtext.setText(str1);
                        } catch (Exception c) {
                            c.printStackTrace();
                        }
                    }
                    // Checked items are drawn gray with the checked icon; unchecked ones black
                    // with the plain icon, subtext gray either way.
                    if (checkMark[usableItem[position]]) {
                        list_holder.checkedsymbol.setImageResource(R.drawable.data_list_icon_checked_gray);
                        list_holder.toptext.setTextColor(Color.GRAY);
                        list_holder.subtext.setTextColor(Color.GRAY);
                    } else {
                        list_holder.checkedsymbol.setImageResource(R.drawable.data_list_icon);
                        list_holder.toptext.setTextColor(Color.BLACK);
                        list_holder.subtext.setTextColor(Color.GRAY);
                    }
                }

                // Tapping a row opens its details. The scan hit count is cleared so the dialog
                // arrows step through the filtered list, and the left or right arrow is hidden
                // when the row is the first or last visible one.
                convertView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        numberOfEqualStringsWithScan = 0;
                        // Maps the visible position back to the item number by replaying the
                        // filters in display order, giving the same item as usableItem[position].
                        selectedItemNumber = searchUnfilteredIndex(numberOfItems, position);
                        closeKeyboard3();
                        columnOfFoundScannedString = 0;
                        if (position == 0) grayout_button10 = true;
                        else grayout_button10 = false;
                        if (position == (numberOfUsableItems - 1)) grayout_button11 = true;
                        else grayout_button11 = false;
                        dialog_selected_details(selectedItemNumber, numberOfUsableItems);
                    }
                });
                return convertView;
            }
        };
    } // showlist

    //-----------------------------------------------------------------
    static class datalistViewHolder1 {
        /**
         * View references of one list row, stored in the row's tag.
         */
        TextView toptext;
        TextView subtext;
        ImageView checkedsymbol;
    }

    //-----------------------------------------------------------------
    void specialColumns() {
        // Loads the author and preferred columns and clamps them to the column count of the loaded
        // list; the clamping is skipped while anzahlspalten is 0 or less. Example with 2 columns,
        // preferred 5 and 7 and no author column: A becomes 2, then B exceeds the count, A drops
        // to 1 and B becomes 2, so both columns are shown.
        authorColumn = getDataListAuthorColumn(this);
        preferredColumnA = getPatColumn1(this);
        preferredColumnB = getPatColumn2(this);
        showcolumnA = preferredColumnA;
        showcolumnB = preferredColumnB;
        if (anzahlspalten > 0) {
            // An author column beyond the list's columns falls back to column 1.
            if (authorColumn > anzahlspalten) authorColumn = 1;
            if (showcolumnA > anzahlspalten) {
                if (anzahlspalten > 1) showcolumnA = 2;
                else showcolumnA = 1;
            }
            if (showcolumnB > anzahlspalten) {
                if (anzahlspalten > 2) showcolumnB = 3;
                else if (anzahlspalten > 1) {
                    if (authorColumn == 0) {
                        if (showcolumnA == 2) showcolumnA = 1;
                    }
                    showcolumnB = 2;
                } else showcolumnB = 1;
            }
        }

        // Intensivster Filter fuer Abc, danach zB. PatientenAutor, danach Bearbeitungsstatus:
        showOnlyDefaultAuthor = getPatlistAuthorFilter(this);
        showCheckedItems = getDatlistToDoFilter(this);
        // The search order depends on the clamped columns, so it is rebuilt after them.
        determineSearchSequence(anzahlspalten, showcolumnA, showcolumnB, authorColumn);
    }


    /**
     * Fills searchSequence with 1-based columns: shown column A first, then B when it differs, the
     * author column in the last used slot unless it is A or B, and the remaining columns in
     * ascending order between them. Example with 5 columns, A=2, B=3 and author 5: 2, 3, 1, 4, 5.
     * With one column or fewer only A is entered; with two columns and B different from A the
     * sequence is A, B.
     */
    public static void determineSearchSequence(int anzahl_columns, int col_a, int col_b, int col_auth) {
        int i, j;
        j = 0;

        // init searchSequence :
        for (i = 0; i < 10; i++) searchSequence[i] = 0;

        // #1 ------------------
        if (anzahl_columns <= 1) {
            searchSequence[j++] = col_a;
            return;
        }

        // #2 ------------------
        searchSequence[j++] = col_a;      // 1
        if (col_b != col_a) {
            searchSequence[j++] = col_b;      // 2
            if (anzahl_columns == 2) return;
        }

        // #3 -----------------
        if (col_auth == col_a || col_auth == col_b) ;      // 3
        else
            searchSequence[anzahl_columns - 1] = col_auth;  // 3

        // Free slots from j on get the columns not placed yet; the last used slot is part of the
        // check because it may already hold the author column.
        for (i = 1; i <= anzahl_columns; i++) {
            if (i != searchSequence[0] && i != searchSequence[1] && i != searchSequence[anzahl_columns - 1]) {
                searchSequence[j++] = i;        // 3...
            }
            if (j >= anzahl_columns) break;
        }
    }

    //-----------------------------------------------------------------
    static public void initFilterFlags() {
        // Marks all 2000 items as passing the author and search filters and resets usableItem to
        // the identity.
        int i;
        for (i = 0; i < 2000; i++) {
            authorActive[i] = true;
            abcSelected[i] = true;
            usableItem[i] = i;
        }
    }

    //-----------------------------------------------------------------
    void initAuthorActive() {
        int i;
        for (i = 0; i < 2000; i++) authorActive[i] = true;
    }

    //-----------------------------------------------------------------
    void initAbcFlags() {
        int i;
        for (i = 0; i < 2000; i++) abcSelected[i] = true;
    }

    //-----------------------------------------------------------------
    boolean anyItemAuthorFiltered() {
        // Each anyItem...Filtered check reports whether its filter hides at least one of the
        // numberOfItems items.
        int i;
        for (i = 0; i < numberOfItems; i++)
            if (!authorActive[i]) return true;
        return false;
    }

    //-----------------------------------------------------------------
    boolean anyItemAbcFiltered() {
        int i;
        for (i = 0; i < numberOfItems; i++)
            if (!abcSelected[i]) return true;
        return false;
    }

    // --------------------------------------
    boolean anyItemCheckmarkFiltered() {
        // Mode 1 hides unchecked items and mode 2 checked ones, so each mode looks for an item
        // with the opposite mark.
        int i;
        if (showCheckedItems == 0) return false;
        if (showCheckedItems == 1)
            for (i = 0; i < numberOfItems; i++) {
                if (!checkMark[i]) return true;
            }
        if (showCheckedItems == 2)
            for (i = 0; i < numberOfItems; i++) if (checkMark[i]) return true;
        return false;
    }

    // ----------------------------------------
    boolean anyItemFiltered() {
        // The scan handler uses this to decide whether counting hits among the visible items first
        // is worthwhile.
        return (anyItemAuthorFiltered() || anyItemAbcFiltered() || anyItemCheckmarkFiltered());
    }

    // ----------------------------------------
    static boolean itemShallBeUsed(int i) {
        // Combined filter: author flag, search flag and check-mark mode must all pass for item i.
        if (authorActive[i] && abcSelected[i] && checked_unchecked_all(i, showCheckedItems))
            return true;
        else
            return false;
    }

    // ----------------------------------------

    static void setUsableItems() {
        // Walks the items in display order and collects those passing all filters into usableItem,
        // so visible rows follow the sort. Example: display order 2, 0, 1 with item 0 filtered out
        // gives usableItem 2, 1 and then -1.
        int i, j, idx;

        j = 0;
        numberOfUsableItems = 0;

        for (i = 0; i < numberOfItems; i++) {
            idx = datlist_indx[i];
            if (itemShallBeUsed(idx)) {
                usableItem[j++] = idx;
                numberOfUsableItems++;
            }
        }

        // Positions beyond the usable items are set to -1 up to numberOfItems.
        for (i = j; i < numberOfItems; i++) usableItem[i] = -1;

    }

    // ----------------------------------------

    // get the visible line-number of a datalist-item (e.g. patient etc.)
    // call this function only in "listadapter" or "selected_details_dialog2" !!!!!
    int getLinenumberOfVisiblelist(int unvisibleListNumber) {
        // Linear search through the visible rows; -1 when the item is not visible.
        int i;
        for (i = 0; i < numberOfUsableItems; i++)
            if (usableItem[i] == unvisibleListNumber) return i;
        return -1;
    }

    /**
     * Counts items passing the author filter alone; showText1 shows it as the denominator when the
     * author filter is on.
     */
    int numberOfDefAuthorItems() {
        int i, j;
        j = 0;
        for (i = 0; i < numberOfItems; i++) {
            if (authorActive[i]) j++;
        }
        return j;
    }

    // ----------------------------------------
    static int getUsableItems(int mode) {
        // Counts items that would be visible under the given check-mark mode with the author
        // filter, ignoring the search filter; onResume uses it to see whether a stored mode would
        // leave anything visible.
        int i, j, idx;
        j = 0;
        for (i = 0; i < numberOfItems; i++) {
            idx = datlist_indx[i];
            if (authorActive[idx] && checked_unchecked_all(idx, mode)) j++;
        }
        return j;
    }

    //-----------------------------------------------------------------
    boolean authorFilterpossible() {
        // Refreshes DefaultAuthorString as a side effect, which filterDefaultAuthor calls that
        // follow rely on.
        DefaultAuthorString = getDefaultAuthorName(this);
        if (DefaultAuthorString == null || DefaultAuthorString.equals("") || authorColumn <= 0 || authorColumn > 10)
            return false;
        else return true;
    }

    //-----------------------------------------------------------------
    String defaultAuthorFoundInList() {
        // Returns the list's own spelling of the default author when some item's author cell
        // matches it, ignoring case and surrounding spaces, searching in display order; empty
        // otherwise.
        int i, j;
        String listAutor;

        if (!authorFilterpossible()) return "";

        i = numberOfItems;
        if (i == 0) return "";
        if (i > 2000) i = 2000;

        j = authorColumn - 1;           // Option-controlled column is 0 to 9

        for (int k = 0; k < i; k++) {
            listAutor = getDatalistColumnString_OEM850(datlist_indx[k] + 1, j).trim();
            if (DefaultAuthorString.equalsIgnoreCase(listAutor)) return listAutor;
        }
        return "";
    }


    //-----------------------------------------------------------------
    // packs the 2000 checkmarks into a string of chars with 8 checkmarks each and stores it:
    void storeCheckMarks() {
        // Bit i of char j/8 holds mark j+i, giving 250 chars for 2000 marks; example: with only
        // items 0 and 2 checked the first char has code 5. The one-character builder only serves
        // to turn each code into a String.
        int i, j, k;
        int checkmarks = 0;
        StringBuilder sb1 = new StringBuilder("1");
        String hash = "";
        for (j = 0; j < 2000; j = j + 8) {
            checkmarks = 0;
            for (i = 0; i < 8; i++) {
                k = j + i;
                if (k < 2000)
                    if (checkMark[k]) checkmarks += (1 << i);
            }
            sb1.setCharAt(0, (char) checkmarks);
            hash = hash + sb1.toString();
        }
        setDataListCheckMarks(this, hash);
    }

    //-----------------------------------------------------------------
    // packs the 2000 checkmarks into a string of chars with 8 checkmarks each:
    public static String storeCheckMarks_public() {
        // Same packing as storeCheckMarks, returned instead of saved.
        int i, j, k;
        int checkmarks = 0;
        StringBuilder sb1 = new StringBuilder("1");
        String hash = "";
        for (j = 0; j < 2000; j = j + 8) {
            checkmarks = 0;
            for (i = 0; i < 8; i++) {
                k = j + i;
                if (k < 2000)
                    if (checkMark[k]) checkmarks += (1 << i);
            }
            sb1.setCharAt(0, (char) checkmarks);
            hash = hash + sb1.toString();
        }
        return hash;
    }


    //-----------------------------------------------------------------
    // restores the checkmarks stored by storeCheckMarks():
    void fetchCheckMarks() {
        // Restores the marks from the packed string in the settings, the inverse of
        // storeCheckMarks.
        int i, j, k;
        int checkmarks = 0;
        int entrylength;

        String hash = getDataListCheckMarks(this);
        entrylength = hash.length();

        // An empty string or one shorter than 250 chars cannot hold all 2000 bits, so all marks
        // are cleared, which also saves a fresh all-clear string.
        if (hash.equals("") || (entrylength * 8) < 2000) resetCheckmarks();
        else {
            StringBuilder sb1 = new StringBuilder(hash);
            for (i = 0; i < 2000; i = i + 8) {
                j = i / 8;      // the position of char
                if ((j + 1) > entrylength) {
                    resetCheckmarks();
                    return;
                }
                checkmarks = sb1.charAt(j);
                for (k = 0; k < 8; k++) {
                    if ((i + k) < 2000) {
                        // Bit k of char j becomes mark i+k.
                        if (((checkmarks >> k) & 1) == 1) checkMark[i + k] = true;
                        else checkMark[i + k] = false;
                    }
                }
            }
        }
    }

    //-----------------------------------------------------------------
    void resetCheckmarks() {
        // Clears every mark and saves the cleared state at once.
        int i;
        for (i = 0; i < 2000; i++) checkMark[i] = false;
        storeCheckMarks();
    }

    // --------------------------------------
    static boolean checked_unchecked_all(int nr, int filtermode) {
        // Mode 0 passes every item, 1 only checked items, 2 only unchecked ones; any other mode
        // passes none.
        if (filtermode == 0 || (filtermode == 1 && checkMark[nr]) || (filtermode == 2 && !checkMark[nr]))
            return true;
        else return false;
    }

    //-----------------------------------------------------------------
    void SortOrUnsort() {

        // Outside test mode the sort column is always preferred column A; in test mode a column 1
        // to 10 chosen from the menu is kept, otherwise A is used.
        if (sortmode == 1) {
            int sortColumnOffset;
            preferredColumnA = getPatColumn1(this);
            if (TEST_SWITCH) {
                if (sortColumn < 1 || sortColumn > 10) sortColumn = preferredColumnA;
            } else sortColumn = preferredColumnA;

            sortColumnOffset = (sortColumn - 1) * 31 + 311;
            SetUnsorted_idx();
            // Cells are compared over their 30 text bytes.
            BubbleSort_idx(datalistArray, sortColumnOffset, numberOfItems, 311, 30);
        } else {
            SetUnsorted_idx();
        }
    }


    //--------------------------------------------------------------------------------------------------------
    int searchUnfilteredIndex(int max, int item) {
        // Returns the item number of the item-th usable item in display order, the same mapping
        // usableItem holds; 0 when fewer items are usable.
        int i, j, count = 0;
        for (i = 0; i < max; i++) {
            j = datlist_indx[i];
            if (itemShallBeUsed(j)) {
                if (count == item) return j;
                else count++;
            }
        }
        return 0;
    }


    //--------------------------------------------------------------------------------------------------------
    void processDatalist() {
        // Turns freshly loaded raw CSV text into the working list. Check marks are cleared and
        // saved first because they belonged to the previous list. After expansion, columns, filter
        // flags, count, sort order, author filter and visible items are set in that order, and if
        // nothing remains visible every filter is switched off. Only a redraw is requested;
        // meinTakt6 performs it.
        int x;
        if (edittxtSearch != null) edittxtSearch.setText("");

        resetCheckmarks();
        x = expandListArray();          //x: number of lines of the datafile
        // One line or fewer means a bare title or no text, so the list counts as absent.
        if (x <= 1) {
            myText1.setText("Anzahl: " + x);
            patlistExists = false;
            numberOfItems = 0;
            numberOfUsableItems = 0;
            return;     // no datalist is used
        } else patlistExists = true;
        specialColumns();

        initFilterFlags();

        // Recounts the items from the expanded array.
        numberOfItems = calculateNumberOfDatalistItems();

        setUsableItems();
        SortOrUnsort();

        // Note the order of the following filter-calls:
        if (authorFilterpossible() && showOnlyDefaultAuthor) {
            filterDefaultAuthor(numberOfItems, DefaultAuthorString, authorColumn);
        }
        setUsableItems();
        if (numberOfUsableItems == 0) {             // All Filters OFF
            abcString = abcString_old = "";
            if (edittxtSearch != null) edittxtSearch.setText("");
            initFilterFlags();
            showOnlyDefaultAuthor = false;
            showCheckedItems = 0;
            setUsableItems();
        }

        // Update the displayed result of search or filters:
        myText1.setText("");
        write_list = true;
    }

    //-----------------------------------------------------------------
    void ausgabeDatenliste() {
        // Recomputes the visible items, then sets title, status line and a new adapter; views may
        // only be changed on the UI thread, which the meinTakt6 path provides.
        setUsableItems();       // check of filter-options again

        showTitle();
        showText1();
        showList();

        // Wake up the listview---------------------
        myList1.setAdapter(listadapter3);
    }

    //-----------------------------------------------------------------
    boolean changeDefaultAuthorAllowed() {
        // Changing the default author is refused without an author column, when lock flag 33 is
        // set, or when no authors exist and lock flag 32 is set.
        if (authorColumn == 0) return false;
        if (ReadLockFlag(33)) return false;
        if (getNumberOfAuthors(this) == 0 && ReadLockFlag(32)) return false;
        return true;
    }

    //-----------------------------------------------------------------
    void beep1(String scantype) {
        // Plays the found or not-found sound; a sound still playing is stopped first. The
        // background task waits until playback ends, then the UI thread stops and releases that
        // player. On devices where JWD_Device() is true the music volume is raised to half its
        // maximum during the beep and restored afterwards.
        if (beepPlayer != null && beepPlayer.isPlaying())
            beepPlayer.stop();

        if (scantype.equals("found"))
            beepPlayer = MediaPlayer.create(this, R.raw.scan_found);
        else
            beepPlayer = MediaPlayer.create(this, R.raw.scan_not_found);
        final MediaPlayer player = beepPlayer;

        AsyncTask<Void, Void, Void> playSound = new AsyncTask<Void, Void, Void>() {

            @Override
            protected void onPreExecute() {
            }

            @Override
            protected Void doInBackground(Void... params) {
                if (PhilipsTabHost.JWD_Device()) {
                    originalVolume = mAudioManager.getStreamVolume(AudioManager.STREAM_MUSIC);
                    mAudioManager.setStreamVolume(AudioManager.STREAM_MUSIC, maxVolume / 2, 0);
                }

                player.start();
                while (player.isPlaying()) ;
                return null;
            }

            @Override
            protected void onPostExecute(Void result) {
                player.stop();
                player.release();
                // A newer beep may already have replaced beepPlayer, so only this task's own
                // player is cleared from the field.
                if (beepPlayer == player) beepPlayer = null;
                if (PhilipsTabHost.JWD_Device())
                    mAudioManager.setStreamVolume(AudioManager.STREAM_MUSIC, originalVolume, 0);
            }
        };
        playSound.execute();
    }

    //-----------------------------------------------------------------
    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflates the menu, takes the search field from the search action view and adjusts the
        // entries: the default-author entry is hidden and author filtering switched off without a
        // checked author or author column, test-only entries are hidden outside test mode,
        // separators are disabled, and radio-style entries are checked to match the current filter
        // and sort state.
        DefaultAuthorString = getDefaultAuthorName(this);
        menu1 = menu;
        MenuInflater inflater = getMenuInflater();
        inflater.inflate(R.menu.items_actionbar_overflow, menu1);

        MenuItem item = menu1.findItem(R.id.search3_id);
        edittxtSearch = item.getActionView().findViewById(R.id.txt_search_id);
        edittxtSearch.setTypeface(Typeface.createFromAsset(getAssets(), "fonts/CentraleSans-Book.ttf"));

        edittxtSearch.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                // An editor action copies the text; returning false lets the platform's default
                // handling continue.
                keyboardInputString = v.getText().toString();
                // An empty search text resets both open-field flags.
                if (abcString.equals("")) {
                    edittext_open = false;
                    overflowmenu_entered = false;
                }
                return false;
            }
        });


        for (int i = 0; i < menu1.size(); i++) {

            // various configurations of the menu options:
            if (menu1.getItem(i).getItemId() == R.id.showdefaultauthor_id) {
                // Without a default author or author column the author filter cannot work, so it
                // is switched off, saved, and all author flags are reset.
                if (DefaultAuthorString == null || authorColumn == 0) {
                    menu1.getItem(i).setVisible(false);
                    showOnlyDefaultAuthor = false;
                    setPatlistAuthorFilter(this, showOnlyDefaultAuthor);
                    initAuthorActive();
                } else {
                    // Long names are cut to 15 characters for the menu title.
                    if (DefaultAuthorString.length() > 15)
                        menu1.getItem(i).setTitle(DefaultAuthorString.substring(0, 15));
                    else
                        menu1.getItem(i).setTitle(DefaultAuthorString);

                }
            }

            if (menu1.getItem(i).getItemId() == R.id.changedefaultauthor_id)
                menu1.getItem(i).setVisible(changeDefaultAuthorAllowed());
            if (menu1.getItem(i).getItemId() == R.id.separator7_id)
                menu1.getItem(i).setVisible(changeDefaultAuthorAllowed());

            // Outside test mode the data-loading, reset, clear and test-list entries are hidden.
            if (!TEST_SWITCH) {
                if (menu1.getItem(i).getItemId() == R.id.from_cache
                        || menu1.getItem(i).getItemId() == R.id.from_folder
                        || menu1.getItem(i).getItemId() == R.id.from_testdata
                        || menu1.getItem(i).getItemId() == R.id.separator6_id
                        || menu1.getItem(i).getItemId() == R.id.changeprefcolumn1_id
                        || menu1.getItem(i).getItemId() == R.id.reset_id
                        || menu1.getItem(i).getItemId() == R.id.cleardatalist
                        || menu1.getItem(i).getItemId() == R.id.list3
                        || menu1.getItem(i).getItemId() == R.id.list4
                        || menu1.getItem(i).getItemId() == R.id.list5)
                    menu1.getItem(i).setVisible(false);
            }

            // Separators are disabled so they cannot be selected.
            if (menu1.getItem(i).getItemId() == R.id.separator6_id ||
                    menu1.getItem(i).getItemId() == R.id.separator4_id ||
                    menu1.getItem(i).getItemId() == R.id.separator3_id ||
                    menu1.getItem(i).getItemId() == R.id.separator2_id ||
                    menu1.getItem(i).getItemId() == R.id.separator1_id ||
                    menu1.getItem(i).getItemId() == R.id.separator7_id ||
                    menu1.getItem(i).getItemId() == R.id.separator8_id ||
                    menu1.getItem(i).getItemId() == R.id.separator9_id)
                menu1.getItem(i).setEnabled(false);

            // Radio-style entries reflect the current author, check-mark, sort and restore
            // settings.
            if (menu1.getItem(i).getItemId() == R.id.showdefaultauthor_id)
                menu1.findItem(R.id.showdefaultauthor_id).setChecked(showOnlyDefaultAuthor);
            if (menu1.getItem(i).getItemId() == R.id.showallauthors_id)
                menu1.findItem(R.id.showallauthors_id).setChecked(!showOnlyDefaultAuthor);
            if (menu1.getItem(i).getItemId() == R.id.showcheckeditems_id)
                menu1.findItem(R.id.showcheckeditems_id).setChecked(showCheckedItems == 1);
            if (menu1.getItem(i).getItemId() == R.id.showuncheckeditems_id)
                menu1.findItem(R.id.showuncheckeditems_id).setChecked(showCheckedItems == 2);
            if (menu1.getItem(i).getItemId() == R.id.show_checked_and_unchecked_id)
                menu1.findItem(R.id.show_checked_and_unchecked_id).setChecked(showCheckedItems == 0);
            if (menu1.getItem(i).getItemId() == R.id.sorted)
                menu1.findItem(R.id.sorted).setChecked(sortmode == 1);
            if (menu1.getItem(i).getItemId() == R.id.unsorted)
                menu1.findItem(R.id.unsorted).setChecked(sortmode == 0);
            if (menu1.getItem(i).getItemId() == R.id.restorecheckmarks)
                menu1.findItem(R.id.restorecheckmarks).setChecked(enableRestoreCheckmarks);

        }

        return super.onCreateOptionsMenu(menu);
    }

    //-----------------------------------------------------------------
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Handles every menu entry in one pass of independent checks; most branches update a
        // filter, save it in the settings and set write_list, leaving the redraw to meinTakt6.
        // Returns false in every case.
        closeKeyboard3();
        if (item.getItemId() == R.id.search3_id) {
            edittxtSearch.requestFocus();
            // The keyboard is opened 50 ms after focus is requested, since openKeyboard3 only acts
            // while some view has focus.
            edittxtSearch.postDelayed(new Runnable() {
                @Override
                public void run() {
                    openKeyboard3();
                }
            }, 50);
            edittext_open = true;
        } else overflowmenu_entered = true;

        // Show-all clears the search text and the author and check-mark filters, saves the filter
        // settings and fixes the radio checks.
        if (item.getItemId() == R.id.showallitems_id) {
            abcString = abcString_old = "";
            edittxtSearch.setText("");
            initFilterFlags();

            showOnlyDefaultAuthor = false;
            setPatlistAuthorFilter(this, showOnlyDefaultAuthor);
            initAuthorActive();
            menu1.findItem(R.id.showdefaultauthor_id).setChecked(false);
            menu1.findItem(R.id.showallauthors_id).setChecked(true);

            showCheckedItems = 0;
            setDatlistToDoFilter(this, showCheckedItems);
            menu1.findItem(R.id.showcheckeditems_id).setChecked(false);
            menu1.findItem(R.id.showuncheckeditems_id).setChecked(false);
            menu1.findItem(R.id.show_checked_and_unchecked_id).setChecked(true);

            closeKeyboard3();
            write_list = true;
        }

        //--------------- START AUTHOR FILTER ----------------------
        if (item.getItemId() == R.id.showallauthors_id) {
            if (showOnlyDefaultAuthor) {
                showOnlyDefaultAuthor = false;
                setPatlistAuthorFilter(this, showOnlyDefaultAuthor);
                initAuthorActive();
                write_list = true;
            }
            item.setChecked(true);
            menu1.findItem(R.id.showdefaultauthor_id).setChecked(false);
        }

        // Author filtering starts only when a default author and an author column exist; the menu
        // check is set either way.
        if (item.getItemId() == R.id.showdefaultauthor_id) {
            if (!showOnlyDefaultAuthor) {
                showOnlyDefaultAuthor = true;
                setPatlistAuthorFilter(this, showOnlyDefaultAuthor);
                DefaultAuthorString = getDefaultAuthorName(this);
                if (DefaultAuthorString != null && authorColumn > 0) {
                    filterDefaultAuthor(numberOfItems, DefaultAuthorString, authorColumn);
                    write_list = true;
                }
            }
            item.setChecked(true);
            menu1.findItem(R.id.showallauthors_id).setChecked(false);
        }
        //--------------- END AUTHOR FILTER ----------------------

        if (item.getItemId() == R.id.changedefaultauthor_id) {
            // Lock flag 33 blocks the author change. When no author is set yet and the author
            // filter is off, onResume later switches the filter on if an author was chosen in
            // AutorActivity.
            if (!ReadLockFlag(33)) {            // not locked
                invalidateOptionsMenu();
                enteredAuthorChangeMenu = true;
                DefaultAuthorString = getDefaultAuthorName(this);
                if (DefaultAuthorString == null || DefaultAuthorString.equals(""))
                    if (!getPatlistAuthorFilter(this) || !showOnlyDefaultAuthor)
                        checkIfSwitchedToDefaultAuthor = true;
                startActivity(new Intent(MandatoryDatalistActivity.this, AutorActivity.class));
            }
        }

        //--------------- START CHECKMARKS FILTER ----------------------
        if (item.getItemId() == R.id.show_checked_and_unchecked_id) {
            // The three check-mark entries act as a radio group: the chosen mode is saved and the
            // other two entries are unchecked.
            if (showCheckedItems != 0) {
                showCheckedItems = 0;
                setDatlistToDoFilter(this, showCheckedItems);
                write_list = true;
            }
            item.setChecked(true);
            menu1.findItem(R.id.showcheckeditems_id).setChecked(false);
            menu1.findItem(R.id.showuncheckeditems_id).setChecked(false);
        }

        if (item.getItemId() == R.id.showcheckeditems_id) {
            if (showCheckedItems != 1) {
                showCheckedItems = 1;
                setDatlistToDoFilter(this, showCheckedItems);
                write_list = true;
            }
            item.setChecked(true);
            menu1.findItem(R.id.showuncheckeditems_id).setChecked(false);
            menu1.findItem(R.id.show_checked_and_unchecked_id).setChecked(false);
        }
        if (item.getItemId() == R.id.showuncheckeditems_id) {
            if (showCheckedItems != 2) {
                showCheckedItems = 2;
                setDatlistToDoFilter(this, showCheckedItems);
                write_list = true;
            }
            item.setChecked(true);
            menu1.findItem(R.id.showcheckeditems_id).setChecked(false);
            menu1.findItem(R.id.show_checked_and_unchecked_id).setChecked(false);
        }
        //--------------- END CHECKMARKS FILTER ----------------------

        if (item.getItemId() == R.id.barcode_id) {
            grayout_button10 = true;        // only in this mode arrow-buttons grayed for the beginning
            grayout_button11 = false;
            Intent intent = new Intent(this, ActivityCapture.class);
            startActivityForResult(intent, 0);
        }


        if (item.getItemId() == R.id.z1_id) sortColumn = 1;         // sub-menu...
        else if (item.getItemId() == R.id.z2_id) sortColumn = 2;
        else if (item.getItemId() == R.id.z3_id) sortColumn = 3;
        else if (item.getItemId() == R.id.z4_id) sortColumn = 4;
        else if (item.getItemId() == R.id.z5_id) sortColumn = 5;
        else if (item.getItemId() == R.id.z6_id) sortColumn = 6;    // Zahlen 1 bis 10
        else if (item.getItemId() == R.id.z7_id) sortColumn = 7;
        else if (item.getItemId() == R.id.z8_id) sortColumn = 8;
        else if (item.getItemId() == R.id.z9_id) sortColumn = 9;
        else if (item.getItemId() == R.id.z10_id) sortColumn = 10;


        // Any id between z1_id and z10_id counts as a sort-column choice; the list is re-sorted at
        // once only in sorted mode.
        if ((item.getItemId()) >= R.id.z1_id && (item.getItemId()) <= R.id.z10_id && sortmode == 1) {
            SortOrUnsort();
            write_list = true;
        }

        // Takes the first source that loads: the cached download, then the file in the settings
        // folder, then built-in test rows; each result is expanded by processDatalist.
        if (item.getItemId() == R.id.from_cache) {

            if (feldwertzuweisungen_vom_cache()) processDatalist();
            else if (feldwertzuweisungen_vom_file("datalist_2000.csv"))
                processDatalist();       // Ordner 'settings'
            else {
                feldwertzuweisungen_von_Testwertefeldern3();
                processDatalist();
            }
        }

        if (item.getItemId() == R.id.from_folder) {

            if (feldwertzuweisungen_vom_file("datalist2.csv"))       // Ordner 'settings'
                processDatalist();
            else {
                feldwertzuweisungen_von_Testwertefeldern4();
                processDatalist();
            }
        }

        // After expansion, bytes 315, 343 and 375 (item 0: character 4 of column 1, character 1 of
        // column 2, character 2 of column 3) are overwritten with byte 0x84.
        if (item.getItemId() == R.id.from_testdata) {
            feldwertzuweisungen_von_Testwertefeldern2();
            processDatalist();
            datalistArray[343] = (byte) 0x84;
            datalistArray[315] = (byte) 0x84;
            datalistArray[375] = (byte) 0x84;
        }


        // Switching sort mode re-sorts at once; the visible rows follow the new datlist_indx on
        // the next redraw.
        if (item.getItemId() == R.id.sorted) {
            if (sortmode != 1) {
                sortmode = 1;
                write_list = true;
                SortOrUnsort();
            }
            item.setChecked(true);
            menu1.findItem(R.id.unsorted).setChecked(false);
        }

        if (item.getItemId() == R.id.unsorted) {
            if (sortmode != 0) {
                sortmode = 0;
                write_list = true;
                SortOrUnsort();
            }
            item.setChecked(true);
            menu1.findItem(R.id.sorted).setChecked(false);
        }

        // Reset clears and saves all marks and returns to unsorted, unfiltered display; the author
        // and check-mark filter settings are not saved here.
        if (item.getItemId() == R.id.reset_id) {
            showOnlyDefaultAuthor = false;
            showCheckedItems = 0;
            resetCheckmarks();

            filtermode = false;
            sortmode = 0;
            write_list = true;
            abcString = abcString_old = "";
            edittxtSearch.setText("");
        }
        // Clearing fills the array with spaces, resets counts and filter flags, stores a fixed
        // default list URL, empties the stored list hash and calls setDataListPollingParameters on
        // DictationActivity.pollingHttp.
        if (item.getItemId() == R.id.cleardatalist) {
            edittxtSearch.setText("");
            clearDatalist();
            patlistExists = false;
            if (!PatlistAvailable()) Toast.makeText(this, "Datalist cleared", Toast.LENGTH_SHORT).show();
            write_list = true;

            initFilterFlags();

            numberOfItems = 0;
            numberOfUsableItems = 0;
            setDatalistURL(this, "http://datalist.example/list/patient_list2.csv");

            // hash values to default:
            setHashDataList(this, "");

            DictationActivity.pollingHttp.setDataListPollingParameters();

        }

        if (item.getItemId() == R.id.list3) {
            feldwertzuweisungen_fast_leer_3();
            processDatalist();
        }

        if (item.getItemId() == R.id.list4) {
            feldwertzuweisungen_fast_leer_4();
            processDatalist();
        }

        // Feldwertzuweisung mit Double Quotes:
        if (item.getItemId() == R.id.list5) {
            feldwertzuweisungen_double_quotes();
            processDatalist();
        }

        // Toggles whether check marks are carried over by hash when the list is replaced, and
        // saves the choice.
        if (item.getItemId() == R.id.restorecheckmarks) {
            enableRestoreCheckmarks = !enableRestoreCheckmarks;
            item.setChecked(enableRestoreCheckmarks);
            setRestoreCheckmarks(this, enableRestoreCheckmarks);
        }

        return false;
    }

    /**
     * Sets preferred column A in memory and in the settings; values outside 1 to 10 stay in memory
     * but are not saved.
     */
    void setPreferredDatalistColumn1(int value) {
        preferredColumnA = value;
        setPatColumn1(this, preferredColumnA);
    }

    //-----------------------------------------------------------------
    // result of the barcode scan:
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Handles a barcode result: hits are counted over all items, and when there are hits and
        // some filter is active they are counted again among the visible items, keeping that count
        // when it is not 0. Example: 3 hits overall but 1 visible opens the visible hit with
        // filtermode true; 0 visible falls back to the 3 hits with filtermode false. A sound
        // reports the outcome.
        super.onActivityResult(requestCode, resultCode, data);
        if (data != null && data.hasExtra("barcode") && resultCode == Activity.RESULT_OK) {
            scannedString = (String) data.getExtras().get("barcode");
            filtermode = false;
            numberOfEqualStringsWithScan = StringFoundInList(numberOfItems, scannedString, searchSequence, filtermode);
            // prefer the hits in the filtered list, if there are any:
            if (numberOfEqualStringsWithScan > 0 && anyItemFiltered()) {
                filtermode = true;
                numberOfEqualStringsWithScan = StringFoundInList(numberOfItems, scannedString, searchSequence, filtermode);
                if (numberOfEqualStringsWithScan == 0) {
                    filtermode = false;
                    numberOfEqualStringsWithScan = StringFoundInList(numberOfItems, scannedString, searchSequence, filtermode);
                    if (TEST_SWITCH)
                        Toast.makeText(this, "NO FILTER, Anzahl: " + numberOfEqualStringsWithScan, Toast.LENGTH_SHORT).show();
                } else if (TEST_SWITCH)
                    Toast.makeText(this, "FILTER, Anzahl: " + numberOfEqualStringsWithScan, Toast.LENGTH_SHORT).show();
            }
            if (numberOfEqualStringsWithScan == 0) {
                beep1("notfound");
                if (TEST_SWITCH)
                    Toast.makeText(this, "'" + scannedString + "' 0 found", Toast.LENGTH_SHORT).show();
            } else {
                beep1("found");
                if (TEST_SWITCH)
                    Toast.makeText(this, "'" + scannedString + "' " + numberOfEqualStringsWithScan + " x", Toast.LENGTH_SHORT).show();
            }
            // datastringNumber 1 matches indexOfFirstFoundScannedString, the hit the dialog opens
            // on.
            datastringNumber = 1;
            if (numberOfEqualStringsWithScan > 0 && numberOfEqualStringsWithScan <= numberOfItems)
                dialog_selected_details(indexOfFirstFoundScannedString, numberOfEqualStringsWithScan);
        }
    }

    public static boolean PatlistAvailable() {
        return patlistExists;
    }

    //-----------------------------------------------------------------
    public static void clearDatalist() {
        // Spaces are the blank value the parser and the counters skip; the selection buffer is
        // zeroed.
        for (int i = 0; i < 666000; i++) datalistArray[i] = 0x20; // ' '
        for (int i = 0; i < 30; i++) selectedPatientByteArray_30[i] = 0;
    }

    //-----------------------------------------------------------------
    //boolean filtermode: see itemShallBeUsed(); true: only usable items, false: all items
    public static int StringFoundInList(int itemNum, String scannedString, int[] searchSequence, boolean filtermode) {
        // Counts prefix matches of scannedString, ignoring case: each cell is trimmed and cut to
        // the scan length before comparing, so "may" matches "Mayer" while "Mayers" does not.
        // Columns are visited in searchSequence order and items in display order, so the first
        // recorded hit lies in the most preferred column. Returns the total count, an item
        // counting once for each matching column.
        int i, j, k, columns, d;
        char[] searchString;
        String str1;

        // The fixed layout holds at most 2000 items.
        if (itemNum > 2000) itemNum = 2000;

        d = scannedString.length();
        if (d == 0) return 0;

        searchString = new char[d];
        for (i = 0; i < d; i++) searchString[i] = scannedString.charAt(i);

        indexOfFirstFoundScannedString = 0;

        // With no count yet, the items are counted and the display order reset before searching.
        if (numberOfItems == 0) {
            numberOfItems = calculateNumberOfDatalistItems();
            numberOfUsableItems = numberOfItems;
            SetUnsorted_idx();
        }

        columns = 10;
        // Only used columns are searched; 10 when the column count is unknown.
        if (anzahlspalten > 0 && anzahlspalten < columns) columns = anzahlspalten;

        j = 0;
        for (i = 0; i < columns; i++) {
            for (k = 0; k < itemNum; k++) {
                int idx = datlist_indx[k];
                if (!filtermode || itemShallBeUsed(idx)) {
                    str1 = getDatalistColumnString_OEM850(idx + 1, searchSequence[i] - 1).trim();
                    // Cutting the cell to the scan length turns the equality test into a prefix
                    // test.
                    if (str1.length() > d) str1 = str1.substring(0, d);
                    if (scannedString.equalsIgnoreCase(str1)) {
                        // Only the first hit sets the fields the dialog opens with.
                        if (++j == 1) {
                            selectedPatstr_A = scannedString;
                            selectedPatientNumber = idx + 1;
                            indexOfFirstFoundScannedString = idx;
                            columnOfFoundScannedString = searchSequence[i];
                        }
                    }
                }
            }
        }
        return j;   // returns the number of found strings in the whole list !!
    }


    //-----------------------------------------------------------------
    // functions as the above one, but searchs only for the string number (counted from top) occurrenceOfEqualStrings .
    public static int StringFoundInList_index(int itemNum, String scannedString, int occurrenceOfEqualStrings, int[] searchSequence, boolean filtermode) {
        // Finds the occurrence-th hit (1-based) in the same order as StringFoundInList, so the
        // arrows can step hit by hit; returns its item number, or -1. The column and item fields
        // are updated at every hit passed, ending at the returned one.
        int i, j, k, columns, d;

        String str1;

        if (itemNum > 2000) itemNum = 2000;

        d = scannedString.length();
        if (d == 0) return -1;

        char[] searchString = new char[d];
        for (i = 0; i < d; i++) searchString[i] = scannedString.charAt(i);

        columns = 10;
        if (anzahlspalten > 0 && anzahlspalten < columns) columns = anzahlspalten;
        j = 0;
        for (i = 0; i < columns; i++) {
            for (k = 0; k < itemNum; k++) {
                int idx = datlist_indx[k];
                if (!filtermode || itemShallBeUsed(idx)) {
                    str1 = getDatalistColumnString_OEM850(idx + 1, searchSequence[i] - 1).trim();
                    if (str1.length() > d) str1 = str1.substring(0, d);
                    if (scannedString.equalsIgnoreCase(str1)) {
                        columnOfFoundScannedString = searchSequence[i];
                        selectedPatstr_A = scannedString;
                        selectedPatientNumber = idx + 1;
                        j++;
                        if (j == occurrenceOfEqualStrings)
                            return idx;
                    }
                }
            }
        }

        return -1;
    }

    //-----------------------------------------------------------------
    public static void filterDefaultAuthor(int itemNum, String defltAuthorString, int authorColumn) {
        // Sets authorActive for each of the first itemNum items in display order by comparing its
        // trimmed author cell with the given name, ignoring case. An empty name, author column 0
        // or a column above 10 leave all flags unchanged.
        int i, j;

        if (authorColumn == 0 || authorColumn > 10) return;

        if (itemNum > 2000) itemNum = 2000;

        for (i = 0; i < itemNum; i++) {
            if (defltAuthorString.length() > 0) {
                j = datlist_indx[i];
                if (defltAuthorString.equalsIgnoreCase(getDatalistColumnString_OEM850(j + 1, authorColumn - 1).trim()))    //     d.h. +1  wegen Titlezeile!
                    authorActive[j] = true;
                else authorActive[j] = false;
            }
        }
    }

    //-----------------------------------------------------------------
    // see also:   processDatalist
    public static void filterABC(String abcString, int showcolA) {
        // Search filter: an item passes when the first characters of its column showcolA, as many
        // as the search text has and at most 30, equal the text ignoring case after trimming.
        // Empty text or column 0 lets every item pass.
        int i, item_nr;
        int len = abcString.length();

        if (len == 0 || abcString.equals("") || showcolA == 0) {
            for (i = 0; i < numberOfItems; i++) abcSelected[i] = true;
            return;
        }

        for (i = 0; i < numberOfItems; i++) {
            item_nr = i + 1;        // +1 wegen Titlezeile
            if (abcString.equalsIgnoreCase(getDatalistColumnString_OEM850_certain_length(item_nr, showcolA - 1, abcString.length())))
                abcSelected[i] = true;
            else abcSelected[i] = false;
        }
        return;
    }

    //-----------------------------------------------------------------
    // TAKT:
    @Override
    public void meinTakt6() {
        // Callback of CounterListener6; all work runs on the UI thread. A changed search text is
        // filtered and redrawn; otherwise a pending write_list causes one redraw and is cleared.
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if (edittxtSearch != null) abcString = edittxtSearch.getText().toString();
                if (!(abcString_old).equals(abcString)) {
                    abcString_old = abcString;
                    filterABC(abcString, showcolumnA);
                    ausgabeDatenliste();
                } else if (write_list) {
                    write_list = false;
                    ausgabeDatenliste();
                }
            }
        });
    }
    //--------------------------------------------------------------------------------------------------------

    void setTextSize_10items() {
        // The title is 1.2 times the field size in integer arithmetic: size 21 gives 25.
        titletext1.setTextSize(textsize_variabel * 12 / 10);
        txt0.setTextSize(textsize_variabel);
        txt1.setTextSize(textsize_variabel);
        txt2.setTextSize(textsize_variabel);
        txt3.setTextSize(textsize_variabel);
        txt4.setTextSize(textsize_variabel);
        txt5.setTextSize(textsize_variabel);
        txt6.setTextSize(textsize_variabel);
        txt7.setTextSize(textsize_variabel);
        txt8.setTextSize(textsize_variabel);
        txt9.setTextSize(textsize_variabel);
        btn13.setTextSize(textsize_variabel);
    }

    //--------------------------------------------------------------------------------------------------------
    void dialogtext_10items(int item, int usableItems) {
        // Fills the ten detail fields with the item's columns, highlights the column of the scan
        // hit (or showcolumnA when there is none) and sets arrow visibility. Does nothing before
        // dialog_selected_details has bound the fields.
        int k;
        String str1;

        if (txt0 == null) return;

        for (k = 0; k < 10; k++) {
            copyDatalistColumn_30(item, k);
            try {
                str1 = new String(selectedPatientByteArray_30, "Cp850").trim();
            } catch (
                    Exception c) {
                c.printStackTrace();
                str1 = "";
            }
            // In test mode an empty shown column gets a placeholder text.
            if (TEST_SWITCH) {
                if (showcolumnA == k + 1 && str1.length() == 0) str1 = "EINTRAG FEHLT";
            }
            switch (k) {
                case 0:
                    txt0.setText(str1);
                    break;
                case 1:
                    txt1.setText(str1);
                    break;
                case 2:
                    txt2.setText(str1);
                    break;
                case 3:
                    txt3.setText(str1);
                    break;
                case 4:
                    txt4.setText(str1);
                    break;
                case 5:
                    txt5.setText(str1);
                    break;
                case 6:
                    txt6.setText(str1);
                    break;
                case 7:
                    txt7.setText(str1);
                    break;
                case 8:
                    txt8.setText(str1);
                    break;
                case 9:
                    txt9.setText(str1);
                    break;
                default:
                    break;
            }
        }


        txt0.setTextColor(Color.BLACK);
        txt1.setTextColor(Color.BLACK);
        txt2.setTextColor(Color.BLACK);
        txt3.setTextColor(Color.BLACK);
        txt4.setTextColor(Color.BLACK);
        txt5.setTextColor(Color.BLACK);
        txt6.setTextColor(Color.BLACK);
        txt7.setTextColor(Color.BLACK);
        txt8.setTextColor(Color.BLACK);
        txt9.setTextColor(Color.BLACK);
        // k is 1-based, so column k colors field txt(k-1).
        k = columnOfFoundScannedString;
        if (k <= 0) k = showcolumnA;
        String colorStr = "#33b5ef";
        // Test mode colors a scan hit differently from a plain selection.
        if (TEST_SWITCH && columnOfFoundScannedString > 0) colorStr = "#ff00ff";
        switch (k) {
            case 1:
                txt0.setTextColor(Color.parseColor(colorStr));
                break;
            case 2:
                txt1.setTextColor(Color.parseColor(colorStr));
                break;
            case 3:
                txt2.setTextColor(Color.parseColor(colorStr));
                break;
            case 4:
                txt3.setTextColor(Color.parseColor(colorStr));
                break;
            case 5:
                txt4.setTextColor(Color.parseColor(colorStr));
                break;
            case 6:
                txt5.setTextColor(Color.parseColor(colorStr));
                break;
            case 7:
                txt6.setTextColor(Color.parseColor(colorStr));
                break;
            case 8:
                txt7.setTextColor(Color.parseColor(colorStr));
                break;
            case 9:
                txt8.setTextColor(Color.parseColor(colorStr));
                break;
            case 10:
                txt9.setTextColor(Color.parseColor(colorStr));
                break;
            default:
                break;
        }

        btn13.setText(R.string.ok);
        btn13.setTextColor(Color.BLACK);

        // With several usable items at most one arrow is hidden and the opposite flag is cleared;
        // a single usable item hides both arrows.
        if (usableItems > 1) {
            if (grayout_button10) { // gray-out button-arrow-left
                btn10.setVisibility(View.INVISIBLE);
                grayout_button11 = false;
                btn11.setVisibility(View.VISIBLE);
            } else
                btn10.setVisibility(View.VISIBLE);

            if (grayout_button11) {
                btn11.setVisibility(View.INVISIBLE);
                grayout_button10 = false;
                btn10.setVisibility(View.VISIBLE);
            } else
                btn11.setVisibility(View.VISIBLE);
        } else {
            btn10.setVisibility(View.INVISIBLE);
            btn11.setVisibility(View.INVISIBLE);
        }
        setTextSize_10items();

    }


    //--------------------------------------------------------------------------------------------------------
    // this function needs to know the uncategorised number of selected item
    void copy10DatalistContentsIntoDictation(int i) {
        // Copies the ten columns of item i (item number, not visible position) into the dictation,
        // each trimmed; a failed decode leaves that column unset.
        if (dictate2 != null) {
            copyDatalistColumn_30(i, 0);
            try {
                dictate2.setListColumnContent(0, new String(selectedPatientByteArray_30, "Cp850").trim());
            } catch (
                    Exception c) {
                c.printStackTrace();
            }
            copyDatalistColumn_30(i, 1);
            try {
                dictate2.setListColumnContent(1, new String(selectedPatientByteArray_30, "Cp850").trim());
            } catch (
                    Exception c) {
                c.printStackTrace();
            }
            copyDatalistColumn_30(i, 2);
            try {
                dictate2.setListColumnContent(2, new String(selectedPatientByteArray_30, "Cp850").trim());
            } catch (
                    Exception c) {
                c.printStackTrace();
            }
            copyDatalistColumn_30(i, 3);
            try {
                dictate2.setListColumnContent(3, new String(selectedPatientByteArray_30, "Cp850").trim());
            } catch (
                    Exception c) {
                c.printStackTrace();
            }
            copyDatalistColumn_30(i, 4);
            try {
                dictate2.setListColumnContent(4, new String(selectedPatientByteArray_30, "Cp850").trim());
            } catch (
                    Exception c) {
                c.printStackTrace();
            }
            copyDatalistColumn_30(i, 5);
            try {
                dictate2.setListColumnContent(5, new String(selectedPatientByteArray_30, "Cp850").trim());
            } catch (
                    Exception c) {
                c.printStackTrace();
            }
            copyDatalistColumn_30(i, 6);
            try {
                dictate2.setListColumnContent(6, new String(selectedPatientByteArray_30, "Cp850").trim());
            } catch (
                    Exception c) {
                c.printStackTrace();
            }
            copyDatalistColumn_30(i, 7);
            try {
                dictate2.setListColumnContent(7, new String(selectedPatientByteArray_30, "Cp850").trim());
            } catch (
                    Exception c) {
                c.printStackTrace();
            }
            copyDatalistColumn_30(i, 8);
            try {
                dictate2.setListColumnContent(8, new String(selectedPatientByteArray_30, "Cp850").trim());
            } catch (
                    Exception c) {
                c.printStackTrace();
            }
            copyDatalistColumn_30(i, 9);
            try {
                dictate2.setListColumnContent(9, new String(selectedPatientByteArray_30, "Cp850").trim());
            } catch (
                    Exception c) {
                c.printStackTrace();
            }
        }
    }

    void copy10DatalistUsagesIntoDictation() {
        if (dictate2 != null) {
            int i;
            for (i = 0; i < 10; i++) {
                dictate2.setListColumnUsage(i, getDatalistColumnString_OEM850(0, i).trim());
            }
        }
    }

    //--------------------------------------------------------------------------------------------------------
    String changedTitle() {
        // Test mode shows the 1-based visible position and the first one or two column titles; an
        // item that is not visible shows position 0.
        int x;
        String str1, str2 = "";
        if (TEST_SWITCH) {
            if (anzahlspalten > 0) str1 = getDatalistColumnString_OEM850(0, 0).trim();
            else str1 = "";
            x = anzahlspalten;
            if (x > 1) str1 += "-" + getDatalistColumnString_OEM850(0, 1).trim();
            str2 = getLinenumberOfVisiblelist(index2) + 1 + " " + str1;
        } else str2 = getResources().getString(R.string.const_datalist_itemdetails);
        return str2;
    }

    //--------------------------------------------------------------------------------------------------------
    // get the uncategorized line-number of an datalist-item (e.g. patient etc.)
    // call this function only in "dialog_selected_details(..)" !!!!!
    int searchPreviousItemFiltered(int now, int max) {
        // Finds now in display order and returns the nearest earlier item that passes the filters;
        // returns now itself when there is none, which the caller uses to hide the left arrow.
        int i, j;
        for (i = 0; i < max; i++) if (datlist_indx[i] == now) break;
        j = i - 1;
        for (; j >= 0; j--) if (j >= 0) if (itemShallBeUsed(datlist_indx[j])) return datlist_indx[j];
        return now;
    }

    //--------------------------------------------------------------------------------------------------------
    int searchNextItemFiltered(int now, int max) {
        // Mirror of searchPreviousItemFiltered towards later items; returning now means no later
        // visible item exists.
        int i, j;
        for (i = 0; i < max; i++) if (datlist_indx[i] == now) break;
        j = i + 1;
        for (; j < max; j++) if (itemShallBeUsed(datlist_indx[j])) return datlist_indx[j];
        return now;
    }

    //--------------------------------------------------------------------------------------------------------
    void dialog_selected_details(int pos, int items) {

        // Opens the details dialog for item pos. The arrows step through scan hits when the last
        // scan found several, otherwise through the filtered list; with exactly one hit they leave
        // the item unchanged. OK copies the item into the dictation, marks it done and leaves the
        // activity, or with no dictation only marks it and closes the dialog.
        index2 = pos;
        numberOfItemsToSwitch2 = items;

        //--------------- CONTENTS ---------------------------------------------------------------------------
        AlertDialog.Builder alertbox = new AlertDialog.Builder(this);
        final AlertDialog alertDialog = alertbox.create();
        LayoutInflater inflater = LayoutInflater.from(this);
        View dialogView = inflater.inflate(R.layout.selected_details_dialog2, null);
        titletext1 = dialogView.findViewById(R.id.dialogTitle2);

        titleimage1 = dialogView.findViewById(R.id.dialogImage2);
        // The title icon shows whether the item is already marked done.
        if (checkMark[index2]) {
            titleimage1.setVisibility(View.VISIBLE);
            titleimage1.setImageDrawable(getResources().getDrawable(R.drawable.data_list_icon_checked_gray));
        } else {
            titleimage1.setVisibility(View.INVISIBLE);
        }
        titletext1.setTypeface(Typeface.createFromAsset(getAssets(), "fonts/CentraleSans-Book.ttf"));
        titletext1.setText(changedTitle());
        titletext1.setTextColor(Color.parseColor("#33b5ef"));

        View trennlinie = dialogView.findViewById(R.id.trennlinie2);
        trennlinie.setBackgroundColor(Color.parseColor("#33b5ef"));

        txt0 = dialogView.findViewById(R.id.datalist_details_txt0);
        txt1 = dialogView.findViewById(R.id.datalist_details_txt1);
        txt2 = dialogView.findViewById(R.id.datalist_details_txt2);
        txt3 = dialogView.findViewById(R.id.datalist_details_txt3);
        txt4 = dialogView.findViewById(R.id.datalist_details_txt4);
        txt5 = dialogView.findViewById(R.id.datalist_details_txt5);
        txt6 = dialogView.findViewById(R.id.datalist_details_txt6);
        txt7 = dialogView.findViewById(R.id.datalist_details_txt7);
        txt8 = dialogView.findViewById(R.id.datalist_details_txt8);
        txt9 = dialogView.findViewById(R.id.datalist_details_txt9);

        txt0.setTypeface(Typeface.createFromAsset(getAssets(), "fonts/CentraleSans-Book.ttf"));
        txt1.setTypeface(Typeface.createFromAsset(getAssets(), "fonts/CentraleSans-Book.ttf"));
        txt2.setTypeface(Typeface.createFromAsset(getAssets(), "fonts/CentraleSans-Book.ttf"));
        txt3.setTypeface(Typeface.createFromAsset(getAssets(), "fonts/CentraleSans-Book.ttf"));
        txt4.setTypeface(Typeface.createFromAsset(getAssets(), "fonts/CentraleSans-Book.ttf"));
        txt5.setTypeface(Typeface.createFromAsset(getAssets(), "fonts/CentraleSans-Book.ttf"));
        txt6.setTypeface(Typeface.createFromAsset(getAssets(), "fonts/CentraleSans-Book.ttf"));
        txt7.setTypeface(Typeface.createFromAsset(getAssets(), "fonts/CentraleSans-Book.ttf"));
        txt8.setTypeface(Typeface.createFromAsset(getAssets(), "fonts/CentraleSans-Book.ttf"));
        txt9.setTypeface(Typeface.createFromAsset(getAssets(), "fonts/CentraleSans-Book.ttf"));


        btn10 = dialogView.findViewById(R.id.datalist_details_LEFT_ARROW);
        btn10.setOnClickListener(new View.OnClickListener() {    // previous
            public void onClick(View view) {
                // Several hits: step back one hit, the left arrow hiding at the first; no scan:
                // step to the previous visible item; exactly one hit: stay.
                if (numberOfEqualStringsWithScan > 1 && numberOfEqualStringsWithScan <= numberOfItems) {

                    if (datastringNumber > 1) datastringNumber--;
                    int result = StringFoundInList_index(numberOfItems, scannedString, datastringNumber, searchSequence, filtermode);
                    if (result >= 0) index2 = result;
                    if (datastringNumber == 1) grayout_button10 = true;     // gray-out button-arrow-left
                    grayout_button11 = false;
                } else {
                    if (numberOfEqualStringsWithScan == 0) {
                        index2 = searchPreviousItemFiltered(index2, numberOfItems);
                        // Getting the same item back from a second call means no earlier visible
                        // item exists.
                        if (index2 == searchPreviousItemFiltered(index2, numberOfItems)) grayout_button10 = true;
                        grayout_button11 = false;
                    }
                }
                titletext1.setText(changedTitle());
                if (checkMark[index2]) {
                    titleimage1.setImageDrawable(getResources().getDrawable(R.drawable.data_list_icon_checked_gray));
                    titleimage1.setVisibility(View.VISIBLE);
                } else titleimage1.setVisibility(View.INVISIBLE);
                dialogtext_10items(index2, numberOfItemsToSwitch2);
            }
        });

        btn11 = dialogView.findViewById(R.id.datalist_details_RIGHT_ARROW);
        btn11.setOnClickListener(new View.OnClickListener() {      // next
            public void onClick(View v) {

                // Several hits: advance one hit, the right arrow hiding at the last; no scan: next
                // visible item.
                if (numberOfEqualStringsWithScan > 1 && numberOfEqualStringsWithScan <= numberOfItems) {
                    if (datastringNumber < numberOfEqualStringsWithScan) datastringNumber++;
                    int result = StringFoundInList_index(numberOfItems, scannedString, datastringNumber, searchSequence, filtermode);
                    if (result >= 0) index2 = result;
                    if (datastringNumber == numberOfEqualStringsWithScan)
                        grayout_button11 = true;    // gray-out button-arrow-right
                    grayout_button10 = false;
                } else {
                    if (numberOfEqualStringsWithScan == 0) {
                        index2 = searchNextItemFiltered(index2, numberOfItems);
                        // Getting the same item back from a second call means no later visible
                        // item exists.
                        if (index2 == searchNextItemFiltered(index2, numberOfItems)) grayout_button11 = true;
                        grayout_button10 = false;
                    }
                }
                titletext1.setText(changedTitle());
                if (checkMark[index2]) {
                    titleimage1.setImageDrawable(getResources().getDrawable(R.drawable.data_list_icon_checked_gray));
                    titleimage1.setVisibility(View.VISIBLE);
                } else titleimage1.setVisibility(View.INVISIBLE);
                dialogtext_10items(index2, numberOfItemsToSwitch2);
            }
        });


        //---------------- OK-Button ---------------------------------------------------------------------------
        btn13 = (Button) dialogView.findViewById(R.id.datalist_details_ACCEPT);

        btn13.setOnClickListener(new Button.OnClickListener() {
            @Override
            public void onClick(View view) {
                // A text size changed with the volume keys is saved when the dialog is confirmed.
                if (textsize_changed) {
                    textsize_changed = false;
                    setDatlistTextsize(MandatoryDatalistActivity.this, textsize_variabel);
                }
                if (dictate2 == null) {
                    Toast.makeText(MandatoryDatalistActivity.this, "dictate not passed", Toast.LENGTH_SHORT).show();
                    // Without a dictation only the mark is set and the dialog closed; the activity
                    // stays open.
                    if (!checkMark[index2]) {
                        checkMark[index2] = true;
                        storeCheckMarks();
                    }
                    alertDialog.dismiss();
                    write_list = true;
                } else {
                    copy10DatalistUsagesIntoDictation();
                    copy10DatalistContentsIntoDictation(index2);

                    // The dictation is saved only when it already has an id; the result intent
                    // carries it back either way.
                    if (dictate2.getId() != null) Dictations.getInstance(MandatoryDatalistActivity.this).saveDictation(dictate2);
                    setResult(Activity.RESULT_OK, new Intent().putExtra(Dictation.class.getName(), dictate2));
                    // Marks the item done and saves all marks at once.
                    if (!checkMark[index2]) {
                        checkMark[index2] = true;
                        storeCheckMarks();
                    }
                    DictationActivity.forcedConfirmed = true;
                    // In test mode outside the mandatory flow the activity stays open and the list
                    // is rebuilt.
                    if (TEST_SWITCH && !DictationActivity.isInMandatoryActivity) {
                        write_list = true;          // re-build the list (e.g. scroll to beginning)
                        Toast.makeText(MandatoryDatalistActivity.this, "manuell back", Toast.LENGTH_SHORT).show();
                    } else MandatoryDatalistActivity.this.onBackPressed();
                }
            }
        });
        btn13.setTypeface(Typeface.createFromAsset(getAssets(), "fonts/CentraleSans-Book.ttf"));
        //---------------- OK-Button ---------------------------------------------------------------------------

        setTextSize_10items();
        // The fields are filled before the dialog is shown; later arrow presses refill them in
        // place.
        dialogtext_10items(index2, numberOfItemsToSwitch2);

        alertbox.setView(dialogView);

        //--------------------------------------------------------------------------------------------------------
        // key handling of the dialog with the 10 datafields of 1 item:
        DialogInterface.OnKeyListener keylistener = new DialogInterface.OnKeyListener() {
            @Override
            public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {

                // Long presses and key repeats are consumed without action; the listener returns
                // true for every key, so the dialog's default key handling does not run and back
                // is handled here.
                if ((event.getFlags() & KeyEvent.FLAG_LONG_PRESS) == 0) {
                    if (event.getRepeatCount() > 0) return true;
                    if (event.getAction() == KeyEvent.ACTION_DOWN) {

                        if (keyCode == KeyEvent.KEYCODE_BACK) {
                            dialog.dismiss();
                            if (textsize_changed) {
                                textsize_changed = false;
                                setDatlistTextsize(MandatoryDatalistActivity.this, textsize_variabel);
                            }

                        }
                        // In test mode the volume keys change the text size between 10 and 25.
                        if (keyCode == KeyEvent.KEYCODE_VOLUME_UP && TEST_SWITCH) {
                            if (textsize_variabel < 25) {
                                textsize_variabel++;
                                textsize_changed = true;
                                setTextSize_10items();

                            }
                        } else if (keyCode == KeyEvent.KEYCODE_VOLUME_DOWN && TEST_SWITCH) {
                            if (textsize_variabel > 10) {
                                textsize_variabel--;
                                textsize_changed = true;
                                setTextSize_10items();
                            }
                        } else if (keyCode == KeyEvent.KEYCODE_F5) {

                            // set up the arrow buttons for a NEW barcode scan:
                            grayout_button10 = true;        // only in this mode arrow-buttons grayed for the beginning
                            grayout_button11 = false;
                            dialog.dismiss();

                            Intent intent = new Intent(MandatoryDatalistActivity.this, ActivityCapture.class);
                            startActivityForResult(intent, 0);

                        }
                        // In test mode the OK button shows the current size whenever it differs
                        // from 21.
                        if (TEST_SWITCH) {
                            if (textsize_variabel == 21)
                                btn13.setText(R.string.ok);
                            else
                                btn13.setText("" + textsize_variabel);
                        }
                    }
                }
                return true;
            }
        };

        alertDialog.setView(dialogView);
        alertDialog.setOnKeyListener(keylistener);
        alertDialog.show();
    } // selected_details


    private boolean getRestoreCheckmarks(Context context) {
        return globsettings.getRestoreCheckmarks();
    }

    /**
     * Saves only when the value changes.
     */
    private void setRestoreCheckmarks(Context context, boolean value) {
        if (value != globsettings.getRestoreCheckmarks()) {
            globsettings.setRestoreCheckmarks(value);
            Settings.getSettings(context).getGlobalSettingsDAO().saveGlobalSettings(globsettings);
        }
    }

    private int getLockedSettings(Context context) {
        return globsettings.getLockedSettings();
    }

    private int getLockedSettings2(Context context) {
        return globsettings.getLockedSettings2();
    }


    //-----------------------------------------------------------------
    boolean ReadLockFlag(int flagnumber0_to_XX) {
        // Lock flags 0 to 30 are bits of the first lock word and flags 31 to 61 bits 0 to 30 of
        // the second; example: flag 33 tests bit 2 of the second word. Numbers above 62 read as
        // unlocked.
        if (flagnumber0_to_XX > 62)
            return false;

        // use 31 bits of integer:
        if (flagnumber0_to_XX >= 31) {
            if ((getLockedSettings2(this) & (1 << (flagnumber0_to_XX - 31))) > 0) return true;
            else return false;

        } else {
            if ((getLockedSettings(this) & (1 << flagnumber0_to_XX)) > 0) return true;
            else return false;
        }
    }


    //--------------------------------------------------------------------------------------------------------
    public boolean onKeyDown(int keyCode, KeyEvent event) {

        // Starts a barcode scan with volume down on devices where JWD_Device() is false and with
        // F5 where it is true; volume down is consumed in both cases.
        switch (keyCode) {
            case KeyEvent.KEYCODE_VOLUME_DOWN:
                if (!PhilipsTabHost.JWD_Device()) {
                    // start a barcode scan:
                    grayout_button10 = true;            // only in this mode arrow-buttons grayed for the beginning
                    grayout_button11 = false;
                    Intent intent = new Intent(this, ActivityCapture.class);
                    startActivityForResult(intent, 0);
                }
                return true;

            case KeyEvent.KEYCODE_F5:
                if (PhilipsTabHost.JWD_Device()) {
                    // start a barcode scan:
                    grayout_button10 = true;            // only in this mode arrow-buttons grayed for the beginning
                    grayout_button11 = false;
                    Intent intent = new Intent(this, ActivityCapture.class);
                    startActivityForResult(intent, 0);
                    return true;
                } else
                    return super.onKeyDown(keyCode, event);

            default:
                return super.onKeyDown(keyCode, event);
        }
    }

    // splits the CSV text in datalistArray into lines of 311 bytes with 10 columns of 31 bytes each
    // ORDER: title1 - title2, item1 - item2 etc.
    public static int expandListArray() {

        int l, k, rows, copy_idx, str_idx, quotation_flag;
        char c;

        int hashstart = (calculateNumberOfDatalistItems() + 1) * 311;   // Point directly at the first byte of hash-area
        // Room is needed for one extra slot after the last item line.
        if (hashstart + 311 > 666000) return 0;

        // Blanks the extra slot, which receives the last raw line.
        for (k = 0; k < 311; k++) datalistArray[hashstart + k] = 32;

        // skip trailing spaces and line ends:
        c = ' ';
        // Finds the last content byte, ignoring trailing spaces and line ends.
        for (l = 666000 - 1; l > 9; l--) {
            c = (char) datalistArray[l];
            if (c != ' ' && c != '\r' && c != '\n') break;
        }

        rows = 0;
        copy_idx = hashstart;

        // copies the complete datalistArray backwards into lines of 311 bytes, each terminated by CR
        for (; l > 1; l--) {
            c = (char) datalistArray[l];
            // Steps over up to two line-end bytes, a CR LF or LF CR pair, between lines.
            if (c == '\r' || c == '\n') {
                c = (char) datalistArray[--l];
                if (c == '\r' || c == '\n') {
                    c = (char) datalistArray[--l];
                }
            }

            //### COPY THE LINE TO BUFFER ################################

            // set row terminator:
            datalistArray[copy_idx + 310] = '\r';
            // Copies the line right to left into bytes 309 down to 1 of the slot, stopping at the
            // previous line end.
            for (k = 309; k > 0; k--) {
                datalistArray[copy_idx + k] = (byte) c;
                if (l == 0) break;
                if (l > 0) l--;
                c = (char) datalistArray[l];
                if (c == '\r' || c == '\n') break;
            }
            rows++;
            // Slot 1 is the lowest target, so slot 0 is free for the title once the lines are
            // parsed.
            if (copy_idx <= 311) break;       // first line of listing reached
            copy_idx = copy_idx - 311;
            for (k = 0; k < 311; k++) datalistArray[copy_idx + k] = 32;
        }
        // ### END OF LINES-COPYING ###################################

        //### SPLIT ALL LINES INTO COLUMNS ###
        str_idx = 311;
        quotation_flag = 0;
        // Line L's columns are built from the raw copy one slot higher.
        for (int linecounter = 0; linecounter < rows; linecounter++) {
            copy_idx = linecounter * 311;

            //set spaces:
            for (k = 0; k < 311; k++) datalistArray[copy_idx + k] = 32;

            // skip leading spaces:
            for (k = 0; k < 311; k++) {
                // Skips the padding of the right-aligned raw line to reach its first character.
                c = (char) datalistArray[str_idx + k];
                if (c != ' ') break;
            }
            int pos = str_idx + k;
            int next;

            // Columns 0 to 9 ......
            for (int col = 0; col < 10; col++) {
                // x counts double quotes met in this column; quotation_flag 1 means a comma or
                // semicolon ends the column, 0 means the parser is inside quotes.
                int x = 0;        // number of double quotes in the column
                k = 0;
                while (true) {
                    if (k >= 31) {
                        next = pos;
                        break;
                    }
                    next = pos + 1;
                    c = (char) datalistArray[pos];
                    if (x == 0) quotation_flag = 1;
                    // A quote followed by a separator closes the quoted text and enables
                    // separators again.
                    if (c == '"') {
                        x++;
                        quotation_flag = 0;
                    }
                    char x2 = (char) datalistArray[next];
                    if (c == '"' && (x2 == ';' || x2 == ',')) quotation_flag = 1;
                    if (((c == ',') && (quotation_flag == 1))
                            || ((c == ';') && (quotation_flag == 1))
                            || (c == '\r')
                            || (c == '\n')) break;
                    // Quotes are dropped: an opening quote is replaced by the character after it,
                    // and a quote before a separator or line end is skipped. Example: "s,t",u
                    // yields the columns s,t and u.
                    if ((c == '"') && (x == 1) && (x2 != ',') && (x2 != ';')) {
                        // opening double quote: take the following character
                        datalistArray[copy_idx + k] = (byte) x2;
                        next++;
                    } else if ((c != '"') || ((x2 != ',') && (x2 != ';') && (x2 != '\r') && (x2 != '\n'))) {
                        datalistArray[copy_idx + k] = (byte) c;
                    }
                    k++;
                    pos = next;
                }

                // skip the rest of an overlong column:
                if (k >= 31 && (c != '\r') && (c != '\n')) {
                    // A column over 31 characters is cut and the rest skipped up to the next
                    // separator or line end, reading at most 311 bytes.
                    int skipped = 0;
                    while (skipped < 311 && (c != ';') && (c != ',') && (c != '\r') && (c != '\n')) {
                        c = (char) datalistArray[next];
                        skipped++;
                        next++;
                    }
                }
                pos = next;

                // A line end stops the column loop; the LF written into byte 30 of the column
                // where the line ended, or of column 9, marks the end of the line in the layout.
                if ((c == '\r') || (c == '\n'))
                    col = 10;       // end of line: no further columns
                if (col >= 9) datalistArray[copy_idx + 30] = (byte) '\n';
                copy_idx += 31;
            }
            str_idx += 311;
        }


        // Blanks the extra slot again; its raw line has been parsed into the line below it.
        for (k = 0; k < 311; k++) datalistArray[hashstart + k] = 32;

        // rows includes the title, so item lines are 1 to rows-1.
        anzahlspalten = zaehleAnzahlSpalten(rows);

        return rows;
    }

    //------------------------------------------------------------------------------------------------------------------------
    void copyArray(int destination, String[] feldstring, int idx) {
        // Writes up to 30 characters at destination and a comma at destination+30, the fixed
        // separator position, whatever the text length.
        int i, k;
        k = feldstring[idx].length();
        for (i = 0; i < k; i++) {
            if (i == 30) break;
            datalistArray[destination + i] = (byte) feldstring[idx].charAt(i);
        }
        datalistArray[destination + 30] = ',';
    }

    //------------------------------------------------------------------------------------------------------------------------
    public static int copyArray2(int destination, String[] feldstring, int idx) {
        // Appends one CSV field: up to 30 bytes of the string's default-charset encoding plus a
        // comma, and returns the bytes written. Example: Graz writes 4 bytes and the comma and
        // returns 5.
        byte px[] = feldstring[idx].getBytes();
        int x = 0;
        int k = feldstring[idx].length();
        for (; x < k; x++) {
            if (x == 30) break;
            datalistArray[destination + x] = px[x];
        }
        datalistArray[destination + x++] = ',';
        return x;       // return nr of written datalistArray-items
    }

    //------------------------------------------------------------------------------------------------------------------------
    // order is "d1c1  d1c2...  d2c1  d2c2 ..."
    public static int copyArray4(int destination, String feldstring) {
        // Like copyArray2 for a single string, with the length cut to 30 first.
        byte px[] = feldstring.getBytes();
        int x = 0;
        int k = feldstring.length();
        if (k > 30) k = 30;
        for (; x < k; x++) {
            datalistArray[destination + x] = px[x];
        }
        datalistArray[destination + x++] = ',';
        return x;       // return nr of written datalistArray-items
    }

    //------------------------------------------------------------------------------------------------------------------------
    void feldwertzuweisungen_von_Testwertefeldern2() {
        // Writes the test list as CSV: a title line from TitleArray, then one line per index of
        // strfeld1 with the ten strfeld arrays as columns. The comma after the last field of each
        // line is replaced by CR and followed by LF.
        clearDatalist();
        int row = 0;

        int k, l, row_x;
        int cnt2 = 0;
        l = 0;
        // title line:  ---------------------------------------------------------------------------
        for (row_x = 0; row_x < 10; row_x++) {        // Spalten
            cnt2 = TitleArray[row_x].length();

            for (int i = 0; i < cnt2; i++) {
                datalistArray[l++] = (byte) TitleArray[row_x].charAt(i);
            }
            datalistArray[l++] = ',';
        }
        datalistArray[l - 1] = '\r';      // \r\n abschliessen
        datalistArray[l++] = '\n';

        numberOfItems = strfeld1.length;
        if (numberOfItems > 1999) numberOfItems = 1999;

        k = 0;        // processed items (not characters)
        while (k < numberOfItems) {        // row by row
            row = l;
            l += copyArray2(row, strfeld1, k);
            row = l;
            l += copyArray2(row, strfeld2, k);
            row = l;
            l += copyArray2(row, strfeld3, k);
            row = l;
            l += copyArray2(row, strfeld4, k);
            row = l;
            l += copyArray2(row, strfeld5, k);
            row = l;
            l += copyArray2(row, strfeld6, k);
            row = l;
            l += copyArray2(row, strfeld7, k);
            row = l;
            l += copyArray2(row, strfeld8, k);
            row = l;
            l += copyArray2(row, strfeld9, k);
            row = l;
            l += copyArray2(row, strfeld10, k);

            datalistArray[l - 1] = '\r';       // \r\n abschliessen
            datalistArray[l++] = '\n';          // use only row-end-chars

            k++;
        }
    }


    //------------------------------------------------------------------------------------------------------------------------
    void feldwertzuweisungen_von_Testwertefeldern3() {
        // Smaller variant: the first three titles and columns for two rows only.
        clearDatalist();
        int row = 0;

        int k, l, row_x;
        int cnt2 = 0;
        l = 0;
        // title line:  ---------------------------------------------------------------------------
        for (row_x = 0; row_x < 3; row_x++) {        // Spalten
            cnt2 = TitleArray[row_x].length();

            for (int i = 0; i < cnt2; i++) {
                datalistArray[l++] = (byte) TitleArray[row_x].charAt(i);
            }
            datalistArray[l++] = ',';
        }
        datalistArray[l - 1] = '\r';      // \r\n abschliessen
        datalistArray[l++] = '\n';

        numberOfItems = 2;

        k = 0;        // processed items (not characters)
        while (k < numberOfItems) {        // row by row
            row = l;
            l += copyArray2(row, strfeld1, k);
            row = l;
            l += copyArray2(row, strfeld2, k);
            row = l;
            l += copyArray2(row, strfeld3, k);

            datalistArray[l - 1] = '\r';       // \r\n abschliessen
            datalistArray[l++] = '\n';          // use only row-end-chars

            k++;
        }
    }

    //------------------------------------------------------------------------------------------------------------------------
    void feldwertzuweisungen_von_Testwertefeldern4() {
        // Generates 1000 rows of two columns whose texts name their own row and column, such as
        // 1.Zeile / Spalte 1; with the title this gives 1001 lines.
        clearDatalist();

        String str1;
        int l, row_x;
        int cnt2 = 0;
        l = 0;
        // title line:  ---------------------------------------------------------------------------
        for (row_x = 0; row_x < 2; row_x++) {        // title Spalten
            cnt2 = TitleArray[row_x].length();

            for (int ii = 0; ii < cnt2; ii++) {
                datalistArray[l++] = (byte) TitleArray[row_x].charAt(ii);
            }
            datalistArray[l++] = ',';
        }
        datalistArray[l - 1] = '\r';      // \r\n abschliessen
        datalistArray[l++] = '\n';

        numberOfItems = 1000;

        for (int zeile = 0; zeile < numberOfItems; zeile++) {
            str1 = zeile + 1 + ".Zeile / Spalte 1";
            l += copyArray4(l, str1);
            str1 = zeile + 1 + ".Zeile / Spalte 2";
            l += copyArray4(l, str1);

            datalistArray[l - 1] = '\r';       // \r\n abschliessen
            datalistArray[l++] = '\n';          // use only row-end-chars

        }
    }

    //------------------------------------------------------------------------------------------------------------------------
    void feldwertzuweisungen_fast_leer_3() {

        // Writes three CR-terminated lines of two columns each without LF, the first serving as
        // titles.
        clearDatalist();
        // 3 Values ---------------------------------------------------------------------------
        datalistArray[0] = 'A';
        datalistArray[1] = ',';
        datalistArray[2] = 'B';
        datalistArray[3] = '\r';
        datalistArray[4] = 'r';
        datalistArray[5] = ',';
        datalistArray[6] = 's';
        datalistArray[7] = '\r';
        datalistArray[8] = 'u';
        datalistArray[9] = ',';
        datalistArray[10] = 'v';
        datalistArray[11] = '\r';
    }

    /**
     * Writes three one-column lines ending in LF followed by CR; the parser treats each LF CR pair
     * as a single line break.
     */
    void feldwertzuweisungen_fast_leer_4() {

        clearDatalist();
        // no Values ---------------------------------------------------------------------------
        datalistArray[0] = 'A';
        datalistArray[1] = 'B';
        datalistArray[2] = '\n';
        datalistArray[3] = '\r';
        datalistArray[4] = 'g';
        datalistArray[5] = '\n';
        datalistArray[6] = '\r';
        datalistArray[7] = 'h';
        datalistArray[8] = '\n';
        datalistArray[9] = '\r';
    }

    /**
     * Writes lines with quotes: X"Y" becomes XY, and "s,t",u gives the columns s,t and u, keeping
     * the comma inside the quotes.
     */
    void feldwertzuweisungen_double_quotes() {
        clearDatalist();
        // Double Quotes -----------------------------------------------------------------------
        datalistArray[0] = 'X';
        datalistArray[1] = '"';

        datalistArray[2] = 'Y';
        datalistArray[3] = '"';

        datalistArray[4] = '\n';
        datalistArray[5] = '\r';

        datalistArray[6] = 'r';
        datalistArray[7] = '\n';
        datalistArray[8] = '\r';

        datalistArray[9] = '"';
        datalistArray[10] = 's';
        datalistArray[11] = ',';
        datalistArray[12] = 't';
        datalistArray[13] = '"';
        datalistArray[14] = ',';
        datalistArray[15] = 'u';

        datalistArray[16] = '\n';
        datalistArray[17] = '\r';

        datalistArray[18] = 'v';
        datalistArray[19] = '\n';
        datalistArray[20] = '\r';

    }

    //------------------------------------------------------------------------------------------------------------------------
    boolean feldwertzuweisungen_vom_file(String dateiname) {
        // Loads the named file from the app's external settings folder into the cleared array; a
        // single read fills at most the 666000 bytes of the array. Returns false with a toast when
        // the file is missing, and false on a read error.
        boolean fileExists = false;
        FileInputStream is3;

        File f = new File(this.getApplicationContext().getExternalFilesDir("settings"), dateiname);

        fileExists = f.exists();

        if (fileExists) {
            // clear the datalistArray:
            clearDatalist();

            try {
                is3 = new FileInputStream(f);
                is3.read(datalistArray);
                is3.close();

            } catch (FileNotFoundException e) {
                e.printStackTrace();
                return false;
            } catch (Exception c) {
                c.printStackTrace();
                return false;
            }
        } else {
            Toast.makeText(this, "Kein " + dateiname + " im Ordner !", Toast.LENGTH_SHORT).show();
            return false;
        }

        return true;
    }


    //------------------------------------------------------------------------------------------------------------------------
    String getDatalistFilename() {                  // returns the filename of the list e.g. 'datalist.csv'
        // Derives the cached file name from the stored list URL with URLUtil.guessFileName; empty
        // when no URL is stored.
        String filename = "";
        String datalistURL = globsettings.getDatalistURL();
        if (datalistURL.isEmpty()) {
            return filename;
        }
        filename = URLUtil.guessFileName(datalistURL, null, null);
        return filename;
    }

    //------------------------------------------------------------------------------------------------------------------------
    boolean feldwertzuweisungen_vom_cache() {
        // Loads the downloaded list from the cache directory under the name derived from the list
        // URL; returns as feldwertzuweisungen_vom_file does.
        boolean fileExists = false;
        FileInputStream is3;

        File f = new File(getCacheDir(), getDatalistFilename());

        fileExists = f.exists();
        if (fileExists) {
            // clear the datalistArray:
            clearDatalist();

            try {
                is3 = new FileInputStream(f);
                is3.read(datalistArray);
                is3.close();

            } catch (FileNotFoundException e) {
                e.printStackTrace();
                return false;
            } catch (Exception c) {
                c.printStackTrace();
                return false;
            }
        } else {
            Toast.makeText(this, "Kein " + "list.csv" + " im Cache !", Toast.LENGTH_SHORT).show();
            return false;
        }
        return true;
    }

    void deleteDatalistFileInFolder() {

        File f = new File(this.getApplicationContext().getExternalFilesDir("settings"), "datalist.csv");
        if (f.exists()) f.delete();
    }

    void deleteDatalistFileInCache() {
        File f = new File(getCacheDir(), "list.csv");
        if (f.exists()) f.delete();
    }

    //------------------------------------------------------------------------------------------------------------------------
    public static int calculateNumberOfDatalistItems() {       // searches for the NUMBER of included datalistItems

        // Counts items as line ends minus one for the title, capped at 2000. CR and LF are counted
        // separately and the larger count is used, so CRLF, LF-only and CR-only text count alike.
        // Example: T CR LF A CR LF B CR LF gives 3 and 3, hence 2 items.
        int j, k, nof_file_crlf, nof_file_lf;
        char c;

        // terminate the last line with CR LF, if this is missing:
        j = 666000 - 1;
        for (; j > 0; j--) {
            c = (char) datalistArray[j];
            if (c == ' ') continue;
            if ((c != '\r') && (c != '\n')) {
                // A last line without a line end gets CR LF appended after its last non-space
                // byte, if there is room.
                if (j < 666000 - 3) {
                    datalistArray[j + 1] = '\r';
                    datalistArray[j + 2] = '\n';
                }
                break;
            } else break;
        }

        // The count runs over the whole array, so any CR or LF left anywhere in it counts.
        nof_file_crlf = nof_file_lf = 0;
        for (j = 0; j < 666000; j++) {      // quasi the datalistArray
            c = (char) datalistArray[j];
            if (c == '\r') nof_file_crlf++;
            if (c == '\n') nof_file_lf++;
        }

        // Take the largest value of items (number of CRLF or LF, but scale it down with the titleline):
        if (nof_file_crlf > 0) nof_file_crlf--;
        if (nof_file_lf > 0) nof_file_lf--;
        if (nof_file_crlf > 2000) nof_file_crlf = 2000;
        if (nof_file_lf > 2000) nof_file_lf = 2000;

        if (nof_file_lf > nof_file_crlf) k = nof_file_lf;
        else k = nof_file_crlf;

        if (k > 0) return k;
        if (nof_file_crlf > 0) return nof_file_crlf;
        else return 0;
    }


    //-----------------------------------------------------------------
    // Vergleicht zwei Zeichenfolgen im Zeichenfeld
    // return value = 0: alle Zeichen gleich; value = 1 : erste Zeichenfolge kleiner; value = 2 : erste Zeichenfolge groesser
    static int StringCompare3(byte[] feld, int backtext, int spStrash, int search, int pruefzeichen) {
        // Compares pruefzeichen bytes of two cells starting at feld[backtext+spStrash] and
        // feld[backtext+search]: 0 equal, 1 first smaller, 2 first greater. A zero byte counts as
        // smaller, checked for the first cell before the second. Bytes above 127 become chars
        // above every ASCII char when cast, so they sort last; the comparison is case-sensitive.
        char zeichen1, zeichen2;
        int i;
        zeichen1 = ' ';
        zeichen2 = ' ';
        for (i = 0; i < pruefzeichen; i++) {
            zeichen1 = (char) feld[backtext + i + spStrash];
            zeichen2 = (char) feld[backtext + i + search];
            if (zeichen1 == 0) return 1;
            if (zeichen2 == 0) return 2;
            if (zeichen1 != zeichen2) break;        // ungleiche Zeichen gefunden
        }
        if (i == pruefzeichen) return 0;            // es wurde kein ungleiches Zeichen gefunden
        if (zeichen1 < zeichen2) return 1;
        return 2;
    }

    // ----------------------------------------------------------------
    // Sortiert die Indizes der Datenliste in datlist_indx[ ] nach der Spalte ab textbackbuffer
    public static int BubbleSort_idx(byte[] datalistArray_copy, int textbackbuffer, int items, int laengeAnmerkung, int pruefzeichen) {
        // Rebuilds datlist_indx as 0 to items-1, zeroes the rest, then orders it by the cell at
        // textbackbuffer + item*laengeAnmerkung using StringCompare3. Each pass moves the largest
        // remaining cell to the end; it stops after a pass without swaps or when no unsorted range
        // is left. Returns the swap total, or -1 with datlist_indx untouched when items is below 2
        // or above 2000 or a length is 0.
        int pegel, i, k, d, fertig, flag;

        if (items < 2) return -1;
        if (laengeAnmerkung == 0) return -1;
        if (pruefzeichen == 0) return -1;
        if (items > 2000) return -1;


        for (i = 0; i < items; i++) {
            datlist_indx[i] = i;
        }
        for (; i < 2000; i++) {
            datlist_indx[i] = 0;
        }

        k = items - 1;
        flag = 0;       // number of all swaps so far
        fertig = 0;
        do {
            for (i = 0; i < k; i++) {
                d = StringCompare3(datalistArray_copy, textbackbuffer, datlist_indx[i] * laengeAnmerkung, datlist_indx[i + 1] * laengeAnmerkung, pruefzeichen);

                if (d == 2) {    //vertausche mit zwischenspeicher
                    pegel = datlist_indx[i];
                    datlist_indx[i] = datlist_indx[i + 1];
                    datlist_indx[i + 1] = pegel;
                    flag++;
                }
            }
            // fertig holds the swap total before this pass, so equality means the pass swapped
            // nothing.
            if (fertig == flag) {       // no swap in this pass
                if (flag == 0) return 0;
                else return flag;
            }
            if (--k == 0) {
                if (flag == 0) return 0;
                else return flag;
            }
            fertig = flag;
        } while (true);
    }


    /**
     * Buffer filled by copyDatalistColumn_30 and decoded by the dialog and the dictation copy; it
     * is static and shared, so each cell has to be read before the next copy.
     */
    static byte[] selectedPatientByteArray_30 = new byte[30];

    //--------------------------------------------------------------------------------------------------------
    // number of used columns: the highest column with content in any item line
    static int zaehleAnzahlSpalten(int anzahlzeilen) {
        int x, k;

        if(anzahlzeilen == 1) return 0;
        for (x = 0; x < 10; x++)                          // von der letzten Spalte abwaerts ....
            for (k = 1; k < anzahlzeilen; k++)            // ... in allen Zeilen ....
                if (getDatalistColumnString_OEM850(k, 9-x).trim().length() > 0) {
                    return 10 - x;                    // ... die erste Spalte mit Inhalt liefern
                }
        return -1;
    }

    //--------------------------------------------------------------------------------------------------------
    static String getDatalistColumnString_OEM850_certain_length(int linenumber, int columnnumber, int len) {
        byte pxArray[] = new byte[30];
        int i;
        int zeiger;
        if (linenumber < 1 || linenumber > 2002 || columnnumber < 0 || columnnumber > 9) return "";  // only for normal linenumber
        if (len > 30) len = 30;
        for (i = 0; i < len; i++) {
            zeiger = linenumber * 311 + columnnumber * 31 + i;
            pxArray[i] = datalistArray[zeiger];
        }
        for (; i < 30; i++) pxArray[i] = 0;
        try {
            return new String(pxArray, "Cp850").trim();
        } catch (Exception e) {
            e.printStackTrace();
            return "";
        }
    }

    /////////////////////////////////////////////////////////////////////////////////////////////
    @Override
    protected void onResume() {
        // Re-syncs on return from another activity such as the author settings. In order: apply an
        // author chosen in AutorActivity, reload columns and count, open the details if
        // DictationActivity asked for a jump, restore marks and author filter, relax filters that
        // hide everything, then re-apply stored filters when they leave items visible. Redraws are
        // requested through write_list.
        super.onResume();

        if (checkIfSwitchedToDefaultAuthor) {
            checkIfSwitchedToDefaultAuthor = false;
            DefaultAuthorString = getDefaultAuthorName(this);
            if (DefaultAuthorString != null && !DefaultAuthorString.equals("")) {
                showOnlyDefaultAuthor = true;
                setPatlistAuthorFilter(this, showOnlyDefaultAuthor);
                write_list = true;
            }
        }
        specialColumns();

        numberOfItems = calculateNumberOfDatalistItems();

        // Takes the hit count from DictationActivity and the scan text from the dictation, then
        // opens the first hit.
        if (DictationActivity.jumpToPatlist) {
            DictationActivity.jumpToPatlist = false;
            numberOfEqualStringsWithScan = DictationActivity.numberOfEqualStrings;
            if (dictate2 != null) scannedString = dictate2.bcString;
            datastringNumber = 1;
            dialog_selected_details(indexOfFirstFoundScannedString, numberOfEqualStringsWithScan);
        }
        invalidateOptionsMenu();        // re-build the menu

        fetchCheckMarks();

        // check the visibility of user for authorfilter:
        if (authorFilterpossible() && showOnlyDefaultAuthor)
            filterDefaultAuthor(numberOfItems, DefaultAuthorString, authorColumn);
        setUsableItems();



        // In the mandatory flow an empty view is not accepted while items exist: the author filter
        // is dropped first and then the check-mark filter, neither change being saved.
        if (DictationActivity.isInMandatoryActivity && numberOfUsableItems == 0 && numberOfItems > 0) {
            // Forced Datalist is not empty, but all items are filtered out

            if (showOnlyDefaultAuthor) {
                initAuthorActive();
                showOnlyDefaultAuthor = false;
                setUsableItems();       // determine items to show AFTER re-init
                if (numberOfUsableItems > 0)
                    write_list = true;
                if (TEST_SWITCH) Toast.makeText(this, numberOfUsableItems + " ALL AUTHORS", Toast.LENGTH_SHORT).show();
                if (numberOfUsableItems == 0) showOnlyDefaultAuthor = false;
            }
            if (numberOfUsableItems == 0 && showCheckedItems != 0) {
                showCheckedItems = 0;
                setUsableItems();
                if (numberOfUsableItems > 0)
                    write_list = true;
                if (TEST_SWITCH) Toast.makeText(this, numberOfUsableItems + " ALL TODO+DONE", Toast.LENGTH_SHORT).show();
            }
        }

        // In the normal list with no search text, the author filter is dropped only when the
        // author occurs in no item, and its flag is set back if that still shows nothing; then the
        // check-mark filter is dropped.
        if (!DictationActivity.isInMandatoryActivity && numberOfUsableItems == 0 && abcString.equals("")) {
            // Normal Datalist: all items are filtered out although no search string is set


            if (showOnlyDefaultAuthor && defaultAuthorFoundInList().equals("")) {
                initAuthorActive();
                showOnlyDefaultAuthor = false;
                setUsableItems();       // determine items to show AFTER re-init
                write_list = true;
                if (TEST_SWITCH) Toast.makeText(this, numberOfUsableItems + " Alle Autoren", Toast.LENGTH_SHORT).show();
                if (numberOfUsableItems == 0) showOnlyDefaultAuthor = true;
            }
            if (numberOfUsableItems == 0 && showCheckedItems != 0) {
                showCheckedItems = 0;
                setUsableItems();
                write_list = true;
                if (TEST_SWITCH) Toast.makeText(this, numberOfUsableItems + " ToDo + Done", Toast.LENGTH_SHORT).show();
            }
        }

        // Stored filter modes that differ from the current ones are applied again only when they
        // leave items visible; an author filter that would empty the list is undone by resetting
        // authorActive.
        if (abcString.equals("")) {
            if (showCheckedItems != getDatlistToDoFilter(this)) {
                int doneTodoItems = getDatlistToDoFilter(this);
                if (getUsableItems(doneTodoItems) > 0) {
                    showCheckedItems = doneTodoItems;
                    setUsableItems();
                    write_list = true;
                    if (TEST_SWITCH) Toast.makeText(this, "FILTER DAZU: ToDo + Done", Toast.LENGTH_SHORT).show();
                }
            }
            if (showOnlyDefaultAuthor != getPatlistAuthorFilter(this) && defaultAuthorFoundInList().length() > 0) {
                filterDefaultAuthor(numberOfItems, DefaultAuthorString, authorColumn);
                setUsableItems();
                if (numberOfUsableItems > 0) {
                    showOnlyDefaultAuthor = getPatlistAuthorFilter(this);
                    write_list = true;
                    if (TEST_SWITCH) Toast.makeText(this, "FILTER DAZU: DefaultAuthor", Toast.LENGTH_SHORT).show();
                } else {
                    initAuthorActive();
                    setUsableItems();
                }
            }
        }

        // Coming back from the author change entry always triggers a redraw.
        if (enteredAuthorChangeMenu) {
            enteredAuthorChangeMenu = false;
            write_list = true;
        }
    }

    /**
     * enteredAuthorChangeMenu is set when AutorActivity is started from the menu;
     * checkIfSwitchedToDefaultAuthor asks onResume to switch the author filter on if an author was
     * chosen there.
     */
    boolean enteredAuthorChangeMenu = false, checkIfSwitchedToDefaultAuthor = false;

} // class
