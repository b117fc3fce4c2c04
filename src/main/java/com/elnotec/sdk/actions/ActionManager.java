/*
 * Holds the actions from the latest nearby response and fires those tied to a signal when that
 * signal is reached. Each fired action is first broadcast, limited to the app's own package, with
 * a ROXEventInfo extra. A webhook action with a URL is then posted with up to 3 as the retry
 * argument; any other action with a message becomes a local notification, if notifications are
 * enabled. updateActions and the matching in signalReached share the list under the manager's
 * monitor, while firing happens outside it.
 */
package com.elnotec.sdk.actions;

import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.support.v4.app.NotificationCompat;

import com.elnotec.sdk.ELNOTECService;
import com.elnotec.sdk.config.AppConfig;
import com.elnotec.sdk.messages.ELNOTECAction;
import com.elnotec.sdk.messages.ELNOTECSignal;
import com.elnotec.sdk.messages.ROXEventInfo;
import com.elnotec.sdk.nearby.ApiClient;
import com.elnotec.system.logging.Logger2;
import com.loopj.android.http.JsonHttpResponseHandler;

import org.json.JSONArray;
import org.json.JSONObject;

import java.net.URL;
import java.util.ArrayList;

import cz.msebera.android.httpclient.Header;

/**
 * The actions of the latest nearby response. When a signal is reached its actions fire: each is
 * broadcast to the app (com.elnotec.sdk.elnotec_event), then shown as a notification or posted
 * to its webhook.
 */
public class ActionManager {

    /**
     * On API 26 and later, notifications are posted on a channel with this id.
     */
    static final String CHANNEL_ID = "elnotec";

    private static ActionManager instance;

    public static ActionManager getInstance() {
        if (instance == null) {
            instance = new ActionManager();
        }
        return instance;
    }

    private final ArrayList<ELNOTECAction> actions = new ArrayList<>();

    /**
     * Replaces the whole list each time: actions missing from the new response are forgotten, and
     * entries in the array that are not objects are skipped.
     */
    public synchronized void updateActions(JSONArray actionsJson) {
        actions.clear();
        for (int i = 0; i < actionsJson.length(); i++) {
            JSONObject action = actionsJson.optJSONObject(i);
            if (action != null) {
                actions.add(new ELNOTECAction(action));
            }
        }
    }

    public void signalReached(ELNOTECSignal signal) {
        ArrayList<ELNOTECAction> toFire = new ArrayList<>();
        // Matching actions are copied under the lock and fired after it is released, so broadcasts
        // and network calls never hold the monitor and a concurrent updateActions cannot disturb
        // the loop.
        synchronized (this) {
            for (ELNOTECAction action : actions) {
                // A signal without an id matches no action.
                if (signal.getId() != null && signal.getId().equals(action.signalId)) {
                    toFire.add(action);
                }
            }
        }
        for (ELNOTECAction action : toFire) {
            fire(action, signal);
        }
    }

    private void fire(ELNOTECAction action, ELNOTECSignal signal) {
        Context context = ELNOTECService.context;
        Intent event = new Intent(ELNOTECService.ELNOTEC_EVENT);
        // The package is set so that only the host app receives the broadcast.
        event.setPackage(context.getPackageName());
        event.putExtra(ROXEventInfo.EXTRA_EVENT_INFO, new ROXEventInfo(action, signal));
        context.sendBroadcast(event);

        // Webhook actions never produce a notification, even when they carry a message.
        if ("webhook".equals(action.type) && action.url != null) {
            try {
                JSONObject payload = new JSONObject();
                payload.put("action_id", action.getId());
                payload.put("correlation_id", action.getCorrelationId());
                payload.put("signal_id", signal.getId());
                payload.put("signal_type", signal.getTypeDescription());
                ApiClient.newInstance().postWebhook(new URL(action.url), payload, 3, new JsonHttpResponseHandler() {
                    @Override
                    public void onSuccess(int statusCode, Header[] headers, JSONObject response) {
                        // Delivery results are only logged and never reach the app.
                        Logger2.debug("Webhook delivered: " + response);
                    }

                    @Override
                    public void onFailure(int statusCode, Header[] headers, Throwable throwable, JSONObject errorResponse) {
                        Logger2.warn("Webhook not delivered: " + statusCode);
                    }
                });
            } catch (Exception e) {
                // A malformed action URL throws here, which only skips the webhook; the broadcast
                // has already been sent.
                Logger2.error("Couldn't post webhook", e);
            }
        } else if (AppConfig.localNotificationsEnabled && action.message != null) {
            notify(context, action);
        }
    }

    private void notify(Context context, ELNOTECAction action) {
        NotificationManager manager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        if (Build.VERSION.SDK_INT >= 26) {
            // Creating a channel that already exists is harmless, so it is created before every
            // notification.
            manager.createNotificationChannel(new NotificationChannel(CHANNEL_ID, "Nearby offers", NotificationManager.IMPORTANCE_DEFAULT));
        }
        // Falls back to the app's launch intent when no notification activity was set. If there is
        // no launch intent either, the notification opens nothing.
        Intent open = ELNOTECService.notificationActivity != null
                ? new Intent(context, ELNOTECService.notificationActivity)
                : context.getPackageManager().getLaunchIntentForPackage(context.getPackageName());
        // Uses the app icon, or a system info icon when the app has none (id 0).
        int icon = context.getApplicationInfo().icon != 0 ? context.getApplicationInfo().icon : android.R.drawable.ic_dialog_info;
        NotificationCompat.Builder builder = new NotificationCompat.Builder(context, CHANNEL_ID)
                .setSmallIcon(icon)
                .setContentTitle(action.title)
                .setContentText(action.message)
                .setAutoCancel(true);
        if (open != null) {
            open.putExtra(ROXEventInfo.EXTRA_EVENT_INFO, new ROXEventInfo(action, null));
            // The action's hash code is both the request code and the notification id. A second
            // firing of the same action therefore replaces its notification, and
            // FLAG_UPDATE_CURRENT refreshes the extras of the pending intent.
            builder.setContentIntent(PendingIntent.getActivity(context, action.hashCode(), open, PendingIntent.FLAG_UPDATE_CURRENT));
        }
        manager.notify(action.hashCode(), builder.build());
    }
}
