/*
 * Holds the app's fixed configuration vocabulary as static constants: setting names, each
 * setting's position number within a response, numeric codes with their MIN, MAX and DEFAULT
 * bounds, label and value arrays indexed by those codes, colour strings and player-state codes.
 * Nothing here holds state or runs logic. The class only couples values that must stay in step,
 * such as a code range and the array that labels it, or a base state and its offset "prepare"
 * twin. Changing one side of such a pair without the other shifts which label or value an index
 * picks.
 */
package com.lansalix.data;

/**
 * Every member is public static final. Under Java's rules for constant variables, the int, boolean
 * and String members are copied into the classes that use them when those classes are built, so
 * code that reads a changed value must be rebuilt too. The arrays are shared objects instead.
 */
public class Konstant {
    public static final String TAG1 = "MyTag_Dev";

    // Fonts
    public static final String Font_CSM = "fonts/CentraleSans-Medium.ttf";
    public static final String Font_CSB = "fonts/CentraleSans-Book.ttf";

    // Authority
    public static final String ADSSOAUTHORITYURL        = "ActiveDirectorySsoAuthorityUrl";
    public static final String ADSSOCLIENTID            = "ActiveDirectorySsoClientId";
    public static final String ADSSORESOURCE            = "ActiveDirectorySsoResource";
    // MMI related keys
    public static final String PRDMSERVERADRESS         = "PRDMServerAddress";
    public static final String PRDMSERVERPOLLINTERVAL   = "PRDMServerPollInterval";
    public static final String DATALISTURL              = "DataListURL";
    public static final String DATALISTREFRESHINTERVAL  = "DataListRefreshInterval";
    public static final String SPEECHLIVE               = "SpeechLive";
    public static final String AUTHORS                  = "Authors";
    public static final String WORKTYPES                = "Worktypes";
    public static final String DEFAULTAUTHOR            = "DefaultAuthor";
    public static final String DEFAULTWORKTYPES         = "DefaultWorktype";
    public static final String DEFAULTCATEGORY          = "DefaultCategory";
    public static final String CATEGORIES               = "Categories";
    public static final String DATALISTVISIBLECOLUM1    = "DataListVisibleColumn1";
    public static final String DATALISTVISIBLECOLUM2    = "DataListVisibleColumn2";
    public static final String DATALISTAUTHORCOLUMN     = "DataListAuthorColumn";
    public static final String SMARTBUTTON              = "SmartButton";
    public static final String RECORDSCREENTEXT1        = "RecordScreenText1";
    public static final String RECORDSCREENTEXT2        = "RecordScreenText2";
    public static final String RECORDSCREENTEXT3        = "RecordScreenText3";
    public static final String RECORDSCREENTEXT4        = "RecordScreenText4";
    public static final String VOICEACTIVATION          = "VoiceActivation";
    public static final String EDITMODE                 = "EditMode";
    public static final String MICROPHONESENSIVITY      = "MicrophoneSensitivity";
    public static final String MICROPHONEDIRECTIVITYINHAND="MicrophoneDirectivityInHand";
    public static final String MICROPHONEDIRECTIVITYONDESK="MicrophoneDirectivityOnDesk";
    public static final String JUMPBACKTIME             = "JumpBackTime";
    public static final String RECORDNOTIFICATIONBEEP   = "RecordNotificationBeep";
    public static final String AUDIOFORMAT              = "AudioFormat";
    public static final String SLIDERCONFIGURATION      = "SliderConfiguration";
    public static final String SENDAFTEREOL             = "SendAfterEOL";
    /**
     * Its position constant is ITEMNUMBER_DeleteDictationsInterval = 13, and its codes are bounded
     * by the purge-interval range further down.
     */
    public static final String DELETEDICTATIONS         = "DeleteDictations";
    public static final String EMAILSENDING             = "EmailSending";
    public static final String NETWORKSHARE             = "NetworkShare";
    public static final String DICTATIONHUB             = "DictationHub";
    /**
     * The five server names pair in order with positions 25 to 29.
     */
    public static final String MOBILESERVER1            = "MobileServer1";
    public static final String MOBILESERVER2            = "MobileServer2";
    public static final String MOBILESERVER3            = "MobileServer3";
    public static final String MOBILESERVER4            = "MobileServer4";
    public static final String MOBILESERVER5            = "MobileServer5";


    /**
     * The delivery pair takes positions 38 and 39, in the same name-then-default order used for
     * author, worktype and category at 32 to 37.
     */
    public static final String DELIVERY                 = "Delivery";
    public static final String DEFAULTDELIVERY          = "DefaultDelivery";

