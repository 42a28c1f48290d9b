/*
 * Screen for managing friend groups: a draggable list backed by DragListAdapter, an add icon that
 * opens a name dialog, and an action sheet for deleting a group. Add and delete requests go to
 * ImFriendsManger together with this activity's handler. Messages reaching initHandler refresh the
 * adapter, show a toast and call Util to update stored group data. Touches outside any row, on the
 * header or on the add area all call dragListAdapter.otherClick(). The add dialog opens only when
 * that call returns true.
 */
package com.welmerex.mobileark.ui.activity;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.Message;
import android.view.MotionEvent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.Toast;

import com.welmerex.im.friends.ImFriendsManger;
import com.welmerex.mobileark.ui.adapter.DragListAdapter;
import com.welmerex.mobileark.ui.widget.ActionSheet;
import com.welmerex.mobileark.ui.widget.CustomDialog;
import com.welmerex.mobileark.ui.widget.DragListView;
import com.welmerex.mos.connect.util.StringUtils;
import com.welmerex.mos.contact.response.FriendtypeHandleResponse;
import com.welmerex.mos.contact.utils.Util;
import com.welmerex.util.Utils;
import com.gzcentaline.mobileark.R;

public class GroupManageActivity extends BaseActivity {
	private View viewHead;
	private DragListView dragListView;
	private ImageView iVAddGroup;
	private DragListAdapter dragListAdapter;

	private View viewAdd;

	/**
	 * Starts the screen with a plain intent and no extras, so the screen takes no input from the
	 * caller.
	 */
	public static void startThis(Context context) {
		Intent intent = new Intent(context, GroupManageActivity.class);
		context.startActivity(intent);
	}

	public void hiddenSoftInput() {
	}

	@Override
	public void initHandler(Message msg) {
		// Two message kinds are handled here: 1093 refreshes the list and shows a success toast,
		// and 1094 shows a failure toast. In both, arg1 picks the text, with 1 for add, 2 for
		// rename and 3 for delete; any other arg1 shows nothing.
		switch (msg.what) {
		case 1093: {
			// The adapter is created only in initLayout, hence the null check. The refresh runs
			// before the arg1 switch, so it happens for every 1093 message, including unknown arg1
			// values.
			if (dragListAdapter != null) {
				dragListAdapter.refreshList();
			}
			switch (msg.arg1) {
			case 1: {
				Toast.makeText(this,
						Utils.getString(R.string.mobark_add_friend_suc),
						Toast.LENGTH_LONG).show();

				// 新增成功 更新好友组到本地数据库
				Util.refreshMyFriendGroup();
			}
				break;
			case 2: {
				Toast.makeText(this,
						Utils.getString(R.string.mobark_rename_suc),
						Toast.LENGTH_LONG).show();

				// 更改好友组受影响的数据
				Util.reNameRootFriend();
			}
				break;
			case 3: {
				Toast.makeText(this, Utils.getString(R.string.mobark_dele_suc),
						Toast.LENGTH_LONG).show();

				// 删除好友组受影响数据
				Util.deleMyFriendGroup();
				
				Util.refreshMyFriendGroupChangePhone();
			}
				break;
			default:
				break;
			}
		}
			break;
		case 1094: {
			// A non-blank obj is appended after a colon, so an obj of "exists" on an add failure
			// gives the add-fail text followed by ":exists". A null or blank obj leaves only the
			// base text. A non-null obj must be a String, because it is cast before trimming.
			String str = "";
			if (msg.obj != null && ((String) msg.obj).trim().length() > 0) {
				str = ":" + (String) msg.obj;
			}

			switch (msg.arg1) {
			case 1: {
				Toast.makeText(
						this,
						Utils.getString(R.string.mobark_add_fail) + str,
						Toast.LENGTH_LONG).show();
			}
				break;
			case 2: {
				Toast.makeText(
						this,
						Utils.getString(R.string.mobark_rename_fail) + str,
						Toast.LENGTH_LONG).show();
			}
				break;
			case 3: {
				Toast.makeText(
						this,
						Utils.getString(R.string.mobark_dele_fail) + str,
						Toast.LENGTH_LONG).show();
			}
				break;
			default:
				break;
			}
		}
			break;
		default:
			break;
		}
	}

