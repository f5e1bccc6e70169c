/*
 * One invoice line with item_name and amount. The amount stays a String, so no arithmetic happens
 * here.
 */
package com.dev.laptoprepair.dto;

import com.google.gson.annotations.SerializedName;

public class GetInvoiceDto {
    @SerializedName("item_name")
    private String itemName;
    private String amount;

    public String getItemName() {
        return itemName;
    }

    public String getAmount() {
        return amount;
    }
}
