/*
 * Asks the dispatch backend about providers at the booking's pick-up in two separate ways.
 * updateProviderCaps fills the capacities (vehicle types by provider idx) and tells vehicle-type
 * listeners. updateProviders asks for the providers that fit the booking's passengers, bags,
 * wheelchairs and vehicle type, then sends the list status and the new list to provider listeners.
 * Each query has its own ticket counter, so only the answer to the latest call of that kind is
 * applied. Without a pick-up, both reset to empty and send no request.
 */
package com.cyridor.app.managers;

import com.cyridor.app.base.CyriDorAppBase;
import com.cyridor.datatypes.ridepoint.Location;
import com.cyridor.devicetracker.datatypes.Coords;
import com.cyridor.job.requirement.Requirement;
import com.cyridor.services.DispatchService;
import com.cyridor.web.JSONResponseListener;
import com.cyridor.web.NetErrorHandler;

import java.util.ArrayList;
import java.util.Collection;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * The providers (taxi companies) that serve the booking's pick-up, from the dispatch backend: the vehicle types they
 * run (the capacities), and the list of those that can take the booking's extras. Listeners hear each change.
 */
public class ProviderManager {
    /**
     * The status values stored in a ProviderList and passed to onListStatusUpdate.
     */
    public static final int STATUS_OK = 0, STATUS_LOADING = 1, STATUS_FAILED = 2;

    public interface ProviderListener {
        void onProvidersListUpdated(ProviderList providerList);

        void onListStatusUpdate(int status);

        void onStoredProviderUpdate();
    }

    public interface VehicleTypesListener {
        void onVehicleTypesUpdate();
    }

    /** A provider: its id in the list, its company's dispatch id, its index within the company and its name. */
    public static class Provider {
        public long mId;
        public int mDispatchId;
        public int mIdx;
        public String mName;
    }

    public static class ProviderListItem {
        public final Provider mProvider = new Provider();
        public int mCardPayProcessor;
        public final List<ProviderCapacities.ProviderCapSummary> mVehicleTypes = new ArrayList<>();
        /** What the provider requires of a booking (the kinds this app knows). */
        public final List<Requirement> mReqs = new ArrayList<>();

        /**
         * id, dispatch_id, idx, name and vehicle_types are required and throw when missing;
         * card_processor and reqs are optional.
         */
        ProviderListItem(JSONObject js) throws JSONException {
            mProvider.mId = js.getLong("id");
            mProvider.mDispatchId = js.getInt("dispatch_id");
            mProvider.mIdx = js.getInt("idx");
            mProvider.mName = js.getString("name");
            // optInt gives 0 when the provider has no card processor.
            mCardPayProcessor = js.optInt("card_processor");
            JSONArray types = js.getJSONArray("vehicle_types");
            for (int i = 0; i < types.length(); i++)
                mVehicleTypes.add(new ProviderCapacities.ProviderCapSummary(types.getJSONObject(i)));
            JSONArray reqs = js.optJSONArray("reqs");
            for (int i = 0; reqs != null && i < reqs.length(); i++) {
                // Entries for which fromJSON gives null are dropped instead of failing the parse.
                Requirement req = Requirement.fromJSON(reqs.getJSONObject(i));
                if (req != null)
                    mReqs.add(req);
            }
        }
    }

    public static class ProviderList {
        private final List<ProviderListItem> mItems = new ArrayList<>();
        /**
         * A freshly parsed list starts OK; updateProviders marks the current list LOADING or
         * FAILED in place.
         */
        private int mStatus = STATUS_OK;

        public List<ProviderListItem> getItems() {
            return mItems;
        }

        public int getStatus() {
            return mStatus;
        }
    }

    /** The vehicle types of the providers at the pick-up, by provider idx. */
    public static class ProviderCapacities {
        private final CyriDorAppBase mApp;
        /**
         * Insertion order follows the backend's provider order, and "first" in
         * setDefaultVehicleType and findType means that order. A later provider with the same idx
         * replaces the types of the earlier one.
         */
        private final Map<Integer, List<ProviderCapSummary>> mTypesByIdx = new LinkedHashMap<>();
        /**
         * True only while a types request that was actually sent is pending.
         */
        private boolean mLoading;

        ProviderCapacities(CyriDorAppBase app) {
            mApp = app;
        }

        public static class ProviderCapSummary {
            public int type;
            public String name;

            ProviderCapSummary(JSONObject js) throws JSONException {
                type = js.getInt("type");
                name = js.getString("name");
            }
        }

