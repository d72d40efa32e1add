/*
 * Stores dictations in SQLite: one Dictation row per dictation, plus Attribute, ListColumnUsage
 * and ListColumnContent rows linked by dictation_id. It also keeps an in-memory list of loaded
 * dictations that the save and delete methods keep in step with the tables. Each method that opens
 * the database first spins on PhilipsDictationRecorderDB.db_freigabe(), then in finally closes the
 * database and sets db_busy to false. The SaveEmptyDictation table records a new dictation that
 * has no audio length yet, so getDictations keeps it while dropping rows whose audio file is
 * missing. Saving also writes the dictation's XML file, and deleting removes its audio, XML and
 * photo files.
 */
package com.lansalix.daos.sqllite;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.DatabaseUtils;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;
import android.os.Environment;
import android.util.Log;

import com.lansalix.R;
import com.lansalix.activities.DictationActivity;
import com.lansalix.beans.Autor;
import com.lansalix.beans.Category;
import com.lansalix.beans.Delivery;
import com.lansalix.beans.Dictation;
import com.lansalix.beans.GlobalSettings;
import com.lansalix.beans.Worktype;
import com.lansalix.daos.DictationDAO;
import com.lansalix.data.PhilipsDictationRecorderDB;
import com.lansalix.exceptions.DataBaseException;
import com.lansalix.media.FileHelper;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * Nearly every method is synchronized on this instance. purge is not, but it reaches the cache
 * only through deleteDictations, which is. The database object itself comes from the shared
 * PhilipsDictationRecorderDB.getInstance() helper.
 */
public class SQLLiteDictationDAO implements DictationDAO {

    /**
     * Table names used in the queries. Rows in Attribute, ListColumnUsage and ListColumnContent
     * point at a Dictation row through their dictation_id column.
     */
    private static final String DICTATION_TABLE_NAME = "Dictation";
    private static final String ATTRIBUTE_TABLE_NAME = "Attribute";
    private static final String LISTCOLUMNUSAGE_NAME = "ListColumnUsage";
    private static final String LISTCOLUMNCONTENT_NAME = "ListColumnContent";
    /**
     * updateEmptyDictation deletes every row before it inserts, so this table holds at most one
     * row. That row stores the real dictation id in its dictationId column.
     */
    private static final String EMPTY_DICTATION_TABLE_NAME = "SaveEmptyDictation";

    /**
     * Used only to find the dictation directory through FileHelper, both when building Dictation
     * objects and when listing files.
     */
    private Context context;
    /**
     * Stays null until the first getDictations() load, which the constructor triggers. After that,
     * saveDictation, deleteDictation and deleteDictations update it in place, and getDictations()
     * hands out copies of the list.
     */
    private List<Dictation> cache = null;
    /**
     * The dictation currently recorded in SaveEmptyDictation, or null. Other dictations are
     * matched against it by title only. getDictations() resets it to null after its load.
     */
    private Dictation EmptyDictationFile = null;
    /**
     * Static, so the cleanup runs at most once per process, however many DAO instances are
     * created.
     */
    private static volatile boolean cleanupPerformed = false;
    private static synchronized void setCleanupPerformed(){
    	cleanupPerformed = true;
    }
    /**
     * The flag is set before cleanUp runs, so a cleanUp that throws is not retried by later
     * instances. The getDictations() call at the end fills the cache. saveDictation and the delete
     * methods then find it non-null.
     */
    public SQLLiteDictationDAO(Context context) {
        this.context = context;
        if(!cleanupPerformed){
        	setCleanupPerformed();
        	cleanUp(); 
        }
        getDictations();
    }
    /**
     * Deletes every list row whose value is the empty string from both list tables, in one
     * transaction. Afterwards neither table holds a '' value, which matches the insert and update
     * paths, since they skip empty values.
     */
    private void cleanUp(){
    	// The loop spins until db_freigabe() returns true. The outer finally then always resets
    	// db_busy, even when opening the database or the deletes throw.
    	Log.i("db-cleanup", "Waiting for db lock...");
    	while(!PhilipsDictationRecorderDB.db_freigabe());
    	try{
    	Log.i("db-cleanup", "Obtained db lock...");
    	SQLiteDatabase db = PhilipsDictationRecorderDB.getInstance().getWritableDatabase();
    	try{
    		Log.i("db-cleanup", "Obtained db reference...");
        db.beginTransaction();
	    String listcolumnselection = "listcontentvalue = ''";	
	    db.delete(LISTCOLUMNCONTENT_NAME, listcolumnselection, null);
	    Log.i("db-cleanup", "Update 1...");
		
	    
	    String listcolumnselection2 = "listusagevalue = ''";
	    db.delete(LISTCOLUMNUSAGE_NAME, listcolumnselection2, null);
	    Log.i("db-cleanup", "Update 2...");
	    // The deletes are committed only if both succeed. If either throws, the transaction is
	    // never marked successful.
	    db.setTransactionSuccessful();
        db.endTransaction();
    	}finally{
        	if (db != null) {
        		db.close();
        	}
        	}
    	}finally{
    		PhilipsDictationRecorderDB.db_busy = false;
    	}
    }

    /**
     * A dictation with a null id is new: insertDictation stores it and assigns its id, then it is
     * recorded as the empty dictation. For an existing id the row is updated. If its title matches
     * the recorded empty dictation, a nonzero length clears the SaveEmptyDictation row, while a
     * zero length rewrites that row with the current fields.
     */
    @Override
    public synchronized void saveDictation(Dictation dictation) throws DataBaseException {
        if (dictation.getId() == null) {
            insertDictation(dictation);
            updateEmptyDictation(dictation);
        } else {
            updateDictation(dictation);
            if (EmptyDictationFile != null && dictation.getTitle().equals(EmptyDictationFile.getTitle())) {
                if (dictation.getDictTime() != 0) {
                    deleteEmptyDictation();
                } else {
                    updateEmptyDictation(dictation);
                }
            }
        }
        // An IOException from writing the XML file is only printed. The database change stays and
        // the cache is still updated below.
        try {
            dictation.savexmlfile();
        } catch (IOException e) {
            e.printStackTrace();
        }
        // An existing entry is replaced at the same index, matched through Dictation.equals, so
        // the list order is kept. A newly inserted dictation is appended at the end, although the
        // initial load orders by timestamp, newest first.
        if (cache.contains(dictation)) {
            final int index = cache.indexOf(dictation);
            cache.remove(index);
            cache.add(index, dictation);
        } else {
            cache.add(dictation);
        }
    }

