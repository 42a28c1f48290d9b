/*
 * Holds one document entry from a server listing and turns its string flags into permission
 * checks. parseFormJson builds an instance from JSON and reads each field on its own, so one
 * absent or unreadable key does not stop the rest. Sizes are kept as strings and are turned into a
 * display text or a byte count only when asked for. equals and hashCode rest on the document id
 * alone, so sets and maps hold one instance per document.
 */
package com.welmerex.mobileark.net.obj;

import com.welmerex.util.Utils;

import java.io.Serializable;

import org.apache.commons.lang.StringUtils;
import org.json.JSONArray;
import org.json.JSONObject;

public class DocumentList implements Serializable{
	private String documentname;
	private String documentdesc;
	private String documentid;
	private String foldername;
	private String folderid;
	private String type;
	private String createtime;
	private String documenturl;
	private String downloadflag;
	private String size;
	private String fullpathfoldername;
	private String documentcreater;
	private String[] previewurl;
	private String documentrole;
	private String preview;
	private String isShare;
	/**
	 * Compared against FILE_TYPE values; it is set only through setfType and never by
	 * parseFormJson.
	 */
	private String fType;
	
	/**
	 * Flags are strings, and only the exact value "1" grants download, so null, empty, "0" or
	 * "true" all give false.
	 */
	public boolean isPermitDownload() {
		return StringUtils.isNotEmpty(downloadflag) ? "1".equals(downloadflag) : false;
	}
	
	/**
	 * Same "1" rule as the download flag, applied to documentrole.
	 */
	public boolean isMorePermit() {
		return StringUtils.isNotEmpty(documentrole) ? "1".equals(documentrole) : false;
	}
	
	/**
	 * True only when fType is "3", the SHARE code; null or empty gives false.
	 */
	public boolean isShareFolder() {
		return StringUtils.isNotEmpty(fType) ?fType.equals(FILE_TYPE.SHARE.getValue()) : false;
	}
	
	public boolean isPreviewPermit() {
		return StringUtils.isNotEmpty(preview) ? "1".equals(preview) : false;
	}
	
	/**
	 * True only when fType is "2", the PERSON code; null or empty gives false.
	 */
	public boolean isSharePermit() {
		return StringUtils.isNotEmpty(fType) ?fType.equals(FILE_TYPE.PERSON.getValue()) : false;
	}
	
	public void setfType(String fType) {
		this.fType = fType;
	}
	
	public String getFolderid() {
		return folderid;
	}
	public void setFolderid(String folderid) {
		this.folderid = folderid;
	}
	public String[] getPreviewurl() {
		return previewurl;
	}
	public void setPreviewurl(String[] previewurl) {
		this.previewurl = previewurl;
	}
	public String getCreatetime() {
		return createtime;
	}
	public void setCreatetime(String createtime) {
		this.createtime = createtime;
	}
	public String getDocumentname() {
		return documentname;
	}
	public void setDocumentname(String documentname) {
		this.documentname = documentname;
	}
	public String getDocumentid() {
		return documentid;
	}
	public void setDocumentid(String documentid) {
		this.documentid = documentid;
	}
	public String getType() {
		return type;
	}
	public void setType(String type) {
		this.type = type;
	}
	public String getDocumenturl() {
		return documenturl;
	}
	public void setDocumenturl(String documenturl) {
		this.documenturl = documenturl;
	}
	public String getDownloadflag() {
		return downloadflag;
	}
	public void setDownloadflag(String downloadflag) {
		this.downloadflag = downloadflag;
	}
	public String getSize() {
		return size;
	}

	/**
	 * 获取文件大小
	 */
	public String getNetSize() {
		// If parsing throws NumberFormatException, the empty string is returned instead of a size
		// text.
		String netSize = "";
		try {
			// The size text is read as a float with 0 as the fallback, then formatted by
			// Utils.parseNetFileSize.
			float appSize = Utils.parseToFloat(size, 0);
			netSize = Utils.parseNetFileSize(appSize);
		} catch (NumberFormatException e) {
			e.printStackTrace();
		}

		return netSize;
	}

	public String getFullpathfoldername() {
		return fullpathfoldername;
	}
	