    /**
     * Six mandatory flags at positions 40 to 45. Each has a DEFAULT_FORCED_ partner below, and all
     * six of those are false.
     */
    public static final String MANDATORYAUTHOR          = "MandatoryAuthor";
    public static final String MANDATORYWORKTYPE        = "MandatoryWorktype";
    public static final String MANDATORYCATEGORY        = "MandatoryCategory";
    public static final String MANDATORYBARCODE        = "MandatoryBarcode";
    public static final String MANDATORYDATALIST        = "MandatoryDataList";
    public static final String MANDATORYDELIVERY        = "MandatoryDelivery";
    /**
     * ENCRYPTIONKEY is the name of the key setting, not a key. UseEncryption (position 46) is
     * listed before it (47) in the position table.
     */
    public static final String ENCRYPTIONKEY            = "EncryptionKey";
    public static final String USEENCRYPTION            = "UseEncryption";
    /**
     * The Java name ends in KEY, but the stored name is "EMSURL"; its position is 48.
     */
    public static final String EMSURLKEY                = "EMSURL";


    /**
     * Display text rather than a setting name; unlike the names above, it contains spaces.
     */
    public static final String NO_ITEM_SELECTED         ="No item selected";


    // Item numbers within response
    public static final int ITEMNUMBER_MobileServer1                = 25;

    public static final int ITEMNUMBER_PRDMServerAddress            = 0;
    public static final int ITEMNUMBER_PRDMServerPollInterval       = 1;
    public static final int ITEMNUMBER_DataListURL                  = 2;
    public static final int ITEMNUMBER_DataListRefreshInterval      = 3;
    public static final int ITEMNUMBER_DataListVisiblecolumn1       = 4;
    public static final int ITEMNUMBER_DataListVisiblecolumn2       = 5;
    public static final int ITEMNUMBER_DataListAuthorColumn         = 6;
    public static final int ITEMNUMBER_SliderConfiguration          = 7;
    public static final int ITEMNUMBER_SmartButton                  = 8;
    public static final int ITEMNUMBER_RecordScreenText1            = 9;
    public static final int ITEMNUMBER_RecordScreenText2            = 10;
    public static final int ITEMNUMBER_RecordScreenText3            = 11;
    public static final int ITEMNUMBER_RecordScreenText4            = 12;
    public static final int ITEMNUMBER_DeleteDictationsInterval     = 13;
    public static final int ITEMNUMBER_SendAfterEOL                 = 14;
    public static final int ITEMNUMBER_VoiceActivation              = 15;
    public static final int ITEMNUMBER_EditMode                     = 16;
    public static final int ITEMNUMBER_MicrophoneSensitivity        = 17;
    public static final int ITEMNUMBER_MicrophoneDirectivityInHand  = 18;
    public static final int ITEMNUMBER_MicrophoneDirectivityOnDesk  = 19;
    public static final int ITEMNUMBER_RecordNotificationBeep       = 20;
    public static final int ITEMNUMBER_JumpBackTime                 = 21;
    public static final int ITEMNUMBER_AudioFormat                  = 22;
    public static final int ITEMNUMBER_NetworkShare                 = 23;
    public static final int ITEMNUMBER_EmailSending                 = 24;
    public static final int ITEMNUMBER_MobileServer2                = 26;
    public static final int ITEMNUMBER_MobileServer3                = 27;
    public static final int ITEMNUMBER_MobileServer4                = 28;
    public static final int ITEMNUMBER_MobileServer5                = 29;
    public static final int ITEMNUMBER_DictationHub                 = 30;
    public static final int ITEMNUMBER_SpeechLive                   = 31;
    public static final int ITEMNUMBER_Author                       = 32;
    public static final int ITEMNUMBER_DefaultAuthor                = 33;
    public static final int ITEMNUMBER_Worktype                     = 34;
    public static final int ITEMNUMBER_DefaultWorktype              = 35;
    public static final int ITEMNUMBER_Category                     = 36;
    public static final int ITEMNUMBER_DefaultCategory              = 37;
    public static final int ITEMNUMBER_Delivery                     = 38;
    public static final int ITEMNUMBER_DefaultDelivery              = 39;
    public static final int ITEMNUMBER_MandatoryAuthor              = 40;
    public static final int ITEMNUMBER_MandatoryWorktype            = 41;
    public static final int ITEMNUMBER_MandatoryCategory            = 42;
    public static final int ITEMNUMBER_MandatoryBarcode             = 43;
    public static final int ITEMNUMBER_MandatoryDataList            = 44;
    public static final int ITEMNUMBER_MandatoryDelivery            = 45;
    public static final int ITEMNUMBER_UseEncryption                = 46;
    public static final int ITEMNUMBER_EncryptionKey                = 47;
    public static final int ITEMNUMBER_EMSUrlKey                    = 48;
    /**
     * This block of positions, 54 to 60, has no matching setting-name string in this class.
     */
    public static final int ITEMNUMBER_IndexKey                     = 54;
    public static final int ITEMNUMBER_SpeechpadHardwaretest        = 55;
    public static final int ITEMNUMBER_SpeechpadSimulation          = 56;
    public static final int ITEMNUMBER_FactoryReset                 = 57;
    public static final int ITEMNUMBER_MandatoryTest                = 58;
    public static final int ITEMNUMBER_RecordBrightness             = 59;
    public static final int ITEMNUMBER_RemoteDeviceManagerSwitch    = 60;



