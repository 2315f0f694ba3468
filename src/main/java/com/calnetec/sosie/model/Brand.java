/*
 * Represents a brand record built either from explicit values or from a JSON object, plus a local
 * selection flag that is never read from JSON. Each JSON key is parsed on its own, so one missing
 * or mistyped key leaves only that field at its default.
 */
package com.calnetec.sosie.model;

import org.json.JSONException;
import org.json.JSONObject;

public class Brand {
    private int id;
    private String brandName;
    private String logoUrl;
    private String brandDescription;
    /**
     * Selection starts false for every instance and changes only through setSelect; neither
     * constructor touches it.
     */
    private boolean isSelect = false;
    public Brand(int id, String brandName, String logoUrl, String brandDescription) {
        this.id = id;
        this.brandName = brandName;
        this.logoUrl = logoUrl;
        this.brandDescription = brandDescription;
    }

    /**
     * Any key that is missing or can't be read as the requested type is skipped silently. id then
     * stays 0 and the text fields stay null, so callers must handle nulls.
     */
    public Brand(JSONObject jsonObject) {
        try {
            this.id = jsonObject.getInt("id");
        }
        catch (JSONException e) { }
        try {
            this.brandName = jsonObject.getString("brandName");
        }
        catch(JSONException e) { }
        try {
            this.logoUrl = jsonObject.getString("logoUrl");
        }
        catch(JSONException e) { }
        try {
            this.brandDescription = jsonObject.getString("brandDescription");
        }
        catch(JSONException e) { }
    }

    public String getBrandDescription() {
        return brandDescription;
    }

    public String getBrandName() {
        return brandName;
    }

    public int getId() {
        return id;
    }

    public String getLogoUrl() {
        return logoUrl;
    }

    public boolean isSelect() {
        return isSelect;
    }

    public void setBrandDescription(String brandDescription) {
        this.brandDescription = brandDescription;
    }

    public void setBrandName(String brandName) {
        this.brandName = brandName;
    }

    public void setId(int id) {
        this.id = id;
    }

    public void setLogoUrl(String logoUrl) {
        this.logoUrl = logoUrl;
    }

    public void setSelect(boolean select) {
        isSelect = select;
    }
}
