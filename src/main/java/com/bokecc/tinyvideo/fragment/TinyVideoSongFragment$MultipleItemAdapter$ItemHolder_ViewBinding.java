/*
 * Fills the item holder's view fields with views found by resource id in one list row, and clears
 * them again. The constructor stores the holder and looks up each required view, cast to the
 * field's type. unbind sets every field and the stored holder back to null, so the binding can be
 * used only once.
 */
package com.bokecc.tinyvideo.fragment;

import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.bokecc.dance.R;

public class TinyVideoSongFragment$MultipleItemAdapter$ItemHolder_ViewBinding<T extends TinyVideoSongFragment.MultipleItemAdapter.ItemHolder> implements Unbinder {
  protected T target;

  public TinyVideoSongFragment$MultipleItemAdapter$ItemHolder_ViewBinding(T target,
      View source) {
    this.target = target;

    // findRequiredViewAsType throws if the id is missing or the view is not of the given class;
    // the quoted field name goes into that error message.
    target.tv_song_title = Utils.findRequiredViewAsType(source, R.id.tv_song_title, "field 'tv_song_title'", TextView.class);
    target.tv_bottom_view = Utils.findRequiredViewAsType(source, R.id.tv_bottom_view, "field 'tv_bottom_view'", TextView.class);
    target.tv_song_des = Utils.findRequiredViewAsType(source, R.id.tv_song_des, "field 'tv_song_des'", TextView.class);
    target.tv_paishe = Utils.findRequiredViewAsType(source, R.id.tv_paishe, "field 'tv_paishe'", TextView.class);
    target.tv_video_example = Utils.findRequiredViewAsType(source, R.id.tv_video_example, "field 'tv_video_example'", TextView.class);
    // v_middle is looked up without a cast because its field is a plain View.
    target.v_middle = Utils.findRequiredView(source, R.id.v_middle, "field 'v_middle'");
    target.iv_prepare = Utils.findRequiredViewAsType(source, R.id.iv_prepare, "field 'iv_prepare'", ImageView.class);
    target.iv_play = Utils.findRequiredViewAsType(source, R.id.iv_play, "field 'iv_play'", ImageView.class);
    target.rl_item = Utils.findRequiredViewAsType(source, R.id.rl_item, "field 'rl_item'", RelativeLayout.class);
    target.iv_song_select = Utils.findRequiredViewAsType(source, R.id.iv_song_select, "field 'iv_song_select'", ImageView.class);
    target.tv_ok = Utils.findRequiredViewAsType(source, R.id.tv_ok, "field 'tv_ok'", TextView.class);
  }

  @Override
  public void unbind() {
    T target = this.target;
    // A null target means unbind already ran, so a second call fails loudly instead of passing
    // silently.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");

    target.tv_song_title = null;
    target.tv_bottom_view = null;
    target.tv_song_des = null;
    target.tv_paishe = null;
    target.tv_video_example = null;
    target.v_middle = null;
    target.iv_prepare = null;
    target.iv_play = null;
    target.rl_item = null;
    target.iv_song_select = null;
    target.tv_ok = null;

    // Dropping the holder reference marks this binding as spent and lets the holder be collected.
    this.target = null;
  }
}