        /** The types that each provider at the pick-up runs. */
        public Collection<List<ProviderCapSummary>> getVehicleTypes() {
            return mTypesByIdx.values();
        }

        public boolean isLoading() {
            return mLoading;
        }

        /** Some provider at the pick-up runs the type. */
        public boolean hasVehicleType(ProviderCapSummary vehicleType) {
            // Passes a null idx, so the type counts if any provider runs it.
            return vehicleType != null && findType(vehicleType.type, null) != null;
        }

        /** The booking's vehicle type when the provider doesn't run it; null when it does, or no type is chosen. */
        public ProviderCapSummary isVehicleTypeSupported(long idx) {
            ProviderCapSummary chosen = mApp.getBookingManager().getVehicleType();
            // Narrows idx to int for the key lookup. Example: chosen type 3 with provider idx 2
            // running types [1, 3] gives null; with [1] alone it gives back the chosen type.
            if (chosen == null || findType(chosen.type, (int) idx) != null)
                return null;
            return chosen;
        }

        /** The first of the type's summaries (of the provider idx, or any when idx is null). */
        ProviderCapSummary findType(int type, Integer idx) {
            for (Map.Entry<Integer, List<ProviderCapSummary>> entry : mTypesByIdx.entrySet()) {
                // Integer.equals on the boxed key, so the match is by value, not identity.
                if (idx == null || entry.getKey().equals(idx)) {
                    for (ProviderCapSummary summary : entry.getValue()) {
                        if (summary.type == type)
                            return summary;
                    }
                }
            }
            return null;
        }
    }

    private final CyriDorAppBase mApp;
    private final NetErrorHandler mNetErrorHandler;
    private final ArrayList<ProviderListener> mProviderListeners = new ArrayList<>();
    private final ArrayList<VehicleTypesListener> mVehicleTypesListeners = new ArrayList<>();
    private ProviderList mProviderList = new ProviderList();
    private final ProviderCapacities mCapacities;
    /**
     * Each request takes the incremented counter and applies its answer only if the counter still
     * matches. Example: requests 1 and 2 are sent, and 1 answers after 2; since 1 != 2, its answer
     * is dropped.
     */
    private int mListTicket = 0, mCapsTicket = 0;

    public ProviderManager(CyriDorAppBase app, NetErrorHandler netErrorHandler) {
        mApp = app;
        mNetErrorHandler = netErrorHandler;
        mCapacities = new ProviderCapacities(app);
    }

    public void addProviderListener(ProviderListener listener) {
        if (!mProviderListeners.contains(listener))
            mProviderListeners.add(listener);
    }

    public void addVehicleTypesListener(VehicleTypesListener listener) {
        if (!mVehicleTypesListeners.contains(listener))
            mVehicleTypesListeners.add(listener);
    }

    public ProviderList getProviderList() {
        return mProviderList;
    }

    public ProviderCapacities getProviderCapacities() {
        return mCapacities;
    }

    public ProviderListItem getProviderItemById(long id) {
        for (ProviderListItem item : mProviderList.getItems()) {
            if (item.mProvider.mId == id)
                return item;
        }
        return null;
    }

    public ProviderListItem getProviderItemByCompanyIdAndPidx(long companyId, long pidx) {
        for (ProviderListItem item : mProviderList.getItems()) {
            if (item.mProvider.mDispatchId == companyId && item.mProvider.mIdx == pidx)
                return item;
        }
        return null;
    }

    /** Picks the first vehicle type run at the pick-up (none when nobody serves it) for the booking. */
    public void setDefaultVehicleType() {
        ProviderCapacities.ProviderCapSummary first = null;
        // Takes the first type of the first provider that runs any. Example: {4: [], 1: [type 2,
        // type 5]} gives type 2. With no types at all, it passes null.
        for (List<ProviderCapacities.ProviderCapSummary> types : mCapacities.mTypesByIdx.values()) {
            if (first == null && !types.isEmpty())
                first = types.get(0);
        }
        BookingManager booking = mApp.getBookingManager();
        // Only the vehicle type changes; passengers, bags and wheelchairs are passed back as they
        // are.
        booking.setExtras(first, booking.getPassengers(), booking.getBags(), booking.getWheelchairs());
    }

    private Coords getPickup() {
        Location from = mApp.getBookingManager().getRidePointFrom().getLocation();
        // Null when no pick-up location is chosen yet.
        return from != null ? from.getGeoPoint().getCoords() : null;
    }

