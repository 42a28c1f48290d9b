/*
 * Builds a scrolling notice view in code inside the shared pane layout, from the NotifyEventInfo
 * stored in the arguments by getInstance. A missing source, time or content shows as empty text
 * rather than "null", and the content goes through Html.fromHtml. When the attachments string is
 * non-empty, a clickable line with the file count is added; a tap turns each name into a download
 * URL and opens the preview screen with that list.
 */
package com.welmerex.mobileark.pad.fragment.message;

import android.content.Intent;
import android.graphics.Typeface;
import android.os.Bundle;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import com.gzcentaline.mobileark.R;
import com.welmerex.mobileark.model.AppConstant;
import com.welmerex.mobileark.model.Global;
import com.welmerex.mobileark.net.obj.NotifyEventInfo;
import com.welmerex.mobileark.pad.BasePadFragment;
import com.welmerex.mobileark.ui.activity.im.notice.AttachPreviewActivity;

import java.util.ArrayList;

/**
 * One notice on the right pane: title, source and time, and the text (which may carry HTML
 * markup), and a link to its attachments (AttachPreviewActivity). Back closes it.
 */
public class NoticeDetailFragment extends BasePadFragment {
	/**
	 * Argument key; the fragment must be built through getInstance so onCreateView finds the
	 * notice.
	 */
	private static final String ARG_NOTICE = "notice";

	public static NoticeDetailFragment getInstance(NotifyEventInfo notice) {
		NoticeDetailFragment fragment = new NoticeDetailFragment();
		Bundle args = new Bundle();
		args.putSerializable(ARG_NOTICE, notice);
		fragment.setArguments(args);
		return fragment;
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View root = inflater.inflate(R.layout.w_pad_pane, container, false);
		FrameLayout content = (FrameLayout) root.findViewById(R.id.w_pane_content);
		NotifyEventInfo notice = (NotifyEventInfo) getArguments().getSerializable(ARG_NOTICE);
		// 16 dp in pixels; the info line gets half of it above and all of it below.
		int pad = (int) (16 * getResources().getDisplayMetrics().density);
		ScrollView scroll = new ScrollView(inflater.getContext());
		LinearLayout body = new LinearLayout(inflater.getContext());
		body.setOrientation(LinearLayout.VERTICAL);
		body.setPadding(pad, pad, pad, pad);
		TextView title = new TextView(inflater.getContext());
		title.setText(notice.title);
		title.setTextSize(20);
		title.setTypeface(Typeface.DEFAULT_BOLD);
		TextView info = new TextView(inflater.getContext());
		info.setTextSize(12);
		// Source and time are joined by two spaces; e.g. source "Office" with no time gives
		// "Office  ", and neither gives an empty line.
		info.setText((notice.source == null ? "" : notice.source + "  ")
				+ (notice.noticeTime == null ? "" : notice.noticeTime));
		info.setPadding(0, pad / 2, 0, pad);
		TextView text = new TextView(inflater.getContext());
		text.setText(notice.content == null ? "" : Html.fromHtml(notice.content));
		body.addView(title);
		body.addView(info);
		body.addView(text);
		// attachments holds comma-separated file names; a string without commas still yields one
		// file, so the shown count is at least 1.
		if (notice.attachments != null && notice.attachments.length() > 0) {
			// split drops trailing empty parts but keeps inner ones, e.g. "a.pdf,,b.doc" counts 3
			// files.
			final String[] files = notice.attachments.split(",");
			TextView attach = new TextView(inflater.getContext());
			attach.setId(R.id.notice_detail_attachments);
			attach.setText(getString(R.string.notice_detail_attachments, files.length));
			attach.setTextColor(0xFF3C8CDC);
			attach.setPadding(0, pad, 0, pad);
			attach.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					// The URLs are resolved when the line is tapped, not when the view is built.
					ArrayList<String> urls = new ArrayList<String>();
					for (String file : files) {
						urls.add(Global.getInstance().getFileDownloadUrl(file));
					}
					Intent intent = new Intent(getActivity(), AttachPreviewActivity.class);
					// Extras: the URL list under "url", the local directory for downloaded files
					// under "fileSaveUrl", and a flag that shows the web view's title.
					intent.putStringArrayListExtra("url", urls);
					intent.putExtra("fileSaveUrl", AppConstant.getDocPreviewDirectory());
					intent.putExtra("isShowWebViewTitle", true);
					startActivity(intent);
				}
			});
			body.addView(attach);
		}
		scroll.addView(body);
		content.addView(scroll);
		return root;
	}

	@Override
	public void onViewCreated(View view, Bundle savedInstanceState) {
		super.onViewCreated(view, savedInstanceState);
		setLeftOnClose(true);
		// The pane shows the notice list's title, not the notice's own.
		setTitle(R.string.notice_list_title);
	}

	/** Back closes the notice. */
	@Override
	public boolean onCustomBackPressed() {
		// Returning true tells the host the back press was consumed, as FragmentHostActivity
		// checks.
		finish();
		return true;
	}
}
