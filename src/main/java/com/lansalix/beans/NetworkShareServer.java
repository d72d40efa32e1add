/*
 * Loads and saves a single network share configuration (path, username, password and subfolder
 * type) in the NetworkShare SQLite table. The constructor loads at once, and setters change only
 * the in-memory fields until saveNetworkShareProperties rewrites the table. Both database methods
 * spin until PhilipsDictationRecorderDB.db_freigabe() returns true and clear db_busy after closing
 * the database.
 */
package com.lansalix.beans;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;

import com.lansalix.R;
import com.lansalix.data.PhilipsDictationRecorderDB;
import com.lansalix.exceptions.DataBaseException;

public class NetworkShareServer {
    private String NetworkShare_Path = "";
    private String NetworkShare_Username = "";
    private String NetworkShare_Password = "";
    private String NetworkShare_SubFolderType = "";
    /**
     * Serves both as the table name and as the value written to its name column.
     */
    private final String NETWORKSHARE = "NetworkShare";
    private Context mContext;

    public NetworkShareServer(Context con){
        mContext= con;
        // When the table has no rows, all fields keep their "" defaults, so
        // networkSharedFolderConfigured reports false.
        loadNetworkShareInfo();
    }

    public void loadNetworkShareInfo(){
        // wait until the database is released
        while(!PhilipsDictationRecorderDB.db_freigabe()){
        }


        PhilipsDictationRecorderDB.init(mContext);
        SQLiteDatabase db = null;
        try {
            db = PhilipsDictationRecorderDB.getInstance()
                    .getReadableDatabase();
            Cursor c = db.query(NETWORKSHARE, null, null, null, null, null,
                    null);
            if (c != null && c.getCount() > 0) {
                if (c.getCount() > 0 && c.moveToFirst()) {
                    // Each row overwrites the fields, so with several rows the last one read wins.
                    do {
                        NetworkShare_Path = c.getString(c.getColumnIndex("path"));

                        NetworkShare_Username = c.getString(c
                                .getColumnIndex("username"));
                        NetworkShare_Password = c.getString(c.getColumnIndex("pwd"));
                        NetworkShare_SubFolderType = c.getString(c.getColumnIndex("subfoldertype"));

                        // Any subfolder type other than "Author" or "Serialnumber", including "",
                        // is replaced by "Author" and written back at once; db_busy is cleared
                        // before the save, which itself spins on db_freigabe() before opening the
                        // writable database.
                        if((!NetworkShare_SubFolderType.equals("Author"))&&(!NetworkShare_SubFolderType.equals("Serialnumber"))) {
                            NetworkShare_SubFolderType="Author";
                            PhilipsDictationRecorderDB.db_busy = false;
                            saveNetworkShareProperties();
                        }

                    } while (c.moveToNext());
                }
            }
            if (c != null) {
                c.close();
            }
        } catch (SQLException e) {
            // SQLException is rethrown as DataBaseException carrying the error_load string id and
            // the cause.
            throw new DataBaseException(R.string.error_load, e);
        } finally {
            if (db != null) {
                db.close();
                // db_busy is cleared only when a database was obtained.
                PhilipsDictationRecorderDB.db_busy = false;
            }
        }
    }

    public boolean networkSharedFolderConfigured(){
        // Only the path decides: an empty path means not configured, whatever the username or
        // password hold.
        if(NetworkShare_Path.equals(""))
            return false;

        return true;
    }
    public String getNetworkSharePath(){
        return NetworkShare_Path;
    }

    public String getNetworkShareUsername(){
        return NetworkShare_Username;
    }

    public String getNetworkSharePassword(){
        return NetworkShare_Password;
    }

    public String getNetworkShareSubFolder(){
        return NetworkShare_SubFolderType;
    }

    public void setNetworkSharePath(String path){
        this.NetworkShare_Path= path;
    }

    public void setNetworkShareUsername(String username){
        this.NetworkShare_Username = username;
    }

    public void setNetworkSharePassword(String password){
        this.NetworkShare_Password = password;
    }

    public void setNetworkShareSubFolder(String folderType){
        this.NetworkShare_SubFolderType = folderType;
    }




    public void saveNetworkShareProperties() {
        while (!PhilipsDictationRecorderDB.db_freigabe()) {
        }
        // PERSIST CHANGES
        SQLiteDatabase db = null;
        try {
            try {
                // Deleting all rows before inserting one keeps the table at a single row, which
                // loadNetworkShareInfo reads back.
                db = PhilipsDictationRecorderDB.getInstance()
                        .getWritableDatabase();
                // Alte Daten löschen
                db.delete(NETWORKSHARE, null, null);
                // neue Daten einfügen
                ContentValues cv = new ContentValues();
                cv.put("name", NETWORKSHARE);
                cv.put("path", NetworkShare_Path);
                cv.put("username", NetworkShare_Username);
                cv.put("pwd", NetworkShare_Password);
                cv.put("subfoldertype", NetworkShare_SubFolderType);
                db.insert(NETWORKSHARE, null, cv);
            } finally {
                if (db != null) {
                    db.close();
                    PhilipsDictationRecorderDB.db_busy = false;
                }
            }
        } catch (SQLException e) {
            // Unlike loading, only the error_save string id is passed on, not the cause.
            throw new DataBaseException(R.string.error_save);
        }
    }
}
