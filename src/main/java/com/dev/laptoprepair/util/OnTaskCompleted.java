package com.dev.laptoprepair.util;

public interface OnTaskCompleted {
    void onTaskCompleted(String response);
}
