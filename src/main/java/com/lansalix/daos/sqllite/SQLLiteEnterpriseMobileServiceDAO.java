/*
 * Keeps one SpeechDrive account configuration, with credentials, transcription and Ndev settings
 * and two language code lists, in a single SQLite table and rebuilds it on read.
 * saveEnterpriseMobileService clears the table and inserts one row, and getEnterpriseMobileService
 * maps rows back column by column. Every database method spins on db_freigabe() and opens the
 * database from the helper's singleton. In finally it closes the database and sets db_busy to
 * false. Language code lists are written as String.valueOf text and turned back into lists by
 * parseCodes.
 */
package com.lansalix.daos.sqllite;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;

import com.lansalix.R;
import com.lansalix.beans.SpeechDrive;
import com.lansalix.daos.EnterpriseMobileServiceDAO;
import com.lansalix.data.PhilipsDictationRecorderDB;
import com.lansalix.exceptions.DataBaseException;

import java.util.ArrayList;
import java.util.Arrays;

/**
 * DAO (Repository) Implementation for the Enterprise Mobile Service. The SQLLite Implementation
 */
public class SQLLiteEnterpriseMobileServiceDAO implements EnterpriseMobileServiceDAO {

    private final static String TABLE_NAME = "EnterpriseMobileService";

    /**
     * The context is not kept; the database always comes from the helper's singleton.
     */
    public SQLLiteEnterpriseMobileServiceDAO(Context context) {

    }

    @Override
    public void saveEnterpriseMobileService(SpeechDrive speechDrive) throws DataBaseException {
        // The delete runs outside the try and swallows its own errors, so only insert failures
        // reach the caller. If the insert fails, the table is left empty.
        deleteEnterpriseMobileService();

        try {
            addEnterpriseMobileService(speechDrive);
        } catch (SQLException sex) {
            // The SQLException rethrown by addEnterpriseMobileService is wrapped with the same
            // dictationhub_error string resource the DictationHub DAO uses.
            throw new DataBaseException(R.string.dictationhub_error, sex);
        }
    }


//region private Database Methods
    private void deleteEnterpriseMobileService() {
        // wait until the database is released
        while (!PhilipsDictationRecorderDB.db_freigabe()) ;
        SQLiteDatabase database = null;
        try {
            database = PhilipsDictationRecorderDB.getInstance().getWritableDatabase();
            database.delete(TABLE_NAME, null, null);
        } catch (Exception ex) {
            ex.printStackTrace();
        } finally {
            if (database != null) {
                database.close();
                PhilipsDictationRecorderDB.db_busy = false;
            }
        }
    }

