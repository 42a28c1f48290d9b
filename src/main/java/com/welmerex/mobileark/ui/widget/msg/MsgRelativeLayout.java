/*
 * Builds the whole chat input bar in code while it is constructed. A vertical root holds any
 * subclass views, then the row with the switch, field, buttons and send, then two 200dp panels
 * that start hidden: the emoji pager and the "more" grid. Each button toggles its own panel and
 * hides the other, so at most one panel is visible after any click. Edits to the field swap the
 * send and "more" buttons and report typing at a limited rate. Callers register their callbacks
 * through the setters, and each "more" listener becomes one grid item whose label depends on how
 * many were added.
 */
package com.welmerex.mobileark.ui.widget.msg;

import android.content.Context;
import android.support.v4.view.ViewPager;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.gzcentaline.mobileark.R;
import com.welmerex.im.iminfo.GoMessageChatActivityInfo;

import java.util.ArrayList;
import java.util.List;

/**
 * The input bar of a chat: a voice/keyboard switch, the text field (or the hold-to-talk
 * button), the emoji picker, the "more" panel (album, camera, ... added by the chat) and the
 * send button. It reports sends, "more" items, the hold-to-talk touches and typing.
 */
public class MsgRelativeLayout extends RelativeLayout {

	public interface OnSendClickListener {
		/**
		 * The text is passed untrimmed, and the bar does not clear the field itself.
		 */
		void onSendClick(View v, String text);
	}

	public interface OnMoreItemClickListener {
		void onMoreItemClick(View v);
	}

	public interface OnRecordTouchListener {
		void onRecordTouchDown(View v, MotionEvent event);

		void onRecordTouchMove(View v, MotionEvent event);

		void onRecordTouchUp(View v, MotionEvent event);

		void onRecordTouchCancel(View v, MotionEvent event);
	}

	public interface MessageInputingListener {
		void meIsInputing();
	}

	/** Typing is reported at most once in this many milliseconds. */
	private static final long INPUTING_INTERVAL = 5000;

	protected EditText mEtInput;
	protected Button mBtnRecord, mBtnVoice, mBtnEmoji, mBtnMore, mBtnSend;
	protected ViewPager mEmojiPager;
	protected GridView mMoreGrid;
	protected LinearLayout mPanels;
	/**
	 * Grid position i calls the listener at index i, so the order of additions fixes both position
	 * and label.
	 */
	private final ArrayList<OnMoreItemClickListener> moreListeners = new ArrayList<OnMoreItemClickListener>();
	private OnSendClickListener sendListener;
	private OnRecordTouchListener recordListener;
	private MessageInputingListener inputingListener;
	private GoMessageChatActivityInfo chatInfo;
	/**
	 * This starts at 0, so the first non-empty edit reports at once.
	 */
	private long lastInputing;

	public MsgRelativeLayout(Context context) {
		super(context);
		init(context);
	}

	public MsgRelativeLayout(Context context, AttributeSet attrs) {
		super(context, attrs);
		init(context);
	}

	public MsgRelativeLayout(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		init(context);
	}

	/**
	 * Labels of the "more" items, by the number of items the chat added (the optional items come
	 * first, so fewer items are the last labels of the full list).
	 */
	protected int[] moreItemLabels(int count) {
		// With four items, video is the one left out rather than album.
		if (count == 4) {
			return new int[] { R.string.w_more_album, R.string.w_more_camera, R.string.w_more_file,
					R.string.w_more_location };
		}
		int[] all = { R.string.w_more_album, R.string.w_more_camera, R.string.w_more_video,
				R.string.w_more_file, R.string.w_more_location };
		// For example, count 3 gives video, file and location, and count 5 or more gives all five
		// labels.
		return lastOf(all, count);
	}

	protected static int[] lastOf(int[] all, int count) {
		// Math.min caps the result at the full list, so count 7 gives 5 labels. The copy then
		// takes the tail: count 2 out of 5 copies indices 3 and 4.
		int[] labels = new int[Math.min(count, all.length)];
		System.arraycopy(all, all.length - labels.length, labels, 0, labels.length);
		return labels;
	}

	private void init(final Context context) {
		LinearLayout root = new LinearLayout(context);
		root.setOrientation(LinearLayout.VERTICAL);
		addView(root, new LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
		// The extra views are added first, so they sit above the bar in the vertical root. This
		// runs before any subclass constructor body or field initializer.
		addExtraViews(root);

		LinearLayout bar = new LinearLayout(context);
		bar.setGravity(Gravity.CENTER_VERTICAL);
		mBtnVoice = newButton(context, R.string.w_msg_voice);
		mEtInput = new EditText(context);
		mEtInput.setMaxLines(4);
		mBtnRecord = newButton(context, R.string.w_msg_hold_to_talk);
		// The field and the hold-to-talk button share the weighted slot. The voice switch and
		// showKeyboard always set them to opposite visibilities.
		mBtnRecord.setVisibility(View.GONE);
		mBtnEmoji = newButton(context, R.string.w_msg_emoji);
		mBtnMore = newButton(context, R.string.w_msg_more);
		mBtnSend = newButton(context, R.string.w_msg_send);
		// The send button stays hidden until there is text; afterTextChanged then swaps it with
		// the "more" button.
		mBtnSend.setVisibility(View.GONE);
		bar.addView(mBtnVoice);
		bar.addView(mEtInput, new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.WRAP_CONTENT, 1));
		bar.addView(mBtnRecord, new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.WRAP_CONTENT, 1));
		bar.addView(mBtnEmoji);
		bar.addView(mBtnMore);
		bar.addView(mBtnSend);
		root.addView(bar);

