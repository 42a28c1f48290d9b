/*
 * Parses a reply listing uploaded files and orders its entries by fileName as file1, file2, and so
 * on, into uploadFileinfos. A code other than "100000" only fills solution and message. The try
 * also encloses the null check, so any Exception from reading, casting or ordering is logged and
 * this is returned.
 */
package com.welmerex.mos.workgroup.response;

import android.annotation.SuppressLint;

import com.welmerex.mos.connect.FhContactResponse;
import com.welmerex.mos.connect.mapping.Reader;
import com.welmerex.mos.workgroup.model.UploadFileinfo;
import com.welmerex.pushsdk.utils.Log;

import java.util.ArrayList;
import java.util.List;

/**
 * 多个文件上传of群组
 */
public class GroupMultiFileUploadResponse extends FhContactResponse{
	
	/** 错误的解决方案*/
	private String solution;
	/** 消息提示 成功或错误信息*/
	private String message;
	/** 上传文件信息, 按file1, file2, ...排序*/
	private List<UploadFileinfo> uploadFileinfos;

	@SuppressLint("NewApi")
	@Override
	public GroupMultiFileUploadResponse parseReader(final Reader reader) {
		try
		{
			if (reader != null) {
				
					code = (String) reader.getPrimitiveObject("code");
					if(!"100000".equalsIgnoreCase(code)) {
						solution  = (String) reader.getPrimitiveObject("solution");
						message  = (String) reader.getPrimitiveObject("message");
						if( null == message){
							message = (String) reader.getPrimitiveObject("error_message");
						}
					}
					else{
						if(reader.hasReturnField("fileinfos"))
						{
							List<UploadFileinfo> tu = (List<UploadFileinfo>) reader.getListObjects("fileinfos",
									"fileinfo", UploadFileinfo.class);
							if(tu!=null&&tu.size()>0)
							{
								int pos=1;
								String filename="file"+pos;
								// The list is created before matching, so if no entry is named
								// file1 the result is an empty list; it stays null when fileinfos
								// is absent or empty.
								uploadFileinfos=new ArrayList<UploadFileinfo>();
								while(tu.size()>0)
								{
									boolean matched=false;
									// Scanning backwards keeps lower indices valid after remove,
									// and later names can match in the same pass: with tu =
									// [file2, file1], i=1 takes file1, then i=0 takes file2,
									// giving [file1, file2].
									for(int i=tu.size()-1;i>=0;i--)
									{
										UploadFileinfo file=tu.get(i);
										// A null fileName never matches; with two entries named
										// file1, the one nearer the end is taken and the other is
										// left out.
										if(filename.equalsIgnoreCase(file.fileName))
										{
											uploadFileinfos.add(file);
											tu.remove(file);
											pos++;
											filename="file"+pos;
											matched=true;
										}
									}
									// stop once the remaining entries do not continue the file1, file2, ... sequence
									if(!matched)
									{
										break;
									}
								}
							}
						}
					}
				
			}
		} catch (Exception e) {
			Log.debugMessagePush(getClass().getSimpleName() + ".parseReader(): "
				+ e.getMessage());
		}
		return this;
	}

	public String getMessage() {
		return message;
	}
	
	/**
	 * @return the uploaded file infos
	 */
	public List<UploadFileinfo> getUploadFileinfos() {
		return uploadFileinfos;
	}

	/**
	 * @return the solution
	 */
	public String getSolution() {
		return solution;
	}
	
}
