/*
 * Shows four pages in a pager that the user switches by tapping four tab icons, and tints the tab
 * of the selected page black and the other three grey. On load it clears the stored new-hang value
 * and builds the pager. It then counts love and like items from the database against check times
 * kept in user preferences, and shows each positive count as a badge. Opening the love or like
 * page hides that page's badge only on screen; the stored check times are not changed here, so the
 * next load shows the same counts again.
 */
package com.calnetec.sosie.view.activity;

import android.graphics.Color;
import android.os.Bundle;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;

import com.calnetec.sosie.R;
import com.calnetec.sosie.adapter.HangerPagerAdapter;
import com.calnetec.sosie.util.NonSwipeableViewPager;
import com.calnetec.sosie.util.ProductDatabase;
import com.calnetec.sosie.util.UserPreferences;
import com.calnetec.sosie.util.AppUtils;

public class HangersActivity extends BaseActivity {

    /**
     * Page count for the adapter and the offscreen limit; the tab handlers and selectPosition use
     * indices 0 to 3, so a new page needs a new tab and a new case there as well.
     */
    private static final int MAX_PAGE = 4;
    /**
     * Tints applied through setColorFilter: black marks the current tab, and the grey marks the
     * other three.
     */
    private final int COLOR_SELECTED = Color.parseColor("#000000");
    private final int COLOR_UNSELECTED = Color.parseColor("#c7c8ca");

    private UserPreferences mSharedPreferences;
    private ProductDatabase mSQLiteHelper;

    private ImageView ivTabSearch;
    private ImageView ivTabLove;
    private ImageView ivTabLike;
    private ImageView ivTabAll;

    private TextView tvNewLove;
    private TextView tvNewLike;
    private ImageButton btBack;

    private NonSwipeableViewPager viewPager;
    private HangerPagerAdapter mPaperAdapter;

    @Override
    void findViewId() {
        viewPager = (NonSwipeableViewPager) findViewById(R.id.viewPager);
        btBack = (ImageButton) findViewById(R.id.btBack);
        ivTabSearch = (ImageView) findViewById(R.id.ivTabSearch);
        ivTabLove = (ImageView) findViewById(R.id.ivTabLove);
        ivTabLike = (ImageView) findViewById(R.id.ivTabLike);
        ivTabAll = (ImageView) findViewById(R.id.ivTabAll);
        tvNewLove = (TextView) findViewById(R.id.tvNewLove);
        tvNewLike = (TextView) findViewById(R.id.tvNewLike);
    }

    @Override
    void listener() {

        ivTabSearch.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Tab order maps to pages: search 0, love 1, like 2, all 3.
                viewPager.setCurrentItem(0);
            }
        });
        ivTabLove.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                viewPager.setCurrentItem(1);
            }
        });
        ivTabLike.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                viewPager.setCurrentItem(2);
            }
        });
        ivTabAll.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                viewPager.setCurrentItem(3);
            }
        });
        btBack.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                finish();
            }
        });

        // Tints and badges change only through this callback, so before the first page change the
        // tab icons keep whatever look the layout gives them.
        viewPager.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
            }

            @Override
            public void onPageSelected(int position) {
                // Only the badge of the page just opened is hidden; pages 0 and 3 have no badge.
                if (position == 1) {
                    tvNewLove.setVisibility(View.INVISIBLE);
                } else if (position == 2) {
                    tvNewLike.setVisibility(View.INVISIBLE);
                }
                selectPosition(position);
            }

            @Override
            public void onPageScrollStateChanged(int state) {
            }
        });

    }

    @Override
    void loadData() {

        mSharedPreferences = UserPreferences.getInstanceSharedPreferences(this);
        mSQLiteHelper = ProductDatabase.getInstanceSQLiteHelper(this);

        // Clears the stored new-hang value every time this screen loads.
        mSharedPreferences.setNewHang("");

        mPaperAdapter = new HangerPagerAdapter(getSupportFragmentManager(), MAX_PAGE);
        viewPager.setAdapter(mPaperAdapter);
        // An offscreen limit equal to the page count keeps every page within range of any other,
        // so no page is dropped as the user moves between tabs.
        viewPager.setOffscreenPageLimit(MAX_PAGE);

        // Each count comes from the database, using the matching check time read from preferences
        // as its argument.
        int countLove = mSQLiteHelper.getCountLove(mSharedPreferences.getTimeCheckLove());
        int countLike = mSQLiteHelper.getCountLike(mSharedPreferences.getTimeCheckLike());

        if (countLove > 0) {
            tvNewLove.setVisibility(View.VISIBLE);
            // A positive count shows the badge with the number as formatted by AppUtils; zero or
            // less hides it.
            tvNewLove.setText(AppUtils.convertNumberNotification(countLove));
        } else tvNewLove.setVisibility(View.INVISIBLE);

        if (countLike > 0) {
            tvNewLike.setVisibility(View.VISIBLE);
            tvNewLike.setText(AppUtils.convertNumberNotification(countLike));
        } else tvNewLike.setVisibility(View.INVISIBLE);
    }

    /**
     * Tints exactly one tab as selected; a position outside 0 to 3 matches no case and leaves all
     * tints as they were.
     */
    private void selectPosition(int position) {
        switch (position) {
            case 0:
                ivTabSearch.setColorFilter(COLOR_SELECTED);
                ivTabLove.setColorFilter(COLOR_UNSELECTED);
                ivTabLike.setColorFilter(COLOR_UNSELECTED);
                ivTabAll.setColorFilter(COLOR_UNSELECTED);
                break;
            case 1:
                ivTabSearch.setColorFilter(COLOR_UNSELECTED);
                ivTabLove.setColorFilter(COLOR_SELECTED);
                ivTabLike.setColorFilter(COLOR_UNSELECTED);
                ivTabAll.setColorFilter(COLOR_UNSELECTED);
                break;
            case 2:
                ivTabSearch.setColorFilter(COLOR_UNSELECTED);
                ivTabLove.setColorFilter(COLOR_UNSELECTED);
                ivTabLike.setColorFilter(COLOR_SELECTED);
                ivTabAll.setColorFilter(COLOR_UNSELECTED);
                break;
            case 3:
                ivTabSearch.setColorFilter(COLOR_UNSELECTED);
                ivTabLove.setColorFilter(COLOR_UNSELECTED);
                ivTabLike.setColorFilter(COLOR_UNSELECTED);
                ivTabAll.setColorFilter(COLOR_SELECTED);
                break;
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // The action bar is hidden and the layout is set before super.onCreate, so the views
        // already exist if the base class looks them up during its own onCreate.
        getSupportActionBar().hide();
        setContentView(R.layout.activity_hangers);
        super.onCreate(savedInstanceState);
    }
}
