/*
 * Holds one enterprise contact's detail record and fills it from server responses through three
 * parsers: a mapped Reader for a contact row, a mapped Reader for the current user's own record,
 * and a streaming JsonReader. Each parser copies values onto inherited ContactsInfo members and
 * this class's own fields. Both parseReader overloads also mirror most raw values into valueMap
 * under their wire keys so callers can look them up by name, while parseWhoAmIReader mirrors only
 * sub_accountid. Phone, email and IM entries go into lists with a two-digit zero-padded code
 * prepended, and valueMap keeps the unprefixed text. Extra attributes arrive as ExpendField items,
 * which ishasPrivilege later reads through valueMap; since parsers append to the lists, parsing
 * twice into one object accumulates entries.
 */
package com.welmerex.mos.contact.model;

import android.annotation.SuppressLint;
import android.text.TextUtils;
import android.util.JsonReader;

import com.welmerex.mos.connect.ApiException;
import com.welmerex.mos.connect.Constants;
import com.welmerex.mos.connect.mapping.Reader;
import com.welmerex.mos.contact.config.GlobalConfig;
import com.welmerex.mos.contact.utils.Util;
import com.welmerex.pushsdk.utils.Log;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

/**
 * EnterDetailInfo 企业联系人详情信息
 */
public final class EnterDetailInfo extends ContactsInfo implements Serializable{
	
    /**
     * Fixed so serialized instances stay readable across builds while the field layout stays
     * compatible; ExpendField declares its own value.
     */
    private static final long    serialVersionUID  = -6834272980870627692L;
	public String mGroupID;// 所属的分组id
	public String groupMID;// 所属的分组mid
	 public     int        mUndisturb        = 0;    
	 public String username;
	 public String employee_type;// 员工类型
	 public int State = 2;
	 public String im_account;
	 public String full_name;
	 public String mNickName; // 别名。
	 public boolean isFrequentcontacts= true;
	 public boolean isGroupChat= false;
	 public boolean isOnLine= false;//本人否在线
	 public String onLineRate= "0";
	 public String content= "";
	 public int chatNum= 0;
	 public String chatTime= "";
	 
	 public boolean isMatchFiled= false;
	 /**
	  * Defaults to "10" and is replaced only when a response carries contactlevel; the copy
	  * constructor carries it over.
	  */
	 public String contactlevel= "10";
	 

	 /**
	  * Raw wire values keyed by response field name, filled by both parseReader overloads; values
	  * can be null when a Reader lacks the field, because HashMap accepts null values and null
	  * keys.
	  */
	 public HashMap<String, String>  valueMap = new HashMap<String, String>();
	 public HashMap<String, Object>  obValueMap = new HashMap<String, Object>();
	 // 通用扩展字段,key-value方式进行存储。比如:key:branch value:123
	 public List<ExpendField> sxpendFields = new ArrayList<ExpendField>();
	/**
	 * Built by splitting the comma-separated vicegroupid text, e.g. "g1,g2" gives {"g1","g2"};
	 * vicefullname is split the same way, and both stay untouched when the field is absent or
	 * blank.
	 */
	public String[] vicegroupids;
	public String[] vicefullname;
	public String mBirthday;
	public String mIdCard;
	public String mDescription;
	public String signature;
	public String mPostalAddress;
	public String streetAddress;
	public String mPostalCode;
	public String employee_number;
	/**
	 * Boxed so it can stay null when sequ is missing; parseReader(Reader) then stores the text
	 * "null" in valueMap, because null + "" yields that string.
	 */
	public Long mSequ;
	public   boolean isfromim = false;
	public String sub_accountid = "";
	public String open_flag;
	public String phone_open;
	public String photo_open;
	public String leaders;
	public String whatType;
	public String whatTypeValue;
	/**
	 * Starts null and is created on the first IM entry; each entry carries a two-digit prefix such
	 * as "04" before the account text.
	 */
	public ArrayList<String> mIMs;
	/**
	 * Starts non-null, although the parsers still guard against null before appending.
	 */
	public ArrayList<String> mEmails = new ArrayList<String>();
	public String mOfficeName;
	
	/**
	 * Sets the inherited contact type to 2; this class's own fields keep their declared defaults.
	 */
	public EnterDetailInfo() {
		this.mContactsType = 2;
	}

	/**
	 * Copies identity, name, address, job and grouping fields from srcInfo, which must be
	 * non-null. valueMap, the phone, email and IM lists, mobile, photo and expend fields are not
	 * copied and stay at their defaults. The vice arrays are shared by reference, so changing an
	 * element through one object changes it in the other.
	 */
	public EnterDetailInfo(EnterDetailInfo srcInfo) {
		this.mContactsType = 2;
		this.mGroupID = srcInfo.mGroupID;
		this.mID = srcInfo.mID;
		this.mName = srcInfo.mName;
		this.mPinYin = srcInfo.mPinYin;
		
		this.mNickName = srcInfo.mNickName;
		this.mSex = srcInfo.mSex;
		this.mDescription = srcInfo.mDescription;
		this.mOfficeName = srcInfo.mOfficeName;
		
		this.mPostalAddress = srcInfo.mPostalAddress;		
		this.streetAddress  = srcInfo.streetAddress;
		this.mPostalCode = srcInfo.mPostalCode;
		this.employee_type  =srcInfo.employee_type;
		
		this.mTitle = srcInfo.mTitle;
		this.employee_number =  srcInfo.employee_number;
		this.mSequ = srcInfo.mSequ;
		this.mDepartment = srcInfo.mDepartment;
		
		this.mUndisturb = srcInfo.mUndisturb;
		this.contactlevel = srcInfo.contactlevel;
		this.full_name = srcInfo.full_name;
		this.sub_accountid = srcInfo.sub_accountid;
		this.vicegroupids = srcInfo.vicegroupids;
		this.vicefullname = srcInfo.vicefullname;
	}
	
