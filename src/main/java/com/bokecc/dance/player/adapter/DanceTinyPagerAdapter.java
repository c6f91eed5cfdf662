/*
 * Supplies a ViewPager with DancePlayTinyFragment pages, one per DanceTinyPagerData entry, and
 * keeps each created fragment under its position in a map of weak references. getItem reuses a
 * live cached fragment when one exists, and getCachedFragment looks one up. Because
 * getItemPosition returns POSITION_NONE for every object, each notifyDataSetChanged after
 * setDataList swaps the list makes the pager rebuild its pages.
 */
package com.bokecc.dance.player.adapter;

import android.app.Activity;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentStatePagerAdapter;
import android.view.ViewGroup;

import com.bokecc.basic.utils.LogUtils;
import com.bokecc.dance.models.DanceTinyPagerData;
import com.bokecc.dance.player.DancePlayTinyFragment;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class DanceTinyPagerAdapter extends FragmentStatePagerAdapter {

    /**
     * Keys are the position as a decimal string, such as "3". The weak values let fragments the
     * pager has dropped be garbage collected, after which the entry yields null.
     */
    private Map<String, WeakReference<Fragment>> fragmentCache;
    private Activity activity;
    private List<DanceTinyPagerData> dataList = new ArrayList<>();

    public DanceTinyPagerAdapter(FragmentManager fm, Activity activity, List<DanceTinyPagerData> weatherModel) {
        super(fm);
        this.activity = activity;
        fragmentCache = new HashMap<>();
        dataList = weatherModel;
    }

    /**
     * Only the reference is replaced. The pager reads the new count through getCount once
     * notifyDataSetChanged is called.
     */
    public void setDataList(List<DanceTinyPagerData> dalist) {
        dataList = dalist;
    }

    @Override
    public Fragment getItem(int position) {
        Fragment f = null;
        if (dataList != null) {
            // At or past the count, the previous entry is bound instead: with 5 items, position 5
            // reads index 4. A null list skips all of this and returns null.
            DanceTinyPagerData data = dataList.get(position >= getCount() ? position - 1 : position);
            WeakReference<Fragment> weakReference = fragmentCache.get("" + position);
            if (weakReference != null) {
                f = weakReference.get();
            }
            // A new fragment is made when nothing was cached or the weak reference was already
            // cleared.
            if (f == null) {
                f = DancePlayTinyFragment.newInstance(activity, "" + position);
                fragmentCache.put("" + position, new WeakReference<Fragment>(f));
            }

            ((DancePlayTinyFragment) f).bindPagerData(data);
        }
        return f;
    }

    @Override
    public int getItemPosition(Object object) {
        return FragmentStatePagerAdapter.POSITION_NONE;
    }

    @Override
    public int getCount() {
        return dataList == null ? 0 : dataList.size();
    }

    @Override
    public void finishUpdate(ViewGroup container) {
        try {
            // A NullPointerException from the base update is caught and logged rather than allowed
            // to crash the pager.
            super.finishUpdate(container);
        } catch (NullPointerException nullPointerException) {
            LogUtils.log("Catch the NullPointerException in FragmentPagerAdapter.finishUpdate");
        }
    }

    public Fragment getCachedFragment(int positon) {
        Fragment f = null;
        // A position with no live cached fragment returns null.
        if (fragmentCache == null || fragmentCache.size() == 0) {
            return f;
        }
        WeakReference<Fragment> weakReference = fragmentCache.get("" + positon);
        if (weakReference != null) {
            f = weakReference.get();
        }
        return f;
    }

}
