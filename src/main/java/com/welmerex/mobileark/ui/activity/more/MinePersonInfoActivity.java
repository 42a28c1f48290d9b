/*
 * Shows and edits the signed-in user's profile. On create an INIT message sends a user-attribute
 * request, and the reply fills in the name, the avatar and a list of attribute groups built at run
 * time. Tapping the face row opens an action sheet that starts a camera capture or a gallery pick.
 * Either result goes to a 1:1 crop that writes temfaceimage.jpg under the app file root; that
 * image is decoded into myBitmap and the file is uploaded through MODIFYFACE_MSGNO. Editable
 * attribute rows open editor screens for a result, and an OK result sends INIT again to reload the
 * page.
 */
package com.welmerex.mobileark.ui.activity.more;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.provider.MediaStore;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup.LayoutParams;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.welmerex.mobileark.menu.MenuUtil;
import com.welmerex.mobileark.model.AppConstant;
import com.welmerex.mobileark.model.Global;
import com.welmerex.mobileark.model.GlobalSet;
import com.welmerex.mobileark.net.event.more.GetUserAttributeEvent;
import com.welmerex.mobileark.net.event.more.ModifyFaviconEvent;
import com.welmerex.mobileark.net.obj.AttrOrderPojo;
import com.welmerex.mobileark.net.obj.GroupOrderPojo;
import com.welmerex.mobileark.net.rsp.more.GetUserAttributeRsp;
import com.welmerex.mobileark.net.rsp.more.ModifyFaviconRsp;
import com.welmerex.mobileark.ui.activity.BaseActivity;
import com.welmerex.mobileark.ui.activity.EnlargePhotoActivity;
import com.welmerex.mobileark.ui.fragment.contact.ContactsFragment;
import com.welmerex.mobileark.ui.widget.ActionSheet;
import com.welmerex.mobileark.ui.widget.CircleView;
import com.welmerex.mobileark.ui.widget.ContactFrameworkManager;
import com.welmerex.mos.contact.model.EnterDetailInfo;
import com.welmerex.mos.contact.utils.Util;
import com.welmerex.util.ActivityUtil;
import com.welmerex.util.IMUtil;
import com.welmerex.util.L;
import com.welmerex.util.Utils;
import com.gzcentaline.mobileark.R;
import com.nostra13_.universalimageloader.core.DisplayImageOptions;
import com.nostra13_.universalimageloader.core.ImageLoader;
import com.nostra13_.universalimageloader.core.assist.FailReason;
import com.nostra13_.universalimageloader.core.display.RoundedBitmapDisplayer;
import com.nostra13_.universalimageloader.core.display.widget.CircleDrawable;
import com.nostra13_.universalimageloader.core.listener.ImageLoadingListener;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.ArrayList;

import org.apache.commons.lang.StringUtils;

@SuppressLint("NewApi")
public class MinePersonInfoActivity extends BaseActivity {
    /**
     * what-values handled in initHandler: INIT loads the profile, and MODIFYFACE_MSGNO uploads the
     * temp face file.
     */
    private static final int INIT = 0x100;
    private static final int MODIFYFACE_MSGNO = 0x1001;
    
    private ImageLoader imageLoader;
    private DisplayImageOptions options;

    private CircleView person_header;
    private ImageView u_faceimg_img;
    /**
     * Latest captured or cropped face. The upload-success branch saves and displays it, so it must
     * be assigned before the upload reply arrives.
     */
    private Bitmap myBitmap;
    private TextView u_username_txt;
    /**
     * Set to true only after a successful upload; the enlarge click passes it on and uses it to
     * decide whether bundle is reused.
     */
    private boolean isChangePhoto = false;
    private Bundle bundle;
    private final CharSequence[] items = { Utils.getString(R.string.item_album),
            Utils.getString(R.string.item_photo) };
    private View user_barlayout;
    private View user_facelayout;
    
	private LinearLayout mobark_content2_layout;
	private static final int REQUEST_MODIFY_PERSON_INFO=0x101;
	private static final int REQUEST_SELECT_PERSON_INFO=0x102;
	