    /**
     * Writes the Dictation row and all its child rows in one transaction. On any -1 from an
     * insert, it ends the transaction without marking it successful, so everything written in it
     * is rolled back, and then it throws. The id is set on the object before the child inserts, so
     * a later failure leaves the dictation holding an id from the rolled-back row.
     */
    private synchronized void insertDictation(Dictation dictation) {
    	while (!PhilipsDictationRecorderDB.db_freigabe());
        final PhilipsDictationRecorderDB dbHelper = PhilipsDictationRecorderDB.getInstance();
        final SQLiteDatabase db = dbHelper.getWritableDatabase();
        try{
        // InsertHelper prepares the insert for the table once; each bind below finds its column by
        // name.
        final DatabaseUtils.InsertHelper insertHelper = new DatabaseUtils.InsertHelper(db, DICTATION_TABLE_NAME);
        db.beginTransaction();
        insertHelper.prepareForInsert();
        insertHelper.bind(insertHelper.getColumnIndex("title"), dictation.getTitle());
        insertHelper.bind(insertHelper.getColumnIndex("status"), dictation.getStatus().name());
        insertHelper.bind(insertHelper.getColumnIndex("priority"), dictation.isPriority());
        insertHelper.bind(insertHelper.getColumnIndex("timestamp"), dictation.getTimestamp());
        insertHelper.bind(insertHelper.getColumnIndex("senttimestamp"), dictation.getSenttimestamp());
        insertHelper.bind(insertHelper.getColumnIndex("Transcribtiontimestamp"), dictation.getsendTranscribtiontimestamp());
        insertHelper.bind(insertHelper.getColumnIndex("length"), dictation.getDictTime());
        insertHelper.bind(insertHelper.getColumnIndex("worktype"), dictation.getWorktype().getName());
        insertHelper.bind(insertHelper.getColumnIndex("autor"), dictation.getAutor().getName());
        insertHelper.bind(insertHelper.getColumnIndex("barcode"), dictation.bcString);
        insertHelper.bind(insertHelper.getColumnIndex("samplerate"), dictation.getSamplerate().getSampleRate());
        insertHelper.bind(insertHelper.getColumnIndex("comment"), dictation.getComment());
        insertHelper.bind(insertHelper.getColumnIndex("category"), dictation.getCategory().getName());
        insertHelper.bind(insertHelper.getColumnIndex("delivery"), dictation.getDelivery().getName());
        insertHelper.bind(insertHelper.getColumnIndex("speechDriveId"), dictation.speechDriveId);
        insertHelper.bind(insertHelper.getColumnIndex("speechDriveLastName"), dictation.speechDriveLastName);
        insertHelper.bind(insertHelper.getColumnIndex("speechDriveSoundLastHash"), dictation.speechDriveSoundLastHash);
        insertHelper.bind(insertHelper.getColumnIndex("speechDriveInfoLastHash"), dictation.speechDriveInfoLastHash);
        insertHelper.bind(insertHelper.getColumnIndex("speechDriveLastAccount"), dictation.speechDriveLastAccount);
        insertHelper.bind(insertHelper.getColumnIndex("creationTimeStamp"), dictation.getCreationTimeStamp());
    	insertHelper.bind(insertHelper.getColumnIndex("EndOfLetter"), dictation.getfileEOL());
    	insertHelper.bind(insertHelper.getColumnIndex("SentEolFile"), dictation.getSentEOL());
    	insertHelper.bind(insertHelper.getColumnIndex("EncryptionUse"), dictation.getUseEncryption());
    	insertHelper.bind(insertHelper.getColumnIndex("EncryptionKey"), dictation.getEncryptionKey());
    	insertHelper.bind(insertHelper.getColumnIndex("EncryptionSalt"), dictation.getEncryptionSalt());
    	// The Boolean getters are unboxed with booleanValue(), so they must not return null here.
    	insertHelper.bind(insertHelper.getColumnIndex("AlreadySent"), dictation.getAlreadySentStatus().booleanValue());
    	insertHelper.bind(insertHelper.getColumnIndex("carmode"), dictation.getcarmodeStatus().booleanValue());
    	insertHelper.bind(insertHelper.getColumnIndex("widgetmode"), dictation.getwidgetmodeStatus().booleanValue());
    	insertHelper.bind(insertHelper.getColumnIndex("normalmode"), dictation.getnormalmodeStatus().booleanValue());
    	insertHelper.bind(insertHelper.getColumnIndex("DictationAudioFormat"), dictation.getDictationAudioFormat());
    	// The markers are stored as text: {0, 1500, 0} becomes "[0, 1500, 0]", and a null array
    	// becomes "null". getDictation turns both forms back through fromString.
    	String indexMarkerString = Arrays.toString(dictation.getIndexMarker());
    	insertHelper.bind(insertHelper.getColumnIndex("IndexMarker"), indexMarkerString);
    	// Waveform starts as SQL NULL. Only updateDictation writes it, and only when getWaveform()
    	// is non-null.
    	insertHelper.bind(insertHelper.getColumnIndex("Waveform"), (String)null);
        final long dictationId = insertHelper.execute();
        // execute() returns -1 on failure. Ending the transaction here without
        // setTransactionSuccessful discards the row.
        if (dictationId == -1) {
            db.endTransaction();
            throw new DataBaseException(R.string.database_dictation_error_insert);
        }
        // Row ids above the int range are clamped. For example, 3,000,000,000 becomes
        // 2,147,483,647, so only ids within int range round-trip exactly.
        dictation.setId((int) Math.min(Integer.MAX_VALUE, dictationId));
        final DatabaseUtils.InsertHelper attributeInsertHelper = new DatabaseUtils.InsertHelper(db, ATTRIBUTE_TABLE_NAME);
        int col = 0;
        final String[] attributevals = dictation.getAttributevals();
        // attribute_id is the array position, and empty strings are stored too, so positions map
        // one to one. For example, {"a", "", "c"} gives rows 0, 1 and 2. updateDictation counts on
        // every one of these rows existing.
        for (final String value : attributevals) {
            attributeInsertHelper.prepareForInsert();
            attributeInsertHelper.bind(attributeInsertHelper.getColumnIndex("dictation_id"), dictationId);
            attributeInsertHelper.bind(attributeInsertHelper.getColumnIndex("attribute_id"), col);
            attributeInsertHelper.bind(attributeInsertHelper.getColumnIndex("attributevalue"), value);
            final long id = attributeInsertHelper.execute();
            col++;
            if (id == -1) {
                db.endTransaction();
                throw new DataBaseException(R.string.database_dictation_error_insert);
            }
        }

        final DatabaseUtils.InsertHelper listColumnUsageHelper = new DatabaseUtils.InsertHelper(db, LISTCOLUMNUSAGE_NAME);
            col = 0;
            final String[] listcolumnvals = dictation.getlistcolumnUsagevals();
            // Empty values are skipped and col advances only after a stored row, so ids are dense.
            // For example, {"x", "", "y"} gives row 0 = "x" and row 1 = "y", even though "y" sits
            // at array position 2.
            for (final String ListValueUsage : listcolumnvals) {
            	if (!ListValueUsage.isEmpty()){
            		listColumnUsageHelper.prepareForInsert();
            		listColumnUsageHelper.bind(listColumnUsageHelper.getColumnIndex("dictation_id"), dictationId);
            		listColumnUsageHelper.bind(listColumnUsageHelper.getColumnIndex("listcolumnusage_id"), col);
            		listColumnUsageHelper.bind(listColumnUsageHelper.getColumnIndex("listusagevalue"), ListValueUsage);
            		final long id = listColumnUsageHelper.execute();
            		col++;
            		if (id == -1) {
            			db.endTransaction();
            			throw new DataBaseException(R.string.database_dictation_error_insert);
            		}
            	}
            }


        // Same dense numbering as the usage rows, applied to getlistcolumnContentvals().
        final DatabaseUtils.InsertHelper listColumnContentHelper = new DatabaseUtils.InsertHelper(db, LISTCOLUMNCONTENT_NAME);
	        col = 0;
            final String[] listcolumncontentvals = dictation.getlistcolumnContentvals();
            for (final String ListValueContent : listcolumncontentvals) {
            	if (!ListValueContent.isEmpty()){
            		listColumnContentHelper.prepareForInsert();
            		listColumnContentHelper.bind(listColumnContentHelper.getColumnIndex("dictation_id"), dictationId);
            		listColumnContentHelper.bind(listColumnContentHelper.getColumnIndex("listcolumncontent_id"), col);
            		listColumnContentHelper.bind(listColumnContentHelper.getColumnIndex("listcontentvalue"), ListValueContent);
            		final long id = listColumnContentHelper.execute();
            		col++;
            		if (id == -1) {
            			db.endTransaction();
            			throw new DataBaseException(R.string.database_dictation_error_insert);
            		}
            	}
            }
            // Commits the main row and every child row together.
            db.setTransactionSuccessful();
            db.endTransaction();
        }finally{
        	// Runs on success and on every throw above, so the database is closed and db_busy
        	// reset either way.
        	db.close();
        	PhilipsDictationRecorderDB.db_busy = false;
        }
    }

