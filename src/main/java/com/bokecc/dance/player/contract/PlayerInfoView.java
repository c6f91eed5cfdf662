/*
 * Declares the contract for the player's info panel. It receives a handler, video info and a play
 * URL, exposes its root view, and takes position, pulse, playback, activity-result and hide
 * signals.
 */
package com.bokecc.dance.player.contract;

import android.content.Intent;
import android.os.Handler;
import android.view.View;

import com.ixdatia.datasdk.model.PlayUrl;
import com.ixdatia.datasdk.model.Videoinfo;

public interface PlayerInfoView {

    void setHandler(Handler handler);

    void setVideoInfo(Videoinfo videoinfo);

    void setPlayUrl(PlayUrl playUrl);

    View getView();

    void onPositionChanged(int position);

    void startPulse();

    void stopPlayback();

    void onActivityResult(int requestCode, int resultCode, Intent data);

    void onHide();
}
