/*
 * Keeps a local SQLite copy of friend groups, friendships and pending friend requests in step with
 * a remote service. Each public network method starts its own thread, sends one request through
 * DefaultFhClient, writes the outcome into the friend_group, friend_friend or friend_undeal tables
 * through the static database helpers below, and then posts a single Message to the caller's
 * Handler with a paired success or failure what code. Every helper reaches the database and
 * MemberHelper through the static mContext, so a FriendHelper must be constructed before any other
 * call. Most writers notify MemberHelper observers with code 2 or 3 once their rows change.
 * Incremental friend sync is driven by getFriendMaxTimestamp together with the
 * "friendmaxtimestamp" preference.
 */
package com.welmerex.mos.contact.enterprise;

import android.content.ContentValues;
import android.content.Context;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;

import com.welmerex.mobileark.model.Global;
import com.welmerex.mos.connect.ApiException;
import com.welmerex.mos.connect.Constants;
import com.welmerex.mos.connect.DefaultFhClient;
import com.welmerex.mos.connect.util.StringUtils;
import com.welmerex.mos.contact.config.GlobalConfig;
import com.welmerex.mos.contact.database.BasicDataBase;
import com.welmerex.mos.contact.request.AccorRejectFriendtypeRequest;
import com.welmerex.mos.contact.request.AddorDelFriendtypeRequest;
import com.welmerex.mos.contact.request.ChangetypeFriendRequest;
import com.welmerex.mos.contact.request.FriendtypeHandleRequest;
import com.welmerex.mos.contact.request.GetFriendtypeRequest;
import com.welmerex.mos.contact.request.GetMyFriendRequest;
import com.welmerex.mos.contact.response.AccorRejectFriendtypeResponse;
import com.welmerex.mos.contact.response.AddorDelFriendtypeResponse;
import com.welmerex.mos.contact.response.ChangetypeFriendResponse;
import com.welmerex.mos.contact.response.FriendtypeHandleResponse;
import com.welmerex.mos.contact.response.FriendtypeHandleResponse.TypeInfo;
import com.welmerex.mos.contact.response.GetFriendtypeResponse;
import com.welmerex.mos.contact.response.GetMyFriendResponse;
import com.welmerex.mos.contact.response.GetMyFriendResponse.FriendInfo;
import com.welmerex.mos.contact.utils.ActivityUtil;
import com.welmerex.pushsdk.utils.Log;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

public class FriendHelper
{
    public static final String tag = "FriendHelper";
    /**
     * Static, so it is shared by every caller and replaced by each construction; it stays null
     * until the constructor has run once, and then every database helper and every
     * MemberHelper.getInstance call in this class gets null.
     */
    private static Context mContext;
    
    /**
     * Its only effect is to overwrite the shared static context, so the most recently constructed
     * instance decides which Context every later static call uses.
     */
    public FriendHelper(Context cx)
    {
        mContext = cx;
    }
    
    /**
     * flag chooses the local follow-up after the server accepts: "1" replaces the returned group
     * row, "2" updates it in place, and "3" deletes it and moves its friends to the group whose
     * typeid equals username. arg1 echoes a flag of 1, 2 or 3; any other flag leaves arg1 at the
     * Message default of 0 and writes nothing locally. Success posts 1093 with obj set to the
     * returned TypeInfo, and failure posts 1094 with obj set to the error text.
     */
    public static void handleFriendType(final Handler notifyMe,
            final String username, final TypeInfo data, final String flag)
    {
        // The network call and the database writes both run on this new thread, so the caller is
        // not blocked; the result only reaches the caller through notifyMe, which runs on the
        // Handler's own looper thread.
        new Thread()
        {
            @Override
            public void run()
            {
                
                boolean isOK = false;
                String error = null;
                
                
                // A new client is built for each call, pointed at Constants.MOSURL with the "json"
                // format, and the remaining arguments are passed through as given.
                DefaultFhClient client = new DefaultFhClient(Constants.MOSURL,
                        null, null, "json", false);
                
                // One Message is filled in along whichever path runs below and is sent exactly
                // once at the end, so every branch only has to set arg1 and obj.
                Message mes = new Message();
                try
                {
                    FriendtypeHandleRequest request = new FriendtypeHandleRequest(data,flag);
                    request.put("username", username);
                    // execute can throw; the catch below turns any exception, including
                    // ApiException, into a failure message instead of letting it end the thread.
                    FriendtypeHandleResponse response = client.execute(request);
                    
                    if (response != null)
                    {
                        String code = response.getCode();
                        // obj is set before the code is checked; on the failure path it is
                        // replaced by the error string just before sending, so only a success
                        // message carries the TypeInfo.
                        mes.obj = response.typeinfo;
                        // Only a code of "1" counts as success; any other code, including null,
                        // takes the error branch.
                        if ("1".equalsIgnoreCase(code))
                        {
                            isOK = true;
                            
                            // The single returned TypeInfo is wrapped in a list so that the
                            // list-based helpers shared with the bulk paths can be reused.
                            List<TypeInfo> list = new ArrayList<TypeInfo>();
                            if("1".equals(flag))
                            {
                                list.add(response.typeinfo);
                                // Mode 1 uses replace, so the row is inserted when the typeid is
                                // new and overwritten when it already exists.
                                updatatypeinfos(list, 1);
                                mes.arg1 = 1;
                            }
                            else if("2".equals(flag))
                            {
                                list.add(response.typeinfo);
                                // Mode 2 uses update keyed on typeid, so nothing is inserted when
                                // the group is not yet stored locally.
                                updatatypeinfos(list, 2);
                                mes.arg1 = 2;
                            }
                            else if("3".equals(flag))
                            {
                                list.add(response.typeinfo);
                                // username is used as the default group id. Example: deleting
                                // group "g7" for user "alice" first sets typeid "alice" on every
                                // friend_friend row that had "g7" and then removes the "g7" group
                                // row. The boolean result is ignored because isOK is already true.
                                deletetypeinfos(list, username);
                                mes.arg1 = 3;
                            }
                            
                        }
                        else
                        {
                            isOK = false;
                            // The server's getMessage text is preferred; getMsg is used only when
                            // that text is null, empty or whitespace.
                            error = response.getMessage();
                            if (error == null || error.trim().length() == 0)
                                error = response.getMsg();
                            // arg1 is set the same way on every failure path, so the receiver can
                            // still tell which of the three operations failed.
                            if("1".equals(flag))
                            {
                                mes.arg1 = 1;
                            }
                            else if("2".equals(flag))
                            {
                                mes.arg1 = 2;
                            }
                            else if("3".equals(flag))
                            {
                                mes.arg1 = 3;
                            }
                        }
                    }
                    else
                    {
                        // A null response leaves error null, so the failure message is posted with
                        // obj null.
                        isOK = false;
                        if("1".equals(flag))
                        {
                            mes.arg1 = 1;
                        }
                        else if("2".equals(flag))
                        {
                            mes.arg1 = 2;
                        }
                        else if("3".equals(flag))
                        {
                            mes.arg1 = 3;
                        }
                    }
                }
                catch (Exception e)
                {
                    isOK = false;
                    error = e.getMessage();
                    if("1".equals(flag))
                    {
                        mes.arg1 = 1;
                    }
                    else if("2".equals(flag))
                    {
                        mes.arg1 = 2;
                    }
                    else if("3".equals(flag))
                    {
                        mes.arg1 = 3;
                    }
                    // For an ApiException, the API's own error text replaces the generic exception
                    // message picked up just above.
                    if (e instanceof ApiException)
                    {
                        error = ((ApiException) e).getErrMsg();
                    }
                }

                // Without a Handler the result is dropped, but any local table changes made above
                // have already been applied.
                if (notifyMe != null)
                {
                    if (isOK)
                    {
                       mes.what = 1093;
                       notifyMe.sendMessage(mes);
                    }
                    else
                    {
                       mes.what = 1094;
                       // error may be null here, for example after a null response, so receivers
                       // must cope with a null obj on 1094.
                       mes.obj = error;
                       notifyMe.sendMessage(mes);
                    }
                }
            }
        }.start();
    }
    
    
    /**
     * Only username goes into the request. On success the full group list is posted as 1095 and
     * also saved by savetypeinfos, which clears friend_group first; failure posts 1096 with the
     * error text.
     */
    public static void getFriendType(final Handler notifyMe,
            final String username, final long timestamp)
    {
        new Thread()
        {
            @Override
            public void run()
            {
                boolean isOK = false;
                String error = null;
                
                DefaultFhClient client = new DefaultFhClient(Constants.MOSURL,
                        null, null, "json", false);
                
                Message mes = new Message();
                try
                {
                    GetFriendtypeRequest request = new GetFriendtypeRequest();
                    request.put("username", username);
                    GetFriendtypeResponse response = client
                            .execute(request);
                    
                    if (response != null)
                    {
                        String code = response.getCode();
                        if ("1".equalsIgnoreCase(code))
                        {
                            isOK = true;
                            // obj gets the server list itself, so the receiver sees exactly what
                            // was returned, including entries with an empty typeid that
                            // savetypeinfos skips.
                            mes.obj = response.typeinfo_list;
                            // This is a full replacement: groups missing from typeinfo_list
                            // disappear locally, and a null or empty list empties friend_group.
                            // The returned flag is ignored, so a failed save still reports 1095.
                            savetypeinfos(response.typeinfo_list);
                        }
                        else
                        {
                            isOK = false;
                            error = response.getMessage();
                            if (error == null || error.trim().length() == 0)
                                error = response.getMsg();
                        }
                    }
                    else
                    {
                        isOK = false;
                    }
                }
                catch (Exception e)
                {
                    isOK = false;
                    error = e.getMessage();
                    if (e instanceof ApiException)
                    {
                        error = ((ApiException) e).getErrMsg();
                    }
                }

                if (notifyMe != null)
                {
                    if (isOK)
                    {
                       mes.what = 1095;
                       notifyMe.sendMessage(mes);
                    }
                    else
                    {
                       mes.what = 1096;
                       mes.obj = error;
                       notifyMe.sendMessage(mes);
                    }
                }
            }
        }.start();
    }
    
