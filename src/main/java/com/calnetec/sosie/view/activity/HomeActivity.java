/*
 * Shows the product catalogue and leads from it to the hanger, chat, sign-out and product-detail
 * screens. loadData sets up preferences, a ServerApi and an adapter over productObjects, then
 * starts ProductLoadTask, which fetches products on a pool thread and hands them to the adapter on
 * the main thread. A broadcast that carries a row position opens that product's detail and records
 * the position. onResume then redraws that row and the new-hang marker when the user comes back.
 * findViewId must run before listener and loadData, because both use the views it finds.
 */
package com.calnetec.sosie.view.activity;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.TextView;
import android.widget.Toast;

import com.calnetec.sosie.R;
import com.calnetec.sosie.adapter.ProductAdapter;
import com.calnetec.sosie.model.ApiResponse;
import com.calnetec.sosie.model.Product;
import com.calnetec.sosie.util.AppUtils;
import com.calnetec.sosie.util.DebouncedClickListener;
import com.calnetec.sosie.util.ProductDatabase;
import com.calnetec.sosie.util.ServerApi;
import com.calnetec.sosie.util.UserPreferences;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class HomeActivity extends BaseActivity {

    private UserPreferences mSharedPreferences;
    private ServerApi mConnection;

    /**
     * The list the adapter was built over. The select-product receiver checks positions against
     * its size and reads products from it.
     */
    private List<Product> productObjects;
    private ProductAdapter productAdapter;
    /**
     * The row whose detail was opened last; its "new" label is redrawn on return.
     */
    private int selectPosition = -1;

    private RecyclerView rvProduct;
    private ImageButton btHangers;
    private TextView tvNewHang;
    private ImageButton btChat;
    private Button btSignOut;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        setContentView(R.layout.activity_home);
        // Registered here and removed in onDestroy.
        registerReceiver(broadCastSelectProduct, new IntentFilter("BROADCAST_SELECT_PRODUCT"));
        super.onCreate(savedInstanceState);
    }

    @Override
    void findViewId() {
        rvProduct = (RecyclerView) findViewById(R.id.rvProduct);
        btHangers = (ImageButton) findViewById(R.id.btHangers);
        tvNewHang = (TextView) findViewById(R.id.tvNewHang);
        btChat = (ImageButton) findViewById(R.id.btChat);
        btSignOut = (Button) findViewById(R.id.btSignOut);
    }

    @Override
    void listener() {
        btHangers.setOnClickListener(new DebouncedClickListener() {
            @Override
            public void onSingleClick(View v) {
                startActivity(new Intent(HomeActivity.this, HangersActivity.class));
            }
        });

        btChat.setOnClickListener(new DebouncedClickListener() {
            @Override
            public void onSingleClick(View v) {
                startActivity(new Intent(HomeActivity.this, ChatActivity.class));
            }
        });

        btSignOut.setOnClickListener(new DebouncedClickListener() {
            @Override
            public void onSingleClick(View v) {
                // Sign-out clears the stored user first, then the local product database, and only
                // then returns to the main screen.
                mSharedPreferences.signOut();
                ProductDatabase.getInstanceSQLiteHelper(HomeActivity.this).clearData();
                startMainActivity();
            }
        });
    }

    @Override
    void loadData() {
        mSharedPreferences = UserPreferences.getInstanceSharedPreferences(this);
        // A separate ServerApi rather than the shared instance; both read the same server URL and
        // the same cookie token.
        mConnection = new ServerApi(this);

        productObjects = new ArrayList<>();
        productAdapter = new ProductAdapter(productObjects);
        rvProduct.setLayoutManager(new LinearLayoutManager(this));
        rvProduct.setAdapter(productAdapter);

        // THREAD_POOL_EXECUTOR lets this task run alongside other AsyncTasks instead of queuing
        // behind them on the default serial executor.
        new ProductLoadTask().executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
    }

    @Override
    protected void onResume() {
        super.onResume();
        // INVISIBLE, not GONE, so the marker keeps its layout space while hidden.
        tvNewHang.setVisibility(mSharedPreferences.isNewHang() ? View.VISIBLE : View.INVISIBLE);
        // selectPosition stays -1 until a broadcast opens a detail, so the first resume skips the
        // row reload.
        if (selectPosition >= 0) {
            productAdapter.reloadStateItem(selectPosition);
        }
    }

    @Override
    protected void onDestroy() {
        try {
            // Any exception from unregisterReceiver is swallowed, so super.onDestroy still runs.
            unregisterReceiver(broadCastSelectProduct);
        } catch (Exception e) {

        }
        super.onDestroy();
    }

    private BroadcastReceiver broadCastSelectProduct = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            // The -1 default means an intent without the extra fails the range check. A position
            // of 5 with 3 loaded products is also ignored.
            int position = intent.getIntExtra("EXTRA_POSITION", -1);
            if (position < 0 || position >= productObjects.size())
                return;

            selectPosition = position;
            Intent detail = new Intent(HomeActivity.this, DetailProductActivity.class);
            // The product travels to the detail screen as the JSON text from getDataJson, under
            // the same EXTRA_OBJECT key the detail tests use.
            detail.putExtra("EXTRA_OBJECT", productObjects.get(position).getDataJson());
            startActivity(detail);
        }
    };

    class ProductLoadTask extends AsyncTask<Void, Void, ApiResponse> {

        @Override
        protected void onPreExecute() {
            // The loading dialog is dismissed in onPostExecute after every outcome, whether
            // success, server message, bad JSON or no connection.
            showDialogLoading();
        }

        @Override
        protected ApiResponse doInBackground(Void... voids) {
            return mConnection.getProduct();
        }

        @Override
        protected void onPostExecute(ApiResponse apiResponse) {
            // A false state shows getError as a long toast. A true state is parsed as JSON with a
            // status field.
            if (apiResponse.isResponseState()) {
                try {
                    JSONObject result = new JSONObject(apiResponse.getResponseData());
                    // A status of "success" reads data.productList; any other status shows only
                    // the first entry of messageList. A missing key throws JSONException, which is
                    // shown as a JSON-error toast.
                    if (result.getString("status").equals("success")) {
                        JSONArray productList = result.getJSONObject("data").getJSONArray("productList");
                        List<Product> products = new ArrayList<>();
                        for (int i = 0; i < productList.length(); i++) {
                            products.add(new Product(productList.getJSONObject(i)));
                        }
                        // Products are added in one call after the whole array parses, so a
                        // JSONException partway through leaves the adapter unchanged.
                        productAdapter.addItem(products);
                    } else {
                        JSONArray jMessage = result.getJSONArray("messageList");
                        Toast.makeText(HomeActivity.this, jMessage.getString(0), Toast.LENGTH_SHORT).show();
                    }
                } catch (JSONException e) {
                    AppUtils.toastExceptionJson(HomeActivity.this);
                }
            } else
                Toast.makeText(HomeActivity.this, apiResponse.getError(), Toast.LENGTH_LONG).show();

            dismissDialogLoading();
            super.onPostExecute(apiResponse);
        }
    }
}
