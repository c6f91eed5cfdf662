/*
 * Hosts a SongFragment under a simple title bar. onCreate inflates activity_song, and
 * handleNotification sets the title and replaces the back image with a back text. The fragment
 * then goes into layout_more. Back, whether from the text or the system key, finishes the
 * activity.
 */
package com.bokecc.dance.activity;

import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.bokecc.dance.R;
import com.bokecc.dance.app.BaseActivity;
import com.bokecc.dance.fragment.SongFragment;

public class SongActivity extends BaseActivity {
    private TextView titleView;
    private TextView backView;
    private ImageView backImage;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_song);
        handleNotification();

        if (savedInstanceState == null) {
            SongFragment songfragment = new SongFragment();
            // replace runs only on first creation, so a recreated activity keeps its restored
            // fragment. commitAllowingStateLoss does not throw if state was already saved.
            getSupportFragmentManager().beginTransaction().replace(R.id.layout_more, songfragment).commitAllowingStateLoss();
        }
    }

    private void handleNotification() {
        backView = (TextView) findViewById(R.id.tv_back);
        backImage = (ImageView) findViewById(R.id.ivback);
        titleView = (TextView) findViewById(R.id.title);
        titleView.setText("舞曲");
        titleView.setVisibility(View.VISIBLE);
        backView.setVisibility(View.VISIBLE);
        // Hiding the image means only the text back control is shown and clickable.
        backImage.setVisibility(View.GONE);
        backView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBackPressed();
            }
        });
    }

    /**
     * This only forwards to the superclass, which saves the fragment state that lets the
     * savedInstanceState check skip adding a second fragment.
     */
    @Override
    public void onSaveInstanceState(Bundle outstate) {
        super.onSaveInstanceState(outstate);
    }

    /**
     * Back finishes directly instead of going through the superclass handling.
     */
    @Override
    public void onBackPressed() {
        finish();
    }
}