    public static final int DATALIST_ARRAY_LENGTH       = 666000;
    public static final int MAXNUMBER_OF_PATIENTS       = 2000;





    /**
     * MIN and MAX bound an index into the three poll-interval arrays below, which have ten entries
     * each, so 0 to 9 covers them exactly. DEFAULT 7 picks "1 day", which is 1440 minutes.
     */
    public static final int REPEATED_POLL_INTERVALL_SETTINGS = 5;
    public static final int MIN_POLLINTERVAL_SETTINGS = 0;
    public static final int MAX_POLLINTERVAL_SETTINGS = 9;
    public static final int DEFAULT_POLLINTERVAL_SETTINGS = 7;
    /**
     * Three parallel arrays: one index gives the label, the minute count as text and the minute
     * count as a number. For example, index 3 gives "1 hour", "60" and 60. Adding an interval
     * means appending to all three arrays and raising both MAX_POLLINTERVAL constants.
     */
    public static final String[]     POLLINTERVAL_TEXT               = {"5 minutes","15 minutes","30 minutes","1 hour","3 hours","6 hours","12 hours","1 day","3 days","1 week"};
    public static final String[]     VALUE_POLLINTERVAL_MINUTES_TEXT = {"5","15","30","60","180","360","720","1440","4320","10080"};
    public static final int[]        VALUE_POLLINTERVAL_MINUTES_ZAHL = { 5,  15,  30,  60,  180,  360,  720,  1440,  4320,  10080 };
    /**
     * Parallel to the number array below. Its seven entries match the purge-interval range 0 to 6,
     * so index 4 reads "30 days" here and 30 there.
     */
    public static final String[]     VALUE_DELETE_DICTATIONS_TEXT = {
                                            "1 day", "3 days", "10 days", "15 days", "30 days", "Never", "Delete after sending" };
    /**
     * Two values are not day counts: -1 sits beside "Never" and 0 beside "Delete after sending".
     * Because of that, the numbers do not grow with the index; index 4 gives 30, index 5 gives -1
     * and index 6 gives 0.
     */
    public static final int[] VALUE_DELETE_DICTATIONS_ZAHL =
                                          { 1, 3, 10, 15, 30, -1, 0 };


    /**
     * The hashed length is two characters shorter than the full line length, 309 against 311.
     */
    public static final int DATALIST_LINE_LENGTH = 311;
    public static final int DATALIST_LINE_LENGTH_FOR_HASH = 309;

    /**
     * Indexes the same ten-entry poll arrays as the settings poll, with the same 0 to 9 bounds.
     * DEFAULT 3 selects "1 hour", or 60 minutes, against 7 ("1 day") for settings.
     */
    public static final int REPEATED_POLL_INTERVALL_DATALIST = 2;
    public static final int MIN_POLLINTERVAL_DATALIST = 0;
    public static final int MAX_POLLINTERVAL_DATALIST = 9;
    public static final int DEFAULT_POLLINTERVAL_DATALIST = 3;

    public static final String DEFAULT_PRDMServerAddress = "";
    public static final String DEFAULT_DatalistURL = "";
    /**
     * The range 0 to 6 matches the seven SLIDER_ codes further down, and DEFAULT 1 equals
     * SLIDER_OLYMPUS. VALUE_SLIDER_TEXT has only three labels, so a label lookup by mode covers
     * codes 0 to 2 only.
     */
    public static final int DEFAULT_SLIDERMODE = 1;
    public static final int MIN_SLIDERMODE = 0;
    public static final int MAX_SLIDERMODE = 6;
    /**
     * Four format codes. The MIN_AUDIOFORMAT and MAX_AUDIOFORMAT setting bounds below allow only 0
     * and 1, whose labels in VALUE_AUDIOFORMAT_TEXT ("WAV", "DS2") sit at the same indices as
     * these codes.
     */
    public static final int AUDIO_FORMAT_WAV              = 0;
    public static final int AUDIO_FORMAT_DS2              = 1;
    public static final int AUDIO_FORMAT_DSS              = 2;
    public static final int AUDIO_FORMAT_MP3              = 3;

    /**
     * The range 0 to 3 matches SMARTKEY1_ENDOFLETTER through SMARTKEY1_NONE and the four labels in
     * VALUE_SMARTBUTTON1_TEXT. DEFAULT 0 is end-of-letter, shown as "EOL".
     */
    public static final int MAX_SMARTKEY1 = 3;
    public static final int MIN_SMARTKEY1 = 0;
    public static final int DEFAULT_SMARTKEY1 = 0;

