/*
 * Turns a login reply into a session record: parseReader pulls values from a Reader into fields,
 * and callers then read them through getters. Codes "1" to "4" take the full branch, which fills
 * session, IM, group, policy and system-parameter fields. Any other code keeps only a message.
 * Optional keys are read only when present, so absent ones keep the field defaults. A failed cast
 * or read is caught and logged, which stops parsing at that key; fields read before it keep their
 * values and later ones stay at their defaults.
 */
package com.welmerex.mos.contact.response;

import android.text.TextUtils;

import com.welmerex.mos.connect.FhContactResponse;
import com.welmerex.mos.connect.mapping.Reader;
import com.welmerex.mos.contact.model.EnterDetailInfo;
import com.welmerex.pushsdk.utils.Log;

import java.util.HashMap;
import java.util.List;

public class LoginResponse extends FhContactResponse {

    /**
     * Pins the serialized form, since the class is Serializable through its base class.
     */
    private static final long serialVersionUID = 8419711593093773869L;
   
    private String message;
    private String sessionId;
    private String whoami;
    private String subAccountid;
    private String subToken;
    private String userName;
    private String imAccount;
    private String imPassword;
    /**
     * Neither parseReader nor any other method here fills this or pnsTcpUrl; they are set only
     * through their setters.
     */
    private String pnsUrl;
    private String pnsTcpUrl;
    /**
     * Kept as "000" unless parseReader reads a requestflag key or forces "111" when that key is
     * missing.
     */
    private String requestflag = "000";
    private String memberId;//用户对应的成员id
    private String groupId;//用户团队号
    private String groupfullid;//自己的团队下所有小团队的全路径id
    private String userId;//用户id
    private String ucpassFlag;//是否使用ucpaas的im  -1:不启用ucpaas  1:启用ucpaas
    private String upAccountSid;//UCpaas分配给应用的AccounSid
    private String upAccountToken;//UCapas分配给应用的AuthN密钥
    private String upAppid;//UCpaas注册的应用id
    private String imgrouptype="-1";//证明是否是im组织结构 -99:错误的imtoken -1:未开启im -2:老版im -3：新版im
    private String contactpolicy="4";//用户搜索联系人通讯录权限
    private String friendpolicy="3";//用户设置设备通讯录同步到服务器权限
    private String frameworkpolicy="3";//用户获取组织架构权限
    private List<GetSysParamResponse.SysParam> sysParams;
    /**
     * Public, so callers can also read or change it directly; parseReader replaces the default
     * only when contactlevel is present.
     */
    public String contactlevel="10";//用户权限  default 10
    /**
     * Holds every comma-separated entry of groupId after the first, so it stays null when groupId
     * has no comma past index 0.
     */
    private String[] vicegroupids;//用户的副团队组id
    private String[] vicegroupfullids;//用户的副团队组全路径id
    private String[] vicegroupnames;//用户的副团队组名称
    private String groupname;//用户的团队名称
	private EnterDetailInfo userInfo;
	private String im_isusable = "0";//代表在代币中是否开启了IM
    
    public String[] getVicegroupids() {
		return vicegroupids;
	}
	public String[] getVicegroupfullids() {
		return vicegroupfullids;
	}
	public String[] getVicegroupnames() {
		return vicegroupnames;
	}
	public String getGroupname() {
		return groupname;
	}
	public String getUcpassFlag() {
		return ucpassFlag;
	}

    public String getUpAccountSid() {
        return upAccountSid;
    }

    public String getUpAccountToken() {
        return upAccountToken;
    }

    public String getUpAppid() {
        return upAppid;
    }
    
    public String getIm_isusable() {
		return im_isusable;
	}


