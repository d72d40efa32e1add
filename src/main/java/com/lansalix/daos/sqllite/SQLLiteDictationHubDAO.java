/*
 * Keeps one DictationHub configuration in a single SQLite table and reads it back. Saving deletes
 * every row and then inserts one, so rows written through this class never number more than one;
 * activation updates the active column of all rows. Each method spins until db_freigabe() returns
 * true and opens the database from the helper's singleton. In finally, when a database was opened,
 * it closes it and sets db_busy back to false, and the next waiting call depends on that reset.
 * Only the read path turns SQL errors into DataBaseException; the write paths print the stack
 * trace and return normally.
 */
package com.lansalix.daos.sqllite;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;

import com.lansalix.R;
import com.lansalix.beans.DictationHub;
import com.lansalix.daos.DictationHubDAO;
import com.lansalix.data.PhilipsDictationRecorderDB;
import com.lansalix.exceptions.DataBaseException;

/**
 * DAO (Repository) Implementation for the Dictation Hub. The SQLLite Implementation
 */
public class SQLLiteDictationHubDAO implements DictationHubDAO {

    private final static String TABLE_NAME = "DictationHub";

    /**
     * The context is not kept; every method gets its database from the helper's singleton instead.
     */
    public SQLLiteDictationHubDAO(Context context) {

    }

    @Override
    public void saveDictationHub(DictationHub dictationHub) {
        // Delete and insert each open and close the database on their own, so between them the
        // table is empty, and if the insert fails the earlier row is already gone.
        deleteDictationHub();

        addDictationHub(dictationHub);
    }

    /**
     * Booleans are stored through ContentValues as 1 or 0, which getDictationHub reads back by
     * comparing with 1.
     */
    private void addDictationHub(DictationHub dictationHub) {
        // wait until the database is released
        while (!PhilipsDictationRecorderDB.db_freigabe()) ;
        SQLiteDatabase datingbase = null;

        try {
            datingbase = PhilipsDictationRecorderDB.getInstance().getWritableDatabase();

            ContentValues values = new ContentValues();
            values.put("recipientmail", dictationHub.getRecipientmail());
            values.put("authormail", dictationHub.getAuthormail());
            values.put("authorabbreviation", dictationHub.getAuthorabbreviation());
            // The format is stored as the enum's text; getDictationHub maps back only "DSS", "MP3"
            // and "WAV", so any other text leaves the sound format of a fresh DictationHub unset.
            values.put("audioformat", dictationHub.getSoundformat().toString());
            values.put("language", dictationHub.getLanguage().getIntValue());
            values.put("active", dictationHub.isActive());

            values.put("gdpr", dictationHub.getDHgdpr());
            values.put("EUresident", dictationHub.getEUresident());
            values.put("marketing", dictationHub.getDHmarketing());
            // SQLiteDatabase.insert reports a failed insert by returning -1 rather than throwing,
            // so this catch mainly covers failures while opening the database.
            datingbase.insert(TABLE_NAME, null, values);
        } catch (SQLException sex) {
            sex.printStackTrace();
        } finally {
            // db_busy is reset only when a database was actually opened, mirroring the wait loop
            // at the top of the method.
            if (datingbase != null) {
                datingbase.close();
                PhilipsDictationRecorderDB.db_busy = false;
            }
        }
    }

