/*
 * Keeps the list of mobile servers in the MobileServers SQLite table. saveMobileServers replaces
 * the whole table with one delete, then one insert per server. getMobileServers reads every row
 * back sorted by name. getDefaultMobileServer reads the first row whose checked column is 1. Each
 * database step opens and closes the shared database on its own, so a save is not one transaction.
 */
package com.lansalix.daos.sqllite;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;

import com.lansalix.R;
import com.lansalix.beans.MobileServer;
import com.lansalix.daos.MobileServerDAO;
import com.lansalix.data.PhilipsDictationRecorderDB;
import com.lansalix.exceptions.DataBaseException;
import com.lansalix.exceptions.NoDefaultValueException;

import java.util.ArrayList;
import java.util.List;

public class SQLLiteMobileServerDAO implements MobileServerDAO 
{
	
	private static final String TABLE_NAME = "MobileServers";
	
	/**
	 * The Context is not kept; every method reaches the database through the
	 * PhilipsDictationRecorderDB singleton instead.
	 */
	public SQLLiteMobileServerDAO(Context ctx) {}	
	
	
	/**
	 * Clears the table, then inserts the servers in list order, so an empty list leaves the table
	 * empty. A failed delete is only printed, so the inserts still run on whatever rows remain. A
	 * null list throws NullPointerException after the table has already been cleared.
	 */
	public void saveMobileServers(List<MobileServer> mobileservers)
	{		   
		deleteMobileServer();
		for(MobileServer mobileserver : mobileservers)
		{
			addMobileServer(mobileserver);
		}
	}
	
	private void addMobileServer(MobileServer mobileserver)
	{	
		while (PhilipsDictationRecorderDB.db_freigabe() == false);
		// Reached only after the spin above sees db_freigabe() return true; the loop has no sleep
		// or timeout, so it holds the calling thread until then.
		SQLiteDatabase db = null;
		try
		{
			db = PhilipsDictationRecorderDB.getInstance().getWritableDatabase();
			ContentValues values = new ContentValues();
			// The checked column is not written here, so a saved server gets whatever value the
			// table gives that column by default.
			values.put("name", mobileserver.getName());
			values.put("username", mobileserver.getUsername());
			values.put("pwd", mobileserver.getPwd());
			values.put("url", mobileserver.getUrl());
			db.insert(TABLE_NAME, null, values);
		}
		catch (SQLException e)
		{
			throw new DataBaseException(R.string.error_save);
		}
		finally
		{
			if (db != null)
			{
				db.close();
				// Closing the database and clearing the shared db_busy flag happen together, and
				// only when a database was actually opened.
				PhilipsDictationRecorderDB.db_busy = false;
			}
		}
	}
	
	
	@Override
	public List<MobileServer> getMobileServers() 
	{
		while (PhilipsDictationRecorderDB.db_freigabe() == false);
		SQLiteDatabase db = null;
		List<MobileServer> mobileservers = new ArrayList<MobileServer>();
		Cursor cursor = null;
		try 
		{
			db = PhilipsDictationRecorderDB.getInstance().getReadableDatabase();
			// Rows come back sorted by name ascending, e.g. servers stored as C, A, B are returned
			// as A, B, C; an empty table gives an empty list, not null.
			String order = "name";
			//get all MobileServer from db
			cursor = db.query(TABLE_NAME, null, null, null, null, null, order);
			if (cursor != null && cursor.getCount() > 0)
			{
				if (cursor.getCount() > 0 && cursor.moveToFirst()) 
				{
					do
					{
						MobileServer tempmobileserver = new MobileServer();
						tempmobileserver.setName(cursor.getString(cursor.getColumnIndex("name")));
						tempmobileserver.setUsername(cursor.getString(cursor.getColumnIndex("username")));
						tempmobileserver.setPwd(cursor.getString(cursor.getColumnIndex("pwd")));
						tempmobileserver.setUrl(cursor.getString(cursor.getColumnIndex("url")));
						
						mobileservers.add(tempmobileserver);
					} while (cursor.moveToNext());
				}
				cursor.close();
			}
			
		} 
		catch (SQLException e) 
		{	
			// SQL errors reach the caller as DataBaseException with the load message and the
			// original exception attached.
			throw new DataBaseException(R.string.error_load, e);
		}
		finally 
		{
			if (cursor != null)
			{
				cursor.close();
			}
			if (db != null)
			{
				db.close();
				PhilipsDictationRecorderDB.db_busy = false;
			}
		}
		
		return mobileservers;
	}


	private void deleteMobileServer() 
	{
		while (PhilipsDictationRecorderDB.db_freigabe() == false);
		SQLiteDatabase db = null;
		try 
		{				
			db = PhilipsDictationRecorderDB.getInstance().getWritableDatabase();			
			// A null where clause deletes every row of the table.
			db.delete(TABLE_NAME, null, null);
			
		} 
		catch (Exception e) 
		{
			// Any failure, not only SQLException, is printed and swallowed, so saveMobileServers
			// cannot tell that the table was not cleared.
			e.printStackTrace();
		}
		finally 
		{	
			if (db != null)
			{
				db.close();
				PhilipsDictationRecorderDB.db_busy = false;
			}
		}	
	}


	@Override
	public MobileServer getDefaultMobileServer() throws NoDefaultValueException 
	{
		while (PhilipsDictationRecorderDB.db_freigabe() == false);
		SQLiteDatabase db = null;
		
		// The bean is created up front, so when no row has checked = 1 the caller gets this empty
		// MobileServer rather than null or an exception.
		MobileServer mobileserver = new MobileServer();
		
		try 
		{
			db = PhilipsDictationRecorderDB.getInstance().getReadableDatabase();
			String order = "name";
			
			String selection = "checked = 1";
			
			//get checked mobile server from db
			Cursor cursor = db.query(TABLE_NAME, null, selection, null, null, null, order);

			if (cursor != null && cursor.getCount() > 0)
			{
				// With several checked rows only the first by name is used, e.g. checked rows Beta
				// and Alpha yield Alpha.
				if (cursor.moveToFirst()) 
				{
					mobileserver.setName(cursor.getString(cursor.getColumnIndex("name")));
					mobileserver.setUsername(cursor.getString(cursor.getColumnIndex("username")));
					mobileserver.setPwd(cursor.getString(cursor.getColumnIndex("pwd")));
					mobileserver.setUrl(cursor.getString(cursor.getColumnIndex("url")));
				}
			}
			if (cursor != null)
			{
				cursor.close();
			}
			
		} 
		catch (SQLException e) 
		{
			throw new DataBaseException(R.string.database_beans_error_read);
		}
		finally
		{
			if (db != null)
			{
				db.close();
				PhilipsDictationRecorderDB.db_busy = false;
			}
		}
		
		return mobileserver;
	}
	
}
