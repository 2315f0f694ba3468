/*
 * Represents a color with an id and a name, parsed from a JSON object; Product builds one from its
 * nested "color" object.
 */
package com.calnetec.sosie.model;

import org.json.JSONException;
import org.json.JSONObject;

public class Color2 {
    private int id;
    private String colorName;

    /**
     * A missing or unreadable key leaves that field at its default: 0 for id, null for the name.
     */
    public Color2(JSONObject jsonObject) {
        try {
            this.id = jsonObject.getInt("id");
        }
        catch (JSONException e) { }
        try {
            this.colorName = jsonObject.getString("colorName");
        }
        catch (JSONException e) { }
    }

    public String getColorName() {
        return colorName;
    }

    public int getId() {
        return id;
    }

    public void setColorName(String colorName) {
        this.colorName = colorName;
    }

    public void setId(int id) {
        this.id = id;
    }
}
