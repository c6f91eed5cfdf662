/*
 * Dialog screen for choosing where downloads go: the first storage path found or a second one.
 * initView reads the saved choice from PrefUtils and lists the available paths. It stores the
 * first path as the first row's tag and the second path, or an empty string, as the second row's
 * tag, then shows each path's free space. Clicking a row copies its tag into selectedPath with
 * type "0" or "1". OK saves both to PrefUtils and returns RESULT_OK, while cancel and close finish
 * without saving.
 */
package com.bokecc.dance.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.text.format.Formatter;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.bokecc.basic.utils.StorageUtils;
import com.bokecc.basic.utils.PrefUtils;
import com.bokecc.basic.utils.StoragePathUtils;
import com.bokecc.basic.utils.StorageVolumeUtils;
import com.bokecc.dance.R;
import com.bokecc.dance.app.BaseActivity;

import java.util.List;

public class PathDialogActivity extends BaseActivity {

	private ImageView videoIcon;
	private ImageView audioIcon;
	private TextView okView;
	private TextView cancelView;
	private LinearLayout videoLayout;
	private LinearLayout audioLayout;
	private TextView phoneFreeSizeView;
	private TextView sdFreeSizeView;
	/**
	 * "0" means the first path and "1" the second; initView overwrites both fields from PrefUtils.
	 */
	private String selectedType = "0";
	private String selectedPath = null;
	private String phonePath = "";
	private String sdPath = "";

	protected void onCreate(Bundle paramBundle) {
		super.onCreate(paramBundle);
		setContentView(R.layout.activity_path_dialog);
		initView();

	}

	public void initView() {

		videoIcon = (ImageView) findViewById(R.id.ivvideo);
		audioIcon =(ImageView) findViewById(R.id.ivaudio);
		okView =(TextView) findViewById(R.id.tvok);
		cancelView =(TextView) findViewById(R.id.tvcancle);
		phoneFreeSizeView =(TextView) findViewById(R.id.tv_phone_freesize);
		sdFreeSizeView = (TextView) findViewById(R.id.tv_sd_freesize);

		videoLayout =(LinearLayout) findViewById(R.id.layoutVideo);
		audioLayout =(LinearLayout) findViewById(R.id.layoutAudio);

		okView.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// Saves whatever is selected, including the unchanged preference values if no row
				// was clicked.
				PrefUtils.setDownloadPath(selectedPath);
				PrefUtils.setDownloadPathType(selectedType);
				Intent data = new Intent();
				setResult(Activity.RESULT_OK, data);
				finish();
			}
		});

		findViewById(R.id.tvClose).setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				finishActivity();
			}
		});

		cancelView.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				finish();
			}

		});

		videoLayout.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				videoIcon.setImageResource(R.drawable.xuanzhong);
				audioIcon.setImageResource(R.drawable.weixuanzhong);
				// The icons switch regardless; the path and type change only when a tag is set.
				if (videoLayout.getTag() != null) {
					selectedPath = videoLayout.getTag().toString();
					selectedType = "0";
				}
			}
		});

		audioLayout.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// When there is no second path the tag is an empty string, so the click changes
				// nothing and the first row stays selected.
				if (audioLayout.getTag() != null && audioLayout.getTag().toString().length() > 0) {
					videoIcon.setImageResource(R.drawable.weixuanzhong);
					audioIcon.setImageResource(R.drawable.xuanzhong);
					selectedPath =audioLayout.getTag().toString();
					selectedType = "1";
				}
			}
		});

		selectedType = PrefUtils.getDownloadPathType();
		selectedPath = PrefUtils.getDownloadPath();
		// Any saved type other than "1" marks the first row as selected.
		if(selectedType.equals("1")){
			videoIcon.setImageResource(R.drawable.weixuanzhong);
			audioIcon.setImageResource(R.drawable.xuanzhong);
		}else{
			videoIcon.setImageResource(R.drawable.xuanzhong);
			audioIcon.setImageResource(R.drawable.weixuanzhong);
		}

		String sdState = PrefUtils.getStorageType(getApplicationContext());
		// Storage type "0" reads volumes from StorageVolumeUtils, and any other value reads path
		// strings from StoragePathUtils; both branches expect the list to hold at least one entry.
		if(sdState.equals("0")){
			List<StorageVolumeUtils.VolumeInfo> pathList = StorageVolumeUtils.getVolumes();
			phonePath = pathList.get(0).path;
			sdPath = pathList.size() > 1 ? pathList.get(1).path : "";
		}else{
			List<String> pathList = StoragePathUtils.getPaths();
			phonePath = pathList.get(0);
			sdPath = pathList.size() > 1 ? pathList.get(1) : "";
		}
		audioLayout.setTag(sdPath);
		videoLayout.setTag(phonePath);

		String freephoneSize = "0";
		String freeSdSize = "0";
		// If a lookup throws, any label not yet formatted keeps "0". formatShortFileSize turns the
		// byte count into short text such as a size in MB or GB.
		try{
			freephoneSize = Formatter.formatShortFileSize(this, StorageUtils.getAvailableSize(phonePath));
			freeSdSize = Formatter.formatShortFileSize(this, StorageUtils.getAvailableSize(sdPath));
		}catch (Exception e) {
			e.printStackTrace();
		}
		phoneFreeSizeView.setText("剩余空间："+freephoneSize);
		sdFreeSizeView.setText("剩余空间："+freeSdSize);
	}

	protected void onDestroy() {
		super.onDestroy();
		finishActivity();
	}

	public void onBackPressed() {
		finishActivity();
		super.onBackPressed();
	}

	private void finishActivity() {
		finish();
	}
}