	/**
	 * Path assigned in onCreate; imageUri is its file: URI and is both the camera output and the
	 * crop output.
	 */
	private String IMAGE_FILE_LOCATION = null;
	private Uri imageUri = null;//The Uri to store the big bitmap
	/**
	 * Request code of the crop step started by startPhotoZoom; TAKE_BIG_PICTURE is the request
	 * code of the full-size camera capture.
	 */
	private static final int CHOOSE_BIG_PICTURE = 200;
	private static final int TAKE_BIG_PICTURE = 202;
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setTitle(R.string.more_userinfo);
        // Queues the first profile load; handling its reply uses imageLoader and options, which
        // are assigned below.
        getmHandler().sendEmptyMessage(INIT);
        
	    imageLoader = ImageLoader.getInstance();
	    // Shows the default icon while loading or for an empty URI, caches in memory and on disk,
	    // and rounds corners with radius 90.
	    options = new DisplayImageOptions.Builder()
	    .showImageOnLoading(R.drawable.mobark_icon_default)
	    .showImageForEmptyUri(R.drawable.mobark_icon_default)
	    .cacheInMemory(true)
	    .cacheOnDisk(true)
	    .displayer(new RoundedBitmapDisplayer(90))
	    .build();
	    
	    // One file name is shared by camera, crop, decode and upload, so each new photo overwrites
	    // the previous temp image.
	    IMAGE_FILE_LOCATION = AppConstant.getFileRootPath(this)+"temfaceimage.jpg";
	    imageUri = Uri.parse("file://" + IMAGE_FILE_LOCATION);
	}

    @Override
    public void initLayout() {
        setContentView(R.layout.mobark_activity_minepersoninfo);
    }

    @Override
    public void findAllButton() {
        super.findAllButton();
        showLeftBtnLayout();
        user_facelayout = this.findViewById(R.id.user_facelayout);
        u_username_txt = (TextView) findViewById(R.id.u_username_txt);
        user_barlayout = this.findViewById(R.id.user_barlayout);
        u_faceimg_img = (ImageView) this.findViewById(R.id.u_faceimg_img);
        // Text-icon placeholder that stays visible until a real face image loads or an upload
        // succeeds.
        person_header = $(R.id.person_header);
        person_header.setVisibility(View.VISIBLE);
        
        mobark_content2_layout = (LinearLayout)this.findViewById(R.id.mobark_content2_layout);
    }

    @Override
    public void initButtonCallBack() {
        super.initButtonCallBack();
        user_facelayout.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View arg0) {
                showActionSheet();
            }
        });
        
        user_barlayout.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View arg0) {
                Intent intent = new Intent(MinePersonInfoActivity.this, MineQrCodeActivity.class);
                MinePersonInfoActivity.this.startActivity(intent);
            }
        });

        // Both small and big photo point at the current FACE_IMG_URL. After a change, a non-null
        // bundle (the crop extras kept by setPicToView) is reused, so its extra entries travel
        // along; otherwise a fresh bundle is made.
        u_faceimg_img.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View arg0) {
                EnterDetailInfo personDetailInfo = new EnterDetailInfo();
                personDetailInfo.mPhoto = Global.getInstance().getImageUrl(GlobalSet.FACE_IMG_URL);
                personDetailInfo.mbigPhoto = Global.getInstance().getImageUrl(GlobalSet.FACE_IMG_URL);

                Intent intent = new Intent(MinePersonInfoActivity.this, EnlargePhotoActivity.class);
                if (isChangePhoto && bundle != null) {

                } else {
                    bundle = new Bundle();
                }
                bundle.putSerializable("personDetailInfo", personDetailInfo);
                bundle.putBoolean("isChangePhoto", isChangePhoto);
                intent.putExtras(bundle);
                startActivity(intent);
            }
        });
    }

    public void showActionSheet() {
        final ActionSheet menuView = new ActionSheet(this);
        menuView.setCancelButtonTitle(Utils.getString(R.string.more_exit_cancel));
    
        // Item order fixes the branch indexes below: position 0 is the camera and position 1 is
        // the album.
        menuView.addItems(new String[] {Utils.getString(R.string.item_photo), Utils.getString(R.string.item_album) });
    
        menuView.setItemClickListener(new com.welmerex.mobileark.ui.widget.ActionSheet.MenuItemClickListener() {
    
            @Override
            public void onItemClick(int itemPosition) {
                if (itemPosition == 0) {
                    //just this for the big pic
                    Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
                    // The camera writes a full-size photo to imageUri instead of returning a
                    // thumbnail; the TAKE_BIG_PICTURE result then crops that file.
                    intent.putExtra(MediaStore.EXTRA_OUTPUT, imageUri);
                    startActivityForResult(intent, TAKE_BIG_PICTURE);
                } else if (itemPosition == 1) {
                    
                    // Uses request code 0, whose result crops the URI returned in the data intent.
                    Intent getImage = new Intent(Intent.ACTION_PICK,MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
                    getImage.putExtra(MediaStore.EXTRA_OUTPUT, Uri.fromFile(new File(Environment.getExternalStorageDirectory(), "temfaceimage.jpg")));
                    
                    startActivityForResult(getImage, 0);
                }
                // Every tap closes the sheet; positions other than 0 and 1 only close it.
                menuView.dismissMenu();
            }
        });
        menuView.setCancelableOnTouchMenuOutside(true);
        menuView.showMenu();
    }

	@Override
    public void initHandler(Message msg) {
    	switch (msg.what) {
    	
    	//初始化，发信息，获取基本信息显示到页面上
    	case INIT:
    		// The progress bar stays up until the reply branch hides it.
    		this.showProgressBar();
    		GetUserAttributeEvent req = new GetUserAttributeEvent();
    		GetUserAttributeRsp rsp = new GetUserAttributeRsp();
    		sendHttpMsg(req, rsp);
    		break;
    	
        case 1067:
        	//收到基本信息回复，进行相应的信息显示
        		this.hideProgressBar();
        	 
            // Only a GetUserAttributeRsp object is used; a non-OK reply shows the server message,
            // and any other object leaves the page as it was.
            if(msg.obj instanceof GetUserAttributeRsp){
	            GetUserAttributeRsp userInfoRsp =(GetUserAttributeRsp)msg.obj;
	            	if(userInfoRsp.isOK()){
	            		initUserInfo(userInfoRsp);
	            	}else{
	            		showToast(userInfoRsp.getResultmessage());
	            	}
            }
            break;
            
        case MODIFYFACE_MSGNO:
        	//发送信息修改照片
	        this.showProgressBar();
	        ModifyFaviconEvent regReq = new ModifyFaviconEvent();
	        // Uploads the file the crop step wrote, not myBitmap, so the crop output must be on
	        // disk before this message is handled.
	        regReq.iconpath = AppConstant.getFileRootPath(this)+"temfaceimage.jpg";
	        ModifyFaviconRsp regRsp = new ModifyFaviconRsp();
	        sendHttpMsg(regReq, regRsp);
	        break;
	        
        case 1029:
        	//收到回复，对相应的修改页面进行刷新
	            this.hideProgressBar();
	            if (msg.obj instanceof ModifyFaviconRsp) {
		            ModifyFaviconRsp r = (ModifyFaviconRsp)msg.obj;
		            if (r.isOK()) {
		            	// Asks the contact framework to refresh this login's photo; its answer
		            	// arrives in photoChangeHandler.
		            	ContactFrameworkManager.getContactInstance ().updatePhoto (AppConstant.getCurrentContactLoginName ( ), photoChangeHandler);
		            	
		                // Persists the new face as PNG at the local face path before the view
		                // switches from the placeholder to the image.
		                savemodifyimg(AppConstant.getLocalFaceImagePath(this));
		                person_header.setVisibility(View.GONE);
		                u_faceimg_img.setVisibility(View.VISIBLE);
		        		u_faceimg_img.setImageDrawable(new CircleDrawable(myBitmap, 0));
		                // Flags tell other screens the face changed; isChangePhoto also changes
		                // what the enlarge click sends.
		                AppConstant.isNeedUpdateFace = true;
		                ContactsFragment.photoIsChanged = true;
		                isChangePhoto = true;
		                
		                showToast(Utils.getString(R.string.more_userinfo_modify_success));
		            } else {
		            	showToast(r.getResultmessage());
		            }
	            }
         break;
        }
    }

    /**
     * For message 1076, stores the String in msg.obj as GlobalSet.PHOTO_MYSELF and refreshes the
     * user's own photo. The IM copy is refreshed only when the "im" license module is present.
     */
    public Handler photoChangeHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			switch (msg.what) {
			case 1076:
				GlobalSet.PHOTO_MYSELF = (String) msg.obj;
				Util.refreshMySelfPhoto();
				if (MenuUtil.isLicenseModule(MinePersonInfoActivity.this, "im")) {
					Util.refreshMySelfPhotoIM();
				}
				break;

			}
		}
    	
    };
    
    /**
     * 显示个人信息
     * @param userInfoRsp
     */
    private void initUserInfo(GetUserAttributeRsp userInfoRsp) {
        String faviconurl = userInfoRsp.getFaviconurl();
        EnterDetailInfo person= new EnterDetailInfo();
        person.mName = userInfoRsp.getUsername();
    	person.mShortNamePY = Util.getPinYinHeadChar(userInfoRsp.getUsername());
		// Draws the placeholder from the user name and its pinyin initials, so something shows
		// even without a favicon.
		IMUtil.setIconText(person_header, person);
    	
        // An empty favicon URL skips loading, and the text placeholder stays. An unchanged URL
        // clears isNeedUpdateFace; the URL is then stored globally for the enlarge click.
        if (StringUtils.isNotEmpty(faviconurl)) {

            if (faviconurl.equals(GlobalSet.FACE_IMG_URL)) {
                AppConstant.isNeedUpdateFace = false;
            }
            GlobalSet.FACE_IMG_URL = faviconurl;
            
            imageLoader.displayImage(Global.getInstance().getImageUrl(faviconurl),
    			u_faceimg_img, options, new ImageLoadingListener() {
        				
        				@Override
        				public void onLoadingStarted(String imageUri, View view) {}
        				@Override
        				public void onLoadingFailed(String imageUri, View view,	FailReason failReason) {}
        				@Override
        				public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage) {
        					// Swaps to the image only on success; a failed or cancelled load
        					// leaves the placeholder in place.
        					u_faceimg_img.setVisibility(View.VISIBLE);
        					person_header.setVisibility(View.GONE);
        				}
        				@Override
        				public void onLoadingCancelled(String imageUri, View view) {}
        	    	});
        }

        u_username_txt.setText(userInfoRsp.getUsername());

        //完善修改信息界面的动态添加
        initAttribute(userInfoRsp.getPojos());
		
    }
    
    /**
     * Rebuilds the list from scratch. Each group with at least one attribute becomes a vertical
     * block: a thin divider, then one row per attribute. A null list or an empty group adds
     * nothing.
     */
    private void initAttribute(ArrayList<GroupOrderPojo> pojos){
    	mobark_content2_layout.removeAllViews();
		if(pojos!=null){
			LayoutInflater inflater = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			for(GroupOrderPojo groupOrderPojo:pojos){
				ArrayList<AttrOrderPojo> attrModels = groupOrderPojo.getAttrModels();
				if(attrModels!=null && attrModels.size()>0){
					LinearLayout childLayout = new LinearLayout(this);
					childLayout.setOrientation(LinearLayout.VERTICAL);
					//add divider line
					View dliview = new View(this);
					dliview.setBackgroundResource(R.color.m_divider_line_color);
					// Divider height is 0.2 dip converted to pixels by ActivityUtil.dip2px.
					LinearLayout.LayoutParams param1 = new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT,ActivityUtil.dip2px(this, (float) 0.2));
					childLayout.addView(dliview,param1);
					
					for(final AttrOrderPojo attrOrderPojo:attrModels){
						View view = inflater.inflate(R.layout.mobark_item_personinfo, null);
						TextView mobark_attr_key = (TextView) view.findViewById(R.id.mobark_attr_key);
						TextView mobark_attr_value = (TextView) view.findViewById(R.id.mobark_attr_value);
						View mobark_edit_arrow = view.findViewById(R.id.mobark_edit_arrow);
						mobark_attr_key.setText(attrOrderPojo.getAttrName());
						mobark_attr_value.setText(attrOrderPojo.getAttrValue());
						// Editable rows show the arrow and get a click handler. Read-only rows set
						// the arrow INVISIBLE, which still keeps its space in the layout.
						if(attrOrderPojo.isEdit()){
							mobark_edit_arrow.setVisibility(View.VISIBLE);
							view.setOnClickListener(new OnClickListener() {
								@Override
								public void onClick(View arg0) {
									// An empty range opens free-text editing; a non-empty range
									// opens a picker limited to those values. Both return through
									// onActivityResult.
									if(attrOrderPojo.getRange().size()==0){
										Intent intent = new Intent(MinePersonInfoActivity.this, ModifyPersonInfoActivity.class);
										intent.putExtra("attr", attrOrderPojo);
										MinePersonInfoActivity.this.startActivityForResult(intent, REQUEST_MODIFY_PERSON_INFO);
									}else{
								    	SelectPersonInfoActivity
								    	.actionStart(MinePersonInfoActivity.this,REQUEST_SELECT_PERSON_INFO, attrOrderPojo);  
									}
								}
							});
						}else{
							mobark_edit_arrow.setVisibility(View.INVISIBLE);
						}
						childLayout.addView(view);
					}
					LinearLayout.LayoutParams param = new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
					// Raw 40 pixels between groups, not converted from dip.
					param.topMargin = 40;
					mobark_content2_layout.addView(childLayout,param);
				}
			}
		}
    }

    @SuppressWarnings("deprecation")
	@Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {

        // Only RESULT_OK is handled; a cancelled camera, pick, crop or edit changes nothing.
        if (resultCode == RESULT_OK) {
            switch (requestCode) {
            // Takes the bitmap from the "data" extra, shows it rounded, keeps the extras in
            // bundle, and queues the upload.
            case 3:
                if (data != null) {
                    setPicToView(data);
                }
                break;
            case 0:
                if (data != null) {
                    // Gallery pick result: crops the chosen image's URI.
                    startPhotoZoom(data.getData());
                }
                break;
            case 1:
                try{
                	super.onActivityResult(requestCode, resultCode, data);
                    // Writes the thumbnail bitmap from the "data" extra as PNG bytes into the temp
                    // file, then crops that file. Any failure, including a missing extra, is
                    // printed, and no crop starts.
                    myBitmap = (Bitmap)data.getExtras().get("data");
                    ByteArrayOutputStream baos = new ByteArrayOutputStream();  
                    myBitmap.compress(Bitmap.CompressFormat.PNG, 100, baos);  
                    File temp = new File(AppConstant.getFileRootPath(this)+"temfaceimage.jpg");
                    if(temp.exists()){
                        temp.delete();
                        temp.createNewFile();
                    }
                    OutputStream os = new FileOutputStream(temp);  
                    os.write(baos.toByteArray());  
                    os.close();
                    
                    startPhotoZoom(Uri.fromFile(temp));
                }catch(Exception e){
                	e.printStackTrace();
                }
                break;
              //here is for big pic
        	case TAKE_BIG_PICTURE:
				L.d("XXXXXXXXX", "TAKE_BIG_PICTURE: data = " + data);
				// The data intent is not needed because the camera wrote to imageUri.
				startPhotoZoom(imageUri);
				break;
			case CHOOSE_BIG_PICTURE:
				L.d("XXXXXXXXX", "CHOOSE_BIG_PICTURE: data = " + data);
				// Crop result: imageUri is set in onCreate, so this branch decodes the crop file
				// and queues the upload.
				if(imageUri != null){
					setPicToView2();
				}
				break;
			case REQUEST_MODIFY_PERSON_INFO:
		    	// An edit or selection returned OK, so the whole profile is fetched again.
		    	getmHandler().sendEmptyMessage(INIT);
				break;
			case REQUEST_SELECT_PERSON_INFO:
		    	getmHandler().sendEmptyMessage(INIT);
		        break;
            default:
                break;
            }
        }
    }
    
	/**
	 * Requests a 1:1 crop scaled to 400x400. Because return-data is false, the result is written
	 * to imageUri instead of being returned in extras, and it comes back under CHOOSE_BIG_PICTURE.
	 */
	public void startPhotoZoom(Uri uri) { 
	
	    Intent intent = new Intent("com.android.camera.action.CROP"); 
	    intent.setDataAndType(uri, "image/*"); 
	    // 下面这个crop=true是设置在开启的Intent中设置显示的VIEW可裁剪 
	    intent.putExtra("crop", "true"); 
	    // aspectX aspectY 是宽高的比例 
	    intent.putExtra("aspectX", 1); 
	    intent.putExtra("aspectY", 1); 
	    // outputX outputY 是裁剪图片宽高 
	    intent.putExtra("outputX", 400); 
	    intent.putExtra("outputY", 400); 
	    intent.putExtra("scale", true);
	    intent.putExtra("return-data", false);
	    intent.putExtra(MediaStore.EXTRA_OUTPUT, imageUri);
	    intent.putExtra("outputFormat", Bitmap.CompressFormat.PNG.toString());  
	    intent.putExtra("noFaceDetection", true); // no face detection
	    startActivityForResult(intent, CHOOSE_BIG_PICTURE); 
	 } 
    
    private void setPicToView(Intent picdata) {
        Bundle extras = picdata.getExtras();
        bundle=extras;
        myBitmap = extras.getParcelable("data");
        u_faceimg_img.setImageBitmap(Utils.getRoundBitmap(myBitmap));
        getmHandler().sendEmptyMessage(MODIFYFACE_MSGNO);
    }
    
    private void setPicToView2() {
    	// Decodes the crop output into myBitmap for the success branch to save and show, then
    	// queues the upload, which reads the same file from disk.
    	myBitmap  = BitmapFactory.decodeFile(AppConstant.getFileRootPath(this)+"temfaceimage.jpg");
        getmHandler().sendEmptyMessage(MODIFYFACE_MSGNO);
    }

    /**
     * Compresses myBitmap to PNG in memory and writes the bytes to path; with a null bitmap an
     * empty file is written. An IOException is printed, and the finally block closes the stream
     * even if the write fails.
     */
    private void savemodifyimg(String path) {
        ByteArrayOutputStream baos = new ByteArrayOutputStream();  
        if(myBitmap!=null)
            myBitmap.compress(Bitmap.CompressFormat.PNG, 100, baos);  
        File temp = new File(path);
        try {
        if(temp.exists()){
        	temp.delete();
                temp.createNewFile();
            }
            OutputStream os = new FileOutputStream(temp);  
            try {
                os.write(baos.toByteArray());  
            } finally {
                os.close();
            }
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    
    /** 
     * 将图片内容解析成字节数组 
     * @param inStream 
     * @return byte[] 
     * @throws Exception 
     */  
    @SuppressWarnings("unused")
	public static byte[] readStream(InputStream inStream) throws Exception {  
        // Reads in 1024-byte chunks until read returns -1 and closes both streams. For example, a
        // 2500-byte stream takes reads of 1024, 1024 and 452 bytes, then gets -1.
        byte[] buffer = new byte[1024];  
        int len = -1;  
        ByteArrayOutputStream outStream = new ByteArrayOutputStream();  
        while( (len=inStream.read(buffer)) != -1){  
            outStream.write(buffer, 0, len);  
        }  
        byte[] data = outStream.toByteArray();  
        outStream.close();  
        inStream.close();  
        return data;  
    }
    
    /** 
     * 将字节数组转换为ImageView可调用的Bitmap对象 
     * @param bytes 
     * @param opts 
     * @return Bitmap 
     */  
    public static Bitmap getPicFromBytes(byte[] bytes,   
            BitmapFactory.Options opts) {  
        // Returns null for null bytes; null opts decodes with default options.
        if (bytes != null)   
            if (opts != null) {  
                return BitmapFactory.decodeByteArray(bytes, 0, bytes.length,   
                        opts);  
            } else {  
                return BitmapFactory.decodeByteArray(bytes, 0, bytes.length);  
            }  
        return null;  
    }  
    
}
