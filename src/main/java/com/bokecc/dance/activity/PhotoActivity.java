/*
 * Full-screen viewer that shows one image in a PhotoView, taking its path or address from the
 * EXTRA_IMAGE intent extra. launch builds that intent from a cover string, onCreate reads it back
 * and passes it to ImageLoader, and the back text closes the screen.
 */
package com.bokecc.dance.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.TextView;

import com.bokecc.basic.utils.ImageLoader;
import com.bokecc.dance.R;
import com.bokecc.dance.app.BaseActivity;
import com.bokecc.dance.views.photoview.PhotoView;

public class PhotoActivity extends BaseActivity implements View.OnClickListener{
    /**
     * Intent key shared by launch and onCreate; both must use it for the image value to arrive.
     */
    public static final String EXTRA_IMAGE = "DetailActivity:image";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_photo_scale);
        ((TextView)findViewById(com.evdaro.dance.R.id.tv_back)).setOnClickListener(new View.OnClickListener() {


            @Override
            public void onClick(View v) {
                finish();
            }
        });

        PhotoView photoView = (PhotoView) findViewById(R.id.image);
        // Null if the activity was started without EXTRA_IMAGE; it is passed on to ImageLoader
        // unchanged.
        String imagePath =getIntent().getStringExtra(EXTRA_IMAGE);

        ImageLoader.loadImage(imagePath, photoView, -1,-1);
        }


        @Override
        public boolean onCreateOptionsMenu(Menu menu) {
            // Returns true without inflating anything, so the options menu has no items.
            return true;
        }

        @Override
        public boolean onOptionsItemSelected(MenuItem item) {
            return super.onOptionsItemSelected(item);
        }

    public static void launch(BaseActivity mActivity, View transitionView, String vidCover) {
        // Only vidCover is placed in the intent; the activity is started with a plain
        // startActivity call.
        Intent intent = new Intent(mActivity, PhotoActivity.class);
        intent.putExtra(EXTRA_IMAGE,vidCover);
        mActivity.startActivity(intent);
    }

    @Override
    public void onClick(View v) {}
}
