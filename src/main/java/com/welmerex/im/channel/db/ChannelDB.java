package com.welmerex.im.channel.db;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.text.TextUtils;
import android.util.Log;

import com.welmerex.mobileark.model.AppConstant;
import com.welmerex.mobileark.model.Global;
import com.welmerex.mobileark.model.GlobalSet;
import com.welmerex.mobileark.net.obj.CMSChannelInfo;
import com.welmerex.mobileark.net.obj.ChannelMenuInfo;
import com.welmerex.mobileark.net.obj.ContentInfo;
import com.welmerex.mos.connect.util.StringUtils;
import com.welmerex.util.DateUtil;
import com.welmerex.util.IMUtil;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import net.sqlcipher.database.SQLiteDatabase;

public class ChannelDB {
    private CSQLiteOpenHelper sddb;
    private static ChannelDB cdb = null;
    public static final String CHANNEL_TABLE = "t_ark_channel";
    public static final String CHANNEL_TABLE_COL_CHANNELID = "channelid";
    public static final String CHANNEL_TABLE_COL_CHANNELNAME="channelname";
    public static final String CHANNEL_TABLE_COL_CHANNELCODE="channelcode";
    public static final String CHANNEL_TABLE_COL_CHANNELTYPE="channeltype";
    public static final String CHANNEL_TABLE_COL_USERNAME="username";
    public static final String CHANNEL_TABLE_COL_LOGOURL="logourl";
    public static final String CHANNEL_TABLE_COL_LASTCONTENTTIME="lasttime";
    public static final String CHANNEL_TABLE_COL_ISATTENTION="isattention";
    public static final String CHANNEL_TABLE_COL_COL7="col7";
    public static final String CHANNEL_TABLE_COL_SUMMARY="summary";
    public static final String CHANNEL_TABLE_COL_COL8="col8";

    /**
     * 频道菜单表
     */
    public static final String CHANNEL_MENU_TABLE = "t_ark_channel_menu";
    public static final String CHANNEL_MENU_TABLE_COL_MENUID ="menuid";
    public static final String CHANNEL_MENU_TABLE_COL_CHANNELID ="channelid";
    public static final String CHANNEL_MENU_TABLE_COL_CONTENTYPE ="contentype";
    public static final String CHANNEL_MENU_TABLE_COL_MENUINFO ="menuinfo";
    public static final String CHANNEL_MENU_TABLE_COL_MENUNAME ="menuname";
    public static final String CHANNEL_MENU_TABLE_COL_SEQU = "sequ";
    public static final String CHANNEL_MENU_TABLE_COL_PARENTID = "parentid";
    public static final String CHANNEL_MENU_TABLE_COL_ORIGINALURL = "originalurl";

    public static final String CHANNEL_CONTENT_TABLE = "t_channel_content";
    public static final String CHANNEL_CONTENT_TABLE_COL_CONTENTTITLE = "contenttitle";
    public static final String CHANNEL_CONTENT_TABLE_COL_CONTENTAUTHOR = "contentauthor";
    public static final String CHANNEL_CONTENT_TABLE_COL_THUMBIMAGEID = "thumbimageid";
    public static final String CHANNEL_CONTENT_TABLE_COL_SUMMARY = "summary";
    public static final String CHANNEL_CONTENT_TABLE_COL_CONTENTURL = "contenturl";
    public static final String CHANNEL_CONTENT_TABLE_COL_PUBLISHTIME = "publishtime";
    public static final String CHANNEL_CONTENT_TABLE_COL_CHANNELCODE = "channelcode";
    /**
     * "id" is the local autoincrement primary key. "contentid" (CONTENTID_T) holds ContentInfo.mId
     * and is the key that updates and deletes match on.
     */
    public static final String CHANNEL_CONTENT_TABLE_COL_CONTENTID = "id";
    public static final String CHANNEL_CONTENT_TABLE_COL_MTYPE = "type";
    public static final String CHANNEL_CONTENT_TABLE_COL_CONTENTID_T = "contentid";
    public static final String CHANNEL_CONTENT_TABLE_COL_COMMENTFLG = "commentflg";
    public static final String CHANNEL_CONTENT_TABLE_COL_COMMCOUNT = "commcount";

    public static final String CHANNEL_TIMESTAMP_TABLE = "t_channel_timestamp";
    public static final String CHANNEL_TIMESTAMP_TABLE_COL_TIMESTAMP = "timestamp";
    public static final String CHANNEL_TIMESTAMP_TABLE_COL_USERNAME = "username";

    public static final String CHANNEL_LATESTCONTENT_TABLE = "t_channel_latest_content";
    public static final String CHANNEL_LATESTCONTENT_TABLE_COL_CHANNELCODE = "channelcode";
    public static final String CHANNEL_LATESTCONTENT_TABLE_COL_CONTENTTITLE = "contenttitle";
    public static final String CHANNEL_LATESTCONTENT_TABLE_COL_PUBLISHTIME = "publishtime";
    public static final String CHANNEL_LATESTCONTENT_TABLE_COL_UNREADNUM = "unreadnum";
    public static final String CHANNEL_LATESTCONTENT_TABLE_COL_CONTENTID = "contentid";
    public static final String DATABASE_NAME = "ark_channel.db";
    /**
     * The encrypted file every method opens. DATABASE_NAME names only the old plaintext file that
     * the constructor migrates from.
     */
    public static final String ECRYPTODATABASE_NAME = "ark_channel_ecrypto.db";
    private static final int DATABASE_VERSION = 9;

    private ChannelDB() {
        avaible();
    }

    /**
     * Creates the shared instance on first call. closedb and deleteDb clear it, so the next call
     * builds a new instance and reruns the migration.
     */
    public static ChannelDB getInstance() {
        if (null == cdb) {
            cdb = new ChannelDB();
        }

        return cdb;
    }

