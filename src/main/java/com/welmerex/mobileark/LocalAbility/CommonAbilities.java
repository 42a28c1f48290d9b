/*
 * Shared actions behind the bridge calls: opening a chat or the "content" module screen, listing
 * IM groups, checking whether the user can reach a group or person, and launching another app.
 * Pads and phones take different routes. On a pad the main activity is kept, the other activities
 * are popped, and a page or tab is selected in it. On a phone a new activity is started from the
 * global application context. The authentication check answers through a callback that may fire at
 * once or later, from a network result or a Handler message.
 */
package com.welmerex.mobileark.LocalAbility;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;

import com.welmerex.im.imbase.ImCoreHelperManger;
import com.welmerex.im.imgroup.GetAllGroupIdListener;
import com.welmerex.im.iminfo.GoMessageChatActivityInfo;
import com.welmerex.im.iminfo.YuntxGroupInfo;
import com.welmerex.im.imout.yuntxImGroup;
import com.welmerex.mobileark.menu.MenuUtil;
import com.welmerex.mobileark.model.Global;
import com.welmerex.mobileark.pad.MainPadActivity;
import com.welmerex.mobileark.ui.activity.im.MessageChatActivity;
import com.welmerex.mobileark.ui.activity.mcm.McmHomeActivity;
import com.welmerex.mobileark.ui.widget.ContactFrameworkManager;
import com.welmerex.mos.connect.util.StringUtils;
import com.welmerex.mos.contact.config.GlobalConfig;
import com.welmerex.mos.contact.model.EnterDetailInfo;
import com.welmerex.util.ActivityManager;
import com.welmerex.util.ActivityUtil;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class CommonAbilities {
    private static List<AbilityListener> imAuthListeners = new ArrayList<>();

    /**
     * Receives the outcome of imAuthentication; every call here passes null for data and result.
     */
    public interface CommonAbilityCallBack {
        void onCallBack(boolean isSuccess, String data,ResultHolder result);
    }

    public static void openChat(GoMessageChatActivityInfo msgChatInfo) {
        Context context = Global.getInstance().getContext();
        if (ActivityUtil.isPad(context)) {
            // Fetched before the other activities are popped; if it is null, nothing is opened and
            // the call returns without notice.
            Activity activity = ActivityManager.getScreenManager()
                    .getMainActivity();
            ActivityManager.getScreenManager().popAllActivityExceptOne(
                    MainPadActivity.class);
            if (activity != null) {
                // The cast assumes that on a pad the main activity is a MainPadActivity.
                ActivityUtil.startPageById(
                        ((MainPadActivity) activity),
                        "mobileark_messagechat", msgChatInfo);
            }
        } else {
            Intent it = new Intent(context, MessageChatActivity.class);
            // Needed because the context is the application context, not an activity.
            it.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            Bundle mBundle = new Bundle();
            mBundle.putSerializable("msgChatInfo", msgChatInfo);
            it.putExtras(mBundle);
            context.startActivity(it);
        }
    }

    /**
     * Returns false when the "content" licence check fails; otherwise true, even on a pad whose
     * main activity is null and so shows no tab.
     */
    public static boolean openMCM(){
        boolean opened = false;
        Context context = Global.getInstance().getContext();
        if(ActivityUtil.isPad(context)){
            if (!MenuUtil.isLicensePage(context, "content")) {
                return opened;
            }else{
                Activity activity = ActivityManager.getScreenManager()
                        .getMainActivity();
                ActivityManager.getScreenManager().popAllActivityExceptOne(
                        MainPadActivity.class);
                if (activity != null) {
                    ((MainPadActivity)activity).selectTab("content");
                }
            }
        }else{
            // Phones accept either a module or a page licence for "content", while pads require
            // the page licence.
            if (!MenuUtil.isLicenseModule(context, "content") && !MenuUtil.isLicensePage(context, "content")) {
                return opened;
            }
            Intent intent = new Intent(context, McmHomeActivity.class);
            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            context.startActivity(intent);
        }
        return true;
    }

    // 获取群列表
    public static List<Object> getUserGroups(Context context) throws Exception{
        //保存群列表，元素为JSONObject
        List<Object> userGroups = new ArrayList<Object>();
        // Builds one JSONObject per group with keys "id" and "name". An empty group list gives an
        // empty result. A missing IM licence or a null group list throws with the message "im
        // login error".
        List<YuntxGroupInfo> infos = null;
        if (! MenuUtil.isLicenseModule(context, "im")) {
            throw new Exception("im login error");
        }
        infos = yuntxImGroup.getAllGroups();
        if(infos == null){
            throw new Exception("im login error");
        }else{
            for(YuntxGroupInfo info:infos){
                JSONObject jsonObject = new JSONObject();
                try{
                    jsonObject.put("id",info.getGroupid());
                    jsonObject.put("name",info.getName());
                }catch (JSONException e){
                    //Do Nothing
                }
                userGroups.add(jsonObject);
            }
            return userGroups;
        }
    }

    /**
     * Checks whether a group or person id is reachable and reports true or false through callBack.
     * A null id fails at startsWith on the group path.
     */
    public static void imAuthentication(final boolean isGroup, final String id, final CommonAbilityCallBack callBack){
        if(isGroup){

            //群id以g开头，缺少时补上
            final String _id = id.startsWith("g")?id:("g"+id);

            // The local group list is checked first; a match answers synchronously and skips the
            // server request.
            List<YuntxGroupInfo> infos = yuntxImGroup.getAllGroups();
            //判断是否在群列表内
            if(infos != null) for(YuntxGroupInfo info:infos){
                if(_id.equals(info.getGroupid())){
                    callBack.onCallBack(true,null,null);
                    return;
                }
            }
            //不在群列表则请求接口
            final String s = _id;
            // Asks for all group ids asynchronously; a failed request and an id absent from the
            // returned list both report false.
            ImCoreHelperManger.getInstance().outGetAllGroupId(new GetAllGroupIdListener() {
                @Override
                public void result(boolean flag, List<String> list) {
                    if(flag){
                        for(String groupId:list){
                            if(s.equals(groupId)){
                                callBack.onCallBack(true,null, null);
                                return;
                            }
                        }
                        callBack.onCallBack(false,null, null);
                    }else{
                        callBack.onCallBack(false,null, null);
                    }
                }
            });
        }else{
            // In online mode the person is looked up through a Handler message; otherwise
            // getMemberByIMAccount answers synchronously.
            if(GlobalConfig.mdatatypeisonline){
                // Created without a Looper argument, so this path must run on a thread that has a
                // Looper; the lookup result arrives here as a message.
                Handler personHandler = new Handler(){
                    @Override
                    public void handleMessage(Message msg) {
                        super.handleMessage(msg);
                        switch (msg.what) {
                            // Message 1107 counts as success only when it carries a non-null
                            // object, and 1108 fails. Any other code leaves callBack uncalled.
                            case 1107:
                                if(msg.obj!=null){
                                    callBack.onCallBack(true,null, null);
                                }else{
                                    callBack.onCallBack(false,null, null);
                                }
                                break;
                            case 1108:
                                callBack.onCallBack(false,null, null);
                                break;
                        }
                    }
                };
                // The requesting account is sent as account@ecid, for example "u1@e9" for account
                // "u1" and ecid "e9".
                ContactFrameworkManager.getContactInstance().getOnlineMember(personHandler,
                        Global.getInstance().getPersonInfo().getAccount() + "@"
                                + Global.getInstance().getSettinfo().getEcid(),
                        null, id);
            }else{
                EnterDetailInfo personDetailInfo = ContactFrameworkManager.getContactInstance().getMemberByIMAccount(id);
                // A person counts as found only when a record exists and its name is non-empty.
                if (personDetailInfo!=null && StringUtils.areNotEmpty(personDetailInfo.mName)) {
                    callBack.onCallBack(true,null, null);
                }else{
                    callBack.onCallBack(false,null, null);
                }
            }



        }

    }

    /**
     * Starts the package's launch intent; any exception while resolving or starting it is
     * swallowed and returns false.
     */
    public static boolean openThirdApp(Context context, String appPackageName) {
        boolean opened = false;
        try{
            Intent intent = context.getPackageManager().getLaunchIntentForPackage(appPackageName);
            context.startActivity(intent);
            opened = true;
        }catch (Exception e){
        }
        return opened;
    }
}
