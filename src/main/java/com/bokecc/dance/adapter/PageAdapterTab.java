/*
 * Lists the profile pager's two tabs, pairing each position with the fragment class shown there
 * and the string resource used for its title. fromTabIndex scans the constants in declaration
 * order and returns null when no tab has the given index, so callers must handle that result.
 */
package com.bokecc.dance.adapter;

import android.support.v4.app.Fragment;

import com.bokecc.dance.R;
import com.bokecc.dance.fragment.ProfileFavFragment;
import com.bokecc.dance.fragment.ProfileVideoFragment;

public enum PageAdapterTab {

    PAGE_TAB1(0, ProfileVideoFragment.class, R.string.profile_tab_video),
    PAGE_TAB2(1, ProfileFavFragment.class, R.string.profile_tab_fav);

    public final int fragmentId;
    public final int tabIndex;
    public final Class<? extends Fragment> clazz;
    public final int resId;

    PageAdapterTab(int tabIndex, Class<? extends Fragment> clazz, int resId) {
        // fragmentId always equals tabIndex because both are set from the same constructor
        // argument.
        this.fragmentId = tabIndex;
        this.tabIndex = tabIndex;
        this.clazz = clazz;
        this.resId = resId;
    }

    public static PageAdapterTab fromTabIndex(int fragmentId) {
        PageAdapterTab[] values = PageAdapterTab.values();
        for (PageAdapterTab tab : values) {
            if (tab.tabIndex == fragmentId) {
                return tab;
            }
        }
        return null;
    }
}
