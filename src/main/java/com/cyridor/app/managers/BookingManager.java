/*
 * Holds the state of a ride booking while it is being prepared: pickup and drop-off points, the
 * time and whether it is now or later, vehicle type and passenger counts, the chosen company and
 * provider, payment fields and vouchers. Each setter stores its value and calls listeners with an
 * event naming what changed. Pickup and drop-off changes feed coordinates to the RouteUpdater,
 * whose callback asks the ProviderManager to refresh providers. Provider list and vehicle type
 * callbacks then settle the selected provider id. A change of provider id refreshes payment
 * options and empties the vouchers, and clear() resets everything under one ALL_CHANGED event.
 */
package com.cyridor.app.managers;

import android.annotation.SuppressLint;
import android.content.Context;

import com.cyridor.app.base.CyriDorAppBase;
import com.cyridor.app.base.CyriDorAppSettings;
import com.cyridor.app.live.VehicleItemMap;
import com.cyridor.common.data.payment.voucher.Voucher;
import com.cyridor.datatypes.ridepoint.Location;
import com.cyridor.datatypes.ridepoint.RidePoint;
import com.cyridor.devicetracker.datatypes.BaseAccount;
import com.cyridor.devicetracker.datatypes.SharedRideExtras;
import com.cyridor.geo.AsyncGeocoder;
import com.cyridor.geo.RouteUpdater;
import com.cyridor.geo.service.GoogleAPIRouteService;
import com.cyridor.web.NetErrorHandler;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

/**
 * This manager class is meant to be used as a central store of data for the
 * booking preparation process
 *
 */
