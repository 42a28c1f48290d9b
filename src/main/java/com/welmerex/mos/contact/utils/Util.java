package com.welmerex.mos.contact.utils;

import android.app.Activity;
import android.content.Intent;
import android.os.Handler;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.text.TextUtils;

import com.welmerex.im.imout.yuntxImGroup;
import com.welmerex.mobileark.model.Global;
import com.welmerex.mobileark.pad.MainPadActivity;
import com.welmerex.mobileark.pad.fragment.ContactIndexPadFragment;
import com.welmerex.mobileark.pad.fragment.contact.ContactPadFragment;
import com.welmerex.mobileark.ui.fragment.contact.ContactsFragment;
import com.welmerex.mobileark.ui.widget.ContactFrameworkManager;
import com.welmerex.mos.contact.config.GlobalConfig;
import com.welmerex.mos.contact.model.EnterDetailInfo;
import com.welmerex.mos.contact.response.FriendtypeHandleResponse;
import com.welmerex.mos.contact.response.GetMyFriendResponse;
import com.welmerex.util.ActivityManager;

import java.io.UnsupportedEncodingException;
import java.util.ArrayList;
import java.util.List;

/**
 * Contact-module helpers: number parsing, name tests, pinyin initials, and refreshing the
 * contact screens (phone ContactsFragment, pad ContactPadFragment) after friend changes.
 */
public class Util {

	public static String getIntegerpart(String value) {
		if (value == null) {
			return "";
		}
		int dot = value.indexOf('.');
		return dot < 0 ? value.trim() : value.substring(0, dot).trim();
	}

	public static short parseToShort(String value, short defValue) {
		try {
			return Short.parseShort(value.trim());
		} catch (Exception e) {
			return defValue;
		}
	}

	public static int parseToInt(String value, int defValue) {
		try {
			return Integer.parseInt(value.trim());
		} catch (Exception e) {
			return defValue;
		}
	}

	/** Whether the text contains a Chinese character. */
	public static boolean isChinese(String str) {
		for (char c : str.toCharArray()) {
			if (c >= 0x4E00 && c <= 0x9FA5) {
				return true;
			}
		}
		return false;
	}

	/** Whether the text is all digits. */
	public static boolean isNumeric(String str) {
		return str.length() > 0 && str.matches("[0-9]+");
	}

	/** Whether the text contains a digit. */
	public static boolean isContainNumeric(String str) {
		return str.matches(".*[0-9].*");
	}

	/**
	 * For a name ending in digits (e.g. "张三2"), moves the letter index and the two-character
	 * icon text back over those digits. Returns "index,text".
	 */
	public static String getStringWithoutNumber(int lastIndex, String name, String lastString, int lastStringLong) {
		String trimmed = name.replaceAll("[0-9]+$", "");
		int digits = name.length() - trimmed.length();
		if (digits == 0 || trimmed.length() == 0) {
			return lastIndex + "," + lastString;
		}
		String text = trimmed.length() > 1 ? trimmed.substring(trimmed.length() - 2) : trimmed;
		return Math.max(lastIndex - digits, 0) + "," + text;
	}

	private static final int[] GB_BOUNDS = { 1601, 1637, 1833, 2078, 2274, 2302, 2433, 2594, 2787, 3106,
			3212, 3472, 3635, 3722, 3730, 3858, 4027, 4086, 4390, 4558, 4684, 4925, 5249, 5590 };
	private static final char[] GB_LETTERS = { 'a', 'b', 'c', 'd', 'e', 'f', 'g', 'h', 'j', 'k', 'l', 'm', 'n',
			'o', 'p', 'q', 'r', 's', 't', 'w', 'x', 'y', 'z' };

	/**
	 * Initials of the text's pinyin ("张三" gives "zs"); letters and digits are kept as they are
	 * (lower case), other characters are dropped.
	 */
	public static String getPinYinHeadChar(String str) {
		StringBuilder sb = new StringBuilder();
		if (str == null) {
			return "";
		}
		for (char c : str.toCharArray()) {
			if (c < 128) {
				if (Character.isLetterOrDigit(c)) {
					sb.append(Character.toLowerCase(c));
				}
				continue;
			}
			try {
				byte[] gb = String.valueOf(c).getBytes("GB2312");
				if (gb.length < 2) {
					continue;
				}
				int code = ((gb[0] & 0xff) - 160) * 100 + ((gb[1] & 0xff) - 160);
				for (int i = 0; i < GB_LETTERS.length; i++) {
					if (code >= GB_BOUNDS[i] && code < GB_BOUNDS[i + 1]) {
						sb.append(GB_LETTERS[i]);
						break;
					}
				}
			} catch (UnsupportedEncodingException e) {
				return sb.toString();
			}
		}
		return sb.toString();
	}

