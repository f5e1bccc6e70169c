/*
 * Edits the logged-in user's profile. The profile request starts in onCreateView, and its reply
 * fills latitude, longitude and showProfileDto and then the views through setData, which relies on
 * initView having bound them by then. String fields shared across the class carry the edited
 * values: the email watcher, onClick and onActivityResult write them, and RequestPost reads them
 * to build the update. On success the update broadcasts "edit_task" with the name and image,
 * stores the new values in the session's user and returns to the previous screen. getLatLong can
 * replace the coordinates through a blocking geocoding lookup.
 */
package com.dev.laptoprepair;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Typeface;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v7.app.ActionBar;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import com.android.volley.Request;
import com.dev.laptoprepair.dto.GetCitiesDto;
import com.dev.laptoprepair.dto.GetCountryDto;
import com.dev.laptoprepair.dto.GetStateDto;
import com.dev.laptoprepair.dto.ShowProfileDto;
import com.dev.laptoprepair.dto.UserDTO;
import com.dev.laptoprepair.util.AppConstants;
import com.dev.laptoprepair.util.AppSession;
import com.dev.laptoprepair.util.CameraActivity;
import com.dev.laptoprepair.util.HttpRequestHandler;
import com.dev.laptoprepair.util.OnPermissonResult;
import com.dev.laptoprepair.util.OnTaskCompleted;
import com.dev.laptoprepair.util.Utilities;
import com.google.gson.Gson;
import com.squareup.picasso.Picasso;

import java.io.File;
import java.io.IOException;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.json.JSONTokener;

public class EditProfile extends BaseFragment implements View.OnClickListener, AppConstants {

    private EditText etFirstName, etLastName, etAddress1, etAddress2, etPincode, etLandmark, etEmail;
    private Button bUpdate;
    Context context;
    Utilities utilities;
    /**
     * Address is built as address1 + " " + address2. address2 stays "" in this class, so address1
     * "12 Main St" gives "12 Main St " with a trailing space.
     */
    String first_name = "", last_name = "", Address = "", address1 = "", address2 = "";
    String city = "", pincode = "", state = "", country = "", landmark = "", email = "";
    AppSession appSession;
    private String picturePath = "";
    private String image = "";
    /**
     * Holds the file path returned by CameraActivity. An empty string means no new picture is
     * attached or broadcast.
     */
    private String updatedImage = "";
    ImageView ivUserProfile;
    Bitmap bitmap;
    Bundle bundle;
    Intent intent;
    private Uri cameraUri = null;
    GetCountryDto getCountryDto;
    GetStateDto getStateDto;
    GetCitiesDto getCitiesDto;
    private String cropPicturePath = "";
    private Spinner spCountry, spState, spCity;
    ArrayList<String> countryList, stateList, cityList, countryId, stateId, cityId;
    ArrayAdapter<String> countryAdapter, stateAdapter, cityAdapter;
    String country_id, state_id, cities_id;
    String profileImage = "";
    /**
     * Kept as strings because they are sent as form fields and stored through setLat/setLon. They
     * take the loaded profile's values, so an update keeps the stored place unless getLatLong
     * replaces them.
     */
    String latitude = "0.0";
    String longitude = "0.0";
    private static final String LOG_TAG = "Google Places Autocomplete";
    private static final String PLACES_API_BASE = "https://maps.googleapis.com/maps/api/geocode";
    private static final String TYPE_AUTOCOMPLETE = "";
    private static final String OUT_JSON = "/json";
    /**
     * Stays null until the profile reply has been parsed; onClick will not send an update before
     * then.
     */
    ShowProfileDto showProfileDto;
    private TextView tvMobile;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        context = getActivity();
        utilities = Utilities.getInstance(context);
        appSession = new AppSession(context);

