/*
 * One app listing read by Gson: name from app_name, a description, an image string and a url
 * string. Getters only.
 */
package com.dev.laptoprepair.dto;

import com.google.gson.annotations.SerializedName;

public class OurAppsDTO {
    @SerializedName("app_name")
    private String appName;
    private String description;
    private String image;
    private String url;

    public String getAppName() {
        return appName;
    }

    public String getDescription() {
        return description;
    }

    public String getImage() {
        return image;
    }

    public String getUrl() {
        return url;
    }
}
