package com.bokecc.dance.app;

/**
 * MVP 中的 presenter 基类：持有所附着的页面，页面销毁时 detachView 放开它。
 */
public class BasePresenter<V extends MvpView> {

    protected V view;

    public void attachView(V view) {
        this.view = view;
    }

    public void detachView() {
        view = null;
    }
}
