/*
 * Main screen with two tabs: a home fragment and a "mine" fragment, shown and hidden in one
 * container. onCreate runs these steps in order: it asks for phone-state permission, sets the
 * new/old-user flag, works out whether a scheme link started the screen, builds the tabs, starts
 * the update check, registers the update broadcast receiver, reads the user agent and schedules a
 * delayed preload. Each resume may show a one-time notification prompt. A second back press within
 * two seconds leaves the app. onDestroy saves download data, unregisters the receiver and stops
 * any pending or running preload.
 */
package com.bokecc.dance.activity;

import android.Manifest;
import android.annotation.TargetApi;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.ActivityCompat;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentTransaction;
import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;

import com.bokecc.basic.dialog.AppInstallDialog;
import com.bokecc.basic.dialog.OpenNotifyDialog;
import com.bokecc.basic.utils.ActivityNavigator;
import com.bokecc.basic.utils.AppPrefs;
import com.bokecc.basic.utils.CacheUtils;
import com.bokecc.basic.utils.DisplayUtils;
import com.bokecc.basic.utils.LogUtils;
import com.bokecc.basic.utils.ToastUtils;
import com.bokecc.dance.R;
import com.bokecc.dance.app.BaseActivity;
import com.bokecc.dance.app.DeviceInfo;
import com.bokecc.dance.app.GlobalApplication;
import com.bokecc.dance.fragment.HomeDanceFragment;
import com.bokecc.dance.fragment.MineFragment;
import com.bokecc.dance.sdk.DownloadDbManager;
import com.bokecc.dance.update.AppUpdater;
import com.bokecc.dance.update.SoLoadTask;
import com.bokecc.dance.update.TaskExecutor;
import com.ixdatia.datasdk.model.ReleaseInfo;

import java.util.ArrayList;
import java.util.List;

public class MainActivity extends BaseActivity {

    private String logTag = MainActivity.class.getSimpleName();

    private TextView homeTab;

    private TextView mineTab;

    private HomeDanceFragment homeFragment;

    private MineFragment mineFragment;

    private Fragment currentFragment;

    /**
     * Time of the last back press that showed the exit toast; 0 means no such press yet, so the
     * first press can never exit.
     */
    private long lastBackPressTime;

    /**
     * Set in registerUpdateReceiver and checked in onDestroy before unregistering.
     */
    private UpdateReceiver updateReceiver;

    /*
     * 是否通过scheme跳转的标志
     */
    private boolean isSchemeLaunch = false;

    /**
     * Public so other code can read it; checkOldUser sets it once in onCreate from the cached
     * recommend data.
     */
    public boolean isOldUser = true;
    /*
     * 预加载任务
     */
    private SoLoadTask preloadTask;

    /**
     * Holds the delayed preload runnable, so onDestroy can drop it with
     * removeCallbacksAndMessages(null) if it has not run yet.
     */
    private Handler preloadHandler = new Handler();

