/*
 * Configuration response. Result carries base paths and thumbnail locations, while userTerms and
 * engineerTerms each hold a terms description. AppSession stores the whole object as JSON under
 * "urls" and rebuilds it on each read. The SerializedName keys are used both when writing and when
 * reading back, so the round trip keeps every field. SelfLocationUpdate2 appends
 * "staff/update-location" to getWebServiceDirectory, so that value must end with a path separator
 * for the URL to be well formed.
 */
package com.dev.laptoprepair.dto;

import com.google.gson.annotations.SerializedName;

public class UrlDto {
    private Result result;
    @SerializedName("user_terms")
    private Terms userTerms;
    /**
     * Uses the same Terms type as userTerms; only the JSON key differs.
     */
    @SerializedName("engineer_terms")
    private Terms engineerTerms;

    public Result getResult() {
        return result;
    }

    public Terms getUserTerms() {
        return userTerms;
    }

    public Terms getEngineerTerms() {
        return engineerTerms;
    }

    public static class Result {
        /**
         * No annotation, so the JSON key must be exactly "webServiceDirectory" in camelCase.
         */
        private String webServiceDirectory;
        private String user;
        private String product;
        private String category;
        @SerializedName("category_thumbnail")
        private String categoryThumbnail;
        private String service;
        /**
         * No annotation, so the key is the all-lowercase "brandthumbnail", unlike the snake_case
         * thumbnail keys.
         */
        private String brandthumbnail;
        private String request;
        @SerializedName("task_thumbnail")
        private String taskThumbnail;
        @SerializedName("staff_photo_id_thumbnail")
        private String staffPhotoIdThumbnail;
        @SerializedName("advertisement_thumbnail")
        private String advertisementThumbnail;
        /**
         * Named after its JSON key. Kept as text, and no version comparison happens here.
         */
        private String latest_app_version;

        public String getWebServiceDirectory() {
            return webServiceDirectory;
        }

        public String getUser() {
            return user;
        }

        public String getProduct() {
            return product;
        }

        public String getCategory() {
            return category;
        }

        public String getCategoryThumbnail() {
            return categoryThumbnail;
        }

        public String getService() {
            return service;
        }

        public String getBrandthumbnail() {
            return brandthumbnail;
        }

        public String getRequest() {
            return request;
        }

        public String getTaskThumbnail() {
            return taskThumbnail;
        }

        public String getStaffPhotoIdThumbnail() {
            return staffPhotoIdThumbnail;
        }

        public String getAdvertisementThumbnail() {
            return advertisementThumbnail;
        }

        public String getLatest_app_version() {
            return latest_app_version;
        }
    }

    /**
     * Shared by both terms fields. Gson leaves description null if its key is missing.
     */
    public static class Terms {
        private String description;

        public String getDescription() {
            return description;
        }
    }
}
