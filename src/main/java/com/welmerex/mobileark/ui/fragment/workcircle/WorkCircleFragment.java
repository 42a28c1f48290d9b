/*
 * Shows the work-circle screen as a tab row over a ViewPager, with two fixed tabs for new and hot
 * circles followed by one tab per followed circle. Once the view exists, it sets up the views and
 * an add-menu popup, asks MAWorkGroupManager for followed and recommended circles, and installs a
 * pager adapter whose page count is the followed list size plus two. The success handler replaces
 * both lists, tells the adapter the data changed and appends one tab per followed circle.
 * Listeners keep the tabs and pager in step through selectPesition. The list-editing activity
 * sends back an edited list, and onActivityResult then rebuilds every tab. circleSelectList is
 * static, so every instance of the fragment shares it.
 */
package com.welmerex.mobileark.ui.fragment.workcircle;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.design.widget.TabLayout;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.PopupWindow;

import com.welmerex.mobileark.ui.activity.workcircle.CircleFollowActivity;
import com.welmerex.mobileark.ui.activity.workcircle.CircleSearchAllActivity;
import com.welmerex.mobileark.ui.activity.workcircle.CircleSelectListActivity;
import com.welmerex.mobileark.ui.activity.workcircle.NewCircleActivity;
import com.welmerex.mobileark.ui.activity.workcircle.SelectWorkCirleTypeActivity;
import com.welmerex.mobileark.ui.fragment.BaseFragment;
import com.welmerex.mobileark.ui.widget.ChoicePopupWindow;
import com.welmerex.mos.workgroup.MAWorkGroupManager;
import com.welmerex.mos.workgroup.model.WorkGroupinfo;
import com.welmerex.mos.workgroup.response.GetGroupMyfollowAndRecommendResponse;
import com.gzcentaline.mobileark.R;

import java.util.ArrayList;

