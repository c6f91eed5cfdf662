/*
 * Runs a search screen: an input box with live suggestions, a history list shown under an
 * empty-state header, and a two-column paged grid of video results. Typing drives suggestion
 * requests, while the search button, the keyboard search action, and taps on suggestions or
 * history rows all end in getSearchData. saveHistory records each query in the history, persists
 * it through AppPrefs, and then updates the visible rows. The list `items` holds the header at
 * index 0 and history rows from index 1 onward. Those rows are the same SearchKey objects as in
 * historyKeys, so their isEnd and isShowMore flags are shared between the two lists.
 */
package com.bokecc.dance.activity;

import android.os.Bundle;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.StaggeredGridLayoutManager;
import android.text.Editable;
import android.text.Selection;
import android.text.Spannable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.bokecc.basic.rpc.ApiManager;
import com.bokecc.basic.rpc.PageCallback.PageInfo;
import com.bokecc.basic.rpc.ResultListener;
import com.bokecc.basic.utils.ActivityNavigator;
import com.bokecc.basic.utils.AppPrefs;
import com.bokecc.basic.utils.ScreenUtils2;
import com.bokecc.basic.utils.ToastUtils;
import com.bokecc.dance.R;
import com.bokecc.dance.adapter.EmptySearchHeaderBinder;
import com.bokecc.dance.adapter.SearchHistoryBinder;
import com.bokecc.dance.adapter.SearchKeyAdapter;
import com.bokecc.dance.adapter.SearchResultAdapter;
import com.bokecc.dance.adapter.VideoListAdapter;
import com.bokecc.dance.app.BaseActivity;
import com.bokecc.dance.interfacepack.DebounceClickListener;
import com.bokecc.dance.models.EmptySearchHeaderModel;
import com.bokecc.dance.views.ClearableEditText;
import com.bokecc.dance.views.adapter.HeaderFooterAdapter;
import com.bokecc.dance.views.recyclerview.OnRcvScrollListener;
import com.ixdatia.datasdk.model.SearchKey;
import com.ixdatia.datasdk.model.Videoinfo;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import me.drakeet.multitype.Items;
import me.drakeet.multitype.MultiTypeAdapter;

public class SearchActivity2 extends BaseActivity {

    public String TAG = getClass().getSimpleName();

    @BindView(R.id.edt_search)
    ClearableEditText mEtSearch;

    @BindView(R.id.tv_search)
    TextView mTvSearch;

    @BindView(R.id.tv_back)
    TextView mTvBack;

    @BindView(R.id.ll_search_history)
    LinearLayout mLlSearchHistory;

    @BindView(R.id.lv_search_history)
    ListView mLvHistory;

    @BindView(R.id.ll_search_recommend)
    LinearLayout mLlSearchRecommend;

    @BindView(R.id.lv_search_recommend)
    RecyclerView mLvRecommend;

    @BindView(R.id.ll_search_sug)
    LinearLayout mLlSugContainer;

    @BindView(R.id.lv_search_sug)
    ListView mSugListView;

    @BindView(R.id.rcv_search_result)
    RecyclerView mRvResult;
    private EmptySearchHeaderBinder emptyHeaderAdapter;

    private TextView historyFooter;

    private Items items;
    private MultiTypeAdapter recommendAdapter;

    private SearchResultAdapter<VideoListAdapter.VideoViewHolder> resultAdapter;
    private SearchKeyAdapter sugAdapter;

    /**
     * 历史记录
     */
    private ArrayList<SearchKey> historyKeys = new ArrayList<>();

    /**
     * sug建议
     */
    private ArrayList<SearchKey> sugKeys = new ArrayList<>();

    private boolean isFromSearch;
    private String keyword;
    List<Videoinfo> resultList = new ArrayList<>();
    List<Videoinfo> tempVideoList = new ArrayList<>();
    private int pageIndex = 1;
    private int startPage = 1;
    private boolean isResultEnd;
    private boolean isResultLoaded;


    /**
     * Order matters here: handleNotification must set keyword before initListeners picks the hint,
     * and the adapters must exist before doSearch uses them.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_search2);
        ButterKnife.bind(this);
        handleNotification();
        initListeners();
        initRecommend();
        initSugList();
        initResultList();

        // An intent carrying is_search with a non-empty keyword starts a search at once. Otherwise
        // the input only takes focus.
        if(isFromSearch && !TextUtils.isEmpty(keyword)){
            mEtSearch.setText(keyword);
            doSearch(keyword);
        }else{
            recordSession();
        }

    }

    /**
     * keyword may be null when the extra is absent. Both callers check it with TextUtils.isEmpty.
     */
    private void handleNotification(){
        isFromSearch = getIntent().getBooleanExtra("is_search", false);
        keyword = getIntent().getStringExtra("keyword");

    }

