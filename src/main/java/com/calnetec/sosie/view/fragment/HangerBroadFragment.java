/*
 * Shows a vertical list inside a pull-to-refresh layout and wires it up through the BaseFragment
 * hooks. onCreateView inflates the layout and sets mContext and mRootView before delegating,
 * because findViewId, loadData and listener all read them. loadData configures the RecyclerView,
 * and a pull to refresh runs that configuration again through reloadData.
 */
package com.calnetec.sosie.view.fragment;

import android.os.Bundle;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.calnetec.sosie.R;
import com.calnetec.sosie.util.animator.CustomItemAnimator;
import com.wang.avi.AVLoadingIndicatorView;

public class HangerBroadFragment extends BaseFragment{
    private View mRootView;
    private AVLoadingIndicatorView pbLoading;
    private RecyclerView rvProduct;
    private SwipeRefreshLayout swipeRefreshLayout;

    private void getData() {
    }

    public static HangerBroadFragment newInstance() {
        return new HangerBroadFragment();
    }
    @Override
    void findViewId() {
        // mRootView must already hold the inflated layout; findViewById returns null for an id it
        // lacks, and listener and loadData would then fail on these fields.
        swipeRefreshLayout = (SwipeRefreshLayout) mRootView.findViewById(R.id.swipeRefreshLayout);
        rvProduct = (RecyclerView) mRootView.findViewById(R.id.rvProduct);
        pbLoading = (AVLoadingIndicatorView) mRootView.findViewById(R.id.pbLoading);
    }

    @Override
    void listener() {

        swipeRefreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                reloadData();
            }
        });

        swipeRefreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                reloadData();
            }
        });
        rvProduct.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
            }
        });
    }

    @Override
    public void loadData() {


        // The third argument reverses the layout, so item 0 sits at the bottom and the list grows
        // upward.
        LinearLayoutManager linearLayoutManager = new LinearLayoutManager(mContext, LinearLayoutManager.VERTICAL, true);
        rvProduct.setLayoutManager(linearLayoutManager);
        rvProduct.setItemAnimator(new CustomItemAnimator());
        // Keeps up to 20 off-screen item views bound, so scrolling back to them does not rebind.
        rvProduct.setItemViewCacheSize(20);
        rvProduct.setDrawingCacheEnabled(true);
        rvProduct.setDrawingCacheQuality(View.DRAWING_CACHE_QUALITY_HIGH);
    }

    @Override
    void loadDataWhenInternetOn() {
        getData();
    }

    @Override
    void loadDataWhenInternetOnRepeat() {
        
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.fragment_hanger_all, container, false);
        mContext = rootView.getContext();
        mRootView = rootView;
        // Runs the base setup hooks and registers the connectivity receiver; its return value is
        // ignored and rootView is returned instead.
        super.onCreateView(inflater, container, savedInstanceState);
        return rootView;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }

    /**
     * This only reapplies the list setup from loadData and fetches nothing, then stops the refresh
     * indicator.
     */
    public void reloadData() {
        loadData();
        swipeRefreshLayout.setRefreshing(false);
    }
}
