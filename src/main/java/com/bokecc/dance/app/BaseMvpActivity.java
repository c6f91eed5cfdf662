package com.bokecc.dance.app;

import android.os.Bundle;

/**
 * Base activity that builds its presenter in onCreate and attaches itself as the view. In
 * onDestroy it detaches the presenter before the superclass teardown runs.
 */
public abstract class BaseMvpActivity<T extends BasePresenter> extends BaseActivity implements MvpView {

    protected boolean enabled = true;
    protected T presenter;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        createPresenter();
        if (presenter != null) {
            presenter.attachView(this);
        }

    }

    /**
     * Implementations assign presenter here; if it stays null, both attach and detach are skipped.
     */
    protected abstract void createPresenter();

    @Override
    protected void onDestroy() {
        if(presenter != null) presenter.detachView();
        super.onDestroy();
    }
}
