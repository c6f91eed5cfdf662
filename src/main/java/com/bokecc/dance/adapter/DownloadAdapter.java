/*
 * Binds a list of DownloadInfo rows into DownloadView items, each with an optional video section
 * driven by the info's integer status and an optional audio section driven by its DownloadTask's
 * DownloadState. Taps are sent to the DownloadingFragment to start, toggle, restart or play
 * downloads, or to the OnItemSelectListener while edit mode is on. One shared playingPosition
 * marks the row whose audio is playing; getView and the audio click handler both read and update
 * it, and each row's audioLayout tag mirrors it as "1" or "0". The pulse animation for the playing
 * row is stored on DownloadInfo.animator and is started and stopped through animateCover and
 * cancelCoverAnimation. After binding, getLayoutType picks the row's vertical padding from the
 * sections that are visible.
 */
package com.bokecc.dance.adapter;

import android.annotation.TargetApi;
import android.content.Context;
import android.os.Build;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.DecelerateInterpolator;
import android.widget.BaseAdapter;

import com.bokecc.basic.download.DownloadTask;
import com.bokecc.basic.download.DownloadState;
import com.bokecc.basic.utils.ActivityNavigator;
import com.bokecc.basic.utils.DisplayUtils;
import com.bokecc.basic.utils.ScreenUtils2;
import com.bokecc.basic.utils.DownloadFileUtils;
import com.bokecc.basic.utils.ImageLoader;
import com.bokecc.basic.utils.StringUtils;
import com.bokecc.basic.utils.ImageUrlUtils;
import com.bokecc.basic.utils.ToastUtils;
import com.bokecc.dance.R;
import com.bokecc.dance.fragment.DownloadingFragment;
import com.bokecc.dance.interfacepack.MultiClickListener;
import com.bokecc.dance.sdk.DownloadInfo;
import com.bokecc.dance.sdk.DownloadView;
import com.nineoldandroids.animation.Animator;
import com.nineoldandroids.animation.AnimatorSet;
import com.nineoldandroids.animation.ObjectAnimator;
import com.ixdatia.datasdk.model.Mp3Rank;

import java.util.List;

public class DownloadAdapter extends BaseAdapter {
    /**
     * Receives edit-mode taps: onItemSelected for the video section and onItemToggled for the
     * audio section. It may stay null, because both handlers check it before calling.
     */
    private OnItemSelectListener itemListener;
    
    /**
     * Told on each notifyDataSetChanged whether items is empty. It is called without a null check,
     * so it must be set before any refresh while items is non-null.
     */
    private OnEmptyStateListener emptyStateListener;

    /**
     * When true, getView shows the check icons, and taps on either section go to itemListener
     * instead of the fragment. A change appears only after the rows are bound again.
     */
    private boolean editMode;

    private Context context;

    private DownloadingFragment fragment;

    /**
     * Adapter position of the row whose audio is playing, or -1 for none. It is an index, not an
     * item reference, so it applies to whatever row is at that position when getView compares
     * against it.
     */
    private int playingPosition = -1;

    /**
     * Backing list, held by reference. getCount, getItem and getView read it directly, so it must
     * be non-null once the list view queries the adapter.
     */
    private List<DownloadInfo> items;

    /**
     * When true, the first non-edit tap on a section sets it back to false and calls
     * fragment.setEditMode(false) before that tap's own action.
     */
    private boolean selectMode = false;

    /**
     * Pixel paddings converted from 15dp and 7.5dp. getView puts the large value on a row's outer
     * edges and the small value between the video and audio sections.
     */
    private int paddingLarge;

    private int paddingSmall;

    /**
     * layoutTypeMaskOnly is returned when only the video section is visible, and
     * layoutTypeDownloadOnly when only the audio section is visible.
     */
    private final int layoutTypeBoth = 1;

    private final int layoutTypeMaskOnly = 2;

    private final int layoutTypeDownloadOnly = 3;


