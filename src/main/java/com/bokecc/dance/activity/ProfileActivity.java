/*
 * Shows the signed-in user's profile details and lets the user change avatar, nickname, signature,
 * personalisation and location, and open a shop web page. onClick checks login and a bound phone
 * before launching each editor. For the avatar, a photo picker feeds onActivityResult, which sends
 * gallery or camera results to a crop screen; the cropped file goes to UploadAvatarTask, which
 * posts it and saves the returned URL to the account. onResume reloads the displayed fields from
 * AccountManager and the app-wide location data, so edits made in other screens appear on return.
 */
package com.bokecc.dance.activity;

import android.app.Activity;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.provider.MediaStore;
import android.provider.Settings;
import android.text.Html;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.bokecc.basic.dialog.DialogUtils;
import com.bokecc.basic.permission.PermissionHelper;
import com.bokecc.basic.rpc.ApiException;
import com.bokecc.basic.rpc.RpcException;
import com.bokecc.basic.rpc.UploadRequest;
import com.bokecc.basic.rpc.RequestParams;
import com.bokecc.basic.rpc.RpcClient;
import com.bokecc.basic.rpc.RpcClient2;
import com.bokecc.basic.utils.AccountManager;
import com.bokecc.basic.utils.PrefUtils;
import com.bokecc.basic.utils.ImageUrlUtils;
import com.bokecc.basic.utils.ToastUtils;
import com.bokecc.basic.utils.ScreenUtils2;
import com.bokecc.basic.utils.LogUtils;
import com.bokecc.basic.utils.TimeUtils2;
import com.bokecc.basic.utils.FileUtils;
import com.bokecc.basic.utils.net.NetWorkHelper;
import com.bokecc.basic.utils.ImageLoader;
import com.bokecc.basic.utils.IntentUtils;
import com.bokecc.basic.utils.ActivityNavigator;
import com.bokecc.dance.R;
import com.bokecc.dance.app.BaseActivity;
import com.bokecc.dance.app.GlobalApplication;
import com.bokecc.dance.requests.TaskExecutor;
import com.bokecc.dance.views.CircleImageView;
import com.bokecc.dance.views.LevelView;
import com.ixdatia.datasdk.model.Account;
import com.ixdatia.datasdk.model.TeamInfo;

import java.io.File;
import java.util.ArrayList;

import org.apache.http.message.BasicNameValuePair;
import org.json.JSONObject;

public class ProfileActivity extends BaseActivity implements View.OnClickListener {

	private RelativeLayout avatarLayout;
	private RelativeLayout nicknameLayout;
	private LinearLayout signLayout;
	private RelativeLayout addressLayout;
	private LinearLayout personaliseLayout;
	private TextView nameView;
	private TextView signView;
	private TextView addressView;
	private View smallLevelView;
	private LevelView levelView;
	private TextView tanglingView;
	private CircleImageView avatarView;
	private LinearLayout tuanLayout;

	private TextView titleView;

	private TextView avatarNotSetView;

	private TextView nickNotSetView;

	private ImageView backIcon;

	private TextView backView;

	/**
	 * Tells onRequestPermissionsResult which action to resume: true resumes the avatar picker,
	 * false a location update. It is set just before each permission request.
	 */
	private boolean waitingAvatarPermission = false;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setContentView(R.layout.activity_profile);

		getWindow().setBackgroundDrawableResource(android.R.color.transparent);

