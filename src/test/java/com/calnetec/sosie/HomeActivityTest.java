/*
 * Exercises HomeActivity under Robolectric. It covers the 30-row catalogue, opening a product's
 * detail, the New label on rows and on the hangers button, the hangers, chat and sign-out buttons,
 * and the error image for a product without pictures. The catalogue fills asynchronously, so every
 * test waits on the adapter count before it reads a row.
 */
package com.calnetec.sosie;

import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.ImageView;

import com.calnetec.sosie.model.Product;
import com.calnetec.sosie.view.activity.ChatActivity;
import com.calnetec.sosie.view.activity.DetailProductActivity;
import com.calnetec.sosie.view.activity.HangersActivity;
import com.calnetec.sosie.view.activity.HomeActivity;
import com.calnetec.sosie.view.activity.MainActivity;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class HomeActivityTest extends AppTestBase {

    @Test
    public void homeListsTheCatalogueAndOpensEachPart() throws Exception {
        signIn("demo", "demo123");
        ActivityController<HomeActivity> controller = Robolectric.buildActivity(HomeActivity.class).setup();
        HomeActivity home = controller.get();
        RecyclerView list = home.findViewById(R.id.rvProduct);
        // Row 0 is product 1, and it shows its New label until the product has been viewed.
        waitFor(() -> list.getAdapter().getItemCount() == 30);
        RecyclerView.ViewHolder first = list.findViewHolderForAdapterPosition(0);
        assertEquals(View.VISIBLE, first.itemView.findViewById(R.id.tvNew).getVisibility());

        click(first.itemView);
        // The start is awaited before the intent is read, because the click may start the detail
        // screen later.
        waitForStart(home, DetailProductActivity.class);
        Intent detail = shadowOf(home).getNextStartedActivity();
        Product product = new Product(new JSONObject(detail.getStringExtra("EXTRA_OBJECT")));
        assertEquals(1, product.getId());
        assertEquals("Red Linen Dress", product.getName());

        // The detail marks the product viewed; back on Home its label goes.
        Robolectric.buildActivity(DetailProductActivity.class, detail).setup();
        assertEquals(View.INVISIBLE, home.findViewById(R.id.tvNewHang).getVisibility());
        // A pending hang shows the label on the hangers button. Pausing and resuming Home makes it
        // re-read this state and rebind row 0 without its New label.
        preferences.addNewHang(1);
        controller.pause().resume();
        waitFor(() -> list.findViewHolderForAdapterPosition(0).itemView.findViewById(R.id.tvNew).getVisibility() == View.INVISIBLE);
        assertEquals(View.VISIBLE, home.findViewById(R.id.tvNewHang).getVisibility());

        click(home.findViewById(R.id.btHangers));
        assertEquals(HangersActivity.class.getName(), shadowOf(home).getNextStartedActivity().getComponent().getClassName());
        click(home.findViewById(R.id.btChat));
        assertEquals(ChatActivity.class.getName(), shadowOf(home).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void aRowForAProductWithoutPicturesShowsTheErrorImage() throws Exception {
        // No sign-in here, so the catalogue also loads for a signed-out user. Product 1 comes
        // without pictures.
        withoutPicturesOrCategory(1);
        HomeActivity home = Robolectric.buildActivity(HomeActivity.class).setup().get();
        RecyclerView list = home.findViewById(R.id.rvProduct);
        waitFor(() -> list.getAdapter().getItemCount() == 30);
        View row = list.findViewHolderForAdapterPosition(0).itemView;
        assertEquals(home.getDrawable(R.drawable.err_brand_logo).getConstantState(),
                ((ImageView) row.findViewById(R.id.ivItemIcon)).getDrawable().getConstantState());
        assertEquals(View.INVISIBLE, row.findViewById(R.id.pbLoadIcon).getVisibility());
    }

    @Test
    public void signOutClearsTheUserAndLocalHanger() throws Exception {
        signIn("demo", "demo123");
        // A locally hung product, which signing out must delete.
        database.insertOrReplaceProduct(new Product(new JSONObject("{\"id\":4}")), 1, 2);
        HomeActivity home = Robolectric.buildActivity(HomeActivity.class).setup().get();
        click(home.findViewById(R.id.btSignOut));
        waitForStart(home, MainActivity.class);
        assertTrue(home.isFinishing());
        // Signing out leaves the user data and the cookie token as empty strings, not null.
        assertEquals("", preferences.getUserData());
        assertEquals("", preferences.getCookieToken());
        assertNull(database.getProductWithID(4));
    }
}
