/*
 * Pairs a Product with like and love flags kept as ints, exposed both as raw values and as
 * booleans.
 */
package com.calnetec.sosie.model;

public class ProductReaction {
    private Product productObject;
    private int isLike;
    private int isLove;
    public ProductReaction(Product productObject, int isLike, int isLove) {
        this.productObject = productObject;
        this.isLike = isLike;
        this.isLove = isLove;
    }

    public int getLike() {
        return isLike;
    }

    public int getLove() {
        return isLove;
    }

    public Product getProductObject() {
        return productObject;
    }

    /**
     * Only the value 1 counts as liked; 0, 2 and -1 all give false, while getLike still returns
     * the raw int.
     */
    public boolean isLike() {
        return isLike == 1;
    }

    public void setIsLike(int like) {
        isLike = like;
    }

    public void setIsLove(int love) {
        isLove = love;
    }

    public void setProductObject(Product productObject) {
        this.productObject = productObject;
    }

    /**
     * Follows the same rule as isLike: true only when isLove equals 1.
     */
    public boolean isLove() {
        return isLove == 1;
    }
}