	/**
	 * One extra attribute with key, value and remark, parsed from a mapped Reader or a JsonReader
	 * and flattened into the owning contact's valueMap as key to value.
	 */
	public static class ExpendField implements Serializable{
		
	    private static final long    serialVersionUID  = -6934272980870627692L;
		public String attributeKey;
		public String attributeValue;
		public String attributeRemark;	
		public ExpendField(){
		}
		public ExpendField(ExpendField srcInfo){
			this.attributeKey = srcInfo.attributeKey;
			this.attributeValue =srcInfo.attributeValue;
			this.attributeRemark = srcInfo.attributeRemark;
		}
		
		/**
		 * Reads the three snake_case keys; a null reader leaves the fields as they were, and the
		 * same instance is returned for chaining.
		 */
		public ExpendField parseReader(Reader reader) {
			if (reader != null) {
				this.attributeKey = (String) reader
						.getPrimitiveObject("attribute_key");
				this.attributeValue = (String) reader
						.getPrimitiveObject("attribute_value");
				this.attributeRemark = (String) reader
						.getPrimitiveObject("attribute_remark");
			}
			return this;
		}
		
		@SuppressLint("NewApi")
		public ExpendField parseReader(JsonReader reader) throws Exception{
			if (reader != null) {		 
				 reader.beginObject();
				 while(reader.hasNext()){		
					 String name = reader.nextName();
					 if (name.equalsIgnoreCase("attributeKey")) {
						 attributeKey = reader.nextString();
					 } else if (name.equalsIgnoreCase("attributeValue")) {
						 attributeValue= reader.nextString();
					 } else if (name.equalsIgnoreCase("attributeRemark")) {
						 attributeRemark = reader.nextString();
					 }
					 else {
						 reader.skipValue();
					 }
				 }
				 reader.endObject();   
			}
			return this;
		}
	}
	
