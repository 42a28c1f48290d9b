/*
 * Static helpers that change stored IM messages through YuntxMsgManger and keep each session's
 * notice consistent with its history. Deleting one message also rewrites or removes that session's
 * notice based on the message that is now last. Other helpers clear unread counts, wipe all
 * messages, or pass a date cutoff to the manager and delete older files under the user's im_files
 * folder. Whattodo and handler are passed unchanged to the manager.
 */
package com.welmerex.im.imdb;

import android.content.Context;
import android.os.Handler;

import com.welmerex.im.iminfo.YuntxBaseMsg;
import com.welmerex.im.iminfo.YuntxNoticeMsg;
import com.welmerex.im.yuntx.YuntxCoreHelper;
import com.welmerex.mobileark.model.Global;
import com.welmerex.mobileark.model.PersonInfo;
import com.welmerex.util.IMUtil;
import com.welmerex.util.Utils;
import com.welmerex.util.YuntxImUtil;

import java.io.File;
import java.util.Calendar;

public class ImMsgModify {
    
    public static  long delNoticeMsg(Context mContext , YuntxNoticeMsg notice, int Whattodo , Handler handler)
    {
        return YuntxMsgManger.getInstance(mContext).delNoticeMsg(notice, Whattodo, handler);
    }
    
    /**
     * Group and one-to-one history are deleted through separate manager calls, so the session id
     * decides which one runs; the return value is that deletion's result.
     */
    public static  long delHisMsgById(Context mContext , String sessionId , String messageId ,int Whattodo , Handler handler)
    {
        if(YuntxImUtil.IsGroupMessage(sessionId))
        {
            return delGroupHisMsg(mContext,sessionId,messageId,Whattodo,handler);
        }
        else
        {
            return delPersionHisMsg(mContext, sessionId, messageId,Whattodo,handler);
        }
    }
    
    public static  long delPersionHisMsg(Context mContext , String sessionid , String messageid,int Whattodo , Handler handler)
    {
        long flag = YuntxMsgManger.getInstance(mContext).delPersionHistoryMsgByMessageId(messageid,Whattodo , handler);
        // Runs after the delete, so the notice is rebuilt from the message that is now last.
        updeNoticeMsg(mContext,sessionid,false,Whattodo,handler);
        return flag;
    }
    
    public static  long delGroupHisMsg(Context mContext , String sessionid , String messageid,int Whattodo , Handler handler)
    {
        long flag = YuntxMsgManger.getInstance(mContext).delGroupHistoryMessageByMessageId(messageid,Whattodo , handler);
        updeNoticeMsg(mContext,sessionid,true,Whattodo,handler);
        return flag;
    }
    
    public static   YuntxBaseMsg getImMessageByMessageid(Context mContext , boolean isGroup, String MessageId )
    {
        return isGroup?YuntxMsgManger.getInstance(mContext).getGroupMessagebyMsgId(MessageId)
                :YuntxMsgManger.getInstance(mContext).getPersionMessagebyMsgId(MessageId);
    }

    /**
     * Rebuilds the session's notice from its latest message, converted by
     * YuntxImUtil.msgChangtoNotice, or deletes the notice when the session has no messages left,
     * so an emptied conversation keeps no stale notice.
     */
    @SuppressWarnings("unused")
    public static void updeNoticeMsg(Context mContext , String sessionid , boolean isGroup,int Whattodo , Handler handler)
    {

        YuntxBaseMsg baseImMsg = new YuntxBaseMsg();
        if(isGroup){
            baseImMsg = YuntxMsgManger.getInstance(mContext).getGroupLastMsg(sessionid);
            if (null != baseImMsg)
            {
                YuntxNoticeMsg noticeMsg = YuntxImUtil.msgChangtoNotice(baseImMsg, isGroup);
                YuntxMsgManger.getInstance(mContext).updateNoticeMessage(noticeMsg, isGroup, Whattodo, handler);
            }else{
                YuntxMsgManger.getInstance(mContext).delNoticeMsgBySessionid(sessionid, isGroup, Whattodo, handler);
            }
        }
        else
        {
            YuntxBaseMsg oldImMessage = YuntxMsgManger.getInstance(mContext).getPersionLastMsg(sessionid);
            baseImMsg = YuntxMsgManger.getInstance(mContext).getPersionLastMsg(sessionid);
            if (null != baseImMsg)
            {
                YuntxNoticeMsg noticeMsg = YuntxImUtil.msgChangtoNotice(baseImMsg, isGroup);
                YuntxMsgManger.getInstance(mContext).updateNoticeMessage(noticeMsg, isGroup, Whattodo, handler);
            }else{
                YuntxMsgManger.getInstance(mContext).delNoticeMsgBySessionid(sessionid, isGroup, Whattodo, handler);
            }
        }
    }
    
