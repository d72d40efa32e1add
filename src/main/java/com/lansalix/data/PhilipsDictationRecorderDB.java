/*
 * Keeps the app's single SQLite database: it creates every table on a fresh install and migrates
 * older schemas step by step up to version 15. Callers run init once with a Context and then fetch
 * the shared helper through getInstance. SQLiteOpenHelper calls onCreate when the database file is
 * missing, and onUpgrade when the stored version is lower than 15. Both of those paths use the
 * same create methods, which take a target version and add column groups up to it, so a fresh
 * schema and a migrated schema end up alike. A static busy flag with a synchronized test-and-set
 * gives callers a simple claim on database work.
 */
package com.lansalix.data;

import android.content.Context;
import android.database.Cursor;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.util.Log;

import com.lansalix.PhilipsDictationRecorderActivity;
import com.lansalix.R;
import com.lansalix.exceptions.DataBaseException;

/**
 * Process-wide helper: the private constructor plus the static _Instance mean at most one instance
 * is created through init, and every table method here is private.
 */
public class PhilipsDictationRecorderDB extends SQLiteOpenHelper {
    private static final String TAG = "PhilipsDictationRecorderDB";
    /**
     * Shared busy flag for database work. It is volatile so that plain reads in other threads see
     * the latest write. It is set only through db_freigabe, and nothing in this class clears it;
     * the field is public, so it is reset by assigning false directly.
     */
    public static volatile boolean db_busy = false;
    
    /**
     * Stays null until init runs; getInstance depends on that to detect a missing init call.
     */
    private static PhilipsDictationRecorderDB _Instance;

    /**
     * Passed to SQLiteOpenHelper as the database name, which Android uses as the file name in the
     * app's database directory.
     */
    private static final String DATABASE_FILE_NAME = "PhilipsDictationRecorder";
    /**
     * Schema version stored in the database file. Raising it makes SQLiteOpenHelper run onUpgrade
     * with the stored value as oldVersion. Every new column must be added both to a create
     * method's version branch and to a matching oldVersion block.
     */
    private static final int DATABSE_VERSION = 15;

    /**
     * Fails fast with IllegalStateException rather than returning null, so a missing init shows up
     * at the first database access.
     */
    public static PhilipsDictationRecorderDB getInstance() {
        if(_Instance == null) {
            throw new IllegalStateException("INTERNAL ERROR: initialise PhilipsDictationRecorderDB first");
        }
        return _Instance;
    }

    /**
     * Only the first call creates the helper; later calls return at once and ignore their Context.
     * Creating the helper does not open or create the database file; that happens on the first
     * getReadableDatabase or getWritableDatabase call.
     */
    public static void init(Context context) {
        if(_Instance != null) {
            return;
        }
        _Instance = new PhilipsDictationRecorderDB(context);
    }
    
    /**
     * Passes a null CursorFactory, so SQLiteOpenHelper uses its default cursors.
     */
    private PhilipsDictationRecorderDB(Context context)
    {
        super(context, DATABASE_FILE_NAME, null, DATABSE_VERSION);
    }
    
    /**
     * Builds the full version-15 schema on a new database. SQLiteOpenHelper runs this inside a
     * transaction, so an exception thrown here rolls back every table created so far.
     */
    @Override
    public void onCreate(SQLiteDatabase db)
    {
        Log.i(TAG, "onCreate");
        
        // Guard for a null argument: falls back to asking this helper for a writable database.
        if(db == null) {
            db = getWritableDatabase();
        }
                
        try {
            // The false flag selects the table name Dictation. Passing DATABSE_VERSION includes
            // every column group, so a fresh Dictation table has 13 + 7 + 9 + 1 + 4 = 34 columns.
            createDictationTable(db, DATABSE_VERSION,false);
            createAttributeTable(db);
            // At version 15 the hub table also gets the gdpr, marketing and EUresident columns
            // that onUpgrade adds separately.
            createDictationHubTable(db,DATABSE_VERSION);
            createMobileServersTable(db);
            createAutorTable(db);
            createWorktypeTable(db);
            createCategoryTable(db);
            createCustomAttributeTable(db);
            createListColumnUsageTable(db);
            createCustomListColumnUsageTable(db);
            createlistColumnContentTable(db);
            createCustomListColumnContentTable(db);
            // With version 15, every SpeechDrive group from the 7, 10, 11 and 14 branches is
            // included: 8 base columns plus 15 more.
            createSpeechDriveTable(db, DATABSE_VERSION);
            
            createNetworkShareTable(db);
            createDeliveryTable(db);
            // Same builder with the true flag: it creates SaveEmptyDictation, which has
            // Dictation's columns plus dictationId, 35 in all.
            createDictationTable(db, DATABSE_VERSION, true);
            createWorkflowTable(db);
            createEnterpriseMobileServiceTable(db, DATABSE_VERSION);

        } catch (SQLException e) {
            // Turns SQLite's unchecked SQLException into the app's DataBaseException, which
            // carries a string resource id for the error message.
            throw new DataBaseException(R.string.database_dictation_error_create, e);
        }      
    }
    
