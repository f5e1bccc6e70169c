/*
 * Lets a staff user load and edit their own profile: name, optional email, address, a profile
 * picture and a photo ID image. While the view is created, showProfile posts to the "profile"
 * endpoint, and its callback parses the reply with Gson into showProfileDto and fills the form
 * through setData. The two image views open CameraActivity after a permission check, and
 * onActivityResult keeps the returned file paths in updatedImage and updatedImagePhotoId. The
 * update button validates the form and geocodes the address on a background AsyncTask that writes
 * the shared latitude and longitude fields. Only after that does RequestPost send the edit with
 * those coordinates and image paths; on success it broadcasts the new name and image and leaves
 * the screen.
 */
package com.dev.laptoprepair.staff;

import android.app.Dialog;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.Typeface;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.provider.MediaStore;
import android.support.annotation.Nullable;
import android.support.v7.app.ActionBar;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import com.android.volley.Request;
import com.dev.laptoprepair.BaseFragment;
import com.dev.laptoprepair.R;
import com.dev.laptoprepair.dto.GetCitiesDto;
import com.dev.laptoprepair.dto.GetCountryDto;
import com.dev.laptoprepair.dto.GetStateDto;
import com.dev.laptoprepair.dto.ShowProfileDto;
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
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.json.JSONTokener;

/**
 * Fragment that is also the click listener for its own buttons. It must be hosted by StaffHome,
 * because initToolbar casts the activity to that class.
 */
public class StaffEditProfile extends BaseFragment implements View.OnClickListener,AppConstants
{

    AppSession appSession;
    private Button bUpdate;
    Bitmap bitmap;
    private Button btnphotoid;

    Bundle bundle;
    /**
     * These ids are sent unchanged as country_id, state_id and city_id by RequestPost.
     */
    String cities_id;
    ArrayAdapter<String> cityAdapter;
    ArrayList<String> cityId;
    ArrayList<String> cityList;
    Context context;
    ArrayAdapter<String> countryAdapter;
    ArrayList<String> countryId;
    ArrayList<String> countryList;
    String country_id;
    private EditText etAddress1;

    private EditText etEmail;
    private EditText etFirstName;
    GetCitiesDto getCitiesDto;
    GetCountryDto getCountryDto;
    GetStateDto getStateDto;
    Intent intent;
    private ImageView ivCard;
    ImageView ivUserProfile;
    /**
     * Stays null until showProfile's reply parses successfully; setData and RequestPost both read
     * from it.
     */
    ShowProfileDto showProfileDto;
    private Spinner spCity;
    private Spinner spCountry;
    private Spinner spState;
    ArrayAdapter<String> stateAdapter;
    ArrayList<String> stateId;
    ArrayList<String> stateList;
    String state_id;
    private TextView tvMobile;
    Utilities utilities;
    /**
     * first_name and address1 are read again from their fields when update is pressed, so they
     * hold exactly what gets posted.
     */
    String first_name = "";
    String address1 = "";
    String address2 = "";
    private String picturePath = "";
    private String image = "";
    /**
     * Local file paths returned by CameraActivity. An empty value means no new picture was taken,
     * and then no image parameter is added for it.
     */
    private String updatedImage = "";
    private String updatedImagePhotoId = "";
    /**
     * Kept in step with the email field by its TextWatcher, including text placed there by
     * setData, and posted as typed.
     */
    private String email = "";

    private Uri cameraUri = null;
    private String cropPicturePath = "";
    String imageStatus = "";