    /**
     * Opens the encrypted database and moves data from the plaintext file at
     * <root>data/db/ark_channel.db into it. It then brings the content table to the layout that
     * has commcount. Returns false only when getWritableDatabase returns null.
     */
    private boolean avaible() {
        //将旧的db加入到新的数据库加密表中
        Context context= Global.getInstance().getContext();
        String Rootpath = AppConstant.getFileRootPath(context);
        // The root path is joined directly to "data/db", so it must already end with a separator.
        File oldDb=new File(Rootpath+ "data/db" + File.separator + ChannelDB.DATABASE_NAME);

        if (null == sddb) {
            sddb = new CSQLiteOpenHelper(ChannelDB.ECRYPTODATABASE_NAME, null, DATABASE_VERSION);
        }

        SQLiteDatabase db = sddb.getWritableDatabase(GlobalSet.ENKEY);
        if (null == db) {
            return false;
        } else {
            boolean needcopy = true;
            if (oldDb.exists()) {
                String oldDbPath = oldDb.getAbsolutePath();
                //sqlcipher attach 明文db，copy到加密库中
                db.execSQL("attach '" + oldDbPath + "' as sourceLibChanl key '';");
                String allcol = CHANNEL_TABLE_COL_CHANNELCODE + "," + CHANNEL_TABLE_COL_CHANNELNAME + ","
                        + CHANNEL_TABLE_COL_CHANNELTYPE + ","
                        + CHANNEL_TABLE_COL_LOGOURL + "," +
                        CHANNEL_TABLE_COL_USERNAME + "," + CHANNEL_TABLE_COL_COL7 + ","
                        + CHANNEL_TABLE_COL_SUMMARY + "," +
                        CHANNEL_TABLE_COL_COL8;
                String tableoldinfo = gettableinfo(db, "sourceLibChanl",
                        CHANNEL_TABLE);
                if (!TextUtils.isEmpty(tableoldinfo)) {
                    String keys[] = tableoldinfo.split(",");
                    // A table is copied only when its old definition splits into at least two
                    // parts and contains the marker column, summary here. The insert-select names
                    // that column, so an old layout without it would make the statement fail.
                    if (null != keys && keys.length > 1) {
                        needcopy = false;
                        for (String param : keys) {
                            param = param.trim();
                            String colume = param.split(" ")[0];
                            if (!TextUtils.isEmpty(colume)) {
                                if (colume.equalsIgnoreCase(CHANNEL_TABLE_COL_SUMMARY)) {

                                    needcopy = true;
                                    break;
                                }
                            }
                        }
                        if (needcopy) {
                            db.execSQL("insert into " + CHANNEL_TABLE + "(" + allcol + ")"
                                    + " select " + allcol + " from sourceLibChanl." + CHANNEL_TABLE);
                        }
                    }

                }
                // Same pattern for the latest-content table, with unreadnum as the marker.
                // contentid is not in this list, so copied rows leave it unset.
                allcol = CHANNEL_LATESTCONTENT_TABLE_COL_CHANNELCODE + "," + CHANNEL_LATESTCONTENT_TABLE_COL_CONTENTTITLE + ","
                        + CHANNEL_LATESTCONTENT_TABLE_COL_PUBLISHTIME + ","
                        + CHANNEL_LATESTCONTENT_TABLE_COL_UNREADNUM;
                tableoldinfo = gettableinfo(db, "sourceLibChanl",
                        CHANNEL_LATESTCONTENT_TABLE);
                if (!TextUtils.isEmpty(tableoldinfo)) {
                    String keys[] = tableoldinfo.split(",");
                    if (null != keys && keys.length > 1) {
                        needcopy = false;
                        for (String param : keys) {
                            param = param.trim();
                            String colume = param.split(" ")[0];
                            if (!TextUtils.isEmpty(colume)) {
                                if (colume.equalsIgnoreCase(CHANNEL_LATESTCONTENT_TABLE_COL_UNREADNUM)) {

                                    needcopy = true;
                                    break;
                                }
                            }
                        }
                        if (needcopy) {
                            db.execSQL("insert into " + CHANNEL_LATESTCONTENT_TABLE + "(" + allcol + ")"
                                    + " select " + allcol + " from sourceLibChanl." + CHANNEL_LATESTCONTENT_TABLE);
                        }
                    }

                }

                // Timestamp rows are copied only when the old table has the timestamp column.
                allcol = CHANNEL_TIMESTAMP_TABLE_COL_TIMESTAMP + "," + CHANNEL_TIMESTAMP_TABLE_COL_USERNAME;
                tableoldinfo = gettableinfo(db, "sourceLibChanl",
                        CHANNEL_TIMESTAMP_TABLE);
                if (!TextUtils.isEmpty(tableoldinfo)) {
                    String keys[] = tableoldinfo.split(",");
                    if (null != keys && keys.length > 1) {
                        needcopy = false;
                        for (String param : keys) {
                            param = param.trim();
                            String colume = param.split(" ")[0];
                            if (!TextUtils.isEmpty(colume)) {
                                if (colume.equalsIgnoreCase(CHANNEL_TIMESTAMP_TABLE_COL_TIMESTAMP)) {

                                    needcopy = true;
                                    break;
                                }
                            }
                        }
                        if (needcopy) {
                            db.execSQL("insert into " + CHANNEL_TIMESTAMP_TABLE + "(" + allcol + ")"
                                    + " select " + allcol + " from sourceLibChanl." + CHANNEL_TIMESTAMP_TABLE);
                        }
                    }

                }
                tableoldinfo = gettableinfo(db, "sourceLibChanl",
                        CHANNEL_CONTENT_TABLE);
                if (!TextUtils.isEmpty(tableoldinfo)) {
                    String keys[] = tableoldinfo.split(",");
                    if (null != keys && keys.length > 1) {
                        needcopy = false;
                        for (String param : keys) {
                            param = param.trim();
                            String colume = param.split(" ")[0];
                            if (!TextUtils.isEmpty(colume)) {
                                if (colume.equalsIgnoreCase(CHANNEL_CONTENT_TABLE_COL_MTYPE)) {

                                    needcopy = true;
                                    break;
                                }
                            }
                        }
                        // The content column list is built only here because it is needed only
                        // when the old content table has the type column. It also carries
                        // commentflg, commcount and contentid.
                        if (needcopy) {
                            allcol = CHANNEL_CONTENT_TABLE_COL_CHANNELCODE + "," + CHANNEL_CONTENT_TABLE_COL_CONTENTTITLE + ","
                                    + CHANNEL_CONTENT_TABLE_COL_CONTENTAUTHOR + "," + CHANNEL_CONTENT_TABLE_COL_THUMBIMAGEID + ","
                                    + CHANNEL_CONTENT_TABLE_COL_SUMMARY + "," + CHANNEL_CONTENT_TABLE_COL_CONTENTURL + ","
                                    + CHANNEL_CONTENT_TABLE_COL_MTYPE + "," + CHANNEL_CONTENT_TABLE_COL_PUBLISHTIME + ","
                                    + CHANNEL_CONTENT_TABLE_COL_COMMENTFLG + "," + CHANNEL_CONTENT_TABLE_COL_COMMCOUNT + "," + CHANNEL_CONTENT_TABLE_COL_CONTENTID_T;
                            db.execSQL("insert into " + CHANNEL_CONTENT_TABLE + "(" + allcol + ")"
                                    + " select " + allcol + " from sourceLibChanl." + CHANNEL_CONTENT_TABLE);
                        }
                    }

                }
                // The plaintext file is deleted whether or not any table was copied, so this
                // migration runs at most once per file. If one of the inserts above throws, the
                // exception leaves the constructor before this line and the file stays for the
                // next attempt.
                oldDb.delete();
            }
            //判断订阅号列表的表字段是否是频道池新版本的
            //判断返回1，表名为表不存在且不新版本（仅建新表），
            //判断返回2为新表（不需要新加字段），
            //判断返回0为旧的短信订阅号表（重新建表，新加字段）
            int oldtableflg = checktablekey(db, CHANNEL_CONTENT_TABLE_COL_COMMCOUNT);
            if (oldtableflg == 1) {
                //没有表，或不符合内容订阅
                creatContentTable(db);
            } else if (oldtableflg == 0) {
                //短信订阅号表
                db.execSQL("ALTER TABLE " + CHANNEL_CONTENT_TABLE + " RENAME TO " + "tableOld");
                creatContentTable(db);
                // type, commentflg and commcount are not copied, so rebuilt rows take the defaults
                // '5', '0' and NULL.
                db.execSQL("insert into " + CHANNEL_CONTENT_TABLE + " ("
                        + CHANNEL_CONTENT_TABLE_COL_CHANNELCODE + ","
                        + CHANNEL_CONTENT_TABLE_COL_CONTENTTITLE + ","
                        + CHANNEL_CONTENT_TABLE_COL_CONTENTAUTHOR + ","
                        + CHANNEL_CONTENT_TABLE_COL_THUMBIMAGEID + ","
                        + CHANNEL_CONTENT_TABLE_COL_SUMMARY + ","
                        + CHANNEL_CONTENT_TABLE_COL_CONTENTURL + ","
                        + CHANNEL_CONTENT_TABLE_COL_PUBLISHTIME + ","
                        + CHANNEL_CONTENT_TABLE_COL_CONTENTID_T
                        + ") select "
                        + CHANNEL_CONTENT_TABLE_COL_CHANNELCODE + ","
                        + CHANNEL_CONTENT_TABLE_COL_CONTENTTITLE + ","
                        + CHANNEL_CONTENT_TABLE_COL_CONTENTAUTHOR + ","
                        + CHANNEL_CONTENT_TABLE_COL_THUMBIMAGEID + ","
                        + CHANNEL_CONTENT_TABLE_COL_SUMMARY + ","
                        + CHANNEL_CONTENT_TABLE_COL_CONTENTURL + ","
                        + CHANNEL_CONTENT_TABLE_COL_PUBLISHTIME + ","
                        + "col9 from tableOld");  //保存原有contentid

                // tableOld must be dropped. If it stayed, a later rename to the same name would
                // fail because the name is already taken.
                db.execSQL("DROP TABLE " + "tableOld");
            }
            return true;
        }
    }

    /**
     * Clearing cdb makes the next getInstance construct a fresh instance with its own helper.
     */
    public void closedb() {
        if (sddb != null) {
            sddb.close();
        }
        cdb = null;
    }

    /**
     * Opens the database only to learn its file path, then closes the helper before deleting the
     * file. The next getInstance creates an empty encrypted file.
     */
    public void deleteDb() {
        if (sddb != null) {
            SQLiteDatabase db = sddb.getWritableDatabase(GlobalSet.ENKEY);
            String path = db.getPath();
            sddb.close();
            cdb = null;
            if (new File(path).exists()) {
                new File(path).delete();
            }
        }
    }

    /**
     * 创建频道内容表
     *
     * @param db
     */
    private void creatContentTable(SQLiteDatabase db) {
        // IF NOT EXISTS makes this a no-op when the table already exists, whatever its columns.
        // Several queries below filter on type '5', so rows inserted without a type fall into that
        // set by default.
        db.execSQL("CREATE TABLE IF NOT EXISTS "
                + CHANNEL_CONTENT_TABLE + " ("
                + CHANNEL_CONTENT_TABLE_COL_CONTENTID + " INTEGER PRIMARY KEY AUTOINCREMENT, "
                + CHANNEL_CONTENT_TABLE_COL_CONTENTID_T + " TEXT, "
                + CHANNEL_CONTENT_TABLE_COL_PUBLISHTIME + " TEXT, "
                + CHANNEL_CONTENT_TABLE_COL_CHANNELCODE + " TEXT, "
                + CHANNEL_CONTENT_TABLE_COL_CONTENTAUTHOR + " TEXT, "
                + CHANNEL_CONTENT_TABLE_COL_CONTENTTITLE + " TEXT, "
                + CHANNEL_CONTENT_TABLE_COL_CONTENTURL + " TEXT, "
                + CHANNEL_CONTENT_TABLE_COL_SUMMARY + " TEXT, "
                + CHANNEL_CONTENT_TABLE_COL_THUMBIMAGEID + " TEXT, "
                + CHANNEL_CONTENT_TABLE_COL_MTYPE + " TEXT DEFAULT '5', "
                + CHANNEL_CONTENT_TABLE_COL_COMMENTFLG + " TEXT DEFAULT '0', "
                + CHANNEL_CONTENT_TABLE_COL_COMMCOUNT + " TEXT) ;");
    }

