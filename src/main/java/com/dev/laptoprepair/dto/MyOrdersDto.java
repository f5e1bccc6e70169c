/*
 * One order summary read by Gson: order id, user name, creation time, status and product image.
 */
package com.dev.laptoprepair.dto;

import com.google.gson.annotations.SerializedName;

public class MyOrdersDto {
    @SerializedName("order_id")
    private Integer orderId;
    @SerializedName("user_name")
    private String userName;
    /**
     * Kept as the raw string; no date parsing happens here.
     */
    @SerializedName("created_at")
    private String createdAt;
    private String status;
    /**
     * The field is named after its JSON key, so no annotation is needed, and the getter keeps the
     * underscore.
     */
    private String product_image;

    public Integer getOrderId() {
        return orderId;
    }

    public String getUserName() {
        return userName;
    }

    public String getCreatedAt() {
        return createdAt;
    }

    public String getStatus() {
        return status;
    }

    public String getProduct_image() {
        return product_image;
    }
}
