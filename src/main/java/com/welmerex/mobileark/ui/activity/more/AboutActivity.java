/*
 * Shows the About screen: the app version, links to device info, picture upload, plugin versions
 * and feedback, and two network jobs run through the activity's handler. Tapping the version row
 * sends CHECKVERSION. When the reply is OK, it is passed with the prebuilt download dialog to
 * InitUtil.doUpdateClient. Tapping the log row, after confirmation, zips the logs (or reuses a zip
 * left from an earlier try) and starts a two-round upload. A "checkindex" request obtains an
 * index, then a "client-log" request sends the file with that index, and the upload fields carry
 * the file's details between the two rounds.
 */
package com.welmerex.mobileark.ui.activity.more;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.welmerex.mobileark.export.MAEngineManager;
import com.welmerex.mobileark.menu.MenuUtil;
import com.welmerex.mobileark.model.AppConstant;
import com.welmerex.mobileark.model.GlobalSet;
import com.welmerex.mobileark.net.event.more.GetLatestClientEvent;
import com.welmerex.mobileark.net.event.more.LogFileUploadEvent;
import com.welmerex.mobileark.net.rsp.more.GetLatestClientRsp;
import com.welmerex.mobileark.net.rsp.more.LogFileUpLoadRsp;
import com.welmerex.mobileark.ui.activity.BaseActivity;
import com.welmerex.mobileark.ui.widget.CustomDialog;
import com.welmerex.mos.contact.config.GlobalConfig;
import com.welmerex.mos.contact.enterprise.MemberHelper;
import com.welmerex.pushsdk.PushManager;
import com.welmerex.util.FileUtils;
import com.welmerex.util.InitUtil;
import com.welmerex.util.L;
import com.welmerex.util.NetworkUtil;
import com.welmerex.util.Utils;
import com.welmerex.util.ZipUtil;
import com.gzcentaline.mobileark.R;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.util.ArrayList;
import java.util.UUID;

import org.apache.commons.lang.StringUtils;

/**
 * 关于界面，展示软件版本、设备信息等
 *
 */
public class AboutActivity extends BaseActivity {

    /**
     * Handler message code sent by the version row; initHandler answers it by starting the
     * latest-client request.
     */
    private static final int CHECKVERSION = 0x1000;
	private AlertDialog downloadDialog;
	private ProgressBar mProgress;
    private TextView mProgressText;
    private View mobark_about_topimg;
    private View mobark_about_versionlayout;
    private TextView mobark_about_version = null;
    private View about_devicelayout;
    private View logupload_layout;
    private View imageupload_layout;
    private View plugin_version_layout;
    private View opinion_back_layout;
    /**
     * Counts taps on the top image; the tenth tap shows the hidden debug rows and resets this to
     * zero.
     */
    private int clickCount =0;
    
    /**
     * 上传成功返回的编号
     */
    private String logIndex = "";
    
    /**
     * 上传时的类型
     */
    private String type = "checkindex";
    
    /**
     *上传文件的唯一ID
     */
    String fileDigest;
    /**
     *上传文件的名字
     */
    String fileName;
    
    /**
     * 整个文件的长度
     */
    long totalLength = 0;
    
    /**
     *文件压缩后的位置 
     */
    File fileNameout;
    
    /**
     * 文件压缩后的位置或上传的文件位置 
     */
    String pathout; 
    
    /**
     * Handler message code for one upload request; it is sent again after a valid index comes
     * back, so the same file details go out twice with different type values.
     */
    private static final int LOGUPLOAD_MSGNO = 0x1001;
    
    @Override
    public void onCreate(Bundle savedInstanceState){
        super.onCreate(savedInstanceState);
        setTitle(R.string.more_about);
        // setVersionValue writes into mobark_about_version, so findAllButton must already have
        // assigned that view; if it were still null, setText would throw NullPointerException.
        setVersionValue();
	}
	
    /**
     * Builds the update dialog with its progress bar and text but does not show it. The three
     * fields are handed to InitUtil.doUpdateClient when an update reply arrives, so this must run
     * before any CHECKVERSION reply.
     */
    private void showDownloadDialog() {
        // 构造软件下载对话框
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setTitle(Utils.getString(R.string.login_version_update));
        // 给下载对话框增加进度条
        final LayoutInflater inflater = LayoutInflater.from(AboutActivity.this);
        View v = inflater.inflate(R.layout.mobark_download_diglog, null);

        mProgress = (ProgressBar) v.findViewById(R.id.mobark_progress_bar);
        mProgressText = (TextView) v.findViewById(R.id.mobark_progress_text);
        builder.setView(v);

        downloadDialog = builder.create();
        downloadDialog.setCanceledOnTouchOutside(false);
    }
    