    /**
     * Coordinates are held as strings. The value "0.0" marks that geocoding has produced no
     * result, and onPostExecute treats that as failure.
     */
    String latitude = "0.0", longitude = "0.0";

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        context = getActivity();
        utilities = Utilities.getInstance(context);
        appSession = new AppSession(context);
        bundle = getArguments();
        showProfile();
        return inflater.inflate(R.layout.staff_edit_profile,container,false);
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        context = getActivity();
        utilities = Utilities.getInstance(context);
        appSession = new AppSession(context);
        initToolbar();
        initView(view);
        Log.e("imagesss", "<<<<<<<<<<<>>>>>>>>>>>>>>>>" + showProfileDto);
    }

    /**
     * Binds the form views and wires the listeners. The email and address watchers copy every text
     * change into the email and address1 fields.
     */
    private void initView(View v) {
        etEmail = v.findViewById(R.id.et_email_registr);
        etEmail.addTextChangedListener(new TextWatcher()
        {
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                email = s+"";
            }

            public void afterTextChanged(Editable s)
            {
            }

            public void beforeTextChanged(CharSequence s, int start, int count, int after)
            {
            }
        });

        ivCard = v.findViewById(R.id.iv_upload_image_submitprob);

        btnphotoid = v.findViewById(R.id.btn_photo_id);
        btnphotoid.setOnClickListener(this);

        etFirstName = v.findViewById(R.id.et_firstName);
        etAddress1 = v.findViewById(R.id.et_address_l1);
        etAddress1.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                address1 = s + "";
            }

            @Override
            public void afterTextChanged(Editable s) {

            }
        });
        bUpdate = v.findViewById(R.id.b_update);
        // The font is loaded from assets under fonts/, so that file must be bundled or
        // createFromAsset throws.
        bUpdate.setTypeface(Typeface.createFromAsset(getActivity().getAssets(),"fonts/"+"Roboto-Regular.ttf"));
        bUpdate.setOnClickListener(this);
        ivUserProfile = v.findViewById(R.id.iv_edit_profile);
        ivUserProfile.setOnClickListener(this);
        tvMobile = v.findViewById(R.id.tv_mobile_edtprofile);

    }

    /**
     * Shows the host's action bar with the primary colour and an up arrow. It passes the
     * edit-profile title to StaffHome.createBackButton and hides the bar's own title.
     */
    private void initToolbar() {
        ActionBar actionBar = (((StaffHome) context).getSupportActionBar());
        actionBar.show();
        ((StaffHome) getActivity()).createBackButton(getResources().getString(R.string.title_edit_profile));
        ColorDrawable colorDrawable = new ColorDrawable();
        colorDrawable.setColor(getResources().getColor(R.color.colorPrimary));
        actionBar.setBackgroundDrawable(colorDrawable);
        actionBar.setDisplayHomeAsUpEnabled(true);
        actionBar.setDisplayShowHomeEnabled(true);
        ((StaffHome) getActivity()).setNavigationIconColor(2);
        actionBar.setDisplayShowTitleEnabled(false);
    }



    /**
     * Handles the three clickable views. The two image views differ only in request code: 123 for
     * the profile picture and 1234 for the photo ID. onActivityResult uses that code to pick the
     * target view and field.
     */
    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.iv_edit_profile:
                imageStatus = "1";
                // CameraActivity is started only when the permission check reports allowed; on
                // denial nothing happens.
                OnPermissonResult permissionResult = new OnPermissonResult() {
                    @Override
                    public void onPermissionResult(boolean isAllowed) {
                        if (isAllowed) {
                            Intent cameraIntent = new Intent(getActivity(), CameraActivity.class);
                            startActivityForResult(cameraIntent, 123);
                        }
                    }
                };
                utilities.checkPermission(getActivity(), permissionResult);
                break;
            case R.id.btn_photo_id:
                imageStatus = "1";
                OnPermissonResult photoIdPermissionResult = new OnPermissonResult() {
                    @Override
                    public void onPermissionResult(boolean isAllowed) {
                        if (isAllowed) {
                            Intent cameraIntent = new Intent(getActivity(), CameraActivity.class);
                            startActivityForResult(cameraIntent, 1234);
                        }
                    }
                };
                utilities.checkPermission(getActivity(), photoIdPermissionResult);
                break;
            case R.id.b_update:
                try {
                    Utilities.hideKeyboard();
                } catch (Exception e) {
                    e.printStackTrace();
                }
                // first_name has no watcher, so this is the only place it is captured from the
                // form.
                first_name = etFirstName.getText().toString();
                address1 = etAddress1.getText().toString();
                // The edit sends back the loaded profile's mobile number, so it waits for that
                // profile.
                if (showProfileDto == null) {
                    utilities.dialogOK(context, "", context.getString(R.string.server_error), context.getString(R.string.ok), false);
                } else if (isValid()) {

                    // The checks run in order: profile loaded, name and email, network, stored
                    // URLs, then address. The update goes ahead only when the session holds URLs.
                    if (utilities.isNetworkAvailable()) {
                        if (appSession.getUrls() != null && appSession.getUrls().getResult() != null) {

                            if (address1.isEmpty()) {
                                Log.i(getClass().getName(), "address valid");
                                utilities.dialogOK(context, getString(R.string.validation_title),
                                        getString(R.string.please_enter_address), getString(R.string.ok), false);
                                etAddress1.requestFocus();

                            } else if (address1 == null || address1.equals("")) {
                                Log.i(getClass().getName(), "address valid");
                                utilities.dialogOK(context, getString(R.string.validation_title), getString(R.string.please_enter_address), getString(R.string.ok), false);
                                etAddress1.requestFocus();
                            } else if (address1.length() <= 10) {
                                Log.i(getClass().getName(), "address valid 3");
                                Log.i(getClass().getName(), "address field");
                                utilities.dialogOK(context, getString(R.string.validation_title), "Please enter complete address", "ok", false);
                                etAddress1.requestFocus();
                            } else {
                                // Geocoding runs in the background. The edit is only posted from
                                // onPostExecute once coordinates were found for this address.
                                latitude = "0.0";
                                longitude = "0.0";
                                new getLatLongUsingGoogleApi().execute(address1);
                            }
                        }
                    } else {
                        utilities.dialogOK(context, "", context.getResources().getString(R.string.network_error), "ok", false);
                    }
                }
                break;
        }
    }

    /**
     * Shows a borderless chooser with a transparent background and the given header. The camera
     * and gallery options each start an activity for result and then dismiss the dialog.
     */
    public void dialogImageChooser(Context context, String message) {


        final Dialog dialog = new Dialog(context);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        //setting custom layout to dialog
        dialog.setContentView(R.layout.dialog_image_chooser);
        Window dialogWindow = dialog.getWindow();
        dialog.setCanceledOnTouchOutside(true);
        dialog.setCancelable(true);
        dialogWindow.setType(WindowManager.LayoutParams.TYPE_APPLICATION_PANEL);
        dialogWindow.setLayout(WindowManager.LayoutParams.WRAP_CONTENT, WindowManager.LayoutParams.WRAP_CONTENT);
        dialogWindow.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));

        TextView tvHeader = dialog.findViewById(R.id.tv_header);
        TextView tvGallery = dialog.findViewById(R.id.tv_gallery);
        TextView tvCamera = dialog.findViewById(R.id.tv_camera);

        appSession = new AppSession(context);

        tvHeader.setText(message);
        tvCamera.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);

                // The timestamped name gives each capture its own file. The Uri is saved in the
                // session as well as passed as EXTRA_OUTPUT, so the capture location is stored
                // outside this fragment.
                String fileName = "IMAGE_" + System.currentTimeMillis() + ".jpg";
                File file = utilities.getNewFile("/DCIM/PICTURES", fileName);
                cameraUri = Uri.fromFile(file);

                appSession.setImageUri(cameraUri);
                intent.putExtra(MediaStore.EXTRA_OUTPUT, cameraUri);
                intent.putExtra("return-data", true);
                startActivityForResult(intent, 112);
                dialog.dismiss();
            }
        });

        tvGallery.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                intent = new Intent(
                        Intent.ACTION_PICK,
                        MediaStore.Images.Media.EXTERNAL_CONTENT_URI);

                // Gallery picks use request code 111, and camera captures use 112.
                startActivityForResult(Intent.createChooser(intent, ""), 111);
                dialog.dismiss();
            }
        });
        dialog.show();

    }

    private Uri getTempUri() {
        return Uri.fromFile(getTempFile());
    }

    /**
     * Each call creates a new timestamped file under /DCIM/CROP_PICTURES. It records the path both
     * in cropPicturePath and in the session.
     */
    private File getTempFile() {

        String fileName = "CROP_" + System.currentTimeMillis() + ".jpg";
        File file = utilities.getNewFile("/DCIM/CROP_PICTURES", fileName);
        cropPicturePath = file.getPath();

        appSession = new AppSession(context);
        appSession.setCropImagePath(file.getPath());
        return file;
    }

    /**
     * Asks any activity that handles the crop action to crop picUri and write a JPEG into a fresh
     * temp file, under request code 113. If no such activity exists, or anything else fails, a
     * toast reports it.
     */
    private void performCrop(Uri picUri) {
        try {
            Intent cropIntent = new Intent("com.android.camera.action.CROP");
            // indicate image type and Uri
            cropIntent.setDataAndType(picUri, "image/*");

            // Specify crop parameters

            cropIntent.putExtra("crop", "true");
            cropIntent.putExtra(MediaStore.EXTRA_OUTPUT, getTempUri());
            cropIntent.putExtra("outputFormat", Bitmap.CompressFormat.JPEG.toString());

            // start the crop activity
            startActivityForResult(cropIntent, 113);
        } catch (ActivityNotFoundException anfe) {
            // display an error message
            anfe.printStackTrace();
            String errorMessage = getString(R.string.crop_action_support);
            Toast toast = Toast.makeText(context, errorMessage, Toast.LENGTH_SHORT);
            toast.show();

        } catch (Exception e) {
            // display an error message
            e.printStackTrace();
            String errorMessage = getString(R.string.crop_action_support);
            Toast toast = Toast.makeText(context, errorMessage, Toast.LENGTH_SHORT);
            toast.show();
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        appSession = new AppSession(context);


        if (requestCode == 123) {
            if (resultCode == 2 && data.hasExtra("image") && !data.getStringExtra("image").equals("")) {
                Picasso.with(context).load(new File(data.getStringExtra("image"))).resize(100, 100).centerCrop()
                       .error(R.drawable.user_image).placeholder(R.drawable.user_image).into(ivUserProfile);
                updatedImage = data.getStringExtra("image");
            }
        } else if (requestCode == 1234) {
            if (resultCode == 2 && data.hasExtra("image") && !data.getStringExtra("image").equals("")) {
                Picasso.with(context).load(new File(data.getStringExtra("image"))).resize(100, 100).centerCrop().error(R.drawable.user_image).placeholder(R.drawable.user_image).into(ivCard);
                updatedImagePhotoId = data.getStringExtra("image");
            }
        }
    }

    /**
     * Builds the edit request from the fields and posts it to url through HttpRequestHandler. The
     * reply's success field decides between broadcasting the change and showing the server's
     * message.
     */
    private void RequestPost(String url) {

        OnTaskCompleted onTaskCompleted = new OnTaskCompleted() {
            @Override
            public void onTaskCompleted(String response) {
                Log.d("response", "" + response);
                try {
                    JSONObject jsonObject = new JSONObject(response);
                    if (jsonObject.getString("success").equals("true")) {
                        // The "edit_staff" broadcast carries the new name and the new profile
                        // image path for any registered receiver. The path is empty when no new
                        // picture was taken.
                        Intent intent = new Intent("edit_staff");
                        intent.putExtra("name", first_name);
                        intent.putExtra("image", updatedImage);
                        context.sendBroadcast(intent);
                        Toast.makeText(context, jsonObject.getString("message"), Toast.LENGTH_SHORT).show();
                        // Leaving through onBackPressed is wrapped because the fragment may be
                        // detached by the time the reply arrives. Any exception there is ignored.
                        try {
                            getActivity().onBackPressed();
                        } catch (Exception e) {
                        }
                    } else {
                        utilities.dialogOK(context, "", jsonObject.getString("message"), "OK", false);
                    }


                } catch (JSONException e) {
                    // A reply that is not JSON, or that lacks success or message, ends up here and
                    // shows the generic server error.
                    e.printStackTrace();
                    utilities.dialogOK(context, "", context.getString(R.string.server_error), context.getString(R.string.ok), false);
                }
            }
        };

        Map params = new HashMap<>();
        params.put("first_name", first_name);
        // last_name, landmark and pin_code are always sent empty. The mobile number comes from the
        // loaded profile, not from the form.
        params.put("last_name", "");
        params.put("mobile_number", showProfileDto.getResult().getMobileNumber());
        params.put("email", "" + email);
        params.put("address", address1);
        params.put("user_type", appSession.getUser().getUserType());
        params.put("landmark", "");
        params.put("pin_code", "");
        params.put("country_id", country_id);
        params.put("state_id", state_id);
        params.put("city_id", cities_id);
        params.put("lat", latitude);
        params.put("long", longitude);

        // Both profile picture entries use the same key, so a freshly captured updatedImage
        // replaces image when both are set.
        Map<String, String> image_params = new HashMap<>();
        if (!image.equals("")) {
            image_params.put("profile_picture", image);
        }
        if (updatedImage != null && !updatedImage.equals("")) {
            Log.i(getClass().getName(), "profilePic 2 " + updatedImage);
            image_params.put("profile_picture", updatedImage);
        }
        if (updatedImagePhotoId != null && !updatedImagePhotoId.equals("")) {
            Log.i(getClass().getName(), "idImage 2 " + updatedImagePhotoId);
            image_params.put("photo_id", updatedImagePhotoId);
        }

        HttpRequestHandler httpRequestHandler = new HttpRequestHandler();
        httpRequestHandler.makeServerRequest(Request.Method.POST, getActivity(), url, onTaskCompleted, params, image_params, true);

    }





    /**
     * Requires a name and accepts an empty email; a non-empty email must pass
     * utilities.checkEmail. On failure it shows a dialog, focuses the field and returns false.
     * Address rules are checked separately in onClick.
     */
    private boolean isValid() {

        if (first_name.equals("") || first_name == null) {
            utilities.dialogOK(context, "", getString(R.string.please_enter_full_name), getString(R.string.ok), false);
            etFirstName.requestFocus();
            return false;
        }
        if (email.length() >= 1) {
            Log.i(getClass().getName(), "address valid 2");

            if (!utilities.checkEmail(email)) {
                utilities.dialogOK(context, getString(R.string.validation_title), getString(R.string.please_enter_valid_email), getString(R.string.ok), false);
                etEmail.requestFocus();
                return false;
            }
        }


        return true;
    }

    /**
     * PLACES_API_BASE joined with OUT_JSON gives the geocoding JSON endpoint that getLatLong
     * queries.
     */
    private static final String LOG_TAG = "Google Places Autocomplete";
    private static final String PLACES_API_BASE = "https://maps.googleapis.com/maps/api/geocode";
    private static final String TYPE_AUTOCOMPLETE = "";
    private static final String OUT_JSON = "/json";
    /**
     * Runs on the AsyncTask's worker thread. It requests geocoding JSON for the address and writes
     * any coordinates it finds into the shared latitude and longitude fields, which onPostExecute
     * then reads on the main thread. Connection errors are only logged, which leaves the response
     * body empty.
     */
    public void getLatLong(String address) {
        HttpURLConnection conn = null;
        StringBuilder sb = new StringBuilder();
        try {
            StringBuilder sbGoogleMapUrl = new StringBuilder(PLACES_API_BASE + OUT_JSON);
            // URL encoding turns "12 Main St" into "12+Main+St", so spaces and commas survive in
            // the query string.
            String query = "?address=" + URLEncoder.encode(address, "UTF-8");
            sbGoogleMapUrl.append(query);
            sbGoogleMapUrl.append("&key=YOUR_GOOGLE_MAPS_API_KEY");

            // the logged URL leaves out the API key
            Log.d(getClass().getName(), "sb : " + PLACES_API_BASE + OUT_JSON + query);
            URL url = new URL(sbGoogleMapUrl.toString());
            conn = (HttpURLConnection) url.openConnection();
            InputStreamReader in = new InputStreamReader(conn.getInputStream());
            Log.d(getClass().getName(), "google_url: " + PLACES_API_BASE + OUT_JSON + query);
            // Load the results into a StringBuilder
            int read;
            // Reads the body in chunks of 1024 characters; read returns -1 at the end of the
            // stream.
            char[] buff = new char[1024];
            while ((read = in.read(buff)) != -1) {
                sb.append(buff, 0, read);
            }
        } catch (MalformedURLException e) {
            Log.e(getClass().getName(), "Error processing Places API URL", e);

        } catch (IOException e) {
            Log.e(getClass().getName(), "Error connecting to Places API", e);

        } finally {
            // The connection is closed whether or not reading succeeded.
            if (conn != null) {
                conn.disconnect();
            }
        }
        // An empty or non-object body leaves the coordinates unchanged. They then stay "0.0", and
        // onPostExecute reports an invalid address.
        try {

            // Create a JSON object hierarchy from the results
            Object json = new JSONTokener(sb.toString()).nextValue();
            if (json instanceof JSONObject) {
                JSONObject jsonObj = new JSONObject(sb.toString());
                if (jsonObj.optJSONArray("results") != null) {
                    JSONArray results = jsonObj.getJSONArray("results");
                    // Each result overwrites the coordinates, so when several results match, the
                    // last one's location is kept.
                    for (int i = 0; i < results.length(); i++) {

                        JSONObject oneObject = results.getJSONObject(i);
                        JSONObject geometry = oneObject.getJSONObject("geometry");
                        JSONObject location = geometry.getJSONObject("location");
                        // getString returns the numeric lat and lng as text; for example, 51.5
                        // becomes "51.5", which fits the string fields.
                        latitude = location.getString("lat");
                        longitude = location.getString("lng");
                        Log.i(getClass().getName(), "Lat long " + latitude + " / " + longitude);

                    }
                }
            }
            Log.i(getClass().getName(), "google api response " + sb.toString());

        } catch (Exception e) {
            Log.e(getClass().getName(), "Cannot process JSON results", e);
        }

    }

    /**
     * Runs getLatLong off the main thread, then decides on the main thread whether to post the
     * edit.
     */
    public class getLatLongUsingGoogleApi extends AsyncTask<String, Void, Void> {
        @Override
        protected Void doInBackground(String... params) {
            getLatLong(params[0]);
            return null;
        }

        @Override
        protected void onPostExecute(Void aVoid) {
            // A coordinate that is still "0.0" or empty counts as not found. For example, a lookup
            // with no results leaves both at "0.0", so the invalid-address dialog is shown instead
            // of posting.
            if (latitude != null && !latitude.equals("0.0") && !latitude.equals("") && longitude != null && !longitude.equals("0.0") && !longitude.equals(""))
            {
                RequestPost(appSession.getUrls().getResult().getWebServiceDirectory() + "edit-profile");

            } else
                {
                utilities.dialogOK(context, "", "Please enter valid address", "ok", false);
             }
            super.onPostExecute(aVoid);
        }
    }

    /**
     * Fills the form from showProfileDto. Each image loads only when its name is non-empty, with
     * the name appended to a base URL read from the session. Setting the email and address text
     * fires their watchers, so the email and address1 fields match what was loaded.
     */
    void setData() {
        if (showProfileDto.getResult().getProfilePicture() != null && !showProfileDto.getResult().getProfilePicture().equals("")) {
            Picasso.with(context).load(appSession.getUrls().getResult().getUser()+showProfileDto.getResult().getProfilePicture()).resize(100, 100).centerCrop().error(R.drawable.user_image).placeholder(R.drawable.user_image).into(ivUserProfile);
        }
        if (showProfileDto.getResult().getPhotoId() != null && !showProfileDto.getResult().getPhotoId().equals("")) {
            Picasso.with(context).load(appSession.getUrls().getResult().getStaffPhotoIdThumbnail()+showProfileDto.getResult().getPhotoId()).resize(100, 100).centerCrop().error(R.drawable.user_image).placeholder(R.drawable.user_image).into(ivCard);
        }
        etFirstName.setText(showProfileDto.getResult().getFirstName() + "");
        tvMobile.setText(showProfileDto.getResult().getMobileNumber() + "");
        // This local shadows the email field; the field itself is updated through the text
        // watcher.
        String email = showProfileDto.getResult().getEmail();
        if (email != null && !email.equals("")) {
            etEmail.setText(email + "");
        }
        String address = showProfileDto.getResult().getAddress();
        etAddress1.setText(address);
    }


    /**
     * Posts user_type to the "profile" endpoint. On success the whole reply is parsed into
     * showProfileDto and setData runs. If success is anything but "true", the server message is
     * shown. A parse failure is only logged, which leaves showProfileDto null, so the update
     * button later reports a server error.
     */
    private void showProfile() {

        OnTaskCompleted onTaskCompleted = new OnTaskCompleted() {
            @Override
            public void onTaskCompleted(String response) {
                try {

                    JSONObject jsonObject = new JSONObject(response);
                    if (jsonObject.getString("success").equals("true")) {
                        // throws if the response has no "result" object
                        jsonObject.getJSONObject("result");
                        Gson gson = new Gson();
                        showProfileDto = gson.fromJson(response, ShowProfileDto.class);
                        setData();
                    } else {
                        utilities.dialogOK(getActivity(), "", jsonObject.getString("message"), "Ok", false);

                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        };
        Map params = new HashMap<>();
        params.put("user_type", appSession.getUser().getUserType());
        HttpRequestHandler httpRequestHandler = new HttpRequestHandler();
        httpRequestHandler.makeServerRequest(Request.Method.POST, context, appSession.getUrls().getResult().getWebServiceDirectory() + "profile", onTaskCompleted, params,true);
    }



}