    /**
     * Incremental fetch of friends and pending requests. On success the whole response is posted
     * as 1097 and merged into the local tables by updatafriendsdata; failure posts 1098 with the
     * error text.
     */
    public static void getMyFriends(final Handler notifyMe,
            final String username, final String timestamp)
    {
        new Thread()
        {
            @Override
            public void run()
            {
                boolean isOK = false;
                String error = null;
                
                DefaultFhClient client = new DefaultFhClient(Constants.MOSURL,
                        null, null, "json", false);
                
                Message mes = new Message();
                try
                {
                    GetMyFriendRequest request = new GetMyFriendRequest();
                    request.put("username", username);
                    // This local variable shadows the timestamp parameter, so the value sent is
                    // the larger of the stored maximum modifiedtime and the saved preference. For
                    // example, with a table maximum of 1500 and a preference of "1800", "1800" is
                    // sent.
                    String timestamp = getFriendMaxTimestamp();
                    request.put("timestamp", timestamp);
                    GetMyFriendResponse response = client
                            .execute(request);
                    
                    if (response != null)
                    {
                        String code = response.getCode();
                        if ("1".equalsIgnoreCase(code))
                        {
                            isOK = true;
                            // The receiver gets the raw response with new_list, delete_list and
                            // undeallist, not the merged local rows.
                            mes.obj = response;
                            // The signed-in account, lowercased, is the reference for deciding
                            // which side of each friendship is the other person. A null anywhere
                            // in this chain throws and ends up in the catch as a failure.
                            String myname =  Global.getInstance().getPersonInfo().getAccount().toLowerCase();
                            // The merge result is ignored, so the success message is posted even
                            // when a local write fails.
                            updatafriendsdata(response,myname);
                        }
                        else
                        {
                            isOK = false;
                            error = response.getMessage();
                            if (error == null || error.trim().length() == 0)
                                error = response.getMsg();
                        }
                    }
                    else
                    {
                        isOK = false;
                    }
                }
                catch (Exception e)
                {
                    isOK = false;
                    error = e.getMessage();
                    if (e instanceof ApiException)
                    {
                        error = ((ApiException) e).getErrMsg();
                    }
                }

                if (notifyMe != null)
                {
                    if (isOK)
                    {
                       mes.what = 1097;
                       notifyMe.sendMessage(mes);
                    }
                    else
                    {
                       mes.what = 1098;
                       mes.obj = error;
                       notifyMe.sendMessage(mes);
                    }
                }
            }
        }.start();
    }
    
    /**
     * Builds a FriendInfo from the arguments and sends it with flag. On success, flag "0" fills in
     * whichever ids are missing and flag "2" removes the local friend_friend row. Success posts
     * 1099 with the locally built friendinfo; failure posts 1100 with the error text.
     */
    public static void addorDelFriend(final Handler notifyMe,
            final String username, final String accloginid, final String friendid,
            final String typeid, final String flag,final String reqmsg,final String imaccount)
    {
        new Thread()
        {
            @Override
            public void run()
            {
                boolean isOK = false;
                String error = null;
                
                DefaultFhClient client = new DefaultFhClient(Constants.MOSURL,
                        null, null, "json", false);
                
                Message mes = new Message();
                try
                {
                    FriendInfo friendinfo = new FriendInfo();
                    friendinfo.accloginid = accloginid;
                    friendinfo.friendid = friendid;
                    friendinfo.typeid= typeid;
                    friendinfo.reqmsg = reqmsg;
                    friendinfo.reqimaccount = imaccount;
                    AddorDelFriendtypeRequest request = new AddorDelFriendtypeRequest(friendinfo,flag);
                    request.put("username", username);
                    AddorDelFriendtypeResponse response = client
                            .execute(request);
                    
                    if (response != null)
                    {
                        String code = response.getCode();
                        if ("1".equalsIgnoreCase(code))
                        {
                            isOK = true;
                            // Without a friendinfo in the response, neither the id fill-in nor the
                            // timestamp preference update takes place.
                            if(response.friendinfo != null)
                            {
                                // For flag "0", gaps are filled from each side: an empty server
                                // typeid takes the requested typeid, and an empty local friendid
                                // takes the server's friendid, so the object posted to the handler
                                // carries the server-assigned id.
                                if("0".equals(flag))
                                {
                                    if(TextUtils.isEmpty(response.friendinfo.typeid))
                                        response.friendinfo.typeid = typeid;
                                    if(TextUtils.isEmpty(friendinfo.friendid))
                                        friendinfo.friendid = response.friendinfo.friendid;
                                }
                                //添加修改好友时间戳
                                ActivityUtil.setPreference(mContext, "friendmaxtimestamp", response.friendinfo.modifiedtime+"", false);
                            }
                            // The deletion is keyed on the friendid passed in by the caller, and
                            // deleteIMFriendInfo also notifies observers with code 3.
                            if("2".equals(flag))
                            {
                                List<FriendInfo> list = new ArrayList<FriendInfo>();
                                list.add(friendinfo);
                                deleteIMFriendInfo(list);
                            }
                            
                            // This is the locally built object, which has the request fields plus
                            // any friendid copied from the server above.
                            mes.obj = friendinfo;
                        }
                        else
                        {
                            isOK = false;
                            error = response.getMessage();
                            if (error == null || error.trim().length() == 0)
                                error = response.getMsg();
                            // This obj is overwritten with the same error string when the failure
                            // message is sent below.
                            mes.obj = error;
                        }
                    }
                    else
                    {
                        isOK = false;
                    }
                }
                catch (Exception e)
                {
                    isOK = false;
                    error = e.getMessage();
                    if (e instanceof ApiException)
                    {
                        error = ((ApiException) e).getErrMsg();
                    }
                }

                if (notifyMe != null)
                {
                    if (isOK)
                    {
                       mes.what = 1099;
                       notifyMe.sendMessage(mes);
                    }
                    else
                    {
                       mes.what = 1100;
                       mes.obj = error;
                       notifyMe.sendMessage(mes);
                    }
                }
            }
        }.start();
    }
    
    /**
     * Reports the user's answer to a pending request. The reply code decides the local effect: "1"
     * updates the friend_undeal row, and for flag "1" also writes a friend_friend row; "2" and "3"
     * delete the pending row. Flag "1" with reply code "2" is reported as success; every other
     * reply code and flag pair fails. Success posts 1101 with friendinfo and failure posts 1102
     * with the error text.
     */
    public static void accorRejectFriend(final Handler notifyMe,
            final String username, final String reqloginid, final String friendid,
            final String typeid, final String reqmsg, final String flag)
    {
        new Thread()
        {
            @Override
            public void run()
            {
                boolean isOK = false;
                String error = null;
                
                DefaultFhClient client = new DefaultFhClient(Constants.MOSURL,
                        null, null, "json", false);
                
                Message mes = new Message();
                try
                {
                    FriendInfo friendinfo = new FriendInfo();
                    friendinfo.reqloginid = reqloginid;
                    friendinfo.friendid = friendid;
                    friendinfo.typeid= typeid;
                    friendinfo.reqmsg = reqmsg;
                    AccorRejectFriendtypeRequest request = new AccorRejectFriendtypeRequest(friendinfo,flag);
                    request.put("username", username);
                    AccorRejectFriendtypeResponse response = client
                            .execute(request);
                    
                    if (response != null)
                    {
                        String code = response.getCode();
                        if ("1".equalsIgnoreCase(code))
                        {
                            isOK = true;
                            List<FriendInfo> list = new ArrayList<FriendInfo>();
                            if("1".equals(flag))
                            {
                                // The row is marked handled with isdeal "1". An empty typeid falls
                                // back to username, the same default-group convention that
                                // handleFriendType uses when it deletes a group.
                                friendinfo.isdeal ="1";
                                if(TextUtils.isEmpty(friendinfo.typeid))
                                    friendinfo.typeid = username;
                                // The server's modifiedtime is stored with the row, so
                                // getFriendMaxTimestamp will see it on the next incremental fetch.
                                friendinfo.modifiedtime = response.modifiedtime;
                                list.add(friendinfo);
                                // The update is matched on friendid, so only a pending row stored
                                // under the friendid passed in is changed. accloginid is written
                                // as given, and this object never sets it.
                                updateIMUndealFriendInfo(list);
                                // In online data mode the stored pending row replaces friendinfo
                                // in the list, so the friend_friend row gets the requester details
                                // saved there. The stored reqimaccount is also copied back into
                                // the object posted to the handler. When no pending row exists
                                // for reqloginid, friendinfo itself is written instead.
                                FriendInfo friendinfos = GlobalConfig.mdatatypeisonline ? queryIMUndealFriendInfo(reqloginid) : null;
                                if(friendinfos != null)
                                {
                                    // At this point the list holds only friendinfo, so after the
                                    // swap it holds only the stored pending row, now carrying the
                                    // new friendid, typeid and modifiedtime.
                                    list.remove(friendinfo);
                                    friendinfos.friendid = friendinfo.friendid;
                                    friendinfos.typeid = friendinfo.typeid;
                                    friendinfos.modifiedtime = friendinfo.modifiedtime;
                                    friendinfo.reqimaccount = friendinfos.reqimaccount;
                                    list.add(friendinfos);
                                }
                                // friend_friend is written with replace keyed on friendid.
                                // Optional columns that are empty are left out, so on replace they
                                // fall back to null, and onlinestatus falls back to its default of
                                // 1.
                                insertIMdealFriendInfo(list);
                            }
                            else if("3".equals(flag))
                            {
                                // The row is marked isdeal "3". Clearing reqmsg means
                                // updateIMUndealFriendInfo leaves out the remark column, so the
                                // stored request message is kept rather than erased.
                                friendinfo.isdeal ="3";
                                if(TextUtils.isEmpty(friendinfo.typeid))
                                    friendinfo.typeid = username;
                                friendinfo.modifiedtime = response.modifiedtime;
                                friendinfo.reqmsg = null;
                                list.add(friendinfo);
                                updateIMUndealFriendInfo(list);
                            }
                            // For flag "1" the posted object can carry the stored reqimaccount
                            // copied above; for any flag other than "1" or "3" nothing is written
                            // locally, but success is still reported.
                            mes.obj = friendinfo;
                        }
                        else if("2".equalsIgnoreCase(code))
                        {
                            // Reply code "2" always deletes the local pending row, and flag
                            // decides whether that is reported as success or failure.
                            List<FriendInfo> list = new ArrayList<FriendInfo>();
                            friendinfo.isdeal ="1";
                            if("1".equals(flag))
                            {
                                isOK = true;
                                friendinfo.isdeal ="1";
                                if(TextUtils.isEmpty(friendinfo.typeid))
                                    friendinfo.typeid = username;
                                list.add(friendinfo);
                                deleteIMUndealFriendInfo(list);
                                // These ids are cleared only after deleteIMUndealFriendInfo has
                                // used friendid as its key; clearing them earlier would make the
                                // delete match nothing. The receiver then gets an object without
                                // friendid or typeid.
                                friendinfo.friendid = null;
                                friendinfo.typeid = null;
                                mes.obj = friendinfo;
                            }
                            else
                            {
                                // Any flag other than "1" under reply code "2" also removes the
                                // pending row but reports a failure with the server's message.
                                list.add(friendinfo);
                                deleteIMUndealFriendInfo(list);
                                isOK = false;
                                error = response.getMessage();
                                if (error == null || error.trim().length() == 0)
                                    error = response.getMsg();
                            }
                        }
                        else if("3".equalsIgnoreCase(code))
                        {
                            // Reply code "3" drops the pending request locally and reports a
                            // failure with the server's message.
                            List<FriendInfo> list = new ArrayList<FriendInfo>();
                            list.add(friendinfo);
                            deleteIMUndealFriendInfo(list);
                            isOK = false;
                            error = response.getMessage();
                            if (error == null || error.trim().length() == 0)
                                error = response.getMsg();
                        }
                        else
                        {
                            isOK = false;
                            error = response.getMessage();
                            if (error == null || error.trim().length() == 0)
                                error = response.getMsg();
                        }
                    }
                    else
                    {
                        isOK = false;
                    }
                }
                catch (Exception e)
                {
                    isOK = false;
                    error = e.getMessage();
                    if (e instanceof ApiException)
                    {
                        error = ((ApiException) e).getErrMsg();
                    }
                }

                if (notifyMe != null)
                {
                    if (isOK)
                    {
                       mes.what = 1101;
                       notifyMe.sendMessage(mes);
                    }
                    else
                    {
                       mes.what = 1102;
                       mes.obj = error;
                       notifyMe.sendMessage(mes);
                    }
                }
            }
        }.start();
    }
    
