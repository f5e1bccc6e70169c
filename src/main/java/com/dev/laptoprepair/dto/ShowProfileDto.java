/*
 * Profile response with a single "result" object: first name, mobile number, email, address,
 * profile picture and photo id. Both classes implement Serializable, so the whole object can be
 * written with Java serialization, for example into an Intent extra.
 */
package com.dev.laptoprepair.dto;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

public class ShowProfileDto implements Serializable {
    private Result result;

    public Result getResult() {
        return result;
    }

    /**
     * Must be Serializable too. Java serialization of the outer object would otherwise throw
     * NotSerializableException whenever result is non-null.
     */
    public static class Result implements Serializable {
        @SerializedName("first_name")
        private String firstName;
        @SerializedName("mobile_number")
        private String mobileNumber;
        private String email;
        private String address;
        @SerializedName("profile_picture")
        private String profilePicture;
        @SerializedName("photo_id")
        private String photoId;

        public String getFirstName() {
            return firstName;
        }

        public String getMobileNumber() {
            return mobileNumber;
        }

        public String getEmail() {
            return email;
        }

        public String getAddress() {
            return address;
        }

        public String getProfilePicture() {
            return profilePicture;
        }

        public String getPhotoId() {
            return photoId;
        }
    }
}
