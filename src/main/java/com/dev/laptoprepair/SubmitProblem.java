/*
 * Collects a repair request from the user and posts it to the server found under appSession's web
 * service directory. Setup loads the problem choices and the country list. Choosing a country
 * loads its states, and choosing a state loads its cities, each step refilling the next spinner. A
 * photo comes either from CameraActivity or from a gallery or camera intent followed by a crop,
 * and its path ends up in the image field. Submitting reads the form and validates it, then
 * geocodes the typed address on a background thread, and only after that sends the request with
 * the coordinates and the optional image file.
 */
package com.dev.laptoprepair;

import android.app.Activity;
import android.app.DatePickerDialog;
import android.app.Dialog;
import android.app.TimePickerDialog;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.Typeface;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.provider.MediaStore;
import android.support.annotation.Nullable;
import android.support.design.widget.FloatingActionButton;
import android.support.v4.content.FileProvider;
import android.support.v7.app.ActionBar;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.Toolbar;
import android.util.Base64;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.TimePicker;
import android.widget.Toast;

import com.android.volley.Request;
import com.dev.laptoprepair.Adaptor.CustomSpinnerForAll;
import com.dev.laptoprepair.dto.GetCitiesDto;
import com.dev.laptoprepair.dto.GetCountryDto;
import com.dev.laptoprepair.dto.GetStateDto;
import com.dev.laptoprepair.dto.TestProblemDto;
import com.dev.laptoprepair.util.AlertResponseListener;
import com.dev.laptoprepair.util.AppConstants;
import com.dev.laptoprepair.util.AppSession;
import com.dev.laptoprepair.util.CameraActivity;
import com.dev.laptoprepair.util.ExpandableHeightListView;
import com.dev.laptoprepair.util.HttpRequestHandler;
import com.dev.laptoprepair.util.OnPermissonResult;
import com.dev.laptoprepair.util.OnTaskCompleted;
import com.dev.laptoprepair.util.Utilities;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.squareup.picasso.Picasso;
import com.toptoche.searchablespinnerlibrary.SearchableSpinner;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;
import java.net.URLEncoder;
import java.text.ChoiceFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.json.JSONTokener;

/**
 * Fragment that handles its own clicks and spinner selections. A typeStatus of "list" shows a
 * plain list of problems in place of the problem spinner, and validation then checks only the
 * mobile number and the address.
 */
public class SubmitProblem extends BaseFragment implements View.OnClickListener, AdapterView.OnItemSelectedListener, AppConstants {
    private EditText etName, etMobile, etMobileNumber, etEmail, etAddress, etProblem, et_describe_prb;
    private Button bUploadImg, bSend, bCancel;
    private ImageView ivImage;

    /**
     * Form values read from the edit texts by SubmitProblem; request_image is filled only by
     * BitmapCompress.
     */
    String name = "", mobile_number = "", email = "", problemDescription = "", request_image = "";

    private static final String TYPE_AUTOCOMPLETE = "";
    private static final String LOG_TAG = "Google Places Autocomplete";

    /**
     * Appended to PLACES_API_BASE so the geocoding request goes to ".../geocode/json".
     */
    private static final String OUT_JSON = "/json";

    Context context;
    String UsrId;
    Bitmap bitmap;
    ArrayList<String> arrayList = new ArrayList<>();

    /**
     * Local path of the image to upload; RequestPost attaches it as "request_image" only when it
     * is non-empty.
     */
    String image = "";

    /**
     * Mobile number and address as trimmed at submit time. These, and not the etMobile value, are
     * what validation and the request use.
     */
    String strMobileNumber = "";
    String strAddress = "";

    //Below Google api url for converting address into Latitude and Longitude
    private static final String PLACES_API_BASE = "https://maps.googleapis.com/maps/api/geocode";

    Bundle bundle;
    String type;
    AppSession appSession;
    Utilities utilities;
    private Toolbar toolbar;
    private TextView tvTBtitle, tvLRSI, tvDatePicker, tvPicker_fromTime, tvPicker_toTime;
    private ImageView ivLogoHome;
    private Spinner spSelectProblem;
    ArrayAdapter<String> arrayAdapter;

    private FloatingActionButton floatingActionButton;

    private static final int SELECT_PICTURE = 100;
    Intent intent;

    private Uri selectedImageUri;
    private AlertDialog.Builder alertDialog;
    private DatePickerDialog datePickerDialog;
    private SearchableSpinner spCountry, spState, spCity;

    private Uri imageUri;

    /**
     * Same value as Activity.RESULT_OK; it is compared against the crop result.
     */
    private static final int RESULT_OK = -1;
    private String picturePath = "";
    private Uri cameraUri = null;
    /**
     * Path of the file the crop writes into, set by getTempFile before the crop starts.
     */
    private String cropPicturePath = "";
    private ChoiceFormat dateFormatter;
    private Calendar dateSelected;
    /**
     * Coordinates sent with the request. They stay "0.0" until a geocode succeeds and are not
     * reset between submissions, so a failed lookup sends the last values found.
     */
    String latitude = "0.0", longitude = "0.0";
    /**
     * problemId and problemonSpinSel come from the same statusList row chosen in the problem
     * spinner; bundlename is the toolbar title.
     */
    String problemId = "", bundlename;

    /**
     * Problem spinner rows as maps, with "name" holding the id and "value" the label. Position 0
     * is the "Select Problem" header and the last row is "Other" with id "-1".
     */
    List<HashMap<String, String>> statusList = new ArrayList<>();
    HashMap<String, String> hm;

    ArrayList<String> cityId;
    ArrayList<String> cityList;

    ArrayList<String> stateId;
    ArrayList<String> stateList;

    ArrayList<String> countryId;
    ArrayList<String> countryList;

    ArrayAdapter<GetCountryDto> countryAdapter;
    ArrayAdapter<GetCitiesDto> cityAdapter;
    ArrayAdapter<GetStateDto> stateAdapter;

    /**
     * Backing lists of the location spinners. Each gets a placeholder with id 0 at index 0, so a
     * spinner position indexes its list directly.
     */
    List<GetCitiesDto> getCitiesDto;
    List<GetCountryDto> getCountryDto;
    List<GetStateDto> getStateDto;

    /**
     * Ids chosen in the location spinners, kept as strings; "0" means the placeholder is selected.
     */
    String country_id = "", state_id = "", cities_id = "";

    /**
     * Names of the chosen city, state and country, used by validation and joined into the
     * geocoding address.
     */
    String city = "";
    String pincode = "";
    String state = "";
    String country = "";