    /**
     * Moves a friend to another group on the server and, on success, locally through
     * changetypeofFriend. Success posts 1103 with the requested typeid as obj; failure posts 1104
     * with the error text.
     */
    public static void changetypeFriend(final Handler notifyMe,
            final String username, final String friendid, final String typeid,
            final String oldtypeid)
    {
        new Thread()
        {
            @Override
            public void run()
            {
                boolean isOK = false;
                String error = null;
                
                DefaultFhClient client = new DefaultFhClient(Constants.MOSURL,
                        null, null, "json", false);
                
                Message mes = new Message();
                try
                {
                    ChangetypeFriendRequest request = new ChangetypeFriendRequest();
                    request.put("username", username);
                    request.put("friendid", friendid);
                    request.put("typeid", typeid);
                    request.put("oldtypeid", oldtypeid);
                    ChangetypeFriendResponse response = client
                            .execute(request);
                    
                    if (response != null)
                    {
                        String code = response.getCode();
                        if ("1".equalsIgnoreCase(code))
                        {
                            isOK = true;
                            // Observers hear of the change only when changetypeofFriend returns
                            // true, and that value reflects only whether the database opened, not
                            // whether the update matched a row.
                            if(changetypeofFriend(friendid,typeid))
                                MemberHelper.getInstance(mContext).notifyObservers(3);
                        }
                        else
                        {
                            isOK = false;
                            error = response.getMessage();
                            if (error == null || error.trim().length() == 0)
                                error = response.getMsg();
                        }
                    }
                    else
                    {
                        isOK = false;
                    }
                }
                catch (Exception e)
                {
                    isOK = false;
                    error = e.getMessage();
                    if (e instanceof ApiException)
                    {
                        error = ((ApiException) e).getErrMsg();
                    }
                }

                if (notifyMe != null)
                {
                    if (isOK)
                    {
                       mes.what = 1103;
                       // obj is the typeid the caller asked for, not a value read back from the
                       // server.
                       mes.obj = typeid;
                       notifyMe.sendMessage(mes);
                    }
                    else
                    {
                       mes.what = 1104;
                       mes.obj = error;
                       notifyMe.sendMessage(mes);
                    }
                }
            }
        }.start();
    }
    
    /**
     * Replaces the whole friend_group table inside one transaction. A null or empty list still
     * clears the table and commits, but observers are not notified. Entries with an empty typeid
     * are skipped. Returns false if open fails, any replace returns -1, or an exception is thrown.
     */
    protected static boolean savetypeinfos( List<TypeInfo> allDatas)
    {
        boolean results = true;
        
        // Every helper here uses the same database instance, keyed by GlobalConfig.dbkey, and
        // opens the same file under MemberHelper's database path.
        BasicDataBase mGroupDataBase = BasicDataBase.getInstance(mContext, GlobalConfig.dbkey);
        
        // The open result is folded into results, but the method carries on regardless, so a
        // failed open shows up only in the return value.
        results &= mGroupDataBase.open(GlobalConfig.mDataFileName, true, MemberHelper.getInstance(mContext).getDBPath());
        
        // sequ is the column queryIMTypeInfos sorts groups by, in ascending order.
        String sql = "CREATE TABLE if not exists " + "friend_group" + 
                " ( " + "typeid" + "  TEXT PRIMARY KEY," + "typename"
                + "  TEXT, " + "deletable" + "  TEXT," + "sequ"
                + "  INTEGER" + " )";
        mGroupDataBase.executeUpdate(sql);
        
        // onlinestatus defaults to 1. queryIMTypeInfos counts rows with 1 as online, and
        // updataOnlineStatus writes "1" for online and "2" for offline.
        sql = "CREATE TABLE if not exists " + "friend_friend" + " (" +
        		"friendid TEXT PRIMARY KEY," +
                "reqloginid TEXT," +
                "reqmemberid TEXT," +
                "reqname TEXT," +
                "reqjianpin TEXT," +
                "reqphoto TEXT," +
                "reqimaccount TEXT," +
                "accloginid TEXT,"+
                "typeid TEXT," +
                "modifiedtime INTEGER," +
                "onlinestatus INTEGER DEFAULT 1" +
                ")";
        mGroupDataBase.executeUpdate(sql);

        // Under Android SQLite transaction rules, the delete and all inserts commit together only
        // if setTransactionSuccessful is reached; otherwise endTransaction in finally rolls
        // everything back, leaving the old groups in place.
        mGroupDataBase.mDataBase.beginTransaction();
        try
        {
            // A null where clause deletes every row, which is what makes this a full replacement
            // rather than a merge.
            mGroupDataBase.mDataBase.delete("friend_group",null,null);
            if (allDatas == null || allDatas.size() == 0)
            {
                Log.debugMessagePush("ContactsMemberHelper.optionTypeinfosData(): No Typeinfo is returned!");
            }
            else
            {
                for (TypeInfo typeinfo : allDatas)
                {
                    if(TextUtils.isEmpty(typeinfo.typeid))
                        continue;
                    ContentValues values = new ContentValues();
                    values.put("typeid", typeinfo.typeid);
                    values.put("typename", typeinfo.typename);
                    values.put("deletable",typeinfo.deletable);
                    values.put("sequ", typeinfo.sequ);
                    // replace returns -1 on error; the &= keeps results false once any row fails,
                    // while the loop still tries the remaining rows.
                    results &=  -1 != (mGroupDataBase.mDataBase.replace("friend_group", null, values));
                }
                Log.debugMessagePush("ContactsMemberHelper" + 
                		".savetypeinfos(): Total typeinfos count is " + 
                		allDatas.size());
                
                // Code 2 is sent only after a non-empty save; the incremental helpers elsewhere
                // use code 3. It fires before the transaction is committed.
                MemberHelper.getInstance(mContext).notifyObservers(2);
            }
            
            mGroupDataBase.mDataBase.setTransactionSuccessful();
        }
        catch (Exception ex)
        {
            results = false;
            Log.debugMessagePush("ContactsMemberHelper.savetypeinfos(): " + ex.getMessage());
        }
        finally
        {
            mGroupDataBase.mDataBase.endTransaction();
        }
        return results;
    }
    
    /**
     * Writes single group changes: type 1 replaces rows and type 2 updates existing rows by
     * typeid. Any other type writes nothing but still commits and notifies. A null or empty list
     * returns false without opening the database.
     */
    protected static boolean updatatypeinfos( List<TypeInfo> allDatas,int type)
    {
        boolean results = true;
        if (allDatas == null || allDatas.size() == 0)
        {
            results  = false;
            Log.debugMessagePush("ContactsMemberHelper.updatatypeinfos(): No Typeinfo is returned!");
        }
        else
        {
            BasicDataBase mGroupDataBase = BasicDataBase.getInstance(mContext, GlobalConfig.dbkey);
            
            results &= mGroupDataBase.open(GlobalConfig.mDataFileName, true, MemberHelper.getInstance(mContext).getDBPath());
            
            String sql = "CREATE TABLE if not exists " + "friend_group" + 
                    " ( " + "typeid" + "  TEXT PRIMARY KEY," + "typename"
                    + "  TEXT, " + "deletable" + "  TEXT," + "sequ"
                    + "  INTEGER" + " )";
            mGroupDataBase.executeUpdate(sql);
            
            sql = "CREATE TABLE if not exists " + "friend_friend" + " (" +
            		"friendid TEXT PRIMARY KEY," +
                    "reqloginid TEXT," +
                    "reqmemberid TEXT," +
                    "reqname TEXT," +
                    "reqjianpin TEXT," +
                    "reqphoto TEXT," +
                    "reqimaccount TEXT," +
                    "accloginid TEXT,"+
                    "typeid TEXT," +
                    "modifiedtime INTEGER," +
                    "onlinestatus INTEGER DEFAULT 1" +
                    ")";
            mGroupDataBase.executeUpdate(sql);

            mGroupDataBase.mDataBase.beginTransaction();
            try
            {
                for (TypeInfo typeinfo : allDatas)
                {
                    if(TextUtils.isEmpty(typeinfo.typeid))
                        continue;
                    ContentValues values = new ContentValues();
                    values.put("typeid", typeinfo.typeid);
                    values.put("typename", typeinfo.typename);
                    values.put("deletable",typeinfo.deletable);
                    // A sequ of -1 or less leaves the column out. On update this keeps the stored
                    // order; for example, a rename with sequ -1 changes only typename and
                    // deletable. On replace the omitted sequ becomes null.
                    if(typeinfo.sequ > -1)
                        values.put("sequ", typeinfo.sequ);
                    if(type == 2)
                    {
                        String[] args = { typeinfo.typeid };
                        // update returns the number of affected rows, so a typeid that is not
                        // stored locally gives 0, which still counts as success because only -1 is
                        // treated as failure.
                        results &=  -1 != (mGroupDataBase.mDataBase.update("friend_group", values, "typeid=?", args));
                    }
                    else if(type == 1)
                    {
                        results &=  -1 != (mGroupDataBase.mDataBase.replace("friend_group", null, values));
                    }
                }
                Log.debugMessagePush("ContactsMemberHelper" + 
                        ".updatatypeinfos(): Total typeinfos count is " + allDatas.size());
                mGroupDataBase.mDataBase.setTransactionSuccessful();
                // Observers are notified after the transaction is marked successful but before
                // endTransaction commits it.
                MemberHelper.getInstance(mContext).notifyObservers(3);
            }
            catch (Exception ex)
            {
                results = false;
                Log.debugMessagePush("ContactsMemberHelper.updatatypeinfos(): " + ex.getMessage());
            }
            finally
            {
                mGroupDataBase.mDataBase.endTransaction();
            }
        }
        return results;
    }
    