    /**
     * Returns this so a call can be chained onto construction; a null reader leaves every field at
     * its default.
     */
    public LoginResponse parseReader(Reader reader) {
        try {
            if (null != reader) {
                // The same parsed code decides the branch below and stays visible through the base
                // class afterwards.
                code = (String) reader.getPrimitiveObject("code");
                // Each value is compared with equalsIgnoreCase, so only the exact strings "1",
                // "2", "3" and "4" reach this branch.
                if ("1".equalsIgnoreCase(code)||"2".equalsIgnoreCase(code)||"4".equalsIgnoreCase(code)||"3".equalsIgnoreCase(code)) {
                    // These six keys are read without a presence check, so a missing key just
                    // leaves null in the field.
                    sessionId = (String) reader.getPrimitiveObject("sessionId");
                    imAccount = (String) reader.getPrimitiveObject("imAccount");
                    imPassword = (String) reader.getPrimitiveObject("imPassword");
                    userName = (String) reader.getPrimitiveObject("userName");
                    subAccountid = (String) reader.getPrimitiveObject("subAccountid");
                    subToken = (String) reader.getPrimitiveObject("subToken");
					
                    if (reader.hasReturnField("imtype")) {// str_imtype为0则不使用im
						im_isusable = (String)reader.getPrimitiveObject("imtype");
					}

                    if(reader.hasReturnField("imucpaas")){//ucpassFlag为-1则不使用im
                    	ucpassFlag = (String)reader.getPrimitiveObject("imucpaas");
                    }                
                    // A reply that lacks requestflag has its code rewritten to "3" and requestflag
                    // set to "111", even when the server sent "1".
                    if (reader.hasReturnField("requestflag")) {
                        requestflag = (String)reader.getPrimitiveObject("requestflag");
                    }else{
                    	code="3";
                    	requestflag = "111";
                    }
                    if(reader.hasReturnField("imgrouptype")){
                    	imgrouptype = (String)reader.getPrimitiveObject("imgrouptype");
                    }
                    if(reader.hasReturnField("groupId")){
                    	groupId = (String)reader.getPrimitiveObject("groupId");
                    	// The check indexOf(",") > 0 needs a comma after the first character. For
                    	// "10,20,30", split gives three parts and vicegroupids becomes
                    	// ["20","30"], while groupId keeps the whole string. ",20" is not split at
                    	// all, because its comma is at index 0.
                    	if(!TextUtils.isEmpty(groupId) && groupId.indexOf(",")>0){
                    			// String.split drops trailing empty parts, so "10,20," yields
                    			// ["10","20"] and only "20" becomes a vice id.
                    			String[] gs = groupId.split(",");
                    			vicegroupids = new String[gs.length - 1];
                    			for(int i=0;i<gs.length - 1;i++){
                    				vicegroupids[i] = gs[i+1];
                    			}
                    	}
                    }
                    if(reader.hasReturnField("groupfullid")){
                    	groupfullid = (String)reader.getPrimitiveObject("groupfullid");
                    	// Applies the same split-after-first rule as groupId; groupfullid keeps
                    	// the full comma string.
                    	if(!TextUtils.isEmpty(groupfullid) && groupfullid.indexOf(",")>0){
                    			String[] gs = groupfullid.split(",");
                    			vicegroupfullids = new String[gs.length - 1];
                    			for(int i=0;i<gs.length - 1;i++){
                    				vicegroupfullids[i] = gs[i+1];
                    			}
                    	}
                    	
                    }
                    if(reader.hasReturnField("memberId")){
                    	memberId = (String)reader.getPrimitiveObject("memberId");
                    }                
                    if(reader.hasReturnField("userId")){
                    	userId = (String)reader.getPrimitiveObject("userId");
                    }
                    if(reader.hasReturnField("upAccountSid")){
                    	upAccountSid = (String)reader.getPrimitiveObject("upAccountSid");
                    }                
                    if(reader.hasReturnField("upAccountToken")){
                    	upAccountToken = (String)reader.getPrimitiveObject("upAccountToken");
                    }  
                    if(reader.hasReturnField("upAppid")){
                    	upAppid = (String)reader.getPrimitiveObject("upAppid");
                    }  
                    if(reader.hasReturnField("friendpolicy")){
                    	friendpolicy = (String)reader.getPrimitiveObject("friendpolicy");
                    }  
                    if(reader.hasReturnField("contactpolicy")){
                    	contactpolicy = (String)reader.getPrimitiveObject("contactpolicy");
                    }
                    if(reader.hasReturnField("frameworkpolicy")){
                    	frameworkpolicy = (String)reader.getPrimitiveObject("frameworkpolicy");
                    }
                    if(reader.hasReturnField("groupname")){
                    	groupname = (String)reader.getPrimitiveObject("groupname");
                    	// Applies the same rule to names; for "A,B" vicegroupnames becomes ["B"]
                    	// and groupname stays "A,B".
                    	if(!TextUtils.isEmpty(groupname) && groupname.indexOf(",")>0){
                			String[] gs = groupname.split(",");
                			vicegroupnames = new String[gs.length - 1];
                			for(int i=0;i<gs.length - 1;i++){
                				vicegroupnames[i] = gs[i+1];
                			}
                    	}
                    	
                    }  
                    
                    //多媒体参数
                    sysParams = (List<GetSysParamResponse.SysParam>) reader.getListObjects( "params", "param" , GetSysParamResponse.SysParam.class);
                    
                    if(reader.hasReturnField("contactlevel")){
                    	contactlevel = (String)reader.getPrimitiveObject("contactlevel");
                    }
                    
                    // whoami is set only here, and only when userInfo comes back as a HashMap;
                    // otherwise it stays null.
                    Object info = reader.getPrimitiveObject("userInfo");
                    if(null!=info&&info instanceof HashMap)
                    {
                    	HashMap<String, String> tempInfor = (HashMap<String, String>)info;
                    	boolean isActiveFlag = Boolean.valueOf(tempInfor.get("activeFlag"));
                    	whoami = tempInfor.get("whoami");
                    }
                    
                }else{
                	// For codes outside 1 to 4, message falls back to error_message when the
                	// message key gives null.
                	this.message = (String) reader.getPrimitiveObject("message");
                	if(null == this.message){
                		this.message = (String) reader.getPrimitiveObject("error_message");                		
                	}
                	
                }
                
            }
                
        } catch (Exception e) {
            // Logs only the exception text; the partly filled object is still returned below.
            Log.debugMessagePush("LoginResponse.parseReader(): " + e.getMessage());
        }

        return this;
    }

