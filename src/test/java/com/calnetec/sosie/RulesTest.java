/*
 * Checks the app's building blocks directly, with no screen involved. It covers the local product
 * database's order, paging, counts and clearing, and the preferences' id sets and signed-in user.
 * It also covers AppUtils' text cutting, date and chat-group formatting and field validators, and
 * the JSON parsing of Product, Category, ProductReaction and ApiResponse.
 */
package com.calnetec.sosie;

import android.widget.EditText;

import com.calnetec.sosie.model.ApiResponse;
import com.calnetec.sosie.model.Category;
import com.calnetec.sosie.model.Product;
import com.calnetec.sosie.model.ProductReaction;
import com.calnetec.sosie.util.AppUtils;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.RuntimeEnvironment;

import java.util.Arrays;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

/**
 * The rules the jobs rest on: the local hanger, the stored user, the text and field rules, the
 * models' JSON.
 */
public class RulesTest extends AppTestBase {

    /**
     * Builds a product with just an id and the name P followed by that id, so getName can tell
     * rows apart.
     */
    private static Product product(int id) throws Exception {
        return new Product(new JSONObject("{\"id\":" + id + ",\"name\":\"P" + id + "\"}"));
    }

    /**
     * Reduces rows to their product ids in list order, so whole lists can be compared as arrays.
     */
    private static int[] ids(List<ProductReaction> rows) {
        int[] ids = new int[rows.size()];
        for (int i = 0; i < ids.length; i++) {
            ids[i] = rows.get(i).getProductObject().getId();
        }
        return ids;
    }

    @Test
    public void productDatabaseOrdersPagesCountsAndClears() throws Exception {
        database.insertOrReplaceProduct(product(1), 1, 2);
        // The 2 ms sleeps give each insert a distinct time and put check strictly between product
        // 2 and product 3.
        Thread.sleep(2);
        database.insertOrReplaceProduct(product(2), 2, 1);
        Thread.sleep(2);
        long check = System.currentTimeMillis();
        Thread.sleep(2);
        database.insertOrReplaceProduct(product(3), 1, 2);

        // Rows come newest first. Arguments 0, 0 return every row; 2, 0 return the newest two.
        assertTrue(Arrays.equals(new int[]{3, 2, 1}, ids(database.getAllProductItems(0, 0))));
        assertTrue(Arrays.equals(new int[]{3, 2}, ids(database.getAllProductItems(2, 0))));
        assertEquals("P2", database.getProductWithID(2).getName());
        assertNull(database.getProductWithID(9));
        // Products 1 and 3 are stored as 1, 2 and count as likes, while product 2 is a love. Only
        // product 3 is newer than check, so the like count is 1 against check and 2 against 0. The
        // one love is older than check, so it counts 0 there.
        assertEquals(1, database.getCountLike(check));
        assertEquals(2, database.getCountLike(0));
        assertEquals(0, database.getCountLove(check));

        // Rows written again from a server list lose their time and drop out of the counts.
        database.insertOrReplaceMultiProduct(Arrays.asList(new ProductReaction(product(3), 2, 1)));
        // Product 3, rewritten as 2, 1 from the list, counts as neither like nor love. The like
        // count falls to 1 (product 1), the love count stays 1 (product 2), and with no time the
        // row sorts last.
        assertEquals(1, database.getCountLike(0));
        assertEquals(1, database.getCountLove(0));
        assertEquals(3, ids(database.getAllProductItems(0, 0))[2]);

        database.deleteProduct(1);
        assertNull(database.getProductWithID(1));
        database.clearData();
        assertEquals(0, database.getAllProductItems(0, 0).size());
    }

    @Test
    public void userPreferencesKeepIdSetsAndTheSignedInUser() throws Exception {
        // The id set is one string in which each id is wrapped in semicolons; adding 12 twice
        // keeps a single entry.
        preferences.addProductListData(12);
        preferences.addProductListData(Arrays.asList(new ProductReaction(product(12), 1, 2), new ProductReaction(product(4), 1, 2)));
        assertEquals(";12;;4;", preferences.getProductListData());
        assertFalse(preferences.productViewed(1));
        preferences.removeProductListData(12);
        assertFalse(preferences.productViewed(12));
        assertTrue(preferences.productViewed(4));

        // Adding the same new hang twice and removing it once clears the flag, so duplicates are
        // not counted.
        preferences.addNewHang(5);
        preferences.addNewHang(5);
        assertTrue(preferences.isNewHang());
        preferences.removeNewHang(5);
        assertFalse(preferences.isNewHang());

        // With no username in the JSON, the user name reads as an empty string.
        preferences.setUserData("{\"cookieToken\":\"t1\"}");
        assertEquals("t1", preferences.getCookieToken());
        assertEquals("", preferences.getUserName());
        preferences.setUserData("{\"cookieToken\":\"t2\",\"username\":\"ann\"}");
        assertEquals("ann", preferences.getUserName());
        preferences.addNewHang(5);
        preferences.setTimeCheckLove(7);
        // signOut clears the user, the token and the new hangs, but keeps the viewed ids and the
        // love check time.
        preferences.signOut();
        assertEquals("", preferences.getUserData());
        assertEquals("", preferences.getCookieToken());
        assertFalse(preferences.isNewHang());
        assertTrue(preferences.productViewed(4));
        assertEquals(7, preferences.getTimeCheckLove());
    }

