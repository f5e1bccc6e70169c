/*
 * Wraps a JSON object whose "result" is a single object rather than an array, unlike the list
 * wrappers. That object maps one product's name, price, image, category name and description.
 */
package com.dev.laptoprepair.dto;

import com.google.gson.annotations.SerializedName;

public class ProductDetailDto {
    /**
     * Null when the response has no "result" key.
     */
    private Result result;

    public Result getResult() {
        return result;
    }

    /**
     * Static nested, so Gson can create it on its own.
     */
    public static class Result {
        @SerializedName("product_name")
        private String productName;
        @SerializedName("product_price")
        private Integer productPrice;
        @SerializedName("product_image")
        private String productImage;
        @SerializedName("category_name")
        private String categoryName;
        /**
         * No annotation, so the JSON key is exactly "description".
         */
        private String description;

        public String getProductName() {
            return productName;
        }

        public Integer getProductPrice() {
            return productPrice;
        }

        public String getProductImage() {
            return productImage;
        }

        public String getCategoryName() {
            return categoryName;
        }

        public String getDescription() {
            return description;
        }
    }
}
