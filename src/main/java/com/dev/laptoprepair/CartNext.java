/*
 * Collects a cart's delivery details (name, mobile number, address and a country, state and city)
 * and passes them with geocoded coordinates to a CartDetails fragment. On view creation it
 * requests the country list. Picking a country requests that country's states, and picking a state
 * requests its cities; each reply rebuilds the next spinner with an id-0 placeholder at index 0.
 * The checkout button validates the fields and selections, then geocodes the address on a
 * background AsyncTask, whose onPostExecute calls Checkout to bundle everything into CartDetails
 * arguments. The fields shared by these steps are written by onItemSelected, the server callbacks
 * and the geocoder, and are read when checkout runs.
 */
package com.dev.laptoprepair;

import android.content.Context;
import android.graphics.drawable.ColorDrawable;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v7.app.ActionBar;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;

import com.android.volley.Request;
import com.dev.laptoprepair.dto.CartItemListDTO;
import com.dev.laptoprepair.dto.GetCitiesDto;
import com.dev.laptoprepair.dto.GetCountryDto;
import com.dev.laptoprepair.dto.GetStateDto;
import com.dev.laptoprepair.util.AppConstants;
import com.dev.laptoprepair.util.AppSession;
import com.dev.laptoprepair.util.HttpRequestHandler;
import com.dev.laptoprepair.util.OnTaskCompleted;
import com.dev.laptoprepair.util.Utilities;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.toptoche.searchablespinnerlibrary.SearchableSpinner;

import java.io.IOException;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.json.JSONTokener;

public class CartNext extends BaseFragment implements View.OnClickListener, AppConstants ,AdapterView.OnItemSelectedListener{
    View view;
    Context context;
    AppSession appSession;
    String authorization = "";
    Utilities utilities;
    private EditText etName, etMobileNumber, etAddress, etComment;
    private SearchableSpinner spCity, spState, spCountry;
    Button bcheckout;
    String product_id = "";
    int total = 0;

    /**
     * Spinner rows as parsed from the server, each with an id-0 placeholder prepended at index 0;
     * onItemSelected looks up these lists by spinner position, so each list must be the one its
     * spinner's adapter was built from.
     */
    List<GetCountryDto> getCountryDto;
    List<GetCitiesDto> getCitiesDto;
    List<GetStateDto> getStateDto;
    ArrayAdapter<GetCountryDto> countryAdapter;
    ArrayAdapter<GetCitiesDto> cityAdapter;
    ArrayAdapter<GetStateDto> stateAdapter;
    /**
     * Ids are kept as strings: "0" for a placeholder row, and "" before any selection or after a
     * failed state or city request clears them.
     */
    String country_id = "";
    String state_id = "";
    String cities_id = "";
    /**
     * Names of the chosen city, state and country; onClick rejects an empty name or the
     * placeholder text.
     */
    String city = "";
    String pincode = "";
    String state = "";
    String country = "";
    String landmark = "";

    private static final String LOG_TAG = "Google Places Autocomplete";
    /**
     * getLatLong appends OUT_JSON to this base to form the geocoding JSON endpoint, then adds the
     * address and key query parameters.
     */
    private static final String PLACES_API_BASE = "https://maps.googleapis.com/maps/api/geocode";
    private static final String TYPE_AUTOCOMPLETE = "";

    private static final String OUT_JSON = "/json";

    ArrayList<CartItemListDTO> cartItems = new ArrayList<>();

    ArrayList<String> countryList;
    ArrayList<String> cityList;
    ArrayList<String> stateList;
    ArrayList<String> countryId;
    ArrayList<String> cityId;
    ArrayList<String> stateId;

    /**
     * Name, mobile number and comment are read from their EditTexts when checkout is clicked;
     * strAddress is instead kept current by the TextWatcher in initView.
     */
    String strName="",strMobileNumber="",strAddress="",strComment="";
    /**
     * Checkout sends these as they stand, so they stay "0.0" if geocoding fails or finds nothing,
     * or keep the values of an earlier successful lookup made in this fragment.
     */
    String latitude="0.0",longitude="0.0";

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // Kept in a field because initView finds every child view through it.
        view = inflater.inflate(R.layout.cart_next, container, false);
        return view;
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        // The hosting activity; initToolbar casts it to DashboardActivity, so this fragment only
        // works inside that activity.
        context = getActivity();
        utilities = Utilities.getInstance(context);
        appSession = new AppSession(context);

