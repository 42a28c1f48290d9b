/*
 * Shows text clipped to four lines, with a tip label below that toggles between the full text and
 * the clipped view. Line counts are known only after layout, so the real count is read in a
 * runnable posted to the text view. That runnable hides the tip for four lines or fewer, or clips
 * the text and shows the tip. flag records the state: false (SEE_ALL) means clipped with the "all"
 * label, and true (PICK_UP) means expanded with the collapse label. The tip click toggles it and
 * reports to the listener.
 */
package com.welmerex.mobileark.ui.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.gzcentaline.mobileark.R;

public class ExpandTextView extends LinearLayout {
    Context context;
    int initLines;
    TextView contentTextView;
    TextView tipTextView;
    String contentText;
    boolean SEE_ALL;
    boolean PICK_UP ;
    boolean flag;
    int lineNum;
    private OnSeeAllClickListener listener;
    OnClickListener contentTextViewOnClickListener;
    OnClickListener tipTextViewOnClickListener;

    public ExpandTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initLines=4;
        PICK_UP=true;
        SEE_ALL=false;
        flag=SEE_ALL;
        this.context = context;
        LayoutInflater inflater = LayoutInflater.from(context);
        View _jsView = inflater.inflate(R.layout.mobark_widget_expand_textview, this);
        contentTextView = (TextView) _jsView.findViewById(R.id.contentTextView);
        tipTextView = (TextView)_jsView.findViewById(R.id.tipTextView);
        tipTextView.setOnClickListener(new OnClickListener() {
            /**
             * 点击"全文"/"收起"后切换显示状态并通知监听器
             */
            @Override
            public void onClick(View v) {
                tipTextViewOnClick();
                if (listener!=null){
                    listener.onSeeAllClick(!flag);
                }
            }
        });
        initFlag();
        getLineNum();
    }

    /**
     * Toggles only when the text is longer than initLines. With lineNum 6, a clipped view expands
     * to 6 lines and the label switches to collapse; the next call returns it to 4 lines.
     */
    private void tipTextViewOnClick(){
        if(lineNum>initLines){
            if(SEE_ALL==flag){
                tipTextView.setText(R.string.work_circle_item_collapse_content);
                flag=PICK_UP;
                contentTextView.setMaxLines(lineNum);
            }else if(PICK_UP==flag){
                tipTextView.setText(R.string.work_circle_item_all_content);
                flag=SEE_ALL;
                contentTextView.setMaxLines(initLines);
            }
        }
    }

    private void initMyTextView() {
        if(lineNum>initLines){
            if(tipTextView.getVisibility()!=VISIBLE){
                tipTextView.setVisibility(VISIBLE);
            }
            contentTextView.setMaxLines(initLines);
        }else if(lineNum<=initLines){
            if(tipTextView.getVisibility()!=GONE){
                tipTextView.setVisibility(GONE);
            }
        }
    }

    /**
     * Resets the tip to the "all" label and flag to clipped unless the label already reads so; in
     * that case flag keeps its constructor value, which is also SEE_ALL.
     */
    private void initFlag(){
        String str = tipTextView.getText().toString();
        if (!getResources().getString(R.string.work_circle_item_all_content).equals(str)) {
            tipTextView.setText(R.string.work_circle_item_all_content);
            flag=SEE_ALL;
        }
    }

    private void getLineNum() {
        contentTextView.post(new Runnable() {
            @Override
            public void run() {
                lineNum = contentTextView.getLineCount();
                initMyTextView();
            }
        });

    }

    /**
     * flag is set to isSeeAll and the posted runnable then toggles it once, so for text over four
     * lines, false ends expanded and true ends clipped. The value passed to onSeeAllClick, which
     * is the negation of the new flag, can be passed back here to restore the same state, for
     * example when a list row is rebound.
     */
    public void setText(CharSequence text,boolean isSeeAll){
        contentTextView.setText(text);
        if (isSeeAll){
            flag=isSeeAll;
        }else{
            flag=isSeeAll;
        }
        contentTextView.post(new Runnable() {
            @Override
            public void run() {
                lineNum = contentTextView.getLineCount();
                initMyTextView();
                tipTextViewOnClick();
            }
        });
    }

    public void setOnSeeAllClickListener(OnSeeAllClickListener l){
        listener=l;
    }

    public interface OnSeeAllClickListener{
        void onSeeAllClick(boolean isSeeAll);
    }

    public TextView getContentTextView() {
        return contentTextView;
    }

    public TextView getTipTextView() {
        return tipTextView;
    }

    public void setContentTextViewOnClickListener(OnClickListener contentTextViewOnClickListener) {
        contentTextView.setOnClickListener(contentTextViewOnClickListener);
    }
}
