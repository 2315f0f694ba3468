/*
 * Product detail screen. loadData parses the product from the JSON extra EXTRA_OBJECT, gets the
 * server, preferences and local database helpers, and sizes the picture area and selfie grid from
 * the screen. It then calls fillData for the texts, the picture pager and the page dots. The share
 * and hanger icons open one options panel, tracked by currentSelectPosition and isShare. In hang
 * mode the two options start AddProductTask, which sends a like or love and, on success, stores
 * the product locally so the hanger refuses it afterwards; the selfie icon picks an image whose
 * Uri is appended to the grid.
 */
package com.calnetec.sosie.view.activity;

import android.content.Intent;
import android.graphics.Color;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.AppCompatImageView;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.Html;
import android.util.DisplayMetrics;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;
import android.widget.Toast;

import com.calnetec.sosie.R;
import com.calnetec.sosie.adapter.ProductPicPagerAdapter;
import com.calnetec.sosie.adapter.SelfieAdapter;
import com.calnetec.sosie.model.ApiResponse;
import com.calnetec.sosie.model.Product;
import com.calnetec.sosie.model.ProductPicture;
import com.calnetec.sosie.util.AppUtils;
import com.calnetec.sosie.util.DebouncedClickListener;
import com.calnetec.sosie.util.FontHelper;
import com.calnetec.sosie.util.PickImageHelper;
import com.calnetec.sosie.util.ProductDatabase;
import com.calnetec.sosie.util.ScalePageTransformer;
import com.calnetec.sosie.util.ServerApi;
import com.calnetec.sosie.util.UserPreferences;
import com.wang.avi.AVLoadingIndicatorView;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class DetailProductActivity extends BaseActivity {

    /**
     * Request code passed to startActivityForResult and matched in onActivityResult.
     */
    public static final int RQ_SELECT_IMAGE = 21;

    private int activeDotColor;

    private ImageButton btBack;

    private TextView[] dots;

    private LinearLayout dotsLayout;

    private int inactiveDotColor;

    /**
     * True from onPreExecute until onPostExecute of AddProductTask. While it is set,
     * addProduct2Hang starts no new task.
     */
    private boolean isLoadingAdd2Hang;

    private AppCompatImageView ivHanger;

    private ImageView ivOptions1;

    private ImageView ivOptions2;

    private AppCompatImageView ivSelfie;

    private AppCompatImageView ivShare;

    private List<Uri> listSelfie;

    private LinearLayout llContent;

    private ServerApi mConnection;

    private ProductDatabase mSQLiteHelper;

    private UserPreferences mSharedPreferences;

    private ViewPager mViewPager;

    /**
     * Screen height less 200dp, used as the height of the picture area and of each selfie item.
     */
    private int newHeight;

    private AVLoadingIndicatorView pbOption1Load;

    private AVLoadingIndicatorView pbOption2Load;

    private Product productObject;

    private RelativeLayout rlImageProduct;

    private RelativeLayout rlOptions;

    private RecyclerView rvSelfie;

    private ScrollView scContent;

    private Uri selectedImageUri;

    private SelfieAdapter selfieAdapter;

    private TextView tvCode;

    private TextView tvDescription;

    private TextView tvHangSomewhere;

    private TextView tvPrice;

    private TextView tvTitle;

    private boolean isLoading = false;

    /**
     * Number of product pictures, and so of dots; it bounds the loop in setDotPageSelected.
     */
    private int numberOfSlides = 0;

    private int screenWidth = 0;

    /**
     * Length limit passed to AppUtils.getShortDescription; it is computed in loadData.
     */
    private int maxCharacter = 0;

    /**
     * flag true sends a like (first option) and false a love (second option). A tap while a task
     * is running is ignored.
     */
    private void addProduct2Hang(boolean flag) {
        if (!isLoadingAdd2Hang) {
            new AddProductTask(productObject.getId(), flag).execute();
        }
    }

    private void fillData() {
        tvTitle.setText(productObject.getName());
        FontHelper.setFontTitleUserName(tvTitle, this);

        List<ProductPicture> productPictures = productObject.getProductPicList();
        // A product without pictures has a null list; it gets an empty pager and no dots.
        if (productPictures == null) {
            productPictures = new ArrayList<>();
        }
        // Records this product's id in the stored preferences each time the screen is filled.
        mSharedPreferences.addProductListData(productObject.getId());
        numberOfSlides = productPictures.size();
        setViewPagerDots(numberOfSlides);
        // Starts with no selfies, so setSizeSelfie sets the grid height to zero.
        this.listSelfie = new ArrayList<>();
        selfieAdapter.clear();
        setSizeSelfie();
        this.tvCode.setText("#REF" + productObject.getCode());
        this.tvPrice.setText(productObject.getPrice());
        final String description = productObject.getDescription();
        // The literal string "null" is treated like a missing description. A click toggles the
        // text: text containing ▶ is taken as the shortened form and replaced with the full one,
        // and any other text goes back to the shortened form.
        if (description != null && !description.isEmpty() && !description.equals("null")) {
            this.tvDescription.setText(AppUtils.getShortDescription(description, maxCharacter));
            this.tvDescription.setOnClickListener(new View.OnClickListener() {
                public void onClick(View view) {
                    if (tvDescription.getText().toString().contains("▶")) {
                        tvDescription.setText(AppUtils.getFullDescription(description));
                    } else {
                        tvDescription.setText(AppUtils.getShortDescription(description, maxCharacter));
                    }
                }
            });
        }
        mViewPager.setAdapter(new ProductPicPagerAdapter(getSupportFragmentManager(), productPictures));
        mViewPager.setCurrentItem(0);
        // With no pictures the dots array is empty, so selecting dot 0 would go out of bounds.
        if (numberOfSlides > 0) {
            setDotPageSelected(0);
        }
        mViewPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            public void onPageScrollStateChanged(int state) {
            }

            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
            }

            public void onPageSelected(int position) {
                setDotPageSelected(position);
            }
        });
    }

    /**
     * Dims every dot, then lights the one at pos. pos must be below numberOfSlides, which holds
     * for pager positions.
     */
    private void setDotPageSelected(int pos) {
        for (int i = 0; i < numberOfSlides; i++) {
            dots[i].setTextColor(inactiveDotColor);
        }
        dots[pos].setTextColor(activeDotColor);
    }

    private void setSizeSelfie() {
        // Height grows by one newHeight per selfie: 3 selfies with newHeight 1400 give 4200
        // pixels. Must run after listSelfie is assigned.
        ViewGroup.LayoutParams layoutParams = rvSelfie.getLayoutParams();
        layoutParams.height = (listSelfie.size() * newHeight);
        rvSelfie.setLayoutParams(layoutParams);
    }

    /**
     * The first dot, if any, is marked active right away.
     */
    private void setViewPagerDots(int numbers) {
        // Old dots are removed first so that a repeat call does not add to them.
        dotsLayout.removeAllViews();
        this.dots = new TextView[numbers];
        for (int i = 0; i < numbers; i++) {
            this.dots[i] = new TextView(this);
            this.dots[i].setText(Html.fromHtml("&#8226;"));
            this.dots[i].setTextSize(30);
            this.dots[i].setTextColor(this.inactiveDotColor);
            this.dotsLayout.addView(this.dots[i]);
        }
        if (numbers > 0) {
            this.dots[0].setTextColor(this.activeDotColor);
        }
    }

    private void startIntentChangeAvatar() {
        // The chosen image comes back through onActivityResult under RQ_SELECT_IMAGE.
        startActivityForResult(PickImageHelper.getPickImageIntent(this), RQ_SELECT_IMAGE);
    }

    private void updateNewProductHang(Product product) {
        // Called after the server accepts a hang; records the product id in preferences.
        mSharedPreferences.addNewHang(product.getId());
    }

    /**
     * -1 with no panel open, 0 while the share options are open, 1 while the hang options are
     * open.
     */
    private int currentSelectPosition = -1;

    void findViewId() {
        this.scContent = (ScrollView) findViewById(R.id.scContent);
        this.rvSelfie = (RecyclerView) findViewById(R.id.rvSelfie);
        this.mViewPager = (ViewPager) findViewById(R.id.viewPager);
        this.ivShare = (AppCompatImageView) findViewById(R.id.ivShare);
        this.ivHanger = (AppCompatImageView) findViewById(R.id.ivHanger);
        this.ivSelfie = (AppCompatImageView) findViewById(R.id.ivSelfie);
        ivOptions1 = (ImageView) findViewById(R.id.ivOptions1);
        ivOptions2 = (ImageView) findViewById(R.id.ivOptions2);
        tvCode = (TextView) findViewById(R.id.tvCode);
        tvDescription = (TextView) findViewById(R.id.tvDescription);
        tvPrice = (TextView) findViewById(R.id.tvPrice);
        rlOptions = (RelativeLayout) findViewById(R.id.rlOptions);
        tvHangSomewhere = (TextView) findViewById(R.id.tvHangSomewhere);
        dotsLayout = (LinearLayout) findViewById(R.id.viewPagerCountDots);
        pbOption1Load = (AVLoadingIndicatorView) findViewById(R.id.pbOption1Load);
        pbOption2Load = (AVLoadingIndicatorView) findViewById(R.id.pbOption2Load);
        rlImageProduct = (RelativeLayout) findViewById(R.id.rlImageProduct);
        btBack = (ImageButton) findViewById(R.id.btBack);
        tvTitle = (TextView) findViewById(R.id.tvTitle);
    }

    /**
     * True while the share options are shown; the option buttons then do nothing.
     */
    private boolean isShare = false;

    void listener() {

        ivShare.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // A second tap on share closes the panel. Otherwise the panel switches to share
                // icons, hides the hang hint and moves the highlight from the hanger to share.
                if (currentSelectPosition == 0) {
                    isShare = false;
                    ivShare.setBackgroundColor(Color.TRANSPARENT);
                    rlOptions.setVisibility(View.INVISIBLE);
                    currentSelectPosition = -1;
                } else {
                    rlOptions.setVisibility(View.VISIBLE);
                    tvHangSomewhere.setVisibility(View.INVISIBLE);
                    isShare = true;
                    ivOptions1.setImageResource(R.drawable.ic_chat);
                    ivOptions2.setImageResource(R.drawable.ic_forward);
                    ivHanger.setBackgroundColor(Color.TRANSPARENT);
                    ivShare.setBackgroundResource(R.drawable.bg_selected);
                    currentSelectPosition = 0;
                }
            }
        });

        ivHanger.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // A product already in the local database was hung before, so the panel is not
                // opened and a toast is shown instead. Otherwise a second tap closes the panel,
                // and a first tap switches it to the like and love icons with the hang hint.
                if (mSQLiteHelper.getProductWithID(productObject.getId()) == null) {
                    if (currentSelectPosition == 1) {
                        ivHanger.setBackgroundColor(Color.TRANSPARENT);
                        rlOptions.setVisibility(View.INVISIBLE);
                        tvHangSomewhere.setVisibility(View.INVISIBLE);
                        currentSelectPosition = -1;
                    } else {
                        isShare = false;
                        rlOptions.setVisibility(View.VISIBLE);
                        tvHangSomewhere.setVisibility(View.VISIBLE);
                        ivOptions1.setImageResource(R.drawable.ic_like);
                        ivOptions2.setImageResource(R.drawable.ic_love);
                        ivShare.setBackgroundColor(Color.TRANSPARENT);
                        ivHanger.setBackgroundResource(R.drawable.bg_selected);
                        currentSelectPosition = 1;
                    }
                } else {
                    Toast.makeText(DetailProductActivity.this, R.string.err_hang_exist, Toast.LENGTH_SHORT).show();
                }
            }
        });

        ivSelfie.setOnClickListener(new DebouncedClickListener() {
            @Override
            public void onSingleClick(View v) {
                startIntentChangeAvatar();
            }
        });
        // The options act only in hang mode: the first sends a like, the second a love.
        ivOptions1.setOnClickListener(new DebouncedClickListener() {
            @Override
            public void onSingleClick(View v) {
                if (!isShare) {
                    addProduct2Hang(true);
                }
            }
        });
        ivOptions2.setOnClickListener(new DebouncedClickListener() {
            @Override
            public void onSingleClick(View v) {
                if (!isShare) {
                    addProduct2Hang(false);
                }
            }
        });
        btBack.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                finish();
            }
        });
    }

    void loadData() {
        // The extra holds the product as a JSON string; a JSONException is swallowed and leaves
        // productObject null.
        String intentStringProduct = getIntent().getStringExtra("EXTRA_OBJECT");
        try {
            this.productObject = new Product(new org.json.JSONObject(intentStringProduct));
        } catch (JSONException e) {
        }
        this.mConnection = ServerApi.getInstanceMyConnection(this);
        this.mSharedPreferences = UserPreferences.getInstanceSharedPreferences(this);
        this.mSQLiteHelper = ProductDatabase.getInstanceSQLiteHelper(this);
        DisplayMetrics displayMetrics = new DisplayMetrics();
        getWindowManager().getDefaultDisplay().getMetrics(displayMetrics);
        this.screenWidth = displayMetrics.widthPixels;
        // Roughly four lines of 16dp-wide characters. If 16dp is 48px on a 1080px-wide screen,
        // 1080 / 48 is 22 by integer division, so the limit is 88.
        this.maxCharacter = (this.screenWidth / AppUtils.convertDpToPixel(16.0f, this)) * 4;
        this.newHeight = displayMetrics.heightPixels - AppUtils.convertDpToPixel(200.0f, this);
        this.activeDotColor = -1;
        this.inactiveDotColor = Color.parseColor("#aaffffff");
        // Two-column grid with nested scrolling off, so it moves with the outer ScrollView; its
        // height is set by setSizeSelfie.
        GridLayoutManager gridLayoutManager = new GridLayoutManager(this, 2);
        this.rvSelfie.setLayoutManager(gridLayoutManager);
        this.rvSelfie.setNestedScrollingEnabled(false);
        this.listSelfie = new ArrayList();
        this.selfieAdapter = new SelfieAdapter(this.listSelfie, this.newHeight);
        this.rvSelfie.setAdapter(this.selfieAdapter);
        this.mViewPager.setPageTransformer(true, new ScalePageTransformer());
        // The picture area gets the same height as each selfie item.
        ViewGroup.LayoutParams layoutParams = this.rlImageProduct.getLayoutParams();
        layoutParams.height = this.newHeight;
        setSizeSelfie();
        this.rlImageProduct.setLayoutParams(layoutParams);
        // Runs last, once the views, helpers, sizes and selfie adapter are ready.
        fillData();
    }

    /**
     * Only RQ_SELECT_IMAGE with RESULT_OK adds a selfie; any exception while reading
     * the result is dropped and nothing is added.
     */
    protected void onActivityResult(int requestCode, int resultCode, Intent intent) {
        super.onActivityResult(requestCode, resultCode, intent);
        switch (requestCode) {
            case RQ_SELECT_IMAGE:
                if (resultCode == RESULT_OK) {
                    try {
                        File tempFile = PickImageHelper.getTempFile(this);
                        // The result counts as a camera shot when no data comes back, or when the
                        // data Uri's text contains the temp file path. The image is then read from
                        // that temp file; otherwise the returned Uri is used.
                        boolean isCamera = intent == null || intent.getData() == null || intent.getData().toString().contains(tempFile.toString());
                        if (isCamera) {
                            this.selectedImageUri = Uri.fromFile(tempFile);
                        } else {
                            this.selectedImageUri = intent.getData();
                        }
                        if (listSelfie.size() > 0) {
                        }
                        // The Uri goes into both the activity's list, which drives the height, and
                        // the adapter, which shows it.
                        listSelfie.add(selectedImageUri);
                        selfieAdapter.addItem(selectedImageUri);
                        setSizeSelfie();
                        return;
                    } catch (Exception ex) {
                    }
                } else {
                    return;
                }
            default:
                return;
        }
    }

    protected void onCreate(Bundle savedInstanceState) {
        getSupportActionBar().hide();
        // The layout is set before super.onCreate so that BaseActivity's font pass and findViewId
        // can see it.
        setContentView(R.layout.activity_detail_product);
        super.onCreate(savedInstanceState);
    }

    /**
     * Sends one like or love for the product to the server. The constructor and onPreExecute run
     * on the main thread when execute() is called, so the busy flags are set before any second
     * tap. onPostExecute restores the option icons whatever the result.
     */
    class AddProductTask extends AsyncTask<Void, Void, ApiResponse> {

        private int likeValue;

        private int loveValue;

        private int productId;

        public AddProductTask(int productId, boolean flag) {
            // Both values start at 2 and the chosen one becomes 1: flag true gives like 1 and love
            // 2, false gives like 2 and love 1. The tapped icon is swapped for its spinner.
            likeValue = 2;
            loveValue = 2;
            this.productId = productId;
            if (flag) {
                ivOptions1.setVisibility(View.INVISIBLE);
                pbOption1Load.show();
                likeValue = 1;
            } else {
                ivOptions2.setVisibility(View.INVISIBLE);
                pbOption2Load.show();
                loveValue = 1;
            }
        }

        /**
         * "success" closes the panel, clears the hanger highlight and saves the product with these
         * values, so later hanger taps show the already-hung toast. "signinRequire" opens
         * MainActivity and finishes this screen, and any other status shows the first entry of
         * messageList. Malformed JSON shows a generic toast.
         */
        private void postData(ApiResponse apiResponse) {
            String responseData = apiResponse.getResponseData();
            try {
                JSONObject jSONObject = new JSONObject(responseData);
                String string = jSONObject.getString("status");
                if (string.equals("success")) {
                    rlOptions.setVisibility(LinearLayout.INVISIBLE);
                    ivHanger.setBackgroundColor(Color.TRANSPARENT);
                    mSQLiteHelper.insertOrReplaceProduct(productObject, likeValue, loveValue);
                    updateNewProductHang(productObject);
                } else if (string.equals("signinRequire")) {
                    startMainActivity();
                } else {
                    Toast.makeText(DetailProductActivity.this, jSONObject.getJSONArray("messageList").getString(0), Toast.LENGTH_SHORT).show();
                }
            } catch (JSONException e) {
                AppUtils.toastExceptionJson(DetailProductActivity.this);
            }
        }

        protected ApiResponse doInBackground(Void... voids) {
            return mConnection.addProduct2Hang(productId, likeValue, loveValue);
        }

        @Override
        protected void onPostExecute(ApiResponse apiResponse) {
            pbOption1Load.hide();
            pbOption2Load.hide();
            ivOptions1.setVisibility(View.VISIBLE);
            ivOptions2.setVisibility(View.VISIBLE);
            // A failed request shows its error; only a completed one is parsed.
            if (apiResponse.isResponseState()) {
                postData(apiResponse);
            } else {
                Toast.makeText(DetailProductActivity.this, apiResponse.getError(), Toast.LENGTH_LONG).show();
            }
            // The flags are cleared last, so addProduct2Hang ignores taps until the response has
            // been handled.
            isLoading = false;
            isLoadingAdd2Hang = false;
            super.onPostExecute(apiResponse);
        }

        protected void onPreExecute() {
            isLoading = true;
            isLoadingAdd2Hang = true;
        }
    }
}
