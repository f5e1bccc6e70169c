/*
 * Wraps a "result" array of services. Each entry maps id, service_name, service_image and type,
 * all read-only.
 */
package com.dev.laptoprepair.dto;

import com.google.gson.annotations.SerializedName;

import java.util.List;

public class SubCategoryDto {
    /**
     * Null when the key is absent.
     */
    private List<Result> result;

    public List<Result> getResult() {
        return result;
    }

    public static class Result {
        private Integer id;
        @SerializedName("service_name")
        private String serviceName;
        @SerializedName("service_image")
        private String serviceImage;
        private String type;

        public Integer getId() {
            return id;
        }

        public String getServiceName() {
            return serviceName;
        }

        public String getServiceImage() {
            return serviceImage;
        }

        public String getType() {
            return type;
        }
    }
}
