/*
 * Hosts the engine. A start or bind intent carries the application id and options, which load
 * AppConfig, restore the cached region and registration state, and switch on location and BLE
 * scanning. Play services geofence intents arrive through the same onStartCommand and go to
 * RoxGeofenceManager. The static methods (alias, metadata, options, shutdown) read the static
 * context and the started flag, so they only take effect after onCreate and a successful start.
 */
package com.elnotec.sdk;

import android.app.Activity;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.os.Binder;
import android.os.IBinder;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.NotificationManagerCompat;

import com.elnotec.sdk.config.AppConfig;
import com.elnotec.sdk.external.ROXConsts;
import com.elnotec.sdk.geofence.RoxGeofenceManager;
import com.elnotec.sdk.location.LocationManager;
import com.elnotec.sdk.metadata.RegistrationMetadata;
import com.elnotec.sdk.nearby.ApiClient;
import com.elnotec.sdk.nearby.LocationUpdater;
import com.elnotec.sdk.nearby.NearbyManager;
import com.elnotec.sdk.nearby.RegistrationManager;
import com.elnotec.sdk.nearby.RemoveAliasHandler;
import com.elnotec.sdk.nearby.SetAliasHandler;
import com.elnotec.sdk.regions.cache.RegionCache;
import com.elnotec.sdk.regions.geofence.GeofenceMonitor;
import com.elnotec.system.ble.BleHelper;
import com.elnotec.system.classes.ELNOTECStatusCallback;
import com.elnotec.system.classes.OptionsReader;
import com.elnotec.system.exceptions.MissingApplicationIdException;
import com.elnotec.system.logging.Logger2;
import com.elnotec.system.util.NamedLock;

import org.json.JSONObject;

import java.util.HashMap;
import java.util.Iterator;

import cz.msebera.android.httpclient.entity.StringEntity;

/**
 * The engine's host, started and bound by ELNOTECEngine. It takes the application id and the
 * engine options, registers the device (or reuses the cached registration), runs location and
 * beacon detection, and makes the alias, metadata and option calls.
 */
public class ELNOTECService extends Service {

    /** broadcast sent to the app for each action fired, extra ROXEventInfo.EXTRA_EVENT_INFO */
    public static final String ELNOTEC_EVENT = "com.elnotec.sdk.elnotec_event";
    /** action of the geofencing events Play services sends here */
    public static final String GEOFENCE_EVENT = "com.elnotec.sdk.geofence_event";

    /**
     * Set in onCreate and read by static helpers across the SDK; it is null until the service has
     * been created.
     */
    public static Context context;
    /**
     * Guards against a second start, since both the start and the bind intent can carry the same
     * data. Static calls also check it to decide whether to touch location or re-register.
     */
    public static boolean started = false;
    /**
     * Cleared in onDestroy only while it still points at this object.
     */
    public static ELNOTECService serviceInstance;
    /** the activity that notifications open */
    public static Class<? extends Activity> notificationActivity;
    /** visit metadata, sent with action reports */
    public static final HashMap<String, Object> visitMetadata = new HashMap<>();

    /**
     * Returned from every bind so that clients in the same process can reach this service through
     * LocalBinder.getService.
     */
    private final IBinder binder = new LocalBinder();
    private BeaconScanHandler beaconScanHandler;

    public class LocalBinder extends Binder {
        public ELNOTECService getService() {
            return ELNOTECService.this;
        }
    }

    @Override
    public void onCreate() {
        super.onCreate();
        // Stored before anything else so that the static helpers, including those in
        // LocationManager, DeviceInfo and ActionManager, have a context once creation finishes.
        context = getApplicationContext();
        serviceInstance = this;
        LocationUpdater.instance = new LocationUpdater();
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        // Geofence transitions carry GEOFENCE_EVENT as their action and are handed straight to the
        // geofence manager without touching the start logic.
        if (intent != null && GEOFENCE_EVENT.equals(intent.getAction())) {
            RoxGeofenceManager.getInstance().handleEvent(intent);
        } else if (!handleStart(intent)) {
            // With no application id the service has already called stopSelf, so it asks not to be
            // restarted.
            return START_NOT_STICKY;
        }
        // Redelivery makes a restarted service get its last intent back, with the application id
        // and options, so handleStart can start the engine again.
        return START_REDELIVER_INTENT;
    }

