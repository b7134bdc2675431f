/*
 * Looks up OBD trouble-code entries in a bundled SQLite table named DICT_OBD. getDatabase opens
 * one shared connection on first use, and SQLlightHelper copies the database file from the raw
 * resource when it is absent. When the stored schema version differs from VERSION, the copy is
 * deleted and recopied. Both query methods go through getDatabase, and close drops the connection
 * so the next query reopens it. getObdItemData maps one exact match into a MyObdItemData, while
 * getObdItemLike returns matching code strings for a substring search.
 */
package cn.obtezo.database;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteException;

import cn.obtezo.carassist.ObtezoApplication;
import cn.obtezo.entity.MyObdItemData;
import cn.obtezo.mazdacarassist.R;

import java.util.ArrayList;

public class OBDDAO 
{
	/**
	 * Compared with the version stored in the opened file; raising it forces a fresh copy from the
	 * raw resource the next time the database is opened.
	 */
	private final int VERSION = 6;
	private SQLiteDatabase database = null;
	
	private final String DB_DRIVER_ASSISTER = "da.wav";
	
	public OBDDAO() 
	{
		
	}
	
	private SQLiteDatabase getDatabase()
	{
		if (database != null)
		{
			return database;
		}
		
		if (database == null)
		{
			Context context = ObtezoApplication.getInstance().getApplicationContext();
			SQLlightHelper dbHelper = new SQLlightHelper(context);
			
			if (database != null)
			{
				database.close();
			}
			// openDatabase copies the resource only when no file exists, so an existing outdated
			// file is opened as it is and is caught by the version check below.
			database = dbHelper.openDatabase(DB_DRIVER_ASSISTER, R.raw.da);
			
			// recreate the database from the raw resource when the stored version differs
			if (database.getVersion() != VERSION)
			{
				// delete closes the helper's handle, which is this same database object, before
				// removing the file, so the reopen below copies the resource anew; setVersion then
				// stamps it so later opens skip this branch.
				dbHelper.delete(DB_DRIVER_ASSISTER);
				database = dbHelper.openDatabase(DB_DRIVER_ASSISTER, R.raw.da);
				database.setVersion(VERSION);
			}
		}
		
		return database;
	}
	
	public void close()
	{
		if (database != null)
		{
			database.close();
			database = null;
		}
	}
	
	public MyObdItemData getObdItemData(String code)
	{
		MyObdItemData data = null;
		
		try
		{
			SQLiteDatabase db = getDatabase();
			if (db == null)
			{
				return null;
			}
			
			data = new MyObdItemData();
			
			Cursor cursor = db.rawQuery("select * from DICT_OBD where code = ?", new String[] { code });
			// When no row matches, the object built above is discarded and the method falls
			// through to return null, the same result as an SQLite error.
			if (cursor != null && cursor.getCount() > 0)
			{
				cursor.moveToFirst();
				data.m_id = cursor.getInt(cursor.getColumnIndex("id"));
				data.m_strCode = cursor.getString(cursor.getColumnIndex("code"));
				data.m_strChineseName = cursor.getString(cursor.getColumnIndex("chineseName"));
				data.m_strEnglishName = cursor.getString(cursor.getColumnIndex("englishName"));
				data.m_strCategory = cursor.getString(cursor.getColumnIndex("category"));
				data.m_strDiscription = cursor.getString(cursor.getColumnIndex("discription"));
				data.m_strType = cursor.getString(cursor.getColumnIndex("type"));
				data.m_strCarName = cursor.getString(cursor.getColumnIndex("car"));
				
				logOut("m_id = " + data.m_id 
						 + " m_strCode = " + data.m_strCode 
						 + " m_strChineseName = " + data.m_strChineseName
						 + " m_strEnglishName = " + data.m_strEnglishName
						 + " m_strCategory = " + data.m_strCategory
						 + " m_strDiscription = " + data.m_strDiscription
						 + " m_strType = " + data.m_strType
						 + " m_strCarName = " + data.m_strCarName
						);
				
				return data;
			}
		}
		catch(SQLiteException ex)
		{
			ex.printStackTrace();
		}
		
		return null;
	}
	
	public ArrayList<String> getObdItemLike(String code)
	{
		try
		{
			SQLiteDatabase db = getDatabase();
			if (db == null)
			{
				return null;
			}
			
			ArrayList<String> codeList = new ArrayList<String>();
			// a full five-character code needs only one match
			int count = code.length() == 5 ? 1 : 200;
			
			// The pattern wraps the input in % on both sides, so "030" matches codes containing it
			// anywhere; results are sorted by code.
			Cursor cursor = db.rawQuery("select * from DICT_OBD where code like ? order by code LIMIT " 
										+ String.format("%d", count), new String[] { "%" + code + "%" });
			if ((cursor != null) && (cursor.getCount() > 0))
			{
				count = cursor.getCount();
				cursor.moveToFirst();
				// Reads exactly getCount rows and advances only while rows remain, so the cursor
				// never moves past the last row.
				while (count > 0)
				{
					String str = cursor.getString(cursor.getColumnIndex("code"));
					codeList.add(str);
					logOut("like " + code + " " + str);
					
					count--;
					if (count > 0)
					{
						cursor.moveToNext();
					}
				}
			}
			
			// An empty list means nothing matched, while null means the database could not be
			// opened or the query threw.
			return codeList;
		}
		catch(SQLiteException ex)
		{
			ex.printStackTrace();
		}
		
		return null;
	}
	
	public static void logOut(String text)
	{
		System.out.println(text);
	}
}
