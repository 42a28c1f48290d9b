package com.welmerex.mobileark.net.rsp;

import com.welmerex.mobileark.net.obj.CMSChannelInfo;

import java.util.ArrayList;

/**
 * Reply to mapps.content.channel.query: the same channel list as the channel list reply.
 */
public class QueryChannelRsp extends GetChannelListRsp {

	public ArrayList<CMSChannelInfo> getChannelList() {
		return getList();
	}
}
