/*
 * Links a rewards card to the user's account, in either the sign-up flow or the account screens,
 * chosen by the fromSignUp intent extra. onCreate picks the layout and drawable set and wires
 * focus, text and drawable-tap listeners that keep each field's right-hand icon and its tag in
 * step; the scan icon starts a barcode scan that fills the card number. Tapping save requires at
 * least two of card number, associate card and last name before AddCardToAccountTask starts a
 * profile search. The search reply reaches handler, which on a parsed profile requests a login
 * link answered by handler2; handler2 then navigates by navigatedFrom or restores the form. The
 * window stops taking touches when the search starts, and the failure and success branches of the
 * handlers turn touch back on.
 */
package com.ixvito.mobile.android.signup;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.Typeface;
import android.graphics.drawable.AnimationDrawable;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.ColorDrawable;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Editable;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.text.style.StyleSpan;
import android.view.MotionEvent;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.flurry.android.FlurryAgent;
import com.google.android.gms.vision.barcode.Barcode;
import com.google.gson.Gson;
import com.google.gson.JsonSyntaxException;
import com.ixvito.mobile.android.R;
import com.ixvito.mobile.android.barcode.BarcodeScanner;
import com.ixvito.mobile.android.contactInformation.ContactConfirmationActivity;
import com.ixvito.mobile.android.customviews.CustomEditText;
import com.ixvito.mobile.android.customviews.DrawableClickListener;
import com.ixvito.mobile.android.db.LocalDb;
import com.ixvito.mobile.android.di.DaggerGenericComponent;
import com.ixvito.mobile.android.navigation.LocusActivity;
import com.ixvito.mobile.android.newaccountservices.LinkLoginsWebService;
import com.ixvito.mobile.android.newaccountservices.SearchProfileWebService;
import com.ixvito.mobile.android.newaccountservices.UpdateProfileWebService;
import com.ixvito.mobile.android.pojos.Profile;
import com.ixvito.mobile.android.preferences.AppPreferences;
import com.ixvito.mobile.android.utils.FlurryTrackerHelper;
import com.ixvito.mobile.android.utils.TileBackground;
import com.ixvito.mobile.android.utils.Utils;
import com.ixvito.mobile.android.viewcontrollers.StoreLocatorGoogleMapActivity;
import com.ixvito.mobile.android.weeklyad.WeeklyAdActivity;
import com.ixvito.mobile.android.weeklyad.WeeklyAdDetailsActivity;

import java.util.HashMap;
import java.util.Timer;
import java.util.TimerTask;
import java.util.Vector;
import java.util.regex.Pattern;

import javax.inject.Inject;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * This class is used for adding a new rewards card.
 */
public class SignUpConfrimRewardsCardActivity extends Activity implements View.OnClickListener, View.OnTouchListener {

    /**
     * Selectors for showCardHelp(byte), which picks the help layout to inflate; any other value
     * falls back to the card-not-found layout. Being byte constants, they pick the byte overload
     * rather than the layout-id overload.
     */
    private static final byte SHOW_CARDLESS_ID_HELP = 1;
    private static final byte SHOW_INVALID_INPUT_ERROR = 2;

    private TextView headerText;
    private TextView pageHeaderText;
    /**
     * The associate card field is read and validated only when isAssociateCardLayout is true.
     */
    private CustomEditText twLastName, twCardNum, associateCardEditText;
    /**
     * Set by the text watcher whenever the card number length is not exactly 11. The card field's
     * focus listener reads it on focus loss to decide whether to paint the error style.
     */
    private boolean isCardNumberError = false;
    private Button btnSave;
    /**
     * Each flag marks that one input was non-empty on the current save tap. resetFlags clears them
     * at the start of each tap and after failed checks. setErrorFlagVisibility reads
     * cardNumberFlag later to pick the card field's icon.
     */
    private boolean associateCardFlag = false, cardNumberFlag = false, lastNameFlag = false;
    /**
     * A new scanner is created on every tap of the scan icon, replacing the previous one.
     */
    private BarcodeScanner mBarcodeScanner;

    public enum STATE {
        VALID,
        ERROR,
        CLEAR
    }

    /**
     * Checked by the delayed task in setErrorFlagVisibility; when true, that task also hides the
     * view it was given.
     */
    private Boolean isMainView = false;
    private ImageView progressImg, imgRewardsTop;
    private TextView progressText, addCardLableText, findCardLableText;

    /**
     * Filled on the UI thread in onPreExecute, so doInBackground reads plain strings and never
     * touches the widgets. The associate value starts as an empty string, so it is non-null even
     * when the associate layout is off.
     */
    private String cardnumberinput, lastnameinput, associateCardNumberInput = "";
    protected static final String TAG = "SignUpConfrimRewardsCardActivity";
    /**
     * Static, so it outlives this activity instance and can be read by other classes. It is set
     * true only on a successful link outside the sign-up flow.
     */
    public static boolean linkingIsFinished = false;
    /**
     * True when launched with fromSignUp. It selects the layout, icon set, text colours, progress
     * frames and where a successful link goes next.
     */
    private boolean navigateFrom;
    /**
     * Names the screen the user came from and is matched case-insensitively in the cancel and
     * success routing. It may be null when the extra is absent.
     */
    private String navigatedFrom;
    boolean invalidResponseFromServerWhileAssociateCard = false;
    /**
     * Shown or hidden by tapping the card field's right icon while it is tagged "error"; the text
     * watcher hides it on every edit.
     */
    private Button imgErrorCardNum;
    /**
     * Set to "Sign Up" or "My Account" in onCreate and passed to every link analytics event.
     */
    private String module;
    /**
     * Cancelled in handler2's failure branch, but only if it exists and is showing.
     */
    private ProgressDialog pdDialog = null;
    /**
     * Ids for onCreateDialog. NAME_LENGTH_VALIDATION_MSG is 5, the value the save validation
     * passes to showDialog for a one-letter last name.
     */
    private static final byte DIALOG_ERROR_RESPONSE = 126;
    private static final byte NAME_LENGTH_VALIDATION_MSG = 5;
    /**
     * The defaults match the account-screen look; onCreate assigns all three in both branches, so
     * the initial values are never what the listeners use.
     */
    private int scanDrawableId = 0;
    private int editTextDrawable = R.drawable.edit_text_state;
    private int textFieldClear = R.drawable.icn_text_field_cancel;
    /**
     * Filled from the findAccount extra on the account screens; a non-empty value replaces the
     * page header text.
     */
    private String pageHeader;
    /**
     * From the AssociateCard extra. It shows the third field only when the banner neither supports
     * loyalty cards nor is independent. It also decides whether the save validation reads that
     * field.
     */
    boolean isAssociateCardLayout;

