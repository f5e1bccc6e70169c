/*
 * Runs the sign-up screen for two account kinds, chosen by the user type stored in AppSession:
 * "user" and "staff_member". Tapping sign-up first passes a permission check, then copies the form
 * into string fields and validates them. A user account is posted straight to the server's
 * registration endpoint. A staff account also needs a country, state and city chosen from spinners
 * that fill one after another from the server, plus an address that is geocoded on a background
 * task before posting. Camera results fill the profile and ID image paths, and a successful
 * response stores the user and opens MobileVerification.
 */
package com.dev.laptoprepair;

import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Typeface;
import android.graphics.drawable.ColorDrawable;
import android.location.LocationManager;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.content.ContextCompat;
import android.support.v7.app.ActionBar;
import android.support.v7.app.AlertDialog;
import android.text.Editable;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.TextWatcher;
import android.text.method.LinkMovementMethod;
import android.text.method.MovementMethod;
import android.text.style.ClickableSpan;
import android.text.style.ForegroundColorSpan;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.android.volley.Request;
import com.dev.laptoprepair.dto.GetCitiesDto;
import com.dev.laptoprepair.dto.GetCountryDto;
import com.dev.laptoprepair.dto.GetStateDto;
import com.dev.laptoprepair.dto.UserDTO;
import com.dev.laptoprepair.util.AppConstants;
import com.dev.laptoprepair.util.AppSession;
import com.dev.laptoprepair.util.CameraActivity;
import com.dev.laptoprepair.util.HttpRequestHandler;
import com.dev.laptoprepair.util.OnPermissonResult;
import com.dev.laptoprepair.util.OnTaskCompleted;
import com.dev.laptoprepair.util.Utilities;
import com.google.firebase.iid.FirebaseInstanceId;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.squareup.picasso.Picasso;
import com.toptoche.searchablespinnerlibrary.SearchableSpinner;

import de.hdodenhof.circleimageview.CircleImageView;

import java.io.File;
import java.io.IOException;
import java.io.InputStreamReader;
import java.lang.reflect.Type;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.json.JSONTokener;

/**
 * Registers itself as the click listener for the sign-up button and both image views, and as the
 * selection listener for all three spinners; onClick and onItemSelected tell the sources apart by
 * view id.
 */
public class Registration extends BaseFragment implements View.OnClickListener, AppConstants, AdapterView.OnItemSelectedListener {

    /**
     * etAddress1 is looked up only on the staff path in initView, so it stays null during a user
     * sign-up, and only the staff branch of onClick touches it.
     */
    private EditText etFirstName, etEmail, etPassword, etMobileNo, etCountryCode, etConfirmPassword, etLandmark, etPincode, etAddress2, etAddress1, etPhotoId,etPhotoidtype;
    private TextView tb_title;
    private Button bSignUp;
    private ImageView ivCard;
    private Button btnphotoid;
    /**
     * Shows the chosen profile photo; tapping it starts the camera flow with request code 123.
     */
    CircleImageView ivUserProfile;

    /**
     * Form values kept as plain strings, all starting as "". Address and email are updated on
     * every keystroke by text watchers. The other text fields are read when sign-up is tapped, the
     * image paths come from onActivityResult, and country, state and city names come from spinner
     * selections.
     */
    String deviceId = "", device_type = "",
            notificationId = "", app_version = "", first_name = "", last_name = "",
            country_code = "", mobile_number = "", email = "", password = "",
            passwordConfirm = "", user_type = "", profile_picture = "",Address="", address1 = "",
            address2 = "", idImage = "", city = "", pincode = "", state = "", country = "",
            landmark = "", photoidnumber = "", photoidtype = "", idType = "";

    private String picturePath = "";
    private String image = "";
    private Uri cameraUri = null;
    private String cropPicturePath = "";

    /**
     * Created in onViewCreated and created again in onActivityResult; every user-type check reads
     * it fresh rather than caching the type.
     */
    AppSession appSession;
    Utilities utilities;
    Context context;

    Intent intent;
    private AlertDialog.Builder alertDialog;
    private Bitmap ImageResponse;
    ProgressDialog pdialog;
    /**
     * The three spinners form a cascade: picking a country loads states, and picking a state loads
     * cities. Each list is reset whenever a level above it changes.
     */
    private SearchableSpinner spCountry, spState, spCity;
    ArrayAdapter<GetCountryDto> countryAdapter;
    ArrayAdapter<GetStateDto> stateAdapter;
    ArrayAdapter<GetCitiesDto> cityAdapter;

    /**
     * Backing lists for the spinner adapters. Index 0 always holds a placeholder with id 0, so a
     * spinner position maps directly to an index here in onItemSelected.
     */
    List<GetCountryDto> getCountryDto;
    List<GetStateDto> getStateDto;
    List<GetCitiesDto> getCitiesDto;
    /**
     * Server ids of the current selections, kept as strings. "0" means the placeholder is
     * selected, and each stays null until its spinner first reports a selection.
     */
    String country_id, state_id, cities_id;
    String message;
    /**
     * Written by getLatLong on the background thread and read by onPostExecute. The value "0.0" is
     * treated as "no geocode result", so the initial values block posting until a lookup succeeds.
     */
    String latitude = "0.0", longitude = "0.0", imageStatus = "";
    TextView cb_tc;

    File photoFile = null;
    LinearLayout llTv;

    private static final String LOG_TAG = "Google Places Autocomplete";
    private static final String PLACES_API_BASE = "https://maps.googleapis.com/maps/api/geocode";
    private static final String TYPE_AUTOCOMPLETE = "";
    private static final String OUT_JSON = "/json";
    public static final int READ_TIMEOUT = 15000;
    public static final int CONNECTION_TIMEOUT = 10000;

    /**
     * Only inflates the layout; all wiring happens in onViewCreated, once the view tree exists.
     */
    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {

        return inflater.inflate(R.layout.registration, container, false);
    }

    /**
     * Captures the host activity as the context, then gathers the device id, app version and FCM
     * token that go into the registration request. Views are built before the toolbar is set up.
     */
    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        context = getActivity();
        utilities = Utilities.getInstance(context);
        appSession = new AppSession(context);

        // The constant "android" is also hard-coded into the request params, so this field is
        // informational only.
        device_type = "android";

        deviceId = utilities.getIMEIorDeviceId();
        app_version = utilities.getAppVersion();