    /**
     * For each group in the list, its friends are first moved to defaulttype and then the group
     * row is deleted, all in one transaction. Null entries are skipped. A null or empty list
     * returns false. Only the reassignment is left out of the returned flag.
     */
    public static boolean deletetypeinfos(List<TypeInfo> allDatas, String defaulttype)
    {
        boolean results = true;
        if (allDatas == null || allDatas.size() == 0)
        {
            results = false;
            Log.debugMessagePush("MemberHelper.deletetypeinfos(): No data is returned!");
        }
        else 
        {
            BasicDataBase mGroupDataBase = BasicDataBase.getInstance(mContext, GlobalConfig.dbkey);
            
            results &= mGroupDataBase.open(GlobalConfig.mDataFileName, true, MemberHelper.getInstance(mContext).getDBPath());
            
            String sql = "CREATE TABLE if not exists " + "friend_group" + 
                    " ( " + "typeid" + "  TEXT PRIMARY KEY," + "typename"
                    + "  TEXT, " + "deletable" + "  TEXT," + "sequ"
                    + "  INTEGER" + " )";
            mGroupDataBase.executeUpdate(sql);

            mGroupDataBase.mDataBase.beginTransaction();
            try
            {
                if (allDatas != null)
                {
                    for (TypeInfo typeinfo : allDatas)
                    {
                        if(typeinfo == null)
                            continue;
                        // Reassigning before deleting means no friend_friend row is left pointing
                        // at the removed typeid; if a later step throws, the rollback undoes both
                        // the reassignment and the deletion.
                        sql = "update " + "friend_friend" + "  set typeid=? where typeid=?";
                        mGroupDataBase.executeUpdate(sql, new String[]{defaulttype,typeinfo.typeid});
                        results &=  -1 != (mGroupDataBase.mDataBase.delete("friend_group", "typeid=?", new String[]{typeinfo.typeid}));
                    }
                    Log.debugMessagePush("ContactsMemberHelper" + 
                            ".deletetypeinfos(): Total typeinfo count is " + allDatas.size());
                }
                mGroupDataBase.mDataBase.setTransactionSuccessful();
                MemberHelper.getInstance(mContext).notifyObservers(3);
            }
            catch (Exception ex)
            {
                results = false;
                Log.debugMessagePush("ContactsMemberHelper.deletetypeinfos(): " + ex.getMessage());
            }
            finally
            {
                mGroupDataBase.mDataBase.endTransaction();
            }
        }
        return results;
    }
    
    /**
     * Merges an incremental friend response in one transaction. new_list becomes friend_friend
     * rows, and their pending rows are marked handled. delete_list rows are removed from both
     * tables. undeallist rows are rewritten with isdeal "0". Any locally pending request absent
     * from undeallist is marked "3". The server timestamp is saved only once this work has been
     * marked successful.
     */
    protected static boolean updatafriendsdata(GetMyFriendResponse response,String username)
    {
        boolean results = true;
        // If all three lists are null, the database is not touched and false is returned; an empty
        // but non-null list still goes through the full merge.
        if (response == null || (response.new_list == null && response.delete_list == null && response.undeallist == null))
        {
            results = false;
            Log.debugMessagePush("ContactsMemberHelper.updatafriendsdata(): No friends is returned!");
        }
        else
        {
            BasicDataBase mGroupDataBase = BasicDataBase.getInstance(mContext, GlobalConfig.dbkey);
            
            results &= mGroupDataBase.open(GlobalConfig.mDataFileName, true, MemberHelper.getInstance(mContext).getDBPath());
            
            String sql = "CREATE TABLE if not exists " + "friend_group" + 
                    " ( " + "typeid" + "  TEXT PRIMARY KEY," + "typename"
                    + "  TEXT, " + "deletable" + "  TEXT," + "sequ"
                    + "  INTEGER" + " )";
            mGroupDataBase.executeUpdate(sql);
            
            sql = "CREATE TABLE if not exists " + "friend_friend" + " (" +
            		"friendid TEXT PRIMARY KEY," +
                    "reqloginid TEXT," +
                    "reqmemberid TEXT," +
                    "reqname TEXT," +
                    "reqjianpin TEXT," +
                    "reqphoto TEXT," +
                    "reqimaccount TEXT," +
                    "accloginid TEXT,"+
                    "typeid TEXT," +
                    "modifiedtime INTEGER," +
                    "onlinestatus INTEGER DEFAULT 1" +
                    ")";
            mGroupDataBase.executeUpdate(sql);
            
            // isdeal is stored as text. This class writes "0" for pending and "1" for handled, and
            // "3" as set by this merge and by accorRejectFriend's flag "3".
            sql = "CREATE TABLE if not exists " + "friend_undeal" + 
                    "(accloginid TEXT ," +
                    "friendid TEXT PRIMARY KEY , "+
                    "reqloginid TEXT, "+
                    "reqmemberid TEXT," +
                    "reqname TEXT," +
                    "reqjianpin TEXT," +
                    "reqphoto TEXT," +
                    "reqimaccount TEXT,"+
                    "isdeal TEXT, " +
                    "remark TEXT)";
            mGroupDataBase.executeUpdate(sql);

            mGroupDataBase.mDataBase.beginTransaction();
            try
            {
                //新增的好友
                if (response.new_list != null)
                {
                    // Entries without a friendid are skipped, because friendid is the primary key
                    // of both tables.
                    for (FriendInfo friendfo : response.new_list)
                    {
                        if(TextUtils.isEmpty(friendfo.friendid))
                            continue;
                        ContentValues values = new ContentValues();
                        values.put("typeid",friendfo.typeid);
                        values.put("friendid",friendfo.friendid);
                        // The req* columns always describe the other person. Example: with
                        // username "bob", an entry whose reqloginid is "Bob" and accloginid is
                        // "carol" stores "carol" as reqloginid, with carol's member id, name,
                        // photo and IM account, while accloginid is set to "bob". The same test
                        // picks each of these columns.
                        values.put("reqloginid",username.equalsIgnoreCase(friendfo.reqloginid)?friendfo.accloginid:friendfo.reqloginid);
                        values.put("reqmemberid",username.equalsIgnoreCase(friendfo.reqloginid)?friendfo.accmemberid:friendfo.reqmemberid);
                        values.put("reqname", username.equalsIgnoreCase(friendfo.reqloginid)?friendfo.accname:friendfo.reqname);
                        values.put("reqjianpin", username.equalsIgnoreCase(friendfo.reqloginid)?friendfo.accjianpin:friendfo.reqjianpin);
                        values.put("reqphoto", username.equalsIgnoreCase(friendfo.reqloginid)?friendfo.accphoto:friendfo.reqphoto);
                        values.put("reqimaccount", username.equalsIgnoreCase(friendfo.reqloginid)?friendfo.accimaccount:friendfo.reqimaccount);
                        values.put("accloginid", username);
                        values.put("modifiedtime", friendfo.modifiedtime);
                        // The old row is removed first, so a re-added friend gets a fresh row in
                        // which the unlisted onlinestatus falls back to its default of 1.
                        mGroupDataBase.mDataBase.delete("friend_friend", "friendid=?", new String[]{friendfo.friendid});
                        results &=  -1 != (mGroupDataBase.mDataBase.replace("friend_friend", null, values));
                        ContentValues valuesundeal = new ContentValues();
                        valuesundeal.put("isdeal","1");
                        valuesundeal.put("friendid",friendfo.friendid);
                        // The matching pending row, if any, is marked handled; when none exists,
                        // zero rows are updated, which is not counted as failure.
                        results &=  -1 != (mGroupDataBase.mDataBase.update("friend_undeal",valuesundeal, "friendid=?",new String[]{friendfo.friendid}));
                        Log.d("updatafriendsdata 3 = "+friendfo.reqname+"--"+results);
                    }
                    Log.debugMessagePush("ContactsMemberHelper.updatafriendsdata(): Total FriendInfos add count is " + response.new_list.size());
                }
                //删除的好友
                if (response.delete_list != null)
                {
                    for (FriendInfo friendfo : response.delete_list)
                    {
                        if(TextUtils.isEmpty(friendfo.friendid))
                            continue;
                        // The friend_undeal delete's return value is only logged, so a failure
                        // there does not affect results.
                        sql = "delete from " + "friend_friend" + " where friendid=?";
                        mGroupDataBase.executeUpdate(sql, new String[]{friendfo.friendid});
                        sql = "delete from " + "friend_undeal" + " where friendid=?";
                        Log.d("updatafriendsdata 2 = "+friendfo.reqname+"--"+mGroupDataBase.executeUpdate(sql, new String[]{friendfo.friendid}));
                    }
                    Log.debugMessagePush("ContactsMemberHelper.updatafriendsdata(): Total FriendInfos delete count is " + response.delete_list.size());
                }
                
                // Any pending row whose friendid already has a friendship, from this sync or an
                // earlier one, is marked handled before pending rows are collected.
                sql = "update " + "friend_undeal" + " set isdeal='1'  where friendid in( select friendid from "+"friend_friend"+")";
                mGroupDataBase.executeUpdate(sql);
                //查询当前未处理的
                sql = " SELECT friendid FROM "+"friend_undeal"+" where isdeal='0' ";
                // Like every query in this class, row 0 of the result is skipped and data is read
                // from index 1, so a size of 2 or more means at least one pending friendid.
                ArrayList<String[]> undealresults = mGroupDataBase.executeQuery(sql);
                // Holds the friendids that were pending locally before this sync; ids still
                // pending on the server are removed from it as undeallist is processed.
                ArrayList<String> ulist = new ArrayList<String>();
                if (undealresults != null && undealresults.size() >= 2)
                {
                    int size = undealresults.size();
                    for (int i = 1; i < size; i++)
                    {
                        ulist.add(undealresults.get(i)[0]);
                    }
                }
                //未处理的好友
                if (response.undeallist != null)
                {
                    for (FriendInfo friendfo : response.undeallist)
                    {
                        
                        if(TextUtils.isEmpty(friendfo.friendid))
                            continue;
                        // Removal uses String equality on friendid; an id that was not pending
                        // locally is simply rewritten below.
                        if(ulist != null && ulist.contains(friendfo.friendid))
                            ulist.remove(friendfo.friendid);
                        ContentValues values = new ContentValues();
                        values.put("isdeal","0");
                        values.put("friendid",friendfo.friendid);
                        // The other-person columns are chosen with the same username test as
                        // new_list, but accloginid keeps the server value instead of the current
                        // user.
                        values.put("reqloginid",username.equalsIgnoreCase(friendfo.reqloginid)?friendfo.accloginid:friendfo.reqloginid);
                        values.put("reqmemberid",username.equalsIgnoreCase(friendfo.reqloginid)?friendfo.accmemberid:friendfo.reqmemberid);
                        values.put("reqname", username.equalsIgnoreCase(friendfo.reqloginid)?friendfo.accname:friendfo.reqname);
                        values.put("reqjianpin", username.equalsIgnoreCase(friendfo.reqloginid)?friendfo.accjianpin:friendfo.reqjianpin);
                        values.put("reqphoto", username.equalsIgnoreCase(friendfo.reqloginid)?friendfo.accphoto:friendfo.reqphoto);
                        values.put("reqimaccount", username.equalsIgnoreCase(friendfo.reqloginid)?friendfo.accimaccount:friendfo.reqimaccount);
                        values.put("accloginid", friendfo.accloginid);
                        values.put("remark",friendfo.reqmsg);
                        // Without deleting first, insert would hit the friendid primary key and
                        // return -1, which would make results false.
                        mGroupDataBase.mDataBase.delete("friend_undeal", "friendid=?", new String[]{friendfo.friendid});
                        results &=  -1 != (mGroupDataBase.mDataBase.insert("friend_undeal", null, values)); 
                        Log.d("updatafriendsdata 1 = "+friendfo.reqname+"--"+results);
                        
                    }
                    Log.debugMessagePush("ContactsMemberHelper.updatafriendsdata(): Total FriendInfos undeallist count is " + response.undeallist.size());
                }
                // Whatever is left was pending locally but is no longer pending on the server.
                // Example: local pending {f1, f2, f3} and server undeallist {f2} leave {f1, f3},
                // and both are marked isdeal '3'.
                if (ulist != null && ulist.size()>0)
                {
                    // one bound placeholder per remaining friendid
                    String ins = "";
                    // For three ids this builds "?,?,?": a comma follows each placeholder except
                    // the last.
                    for (int i = 0; i < ulist.size(); i++)
                    {
                        ins += "?";
                        if(i<ulist.size()-1)
                            ins += ",";
                    }
                    sql = "update " + "friend_undeal" + " set isdeal='3'  where friendid in("+ins+" )";
                    // The ids are bound in list order, matching the placeholders built above one
                    // for one.
                    mGroupDataBase.executeUpdate(sql, ulist.toArray(new String[0]));
                }
                
                // Observers are told of the change before the transaction is committed in finally.
                MemberHelper.getInstance(mContext).notifyObservers(3);
                mGroupDataBase.mDataBase.setTransactionSuccessful();
                // The server's timestamp is saved after the data is marked successful; if anything
                // above throws, this line is skipped and the rollback also leaves the old
                // preference in place.
                ActivityUtil.setPreference(mContext, "friendmaxtimestamp", response.timestamp, false);
            }
            catch (Exception ex)
            {
                results = false;
                Log.debugMessagePush("ContactsMemberHelper.savetypeinfos(): " + ex.getMessage());
            }
            finally
            {
                mGroupDataBase.mDataBase.endTransaction();
            }
        }
        return results;
    }
    
