/*
 * Parses a page of work feedback reports into PorposalReport objects plus a has-more flag. init
 * reads hasmore and the proposalreports array in separate try blocks, so a failure in one does not
 * prevent the other. parseLog builds each report with one try per field. Results are read through
 * isHasMore and getPorposals; the list is created at construction and is never null.
 */
package com.welmerex.mobileark.net.rsp;

import android.util.Log;

import com.welmerex.mobileark.net.obj.PorposalReport;

import java.util.ArrayList;

import org.apache.commons.lang.StringUtils;
import org.apache.http.HttpResponse;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * @Description: 获取工作意见反馈列表返回结果
 */

public class GetProposalRsp extends BaseJsonResponseMsg {

	private boolean hasMore=false;

	private ArrayList<PorposalReport> porposals = new ArrayList<PorposalReport>();

	public GetProposalRsp(){
		setMsgno(1044);
	}
	
	@Override
	public void init(HttpResponse httpresponse) {
		super.init(httpresponse);
		Log.d("GetProposalRsp",strResult);
		if(isOK()){
			// 是否有更多
			try {
				// getString throws when hasmore is absent, and the catch leaves hasMore false;
				// only the exact string "1" turns it on, so "0" or "true" leave it false.
				String hasMoreStr = jso.getString("hasmore");
				if(StringUtils.isNotEmpty(hasMoreStr) && "1".equals(hasMoreStr)){
					hasMore=true;
				}
			} catch (JSONException e1) {
				e1.printStackTrace();
			}
			// 反馈列表
			try{
				// A missing array throws and leaves porposals empty; a non-object element stops
				// the loop and keeps the reports added before it.
				JSONArray logs = jso.getJSONArray("proposalreports");
				for (int j = 0; j < logs.length(); j++) {
					JSONObject json = logs.getJSONObject(j);
					
					PorposalReport app = parseLog(json);
					porposals.add(app);
				}
			}catch (JSONException e) {
				e.printStackTrace();
			}
		}
	}
	
	/**
	 * Each field is read in its own try, so a report missing message, flag or reporttime is still
	 * returned with that field left at PorposalReport's default.
	 */
	private PorposalReport parseLog(JSONObject json){
		PorposalReport result = new PorposalReport();
		
		try {
			String message = json.getString("message");
			result.setMessage(message);
		} catch (JSONException e) {
			e.printStackTrace();
		}
		try {
			String flag = json.getString("flag");
			result.setFlag(flag);
		} catch (JSONException e) {
			e.printStackTrace();
		}
		try {
			String reporttime = json.getString("reporttime");
			result.setReporttime(reporttime);
		} catch (JSONException e) {
			e.printStackTrace();
		}
		
		return result;
	}

	@Override
	public boolean isOK() {
		// Success is the string result code "0"; anything else skips all parsing in init.
		if ("0".equals(resultcode)) {
			return true;
		}
		return false;
	}

	public boolean isHasMore() {
		return hasMore;
	}

	public ArrayList<PorposalReport> getPorposals() {
		return porposals;
	}

}