    ExpandableHeightListView rv;
    LinearLayoutManager linearLayoutManager;
    TextView tv_desc;
    TestProblemDto testProblemDto;
    /**
     * Label of the selected problem; "Other" together with id "-1" switches the request to the
     * typed problem name.
     */
    String problemonSpinSel = "";
    /**
     * The request date as yyyy-MM-dd and the time window as hh:mm AM/PM text, each empty until the
     * user picks a value.
     */
    String request_date = "";
    String from_time = "";
    String to_time = "";
    String service_id = "";
    String typeStatus = "";
    String problemDescribeMessage="";
    /**
     * File that the camera writes to on Android N and later; it is read back when the capture
     * result arrives.
     */
    File photoFile=null;
    String cityName="";
    String stateName="";
    String countryName="";

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Reads the stored user id from the "User_logintime" preferences, with an empty string as
        // the default when none is saved.
        if (getActivity().getSharedPreferences("User_logintime",
                Context.MODE_PRIVATE).getString("userid", "") != null) {
            UsrId = getActivity().getSharedPreferences("User_logintime",
                    Context.MODE_PRIVATE).getString("userid", "");
        }

        // The arguments carry the request type, the toolbar title, the service id sent with the
        // problems request, and typeStatus. initView calls equals on typeStatus, so callers must
        // supply it.
        bundle = this.getArguments();
        if (bundle != null) {
            type = bundle.getString("type");
            bundlename = bundle.getString("name");
            service_id = bundle.getString("service_id");
            typeStatus = bundle.getString("typeStatus");
        }
        return inflater.inflate(R.layout.submit_problem, container, false);
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // context, utilities and appSession are set here before any helper runs, because the
        // toolbar, the views and both network loads below use them.
        context = getActivity();
        utilities = Utilities.getInstance(context);
        appSession = new AppSession(context);
        dateSelected = Calendar.getInstance();

        initToolbar();

