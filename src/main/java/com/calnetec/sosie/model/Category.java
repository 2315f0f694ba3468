/*
 * Represents a category parsed from a JSON object, where each field is read on its own and falls
 * back to a sentinel when its key is missing or unreadable.
 */
package com.calnetec.sosie.model;

import org.json.JSONException;
import org.json.JSONObject;

public class Category {
    private int id;
    private String categoryName;
    private String gender;
    private int status;

    /**
     * Fallbacks are -1 for the numeric fields and an empty string for the text fields. For
     * example, {"categoryName":"Shoes"} yields id -1, gender "" and status -1, so no getter
     * returns null right after construction.
     */
    public Category(JSONObject jsonObject) {
        try {
            this.id = jsonObject.getInt("id");
        }
        catch (JSONException e) {
            this.id = -1;
        }
        try {
            this.categoryName = jsonObject.getString("categoryName");
        }
        catch (JSONException e) {
            this.categoryName = "";
        }
        try {
            this.gender = jsonObject.getString("gender");
        }
        catch (JSONException e) {
            this.gender = "";
        }
        try {
            this.status = jsonObject.getInt("status");
        }
        catch (JSONException e) {
            this.status = -1;
        }
    }

    public String getCategoryName() {
        return categoryName;
    }

    public String getGender() {
        return gender;
    }

    public int getId() {
        return id;
    }

    public int getStatus() {
        return status;
    }

    public void setCategoryName(String categoryName) {
        this.categoryName = categoryName;
    }

    public void setGender(String gender) {
        this.gender = gender;
    }

    public void setId(int id) {
        this.id = id;
    }

    public void setStatus(int status) {
        this.status = status;
    }
}
