/*
 * Keeps the vehicles near the booking's pick-up and the names of their companies. A booking event
 * whose pick-up changed calls updateVehicles. That method reads the pick-up and the live-call
 * preference and asks the backend for vehicles around the pick-up. Each answer is parsed into a
 * fresh vehicle map, which replaces the held vehicles only when the whole answer parsed. A failed
 * request or a parse fault empties the vehicles. Companies are merged into a map that only grows.
 */
package com.cyridor.app.managers;

import com.cyridor.app.base.CyriDorAppBase;
import com.cyridor.app.live.CompanyInfo;
import com.cyridor.app.live.VehicleInfo;
import com.cyridor.app.live.VehicleItemMap;
import com.cyridor.datatypes.ridepoint.Location;
import com.cyridor.devicetracker.datatypes.Coords;
import com.cyridor.live.LiveImageSource;
import com.cyridor.services.DispatchService;
import com.cyridor.web.JSONResponseListener;
import com.cyridor.web.NetErrorHandler;

import java.util.HashMap;
import java.util.Locale;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * The vehicles on the road near the booking's pick-up and their companies, asked of the dispatch backend each time the
 * pick-up changes, while the live-call preference is on; while it is off, none are held.
 */
public class LiveManager implements BookingManager.BookingManagerListener {
    private final CyriDorAppBase mApp;
    private final NetErrorHandler mNetErrorHandler;
    /**
     * This one instance is cleared and refilled in place, so whoever holds the result of
     * getVehicles sees each update.
     */
    private final VehicleItemMap mVehicles = new VehicleItemMap();
    /**
     * Keyed by company id; entries pile up across answers and are never removed here.
     */
    private final Map<Integer, CompanyInfo> mCompanies = new HashMap<>();
    private final LiveImageSource mImageSource = new LiveImageSource();

    public LiveManager(CyriDorAppBase app, NetErrorHandler netErrorHandler) {
        mApp = app;
        mNetErrorHandler = netErrorHandler;
    }

    @Override
    public void onBookingManagerEvent(BookingManager.BookingManagerEvent event) {
        // Only a change of pick-up triggers a refresh; other booking events are ignored.
        if (event == BookingManager.BookingManagerEvent.ROUTE_FROM_CHANGED)
            updateVehicles();
    }

    public void updateVehicles() {
        Location from = mApp.getBookingManager().getRidePointFrom().getLocation();
        // Turning the preference off drops the vehicles at once; with it on but no pick-up chosen,
        // the previous vehicles stay.
        if (!mApp.getGlobals().mDebugPreferences.getLiveCall())
            mVehicles.clear();
        if (from == null || !mApp.getGlobals().mDebugPreferences.getLiveCall())
            return;
        Coords pickup = from.getGeoPoint().getCoords();
        // Locale.US keeps a decimal point in the query whatever the device locale, and %f gives
        // six decimals, e.g. lat 9.5 becomes "lat=9.500000".
        DispatchService.request(String.format(Locale.US, "/dispatch/live?lat=%f&lon=%f", pickup.lat, pickup.lon), null, mNetErrorHandler, new JSONResponseListener() {
            @Override
            public void onResponse(JSONObject response, Object tag) {
                try {
                    VehicleItemMap vehicles = new VehicleItemMap();
                    JSONArray list = response.getJSONArray("vehicles");
                    for (int i = 0; i < list.length(); i++) {
                        VehicleInfo info = new VehicleInfo();
                        info.fromJSON(list.getJSONObject(i));
                        // Keyed by uid, so a later entry with the same uid replaces an earlier one
                        // in this answer.
                        vehicles.put(info.mUid, new VehicleItemMap.VehicleItem(info));
                    }
                    JSONArray companies = response.getJSONArray("companies");
                    for (int i = 0; i < companies.length(); i++) {
                        CompanyInfo company = new CompanyInfo();
                        company.mId = companies.getJSONObject(i).getInt("id");
                        company.mName = companies.getJSONObject(i).getString("name");
                        // Companies go into the shared map as they are parsed, while vehicles wait
                        // in the local map until everything has parsed.
                        mCompanies.put(company.mId, company);
                    }
                    // Refills the held map in place instead of swapping the reference, which the
                    // final field requires.
                    mVehicles.clear();
                    mVehicles.putAll(vehicles);
                } catch (JSONException e) {
                    // A malformed answer is handled like a failed request and empties the
                    // vehicles.
                    onFailure(e, tag);
                }
            }

            @Override
            public void onFailure(Exception error, Object tag) {
                // Leaves no vehicles rather than stale ones; companies already known stay.
                mVehicles.clear();
            }
        });
    }

    public VehicleItemMap getVehicles() {
        return mVehicles;
    }

    public CompanyInfo getCompanyInfo(int companyId) {
        // Null for a company that no answer has named yet.
        return mCompanies.get(companyId);
    }

    public LiveImageSource getImageSource() {
        return mImageSource;
    }
}
