/*
 * Gives the hanger fragments a shared setup order and a connectivity hook. When a subclass calls
 * super.onCreateView, findViewId, loadData and listener run in that order, then a receiver for
 * connectivity changes is registered on mContext. When the device comes online and isLoadData is
 * true, the first event calls loadDataWhenInternetOn and later events call
 * loadDataWhenInternetOnRepeat. onDestroy unregisters that receiver.
 */
package com.calnetec.sosie.view.fragment;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.ConnectivityManager;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.calnetec.sosie.util.AppUtils;

public abstract class BaseFragment extends Fragment {
    public Context mContext;
    public Boolean isLoadData=false;
    /**
     * Cleared here after the first online reload; HangerLikeFragment and HangerLoveFragment also
     * clear it after parsing a response, so later online events take the repeat path.
     */
    public Boolean isLoadFirst=true;
    private BroadcastReceiver mBatInfoReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();

            if (action.equals(ConnectivityManager.CONNECTIVITY_ACTION)) {
                if (AppUtils.isOnline(context)) {
                    if(isLoadData) {
                        if (isLoadFirst) {
                            loadDataWhenInternetOn();
                            isLoadFirst = false;
                        } else {
                            loadDataWhenInternetOnRepeat();
                        }
                    }
                }
            }
        }
    };

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        findViewId();
        loadData();
        listener();
        IntentFilter intf = new IntentFilter();
        intf.addAction(ConnectivityManager.CONNECTIVITY_ACTION);
        // mContext must already be set when this runs, so subclasses assign it before calling
        // super; their findViewId likewise needs their inflated root view.
        mContext.registerReceiver(mBatInfoReceiver, intf);
        // The base Fragment returns no view here; subclasses ignore this value and return the view
        // they inflated.
        return super.onCreateView(inflater,container,savedInstanceState);
    }

    abstract void findViewId();
    abstract void listener();
    abstract void loadData();
    abstract void loadDataWhenInternetOn();
    abstract void loadDataWhenInternetOnRepeat();

    @Override
    public void onDestroy() {
        if (mContext != null) {
            try {
                // The catch swallows the error Android raises when the receiver was never
                // registered, for example if no view was ever created.
                mContext.unregisterReceiver(mBatInfoReceiver);
            } catch (Exception ugh) {
            }
        }
        super.onDestroy();
    }
}
