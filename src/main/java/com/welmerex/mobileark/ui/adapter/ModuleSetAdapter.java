/*
 * Shows a grid of modules grouped under sticky headers and lets the user tap modules to select or
 * deselect them, up to maxModuleNum at a time, then writes the changes to ExmobiDB. setModules
 * seeds both original and result with the current selection. addAppsData supplies the header
 * groups, and addModules fills the flat cell list. getView highlights a cell when result holds a
 * module with the same name, appid and app type, and taps edit result. updateResult compares
 * result with original, deleting and inserting modules for the current account and ecid.
 */
package com.welmerex.mobileark.ui.adapter;

import android.content.Context;
import android.database.DataSetObservable;
import android.database.DataSetObserver;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;
import android.widget.Toast;

import com.welmerex.exmobi.ExmobiDB;
import com.welmerex.exmobi.Module;
import com.welmerex.mobileark.model.Global;
import com.welmerex.mobileark.model.OaSetInfo;
import com.welmerex.mobileark.model.PersonInfo;
import com.welmerex.mobileark.net.obj.AppDataInfo;
import com.welmerex.mobileark.ui.widget.StickyGridHeadersBaseAdapter;
import com.welmerex.util.ActivityUtil;
import com.welmerex.util.Utils;
import com.gzcentaline.mobileark.R;

import java.util.ArrayList;

import org.apache.commons.lang.StringUtils;

public class ModuleSetAdapter implements StickyGridHeadersBaseAdapter {
    /**
     * Maximum number of title characters kept when the truncation utility fails, e.g. "ABCDEFGHI"
     * becomes "ABCDEF".
     */
    private static final int TXT_LENGTH = 6;
    /**
     * Backs register, unregister and notifyDataSetChanged; none of the data setters call
     * notifyChanged, so the owner must call notifyDataSetChanged after changing data.
     */
    private final DataSetObservable mDataSetObservable = new DataSetObservable();
    private Context context;
    /**
     * Header groups; getNumHeaders, getCountForHeader and getHeaderView read only this list, while
     * cells come from exmobiModules.
     */
    private ArrayList<AppDataInfo> exmobiModuleApps = new ArrayList<AppDataInfo>();
    private ArrayList<Module> exmobiModules = new ArrayList<Module>();
    /**
     * Snapshot of the selection taken in setModules; updateResult diffs result against it and
     * never refreshes it, so a second call repeats the same deletes and inserts.
     */
    private ArrayList<Module> original = new ArrayList<Module>();
    /**
     * Working selection edited by taps; its size is what the maxModuleNum limit is checked
     * against.
     */
    private ArrayList<Module> result = new ArrayList<Module>();
    /**
     * Default of 8 is always overwritten by the constructor.
     */
    private int maxModuleNum = 8;

    public ModuleSetAdapter(Context context, int maxModuleNum) {
        super();
        this.context = context;
        this.maxModuleNum = maxModuleNum;
    }

    /**
     * Appends rather than replaces, so calling twice duplicates entries in both lists; null is
     * ignored.
     */
    public void setModules(ArrayList<Module> module) {
        if (module != null) {
            original.addAll(module);
            result.addAll(module);
        }
    }

    /**
     * @Title: addAppsData
     * @Description: 替换分组数据
     * @param apps 分组数据
     */
    public void addAppsData(ArrayList<AppDataInfo> apps) {
        // Clearing first makes this a replacement; a null list throws NullPointerException from
        // addAll after the old groups are already gone.
        exmobiModuleApps.clear();
        exmobiModuleApps.addAll(apps);
    }

    /**
     * @Title: getData
     * @Description: 返回数据集
     * @return ArrayList<Module> 返回类型
     */
    public ArrayList<Module> getData() {
        // Returns the live list, so caller edits change what the grid shows.
        return exmobiModules;
    }

    /**
     * 追加数据集
     * @param ms 新数据
     */
    public void addModules(ArrayList<Module> ms) {
        exmobiModules.addAll(ms);
    }

    /**
     * @see android.widget.ListAdapter#areAllItemsEnabled()
     */
    @Override
    public boolean areAllItemsEnabled() {
        // Every cell reports itself disabled; selection is handled by the click listener set on
        // each cell view in getView.
        return false;
    }

    /**
     * @see android.widget.ListAdapter#isEnabled(int)
     */
    @Override
    public boolean isEnabled(int position) {
        return false;
    }

