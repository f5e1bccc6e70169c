/*
 * Carries one image string; there is no setter or constructor to fill it.
 */
package com.dev.laptoprepair.dto;

public class AdvertiseDTO {
    private String image;

    public String getImage() {
        return image;
    }
}
