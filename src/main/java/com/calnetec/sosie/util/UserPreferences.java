/*
 * Stores the user's session and app state in the private "user" SharedPreferences file, through
 * one shared instance. Sets of product ids are kept as plain strings with each id wrapped in
 * semicolons, such as ";12;;40;". Membership is a substring test for ";id;" and removal is a
 * string replace. Two sets use this format: viewed products and ids flagged as new. Writes go
 * through apply, so a read right after a write already sees the new value in memory.
 */
package com.calnetec.sosie.util;

import android.content.Context;
import android.content.SharedPreferences;

import com.calnetec.sosie.model.ProductReaction;

import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class UserPreferences {


    /**
     * Preference keys. Renaming one loses any value already stored under the old name.
     */
    final String USER_DATA_KEY = "USER_DATA";
    final String LIST_PRODUCT_VIEW_KEY = "LIST_PRODUCT_VIEW";
    final String ADS_ID_KEY = "ADS_ID";
    final String ADS_ID_RANDOM_KEY = "ADS_ID_RANDOM";
    final String COOKIE_TOKEN_KEY = "COOKIE_TOKEN";
    final String USER_NAME_KEY = "USER_NAME";
    final String IS_NEW_HANG_KEY = "IS_NEW_HANG";
    final String TIME_CHECK_LOVE_KEY = "TIME_CHECK_LOVE";
    final String TIME_CHECK_LIKE_KEY = "TIME_CHECK_LIKE";


    private SharedPreferences sharedPreferences;
    /**
     * Shared instance. The Context from the first call opens the preferences file.
     */
    private static UserPreferences utilSharedPreferences = null;

    private UserPreferences(Context context) {
        sharedPreferences = context.getSharedPreferences("user",Context.MODE_PRIVATE);
    }

    public static UserPreferences getInstanceSharedPreferences(Context context) {
        if(utilSharedPreferences == null) {
            utilSharedPreferences = new UserPreferences(context);
        }
        return utilSharedPreferences;
    }

    /**
     * Returns 0 until a time has been saved.
     */
    public long getTimeCheckLove() {
        return sharedPreferences.getLong(TIME_CHECK_LOVE_KEY, 0);
    }

    public void setTimeCheckLove(long timeCheckLove) {
        sharedPreferences.edit().putLong(TIME_CHECK_LOVE_KEY, timeCheckLove).apply();
    }

    public long getTimeCheckLike() {
        return sharedPreferences.getLong(TIME_CHECK_LIKE_KEY,0);
    }

    public void setTimeCheckLike(long timeCheckLike) {
        sharedPreferences.edit().putLong(TIME_CHECK_LIKE_KEY, timeCheckLike).apply();
    }

    /**
     * Collects the ids not yet in the saved string and appends them in one write. Each id is
     * checked against the saved string only, not against ids added in this call: saved ";3;" with
     * incoming 3, 5, 5 becomes ";3;;5;;5;".
     */
    public void addProductListData(List<ProductReaction> data) {
        String productIdInListResponse = "";
        String productIdSave = sharedPreferences.getString(LIST_PRODUCT_VIEW_KEY, "");
        for (ProductReaction productReaction: data){
            String id = ";" + productReaction.getProductObject().getId() + ";";
            if (!productIdSave.contains(id)) {
                productIdInListResponse += id;
            }
        }
        productIdInListResponse = productIdSave + productIdInListResponse;
        setProductListData(productIdInListResponse);
    }


    /**
     * Appends the id only when ";id;" is absent, and writes the string back either way.
     */
    public void addProductListData(int id) {
        String productIdSave = sharedPreferences.getString(LIST_PRODUCT_VIEW_KEY, "");
        String product = ";"+id+";";
        if (!productIdSave.contains(product)) {
            productIdSave+=product;
        }
        setProductListData(productIdSave);
    }

    /**
     * Same append-if-absent rule, applied to the set of new ids.
     */
    public void addNewHang(int id) {
        String productIdSave = sharedPreferences.getString(IS_NEW_HANG_KEY, "");
        String product = ";"+id+";";
        if (!productIdSave.contains(product)) {
            productIdSave+=product;
        }
        setNewHang(productIdSave);
    }
    /**
     * String.replace removes every copy of ";id;", so duplicate entries are cleared as well.
     */
    public void removeNewHang(int id) {
        String productIdSave = sharedPreferences.getString(IS_NEW_HANG_KEY, "");
        String product = ";"+id+";";
        productIdSave = productIdSave.replace(product,"");
        setNewHang(productIdSave);
    }
    /**
     * True while any id is left in the set; removing the last one makes it false.
     */
    public boolean isNewHang(){
        String productIdSave = sharedPreferences.getString(IS_NEW_HANG_KEY,"");
        return !productIdSave.isEmpty();
    }


    /**
     * Wrapping the id in semicolons keeps id 1 from matching inside ";12;".
     */
    public boolean productViewed(int id) {
        String product = ";"+id+";";
        String dataFromListProduct = sharedPreferences.getString(LIST_PRODUCT_VIEW_KEY,"");
        return dataFromListProduct.contains(product);
    }

    public void removeProductListData(int id) {
        String productIdSave = sharedPreferences.getString(LIST_PRODUCT_VIEW_KEY,"");
        String product = ";"+id+";";
        productIdSave = productIdSave.replace(product,"");
        setProductListData(productIdSave);
    }

    public String getProductListData() {
        return sharedPreferences.getString(LIST_PRODUCT_VIEW_KEY,"");
    }

    public void setProductListData(String data) {
        sharedPreferences.edit().putString(LIST_PRODUCT_VIEW_KEY, data).apply();
    }

    /**
     * Falls back to the stored random id, and to the empty string when neither is set.
     */
    public String getAdsId() {
        return sharedPreferences.getString(ADS_ID_KEY, getAdsIdRandom());
    }

    public void setAdsId(String adsId) {
        sharedPreferences.edit().putString(ADS_ID_KEY, adsId).apply();
    }

    public String getAdsIdRandom() {
        return sharedPreferences.getString(ADS_ID_RANDOM_KEY,"");
    }

    public void setAdsIdRandom(String adsId) {
        sharedPreferences.edit().putString(ADS_ID_RANDOM_KEY, adsId).apply();
    }

    public String getCookieToken() {
        return sharedPreferences.getString(COOKIE_TOKEN_KEY,"");
    }

    public void setCookieToken(String cookieToken) {
        sharedPreferences.edit().putString(COOKIE_TOKEN_KEY, cookieToken).apply();
    }

    /**
     * Copies cookieToken and then username out of the JSON before the whole text is saved.
     * getString throws on a missing key: if cookieToken is missing, neither value is copied; if
     * only username is missing, the token is still saved. Invalid JSON skips both, and the raw
     * text is stored in every case.
     */
    public void setUserData(String userData) {
        try {
            JSONObject jsonObject = new JSONObject(userData);
            setCookieToken(jsonObject.getString("cookieToken"));
            setUserName(jsonObject.getString("username"));
        } catch (JSONException ignored){}
        sharedPreferences.edit().putString(USER_DATA_KEY, userData).apply();
    }

    public String getUserData(){
        return sharedPreferences.getString(USER_DATA_KEY,"");
    }

    public String getUserName() {
        return sharedPreferences.getString(USER_NAME_KEY,"");
    }

    public void setUserName(String userName) {
        sharedPreferences.edit().putString(USER_NAME_KEY, userName).apply();
    }

    public void setNewHang(String status){
        sharedPreferences.edit().putString(IS_NEW_HANG_KEY,status).apply();
    }

    /**
     * Clears the session values and the new-id set, but keeps the viewed list, the ads ids and
     * both check times.
     */
    public void signOut(){
        sharedPreferences.edit()
                .putString(USER_DATA_KEY,"")
                .putString(USER_NAME_KEY,"")
                .putString(COOKIE_TOKEN_KEY,"")
                .putString(IS_NEW_HANG_KEY,"")
                .apply();
    }
}