    /**
     * Codes 0 to 2 index the three labels of VALUE_SMARTBUTTON2_TEXT in the same order.
     */
    public static final int SMARTKEY2_NEW = 0;                      // Pressing smartbutton means pressing newfile
        public static final int SMARTKEY2_EOL = 1;                  // Pressing smartbutton means pressing EOL
    public static final int SMARTKEY2_EOL_AND_NEW = 2;              // Pressing smartbutton means pressing EOL        at first press, New File at second press

    /**
     * Seven consecutive codes, 0 to 6. The same numbers are reused by the SMARTKEY1 and SMARTKEY2
     * groups, so a stored value only has meaning once you know which group it belongs to.
     */
    public static final int SMARTKEY3_PATLIST = 0;              // Pressing smartbutton opens patient list
    public static final int SMARTKEY3_POLLING = 1;              // Pressing smartbutton repolls server
    public static final int SMARTKEY3_TESTBUTTON = 2;
    public static final int SMARTKEY3_MANDATORY = 3;            // Pressing smartbutton asks for mandatory infos
    public static final int SMARTKEY3_INDEX = 4;                // Pressing smartbutton enters index
    public static final int SMARTKEY3_DAUERLAST = 5;
    public static final int SMARTKEY3_SLIDER_STATISCH = 6;
    /**
     * The author-column range starts at 0, while the two visible-column ranges below start at 1.
     * Zero is therefore valid here but not for either visible column.
     */
    public static final int DEFAULT_DATALISTAUTHORCOLUMN = 1;
    public static final int MIN_DATALISTAUTHORCOLUMN = 0;
    public static final int MAX_DATALISTAUTHORCOLUMN = 10;

    /**
     * Both visible columns allow 1 to 10 and default to different columns, 2 and 3, so the two
     * columns start out showing different data.
     */
    public static final int DEFAULT_DATALIST1_DISPLAYITEM   = 2;
    public static final int MIN_DATALIST1_DISPLAYITEM       = 1;
    public static final int MAX_DATALIST1_DISPLAYITEM       = 10;

    public static final int DEFAULT_DATALIST2_DISPLAYITEM   = 3;
    public static final int MIN_DATALIST2_DISPLAYITEM       = 1;
    public static final int MAX_DATALIST2_DISPLAYITEM       = 10;

    public static final int DEFAULT_DATALIST_TEXTSIZE       = 21;

    /**
     * Each default is an INFOLINE_ code and an index into VALUE_RECSCREEN_TEXT, so 8 picks
     * INFOLINE_BARCODE.
     */
    public static final int DEFAULT_RECORDSCREEN_LINE1  = 0;                // Author
    public static final int DEFAULT_RECORDSCREEN_LINE2  = 1;                // Worktype
    public static final int DEFAULT_RECORDSCREEN_LINE3  = 2;                // Category
    public static final int DEFAULT_RECORDSCREEN_LINE4  = 8;                // Barcode

    public static final int MIN_RECORDSCREEN_LINE1      = 0;
    public static final int MIN_RECORDSCREEN_LINE2      = 0;
    public static final int MIN_RECORDSCREEN_LINE3      = 0;
    public static final int MIN_RECORDSCREEN_LINE4      = 0;

    /**
     * 21 is INFOLINE_NONE, the last index of the 22-entry VALUE_RECSCREEN_TEXT, so each of the
     * four lines may pick any info item or none.
     */
    public static final int MAX_RECORDSCREEN_LINE1      = 21;
    public static final int MAX_RECORDSCREEN_LINE2      = 21;
    public static final int MAX_RECORDSCREEN_LINE3      = 21;
    public static final int MAX_RECORDSCREEN_LINE4      = 21;

    /**
     * DEFAULT 1 is EDITMODE_OVERWRITE, labelled "Overwrite" in VALUE_EDITMODE_TEXT.
     */
    public static final int DEFAULT_EDITMODE = 1;
    public static final int MIN_EDITMODE        = 0;
    /**
     * The modes are offsets from MIN_EDITMODE, so changing MIN_EDITMODE moves all four. MAX
     * follows EDITMODE_ASK_ALWAYS, so a new mode added after it needs MAX moved to it and a fifth
     * label added.
     */
    public static final int EDITMODE_INSERT     = MIN_EDITMODE+0;
    public static final int EDITMODE_OVERWRITE  = MIN_EDITMODE+1;
    public static final int EDITMODE_APPEND     = MIN_EDITMODE+2;
    public static final int EDITMODE_ASK_ALWAYS = MIN_EDITMODE+3;
    public static final int MAX_EDITMODE        = EDITMODE_ASK_ALWAYS;

    public static final int MIN_AUDIOFORMAT     = 0;
    public static final int MAX_AUDIOFORMAT     = 1;
    /**
     * The default is defined as MAX rather than as a literal, so raising MAX_AUDIOFORMAT would
     * also change the default format.
     */
    public static final int DEFAULT_AUDIOFORMAT = MAX_AUDIOFORMAT;                // DS2 format