	/** The phone contact tab, when the main activity hosts it. */
	private static ContactsFragment getContactsFragment() {
		Activity main = ActivityManager.getScreenManager().getMainActivity();
		if (main instanceof FragmentActivity) {
			List<Fragment> fragments = ((FragmentActivity) main).getSupportFragmentManager().getFragments();
			if (fragments != null) {
				for (Fragment fragment : fragments) {
					if (fragment instanceof ContactsFragment) {
						return (ContactsFragment) fragment;
					}
				}
			}
		}
		return null;
	}

	/** The pad contact page, when the pad main activity hosts it. */
	private static ContactPadFragment getContactPadFragment() {
		Activity main = ActivityManager.getScreenManager().getMainActivity();
		if (main instanceof MainPadActivity) {
			Fragment index = ((MainPadActivity) main).getContactFragment();
			if (index instanceof ContactIndexPadFragment) {
				return ((ContactIndexPadFragment) index).getContactFragment();
			}
		}
		return null;
	}

	public static void refreshMyFriend() {
		ContactsFragment fragment = getContactsFragment();
		if (fragment != null) {
			fragment.refreshMyFriend();
		}
	}

	public static void refreshMyFriendGroup() {
		ContactsFragment fragment = getContactsFragment();
		if (fragment != null) {
			fragment.refreshMyFriendGroup();
		}
	}

	public static void reNameRootFriend() {
		ContactsFragment fragment = getContactsFragment();
		if (fragment != null) {
			fragment.reNameRootFriend();
		}
	}

	public static void deleMyFriendGroup() {
		ContactsFragment fragment = getContactsFragment();
		if (fragment != null) {
			fragment.deleRootFriend();
		}
	}

	/** After a friend group is deleted its friends move to the default group. */
	public static void refreshMyFriendGroupChangePhone() {
		ContactsFragment fragment = getContactsFragment();
		if (fragment != null) {
			fragment.refreshRootFriend();
		}
	}

	public static void refreshMySelfPhoto() {
		ContactsFragment fragment = getContactsFragment();
		if (fragment != null) {
			fragment.refreshMySlef();
		}
	}

	/** The user's photo also shows in the IM lists: ask them to reload. */
	public static void refreshMySelfPhotoIM() {
		Intent intent = new Intent();
		intent.setAction("com.fh.im.notice");
		Global.getInstance().getContext().sendBroadcast(intent);
	}

	public static void refreshMyFriendPad() {
		ContactPadFragment fragment = getContactPadFragment();
		if (fragment != null) {
			fragment.refreshMyFriend();
		}
	}

	public static void refreshMyFriendGroupPad() {
		refreshMyFriendPad();
	}

	public static void refreshMySelfPadPuzzle() {
		ContactPadFragment fragment = getContactPadFragment();
		if (fragment != null) {
			fragment.refreshGroupPuzzle();
		}
	}

	public static void getOnLineRefresh(Handler onLineHandler) {
		getOnLineRefreshPad(onLineHandler);
	}

	/**
	 * Asks the IM server for the presence of all friends; the answer goes to onLineHandler
	 * (what 0 at once when there are no friends).
	 */
	public static void getOnLineRefreshPad(Handler onLineHandler) {
		ContactFrameworkManager manager = ContactFrameworkManager.getContactInstance();
		List<String> onLine = new ArrayList<String>();
		ArrayList<FriendtypeHandleResponse.TypeInfo> groups = manager.queryIMTypeInfos();
		if (groups != null) {
			for (FriendtypeHandleResponse.TypeInfo group : groups) {
				ArrayList<GetMyFriendResponse.FriendInfo> friends = manager.queryIMFriendInfos(group.typeid);
				for (GetMyFriendResponse.FriendInfo friend : friends) {
					if (GlobalConfig.mdatatypeisonline) {
						onLine.add(friend.reqimaccount);
					} else {
						EnterDetailInfo info = manager.getMemberByUsername(friend.reqloginid);
						if (info != null) {
							onLine.add(info.im_account);
						}
					}
				}
			}
		}
		if (onLine.size() == 0) {
			onLineHandler.sendEmptyMessage(0);
			return;
		}
		String[] persons = new String[onLine.size()];
		for (int i = 0; i < persons.length; i++) {
			persons[i] = TextUtils.isEmpty(onLine.get(i)) ? "" : onLine.get(i);
		}
		yuntxImGroup.getUsersState(persons, onLineHandler, true);
	}
}
