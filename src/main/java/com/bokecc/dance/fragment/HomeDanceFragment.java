/*
 * Home dance tab built on BaseDanceFragment, which owns the list. This subclass supplies the
 * content layout, a header with shortcut entries and a search bar, the request for each page, a
 * cache key and the reaction to scrolling. Around the list it runs the search prompt: a random hot
 * keyword is shown in both the floating and the header search bars, first from the copy saved in
 * AppPrefs, then from the server on each refresh. The horizontal hot list in the header joins up
 * to six recent search-history keywords with the server's hot keywords. The back frame becomes a
 * feedback entry once the server sends a feedback URL.
 */
package com.bokecc.dance.fragment;

import android.content.Context;
import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.bokecc.basic.rpc.ApiManager;
import com.bokecc.basic.rpc.PageCallback;
import com.bokecc.basic.rpc.ResultListener;
import com.bokecc.basic.utils.ActivityNavigator;
import com.bokecc.basic.utils.AppPrefs;
import com.bokecc.dance.R;
import com.bokecc.dance.adapter.HotSearchAdapter;
import com.bokecc.dance.app.GlobalApplication;
import com.bokecc.dance.interfacepack.DebounceClickListener;
import com.ixdatia.datasdk.model.BaseModel;
import com.ixdatia.datasdk.model.HotSearch;
import com.ixdatia.datasdk.model.HotSearchkeys;
import com.ixdatia.datasdk.model.SearchKey;
import com.ixdatia.datasdk.model.Videoinfo;

import java.util.ArrayList;
import java.util.List;
import java.util.Random;

import retrofit2.Call;

public class HomeDanceFragment extends BaseDanceFragment {
    private View searchView;
    private TextView searchText;
    private TextView headerSearchText;
    private View floatSearch;
    private FrameLayout backButton;
    private TextView classView;
    private TextView expertView;
    private TextView musicView;
    private TextView weekView;
    private TextView darenView;
    private RecyclerView hotRecycler;
    private View headerView;
    /**
     * Server hot searches that the random prompt is picked from; empty until the first successful
     * loadHotSearch.
     */
    private ArrayList<HotSearch> hotSearches = new ArrayList<>();
    /**
     * Keywords for the horizontal hot list: search history first, then server hot keywords;
     * rebuilt on each server response.
     */
    private ArrayList<HotSearch> keyList = new ArrayList<>();
    /**
     * Keyword currently shown in the prompts and passed to the search screen; empty until one is
     * picked.
     */
    private String hotKeyword = "";
    /**
     * Target of the feedback entry; empty until the server supplies one.
     */
    private String feedbackUrl = "";


    /**
     * Only constructs the fragment; no cache is read here.
     */
    public static HomeDanceFragment loadCacheData() {
        HomeDanceFragment homeDanceFragment = new HomeDanceFragment();
        return homeDanceFragment;
    }

    @Override
    public View createContentView(LayoutInflater inflater, ViewGroup container) {
        View view = inflater.inflate(R.layout.fragment_dance_home, container, false);
        return view;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // bindViews must run before loadCachedHotSearch because assignPositions writes into
        // searchText. fillSearchKeys only fills keyList here; the hot list is drawn after the
        // server responds.
        bindViews(view);
        loadCachedHotSearch();
        fillSearchKeys(keyList);
    }

    @Override
    public void onResume() {
        super.onResume();
        // Picks a fresh random prompt on each resume; before the first server response hotSearches
        // is empty, so the prompt taken from the saved copy stays.
        assignPositions(hotSearches);
    }

    private void bindViews(View view) {
        floatSearch = view.findViewById(R.id.float_search);

        searchText = view.findViewById(R.id.tv_search);

        backButton = view.findViewById(R.id.fl_back);
        bindSearchClicks();

    }

    private void bindSearchClicks() {
        floatSearch.setOnClickListener(new DebounceClickListener() {
            @Override
            public void onClick(View v) {
                super.onClick(v);
                if (getActivity() == null)
                    return;
                // The search screen opens with the keyword the prompt is showing.
                ActivityNavigator.openSearch(getHostActivity(), hotKeyword);
            }
        });

        backButton.setOnClickListener(new DebounceClickListener() {
            @Override
            public void onClick(View v) {
                super.onClick(v);
                // Clicks do nothing until the server has supplied a feedback URL.
                if (!TextUtils.isEmpty(feedbackUrl)) {
                    ActivityNavigator.openWebView(getHostActivity(), "提意见", feedbackUrl, "");
                }
            }
        });
    }

