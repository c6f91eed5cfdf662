/*
 * Lets the user set a space cover from the gallery, the camera or a default option. Gallery and
 * camera results are sent through IntentUtils.startCrop, and the cropped path that comes back is
 * uploaded by SpaceBgUploadTask. The default option sends getDefaultBg instead of uploading a
 * file. A success toast is shown and the activity finishes with an EXTRA_CROP_IMAGE result.
 * tempFile, taken from the launching intent, is used both to start the camera and to read the
 * camera result back.
 */
package com.bokecc.dance.activity;

import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.provider.MediaStore;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.bokecc.basic.rpc.ApiException;
import com.bokecc.basic.rpc.RpcException;
import com.bokecc.basic.rpc.UploadRequest;
import com.bokecc.basic.rpc.RequestParams;
import com.bokecc.basic.rpc.RpcClient;
import com.bokecc.basic.rpc.RpcClient2;
import com.bokecc.basic.utils.ImageUrlUtils;
import com.bokecc.basic.utils.ToastUtils;
import com.bokecc.basic.utils.ScreenUtils2;
import com.bokecc.basic.utils.LogUtils;
import com.bokecc.basic.utils.IntentUtils;
import com.bokecc.dance.R;
import com.bokecc.dance.app.BaseActivity;
import com.bokecc.dance.requests.TaskExecutor;

import java.io.File;
import java.util.ArrayList;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONObject;

/*************************************************
 * 更换空间封面
 *************************************************/
public class UpdateSpaceBgActivity extends BaseActivity
{

	private TextView titleView;

	private ImageView backImage;

	private TextView backButton;

	private TextView finishButton;

	private LinearLayout photoLayout;

	private LinearLayout cameraLayout;

	private LinearLayout defaultLayout;

