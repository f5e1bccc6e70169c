/*
 * One menu entry built in code with setters: an id, a label, an int image, a boolean flag, a
 * request string and a notification text.
 */
package com.dev.laptoprepair.dto;

public class MenuDto {
    /**
     * Primitive fields default to 0 or false until set; the String fields default to null.
     */
    private int menuItemId;
    private String menuItemName;
    /**
     * An int, so this holds a numeric id, never a URL or path.
     */
    private int image;
    private boolean menuImg;
    private String request;
    /**
     * Null until set, so readers must handle the unset case.
     */
    private String menuNotification;

    public int getMenuItemId() {
        return menuItemId;
    }

    public void setMenuItemId(int menuItemId) {
        this.menuItemId = menuItemId;
    }

    public String getMenuItemName() {
        return menuItemName;
    }

    public void setMenuItemName(String menuItemName) {
        this.menuItemName = menuItemName;
    }

    public int getImage() {
        return image;
    }

    public void setImage(int image) {
        this.image = image;
    }

    public boolean isMenuImg() {
        return menuImg;
    }

    public void setMenuImg(boolean menuImg) {
        this.menuImg = menuImg;
    }

    public String getRequest() {
        return request;
    }

    public void setRequest(String request) {
        this.request = request;
    }

    public String getMenuNotification() {
        return menuNotification;
    }

    public void setMenuNotification(String menuNotification) {
        this.menuNotification = menuNotification;
    }
}
