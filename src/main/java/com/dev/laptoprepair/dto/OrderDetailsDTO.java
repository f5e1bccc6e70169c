package com.dev.laptoprepair.dto;

import com.google.gson.annotations.SerializedName;

/**
 * One ordered item read by Gson: product name, integer price, quantity and image.
 */
public class OrderDetailsDTO {
    @SerializedName("product_name")
    private String productName;
    @SerializedName("product_price")
    private Integer productPrice;
    /**
     * The JSON key "quantity" matches the field name, so no annotation is needed.
     */
    private Integer quantity;
    @SerializedName("product_image")
    private String productImage;

    public String getProductName() {
        return productName;
    }

    public Integer getProductPrice() {
        return productPrice;
    }

    public Integer getQuantity() {
        return quantity;
    }

    public String getProductImage() {
        return productImage;
    }
}
