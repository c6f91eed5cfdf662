/*
 * Lists the files in the drafts directory as rows, lets the user open, send or batch-delete them,
 * and rebuilds the list from disk on every resume. The fileModes list is shared by the activity
 * and its inner adapter: loadDrafts fills it, the adapter renders it, and the delete action swaps
 * it for the kept entries before reloading. Draft file names carry their settings as fields joined
 * by KEY, which the click handlers split apart to pass to IntentUtils. Edit mode is switched from
 * the title bar and drives the adapter's checkboxes, the DraftEditPopup and a padding footer
 * together.
 */
package com.bokecc.dance.activity;

import android.content.Context;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.bokecc.basic.download.DownloadManager;
import com.bokecc.basic.download.DownloadTask;
import com.bokecc.basic.utils.CameraUtils;
import com.bokecc.basic.utils.FileUtils;
import com.bokecc.basic.utils.ImageLoader;
import com.bokecc.basic.utils.ActivityNavigator;
import com.bokecc.basic.utils.IntentUtils;
import com.bokecc.basic.utils.TimeUtils2;
import com.bokecc.basic.utils.ToastUtils;
import com.bokecc.dance.app.BaseActivity;
import com.bokecc.dance.interfacepack.EditStateListener;
import com.bokecc.dance.models.FileMode;
import com.bokecc.dance.views.DraftEditPopup;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.evdaro.dance.R;

