package com.elnotec.sdk;

import android.app.Application;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.os.IBinder;
import android.os.Looper;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.app.FragmentActivity;

import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.GoogleApiAvailability;
import com.elnotec.sdk.actions.SignalActionInfo;
import com.elnotec.sdk.config.AppConfig;
import com.elnotec.sdk.external.ROXConsts;
import com.elnotec.sdk.location.LocationManager;
import com.elnotec.sdk.messages.ROXEventInfo;
import com.elnotec.sdk.messages.ELNOTECAction;
import com.elnotec.sdk.messages.ELNOTECSignal;
import com.elnotec.sdk.nearby.RegistrationManager;
import com.elnotec.sdk.reporting.ActionReporter;
import com.elnotec.system.ble.BleHelper;
import com.elnotec.system.classes.OptionsReader;
import com.elnotec.system.classes.ELNOTECStatusCallback;
import com.elnotec.system.exceptions.GooglePlayServicesMissingException;
import com.elnotec.system.exceptions.IncorrectContextException;
import com.elnotec.system.exceptions.MissingApplicationIdException;
import com.elnotec.system.exceptions.ELNOTECEngineNotRunningException;
import com.elnotec.system.logging.Logger2;

import java.util.HashMap;

/**
 * The ELNOTECEngine is the entry point to the SDK.
 * It can be started and stopped and is used to determine whether the engine is running.
 */
public class ELNOTECEngine {

	// PRIVATE DATA (APP)
	/**
	 * the listener for engine starting and stopping
	 */
	private static ELNOTECEngineListener engineListener;
	/**
	 * Kept from startEngineWithOptions. stop() unbinds through it, so stop() needs a prior start.
	 */
	private static Context appContext;
	/**
	 * the activity to track for notifications
	 */
	@Nullable
	private static FragmentActivity notificationActivity;
	/**
	 * The instance of the service
	 */
	@Nullable
	private static ELNOTECService elnotecService;
	/**
	 * Held here so a handler set before the service connects can be handed over in
	 * onServiceConnected.
	 */
	private static BeaconScanHandler beaconScanHandler;

	private static GoogleApiAvailability playServicesAvailability = GoogleApiAvailability.getInstance();

	// PRIVATE DATA (SYSTEM)
	/**
	 * The connection with the service
	 */
	@NonNull
	private static ServiceConnection serviceConnection = new ServiceConnection() {

		@Override
		public final void onServiceConnected(final ComponentName name, @NonNull final IBinder service) {
			// Only the in-process LocalBinder is accepted. Any other binder leaves the engine
			// reported as not running.
			if (service instanceof ELNOTECService.LocalBinder) {
				// Set before the listener fires, so code reacting to onELNOTECEngineStarted
				// already sees a running engine.
				elnotecService = ((ELNOTECService.LocalBinder)service).getService();
				ELNOTECService.serviceInstance = elnotecService;
				if (elnotecService != null) {
					elnotecService.setBeaconScanHandler(beaconScanHandler);
				}
				Logger2.verbose("ELNOTEC Service Connected");
				Logger2.verbose("ELNOTEC Service Connection, calling ELNOTECEngineListener.onELNOTECEngineStarted()");
				if (engineListener != null) {
					engineListener.onELNOTECEngineStarted();
				}

				// An activity registered while the engine was not running is applied now. The
				// pending reference is then cleared.
				if (notificationActivity != null) {
					ELNOTECService.setNotificationActivity(notificationActivity);
					notificationActivity = null;
				}
			}
		}

		@Override
		public final void onServiceDisconnected(final ComponentName name) {
			if (elnotecService != null) {
				elnotecService.setBeaconScanHandler(null);
			}
			// After this the engine reports not running, and calls guarded by requireEngineRunning
			// throw.
			elnotecService = null;
			Logger2.verbose("ELNOTEC Service Disconnected");
			if (engineListener != null) {
				engineListener.onELNOTECEngineStopped();
			}
		}
	};

	// PUBLIC METHODS (APP)
	/**
	 * Starts the ELNOTEC engine.
	 * @param context the context that the service will run from
	 * @param appId the application id
	 * @param options some engine options
	 * @param listener an optional listener for start and stop callbacks for the engine
	 */
	public static void startEngineWithOptions(final Context context,
											  final String appId,
											  final HashMap<String, Object> options,
											  final ELNOTECEngineListener listener)
			throws MissingApplicationIdException, IncorrectContextException, GooglePlayServicesMissingException {
		// Read first so the logging below follows the mute setting. The option value must be a
		// Boolean; the default is false.
		Logger2.muteLogging = (Boolean) new OptionsReader(options).getOption(ROXConsts.ENGINE_OPTIONS_MUTE_LOGGING, false);

		// The context is kept statically and used later to unbind. Only an Application context is
		// accepted.
		if (!(context instanceof Application)) {
			throw new IncorrectContextException();
		}

		Logger2.debug("ELNOTECEngine start called, if you're seeing this, we're in debug mode");

		// Throws before the listener is stored or the service is started.
		servicesAvailable(context);

		engineListener = listener;

		Intent i = new Intent(context, ELNOTECService.class);
		i.putExtra("options_extra", options);
		i.putExtra("application_id_extra", appId);
		// The service is both started and bound. Started, it keeps running after unbinding until
		// stopSelf, which is why stop() does both.
		context.startService(i);

		appContext = context;

		// Binding is asynchronous. The engine counts as running only once onServiceConnected has
		// run, so calls made right after start find no service.
		boolean serviceBound = context.bindService(i, serviceConnection, Context.BIND_AUTO_CREATE);

		Logger2.debug("SERVICE DID BIND: " + serviceBound);

	}

