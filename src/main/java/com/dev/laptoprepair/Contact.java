/*
 * Shows a contact screen whose address, email and phone numbers come from the server and whose
 * location is marked on an embedded map. onCreateView asks the layout's child map fragment for its
 * map, and onMapReady later stores it in mMap. onViewCreated binds the text views, styles the
 * host's action bar and then sends the request. The response callback fills the views and, only if
 * mMap is already set, adds a marker and zooms in, so the order in which the two asynchronous
 * callbacks arrive decides whether a marker appears. onDestroyView removes the child map fragment.
 */
package com.dev.laptoprepair;

import android.content.Context;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v7.app.ActionBar;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;
import android.widget.Toast;

import com.android.volley.Request;
import com.dev.laptoprepair.util.AppConstants;
import com.dev.laptoprepair.util.AppSession;
import com.dev.laptoprepair.util.HttpRequestHandler;
import com.dev.laptoprepair.util.OnTaskCompleted;
import com.dev.laptoprepair.util.Utilities;
import com.google.android.gms.maps.CameraUpdate;
import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.OnMapReadyCallback;
import com.google.android.gms.maps.SupportMapFragment;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.MarkerOptions;

import java.util.HashMap;

import org.json.JSONException;
import org.json.JSONObject;

public class Contact extends Fragment implements OnMapReadyCallback, AppConstants {
    /**
     * Stays null until onMapReady runs; the response callback reads it to decide whether to draw
     * the marker.
     */
    private GoogleMap mMap;
    Context context;
    private TextView tvAddress, tvMobile, tvTelephone, tvEmail;
    Utilities utilities;
    AppSession appSession;
    /**
     * Both start at 0.0 and are overwritten only by a successful response.
     */
    double latitude = 0.0, longitude = 0.0;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.contact, container, false);
        // The map is requested only while no map is held.
        if (mMap == null) {
            SupportMapFragment mapFragment = (SupportMapFragment) getChildFragmentManager()
                    .findFragmentById(R.id.mapp);
            // Returns at once; the map arrives later through onMapReady on this fragment.
            mapFragment.getMapAsync(this);

        }
        return rootView;
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // The host activity serves as the context for the session, the dialogs and the action bar
        // casts below.
        context = getActivity();
        utilities = Utilities.getInstance(context);
        appSession = new AppSession(context);

        // The views must be bound before getContact, because its callback writes into them.
        initView(view);
        initToolbar();
        getContact();
    }

    private void initView(View view) {
        utilities.showAds(view);
        tvAddress = view.findViewById(R.id.tv_address_contact);
        tvEmail = view.findViewById(R.id.tv_email_contact);
        tvMobile = view.findViewById(R.id.tv_mobile_contact);
        tvTelephone = view.findViewById(R.id.tv_telephone_contact);

    }

    private void initToolbar() {
        // Casts the host to DashboardActivity, so this fragment can only be hosted by that
        // activity.
        final ActionBar ab = ((DashboardActivity) context).getSupportActionBar();
        ab.show();
        ((DashboardActivity) getActivity()).createBackButton("Contact Us");
        final ColorDrawable colorDrawable = new ColorDrawable();

        // set the color that you want to give to your toolbar
        colorDrawable.setColor(getResources().getColor(R.color.colorPrimary));

        ab.setBackgroundDrawable(colorDrawable);
        ab.setDisplayHomeAsUpEnabled(true);
        ab.setDisplayShowHomeEnabled(true);
        ((DashboardActivity) getActivity()).setNavigationIconColor(2);
        ab.setDisplayShowTitleEnabled(false);
    }

    private void getContact() {
        if (utilities.isNetworkAvailable()) {
            // If no URL configuration is stored in the session, nothing is requested and nothing
            // is shown to the user.
            if (appSession.getUrls() != null )
            {
                if (appSession.getUrls().getResult() != null) {
                    // The endpoint name is appended with no separator, so the stored directory
                    // must end with one.
                    String url = appSession.getUrls().getResult().getWebServiceDirectory() + "contact-here";
                    RequestGet(url);
                }
            }
        } else {
            utilities.dialogOK(context, "", context.getResources().getString(R.string.network_error), "ok", false);
        }
    }

    /**
     * Sends a PUT with an empty parameter map, and the callback handles the JSON reply.
     */
    public void RequestGet(String url) {
        OnTaskCompleted onTaskCompleted = new OnTaskCompleted() {
            @Override
            public void onTaskCompleted(String response) {
                // A missing key or a malformed body throws JSONException, which skips every later
                // step, so the views keep their layout text and the catch tells the user.
                try {
                    JSONObject object = new JSONObject(response);
                    // The flag is compared as text, so any value other than "true" goes to the
                    // message branch.
                    if (object.getString("success").equals("true")) {
                        JSONObject resultObject = object.getJSONObject("result");
                        String address = resultObject.getString("address");
                        String email = resultObject.getString("email");
                        String mobile_number = resultObject.getString("mobile_number");
                        String tel_phone_number = resultObject.getString("tel_phone_number");
                        latitude = resultObject.getDouble("latitude");
                        longitude = resultObject.getDouble("longitude");
                        LatLng latLng = new LatLng(latitude, longitude);
                        // The marker is placed only once onMapReady has handed the map over; the
                        // details below are shown either way.
                        if (mMap != null) {
                            mMap.addMarker(new MarkerOptions().position(latLng).title("Laptop Repair"));
                            mMap.moveCamera(CameraUpdateFactory.newLatLng(latLng));
                            // After the instant move, the camera animates to the same point at
                            // zoom level 18.
                            CameraUpdate cameraUpdate = CameraUpdateFactory.newLatLngZoom(latLng, 18);
                            mMap.animateCamera(cameraUpdate);
                            mMap.getUiSettings().setZoomControlsEnabled(true);
                        }
                        Log.i("Address", String.valueOf(resultObject));
                        tvAddress.setText(address);
                        tvEmail.setText(email);
                        tvMobile.setText(mobile_number);
                        tvTelephone.setText(tel_phone_number);
                    } else {
                        // If the failure reply has no "message" key, the resulting JSONException
                        // leads to the server-error dialog.
                        Toast.makeText(context, object.getString("message"), Toast.LENGTH_LONG).show();
                    }

                } catch (JSONException e) {
                    e.printStackTrace();
                    utilities.dialogOK(context, "", context.getString(R.string.server_error), context.getString(R.string.ok), false);
                }
            }
        };
        HashMap<String, String> dataParams = new HashMap<>();
        HttpRequestHandler httpRequestHandler = new HttpRequestHandler();
        httpRequestHandler.makeServerRequest(Request.Method.PUT, context, url, onTaskCompleted, dataParams, true);
    }

    @Override
    public void onMapReady(GoogleMap googleMap) {
        mMap = googleMap;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Looks the map up in the child fragment manager, where the layout put it, and removes it.
        SupportMapFragment f = (SupportMapFragment) getChildFragmentManager().findFragmentById(R.id.mapp);
        // The lookup returns null once the map fragment is gone; commitAllowingStateLoss lets the
        // removal go through even after state has been saved.
        if (f != null)
            getChildFragmentManager().beginTransaction().remove(f).commitAllowingStateLoss();
    }
}
