/*
 * Tests DetailProductActivity opened with a catalogue product's JSON. It covers showing the
 * product, toggling its description, the share and hanger options, hanging the product as a like,
 * refusing a second hang, sending a user who is not signed in back to MainActivity, and adding
 * gallery and camera selfies to the grid. Each test fetches the catalogue through ServerApi from
 * the server that AppTestBase builds, so the expected titles, ids and counts depend on that
 * server's data and product order.
 */
package com.calnetec.sosie;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.calnetec.sosie.model.Product;
import com.calnetec.sosie.util.ServerApi;
import com.calnetec.sosie.view.activity.DetailProductActivity;
import com.calnetec.sosie.view.activity.MainActivity;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class DetailProductActivityTest extends AppTestBase {

    /**
     * Opens the detail as Home does, with the catalogue product's JSON.
     */
    private DetailProductActivity open(int index) throws Exception {
        // getProduct is called directly on the test thread, outside AsyncTask. index picks an
        // entry of data.productList.
        JSONObject catalogue = new JSONObject(new ServerApi(RuntimeEnvironment.getApplication()).getProduct().getResponseData());
        Product product = new Product(catalogue.getJSONObject("data").getJSONArray("productList").getJSONObject(index));
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), DetailProductActivity.class)
                .putExtra("EXTRA_OBJECT", product.getDataJson());
        return Robolectric.buildActivity(DetailProductActivity.class, intent).setup().get();
    }

    @Test
    public void detailShowsTheProductAndHangsItAsLike() throws Exception {
        signIn("demo", "demo123");
        // Catalogue index 2 is product id 3, as the productViewed(3) check below confirms.
        DetailProductActivity activity = open(2);
        assertEquals("Green Cotton Jacket", ((TextView) activity.findViewById(R.id.tvTitle)).getText().toString());
        assertEquals("#REF01111", ((TextView) activity.findViewById(R.id.tvCode)).getText().toString());
        assertEquals("33.90 EUR", ((TextView) activity.findViewById(R.id.tvPrice)).getText().toString());
        assertEquals(2, ((LinearLayout) activity.findViewById(R.id.viewPagerCountDots)).getChildCount());
        assertTrue(preferences.productViewed(3));

        TextView description = activity.findViewById(R.id.tvDescription);
        // Collapsed text ends with ..▶ and expanded text ends with the description's last word and
        // ▲. Two clicks bring it back to collapsed; each click's one-second idle keeps the
        // debounce from dropping the second one.
        assertTrue(description.getText().toString().endsWith("..▶"));
        click(description);
        assertTrue(description.getText().toString().endsWith("collection.▲"));
        click(description);
        assertTrue(description.getText().toString().endsWith("..▶"));

        View options = activity.findViewById(R.id.rlOptions);
        // Tapping share opens the options and tapping it again closes them.
        click(activity.findViewById(R.id.ivShare));
        assertEquals(View.VISIBLE, options.getVisibility());
        click(activity.findViewById(R.id.ivShare));
        assertEquals(View.INVISIBLE, options.getVisibility());

        click(activity.findViewById(R.id.ivHanger));
        assertEquals(View.VISIBLE, options.getVisibility());
        // Option 1 hangs the product as a like. The test waits because the options close only once
        // the save has finished, then checks the local row with id 3, a like count of 1, a love
        // count of 0, the new-hang flag, and the server's hanger page 0 queried with like 1 and
        // love 2.
        click(activity.findViewById(R.id.ivOptions1));
        waitFor(() -> options.getVisibility() == View.INVISIBLE);
        assertEquals(3, database.getProductWithID(3).getId());
        assertEquals(1, database.getCountLike(0));
        assertEquals(0, database.getCountLove(0));
        assertTrue(preferences.isNewHang());
        JSONObject liked = new JSONObject(new ServerApi(activity).getProductFromHang(0, 1, 2).getResponseData());
        assertEquals(3, liked.getJSONObject("data").getJSONArray("productList").getJSONObject(0).getInt("id"));

        // The product is now hung, so a second hanger tap only toasts err_hang_exist.
        click(activity.findViewById(R.id.ivHanger));
        assertEquals(activity.getString(R.string.err_hang_exist), ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void aProductWithoutPicturesOpensWithNoDots() throws Exception {
        // Strips product id 1 of its pictures and category before the fetch. The test expects
        // catalogue index 0 to be that product, with no dots drawn.
        withoutPicturesOrCategory(1);
        DetailProductActivity activity = open(0);
        assertEquals("Red Linen Dress", ((TextView) activity.findViewById(R.id.tvTitle)).getText().toString());
        assertEquals(0, ((LinearLayout) activity.findViewById(R.id.viewPagerCountDots)).getChildCount());
    }

    @Test
    public void hangingWithoutSignInGoesBackToMain() throws Exception {
        // No signIn here, so preferences hold no user. Hanging through option 2 must start
        // MainActivity and must leave both the local database and the new-hang flag untouched.
        DetailProductActivity activity = open(0);
        click(activity.findViewById(R.id.ivHanger));
        click(activity.findViewById(R.id.ivOptions2));
        waitForStart(activity, MainActivity.class);
        assertNull(database.getProductWithID(1));
        assertFalse(preferences.isNewHang());
    }

    @Test
    public void pickedAndTakenSelfiesJoinTheGrid() throws Exception {
        DetailProductActivity activity = open(0);
        click(activity.findViewById(R.id.ivSelfie));
        // getNextStartedActivityForResult removes the intent from the queue. The started intent is
        // the chooser that PickImageHelper builds.
        Intent pick = shadowOf(activity).getNextStartedActivityForResult().intent;
        assertEquals(Intent.ACTION_CHOOSER, pick.getAction());

        Uri picked = Uri.parse("content://media/external/images/media/7");
        // Three results are delivered. One carries a content Uri, as a gallery pick does. One has
        // null data, which PickImageHelper treats as a camera shot. One is cancelled and adds
        // nothing. That gives the two grid items checked below.
        shadowOf(activity).receiveResult(pick, Activity.RESULT_OK, new Intent().setData(picked));
        shadowOf(activity).receiveResult(pick, Activity.RESULT_OK, null);
        shadowOf(activity).receiveResult(pick, Activity.RESULT_CANCELED, null);
        RecyclerView selfies = activity.findViewById(R.id.rvSelfie);
        assertEquals(2, selfies.getAdapter().getItemCount());
        // The grid grows a picture's height for each selfie.
        assertEquals(2 * activity.findViewById(R.id.rlImageProduct).getLayoutParams().height, selfies.getLayoutParams().height);
    }
}