    /**
     * Shows the installed versionName, with "(samsung)" appended when the MDM agent reports
     * Samsung safe support, e.g. "3.2" becomes "3.2(samsung)". A NameNotFoundException only prints
     * its stack trace and leaves the text unchanged.
     */
    private void setVersionValue(){
	  	  if(MAEngineManager.getInstance().getMdmAgent().isSupportSamsungsafe(this)){
		  		try
		    	{
					String app_version = getApplication().getPackageManager().getPackageInfo(getPackageName(), 0).versionName+"(samsung)";
					mobark_about_version.setText(app_version);
					
				} catch (PackageManager.NameNotFoundException e)
		    	{
					e.printStackTrace();
				}
	  	  }else{
	  		try
	    	{
				String app_version = getApplication().getPackageManager().getPackageInfo(getPackageName(), 0).versionName;
				mobark_about_version.setText(app_version);
			} catch (PackageManager.NameNotFoundException e)
	    	{
				e.printStackTrace();
			}
	  	  }
    }
    
	@Override
	public void initLayout()
	{
		setContentView(R.layout.mobark_activity_about);
	}
	
    @Override
    public void findAllButton()
    {
        super.findAllButton();
        // 左侧按钮：显示返回键
    	showLeftBtnLayout();
		showDownloadDialog();
		
		mobark_about_topimg = findViewById(R.id.mobark_about_topimg);
        mobark_about_versionlayout = findViewById(R.id.mobark_about_versionlayout);
        mobark_about_version = (TextView) findViewById(R.id.mobark_about_version);
        
        about_devicelayout = findViewById(R.id.about_devicelayout);
        // The device row is hidden when the license module check for "hiddeviceinfo" returns true.
        if(MenuUtil.isLicenseModule(this, "hiddeviceinfo")){
        	about_devicelayout.setVisibility(View.GONE);
        }
        
        logupload_layout = findViewById(R.id.logupload_layout);
        imageupload_layout = findViewById(R.id.imageupload_layout);
        plugin_version_layout = findViewById(R.id.plugin_version_layout);
        
        opinion_back_layout = findViewById(R.id.opinion_back_layout);
		// The feedback row follows the policy flag: hidden when hideOpinion is true, visible
		// otherwise.
		opinion_back_layout.setVisibility(GlobalSet.policy.hideOpinion?View.GONE:View.VISIBLE);
		
    }
    
