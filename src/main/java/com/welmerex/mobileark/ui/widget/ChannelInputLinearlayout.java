/*
 * A comment bar that switches between a collapsed row (a write prompt plus a configurable right
 * button) and an expanded editor with an emoji pager and a send button. When inflation finishes,
 * onFinishInflate runs three steps in order: load the emoji pages, inflate the child layout, then
 * wire the listeners. initEmoji, called from initEvent, fills the ViewPager and dot row found by
 * initLayout, so that order matters. On pads, showEditText starts ChannelCommentInputPadActivity
 * through the fragment from setFragment; on phones it expands the editor in place. The isReply
 * flag set by the chosen showEditText overload is handed back with the text when send is tapped.
 */
package com.welmerex.mobileark.ui.widget;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.support.v4.view.ViewPager;
import android.text.Editable;
import android.text.SpannableString;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.animation.AnimationUtils;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.welmerex.mobileark.pad.BasePadFragment;
import com.welmerex.mobileark.pad.activity.message.ChannelCommentInputPadActivity;
import com.welmerex.mobileark.ui.widget.msg.Emoji;
import com.welmerex.mobileark.ui.widget.msg.EmojiConfigUtil;
import com.welmerex.mobileark.ui.widget.msg.EmojiGridAdapter;
import com.welmerex.mobileark.ui.widget.msg.ViewPagerAdapter;
import com.welmerex.util.ActivityUtil;
import com.welmerex.util.ViewUtil;
import com.gzcentaline.mobileark.R;

import java.util.ArrayList;
import java.util.List;

public class ChannelInputLinearlayout extends LinearLayout{
    private Context mContext;
    private BasePadFragment mFragment;
    /**
     * Request code passed to startActivityForResult on pads, so the pad activity's result comes
     * back to mFragment under this code.
     */
    private int mRequestCode;
    private LinearLayout llCommentNormal,llCommentInput,llCommentRight,llEmoji;
    private TextView tvCommentWrite,tvCommentRight,tvSend;
    private ImageView ivCommentRight,ivEmoji;
    private EditText etWrite;
    private LinearLayout llEmojiDots;
    /**
     * Emoji pages from EmojiConfigUtil: each inner list becomes one grid page in vpEmoji.
     */
    private List<List<Emoji>> mEmojis;
    private List<View> mEmojiViews;
    /**
     * One indicator per page, kept in page order so onPageSelected can select the dot by its
     * position.
     */
    private List<ImageView> mEmojiDotViews;
    private EmojiConfigUtil mEmojiConversionUtil;
    private ViewPager vpEmoji;
    private OnSendInputListener sendListener;
    private OnWriteClickListener writeListener;
    private View viewBottom;
    /**
     * Mask shown behind the open editor; initLayout falls back to the layout's own default view
     * only when none has been set, and a later setViewMask replaces it.
     */
    private View vGray;
    /**
     * True after showEditText(accepterName), false after showEditText(); sent to onSendInput with
     * the text.
     */
    private boolean isReply = false;

    public ChannelInputLinearlayout(Context context) {
        super(context);
        mContext = context;
    }