		initTitleBar();
		initView();
	}

	private void initTitleBar() {
		backView = (TextView) findViewById(com.evdaro.dance.R.id.tv_back);
		backIcon = (ImageView) findViewById(com.evdaro.dance.R.id.ivback);
		titleView = (TextView) findViewById(com.ixdatia.libijk.R.id.title);
		backView.setVisibility(View.VISIBLE);
		backIcon.setVisibility(View.GONE);
		titleView.setText("更多信息");
		titleView.setVisibility(View.VISIBLE);

		backView.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
	}

	public void initView() {
		addressLayout = (RelativeLayout) findViewById(R.id.layout_address);
		personaliseLayout = (LinearLayout) findViewById(R.id.layout_personalise);
		nicknameLayout = (RelativeLayout) findViewById(R.id.layout_nickname);
		signLayout = (LinearLayout) findViewById(R.id.layout_sign);
		avatarLayout = (RelativeLayout) findViewById(R.id.layout_avatar);
		tuanLayout = (LinearLayout) findViewById(R.id.layout_tuan);

		addressLayout.setOnClickListener(this);
		nicknameLayout.setOnClickListener(this);
		signLayout.setOnClickListener(this);
		avatarLayout.setOnClickListener(this);
		personaliseLayout.setOnClickListener(this);
		tuanLayout.setOnClickListener(this);

		nameView = (TextView) findViewById(R.id.tvname);
		signView = (TextView) findViewById(R.id.tvsign);
		addressView = (TextView) findViewById(R.id.tvaddress);
		smallLevelView = findViewById(R.id.layout_small_level);
		levelView = new LevelView(this, smallLevelView);

		tanglingView = (TextView) findViewById(R.id.tvtangling);

		avatarView = (CircleImageView) findViewById(com.evdaro.dance.R.id.avatar);

		avatarNotSetView = (TextView) findViewById(R.id.tv_avatar_not_set);
		nickNotSetView = (TextView) findViewById(R.id.tv_nick_not_set);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		// 修改头像
		case R.id.layout_avatar:
			// The avatar needs three checks in order: login, a bound phone, and on Android 6.0 (M)
			// and later the photo permission. Each failed check stops at its own prompt.
			if (!AccountManager.isLogin()) {
				IntentUtils.startLogin(getApplicationContext());
				break;
			}
			if (TextUtils.isEmpty(PrefUtils.getBindPhone(getApplicationContext()))) {
				ToastUtils.getInstance().showToast(mActivity, getResources().getString(R.string.txt_bandphone1, "修改头像"));
				IntentUtils.startBindPhone(mActivity, false, -1);
				break;
			}
			// On M and later the picker opens from the permission callback once access is granted.
			// Older versions grant permissions at install, so the picker opens directly.
			if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M && !PermissionHelper.hasPhotoPermission(getApplicationContext())) {
				waitingAvatarPermission = true;
				PermissionHelper.requestPhotoPermission(this);
			} else {
				uploadImage(R.string.prof_modify_avatar);
			}
			break;
		// 修改昵称
		case R.id.layout_nickname:
			if (TextUtils.isEmpty(PrefUtils.getBindPhone(getApplicationContext()))) {
				ToastUtils.getInstance().showToast(mActivity, getResources().getString(R.string.txt_bandphone1, "修改昵称"));
				IntentUtils.startBindPhone(mActivity, false, -1);
				break;
			}
			// The editor gets false here and true in the signature case, so the flag selects which
			// field is edited.
			IntentUtils.startEditProfile((Activity) this, (TeamInfo) null, false);
			break;
		// 修改签名
		case R.id.layout_sign:
			if (TextUtils.isEmpty(PrefUtils.getBindPhone(getApplicationContext()))) {
				ToastUtils.getInstance().showToast(mActivity, getResources().getString(R.string.txt_bandphone1, "修改签名"));
				IntentUtils.startBindPhone(mActivity, false, -1);
				break;
			}
			IntentUtils.startEditProfile((Activity) this, (TeamInfo) null, true);
			break;
		case R.id.layout_personalise:
			if (!AccountManager.isLogin()) {
				IntentUtils.startLogin(getApplicationContext());
				break;
			}
			IntentUtils.startPersonalise(this);
			break;
		case R.id.layout_address:
			try {
				if (!NetWorkHelper.isNetworkAvailable(getApplicationContext())) {
					ToastUtils.getInstance().showToast(getApplicationContext(), "网络连接失败!请检查网络是否打开");
					break;
				}
				// show location settings dialog
				if (!NetWorkHelper.isWifi(getApplicationContext()) && NetWorkHelper.isMobileConnected(getApplicationContext())
						&& !NetWorkHelper.isLocationEnabled(this)) {
					showLocationSettingsDialog();
					break;
				}
				// Either asks for location permission, in which case the update starts in the
				// permission callback, or starts the update now. Both paths then show the progress
				// dialog below.
				if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M
						&& !PermissionHelper.hasLocationPermission(getApplicationContext())) {
					waitingAvatarPermission = false;
					PermissionHelper.requestLocationPermission(this);
				} else {
					GlobalApplication.getGlobalApp().updateLocation();
				}

				locationDialog = ProgressDialog.show(this, "正在获取位置", "请稍候");
				locationDialog.setCancelable(true);

				// After 2000 ms the dialog is dismissed and whatever location the app holds by
				// then is shown. It reads "addr city", or only addr when addr and city are equal;
				// with no address the label falls back to the calibrate prompt.
				new Handler().postDelayed(new Runnable() {
					@Override
					public void run() {
						try {
							if (!mActivity.isFinishing())
								locationDialog.dismiss();
						} catch (Exception e) {
							e.printStackTrace();
						}
						if (GlobalApplication.mLocationData != null && !TextUtils.isEmpty(GlobalApplication.mLocationData.addr)) {
							if (GlobalApplication.mLocationData.addr.equals(GlobalApplication.mLocationData.city))
								addressView.setText(GlobalApplication.mLocationData.addr);
							else
								addressView.setText(GlobalApplication.mLocationData.addr + " " + GlobalApplication.mLocationData.city);
						} else {
							addressView.setText("校准位置");
						}
					}
				}, 2000);
			} catch (Exception e) {
				// Dismissal has its own try because an earlier exception may have come before the
				// dialog was shown.
				try {
					if (!mActivity.isFinishing())
						locationDialog.dismiss();
				} catch (Exception e2) {
					e2.printStackTrace();
				}
				e.printStackTrace();
			}
			break;
		case R.id.layout_tuan:
			// Common request parameters are appended to the shop page's query string before the
			// page opens in the in-app web view.
			String timeStamp = RequestParams.getCommonParams();
			String url = "http://2016.shop.example/shop/index.php?" + timeStamp;
			ActivityNavigator.openWebView(mActivity, getString(R.string.home_tangdoutuan), url, "");
			break;
		default:
			break;
		}
	}

	@Override
	public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
		// Only the first grant result is checked and the request code is not read.
		// waitingAvatarPermission alone picks the action to resume.
		if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
			if (waitingAvatarPermission)
				uploadImage(R.string.prof_modify_avatar);
			else
				GlobalApplication.getGlobalApp().updateLocation();
		}
	}

	/**
	 * File handed to the photo picker. It is read back when the camera result (200) arrives, so it
	 * must stay set between uploadImage and onActivityResult.
	 */
	private File cameraPhotoFile = null;

	/**
	 * Progress dialog shown while waiting for a location fix. It is dismissed by the delayed
	 * runnable or by the exception path in onClick.
	 */
	Dialog locationDialog;

	/**
	 * Asks FileUtils for a new image file and opens the picker with it. Without external storage
	 * it only shows a toast, and a null file does nothing.
	 */
	public void uploadImage(int title) {
		if (!FileUtils.isSdCardAvailable()) {
			ToastUtils.getInstance().showToast(getApplicationContext(), R.string.sdcard_not_available_image);
		} else {
			File file = FileUtils.createImageFile();
			if (file != null) {
				cameraPhotoFile = file;
				DialogUtils.showPhotoPicker(this, file, title);
			}
		}
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		// 201: picked from gallery, 200: taken by camera, 207: cropped image
		if (requestCode == 201 && data != null) {
			Uri uri = data.getData();
			if (uri != null) {
				try {
					String path = null;
					// URIs with an authority are resolved to a file path through the media DATA
					// column. URIs without one already carry the path.
					if (!TextUtils.isEmpty(uri.getAuthority())) {
						Cursor cursor = getContentResolver().query(uri, new String[] { MediaStore.Images.Media.DATA },
								null, null, null);
						// A null cursor ends handling without starting the crop.
						if (null == cursor)
							return;
						try {
							cursor.moveToFirst();
							path = cursor.getString(cursor.getColumnIndex(MediaStore.Images.Media.DATA));
						} finally {
							cursor.close();
						}
					} else {
						path = uri.getPath();
					}
					LogUtils.log("gallery photo is " + path);
					// Gallery and camera results both go to the crop screen, whose result comes
					// back with request code 207.
					IntentUtils.startCropImage(this, path, 1);
				} catch (Exception e) {
					LogUtils.printException(e);
				}
			}
		} else if (requestCode == 200 && resultCode == RESULT_OK) {
			// This branch does not read data; the path comes from the file created in uploadImage.
			if (cameraPhotoFile != null) {
				LogUtils.log("camera photo is " + cameraPhotoFile.getAbsolutePath());
				IntentUtils.startCropImage(this, cameraPhotoFile.getAbsolutePath(), 1);
			}
		} else if (requestCode == 207 && data != null) {
			String path = data.getStringExtra("EXTRA_CROP_IMAGE");
			if (!TextUtils.isEmpty(path)) {
				LogUtils.log("updatePicture photo is " + path);
				// Only a non-empty crop path starts an upload.
				startUpload(new File(path));
			}
		}
		super.onActivityResult(requestCode, resultCode, data);
	}

	private void startUpload(File file) {
		if (TextUtils.isEmpty(file.getAbsolutePath())) {
			return;
		}
		// The single empty-string argument is never read by doInBackground.
		TaskExecutor.execute(new UploadAvatarTask(file), new String[] { "" });
	}

	/**
	 * Uploads the cropped avatar in the background and applies the result on the UI thread.
	 * Exceptions are stored in error rather than thrown, and onUploadResult branches on that
	 * field.
	 */
	private class UploadAvatarTask extends AsyncTask<String, Integer, String> {
		private long totalBytes;
		private File imageFile;
		private Throwable error;

		public UploadAvatarTask(File imageFile) {
			super();
			this.totalBytes = 0;
			this.imageFile = imageFile;
		}

		@Override
		protected void onPreExecute() {
		}

		@Override
		protected String doInBackground(String... params) {
			String avatar = null;
			try {
				UploadRequest.DownloadProgressListener progressListener = new UploadRequest.DownloadProgressListener() {
					@Override
					public void onProgress(long transferedBytes) {
						// Converts bytes sent into a percentage; for example, 512 of 2048 bytes
						// gives 25. totalBytes is filled from the request before the upload
						// begins.
						publishProgress((int) ((transferedBytes / (float) totalBytes) * 100));
					}
				};
				Uri uri = Uri.fromFile(imageFile);
				UploadRequest request = RpcClient.getInstance(getApplicationContext()).createUploadRequest(uri.toString(), progressListener);
				this.totalBytes = request.getContentLength();
				ArrayList<BasicNameValuePair> postBody = new ArrayList<>();
				postBody.add(new BasicNameValuePair("mod", "user"));
				postBody.add(new BasicNameValuePair("ac", "updateavatar"));
				String response = RpcClient.getInstance(getApplicationContext()).upload(request, postBody);
				LogUtils.log("NEWHTTP", response);
				// Errors reported by the server become an RpcException, so they reach the same
				// catch and end up in error.
				if (RequestParams.hasError(response)) {
					ApiException e = new ApiException();
					RequestParams.fillException(response, e);
					throw new RpcException(e);
				}
				JSONObject responseObj = new JSONObject(response);
				JSONObject datasObj = responseObj.optJSONObject("datas");
				// The returned pic field is turned into a full image URL by ImageUrlUtils.
				avatar = ImageUrlUtils.getImageUrl(datasObj.optString("pic"));
			} catch (Exception e) {
				e.printStackTrace();
				this.error = e;
			}
			return avatar;
		}

		protected void updateProgress(Integer... progress) {
		}

		@Override
		protected void onCancelled() {
		}

		@Override
		protected void onPostExecute(String result) {
			onUploadResult(result);
		}

		@Override
		protected void onProgressUpdate(Integer... progress) {
			updateProgress(progress);
		}

		protected void onUploadResult(String avatar) {
			if (error == null) {
				if (!TextUtils.isEmpty(avatar)) {
					avatarNotSetView.setVisibility(View.GONE);
					// Appending the current time gives each upload a distinct URL, even when the
					// server returns the same path.
					avatar = avatar + "?" + TimeUtils2.getCurrentTime();
					ImageLoader.loadAvatar(avatar, avatarView, 80, 80);
				}
				// When avatar is non-empty, the saved value includes the timestamp suffix added
				// above.
				Account account = AccountManager.getAccount();
				account.avatar = avatar;
				AccountManager.saveAccount(account);
			} else {
				String message = ScreenUtils2.getErrorMessage(getApplicationContext(), error, R.string.uploadError);
				ToastUtils.getInstance().showToast(getApplicationContext(), message);
			}
		}
	}

	@Override
	protected void onResume() {
		super.onResume();

		// Nothing is refreshed when the user is logged out, so the views keep their layout
		// defaults.
		if (AccountManager.isLogin()) {
			String name = AccountManager.getName();
			nameView.setText(name);
			// A name of the form 用户 plus the user id counts as the default nickname. For example,
			// user id 123 with name 用户123 shows the not-set marker.
			if (name.equals("用户" + AccountManager.getUserId())) {
				nickNotSetView.setVisibility(View.VISIBLE);
			} else {
				nickNotSetView.setVisibility(View.GONE);
			}
			String level = AccountManager.getLevel();
			if (!TextUtils.isEmpty(level))
				levelView.setLevel(Integer.parseInt(level));
			else
				levelView.setLevel(0);// 默认等级
			String added = AccountManager.getTangling();
			String needed = AccountManager.getDaysToUpgrade();
			// needed must be decided before added is replaced; swapping these two lines would make
			// the empty check always false. With no tangling value the text shows 1 day and 0 days
			// left.
			needed = TextUtils.isEmpty(added) ? "0" : needed;
			added = TextUtils.isEmpty(added) ? "1" : added;

			// For example, added "30" and needed "5" produce grey text reading 30 days of age and
			// 5 days left to upgrade.
			String t = "<font color='#a1a1a1'>糖龄" + (added + "天，距升级还差")
					+ "</font><font color='#a1a1a1'>" + needed + "</font><font color='#a1a1a1'>天</font>";
			tanglingView.setText(Html.fromHtml(t));

			String avatar = AccountManager.getAvatar();
			if (!TextUtils.isEmpty(avatar)) {
				avatarNotSetView.setVisibility(View.GONE);
				ImageLoader.loadAvatar(ImageUrlUtils.getImageUrl(avatar), avatarView, 80, 80);
			} else {
				avatarNotSetView.setVisibility(View.VISIBLE);
			}

			// The address label changes only when location data exists. With an address, the
			// location is also sent to the server through requestLocation.
			if (GlobalApplication.mLocationData != null) {
				if (!TextUtils.isEmpty(GlobalApplication.mLocationData.addr)) {
					requestLocation();
					if (!GlobalApplication.mLocationData.addr.equals(GlobalApplication.mLocationData.city))
						addressView.setText(GlobalApplication.mLocationData.addr + " " + GlobalApplication.mLocationData.city);
					else
						addressView.setText(GlobalApplication.mLocationData.addr);
				} else {
					addressView.setText("校准位置");
				}
			}
			String sign = AccountManager.getSignature();
			signView.setText(sign);
		}
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		closeActivity();
	}

	@Override
	public void onBackPressed() {
		closeActivity();

		super.onBackPressed();
	}

	private void closeActivity() {
		finish();
	}

	private void requestLocation() {
		RpcClient2.getInstance().request(this, RpcClient2.getApi().updateLocation(), null);
	}

	private void showLocationSettingsDialog() {
		// The positive button opens the system location settings; the negative listener does
		// nothing.
		DialogUtils.createDialog(this, new android.content.DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				Intent intent = new Intent(Settings.ACTION_LOCATION_SOURCE_SETTINGS);
				startActivity(intent);
			}
		}, new android.content.DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {

			}
		}, "不能确定您的位置", "请在定位服务中，允许“示例舞蹈”定位权限，这样附近舞友就能找到咱舞队哦", "设置", "取消");

	}
}
