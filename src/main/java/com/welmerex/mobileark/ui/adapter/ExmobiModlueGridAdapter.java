/*
 * Builds each workspace grid cell in code from the modules ModuleUtil reports as selected. The
 * module list is re-read on every count, item and view call. While fewer modules than
 * AppConstant's maximum are selected, one extra cell follows them; getItem returns null for it,
 * and getView draws it as the settings cell. mShowPosition marks the one module whose delete badge
 * is visible. ExmobiUtil.msgNums supplies the red unread badge.
 */
package com.welmerex.mobileark.ui.adapter;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.BaseAdapter;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.gzcentaline.mobileark.R;
import com.welmerex.exmobi.ExmobiUtil;
import com.welmerex.exmobi.Module;
import com.welmerex.mobileark.biz.app.ModuleUtil;
import com.welmerex.mobileark.model.AppConstant;
import com.welmerex.mobileark.ui.fragment.WorkSpackFragment;
import com.welmerex.util.ActivityUtil;

import java.util.List;

/**
 * The workspace grid of the selected ExMobi modules: name and unread count of each module, the
 * delete badge (module_grid_item_delete) on the module at the shown position, and, below the
 * module maximum, a trailing cell that opens the module settings.
 */
public class ExmobiModlueGridAdapter extends BaseAdapter {
	private final Context mContext;
	private final boolean isPad;
	private boolean isDelete;
	/**
	 * INVALID_POSITION means no module shows its delete badge.
	 */
	private int mShowPosition = AbsListView.INVALID_POSITION;
	private WorkSpackFragment hf;

	public ExmobiModlueGridAdapter(Context context) {
		mContext = context;
		isPad = ActivityUtil.isPad(context);
	}

	/** The phone workspace this grid belongs to. */
	public void setHf(WorkSpackFragment fragment) {
		hf = fragment;
	}

	/** Edit state of the workspace (as AppGridAdapter keeps it). */
	public void setDelete(boolean isDelete) {
		this.isDelete = isDelete;
	}

	public void setShowItemDelIcon(int showPosition) {
		setShowItemDelIcon(showPosition, true);
	}

	/**
	 * With isnotify false the position changes without a redraw; the caller refreshes later.
	 */
	public void setShowItemDelIcon(int showPosition, boolean isnotify) {
		mShowPosition = showPosition;
		if (isnotify) {
			notifyDataSetChanged();
		}
	}

	public int getmShowPosition() {
		return mShowPosition;
	}

	/** True while some module shows its delete badge. */
	public boolean survivePosition() {
		return mShowPosition != AbsListView.INVALID_POSITION;
	}

	/**
	 * Fetched afresh on each call, so the grid follows the latest selection without a setter.
	 */
	private List<Module> modules() {
		return ModuleUtil.getSelectedModule(mContext);
	}

	@Override
	public int getCount() {
		int size = modules().size();
		// If the maximum were 8, five modules give six cells, the last one being the settings
		// cell; eight modules give eight cells and no settings cell.
		return size < AppConstant.getModuleMaxNum(mContext) ? size + 1 : size;
	}

	@Override
	public Object getItem(int position) {
		List<Module> modules = modules();
		// Positions past the modules, that is the trailing cell, give null.
		return position < modules.size() ? modules.get(position) : null;
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	private static String msgNum(Module m) {
		// A count matches only when module name, app id and app type all match; the first match
		// wins, and no match gives null and no badge.
		for (Module n : ExmobiUtil.msgNums) {
			if (n.getModulename().equals(m.getModulename()) && n.getAppid().equals(m.getAppid())
					&& n.getAppType().equals(m.getAppType())) {
				return n.getMsgNum();
			}
		}
		return null;
	}

	private int dp(int v) {
		return (int) (v * mContext.getResources().getDisplayMetrics().density);
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		// convertView is ignored; each call builds a fresh cell, so no state carries over between
		// positions.
		FrameLayout cell = new FrameLayout(mContext);
		LinearLayout body = new LinearLayout(mContext);
		body.setOrientation(LinearLayout.VERTICAL);
		body.setGravity(Gravity.CENTER_HORIZONTAL);
		body.setPadding(0, dp(10), 0, dp(10));
		ImageView icon = new ImageView(mContext);
		TextView name = new TextView(mContext);
		name.setGravity(Gravity.CENTER);
		name.setSingleLine(true);
		name.setEllipsize(TextUtils.TruncateAt.END);
		body.addView(icon, new LinearLayout.LayoutParams(dp(48), dp(48)));
		body.addView(name);
		cell.addView(body, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
				ViewGroup.LayoutParams.WRAP_CONTENT));
		ImageView delete = new ImageView(mContext);
		// The id lets code holding the cell find the delete badge.
		delete.setId(R.id.module_grid_item_delete);
		delete.setImageResource(android.R.drawable.ic_delete);
		delete.setVisibility(View.GONE);
		cell.addView(delete, new FrameLayout.LayoutParams(dp(22), dp(22), Gravity.TOP | Gravity.LEFT));

		Module module = (Module) getItem(position);
		if (module == null) {
			// The settings cell uses a pad or phone add icon and never shows a delete or unread
			// badge.
			icon.setImageResource(isPad ? R.drawable.pad_mplus_appadd : R.drawable.mobark_work_app_add);
			name.setText(R.string.w_module_set);
			return cell;
		}
		icon.setImageResource(R.drawable.mobark_work_app_default);
		name.setText(module.getModulename());
		// Only the cell at mShowPosition shows its delete badge.
		delete.setVisibility(position == mShowPosition ? View.VISIBLE : View.GONE);
		String num = msgNum(module);
		// An empty count or "0" shows no badge; any other text is shown as given.
		if (!TextUtils.isEmpty(num) && !"0".equals(num)) {
			TextView badge = new TextView(mContext);
			badge.setText(num);
			badge.setTextColor(Color.WHITE);
			badge.setTextSize(11);
			badge.setGravity(Gravity.CENTER);
			badge.setMinWidth(dp(18));
			GradientDrawable bg = new GradientDrawable();
			bg.setColor(Color.RED);
			bg.setCornerRadius(dp(9));
			badge.setBackgroundDrawable(bg);
			cell.addView(badge, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, dp(18),
					Gravity.TOP | Gravity.RIGHT));
		}
		return cell;
	}
}
