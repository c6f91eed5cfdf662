/*
 * Shows a two-tab video list, hottest and newest, for one item identified by pid and name. Those
 * values come from intent extras, or from query parameters when the activity is opened through the
 * app's URL scheme. Each tab is a SongVideoFragment that the inner adapter builds from the
 * activity's fields, so parseSchemeIntent must run before the views and adapter are created. The
 * fragments call back through teaminfoRefresh to show a link and header image, and through
 * onScroll so the header slides up with the visible list. A filter popup stores type and degree
 * choices in shared fields, and FilterClickListener passes them to the fragments.
 */
package com.bokecc.dance.activity;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentStatePagerAdapter;
import android.support.v4.util.SparseArrayCompat;
import android.support.v4.view.ViewPager;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.util.SparseArray;
import android.util.TypedValue;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;

import com.bokecc.basic.rpc.ApiClient;
import com.bokecc.basic.utils.ActivityNavigator;
import com.bokecc.basic.utils.IntentUtils;
import com.bokecc.basic.utils.ImageLoader;
import com.bokecc.basic.utils.ImageUrlUtils;
import com.bokecc.basic.utils.ScreenUtils2;
import com.bokecc.dance.sdk.ScreenUtils;
import com.bokecc.basic.utils.TimeUtils2;
import com.bokecc.dance.app.BaseActivity;
import com.bokecc.dance.app.GlobalApplication;
import com.bokecc.dance.fragment.SongVideoFragment;
import com.bokecc.dance.models.TalentVideoinfo;
import com.bokecc.dance.report.PageReport;
import com.bokecc.dance.views.CustomViewPager;
import com.bokecc.dance.views.PagerSlidingTabStrip;
import com.bokecc.dance.views.ScrollTabHolder;
import com.bokecc.dance.views.ScrollTabHolderFragment;
import com.nineoldandroids.view.ViewHelper;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

public class SongVideoActivity extends BaseActivity implements ViewPager.OnPageChangeListener, SongVideoFragment.TeamInfoListener, ScrollTabHolder {
    private Context appContext;
    /**
     * Cleared the first time teaminfoRefresh gets a picture, so the automatic jump to the second
     * tab happens at most once.
     */
    private boolean firstLoad = true;

    private CustomViewPager viewPager;

    private MyPagerAdapter pagerAdapter;
    private PagerSlidingTabStrip tabStrip;

    private PopupWindow //滤镜框
    filterPopup;
    private View popupView;
    private LinearLayout filterLayout;
    private View filterLine;
    private TextView filterText;
    private ImageView filterIcon;

    private DisplayMetrics dm;

    private TextView backText;

    private TextView titleText;

    private ImageView backIcon;

    private TextView finishText;

    private String name;
    private String pid;
    private String type;
    /**
     * Set by the popup's radio groups: type 0 for the all button, 1 teach, 2 act; degree 0 all up
     * to 3 hard. FilterClickListener reads both.
     */
    private int typeIndex = 0;
    private int degreeIndex = 0;
    /**
     * Stays -1 when the extra is absent; each fragment gets it unchanged as its fromkey argument.
     */
    private int fromKey = -1;
    private String flag;
    private String tagKey;

    private ArrayList<String> sortTitles;

    private Boolean banner;
    private String module;
    private int tabStripHeight;
    private int headerHeight;
    private int headerHeightLimit;
    /**
     * Computed in onCreate as tabStripHeight minus headerHeight, a negative translation that is
     * the furthest the header may move up while leaving the tab strip in view; e.g. a 200px header
     * and 45px strip give -155.
     */
    private int scrollLimit;
    private View profileHeader;
    /**
     * Set only once teaminfoRefresh sees a picture; until then onScroll never moves the header.
     */
    private boolean hasPic = false;

    private ImageView headerImage;

    /**
     * Holds the last non-empty link from teaminfoRefresh; the link text is hidden when there is
     * none.
     */
    private String activeUrl;
    private TextView activeUrlText;
    private boolean fromNotification;
    private String jobId;

    /**
     * Replaced by the scheme URI's type parameter, which becomes null if the URI has none;
     * onBackPressed reopens the main screen for a scheme launch only when this is "0".
     */
    private String typeParam = "0";