    /**
     * 删除频道
     *
     * @param channelId
     */
    public void delete(String channelId) {
        // Removes the channel's channel, content and latest rows, without any account filter.
        // Menus and timestamps are left as they are.
        try {
            if (null == sddb) {
                sddb = new CSQLiteOpenHelper(ChannelDB.ECRYPTODATABASE_NAME, null, DATABASE_VERSION);
            }
            SQLiteDatabase db = sddb.getWritableDatabase(GlobalSet.ENKEY);
            db.delete(CHANNEL_TABLE, "channelcode =? ", new String[]{channelId});
            db.delete(CHANNEL_CONTENT_TABLE, "channelcode =? ", new String[]{channelId});
            db.delete(CHANNEL_LATESTCONTENT_TABLE, "channelcode =? ", new String[]{channelId});
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * 获取数据库中当前用户的所有频道列表
     *
     * @return 出错时返回null
     */
    public ArrayList<CMSChannelInfo> queryAllChannel() {
        String account = Global.getInstance().getPersonInfo().getAccount();
        String SQL = "SELECT * FROM " + CHANNEL_TABLE + " WHERE " + CHANNEL_TABLE_COL_USERNAME + "=?";

        Cursor cursor = null;
        ArrayList<CMSChannelInfo> infoList = new ArrayList<CMSChannelInfo>();
        try {
            if (null == sddb) {
                sddb = new CSQLiteOpenHelper(ChannelDB.ECRYPTODATABASE_NAME, null, DATABASE_VERSION);
            }

            SQLiteDatabase db = sddb.getWritableDatabase(GlobalSet.ENKEY);

            cursor = db.rawQuery(SQL, new String[]{account});
            cursor.moveToFirst();

            // The map is reused across rows. Each row overwrites all seven keys before its object
            // is built. Returns null on error, or an empty list when the account has no channels.
            HashMap<String, String> data = new HashMap<String, String>(cursor.getCount());
            while (!cursor.isAfterLast()) {
                String temp = cursor.getString(cursor.getColumnIndex(CHANNEL_TABLE_COL_CHANNELNAME));
                data.put(CHANNEL_TABLE_COL_CHANNELNAME, temp);

                temp = cursor.getString(cursor.getColumnIndex(CHANNEL_TABLE_COL_CHANNELCODE));
                data.put(CHANNEL_TABLE_COL_CHANNELCODE, temp);

                temp = cursor.getString(cursor.getColumnIndex(CHANNEL_TABLE_COL_CHANNELTYPE));
                data.put(CHANNEL_TABLE_COL_CHANNELTYPE, temp);

                temp = cursor.getString(cursor.getColumnIndex(CHANNEL_TABLE_COL_LOGOURL));
                data.put(CHANNEL_TABLE_COL_LOGOURL, temp);

                temp = cursor.getString(cursor.getColumnIndex(CHANNEL_TABLE_COL_USERNAME));
                data.put(CHANNEL_TABLE_COL_USERNAME, temp);

                temp = cursor.getString(cursor.getColumnIndex(CHANNEL_TABLE_COL_COL7));
                data.put(CHANNEL_TABLE_COL_COL7, temp);

                temp = cursor.getString(cursor.getColumnIndex(CHANNEL_TABLE_COL_SUMMARY));
                data.put(CHANNEL_TABLE_COL_SUMMARY, temp);
                CMSChannelInfo msg = new CMSChannelInfo(data);
                infoList.add(msg);
                cursor.moveToNext();
            }

            cursor.close();
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
        return infoList;
    }

    /**
     * 更新或者初始化订阅列表
     * @param infoList
     */
    public void updateChannel(ArrayList<CMSChannelInfo> infoList){
        if (null != infoList) {
            updateDescription(infoList);
            try {
                if (null == sddb) {
                    sddb = new CSQLiteOpenHelper(ChannelDB.ECRYPTODATABASE_NAME, null, DATABASE_VERSION);
                }
                SQLiteDatabase db = sddb.getWritableDatabase(GlobalSet.ENKEY);
                // Both tables are cleared for every account, not only the current one, before
                // reinsertion. updateDescription runs first, so content is pruned against the same
                // list.
                db.delete(CHANNEL_TABLE, null, null);
                db.delete(CHANNEL_MENU_TABLE,null,null);

                // One ContentValues is reused. Every key is overwritten on each pass, so no value
                // carries over between channels. Menus get a fresh ContentValues per item.
                ContentValues values = new ContentValues();

                for (CMSChannelInfo channelInfo : infoList) {
                    values.put(ChannelDB.CHANNEL_TABLE_COL_CHANNELNAME, channelInfo.getChannelName());
                    values.put(ChannelDB.CHANNEL_TABLE_COL_CHANNELCODE, channelInfo.getChannelCode());
                    values.put(ChannelDB.CHANNEL_TABLE_COL_CHANNELTYPE, channelInfo.getChannelType());
                    // Rows are tagged with the current account. queryAllChannel and
                    // queryChannelInfo return only that account's rows.
                    values.put(ChannelDB.CHANNEL_TABLE_COL_USERNAME, Global.getInstance().getPersonInfo().getAccount());
                    values.put(ChannelDB.CHANNEL_TABLE_COL_LOGOURL, channelInfo.getLogoUrl());
                    values.put(ChannelDB.CHANNEL_TABLE_COL_COL7, channelInfo.getDescription());
                    values.put(ChannelDB.CHANNEL_TABLE_COL_SUMMARY, channelInfo.summary);
                    db.insert(ChannelDB.CHANNEL_TABLE, null, values);
                    //订阅号菜单
                    if(channelInfo.mChannelMenuInfos!=null&&channelInfo.mChannelMenuInfos.size()>0) {
                        for (ChannelMenuInfo menuInfo : channelInfo.mChannelMenuInfos) {
                            ContentValues valuescm = new ContentValues();
                            valuescm.put(ChannelDB.CHANNEL_MENU_TABLE_COL_CHANNELID, menuInfo.channelid);
                            valuescm.put(ChannelDB.CHANNEL_MENU_TABLE_COL_MENUID, menuInfo.menuid);
                            valuescm.put(ChannelDB.CHANNEL_MENU_TABLE_COL_MENUNAME, menuInfo.menuname);
                            valuescm.put(ChannelDB.CHANNEL_MENU_TABLE_COL_PARENTID, menuInfo.parentid);
                            valuescm.put(ChannelDB.CHANNEL_MENU_TABLE_COL_CONTENTYPE, menuInfo.contentype);
                            valuescm.put(ChannelDB.CHANNEL_MENU_TABLE_COL_MENUINFO, menuInfo.menuinfo);
                            valuescm.put(ChannelDB.CHANNEL_MENU_TABLE_COL_SEQU, menuInfo.sequ);
                            valuescm.put(ChannelDB.CHANNEL_MENU_TABLE_COL_ORIGINALURL, menuInfo.originalurl);
                            db.insert(ChannelDB.CHANNEL_MENU_TABLE, null, valuescm);
                        }
                    }
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    /**
     *插入单个频道
     * @param info
     */
    public void insertChannel(CMSChannelInfo info){
        // Appends without checking for an existing row with the same code. Calling this twice
        // yields two rows, and queryChannelInfo then returns the last one it reads.
        if(info!=null) {
            try {
                if (null == sddb) {
                    sddb = new CSQLiteOpenHelper(ChannelDB.ECRYPTODATABASE_NAME, null, DATABASE_VERSION);
                }
                SQLiteDatabase db = sddb.getWritableDatabase(GlobalSet.ENKEY);

                ContentValues values = new ContentValues();

                values.put(ChannelDB.CHANNEL_TABLE_COL_CHANNELNAME, info.getChannelName());
                values.put(ChannelDB.CHANNEL_TABLE_COL_CHANNELCODE, info.getChannelCode());
                values.put(ChannelDB.CHANNEL_TABLE_COL_CHANNELTYPE, info.getChannelType());
                values.put(ChannelDB.CHANNEL_TABLE_COL_USERNAME, Global.getInstance().getPersonInfo().getAccount());
                values.put(ChannelDB.CHANNEL_TABLE_COL_LOGOURL, info.getLogoUrl());
                values.put(ChannelDB.CHANNEL_TABLE_COL_COL7, info.getDescription());
                values.put(ChannelDB.CHANNEL_TABLE_COL_SUMMARY, info.summary);
                db.insert(ChannelDB.CHANNEL_TABLE, null, values);

            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * 空数据处理,及时更新数据库所有频道ID
     */
    private void updateDescription(ArrayList<CMSChannelInfo> infoList) {
        String sql = "delete from " + CHANNEL_CONTENT_TABLE + " where "
                + CHANNEL_CONTENT_TABLE_COL_CHANNELCODE + " not in (";
        // With a non-empty list, this branch deletes content and latest rows for channels not in
        // the list. It also adds a placeholder content row for each channel that has a description
        // but no content rows yet. A null or empty list instead clears both tables completely.
        if(infoList!=null&&infoList.size()>=1) {
            String ids = "";
            List<Object> idArgs = new ArrayList<Object>();
            try {
                String latestSql = "delete from " + CHANNEL_LATESTCONTENT_TABLE + " where "
                        + CHANNEL_LATESTCONTENT_TABLE_COL_CHANNELCODE + " not in (";
                if (null == sddb) {
                    sddb = new CSQLiteOpenHelper(ChannelDB.ECRYPTODATABASE_NAME, null, DATABASE_VERSION);
                }
                final SQLiteDatabase db = sddb.getWritableDatabase(GlobalSet.ENKEY);

                Log.d(getClass().getSimpleName(), "db.isDbLockedByOtherThreads()==" + db.isDbLockedByOtherThreads());
                Log.d(getClass().getSimpleName(), "db.isDbLockedByCurrentThread()==" + db.isDbLockedByCurrentThread());
                final ContentValues values = new ContentValues();
                for (CMSChannelInfo infoTemp : infoList) {
                    ids += "?, ";
                    idArgs.add(infoTemp.channelCode);

                    if (!StringUtils.isEmpty(infoTemp.description)) {
                        values.put(ChannelDB.CHANNEL_TABLE_COL_CHANNELCODE, infoTemp.channelCode);
                        values.put(ChannelDB.CHANNEL_CONTENT_TABLE_COL_CONTENTAUTHOR, "");
                        values.put(ChannelDB.CHANNEL_CONTENT_TABLE_COL_CONTENTTITLE, infoTemp.description);
                        values.put(ChannelDB.CHANNEL_CONTENT_TABLE_COL_SUMMARY, "");
                        // The fixed url "description" marks placeholder rows. getLatestContent
                        // skips rows with this value.
                        values.put(ChannelDB.CHANNEL_CONTENT_TABLE_COL_CONTENTURL, "description");
                        values.put(ChannelDB.CHANNEL_CONTENT_TABLE_COL_THUMBIMAGEID, infoTemp.logoUrl);
                        Cursor cursor = db.query(CHANNEL_CONTENT_TABLE, null,
                                CHANNEL_CONTENT_TABLE_COL_CHANNELCODE + " = ?",
                                new String[]{infoTemp.channelCode}, null, null, null);
                        // A placeholder is inserted only when the channel has no content rows at
                        // all, so repeated syncs do not add more.
                        if (cursor.getCount() <= 0) {
                            // '0' is a char joined to a String, so the result is text starting
                            // with "0". In text order it sorts below any time that starts with a
                            // nonzero digit.
                            values.put(ChannelDB.CHANNEL_CONTENT_TABLE_COL_PUBLISHTIME, '0' + DateUtil.formatTime(IMUtil.getnowTime(), DateUtil.YYYYMMDD_HHMM_));
                            db.insert(CHANNEL_CONTENT_TABLE, null, values);
                        }
                        cursor.close();
                    }
                }
                // Worked example: three channels give "?, ?, ?, ", which is trimmed to "?, ?, ?"
                // and closed with ')'. This branch runs only with at least one channel, so the
                // trim never goes below zero.
                sql += ids.substring(0, ids.length() - 2) + ')';
                latestSql += ids.substring(0, ids.length() - 2) + ')';
                db.execSQL(sql, idArgs.toArray());
                db.execSQL(latestSql, idArgs.toArray());
            } catch (Exception e) {
                e.printStackTrace();
                if (null != sddb) {
                    sddb.close();
                }
            }
        }else{
            //所有订阅号取消后的处理
            if (null == sddb) {
                sddb = new CSQLiteOpenHelper(ChannelDB.ECRYPTODATABASE_NAME, null, DATABASE_VERSION);
            }
            SQLiteDatabase db = sddb.getWritableDatabase(GlobalSet.ENKEY);
            String sql1="delete from " + CHANNEL_CONTENT_TABLE;
            String sql2="delete from " + CHANNEL_LATESTCONTENT_TABLE;
            try {
                db.execSQL(sql1);
            }catch (Exception e){
                e.printStackTrace();
            }
            try {
                db.execSQL(sql2);
            }catch (Exception e){
                e.printStackTrace();
            }
        }
    }

    /**
     * 插入订阅列表到数据库
     * @param infoList
     */
    public void insert(ArrayList<CMSChannelInfo> infoList){
        try {
            if (null == sddb) {
                sddb = new CSQLiteOpenHelper(ChannelDB.ECRYPTODATABASE_NAME, null, DATABASE_VERSION);
            }
            SQLiteDatabase db = sddb.getWritableDatabase(GlobalSet.ENKEY);

            ContentValues values = new ContentValues();

            // A null list throws here, and the catch swallows it.
            for (CMSChannelInfo channelInfo : infoList) {

                values.put(ChannelDB.CHANNEL_TABLE_COL_CHANNELNAME, channelInfo.getChannelName());
                values.put(ChannelDB.CHANNEL_TABLE_COL_CHANNELCODE, channelInfo.getChannelCode());
                values.put(ChannelDB.CHANNEL_TABLE_COL_CHANNELTYPE, channelInfo.getChannelType());
                values.put(ChannelDB.CHANNEL_TABLE_COL_USERNAME, Global.getInstance().getPersonInfo().getAccount());
                values.put(ChannelDB.CHANNEL_TABLE_COL_LOGOURL, channelInfo.getLogoUrl());
                values.put(ChannelDB.CHANNEL_TABLE_COL_COL7, channelInfo.getDescription());
                values.put(ChannelDB.CHANNEL_TABLE_COL_SUMMARY, channelInfo.summary);
                db.insert(ChannelDB.CHANNEL_TABLE, null, values);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
    /**
     * 存储时间戳
     *
     * @param stamptime
     */
    public void updateStampTime(String stamptime) {
        try {
            if (null == sddb) {
                sddb = new CSQLiteOpenHelper(ChannelDB.ECRYPTODATABASE_NAME, null, DATABASE_VERSION);
            }

            SQLiteDatabase db = sddb.getWritableDatabase(GlobalSet.ENKEY);

            ContentValues values = new ContentValues();
            values.put(ChannelDB.CHANNEL_TIMESTAMP_TABLE_COL_TIMESTAMP, stamptime);
            values.put(ChannelDB.CHANNEL_TIMESTAMP_TABLE_COL_USERNAME, Global.getInstance().getPersonInfo().getAccount());
            // Delete followed by insert keeps one timestamp row per account.
            db.delete(CHANNEL_TIMESTAMP_TABLE, CHANNEL_TIMESTAMP_TABLE_COL_USERNAME + "= ?",
                    new String[]{Global.getInstance().getPersonInfo().getAccount()});
            db.insert(CHANNEL_TIMESTAMP_TABLE, null, values);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public String queryStampTime() {
        String account = Global.getInstance().getPersonInfo().getAccount();
        String SQL = "SELECT " + CHANNEL_TIMESTAMP_TABLE_COL_TIMESTAMP +
                " FROM " + CHANNEL_TIMESTAMP_TABLE + " WHERE " + CHANNEL_TIMESTAMP_TABLE_COL_USERNAME +
                " = ?";

        Cursor cursor = null;
        // "0" is returned when the account has no row, when the stored value is empty, or when the
        // query fails. If several rows match, the last one read wins.
        String timestamp = "0";

        try {
            if (null == sddb) {
                sddb = new CSQLiteOpenHelper(ChannelDB.ECRYPTODATABASE_NAME, null, DATABASE_VERSION);
            }

            SQLiteDatabase db = sddb.getWritableDatabase(GlobalSet.ENKEY);

            cursor = db.rawQuery(SQL, new String[]{account});
            cursor.moveToFirst();

            while (!cursor.isAfterLast()) {
                timestamp = cursor.getString(cursor.getColumnIndex(CHANNEL_TIMESTAMP_TABLE_COL_TIMESTAMP));
                cursor.moveToNext();
            }
            cursor.close();
        } catch (Exception e) {
            e.printStackTrace();
            return "0";

        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }

        if (!StringUtils.isEmpty(timestamp)) {
            return timestamp;
        } else {
            return "0";
        }
    }

    /**
     * 更新最新推文表
     * @param infoList
     *            新的订阅列表
     */
    public void updateLatestContent(ArrayList<CMSChannelInfo> infoList) {
        final String SQL = "SELECT " + CHANNEL_LATESTCONTENT_TABLE_COL_CHANNELCODE + " FROM " + CHANNEL_LATESTCONTENT_TABLE;
        ArrayList<ContentInfo> latestList = new ArrayList<ContentInfo>();
        List<String> InfoList = new ArrayList<String>();
        ContentInfo latestInfo = new ContentInfo();
        String time = null, id = null;
        // This loop runs outside the try, so a null list or a null item throws to the caller. num
        // is written onto the caller's ContentInfo objects.
        for(CMSChannelInfo info : infoList) {
            if(info.mContentInfos == null || info.mContentInfos.size() == 0) {
            } else {
                for(int i = 0; i < info.mContentInfos.size(); i++) {
                    if(i == 0) {
                        latestInfo = info.mContentInfos.get(i);
                        time = latestInfo.mPublishTime;
                        id = latestInfo.mId;
                        latestInfo.num = 1;
                    } else if(!time.equals(info.mContentInfos.get(i).mPublishTime) &&
                            !id.equals(info.mContentInfos.get(i).mId)) {
                        time = info.mContentInfos.get(i).mPublishTime;
                        id = info.mContentInfos.get(i).mId;
                        latestInfo.num +=1;
                    }
                    // Publish times are compared as strings. The newest is found correctly only
                    // when all times share one fixed-width format.
                    if(info.mContentInfos.get(i).mPublishTime.compareTo(latestInfo.mPublishTime) > 0){
                        info.mContentInfos.get(i).num = latestInfo.num;
                        latestInfo = info.mContentInfos.get(i);
                    }
                }

                latestList.add(latestInfo);
            }
            InfoList.add(info.channelCode);
        }
        Cursor cursor = null;
        try {
            if (null == sddb) {
                sddb = new CSQLiteOpenHelper(ChannelDB.ECRYPTODATABASE_NAME, null, DATABASE_VERSION);
            }

            SQLiteDatabase db = sddb.getWritableDatabase(GlobalSet.ENKEY);

            cursor = db.rawQuery(SQL, null);
            cursor.moveToFirst();

            List<String> temp = new ArrayList<String>();//原有订阅列表
            while (!cursor.isAfterLast()) {
                String channelCode = cursor.getString(cursor.getColumnIndex(CHANNEL_LATESTCONTENT_TABLE_COL_CHANNELCODE));
                temp.add(channelCode);
                cursor.moveToNext();
            }
            cursor.close();

            ContentValues values = new ContentValues();
            for(ContentInfo info : latestList) {
                // An existing row adds num to unreadnum and takes the new title and time. A
                // channel without a row gets a new one with unreadnum equal to num. num is an int
                // placed in the SQL text, while text values go through bind arguments.
                if(temp.contains(info.channelCode)) {
                    String sql = "UPDATE " + CHANNEL_LATESTCONTENT_TABLE + " SET " + CHANNEL_LATESTCONTENT_TABLE_COL_UNREADNUM + " = "
                            + CHANNEL_LATESTCONTENT_TABLE_COL_UNREADNUM + " + " + info.num
                            + "," + CHANNEL_LATESTCONTENT_TABLE_COL_CONTENTTITLE + " = ?"
                            + "," + CHANNEL_LATESTCONTENT_TABLE_COL_PUBLISHTIME + " = ?"
                            + " WHERE " + CHANNEL_LATESTCONTENT_TABLE_COL_CHANNELCODE + " = ?";
                    // Apostrophes in the title are stored as U+2019. A null title throws, and the
                    // catch then skips the remaining channels.
                    db.execSQL(sql, new Object[]{info.mTitle.replace("'", "\u2019"), info.mPublishTime, info.channelCode});
                } else {
                    values.put(CHANNEL_LATESTCONTENT_TABLE_COL_CHANNELCODE, info.channelCode);
                    values.put(CHANNEL_LATESTCONTENT_TABLE_COL_CONTENTTITLE, info.mTitle.replace("'", "\u2019"));
                    values.put(CHANNEL_LATESTCONTENT_TABLE_COL_PUBLISHTIME, info.mPublishTime);
                    values.put(CHANNEL_LATESTCONTENT_TABLE_COL_UNREADNUM, info.num);
                    db.insert(CHANNEL_LATESTCONTENT_TABLE, null, values);
                }
            }

            // Rows for channels absent from infoList are deleted. Channels that are in the list
            // but have no new content keep their row unchanged.
            for(String channel : temp){
                if(!InfoList.contains(channel)){
                    db.delete(CHANNEL_LATESTCONTENT_TABLE, CHANNEL_LATESTCONTENT_TABLE_COL_CHANNELCODE + " = ?",
                            new String[]{channel});
                }
            }

        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
    }
    /**
     * 更新单个最新推文表
     * @param Channelcode
     *            频道code
     */
    public void updateLatestContent(String Channelcode) {
        // Lists each type '5' publish time once, newest first. Only the first entry is used.
        final String SQL = "SELECT " + CHANNEL_CONTENT_TABLE_COL_PUBLISHTIME
                + " FROM " + CHANNEL_CONTENT_TABLE + " WHERE " + CHANNEL_CONTENT_TABLE_COL_CHANNELCODE
                + " = ? AND " + CHANNEL_CONTENT_TABLE_COL_MTYPE
                + " = '5' GROUP BY " + CHANNEL_CONTENT_TABLE_COL_PUBLISHTIME
                + " ORDER BY " + CHANNEL_CONTENT_TABLE_COL_PUBLISHTIME + " DESC";
        ContentInfo info = new ContentInfo();

        Cursor cursor = null;
        try {
            if (null == sddb) {
                sddb = new CSQLiteOpenHelper(ChannelDB.ECRYPTODATABASE_NAME, null, DATABASE_VERSION);
            }

            SQLiteDatabase db = sddb.getWritableDatabase(GlobalSet.ENKEY);

            cursor = db.rawQuery(SQL, new String[]{Channelcode});
            cursor.moveToFirst();

            List<String> Publishtime = new ArrayList<String>(); //订阅号最新推文发表时间list
            while (!cursor.isAfterLast()) {
                String time = cursor.getString(cursor.getColumnIndex(CHANNEL_CONTENT_TABLE_COL_PUBLISHTIME));
                Publishtime.add(time);
                cursor.moveToNext();
            }
            cursor.close();

            String sql = "";
            // When no type '5' content is left, the channel's latest row is removed.
            if(Publishtime == null || Publishtime.size() == 0) {
                db.delete(CHANNEL_LATESTCONTENT_TABLE, CHANNEL_LATESTCONTENT_TABLE_COL_CHANNELCODE + " = ?", new String[]{Channelcode});
            } else {
                // The row shown as latest is the type '3' row at the newest type '5' time. If no
                // such row exists, reading the empty cursor throws, and the catch leaves the
                // latest table unchanged.
                sql = "SELECT * FROM " + CHANNEL_CONTENT_TABLE + " WHERE " + CHANNEL_CONTENT_TABLE_COL_CHANNELCODE
                        + " = ? AND " + CHANNEL_CONTENT_TABLE_COL_PUBLISHTIME
                        + " = ? AND " + CHANNEL_CONTENT_TABLE_COL_MTYPE + " = '3'";

                Cursor cr = cursor = db.rawQuery(sql, new String[]{Channelcode, Publishtime.get(0)});

                cr.moveToFirst();
                info.mId = cr.getString(cr.getColumnIndex(CHANNEL_CONTENT_TABLE_COL_CONTENTID_T));
                info.channelCode = cr.getString(cr.getColumnIndex(CHANNEL_CONTENT_TABLE_COL_CHANNELCODE));
                info.mAuthor = cr.getString(cr.getColumnIndex(CHANNEL_CONTENT_TABLE_COL_CONTENTAUTHOR));
                info.mPublishTime = cr.getString(cr.getColumnIndex(CHANNEL_CONTENT_TABLE_COL_PUBLISHTIME));
                info.mSummary = cr.getString(cr.getColumnIndex(CHANNEL_CONTENT_TABLE_COL_SUMMARY));
                info.mTitle = cr.getString(cr.getColumnIndex(CHANNEL_CONTENT_TABLE_COL_CONTENTTITLE)).replace("'", "\u2019");
                info.mThumbImageId = cr.getString(cr.getColumnIndex(CHANNEL_CONTENT_TABLE_COL_THUMBIMAGEID));
                info.mUrl = cr.getString(cr.getColumnIndex(CHANNEL_CONTENT_TABLE_COL_CONTENTURL));
                // A num of 0 leaves unreadnum as it is, so only the title and time change. The
                // UPDATE does not create a row when none exists.
                info.num = 0;
                cr.close();

                sql = "UPDATE " + CHANNEL_LATESTCONTENT_TABLE + " SET " + CHANNEL_LATESTCONTENT_TABLE_COL_UNREADNUM + " = "
                        + CHANNEL_LATESTCONTENT_TABLE_COL_UNREADNUM + " + " + info.num
                        + "," + CHANNEL_LATESTCONTENT_TABLE_COL_CONTENTTITLE + " = ?"
                        + "," + CHANNEL_LATESTCONTENT_TABLE_COL_PUBLISHTIME + " = ?"
                        + " WHERE " + CHANNEL_LATESTCONTENT_TABLE_COL_CHANNELCODE + " = ?";
                db.execSQL(sql, new Object[]{info.mTitle, info.mPublishTime, info.channelCode});

            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
    }
    /**
     * 查询最新推文表
     */
    public ArrayList<ContentInfo> queryLatestContent() {
        String SQL = "SELECT * FROM " + CHANNEL_LATESTCONTENT_TABLE;

        Cursor cursor = null;
        ArrayList<ContentInfo> infoList = new ArrayList<ContentInfo>();
        try {
            if (null == sddb) {
                sddb = new CSQLiteOpenHelper(ChannelDB.ECRYPTODATABASE_NAME, null, DATABASE_VERSION);
            }

            SQLiteDatabase db = sddb.getWritableDatabase(GlobalSet.ENKEY);

            cursor = db.rawQuery(SQL, null);
            cursor.moveToFirst();

            while (!cursor.isAfterLast()) {
                ContentInfo info = new ContentInfo();
                info.channelCode = cursor.getString(cursor.getColumnIndex(CHANNEL_LATESTCONTENT_TABLE_COL_CHANNELCODE));
                info.mPublishTime = cursor.getString(cursor.getColumnIndex(CHANNEL_LATESTCONTENT_TABLE_COL_PUBLISHTIME));
                info.mTitle = cursor.getString(cursor.getColumnIndex(CHANNEL_LATESTCONTENT_TABLE_COL_CONTENTTITLE));
                info.num = cursor.getInt(cursor.getColumnIndex(CHANNEL_LATESTCONTENT_TABLE_COL_UNREADNUM));
                infoList.add(info);
                cursor.moveToNext();
            }

            cursor.close();
        } catch (Exception e) {
            e.printStackTrace();
            return infoList;
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
        return infoList;
    }

    /**
     * 获取最新推文标题
     * @return 最新推文标题
     */
    public String getLatestContent() {
        // Skips placeholder rows. Returns null when no other type '5' content exists or when the
        // query fails.
        final String SQL = "SELECT * FROM " + CHANNEL_CONTENT_TABLE
                + " WHERE " + CHANNEL_CONTENT_TABLE_COL_CONTENTURL + " != 'description' AND "
                + CHANNEL_CONTENT_TABLE_COL_MTYPE + " = '5'"
                + " ORDER BY " + CHANNEL_CONTENT_TABLE_COL_PUBLISHTIME + " DESC";

        String contentTitle = null;
        Cursor cursor = null;
        try {
            if (null == sddb) {
                sddb = new CSQLiteOpenHelper(ChannelDB.ECRYPTODATABASE_NAME, null, DATABASE_VERSION);
            }

            SQLiteDatabase db = sddb.getWritableDatabase(GlobalSet.ENKEY);

            cursor = db.rawQuery(SQL, null);
            cursor.moveToFirst();

            if (!cursor.isAfterLast()) {
                contentTitle = cursor.getString(cursor.getColumnIndex(CHANNEL_CONTENT_TABLE_COL_CONTENTTITLE));
            }

            cursor.close();
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
        return contentTitle;
    }

    /**
     * 查询所有频道推文
     */
    public ArrayList<ContentInfo> queryAllContent(String channelCode) {
        // Uses the channel-table constant, whose value equals the content table's "channelcode"
        // column.
        String SQL = "SELECT * FROM " + CHANNEL_CONTENT_TABLE + " WHERE " + CHANNEL_TABLE_COL_CHANNELCODE + "=?";

        Cursor cursor = null;
        ArrayList<ContentInfo> infoList = new ArrayList<ContentInfo>();
        try {
            if (null == sddb) {
                sddb = new CSQLiteOpenHelper(ChannelDB.ECRYPTODATABASE_NAME, null, DATABASE_VERSION);
            }

            SQLiteDatabase db = sddb.getWritableDatabase(GlobalSet.ENKEY);

            cursor = db.rawQuery(SQL, new String[]{channelCode});
            cursor.moveToFirst();

            while (!cursor.isAfterLast()) {
                ContentInfo info = new ContentInfo();
                info.mId = cursor.getString(cursor.getColumnIndex(CHANNEL_CONTENT_TABLE_COL_CONTENTID_T));
                info.channelCode = cursor.getString(cursor.getColumnIndex(CHANNEL_CONTENT_TABLE_COL_CHANNELCODE));
                info.mAuthor = cursor.getString(cursor.getColumnIndex(CHANNEL_CONTENT_TABLE_COL_CONTENTAUTHOR));
                info.mPublishTime = cursor.getString(cursor.getColumnIndex(CHANNEL_CONTENT_TABLE_COL_PUBLISHTIME));
                info.mSummary = cursor.getString(cursor.getColumnIndex(CHANNEL_CONTENT_TABLE_COL_SUMMARY));
                info.mTitle = cursor.getString(cursor.getColumnIndex(CHANNEL_CONTENT_TABLE_COL_CONTENTTITLE));
                info.mThumbImageId = cursor.getString(cursor.getColumnIndex(CHANNEL_CONTENT_TABLE_COL_THUMBIMAGEID));
                info.mUrl = cursor.getString(cursor.getColumnIndex(CHANNEL_CONTENT_TABLE_COL_CONTENTURL));
                info.mCommentFlg=cursor.getString(cursor.getColumnIndex(CHANNEL_CONTENT_TABLE_COL_COMMENTFLG));
                info.mCommCount=cursor.getString(cursor.getColumnIndex(CHANNEL_CONTENT_TABLE_COL_COMMCOUNT));
                info.type=cursor.getString(cursor.getColumnIndex(CHANNEL_CONTENT_TABLE_COL_MTYPE));
                infoList.add(info);
                cursor.moveToNext();
            }

            cursor.close();
        } catch (Exception e) {
            e.printStackTrace();
            return infoList;

        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }

        return infoList;
    }

        /**
         * 查询订阅号某一时间的推文
         *
         * @param channelCode
         *            频道code
         * @param time
         *            推文时间
         */
    public ArrayList<ContentInfo> queryAllContent(String channelCode, String time) {
        String SQL = "SELECT * FROM " + CHANNEL_CONTENT_TABLE + " WHERE " + CHANNEL_CONTENT_TABLE_COL_CHANNELCODE + "=?"
                + " AND " + CHANNEL_CONTENT_TABLE_COL_PUBLISHTIME + " =?";

        Cursor cursor = null;
        ArrayList<ContentInfo> infoList = new ArrayList<ContentInfo>();
        try {
            if (null == sddb) {
                sddb = new CSQLiteOpenHelper(ChannelDB.ECRYPTODATABASE_NAME, null, DATABASE_VERSION);
            }

            SQLiteDatabase db = sddb.getWritableDatabase(GlobalSet.ENKEY);

            cursor = db.rawQuery(SQL, new String[]{channelCode, time});
            cursor.moveToFirst();

            while (!cursor.isAfterLast()) {
                ContentInfo info = new ContentInfo();
                info.mId = cursor.getString(cursor.getColumnIndex(CHANNEL_CONTENT_TABLE_COL_CONTENTID_T));
                info.channelCode = cursor.getString(cursor.getColumnIndex(CHANNEL_CONTENT_TABLE_COL_CHANNELCODE));
                info.mAuthor = cursor.getString(cursor.getColumnIndex(CHANNEL_CONTENT_TABLE_COL_CONTENTAUTHOR));
                info.mPublishTime = cursor.getString(cursor.getColumnIndex(CHANNEL_CONTENT_TABLE_COL_PUBLISHTIME));
                info.mSummary = cursor.getString(cursor.getColumnIndex(CHANNEL_CONTENT_TABLE_COL_SUMMARY));
                info.mTitle = cursor.getString(cursor.getColumnIndex(CHANNEL_CONTENT_TABLE_COL_CONTENTTITLE));
                info.mThumbImageId = cursor.getString(cursor.getColumnIndex(CHANNEL_CONTENT_TABLE_COL_THUMBIMAGEID));
                info.mUrl = cursor.getString(cursor.getColumnIndex(CHANNEL_CONTENT_TABLE_COL_CONTENTURL));
                info.mCommentFlg=cursor.getString(cursor.getColumnIndex(CHANNEL_CONTENT_TABLE_COL_COMMENTFLG));
                info.mCommCount=cursor.getString(cursor.getColumnIndex(CHANNEL_CONTENT_TABLE_COL_COMMCOUNT));
                info.type=cursor.getString(cursor.getColumnIndex(CHANNEL_CONTENT_TABLE_COL_MTYPE));
                infoList.add(info);
                cursor.moveToNext();
            }

            cursor.close();
        } catch (Exception e) {
            e.printStackTrace();
            return infoList;

        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }

        return infoList;
    }

    /*
     * 查询订阅号所有的推文时间
     */
    public ArrayList<String> queryTimeList(String channelCode) {
        // Not filtered by type, so placeholder times appear too. GROUP BY returns each time once,
        // in ascending text order.
        String SQL = "SELECT " + CHANNEL_CONTENT_TABLE_COL_PUBLISHTIME + " FROM " + CHANNEL_CONTENT_TABLE
                + " WHERE " + CHANNEL_CONTENT_TABLE_COL_CHANNELCODE + "=?"
                + " GROUP BY " + CHANNEL_CONTENT_TABLE_COL_PUBLISHTIME
                + " ORDER BY " + CHANNEL_CONTENT_TABLE_COL_PUBLISHTIME;

        Cursor cursor = null;
        ArrayList<String> infoList = new ArrayList<String>();
        try {
            if (null == sddb) {
                sddb = new CSQLiteOpenHelper(ChannelDB.ECRYPTODATABASE_NAME, null, DATABASE_VERSION);
            }

            SQLiteDatabase db = sddb.getWritableDatabase(GlobalSet.ENKEY);

            cursor = db.rawQuery(SQL, new String[]{channelCode});
            cursor.moveToFirst();

            while (!cursor.isAfterLast()) {
                String publistime = cursor.getString(cursor.getColumnIndex(CHANNEL_CONTENT_TABLE_COL_PUBLISHTIME));
                infoList.add(publistime);
                cursor.moveToNext();
            }

            cursor.close();
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
        return infoList;
    }

    /**
     * 判断是否有未读消息
     */
    public boolean hasUnread() {
        // Sums unread counts over every row of the latest table, with no account filter. Returns
        // false when the query fails.
        final String SQL = "SELECT " + CHANNEL_LATESTCONTENT_TABLE_COL_UNREADNUM + " FROM " + CHANNEL_LATESTCONTENT_TABLE;
        Cursor cursor = null;
        int unreadNum = 0;
        try {
            if (null == sddb) {
                sddb = new CSQLiteOpenHelper(ChannelDB.ECRYPTODATABASE_NAME, null, DATABASE_VERSION);
            }

            SQLiteDatabase db = sddb.getWritableDatabase(GlobalSet.ENKEY);

            cursor = db.rawQuery(SQL, null);
            cursor.moveToFirst();

            while (!cursor.isAfterLast()) {
                unreadNum += cursor.getInt(cursor.getColumnIndex(CHANNEL_LATESTCONTENT_TABLE_COL_UNREADNUM));
                cursor.moveToNext();
            }
            cursor.close();
            if(unreadNum > 0) {
                return true;
            } else {
                return false;
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
        return false;
    }

    /**
     * 更新频道推文列表
     * @param contentlist
     *            待插入的频道推文列表
     */
    public void updateContent(ArrayList<ContentInfo> contentlist){
        try{
            if(null==sddb){
                sddb = new CSQLiteOpenHelper(ChannelDB.ECRYPTODATABASE_NAME, null, DATABASE_VERSION);
            }

            SQLiteDatabase db=sddb.getWritableDatabase(GlobalSet.ENKEY);

            ContentValues values=new ContentValues();
            for(ContentInfo info:contentlist){
                // Only a type '5' row with the same contentid is replaced. Rows of other types
                // with that id remain, so such items accumulate on repeated calls.
                db.delete(CHANNEL_CONTENT_TABLE, CHANNEL_CONTENT_TABLE_COL_CONTENTID_T + " = ? AND "
                                + CHANNEL_CONTENT_TABLE_COL_MTYPE + " = '5'", new String[]{info.mId});
                values.put(CHANNEL_CONTENT_TABLE_COL_CHANNELCODE, info.channelCode);
                values.put(CHANNEL_CONTENT_TABLE_COL_CONTENTAUTHOR, info.mAuthor);
                values.put(CHANNEL_CONTENT_TABLE_COL_CONTENTTITLE, info.mTitle);
                values.put(CHANNEL_CONTENT_TABLE_COL_CONTENTURL, info.mUrl);
                values.put(CHANNEL_CONTENT_TABLE_COL_PUBLISHTIME, info.mPublishTime);
                values.put(CHANNEL_CONTENT_TABLE_COL_SUMMARY, info.mSummary);
                values.put(CHANNEL_CONTENT_TABLE_COL_THUMBIMAGEID, info.mThumbImageId);
                values.put(CHANNEL_CONTENT_TABLE_COL_CONTENTID_T, info.mId);
                values.put(CHANNEL_CONTENT_TABLE_COL_COMMENTFLG, info.mCommentFlg);
                values.put(CHANNEL_CONTENT_TABLE_COL_COMMCOUNT, info.mCommCount);
                values.put(CHANNEL_CONTENT_TABLE_COL_MTYPE, info.type);
                db.insert(CHANNEL_CONTENT_TABLE, "", values);
            }

        }catch(Exception e){
            e.printStackTrace();
        }
    }

    /**
     * 更新单条频道推文
     * @param content
     */
    public void updateContent(ContentInfo content){
        try{
            if(null==sddb){
                sddb = new CSQLiteOpenHelper(ChannelDB.ECRYPTODATABASE_NAME, null, DATABASE_VERSION);
            }

            SQLiteDatabase db=sddb.getWritableDatabase(GlobalSet.ENKEY);

            ContentValues values=new ContentValues();

            // Same replacement rule as the list version: only a type '5' row with this contentid
            // is removed before the insert.
            db.delete(CHANNEL_CONTENT_TABLE, CHANNEL_CONTENT_TABLE_COL_CONTENTID_T + " = ? AND "
                    + CHANNEL_CONTENT_TABLE_COL_MTYPE + " = '5'", new String[]{content.mId});
            values.put(CHANNEL_CONTENT_TABLE_COL_CHANNELCODE, content.channelCode);
            values.put(CHANNEL_CONTENT_TABLE_COL_CONTENTAUTHOR, content.mAuthor);
            values.put(CHANNEL_CONTENT_TABLE_COL_CONTENTTITLE, content.mTitle);
            values.put(CHANNEL_CONTENT_TABLE_COL_CONTENTURL, content.mUrl);
            values.put(CHANNEL_CONTENT_TABLE_COL_PUBLISHTIME, content.mPublishTime);
            values.put(CHANNEL_CONTENT_TABLE_COL_SUMMARY, content.mSummary);
            values.put(CHANNEL_CONTENT_TABLE_COL_THUMBIMAGEID, content.mThumbImageId);
            values.put(CHANNEL_CONTENT_TABLE_COL_CONTENTID_T, content.mId);
            values.put(CHANNEL_CONTENT_TABLE_COL_COMMENTFLG, content.mCommentFlg);
            values.put(CHANNEL_CONTENT_TABLE_COL_COMMCOUNT, content.mCommCount);
            values.put(CHANNEL_CONTENT_TABLE_COL_MTYPE, content.type);
            db.insert(CHANNEL_CONTENT_TABLE, "", values);

        }catch(Exception e){
            e.printStackTrace();
        }
    }

    /**
     * 更新频道推文评论数
     * @param contentId
     *            推文Id
     * @param count
     *            评论数
     */
    public void updateContentCommentCount(String contentId, String count) {
        // Updates every row with that contentid, regardless of type or channel.
        final String SQL = "UPDATE " + CHANNEL_CONTENT_TABLE + " SET " + CHANNEL_CONTENT_TABLE_COL_COMMCOUNT + "= ?"
                + " WHERE " + CHANNEL_CONTENT_TABLE_COL_CONTENTID_T + " = ?";

        try {
            if (null == sddb) {
                sddb = new CSQLiteOpenHelper(ChannelDB.ECRYPTODATABASE_NAME, null, DATABASE_VERSION);
            }

            SQLiteDatabase db = sddb.getWritableDatabase(GlobalSet.ENKEY);
            db.execSQL(SQL, new Object[]{count, contentId});

        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * 重置最新推文表某个频道未读消息数
     * @param channelCode
     *            频道code
     */
    public void resetLatestContentByCode(String channelCode) {
        // Only the count is reset. The title and publish time stay as they are.
        final String SQL = "UPDATE " + CHANNEL_LATESTCONTENT_TABLE + " SET " + CHANNEL_LATESTCONTENT_TABLE_COL_UNREADNUM + "= 0"
                + " WHERE " + CHANNEL_LATESTCONTENT_TABLE_COL_CHANNELCODE + " = ?";

        try {
            if (null == sddb) {
                sddb = new CSQLiteOpenHelper(ChannelDB.ECRYPTODATABASE_NAME, null, DATABASE_VERSION);
            }

            SQLiteDatabase db = sddb.getWritableDatabase(GlobalSet.ENKEY);
            db.execSQL(SQL, new Object[]{channelCode});

        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * 从频道推文中删除指定频道的某个时间内推文
     *
     * @param channelCode
     *            频道Code
     * @param time
     *            推文时间
     */
    public void deletContent(String channelCode, String time) {
        try {
            if (null == sddb) {
                sddb = new CSQLiteOpenHelper(ChannelDB.ECRYPTODATABASE_NAME, null, DATABASE_VERSION);
            }

            SQLiteDatabase db = sddb.getWritableDatabase(GlobalSet.ENKEY);
            // A null time deletes every content row of the channel.
            if (null == time) {
                db.delete(CHANNEL_CONTENT_TABLE, CHANNEL_CONTENT_TABLE_COL_CHANNELCODE + "=?",
                        new String[] { channelCode });
            } else {
                db.delete(CHANNEL_CONTENT_TABLE, CHANNEL_CONTENT_TABLE_COL_CHANNELCODE + "=? and "
                                + CHANNEL_CONTENT_TABLE_COL_PUBLISHTIME + "=?",
                        new String[] { channelCode, time });
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Classifies the content table by its CREATE statement. It returns 1 when keycolume is empty,
     * when the table is missing, or when its statement has no '(' after the start. It returns 2
     * when a column named keycolume exists, compared without case. It returns 0 when the table
     * exists without that column. The constructor passes commcount and uses the result to create,
     * rebuild or keep the table.
     */
    private static int checktablekey(SQLiteDatabase db, String keycolume) {
        if (TextUtils.isEmpty(keycolume)) {
            return 1;
        }
        Cursor cu = null;
        String oldkeySql = "";
        try {
            String sql = "select sql from sqlite_master where type='table' and name='"
                    + CHANNEL_CONTENT_TABLE + "'";
            cu = db.rawQuery(sql, new String[] {});
            if (null != cu) {
                if (cu.moveToNext()) {
                    oldkeySql = cu.getString(0);
                }
                cu.close();
                cu = null;
            }
        } catch (Exception e) {
            Log.e("channeldb",
                    "ContactsMemberHelper.getVisibleMemberCountsFromDB(): "
                            + e.getMessage());
        } finally {
            if (null != cu) {
                cu.close();
            }
        }
        if (TextUtils.isEmpty(oldkeySql)) {
            return 1;
        }
        int f = oldkeySql.indexOf("(");
        // lastIndexOf("") returns the length of the string, so l is never below f. The substring
        // therefore runs from just after the first '(' to the end, and the last part keeps the
        // closing parenthesis. Only the first word of each part is compared, so that trailing ")"
        // does not affect the match.
        int l = oldkeySql.lastIndexOf("");
        if (l > f && f > 0) {

            String keys[] = oldkeySql.substring(f + 1, l).split(",");
            if (null != keys && keys.length > 0) {
                for (String param : keys) {
                    param = param.trim();
                    String colume = param.split(" ")[0];
                    if (!TextUtils.isEmpty(colume)) {
                        if (colume.equalsIgnoreCase(keycolume)) {
                            return 2;
                        }
                    }
                }
                return 0;
            }
        } else {
            return 1;
        }

        return 0;
    }

    /**
     * Returns the column part of a table's CREATE statement, from after the first '(' to the end.
     * It returns "" when the table is absent or the query fails. With a non-empty alias it reads
     * the attached database's sqlite_master. The alias and table name are spliced into the SQL
     * text, so both must be plain identifiers.
     */
    private static String gettableinfo(SQLiteDatabase db, String dbAliasName,
                                       String tablename) {
        String oldkeySql = "";
        Cursor cu = null;
        String sql = "";
        try {
            if (TextUtils.isEmpty(dbAliasName)) {
                sql = "select sql from sqlite_master where type='table' and name='"
                        + tablename + "'";
            } else {
                sql = "select sql from " + dbAliasName
                        + ".sqlite_master where type='table' and name='"
                        + tablename + "'";
            }
            cu = db.rawQuery(sql, new String[] {});
            if (null != cu) {
                if (cu.moveToNext()) {
                    oldkeySql = cu.getString(0);
                }
                cu.close();
                cu = null;
            }
        } catch (Exception e) {
            Log.e("channeldb",
                    "ContactsMemberHelper.getVisibleMemberCountsFromDB(): "
                            + e.getMessage());
        } finally {
            if (null != cu) {
                cu.close();
            }
        }
        if (TextUtils.isEmpty(oldkeySql)) {
            return "";
        }
        int f = oldkeySql.indexOf("(");
        // As in checktablekey, l is the full length of the statement. For "CREATE TABLE t (a TEXT,
        // b TEXT)" this returns "a TEXT, b TEXT)". f must be above 0, so a statement with no '('
        // after its first character yields "".
        int l = oldkeySql.lastIndexOf("");
        return l > f && f > 0 ? oldkeySql.substring(f + 1, l) : "";
    }

    /**
     * 根据ID获取订阅号信息
     * @param channelCode
     * @return 出错时返回null
     */
    public CMSChannelInfo queryChannelInfo(String channelCode){
        String account = Global.getInstance().getPersonInfo().getAccount();
        String SQL = "SELECT * FROM " + CHANNEL_TABLE + " WHERE " + CHANNEL_TABLE_COL_USERNAME + "=?"
                + " AND "+CHANNEL_TABLE_COL_CHANNELCODE+"=?";

        Cursor cursor = null;
        CMSChannelInfo info=null;
        try {
            if (null == sddb) {
                sddb = new CSQLiteOpenHelper(ChannelDB.ECRYPTODATABASE_NAME, null, DATABASE_VERSION);
            }

            SQLiteDatabase db = sddb.getWritableDatabase(GlobalSet.ENKEY);

            cursor = db.rawQuery(SQL, new String[]{account, channelCode});
            cursor.moveToFirst();

            // When several rows match, the last one wins. info stays null when no row matches.
            HashMap<String, String> data = new HashMap<String, String>(cursor.getCount());
            while (!cursor.isAfterLast()) {
                String temp = cursor.getString(cursor.getColumnIndex(CHANNEL_TABLE_COL_CHANNELNAME));
                data.put(CHANNEL_TABLE_COL_CHANNELNAME, temp);

                temp = cursor.getString(cursor.getColumnIndex(CHANNEL_TABLE_COL_CHANNELCODE));
                data.put(CHANNEL_TABLE_COL_CHANNELCODE, temp);

                temp = cursor.getString(cursor.getColumnIndex(CHANNEL_TABLE_COL_CHANNELTYPE));
                data.put(CHANNEL_TABLE_COL_CHANNELTYPE, temp);

                temp = cursor.getString(cursor.getColumnIndex(CHANNEL_TABLE_COL_LOGOURL));
                data.put(CHANNEL_TABLE_COL_LOGOURL, temp);

                temp = cursor.getString(cursor.getColumnIndex(CHANNEL_TABLE_COL_USERNAME));
                data.put(CHANNEL_TABLE_COL_USERNAME, temp);

                temp = cursor.getString(cursor.getColumnIndex(CHANNEL_TABLE_COL_COL7));
                data.put(CHANNEL_TABLE_COL_COL7, temp);

                temp = cursor.getString(cursor.getColumnIndex(CHANNEL_TABLE_COL_SUMMARY));
                data.put(CHANNEL_TABLE_COL_SUMMARY, temp);
                info = new CMSChannelInfo(data);
                cursor.moveToNext();
            }

            cursor.close();

            //found menu
            if(info!=null&&!TextUtils.isEmpty(info.channelCode)){
                // Menus are looked up by the channel code. They are found only where a menu's
                // channelid holds that code.
                final String sqlm = "SELECT * FROM " + CHANNEL_MENU_TABLE + " WHERE " + CHANNEL_MENU_TABLE_COL_CHANNELID + "=?";
                cursor = db.rawQuery(sqlm, new String[]{info.channelCode});
                // With no menus, mChannelMenuInfos is left untouched.
                if(cursor.getCount()>0){
                    ArrayList<ChannelMenuInfo> channelMenuInfos=new ArrayList<ChannelMenuInfo>();
                    cursor.moveToFirst();
                    while (!cursor.isAfterLast()) {
                        ChannelMenuInfo menuInfo=new ChannelMenuInfo();
                        menuInfo.menuid=cursor.getString(cursor.getColumnIndex(CHANNEL_MENU_TABLE_COL_MENUID));
                        menuInfo.channelid=cursor.getString(cursor.getColumnIndex(CHANNEL_MENU_TABLE_COL_CHANNELID));
                        menuInfo.contentype=cursor.getString(cursor.getColumnIndex(CHANNEL_MENU_TABLE_COL_CONTENTYPE));
                        menuInfo.menuinfo=cursor.getString(cursor.getColumnIndex(CHANNEL_MENU_TABLE_COL_MENUINFO));
                        menuInfo.parentid=cursor.getString(cursor.getColumnIndex(CHANNEL_MENU_TABLE_COL_PARENTID));
                        menuInfo.sequ=cursor.getString(cursor.getColumnIndex(CHANNEL_MENU_TABLE_COL_SEQU));
                        menuInfo.menuname=cursor.getString(cursor.getColumnIndex(CHANNEL_MENU_TABLE_COL_MENUNAME));
                        menuInfo.originalurl=cursor.getString(cursor.getColumnIndex(CHANNEL_MENU_TABLE_COL_ORIGINALURL));
                        channelMenuInfos.add(menuInfo);
                        cursor.moveToNext();
                    }
                    if(info!=null&&channelMenuInfos!=null&&channelMenuInfos.size()>0){
                        info.mChannelMenuInfos=channelMenuInfos;
                    }
                }
                cursor.close();
            }

        } catch (Exception e) {
            e.printStackTrace();
            return null;
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
        return info;
    }
}
