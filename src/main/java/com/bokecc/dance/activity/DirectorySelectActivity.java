/*
 * Lets the user browse directories starting at /storage and returns the chosen path to the calling
 * activity as the "directory" extra with RESULT_OK. currentDir is the single piece of navigation
 * state, changed by row taps, the parent button and the back key, and each change is followed by
 * refreshList. The files list is shared with DirectoryAdapter, so refreshList refills it in place
 * and notifies the adapter rather than building a new list. Tapping a directory that FileUtils
 * rejects may instead offer the app's own folder on secondary storage through a confirmation
 * dialog.
 */
package com.bokecc.dance.activity;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.bokecc.basic.dialog.DialogUtils;
import com.bokecc.basic.utils.ToastUtils;
import com.bokecc.basic.utils.FileUtils;
import com.bokecc.dance.R;
import com.bokecc.dance.app.BaseActivity;

import java.io.File;
import java.util.ArrayList;

public class DirectorySelectActivity extends BaseActivity implements View.OnClickListener, AdapterView.OnItemClickListener {
    /**
     * Browsing starts here; going up from /storage reaches "/", whose parent is null, so one more
     * step up finishes the activity.
     */
    private final File storageRoot = new File("/storage");
    private ListView listView;
    /**
     * The adapter holds this same instance, so it must be cleared and refilled, never reassigned,
     * or the list view would keep showing the old contents.
     */
    private ArrayList<File> files;
    private DirectoryAdapter adapter;
    private File currentDir;
    private TextView backButton;
    private TextView parentButton;
    private TextView titleView;
    private ImageView backIcon;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_directoryselect);
        // Must be set before refreshList runs, since refreshList lists and displays this
        // directory.
        currentDir = storageRoot;
        // initViews and initListView must both run before refreshList, which writes titleView and
        // fills files and adapter created there.
        initViews();
        initListView();
        refreshList();
    }

    private void initViews() {
        backButton = (TextView) findViewById(com.evdaro.dance.R.id.tv_back);
        parentButton = (TextView) findViewById(com.evdaro.dance.R.id.tvfinish);
        backIcon = (ImageView) findViewById(com.evdaro.dance.R.id.ivback);
        titleView = (TextView) findViewById(com.ixdatia.libijk.R.id.title);
        backButton.setVisibility(View.VISIBLE);
        parentButton.setVisibility(View.VISIBLE);
        backIcon.setVisibility(View.GONE);
        parentButton.setText("上一级");
        titleView.setVisibility(View.VISIBLE);
        backButton.setOnClickListener(this);
        parentButton.setOnClickListener(this);
    }

    private void initListView() {
        listView = (ListView) findViewById(R.id.listView1);
        findViewById(R.id.ok).setOnClickListener(this);
        findViewById(R.id.cancel).setOnClickListener(this);
        listView.setOnItemClickListener(this);
        files = new ArrayList<File>();
        adapter = new DirectoryAdapter(this, files);
        listView.setAdapter(adapter);
    }

    private void refreshList() {
        files.clear();
        // listFiles yields null when the path cannot be listed, leaving the list empty while the
        // title still shows the path.
        if (currentDir.listFiles() != null) {
            for (File file : currentDir.listFiles()) {
                if (file.isDirectory()) { // 只显示文件夹
                    files.add(file);
                }
            }
        }
        adapter.notifyDataSetChanged();
        titleView.setText(currentDir.getPath());
    }

    @Override
    public void onItemClick(AdapterView<?> arg0, View arg1, int position, long id) {
        // The adapter is backed by this same list, so a row position indexes files directly.
        File selected = files.get(position);
        // A directory that FileUtils accepts is entered; otherwise the user may be redirected or
        // warned.
        if (FileUtils.isUsableDirectory(selected.getPath())) {
            currentDir = selected;
            refreshList();
        } else {
            // getExternalFilesDirs is only available from API 19, so older devices go straight to
            // the warning toast.
            if (Build.VERSION.SDK_INT >= 19) {
                final File[] externalDirs = getApplication().getExternalFilesDirs(null);
                // the app's own folder on the secondary storage is still writable
                if (externalDirs.length > 1 && externalDirs[1] != null && externalDirs[1].toString().contains(selected.getPath())) {
                    // Confirming returns the app-specific folder path, not the selected volume
                    // root, so the caller gets a directory it can write to.
                    DialogUtils.createDialog(DirectorySelectActivity.this, new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            try {
                                ToastUtils.getInstance().showToast(getApplicationContext(), "下载路径设置成功");
                                Intent intent = new Intent();
                                intent.putExtra("directory", externalDirs[1].toString());
                                setResult(RESULT_OK, intent);
                                finish();
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                        }
                    }, new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                        }
                    }, "提示", getResources().getString(R.string.path_info), "确定", "取消");
                    // Returning skips the warning toast; the dialog buttons decide what happens
                    // next.
                    return;
                }
            }
            // Reached when the directory is rejected and either the API is below 19 or no
            // secondary app folder lies under the selected path.
            ToastUtils.getInstance().showToast(getApplicationContext(), "当前目录不可用，请选择其他目录");
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.ok:
                Intent intent = new Intent();
                // The result is the directory being viewed, not any row in the list, so the user
                // confirms from inside the target folder.
                intent.putExtra("directory", currentDir.getPath());
                setResult(RESULT_OK, intent);
                finish();
                break;
            case R.id.cancel:
                finish();
                break;
            case com.evdaro.dance.R.id.tv_back:
                finish();
                break;
            case com.evdaro.dance.R.id.tvfinish:
                // This button is the one labelled as the parent-level control in initViews.
                goToParent();
            default:
                break;
        }
    }

    private void goToParent() {
        // At "/" there is no parent, so leaving the browser is the only step left.
        File parent = currentDir.getParentFile();
        if (parent == null) {
            finish();
        } else {
            currentDir = parent;
            refreshList();
        }
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Back moves up one level and returns true to consume the key; only at "/" does it finish
        // the activity.
        if (event.getKeyCode() == KeyEvent.KEYCODE_BACK) {
            File parent = currentDir.getParentFile();
            if (parent == null) {
                finish();
                return false;
            } else {
                currentDir = parent;
                refreshList();
                return true;
            }
        }
        return super.onKeyDown(keyCode, event);
    }

    static class DirectoryAdapter extends BaseAdapter {
        private ArrayList<File> directories;
        private LayoutInflater inflater;

        public DirectoryAdapter(Context context, ArrayList<File> directories) {
            this.directories = directories;
            inflater = LayoutInflater.from(context);
        }

        @Override
        public int getCount() {
            return directories.size();
        }

        @Override
        public Object getItem(int position) {
            return directories.get(position);
        }

        @Override
        public long getItemId(int position) {
            // Ids are positions, so they are not stable across refreshes of the list.
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            TextView text;
            // The row's TextView is cached as the view's tag so recycled rows skip findViewById.
            if (convertView == null) {
                convertView = inflater.inflate(R.layout.item_directory_select_layout, parent, false);
                text = (TextView) convertView.findViewById(R.id.textView1);
                convertView.setTag(text);
            } else {
                text = (TextView) convertView.getTag();
            }
            File directory = directories.get(position);
            text.setText(directory.getName());
            return convertView;
        }

    }

}
