/*
 * Presents a share sheet whose content comes from intent extras or, for a custom-scheme launch,
 * from URI query parameters. onCreate reads the extras and lets parseSchemeIntent overwrite them.
 * It then fills in a default title, starts loading a 100 by 100 thumbnail, and builds the views
 * and a ShareToFriendUtil holding the text, link and image. The load callbacks and initShareUtil
 * both hand the bitmap to the util, so the image reaches it whichever runs last. Cancel or back
 * can first open the main screen for VIEW-launched links, and finish slides the sheet down when a
 * playing URL is set.
 */
package com.bokecc.dance.activity;

import android.content.Context;
import android.content.Intent;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.text.TextUtils;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.bokecc.basic.social.ShareToFriendUtil;
import com.bokecc.basic.utils.ActivityNavigator;
import com.bokecc.basic.utils.ImageLoader;
import com.bokecc.basic.utils.StringUtils;
import com.bokecc.basic.utils.ImageUrlUtils;
import com.bokecc.dance.R;
import com.bumptech.glide.Glide;
import com.bumptech.glide.request.animation.GlideAnimation;
import com.bumptech.glide.request.target.SimpleTarget;

public class ShareActivity extends FragmentActivity {
    private LinearLayout windowLayout;
    /**
     * This static reference to the live instance is set in onCreate and cleared in onDestroy.
     */
    public static ShareActivity mShareActivity;
    public  com.bokecc.basic.social.ShareToFriendUtil mShareFriendUtil;
    private TextView cancelView;
    private String targetUrl, shareUrl, content, title, activityTitle;
    private String utmType;
    private Bitmap bitmap = null;
    private Context context;
    private View shareToFriendView;
    private View topLineView;
    private View bottomView;
    private int shareType = 0;
    /**
     * Only parseSchemeIntent sets this, for a scheme link that has a non-empty link parameter and
     * arrives with the VIEW action.
     */
    private boolean launchedFromView = false;
    private String lite;
    private String vid;
    private String playingUrl;