    //更新好友在线状态
    public  static  boolean updataOnlineStatus(HashMap<String, Boolean> onlineStatusMap)
    {
        // Each map key is an IM account and each value says whether that account is online; the
        // flag is written to friend_friend.onlinestatus as "1" or "2". A null or empty map returns
        // false without opening the database.
        boolean results = true;
        if (onlineStatusMap == null || onlineStatusMap.isEmpty())
        {
            results = false;
        }
        else
        {
            BasicDataBase mGroupDataBase = BasicDataBase.getInstance(mContext, GlobalConfig.dbkey);
            
            results &= mGroupDataBase.open(GlobalConfig.mDataFileName, true, MemberHelper.getInstance(mContext).getDBPath());
            
            String sql = "CREATE TABLE if not exists " + "friend_group" + 
                    " ( " + "typeid" + "  TEXT PRIMARY KEY," + "typename"
                    + "  TEXT, " + "deletable" + "  TEXT," + "sequ"
                    + "  INTEGER" + " )";
            mGroupDataBase.executeUpdate(sql);
            
            sql = "CREATE TABLE if not exists " + "friend_friend" + " (" +
            		"friendid TEXT PRIMARY KEY," +
                    "reqloginid TEXT," +
                    "reqmemberid TEXT," +
                    "reqname TEXT," +
                    "reqjianpin TEXT," +
                    "reqphoto TEXT," +
                    "reqimaccount TEXT," +
                    "accloginid TEXT,"+
                    "typeid TEXT," +
                    "modifiedtime INTEGER," +
                    "onlinestatus INTEGER DEFAULT 1" +
                    ")";
            mGroupDataBase.executeUpdate(sql);
            
            sql = "CREATE TABLE if not exists " + "friend_undeal" + 
                    "(accloginid TEXT ," +
                    "friendid TEXT PRIMARY KEY , "+
                    "reqloginid TEXT, "+
                    "reqmemberid TEXT," +
                    "reqname TEXT," +
                    "reqjianpin TEXT," +
                    "reqphoto TEXT," +
                    "reqimaccount TEXT,"+
                    "isdeal TEXT, " +
                    "remark TEXT)";
            mGroupDataBase.executeUpdate(sql);
            // Here beginTransaction is inside the try, and finally checks that mDataBase is not
            // null before calling endTransaction.
            try
            {
                mGroupDataBase.mDataBase.beginTransaction();
                Iterator<Map.Entry<String, Boolean>> iterator =onlineStatusMap.entrySet().iterator();
                while (iterator.hasNext()) 
                {
                    Map.Entry<String, Boolean> entry = iterator.next();
                    String imacct = entry.getKey(); 
                    String onlinestatus = "2";
                    // Unboxing a null map value throws, which sends the whole batch to the catch,
                    // returns false and rolls back every status written so far.
                    if(entry.getValue())
                    {
                        onlinestatus = "1";
                    }
                    sql = "update " + "friend_friend" + "  set onlinestatus=? where reqimaccount=?";
                    // In online data mode the row is found by reqimaccount. Otherwise the IM
                    // account is first translated into an org_member username, and the row is
                    // found by reqloginid.
                    if(!GlobalConfig.mdatatypeisonline)
                    {
                        // Many columns are selected, but only column 2, the username, is read from
                        // each row.
                        sql = " SELECT member_id,user_id,username,display_name,pinyin,pinyinnumber,jianpin ," +
                                "jianpinnumber ,nickname ,sex,birthday,photo,description,officename,idcard,mobile,othermobile," +
                                "telephonenumber,hometelephone,othertelephone,facsimiletelephonenumber,shortcode,ipphone,mail," +
                                "othermail,qq,streetaddress,postaladdress,postalcode,manager,title,sequ,open_flag,phone_open," +
                                "photo_open,active_flag, im_account,signature,employee_number,employee_type,create_time," +
                                "modified_time,undisturb, has_privilege, contactlevel, sub_accountid " +
                                " FROM " + "org_member" + " WHERE im_account=? " +
                                " ORDER BY sequ DESC, upper(pinyin) ";
                        ArrayList<String[]> memresults = mGroupDataBase.executeQuery(sql,new String[]{imacct});
                        if (memresults != null && memresults.size() > 1)
                        {
                            // When several members share the im_account, the last row wins:
                            // ordering is by sequ descending, then pinyin, so the lowest sequ is
                            // used. With no match, imacct keeps the IM account and is compared
                            // with reqloginid as it is.
                            for (int i = 1; i < memresults.size(); i++)
                            {
                                imacct = memresults.get(i)[2];
                            }
                        }
                        sql = "update " + "friend_friend" + "  set onlinestatus=? where reqloginid=?";
                    }
                    // The two bound values follow the placeholder order: status first, then the
                    // account or login id.
                    mGroupDataBase.executeUpdate(sql,new String[]{onlinestatus,imacct});
                    Log.debugMessagePush("ContactsMemberHelper.updataOnlineStatus(): sucess "+imacct+"="+onlinestatus);
                } 
                mGroupDataBase.mDataBase.setTransactionSuccessful();
            }
            catch (Exception ex)
            {
                results = false;
                Log.debugMessagePush("ContactsMemberHelper.updataOnlineStatus(): " + ex.getMessage());
            }
            finally 
            {
                if (mGroupDataBase.mDataBase != null)
                    mGroupDataBase.mDataBase.endTransaction();
            }            
        }
        return results;
    }
    
    /**
     * Returns each group with its total and online friend counts, sorted by sequ. If the database
     * file is missing it returns an empty list, and if an exception is thrown it returns null.
     */
    public static ArrayList<TypeInfo> queryIMTypeInfos()
    {
        ArrayList<TypeInfo> result = new ArrayList<TypeInfo>();
        
        // Returning early when the database file does not exist means open is never called for a
        // contacts database that has not been built yet.
        String DBFile = MemberHelper.getInstance(mContext).getDBPath() + GlobalConfig.mDataFileName;
        if(!new File(DBFile).exists())
            return result;
        try
        {
            BasicDataBase mGroupDataBase = BasicDataBase.getInstance(mContext, GlobalConfig.dbkey);
            mGroupDataBase.open(GlobalConfig.mDataFileName, true, MemberHelper.getInstance(mContext).getDBPath());
            // Both joins are left joins: a group with no friends gets no allcount, and because the
            // second join matches on friend.typeid, such a group also gets no onlinecount.
            // Example: a group with 3 friends, 2 of them with onlinestatus 1, yields allcount 3
            // and onlinecount 2.
            String sql ="SELECT type.typeid,type.typename,type.deletable,friend.allcount,friend2.onlinecount from\n " +
                    " "+"friend_group"+" as type left join ((select typeid,count(typeid) as allcount from "+"friend_friend"+" group by typeid)) as friend " +
                    " on  type.typeid=friend.typeid\n  " +
                    " left join  ((select typeid,count(typeid) as onlinecount from "+"friend_friend"+" where  onlinestatus=1 group by typeid)) as friend2\n" +
                    "   on  friend.typeid=friend2.typeid " +
                    " ORDER BY type.sequ asc";
            ArrayList<String[]> results = mGroupDataBase.executeQuery(sql);
            if (results != null && results.size() >= 2)
            {
                int size = results.size();
                for (int i = 1; i < size; i++)
                {
                    TypeInfo typeinfo = new TypeInfo();
                    typeinfo.typeid = results.get(i)[0];
                    typeinfo.typename = results.get(i)[1];
                    typeinfo.deletable = results.get(i)[2];
                    // Counts are parsed only when isNumeric accepts the column text; otherwise
                    // allcount and onlinecount keep the values FriendHelper never sets on a new
                    // TypeInfo.
                    if(StringUtils.isNumeric(results.get(i)[3]))
                        typeinfo.allcount = Integer.parseInt(results.get(i)[3]);
                    if(StringUtils.isNumeric(results.get(i)[4]))
                        typeinfo.onlinecount = Integer.parseInt(results.get(i)[4]);
                    result.add(typeinfo);
                }
            }
            
        }
        catch (Exception ex)
        {
            Log.debugMessagePush("ContactsMemberHelper.queryIMTypeInfos(): " + ex.getMessage());
            result = null;
        }
        return result;
    }
    