import java.io.File;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class DraftsActivity extends BaseActivity {

    /**
     * Separator between the fields packed into a draft file name; index 0 is the title and later
     * indexes hold the settings read in the click handlers.
     */
    public static final String KEY = "--";

    public static final long DIFF_TIME = 1509465600000l;
    public static final long DIFF_TIME_NEW = 1520179200000l;


    /**
     * Fallback for name fields that are absent; also the default category and filter names.
     */
    public static final String TYPE_DEFAULT = "-1";
    public static final String TYPE_FRONT_FILTER = "1";
    public static final String TYPE_BACK_FILTER = "2";

    /**
     * Folder scanned for drafts; currFile starts here and the address label shows its path.
     */
    private final File draftDir = new File(FileUtils.getDraftsPath());
    @BindView(R.id.tvfinish)
    protected TextView mTvFinish;
    @BindView(R.id.ivfinish)
    protected ImageView mIvFinish;
    @BindView(R.id.tv_back)
    protected TextView mTvBack;
    @BindView(R.id.ivback)
    protected ImageView mIvBack;
    @BindView(com.ixdatia.libijk.R.id.title)
    protected TextView mTvTitle;
    @BindView(com.bokecc.dance.R.id.tv_alert)
    protected TextView mTvAlert;
    private TextView addressView;
    private PullToRefreshListView listView;
    private DraftAdapter adapter;
    private DraftEditPopup editPopup;
    private View emptyView;
    private View footerView;

    /**
     * Written by loadDraftInfo right before sendDraft reads it; it carries no meaning between
     * sends.
     */
    private String uid = "";


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(com.bokecc.dance.R.layout.activity_drafts);
        ButterKnife.bind(this);

        // Must be set before onResume calls loadDrafts, which lists currFile.
        currFile = draftDir;

        // setupTitleBar runs before initListView because the adapter's notifyDataSetChanged calls
        // editPopup.setCheckedCount, and the popup is created there.
        setupTitleBar();
        initListView();
        initAddress();
    }

    @Override
    protected void onResume() {
        super.onResume();

        // Reloading here picks up drafts added or removed while another screen was in front.
        loadDrafts();
    }

    private void setupTitleBar() {
        mIvFinish.setImageResource(com.bokecc.dance.R.drawable.icon_dustbin);
        mTvFinish.setText(com.bokecc.dance.R.string.cancel);
        mTvFinish.setVisibility(View.GONE);
        // Stays hidden until onEmptyChanged reports a non-empty list; INVISIBLE keeps its space in
        // the title bar.
        mIvFinish.setVisibility(View.INVISIBLE);
        mIvFinish.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // 进入编辑
                setEditMode(true);
            }
        });
        mTvFinish.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // 退出编辑
                setEditMode(false);
            }
        });

        mTvBack.setVisibility(View.VISIBLE);
        mIvBack.setVisibility(View.GONE);
        mTvTitle.setText(com.bokecc.dance.R.string.text_drafts_title);
        mTvTitle.setVisibility(View.VISIBLE);
        mTvBack.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                finish();
            }
        });

        editPopup = new DraftEditPopup(this, new DraftEditPopup.OnActionListener() {
            @Override
            public void selectAll() {
                // 选择全部
                for (com.bokecc.dance.models.FileMode mode : fileModes) {
                    mode.setChecked(true);
                    adapter.notifyDataSetChanged();
                }
            }

            @Override
            public void deselectAll() {
                // 全部不选
                for (com.bokecc.dance.models.FileMode mode : fileModes) {
                    mode.setChecked(false);
                    adapter.notifyDataSetChanged();
                }
            }

            @Override
            public void deleteSelected() {
                // 删除选中项
                List<com.bokecc.dance.models.FileMode> remains = new ArrayList<>();
                boolean deleted = false;
                for (com.bokecc.dance.models.FileMode mode : fileModes) {
                    if (mode.isChecked()) {
                        deleteDraft(mode);
                        deleted = true;
                    } else {
                        remains.add(mode);
                    }
                }
                adapter.setDrafts(remains);
                adapter.notifyDataSetInvalidated();
                // The toast appears only when at least one entry was checked; with nothing checked
                // the list is still reset and edit mode is left.
                if (deleted) {
                    ToastUtils.getInstance().showToast(getString(com.bokecc.dance.R.string.text_del_success), 0);
                }
                // Edit mode is left before reloading so the footer is removed and the popup
                // dismissed; loadDrafts then clears and refills fileModes from the directory.
                setEditMode(false);
                loadDrafts();
            }
        });

        // Blank footer of footer_padding_height; it is attached only in edit mode, adding space at
        // the end of the list while the popup is shown.
        footerView = new View(this);
        footerView.setLayoutParams(new AbsListView.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, getResources().getDimensionPixelSize(com.bokecc.dance.R.dimen.footer_padding_height)));
    }

    /**
     * Deletes the draft and the files derived from its name. For a small video /d/smallvideo_1.mp4
     * it also removes /d/smallvideo_1.jpg, /d/.smallvideo_1.txt, smallvideo_1.jpg under
     * getCoverPath and the filtered copy /d/filter_smallvideo_1.mp4; for
     * /d/filter_smallvideo_1.mp4 the same unfiltered set is derived by first stripping filter_.
     */
    private void deleteDraft(com.bokecc.dance.models.FileMode mode) {
        FileUtils.deleteFile(mode.file.getAbsolutePath());

        String name = mode.file.getName();
        if (!TextUtils.isEmpty(name) && name.contains("smallvideo")) {
            String path = mode.file.getAbsolutePath().replace("filter_", "");
            String path1 = path.replace(".mp4", ".jpg");
            String path2 = path.replace(".mp4", ".txt").replace("smallvideo", ".smallvideo");
            FileUtils.deleteFile(path);
            FileUtils.deleteFile(path1);
            FileUtils.deleteFile(path2);
            FileUtils.deleteFile(FileUtils.getCoverPath() + name.replace(".mp4", ".jpg").replace("filter_", ""));

            if (!name.contains("filter_smallvideo")) {
                String path3 = mode.file.getAbsolutePath().replace("smallvideo", "filter_smallvideo");
                FileUtils.deleteFile(path3);
            }
        }

        // 删除音轨文件
        String[] fileParts = mode.file.getName().split(KEY);
        // With at least two fields the audio track sits beside the draft as fields 0 and 1
        // rejoined by KEY plus .m4a: Song--abc--2.mp4 gives Song--abc.m4a, while Song--abc.mp4
        // gives Song--abc.mp4.m4a because the extension stays in field 1.
        if (fileParts.length > 1) {
            String audio = mode.file.getParent() + "/" + fileParts[0] + KEY + fileParts[1] + ".m4a";
            if (FileUtils.isFileExist(audio)) {
                FileUtils.deleteFile(audio);
            }
        }
    }

    /**
     * Keeps the title-bar icons, adapter checkboxes, popup and footer in step; leaving edit mode
     * also clears every check through the adapter.
     */
    private void setEditMode(boolean inEditMode) {
        if (inEditMode) {
            mIvFinish.setVisibility(View.GONE);
            mTvFinish.setVisibility(View.VISIBLE);
            adapter.setEditMode(true);
            editPopup.show(listView);
            ((ListView) listView.getRefreshableView()).addFooterView(footerView);
        } else {
            mTvFinish.setVisibility(View.GONE);
            mIvFinish.setVisibility(View.VISIBLE);
            adapter.setEditMode(false);
            editPopup.dismiss();
            ((ListView) listView.getRefreshableView()).removeFooterView(footerView);
        }
    }

    private void initAddress() {
        addressView = (TextView) findViewById(com.bokecc.dance.R.id.tv_address);
        // The address label is filled in but kept hidden.
        addressView.setVisibility(View.GONE);
        updateAddress();
    }

    private void updateAddress() {
        addressView.setText(draftDir.getAbsolutePath());
    }

    private void initListView() {
        listView = (PullToRefreshListView) findViewById(com.bokecc.dance.R.id.listView);
        adapter = new DraftAdapter(this);
        listView.setAdapter(adapter);
        listView.setMode(PullToRefreshBase.Mode.DISABLED);
        adapter.setListener(new EditStateListener() {

            @Override
            public void onEmptyChanged(boolean empty) {
                // While the cancel text is showing the user is in edit mode, so the dustbin
                // visibility is left alone whatever the list holds.
                if (mTvFinish.getVisibility() == View.VISIBLE) {
                    return;
                }

                if (empty) {
                    mIvFinish.setVisibility(View.INVISIBLE);
                } else {
                    mIvFinish.setVisibility(View.VISIBLE);
                }
            }


        });

        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            public void onItemClick(AdapterView<?> adapterView, View view, int position, long l) {
                // Positions are shifted down by one before indexing fileModes; this guard drops
                // taps past the last draft, such as on the edit-mode footer.
                if (position - 1 >= fileModes.size()) {
                    return;
                }

                if (!isDraftValid(fileModes.get(position - 1).file)) {
                    return;
                }

                // Small videos go to previewDraft; other drafts are opened by their path under the
                // drafts folder and the title from field 0.
                if (isSmallVideo(fileModes.get(position - 1).file.getName())) {
                    // 小视频
                    previewDraft(fileModes.get(position - 1).file);
                } else {
                    String[] fileParts = fileModes.get(position - 1).file.getName().split(KEY);
                    String title = fileParts[0];
                    String type = TYPE_DEFAULT;
                    if (fileParts.length > 2) {
                        type = fileParts[2].replace(".mp4", "");
                    }
                    int canCombine = 0;
                    if (fileParts.length > 3) {
                        String canVideo = fileParts[3].replace(".mp4", "");
                        if (!TextUtils.isEmpty(canVideo)) {
                            try {
                                canCombine = Integer.valueOf(canVideo);
                            } catch (NumberFormatException e) {
                                e.printStackTrace();
                            }
                        }
                    }
                    String category = TYPE_DEFAULT;
                    if (fileParts.length > 4) {
                        category = fileParts[4].replace(".mp4", "");
                    }
                    String beautyLevel = "0";
                    if (fileParts.length > 5) {
                        beautyLevel = fileParts[5].replace(".mp4", "");
                    }
                    IntentUtils.openDraft(DraftsActivity.this,
                            FileUtils.getDraftsPath() + fileModes.get(position - 1).file.getName(), title);
                }
            }
        });

        // Inflated without attaching and handed to setEmptyView in initEmptyView, so the list
        // shows it whenever the adapter has no rows.
        emptyView = getLayoutInflater().inflate(com.bokecc.dance.R.layout.layout_drafts_activity_empty, listView, false);
        emptyView.findViewById(com.bokecc.dance.R.id.tv_to_record).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The activity finishes either way; the toast appears first only when the camera
                // is unavailable.
                if (!CameraUtils.isCameraAvailable()) {
                    ToastUtils.getInstance().showToast("拍小视频");
                }
                finish();
            }
        });

        initEmptyView();
    }

    public File currFile;
    private List<com.bokecc.dance.models.FileMode> fileModes = new ArrayList<com.bokecc.dance.models.FileMode>();

    /**
     * Rebuilds fileModes from the files in currFile and refreshes the adapter, which in turn
     * reports emptiness and the checked count.
     */
    private void loadDrafts() {
        fileModes.clear();

        File[] listFiles = currFile.listFiles();
        // A null listing, as File.listFiles returns for a missing or unreadable directory, is
        // handled like an empty one: the alert is hidden and the cleared list is shown.
        if (listFiles != null && listFiles.length > 0) {
            mTvAlert.setVisibility(View.VISIBLE);
        } else {
            mTvAlert.setVisibility(View.GONE);
            adapter.notifyDataSetChanged();
            return;
        }

        com.bokecc.dance.models.FileMode mode = null;
        for (File file : currFile.listFiles()) {
            // Side files are skipped by a substring match on their extension, so audio, text and
            // image files never become rows.
            if (file.getName().contains(".m4a") || file.getName().contains(".aac")
                    || file.getName().contains(".txt") || file.getName().contains(".jpg")) {
                continue;
            }

            if (!isDraftValid(file)) {
                continue;
            }

            // An unfiltered small video is skipped when its filter_smallvideo twin exists, so each
            // pair shows as one row, the filtered file.
            if (file.getName().contains("smallvideo")) {
                File f2 = new File(file.getAbsolutePath().replace("smallvideo", "filter_smallvideo"));
                if (f2.exists()) {
                    continue;
                }
            }

            mode = new com.bokecc.dance.models.FileMode();
            mode.lasttime = file.lastModified();
            mode.file = file;
            fileModes.add(mode);
        }
        // Order comes from FileMode's own comparison, which the day grouping below relies on.
        Collections.sort(fileModes);

        // Marks the first entry of each new day so its row gets a top margin. The first entry only
        // seeds lastTime; with times day 2 10:00, day 2 09:00 and day 1 08:00, only the third is
        // marked and becomes the new reference.
        long lastTime = 0l;
        for (com.bokecc.dance.models.FileMode bean : fileModes) {
            if (lastTime == 0l) {
                lastTime = bean.lasttime;
            }
            if (!TimeUtils2.isSameDay(lastTime, bean.lasttime)) {
                bean.setShowMargin(true);
                lastTime = bean.lasttime;
            }
        }
        adapter.notifyDataSetChanged();
    }

    private void initEmptyView() {
        listView.setEmptyView(emptyView);
    }


    /**
     * Adapter over the outer fileModes list; it owns the edit-mode flag and reports emptiness and
     * the checked count on every refresh.
     */
    private class DraftAdapter extends BaseAdapter {
        private LayoutInflater inflater;
        private boolean editMode;
        private EditStateListener listener;

        public DraftAdapter(Context context) {
            inflater = LayoutInflater.from(context);
        }

        /**
         * Replaces the activity's own list reference, so later loadDrafts calls clear and fill
         * this new list.
         */
        public void setDrafts(List<com.bokecc.dance.models.FileMode> drafts) {
            fileModes = drafts;
        }

        public void setEditMode(boolean inEdit) {
            editMode = inEdit;
            // 取消选择
            if (!editMode) {
                for (com.bokecc.dance.models.FileMode mode : fileModes) {
                    mode.setChecked(false);
                }
            }
            notifyDataSetChanged();
        }

        public void setListener(EditStateListener listener) {
            this.listener = listener;
        }

        /**
         * Every refresh reports emptiness to the listener and pushes the checked count to
         * editPopup, so both must exist before the first call.
         */
        public void notifyDataSetChanged() {
            super.notifyDataSetChanged();
            if (fileModes != null) {
                listener.onEmptyChanged(fileModes.isEmpty());
            }
            updateCheckedCount();
        }

        /**
         * Counts checked entries across the whole list, not only the visible rows, and shows the
         * total in the popup.
         */
        private void updateCheckedCount() {
            int count = 0;
            for (com.bokecc.dance.models.FileMode mode : fileModes) {
                if (mode.isChecked()) {
                    count++;
                }
            }
            editPopup.setCheckedCount(count);
        }

        public int getCount() {
            return fileModes.size();
        }

        @Override
        public Object getItem(int position) {
            return fileModes.get(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        public View getView(final int position, View convertView, ViewGroup parent) {

            final ViewHolder holder;
            // Rows are recycled: a new view stores its ViewHolder as the tag and a reused one
            // returns it, so every property below is set again on each call.
            if (convertView == null) {
                convertView = inflater.inflate(com.bokecc.dance.R.layout.item_drafts, parent, false);
                holder = new ViewHolder(convertView);
                convertView.setTag(holder);
            } else {
                holder = (ViewHolder) convertView.getTag();
            }


            final com.bokecc.dance.models.FileMode mode = fileModes.get(position);

            holder.selectIcon.setVisibility(editMode ? View.VISIBLE : View.GONE);
            holder.sendText.setVisibility(editMode ? View.GONE : View.VISIBLE);
            if (mode.isChecked()) {
                holder.selectIcon.setImageResource(com.bokecc.dance.R.drawable.ic_watch_select);
            } else {
                holder.selectIcon.setImageResource(com.bokecc.dance.R.drawable.ic_watch_n);
            }

            Log.i("DraftsActivity", "getView: CCDownload/drafts/" + mode.file.getName());
            ImageLoader.loadImage(mode.file.getAbsolutePath(), holder.thumbView, com.bokecc.dance.R.drawable.default_pic_small, com.bokecc.dance.R.drawable.default_pic_small);

            // Field 0 is the title; an empty title or the bare markers smallvideo and
            // filter_smallvideo hide the title label.
            String title = mode.file.getName().split(KEY)[0];
            if (!TextUtils.isEmpty(title) && !title.equals("smallvideo") && !title.equals("filter_smallvideo")) {
                holder.titleText.setVisibility(View.VISIBLE);
                holder.titleText.setText(title);
            } else {
                holder.titleText.setVisibility(View.GONE);
            }
            if (!TextUtils.isEmpty(title)) {
                holder.timeText.setText(TimeUtils2.getDateFormat().format(mode.lasttime));
            }
            if (mode.isShowMargin()) {
                holder.marginTopView.setVisibility(View.VISIBLE);
            } else {
                holder.marginTopView.setVisibility(View.GONE);
            }

            final ViewHolder finalHolder = holder;
            holder.thumbView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    String fileName = mode.file.getName();
                    // Small videos play at once even in edit mode; other drafts toggle their check
                    // in edit mode and open otherwise.
                    if (isSmallVideo(fileName)) {
                        ActivityNavigator.playLocalVideo(DraftsActivity.this, mode.file.getName(), mode.file.getAbsolutePath(), "");
                    } else {
                        if (editMode) {
                            // 编辑模式下
                            toggleSelection(mode, finalHolder);
                            updateCheckedCount();
                        } else {
                            IntentUtils.openDraft(DraftsActivity.this,
                                    mode.file.getPath(), mode.file.getName().split(KEY)[0]);
                        }
                    }
                }
            });

            holder.sendText.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    String fileName = mode.file.getName();
                    if (isSmallVideo(fileName)) {
                        previewDraft(mode.file);
                    } else {
                        // Reads fields 2 to 5 and 7 to 10, each with .mp4 stripped because the
                        // last field carries the extension; missing fields keep their defaults, so
                        // T--a--b.mp4 yields type b, canCombine 0, category -1, beautyLevel 0 and
                        // -1 for the filters and volume.
                        String[] fileParts = mode.file.getName().split(KEY);

                        String type = TYPE_DEFAULT;
                        if (fileParts.length > 2) {
                            type = fileParts[2].replace(".mp4", "");
                        }
                        String canVideo;
                        int canCombine = 0;
                        if (fileParts.length > 3) {
                            canVideo = fileParts[3].replace(".mp4", "");
                            if (!TextUtils.isEmpty(canVideo)) {
                                try {
                                    // A non-numeric field 3 leaves canCombine at 0; the parse
                                    // error is only printed.
                                    canCombine = Integer.valueOf(canVideo);
                                } catch (NumberFormatException e) {
                                    e.printStackTrace();
                                }
                            }
                        }
                        String category = TYPE_DEFAULT;
                        if (fileParts.length > 4) {
                            category = fileParts[4].replace(".mp4", "");
                        }
                        String beautyLevel = "0";
                        if (fileParts.length > 5) {
                            beautyLevel = fileParts[5].replace(".mp4", "");
                        }

                        String frontFilterName = TYPE_DEFAULT;
                        String beautyFilterName = TYPE_DEFAULT;
                        String backFilterName = TYPE_DEFAULT;

                        // Sets uid before sendDraft reads it. If no download task matches the
                        // draft, uid is left empty.
                        loadDraftInfo(position);

                        if (fileParts.length > 7) {
                            frontFilterName = fileParts[7].replace(".mp4", "");
                        }
                        if (fileParts.length > 8) {
                            beautyFilterName = fileParts[8].replace(".mp4", "");
                        }
                        if (fileParts.length > 9) {
                            backFilterName = fileParts[9].replace(".mp4", "");
                        }
                        String frontVolume = TYPE_DEFAULT;
                        if (fileParts.length > 10) {
                            frontVolume = fileParts[10].replace(".mp4", "");
                        }

                        IntentUtils.sendDraft(DraftsActivity.this, FileUtils.getDraftsPath() + mode.file.getName(),
                                uid, mode.file.getName().split(KEY)[0],
                                type, canCombine,
                                category, beautyLevel,
                                frontFilterName, beautyFilterName, backFilterName, frontVolume);
                    }
                }
            });

            // In edit mode the whole row toggles its check; otherwise the row's listener is
            // cleared and it is made non-clickable so taps reach the list's item click listener.
            if (editMode) {
                convertView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        toggleSelection(mode, finalHolder);
                        updateCheckedCount();
                    }
                });
            } else {
                convertView.setOnClickListener(null);
                convertView.setClickable(false);
            }

            return convertView;
        }

        /**
         * Flips the check and updates only this row's icon instead of refreshing the list; callers
         * follow with updateCheckedCount to keep the popup count right.
         */
        private void toggleSelection(com.bokecc.dance.models.FileMode mode, ViewHolder holder) {
            mode.setChecked(!mode.isChecked());
            if (mode.isChecked()) {
                holder.selectIcon.setImageResource(com.bokecc.dance.R.drawable.ic_watch_select);
            } else {
                holder.selectIcon.setImageResource(com.bokecc.dance.R.drawable.ic_watch_n);
            }
        }

        /**
         * Finds the user id for the draft at this adapter position by its title field, first with
         * findTaskByTitle and getUid, then, if that yields nothing, with findTaskByName and
         * getUserId.
         */
        private void loadDraftInfo(int selectPosition) {
            String title = fileModes.get(selectPosition).file.getName().split(KEY)[0];
            // Cleared first so a previous draft's id is never sent with this one.
            DraftsActivity.this.uid = "";
            DownloadTask task1 = DownloadManager.getInstance(DraftsActivity.this).findTaskByTitle(title);
            if (task1 != null) {
                DraftsActivity.this.uid = task1.getUid();
            }
            if (TextUtils.isEmpty(DraftsActivity.this.uid)) {
                DownloadTask task2 = DownloadManager.getInstance(DraftsActivity.this).findTaskByName(title);
                if (task2 != null) {
                    DraftsActivity.this.uid = task2.getUserId();
                }
            }
        }

    }

    /**
     * Caches a row's child views so getView looks them up once per inflated row.
     */
    public static class ViewHolder {
        public ImageView selectIcon;
        public TextView timeText;
        public TextView sendText;
        public TextView titleText;
        public ImageView thumbView;
        public View marginTopView;

        public ViewHolder(View convertView) {
            selectIcon = (ImageView) convertView.findViewById(com.bokecc.dance.R.id.iv_select);
            timeText = (TextView) convertView.findViewById(com.bokecc.dance.R.id.tv_record_time);
            sendText = (TextView) convertView.findViewById(com.bokecc.dance.R.id.tvsend);
            titleText = (TextView) convertView.findViewById(com.ixdatia.libijk.R.id.title);
            thumbView = (ImageView) convertView.findViewById(com.bokecc.dance.R.id.ivImageView);
            marginTopView = convertView.findViewById(com.bokecc.dance.R.id.v_margin_top);
        }
    }

    // Every draft file is currently treated as valid.
    private boolean isDraftValid(File file) {
        return true;
    }

    /**
     * True for any non-empty name containing smallvideo, which already covers filter_smallvideo
     * names.
     */
    private boolean isSmallVideo(String fileName) {
        return !TextUtils.isEmpty(fileName) && (fileName.contains("smallvideo") || fileName.contains("filter_smallvideo"));
    }

    // Intentionally does nothing.
    private void previewDraft(File draft) {
    }
}