    /**
     * Holds the scheme type parameter. The default "0", together with launchedFromView, makes
     * cancel and back open the main screen first. A scheme URI without type sets it to null, which
     * skips that step.
     */
    private String type="0";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_share);
        mShareActivity = this;
        context = getApplicationContext();

        targetUrl = getIntent().getStringExtra("targetUrl");
        shareUrl = getIntent().getStringExtra("shareurl");
        content = getIntent().getStringExtra("sharecontent");
        vid = getIntent().getStringExtra("vid");
        title = getIntent().getStringExtra("title");
        activityTitle = getIntent().getStringExtra("activity_title");

        shareType = getIntent().getIntExtra("share_type", 0);


        utmType = getIntent().getStringExtra("utm_type");

        lite = getIntent().getStringExtra("lite");
        playingUrl = getIntent().getStringExtra("playingUrl");
        boolean isYouzan = getIntent().getBooleanExtra("youzan", false);

        // This runs after the extras are read, so scheme query parameters replace them. A scheme
        // link missing a parameter leaves that field null.
        parseSchemeIntent();
        // This covers both a missing extra and a scheme link without a title.
        if (TextUtils.isEmpty(title))
            title = "舞乐";

        // Glide loads shareUrl unchanged. The other branch first rewrites the URL with
        // ImageUrlUtils and stores the result back into shareUrl.
        if (isYouzan) {
            final Context context = getApplicationContext();
            Glide.with(context)
                    .load(shareUrl)
                    .asBitmap()
                    .into(new SimpleTarget<Bitmap>(100, 100) {
                        @Override
                        public void onResourceReady(Bitmap bitmap, GlideAnimation<? super Bitmap> anim) {// 下载完成回调
                            // The bitmap is kept for initShareUtil and, if the util already
                            // exists, passed to it immediately.
                            ShareActivity.this.bitmap = bitmap;
                            if(mShareFriendUtil != null)
                                mShareFriendUtil.setShareImage(ShareActivity.this.bitmap, shareUrl);
                        }
                    });
        } else {
            if(!TextUtils.isEmpty(shareUrl)){
                shareUrl = ImageUrlUtils.getImageUrl(shareUrl);
                ImageLoader.loadBitmap(ImageUrlUtils.getImageUrl(shareUrl), 100, 100, new ImageLoader.BitmapCallback(){
                    @Override
                    public void onBitmapLoaded(Bitmap bitmap){
                        ShareActivity.this.bitmap = bitmap;
                        if(mShareFriendUtil != null)
                            mShareFriendUtil.setShareImage(ShareActivity.this.bitmap, shareUrl);
                    }
                });
            }
        }
        // initView must come before initShareUtil, which needs shareToFriendView from the layout.
        initView();
        initShareUtil();


    }

    public void initView() {
        TextView tipTitle = ((TextView) findViewById(R.id.tipTitle));
        if (!TextUtils.isEmpty(activityTitle))
            tipTitle.setText(activityTitle);
        cancelView = (TextView) findViewById(R.id.tvCancle);
        cancelView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The main screen is reopened only for a VIEW-launched scheme link whose type is
                // "0". Otherwise the sheet just closes.
                if(launchedFromView & (!TextUtils.isEmpty(type))&&type.equals("0") ){
                    ActivityNavigator.openMainFromScheme(ShareActivity.this,launchedFromView);
                }
                ShareActivity.this.finish();
            }
        });

        shareToFriendView = findViewById(R.id.shareToFriend);
        bottomView = findViewById(R.id.v_bottom);
        topLineView = findViewById(R.id.v_top_line);
        windowLayout = (LinearLayout) findViewById(R.id.window);

    }


    private void initShareUtil() {

        // shareType and utmType come only from extras, because the scheme path never sets them.
        // shareType is 0 when its extra is absent.
        mShareFriendUtil = new com.bokecc.basic.social.ShareToFriendUtil(this, shareToFriendView, shareType, utmType);
        mShareFriendUtil.setExtra(lite);
        mShareFriendUtil.setShareInfo(content, targetUrl, title, vid, playingUrl);
        mShareFriendUtil.setShareImage(bitmap, shareUrl);
        mShareFriendUtil.setShareClickListener(new View.OnClickListener() {


            @Override
            public void onClick(View arg0) {
                ShareActivity.this.finish();
            }
        });
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        clearShareActivity();
    }


    @Override
    public void onBackPressed() {
        if((launchedFromView & (!TextUtils.isEmpty(type))&&type.equals("0"))){
            ActivityNavigator.openMainFromScheme(ShareActivity.this,launchedFromView);
        }
        finish();
    }

    /**
     * Clears the static reference, then calls finish, which also runs the exit animation check.
     */
    private void clearShareActivity() {
        if (mShareActivity != null) {
            mShareActivity = null;
        }
        finish();
    }


    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
    }

    /**
     * Query parameters are read only when the intent scheme equals the configured scheme string
     * and the intent carries data. Any other launch keeps the extras.
     */
    private void parseSchemeIntent() {
        String scheme = getIntent().getScheme();
        Resources resources = getResources();
        String str = resources.getString(R.string.tangdouspeedscheme);
        if (!TextUtils.isEmpty(scheme)) {
            if (scheme.equals(str)) {
                Uri uri = getIntent().getData();
                if (uri == null)
                    return;
                title = uri.getQueryParameter("title");
                type=uri.getQueryParameter("type");
                shareUrl = uri.getQueryParameter("icon");
                content = uri.getQueryParameter("desc");
                targetUrl = uri.getQueryParameter("link");
                playingUrl = uri.getQueryParameter("playingUrl");

                if (!TextUtils.isEmpty(targetUrl)) {
                    // Only the VIEW action marks an external launch, so other actions with the
                    // same scheme leave launchedFromView false.
                    if("android.intent.action.VIEW".equals(getIntent().getAction())){
                        launchedFromView = true;
                    }

                }

            }
        }

    }

    @Override
    public void finish(){
        super.finish();
        // The exit animation becomes a slide-down only when a playing URL came in. The incoming
        // activity gets no animation (0).
        if(!TextUtils.isEmpty(playingUrl)){
            overridePendingTransition(0, R.anim.slide_out_down);
        }
    }
}