    /**
     * Injected at the start of onCreate. handler2 still checks it for null before writing the
     * coupon refresh flag.
     */
    @Inject AppPreferences mAppPreferences;

    /**
     * Chooses the sign-up or account layout, fills mode-specific fields, then wires the shared
     * card and last-name fields. The listener setup after the branch relies on scanDrawableId,
     * textFieldClear and editTextDrawable already being set by the branch.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Injection runs right after super.onCreate so mAppPreferences is set before any listener
        // or handler can use it. The component comes from the application object, which must be a
        // LocalDb.
        DaggerGenericComponent.builder()
                .appComponent(((LocalDb) getApplication()).getAppComponent())
                .build().inject(this);
        navigateFrom = getIntent().getBooleanExtra("fromSignUp", false);
        navigatedFrom = getIntent().getStringExtra("navigatedFrom");
        getIntent().getStringExtra("wantedId");
        isAssociateCardLayout = getIntent().getBooleanExtra("AssociateCard",false);
        pageHeader="";
        // Sign-up mode uses white icons and the sign-up edit-text background, and has a cancel
        // button instead of the up button.
        if (navigateFrom) {
            setContentView(R.layout.sign_up_rewards_layout);
            Button cancelBtn = (Button) findViewById(R.id.btn_cancel);
            progressImg = (ImageView) findViewById(R.id.progress_indicator);
            progressText = (TextView) findViewById(R.id.progress_indicator_text);
            addCardLableText = (TextView) findViewById(R.id.twRewardsScreen);
            if (LocalDb.isIndependentBanner()) {
                addCardLableText.setText(R.string.add_rewards_card_independent_instructions);
            }
            cancelBtn.setOnClickListener(this);
            scanDrawableId = R.drawable.icn_scan_white;
            editTextDrawable = R.drawable.sign_up_edittext_state;
            textFieldClear = R.drawable.icn_text_field_cancel_white;
            // This label is sent with every link analytics event from this screen.
            module = "Sign Up";
        } else {
            setContentView(R.layout.my_account_add_rewardscard);
            RelativeLayout mainLayout = (RelativeLayout) findViewById(R.id.parentLayout);
            addCardLableText = (TextView) findViewById(R.id.twRewardsScreen);
            if(LocalDb.isIndependentBanner()){
                addCardLableText.setText(R.string.add_rewards_card_independent_instructions);
            }
            findCardLableText=(TextView)findViewById(R.id.twFindRewardsScreen);
            TileBackground.fixBackgroundRepeat(mainLayout);
            pageHeaderText = (TextView) findViewById(R.id.pageHeaderText);
            textFieldClear = R.drawable.icn_text_field_cancel;
            editTextDrawable = R.drawable.edit_text_state;
            scanDrawableId = R.drawable.icn_scan;
            module = "My Account";
            // getStringExtra returns null when findAccount is absent, so pageHeader.length()
            // throws. The catch then shows the add-card text, just as an empty header does.
            try{
                pageHeader=getIntent().getStringExtra("findAccount");
                if (pageHeader.length()!=0){
                    findCardLableText.setVisibility(View.VISIBLE);
                    pageHeaderText.setText(pageHeader);
                }else{
                    addCardLableText.setVisibility(View.VISIBLE);
                }
            }catch(Exception e){
                addCardLableText.setVisibility(View.VISIBLE);
            }
            headerText = (TextView) findViewById(R.id.header_text);
            progressImg = (ImageView) findViewById(R.id.progress_indicator);
            progressText = (TextView) findViewById(R.id.progress_indicator_text);
            progressText.setTextColor(Color.parseColor("#666666"));
            imgRewardsTop=(ImageView) findViewById(R.id.imgRewardsTop);
            headerText.setText(getResources().getString(R.string.rewards_card));
            // A navigatedFrom of "rewards", in any letter case, overrides the default rewards-card
            // header.
            if(!TextUtils.isEmpty(navigatedFrom)){
                if(navigatedFrom.equalsIgnoreCase("rewards")){
                    headerText.setText("Add A Card");
                }
            }
            Button upBtn = (Button) findViewById(R.id.up_action);
            upBtn.setVisibility(View.VISIBLE);
            upBtn.setOnClickListener(this);
        }
        // These lookups run in both modes, so both layouts must define all three field ids.
        twLastName = (CustomEditText) findViewById(R.id.twLastName);
        twCardNum = (CustomEditText) findViewById(R.id.twCardNum);
        associateCardEditText = (CustomEditText) findViewById(R.id.associateCardEditText);

      // The associate-card variant applies only when the banner is neither loyalty-card nor
      // independent and the caller asked for it. This block writes to views that are looked up
      // only in the account-screen branch.
      if (!LocalDb.isBannerSupportLoyaltyCard() && !LocalDb.isIndependentBanner()) {
           if(isAssociateCardLayout) {
               imgRewardsTop.setVisibility(View.INVISIBLE);
               findCardLableText.setVisibility(View.VISIBLE);
               addCardLableText.setVisibility(View.INVISIBLE);
               // Bolds characters at indices 9 through 11 of the help string; the span end of 12
               // is exclusive. INCLUSIVE_INCLUSIVE makes text inserted at either edge bold too.
               SpannableStringBuilder sb = new SpannableStringBuilder(getString(R.string.associate_Card_help_text));
               final StyleSpan bss = new StyleSpan(Typeface.BOLD); // Span to make text bold
               sb.setSpan(bss, 9, 12, Spannable.SPAN_INCLUSIVE_INCLUSIVE);
               findCardLableText.setText(sb);
               headerText.setText(getString(R.string.rewardsCard));
               pageHeaderText.setText(getString(R.string.add_associate_Card_header));
               associateCardEditText.setVisibility(View.VISIBLE);
           }
        }

        // Runs after both branches, so this banner-specific help text replaces any text set on
        // addCardLableText above.
        addCardLableText.setText(R.string.my_rewards_cub_help_text);
        if (LocalDb.isIndependentBanner()) {
            addCardLableText.setText(R.string.my_rewards_indy_help_text);
        }
        imgErrorCardNum = (Button) findViewById(R.id.imgErrorCardNum);
        // The card field's tag drives what a tap on its right icon does: "scan" opens the scanner,
        // "clear" empties the field and "error" toggles the error button. "valid" does nothing.
        // The tag starts as "scan" to match the icon.
        twCardNum.setCompoundDrawablesWithIntrinsicBounds(0, 0, scanDrawableId, 0);
        twCardNum.setTag("scan");

        // The watcher also fires for programmatic setText calls, such as clearing the field or
        // filling in a scanned code, so those resets pass through it too.
        twCardNum.addTextChangedListener(onCardNumTextChanged);

        btnSave = (Button) findViewById(R.id.btnRewardsSave);
        btnSave.setOnClickListener(this);
        twCardNum.setOnClickListener(this);

        // The last-name clear icon shows only while the field has focus; losing focus removes
        // every right-hand icon.
        twLastName.setOnFocusChangeListener(new View.OnFocusChangeListener() {

            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                if (hasFocus) {
                    twLastName.setTag("clear");
                    twLastName.setCompoundDrawablesWithIntrinsicBounds(0, 0, textFieldClear, 0);
                } else {
                    twLastName.setCompoundDrawablesWithIntrinsicBounds(0, 0, 0, 0);
                }
            }
        });


        // Gaining focus shows the clear icon only when the field is empty or holds exactly 11
        // characters, so other lengths keep their current icon. On focus loss, 1 to 10 characters
        // with the error flag set give the error style; for example "12345" turns red. An empty
        // field or 11 characters clear the flag and restore the normal background.
        twCardNum.setOnFocusChangeListener(new View.OnFocusChangeListener() {

            @Override
            public void onFocusChange(View v, boolean hasFocus) {

                String cardNumber = twCardNum.getText().toString();
                if (hasFocus) {
                    if (cardNumber.length() == 0 || cardNumber.length() == 11) {
                        twCardNum.setCompoundDrawablesWithIntrinsicBounds(0, 0, textFieldClear, 0);
                        twCardNum.setTag("clear");
                    }
                } else {

                    if (cardNumber.length() != 0 && cardNumber.length() < 11 && isCardNumberError) {
                        twCardNum.setBackgroundResource(R.drawable.textfield_error);
                        twCardNum.setCompoundDrawablesWithIntrinsicBounds(0, 0, R.drawable.icn_invalid, 0);
                        twCardNum.setTag("error");

                    } else {
                        isCardNumberError = false;
                        twCardNum.setBackgroundResource(editTextDrawable);
                    }
                }
            }
        });

        // This listener is attached only for the associate layout, so the associate field shows no
        // clear icon otherwise.
        if(isAssociateCardLayout) {
        associateCardEditText.setOnFocusChangeListener(new View.OnFocusChangeListener() {

            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                if (hasFocus){
                        setClearDrawableToAssociateEditText();
                } else
                    associateCardEditText.setCompoundDrawablesWithIntrinsicBounds(0, 0, 0, 0);
            }
        });
        }
        // Disabling the field and clearing its focus runs the focus listener, which removes the
        // clear icon, before the text is emptied. Re-enabling lets the user type again.
        twLastName.setDrawableClickListener(new DrawableClickListener() {

            @Override
            public void onClick(DrawablePosition target) {

                switch (target) {
                    case RIGHT:
                        try {
                            twLastName.setEnabled(false);
                            twLastName.clearFocus();
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                        twLastName.setEnabled(true);
                        twLastName.setText("");
                        break;

                    default:
                        break;

                }
            }
        });
        // Handles only taps on the right icon, with the action chosen by the tag set by the
        // listeners and validation. A "valid" tag matches no branch, so the tap is ignored.
        twCardNum.setDrawableClickListener(new DrawableClickListener() {

            public void onClick(DrawablePosition target) {
                switch (target) {
                    case RIGHT:
                        // The tag is set in onCreate before any listener runs and is only ever
                        // replaced by strings, so this cast and the equalsIgnoreCase calls below
                        // have a value to work on.
                        String tagValue = (String) twCardNum.getTag();

                        if (tagValue.equalsIgnoreCase("clear")) {
                            try {
                                twCardNum.setEnabled(false);
                                twCardNum.clearFocus();
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                            twCardNum.setEnabled(true);
                            // setText("") runs the text watcher, which sets the tag to "clear" and
                            // shows the clear icon. The two lines after it therefore run
                            // afterwards to put back "scan" and the scan icon.
                            twCardNum.setText("");
                            twCardNum.setTag("scan");

                            twCardNum.setCompoundDrawablesWithIntrinsicBounds(0, 0, scanDrawableId, 0);


                        } else if (tagValue.equalsIgnoreCase("error")) {
                            if (!imgErrorCardNum.isShown()) {
                                imgErrorCardNum.setVisibility(View.VISIBLE);
                            } else {
                                imgErrorCardNum.setVisibility(View.GONE);
                            }

                        } else if (tagValue.equalsIgnoreCase("scan")) {
                            mBarcodeScanner = new BarcodeScanner(SignUpConfrimRewardsCardActivity.this, new BarcodeScanner.ScannerListener() {
                                @Override
                                public void onScanned(Barcode code) {
                                    processBarcode(code.rawValue);
                                }
                            });
                            mBarcodeScanner.startScan();
                        }
                        break;
                }
            }

        });


    }

    /**
     * Shows the clear icon on the associate field and sets a tap listener for it. This runs each
     * time the field gains focus, replacing the previous listener, and the tap empties the field.
     */
    private void setClearDrawableToAssociateEditText() {
        associateCardEditText.setCompoundDrawablesWithIntrinsicBounds(0, 0, R.drawable.icn_text_field_cancel, 0);
        associateCardEditText.setDrawableClickListener(new DrawableClickListener() {
            @Override
            public void onClick(DrawablePosition target) {
                if (target == DrawablePosition.RIGHT) {
                    associateCardEditText.setText("");
                }
            }
        });
    }