    /**
     * Replaces whatever SaveEmptyDictation holds with this dictation and sets EmptyDictationFile
     * to it. The old rows are deleted before beginTransaction, so that delete stays committed even
     * if the insert fails. The dictation id must already be set, because its intValue() goes into
     * dictationId. Unlike the Dictation row, no IndexMarker, Waveform or child rows are written.
     */
    @Override
    public synchronized void updateEmptyDictation(final Dictation dictation) throws DataBaseException {
    	while (!PhilipsDictationRecorderDB.db_freigabe());
        final PhilipsDictationRecorderDB dbHelper = PhilipsDictationRecorderDB.getInstance();
        final SQLiteDatabase db = dbHelper.getWritableDatabase();
        try{
	      /* EMPTYDRAFT TABLE CHECK */ 
	        final Cursor cursor = db.query(EMPTY_DICTATION_TABLE_NAME, null, null, null, null, null, "timestamp DESC");
	        // A delete count of 0 when the query saw rows is treated as failure and throws
	        // DataBaseException.
	        if (cursor != null && cursor.getCount() > 0) { 	
	            int rowValue = db.delete(EMPTY_DICTATION_TABLE_NAME, null, null);
	            if(rowValue == 0){
	            	throw new DataBaseException(R.string.database_dictation_error_delete);
	            }
	            // Cleared here and set again only after the new row is inserted, so on an insert
	            // failure EmptyDictationFile stays null.
	            EmptyDictationFile = null;
	            cursor.close();
	        } else if (cursor != null) {
	            cursor.close();
	        }
	        /*  EMPTYDRAFT TABLE ADD ROW */
	        final DatabaseUtils.InsertHelper insertHelper = new DatabaseUtils.InsertHelper(db, EMPTY_DICTATION_TABLE_NAME);
	        db.beginTransaction();
	        insertHelper.prepareForInsert();
	        insertHelper.bind(insertHelper.getColumnIndex("title"), dictation.getTitle());
	        insertHelper.bind(insertHelper.getColumnIndex("status"), dictation.getStatus().name());
	        insertHelper.bind(insertHelper.getColumnIndex("priority"), dictation.isPriority());
	        insertHelper.bind(insertHelper.getColumnIndex("timestamp"), dictation.getTimestamp());
	        insertHelper.bind(insertHelper.getColumnIndex("senttimestamp"), dictation.getSenttimestamp());
	        insertHelper.bind(insertHelper.getColumnIndex("length"), dictation.getDictTime());
	        insertHelper.bind(insertHelper.getColumnIndex("worktype"), dictation.getWorktype().getName());
	        insertHelper.bind(insertHelper.getColumnIndex("autor"), dictation.getAutor().getName());
	        insertHelper.bind(insertHelper.getColumnIndex("barcode"), dictation.bcString);
	        insertHelper.bind(insertHelper.getColumnIndex("samplerate"), dictation.getSamplerate().getSampleRate());
	        insertHelper.bind(insertHelper.getColumnIndex("comment"), dictation.getComment());
	        insertHelper.bind(insertHelper.getColumnIndex("category"), dictation.getCategory().getName());
	        insertHelper.bind(insertHelper.getColumnIndex("delivery"), dictation.getDelivery().getName());
	        insertHelper.bind(insertHelper.getColumnIndex("speechDriveId"), dictation.speechDriveId);
	        insertHelper.bind(insertHelper.getColumnIndex("speechDriveLastName"), dictation.speechDriveLastName);
	        insertHelper.bind(insertHelper.getColumnIndex("speechDriveSoundLastHash"), dictation.speechDriveSoundLastHash);
	        insertHelper.bind(insertHelper.getColumnIndex("speechDriveInfoLastHash"), dictation.speechDriveInfoLastHash);
	        insertHelper.bind(insertHelper.getColumnIndex("speechDriveLastAccount"), dictation.speechDriveLastAccount);
	        insertHelper.bind(insertHelper.getColumnIndex("creationTimeStamp"), dictation.getCreationTimeStamp());
	        insertHelper.bind(insertHelper.getColumnIndex("EndOfLetter"), dictation.getfileEOL());
	        insertHelper.bind(insertHelper.getColumnIndex("SentEolFile"), dictation.getSentEOL());
	        insertHelper.bind(insertHelper.getColumnIndex("EncryptionUse"), dictation.getUseEncryption());
	        insertHelper.bind(insertHelper.getColumnIndex("EncryptionKey"), dictation.getEncryptionKey());
	        insertHelper.bind(insertHelper.getColumnIndex("EncryptionSalt"), dictation.getEncryptionSalt());
	        insertHelper.bind(insertHelper.getColumnIndex("Transcribtiontimestamp"), dictation.getsendTranscribtiontimestamp());
	        insertHelper.bind(insertHelper.getColumnIndex("DictationAudioFormat"), dictation.getDictationAudioFormat());
	        // The real Dictation id goes here. getEmptyDictation builds the object through
	        // getDictation(cursor, db) and then overwrites its id with this value.
	        insertHelper.bind(insertHelper.getColumnIndex("dictationId"), dictation.getId().intValue());
	        insertHelper.bind(insertHelper.getColumnIndex("AlreadySent"), dictation.getAlreadySentStatus().booleanValue());
	        insertHelper.bind(insertHelper.getColumnIndex("carmode"), dictation.getcarmodeStatus().booleanValue());
	    	insertHelper.bind(insertHelper.getColumnIndex("widgetmode"), dictation.getwidgetmodeStatus().booleanValue());
	    	insertHelper.bind(insertHelper.getColumnIndex("normalmode"), dictation.getnormalmodeStatus().booleanValue());
	        final long emptydraftId = insertHelper.execute();
	        if (emptydraftId == -1) {
	            db.endTransaction();
	            throw new DataBaseException(R.string.database_dictation_error_insert);
	        }
        // Assigned only after execute() returned a valid row id, just before the commit.
        EmptyDictationFile = dictation;  
        db.setTransactionSuccessful();
        db.endTransaction();
        }finally{
        	db.close();
        	PhilipsDictationRecorderDB.db_busy = false;
        }
    }

