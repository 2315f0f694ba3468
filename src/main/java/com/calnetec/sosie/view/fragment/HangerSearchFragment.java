/*
 * Shows the user's hung products in a list that fills page by page from the server, and switches
 * to server-side search results whenever the search box holds text. Two background tasks feed one
 * adapter: ProductListTask fills productObjects and pages with page and isEnd, while
 * ProductSearchTask fills productObjectsSearch and pages with pageSearch and isEndSearch. The
 * shared isLoading flag keeps scrolling from starting a second request while one is running. Each
 * page that arrives is also written to the local product database and to user preferences, and a
 * broadcast naming a product id removes that row from whatever is shown.
 */
package com.calnetec.sosie.view.fragment;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.AppCompatImageView;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.TextView;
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

public class HangerSearchFragment extends BaseFragment {

    private SwipeRefreshLayout swipeRefreshLayout;
    private EditText etSearch;
    private AVLoadingIndicatorView pbLoading;
    private RecyclerView rvProduct;
    private AppCompatImageView ivClearText;

    private View mRootView;

    private ServerApi mConnection;
    private UserPreferences mSharedPreferences;
    private ProductDatabase mSQLiteHelper;
    private HangerProductAdapter productHangerAdapter;
    /**
     * Rows of the unfiltered list gathered so far. reloadData and the remove broadcast replace
     * this field with a new list rather than clearing it.
     */
    private List<ProductReaction> productObjects;
    /**
     * Rows of the current search gathered so far. It is emptied for each new text and when a
     * search reply fails to parse.
     */
    private List<ProductReaction> productObjectsSearch;
    /**
     * Set in each task's onPreExecute and cleared in onPostExecute or cancelTask. getData and the
     * scroll listener start nothing while it is true, so list and search requests share this one
     * guard.
     */
    private boolean isLoading = false;
    /**
     * Becomes true when a page returns fewer than 20 rows, or when the server reports a
     * non-success status after page 0. Scroll paging of the list then stops until reloadData.
     */
    private boolean isEnd = false;
    /**
     * Zero-based index of the next list page to request. It is incremented only after a reply with
     * success status.
     */
    private int page = 0;

    /**
     * Text of the last search that returned items. It starts empty.
     */
    private String lastTextSearch = "";
    private boolean isEndSearch = false;
    private int pageSearch = 0;

    private ProductListTask mGetDataTask;
    private ProductSearchTask mSearchDataTask;

    /**
     * Cancels the task and clears isLoading so a new request can start at once. Before the first
     * request of a kind the task field is still null, and the catch absorbs the exception from
     * calling cancel on it.
     */
    private void cancelTask(AsyncTask task) {
        try {
            task.cancel(true);
            isLoading = false;
        } catch (Exception ignored) {

        }
    }

    /**
     * THREAD_POOL_EXECUTOR runs the task alongside other AsyncTasks instead of queueing it behind
     * them on the default serial executor.
     */
    private void getData() {
        if (!isLoading) {
            mGetDataTask = new ProductListTask();
            mGetDataTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
        }
    }

    /**
     * Non-empty text cancels both kinds of request so that only the newest text's reply arrives,
     * then asks for search page pageSearch. Empty text drops the search state and shows the list
     * rows again.
     */
    private void getDataSearch(String text) {
        if (!text.isEmpty()) {
            cancelTask(mGetDataTask);
            cancelTask(mSearchDataTask);
            mSearchDataTask = new ProductSearchTask(text);
            mSearchDataTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
        } else {
            productObjectsSearch = new ArrayList<>();
            pageSearch = 0;
            productHangerAdapter.clear();
            isEndSearch = false;
            cancelTask(mSearchDataTask);
            if (productObjects.size() > 0) {
                // Re-adds the rows kept in productObjects, so clearing the search does not refetch
                // pages that are already loaded. When none are kept, page 0 is fetched instead.
                productHangerAdapter.addItem(productObjects);
            } else {
                getData();
            }
        }
    }


    public static HangerSearchFragment newInstance() {
        return new HangerSearchFragment();
    }

