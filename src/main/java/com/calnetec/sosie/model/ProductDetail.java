/*
 * Represents one detail entry belonging to a product, parsed from a JSON object in which each of
 * the four keys is read independently. Product builds these from its "productDetailList" array.
 */
package com.calnetec.sosie.model;

import org.json.JSONException;
import org.json.JSONObject;

public class ProductDetail {
    private int id;
    private int productId;
    private String productDetail;
    private int status;

    /**
     * Missing or unreadable keys are skipped silently, leaving id, productId and status at 0 and
     * productDetail at null. A value of 0 therefore can't be told apart from a missing key.
     */
    public ProductDetail(JSONObject jsonObject) {
        try {
            this.id = jsonObject.getInt("id");
        }
        catch(JSONException e) { }
        try {
            this.productId = jsonObject.getInt("productId");
        }
        catch(JSONException e) { }
        try {
            this.productDetail = jsonObject.getString("productDetail");
        }
        catch(JSONException e) { }
        try {
            this.status = jsonObject.getInt("status");
        }
        catch(JSONException e) { }
    }

    public int getId() {
        return id;
    }

    public String getProductDetail() {
        return productDetail;
    }

    public int getProductId() {
        return productId;
    }

    public int getStatus() {
        return status;
    }

    public void setId(int id) {
        this.id = id;
    }

    public void setProductDetail(String productDetail) {
        this.productDetail = productDetail;
    }

    public void setProductId(int productId) {
        this.productId = productId;
    }

    public void setStatus(int status) {
        this.status = status;
    }
}
