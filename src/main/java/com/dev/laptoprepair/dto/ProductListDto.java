/*
 * Wraps a "result" array of product rows. Each row maps id, product_name, product_price and
 * product_image, so a list screen gets an id per row for later lookups.
 */
package com.dev.laptoprepair.dto;

import com.google.gson.annotations.SerializedName;

import java.util.List;

public class ProductListDto {
    /**
     * Null, not empty, when the key is absent.
     */
    private List<Result> result;

    public List<Result> getResult() {
        return result;
    }

    public static class Result {
        /**
         * No annotation, so it reads the plain "id" key.
         */
        private Integer id;
        @SerializedName("product_name")
        private String productName;
        @SerializedName("product_price")
        private Integer productPrice;
        @SerializedName("product_image")
        private String productImage;

        public Integer getId() {
            return id;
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
    }
}