    /**
     * A 0 to 100 scale, with the default at its midpoint.
     */
    public static final int DEFAULT_VA_LEVEL = 50;
    public static final int MIN_VA_LEVEL = 0;
    public static final int MAX_VA_LEVEL = 100;

    public static final int MIN_MICRO_SENSITIVITY       = 0;
    public static final int MIN_MICRO_DIRECTIVITY_IN_HAND       = 0;
    public static final int MIN_MICRO_DIRECTIVITY_ON_DESK       = 0;
        /**
         * Sensitivity codes are offsets from MIN_MICRO_SENSITIVITY. The three codes index
         * VALUE_MICSENS_TEXT, so the default MEDIUM reads "Medium".
         */
        public static final int MIC_SENS_LOW                = MIN_MICRO_SENSITIVITY+0;
        public static final int MIC_SENS_MEDIUM             = MIN_MICRO_SENSITIVITY+1;
        public static final int MIC_SENS_HIGH               = MIN_MICRO_SENSITIVITY+2;
    public static final int MAX_MICRO_SENSITIVITY           = MIC_SENS_HIGH;
    public static final int DEFAULT_MICRO_SENSITIVITY       = MIC_SENS_MEDIUM;

        /**
         * Both directivity ranges use these codes, which are based on the in-hand minimum.
         * Changing MIN_MICRO_DIRECTIVITY_ON_DESK alone therefore moves no code. The two codes
         * index VALUE_MICDIR_TEXT ("Meeting", "Directional").
         */
        public static final int MIC_DIR_MEETING             = MIN_MICRO_DIRECTIVITY_IN_HAND+0;
        public static final int MIC_DIR_DIRECTIONAL         = MIN_MICRO_DIRECTIVITY_IN_HAND+1;
    public static final int MAX_MICRO_DIRECTIVITY_IN_HAND   = MIC_DIR_DIRECTIONAL;
    public static final int MAX_MICRO_DIRECTIVITY_ON_DESK   = MIC_DIR_DIRECTIONAL;
    public static final int DEFAULT_MICRO_DIRECTIVITY_IN_HAND   = MIC_DIR_MEETING;
    public static final int DEFAULT_MICRO_DIRECTIVITY_ON_DESK   = MIC_DIR_MEETING;

    /**
     * Range 0 to 4. VALUE_JUMPBACKTIME_TEXT has five entries whose text equals their index, so
     * code 3 shows "3".
     */
    public static final int DEFAULT_JUMPTIME = 0;
    public static final int MIN_JUMPTIME = 0;
    public static final int MAX_JUMPTIME = 4;

    /**
     * Indexes the two dictation-delete arrays above. DEFAULT 4 gives "30 days" (30), and the other
     * default, 5, gives "Never" (-1).
     */
    public static final int MIN_PURGE_DICT_INTERVAL = 0;
    public static final int MAX_PURGE_DICT_INTERVAL = 6;
    public static final int DEFAULT_PURGE_DICT_INTERVAL = 4;
    public static final int DEFAULT_NOT_SPAD_PURGE_DICT_INTERVAL = 5;

    /**
     * The two ranges fit the label arrays of three formats and five languages. The DictationHub
     * format labels are ordered DSS, MP3, WAV, which differs from the AUDIO_FORMAT_ codes (WAV 0,
     * DSS 2, MP3 3), so an index into one cannot be used for the other.
     */
    public static final int MIN_DictationHub_AudioFormat = 0;
    public static final int MAX_DictationHub_AudioFormat = 2;
    public static final int MIN_DictationHub_Language = 0;
    public static final int MAX_DictationHub_Language = 4;

    public static final int c15 = 15;
    public static final int c18 = 18;
    public static final int c30 = 30;
    public static final int c31 = 31;

    /**
     * Three LED flash choices; 0 means no flash.
     */
    public static final int FLASH_LED_NONE  = 0;
    public static final int FLASH_LED_GREEN = 1;
    public static final int FLASH_LED_RED   = 2;


    /**
     * All six forced-field defaults are false, one for each mandatory setting from MANDATORYAUTHOR
     * to MANDATORYDELIVERY.
     */
    public static final boolean DEFAULT_FORCED_AUTHOR   = false;
    public static final boolean DEFAULT_FORCED_WORKTYPE = false;
    public static final boolean DEFAULT_FORCED_CATEGORY = false;
    public static final boolean DEFAULT_FORCED_DATALIST = false;
    public static final boolean DEFAULT_FORCED_BARCODE = false;
    public static final boolean DEFAULT_FORCED_DELIVERY = false;
    public static final int DEFAULT_LOCKFLAGS1 = 0;
    public static final int DEFAULT_LOCKFLAGS2 = 0;
    /**
     * Colours as "#RRGGBB" hex strings, the form Android's colour parsing accepts.
     */
    public static final String COLOR_DKRED                      = "#770000";
    public static final String COLOR_DKGREEN                    = "#009900";
    public static final String COLOR_LTRED                      = "#ff7777";
    public static final String COLOR_LTYELLOW                   = "#ffff77";
    public static final String COLOR_LTGREEN = "#aaffaa";


