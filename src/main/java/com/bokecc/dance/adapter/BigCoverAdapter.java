/*
 * Supplies a ListView with one large-cover row per Videoinfo. getView reuses a BigCoverHolder
 * stored in the row's tag, then fills the cover, title, duration and play count and attaches a
 * click handler. Taps go to the one OnVideoClickListener registered through
 * setOnItemClickListener, which may be set or replaced at any time because it is read only when a
 * row is tapped.
 */
package com.bokecc.dance.adapter;

import android.app.Activity;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.bokecc.basic.utils.FormatUtils;
import com.bokecc.basic.utils.ImageLoader;
import com.bokecc.basic.utils.StringUtils;
import com.bokecc.basic.utils.ImageUrlUtils;
import com.bokecc.dance.R;
import com.bokecc.dance.views.DynamicHeightImageView;
import com.ixdatia.datasdk.model.Videoinfo;

import java.util.ArrayList;

public class BigCoverAdapter extends BaseAdapter {

	private Activity activity;
	/**
	 * Kept by reference, not copied, so the caller's later changes to this list appear once
	 * notifyDataSetChanged runs; a null list makes getCount throw.
	 */
	private ArrayList<Videoinfo> videos;
	private LayoutInflater inflater;
	private BigCoverAdapter.OnVideoClickListener listener;

	public BigCoverAdapter(ArrayList<Videoinfo> videos, Activity activity) {
		this.videos = videos;
		this.inflater = activity.getLayoutInflater();
		this.activity = activity;
	}

	@Override
	public int getCount() {
		return videos.size();
	}

	@Override
	public Object getItem(int position) {
		return videos.get(position);
	}

	@Override
	public long getItemId(int position) {
		return 0;
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {

		BigCoverHolder holder = null;
		// A recycled row whose tag is missing is treated like a new one and re-inflated, so the
		// cast below only ever sees a BigCoverHolder.
		if (convertView != null && convertView.getTag() != null) {
			holder = (BigCoverHolder) convertView.getTag();
		} else {
			convertView = inflater.inflate(R.layout.item_dance_play_big_cover, parent, false);
			holder = new BigCoverHolder(convertView);
			convertView.setTag(holder);
		}

		final Videoinfo videoInfo = (Videoinfo) getItem(position);

		// A fresh listener is attached on every bind so that a recycled row reports the video and
		// position it shows now, not the ones it was first built for.
		holder.rootView.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (listener != null) {
					listener.onVideoClick(videoInfo, position);
				}
			}
		});

		// With no pic the default image is set directly, which also replaces a cover left on the
		// row by its previous video.
		if (!TextUtils.isEmpty(videoInfo.pic)) {
			String imageUrl = ImageUrlUtils.getImageUrl(videoInfo.pic);
			ImageLoader.loadImage(imageUrl, holder.coverImage, R.drawable.defaut_pic, R.drawable.defaut_pic);
		} else {
			holder.coverImage.setImageResource(R.drawable.defaut_pic);
		}

		holder.titleText.setText(videoInfo.title);

		// duration is seconds held as a string, e.g. "90" becomes 90000 ms. A null or non-numeric
		// value leaves both the duration and the popularity text empty, since both sit in this try.
		try {
			int duration = Integer.parseInt(videoInfo.duration);
			holder.durationText.setText(FormatUtils.formatTime(duration * 1000));
			holder.popularityText.setText(ImageUrlUtils.formatCount(videoInfo.hits_total) + "次播放");
		} catch (Exception e) {
			e.printStackTrace();
			holder.durationText.setText("");
			holder.popularityText.setText("");
		}

		return convertView;
	}

	public class BigCoverHolder {
		public View rootView;
		public DynamicHeightImageView coverImage;
		public TextView titleText;
		public TextView durationText;
		public TextView popularityText;

		public BigCoverHolder(View view) {
			rootView = view;
			coverImage = (DynamicHeightImageView) view.findViewById(R.id.iv_big_cover);
			titleText = (TextView) view.findViewById(R.id.tv_big_title);
			durationText = (TextView) view.findViewById(R.id.tv_big_duration);
			popularityText = (TextView) view.findViewById(R.id.tv_popularity);
			// 0.5625 is 9/16, the height-to-width factor of a 16:9 picture, the same factor the
			// grid adapters use when sizing loaded covers.
			coverImage.setRatio(0.5625f);
		}
	}

	public void setOnItemClickListener(BigCoverAdapter.OnVideoClickListener listener) {
		this.listener = listener;
	}

	public interface OnVideoClickListener {
		public void onVideoClick(Videoinfo videoInfo, int position);
	}
}
