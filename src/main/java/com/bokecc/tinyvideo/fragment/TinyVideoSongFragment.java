/*
 * Shows a paged list of songs fetched by the "type" argument, with a selected row that shows
 * playback state, favorite toggling, and hand-off to the host activity for shooting and song
 * clicks. lazyLoad calls loadFirstPage, which calls loadSongs. Each successful response is added
 * to songList, the same list the inner adapter draws, and the page counter then advances, while
 * the scroll listener asks for the next page near the bottom. When offline, entries are rebuilt
 * from downloaded files instead. Favorite changes go to the server through toggleFav and are
 * posted on EventBus, and onSetfav applies such events to this list.
 */
package com.bokecc.tinyvideo.fragment;

import android.app.Activity;
import android.content.Context;
import android.graphics.drawable.AnimationDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.alibaba.fastjson.JSON;
import com.bokecc.basic.download.DownloadManager;
import com.bokecc.basic.rpc.ApiCallback;
import com.bokecc.basic.rpc.RequestParams;
import com.bokecc.basic.utils.AccountManager;
import com.bokecc.basic.utils.EventUtils;
import com.bokecc.basic.utils.ImageUrlUtils;
import com.bokecc.basic.utils.ToastUtils;
import com.bokecc.basic.utils.CacheUtils;
import com.bokecc.basic.utils.FileUtils;
import com.bokecc.basic.utils.net.NetWorkHelper;
import com.bokecc.basic.utils.IntentUtils;
import com.bokecc.basic.utils.LogUtils;
import com.bokecc.dance.R;
import com.bokecc.dance.app.GlobalApplication;
import com.bokecc.dance.requests.TaskExecutor;
import com.bokecc.dance.requests.ExposureRequest;
import com.bokecc.dance.fragment.BaseFragment;
import com.bokecc.dance.interfacepack.DebounceClickListener;
import com.bokecc.tinyvideo.model.FavEvent;
import com.ixdatia.datasdk.app.ApiClient;
import com.ixdatia.datasdk.model.BaseModel;
import com.ixdatia.datasdk.model.TinyMp3ItemModel;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

import retrofit2.Call;

/**
 * 秒拍单个音乐列表fragment
 */
public class TinyVideoSongFragment extends com.bokecc.dance.fragment.BaseFragment {

    /**
     * Holds the iv_play view from the fragment layout; initAnimation takes its drawable as
     * playAnimation, so initViews must have found it first.
     */
    private ImageView playView;//波纹效果

    /**
     * Loaded in onCreate and started on the preparing icon of the selected row while isPlaying is
     * false.
     */
    private Animation waveAnimation;
    private RecyclerView recyclerView;
    private LinearLayoutManager layoutManager;
    private MultipleItemAdapter adapter;
    public String pendingText = null;
    /**
     * Read from the arguments. "-1" switches to the favorites list, "1" turns on the first-page
     * cache, "-2" hides the favorite icon, and "8" suppresses the "(K歌版)" title suffix.
     */
    public String type = null;
    /**
     * Read from the "isablum" argument and sent with each list request; "1" makes the selected row
     * show only the OK button.
     */
    private String isAlbum = "0";
    /**
     * Sent as the list name in each request; set to "myfav" when type is "-1", and that list needs
     * a logged-in user.
     */
    public String listType = "mp3_list";//list名字
    public String searchKey = null;
    public String keyword = null;

    /**
     * When true, the row icon shows the delete state, and tapping it removes the row instead of
     * toggling it.
     */
    private boolean isMyFavorite = false;//是否只看我的收藏
    /**
     * Chooses between the preparing and playing animation on the selected row; setPlayPosition
     * resets it to false, so a newly selected row starts in the preparing state.
     */
    private boolean isPlaying = false;

    private boolean isReady = false;

    private ArrayList<TinyMp3ItemModel> songList = new ArrayList<>();

    private FavEvent favEvent = new FavEvent();

