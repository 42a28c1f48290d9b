/*
 * Keeps a local SQLite table of field attributes in step with the server and reads it back.
 * syncFieldattrs fetches the list for a user on a background thread, hands a successful response
 * to insertFieldattrs to rebuild the table, and reports the outcome to a Handler.
 * queryAllFieldattrs reads the rows sorted by group and then by order, and parseFieldattrsData
 * turns each row into a FieldattrsData. All three database paths get the database through the
 * static mContext, which the constructor sets, so an instance must be created before they run.
 */
package com.welmerex.mos.contact.enterprise;

import android.content.ContentValues;
import android.content.Context;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;

import com.welmerex.mos.connect.ApiException;
import com.welmerex.mos.connect.Constants;
import com.welmerex.mos.connect.DefaultFhClient;
import com.welmerex.mos.contact.config.GlobalConfig;
import com.welmerex.mos.contact.database.BasicDataBase;
import com.welmerex.mos.contact.request.GetFieldattrsRequest;
import com.welmerex.mos.contact.response.GetFieldattrsResponse;
import com.welmerex.mos.contact.response.GetFieldattrsResponse.FieldattrsData;
import com.welmerex.mos.contact.utils.Util;
import com.welmerex.pushsdk.utils.Log;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

public class FieldattrsHelper {
    public final static String tag = "FieldattrsHelper";
    /**
     * Shared by every static method here; each constructor call replaces it, so the most recently
     * passed Context is the one used.
     */
    private static Context mContext = null;

    public FieldattrsHelper(Context cx) {
        mContext = cx;
    }

    /**
     * Returns at once and does the work on a new thread, so the Handler is the only way to learn
     * the result: what 1086 on success, or 1087 with the error text in obj. The Handler is never
     * told if notifyMe is null.
     */
    public static void syncFieldattrs(final Handler notifyMe, final String username) {
        Thread t = new Thread() {
            @Override
            public void run() {
                boolean isOK = false;
                String error = null;
                DefaultFhClient client = new DefaultFhClient(Constants.MOSURL, null, null,
                        "json", false);
                try {
                    GetFieldattrsRequest request = new GetFieldattrsRequest();
                    request.put("username", username);
                    GetFieldattrsResponse response = client.execute(request);
                    if (response != null) {
                        String code = response.getCode();
                        // Only code "1" counts as success, and even then isOK is whatever the
                        // local write returns, so a failed write still reports 1087, with a null
                        // obj.
                        if ("1".equalsIgnoreCase(code)) {
                            isOK = insertFieldattrs(response.getAllGroupData());
                        } else {
                            // Falls back to getMsg when getMessage is null or only whitespace; a
                            // null response leaves both isOK false and error null.
                            error = response.getMessage();
                            if (error == null || error.trim().length() == 0) {
                                error = response.getMsg();
                            }
                        }
                    }
                } catch (Exception e) {
                    error = e.getMessage();
                    if (e instanceof ApiException) {
                        ApiException ex = (ApiException) e;
                        // For an ApiException the error text from getErrMsg replaces the plain
                        // exception message.
                        error = ex.getErrMsg();
                    }
                }

                if (notifyMe != null) {
                    // The Message is sent from the worker thread; the Handler delivers it on
                    // whichever thread its Looper belongs to.
                    Message mes = new Message();
                    if (isOK) {
                        mes.what = 1086;
                        notifyMe.sendMessage(mes);
                    } else {
                        mes.what = 1087;
                        mes.obj = error;
                        notifyMe.sendMessage(mes);
                    }
                }
            }
        };
        t.start();
    }

    /**
     * Replaces the entire table contents with allDatas and returns false if opening the database,
     * any insert, or any step in the transaction fails. A null or empty list still clears the
     * table and commits, returning true when the open succeeded.
     */
    protected static boolean insertFieldattrs(List<FieldattrsData> allDatas) {
        boolean results = true;

        BasicDataBase mGroupDataBase = null;
        mGroupDataBase = BasicDataBase.getInstance(mContext, GlobalConfig.dbkey);
        // The open result is folded into the return value, but the method carries on to the table
        // work even when it is false.
        results &= mGroupDataBase.open(GlobalConfig.mDataFileName, true,
                MemberHelper.getInstance(mContext).getDBPath());
        StringBuilder mStringBuilder = new StringBuilder();
        mStringBuilder.append(" CREATE TABLE IF NOT EXISTS fieldattrs");
        mStringBuilder.append(" (").append("id").append(" INTEGER PRIMARY KEY AUTOINCREMENT,");
        mStringBuilder.append("fieldname").append(" TEXT,");
        mStringBuilder.append("fieldcode").append(" TEXT,");
        mStringBuilder.append("fieldattr").append(" TEXT,");
        mStringBuilder.append("fieldorder").append(" TEXT,");
        mStringBuilder.append("fieldgroup").append(" TEXT,");
        mStringBuilder.append("fieldpro").append(" TEXT)");
        // Creating the table here means a sync works even before anything else has touched it.
        mGroupDataBase.executeUpdate(mStringBuilder.toString());
        // The DELETE and all inserts share one transaction, so readers see either the old rows or
        // the complete new set.
        mGroupDataBase.mDataBase.beginTransaction();
        try {
            mGroupDataBase.executeUpdate("DELETE FROM fieldattrs");
            if (allDatas != null && allDatas.size() != 0) {
                Iterator<FieldattrsData> iter = allDatas.iterator();
                while (iter.hasNext()) {
                    FieldattrsData fieldattrsData = iter.next();
                    // Null entries are skipped without affecting the result.
                    if (fieldattrsData != null) {
                        ContentValues values = new ContentValues();
                        values.put("fieldname",
                                fieldattrsData.fieldname);
                        values.put("fieldcode",
                                fieldattrsData.fieldcode);
                        values.put("fieldattr",
                                fieldattrsData.fieldattr);
                        // The int fields are stored as text, which is why the query casts them
                        // back for sorting.
                        values.put("fieldorder",
                                Integer.toString(fieldattrsData.fieldorder));
                        values.put("fieldgroup",
                                Integer.toString(fieldattrsData.fieldgroup));
                        values.put("fieldpro",
                                fieldattrsData.fieldpro);
                        // A rejected insert returns -1 rather than throwing, so the transaction is
                        // still committed with the rows that did succeed; for example, three
                        // records with one rejected leave two rows and return false.
                        long rowId = mGroupDataBase.mDataBase.insert(
                                "fieldattrs", null, values);
                        // any failed insert makes the result false
                        results &= (-1 != rowId);
                    }
                }
                Log.debugMessagePush("ContactsMemberHelper.insertFieldattrs(): Total members count is "
                        + allDatas.size());
            } else {
                Log.debugMessagePush("MemberHelper.insertFieldattrs(): No data is returned!");
            }
            // Reached only if nothing threw; if an exception skips it, endTransaction rolls back,
            // and the old rows, including those removed by the DELETE, come back.
            mGroupDataBase.mDataBase.setTransactionSuccessful();
        } catch (Exception e) {
            results &= false;
            Log.debugMessagePush("ContactsMemberHelper.insertFieldattrs(): " + e.getMessage());
        } finally {
            // Always ends the transaction so the database is not left with one open.
            mGroupDataBase.mDataBase.endTransaction();
        }
        return results;
    }

