/*
 * Builds the login request: a JSON body with the credentials, the enterprise id and a device
 * profile, plus headers naming the LOGIN command and the current network. The setters change the
 * defaults set by the constructor and must run before getHttpReqBody, which reads every field when
 * called. getHttpReqBody and getHttpReqHead each start from their BaseRequest counterparts and add
 * to the json and headList those prepare.
 */
package com.welmerex.mobileark.net.event;

import android.content.Context;
import android.os.Build;
import android.util.DisplayMetrics;

import com.welmerex.mobileark.export.MAEngineManager;
import com.welmerex.mobileark.model.AppConstant;
import com.welmerex.mobileark.model.Global;
import com.welmerex.util.ActivityUtil;
import com.welmerex.util.KAesUtil;
import com.welmerex.util.NetworkUtil;
import com.welmerex.util.Utils;

import java.util.ArrayList;

import org.apache.commons.lang.StringUtils;
import org.apache.http.Header;
import org.apache.http.message.BasicHeader;
import org.json.JSONException;

public class LoginEvent extends BaseRequest{
    private String mLoginName;
    private String mPassword;
    private String mIsAutoLogin;
    private String mLoginType;
    private String mIdentifyCode;
    private String mInputEcid;//输入的企业号
    private Context mContext;
    private String mIdentifycodePhonenumber;
    
    private float mDeviceGprsFlow;
    
    /**
     * Defaults are an empty login name, password and identify code, auto-login "1" and login type
     * "0". mInputEcid and mIdentifycodePhonenumber stay null until set.
     */
    public LoginEvent(Context context){
        super(12322);
        mContext = context;
        mLoginName ="";
        mPassword = "";
        mIsAutoLogin = "1";
        mLoginType = "0";
        mIdentifyCode = "";
    }
    public void setLoginName(String name){
        mLoginName = name;
    }
    
    public void setPassword(String pwd){
        mPassword = pwd;
    }
    
    public void setIsAutoLogin(String isAutoLogin){
        mIsAutoLogin = isAutoLogin;
    }
    
    public void setLoginType(String loginType){
        mLoginType = loginType;
    }
    
    public void setIdentifyCode(String code){
        mIdentifyCode = code;
    }
    
    public void setInputEcid(String inputEcid){
        mInputEcid = inputEcid;
    }
    
    public float getDeviceGprsFlow() {
        return mDeviceGprsFlow;
    }
    
    public void setIdentifycodePhonenumber(String phoneNum){
        mIdentifycodePhonenumber = phoneNum;
    }
    
    public String getHttpReqBody() { 
        super.getHttpReqBody();
        // Only the KAesUtil-encrypted password is sent, in encryptpwd, while the password key is
        // always empty. If encryption throws, encryptpwd is sent as an empty string.
        String encryptPwd = "";
        try {
            encryptPwd = KAesUtil.encrypt(mPassword);
        } catch (Exception e) {
        }
        StringBuffer req=new StringBuffer();
        try {
            json.put("version", "3.0");  
            json.put("loginname", mLoginName);
            json.put("password", "");
            json.put("encryptpwd", encryptPwd);
            // StringUtils.isNotEmpty treats both null and "" as not entered, so in either case the
            // ecid from the global settings is used.
            if(StringUtils.isNotEmpty(mInputEcid)){//如果输入了企业号,就用输入的企业号
                json.put("ecid", mInputEcid);
            }else{
                json.put("ecid", Global.getInstance().getSettinfo().getEcid());
            }
            
            String esn = AppConstant.getImei(mContext);
            json.put("esn", esn);
            
            json.put("imsi", AppConstant.getImsi(mContext));
            
            json.put("ostype", "android");
           if( ActivityUtil.isPad(mContext)){
                json.put("ispad", "1");
           }else{
               json.put("ispad", "0");
           }
            json.put("osversion", AppConstant.getSdkVersion());
            json.put("hsetname", Build.MANUFACTURER);
            json.put("hsetmodel", AppConstant.getPhoneModel());
            DisplayMetrics displayMetrics=AppConstant.getDisplayInfo(mContext);
            // resolution and dpi are sent only when display metrics are available. resolution is
            // width*height in pixels, for example 1080*1920.
            if (displayMetrics !=null) {
                json.put("resolution", displayMetrics.widthPixels+"*" + displayMetrics.heightPixels );
                json.put("dpi", AppConstant.getDeviceDPI());
            }
            //服务器IP
            json.put("serverip", Global.getInstance().getSettinfo().getIp());
            //mac地址
            json.put("wifimac", AppConstant.getDeviceMac(mContext));
            //clientId
            json.put("clientid", AppConstant.getClientID(mContext));
            //客户端版本
            json.put("clientversion", AppConstant.getVersionName(mContext));
            //isRoot
            String isroot = "0";
            if(Utils.isSystemRoot()){
                isroot = "1";
            }
            json.put("isroot", isroot);
            
            // certowner is added only when the MDM agent's check for this device returns true;
            // otherwise the key is absent from the body.
            if(MAEngineManager.getInstance().getMdmAgent().isSupportSamsungsafe(mContext)){
                json.put("certowner", "samsung");
            }
            
            json.put("isvpn", "0");
            //是否自动登录
            json.put("isautologin", mIsAutoLogin);
            
            json.put("logintype", mLoginType);
            
            json.put("identifycode", mIdentifyCode);
            
            // With org.json, putting a null value removes the key, so identifycodephonenumber is
            // left out unless setIdentifycodePhonenumber was given a value.
            json.put("identifycodephonenumber",mIdentifycodePhonenumber);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        req.append(json.toString());
        return req.toString();
    }
    
    /**
     * Beyond cmd, the headers report the network type, the client IP and the Wi-Fi SSID, each read
     * from NetworkUtil when the headers are built.
     */
    public ArrayList<Header> getHttpReqHead() {
        super.getHttpReqHead();
        headList.add(new BasicHeader("cmd", "LOGIN"));
        //网络类型
        headList.add(new BasicHeader("network",NetworkUtil.getCurrentNetwork(mContext)));
        //客户端IP
        headList.add(new BasicHeader("clientip",NetworkUtil.getClientIp(mContext)));
        //ssid
        headList.add(new BasicHeader("ssid", NetworkUtil.getWifiSSID(mContext)));
        return headList;
    }
}