    @Override
    void findViewId() {
        swipeRefreshLayout = (SwipeRefreshLayout) mRootView.findViewById(R.id.swipeRefreshLayout);
        rvProduct = (RecyclerView) mRootView.findViewById(R.id.rvProduct);
        pbLoading = (AVLoadingIndicatorView) mRootView.findViewById(R.id.pbLoading);
        etSearch = (EditText) mRootView.findViewById(R.id.etSearch);
        ivClearText = (AppCompatImageView) mRootView.findViewById(R.id.ivClearText);

    }

    @Override
    void listener() {
        rvProduct.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                // Only a downward scroll fetches more. With search text present this requests the
                // next search page, once at a time, until the search ends.
                if (dy > 0) {
                    String text = etSearch.getText().toString();
                    if (text != null && !text.isEmpty()) {
                        if (!isEndSearch && !isLoading) {
                            getDataSearch(text);
                        }
                    } else if (!isEnd) {
                        getData();
                    }
                }
            }
        });
        // Pull-to-refresh reloads the unfiltered list from page 0.
        swipeRefreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                reloadData();
            }
        });
        ivClearText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Setting empty text fires afterTextChanged, and that brings the unfiltered list
                // back.
                etSearch.setText("");
                ivClearText.setVisibility(View.INVISIBLE);
                AppUtils.hiddenKeyboard(getActivity());
            }
        });
        etSearch.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView textView, int actionID, KeyEvent event) {
                // Search, Done or Enter only hide the keyboard and consume the event, because the
                // search already runs as the text changes. The && pair binds before the ||, so
                // Enter counts only on key down.
                if (actionID == EditorInfo.IME_ACTION_SEARCH ||
                        actionID == EditorInfo.IME_ACTION_DONE ||
                        event.getAction() == KeyEvent.ACTION_DOWN &&
                                event.getKeyCode() == KeyEvent.KEYCODE_ENTER) {
                    AppUtils.hiddenKeyboard(getActivity());
                    return true;
                }
                return false;
            }
        });
        etSearch.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                String text = s.toString();
                if (text != null && !text.isEmpty()) {
                    ivClearText.setVisibility(View.VISIBLE);
                } else {
                    ivClearText.setVisibility(View.INVISIBLE);
                }
                // Runs on every edit. reloadDataSearch clears the rows and starts at search page 0,
                // and getDataSearch cancels any earlier request first.
                reloadDataSearch(text);
            }
        });
    }

    @Override
    public void loadData() {
        mConnection = ServerApi.getInstanceMyConnection(mContext);
        mSQLiteHelper = ProductDatabase.getInstanceSQLiteHelper(mContext);

        rvProduct.setLayoutManager(new LinearLayoutManager(mContext));
        rvProduct.setItemAnimator(new CustomItemAnimator());
        rvProduct.setItemViewCacheSize(20);
        rvProduct.setDrawingCacheEnabled(true);
        rvProduct.setDrawingCacheQuality(View.DRAWING_CACHE_QUALITY_HIGH);

        productObjects = new ArrayList<>();
        productObjectsSearch = new ArrayList<>();

        mSharedPreferences = UserPreferences.getInstanceSharedPreferences(mContext);

        // The adapter starts from productObjects. Later changes reach it only through clear,
        // addItem and removeItem.
        productHangerAdapter = new HangerProductAdapter(productObjects);
        // Multiple mode in the swipe library lets more than one row stay swiped open at a time.
        productHangerAdapter.setMode(Attributes.Mode.Multiple);
        rvProduct.setAdapter(productHangerAdapter);

        // Requests list page 0 as soon as the views are set up.
        reloadData();
    }

    @Override
    void loadDataWhenInternetOnRepeat() {

    }

    @Override
    void loadDataWhenInternetOn() {
        // When connectivity returns, asks for the next list page, unless a request is already
        // loading.
        getData();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        View view = inflater.inflate(R.layout.fragment_hanger_search, container, false);
        mContext = view.getContext();
        mRootView = view;

        // Registered here and unregistered in onDestroyView, so removals are heard only while this
        // view exists.
        mContext.registerReceiver(broadCastRemoveProduct, new IntentFilter("BROADCAST_REMOVE_PRODUCT_HANG"));

        super.onCreateView(inflater, container, savedInstanceState);
        return view;
    }

    private BroadcastReceiver broadCastRemoveProduct = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            // If the extra is absent the id is -1, and then a row is removed only if a product has
            // id -1.
            int productId = intent.getIntExtra("EXTRA_ID", -1);
            // productObjects is rebound to a copy of the adapter's list, so the index found
            // matches adapter positions whether list or search rows are shown, and later pages
            // reach the adapter once.
            productObjects = new ArrayList<>(productHangerAdapter.getDataSet());
            if (productObjects.size() > 0) {
                //find position to remove
                int index = -1;
                for (ProductReaction product : productObjects) {
                    if (product.getProductObject().getId() == productId) {
                        index = productObjects.indexOf(product);
                        break;
                    }
                }
                if (index >= 0) {
                    // findViewHolderForAdapterPosition returns null for a row that is not laid
                    // out. The adapter is given both the holder and the position.
                    productHangerAdapter.removeItem((RecyclerView.ViewHolder) rvProduct.findViewHolderForAdapterPosition(index), index);
                    productObjects.remove(index);
                }
            }
        }
    };

    /**
     * Resets paging so the next request asks for page 0. A list request still running is
     * cancelled, so its page never reaches the emptied list.
     */
    public void reloadData() {
        cancelTask(mGetDataTask);
        productObjects = new ArrayList<>();
        page = 0;
        productHangerAdapter.clear();
        isEnd = false;
        getData();
    }

    public void reloadDataSearch(String text) {
        productObjectsSearch = new ArrayList<>();
        pageSearch = 0;
        productHangerAdapter.clear();
        isEndSearch = false;
        getDataSearch(text);
    }

    /**
     * Loads list page number page. The loading spinner shows from onPreExecute until the reply is
     * handled or the task is cancelled.
     */
    class ProductListTask extends AsyncTask<Void, Void, ApiResponse> {

        public ProductListTask() {

        }

        @Override
        protected void onPreExecute() {
            pbLoading.show();
            isLoading = true;
        }

        @Override
        protected ApiResponse doInBackground(Void... params) {
            // Runs off the main thread. page is read at this point, after reloadData may have
            // reset it to 0.
            return mConnection.getProductFromHang(page, 2, 2);
        }

        @Override
        protected void onPostExecute(ApiResponse response) {
            // A transport failure shows the error text and leaves page unchanged, so the next
            // scroll asks for the same page again.
            if (response.isResponseState()) {
                postData(response);
            } else {
                Toast.makeText(mContext, response.getError(), Toast.LENGTH_LONG).show();
            }
            isLoading = false;
            pbLoading.hide();
            swipeRefreshLayout.setRefreshing(false);
            super.onPostExecute(response);
        }

        @Override
        protected void onCancelled() {
            // A cancelled list request skips onPostExecute, so its spinner and swipe indicator
            // are hidden here.
            pbLoading.hide();
            swipeRefreshLayout.setRefreshing(false);
        }

        /**
         * When status is success, the productList rows are added to productObjects and the adapter
         * and also cached. page then advances even if the list came back empty, and an empty list
         * does not set isEnd.
         */
        private void postData(ApiResponse response) {
            try {
                String responseData = response.getResponseData();
                JSONObject jsonObject = new JSONObject(responseData);
                if (jsonObject.getString("status").equals("success")) {
                    JSONObject jsonData = jsonObject.getJSONObject("data");
                    JSONArray jsonArray = jsonData.getJSONArray("productList");
                    if (jsonArray.length() > 0) {
                        List<ProductReaction> productQR = new ArrayList<>();

                        for (int i = 0; i < jsonArray.length(); i++) {
                            JSONObject object = jsonArray.getJSONObject(i);
                            // Product reads its own fields from the item. isLike and isLove are
                            // read here with getInt, which throws JSONException if either is
                            // missing, and then no row of this page is added.
                            Product productTmp = new Product(object);
                            int isLike = object.getInt("isLike");
                            int isLove = object.getInt("isLove");
                            productQR.add(new ProductReaction(productTmp, isLike, isLove));
                        }
                        if (productQR.size() > 0) {
                            productObjects.addAll(productQR);
                            productHangerAdapter.addItem(productQR);

                            mSQLiteHelper.insertOrReplaceMultiProduct(productQR);
                            mSharedPreferences.addProductListData(productQR);
                        }
                        // Example: 20 rows on page 0 move page to 1 and keep paging open. A
                        // following reply of 7 rows moves page to 2 and sets isEnd.
                        if (productQR.size() < 20) {
                            isEnd = true;
                        }
                    }
                    page++;
                } else {
                    // A non-success status after the first page is taken to mean no more pages. On
                    // page 0 it shows the first server message instead.
                    if (page > 0) {//get all
                        isEnd = true;
                    } else {
                        JSONArray jsonArrayError = jsonObject.getJSONArray("messageList");
                        Toast.makeText(mContext, jsonArrayError.getString(0), Toast.LENGTH_SHORT).show();
                    }
                }
                isLoadFirst = false;

            } catch (JSONException e) {
                // Malformed JSON shows a generic toast and leaves page and isEnd unchanged.
                AppUtils.toastExceptionJson(mContext);
            }
        }

    }

    /**
     * Loads one page of results for nameSearch at index pageSearch. Unlike the list task, it does
     * not show the loading spinner.
     */
    class ProductSearchTask extends AsyncTask<Void, Void, ApiResponse> {

        private String nameSearch;

        public ProductSearchTask(String nameSearch) {
            this.nameSearch = nameSearch;
        }

        @Override
        protected void onPreExecute() {
            isLoading = true;
        }

        @Override
        protected ApiResponse doInBackground(Void... params) {
            // pageSearch is read when the task runs. reloadDataSearch resets it to 0 before the
            // first page of a new text.
            return mConnection.searchProductFromHang(pageSearch, nameSearch);
        }

        @Override
        protected void onPostExecute(ApiResponse response) {
            if (response.isResponseState()) {
                postData(response);
            } else {
                Toast.makeText(mContext, response.getError(), Toast.LENGTH_LONG).show();
            }
            isLoading = false;
            swipeRefreshLayout.setRefreshing(false);
            super.onPostExecute(response);
        }

        /**
         * Parses the reply the same way as the list task but writes the search fields instead. A
         * parse failure empties the shown rows rather than showing a toast.
         */
        private void postData(ApiResponse response) {
            String responseData = response.getResponseData();
            try {
                JSONObject jsonObject = new JSONObject(responseData);
                if (jsonObject.getString("status").equals("success")) {
                    JSONObject jsonData = jsonObject.getJSONObject("data");
                    JSONArray jsonArray = jsonData.getJSONArray("productList");
                    if (jsonArray.length() > 0) {
                        List<ProductReaction> productQR = new ArrayList<>();

                        for (int i = 0; i < jsonArray.length(); i++) {
                            JSONObject object = jsonArray.getJSONObject(i);
                            Product productTmp = new Product(object);
                            int isLike = object.getInt("isLike");
                            int isLove = object.getInt("isLove");
                            productQR.add(new ProductReaction(productTmp, isLike, isLove));
                        }
                        if (productQR.size() > 0) {
                            productObjectsSearch.addAll(productQR);
                            // reloadDataSearch has cleared the rows before each new text, so later
                            // pages of this text append. lastTextSearch is empty only until the
                            // first search returns items.
                            if (lastTextSearch.isEmpty()) {
                                productHangerAdapter.clear();
                            }
                            lastTextSearch = nameSearch;
                            productHangerAdapter.addItem(productQR);

                            mSQLiteHelper.insertOrReplaceMultiProduct(productQR);
                            mSharedPreferences.addProductListData(productQR);
                        }
                        // Example: 12 results on page 0 set isEndSearch and move pageSearch to 1,
                        // so further scrolling asks for nothing more for this text.
                        if (productQR.size() < 20) {
                            isEndSearch = true;
                        }
                    }
                    pageSearch++;
                } else {
                    // A non-success status after the first search page ends the search paging. On
                    // page 0 the first server message is shown instead.
                    if (pageSearch > 0) {//get all
                        isEndSearch = true;
                    } else {
                        JSONArray jsonArrayError = jsonObject.getJSONArray("messageList");
                        Toast.makeText(mContext, jsonArrayError.getString(0), Toast.LENGTH_SHORT).show();
                    }
                }
            } catch (JSONException e) {
                // Malformed JSON drops every search row and empties the visible list.
                productObjectsSearch = new ArrayList<>();
                productHangerAdapter.clear();
            }
        }

    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }

    @Override
    public void onDestroyView() {
        try {
            // Unregistering a receiver that is not registered throws IllegalArgumentException, and
            // the catch ignores it.
            mContext.unregisterReceiver(broadCastRemoveProduct);
        } catch (Exception e) {
        }
        super.onDestroyView();
    }
}