        // The request is sent before the layout is inflated. setData later writes into views that
        // initView binds in onViewCreated.
        showProfile();
        return inflater.inflate(R.layout.edit_profile, container, false);
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        initToolbar();
        initView(view);
    }

    private void initView(View view) {
        utilities.showAds(view);
        etEmail = view.findViewById(R.id.et_email_registr);
        // Keeps email in step with the field. Because setText in setData also fires this watcher,
        // the loaded email is resent even if the user never edits it.
        etEmail.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence charSequence, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence charSequence, int start, int before, int count) {
                email = charSequence + "";
            }

            @Override
            public void afterTextChanged(Editable editable) {

            }
        });
        etFirstName = view.findViewById(R.id.et_firstName);
        etAddress1 = view.findViewById(R.id.et_address_l1);
        bUpdate = view.findViewById(R.id.b_update);
        bUpdate.setTypeface(Typeface.createFromAsset(getActivity().getAssets(), "fonts/Roboto-Regular.ttf"));
        bUpdate.setOnClickListener(this);
        ivUserProfile = view.findViewById(R.id.iv_edit_profile);
        ivUserProfile.setOnClickListener(this);
        tvMobile = view.findViewById(R.id.tv_mobile_edtprofile);
    }

    void setData() {
        if (showProfileDto.getResult().getProfilePicture() != null) {
            // The picture URL is the session's user base URL followed by the stored relative path.
            // The image is cropped to 90x90, and the logo is used as both placeholder and error
            // image.
            Picasso.with(context).load(appSession.getUrls().getResult().getUser() + showProfileDto.getResult().getProfilePicture()).resize(90, 90).centerCrop().
                    error(R.drawable.logo3x).placeholder(R.drawable.logo3x).into(ivUserProfile);
        }
        // Concatenating with "" shows a null name or number as the text "null"; a null email
        // leaves its field empty.
        etFirstName.setText("" + showProfileDto.getResult().getFirstName());
        tvMobile.setText("" + showProfileDto.getResult().getMobileNumber());
        etEmail.setText(showProfileDto.getResult().getEmail());
        etAddress1.setText(showProfileDto.getResult().getAddress());
    }

    private void initToolbar() {
        final ActionBar ab = ((DashboardActivity) context).getSupportActionBar();
        ab.show();
        ((DashboardActivity) getActivity()).createBackButton(getResources().getString(R.string.title_edit_profile));
        final ColorDrawable colorDrawable = new ColorDrawable();

        // set the color that you want to give to your toolbar
        colorDrawable.setColor(getResources().getColor(R.color.colorPrimary));

        ab.setBackgroundDrawable(colorDrawable);
        ab.setDisplayHomeAsUpEnabled(true);
        ab.setDisplayShowHomeEnabled(true);
        ((DashboardActivity) getActivity()).setNavigationIconColor(2);
        ab.setDisplayShowTitleEnabled(false);
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.b_update:
                // A failure to hide the keyboard is only printed, so it never blocks the update.
                try {
                    Utilities.hideKeyboard();
                } catch (Exception e) {
                    e.printStackTrace();
                }
                // Only the name and first address line are read from their fields here; email
                // already holds the watcher's latest text.
                first_name = etFirstName.getText().toString();
                address1 = etAddress1.getText().toString();
                Address = address1 + " " + address2;
                // Nothing is sent until the profile has loaded, as the update resends its mobile
                // number.
                if (showProfileDto != null && isValid()) {
                    if (utilities.isNetworkAvailable()) {
                        if (appSession.getUrls() != null) {
                            if (appSession.getUrls().getResult() != null) {
                                String url = appSession.getUrls().getResult().getWebServiceDirectory() + "edit-profile";
                                RequestPost(url);
                            }
                        }
                    } else {
                        utilities.dialogOK(context, "", context.getResources().getString(R.string.network_error), "ok", false);
                    }
                }
                break;
            case R.id.iv_edit_profile:
                // The camera opens only if permission is granted. Request code 123 is matched
                // again in onActivityResult.
                OnPermissonResult permissionResult = new OnPermissonResult() {
                    @Override
                    public void onPermissionResult(boolean result) {
                        if (result) {
                            Intent intent = new Intent(getActivity(), CameraActivity.class);
                            startActivityForResult(intent, 123);
                        }
                    }
                };
                utilities.checkPermission(getActivity(), permissionResult);
                break;
        }
    }

    /**
     * Blocks the calling thread while it reads the geocoding reply in 1024-char chunks. Only
     * spaces in the address are encoded, as %20; other characters go into the query unchanged.
     * Each entry in "results" overwrites latitude and longitude, so with two results the second
     * one's coordinates win. If the request fails, the body stays empty, the tokener throws, the
     * error is logged, and the previous coordinates are kept.
     */
    public void getLatLong(String address) {
        HttpURLConnection conn = null;
        StringBuilder jsonResults = new StringBuilder();
        try {
            StringBuilder sb = new StringBuilder(PLACES_API_BASE + TYPE_AUTOCOMPLETE + OUT_JSON);
            sb.append("?address=" + address.replace(" ", "%20"));
            sb.append("&key=" + "YOUR_GOOGLE_API_KEY");
            Log.d(getClass().getName(), "sb : " + sb.toString());

            URL url = new URL(sb.toString());
            conn = (HttpURLConnection) url.openConnection();
            InputStreamReader in = new InputStreamReader(conn.getInputStream());
            Log.d(getClass().getName(), "google_url: " + url);

            // Load the results into a StringBuilder
            int read;
            char[] buff = new char[1024];
            while ((read = in.read(buff)) != -1) {
                jsonResults.append(buff, 0, read);
            }

        } catch (MalformedURLException e) {
            Log.e(getClass().getName(), "Error processing Places API URL", e);
        } catch (IOException e) {
            Log.e(getClass().getName(), "Error connecting to Places API", e);
        } finally {
            if (conn != null) {
                conn.disconnect();
            }
        }
        try {
            // Checks that the top-level value is a JSON object before parsing, so an array or
            // plain-text reply is skipped.
            if (new JSONTokener(String.valueOf(jsonResults.toString())).nextValue() instanceof JSONObject) {
                JSONObject jsonObj = new JSONObject(String.valueOf(jsonResults.toString()));
                if (jsonObj.optJSONArray("results") != null) {
                    JSONArray predsJsonArray = jsonObj.getJSONArray("results");
                    // Take the location coordinates from the results
                    for (int i = 0; i < predsJsonArray.length(); i++) {
                        JSONObject obj = predsJsonArray.getJSONObject(i);
                        JSONObject geoOb = obj.getJSONObject("geometry");
                        JSONObject locationOb = geoOb.getJSONObject("location");
                        // getString returns the number's text form, which suits the String fields
                        // used for the form values.
                        latitude = locationOb.getString("lat");
                        longitude = locationOb.getString("lng");
                        Log.i(getClass().getName(), "Lat long " + latitude + " / " + longitude);
                    }
                }

            }
            Log.i(getClass().getName(), "google api response " + jsonResults.toString());
        } catch (Exception e) {
            Log.e(getClass().getName(), "Cannot process JSON results", e);
        }

    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        appSession = new AppSession(context);
        // Accepts only request 123 with result code 2 and an "image" extra. An empty path leaves
        // both the shown picture and updatedImage unchanged.
        if (requestCode == 123 && resultCode == 2 && data.hasExtra("image")) {
            if (!data.getStringExtra("image").equals("")) {
                Picasso.with(context).load(new File(data.getStringExtra("image"))).resize(100, 100).centerCrop().
                        error(R.drawable.user_image).placeholder(R.drawable.user_image).into(ivUserProfile);
                updatedImage = data.getStringExtra("image");
            }
        }
    }

    private void RequestPost(String url) {
        OnTaskCompleted onTaskCompleted = new OnTaskCompleted() {
            @Override
            public void onTaskCompleted(String response) {
                Log.d("response", "" + response);
                try {
                    JSONObject object = new JSONObject(response);
                    if (object.getString("success").equals("true")) {
                        // Sends the new name and image path. The path is "" when no picture was
                        // chosen, because RequestPost clears it before sending.
                        Intent i = new Intent("edit_task");
                        i.putExtra("name", first_name);
                        i.putExtra("image", updatedImage);
                        context.sendBroadcast(i);
                        // The stored user is updated only after the server confirms, so a failed
                        // update leaves the session unchanged.
                        UserDTO userDTO = appSession.getUser();
                        userDTO.setFirstName(first_name);
                        userDTO.setAddress(Address);
                        userDTO.setLandmark(landmark);
                        userDTO.setLat(latitude);
                        userDTO.setLon(longitude);
                        appSession.setUser(userDTO);
                        Toast.makeText(context, object.getString("message"), Toast.LENGTH_SHORT).show();
                        // Leaves the screen only after the session has been saved, and only while
                        // the screen is still attached.
                        if (!isAdded()) return;
                        getActivity().onBackPressed();
                    } else {
                        utilities.dialogOK(context, "", object.getString("message"), "OK", false);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        };
        Map<String, String> dataParams = new HashMap<>();
        dataParams.put("first_name", first_name);
        // The mobile number cannot be edited here and is resent as loaded; onClick posts only once
        // showProfileDto has arrived.
        dataParams.put("mobile_number", showProfileDto.getResult().getMobileNumber());
        // Prefixing with "" turns a null email into the text "null" rather than leaving a null
        // value in the map.
        dataParams.put("email", "" + email);
        dataParams.put("address", Address);
        dataParams.put("user_type", appSession.getUser().getUserType());
        dataParams.put("lat", latitude);
        dataParams.put("long", longitude);
        Map<String, String> imageParams = new HashMap<>();
        // The image map gets an entry only when a picture path exists; otherwise updatedImage is
        // reset to "" for the broadcast.
        if (updatedImage != null && !updatedImage.equals("")) {
            imageParams.put("profile_picture", updatedImage);
        } else {
            updatedImage = "";
        }
        HttpRequestHandler httpRequestHandler = new HttpRequestHandler();
        // Uses the overload that also takes the image map, posting it alongside the form fields.
        httpRequestHandler.makeServerRequest(Request.Method.POST, getActivity(), url, onTaskCompleted, dataParams, imageParams, true);
    }

    private boolean isValid() {
        // A blank name is rejected first. Email is checked only when the name passes and the email
        // is non-empty, so "" is accepted but "abc" goes through checkEmail.
        if (first_name.equals("") || first_name == null) {
            utilities.dialogOK(context, "", getString(R.string.please_enter_full_name), getString(R.string.ok), false);
            etFirstName.requestFocus();
            return false;
        }else if (email.length() >= 1) {
            Log.i(getClass().getName(), "address valid 2");
            if (!utilities.checkEmail(email)) {
                utilities.dialogOK(context, getString(R.string.validation_title), getString(R.string.please_enter_valid_email), getString(R.string.ok), false);
                etEmail.requestFocus();
                return false;
            }
        }
        return true;
    }

    private void showProfile() {
        OnTaskCompleted onTaskCompleted = new OnTaskCompleted() {
            @Override
            public void onTaskCompleted(String response) {
                try {
                    JSONObject object = new JSONObject(response);
                    if (object.getString("success").equals("true")) {
                        JSONObject resultObject = object.getJSONObject("result");
                        // optString keeps the current value when a key is missing, so the "0.0"
                        // defaults stay in that case. Gson then maps the whole reply into the DTO.
                        latitude = resultObject.optString("lat", latitude);
                        longitude = resultObject.optString("long", longitude);
                        Gson gson = new Gson();
                        showProfileDto = gson.fromJson(response.toString(), ShowProfileDto.class);
                        setData();
                    } else {
                        utilities.dialogOK(getActivity(), "", object.getString("message"), "Ok", false);
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        };
        Map<String, String> dataParams = new HashMap<>();
        // The request carries the stored user's type and goes to the web service directory plus
        // "profile".
        dataParams.put("user_type", appSession.getUser().getUserType());
        HttpRequestHandler httpRequestHandler = new HttpRequestHandler();
        httpRequestHandler.makeServerRequest(Request.Method.POST, context, appSession.getUrls().getResult().getWebServiceDirectory() + "profile", onTaskCompleted, dataParams, true);
    }
}
