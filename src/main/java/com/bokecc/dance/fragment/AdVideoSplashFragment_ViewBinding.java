/*
 * Binds the four views that AdVideoSplashFragment marks with @BindView. The constructor looks each
 * one up by id in the inflated layout and assigns it, failing if the view is absent or of the
 * wrong type. unbind nulls those fields and the target, so a second call throws
 * IllegalStateException.
 */
package com.bokecc.dance.fragment;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.bokecc.dance.R;
import com.bokecc.dance.views.FullVideoView;

public class AdVideoSplashFragment_ViewBinding<T extends AdVideoSplashFragment> implements Unbinder {
    protected T target;

    public AdVideoSplashFragment_ViewBinding(T target, View source) {
        this.target = target;

        // Each lookup names its field, so a missing view reports which one failed; mViewRoot needs
        // no cast because the fragment declares it as View.
        target.mTvToHome = Utils.findRequiredViewAsType(source, R.id.tv_to_index, "field 'mTvToHome'", TextView.class);
        target.mVideoView = Utils.findRequiredViewAsType(source, R.id.videoView, "field 'mVideoView'", FullVideoView.class);
        target.mViewRoot = Utils.findRequiredView(source, R.id.ll_root, "field 'mViewRoot'");
        target.mIvCover = Utils.findRequiredViewAsType(source, R.id.iv_cover, "field 'mIvCover'", ImageView.class);
    }

    @Override
    public void unbind() {
        T target = this.target;
        if (target == null) throw new IllegalStateException("Bindings already cleared.");


        target.mTvToHome = null;
        target.mVideoView = null;
        target.mViewRoot = null;
        target.mIvCover = null;

        // Clearing target is what makes a repeated unbind hit the check above.
        this.target = null;
    }
}
