/*
 * Maps one IM group between the SDK's ECGroup or ECInviterMsg, this flat holder, and a database
 * row. changeGroup and getGroupInfo build a holder, getAllValue turns it into column values,
 * setAllValue rebuilds it from a cursor row, and changeGroupToECG turns a holder back into an
 * ECGroup. The keys in getAllValue and the names in setAllValue are the same, so a renamed column
 * must change in both. The discuss flag uses two string codes: "0"/"1" from the SDK conversions
 * and "2"/"3" from getGroupInfo.
 */
package com.welmerex.im.iminfo;

import android.content.ContentValues;
import android.database.Cursor;

import com.welmerex.util.IMUtil;
import com.welmerex.util.YuntxImUtil;
import com.yuntongxun.ecsdk.im.ECGroup;
import com.yuntongxun.ecsdk.im.group.ECInviterMsg;

import org.apache.commons.lang.StringUtils;

/**
 * String fields start as empty strings except isdiscuss, which starts null; int fields start at 0
 * until a converter or setter fills them.
 */
public class YuntxGroupInfo {

	/**
	 * 临时讨论组
	 */
	public static String ISDISCUSS = "0" ;
	public static String ISNOTDISCUSS = "1" ;
	
	/**
	 * 本地交换标示
	 */
	public static String FHISDISCUSS = "2" ;
	/**
	 * getGroupInfo rewrites an incoming "0" to FHISNOTDISCUSS and "1" to FHISDISCUSS, so rows
	 * built there carry these codes instead of the SDK-side ones.
	 */
	public static String FHISNOTDISCUSS = "3" ;
	
	//组id
	private String groupid ="";
	//组名称
	private String name ="";
	//组类型
	private int type ;
	//组权限
	private int permission ;
	//组创建者
	private String owner ="";
	//组简介
	private String declared ="";
	//组成员个数，包括管理者
	private int count ;
	//是否定了组消息
	private int isnodisturb ;
	//建组时间
	private String createtime ="";
	//本地更新时间
	private String updatetime ="";
	//是否是临时讨论组
	private String isdiscuss ;
	//群代办
	private String grouptodo = "";
	
	/**
	 * Value of isnodisturb when group notices are on; changeGroup and getGroupInfo write only 0 or
	 * 1, so FHDISTURB_DISTURB arrives only through setIsnodisturb.
	 */
	public static final int FHDISTURB_NORMAL = 0 ;
	/**
	 * 正常接收
	 */
	public static final int FHDISTURB_RECEIVER = 1 ;
	/**
	 * 定组
	 */
	public static final int FHDISTURB_DISTURB = 2;
	
	public String getIsdiscuss() {
		return isdiscuss;
	}
	public void setIsdiscuss(String isdiscuss) {
		this.isdiscuss = isdiscuss;
	}
	public String getGroupid() {
		return groupid;
	}
	public void setGroupid(String groupid) {
		this.groupid = groupid;
	}
	public String getName() {
		return name;
	}
	public void setName(String name) {
		this.name = name;
	}
	public int getType() {
		return type;
	}
	public void setType(int type) {
		this.type = type;
	}
	public int getPermission() {
		return permission;
	}
	public void setPermission(int permission) {
		this.permission = permission;
	}
	public String getOwner() {
		return owner;
	}
	public void setOwner(String owner) {
		this.owner = owner;
	}
	public String getDeclared() {
		return declared;
	}
	public void setDeclared(String declared) {
		this.declared = declared;
	}
	public int getCount() {
		return count;
	}
	public void setCount(int count) {
		this.count = count;
	}
	public int getIsnodisturb() {
		return isnodisturb;
	}
	public void setIsnodisturb(int isnodisturb) {
		this.isnodisturb = isnodisturb;
	}
	public String getCreatetime() {
		return createtime;
	}
	public void setCreatetime(String createtime) {
		this.createtime = createtime;
	}
	public String getUpdatetime() {
		return updatetime;
	}
	public void setUpdatetime(String updatetime) {
		this.updatetime = updatetime;
	}
	public String getGrouptodo() {
		return grouptodo;
	}
	public void setGrouptodo(String grouptodo) {
		this.grouptodo = grouptodo;
	}
	/**
	 * Null or empty string fields are left out, so an update keeps the stored value of those
	 * columns and an insert gets the column default. The int fields are always written, 0
	 * included: a holder with groupid "g1" and name "" yields groupid, type, permission, count and
	 * isnodisturb but no name key.
	 */
	public static ContentValues getAllValue (YuntxGroupInfo yuntxGroupInfo){
		
		ContentValues contentValues = new ContentValues ();
		
		if(StringUtils.isNotEmpty(yuntxGroupInfo.getGroupid())){
			contentValues.put("groupid", yuntxGroupInfo.getGroupid());
		}
		
		if(StringUtils.isNotEmpty(yuntxGroupInfo.getName())){
			contentValues.put("name", yuntxGroupInfo.getName());
		}
		
		contentValues.put("type", yuntxGroupInfo.getType());
		
		contentValues.put("permission", yuntxGroupInfo.getPermission());
		
		if(StringUtils.isNotEmpty(yuntxGroupInfo.getOwner())){
			contentValues.put("owner", yuntxGroupInfo.getOwner());
		}
		
		if(StringUtils.isNotEmpty(yuntxGroupInfo.getDeclared())){
			contentValues.put("declared", yuntxGroupInfo.getDeclared());
		}
		
		contentValues.put("count", yuntxGroupInfo.getCount());
		
		contentValues.put("isnodisturb", yuntxGroupInfo.getIsnodisturb());
		
		if(StringUtils.isNotEmpty(yuntxGroupInfo.getCreatetime())){
			contentValues.put("createtime", yuntxGroupInfo.getCreatetime());
		}
		
		if(StringUtils.isNotEmpty(yuntxGroupInfo.getUpdatetime())){
			contentValues.put("updatetime", yuntxGroupInfo.getUpdatetime());
		}
		if(StringUtils.isNotEmpty(yuntxGroupInfo.getIsdiscuss())){
			contentValues.put("isdiscuss", yuntxGroupInfo.getIsdiscuss());
		}
		
		if(StringUtils.isNotEmpty(yuntxGroupInfo.getGrouptodo())){
			contentValues.put("grouptodo", yuntxGroupInfo.getGrouptodo());
		}
		
		return contentValues;
		
	}
	