    @Test
    public void textRulesCutAndFormat() {
        // With a limit of 20, a 15-character text stays whole and gets the ..▶ mark, while a
        // 16-character text is cut to 14 first.
        assertEquals("123456789012345..▶", AppUtils.getShortDescription("123456789012345", 20));
        assertEquals("12345678901234..▶", AppUtils.getShortDescription("1234567890123456", 20));
        assertEquals("abc▲", AppUtils.getFullDescription("abc"));
        // Counts above 99 show as 99.
        assertEquals("99", AppUtils.convertNumberNotification(120));
        // The group name is in lower case and is the same whichever user is passed first.
        assertEquals("bob_alice", AppUtils.getGroupChat("Bob", "alice"));
        assertEquals("bob_alice", AppUtils.getGroupChat("alice", "Bob"));
        assertEquals("03/05/1990", AppUtils.getBirthDay(1990, 3, 5));
        // Text after the T is ignored; a string that does not parse comes back unchanged.
        assertEquals("March 05 1990", AppUtils.getDateFormatLocale("03/05/1990T10:00"));
        assertEquals("not a date", AppUtils.getDateFormatLocale("not a date"));
    }

    @Test
    public void fieldValidatorsMarkTheField() {
        AppUtils utils = new AppUtils(RuntimeEnvironment.getApplication());
        EditText field = new EditText(RuntimeEnvironment.getApplication());
        // User names need 4 characters and passwords 6 with no spaces. A failing check sets its
        // message as the field's error.
        assertFalse(utils.isValidUserName(field, "abc"));
        assertEquals("At least 4 characters.", field.getError().toString());
        assertTrue(utils.isValidUserName(field, "abcd"));
        assertFalse(utils.isValidEmail(field, "a@b"));
        assertEquals("This is not a valid e-mail address.", field.getError().toString());
        // A null field is allowed here and only yields false.
        assertFalse(utils.isValidEmail(null, ""));
        assertTrue(utils.isValidEmail(field, "a@b.com"));
        assertFalse(utils.isValidPassword(field, "12345"));
        assertEquals("At least 6 characters.", field.getError().toString());
        assertFalse(utils.isValidPassword(field, "123 456"));
        assertEquals("No spaces allowed.", field.getError().toString());
        assertTrue(utils.isValidPassword(field, "123456"));
        assertFalse(utils.isValidNameAndSurName(field, ""));
        assertEquals("This field is required.", field.getError().toString());
        field.setText("other");
        field.setError(null);
        assertFalse(utils.isValidMatchPassword("secret", field));
        assertEquals("The passwords do not match.", field.getError().toString());
        field.setError(null);
        // An empty first password fails the match check without setting an error on the field.
        assertFalse(utils.isValidMatchPassword("", field));
        assertNull(field.getError());
    }

    @Test
    public void modelsParseTheServerJsonAndRoundTrip() throws Exception {
        Product product = new Product(new JSONObject("{\"id\":5,\"name\":\"Dress\",\"price\":\"9 EUR\","
                + "\"category\":{\"categoryName\":\"Dress\"},\"brand\":{\"id\":2,\"brandName\":\"Fable\"},"
                + "\"productSizeList\":[],\"productDetailList\":[{\"id\":1},7],"
                + "\"productPicList\":[{\"url\":\"http://h/a.png\"},{\"url\":\"http://h/b.png\"}]}"));
        Category category = product.getCategory();
        // A missing category id becomes -1 and a missing gender an empty string. An empty size
        // list, a detail list with a non-object entry and an absent color all parse to null.
        assertEquals(-1, category.getId());
        assertEquals("", category.getGender());
        assertNull(product.getProductSizeList());
        assertNull(product.getProductDetailList());
        assertNull(product.getColor());

        // getDataJson gives JSON that parses back to the same name, brand and pictures, while the
        // id passed here replaces id 5.
        Product copy = new Product(8, new JSONObject(product.getDataJson()));
        assertEquals(8, copy.getId());
        assertEquals("Dress", copy.getName());
        assertEquals("Fable", copy.getBrand().getBrandName());
        assertEquals(2, copy.getProductPicList().size());
        assertEquals("http://h/b.png", copy.getProductPicList().get(1).getUrl());

        // 1, 2 marks a like, the same as in the database counts.
        assertTrue(new ProductReaction(product, 1, 2).isLike());
    }

    @Test
    public void apiResponseErrorReadsTheServerMessage() {
        // getError returns the message field of a JSON body, the raw text when the body is not
        // JSON, and an empty string for a default response.
        assertEquals("Not found", new ApiResponse(false, "{\"message\":\"Not found\"}").getError());
        assertEquals("No connection", new ApiResponse(false, "No connection").getError());
        assertEquals("", new ApiResponse().getError());
    }
}
