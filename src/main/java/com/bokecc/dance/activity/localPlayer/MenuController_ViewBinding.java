/*
 * Connects a MenuController to the views of its overlay layout. The constructor looks up each view
 * by id under source, checks its type where one is given, and stores it in the matching controller
 * field, so the controller can use the views as soon as this returns. unbind reverses this by
 * nulling every field and then the target, and it may be called only once.
 */
package com.bokecc.dance.activity.localPlayer;

import android.view.View;
import android.widget.ImageButton;
import android.widget.SeekBar;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.bokecc.dance.R;
import com.bokecc.dance.sdk.VerticalSeekBar;

import org.florescu.android.rangeseekbar.RangeSeekBar;

public class MenuController_ViewBinding<T extends MenuController> implements Unbinder {
  protected T target;

  public MenuController_ViewBinding(T target, View source) {
    this.target = target;

    // Utils.findRequiredViewAsType throws when the id is absent under source or the view has a
    // different type, and puts the quoted field name in its message, so a layout missing any of
    // these views fails here rather than later inside the controller.
    target.mBackButton = Utils.findRequiredViewAsType(source, R.id.tv_back, "field 'mBackButton'", TextView.class);
    target.mPlayPause = Utils.findRequiredViewAsType(source, R.id.player_play, "field 'mPlayPause'", ImageButton.class);
    target.mTvTitle = Utils.findRequiredViewAsType(source, R.id.player_overlay_title, "field 'mTvTitle'", TextView.class);
    target.mSysTime = Utils.findRequiredViewAsType(source, R.id.player_overlay_systime, "field 'mSysTime'", TextView.class);
    target.mBattery = Utils.findRequiredViewAsType(source, R.id.player_overlay_battery, "field 'mBattery'", TextView.class);
    target.mBackward = Utils.findRequiredViewAsType(source, R.id.player_overlay_backward, "field 'mBackward'", ImageButton.class);
    target.mForward = Utils.findRequiredViewAsType(source, R.id.player_overlay_forward, "field 'mForward'", ImageButton.class);
    target.mTvMirror = Utils.findRequiredViewAsType(source, R.id.tvMirror, "field 'mTvMirror'", TextView.class);
    target.mTvSlower = Utils.findRequiredViewAsType(source, R.id.tvslower, "field 'mTvSlower'", TextView.class);
    target.mTvAB = Utils.findRequiredViewAsType(source, R.id.tvAB, "field 'mTvAB'", TextView.class);
    target.mTime = Utils.findRequiredViewAsType(source, R.id.player_overlay_time, "field 'mTime'", TextView.class);
    target.mInfo = Utils.findRequiredViewAsType(source, R.id.player_overlay_info, "field 'mInfo'", TextView.class);
    target.mLength = Utils.findRequiredViewAsType(source, R.id.player_overlay_length, "field 'mLength'", TextView.class);
    target.mSeekbar = Utils.findRequiredViewAsType(source, R.id.player_overlay_seekbar, "field 'mSeekbar'", SeekBar.class);
    // The A-B range bar and the audio bar are library classes rather than platform widgets, so the
    // layout must use exactly these classes for the type check to pass.
    target.mSeekbarAB = Utils.findRequiredViewAsType(source, R.id.player_overlay_seekbarAB, "field 'mSeekbarAB'", RangeSeekBar.class);
    target.audio_overlay_seekbar = Utils.findRequiredViewAsType(source, R.id.audio_overlay_seekbar, "field 'audio_overlay_seekbar'", VerticalSeekBar.class);
    target.audio_value_text = Utils.findRequiredViewAsType(source, R.id.audio_value_text, "field 'audio_value_text'", TextView.class);
    // These three overlay groups are looked up as plain View with no type check, so any view class
    // in the layout works for them.
    target.mOverlayHeader = Utils.findRequiredView(source, R.id.player_overlay_header, "field 'mOverlayHeader'");
    target.mOverlayOption = Utils.findRequiredView(source, R.id.option_overlay, "field 'mOverlayOption'");
    target.mOverlayProgress = Utils.findRequiredView(source, R.id.progress_overlay, "field 'mOverlayProgress'");
  }

  @Override
  public void unbind() {
    T target = this.target;
    // Calling unbind twice throws, since the first call leaves target null.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");

    target.mBackButton = null;
    target.mPlayPause = null;
    target.mTvTitle = null;
    target.mSysTime = null;
    target.mBattery = null;
    target.mBackward = null;
    target.mForward = null;
    target.mTvMirror = null;
    target.mTvSlower = null;
    target.mTvAB = null;
    target.mTime = null;
    target.mInfo = null;
    target.mLength = null;
    target.mSeekbar = null;
    target.mSeekbarAB = null;
    target.audio_overlay_seekbar = null;
    target.audio_value_text = null;
    target.mOverlayHeader = null;
    target.mOverlayOption = null;
    target.mOverlayProgress = null;

    // Dropping target ends the binding's hold on the controller.
    this.target = null;
  }
}
