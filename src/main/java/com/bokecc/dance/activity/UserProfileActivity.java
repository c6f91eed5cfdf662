/*
 * Shows a user's space page. onCreate reads the user id from the intent, and handleNotification
 * binds views and places a UserSpaceFragment carrying that id into ll_container. Activity results
 * are forwarded to the fragment, and back may open the main screen when the intent was marked as
 * coming from a notification.
 */
package com.bokecc.dance.activity;

import android.content.Intent;
import android.os.Bundle;
import android.widget.LinearLayout;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.bokecc.basic.utils.ActivityNavigator;
import com.bokecc.dance.R;
import com.bokecc.dance.app.BaseActivity;
import com.bokecc.dance.fragment.UserSpaceFragment;

public class UserProfileActivity extends BaseActivity{

    @BindView(R.id.ll_container)
    LinearLayout mLlContainer;

    private int uid;
    private UserSpaceFragment spaceFragment;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_user_profile);
        // The id may arrive as an int or a string extra. A result of 0 means the int extra was
        // absent or zero, so the string is tried next.
        uid = getIntent().getIntExtra("uid", 0);
        if(uid == 0){
            // A missing or non-numeric string makes Integer.valueOf throw NumberFormatException,
            // which is caught and leaves uid at 0.
            try {
                uid = Integer.valueOf(getIntent().getStringExtra("uid"));
            } catch (NumberFormatException e) {
                e.printStackTrace();
            }
        }
        handleNotification();
    }

    private void handleNotification() {
        ButterKnife.bind(this);
        spaceFragment = UserSpaceFragment.newInstance();
        // The fragment gets the id as a string: uid 42 becomes "42", and with no usable id it
        // becomes "0".
        spaceFragment.userId = uid + "";
        getSupportFragmentManager().beginTransaction().replace(R.id.ll_container, spaceFragment).commitAllowingStateLoss();
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
        if (currentActivity.getIntent().getBooleanExtra("notification", false)) {
            ActivityNavigator.openMainFromScheme(currentActivity, false);
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if(spaceFragment != null)
            spaceFragment.onActivityResult(requestCode, resultCode, data);
    }
}