    /**
     * Rewrites every column of the Dictation row, then brings the three child tables in line with
     * the object, all in one transaction. Any DataBaseException thrown here ends the transaction
     * first without marking it successful, so nothing of this update is kept.
     */
    private synchronized void updateDictation(final Dictation dictation) {
    	while (!PhilipsDictationRecorderDB.db_freigabe());
        final PhilipsDictationRecorderDB dbHelper = PhilipsDictationRecorderDB.getInstance();
        final SQLiteDatabase db = dbHelper.getWritableDatabase();
        try{
	        db.beginTransaction();
	        final ContentValues dictionaryValues = new ContentValues();
	        dictionaryValues.put("title", dictation.getTitle());
	        dictionaryValues.put("status", dictation.getStatus().name());
	        dictionaryValues.put("priority", dictation.isPriority());
	        dictionaryValues.put("timestamp", dictation.getTimestamp());
	        dictionaryValues.put("senttimestamp", dictation.getSenttimestamp());
	        dictionaryValues.put("Transcribtiontimestamp", dictation.getsendTranscribtiontimestamp());
	        dictionaryValues.put("length", dictation.getDictTime());
	        dictionaryValues.put("worktype", dictation.getWorktype().getName());
	        dictionaryValues.put("autor", dictation.getAutor().getName());
	        dictionaryValues.put("barcode", dictation.bcString);
	        dictionaryValues.put("samplerate", dictation.getSamplerate().getSampleRate());
	        dictionaryValues.put("comment", dictation.getComment());
	        dictionaryValues.put("category", dictation.getCategory().getName());
	        dictionaryValues.put("delivery", dictation.getDelivery().getName());
	        dictionaryValues.put("speechDriveId", dictation.speechDriveId);
	        dictionaryValues.put("speechDriveLastName", dictation.speechDriveLastName);
	        dictionaryValues.put("speechDriveSoundLastHash", dictation.speechDriveSoundLastHash);
	        dictionaryValues.put("speechDriveInfoLastHash", dictation.speechDriveInfoLastHash);
	        dictionaryValues.put("speechDriveLastAccount", dictation.speechDriveLastAccount);
	        dictionaryValues.put("creationTimeStamp", dictation.getCreationTimeStamp());
	        dictionaryValues.put("EndOfLetter", dictation.getfileEOL());
	        dictionaryValues.put("SentEolFile", dictation.getSentEOL());
	        dictionaryValues.put("EncryptionUse", dictation.getUseEncryption());
	        dictionaryValues.put("EncryptionKey", dictation.getEncryptionKey());
	        dictionaryValues.put("EncryptionSalt", dictation.getEncryptionSalt());
	        // Boolean values are put as they are; getDictation reads these columns back with
	        // getInt(...) != 0.
	        dictionaryValues.put("AlreadySent", dictation.getAlreadySentStatus());
	        dictionaryValues.put("carmode", dictation.getcarmodeStatus());
	    	dictionaryValues.put("widgetmode", dictation.getwidgetmodeStatus());
	    	dictionaryValues.put("normalmode", dictation.getnormalmodeStatus());
	        dictionaryValues.put("DictationAudioFormat", dictation.getDictationAudioFormat());
	    	String indexMarkerString = Arrays.toString(dictation.getIndexMarker());
	    	dictionaryValues.put("IndexMarker", indexMarkerString);
	    	// With a null waveform the column is left out of the update, so the stored value
	    	// stays. A waveform of {3, 5} is stored as "[3, 5]". getDictation parses the text back
	    	// only when it is longer than 1000 characters.
	    	if(dictation.getWaveform()!=null){
	    		String waveForms = Arrays.toString(dictation.getWaveform());
	    		dictionaryValues.put("Waveform", waveForms);
	    	}

	        // The id must name an existing row. Zero updated rows rolls back and throws before any
	        // child table is touched.
	        final int rows = db.update(DICTATION_TABLE_NAME, dictionaryValues, "id=?", new String[]{dictation.getId().toString()});
	        if (rows == 0) {
	            db.endTransaction();
	            throw new DataBaseException(R.string.database_dictation_error_update);
	        }
	        
	        /* UPDATE ATTRIBUTES */
	        int col = 0;
	        final String[] attributevals = dictation.getAttributevals();
	        ContentValues attributeValues;
	        // Attributes are only updated, never inserted. Each position in getAttributevals()
	        // needs the row insertDictation wrote for it. Otherwise the count is 0 and the whole
	        // save is rolled back, so the array must not grow past its size at insert.
	        for (final String value : attributevals) {
	        	attributeValues = new ContentValues();
	        	attributeValues.put("attributevalue", value);
	        	int count = db.update(ATTRIBUTE_TABLE_NAME, attributeValues, "dictation_id=? AND attribute_id=?",  new String[]{dictation.getId().toString(), col + ""});
	        	if (count == 0) {
	        		db.endTransaction();
	        		throw new DataBaseException(R.string.database_dictation_error_update);
	        	}
	        	col++;
	        }
	        
	        /* UPDATE LISTCOLUMNUSAGE */
	        final Cursor cursorListCheck = db.query(LISTCOLUMNUSAGE_NAME, null, "dictation_id=? AND listcolumnusage_id=?", new String[]{dictation.getId().toString(), "0"},  null, null, null);
	        cursorListCheck.moveToFirst();
	        final boolean listUsageRowsExist = cursorListCheck.isAfterLast() == false;
	        cursorListCheck.close();
	        if (listUsageRowsExist){
	        	
	        	col = 0;
	        	ContentValues usageValues;
	        	final String[] listcolumnvals = dictation.getlistcolumnUsagevals();
	        	for (final String ListValueUsage : listcolumnvals) {
	        		// This uses the same dense numbering as the insert. A value beyond the stored
	        		// rows gets a new row, and stored rows beyond the values are deleted below.
	        		if (!ListValueUsage.isEmpty()){
	        			usageValues = new ContentValues();
	        			usageValues.put("dictation_id", dictation.getId());
	        			usageValues.put("listcolumnusage_id", col);
	        			usageValues.put("listusagevalue", ListValueUsage);
	        			int rowsListColumn = db.update(LISTCOLUMNUSAGE_NAME, usageValues, "dictation_id=? AND listcolumnusage_id=?",  new String[]{dictation.getId().toString(), col+""});
	        			// The insert runs only when the update matched nothing, which happens when
	        			// the list has grown since it was last stored.
	        			if (rowsListColumn == 0 && db.insert(LISTCOLUMNUSAGE_NAME, null, usageValues) == -1) {
	        				db.endTransaction();
	        				throw new DataBaseException(R.string.database_dictation_error_update);
	        			}
	        			col++;
	        		}
	        	}
	        	// Removes stored rows past the last written index. For example, with stored ids 0
	        	// to 3 and two non-empty values, col ends at 2, so rows 2 and 3 are deleted.
	        	db.delete(LISTCOLUMNUSAGE_NAME, "dictation_id=? AND listcolumnusage_id>=?", new String[]{dictation.getId().toString(), col+""});
	        	
	        }else{
	        	col = 0;
	        	final DatabaseUtils.InsertHelper listColumnUsageHelper = new DatabaseUtils.InsertHelper(db, LISTCOLUMNUSAGE_NAME);
	            final String[] listcolumnvals = dictation.getlistcolumnUsagevals();
	            for (final String ListValueUsage : listcolumnvals) {
	            	if (!ListValueUsage.isEmpty()){
	            		listColumnUsageHelper.prepareForInsert();
	            		// Same dense numbering as insertDictation, starting again from 0.
	            		listColumnUsageHelper.bind(listColumnUsageHelper.getColumnIndex("dictation_id"), dictation.getId().toString());
	            		listColumnUsageHelper.bind(listColumnUsageHelper.getColumnIndex("listcolumnusage_id"), col);
	            		listColumnUsageHelper.bind(listColumnUsageHelper.getColumnIndex("listusagevalue"), ListValueUsage);
	            		final long id = listColumnUsageHelper.execute();
	            		col++;
	            		if (id == -1) {
	            			db.endTransaction();
	            			throw new DataBaseException(R.string.database_dictation_error_insert);
	            		}
	            	}
	            }
	        	
	        }
	        
	        /* UPDATE LISTCOLUMNCONTENT */
	        final Cursor cursorListContentCheck = db.query(LISTCOLUMNCONTENT_NAME, null, "dictation_id=? AND listcolumncontent_id=?", new String[]{dictation.getId().toString(), "0"},  null, null, null);
	        cursorListContentCheck.moveToFirst();
	        final boolean listContentRowsExist = cursorListContentCheck.isAfterLast() == false;
	        cursorListContentCheck.close();
	        if (listContentRowsExist){
	        	col = 0;
	        	ContentValues contentValues;
	          	final String[] listcontentvals = dictation.getlistcolumnContentvals();
	        	for (final String ListValueContent : listcontentvals) {
	        		if (!ListValueContent.isEmpty()){
	        			contentValues = new ContentValues();
	        			contentValues.put("dictation_id", dictation.getId());
	        			contentValues.put("listcolumncontent_id", col);
	        			contentValues.put("listcontentvalue", ListValueContent);
	        			int rowsListColumn = db.update(LISTCOLUMNCONTENT_NAME, contentValues, "dictation_id=? AND listcolumncontent_id=?",  new String[]{dictation.getId().toString(), col+""});
		        		if (rowsListColumn == 0 && db.insert(LISTCOLUMNCONTENT_NAME, null, contentValues) == -1) {
		        			db.endTransaction();
		        			throw new DataBaseException(R.string.database_dictation_error_update);
		        		}
		        		col++;
	        		}
	        	}
	        	// Drops content rows past the new count. For example, stored ids 0 to 2 with one
	        	// non-empty value delete rows 1 and 2.
	        	db.delete(LISTCOLUMNCONTENT_NAME, "dictation_id=? AND listcolumncontent_id>=?", new String[]{dictation.getId().toString(), col+""});
	        	
	        }else{
	        	col = 0;
	        	final DatabaseUtils.InsertHelper listColumnContentHelper = new DatabaseUtils.InsertHelper(db, LISTCOLUMNCONTENT_NAME);
	            final String[] listcolumnvals = dictation.getlistcolumnContentvals();
	            for (final String ListValueContent : listcolumnvals) {
	            	if (!ListValueContent.isEmpty()){
	            		listColumnContentHelper.prepareForInsert();
	            		listColumnContentHelper.bind(listColumnContentHelper.getColumnIndex("dictation_id"), dictation.getId().toString());
	            		listColumnContentHelper.bind(listColumnContentHelper.getColumnIndex("listcolumncontent_id"), col);
	            		listColumnContentHelper.bind(listColumnContentHelper.getColumnIndex("listcontentvalue"), ListValueContent);
	            		final long id = listColumnContentHelper.execute();
	            		col++;
	            		if (id == -1) {
	            			db.endTransaction();
	            			throw new DataBaseException(R.string.database_dictation_error_insert);
	            		}
	            	}
	            }
	        }
	        
	        // Commits the Dictation row and all three child tables together.
	        db.setTransactionSuccessful();
	        db.endTransaction();
        }finally{
        	db.close();
        	PhilipsDictationRecorderDB.db_busy = false;
        }
    }


