/*
 * Static entry points for calls arriving from the ExMobi engine. Each takes a callback id and, for
 * most actions, JSON parameters, performs the action, and reports back through AbilityListener
 * with the same id. The reply is a JSON string whose "status" is 0 on success or -1 on failure.
 * Chat and content-screen actions delegate to CommonAbilities and then exit the ExMobi app once
 * success has been reported. Group invite and creation go through the IM core helper and answer
 * later, from a Handler message or a listener.
 */
package com.welmerex.mobileark.LocalAbility;

import android.os.Handler;
import android.os.Message;

import com.welmerex.gaea.export.ExMobiEngine;
import com.welmerex.im.imbase.ImCoreHelperManger;
import com.welmerex.im.imgroup.CreatGroupListener;
import com.welmerex.im.iminfo.GoMessageChatActivityInfo;
import com.welmerex.im.yuntx.YuntxConstant;
import com.welmerex.mobileark.model.Global;
import com.welmerex.util.YuntxImUtil;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ExmobiBridgeAbilities {
    /**
     * Echo check: returns incomeMessage from the input, or an empty string when that key is
     * absent, and always reports success.
     */
    public static void Test(int callbackId, JSONObject json, AbilityListener callback){
        JSONObject result = new JSONObject();
        try {
            result.put("resultMessage", "result from ARK abilities, success");
            result.put("incomeMessage",json.optString("incomeMessage"));
            result.put("status", 0);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        callback.onCallback(callbackId, true, result.toString());
    }

    public static void openMessageChat(final int callbackId,JSONObject json,final AbilityListener callback){
        final JSONObject result = new JSONObject();
        try{
            // getString throws when imAccount or imName is missing. That lands in the catch, which
            // reports status -1 with the exception message under errMsg.
            String imAccount = json.getString("imAccount");
            String name = json.getString("imName");
            // The do-not-disturb state is looked up by the same account id and stored on the chat
            // info.
            boolean isDisturb = YuntxImUtil.IsNoDisturb(imAccount);
            // A first argument of false with the account in the third slot marks a single chat;
            // openGroupChat passes true and puts the group id in the last slot instead.
            GoMessageChatActivityInfo msgChatInfo = new GoMessageChatActivityInfo(false,"",imAccount,name,"");
            msgChatInfo.setDisturb(isDisturb);
            CommonAbilities.openChat(msgChatInfo);
            result.put("status",0);
            // Success is reported before exitApp runs. If any earlier step throws, neither the
            // success callback nor the exit happens.
            callback.onCallback(callbackId,true,result.toString());
            ExMobiEngine.exitApp(Global.getInstance().getContext());
        }catch (Exception e){
            e.printStackTrace();
            try{
                result.put("status",-1);
                result.put("errMsg",e.getMessage());
                callback.onCallback(callbackId,false,result.toString());
            }catch (JSONException e1){
                e1.printStackTrace();
            }
        }
    }

    public static void openGroupChat(final int callbackId,JSONObject json,final AbilityListener callback){
        final JSONObject result = new JSONObject();
        try{
            // Requires groupId and groupName; a missing key reports status -1, as in
            // openMessageChat.
            String groupId = json.getString("groupId");
            String name = json.getString("groupName");
            // Do-not-disturb is looked up by group id here rather than by account.
            boolean isDisturb = YuntxImUtil.IsNoDisturb(groupId);
            GoMessageChatActivityInfo msgChatInfo = new GoMessageChatActivityInfo(true,"","",name,groupId);
            msgChatInfo.setDisturb(isDisturb);
            CommonAbilities.openChat(msgChatInfo);
            result.put("status",0);
            callback.onCallback(callbackId,true,result.toString());
            ExMobiEngine.exitApp(Global.getInstance().getContext());
        }catch (Exception e){
            e.printStackTrace();
            try{
                result.put("status",-1);
                result.put("errMsg",e.getMessage());
                callback.onCallback(callbackId,false,result.toString());
            }catch (JSONException e1){
                e1.printStackTrace();
            }
        }
    }

    //触发邀请加群
    public static void inviteJoinGroupChat(final int callbackId,JSONObject json,final AbilityListener callback){
        // Adds the listed accounts to an existing group and answers once the helper posts a result
        // message. Failures here use the lowercase key errmsg, unlike the other methods.
        final JSONObject result = new JSONObject();
        try{
            String groupId = json.getString("groupId");
            JSONArray groupMembers = json.getJSONArray("groupMembers");
            // Copies the JSON array into a String array, e.g. ["u1","u2"] becomes {"u1","u2"}; an
            // empty array gives zero members.
            String[] members = new String[groupMembers.length()];
            for(int i = 0;i < groupMembers.length();i++){
                members[i] = groupMembers.getString(i);
            }
            // Needs a Looper on the calling thread; the same handler is passed for both handler
            // arguments below.
            Handler resultHandler = new Handler(){
                @Override
                public void handleMessage(Message msg) {
                    // Code 9 is taken as success and INVITE_IMGROUPMEMBER_ERROR as failure. Any
                    // other code is ignored, and no callback is sent.
                    switch (msg.what){
                        case 9:
                            try {
                                result.put("status",0);
                            } catch (JSONException e) {
                                e.printStackTrace();
                            }
                            callback.onCallback(callbackId,true,result.toString());
                            break;
                        case YuntxConstant.INVITE_IMGROUPMEMBER_ERROR:
                            try{
                                result.put("status",-1);
                                result.put("errmsg","failed");
                            }catch (JSONException e)
                            {
                                e.printStackTrace();
                            }
                            callback.onCallback(callbackId,false,result.toString());
                            break;
                        default:
                            break;
                    }
                }
            };
            ImCoreHelperManger.getInstance().addGroupMember(groupId,"",1,members,resultHandler,resultHandler);
        }catch (Exception e){
            try{
                result.put("status",-1);
                result.put("errmsg",e.getMessage());
            }catch (JSONException e1){
                e1.printStackTrace();
            }
            callback.onCallback(callbackId,false,result.toString());
        }
    }


    public static void createGroupChat(final int callbackId,JSONObject json,final AbilityListener callback){
        final JSONObject resultMsg = new JSONObject();
        try {
            String groupName = json.getString("groupName");
            String groupNotice = json.getString("groupNotice");
            String toDoParam = json.getString("toDoParam");
            JSONArray groupMembers = json.getJSONArray("groupMembers");
            String[] members = new String[groupMembers.length()];
            for(int i = 0;i < groupMembers.length();i++){
                members[i] = groupMembers.getString(i);
            }
            // The listener answers asynchronously with status 0 and groupId, or with -1 and errMsg
            // "creat failed".
            ImCoreHelperManger.getInstance().outCreateGroup(groupName, groupNotice,
                    toDoParam, members, new CreatGroupListener() {
                        @Override
                        public void doResult(boolean flag, String groupId) {
                            try {
                                resultMsg.put("status", flag ? 0 : -1);
                                if(flag){
                                    resultMsg.put("groupId",groupId);
                                }else{
                                    resultMsg.put("errMsg", "creat failed");
                                }
                                callback.onCallback(callbackId, flag, resultMsg.toString());
                            } catch (JSONException e) {
                                e.printStackTrace();
                            }
                        }
                    });
        } catch (JSONException e) {
            e.printStackTrace();
            try {
                resultMsg.put("status", -1);
                resultMsg.put("errMsg", e.getMessage());
            } catch (JSONException e1) {
                e1.printStackTrace();
            }
            callback.onCallback(callbackId, false, resultMsg.toString());
        }
    }

    /**
     * Takes no parameters. When the licence check in CommonAbilities.openMCM fails, it reports
     * status -1 with errMsg "not allowed" and does not exit the app.
     */
    public static void openMCM(final int callbackId,final AbilityListener callback){
        final JSONObject resultMsg = new JSONObject();
        boolean success = CommonAbilities.openMCM();
        try{
            if(success){
                resultMsg.put("status",0);
            }else{
                resultMsg.put("status",-1);
                resultMsg.put("errMsg", "not allowed");
            }
        }catch (Exception e){
        }
        callback.onCallback(callbackId, success, resultMsg.toString());
        // The exit follows the callback and happens only when the screen was opened.
        if(success){
            ExMobiEngine.exitApp(Global.getInstance().getContext());
        }
    }

}
