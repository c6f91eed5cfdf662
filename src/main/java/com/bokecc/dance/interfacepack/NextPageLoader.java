package com.bokecc.dance.interfacepack;

import com.bokecc.dance.sdk.ScreenUtils;
import com.bokecc.dance.app.GlobalApplication;
import com.bokecc.dance.models.DanceTinyPagerData;
import com.bokecc.dance.models.VideoUserProfile;
import com.bokecc.dance.models.Videoinfo;

import java.util.ArrayList;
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

        /**
         * Where the pager's items start in the loader's list.
         */
        public int getLoadedCount() {
            return originPosition;
        }

        /**
         * Takes the loader's items from the pager's start on (videos or their profile models)
         * and hands them on as pager pages.
         */
        public void onNextPage(List<?> items) {
            List<DanceTinyPagerData> pages = new ArrayList<>();
            if (items != null) {
                for (Object item : items) {
                    DanceTinyPagerData page = toPage(item);
                    if (page != null) {
                        pages.add(page);
                    }
                }
            }
            onPageLoaded(pages);
        }

        public void onNextPageFailed() {
            onLoadFailed();
        }

        private DanceTinyPagerData toPage(Object item) {
            if (item instanceof DanceTinyPagerData) {
                return (DanceTinyPagerData) item;
            }
            Videoinfo videoinfo = null;
            if (item instanceof Videoinfo) {
                videoinfo = (Videoinfo) item;
            } else if (item instanceof VideoUserProfile) {
                videoinfo = ((VideoUserProfile) item).convertVideoInfo();
            }
            if (videoinfo == null) {
                return null;
            }
            float screenWidth = ScreenUtils.getScreenWidth(GlobalApplication.getAppContext());
            // Pages keep the video's own aspect, or 3:4 when its size is unknown.
            float imageH = videoinfo.width > 0 && videoinfo.height > 0
                    ? screenWidth / videoinfo.width * videoinfo.height
                    : screenWidth / 3 * 4;
            return new DanceTinyPagerData(videoinfo, "", "", "", "", "", imageH, videoinfo.vid, false);
        }

        public abstract void onPageLoaded(List<DanceTinyPagerData> list);

        public abstract void onLoadFailed();
    }
}
