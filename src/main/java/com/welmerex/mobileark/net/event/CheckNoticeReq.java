/*
 * Builds a request, marked by the header cmd CHECKNOTICE, whose JSON body carries the notice id
 * under the key noticeuuid. Each method first calls its BaseRequest counterpart and then adds to
 * the headList or json that it prepares.
 */
package com.welmerex.mobileark.net.event;

import java.util.ArrayList;

import org.apache.http.Header;
import org.apache.http.message.BasicHeader;
import org.json.JSONException;

public class CheckNoticeReq extends BaseRequest{
	   private String noticeId;
	    public CheckNoticeReq(String noticeId) {
	        super(12361);
	        this.noticeId = noticeId;
	    }
	    public ArrayList<Header> getHttpReqHead() {
	        super.getHttpReqHead();
	        headList.add(new BasicHeader("cmd", "CHECKNOTICE"));
	        return headList;
	    }
	    public String getHttpReqBody(){
	        super.getHttpReqBody();
	        StringBuffer req=new StringBuffer();
	        try {
	            json.put("noticeuuid", noticeId);
	        } catch (JSONException e) {
	            e.printStackTrace();
	        }
	        req.append(json.toString());
	        return req.toString();
	    }
}