    /**
     * True only for an ACTION_VIEW scheme intent whose URI carries a non-empty pid.
     */
    private boolean fromScheme = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(com.bokecc.dance.R.layout.activity_song_video);
        fromNotification = getIntent().getBooleanExtra("notification", false);
        jobId=getIntent().getStringExtra("job_id");
        type = getIntent().getStringExtra("type");
        name = getIntent().getStringExtra("name");
        pid = getIntent().getStringExtra("pid");
        flag = getIntent().getStringExtra("flag");
        tagKey = getIntent().getStringExtra("tagkey");
        banner = getIntent().getBooleanExtra("banner", false);
        module = getIntent().getStringExtra("module");
        fromKey = getIntent().getIntExtra("fromkey", -1);
        // A notification launch forces banner on, which every fragment receives as its banner
        // argument, and reports the click.
        if (fromNotification) {
            banner = true;
            reportPushNotification();
        }
        // Must follow the extras, since a scheme URI overrides pid, name, type and flag, and must
        // precede initTitleBar and initViews, which read them.
        parseSchemeIntent();
        appContext = getApplicationContext();
        initTitleBar();
        initSortTitles();
        initViews();

        headerHeight = getResources().getDimensionPixelSize(com.bokecc.dance.R.dimen.songvideo_header_height1);
        headerHeightLimit = getResources().getDimensionPixelSize(com.bokecc.dance.R.dimen.songvideo_header_height1);
        tabStripHeight = getResources().getDimensionPixelSize(com.bokecc.dance.R.dimen.teamvideo_PagerSlidingTabStrip_height1);
        // Example: header 200px and strip 45px give -200 + 45 = -155.
        scrollLimit = -headerHeight + tabStripHeight;
    }

    /**
     * Notifies the global push callback if one is registered, then sends a notification record
     * carrying the job id and current time, with null as the callback argument, and files a page
     * report.
     */
    private void reportPushNotification() {
        if (GlobalApplication.iPushClickOrDismiss != null) {
            GlobalApplication.iPushClickOrDismiss.onClick();
        }
        String type = getIntent().getStringExtra("EXTRA_WEBVIEW_TYPE");
        Map<String, Object> params = new HashMap<String, Object>();
        params.put("vid", "");
        params.put("tag", "1");
        params.put("type", type);
        params.put("job_id", jobId);
        params.put("time", TimeUtils2.getCurrentTime());
        ApiClient.getInstance().sendRequest(this, ApiClient.getBasicService().addNotification(params), null);
        new PageReport(IntentUtils.getPageName(null, SongVideoActivity.class.getSimpleName()), "推送页", "").report(this);
    }


    private void initTitleBar() {
        backText = (TextView) findViewById(com.evdaro.dance.R.id.tv_back);
        backIcon = (ImageView) findViewById(com.evdaro.dance.R.id.ivback);
        titleText = (TextView) findViewById(com.ixdatia.libijk.R.id.title);
        finishText = (TextView) findViewById(com.evdaro.dance.R.id.tvfinish);

        titleText.setText(name);

        backText.setVisibility(View.VISIBLE);

        // Routing the back text through onBackPressed gives scheme and notification launches the
        // same navigation as the hardware back key.
        backText.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View arg0) {
                onBackPressed();
            }
        });
    }

    /**
     * 初始化控件
     */
    private void initViews() {
        profileHeader = findViewById(com.bokecc.dance.R.id.profileheader);
        headerImage = (ImageView) findViewById(com.bokecc.dance.R.id.song_headerview);

        activeUrlText = (TextView) findViewById(com.bokecc.dance.R.id.tv_active_url);
        activeUrlText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The click does nothing until teaminfoRefresh has stored a non-empty link.
                if (!TextUtils.isEmpty(activeUrl)) {
                    ActivityNavigator.openWebView(
                            mActivity,
                            "活动详情",
                            activeUrl, "");
                }
            }
        });
        tabStrip = (PagerSlidingTabStrip) findViewById(com.bokecc.dance.R.id.tabs);
        tabStrip.setDividerColor(0xffd8d8d8);
        viewPager = (CustomViewPager) findViewById(com.bokecc.dance.R.id.view_pager);
        pagerAdapter = new MyPagerAdapter(getSupportFragmentManager());
        // With this activity as holder, every fragment the adapter creates reports list scrolling
        // to onScroll; it must be set before setAdapter asks for pages.
        pagerAdapter.setScrollTabHolder(this);

        viewPager.setAdapter(pagerAdapter);
        // 4dp converted to pixels with the screen density, e.g. 8px at density 2.
        final int pageMargin = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 4, getResources().getDisplayMetrics());
        viewPager.setPageMargin(pageMargin);
        // A limit of 2 covers both tabs, so neither page's fragment is destroyed while the user
        // switches between them.
        viewPager.setOffscreenPageLimit(2);
        tabStrip.setViewPager(viewPager);
        tabStrip.setOnPageChangeListener(this);// 设置viewpage监查者
        initTabStrip();// 给tabstrip设定属性

        filterLayout = (LinearLayout) findViewById(com.bokecc.dance.R.id.layoutfliter);
        filterLayout.setVisibility(View.GONE);
        filterLine = (View) findViewById(com.bokecc.dance.R.id.line);
        filterIcon = (ImageView) findViewById(com.bokecc.dance.R.id.fliter_icon);
        filterText = (TextView) findViewById(com.bokecc.dance.R.id.filter_text);
        filterLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // filterPopup is built by initFilterPopup below, before any click can arrive;
                // showing it switches the bar to its highlighted style, and the popup's dismiss
                // listener restores the normal style.
                if (!filterPopup.isShowing()) {
                    filterIcon.setImageResource(com.bokecc.dance.R.drawable.angle_white);
                    filterPopup.showAsDropDown(filterLayout, 0, 0);
                    filterLayout.setBackgroundColor(Color.parseColor("#A1A1A1"));
                    filterText.setTextColor(getResources().getColor(com.bokecc.dance.R.color.white));
                    filterLine.setVisibility(View.GONE);
                } else {
                    filterPopup.dismiss();
                }
            }
        });
        initFilterPopup();//初始化滤镜框


        // A scheme launch with a pid sets flag to team, so it also opens on this tab.
        if (!TextUtils.isEmpty(flag) && flag.equals("team")) {
            //flag 为 team 时默认选中第二个tab
            viewPager.setCurrentItem(1);
        }

    }

    /**
     * Each group's change listener turns the checked button into an index, and each button's click
     * listener pushes the indices to the fragments. A click checks the button and fires the group
     * listener before the click listener runs, so the new index is already stored when
     * FilterClickListener reads it.
     */
    private void setupFilterRadios(View popupView) {

        //筛选弹窗中的类型与难度选项
        RadioGroup rgtype = (RadioGroup) popupView.findViewById(com.bokecc.dance.R.id.radioGroup_type);
        RadioGroup rgdegree = (RadioGroup) popupView.findViewById(com.bokecc.dance.R.id.radioGroup_degree);

        final RadioButton btdegree_all = (RadioButton) popupView.findViewById(com.bokecc.dance.R.id.radio_degree_all);
        final RadioButton btdegree_simple = (RadioButton) popupView.findViewById(com.bokecc.dance.R.id.radio_degree_simple);
        final RadioButton btdegree_normal = (RadioButton) popupView.findViewById(com.bokecc.dance.R.id.radio_degree_normal);
        final RadioButton btdegree_hard = (RadioButton) popupView.findViewById(com.bokecc.dance.R.id.radio_degree_hard);

        btdegree_all.setOnClickListener(new FilterClickListener());
        btdegree_simple.setOnClickListener(new FilterClickListener());
        btdegree_normal.setOnClickListener(new FilterClickListener());
        btdegree_hard.setOnClickListener(new FilterClickListener());

        rgdegree.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {

            @Override
            public void onCheckedChanged(RadioGroup group, int checkedId) {
                // An id matching no button leaves degreeIndex unchanged.
                if (checkedId == btdegree_all.getId()) {
                    degreeIndex = 0;
                } else if (checkedId == btdegree_simple.getId()) {
                    degreeIndex = 1;
                } else if (checkedId == btdegree_normal.getId()) {
                    degreeIndex = 2;
                } else if (checkedId == btdegree_hard.getId()) {
                    degreeIndex = 3;
                }
            }
        });

        final RadioButton btype_all = (RadioButton) popupView.findViewById(com.bokecc.dance.R.id.radio_type_all);
        final RadioButton btype_teach = (RadioButton) popupView.findViewById(com.bokecc.dance.R.id.radio_type_teach);
        final RadioButton btype_act = (RadioButton) popupView.findViewById(com.bokecc.dance.R.id.radio_type_act);

        btype_all.setOnClickListener(new FilterClickListener());
        btype_teach.setOnClickListener(new FilterClickListener());
        btype_act.setOnClickListener(new FilterClickListener());

        rgtype.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {

            @Override
            public void onCheckedChanged(RadioGroup group, int checkedId) {
                // As with degree, an unknown id keeps the previous typeIndex.
                if (checkedId == btype_all.getId()) {
                    typeIndex = 0;
                } else if (checkedId == btype_teach.getId()) {
                    typeIndex = 1;
                } else if (checkedId == btype_act.getId()) {
                    typeIndex = 2;
                }
            }
        });
    }

    /**
     * Creates one SongVideoFragment per sort title and records it in two arrays keyed by position:
     * fragmentSparse, which destroyItem clears, and holders, which keeps its entry until getItem
     * replaces it.
     */
    public class MyPagerAdapter extends FragmentStatePagerAdapter {
        /**
         * Left package-visible so FilterClickListener can reach the live fragments by position.
         */
        SparseArray<ScrollTabHolderFragment> fragmentSparse = new SparseArray<ScrollTabHolderFragment>();

        private SparseArrayCompat<ScrollTabHolder> holders;
        private ScrollTabHolder scrollTabHolder;

        public MyPagerAdapter(FragmentManager fm) {
            super(fm);
            // Rebuilds the outer sortTitles list with the same two titles; getCount and
            // getPageTitle read that list.
            initSortTitles();
            holders = new SparseArrayCompat<ScrollTabHolder>();
        }

        public void setScrollTabHolder(ScrollTabHolder scrollTabHolder) {
            this.scrollTabHolder = scrollTabHolder;
        }

        @Override
        public CharSequence getPageTitle(int position) {
            return sortTitles.get(position);
        }

        @Override
        public int getCount() {
            return sortTitles.size();
        }

        @Override
        public Fragment getItem(int position) {
            ScrollTabHolderFragment fragment = (ScrollTabHolderFragment) SongVideoFragment.newInstance();
            Bundle args = new Bundle();
            args.putString("pid", pid);
            args.putString("key", name);
            args.putBoolean("banner", banner);
            args.putString("mtype", type);
            args.putInt("fromkey", fromKey);
            // Position 0 (hottest) gets index 1 and currenttype 1, position 1 (newest) gets index
            // 0 and currenttype 2; any other position would get neither.
            if (position == 0) {
                args.putInt("index", 1);
                args.putInt("currenttype", 1);
            }
            if (position == 1) {
                args.putInt("index", 0);
                args.putInt("currenttype", 2);
            }
            // The int "type" is always 1 and is separate from the string mtype taken from the
            // activity's type.
            args.putInt("type", 1);
            args.putInt("position", position);

            args.putString("tagkey", tagKey);
            args.putString("module", module);

            if (scrollTabHolder != null) {
                fragment.setScrollListener(scrollTabHolder);
            }
            // When a page is recreated, the new fragment overwrites the old holder at the same
            // position.
            holders.put(position, fragment);

            fragment.setArguments(args);

            fragmentSparse.put(position, fragment);
            return fragment;
        }

        @Override
        public void destroyItem(ViewGroup container, int position, Object object) {
            super.destroyItem(container, position, object);
            // Only fragmentSparse forgets the page; holders still points at the destroyed fragment
            // until getItem runs again.
            fragmentSparse.remove(position);
        }

        public SparseArrayCompat<ScrollTabHolder> getScrollTabHolders() {
            return holders;
        }
    }

    /**
     * 根据 header 信息刷新活动链接和头图
     */
    @Override
    public void teaminfoRefresh(TalentVideoinfo.Infos info) {
        // A null info or empty link hides the link but leaves the earlier activeUrl stored.
        if (info != null && !TextUtils.isEmpty(info.active_url)) {
            activeUrl = info.active_url;
            activeUrlText.setVisibility(View.VISIBLE);
        } else {
            activeUrlText.setVisibility(View.GONE);
        }

        // A picture turns on header scrolling through hasPic; without one the image's visibility
        // is left as it was.
        if (info != null && !TextUtils.isEmpty(info.pic)) {
            hasPic = true;
            headerImage.setVisibility(View.VISIBLE);
            if (appContext != null) {
                ImageLoader.loadImage(ImageUrlUtils.getImageUrl(info.pic),
                        headerImage, com.bokecc.dance.R.drawable.defaut_pic, com.bokecc.dance.R.drawable.defaut_pic);
            }
            // On the first picture the pager jumps to the second tab without animation unless
            // already there; later refreshes never switch tabs.
            if (firstLoad) {
                firstLoad = false;
                if (viewPager.getCurrentItem() != 1)
                    viewPager.setCurrentItem(1, false);
            }
        }
    }

    @Override
    public void onPageScrollStateChanged(int arg0) {
    }

    @Override
    public void onPageScrolled(int arg0, float arg1, int arg2) {
    }

    /**
     * Tells the newly selected tab how much of the header is still showing, its height plus its
     * negative translation, so the list can line up with it; e.g. a 300px header moved by -100
     * gives 200.
     */
    @Override
    public void onPageSelected(int position) {
        if (pagerAdapter != null && profileHeader != null) {
            ScrollTabHolder currentHolder = pagerAdapter.getScrollTabHolders().valueAt(position);
            if (currentHolder != null) {
                currentHolder.adjustScroll((int) (profileHeader.getHeight() + ViewHelper.getTranslationY(profileHeader)));
            }
        }
    }

    @Override
    public void adjustScroll(int scrollHeight) {
    }

    @Override
    public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount,
                         int pagePosition) {
        // Only the visible page may move the header, so scroll reports from the offscreen tab are
        // ignored.
        if (viewPager.getCurrentItem() == pagePosition) {
            int scrollY = getScrollY(view);
            if (hasPic) {
                // The header follows the list up by scrollY but stops at scrollLimit; with limit
                // -155, scrollY 50 gives -50 and scrollY 300 gives -155.
                ViewHelper.setTranslationY(profileHeader, Math.max(-scrollY, scrollLimit));
            }
        }
    }

    @Override
    public void onHeaderScroll(boolean isVisable, int tabty, int type) {
    }

    /**
     * Estimates the list's scroll offset from its first child: the part of that child above the
     * top, plus one child height per row before it, plus headerHeightLimit once the first row has
     * passed. It assumes every row is as tall as the first child. Example: position 2, top -30,
     * height 100, limit 200 gives 30 + 200 + 200 = 430. An empty list returns 0.
     */
    public int getScrollY(AbsListView view) {
        View c = view.getChildAt(0);
        if (c == null) {
            return 0;
        }

        int firstVisiblePosition = view.getFirstVisiblePosition();
        int top = c.getTop();

        int heador = 0;
        if (firstVisiblePosition >= 1) {
            heador = headerHeightLimit;
        }

        return -top + firstVisiblePosition * c.getHeight() + heador;
    }

    /**
     * The order of these titles fixes which position gets which arguments in getItem.
     */
    private void initSortTitles() {
        sortTitles = new ArrayList<String>();
        sortTitles.add("最热");
        sortTitles.add("最新");
    }

    private void initTabStrip() {
        dm = getResources().getDisplayMetrics();

        tabStrip.setShouldExpand(false);
        tabStrip.setDividerColor(Color.parseColor("#d8d8d8"));
        // Underline and indicator are both 0dp, which converts to 0 pixels at any density.
        tabStrip.setUnderlineHeight((int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 0, dm));
        tabStrip.setIndicatorHeight((int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 0, dm));
        tabStrip.setTextSize((int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 14, dm));

        tabStrip.setIndicatorColor(getResources().getColor(com.bokecc.dance.R.color.bar_bg));
        tabStrip.setSelectedTextColor(getResources().getColor(com.bokecc.dance.R.color.tab_text_color_p));
        tabStrip.setTextColorResource(com.bokecc.dance.R.color.black);

        tabStrip.setTabBackground(0);

        // Half the screen width, e.g. 540px on a 1080px-wide screen.
        final int tabInterval = (int) (ScreenUtils.getScreenWidth((Context) this) * 0.5f);
        tabStrip.setScrollOffset(tabInterval);

    }

    private void initFilterPopup() {
        inflatePopupView();
        // Full width, with height taken from the inflated content.
        filterPopup = new PopupWindow(popupView,
                LinearLayout.LayoutParams.MATCH_PARENT,
                LinearLayout.LayoutParams.WRAP_CONTENT);
        // Focusable and outside-touchable with a background drawable, so a tap outside or the back
        // key closes the popup, which fires the dismiss listener below.
        filterPopup.setFocusable(true);
        filterPopup.setOutsideTouchable(true);
        filterPopup.setBackgroundDrawable(new BitmapDrawable());
        filterPopup.update();
        // 关闭时恢复过滤栏样式
        filterPopup.setOnDismissListener(new PopupWindow.OnDismissListener() {
            @Override
            public void onDismiss() {
                filterLayout.setBackgroundColor(getResources().getColor(com.bokecc.dance.R.color.gray_background));
                filterIcon.setImageResource(com.bokecc.dance.R.drawable.angle);
                filterText.setTextColor(getResources().getColor(com.bokecc.dance.R.color.gray));
                filterLine.setVisibility(View.VISIBLE);
            }
        });
    }

    /**
     * Applies the current type and degree indices to the fragments by pager position: the page
     * being viewed goes through setFilterAndLoad, the others only through setFilterParams.
     */
    class FilterClickListener implements View.OnClickListener {

        @Override
        public void onClick(View v) {
            if (viewPager != null) {
                int currentIndex = viewPager.getCurrentItem();
                // Positions are walked from 0 up to the pager's count of attached child views.
                int count = viewPager.getChildCount();
                for (int i = 0; i < count; i++) {
                    SongVideoFragment fragment = (SongVideoFragment) pagerAdapter.fragmentSparse
                            .get(i);
                    if (i == currentIndex)
                        fragment.setFilterAndLoad(typeIndex,
                                degreeIndex);
                    else
                        fragment.setFilterParams(typeIndex,
                                degreeIndex);
                }
            }
        }

    }

    private void inflatePopupView() {
        // Inflated with a null parent, so the root's layout params from the XML are not applied;
        // the popup's size is set in initFilterPopup.
        popupView = getLayoutInflater().inflate(
                com.bokecc.dance.R.layout.popupwindowmenu, null);
        setupFilterRadios(popupView);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    public void onBackPressed() {
        // A scheme launch with type "0" opens the main screen passing fromScheme; otherwise a
        // notification launch opens it passing false. Every path then finishes.
        if (fromScheme & !TextUtils.isEmpty(typeParam) && typeParam.equals("0")) {
            ActivityNavigator.openMainFromScheme(this, fromScheme);
        }else if(fromNotification){
            ActivityNavigator.openMainFromScheme(this, false);
        }
        finish();
    }

    /**
     * Only acts when the intent's scheme equals the app's tangdouscheme string. pid and name are
     * always replaced by the query values, which become null when missing; type, flag and
     * fromScheme change only when pid is present. Example: pid=12&name=x&type=0 sets type "1",
     * flag "team" and, for ACTION_VIEW, fromScheme true.
     */
    private void parseSchemeIntent() {
        Intent intent = getIntent();
        String scheme = intent.getScheme();
        String tandouscheme = getResources().getString(
                com.bokecc.dance.R.string.tangdouscheme);
        if (!TextUtils.isEmpty(scheme) && scheme.equals(tandouscheme)) {
            Uri uri = getIntent().getData();
            if (uri != null) {
                pid = uri.getQueryParameter("pid");
                name = uri.getQueryParameter("name");
                typeParam = uri.getQueryParameter("type");
                if (!TextUtils.isEmpty(pid)) {
                    type = "1";
                    flag = "team";
                    if (Intent.ACTION_VIEW.equals(getIntent().getAction())) {
                        fromScheme = true;
                    }
                }
            }
        }
    }

}
