/*
 * Opens a tiny-video page hosted in one ExampleFragment, set up either from Intent extras or from
 * a deep-link URI. onCreate reads the extras. If no "tinymp3" model was passed, it calls
 * parseSchemeIntent, which builds the model and the fragment's tags from query parameters. The
 * model and active entry then go to the fragment before it replaces the layout_more container.
 * Flags collected on the way (isActionView, type, isFromSplash) decide in onBackPressed whether
 * the main screen opens before finishing.
 */
package com.bokecc.tinyvideo.activity;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;

import com.bokecc.basic.utils.IntentUtils;
import com.bokecc.basic.utils.ActivityNavigator;
import com.bokecc.dance.R;
import com.bokecc.dance.app.BaseActivity;
import com.bokecc.dance.models.ActiveModel;
import com.bokecc.tinyvideo.fragment.ExampleFragment;
import com.ixdatia.datasdk.model.TinyMp3ItemModel;

public class ExampleTinyVideoActivity extends BaseActivity {
    private boolean isActionView = false;
    /**
     * type defaults to "0" for launches that never reach the scheme parse; a scheme URI with no
     * "type" parameter sets it to null.
     */
    private String keyword, type = "0", source, clientModule;
    private boolean isFromSplash = false;

    public TinyMp3ItemModel mTinyMp3ItemModel;
    private String mp3Id = "0";
    public ActiveModel.Active mActive;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_example_video);

        isFromSplash = getIntent().getBooleanExtra("KEY_PARAM_IS_FROM_SPLASH", false);
        mTinyMp3ItemModel = (TinyMp3ItemModel) getIntent().getSerializableExtra("tinymp3");
        mActive = (ActiveModel.Active) getIntent().getSerializableExtra("active");
        source = getIntent().getStringExtra("source");
        clientModule = getIntent().getStringExtra("client_module");
        ExampleFragment f = ExampleFragment.newInstance();
        // A model passed as an extra takes priority, and extraTag is blanked because no keyword
        // comes with extras.
        if (mTinyMp3ItemModel != null) {
            f.sourceId = source;
            f.sourceType = clientModule;
            f.extraTag = "";
        }else{
            parseSchemeIntent(f);
        }

        // This is assigned after parseSchemeIntent, so the fragment gets any model that method
        // created; it stays null if neither extras nor a matching scheme supplied one.
        f.tinyMp3Item = mTinyMp3ItemModel;
        f.active = mActive;
        // commitAllowingStateLoss avoids an IllegalStateException when state was already saved,
        // but the transaction may be dropped on restore.
        getSupportFragmentManager().beginTransaction().replace(R.id.layout_more, f).commitAllowingStateLoss();


    }

    protected void parseSchemeIntent(ExampleFragment f) {
        try {
            String scheme = getIntent().getScheme();
            String sch = getResources().getString(R.string.tangdouscheme);
            // Only URIs whose scheme matches the tangdouscheme resource are parsed; otherwise the
            // fragment's source fields stay unset.
            if (!TextUtils.isEmpty(scheme) && scheme.equals(sch)) {
                Uri uri = getIntent().getData();
                if (uri != null) {
                    // Uri.getQueryParameter returns null for absent parameters, so type, mp3Id,
                    // keyword, source and clientModule may each be null.
                    type = uri.getQueryParameter("type");
                    mp3Id = uri.getQueryParameter("mp3id");
                    mTinyMp3ItemModel = new TinyMp3ItemModel();
                    mTinyMp3ItemModel.setId(mp3Id);
                    mTinyMp3ItemModel.setFromType("FROM_TYPE_H5");
                    keyword = uri.getQueryParameter("keyword");
                    source = uri.getQueryParameter("source");
                    clientModule = uri.getQueryParameter("client_module");

                    f.sourceId = source;
                    f.sourceType = clientModule;
                    f.extraTag = keyword;

                    if (Intent.ACTION_VIEW.equals(getIntent().getAction())) {
                        isActionView = true;
                    }
                }

            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onBackPressed() {
        // Example: a VIEW intent carrying type=0 opens the main screen first; type=1 or no type
        // parameter just finishes, unless the activity was launched from the splash.
        if ((isActionView && !TextUtils.isEmpty(type) && type.equals("0")) || isFromSplash) {
            ActivityNavigator.openMainFromScheme(this, isActionView);
        }
        finish();
    }
}
