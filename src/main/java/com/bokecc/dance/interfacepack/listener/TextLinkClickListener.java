package com.bokecc.dance.interfacepack.listener;

import android.view.View;

/**
 * Told which link of a text was tapped (for a user mention, the user's id).
 */
public interface TextLinkClickListener {

    void onClick(View widget, String url);
}
