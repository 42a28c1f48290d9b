/*
 * Parses one page of replies to a single channel comment and merges it into the ChannelCommentInfo
 * that the caller supplies, rather than building a new object. The caller passes the comment to
 * the constructor, then init receives the HTTP response. Afterwards getComment returns that same
 * object with its reply timestamp, more-replies flag, clicked flag and reply list updated.
 * Repeated calls with the same comment add to one growing reply list.
 */
package com.welmerex.mobileark.net.rsp;

import com.welmerex.mobileark.net.obj.ChannelCommentInfo;
import com.welmerex.util.L;

import java.util.ArrayList;

import org.apache.http.HttpResponse;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class GetChannelCommentReplyRsp extends BaseJsonResponseMsg{
    private final String TAG = GetChannelCommentReplyRsp.class.getSimpleName();
    
    /**
     * Owned by the caller and changed in place by init; getComment hands back this same reference.
     */
    private ChannelCommentInfo comment;
    
    public GetChannelCommentReplyRsp(ChannelCommentInfo ci) {
        this.comment = ci;
    }
    
    @Override
    public boolean isOK() {
        // Success is signalled only by the string result code "1"; any other value, including
        // null, counts as failure.
        if ("1".equals(resultcode)) {
            return true;
        }
        return false;
    }

    public ChannelCommentInfo getComment() {
        return comment;
    }

    @Override
    public void init(HttpResponse httpresponse) {
        super.init(httpresponse);
        // The fixed message number is set after the base class has parsed the body.
        setMsgno(262169);
        L.d(TAG, strResult);
        
        if (isOK()) {
            // Overwrites the stored reply timestamp with this response's value, or an empty string
            // when the key is missing.
            comment.replyTimeStamp = jso.optString("timestamp");
            JSONArray replylist = jso.optJSONArray("replys");
            // a full page of 10 replies means more may be available
            if (replylist == null || replylist.length() != 10) {
                comment.hasMore = false;
            } else {
                comment.hasMore = true;
            }
            comment.clicked = true;
            // Existing replies are kept and the new page is appended after them; the list is
            // created only when none exists yet.
            if (comment.replys == null) {
                comment.replys = new ArrayList<ChannelCommentInfo.ChannelCommentReply>();
            }
            // A missing replys array skips the loop, so hasMore stays false and the list may be
            // empty but is non-null.
            for (int i=0; replylist!=null&&i<replylist.length(); i++) {
                ChannelCommentInfo.ChannelCommentReply replyInfo = new ChannelCommentInfo.ChannelCommentReply();
                try {
                    JSONObject reply = replylist.getJSONObject(i);
                    replyInfo.commid = reply.optString("commid");
                    replyInfo.commcontent = reply.optString("commcontent");
                    replyInfo.creator = reply.optString("creator");
                    replyInfo.cuserid =  reply.optString("cuserid");
                    replyInfo.acceptor = reply.optString("acceptor");
                    replyInfo.auserid = reply.optString("auserid");
                    replyInfo.commtime = reply.optString("commtime");
                    comment.replys.add(replyInfo);
                } catch (JSONException e) {
                    L.e(TAG, e.toString());
                    // A malformed entry stops parsing; replies already appended from this page
                    // stay in the list.
                    break;
                }
            }
        } else {
            L.e(TAG , "error: GetChannelCommentReply failed");
        }
    }

    
}
