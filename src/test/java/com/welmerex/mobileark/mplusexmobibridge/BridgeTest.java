package com.welmerex.mobileark.mplusexmobibridge;

import android.content.Intent;

import com.welmerex.mobiark.mebridge.MplusExmobiBridgeCallBackListener;
import com.welmerex.mobileark.Start;
import com.welmerex.mobileark.ui.activity.MainActivity;
import com.welmerex.mobileark.ui.activity.im.MessageChatActivity;
import com.welmerex.standin.StandInServer;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

/** An ExMobi page calling the host through bridge.callByBridge, after sign-in. */
@RunWith(RobolectricTestRunner.class)
public class BridgeTest {
	private StandInServer server;
	private final List<String> answers = new ArrayList<String>();
	private final MplusExmobiBridgeCallBackListener listener = new MplusExmobiBridgeCallBackListener() {
		@Override
		public void callback(String result) {
			answers.add(result);
		}
	};

	@Before
	public void setUp() throws Exception {
		server = StandInServer.start(0);
	}

	@After
	public void tearDown() {
		server.stop();
	}

	private JSONObject call(String json) throws Exception {
		assertEquals(0, new bridge().callByBridge(json, listener));
		return new JSONObject(answers.get(answers.size() - 1));
	}

	@Test
	public void eachMethodAnswersItsCallerAndOpensTheHostsScreens() throws Exception {
		MainActivity main = (MainActivity) Start.signIn(Start.toLogin(Start.PHONE, server.getPort()), "alice", "alice123");
		JSONObject r = call("{\"method\":\"test\",\"param\":{\"incomeMessage\":\"hello\"}}");
		assertEquals(0, r.getInt("status"));
		assertEquals("hello", r.getString("incomeMessage"));

		r = call("{\"method\":\"openMessageChat\",\"param\":{\"imAccount\":\"bob\",\"imName\":\"Bob\"}}");
		assertEquals(0, r.getInt("status"));
		Intent chat = shadowOf(main.getApplication()).getNextStartedActivity();
		assertEquals(MessageChatActivity.class.getName(), chat.getComponent().getClassName());

		// a missing field, an unlicensed page: status -1
		assertEquals(-1, call("{\"method\":\"openGroupChat\",\"param\":{\"groupId\":\"g1\"}}").getInt("status"));
		assertEquals(-1, call("{\"method\":\"createGroupChat\",\"param\":{\"groupName\":\"x\"}}").getInt("status"));
		assertEquals(-1, call("{\"method\":\"inviteJoinGroupChat\",\"param\":{\"groupId\":\"g1\"}}").getInt("status"));
		r = call("{\"method\":\"openMCM\"}");
		assertEquals("not allowed", r.getString("errMsg"));

		// no method, no JSON: refused at once
		assertEquals(-1, new bridge().callByBridge("{\"param\":{}}", listener));
		assertEquals(-1, new bridge().callByBridge("not json", listener));
	}
}