    private void recordSession() {
        mEtSearch.getEditText().requestFocus();
    }


    /**
     * 校对输入
     */
    private boolean isSugLoading = false;
    private boolean isSearchLoading = false;

    private void hideKeyboard() {
        ScreenUtils2.hideSoftInput(this, mEtSearch.getEditText());
    }

    private void initListeners() {
        mTvBack.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                finish();
            }
        });
        mEtSearch.setSearchBg(R.drawable.home_search_background);
        // When a keyword arrived, it becomes the hint. The search actions then run it if the field
        // is left empty.
        if (TextUtils.isEmpty(keyword)) {
            mEtSearch.sethint(getString(R.string.input_search_content2));
        }else{
            mEtSearch.sethint(keyword);
        }

        mEtSearch.setOnClearListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                mEtSearch.getEditText().setText("");
                mEtSearch.getEditText().requestFocus();
            }
        });
        // On gaining focus with text present, the suggestion panel reopens. Both branches reset
        // the button label to the search text.
        mEtSearch.getEditText().setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {

                if (hasFocus) {
                    if (mEtSearch.getEditText().getText().toString().length() > 0) {
                        setSugVisible(true);
                        mTvSearch.setText("搜索");
                    }
                } else {
                    mTvSearch.setText("搜索");
                }
            }
        });
        mEtSearch.getEditText().addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            // Non-empty text shows suggestions and fetches new ones. Clearing the field hides
            // suggestions, history and results, and shows the recommend list. Because every
            // setText on the field passes through here, callers that set text hide the panel
            // afterwards.
            @Override
            public void afterTextChanged(Editable s) {
                String keyword = s.toString();
                if (keyword.length() > 0) {
                    setSugVisible(true);
                    loadSugList(keyword);
                    mEtSearch.setClearButtonVisibility(View.VISIBLE);
                } else {
                    setSugVisible(false);
                    mEtSearch.setClearButtonVisibility(View.GONE);
                    mLlSearchHistory.setVisibility(View.GONE);
                    mRvResult.setVisibility(View.GONE);
                    mLvRecommend.setVisibility(View.VISIBLE);
                }
            }
        });
        mTvSearch.setOnClickListener(new DebounceClickListener() {
            @Override
            public void onClick(View v) {
                super.onClick(v);
                // Only when the label reads the search text is a query run. Otherwise the screen
                // folds back to the recommend list.
                if ("搜索".equals(mTvSearch.getText().toString())) {
                    String keyword = mEtSearch.getEditText().getText().toString();
                    String hintkey = mEtSearch.getEditText().getHint().toString();

                    // An empty field falls back to the hint, unless the hint is the default
                    // prompt. The hint is then written into the field before searching.
                    if (keyword.length() == 0 && !getString(R.string.input_search_content2).equals(hintkey)) {//输入框为空->热门搜索
                        keyword = hintkey;
                        mEtSearch.setText(keyword);
                    }
                    doSearch(keyword);

                } else {
                    mEtSearch.clearFocus();
                    mTvSearch.setText("搜索");
                    hideKeyboard();
                    mLlSearchHistory.setVisibility(View.GONE);
                    mRvResult.setVisibility(View.GONE);
                    mLvRecommend.setVisibility(View.VISIBLE);
                }
                mLlSearchHistory.setVisibility(View.GONE);
            }
        });
        mEtSearch.getEditText().setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                // Returning true consumes the IME search action. Any other action is left to the
                // default handling.
                if (actionId == EditorInfo.IME_ACTION_SEARCH) {
                    String keyword = mEtSearch.getEditText().getText().toString();
                    String hintkey = mEtSearch.getEditText().getHint().toString();

                    if (keyword.length() == 0 && !getString(R.string.input_search_content2).equals(hintkey)) {//输入框为空时->热门搜索
                        keyword = hintkey;
                        mEtSearch.setText(keyword);
                    }
                    doSearch(keyword);
                    return true;
                }
                return false;
            }
        });

    }


    /**
     * 搜索历史
     */
    private void initRecommend() {

        mLlSearchRecommend.setVisibility(View.VISIBLE);

        items = new Items();
        recommendAdapter = new MultiTypeAdapter();
        initEmptyHeader(recommendAdapter, items);

        initHistory(recommendAdapter, items);

        mLvRecommend.setAdapter(recommendAdapter);
        recommendAdapter.setItems(items);
        recommendAdapter.notifyDataSetChanged();

    }

    /**
     * sug list
     */
    private void initSugList() {

        sugAdapter = new SearchKeyAdapter(this, sugKeys);
        mSugListView.setAdapter(sugAdapter);
        mSugListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                SearchKey item = (SearchKey) sugAdapter.getItem(position);
                sugItemOnclick(item, position);

            }
        });

    }

    /**
     * Handles delete, expand and tap on history rows. The pos values are positions in items, where
     * 1 is the first history row.
     */
    private SearchHistoryBinder.OnHistoryActionListener historyItemListener = new SearchHistoryBinder.OnHistoryActionListener() {
        @Override
        public void onDeleteClick(SearchKey key, int pos) {
            // Removal uses SearchKey's equals. The list left after removal is saved in full.
            if (historyKeys != null && historyKeys.size() > 0 && historyKeys.contains(key)) {
                historyKeys.remove(key);
            }
            AppPrefs.saveSearchHistory(getApplicationContext(), historyKeys);
            if (items != null && items.size() > pos && pos != -1) {
                items.remove(pos);
            }
            if (historyKeys.size() == 0) {
                emptyHeaderAdapter.setShowEmptyText(true);
                recommendAdapter.notifyDataSetChanged();
            } else if (key.isShowMore && pos > 1) {
                ((SearchKey) items.get(pos - 1)).isShowMore = true;
                ((SearchKey) items.get(pos - 1)).isEnd = true;
                recommendAdapter.notifyDataSetChanged();
            } else if (pos == 1 && key.isEnd && key.isShowMore && historyKeys.size() > 0) {
                recommendAdapter.notifyItemRemoved(pos);
                for (int i = 0; i < historyKeys.size(); i++) {
                    if (i == historyKeys.size() - 1) {
                        historyKeys.get(i).isEnd = true;
                    }
                    items.add(i + 1, historyKeys.get(i));
                    recommendAdapter.notifyItemInserted(i + 1);
                }
            } else {
                recommendAdapter.notifyItemRemoved(pos);
            }
        }

        // Expands the history. Every history key is first removed from items, then up to 15 are
        // inserted after the header with the marker cleared. For example, with 20 keys, rows 1 to
        // 15 are shown and key 14 is flagged isEnd.
        @Override
        public void onMoreClick() {

            for (int i = 0; i < historyKeys.size(); i++) {
                items.remove(historyKeys.get(i));
            }
            int limit = 15;
            if (historyKeys.size() <= 15) {
                limit = historyKeys.size();
            }
            for (int i = 0; i < limit; i++) {
                SearchKey key = historyKeys.get(i);
                key.isEnd = i == limit - 1 ? true : false;
                key.isShowMore = false;
                items.add(i + 1, key);
            }
            recommendAdapter.notifyDataSetChanged();
        }

        @Override
        public void onItemClick(SearchKey key) {
            if (key != null) {
                // A key of type "2" opens a user profile by uid instead of running a search.
                if ("2".equals(key.type)) {
                    ActivityNavigator.openUserProfileFrom(SearchActivity2.this, key.uid, 9);
                } else {
                    mEtSearch.getEditText().setText(key.keyword);
                    moveCursorToEnd(mEtSearch.getEditText());
                    // This must come after setText, because the text watcher has just made the
                    // suggestion panel visible again.
                    setSugVisible(false);
                    mRvResult.setVisibility(View.VISIBLE);
                    hideKeyboard();
                    getSearchData(key.keyword);
                    saveHistory(key);
                }
            }
        }
    };


    /**
     * Loads the saved history into historyKeys. With more than 5 keys, only the first 5 are added,
     * and the fifth carries isEnd and isShowMore. For example, 8 keys show rows 1 to 5 with a
     * "more" row. With 5 or fewer keys, all are added and the last is marked isEnd.
     */
    private void initHistory(MultiTypeAdapter adapter,
                             Items items) {

        SearchHistoryBinder historyBinder = new SearchHistoryBinder(this);
        historyBinder.setListener(historyItemListener);
        adapter.register(SearchKey.class, historyBinder);

        historyKeys = AppPrefs.getSearchHistory(getApplicationContext());
        if (historyKeys.size() > 0) {
            emptyHeaderAdapter.setShowEmptyText(false);
        } else {
            emptyHeaderAdapter.setShowEmptyText(true);
        }
        if (historyKeys.size() > 5) {
            for (int i = 0; i < 5; i++) {
                SearchKey key = historyKeys.get(i);
                if (i == 4) {
                    key.isEnd = true;
                    key.isShowMore = true;
                } else {
                    key.isEnd = false;
                    key.isShowMore = false;
                }
                items.add(key);
            }
        } else {
            // 最后一个key
            if (historyKeys.size() > 0) {
                historyKeys.get(historyKeys.size() - 1).isEnd = true;
            }
            items.addAll(historyKeys);
        }

    }

    private void initEmptyHeader(MultiTypeAdapter adapter,
                                 Items items) {
        emptyHeaderAdapter = new EmptySearchHeaderBinder(this);
        adapter.register(EmptySearchHeaderModel.class, emptyHeaderAdapter);
        items.add(new EmptySearchHeaderModel());
        // Clearing removes items from the last one down to index 1, so the header at index 0
        // stays. It then empties and saves the history. Nothing happens when the history is
        // already empty.
        emptyHeaderAdapter.setClearListener(new EmptySearchHeaderBinder.OnClearClickListener() {
            @Override
            public void onClearClick() {
                if (historyKeys.size() > 0) {
                    for (int i = items.size() - 1; i > 0; i--) {
                        items.remove(i);
                    }
                    historyKeys.clear();
                    AppPrefs.saveSearchHistory(getApplicationContext(), historyKeys);
                    emptyHeaderAdapter.setShowEmptyText(true);
                    recommendAdapter.notifyDataSetChanged();
                    mLvHistory.postInvalidate();
                }
            }
        });
    }


    private void initResultList() {

        resultAdapter = new SearchResultAdapter<VideoListAdapter.VideoViewHolder>(this);
        // When the scroll listener reports load-more, another page is requested, unless the last
        // page came back short.
        mRvResult.addOnScrollListener(new OnRcvScrollListener() {
            @Override
            public void onLoadMore() {
                super.onLoadMore();
                if (!isResultEnd) {
                    loadMoreResults();
                }
            }

            @Override
            public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
                super.onScrollStateChanged(recyclerView, newState);
            }
        });

        // Two columns stacked vertically. The item animator is removed so that whole-list notifies
        // do not animate.
        StaggeredGridLayoutManager manager = new StaggeredGridLayoutManager(2, StaggeredGridLayoutManager.VERTICAL);
        mRvResult.setLayoutManager(manager);
        mRvResult.setAdapter(resultAdapter);
        mRvResult.setItemAnimator(null);

    }


    private void addResultHeader(){

        View headerView = LayoutInflater.from(this).inflate(R.layout.layout_header_search_result2, null);
        // RecyclerView.ViewHolder is abstract, so an empty anonymous subclass wraps the inflated
        // header view.
        HeaderFooterAdapter.FixedItem headerItem = new HeaderFooterAdapter.FixedItem(0, new RecyclerView.ViewHolder(headerView) {
            @Override
            public String toString() {
                return super.toString();
            }
        });

        resultAdapter.addHeader(headerItem);

    }


    /**
     * Stamps the key with the current time, replaces any equal entry, and sorts the list with
     * SearchKey's own ordering. When there are more than 15 entries, only the first 15 after
     * sorting are saved. historyKeys itself keeps every entry. Exceptions are printed, not
     * rethrown.
     */
    private void saveHistory(SearchKey key) {
        try {
            key.lastSearchTime = System.currentTimeMillis();
            if (historyKeys.contains(key)) {
                historyKeys.remove(key);
            }
            historyKeys.add(key);
            List<SearchKey> tmp = new ArrayList<SearchKey>();
            Collections.sort(historyKeys);
            if (historyKeys.size() > 15) {
                tmp.addAll(historyKeys.subList(0, 15));
            }
            AppPrefs.saveSearchHistory(this, (tmp.size() > 0) ? tmp : historyKeys);
            insertHistoryItem(key);
        } catch (Exception localException) {
            localException.printStackTrace();
        }
    }

    /**
     * Puts the key at row 1 of the visible history. indexOfHistory never returns 0, because the
     * header sits there, so a positive index means the keyword is already shown.
     */
    private void insertHistoryItem(SearchKey key) {
        if (key != null) {
            emptyHeaderAdapter.setShowEmptyText(false);
            int index = indexOfHistory(key.keyword);
            if (index > 0) {
                // 显示更多
                SearchKey shown = (SearchKey) items.get(index);
                // If the row being moved carried the "more" marker, the marker passes to the row
                // above before the move.
                if (shown.isShowMore && shown.isEnd) {
                    shown.isEnd = false;
                    shown.isShowMore = false;
                    if (index > 1) {
                        ((SearchKey) items.get(index - 1)).isEnd = true;
                        ((SearchKey) items.get(index - 1)).isShowMore = true;
                    }
                }
                items.remove(index);
            } else if (historyKeys.size() > 5) {
                // A new key in a full collapsed list: rows past index 4 are dropped and row 4 gets
                // the marker. The insert at index 1 then shifts that row to position 5. A list
                // shortened by deletes keeps its rows and its marker.
                if (items.size() > 5) items.remove(5);
                for (int i = 5; i < historyKeys.size(); i++) {
                    items.remove(historyKeys.get(i));
                }
                if (items.size() > 4) {
                    ((SearchKey) items.get(4)).isEnd = true;
                    ((SearchKey) items.get(4)).isShowMore = true;
                }
            }
            items.add(1, key);
            recommendAdapter.notifyDataSetChanged();
        }
    }

    // -------------------------------------------------------------
    /*
    * sug list view
    */
    private void setSugVisible(boolean visible) {
        mLlSugContainer.setVisibility(visible ? View.VISIBLE : View.GONE);
    }


    /**
     * While one request is pending, later keystrokes send none. Spaces are removed before the
     * request.
     */
    private void loadSugList(String key) {

        if (!isSugLoading) {
            isSugLoading = true;

            if (key.contains(" ")) {
                key = key.replace(" ", "");
            }

            ApiManager.getInstance().request(ApiManager.getBasicService2().getSugList(key),
                    new ResultListener<List<SearchKey>>()

                    {
                        @Override
                        public void onSuccess(List<SearchKey> searchKeyList, PageInfo pageInfo) {
                            isSugLoading = false;
                            // A null or empty reply keeps the previous suggestions on screen.
                            if (null != searchKeyList && searchKeyList.size() > 0) {
                                sugKeys.clear();
                                sugKeys.addAll(searchKeyList);
                                sugAdapter.notifyDataSetChanged();
                            }
                        }

                        @Override
                        public void onError(String message, int code) {
                            isSugLoading = false;
                            ToastUtils.getInstance().showToast(SearchActivity2.this, "加载失败");
                        }
                    });


        }
    }


    // --------------------------------------------------------------------------------------
    /**
     * 数据
     */
    private void doSearch(String keyword) {

        // Only the keyword is set on the new SearchKey. An empty keyword shows a toast instead of
        // searching.
        if (keyword.length() > 0) {
            // save to history
            SearchKey key = new SearchKey();
            key.keyword = keyword;
            saveHistory(key);
            setSugVisible(false);
            mRvResult.setVisibility(View.VISIBLE);
            hideKeyboard();
            getSearchData(keyword);
        } else {
            ToastUtils.getInstance().showToast(SearchActivity2.this, "请输入搜索内容");
        }
    }

    /**
     * Starts a fresh search from page 1 and ignores calls while one is in flight. The query is
     * sent with its spaces removed.
     */
    public void getSearchData(final String keyword) {

        if (!isSearchLoading) {

            isSearchLoading = true;
            tempVideoList.clear();
            pageIndex = 1;
            startPage = 0;
            isResultEnd = false;
            isResultLoaded = false;
            mEtSearch.getEditText().clearFocus();

            String key = keyword;
            if (key.contains(" ")) {
                key = key.replace(" ", "");
            }

            ApiManager.getInstance().request(ApiManager.getBasicService2().getSearchVideoList(key, pageIndex),
                    new ResultListener<List<Videoinfo>>() {
                        @Override
                        public void onSuccess(List<Videoinfo> videoList, PageInfo pageInfo) {

                            isSearchLoading = false;
                            // A null or empty first page leaves the previous results and paging
                            // state in place.
                            if (null != videoList && videoList.size() > 0) {

                                setSugVisible(false);
                                // On the first page, the result header is rebuilt and old results
                                // are dropped before the new ones are added.
                                if (pageIndex == 1) {
                                    resetResults();
                                    resultList.clear();
                                }
                                resultList.addAll(videoList);
                                resultAdapter.setItems(resultList);
                                resultAdapter.notifyDataSetChanged();
                                // A short page ends paging. A full page advances pageIndex. For
                                // example, with a page size of 20, a reply of 20 sets pageIndex to
                                // 2, and a reply of 12 sets isResultEnd.
                                if (videoList.size() < pageInfo.getPagesize()) {
                                    isResultEnd = true;
                                } else {
                                    isResultEnd = false;
                                    pageIndex++;
                                }

                            }
                        }

                        @Override
                        public void onError(String message, int code) {
                            isSearchLoading = false;
                            ToastUtils.getInstance().showToast(SearchActivity2.this, message);
                        }
                    });

        }
    }


    /**
     * Removes the header at position 0 and inflates a fresh one in its place.
     */
    private void resetResults() {
        resultAdapter.removeHeader(resultAdapter.getHeader(0));
        addResultHeader();
        resultAdapter.notifyDataSetChanged();
    }


    private boolean isLoadingMore = false;

    /**
     * Uses its own flag, apart from isSearchLoading. The query is read again from the field, and
     * page pageIndex is requested.
     */
    private void loadMoreResults() {

        if (!isLoadingMore) {
            isLoadingMore = true;
            String keyword = mEtSearch.getEditText().getText().toString();
            String key = keyword;
            if (key.contains(" ")) {
                key = key.replace(" ", "");
            }


            ApiManager.getInstance().request(ApiManager.getBasicService2().getSearchVideoList(key, pageIndex),
                    new ResultListener<List<Videoinfo>>() {
                        @Override
                        public void onSuccess(List<Videoinfo> videoList, PageInfo pageInfo) throws Exception {
                            isLoadingMore = false;

                            // An empty list still goes to appendResults, where zero is below the
                            // page size and ends paging.
                            if (null != videoList) {
                                appendResults(videoList, pageInfo.getPagesize());
                            }
                        }

                        @Override
                        public void onError(String message, int code) throws Exception {
                            isLoadingMore = false;
                            ToastUtils.getInstance().showToast(SearchActivity2.this, "加载失败");
                        }
                    });

        }

    }


    /**
     * Appends the page and applies the same end-of-results rule as the first page.
     */
    private void appendResults(List<Videoinfo> newResults, int pagesize) {

        resultList.addAll(newResults);
        resultAdapter.setItems(resultList);
        if (newResults.size() < pagesize) {
            isResultEnd = true;
        } else {
            isResultEnd = false;
            pageIndex++;
        }
        resultAdapter.notifyDataSetChanged();

    }


    public void showHistoryFooter(boolean showHint) {

        if (showHint) {
            historyFooter.setText(getString(R.string.txt_empty_history));
        } else {
            historyFooter.setText(getString(R.string.txt_clear_history));
        }

    }

    public String getSearchKeyword() {
        return mEtSearch.getEditText().getText().toString();
    }

    /**
     * Selection can only be moved on Spannable text. The EditText's Editable is Spannable, so the
     * cursor lands after the last character.
     */
    private void moveCursorToEnd(EditText editableText) {
        CharSequence text = editableText.getText();
        if (text instanceof Spannable) {
            Spannable span = (Spannable) text;
            Selection.setSelection(span, text.length());
        }
    }

    /**
     * Here the panel is hidden before setText, and the text watcher shows it again. A non-empty
     * first page hides it once more.
     */
    public void sugItemOnclick(SearchKey item, int pos) {

        setSugVisible(false);
        mEtSearch.getEditText().setText(item.keyword);
        moveCursorToEnd(mEtSearch.getEditText());
        hideKeyboard();
        saveHistory(item);
        mRvResult.setVisibility(View.VISIBLE);
        getSearchData(item.keyword);

    }


    @Override
    public void onBackPressed() {
        // A first back press with text clears the field and returns to the recommend list. A press
        // on an empty field closes the screen.
        if (!TextUtils.isEmpty(mEtSearch.getEditText().getText().toString())) {
            mEtSearch.getEditText().setText("");
            mTvSearch.setText("搜索");
            setSugVisible(false);
            mRvResult.setVisibility(View.GONE);
            mLvRecommend.setVisibility(View.VISIBLE);
            hideKeyboard();
        } else {
            super.onBackPressed();
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();

    }

    /**
     * Scans items in order and returns the first SearchKey whose non-empty keyword matches, or -1
     * if none does. Index 0 is the header and never matches.
     */
    private int indexOfHistory(String keyword) {
        int index = -1;
        for (int i = 0; i < items.size(); i++) {
            Object object = items.get(i);
            if (object != null && object instanceof SearchKey) {
                String key = ((SearchKey) object).keyword;
                if (!TextUtils.isEmpty(key) && key.equals(keyword)) {
                    index = i;
                    break;
                }
            }
        }
        return index;
    }


}