	@Override
	public void initButtonCallBack()
	{
		super.initButtonCallBack();
		about_devicelayout.setOnClickListener(new View.OnClickListener()
		{
			
			@Override
			public void onClick(View arg0)
			{
				Intent intent = new Intent(AboutActivity.this, DeviceInfoActivity.class);
				startActivity(intent);
			}
		});
        mobark_about_versionlayout.setOnClickListener(new View.OnClickListener()
        {
            
            @Override
            public void onClick(View arg0)
            {
                getmHandler().sendEmptyMessage(CHECKVERSION);
            }
        });
        
        imageupload_layout.setOnClickListener(new View.OnClickListener()
		{
			
			@Override
			public void onClick(View v)
			{
				Intent  intent=new Intent(AboutActivity.this,UploadPictureActivity.class);
				startActivity(intent);
			}
		});
        
        logupload_layout.setOnClickListener(new View.OnClickListener()
        {
            
            @Override
            public void onClick(View v)
            {
            	final String message;
            	// Only the dialog text depends on the connection type; the upload itself runs the
            	// same on Wi-Fi or not.
            	if(NetworkUtil.isWifi(AboutActivity.this)){
            		message = Utils.getString(R.string.more_about_wifi_true);
            	}else{
            		message = Utils.getString(R.string.more_about_wifi_false);
            	}
            	// The negative button carries the confirm text and starts the upload; the positive
            	// one only closes the dialog.
            	new CustomDialog.Builder(AboutActivity.this)
            	.setIconVisible(false).setTitle(Utils.getString(R.string.more_about_upload_title)).setMessage(message)
            	.setNegativeButton(Utils.getString(R.string.more_about_upload_ok), new DialogInterface.OnClickListener() {
						@Override
						public void onClick(DialogInterface dialog, int which) {
							// Each upload starts a fresh first round, whatever type and index the
							// previous run left behind.
							type="checkindex";
		                	logIndex="";
		                	// A zip left in the upload folder is reused with an id taken from its
		                	// name; otherwise the current logs are zipped with a new random id.
		                	if ( isLogZipExist() ){
			                	getExistZipInfo();
		                	}else{
		                		zipfile();
		                	}
		                	// Skips the request when no archive is on disk, for example after
		                	// zipfile removed a failed one.
		                	if (fileNameout.exists()) {
		                		getmHandler().sendEmptyMessage(LOGUPLOAD_MSGNO);
		                	}
		                	dialog.dismiss();
						}
            	}).setPositiveButton(Utils.getString(R.string.more_about_upload_cancel), new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						dialog.dismiss();
					}
            	}).create().show();
            }
            
        });
        
        plugin_version_layout.setOnClickListener(new View.OnClickListener()
        {
            
            @Override
            public void onClick(View v)
            {
            	Intent  intent=new Intent(AboutActivity.this,PluginVersionActivity.class);
            	startActivity(intent);
            }
        });
        
        opinion_back_layout.setOnClickListener(new View.OnClickListener()
        {
            
            @Override
            public void onClick(View arg0)
            {
            	Intent  intent=new Intent(AboutActivity.this,ProposaReportActivity.class);
				startActivity(intent);
            }
        });
        
        mobark_about_topimg.setOnClickListener(new View.OnClickListener()
		{
			
			@Override
			public void onClick(View v)
			{
				// Taps one to nine only count; on the tenth the three rows become visible and
				// counting starts over.
				clickCount++;
				if(clickCount>=10){
					clickCount=0;
					logupload_layout.setVisibility(View.VISIBLE);
					imageupload_layout.setVisibility(View.VISIBLE);
					plugin_version_layout.setVisibility(View.VISIBLE);
				}
			}
		});

	}

	@Override
	public void initHandler(Message msg)
	{
		switch (msg.what)
        {
            case CHECKVERSION :
                // 这里通过网络请求取得新版本情况
                showProgressBar();
                GetLatestClientEvent verseionCheck = new GetLatestClientEvent();
                GetLatestClientRsp versionRsp = new GetLatestClientRsp();
                sendHttpMsg(verseionCheck, versionRsp);
                break;
            
            // Sends the current upload state: first "checkindex" with an empty index, then
            // "client-log" with the index from the first reply.
            case LOGUPLOAD_MSGNO :
            	showProgressBar();
            	LogFileUploadEvent logFile= new LogFileUploadEvent();
            	logFile.setFileid(fileDigest);
            	logFile.setFileName(fileName);
            	logFile.setIndex(logIndex);
            	logFile.setLength(totalLength);
            	logFile.setType(type);
            	logFile.setNote("");
            	logFile.setLogZipPath(pathout);
            	LogFileUpLoadRsp rsp  = new LogFileUpLoadRsp();
            	sendHttpMsg(logFile ,rsp);
            	break;
            case 1017 :
                hideProgressBar();
                // Only a GetLatestClientRsp in msg.obj is handled; a reply that is not OK is
                // dropped without any message.
                if (msg.obj instanceof GetLatestClientRsp)
                {
                    GetLatestClientRsp version = (GetLatestClientRsp)msg.obj;
                    if (version.isOK())
                    {
                        InitUtil.doUpdateClient(version, this, false, downloadDialog, mProgress,
                            mProgressText);
                    }
                }
                break;
            case 1038:
				hideProgressBar();
				if (msg.obj instanceof LogFileUpLoadRsp){
					LogFileUpLoadRsp proRsp = (LogFileUpLoadRsp)msg.obj;
					if (proRsp.isOK()) {
			    		logIndex = proRsp.getUpLoadIndex();
			    		L.d("test", "logIndex:"+logIndex + ",type:"+type);
			    		// First round: an index that is empty or "0" ends the flow silently and
			    		// keeps the zip. Any other value moves to the "client-log" round; e.g.
			    		// index "57" resends the same file with type "client-log" and index "57".
			    		if (type.equals("checkindex")){ //这里是判断索引对不对
			    			if ((StringUtils.isNotEmpty(logIndex)) && !logIndex.equals("0")) {
			    				type = "client-log";
			    				getmHandler().sendEmptyMessage(LOGUPLOAD_MSGNO);
			    			}
						}
			    		else{ // type = client-log，文件上传结果
			    			// Second round: an empty index counts as failure, so the zip is
			    			// deleted and the reply's result message is shown.
			    			if ( !StringUtils.isNotEmpty(logIndex) ){//上传失败
			    				try {
			    					//删除文件
									fileNameout.delete();
								} catch (Exception e) {
									e.printStackTrace();
								}
			    				showToast(proRsp.getResultmessage());
							}else{
								fileNameout.delete(); // sent: the next upload zips the current logs
							}
						}
					} else {	
						// A reply that is not OK in either round shows its message and keeps the
						// zip, so the next try reuses it through getExistZipInfo.
						showToast(proRsp.getResultmessage());
					}
				}
				break;
            default :
                break;
        }
	}

	
	/**
	 * 判断是否已经存在需要上传的日志文件
	 * */
	private boolean isLogZipExist() {
		// True when the upload folder holds at least one entry of any kind; a missing folder makes
		// listFiles return null, which counts as empty.
		File logDir = new File(AppConstant.getUploadLogZipPath(this));
		File[] files = logDir.listFiles();
		if (files != null && files.length > 0) {
			return true;
		}
		return false;
	}
	
	/**
	 * 获取已经存在的文件信息
	 * 
	 * */
	private void getExistZipInfo() {
		// Takes the first entry of the listing, whose order File.listFiles does not guarantee, and
		// fills every upload field from it.
		File logDir = new File(AppConstant.getUploadLogZipPath(this));
		File[] files = logDir.listFiles();
		if (files != null) {
			fileNameout = files[0];
			
			pathout = fileNameout.getAbsolutePath();
			
			totalLength = fileNameout.length();

			fileName = fileNameout.getName();
			
			// The id is the name before the first dot, e.g. "abc.zip" gives "abc", so the name
			// must contain a dot.
			fileDigest = fileName.substring(0,fileName.indexOf("."));
			L.d("exist zip","totalLength:"+totalLength + ",fileName:"+fileName + ",pathout:"+pathout + ",fileDigest:"+fileDigest);
			
		}
	}

	/**
	 *  压缩文件
	 * */
	
	public void zipfile() {
		String ServerPath;
		PushManager pushManager = PushManager.getPushInstance();
        ServerPath = pushManager.pathOfLog();//push Server的日志路径
        File xpushFile = new File(ServerPath);
        
        String mdmfilehPath = MAEngineManager.getInstance().getdmLogfilePath();//mdm 的客户端日志路径
        File mdmFile=new File(mdmfilehPath);
        
        String crashPath = AppConstant.getCrashPath(this);
        File crashPathFile = new File(crashPath);
        
        String imFilehPath = AppConstant.getIMLogPath(this);//im 的日志路径
        File imLogFile=new File(imFilehPath);
        
        ArrayList<File> fileInList=new ArrayList<File>();
        fileInList.add(xpushFile);
        fileInList.add(mdmFile);
        
        MemberHelper.getInstance(this);
        String cdPath = MemberHelper.getDBPath();
        // A DB path ending in "/" is used as is; otherwise the data file name is appended, e.g.
        // "/data/db" becomes "/data/db/" followed by GlobalConfig.mDataFileName.
        if(cdPath.endsWith("/")){
        	MemberHelper.getInstance(this);
        	cdPath = MemberHelper.getDBPath();
        }else{
        	MemberHelper.getInstance(this);
        	cdPath = MemberHelper.getDBPath() + "/" + GlobalConfig.mDataFileName;
        }
        File cdFile = new File(cdPath);
        
        if (crashPathFile.exists()) {
        	fileInList.add(crashPathFile);
		}
        
        if (imLogFile.exists()) {
        	fileInList.add(imLogFile);
		}
        
        if (cdFile.exists()) {
        	fileInList.add(cdFile);
		}

        pathout = AppConstant.getUploadLogZipFile(this);//压缩文件存放位置
        
        fileNameout = new File(pathout);
		// On an I/O error the failure is logged and the zip is removed, so no upload starts and
		// the next try zips afresh. File.length gives 0 if no file is there.
		try {
			FileUtils.createFile(pathout,this);
			ZipUtil.zipFiles(fileInList, fileNameout);
		} catch (FileNotFoundException e) {
			e.printStackTrace();
			fileNameout.delete();
		} catch (IOException e) {
			e.printStackTrace();
			fileNameout.delete();
		}
        
        //生成文件信息
        totalLength = fileNameout.length();
        fileName = fileNameout.getName();
        // New archives get a random UUID as id, unlike reused ones whose id comes from the file
        // name.
        fileDigest = UUID.randomUUID().toString();
        
        L.d("new zip","totalLength:"+totalLength + ",fileName:"+fileName + ",pathout:"+pathout + ",fileDigest:"+fileDigest);
	}

}