    private int visibleItemCount;        // 当前窗口可见项总数
    private int firstVisibleItem;        // 当前窗口开始项

    private View emptyDataView;  //空数据view
    private TextView rotateText;  //旋转文字
    private ImageView photoView;  //照片
    /**
     * After the first loadFirstPage, later calls only reload when type is "-1", so the favorites
     * list refreshes every time while other lists load once.
     */
    private boolean hasLoaded = false;//控制数据首次加载

    /**
     * Next page to request, starting at 1; it advances only after a successful response, so a
     * failed request is retried with the same page.
     */
    private int page = 1;
    /**
     * Cleared when a page comes back short or empty, or after local songs load; while false,
     * scrolling asks for no more pages.
     */
    private boolean hasMore = true;
    /**
     * Stops overlapping list requests: it is set just before a request is queued and cleared in
     * each of its callbacks.
     */
    private boolean isLoading = false;

    private AnimationDrawable playAnimation;

    private Integer lastGenre = 0;
    private Integer lastOrder = 0;

    /**
     * Allows one favorite request at a time; taps on the icon while one is pending are ignored.
     */
    private boolean isFavoriting = false;

    // Container Activity must implement this interface
    public interface SongFragmentCallbacks {
        void onShoot();

        /**
         * Called with a null item after a row is removed from the favorites list.
         */
        void onSongClick(View view, TinyMp3ItemModel item, int position);
    }

    private SongFragmentCallbacks callbacks;

    /**
     * -1 means no row is selected.
     */
    private int playingPosition = -1;//正在播放的位置

    public TinyVideoSongFragment() {
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // getArguments must be non-null here, so the fragment has to be created with an arguments
        // bundle.
        type = getArguments().getString("type");
        type = getArguments().getString("type");
        waveAnimation = AnimationUtils.loadAnimation(getActivity(), R.anim.wave1);
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        //注意判断activity是否实现回调接口
        if (activity instanceof SongFragmentCallbacks) {
            callbacks = (SongFragmentCallbacks) activity;
        } else {
            throw new IllegalStateException("fragment所在的Activity必须实现Callbacks接口");
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater,
                             ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_tiny_video_mp3, container, false);
        ButterKnife.bind(this, view);
        // The guard is needed because onCreateView can run again on the same instance when its
        // view is rebuilt, while unregistering happens only in onDestroy.
        if (!EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().register(this);
        }
        // initViews must run first: setupScrollListener uses recyclerView and initAnimation uses
        // playView.
        initViews(view);
        setupScrollListener();
        initAnimation();
        return view;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        EventBus.getDefault().unregister(this);
    }

    @Override
    protected void lazyLoad() {
        //更新ablum列表
        type = getArguments().getString("type");
        isAlbum = getArguments().getString("isablum", "0");
        if (!TextUtils.isEmpty(type)) {
            loadFirstPage();
        }
    }


    private void loadFirstPage() {
        page = 1;
        // The first call always loads. A later call loads again only when type is "-1", which also
        // switches this instance to favorites mode.
        if (!hasLoaded || (!TextUtils.isEmpty(type) && "-1".equals(type))) {
            if (!TextUtils.isEmpty(type) && "-1".equals(type)) {
                isMyFavorite = true;
                listType = "myfav";
            }
            hasMore = true;
            loadSongs();
        }
        hasLoaded = true;
    }

    private void initAnimation() {
        // For type "1" the cached first page fills songList before any network reply; the adapter
        // is already attached, so the cached rows show on first layout.
        if (!TextUtils.isEmpty(type) && "1".equals(type)) {
            loadCachedSongs();
        }
        playAnimation = (AnimationDrawable) playView.getDrawable();
    }

