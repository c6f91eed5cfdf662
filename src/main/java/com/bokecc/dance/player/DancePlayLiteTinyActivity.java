/*
 * Plays a pager of short videos, one cached fragment per page, starting from the list handed over
 * through DanceTinyMiddleData or, when that is empty, a single entry built from intent extras.
 * Page-change callbacks start playback on the settled page and reset its neighbours, snap back
 * when the user pages before the furthest page reached, and ask the calling activity, when it
 * implements NextPageLoader, for more data once fewer than five pages remain. Loaded pages come
 * back through pageCallback, which replaces the adapter's list. Lifecycle methods forward resume,
 * save, pause and release to the current fragment, and leaving posts the list position through
 * EventBus.
 */
package com.bokecc.dance.player;

import android.app.Activity;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.text.TextUtils;
import android.util.Log;
import android.view.MotionEvent;
import android.view.View;
import android.widget.RelativeLayout;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.bokecc.basic.rpc.ApiCallback;
import com.bokecc.basic.rpc.RequestParams;
import com.bokecc.basic.utils.PrefUtils;
import com.bokecc.basic.utils.ScreenUtils2;
import com.bokecc.dance.sdk.ScreenUtils;
import com.bokecc.basic.utils.stack.ActivityStack;
import com.bokecc.basic.utils.stack.ReflectUtils;
import com.bokecc.dance.R;
import com.bokecc.dance.app.BaseActivity;
import com.bokecc.dance.interfacepack.NextPageLoader;
import com.bokecc.dance.models.DanceTinyMiddleData;
import com.bokecc.dance.models.DanceTinyPagerData;
import com.bokecc.dance.models.Videoinfo;
import com.bokecc.dance.models.event.EventListPosition;
import com.bokecc.dance.player.adapter.DanceTinyPagerAdapter;
import com.ixdatia.datasdk.app.ApiClient;
import com.ixdatia.datasdk.model.BaseModel;

import org.greenrobot.eventbus.EventBus;

import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.List;

import retrofit2.Call;

/**
 * 视频播放类
 */
public class DancePlayLiteTinyActivity extends BaseActivity {

    public static final String TAG = "DancePlayTinyActivity";

    /**
     * ButterKnife.bind in initViews fills both views, so they are null before that call.
     */
    @BindView(com.evdaro.dance.R.id.viewpager)
    ViewPager mViewPager;
    @BindView(R.id.rl_hint)
    RelativeLayout mRlHint;
    private DanceTinyPagerAdapter pagerAdapter;
    /**
     * Replaced as a whole by setDataList, the fallback in loadInitialData and pageCallback;
     * reportSlided indexes into it.
     */
    private List<DanceTinyPagerData> dataList;
    /**
     * Offset of the first page in the caller's list, read from the "originPosition" extra; stays 0
     * if loading the handed-over list throws.
     */
    private int originPosition;
    // 最后选中的页面位置，不允许翻回到它之前的页面
    private int lastPosition = -1;
    /**
     * Set from the "showhint" extra; the hint shows only when this is true and the preference says
     * it has not been shown.
     */
    private boolean showHint = false;
    private NextPageLoader pageLoader;
    /**
     * Guards against overlapping requests; only the two pageCallback methods set it back to false.
     */
    private boolean loadingNextPage;
    private NextPageLoader.PageCallback pageCallback;

    /**
     * 获取下一页数据
     */
    public void getNextPageData() {
        // A second call while a request is pending does nothing.
        if (!loadingNextPage) {
            loadingNextPage = true;
            if (pageLoader != null) {
                pageLoader.nextPage(pageCallback);
            }
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_dance_play_tiny);
        // Must run before initViews, which reads showHint.
        readIntentExtras();
        initViews();
    }

    private void readIntentExtras() {
        showHint = getIntent().getBooleanExtra("showhint", false);
    }

