package com.welmerex.mobileark.ui.activity.im;

import android.app.Activity;

import com.welmerex.im.imManger.MessageManger;
import com.welmerex.im.imbase.ImCoreHelperManger;
import com.welmerex.im.imdb.ImDbManager;
import com.welmerex.im.imdb.YuntxMsgManger;
import com.welmerex.im.iminfo.YuntxNoticeMsg;
import com.welmerex.mobileark.Start;
import com.welmerex.mobileark.model.Global;
import com.welmerex.mobileark.pad.MainPadActivity;
import com.welmerex.mobileark.ui.adapter.im.ImMessageListAdapter;
import com.welmerex.mobileark.ui.fragment.IMFragment;
import com.welmerex.mobileark.ui.widget.ContactFrameworkManager;
import com.welmerex.mos.contact.MAContactManager;
import com.welmerex.mos.contact.enterprise.MemberHelper;
import com.welmerex.util.IMUtil;
import com.welmerex.util.YuntxImUtil;
import com.gzcentaline.mobileark.R;
import android.widget.ListView;
import com.yuntongxun.ecsdk.ECMessage;
import com.yuntongxun.ecsdk.im.ECGroup;
import com.welmerex.im.imgroup.YuntxGroupChange;
import com.yuntongxun.ecsdk.im.ECTextMessageBody;

import java.lang.reflect.Field;
import java.util.List;

/** Shared steps of the IM screen tests: a fresh app process, the message tab, a received message. */
public class ImScreens {

	/** A new app process: the IM and contact singletons of an earlier test hold that test's context. */
	public static void reset() throws Exception {
		set(ContactFrameworkManager.class, "instance", null);
		set(MAContactManager.class, "contactManager", null);
		set(MAContactManager.class, "mcontext", null);
		set(MemberHelper.class, "instance", null);
		set(YuntxMsgManger.class, "mYuntxMsgManager", null);
		set(ImDbManager.class, "dBManager", null);
		set(ImDbManager.class, "yuntxDbHelper", null);
		ImMessageListAdapter.persondetail.clear();
		ImMessageListAdapter.personOnlineMap.clear();
		// what an earlier test in this JVM left: the IM SDK's connection and flags, the IM helpers
		// with its context, the synced system messages, to-dos and notices
		com.yuntongxun.ecsdk.ECDevice.unInitial();
		for (Object[] f : new Object[][] { { MessageManger.class, "sInstance" },
				{ com.welmerex.im.yuntx.YuntxChattingHelper.class, "sInstance" },
				{ com.welmerex.im.yuntx.YuntxCoreHelper.class, "mYuntxCoreHelper" },
				{ com.welmerex.push.db.PushMsgManager.class, "noticeManager" },
				{ com.welmerex.push.db.PushMsgManager.class, "manager" },
				{ com.welmerex.push.db.PushDbManager.class, "dBManager" },
				{ com.welmerex.im.notify.db.NotifyDb.class, "instance" },
				{ com.welmerex.im.remind.db.RemindDb.class, "instance" } }) {
			set((Class<?>) f[0], (String) f[1], null);
		}
		set(IMFragment.class, "fragmentlastmessageid", "");
		com.welmerex.im.yuntx.YuntxCoreHelper.isFirstLoginSuc = false;
		com.welmerex.im.yuntx.YuntxConstant.isLoinedFailed = false;
		com.welmerex.im.yuntx.YuntxConstant.isLogedOutByOther = false;
		com.welmerex.im.yuntx.YuntxConstant.isnetbroken = false;
	}

	/** How many broadcasts of the action the app has sent. */
	public static int broadcasts(String action) {
		int n = 0;
		for (android.content.Intent i : org.robolectric.Shadows.shadowOf(org.robolectric.RuntimeEnvironment.getApplication()).getBroadcastIntents()) {
			if (action.equals(i.getAction())) {
				n++;
			}
		}
		return n;
	}

	/** Runs the main looper until the condition holds (30 s at most). */
	public static void await(String what, java.util.concurrent.Callable<Boolean> condition) throws Exception {
		for (int i = 0; i < 300; i++) {
			org.robolectric.Shadows.shadowOf(android.os.Looper.getMainLooper()).idle();
			if (condition.call()) {
				return;
			}
			Thread.sleep(100);
		}
		throw new AssertionError("timed out waiting for " + what);
	}

	/** The Fhim back end (the company's IM product "3") for this test, without an earlier one's IM stores. */
	public static void useFhim(com.welmerex.standin.StandInServer server) throws Exception {
		com.welmerex.standin.FhimImServer.of(server).setImType("3");
		com.welmerex.im.fhim.FhimMessageListener.imLoginStaus = false;
		set(com.welmerex.rtc.service.store.IMStoreService.class, "instance", null);
		set(com.welmerex.imsdk.network.IMCommService.class, "instance", null);
		set(com.welmerex.im.fhim.MyFhImCoreHelper.class, "mFhBackgroundHandler", null);
		YuntxImUtil.mContext = org.robolectric.RuntimeEnvironment.getApplication();
	}

