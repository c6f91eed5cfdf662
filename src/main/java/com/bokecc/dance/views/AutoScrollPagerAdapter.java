/*
 * Wraps another PagerAdapter for a looping pager. With more than one real page it adds a copy of
 * the last page before the first and a copy of the first page after the last, and maps wrapper
 * positions onto real ones when creating items. The other calls pass straight through to the
 * wrapped adapter.
 */
package com.bokecc.dance.views;

import android.support.v4.view.PagerAdapter;
import android.view.View;
import android.view.ViewGroup;

public class AutoScrollPagerAdapter extends PagerAdapter {
    private PagerAdapter pagerAdapter;

    public AutoScrollPagerAdapter(PagerAdapter pagerAdapter) {
        this.pagerAdapter = pagerAdapter;
    }

    @Override
    public int getCount() {
        // For example, 3 real pages give 5 positions: 0 shows page 2, positions 1 to 3 show pages
        // 0 to 2, and 4 shows page 0. With 0 or 1 pages no copies are added, and a null wrapped
        // adapter gives 0.
        return pagerAdapter == null ? 0 : pagerAdapter.getCount() > 1 ? pagerAdapter.getCount() + 2 : pagerAdapter.getCount();
    }


    @Override
    public Object instantiateItem(ViewGroup container,int position) {

        if (position == 0) {//首位显示最后一项
            return pagerAdapter.instantiateItem(container, pagerAdapter.getCount() - 1);
        } else if (position == pagerAdapter.getCount() + 1) {//末位显示第一项
            return pagerAdapter.instantiateItem(container, 0);
        }
                // Middle positions are shifted down by one to reach the real page.
                return pagerAdapter.instantiateItem(container, position-1);
    }

    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {
        // The wrapper position is passed through as is, without the mapping used in
        // instantiateItem.
        pagerAdapter.destroyItem(container, position, object);
    }

    @Override
    public boolean isViewFromObject(View view, Object o) {
        return pagerAdapter.isViewFromObject(view, o);
    }

    /**
     * 返回 POSITION_NONE，使所有项重绘
     * @param object
     * @return
     */
    @Override
    public int getItemPosition(Object object) {
        return POSITION_NONE;
    }

}
