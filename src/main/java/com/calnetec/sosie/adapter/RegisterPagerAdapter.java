/*
 * Supplies a pager of maxPage registration pages. getItem returns a new RegisterFragment0 for
 * every position, in each case of the switch, so all pages start as the same kind of fragment.
 */
package com.calnetec.sosie.adapter;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentStatePagerAdapter;

import com.calnetec.sosie.view.fragment.RegisterFragment0;

public class RegisterPagerAdapter extends FragmentStatePagerAdapter {
    private int maxPage;

    public RegisterPagerAdapter(FragmentManager fm, int maxPage) {
        super(fm);
        this.maxPage = maxPage;
    }

    public int getCount() {
        return this.maxPage;
    }

    public Fragment getItem(int position) {
        RegisterFragment0 fragment;
        // Positions 1, 2 and the default all take the same branch, so with maxPage 3 the pager
        // holds three separate RegisterFragment0 instances.
        switch (position) {
            case 1:
                fragment = RegisterFragment0.newInstance();
                break;
            case 2:
                fragment = RegisterFragment0.newInstance();
                break;
            default:
                fragment = RegisterFragment0.newInstance();
                break;
        }
        return fragment;
    }
}
