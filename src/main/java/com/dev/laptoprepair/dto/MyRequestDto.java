package com.dev.laptoprepair.dto;

import com.google.gson.annotations.SerializedName;

/**
 * One service request read by Gson: two ids, status and type, contact name, address and phone,
 * problem text, image and creation time. The status setter is the only way to change a field after
 * parsing.
 */
public class MyRequestDto {
    /**
     * Read from "id"; requestId comes from the separate "request_id" key, so the two can differ.
     */
    private Integer id;
    @SerializedName("request_id")
    private Integer requestId;
    @SerializedName("request_status")
    private String requestStatus;
    @SerializedName("request_type")
    private String requestType;
    private String name;
    private String address;
    @SerializedName("mobile_number")
    private String mobileNumber;
    private String problem;
    /**
     * A plain string from request_image; nothing here builds a URL from it.
     */
    @SerializedName("request_image")
    private String requestImage;
    /**
     * Raw string, not parsed into a date.
     */
    @SerializedName("created_at")
    private String createdAt;

    public Integer getId() {
        return id;
    }

    public Integer getRequestId() {
        return requestId;
    }

    public String getRequestStatus() {
        return requestStatus;
    }

    /**
     * Lets the held object's status change in memory; every other field stays as received.
     */
    public void setRequestStatus(String requestStatus) {
        this.requestStatus = requestStatus;
    }

    public String getRequestType() {
        return requestType;
    }

    public String getName() {
        return name;
    }

    public String getAddress() {
        return address;
    }

    public String getMobileNumber() {
        return mobileNumber;
    }

    public String getProblem() {
        return problem;
    }

    public String getRequestImage() {
        return requestImage;
    }

    public String getCreatedAt() {
        return createdAt;
    }
}
