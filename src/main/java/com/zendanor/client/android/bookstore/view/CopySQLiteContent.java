/*
 * Copies a database file from the app's private databases directory into its external files
 * directory, naming the copy after a lowercased base name and the installed version. Any earlier
 * copy with that name is deleted first. Failures are printed and logged rather than thrown, so
 * callers get no result either way.
 */
package com.zendanor.client.android.bookstore.view;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Environment;
import android.util.Log;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.nio.channels.FileChannel;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Locale;

public class CopySQLiteContent {
	private static final String TAG = CopySQLiteContent.class.getSimpleName();
	private Context mContext;

	public CopySQLiteContent(Context context) {
		this.mContext = context;
	}

	/**
	 * Copies the app database named postFix to the external files directory
	 * under the name dbName_versionName_vVersionCode.db.
	 * @param dbName base name of the copy
	 * @param postFix file name of the database to copy
	 * @param deletePreviousFiles passed as the append flag of the output stream
	 */
	public void readDatabaseContent(String dbName, String postFix, boolean deletePreviousFiles) {
		File sd = mContext.getExternalFilesDir(null);
		File data = Environment.getDataDirectory();
		PackageInfo pInfo = null;
		// These fallbacks stay when the package lookup fails, giving a name such as
		// books_def_v-1.db.
		String versionName = "def";
		int versionCode = -1;
		try {
			 pInfo = mContext.getPackageManager().getPackageInfo(mContext.getPackageName(), 0);
			 versionName = pInfo.versionName;
			 versionCode = pInfo.versionCode;
		} catch (PackageManager.NameNotFoundException e) {
			e.printStackTrace();
		}
		// Resolved against the system data directory; for package com.example and postFix books.db
		// this is /data/data/com.example/databases/books.db.
		String currentDBPath = File.separator + "data" + File.separator  + mContext.getPackageName() 
			+ File.separator + "databases" + File.separator  + postFix;
		
		Calendar c = Calendar.getInstance(); 
		SimpleDateFormat df = new SimpleDateFormat("MMM-dd-yyyy HH:mm:ss.SSS",Locale.getDefault());
		// Example: dbName Books, version 2.1 and code 5 give books_2.1_v5.db.
		String backupDBPath = dbName.toLowerCase(Locale.getDefault()) + "_" + versionName + "_v" + versionCode + ".db";
		File currentDB = new File(data, currentDBPath);
		File backupDB = new File(sd, backupDBPath);
		//delete previous files
		if (backupDB.exists())
			backupDB.delete();
		// Both channels close automatically; since any earlier copy was just deleted, the output
		// starts empty whatever the append flag is.
		try (FileChannel src = new FileInputStream(currentDB).getChannel();
			 FileChannel dst = new FileOutputStream(backupDB, deletePreviousFiles).getChannel()) {
			dst.transferFrom(src, 0, src.size());
		} catch (IOException e1) {
			e1.printStackTrace();
			Log.e(TAG, "EXCEPTION------ :IOException "+ e1.getMessage());
		} catch (Exception e) {
			e.printStackTrace();
			Log.e(TAG, "EXCEPTION------ : "+ e.getMessage());
		}
	}
}