	/**
	 * Fills this object from a mapped Reader row and returns this for chaining; a null reader
	 * leaves the object unchanged.
	 */
	public EnterDetailInfo parseReader(Reader reader) {
		if (reader != null) {
			// An id that is already set keeps priority, so member_id is read and mirrored only
			// when mID is null or blank.
			if (this.mID == null || this.mID.trim().length() == 0) {
				this.mID = (String) reader.getPrimitiveObject("member_id");
				valueMap.put("member_id", mID);
			}		
			
			this.im_account = (String) reader
					.getPrimitiveObject("im_account");
			valueMap.put("im_account", im_account);
			this.username = (String) reader
					.getPrimitiveObject("username");
			valueMap.put("username", username);
			this.userID = (String) reader.getPrimitiveObject("user_id");
			valueMap.put("user_id", userID);
			this.mGroupID = (String) reader.getPrimitiveObject("group_id");// 所属的分组id
			// The vice arrays change only when the field is present and non-blank, so an earlier
			// value survives an empty response.
			if(reader.hasReturnField("vicegroupid")){
				String vg = (String) reader.getPrimitiveObject("vicegroupid");
				if(vg != null && vg.trim().length()>0){
					vicegroupids = vg.split(",");
				}
			}
			if(reader.hasReturnField("vicefullname")){
				String vn = (String) reader.getPrimitiveObject("vicefullname");
				if(vn != null && vn.trim().length()>0){
					vicefullname = vn.split(",");					
				}
			}
			// The cast assumes the Reader maps sequ to a Long.
			this.mSequ =(Long) reader.getPrimitiveObject("sequ");
			valueMap.put("sequ", (mSequ + "")); 
			this.leaders =  (String) reader
					.getPrimitiveObject("managers");
			
			this.open_flag = (String) reader
					.getPrimitiveObject("open_flag");
			this.photo_open = (String) reader
					.getPrimitiveObject("photo_open");
			this.phone_open = (String) reader
					.getPrimitiveObject("phone_open");
			// Guarded by hasReturnField so a response without the field keeps the default empty
			// string instead of null.
			if(reader.hasReturnField("sub_accountid")){
				this.sub_accountid = (String) reader.getPrimitiveObject("sub_accountid");
				valueMap.put("sub_accountid", sub_accountid);
			}
			
			// These are mirrored even when null, unlike the phone fields below, which are mirrored
			// only when non-blank.
			valueMap.put("open_flag", open_flag);
			valueMap.put("phone_open", phone_open);
			valueMap.put("photo_open", photo_open);
		
			this.mPhoto = (String) reader
					.getPrimitiveObject("photo");
			// When online, the bare path becomes two URLs: mbigPhoto gets the full URL, and mPhoto
			// gets the same URL with _min inserted before the last dot, e.g. base + "p/a.jpg"
			// becomes base + "p/a_min.jpg". The path needs a dot, because lastIndexOf returns -1
			// otherwise and substring(0, -1) throws.
			if (this.mPhoto != null) {		 
				Log.d("mPhoto = "+mPhoto);
                if (GlobalConfig.mdatatypeisonline) {
                    this.mPhoto = Constants.PHOTOMOSURL + this.mPhoto;
                    mbigPhoto = mPhoto;
                    this.mPhoto =   this.mPhoto.substring(0, mPhoto.lastIndexOf(".")) + "_min" +
                    		mPhoto.substring(mPhoto.lastIndexOf("."));       
                }
               // valueMap receives the thumbnail URL when online, or the bare path otherwise.
               valueMap.put("photo", mPhoto);          
            }
			
			// display_name wins when present; otherwise displayname is read, and either way the
			// result is stored under display_name.
			if(reader.hasReturnField("display_name")){
				   this.mName = (String) reader.getPrimitiveObject("display_name");
			}
			else{
				this.mName = (String) reader.getPrimitiveObject("displayname");
			}
			valueMap.put("display_name", mName);
			this.mNickName = (String) reader.getPrimitiveObject("nickname");
			valueMap.put("nickname", mNickName);
			// The second argument is the default handed to Util.parseToShort; valueMap then holds
			// the short as text, e.g. "1".
			this.mSex = Util.parseToShort(
					(String) reader.getPrimitiveObject("sex"), (short) 0);
			valueMap.put("sex", (mSex +"")); 

			this.mDescription = (String) reader
					.getPrimitiveObject("description");
			valueMap.put("description", mDescription); 
			
			this.mOfficeName = (String) reader
					.getPrimitiveObject("officename");
			valueMap.put("officename", mOfficeName); 
			
			this.mMobile = (String) reader
					.getPrimitiveObject("mobile");
			valueMap.put("mobile", mMobile); 
			
			// valueMap keeps the raw mobile, and only the field gets the "02" prefix, and only
			// when online, e.g. "555" becomes "02555".
			if (!TextUtils.isEmpty(mMobile)) {
				if (GlobalConfig.mdatatypeisonline) {
                    mMobile = String.format("%1$02d", 2) + mMobile;
	            }
            }
			this.mPostalAddress = (String) reader
					.getPrimitiveObject("postaladdress");
			valueMap.put("postaladdress", mPostalAddress); 
			
			this.streetAddress = (String) reader
					.getPrimitiveObject("streetaddress");
			valueMap.put("streetaddress", streetAddress); 
			
			this.mPostalCode = (String) reader
					.getPrimitiveObject("postalcode");
			valueMap.put("postalcode", mPostalCode); 	
			
			this.employee_type  = (String) reader
					.getPrimitiveObject("employee_type");
			valueMap.put("employee_type", employee_type); 		
			
			this.mTitle = (String) reader
					.getPrimitiveObject("title");
			valueMap.put("title", mTitle); 		
			
			this.employee_number = (String) reader
					.getPrimitiveObject("employee_number");
			valueMap.put("employee_number", employee_number); 				
			// mDepartment is filled from full_name, the same key that full_name itself reads below
			// when hasReturnField reports it.
			this.mDepartment = (String) reader
					.getPrimitiveObject("full_name");				

			this.signature = (String) reader
					.getPrimitiveObject("signature");
			valueMap.put("signature", signature); 				
				
			// idcard, birthday, pinyinnumber and jianpinnumber are set on fields only and never
			// mirrored into valueMap.
			this.mIdCard = (String) reader
					.getPrimitiveObject("idcard");
			this.mBirthday = (String) reader
					.getPrimitiveObject("birthday");
			this.mPinYin = (String) reader
					.getPrimitiveObject("pinyin");
			valueMap.put("pinyin", mPinYin); 	
			
			this.mShortNamePY = (String) reader
					.getPrimitiveObject("jianpin");
			valueMap.put("jianpin", mShortNamePY); 	
			this.mFullNameNum = (String) reader
					.getPrimitiveObject("pinyinnumber");
			this.mShortNameNum = (String) reader
					.getPrimitiveObject("jianpinnumber");					
			// Read only when present, so a missing full_name keeps any earlier value.
			if(reader.hasReturnField("full_name")){
				   this.full_name = (String) reader.getPrimitiveObject("full_name");
			}
			
			if(reader.hasReturnField("contactlevel")){
				this.contactlevel = (String) reader.getPrimitiveObject("contactlevel");
			}
				
			// othermobile can hold several numbers separated by semicolons; blank pieces are
			// skipped and each other piece is prefixed "02", e.g. "111;;222" adds "02111" and
			// "02222". mPhones is created here when it is still null.
			String value = (String) reader.getPrimitiveObject("othermobile");
			if (value != null && value.trim().length() > 0) {
				valueMap.put("othermobile", value);
				if (mPhones == null) {
					mPhones = new ArrayList<String>();
				}
				String[] mobiles = value.split(";");
				for (String mobile : mobiles) {
					if (mobile != null && mobile.trim().length() > 0){
						mobile = String.format("%1$02d", 2)
								+ mobile;
						mPhones.add(mobile);
					}
					
				}
			}
			// Same splitting as othermobile, with prefix "07" on each piece.
			value =  (String) reader.getPrimitiveObject("othertelephone");
			if (value != null && value.trim().length() > 0) {
				valueMap.put("othertelephone", value);
				if (mPhones == null) {
					mPhones = new ArrayList<String>();
				}
				String[] othertelephone = value.split(";");
				for (String othertel : othertelephone) {
					if (othertel != null && othertel.trim().length() > 0){
						othertel = String.format("%1$02d", 7) + othertel;
						mPhones.add(othertel);
					}
				}
			}
			
			// Single-valued phone fields are not split; each non-blank value gets its prefix, here
			// "03", and is appended in the fixed order of these blocks, not the order of the
			// response.
			value = (String) reader
					.getPrimitiveObject("telephonenumber");
			if (value != null && value.trim().length() > 0) {
				valueMap.put("telephonenumber", value);
				if (mPhones == null) {
					mPhones = new ArrayList<String>();
				}
				value = String.format("%1$02d", 3)
						+ value;
				mPhones.add(value);
			}
			
			// Prefixes used in the following blocks: hometelephone 01, fax 04, shortcode 19,
			// ipphone 11; each code is zero-padded to two digits, so 1 gives "01".
			value = (String) reader
					.getPrimitiveObject("hometelephone");
			if (value != null && value.trim().length() > 0) {
				valueMap.put("hometelephone", value);
				if (mPhones == null) {
					mPhones = new ArrayList<String>();
				}
				value = String.format("%1$02d", 1)
						+ value;
				mPhones.add(value);
			}
			
			value = (String) reader
					.getPrimitiveObject("facsimiletelephonenumber");
			if (value != null && value.trim().length() > 0) {
				valueMap.put("facsimiletelephonenumber", value);
				if (mPhones == null) {
					mPhones = new ArrayList<String>();
				}
				value = String
						.format("%1$02d", 4)
						+ value;
				mPhones.add(value);
			}			
			

			value = (String) reader
					.getPrimitiveObject("shortcode");
			if (value != null && value.trim().length() > 0) {
				valueMap.put("shortcode", value);
				if (mPhones == null) {
					mPhones = new ArrayList<String>();
				}
				value = String
						.format("%1$02d", 19)
						+ value;
				mPhones.add(value);
			}	
			

			value = (String) reader
					.getPrimitiveObject("ipphone");
			if (value != null && value.trim().length() > 0) {
				valueMap.put("ipphone", value);
				if (mPhones == null) {
					mPhones = new ArrayList<String>();
				}
				value = String
						.format("%1$02d", 11)
						+ value;
				mPhones.add(value);
			}				
	
			// Emails go to mEmails with prefix "02" for mail and "03" for othermail, while
			// valueMap receives the raw address.
			value = (String) reader
					.getPrimitiveObject("mail");
			if (value != null && value.trim().length() > 0) {
				valueMap.put("mail", value);
				if (mEmails == null) {
					mEmails = new ArrayList<String>();
				}
				value = String
						.format("%1$02d", 2)
						+ value;
				mEmails.add(value);
			}	
			
			value = (String) reader
					.getPrimitiveObject("othermail");
			if (value != null && value.trim().length() > 0) {
				valueMap.put("othermail", value);
				if (mEmails == null) {
					mEmails = new ArrayList<String>();
				}
				value = String
						.format("%1$02d", 3)
						+ value;
				mEmails.add(value);
			}			
		
			// Only qq is read into mIMs here, prefixed "04"; valueMap does not receive it.
			value = (String) reader
					.getPrimitiveObject("qq");
			if (value != null && value.trim().length() > 0) {
				if (mIMs == null) {
					mIMs = new ArrayList<String>();
				}
				value = String
						.format("%1$02d", 4)
						+ value;
				mIMs.add(value);
			}				
			
			// On ApiException the assignment never happens, so the previous list stays. Every
			// attribute is copied into valueMap, so an attribute key equal to a wire key such as
			// mobile overwrites that entry.
			try{
				sxpendFields = (List<ExpendField>) reader.getListObjects("expendlist", "expendField", ExpendField.class);
				for(int i=0; sxpendFields!=null&& i<sxpendFields.size();i++){
					valueMap.put(sxpendFields.get(i).attributeKey,
							sxpendFields.get(i).attributeValue);
				}
			}
			catch(ApiException e){
				e.printStackTrace();
			}
		}
		return this;
	}

