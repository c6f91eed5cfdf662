package com.bokecc.dance.app;

import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.evdaro.dance.R;

/**
 * Looks up each view of the MusicMissActivity layout in source and writes it into the matching
 * activity field; unbind sets those fields back to null. Each typed lookup throws an exception
 * naming the field when the view is missing or has the wrong type. Unbinding works once, because
 * it clears target and a second call then throws IllegalStateException. The type parameter lets
 * the binding serve subclasses of the activity too.
 */
public class MusicMissActivity_ViewBinding<T extends MusicMissActivity> implements Unbinder {
    protected T target;

    public MusicMissActivity_ViewBinding(T target, View source) {
        this.target = target;

        // Ids are drawn from different R classes and must resolve to the same ids the @BindView
        // annotations name, or the lookup fails.
        target.mIvback = Utils.findRequiredViewAsType(source, R.id.ivback, "field 'mIvback'", ImageView.class);
        target.mTvBack = Utils.findRequiredViewAsType(source, R.id.tv_back, "field 'mTvBack'", TextView.class);
        target.mTitle = Utils.findRequiredViewAsType(source, com.ixdatia.libijk.R.id.title, "field 'mTitle'", TextView.class);
        target.mTvfinish = Utils.findRequiredViewAsType(source, R.id.tvfinish, "field 'mTvfinish'", TextView.class);
        target.mIvfinish = Utils.findRequiredViewAsType(source, R.id.ivfinish, "field 'mIvfinish'", ImageView.class);
        target.mHeaderPublic = Utils.findRequiredViewAsType(source, com.bokecc.dance.R.id.header_public, "field 'mHeaderPublic'", LinearLayout.class);
        target.mHeader = Utils.findRequiredViewAsType(source, com.bokecc.dance.R.id.header, "field 'mHeader'", RelativeLayout.class);
        target.mTvMusicName = Utils.findRequiredViewAsType(source, com.bokecc.dance.R.id.tv_music_name, "field 'mTvMusicName'", TextView.class);
        target.mEdtMusicName = Utils.findRequiredViewAsType(source, com.bokecc.dance.R.id.edtMusicName, "field 'mEdtMusicName'", EditText.class);
        target.mLlMusicName = Utils.findRequiredViewAsType(source, com.bokecc.dance.R.id.ll_music_name, "field 'mLlMusicName'", LinearLayout.class);
        // The divider field is a plain View, so the untyped lookup is used and no cast is needed.
        target.mLine = Utils.findRequiredView(source, com.bokecc.dance.R.id.line, "field 'mLine'");
        target.mEdtMusicAuthor = Utils.findRequiredViewAsType(source, com.bokecc.dance.R.id.edtMusicAuthor, "field 'mEdtMusicAuthor'", EditText.class);
        target.mLlMusicAuthor = Utils.findRequiredViewAsType(source, com.bokecc.dance.R.id.ll_music_author, "field 'mLlMusicAuthor'", LinearLayout.class);
        target.mTvSubmit = Utils.findRequiredViewAsType(source, com.bokecc.dance.R.id.tvSubmit, "field 'mTvSubmit'", TextView.class);
    }

    @Override
    public void unbind() {
        T target = this.target;
        // Guards against a second unbind after target has been cleared.
        if (target == null) throw new IllegalStateException("Bindings already cleared.");

        target.mIvback = null;
        target.mTvBack = null;
        target.mTitle = null;
        target.mTvfinish = null;
        target.mIvfinish = null;
        target.mHeaderPublic = null;
        target.mHeader = null;
        target.mTvMusicName = null;
        target.mEdtMusicName = null;
        target.mLlMusicName = null;
        target.mLine = null;
        target.mEdtMusicAuthor = null;
        target.mLlMusicAuthor = null;
        target.mTvSubmit = null;

        // Clearing target marks the binding as spent and releases the activity reference.
        this.target = null;
    }
}