    /**
     * @see android.widget.Adapter#registerDataSetObserver(android.database.DataSetObserver)
     */
    @Override
    public void registerDataSetObserver(DataSetObserver observer) {
        mDataSetObservable.registerObserver(observer);
    }

    /**
     * @see android.widget.Adapter#unregisterDataSetObserver(android.database.DataSetObserver)
     */
    @Override
    public void unregisterDataSetObserver(DataSetObserver observer) {
        mDataSetObservable.unregisterObserver(observer);
    }

    /**
     * notifyDataSetChanged
     */
    public void notifyDataSetChanged() {
        mDataSetObservable.notifyChanged();
    }

    /**
     * @see android.widget.Adapter#getCount()
     */
    @Override
    public int getCount() {
        return exmobiModules.size();
    }

    /**
     * @see android.widget.Adapter#getItem(int)
     */
    @Override
    public Object getItem(int position) {
        Module module = exmobiModules.get(position);
        return module;
    }

    /**
     * @see android.widget.Adapter#getItemId(int)
     */
    @Override
    public long getItemId(int position) {
        // All ids are 0, consistent with hasStableIds returning false.
        return 0;
    }

    /**
     * @see android.widget.Adapter#hasStableIds()
     */
    @Override
    public boolean hasStableIds() {
        return false;
    }

    /**
     * @see android.widget.Adapter#getView(int, android.view.View, android.view.ViewGroup)
     */
    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        // A new view is inflated on every call and convertView is ignored, so each cell gets a
        // fresh title and listener bound to its own module.
        LayoutInflater li = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        View view;
        if (ActivityUtil.isPad(context)) {
            view = li.inflate(R.layout.mobark_pad_item_moduel_normal, null);
        } else {
            view = li.inflate(R.layout.mobark_item_moduel_normal, null);
        }
        final TextView title = (TextView) view.findViewById(R.id.title);
        final Module module = exmobiModules.get(position);
        final String modulename = module.getModulename();
        final String appid = module.getAppid();
        // Highlights the cell when any selected module matches on name, appid and app type;
        // refreshView also sets the module's selected flag so later taps deselect it.
        if (result != null) {
            for (Module m : result) {
                if (m.getModulename().equals(modulename) && m.getAppid().equals(appid) && m.getAppType().equals(module.getAppType())) {
                    refreshView(title, module);
                    break;
                } else {
                    continue;
                }
            }
        }

        // Nothing is set for an empty or null name; otherwise the utility's result is used,
        // falling back to a plain cut at TXT_LENGTH if it throws.
        if (StringUtils.isNotEmpty(modulename)) {
            try {
                String subTextString = Utils.subTextString(modulename, TXT_LENGTH);
                title.setText(subTextString);
            } catch (Exception e) {
                if (modulename.length() > TXT_LENGTH) {
                    title.setText(modulename.substring(0, TXT_LENGTH));
                } else {
                    title.setText(modulename);
                }
            }
        }

