/*
 * Shows a map with a marker at a fixed shop position and the signed-in user's address below it.
 * onCreateView asks the nested SupportMapFragment for its map asynchronously, and onMapReady then
 * places the marker, centres on it and zooms in. onDestroyView clears mMap and removes the nested
 * map fragment, so a view built again asks for its map again. The host must be DashboardActivity.
 */
package com.dev.laptoprepair;

import android.content.Context;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v7.app.ActionBar;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.dev.laptoprepair.util.AppConstants;
import com.dev.laptoprepair.util.AppSession;
import com.dev.laptoprepair.util.Utilities;
import com.google.android.gms.maps.CameraUpdate;
import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.OnMapReadyCallback;
import com.google.android.gms.maps.SupportMapFragment;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.MarkerOptions;

public class Locate extends Fragment implements OnMapReadyCallback, AppConstants {
    /**
     * Null until onMapReady and reset in onDestroyView; onCreateView only asks for the map while
     * it is null.
     */
    private GoogleMap mMap;
    /**
     * The marker position is fixed here and is not read from the session or the user's address.
     */
    double latitude = 22.721918;
    double longitude = 75.858874;
    Context context;
    AppSession appSession;
    Utilities utilities;
    View view;
    private TextView tvAddress;

    public Locate() {
        // Required empty public constructor
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
         view = inflater.inflate(R.layout.locate, container, false);

        // Request the map from the nested map fragment.
        if(mMap == null) {

            // The map fragment is declared inside the locate layout, so it is found through the
            // child fragment manager; the id mapp must name a SupportMapFragment.
            SupportMapFragment mapFragment = (SupportMapFragment) getChildFragmentManager()
                    .findFragmentById(R.id.mapp);
            mapFragment.getMapAsync(this);
        }

        return view;
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        context = getActivity();
        utilities = Utilities.getInstance(context);
        appSession = new AppSession(context);
        initView(view);
        initToolbar();
    }
    private void initView(View v)
    {
        tvAddress = v.findViewById(R.id.tv_address);
        // Requires a user in the session; the address text is shown unchanged.
        tvAddress.setText(appSession.getUser().getAddress());
    }

    private void initToolbar()
    {
        /*set toolbar*/
        ActionBar toolbar = ((DashboardActivity) context).getSupportActionBar();
        toolbar.show();
        ((DashboardActivity) getActivity()).createBackButton(getResources().getString(R.string.title_home));
        ColorDrawable colorDrawable = new ColorDrawable();
        colorDrawable.setColor(getResources().getColor(R.color.colorPrimary));
        toolbar.setBackgroundDrawable(colorDrawable);
        toolbar.setDisplayHomeAsUpEnabled(true);
        toolbar.setDisplayShowHomeEnabled(true);
        ((DashboardActivity) getActivity()).setNavigationIconColor(2);
        toolbar.setDisplayShowTitleEnabled(false);
    }
    @Override
    public void onMapReady(GoogleMap googleMap) {
        mMap = googleMap;

        // Add a marker at the shop location and move the camera there.
        LatLng shopLocation = new LatLng(latitude, longitude);
        mMap.addMarker(new MarkerOptions().position(shopLocation)
                .title("Laptop Repair"));
        // Centres at once, then animates to zoom level 19 on the same point, a close street-level
        // view.
        mMap.moveCamera(CameraUpdateFactory.newLatLng(shopLocation));

        // Zoom in, animating the camera.
        CameraUpdate cameraUpdate = CameraUpdateFactory.newLatLngZoom(shopLocation, 19);
        mMap.animateCamera(cameraUpdate);
        mMap.getUiSettings().setZoomControlsEnabled(true);
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // The map goes with the view, so a view made again asks its own map for the marker.
        mMap = null;

        SupportMapFragment fragment = ((SupportMapFragment) getChildFragmentManager()
                .findFragmentById(R.id.mapp));
        // If the map fragment is already gone, there is nothing to remove; commitAllowingStateLoss
        // lets the removal run even after state is saved, where commit would throw.
        if (fragment != null)
            getChildFragmentManager().beginTransaction()
                    .remove(fragment).commitAllowingStateLoss();

    }
}
