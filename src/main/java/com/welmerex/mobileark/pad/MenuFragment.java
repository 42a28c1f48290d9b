/*
 * Builds the tab column in code: a vertical LinearLayout with one 72dp FrameLayout per tab, each
 * holding a centered white title and an 8dp red dot in its top right corner. Tab views and dots
 * are kept in maps keyed by menu id, so markSelected and showFlags restyle them by id. selectedId
 * and the two flag booleans are fields, so they are applied again each time the view is built.
 * Taps and selectTab both go through select, which stores the id, restyles the tabs, then tells
 * the listener.
 */
package com.welmerex.mobileark.pad;

import android.content.Context;
import android.graphics.Color;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.gzcentaline.mobileark.R;
import com.welmerex.mobileark.menu.Menu;
import com.welmerex.mobileark.menu.MenuUtil;

import java.util.ArrayList;
import java.util.HashMap;

/**
 * The tab column of the pad main screen: one entry per menu that is in the footer, plus the
 * user info entry. Selecting an entry marks it and tells the activity (MenuOnItemClickListener).
 */
public class MenuFragment extends Fragment {

	/**
	 * Implemented by the host activity. onAttach keeps it only when the context implements this
	 * interface; without one, taps still mark the tab but nothing is told.
	 */
	public interface MenuOnItemClickListener {
		void selectItem(Menu menu);
	}

	private static final String MENU_MESSAGE = "message";
	private static final String MENU_MORE = "userinfo";

	private MenuOnItemClickListener listener;
	private final ArrayList<Menu> menus = new ArrayList<Menu>();
	/**
	 * Keyed by menu id, so two menus with the same id leave only the later view in the map to be
	 * restyled.
	 */
	private final HashMap<String, View> items = new HashMap<String, View>();
	private final HashMap<String, View> flags = new HashMap<String, View>();
	private String selectedId;
	/**
	 * Marks set before the view exists are kept here and shown by showFlags when the view is
	 * built.
	 */
	private boolean imFlag, moreFlag;

	@Override
	public void onAttach(Context context) {
		super.onAttach(context);
		if (context instanceof MenuOnItemClickListener) {
			listener = (MenuOnItemClickListener) context;
		}
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		Context ctx = inflater.getContext();
		LinearLayout root = new LinearLayout(ctx);
		root.setOrientation(LinearLayout.VERTICAL);
		root.setBackgroundColor(getResources().getColor(R.color.m_changestyle_pad_tabback));
		menus.clear();
		for (Menu menu : MenuUtil.getMenus(ctx)) {
			// Only menus whose isIn() is true get a tab, in the order MenuUtil returns them.
			if (menu.isIn()) {
				menus.add(menu);
			}
		}
		// The user info tab always comes last; if the local menu is missing there is no such tab,
		// and setMoreFlag has no dot to show.
		Menu more = MenuUtil.getLocalMenuById(ctx, MENU_MORE);
		if (more != null) {
			menus.add(more);
		}
		// 72dp converted to pixels, for example 144 px at density 2.0.
		int height = (int) (72 * getResources().getDisplayMetrics().density);
		for (final Menu menu : menus) {
			FrameLayout item = new FrameLayout(ctx);
			TextView text = new TextView(ctx);
			text.setText(menu.getTitle());
			text.setTextColor(Color.WHITE);
			text.setGravity(Gravity.CENTER);
			item.addView(text, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
					ViewGroup.LayoutParams.MATCH_PARENT));
			View flag = new View(ctx);
			flag.setBackgroundColor(Color.RED);
			int dot = (int) (8 * getResources().getDisplayMetrics().density);
			item.addView(flag, new FrameLayout.LayoutParams(dot, dot, Gravity.TOP | Gravity.RIGHT));
			item.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					select(menu);
				}
			});
			root.addView(item, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, height));
			items.put(menu.getId(), item);
			flags.put(menu.getId(), flag);
		}
		// the activity opens on the first tab until one is chosen
		if (selectedId == null && !menus.isEmpty()) {
			selectedId = menus.get(0).getId();
		}
		showFlags();
		markSelected();
		return root;
	}

	private void select(Menu menu) {
		selectedId = menu.getId();
		markSelected();
		if (listener != null) {
			listener.selectItem(menu);
		}
	}

	private void markSelected() {
		for (String id : items.keySet()) {
			// The selected tab is drawn at full opacity and the others at 60%.
			items.get(id).setSelected(id.equals(selectedId));
			items.get(id).setAlpha(id.equals(selectedId) ? 1f : 0.6f);
		}
	}

	private void showFlags() {
		for (String id : flags.keySet()) {
			// Only the "message" and "userinfo" tabs can show a dot; every other dot stays hidden.
			boolean show = (MENU_MESSAGE.equals(id) && imFlag) || (MENU_MORE.equals(id) && moreFlag);
			flags.get(id).setVisibility(show ? View.VISIBLE : View.GONE);
		}
	}

	/** Selects the tab with this id, as a tap on it would. */
	public void selectTab(String tabId) {
		for (Menu menu : menus) {
			if (menu.getId().equals(tabId)) {
				select(menu);
				return;
			}
		}
		// An id that matches no tab still becomes the selection and reaches the listener as a bare
		// Menu that holds only the id, so every tab is then dimmed.
		Menu menu = new Menu();
		menu.setId(tabId);
		select(menu);
	}

	/** Shows or hides the unread mark of the message tab. */
	public void setIMFlag(boolean show) {
		imFlag = show;
		showFlags();
	}

	/** Shows or hides the mark of the user info (more) tab. */
	public void setMoreFlag(boolean show) {
		moreFlag = show;
		showFlags();
	}
}