    /**
     * Looks the name up in SQLite's sqlite_master catalog with a bound parameter; the check is
     * restricted to tables, not indexes or views. A null cursor counts as "does not exist".
     */
    private boolean doesTableExist(SQLiteDatabase db, String tableName) {
        Cursor cursor = db.query("sqlite_master", null, "type='table' and tbl_name = ?", new String[]{tableName}, null, null, null);
        boolean exists = false;
        // The cursor is closed right after counting so it does not hold the connection's
        // resources.
        if(cursor != null) {
            exists = cursor.getCount() > 0;
            cursor.close();
        }
        return exists;
    }
    
    /**
     * Runs, in the order written, every block whose threshold is above oldVersion, all inside the
     * one transaction SQLiteOpenHelper opens. If any statement throws, the whole migration rolls
     * back and the stored version stays unchanged. Example: from 12 only the <13, <14 and <15
     * blocks run. These add four columns to both dictation tables and isEnterpriseMobileService to
     * SpeechDrive, create EnterpriseMobileService, and add three columns to DictationHub.
     */
    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersoin)
    {
        // Sets a static flag on the activity so that it can tell a migration ran during this
        // start.
        PhilipsDictationRecorderActivity.upgrade_db = true;
        
        Log.i(TAG, String.format("onUpgrade from %d to %d", oldVersion, newVersoin));
        
        // For old schemas, this fills in any table that is absent. Each table is created at a low
        // version so that the column-adding blocks below can still apply to it without finding the
        // columns already present.
        if(oldVersion < 8) {
            if(!doesTableExist(db, "Dictation")) {
                // Version 4 yields only the 13 base columns, leaving speechDriveId, barcode and
                // the rest to the ALTER statements in the <5 and <9 blocks.
                createDictationTable(db,4,false);
            }    
            if(!doesTableExist(db, "Attribute")) {
                createAttributeTable(db);
            }           
            if(!doesTableExist(db, "DictationHub")) {
                // Version 0 leaves out the gdpr group, which the <15 block adds.
                createDictationHubTable(db,0);
            }       
            if(!doesTableExist(db, "MobileServers")) {
                createMobileServersTable(db);
            }
            if(!doesTableExist(db, "Autor")) {
                createAutorTable(db);
            }
            if(!doesTableExist(db, "Worktype")) {
                createWorktypeTable(db);
            }
            if(!doesTableExist(db, "Category")) {
                createCategoryTable(db);
            }
            if(!doesTableExist(db, "CustomAttribute")) {
                createCustomAttributeTable(db);
            }
            if(!doesTableExist(db, "SpeechDrive")) {
                // Version 5 is below the first SpeechDrive branch at 7, so only the 8 base columns
                // are created and the <6 through <14 blocks add the rest.
                createSpeechDriveTable(db, 5);
            }
            if(!doesTableExist(db, "SaveEmptyDictation")) {
                // Version 11 column set plus dictationId, since no block below 12 alters
                // SaveEmptyDictation. The version 12 and 13 blocks add the rest.
                createDictationTable(db,11,true);
            }
        }        
        // NEW DB VERSION 9
        if(oldVersion < 9) {
            // ALTER TABLE ADD COLUMN throws if the column already exists, so each column may be
            // added by exactly one block for any given starting version.
            db.execSQL("ALTER TABLE Dictation"
                     + " ADD COLUMN barcode TEXT;");
        }
        // NEW DB VERSION 5
        if(oldVersion < 5) {
            // The blocks are not in version order (this one runs after the <9 block). Each block
            // adds distinct columns, so all the statements for a given old version still apply;
            // together with the <9 block, this one adds the 7 columns that createDictationTable
            // puts in its version-5 group.
            db.execSQL("ALTER TABLE Dictation"
                     + " ADD COLUMN speechDriveId TEXT;");
            db.execSQL("ALTER TABLE Dictation"
                     + " ADD COLUMN speechDriveLastName TEXT;");
            db.execSQL("ALTER TABLE Dictation"
                     + " ADD COLUMN speechDriveSoundLastHash TEXT;");
            db.execSQL("ALTER TABLE Dictation"
                     + " ADD COLUMN speechDriveInfoLastHash TEXT;");
            db.execSQL("ALTER TABLE Dictation"
                     + " ADD COLUMN speechDriveLastAccount TEXT;");
            db.execSQL("ALTER TABLE Dictation"
                     + " ADD COLUMN creationTimeStamp INTEGER;");
        }
        
        // NEW DB VERSION 6
        if(oldVersion < 6) {
            // These two columns plus brokerAddress in the <7 block make up the version-7 group of
            // createSpeechDriveTable.
            db.execSQL("ALTER TABLE SpeechDrive"
                     + " ADD COLUMN transcriptionServiceEnabledOnAccount INTEGER;");
            db.execSQL("ALTER TABLE SpeechDrive"
                     + " ADD COLUMN transcriptionServiceEnabledByUser INTEGER;");
        }
        
        // NEW DB VERSION 7
        if(oldVersion < 7) {
            db.execSQL("ALTER TABLE SpeechDrive"
                     + " ADD COLUMN brokerAddress TEXT;");
        }
        
        // NEW DB VERSION 10
        if(oldVersion < 10) {
            // These match the version-10 group of createSpeechDriveTable, including its column
            // names exactly as spelled there.
            db.execSQL("ALTER TABLE SpeechDrive"
                     + " ADD COLUMN speechDriveIsMultiTranscriptionEnabled INTEGER;");
            db.execSQL("ALTER TABLE SpeechDrive"
                     + " ADD COLUMN selectedMultispekerNr INTEGER;");
            db.execSQL("ALTER TABLE SpeechDrive"
                     + " ADD COLUMN speechDrvieMultiTranscriptiontype INTEGER;");
        }
        
        // NEW DB VERSION 11
        if(oldVersion < 11) {
            
            db.execSQL("ALTER TABLE SpeechDrive"
                    + " ADD COLUMN speechDrvieNdevEnabledOnAccount INTEGER;");
           
            // The DEFAULT 1 fills this column for existing rows. The version-11 branch of
            // createSpeechDriveTable declares no default, so on a freshly created table the column
            // stays null unless a value is written.
            db.execSQL("ALTER TABLE SpeechDrive"
                    + " ADD COLUMN speechDrvieNdevServiceEnabledByUser INTEGER DEFAULT 1;");
            db.execSQL("ALTER TABLE SpeechDrive"
                    + " ADD COLUMN speechDrvieNdevRememberPreferredEnable  INTEGER;");
            db.execSQL("ALTER TABLE SpeechDrive"
                    + " ADD COLUMN speechDrvieNdevRememberNumber_SelectedLanguage INTEGER;");
            db.execSQL("ALTER TABLE SpeechDrive"
                    + " ADD COLUMN speechDrvieNdevRememberString_SelectedLanguage TEXT;");
            db.execSQL("ALTER TABLE SpeechDrive"
                    + " ADD COLUMN speechDrvieNdevRememberList INTEGER;");
            db.execSQL("ALTER TABLE SpeechDrive"
                    + " ADD COLUMN NdevPreferredNdevLanguageCodes TEXT;");
            db.execSQL("ALTER TABLE SpeechDrive"
                    + " ADD COLUMN NdevSupportedNdevLanguageCodes TEXT;");
            
            // These nine columns match the version-11 group in createDictationTable;
            // SaveEmptyDictation does not get them here.
            db.execSQL("ALTER TABLE Dictation"
                    + " ADD COLUMN EndOfLetter INTEGER;");
            db.execSQL("ALTER TABLE Dictation"
                    + " ADD COLUMN DictationAudioFormat INTEGER;");
            db.execSQL("ALTER TABLE Dictation"
                    + " ADD COLUMN delivery TEXT;");
            db.execSQL("ALTER TABLE Dictation"
                    + " ADD COLUMN IndexMarker TEXT;");
            db.execSQL("ALTER TABLE Dictation"
                    + " ADD COLUMN Waveform TEXT;");
            db.execSQL("ALTER TABLE Dictation"
                    + " ADD COLUMN SentEolFile INTEGER;");
            db.execSQL("ALTER TABLE Dictation"
                    + " ADD COLUMN EncryptionUse INTEGER;");
            db.execSQL("ALTER TABLE Dictation"
                    + " ADD COLUMN EncryptionKey TEXT;");
            db.execSQL("ALTER TABLE Dictation"
                    + " ADD COLUMN EncryptionSalt TEXT;");
            // Tables that first appear at version 11 are created only when missing. IF NOT EXISTS
            // in each create method would make the call harmless anyway.
            if(!doesTableExist(db, "ListColumnUsage")) {
                createListColumnUsageTable(db);
            }
            if(!doesTableExist(db, "CustomListColumnUsage")) {
                createCustomListColumnUsageTable(db);
            }
            if(!doesTableExist(db, "ListColumnContent")) {
                createlistColumnContentTable(db);
            }
            if(!doesTableExist(db, "CustomListColumnContent")) {
                createCustomListColumnContentTable(db);
            }
            if(!doesTableExist(db, "NetworkShare")) {
                createNetworkShareTable(db);
            }
            if(!doesTableExist(db, "Delivery")) {
                createDeliveryTable(db);
            }
            
            // Creates SaveEmptyDictation at the full current version. If the <8 block already
            // created it, IF NOT EXISTS makes this a no-op.
            createDictationTable(db, DATABSE_VERSION, true);
            
        }
        
        // NEW DB VERSION 12
        if(oldVersion < 12) {            
            db.execSQL("ALTER TABLE Dictation"
                    + " ADD COLUMN Transcribtiontimestamp INTEGER;");
            // From here on, each new dictation column is added to both tables so that
            // SaveEmptyDictation keeps mirroring Dictation.
            db.execSQL("ALTER TABLE SaveEmptyDictation"
                    + " ADD COLUMN Transcribtiontimestamp INTEGER;");
            
            // Workflow is a name/checked table that first appears at version 12.
            if(!doesTableExist(db, "Workflow")) {
                createWorkflowTable(db);
            }
        }
        
        if(oldVersion < 13) {            
            // The four column pairs mirror the version-13 branch of createDictationTable, one
            // statement per table.
            db.execSQL("ALTER TABLE Dictation"
                    + " ADD COLUMN AlreadySent INTEGER;");
            db.execSQL("ALTER TABLE SaveEmptyDictation"
                    + " ADD COLUMN AlreadySent INTEGER;");
            
            db.execSQL("ALTER TABLE Dictation"
                    + " ADD COLUMN carmode    INTEGER;");
            db.execSQL("ALTER TABLE SaveEmptyDictation"
                    + " ADD COLUMN carmode    INTEGER;");
            
            db.execSQL("ALTER TABLE Dictation"
                    + " ADD COLUMN widgetmode INTEGER;");
            db.execSQL("ALTER TABLE SaveEmptyDictation"
                    + " ADD COLUMN widgetmode INTEGER;");
            
            db.execSQL("ALTER TABLE Dictation"
                    + " ADD COLUMN normalmode INTEGER;");
            db.execSQL("ALTER TABLE SaveEmptyDictation"
                    + " ADD COLUMN normalmode INTEGER;");
        } 

        // The column joins SpeechDrive, and EnterpriseMobileService is created at the current
        // version with the full SpeechDrive-style column set. It needs no later ALTER statements
        // until the next schema change.
        if(oldVersion < 14) {
            db.execSQL("ALTER TABLE SpeechDrive"
                    + " ADD COLUMN isEnterpriseMobileService INTEGER;");
            
            createEnterpriseMobileServiceTable(db, DATABSE_VERSION);
        }
        
        //gdpr, gdpr info (marketing) and isEuResident
        if(oldVersion < 15) {
            // These mirror the version-15 branch of createDictationHubTable.
            db.execSQL("ALTER TABLE DictationHub"
                    + " ADD COLUMN gdpr INTEGER;");
            db.execSQL("ALTER TABLE DictationHub"
                    + " ADD COLUMN marketing INTEGER;");
            db.execSQL("ALTER TABLE DictationHub"
                    + " ADD COLUMN EUresident INTEGER;");
        }
    }
    
    /**
     * Builds either Dictation or SaveEmptyDictation from one column list. The version thresholds
     * 5, 11, 12 and 13 each add a group, and the list must stay in step with the ALTER statements
     * in onUpgrade. Example: dbVersion 11 with empty_dictation true gives 13 base columns,
     * dictationId, 7 columns from the version-5 group and 9 from the version-11 group, 30 in all.
     */
    private void createDictationTable(SQLiteDatabase db, int dbVersion,boolean empty_dictation)
    {
        Log.i(TAG, String.format("createDictationTable databaseVersion = %d", dbVersion));
        
        String sql_statement = (!empty_dictation ? "CREATE TABLE IF NOT EXISTS Dictation ( " : "CREATE TABLE IF NOT EXISTS SaveEmptyDictation ( ");
                 sql_statement  += "id INTEGER PRIMARY KEY AUTOINCREMENT, title TEXT, status TEXT, priority INTEGER(1), "
                                +  "timestamp INTEGER, senttimestamp INTEGER, length INTEGER, worktype TEXT, autor TEXT, "
                                +  "samplerate INTEGER, encrypted INTEGER(1), category TEXT, comment TEXT";
                // dictationId exists only in SaveEmptyDictation; no upgrade step adds it to
                // Dictation.
                if(empty_dictation)
                    sql_statement +=", dictationId INTEGER(1)";
            
                 // This group also holds barcode, which the upgrade path adds separately in the <9
                 // block.
                 if(dbVersion >= 5) {
                     sql_statement += ", speechDriveId TEXT, speechDriveLastName TEXT"
                                   +  ", speechDriveSoundLastHash TEXT, speechDriveInfoLastHash TEXT, speechDriveLastAccount TEXT"
                                   +  ", barcode TEXT, creationTimeStamp INTEGER";
                 }
                 
                 // Fragments are joined without separating spaces at some commas, which SQLite
                 // accepts between column definitions.
                 if(dbVersion >= 11) {
                  sql_statement += ", EndOfLetter INTEGER(1), DictationAudioFormat INTEGER(1), delivery TEXT, IndexMarker TEXT,"
                                 + "Waveform TEXT,SentEolFile  INTEGER(1),EncryptionUse INTEGER(1),EncryptionKey TEXT,"
                                 + "EncryptionSalt TEXT";
                 }
                 
                 // Groups for versions 12 and 13 are appended in the same order as the upgrade
                 // blocks, so column order matches between fresh and upgraded tables.
                 if(dbVersion >= 12) {
                     sql_statement += ", Transcribtiontimestamp INTEGER";
                 }
                 if(dbVersion >= 13) {
                     sql_statement += ", AlreadySent INTEGER";
                     sql_statement += ", carmode    INTEGER";
                     sql_statement += ", widgetmode INTEGER";
                     sql_statement += ", normalmode INTEGER";
                 }
                 
                 sql_statement += ");";
                 
                 
        // IF NOT EXISTS makes this a no-op when the table is already there, even if its columns
        // differ from those built here.
        db.execSQL(sql_statement);
    }
    
    private void createMobileServersTable(SQLiteDatabase db)
    {
        Log.i(TAG, "createMobileServersTable");
        // The name column is the primary key, so inserting a second server with the same name
        // violates its uniqueness.
        db.execSQL("CREATE TABLE IF NOT EXISTS MobileServers ("
                + "  name TEXT primary key," 
                + "  username TEXT," 
                + "  pwd TEXT," 
                + "  url TEXT"
                + ");");
    }
    
    private void createDictationHubTable(SQLiteDatabase db, int databaseVersion)
    {
        Log.i(TAG, "createDictationHubTable");
        // Has no primary key, so nothing in the schema stops duplicate rows.
        String sql_statement = "CREATE TABLE IF NOT EXISTS DictationHub ("
                + "  recipientmail TEXT," 
                + "  authormail TEXT," 
                + "  authorabbreviation TEXT,"
                + "  audioformat TEXT,"
                + "  language INTEGER,"
                + "  active INTEGER";
                // Branch used by onCreate at version 15; the upgrade path calls this method with 0
                // and adds these columns by ALTER.
                if(databaseVersion >= 15) {
                    sql_statement += ",  gdpr INTEGER,  marketing INTEGER, EUresident INTEGER";
                }
        sql_statement += ");";
        db.execSQL(sql_statement);
    }
    
    private void createAutorTable(SQLiteDatabase db)
    {
        Log.i(TAG, "createAutorTable");
        // Autor, Worktype, Category, CustomAttribute, CustomListColumnUsage,
        // CustomListColumnContent, Workflow and Delivery share this name/checked layout. In each,
        // the name is the primary key, so inserting a duplicate name fails a uniqueness
        // constraint.
        db.execSQL("CREATE TABLE IF NOT EXISTS Autor ("
                + "  name TEXT PRIMARY KEY," 
                + "  checked INTEGER(1)" 
                + ");");
    }
    
    private void createWorktypeTable(SQLiteDatabase db)
    {
        Log.i(TAG, "createWorktypeTable");
        db.execSQL("CREATE TABLE IF NOT EXISTS Worktype ("
                + "  name TEXT PRIMARY KEY," 
                + "  checked INTEGER(1)" 
                + ");");
    }
    
    private void createCategoryTable(SQLiteDatabase db)
    {
        Log.i(TAG, "createCategoryTable");
        db.execSQL("CREATE TABLE IF NOT EXISTS Category ("
                + "  name TEXT PRIMARY KEY," 
                + "  checked INTEGER(1)" 
                + ");");
    }
    
    private void createAttributeTable(SQLiteDatabase db)
    {
        Log.i(TAG, "createAttributeTable");
        // Each row is one attribute value for one dictation. SQLite applies ON DELETE CASCADE only
        // on connections with foreign key enforcement switched on, and nothing in this class
        // switches it on.
        String sql_statement = "CREATE TABLE IF NOT EXISTS Attribute ("
                 + " dictation_id INTEGER REFERENCES Dictation (id) ON DELETE CASCADE,"
                 + " attribute_id INTEGER,"
                 + " attributevalue TEXT"
                 + ");";
        db.execSQL(sql_statement);
    }
    
    private void createCustomAttributeTable(SQLiteDatabase db)
    {
        Log.i(TAG, "createCustomAttributeTable");
        db.execSQL("CREATE TABLE IF NOT EXISTS CustomAttribute ("
                + "  name TEXT PRIMARY KEY," 
                + "  checked INTEGER(1)" 
                + ");");
    }
    
    private void createListColumnUsageTable(SQLiteDatabase db)
    {
        // Same per-dictation key/value layout as Attribute, and the same foreign-key condition
        // applies to its cascade.
        String sql_statement = "CREATE TABLE IF NOT EXISTS ListColumnUsage ("
                 + " dictation_id INTEGER REFERENCES Dictation (id) ON DELETE CASCADE,"
                 + " listcolumnusage_id INTEGER,"
                 + " listusagevalue TEXT"
                 + ");";
        db.execSQL(sql_statement);
    }
    
    private void createCustomListColumnUsageTable(SQLiteDatabase db)
    {
        // Created in onCreate and, when missing, in the <11 upgrade block.
        db.execSQL("CREATE TABLE IF NOT EXISTS CustomListColumnUsage ("
                + "  name TEXT PRIMARY KEY," 
                + "  checked INTEGER(1)" 
                + ");");
    }
    
    private void createlistColumnContentTable(SQLiteDatabase db)
    {
        // Third per-dictation key/value table; rows point at Dictation ids, with the same cascade
        // rule as Attribute.
        String sql_statement = "CREATE TABLE IF NOT EXISTS ListColumnContent ("
                 + " dictation_id INTEGER REFERENCES Dictation (id) ON DELETE CASCADE,"
                 + " listcolumncontent_id INTEGER,"
                 + " listcontentvalue TEXT"
                 + ");";
        db.execSQL(sql_statement);
    }
    
    private void createCustomListColumnContentTable(SQLiteDatabase db)
    {
        db.execSQL("CREATE TABLE IF NOT EXISTS CustomListColumnContent ("
                + "  name TEXT PRIMARY KEY," 
                + "  checked INTEGER(1)" 
                + ");");
    }
    
    private void createWorkflowTable(SQLiteDatabase db)
    {
        Log.i(TAG, "createWorkflowTable");
        // Reached from onCreate and from the <12 upgrade block.
        db.execSQL("CREATE TABLE IF NOT EXISTS Workflow ("
                + "  name TEXT PRIMARY KEY," 
                + "  checked INTEGER(1)" 
                + ");");
    }
    
    /**
     * Uses the same version branches and column names as createSpeechDriveTable. Both callers pass
     * DATABSE_VERSION, so every branch is taken and the table has 23 columns.
     */
    private void createEnterpriseMobileServiceTable(SQLiteDatabase db, int databaseVersion)
    {
        Log.i(TAG, String.format("createEnterpriseMobileServiceTable databaseVersion = %d", databaseVersion));
        
        String sql_statement = "CREATE TABLE IF NOT EXISTS EnterpriseMobileService ("
                       + "  username TEXT,"
                       + "  password TEXT,"
                       + "  account TEXT,"
                       + "  accountid TEXT,"
                       + "  folderid TEXT,"
                       + "  active INTEGER,"
                       + "  url TEXT,"
                       + "  SessionInfo TEXT";

        // The comments in the version-11 branch below note that the RememberPreferredEnable and
        // RememberList columns hold 1 or 0.
        if (databaseVersion >= 7) {
            sql_statement += ", "
                          +  " transcriptionServiceEnabledOnAccount INTEGER,"
                          +  "  transcriptionServiceEnabledByUser INTEGER, "
                          +  " brokerAddress TEXT";
        }
        
        if (databaseVersion >= 10) { 
            // DB Version 10    
            sql_statement += ", "
                          +  " speechDriveIsMultiTranscriptionEnabled INTEGER, "
                          +  " selectedMultispekerNr INTEGER, "
                          +  " speechDrvieMultiTranscriptiontype INTEGER";
        }
        
        if (databaseVersion >= 11) { 
            // DB Version 11      
            sql_statement += ", "
                          +  " speechDrvieNdevEnabledOnAccount INTEGER, "
                          +  " speechDrvieNdevServiceEnabledByUser INTEGER, "
                          +  " speechDrvieNdevRememberPreferredEnable  INTEGER, "          //1 oder 0
                          +  "speechDrvieNdevRememberNumber_SelectedLanguage INTEGER, "   //id  
                          +  "speechDrvieNdevRememberString_SelectedLanguage TEXT, "      //locale e.g. GBR
                          +  "speechDrvieNdevRememberList INTEGER, "                      //1 oder 0              
                          +  "NdevPreferredNdevLanguageCodes TEXT, "
                          +  "NdevSupportedNdevLanguageCodes TEXT";    
                          }
        // Version-14 column, kept so that this table's layout matches SpeechDrive.
        if (databaseVersion >= 14) { 
            sql_statement += ", " 
                          +  " isEnterpriseMobileService INTEGER";
        }
        
        sql_statement += ");";
        db.execSQL(sql_statement);
    }
    
    /**
     * Version-driven builder: onCreate passes 15 for the full layout, while the upgrade path
     * passes 5 and relies on the ALTER statements in the <6, <7, <10, <11 and <14 blocks. Example:
     * version 10 yields 8 base columns, 3 from the version-7 branch and 3 from the version-10
     * branch, 14 in all.
     */
    private void createSpeechDriveTable(SQLiteDatabase db, int databaseVersion)
    {
        Log.i(TAG, String.format("createSpeechDriveTable databaseVersion = %d", databaseVersion));
        String sql_statement = "CREATE TABLE IF NOT EXISTS SpeechDrive ("
                             + "  username TEXT," 
                             + "  password TEXT," 
                             + "  account TEXT,"
                             + "  accountid TEXT,"
                             + "  folderid TEXT,"
                             + "  active INTEGER,"
                             + "  url TEXT,"
                             + "  SessionInfo TEXT";

        // These three columns match those added by the <6 and <7 upgrade blocks together.
        if (databaseVersion >= 7) {
            sql_statement += ", "
                          +  " transcriptionServiceEnabledOnAccount INTEGER,"
                          +  "  transcriptionServiceEnabledByUser INTEGER, "
                          +  " brokerAddress TEXT";
        }
        
        if (databaseVersion >= 10) { 
            // DB Version 10    
            sql_statement += ", "
                          +  " speechDriveIsMultiTranscriptionEnabled INTEGER, "
                          +  " selectedMultispekerNr INTEGER, "
                          +  " speechDrvieMultiTranscriptiontype INTEGER";
        }
        
        // These eight columns match the SpeechDrive ALTER statements in the <11 block.
        if (databaseVersion >= 11) { 
            // DB Version 11      
            sql_statement += ", "
                          +  " speechDrvieNdevEnabledOnAccount INTEGER, "
                          +  " speechDrvieNdevServiceEnabledByUser INTEGER, "
                          +  " speechDrvieNdevRememberPreferredEnable  INTEGER, "          //1 oder 0
                          +  "speechDrvieNdevRememberNumber_SelectedLanguage INTEGER, "   //id  
                          +  "speechDrvieNdevRememberString_SelectedLanguage TEXT, "      //locale e.g. GBR
                          +  "speechDrvieNdevRememberList INTEGER, "                      //1 oder 0              
                          +  "NdevPreferredNdevLanguageCodes TEXT, "
                          +  "NdevSupportedNdevLanguageCodes TEXT";    
                          }
        
        // Matches the SpeechDrive ALTER in the <14 block.
        if (databaseVersion >= 14) { 
            sql_statement += ", " 
                          +  " isEnterpriseMobileService INTEGER";
        }
        
        sql_statement += ");";
        db.execSQL(sql_statement);
    }
    
    private void createNetworkShareTable(SQLiteDatabase db)
    {
        // Keyed by name like MobileServers, with an extra subfoldertype column.
        db.execSQL("CREATE TABLE IF NOT EXISTS NetworkShare ("
                + "  name TEXT primary key," 
                + "  path TEXT," 
                + "  username TEXT," 
                + "  pwd TEXT,"
                + "  subfoldertype TEXT"
                + ");");
    }
    
    private void createDeliveryTable(SQLiteDatabase db)
    {
        // Created on a fresh install and, when missing, in the <11 upgrade block.
        db.execSQL("CREATE TABLE IF NOT EXISTS Delivery ("
                + "  name TEXT PRIMARY KEY," 
                + "  checked INTEGER(1)" 
                + ");");
    }
    
    /**
     * Atomic test-and-set on db_busy. Being static synchronized, it locks on the class object, so
     * only one caller can see the flag false and claim it. Every later call returns false until
     * something outside this method assigns false again.
     */
    public static synchronized boolean db_freigabe(){
        if(!db_busy){
            db_busy = true;
            return true;
        }
        return false;
    }
}
