package com.bokecc.dance.interfacepack;

import com.bokecc.dance.models.DanceTinyPagerData;

import java.util.List;

/**
 * A screen whose list can load its next page for a pager opened from it. The pager shows the
 * list's items from the one it was opened on.
 */
public interface NextPageLoader {

    void nextPage(PageCallback callback);

    abstract class PageCallback {

        private int originPosition;

        public void setOriginPosition(int originPosition) {
            this.originPosition = originPosition;
        }

        public abstract void onPageLoaded(List<DanceTinyPagerData> list);

        public abstract void onLoadFailed();
    }
}
