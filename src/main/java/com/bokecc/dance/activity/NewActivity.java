/*
 * Shows a titled list screen hosting a NewFragment. Creation sets the layout, wires the title and
 * back views, then swaps in the fragment. The newFragment field is shared between these steps: it
 * is assigned during the transaction and later read when the title is tapped.
 */
package com.bokecc.dance.activity;

import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.bokecc.dance.R;
import com.bokecc.dance.app.BaseActivity;
import com.bokecc.dance.fragment.NewFragment;

public class NewActivity extends BaseActivity {
    private NewFragment newFragment;
    private TextView backView;
    private TextView titleView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_week_top);
        handleNotification();
        // There is no savedInstanceState check here, so each creation replaces the content with a
        // fresh fragment. The field is assigned inline so the title listener can reach it.
        getSupportFragmentManager().beginTransaction().replace(R.id.content, newFragment = NewFragment.newInstance()).commitAllowingStateLoss();
    }


    private void handleNotification() {
        backView = (TextView) findViewById(R.id.tv_back);
        titleView = (TextView) findViewById(R.id.title);

        titleView.setText("达人新舞");
        // Tapping the title scrolls the hosted list back to the top.
        titleView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // This guard covers a click that arrives before the fragment field has been
                // assigned.
                if (newFragment != null) {
                    newFragment.scrollToTop();
                }
            }
        });

        backView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
    }
}
