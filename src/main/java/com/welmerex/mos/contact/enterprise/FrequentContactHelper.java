/*
 * Keeps a user's list of frequent contacts in step between the server and a local table. Each of
 * the three network calls (add, delete, get) runs on its own thread and sends a success or failure
 * code to a Handler. A successful get rebuilds the whole table through
 * optionIMFrequentcontactsMemberData with type 1, while a successful delete removes the given ids
 * locally through deleteIMFrequentcontactsMemberData. A successful add changes only the server, so
 * the local table shows it after the next get. queryAllIMFrequentcontactsMembersOnline reads the
 * table back as EnterDetailInfo items with full photo URLs. Every database path reaches the
 * database through the static mContext set by the constructor.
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
import com.welmerex.mos.contact.model.EnterDetailInfo;
import com.welmerex.mos.contact.request.AddIMFrequentcontactMemberRequest;
import com.welmerex.mos.contact.request.DeleteIMFrequentcontactMemberRequest;
import com.welmerex.mos.contact.request.GetIMFrequentcontactMemberRequest;
import com.welmerex.mos.contact.response.AddIMFrequentcontactsResponse;
import com.welmerex.mos.contact.response.DeleteIMFrequentcontactsResponse;
import com.welmerex.mos.contact.response.GetIMFrequentcontactsResponse;
import com.welmerex.mos.contact.response.GetIMFrequentcontactsResponse.IMFrequentcontactData;
import com.welmerex.pushsdk.utils.Log;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import net.sqlcipher.database.SQLiteDatabase;

public class FrequentContactHelper {

    public final static String tag = "FrequentContactHelper";

    /**
     * Read by every static database method; each new instance overwrites it.
     */
    private static Context mContext = null;

    public FrequentContactHelper(Context cx) {
        mContext = cx;
    }

    /**
     * Sends the comma-separated member_ids to the server only; the local table is left unchanged.
     * The Handler gets what 1056 on success, or 1057 with the error text in obj.
     */
    public static void addIMFrequentcontacts(final Handler notifyMe,
            final String username, final String addmemberids) {
        Thread t = new Thread() {
            @Override
            public void run() {
                boolean isOK = false;
                String error = null;
                DefaultFhClient client = new DefaultFhClient(Constants.MOSURL,
                        null, null, "json", false);
                try {
                    AddIMFrequentcontactMemberRequest request = new AddIMFrequentcontactMemberRequest();
                    request.put("username", username);
                    request.put("member_ids", addmemberids);
                    AddIMFrequentcontactsResponse response = client
                            .execute(request);
                    if (response != null) {
                        String code = response.getCode();
                        if ("1".equalsIgnoreCase(code)) {
                            isOK = true;
                        } else {
                            // Error text is taken from the first non-blank of getSolution,
                            // getMessage and getMsg, in that order; a null response sends 1057
                            // with a null obj.
                            error = response.getSolution();
                            if (error == null || error.trim().length() == 0) {
                                error = response.getMessage();
                                if (error == null || error.trim().length() == 0) {
                                    error = response.getMsg();
                                }
                            }
                        }
                    }
                } catch (Exception e) {
                    error = e.getMessage();
                    // An ApiException supplies its own error text through getErrMsg instead of the
                    // generic exception message.
                    if (e instanceof ApiException) {
                        ApiException ex = (ApiException) e;
                        error = ex.getErrMsg();
                    }
                }

                if (notifyMe != null) {
                    Message mes = new Message();
                    if (isOK) {
                        mes.what = 1056;
                        notifyMe.sendMessage(mes);
                    } else {
                        mes.what = 1057;
                        mes.obj = error;
                        notifyMe.sendMessage(mes);
                    }
                }
            }
        };
        t.start();
    }

    /**
     * Mirrors addIMFrequentcontacts with codes 1058 and 1059. On server success it also deletes
     * the same ids from the local table, but isOK stays true even if that local delete fails.
     */
    public static void deleteIMFrequentcontacts(final Handler notifyMe,
            final String username, final String addmemberids) {
        Thread t = new Thread() {
            @Override
            public void run() {
                boolean isOK = false;
                String error = null;
                DefaultFhClient client = new DefaultFhClient(Constants.MOSURL,
                        null, null, "json", false);
                try {
                    DeleteIMFrequentcontactMemberRequest request = new DeleteIMFrequentcontactMemberRequest();
                    request.put("username", username);
                    request.put("member_ids", addmemberids);
                    DeleteIMFrequentcontactsResponse response = client
                            .execute(request);
                    if (response != null) {
                        String code = response.getCode();
                        if ("1".equalsIgnoreCase(code)) {
                            isOK = true;
                            deleteIMFrequentcontactsMemberData(addmemberids);
                        } else {
                            error = response.getSolution();
                            if (error == null || error.trim().length() == 0) {
                                error = response.getMessage();
                                if (error == null || error.trim().length() == 0) {
                                    error = response.getMsg();
                                }
                            }
                        }
                    }
                } catch (Exception e) {
                    error = e.getMessage();
                    if (e instanceof ApiException) {
                        ApiException ex = (ApiException) e;
                        error = ex.getErrMsg();
                    }
                }

                if (notifyMe != null) {
                    Message mes = new Message();
                    if (isOK) {
                        mes.what = 1058;
                        notifyMe.sendMessage(mes);
                    } else {
                        mes.what = 1059;
                        mes.obj = error;
                        notifyMe.sendMessage(mes);
                    }
                }
            }
        };
        t.start();
    }

    /**
     * Builds records that carry only the member id and passes them with option type 2, which
     * deletes rows by member_id. Empty or null input returns false without opening the database.
     */
    public static final boolean deleteIMFrequentcontactsMemberData(
            String members) {
        boolean result = false;
        if (TextUtils.isEmpty(members)) {
            result = false;
        } else {
            List<IMFrequentcontactData> currentMembers = new ArrayList<IMFrequentcontactData>();
            // String.split drops trailing empty pieces and keeps inner ones, for example "a,,b,"
            // gives "a", "", "b"; the empty id is later skipped. Ids are not trimmed, so "a, b"
            // targets " b".
            String[] member_Ids = members.split(",");
            for (String mid : member_Ids) {
                IMFrequentcontactData data = new IMFrequentcontactData();
                data.member_id = mid;
                data.jianpin = "";
                data.display_name = "";
                data.photo = "";
                currentMembers.add(data);
            }
            result = optionIMFrequentcontactsMemberData(currentMembers, 2);
        }

        return result;
    }

    /**
     * Opens the database and creates the table if needed, then applies every change inside one
     * transaction. The return value is false if the open, any single delete or insert, or the
     * transaction itself fails.
     */
    protected static boolean optionIMFrequentcontactsMemberData(
            List<IMFrequentcontactData> allDatas, int optiontype) {
        boolean results = true;
        BasicDataBase mGroupDataBase = null;
        mGroupDataBase = BasicDataBase
                .getInstance(mContext, GlobalConfig.dbkey);
        results &= mGroupDataBase.open(GlobalConfig.mDataFileName, true,
                MemberHelper.getInstance(mContext).getDBPath());
        StringBuilder mStringBuilder = new StringBuilder();
        mStringBuilder.append(" CREATE TABLE IF NOT EXISTS im_member_frequentcontacts");
        mStringBuilder.append(" (").append("record_id")
                .append(" INTEGER PRIMARY KEY AUTOINCREMENT,");
        mStringBuilder.append("member_id")
                .append(" TEXT,");
        mStringBuilder.append(
                "display_name").append(
                " TEXT,");
        mStringBuilder.append("jianpin")
                .append(" TEXT,");
        mStringBuilder.append("photo")
                .append(" TEXT,");
        mStringBuilder.append(
                "full_name").append(
                " TEXT)");
        mGroupDataBase.executeUpdate(mStringBuilder.toString());
        // With type 1 the DELETE and the inserts commit together, so a failure partway through
        // rolls back to the previous list instead of leaving it half built.
        mGroupDataBase.mDataBase.beginTransaction();
        try {
            // type 1 replaces the whole list, any other type removes the given members
            if (optiontype == 1) {
                mGroupDataBase
                        .executeUpdate("DELETE FROM im_member_frequentcontacts");
            }
            if (allDatas != null && allDatas.size() != 0) {
                Iterator<IMFrequentcontactData> iter = allDatas.iterator();
                while (iter.hasNext()) {
                    IMFrequentcontactData m = iter.next();
                    // Records with an empty member_id are skipped entirely, whatever the option
                    // type.
                    if (!TextUtils.isEmpty(m.member_id)) {
                        if (optiontype != 1) {

                            results &= FrequentContactHelper
                                    .deleteIMFrequentcontactMembers(m.member_id,
                                            mGroupDataBase.mDataBase);

                        }

                        if (optiontype == 1) {
                            results &= FrequentContactHelper
                                    .insertIMFrequentcontactMember(m, true,
                                            mGroupDataBase.mDataBase);
                        }
                    }

                }
                Log.debugMessagePush("ContactsMemberHelper.optionIMFrequentcontactsMemberData(): Total members count is "
                        + allDatas.size());
            } else {
                Log.debugMessagePush("ContactsMemberHelper.saveAllIMFrequentcontactsMemberData(): No Member is returned!");
            }
            // Observers are notified while the transaction is still open, before it is marked
            // successful and ended. They are not notified at all if an earlier step throws.
            MemberHelper.getInstance(mContext).notifyObservers(2);
            // Marks the transaction successful even when a single insert or delete returned false;
            // only a thrown exception makes endTransaction roll back.
            mGroupDataBase.mDataBase.setTransactionSuccessful();
        } catch (Exception e) {
            results &= false;
            Log.debugMessagePush("ContactsMemberHelper.optionIMFrequentcontactsMemberData(): "
                    + e.getMessage());
        } finally {
            mGroupDataBase.mDataBase.endTransaction();
        }
        return results;
    }

    /**
     * delete returns the number of rows removed rather than -1, so this returns true even when no
     * row matched; a database error surfaces as an exception in the caller's try.
     */
    public static boolean deleteIMFrequentcontactMembers(String member_id,
            SQLiteDatabase dataBase) {
        long result = dataBase.delete("im_member_frequentcontacts",
                " member_id =? ", new String[] { member_id } );
        if (-1 != result) {
            return true;
        }
        return false;
    }

    /**
     * Returns false without writing when the record is null or the database is null or closed;
     * otherwise the result reflects whether insert returned a row id.
     */
    public static final boolean insertIMFrequentcontactMember(
            IMFrequentcontactData member_id, boolean isActive,
            SQLiteDatabase dataBase) {
        boolean result = false;
        if (member_id != null && (dataBase != null && dataBase.isOpen())) {
            ContentValues values = new ContentValues();
            values.put("member_id",
                    member_id.member_id);
            values.put("display_name",
                    member_id.display_name);
            values.put("jianpin",
                    member_id.jianpin);
            values.put("photo",
                    member_id.photo);
            values.put("full_name",
                    member_id.full_name);
            long rowId = dataBase.insert("im_member_frequentcontacts", null,
                    values);
            if (-1 != rowId) {
                result = true;
            } else {
                result = false;
            }
        }
        return result;
    }

    /**
     * Fetches the user's list, replaces the local table with it, and sends what 1054 on success or
     * 1055 with the error text. In online mode the success message also carries a copy of the list
     * in obj.
     */
    public static void getIMFrequentcontacts(final Handler notifyMe,
            final String username) {
        Thread t = new Thread() {
            @Override
            public void run() {
                boolean isOK = false;
                String error = null;
                DefaultFhClient client = new DefaultFhClient(Constants.MOSURL,
                        null, null, "json", false);
                // Created before the try so obj can be filled on the success path; on failure obj
                // is overwritten with the error string.
                Message mes = new Message();
                try {
                    GetIMFrequentcontactMemberRequest request = new GetIMFrequentcontactMemberRequest();
                    request.put("username", username);
                    GetIMFrequentcontactsResponse response = client
                            .execute(request);
                    if (response != null) {
                        String code = response.getCode();
                        if ("1".equalsIgnoreCase(code)) {
                            isOK = true;
                            List<IMFrequentcontactData> currentMembers = response
                                    .getAllIMFrequentcontactData();
                            // Overwrites the earlier isOK = true, so a failed local write is
                            // reported as 1055 even though the server call succeeded.
                            isOK = optionIMFrequentcontactsMemberData(currentMembers,
                                    1);
                            if (null != currentMembers) {
                                if (GlobalConfig.mdatatypeisonline) {
                                    Log.d("getIMFrequentcontacts GlobalConfig.mdatatypeisonline size="
                                            + currentMembers.size());
                                    // Copied into a new list because currentMembers is cleared on
                                    // the next step; without the copy the Handler would receive an
                                    // empty list.
                                    mes.obj = new ArrayList<IMFrequentcontactData>(currentMembers);
                                }
                                currentMembers.clear();
                                System.gc();
                            }
                        } else {
                            error = response.getSolution();
                            if (error == null || error.trim().length() == 0) {
                                error = response.getMessage();
                                if (error == null || error.trim().length() == 0) {
                                    error = response.getMsg();
                                }
                            }
                        }
                    }
                } catch (Exception e) {
                    error = e.getMessage();
                    if (e instanceof ApiException) {
                        ApiException ex = (ApiException) e;
                        error = ex.getErrMsg();
                    }
                }
                if (notifyMe != null) {
                    if (isOK) {
                        mes.what = 1054;
                        notifyMe.sendMessage(mes);
                    } else {
                        mes.what = 1055;
                        mes.obj = error;
                        notifyMe.sendMessage(mes);
                    }
                }
            }
        };
        t.start();
    }

    /**
     * Returns the stored contacts sorted by jianpin without regard to case, or an empty list if
     * none exist or any step throws. Unlike the write path, this method does not create the table.
     */
    public static ArrayList<EnterDetailInfo> queryAllIMFrequentcontactsMembersOnline() {
        ArrayList<EnterDetailInfo> results = new ArrayList<EnterDetailInfo>();
        try {
            BasicDataBase mGroupDataBase = null;
            mGroupDataBase = BasicDataBase.getInstance(mContext,
                    GlobalConfig.dbkey);
            mGroupDataBase.open(GlobalConfig.mDataFileName, true,
                    MemberHelper.getInstance(mContext).getDBPath());
            StringBuilder mSqlBuilder = new StringBuilder();
            mSqlBuilder.append("SELECT  ");
            mSqlBuilder.append(
                    "member_id")
                    .append(",");
            mSqlBuilder.append(
                    "display_name")
                    .append(",");
            mSqlBuilder.append(
                    "jianpin").append(
                    ",");
            mSqlBuilder.append(
                    "photo")
                    .append(",");
            mSqlBuilder.append(
                    "full_name")
                    .append(" from im_member_frequentcontacts");
            mSqlBuilder
                    .append("  ORDER BY upper(")
                    .append("jianpin")
                    .append(")").append(" asc");
            ArrayList<String[]> result = mGroupDataBase
                    .executeQuery(mSqlBuilder.toString());
            // Index 0 of the query result is not read as a row; contacts start at index 1.
            if (result != null && result.size() >= 2) {
                int counts = result.size();
                for (int i = 1; i < counts; i++) {
                    EnterDetailInfo member = new EnterDetailInfo();
                    // Array indexes follow the SELECT order: 0 member_id, 1 display_name, 2
                    // jianpin, 3 photo, 4 full_name.
                    member.mID = result.get(i)[0];
                    member.mName = result.get(i)[1];
                    member.mShortNamePY = result.get(i)[2];
                    member.full_name = result.get(i)[4];
                    member.mbigPhoto = result.get(i)[3];
                    member.mPhoto = result.get(i)[3];
                    if (!TextUtils.isEmpty(member.mPhoto)) {
                        // full url as the big photo, "_min" before the extension as the thumbnail
                        member.mPhoto = Constants.PHOTOMOSURL + member.mPhoto;
                        member.mbigPhoto = member.mPhoto;
                        // For example, photo "p/x.jpg" becomes PHOTOMOSURL + "p/x.jpg" for the big
                        // photo and PHOTOMOSURL + "p/x_min.jpg" for the small one. If the combined
                        // string has no dot, substring throws, and the catch returns the members
                        // collected so far.
                        member.mPhoto = member.mPhoto.substring(0,
                                member.mPhoto.lastIndexOf("."))
                                + "_min"
                                + member.mPhoto.substring(member.mPhoto
                                        .lastIndexOf("."));
                    }

                    // Duplicate filtering depends on how EnterDetailInfo defines equals.
                    if (!results.contains(member)) {
                        results.add(member);
                    }
                }
            }

        } catch (Exception e) {
            Log.debugMessagePush("ContactsMemberHelper.queryAllIMFrequentcontactsMembersOnline(): "
                    + e.getMessage());
        }
        return results;
    }

}
