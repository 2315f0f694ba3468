/*
 * Drives HangersActivity under Robolectric and checks its tabs: tab tint and new-item badges, the
 * search tab's text filter, paging on scroll, pull-to-refresh, and swipe-to-delete that must reach
 * every tab. Data is seeded in one of two ways, either by hanging products through ServerApi or by
 * writing rows straight into the local database. Each test signs in, seeds its data, then calls
 * open, which stores the activity that view and list search, so open must come before those
 * helpers. Lists fill asynchronously, so the tests wait on an exact adapter count through
 * waitForCount before they read rows with productId.
 */
package com.calnetec.sosie;

import android.graphics.Color;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffColorFilter;
import android.os.SystemClock;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.calnetec.sosie.adapter.HangerProductAdapter;
import com.calnetec.sosie.model.Product;
import com.calnetec.sosie.util.ServerApi;
import com.calnetec.sosie.view.activity.HangersActivity;
import com.calnetec.sosie.view.fragment.HangerBroadFragment;
import com.calnetec.sosie.view.fragment.HangerLikeFragment;
import com.calnetec.sosie.view.fragment.HangerLoveFragment;
import com.calnetec.sosie.view.fragment.HangerSearchFragment;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.util.ReflectionHelpers;

import java.util.HashSet;
import java.util.Set;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

public class HangersActivityTest extends AppTestBase {

    /**
     * Set only by open; view and list read its fragments, so it is null until open runs.
     */
    private HangersActivity activity;

    /**
     * In these tests a product hung with 2, 1 lands in the love tab and one hung with 1, 2 in the
     * like tab. The search tab shows both kinds.
     */
    private void hang(int id, int like, int love) {
        new ServerApi(RuntimeEnvironment.getApplication()).addProduct2Hang(id, like, love);
    }

    /**
     * setup runs create, start and resume, so the tab fragments and their views exist before any
     * lookup.
     */
    private HangersActivity open() {
        activity = Robolectric.buildActivity(HangersActivity.class).setup().get();
        return activity;
    }

    /**
     * Returns the view from the first attached fragment of the given tab class. If no such
     * fragment is attached it fails with the class name rather than returning null.
     */
    private <T extends View> T view(Class<? extends Fragment> tab, int id) {
        for (Fragment fragment : activity.getSupportFragmentManager().getFragments()) {
            if (tab.isInstance(fragment)) {
                return fragment.getView().findViewById(id);
            }
        }
        throw new AssertionError(tab.getName());
    }

    /**
     * Every tab keeps its list under the same id, so the tab class alone decides which list comes
     * back.
     */
    private RecyclerView list(Class<? extends Fragment> tab) {
        return view(tab, R.id.rvProduct);
    }

    /**
     * Pulls the list down as the user does: the indicator shows and the tab's listener runs.
     */
    private static SwipeRefreshLayout refresh(RecyclerView list) {
        // The cast only works while the list is the direct child of its SwipeRefreshLayout.
        SwipeRefreshLayout refresh = (SwipeRefreshLayout) list.getParent();
        // setRefreshing(true) only shows the indicator and does not call the listener. The
        // listener is therefore read from the private mListener field and invoked by hand. The
        // layout is returned so callers can see whether the tab turned the indicator off again.
        refresh.setRefreshing(true);
        ReflectionHelpers.<SwipeRefreshLayout.OnRefreshListener>getField(refresh, "mListener").onRefresh();
        return refresh;
    }

    /**
     * Reads the id from the adapter's data set, not from a bound row, so it also works for
     * positions that are off screen.
     */
    private static int productId(RecyclerView list, int position) {
        return ((HangerProductAdapter) list.getAdapter()).getDataSet().get(position).getProductObject().getId();
    }

    /**
     * The count must match exactly, so a list that overshoots the expected size never satisfies
     * the wait.
     */
    private void waitForCount(Class<? extends Fragment> tab, int count) throws InterruptedException {
        waitFor(() -> list(tab).getAdapter().getItemCount() == count);
    }

