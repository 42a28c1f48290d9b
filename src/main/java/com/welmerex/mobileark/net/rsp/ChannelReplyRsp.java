/*
 * Parses a channel reply list into ContentInfo entries, each wrapped in a CMSChannelInfo, for
 * three reply types: text, pictures and lists of articles. Every entry goes into both the flat
 * content list and the wrapper list in the same order. Both lists are created only when the result
 * code is "1", so they are null otherwise. A JSON error partway through sets the code to "-1" and
 * stops, keeping entries already added.
 */
package com.welmerex.mobileark.net.rsp;

import android.util.Log;

import com.welmerex.mobileark.model.GlobalSet;
import com.welmerex.mobileark.net.obj.CMSChannelInfo;
import com.welmerex.mobileark.net.obj.ContentInfo;
import com.welmerex.util.StringUtil;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.Locale;

import org.apache.http.HttpResponse;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ChannelReplyRsp extends BaseJsonResponseMsg {

	private ArrayList<CMSChannelInfo> list;
	private String channelCode;
	private ArrayList<ContentInfo> contentList;
	public boolean hasNew = false;

	public ChannelReplyRsp(String channelCode) {
		this.channelCode = channelCode;
	}

	public ArrayList<CMSChannelInfo> getCMSCList() {
		return list;
	}

	public ArrayList<ContentInfo> getContentList() {
		return contentList;
	}

	@Override
	public boolean isOK() {
		return "1".equals(resultcode);
	}

	@Override
	public void init(HttpResponse httpresponse) {
		super.init(httpresponse);
		setMsgno(262167);
		Log.d("GetChannelListRsp", strResult);
		if (isOK()) {
			list = new ArrayList<CMSChannelInfo>();
			contentList = new ArrayList<ContentInfo>();
			JSONArray replylist = jso.optJSONArray("replylist");
			// Reply i uses baseTime + i milliseconds as its timestamp, so ids built from it differ
			// between the replies of one response.
			long baseTime = System.currentTimeMillis();

			for (int i = 0; replylist != null && i < replylist.length(); i++) {
				try {
					Date date = new Date(baseTime + i);
					// The pattern goes down to milliseconds, so replies one millisecond apart
					// still get distinct publish times.
					SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy年MM月dd日 HH时mm分ss秒SSS", Locale.getDefault());
					JSONObject reply = replylist.getJSONObject(i);
					// Type "1" is a text reply: one entry whose id is the timestamp and whose
					// summary is the words content.
					if (reply.optString("type").equals("1")) {
						CMSChannelInfo info = new CMSChannelInfo();
						info.mContentInfos = new ArrayList<ContentInfo>();
						ContentInfo contentInfo = new ContentInfo();
						contentInfo.channelCode = channelCode;
						contentInfo.mId = date.getTime() + "";
						contentInfo.type = "1";
						contentInfo.mPublishTime = dateFormat.format(date);
						contentInfo.mSummary = reply.optString("wordscontent");
						contentList.add(contentInfo);
						info.mContentInfos.add(contentInfo);
						list.add(info);
					}

					if (reply.optString("type").equals("2")) {
						String pic_ = reply.optString("pics");
						String thumb_ = reply.optString("thumbpics");
						String[] pics_ = pic_.split(",");
						// Thumbnails fall back to the full pictures when thumbpics is empty. For
						// pics "/a.jpg,/b.jpg" at timestamp T with no thumbnails, two entries get
						// ids "T_0" and "T_1", and the first has both summary and original URL set
						// to MOSSSL_URL + "/files/a.jpg".
						String[] thumbs_ = StringUtil.isEmpty(thumb_) ? pic_.split(",") : thumb_.split(",");
						for (int j = 0; j < pics_.length; j++) {
							CMSChannelInfo info = new CMSChannelInfo();
							info.mContentInfos = new ArrayList<ContentInfo>();
							ContentInfo contentInfo_ = new ContentInfo();
							contentInfo_.type = "2";
							contentInfo_.channelCode = channelCode;
							contentInfo_.mId = date.getTime() + "_" + j;
							contentInfo_.mPublishTime = dateFormat.format(date) + "_" + j;
							contentInfo_.mSummary = GlobalSet.MOSSSL_URL + "/files" + thumbs_[j];
							contentInfo_.mOriginalUrl = GlobalSet.MOSSSL_URL + "/files" + pics_[j];
							contentList.add(contentInfo_);
							info.mContentInfos.add(contentInfo_);
							list.add(info);
						}
					}

					if (reply.optString("type").equals("3")) {
						// Type "3": each contents_list item becomes one wrapper holding all its
						// contents, with ids taken from content_id and a publish time carrying the
						// item index k.
						JSONArray contentsList_ = reply.optJSONArray("contents_list");
						for (int k = 0; k < contentsList_.length(); k++) {
							CMSChannelInfo info = new CMSChannelInfo();
							info.mContentInfos = new ArrayList<ContentInfo>();
							JSONObject contentListItem = contentsList_.getJSONObject(k);
							JSONArray contents = contentListItem.getJSONArray("contents");
							for (int m = 0; m < contents.length(); m++) {
								JSONObject content = contents.getJSONObject(m);
								ContentInfo contentInfo = new ContentInfo();
								contentInfo.channelCode = channelCode;
								contentInfo.mPublishTime = dateFormat.format(date) + "_" + k;
								contentInfo.mThumbImageId = content.optString("thumb_imageid");
								contentInfo.mTitle = content.optString("content_title");
								contentInfo.mAuthor = content.optString("content_author");
								contentInfo.mSummary = content.optString("summary");
								contentInfo.mId = content.optString("content_id");
								// The content URL from the server is appended to MOSSSL_URL.
								contentInfo.mUrl = GlobalSet.MOSSSL_URL+ content.optString("content_url");
								contentInfo.mCommCount = content.optString("commcount");
								contentInfo.mCommentFlg = content.optString("commentflg");
								contentInfo.type = "3";
								contentList.add(contentInfo);
								info.mContentInfos.add(contentInfo);
							}
							list.add(info);
						}
					}

				} catch (JSONException e) {
					e.printStackTrace();
					// Setting the code to "-1" makes isOK false afterwards, so callers treat the
					// whole response as failed even though earlier entries remain.
					resultcode = "-1";
					break;
				}
			}
		}
	}

}
