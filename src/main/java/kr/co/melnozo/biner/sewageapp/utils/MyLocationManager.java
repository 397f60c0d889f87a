/*
 * Wraps the fused location client and registers this object itself as its LocationCallback,
 * passing each location batch to the listener given at construction. startLocationUpdates either
 * asks for location permission, opens a prompt to turn location on, or starts high-accuracy
 * updates. stopLocationUpdates removes the same callback and pairs with it.
 */
package kr.co.melnozo.biner.sewageapp.utils;

import android.Manifest;
import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.location.LocationManager;
import android.provider.Settings;

import androidx.annotation.NonNull;
import androidx.core.app.ActivityCompat;

import com.google.android.gms.location.FusedLocationProviderClient;
import com.google.android.gms.location.LocationCallback;
import com.google.android.gms.location.LocationRequest;
import com.google.android.gms.location.LocationResult;
import com.google.android.gms.location.LocationServices;

public class MyLocationManager extends LocationCallback {
    public interface OnLocationResultListener {
        void onLocationResult(LocationResult result);
    }

    /**
     * Request code passed with the permission request; the permission result is delivered to the
     * activity, and nothing in this class starts updates once access is granted, so
     * startLocationUpdates must be called again.
     */
    private static final int LOCATION_REQUEST_CODE = 1;

    private final FusedLocationProviderClient fusedLocationProviderClient;
    private final Context context;
    private final OnLocationResultListener mListener;

    public MyLocationManager(Context context, OnLocationResultListener listener){
        this.context = context;
        this.mListener = listener;
        fusedLocationProviderClient = LocationServices.getFusedLocationProviderClient(context);
    }
    @Override
    public void onLocationResult(@NonNull LocationResult locationResult) {
        super.onLocationResult(locationResult);
        // Forwards every batch unchanged, so the listener must be non-null when updates arrive.
        mListener.onLocationResult(locationResult);
    }

    @SuppressLint("MissingPermission")
    public void startLocationUpdates(){
        // Updates start when either fine or coarse access is granted; only when both are missing
        // is a request made, and it asks for fine access alone.
        if (ActivityCompat.checkSelfPermission(context, Manifest.permission.ACCESS_FINE_LOCATION) != PackageManager.PERMISSION_GRANTED
                && ActivityCompat.checkSelfPermission(context, Manifest.permission.ACCESS_COARSE_LOCATION) != PackageManager.PERMISSION_GRANTED) {
            // Casts the context to Activity, so a non-activity context throws ClassCastException
            // here.
            ActivityCompat.requestPermissions((Activity) context, new String[]
                    {Manifest.permission.ACCESS_FINE_LOCATION}, LOCATION_REQUEST_CODE);
        } else {
            // Checks only the GPS provider; a device with network location on but GPS off still
            // gets the settings prompt.
            if (isGPSEnabled()) {
                LocationRequest locationRequest = LocationRequest.create()
                        .setInterval(100)
                        .setFastestInterval(3000)
                        .setPriority(LocationRequest.PRIORITY_HIGH_ACCURACY)
                        .setMaxWaitTime(100);
                // A null looper makes the client deliver callbacks on the calling thread's looper,
                // so this must be called from a thread that has one, such as the main thread.
                fusedLocationProviderClient.requestLocationUpdates(locationRequest, this, null);
            } else {
                showLocationSettingDialog();
            }
        }
    }

    public void stopLocationUpdates(){
        fusedLocationProviderClient.removeLocationUpdates(this);
    }

    private Boolean isGPSEnabled(){
        LocationManager manager = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
        return manager.isProviderEnabled(LocationManager.GPS_PROVIDER);
    }

    private void showLocationSettingDialog(){
        new AlertDialog.Builder(context)
                .setMessage("위치정보 서비스를 활성화 시켜주세요")
                .setPositiveButton("설정", (d, i)->{
                    Intent intent = new Intent(Settings.ACTION_LOCATION_SOURCE_SETTINGS);
                    context.startActivity(intent);
                })
                .setNegativeButton("취소", (d, i)->{})
                .create()
                .show();
    }
}