    /**
     * The engine's start and bind intents both carry the application id and options; whichever
     * arrives first starts the engine. Returns false when there is no application id.
     */
    @SuppressWarnings("unchecked")
    private boolean handleStart(Intent intent) {
        // A null intent, or one arriving after the engine has started, changes nothing and counts
        // as success.
        if (intent != null && !started) {
            String applicationId = intent.getStringExtra("application_id_extra");
            if (applicationId == null || applicationId.isEmpty()) {
                Logger2.error("ELNOTEC engine started without an application id");
                stopSelf();
                return false;
            }
            // The options extra may be absent and is then passed on as null.
            start(applicationId, (HashMap<String, Object>) intent.getSerializableExtra("options_extra"));
        }
        return true;
    }

    private void start(String applicationId, HashMap<String, Object> options) {
        // Loading sets the application id first, so the later AppConfig.getInstance calls do not
        // throw MissingApplicationIdException.
        AppConfig.load(context, applicationId);
        // These flags are reset to their documented defaults before the options are applied, so
        // values left in the static fields by an earlier run do not carry over.
        AppConfig.locationActivated = true;
        AppConfig.targetingLimited = false;
        AppConfig.bluetoothOffAlertMuted = false;
        applyOptions(options);
        // Read from the system on every start, because the user can turn notifications off between
        // runs.
        AppConfig.localNotificationsEnabled = NotificationManagerCompat.from(context).areNotificationsEnabled();
        // Set before the caches load and location starts, so calls made from there already see a
        // running engine.
        started = true;
        Logger2.info("ELNOTEC engine starting, device " + AppConfig.deviceId);

        RegionCache.load();
        RegistrationManager.getInstance().loadCachedRegistration();
        // This is false only when the options asked for location to start deactivated.
        if (AppConfig.locationActivated) {
            startLocation();
        }
    }

    @Override
    public IBinder onBind(Intent intent) {
        // The return value is ignored: a bind without an application id still gets the binder,
        // although the service has stopped itself.
        handleStart(intent);
        return binder;
    }

    @Override
    public void onDestroy() {
        // A newer instance may already have replaced this one, so the reference is cleared only if
        // it is still this object.
        if (serviceInstance == this) {
            serviceInstance = null;
        }
        super.onDestroy();
    }

    public void setBeaconScanHandler(BeaconScanHandler handler) {
        beaconScanHandler = handler;
    }

    public BeaconScanHandler getBeaconScanHandler() {
        return beaconScanHandler;
    }

    // location

    static void startLocation() {
        LocationManager.getInstance().startUpdatingLocation();
        // The location manager checks the permission itself. Beacon scanning starts only when
        // BleHelper reports BLE on the device.
        if (BleHelper.isBleAvailable(context)) {
            BleHelper.getInstance().startScanning();
        }
    }

    public static void stopLocation() {
        // Unlike shutdown, this also clears the location-activated flag, so later option updates
        // treat location as switched off.
        AppConfig.locationActivated = false;
        LocationManager.getInstance().stopUpdatingLocation();
        BleHelper.getInstance().stopScanning();
        GeofenceMonitor.reset();
    }

    public static void setNotificationActivity(FragmentActivity activity) {
        // Only the class is kept, not the activity, and notifications later open a new instance of
        // it.
        notificationActivity = activity != null ? activity.getClass() : null;
    }

    // alias

    public static void setAlias(String alias, ELNOTECStatusCallback callback) {
        try {
            JSONObject body = new JSONObject();
            body.put("alias", alias);
            body.put("application_id", AppConfig.applicationId);
            // The body is sent as UTF-8 JSON holding the alias and the application id.
            StringEntity entity = new StringEntity(body.toString(), "UTF-8");
            entity.setContentType("application/json");
            // The alias path is expanded by ApiClient.resolvePath. The outcome reaches the
            // callback through SetAliasHandler.
            ApiClient.newInstance().httpClient.put(context, ApiClient.resolvePath("<api_root>/devices/<device_id>/alias"), entity,
                    "application/json", new SetAliasHandler(RegistrationManager.getInstance(), alias, callback));
        } catch (Exception e) {
            Logger2.error("Couldn't set alias", e);
            // If building or sending the request throws, the callback still gets an answer: a
            // failure carrying the alias currently known to the registration manager.
            callback.onFailure(getAlias());
        }
    }

