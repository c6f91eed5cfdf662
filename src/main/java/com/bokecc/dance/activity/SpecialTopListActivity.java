/*
 * Hosts a SpecialTopListFragment in R.id.layout_more. Its specialId, category and title fields
 * come from the intent's action, pid and desc extras, or from a scheme URI. The scheme parse runs
 * before the title bar and fragment are built, so values from the URI take precedence.
 */
package com.bokecc.dance.activity;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.bokecc.basic.utils.ActivityNavigator;
import com.bokecc.dance.R;
import com.bokecc.dance.app.BaseActivity;
import com.bokecc.dance.fragment.SpecialTopListFragment;

/**
 * 专场排行榜页面，列表由 SpecialTopListFragment 展示
 */
public class SpecialTopListActivity extends BaseActivity {

    private String title = "";
    private TextView backText;
    private TextView titleText;
    private ImageView backIcon;
    private String pid = "0";
    private String action = "";
    private String desc = "";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_more_video);
        title = getIntent().getStringExtra("title");
        pid = getIntent().getStringExtra("pid");
        action = getIntent().getStringExtra("action");
        desc = getIntent().getStringExtra("desc");
        parseSchemeIntent();
        initTitleBar();
        SpecialTopListFragment moreVideoFragment = new SpecialTopListFragment();
        // The fields are set on the fragment before the transaction commits;
        // commitAllowingStateLoss lets the commit go ahead even after state has been saved.
        moreVideoFragment.specialId = action;
        moreVideoFragment.category = pid;
        moreVideoFragment.title = desc;
        FragmentManager fragmentManager = getSupportFragmentManager();
        FragmentTransaction transaction = fragmentManager.beginTransaction();
        transaction.replace(R.id.layout_more, moreVideoFragment).commitAllowingStateLoss();
    }

    private void initTitleBar() {
        backText = (TextView) findViewById(com.evdaro.dance.R.id.tv_back);
        backIcon = (ImageView) findViewById(com.evdaro.dance.R.id.ivback);
        titleText = (TextView) findViewById(com.ixdatia.libijk.R.id.title);
        titleText.setText(title);
        titleText.setVisibility(View.VISIBLE);
        backText.setVisibility(View.VISIBLE);
        backIcon.setVisibility(View.GONE);
        backText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBackPressed();
            }
        });
    }

    /**
     * Overridden with an empty body and no super call, so this activity adds nothing to the saved
     * state.
     */
    @Override
    public void onSaveInstanceState(Bundle savedInstanceState) {
    }

    @Override
    public void onBackPressed() {
        // The main screen opens first only for an ACTION_VIEW scheme launch with a pid whose type
        // parameter is "0".
        if(hasFlag && !TextUtils.isEmpty(typeParam)&&typeParam.equals("0")){
            ActivityNavigator.openMainFromScheme(this, hasFlag);
        }
        finish();
    }
    /**
     * Defaults to "1", which keeps the main-screen path off unless a scheme URI supplies "0"; a
     * URI without a type sets it to null.
     */
    private String typeParam="1";
    private boolean hasFlag=false;

    /**
     * Only a pid in the URI overrides pid, title and action (which becomes "special"); a URI
     * without one leaves the extras in place, apart from typeParam.
     */
    private void parseSchemeIntent(){
        Intent intent  = getIntent();
        String scheme = intent.getScheme();
        String direct =  getResources().getString(com.bokecc.dance.R.string.tangdouscheme);
        if (!TextUtils.isEmpty(scheme) && scheme.equals(direct)) {
            Uri uri=getIntent().getData();
            if(uri!=null){
                String pid1=uri.getQueryParameter("pid");
                String name=uri.getQueryParameter("name");
                typeParam=uri.getQueryParameter("type");
                if(!TextUtils.isEmpty(pid1)){
                    if (Intent.ACTION_VIEW.equals(getIntent().getAction())) {
                        hasFlag = true;
                    }
                    pid = pid1;
                    title = name;
                    action = "special";
                }
            }
        }
    }
}