	public static String getSDKVersion(){
		return "2.0.45";
	}

	/**
	 * Whether the ElnoTec Engine is running or not
	 * @return true if the service instance is set
	 */
	public static boolean isELNOTECEngineRunning() {
		// Running means bound, not merely started.
		boolean engineRunning = elnotecService != null;
		Logger2.verbose("ELNOTEC running: "+engineRunning);
		return engineRunning;
	}

	/**
	 * Commences location precision and signal detection
	 * @see ELNOTECEngine#deactivateLocation()
	 * @see ELNOTECEngine#isLocationActivated()
	 */
	public static void activateLocation() {
		if (elnotecService != null) {
			ELNOTECService service = elnotecService;
			Logger2.verbose("Location activate called");
			AppConfig.locationActivated = true;
			LocationManager.getInstance().startUpdatingLocation();
			// BLE scanning starts only where BLE is available. A failure there is logged, and
			// location updates keep running.
			if (BleHelper.isBleAvailable(service)) {
				try {
					BleHelper.getInstance().startScanning();
				} catch (Exception e) {
					Logger2.error("activateLocation", e);
				}
			}
		} else {
			Logger2.verbose("Activate location called, but ELNOTEC Service does not exist");
		}
	}

	/**
	 * Stops location updates and signal detection.
	 */
	public static void deactivateLocation() {
		if (elnotecService != null) {
			ELNOTECService.stopLocation();
		} else {
			Logger2.verbose("Activate location called, but ELNOTEC Service does not exist");
		}
	}

	/**
	 * Whether or not location is currently activated.
	 * @return true if location has been activated.
	 */
	public static boolean isLocationActivated() {
		boolean isLocationActivated = AppConfig.locationActivated;
		Logger2.verbose("Location is activated: " + isLocationActivated);
		return isLocationActivated;
	}

	/**
	 * Associate a unique identifier with the user.  removeAlias() should be called when this identifier no longer identifies the user.
	 * @param alias the preferred unique identifier for this user.
	 * @throws ELNOTECEngineNotRunningException
	 */
	public static void setAlias(String alias, ELNOTECStatusCallback callback) throws ELNOTECEngineNotRunningException {
		requireEngineRunning();
		String oldAlias = RegistrationManager.getInstance().getAlias();
		// The alias is sent only when a stored alias exists and differs ignoring case. With no
		// stored alias, nothing is sent.
		if (oldAlias != null && !oldAlias.equalsIgnoreCase(alias)) {
			ELNOTECService.setAlias(alias, callback);
		}
	}

	/**
	 * Remove a previously associated unique identifier with the user.
	 * @throws ELNOTECEngineNotRunningException
	 */
	public static void removeAlias(ELNOTECStatusCallback callback) throws ELNOTECEngineNotRunningException {
		requireEngineRunning();
		ELNOTECService.removeAlias(callback);
	}

	/**
	 * Registers the Activity with the Engine for notification purposes (to allow the engine to tell the OS which Activity to navigate to when a notification is clicked on).
	 * @param activity the activity to navigate to.
	 */
	public static void registerNotificationActivity(FragmentActivity activity) {
		// If the engine is not running, the activity is parked and handed to the service on
		// connect.
		try {
			requireEngineRunning();
			ELNOTECService.setNotificationActivity(activity);
		} catch (ELNOTECEngineNotRunningException e) {
			notificationActivity = activity;
		}

	}

	/**
	 * Removes reference to notification activity.
	 */
	public static void unregisterNotificationActivity() {
		try {
			requireEngineRunning();
			ELNOTECService.setNotificationActivity(null);
		} catch (ELNOTECEngineNotRunningException e) {
			// Clears the parked activity, so none is applied on a later connect.
			notificationActivity = null;
		}
	}

	/**
	 * Get the alias that is currently associated with the user.
	 * @return String value of the alias already associated with the user, or null if it hasn't been set yet.
	 * @throws ELNOTECEngineNotRunningException
	 */
	public static String getAlias() throws ELNOTECEngineNotRunningException {
		requireEngineRunning();
		return (elnotecService != null) ? ELNOTECService.getAlias() : null;
	}

