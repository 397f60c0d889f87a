/*
 * Lets the user set the location of one commute site on a Google map. The site's fields arrive as
 * fragment arguments and are copied into mItem. Typing an address and pressing search geocodes it
 * to a point, while a long press on the map geocodes the point back to an address. Both update
 * mItem's address and coordinates and redraw the marker, and the geocoder runs on worker threads
 * with results posted through mainHandler. A back press rebuilds the same seven arguments from
 * mItem and returns to the detail fragment, so the edits travel back with it. Every lifecycle
 * callback is forwarded to the MapView.
 */
package kr.co.melnozo.biner.sewageapp;

import android.content.Context;
import android.location.Address;
import android.location.Geocoder;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentTransaction;

import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.MapView;
import com.google.android.gms.maps.OnMapReadyCallback;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.LatLngBounds;
import com.google.android.gms.maps.model.MarkerOptions;

import java.io.IOException;
import java.util.List;
import java.util.Locale;

import kr.co.melnozo.biner.sewageapp.adapter.Week52_CommuteSiteItem;
import kr.co.melnozo.biner.sewageapp.utils.ObjectUtils;
import kr.co.melnozo.biner.sewageapp.utils.ShowDialog;

public class Week52_CommuteSiteLocationFragment extends Fragment implements OnMapReadyCallback, MenuActivity.OnBackPressedListener {
    private MapView mapView = null;
    /**
     * Stays null until onMapReady; the search and long-press results both draw on it.
     */
    private GoogleMap mGoogleMap;
    private Button btnSearch;
    private EditText editAddress;
    private static Context context;

    /**
     * The site being edited: filled from the arguments in onCreateView, changed by the search and
     * long-press handlers, and read back in onBack.
     */
    private Week52_CommuteSiteItem mItem;
    /**
     * Posts each geocoder result from its worker thread onto the UI thread.
     */
    private final Handler mainHandler = new Handler(Looper.getMainLooper());


    @Override
    public void onBack() {
        Log.e("Other", "onBack()");

        // Clears the activity's back listener before leaving, so later back presses no longer
        // reach this fragment.
        MenuActivity activity = (MenuActivity)getActivity();
        if(activity != null) {
            activity.setOnBackPressedListener(null);
        }

        // Uses the same seven keys the list fragment writes, so the detail screen receives the
        // coordinates and address as edited here.
        Bundle args = new Bundle();
        args.putString("commuteSiteID", mItem.getCommuteSiteID());
        args.putString("commuteSiteName", mItem.getCommuteSiteName());
        args.putString("commuteSiteLatitude", mItem.getCommuteSiteLatitude());
        args.putString("commuteSiteLongitude", mItem.getCommuteSiteLongitude());
        args.putString("commuteSiteAddr", mItem.getCommuteSiteAddr());
        args.putString("commuteSiteAreaCode", mItem.getCommuteSiteAreaCode());
        args.putString("officeCommuteID", mItem.getOfficeCommuteID());

        Fragment fragment = new Week52_CommuteSiteDetailViewFragment();
        fragment.setArguments(args);
        FragmentTransaction ft = requireActivity().getSupportFragmentManager().beginTransaction();
        ft.replace(R.id.content_fragment_layout, fragment);
        // A plain replace, with no transition and no back-stack entry.
        ft.commit();
    }