    public static void removeAlias(ELNOTECStatusCallback callback) {
        // Sends a DELETE to the same alias path as setAlias. Here an exception reaches the caller
        // instead of the callback.
        ApiClient.newInstance().httpClient.delete(context, ApiClient.resolvePath("<api_root>/devices/<device_id>/alias"),
                new RemoveAliasHandler(RegistrationManager.getInstance(), callback));
    }

    public static String getAlias() {
        return RegistrationManager.getInstance().getAlias();
    }

    // metadata and options

    public static void addVisitMetadata(String key, Object value) {
        // Writes lock the shared map itself, so code reading it to build reports needs the same
        // monitor.
        synchronized (visitMetadata) {
            visitMetadata.put(key, value);
        }
    }

    public static void addVisitMetadataHashmap(HashMap<String, Object> metadata) {
        synchronized (visitMetadata) {
            visitMetadata.putAll(metadata);
        }
    }

    /**
     * Adds (or replaces) a registration metadata item and registers again, so the platform gets
     * it now rather than at the next daily registration.
     */
    public static void addRegistrationMetadata(String key, Object value) {
        RegistrationManager manager = RegistrationManager.getInstance();
        // The iterator's remove deletes every item with this key during the walk; for example, two
        // items keyed "tier" both go before the new one is added, leaving one entry per key.
        for (Iterator<RegistrationMetadata> it = manager.metadataItems.iterator(); it.hasNext(); ) {
            if (it.next().key.equals(key)) {
                it.remove();
            }
        }
        manager.metadataItems.add(new RegistrationMetadata(key, value));
        // Before the engine has started, this only updates the in-memory list.
        registerAgain();
    }

    /**
     * Applies the given options to the running engine (location on or off included) and registers
     * again with them.
     */
    public static void updateEngineOptions(HashMap<String, Object> options) throws MissingApplicationIdException {
        // Called for its side effect: it throws MissingApplicationIdException before any option is
        // applied if no application id was ever loaded.
        AppConfig.getInstance();
        boolean wasActivated = AppConfig.locationActivated;
        applyOptions(options);
        // Location is switched only on a real change while running. Before start, the new flag is
        // simply picked up later by start.
        if (started && AppConfig.locationActivated != wasActivated) {
            if (AppConfig.locationActivated) {
                startLocation();
            } else {
                stopLocation();
            }
        }
        registerAgain();
    }

    private static void applyOptions(HashMap<String, Object> options) {
        OptionsReader reader = new OptionsReader(options);
        // Each option falls back to the setting's current value, so an option the reader does not
        // return leaves that setting as it was.
        Logger2.muteLogging = (Boolean) reader.getOption(ROXConsts.ENGINE_OPTIONS_MUTE_LOGGING, Logger2.muteLogging);
        // This key means "deactivated", so its fallback and its result are both inverted. For
        // example, with location activated and no key, the fallback is false and the result is
        // !false, which is true and unchanged; a key of true gives false.
        AppConfig.locationActivated = !(Boolean) reader.getOption(ROXConsts.ENGINE_OPTIONS_START_LOCATION_DEACTIVATED, !AppConfig.locationActivated);
        AppConfig.targetingLimited = (Boolean) reader.getOption(ROXConsts.ENGINE_OPTIONS_START_LIMIT_AD_TARGETING, AppConfig.targetingLimited);
        AppConfig.bluetoothOffAlertMuted = (Boolean) reader.getOption(ROXConsts.ENGINE_OPTIONS_MUTE_BLUETOOTH_OFF_ALERT, AppConfig.bluetoothOffAlertMuted);
    }

    private static void registerAgain() {
        if (started) {
            // The app-private file named after the lock is deleted while the lock is held, then
            // the registration is loaded through the manager again.
            NamedLock store = new NamedLock("registration");
            store.lock();
            try {
                context.deleteFile(store.name);
            } finally {
                store.unlock();
            }
            RegistrationManager.getInstance().loadCachedRegistration();
        }
    }

    /**
     * Stops location and beacon detection and forgets the running state; the next start begins
     * afresh (from the caches).
     */
    public static void shutdown() {
        // Location and scanning are stopped only if they could have been started. The singletons
        // below are dropped in every case.
        if (started) {
            LocationManager.getInstance().stopUpdatingLocation();
            BleHelper.getInstance().stopScanning();
            GeofenceMonitor.reset();
        }
        started = false;
        // A fresh location manager posts its first fix with the FOREGROUND reason again.
        LocationManager.resetInstance();
        RegistrationManager.resetInstance();
        NearbyManager.instance = null;
    }
}
