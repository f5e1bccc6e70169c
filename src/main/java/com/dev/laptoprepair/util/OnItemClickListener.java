package com.dev.laptoprepair.util;

import android.view.View;

public class OnItemClickListener implements View.OnClickListener {
    private int position;
    private Object item;
    private final OnItemClickCallback onItemClickCallback;

    public OnItemClickListener(int position, OnItemClickCallback onItemClickCallback) {
        this.position = position;
        this.onItemClickCallback = onItemClickCallback;
    }

    public OnItemClickListener(Object item, OnItemClickCallback onItemClickCallback) {
        this.item = item;
        this.onItemClickCallback = onItemClickCallback;
    }

    @Override
    public void onClick(View view) {
        if (item != null) {
            onItemClickCallback.onItemClicked(view, item);
        } else {
            onItemClickCallback.onItemClicked(view, position);
        }
    }

    public interface OnItemClickCallback {
        void onItemClicked(View view, int position);

        void onItemClicked(View view, Object item);
    }
}