    /**
     * Lists the friends in one group, ordered by onlinestatus ascending so online (1) comes before
     * offline (2), then by reqjianpin. Returns null when the database file is missing and a
     * partial or empty list on error.
     */
    public static ArrayList<FriendInfo> queryIMFriendInfosByFriendType(String typeid)
    {
        String DBFile = MemberHelper.getInstance(mContext).getDBPath() + GlobalConfig.mDataFileName;
        if(!new File(DBFile).exists())
            return null;
        ArrayList<FriendInfo> result = new ArrayList<FriendInfo>();
        try
        {
            BasicDataBase mGroupDataBase = BasicDataBase.getInstance(mContext, GlobalConfig.dbkey);
            mGroupDataBase.open(GlobalConfig.mDataFileName, true, MemberHelper.getInstance(mContext).getDBPath());
            String sql =" SELECT " +
                    "friendid," +
                    "reqloginid," +
                    "accloginid ," +
                    "typeid," +
                    "modifiedtime," +
                    "reqmemberid," +
                    "reqname," +
                    "reqjianpin," +
                    "reqphoto," +
                    "reqimaccount,onlinestatus " +
                    " FROM "+"friend_friend"+" " +
                    " where typeid=? order by onlinestatus asc,reqjianpin";
            ArrayList<String[]> results = mGroupDataBase.executeQuery(sql,new String[]{typeid});
            if (results != null && results.size() >= 2)
            {
                int size = results.size();
                for (int i = 1; i < size; i++)
                {
                    FriendInfo typeinfo = new FriendInfo();
                    typeinfo.friendid = results.get(i)[0];
                    typeinfo.reqloginid = results.get(i)[1];
                    typeinfo.accloginid = results.get(i)[2];
                    typeinfo.typeid = results.get(i)[3];
                    // A null or non-numeric modifiedtime makes parseLong throw; the catch keeps
                    // the rows already added and drops the rest.
                    typeinfo.modifiedtime = Long.parseLong(results.get(i)[4]);
                    typeinfo.reqmemberid = results.get(i)[5];
                    typeinfo.reqname = results.get(i)[6];
                    typeinfo.reqjianpin = results.get(i)[7];
                    typeinfo.reqphoto = results.get(i)[8];
                    // A stored relative photo path is prefixed with Constants.PHOTOMOSURL, and
                    // "_min" is inserted before the last dot of the full string. Example:
                    // "a/p.jpg" becomes PHOTOMOSURL + "a/p_min.jpg". Paths already starting with
                    // "http" are left as they are.
                    if(!TextUtils.isEmpty(typeinfo.reqphoto) && !typeinfo.reqphoto.startsWith("http"))
                    {
                        typeinfo.reqphoto = Constants.PHOTOMOSURL + typeinfo.reqphoto;
                        typeinfo.reqphoto = typeinfo.reqphoto.substring(0, typeinfo.reqphoto.lastIndexOf("."))+"_min"+typeinfo.reqphoto.substring(typeinfo.reqphoto.lastIndexOf("."));
                    }
                    typeinfo.reqimaccount = results.get(i)[9];
                    // Column 10 is onlinestatus; only "1" counts as online, so the offline value
                    // "2" gives false.
                    if(results.get(i).length>10)
                    {
                        typeinfo.isonline = "1".equals(results.get(i)[10]);
                        Log.debugMessagePush(results.get(i)[1]+"  isonline "+typeinfo.isonline);
                    }
                    result.add(typeinfo);
                }
            }
        }
        catch (Exception ex)
        {
            Log.debugMessagePush("ContactsMemberHelper.queryIMTypeInfos(): " + ex.getMessage());
        }
        return result;
    }
    /**
     * Same mapping as the per-group query but over all groups. There is no file-existence check
     * here, and errors yield the rows collected so far.
     */
    public static ArrayList<FriendInfo> queryIMFriendInfos()
    {
        ArrayList<FriendInfo> result = new ArrayList<FriendInfo>();
        try
        {
            BasicDataBase mGroupDataBase = BasicDataBase.getInstance(mContext, GlobalConfig.dbkey);
            mGroupDataBase.open(GlobalConfig.mDataFileName, true, MemberHelper.getInstance(mContext).getDBPath());
            String sql =" SELECT " +
                    "friendid," +
                    "reqloginid," +
                    "accloginid ," +
                    "typeid," +
                    "modifiedtime," +
                    "reqmemberid," +
                    "reqname," +
                    "reqjianpin," +
                    "reqphoto," +
                    "reqimaccount,onlinestatus " +
                    " FROM "+"friend_friend"+" " +
                    "  order by onlinestatus asc,reqjianpin";
            ArrayList<String[]> results = mGroupDataBase.executeQuery(sql);
            if (results != null && results.size() >= 2)
            {
                int size = results.size();
                for (int i = 1; i < size; i++)
                {
                    FriendInfo typeinfo = new FriendInfo();
                    typeinfo.friendid = results.get(i)[0];
                    typeinfo.reqloginid = results.get(i)[1];
                    typeinfo.accloginid = results.get(i)[2];
                    typeinfo.typeid = results.get(i)[3];
                    typeinfo.modifiedtime = Long.parseLong(results.get(i)[4]);
                    typeinfo.reqmemberid = results.get(i)[5];
                    typeinfo.reqname = results.get(i)[6];
                    typeinfo.reqjianpin = results.get(i)[7];
                    typeinfo.reqphoto = results.get(i)[8];
                    if(!TextUtils.isEmpty(typeinfo.reqphoto) && !typeinfo.reqphoto.startsWith("http"))
                    {
                        typeinfo.reqphoto = Constants.PHOTOMOSURL + typeinfo.reqphoto;
                        typeinfo.reqphoto = typeinfo.reqphoto.substring(0, typeinfo.reqphoto.lastIndexOf("."))+"_min"+typeinfo.reqphoto.substring(typeinfo.reqphoto.lastIndexOf("."));
                    }
                    typeinfo.reqimaccount = results.get(i)[9];
                    if(results.get(i).length>10)
                    {
                        typeinfo.isonline = "1".equals(results.get(i)[10]);
                        Log.debugMessagePush(results.get(i)[1]+"  isonline "+typeinfo.isonline);
                    }
                    result.add(typeinfo);
                }
            }
            
        }
        catch (Exception ex)
        {
            Log.debugMessagePush("ContactsMemberHelper.queryIMTypeInfos(): " + ex.getMessage());
        }
        return result;
    }
    
    /**
     * Moves a friend to typeid by friendid. The returned value is the open result, so it stays
     * true even when no row matches the friendid.
     */
    public static boolean changetypeofFriend(String friendid,String typeid)
    {
        boolean results = true;
        BasicDataBase mGroupDataBase = BasicDataBase.getInstance(mContext, GlobalConfig.dbkey);
        
        results &= mGroupDataBase.open(GlobalConfig.mDataFileName, true, MemberHelper.getInstance(mContext).getDBPath());
        
        String sql = "CREATE TABLE if not exists " + "friend_friend" + " (" +
                "friendid TEXT PRIMARY KEY," +
                "reqloginid TEXT," +
                "reqmemberid TEXT," +
                "reqname TEXT," +
                "reqjianpin TEXT," +
                "reqphoto TEXT," +
                "reqimaccount TEXT," +
                "accloginid TEXT," +
                "typeid TEXT," +
                "modifiedtime INTEGER," +
                "onlinestatus INTEGER DEFAULT 1" +
                ")";
        mGroupDataBase.executeUpdate(sql);
        
        sql = "update " + "friend_friend" + "  set typeid = ? where friendid=?";
        mGroupDataBase.executeUpdate(sql, new String[]{typeid,friendid});
        return results;
    }
    
    
    /**
     * Looks up a friendship by the other person's login id. Returns null when the database file is
     * missing; otherwise it always returns an object, with all fields unset when no row matches,
     * and with the last row's values when several match.
     */
    public static FriendInfo queryIMFriendInfo(String username)
    {
        String DBFile = MemberHelper.getInstance(mContext).getDBPath() + GlobalConfig.mDataFileName;
        if(!new File(DBFile).exists())
            return null;
        FriendInfo typeinfo = new FriendInfo();
        try
        {
            BasicDataBase mGroupDataBase = BasicDataBase.getInstance(mContext, GlobalConfig.dbkey);
            mGroupDataBase.open(GlobalConfig.mDataFileName, true, MemberHelper.getInstance(mContext).getDBPath());
            String sql =" SELECT " +
                     "friendid," +
                     "reqloginid," +
                     "accloginid ," +
                     "typeid," +
                     "modifiedtime," +
                     "reqmemberid," +
                     "reqname," +
                     "reqjianpin," +
                     "reqphoto," +
                     "reqimaccount,onlinestatus " +
                     " FROM "+"friend_friend"+" " +
                     " where reqloginid=?";
            ArrayList<String[]> results = mGroupDataBase.executeQuery(sql,new String[]{username});
            if (results != null && results.size() >= 2)
            {
                int size = results.size();
                for (int i = 1; i < size; i++)
                {
                    typeinfo.friendid = results.get(i)[0];
                    typeinfo.reqloginid = results.get(i)[1];
                    typeinfo.accloginid = results.get(i)[2];
                    typeinfo.typeid = results.get(i)[3];
                    typeinfo.modifiedtime = Long.parseLong(results.get(i)[4]);
                    typeinfo.reqmemberid = results.get(i)[5];
                    typeinfo.reqname = results.get(i)[6];
                    typeinfo.reqjianpin = results.get(i)[7];
                    typeinfo.reqphoto = results.get(i)[8];
                    typeinfo.reqimaccount = results.get(i)[9];
                    if(!TextUtils.isEmpty(typeinfo.reqphoto) && !typeinfo.reqphoto.startsWith("http"))
                    {
                        typeinfo.reqphoto = Constants.PHOTOMOSURL + typeinfo.reqphoto;
                        typeinfo.reqphoto = typeinfo.reqphoto.substring(0, typeinfo.reqphoto.lastIndexOf("."))+"_min"+typeinfo.reqphoto.substring(typeinfo.reqphoto.lastIndexOf("."));
                    }
                    if(results.get(i).length>10)
                    {
                        typeinfo.isonline = "1".equals(results.get(i)[10]);
                        Log.debugMessagePush(results.get(i)[1]+"  isonline "+typeinfo.isonline);
                    }
                }
            }
            
        }
        catch (Exception ex)
        {
            Log.debugMessagePush("ContactsMemberHelper.queryIMFriendInfo(): " + ex.getMessage());
        }
        return typeinfo;
    }
    