    public static final String COLOR_BLUE2                      = "#1090dd";
    public static final String COLOR_BABYBLAU                   = "#33b5ef";
    public static final String COLOR_BABYROSA                   = "#cc515e";
    public static final String COLOR_LIGHTPINK                  = "#ffb6c1";
    public static final String COLOR_GREEN                      = "#00ff00";
    public static final String COLOR_ORANGE                     = "#ff7700";
    public static final String COLOR_SKYBLUE                    = "#00bfff";
    public static final String COLOR_NAVY                       = "#000088";
    public static final String COLOR_BROWN                      = "#8b4513";
    public static final String COLOR_MAGENTA                    = "#ff00ff";
    public static final String COLOR_BLACK                      = "#000000";
    public static final String COLOR_BLUE                       = "#0000ff";
    public static final String COLOR_YELLOW                     = "#ffff00";
    public static final String COLOR_RED                        = "#ff0000";
    public static final String COLOR_GRAY                       = "#777777";
    public static final String COLOR_WHITE                      = "#ffffff";
    public static final String COLOR_DKGRAY                     = "#333333";              // Dark Gray
    public static final String COLOR_LTGRAY                     = "#bbbbbb";              // Light Gray
    /**
     * Eight digits mean "#AARRGGBB". The leading 00 alpha makes these fully transparent, so only
     * their colour channels differ from the opaque white and yellow.
     */
    public static final String COLOR_WHITE_TRANSP               = "#00ffffff";
    public static final String COLOR_YELLOW_TRANSP              = "#00ffff00";


    /**
     * Seven slider layouts, 0 to 6, which is the span of MIN_SLIDERMODE to MAX_SLIDERMODE.
     */
    public static final int SLIDER_PHILIPS      = 0;
    public static final int SLIDER_OLYMPUS      = 1;
    public static final int SLIDER_GRUNDIG      = 2;
    public static final int SLIDER_SONST1       = 3;
    public static final int SLIDER_SONST2       = 4;
    public static final int SLIDER_SONST3       = 5;
    public static final int SLIDER_SONST4       = 6;
    /**
     * Smart-key codes in the order of VALUE_SMARTBUTTON1_TEXT: "EOL", "New", "FFWD", "None".
     */
    public static final int SMARTKEY1_ENDOFLETTER   = 0;
    public static final int SMARTKEY1_NEWFILE       = 1;
    public static final int SMARTKEY1_FASTFORWARD   = 2;
    public static final int SMARTKEY1_NONE          = 3;
    
    public static final int NUMBER_OF_MANDATORY_SCROLL_LINES    = 6;
    public static final int MAX_NUMBER_OF_MARKERS               = 32;

    /**
     * Sort choice as an int rather than a boolean; 1 means sorted.
     */
    public static final int SORTED                  = 1;
    public static final int UNSORTED                = 0;

    public static final boolean LED_ON              = true;
    public static final boolean LEDS_OFF            = false;

    public static final boolean DEFAULT_RDMSWITCH = true;
    public static final boolean DEFAULT_PATLISTSWITCH = true;
    public static final boolean DEFAULT_TESTSWITCH = false;
    public static final boolean DEFAULT_USE_NONSPADBUTTONS = false;
    public static final boolean DEFAULT_CARMODE = false;
    /**
     * 3 is EDITMODE_ASK_ALWAYS and 0 is AUDIO_FORMAT_WAV. These differ from the general defaults,
     * Overwrite (1) and DS2 (1).
     */
    public static final int DEFAULT_NOT_SPAD_EDITMODE = 3;
    public static final int DEFAULT_NOT_SPAD_AUDIOFORMAT = 0;

    /**
     * The codes run 0 to 21 and match VALUE_RECSCREEN_TEXT index for index. For example, 10 gives
     * "ListColumn1", 19 gives "ListColumn10", 20 gives "Delivery" and 21 gives "None". Inserting a
     * code means shifting both this list and that array.
     */
    public static final int INFOLINE_AUTHOR = 0;
    public static final int INFOLINE_WORKTYPE = 1;
    public static final int INFOLINE_CATEGORY = 2;
    public static final int INFOLINE_CUSTATTR1 = 3;
    public static final int INFOLINE_CUSTATTR2 = 4;
    public static final int INFOLINE_CUSTATTR3 = 5;
    public static final int INFOLINE_CUSTATTR4 = 6;
    public static final int INFOLINE_CUSTATTR5 = 7;
    public static final int INFOLINE_BARCODE = 8;
    public static final int INFOLINE_COMMENT = 9;
    public static final int INFOLINE_PATSTRING01 = 10;
    public static final int INFOLINE_PATSTRING02 = 11;
    public static final int INFOLINE_PATSTRING03 = 12;
    public static final int INFOLINE_PATSTRING04 = 13;
    public static final int INFOLINE_PATSTRING05 = 14;
    public static final int INFOLINE_PATSTRING06 = 15;
    public static final int INFOLINE_PATSTRING07 = 16;
    public static final int INFOLINE_PATSTRING08 = 17;
    public static final int INFOLINE_PATSTRING09 = 18;
    public static final int INFOLINE_PATSTRING10 = 19;
    public static final int INFOLINE_DELIVERY = 20;
    public static final int INFOLINE_NONE = 21;