    private void bindHeaderClicks() {
        classView.setOnClickListener(new DebounceClickListener() {
            @Override
            public void onClick(View v) {
                super.onClick(v);
                if (getActivity() == null)
                    return;
                ActivityNavigator.openSort(getActivity());
            }
        });
        expertView.setOnClickListener(new DebounceClickListener() {
            @Override
            public void onClick(View v) {
                super.onClick(v);
                if (getActivity() == null)
                    return;
                ActivityNavigator.openDanceTeam(getHostActivity());
            }
        });
        musicView.setOnClickListener(new DebounceClickListener() {
            @Override
            public void onClick(View v) {
                super.onClick(v);
                if (getActivity() == null)
                    return;
                ActivityNavigator.openSong(getHostActivity());
            }
        });
        weekView.setOnClickListener(new DebounceClickListener() {
            @Override
            public void onClick(View v) {
                super.onClick(v);
                if (getActivity() == null)
                    return;
                ActivityNavigator.openWeekTop((Context) getHostActivity());
            }
        });

        darenView.setOnClickListener(new DebounceClickListener() {
            @Override
            public void onClick(View v) {
                super.onClick(v);
                if (getActivity() == null)
                    return;
                ActivityNavigator.openNew((Context) getHostActivity());
            }
        });

        searchView.setOnClickListener(new DebounceClickListener() {
            @Override
            public void onClick(View v) {
                super.onClick(v);
                if (getActivity() == null)
                    return;
                ActivityNavigator.openSearch(getHostActivity(), hotKeyword);
            }
        });
    }

    @Override
    protected View createHeaderView() {
        // The fields bound here are used by bindHeaderClicks, assignPositions and onListScrolled,
        // so they work only after the header has been created.
        headerView = LayoutInflater.from(getHostActivity()).inflate(R.layout.home_header_view, null);
        classView = headerView.findViewById(R.id.tv_class);
        expertView = headerView.findViewById(R.id.tv_expert);
        musicView = headerView.findViewById(R.id.tv_music);
        weekView = headerView.findViewById(R.id.tv_week);
        darenView = headerView.findViewById(R.id.tv_daren_dance);
        searchView = headerView.findViewById(R.id.search);
        headerSearchText = headerView.findViewById(R.id.tv_search);
        hotRecycler = headerView.findViewById(R.id.recycler_view_hot);
        bindHeaderClicks();
        return headerView;
    }

    @Override
    protected String getCacheKey() {
        // Fixed key that the base class receives for this tab's cached list.
        return "CACHE_KEY_GCW_DANCE";
    }

    @Override
    protected Call<BaseModel<List<Videoinfo>>> requestPage(int currentSize, String cachedKey) {
        // The number of items already loaded is sent as the paging value, as text: with 30 items
        // loaded the request carries "30".
        Call<BaseModel<List<Videoinfo>>> req = ApiManager.getBasicService2().getHomeIndex("" + currentSize);
        return req;
    }

    @Override
    protected void onListScrolled(RecyclerView recyclerView) {
        // Assumes the list uses a LinearLayoutManager; any other manager fails this cast.
        LinearLayoutManager layoutManager = (LinearLayoutManager) recyclerView.getLayoutManager();
        int offset = layoutManager.findFirstVisibleItemPosition();
        if (offset == 0) {
            // show the floating search bar once the header's search bar has scrolled out of view
            RelativeLayout.LayoutParams lps = (RelativeLayout.LayoutParams) searchView.getLayoutParams();
            // Top of the search bar without its margin. For example, top 120 and margin 20 give
            // 100; once the header has scrolled to top -100, 100 <= 100 and the floating bar
            // appears.
            int searchHeight = searchView.getTop() - lps.topMargin;
            if (searchHeight <= -headerView.getTop()) {
                floatSearch.setVisibility(View.VISIBLE);
            } else {
                floatSearch.setVisibility(View.GONE);
            }
        } else {
            // Any later item being first means the whole header has scrolled past, search bar
            // included.
            floatSearch.setVisibility(View.VISIBLE);
        }

    }

    @Override
    protected void onScrollOffset(int offset, int dy) {

    }

