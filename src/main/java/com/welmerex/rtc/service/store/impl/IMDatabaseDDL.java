/*
 * Creates the store's three tables and a message index only when they are absent, so calling
 * initIMDB on every start keeps existing data.
 */
package com.welmerex.rtc.service.store.impl;

import android.database.sqlite.SQLiteDatabase;

import com.welmerex.common.components.db.DbAccess;

/**
 * Tables of the Fhim store database: recent dialogs, messages and groups.
 */
class IMDatabaseDDL {

	static void initIMDB(DbAccess dbAccess) {
		SQLiteDatabase db = dbAccess.getDb();
		// dlgkey is the primary key, so each dialog has at most one row.
		db.execSQL("CREATE TABLE IF NOT EXISTS im_dialog (dlgkey TEXT PRIMARY KEY, lastmsgid INTEGER, lasttime INTEGER, unread INTEGER)");
		db.execSQL("CREATE TABLE IF NOT EXISTS im_msg (msgid INTEGER, localseq INTEGER, dlgkey TEXT, sender INTEGER, receiver INTEGER, grp INTEGER, time INTEGER, mime TEXT, content TEXT, userdata TEXT, readed INTEGER)");
		// The index on (dlgkey, msgid) serves per-dialog lookups ordered by message id, as in the
		// paged message queries.
		db.execSQL("CREATE INDEX IF NOT EXISTS im_msg_dlg ON im_msg (dlgkey, msgid)");
		// groupid is the primary key, which lets replace overwrite a group's earlier row.
		db.execSQL("CREATE TABLE IF NOT EXISTS im_group (groupid INTEGER PRIMARY KEY, name TEXT, todo TEXT, type TEXT, creator INTEGER, notice TEXT, lastupdate INTEGER, members TEXT, blockstatus INTEGER)");
	}
}
