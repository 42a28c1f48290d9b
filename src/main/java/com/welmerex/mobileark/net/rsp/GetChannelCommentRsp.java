/*
 * Parses a page of channel comments, each with a few inline replies, into a fresh list of
 * ChannelCommentInfo objects. After the base class parses the JSON body, init stores the response
 * timestamp and count and writes the user id into the shared GlobalConfig. It then builds one
 * ChannelCommentInfo per element of the comments array, each with its nested ChannelCommentReply
 * list. Callers read the results through getList, getTimeStamp and getCount after init has run;
 * before that, or on failure, these return null.
 */
package com.welmerex.mobileark.net.rsp;

import com.welmerex.mobileark.net.obj.ChannelCommentInfo;
import com.welmerex.mos.contact.config.GlobalConfig;
import com.welmerex.util.L;

import java.util.ArrayList;

import org.apache.http.HttpResponse;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

// 获得栏目评论
public class GetChannelCommentRsp extends BaseJsonResponseMsg {
    private final String TAG = GetChannelCommentRsp.class.getSimpleName();

    /**
     * Null until a successful init; after that a new list, which is empty when the comments array
     * is absent.
     */
    private ArrayList<ChannelCommentInfo> list;
    private String timeStamp;
    private String count;
    public boolean hasNew=false;
    
    public ArrayList<ChannelCommentInfo> getList() {
        return list;
    }
    public String getTimeStamp() {
        return timeStamp;
    }
    public String getCount() {
        return count;
    }
    public GetChannelCommentRsp() {
    }
    
    @Override
    public boolean isOK() {
        if ("1".equals(resultcode)) {
            return true;
        }
        return false;
    }

    @Override
    public void init(HttpResponse httpresponse) {
        super.init(httpresponse);
        setMsgno(262168);
        L.d(TAG, strResult);
        
        if (isOK()) {
            // Overwrites the static user id with the value from this response, or with an empty
            // string if the key is missing.
            GlobalConfig.userId = jso.optString("userid");
            timeStamp = jso.optString("timestamp");
            // Kept as the raw string from the counts key, not parsed as a number.
            count = jso.optString("counts");
            list = new ArrayList<ChannelCommentInfo>();
            JSONArray commentList = jso.optJSONArray("comments");
            for (int i=0; commentList!=null&&i<commentList.length(); i++) {
                ChannelCommentInfo  commentInfo = new ChannelCommentInfo();
                try {
                    JSONObject comment = commentList.getJSONObject(i);
                    commentInfo.commid = comment.optString("commid");
                    commentInfo.commcontent = comment.optString("commcontent");
                    commentInfo.commtime = comment.optString("commtime");
                    commentInfo.creator = comment.optString("creator");
                    commentInfo.jianpin = comment.optString("jianpin");
                    commentInfo.photo = comment.optString("photo");
                    commentInfo.userId = comment.optString("userid");
                    commentInfo.replyTimeStamp = comment.optString("replystamp");
                    JSONArray replys = comment.optJSONArray("replys");
                    // The reply list is allocated only when at least one reply came back, so a
                    // comment with none keeps whatever replys value ChannelCommentInfo starts
                    // with.
                    if (replys != null && replys.length() > 0) {
                        commentInfo.replys = new ArrayList<ChannelCommentInfo.ChannelCommentReply>();
                    }
                    // exactly 4 inline replies means more may be available
                    if (replys != null && replys.length() == 4) {
                        commentInfo.hasMore = true;
                    }
                    // A non-empty replys array means the list was allocated above, so the add
                    // below has a target; a null or empty array never enters the loop.
                    for (int j = 0; replys!=null&&j<replys.length() ; j++) {
                        ChannelCommentInfo.ChannelCommentReply replyInfo = new ChannelCommentInfo.ChannelCommentReply();
                        // getJSONObject throws on a non-object element, which jumps to the catch
                        // below for the whole comment.
                        JSONObject reply = replys.getJSONObject(j);
                        replyInfo.commid = reply.optString("commid");
                        replyInfo.commcontent = reply.optString("commcontent");
                        replyInfo.creator = reply.optString("creator");
                        replyInfo.cuserid =  reply.optString("cuserid");
                        replyInfo.acceptor = reply.optString("acceptor");
                        replyInfo.auserid = reply.optString("auserid");
                        replyInfo.commtime = reply.optString("commtime");
                        commentInfo.replys.add(replyInfo);
                    }
                } catch (JSONException e) {
                    L.e(TAG, e.toString());
                    // Parsing stops at the first malformed comment or reply; because break skips
                    // list.add, that comment is dropped while earlier ones remain.
                    break;
                }
                list.add(commentInfo);
            }
        } else {
            // On a non-success code list stays null, so getList returns null.
            L.e(TAG , "error: GetChannelComment failed");
        }
    }
    
}
