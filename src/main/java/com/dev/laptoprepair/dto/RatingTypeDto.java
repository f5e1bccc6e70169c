/*
 * Wraps a "result" array of rating types, each with an id from rating_type_id and a type string.
 */
package com.dev.laptoprepair.dto;

import com.google.gson.annotations.SerializedName;

import java.util.List;

public class RatingTypeDto {
    private List<Result> result;

    public List<Result> getResult() {
        return result;
    }

    /**
     * Static nested, so Gson can instantiate it.
     */
    public static class Result {
        @SerializedName("rating_type_id")
        private Integer ratingTypeId;
        private String type;

        public Integer getRatingTypeId() {
            return ratingTypeId;
        }

        public String getType() {
            return type;
        }
    }
}
