/*
 * Mirrors the user's groups in a map keyed by group id and in table im_group. loadGroups fills the
 * map from the table; startSyncFromServer compares the server's id and timestamp lists with it,
 * deletes groups no longer listed and calls getGroupInfoFromServerAnve for new or changed ones,
 * whose callback saves the group and notifies listeners. Member ids are stored as comma-joined
 * text. Map and table changes happen under the manager's lock, and listener notices are sent after
 * it is released.
 */
package com.welmerex.rtc.service.store.impl;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.welmerex.imsdk.network.IMCommCallbacks;
import com.welmerex.rtc.service.store.dataobj.GroupEntity;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * The groups of the current user, kept in memory and in table im_group, refreshed from the
 * server.
 */
class GroupManager {
	private final IMStoreServiceImpl mImpl;
	/**
	 * Insertion order is kept, so getGroups returns groups in load order; replacing a key keeps
	 * its original position.
	 */
	private final Map<Long, GroupEntity> mGroups = new LinkedHashMap<Long, GroupEntity>();

	GroupManager(IMStoreServiceImpl impl) {
		mImpl = impl;
	}

	private SQLiteDatabase db() {
		return mImpl.mImDb.getDb();
	}

	synchronized void loadGroups() {
		mGroups.clear();
		Cursor c = db().rawQuery("SELECT groupid, name, todo, type, creator, notice, lastupdate, members, blockstatus FROM im_group", null);
		try {
			while (c.moveToNext()) {
				GroupEntity g = new GroupEntity();
				g.groupId = c.getLong(0);
				g.name = c.getString(1);
				g.todo = c.getString(2);
				g.type = c.getString(3);
				g.creator = c.getInt(4);
				g.notice = c.getString(5);
				g.lastupdate = c.getInt(6);
				// Member ids come back from the comma-joined text written by joinIds.
				g.members = parseIds(c.getString(7));
				g.blockStatus = c.getInt(8);
				mGroups.put(g.groupId, g);
			}
		} finally {
			c.close();
		}
	}

	synchronized List<GroupEntity> getGroups() {
		// A copy of the values; the GroupEntity objects are shared with the map.
		return new ArrayList<GroupEntity>(mGroups.values());
	}

	synchronized GroupEntity getGroupInfo(long groupId) {
		return mGroups.get(groupId);
	}

	synchronized String getGroupName(long groupId) {
		GroupEntity g = mGroups.get(groupId);
		return g == null ? null : g.name;
	}

	synchronized int getGroupBlockStatus(long groupId) {
		GroupEntity g = mGroups.get(groupId);
		// An unknown group reports 0.
		return g == null ? 0 : g.blockStatus;
	}

	synchronized void setGroupBlockStatus(long groupId, int blockStatus) {
		GroupEntity g = mGroups.get(groupId);
		// The in-memory entry is updated only if loaded; the table update matches no row when the
		// group is not stored.
		if (g != null) {
			g.blockStatus = blockStatus;
		}
		ContentValues values = new ContentValues();
		values.put("blockstatus", blockStatus);
		db().update("im_group", values, "groupid=?", new String[] { String.valueOf(groupId) });
	}

	/**
	 * Fetches the list of the user's groups, drops the local ones no longer listed and refreshes
	 * the ones whose timestamp changed.
	 */
	void startSyncFromServer() {
		mImpl.mCommService.getGroups(new IMCommCallbacks.GetGroupsCallback() {
			@Override
			public void onResult(int result, String msg, long[] ids, long[] tss) {
				// A failed request or missing id list leaves local groups untouched.
				if (result != 200 || ids == null) {
					return;
				}
				List<Long> removed = new ArrayList<Long>();
				synchronized (GroupManager.this) {
					// Collects ids first and removes them afterwards, since removing while
					// iterating keySet would throw ConcurrentModificationException.
					for (Long id : mGroups.keySet()) {
						boolean listed = false;
						for (long gid : ids) {
							if (gid == id) {
								listed = true;
							}
						}
						if (!listed) {
							removed.add(id);
						}
					}
					for (Long id : removed) {
						mGroups.remove(id);
						db().delete("im_group", "groupid=?", new String[] { String.valueOf(id) });
					}
				}
				// Notices go out after the lock is released.
				for (Long id : removed) {
					mImpl.mNotifier.notifyGroupChanged(id);
				}
				for (int i = 0; i < ids.length; i++) {
					GroupEntity g = getGroupInfo(ids[i]);
					// Fetch when the group is unknown, timestamps are missing, or lastupdate
					// differs; e.g. ids {7, 9} with tss {100} always fetches 9 because it has no
					// timestamp.
					if (g == null || tss == null || i >= tss.length || g.lastupdate != tss[i]) {
						// Each fetch is a separate asynchronous request.
						getGroupInfoFromServerAnve(ids[i]);
					}
				}
			}
		});
	}

	/**
	 * Fetches one group's details, stores them and tells the listeners.
	 */
	void getGroupInfoFromServerAnve(final long groupId) {
		mImpl.mCommService.getGroupInfo(groupId, new IMCommCallbacks.GetGroupInfoCallback() {
			@Override
			public void onResult(int result, String msg, IMCommCallbacks.GroupInfo info) {
				// Failure is ignored and any stored copy stays as it was.
				if (result != 200 || info == null) {
					return;
				}
				saveGroup(info);
				mImpl.mNotifier.notifyGroupChanged(groupId);
			}
		});
	}

	private synchronized void saveGroup(IMCommCallbacks.GroupInfo info) {
		GroupEntity g = new GroupEntity();
		g.groupId = info.groupId;
		g.name = info.name;
		g.todo = info.todo;
		g.type = info.type;
		g.creator = info.creator;
		g.notice = info.notice;
		g.lastupdate = info.lastupdate;
		g.members = info.members;
		// block_status runs parallel to members; keep the current user's entry
		if (info.members != null && info.block_status != null) {
			for (int i = 0; i < info.members.length && i < info.block_status.length; i++) {
				if (info.members[i] == mImpl.mImNo) {
					g.blockStatus = info.block_status[i];
				}
			}
		}
		// Replaces any existing entry for the same id.
		mGroups.put(g.groupId, g);

		ContentValues values = new ContentValues();
		values.put("groupid", g.groupId);
		values.put("name", g.name);
		values.put("todo", g.todo);
		values.put("type", g.type);
		values.put("creator", g.creator);
		values.put("notice", g.notice);
		values.put("lastupdate", g.lastupdate);
		values.put("members", joinIds(g.members));
		values.put("blockstatus", g.blockStatus);
		// replace inserts or overwrites the row with the same groupid primary key.
		db().replace("im_group", null, values);
	}

	private static String joinIds(int[] ids) {
		StringBuilder sb = new StringBuilder();
		// Null gives an empty string; {3, 5} gives "3,5".
		for (int i = 0; ids != null && i < ids.length; i++) {
			if (i > 0) {
				sb.append(',');
			}
			sb.append(ids[i]);
		}
		return sb.toString();
	}

	private static int[] parseIds(String text) {
		// Null or empty text gives an empty array; "3,5" gives {3, 5}, and any non-numeric part
		// makes Integer.parseInt throw.
		if (text == null || text.length() == 0) {
			return new int[0];
		}
		String[] parts = text.split(",");
		int[] ids = new int[parts.length];
		for (int i = 0; i < parts.length; i++) {
			ids[i] = Integer.parseInt(parts[i]);
		}
		return ids;
	}
}