    public ChannelInputLinearlayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        mContext = context;
    }

    @SuppressLint("NewApi")
    public ChannelInputLinearlayout(Context context, AttributeSet attrs,
            int defStyle) {
        super(context, attrs, defStyle);
        mContext = context;
    }
    
    /**
     * Required for the pad path: with no fragment set, both showEditText overloads do nothing on a
     * pad.
     */
    public void setFragment(BasePadFragment fragment,int requestCode){
        mFragment = fragment;
        mRequestCode = requestCode;
    }
    
    public void setViewMask(View v){
        vGray = v;
    }
    
    /**
     * llCommentRight is assigned in initLayout, so this only works after inflation has finished.
     */
    public void setRightButtonListener(OnClickListener listener){
        llCommentRight.setOnClickListener(listener);
    }
    
    public void setOnSendInputListener(OnSendInputListener listener){
        sendListener = listener;
    }
    
    public void setOnWtriteListener(OnWriteClickListener listener){
        writeListener = listener;
    }
    
    /**
     * These getters expose inner views so callers can change the collapsed row's prompt text and
     * right-button text or icon.
     */
    public TextView getTvWrite(){
        return tvCommentWrite;
    }

    public TextView getTvRight(){
        return tvCommentRight;
    }
    
    public ImageView getIvRight(){
        return ivCommentRight;
    }

    /**
     * Opens the editor for a new comment: on pads via the separate activity with isReply false; on
     * phones by expanding the editor in place.
     */
    @SuppressLint("NewApi")
    public void showEditText() {
        if(ActivityUtil.isPad(mContext)){
            //平板添加
    		if(mFragment!=null){
    			Intent intent = new Intent();
    			intent.putExtra("isReply", false);
    			intent.setClass(mContext, ChannelCommentInputPadActivity.class);
    			mFragment.startActivityForResult(intent,mRequestCode);
    			isReply = false;
    		}
        }else{
        	llCommentInput.setVisibility(View.VISIBLE);
        	llCommentNormal.setVisibility(View.GONE);
        	// ARGB value: alpha 0x99 gives a partly see-through gray mask, unlike the fully
        	// transparent mask used for replies.
        	vGray.setBackgroundColor(0x99808080);
        	vGray.setVisibility(View.VISIBLE);
        	etWrite.requestFocus();
        	// The hint is cleared so a reply hint left from an earlier showEditText(accepterName)
        	// does not remain.
        	etWrite.setHint("");
        	isReply = false;
        	showKeyboard();
        }
    }

    /**
     * Reply variant: also passes accepterName to the pad activity, and on phones sets the hint to
     * the reply prefix string followed by the name and a colon.
     */
    public void showEditText(String accepterName) {
        if(ActivityUtil.isPad(mContext)){
            //平板添加
            if(mFragment!=null){
    			Intent intent = new Intent();
    			intent.putExtra("isReply", true);
    			intent.putExtra("accepterName", accepterName);
    			intent.setClass(mContext, ChannelCommentInputPadActivity.class);
    			mFragment.startActivityForResult(intent,mRequestCode);
    			isReply = true;
    		}
        }else{
        	llCommentInput.setVisibility(View.VISIBLE);
        	llCommentNormal.setVisibility(View.GONE);
        	vGray.setBackgroundColor(mContext.getResources().getColor(R.color.transparent));
        	vGray.setVisibility(View.VISIBLE);
        	etWrite.requestFocus();
        	etWrite.setHint(mContext.getResources().getString(R.string.channal_comment_reply)+accepterName+":");
        	isReply = true;
        	showKeyboard();
        }
    }
    
    /**
     * Collapses back to the prompt row and closes the emoji panel and keyboard; the send handler
     * calls this after each send.
     */
    public void hideEditText(){
    	llCommentInput.setVisibility(View.GONE);
    	llCommentNormal.setVisibility(View.VISIBLE);
    	vGray.setVisibility(View.GONE);
    	hideEmojiView();
    	hideKeyboard();
    }

    /**
     * initData must come first because initEvent's initEmoji iterates mEmojis and fills the lists
     * created there.
     */
    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        initData();
        initLayout();
        initEvent();
    }
    


    private void initEvent() {
    	tvCommentWrite.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// A write listener that returns true takes over the click, and the editor is not
				// opened.
				if(writeListener!=null&&writeListener.onWriteClick()){
					return;
				}
				showEditText();
			}
		});
    	
    	
    	etWrite.addTextChangedListener(new TextWatcher(){

			@Override
			public void onTextChanged(CharSequence s, int start, int before,int count) {
			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count,int after) {
			}

			@Override
			public void afterTextChanged(Editable s) {
				// Send is enabled only when the trimmed text is non-empty, so whitespace-only
				// input cannot be sent.
				if(etWrite.getText().toString().trim().length()<1){
					tvSend.setEnabled(false);
				}else{
					tvSend.setEnabled(true);
				}
			}
       });
    	
    	initEmoji();
    	
    	//表情点击
        ivEmoji.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View arg0){
				
				// The keyboard is always hidden first; the branch below then either brings it back
				// or shows the emoji panel in its place.
				hideKeyboard();
				
				// Toggles between emoji panel and keyboard; viewBottom is hidden while the panel
				// is up. If llEmoji is INVISIBLE, neither branch runs.
				if(llEmoji.getVisibility()==View.VISIBLE){
					viewBottom.setVisibility(View.VISIBLE);
                    hideEmojiView();
                    showKeyboard();
                }else if(llEmoji.getVisibility()==View.GONE){
                	viewBottom.setVisibility(View.GONE);
                    showEmojiView();
                }
			}
		}
       );
        //发送事件
        tvSend.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View arg0) {
				if(sendListener!=null){
					// The text is passed untrimmed; only the enabled state of the send button
					// looks at the trimmed value.
					sendListener.onSendInput(etWrite.getText().toString(),isReply);
				}
				hideEditText();
				// Clearing the text fires afterTextChanged, which disables send again for the next
				// input.
				etWrite.setText("");
			}
		});
        etWrite.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {
                // Tapping the text field closes the emoji panel so the keyboard can take its
                // place.
                if (llEmoji.getVisibility() == View.VISIBLE) {
                    hideEmojiView();
                }
            }
        });
    }
    
    /**
     * Acts only when the panel is GONE, so repeated calls do not restart the slide-in animation.
     */
    private void showEmojiView(){
    	if(llEmoji.getVisibility()==View.GONE){
			llEmoji.setVisibility(View.VISIBLE);
            llEmoji.setAnimation(AnimationUtils
                    .loadAnimation(mContext,
                            R.anim.mobark_im_push_bottom_in));
    	}
    }
    
    /**
     * Also restores viewBottom, which the emoji toggle hides while the panel is shown.
     */
    private void hideEmojiView(){
    	if(llEmoji.getVisibility()==View.VISIBLE){
    		llEmoji.setVisibility(View.GONE);
    		viewBottom.setVisibility(View.VISIBLE);
	    	llEmoji.setAnimation(AnimationUtils
	                .loadAnimation(mContext,
	                        R.anim.mobark_im_push_bottom_out));
    	}
    }
    
    private void hideKeyboard(){
    	ViewUtil.hideKeyboard(etWrite);
    }
    
    private void showKeyboard(){
        InputMethodManager inputMgr = (InputMethodManager) mContext
                .getSystemService(Context.INPUT_METHOD_SERVICE);
        // SHOW_FORCED asks the input method to show the keyboard even though it was not opened by
        // a direct tap on the field.
        inputMgr.showSoftInput(etWrite, InputMethodManager.SHOW_FORCED);
    }
    
    /**
     * Builds one seven-column GridView per emoji page, all sharing the same click handling, then
     * attaches them to the pager and builds the dots.
     */
    private void initEmoji(){
		for (int i = 0; i < mEmojis.size(); i++) {
		        	
	        final GridView gvPage = new GridView(mContext);
	        EmojiGridAdapter adapter = new EmojiGridAdapter(mContext, mEmojis.get(i));
	        gvPage.setAdapter(adapter);
	        gvPage.setVerticalScrollBarEnabled(false);
	        gvPage.setNumColumns(7);
	        gvPage.setBackgroundColor(Color.TRANSPARENT);
	        gvPage.setHorizontalSpacing(1);
	        gvPage.setVerticalSpacing(1);
	        gvPage.setStretchMode(GridView.STRETCH_COLUMN_WIDTH);
	        gvPage.setCacheColorHint(0);
	        gvPage.setPadding(5, 0, 5, 0);
	        gvPage.setSelector(new ColorDrawable(Color.TRANSPARENT));
	        gvPage.setLayoutParams(new LinearLayout.LayoutParams(
	                LinearLayout.LayoutParams.MATCH_PARENT,
	                LinearLayout.LayoutParams.WRAP_CONTENT));
	        gvPage.setGravity(Gravity.CENTER);
	        gvPage.setOnItemClickListener(new AdapterView.OnItemClickListener() {
	            @Override
	            public void onItemClick(AdapterView<?> parent, View view,
	                    int position, long id) {
	                Emoji item = (Emoji) parent
	                        .getItemAtPosition(position);
	                // The cursor position is where an emoji is inserted and where deletion takes
	                // place.
	                int selection = etWrite.getSelectionStart();
	                Editable editable = etWrite.getText();
	                // The delete item removes one character before the cursor, or a whole
	                // bracketed emoji code when that code ends just before the cursor.
	                if (item.getId() == R.drawable.mobark_face_del_ico_dafeult) { 
	                    String text = editable.toString();
	                    if (selection > 0) {
	                        // Example: text "ab[x]" with the cursor at 5 gives text2 "]",
	                        // lastIndexOf finds "[" at 2, and delete(2, 5) leaves "ab".
	                        String text2 = text.substring(selection - 1, selection);
	                        // text2 is the single character just before the cursor.
	                        if ("]".equals(text2) && text.lastIndexOf("[", selection - 1) >= 0) {
	                            int start = text.lastIndexOf("[", selection - 1);
	                            int end = selection;
	                            editable.delete(start, end);
	                            return;
	                        }
	                        // A plain single-character delete is used when the preceding character
	                        // is not "]" or no "[" precedes it; nothing is deleted at cursor 0.
	                        editable.delete(selection - 1, selection);
	                    }
	                }
	                if (!TextUtils.isEmpty(item.getTxt())) {
	                    // Caps the text at 200 characters for emoji inserts only: with 195
	                    // characters and a 6-character code, 195 <= 194 fails and the toast is
	                    // shown instead.
	                    if(editable.length()<=200-item.getTxt().length()){
	                    	
		                    SpannableString spannableString = mEmojiConversionUtil.addEmoji(item.getId(),
		                    		item.getTxt());
		                    // The emoji code is inserted as a SpannableString built by
		                    // EmojiConfigUtil, keeping its text in the editable at the cursor.
		                    editable.insert(selection, spannableString);
	                    }else{
	                    	Toast.makeText(mContext, getResources().getString(R.string.channel_comment_input_full), Toast.LENGTH_SHORT).show();
	                    }
	                }
	            }
	        });
            mEmojiViews.add(gvPage);
		}
		
        vpEmoji.setAdapter(new ViewPagerAdapter(mEmojiViews));

        vpEmoji.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {

			// Marks only the dot at the selected page; with a single dot (or none) nothing
			// changes.
			public void onPageSelected(int position) {
				int size = mEmojiDotViews.size();
				if (size > 1) {
					for (int i = 0; i < mEmojiDotViews.size(); i++) {
						if (i == position) {
							mEmojiDotViews.get(i).setSelected(true);
						} else {
							mEmojiDotViews.get(i).setSelected(false);
						}
					}
				}
			}

			public void onPageScrolled(int arg0, float arg1, int arg2) {
			}

			public void onPageScrollStateChanged(int arg0) {
			}
        });
        vpEmoji.setCurrentItem(0);
        // Dots are built after the pages because their count comes from mEmojiViews.
        initEmojiDots();
    }
    
    /**
     * Adds one dot per page and selects the first; the row is visible only with two or more pages,
     * so one page or none hides it.
     */
    private void initEmojiDots() {
        LayoutInflater inflater = LayoutInflater.from(mContext);
        ImageView imageView;
        int size = mEmojiViews.size();
        for (int i = 0; i < size; i++) {
            imageView = (ImageView) inflater.inflate(R.layout.mobark_im_dot,
            		llEmojiDots, false);
            llEmojiDots.addView(imageView);
            mEmojiDotViews.add(imageView);
        }
        if (size > 0) {
            llEmojiDots.setVisibility(View.VISIBLE);
            mEmojiDotViews.get(0).setSelected(true);
        }
        if (size <= 1) {
            llEmojiDots.setVisibility(View.GONE);
        }
    }

    
    private void initLayout() {
    	// Attaching to this adds the inflated children directly under this LinearLayout.
    	View view = LayoutInflater.from(mContext).inflate(R.layout.mobark_linearlayout_channel_input,this,true);
    	llCommentNormal = (LinearLayout) view.findViewById(R.id.ll_comment_normal);
    	llCommentInput = (LinearLayout) view.findViewById(R.id.ll_comment_input);
    	tvCommentWrite = (TextView) view.findViewById(R.id.tv_comment_write);
    	llCommentRight = (LinearLayout) view.findViewById(R.id.ll_comment_right);
    	ivCommentRight = (ImageView) view.findViewById(R.id.iv_comment_right);
    	tvCommentRight = (TextView) view.findViewById(R.id.tv_comment_right);
    	tvSend = (TextView) view.findViewById(R.id.tv_comment_send);
    	// Send starts disabled until afterTextChanged sees non-blank text.
    	tvSend.setEnabled(false);
    	
    	etWrite = (EditText) view.findViewById(R.id.et_comment_write);
    	
    	ivEmoji = (ImageView) view.findViewById(R.id.iv_comment_emoji);
    	llEmoji = (LinearLayout) view.findViewById(R.id.ll_comment_emoji);
    	vpEmoji = (ViewPager) view.findViewById(R.id.vp_comment_emoji);
    	llEmojiDots = (LinearLayout) view.findViewById(R.id.ll_comment_emoji_dots);
    	viewBottom = view.findViewById(R.id.view_comment_bottom);
    	if(vGray==null){
    		vGray = view.findViewById(R.id.view_gray_default);
    	}
    }
    
    /**
     * Creates the empty page and dot lists that initEmoji and initEmojiDots append to.
     */
    private void initData(){
    	mEmojiConversionUtil = EmojiConfigUtil.getInstance(mContext);
    	mEmojis = mEmojiConversionUtil.getEmojiLists();
    	
    	mEmojiViews = new ArrayList<View>();
    	mEmojiDotViews = new ArrayList<ImageView>();
    }
    
    public interface OnSendInputListener{
    	/**
    	 * Receives the raw editor text and whether the editor was opened as a reply.
    	 */
    	public void onSendInput(String input,boolean isReply);
    }
    
    public interface OnWriteClickListener{
    	/**
    	 * Return true to handle the write prompt click yourself; false lets the widget open its
    	 * editor.
    	 */
    	public boolean onWriteClick();
    }
}