    /** Asks the backend for the providers at the pick-up and keeps the vehicle types they run. */
    public void updateProviderCaps() {
        // The increment comes first, so an early return without a pick-up still makes any pending
        // answer stale.
        final int ticket = ++mCapsTicket;
        Coords pickup = getPickup();
        // Types are cleared at once, so listeners see an empty set while the request is pending.
        mCapacities.mTypesByIdx.clear();
        mCapacities.mLoading = pickup != null;
        notifyVehicleTypes();
        if (pickup == null)
            return;
        DispatchService.request(String.format(Locale.US, "/dispatch/providers?lat=%f&lon=%f", pickup.lat, pickup.lon), null, mNetErrorHandler, new JSONResponseListener() {
            @Override
            public void onResponse(JSONObject response, Object tag) {
                if (ticket != mCapsTicket)
                    return;
                try {
                    // Types are keyed by provider idx only, not by company.
                    for (ProviderListItem item : parse(response).getItems())
                        mCapacities.mTypesByIdx.put(item.mProvider.mIdx, item.mVehicleTypes);
                } catch (JSONException e) {
                    // A parse fault drops any types already put, leaving an empty set.
                    mCapacities.mTypesByIdx.clear();
                }
                mCapacities.mLoading = false;
                notifyVehicleTypes();
            }

            @Override
            public void onFailure(Exception error, Object tag) {
                // A stale failure is ignored; on a current one, the types stay empty and loading
                // ends.
                if (ticket == mCapsTicket) {
                    mCapacities.mLoading = false;
                    notifyVehicleTypes();
                }
            }
        });
    }

    /** Asks the backend for the providers at the pick-up that can take the booking's passengers, bags and type. */
    public void updateProviders() {
        final int ticket = ++mListTicket;
        Coords pickup = getPickup();
        // Without a pick-up, listeners get a fresh empty list with status OK, and the ticket
        // increment above makes any pending answer stale.
        if (pickup == null) {
            mProviderList = new ProviderList();
            notifyList();
            return;
        }
        BookingManager booking = mApp.getBookingManager();
        // Type 0 is sent when no vehicle type is chosen; Locale.US keeps decimal points in the
        // coordinates.
        String path = String.format(Locale.US, "/dispatch/providers?lat=%f&lon=%f&passengers=%d&bags=%d&wheelchairs=%d&type=%d",
                pickup.lat, pickup.lon, booking.getPassengers(), booking.getBags(), booking.getWheelchairs(),
                booking.getVehicleType() != null ? booking.getVehicleType().type : 0);
        // Marks the current list in place, so listeners keep its old items while it loads.
        mProviderList.mStatus = STATUS_LOADING;
        notifyStatus(STATUS_LOADING);
        DispatchService.request(path, null, mNetErrorHandler, new JSONResponseListener() {
            @Override
            public void onResponse(JSONObject response, Object tag) {
                if (ticket != mListTicket)
                    return;
                try {
                    // Replaces the list object; success sends only the list update, and the new
                    // list's OK status can be read from getStatus.
                    mProviderList = parse(response);
                    notifyList();
                } catch (JSONException e) {
                    // A malformed answer is handled like a failed request.
                    onFailure(e, tag);
                }
            }

            @Override
            public void onFailure(Exception error, Object tag) {
                if (ticket == mListTicket) {
                    // The old items stay and are marked FAILED, not replaced by an empty list.
                    mProviderList.mStatus = STATUS_FAILED;
                    notifyStatus(STATUS_FAILED);
                }
            }
        });
    }

    private static ProviderList parse(JSONObject response) throws JSONException {
        ProviderList list = new ProviderList();
        // A missing providers array, or one malformed provider, fails the whole parse.
        JSONArray providers = response.getJSONArray("providers");
        for (int i = 0; i < providers.length(); i++)
            list.mItems.add(new ProviderListItem(providers.getJSONObject(i)));
        return list;
    }

    private void notifyList() {
        // Iterates over a copy, so listeners may register others inside their callback without
        // breaking the loop.
        for (ProviderListener listener : new ArrayList<>(mProviderListeners))
            listener.onProvidersListUpdated(mProviderList);
    }

    private void notifyStatus(int status) {
        for (ProviderListener listener : new ArrayList<>(mProviderListeners))
            listener.onListStatusUpdate(status);
    }

    private void notifyVehicleTypes() {
        for (VehicleTypesListener listener : new ArrayList<>(mVehicleTypesListeners))
            listener.onVehicleTypesUpdate();
    }
}
