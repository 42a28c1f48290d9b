/*
 * Keeps three tables in one app database, opened through a single shared helper built on Global's
 * context. filesize maps each installed ExMobi app to a size text per enterprise (ecid). appmodule
 * records the module package downloaded for an app, and modules holds the workbench modules per
 * account and enterprise. Every public method is synchronized on the one instance and reaches the
 * database through SQLiteOpenHelper on each call, so calls from different threads run one at a
 * time. Rows are matched by plain string equality on their key columns, and no column is declared
 * unique, so the insert methods can add rows that repeat a key.
 */
package com.welmerex.exmobi;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import com.welmerex.mobileark.model.Global;
import com.welmerex.mobileark.net.obj.AppModule;

import java.util.ArrayList;
import java.util.HashMap;

/**
 * The ExMobi bookkeeping of the app: size of each installed ExMobi app (per enterprise), the
 * app modules downloaded for an app, and the modules the user put on the workbench (per user).
 */
public class ExmobiDB extends SQLiteOpenHelper {

	private static final String DB_NAME = "exmobi.db";
	/**
	 * Version 1 goes with an empty onUpgrade, so raising this number needs the matching migration
	 * in onUpgrade, because files already on a device keep their old tables.
	 */
	private static final int DB_VERSION = 1;

	private static final String TABLE_FILESIZE = "filesize";
	private static final String TABLE_APPMODULE = "appmodule";
	private static final String TABLE_MODULES = "modules";

	private static ExmobiDB instance;

	private ExmobiDB(Context context) {
		super(context, DB_NAME, null, DB_VERSION);
	}

	/**
	 * Global must hold its context before the first call; the helper made then is kept for the
	 * life of the process.
	 */
	public static synchronized ExmobiDB getInstance() {
		if (instance == null) {
			instance = new ExmobiDB(Global.getInstance().getContext());
		}
		return instance;
	}