    /**
     * Deletes friend_friend rows by friendid for each non-null entry in one transaction and
     * notifies observers with code 3. Individual delete results are not checked. A null or empty
     * list returns false.
     */
    public static boolean deleteIMFriendInfo(List<FriendInfo> allDatas)
    {
        boolean results = true;
        if (allDatas == null || allDatas.size() == 0)
        {
            results = false;
            Log.debugMessagePush("MemberHelper.deleteIMFriendInfo(): No data is returned!");
        }
        else 
        {
            BasicDataBase mGroupDataBase = BasicDataBase.getInstance(mContext, GlobalConfig.dbkey);
            
            results &= mGroupDataBase.open(GlobalConfig.mDataFileName, true, MemberHelper.getInstance(mContext).getDBPath());
            
            String sql = "CREATE TABLE if not exists " + "friend_friend" + " (" +
            		"friendid TEXT PRIMARY KEY," +
                    "reqloginid TEXT," +
                    "reqmemberid TEXT," +
                    "reqname TEXT," +
                    "reqjianpin TEXT," +
                    "reqphoto TEXT," +
                    "reqimaccount TEXT," +
                    "accloginid TEXT," +
                    "typeid TEXT," +
                    "modifiedtime INTEGER," +
                    "onlinestatus INTEGER DEFAULT 1" +
                    ")";
            mGroupDataBase.executeUpdate(sql);

            mGroupDataBase.mDataBase.beginTransaction();
            try
            {
                if (allDatas != null)
                {
                    for (FriendInfo friendfo : allDatas)
                    {
                        if(friendfo == null)
                            continue;
                        sql = "delete from " + "friend_friend" + 
                                " where friendid=?";
                        mGroupDataBase.executeUpdate(sql, new String[]{friendfo.friendid});
                    }
                    Log.debugMessagePush("ContactsMemberHelper" + 
                            ".deleteIMFriendInfo(): Total FriendInfo count is " + allDatas.size());
                }
                mGroupDataBase.mDataBase.setTransactionSuccessful();
                MemberHelper.getInstance(mContext).notifyObservers(3);
            }
            catch (Exception ex)
            {
                results = false;
                Log.debugMessagePush("ContactsMemberHelper.deleteIMFriendInfo(): " + ex.getMessage());
            }
            finally
            {
                mGroupDataBase.mDataBase.endTransaction();
            }
        }
        return results;
    }
    
    /**
     * Deletes friend_undeal rows by friendid in one transaction. A -1 from any delete makes the
     * result false, and observers are notified with code 3 before the commit.
     */
    public static boolean deleteIMUndealFriendInfo(List<FriendInfo> allDatas)
    {
        boolean results = true;
        if (allDatas == null || allDatas.size() == 0)
        {
            results = false;
            Log.debugMessagePush("MemberHelper.deleteIMUndealFriendInfo(): No data is returned!");
        }
        else 
        {
            BasicDataBase mGroupDataBase = BasicDataBase.getInstance(mContext, GlobalConfig.dbkey);
            
            results &= mGroupDataBase.open(GlobalConfig.mDataFileName, true, MemberHelper.getInstance(mContext).getDBPath());
            
            String sql = "CREATE TABLE if not exists " + "friend_undeal" + 
                    "(accloginid TEXT ," +
                    "friendid TEXT PRIMARY KEY , "+
                    "reqloginid TEXT, "+
                    "reqmemberid TEXT," +
                    "reqname TEXT," +
                    "reqjianpin TEXT," +
                    "reqphoto TEXT," +
                    "reqimaccount TEXT,"+
                    "isdeal TEXT, " +
                    "remark TEXT)";
            mGroupDataBase.executeUpdate(sql);

            mGroupDataBase.mDataBase.beginTransaction();
            try
            {
                if (allDatas != null)
                {
                    for (FriendInfo friendfo : allDatas)
                    {
                        if(friendfo == null)
                            continue;
                        results &=  -1 != (mGroupDataBase.mDataBase.delete("friend_undeal", "friendid=?", new String[]{friendfo.friendid}));
                        Log.d("deleteIMUndealFriendInfo = "+friendfo.reqname+"--"+results);
                    }
                    Log.debugMessagePush("ContactsMemberHelper" + 
                            ".deleteIMUndealFriendInfo(): Total FriendInfo count is " + allDatas.size());
                    
                    MemberHelper.getInstance(mContext).notifyObservers(3);
                }
                mGroupDataBase.mDataBase.setTransactionSuccessful();
            }
            catch (Exception ex)
            {
                results = false;
                Log.debugMessagePush("ContactsMemberHelper.deleteIMUndealFriendInfo(): " + ex.getMessage());
            }
            finally
            {
                mGroupDataBase.mDataBase.endTransaction();
            }
        }
        return results;
    }
    
    /**
     * Writes pending rows with replace keyed on friendid, so each stored row is replaced as a
     * whole. Because reqimaccount is never put, a replaced row loses any stored IM account, and
     * remark is kept only when reqmsg is non-empty.
     */
    public static boolean insertIMUndealFriendInfo(List<FriendInfo> allDatas)
    {
        boolean results = true;
        //如果联讯录数据未加载完，不忘未处理好友加入数据库
        String DBFile = MemberHelper.getInstance(mContext).getDBPath() + GlobalConfig.mDataFileName;
        if(!new File(DBFile).exists())
            return false;
        if (allDatas == null || allDatas.size() == 0)
        {
            results = false;
            Log.debugMessagePush("MemberHelper.insertIMUndealFriendInfo(): No data is returned!");
        }
        else 
        {
            BasicDataBase mGroupDataBase = BasicDataBase.getInstance(mContext, GlobalConfig.dbkey);
            
            results &= mGroupDataBase.open(GlobalConfig.mDataFileName, true, MemberHelper.getInstance(mContext).getDBPath());
            
            String sql = "CREATE TABLE if not exists " + "friend_undeal" + 
                    "(accloginid TEXT ," +
                    "friendid TEXT PRIMARY KEY , "+
                    "reqloginid TEXT, "+
                    "reqmemberid TEXT," +
                    "reqname TEXT," +
                    "reqjianpin TEXT," +
                    "reqphoto TEXT," +
                    "reqimaccount TEXT,"+
                    "isdeal TEXT, " +
                    "remark TEXT)";
            mGroupDataBase.executeUpdate(sql);

            mGroupDataBase.mDataBase.beginTransaction();
            try
            {
                if (allDatas != null)
                {
                    for (FriendInfo friendfo : allDatas)
                    {
                        if(friendfo == null)
                            continue;
                        ContentValues values = new ContentValues();
                        values.put("isdeal",friendfo.isdeal);
                        values.put("friendid",friendfo.friendid);
                        values.put("reqloginid",friendfo.reqloginid);
                        values.put("reqmemberid",friendfo.reqmemberid);
                        values.put("reqname", friendfo.reqname);
                        values.put("reqjianpin", friendfo.reqjianpin);
                        values.put("reqphoto", friendfo.reqphoto);
                        values.put("accloginid", friendfo.accloginid);
                        if(!TextUtils.isEmpty(friendfo.reqmsg))
                            values.put("remark", friendfo.reqmsg);
                        results &=  -1 != (mGroupDataBase.mDataBase.replace("friend_undeal", null, values));
                        Log.d("insertIMUndealFriendInfo = "+friendfo.reqname+"--"+results);
                    }
                    Log.debugMessagePush("ContactsMemberHelper" + 
                            ".insertIMUndealFriendInfo(): Total FriendInfo count is " + allDatas.size());
                    
                    MemberHelper.getInstance(mContext).notifyObservers(3);
                }
                mGroupDataBase.mDataBase.setTransactionSuccessful();
            }
            catch (Exception ex)
            {
                results = false;
                Log.debugMessagePush("ContactsMemberHelper.insertIMUndealFriendInfo(): " + ex.getMessage());
            }
            finally
            {
                mGroupDataBase.mDataBase.endTransaction();
            }
        }
        return results;
    }
    
    /**
     * Partial update keyed on friendid: empty optional fields keep their stored values, but
     * isdeal, reqloginid and accloginid are always written, so a null there replaces the stored
     * value with null. Rows not already stored are not inserted.
     */
    public static boolean updateIMUndealFriendInfo(List<FriendInfo> allDatas)
    {
        boolean results = true;
        if (allDatas == null || allDatas.size() == 0)
        {
            results = false;
            Log.debugMessagePush("MemberHelper.updateIMUndealFriendInfo(): No data is returned!");
        }
        else 
        {
            BasicDataBase mGroupDataBase = BasicDataBase.getInstance(mContext, GlobalConfig.dbkey);
            
            results &= mGroupDataBase.open(GlobalConfig.mDataFileName, true, MemberHelper.getInstance(mContext).getDBPath());
            
            String sql = "CREATE TABLE if not exists " + "friend_undeal" + 
                    "(accloginid TEXT ," +
                    "friendid TEXT PRIMARY KEY , "+
                    "reqloginid TEXT, "+
                    "reqmemberid TEXT," +
                    "reqname TEXT," +
                    "reqjianpin TEXT," +
                    "reqphoto TEXT," +
                    "reqimaccount TEXT,"+
                    "isdeal TEXT, " +
                    "remark TEXT)";
            mGroupDataBase.executeUpdate(sql);

            mGroupDataBase.mDataBase.beginTransaction();
            try
            {
                if (allDatas != null)
                {
                    for (FriendInfo friendfo : allDatas)
                    {
                        if(friendfo == null)
                            continue;
                        
                        ContentValues values = new ContentValues();
                        values.put("isdeal",friendfo.isdeal);
                        values.put("friendid",friendfo.friendid);
                        values.put("reqloginid",friendfo.reqloginid);
                        if(!TextUtils.isEmpty(friendfo.reqmemberid))
                            values.put("reqmemberid",friendfo.reqmemberid);
                        if(!TextUtils.isEmpty(friendfo.reqname))
                            values.put("reqname", friendfo.reqname);
                        if(!TextUtils.isEmpty(friendfo.reqjianpin))
                            values.put("reqjianpin", friendfo.reqjianpin);
                        if(!TextUtils.isEmpty(friendfo.reqphoto))
                            values.put("reqphoto", friendfo.reqphoto);
                        values.put("accloginid", friendfo.accloginid);
                        if(!TextUtils.isEmpty(friendfo.reqmsg))
                            values.put("remark", friendfo.reqmsg);
                        results &=  -1 != (mGroupDataBase.mDataBase.update("friend_undeal", values, "friendid=?", new String[]{friendfo.friendid}));
                        Log.d("updateIMUndealFriendInfo = "+friendfo.reqname+"--"+results);
                    }
                    MemberHelper.getInstance(mContext).notifyObservers(3);
                    Log.debugMessagePush("ContactsMemberHelper" + 
                            ".updateIMUndealFriendInfo(): Total FriendInfo count is " + allDatas.size());
                }
                mGroupDataBase.mDataBase.setTransactionSuccessful();
            }
            catch (Exception ex)
            {
                results = false;
                Log.debugMessagePush("ContactsMemberHelper.updateIMUndealFriendInfo(): " + ex.getMessage());
            }
            finally
            {
                mGroupDataBase.mDataBase.endTransaction();
            }
        }
        return results;
    }
    
