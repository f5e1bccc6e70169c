package com.dev.laptoprepair.dto;

import com.google.gson.annotations.SerializedName;

/**
 * One notification read by Gson: its id, linked task and request ids, text, creation time and read
 * status. All fields are read-only.
 */
public class NotificationDTO {
    @SerializedName("notification_id")
    private Integer notificationId;
    /**
     * Named after the JSON keys, so no annotation is needed. Either id is null when the key is
     * missing.
     */
    private Integer task_id;
    private Integer request_id;
    private String description;
    @SerializedName("created_at")
    private String createdAt;
    /**
     * A String, not a boolean, so callers compare its text.
     */
    private String read_status;

    public Integer getNotificationId() {
        return notificationId;
    }

    public Integer getTask_id() {
        return task_id;
    }

    public Integer getRequest_id() {
        return request_id;
    }

    public String getDescription() {
        return description;
    }

    public String getCreatedAt() {
        return createdAt;
    }

    public String getRead_status() {
        return read_status;
    }
}