	/**
	 * Reads the cursor's current row, so the cursor must be on a row and hold every column named
	 * here; getColumnIndex gives -1 for a missing name. Null string columns become null fields,
	 * not the empty-string defaults.
	 */
	public static YuntxGroupInfo setAllValue (Cursor cursor){
		
		YuntxGroupInfo yuntxGroupInfo =new YuntxGroupInfo ();
		
		yuntxGroupInfo.setGroupid(cursor.getString(cursor.getColumnIndex("groupid")));
		
		yuntxGroupInfo.setName(cursor.getString(cursor.getColumnIndex("name")));
		
		yuntxGroupInfo.setType(cursor.getInt(cursor.getColumnIndex("type")));
		
		yuntxGroupInfo.setPermission(cursor.getInt(cursor.getColumnIndex("permission")));
		
		yuntxGroupInfo.setOwner(cursor.getString(cursor.getColumnIndex("owner")));
		
		yuntxGroupInfo.setDeclared(cursor.getString(cursor.getColumnIndex("declared")));
		
		yuntxGroupInfo.setCount(cursor.getInt(cursor.getColumnIndex("count")));
		
		yuntxGroupInfo.setIsnodisturb(cursor.getInt(cursor.getColumnIndex("isnodisturb")));
		
		yuntxGroupInfo.setCreatetime(cursor.getString(cursor.getColumnIndex("createtime")));
		
		yuntxGroupInfo.setUpdatetime(cursor.getString(cursor.getColumnIndex("updatetime")));
		
		yuntxGroupInfo.setIsdiscuss(cursor.getString(cursor.getColumnIndex("isdiscuss")));
		
		yuntxGroupInfo.setGrouptodo(cursor.getString(cursor.getColumnIndex("grouptodo")));
		
		return yuntxGroupInfo;
	}
	
	/**
	 * A null group still yields a holder with only its defaults, not null. updatetime is stamped
	 * with the current time rather than taken from the group.
	 */
	public static YuntxGroupInfo changeGroup(ECGroup group) {
		YuntxGroupInfo yuntxGroupInfo = new YuntxGroupInfo();

		if (group != null) {

			yuntxGroupInfo.setGroupid(group.getGroupId());

			yuntxGroupInfo.setName(group.getName());
			yuntxGroupInfo.setType(YuntxImUtil.getGroupType(group));

			yuntxGroupInfo.setPermission(YuntxImUtil
					.getGroupType(group.getPermission().name()));

			yuntxGroupInfo.setOwner(group.getOwner());

			yuntxGroupInfo.setDeclared(group.getDeclare());

			yuntxGroupInfo.setCount(group.getCount());
			// Notices on maps to FHDISTURB_NORMAL (0), off to FHDISTURB_RECEIVER (1).
			yuntxGroupInfo.setIsnodisturb(group.isNotice() ? YuntxGroupInfo.FHDISTURB_NORMAL
					: YuntxGroupInfo.FHDISTURB_RECEIVER);

			yuntxGroupInfo.setCreatetime(group.getDateCreated());

			yuntxGroupInfo.setUpdatetime(YuntxImUtil.getnowTime());

			yuntxGroupInfo
					.setIsdiscuss(group.isDiscuss() ? ISDISCUSS : ISNOTDISCUSS);
		}

		return yuntxGroupInfo;
	}
	
	
	/**
	 * A null invitation also yields an all-default holder. The invitation gives no member count or
	 * notice setting, so fixed values fill them, and its long creation time is formatted to a
	 * string.
	 */
	public static YuntxGroupInfo changeGroup(ECInviterMsg group) {
		YuntxGroupInfo yuntxGroupInfo = new YuntxGroupInfo();

		if (group != null) {

			yuntxGroupInfo.setGroupid(group.getGroupId());

			yuntxGroupInfo.setName(group.getGroupName());
			yuntxGroupInfo.setType(YuntxImUtil.getGroupType(group.getType()
					.name()));

			// The confirm value goes straight into permission, with no lookup as in the ECGroup
			// overload.
			yuntxGroupInfo.setPermission(group.getConfirm());

			yuntxGroupInfo.setOwner(group.getAdmin());

			yuntxGroupInfo.setDeclared(group.getDeclared());

			yuntxGroupInfo.setCount(2);
			yuntxGroupInfo.setIsnodisturb(YuntxGroupInfo.FHDISTURB_NORMAL);

			yuntxGroupInfo.setCreatetime(YuntxImUtil
					.changeTimeLongToString(group.getDateCreated()));

			yuntxGroupInfo.setUpdatetime(YuntxImUtil.getnowTime());

			yuntxGroupInfo
					.setIsdiscuss(group.isDiscuss() ? ISDISCUSS : ISNOTDISCUSS);
		}

		return yuntxGroupInfo;
	}
	