public class BookingManager implements PaymentMethodManager.PaymentMethodListener,
        ProviderManager.ProviderListener,
        ProviderManager.VehicleTypesListener, RouteUpdater.RouteUpdateListener {

    /**
     * Several setters share an event: the shared job id, the rideback id and a new provider id all
     * send COMPANY_CHANGED. ALL_CHANGED is sent only by clear().
     */
    public enum BookingManagerEvent {
        ROUTE_FROM_CHANGED,
        FROM_INFO_CHANGED,
        ROUTE_TO_CHANGED,
        ROUTE_CHANGED,
        TIME_CHANGED,
        EXTRA_CHANGED,
        COMPANY_CHANGED,
        REQUIREMENTS_CHANGED,
        SHARE_CHANGED,
        PAYMENT_CHANGED,
        INFO_CHANGED,
        VEHICLE_CHANGED,
        VOUCHER_CHANGED,
        ALL_CHANGED
    }

    /**
     * Runs on the thread that called the setter, while notifyEvent holds the lock on the listener
     * list.
     */
    public interface BookingManagerListener {
        void onBookingManagerEvent(BookingManagerEvent event);
    }

    /**
     * With NOW, getWhenText returns an empty string and mWhen is not shown.
     */
    public enum WhenMode {
        NOW, LATER
    }

    /**
     * When the ride is wanted, on the booking's calendar. Starts at the time it is made.
     */
    public static class TaxiWhenTime {
        /**
         * getCalendar hands out this calendar itself, so a caller that edits it changes the
         * booking time without any TIME_CHANGED event.
         */
        private final Calendar mCalendar = Calendar.getInstance();

        public Calendar getCalendar() {
            return mCalendar;
        }

        public long getTimeInMillis() {
            return mCalendar.getTimeInMillis();
        }

        public void setTimeInMillis(long millis) {
            mCalendar.setTimeInMillis(millis);
        }
    }

    /**
     * Guarded by synchronizing on the list itself. addListener ignores null and a listener that is
     * already present, so each listener is called once per event.
     */
    private ArrayList<BookingManagerListener> mListeners = new ArrayList<>();

    /**
     * A single shared formatter with a day/month/year and 24-hour time pattern. getWhenText points
     * it at the booking calendar before each use.
     */
    @SuppressLint("SimpleDateFormat")
    final private SimpleDateFormat mDateFormat = new SimpleDateFormat("dd/MM/yyyy HH:mm");
    private Context mContext;
    /**
     * mFrom and mTo stay the same objects for the manager's life, because clear() only sets their
     * location to null. A RidePoint taken from getRidePointFrom or getRidePointTo therefore keeps
     * tracking the booking.
     */
    private RidePoint mFrom = new RidePoint(0);

    private String mFromInfo = "";
    private RidePoint mTo = new RidePoint(1);
    private TaxiWhenTime mWhen = new TaxiWhenTime();

    /**
     * Stays null until setExtras runs. onVehicleTypesUpdate checks this value against the loaded
     * capacities.
     */
    private ProviderManager.ProviderCapacities.ProviderCapSummary mVehicleType = null;
    private int mPassengers = 1;
    private int mBags = 0;
    private int mWheelchairs = 0;

    private String mInfo = "";

    /**
     * -1 for the company pair and 0 for the provider id mean no selection; both the constructor
     * and clear() use these values.
     */
    private long mCompanyId;
    private long mCompanyPidx;
    private long mProviderId;
    /**
     * 0 and null are the values for no shared job and no rideback.
     */
    private long mSharedJobId;
    private String mRidebackId;
    private WhenMode mWhenMode = WhenMode.NOW;

    /**
     * Stay false until the first pickup or drop-off is set, so that first call always applies even
     * if the point matches. clear() resets both.
     */
    private boolean fromSet = false, toSet = false;
    private String mFlightNumberFrom;
    private String mFlightNumberTo;
    /**
     * These three start as empty strings, but clear() sets them to null, so readers must handle
     * both.
     */
    private String mReference = "";
    private String mProject = "";
    private String mCostCode = "";

    private SharedRideExtras mSharedRideExtras = null;
    private VehicleItemMap.VehicleItem mSelectedVehicle = null;
    /**
     * setSelectedVouchers stores the caller's list itself, so clearSelectedVouchers and clear()
     * empty that same list.
     */
    private List<Voucher> mVouchers = new ArrayList<>();

    private CyriDorAppBase mApp;
    private RouteUpdater mRouteUpdater;
    private AsyncGeocoder mGeocoder;

    /**
     * The application context must be a CyriDorAppBase or the cast throws. Subscribing to the
     * route updater is what makes onRouteUpdateEvent fire when coordinates passed by refreshRoute
     * produce a route.
     */
    public BookingManager(final Context context, NetErrorHandler netErrorHandler) {
        mCompanyId = -1;
        mCompanyPidx = -1;
        mProviderId = 0;
        mSharedJobId = 0;
        mRidebackId = null;

        mContext = context;
        mApp = (CyriDorAppBase) mContext.getApplicationContext();
        mGeocoder = new AsyncGeocoder(mContext);

        mRouteUpdater = new RouteUpdater(new GoogleAPIRouteService("https://mp1.routes.example", netErrorHandler), mGeocoder);

        mRouteUpdater.subscribe(this);
    }

    public void addListener(final BookingManagerListener listenerCallback) {
        if (listenerCallback != null) {
            synchronized (mListeners) {
                if (!mListeners.contains(listenerCallback))
                    mListeners.add(listenerCallback);
            }
        }
    }

    public void removeListener(final BookingManagerListener listenerCallback) {
        if (listenerCallback != null) {
            synchronized (mListeners) {
                mListeners.remove(listenerCallback);
            }
        }
    }

    /**
     * Listeners run in the order they were added. Adding or removing a listener from inside a
     * callback changes the list during iteration, which the ArrayList iterator rejects.
     */
    final void notifyEvent(BookingManagerEvent event) {
        synchronized (mListeners) {
            for (BookingManagerListener listener : mListeners) {
                listener.onBookingManagerEvent(event);
            }
        }
    }

    public boolean isLater() {
        return getWhenMode() == WhenMode.LATER;
    }

    /**
     * In LATER mode the booking time is copied into a fresh calendar and formatted with the shared
     * formatter, after that formatter is given the booking calendar.
     */
    public String getWhenText() {
        String date;
        if (isLater()) {
            long time = mWhen.getTimeInMillis();
            SimpleDateFormat format = getDateFormat();
            format.setCalendar(mWhen.getCalendar());
            Calendar calendar = Calendar.getInstance();
            calendar.setTimeInMillis(time);
            date = format.format(calendar.getTime());
            this.getWhen().setTimeInMillis(time);
        } else {
            date = "";
        }

        return date;

    }

    /**
     * Fields are assigned directly instead of through their setters, so listeners get one
     * ALL_CHANGED event rather than one event per field, and no payment refresh runs. mWhen gets a
     * new object, so a TaxiWhenTime obtained earlier no longer belongs to the booking.
     */
    public void clear() {

        mCompanyId = -1;
        mCompanyPidx = -1;

        mProviderId = 0;

        mSharedJobId = 0;
        mRidebackId = null;
        mFrom.setLocation(null);
        mFromInfo = "";
        mTo.setLocation(null);
        fromSet = false;
        toSet = false;
        mWhen = new TaxiWhenTime();
        mWhenMode = WhenMode.NOW;
        mVehicleType = null;
        mPassengers = 1;
        mBags = 0;
        mWheelchairs = 0;
        mInfo = "";
        mFlightNumberFrom = null;
        mFlightNumberTo = null;
        mReference = null;
        mProject = null;
        mCostCode = null;
        mSharedRideExtras = null;
        mSelectedVehicle = null;
        mApp.getPaymentMethodManager().clearSelections();
        mVouchers.clear();

        notifyEvent(BookingManagerEvent.ALL_CHANGED);
    }

    public SimpleDateFormat getDateFormat() {
        return mDateFormat;
    }

    /**
     * An end with no location is passed as null, so the updater always receives both ends
     * together.
     */
    public void refreshRoute() {

        mRouteUpdater.updateCoords(getRidePointFrom().getLocation() != null ? getRidePointFrom().getLocation().getGeoPoint().getCoords() : null,
                getRidePointTo().getLocation() != null ? getRidePointTo().getLocation().getGeoPoint().getCoords() : null);
    }

    /**
     * The point is applied on the first call, when no location is held, when the new point is a
     * non-zero distance away, or when null is passed to clear it. A repeat of the same point after
     * the first call is ignored, with no route refresh and no event.
     */
    public void setRidePointTo(Location to) {
        if (!toSet || (mTo.getLocation() == null)
                || ((to != null) && (to.getGeoPoint().distanceTo(
                mTo.getLocation().getGeoPoint()) > 0.f))
                || (to == null)) {

            mTo.setLocation(to);
            this.refreshRoute();

            notifyEvent(BookingManagerEvent.ROUTE_TO_CHANGED);
            toSet = true;
        }
    }

    public RidePoint getRidePointTo() {
        return mTo;
    }

    /**
     * Unlike the drop-off, a null location is ignored once a pickup is set and located: fromSet is
     * true, the held location is non-null and the distance test needs a non-null argument. A new
     * pickup also asks the provider manager to update provider capacities before listeners hear
     * ROUTE_FROM_CHANGED.
     */
    public void setRidePointFrom(Location from) {

        if (!fromSet || (mFrom.getLocation() == null)
                || ((from != null) && (from.getGeoPoint().distanceTo(
                mFrom.getLocation().getGeoPoint()) > 0.f))) {

            mFrom.setLocation(from);

            this.refreshRoute();
            mApp.getProviderManager().updateProviderCaps();
            notifyEvent(BookingManagerEvent.ROUTE_FROM_CHANGED);
            fromSet = true;
        }
    }

    public RidePoint getRidePointFrom() {
        return mFrom;
    }

    public TaxiWhenTime getWhen() {
        return mWhen;
    }

    /**
     * Replaces the whole TaxiWhenTime object, so a calendar obtained earlier from the old object
     * no longer affects the booking.
     */
    public void setWhen(final TaxiWhenTime when) {
        mWhen = when;
        notifyEvent(BookingManagerEvent.TIME_CHANGED);
    }

    public WhenMode getWhenMode() {
        return mWhenMode;
    }

    public void setWhenMode(final WhenMode mode) {
        mWhenMode = mode;
        notifyEvent(BookingManagerEvent.TIME_CHANGED);
    }

    public int getPassengers() {
        return mPassengers;
    }

    public int getBags() {
        return mBags;
    }

    public String getInfo() {
        return mInfo;
    }

    public void setInfo(final String info) {
        mInfo = info;
        notifyEvent(BookingManagerEvent.INFO_CHANGED);
    }

    public String getPickupInfo() {
        return mFromInfo;
    }

    public void setPickupInfo(final String info) {
        mFromInfo = info;
        notifyEvent(BookingManagerEvent.FROM_INFO_CHANGED);
    }

    public ProviderManager.ProviderCapacities.ProviderCapSummary getVehicleType() {
        return mVehicleType;
    }

    public int getWheelchairs() {
        return mWheelchairs;
    }

    public void setWheelchairs(final int wheelchairs) {
        this.mWheelchairs = wheelchairs;
        notifyEvent(BookingManagerEvent.EXTRA_CHANGED);
    }

    /**
     * After storing the extras, the provider selection is reset to 0 when the current provider id
     * has no list item, or when isVehicleTypeSupported returns non-null for its idx. A reset sends
     * its own COMPANY_CHANGED and VOUCHER_CHANGED before EXTRA_CHANGED.
     */
    public void setExtras(final ProviderManager.ProviderCapacities.ProviderCapSummary vehicleType, final int passengers,
                          final int bags, final int wheelChairs) {
        mVehicleType = vehicleType;
        mPassengers = passengers;
        mBags = bags;
        mWheelchairs = wheelChairs;
        ProviderManager.ProviderListItem provider = mApp.getProviderManager().getProviderItemById(mProviderId);

        if (provider == null || mApp.getProviderManager().getProviderCapacities()
                .isVehicleTypeSupported(provider.mProvider.mIdx) != null) {
            this.setProviderId(0);
        }
        mApp.getProviderManager().updateProviders();
        notifyEvent(BookingManagerEvent.EXTRA_CHANGED);
    }

    public long getCompanyId() {
        return mCompanyId;
    }

    public long getCompanyPidx() {
        return mCompanyPidx;
    }

    /**
     * Does nothing when both values match the current pair. Otherwise the provider id follows the
     * list item found for the new pair, or becomes 0 if the lookup finds nothing.
     */
    public void setCompanyPidx(final long compId, final long pidx) {
        if (compId != mCompanyId || pidx != mCompanyPidx) {
            mCompanyId = compId;
            mCompanyPidx = pidx;

            ProviderManager.ProviderListItem provider = mApp.getProviderManager().getProviderItemByCompanyIdAndPidx(mCompanyId, mCompanyPidx);

            if (provider != null)
                this.setProviderId(provider.mProvider.mId);
            else {
                this.setProviderId(0);
            }

        }
    }

    public long getProviderId() {
        return mProviderId;
    }

    /**
     * Only a different id triggers work, so setting the same id keeps vouchers and payment
     * selections. The new id is stored first because refreshPaymentMethods looks the provider up
     * by mProviderId.
     */
    public void setProviderId(long providerId) {
        if (providerId != mProviderId) {
            mProviderId = providerId;

            refreshPaymentMethods();
            clearSelectedVouchers();
            notifyEvent(BookingManagerEvent.COMPANY_CHANGED);
        }
    }

    public String getFlightNumberFrom() {
        return mFlightNumberFrom;
    }

    public void setFlightNumberFrom(String flightNumberFrom) {
        mFlightNumberFrom = flightNumberFrom;
        notifyEvent(BookingManagerEvent.REQUIREMENTS_CHANGED);
    }

    public String getFlightNumberTo() {
        return mFlightNumberTo;
    }

    public void setFlightNumberTo(String flightNumberTo) {
        mFlightNumberTo = flightNumberTo;
        notifyEvent(BookingManagerEvent.REQUIREMENTS_CHANGED);
    }

    public long getSharedJobId() {
        return mSharedJobId;
    }

    /**
     * Sends COMPANY_CHANGED without touching the provider id, payments or vouchers.
     */
    public void setSharedJobId(long sharedJobId) {
        mSharedJobId = sharedJobId;

        notifyEvent(BookingManagerEvent.COMPANY_CHANGED);
    }

    public String getRidebackId() {
        return mRidebackId;
    }

    public void setRidebackId(String ridebackId) {
        mRidebackId = ridebackId;

        notifyEvent(BookingManagerEvent.COMPANY_CHANGED);
    }

    public String getReference() {
        return mReference;
    }

    /**
     * Reference, project and cost code all report PAYMENT_CHANGED, the same event a payment method
     * update sends.
     */
    public void setReference(String reference) {
        mReference = reference;
        notifyEvent(BookingManagerEvent.PAYMENT_CHANGED);
    }

    public String getProject() {
        return mProject;
    }

    public void setProject(String project) {
        mProject = project;
        notifyEvent(BookingManagerEvent.PAYMENT_CHANGED);
    }

    public String getCostCode() {
        return mCostCode;
    }

    public void setCostCode(String costCode) {
        mCostCode = costCode;
        notifyEvent(BookingManagerEvent.PAYMENT_CHANGED);
    }
    public SharedRideExtras getSharedRideExtras() {
        return mSharedRideExtras;
    }

    public void setSharedRideExtras(SharedRideExtras sharedRideExtras) {
        mSharedRideExtras = sharedRideExtras;
        notifyEvent(BookingManagerEvent.SHARE_CHANGED);
    }

    public VehicleItemMap.VehicleItem getSelectedVehicle() {
        return mSelectedVehicle;
    }

    /**
     * The company pair is taken from the vehicle's company id and provider id, and a null vehicle
     * clears it to (-1, -1). Any resulting COMPANY_CHANGED and VOUCHER_CHANGED events reach
     * listeners before VEHICLE_CHANGED.
     */
    public void setSelectedVehicle(final VehicleItemMap.VehicleItem vehicleItem) {
        mSelectedVehicle = vehicleItem;

        if (vehicleItem != null) {
            setCompanyPidx(vehicleItem.mVehicleInfo.mCompanyId, vehicleItem.mVehicleInfo.getProviderId());
        } else {
            setCompanyPidx(-1, -1);
        }
        notifyEvent(BookingManagerEvent.VEHICLE_CHANGED);
    }

    public List<Voucher> getSelectedVouchers() {
        return mVouchers;
    }

    public void setSelectedVouchers(final List<Voucher> vouchers) {
        mVouchers = vouchers;
        notifyEvent(BookingManagerEvent.VOUCHER_CHANGED);
    }

    public void clearSelectedVouchers() {
        mVouchers.clear();
        notifyEvent(BookingManagerEvent.VOUCHER_CHANGED);
    }

    public RouteUpdater getRouteUpdater() {
        return mRouteUpdater;
    }

    /**
     * Listeners get ROUTE_CHANGED and COMPANY_CHANGED for every route event, but providers are
     * refreshed only for an update that leaves the route valid.
     */
    @Override
    public void onRouteUpdateEvent(int event) {
        // a route was computed successfully
        if (event == RouteUpdater.ROUTEEVENT_UPDATED && mRouteUpdater.getRouteState() == RouteUpdater.STATE_VALID) {
            mApp.getProviderManager().updateProviders();
        }
        notifyEvent(BookingManagerEvent.ROUTE_CHANGED);
        notifyEvent(BookingManagerEvent.COMPANY_CHANGED);

    }

    /**
     * Looks up the provider by company and pidx first, then falls back to the provider id. The
     * selection is reconciled only when the status is STATUS_OK; for any other status, listeners just get
     * COMPANY_CHANGED.
     */
    @Override
    public void onProvidersListUpdated(ProviderManager.ProviderList providerList) {
        ProviderManager.ProviderListItem provider = mApp.getProviderManager().getProviderItemByCompanyIdAndPidx(mCompanyId, mCompanyPidx);

        if (provider == null) {
            provider = mApp.getProviderManager().getProviderItemById(mProviderId);
        }

        if (providerList.getStatus() == ProviderManager.STATUS_OK) {
            if (provider == null) {

                this.setProviderId(0);
            } else {
                this.setProviderId(provider.mProvider.mId);
            }
            // Runs after the lookup result is applied, so it can replace a provider id that is
            // missing from the list with a default.
            setDefaultProviderSelection();
        }

        notifyEvent(BookingManagerEvent.COMPANY_CHANGED);
    }

    /**
     * Applies the same lookup and reconciliation as onProvidersListUpdated, driven by a status
     * alone instead of a list.
     */
    @Override
    public void onListStatusUpdate(int status) {
        ProviderManager.ProviderListItem provider = mApp.getProviderManager().getProviderItemByCompanyIdAndPidx(mCompanyId, mCompanyPidx);
        if (provider == null) {
            provider = mApp.getProviderManager().getProviderItemById(mProviderId);
        }

        if (status == ProviderManager.STATUS_OK) {
            if (provider == null) {
                this.setProviderId(0);
            } else {
                this.setProviderId(provider.mProvider.mId);
            }
            setDefaultProviderSelection();
        }

        notifyEvent(BookingManagerEvent.COMPANY_CHANGED);
    }

    @Override
    public void onStoredProviderUpdate() {
    }

    /**
     * While capacities are still loading, nothing is reset or refreshed, but both events are still
     * sent. Once loaded, a vehicle type absent from the capacities makes the provider manager pick
     * its default.
     */
    @Override
    public void onVehicleTypesUpdate() {
        if (!mApp.getProviderManager().getProviderCapacities().isLoading()) {
            if (!mApp.getProviderManager().getProviderCapacities().hasVehicleType(mVehicleType)) {
                mApp.getProviderManager().setDefaultVehicleType();
            }
            mApp.getProviderManager().updateProviders();
        }
        notifyEvent(BookingManagerEvent.EXTRA_CHANGED);
        notifyEvent(BookingManagerEvent.COMPANY_CHANGED);
    }

    /**
     * First drops the selection if no list item has the selected id. If the id then matches no
     * provider, it picks the sole item when the list has exactly one item with a positive dispatch
     * id. Otherwise, in branded builds, it picks the item whose idx equals brandedProviderIdx, and
     * the last match wins if several do. Example: a one-item list with dispatch id 0 gets no
     * automatic selection.
     */
    public void setDefaultProviderSelection() {
        boolean selectionInValidRange = false;
        for (ProviderManager.ProviderListItem item : mApp.getProviderManager().getProviderList().getItems()) {
            if (item.mProvider.mId == getProviderId()) {
                selectionInValidRange = true;
            }
        }
        if (!selectionInValidRange) {
            setProviderId(0);
        }
        if (mApp.getProviderManager().getProviderItemById(mProviderId) == null) {

            if (mApp.getProviderManager().getProviderList().getItems().size() == 1 && mApp.getProviderManager().getProviderList().getItems().get(0).mProvider.mDispatchId > 0) {
                setProviderId(mApp.getProviderManager().getProviderList().getItems().get(0).mProvider.mId);
            } else if (CyriDorAppSettings.isBranded && CyriDorAppSettings.brandedProviderIdx != -1) {
                for (ProviderManager.ProviderListItem item : mApp.getProviderManager().getProviderList().getItems()) {
                    if (item.mProvider.mIdx == CyriDorAppSettings.brandedProviderIdx) {
                        setProviderId(item.mProvider.mId);
                    }
                }
            }
        }

    }

    /**
     * The providers a normal booking can go to: those of the list with a dispatch id.
     */
    public int getNormalBookVisibleCompanyCount() {
        int count = 0;
        for (ProviderManager.ProviderListItem item : mApp.getProviderManager().getProviderList().getItems()) {
            // Only a positive dispatch id counts; 0 and negative values are left out.
            if (item.mProvider.mDispatchId > 0) {
                count++;
            }
        }
        return count;
    }

    /**
     * Selects the provider a normal booking can go to; called when there is exactly one.
     */
    public void setCompanySelection() {
        for (ProviderManager.ProviderListItem item : mApp.getProviderManager().getProviderList().getItems()) {
            if (item.mProvider.mDispatchId > 0) {
                // The dispatch id is passed as the company id and the idx as the pidx. If several
                // items qualify, each call replaces the last, so the final one in the list stays
                // selected.
                setCompanyPidx(item.mProvider.mDispatchId, item.mProvider.mIdx);
            }
        }
    }

    /**
     * Selections are always cleared, but options are updated only when the current provider id has
     * a list item. Card payment is offered only if the app setting allows it, the dispatch id is
     * nonzero and the card processor is positive; for example, dispatch id 12 with processor 0
     * gets no card payment.
     */
    public void refreshPaymentMethods() {
        mApp.getPaymentMethodManager().clearSelections();
        ProviderManager.ProviderListItem provider = mApp.getProviderManager().getProviderItemById(mProviderId);
        if (provider != null) {
            boolean arePayProcsSupported = provider.mProvider.mDispatchId != 0 && provider.mCardPayProcessor > 0;
            ArrayList<BaseAccount> accounts = mApp.getClientSessionManager().getValidAccountsForCompanyId(provider.mProvider.mDispatchId);
            mApp.getPaymentMethodManager().updateAvailablePaymentOptions(provider.mProvider.mDispatchId, provider.mCardPayProcessor,
                    CyriDorAppSettings.cardPaymentsEnabled && arePayProcsSupported,
                    accounts);
        }
    }

    /**
     * Passes payment manager updates on to booking listeners as PAYMENT_CHANGED.
     */
    @Override
    public void onPaymentMethodUpdate(PaymentMethodManager.PaymentMethodUpdate update) {
        notifyEvent(BookingManagerEvent.PAYMENT_CHANGED);
    }
}