	/**
	 * Fills this object from the current user's own record. Unlike parseReader it reads manager,
	 * always overwrites mID, sets groupMID, keeps mobile unprefixed, adds msn to mIMs and mirrors
	 * only sub_accountid into valueMap.
	 */
	public EnterDetailInfo parseWhoAmIReader(Reader reader) {
		if (reader != null) {
			leaders = (String) reader.getPrimitiveObject("manager");
			open_flag = (String) reader.getPrimitiveObject("open_flag");
			// whoami supplies this user's id, while the id key goes to groupMID.
			this.mID = (String) reader.getPrimitiveObject("whoami");
			this.groupMID = (String) reader
					.getPrimitiveObject("id");
			this.mGroupID = (String) reader
					.getPrimitiveObject("group_id");
			if (reader.hasReturnField("display_name")) {
				this.mName = (String) reader.getPrimitiveObject("display_name");
			} else {
				this.mName = (String) reader.getPrimitiveObject("displayname");
			}
			this.mNickName = (String) reader.getPrimitiveObject("nickname");

			this.mSex = Util.parseToShort(
					(String) reader.getPrimitiveObject("sex"), (short) 0);

			this.mDescription = (String) reader
					.getPrimitiveObject("description");
			
			this.mOfficeName = (String) reader
					.getPrimitiveObject("officename");
			
			this.mMobile = (String) reader
					.getPrimitiveObject("mobile");
			
			this.mPostalAddress = (String) reader
					.getPrimitiveObject("postaladdress");
			this.streetAddress = (String) reader
					.getPrimitiveObject("streetaddress");
			this.mPostalCode = (String) reader
					.getPrimitiveObject("postalcode");
			this.employee_type  = (String) reader
					.getPrimitiveObject("employee_type");
			this.mTitle = (String) reader
					.getPrimitiveObject("title");
			this.employee_number = (String) reader
					.getPrimitiveObject("employee_number");
			
			// Same Long cast as in parseReader; a missing value leaves mSequ null.
			this.mSequ = (Long) reader.getPrimitiveObject("sequ");
			
			
			this.photo_open = (String) reader
					.getPrimitiveObject("photo_open");
			this.phone_open = (String) reader
					.getPrimitiveObject("phone_open");
			this.signature = (String) reader
					.getPrimitiveObject("signature");
			this.mIdCard = (String) reader
					.getPrimitiveObject("idcard");
			this.mBirthday = (String) reader
					.getPrimitiveObject("birthday");
			this.mPinYin = (String) reader
					.getPrimitiveObject("pinyin");
			this.mShortNamePY = (String) reader
					.getPrimitiveObject("jianpin");
			this.mFullNameNum = (String) reader
					.getPrimitiveObject("pinyinnumber");
			this.mShortNameNum = (String) reader
					.getPrimitiveObject("jianpinnumber");
			if(reader.hasReturnField("sub_accountid")){
				this.sub_accountid = (String) reader
						.getPrimitiveObject("sub_accountid");
				valueMap.put("sub_accountid", sub_accountid);
			}
			
			if(reader.hasReturnField("full_name")){
				   this.full_name = (String) reader.getPrimitiveObject("full_name");
			}
			
			if(reader.hasReturnField("contactlevel")){
				this.contactlevel = (String) reader.getPrimitiveObject("contactlevel");
			}
				
			// Same splitting, blank skipping and prefixes as parseReader, without mirroring into
			// valueMap.
			String value = (String) reader.getPrimitiveObject("othermobile");
			if (value != null && value.trim().length() > 0) {
				if (mPhones == null) {
					mPhones = new ArrayList<String>();
				}
				String[] mobiles = value.split(";");
				for (String mobile : mobiles) {
					if (mobile != null && mobile.trim().length() > 0){
	                    mobile = String.format("%1$02d", 2) + mobile;
	                    mPhones.add(mobile);
					}
				}
			}
			value =  (String) reader.getPrimitiveObject("othertelephone");
			if (value != null && value.trim().length() > 0) {
				if (mPhones == null) {
					mPhones = new ArrayList<String>();
				}
				String[] othertelephone = value.split(";");
				for (String othertel : othertelephone) {
					if (othertel != null && othertel.trim().length() > 0){
					    othertel = String.format("%1$02d", 7) + othertel;
	                    mPhones.add(othertel);
					}
				}
			}
			
			value = (String) reader
					.getPrimitiveObject("telephonenumber");
			if (value != null && value.trim().length() > 0) {
				if (mPhones == null) {
					mPhones = new ArrayList<String>();
				}
				value = String.format("%1$02d", 3)
						+ value;
				mPhones.add(value);
			}
			
			value = (String) reader
					.getPrimitiveObject("hometelephone");
			if (value != null && value.trim().length() > 0) {
				if (mPhones == null) {
					mPhones = new ArrayList<String>();
				}
				value = String.format("%1$02d", 1)
						+ value;
				mPhones.add(value);
			}
			
			value = (String) reader
					.getPrimitiveObject("facsimiletelephonenumber");
			if (value != null && value.trim().length() > 0) {
				if (mPhones == null) {
					mPhones = new ArrayList<String>();
				}
				value = String
						.format("%1$02d", 4)
						+ value;
				mPhones.add(value);
			}			
			

			value = (String) reader
					.getPrimitiveObject("shortcode");
			if (value != null && value.trim().length() > 0) {
				if (mPhones == null) {
					mPhones = new ArrayList<String>();
				}
				value = String
						.format("%1$02d", 19)
						+ value;
				mPhones.add(value);
			}	
			

			value = (String) reader
					.getPrimitiveObject("ipphone");
			if (value != null && value.trim().length() > 0) {
				if (mPhones == null) {
					mPhones = new ArrayList<String>();
				}
				value = String
						.format("%1$02d", 11)
						+ value;
				mPhones.add(value);
			}				
	
			value = (String) reader
					.getPrimitiveObject("mail");
			if (value != null && value.trim().length() > 0) {
				if (mEmails == null) {
					mEmails = new ArrayList<String>();
				}
				value = String
						.format("%1$02d", 2)
						+ value;
				mEmails.add(value);
			}	
			
			value = (String) reader
					.getPrimitiveObject("othermail");
			if (value != null && value.trim().length() > 0) {
				if (mEmails == null) {
					mEmails = new ArrayList<String>();
				}
				value = String
						.format("%1$02d", 3)
						+ value;
				mEmails.add(value);
			}			
		
			value = (String) reader
					.getPrimitiveObject("qq");
			if (value != null && value.trim().length() > 0) {
				if (mIMs == null) {
					mIMs = new ArrayList<String>();
				}
				value = String
						.format("%1$02d", 4)
						+ value;
				mIMs.add(value);
			}	
			
			// msn is appended to mIMs with prefix "01", after any qq entry with "04".
			value = (String) reader
					.getPrimitiveObject("msn");
			if (value != null && value.trim().length() > 0) {
				if (mIMs == null) {
					mIMs = new ArrayList<String>();
				}
				value = String
						.format("%1$02d", 1)
						+ value;
				mIMs.add(value);
			}			
			// The list is replaced, but its entries are not copied into valueMap, so
			// ishasPrivilege sees nothing from it after this parser.
			try{
				sxpendFields = (List<ExpendField>) reader.getListObjects("expendlist", "expendField", ExpendField.class);
			}
			catch(ApiException e){
				e.printStackTrace();
			}
		}
		return this;
	}
   /**
    * Returns true only when valueMap holds exactly the string "1" under has_privilege, so "true"
    * or " 1" give false. Within this class that key arrives only through an expend attribute
    * copied into valueMap.
    */
   public boolean ishasPrivilege()
   {
	   if(this.valueMap != null){
			String hasPrivilege = valueMap.get("has_privilege");
			if ("1".equals(hasPrivilege)) {
				return true;
			}
	   }
			return false;
   }
	@SuppressLint("NewApi")
	public EnterDetailInfo parseReader(JsonReader reader) throws Exception{
		if (reader != null) {
			 reader.beginObject();
			 while(reader.hasNext()){
				 String name = reader.nextName();
				 if (name.equalsIgnoreCase("group_id")) {
					 mGroupID = reader.nextString();
				 }else if(name.equalsIgnoreCase("vicegroupid")){
					 String vg = reader.nextString();
					if(vg!= null && vg.trim().length()>0){
						vicegroupids = vg.split(",");
					}					
				 }else if(name.equalsIgnoreCase("vicefullname")){
					 String vg = reader.nextString();
					if(vg!= null && vg.trim().length()>0){
						vicefullname = vg.split(",");
					}
				 }else if (name.equalsIgnoreCase("id") ||name.equalsIgnoreCase("member_id")) {
					 mID = reader.nextString();
					 valueMap.put("member_id", mID);
				 } 
				 else if (name.equalsIgnoreCase("user_id")) {
					 userID = reader.nextString();
					 valueMap.put("user_id", userID);
				 }
				 else if (name.equalsIgnoreCase("photo")) {
					 // Same thumbnail rewrite and the same dot requirement as the Reader parser.
					 mPhoto = reader.nextString();	
					 if (mPhoto != null) {	   
		                    Log.d("mPhoto = "+mPhoto);
		                    if (GlobalConfig.mdatatypeisonline) {
		                        this.mPhoto = Constants.PHOTOMOSURL + this.mPhoto;
		                        mbigPhoto = mPhoto;
		                        this.mPhoto = this.mPhoto.substring(0, mPhoto.lastIndexOf(".")) + "_min" +
		                        		mPhoto.substring(mPhoto.lastIndexOf("."));
		                    }
		                  valueMap.put("photo", mPhoto);                
		                }
					 Log.d("mPhoto=="+mPhoto);
				 }	 
				 else if (name.equalsIgnoreCase("im_account")) {
					 im_account = reader.nextString();
					 valueMap.put("im_account", im_account);
				 }
				 else if (name.equalsIgnoreCase("username")) {
					 username = reader.nextString();
					 valueMap.put("username", username);
				 }
				 else if (name.equalsIgnoreCase("managers")) {			 
					 leaders = reader.nextString();
				 }		 
				 else if (name.equalsIgnoreCase("full_name")) {
					 full_name = reader.nextString();
				 }	
				 
				 else if (name.equalsIgnoreCase("open_flag")) {
					 open_flag = reader.nextString();
				 }
				 else if (name.equalsIgnoreCase("phone_open")) {
					 phone_open = reader.nextString();
				 }
				 else if (name.equalsIgnoreCase("photo_open")) {
					 photo_open = reader.nextString();
				 }
				 else if (name.equalsIgnoreCase("display_name")) {
					 mName = reader.nextString();
					 valueMap.put("display_name", mName);
				 }else if (name.equalsIgnoreCase("displayname")) {
					 mName = reader.nextString();
					 valueMap.put("display_name", mName);
				 }else if (name.equalsIgnoreCase("nickname")) {
					 mNickName = reader.nextString();
					 valueMap.put("nickname", mNickName);
				 } else if (name.equalsIgnoreCase("sex")) {
					 mSex = Util.parseToShort(reader.nextString(), (short) 0);
					 valueMap.put("sex", mSex +"");
				 } else if (name.equalsIgnoreCase("description")) {
					 mDescription = reader.nextString();
					 valueMap.put("description", mDescription); 
				 } else if (name.equalsIgnoreCase("officename")) {
					 mOfficeName = reader.nextString();
					 valueMap.put("officename", mOfficeName); 
				 }else if (name.equalsIgnoreCase("mobile")) {
					 // As in the Reader parser, valueMap keeps the raw mobile and the field is
					 // prefixed with "02" only when online.
					 mMobile = reader.nextString();
					 valueMap.put("mobile", mMobile);
					 if (!TextUtils.isEmpty(mMobile)) {
						 if (GlobalConfig.mdatatypeisonline) {
							 mMobile = String.format("%1$02d", 2) + mMobile;
						 }
					 }

				 }else if (name.equalsIgnoreCase("postaladdress")) {
					 mPostalAddress = reader.nextString();
					 valueMap.put("postaladdress", mPostalAddress); 
				 }else if (name.equalsIgnoreCase("streetaddress")) {
					 streetAddress = reader.nextString();
					 valueMap.put("streetaddress", streetAddress); 
				 }else if (name.equalsIgnoreCase("postalcode")) {
					 mPostalCode = reader.nextString();
					 valueMap.put("postalcode", mPostalCode); 
				 }
				 else if (name.equalsIgnoreCase("employee_type")) {
					 employee_type = reader.nextString();
					 valueMap.put("employee_type", employee_type); 
				 }
				 else if (name.equalsIgnoreCase("title")) {
					 mTitle = reader.nextString();
					 valueMap.put("title", mTitle); 
				 }							 
				 else if (name.equalsIgnoreCase("employee_number")) {							
					 employee_number = reader.nextString();					
					 valueMap.put("employee_number", employee_number); 
				 }			
				 else if (name.equalsIgnoreCase("sequ")) {			
					 // nextLong also accepts a quoted numeric string and throws for other text.
					 mSequ = reader.nextLong();	
					 valueMap.put("sequ", mSequ +""); 
				 }			
				 else if (name.equalsIgnoreCase("signature")) {			
					 signature = reader.nextString();
					 valueMap.put("signature", signature); 
				 }	
				 else if (name.equalsIgnoreCase("idcard")) {			
					 mIdCard = reader.nextString();
				 }	
				 else if (name.equalsIgnoreCase("birthday")) {			
					 mBirthday = reader.nextString();
				 }	
				 else if (name.equalsIgnoreCase("contactlevel")) {			
					 contactlevel = reader.nextString();
				 }	 
				 else if (name.equalsIgnoreCase("pinyin")) {			
					 mPinYin = reader.nextString();
					 valueMap.put("pinyin", mPinYin); 
				 }	
				 else if (name.equalsIgnoreCase("jianpin")) {			
					 mShortNamePY =  reader.nextString();
					 valueMap.put("jianpin", mShortNamePY); 
				 }	
				 else if (name.equalsIgnoreCase("jianpinnumber")) {			
					 mShortNameNum =  reader.nextString();
				 }	
				 else if (name.equalsIgnoreCase("pinyinnumber")) {			
					 mFullNameNum =  reader.nextString();
				 }	 
				 else if (name.equalsIgnoreCase("sub_accountid")) {			
					 sub_accountid =  reader.nextString();
					 valueMap.put("sub_accountid", sub_accountid); 
				 }	 
				 else if (name.equalsIgnoreCase("othermobile")) {			
					 String value =  reader.nextString();
					 if (value != null && value.trim().length() > 0) {
							valueMap.put("othermobile", value);
							if (mPhones == null) {
								mPhones = new ArrayList<String>();
							}
							String[] mobiles = value.split(";");
							for (String mobile : mobiles) {
								if (mobile != null && mobile.trim().length() > 0){
									mobile = String.format("%1$02d", 2)
											+ mobile;
									mPhones.add(mobile);
								}
							}
						}
				 }	 
				 
				 else if (name.equalsIgnoreCase("othertelephone")) {			
					 String value =  reader.nextString();					 
						if (value != null && value.trim().length() > 0) {
							valueMap.put("othertelephone", value);
							if (mPhones == null) {
								mPhones = new ArrayList<String>();
							}
							String[] othertelephone = value.split(";");
							for (String othertel : othertelephone) {
								if (othertel != null && othertel.trim().length() > 0){
									othertel = String.format("%1$02d", 7) + othertel;
									mPhones.add(othertel);
								}
							}
						}
				 }	 
				 
				 else if (name.equalsIgnoreCase("telephonenumber")) {			
					 // Each single phone value is mirrored raw and appended with its prefix in the
					 // order the members arrive in the JSON, unlike the fixed block order of the
					 // Reader parser.
					 String value = reader.nextString();							
												if (value != null && value.trim().length() > 0) {
													valueMap.put("telephonenumber", value);
													if (mPhones == null) {
														mPhones = new ArrayList<String>();
													}
													value = String.format("%1$02d", 3)
															+ value;
													mPhones.add(value);
												}
				 }	
				 
				 else if (name.equalsIgnoreCase("hometelephone")) {			
					 String value =  reader.nextString();				
						if (value != null && value.trim().length() > 0) {
							valueMap.put("hometelephone", value);
							if (mPhones == null) {
								mPhones = new ArrayList<String>();
							}
							value = String.format("%1$02d", 1)
									+ value;
							mPhones.add(value);
						}
				 }	
				 else if (name.equalsIgnoreCase("facsimiletelephonenumber")) {			
					 String value = reader.nextString();					
						if (value != null && value.trim().length() > 0) {
							valueMap.put("facsimiletelephonenumber", value);
							if (mPhones == null) {
								mPhones = new ArrayList<String>();
							}
							value = String.format("%1$02d", 4)
									+ value;
							mPhones.add(value);
						}
				 }	
				 else if (name.equalsIgnoreCase("facsimiletelephonenumber")) {			
					 String value = reader.nextString();					
						if (value != null && value.trim().length() > 0) {
							
							if (mPhones == null) {
								mPhones = new ArrayList<String>();
							}
							value = String.format("%1$02d", 4)
									+ value;
							mPhones.add(value);
						}
				 }	
				 else if (name.equalsIgnoreCase("shortcode")) {			
					 String value = reader.nextString();					
						if (value != null && value.trim().length() > 0) {
							valueMap.put("shortcode", value);
							if (mPhones == null) {
								mPhones = new ArrayList<String>();
							}
							value = String
									.format("%1$02d", 19)
									+ value;
							mPhones.add(value);
						}
				 }	 		
				 else if (name.equalsIgnoreCase("ipphone")) {			
					 String value = reader.nextString();					
						if (value != null && value.trim().length() > 0) {
							valueMap.put("ipphone", value);
							if (mPhones == null) {
								mPhones = new ArrayList<String>();
							}
							value = String
									.format("%1$02d", 11)
									+ value;
							mPhones.add(value);
						}
				 }	 				 
		 
				 else if (name.equalsIgnoreCase("mail")) {			
					 String value = reader.nextString();
					 
						if (value != null && value.trim().length() > 0) {
							valueMap.put("mail", value);
							if (mEmails == null) {
								mEmails = new ArrayList<String>();
							}
							value = String
									.format("%1$02d", 2)
									+ value;
							mEmails.add(value);
						}
				 }	
				 
				 else if (name.equalsIgnoreCase("othermail")) {			
					 String value =  reader.nextString();
					 
						if (value != null && value.trim().length() > 0) {
							valueMap.put("othermail", value);
							if (mEmails == null) {
								mEmails = new ArrayList<String>();
							}
							value = String
									.format("%1$02d", 3)
									+ value;
							mEmails.add(value);
						}
				 }	
				 
				 else if (name.equalsIgnoreCase("qq")) {			
					 String value =  reader.nextString();					
						if (value != null && value.trim().length() > 0) {
						
							if (mIMs == null) {
								mIMs = new ArrayList<String>();
							}
							value = String
									.format("%1$02d", 4)
									+ value;
							mIMs.add(value);
						}
				 }		
				 else if (name.equalsIgnoreCase("expendlist")) {	 
					 reader.beginArray();
			          while(reader.hasNext()){			        	  
			        	  reader.beginObject();		       
			        	  ExpendField ef= new ExpendField();
			        	 while(reader.hasNext()){		
							 String name1 = reader.nextName();
							 if (name1.equals("attribute_key")) {
								 ef.attributeKey = reader.nextString();
							 } else if (name1.equals("attribute_value")) {
								 ef.attributeValue= reader.nextString();
							 } else if (name1.equals("attribute_remark")) {
								 ef.attributeRemark = reader.nextString();
							 }
							 else {
								 reader.skipValue();
							 }
						 }	
					     valueMap.put(ef.attributeKey,ef.attributeValue);
					     sxpendFields.add(ef);
	                     // endObject must follow the inner loop so that the array loop's hasNext
	                     // sees the next element.
	                     reader.endObject();
			          }
	                  reader.endArray();			      
				 }	
				 else {
	 					// Unknown members are skipped whole, nested objects and arrays included,
	 					// so the loop stays aligned on member names.
	 					reader.skipValue();
	 				}
	 			}
	 		 reader.endObject();
		}
		return this;
	}
}
