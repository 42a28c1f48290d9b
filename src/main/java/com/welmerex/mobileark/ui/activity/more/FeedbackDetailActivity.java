/*
 * Shows the feedback messages of one proposal, fetched five per page with GetProposalEvent.
 * Requests go through the handler's INIT_DATA message, sent from onCreate, from each onResume
 * after it resets to page 1, and from the load-more text after it advances the page. The reply
 * replaces the list on page 1 and appends to it otherwise. Its hasMore flag decides whether the
 * load-more row shows and whether further pages can be asked for.
 */
package com.welmerex.mobileark.ui.activity.more;

import android.content.Intent;
import android.os.Bundle;
import android.os.Message;
import android.view.View;
import android.widget.Button;
import android.widget.ListView;
import android.widget.Toast;

import com.welmerex.mobileark.net.event.GetProposalEvent;
import com.welmerex.mobileark.net.obj.PorposalReport;
import com.welmerex.mobileark.net.rsp.GetProposalRsp;
import com.welmerex.mobileark.ui.activity.BaseActivity;
import com.welmerex.mobileark.ui.adapter.FbAdapter;
import com.welmerex.util.Utils;
import com.gzcentaline.mobileark.R;

import java.util.ArrayList;

import org.apache.commons.lang.StringUtils;

public class FeedbackDetailActivity extends BaseActivity
{
	private ListView fb_list;
	private Button report_feedback;
	private View fb_morebtn_linear;
	private View fb_morebtn_txt;
	private FbAdapter adapter;
	/**
	 * One-based page to request next; page_size fixes five items per page.
	 */
	private int page_index = 1;
	private final int page_size = 5;

	private final static  int INIT_DATA = 0x29993;
	
	private String proposalid;
	boolean hasMore = true;
	boolean isRequestActive = false;
	
	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		
		titleText.setText(Utils.getString(R.string.more_feedback_chat));
		
		showLeftBtnLayout();
		
		// Without a proposalid no request is sent, here or in onResume, and the list stays empty.
		proposalid = getIntent().getStringExtra("proposalid");
		if(StringUtils.isNotEmpty(proposalid)){
			getmHandler().sendEmptyMessage(INIT_DATA);
		}
		
	}
	
	@Override
	public void initLayout()
	{
		setContentView(R.layout.mobark_activity_feedbackdetail);
	}

	@Override
	public void findAllButton()
	{
		super.findAllButton();

		fb_morebtn_linear = findViewById(R.id.fb_morebtn_linear);
		fb_list = (ListView) findViewById(R.id.fb_list);
		fb_morebtn_txt = findViewById(R.id.fb_morebtn_txt);
		report_feedback = (Button) findViewById(R.id.report_feedback);

		
		adapter = new FbAdapter(this);
		fb_list.setAdapter(adapter);
		
	}

	@Override
	public void initButtonCallBack()
	{
		super.initButtonCallBack();
		report_feedback.setOnClickListener(new View.OnClickListener()
		{

			@Override
			public void onClick(View arg0)
			{
					Intent  intent=new Intent(FeedbackDetailActivity.this,ProposaReportActivity.class);
					intent.putExtra("isFromFeedbackDetail", true);
					intent.putExtra("proposalid", proposalid);
					startActivity(intent);
			}
		});
		
		fb_morebtn_txt.setOnClickListener(new View.OnClickListener()
		{

			@Override
			public void onClick(View arg0)
			{
				// hasMore starts true and then follows the last reply, so taps after the final
				// page do nothing.
				if(hasMore){
					page_index ++; 
					getmHandler().sendEmptyMessage(INIT_DATA);
				}
			}
		});
		
	}

	@Override
	public void initHandler(Message msg)
	{
		switch (msg.what)
		{
		case INIT_DATA:
			showProgressBar();
			isRequestActive = true;
			GetProposalEvent req = new GetProposalEvent(proposalid);
			req.pageIndex = page_index;
			req.pageSize = page_size;
			GetProposalRsp rsp = new GetProposalRsp();
			sendHttpMsg(req, rsp);
			break;
		case 1044:
			hideProgressBar();
			isRequestActive = false;
			if (msg.obj instanceof GetProposalRsp)
			{
				GetProposalRsp listRsp = (GetProposalRsp) msg.obj;
				if (listRsp.isOK())
				{
					refreshList(listRsp);
				} else
				{
					adapter.clear();
					adapter.notifyDataSetChanged();
					// The list is empty again, so the next load-more tap starts from page 1.
					page_index = 0;
					String resultmessage = listRsp.getResultmessage();
					if(StringUtils.isNotEmpty(resultmessage)){
						Toast.makeText(this, resultmessage, Toast.LENGTH_SHORT).show();
					}
				}
			}
			break;
		default:
			break;
		}
	}
	
	@Override
	protected void onResume()
	{
		super.onResume();
		if(StringUtils.isNotEmpty(proposalid)){
			// Returning to the screen reloads from page 1, so the list is replaced rather than
			// extended.
			page_index  = 1;
			getmHandler().sendEmptyMessage(INIT_DATA);
		}
	}

	private void refreshList(GetProposalRsp listRsp)
	{
		ArrayList<PorposalReport> porposals = listRsp.getPorposals();
		if (page_index == 1)
		{
			// Page 1 replaces the list and scrolls to its end; later pages append, e.g. page 2's
			// items follow page 1's.
			adapter.setMessageList(porposals);
			fb_list.setSelection(adapter.getCount());
		} else
		{
			adapter.addData(porposals);
		}
		adapter.notifyDataSetChanged();
		
		// The no-data toast appears only for an empty first page; an empty later page is silent.
		if ((porposals == null  || porposals.size() <= 0)&& (page_index==1))
		{
			Toast.makeText(this, Utils.getString(R.string.more_feedback_no_data), Toast.LENGTH_SHORT).show();
		}
		
		hasMore = listRsp.isHasMore();
		if(hasMore){
			fb_morebtn_linear.setVisibility(View.VISIBLE);
		}else{
			fb_morebtn_linear.setVisibility(View.GONE);
		}
	}
}