    public static final boolean DEFAULT_SEND_AFTER_EOL      = true;
    public static final boolean DEFAULT_VOICE_ACTIVATION    = false;
    public static final boolean DEFAULT_RECORD_BEEP         = false;

    public static final boolean DEFAULT_USE_AUTHENTICATION  = false;
    public static final boolean DEFAULT_USE_ENCRYPTION      = false;
    /**
     * 0 to 4000, with the default at the midpoint.
     */
    public static final int DEFAULT_WINDSPEED               = 2000;

    public static final int MAX_WINDSPEED   = 4000;
    /**
     * A Java literal with a leading zero is octal, so 0000 is simply zero. Padding other values
     * this way would change them or fail to build; 0800, for example, is not valid.
     */
    public static final int MIN_WINDSPEED   = 0000;

    public static final int MESSAGE_01 = 1;
    public static final int MESSAGE_02 = 2;
    /**
     * Base states 0 to 8. Their values index STATE_TEXT, so STATE_PLAY (2) prints "PLAY".
     */
    public static final int STATE_DUMMY         = 0;
    public static final int STATE_STOP          = 1;
    public static final int STATE_PLAY          = 2;
    public static final int STATE_RECPAUSE      = 3;
    public static final int STATE_RECORD        = 4;
    public static final int STATE_FWD           = 5;
    public static final int STATE_BWD           = 6;
    public static final int STATE_JUMP          = 7;
    public static final int STATE_NEWFILE       = 8;
    /**
     * Each prepare state is its base state plus 8, and 8 is STATE_NEWFILE, the largest base. The
     * prepare codes therefore fill 9 to 16 without meeting a base code. A new base state would
     * need a larger offset and new STATE_TEXT entries.
     */
    public static final int STATE_PREPARE_STOP      = STATE_STOP     + 8;
    public static final int STATE_PREPARE_PLAY      = STATE_PLAY     + 8;
    public static final int STATE_PREPARE_RECPAUSE  = STATE_RECPAUSE + 8;
    public static final int STATE_PREPARE_RECORD    = STATE_RECORD   + 8;
    public static final int STATE_PREPARE_FWD       = STATE_FWD      + 8;
    public static final int STATE_PREPARE_BWD       = STATE_BWD      + 8;
    public static final int STATE_PREPARE_JUMP      = STATE_JUMP     + 8;
    public static final int STATE_PREPARE_NEWFILE   = STATE_NEWFILE  + 8;

    // Key codes used by the slider position assignments
    public static final int KEY_STOP    = 31;
    public static final int KEY_PLAY    = 32;
    public static final int KEY_RECP    = 33;
    public static final int KEY_RECO    = 34;
    public static final int KEY_WIND    = 35;
    public static final int KEY_REWI    = 36;

    /**
     * 22 labels, indexed by the INFOLINE_ codes and the record-screen line settings; index 9 is
     * "Comment".
     */
    public static final String[]     VALUE_RECSCREEN_TEXT = {
                                    "Author", "Worktype", "Category",
                                    "Custom1", "Custom2", "Custom3", "Custom4", "Custom5",
                                    "Barcode","Comment",
                                    "ListColumn1", "ListColumn2", "ListColumn3",
                                    "ListColumn4", "ListColumn5", "ListColumn6",
                                    "ListColumn7", "ListColumn8", "ListColumn9",
                                    "ListColumn10",
                                    "Delivery",
                                    "None"};
    /**
     * Three labels, for slider modes 0 to 2 only.
     */
    public static final String[]     VALUE_SLIDER_TEXT = {"Philips","International","German"};
    public static final String[]     VALUE_SMARTBUTTON1_TEXT = {"EOL","New","FFWD","None"};
    public static final String[]     VALUE_EDITMODE_TEXT = {"Insert","Overwrite","Append","AlwaysAsk"};
    public static final String[]     VALUE_JUMPBACKTIME_TEXT = {"0","1","2","3","4"};
    public static final String[]     VALUE_MICSENS_TEXT = {"Low","Medium","High"};
    public static final String[]     VALUE_MICDIR_TEXT = {"Meeting","Directional"};
    public static final String[]     VALUE_AUDIOFORMAT_TEXT = {"WAV", "DS2"};
    public static final String[]     VALUE_DICTHUB_AUDIOFORMAT_TEXT = {"DSS", "MP3", "WAV"};
    public static final String[]     VALUE_DICTHUB_LANGUAGE_TEXT = {"English", "German", "French", "Spanish", "Dutch"};
    /**
     * Each array holds five KEY_ codes in slider-position order. Philips and Grundig share their
     * first two entries and last entry and differ only by swapping STOP and PLAY in the middle.
     */
    public static final int[]        SLIDERPOSITION_ASSIGNMENT_OLYMPUS = {KEY_WIND,KEY_RECO,KEY_STOP,KEY_PLAY,KEY_REWI};
    public static final int[]        SLIDERPOSITION_ASSIGNMENT_PHILIPS = {KEY_RECP,KEY_WIND,KEY_PLAY,KEY_STOP,KEY_REWI};
    public static final int[]        SLIDERPOSITION_ASSIGNMENT_GRUNDIG = {KEY_RECP,KEY_WIND,KEY_STOP,KEY_PLAY,KEY_REWI};
    public static final int[]        SLIDERPOSITION_ASSIGNMENT_SONST1 = {KEY_WIND,KEY_REWI,KEY_STOP,KEY_RECO,KEY_PLAY};
    public static final int[]        SLIDERPOSITION_ASSIGNMENT_SONST2 = {KEY_REWI,KEY_RECO,KEY_RECO,KEY_STOP,KEY_RECO};
    public static final int[]        SLIDERPOSITION_ASSIGNMENT_SONST3 = {KEY_STOP,KEY_REWI,KEY_RECO,KEY_PLAY,KEY_WIND};
    public static final int[]        SLIDERPOSITION_ASSIGNMENT_SONST4 = {KEY_REWI,KEY_PLAY,KEY_STOP,KEY_RECO,KEY_RECO};