	@SuppressLint("ClickableViewAccessibility")
	public void initLayout() {
		setContentView(R.layout.mobark_group_manage);

		iVAddGroup = (ImageView) findViewById(R.id.add_group_img);

		viewAdd = findViewById(R.id.mobark_group_manage_add);
		viewHead = findViewById(R.id.mobark_group_manage_header);
		dragListView = (DragListView) findViewById(R.id.mobark_group_manage_list);
		dragListAdapter = new DragListAdapter(this);

		dragListView.setAdapter(dragListAdapter);

		iVAddGroup.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				// otherClick() runs for its effect on the adapter on every tap of the icon. When
				// it returns false, that effect is all that happens and no dialog opens.
				if (dragListAdapter.otherClick()) {
					final CustomDialog.Builder customBuilder = new CustomDialog.Builder(
							GroupManageActivity.this);
					customBuilder.setTitle(Utils
							.getString(R.string.mobark_group_manage_add_group));
					customBuilder.usedByGroup(true, null);
					customBuilder.setIconVisible(false);

					customBuilder
							.setNegativeButton(
									Utils.getString(R.string.cancel),
									new android.content.DialogInterface.OnClickListener() {
										public void onClick(
												DialogInterface dialog,
												int which) {
											dialog.dismiss();

											hiddenSoftInput();
										}
									})
							.setPositiveButton(
									Utils.getString(R.string.mobileark_ok_string),
									new android.content.DialogInterface.OnClickListener() {
										public void onClick(
												DialogInterface dialog,
												int which) {
											// Validation runs before the explicit dismiss below,
											// so an empty or rejected name returns early and never
											// reaches the dismiss or the addGroup call.
											String STR = "";
											if (StringUtils
													.isEmpty(customBuilder.editText
															.getText()
															.toString())) { // 输入框为空时的提示
												String userAccountToast = Utils
														.getString(R.string.mobark_group_name_not_empty);

												Toast.makeText(
														GroupManageActivity.this,
														userAccountToast,
														Toast.LENGTH_LONG)
														.show();
												return;
											} else {
												// Each character of the name is looked up in this
												// string of ASCII and full-width punctuation with
												// indexOf. The first match stops the request and is
												// named in the toast, so "a#b" is rejected at '#'.
												STR = "[`~!@#$%^&*()+=|{}':;',\\[\\]"
														+ ".<>/?~！@#￥%……&*（）——+|{}【】‘；："
														+ "”“’。，、？]";// 特殊字符处理
												String ediText = customBuilder.editText
														.getText().toString();
												for (int i = 0; i < ediText
														.length(); i++) {
													if (STR.indexOf(String
															.valueOf(ediText
																	.charAt(i))) != -1) {
														// 包含特殊字符，做相应处理并提示用户
														showToast(Utils
																.getString(R.string.mobark_group_name_not_special_char)
																+ ediText
																		.charAt(i));
														return;
													}
												}
											}

											dialog.dismiss();

											// The name is read again from the edit text and sent
											// with this activity's handler. After this call,
											// hiddenSoftInput runs.
											ImFriendsManger.getInstance(
													GroupManageActivity.this)
													.addGroup(
															getmHandler(),
															customBuilder.editText
																	.getText()
																	.toString());

											hiddenSoftInput();
										}
									}).create().show();
				}
			}
		});

		dragListView
				.setOnItemClickListener(new android.widget.AdapterView.OnItemClickListener() {
					public void onItemClick(AdapterView<?> parent, View view,
							int position, long id) {
						dragListAdapter.centerClick(position);
					}

				});

		dragListView.setOnTouchListener(new View.OnTouchListener() {

			@Override
			public boolean onTouch(View v, MotionEvent event) {
				// pointToPosition returns -1 when the touch is not over any row, for example below
				// the last item; only then does the adapter get otherClick(). Returning false
				// leaves the event to the list, so scrolling, dragging and item clicks still work.
				int p = dragListView.pointToPosition((int) event.getX(),
						(int) event.getY());
				if (p == -1) {
					dragListAdapter.otherClick();
				}
				return false;
			}

		});

		viewAdd.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				dragListAdapter.otherClick();
			}
		});

		viewHead.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				dragListAdapter.otherClick();
			}
		});
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setHeader();
	}

	private void setHeader() {
		// backImage and titleText are inherited fields used right after super.onCreate(). Back
		// simply finishes the activity.
		backImage.setVisibility(View.VISIBLE);
		titleText.setText(Utils.getString(R.string.friendgroupmanager_title));

		backImage.setOnClickListener(new View.OnClickListener() {
			public void onClick(View arg0) {
				finish();
			}
		});
	}

	/**
	 * Asks for confirmation before deleting the group at the adapter's stored delete position.
	 * getItem reads that position when the item is tapped, not when the sheet opens, so the
	 * adapter must hold the intended position at that moment.
	 */
	public void showDeleteWindow() {
		final ActionSheet menuView = new ActionSheet(this);
		menuView.setTitle(Utils
				.getString(R.string.mobark_dele_group_into_default));
		menuView.setCancelButtonTitle(Utils.getString(R.string.cancel));
		menuView.addItems(new String[] { Utils.getString(R.string.delete) });
		menuView.setItemClickListener(new ActionSheet.MenuItemClickListener() {
			@Override
			public void onItemClick(int itemPosition) {
				// The sheet has a single item, so index 0 is the delete choice. The group's id and
				// name are both sent with the handler, and the sheet is closed after the request
				// is issued.
				if (itemPosition == 0) {
					FriendtypeHandleResponse.TypeInfo typeInfo = dragListAdapter
							.getItem(dragListAdapter.getDelPosition());

					ImFriendsManger.getInstance(GroupManageActivity.this)
							.delGroup(getmHandler(), typeInfo.typeid,
									typeInfo.typename);
					menuView.dismissMenu();
				}
			}
		});
		// Touching outside the sheet closes it without sending any request.
		menuView.setCancelableOnTouchMenuOutside(true);
		menuView.showMenu();
	}
}