public class WorkCircleFragment extends BaseFragment
        implements View.OnClickListener {

    private ViewPager circleVP;
    private TabLayout circleTL;
    private ChoicePopupWindow addPopWindow;
    private ImageView circleSelectIV;
    private final String TAG = WorkCircleFragment.class.getSimpleName();

    /**
     * Request code passed to startActivityForResult for CircleSelectListActivity and matched again
     * in onActivityResult.
     */
    private final int REQUEST_EDIT_CIRCLE_TAB = 1;

    /**
     * Index of the selected tab, counting the two fixed tabs, so 2 is the first followed circle;
     * tab selection and activity results both set it.
     */
    private int selectPesition;

    /**
     * Extra keys shared with the launched activities, which read the lists and position under
     * these names and return them under the same names.
     */
    public static final String CIRCLE_TAB_SELECT_POSITION = "circle_tab_select_position";
    public static final String CIRCLE_TAB_LIST = "circle_tab_select_list";
    public static final String CIRCLE_TAB_RECOMMEND_LIST = "circle_tab_recommend_list";

    /**
     * Replaced as a whole by the success handler and by onActivityResult; pager positions from 2
     * upward read it at index position - 2.
     */
    public static ArrayList<WorkGroupinfo> circleSelectList = new ArrayList<WorkGroupinfo>();
    /**
     * The fragment only forwards this to the follow and select-list activities and never shows it
     * itself.
     */
    private ArrayList<WorkGroupinfo> circleRecommendList = new ArrayList<>();

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.mobark_fragment_workcircle,
                container, false);
        return view;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // initView must run first, because initData sets the adapter on circleVP and initEvent
        // attaches listeners to addPopWindow and the image views.
        initView(view);
        initData();
        initEvent();
    }

    public void initView(View v) {
        circleVP = (ViewPager) v.findViewById(R.id.circle_viewpager);
        circleTL = (TabLayout) v.findViewById(R.id.circle_tabLayout);
        circleSelectIV = (ImageView) v.findViewById(R.id.circle_select_imageview);

        // Sets up the base fragment's title bar; mobark_img_second becomes the add button that
        // opens addPopWindow in onClick.
        showRightBtnLayout();
        setTitle(getString(R.string.work_circle_fragment_title));
        mobark_img_second.setImageResource(R.drawable.mobark_navbar_add);

        final int[] itemTextIds = {R.string.work_circle_pop_add_circle,
                R.string.work_circle_pop_create_circle, R.string.work_circle_pop_add_follow};
        final int[] itemIconIds = {R.drawable.mobark_popwindow_item_add_circle,
                R.drawable.mobark_popwindow_item_create_circle, R.drawable.mobark_popwindow_item_add_follow};

        // Builds a three-entry popup in which each entry starts an activity; the cancel entry is
        // hidden.
        addPopWindow = new ChoicePopupWindow.Builder(getActivity()).
                addItem(getString(R.string.work_circle_pop_add_circle),
                        getResources().getDrawable(R.drawable.mobark_popwindow_item_add_circle),
                        new ChoicePopupWindow.Builder.OnItemClickListener() {
                            @Override
                            public void onItemClick(View v) {
                                // 新建
                                SelectWorkCirleTypeActivity.actionStart(getActivity(), 0,0);
                            }
                        }).addItem(getString(R.string.work_circle_pop_create_circle),
                                getResources().getDrawable(R.drawable.mobark_popwindow_item_create_circle),
                                new ChoicePopupWindow.Builder.OnItemClickListener() {
                                    @Override
                                    public void onItemClick(View v) {
                                        Intent intent = new Intent(getActivity(), NewCircleActivity.class);
                                        startActivity(intent);
                                    }
                                })
                .addItem(getString(R.string.work_circle_pop_add_follow),
                        getResources().getDrawable(R.drawable.mobark_popwindow_item_add_follow),
                        new ChoicePopupWindow.Builder.OnItemClickListener() {
                            @Override
                            public void onItemClick(View v) {
                                Intent intent = new Intent(getActivity(), CircleFollowActivity.class);
                                // The follow screen gets the current followed and recommended
                                // lists as extras, so it sees whatever the latest response or edit
                                // left in them.
                                intent.putExtra(CIRCLE_TAB_LIST, circleSelectList);
                                intent.putExtra(CIRCLE_TAB_RECOMMEND_LIST, circleRecommendList);
                                startActivity(intent);
                            }
                        }).showCancel(false).create(4);
    }

    public void initData() {
        // The manager is initialised with the application context before the network request.
        MAWorkGroupManager.getInstance().initFromLogin(mActivity.getApplicationContext());
        // The result arrives later, on requestSuccessHandler or requestErrorHandler, not as a
        // return value.
        MAWorkGroupManager.getMyFollowAndRecommendGroupfromnet(requestSuccessHandler,requestErrorHandler,16,0);

        // The fixed tabs go in before any followed tab, so tab index and pager position stay
        // equal.
        initNewAndHotTab();

        // Maps pager positions to pages: 0 is new, 1 is hot, and n ≥ 2 is circleSelectList.get(n -
        // 2); with three followed circles the count is 5 and position 4 shows the third circle.
        FragmentPagerAdapter adapter = new FragmentPagerAdapter(getChildFragmentManager()) {
            @Override
            public Fragment getItem(int position) {
                Log.e(TAG,"position"+position);
                return position == 0 ? CircleListFragment.newInstance(0,new WorkGroupinfo()) : position == 1 ? CircleListFragment.newInstance(1,new WorkGroupinfo()) : CircleListFragment.newInstance(position,circleSelectList.get(position - 2));
            }


            @Override
            public int getCount() {
                return circleSelectList.size() + 2;
            }

            @Override
            public Object instantiateItem(ViewGroup container, int position) {
                // FragmentPagerAdapter reuses a fragment it already made for a position and skips
                // getItem, so refreshData pushes in the circle now at that index after the list
                // changes.
                CircleListFragment fragment = (CircleListFragment) super.instantiateItem(container, position);
                if (position > 1) {
                    fragment.refreshData(circleSelectList.get(position - 2));
                }
                return fragment;
            }
        };


        circleVP.setAdapter(adapter);
    }

    /**
     * 获取到数据并初始化adapter的handler
     */
    private Handler requestSuccessHandler = new Handler() {
        public void handleMessage(Message msg) {
            super.handleMessage(msg);

            // A message without a response object leaves the lists, the pager and the tabs as they
            // are.
            if (msg.obj != null) {
                circleSelectList = (ArrayList<WorkGroupinfo>) ((GetGroupMyfollowAndRecommendResponse) msg.obj).getMyfollowWorkGroupinfos();
                circleRecommendList = (ArrayList<WorkGroupinfo>) ((GetGroupMyfollowAndRecommendResponse) msg.obj).getRecommendWorkGroupinfos();
                // The pager count grows before the tabs are added, so each new tab has a page
                // behind it.
                circleVP.getAdapter().notifyDataSetChanged();
                for (WorkGroupinfo tab : circleSelectList) {
                    TabLayout.Tab tab1 = circleTL.newTab().setText(tab.name);
                    circleTL.addTab(tab1);
                }
            }
        }
    };

    private Handler requestErrorHandler = new Handler() {
        public void handleMessage(Message msg) {
            super.handleMessage(msg);

        }
    };





    public void initEvent() {
        // Scroll events are passed to the tab strip only while the pager position differs from the
        // tab last chosen in onTabSelected.
        circleVP.setOnPageChangeListener(new TabLayout.TabLayoutOnPageChangeListener(circleTL) {

            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
                if (position != selectPesition) {
                    super.onPageScrolled(position, positionOffset, positionOffsetPixels);
                }
            }
        });

        // A tab tap records its index and jumps the pager there without a smooth scroll.
        circleTL.setOnTabSelectedListener(new TabLayout.ViewPagerOnTabSelectedListener(circleVP) {
            @Override
            public void onTabSelected(TabLayout.Tab tab) {
                selectPesition = tab.getPosition();
                circleVP.setCurrentItem(tab.getPosition(), false);
            }
        });

        // Resets the window alpha to full when the popup closes, undoing the 0.5 set in onClick.
        addPopWindow.setOnDismissListener(new PopupWindow.OnDismissListener() {

            @Override
            public void onDismiss() {
                backgroundAlpha(1f);
            }
        });

        circleSelectIV.setOnClickListener(this);
        mobark_img_second.setOnClickListener(this);
        mobark_img_first.setOnClickListener(this);
    }

    /**
     * Rebuilds the tab row from the current list: clear the tabs, update the pager count, add the
     * fixed tabs, add one tab per followed circle, then select the given index. The index must be
     * below circleSelectList.size() + 2, because getTabAt returns null for any other value.
     */
    public void RefreshCircleTab(int tab) {
        circleTL.removeAllTabs();
        circleVP.getAdapter().notifyDataSetChanged();
        initNewAndHotTab();

        for (WorkGroupinfo tab1 : circleSelectList) {
            TabLayout.Tab tab2 = circleTL.newTab().setText(tab1.name);
            circleTL.addTab(tab2);
        }

        // Selecting the tab fires onTabSelected, which updates selectPesition and moves the pager.
        circleTL.getTabAt(tab).select();

    }

    public void initNewAndHotTab() {
        circleTL.addTab((circleTL.newTab().setText(getString(R.string.work_circle_tab_new))));
        circleTL.addTab((circleTL.newTab().setText(getString(R.string.work_circle_tab_hot))));
    }

    @Override
    public void onClick(View v) {
        Intent intent;
        switch (v.getId()) {
            case R.id.mobark_img_first:
                Intent intentSearch = new Intent(getActivity(), CircleSearchAllActivity.class);
                startActivity(intentSearch);
                break;
            case R.id.mobark_img_second:
                addPopWindow.showAsDropDown(v);
                // Dims the window to half opacity while the popup is open; the dismiss listener
                // restores it.
                backgroundAlpha(0.5f);
                break;
            case R.id.circle_select_imageview:
                intent = new Intent(getActivity(), CircleSelectListActivity.class);
                // The select-list activity gets both lists and the current tab; its result comes
                // back to onActivityResult under REQUEST_EDIT_CIRCLE_TAB.
                intent.putExtra(WorkCircleFragment.CIRCLE_TAB_LIST, circleSelectList);
                intent.putExtra(WorkCircleFragment.CIRCLE_TAB_RECOMMEND_LIST, circleRecommendList);
                intent.putExtra(CIRCLE_TAB_SELECT_POSITION, selectPesition);
                startActivityForResult(intent, REQUEST_EDIT_CIRCLE_TAB);
                break;
            default:
                break;
        }
    }

    @Override
    public void initHandler(Message msg) {

    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        switch (requestCode) {
            case REQUEST_EDIT_CIRCLE_TAB:
                if (resultCode == Activity.RESULT_OK) {
                    if (data != null) {
                        // The list and position are replaced only when the list extra is present;
                        // a missing position extra defaults to 0, which is the new tab.
                        if (data.getSerializableExtra(CIRCLE_TAB_LIST) != null) {
                            circleSelectList =
                                    (ArrayList<WorkGroupinfo>) data.getSerializableExtra(CIRCLE_TAB_LIST);
                            selectPesition = data.getIntExtra(WorkCircleFragment.CIRCLE_TAB_SELECT_POSITION, 0);
                            RefreshCircleTab(selectPesition);
                        }
                    }
                } else if (resultCode == 3) {
                    if (selectPesition != data.getIntExtra(CIRCLE_TAB_SELECT_POSITION, 0)) {
                        selectPesition = data.getIntExtra(CIRCLE_TAB_SELECT_POSITION, 0);
                        circleTL.getTabAt(selectPesition).select();
                    }
                }
                break;
            default:
                break;
        }
        // The base class is called last, so it also receives every result.
        super.onActivityResult(requestCode, resultCode, data);
    }


    /**
     * Sets the activity window's alpha and the dim-behind flag; callers pass 0.5 to dim and 1 to
     * restore.
     */
    public void backgroundAlpha(float bgAlpha) {
        WindowManager.LayoutParams lp = getActivity().getWindow().getAttributes();
        lp.alpha = bgAlpha;
        getActivity().getWindow().addFlags(WindowManager.LayoutParams.FLAG_DIM_BEHIND);
        getActivity().getWindow().setAttributes(lp);
    }

}