    public String getMessage() {
        return message;
    }

    public String getSessionId() {
        return sessionId;
    }
    
    public String getWhoAmI() {
        return whoami;
    }
    
    public String getImgrouptype() {
		return imgrouptype;
	}

	public List<GetSysParamResponse.SysParam> getSysParams(){
    	return sysParams;
    }

    public String getSubAccountid() {
        return subAccountid;
    }

    public void setSubAccountid(String subAccountid) {
        this.subAccountid = subAccountid;
    }
    
    public String getUserId() {
		return userId;
	}

	public void setUserId(String userId) {
		this.userId = userId;
	}
	
	

	public String getUserName() {
		return userName;
	}

	public void setUserName(String userName) {
		this.userName = userName;
	}

	public String getImAccount() {
        return imAccount;
    }

    public void setImAccount(String imAccount) {
        this.imAccount = imAccount;
    }

    public String getImPassword() {
        return imPassword;
    }

    public void setImPassword(String imPassword) {
        this.imPassword = imPassword;
    }

    public String getPnsUrl() {
        return pnsUrl;
    }

    public void setPnsUrl(String pnsUrl) {
        this.pnsUrl = pnsUrl;
    }

    public String getPnsTcpUrl() {
        return pnsTcpUrl;
    }

    public void setPnsTcpUrl(String pnsTcpUrl) {
        this.pnsTcpUrl = pnsTcpUrl;
    }

    public String getRequestflag() {
        return requestflag;
    }

    public void setRequestflag(String requestflag) {
        this.requestflag = requestflag;
    }

	public String getMemberId() {
		return memberId;
	}
	public String getContactpolicy() {
		return contactpolicy;
	}

	public void setContactpolicy(String contactpolicy) {
		this.contactpolicy = contactpolicy;
	}

	public String getFriendpolicy() {
		return friendpolicy;
	}

	public void setFriendpolicy(String friendpolicy) {
		this.friendpolicy = friendpolicy;
	}

	public String getFrameworkpolicy() {
		return frameworkpolicy;
	}

	public void setFrameworkpolicy(String frameworkpolicy) {
		this.frameworkpolicy = frameworkpolicy;
	}

	public String getGroupId() {
		return groupId;
	}

	public String getGroupfullid() {
		return groupfullid;
	}

}