    @Override
    public void onAttach(@NonNull Context context) {
        super.onAttach(context);
        Log.e("Other", "onAttach()");
        ((MenuActivity)context).setOnBackPressedListener(this);
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        View view = inflater.inflate(R.layout.fragment_week52_commute_site_mapview, container, false);

        context = getActivity();

        btnSearch = view.findViewById(R.id.btnSearch);
        btnSearch.setOnClickListener(v -> {
            // Stores the typed text in mItem before the empty check, so the address changes even
            // when no match is found.
            mItem.setCommuteSiteAddr(editAddress.getText().toString());

            // An empty field shows the second dialog, and no lookup is made.
            if(!mItem.getCommuteSiteAddr().equals("")) {
                Geocoder coder = new Geocoder(context);
                String name = mItem.getCommuteSiteAddr();
                // The lookup goes over the network, so it runs on a worker thread and its result
                // is shown on the main thread, if this screen is still there.
                new Thread(() -> {
                    List<Address> adlist;
                    try {
                        // Asks for up to five matches, but only the first is used.
                        adlist = coder.getFromLocationName(name, 5);
                    } catch (IOException e) {
                        e.printStackTrace();
                        // An I/O failure is only logged; no dialog appears and the map stays as it
                        // was.
                        return;
                    }
                    mainHandler.post(() -> {
                        // The fragment may be gone by the time the lookup ends, and getString and
                        // requireActivity would then throw.
                        if (!isAdded()) return;
                        if (adlist.size() > 0) {
                            Address addr = adlist.get(0);
                            LatLng latlon = new LatLng(addr.getLatitude(), addr.getLongitude());

                            MarkerOptions markerOptions = new MarkerOptions();
                            markerOptions.position(latlon);
                            markerOptions.title(getString(R.string.frag_week52_commute_site_title));
                            markerOptions.snippet(mItem.getCommuteSiteAddr());

                            // Removes the previous marker, so the map shows one marker at a time.
                            mGoogleMap.clear();
                            mGoogleMap.addMarker(markerOptions);
                            mGoogleMap.moveCamera(CameraUpdateFactory.newLatLng(latlon));
                            mGoogleMap.animateCamera(CameraUpdateFactory.zoomTo(13));

                            // Stores the coordinates as Double.toString text, for example 37.5
                            // becomes "37.5", which is the same form onMapReady parses back.
                            mItem.setCommuteSiteLatitude(Double.toString(latlon.latitude));
                            mItem.setCommuteSiteLongitude(Double.toString(latlon.longitude));

                        } else {
                            ShowDialog.newInstance(context, R.string.frag_week52_commute_site_title, R.string.commutesitelocationfragment_str1).show(requireActivity().getSupportFragmentManager(), "dialog");
                        }
                    });
                }).start();

            } else {
                ShowDialog.newInstance(context, R.string.frag_week52_commute_site_title, R.string.commutesitelocationfragment_str2).show(requireActivity().getSupportFragmentManager(), "dialog");
            }
        });

        editAddress = view.findViewById(R.id.editAddress);

        mapView = view.findViewById(R.id.map);
        // The map arrives later through onMapReady; MapView also needs onCreate and each later
        // lifecycle call forwarded, which the overrides below do.
        mapView.getMapAsync(this);
        if(mapView != null) {
            mapView.onCreate(savedInstanceState);
        }

        mItem = new Week52_CommuteSiteItem();
        // getArguments must be non-null and hold these keys; a missing key leaves that field null.
        mItem.setCommuteSiteID(getArguments().getString("commuteSiteID"));
        mItem.setCommuteSiteName(getArguments().getString("commuteSiteName"));
        mItem.setCommuteSiteLatitude(getArguments().getString("commuteSiteLatitude"));
        mItem.setCommuteSiteLongitude(getArguments().getString("commuteSiteLongitude"));
        mItem.setCommuteSiteAddr(getArguments().getString("commuteSiteAddr"));
        mItem.setCommuteSiteAreaCode(getArguments().getString("commuteSiteAreaCode"));
        mItem.setOfficeCommuteID(getArguments().getString("officeCommuteID"));

        // Prefills the search field with the stored address.
        editAddress.setText(mItem.getCommuteSiteAddr());

        return view;
    }

    @Override
    public void onStart() {
        super.onStart();
        mapView.onStart();
    }

    @Override
    public void onStop() {
        super.onStop();
        mapView.onStop();
    }

    @Override
    public void onSaveInstanceState(@NonNull Bundle outState) {
        super.onSaveInstanceState(outState);
        mapView.onSaveInstanceState(outState);
    }

    @Override
    public void onResume() {
        super.onResume();
        mapView.onResume();
    }

    @Override
    public void onPause() {
        super.onPause();
        mapView.onPause();
    }

    @Override
    public void onLowMemory() {
        super.onLowMemory();
        mapView.onLowMemory();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        mapView.onDestroy();
    }