    private void initViews(View view) {

        emptyDataView = view.findViewById(R.id.ll_empty_data);
        rotateText = (TextView) view.findViewById(R.id.tvrotate);
        photoView = (ImageView) view.findViewById(R.id.ivphoto);
        emptyDataView.setVisibility(View.GONE);

        recyclerView = (RecyclerView) view.findViewById(R.id.rec_view);
        adapter = new MultipleItemAdapter(getActivity(), songList);
        layoutManager = new LinearLayoutManager(getActivity());
        recyclerView.setLayoutManager(layoutManager);
        recyclerView.setAdapter(adapter);
        playView = (ImageView) view.findViewById(R.id.iv_play);
    }

    private void setupScrollListener() {
        recyclerView.setOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
                // When scrolling stops, the ids of the visible rows are joined with commas and
                // reported; for example, visible positions 3 to 5 give "id3,id4,id5", with no
                // comma after the last.
                if (newState == RecyclerView.SCROLL_STATE_IDLE) {
                    StringBuffer reportStr = new StringBuffer();
                    int firstVisibleItems = ((LinearLayoutManager) recyclerView.getLayoutManager()).findFirstVisibleItemPosition();
                    Log.i("MoreVideoListFragment", "onScrollStateChanged:firstVisibleItems  start--" + firstVisibleItems);
                    int lastVisibleItems = ((LinearLayoutManager) recyclerView.getLayoutManager()).findLastVisibleItemPosition();
                    Log.i("MoreVideoListFragment", "onScrollStateChanged:lastVisibleItems  last--" + lastVisibleItems);

                    // If a position is outside songList, such as -1 when no row is visible, the
                    // exception is caught and whatever was built so far is still reported.
                    try {
                        for (int i = firstVisibleItems; i < lastVisibleItems + 1; i++) {
                            if (i == lastVisibleItems) {
                                reportStr.append(songList.get(i).getId());
                            } else {
                                reportStr.append(songList.get(i).getId() + ",");
                            }
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    reportPlayIds(reportStr);
                }
                super.onScrollStateChanged(recyclerView, newState);
            }

            @Override
            public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                super.onScrolled(recyclerView, dx, dy);
                // Only downward scrolls can ask for the next page.
                if (dy > 0) {
                    visibleItemCount = layoutManager.getChildCount();
                    int totalItemCount = layoutManager.getItemCount();
                    firstVisibleItem = layoutManager.findFirstVisibleItemPosition();
                    Log.i("MoreVideoListFragment", "onScrolled: mFristVisibleItem " + firstVisibleItem + "--mVisibleItemCount--" + visibleItemCount);
                    // Example: 4 rows visible from position 10 with 20 items gives 14 >= 14, so
                    // the next page is requested six rows before the end.
                    if (visibleItemCount + firstVisibleItem >= totalItemCount - 6) {//接近列表底部时加载下一页
                        if (hasMore) {
                            if (!isLoading) {
                                loadSongs();
                            }
                        }
                    }
                }
            }
        });

        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
            }
        }, 500);
    }

    //加载缓存的tiny list
    private void loadCachedSongs() {
        String listStr = CacheUtils.getCache("CACHE_KEY_TINYVIDEO_MP3_LIST");
        if (!TextUtils.isEmpty(listStr)) {
            // The cached JSON array replaces the whole list rather than being added to it.
            List<TinyMp3ItemModel> models = JSON.parseArray(listStr, TinyMp3ItemModel.class);
            if (songList.size() > 0) {
                songList.clear();
            }
            songList.addAll(models);
        }
    }

    /**
     * 获取TINYMP3-LIST
     */
    private void loadSongs() {

        // When offline, no request is made: after 600 ms the list is rebuilt from local files and
        // redrawn, and the method returns before the isLoading check.
        if (!NetWorkHelper.isNetworkAvailable(GlobalApplication.getAppContext())) {
            new Handler().postDelayed(new Runnable() {
                @Override
                public void run() {
                    loadLocalSongs();
                    adapter.notifyDataSetChanged();
                }
            }, 600);
            return;
        }

        if (isLoading) {
            return;
        }
        showList();
        // The favorites list needs a login; without one, a toast is shown and nothing is queued,
        // and isLoading stays false.
        if ("myfav".equals(listType) && !AccountManager.isLogin()) {
            if (isAdded()) {
                ToastUtils.getInstance().showToast(GlobalApplication.getAppContext(), getResources().getString(R.string.login_please));
            }
            return;
        } else {
            isLoading = true;
        }
        ApiClient.getInstance(RequestParams.getHost()).getBasicService().getTinyVideoSong(listType, page, type, isAlbum).enqueue(new ApiCallback<List<TinyMp3ItemModel>>() {
            @Override
            public void onSuccess(Call<BaseModel<List<TinyMp3ItemModel>>> call, BaseModel<List<TinyMp3ItemModel>> model) {
                isLoading = false;
                // The first page replaces the list, so reloading the favorites does not duplicate
                // rows.
                if (page == 1) {
                    songList.clear();
                }
                if (model != null && model.getDatas() != null && model.getDatas().size() > 0) {
                    songList.addAll(model.getDatas());
                    // A short page ends paging; for example, with pagesize 20 and 12 items
                    // returned, hasMore becomes false.
                    if (model.getDatas().size() < model.getPagesize()) {
                        hasMore = false;
                    }
                    // Only the first page of type "1" is cached; loadCachedSongs reads it back
                    // under the same key.
                    if (page == 1 && "1".equals(type)) {
                        CacheUtils.putCache(JSON.toJSON(songList).toString(), "CACHE_KEY_TINYVIDEO_MP3_LIST");
                    }
                } else {
                    // An empty first page shows the empty view, while an empty later page only
                    // stops paging.
                    if (page == 1) {
                        showEmpty();
                    }
                    hasMore = false;
                }
                adapter.notifyDataSetChanged();
                // The page advances after every successful reply, even an empty one.
                page++;
            }

            @Override
            public void onFailure(Call<BaseModel<List<TinyMp3ItemModel>>> call, Throwable t) {
                // The page is not advanced on failure, so the next scroll retries the same page.
                isLoading = false;
                if (isAdded())
                    ToastUtils.getInstance().showToast(getString(R.string.load_fail), Toast.LENGTH_SHORT);
            }

            @Override
            public void onError(String msg) {
                isLoading = false;
                super.onError(msg);
                if (isAdded()) {
                    if (!AccountManager.isLogin()) {
                        ToastUtils.getInstance().showToast(GlobalApplication.getAppContext(), getResources().getString(R.string.login_please));
                    } else {
                        ToastUtils.getInstance().showToast(GlobalApplication.getAppContext(), msg);
                    }
                }
            }
        });
    }

    //上报当前可见项的id
    private void reportPlayIds(StringBuffer reportStr) {
        try {
            // Any exception while starting the report is printed and ignored, so scrolling is not
            // interrupted.
            TaskExecutor.execute(new ExposureRequest(reportStr.toString(), "0"), new String[]{""});
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    //收藏通讯
    private void toggleFav(String addOrDel, TinyMp3ItemModel model) {
        // The flag is set here and cleared in every callback below, including error paths.
        if (!isFavoriting) {
            isFavoriting = true;
        } else {
            return;
        }

        // addOrDel is "fav" or "unfav"; the click handler has already flipped is_fav on the model
        // before this request.
        ApiClient.getInstance(RequestParams.getHost()).getBasicService().getTinyVideoMp3Fav(addOrDel, model.getId()).enqueue(new ApiCallback<Object>() {

            @Override
            public void onSuccess(Call<BaseModel<Object>> call, BaseModel<Object> model1) {
                isFavoriting = false;
                adapter.notifyDataSetChanged();
                if (addOrDel.equals("unfav"))
                    favEvent.setIsFav(0);
                else
                    favEvent.setIsFav(1);
                favEvent.setMp3Id(model.getId());
                EventBus.getDefault().post(favEvent);
            }

            @Override
            public void onFailure(Call<BaseModel<Object>> call, Throwable t) {
                isFavoriting = false;
                if (!isMyFavorite) {
                    // Undoes the flip made by the click handler: a failed "unfav" sets is_fav back
                    // to 1, and a failed "fav" sets it back to 0. In favorites mode the row is
                    // already gone, so nothing is restored.
                    model.setIs_fav(addOrDel.equals("unfav") ? 1 : 0);
                }
                adapter.notifyDataSetChanged();
                if (isAdded())
                    ToastUtils.getInstance().showToast(getString(R.string.load_fail), Toast.LENGTH_SHORT);
            }

            @Override
            public void onError(String msg) {
                isFavoriting = false;
                // Same undo as onFailure, with a login prompt when logged out or a failure toast
                // otherwise.
                if (addOrDel.equals("unfav")) {
                    if (!AccountManager.isLogin()) {
                        if (isAdded()) {
                            ToastUtils.getInstance().showToast(GlobalApplication.getAppContext(), getResources().getString(R.string.login_please));
                        }
                    } else {
                        ToastUtils.getInstance().showToast("取消收藏失败", Toast.LENGTH_SHORT);
                    }
                    if (!isMyFavorite) {
                        model.setIs_fav(1);
                    }
                } else {
                    if (!AccountManager.isLogin()) {
                        if (isAdded()) {
                            ToastUtils.getInstance().showToast(GlobalApplication.getAppContext(), getResources().getString(R.string.login_please));
                        }
                    } else {
                        ToastUtils.getInstance().showToast("收藏失败", Toast.LENGTH_SHORT);
                    }
                    if (!isMyFavorite) {
                        model.setIs_fav(0);
                    }
                }
                adapter.notifyDataSetChanged();
                super.onError(msg);
            }
        });

    }

    /**
     * Selects a row and puts it in the preparing state; the full redraw clears the old row's
     * highlight and draws the new one.
     */
    public void setPlayPosition(int playPosition1) {
        isPlaying = false;
        if (playingPosition != playPosition1) {
            playingPosition = playPosition1;
        }
        adapter.notifyDataSetChanged();
    }


    // 小视频样例
    private void openExample(TinyMp3ItemModel curMp3Item) {
        if (getActivity() == null)
            return;
        // These setters change the list item itself before it is passed to the next screen.
        curMp3Item.setShowType("2");
        curMp3Item.setFromType("FROM_TYPE_EXAMPLE");
        IntentUtils.startTinyMp3Activity(getActivity(), curMp3Item, "音乐页", "扎堆");
    }


    /**
     * Runs on the main thread. Events with an empty id or an id not in this list are ignored.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onSetfav(FavEvent event) {
        String mp3Id = event.getMp3Id();
        int isFav = event.getIsFav();
        if (TextUtils.isEmpty(mp3Id)) {
            return;
        }
        int index = indexOfSong(mp3Id);
        if ((index < 0)) {
            return;
        }
        // In the favorites list a matching event removes the row whatever its isFav value; other
        // lists just update the flag.
        if (type.equals("-1")) {
            songList.remove(index);
        } else {
            songList.get(index).setIs_fav(isFav);
        }
        adapter.notifyDataSetChanged();
    }

    /**
     * Linear search returning the first row whose id matches; rows with an empty id are skipped,
     * and -1 means not found.
     */
    private int indexOfSong(String mp3Id) {
        if (TextUtils.isEmpty(mp3Id) || songList == null || songList.size() == 0) {
            return -1;
        }
        for (int i = 0; i < songList.size(); i++) {
            String songId = songList.get(i).getId();
            if (TextUtils.isEmpty(songId)) {
                continue;
            }
            if (songId.equals(mp3Id)) {
                return i;
            }
        }
        return -1;
    }

    private void showList() {
        if (recyclerView != null)
            recyclerView.setVisibility(View.VISIBLE);
        if (emptyDataView != null)
            emptyDataView.setVisibility(View.GONE);
    }

    private void showNetworkError() {
        if (emptyDataView != null)
            emptyDataView.setVisibility(View.VISIBLE);
        if (recyclerView != null)
            recyclerView.setVisibility(View.GONE);
        if (rotateText != null)
            rotateText.setText("请检查网络是否连接");
    }

    /**
     * Rebuilds the list from files in the song directory, named as id_name_genre_dir_file. For
     * example "12_Song_3_a_b.mp3" gives id 12, name Song, genre 3 and mp3url "/a/b.mp3". info[2]
     * must be an integer string, or parseInt throws.
     */
    private void loadLocalSongs() {

        String rootPath = FileUtils.getTinyMp3Dir();
        File rootFile = new File(rootPath);
        File[] files = rootFile.listFiles();
        // With no files, the network-error view and a toast are shown and the list is left as it
        // was.
        if (files == null || files.length == 0) {
            showNetworkError();
            ToastUtils.getInstance().showToast("请检查网络是否连接");
            return;
        }

        songList.clear();
        String[] info;
        for (int i = 0; i < files.length; i++) {
            String name = files[i].getName();
            // 文件名格式: id_名称_genre_目录_文件名
            info = files[i].getName().split("_");
            // A name with fewer than five parts is deleted from disk and skipped.
            if (info == null || info.length < 5) {
                FileUtils.deleteFile(files[i].getPath());
                continue;
            }
            TinyMp3ItemModel model = new TinyMp3ItemModel();
            model.setId(info[0]);
            model.setName(info[1]);
            model.setGenre(Integer.parseInt(info[2]));
            model.setMp3url("/" + info[3] + "/" + info[4]);
            //验证存在url
            if (DownloadManager.getInstance(getActivity()).isDownloaded(ImageUrlUtils.getImageUrl(model.getMp3url()))) {
                songList.add(model);
            } else {
                if (files[i].getPath().endsWith(".zip")) {
                    FileUtils.deleteDir((files[i].getPath()).replace(".zip", ""));
                }
                FileUtils.deleteFile(files[i].getPath());
                LogUtils.debug("MoreVideoListFragment", "initLocalAudio: Xlong --- url 不存在 " + model.getMp3url());
                continue;
            }
        }
        LogUtils.debug("MoreVideoListFragment", "initLocalAudio:  ---  size = " + songList.size());
        // Local results are complete, so scrolling must not ask for more pages.
        hasMore = false;
    }

    private void showEmpty() {
        if (emptyDataView != null)
            emptyDataView.setVisibility(View.VISIBLE);
        if (recyclerView != null)
            recyclerView.setVisibility(View.GONE);
        // The favorites list shows the photo, and other lists show the waiting text.
        if (photoView != null && isMyFavorite)
            photoView.setVisibility(View.VISIBLE);
        if (rotateText != null && !isMyFavorite)
            rotateText.setText("暂时还没有添加音乐哦，请耐心等待");
    }

    /**
     * Holds the fragment's own songList, so any change the fragment makes shows after
     * notifyDataSetChanged.
     */
    class MultipleItemAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

        private ArrayList<TinyMp3ItemModel> songs;

        private final LayoutInflater inflater;

        public MultipleItemAdapter(Context context, ArrayList<TinyMp3ItemModel> songList) {
            songs = songList;
            inflater = LayoutInflater.from(context);
        }

        @Override
        public int getItemViewType(int position) {
            // All rows use the single item_tiny_song layout.
            return 1;
        }

        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            return new ItemHolder(inflater.inflate(R.layout.item_tiny_song, parent, false));
        }

        @Override
        public int getItemCount() {
            return songList == null ? 0 : songList.size();
        }

        @Override
        public void onBindViewHolder(final RecyclerView.ViewHolder holder1, final int position) {
            final TinyMp3ItemModel item = songs.get(position);
            final ItemHolder holder = (ItemHolder) holder1;
            String name = item.getName();
            String tag = item.getTag();
            // Read at bind time and also stored as the icon's tag, which the favorite click
            // handler reads to choose "fav" or "unfav".
            final int isFav = item.getIs_fav();
            if (!TextUtils.isEmpty(name)) {
                // Karaoke-genre songs get the "(K歌版)" suffix, except when type is "8".
                if (item.getGenre() == TinyMp3ItemModel.TYPE_GENRE_ACCOMPANY_LYRIC && !"8".equals(type)) {
                    name = name + "(K歌版)";
                }
                holder.tv_song_title.setText(name);
            } else {
                holder.tv_song_title.setText("");
            }

            if (!TextUtils.isEmpty(tag)){
                holder.tv_song_des.setVisibility(View.GONE);
                holder.tv_song_des.setText(tag);
            }else {
                holder.tv_song_des.setVisibility(View.GONE);
            }
            if ("-2".equals(type)) {
                holder.iv_song_select.setVisibility(View.GONE);
            }
            if (!isMyFavorite) {
                if (isFav == 1) {
                    holder.iv_song_select.setImageResource(R.drawable.tiny_fav_select);
                } else {
                    holder.iv_song_select.setImageResource(R.drawable.tiny_fav);
                }
            } else {
                holder.iv_song_select.setImageResource(R.drawable.tinyvideo_delete);//收藏列表，一律删除状态
            }
            holder.iv_song_select.setTag(isFav); //状态标识
            LogUtils.info("MoreVideoListFragment", "--playPosition--" + playingPosition + "--position--" + position);
            // The selected row shows the wave on the preparing icon until isPlaying is true, then
            // the frame animation on the play icon.
            if (playingPosition == position) {//播放中的效果
                if (!isPlaying) {
                    holder.iv_prepare.setVisibility(View.VISIBLE);
                    holder.iv_play.setVisibility(View.GONE);
                    holder.iv_prepare.startAnimation(waveAnimation);
                    playAnimation.stop();
                    ((AnimationDrawable) holder.iv_play.getDrawable()).stop();
                } else {
                    holder.iv_prepare.setVisibility(View.GONE);
                    holder.iv_play.setVisibility(View.VISIBLE);
                    holder.iv_prepare.clearAnimation();
                    playAnimation.start();
                    ((AnimationDrawable) holder.iv_play.getDrawable()).start();
                }
                //预览效果/ok 按钮  album 用
                if (!TextUtils.isEmpty(isAlbum) && "1".equals(isAlbum)) {
                    holder.tv_paishe.setVisibility(View.GONE);
                    holder.tv_video_example.setVisibility(View.GONE);
                    holder.tv_ok.setVisibility(View.VISIBLE);
                    holder.v_middle.setVisibility(View.GONE);
                } else {
                    holder.tv_ok.setVisibility(View.GONE);
                    holder.tv_paishe.setVisibility(View.VISIBLE);
                    holder.tv_video_example.setVisibility(View.VISIBLE);
                    holder.v_middle.setVisibility(View.VISIBLE);
                }
                //选中的效果
                holder.tv_song_title.setTextColor(getResources().getColor(R.color.c_ff5374));
                holder.tv_song_des.setTextColor(getResources().getColor(R.color.c_ffa9b9));
                if (isMyFavorite) {
                    holder.iv_song_select.setImageResource(R.drawable.tinyvideo_delete_select);
                }
            } else {
                // Holders are reused, so unselected rows must reset every selected-state view and
                // color, or a reused view would keep the highlight.
                holder.tv_paishe.setVisibility(View.GONE);
                holder.tv_video_example.setVisibility(View.GONE);
                holder.v_middle.setVisibility(View.GONE);
                holder.tv_ok.setVisibility(View.GONE);
                ((AnimationDrawable) holder.iv_play.getDrawable()).stop();
                holder.iv_play.setVisibility(View.GONE);
                holder.iv_prepare.setVisibility(View.GONE);
                holder.tv_song_title.setTextColor(getResources().getColor(R.color.c_333333));
                holder.tv_song_des.setTextColor(getResources().getColor(R.color.c_999999));
            }

            //录制
            holder.tv_paishe.setOnClickListener(new DebounceClickListener() {
                @Override
                public void onClick(View v) {
                    super.onClick(v);
                    EventUtils.onEvent(GlobalApplication.getAppContext(), "EVENT_TINY_MP3_LIST_PAISHE");
                    callbacks.onShoot();
                }
            });

            //录制 ok
            holder.tv_ok.setOnClickListener(new DebounceClickListener() {
                @Override
                public void onClick(View view) {
                    super.onClick(view);
                    EventUtils.onEvent(GlobalApplication.getAppContext(), "EVENT_TINY_MP3_LIST_PAISHE");
                    callbacks.onShoot();
                }
            });

            //预览界面
            holder.tv_video_example.setOnClickListener(new DebounceClickListener() {
                @Override
                public void onClick(View view) {
                    super.onClick(view);
                    EventUtils.onEvent(GlobalApplication.getAppContext(), "EVENT_TINY_MP3_LIST_EXAMPLE");
                    playAnimation.stop();
                    ((AnimationDrawable) holder.iv_play.getDrawable()).stop();
                    openExample(item);
                }
            });

            // Tapping the description, title, play icon or row all select the row and pass the
            // item to the host.
            holder.tv_song_des.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    setPlayPosition(position);
                    callbacks.onSongClick(v, item, position);
                }
            });

            holder.tv_song_title.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    setPlayPosition(position);
                    callbacks.onSongClick(v, item, position);
                }
            });

            holder.iv_play.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    setPlayPosition(position);
                    callbacks.onSongClick(v, item, position);
                }
            });
            holder.rl_item.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    setPlayPosition(position);
                    callbacks.onSongClick(v, item, position);
                }
            });

            //收藏操作
            holder.iv_song_select.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // The click does nothing while a favorite request is pending.
                    if (isFavoriting) {
                        return;
                    }
                    int isFavSelect = (Integer) holder.iv_song_select.getTag();
                    if (!isMyFavorite) {
                        // The model and icon are flipped at once, before the reply; toggleFav
                        // undoes the model change if the request fails.
                        if (isFavSelect == 0) {//未收藏
                            toggleFav("fav", songList.get(position));
                            songList.get(position).setIs_fav(1);
                            holder.iv_song_select.setImageResource(R.drawable.tiny_fav_select);
                        } else {//已收藏
                            toggleFav("unfav", songList.get(position));
                            songList.get(position).setIs_fav(0);
                            holder.iv_song_select.setImageResource(R.drawable.tiny_fav);
                        }

                    } else {
                        // In favorites mode the row is removed at once, the selection cleared and
                        // the host told with a null item; the empty view shows once the last row
                        // is gone.
                        toggleFav("unfav", songList.get(position));
                        songList.remove(position);
                        playingPosition = -1;//重置播放位置
                        notifyDataSetChanged();
                        callbacks.onSongClick(view,null,position);//去除内存列表中的mp3

                        if (songList.size() == 0)
                            showEmpty();
                    }
                }
            });
        }

        public class ItemHolder extends RecyclerView.ViewHolder {
            @BindView(R.id.tv_song_title)
            TextView tv_song_title;

            @BindView(R.id.tv_bottom_view)
            TextView tv_bottom_view;

            @BindView(R.id.tv_song_des)
            TextView tv_song_des;

            @BindView(R.id.tv_paishe)
            TextView tv_paishe;

            @BindView(R.id.tv_video_example)
            TextView tv_video_example;

            @BindView(R.id.v_middle)
            View v_middle;

            @BindView(R.id.iv_prepare)
            ImageView iv_prepare;
            @BindView(R.id.iv_play)
            ImageView iv_play;
            @BindView(R.id.rl_item)
            RelativeLayout rl_item;

            @BindView(R.id.iv_song_select)
            ImageView iv_song_select;

            @BindView(R.id.tv_ok)
            TextView tv_ok;

            ItemHolder(View view) {
                super(view);
                ButterKnife.bind(this, view);
            }
        }

    }
}