        // Views must be bound before getCountryList, because its response callback fills spCountry
        // and hides spState and spCity.
        initView();
        initToolbar();
        getCountryList();
    }

    private void initView() {
        spCountry = view.findViewById(R.id.spinner_country);
        // One listener serves all three spinners; onItemSelected tells them apart by the parent's
        // view id.
        spCountry.setOnItemSelectedListener(this);
        spState = view.findViewById(R.id.spinner_state);
        spState.setOnItemSelectedListener(this);
        spCity = view.findViewById(R.id.spinner_city);
        spCity.setOnItemSelectedListener(this);

        utilities.showAds(view);

        etMobileNumber = view.findViewById(R.id.et_mobile_number);
        etAddress = view.findViewById(R.id.et_address);
        etName = view.findViewById(R.id.et_name);
        etComment = view.findViewById(R.id.et_comment);
        bcheckout = view.findViewById(R.id.b_checkout);
        bcheckout.setOnClickListener(this);

        // Copies the address on every edit, so strAddress holds the full current text, untrimmed,
        // when checkout is clicked.
        etAddress.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                strAddress = s+"";
            }

            @Override
            public void afterTextChanged(Editable s) {

            }
        });
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.b_checkout:
                // Trimmed before validation, so a value of only spaces counts as empty.
                strName = etName.getText().toString().trim();
                strMobileNumber = etMobileNumber.getText().toString().trim();
                strComment = etComment.getText().toString().trim();

                // Checks run in this order: name and mobile (isValid), network, session URLs,
                // country, state, city, then address. A null URL configuration stops the click
                // without a dialog.
                if(isValid()) {
                    if (utilities.isNetworkAvailable()) {
                        if (appSession.getUrls() != null) {
                            if (appSession.getUrls().getResult() != null) {
                                // Placeholder rows are recognised by their display text, so a
                                // country still at "Select Country" fails here just like an empty
                                // name.
                                if(country != null && !country.equals("") && !country.equals("Select Country")) {
                                    if(state != null && !state.equals("") && !state.equals("Select State")) {
                                        if(city != null && !city.equals("") && !city.equals("Select City")) {
                                            if (strAddress.isEmpty()) {
                                                utilities.dialogOK(context, getString(R.string.validation_title), getString(R.string.please_enter_address), getString(R.string.ok), false);
                                                etAddress.requestFocus();
                                            } else if (strAddress != null && !strAddress.equals("")) {
                                                // The untrimmed length must be over 10, so "12 Main
                                                // St" (10 characters) is rejected and "12 Main St."
                                                // (11) passes.
                                                if(strAddress.length()<=10){
                                                    utilities.dialogOK(context, getString(R.string.validation_title), "Please enter complete address", "ok", false);
                                                    etAddress.requestFocus();
                                                }else {
                                                    // Geocodes a comma-joined query, e.g. "12 Main
                                                    // St.,Pune,Maharashtra,India". Checkout runs from
                                                    // onPostExecute once the lookup ends, whether or not
                                                    // it found a location, if this screen is still shown.
                                                    new getLatLongUsingGoogleApi().execute(strAddress + "," + city + "," + state + "," + country);
                                                }
                                            } else {
                                                utilities.dialogOK(context, getString(R.string.validation_title), getString(R.string.please_enter_address), getString(R.string.ok), false);
                                                etAddress.requestFocus();
                                            }
                                        }else {
                                            utilities.dialogOK(context, "", "please select city",getString(R.string.ok), false);
                                            spCity.requestFocus();
                                        }
                                    }else {
                                        utilities.dialogOK(context, "", "please select state",getString(R.string.ok), false);
                                        spState.requestFocus();
                                    }
                                }else {
                                    utilities.dialogOK(context, "", "please select country",getString(R.string.ok), false);
                                    spCountry.requestFocus();
                                }
                            }
                        }
                    } else {
                        utilities.dialogOK(context, "", context.getResources().getString(R.string.network_error), "ok", false);
                    }
                }
                break;


        }
    }

    private void initToolbar() {
        // Shows the action bar with the cart title, a colorPrimary background and an up button,
        // using helpers of DashboardActivity.
        ActionBar actionBar = ((DashboardActivity) context).getSupportActionBar();
        actionBar.show();
        ((DashboardActivity) getActivity()).createBackButton(getResources().getString(R.string.title_cart));
        ColorDrawable colorDrawable = new ColorDrawable();
        colorDrawable.setColor(getResources().getColor(R.color.colorPrimary));
        actionBar.setBackgroundDrawable(colorDrawable);
        actionBar.setDisplayHomeAsUpEnabled(true);
        actionBar.setDisplayShowHomeEnabled(true);
        ((DashboardActivity) getActivity()).setNavigationIconColor(2);
        actionBar.setDisplayShowTitleEnabled(false);
    }

    private void Checkout(){
        try {
            // A failure while hiding the keyboard is only printed, so navigation to CartDetails
            // still happens.
            Utilities.hideKeyboard();
        } catch (Exception ex) {
            ex.printStackTrace();
        }
        // The city id goes under the key "city_id" but comes from cities_id; latitude and
        // longitude are passed as strings as getLatLong stored them.
        Bundle bundle = new Bundle();
        CartDetails cartDetails = new CartDetails();
        bundle.putString("name",strName);
        bundle.putString("mobile_number",strMobileNumber);
        bundle.putString("address",strAddress);
        bundle.putString("comment",strComment);
        bundle.putString("latitude",latitude);
        bundle.putString("longitude",longitude);
        bundle.putString("country_id",country_id);
        bundle.putString("state_id",state_id);
        bundle.putString("city_id",cities_id);
        cartDetails.setArguments(bundle);

        // Swaps this fragment for CartDetails in the dashboard container through the BaseFragment
        // helper.
        replaceFragmentWithBack(R.id.containerdashboard, cartDetails,"CartDetails" ,"CartNext");
    }

    /**
     * Expects onClick to have just filled strName and strMobileNumber. The first failing check
     * shows a dialog, focuses its field and returns false; the mobile number's format is judged by
     * Utilities.isMobileNoValid.
     */
    public boolean isValid() {
        if (strName != null && !strName.equals("")) {

        } else {
            utilities.dialogOK(context, "", getString(R.string.enter_your_name), getString(R.string.ok), false);
            etName.requestFocus();
            return false;
        }

        if (strMobileNumber != null && !strMobileNumber.equals("")) {

        } else {
            utilities.dialogOK(context, "", getString(R.string.enter_your_mobile_no), getString(R.string.ok), false);
            etMobileNumber.requestFocus();
            return false;
        }

        if (!utilities.isMobileNoValid(strMobileNumber)) {
            utilities.dialogOK(context, getString(R.string.validation_title), getString(R.string.please_enter_valid_mobile), getString(R.string.ok), false);
            etMobileNumber.requestFocus();
            return false;
        }
        return true;
    }

    /**
     * Keeps the blocking HTTP call of getLatLong off the main thread; only the first string passed
     * to execute is used.
     */
    public class getLatLongUsingGoogleApi extends AsyncTask<String, Void, Void> {
        @Override
        protected Void doInBackground(String... strings) {
            getLatLong(strings[0]);
            return null;
        }

        @Override
        protected void onPostExecute(Void aVoid) {
            // If the fragment was detached while the lookup ran, navigation is skipped because
            // this fragment is no longer attached to an activity.
            if (!isAdded()) return;
            Checkout();
            super.onPostExecute(aVoid);
        }
    }

    /**
     * Runs on the AsyncTask's worker thread and writes latitude and longitude, which Checkout
     * reads on the main thread after onPostExecute. Connection and parse errors are only logged,
     * leaving both values as they were.
     */
    public void getLatLong(String address) {
        StringBuilder sb = new StringBuilder();
        HttpURLConnection conn = null;
        try {
            String urlStr = PLACES_API_BASE + OUT_JSON;

            StringBuilder urlBuilder = new StringBuilder(urlStr);
            // URLEncoder turns spaces into "+", which is replaced with "%20"; e.g. "12 Main
            // St.,Pune" becomes "12%20Main%20St.%2CPune".
            urlBuilder.append("?address=" + URLEncoder.encode(address, "UTF-8").replace("+", "%20"));

            // logged before the API key is appended
            String loggedUrl = urlBuilder.toString();
            Log.d(getClass().getName(), "sb : " + loggedUrl);

            urlBuilder.append("&key=YOUR_GOOGLE_API_KEY");

            URL url = new URL(urlBuilder.toString());
            conn = (HttpURLConnection) url.openConnection();

            // A failed connection or an HTTP error status raises IOException here, which is logged
            // below and leaves sb empty.
            InputStreamReader in = new InputStreamReader(conn.getInputStream());
            Log.d(getClass().getName(), "google_url: " + loggedUrl);


            int read;
            char[] buff = new char[1024];
            // Reads the body in 1024-character chunks until read returns -1 at end of stream.
            while ((read = in.read(buff)) != -1) {
                sb.append(buff, 0, read);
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
            // An empty sb makes nextValue throw JSONException, which the catch below logs, so a
            // failed request keeps the old coordinates.
            Object json = new JSONTokener(String.valueOf(sb.toString())).nextValue();
            if (json instanceof JSONObject) {

                JSONObject jsonObjResponse = new JSONObject(String.valueOf(sb.toString()));

                if (jsonObjResponse.optJSONArray("results") != null) {
                    JSONArray results = jsonObjResponse.getJSONArray("results");
                    // Every result overwrites the fields, so the last result wins: with two
                    // results, the second's coordinates are kept. An empty array changes nothing.
                    for (int i = 0; i < results.length(); i++) {

                        // A result lacking geometry or location throws, which ends the loop;
                        // coordinates stored by earlier iterations remain.
                        JSONObject jsonObj = results.getJSONObject(i).getJSONObject("geometry").getJSONObject("location");

                        latitude = jsonObj.getString("lat");
                        longitude = jsonObj.getString("lng");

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
     * Builds the countries URL from the session's web service directory; no network shows a
     * dialog, and missing URL configuration does nothing.
     */
    private void getCountryList(){
        if (utilities.isNetworkAvailable()) {
            if (appSession.getUrls() != null) {
                if (appSession.getUrls().getResult() != null) {
                    String url = appSession.getUrls().getResult().getWebServiceDirectory()+ "countries";
                    getCountry(url);
                }
            }
        } else {
            utilities.dialogOK(context, "", context.getResources().getString(R.string.network_error), "ok", false);
        }
    }

    /**
     * The callback runs when HttpRequestHandler returns. Only a "success" of "true" changes the
     * UI; other replies leave the spinners as they are, and malformed JSON is printed.
     */
    private void getCountry(final String url) {
        OnTaskCompleted onTaskCompleted = new OnTaskCompleted() {
            @Override
            public void onTaskCompleted(String response) {
                Log.i("GetCountry",response);
                try {
                    JSONObject jsonObject = new JSONObject(response);

                    if (jsonObject.getString("success").equals("true")) {
                        spCountry.setVisibility(View.VISIBLE);

                        Gson gson = new Gson();
                        getCountryDto = gson.fromJson(jsonObject.getJSONArray("result").toString(), new TypeToken<ArrayList<GetCountryDto>>() {
                        }.getType());

                        GetCountryDto dto = new GetCountryDto();
                        dto.setId(0);
                        dto.setName("Select Country");

                        getCountryDto.add(0,dto);

                        countryAdapter = new ArrayAdapter<GetCountryDto>(context, android.R.layout.simple_spinner_dropdown_item, getCountryDto);

                        spCountry.setAdapter(countryAdapter);

                        // A newly loaded country list hides the state and city spinners and drops
                        // their adapters, since their rows belonged to the previous country.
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

        HashMap<String, String> params = new HashMap<String, String>();

        // Sent as PUT with no parameters, unlike the state and city requests, which POST a parent
        // id.
        new HttpRequestHandler().makeServerRequest(Request.Method.PUT, context, url, onTaskCompleted, params, true);
    }

    /**
     * Same checks as getCountryList, for the "states" endpoint.
     */
    private void getState() {
        if (utilities.isNetworkAvailable()) {
            if (appSession.getUrls() != null) {
                if (appSession.getUrls().getResult() != null) {
                    String url = appSession.getUrls().getResult().getWebServiceDirectory()+"states";
                    requestState(url);
                }
            }
        } else {
            utilities.dialogOK(context, "", context.getResources().getString(R.string.network_error), "ok", false);
        }
    }

    /**
     * Sends the current country_id. On success it rebuilds the state list with a "Select State"
     * placeholder at index 0 and clears the city spinner, because the old cities belong to the
     * previous state. If the response's "success" is not "true", the state spinner is hidden and
     * the state and city chosen before are cleared.
     */
    private void requestState(final String url) {
        OnTaskCompleted onTaskCompleted = new OnTaskCompleted() {
            @Override
            public void onTaskCompleted(String response) {
                Log.i("GetState",response);
                try {
                    JSONObject jsonObject = new JSONObject(response);

                    if (jsonObject.getString("success").equals("true")) {

                        Gson gson = new Gson();
                        getStateDto = gson.fromJson(jsonObject.getJSONArray("result").toString(), new TypeToken<ArrayList<GetStateDto>>() {
                        }.getType());

                        spState.setVisibility(View.VISIBLE);

                        GetStateDto dto = new GetStateDto();
                        dto.setId(0);
                        dto.setName("Select State");

                        getStateDto.add(0,dto);

                        stateAdapter = new ArrayAdapter<GetStateDto>(context, android.R.layout.simple_spinner_dropdown_item, getStateDto);

                        spState.setAdapter(stateAdapter);

                        spCity.setVisibility(View.GONE);
                        spCity.setAdapter(null);

                    } else {
                        spState.setVisibility(View.GONE);
                        state = ""; state_id = ""; city = ""; cities_id = "";

                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        };

        HashMap<String, String> params = new HashMap<String, String>();
        // country_id is read when the request is built, right after onItemSelected stored the
        // newly picked country.
        params.put("country_id",country_id);

        new HttpRequestHandler().makeServerRequest(Request.Method.POST, context, url, onTaskCompleted, params, true);
    }

    /**
     * Same checks as getCountryList, for the "cities" endpoint.
     */
    private void getCities() {
        if (utilities.isNetworkAvailable()) {
            if (appSession.getUrls() != null) {
                if (appSession.getUrls().getResult() != null) {
                    String url = appSession.getUrls().getResult().getWebServiceDirectory()+"cities";
                    requestCities(url);
                }
            }
        } else {
            utilities.dialogOK(context, "", context.getResources().getString(R.string.network_error), "ok", false);
        }
    }

    /**
     * Sends the current state_id and rebuilds the city list with a "Select City" placeholder at
     * index 0. If the response's "success" is not "true", the city spinner is hidden and the city
     * chosen before is cleared.
     */
    private void requestCities(final String url) {
        OnTaskCompleted onTaskCompleted = new OnTaskCompleted() {
            @Override
            public void onTaskCompleted(String response) {
                Log.i("GetCities",response);
                try {
                    JSONObject jsonObject = new JSONObject(response);
                    if (jsonObject.getString("success").equals("true")) {

                        Gson gson = new Gson();
                        getCitiesDto = gson.fromJson(jsonObject.getJSONArray("result").toString(), new TypeToken<ArrayList<GetCitiesDto>>() {
                        }.getType());

                        GetCitiesDto dto = new GetCitiesDto();
                        dto.setId(0);
                        dto.setName("Select City");

                        getCitiesDto.add(0,dto);

                        cityAdapter = new ArrayAdapter<GetCitiesDto>(context, android.R.layout.simple_spinner_dropdown_item, getCitiesDto);
                        spCity.setAdapter(cityAdapter);

                        spCity.setVisibility(View.VISIBLE);

                    } else {
                        spCity.setVisibility(View.GONE);
                        city = ""; cities_id = "";
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        };

        HashMap<String, String> params = new HashMap<String, String>();
        // state_id is read when the request is built, right after onItemSelected stored the newly
        // picked state.
        params.put("state_id",state_id);

        new HttpRequestHandler().makeServerRequest(Request.Method.POST, context, url, onTaskCompleted, params, true);
    }

    /**
     * For example, picking a country with id 5 stores "5" and its name, shows the state spinner
     * and POSTs country_id=5 to the states endpoint. Picking a placeholder (id 0) only hides the
     * dependent spinners and sends no request.
     */
    @Override
    public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
        switch (parent.getId()) {

            case R.id.spinner_country:
                country_id = getCountryDto.get(position).getId()+"";
                country = getCountryDto.get(position).getName()+"";
                if(country_id.equals("0")){
                    // The state and city fields are not reset here; checkout still fails because
                    // country now holds "Select Country".
                    spState.setVisibility(View.GONE);
                    spCity.setVisibility(View.GONE);
                }else {
                    spState.setVisibility(View.VISIBLE);
                    getState();
                }
                break;
            case R.id.spinner_state:
                state = getStateDto.get(position).getName();
                state_id = getStateDto.get(position).getId()+"";
                // The city fields are not reset here; checkout still fails because state now holds
                // "Select State".
                if(state_id.equals("0")){
                    spCity.setVisibility(View.GONE);
                }else {
                    spCity.setVisibility(View.VISIBLE);
                    getCities();
                }
                break;
            case R.id.spinner_city:
                // The placeholder yields "Select City" with id "0", which onClick rejects.
                city = getCitiesDto.get(position).getName();
                cities_id = getCitiesDto.get(position).getId()+"";

                Log.i(getClass().getName(),"spinner data 3 "+city+" - "+cities_id);
                break;



        }
    }

    @Override
    public void onNothingSelected(AdapterView<?> parent) {

    }
}
