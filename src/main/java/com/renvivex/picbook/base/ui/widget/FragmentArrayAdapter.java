/*
 * Supplies a fixed array of fragments to a ViewPager through FragmentPagerAdapter; position i
 * returns fragments[i], and a null array counts as zero pages.
 */
package com.renvivex.picbook.base.ui.widget;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentPagerAdapter;

public class FragmentArrayAdapter extends FragmentPagerAdapter {

    private Fragment[] fragments;

    public FragmentArrayAdapter(FragmentManager fm, Fragment[] fragments) {
        super(fm);
        this.fragments = fragments;
    }

    @Override
    public Fragment getItem(int position) {
        if (fragments == null) {
            return null;
        }

        // The pager asks only for positions below getCount(), which keeps the index inside the
        // array.
        return fragments[position];
    }

    @Override
    public int getCount() {
        if (fragments == null) {
            return 0;
        }
        return fragments.length;
    }
}
