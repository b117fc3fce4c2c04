/*
 * Shows the signed-in user's account screen: an editable name and email, a password field, and
 * links to the rewards card, contact info, communication preferences, password change and
 * sign-out. Values are read from LocalDb when the view is built and again on every resume, and the
 * text at that moment is kept as the last saved name and email so Cancel can restore it. Focus
 * changes drive validation: gaining focus switches the header to edit mode, and losing it
 * validates the field and sets namesAreValid or emailIsValid through the icon helpers. Save writes
 * valid values to LocalDb and uploads through ModifyAccountTask only when both flags are true.
 * Sign-out clears local tables on a background thread while the main thread resets stored values
 * and opens LocusActivity.
 */
package com.ixvito.mobile.android.fragments;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.facebook.FacebookSdk;
import com.facebook.login.LoginManager;
import com.ixvito.mobile.android.R;
import com.ixvito.mobile.android.accountnetworking.ModifyAccountTask;
import com.ixvito.mobile.android.contactInformation.MyAccountContactInformationReskin;
import com.ixvito.mobile.android.db.LocalDb;
import com.ixvito.mobile.android.db.rdb.ActiveShoppingListDatabase;
import com.ixvito.mobile.android.db.rdb.CouponDatabase;
import com.ixvito.mobile.android.db.rdb.ShoppingListDatabase;
import com.ixvito.mobile.android.db.rdb.ShoppingListHistoryDatabase;
import com.ixvito.mobile.android.landingPageNetworkTasks.NetworkUtils;
import com.ixvito.mobile.android.myaccount.ChangePasswordActivity;
import com.ixvito.mobile.android.myaccount.CommunicationPrefActivity;
import com.ixvito.mobile.android.myaccount.MyAccountViewCardActivity;
import com.ixvito.mobile.android.navigation.LocusActivity;
import com.ixvito.mobile.android.push.PushRegistration;
import com.ixvito.mobile.android.signup.SignUpAddCardLessIdActivity;
import com.ixvito.mobile.android.signup.SignUpCardPrefActivity;
import com.ixvito.mobile.android.signup.SignUpConfrimRewardsCardActivity;
import com.ixvito.mobile.android.signup_signin.ValidationHelper;
import com.ixvito.mobile.android.utils.FlurryTrackerHelper;
import com.ixvito.mobile.android.utils.TileBackground;
import com.ixvito.mobile.android.utils.Utils;
import com.ixvito.mobile.android.utils.caching.UrlCacheHelper;
import com.ixvito.mobile.android.viewcontrollers.SplashScreenActivity;

/**
 * Handles clicks and focus changes for its own views. onClick and onFocusChange dispatch on the
 * view id, so any new control registered with this listener needs its own case.
 */
public class MyAccountFragment extends NavigationItemFragment implements View.OnClickListener, View.OnFocusChangeListener {

    String TAG = "MyAccountFragment";
    private ValidationHelper validator;
    /**
     * Both validity flags start true, so an untouched form can be saved. They change as a side
     * effect of the display*Icon and error-notice helpers, and Cancel sets them back to true.
     */
    private Boolean namesAreValid = true;
    private Boolean emailIsValid = true;
    ImageView clearNameBtn, clearEmailBtn;
    private Button nameRequiredErrorNotice;
    private Button emailRequiredErrorNotice;
    private EditText userNamesEditTextView;
    private EditText emailEditTextView;
    private EditText passwordEditTextView;
    private TextView emailTextView;
    private ImageView  cancelEditBtn;

    private ImageView saveEditBtn;

    TextView cubRewardsCardBtn;
    TextView contactInfoBtn;
    TextView commPrefBtn;
    TextView signOutBtn;

    ModifyAccountTask accountTask;

    private ImageView facebookIcon;
    private RelativeLayout rewardsLayout;