        initView(view);
        // Both loads start here and fill different spinners, so their replies can arrive in either
        // order.
        dispProblems();
        getCountryList();
    }

    private void initView(View view) {

        spCountry = view.findViewById(R.id.spinner_country);
        // All four spinners share this fragment's onItemSelected, which tells them apart by view
        // id.
        spCountry.setOnItemSelectedListener(this);
        spState = view.findViewById(R.id.spinner_state);
        spState.setOnItemSelectedListener(this);
        spCity = view.findViewById(R.id.spinner_city);
        spCity.setOnItemSelectedListener(this);


        utilities.showAds(view);


        rv = view.findViewById(R.id.rv_genderal_service);
        Log.i(getClass().getName(),"type status "+typeStatus);
        tv_desc = view.findViewById(R.id.tv_desc);
        etMobileNumber = view.findViewById(R.id.et_mobile_number);
        etAddress = view.findViewById(R.id.et_address);

        etName = view.findViewById(R.id.et_name_submitprob);
        etMobile = view.findViewById(R.id.et_mobile_submitprob);
        etEmail = view.findViewById(R.id.et_email_submitprob);
        etProblem = view.findViewById(R.id.et_submitprob);
        et_describe_prb = view.findViewById(R.id.et_describe_prb);

        spSelectProblem = view.findViewById(R.id.spin_sel_prob);
        spSelectProblem.setOnItemSelectedListener(this);

        bSend = view.findViewById(R.id.b_send_submitprob);
        bSend.setTypeface(Typeface.createFromAsset(getActivity().getAssets(), "fonts/Roboto-Regular.ttf"));
        bSend.setOnClickListener(this);

        bCancel = view.findViewById(R.id.b_cancel);
        bCancel.setTypeface(Typeface.createFromAsset(getActivity().getAssets(), "fonts/Roboto-Regular.ttf"));
        bCancel.setOnClickListener(this);

        bUploadImg = view.findViewById(R.id.b_uploadimage_submitprob);
        bUploadImg.setOnClickListener(this);
        ivImage = view.findViewById(R.id.iv_upload_image_submitprob);
        ivImage.setOnClickListener(this);

        // The toolbar views belong to the host activity, not to this fragment's layout.
        toolbar = getActivity().findViewById(R.id.toolbar_dashboard);
        tvTBtitle = toolbar.findViewById(R.id.toolbar_title_dashboard);

        tvLRSI = view.findViewById(R.id.tv_lrsi);
        tvLRSI.setVisibility(View.GONE);

        tvDatePicker = view.findViewById(R.id.tv_pickdate);
        tvDatePicker.setOnClickListener(this);
        tvPicker_fromTime = view.findViewById(R.id.tv_pick_fromtime);
        tvPicker_fromTime.setOnClickListener(this);
        tvPicker_toTime = view.findViewById(R.id.tv_pick_totime);
        tvPicker_toTime.setOnClickListener(this);

        ivLogoHome = getActivity().findViewById(R.id.iv_logohome);

        arrayList = new ArrayList<>();

        // Registered users get their name, mobile number and email filled in from the session;
        // guests start with an empty form.
        if (!appSession.getUserType().equals("guest")){
            etName.setText(appSession.getUser().getFirstName() + " " + appSession.getUser().getLastName());
            etMobileNumber.setText(appSession.getUser().getMobileNumber());
            etEmail.setText(appSession.getUser().getEmail());
        }

        // In list mode the general-service list replaces the problem spinner, its heading and the
        // problem text box.
        if (typeStatus.equals("list")){
            rv.setVisibility(View.VISIBLE);
            spSelectProblem.setVisibility(View.GONE);
            tv_desc.setVisibility(View.GONE);
            etProblem.setVisibility(View.GONE);
        }
        else {
            rv.setVisibility(View.GONE);
            spSelectProblem.setVisibility(View.VISIBLE);
            tv_desc.setVisibility(View.VISIBLE);
            etProblem.setVisibility(View.VISIBLE);
        }

    }

    private void initToolbar() {
        // The host must be a DashboardActivity; under any other activity these casts throw
        // ClassCastException.
        ActionBar actionBar = ((DashboardActivity) context).getSupportActionBar();
        actionBar.show();
        ((DashboardActivity) getActivity()).createBackButton(bundlename == null ? "Submit Problem" : bundlename);
        ColorDrawable colorDrawable = new ColorDrawable();
        colorDrawable.setColor(getResources().getColor(R.color.colorPrimary));
        actionBar.setBackgroundDrawable(colorDrawable);
        actionBar.setDisplayHomeAsUpEnabled(true);
        actionBar.setDisplayShowHomeEnabled(true);
        ((DashboardActivity) getActivity()).setNavigationIconColor(2);
        actionBar.setDisplayShowTitleEnabled(false);
    }

    private void dispProblems() {
        // Without a network a dialog is shown and the problem spinner is never filled. When the
        // session has no URLs, nothing happens at all.
        if (utilities.isNetworkAvailable()) {
            if (appSession.getUrls() != null && appSession.getUrls().getResult() != null) {
                RequestGet(appSession.getUrls().getResult().getWebServiceDirectory() + "problems", service_id);
            }
        } else {
            utilities.dialogOK(context, "", context.getResources().getString(R.string.network_error), "ok", false);
        }
    }

    /**
     * Posts service_id to the problems endpoint and builds statusList and arrayList from the
     * reply.
     */
    public void RequestGet(String urlHit, final String service_id) {
        OnTaskCompleted onTaskCompleted = new OnTaskCompleted() {
            @Override
            public void onTaskCompleted(String res) {
                Log.i("test_problems", res);
                try {
                    JSONObject object = new JSONObject(res);
                    String success = object.getString("success");

                    // The "Select Problem" header, with an empty id, is added even when the server
                    // reports failure, so position 0 is always the header. A list kept from an
                    // earlier view of this fragment is cleared first.
                    statusList.clear();
                    hm = new HashMap<>();
                    hm.put("name", "");
                    hm.put("value", "Select Problem");
                    statusList.add(hm);

                    if (success.equals("true")) {

                        Gson g = new Gson();
                        // Parses the whole reply into TestProblemDto; each result contributes its
                        // id, as a string, and its problem text.
                        testProblemDto = g.fromJson(res.toString(), TestProblemDto.class);

                        // Example: results with ids 5 and 7 give statusList ids "", "5", "7", and
                        // then "-1" from setDataInSpinner, so spinner position 2 maps to id 7.
                        for (int i = 0; i < testProblemDto.getResult().size(); i++) {

                            hm = new HashMap<>();
                            hm.put("name", testProblemDto.getResult().get(i).getId() + "");
                            hm.put("value", testProblemDto.getResult().get(i).getProblem());
                            statusList.add(hm);

                            // arrayList gets only the problem names, without the header or
                            // "Other", for the list view.
                            arrayList.add(testProblemDto.getResult().get(i).getProblem());
                        }

                        Log.e("arraylist", arrayList.toString());

                    }

                    // This also runs when the server reports failure, so the spinner still shows
                    // the header and "Other".
                    setDataInSpinner();


                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        };

        Map<String, String> params = new HashMap<>();
        params.put("service_id", service_id);
        new HttpRequestHandler().makeServerRequest(Request.Method.POST, context, urlHit, onTaskCompleted, params, true);
    }

    /*Adds the "Other" entry and shows the problems as a list or a spinner*/
    void setDataInSpinner() {

        // Appending "Other" after the server rows keeps it last. Its "-1" id marks it in
        // onItemSelected, SubmitProblem and RequestPost.
        hm = new HashMap<>();
        hm.put("name", "-1");
        hm.put("value", "Other");
        statusList.add(hm);
        if (typeStatus.equals("list")){
            // The list view shows arrayList through the list_item_general_service row layout, and
            // setExpanded lets it size itself to all its rows.
            ArrayAdapter arrayAdapter=new ArrayAdapter(context,R.layout.list_item_general_service,R.id.tv_prb_name,arrayList);
            rv.setAdapter(arrayAdapter);
            rv.setExpanded(true);
        }
        else {
            // The spinner shows the statusList labels in black through CustomSpinnerForAll.
            CustomSpinnerForAll customSpinnerForAll = new CustomSpinnerForAll(getContext(), R.layout.
                    spinner_textview, statusList, Color.BLACK);
            spSelectProblem.setAdapter(customSpinnerForAll);
        }

    }

    //Code for change uri into image path
    public String getPathFromURI(Uri contentUri) {
        String res = null;
        // Asks the content resolver for the DATA column of the given URI and returns the first
        // row's value, or null when the cursor has no rows.
        String[] proj = {MediaStore.Images.Media.DATA};
        Cursor cursor = context.getContentResolver().query(contentUri, proj, null, null, null);
        if (cursor.moveToFirst()) {
            int column_index = cursor.getColumnIndexOrThrow(MediaStore.Images.Media.DATA);
            res = cursor.getString(column_index);
        }
        cursor.close();
        return res;
    }

    /*Compresses the selected image into a Base64 encoded JPEG*/
    public void BitmapCompress() {
        // Does nothing unless selectedImageUri is set.
        if (selectedImageUri != null) {
            try {
                bitmap = MediaStore.Images.Media
                        .getBitmap(context.getContentResolver(), selectedImageUri);
            } catch (IOException e) {
                e.printStackTrace();
            }
            ByteArrayOutputStream baos = new ByteArrayOutputStream();
            // Quality 100 is JPEG's highest setting. The bytes are then Base64 encoded with
            // Base64.DEFAULT, which wraps long output into lines.
            bitmap.compress(Bitmap.CompressFormat.JPEG, 100, baos);
            byte[] imageBytes = baos.toByteArray();
            request_image = Base64.encodeToString(imageBytes, Base64.DEFAULT);
            Toast.makeText(context.getApplicationContext(), "Success....",
                    Toast.LENGTH_LONG).show();
            Log.i("image", request_image);
        }
    }


    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.b_send_submitprob:
                // Guests get a login prompt instead of a submission.
                if (appSession.getUserType().equals("guest")){
                    utilities.dialogLogin(context,"Please login","ok");
                }else {
                    SubmitProblem();
                }

                break;

            case R.id.b_cancel:
                // The back press runs only when the user confirms the dialog.
                AlertResponseListener alertResponseListener = new AlertResponseListener() {
                    @Override
                    public void isOk(boolean isOk) {
                        if (isOk)
                            getActivity().onBackPressed();
                    }
                };
                utilities.dialogAlert(context, getString(R.string.app_name), "Do you want to cancel request?", alertResponseListener);
                break;

            case R.id.b_uploadimage_submitprob:
                // Once permission is granted, CameraActivity starts with request code 123, and
                // onActivityResult reads its result from the "image" extra.
                OnPermissonResult onCameraPermissionResult = new OnPermissonResult() {
                    @Override
                    public void onPermissionResult(boolean isGranted) {
                        if (isGranted) {
                            Intent intent_camera = new Intent(getActivity(), CameraActivity.class);
                            startActivityForResult(intent_camera, 123);
                        }
                    }
                };
                utilities.checkPermission(getActivity(), onCameraPermissionResult);
                break;

            case R.id.iv_upload_image_submitprob:
                // Tapping the image itself opens the gallery-or-camera chooser, once permission is
                // granted.
                OnPermissonResult onChooserPermissionResult = new OnPermissonResult() {
                    @Override
                    public void onPermissionResult(boolean isGranted) {
                        if (isGranted) {
                            dialogImageChooser(context, "Choose Photo");
                        }
                    }
                };
                utilities.checkPermission(getActivity(), onChooserPermissionResult);
                break;

            case R.id.tv_pickdate:
                setDateField();
                break;

            case R.id.tv_pick_fromtime:
                // The start and end times use separate listeners so that each writes its own
                // field, from_time or to_time.
                setTimeField(tvPicker_fromTime);
                break;

            case R.id.tv_pick_totime:
                setTimeField_to(tvPicker_toTime);
                break;
        }

    }

    /**
     * Sends the form as the create-request call. It runs from
     * getLatLongUsingGoogleApi.onPostExecute, so the coordinates are already set.
     */
    public void RequestPost(String urlHit) {
        OnTaskCompleted onTaskCompleted = new OnTaskCompleted() {
            @Override
            public void onTaskCompleted(String res) {
                Log.d("response", "" + res);

                try {
                    JSONObject object = new JSONObject(res);
                    // On success the message is shown and the fragment is left through
                    // onBackPressed. Keyboard hiding is wrapped so that any exception from it is
                    // only logged.
                    if (object.getString("success").equals("true")) {
                        utilities.dialogOK(context, "", object.getString("message"), getString(R.string.ok), false);
                        getActivity().onBackPressed();
                        try {
                            Utilities.hideKeyboard();
                        }catch (Exception e){e.printStackTrace();}

                    } else {
                        // On failure the server's message is shown and the form stays open for
                        // correction.
                        utilities.dialogOK(context, "", object.getString("message"), getResources().getString(R.string.ok), false);
                    }

                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        };

        Map<String, String> params = new HashMap<>();
        // Name and email come from the session user, not from etName and etEmail; the mobile
        // number is the one read from etMobileNumber.
        params.put("name",appSession.getUser().getFirstName());
        params.put("email",appSession.getUser().getEmail());
        params.put("mobile_number",strMobileNumber);
        // The problem fields depend on the mode. List mode sends "general service" with id "0",
        // "Other" sends the typed name with id "-1", and otherwise the spinner label and its id
        // are sent.
        if (typeStatus.equals("list")){
            params.put("problem", "general service");
            params.put("problem_id","0");
        }
        else {
            if (problemId.equals("-1")&&problemonSpinSel.equals("Other")){
                params.put("problem",problemDescribeMessage);
                params.put("problem_id","-1");
            }
            else {
                params.put("problem", problemonSpinSel);
                params.put("problem_id",problemId);
            }

        }
        // request_type is the "type" argument. user_id comes from the session user, which onClick
        // ensures is not a guest before this runs.
        params.put("request_type", type);

        params.put("user_id", ""+appSession.getUser().getId());
        params.put("address", ""+strAddress);

        // Example: if geocoding has never found anything, lat and long go out as "0.0".
        params.put("lat", "" + latitude);
        params.put("long", "" + longitude);
        params.put("request_date", request_date);
        params.put("from_time", from_time);
        params.put("to_time", to_time);
        params.put("description",problemDescription);
        // In list mode the location spinners are not validated, so these ids can be empty or "0".
        params.put("country_id", country_id);
        params.put("state_id", state_id);
        params.put("city_id", cities_id);

        // The image goes as a file entry keyed "request_image", given by its local path, and is
        // left out when no image was chosen.
        Map<String, String> filesToUpload = new HashMap<>();
        if (image != null && !image.equals("")) {
            filesToUpload.put("request_image", image);
        }

        Log.i("details",request_date+" "+from_time+" "+to_time);

        new HttpRequestHandler().makeServerRequest(Request.Method.POST, context, urlHit, onTaskCompleted, params, filesToUpload, true);

    }

    /**
     * Returns false at the first failing check, after showing its dialog and focusing the matching
     * field, so each tap reports only one problem.
     */
    public boolean isValid() {

        if (typeStatus.equals("list")){
            if (strMobileNumber == null || strMobileNumber.equals("")) {
                utilities.dialogOK(context, "", getString(R.string.enter_your_mobile_no), getString(R.string.ok), false);
                etMobileNumber.requestFocus();
                return false;
            } else if (!utilities.isMobileNoValid(strMobileNumber)) {
                utilities.dialogOK(context, getString(R.string.validation_title), getString(R.string.please_enter_valid_mobile), getString(R.string.ok), false);
                etMobileNumber.requestFocus();
                return false;
            } else if (strAddress == null || strAddress.equals("")) {
                utilities.dialogOK(context, "", getString(R.string.please_enter_address), getString(R.string.ok), false);
                etAddress.requestFocus();
                return false;
            }else if (strAddress.length()<10){
                utilities.dialogOK(context, getString(R.string.validation_title), "Please enter complete address", "ok", false);
                etAddress.requestFocus();
                return false;
            }
        }
        else {
            // The header row's label means no problem has been chosen yet.
            if (problemonSpinSel.equals("Select Problem")) {
                utilities.dialogOK(context, "", getString(R.string.please_select_problem), getString(R.string.ok), false);
                spSelectProblem.requestFocus();
                return false;
            }
            else if (problemDescription == null || problemDescription.equals("")) {
                utilities.dialogOK(context, "", getString(R.string.please_describe_problem), getString(R.string.ok), false);
                etProblem.requestFocus();
                return false;
            }
            else if (strMobileNumber == null || strMobileNumber.equals("")) {
                utilities.dialogOK(context, "", getString(R.string.enter_your_mobile_no), getString(R.string.ok), false);
                etMobileNumber.requestFocus();
                return false;
            } else if (!utilities.isMobileNoValid(strMobileNumber)) {
                utilities.dialogOK(context, getString(R.string.validation_title), getString(R.string.please_enter_valid_mobile), getString(R.string.ok), false);
                etMobileNumber.requestFocus();
                return false;
            } else if (country == null || country.equals("")||country.equals("Select Country")) {
                utilities.dialogOK(context, "", "please select country", getString(R.string.ok), false);
                spCountry.requestFocus();
                return false;
            } else if (state == null || state.equals("")||state.equals("Select State")) {
                utilities.dialogOK(context, "", "please select state", getString(R.string.ok), false);
                spState.requestFocus();
                return false;
            } else if (city == null || city.equals("")||city.equals("Select City")) {
                utilities.dialogOK(context, "", "please select city", getString(R.string.ok), false);
                spCity.requestFocus();
                return false;
            } else if (strAddress == null || strAddress.equals("")) {
                utilities.dialogOK(context, "", getString(R.string.please_enter_address), getString(R.string.ok), false);
                etAddress.requestFocus();
                return false;
            }else if (strAddress.length()<10){
                utilities.dialogOK(context, getString(R.string.validation_title), "Please enter complete address", "ok", false);
                etAddress.requestFocus();
                return false;
            }
        }
        return true;
    }

    /**
     * Reads every field into the form state, validates it, and then starts the geocode, whose
     * completion sends the request. The fields are read here so that isValid and RequestPost see
     * the same values.
     */
    public void SubmitProblem() {

        problemDescribeMessage=et_describe_prb.getText().toString();
        problemDescription = etProblem.getText().toString();
        name = etName.getText().toString().trim();
        email = etEmail.getText().toString().trim();
        mobile_number = etMobile.getText().toString().trim();
        strMobileNumber = etMobileNumber.getText().toString().trim();
        strAddress = etAddress.getText().toString().trim();

        if (isValid()) {
            if (utilities.isNetworkAvailable()) {
                if (appSession.getUrls() != null && appSession.getUrls().getResult() != null) {
                    // For "Other" the typed problem name is required. This check sits outside
                    // isValid, so it runs only after all the other fields pass.
                    if (problemId.equals("-1")&&problemonSpinSel.equals("Other")){
                        if (problemDescribeMessage==null||problemDescribeMessage.equals("")){
                            utilities.dialogOK(context,"","Please enter problem name","ok",false);
                            et_describe_prb.requestFocus();
                        }
                        else {
                            // Example: address A, city C, state S and country K are joined as
                            // "A,C,S,K"; location names that were never set leave empty parts, as
                            // in "A,,,".
                            new getLatLongUsingGoogleApi().execute(strAddress + "," + city + "," + state + "," + country);
                        }
                    }
                    else {
                        new getLatLongUsingGoogleApi().execute(strAddress + "," + city + "," + state + "," + country);
                    }

                }
            } else {
                utilities.dialogOK(context, "", context.getResources().getString(R.string.network_error), "ok", false);
            }
        }

    }

    /**
     * Geocodes off the main thread and then sends the request from onPostExecute on the main
     * thread. The request is sent whether or not geocoding succeeded.
     */
    public class getLatLongUsingGoogleApi extends AsyncTask<String, Void, Void> {

        @Override
        protected Void doInBackground(String... strings) {
            // Only the first string is used; it is the joined address.
            getLatLong(strings[0]);
            return null;
        }

        @Override
        protected void onPostExecute(Void aVoid) {
            RequestPost(appSession.getUrls().getResult().getWebServiceDirectory()+"create-request");
            super.onPostExecute(aVoid);
        }
    }

    /**
     * Requests the geocoding endpoint, reads the reply into json and stores the coordinates. It
     * runs on the AsyncTask background thread and writes the latitude and longitude fields that
     * onPostExecute reads afterwards.
     */
    public void getLatLong(String address) {
        HttpURLConnection conn = null;
        final StringBuilder json = new StringBuilder();
        try {
            StringBuilder sb = new StringBuilder(PLACES_API_BASE + OUT_JSON);
            // The address is URL-encoded as UTF-8, so a "#" or "&" in it stays part of the query.
            sb.append("?address=" + URLEncoder.encode(address, "UTF-8"));
            // The request URL is logged without the API key
            String loggableUrl = sb.toString();
            sb.append("&key=YOUR_GOOGLE_API_KEY");
            Log.d(getClass().getName(), "sb : " + loggableUrl);
            URL url = new URL(sb.toString());
            conn = (HttpURLConnection) url.openConnection();
            // Reads the whole body in chunks of up to 1024 chars until read returns -1.
            InputStreamReader in = new InputStreamReader(conn.getInputStream());
            // Load the results into a StringBuilder
            Log.d(getClass().getName(), "google_url: " + loggableUrl);
            int read;
            char[] buff = new char[1024];
            while ((read = in.read(buff)) != -1) {
                json.append(buff, 0, read);
            }
        } catch (MalformedURLException e) {
            // Connection errors are only logged, which leaves json empty.
            Log.e(getClass().getName(), "Error processing Places API URL", e);
        } catch (IOException e) {
            Log.e(getClass().getName(), "Error connecting to Places API", e);
        } finally {
            if (conn != null) {
                conn.disconnect();
            }
        }
        try {
            // Peeks at the first value so that only a JSON object is parsed. An empty body makes
            // nextValue throw, and the catch below logs it, leaving the coordinates unchanged.
            Object jsonRes = new JSONTokener(String.valueOf(json.toString())).nextValue();
            if (jsonRes instanceof JSONObject) {
                JSONObject jsonObj = new JSONObject(String.valueOf(json.toString()));
                // Extract the location of each result
                if (jsonObj.optJSONArray("results") != null) {
                    JSONArray predsJsonArray = jsonObj.getJSONArray("results");
                    // Each result overwrites the coordinates, so the last result in the array
                    // wins; an empty results array keeps the earlier values.
                    for (int i = 0; i < predsJsonArray.length(); i++) {
                        JSONObject result = predsJsonArray.getJSONObject(i);
                        JSONObject geometry = result.getJSONObject("geometry");
                        JSONObject location = geometry.getJSONObject("location");

                        // lat and lng are read as strings, so they are sent as text unchanged.
                        latitude = location.getString("lat");
                        longitude = location.getString("lng");

                        Log.i(getClass().getName(), "Lat long " + latitude + " / " + longitude);
                    }
                }
            }

            Log.i(getClass().getName(), "google api response " + json.toString());
        } catch (Exception e) {
            Log.e(getClass().getName(), "Cannot process JSON results", e);
        }

    }

    private void setDateField() {
        int year, month, day;
        final Calendar calendar = Calendar.getInstance();
        year = calendar.get(Calendar.YEAR);
        month = calendar.get(Calendar.MONTH);
        day = calendar.get(Calendar.DAY_OF_MONTH);

        System.out.println("the selected " + day);
        mDateSetListener dateListener = new mDateSetListener();
        try {
            DatePickerDialog dialog = new DatePickerDialog(context, dateListener, year, month, day);
            // Past days are disabled by setting the minimum date to the current time.
            dialog.getDatePicker().setMinDate(System.currentTimeMillis());
            dialog.show();
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    class mDateSetListener implements DatePickerDialog.OnDateSetListener {
        @Override
        public void onDateSet(DatePicker datePicker, int year, int month, int day) {
            // The year is padded to four digits and the month and day to two. Calendar months
            // start at 0, so a picked month 0 with day 5 ends the text in "-01-05".
            tvDatePicker.setText(String.format("%04d-%02d-%02d",year,month+1,day));
            request_date=String.format("%04d-%02d-%02d",year,month+1,day);


        }
    }

    /**
     * Opens a 12-hour picker preset to the current time, for the start of the window.
     */
    private void setTimeField(TextView tv) {
        int hour, min;
        final Calendar calendar = Calendar.getInstance();
        hour = calendar.get(Calendar.HOUR_OF_DAY);
        min = calendar.get(Calendar.MINUTE);

        mTimeSetListener onTimeSetListener = new mTimeSetListener(tv);
        new TimePickerDialog(context, onTimeSetListener, hour, min, false).show();
    }

    class mTimeSetListener implements TimePickerDialog.OnTimeSetListener {
        TextView tv;

        public mTimeSetListener(TextView tv) {
            this.tv = tv;
        }

        @Override
        public void onTimeSet(TimePicker view, int hourOfDay, int minute) {
            String format=null;
            // Converts 24-hour time to a 12-hour label. 13:05 becomes "01:05 PM", 12:30 stays
            // "12:30 PM" because only hours above 12 are reduced, and 9:00 gives "09:00 AM".
            if (hourOfDay >= 12) {
                if (hourOfDay > 12)
                    hourOfDay=hourOfDay-12;
                format="PM";
            } else {
                format="AM";
            }

            tv.setText(String.format("%02d:%02d",hourOfDay,minute)+" "+format);
            // Stored as the same text shown in the TextView and sent as from_time.
            from_time=String.format("%02d:%02d",hourOfDay,minute)+" "+format;
        }
    }

    /**
     * Same picker as setTimeField, but its listener fills to_time.
     */
    private void setTimeField_to(TextView tv) {
        int hour, min;
        final Calendar calendar = Calendar.getInstance();
        hour = calendar.get(Calendar.HOUR_OF_DAY);
        min = calendar.get(Calendar.MINUTE);

        mTimeSetListener_to onTimeSetListener = new mTimeSetListener_to(tv);
        new TimePickerDialog(context, onTimeSetListener, hour, min, false).show();
    }

    class mTimeSetListener_to implements TimePickerDialog.OnTimeSetListener {
        TextView tv;

        public mTimeSetListener_to(TextView tv) {
            this.tv = tv;
        }

        @Override
        public void onTimeSet(TimePicker view, int hourOfDay, int minute) {
            String format=null;
            // Same conversion as the start listener; 18:45 gives "06:45 PM".
            if (hourOfDay >= 12) {
                if (hourOfDay > 12)
                    hourOfDay=hourOfDay-12;
                format="PM";
            } else {
                format="AM";
            }

            tv.setText(String.format("%02d:%02d",hourOfDay,minute)+" "+format);
            // Stored as the text shown and sent as to_time.
            to_time=String.format("%02d:%02d",hourOfDay,minute)+" "+format;


        }
    }

    /*dialog box for choosing image using gallery or camera*/
    public void dialogImageChooser(final Context context, String headerName) {
        // Builds a dialog with no title, sized to its content and with a transparent background,
        // so only the layout's own shape shows.
        final Dialog dialog = new Dialog(context);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setContentView(R.layout.dialog_image_chooser);

        Window window = dialog.getWindow();

        dialog.setCanceledOnTouchOutside(true);
        dialog.setCancelable(true);
        window.setType(WindowManager.LayoutParams.TYPE_APPLICATION_PANEL);
        window.setLayout(WindowManager.LayoutParams.WRAP_CONTENT, WindowManager.LayoutParams.WRAP_CONTENT);
        window.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));

        TextView tvHeader = dialog.findViewById(R.id.tv_header);
        TextView tvGallery = dialog.findViewById(R.id.tv_gallery);
        TextView tvCamera = dialog.findViewById(R.id.tv_camera);

        // Replaces the appSession field with a new instance built from the passed context.
        appSession = new AppSession(context);

        /*set header title menubar*/
        tvHeader.setText(headerName);

        /*camera option: capture a new photo*/
        tvCamera.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                    Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
                    // Proceeds only if some app can handle the capture intent; otherwise the
                    // dialog just closes.
                    if (intent.resolveActivity(getActivity().getPackageManager()) != null) {
                        photoFile = null;
                        try {
                            // If the file can't be created, the click returns and the dialog stays
                            // open.
                            photoFile = createImageFile();
                        } catch (IOException ex) {
                            // Error occurred while creating the File
                            return;
                        }
                        if (photoFile != null) {
                            // The authority is the package name plus ".provider" and has to match
                            // a provider declared in the manifest.
                            cameraUri = FileProvider.getUriForFile(getActivity(),
                                    getActivity().getApplicationContext().getPackageName() + ".provider", photoFile);
                            // The URI is also saved in appSession so that the result handler can
                            // still find it if cameraUri is lost.
                            appSession.setImageUri(cameraUri);
                            intent.putExtra(MediaStore.EXTRA_OUTPUT, cameraUri);
                            // Request code 112 is the camera capture handled in
                            // onImageChooserResult.
                            startActivityForResult(intent, 112);
                        }
                    }
                    dialog.dismiss();
                }                 else {
                    intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
                    // Before N, the photo goes to a timestamped file in /DCIM/PICTURES from
                    // utilities.getNewFile, passed as a plain file URI.
                    String cameraFilename = "IMAGE_" + System.currentTimeMillis() + ".jpg";
                    File CameraFile =
                            utilities.getNewFile("/DCIM/PICTURES", cameraFilename);
                    cameraUri = Uri.fromFile(CameraFile);
                    appSession.setImageUri(cameraUri);
                    intent.putExtra(MediaStore.EXTRA_OUTPUT, cameraUri);
                    intent.putExtra("return-data", true);
                    startActivityForResult(intent, 112);
                    dialog.dismiss();
                }
            }
        });

        /*gallery option: pick an existing image*/
        tvGallery.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Request code 111 sends the picked image through onImageChooserResult and then on
                // to the crop.
                intent = new Intent(Intent.ACTION_PICK, MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
                startActivityForResult(Intent.createChooser(intent, ""), 111);
                dialog.dismiss();
            }
        });
        dialog.show();
    }

    /*get image of camera for further editting*/
    private Uri getTempUri() {
        // The crop writes to this URI; creating it also records the path, as getTempFile shows.
        return Uri.fromFile(getTempFile());
    }

    /*creates the file that receives the cropped image*/
    private File getTempFile() {
        // Names the crop output by the current time in milliseconds, so each crop gets a new file.
        String cropFileName = "CROP_" + System.currentTimeMillis() + ".jpg";
        File cropFile = utilities.getNewFile("/DCIM/CROP_PICTURES", cropFileName);
        cropPicturePath = cropFile.getPath();
        appSession = new AppSession(context);
        // Saved both in the field and in appSession; onImageChooserResult falls back to the saved
        // path when the field is empty.
        appSession.setCropImagePath(cropFile.getPath());
        return cropFile;
    }

    private File createImageFile() throws IOException {
        // Create an image file name
        String timeStamp = new SimpleDateFormat("yyyyMMdd_HHmmss").format(new Date());
        String imageFileName = "JPEG_" + timeStamp + "_";
        return File.createTempFile(
                imageFileName,  /* prefix */
                ".jpg",         /* suffix */
                new File(Environment.getExternalStoragePublicDirectory(
                        Environment.DIRECTORY_DCIM), "Camera")
                );
    }

    /*Perform crop of image if available*/
    private void performCrop(Uri imgPath) {
        try {
            // Uses the generic crop action. Where no app handles it, ActivityNotFoundException is
            // caught and a toast is shown instead of a crash.
            Intent cropIntent = new Intent("com.android.camera.action.CROP");
            cropIntent.setDataAndType(imgPath, "image/*");
            cropIntent.putExtra("crop", "true");
            cropIntent.putExtra("output", getTempUri());
            cropIntent.putExtra("outputFormat", Bitmap.CompressFormat.JPEG.toString());
            // Request code 113 returns to the crop branch of onImageChooserResult.
            startActivityForResult(cropIntent, 113);
        } catch (ActivityNotFoundException e) {
            e.printStackTrace();
            // display an error message
            Toast.makeText(context, context.getString(R.string.crop_action_support),
                    Toast.LENGTH_SHORT).show();
        } catch (Exception ex) {
            ex.printStackTrace();
            Toast.makeText(context, context.getString(R.string.crop_action_support),
                    Toast.LENGTH_SHORT).show();

        }
    }

    /*Handles results of the gallery, camera and crop intents*/
    public void onImageChooserResult(int requestCode, int resultCode, Intent data) {
        // Handles codes 111 (gallery), 112 (camera) and 113 (crop); canceled results for 111 and
        // 112 are ignored.
        super.onActivityResult(requestCode, resultCode, data);
        Uri fileUri = null;
        appSession = new AppSession(context);
        Log.i(getClass().getName(), "onActivityResult requestCode : " + requestCode + " requestCode : " + resultCode);
        if (requestCode == 1001) {
            getActivity();
        }
        if (requestCode == 113
                && resultCode == RESULT_OK) {
            try {
                /*get image url of cropped image*/
                if ((cropPicturePath == null || cropPicturePath.equals(""))
                        || !(new File(cropPicturePath).isFile()))
                    cropPicturePath = appSession.getCropImagePath();

                if ((cropPicturePath == null || cropPicturePath.equals(""))
                        || !(new File(cropPicturePath).isFile()))
                    cropPicturePath = picturePath;

                if ((cropPicturePath == null || cropPicturePath.equals(""))
                        || !(new File(cropPicturePath).isFile()))
                    cropPicturePath = appSession.getImagePath();

                Log.i(getClass().getName(), "CROP cropPicturePath : " + cropPicturePath);
                if (cropPicturePath != null && !cropPicturePath.equals("")
                        && new File(cropPicturePath).isFile()) {
                    // The previous bitmap is recycled before it is replaced.
                    if (bitmap != null)
                        bitmap.recycle();

                    // The file is decoded with 640 and 640 as bounds and passed through
                    // Utilities.getFilePath; the returned path becomes the upload image.
                    bitmap = Utilities.decodeFile(new File(cropPicturePath), 640, 640);
                    cropPicturePath = Utilities.getFilePath(bitmap, context, cropPicturePath);
                    image = cropPicturePath;
                    // Picasso scales and center-crops the image into a 100 by 100 thumbnail,
                    // showing logo3x while loading and on error.
                    Picasso.with(context)
                            .load(new File(image))
                            .resize(100, 100)
                            .centerCrop()
                            .error(R.drawable.logo3x)
                            .placeholder(R.drawable.logo3x)
                            .into(ivImage);
                } else {
                    Toast.makeText(context, context.getString(R.string.crop_action_error),
                            Toast.LENGTH_LONG).show();
                }
            } catch (Exception ex) {
                ex.printStackTrace();
                Toast.makeText(context, context.getString(R.string.crop_action_error), Toast.LENGTH_LONG).show();
            }
        } else if (resultCode != Activity.RESULT_CANCELED) {
            // Gallery pick result.
            if (requestCode == 111) {
                try {
                    Uri selectedImageUri = data.getData();
                    if (selectedImageUri != null) {

                        // Uses the absolute path when utilities can resolve one, and otherwise the
                        // URI's own path component.
                        picturePath = utilities.getAbsolutePath(selectedImageUri);
                        if (picturePath == null || picturePath.equals(""))
                            picturePath = selectedImageUri.getPath();

                        appSession.setImagePath(picturePath);
                        Log.i(getClass().getName(), "GALLERY picturePath : " + picturePath);

                        // Looks the path up in MediaStore to build a content URI from its row id;
                        // id 42 gives EXTERNAL_CONTENT_URI followed by "/42". If no row matches,
                        // the picked URI is cropped as it is.
                        Cursor cursor = context.getContentResolver().query(MediaStore.Images.Media.EXTERNAL_CONTENT_URI,
                                new String[]{MediaStore.Images.Media._ID}, MediaStore.Images.Media.DATA + "=? ",
                                new String[]{picturePath}, null);
                        if (cursor != null && cursor.moveToFirst()) {
                            int id = cursor.getInt(cursor.getColumnIndex(MediaStore.MediaColumns._ID));
                            fileUri = Uri.parse(MediaStore.Images.Media.EXTERNAL_CONTENT_URI + "/" + id);
                        } else
                            fileUri = selectedImageUri;

                        performCrop(fileUri);
                    } else {
                        Toast.makeText(context, context.getString(R.string.gallery_pick_error),
                                Toast.LENGTH_LONG).show();
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                    Toast.makeText(context, context.getString(R.string.gallery_pick_error),
                            Toast.LENGTH_LONG).show();

                }
            } else if (requestCode == 112) {
                if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.N){
                    // On N and later the capture was written to photoFile, so its path is recorded
                    // directly, shown and kept for upload, and no crop is started.
                    picturePath=photoFile.getAbsolutePath();
                    appSession.setImagePath(picturePath);
                    cropPicturePath=picturePath;
                    image = picturePath;
                    Picasso.with(context).load(new File(image)).resize(100, 100).centerCrop()
                            .error(R.drawable.logo3x).placeholder(R.drawable.logo3x).into(ivImage);
                }
                else {
                    try {
                        // Before N, cameraUri falls back to the one saved in appSession by
                        // dialogImageChooser.
                        if (cameraUri == null)
                            cameraUri = appSession.getImageUri();

                        if (cameraUri != null) {
                            picturePath = utilities.getAbsolutePath(cameraUri);
                            if (picturePath == null || picturePath.equals(""))
                                picturePath = cameraUri.getPath();

                            appSession.setImagePath(picturePath);
                            Log.i(getClass().getName(), "CAMERA picturePath : " + picturePath);

                            // Same MediaStore lookup as in the gallery branch; if no row matches,
                            // the file URI is kept.
                            Cursor cursor = context.getContentResolver().query(MediaStore.Images.Media.EXTERNAL_CONTENT_URI,
                                    new String[]{MediaStore.Images.Media._ID}, MediaStore.Images.Media.DATA + "=? ",
                                    new String[]{picturePath}, null);
                            if (cursor != null && cursor.moveToFirst()) {
                                int id = cursor.getInt(cursor.getColumnIndex(MediaStore.MediaColumns._ID));
                                cameraUri = Uri.parse(MediaStore.Images.Media.EXTERNAL_CONTENT_URI + "/" + id);
                            }

                            // The captured photo then goes to the crop just as a gallery image
                            // does.
                            performCrop(cameraUri);
                        } else {
                            Toast.makeText(context, context.getString(R.string.camera_capture_error),
                                    Toast.LENGTH_LONG).show();
                        }
                    } catch (Exception ex) {
                        ex.printStackTrace();
                        Toast.makeText(context, context.getString(R.string.camera_capture_error),
                                Toast.LENGTH_LONG).show();
                    }
                }

            }
        }


    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        appSession = new AppSession(context);
        // Code 123 with result code 2 is CameraActivity's reply, and its "image" extra holds a
        // file path that is shown as a thumbnail and kept for upload. A missing or empty extra
        // leaves the previous image.
        if (requestCode == 123 && resultCode == 2) {
            if (data.hasExtra("image") && !data.getStringExtra("image").equals("")) {
                Picasso.with(context)
                        .load(new File(data.getStringExtra("image")))
                        .resize(100, 100)
                        .centerCrop()
                        .error(R.drawable.user_image)
                        .placeholder(R.drawable.user_image)
                        .into(ivImage);
                image = data.getStringExtra("image");
            }
        } else {
            // The image chooser's gallery, camera and crop results.
            onImageChooserResult(requestCode, resultCode, data);
        }
    }

    /**
     * Loads the countries only when the device is online and the service URLs are known.
     */
    private void getCountryList() {
        if (utilities.isNetworkAvailable()) {
            if (appSession.getUrls() != null && appSession.getUrls().getResult() != null) {
                getCountry(appSession.getUrls().getResult().getWebServiceDirectory() + "countries");
            }
        } else {
            utilities.dialogOK(context, "", context.getResources().getString(R.string.network_error), "ok", false);
        }


    }

    private void getCountry(String urlHit) {
        OnTaskCompleted onTaskCompleted = new OnTaskCompleted() {
            @Override
            public void onTaskCompleted(String res) {
                Log.i("GetCountry", res);
                try {
                    JSONObject object = new JSONObject(res);

                    if (object.getString("success").equals("true")) {
                        spCountry.setVisibility(View.VISIBLE);

                        Gson g = new Gson();
                        // Parses "result" into country DTOs and puts a "Select Country" entry with
                        // id 0 first.
                        getCountryDto = g.fromJson(object.getJSONArray("result").toString(), new TypeToken<ArrayList<GetCountryDto>>() {
                        }.getType());

                        GetCountryDto countryPlaceholder = new GetCountryDto();
                        countryPlaceholder.setId(0);
                        countryPlaceholder.setName("Select Country");
                        getCountryDto.add(0, countryPlaceholder);
                        countryAdapter = new ArrayAdapter<GetCountryDto>(context, android.R.layout.simple_spinner_dropdown_item, getCountryDto);
                        spCountry.setAdapter(countryAdapter);
                        // A new country list clears and hides the state and city spinners until a
                        // country is picked.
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

        Map<String, String> params = new HashMap<>();
        // The countries call uses PUT with no parameters.
        new HttpRequestHandler().makeServerRequest(Request.Method.PUT, context, urlHit, onTaskCompleted, params, true);
    }

    private void getState() {
        if (utilities.isNetworkAvailable()) {
            if (appSession.getUrls() != null && appSession.getUrls().getResult() != null) {
                requestState(appSession.getUrls().getResult().getWebServiceDirectory() + "states");
            }
        } else {
            utilities.dialogOK(context, "", context.getResources().getString(R.string.network_error), "ok", false);
        }
    }

    /**
     * Posts the chosen country_id. On success it fills the state spinner with "Select State"
     * first; on failure it hides the spinner.
     */
    private void requestState(String urlHit) {
        OnTaskCompleted onTaskCompleted = new OnTaskCompleted() {
            @Override
            public void onTaskCompleted(String res) {
                Log.i("GetState", res);
                try {
                    JSONObject object = new JSONObject(res);

                    if (object.getString("success").equals("true")) {
                        Gson g = new Gson();
                        getStateDto = g.fromJson(object.getJSONArray("result").toString(), new TypeToken<ArrayList<GetStateDto>>() {
                        }.getType());
                        spState.setVisibility(View.VISIBLE);
                        GetStateDto statePlaceholder = new GetStateDto();
                        statePlaceholder.setId(0);
                        statePlaceholder.setName("Select State");
                        getStateDto.add(0, statePlaceholder);
                        stateAdapter = new ArrayAdapter<GetStateDto>(context, android.R.layout.simple_spinner_dropdown_item, getStateDto);
                        spState.setAdapter(stateAdapter);
                        // New states make the old city list stale, so it is emptied and hidden.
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

        Map<String, String> params = new HashMap<>();
        params.put("country_id", country_id);
        new HttpRequestHandler().makeServerRequest(Request.Method.POST, context, urlHit, onTaskCompleted, params, true);

    }

    private void getCities() {
        if (utilities.isNetworkAvailable()) {
            if (appSession.getUrls() != null && appSession.getUrls().getResult() != null) {
                requestCities(appSession.getUrls().getResult().getWebServiceDirectory() + "cities");
            }
        } else {
            utilities.dialogOK(context, "", context.getResources().getString(R.string.network_error), "ok", false);
        }
    }

    /**
     * Posts state_id. On success the city spinner shows "Select City" first and then the cities;
     * on failure it is hidden.
     */
    private void requestCities(String urlHit) {
        OnTaskCompleted onTaskCompleted = new OnTaskCompleted() {
            @Override
            public void onTaskCompleted(String res) {
                Log.i("GetCities", res);
                try {
                    JSONObject object = new JSONObject(res);

                    if (object.getString("success").equals("true")) {

                        Gson g = new Gson();
                        getCitiesDto = g.fromJson(object.getJSONArray("result").toString(), new TypeToken<ArrayList<GetCitiesDto>>() {
                        }.getType());


                        GetCitiesDto cityPlaceholder = new GetCitiesDto();
                        cityPlaceholder.setId(0);
                        cityPlaceholder.setName("Select City");
                        getCitiesDto.add(0, cityPlaceholder);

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

        Map<String, String> params = new HashMap<>();
        params.put("state_id", state_id);
        new HttpRequestHandler().makeServerRequest(Request.Method.POST, context, urlHit, onTaskCompleted, params, true);

    }

    /**
     * The position indexes the backing list directly, because each list's placeholder sits at
     * index 0 in both the list and its adapter.
     */
    @Override
    public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {

        switch (parent.getId()) {

            case R.id.spinner_country:
                // Example: picking position 3 reads getCountryDto.get(3), whose id 12 becomes
                // country_id "12", and the states load for it. Picking the placeholder gives "0",
                // which hides state and city without a request.
                country_id = "" + getCountryDto.get(position).getId();
                country = "" + getCountryDto.get(position).getName();
                if (country_id.equals("0")) {
                    spState.setVisibility(View.GONE);
                    spCity.setVisibility(View.GONE);
                } else {
                    spState.setVisibility(View.VISIBLE);
                    getState();
                }

                break;

            case R.id.spinner_state:
                // Each real state triggers a city request; the placeholder hides the city spinner.
                state = getStateDto.get(position).getName();
                state_id = "" + getStateDto.get(position).getId();
                if (state_id.equals("0")) {
                    spCity.setVisibility(View.GONE);
                } else {
                    spCity.setVisibility(View.VISIBLE);
                    getCities();
                }

                break;

            case R.id.spinner_city:
                // City is the last level, so only its name and id are recorded.
                city = getCitiesDto.get(position).getName();
                cities_id = "" + getCitiesDto.get(position).getId();
                Log.i(getClass().getName(), "spinner data 3 " + city + " - " + cities_id);
                break;

            case R.id.spin_sel_prob:
                // Reads the id and the label from the same statusList row. The describe box shows
                // only for "Other" with id "-1".
                problemId = statusList.get(position).get("name");
                problemonSpinSel = statusList.get(position).get("value");
                if (problemId.equals("-1")&&problemonSpinSel.equals("Other")){
                    et_describe_prb.setVisibility(View.VISIBLE);
                }
                else {
                    et_describe_prb.setVisibility(View.GONE);
                }

                break;


        }

    }

    /**
     * Nothing is reset when a spinner loses its selection.
     */
    @Override
    public void onNothingSelected(AdapterView<?> parent) {

    }

}