    /**
     * Three labels in SMARTKEY2 order: new file, toggle end-of-letter, and the combined case.
     */
    public static final String[]     VALUE_SMARTBUTTON2_TEXT = {"NEW FILE","toggle EOL","EOL + NEW FILE or reset EOL"};
    /**
     * Three filter choices for check marks: show all, only checked, or only unchecked.
     */
    public static final int CHMARKS_SHOW_ALWAYS_ALL = 0;
    public static final int CHMARKS_SHOW_CHECKED    = 1;
    public static final int CHMARKS_SHOW_UNCHECKED  = 2;
    /**
     * Positions derived from the two ends: BOTTOM 4 gives ABOVE_BOTTOM 3, and TOP 1 gives
     * BELOW_TOP 2. Moving an end moves its neighbour with it.
     */
    public static final int SLIDER_POS_BOTTOM = 4;
    public static final int SLIDER_POS_ABOVE_BOTTOM = SLIDER_POS_BOTTOM-1;
    public static final int SLIDER_POS_TOP = 1;
    public static final int SLIDER_POS_BELOW_TOP = SLIDER_POS_TOP+1;
    public static final boolean UNLOCKED = false;
    public static final boolean LOCKED = true;
    public static final boolean FILTERED = true;
    public static final boolean UNFILTERED = false;
    public static final boolean DEFAULT_TOUCH_MODE = false;
    public static final boolean DEFAULT_TOUCH_AUDIOPROGRESSBAR = true;
    public static final boolean DEFAULT_SPAD_SIMULATION = false;
    /**
     * Indexed by state code: 17 entries, DUMMY at 0, the base states at 1 to 8 and the prepare
     * states at 9 to 16. For example, STATE_PREPARE_FWD (13) gives "FWD_WISH", the one label in
     * upper case.
     */
    public static final String[]     STATE_TEXT = {
                                    "DUMMY",
                                    "STOP", "PLAY", "RECP", "REC", "FWD", "BWD", "JUMP", "NEW",
                                    "STOP_wish", "PLAY_wish", "RECP_wish", "REC_wish", "FWD_WISH", "BWD_wish", "JUMP_wish", "NEW_wish"};
    /**
     * Text forms of booleans, capitalised as "True" and "False".
     */
    public static final String VALUE_TRUE_TEXT = "True";
    public static final String VALUE_FALSE_TEXT = "False";
    public static final int DEFAULT_DATLIST_TODOFILTER = 2;
    public static final boolean DEFAULT_DATLIST_AUTHORFILTER = true;
    public static final boolean DEFAULT_DISPLAY_DIM = true;
    /**
     * Zero defaults for a stored data-list hash and fetch time, alongside false flags for new data
     * being available.
     */
    public static final int DEFAULT_DATALIST_HASHVALUE = 0;
    public static final int DEFAULT_DATALIST_FETCHEDTIME = 0;
    public static final boolean DEFAULT_NEWSETTINGS_AVAILABLE = false;
    public static final boolean DEFAULT_NEWDATALIST_AVAILABLE = false;

    /**
     * The settings counterparts of the data-list hash and fetch-time defaults, also zero.
     */
    public static final int DEFAULT_SETTINGS_HASHVALUE = 0;
    public static final int DEFAULT_SETTINGS_FETCHEDTIME = 0;

}
