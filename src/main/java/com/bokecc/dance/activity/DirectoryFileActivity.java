/*
 * Lists the plain files, not the subdirectories, of one directory: the intent's "path", or
 * /storage when it is empty. A tap on a row hands that file to another app as a video through an
 * ACTION_VIEW intent. There is no way to move into another directory, and the title shows the path
 * being listed. The activity fills the files list and the adapter reads it by reference, so
 * loadFiles refills it and then notifies the adapter.
 */
package com.bokecc.dance.activity;

import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.content.FileProvider;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RadioButton;
import android.widget.TextView;

import com.bokecc.dance.R;
import com.bokecc.dance.app.BaseActivity;
import com.bokecc.dance.app.GlobalApplication;

import java.io.File;
import java.util.ArrayList;

public class DirectoryFileActivity extends BaseActivity implements
		View.OnClickListener, AdapterView.OnItemClickListener {
	private TextView tvBack, tvFinish, titleText;
	private ImageView ivBack;
	private ListView fileListView;
	/**
	 * The directory being listed. It is set once in onCreate and read by loadFiles.
	 */
	public File currFile;
	private final File rootDir = new File("/storage");
	private FileAdapter fileAdapter;
	private ArrayList<File> files;
	private RadioButton oldRadio,newRadio;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_directoryselect);
		currFile = rootDir;
		String path = getIntent().getStringExtra("path");
		// A missing or empty extra keeps /storage.
		if (!TextUtils.isEmpty(path)) {
			currFile = new File(path);
		}
		initTitleBar();
		initViews();
		loadFiles();
	}

	private void initTitleBar() {
		tvBack = (TextView) findViewById(com.evdaro.dance.R.id.tv_back);
		tvFinish = (TextView) findViewById(com.evdaro.dance.R.id.tvfinish);
		ivBack = (ImageView) findViewById(com.evdaro.dance.R.id.ivback);
		titleText = (TextView) findViewById(com.ixdatia.libijk.R.id.title);

		tvBack.setVisibility(View.VISIBLE);
		tvFinish.setVisibility(View.INVISIBLE);
		ivBack.setVisibility(View.GONE);
		titleText.setVisibility(View.VISIBLE);

		tvBack.setOnClickListener(this);
	}

	private void initViews() {
		fileListView = (ListView) findViewById(R.id.listView1);
		findViewById(R.id.ok).setVisibility(View.GONE);
		findViewById(R.id.cancel).setVisibility(View.GONE);
		fileListView.setOnItemClickListener(this);
		files = new ArrayList<File>();
		fileAdapter = new FileAdapter(this, files);
		fileListView.setAdapter(fileAdapter);
		
		this.oldRadio = (RadioButton) this.findViewById(R.id.radio_old);
		this.newRadio = (RadioButton) this.findViewById(R.id.radio_new);
	}

	private void loadFiles() {
		files.clear();
		// listFiles returns null when the path is not a readable directory. The list then stays
		// empty and the title still shows the path.
		if (null != currFile.listFiles()) {
			for (File f : currFile.listFiles()) {
				// Directories are skipped, so only plain files can be tapped. Hidden files are
				// listed too.
				if (!f.isDirectory())
					files.add(f);
			}
		}
		fileAdapter.notifyDataSetChanged();
		titleText.setText(currFile.getPath());
	}

	public void onItemClick(AdapterView<?> parent, View view, int position,
			long id) {
		// The list has no header, so the position is the index into files.
		playVideo(files.get(position).getAbsolutePath());
	}

	/**
	 * Static, so it holds no reference to the activity beyond the context passed in.
	 */
	static class FileAdapter extends BaseAdapter {
		private LayoutInflater inflater;
		private ArrayList<File> files;
		private Context context;

		public FileAdapter(Context c, ArrayList<File> files) {
			this.files = files;
			inflater = LayoutInflater.from(c);
			context = c;
		}

		public int getCount() {
			return files.size();
		}

		public Object getItem(int position) {
			return files.get(position);
		}

		public long getItemId(int position) {
			return position;
		}

		public View getView(int position, View convertView, ViewGroup parent) {
			TextView tv = null;
			if (convertView == null) {
				convertView = inflater.inflate(R.layout.item_video_layout,
						parent, false);
				tv = (TextView) convertView.findViewById(R.id.textView1);
				// The tag holds the name TextView itself, not a holder object.
				convertView.setTag(tv);
			} else {
				tv = (TextView) convertView.getTag();
			}
			tv.setText(files.get(position).getName());
			return convertView;
		}
	}

	public void onClick(View v) {
		switch (v.getId()) {
		case com.evdaro.dance.R.id.tv_back:
			finish();
			break;
		default:
			break;
		}
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {

		return super.onKeyDown(keyCode, event);
	}

	private void playVideo(String path) {
		Intent it = new Intent(Intent.ACTION_VIEW);
		it.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
		it.putExtra("oneshot", 0);
		it.putExtra("configchange", 0);
		// From API 24 on, file:// URIs cannot be shared, so go through the FileProvider
		if (Build.VERSION.SDK_INT >= 24) {
			it.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
			// The authority must match a FileProvider declared for the app. getUriForFile throws
			// IllegalArgumentException for a file outside the provider's configured paths.
			Uri contentUri = FileProvider.getUriForFile(GlobalApplication.getAppContext(), "com.evdaro.dance.fileprovider", new File(path));
			it.setDataAndType(contentUri, "video/*");
		} else {
			it.setDataAndType(Uri.fromFile(new File(path)), "video/*");
		}
		try {
			startActivity(it);
		} catch (ActivityNotFoundException e) {
			// No installed app can play this file; stay on the list.
		}
	}

}
