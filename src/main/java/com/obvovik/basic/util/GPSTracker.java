/*
 * Takes a one-off snapshot: the constructor calls getLocation, which records whether any provider
 * is enabled and copies the coordinates of the first last-known fix it finds. The getters only
 * return those stored values, so a newer fix is not picked up without creating a new instance.
 * showSettingsAlert is separate and uses the same context to show a dialog.
 */
package com.obvovik.basic.util;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.location.Location;
import android.location.LocationManager;
import android.provider.Settings;

/**
 * Reads the last known location from the enabled providers when created. GPS is tried first, then
 * the network provider.
 */
public class GPSTracker {

    Context context;
    boolean canGetLocation;
    double latitude, longitude;

    public GPSTracker(Context context) {
        this.context = context;
        getLocation();
    }

    void getLocation() {
        LocationManager locationManager = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
        boolean isGPSEnabled = locationManager.isProviderEnabled(LocationManager.GPS_PROVIDER);
        boolean isNetworkEnabled = locationManager.isProviderEnabled(LocationManager.NETWORK_PROVIDER);
        // canGetLocation only says a provider is enabled; it can be true while latitude and
        // longitude stay 0 because no last fix exists.
        canGetLocation = isGPSEnabled || isNetworkEnabled;

        Location location = null;
        try {
            if (isGPSEnabled) {
                location = locationManager.getLastKnownLocation(LocationManager.GPS_PROVIDER);
            }
            // The network provider is asked only when GPS is off or has no cached fix, so a cached
            // GPS fix is used however old it is.
            if (location == null && isNetworkEnabled) {
                location = locationManager.getLastKnownLocation(LocationManager.NETWORK_PROVIDER);
            }
        } catch (SecurityException e) {
            // The location permission has not been granted at run time; no location is known.
            e.printStackTrace();
        }
        // Without a known location both stay 0.
        if (location != null) {
            latitude = location.getLatitude();
            longitude = location.getLongitude();
        }
    }

    public boolean canGetLocation() {
        return this.canGetLocation;
    }

    public double getLatitude() {
        return this.latitude;
    }

    public double getLongitude() {
        return this.longitude;
    }

    /**
     * Offers to open the location settings when no provider is enabled.
     */
    public void showSettingsAlert() {
        // AlertDialog needs a window, so this works only when the context given to the constructor
        // is an Activity.
        AlertDialog.Builder alertDialog = new AlertDialog.Builder(context);
        alertDialog.setTitle("GPS settings");
        alertDialog.setMessage("GPS is not enabled. Go to settings?");
        alertDialog.setPositiveButton("Settings", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                context.startActivity(new Intent(Settings.ACTION_LOCATION_SOURCE_SETTINGS));
            }
        });
        alertDialog.setNegativeButton("Cancel", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.cancel();
            }
        });
        alertDialog.show();
    }
}
