/*
 * Stores the SpeechDrive settings as one row in the SpeechDrive table. saveSpeechDrive deletes
 * every row and then inserts one row built from the bean. getSpeechDrive reads the table back into
 * a single SpeechDrive, or returns null when the table is empty. Flags are written through
 * ContentValues and read back as integers compared with 1. The two language-code lists are written
 * as String.valueOf text and turned back with SQLLiteEnterpriseMobileServiceDAO.parseCodes. Each
 * step first spins on PhilipsDictationRecorderDB.db_freigabe(), uses the shared database from
 * getInstance(), and after closing it sets db_busy back to false.
 */
package com.lansalix.daos.sqllite;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;

import com.lansalix.R;
import com.lansalix.beans.SpeechDrive;
import com.lansalix.daos.SpeechDriveDAO;
import com.lansalix.data.PhilipsDictationRecorderDB;
import com.lansalix.exceptions.DataBaseException;


public class SQLLiteSpeechDriveDAO implements SpeechDriveDAO {

	private static final String TABLE_NAME = "SpeechDrive";

	/**
	 * The Context is not kept; the database always comes from the PhilipsDictationRecorderDB
	 * singleton.
	 */
	public SQLLiteSpeechDriveDAO(Context ctx) {
	}

	/**
	 * Delete and insert each open and close the database separately, not in one transaction. Both
	 * only print their SQL errors, so if the delete succeeded and the insert then fails, the table
	 * is left empty and the caller sees no exception. A null bean throws NullPointerException
	 * after the table is already cleared.
	 */
	public void saveSpeechDrive(SpeechDrive speechDrive) {

		deleteSpeechDrive();

		addSpeechDrive(speechDrive);

	}

	private void addSpeechDrive(SpeechDrive speechDrive) {
		// Busy-waits with no sleep or timeout until db_freigabe() returns true, blocking the
		// calling thread meanwhile.
		while (PhilipsDictationRecorderDB.db_freigabe() == false)
			;
		SQLiteDatabase db = null;
		try {
			db = PhilipsDictationRecorderDB.getInstance().getWritableDatabase();
			ContentValues values = new ContentValues();
			// Each key must match the name getSpeechDrive looks up; the password column is filled
			// from getPwd here and read back through setPassword there.
			values.put("url", speechDrive.getUrl());
			values.put("username", speechDrive.getUsername());
			values.put("password", speechDrive.getPwd());
			values.put("account", speechDrive.getAccount());
			values.put("accountid", speechDrive.getAccountid());
			values.put("folderid", speechDrive.getFolderid());
			// A Boolean put into ContentValues is stored by SQLite as 1 or 0, which is what the ==
			// 1 tests in getSpeechDrive rely on.
			values.put("active", speechDrive.isActive());
			values.put("isEnterpriseMobileService",
					speechDrive.isEnterpriseMobileService());
			// SessionInfo is read from the bean's field directly, and getSpeechDrive assigns it
			// the same way.
			values.put("SessionInfo", speechDrive.SessionInfo);
			values.put("transcriptionServiceEnabledOnAccount",
					speechDrive.getTranscriptionServiceEnabledOnAccount());
			values.put("transcriptionServiceEnabledByUser",
					speechDrive.getTranscriptionServiceEnabledByUser());
			values.put("brokerAddress", speechDrive.getBrokerAddress());
			values.put("speechDriveIsMultiTranscriptionEnabled",
					speechDrive.getTranscriptionMultiSpeaker());
			// These column names must keep exactly this spelling, since getSpeechDrive asks
			// getColumnIndex for the same strings.
			values.put("speechDrvieMultiTranscriptiontype",
					speechDrive.getspeechDrvieMultiTranscriptiontype());
			values.put("selectedMultispekerNr",
					speechDrive.getselectedMultispekerNr());
			values.put("speechDrvieNdevEnabledOnAccount",
					speechDrive.getNdevEnabledOnAccount());
			values.put("speechDrvieNdevServiceEnabledByUser",
					speechDrive.getNdevServiceEnabledByUser());
			values.put("speechDrvieNdevRememberPreferredEnable",
					speechDrive.getNdevRememberPreferredEnable());
			values.put("speechDrvieNdevRememberNumber_SelectedLanguage",
					speechDrive.getNdevRememberNumber_SelectedLanguage());
			values.put("speechDrvieNdevRememberString_SelectedLanguage",
					speechDrive.getNdevRememberString_SelectedLanguage());
			values.put("speechDrvieNdevRememberList",
					speechDrive.getNdevRememberList());

			// The codes are stored as their String.valueOf text. getSpeechDrive only passes that
			// text to parseCodes when the column is not NULL.
			values.put("NdevPreferredNdevLanguageCodes",
					String.valueOf(speechDrive.getNdevPreferredNdevLanguageCodes()));

			values.put("NdevSupportedNdevLanguageCodes",
					String.valueOf(speechDrive.getNdevSupportedNdevLanguageCodes()));

			db.insert(TABLE_NAME, null, values);
		} catch (SQLException e) {
			// Insert errors are printed only, so saveSpeechDrive returns normally even when
			// nothing was stored.
			e.printStackTrace();
		} finally {
			if (db != null) {
				db.close();
				PhilipsDictationRecorderDB.db_busy = false;
			}
		}
	}

