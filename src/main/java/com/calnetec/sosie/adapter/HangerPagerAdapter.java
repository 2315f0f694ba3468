/*
 * Supplies the fragments for a pager of maxPage pages. Positions 0, 1 and 2 map to the search,
 * love and like fragments, and any other position gives a broad fragment. Each call builds a new
 * instance, since FragmentStatePagerAdapter may ask for a page again after dropping its state.
 */
package com.calnetec.sosie.adapter;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentStatePagerAdapter;

import com.calnetec.sosie.view.fragment.BaseFragment;
import com.calnetec.sosie.view.fragment.HangerBroadFragment;
import com.calnetec.sosie.view.fragment.HangerLikeFragment;
import com.calnetec.sosie.view.fragment.HangerLoveFragment;
import com.calnetec.sosie.view.fragment.HangerSearchFragment;

public class HangerPagerAdapter extends FragmentStatePagerAdapter {
    private int maxPage;

    public HangerPagerAdapter(FragmentManager fm, int maxPage) {
        super(fm);
        this.maxPage = maxPage;
    }

    public int getCount() {
        return this.maxPage;
    }

    public Fragment getItem(int position) {
        BaseFragment fragment;
        // For example, with maxPage 5, positions 3 and 4 both get their own HangerBroadFragment.
        switch (position) {
            case 0:
                fragment = HangerSearchFragment.newInstance();
                break;
            case 1:
                fragment = HangerLoveFragment.newInstance();
                break;
            case 2:
                fragment = HangerLikeFragment.newInstance();
                break;
            default:
                fragment = HangerBroadFragment.newInstance();
                break;
        }
        return fragment;
    }
}