    /**
     * Writes friendship rows with replace keyed on friendid. Optional columns that are empty are
     * omitted and so become null, and onlinestatus returns to its default of 1 because it is never
     * part of the values.
     */
    public static boolean insertIMdealFriendInfo(List<FriendInfo> allDatas)
    {
        boolean results = true;
        if (allDatas == null || allDatas.size() == 0)
        {
            results = false;
            Log.debugMessagePush("MemberHelper.insertIMdealFriendInfo(): No data is returned!");
        }
        else 
        {
            BasicDataBase mGroupDataBase = BasicDataBase.getInstance(mContext, GlobalConfig.dbkey);
            
            results &= mGroupDataBase.open(GlobalConfig.mDataFileName, true, MemberHelper.getInstance(mContext).getDBPath());
            
            String sql = "CREATE TABLE if not exists " + "friend_friend" + " (" +
            		"friendid TEXT PRIMARY KEY," +
                    "reqloginid TEXT," +
                    "reqmemberid TEXT," +
                    "reqname TEXT," +
                    "reqjianpin TEXT," +
                    "reqphoto TEXT," +
                    "reqimaccount TEXT," +
                    "accloginid TEXT,"+
                    "typeid TEXT," +
                    "modifiedtime INTEGER," +
                    "onlinestatus INTEGER DEFAULT 1" +
                    ")";
            mGroupDataBase.executeUpdate(sql);

            mGroupDataBase.mDataBase.beginTransaction();
            try
            {
                if (allDatas != null)
                {
                    for (FriendInfo friendfo : allDatas)
                    {
                        if(friendfo == null)
                            continue;
                        ContentValues values = new ContentValues();
                        values.put("typeid",friendfo.typeid);
                        values.put("friendid",friendfo.friendid);
                        values.put("reqloginid",friendfo.reqloginid);
                        values.put("accloginid", friendfo.accloginid);
                        values.put("modifiedtime", friendfo.modifiedtime);
                        if(!TextUtils.isEmpty(friendfo.reqmemberid))
                            values.put("reqmemberid",friendfo.reqmemberid);
                        if(!TextUtils.isEmpty(friendfo.reqname))
                            values.put("reqname", friendfo.reqname);
                        if(!TextUtils.isEmpty(friendfo.reqjianpin))
                            values.put("reqjianpin", friendfo.reqjianpin);
                        if(!TextUtils.isEmpty(friendfo.reqphoto))
                            values.put("reqphoto", friendfo.reqphoto);
                        if(!TextUtils.isEmpty(friendfo.reqimaccount))
                            values.put("reqimaccount",friendfo.reqimaccount);
                        results &=  -1 != (mGroupDataBase.mDataBase.replace("friend_friend", null, values));
                    }
                    MemberHelper.getInstance(mContext).notifyObservers(3);
                    Log.debugMessagePush("ContactsMemberHelper" + 
                            ".insertIMdealFriendInfo(): Total FriendInfo count is " + allDatas.size());
                }
                mGroupDataBase.mDataBase.setTransactionSuccessful();
            }
            catch (Exception ex)
            {
                results = false;
                Log.debugMessagePush("ContactsMemberHelper.insertIMdealFriendInfo(): " + ex.getMessage());
            }
            finally
            {
                mGroupDataBase.mDataBase.endTransaction();
            }
        }
        return results;
    }
    
    /**
     * Returns every friend_undeal row, handled ones with isdeal "1" or "3" included, and maps the
     * remark column back into reqmsg. Returns null when the database file is missing.
     */
    public static ArrayList<FriendInfo> queryIMUndealFriendInfos()
    {
        String DBFile = MemberHelper.getInstance(mContext).getDBPath() + GlobalConfig.mDataFileName;
        if(!new File(DBFile).exists())
            return null;
        ArrayList<FriendInfo> result = new ArrayList<FriendInfo>();
        try
        {
            BasicDataBase mGroupDataBase = BasicDataBase.getInstance(mContext, GlobalConfig.dbkey);
            mGroupDataBase.open(GlobalConfig.mDataFileName, true, MemberHelper.getInstance(mContext).getDBPath());
            String sql =" SELECT " +
                     "friendid," +
                     "reqloginid," +
                     "accloginid ," +
                     "isdeal," +
                     "remark," +
                     "reqmemberid," +
                     "reqname," +
                     "reqjianpin," +
                     "reqphoto," +
                     "reqimaccount " +
                     " FROM "+"friend_undeal"+" ";
            ArrayList<String[]> results = mGroupDataBase.executeQuery(sql);
            if (results != null && results.size() >= 2)
            {
                int size = results.size();
                for (int i = 1; i < size; i++)
                {
                    FriendInfo typeinfo = new FriendInfo();
                    typeinfo.friendid = results.get(i)[0];
                    typeinfo.reqloginid = results.get(i)[1];
                    typeinfo.accloginid = results.get(i)[2];
                    typeinfo.isdeal = results.get(i)[3];
                    typeinfo.reqmsg = results.get(i)[4];
                    typeinfo.reqmemberid = results.get(i)[5];
                    typeinfo.reqname = results.get(i)[6];
                    typeinfo.reqjianpin = results.get(i)[7];
                    typeinfo.reqphoto = results.get(i)[8];
                    typeinfo.reqimaccount = results.get(i)[9];
                    
                    result.add(typeinfo);
                }
            }
           
        }
        catch (Exception ex)
        {
            Log.debugMessagePush("ContactsMemberHelper.queryIMUndealFriendInfos(): " + ex.getMessage());
        }
        return result;
    }
    
    /**
     * Returns the pending row for one requester login id, or null when the database file is
     * missing or no row matches; when several rows match, the last one read wins.
     */
    public static FriendInfo queryIMUndealFriendInfo(String username)
    {
        String DBFile = MemberHelper.getInstance(mContext).getDBPath() + GlobalConfig.mDataFileName;
        if(!new File(DBFile).exists())
            return null;
        FriendInfo typeinfo = null;
        try
        {
            BasicDataBase mGroupDataBase = BasicDataBase.getInstance(mContext, GlobalConfig.dbkey);
            mGroupDataBase.open(GlobalConfig.mDataFileName, true, MemberHelper.getInstance(mContext).getDBPath());
            String sql =" SELECT " +
                     "friendid," +
                     "reqloginid," +
                     "accloginid ," +
                     "isdeal," +
                     "remark," +
                     "reqmemberid," +
                     "reqname," +
                     "reqjianpin," +
                     "reqphoto," +
                     "reqimaccount " +
                     " FROM "+"friend_undeal"+" " +
                     " where reqloginid=?";
            ArrayList<String[]> results = mGroupDataBase.executeQuery(sql,new String[]{username});
            if (results != null && results.size() >= 2)
            {
                int size = results.size();
                for (int i = 1; i < size; i++)
                {
                    typeinfo = new FriendInfo();
                    typeinfo.friendid = results.get(i)[0];
                    typeinfo.reqloginid = results.get(i)[1];
                    typeinfo.accloginid = results.get(i)[2];
                    typeinfo.isdeal = results.get(i)[3];
                    typeinfo.reqmsg = results.get(i)[4];
                    typeinfo.reqmemberid = results.get(i)[5];
                    typeinfo.reqname = results.get(i)[6];
                    typeinfo.reqjianpin = results.get(i)[7];
                    typeinfo.reqphoto = results.get(i)[8];
                    typeinfo.reqimaccount = results.get(i)[9];
                }
            }
           
        }
        catch (Exception ex)
        {
            Log.debugMessagePush("ContactsMemberHelper.queryIMUndealFriendInfo(): " + ex.getMessage());
        }
        return typeinfo;
    }
    
    /**
     * Computes the timestamp for the next incremental fetch as the larger of the newest stored
     * modifiedtime and the saved preference. Example: a table maximum of 1500 and a preference of
     * "1800" give "1800"; an empty table with no preference gives "0".
     */
    protected static String getFriendMaxTimestamp()
    {
        String maxTimestamp = "0";
        try
        {
            BasicDataBase mGroupDataBase = BasicDataBase.getInstance(mContext, GlobalConfig.dbkey);
            mGroupDataBase.open(GlobalConfig.mDataFileName, true, MemberHelper.getInstance(mContext).getDBPath());
            String sql = " SELECT max(modifiedtime) as modifiedtime "+
                    " FROM "+"friend_friend"+" ";
            ArrayList<String[]> results = mGroupDataBase.executeQuery(sql);
            if (results != null && results.size() >= 2)
            {
                // Row 1 is the only data row. max over an empty table has no value, and both an
                // empty result and the text "null" are normalised to "0".
                maxTimestamp = results.get(1)[0];
                if(TextUtils.isEmpty(maxTimestamp) || "null".equalsIgnoreCase(maxTimestamp))
                    maxTimestamp = "0";
            }
            String pm = ActivityUtil.getPreference(mContext, "friendmaxtimestamp", "0", false);
            long m1 = Long.parseLong(pm);
            long m2 = Long.parseLong(maxTimestamp);
            // The comparison is numeric, so "900" is treated as older than "1000". If either value
            // fails to parse, the catch returns whatever maxTimestamp held at that point, for
            // example the table value when the preference is not a number.
            if(m1 > m2)
                maxTimestamp = pm;
        }
        catch (Exception ex)
        {
            Log.debugMessagePush("ContactsMemberHelper.getFriendMaxTimestamp(): " + ex.getMessage());
        }
        return maxTimestamp;
    }
}
