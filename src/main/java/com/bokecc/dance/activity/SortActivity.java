/*
 * Hosts a CategoryFragment under a title bar, reusing the activity_song layout and its layout_more
 * container. The fragment is added only on first creation, and the back text finishes the
 * activity.
 */
package com.bokecc.dance.activity;

import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.bokecc.dance.R;
import com.bokecc.dance.app.BaseActivity;
import com.bokecc.dance.fragment.CategoryFragment;

public class SortActivity extends BaseActivity {
    private TextView titleView;
    private TextView backView;
    private ImageView backImage;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // This is the same layout as the song screen; only the title text and the hosted fragment
        // differ.
        setContentView(R.layout.activity_song);
        handleNotification();

        if (savedInstanceState == null) {
            CategoryFragment categoryfragment = new CategoryFragment();
            // A fresh CategoryFragment replaces whatever is in layout_more on first create.
            getSupportFragmentManager().beginTransaction().replace(R.id.layout_more, categoryfragment).commitAllowingStateLoss();
        }
    }

    /**
     * Shows the title and back text and hides the back image. The ids looked up here must exist in
     * activity_song.
     */
    private void handleNotification() {
        backView = (TextView) findViewById(R.id.tv_back);
        backImage = (ImageView) findViewById(R.id.ivback);
        titleView = (TextView) findViewById(R.id.title);
        titleView.setText("分类");
        titleView.setVisibility(View.VISIBLE);
        backView.setVisibility(View.VISIBLE);
        backImage.setVisibility(View.GONE);
        backView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
    }
}