	/** Ends alice's Fhim connection. */
	public static void endFhim() {
		if (com.welmerex.rtc.service.store.IMStoreService.instance != null) {
			com.welmerex.rtc.service.store.IMStoreService.instance.logout();
		}
	}

	static void set(Class<?> type, String field, Object value) throws Exception {
		Field f = type.getDeclaredField(field);
		f.setAccessible(true);
		f.set(null, value);
	}

	static Object get(Object target, String field) throws Exception {
		Field f = target.getClass().getDeclaredField(field);
		f.setAccessible(true);
		return f.get(target);
	}

	/** Signs in as alice and opens the message tab. */
	public static MainPadActivity toMessages(int port) throws Exception {
		Activity screen = Start.signIn(Start.toLogin(Start.PHONE, port), "alice", "alice123");
		// MessageManger keeps the context of the process it was first loaded in.
		set(MessageManger.class, "context", Global.getInstance().getContext());
		// Past the "im" licence check of InitUtil.reLonginContactandIM (initIm): the IM SDK starts.
		ImCoreHelperManger.getInstance().initImsdk();
		((MainPadActivity) screen).selectTab("message");
		return (MainPadActivity) Start.settle();
	}

	/** A text from another account, handed on as the SDK's receive listener does. */
	public static void receive(String from, String session, String text) throws Exception {
		post(from, session, text, System.currentTimeMillis());
		Start.settle();
	}

	/** As receive, without waiting for the screens. */
	public static void post(String from, String session, String text, long time) throws Exception {
		ECMessage msg = ECMessage.createECMessage(ECMessage.Type.TXT);
		msg.setMsgId("m" + System.nanoTime());
		msg.setForm(from);
		msg.setTo(session);
		msg.setSessionId(session);
		msg.setMsgTime(time);
		msg.setDirection(ECMessage.Direction.RECEIVE);
		msg.setMsgStatus(ECMessage.MessageStatus.SUCCESS);
		msg.setBody(new ECTextMessageBody(text));
		MessageManger.postReceiveMessage(YuntxImUtil.EcmessageToBaseMsg(msg, 1), YuntxImUtil.IsGroupMessage(session),
				false, false);
	}

	/** Bob's IM account on alice's server. */
	public static String bob() {
		return "bob_" + IMUtil.getMineLoginName().substring("alice_".length());
	}

	/** Opens the session in row (0 = first session) of the message tab. */
	public static Activity open(MainPadActivity main, int row) throws Exception {
		ListView list = (ListView) main.findViewById(R.id.immessagelist_listview);
		list.performItemClick(list.getChildAt(row + 1), row + 1, row + 1);
		return Start.settle();
	}

	/**
	 * The session list as IMFragment.refreshImData2 shows it past its "im" licence check (which
	 * nothing grants): every stored session.
	 */
	@SuppressWarnings("unchecked")
	public static List<YuntxNoticeMsg> showSessions(IMFragment tab) throws Exception {
		List<YuntxNoticeMsg> sessions = YuntxMsgManger.getInstance(tab.getActivity()).getSessionNoticeList();
		Field list = IMFragment.class.getDeclaredField("noticeList");
		list.setAccessible(true);
		list.set(tab, sessions);
		((ImMessageListAdapter) get(tab, "imMessageListAdapter")).addData(sessions);
		return sessions;
	}

	/**
	 * Stores the group "Project" (g100: alice owns it, bob is in it) as the SDK's group sync does,
	 * lets bob write in it, and opens its chat from the message tab.
	 */
	public static Activity openGroupChat(MainPadActivity main) throws Exception {
		String me = IMUtil.getMineLoginName();
		String bob = bob();
		ECGroup group = new ECGroup();
		group.setGroupId("g100");
		group.setName("Project");
		group.setOwner(me);
		group.setCount(2);
		group.setPermission(ECGroup.Permission.AUTO_JOIN);
		group.setScope(ECGroup.Scope.NORMAL);
		group.setIsNotice(true);
		YuntxGroupChange.saveOrChangeGroupdb(main, group, 0, null);
		YuntxGroupChange.saveOrChangeGroupPersiondb(main, me, "g100", 0, null);
		YuntxGroupChange.saveOrChangeGroupPersiondb(main, bob, "g100", 0, null);
		receive(bob, "g100", "hello group");
		showSessions((IMFragment) main.getCurrentFragment());
		Start.settle();
		return open(main, 0);
	}
}
