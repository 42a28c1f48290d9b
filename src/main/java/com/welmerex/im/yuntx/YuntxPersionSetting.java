/*
 * Pushes the user's nickname to the IM SDK after login. handlePersionInfo finds the contact
 * matching GlobalConfig.im_account. Online, it asks ContactFrameworkManager and passes a Handler
 * that may answer later; offline, it does a direct lookup. The name found goes to setpersonInfo,
 * which sends it to the chat manager. In online mode the direct result and the handler reply fill
 * the same PersonInfo, and each can send it.
 */
package com.welmerex.im.yuntx;

import android.os.Handler;
import android.os.Message;

import com.welmerex.mobileark.model.Global;
import com.welmerex.mobileark.ui.widget.ContactFrameworkManager;
import com.welmerex.mos.contact.config.GlobalConfig;
import com.welmerex.mos.contact.model.EnterDetailInfo;
import com.welmerex.util.L;
import com.yuntongxun.ecsdk.ECChatManager;
import com.yuntongxun.ecsdk.ECError;
import com.yuntongxun.ecsdk.PersonInfo;

import java.util.ArrayList;

public class YuntxPersionSetting {
	public static YuntxPersionSetting mYuntxPersionSetting;

	public static YuntxPersionSetting getInstance() {
		if (mYuntxPersionSetting == null) {
			mYuntxPersionSetting = new YuntxPersionSetting();
		}
		return mYuntxPersionSetting;
	}

	public void handlePersionInfo() {
		// No chat manager means the SDK is not ready, so nothing is set.
		if (YuntxCoreHelper.getECChatManager() == null) {
			return;
		}
		PersonInfo personInfo = new PersonInfo();
		if (GlobalConfig.mdatatypeisonline) {
			// Message 1111 carries a contact list and uses its name only when exactly one match
			// came back; 1112 falls back to the IM account as the nickname.
			Handler personHandler = new Handler() {
				@Override
				public void handleMessage(Message msg) {
					super.handleMessage(msg);

					switch (msg.what) {
					case 1111:
						EnterDetailInfo personDetailInfo = new EnterDetailInfo();
						ArrayList<EnterDetailInfo> persioninfos = new ArrayList<EnterDetailInfo>();
						persioninfos = (ArrayList<EnterDetailInfo>) msg.obj;
						if (persioninfos != null
								&& persioninfos.size() == 1) {
							personDetailInfo = persioninfos.get(0);
							personInfo.setNickName("" + personDetailInfo.mName);// 设置昵称
							setpersonInfo(personInfo);
						}
						break;
					case 1112:
						personInfo.setNickName("" + GlobalConfig.im_account);
						setpersonInfo(personInfo);
						break;
					default:
						break;
					}
				}
			};
			ArrayList<EnterDetailInfo> personDetailInfoList = new ArrayList<EnterDetailInfo>();
			EnterDetailInfo personDetailInfo;
			// The lookup passes both the IM account and the login account joined to the ecid with
			// "@", and may answer directly, through personHandler, or both.
			personDetailInfoList = ContactFrameworkManager.getContactInstance()
					.getMembersByIMAccounts_OnLinetype(
							GlobalConfig.im_account,
							Global.getInstance().getPersonInfo().getAccount()
									+ "@"
									+ Global.getInstance().getSettinfo()
											.getEcid(), personHandler);
			// Only a single match is used; zero or several matches send nothing on this path.
			if (personDetailInfoList != null
					&& personDetailInfoList.size() == 1) {
				personDetailInfo = personDetailInfoList.get(0);
				personInfo.setNickName("" + personDetailInfo.mName);// 设置昵称
				setpersonInfo(personInfo);
			}
		} else {
			EnterDetailInfo personDetailInfo = ContactFrameworkManager
					.getContactInstance().getMemberByIMAccount(
							GlobalConfig.im_account);
			// Offline mode always sends a nickname: the contact's name, or the IM account when no
			// contact is found.
			if (personDetailInfo != null) {
				personInfo.setNickName("" + personDetailInfo.mName);// 设置昵称
			} else {
				personInfo.setNickName("" + GlobalConfig.im_account);
			}
			setpersonInfo(personInfo);

		}
	}

	/**
	 * A null argument is ignored, and any exception from the SDK call is swallowed; a callback
	 * errorCode other than 200 is only logged.
	 */
	public void setpersonInfo(PersonInfo personInfo) {
		if (personInfo != null) {
			try {
				YuntxCoreHelper.getECChatManager().setPersonInfo(personInfo,
						new ECChatManager.OnSetPersonInfoListener() {
							@Override
							public void onSetPersonInfoComplete(ECError e,
									int version) {
								// 设置个人信息异步回调
								// 回调参数version表示当前个人信息版本号

								if (200 != e.errorCode) {
									L.debugIMMessage("yuntxpersionSetting:imsdk设置个人信息失败");
								}
							}
						});
			} catch (Exception e) {

			}
		}
	}

	/**
	 * Requests the profile asynchronously; unlike handlePersionInfo, it does not check first
	 * whether the chat manager is null.
	 */
	public void getPersionInfo() {
		YuntxCoreHelper.getECChatManager().getPersonInfo(
				new ECChatManager.OnGetPersonInfoListener() {

					@Override
					public void onGetPersonInfoComplete(ECError error,
							PersonInfo personInfo) {
						// 查询个人信息异步回调
						personInfo.getNickName();

					}
				});
	}
}
