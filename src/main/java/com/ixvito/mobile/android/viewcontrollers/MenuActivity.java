/*
 * Provides an activity with protected helpers that open feature screens as dialog fragments, plus
 * two ways back to LocusActivity. Each helper builds its dialog with newInstance(targetId), shows
 * it through the support fragment manager under a fixed tag and returns the instance it showed.
 * Going back to LocusActivity always uses FLAG_ACTIVITY_CLEAR_TOP, either from any Context through
 * the static startDashboard or from this activity itself through pushHomeScreen. currentMenuId
 * starts at -1 and changes only through setCurrentMenuItem.
 */
package com.ixvito.mobile.android.viewcontrollers;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.support.v4.app.FragmentActivity;
import android.view.KeyEvent;
import android.view.MenuInflater;

import com.ixvito.mobile.android.fragments.FAQ.FAQDialogFragment;
import com.ixvito.mobile.android.fragments.account.AccountDialogFragment;
import com.ixvito.mobile.android.fragments.ecoupons.EcouponDialogFragment;
import com.ixvito.mobile.android.fragments.prescriptions.PharmacyDialogFragment;
import com.ixvito.mobile.android.fragments.rewards.RewardsDialogFragment;
import com.ixvito.mobile.android.fragments.sendMessage.SendMessageDialogFragment;
import com.ixvito.mobile.android.fragments.shoppinglist.ShoppingListDialogFragment;
import com.ixvito.mobile.android.fragments.weeklyad.WeeklyadDialogFragment;
import com.ixvito.mobile.android.navigation.LocusActivity;

public class MenuActivity extends FragmentActivity {
    public static final String TAG = "SV_MenuActivity";
    /**
     * Consumes only the first press of the search key (repeat count 0) by returning true, so a
     * dialog using this listener does not pass that press on to its default handling. Repeats from
     * a held key and every other key return false and are handled normally.
     */
    protected DialogInterface.OnKeyListener keyListener = new DialogInterface.OnKeyListener(){
        @Override
        public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
            if( keyCode == KeyEvent.KEYCODE_SEARCH && event.getRepeatCount() == 0 ){
                return true;
            }
                return false;
        }
    };

    ProgressDialog dialog;
    int currentMenuId = -1;
    boolean addMenuId = false;
    int removeMenuId = -2;
    MenuInflater inflater;
    Intent storeDetailsIntent;
    int preferredSavingsMenuPosition;
    private String storeLocatorUrl;
    /**
     * The null check covers the case where no progress dialog was ever assigned, so dismiss is
     * called only on an existing instance.
     */
    private void callCloseDialog(){
        if(dialog != null)
            dialog.dismiss();
    }


    /**
     * The tag passed to show lets the support fragment manager find this dialog again with
     * findFragmentByTag. Returning the instance lets the caller keep working with the same dialog
     * it just showed.
     */
    protected WeeklyadDialogFragment weeklyAdShowDialogFragment(int targetId) {
        WeeklyadDialogFragment weeklyadDialog = WeeklyadDialogFragment.newInstance(targetId);
        weeklyadDialog.show(getSupportFragmentManager(), "weeklyad");
        return weeklyadDialog;
    }


    protected AccountDialogFragment accountShowDialogFragment(int targetId) {
        AccountDialogFragment accountDialog = AccountDialogFragment.newInstance(targetId);
        accountDialog.show(getSupportFragmentManager(), "account");
        return accountDialog;
    }

    protected EcouponDialogFragment eCouponShowDialogFragment(int targetId) {
        EcouponDialogFragment eCouponDialog = EcouponDialogFragment.newInstance(targetId);
        eCouponDialog.show(getSupportFragmentManager(), "eCoupon");
        return eCouponDialog;
    }

    protected ShoppingListDialogFragment shoppingListShowDialogFragment(int targetId) {
        ShoppingListDialogFragment shoppingListDialog = ShoppingListDialogFragment.newInstance(targetId);
        shoppingListDialog.show(getSupportFragmentManager(), "shoppinglist");
        return shoppingListDialog;
    }

    protected PharmacyDialogFragment pharmacyShowDialogFragment(int targetId) {
        PharmacyDialogFragment pharmacyDialog = PharmacyDialogFragment.newInstance(targetId);
        pharmacyDialog.show(getSupportFragmentManager(), "pharmacy");
        return pharmacyDialog;
    }

    protected FAQDialogFragment fAQShowDialogFragment(int targetId) {
        FAQDialogFragment FAQDialog = FAQDialogFragment.newInstance(targetId);
        FAQDialog.show(getSupportFragmentManager(), "FAQ");
        return FAQDialog;
    }

    protected RewardsDialogFragment rewardsShowDialogFragment(int targetId) {
        RewardsDialogFragment rewardsDialog = RewardsDialogFragment.newInstance(targetId);
        rewardsDialog.show(getSupportFragmentManager(), "rewards");
        return rewardsDialog;
    }

    /**
     * This dialog is shown under the tag SendAMessage, so code that looks it up by tag must use
     * that exact spelling.
     */
    protected SendMessageDialogFragment sendMessageDialogFragment(int targetId){
        SendMessageDialogFragment sendMessageDialog = SendMessageDialogFragment.newInstance(targetId);
        sendMessageDialog.show(getSupportFragmentManager(),"SendAMessage");
        return sendMessageDialog;
    }

    protected void setCurrentMenuItem(int id) {
        this.currentMenuId = id;
    }

    /**
     * This method is static, so it can be called from any Context. With FLAG_ACTIVITY_CLEAR_TOP,
     * if LocusActivity is already in the task, the activities above it are closed rather than
     * another copy being stacked on top.
     */
    public static void startDashboard(Context context) {
        Intent intent = new Intent(context, LocusActivity.class);
        intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        context.startActivity(intent);
    }
    /**
     * Does the same navigation as startDashboard, but starts it from this activity and targets
     * LocusActivity with setClass.
     */
    private void pushHomeScreen() {
    Intent intent = new Intent();
        intent.setClass(this, LocusActivity.class);
        intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        startActivity(intent);
    }
}