	@Override
	public void onCreate(SQLiteDatabase db) {
		// Sizes are stored as text exactly as the caller passes them; payload and selected in
		// modules are 0/1 integers.
		db.execSQL("CREATE TABLE " + TABLE_FILESIZE + " (appid TEXT, ecid TEXT, size TEXT)");
		db.execSQL("CREATE TABLE " + TABLE_APPMODULE + " (account TEXT, ecid TEXT, applicationid TEXT,"
				+ " apptype TEXT, modulemd5 TEXT, appversion TEXT, appmoduleurl TEXT)");
		db.execSQL("CREATE TABLE " + TABLE_MODULES + " (account TEXT, ecid TEXT, appid TEXT, apptype TEXT,"
				+ " modulename TEXT, url TEXT, param TEXT, scheme TEXT, payload INTEGER, selected INTEGER,"
				+ " mindex TEXT)");
	}

	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
	}

	/** appid -> size description of the ExMobi apps installed for the enterprise. */
	public synchronized HashMap<String, String> queryAll(String ecid) {
		HashMap<String, String> map = new HashMap<String, String>();
		Cursor c = getReadableDatabase().query(TABLE_FILESIZE, new String[] { "appid", "size" },
				"ecid=?", new String[] { ecid }, null, null, null);
		try {
			while (c.moveToNext()) {
				// If two rows share an appid for this ecid, put keeps the one read last.
				map.put(c.getString(0), c.getString(1));
			}
		} finally {
			c.close();
		}
		return map;
	}

	/**
	 * Always adds a row; for an app and ecid that already have one, callers use updateFileSize,
	 * which changes every matching row and adds none.
	 */
	public synchronized void insertFileSize(String appid, String ecid, String size) {
		ContentValues values = new ContentValues();
		values.put("appid", appid);
		values.put("ecid", ecid);
		values.put("size", size);
		getWritableDatabase().insert(TABLE_FILESIZE, null, values);
	}

	public synchronized void updateFileSize(String appid, String ecid, String size) {
		ContentValues values = new ContentValues();
		values.put("size", size);
		getWritableDatabase().update(TABLE_FILESIZE, values, "appid=? AND ecid=?",
				new String[] { appid, ecid });
	}

	/** Forgets an ExMobi app of the enterprise. */
	public synchronized void delete(String appid, String ecid) {
		getWritableDatabase().delete(TABLE_FILESIZE, "appid=? AND ecid=?", new String[] { appid, ecid });
	}

	/** The app module packages downloaded for the user. */
	public synchronized ArrayList<AppModule> queryAppModules(String account, String ecid) {
		ArrayList<AppModule> list = new ArrayList<AppModule>();
		Cursor c = getReadableDatabase().query(TABLE_APPMODULE, new String[] { "applicationid",
				"apptype", "modulemd5", "appversion", "appmoduleurl" }, "account=? AND ecid=?",
				new String[] { account, ecid }, null, null, null);
		try {
			while (c.moveToNext()) {
				AppModule m = new AppModule();
				m.setApplicationid(c.getString(0));
				m.setApptype(c.getString(1));
				m.setModulemd5(c.getString(2));
				m.setAppversion(c.getString(3));
				m.setAppmoduleurl(c.getString(4));
				list.add(m);
			}
		} finally {
			c.close();
		}
		return list;
	}

	/** Records a downloaded module package, replacing the app's earlier one. */
	public synchronized void insertAppModule(String account, String ecid, AppModule module) {
		// The delete matches only applicationid and apptype, so an earlier row for the same app is
		// removed whatever its account or ecid before the new one is stored.
		deleteAppModlueByAppId(module.getApplicationid(), module.getApptype());
		ContentValues values = new ContentValues();
		values.put("account", account);
		values.put("ecid", ecid);
		values.put("applicationid", module.getApplicationid());
		values.put("apptype", module.getApptype());
		values.put("modulemd5", module.getModulemd5());
		values.put("appversion", module.getAppversion());
		values.put("appmoduleurl", module.getAppmoduleurl());
		getWritableDatabase().insert(TABLE_APPMODULE, null, values);
	}

	/** Forgets the downloaded module package of an app. */
	public synchronized void deleteAppModlueByAppId(String appid, String apptype) {
		getWritableDatabase().delete(TABLE_APPMODULE, "applicationid=? AND apptype=?",
				new String[] { appid, apptype });
	}

	/** Removes every workbench module of an app, for all users. */
	public synchronized void deleteModluesByAppId(String appid, String apptype) {
		getWritableDatabase().delete(TABLE_MODULES, "appid=? AND apptype=?", new String[] { appid, apptype });
	}

	/** The user's workbench modules; appid and apptype null = of all apps. */
	public synchronized ArrayList<Module> queryModules(String account, String ecid, String appid,
			String apptype) {
		// The filter grows with the optional keys, e.g. appid null and apptype "t" gives account=?
		// AND ecid=? AND apptype=? with the args account, ecid, t; the args must be added in the
		// same order as their placeholders.
		String where = "account=? AND ecid=?";
		ArrayList<String> args = new ArrayList<String>();
		args.add(account);
		args.add(ecid);
		if (appid != null) {
			where += " AND appid=?";
			args.add(appid);
		}
		if (apptype != null) {
			where += " AND apptype=?";
			args.add(apptype);
		}
		ArrayList<Module> list = new ArrayList<Module>();
		// Sorted by rowid, so the list comes back in a stable order between calls.
		Cursor c = getReadableDatabase().query(TABLE_MODULES, new String[] { "appid", "apptype",
				"modulename", "url", "param", "scheme", "payload", "selected", "mindex" }, where,
				args.toArray(new String[args.size()]), null, null, "rowid");
		try {
			while (c.moveToNext()) {
				Module m = new Module();
				m.setAppid(c.getString(0));
				m.setAppType(c.getString(1));
				m.setModulename(c.getString(2));
				m.setUrl(c.getString(3));
				m.setParam(c.getString(4));
				m.setScheme(c.getString(5));
				// Only the stored value 1 counts as true, matching the 1/0 written by
				// insertModule; msgNum is not stored, so it stays null on modules read here.
				m.setPayload(c.getInt(6) == 1);
				m.setSelected(c.getInt(7) == 1);
				m.setmIndex(c.getString(8));
				list.add(m);
			}
		} finally {
			c.close();
		}
		return list;
	}

	/** Puts a module on the user's workbench (selected: chosen by the user in the module settings). */
	public synchronized void insertModule(String account, String ecid, Module module, boolean selected) {
		ContentValues values = new ContentValues();
		values.put("account", account);
		values.put("ecid", ecid);
		values.put("appid", module.getAppid());
		values.put("apptype", module.getAppType());
		values.put("modulename", module.getModulename());
		values.put("url", module.getUrl());
		values.put("param", module.getParam());
		values.put("scheme", module.getScheme());
		values.put("payload", module.isPayload() ? 1 : 0);
		// The selected argument is stored, not module.isSelected(), so the caller sets the flag
		// independently of the object's field.
		values.put("selected", selected ? 1 : 0);
		values.put("mindex", module.getmIndex());
		getWritableDatabase().insert(TABLE_MODULES, null, values);
	}

	public synchronized void deleteModule(String account, String ecid, Module module) {
		// Every row matching all five keys is removed, so duplicate rows of the module go
		// together.
		getWritableDatabase().delete(TABLE_MODULES,
				"account=? AND ecid=? AND appid=? AND apptype=? AND modulename=?",
				new String[] { account, ecid, module.getAppid(), module.getAppType(), module.getModulename() });
	}
}