    /**
     * Returns an empty list rather than null when the table is empty or any step throws; rows are
     * already sorted by numeric group and then by order.
     */
    public static ArrayList<FieldattrsData> queryAllFieldattrs() {
        ArrayList<FieldattrsData> results = new ArrayList<FieldattrsData>();
        try {
            BasicDataBase mGroupDataBase = null;
            mGroupDataBase = BasicDataBase.getInstance(mContext, GlobalConfig.dbkey);
            mGroupDataBase.open(GlobalConfig.mDataFileName, true,
                    MemberHelper.getInstance(mContext).getDBPath());
            StringBuilder mStringBuilder = new StringBuilder();
            // The table is created here too, so a query before the first sync returns nothing
            // instead of failing on a missing table.
            mStringBuilder.append(" CREATE TABLE IF NOT EXISTS fieldattrs");
            mStringBuilder.append(" (").append("id").append(" INTEGER PRIMARY KEY AUTOINCREMENT,");
            mStringBuilder.append("fieldname").append(" TEXT,");
            mStringBuilder.append("fieldcode").append(" TEXT,");
            mStringBuilder.append("fieldattr").append(" TEXT,");
            mStringBuilder.append("fieldorder").append(" TEXT,");
            mStringBuilder.append("fieldgroup").append(" TEXT,");
            mStringBuilder.append("fieldpro").append(" TEXT)");
            mGroupDataBase.executeUpdate(mStringBuilder.toString());
            StringBuilder mSqlBuilder = new StringBuilder();
            mSqlBuilder.append(" SELECT ").append("id").append(", ");
            mSqlBuilder.append("fieldname").append(", ");
            mSqlBuilder.append("fieldcode").append(", ");
            mSqlBuilder.append("fieldattr").append(", ");
            mSqlBuilder.append("fieldorder").append(", ");
            mSqlBuilder.append("fieldgroup").append(", ");
            mSqlBuilder.append("fieldpro").append(" FROM ").append("fieldattrs");
            // Both columns are TEXT, so they are cast to INTEGER to sort numerically.
            mSqlBuilder.append("  ORDER BY ").append("CAST(fieldgroup AS INTEGER)").append(",").append("CAST(fieldorder AS INTEGER)").append(" ");
            ArrayList<String[]> result = mGroupDataBase.executeQuery(mSqlBuilder.toString());
            // Entry 0 of the query result is never read as a row, so data starts at index 1 and at
            // least two entries are needed.
            if (result != null && result.size() >= 2) {
                int counts = result.size();
                for (int i = 1; i < counts; i++) {
                    FieldattrsData member = parseFieldattrsData(result.get(i));
                    results.add(member);
                }
            }
        } catch (Exception e) {
            Log.debugMessagePush("ContactsMemberHelper.queryAllIMGroups(): " + e.getMessage());
        }
        return results;
    }

    /**
     * Expects the column order of the SELECT above: 0 id, 1 fieldname, 2 fieldcode, 3 fieldattr, 4
     * fieldorder, 5 fieldgroup, 6 fieldpro. The id at index 0 is not copied.
     */
    public static FieldattrsData parseFieldattrsData(String[] memberData) {
        FieldattrsData imGroup = new FieldattrsData();
        imGroup.fieldname = memberData[1];
        imGroup.fieldcode = memberData[2];
        imGroup.fieldattr = memberData[3];
        imGroup.fieldpro = memberData[6];
        // An empty or null fieldpro is read as "10".
        if (TextUtils.isEmpty(imGroup.fieldpro)) {
            imGroup.fieldpro = "10";
        }
        // The stored text is turned back into an int, with -1 passed to Util.parseToInt as the
        // default value.
        imGroup.fieldorder = Util.parseToInt(memberData[4], -1);
        imGroup.fieldgroup = Util.parseToInt(memberData[5], -1);
        return imGroup;
    }

}