	private File tempFile;

	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);

		setContentView(R.layout.activity_update_bg);

		// The launching intent must carry extras, since getExtras() is dereferenced directly;
		// "tempfile" is where the camera writes its image.
		tempFile = (File) getIntent().getExtras().get("tempfile");

		initTitleBar();
		initView();
	}

	private void initTitleBar()
	{
		backButton = (TextView) findViewById(com.evdaro.dance.R.id.tv_back);
		backImage = (ImageView) findViewById(com.evdaro.dance.R.id.ivback);
		titleView = (TextView) findViewById(com.ixdatia.libijk.R.id.title);

		finishButton = (TextView) findViewById(com.evdaro.dance.R.id.tvfinish);

		// INVISIBLE hides the finish button but keeps its space in the title bar.
		finishButton.setVisibility(View.INVISIBLE);

		backButton.setVisibility(View.VISIBLE);
		backImage.setVisibility(View.GONE);
		titleView.setText("设置空间封面");
		titleView.setVisibility(View.VISIBLE);

		backButton.setOnClickListener(new View.OnClickListener()
		{

			@Override
			public void onClick(View v)
			{
				finish();
			}
		});
	}

	public void initView()
	{
		photoLayout = (LinearLayout) findViewById(R.id.layout_photo);
		cameraLayout = (LinearLayout) findViewById(R.id.layout_camera);
		defaultLayout = (LinearLayout) findViewById(R.id.layout_default);

		photoLayout.setOnClickListener(new View.OnClickListener()
		{

			@Override
			public void onClick(View v)
			{
				IntentUtils.openGallery(mActivity);
			}
		});
		cameraLayout.setOnClickListener(new View.OnClickListener()
		{

			@Override
			public void onClick(View v)
			{
				IntentUtils.openCamera(mActivity, tempFile);
			}
		});

		defaultLayout.setOnClickListener(new View.OnClickListener()
		{

			@Override
			public void onClick(View v)
			{

				// bgType 1 makes uploadImage take the non-upload branch, so this File is never
				// sent to the server.
				uploadBackground(new File(""),1);

			}
		});

	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data)
	{

		super.onActivityResult(requestCode, resultCode, data);

		// This branch treats data.getData() as an image Uri. A Uri with an authority is resolved
		// to a file path through the MediaStore DATA column; one without an authority uses its own
		// path.
		if (requestCode == 201 && data != null)
		{
			Uri uri = data.getData();
			if (uri != null)
			{
				try
				{
					String path = null;
					if (!TextUtils.isEmpty(uri.getAuthority()))
					{
						Cursor cursor = this.getContentResolver().query(uri, new String[] { MediaStore.Images.Media.DATA }, null, null, null);

						if (null == cursor)
						{
							// A null cursor ends handling silently, so no crop screen opens.
							return;
						}
						try
						{
							cursor.moveToFirst();
							path = cursor.getString(cursor.getColumnIndex(MediaStore.Images.Media.DATA));
						}
						finally
						{
							cursor.close();
						}
					}
					else
					{
						path = uri.getPath();
					}
					LogUtils.log("gallery photo is " + path);
					// Any exception while resolving the path or starting the crop is only logged.
					IntentUtils.startCrop(mActivity, path, Integer.valueOf(1));
				}
				catch (Exception ex)
				{
					LogUtils.printException(ex);
				}

			}

		}
		else if (requestCode == 200 && resultCode == RESULT_OK)
		{
			LogUtils.log("camera photo is " + tempFile.getAbsolutePath());
			IntentUtils.startCrop(mActivity, tempFile.getAbsolutePath(), Integer.valueOf(1));
		}else if(requestCode ==207 && data!=null){
			
			// The crop result arrives as a path string; an empty or missing path uploads nothing.
			String photopath = data.getStringExtra("EXTRA_CROP_IMAGE");
			if (!TextUtils.isEmpty(photopath))
			{
				LogUtils.log("updatePicture photo is " + photopath);
				
				uploadBackground(new File(photopath), 0);
			}
		}
	}

	@Override
	protected void onResume()
	{
		super.onResume();
	}

	@Override
	protected void onDestroy()
	{
		super.onDestroy();
	}

	@Override
	public void onBackPressed()
	{
		super.onBackPressed();
	}

	private void uploadBackground(File photo,int bg_open)
	{
		TaskExecutor.execute((new SpaceBgUploadTask(photo,bg_open)), new String[] { "" });
	}

	private class SpaceBgUploadTask extends AsyncTask<String, Integer, String>
	{
		private File file;

		/**
		 * Set from the request's content length before the upload starts. Progress is bytesWritten
		 * / totalSize * 100, for example 512 of 2048 bytes gives 25.
		 */
		private long totalSize = 0;

		/**
		 * Any exception in uploadImage is stored here; showResult picks success or failure from
		 * this field alone, not from the returned url.
		 */
		private Throwable error;
		
		private int bgType;

		public SpaceBgUploadTask(File photo,int bg_open)
		{
			file = photo;
			bgType = bg_open;
		}

		@Override
		protected void onPreExecute()
		{
		}

		@Override
		protected String doInBackground(String... params)
		{
			return uploadImage(params);
		}

		protected String uploadImage(String... params)
		{
			String url = null;
			try
			{
				if(bgType ==0){
					
					UploadRequest.DownloadProgressListener listener = new UploadRequest.DownloadProgressListener() {
								@Override
								public void onProgress(long bytesWritten) {
									publishProgress((int) (((float) bytesWritten / totalSize) * 100));
								}
							};

					UploadRequest request = RpcClient.getInstance(getApplicationContext()).createUploadRequest(Uri.fromFile(file).toString(), listener);

					totalSize = request.getContentLength();

					ArrayList<NameValuePair> nameValuePairs = new ArrayList<>();
					nameValuePairs.add(new BasicNameValuePair("mod", "user"));
					nameValuePairs.add(new BasicNameValuePair("ac", "update_space_pic"));
					// In this branch bgType is 0, so "default" is always sent as "0".
					nameValuePairs.add(new BasicNameValuePair("default", bgType+""));
					String result = RpcClient.getInstance(getApplicationContext()).upload(request, nameValuePairs);
					
					LogUtils.log("NEWHTTP", result);
					
					// A server-reported error is turned into an RpcException and thrown. The catch
					// below stores it in error.
					if (RequestParams.hasError(result))
					{
						ApiException exception = new ApiException();
						RequestParams.parseError(result, exception);
						throw new RpcException(exception);
					}
					else
					{
						JSONObject json = new JSONObject(result);
						// The returned pic value is passed through ImageUrlUtils; showResult does
						// not use this url.
						url = ImageUrlUtils.getImageUrl(json.optJSONObject("datas").optString("pic"));
					}
				}else{
					// The default branch hands the call to RpcClient2 with a null callback and
					// sets url to "". error stays null unless request() throws here, so showResult
					// then reports success.
					RpcClient2.getInstance().request(mActivity, RpcClient2.getApiService().getDefaultBg(bgType+""), null);
					url = "";
				}

			}
			catch (Exception e)
			{
				e.printStackTrace();
				error = e;
			}
			return url;
		}

		@Override
		protected void onProgressUpdate(Integer... values)
		{
		}

		@Override
		protected void onPostExecute(String imageurl)
		{
			showResult(imageurl);
		}

		@Override
		protected void onCancelled()
		{
		}

		protected void showResult(String result)
		{
			// The result intent carries the local file path that was picked, not the url returned
			// by the server.
			if (error == null)
			{
				ToastUtils.getInstance().showToast(getApplicationContext(), "更换成功");
				Intent intent = new Intent();
				intent.putExtra("EXTRA_CROP_IMAGE", file.getAbsolutePath());
				setResult(RESULT_OK, intent);
				UpdateSpaceBgActivity.this.finish();
			}
			else
			{
				String msg = ScreenUtils2.getErrorMessage(getApplicationContext(), error, R.string.uploadError);
				// Only file uploads show the error toast; a failing default request leaves the
				// activity open with no message.
				if( bgType ==0) ToastUtils.getInstance().showToast(getApplicationContext(), msg);
			}
		}
	}
}