    /**
     * Root of the inflated layout, kept so checkSocialLoginStatus can still find the
     * change-password button after onCreateView has returned.
     */
    private View view;
    /**
     * Snapshots of the field text at the last load or save. Cancel writes them back into the
     * fields.
     */
    String lastSavedName;
    String lastSavedEmail;


    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        view = inflater.inflate(R.layout.my_account_reskin, container, false);

        // Consumes the static deep-link flag and data. Once this screen opens, both are reset, so
        // later readers see no pending link.
        if (SplashScreenActivity.mFromDeepLink){
            SplashScreenActivity.mFromDeepLink = false;
            SplashScreenActivity.mDeepLinkData = "";
        }

        RelativeLayout thisLayout=(RelativeLayout)view.findViewById(R.id.my_account_layout);

        TileBackground.fixBackgroundRepeat(thisLayout);

        // Order matters here. setNavigationItemActionBar fills the inherited menuButton, and
        // setUiReferences fills shoppingListBtn, the edit buttons and emailTextView. Both must run
        // before checkSocialLoginStatus and setHeaderModeNormal use those views.
        setNavigationItemActionBar(view);

        setUiReferences(view);
        checkSocialLoginStatus();

        if (LocalDb.isIndependentBanner() && !LocalDb.isBannerSupportLoyaltyCard()){
            //no reward section for indies if loyalty is not supported
            rewardsLayout.setVisibility(View.GONE);
        }

        //initialize the validator helper to check user input
        validator = new ValidationHelper(getActivity());
        contactInfoBtn.setOnClickListener(this);
        signOutBtn.setOnClickListener(this);

        userNamesEditTextView.setOnFocusChangeListener(this);
        clearNameBtn.setOnClickListener(this);

        emailEditTextView.setOnFocusChangeListener(this);
        clearEmailBtn.setOnClickListener(this);
        cancelEditBtn.setOnClickListener(this);
        saveEditBtn.setOnClickListener(this);

        // Starts with the menu and shopping-list buttons showing and Cancel and Save hidden.
        // Focusing a field later switches to edit mode.
        setHeaderModeNormal();

        cubRewardsCardBtn.setOnClickListener(this);
        commPrefBtn.setOnClickListener(this);

        view.findViewById(R.id.change_password_btn).setOnClickListener(this);

        // The email field is not filled here. onResume, which runs after this in the fragment
        // lifecycle, fills it and takes both snapshots again.
        setUserNameEditTextValue();
        passwordEditTextView.setText(LocalDb.getPassword());

        lastSavedName = userNamesEditTextView.getText().toString();
        lastSavedEmail = emailEditTextView.getText().toString();