    /**
     * 大家都在搜
     */
    private void loadHotSearch() {
        ApiManager.getInstance().request(ApiManager.getBasicService2().getHotSearch(), new ResultListener<HotSearchkeys>() {
            @Override
            public void onSuccess(HotSearchkeys data, PageCallback.PageInfo pageInfo) throws Exception {
                super.onSuccess(data, pageInfo);
                if (data != null) {
                    if (data.hot_search != null && data.hot_search.size() > 0) {
                        // The pool is replaced only by a non-empty list, so an empty response
                        // keeps the old prompts and the saved copy.
                        hotSearches.clear();
                        hotSearches.addAll(data.hot_search);

                        assignPositions(hotSearches);
                        // Saved so that the next launch can show a prompt before the network
                        // answers.
                        AppPrefs.setSearchTopKeyword(GlobalApplication.getAppContext(), HotSearch.toJson(data.hot_search));
                    }
                    // Rebuilt from scratch each time: history first, then server keywords not
                    // already present.
                    keyList.clear();
                    fillSearchKeys(keyList);
                    if (data.hot_keyword != null && data.hot_keyword.size() > 0) {
                        mergeHotKeywords(data.hot_keyword);
                    }
                    showHotList(keyList);

                    if (!TextUtils.isEmpty(data.feedback_url)) {
                        feedbackUrl = data.feedback_url;
                        // The back frame is shown only once a feedback URL is known.
                        backButton.setVisibility(View.VISIBLE);
                    }
                }
            }
        });
    }

    /**
     * 随机选一个热搜词，设置到两个搜索框
     */
    private void assignPositions(ArrayList<HotSearch> searches) {
        // An empty or missing list leaves the current prompt unchanged.
        if (searches == null || searches.size() <= 0)
            return;

        Random random = new Random();
        // Uniform index in 0 to size - 1: with 5 hot searches one of entries 0 to 4 is shown.
        int search1 = random.nextInt(searches.size());
        HotSearch hotSearch = searches.get(search1);
        hotKeyword = hotSearch.keyword;
        searchText.setText("大家都在搜：" + hotKeyword);
        headerSearchText.setText("大家都在搜：" + hotKeyword);
    }

    private void showHotList(ArrayList<HotSearch> searches) {
        if (searches == null || searches.size() <= 0)
            return;
        // Each call installs a new layout manager and adapter, replacing the previous hot list.
        hotRecycler.setLayoutManager(new LinearLayoutManager(getHostActivity(), LinearLayoutManager.HORIZONTAL, false));
        HotSearchAdapter adapter = new HotSearchAdapter(getHostActivity());
        adapter.setHotSearches(searches);
        hotRecycler.setAdapter(adapter);
    }

    private void loadCachedHotSearch() {
        String keywords = AppPrefs.getSearchTopKeyword(GlobalApplication.getAppContext());
        ArrayList<HotSearch> searches = HotSearch.fromJson(keywords);
        // Nothing changes if the saved copy is missing or empty.
        if (searches != null && searches.size() > 0) {
            assignPositions(searches);
        }
    }

    private void fillSearchKeys(ArrayList<HotSearch> searches) {
        ArrayList<SearchKey> list = AppPrefs.getSearchHistory(getActivity());

        if (list != null && list.size() > 0) {

            // At most six history entries are taken: with 8 entries the first 6 are checked, with
            // 3 all 3. Entries with an empty keyword are skipped, so fewer may be added. The list
            // is appended to, not cleared, so the caller clears it first.
            int loop = list.size() > 5 ? 6 : list.size();
            for (int i = 0; i < loop; i++) {
                SearchKey searchKey = list.get(i);
                String keyword = searchKey.keyword;
                if (!TextUtils.isEmpty(keyword)) {
                    HotSearch hotSearch = new HotSearch();
                    hotSearch.keyword = keyword;
                    searches.add(hotSearch);
                }
            }
        }
    }

    private void mergeHotKeywords(ArrayList<HotSearch> hotKeywords) {
        if (hotKeywords != null && hotKeywords.size() > 0) {
            for (int i = 0; i < hotKeywords.size(); i++) {
                HotSearch hotSearch = hotKeywords.get(i);
                // Duplicates are found with contains, which relies on HotSearch.equals; the
                // history entries are new objects that carry only a keyword.
                if (!keyList.contains(hotSearch)) {
                    keyList.add(hotSearch);
                }
            }
        }
    }

    @Override
    public void refresh() {
        // The hot search data is reloaded along with the list on every refresh.
        super.refresh();
        loadHotSearch();
    }

    public void scrollToTopAndRefresh() {
        // Scrolls to the top first, then reloads the list and the hot searches.
        scrollToTop();
        refresh();
    }
}
