/*
 * Parses a page of app reviews: a hasmore flag and a list of comment entries. init reads both keys
 * right after the base class fills jso, without checking resultcode. Each key has its own try
 * block, so a failure reading one does not stop the other.
 */
package com.welmerex.mobileark.net.rsp.app;

import com.welmerex.mobileark.net.obj.AppCommentInfo;
import com.welmerex.mobileark.net.rsp.BaseJsonResponseMsg;
import com.welmerex.util.L;

import java.util.ArrayList;

import org.apache.commons.lang.StringUtils;
import org.apache.http.HttpResponse;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class GetAppEvaluationRsp extends BaseJsonResponseMsg {
    int starnumber = 0;// 评分
    String comments = "";// 评论总个数
    /**
     * Stays null when the reply has no commentinfos array; otherwise it holds one entry per array
     * element.
     */
    ArrayList<AppCommentInfo> commentinfos;
    /**
     * True only when hasmore is exactly "1"; a missing key or any other value leaves it false.
     */
    private boolean hasMore = false;

    public GetAppEvaluationRsp() {
        super();
        setMsgno(1016);
    }

    @Override
    public void init(HttpResponse httpresponse) {
        super.init(httpresponse);
        L.d("GetAppEvaluationRsp", strResult);

        try {
            String hasMoreStr = jso.getString("hasmore");
            if (StringUtils.isNotEmpty(hasMoreStr) && "1".equals(hasMoreStr)) {
                hasMore = true;
            }
        } catch (JSONException e1) {
            e1.printStackTrace();
        }

        try {
            JSONArray commentinfos_json = jso.getJSONArray("commentinfos");
            if (commentinfos_json != null) {
                commentinfos = new ArrayList<AppCommentInfo>();
                // A non-object element makes getJSONObject throw, which ends the loop but keeps
                // the comments read so far.
                for (int i = 0; i < commentinfos_json.length(); i++) {
                    JSONObject json = commentinfos_json.getJSONObject(i);
                    AppCommentInfo appC = parseAppComment(json);
                    commentinfos.add(appC);
                }
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * Returns null when any of the four keys is missing, and init still adds that null to
     * commentinfos.
     */
    private AppCommentInfo parseAppComment(JSONObject json) {
        AppCommentInfo appCommentInfo = new AppCommentInfo();
        try {
            String loginid = json.getString("loginid");
            String starnumber = json.getString("starnumber");
            String commentinfo = json.getString("commentinfo");
            String commenttime = json.getString("commenttime");
            appCommentInfo.setCommentinfo(commentinfo);
            appCommentInfo.setLoginid(loginid);
            appCommentInfo.setStarnumber(starnumber);
            appCommentInfo.setCommenttime(commenttime);
        } catch (JSONException e) {
            e.printStackTrace();
            appCommentInfo = null;
        }
        return appCommentInfo;
    }

    public int getStarnumber() {
        return starnumber;
    }

    public String getComments() {
        return comments;
    }

    public ArrayList<AppCommentInfo> getCommentinfos() {
        return commentinfos;
    }

	public boolean isHasMore() {
		return hasMore;
	}
}
