package com.bokecc.dance.app;

/**
 * MVP 中的页面一方：BaseMvpActivity / BaseMvpFragment 实现它，并交给各自的 BasePresenter。
 */
public interface MvpView {
}
