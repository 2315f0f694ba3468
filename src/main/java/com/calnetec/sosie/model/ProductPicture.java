package com.calnetec.sosie.model;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * The field keeps the JSON key's name, so Product.getDataJson writes it back as "url".
 */
public class ProductPicture {
    private String url;

    public ProductPicture(JSONObject jsonObject) {
        try {
            this.url = jsonObject.getString("url");
        }
        catch (JSONException e) { }
    }

    public String getUrl() {
        return url;
    }
}
