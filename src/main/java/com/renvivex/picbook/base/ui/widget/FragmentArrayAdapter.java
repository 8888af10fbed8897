package com.renvivex.picbook.base.ui.widget;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.g;
import androidx.fragment.app.k;

public class FragmentArrayAdapter extends k {

    private Fragment[] fragments;

    public FragmentArrayAdapter(g fm, Fragment[] fragments) {
        super(fm);
        this.fragments = fragments;
    }

    @Override
    public Fragment a(int position) {
        // A null array behaves as empty. A position outside 0..length-1 throws
        // ArrayIndexOutOfBoundsException.
        if (fragments == null) {
            return null;
        }

        return fragments[position];
    }

    @Override
    public int b() {
        if (fragments == null) {
            return 0;
        }
        return fragments.length;
    }
}
