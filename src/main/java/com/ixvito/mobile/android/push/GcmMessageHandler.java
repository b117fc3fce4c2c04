/*
 * Turns an incoming push intent into a system notification and handles that notification's "add
 * coupon to card" action. onHandleIntent copies couponId, title and message from the extras into
 * fields and then calls showNotification, which reads those fields, so they must be set first.
 * Tapping the notification opens SplashScreenActivity with the push extras. When a coupon id is
 * present, an action button starts NotificationActivity. That activity cancels the notification,
 * then adds the coupon to the card, asks for a card preference, or sends the user to sign in, and
 * finishes right away.
 */
package com.ixvito.mobile.android.push;

import android.app.Activity;
import android.app.IntentService;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.NotificationCompat;
import android.util.Log;

import com.flurry.android.FlurryAgent;
import com.google.android.gms.gcm.GoogleCloudMessaging;
import com.ixvito.mobile.android.R;
import com.ixvito.mobile.android.IxvitoConstants;
import com.ixvito.mobile.android.db.LocalDb;
import com.ixvito.mobile.android.di.DaggerGenericComponent;
import com.ixvito.mobile.android.feature.coupons.model.CouponsModel;
import com.ixvito.mobile.android.feature.coupons.service.Coupon;
import com.ixvito.mobile.android.signup.SignUpCardPrefActivity;
import com.ixvito.mobile.android.signup_signin.SignInActivity;
import com.ixvito.mobile.android.utils.Utils;
import com.ixvito.mobile.android.viewcontrollers.SplashScreenActivity;

import java.util.Random;

import javax.inject.Inject;

import rx.Observer;
import rx.android.schedulers.AndroidSchedulers;
import rx.schedulers.Schedulers;

public class GcmMessageHandler extends IntentService {
    /**
     * Public key names; showNotification and NotificationActivity write and read the same keys as
     * string literals.
     */
    public static final String NOTIFICATION_ID = "notificationId";
    public static final String TITLE = "title";
    public static final String MESSAGE = "message";
    /**
     * Per-intent state shared between onHandleIntent and showNotification; IntentService runs one
     * intent at a time on its worker thread, so each notification sees only its own push's values.
     */
    String mMessage;
    String mCouponId;
    String mTitle;
    int mNotifId;
    Bundle mBundle;

    @Override
    public void onCreate() {
        super.onCreate();
    }

    public GcmMessageHandler() {
        // The name given to IntentService names its background worker thread.
        super("GcmMessageHandler");
    }

    @Override
    protected void onHandleIntent(Intent intent) {
        Bundle extras = intent.getExtras();
        mBundle = extras;
        GoogleCloudMessaging gcm = GoogleCloudMessaging
                .getInstance(this);
        gcm.getMessageType(intent);

        // couponId may be absent (null); showNotification uses that to choose between the plain
        // notification and the one with the coupon action.
        mCouponId = extras.getString("couponId");
        mTitle = extras.getString("title");
        mMessage = extras.getString("message");
        showNotification();
        // Tells the delivering receiver that this intent's work is done; it comes after
        // showNotification so it follows the post.
        GcmBroadcastReceiver.completeWakefulIntent(intent);
    }

    public void showNotification() {
        Intent intent = new Intent(this, SplashScreenActivity.class);
        intent.putExtra("couponId", mCouponId);
        intent.putExtra("title", mTitle);
        intent.putExtra("message", mMessage);

        intent.putExtras(mBundle);
        // The current time, cast to int, is used as the request code so that successive pushes get
        // distinct PendingIntents; FLAG_ONE_SHOT lets each be sent only once.
        PendingIntent pintent = PendingIntent.getActivity(this, (int) System.currentTimeMillis(), intent, PendingIntent.FLAG_ONE_SHOT);
        // A random id makes each push a separate notification rather than replacing the previous
        // one; the same id is handed to NotificationActivity so it can cancel exactly this
        // notification.
        mNotifId = new Random().nextInt();
        Intent intent2 = new Intent(this, NotificationActivity.class);
        intent2.putExtra("couponId", mCouponId);
        intent2.putExtra("notificationId", mNotifId);

        intent.putExtras(mBundle);

        PendingIntent pintent2 = PendingIntent.getActivity(this, (int) System.currentTimeMillis(), intent2, PendingIntent.FLAG_ONE_SHOT);
        // Only a push carrying a coupon id gets the add-to-card action button wired to pintent2.
        if (mCouponId != null) {
            Notification mNotification = new NotificationCompat.Builder(getApplicationContext())
                    .setSmallIcon(R.drawable.notification_icon)
                    .setContentTitle(mTitle)
                    .setContentText(mMessage)
                    .setDefaults(Notification.DEFAULT_SOUND | Notification.DEFAULT_LIGHTS | Notification.DEFAULT_VIBRATE)
                    .setAutoCancel(true)
                    .setContentIntent(pintent)
                    .addAction(R.drawable.icn_add_coupon, getString(R.string.push_add_couopn_to_card), pintent2)
                    .build();
            NotificationManager notificationManager = (NotificationManager) getApplicationContext().getSystemService(Context.NOTIFICATION_SERVICE);
            notificationManager.notify(mNotifId, mNotification);
            // The posted notification's id is also saved in LocalDb.
            LocalDb.setUniNotificationId(mNotifId);
            mNotification.flags |= Notification.FLAG_AUTO_CANCEL;
        } else {
            Notification mNotification = new NotificationCompat.Builder(getApplicationContext())
                    .setSmallIcon(R.drawable.notification_icon)
                    .setContentTitle(mTitle)
                    .setContentText(mMessage)
                    .setDefaults(Notification.DEFAULT_SOUND | Notification.DEFAULT_LIGHTS | Notification.DEFAULT_VIBRATE)
                    .setAutoCancel(true)
                    .setContentIntent(pintent)
                    .build();
            NotificationManager notificationManager = (NotificationManager) getApplicationContext().getSystemService(Context.NOTIFICATION_SERVICE);
            notificationManager.notify(mNotifId, mNotification);
            LocalDb.setUniNotificationId(mNotifId);
        }
    }


