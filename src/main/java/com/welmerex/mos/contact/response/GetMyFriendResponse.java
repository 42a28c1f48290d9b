/*
 * Turns the friend sync reply into fields. parseReader reads the result code first, and only when
 * it is "1" does it read the timestamp and the three FriendInfo lists, each item under a "friend"
 * element; any other code fills solution and message instead. A parse error is logged, not thrown,
 * and the object comes back in whatever state it reached, so callers should test the code and
 * nulls rather than catch.
 */
package com.welmerex.mos.contact.response;

import com.welmerex.mos.connect.FhContactResponse;
import com.welmerex.mos.connect.mapping.Reader;
import com.welmerex.pushsdk.utils.Log;

import java.io.Serializable;
import java.util.List;

/**
 * Reply of the friend sync: friends added and deleted since the timestamp sent, the requests not
 * dealt with yet, and the server's new timestamp.
 */
public class GetMyFriendResponse extends FhContactResponse {
	private static final long serialVersionUID = 8944888654436656411L;
	/**
	 * Set only when the code is not "1", so it stays null after a successful sync.
	 */
	private String solution;
	private String message;
	/**
	 * Kept as text whatever type the reader hands back, so a numeric 1500 is stored as "1500";
	 * null when the reader returns null.
	 */
	public String timestamp;
	public List<FriendInfo> new_list;
	public List<FriendInfo> delete_list;
	public List<FriendInfo> undeallist;

	@SuppressWarnings("unchecked")
	public GetMyFriendResponse parseReader(Reader reader) {
		if (reader != null) {
			try {
				// The cast throws on a non-string code, which lands in the catch and leaves every
				// list and timestamp unset.
				code = (String) reader.getPrimitiveObject("code");
				if ("1".equalsIgnoreCase(code)) {
					Object ts = reader.getPrimitiveObject("timestamp");
					timestamp = ts == null ? null : String.valueOf(ts);
					new_list = (List<FriendInfo>) reader.getListObjects("new_list", "friend", FriendInfo.class);
					delete_list = (List<FriendInfo>) reader.getListObjects("delete_list", "friend", FriendInfo.class);
					undeallist = (List<FriendInfo>) reader.getListObjects("undeallist", "friend", FriendInfo.class);
				} else {
					solution = (String) reader.getPrimitiveObject("solution");
					message = (String) reader.getPrimitiveObject("message");
					// Falls back to error_message, so the server's text can arrive under either
					// key.
					if (message == null) {
						message = (String) reader.getPrimitiveObject("error_message");
					}
				}
			} catch (Exception e) {
				// Only the exception's message is logged; the partly filled object is still
				// returned below.
				Log.debugMessagePush("GetMyFriendResponse.parseReader(): " + e.getMessage());
			}
		}
		return this;
	}

	public String getSolution() {
		return solution;
	}

	public String getMessage() {
		return message;
	}

	/**
	 * One friend relation: the requesting side (req*) and the accepting side (acc*), its friend
	 * group, the request text and whether it was dealt with. isonline is filled locally.
	 */
	public static final class FriendInfo implements Serializable {
		private static final long serialVersionUID = 8944888654436656412L;
		public String friendid;
		public String typeid;
		public String reqloginid;
		public String reqmemberid;
		public String reqname;
		public String reqjianpin;
		public String reqphoto;
		public String reqimaccount;
		public String accloginid;
		public String accmemberid;
		public String accname;
		public String accjianpin;
		public String accphoto;
		public String accimaccount;
		/**
		 * A primitive, so a reply without modifiedtime gives 0 rather than null.
		 */
		public long modifiedtime;
		public String reqmsg;
		public String isdeal;
		/**
		 * parseReader never sets it, so freshly parsed entries read false.
		 */
		public boolean isonline;

		/**
		 * Reads each field under its own key. There is no try here, so a value of another type
		 * makes its cast throw out of this method.
		 */
		public FriendInfo parseReader(Reader reader) {
			if (reader != null) {
				friendid = (String) reader.getPrimitiveObject("friendid");
				typeid = (String) reader.getPrimitiveObject("typeid");
				reqloginid = (String) reader.getPrimitiveObject("reqloginid");
				reqmemberid = (String) reader.getPrimitiveObject("reqmemberid");
				reqname = (String) reader.getPrimitiveObject("reqname");
				reqjianpin = (String) reader.getPrimitiveObject("reqjianpin");
				reqphoto = (String) reader.getPrimitiveObject("reqphoto");
				reqimaccount = (String) reader.getPrimitiveObject("reqimaccount");
				accloginid = (String) reader.getPrimitiveObject("accloginid");
				accmemberid = (String) reader.getPrimitiveObject("accmemberid");
				accname = (String) reader.getPrimitiveObject("accname");
				accjianpin = (String) reader.getPrimitiveObject("accjianpin");
				accphoto = (String) reader.getPrimitiveObject("accphoto");
				accimaccount = (String) reader.getPrimitiveObject("accimaccount");
				Long time = (Long) reader.getPrimitiveObject("modifiedtime");
				modifiedtime = time == null ? 0 : time.longValue();
				reqmsg = (String) reader.getPrimitiveObject("reqmsg");
				isdeal = (String) reader.getPrimitiveObject("isdeal");
			}
			return this;
		}
	}
}
