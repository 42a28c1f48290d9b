package com.welmerex.mobileark.pad.adapter.message;

import android.content.Context;

import com.welmerex.im.iminfo.YuntxBaseMsg;
import com.welmerex.mobileark.pad.fragment.message.MessageChatPadFragment;
import com.welmerex.mobileark.ui.adapter.im.ChatMsgViewAdapter;
import com.welmerex.mos.contact.model.EnterDetailInfo;

import java.util.HashMap;
import java.util.List;

/**
 * The message rows of the pad chat pane: the phone chat adapter (ChatMsgViewAdapter) under the
 * names the pad chat uses.
 */
public class MessageAdapter extends ChatMsgViewAdapter {

	/** Contacts of the senders by IM account (the phone adapter's persondetail). */
	public final HashMap<String, EnterDetailInfo> mPersonalDetail = persondetail;

	public MessageAdapter(Context context, MessageChatPadFragment fragment, String groupId) {
		// The pane needs no call-backs from the rows, so the phone adapter gets no activity.
		super(context, groupId, null);
	}

	/** Adds a page of messages (newest first, as the message database returns them). */
	public void addAll(List<YuntxBaseMsg> messages) {
		addData(messages);
	}

	public void clear() {
		clearData();
	}

	/** Adapter position of the message's row, -1 when it is not in the list. */
	public int getPositionByMessageId(String messageId) {
		return getItemPositionById(messageId) - 1;
	}
}
