/*
 * Builds one image page for each ProductPicture in the given list and passes only its URL to
 * ProductPicFragment. The list is kept by reference, so the page count is always its current size.
 */
package com.calnetec.sosie.adapter;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentStatePagerAdapter;

import com.calnetec.sosie.model.ProductPicture;
import com.calnetec.sosie.view.fragment.ProductPicFragment;

import java.util.List;

public class ProductPicPagerAdapter extends FragmentStatePagerAdapter {
    private List<ProductPicture> productPicObject;

    public ProductPicPagerAdapter(FragmentManager fm, List<ProductPicture> image) {
        super(fm);
        this.productPicObject = image;
    }

    public Fragment getItem(int position) {
        // The position must lie between 0 and size minus 1, and a new fragment is made for each
        // call.
        return ProductPicFragment.newInstance(this.productPicObject.get(position).getUrl());
    }

    public int getCount() {
        return this.productPicObject.size();
    }
}