    /**
     * Deletes the Dictation row, then the files, then the cache entry. A zero row count throws
     * before any file is touched. Unlike deleteDictations, it neither checks nor clears the
     * empty-dictation record.
     */
    @Override
    public synchronized void deleteDictation(final Dictation dictation) throws DataBaseException {
    	while (!PhilipsDictationRecorderDB.db_freigabe());
        final PhilipsDictationRecorderDB dbHelper = PhilipsDictationRecorderDB.getInstance();
        final SQLiteDatabase db = dbHelper.getWritableDatabase();
        try{
        final int rows = db.delete(DICTATION_TABLE_NAME, "id = ?", new String[]{dictation.getId().toString()});
        if (rows == 0) {
            throw new DataBaseException(R.string.database_dictation_error_delete);
        }
        // The XML file is deleted only when the audio file exists. The boolean results of the file
        // deletes are ignored.
        if(dictation.getFile().exists()) {
            dictation.getFile().delete();
            dictation.deletexmlfile();
        }
        // Photo files are removed one by one; missing ones are skipped.
        for(final File file : dictation.getFotofiles()){
        	if(file.exists()){
        		file.delete();
        	}
        }
        cache.remove(dictation);
        }finally{
        	db.close();
        	PhilipsDictationRecorderDB.db_busy = false;
        }
    }

