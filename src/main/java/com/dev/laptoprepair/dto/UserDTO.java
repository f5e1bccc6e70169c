/*
 * The signed-in account as the server returns it: identity, contact, verification, picture, role,
 * token, address and coordinates. AppSession stores it as JSON under "user" and returns a newly
 * parsed copy on every read. Any setter change therefore lasts only after the object is passed
 * back to setUser. Setters exist for fields edited on the device; landmark, lat and lon are
 * write-only here and leave the object only through serialization.
 */
package com.dev.laptoprepair.dto;

import com.google.gson.annotations.SerializedName;

public class UserDTO {
    /**
     * Boxed, so it is null if the key is absent.
     */
    private Integer id;
    @SerializedName("first_name")
    private String firstName;
    @SerializedName("last_name")
    private String lastName;
    private String email;
    @SerializedName("mobile_number")
    private String mobileNumber;
    @SerializedName("mobile_verification_code")
    private String mobileVerificationCode;
    /**
     * Named after its JSON key, so no annotation is needed. A String rather than a boolean.
     */
    private String mobile_verification_status;
    @SerializedName("profile_picture")
    private String profilePicture;
    /**
     * Separate from AppSession.getUserType, which keeps its own stored value.
     */
    @SerializedName("user_type")
    private String userType;
    private String token;
    private String address;
    private String landmark;
    private String lat;
    /**
     * "long" is a Java keyword, so the field is named lon and mapped to the key with
     * SerializedName. SelfLocationUpdate2 posts the same key name.
     */
    @SerializedName("long")
    private String lon;

    public Integer getId() {
        return id;
    }

    public String getFirstName() {
        return firstName;
    }

    public void setFirstName(String firstName) {
        this.firstName = firstName;
    }

    public String getLastName() {
        return lastName;
    }

    public String getEmail() {
        return email;
    }

    public String getMobileNumber() {
        return mobileNumber;
    }

    public void setMobileNumber(String mobileNumber) {
        this.mobileNumber = mobileNumber;
    }

    public String getMobileVerificationCode() {
        return mobileVerificationCode;
    }

    public String getMobile_verification_status() {
        return mobile_verification_status;
    }

    /**
     * Lets the stored verification status change in memory before the user is saved again.
     */
    public void setMobile_verification_status(String mobile_verification_status) {
        this.mobile_verification_status = mobile_verification_status;
    }

    public String getProfilePicture() {
        return profilePicture;
    }

    public String getUserType() {
        return userType;
    }

    public String getToken() {
        return token;
    }

    public String getAddress() {
        return address;
    }

    public void setAddress(String address) {
        this.address = address;
    }

    /**
     * Landmark, lat and lon have setters but no getters in this class.
     */
    public void setLandmark(String landmark) {
        this.landmark = landmark;
    }

    public void setLat(String lat) {
        this.lat = lat;
    }

    public void setLon(String lon) {
        this.lon = lon;
    }
}
