/*
 * Wraps a JSON object whose "result" array lists categories. Each Result maps category_id,
 * category_name, category_image and type, and all are read-only getters.
 */
package com.dev.laptoprepair.dto;

import com.google.gson.annotations.SerializedName;

import java.util.List;

public class HomeDto {
    /**
     * Gson leaves this null, not an empty list, when the key is absent.
     */
    private List<Result> result;

    public List<Result> getResult() {
        return result;
    }

    /**
     * Static, so Gson can build it without an enclosing HomeDto instance.
     */
    public static class Result {
        @SerializedName("category_id")
        private Integer categoryId;
        @SerializedName("category_name")
        private String categoryName;
        @SerializedName("category_image")
        private String categoryImage;
        private String type;

        public Integer getCategoryId() {
            return categoryId;
        }

        public String getCategoryName() {
            return categoryName;
        }

        public String getCategoryImage() {
            return categoryImage;
        }

        public String getType() {
            return type;
        }
    }
}
