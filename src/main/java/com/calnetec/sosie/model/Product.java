/*
 * Represents one product record parsed from a JSON object, including nested Color2, Brand and
 * Category objects and lists of ProductSize, ProductPicture and ProductDetail entries. Each key is
 * read in its own try block, so a missing or mistyped key leaves only that field unset instead of
 * failing the whole parse. Nested objects are built by passing the sub-object to the matching
 * class's JSON constructor, which applies its own per-field fallbacks. getDataJson turns the
 * current field values back into a JSON string through Gson.
 */
package com.calnetec.sosie.model;

import java.util.ArrayList;
import java.util.List;

import com.google.gson.Gson;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class Product {
    private int id;
    private String domain;
    private String url;
    private String code;
    private String name;
    /**
     * Prices are kept as strings, and no numeric parsing happens in this class.
     */
    private String price;
    private String previousPrice;
    private String description;
    private String size;
    private String fit;
    private String lookAfterMe;
    private String aboutMe;
    private String gender;
    /**
     * color, brand and category stay null when their key is absent or its value is not a JSON
     * object.
     */
    private Color2 color;
    private Brand brand;
    private String crawlDate;
    private String productTag;
    private int status;
    private int crawlState;
    private Category category;
    /**
     * Each of the three lists is null, not empty, when its JSON array is missing, empty or fails
     * partway through.
     */
    private List<ProductSize> productSizeList;
    private List<ProductPicture> productPicList;
    private List<ProductDetail> productDetailList;

    /**
     * Runs the full JSON parse first and then overwrites id, so the given id wins even when the
     * JSON has its own. For example, Product(7, {"id":3}) ends with id 7.
     */
    public Product(int id, JSONObject jsonObject) {
        this(jsonObject);
        this.id = id;
    }

    /**
     * Keys that aren't found leave Java defaults: 0 for the int fields and null for the strings,
     * nested objects and lists.
     */
    public Product(JSONObject jsonObject) {
        try {
            this.id = jsonObject.getInt("id");
        }
        catch (JSONException e) { }
        try {
            this.domain = jsonObject.getString("domain");
        }
        catch (JSONException e) { }
        try {
            this.url = jsonObject.getString("url");
        }
        catch (JSONException e) { }
        try {
            this.code = jsonObject.getString("code");
        }
        catch (JSONException e) { }
        try {
            this.name = jsonObject.getString("name");
        }
        catch (JSONException e) { }
        try {
            this.price = jsonObject.getString("price");
        }
        catch (JSONException e) { }
        try {
            this.previousPrice = jsonObject.getString("previousPrice");
        }
        catch (JSONException e) { }
        try {
            this.description = jsonObject.getString("description");
        }
        catch (JSONException e) { }
        try {
            this.size = jsonObject.getString("size");
        }
        catch (JSONException e) { }
        try {
            this.fit = jsonObject.getString("fit");
        }
        catch (JSONException e) { }
        try {
            this.lookAfterMe = jsonObject.getString("lookAfterMe");
        }
        catch (JSONException e) { }
        try {
            this.aboutMe = jsonObject.getString("aboutMe");
        }
        catch (JSONException e) { }
        try {
            this.gender = jsonObject.getString("gender");
        }
        catch (JSONException e) { }
        // getJSONObject throws when "color" is absent or not an object, so Color2 is only
        // constructed from a real nested object.
        try {
            this.color = new Color2(jsonObject.getJSONObject("color"));
        }
        catch (JSONException e) { }
        try {
            this.brand = new Brand(jsonObject.getJSONObject("brand"));
        }
        catch (JSONException e) { }
        try {
            this.crawlDate = jsonObject.getString("crawlDate");
        }
        catch (JSONException e) { }
        try {
            this.productTag = jsonObject.getString("productTag");
        }
        catch (JSONException e) { }
        try {
            this.status = jsonObject.getInt("status");
        }
        catch (JSONException e) { }
        try {
            this.crawlState = jsonObject.getInt("crawlState");
        }
        catch (JSONException e) { }
        // Category applies its own fallbacks (-1 and ""). Color2 and Brand don't, and leave Java
        // defaults.
        try {
            this.category = new Category(jsonObject.getJSONObject("category"));
        }
        catch (JSONException e) { }
        // Sizes are collected into a local list that is assigned only after the loop finishes. If
        // any element is not a JSON object, the exception skips the assignment and productSizeList
        // stays null rather than holding a partial list.
        try {
            JSONArray productSizeListJsonArray = jsonObject.getJSONArray("productSizeList");
            // An empty array is treated like a missing one: with length 0 no list is created, so
            // "productSizeList":[] leaves the field null.
            if (productSizeListJsonArray != null && productSizeListJsonArray.length() > 0) {
                List<ProductSize> productSizeList = new ArrayList<>();
                for (int i = 0; i < productSizeListJsonArray.length(); i++) {
                    productSizeList.add(new ProductSize(productSizeListJsonArray.getJSONObject(i)));
                }
                this.productSizeList = productSizeList;
            }
        }
        catch (JSONException e) { }
        // Pictures use the same all-or-nothing build as sizes: every element must be a JSON
        // object, or the list stays null.
        try {
            JSONArray productPicListJsonArray = jsonObject.getJSONArray("productPicList");
            if (productPicListJsonArray != null && productPicListJsonArray.length() > 0) {
                List<ProductPicture> productPicList = new ArrayList<>();
                for (int i = 0; i < productPicListJsonArray.length(); i++) {
                    productPicList.add(new ProductPicture(productPicListJsonArray.getJSONObject(i)));
                }
                this.productPicList = productPicList;
            }
        }
        catch (JSONException e) { }
        // Details follow the same pattern, and each element becomes a ProductDetail with its own
        // per-field defaults.
        try {
            JSONArray productDetailListJsonArray = jsonObject.getJSONArray("productDetailList");
            if (productDetailListJsonArray != null && productDetailListJsonArray.length() > 0) {
                List<ProductDetail> productDetailList = new ArrayList<>();
                for (int i = 0; i < productDetailListJsonArray.length(); i++) {
                    productDetailList.add(new ProductDetail(productDetailListJsonArray.getJSONObject(i)));
                }
                this.productDetailList = productDetailList;
            }
        }
        catch (JSONException e) { }
    }

    public String getAboutMe() {
        return aboutMe;
    }

    public Brand getBrand() {
        return brand;
    }

    public Category getCategory() {
        return category;
    }

    public String getCode() {
        return code;
    }

    public Color2 getColor() {
        return color;
    }

    public String getCrawlDate() {
        return crawlDate;
    }

    public int getCrawlState() {
        return crawlState;
    }

    /**
     * Gson reads this object's fields directly, including the nested objects and lists, and by
     * default omits null fields, so keys that were never parsed don't appear in the output.
     * Because Gson reads fields rather than getters, Brand's local isSelect flag is written too. A
     * new Gson instance is created on each call.
     */
    public String getDataJson() {
        return new Gson().toJson(this);
    }

    public String getDescription() {
        return description;
    }

    public String getDomain() {
        return domain;
    }

    public String getFit() {
        return fit;
    }

    public String getGender() {
        return gender;
    }

    public int getId() {
        return id;
    }

    public String getLookAfterMe() {
        return lookAfterMe;
    }

    public String getName() {
        return name;
    }

    public String getPreviousPrice() {
        return previousPrice;
    }

    public String getPrice() {
        return price;
    }

    /**
     * Returns the stored list itself rather than a copy, so a caller that modifies it changes this
     * product. It may be null under the parse rules above.
     */
    public List<ProductDetail> getProductDetailList() {
        return productDetailList;
    }

    public List<ProductPicture> getProductPicList() {
        return productPicList;
    }

    public List<ProductSize> getProductSizeList() {
        return productSizeList;
    }

    public String getProductTag() {
        return productTag;
    }

    public String getSize() {
        return size;
    }

    public int getStatus() {
        return status;
    }

    public String getUrl() {
        return url;
    }

    public void setAboutMe(String aboutMe) {
        this.aboutMe = aboutMe;
    }

    public void setBrand(Brand brand) {
        this.brand = brand;
    }

    public void setCategory(Category category) {
        this.category = category;
    }

    public void setCode(String code) {
        this.code = code;
    }

    public void setColor(Color2 color) {
        this.color = color;
    }

    public void setCrawlDate(String crawlDate) {
        this.crawlDate = crawlDate;
    }

    public void setCrawlState(int crawlState) {
        this.crawlState = crawlState;
    }

    public void setDescription(String description) {
        this.description = description;
    }

    public void setDomain(String domain) {
        this.domain = domain;
    }

    public void setFit(String fit) {
        this.fit = fit;
    }

    public void setGender(String gender) {
        this.gender = gender;
    }

    public void setId(int id) {
        this.id = id;
    }

    public void setLookAfterMe(String lookAfterMe) {
        this.lookAfterMe = lookAfterMe;
    }

    public void setName(String name) {
        this.name = name;
    }

    public void setPreviousPrice(String previousPrice) {
        this.previousPrice = previousPrice;
    }

    public void setPrice(String price) {
        this.price = price;
    }

    /**
     * Stores the given list reference directly, so later changes to that list show through
     * getProductDetailList.
     */
    public void setProductDetailList(List<ProductDetail> productDetailList) {
        this.productDetailList = productDetailList;
    }

    public void setProductPicList(List<ProductPicture> productPicList) {
        this.productPicList = productPicList;
    }

    public void setProductSizeList(List<ProductSize> productSizeList) {
        this.productSizeList = productSizeList;
    }

    public void setProductTag(String productTag) {
        this.productTag = productTag;
    }

    public void setSize(String size) {
        this.size = size;
    }

    public void setStatus(int status) {
        this.status = status;
    }

    public void setUrl(String url) {
        this.url = url;
    }

}
