/*
 * Each call of checkLocationPermission drives one detection. It requests permission first if
 * needed, then asks for a single network fix and races it against a 10-second timer whose expiry
 * falls back to the passive provider's last known location. Whichever path wins cancels the other,
 * stores the results and calls locationDone. locationDone picks the prompted or the plain callback
 * by whether the static progress dialog is showing. Subclasses must assign locationManager before
 * the first call.
 */
package com.pelneto.activities.base;

import android.Manifest;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.pm.PackageManager;
import android.location.Address;
import android.location.Geocoder;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.os.Handler;
import android.view.inputmethod.InputMethodManager;

import androidx.appcompat.app.AppCompatActivity;
import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;
import androidx.fragment.app.FragmentManager;

import com.pelneto.analytics.Analytics;
import com.pelneto.analytics.AnalyticsEvents;
import com.pelneto.util.AppPreferences;

import java.util.List;

/**
 * Base of the home screen: detects the device location once the user allows it, and keeps the
 * coordinates and the detected city, district and state in the preferences that the feed requests
 * send. Subclasses hear of the result through onLocationSettled, or through
 * onPromptedLocationSettled when the detection followed the permission prompt, behind the progress
 * dialog.
 */
public abstract class LocationActivity2 extends AppCompatActivity implements LocationListener {

    public static final int REQUEST_LOCATION = 102;
    private static final long LOCATION_TIMEOUT = 10000;

    /**
     * Being static, one dialog is shared by every instance; whether it is showing is the only
     * thing locationDone uses to tell a prompted detection from a plain one.
     */
    public static ProgressDialog progressDialog;
    protected LocationManager locationManager;
    protected boolean locationChanged;
    private final Handler timerHandler = new Handler();
    /**
     * Posted by checkLocationPermission and removed by cancelLocationTimer, so it fires only when
     * no fix arrived within the 10000 ms.
     */
    private final Runnable locationTimeout = this::fallbackToLastKnownLocation;

    /**
     * Asks for the location permission when it is missing; otherwise requests one fix, falling
     * back to the last known location when no provider is on or no fix comes in time.
     */
    public void checkLocationPermission() {
        if (ContextCompat.checkSelfPermission(this, Manifest.permission.ACCESS_COARSE_LOCATION) != PackageManager.PERMISSION_GRANTED) {
            ActivityCompat.requestPermissions(this, new String[]{Manifest.permission.ACCESS_COARSE_LOCATION,
                    Manifest.permission.ACCESS_FINE_LOCATION}, REQUEST_LOCATION);
            return;
        }
        // With the network provider off no fix can come, so the cached location is used at once.
        if (!locationManager.isProviderEnabled(LocationManager.NETWORK_PROVIDER)) {
            fallbackToLastKnownLocation();
            return;
        }
        // A null looper delivers the fix on the calling thread's looper. The timer starts right
        // after, so both share the same window.
        locationManager.requestSingleUpdate(LocationManager.NETWORK_PROVIDER, this, null);
        timerHandler.postDelayed(locationTimeout, LOCATION_TIMEOUT);
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // Only grantResults[0], the coarse permission, is checked. The dialog goes up before the
        // retry so that locationDone later routes to onPromptedLocationSettled.
        if (requestCode == REQUEST_LOCATION && grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
            progressDialog = ProgressDialog.show(this, null, "Detecting your location", true);
            checkLocationPermission();
        }
    }

    @Override
    public void onLocationChanged(Location location) {
        // Cancelling first stops the timeout from also saving a location.
        cancelLocationTimer();
        saveLocation(location);
    }

    public void cancelLocationTimer() {
        // removeUpdates also drops a pending single request, so a fix arriving after the fallback
        // is not saved a second time.
        timerHandler.removeCallbacks(locationTimeout);
        if (locationManager != null)
            locationManager.removeUpdates(this);
    }

    private void fallbackToLastKnownLocation() {
        cancelLocationTimer();
        // The passive provider returns the last fix any provider cached. A null result means there
        // is none, and it is logged as a location error.
        Location location = locationManager.getLastKnownLocation(LocationManager.PASSIVE_PROVIDER);
        if (location != null) {
            saveLocation(location);
        } else {
            Analytics.getInstance().logEvent(AnalyticsEvents.buildLocationErrorParams());
            locationDone();
        }
    }

    /**
     * Stores the coordinates as text and what the geocoder names for them, e.g. latitude
     * "17.385", detectedCity "Hyderabad", detectedState "Telangana".
     */
    private void saveLocation(Location location) {
        AppPreferences prefs = AppPreferences.getInstance();
        String latitude = String.valueOf(location.getLatitude());
        String longitude = String.valueOf(location.getLongitude());
        prefs.putString("latitude", latitude);
        prefs.putString("longitude", longitude);
        String addressLine = null, city = null, state = null;
        try {
            // Asks the geocoder for one address. A failure or an empty result still leaves the
            // coordinates saved, and the names go into the analytics event as null.
            List<Address> addresses = new Geocoder(this).getFromLocation(location.getLatitude(), location.getLongitude(), 1);
            if (addresses != null && !addresses.isEmpty()) {
                Address address = addresses.get(0);
                addressLine = address.getAddressLine(0);
                city = address.getLocality();
                state = address.getAdminArea();
                putIfKnown("detectedCity", city);
                putIfKnown("detectedState", state);
                putIfKnown("detectedDistrict", address.getSubAdminArea());
            }
        } catch (Exception e) {
            // Geocoder errors are swallowed so the detection still finishes through locationDone.
            e.printStackTrace();
        }
        Analytics.getInstance().logEvent(AnalyticsEvents.buildLocationLatLongParams(latitude, longitude, addressLine, city, state));
        locationDone();
    }

    private void putIfKnown(String key, String value) {
        // A missing name keeps the value an earlier detection stored; for example, a null locality
        // leaves the previous detectedCity in place.
        if (value != null)
            AppPreferences.getInstance().putString(key, value);
    }

    private void locationDone() {
        // Only onRequestPermissionsResult shows the dialog, so a showing dialog means this
        // detection followed the prompt.
        if (progressDialog != null && progressDialog.isShowing())
            onPromptedLocationSettled();
        else
            onLocationSettled();
    }

    /** Called when a detection finishes that was not started from the permission prompt. */
    public void onLocationSettled() {
    }

    /** Called when the detection that followed the permission prompt finishes; the dialog is still up. */
    public void onPromptedLocationSettled() {
        // An override must dismiss the dialog itself or call this method.
        progressDialog.dismiss();
    }

    public void setLocationChanged(boolean changed) {
        locationChanged = changed;
    }

    public void clearFragmentBackStack() {
        // A null name with the inclusive flag pops every back-stack entry at once.
        getSupportFragmentManager().popBackStackImmediate(null, FragmentManager.POP_BACK_STACK_INCLUSIVE);
    }

    public void hideKeyboard() {
        InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
        // Without a focused view there is no window token, so nothing is hidden.
        if (getCurrentFocus() != null)
            imm.hideSoftInputFromWindow(getCurrentFocus().getWindowToken(), 0);
    }
}