	public void setFullpathfoldername(String fullpathfoldername) {
		this.fullpathfoldername = fullpathfoldername;
	}
	public void setSize(String size) {
		this.size = size;
	}
	public String getDocumentrole() {
		return documentrole;
	}
	public void setDocumentrole(String documentrole) {
		this.documentrole = documentrole;
	}
	public String getDocumentdesc() {
		return documentdesc;
	}
	public void setDocumentdesc(String documentdesc) {
		this.documentdesc = documentdesc;
	}
	public String getDocumentcreater() {
		return documentcreater;
	}
	public void setDocumentcreater(String documentcreater) {
		this.documentcreater = documentcreater;
	}
	public String getPreview() {
		return preview;
	}
	public void setPreview(String preview) {
		this.preview = preview;
	}
	/**
	 * Returns null for null input; otherwise it always returns an instance, with a field left null
	 * wherever its key is absent or unreadable.
	 */
	public static DocumentList parseFormJson(JSONObject jso) {
		DocumentList doc =null;
		if (jso != null) {
			doc = new DocumentList();
			// Each field gets its own try block because getString throws JSONException for an
			// absent key; one shared block would drop every field after the first missing one.
			try {
				
				String documentname = jso.getString("documentname");
				doc.setDocumentname(documentname);
			} catch (Exception e1) {
				e1.printStackTrace();
			}
			try {
				String documentdesc = jso.getString("documentdesc");
				doc.setDocumentdesc(documentdesc);
			} catch (Exception e1) {
				e1.printStackTrace();
			}
			try {
				String documentid = jso.getString("documentid");
				doc.setDocumentid(documentid);
			} catch (Exception e1) {
				e1.printStackTrace();
			}
			
			try {
				String foldername = jso.getString("foldername");
				doc.setFoldername(foldername);
			} catch (Exception e1) {
				e1.printStackTrace();
			}
			
			try {
				String type = jso.getString("type");
				doc.setType(type);
			} catch (Exception e1) {
				e1.printStackTrace();
			}
			
			try {
				String folderid = jso.getString("folderid");
				doc.setFolderid(folderid);
			} catch (Exception e1) {
				e1.printStackTrace();
			}
			try {
				String documenturl = jso.getString("documenturl");
				doc.setDocumenturl(documenturl);
			} catch (Exception e1) {
				e1.printStackTrace();
			}
			try {
				String downloadflag = jso.getString("downloadflag");
				doc.setDownloadflag(downloadflag);
			} catch (Exception e1) {
				e1.printStackTrace();
			}
			
			try {
				String preview = jso.getString("preview");
				doc.setPreview(preview);
			} catch (Exception e1) {
				e1.printStackTrace();
			}
			try {
				String createtime = jso.getString("createtime");
				doc.setCreatetime(createtime);
			} catch (Exception e1) {
				e1.printStackTrace();
			}
			try {
				String size = jso.getString("size");
				doc.setSize(size);
			} catch (Exception e1) {
				e1.printStackTrace();
			}
			
			try {
				String documentrole = jso.getString("documentrole");
				doc.setDocumentrole(documentrole);
			} catch (Exception e1) {
				e1.printStackTrace();
			}
			
			try {
				String documentcreater = jso.getString("documentcreater");
				doc.setDocumentcreater(documentcreater);
			} catch (Exception e1) {
				e1.printStackTrace();
			}
			
			try {
				String isshare = jso.getString("isshare");
				doc.setIsShare(isshare);
			} catch (Exception e1) {
				e1.printStackTrace();
			}
			try {
				// Checked with has first, so an absent full path is skipped without a stack trace.
				if(jso.has("fullpathfoldername")){
					String fullpathfoldername = jso.getString("fullpathfoldername");
					doc.setFullpathfoldername(fullpathfoldername);
				}
			} catch (Exception e1) {
				e1.printStackTrace();
			}
			
			
			try {
				// Copies the JSON array into a String array of the same length; if the key is
				// absent or an element fails, previewurl stays null.
				JSONArray filepreviewurl = jso.getJSONArray("previewurl");
				String[] filepreviewurls = new String[filepreviewurl.length()];
				for (int k = 0; k < filepreviewurl.length(); k++) {
					String purl = filepreviewurl.getString(k);
					filepreviewurls[k] = purl;
				}
			
				doc.setPreviewurl(filepreviewurls);
			} catch (Exception e) {
				e.printStackTrace();
			}
			
			
		}
		return doc;
	}
	/**
	 * Truncates the parsed size to an int before multiplying by 1024, so a parsed value of 2.7
	 * becomes 2 and returns 2048; an empty size returns 0.
	 */
	public int getSizeInByte() {
		if(StringUtils.isNotEmpty(size)){
			try {
				float appSize = Utils.parseToFloat(size, 0);
				int appSize_ = (int) appSize;
				return appSize_ * 1024;
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
		return 0;
	}
	@Override
	public boolean equals(Object obj) {
		// Two documents with equal ids (or both without an id) are equal whatever their other
		// fields.
		if(obj instanceof DocumentList){
			DocumentList doc =(DocumentList)obj;
			if(StringUtils.equals(doc.getDocumentid(), documentid)){
				return true;
			}
		}
		return false;
	}

	@Override
	public int hashCode() {
		// Must stay consistent with equals: both use only documentid, and a null id hashes to 0.
		return documentid == null ? 0 : documentid.hashCode();
	}
	
	public String getFoldername() {
		return foldername;
	}
	public void setFoldername(String foldername) {
		this.foldername = foldername;
	}

	//代表共享文件夹下的文件是否允许共享
	public boolean isShare() {
		// Only "1" allows sharing; setShareYes and setShareNo write "1" and "0" directly.
		return StringUtils.isNotEmpty(isShare) && "1".equals(isShare);
	}
	public void setIsShare(String isShare){
		this.isShare = isShare;
	}
	
	public void setShareYes(){
		this.isShare="1";
	}
	public void setShareNo(){
		this.isShare="0";
	}
		
	
	/**
	 * Codes stored in fType: "1" enterprise, "2" personal, "3" shared, compared as strings by the
	 * folder checks.
	 */
	public enum FILE_TYPE {
		ENTERPRISE("1"), PERSON("2"), SHARE("3");
		private String value;

		private FILE_TYPE(String value) {
			this.value = value;
		}

		public String getValue() {
			return value;
		}
	}
}
