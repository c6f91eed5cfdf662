/*
 * Lets the user crop a photo whose file path arrives in the launching Intent, and returns the
 * saved crop to the caller. onCreate wires the title bar and rotate buttons. loadImage then
 * decodes the file within the upload size, applies its stored rotation and shows it in a crop view
 * locked to a square; it closes or warns when the image is missing or smaller than 120 pixels on a
 * side. The finish button runs an AsyncTask that takes the crop, scales it with CutPicture in
 * avatar mode and writes it to a new image file, after which onCropFinished returns that path with
 * RESULT_OK or shows an error. The cropBitmap field is shared by loading, the background task and
 * the result check, and the crop view stays null unless loading accepted the image.
 */
package com.bokecc.dance.activity;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Matrix;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import com.bokecc.basic.utils.ImageCache;
import com.bokecc.basic.utils.FileUtils;
import com.bokecc.basic.utils.ImageUtils;
import com.bokecc.basic.utils.ToastUtils;
import com.bokecc.dance.R;
import com.bokecc.dance.app.BaseActivity;
import com.bokecc.dance.requests.TaskExecutor;
import com.bokecc.basic.dialog.LoadingDialog;
import com.edmodo.cropper.CropImageView;

import java.io.File;

public class CropImageActivity extends BaseActivity implements
        View.OnClickListener {
    private TextView titleView;

    /** The m source photo file. */
    private File photoFile;

    /** The m save file. */
    private File saveFile;
    
    /**
     * M crop image.
     */
    CropImageView cropImageView;
    
    /** The crop bitmap. */
    private Bitmap cropBitmap;

    private ImageCache imageCache;

    /** The back view. */
    private TextView backView;

    /** The finish view. */
    private TextView finishView;

    /** The rotate clock wise view. */
    private View rotateClockWiseView;

    /** The rotate anti clock wise view. */
    private View rotateAntiClockWiseView;

    private CropImageView tempCropView;

    /**
     * Chooses which loading message is shown while saving; onCreate sets it to 1.
     */
    private int photoType;

    private String photoSource;

    /** The m upload size. */
    private int uploadSize = 0;

    /** The m min size. */
    private int minSize = 120;

    /** The m maintain aspect ratio. */
    private boolean maintainAspectRatio = true;

    /** The m detect faces. */
    private boolean detectFaces = false;

    /**
     * Extra degrees added to the file's stored rotation when loading; it stays 0 here, so only the
     * file's own rotation is applied.
     */
    private int offset = 0;

    /**
     * When true, the background save scales the crop to uploadSize by uploadSize before writing
     * it; onCreate derives it from photoType.
     */
    boolean isAvatar = true;

    /**
     * Created in onPreExecute of each save and dismissed on failure, pause or destroy; a
     * successful save finishes the activity, so onPause closes it.
     */
    private LoadingDialog loadingDialog = null;

    /**
     * Kept across activity recreation through the instance-state bundle under the keys used below.
     */
    private int aspectRatioX = 10;
    private int aspectRatioY = 10;
    
    /**
     * Writes both aspect values so a recreated activity can read them back in
     * onRestoreInstanceState under the same keys.
     */
    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putInt("ASPECT_RATIO_X", aspectRatioX);
        outState.putInt("ASPECT_RATIO_Y", aspectRatioY);
    }

    @Override
    protected void onRestoreInstanceState(Bundle savedInstanceState) {
        super.onRestoreInstanceState(savedInstanceState);
        aspectRatioX = savedInstanceState.getInt("ASPECT_RATIO_X");
        aspectRatioY = savedInstanceState.getInt("ASPECT_RATIO_Y");
    }
    
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.crop_image);
        photoType = 1;
        isAvatar = false;
        // photoType was just set to 1, so this makes isAvatar true and the save path scales the
        // crop to a square.
        isAvatar = photoType == 1;
        photoSource = getIntent().getStringExtra(
                "EXTRA_PHOTO_SOURCE");

        // initViews must run before loadImage because it reads the file path and uploadSize from
        // the Intent that loading depends on.
        initTitleBar();
        initViews();
        // Load failures are logged, shown as a message, and the screen closes without a result.
        try {
            loadImage();
        } catch (Exception e) {
            e.printStackTrace();
            Toast.makeText(this, R.string.crop_image_error, Toast.LENGTH_SHORT)
                    .show();
            finish();
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Frees the pixel memory of the last loaded or cropped bitmap, then releaseBitmap clears
        // the field before the dialog is closed.
        if (cropBitmap != null && !cropBitmap.isRecycled()) {
            cropBitmap.recycle();
        }
        releaseBitmap();

        if (loadingDialog != null) {
            loadingDialog.dismiss();
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
        // This also closes the dialog after a successful save, because that path calls finish
        // without dismissing it.
        if (loadingDialog != null) {
            loadingDialog.dismiss();
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
    }

    private void initTitleBar() {
        backView = ((TextView) findViewById(com.evdaro.dance.R.id.tv_back));
        backView.setVisibility(View.VISIBLE);
        // Leaving here never calls setResult, so the caller receives the default cancelled result.
        backView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });

        finishView = ((TextView) findViewById(com.evdaro.dance.R.id.tvfinish));
        finishView.setVisibility(View.VISIBLE);
        finishView.setText(R.string.ok);
        finishView.setCompoundDrawables(null, null, null, null);
        finishView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Disabled first so repeated taps can't start overlapping saves. It is re-enabled
                // when storage or the image isn't ready, or the crop finishes.
                finishView.setEnabled(false);
                if (!FileUtils.isSdCardAvailable()) {
                    finishView.setEnabled(true);
                    return;
                }
                // 执行保存文件

                saveFile = FileUtils.createImageFile();
                if (saveFile != null) {
                    if (cropImageView == null) {
                        // cropImageView is assigned only when loadImage accepted the image, so a
                        // missing or too-small picture ends up here.
                        ToastUtils
                                .getInstance()
                                .showToast(getApplicationContext(), "请先选择图片后," + "再保存图片");
                        finishView.setEnabled(true);
                    } else {
                        TaskExecutor.execute(new AsyncTask<String, Void, String>() {
                            @Override
                            protected String doInBackground(String... params) {
                                // Runs off the main thread; the result goes into the shared field
                                // so onCropFinished, on the main thread, can test it.
                                cropBitmap = cropImageView.getCroppedImage();
                                if (isAvatar) {
                                    // With the default uploadSize of 640, an 800x600 crop becomes
                                    // 640x640, while a crop narrower than 640 pixels is kept as it
                                    // is.
                                    cropBitmap = CutPicture(cropBitmap,
                                            uploadSize, uploadSize);
                                }
                                if (cropBitmap != null) {
                                    // Nothing is written when cropping yields null, and
                                    // onCropFinished then reports the error.
                                    ImageUtils.saveBitmap(cropBitmap, saveFile);
                                }
                                return null;
                            }

                            @Override
                            protected void onPostExecute(String result) {
                                onCropFinished(result);
                            }

                            @Override
                            protected void onPreExecute() {
                                // photoType is 1 in this activity, so the avatar-sending message
                                // is the one shown.
                                if (photoType == 1) {
                                    loadingDialog = new LoadingDialog(
                                            CropImageActivity.this,
                                            getResources().getString(
                                                    R.string.send_avatar_ing));
                                } else if (photoType == 2) {
                                    loadingDialog = new LoadingDialog(
                                            CropImageActivity.this,
                                            getResources().getString(
                                                    R.string.send_photo_ing));
                                } else {
                                    loadingDialog = new LoadingDialog(
                                            CropImageActivity.this,
                                            getResources().getString(
                                                    R.string.loading));
                                }
                                if (loadingDialog != null) {
                                    loadingDialog.show();
                                }
                                // Keeps the button disabled while the task runs, until
                                // onCropFinished decides the outcome.
                                finishView.setEnabled(false);
                            }
                        }, new String[]{""});

                    }
                }
            }
        });

        titleView = ((TextView) findViewById(com.ixdatia.libijk.R.id.title));
        titleView.setText(R.string.crop_image_title);

    }

    /**
     * On crop finished.
     * 
     * @param path
     *            the path
     */
    private void onCropFinished(String path) {
        // Success is decided by cropBitmap, which the background task set, rather than by the
        // returned string.
        if (cropBitmap != null) {
            finishView.setEnabled(true);
            Intent data = new Intent();
            // The caller gets the absolute path of the file written in doInBackground under
            // EXTRA_CROP_IMAGE.
            data.putExtra("EXTRA_CROP_IMAGE",
                    saveFile.getAbsolutePath());
            setResult(RESULT_OK, data);
            finish();
        } else {
            if (loadingDialog != null) {
                loadingDialog.dismiss();
            }
            finishView.setEnabled(true);
            Toast.makeText(this, R.string.crop_image_error, Toast.LENGTH_SHORT)
                    .show();
        }
    }

    /**
     * Inits the views.
     */
    private void initViews() {
        // EXTRA_PHOTO_FILE names the source image; uploadSize defaults to 640 and both limits the
        // decoded image and sets the avatar output size.
        photoFile = new File(getIntent().getStringExtra(
                "EXTRA_PHOTO_FILE"));
        uploadSize = getIntent().getIntExtra(
                "EXTRA_CROPIMAGE_UPLOADSIZE", 640);
        maintainAspectRatio = getIntent().getBooleanExtra(
                "EXTRA_CROPIMAGE_MAINTAINASPECTRATIO", false);
        detectFaces = getIntent().getBooleanExtra(
                "EXTRA_CROPIMAGE_DETECTFACES", false);

        rotateClockWiseView = findViewById(R.id.rotateClockWise);
        rotateAntiClockWiseView = findViewById(R.id.rotateAntiClockWise);

        rotateClockWiseView.setOnClickListener(this);
        rotateAntiClockWiseView.setOnClickListener(this);

    }

    /**
     * Load image.
     */
    private void loadImage() {
        cropBitmap = null;
        tempCropView = null;
        imageCache = null;
        Bitmap sourceBitmap = null;
        // Decodes within uploadSize, then turns the bitmap by the file's stored rotation plus
        // offset so it shows upright in the crop view.
        sourceBitmap = ImageUtils.loadBitmap(photoFile, uploadSize);
        int rotateValue = ImageUtils.readRotation(photoFile);
        sourceBitmap = ImageUtils.rotateBitmap(sourceBitmap, rotateValue
                + offset);
        cropBitmap = sourceBitmap;

        // A failed decode closes the screen at once. An image under 120 pixels on either side only
        // gets a warning and leaves cropImageView null, so rotate taps are ignored and finish
        // shows the select-image message.
        if (cropBitmap == null) {
            finish();
        } else if (cropBitmap.getWidth() < minSize
                || cropBitmap.getHeight() < minSize) {
            ToastUtils.getInstance().showToast(getApplicationContext(),
                    "请选择宽或高不能小于120图片");

        } else {
            cropImageView = (CropImageView) findViewById(R.id.CropImageView);
            if (cropBitmap != null) {
                cropImageView.setImageBitmap(cropBitmap);
            }
            // Fixes the crop frame to a square, which matches the square output CutPicture
            // produces in avatar mode.
            cropImageView.setAspectRatio(1, 1);

        }
    }

    /**
     * Release bitmap.
     */
    public void releaseBitmap() {
        // Called from onDestroy; nulling the field keeps later code from touching a recycled
        // bitmap.
        if (cropBitmap != null) {
            cropBitmap.recycle();
            cropBitmap = null;
        }
    }

    @Override
    public void onClick(View v) {
        // Turns the displayed image a quarter turn either way, and only once loadImage has bound
        // the crop view.
        switch (v.getId()) {
	        case R.id.rotateClockWise:
	            if (cropImageView != null) {
	                cropImageView.rotateImage(90);
	            }
	            break;
	        case R.id.rotateAntiClockWise:
	            if (cropImageView != null) {
	                cropImageView.rotateImage(-90);
	            }
	            break;
	        default:
            break;
        }

    }

    /**
     * 剪裁图片.
     * 
     * @param bitmap
     *            the bitmap
     * @param w
     *            the w
     * @param h
     *            the h
     * @return the bitmap
     */
    public static Bitmap CutPicture(Bitmap bitmap, int w, int h) {
        // Scales each axis on its own to reach exactly w by h, so a 1000x500 bitmap with w = h =
        // 640 gets factors 0.64 and 1.28 and becomes 640x640, changing its proportions. Scaling
        // happens only when the width is at least w; a 500-wide bitmap comes back unchanged and
        // null stays null.
        if (bitmap != null) {
            if (bitmap.getWidth() >= w) {
                float scaleWidth = (float) w / bitmap.getWidth();
                float scaleHeight = (float) h / bitmap.getHeight();
                // 取得想要缩放的matrix参数
                Matrix matrix = new Matrix();
                matrix.postScale(scaleWidth, scaleHeight);
                // 得到新的图片
                return Bitmap.createBitmap(bitmap, 0, 0, bitmap.getWidth(),
                        bitmap.getHeight(), matrix, true);
            } else {
                return bitmap;
            }
        } else {
            return null;
        }
    }
}