    /**
     * Converts both paddings once here, because getView applies them on every bind.
     */
    public DownloadAdapter(Context context, List<DownloadInfo> items,
            DownloadingFragment fragment) {
        this.context = context;
        this.items = items;
        this.fragment = fragment;
        paddingLarge = ScreenUtils2.dip2px(context, 15);
        paddingSmall = ScreenUtils2.dip2px(context, 7.5f);
    }
    
    /**
     * 设置空状态监听
     */
    public void setEmptyStateListener(OnEmptyStateListener listener) {
        emptyStateListener = listener;
    }
    
    /**
     * 设置条目选择监听
     */
    public void setItemListener(OnItemSelectListener listener) {
        itemListener = listener;
    }
    
    /**
     * 设置编辑模式
     */
    public void setEditMode(boolean editMode) {
        this.editMode = editMode;
    }
    
    /**
     * Refreshes the list first, then reports emptiness. A null items skips the report.
     */
    @Override
    public void notifyDataSetChanged() {
        super.notifyDataSetChanged();
        if (items != null) {
            emptyStateListener.onEmptyStateChanged(items.size() == 0);
        }
    }

    /**
     * Always false, so an AdapterView never swaps in its own empty view. Emptiness is reported
     * only through OnEmptyStateListener.
     */
    @Override
    public boolean isEmpty() {
        return false;
    }

    /**
     * 清除播放位置
     */
    public void clearPlayingPosition(){
        // Only resets the index. Icons and cover animations already on screen change only when
        // their rows are bound again.
        this.playingPosition = -1;
    }

    @Override
    public int getCount() {
        return items.size();
    }

    @Override
    public Object getItem(int position) {
        return items.get(position);
    }

    @Override
    public long getItemId(int position) {
        // Uses the position as the id, so an item's id changes when the list shifts.
        return position;
    }

