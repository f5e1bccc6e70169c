/*
 * One cart line read by Gson: cart id, product name, price, image and quantity, mapped from
 * snake_case keys.
 */
package com.dev.laptoprepair.dto;

import com.google.gson.annotations.SerializedName;

public class CartItemListDTO {
    @SerializedName("cart_id")
    private Integer cartId;
    @SerializedName("product_name")
    private String productName;
    /**
     * Boxed Integer, so this is null when the key is absent.
     */
    @SerializedName("product_price")
    private Integer productPrice;
    @SerializedName("product_image")
    private String productImage;
    @SerializedName("no_of_products")
    private Integer noOfProducts;

    public Integer getCartId() {
        return cartId;
    }

    public String getProductName() {
        return productName;
    }

    public Integer getProductPrice() {
        return productPrice;
    }

    public String getProductImage() {
        return productImage;
    }

    public Integer getNoOfProducts() {
        return noOfProducts;
    }

    /**
     * Quantity is the only field with a setter; every other field keeps its deserialized value.
     */
    public void setNoOfProducts(Integer noOfProducts) {
        this.noOfProducts = noOfProducts;
    }
}