    /**
     * Handles the "add coupon to card" notification action.
     */
    public static class NotificationActivity extends Activity {
        /**
         * Filled by GcmMessageHandler_NotificationActivity_MembersInjector during the component
         * inject call in onCreate.
         */
        @Inject
        CouponsModel mCouponsModel;
        String couponId;
        int notificationId;
        private String TAG = SignInActivity.class.getSimpleName();

        @Override
        protected void onCreate(Bundle savedInstanceState) {
            super.onCreate(savedInstanceState);
            // Injection has to happen before loadcouponToCard, which calls mCouponsModel.
            DaggerGenericComponent.builder()
                    .appComponent(((LocalDb) getApplication()).getAppComponent())
                    .build()
                    .inject(this);
            //Setting Flurry User ID
            String userId;
            // Flurry is keyed to the card number when one is set, otherwise to the card id.
            if (LocalDb.cardNumber != null) {
                userId = LocalDb.cardNumber;
                FlurryAgent.setUserId(userId);
            } else {
                userId = LocalDb.cardId;
                FlurryAgent.setUserId(userId);
            }
            FlurryAgent.setLogEnabled(false);
            FlurryAgent.init(this, IxvitoConstants.getFlurryKey(this));
            // If the extras have no couponId, couponId stays null and notificationId stays 0.
            if (getIntent().getExtras().containsKey("couponId")) {
                couponId = getIntent().getStringExtra("couponId");
                notificationId = getIntent().getIntExtra("notificationId", 0);
            }
            NotificationManager manager = (NotificationManager) this.getSystemService(Context.NOTIFICATION_SERVICE);
            // Tapping a notification action does not dismiss the notification by itself, so it is
            // cancelled here by the id passed from showNotification.
            manager.cancel(notificationId);


            // Logged-in users get the coupon added, or get the card preference screen first on
            // carded banners; everyone else goes to sign-in with the coupon id as COUPON_ID.
            if (LocalDb.isLoggedIn()) {
                if (LocalDb.isBannerSupportLoyaltyCard()) {
                    executeCardedFlow();
                } else {
                    executeCardlessFlow();
                }
            } else {
                Intent signinIntent = new Intent(this, SignInActivity.class);
                signinIntent.putExtra("COUPON_ID", couponId);
                startActivity(signinIntent);
            }
            // Runs on every branch, so the activity shows no screen of its own; any coupon request
            // started above keeps running on its own thread.
            finish();


        }

        private void executeCardlessFlow() {
            loadcouponToCard();
        }

        private void executeCardedFlow() {
            // The preference is compared case-insensitively against YES, GETONE and NO; any other
            // value sends the user to SignUpCardPrefActivity instead of loading the coupon.
            if (LocalDb.getLoyaltyCardPreference().equalsIgnoreCase("YES") || LocalDb.getLoyaltyCardPreference().equalsIgnoreCase("GETONE") || LocalDb.getLoyaltyCardPreference().equalsIgnoreCase("NO")) {
                FlurryAgent.onEvent("Circular: Load Print Coupon to Card");
                loadcouponToCard();
            } else {
                Intent i = new Intent(this, SignUpCardPrefActivity.class);
                i.putExtra("navigatedFrom", "Coupons");
                i.putExtra("fromBargainModule", true);
                startActivity(i);
            }
        }


        private void loadcouponToCard() {
            Utils.addLogToFlurry("Gcm handler", "loadcouponToCard", "addCouponToDigitalId", LocalDb.getStoreId());
            // A store id of -1 means no store is set, and then no request is made.
            if (LocalDb.getStoreId() != -1) {
                Coupon coupon = new Coupon();
                coupon.couponId = couponId;
                // The request runs on a new thread and its results come back on the main thread,
                // where each outcome is only logged.
                mCouponsModel.addCouponToCard(coupon, "Push notification")
                        .subscribeOn(Schedulers.newThread())
                        .observeOn(AndroidSchedulers.mainThread())
                        .subscribe(new Observer<Boolean>() {
                            @Override
                            public void onCompleted() {
                                Log.d(TAG, "onCompleted");
                            }

                            @Override
                            public void onError(Throwable e) {
                                Log.d(TAG, "onError");
                            }

                            @Override
                            public void onNext(Boolean aBoolean) {
                                Log.d(TAG, "onNext");
                            }
                        });
            }
        }
    }
}