    public static void noticeUnreadNumberZero(Context mContext , String sessiond, int whattodo, Handler handler)
    {
         YuntxMsgManger.getInstance(mContext).persionMsgUnreadNumZero(sessiond, whattodo, handler);
    }
    
    public static void deletePersionNoticeBySessionid(Context mContext , String sessinonid , int whattodo , Handler handler)
    {
        // Nothing is deleted until YuntxCoreHelper reports the Yuntx SDK as initialized.
        if(YuntxCoreHelper.isYuntxSdkInit){
            YuntxMsgManger.getInstance(mContext).delNoticeMsgBySessionid(sessinonid, false , whattodo , handler);
        }
    }
    
    public static void deleteAllImMessage(int whattodo, Handler handler)
    {
            YuntxMsgManger.getInstance(Global.getInstance().getContext()).deleteAllImNotice(whattodo, handler);;
            YuntxMsgManger.getInstance(Global.getInstance().getContext()).deleteAllImPersonHismsg(whattodo, handler);
            
            YuntxMsgManger.getInstance(Global.getInstance().getContext()).deleteAllImGroupHisMsg(whattodo , handler);
        String path = "";
        IMUtil.removeAndDeleteFile(path);
    }
    
    public static void deleteAllMessageFormTime(int whattodo, Handler handler,String stgringdays)
    {
        // A value of "-1" keeps everything; any other value must parse as an int, or parseInt
        // throws NumberFormatException.
        if(!"-1".equals(stgringdays)){
            int days = Integer.parseInt(stgringdays);
            Calendar cal = Calendar.getInstance();
            // The cutoff is counted from today's local midnight.
            cal.set(Calendar.HOUR_OF_DAY, 0);
            cal.set(Calendar.SECOND, 0);
            cal.set(Calendar.MINUTE, 0);
            cal.set(Calendar.MILLISECOND, 0);
            long day =(long)86400 * 1000;
            // Keeping N days means today plus the N-1 days before it. Example: days = 3 gives
            // saveDays = 2 * 86,400,000 ms, so the cutoff is midnight two days ago; days = 1 makes
            // the cutoff today's midnight.
            long saveDays = day*(days-1);
            Long time = cal.getTimeInMillis() - saveDays;
            // Files modified at or before the cutoff are removed first, and then the same cutoff,
            // as a string, goes to deleteAllDataFormTime.
            deleteAllFromDate(time);
            YuntxMsgManger.getInstance(Global.getInstance().getContext()).deleteAllDataFormTime(whattodo, handler,time+"");
        }
    }

    private static void deleteAllFromDate(Long time)
    {
        PersonInfo mine = Global.getInstance().getPersonInfo();
        String account = mine.getAccount();
        // Only the current user's folder under the im_files system directory is scanned.
        String path = Utils.getSysDirectory("im_files") + "/" +account  + "/";
        File srcDir = new File(path);
        deleteAll(srcDir,time);
    }

    /**
     * Walks the tree depth-first and deletes files whose last-modified time is at or before the
     * cutoff; directories are kept even when emptied, and a missing path is ignored.
     */
    public static void deleteAll(File path,Long time) {
        if ( !path.exists())
        {
            return;
        }
        if (path.isFile()) {
            if(path.lastModified() <= time){
                path.delete();
            }
            return;
        }
        File[] files = path.listFiles();
        for (int i = 0; i < files.length; i++) {
            deleteAll(files[i],time);
        }
    }

}
