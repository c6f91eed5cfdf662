package com.bokecc.dance.app;

import android.app.Activity;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.bokecc.dance.fragment.BaseFragment;

/**
 * Fragment base that creates its presenter in onAttach and detaches it in onDestroy, after the
 * superclass teardown. This class makes no attachView call, so the presenter is only detached
 * here.
 */
public abstract class BaseMvpFragment<T extends BasePresenter> extends BaseFragment implements MvpView {

    protected boolean enabled = true;
    protected T presenter;

    public BaseMvpFragment() {

    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        // onAttach runs on every attach, so a fragment that is attached again calls
        // createPresenter again and replaces the presenter.
        createPresenter();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return super.onCreateView(inflater, container, savedInstanceState);
    }

    /**
     * Called from onAttach, before any view exists, so implementations cannot rely on views here.
     */
    protected abstract void createPresenter();

    @Override
    public void onDestroy() {
        super.onDestroy();
        if (presenter != null) {
            presenter.detachView();
        }
    }
}