    /**
     * Deletes all given dictations with one IN statement. If any of them has the empty dictation's
     * title, SaveEmptyDictation is cleared first, outside any transaction. The call throws only
     * when no Dictation row at all was deleted. So a list that matches only partly still removes
     * every listed dictation's files and cache entry.
     */
    @Override
    public synchronized void deleteDictations(final Dictation[] dictation) throws DataBaseException {
    	while (!PhilipsDictationRecorderDB.db_freigabe());
        final PhilipsDictationRecorderDB dbHelper = PhilipsDictationRecorderDB.getInstance();
        final SQLiteDatabase db = dbHelper.getWritableDatabase();
        try{
        String ids = "";
        for (int i = 0; i < dictation.length; i++) {
        	// Once the record is cleared EmptyDictationFile is null, so SaveEmptyDictation is
        	// cleared at most once per call.
        	if(EmptyDictationFile != null && dictation[i].getTitle().equals(EmptyDictationFile.getTitle())){
                int rowValue = db.delete(EMPTY_DICTATION_TABLE_NAME, null, null);
                if(rowValue == 0){
                	throw new DataBaseException(R.string.database_dictation_error_delete);
                }
                EmptyDictationFile = null;
            }	
            // Builds the list from Integer ids. For example, ids 4, 9 and 12 give "id in
            // (4,9,12)".
            ids += dictation[i].getId().toString();
            if (i < dictation.length - 1) {
                ids += ",";
            }
        }
        final int rows = db.delete(DICTATION_TABLE_NAME, "id in (" + ids + ")", null);
        if (rows == 0) {
            throw new DataBaseException(R.string.database_dictation_error_delete);
        }
        for (final Dictation dictation_delete : dictation) {
            if(dictation_delete.getFile().exists()) {
                dictation_delete.getFile().delete();
                dictation_delete.deletexmlfile();
            }
            for(final File file : dictation_delete.getFotofiles()){
            	if(file.exists()){
            		file.delete();
            	}
            }
            cache.remove(dictation_delete);
        }
        }finally{
        	db.close();
        	PhilipsDictationRecorderDB.db_busy = false;
        }
    }

    /**
     * Reads one row by id and builds it with getDictation(cursor, db), or returns null when no row
     * matches. The result neither comes from nor goes into the cache. A SQLException is rethrown
     * as DataBaseException.
     */
    @Override
    public synchronized Dictation getDictation(final Integer id) {
    	while (!PhilipsDictationRecorderDB.db_freigabe());
        final PhilipsDictationRecorderDB dbHelper = PhilipsDictationRecorderDB.getInstance();
        final SQLiteDatabase db = dbHelper.getReadableDatabase();
        try {
            final Cursor cursor = db.query(DICTATION_TABLE_NAME, null, "id=?", new String[]{id.toString()}, null, null, null);
            try {
                if (cursor != null && cursor.moveToFirst()) {
                    return getDictation(cursor, db);
                }
                return null;
            } finally {
                if (cursor != null) {
                    cursor.close();
                }
            }
        } catch (SQLException e) {
            throw new DataBaseException(R.string.database_dictation_error_read, e);
        } finally {
            db.close();
            PhilipsDictationRecorderDB.db_busy = false;
        }
    }

    /**
     * Loads the given ids straight from the database, newest timestamp first, bypassing the cache.
     * Ids with no row are skipped, so the list can be shorter than the input.
     */
    @Override
    public synchronized List<Dictation> getDictations(final Integer[] id) throws DataBaseException {
    	while (!PhilipsDictationRecorderDB.db_freigabe());
        final PhilipsDictationRecorderDB dbHelper = PhilipsDictationRecorderDB.getInstance();
        final SQLiteDatabase db = dbHelper.getReadableDatabase();
        final List<Dictation> result = new ArrayList<Dictation>();
        try {
            final String[] ids = new String[id.length];
            for (int i = 0; i < id.length; i++) {
                ids[i] = id[i].toString();
            }
            // one placeholder per id
            final StringBuilder placeholders = new StringBuilder("?");
            // For three ids the loop adds two ",?", giving "id IN(?,?,?)" bound to the three id
            // strings.
            for (int i = 1; i < ids.length; i++) {
                placeholders.append(",?");
            }
            final Cursor cursor = db.query(DICTATION_TABLE_NAME, null, "id IN(" + placeholders + ")", ids, null, null, "timestamp DESC");
            if (cursor != null && cursor.getCount() > 0){
                if (cursor.moveToFirst()) {
                    do {
                        result.add(getDictation(cursor, db));
                    } while (cursor.moveToNext());
                }
            }
            if (cursor != null) {
                cursor.close();
            }
            return result;
        } catch (SQLException e) {
            throw new DataBaseException(R.string.database_dictation_error_read, e);
        } finally {
            db.close();
            PhilipsDictationRecorderDB.db_busy = false;
        }
    }

