/*
 * Lists the user's loved products page by page, with pull-to-refresh, scroll-triggered paging and
 * removal by broadcast. loadData builds the adapter and calls reloadData, which resets paging and
 * starts a LoveProductTask. Each task fetches the current page in the background, and postData
 * parses it, appends it to productObjects and the adapter, and saves it to the database and
 * preferences. The isLoading, isEnd and page fields are shared by the scroll listener, reloadData
 * and the task: they allow one request at a time and stop paging after the last page.
 */
package com.calnetec.sosie.view.fragment;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Toast;

import com.daimajia.swipe.util.Attributes;
import com.calnetec.sosie.R;
import com.calnetec.sosie.adapter.HangerProductAdapter;
import com.calnetec.sosie.model.ApiResponse;
import com.calnetec.sosie.model.Product;
import com.calnetec.sosie.model.ProductReaction;
import com.calnetec.sosie.util.AppUtils;
import com.calnetec.sosie.util.ProductDatabase;
import com.calnetec.sosie.util.ServerApi;
import com.calnetec.sosie.util.UserPreferences;
import com.calnetec.sosie.util.animator.CustomItemAnimator;
import com.wang.avi.AVLoadingIndicatorView;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class HangerLoveFragment extends BaseFragment {
    private View mRootView;
    private ProductDatabase mSQLiteHelper;
    private UserPreferences mSharedPreferences;
    /**
     * Mirror of the shown items; the remove receiver rebuilds it from the adapter, and postData
     * appends each new page to it.
     */
    private List<ProductReaction> productObjects;
    private HangerProductAdapter productHangerAdapter;
    private AVLoadingIndicatorView pbLoading;
    private RecyclerView rvProduct;
    private ServerApi mConnection;
    /**
     * True from onPreExecute until onPostExecute or reloadData, which blocks a second request.
     */
    private boolean isLoading = false;
    private SwipeRefreshLayout swipeRefreshLayout;
    /**
     * Set when a page comes back short, or when the server stops reporting success after page 0;
     * scroll paging stays off until reloadData.
     */
    private boolean isEnd = false;
    /**
     * Zero-based index of the next page to request, advanced only after a success status is
     * parsed.
     */
    private int page = 0;
    private LoveProductTask mGetDataTask;
    /**
     * A missing EXTRA_ID reads as -1. productObjects is re-pointed at a copy of the adapter's data
     * set, so later pages reach the adapter once. Only the first item with a matching id is removed,
     * and no match leaves the list unchanged.
     */
    private BroadcastReceiver broadCastRemoveProduct = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            int idProduct = intent.getIntExtra("EXTRA_ID",-1);
            productObjects=new ArrayList<>(productHangerAdapter.getDataSet());
            if (productObjects.size() > 0) {
                int index=-1;
                for(ProductReaction product: productObjects){
                    if(product.getProductObject().getId()==idProduct){
                        index=productObjects.indexOf(product);
                        break;
                    }
                }
                if(index>=0) {
                    // findViewHolderForAdapterPosition returns null for a row that is not laid
                    // out, and that null is passed on to removeItem.
                    productHangerAdapter.removeItem((RecyclerView.ViewHolder) rvProduct.findViewHolderForAdapterPosition(index), index);
                    productObjects.remove(index);
                }
            }
        }
    };
    private void getData() {
        // isLoading is set in onPreExecute and cleared in onPostExecute, or by reloadData when it
        // cancels the request, so at most one page request runs at a time.
        if (!isLoading) {
            mGetDataTask = new LoveProductTask();
            mGetDataTask.execute();
        }
    }

    public static HangerLoveFragment newInstance() {
        return new HangerLoveFragment();
    }

    @Override
    void findViewId() {
        swipeRefreshLayout = (SwipeRefreshLayout) mRootView.findViewById(R.id.swipeRefreshLayout);
        rvProduct = (RecyclerView) mRootView.findViewById(R.id.rvProduct);
        pbLoading = (AVLoadingIndicatorView) mRootView.findViewById(R.id.pbLoading);
    }

    @Override
    void listener() {
        rvProduct.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                if (dy > 0) //check for scroll down
                {
                    // Unlike HangerLikeFragment there is no size check, so each downward scroll
                    // asks for a page until isEnd is set, even while the list is empty.
                    if (!isEnd) {
                        getData();
                    }
                }
            }
        });
        swipeRefreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                reloadData();
            }
        });
    }

    @Override
    public void loadData() {
        // Both helpers are obtained from mContext, which onCreateView sets before this hook runs.
        mConnection = ServerApi.getInstanceMyConnection(mContext);
        mSQLiteHelper = ProductDatabase.getInstanceSQLiteHelper(mContext);

        rvProduct.setLayoutManager(new LinearLayoutManager(mContext));
        rvProduct.setItemAnimator(new CustomItemAnimator());
        rvProduct.setItemViewCacheSize(20);
        rvProduct.setDrawingCacheEnabled(true);
        rvProduct.setDrawingCacheQuality(View.DRAWING_CACHE_QUALITY_HIGH);
        productObjects = new ArrayList<>();
        mSharedPreferences=UserPreferences.getInstanceSharedPreferences(mContext);
        // The adapter is built once here; reloadData below empties it rather than replacing it.
        productHangerAdapter = new HangerProductAdapter(productObjects);
        productHangerAdapter.setMode(Attributes.Mode.Multiple);
        rvProduct.setAdapter(productHangerAdapter);
        // Requests the first page as soon as the view is set up, without waiting for a
        // connectivity event.
        reloadData();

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
        View rootView = inflater.inflate(R.layout.fragment_hanger_love, container, false);
        mContext = rootView.getContext();
        mRootView = rootView;
        // Registered for each new view and unregistered in onDestroyView, so a recreated view gets
        // one fresh registration.
        mContext.registerReceiver(broadCastRemoveProduct, new IntentFilter("BROADCAST_REMOVE_PRODUCT_HANG"));
        super.onCreateView(inflater, container, savedInstanceState);
        return rootView;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }

    @Override
    public void onDestroyView() {
        try {
            mContext.unregisterReceiver(broadCastRemoveProduct);
        } catch (Exception ugh) { }
        super.onDestroyView();
    }

    @Override
    public void setMenuVisibility(boolean menuVisible) {
        if(menuVisible){
            // mSharedPreferences is assigned in loadData, so this relies on the view being created
            // before the fragment is shown.
            mSharedPreferences.setTimeCheckLove(System.currentTimeMillis());
        }
        super.setMenuVisibility(menuVisible);
    }

    /**
     * Resets paging to page 0 and the end flag, and empties the adapter. A request still in flight
     * is cancelled, so its page never reaches the emptied list.
     */
    public void reloadData() {
        if (mGetDataTask != null) {
            mGetDataTask.cancel(true);
        }
        // A cancelled AsyncTask skips onPostExecute, so the flag is cleared here; otherwise
        // getData below would do nothing.
        isLoading = false;
        isEnd = false;
        productObjects = new ArrayList<>();
        page = 0;
        productHangerAdapter.clear();
        getData();
    }

    class LoveProductTask extends AsyncTask<Void, Void, ApiResponse> {

        public LoveProductTask() {
        }


        private void postData(ApiResponse mApiResponse) {

            String dataResponse = mApiResponse.getResponseData();
            try {
                JSONObject js = new JSONObject(dataResponse);
                // Any other status goes to the else branch; a missing status key throws
                // JSONException and ends in the catch.
                if (js.getString("status").equals("success")) {
                    JSONArray productArrayObjects = js.getJSONObject("data").getJSONArray("productList");

                    if (productArrayObjects.length() > 0) {
                        List<ProductReaction> productTemp=new ArrayList<>();
                        for (int i = 0; i < productArrayObjects.length(); i++) {
                            JSONObject productJSON = productArrayObjects.getJSONObject(i);
                            Product productObject = new Product(productJSON);
                            int isLike=productJSON.getInt("isLike");
                            int isLove=productJSON.getInt("isLove");
                            ProductReaction productReaction=new ProductReaction(productObject,isLike,isLove);
                            productTemp.add(productReaction);
                        }
                        if (productTemp.size() > 0) {
                            productObjects.addAll(productTemp);
                            productHangerAdapter.addItem(productTemp);
                            // The same page is also written to the database and to the preferences
                            // store.
                            mSQLiteHelper.insertOrReplaceMultiProduct(productTemp);
                            mSharedPreferences.addProductListData(productTemp);
                        }
                        // A page shorter than 20 items is taken as the last: 32 loves arrive as 20
                        // and 12, and the second page sets isEnd. An empty productList skips this
                        // block, so isEnd stays unchanged while page still advances.
                        if (productTemp.size() < 20) {
                            isEnd = true;
                        }
                    }
                    page++;
                } else {
                    // After page 0 a failure status just ends paging quietly; on page 0 the first
                    // server message is shown instead.
                    if (page > 0) {
                        isEnd = true;
                    } else {
                        JSONArray arrayMessage = js.getJSONArray("messageList");
                        Toast.makeText(mContext, arrayMessage.getString(0), Toast.LENGTH_SHORT).show();
                    }
                }
                // Once a response is parsed, BaseFragment's connectivity receiver takes the repeat
                // path rather than calling getData again.
                isLoadFirst=false;
            } catch (JSONException e) {
                // page is not advanced here, so the next scroll retries the same page.
                AppUtils.toastExceptionJson(mContext);
            }
        }

        @Override
        protected ApiResponse doInBackground(Void... params) {
            // Runs off the UI thread and reads page at that moment; the last two arguments are 2
            // and 1, the reverse of HangerLikeFragment's call.
            return mConnection.getProductFromHang(page, 2, 1);
        }

        @Override
        protected void onPostExecute(ApiResponse mApiResponse) {
            // A failed request shows its error text and also leaves page unchanged.
            if (mApiResponse.isResponseState()) {
                postData(mApiResponse);
            } else {
                String messageError = mApiResponse.getError();
                Toast.makeText(mContext, messageError, Toast.LENGTH_LONG).show();
            }
            // These run on both branches, so the spinner and refresh indicator stop and paging can
            // resume.
            isLoading = false;
            pbLoading.hide();
            swipeRefreshLayout.setRefreshing(false);
            super.onPostExecute(mApiResponse);
        }

        @Override
        protected void onPreExecute() {
            // Runs on the UI thread before doInBackground, so isLoading is already true if getData
            // is called again.
            pbLoading.show();
            isLoading = true;
        }
    }
}