        view.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // A selected module is restored to normal styling and its matching entry is
                // removed from result; deselecting is never limited.
                if (module.isSelected()) {
                    if (ActivityUtil.isPad(context)) {
                        title.setBackgroundResource(R.drawable.pad_mplus_work_gz);
                    } else {
                        title.setBackgroundResource(R.drawable.mobark_work_gz);
                    }
                    title.setTextColor(context.getResources().getColor(R.color.m_footer_font_color));
                    module.setSelected(false);
                    reduceResult(module);
                } else {
                    // With maxModuleNum 8 and eight modules already in result, a ninth tap only
                    // shows a toast and leaves styling and state unchanged.
                    if (result.size() >= maxModuleNum) {
                        Toast.makeText(context, String.format(context.getString(R.string.app_module_count), maxModuleNum), Toast.LENGTH_SHORT)
                                .show();
                        return;
                    } else {
                        if (ActivityUtil.isPad(context)) {
                            title.setBackgroundResource(R.drawable.pad_mplus_work_gz_on);
                        } else {
                            title.setBackgroundResource(R.drawable.mobark_work_gz_on);
                        }
                        title.setTextColor(context.getResources().getColor(R.color.m_changestyle_font_color));
                        module.setSelected(true);
                        // Records the grid position as a string on the module before adding it.
                        module.setmIndex(String.valueOf(position));
                        addResult(module);
                    }
                }
            }
        });
        return view;
    }

    /**
     * Applies the selected background and text colour for pad or phone and marks the module
     * selected, matching the styling a tap applies.
     */
    private void refreshView(TextView title, Module module) {
        if (ActivityUtil.isPad(context)) {
            title.setBackgroundResource(R.drawable.pad_mplus_work_gz_on);
        } else {
            title.setBackgroundResource(R.drawable.mobark_work_gz_on);
        }
        title.setTextColor(context.getResources().getColor(R.color.m_changestyle_font_color));
        module.setSelected(true);
    }

    /**
     * @see android.widget.Adapter#getItemViewType(int)
     */
    @Override
    public int getItemViewType(int position) {
        return 0;
    }

    /**
     * @see android.widget.Adapter#getViewTypeCount()
     */
    @Override
    public int getViewTypeCount() {
        return 1;
    }

    /**
     * @see android.widget.Adapter#isEmpty()
     */
    @Override
    public boolean isEmpty() {
        // Reports non-empty even when getCount is 0.
        return false;
    }

    /**
     * getCountForHeader
     * @param header index of header
     * @return count
     */
    @Override
    public int getCountForHeader(int header) {
        // Throws IndexOutOfBoundsException if header is not below the number of groups.
        return exmobiModuleApps.get(header).getModluesCount();
    }

    /**
     * getNumHeaders
     * @return count
     */
    @Override
    public int getNumHeaders() {
        return exmobiModuleApps.size();
    }

    /**
     * getHeaderView header view
     * @param position index
     * @param convertView old view
     * @param parent parent
     * @return view
     */
    @Override
    public View getHeaderView(int position, View convertView, ViewGroup parent) {
        // Unlike getView, header views are reused when convertView is supplied.
        if (convertView == null) {
            LayoutInflater li = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            if (ActivityUtil.isPad(context)) {
                convertView = li.inflate(R.layout.mobark_pad_item_moduel_group, null);
            } else {
                convertView = li.inflate(R.layout.mobark_item_moduel_group, null);
            }
        }

        // Every header gets a fixed width of 400 and a height from ActivityUtil.dip2px of 30,
        // replacing any layout params it had.
        int mobileWidth = 400;
        int headerHeight = ActivityUtil.dip2px(context, 30);
        android.view.ViewGroup.LayoutParams params = new android.view.ViewGroup.LayoutParams(mobileWidth, headerHeight);
        convertView.setLayoutParams(params);
        TextView titleView = (TextView) convertView.findViewById(R.id.title);
        AppDataInfo appDataInfo = exmobiModuleApps.get(position);
        titleView.setText(appDataInfo.name_);
        return convertView;
    }

    /**
     * Matches by module name, appid and app type. If nothing matches, temp stays null
     * and remove(null) leaves the list unchanged, provided it holds no null entries.
     */
    private void reduceResult(Module module) {
        Module temp = null;
        // Only the first matching entry is removed.
        for (Module m : result) {
            if (m.getModulename().equals(module.getModulename()) && m.getAppid().equals(module.getAppid())
                    && m.getAppType().equals(module.getAppType())) {
                temp = m;
                break;
            }
        }
        result.remove(temp);
    }

    /**
     * Adds only when no entry matches on name, appid and app type, so re-selecting a module
     * already in result changes nothing.
     */
    private void addResult(Module module) {
        boolean isExist = false;
        for (Module m : result) {
            if (m.getModulename().equals(module.getModulename()) && m.getAppid().equals(module.getAppid())
                    && m.getAppType().equals(module.getAppType())) {
                isExist = true;
                break;
            }
        }
        if (!isExist) {
            result.add(module);
        }
    }

    /**
     * @Title: updateResult
     * @Description: 将选择结果同步到数据库
     */
    public void updateResult() {
        // Deletes modules that were in original but are no longer in result; contains compares
        // with equals, not with the name, appid and type match used by the tap handlers.
        for (Module module : original) {
            if (!result.contains(module)) {
                // Account and ecid are read from Global for each module being deleted.
                PersonInfo personInfo = Global.getInstance().getPersonInfo();
                OaSetInfo settinfo = Global.getInstance().getSettinfo();
                ExmobiDB.getInstance().deleteModule(personInfo.getAccount(), settinfo.getEcid(), module);
            }
        }
        // Inserts run after all deletes and cover modules in result that were not in original.
        for (Module module : result) {
            if (!original.contains(module)) {
                PersonInfo personInfo = Global.getInstance().getPersonInfo();
                OaSetInfo settinfo = Global.getInstance().getSettinfo();
                ExmobiDB.getInstance().insertModule(personInfo.getAccount(), settinfo.getEcid(), module, true);
            }
        }
    }
}