    @Override
    public void onMapReady(GoogleMap googleMap) {
        mGoogleMap = googleMap;
        mGoogleMap.getUiSettings().setZoomControlsEnabled(true);
        // Showing the user's location needs location permission; without it the Maps SDK throws
        // SecurityException.
        mGoogleMap.setMyLocationEnabled(true);
        mGoogleMap.setOnMapLongClickListener(latLng -> {
            // Clears the map at once, before the lookup, so a failed lookup leaves it with no
            // marker.
            mGoogleMap.clear();

            Geocoder geocoder = new Geocoder(context.getApplicationContext(), Locale.getDefault());
            // As in the search, the lookup runs on a worker thread and the result on the main one.
            new Thread(() -> {
                List<Address> addresses;
                try {
                    // Asks for a single address at the pressed point.
                    addresses = geocoder.getFromLocation(latLng.latitude, latLng.longitude, 1);
                } catch (Exception e) {
                    e.printStackTrace();
                    return;
                }
                mainHandler.post(() -> {
                    if (!isAdded()) return;
                    try {
                        // With no match the field shows the not-found text, and mItem keeps its
                        // old address and coordinates.
                        if (addresses.isEmpty()) {
                            editAddress.setText(getString(R.string.commutesitelocationfragment_str1));
                        } else {
                            // Joins country, admin area, locality and feature name, skipping empty
                            // parts; for example "Korea", "Seoul" and "12" with no locality give
                            // "Korea, Seoul, 12".
                            String addr = "";
                            if (!ObjectUtils.isEmpty(addresses.get(0).getCountryName()))
                                addr = addr + addresses.get(0).getCountryName();
                            if (!ObjectUtils.isEmpty(addresses.get(0).getAdminArea()))
                                addr = addr + ", " + addresses.get(0).getAdminArea();
                            if (!ObjectUtils.isEmpty(addresses.get(0).getLocality()))
                                addr = addr + ", " + addresses.get(0).getLocality();
                            if (!ObjectUtils.isEmpty(addresses.get(0).getFeatureName()))
                                addr = addr + ", " + addresses.get(0).getFeatureName();
                            mItem.setCommuteSiteAddr(addr);

                            editAddress.setText(mItem.getCommuteSiteAddr());

                            // The marker and stored coordinates use the pressed point, not the
                            // point the geocoder returned.
                            LatLng location = new LatLng(latLng.latitude, latLng.longitude);
                            MarkerOptions marker = new MarkerOptions();
                            marker.position(location);
                            marker.title(getString(R.string.frag_week52_commute_site_title));
                            marker.snippet(mItem.getCommuteSiteAddr());
                            mGoogleMap.addMarker(marker);

                            mItem.setCommuteSiteLatitude(Double.toString(latLng.latitude));
                            mItem.setCommuteSiteLongitude(Double.toString(latLng.longitude));
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                });
            }).start();

        });

        // Draws the stored site only when both coordinates are non-empty and not "-"; any other
        // non-numeric text makes parseDouble throw NumberFormatException.
        if(!ObjectUtils.isEmpty(mItem.getCommuteSiteLatitude()) && !ObjectUtils.isEmpty(mItem.getCommuteSiteLongitude()) && !mItem.getCommuteSiteLatitude().equals("-") && !mItem.getCommuteSiteLongitude().equals("-") && !mItem.getCommuteSiteLatitude().equals("") && !mItem.getCommuteSiteLongitude().equals("")) {
            // Centres on the one-point bounds; a bounds update with padding would need the map's
            // size, which is not known before layout. The zoom to 13 that follows sets the final
            // scale.
            LatLngBounds finder = LatLngBounds.builder().include(new LatLng(Double.parseDouble(mItem.getCommuteSiteLatitude()), Double.parseDouble(mItem.getCommuteSiteLongitude()))).build();
            mGoogleMap.clear();
            mGoogleMap.addMarker(new MarkerOptions().position(new LatLng(Double.parseDouble(mItem.getCommuteSiteLatitude()), Double.parseDouble(mItem.getCommuteSiteLongitude()))).title("Marker of Finder"));
            mGoogleMap.moveCamera(CameraUpdateFactory.newLatLng(finder.getCenter()));
            mGoogleMap.animateCamera(CameraUpdateFactory.zoomTo(13));
        }

        // Recentres and zooms to 13 on the tapped marker; returning true consumes the tap, so the
        // map's default marker behaviour does not run.
        mGoogleMap.setOnMarkerClickListener(marker -> {
            mGoogleMap.moveCamera(CameraUpdateFactory.newLatLng(new LatLng(marker.getPosition().latitude, marker.getPosition().longitude)));
            mGoogleMap.animateCamera(CameraUpdateFactory.zoomTo(13));
            return true;
        });
    }
}