    /**
     * Column names here must match the names read in getEnterpriseMobileService exactly as
     * spelled, since the read looks each column up by name.
     */
    private void addEnterpriseMobileService(SpeechDrive speechDrive) {
        // wait until the database is released
        while (!PhilipsDictationRecorderDB.db_freigabe()) ;
        SQLiteDatabase datingbase = null;

        try {
            datingbase = PhilipsDictationRecorderDB.getInstance().getWritableDatabase();

            ContentValues values = new ContentValues();
            values.put("url", speechDrive.getUrl());
            values.put("username", speechDrive.getUsername());
            values.put("password", speechDrive.getPwd());
            values.put("account", speechDrive.getAccount());
            values.put("accountid", speechDrive.getAccountid());
            values.put("folderid", speechDrive.getFolderid());
            values.put("active", speechDrive.isActive());
            values.put("isEnterpriseMobileService", speechDrive.isEnterpriseMobileService());

            // SessionInfo is a public field on SpeechDrive, read directly rather than through a
            // getter, and is assigned the same way on read.
            values.put("SessionInfo", speechDrive.SessionInfo);
            values.put("transcriptionServiceEnabledOnAccount", speechDrive.getTranscriptionServiceEnabledOnAccount());
            values.put("transcriptionServiceEnabledByUser", speechDrive.getTranscriptionServiceEnabledByUser());
            values.put("brokerAddress", speechDrive.getEnterpriseBrokerAddress());

            values.put("speechDriveIsMultiTranscriptionEnabled",     speechDrive.getTranscriptionMultiSpeaker());
            values.put("speechDrvieMultiTranscriptiontype",           speechDrive.getspeechDrvieMultiTranscriptiontype());
            values.put("selectedMultispekerNr",      speechDrive.getselectedMultispekerNr());
            values.put("speechDrvieNdevEnabledOnAccount",     speechDrive.getNdevEnabledOnAccount());
            values.put("speechDrvieNdevServiceEnabledByUser", speechDrive.getNdevServiceEnabledByUser());

            values.put("speechDrvieNdevRememberPreferredEnable", speechDrive.getNdevRememberPreferredEnable());
            values.put("speechDrvieNdevRememberNumber_SelectedLanguage", speechDrive.getNdevRememberNumber_SelectedLanguage());
            values.put("speechDrvieNdevRememberString_SelectedLanguage", speechDrive.getNdevRememberString_SelectedLanguage());
            values.put("speechDrvieNdevRememberList",         speechDrive.getNdevRememberList());

            // String.valueOf stores the list's toString text, which for a standard Java list looks
            // like "[en, de]", and parseCodes expects exactly that bracketed, comma-separated
            // form.
            values.put("NdevPreferredNdevLanguageCodes", String.valueOf(speechDrive.getNdevPreferredNdevLanguageCodes()));
            values.put("NdevSupportedNdevLanguageCodes", String.valueOf(speechDrive.getNdevSupportedNdevLanguageCodes()));


            // insertOrThrow throws SQLException on failure instead of returning -1, which is what
            // lets the save method report the error.
            datingbase.insertOrThrow(TABLE_NAME, null, values);
        } catch (SQLException sex) {
            sex.printStackTrace();
            // The exception is printed and then rethrown; finally still closes the database and
            // clears db_busy on the way out.
            throw sex;
        } finally {
            if (datingbase != null) {
                datingbase.close();
                PhilipsDictationRecorderDB.db_busy = false;
            }
        }
    }

    /**
     * Removes every space, not only those after commas, so "[de-DE, fr]" gives de-DE and fr. Empty
     * entries between commas are kept: "[en,,de]" gives en, an empty string, and de. A null
     * argument would throw, which is why the caller checks for null first. The result is a new,
     * modifiable ArrayList.
     */
    static ArrayList<String> parseCodes(String stored) {
        String joined = stored.replace("[", "").replace("]", "").replace(" ", "");
        return joined.isEmpty() ? new ArrayList<String>() : new ArrayList<String>(Arrays.asList(joined.split(",")));
    }
//endregion

