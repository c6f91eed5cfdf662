/*
 * Shows one category's content by reading the "name" extra from the launching intent and passing
 * it as the keyword of a new CategorySubFragment, which is placed in the layout's container. The
 * back-press and activity-result overrides only defer to the base class.
 */
package com.bokecc.dance.activity;

import android.content.Intent;
import android.os.Bundle;

import butterknife.ButterKnife;

import com.bokecc.dance.R;
import com.bokecc.dance.app.BaseActivity;
import com.bokecc.dance.fragment.CategorySubFragment;

public class CategoryActivity extends BaseActivity {
    private String categoryName;
    private CategorySubFragment subFragment;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_category);
        Intent i = getIntent();
        categoryName = i.getStringExtra("name");
        handleNotification();
    }

    private void handleNotification() {
        ButterKnife.bind(this);
        subFragment = CategorySubFragment.newInstance();
        // The keyword is set straight on the fragment field after creation, so it is null when the
        // intent carried no "name" extra.
        subFragment.keyword = categoryName;
        // commitAllowingStateLoss lets the replace go through even after state was saved, at the
        // cost of losing it if the activity is later restored.
        getSupportFragmentManager().beginTransaction().replace(R.id.ll_container, subFragment).commitAllowingStateLoss();
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent bundle) {
        super.onActivityResult(requestCode, resultCode, bundle);
    }

}
