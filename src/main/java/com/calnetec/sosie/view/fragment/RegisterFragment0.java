/*
 * Inflates the first registration layout and binds nothing to it. Every BaseFragment hook here is
 * left empty.
 */
package com.calnetec.sosie.view.fragment;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.calnetec.sosie.R;

public class RegisterFragment0 extends BaseFragment {

    public static RegisterFragment0 newInstance() {
        return new RegisterFragment0();
    }

    @Override
    void loadDataWhenInternetOnRepeat() {

    }

    @Override
    void loadDataWhenInternetOn() {

    }

    @Override
    void findViewId() {

    }

    @Override
    void listener() {

    }

    @Override
    void loadData() {

    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        View view = inflater.inflate(R.layout.fragment_register0, container, false);
        // Only the context is stored before the base class runs. No root view is kept, since
        // findViewId looks nothing up.
        mContext = view.getContext();

        super.onCreateView(inflater, container, savedInstanceState);
        return view;
    }
}
