/*
 * Builds a translucent, title-less dialog with a name field, submit and cancel buttons, and an
 * optional pair of tabs that choose between a normal group and a discussion group. The constructor
 * inflates the layout, looks up every view and uses ImCoreHelperManger.isFhim to decide whether
 * the tabs are shown. Tab clicks then swap the selected tab, the underline, the field hint and
 * isDiscuss together. Callers read etContent and isDiscuss and attach their own listeners to
 * btnSubmit and btnCancel, since nothing here does.
 */
package com.welmerex.mobileark.ui.widget;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.welmerex.im.imbase.ImCoreHelperManger;
import com.welmerex.util.Utils;
import com.gzcentaline.mobileark.R;

/**
 * 带编辑框的对话框
 */
public class CustomEdit2Dialog extends Dialog {
    private View v_dialog_custom_edit2_line1;
    public EditText etContent;
    public Button btnSubmit;
    public Button btnCancel;
    /** 标题 **/
    public TextView dialog_group_title;
    /** 普通群组 **/
    public LinearLayout dialog_group;
    /** 讨论组 **/
    public LinearLayout dialog_discussion_group;
    /** 群组 文本框 **/
    public TextView dialog_group_text;
    /** 讨论组 文本框 **/
    public TextView dialog_discussion_group_text;
    /** 群组 选中View  **/
    public View dialog_group_line;
    /** 讨论组 选中View **/
    public View dialog_discussion_group_line;
    /** 是否是讨论组 false: 群组 true: 讨论组 **/
    public boolean isDiscuss = false;
    /** 是否显示群组选项 false: 不显示  true显示 **/
    public boolean showDiscuss = true;

    public CustomEdit2Dialog(Context context) {
        super(context, R.style.Translucent_NoTitle);
        setContentView(R.layout.mobark_group_dialog_custom_edit2);
        showDiscuss = showDiscuss;
        btnCancel = (Button) findViewById(R.id.btn_dialog_custom_edit2_cancel);
        btnSubmit = (Button) findViewById(R.id.btn_dialog_custom_edit2_submit);
        etContent = ((EditText) findViewById(R.id.et_dialog_custom_edit2_content));
        dialog_group_title = (TextView)findViewById(R.id.dialog_group_title);
        dialog_group = (LinearLayout)findViewById(R.id.dialog_group);
        dialog_discussion_group = (LinearLayout)findViewById(R.id.dialog_discussion_group);
        dialog_group_text = (TextView)findViewById(R.id.dialog_group_text);
        dialog_discussion_group_text = (TextView)findViewById(R.id.dialog_discussion_group_text);
        dialog_group_line = findViewById(R.id.dialog_group_line);
        dialog_discussion_group_line = findViewById(R.id.dialog_discussion_group_line);
        v_dialog_custom_edit2_line1 = findViewById(R.id.v_dialog_custom_edit2_line1);
        // The group tab text starts selected, so the default tab agrees with isDiscuss being
        // false.
        dialog_group_text.setSelected(true);
        // Whatever showDiscuss held before is replaced here, so the branch below depends only on
        // ImCoreHelperManger.isFhim.
        showDiscuss = ImCoreHelperManger.isFhim;

        // With tabs shown, the divider line is hidden and the dialog starts on the normal group.
        // Without tabs, the title is shown instead and isDiscuss is forced to true; the hidden
        // tabs cannot be clicked, so the result stays a discussion group.
        if (showDiscuss) {
            v_dialog_custom_edit2_line1.setVisibility(View.GONE);
            dialog_group.setVisibility(View.VISIBLE);
            dialog_discussion_group.setVisibility(View.VISIBLE);
            isDiscuss = false;
        } else {
            isDiscuss = true;
            dialog_group_title.setVisibility(View.VISIBLE);
            dialog_group.setVisibility(View.GONE);
            dialog_discussion_group.setVisibility(View.GONE);
        }

        // Selecting the normal group flips both tab texts and both underlines together, so exactly
        // one tab looks active, and switches the hint to the group-name prompt.
        dialog_group.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                dialog_group_text.setSelected(true);
                dialog_discussion_group_text.setSelected(false);
                dialog_discussion_group_line.setVisibility(View.INVISIBLE);
                dialog_group_line.setVisibility(View.VISIBLE);
                etContent.setHint(Utils.getString(R.string.contact_add_group_name));
                isDiscuss = false;
            }
        });

        // Mirror of the handler above for the discussion group; both handlers must keep isDiscuss
        // in step with the visible selection, because callers read only isDiscuss.
        dialog_discussion_group.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                dialog_discussion_group_text.setSelected(true);
                dialog_discussion_group_line.setVisibility(View.VISIBLE);
                dialog_group_line.setVisibility(View.INVISIBLE);
                dialog_group_text.setSelected(false);
                etContent.setHint(Utils.getString(R.string.contact_add_discuss_group_name));
                isDiscuss = true;
            }
        });
    }

    /**
     * Views are looked up in the constructor rather than here, so the public fields are usable
     * right after construction, before show().
     */
    @Override
    public void onCreate(final Bundle aSavedInstanceState) {
        super.onCreate(aSavedInstanceState);
        setCancelable(true);
    }
}