        // A stored token of "" means none has been saved yet, so one is taken from
        // FirebaseInstanceId and persisted for later reads.
        notificationId = appSession.getFCMToken();
        if (notificationId.equals("")) {
            notificationId = FirebaseInstanceId.getInstance().getToken();
            appSession.setFCMToken(notificationId);
        }

        initView(view);
        initToolbar();
    }

    /**
     * Binds the form views and shows the staff-only fields (address, photo ID type and number, ID
     * card image, location spinners) only when the user type is "staff_member". For staff it also
     * starts the country list request. It then builds the clickable terms link under the form.
     */
    private void initView(View view) {
        llTv = view.findViewById(R.id.ll_tv);
        etPhotoId = view.findViewById(R.id.et_photoidnumber);

        // All three spinners report to onItemSelected on this fragment, which switches on the
        // spinner's view id.
        spCountry = view.findViewById(R.id.spinner_country);
        spCountry.setOnItemSelectedListener(this);
        spState = view.findViewById(R.id.spinner_state);
        spState.setOnItemSelectedListener(this);
        spCity = view.findViewById(R.id.spinner_city);
        spCity.setOnItemSelectedListener(this);
        cb_tc = view.findViewById(R.id.cb_tc);

        // These titles and buttons belong to the SearchableSpinner's search dialog.
        spCountry.setTitle("Country");
        spCountry.setPositiveButton("OK");

        spState.setTitle("State");
        spState.setPositiveButton("OK");

        spCity.setTitle("City");
        spCity.setPositiveButton("OK");

        etPhotoidtype = view.findViewById(R.id.et_photoidtype);
        etPhotoidtype.setVisibility(View.GONE);

        // The spinners start hidden for every user type; the staff branch below turns them on.
        // Later, server responses and selections toggle the state and city spinners one by one.
        spCountry.setVisibility(View.GONE);
        spState.setVisibility(View.GONE);
        spCity.setVisibility(View.GONE);

        // Only the staff layout gets the ID card picker and the address watcher; a user sign-up
        // skips all of this.
        if (appSession.getUserType().equals("staff_member")) {
            ivCard = view.findViewById(R.id.iv_upload_image_submitprob);
            ivCard.setVisibility(View.VISIBLE);
            btnphotoid = view.findViewById(R.id.btn_photo_id);
            ivCard.setOnClickListener(this);

            etAddress1 = view.findViewById(R.id.et_address_l1);
            etAddress1.setVisibility(View.VISIBLE);
            etPhotoId.setVisibility(View.VISIBLE);
            llTv.setVisibility(View.VISIBLE);

            etAddress1.addTextChangedListener(new TextWatcher() {
                @Override
                public void beforeTextChanged(CharSequence s, int start, int count, int after) {
                }

                @Override
                public void onTextChanged(CharSequence s, int start, int before, int count) {
                    // Address always mirrors the field's current text. The staff validation reads
                    // this field, not the EditText, so the check sees exactly what is typed.
                    Address = s + "";
                }

                @Override
                public void afterTextChanged(Editable s) {
                }
            });

            spCountry.setVisibility(View.VISIBLE);
            spState.setVisibility(View.VISIBLE);
            spCity.setVisibility(View.VISIBLE);
            etPhotoidtype.setVisibility(View.VISIBLE);
            // The country list is needed only for staff. Its response installs the country
            // adapter, which in turn drives the state and city requests through selections.
            getCountryList();
        }

        // Sets the plain lead-in text; the link span is appended after it so only the link part is
        // clickable.
        cb_tc.setText("By creating this account, you agree to our ");
        // The tapped link picks the terms text by user type. It uses the server-supplied
        // description when AppSession holds URLs, otherwise a bundled string resource. Any type
        // other than "user" gets the engineer terms.
        SpannableString spannableString = makeLinkSpan("Terms and Conditions.", new View.OnClickListener() {
            public void onClick(View v) {
                if (appSession.getUserType().equals("user")) {
                    if (appSession.getUrls() != null) {
                        showDialogTAC(appSession.getUrls().getUserTerms().getDescription());
                    } else {
                        showDialogTAC(getResources().getString(R.string.terms_user));
                    }
                } else {
                    if (appSession.getUrls() != null) {
                        showDialogTAC(appSession.getUrls().getEngineerTerms().getDescription());
                    } else {
                        showDialogTAC(getResources().getString(R.string.terms_staff));
                    }
                }

            }

        });
        // Colors characters 0 to 20. "Terms and Conditions." is 21 characters long, so the text is
        // colored but the final period is not.
        spannableString.setSpan(new ForegroundColorSpan(getResources().getColor(R.color.colorPrimary)), 0, 20, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        cb_tc.append(spannableString);
        // Without a LinkMovementMethod the ClickableSpan would never get taps, so the link would
        // draw but do nothing.
        makeLinksFocusable(cb_tc);

        // etPhotoId was already bound at the top of initView; looking it up again yields the same
        // view.
        etPhotoId = view.findViewById(R.id.et_photoidnumber);
        etFirstName = view.findViewById(R.id.et_firstName);
        etEmail = view.findViewById(R.id.et_email_registr);
        etPassword = view.findViewById(R.id.et_password_registr);
        etConfirmPassword = view.findViewById(R.id.et_confirmpassword);
        etCountryCode = view.findViewById(R.id.et_contryCode);
        // The dial code is set here but the field is hidden; RequestPost reads the dial code from
        // Utilities again rather than from this field.
        etCountryCode.setText(utilities.getCountryDialCode());
        etCountryCode.setVisibility(View.GONE);
        etMobileNo = view.findViewById(R.id.et_mobileno);

        bSignUp = view.findViewById(R.id.b_sign_Up);
        // Loads the Roboto font from the app's assets folder; it throws if that asset file is
        // missing.
        bSignUp.setTypeface(Typeface.createFromAsset(getActivity().getAssets(), "fonts/Roboto-Regular.ttf"));
        bSignUp.setOnClickListener(this);

        ivUserProfile = view.findViewById(R.id.iv_profilePicture);
        ivUserProfile.setOnClickListener(this);

        // Email is tracked live, like Address, so validation reads this field instead of calling
        // getText on submit.
        etEmail.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                email = s + "";
            }

            @Override
            public void afterTextChanged(Editable s) {

            }
        });

    }

    /**
     * Installs LinkMovementMethod only when the TextView has no movement method yet, or a
     * different kind, and its links are marked clickable. This leaves any existing link handling
     * in place.
     */
    private void makeLinksFocusable(TextView tv) {
        MovementMethod m = tv.getMovementMethod();
        if ((m == null) || !(m instanceof LinkMovementMethod)) {
            if (tv.getLinksClickable()) {
                tv.setMovementMethod(LinkMovementMethod.getInstance());
            }

        }
    }

    /**
     * Wraps text in a span that forwards taps to the given listener and covers the whole string.
     * Being inclusive at the start, text inserted right at the front would also join the link.
     */
    private SpannableString makeLinkSpan(CharSequence text, View.OnClickListener listener) {
        SpannableString link = new SpannableString(text);
        link.setSpan(new ClickableString(listener), 0, text.length(),
                Spannable.SPAN_INCLUSIVE_EXCLUSIVE);
        return link;
    }

    /**
     * Adapts a View.OnClickListener to a ClickableSpan so an ordinary click handler can serve as a
     * link in styled text.
     */
    private static class ClickableString extends ClickableSpan {

        private View.OnClickListener mListener;

        public ClickableString(View.OnClickListener listener) {
            mListener = listener;
        }

        /**
         * Passes the tapped TextView to the wrapped listener as the clicked view.
         */
        @Override
        public void onClick(View widget) {
            mListener.onClick(widget);
        }

    }

    /**
     * Assumes the host activity is SplashActivity; the casts throw ClassCastException in any other
     * activity. The title is "USER SIGN UP" only for type "user"; every other type gets "ENGINEER
     * SIGN UP".
     */
    private void initToolbar() {

        ActionBar actionBar = ((SplashActivity) context).getSupportActionBar();
        actionBar.show();
        if (appSession.getUserType().equals("user")) {
            ((SplashActivity) getActivity()).createBackButton("USER SIGN UP", false);
        } else {
            ((SplashActivity) getActivity()).createBackButton("ENGINEER SIGN UP", false);
        }

        // A transparent action bar background lets the fragment's layout show through behind the
        // toolbar.
        ColorDrawable colorDrawable = new ColorDrawable();
        colorDrawable.setColor(ContextCompat.getColor(context, R.color.transparent));
        actionBar.setBackgroundDrawable(colorDrawable);

        actionBar.setDisplayHomeAsUpEnabled(false);

        ((SplashActivity) getActivity()).setNavigationIconColor(2);

        // The system title is turned off; the heading text comes from createBackButton instead.
        actionBar.setDisplayShowTitleEnabled(false);
    }

    /**
     * Refreshes the FCM token and device id one second after every resume. A token that was not
     * ready at creation can still be filled in before the user submits.
     */
    @Override
    public void onResume() {
        super.onResume();

        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                notificationId = appSession.getFCMToken();
                deviceId = utilities.getIMEIorDeviceId();

                // Unlike onViewCreated, this also handles a null stored token; when that happens
                // it fetches one and saves it.
                if (notificationId == null || notificationId.equals("")) {
                    notificationId = FirebaseInstanceId.getInstance().getToken();
                    appSession.setFCMToken(notificationId);
                }

                Log.i(getClass().getName(), "notification id for fcm  --  " + notificationId);
            }
        }, 1000);
    }

    /**
     * Every click first hides the keyboard, then dispatches by view id. All three actions run only
     * after Utilities.checkPermission reports success through its callback, so nothing happens if
     * permission is refused.
     */
    @Override
    public void onClick(View v) {
        // A failure hiding the keyboard is logged and swallowed so the click is still handled.
        try {
            Utilities.hideKeyboard();
        } catch (Exception e) {
            e.printStackTrace();
        }

        switch (v.getId()) {
            case R.id.b_sign_Up:
                // Field values are read inside the callback, not before the permission check, so
                // they reflect the form at the moment permission is confirmed.
                OnPermissonResult permissionResult = new OnPermissonResult() {
                    @Override
                    public void onPermissionResult(boolean isOkay) {
                        if (isOkay) {
                            first_name = etFirstName.getText().toString();
                            mobile_number = etMobileNo.getText().toString().trim();
                            password = etPassword.getText().toString().trim();
                            passwordConfirm = etConfirmPassword.getText().toString().trim();
                            photoidtype = etPhotoidtype.getText().toString().trim();
                            photoidnumber = etPhotoId.getText().toString().trim();
                            // Users and staff follow different paths. A user is posted right away
                            // once isValid passes; staff goes through location and address checks
                            // and then an asynchronous geocode before any post.
                            if (appSession.getUserType().equals("user")) {
                                if (isValid()) {

                                    if (profile_picture == null || profile_picture.equals("")) {
                                    } else {

                                    }
                                    // For a user the confirmed password is sent as the password
                                    // (isValid ensures the two match). Address, coordinates, ID
                                    // image and ID number are all blank, so the request carries
                                    // empty lat and long values.
                                    RequestPost(appSession.getUrls().getResult().getWebServiceDirectory() + "registration", profile_picture, first_name, mobile_number, email, passwordConfirm, "", "", "", "", "");
                                }

                            } else if (appSession.getUserType().equals("staff_member")) {
                                // Staff checks run in a fixed order, and each failure shows one
                                // dialog and focuses the offending field: base fields in
                                // isValidStaff, then country, state and city names, address,
                                // password, confirmation, ID image, token, and finally GPS.
                                if (isValidStaff()) {
                                    // These are display names taken from the spinners. Comparing
                                    // them with the placeholder labels catches a spinner still on
                                    // its "Select ..." entry as well as one that was never
                                    // touched.
                                    if (country == null || country.equals("") || country.equals("Select Country")) {
                                        utilities.dialogOK(context, "", "please select country", getString(R.string.ok), false);
                                        spCountry.requestFocus();
                                    } else {
                                        if (state == null || state.equals("") || state.equals("Select State")) {
                                            utilities.dialogOK(context, "", "please select state", getString(R.string.ok), false);
                                            spState.requestFocus();
                                        } else {
                                            if (city == null || city.equals("") || city.equals("Select City")) {
                                                utilities.dialogOK(context, "", "please select city", getString(R.string.ok), false);
                                                spCity.requestFocus();
                                            } else {
                                                // Address holds whatever the watcher last saw; it is
                                                // "" when the field was never edited.
                                                if (Address
                                                        .isEmpty()) {
                                                    Log.i(getClass().getName(), "address valid");
                                                    utilities.dialogOK(context, getString(R.string.validation_title), getString(R.string.please_enter_address), getString(R.string.ok), false);
                                                    etAddress1.requestFocus();
                                                } else {
                                                    if (Address != null && !Address.equals("")) {
                                                        // The address must be longer than ten characters.
                                                        // For example, "12 Main St" has exactly 10
                                                        // characters and is rejected, while "12 Main St."
                                                        // (11 characters) passes.
                                                        if(Address.length() <= 10){
                                                            Log.i(getClass().getName(), "address valid 3");
                                                            Log.i(getClass().getName(), "address field");
                                                            utilities.dialogOK(context, getString(R.string.validation_title), "Please enter complete address", "ok", false);
                                                            etAddress1.requestFocus();
                                                        }else {
                                                            if (password == null || password.equals("")) {
                                                                utilities.dialogOK(context, getString(R.string.validation_title), getString(R.string.please_enter_password), getString(R.string.ok), false);
                                                                etPassword.requestFocus();
                                                            } else {
                                                                // Both bounds are inclusive: a 6-character password
                                                                // passes and a 13-character one is rejected by the
                                                                // else branch below.
                                                                if (password.length() >= 6 && password.length() <= 12) {
                                                                    if (passwordConfirm == null || passwordConfirm.equals("")) {
                                                                        utilities.dialogOK(context, getString(R.string.validation_title), getString(R.string.please_enter_confirm_password), getString(R.string.ok), false);
                                                                        etConfirmPassword.requestFocus();
                                                                    } else {
                                                                        if (!passwordConfirm.equals(password)) {
                                                                            utilities.dialogOK(context, getString(R.string.validation_title), getString(R.string.your_password_and_confirm_password_do_not_match), getString(R.string.ok), false);
                                                                            etConfirmPassword.requestFocus();
                                                                        } else {
                                                                            // idImage is set only when the camera flow for
                                                                            // request code 1234 returns a path, so staff must
                                                                            // capture an ID card before submitting.
                                                                            if (idImage == null || idImage.equals("")) {
                                                                                utilities.dialogOK(context, getString(R.string.validation_title), "Please select photo id image", getString(R.string.ok), false);
                                                                                ivCard.requestFocus();
                                                                            } else {
                                                                                // The stored token is reloaded into notificationId
                                                                                // before the dialog, so a token that has arrived
                                                                                // since will pass on the next tap.
                                                                                if (notificationId == null || notificationId.equals("")) {
                                                                                    notificationId = appSession.getFCMToken();
                                                                                    utilities.dialogOK(context, getString(R.string.validation_title), getString(R.string.notificationid_validation), getString(R.string.ok), false);
                                                                                } else {
                                                                                    if (spCountry == null && country_id.equals("")) {
                                                                                        utilities.dialogOK(context, "", getString(R.string.please_select_country), "Ok", false);
                                                                                    } else {
                                                                                        if (spState == null && state_id.equals("")) {
                                                                                            utilities.dialogOK(context, "", getString(R.string.please_select_state), "Ok", false);
                                                                                        } else {
                                                                                            if (spCity == null && cities_id.equals("")) {
                                                                                                utilities.dialogOK(context, "", getString(R.string.please_select_city), "Ok", false);
                                                                                            } else {
                                                                                                // Geocoding is attempted only while the GPS provider
                                                                                                // is enabled; otherwise the user is sent to the
                                                                                                // GPS-disabled alert and nothing is posted.
                                                                                                LocationManager locationManager = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
                                                                                                // getting GPS status
                                                                                                boolean isGPSEnabled = locationManager.isProviderEnabled(LocationManager.GPS_PROVIDER);

                                                                                                // check if GPS enabled
                                                                                                if (isGPSEnabled) {
                                                                                                    // The geocode query joins address, city, state and
                                                                                                    // country with commas, for example "12 Main Street,
                                                                                                    // Pune, Maharashtra, India".
                                                                                                    String completeAddress = Address + ", " + city + ", " + state + ", " + country;
                                                                                                    Log.d("completeAddress", completeAddress);
                                                                                                    // Runs the lookup off the main thread. Posting
                                                                                                    // happens in onPostExecute, so this tap returns
                                                                                                    // right away.
                                                                                                    new getLatLongUsingGoogleApi().execute(completeAddress);
                                                                                                } else {
                                                                                                    Utilities.showGPSDisabledAlertToUser(context);
                                                                                                }
                                                                                            }
                                                                                        }
                                                                                    }
                                                                                }
                                                                            }
                                                                        }
                                                                    }
                                                                } else {
                                                                    utilities.dialogOK(context, getString(R.string.validation_title), "Please enter password should be 6-12 character.", getString(R.string.ok), false);
                                                                    etPassword.requestFocus();
                                                                }
                                                            }
                                                        }
                                                    }else {
                                                    Log.i(getClass().getName(), "address valid");
                                                    utilities.dialogOK(context, getString(R.string.validation_title), getString(R.string.please_enter_address), getString(R.string.ok), false);
                                                    etAddress1.requestFocus();
                                                }
                                                }
                                            }
                                        }
                                    }
                                }

                            }
                        }

                    }
                };
                // Any permission request is handled inside Utilities; this fragment only reacts to
                // the boolean result.
                utilities.checkPermission(getActivity(), permissionResult);
                break;

            // Request code 123 routes the camera result to the profile picture branch in
            // onActivityResult.
            case R.id.iv_profilePicture:
                // imageStatus records which image flow was started last: "1" for the profile
                // picture, "2" for the ID card.
                imageStatus = "1";
                permissionResult = new OnPermissonResult() {
                    @Override
                    public void onPermissionResult(boolean isOkay) {
                        if (isOkay) {
                            Intent intent = new Intent(getActivity(), CameraActivity.class);
                            startActivityForResult(intent, 123);
                        }
                    }
                };
                utilities.checkPermission(getActivity(), permissionResult);

                break;

            // Only staff layouts attach this listener, so this case runs only for staff. Request
            // code 1234 routes the result to the ID card branch.
            case R.id.iv_upload_image_submitprob:
                imageStatus = "2";
                permissionResult = new OnPermissonResult() {
                    @Override
                    public void onPermissionResult(boolean isOkay) {
                        if (isOkay) {
                            Intent intent = new Intent(getActivity(), CameraActivity.class);
                            startActivityForResult(intent, 1234);
                        }
                    }
                };
                utilities.checkPermission(getActivity(), permissionResult);
                break;
        }
    }

    /**
     * Builds the text and file parameter maps and posts them to URL. For staff it first re-checks
     * that all three location ids are set and returns without posting if any is missing. The
     * response callback either moves on to MobileVerification or hands the raw response to
     * Utilities.checkError.
     */
    public void RequestPost(String URL, String imagePath, String firstName, String mobile_number, String email, String password,
                            String address, final String Lat, String aLong, String idImage, String photoIdNo) {

        // The device id and token are refreshed here because the call can come from onPostExecute,
        // some time after the form was validated.
        deviceId = utilities.getIMEIorDeviceId();
        notificationId = appSession.getFCMToken();
        if (notificationId.equals("")) {
            notificationId = FirebaseInstanceId.getInstance().getToken();
            appSession.setFCMToken(notificationId);
        }

        //Create a parameters hash
        Map<String, String> params = new HashMap<>();
        // Several params are taken from Utilities and AppSession rather than from the arguments:
        // country_code, device_id, notification_id and user_type.
        params.put("first_name", firstName);
        params.put("country_code", utilities.getCountryDialCode());
        params.put("mobile_number", mobile_number);
        params.put("email", email);
        params.put("password", password);
        params.put("device_id", utilities.getIMEIorDeviceId());
        params.put("device_type", "android");
        params.put("notification_id", appSession.getFCMToken());
        params.put("app_version", app_version);
        params.put("user_type", appSession.getUserType());
        params.put("photo_id_number", photoIdNo);
        params.put("address", address);

        // Location ids are sent only for staff. They come from the spinner fields, not from the
        // method's arguments.
        if (appSession.getUserType().equals("staff_member")) {

            // spCountry is never null after initView, so in practice only an empty country_id
            // stops the post here. A country_id that was never set (null) would throw at equals.
            if (spCountry == null || country_id.equals("")) {
                utilities.dialogOK(context, "", getString(R.string.please_select_country), "Ok", false);
                return;
            } else {
                params.put("country_id", country_id + "");
            }

            if (spState == null || state_id.equals("")) {
                utilities.dialogOK(context, "", getString(R.string.please_select_state), "Ok", false);
                return;
            } else {
                params.put("state_id", state_id);
            }

            if (spCity == null || cities_id.equals("")) {
                utilities.dialogOK(context, "", getString(R.string.please_select_city), "Ok", false);
                return;
            } else {
                params.put("city_id", cities_id);
            }
        }

        // Lat and long are sent even when empty; for a user both are "".
        params.put("lat", Lat);
        params.put("long", aLong);


        // Image paths are sent in a separate map next to the text params. An empty or null path is
        // simply left out, so a user with no profile photo still registers.
        Map<String, String> fileParams = new HashMap<>();

        if (imagePath != null) {
            if (!imagePath.equals("")) {
                Log.i(getClass().getName(), "profilePic 2 " + imagePath);
                fileParams.put("profile_picture", imagePath);
            }

        }

        if (idImage != null)
            if (!idImage.equals("")) {
                Log.i(getClass().getName(), "idImage 2 " + idImage);
                fileParams.put("photo_id", idImage);
            }

        //Make a string request with the HTTPRequestHandler class
        OnTaskCompleted onTaskCompleted = new OnTaskCompleted() {
            // The server reply must be a JSON object with "success" and "message". A missing key
            // throws JSONException, which is logged and leaves the screen unchanged.
            @Override
            public void onTaskCompleted(String response) {

                Log.i("Response", response);
                try {
                    JSONObject jsonObject = new JSONObject(response);
                    String success_resp = jsonObject.getString("success");
                    message = jsonObject.getString("message");
                    // success is compared as the string "true"; any other value goes to
                    // checkError.
                    if (success_resp.equals("true")) {
                        Gson gson = new Gson();
                        // Gson maps the "result" string to UserDTO. A null result skips both
                        // storing the user and navigating.
                        UserDTO userDTO_resp = gson.fromJson(jsonObject.getString("result"), UserDTO.class);

                        if (userDTO_resp != null) {
                            appSession.setUser(userDTO_resp);
                            // The verification screen gets the mobile number read back from the
                            // stored session user, not the number typed into the form.
                            Bundle args = new Bundle();
                            args.putString("mobile_number", appSession.getUser().getMobileNumber());

                            MobileVerification mobileVerification = new MobileVerification();
                            mobileVerification.setArguments(args);
                            // Adds MobileVerification in place of this fragment under the
                            // back-stack name "Registration", so pressing back returns to the
                            // filled form.
                            replaceFragmentWithBack(R.id.container, mobileVerification, "MobileVerification", "Registration");

                        }
                    } else {
                        try {
                            utilities.checkError(response.toString());
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        };
        HttpRequestHandler httpRequestHandler = new HttpRequestHandler();
        httpRequestHandler.makeServerRequest(Request.Method.POST, getActivity(), URL, onTaskCompleted, params, fileParams, true);
    }

    /**
     * Requests countries only when the network is up and the session holds a web service
     * directory. If the URLs are missing it does nothing and shows no message.
     */
    private void getCountryList() {

        if (utilities.isNetworkAvailable()) {
            if (appSession.getUrls() != null) {
                if (appSession.getUrls().getResult() != null) {
                    getCountry(appSession.getUrls().getResult().getWebServiceDirectory() + "countries");
                }
            }
        } else {
            utilities.dialogOK(context, "", context.getResources().getString(R.string.network_error), "ok", false);
        }
    }

    /**
     * Fills the country spinner from the response and clears the state and city spinners, so a new
     * country list never leaves older selections showing.
     */
    private void getCountry(String url) {
        OnTaskCompleted onTaskCompleted = new OnTaskCompleted() {
            @Override
            public void onTaskCompleted(String response) {

                Log.i("GetCountry", response);
                try {

                    JSONObject jsonObject = new JSONObject(response);

                    String success = jsonObject.getString("success");
                    if (success.equals("true")) {
                        spCountry.setVisibility(View.VISIBLE);
                        Gson gson = new Gson();

                        // A TypeToken is needed because Gson cannot read the element type of a
                        // generic ArrayList from the class alone.
                        Type type = new TypeToken<ArrayList<GetCountryDto>>() {
                        }.getType();
                        getCountryDto = gson.fromJson(jsonObject.getJSONArray("result").toString(), type);
                        // The placeholder with id 0 goes in at index 0 so a fresh spinner shows
                        // "Select Country". onItemSelected treats id "0" as no choice.
                        GetCountryDto selectCountry = new GetCountryDto();
                        selectCountry.setId(0);
                        selectCountry.setName("Select Country");
                        getCountryDto.add(0, selectCountry);
                        countryAdapter = new ArrayAdapter<GetCountryDto>(context, android.R.layout.simple_spinner_dropdown_item, getCountryDto);
                        spCountry.setAdapter(countryAdapter);
                        spState.setAdapter(null);
                        spState.setVisibility(View.GONE);
                        spCity.setAdapter(null);
                        spCity.setVisibility(View.GONE);
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        };

        HashMap<String, String> params = new HashMap<>();
        HttpRequestHandler httpRequestHandler = new HttpRequestHandler();
        // The country list is fetched with PUT and an empty parameter map, unlike the POSTs used
        // for states and cities.
        httpRequestHandler.makeServerRequest(Request.Method.PUT, context, url, onTaskCompleted, params, true);
    }

    /**
     * Same guard as getCountryList, but it requests states for the current country_id.
     */
    private void getState() {

        if (utilities.isNetworkAvailable()) {
            if (appSession.getUrls() != null) {
                if (appSession.getUrls().getResult() != null) {
                    requestState(appSession.getUrls().getResult().getWebServiceDirectory() + "states");
                }
            }
        } else {
            utilities.dialogOK(context, "", context.getResources().getString(R.string.network_error), "ok", false);
        }
    }

    /**
     * On success it replaces the state list with a placeholder-led list and hides and clears the
     * city spinner. On failure it hides the state spinner, leaving the old state adapter attached.
     */
    private void requestState(String url) {
        OnTaskCompleted onTaskCompleted = new OnTaskCompleted() {
            @Override
            public void onTaskCompleted(String response) {

                Log.i("GetState", response);
                try {

                    JSONObject jsonObject = new JSONObject(response);

                    String success = jsonObject.getString("success");
                    if (success.equals("true")) {
                        Gson gson = new Gson();
                        Type type = new TypeToken<ArrayList<GetStateDto>>() {
                        }.getType();
                        // getStateDto is replaced only on success, so onItemSelected for states
                        // indexes the list that backs the adapter currently shown.
                        getStateDto = gson.fromJson(jsonObject.getJSONArray("result").toString(), type);
                        spState.setVisibility(View.VISIBLE);

                        GetStateDto selectState = new GetStateDto();
                        selectState.setId(0);
                        selectState.setName("Select State");
                        getStateDto.add(0, selectState);
                        stateAdapter = new ArrayAdapter<GetStateDto>(context, android.R.layout.simple_spinner_dropdown_item, getStateDto);
                        spState.setAdapter(stateAdapter);

                        // Clearing cities here keeps a city from a previous state from being shown
                        // under a new state.
                        spCity.setVisibility(View.GONE);
                        spCity.setAdapter(null);
                    } else {
                        spState.setVisibility(View.GONE);
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        };

        HashMap<String, String> params = new HashMap<>();
        // country_id is read when the request is built, so it is the value set by the selection
        // that triggered getState.
        params.put("country_id", country_id);
        HttpRequestHandler httpRequestHandler = new HttpRequestHandler();
        httpRequestHandler.makeServerRequest(Request.Method.POST, context, url, onTaskCompleted, params, true);
    }

    /**
     * Same guard as the other loaders, requesting the cities for the current state_id.
     */
    private void getCities() {

        if (utilities.isNetworkAvailable()) {
            if (appSession.getUrls() != null) {
                if (appSession.getUrls().getResult() != null) {
                    requestCities(appSession.getUrls().getResult().getWebServiceDirectory() + "cities");
                }
            }
        } else {
            utilities.dialogOK(context, "", context.getResources().getString(R.string.network_error), "ok", false);
        }
    }

    /**
     * On success it installs a placeholder-led city list and shows the spinner; on failure it
     * hides the city spinner.
     */
    private void requestCities(String url) {
        OnTaskCompleted onTaskCompleted = new OnTaskCompleted() {
            @Override
            public void onTaskCompleted(String response) {

                Log.i("GetCities", response);
                try {
                    JSONObject jsonObject = new JSONObject(response);

                    String success = jsonObject.getString("success");
                    if (success.equals("true")) {
                        Gson gson = new Gson();
                        Type type = new TypeToken<ArrayList<GetCitiesDto>>() {
                        }.getType();
                        getCitiesDto = gson.fromJson(jsonObject.getJSONArray("result").toString(), type);
                        GetCitiesDto selectCity = new GetCitiesDto();
                        selectCity.setId(0);
                        selectCity.setName("Select City");
                        getCitiesDto.add(0, selectCity);
                        cityAdapter = new ArrayAdapter<GetCitiesDto>(context, android.R.layout.simple_spinner_dropdown_item, getCitiesDto);
                        spCity.setAdapter(cityAdapter);
                        spCity.setVisibility(View.VISIBLE);
                    } else {
                        spCity.setVisibility(View.GONE);
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        };

        HashMap<String, String> params = new HashMap<>();
        // state_id is the value just set in onItemSelected for the state spinner.
        params.put("state_id", state_id);
        HttpRequestHandler httpRequestHandler = new HttpRequestHandler();
        httpRequestHandler.makeServerRequest(Request.Method.POST, context, url, onTaskCompleted, params, true);
    }

    /**
     * Geocodes one address string in the background and posts the staff registration on the main
     * thread once the lookup ends.
     */
    public class getLatLongUsingGoogleApi extends AsyncTask<String, Void, Void> {

        @Override
        protected Void doInBackground(String... strings) {
            // Only the first argument is used. Results reach onPostExecute through the fragment's
            // latitude and longitude fields, not through a return value.
            getLatLong(strings[0]);
            return null;
        }

        @Override
        protected void onPostExecute(Void aVoid) {

            // Posting needs both coordinates to be non-null, non-empty and different from "0.0".
            // Because the fields keep their last values, an earlier successful lookup still counts
            // if a later one finds nothing.
            if (latitude != null &&
                    !latitude.equals("0.0") &&
                    !latitude.equals("") &&
                    longitude != null &&
                    !longitude.equals("0.0") &&
                    !longitude.equals("")) {
                // The photo ID number is sent as the type and number joined by " - ", for example
                // "Passport - A1234567".
                RequestPost(appSession.getUrls().getResult().getWebServiceDirectory() + "registration", profile_picture, first_name, mobile_number, email, passwordConfirm, Address, latitude, longitude, idImage, photoidtype + " - " + photoidnumber);
            } else {
                // Shown when no coordinates were found; nothing is posted.
                utilities.dialogOK(context, "", "Please enter valid address", "ok", false);
            }
            super.onPostExecute(aVoid);
        }
    }

    /**
     * Calls the geocoding web service synchronously, so it must run off the main thread. It reads
     * the whole reply into jsonResults and copies lat and lng from the results array into the
     * shared fields. Network and parse errors are logged and swallowed, leaving the previous
     * coordinates in place.
     */
    public void getLatLong(String key_address) {
        HttpURLConnection conn = null;
        StringBuilder jsonResults = new StringBuilder();
        try {

            Log.i(getClass().getName(), "address length " + key_address.length());
            StringBuilder sb = new StringBuilder("https://maps.googleapis.com/maps/api/geocode/json");
            // URL-encoding the address turns spaces and commas into escapes so the query string
            // stays valid.
            sb.append("?address=" + URLEncoder.encode(key_address, "UTF-8"));
            sb.append("&key=YOUR_GOOGLE_GEOCODING_API_KEY");
            Log.d(getClass().getName(), "sb : " + sb.toString());
            URL url = new URL(sb.toString());

            // openConnection with no method set issues a GET request.
            conn = (HttpURLConnection) url.openConnection();

            // The reader uses the platform default charset, and connection failures surface here
            // as IOException.
            InputStreamReader in = new InputStreamReader(conn.getInputStream());

            Log.d(getClass().getName(), "google_url: " + url);
            // Load the results into a StringBuilder
            int read;
            char[] buff = new char[1024];
            // Reads up to 1024 characters per pass until read returns -1 at end of stream.
            while ((read = in.read(buff)) != -1) {
                jsonResults.append(buff, 0, read);
            }
        } catch (MalformedURLException e) {
            Log.e(getClass().getName(), "Error processing Places API URL", e);
        } catch (IOException e) {
            Log.e(getClass().getName(), "Error connecting to Places API", e);
        } finally {
            // The connection is always released in finally, whether or not reading succeeded.
            if (conn != null) {
                try {
                    conn.disconnect();
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }

        try {
            // Create a JSON object hierarchy from the results
            Object json = new JSONTokener(jsonResults.toString()).nextValue();
            // The reply is parsed only when its top-level value is a JSON object.
            if (json instanceof JSONObject) {
                JSONObject jsonObj = new JSONObject(jsonResults.toString());

                // With no "results" array the coordinates are left as they were.
                if (jsonObj.optJSONArray("results") != null) {
                    JSONArray results = jsonObj.getJSONArray("results");

                    // Every result overwrites latitude and longitude, so when the service returns
                    // several matches the last one is what gets posted.
                    for (int i = 0; i < results.length(); i++) {

                        // Each result must hold geometry.location; a missing key throws and ends
                        // the loop through the outer catch.
                        JSONObject obj = results.getJSONObject(i).getJSONObject("geometry").getJSONObject("location");

                        // getString turns numbers into text, for example 18.5204 becomes
                        // "18.5204", which is the form that onPostExecute and RequestPost expect.
                        latitude = obj.getString("lat");
                        longitude = obj.getString("lng");

                        Log.i(getClass().getName(), "Lat long " + latitude + " / " + longitude);

                    }
                }
            }

            Log.i(getClass().getName(), "google api response " + jsonResults.toString());
        } catch (Exception e) {
            Log.e(getClass().getName(), "Cannot process JSON results", e);
        }
    }

    /**
     * Maps the selected position straight into the backing list, so each list must be the one that
     * backs its spinner. Choosing a real country or state loads the next level, and choosing a
     * placeholder hides the levels below.
     */
    @Override
    public void onItemSelected(AdapterView<?> adapterView, View view, int i, long l) {
        switch (adapterView.getId()) {
            case R.id.spinner_country:
                // The numeric id is turned into a string, so the placeholder becomes "0" and a
                // real country keeps its server id.
                country_id = getCountryDto.get(i).getId() + "";
                country = getCountryDto.get(i).getName() + "";
                // Picking the placeholder hides the state and city spinners but leaves their old
                // ids and names in the fields.
                if (country_id.equals("0")) {
                    spState.setVisibility(View.GONE);
                    spCity.setVisibility(View.GONE);
                } else {
                    spState.setVisibility(View.VISIBLE);
                    getState();
                }
                break;

            // The state's id and name are stored before deciding whether to load cities.
            case R.id.spinner_state:
                state = getStateDto.get(i).getName();
                state_id = getStateDto.get(i).getId() + "";
                if (state_id.equals("0")) {
                    spCity.setVisibility(View.GONE);
                } else {
                    spCity.setVisibility(View.VISIBLE);
                    getCities();
                }
                break;

            // Choosing a city only records it; no further request follows.
            case R.id.spinner_city:
                city = getCitiesDto.get(i).getName();
                cities_id = getCitiesDto.get(i).getId() + "";
                Log.i(getClass().getName(), "spinner data 3 " + city + " - " + cities_id);
                break;

        }
    }

    @Override
    public void onNothingSelected(AdapterView<?> adapterView) {

    }

    /**
     * CameraActivity reports a usable image with result code 2 and an "image" extra holding a file
     * path. Request code 123 updates the profile picture and 1234 updates the ID card image.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // The session object is created again here, though nothing in this method reads it.
        appSession = new AppSession(context);
        if (requestCode == 123) {
            // Any result code other than 2, including a cancelled capture, leaves the previous
            // image and path unchanged.
            if (resultCode == 2) {
                if (data.hasExtra("image")) {
                    // An empty path is ignored, so a previously chosen image is kept.
                    if (!data.getStringExtra("image").equals("")) {
                        File image = new File(data.getStringExtra("image"));

                        // Picasso loads the file center-cropped to 100 by 100 pixels, and shows
                        // the default user image while loading or if the load fails.
                        Picasso.with(context).load(image)
                                .resize(100, 100)
                                .centerCrop()
                                .error(R.drawable.user_image)
                                .placeholder(R.drawable.user_image)
                                .into(ivUserProfile);

                        // The stored path is what RequestPost sends as profile_picture.
                        profile_picture = data.getStringExtra("image");
                    }

                }
            }

        } else if (requestCode == 1234) {
            if (resultCode == 2) {
                if (data.hasExtra("image")) {
                    if (!data.getStringExtra("image").equals("")) {
                        File image = new File(data.getStringExtra("image"));

                        Picasso.with(context).load(image)
                                .resize(100, 100)
                                .centerCrop()
                                .error(R.drawable.user_image)
                                .placeholder(R.drawable.user_image)
                                .into(ivCard);

                        // Stored as idImage, which the staff validation requires and RequestPost
                        // sends as photo_id.
                        idImage = data.getStringExtra("image");
                    }

                }
            }
        }
    }

    /**
     * Checks the user form in display order and stops at the first failure, showing one dialog and
     * focusing that field. It reads the fields filled in onClick and the email kept by its
     * watcher.
     */
    private boolean isValid() {
        // first_name is not trimmed in onClick, so a name of only spaces passes this check.
        if (first_name == null || first_name.equals("")) {
            utilities.dialogOK(context, getString(R.string.validation_title), getString(R.string.please_enter_full_name), getString(R.string.ok), false);
            etFirstName.requestFocus();
            return false;
        } else if (mobile_number == null || mobile_number.equals("")) {
            utilities.dialogOK(context, getString(R.string.validation_title), getString(R.string.please_enter_mobile), getString(R.string.ok), false);
            etMobileNo.requestFocus();
            return false;
        } else if (!utilities.isMobileNoValid(mobile_number)) {
            utilities.dialogOK(context, getString(R.string.validation_title), getString(R.string.please_enter_valid_mobile), getString(R.string.ok), false);
            etMobileNo.requestFocus();
            return false;
        } else if (!utilities.checkEmail(email)) {
            utilities.dialogOK(context, getString(R.string.validation_title), getString(R.string.please_enter_valid_email), getString(R.string.ok), false);
            etEmail.requestFocus();
            return false;
        } else if (password == null || password.equals("")) {
            utilities.dialogOK(context, getString(R.string.validation_title), getString(R.string.please_enter_password), getString(R.string.ok), false);
            etPassword.requestFocus();
            return false;
        } else if (!(password.length() >= 6 && password.length() <= 12)) {
            utilities.dialogOK(context, getString(R.string.validation_title), "Please enter password should be 6-12 character.", getString(R.string.ok), false);
            etPassword.requestFocus();
            return false;
        } else if (passwordConfirm == null || passwordConfirm.equals("")) {
            utilities.dialogOK(context, getString(R.string.validation_title), getString(R.string.please_enter_confirm_password), getString(R.string.ok), false);
            etConfirmPassword.requestFocus();
            return false;
        } else if (!passwordConfirm.equals(password)) {
            utilities.dialogOK(context, getString(R.string.validation_title), getString(R.string.your_password_and_confirm_password_do_not_match), getString(R.string.ok), false);
            etConfirmPassword.requestFocus();
            return false;
        } else if (notificationId == null || notificationId.equals("")) {
            notificationId = appSession.getFCMToken();
            utilities.dialogOK(context, getString(R.string.validation_title), getString(R.string.notificationid_validation), getString(R.string.ok), false);
            return false;
        } else {
            return true;
        }
    }

    /**
     * Checks the base staff fields plus the photo ID type and number. Location, address, password
     * and ID image checks come after this in onClick.
     */
    private boolean isValidStaff() {
        Log.i(getClass().getName(), "message for validation");
        if (first_name == null || first_name.equals("")) {
            utilities.dialogOK(context, getString(R.string.validation_title), getString(R.string.please_enter_full_name), getString(R.string.ok), false);
            etFirstName.requestFocus();
            return false;
        } else if (mobile_number == null || mobile_number.equals("")) {
            utilities.dialogOK(context, getString(R.string.validation_title), getString(R.string.please_enter_mobile), getString(R.string.ok), false);
            etMobileNo.requestFocus();
            return false;
        } else if (!utilities.isMobileNoValid(mobile_number)) {
            utilities.dialogOK(context, getString(R.string.validation_title), getString(R.string.please_enter_valid_mobile), getString(R.string.ok), false);
            etMobileNo.requestFocus();
            return false;
        } else if (!utilities.checkEmail(email)) {
            Log.i(getClass().getName(), "address valid 2");
            utilities.dialogOK(context, getString(R.string.validation_title), getString(R.string.please_enter_valid_email), getString(R.string.ok), false);
            etEmail.requestFocus();
            return false;
        } else if (photoidtype == null || photoidtype.equals("")) {
            utilities.dialogOK(context, getString(R.string.validation_title), getString(R.string.please_enter_valid_photo_id_type), getString(R.string.ok), false);
            etPhotoidtype.requestFocus();
            return false;
        } else if (photoidnumber.length() < 4) {
            // The photo ID number must be at least four characters after trimming; for example
            // "123" fails and "1234" passes.
            Log.i(getClass().getName(), "Please enter valid photo id number");
            utilities.dialogOK(context, getString(R.string.validation_title), getString(R.string.please_enter_valid_photo_id_number), getString(R.string.ok), false);
            etPhotoId.requestFocus();
            return false;
        }
        // Passing here only lets onClick go on to the location, address and password checks.
        return true;
    }

    /**
     * Shows the terms text in a custom dialog with no title bar; the dialog closes only through
     * its cancel image or the system's default dismissal.
     */
    private void showDialogTAC(String description) {
        final Dialog dialog = new Dialog(context);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setContentView(R.layout.dialog_box_terms_and_conditions);
        // The transparent window background lets the layout's own rounded or shaped background
        // show instead of the default dialog frame.
        dialog.getWindow().setBackgroundDrawable(new ColorDrawable(android.graphics.Color.TRANSPARENT));
        final ImageView iv_cancel = dialog.findViewById(R.id.img_cancel);
        final TextView tv_title = dialog.findViewById(R.id.txt_terms_and_conditions);
        final TextView tv_desc = dialog.findViewById(R.id.txt_terms_and_conditions_text);

        tv_title.setText("Terms & Conditions");
        tv_desc.setText(description);

        iv_cancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                dialog.dismiss();
            }
        });
        dialog.show();
    }

}