    @Override
    public SpeechDrive getEnterpriseMobileService() throws DataBaseException {
        // wait until the database is released
        while (!PhilipsDictationRecorderDB.db_freigabe()) ;
        // Returns null when the table has no rows; otherwise one SpeechDrive is filled, and with
        // several rows the last row's values overwrite earlier ones.
        SQLiteDatabase datingbase = null;
        SpeechDrive speechDrive = null;
        Cursor cursor = null;

        try {

            datingbase = PhilipsDictationRecorderDB.getInstance().getReadableDatabase();

            cursor = datingbase.query(TABLE_NAME, null, null, null, null, null, null);

            // The count check means an empty table never creates a SpeechDrive, so callers must
            // handle null.
            if (cursor != null && cursor.getCount() > 0) {
                speechDrive = new SpeechDrive();
                if (cursor.moveToFirst()) {
                    do {
                        speechDrive.setUrl(cursor.getString(cursor.getColumnIndex("url")));
                        speechDrive.setUsername(cursor.getString(cursor.getColumnIndex("username")));
                        speechDrive.setPassword(cursor.getString(cursor.getColumnIndex("password")));
                        speechDrive.setAccount(cursor.getString(cursor.getColumnIndex("account")));
                        speechDrive.setAccountid(cursor.getString(cursor.getColumnIndex("accountid")));
                        speechDrive.setFolderid(cursor.getString(cursor.getColumnIndex("folderid")));
                        speechDrive.SessionInfo = cursor.getString(cursor.getColumnIndex("SessionInfo"));
                        // Flag columns are stored as integers, and only the value 1 becomes true.
                        speechDrive.setActive(cursor.getInt(cursor.getColumnIndex("active")) == 1);
                        speechDrive.setEnterpriseMobileService(cursor.getInt(cursor.getColumnIndex("isEnterpriseMobileService")) == 1);
                        speechDrive.setTranscriptionServiceEnabledOnAccount(cursor.getInt(cursor.getColumnIndex("transcriptionServiceEnabledOnAccount")) == 1);
                        speechDrive.setTranscriptionServiceEnabledByUser(cursor.getInt(cursor.getColumnIndex("transcriptionServiceEnabledByUser")) == 1);
                        speechDrive.setEnterpriseBrokerAddress(cursor.getString(cursor.getColumnIndex("brokerAddress")));

                        speechDrive.setTranscriptionMultiSpeaker(cursor.getInt(cursor.getColumnIndex("speechDriveIsMultiTranscriptionEnabled")) == 1);
                        // Multi-speaker type, speaker number and the remembered Ndev values are
                        // plain integers restored unchanged.
                        speechDrive.setspeechDrvieMultiTranscriptiontype(cursor.getInt(cursor.getColumnIndex("speechDrvieMultiTranscriptiontype")));
                        speechDrive.setselectedMultispekerNr(cursor.getInt(cursor.getColumnIndex("selectedMultispekerNr")));
                        speechDrive.setNdevEnabledOnAccount(cursor.getInt(cursor.getColumnIndex("speechDrvieNdevEnabledOnAccount")) == 1);
                        speechDrive.setNdevServiceEnabledByUser(cursor.getInt(cursor.getColumnIndex("speechDrvieNdevServiceEnabledByUser")) == 1);

                        speechDrive.setNdevRememberPreferredEnable(cursor.getInt(cursor.getColumnIndex("speechDrvieNdevRememberPreferredEnable")) == 1);
                        // Columns are fetched by name, so reading them in a different order than
                        // they were written does not matter.
                        speechDrive.setNdevRememberList(cursor.getInt(cursor.getColumnIndex("speechDrvieNdevRememberList")));
                        speechDrive.setNdevRememberNumber_SelectedLanguage(cursor.getInt(cursor.getColumnIndex("speechDrvieNdevRememberNumber_SelectedLanguage")));
                        speechDrive.setNdevRememberString_SelectedLanguage(cursor.getString(cursor.getColumnIndex("speechDrvieNdevRememberString_SelectedLanguage")));

                        // Strips the brackets and spaces, then splits on commas. For example,
                        // "[en, de]" becomes "en,de", which gives en and de. An empty list stored
                        // as "[]" comes back as an empty list. A null column leaves the list as a
                        // new SpeechDrive has it.
                        if (cursor.getString(cursor.getColumnIndex("NdevPreferredNdevLanguageCodes")) != null) {
                            speechDrive.setNdevPreferredNdevLanguageCodes(parseCodes(cursor.getString(cursor.getColumnIndex("NdevPreferredNdevLanguageCodes"))));
                        }
                        if (cursor.getString(cursor.getColumnIndex("NdevSupportedNdevLanguageCodes")) != null) {
                            speechDrive.setNdevSupportedNdevLanguageCodes(parseCodes(cursor.getString(cursor.getColumnIndex("NdevSupportedNdevLanguageCodes"))));
                        }


                    } while (cursor.moveToNext());
                }
                if (cursor != null) {
                    cursor.close();
                }
            }
        } catch (SQLException sex) {
            // On read and on insert, SQL failures surface as DataBaseException, while the delete
            // path only prints the trace.
            throw new DataBaseException(R.string.dictationhub_error, sex);
        } finally {
            // Closing here also runs when the DataBaseException is thrown, so the database is
            // closed and db_busy is cleared on every path that opened it.
            if (cursor != null) {
                cursor.close();
            }
            if (datingbase != null) {
                datingbase.close();
                PhilipsDictationRecorderDB.db_busy = false;
            }
        }
        // Null when nothing was stored, otherwise the object rebuilt from the last row read.
        return speechDrive;
    }
}
