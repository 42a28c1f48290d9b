/*
 * Holds the string keys, broadcast action names and integer result codes shared by the Yuntongxun
 * IM code, plus three writable static flags about login and network state.
 */
package com.welmerex.im.yuntx;

public class YuntxConstant {
	public static final String IM_ISNETCONNECT = "im_isnetconnect";//判断网络
	public static final String IM_ISLOGEDOUTBYOTHER = "is_LogedOutByOther";//重复登录
	public static final String IM_ISNETBROKEN = "im_isnetbroken";//网络断开
	public static final String IM_ISSENDMESSAGEFAILED = "im_issendmessagefailed";//发送失败
	public static final String IM_ISLOGINEDFAILED = "im_isloginedfailed";//登录失败
	public static final String IM_ISLOGINSUCCESSED = "im_isloginsuccessed";//登录成功
	public static final String IM_GROUPDISDELDIS = "im_groupdisdeldis";//别的人多离开讨论组

	/***** IM、邮件显示在线状态需要的广播会话名 ******/
	public static final String IM_ECISPCONLINECHANGE ="im_ecispconlinechange"; 
	public static final String IM_GROUPNAME_CHANGE = "im_groupname_change";
	public static final String IM_ISNOTICEGONGGAO ="im_isnoticegonggao";//收到群广播
	/**
	 * Result codes run from 10001 to 10020 with no gaps or repeats. Paired codes put ERROR at OK+1
	 * (for example 10011/10012), so a new code should start at 10021 to stay unique.
	 */
	public static final int INVITE_IMGROUPMEMBER_OK = 10011;//通讯录邀请入群
	public static final int INVITE_IMGROUPMEMBER_ERROR = 10012;//通讯录邀请入群失败
	public static final int GET_YUNTXALLGROUP_OK = 10013;//获取云通讯组群成功
	public static final int GET_YUNTXALLGROUP_ERROR = 10014;//获取云通讯组群失败
	public static final int QUERY_IMGROUPMEMBER_OK = 10015;//获取云通讯群组成员

	
	public static final int ADD_IMGROUP_OK = 10016;//添加群组成功
	public static final int ADD_IMGROUP_ERROR = 10017;//添加群组失败
	public static final int GET_IMGROUP_OK = 10018;//获取群组成功
	public static final int CHANGE_IMGROUPOWNER_OK = 10019;//改变群主成功
	public static final int CHANGE_IMGROUPOWNER_ERROR = 10020;//改变群主失败


	/*************************** 广播 ***********************************/
	public static final String NOTICE_ACTION = "com.fh.im.notice";//判断是否收到群公告
	public static final String SEND_NOTICE_ACTION = "com.fh.send_notice_action";
	public static final String FILE_NOTICE_ACTION = "com.fh.file_notice_action";//消息中文件发的成功或者失败发通知

	/**
	 * Unlike the constants, these three flags are writable and shared by all code in the process
	 * that reads YuntxConstant.
	 */
	public static boolean isLoinedFailed = false;//判断重新登录
    public static boolean isLogedOutByOther = false;//判断重新登录
    public static boolean isnetbroken = false;//判断重新登录
	
	/******************* 通讯列表返回信息码 **********************************/
	public static final int NOTDISTURB_OK =10009 ;//免打扰成功
	public static final int NOTDISTURB_ERROR =10010 ;//免打扰失败

	public static final int CHANGE_IMGROUP_OK =10007 ;//群信息变更成功
	public static final int CHANGE_IMGROUP_ERROR= 10008 ;//群信息变更失败


	public static final int LOGOUT_IMGROUPMEMBER_OK= 10005;//群成员退出成功
	public static final int LOGOUT_IMGROUPMEMBER_ERROR= 10006;//群成员退出失败


	public static final int DELETE_IMGROUP_OK = 10003;//删除群成功
	public static final int DELETE_IMGROUP_ERROR= 10004;//删除群失败

	public static final int DELETE_IMGROUPMEMBER_OK= 10001;//删除群成员成功
	public static final int DELETE_IMGROUPMEMBER_ERROR= 10002;//删除群成员失败

	

}