    /**
     * Validate number.
     *
     * @param number the number
     * @return true, if successful
     */
    private boolean validateNumber(String number) {
        Pattern.compile(".*[^0-9].*");
        // Exactly 11 characters, each a digit or whitespace, and the lookahead rejects a string
        // that is only whitespace. For example "12345678901" and "1234 567890" match;
        // "1234567890A" and eleven spaces do not.
        Pattern digitPattern = Pattern.compile("^(?!\\s*$)[0-9\\s]{11}$");
        return digitPattern.matcher(number).matches();
    }

    /**
     * reset() - reset the colors based on the activity
     */
    private void reset() {
        // Restores the text colours that onPreExecute greyed out: white in the sign-up layout,
        // dark grey on the account screens.
        if (navigateFrom) {
            twCardNum.setTextColor(Color.parseColor("#FFFFFF"));
            twLastName.setTextColor(Color.parseColor("#FFFFFF"));
        } else {
            twCardNum.setTextColor(Color.parseColor("#333333"));
            twLastName.setTextColor(Color.parseColor("#333333"));
        }
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
    }

    /**
     * Handles cancel, which only the sign-up layout wires, plus up (account screens only) and
     * save.
     */
    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.btn_cancel:
                // The preference is stored before updateUserProfile runs because that method reads
                // it back from LocalDb into the request body.
                LocalDb.setLoyaltyCardPreference("UNASKED");
                updateUserProfile();
                HashMap<String, String> params = new HashMap<String, String>();
                params.put("Action", "Abandon Flow");
                FlurryAgent.logEvent("Rewards - Card Inquiry", params);
                // Putting the literal first lets a null navigatedFrom fall through to the next
                // branch without a null check.
                if ("ShoppingList".equalsIgnoreCase(navigatedFrom)) {
                    Intent intent = new Intent(this, LocusActivity.class);
                    intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
                    startActivity(intent);
                } else if (navigatedFrom != null && navigatedFrom.equalsIgnoreCase("Coupons")) {
                    Intent intent = new Intent(SignUpConfrimRewardsCardActivity.this, LocusActivity.class);
                    intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP
                            | Intent.FLAG_ACTIVITY_SINGLE_TOP);
                    // LocusActivity receives loadFragment 2 here and 3 in the Rewards branch; the
                    // value is passed through as given.
                    intent.putExtra("loadFragment", 2);
                    startActivity(intent);
                } else if ("weeklyad".equalsIgnoreCase(navigatedFrom)) {
                    Intent intent = new Intent(SignUpConfrimRewardsCardActivity.this, WeeklyAdActivity.class);
                    intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
                    startActivity(intent);
                } else if ("weeklyaddetails".equalsIgnoreCase(navigatedFrom)) {
                    Intent intent = new Intent(SignUpConfrimRewardsCardActivity.this, WeeklyAdDetailsActivity.class);
                    intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
                    startActivity(intent);
                } else if (navigatedFrom != null && navigatedFrom.equalsIgnoreCase("Rewards")) {
                    Intent intent = new Intent(SignUpConfrimRewardsCardActivity.this, LocusActivity.class);
                    intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP
                            | Intent.FLAG_ACTIVITY_SINGLE_TOP);
                    intent.putExtra("loadFragment", 3);
                    startActivity(intent);
                } else {
                    Intent intentHome = new Intent(getApplicationContext(), LocusActivity.class);
                    intentHome.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                    startActivity(intentHome);
                }
                // The transition is set after startActivity and before finish, so it applies to
                // this switch.
                overridePendingTransition(R.anim.push_down_in, R.anim.push_down_out);
                finish();

                break;
            // finish comes before the slide animation; both take effect when the activity leaves.
            case R.id.up_action:
                finish();
                overridePendingTransition(R.anim.in_from_left, R.anim.out_to_right);
                break;

            // Validates the three inputs, then starts the profile search only when they pass.
            // Error styling and dialogs are shown in place, and a failed check leaves the form
            // editable.
            case R.id.btnRewardsSave:
                String lastNameInput = twLastName.getText().toString();
                String cardNumberInput = twCardNum.getText().toString();
                String associateCardInput="";
                    // Without the associate layout this input stays empty, so only card number and
                    // last name can make up the required two.
                    if(isAssociateCardLayout)
                        associateCardInput  = associateCardEditText.getText().toString();

                boolean iValid;
                //Flag to check card or associate card or lastname input content valid
                iValid = true;
                // Clearing first means only this tap's inputs count toward the two-of-three rule.
                resetFlags();

                //validate cardnumberInput
                if (cardNumberInput.length() > 0) {
                    // Any non-empty card number counts toward the two required inputs even when
                    // too short. Fewer than 11 characters still marks the field as an error and
                    // blocks submission.
                    cardNumberFlag = true;
                    if ((cardNumberInput.length() < 11)) {

                        twCardNum.setBackgroundResource(R.drawable.textfield_error);
                        twCardNum.setTag("error");
                        twCardNum.setCompoundDrawablesWithIntrinsicBounds(0, 0, R.drawable.icn_invalid, 0);
                        iValid = false;
                    }
                }

                //validate last name
                if (lastNameInput.length() > 0) {
                    // A one-letter last name counts as given but opens the name-length dialog and
                    // blocks submission.
                    lastNameFlag = true;
                    if (lastNameInput.length() < 2) {
                        iValid = false;
                        showDialog(5);
                    }
                }
                // The associate card has no length check, so any non-empty text counts. Example:
                // card "12345678901", last name empty and associate "98765" pass the rule through
                // the card-and-associate pair and are submitted.
                if (associateCardInput.length() > 0) {
                    associateCardFlag = true;
                }
                // At least two of the three inputs (card number, associate card, last name) must
                // be non-empty. The flags are cleared at the start of each tap, so only the
                // current inputs count.
                if ((cardNumberFlag && lastNameFlag) || (associateCardFlag && lastNameFlag) || (cardNumberFlag && associateCardFlag)) {

                        // Once the count check passes, a card field still in the scan state is
                        // switched to "clear" and its icon removed.
                        if (((String) twCardNum.getTag()).equalsIgnoreCase("scan")) {
                            twCardNum.setTag("clear");
                            twCardNum.setCompoundDrawablesWithIntrinsicBounds(0, 0, 0, 0);
                        }

                        // iValid is false when a length check above already showed its error, so
                        // nothing is sent.
                        if (iValid) {

                            twLastName.setCompoundDrawablesWithIntrinsicBounds(0, 0, 0, 0);
                            twCardNum.setCompoundDrawablesWithIntrinsicBounds(0, 0, 0, 0);
                            if (isAssociateCardLayout)
                                associateCardEditText.setCompoundDrawablesWithIntrinsicBounds(0, 0, 0, 0);

                            // Save is hidden and the progress indicator shown, so the form cannot
                            // be submitted twice while the task is starting.
                            btnSave.setVisibility(View.INVISIBLE);
                            progressImg.setVisibility(View.VISIBLE);
                            progressText.setVisibility(View.VISIBLE);

                            if (twCardNum.getText().toString().length() == 0)
                                twCardNum.setText("");
                            if (twLastName.getText().toString().length() == 0)
                                twLastName.setText("");

                            btnSave.setVisibility(View.INVISIBLE);
                            progressImg.setVisibility(View.VISIBLE);
                            progressText.setVisibility(View.VISIBLE);
                            // Touch is blocked before the task starts, so no input arrives during
                            // the request. The handler and handler2 branches that restore the form
                            // turn it back on.
                            disableTouch();
                            AddCardToAccountTask addCardToAccountTask = new AddCardToAccountTask();
                            addCardToAccountTask.execute("");

                        } else {
                            resetFlags();
                        }
                    } else {
                        //If fewer than two inputs are given, show the common error message
                        if(isAssociateCardLayout)
                            showCardHelp(R.layout.associate_card_help_layout);
                        else
                            showDialog(61);
                        // Clearing here keeps the rule for the next tap counting only that tap's
                        // inputs.
                        resetFlags();
                    }

                break;
        }
    }

    /**
     * Reseting the flags when presenting error message to the user
     */
    public void resetFlags() {
        // Called at the start of each save tap and after each failed check; the delayed task in
        // setErrorFlagVisibility reads cardNumberFlag afterwards.
        associateCardFlag = false;
        cardNumberFlag = false;
        lastNameFlag = false;
    }


    /**
     * Timer to switch off the validation error appeared on the screen, after
     * 5secs
     *
     * @param errorView - reference of the view
     */
    public void setErrorFlagVisibility(final View errorView) {
        // The timer is not a daemon, and the task cancels it on its single run, so its thread ends
        // after the 5000 ms delay. Every call makes a separate timer, so reaching 11 characters
        // several times schedules several resets.
        final Timer t = new Timer(false);
        t.schedule(new TimerTask() {
            @Override
            public void run() {
                t.cancel();
                // TimerTask runs on the timer's own thread, so all view changes are posted to the
                // UI thread.
                runOnUiThread(new Runnable() {
                    public void run() {
                        try {
                            ((TextView) errorView).setCompoundDrawablesWithIntrinsicBounds(0, 0, 0, 0);
                            // Any exception in this delayed update is swallowed, so a failure here
                            // leaves the views as they were.
                            if (isMainView) {
                                errorView.setVisibility(View.GONE);
                            }
                            // After the valid icon is dropped, a focused field whose number
                            // counted in the last save tap gets the clear icon back.
                            if (twCardNum.isFocused()) {
                                if (cardNumberFlag) {
                                    twCardNum.setTag("clear");
                                    twCardNum.setCompoundDrawablesWithIntrinsicBounds(0, 0, textFieldClear, 0);
                                }
                            }

                            // When the last save tap did not count a card number, including before
                            // any save, the field goes back to the scan state and icon.
                            if (!cardNumberFlag) {
                                twCardNum.setEnabled(true);
                                twCardNum.setTag("scan");
                                twCardNum.setCompoundDrawablesWithIntrinsicBounds(0, 0, scanDrawableId, 0);
                            }
                        } catch (Exception e) {
                            //Ignored
                        }
                    }
                });
            }
        }, 5000);
    }

    /**
     * Builds the alert for each id passed to showDialog. Managed dialogs are created once per id
     * and then reused by the Activity, so each id's content is fixed after its first showing.
     */
    @Override
    protected Dialog onCreateDialog(int id) {
        Dialog dialog;
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        switch (id) {
            case 52:
                builder.setTitle("Card");
                builder.setIcon(R.drawable.ic_dialog_alert_holo_light);
                builder.setMessage(R.string.twoOutOfThree);
                builder.setNeutralButton(R.string.ok, null);
                dialog = builder.create();
                break;
            case 54:
                builder.setTitle("Card");
                builder.setIcon(R.drawable.ic_dialog_alert_holo_light);
                builder.setMessage("Card-less id must be an 11 digit number");
                builder.setNeutralButton(R.string.ok, null);
                dialog = builder.create();

                break;
            case NAME_LENGTH_VALIDATION_MSG:
                builder.setTitle("Name");
                builder.setIcon(R.drawable.ic_dialog_alert_holo_light);
                builder.setMessage("First name or last name length shouldn't be less than 2");
                builder.setCancelable(false);
                builder.setNeutralButton(getResources().getString(R.string.ok), null);
                dialog = builder.create();
                break;
            // The OK button opens the store locator and closes this screen only when map support
            // is reported; otherwise OK just dismisses the dialog.
            case 58:
                builder.setTitle("Card");
                builder.setIcon(R.drawable.ic_dialog_alert_holo_light);
                builder.setMessage("Please select your store before adding card to account");
                builder.setNeutralButton(R.string.ok, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        if (Utils.hasSupport("com.google.android.maps.MapActivity")) {
                            // call store locator activity
                            Intent intent = new Intent(getApplicationContext(), StoreLocatorGoogleMapActivity.class);
                            startActivity(intent);
                            finish();
                        }
                    }
                });
                dialog = builder.create();
                break;
            case 61:
                builder.setTitle("Card");
                builder.setIcon(R.drawable.ic_dialog_alert_holo_light);
                builder.setMessage(R.string.accountFillBothIndependent);
                builder.setNeutralButton(R.string.ok, null);
                dialog = builder.create();
                break;
            case DIALOG_ERROR_RESPONSE:
                builder.setTitle("Card");
                builder.setIcon(R.drawable.ic_dialog_alert_holo_light);
                builder.setMessage("Invalid cardnumber or lastname provided. please check and try again");
                builder.setNeutralButton(getResources().getString(R.string.ok), null);
                dialog = builder.create();
                break;
            // Unknown ids go to the superclass, which creates no dialog for them.
            default:
                dialog = super.onCreateDialog(id);
        }
        return dialog;
    }

    /**
     * Returning false leaves the touch event unconsumed, so the view's own handling still runs.
     */
    @Override
    public boolean onTouch(View v, MotionEvent event) {
        switch (v.getId()) {
            case R.id.imgCardLessHelp:
                showCardHelp(SHOW_CARDLESS_ID_HELP);
                break;
            default:
                break;
        }
        return false;
    }

    /**
     * Shows the help notice window as a modal dialog
     *
     * @param whichHelp the id of the help notice to display
     */
    private void showCardHelp(byte whichHelp) {
        // Shows a title-less, non-cancelable dialog on a fully transparent background, chosen by
        // the byte selector. The inflated layout must contain close_btn, which is the only way to
        // dismiss it.
        final Dialog dialog = new Dialog(this);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        if (dialog.getWindow() != null) {
            dialog.getWindow().setBackgroundDrawable(new ColorDrawable(0));
        }
        View view;
        switch (whichHelp) {
            case SHOW_CARDLESS_ID_HELP:
                view = getLayoutInflater().inflate(R.layout.dialog_help_text_add_a_card, null);
                break;
            case SHOW_INVALID_INPUT_ERROR:
                view = getLayoutInflater().inflate(R.layout.dialog_card_not_found, null);
                break;
            default:
                view = getLayoutInflater().inflate(R.layout.dialog_card_not_found, null);
                break;
        }
        // The close listener is set after setContentView, but it works on the same inflated view,
        // so the order does not matter.
        Button btnCancel = (Button) view.findViewById(R.id.close_btn);
        dialog.setContentView(view);
        // close the dialog on click of cancel
        btnCancel.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View arg0) {
                dialog.dismiss();
            }
        });
        dialog.setCancelable(false);
        dialog.show();
    }

    /**
     * Sends the stored loyalty preference, names and email, nested under an "updateParameters"
     * key, together with the stored card number. A null handler is passed, so nothing here acts on
     * the reply. Cancel calls this right after storing "UNASKED".
     */
    protected void updateUserProfile() {
		// JSONObject.put with a null value removes the key, so a missing name or email is left out
		// of the body rather than sent as null.
		JSONObject obj = new JSONObject();
		try {
			obj.put("loyaltyCardPreferenceEnum", LocalDb.getLoyaltyCardPreference());
			obj.put("firstName", LocalDb.getFirstName());
			obj.put("lastName", LocalDb.getLastName());
			obj.put("emailAddress", LocalDb.getEmailId());

		} catch (JSONException e) {
			e.printStackTrace();
		}
		JSONObject updateParameters = new JSONObject();
		try {
			updateParameters.put("updateParameters", obj);
		} catch (JSONException e) {
			e.printStackTrace();
		}
		String cardnumber = LocalDb.getCardNumber();
		// The card number sent is the one in LocalDb, not any number typed on this screen.
		UpdateProfileWebService.requestUpdate(null, this, cardnumber,updateParameters);
	}

    /**
     * Receives the profile search reply. It is created while the activity is constructed on the
     * main thread, so its callbacks run there and may touch views. handler2 is read only when a
     * message arrives, by which time that field is set.
     */
    @SuppressWarnings("unused")
    private final Handler handler = new Handler(new Handler.Callback() {

        @Override
        public boolean handleMessage(Message msg) {
            // A non-null obj is treated as a JSON profile; a null obj means the reply carries only
            // a what code.
            String respObject = (String) msg.obj;
            if (respObject != null) {
                Gson gson = new Gson();
                Profile profile = null;
                try {
                    // A parse failure is only logged and leaves profile null, which falls through
                    // to the restore branch below.
                    profile = gson.fromJson(respObject, Profile.class);

                } catch (JsonSyntaxException e) {
                    e.printStackTrace();
                }
                // The link request pairs the found profile's loyalty card number with the number
                // in LocalDb, and its reply goes to handler2. The progress indicator stays up
                // meanwhile.
                if (profile!=null) {
                    LinkLoginsWebService
                            .requestLoginsLinkByDigitalId(handler2,
                                    getApplicationContext(),
                                    profile.getLoyaltyCardNumber(), LocalDb.getCardNumber());
                }else{
                    // Without a usable profile the form is unlocked with its entries kept. The
                    // greyed text colours are not reset here.
                    btnSave.setVisibility(View.VISIBLE);
                    progressImg.setVisibility(View.GONE);
                    progressText.setVisibility(View.GONE);
                    twCardNum.setEnabled(true);
                    twLastName.setEnabled(true);
                    enableTouch();
                }
            } else {
                // With a null obj, only what 47 changes the screen; any other code returns without
                // touching the views.
                switch (msg.what) {
                    // Shows the card-not-found help, restores colours, fields, save button and
                    // touch, and records "Card Not Found" for the current module.
                    case 47:
                        showCardHelp(SHOW_INVALID_INPUT_ERROR);
                        reset();
                        twCardNum.setEnabled(true);
                        twLastName.setEnabled(true);
                        twCardNum.setTag("clear");
                        btnSave.setVisibility(View.VISIBLE);
                        progressImg.setVisibility(View.GONE);
                        progressText.setVisibility(View.GONE);
                        enableTouch();
                        FlurryTrackerHelper.onLinkCardAccounts(module, "Card Not Found");
                        break;
                }
            }
            return false;
        }
    });
    /**
     * Every edit, including programmatic setText calls, first resets the card field to its normal
     * background, clear icon, hidden error button and "clear" tag. Exactly 11 characters then
     * switch it to the valid icon and tag and start the 5 second reset. For example the 11th digit
     * marks it valid, while a 10th or 12th character sets isCardNumberError.
     */
    final TextWatcher onCardNumTextChanged = new TextWatcher() {

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {
            twCardNum.setBackgroundResource(editTextDrawable);
            twCardNum.setCompoundDrawablesWithIntrinsicBounds(0, 0, textFieldClear, 0);
            imgErrorCardNum.setVisibility(View.GONE);
            twCardNum.setTag("clear");
            twCardNum.setCompoundDrawablesWithIntrinsicBounds(0, 0, textFieldClear, 0);
            String cardNumber = s.toString();
            // Only the length is checked here, not digit content; the focus listener and save
            // validation use the same length of 11.
            if (cardNumber.length() == 11) {
                isCardNumberError = false;
                twCardNum.setCompoundDrawablesWithIntrinsicBounds(0, 0, R.drawable.icn_valid, 0);
                twCardNum.setTag("valid");
                setErrorFlagVisibility(twCardNum);
            } else {
                isCardNumberError = true;
            }
        }

        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {
        }

        @Override
        public void afterTextChanged(Editable s) {
        }
    };

    /**
     * Handler for the response of the login link request
     */
    @SuppressWarnings("unused")
    private final Handler handler2 = new Handler(new Handler.Callback() {

        // Receives the login-link reply. It runs on the main thread for the same reason as
        // handler, so it may change views and start activities.
        @Override
        public boolean handleMessage(Message msg) {
            switch (msg.what) {
                // Failure: the dialog is closed if showing, then a toast and a restore of the
                // form, touch and colours follow. The attempt is recorded as "Failure".
                case 47:
                    try {
                        if (pdDialog != null && pdDialog.isShowing()) {
                            pdDialog.cancel();
                        }
                    } catch (Exception ex) {
                        ex.printStackTrace();
                    }

                    // The toast uses the activity as context, which is still running because this
                    // branch does not finish it.
                    Toast.makeText(SignUpConfrimRewardsCardActivity.this, "Card cannot be added, try another one",
                            Toast.LENGTH_SHORT).show();
                    progressImg.setVisibility(View.GONE);
                    progressText.setVisibility(View.GONE);
                    btnSave.setVisibility(View.VISIBLE);
                    enableTouch();
                    twLastName.setEnabled(true);
                    twCardNum.setEnabled(true);
                    reset();
                    FlurryTrackerHelper.onLinkCardAccounts(module, "Failure");
                    break;

                case 100:
                    // Outside sign-up, the reward flag is stored and the user is sent back to the
                    // screen named by navigatedFrom. A null or unlisted value starts nothing, so
                    // finish returns to the previous activity.
                    if (!navigateFrom) {
                        LocalDb.setRewardCardYes("Yes");
                        // "Rewards" and "fromNavScreen" open LocusActivity with loadFragment 3 and
                        // no flags. "coupons" uses CLEAR_TOP with SINGLE_TOP and sends no fragment
                        // extra.
                        if (navigatedFrom != null) {
                            if (navigatedFrom.equalsIgnoreCase("Rewards") || navigatedFrom.equalsIgnoreCase("fromNavScreen")) {
                                Intent intent = new Intent(SignUpConfrimRewardsCardActivity.this, LocusActivity.class);
                                intent.putExtra("loadFragment", 3);
                                startActivity(intent);
                            } else if ("coupons".equalsIgnoreCase(navigatedFrom)) {
                                Intent intent = new Intent(SignUpConfrimRewardsCardActivity.this, LocusActivity.class);
                                intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP
                                        | Intent.FLAG_ACTIVITY_SINGLE_TOP);
                                startActivity(intent);
                            } else if ("weeklyad".equalsIgnoreCase(navigatedFrom)) {
                                Intent intent = new Intent(SignUpConfrimRewardsCardActivity.this, WeeklyAdActivity.class);
                                intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
                                startActivity(intent);
                            } else if ("weeklyaddetails".equalsIgnoreCase(navigatedFrom)) {
                                Intent intent = new Intent(SignUpConfrimRewardsCardActivity.this, WeeklyAdDetailsActivity.class);
                                intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
                                startActivity(intent);
                            }
                        }
                        // Set before finish so any screen resumed afterwards can read it; the
                        // caller receives result code 2.
                        linkingIsFinished = true;
                        setResult(2);
                        finish();
                    } else {
                        // In sign-up the flow continues to contact confirmation. The origin,
                        // sign-up mode and searchProfile "Y" are passed along.
                        LocalDb.setRewardCardYes("Yes");
                        Intent contactInfoIntent = new Intent(getApplicationContext(), ContactConfirmationActivity.class);
                        contactInfoIntent.putExtra("navigatedFrom", navigatedFrom);
                        contactInfoIntent.putExtra("fromSignUp", navigateFrom);
                        contactInfoIntent.putExtra("searchProfile", "Y");
                        startActivity(contactInfoIntent);
                        finish();
                    }
                    // Analytics and the coupon refresh flag run after finish is requested, which
                    // is allowed because finish takes effect later.
                    FlurryTrackerHelper.onLinkCardAccounts(module, "Success");
                    if (mAppPreferences != null) {
                        mAppPreferences.putBoolean("refreshCoupons", true);
                    }
                    // These view resets run on an activity that is already finishing; they leave
                    // it unlocked if it lingers.
                    progressImg.setVisibility(View.GONE);
                    progressText.setVisibility(View.GONE);
                    btnSave.setVisibility(View.VISIBLE);
                    enableTouch();
                    reset();
                    break;
                // Any other code only restores text colours; the progress indicator, save button
                // and touch blocking stay as they are.
                default:
                    reset();
            }
            return false;
        }

    });


    /**
     * Async task that searches the profile for the entered card details
     */
    class AddCardToAccountTask extends AsyncTask<String, Void, String> {
        /**
         * Runs one profile search for the entered details. onPreExecute locks and greys the fields
         * and captures their trimmed text on the UI thread. doInBackground starts the search, and
         * the reply arrives at handler rather than through a task result.
         */
        BitmapDrawable frame1, frame2, frame3, frame4, frame5;
        Vector<com.ixvito.mobile.android.handlers.engine.Message> msg;
        AnimationDrawable Anim = new AnimationDrawable();

        /**
         * Runs on the UI thread before doInBackground, so this is the one place the widget values
         * are read and copied into the shared fields.
         */
        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            twCardNum.setEnabled(false);
            twLastName.setEnabled(false);
            // Trimming happens here, so a field holding only spaces passed the length checks in
            // save validation but is sent as an empty string.
            cardnumberinput = twCardNum.getText().toString().trim();
            lastnameinput = twLastName.getText().toString().trim();
            twCardNum.setBackgroundResource(R.drawable.textfield_default);
            twLastName.setBackgroundResource(R.drawable.textfield_default);
            twCardNum.setTextColor(Color.parseColor("#999999"));
            twLastName.setTextColor(Color.parseColor("#999999"));
            // Without the associate layout, associateCardNumberInput keeps its previous value,
            // which starts as an empty string.
            if(isAssociateCardLayout){
                associateCardNumberInput  = associateCardEditText.getText().toString().trim();
                associateCardEditText.setBackgroundResource(R.drawable.textfield_default);
                associateCardEditText.setTextColor(Color.parseColor("#999999"));
            }
            // The sign-up layout uses one frame set and the account screens use the other, five
            // frames in each.
            if (navigateFrom) {
                frame1 = (BitmapDrawable) getResources().getDrawable(R.drawable.progressbar_indeterminate_1);
                frame2 = (BitmapDrawable) getResources().getDrawable(R.drawable.progressbar_indeterminate_4);
                frame3 = (BitmapDrawable) getResources().getDrawable(R.drawable.progressbar_indeterminate_5);
                frame4 = (BitmapDrawable) getResources().getDrawable(R.drawable.progressbar_indeterminate_7);
                frame5 = (BitmapDrawable) getResources().getDrawable(R.drawable.progressbar_indeterminate_8);
            } else {
                frame1 = (BitmapDrawable) getResources().getDrawable(R.drawable.progressbar_indeterminate_bbbbbb_1);
                frame2 = (BitmapDrawable) getResources().getDrawable(R.drawable.progressbar_indeterminate_bbbbbb_4);
                frame3 = (BitmapDrawable) getResources().getDrawable(R.drawable.progressbar_indeterminate_bbbbbb_5);
                frame4 = (BitmapDrawable) getResources().getDrawable(R.drawable.progressbar_indeterminate_bbbbbb_7);
                frame5 = (BitmapDrawable) getResources().getDrawable(R.drawable.progressbar_indeterminate_bbbbbb_8);

            }

            // The frame durations are 100, 200, 300, 400 and 500 ms, so one cycle takes 1500 ms.
            // setOneShot(false) repeats the cycle until the indicator is hidden.
            Anim.addFrame(frame1, 100);
            Anim.addFrame(frame2, 200);
            Anim.addFrame(frame3, 300);
            Anim.addFrame(frame4, 400);
            Anim.addFrame(frame5, 500);
            Anim.setOneShot(false);
            progressImg.setBackgroundDrawable(Anim);
            Anim.start();
        }

        /**
         * Runs off the UI thread and uses only the strings captured in onPreExecute. It returns
         * null, and no onPostExecute is defined, so the outcome is known only through handler.
         */
        @Override
        protected String doInBackground(String... params) {
            // The analytics event is sent whether or not a search request follows.
            FlurryAgent.onEvent("Add Card To Account");

            // avoid null values
            if (cardnumberinput.length() == 0 || cardnumberinput == null) {
                cardnumberinput = "";
            }
            if (lastnameinput.length() == 0 || lastnameinput == null) {
                lastnameinput = "";
            }
            if (associateCardNumberInput.length() == 0 || associateCardNumberInput == null) {
                associateCardNumberInput = "";
            }
            // A search needs a card number or an associate card number; the last name alone never
            // sends one. The two-of-three rule normally guarantees one of them unless trimming
            // emptied it.
            if ((cardnumberinput.length() != 0) || (associateCardNumberInput.length() != 0)) {
                SearchProfileWebService.requestProfileSearchWithCardNumber(handler, SignUpConfrimRewardsCardActivity.this,
                        cardnumberinput, lastnameinput, associateCardNumberInput);
            }
            return null;
        }
    }
    /**
     * Called with the raw value from the barcode scanner. It keeps the first 11 characters, for
     * example "123456789012345" becomes "12345678901". It puts them in the card field only if
     * validateNumber accepts them; setText then runs the text watcher, which marks an 11-character
     * value valid.
     */
    public void processBarcode(String code) {
        // codes shorter than a card number fail the validation below
        String s= code.length() >= 11 ? code.substring(0,11) : code;
        // A prefix containing any character other than a digit or whitespace, or one shorter than
        // 11 characters, shows the invalid-barcode toast and leaves the field unchanged.
        if (validateNumber(s)) {
            twCardNum.setText(s);
        } else {
            Toast.makeText(getApplicationContext(), "Invalid Barcode", Toast.LENGTH_SHORT).show();
        }

    }

    /**
     * FLAG_NOT_TOUCHABLE makes the whole window ignore touch input until enableTouch clears the
     * flag.
     */
    private void disableTouch() {
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_NOT_TOUCHABLE, WindowManager.LayoutParams.FLAG_NOT_TOUCHABLE);
    }

    private void enableTouch() {
        getWindow().clearFlags(WindowManager.LayoutParams.FLAG_NOT_TOUCHABLE);
    }
    /**
     * Shows a title-less, non-cancelable help dialog from any layout resource id; save validation
     * uses it with the associate-card help layout. An int argument picks this overload, while the
     * byte selector constants pick the other.
     */
    private void showCardHelp(int noticeLayout) {
        final Dialog dialog = new Dialog(this);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        if (dialog!=null && dialog.getWindow()!=null) {
            dialog.getWindow().setBackgroundDrawable(new ColorDrawable(0));
        }
        View view = getLayoutInflater().inflate(noticeLayout, null);
        Button btnCancel = (Button) view.findViewById(R.id.close_btn);
        // ok_button is optional and also dismisses the dialog. close_btn is required, because its
        // listener is set without a null check.
        final Button okButton = (Button) view.findViewById(R.id.ok_button);
        if(okButton!=null) {
            okButton.setOnClickListener(new View.OnClickListener()
                                        {
                                            @Override
                                            public void onClick(View v)
                                            {
                                                dialog.dismiss();
                                            }
                                        }
            );
        }
        dialog.setContentView(view);
        // close the dialog on click of cancel
        btnCancel.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View arg0) {
                dialog.dismiss();
            }
        });
        // Non-cancelable, so back presses and outside taps leave it open; only the layout's
        // buttons close it.
        dialog.setCancelable(false);
        dialog.show();
    }
}