		mPanels = new LinearLayout(context);
		mPanels.setOrientation(LinearLayout.VERTICAL);
		int panelHeight = (int) (200 * getResources().getDisplayMetrics().density);
		mEmojiPager = new ViewPager(context);
		mEmojiPager.setVisibility(View.GONE);
		mMoreGrid = new GridView(context);
		mMoreGrid.setNumColumns(4);
		mMoreGrid.setVisibility(View.GONE);
		mPanels.addView(mEmojiPager, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, panelHeight));
		mPanels.addView(mMoreGrid, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, panelHeight));
		root.addView(mPanels);
		// This needs mEmojiPager, so it must come after the pager is created.
		initEmoji(context);

		mBtnVoice.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				// The current mode is read from the record button, so the first click switches to
				// voice.
				boolean toVoice = mBtnRecord.getVisibility() != View.VISIBLE;
				mBtnRecord.setVisibility(toVoice ? View.VISIBLE : View.GONE);
				mEtInput.setVisibility(toVoice ? View.GONE : View.VISIBLE);
				mBtnVoice.setText(toVoice ? R.string.w_msg_keyboard : R.string.w_msg_voice);
				hideEmojiAndMoreView();
				if (toVoice) {
					hideKeyboard();
				} else {
					showKeyboard();
				}
			}
		});
		mBtnEmoji.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				// The keyboard and the "more" grid are hidden so that the emoji pager alone takes
				// the panel area.
				boolean show = mEmojiPager.getVisibility() != View.VISIBLE;
				hideKeyboard();
				mMoreGrid.setVisibility(View.GONE);
				mEmojiPager.setVisibility(show ? View.VISIBLE : View.GONE);
			}
		});
		mBtnMore.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				boolean show = mMoreGrid.getVisibility() != View.VISIBLE;
				hideKeyboard();
				mEmojiPager.setVisibility(View.GONE);
				if (show) {
					// The grid is rebuilt on each opening, so listeners added after construction,
					// together with their labels, appear.
					fillMoreGrid();
				}
				mMoreGrid.setVisibility(show ? View.VISIBLE : View.GONE);
			}
		});
		mBtnSend.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				// Text that is empty or only whitespace is never sent.
				if (sendListener != null && !TextUtils.isEmpty(mEtInput.getText().toString().trim())) {
					sendListener.onSendClick(v, mEtInput.getText().toString());
				}
			}
		});
		mEtInput.setOnTouchListener(new OnTouchListener() {
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				hideEmojiAndMoreView();
				// Returning false leaves the touch to the field, so it still takes focus and
				// places the cursor.
				return false;
			}
		});
		mEtInput.addTextChangedListener(new TextWatcher() {
			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {
			}

			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {
			}

			@Override
			public void afterTextChanged(Editable s) {
				boolean empty = s.length() == 0;
				// Clearing the field, for example through hideEtinput, brings the "more" button
				// back.
				mBtnSend.setVisibility(empty ? View.GONE : View.VISIBLE);
				mBtnMore.setVisibility(empty ? View.VISIBLE : View.GONE);
				// Typing is reported to the peer of a one-to-one chat only.
				long now = System.currentTimeMillis();
				// For example, with edits at t, t+3000 and t+5001 ms, only the first and the third
				// report typing.
				if (!empty && inputingListener != null && chatInfo != null && !chatInfo.isGroup()
						&& now - lastInputing > INPUTING_INTERVAL) {
					lastInputing = now;
					inputingListener.meIsInputing();
				}
			}
		});
		mBtnRecord.setOnTouchListener(new OnTouchListener() {
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				if (recordListener == null) {
					// With no listener the touch is not consumed, so the button handles it
					// normally.
					return false;
				}
				switch (event.getAction()) {
				case MotionEvent.ACTION_DOWN:
					recordListener.onRecordTouchDown(v, event);
					break;
				case MotionEvent.ACTION_MOVE:
					recordListener.onRecordTouchMove(v, event);
					break;
				case MotionEvent.ACTION_UP:
					recordListener.onRecordTouchUp(v, event);
					break;
				case MotionEvent.ACTION_CANCEL:
					recordListener.onRecordTouchCancel(v, event);
					break;
				}
				// Consuming the down event keeps the move, up and cancel events of the same
				// gesture coming to this button.
				return true;
			}
		});
	}

	/** Room for subclasses to put views above the bar. */
	protected void addExtraViews(LinearLayout root) {
	}

	private static Button newButton(Context context, int text) {
		Button b = new Button(context);
		b.setText(text);
		return b;
	}

	private void initEmoji(Context context) {
		final EmojiConfigUtil util = EmojiConfigUtil.getInstance(context);
		List<View> pages = new ArrayList<View>();
		for (List<Emoji> page : util.getEmojiLists()) {
			GridView grid = new GridView(context);
			// A full page holds 20 emojis plus the delete key, so 7 columns give exactly 3 rows.
			grid.setNumColumns(7);
			grid.setAdapter(new EmojiGridAdapter(context, page));
			grid.setOnItemClickListener(new AdapterView.OnItemClickListener() {
				@Override
				public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
					Emoji item = (Emoji) parent.getItemAtPosition(position);
					Editable editable = mEtInput.getText();
					int selection = mEtInput.getSelectionStart();
					// The delete key is recognised by its drawable id; emoji ids are table
					// positions starting at 1.
					if (item.getId() == R.drawable.mobark_face_del_ico_dafeult) {
						if (selection > 0) {
							String before = editable.toString().substring(0, selection);
							// For text "ab[微笑]" with the cursor at 6, "before" ends with "]" and
							// the last "[" is at 2, so the whole code 2..6 is deleted. With "ab"
							// and the cursor at 2, only 1..2 is deleted.
							int start = before.endsWith("]") ? before.lastIndexOf('[') : selection - 1;
							// A "]" with no "[" before it gives -1, which falls back to deleting
							// one character.
							editable.delete(start < 0 ? selection - 1 : start, selection);
						}
					} else {
						// The code is inserted as spanned text, so the field shows the emoji while
						// its text keeps the code.
						editable.insert(selection, util.addEmoji(item.getId(), item.getTxt()));
					}
				}
			});
			pages.add(grid);
		}
		mEmojiPager.setAdapter(new ViewPagerAdapter(pages));
	}

	private void fillMoreGrid() {
		// The labels are fixed when the grid is filled; listeners added later appear at the next
		// opening.
		final int[] labels = moreItemLabels(moreListeners.size());
		mMoreGrid.setAdapter(new android.widget.BaseAdapter() {
			@Override
			public int getCount() {
				// The count comes from the listeners, not from the labels. Positions past the
				// label list get cells with no text.
				return moreListeners.size();
			}

			@Override
			public Object getItem(int position) {
				return moreListeners.get(position);
			}

			@Override
			public long getItemId(int position) {
				return position;
			}

			@Override
			public View getView(int position, View convertView, ViewGroup parent) {
				TextView tv = new TextView(getContext());
				tv.setGravity(Gravity.CENTER);
				int pad = (int) (16 * getResources().getDisplayMetrics().density);
				tv.setPadding(0, pad, 0, pad);
				if (position < labels.length) {
					tv.setText(labels[position]);
				}
				return tv;
			}
		});
		mMoreGrid.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				moreListeners.get(position).onMoreItemClick(view);
			}
		});
	}

	public void setOnSendClickListener(OnSendClickListener listener) {
		sendListener = listener;
	}

	/** Adds an item to the "more" panel; items show in the order they are added. */
	public void addOnMoreItemClickListener(OnMoreItemClickListener listener) {
		moreListeners.add(listener);
	}

	public void setOnRecordTouchListener(OnRecordTouchListener listener) {
		recordListener = listener;
	}

	public void setMessageInputingListener(MessageInputingListener listener) {
		inputingListener = listener;
	}

	public void setGoMessageChatActivityInfo(GoMessageChatActivityInfo info) {
		chatInfo = info;
	}

	public void showKeyboard() {
		// This also leaves voice mode, but it does not change the voice button's label.
		mEtInput.setVisibility(View.VISIBLE);
		mBtnRecord.setVisibility(View.GONE);
		// The field is focused first, because the soft keyboard is shown for the focused view.
		mEtInput.requestFocus();
		InputMethodManager imm = (InputMethodManager) getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
		imm.showSoftInput(mEtInput, InputMethodManager.SHOW_IMPLICIT);
	}

	public void hideKeyboard() {
		InputMethodManager imm = (InputMethodManager) getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
		imm.hideSoftInputFromWindow(mEtInput.getWindowToken(), 0);
	}

	public void hideEmojiAndMoreView() {
		mEmojiPager.setVisibility(View.GONE);
		mMoreGrid.setVisibility(View.GONE);
	}

	public void hideMoreView() {
		mMoreGrid.setVisibility(View.GONE);
	}

	/** Empties the text field after a send. */
	public void hideEtinput() {
		// This triggers afterTextChanged, which hides send and shows "more" again.
		mEtInput.setText("");
	}

	public void setMsgContent(CharSequence content) {
		mEtInput.setText(content);
		// The cursor is moved to the end so that further typing continues after the content.
		mEtInput.setSelection(mEtInput.getText().length());
	}

	public void setMsgContentAppend(String text) {
		mEtInput.append(text);
		mEtInput.setSelection(mEtInput.getText().length());
	}

	public Editable getMsgContent() {
		// This is the field's live Editable, so changes made to it show in the field.
		return mEtInput.getText();
	}
}