    /**
     * Swipes the row open, taps delete and confirms.
     */
    private static void delete(RecyclerView list, int position) {
        // The row must be bound, so the position has to be on screen; an unbound position gives a
        // null view holder.
        View row = list.findViewHolderForAdapterPosition(position).itemView;
        long now = SystemClock.uptimeMillis();
        // The three events form one drag from x 280 to x 100 over 100 ms, at a fixed height. All
        // three share the same down time, so they read as a single gesture, and that leftward
        // swipe is what reveals the row's delete button.
        row.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, 280, 20, 0));
        row.dispatchTouchEvent(MotionEvent.obtain(now, now + 50, MotionEvent.ACTION_MOVE, 150, 20, 0));
        row.dispatchTouchEvent(MotionEvent.obtain(now, now + 100, MotionEvent.ACTION_UP, 100, 20, 0));
        View delete = row.findViewById(R.id.ivDelete);
        assertEquals(View.VISIBLE, delete.getVisibility());
        click(delete);
        // The delete tap opens a confirmation dialog; the latest dialog is that one, and its
        // button finishes the delete.
        click(ShadowDialog.getLatestDialog().findViewById(R.id.btDelete));
    }

    @Test
    public void tabsTintAndBadgesCountNewLovesAndLikes() throws Exception {
        signIn("demo", "demo123");
        // Two rows are stored as 2, 1 and one as 1, 2. The love badge later reads 2, so the 2, 1
        // rows are the ones counted as loves.
        database.insertOrReplaceProduct(new Product(new JSONObject("{\"id\":1}")), 2, 1);
        database.insertOrReplaceProduct(new Product(new JSONObject("{\"id\":2}")), 2, 1);
        database.insertOrReplaceProduct(new Product(new JSONObject("{\"id\":3}")), 1, 2);
        // The like check time is set one second ahead, so the like row is not newer than it and
        // the like badge stays hidden. The love check time is still unset, so both love rows
        // count.
        preferences.setTimeCheckLike(System.currentTimeMillis() + 1000);
        // A pending new hang; opening the hangers screen consumes it.
        preferences.addNewHang(1);
        open();
        assertFalse(preferences.isNewHang());
        TextView newLove = activity.findViewById(R.id.tvNewLove);
        assertEquals(View.VISIBLE, newLove.getVisibility());
        assertEquals("2", newLove.getText().toString());
        assertEquals(View.INVISIBLE, activity.findViewById(R.id.tvNewLike).getVisibility());

        ViewPager pager = activity.findViewById(R.id.viewPager);
        click(activity.findViewById(R.id.ivTabLove));
        assertEquals(1, pager.getCurrentItem());
        assertEquals(View.INVISIBLE, newLove.getVisibility());
        // Pager pages follow tab order, with love at 1 and all at 3. A selected tab gets a black
        // SRC_ATOP filter. PorterDuffColorFilter compares by color and mode, so a fresh instance
        // can stand in for the one the activity set.
        PorterDuffColorFilter selected = new PorterDuffColorFilter(Color.BLACK, PorterDuff.Mode.SRC_ATOP);
        assertEquals(selected, ((ImageView) activity.findViewById(R.id.ivTabLove)).getColorFilter());
        assertFalse(selected.equals(((ImageView) activity.findViewById(R.id.ivTabSearch)).getColorFilter()));

        click(activity.findViewById(R.id.ivTabAll));
        assertEquals(3, pager.getCurrentItem());
        assertEquals(selected, ((ImageView) activity.findViewById(R.id.ivTabAll)).getColorFilter());
        // The all tab sets up its list and fetches nothing.
        RecyclerView all = list(HangerBroadFragment.class);
        assertTrue(((LinearLayoutManager) all.getLayoutManager()).getReverseLayout());
        assertNull(all.getAdapter());
        // refresh returns after the listener ran, so the indicator being off means this tab's
        // listener switched it off at once.
        assertFalse(refresh(all).isRefreshing());

        // Back finishes the hangers screen instead of starting another screen.
        click(activity.findViewById(R.id.btBack));
        assertTrue(activity.isFinishing());
    }

    @Test
    public void searchTabSearchesAndDeletesFromEveryTab() throws Exception {
        signIn("demo", "demo123");
        // Products 1, 2 and 9 are hung. Only product 1 uses 2, 1, so the love tab holds just that
        // one, while search holds all three.
        hang(1, 2, 1);
        hang(2, 1, 2);
        hang(9, 1, 2);
        open();
        // Search lists the newest first, so product 9 comes first and product 1, hung first, comes
        // last.
        waitForCount(HangerSearchFragment.class, 3);
        waitForCount(HangerLoveFragment.class, 1);
        RecyclerView search = list(HangerSearchFragment.class);
        assertEquals(9, productId(search, 0));
        // Loading records each shown product as viewed in preferences; the delete below clears
        // that mark for product 1.
        assertTrue(preferences.productViewed(2));

        EditText text = activity.findViewById(R.id.etSearch);
        // Setting the text runs the search without any submit. Clearing it with the icon brings
        // back all three rows.
        text.setText("red");
        waitForCount(HangerSearchFragment.class, 2);
        assertEquals(1, productId(search, 1));
        click(activity.findViewById(R.id.ivClearText));
        waitForCount(HangerSearchFragment.class, 3);

        // Position 2 is product 1. Deleting it must also empty the love tab, remove the local row
        // and its viewed mark, and leave two products on the server.
        delete(search, 2);
        waitForCount(HangerSearchFragment.class, 2);
        waitForCount(HangerLoveFragment.class, 0);
        assertFalse(ShadowDialog.getLatestDialog().isShowing());
        assertNull(database.getProductWithID(1));
        assertFalse(preferences.productViewed(1));
        // Reads the hanger back through ServerApi, which shows the delete reached the server and
        // not only the screen.
        JSONObject hanger = new JSONObject(new ServerApi(activity).getProductFromHang(0, 2, 2).getResponseData());
        assertEquals(2, hanger.getJSONObject("data").getJSONArray("productList").length());

        // Tapping a row starts the detail screen with the product as JSON in EXTRA_OBJECT; row 0
        // is product 9.
        click(search.findViewHolderForAdapterPosition(0).itemView);
        assertEquals(9, new Product(new JSONObject(org.robolectric.Shadows.shadowOf(activity)
                .getNextStartedActivity().getStringExtra("EXTRA_OBJECT"))).getId());
    }

    @Test
    public void twoDeletesInTurnEachDeleteTheTappedRow() throws Exception {
        signIn("demo", "demo123");
        // Newest first, so rows read 3, 2, 1. Two deletes at row 0 remove 3 and then 2, leaving
        // product 1 both on the list and in the database.
        for (int id = 1; id <= 3; id++) {
            hang(id, 2, 1);
        }
        open();
        waitForCount(HangerSearchFragment.class, 3);
        RecyclerView search = list(HangerSearchFragment.class);
        delete(search, 0);
        waitForCount(HangerSearchFragment.class, 2);
        delete(search, 0);
        waitForCount(HangerSearchFragment.class, 1);
        assertEquals(1, productId(search, 0));
        assertEquals(1, database.getProductWithID(1).getId());
    }

    @Test
    public void aRowForAProductWithoutPicturesOrCategoryShowsNeither() throws Exception {
        signIn("demo", "demo123");
        // Product 5 is served without pictures or category. It is hung only after two refreshes,
        // so it is bound into a row that showed another product before.
        withoutPicturesOrCategory(5);
        for (int id : new int[]{1, 2, 3, 4, 6, 7}) {
            hang(id, 2, 1);
        }
        open();
        waitForCount(HangerSearchFragment.class, 6);
        // Each refresh binds the rows again, the second one in rows that showed other products.
        RecyclerView search = list(HangerSearchFragment.class);
        refresh(search);
        waitFor(() -> search.getAdapter().getItemCount() == 6 && !search.isAnimating());
        hang(5, 2, 1);
        refresh(search);
        // Product 5 is now the newest, so it takes row 0, which had shown product 7.
        waitFor(() -> search.getAdapter().getItemCount() == 7 && productId(search, 0) == 5 && search.findViewHolderForAdapterPosition(0) != null);
        View row = search.findViewHolderForAdapterPosition(0).itemView;
        // The recycled row must drop what the earlier product left behind: the type label is
        // empty, the image is the error logo and the spinner is hidden.
        assertEquals("", ((TextView) row.findViewById(R.id.tvGarmentType)).getText().toString());
        assertEquals(activity.getDrawable(R.drawable.err_brand_logo).getConstantState(),
                ((ImageView) row.findViewById(R.id.ivProduct)).getDrawable().getConstantState());
        assertEquals(View.INVISIBLE, row.findViewById(R.id.pbLoadIcon).getVisibility());
    }

    @Test
    public void aPullOrSearchTextStopsTheListLoadAndSearchPagesOnScroll() throws Exception {
        signIn("demo", "demo123");
        // The first page holds 20 of the 30 products, newest first, so row 0 is product 30.
        for (int id = 1; id <= 30; id++) {
            hang(id, 2, 1);
        }
        open();
        waitForCount(HangerSearchFragment.class, 20);
        RecyclerView search = list(HangerSearchFragment.class);
        // A pull drops the page that is still loading and starts over.
        search.scrollBy(0, 500);
        // The scroll starts loading the next page and the pull comes straight after it. The list
        // stays at 20 with product 30 on top, so the dropped page never adds its rows.
        refresh(search);
        waitFor(() -> search.getAdapter().getItemCount() == 20 && productId(search, 0) == 30);
        // Search text set right after a pull wins over it. The search pages by 20 as well and
        // shows no loading spinner.
        refresh(search);
        ((EditText) activity.findViewById(R.id.etSearch)).setText("e");
        waitForCount(HangerSearchFragment.class, 20);
        assertEquals(View.GONE, view(HangerSearchFragment.class, R.id.pbLoading).getVisibility());
        // Scrolling the filtered list loads the search's next page and brings it to 28 rows.
        search.scrollBy(0, 500);
        waitForCount(HangerSearchFragment.class, 28);
    }

    @Test
    public void eachNewSearchShowsOnlyItsOwnRows() throws Exception {
        signIn("demo", "demo123");
        // Hung in this order, so newest first the list reads 3, 1, 9, 4, 17, 12. Quick switches
        // between cotton, empty text and red must each end at that query's own count, with no rows
        // left from an earlier search.
        for (int id : new int[]{12, 17, 4, 9, 1, 3}) {
            hang(id, 2, 1);
        }
        open();
        waitForCount(HangerSearchFragment.class, 6);
        RecyclerView search = list(HangerSearchFragment.class);
        EditText text = activity.findViewById(R.id.etSearch);
        text.setText("cotton");
        waitForCount(HangerSearchFragment.class, 2);
        text.setText("");
        waitForCount(HangerSearchFragment.class, 6);
        text.setText("red");
        waitForCount(HangerSearchFragment.class, 3);
        // Among the red matches, product 17 is third and product 3 leads the cotton matches.
        assertEquals(17, productId(search, 2));
        text.setText("cotton");
        waitForCount(HangerSearchFragment.class, 2);
        assertEquals(3, productId(search, 0));
    }

    @Test
    public void rowsShowOnceWhenAPageLoadsAfterADelete() throws Exception {
        signIn("demo", "demo123");
        // 24 products: the first page shows 20 and the next page holds the rest.
        for (int id = 1; id <= 24; id++) {
            hang(id, 2, 1);
        }
        open();
        waitForCount(HangerSearchFragment.class, 20);
        RecyclerView search = list(HangerSearchFragment.class);
        // After one delete 23 products remain. Scrolling must reach 22 rows.
        delete(search, 0);
        waitForCount(HangerSearchFragment.class, 19);
        search.scrollBy(0, 500);
        waitForCount(HangerSearchFragment.class, 22);
        Set<Integer> ids = new HashSet<>();
        for (int position = 0; position < 22; position++) {
            ids.add(productId(search, position));
        }
        // All 22 ids are distinct, so no row that shifted across the page edge shows twice.
        assertEquals(22, ids.size());
    }

    @Test
    public void aDeleteRemovesTheRowThatIsOffScreenInAnotherTab() throws Exception {
        signIn("demo", "demo123");
        // 12 products fit in one page, so both tabs hold all of them.
        for (int id = 1; id <= 12; id++) {
            hang(id, 2, 1);
        }
        open();
        waitForCount(HangerSearchFragment.class, 12);
        waitForCount(HangerLoveFragment.class, 12);
        RecyclerView search = list(HangerSearchFragment.class);
        // Scrolling search to its end binds row 11, product 1, so it can be swiped. In the love
        // tab the same row stays unbound, yet the delete must still remove it there, leaving
        // product 2 last.
        search.scrollBy(0, 2000);
        assertNull(list(HangerLoveFragment.class).findViewHolderForAdapterPosition(11));
        delete(search, 11);
        waitForCount(HangerLoveFragment.class, 11);
        assertEquals(2, productId(list(HangerLoveFragment.class), 10));
    }

    @Test
    public void loveAndLikeTabsPageRefreshAndStoreTheirCheckTime() throws Exception {
        signIn("demo", "demo123");
        // 25 products go to the love tab and product 30 to the like tab, so the love tab pages
        // while the like tab holds one row.
        for (int id = 1; id <= 25; id++) {
            hang(id, 2, 1);
        }
        hang(30, 1, 2);
        open();
        waitForCount(HangerLoveFragment.class, 20);
        waitForCount(HangerLikeFragment.class, 1);
        assertEquals(30, productId(list(HangerLikeFragment.class), 0));

        click(activity.findViewById(R.id.ivTabLove));
        // Opening the love tab stores its check time.
        assertTrue(preferences.getTimeCheckLove() > 0);
        RecyclerView loves = list(HangerLoveFragment.class);
        // Scrolling loads the last 5; the oldest, product 1, ends at row 24.
        loves.scrollBy(0, 500);
        waitForCount(HangerLoveFragment.class, 25);
        assertEquals(1, productId(loves, 24));

        // Hanging product 26 and pulling resets paging to a first page of 20 with 26 on top.
        hang(26, 2, 1);
        refresh(loves);
        waitFor(() -> loves.getAdapter().getItemCount() == 20 && productId(loves, 0) == 26);
        // A refresh starts paging over and drops a page that is still loading.
        loves.scrollBy(0, 500);
        refresh(loves);
        waitFor(() -> loves.getAdapter().getItemCount() == 20 && productId(loves, 0) == 26);
        // A scroll with no pull after it loads the remaining rows, 26 in all.
        loves.scrollBy(0, 500);
        waitForCount(HangerLoveFragment.class, 26);

        // The like check time stays 0 until the like tab is opened.
        assertEquals(0, preferences.getTimeCheckLike());
        click(activity.findViewById(R.id.ivTabLike));
        assertTrue(preferences.getTimeCheckLike() > 0);
    }
}
