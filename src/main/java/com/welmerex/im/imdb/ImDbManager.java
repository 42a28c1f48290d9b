/*
 * Keeps one SQLCipher database manager per database name and opens its helper lazily. getInstance
 * reuses the current manager only when the requested name matches; otherwise it closes the old
 * manager's helper through closedb and builds a new manager. Example: getInstance(ctx, "a") then
 * getInstance(ctx, "b") closes the helper for "a", and the next getDatabaseHelper creates one for
 * "b".
 */
package com.welmerex.im.imdb;

import android.content.Context;
import android.database.Cursor;
import android.text.TextUtils;
import android.util.Log;

import com.welmerex.db.BaseDbManager;

import net.sqlcipher.database.SQLiteDatabase;

public class ImDbManager extends BaseDbManager {
    private static ImDbManager dBManager = null;
    
    /**
     * Static, so it is shared across managers; closedb clearing it is what makes getDatabaseHelper
     * open a fresh helper for a new name.
     */
    private static YuntxDbHelper yuntxDbHelper = null;

    private int version = 9;

    private String databaseName;

    private Context context;

    private ImDbManager(Context context) {
        this.context = context;
    }

    public static ImDbManager getInstance(Context context, String databaseName) {
        if (dBManager == null || TextUtils.isEmpty(dBManager.databaseName)
                || !dBManager.databaseName.equals(databaseName)) {
            if (dBManager != null) {
                dBManager.closedb();
            }
            Log.e("ImDbManager", "new ImDbManager()");
            dBManager = new ImDbManager(context);
        }
        // When the name matches, the manager from an earlier call keeps the Context it was given
        // then.
        dBManager.databaseName = databaseName;
        return dBManager;
    }

    /**
     * Accepts nulls and closes the cursor before its database.
     */
    public void closeDatabase(SQLiteDatabase fordatabase, Cursor forcursor) {
        if (forcursor != null)
            forcursor.close();
        if (fordatabase != null)
            fordatabase.close();
    }

    public void closedb() {
        Log.d(getClass().getName(), "closedb()");
        {
            if (dBManager != null) {
                // The helper is closed if it is open, and always cleared.
                if(dBManager.yuntxDbHelper!=null)
                {
			    	if(dBManager.yuntxDbHelper.isOpen())
			    		dBManager.yuntxDbHelper.close();
			    	dBManager.yuntxDbHelper=null;
                }
                dBManager = null;
            }
        }
    }

    @Override
    public YuntxDbHelper getDatabaseHelper() {
        if (yuntxDbHelper == null) {
            Log.d(getClass().getName(), "new getDatabaseHelper()");
            yuntxDbHelper = new YuntxDbHelper(context,
                     databaseName, null,
                     version);
        }
        return yuntxDbHelper;
    }

    @Override
    public void setPassword(String password) {
        super.setPassword(password);
    }
}
