/*
 * Represents one size of a product, parsed from a JSON object; Product builds a list of these from
 * its "productSizeList" array. Each key is read in its own try block, so one bad key doesn't stop
 * the others.
 */
package com.calnetec.sosie.model;

import org.json.JSONException;
import org.json.JSONObject;

public class ProductSize {
    private int id;
    private int productId;
    private String sizeName;
    /**
     * Read as an int, separate from the display text held in sizeName.
     */
    private int sizeCode;
    private int status;

    /**
     * Missing or unreadable keys leave the numeric fields at 0 and sizeName at null. A size with
     * sizeCode 0 therefore can't be told apart from one whose sizeCode was absent.
     */
    public ProductSize(JSONObject jsonObject) {
        try {
            this.id = jsonObject.getInt("id");
        }
        catch (JSONException e) { }
        try {
            this.productId = jsonObject.getInt("productId");
        }
        catch (JSONException e) { }
        try {
            this.sizeName = jsonObject.getString("sizeName");
        }
        catch (JSONException e) { }
        try {
            this.sizeCode = jsonObject.getInt("sizeCode");
        }
        catch (JSONException e) { }
        try {
            this.status = jsonObject.getInt("status");
        }
        catch (JSONException e) { }
    }

    public int getId() {
        return id;
    }

    public int getProductId() {
        return productId;
    }

    public int getSizeCode() {
        return sizeCode;
    }

    public String getSizeName() {
        return sizeName;
    }

    public int getStatus() {
        return status;
    }

    public void setId(int id) {
        this.id = id;
    }

    public void setProductId(int productId) {
        this.productId = productId;
    }

    public void setSizeCode(int sizeCode) {
        this.sizeCode = sizeCode;
    }

    public void setSizeName(String sizeName) {
        this.sizeName = sizeName;
    }

    public void setStatus(int status) {
        this.status = status;
    }
}