        return view;
    }

    /**
     * For Facebook users the header shows the first name instead of the user name, the Facebook
     * icon is shown, and the password field and change-password button are hidden. Nothing is set
     * for other users, so the layout's own visibility applies to them.
     */
    private void checkSocialLoginStatus() {

        if(LocalDb.isFacebookUser()) {

            emailTextView.setText("Signed in as " + LocalDb.getFirstName());
            facebookIcon.setVisibility(View.VISIBLE);
            passwordEditTextView.setVisibility(View.GONE);
            view.findViewById(R.id.change_password_btn).setVisibility(View.GONE);

        }

    }

    /**
     * Writes temp into the given field only when it is non-null and not the text "null" in any
     * letter case. A missing value therefore leaves the existing text as it was. Any EditText can
     * be passed in, whatever the parameter is called.
     */
    protected void setUserInfo(String temp, EditText emailEditTextView) {
        if(temp!=null && !temp.equalsIgnoreCase("null")) {
            emailEditTextView.setText(temp);
        }
    }

    /**
     * Re-reads the name, social status, email and password from LocalDb each time the screen
     * returns, so values changed while it was hidden show up. It then refreshes both snapshots, so
     * Cancel restores these reloaded values.
     */
    public void onResume() {
        super.onResume();
        if(SignUpConfrimRewardsCardActivity.linkingIsFinished) {
            SignUpConfrimRewardsCardActivity.linkingIsFinished = false;
        }
        setUserNameEditTextValue();
        checkSocialLoginStatus();
        setUserInfo(LocalDb.getUserName(), emailEditTextView);
        passwordEditTextView.setText(LocalDb.getPassword());

        lastSavedName = userNamesEditTextView.getText().toString();
        lastSavedEmail = emailEditTextView.getText().toString();
    }

    /**
     * Builds the display name from LocalDb. With first name "Ann" and last name "Lee" it shows
     * "Ann Lee", and a last name that is null, "null" or empty gives just "Ann". If the first name
     * is null or "null", the field keeps whatever text it already had.
     */
    private void setUserNameEditTextValue(){
        if(LocalDb.getFirstName()!=null && !LocalDb.getFirstName().equalsIgnoreCase("null")) {
            Log.i(TAG, "setUserNameEditTextValue: firstname "+LocalDb.getFirstName()+" lastName "+LocalDb.getLastName()+" email "+LocalDb.getEmailId());
            if(LocalDb.getLastName()==null || LocalDb.getLastName().equalsIgnoreCase("null") || LocalDb.getLastName().equalsIgnoreCase("")) {
                userNamesEditTextView.setText(LocalDb.getFirstName());
            }else {
                userNamesEditTextView.setText(LocalDb.getFirstName()+ " " +LocalDb.getLastName());
            }
        }

    }


    /**
     * Takes the inherited menu button and overlay from this layout and attaches the base class's
     * touch listeners to them.
     */
    public void setNavigationItemActionBar(View view){
        currentFragment = 13;
        menuButton = (Button)view.findViewById(R.id.imgBanner_list);

        overlay = view.findViewById(R.id.navigation_item_overlay);

        setMenuTouchListener();

        setOverlayTouchListener(overlay);

    }

    public void setUiReferences(View myAccountView){
        cubRewardsCardBtn = (TextView)myAccountView.findViewById(R.id.my_cub_rewards_btn);
        contactInfoBtn = (TextView)myAccountView.findViewById(R.id.my_account_contact_info_btn);
        commPrefBtn = (TextView)myAccountView.findViewById(R.id.my_account_comm_pref_btn);
        signOutBtn = (TextView)myAccountView.findViewById(R.id.my_account_signout_btn);
        rewardsLayout = (RelativeLayout)myAccountView.findViewById(R.id.rewards_section);

        userNamesEditTextView = (EditText)myAccountView.findViewById(R.id.users_names);
        emailEditTextView = (EditText)myAccountView.findViewById(R.id.user_email);
        emailTextView = (TextView)myAccountView.findViewById(R.id.user_email_text);
        // Default header text built from the stored user name. checkSocialLoginStatus may
        // overwrite it for Facebook users.
        emailTextView.setText("Signed in as "+LocalDb.getUserName());

        passwordEditTextView = (EditText) myAccountView.findViewById(R.id.users_passwords);

        clearNameBtn = (ImageView) myAccountView.findViewById(R.id.clear_firstname_btn);
        clearEmailBtn = (ImageView) myAccountView.findViewById(R.id.clear_email_btn);

        facebookIcon = (ImageView)myAccountView.findViewById(R.id.facebook_icn);

        nameRequiredErrorNotice = (Button) myAccountView.findViewById(R.id.firstname_req_notice);
        emailRequiredErrorNotice = (Button) myAccountView.findViewById(R.id.email_req_notice);

        cancelEditBtn = (ImageView) myAccountView.findViewById(R.id.cancel_edit_btn);
        saveEditBtn = (ImageView) myAccountView.findViewById(R.id.save_edit_btn);
        shoppingListBtn = (ImageView)myAccountView.findViewById(R.id.icnlistoptions);
        // Passes this screen's label to the inherited handler for the shopping-list button.
        setShoppingListBtnOnClickLstner("My Account");
    }


    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.clear_firstname_btn:
                userNamesEditTextView.setText("");
                break;
            // Leaves edit mode without saving. It clears the icons, drops focus, restores the
            // snapshot text and marks both fields valid. The flags are reset after focus is
            // cleared, so they override whatever the blur validation just set.
            case R.id.cancel_edit_btn:
                clearEmailIcons();
                clearUserNamesIcons();
                setHeaderModeNormal();
                userNamesEditTextView.clearFocus();
                emailEditTextView.clearFocus();
                userNamesEditTextView.setText(lastSavedName);
                emailEditTextView.setText(lastSavedEmail);
                namesAreValid = true;
                emailIsValid = true;
                break;
            // Clearing focus first lets the focus listener validate whichever field was being
            // edited and update its flag, which tryToSaveEmail then reads. The name is then
            // checked again with validateName, and only a result of 2 stores it locally and calls
            // saveToServer. saveToServer still uploads nothing unless the email flag is also true.
            // The email is handled before the name check, so a valid email is stored locally even
            // when the name fails.
            case R.id.save_edit_btn:
                userNamesEditTextView.clearFocus();
                emailEditTextView.clearFocus();
                tryToSaveEmail();
                int nameResponse = validator.validateName(userNamesEditTextView.getText().toString());
                // 2 means the names are valid
                if (nameResponse == 2) {
                    namesAreValid = true;
                    tryToSaveUsersNames();
                    saveToServer();
                } else {
                    Log.v(TAG, "names are not valid");
                    namesAreValid = false;
                    displayUsersnameInvalidIcon();
                    displayUsersnameBlankErrorNotice();
                }
                break;
            case R.id.clear_email_btn:
                emailEditTextView.setText("");
                break;

            case R.id.change_password_btn:
                Intent passwordActivity=new Intent(getActivity(), ChangePasswordActivity.class);
                startActivity(passwordActivity);
                getActivity().overridePendingTransition(R.anim.in_from_right, R.anim.out_to_left);
                FlurryTrackerHelper.onMyAccntTapPasswordBtn();
                break;
            // Chooses the rewards screen. Banners with loyalty-card support go through
            // executeCardedFlow. Otherwise, a phone-number alternate ID or a cardless ID that is
            // non-null, not "null" and not empty opens the card view, and anything else opens the
            // cardless-ID entry screen.
            case R.id.my_cub_rewards_btn:
                String loyaltyCardPref = LocalDb.getLoyaltyCardPreference();
                if(LocalDb.isBannerSupportLoyaltyCard()){
                    executeCardedFlow(loyaltyCardPref);
                }else{
                    if(LocalDb.getPhoneNoAltId()){
                        Intent myAccountIntent = new Intent(getActivity(),MyAccountViewCardActivity.class);
                        startActivity(myAccountIntent);
                    }else if(LocalDb.getCardLessId() != null && !LocalDb.getCardLessId().equals("null")&& !LocalDb.getCardLessId().equals("")){
                        Intent myAccountIntent = new Intent(getActivity(),MyAccountViewCardActivity.class);
                        startActivity(myAccountIntent);
                    }else{
                        Intent intent = new Intent(getActivity(), SignUpAddCardLessIdActivity.class);
                        // The static flag is set before startActivity, so it is already true when
                        // the new screen is created.
                        SignUpAddCardLessIdActivity.inMyAccount = true;
                        startActivity(intent);
                    }

                }
                // This transition and tracking call apply to whichever of the screens above was
                // started.
                getActivity().overridePendingTransition(R.anim.in_from_right, R.anim.out_to_left);
                FlurryTrackerHelper.onMyAccntTapRewardsBtn();
                break;
            case R.id.my_account_contact_info_btn:
                Intent intent = new Intent(getActivity(), MyAccountContactInformationReskin.class);
                intent.putExtra("fromAddRewards", true);
                startActivity(intent);
                getActivity().overridePendingTransition(R.anim.in_from_right, R.anim.out_to_left);
                FlurryTrackerHelper.onMyAccntTapCntctInfoBtn();
                break;
            case R.id.my_account_comm_pref_btn:
                Intent commIntent = new Intent(getActivity(), CommunicationPrefActivity.class);
                startActivity(commIntent);
                getActivity().overridePendingTransition(R.anim.in_from_right, R.anim.out_to_left);
                FlurryTrackerHelper.onMyAccntTapCommPrefBtn();
                break;
            // Sign-out runs in two parts that are not ordered relative to each other. A background
            // thread clears the shopping-list, coupon, active-list and history tables and some
            // LocalDb values, then runs the PushRegistration UPDATE_LOGIN_ID operation when a
            // connection is available. Meanwhile the main thread logs out of Facebook, runs
            // resetValues and opens LocusActivity.
            case R.id.my_account_signout_btn:

                try{
                    // The application context is captured up front, so the thread works with a
                    // context that does not depend on this fragment's activity.
                    final Context appContext = getActivity().getApplicationContext();
                    new Thread(new Runnable() {
                        public void run() {
                            ShoppingListDatabase sld = new ShoppingListDatabase(appContext);
                            // Deletes only the detail rows whose status matches 'InActive'. With
                            // no wildcards in the pattern, LIKE compares the whole value.
                            String sql = "Delete from Shopping_List_Details where "+ShoppingListDatabase.FIELD.Status+" LIKE 'InActive'";
                            sld.execSQL(sql);

                            CouponDatabase cd = new CouponDatabase(appContext);
                            cd.resetTable();

                            ActiveShoppingListDatabase act = new ActiveShoppingListDatabase(appContext);
                            act.deleteAllRecords();

                            ShoppingListHistoryDatabase historyDatabase = new ShoppingListHistoryDatabase(appContext);
                            historyDatabase.cleardata();
                            LocalDb.setUserName("");
                            LocalDb.setLoyaltyBarcode("");
                            LocalDb.setStoreId(-1);
                            Utils.addLogToFlurry("MyAccountFragment", "sign out button click", "clearing values", -1);
                            if (NetworkUtils.isConnectionAvailable(appContext)) {
                                new PushRegistration(appContext,PushRegistration.Operation.UPDATE_LOGIN_ID).execute();
                            }
                        }
                    }).start();

                    if(LocalDb.isFacebookUser()) {

                        FacebookSdk.sdkInitialize(getContext());
                        LoginManager.getInstance().logOut();
                    }

                    resetValues();
                    Intent signOutIntent = new Intent(getActivity(), LocusActivity.class);
                    // CLEAR_TOP removes the activities above an existing LocusActivity in the
                    // task, so Back does not return to this account screen when LocusActivity is
                    // already on the stack.
                    signOutIntent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                    startActivity(signOutIntent);
                    FlurryTrackerHelper.onMyAccntTapSignOutBtn();
                }catch (Exception  e){
                    e.printStackTrace();
                }

                break;
        }
    }

    /**
     * Compares case-insensitively. A preference of YES, GETONE or NO opens the card view, and any
     * other value opens the card-preference screen. For example, "yes" opens the card view and ""
     * opens the preference screen.
     */
    private void executeCardedFlow(String loyaltyCardPref) {
        if(!loyaltyCardPref.equalsIgnoreCase("YES") && !loyaltyCardPref.equalsIgnoreCase("GETONE") &&
                !loyaltyCardPref.equalsIgnoreCase("NO")) {
            Intent myAccountIntent = new Intent(getActivity(),SignUpCardPrefActivity.class);
            startActivity(myAccountIntent);
        }else{
            Intent myAccountIntent = new Intent(getActivity(),MyAccountViewCardActivity.class);
            startActivity(myAccountIntent);
        }

    }

    /**
     * Clears the cached coupon images and the stored credentials, profile and card data. It also
     * resets the sync-related values so the next session starts as a first sync, sets the login
     * flag to false and restores the active list name to "My Shopping List".
     */
    private void resetValues() {

        UrlCacheHelper.deleteUrlCache(getActivity(), "CPN_IMGS");
        LocalDb.setCardLessId(null);
        LocalDb.setUserName(null);
        LocalDb.setPassword(null);
        LocalDb.setStoreId(-1);
        Utils.addLogToFlurry("MyAccountFragment", "Resest values", "clearing values", -1);
        LocalDb.setLastName(null);
        LocalDb.setFirstName(null);
        LocalDb.setCardNumber(null);
        LocalDb.setEmailId(null);
        // reset the coupon sync time
        LocalDb.seteCouponCacheTime(0L);
        LocalDb.setLogin(false);
        LocalDb.amIHavingLoyalty(false);
        LocalDb.setValOptedAlert(false);
        LocalDb.setFirstSync(true);
        LocalDb.setCouponPresent(false);
        LocalDb.setActiveShoppingList("My Shopping List");
        LocalDb.setFirstLaunchSync(true);

    }

    /**
     * Uploads only when both validity flags are true. Otherwise it does nothing and the header
     * stays in edit mode. The task is built with getActivity() and a null second argument.
     */
    public void saveToServer(){

        if (namesAreValid && emailIsValid) {
            setHeaderModeNormal();
            accountTask = new ModifyAccountTask(getActivity(), null);
            accountTask.execute();
        }
    }
    public void tryToSaveUsersNames() {
        // Splits at the first run of whitespace, so it expects at least two words. For example,
        // "Ann Marie Lee" stores first name "Ann" and last name "Marie Lee".
        String[] username = userNamesEditTextView.getText().toString().split("\\s{1,}", 2);
        String first = username[0];
        // Leading whitespace gives an empty first element. For example, " Ann Lee" stores first
        // name "" and last name "Ann Lee". The trim removes trailing spaces from the last name.
        String last = username[1].trim();
        LocalDb.setFirstName(first);
        LocalDb.setLastName(last);
        // Shows the valid icon, which also sets namesAreValid to true. The full raw text, not the
        // split parts, becomes the snapshot.
        displayUserNamesValidIcon();
        //save and remember last saved name
        lastSavedName = userNamesEditTextView.getText().toString();
    }

    /**
     * Reads the flag set by the blur validation instead of validating again. When it is true, the
     * field text is stored in LocalDb and becomes the new snapshot. Otherwise the invalid icon and
     * the required notice are shown.
     */
    public void tryToSaveEmail() {
        if(emailIsValid){
            LocalDb.setEmailId( emailEditTextView.getText().toString() );
            displayEmailValidIcon();
            //save and remember last saved email
            lastSavedEmail = emailEditTextView.getText().toString();
        }
        else{
            emailIsValid = false;
            displayEmailInvalidIcon();
            displayEmailErrorNotice();
        }
    }
    // validation for Email and Username
    @Override
    public void onFocusChange(View view, boolean hasFocus) {
        // Losing focus validates the field and shows the result icons. Gaining focus switches the
        // header to edit mode, clears the old icons and shows the field's clear button.
        switch (view.getId()) {
            case R.id.users_names:
                Log.d(TAG, ": Name edit text focus changed");
                if (!hasFocus) {
                    hideUsersnameKeyboard();
                    hideClearNameButton();

                    if (!"".equals(userNamesEditTextView.getText().toString())) {
                        // On blur the name is checked with validateFirstLastName. The Save button
                        // checks it again with validateName.
                        int nameResponse = validator.validateFirstLastName(userNamesEditTextView.getText().toString());
                        setUserNamesEditTextIcons(nameResponse);
                    } else {
                         clearUserNamesIcons();
                        displayUsersnameInvalidIcon();
                        displayUsersnameBlankErrorNotice();
                    }
                } else {
                    setHeaderEditMode();
                    clearUserNamesIcons();
                    displayClearNameButton();
                }
                break;
            case R.id.user_email:
                if (!hasFocus) {
                    hideClearEmailButton();
                    // An empty email skips the validator and shows the invalid icon and required
                    // notice, which sets emailIsValid to false. The new icon replaces the
                    // right-hand drawable, so no separate clear is needed.
                    if (!"".equals(emailEditTextView.getText().toString())) {
                        int emailResponse = validator.validateEmailOrUsername(emailEditTextView.getText().toString());
                        setEmailEditTextIcons(emailResponse);
                    } else {
                        displayEmailInvalidIcon();
                        displayEmailErrorNotice();
                    }
                }
                else{
                    setHeaderEditMode();
                    clearEmailIcons();
                    displayClearEmailButton();
                }
                break;
        }
    }
    /**
     * Edit mode hides the inherited menu and shopping-list buttons and shows Cancel and Save in
     * their place. setHeaderModeNormal does the exact reverse.
     */
    private void setHeaderEditMode() {
        menuButton.setVisibility(View.GONE);
        shoppingListBtn.setVisibility(View.GONE);
        cancelEditBtn.setVisibility(View.VISIBLE);
        saveEditBtn.setVisibility(View.VISIBLE);
    }

    private void setHeaderModeNormal() {
        menuButton.setVisibility(View.VISIBLE);
        shoppingListBtn.setVisibility(View.VISIBLE);
        cancelEditBtn.setVisibility(View.GONE);
        saveEditBtn.setVisibility(View.GONE);
    }

    private void displayEmailErrorNotice() {
        emailRequiredErrorNotice.setVisibility(View.VISIBLE);
        fadeOutEmailErrorNotice();
    }

    /**
     * Hides the notice 2000 ms later through a Handler bound to the calling thread's looper, which
     * for these UI callbacks is the main thread. Each call posts its own runnable, so showing the
     * notice twice within 2 s hides it at the first deadline.
     */
    private void fadeOutEmailErrorNotice() {
        long fadeOutTime = 2000;  //1000 milliseconds are equal to 1 second
        Handler handler = new Handler();
        handler.postDelayed(new Runnable() {
            public void run() {
                emailRequiredErrorNotice.setVisibility(View.GONE);
            }
        }, fadeOutTime);
    }

    // validator responses: 1 blank, 2 valid, 3 invalid
    private void setEmailEditTextIcons(int response) {
        // Every case clears the old drawable first, and only blank (1) also shows the required
        // notice. A response outside 1 to 3 changes nothing and leaves emailIsValid as it was.
        switch (response) {
            case 1:
                clearEmailIcons();
                displayEmailInvalidIcon();
                displayEmailErrorNotice();
                break;
            case 2:
                clearEmailIcons();
                displayEmailValidIcon();
                break;
            case 3:
                clearEmailIcons();
                displayEmailInvalidIcon();
                break;
        }
    }

    /**
     * Setting this icon is what marks the email valid. The icon is removed after 5000 ms, but the
     * flag stays true.
     */
    private void displayEmailValidIcon() {
        emailIsValid = true;
        Drawable validIcon = getResources().getDrawable(R.drawable.icn_valid);
        emailEditTextView.setCompoundDrawablesWithIntrinsicBounds(null, null, validIcon, null);
        Log.v("EMAIL USERNAME VALID", ": DISPLAYED");
        fadeOutEmailValidIcon();
    }

    private void fadeOutEmailValidIcon() {
        long fadeOutTime = 5000;  //1000 milliseconds are equal to 1 second
        Handler handler = new Handler();
        handler.postDelayed(new Runnable() {
            public void run() {
                clearEmailIcons();
            }
        }, fadeOutTime);
    }

    /**
     * setCompoundDrawables with all nulls removes every compound drawable, including the valid or
     * invalid icon on the right.
     */
    private void clearEmailIcons() {
        Log.v("EMAIL USERNAME ICONS:", " CLEARED");
        emailEditTextView.setCompoundDrawables(null, null, null, null);

    }

    private void hideClearEmailButton() {
        clearEmailBtn.setVisibility(View.GONE);
    }

    private void displayClearEmailButton() {
        clearEmailBtn.setVisibility(View.VISIBLE);
    }

    /**
     * Marks the email invalid as a side effect. This icon has no timer and stays until focus,
     * Cancel or a new result clears it.
     */
    private void displayEmailInvalidIcon() {
        emailIsValid = false;
        Drawable errorIcon = getResources().getDrawable(R.drawable.icn_invalid);
        emailEditTextView.setCompoundDrawablesWithIntrinsicBounds(null, null, errorIcon, null);
    }

    // validator responses: 1 blank, 2 valid, 3 invalid
    private void setUserNamesEditTextIcons(int response) {
        // Unlike the email version, cases 2 and 3 also set namesAreValid directly. Case 1 sets it
        // to false through the helpers it calls.
        switch (response) {
            case 1:
                clearUserNamesIcons();
                displayUsersnameInvalidIcon();
                displayUsersnameBlankErrorNotice();
                break;
            case 2:
                namesAreValid = true;
                clearUserNamesIcons();
                displayUserNamesValidIcon();
                break;
            case 3:
                namesAreValid = false;
                clearUserNamesIcons();
                displayUsersnameInvalidIcon();
                break;
        }
    }

    /**
     * Marks the names valid and starts a 5000 ms timer that removes the icon. The flag keeps its
     * value after the icon goes.
     */
    private void displayUserNamesValidIcon() {
        namesAreValid = true;
        Drawable validIcon = getResources().getDrawable(R.drawable.icn_valid);
        userNamesEditTextView.setCompoundDrawablesWithIntrinsicBounds(null, null, validIcon, null);
        fadeOutValidIcon();
    }

    private void fadeOutValidIcon() {
        long fadeOutTime = 5000;  //1000 milliseconds are equal to 1 second
        Handler handler = new Handler();
        handler.postDelayed(new Runnable() {
            public void run() {
                clearUserNamesIcons();
            }
        }, fadeOutTime);
    }

    /**
     * A blank-name notice always marks the names invalid, then hides itself after 2000 ms.
     */
    private void displayUsersnameBlankErrorNotice() {
        namesAreValid = false;
        Log.v("USERNAME BLANK ERROR:", " DISPLAYED");
        nameRequiredErrorNotice.setVisibility(View.VISIBLE);
        fadeOutUsernameBlankErrorNotice();
    }

    private void fadeOutUsernameBlankErrorNotice() {
        long fadeOutTime = 2000;  //1000 milliseconds are equal to 1 second
        Handler handler = new Handler();
        handler.postDelayed(new Runnable() {
            public void run() {
                nameRequiredErrorNotice.setVisibility(View.GONE);
            }
        }, fadeOutTime);
    }

    /**
     * As with the email field, setting the error icon is what sets namesAreValid to false.
     */
    private void displayUsersnameInvalidIcon() {
        namesAreValid = false;
        Drawable errorIcon = getResources().getDrawable(R.drawable.icn_invalid);
        userNamesEditTextView.setCompoundDrawablesWithIntrinsicBounds(null, null, errorIcon, null);
    }

    private void clearUserNamesIcons() {
        Log.v("EMAIL USERNAME ICONS:", " CLEARED");
        userNamesEditTextView.setCompoundDrawables(null, null, null, null);
    }

    private void hideClearNameButton() {
        clearNameBtn.setVisibility(View.GONE);
    }

    private void displayClearNameButton() {
        clearNameBtn.setVisibility(View.VISIBLE);
    }

    /**
     * Hides the soft keyboard using the name field's window token, with flag 0 for no special hide
     * conditions. It is called only when the name field loses focus.
     */
    private void hideUsersnameKeyboard() {

        InputMethodManager inputMethodManager =
                (InputMethodManager) getActivity().getSystemService(
                        Activity.INPUT_METHOD_SERVICE);
        inputMethodManager.hideSoftInputFromWindow(userNamesEditTextView.getWindowToken(), 0);
    }

}