	public SpeechDrive getSpeechDrive() throws DataBaseException
	{
		while (PhilipsDictationRecorderDB.db_freigabe() == false)
			;
		SQLiteDatabase db = null;
		SpeechDrive speechDrive = null;
		Cursor cursor = null;
		try
		{
			db = PhilipsDictationRecorderDB.getInstance().getReadableDatabase();
			// get the SpeechDrive entry from db
			cursor = db.query(TABLE_NAME, null, null, null, null, null,
					null);
			// The bean is only created for a non-empty result; an empty table makes the method
			// return null, so callers must check for it.
			if (cursor != null && cursor.getCount() > 0) {
				speechDrive = new SpeechDrive();

				if (cursor.moveToFirst()) {
					// Every row is read into the same object, so if the table held several rows,
					// the values of the last row visited would win.
					do {
						speechDrive.setUrl(cursor.getString(cursor
								.getColumnIndex("url")));
						speechDrive.setUsername(cursor.getString(cursor
								.getColumnIndex("username")));
						speechDrive.setPassword(cursor.getString(cursor
								.getColumnIndex("password")));
						speechDrive.setAccount(cursor.getString(cursor
								.getColumnIndex("account")));
						speechDrive.setAccountid(cursor.getString(cursor
								.getColumnIndex("accountid")));
						speechDrive.setFolderid(cursor.getString(cursor
								.getColumnIndex("folderid")));
						speechDrive.SessionInfo = cursor.getString(cursor
								.getColumnIndex("SessionInfo"));
						// A flag is true only when its column holds exactly 1; 0 or any other
						// number reads as false.
						speechDrive
								.setActive(cursor.getInt(cursor
										.getColumnIndex("active")) == 1 ? true
										: false);
						speechDrive.setEnterpriseMobileService(cursor.getInt(cursor
								.getColumnIndex("isEnterpriseMobileService")) == 1 ? true
								: false);
						speechDrive.setTranscriptionServiceEnabledOnAccount(cursor.getInt(cursor
								.getColumnIndex("transcriptionServiceEnabledOnAccount")) == 1 ? true
								: false);
						speechDrive.setTranscriptionServiceEnabledByUser(cursor.getInt(cursor
								.getColumnIndex("transcriptionServiceEnabledByUser")) == 1 ? true
								: false);
						speechDrive.setBrokerAddress(cursor.getString(cursor
								.getColumnIndex("brokerAddress")));

						speechDrive.setTranscriptionMultiSpeaker(cursor.getInt(cursor
								.getColumnIndex("speechDriveIsMultiTranscriptionEnabled")) == 1 ? true
								: false);
						// Unlike the flags, these integer columns are copied as stored, with no
						// mapping.
						speechDrive.setspeechDrvieMultiTranscriptiontype(cursor.getInt(cursor
								.getColumnIndex("speechDrvieMultiTranscriptiontype")));
						speechDrive.setselectedMultispekerNr(cursor.getInt(cursor
								.getColumnIndex("selectedMultispekerNr")));

						speechDrive.setNdevEnabledOnAccount(cursor.getInt(cursor
								.getColumnIndex("speechDrvieNdevEnabledOnAccount")) == 1 ? true
								: false);

						speechDrive.setNdevServiceEnabledByUser(cursor.getInt(cursor
								.getColumnIndex("speechDrvieNdevServiceEnabledByUser")) == 1 ? true
								: false);

						speechDrive.setNdevRememberPreferredEnable(cursor.getInt(cursor
								.getColumnIndex("speechDrvieNdevRememberPreferredEnable")) == 1 ? true
								: false);

						speechDrive.setNdevRememberList(cursor.getInt(cursor
								.getColumnIndex("speechDrvieNdevRememberList")));

						speechDrive.setNdevRememberNumber_SelectedLanguage(cursor
								.getInt(cursor
										.getColumnIndex("speechDrvieNdevRememberNumber_SelectedLanguage")));

						speechDrive.setNdevRememberString_SelectedLanguage(cursor
								.getString(cursor
										.getColumnIndex("speechDrvieNdevRememberString_SelectedLanguage")));

						// A NULL column leaves this list as SpeechDrive sets it by default. A
						// stored "[]" gives an empty list.
						if (cursor.getString(cursor
								.getColumnIndex("NdevPreferredNdevLanguageCodes")) != null) {
							speechDrive.setNdevPreferredNdevLanguageCodes(SQLLiteEnterpriseMobileServiceDAO.parseCodes(cursor
									.getString(cursor.getColumnIndex("NdevPreferredNdevLanguageCodes"))));
						}

						if (cursor.getString(cursor
								.getColumnIndex("NdevSupportedNdevLanguageCodes")) != null) {
							speechDrive.setNdevSupportedNdevLanguageCodes(SQLLiteEnterpriseMobileServiceDAO.parseCodes(cursor
									.getString(cursor.getColumnIndex("NdevSupportedNdevLanguageCodes"))));
						}
					} while (cursor.moveToNext());
				}
				cursor.close();
			}

		}
		catch (SQLException e)
		{
			// SQL errors reach the caller as DataBaseException carrying the dictationhub_error
			// message and the original exception.
			throw new DataBaseException(R.string.dictationhub_error,
						e);
		} finally {
			if (cursor != null) {
				cursor.close();
			}
			if (db != null) {
				db.close();
				PhilipsDictationRecorderDB.db_busy = false;
			}
		}

		return speechDrive;
	}

	private void deleteSpeechDrive() {
		while (PhilipsDictationRecorderDB.db_freigabe() == false)
			;
		SQLiteDatabase db = null;
		try {
			db = PhilipsDictationRecorderDB.getInstance().getWritableDatabase();
			// A null where clause removes every row, which is how saveSpeechDrive keeps the table
			// to the one row it inserts.
			db.delete(TABLE_NAME, null, null);

		} catch (Exception e) {
			// Any exception is printed and swallowed, so saveSpeechDrive still inserts. If old
			// rows survive, getSpeechDrive then folds all rows into one bean by overwriting.
			e.printStackTrace();
		} finally {
			if (db != null) {
				db.close();
				PhilipsDictationRecorderDB.db_busy = false;
			}
		}
	}

}