	/**
	 * Finds the signed-in account's status among parallel arrays of member ids and statuses, then
	 * folds it to 0 or 1. Each match overwrites the result, so the last match wins; no match, a
	 * null or empty memberid, or a too-short status array leaves 0. Example: memberid {101, 202},
	 * login "202", status {0, 2} gives 2, which folds to 1.
	 */
	public static int getMyIsDisturb(int[] memberid , int[] status){
		int isdisturb = FHDISTURB_NORMAL ;
		
		if(memberid != null && memberid.length > 0){
			for(int i =0 ; i < memberid.length;i++){
				// Ids are compared as decimal strings, so a login name with letters or leading
				// zeros never matches.
				if((memberid[i] + "").equals(IMUtil.getMineLoginName())){
					// The length check keeps a status array shorter than memberid from throwing;
					// that match is then ignored.
					if(status != null && status.length > i ){
						isdisturb = status[i];
					}
				}
				
			}
		}
		isdisturb = isdisturb== 0 ? FHDISTURB_NORMAL : FHDISTURB_RECEIVER ;
		return isdisturb ;
	}
	
	/**
	 * type, permission, createtime and updatetime are not set, so they keep 0 and empty strings.
	 * The notice flag is folded to 0 or 1, so isdisturb 5 stores 1.
	 */
	public static YuntxGroupInfo getGroupInfo(String groupid ,String groupName ,String declare ,String grouptodo ,String admin ,int count ,int isdisturb ,String isDiscuss){
		YuntxGroupInfo yuntxGroupInfo = new YuntxGroupInfo();
		yuntxGroupInfo.setGroupid(groupid);
		yuntxGroupInfo.setName(groupName);
		yuntxGroupInfo.setOwner(admin);
		yuntxGroupInfo.setCount(count);
		yuntxGroupInfo.setDeclared(declare);
		yuntxGroupInfo.setGrouptodo(grouptodo);
		
		// The two checks cannot chain: "0" becomes "3", which the next check does not match, and
		// any other value, null included, passes through unchanged.
		if("0".equals(isDiscuss)){
			isDiscuss = "3" ;
		}
		
		if("1".equals(isDiscuss)){
			isDiscuss = "2" ;
		}
		
		yuntxGroupInfo.setIsdiscuss(isDiscuss);
		yuntxGroupInfo.setIsnodisturb(isdisturb == 0 ? 0 : 1);
		return yuntxGroupInfo;
	}
	
	/**
	 * Always passes true to setIsDismiss. Notice is on only when isnodisturb is 0, and discuss is
	 * true only when isdiscuss is exactly "0", so both "2" and "3" from getGroupInfo give false.
	 */
	public static ECGroup changeGroupToECG(YuntxGroupInfo mYuntxGroupInfo){
		ECGroup mEcGroup = new ECGroup();
		mEcGroup.setCount(mYuntxGroupInfo.getCount());
		mEcGroup.setDateCreated(mYuntxGroupInfo.getCreatetime());
		mEcGroup.setDeclare(mYuntxGroupInfo.getDeclared());
		mEcGroup.setGroupId(mYuntxGroupInfo.getGroupid());
		//是否解散
		mEcGroup.setIsDismiss(true);
		mEcGroup.setIsNotice(mYuntxGroupInfo.getIsnodisturb() == 0 ? true : false);
		mEcGroup.setName(mYuntxGroupInfo.getName());
		//审核方式
		mEcGroup.setPermission(YuntxImUtil.getECGroupType(mYuntxGroupInfo.getPermission()));
		//群组范围
		mEcGroup.setScope(YuntxImUtil.getGroupScope(mYuntxGroupInfo.getType()));
		//是否是临时群组
		mEcGroup.setIsDiscuss(ISDISCUSS.equals(mYuntxGroupInfo.isdiscuss) ? true : false);
		//群主账号
		mEcGroup.setOwner(mYuntxGroupInfo.getOwner());
		return mEcGroup ;
	}

	


}