    /**
     * Casts any convertView to DownloadView, so recycled views must come from this adapter. Each
     * listener set here captures this bind's position, info, downloader and itemView, so a tap
     * acts on the data the row had when it was last bound.
     */
    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        final DownloadView itemView;
        final DownloadInfo info = items.get(position);
        if (convertView == null) {
            itemView = new DownloadView(context);
            if (info != null) {
                itemView.setTag(info.getTitle());
            }
            itemView.setTag(itemView);
            convertView = itemView;
        } else {
            itemView = (DownloadView) convertView;
        }
        // A null entry only hides the ad section; the row padding below is still applied.
        if (info == null) {
            itemView.adLayout.setVisibility(View.GONE);
        } else {
            final DownloadTask downloader = info.getDownloader();
            // In edit mode each section shows a check icon. info.checked drives the video icon and
            // downloader.checked drives the audio icon. Values other than 0 or 1 leave the image
            // unchanged.
            if (editMode) {
                // 视频按钮
                if (info.checked == 1) {
                    itemView.downloadSelect
                            .setImageResource(R.drawable.ic_watch_select);
                } else if (info.checked == 0) {
                    itemView.downloadSelect
                            .setImageResource(R.drawable.ic_watch_n);
                }
                
                // 音频按钮
                if (downloader != null) {
                            if (downloader.checked == 1) { 
                            itemView.audioSelect.setImageResource(R
                                    .drawable.ic_watch_select);
                        } else if (downloader.checked == 0) {
                            itemView.audioSelect
                                    .setImageResource(R.drawable.ic_watch_n);
                        }
                    }
                itemView.showSelect();
            } else {
                itemView.hideSelect();
            }
            final String title = info.getTitle();
            // The video section is shown only for a non-empty title; otherwise it is hidden.
            if (!TextUtils.isEmpty(title)) {
                itemView.videoLayout.setVisibility(View.VISIBLE);
                String statusText = info.getStatusText();
                info.getProgressText();
                final String playPicUrl = info.getPic();

                // 获取下载时文件总大小
                String totalSize = info.getVideoSize();

                // 获取文件所在的真实路径
                String filePath = info.getVideoPath();

                // getVideoSize must not return null here. For "0M" the path is built as
                // directory/title.mp4, for example video path "/a" and title "b" give "/a/b.mp4",
                // using DownloadFileUtils.getDownloadPath() when the video path is empty. An
                // exception from the size lookup is printed and ignored.
                if (totalSize.equals("0M")) {
                    if (!TextUtils.isEmpty(filePath)) {
                        filePath = filePath + "/" + title + ".mp4";
                    } else {
                        filePath = DownloadFileUtils.getDownloadPath() + "/"
                                + title + ".mp4";
                    }
                    try {
                        DownloadFileUtils
                                .getFormattedFileSize(filePath);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }

                int status = info.getStatus();
                int progress = info.getProgress();

                itemView.titleView.setText(title);
                // The status line is hidden for every status, although its text is still updated.
                itemView.statusView.setVisibility(View.GONE);
                itemView.statusView.setText(statusText);

                // Bar, pause icon and mask are made visible first because views are recycled; each
                // status case below hides what it does not use.
                itemView.progressBar.setVisibility(View.VISIBLE);
                itemView.pauseIcon.setVisibility(View.VISIBLE);
                itemView.videoMask.setVisibility(View.VISIBLE);
                if (!TextUtils.isEmpty(playPicUrl)) {
                    ImageLoader.loadImage(
                            ImageUrlUtils.getImageUrl(playPicUrl),
                            itemView.thumbnail,
                            R.drawable.defaut_pic , R.drawable.defaut_pic);
                }
                // Only 400 hides the mask, bar and progress text and shows the start icon. 200
                // hides the pause icon and draws progress. 300, 100 and other values show the
                // pause icon, and 100 also resets the bar to 0. The audio pause icon set by 200
                // and 100 is overwritten below whenever a downloader exists.
                switch (status) {
                case 200:
                    // 下载中
                    itemView.pauseIcon.setVisibility(View.GONE);
                    itemView.audioPauseIcon.setVisibility(View.GONE);
                    itemView.progressBar.setProgress(progress);
                    itemView.progressBar.setShowProgress(true);
                    itemView.videoStartIcon.setVisibility(View.GONE);
                    break;
                case 400:
                    // 下载完成
                    itemView.pauseIcon.setVisibility(View.GONE);
                    itemView.progressBar.setVisibility(View.GONE);
                    itemView.videoMask.setVisibility(View.GONE);
                    itemView.progressText.setVisibility(View.GONE);
                    itemView.statusView.setVisibility(View.GONE);
                    itemView.videoStartIcon.setVisibility(View.VISIBLE);
                    break;
                case 300:
                    itemView.pauseIcon.setVisibility(View.VISIBLE);
                    itemView.progressBar.setProgress(progress);
                    itemView.progressBar.setShowProgress(false);
                    itemView.videoStartIcon.setVisibility(View.GONE);
                    break;
                case 100:
                    itemView.pauseIcon.setVisibility(View.VISIBLE);
                    itemView.progressText.setVisibility(View.GONE);
                    itemView.progressBar.setProgress(0);
                    itemView.progressBar.setShowProgress(false);
                    itemView.videoStartIcon.setVisibility(View.GONE);
                    itemView.audioPauseIcon.setVisibility(View.VISIBLE);
                    break;
                default:
                    itemView.pauseIcon.setVisibility(View.VISIBLE);
                    itemView.videoStartIcon.setVisibility(View.GONE);
                    itemView.progressBar.setShowProgress(false);
                    break;
                }

                // Outside edit mode a tap on the mask calls fragment.startDownload with the title,
                // URL, user id and user key; in edit mode it does nothing.
                itemView.findViewById(R.id.layout_mask).setOnClickListener(
                        new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                if(!editMode){
                                    if (selectMode){
                                        selectMode= false;
                                        fragment.setEditMode(selectMode);
                                    }
                                    fragment.startDownload(info.getTitle(), info.getVideoUrl(),info.getUserId(),info.getUserKey());
                                }
                            }
                        });
                itemView.videoLayout.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // Any Exception thrown in the handler is printed and does not propagate
                        // out of the click.
                        try {
                            if (editMode) {  
                                if (itemListener != null) {
                                    itemListener.onItemSelected(position);
                                }
                            } else {
                                if (selectMode){
                                    selectMode= false;
                                    fragment.setEditMode(selectMode);
                                }
                                // Status 400 plays the local file; any other status calls
                                // startDownload. Before playing, controlMp3 is called with -1 and
                                // a null directory, this row's audio icon is reset, and
                                // playingPosition is cleared.
                                if (info.getStatus() == 400) {
                                    try {
                                        fragment.controlMp3(info.getTitle(), -1 ,null);
                                        itemView.audioStartIcon
                                                .setImageResource(R.drawable.icon_music_cover);
                                        playingPosition = -1;
                                        // The video check passes 0 and the audio checks pass 1. A
                                        // missing file shows a toast and calls restartTask(info)
                                        // instead of playing.
                                        if (!DownloadFileUtils.isMediaFileMissing(info.getVideoPath(), info.getTitle(),0)) {
                                            ActivityNavigator.playLocalVideo(
                                                    fragment.getActivity(),
                                                    info.getTitle(),
                                                    info.getVideoPath(),
                                                    info.getVideoId());
                                        } else {
                                            ToastUtils.getInstance().showToast(
                                                    context,
                                                    "文件已经不存在，正在重新为你下载");
                                            fragment.restartTask(info);
                                        }
                                    } catch (Exception e) {
                                            e.printStackTrace();
                                        }
                                    } else {
                                        fragment.startDownload(info.getTitle(), info.getVideoUrl(), info.getUserId(),
                                                info.getUserKey());
                                    }
                            }
                        } catch (Exception e1) {
                            e1.printStackTrace();
                        }
                    }
                });
                // MultiClickListener gets 3 and a callback. Outside edit mode the callback copies
                // "下载地址： " plus the video URL to the clipboard and shows a toast.
                itemView.titleView
                        .setOnClickListener(new MultiClickListener(3,
                                new MultiClickListener.MultiClickCallback() {
                                    @Override
                                    public void onMultiClick() {
                                        if (!editMode) {
                                            ScreenUtils2.copyToClipboard(
                                                    (Context) fragment
                                                            .getActivity(),
                                                    "下载地址： " + info.getVideoUrl());
                                            ToastUtils.getInstance().showToast(fragment.getActivity(), "已复制");
                                        }
                                    }
                                }));
            } else {
                itemView.videoLayout.setVisibility(View.GONE);
            }

            // The audio section is shown only when info has a downloader.
            if (downloader != null) {
                itemView.audioLayout.setVisibility(View.VISIBLE);
                DownloadState state = downloader.getState();
                String audioTitle = downloader.getTitle();
                DownloadFileUtils.clearDirectory(downloader.getFilePath());
                DownloadFileUtils.clearDirectory(downloader.getTempPath());
                int progress = downloader.getProgress();

                itemView.audioTitleView.setText(audioTitle);
                // Start icon, bar, pause icon, mask and status are reset before the state switch,
                // as in the video section.
                itemView.audioStartIcon.setVisibility(View.GONE);
                itemView.audioProgressBar.setVisibility(View.VISIBLE);
                itemView.audioPauseIcon.setVisibility(View.VISIBLE);
                itemView.audioMask.setVisibility(View.VISIBLE);
                itemView.audioStatusView.setVisibility(View.GONE);
                itemView.audioProgressBar.setProgress(progress);
                // The switch needs a non-null state. FINISHED hides the download widgets and shows
                // the start icon. DOWNLOADING draws progress. PAUSE and any other state show the
                // pause icon. INITIALIZE hides the pause icon and the progress text.
                switch (state) {
                case FINISHED:
                    itemView.audioPauseIcon.setVisibility(View.GONE);
                    itemView.audioProgressBar.setVisibility(View.GONE);
                    itemView.audioMask.setVisibility(View.GONE);
                    itemView.audioStatusView.setVisibility(View.GONE);
                    itemView.audioProgressText.setVisibility(View.GONE);
                    itemView.audioStartIcon.setVisibility(View.VISIBLE);
                    break;
                case PAUSE:
                    itemView.audioPauseIcon.setVisibility(View.VISIBLE);
                    itemView.audioProgressBar.setProgress(progress);
                    itemView.audioProgressBar.setShowProgress(false);
                    break;
                case DOWNLOADING:
                    itemView.audioPauseIcon.setVisibility(View.GONE);
                    itemView.audioProgressBar.setProgress(progress);
                    itemView.audioProgressBar.setShowProgress(true);
                    break;
                case INITIALIZE:
                    itemView.audioPauseIcon.setVisibility(View.GONE);
                    itemView.audioProgressText.setVisibility(View.GONE);
                    itemView.audioProgressBar.setShowProgress(false);
                    break;
                default:
                    itemView.audioPauseIcon.setVisibility(View.VISIBLE);
                    itemView.audioProgressBar.setProgress(progress);
                    itemView.audioProgressBar.setShowProgress(false);
                    itemView.audioStatusView.setVisibility(View.GONE);
                    itemView.audioStatusView.setText("暂停中");
                    break;
                }
                final DownloadView currentItemView = itemView;
                // The playing row gets the playing icon, tag "1" and a running cover animation.
                // Every other row gets the cover icon, tag "0", a hidden pulse icon and its info's
                // animation cancelled. The click handler reads this tag to choose between stop and
                // play.
                if (position == playingPosition) { 
                    itemView.audioStartIcon.setImageResource(R.drawable.icon_down_playing);
                    itemView.audioLayout.setTag("1");
                    animateCover(currentItemView, info);
                } else {
                    itemView.audioLayout.setTag("0");
                    itemView.audioStartIcon
                            .setImageResource(R.drawable.icon_music_cover);
                    itemView.motionStartIcon.setVisibility(View.INVISIBLE);
                    cancelCoverAnimation(info);
                }

                // In edit mode this only reports onItemToggled. Otherwise an unfinished task is
                // toggled through the fragment, and a finished task with a missing file is
                // re-downloaded. A finished task whose file is present switches between play and
                // stop.
                itemView.audioLayout.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        if (editMode) {
                            if (itemListener != null) {
                                itemListener.onItemToggled(position);
                            }
                        } else {
                            if (selectMode){
                                selectMode= false;
                                fragment.setEditMode(selectMode);
                            }
                            if (downloader.getState() == DownloadState.FINISHED) {
                                if (!DownloadFileUtils.isMediaFileMissing(
                                        downloader.getDirectory(),
                                        downloader.getTitle(),1)) {
                                    // Tag "1" means this row is playing: the handler resets the
                                    // icon and tag, calls controlMp3 with -1, clears
                                    // playingPosition and stops the pulse. Otherwise it restarts
                                    // the pulse, takes playingPosition and calls controlMp3 with
                                    // 1. Other rows change only when they are bound again.
                                    if (v.getTag().toString().equals("1")) {
                                        currentItemView.audioStartIcon
                                                .setImageResource(R.drawable.icon_music_cover);
                                        v.setTag("0");

                                        fragment.controlMp3(
                                                downloader.getTitle(),
                                                -1 ,
                                                downloader.getDirectory());
                                        playingPosition = -1;
                                        cancelCoverAnimation(info);
                                    } else {
                                        cancelCoverAnimation(info);
                                        animateCover(currentItemView, info);
                                        playingPosition = position;
                                        currentItemView.audioStartIcon
                                                .setImageResource(R.drawable.icon_down_playing);
                                        v.setTag("1");

                                        fragment.controlMp3(downloader.getTitle(),
                                                1,
                                                downloader.getDirectory() );
                                    }
                                } else {
                                    ToastUtils.getInstance().showToast(context, "文件已经不存在，正在重新为你下载");
                                    fragment.reDownloadTask(downloader);
                                }
                            } else {
                                fragment.toggleTask(downloader);
                            }
                        }
                    }
                });

                // Returning false leaves the long press unconsumed.
                itemView.audioLayout
                .setOnLongClickListener(new View.OnLongClickListener() {
                    @Override
                    public boolean onLongClick(View v) {
                        return false;
                    }
                });

                // Outside edit mode a tap on the audio mask always toggles the task, whatever its
                // state.
                itemView.audioMask.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        if (!editMode) {
                            if (selectMode){
                                selectMode= false;
                                fragment.setEditMode(selectMode);
                            }
                            fragment.toggleTask(downloader);
                        }
                    }
                });

                itemView.recordView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // Acts only when the downloader has a directory. A missing file shows a
                        // toast and calls reDownloadTask. Otherwise any playing audio is stopped
                        // and playingPosition is cleared, and an unfinished download shows a wait
                        // toast.
                        if(!TextUtils.isEmpty(downloader.getDirectory())){
                            if (!DownloadFileUtils.isMediaFileMissing(
                                    downloader.getDirectory(),
                                    downloader.getTitle(),1)) {
                                if (playingPosition != -1) {
                                    fragment.controlMp3(downloader.getTitle(),
                                            -1,
                                            downloader.getDirectory());
                                    playingPosition = -1;
                                }
                                if (downloader.getState() == DownloadState.FINISHED) {
                                    Mp3Rank mp3Rank = new Mp3Rank();
                                    String name = downloader.getFileName();
                                    mp3Rank.team = downloader.getArtist();
                                    mp3Rank.name = name.replace(".mp3", "");
                                    mp3Rank.path = downloader.getDirectory() + "/" + downloader.getFileName();
                                    mp3Rank.type = 1;
                                    mp3Rank.id = downloader.getId();
                                    mp3Rank.mp3url = downloader.getMp3Url();
                                    mp3Rank.creatTime = downloader.getCreateTime();
                                    mp3Rank.isDownload = true;
                                    mp3Rank.ument_action = "已下载舞曲";
                                } else {
                                    ToastUtils.getInstance()
                                            .showToast(context, "请稍等，舞曲下载完才能秀舞哦~");
                                }
                            } else {
                                ToastUtils.getInstance().showToast(context, "文件已经不存在，正在重新为你下载");
                                fragment.reDownloadTask(downloader);
                            }

                        }
                    }
                });
            } else {
                itemView.audioLayout.setVisibility(View.GONE);
            }

            // info.selected shows the ad section with the info's name, its label and the same
            // picture URL used for the thumbnail.
            if (info.selected) {
                itemView.adLayout.setVisibility(View.VISIBLE);
                itemView.adItemContent.setText(info.name);
                itemView.adContent.setText(info.label);
                ImageLoader.loadImage(ImageUrlUtils.getImageUrl(info.getPic()),
                        itemView.adImage, R.drawable.defaut_pic);
            } else {
                itemView.adLayout.setVisibility(View.GONE);
            }
        }

        // With both sections visible, audio gets 7.5dp top and 15dp bottom, and video gets 15dp
        // top and 7.5dp bottom. A single visible section gets 15dp on both sides.
        switch (getLayoutType(itemView)) {
            case layoutTypeBoth:
                itemView.audioLayout.setPadding(0, paddingSmall, 0, paddingLarge);
                itemView.videoLayout.setPadding(0, paddingLarge, 0, paddingSmall);
                break;
            case layoutTypeDownloadOnly:
                itemView.audioLayout.setPadding(0, paddingLarge, 0, paddingLarge);
                break;
            case layoutTypeMaskOnly:
                itemView.videoLayout.setPadding(0, paddingLarge, 0, paddingLarge);
                break;
        }
        return convertView;
    }

    /**
     * Reads current visibility rather than the data, so it must run after the sections are shown
     * or hidden. A row with neither section visible also returns layoutTypeBoth.
     */
    private int getLayoutType(DownloadView item) {
        int result = layoutTypeBoth;
        if (item.videoLayout.getVisibility() == View.VISIBLE && item.audioLayout.getVisibility() == View.VISIBLE) {
            result = layoutTypeBoth;
        } else if (item.videoLayout.getVisibility() == View.VISIBLE && item.audioLayout.getVisibility() != View.VISIBLE) {
            result = layoutTypeMaskOnly;
        } else if (item.videoLayout.getVisibility() != View.VISIBLE && item.audioLayout.getVisibility() == View.VISIBLE) {
            result = layoutTypeDownloadOnly;
        }
        return result;
    }

   private void animateCover(final DownloadView currentItemView, DownloadInfo info) {
        if(info.animator != null){
            cancelCoverAnimation(info);
        }

        // scaleX and scaleY go from 0 to 1.5 and alpha from 1 to 0, each over 1000 ms. They play
        // together and repeat without end (repeat count -1), so the icon grows while it fades.
        float start = 0.0f;
        float end = 1.5f;

        ObjectAnimator scaleXAnim = ObjectAnimator.ofFloat(currentItemView.motionStartIcon, "scaleX", new float[]{ start, end });
        scaleXAnim.setDuration(1000L);
        ObjectAnimator scaleYAnim = ObjectAnimator.ofFloat(currentItemView.motionStartIcon, "scaleY", new float[]{ start, end });
        scaleYAnim.setDuration(1000L);
        ObjectAnimator alphaAnim = ObjectAnimator.ofFloat(currentItemView.motionStartIcon, "alpha", new float[]{ 1.0f, 0.0f });
        alphaAnim.setDuration(1000L);

        // Only scaleY carries the listener, which shows the icon when the set starts and hides it
        // on end or cancel; cancelCoverAnimation relies on this to hide the icon.
        scaleYAnim.addListener(new Animator.AnimatorListener() {
            @Override
            public void onAnimationStart(Animator animation) {
                currentItemView.motionStartIcon.setVisibility(View.VISIBLE);
            }

            @TargetApi(Build.VERSION_CODES.HONEYCOMB)
            @Override
            public void onAnimationEnd(Animator animation) {
                currentItemView.motionStartIcon.setVisibility(View.INVISIBLE);
            }

            @Override
            public void onAnimationCancel(Animator animation) {
                currentItemView.motionStartIcon.setVisibility(View.INVISIBLE);
            }

            @Override
            public void onAnimationRepeat(Animator animation) {

            }
        });
       // Kept on the info, not the view, so a later bind or click for the same item can cancel it.
       info.animator = new AnimatorSet();

       info.animator.play(scaleXAnim).with(scaleYAnim).with(alphaAnim);
       // Repeat counts are set after play() but before start(), which is when they take effect.
       scaleYAnim.setRepeatCount(-1);
       scaleXAnim.setRepeatCount(-1);
       alphaAnim.setRepeatCount(-1);
       // The interpolator set on the AnimatorSet applies to all three child animations.
       info.animator
                .setInterpolator(new DecelerateInterpolator());
       info.animator.start();
    }

    /**
     * A null animator is a no-op, so this can be called for any row. Setting it to null lets
     * animateCover tell a fresh start from a running one.
     */
    private void cancelCoverAnimation(DownloadInfo info) {
        if(info.animator != null){
        info.animator.cancel();
        info.animator = null;
        }
    }
    
    /**
     * 空状态监听接口
     */
    public interface OnEmptyStateListener {
        void onEmptyStateChanged(boolean empty);
    }
    
    /**
     * 条目选择监听接口
     */
    public interface OnItemSelectListener {
        /**
         * 编辑模式下点击视频条目
         * @param position
         */
        void onItemSelected(int position);
        /**
         * 编辑模式下点击音频条目
         * @param position
         */
        void onItemToggled(int position);
    }
}