    /**
     * Once the cache is loaded, this returns a copy of it without opening the database. The first
     * call runs getEmptyDictation before its own wait: it needs EmptyDictationFile set before the
     * loop below, and that call does its own db_freigabe() wait and resets db_busy.
     */
    @Override
    public synchronized List<Dictation> getDictations() throws DataBaseException {
        if (cache != null) {
            return new ArrayList<Dictation>(cache);
        }
        this.getEmptyDictation();
        while (!PhilipsDictationRecorderDB.db_freigabe());
        final PhilipsDictationRecorderDB dbHelper = PhilipsDictationRecorderDB.getInstance();
        final SQLiteDatabase db = dbHelper.getReadableDatabase();
        cache = new ArrayList<Dictation>();
            // The files in the dictation directory are only logged; the load itself checks each
            // dictation's own file.
            final File xmlpath = FileHelper.getDictationDirectory(context);
            final File[] xmlpathfiles = xmlpath.listFiles();
            for(final File files : xmlpathfiles){
            	Log.i("FILECHECK", files.getAbsolutePath());
            }
            try {
                final Cursor cursor = db.query(DICTATION_TABLE_NAME, null, null, null, null, null, "timestamp DESC");
                try {
                if (cursor != null && cursor.getCount() > 0){
                    if (cursor.moveToFirst()) {
                        do {
                            final Dictation dictation = getDictation(cursor, db);
                            File filecheck = null;
                            // When external storage is not mounted, no row is added to the cache
                            // and none is deleted. The cache then ends up without those
                            // dictations.
                            if (Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED)) {
                                filecheck = dictation.getFile();
                                // A row whose audio file is missing is deleted from the Dictation
                                // table. The exception is the dictation recorded as empty, matched
                                // by title, which getEmptyDictation keeps only while its audio
                                // file is missing.
                                if (!filecheck.exists() && (EmptyDictationFile == null || !dictation.getTitle().equals(EmptyDictationFile.getTitle()))) {
                                    Log.d("FILECHECK", "DELETING: " + dictation.getFile().getAbsolutePath());
                                    db.delete(DICTATION_TABLE_NAME, "id = ?", new String[]{dictation.getId().toString()});
                                } else {
                                    cache.add(dictation);
                                }
                            }
                        } while (cursor.moveToNext());
                    }
                    cursor.close();
                }
                } finally {
                    if (cursor != null) {
                        cursor.close();
                    }
                }
                // Reset after the load. Later saveDictation and deleteDictations calls no longer
                // match the empty dictation until updateEmptyDictation sets it again.
                EmptyDictationFile = null;
                return new ArrayList<Dictation>(cache);
            } catch (SQLException e) {
                throw new DataBaseException(R.string.database_dictation_error_read, e);
            } finally {
                db.close();
                PhilipsDictationRecorderDB.db_busy = false;
            }

    }

    /**
     * Collects finished dictations and removes them through deleteDictations. That happens only
     * after this method has closed its database and reset db_busy, because deleteDictations does
     * its own db_freigabe() wait. A negative age does nothing.
     */
    @Override
    public void purge(final long age) {
        if (age < 0) {
            return;
        }
        // age is given in days
        final long deletedSince = System.currentTimeMillis() - 24L * age * 60L * 60L * 1000L;

        while (!PhilipsDictationRecorderDB.db_freigabe());
        final PhilipsDictationRecorderDB dbHelper = PhilipsDictationRecorderDB.getInstance();
        final SQLiteDatabase db = dbHelper.getReadableDatabase();
        final List<Dictation> result = new ArrayList<Dictation>();
        try {
            Cursor cursor;
            // Age 0 ignores timestamps and takes every row whose status is none of the five
            // listed. A positive age takes rows older than the cutoff whose status is none of
            // four. SENT_EMAIL is not among those four, so old e-mailed dictations are included.
            if(age == 0){
                cursor = db.query(
                        DICTATION_TABLE_NAME, null, " status != ? AND status != ? AND status != ? AND status != ? AND status != ?",
                        new String[]{"DRAFT", "SEND_isSENDING", "SENT_QUEUE", "SEND_Error", "SENT_EMAIL"} , null, null, "timestamp DESC");
            }else{
                cursor = db.query(
                        DICTATION_TABLE_NAME, null, "timestamp < ? AND status != ? AND status != ? AND status != ? AND status != ?",
                        new String[]{String.valueOf(deletedSince), "DRAFT", "SEND_isSENDING", "SENT_QUEUE", "SEND_Error"} , null, null, "timestamp DESC");
            }
            if (cursor != null && cursor.getCount() > 0){
                if (cursor.moveToFirst()) {
                    do {
                        final Dictation aktdict = getDictation(cursor, db);
                        // The dictation open in DictationActivity.instance, compared with equals,
                        // is never purged.
                        if (DictationActivity.instance == null || !aktdict.equals(DictationActivity.instance.dictation)) {
                            result.add(aktdict);
                        }
                    } while (cursor.moveToNext());
                }
            }
            if (cursor != null) {
                cursor.close();
            }
        } catch (SQLException e) {
            throw new DataBaseException(R.string.database_dictation_error_read, e);
        } finally {
            db.close();
            PhilipsDictationRecorderDB.db_busy = false;
        }
        // deleteDictations throws when it removes no row, so it is called only when something was
        // found.
        if (result.size()>0){
            deleteDictations(result.toArray(new Dictation[result.size()]));
        }
    }

    /**
     * Parses text written by Arrays.toString(int[]). For example, "[3, 17, 42]" loses its
     * brackets, becomes "3, 17, 42", and splits on ", " into {3, 17, 42}. Any part that is not an
     * integer makes Integer.parseInt throw NumberFormatException.
     */
    private static int[] fromString(String s) {
    	s = s.replace("[", "");
    	s = s.replace("]", "");
    	// "null" (a null array) and "" (from "[]") carry no markers; null lets setIndexMarker
    	// put in its MAX_INDEX_MARKERS slots.
    	if (s.isEmpty() || s.equals("null")) {
    		return null;
    	}
    	String[] strArray = s.split(", ");
    	int[] intArray = new int[strArray.length];
    	    	for(int i = 0; i < intArray.length; i++) {
    	        intArray[i] = Integer.parseInt(strArray[i]);
    	    }
		return intArray;
    }

    /**
     * Builds a Dictation from the cursor's current row, reading columns by name, then runs three
     * queries on db for its attribute and list values. It does not advance the cursor or close db.
     * Status.valueOf throws IllegalArgumentException for status text that is not a
     * Dictation.Status constant.
     */
    private synchronized Dictation getDictation(final Cursor cursor, final SQLiteDatabase db) {
        final Worktype worktype = new Worktype();
        final Delivery delivery = new Delivery();
        final Category category = new Category();
        final Autor autor = new Autor();
        worktype.setName(cursor.getString(cursor.getColumnIndex("worktype")));
        category.setName(cursor.getString(cursor.getColumnIndex("category")));
        autor.setName(cursor.getString(cursor.getColumnIndex("autor")));
        delivery.setName(cursor.getString(cursor.getColumnIndex("delivery")));
        
        final Dictation dictation = new Dictation(worktype, autor,
                GlobalSettings.Samplerate.getSamplerate(cursor.getInt(cursor.getColumnIndex("samplerate"))),
                FileHelper.getDictationDirectory(context).getAbsolutePath(),
                cursor.getString(cursor.getColumnIndex("title")), delivery, 
                cursor.getInt(cursor.getColumnIndex("DictationAudioFormat")), category);
        
        dictation.setDictTime(cursor.getInt(cursor.getColumnIndex("length")));
        dictation.setStatus(Dictation.Status.valueOf(cursor.getString(cursor.getColumnIndex("status"))));
        dictation.setPriority(cursor.getInt(cursor.getColumnIndex("priority")) != 0);
        dictation.setCreationTimeStamp(cursor.getLong(cursor.getColumnIndex("creationTimeStamp")));
        dictation.setTimestamp(cursor.getLong(cursor.getColumnIndex("timestamp")));
        dictation.setSenttimestamp(cursor.getLong(cursor.getColumnIndex("senttimestamp")));
        dictation.setsendTranscribtiontimestamp(cursor.getLong(cursor.getColumnIndex("Transcribtiontimestamp")));
        dictation.setComment(cursor.getString(cursor.getColumnIndex("comment")));
        dictation.setCategory(category);
        dictation.setId(cursor.getInt(cursor.getColumnIndex("id")));
        dictation.speechDriveId = cursor.getString(cursor.getColumnIndex("speechDriveId"));
        dictation.bcString = cursor.getString(cursor.getColumnIndex("barcode"));
        dictation.speechDriveLastName = cursor.getString(cursor.getColumnIndex("speechDriveLastName"));
        dictation.speechDriveSoundLastHash = cursor.getString(cursor.getColumnIndex("speechDriveSoundLastHash"));
        dictation.speechDriveInfoLastHash = cursor.getString(cursor.getColumnIndex("speechDriveInfoLastHash"));
        dictation.speechDriveLastAccount = cursor.getString(cursor.getColumnIndex("speechDriveLastAccount"));
        dictation.setCreationTimeStamp(cursor.getLong(cursor.getColumnIndex("creationTimeStamp")));
        dictation.setfileEOL(cursor.getInt(cursor.getColumnIndex("EndOfLetter"))!= 0);
        dictation.setSentEOL(cursor.getInt(cursor.getColumnIndex("SentEolFile"))!= 0);
        dictation.setUseEncryption(cursor.getInt(cursor.getColumnIndex("EncryptionUse"))!= 0);
        dictation.setEncryptionKey(cursor.getString(cursor.getColumnIndex("EncryptionKey")));
        dictation.setEncryptionsalt(cursor.getBlob(cursor.getColumnIndex("EncryptionSalt")));
        dictation.setAlreadySentStatus(cursor.getInt(cursor.getColumnIndex("AlreadySent"))!= 0);
        dictation.setcarmodeStatus(cursor.getInt(cursor.getColumnIndex("carmode"))!= 0);
        dictation.setwidgetmodeStatus(cursor.getInt(cursor.getColumnIndex("widgetmode"))!= 0);
        dictation.setnormalmodeStatus(cursor.getInt(cursor.getColumnIndex("normalmode"))!= 0);
        dictation.setDictationAudioFormat(cursor.getInt(cursor.getColumnIndex("DictationAudioFormat")));
        String stringArray = cursor.getString(cursor.getColumnIndex("Waveform"));
        int[] integerArray = null;
        // The waveform is parsed only from text longer than 1000 characters. Shorter text,
        // including "null" and small arrays such as "[3, 5]", leaves it null.
        if(stringArray!=null && stringArray.length()>1000){
        	integerArray = fromString(stringArray);        	
        }
        dictation.setWaveform(integerArray);
    	// A NULL column, "null" or "[]" all end as a null index marker.
    	stringArray = cursor.getString(cursor.getColumnIndex("IndexMarker"));
    	if (stringArray!=null){
        	integerArray = fromString(stringArray);
        }else{
        	integerArray=null;
        }
    	dictation.setIndexMarker(integerArray);
        
        // Values are placed at 0, 1, 2, and so on in attribute_id order, not at the attribute_id
        // values themselves. With the gap-free ids insertDictation writes, the two agree.
        final Cursor cursorAttributes = db.query(ATTRIBUTE_TABLE_NAME, new String[]{"attribute_id", "attributevalue"},
                "dictation_id=?", new String[]{dictation.getId().toString()}, null, null, "attribute_id ASC");
        if (cursorAttributes.moveToFirst()) {
            int col = 0;
            do {
                dictation.setAttribute(col++, cursorAttributes.getString(cursorAttributes.getColumnIndex("attributevalue")));
            } while (cursorAttributes.moveToNext());
        }
        cursorAttributes.close();
        
        // Usage values are numbered in the same running way, matching the dense ids written by
        // insert and update.
        final Cursor cursorListColumnUsage = db.query(LISTCOLUMNUSAGE_NAME, new String[]{"listcolumnusage_id", "listusagevalue"},
                "dictation_id=?", new String[]{dictation.getId().toString()}, null, null, "listcolumnusage_id ASC");
        if (cursorListColumnUsage.moveToFirst()) {
            int col = 0;
            do {
                dictation.setListColumnUsage(col++, cursorListColumnUsage.getString(cursorListColumnUsage.getColumnIndex("listusagevalue")));
            } while (cursorListColumnUsage.moveToNext());
        }
        cursorListColumnUsage.close();
        
        // Content values follow the same rule, in listcolumncontent_id order.
        final Cursor cursorListColumnContent = db.query(LISTCOLUMNCONTENT_NAME, new String[]{"listcolumncontent_id", "listcontentvalue"},
                "dictation_id=?", new String[]{dictation.getId().toString()}, null, null, "listcolumncontent_id ASC");
        if (cursorListColumnContent.moveToFirst()) {
            int col = 0;
            do {
            	String usageValue = cursorListColumnContent.getString(cursorListColumnContent.getColumnIndex("listcontentvalue"));
            	Log.i("USAGE VALUE", "USAGE VALUE for "+dictation.getId()+": "+usageValue);
                dictation.setListColumnContent(col++, usageValue);
            } while (cursorListColumnContent.moveToNext());
        }
        cursorListColumnContent.close();
        return dictation;
    }

	/**
	 * Clears SaveEmptyDictation and EmptyDictationFile. An already empty table counts as failure:
	 * DataBaseException is thrown and EmptyDictationFile keeps its old value.
	 */
	@Override
	public synchronized void deleteEmptyDictation() throws DataBaseException {
		while (!PhilipsDictationRecorderDB.db_freigabe());
        final PhilipsDictationRecorderDB dbHelper = PhilipsDictationRecorderDB.getInstance();
        final SQLiteDatabase db = dbHelper.getWritableDatabase();
        try{
        int rowValue = db.delete(EMPTY_DICTATION_TABLE_NAME, null, null);
        if(rowValue == 0){
        	throw new DataBaseException(R.string.database_dictation_error_delete);
        }
        EmptyDictationFile = null;
        }finally{
        	db.close();
        	PhilipsDictationRecorderDB.db_busy = false;
        }
	}
	
	/**
	 * Loads the newest SaveEmptyDictation row into EmptyDictationFile and returns it, or returns
	 * null when the table is empty. If that dictation's audio file already exists, the record is
	 * dropped through deleteEmptyDictation and null is returned.
	 */
	@Override
	public synchronized Dictation getEmptyDictation(){
		while (!PhilipsDictationRecorderDB.db_freigabe());
		final PhilipsDictationRecorderDB dbHelper = PhilipsDictationRecorderDB.getInstance();
        final SQLiteDatabase db = dbHelper.getReadableDatabase();
        final Cursor cursor = db.query(EMPTY_DICTATION_TABLE_NAME, null, null, null, null, null, "timestamp DESC"); // check if EmptyDictation File exists
        try {
        	if (cursor != null && cursor.getCount() > 0 && cursor.moveToFirst()) {
        		EmptyDictationFile = getDictation(cursor, db);
        		// getDictation took "id" from this table's own row. The real Dictation id comes
        		// from the dictationId column.
        		EmptyDictationFile.setId(cursor.getInt(cursor.getColumnIndex("dictationId")));
        		final File filecheck = EmptyDictationFile.getFile();
        		if (filecheck.exists()) {
        			// db_busy is cleared before the nested deleteEmptyDictation, which does its
        			// own db_freigabe() wait and clears the flag again in its finally. The flag is
        			// set back to true afterwards, and this method's own finally clears it.
        			PhilipsDictationRecorderDB.db_busy = false;
        			deleteEmptyDictation();
        			PhilipsDictationRecorderDB.db_busy = true;
        			EmptyDictationFile = null;
        		}
                cursor.close();
        	}else{
        		EmptyDictationFile = null; 
        	}
        	return EmptyDictationFile;
        }catch (SQLException e) {
			throw new DataBaseException(R.string.database_dictation_error_read, e);
		} finally {
			if (cursor != null) {
				cursor.close();
			}
			db.close();
	        PhilipsDictationRecorderDB.db_busy = false;
        }
	}
	
}
