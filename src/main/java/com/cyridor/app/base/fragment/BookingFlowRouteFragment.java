package com.cyridor.app.base.fragment;

import android.location.Address;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.cyridor.app.base.CustomToolbar;
import com.cyridor.app.base.CyriDorAppBase;
import com.cyridor.app.base.fragment.components.AddressSearchBarController;
import com.cyridor.datatypes.ridepoint.AddressLocation;
import com.cyridor.datatypes.ridepoint.CustomLocation;
import com.cyridor.datatypes.ridepoint.Location;
import com.cyridor.datatypes.ridepoint.RidePoint;
import com.cyridor.devicetracker.datatypes.Coords;
import com.cyridor.panama.app.R;
import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.location.places.Places;

import java.util.Locale;

/**
 * The route card's screen: a pickup bar and a destination bar, each an AddressSearchBarController over its view. A
 * location picked in a bar becomes that point in BookingManager; an edited name renames the point's location. While
 * one bar is active the other is hidden.
 */
public class BookingFlowRouteFragment extends Fragment {
    CyriDorAppBase mApp;
    GoogleApiClient mGoogleApiClient;
    AddressSearchBarController mPickupBar, mDestinationBar;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        mApp = (CyriDorAppBase) getActivity().getApplication();
        CustomToolbar toolbar = (CustomToolbar) getActivity().findViewById(R.id.toolbar);
        toolbar.setHeader(getString(R.string.address_search_route));
        mGoogleApiClient = new GoogleApiClient.Builder(getActivity()).addApi(Places.GEO_DATA_API).build();
        mGoogleApiClient.connect();

        View view = inflater.inflate(R.layout.fragment_booking_flow_route, container, false);
        View pickupView = view.findViewById(R.id.fragment_booking_flow_route_pickup);
        View destinationView = view.findViewById(R.id.fragment_booking_flow_route_destination);
        mPickupBar = createBar(pickupView, destinationView, true);
        mDestinationBar = createBar(destinationView, pickupView, false);
        return view;
    }

    @Override
    public void onDestroyView() {
        // Back to NORMAL, so that no bar keeps its back button catcher once the screen is gone.
        mPickupBar.cancelAction();
        mDestinationBar.cancelAction();
        mGoogleApiClient.disconnect();
        super.onDestroyView();
    }

    private RidePoint ridePoint(boolean pickup) {
        return pickup ? mApp.getBookingManager().getRidePointFrom() : mApp.getBookingManager().getRidePointTo();
    }

    private AddressSearchBarController bar(boolean pickup) {
        return pickup ? mPickupBar : mDestinationBar;
    }

    /** The bar shows the point's location under the name it was given, or under its own text. */
    private static CustomLocation shown(Location location) {
        return location == null || location instanceof CustomLocation ? (CustomLocation) location : new CustomLocation(location.stringifyLocal(), location);
    }

    private AddressSearchBarController createBar(View view, final View otherView, final boolean pickup) {
        AddressSearchBarController bar = new AddressSearchBarController(getActivity(), mGoogleApiClient, view, new AddressSearchBarController.AddressSearchCallback() {
            @Override
            public void onLocationSelected(com.cyridor.geo.Location location) {
                Address address = new Address(Locale.getDefault());
                address.setAddressLine(0, location.mName);
                Coords coords = location.mCoords.toCoords();
                address.setLatitude(coords.lat);
                address.setLongitude(coords.lon);
                AddressLocation selected = new AddressLocation(address);
                if (pickup) {
                    mApp.getBookingManager().setRidePointFrom(selected);
                } else {
                    mApp.getBookingManager().setRidePointTo(selected);
                }
                bar(pickup).setLocation(shown(ridePoint(pickup).getLocation()));
            }

            @Override
            public void onAddressEdited(String name) {
                // The same point under another name: BookingManager's setters ignore an unmoved point, so the ride
                // point takes the renamed location itself. An empty name gives the original back.
                Location current = ridePoint(pickup).getLocation();
                if (current != null) {
                    Location original = current instanceof CustomLocation ? ((CustomLocation) current).getOriginal() : current;
                    ridePoint(pickup).setLocation(name.isEmpty() ? original : new CustomLocation(name, original));
                    bar(pickup).setLocation(shown(ridePoint(pickup).getLocation()));
                }
            }

            @Override
            public void onAddressBarFocusChange(boolean focused) {
                otherView.setVisibility(focused ? View.GONE : View.VISIBLE);
            }
        });
        bar.setPickupStyle(pickup);
        bar.setLocation(shown(ridePoint(pickup).getLocation()));
        return bar;
    }
}