    private void initViews() {
        ButterKnife.bind(this);
        // Must run before the adapter is built, because it fills dataList, originPosition and
        // pageLoader.
        loadInitialData();
        // The adapter receives dataList here. Later pages reach the adapter through setDataList in
        // the callback, which also updates this field.
        pagerAdapter = new DanceTinyPagerAdapter(getSupportFragmentManager(), this, dataList);
        mViewPager.setAdapter(pagerAdapter);
        setSwipeListener(new BaseActivity.SwipeListener() {
            @Override
            public void onSwipeLeft() {

            }

            @Override
            public void onSwipeRight() {
                // Swiping right drops the loader references, reports the position to the list
                // screen and sends a slide report of type 0.
                clearReferences();
                postListPosition();
                reportSlided(0);
            }
        });

        mViewPager.setOffscreenPageLimit(0);
        mViewPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
                Log.d("stateChange_scroll", "position " + position + " offset " + positionOffset + " pixels " + positionOffsetPixels + " curr " + mViewPager.getCurrentItem());
                // An offset of 0 means the pager rests exactly on position, so that page plays and
                // the pages on either side show their cover and release their player.
                if (positionOffset == 0) {
                    Log.i(TAG, "onPageScrolled: start play");
                    playFragment(position);
                    resetFragment(position - 1);
                    resetFragment(position + 1);
                }

            }

            @Override
            public void onPageSelected(int position) {
                Log.d("stateChange_select", "position " + position);
                // Sent for every selection, including the one caused by snapping back.
                reportSlided(1);
                // Paging to an earlier page is undone: with lastPosition 3, selecting 2 jumps back
                // to 3; otherwise the new page becomes the furthest reached.
                if (lastPosition > 0 && position < lastPosition) {
                    mViewPager.setCurrentItem(lastPosition);
                } else {
                    lastPosition = position;
                }

            }

