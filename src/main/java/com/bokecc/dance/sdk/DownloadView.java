/*
 * List row for one download, inflated from item_down with a video half, an audio half and an ad
 * area, whose child views are exposed as public fields for list code to fill. Only the
 * one-argument constructor inflates the layout and looks up those children; the three-argument
 * constructor leaves every field null. showSelect and hideSelect toggle the video and audio
 * selection marks together.
 */
package com.bokecc.dance.sdk;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.bokecc.dance.R;
import com.bokecc.dance.views.DonutProgress;

/**
 * 视频下载
 *
 */
public class DownloadView extends RelativeLayout {

    public ImageView videoStartIcon;
    public ImageView motionStartIcon;
    public ImageView audioStartIcon;

    public ImageView downloadSelect;

    public TextView titleView;
    public TextView deleteView;
    public TextView recordView;
    public TextView statusView;
    public TextView progressText;
    public RelativeLayout videoLayout;
    public RelativeLayout audioLayout;
    public RelativeLayout adLayout;
    public ImageView pauseIcon;
    public ImageView thumbnail;
    public ImageView adImage;
    public ImageView videoMask;

    public ImageView audioMask;
    public TextView adContent;
    public TextView adItemContent;
    public DonutProgress progressBar;
    public ImageView adLogo;

    public ImageView audioSelect;
    public TextView audioTitleView;
    public TextView audioStatusView;
    public ImageView audioPauseIcon;
    public TextView audioProgressText;
    public DonutProgress audioProgressBar;

    /**
     * Instantiates a new download view.
     *
     * @param context  the context
     * @param attrs    the attrs
     * @param defStyle the def style
     */
    public DownloadView(Context context, AttributeSet attrs, int defStyle) {
        // Views built this way get no children from item_down, so the field-based methods need the
        // one-argument constructor.
        super(context, attrs, defStyle);
    }

    /**
     * Instantiates a new download view.
     *
     * @param context the context
     */
    public DownloadView(Context context) {
        super(context);
        // Inflating with this as root attaches the layout to the view, so the findViewById calls
        // below search the new children.
        LayoutInflater.from(context).inflate(R.layout.item_down, this);
        videoStartIcon = (ImageView) findViewById(R.id.ivstart_video);
        motionStartIcon = (ImageView) findViewById(R.id.ivstart_motion);
        downloadSelect = (ImageView) findViewById(R.id.iv_download_select);
        audioSelect = (ImageView) findViewById(R.id.iv_downloadmp3_select);
        titleView = (TextView) findViewById(R.id.tvtitle);
        audioTitleView = (TextView) findViewById(R.id.tvtitle_audio);
        deleteView = (TextView) findViewById(R.id.tv_delete);
        recordView = (TextView) findViewById(R.id.tv_record);
        // The record label starts hidden; code that needs it must make it visible.
        recordView.setVisibility(View.GONE);
        videoLayout = (RelativeLayout) findViewById(R.id.layout_video);
        audioLayout = (RelativeLayout) findViewById(R.id.layout_audio);
        statusView = (TextView) findViewById(R.id.tvdown_status);
        audioStatusView = (TextView) findViewById(R.id.tvdown_status_audio);
        pauseIcon = (ImageView) findViewById(R.id.ivPause);
        audioPauseIcon = (ImageView) findViewById(R.id.ivPause_audio);
        thumbnail = (ImageView) findViewById(R.id.ivImageView);
        videoMask = (ImageView) findViewById(R.id.ivmask);
        audioMask = (ImageView) findViewById(R.id.ivmask_audio);
        audioStartIcon = (ImageView) findViewById(R.id.ivstart_audio);
        progressText = (TextView) findViewById(R.id.tvprogress);
        audioProgressText = (TextView) findViewById(R.id.tvprogress_audio);
        progressBar = (DonutProgress) findViewById(R.id.progressbar);
        audioProgressBar = (DonutProgress) findViewById(R.id.progressbar_audio);
        // Both rings take a maximum of 100, so a 0 to 100 percentage such as DownloadInfo's
        // progress can be set directly.
        progressBar.setMax(100);
        audioProgressBar.setMax(100);

        adLayout = (RelativeLayout) findViewById(R.id.layout_ad);
        adImage = (ImageView) findViewById(R.id.ivImageViewAd);
        adContent = (TextView) findViewById(R.id.tvContentAd);
        adLogo = (ImageView) findViewById(R.id.iv_ad_logo);
        adItemContent = (TextView) findViewById(R.id.tv_item_content_ad);
    }

    public void showSelect() {
        downloadSelect.setVisibility(View.VISIBLE);
        audioSelect.setVisibility(View.VISIBLE);
    }

    /**
     * GONE rather than INVISIBLE, so the marks also give up their layout space.
     */
    public void hideSelect() {
        downloadSelect.setVisibility(View.GONE);
        audioSelect.setVisibility(View.GONE);
    }

    /**
     * Gets the title.
     *
     * @return the title
     */
    public String getTitle() {
        // Concatenating with an empty string turns the CharSequence into a String.
        return "" + titleView.getText();
    }

}
