/*
 * Supplies the profile pager's fragments, with the page count and titles taken from
 * PageAdapterTab. getItem delegates to getFragment, which reuses a fragment already held in the
 * public fragments array; otherwise it creates the video fragment for position 0 or the favourites
 * fragment for position 1. It then records the fragment in cachedFragments and hands it the scroll
 * listener if one is set. The constructor sets neither fragments nor context, so both must be
 * assigned before the pager asks for items or titles.
 */
package com.bokecc.dance.adapter;

import android.content.Context;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.util.SparseArrayCompat;

import com.bokecc.dance.fragment.ProfileFavFragment;
import com.bokecc.dance.fragment.ProfileVideoFragment;
import com.bokecc.dance.views.ScrollTabHolder;
import com.bokecc.dance.views.ScrollTabHolderFragment;

public class SlidingPagerAdapter extends FragmentPagerAdapter {
    protected Context context;
    public ScrollTabHolderFragment[] fragments;
    private SparseArrayCompat<ScrollTabHolder> cachedFragments = new SparseArrayCompat<ScrollTabHolder>();
    private ScrollTabHolder scrollListener;

    private ProfileVideoFragment videoFragment;
    private ProfileFavFragment favFragment;

    @Override
    public Fragment getItem(int position) {
        return getFragment(position);
    }

    public ScrollTabHolderFragment getFragment(int position) {
        // The array must have a slot for every position up to getCount() - 1; a null slot means a
        // new fragment is created for positions 0 and 1.
        ScrollTabHolderFragment fragment = fragments[position];
        if (position == 0) {
            if (fragment == null) {
                fragment = videoFragment = ProfileVideoFragment.newInstance();
            } else {
                // The cast assumes slot 0 holds a ProfileVideoFragment; any other type throws
                // ClassCastException.
                videoFragment = (ProfileVideoFragment) fragment;
            }
        }
        if (position == 1) {
            if (fragment == null) {
                fragment = favFragment = ProfileFavFragment.newInstance();
            } else {
                favFragment =  (ProfileFavFragment) fragment;
            }
        }
        // Keyed by position, so a later call for the same position replaces the earlier entry.
        cachedFragments.put(position, fragment);
        if (scrollListener != null) {
            fragment.setScrollListener(scrollListener);
        }
        return fragment;
    }

    @Override
    public int getCount() {
        return PageAdapterTab.values().length;
    }

    @Override
    public CharSequence getPageTitle(int position) {
        PageAdapterTab fragment = PageAdapterTab.fromTabIndex(position);
        // An unknown position falls back to an empty title: position 2 gives fromTabIndex null,
        // then titleId 0, then "".
        int titleId = (fragment != null ? fragment.resId : 0);
        return (titleId != 0) ? context.getText(titleId) : "";
    }

    protected SlidingPagerAdapter(FragmentManager fm) {
        super(fm);
    }
}