            @Override
            public void onPageScrollStateChanged(int state) {
                Log.d("stateChange_page", "state " + state);
                if (state == ViewPager.SCROLL_STATE_IDLE) {
                    int currentItem = mViewPager.getCurrentItem();
                    // With 10 pages and item 6 current, 10 - 6 = 4 < 5, so the next page is
                    // requested once scrolling stops.
                    if (pagerAdapter.getCount() - currentItem < 5) {
                        getNextPageData();
                    }
                }
            }
        });

        pageCallback = new NextPageLoader.PageCallback() {
            @Override
            public void onPageLoaded(List<DanceTinyPagerData> list) {
                // The loader's list replaces the whole data set rather than being appended, so
                // earlier pages remain only if that list contains them.
                pagerAdapter.setDataList(list);
                dataList = list;
                pagerAdapter.notifyDataSetChanged();
                loadingNextPage = false;
            }

            @Override
            public void onLoadFailed() {
                loadingNextPage = false;
            }
        };
        pageCallback.setOriginPosition(originPosition);

        // The first touch on the hint records it in preferences and hides it; returning false lets
        // the touch pass on.
        if (!PrefUtils.isTinyHintShown(this) && showHint) mRlHint.setVisibility(View.VISIBLE);
        mRlHint.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                PrefUtils.setTinyHintShown(DancePlayLiteTinyActivity.this);
                mRlHint.setVisibility(View.GONE);
                return false;
            }
        });
    }

    /**
     * Type 0 is sent from a right swipe and 1 from a page selection; the vid, type and current
     * index go as strings, and both responses are ignored.
     */
    private void reportSlided(int type) {
        int currentItem = mViewPager.getCurrentItem();
        // The index is clamped to the last entry of dataList.
        // With 3 entries and item 5, entry 2 is reported.
        Videoinfo videoinfo = dataList.get(currentItem >= dataList.size() ? dataList.size() - 1 : currentItem).getVideoinfo();
        // Entries without a Videoinfo are not reported.
        if (videoinfo != null) {
            String vid = videoinfo.vid;
            ApiClient.getInstance(RequestParams.getBaseUrl()).getBasicService()
                    .getDanceTinySlided(vid, "" + type, "" + currentItem, "小视频播放页", "推荐流")
                    .enqueue(new ApiCallback<Object>() {
                        @Override
                        public void onSuccess(Call<BaseModel<Object>> call, BaseModel<Object> model) {

                        }

                        @Override
                        public void onFailure(Call<BaseModel<Object>> call, Throwable t) {

                        }

                    });
        }
    }

    /**
     * Takes the handed-over list first, falls back to one entry built from the intent, then looks
     * for the page loader among open activities.
     */
    private void loadInitialData() {
        try {
            setDataList(DanceTinyMiddleData.getDanceTinyPagerData());
            originPosition = getIntent().getIntExtra("originPosition", 0);
        } catch (Exception e) {
            e.printStackTrace();
        }
        if (dataList == null || dataList.size() == 0) {
            // Reached when nothing was handed over, such as when the screen is opened straight
            // from an intent.
            Videoinfo videoinfo = (Videoinfo) getIntent().getSerializableExtra("videoinfo");
            String oldActivity = getIntent().getStringExtra("old_activity");
            String source = getIntent().getStringExtra("source");
            String clientModule = getIntent().getStringExtra("clientmoudle");
            String sourcePage = getIntent().getStringExtra("source_page");
            String sourcePosition = getIntent().getStringExtra("source_position");
            // Defaults to a 3:4 height from the screen width; a width of 1080 gives 1080 / 3 * 4 =
            // 1440.
            float imageH = getIntent().getFloatExtra("imageH",ScreenUtils.getScreenWidth((Context) this) * 1.0f / 3 * 4);
            String vid = getIntent().getStringExtra("id");
            boolean isFromSplash = getIntent().getBooleanExtra("KEY_PARAM_IS_FROM_SPLASH",false);
            // The "id" extra wins; the Videoinfo's vid is used only when that extra is empty.
            if (TextUtils.isEmpty(vid) && videoinfo != null) vid = videoinfo.vid;
            DanceTinyPagerData pagerData = new DanceTinyPagerData(videoinfo, oldActivity, source, clientModule, sourcePage, sourcePosition, imageH, vid,isFromSplash);
            dataList = new ArrayList<>();
            dataList.add(pagerData);
        }

        try {
            // getCallingActivity is non-null only when this screen was started for a result.
            ComponentName callingActivity = getCallingActivity();
            List<Activity> activities = ActivityStack.getActivities();
            for (Activity activity : activities) {
                // Every stacked activity is checked, so the last match in the stack becomes the
                // loader.
                if (activity.getComponentName().equals(callingActivity) && activity instanceof NextPageLoader) {
                    pageLoader = (NextPageLoader) activity;
                }
            }
        } catch (ReflectUtils.ReflectException e) {
            e.printStackTrace();
        }
    }

    /**
     * Copies the shared list, then clears the shared holder so the same pages are not picked up
     * again; a null list gives an empty dataList and leaves the holder alone.
     */
    private void setDataList(List<DanceTinyPagerData> list) {
        dataList = new ArrayList<>();
        if (list != null) {
            for (DanceTinyPagerData inner : list) {
                dataList.add(inner);
            }
            DanceTinyMiddleData.clear();
        }

    }

    /**
     * Indexes outside the adapter and pages whose fragment is not cached are skipped.
     */
    private void resetFragment(int item) {
        if (item >= 0 && item <= pagerAdapter.getCount() - 1) {
            Fragment fragment = pagerAdapter.getCachedFragment(item);
            if (fragment != null) {
                ((DancePlayTinyFragment) fragment).showCover();
                ((DancePlayTinyFragment) fragment).releasePlayer();
            }
        }

    }

    private void playFragment(int item) {
        if (item >= 0 && item <= pagerAdapter.getCount() - 1) {
            Fragment fragment = pagerAdapter.getCachedFragment(item);
            if (fragment != null) {
                ((DancePlayTinyFragment) fragment).startPlayIfNeeded();
            }
        }
    }

    /**
     * Returns null while the current page's fragment is not cached.
     */
    private DancePlayTinyFragment currentFragment() {
        int currentItem = mViewPager.getCurrentItem();

        return (DancePlayTinyFragment) pagerAdapter.getCachedFragment(currentItem);
    }

    @Override
    protected void onRestart() {
        super.onRestart();
        if (currentFragment() != null) {
            currentFragment().resumePlayback();
        }
    }

    @Override
    protected void onStop() {
        super.onStop();
        if (currentFragment() != null) {
            currentFragment().savePlaybackState();
        }
    }

    @Override
    public void finish() {
        if (currentFragment() != null) {
            currentFragment().pausePlayer();
            // The offer shows on the open screen; its dialog finishes the screen when it goes.
            if (currentFragment().checkFollowAndExit()) {
                return;
            }
        }
        super.finish();
        // References are cleared only when the screen really finishes, not when the follow check
        // keeps it open.
        clearReferences();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        if (currentFragment() != null) {
            currentFragment().releaseResources();
        }
        clearReferences();
    }

    @Override
    public void onBackPressed() {
        if (currentFragment() != null) {
            currentFragment().pausePlayer();
            // The offer shows on the open screen; its dialog finishes the screen when it goes.
            if (currentFragment().checkFollowAndExit()) {
                // The position is posted even when exiting waits for the follow dialog.
                postListPosition();
                return;
            }
        }
        super.onBackPressed();
        clearReferences();
        postListPosition();
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // Runs after super has saved state, so the saved-state mark it resets is the one just set.
        fixFragmentState();
    }


    /**
     * Simple names of the superclass where the walk in fixFragmentState stops.
     */
    private String[] fragmentClassNames = new String[]{"Activity", "FragmentActivity"};
    private Method noteStateMethod;
    private Object fragmentsHolder;

    /**
     * 保存状态后通过反射调用 mFragments 的 noteStateNotSaved，重置已保存状态标记。
     */
    private void fixFragmentState() {
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.HONEYCOMB) {
            return;
        }
        try {
            // After the first successful lookup the cached holder and method are reused without
            // reflection.
            if (noteStateMethod != null && fragmentsHolder != null) {
                noteStateMethod.invoke(fragmentsHolder);
                return;
            }
            Class cls = getClass();
            // Starts at the direct superclass and climbs until a class named Activity or
            // FragmentActivity is reached.
            do {
                cls = cls.getSuperclass();
            } while (!(fragmentClassNames[0].equals(cls.getSimpleName()) || fragmentClassNames[1].equals(cls.getSimpleName())));

            Field fragmentMgrField = findField(cls, "mFragments");
            if (fragmentMgrField == null) {
                return;
            }
            // Reads the object held in mFragments of this activity.
            fragmentsHolder = fragmentMgrField.get(this);
            noteStateMethod = findMethod(fragmentsHolder, "noteStateNotSaved");
            if (noteStateMethod == null) {
                return;
            }
            noteStateMethod.invoke(fragmentsHolder);
        } catch (Exception ex) {
        }
    }

    /**
     * Searches only the given class; a null class, or a field that class does not declare, ends in
     * NoSuchFieldException, which fixFragmentState's catch absorbs.
     */
    private Field findField(Class<?> originClazz, String fieldName) throws NoSuchFieldException {
        if (originClazz == null) {
            throw new NoSuchFieldException();
        }
        Class<?> clazz = originClazz;
        try {
            Field field = clazz.getDeclaredField(fieldName);
            field.setAccessible(true);
            return field;
        } finally {
            clazz.getSuperclass();
        }
    }

    /**
     * Climbs from the instance's class up to, but not including, Object and returns the first
     * declared method with that name and those parameter types, or null.
     */
    private Method findMethod(Object instance, String methodName, Class<?>... parameterTypes) {
        Class<?> clazz = instance.getClass();
        while (clazz != Object.class) {
            try {
                Method method = clazz.getDeclaredMethod(methodName, parameterTypes);
                return method;
            } catch (Exception ex) {
                // ignore
            }
            clazz = clazz.getSuperclass();
        }
        return null;
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        // Later getIntent calls, such as in readIntentExtras paths, then see the new intent.
        setIntent(intent);
        if (currentFragment() != null) {
            // The current fragment reloads; other pages keep their old data.
            currentFragment().reloadFromIntent(intent);
        }
    }

    /**
     * Reports the absolute index in the caller's list: origin 7 with item 2 current posts 9.
     */
    private void postListPosition() {
        EventBus.getDefault().post(
                new EventListPosition(
                        originPosition + mViewPager.getCurrentItem()
                )
        );

    }

    /**
     * 解除对上一页面及翻页回调的引用
     */
    private void clearReferences() {
        // With both cleared, getNextPageData no longer sends requests and late loader results
        // cannot reach this screen.
        if (pageLoader != null) pageLoader = null;
        if (pageCallback != null) pageCallback = null;
    }
}
