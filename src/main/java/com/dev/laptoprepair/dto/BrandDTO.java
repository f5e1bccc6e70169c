/*
 * One brand record read by Gson. Its snake_case JSON keys map to camelCase fields through
 * SerializedName, and it exposes getters only.
 */
package com.dev.laptoprepair.dto;

import com.google.gson.annotations.SerializedName;

public class BrandDTO {
    /**
     * Integer wrappers let a missing JSON key stay null rather than become 0.
     */
    private Integer id;
    @SerializedName("category_id")
    private Integer categoryId;
    @SerializedName("brand_name")
    private String brandName;
    @SerializedName("brand_image")
    private String brandImage;
    /**
     * No annotation, so the JSON key is "type".
     */
    private String type;

    public Integer getId() {
        return id;
    }

    public Integer getCategoryId() {
        return categoryId;
    }

    public String getBrandName() {
        return brandName;
    }

    public String getBrandImage() {
        return brandImage;
    }

    public String getType() {
        return type;
    }
}