    /**
     * Returns null when the table has no rows. With several rows, the loop overwrites the same
     * object on each pass, so the last row's values win.
     */
    @Override
    public DictationHub getDictationHub() throws DataBaseException {
        // wait until the database is released
        while (!PhilipsDictationRecorderDB.db_freigabe()) ;
        SQLiteDatabase datingbase = null;
        DictationHub dictationHub = null;
        Cursor cursor = null;

        try {

            datingbase = PhilipsDictationRecorderDB.getInstance().getReadableDatabase();

            cursor = datingbase.query(TABLE_NAME, null, null, null, null, null, null);

            if (cursor != null && cursor.getCount() > 0) {
                dictationHub = new DictationHub();
                if (cursor.moveToFirst()) {
                    do {
                        dictationHub.setRecipientmail(cursor.getString(cursor.getColumnIndex("recipientmail")));
                        dictationHub.setAuthormail(cursor.getString(cursor.getColumnIndex("authormail")));
                        dictationHub.setAuthorabbreviation(cursor.getString(cursor.getColumnIndex("authorabbreviation")));

                        String format = cursor.getString(cursor.getColumnIndex("audioformat"));
                        if (format.equals("DSS")) {
                            dictationHub.setSoundformat(DictationHub.Soundformat.DSS);
                        } else if (format.equals("MP3")) {
                            dictationHub.setSoundformat(DictationHub.Soundformat.MP3);
                        } else if (format.equals("WAV")) {
                            dictationHub.setSoundformat(DictationHub.Soundformat.WAV);
                        }

                        // The language is stored as getIntValue() and rebuilt with loadFromInt, so
                        // those two must stay inverse.
                        dictationHub.setLanguage(DictationHub.Language.loadFromInt(cursor.getInt(cursor.getColumnIndex("language"))));

                        // Any stored value other than 1 reads back as false.
                        dictationHub.setActive(cursor.getInt(cursor.getColumnIndex("active")) == 1);

                        dictationHub.setDHgdpr(cursor.getInt(cursor.getColumnIndex("gdpr")) == 1);
                        dictationHub.setEUresident(cursor.getInt(cursor.getColumnIndex("EUresident")) == 1);
                        dictationHub.setDHmarketing(cursor.getInt(cursor.getColumnIndex("marketing")) == 1);

                    } while (cursor.moveToNext());
                }
                if (cursor != null) {
                    cursor.close();
                }
            }
        } catch (SQLException sex) {
            // The SQL failure is wrapped with the dictationhub_error string resource; finally
            // still runs, so the cursor and database are closed and db_busy is cleared before the
            // exception leaves.
            throw new DataBaseException(R.string.dictationhub_error, sex);
        } finally {
            if (cursor != null) {
                cursor.close();
            }
            if (datingbase != null) {
                datingbase.close();
                PhilipsDictationRecorderDB.db_busy = false;
            }
        }
        return dictationHub;
    }

    /**
     * The update has no where clause, so it sets active on every row; on an empty table it changes
     * nothing and creates no row.
     */
    public void activateDictationHub(boolean activated) {
        // wait until the database is released
        while (!PhilipsDictationRecorderDB.db_freigabe()) ;
        SQLiteDatabase datingbase = null;

        try {
            datingbase = PhilipsDictationRecorderDB.getInstance().getWritableDatabase();

            ContentValues values = new ContentValues();
            // Written as 1 or 0 to match the == 1 check in getDictationHub.
            values.put("active", activated ? 1 : 0);
            datingbase.update(TABLE_NAME, values, null, null);

        } catch (SQLException sex) {
            sex.printStackTrace();
        } finally {
            if (datingbase != null) {
                datingbase.close();
                PhilipsDictationRecorderDB.db_busy = false;
            }
        }
    }

    private void deleteDictationHub() {
        // wait until the database is released
        while (!PhilipsDictationRecorderDB.db_freigabe()) ;
        SQLiteDatabase datingbase = null;
        try {
            datingbase = PhilipsDictationRecorderDB.getInstance().getWritableDatabase();
            // A null where clause deletes all rows; any Exception here is printed and swallowed,
            // so saveDictationHub goes on to insert regardless.
            datingbase.delete(TABLE_NAME, null, null);
        } catch (Exception ex) {
            ex.printStackTrace();
        } finally {
            if (datingbase != null) {
                datingbase.close();
                PhilipsDictationRecorderDB.db_busy = false;
            }
        }
    }
}
