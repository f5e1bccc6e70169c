package com.dev.laptoprepair.dto;

import com.google.gson.annotations.SerializedName;

/**
 * One task read by Gson: id, name, priority, status, start date and creation time. Status alone
 * can be changed after parsing.
 */
public class TaskDTO {
    @SerializedName("task_id")
    private Integer taskId;
    @SerializedName("task_name")
    private String taskName;
    /**
     * Plain strings; no ordering or enum is enforced here.
     */
    private String priority;
    private String status;
    /**
     * Start date and created_at are kept as raw strings.
     */
    @SerializedName("start_date")
    private String startDate;
    @SerializedName("created_at")
    private String createdAt;

    public Integer getTaskId() {
        return taskId;
    }

    public String getTaskName() {
        return taskName;
    }

    public String getPriority() {
        return priority;
    }

    public String getStatus() {
        return status;
    }

    /**
     * The only setter, so an in-memory status change leaves the other fields as fetched.
     */
    public void setStatus(String status) {
        this.status = status;
    }

    public String getStartDate() {
        return startDate;
    }

    public String getCreatedAt() {
        return createdAt;
    }
}
