/*
 * Registers this service for GPS and network fixes when it is created with fine-location
 * permission. For each fix that arrives while a staff login and stored URLs exist, it posts lat
 * and long to the web service directory plus "staff/update-location". The server's reply is
 * ignored. onDestroy removes the listener, so the service must be stopped for updates to end.
 */
package com.dev.laptoprepair.service;

import android.Manifest;
import android.app.Service;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.os.Bundle;
import android.os.IBinder;
import android.support.v4.content.ContextCompat;

import com.android.volley.Request;
import com.dev.laptoprepair.util.AppSession;
import com.dev.laptoprepair.util.HttpRequestHandler;
import com.dev.laptoprepair.util.OnTaskCompleted;

import java.util.HashMap;
import java.util.Map;

// Sends the signed-in engineer's position to the server whenever it changes.
public class SelfLocationUpdate2 extends Service implements LocationListener {
    private LocationManager locationManager;

    @Override
    public void onCreate() {
        super.onCreate();
        // Set before the permission check, so onDestroy never calls removeUpdates on null even
        // when nothing was registered.
        locationManager = (LocationManager) getSystemService(LOCATION_SERVICE);
        // Without the permission no listener is registered, so this instance never reports a
        // position.
        if (ContextCompat.checkSelfPermission(this, Manifest.permission.ACCESS_FINE_LOCATION) != PackageManager.PERMISSION_GRANTED) {
            return;
        }
        // Each available provider registers the same listener, so fixes from both GPS and network
        // are posted.
        for (String provider : new String[]{LocationManager.GPS_PROVIDER, LocationManager.NETWORK_PROVIDER}) {
            if (locationManager.getProvider(provider) != null) {
                // Asks for updates at least 30000 ms and 10 m apart. No Looper is passed, so
                // callbacks arrive on the calling thread, here the main thread.
                locationManager.requestLocationUpdates(provider, 30000, 10, this);
            }
        }
    }

    @Override
    public void onDestroy() {
        locationManager.removeUpdates(this);
        super.onDestroy();
    }

    @Override
    public void onLocationChanged(Location location) {
        // A new AppSession per fix reads the preferences fresh, so a logout or URL change applies
        // to the next fix.
        AppSession appSession = new AppSession(this);
        // isLogin is the staff flag. The URL is built from getUrls().getResult(), so the post is
        // skipped when that is missing.
        if (!appSession.isLogin() || appSession.getUser() == null || appSession.getUrls() == null
                || appSession.getUrls().getResult() == null) {
            return;
        }
        Map<String, String> params = new HashMap<>();
        // The key names match UserDTO's lat and "long" JSON fields.
        params.put("lat", String.valueOf(location.getLatitude()));
        params.put("long", String.valueOf(location.getLongitude()));
        // The empty callback drops the response; a failed post is not retried, and the next fix
        // simply sends again.
        new HttpRequestHandler().makeServerRequest(Request.Method.POST, this,
                appSession.getUrls().getResult().getWebServiceDirectory() + "staff/update-location",
                new OnTaskCompleted() {
                    @Override
                    public void onTaskCompleted(String response) {
                    }
                }, params, false);
    }

    /**
     * Provider status and enable/disable events are ignored; registrations made in onCreate are
     * left as they are.
     */
    @Override
    public void onStatusChanged(String provider, int status, Bundle extras) {
    }

    @Override
    public void onProviderEnabled(String provider) {
    }

    @Override
    public void onProviderDisabled(String provider) {
    }

    /**
     * Returning null means the service can only be started, not bound.
     */
    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }
}
