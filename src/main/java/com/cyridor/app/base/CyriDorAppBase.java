/*
 * Builds every manager in onCreate, which Android runs before any activity, so the getters return
 * null only if read earlier. All network-facing managers share one NetErrorHandler instance. After
 * construction the managers are wired to one another as listeners, and screens then fetch them
 * through the getters.
 */
package com.cyridor.app.base;

import android.app.Application;

import com.cyridor.app.managers.BookerManager;
import com.cyridor.app.managers.BookingManager;
import com.cyridor.app.managers.ClientSessionManager;
import com.cyridor.app.managers.FavoritesManager;
import com.cyridor.app.managers.GcmManager;
import com.cyridor.app.managers.InterfaceManager;
import com.cyridor.app.managers.LiveManager;
import com.cyridor.app.managers.PaymentManager;
import com.cyridor.app.managers.PaymentMethodManager;
import com.cyridor.app.managers.ProviderManager;
import com.cyridor.app.managers.RecentManager;
import com.cyridor.datatypes.Globals;
import com.cyridor.web.NetErrorHandler;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;

/**
 * The app: creates the managers once, joins them, and hands them to the screens.
 */
public class CyriDorAppBase extends Application {
    private Globals mGlobals;
    private AppInfo mAppInfo;
    private InterfaceManager mInterfaceManager;
    private ClientSessionManager mClientSessionManager;
    private ProviderManager mProviderManager;
    private PaymentMethodManager mPaymentMethodManager;
    private PaymentManager mPaymentManager;
    private BookerManager mBookerManager;
    private LiveManager mLiveManager;
    private GcmManager mGcmManager;
    private FavoritesManager mFavoritesManager;
    private RecentManager mRecentManager;
    private BookingManager mBookingManager;

    @Override
    public void onCreate() {
        super.onCreate();
        // Globals receives the application itself as its context.
        mGlobals = new Globals(this);
        // ImageLoader is a process-wide singleton, so init runs only when it has no configuration
        // yet.
        if (!ImageLoader.getInstance().isInited())
            ImageLoader.getInstance().init(ImageLoaderConfiguration.createDefault(this));

        // A single handler instance is passed to every manager below that takes one, instead of
        // each manager getting its own.
        NetErrorHandler netErrorHandler = new NetErrorHandler();
        mAppInfo = new AppInfo();
        mInterfaceManager = new InterfaceManager();
        mClientSessionManager = new ClientSessionManager(netErrorHandler);
        mProviderManager = new ProviderManager(this, netErrorHandler);
        mPaymentMethodManager = new PaymentMethodManager();
        mPaymentManager = new PaymentManager(this, netErrorHandler);
        mBookerManager = new BookerManager(this, netErrorHandler);
        mLiveManager = new LiveManager(this, netErrorHandler);
        mGcmManager = new GcmManager();
        mFavoritesManager = new FavoritesManager(this);
        mRecentManager = new RecentManager(this);
        // Every manager is created before any listener is added below, because each addListener or
        // subscribe call needs both ends to exist.
        mBookingManager = new BookingManager(this, netErrorHandler);

        // The booking follows the payment methods, providers and vehicle types; the live vehicles and the recents
        // follow the booking's points.
        mPaymentMethodManager.addListener(mBookingManager);
        mProviderManager.addProviderListener(mBookingManager);
        mProviderManager.addVehicleTypesListener(mBookingManager);
        // BookingManager listens to the payment-method and provider managers above and is in turn
        // the source that LiveManager and RecentManager register with.
        mBookingManager.addListener(mLiveManager);
        mBookingManager.addListener(mRecentManager);
        // The stored cards follow the session.
        mClientSessionManager.subscribe(mPaymentManager);
    }

    /**
     * The getters hand out the single instances made in onCreate. Screens reach them by casting
     * getApplication() to this class.
     */
    public Globals getGlobals() {
        return mGlobals;
    }

    public AppInfo getAppInfo() {
        return mAppInfo;
    }

    public InterfaceManager getInterfaceManager() {
        return mInterfaceManager;
    }

    public ClientSessionManager getClientSessionManager() {
        return mClientSessionManager;
    }

    public ProviderManager getProviderManager() {
        return mProviderManager;
    }

    public PaymentMethodManager getPaymentMethodManager() {
        return mPaymentMethodManager;
    }

    public PaymentManager getPaymentManager() {
        return mPaymentManager;
    }

    public BookerManager getBookerManager() {
        return mBookerManager;
    }

    public LiveManager getLiveManager() {
        return mLiveManager;
    }

    public GcmManager getGcmManager() {
        return mGcmManager;
    }

    public FavoritesManager getFavoritesManager() {
        return mFavoritesManager;
    }

    public RecentManager getRecentManager() {
        return mRecentManager;
    }

    public BookingManager getBookingManager() {
        return mBookingManager;
    }
}