	/**
	 * Add some metadata to the ELNOTECVisit object
	 * @param key The key of the metadata item to be added
	 * @param value The value of the metadata item to be added
	 * @throws ELNOTECEngineNotRunningException
	 */
	public static void addVisitMetadata(String key, Object value) throws ELNOTECEngineNotRunningException {
		// Does nothing when the engine is not running; no exception is thrown here.
		if (elnotecService != null) {
			ELNOTECService.addVisitMetadata(key, value);
		}
	}

	/**
	 * Add mulitple metadata items to the ELNOTECVisit object.
	 * @param metadataToAdd  The HashMap of metadata items to be added to the ELNOTECVisit object
	 * @throws ELNOTECEngineNotRunningException
	 */
	public static void addVisitMetadataHashmap(HashMap<String, Object> metadataToAdd) throws ELNOTECEngineNotRunningException {
		if (elnotecService != null) {
			ELNOTECService.addVisitMetadataHashmap(metadataToAdd);
		}
	}

	/**
	 * Adds a metadata item to the user's registration.
	 * @param key The key of the metadata item to be added
	 * @param value The value of the metadata item to be added
	 * @throws ELNOTECEngineNotRunningException
	 */
	public static void addRegistrationMetadata(String key, Object value) throws ELNOTECEngineNotRunningException {
		if (elnotecService != null) {
			ELNOTECService.addRegistrationMetadata(key, value);
		}
	}

	/**
	 * Updates the options of the running engine.
	 * @param engineOptions pairs of options
	 */
	public static void updateEngineOptions(HashMap<String, Object> engineOptions) {
		if (elnotecService != null) {
			try {
				ELNOTECService.updateEngineOptions(engineOptions);
			} catch (MissingApplicationIdException e) {
				Logger2.error("You've tried to update engine options but the ELNOTECEngine is not running, please use startEngine", e);
			}
		}
	}

	/**
	 * Reports only when the event has an action, and returns whether it did. An event with an
	 * action must also carry a signal.
	 */
	public static boolean registerActionResultWithEventInfo(String actionResultString, ROXEventInfo eventInfo){
		boolean sentReport = false;
		final ELNOTECAction action = eventInfo.getELNOTECAction();
		if (action != null) {
			ELNOTECSignal signal = eventInfo.getELNOTECSignal();
			SignalActionInfo signalActionInfo = new SignalActionInfo(signal.getId(), signal.getTypeDescription());
			String actionId = action.getId();
			String actionCorrelationId = action.getCorrelationId();
			ActionReporter.getInstance().getReporter().report(actionResultString, actionId, actionCorrelationId, signalActionInfo, true);
			sentReport = true;
		}
		return sentReport;
	}

	// PUBLIC METHODS (SYSTEM)
	public static void stop() {
		Logger2.debug("FULL STOP OF ELNOTEC");

		// Released first so no scan callbacks arrive during shutdown.
		if (beaconScanHandler != null) {
			beaconScanHandler.release();
			beaconScanHandler = null;
		}

		// Service-side shutdown runs before unbinding and stopSelf. Both unbind and stopSelf are
		// needed to end a service that was started and bound.
		ELNOTECService.shutdown();
		try {
			appContext.unbindService(serviceConnection);
		} catch (IllegalArgumentException e) {
			Logger2.verbose("ELNOTEC Service was not bound");
		}

		if (elnotecService != null) {
			elnotecService.setBeaconScanHandler(null);
			elnotecService.stopSelf();
		}
		elnotecService = null;
		// Called directly because Android does not call onServiceDisconnected when the client
		// unbinds itself.
		if (engineListener != null) {
			engineListener.onELNOTECEngineStopped();
		}

	}

	// PRIVATE METHODS
	private static void requireEngineRunning() throws ELNOTECEngineNotRunningException {
		if (elnotecService == null) {
			throw new ELNOTECEngineNotRunningException();
		}
	}

	//Enables/disables the listening for iBeacon
	public static void setIBeaconScanListener(@Nullable IBeaconScanListener beaconScanListener) {
		if (beaconScanListener != null) {
			// Replacing a listener releases the previous handler. The new handler uses the calling
			// thread's Looper.
			if (beaconScanHandler != null) {
				beaconScanHandler.release();
			}
			beaconScanHandler = new BeaconScanHandler(beaconScanListener, Looper.myLooper());
		} else {
			beaconScanHandler = null;
		}

		// If not yet connected, the handler is passed on in onServiceConnected.
		if (elnotecService != null) {
			elnotecService.setBeaconScanHandler(beaconScanHandler);
		}

	}

	public static void servicesAvailable(Context context) throws GooglePlayServicesMissingException {
		int resultCode = playServicesAvailability.isGooglePlayServicesAvailable(context);
		// Any result other than SUCCESS counts as missing, including states that an update could
		// resolve.
		if (resultCode != ConnectionResult.SUCCESS) {
			Logger2.warn("Error connecting to google play services:" + resultCode);
			throw new GooglePlayServicesMissingException();
		}

	}
}
