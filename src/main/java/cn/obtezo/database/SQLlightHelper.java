/*
 * Provides the database files used by OBDDAO. openDatabase with a resource id copies a bundled raw
 * resource into the app's data directory when no file of that name exists, then opens it. delete
 * closes the most recently opened connection and removes the file. The helper keeps only that last
 * handle, which closeDatabase and delete act on.
 */
package cn.obtezo.database;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.os.Environment;
import android.util.Log;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;

public class SQLlightHelper 
{
	// database directory
	public static final String DB_PATH = "/data"
			+ Environment.getDataDirectory().getAbsolutePath() + "/cn.obtezo.mazdacarassist";
	
	private final int BUFFER_SIZE = 1024 * 100;
	private Context context = null;
	private SQLiteDatabase database = null;
	
	public SQLlightHelper(Context _context)
	{
		context = _context;
	}
	
	/**
	 * Open database, copying it from a raw resource first if the file does not exist.
	 * @param databaseName
	 * @param rawIndex
	 * @return the opened database, or null on failure
	 */
	public SQLiteDatabase openDatabase(String databaseName, int rawIndex)
	{
		try
		{
			String databaseFileName = DB_PATH + "/" + databaseName;
			
			File dbFie = new File(databaseFileName);
			// An existing file is never overwritten, so replacing stale content needs delete
			// first.
			if (!dbFie.exists())
			{
				// copy raw resource to data directory.
				InputStream is = context.getResources().openRawResource(rawIndex);
				FileOutputStream fos = new FileOutputStream(databaseFileName);
				byte[] buffer = new byte[BUFFER_SIZE];
				int count = 0;
				// read returns -1 at end of stream, which ends the loop.
				while ((count = is.read(buffer)) > 0)
				{
					fos.write(buffer, 0, count);
				}
				fos.close();
				is.close();
			}
			
			return openDatabase(databaseName);
		}
		catch (FileNotFoundException ex)
		{
			Log.e("openDatabase()", "File not found");
			ex.printStackTrace();
		}
		catch (IOException ex)
		{
			Log.e("openDatabase()", "IO exception");
			ex.printStackTrace();
		}
		return null;
	}
	
	public SQLiteDatabase openDatabase(String databaseName)
	{
		// Creates an empty database when the file is absent, so this overload returns a handle
		// even without a prior copy.
		database = SQLiteDatabase.openOrCreateDatabase(DB_PATH + "/" + databaseName, null);
		return database;
	}
	
	public boolean delete(String databaseName)
	{
		closeDatabase();
		String databaseFileName = DB_PATH + "/" + databaseName;
		File file = new File(databaseFileName);
		if (file.exists())
		{
			return file.delete();
		}
		
		return false;
	}
	
	/**
	 * Close database.
	 */
	public void closeDatabase()
	{
		if (database != null)
		{
			database.close();
			database = null;
		}
	}
}