    /**
     * 初始化化
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);
        setSwipeEnable(false);

        // Runs first, so the permission request goes out before the views are built.
        requestPhoneStatePermission();

        checkOldUser();

        // 将bg置为透明
        getWindow().setBackgroundDrawableResource(R.color.transparent);

        // The extra gives the first value; checkSchemeIntent below can only turn it on, never off.
        isSchemeLaunch = getIntent()
                .getBooleanExtra("isscheme", false);

        initViews();

        checkSchemeIntent();

        registerUpdateReceiver();

        DeviceInfo.getUserAgent(this);

        schedulePreload();
    }

    private void checkOldUser() {
        // Any cached value under this key marks an old user; a null or empty string marks a new
        // one.
        String result = CacheUtils.getCache("CACHE_KEY_RECOMMEND");
        if (TextUtils.isEmpty(result)) {
            isOldUser = false;//新用户
        } else {
            isOldUser = true;//老用户
        }
    }

    @TargetApi(Build.VERSION_CODES.M)
    private void requestPhoneStatePermission() {
        // Runtime permissions exist only from API 23, so older devices skip this. A missing
        // READ_PHONE_STATE grant is requested with code 1024, and the result callback does not act
        // on it.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            List<String> permissionsList = new ArrayList<>();

            if (ActivityCompat.checkSelfPermission(currentActivity, Manifest.permission.READ_PHONE_STATE) != PackageManager.PERMISSION_GRANTED) {
                permissionsList.add(Manifest.permission.READ_PHONE_STATE);
            }

            if (permissionsList.size() != 0) {
                String[] permissions = new String[permissionsList.size()];
                permissionsList.toArray(permissions);
                requestPermissions(permissions, 1024);
            }
        }
    }

    private void initViews() {
        initTabs();
        runStartupTasks();
    }

    private void initTabs() {
        homeFragment = HomeDanceFragment.loadCacheData();
        mineFragment = MineFragment.newInstance();

        homeTab = (TextView) findViewById(R.id.tab_home);
        mineTab = (TextView) findViewById(R.id.tab_mine);

        homeTab.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (v.isSelected()) {
                    // Tapping the home tab while it is already selected does not switch; it
                    // scrolls the home list to the top and refreshes it.
                    homeFragment.scrollToTopAndRefresh();
                } else {
                    mineTab.setSelected(false);
                    v.setSelected(true);
                    switchFragment(homeFragment);
                }
            }
        });

        mineTab.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Tapping the mine tab again does nothing. Each switch to it calls loadPoint on
                // the fragment.
                if (!v.isSelected()) {
                    homeTab.setSelected(false);
                    v.setSelected(true);
                    switchFragment(mineFragment);
                    mineFragment.loadPoint();
                }
            }
        });
        // No tab is selected yet, so this simulated click takes the switch branch and shows the
        // home fragment as the first screen.
        homeTab.callOnClick();
    }

    private void switchFragment(Fragment fragment) {
        // Switching to the fragment already shown is a no-op. Otherwise the old fragment is
        // hidden, not removed, so each tab keeps its state.
        if (currentFragment != fragment) {
            FragmentTransaction ft = getSupportFragmentManager().beginTransaction();
            if (currentFragment != null) {
                ft.hide(currentFragment);
            }
            currentFragment = fragment;
            // Each fragment is added to frame_layout only on its first switch; later switches only
            // show it. commitAllowingStateLoss lets the commit go through even after the activity
            // state has been saved.
            if (!fragment.isAdded()) { // 先判断是否被add过
                ft.add(R.id.frame_layout, fragment).show(fragment).commitAllowingStateLoss();
            } else {
                ft.show(fragment).commitAllowingStateLoss();
            }

        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String permissions[], int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        int result = grantResults.length > 0 ? grantResults[0] : -1;
    }

    @Override
    protected void onResume() {
        super.onResume();
        showDialogIfNeeded();
    }

    @Override
    protected void onRestart() {
        LogUtils.log(logTag, "onRestart");
        super.onRestart();
    }

    @Override
    protected void onStart() {
        LogUtils.log(logTag, "onStart");
        super.onStart();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Download records are saved here on every destroy, not only on the double-back exit.
        shutdownSdk();
        if (updateReceiver != null)
            unregisterUpdateReceiver();
        preloadHandler.removeCallbacksAndMessages(null);
        // Cancels a preload task that the delayed runnable already started and that is not
        // cancelled yet, then drops the reference.
        if (preloadTask != null && !preloadTask.isCancelled()) {
            preloadTask.cancel(true);
            preloadTask = null;
        }
    }

    private void shutdownSdk() {
        // Any exception from saving is caught and left unused, so destroy and exit still go on.
        try {
            DownloadDbManager.saveAll();
        } catch (Exception e) {
        }
    }

    private void runStartupTasks() {
        new AppUpdater(this).checkForUpdate();
    }

    @Override
    public void onBackPressed() {
        // Needs two presses no more than 2000 ms apart. Example: a press at time t shows the
        // toast; a press at t+1500 exits, while a press at t+2500 shows the toast again and
        // restarts the window.
        if (lastBackPressTime != 0
                && System.currentTimeMillis() - lastBackPressTime <= 2000) {
            try {
                shutdownSdk();
                // A screen started from a scheme link only finishes, which returns to whatever
                // launched it; a normal launch first brings up the launcher home screen.
                if (isSchemeLaunch) {
                    finish();
                } else {
                    Intent mHomeIntent = new Intent(Intent.ACTION_MAIN);
                    mHomeIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    mHomeIntent.addCategory(Intent.CATEGORY_HOME);
                    startActivity(mHomeIntent);
                }
            } catch (Exception ex) {
                ex.printStackTrace();
            }
            // Called after either branch, so the default back handling also runs once the exit
            // path is taken.
            super.onBackPressed();
        } else {
            lastBackPressTime = System.currentTimeMillis();
            ToastUtils.getInstance().showToast(this, "再按一次退出程序");
        }
    }

    //检测是否通过scheme启动
    private void checkSchemeIntent() {
        String scheme = getIntent().getScheme();
        String tangdousped = getResources().getString(R.string.tangdouspeedscheme);
        // Counts as a scheme launch only when the intent scheme equals the tangdouspeedscheme
        // string resource and the intent also carries data.
        if (!TextUtils.isEmpty(scheme) && scheme.equals(tangdousped)) {
            if (getIntent().getData() != null)
                isSchemeLaunch = true;
        }
    }

    /**
     * Handles the update broadcast: it reads the APK path from the "apppath" extra and the
     * ReleaseInfo from the "info" extra, then shows the install dialog. Its button installs that
     * APK. Exceptions are printed so a bad broadcast does not crash the screen.
     */
    private class UpdateReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            try {
                final String apkPath = intent.getStringExtra("apppath");
                ReleaseInfo releaseInfo = (ReleaseInfo) intent.getSerializableExtra("info");
                AppInstallDialog.getInstance(currentActivity).setData(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        try {
                            ActivityNavigator.installApk(apkPath);
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                }, releaseInfo).show();
            } catch (Exception ex) {
                ex.printStackTrace();
            }
        }
    }

    private void registerUpdateReceiver() {
        updateReceiver = new UpdateReceiver();
        IntentFilter mainActionFilter = new IntentFilter();
        mainActionFilter.addAction("com.evdaro.dance.updateapp");
        try {
            // Passing a permission string means only senders that hold that permission can deliver
            // this broadcast. If registration throws, the field is still set, so onDestroy will
            // still try to unregister.
            registerReceiver(updateReceiver, mainActionFilter, "com.evdaro.dance.permission.UPDATE_APP", null);
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    private void unregisterUpdateReceiver() {
        if (updateReceiver != null)
            unregisterReceiver(updateReceiver);
    }

    private void showDialogIfNeeded() {
        // The prompt appears only when all three hold: app notifications are off, the prompt has
        // not been shown before, and the shouldShowNotifyDialog preference allows it.
        if (!DisplayUtils.isNotificationEnabled(this) &&
                        !AppPrefs.isNotifyDialogShown(GlobalApplication.getAppContext()) &&
                        AppPrefs.shouldShowNotifyDialog(GlobalApplication.getAppContext())) {
            // Saved as shown before the dialog opens, so later resumes skip it even if the user
            // dismisses it without acting.
            AppPrefs.setNotifyDialogShown(GlobalApplication.getGlobalApp(), true);
            final OpenNotifyDialog dialog = new OpenNotifyDialog(this, 2);
            dialog.setClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The dialog's button opens the system notification settings for this app and
                    // then closes the dialog.
                    DisplayUtils.openNotificationSettings(currentActivity);
                    dialog.dismiss();
                }
            });
            dialog.show();
        }
    }

    private void schedulePreload() {
        // Skips the preload when the hasSo preference is already set.
        if (AppPrefs.hasSo(getApplicationContext()))
            return;
        // The task starts 4000 ms after onCreate, away from startup work, and is stored in
        // preloadTask so onDestroy can cancel it.
        preloadHandler.postDelayed(new Runnable() {
            @Override
            public void run() {
                preloadTask = new SoLoadTask(MainActivity.this);
                TaskExecutor.executeTask(preloadTask, new String[]{""});
            }
        }, 4000);
    }
}
