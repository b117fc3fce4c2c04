/*
 * Drives a shared contact-details form activity: a subclass passes its own name to the
 * constructor, and onCreate uses that name to pick either the full form or a reduced address-only
 * form. For each field, onCreate installs a focus listener. When the field loses focus, the
 * listener sends its text to ValidationHelper and turns the integer result into a right-hand icon,
 * a validity flag and an error notice that hides itself after a delay. Subclasses read the flags,
 * and the checkIf… and checkFields methods, to decide whether the form may be submitted.
 * onActivityResult fills the address, name and phone fields from a contact picked on the device.
 */
package com.ixvito.mobile.android.contactInformation;

import android.app.Dialog;
import android.app.ProgressDialog;
import android.app.Service;
import android.content.ContentResolver;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.provider.ContactsContract;
import android.support.v4.app.FragmentActivity;
import android.telephony.PhoneNumberFormattingTextWatcher;
import android.telephony.PhoneNumberUtils;
import android.util.Log;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.ixvito.mobile.android.R;
import com.ixvito.mobile.android.db.LocalDb;
import com.ixvito.mobile.android.myaccount.CommPrefEditAddressActivity;
import com.ixvito.mobile.android.signup_signin.ValidationHelper;
import com.ixvito.mobile.android.utils.CustomSpinnerAdapter;
import com.ixvito.mobile.android.utils.StateNameAbbreviator;
import com.ixvito.mobile.android.utils.StateSpinner;

/**
 * This class reads the widget fields but never assigns them, so a subclass must bind every field
 * the chosen branch uses to a view before this onCreate runs. onCreate attaches listeners to those
 * fields at once.
 */
public abstract class ContactInformationBaseClass extends FragmentActivity {

    /**
     * These are boxed flags, so later assignments of true or false autobox. Name, address and city
     * start invalid. Zip, state and both phones start valid and turn invalid only after a check or
     * a validator result says so.
     */
    protected Boolean namesAreValid = Boolean.valueOf(false);
    protected Boolean addressIsValid = Boolean.valueOf(false);
    protected Boolean cityIsValid = Boolean.valueOf(false);
    protected Boolean zipIsValid = Boolean.valueOf(true);
    protected Boolean stateIsValid = Boolean.valueOf(true);
    protected Boolean homePhoneIsValid =  Boolean.valueOf(true);
    protected Boolean mobilePhoneIsValid =  Boolean.valueOf(true);
    /**
     * Only checkAllFields and checkFields change this flag, and both only set it to true; nothing
     * here sets it back to false.
     */
    protected Boolean fieldsAreConfirmed = Boolean.valueOf(false);

    protected EditText firstNameEditText;
    protected EditText lastNameEditText;
    protected EditText streetAddressEditText;
    protected EditText cityEditText;
    protected EditText zipEditText;
    protected EditText mobilePhoneEditText;

    /**
     * These are loaded once by getValidationIcons in onCreate. Every display…Icon method places
     * one of them as the right-hand compound drawable.
     */
    private Drawable validIcon;
    private Drawable inValidIcon;

    protected ImageView importHintBtn;
    protected ImageView clearFirstNameBtn;
    protected ImageView clearLastNameBtn;
    protected ImageView clearAddressBtn;
    protected ImageView clearCityBtn;
    protected ImageView clearZipBtn;
    protected ImageView clearMobilePhoneBtn;

    protected StateSpinner stateSpinner;

    /**
     * These primitive flags are set by the first- and last-name display icon methods and read by
     * checkAllFields and checkFields.
     */
    protected boolean firstNameIsValid = false;
    protected boolean lastNameIsValid = false;

    protected ValidationHelper validator;

    protected Button firstNameRequiredErrorNotice;
    protected Button lastNameRequiredErrorNotice;
    protected Button addressErrorNotice;
    protected Button cityRequiredErrorNotice;
    protected Button zipRequiredErrorNotice;
    protected Button stateRequiredErrorNotice;
    protected Button mobilePhoneReqErrorNotice;
    protected Button homePhoneReqErrorNotice;

    protected CustomSpinnerAdapter adapter;

    protected ProgressDialog dialog;

    protected boolean isSignUpTask = false;

    /**
     * Holds the mobile number with every non-digit removed. It is rebuilt on every focus change of
     * that field, whether focus is gained or lost.
     */
    private String phoneString;

    private String TAG = "ContactInforBaseClass:";

    /**
     * Set once by the constructor. onCreate and setClearBtnClickListeners compare it, ignoring
     * case, with CommPrefEditAddressActivity to choose the reduced form.
     */
    private final String className;

    /**
     * Both are created only in the full-form branch of onCreate, so they stay null on the
     * CommPrefEditAddressActivity path.
     */
    ProgressDialog progress;
    Handler handler;

    protected ContactInformationBaseClass(String className) {
        this.className = className;
    }

    @Override
    protected void onCreate(final Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The validator is built before any listener is installed, because every focus callback
        // below calls it.
        validator = new ValidationHelper(this);
        System.out.println("  " + className);

        Log.d(TAG, ": Name of the child class " + CommPrefEditAddressActivity.class.getName());

        String commPrefEditAcitvity = CommPrefEditAddressActivity.class.getName().toString();
        System.out.println("  " + commPrefEditAcitvity);

        // The full form adds separate first and last names, phone formatting and validation, the
        // required-name check and the associate lock. The else branch wires only a single name
        // field, zip, address and city.
        if (!className.equalsIgnoreCase("CommPrefEditAddressActivity")) {
            // Icons must be loaded before the first focus change. The display methods pass them
            // straight to the EditText, and a null drawable would show no icon.
            getValidationIcons();

            startFirstNameValidator();
            startLastNameValidator();
            startStAddressValidator();
            startCityValidator();
            startZipValidator();
            startPhoneNumberFormatters();
            startMobileNumberValidator();

            handler = new Handler();
            progress = new ProgressDialog(this);

            // This reads the name fields as they are at this moment, so it only sees text the
            // subclass put there before calling super.onCreate.
            checkRequiredFields();

            // The spinner rows come from the states array resource. Every later getPosition lookup
            // compares against these exact strings, so a value spelled differently is not found.
            String[] states = getResources().getStringArray(R.array.states);
            adapter = new CustomSpinnerAdapter(this, R.layout.spinner_custom_row, states);

            adapter.setDropDownViewResource(R.layout.spinner_dropdown_layout);
            stateSpinner.setAdapter(adapter);
            stateSpinner.setPrompt("State");

            // Runs after the adapter is set, so the spinner it disables already holds the state
            // list.
            checkAssociateStatus();
            setClearBtnClickListeners();
        } else {
            Log.d(TAG, ": Name of the child class " + className);
            Log.d(TAG, ": Name of the child class " + CommPrefEditAddressActivity.class.getName());

            getValidationIcons();

            // The reduced form has one name field, checked through validateName instead of
            // validateFirstLastName.
            startNameValidator();
            startZipValidator();
            startStAddressValidator();
            startCityValidator();

            String[] states = getResources().getStringArray(R.array.states);
            adapter = new CustomSpinnerAdapter(this, R.layout.spinner_custom_row, states);
            adapter.setDropDownViewResource(R.layout.spinner_dropdown_layout);
            stateSpinner.setAdapter(adapter);
            stateSpinner.setPrompt("State");

            setClearBtnClickListeners();

        }

    }

    /**
     * @category Associate Status check - If associate - dialog box appears -
     * editText fields are disabled
     */
    protected void checkAssociateStatus() {
        // Shows the associate notice and locks name, address, state, zip and city. The mobile
        // phone field stays editable.
        if (LocalDb.isAssociateUser() == true) {
            showCardHelp(R.layout.dialog_associate_notice);
            firstNameEditText.setEnabled(false);
            lastNameEditText.setEnabled(false);
            streetAddressEditText.setEnabled(false);
            stateSpinner.setEnabled(false);
            zipEditText.setEnabled(false);
            cityEditText.setEnabled(false);
        }
    }

    protected void setUserInfo(final String savedValue, final EditText targetField) {
        // Skips null, and also the literal text "null" or "false" in any letter case, so a stored
        // "NULL" or "False" leaves the field's current text in place.
        if (savedValue != null && !savedValue.equalsIgnoreCase("null") && !savedValue.equalsIgnoreCase("false")) {
            targetField.setText(savedValue);
        }
    }

    protected void setUserPhoneInfo(final String savedValue, final EditText targetField) {
        // Unlike setUserInfo, this does not filter "false". The value is passed through
        // PhoneNumberUtils.formatNumber before it is shown.
        if (savedValue != null && !savedValue.equalsIgnoreCase("null")) {
            targetField.setText(String.valueOf(PhoneNumberUtils.formatNumber(savedValue)));
        }
    }

    /**
     * @category Logic for the 'X' button inside each of the editText fields on
     * this form
     */
    private void setClearBtnClickListeners() {
        // Each clear button only empties its field's text. The validity flags keep their old
        // values until the field next loses focus and is validated again.
        clearFirstNameBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                firstNameEditText.setText("");
            }
        });
        clearAddressBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                streetAddressEditText.setText("");
            }
        });
        clearZipBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                zipEditText.setText("");
            }
        });
        clearCityBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                cityEditText.setText("");
            }
        });

        // The last-name and mobile clear buttons are wired only on the full form. This mirrors the
        // split in onCreate, so the reduced form does not need those two buttons bound.
        if ( !(className.equalsIgnoreCase("CommPrefEditAddressActivity"))) {

            clearLastNameBtn.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    lastNameEditText.setText("");
                }
            });
            clearMobilePhoneBtn.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    mobilePhoneEditText.setText("");
                }
            });

        }

    }

    /**
     * @category Check to see if the required text fields contain text
     */
    protected void checkRequiredFields() {
        // Only ever sets namesAreValid to true, when both names are non-empty. It never resets the
        // flag, so a name cleared afterwards keeps the earlier true.
        if (!"".equals(firstNameEditText.getText().toString()) && !"".equals(lastNameEditText.getText().toString())) {
            namesAreValid = Boolean.valueOf(true);
        }
    }

    /**
     * @category Check to see if the first name field is blank
     */
    protected void checkIfNameIsBlank() {
        // Like the other checkIf…IsBlank methods, this changes its flag only when the field is
        // empty. Otherwise it keeps whatever the last focus-loss validation set.
        if (firstNameEditText.getText().toString().equals("")) {
            firstNameIsValid = false;

        }
    }

    /**
     * @category Check to see if the zip code field is blank
     */
    protected void checkIfZipIsBlank() {
        if (zipEditText.getText().toString().equals("")) {
            zipIsValid = false;
        }
    }

    /**
     * @category Check to see if the mobile phone number field is blank
     */
    protected void checkIfMobilePhoneIsBlank() {
        // A blank mobile number is marked valid, while the other blank checks mark their fields
        // invalid.
        if (mobilePhoneEditText.getText().toString().equals("")) {
            mobilePhoneIsValid = true;
        }
    }

    /**
     * @category Check to see if the address field is blank
     */
    protected void checkIfAddressIsBlank() {
        if (streetAddressEditText.getText().toString().equals("")) {
            addressIsValid = false;
        }
    }

    /**
     * @category Check to see if the city field is blank
     */
    protected void checkIfCityIsBlank() {
        if (cityEditText.getText().toString().equals("")) {
            cityIsValid = false;
        }
    }

    /**
     * @category Check to see if the state spinner is still on the "State" prompt
     */
    protected void checkIfStateIsSelected() {
        // Any selected entry whose text contains "State" counts as no selection, the prompt
        // included. The match is case-sensitive.
        if (stateSpinner.getSelectedItem().toString().contains("State")) {
            stateIsValid = false;
        } else {
            stateIsValid = true;
        }
    }

    /**
     * @category Data pick from the Addresses stored on the mobile device in the 
     * Contacts List
     *
     * @param requestCode  1 (constant)
     * @param resultCode   RESULT_OK
     */
    @Override
    protected void onActivityResult(final int requestCode, final int resultCode,
                                    final Intent data) {
        // Only request code 1 with RESULT_OK is handled. A cancelled pick or any other code leaves
        // the form unchanged.
        if (requestCode == 1 && resultCode == RESULT_OK) {

            Uri contact = data.getData();
            ContentResolver cr = getContentResolver();
            // Walks every row the picked contact URI returns. Each row's _ID then keys the postal
            // and phone queries below.
            Cursor c = this.managedQuery(contact, null, null, null, null);

            while (c.moveToNext()) {
                String id = c.getString(c
                        .getColumnIndex(ContactsContract.Contacts._ID));
                String name = c
                        .getString(c
                                .getColumnIndex(ContactsContract.Contacts.DISPLAY_NAME));

                final Uri postal_uri = ContactsContract.CommonDataKinds.StructuredPostal.CONTENT_URI;
                final Cursor postal_cursor = getContentResolver()
                        .query(postal_uri,
                                null, // all columns
                                ContactsContract.CommonDataKinds.StructuredPostal.CONTACT_ID
                                        + "=?", new String[]{id}, null);

                // if there are multiple results present, this fetches only the
                // last occurrence of each
                while (postal_cursor.moveToNext()) {
                    String street = postal_cursor
                            .getString(postal_cursor
                                    .getColumnIndex(ContactsContract.CommonDataKinds.StructuredPostal.STREET));
                    // Every postal row overwrites street, city, state and zip, so the values from
                    // the last row stay. The street is set before the other parts are read.
                    streetAddressEditText.setText(street);

                    String city = postal_cursor
                            .getString(postal_cursor
                                    .getColumnIndex(ContactsContract.CommonDataKinds.StructuredPostal.CITY));
                    String state = postal_cursor
                            .getString(postal_cursor
                                    .getColumnIndex(ContactsContract.CommonDataKinds.StructuredPostal.REGION));
                    cityEditText.setText(city);
                    // The region is looked up first under the name StateNameAbbreviator maps it
                    // to, then as given. ArrayAdapter.getPosition returns -1 when absent, so a
                    // region found in neither form leaves the spinner selection unchanged.
                    if (state != null) {
                        int statePosition = adapter.getPosition(StateNameAbbreviator.getStateName(state));
                        if (statePosition < 0) {
                            statePosition = adapter.getPosition(state);
                        }
                        if (statePosition >= 0) {
                            stateSpinner.setSelection(statePosition);
                        }
                    }

                    String zip = postal_cursor
                            .getString(postal_cursor
                                    .getColumnIndex(ContactsContract.CommonDataKinds.StructuredPostal.POSTCODE));
                    zipEditText.setText(zip);
                }
                // The postal cursor comes from a plain query, not managedQuery, so it must be
                // closed here once its rows are read.
                postal_cursor.close();

                // populate the name and phone number fields as well
                if (Integer
                        .parseInt(c.getString(c
                                .getColumnIndex(ContactsContract.Contacts.HAS_PHONE_NUMBER))) > 0) {
                    Cursor pCur = cr.query(
                            ContactsContract.CommonDataKinds.Phone.CONTENT_URI,
                            null,
                            ContactsContract.CommonDataKinds.Phone.CONTACT_ID
                                    + " = ?", new String[]{id}, null);
                    // Each phone row overwrites both fields, so with two numbers the one later in
                    // cursor order stays. The whole display name goes into the first-name field,
                    // and the last-name field is not touched.
                    while (pCur.moveToNext()) {
                        String phone = pCur
                                .getString(pCur
                                        .getColumnIndex(ContactsContract.CommonDataKinds.Phone.NUMBER));
                        firstNameEditText.setText(name);
                        mobilePhoneEditText.setText(phone);
                    }
                    // Closed after the loop for the same reason as the postal cursor: it comes
                    // from a plain query.
                    pCur.close();
                }
            }
        }
    }

    /**
     * @category Custom notice dialog box for the user
     * @param noticeLayout which message is displayed
     */
    private void showCardHelp(int noticeLayout) {
        // The dialog has no title bar and a fully transparent background (colour 0), so only the
        // inflated layout shows.
        final Dialog dialog = new Dialog(this);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.getWindow().setBackgroundDrawable(new ColorDrawable(0));
        View view = getLayoutInflater().inflate(noticeLayout, null);
        TextView helpOverlay = (TextView) view
                .findViewById(R.id.imgCardLessHelpOverlay);
        // The layout passed in must contain close_btn, because the click listener is set on it
        // without a null check.
        Button btnCancel = (Button) view.findViewById(R.id.close_btn);
        dialog.setContentView(view);
        btnCancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View arg0) {
                dialog.dismiss();
            }
        });
        // Because the dialog is not cancelable, the back key and taps outside do nothing;
        // close_btn is the only way to dismiss it.
        dialog.setCancelable(false);
        dialog.show();
    }

    /**
     * @category Retrieve the valid and invalid icons
     */
    private void getValidationIcons() {
        // These are the same two drawables used for every field, shared rather than copied per
        // field.
        validIcon = getResources().getDrawable(R.drawable.icn_valid);
        inValidIcon = getResources().getDrawable(R.drawable.icn_invalid);
    }


    /**
     * @category Validator for the single name edit text field
     */

    public void startNameValidator() {
        // startNameValidator and startFirstNameValidator both set the single focus listener of
        // firstNameEditText, so whichever runs last replaces the other.
        try {
            firstNameEditText
                    .setOnFocusChangeListener(new View.OnFocusChangeListener() {

                        @Override
                        public void onFocusChange(View v, boolean hasFocus) {

                            Log.d(TAG, ": Name edit text focus changed");

                            // On focus loss, non-empty text goes to ValidationHelper and the
                            // result code picks the icons. A blank name gets the invalid icon and
                            // the required notice directly. On focus gain, the icons clear and the
                            // clear button shows while editing.
                            if (hasFocus == false) {
                                // hide keyboard and clear button
                                hideFirstNameKeyboard();
                                hideClearFirstNameButton();

                                if (!"".equals(firstNameEditText.getText()
                                        .toString())) {
                                    int validatorResponse = validator
                                            .validateName(firstNameEditText.getText()
                                                    .toString());

                                    setFirstNamesEditTextIcons(validatorResponse);

                                } else {
                                    clearFirstNameIcons();
                                    displayFirstNameInvalidIcon();
                                    displayFirstNameBlankErrorNotice();
                                }

                            } else {
                                clearFirstNameIcons();
                                displayClearFirstNameButton();
                            }
                        }
                    });

        } catch (Exception e) {
            e.printStackTrace();

        }
    }

    /**
     * Same flow as startNameValidator, except the text is checked with validateFirstLastName, the
     * same method the last-name listener uses.
     */
    public void startFirstNameValidator() {
        try {
            firstNameEditText
                    .setOnFocusChangeListener(new View.OnFocusChangeListener() {

                        @Override
                        public void onFocusChange(View v, boolean hasFocus) {

                            Log.d(TAG, ": Name edit text focus changed");

                            if (hasFocus == false) {
                                // hide keyboard and clear button
                                hideFirstNameKeyboard();
                                hideClearFirstNameButton();

                                if (!"".equals(firstNameEditText.getText()
                                        .toString())) {
                                    int validatorResponse = validator
                                            .validateFirstLastName(firstNameEditText.getText()
                                                    .toString());

                                    setFirstNamesEditTextIcons(validatorResponse);

                                } else {
                                    clearFirstNameIcons();
                                    displayFirstNameInvalidIcon();
                                    displayFirstNameBlankErrorNotice();
                                }

                            } else {
                                clearFirstNameIcons();
                                displayClearFirstNameButton();
                            }
                        }
                    });

        } catch (Exception e) {
            e.printStackTrace();

        }
    }

    public void startLastNameValidator() {
        // No exception is caught here, unlike the first-name validators, so lastNameEditText must
        // be bound before this runs.
        lastNameEditText
                .setOnFocusChangeListener(new View.OnFocusChangeListener() {

                    @Override
                    public void onFocusChange(View v, boolean hasFocus) {

                        Log.d(TAG, ": Name edit text focus changed");

                        if (hasFocus == false) {
                            // hide keyboard and clear button
                            hideLastNameKeyboard();
                            hideClearLastNameButton();

                            // A non-empty last name goes through validateFirstLastName, and
                            // setLastNamesEditTextIcons maps the result. A blank one gets the
                            // invalid icon and the required notice.
                            if (!"".equals(lastNameEditText.getText()
                                    .toString())) {
                                int validatorResponse = validator
                                        .validateFirstLastName(lastNameEditText.getText()
                                                .toString());

                                setLastNamesEditTextIcons(validatorResponse);

                            } else {
                                clearLastNameIcons();
                                displayLastNameInvalidIcon();
                                displayLastNameBlankErrorNotice();
                            }

                        } else {
                            clearLastNameIcons();
                            displayClearLastNameButton();
                        }
                    }
                });
    }

    /**
     * @category Validator for the street address edit text field
     */
    public void startStAddressValidator() {
        streetAddressEditText
                .setOnFocusChangeListener(new View.OnFocusChangeListener() {

                    @Override
                    public void onFocusChange(View v, boolean hasFocus) {
                        // The address field only hides its clear button when it loses focus; the
                        // keyboard stays as it was.
                        if (hasFocus == false) {
                            // hide clear button
                            hideClearAddresButton();

                            if (!"".equals(streetAddressEditText.getText()
                                    .toString())) {
                                int validatorResponse = validator
                                        .validateStreetAddress(streetAddressEditText.getText()
                                                .toString());

                                setStAddressEditTextIcons(validatorResponse);
                            } else {

                                // A blank address clears the old icon, sets the invalid icon and
                                // shows the default street_addr_req message.
                                clearStreetAddressIcons();
                                displayStreetAddressInvalidIcon();
                                displayStAddressErrorNotice();
                            }

                        } else {
                            clearStreetAddressIcons();
                            displayClearStAddressButton();
                        }
                    }
                });
    }

    /**
     * @category Validator for the city edit text field
     */
    public void startCityValidator() {
        cityEditText.setOnFocusChangeListener(new View.OnFocusChangeListener() {

            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                if (hasFocus == false) {
                    // hide clear button
                    hideClearCityBtn();

                    // A blank city skips the clear step. setCompoundDrawablesWithIntrinsicBounds
                    // replaces all four drawables anyway, so only the invalid icon is left.
                    if (!"".equals(cityEditText.getText().toString())) {
                        int validatorResponse = validator
                                .validateCityInput(cityEditText.getText()
                                        .toString());

                        setCityEditTextIcons(validatorResponse);

                    } else {
                        displayInvalidCityIcon();
                        displayCityErrorNotice();
                    }
                } else {
                    clearCityIcons();
                    displayClearCityBtn();
                }
            }
        });
    }

    /**
     * @category Validator for the zip code edit text field
     */
    public void startZipValidator() {
        zipEditText.setOnFocusChangeListener(new View.OnFocusChangeListener() {

            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                if (hasFocus == false) {
                    hideClearZipBtn();

                    // Any non-empty zip goes to validateZipCode. A blank zip is marked invalid by
                    // displayZipInvalidIcon, because showing the notice alone does not change
                    // zipIsValid.
                    if (!"".equals(zipEditText.getText().toString())) {
                        int validatorResponse = validator
                                .validateZipCode(zipEditText.getText().toString());

                        setZipEditTextIcons(validatorResponse);

                    } else {
                        displayZipInvalidIcon();
                        displayZipErrorNotice();
                    }

                } else {
                    clearZipIcons();
                    displayClearZipBtn();
                }
            }
        });
    }

    /**
     * @category Apply phone number format to user input
     */
    public void startPhoneNumberFormatters() {
        // PhoneNumberFormattingTextWatcher formats the number as the user types
        mobilePhoneEditText.addTextChangedListener(new  PhoneNumberFormattingTextWatcher());
    }

    /**
     * @category Validator for the mobile number edit text field
     */
    public void startMobileNumberValidator() {
        mobilePhoneEditText.setOnFocusChangeListener(new View.OnFocusChangeListener() {

            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                // The length test counts digits only. "(555) 010-0199" becomes "5550100199", which
                // has 10 digits and goes on to the validator. "+1 555 010 0199" has 11 digits and
                // shows the error notice without calling the validator.
                phoneString = mobilePhoneEditText.getText()
                        .toString().replaceAll("\\D+", "");

                if (hasFocus == false) {
                    hideClearMobilePhoneBtn();

                    if ("".equals(mobilePhoneEditText.getText().toString())
                            || phoneString.length() != 10) {
                        displayMobilePhoneErrorNotice();

                    } else {
                        homePhoneIsValid = true;

                        // validatePhoneNumber receives the formatted text as typed, not the
                        // stripped digits in phoneString.
                        int validatorResponse = validator
                                .validatePhoneNumber(mobilePhoneEditText.getText()
                                        .toString());

                        setMobilePhoneEditTextIcons(validatorResponse);
                    }
                } else {
                    // Regaining focus removes any icon and shows the clear button. The error
                    // notice still hides on its own timer.
                    clearMobilePhoneIcons();
                    displayClearMobilePhoneBtn();
                }
            }
        });
    }

    /**
     * @category Set valid, invalid or clear icons to the mobile phone edit text
     * fields
     */
    private void setMobilePhoneEditTextIcons(int validatorResponse) {
        // Result 1 marks the number invalid and shows the notice. Result 2 shows the valid icon,
        // which fades after 5000 ms. Result 3 marks it invalid and shows the notice without
        // clearing first. Any other code changes nothing.
        switch (validatorResponse) {
            case 1:
                clearMobilePhoneIcons();
                displayMobilePhoneInvalidIcon();
                displayMobilePhoneErrorNotice();
                break;

            case 2:
                clearMobilePhoneIcons();
                displayMobilePhoneValidIcon();
                break;

            case 3:
                displayMobilePhoneInvalidIcon();
                displayMobilePhoneErrorNotice();
                break;

            default:
                // do nothing
                break;
        }
    }

    private void displayMobilePhoneValidIcon() {
        // The flag stays true after the icon fades, because the fade only removes drawables.
        mobilePhoneIsValid = true;
        mobilePhoneEditText.setCompoundDrawablesWithIntrinsicBounds(null, null,
                validIcon, null);
        // fadeout valid icon
        fadeOutMobilePhoneValidIcon();
    }

    protected void displayMobilePhoneErrorNotice() {
        // Showing this notice also marks the number invalid. That is how the digit-count failure
        // branch sets mobilePhoneIsValid to false without showing an invalid icon.
        mobilePhoneIsValid = false;
        mobilePhoneReqErrorNotice.setVisibility(View.VISIBLE);
        // fadeout error notice
        fadeOutMobilePhoneErrorNotice();
    }

    private void fadeOutMobilePhoneErrorNotice() {
        // Each call posts a new Runnable on a fresh main-thread Handler, and none are cancelled.
        // If the notice is shown again within 3000 ms, the earlier post hides it sooner than
        // expected.
        long fadeOutTime = 3000;

        Handler handler = new Handler();
        handler.postDelayed(new Runnable() {

            @Override
            public void run() {
                mobilePhoneReqErrorNotice.setVisibility(View.GONE);
            }
        }, fadeOutTime);
    }

    private void fadeOutMobilePhoneValidIcon() {
        // Valid icons stay for 5000 ms, against 3000 ms for error notices. Invalid icons have no
        // timer and stay until focus returns or a later result replaces them.
        long fadeOutTime = 5000;

        Handler handler = new Handler();
        handler.postDelayed(new Runnable() {

            @Override
            public void run() {
                clearMobilePhoneIcons();
            }
        }, fadeOutTime);
    }

    private void clearMobilePhoneIcons() {
        // Passing null for every side removes all four compound drawables, not just the right-hand
        // icon.
        mobilePhoneEditText.setCompoundDrawables(null, null, null, null);
    }

    protected void displayMobilePhoneInvalidIcon() {
        mobilePhoneIsValid = false;
        mobilePhoneEditText.setCompoundDrawablesWithIntrinsicBounds(null, null,
                inValidIcon, null);
    }

    private void displayClearMobilePhoneBtn() {
        clearMobilePhoneBtn.setVisibility(View.VISIBLE);
    }

    private void hideClearMobilePhoneBtn() {
        clearMobilePhoneBtn.setVisibility(View.GONE);
    }

    /**
     * @category Set valid, invalid or clear icons to the zip edit text fields
     */
    protected void setZipEditTextIcons(int validatorResponse) {
        // Same result-code mapping as the name fields: 3 shows the invalid icon without a notice,
        // and 1 adds the notice.
        switch (validatorResponse) {

            case 1:
                clearZipIcons();
                displayZipInvalidIcon();
                displayZipErrorNotice();
                break;

            case 2:
                clearZipIcons();
                displayZipValidIcon();
                break;

            case 3:
                clearZipIcons();
                displayZipInvalidIcon();
                break;

            default:
                break;
        }
    }

    private void displayZipValidIcon() {
        // zipIsValid is set before the icon is shown, and the 5000 ms fade that follows does not
        // reset it.
        zipIsValid = true;
        zipEditText
                .setCompoundDrawablesWithIntrinsicBounds(null, null, validIcon,
                        null);
        // fadeout valid icon
        fadeOutZipValidIcon();
    }

    private void fadeOutZipValidIcon() {
        long fadeOutTime = 5000;
        // fadeout icon after 'fadeOutTime'
        Handler handler = new Handler();
        handler.postDelayed(new Runnable() {
            public void run() {
                clearZipIcons();
            }
        }, fadeOutTime);
    }

    /**
     * @category Basic Methods for the zip code validator
     */
    protected void displayZipInvalidIcon() {
        // displayZipErrorNotice leaves zipIsValid alone, so the blank-zip branch relies on this
        // call to mark the zip invalid.
        zipIsValid = false;
        zipEditText.setCompoundDrawablesWithIntrinsicBounds(null, null,
                inValidIcon, null);
    }

    private void clearZipIcons() {
        zipEditText.setCompoundDrawables(null, null, null, null);
    }

    protected void displayZipErrorNotice() {
        zipRequiredErrorNotice.setVisibility(View.VISIBLE);
        // fadeout error notice
        fadeOutZipErrorNotice();
    }

    protected void displayStateErrorNotice() {
        // The null check lets a screen that never binds a state notice still call this method.
        if (stateRequiredErrorNotice != null) {
            stateRequiredErrorNotice.setVisibility(View.VISIBLE);
            // fadeout error notice
            fadeOutStateErrorNotice();
        }
    }

    private void fadeOutStateErrorNotice() {
        long fadeOutTime = 3000;

        Handler handler = new Handler();
        handler.postDelayed(new Runnable() {

            @Override
            public void run() {
                stateRequiredErrorNotice.setVisibility(View.GONE);
            }
        }, fadeOutTime);
    }

    private void fadeOutZipErrorNotice() {
        long fadeOutTime = 3000;

        Handler handler = new Handler();
        handler.postDelayed(new Runnable() {

            @Override
            public void run() {
                zipRequiredErrorNotice.setVisibility(View.GONE);
            }
        }, fadeOutTime);
    }

    private void hideClearZipBtn() {
        clearZipBtn.setVisibility(View.GONE);
    }

    private void displayClearZipBtn() {
        clearZipBtn.setVisibility(View.VISIBLE);
    }

    /**
     * @category Set valid, invalid or clear icons to the city edit text fields
     */
    protected void setCityEditTextIcons(int validatorResponse) {
        // City results follow the same mapping: 1 gives the invalid icon and notice, 2 the fading
        // valid icon, 3 the invalid icon only.
        switch (validatorResponse) {
            case 1:
                clearCityIcons();
                displayInvalidCityIcon();
                displayCityErrorNotice();
                break;

            case 2:
                clearCityIcons();
                displayValidCityIcon();
                break;

            case 3:
                clearCityIcons();
                displayInvalidCityIcon();
                break;

            default:
                break;
        }
    }

    /**
     * @category Basic Methods for the city editText validator
     */
    protected void displayCityErrorNotice() {
        // Showing the notice does not change cityIsValid. Only the display icon methods and
        // checkIfCityIsBlank set that flag.
        cityRequiredErrorNotice.setVisibility(View.VISIBLE);
        // fadeout error notice
        fadeOutCityErrorNotice();
    }

    private void fadeOutCityErrorNotice() {
        long fadeOutTime = 3000;

        Handler handler = new Handler();
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                cityRequiredErrorNotice.setVisibility(View.GONE);
            }
        }, fadeOutTime);
    }

    private void hideClearCityBtn() {
        clearCityBtn.setVisibility(View.GONE);
    }

    private void displayClearCityBtn() {
        clearCityBtn.setVisibility(View.VISIBLE);
    }

    private void clearCityIcons() {
        cityEditText.setCompoundDrawables(null, null, null, null);
    }

    private void displayValidCityIcon() {
        // cityIsValid stays true after the icon fades, until a later invalid result or blank check
        // sets it false.
        cityIsValid = true;
        cityEditText.setCompoundDrawablesWithIntrinsicBounds(null, null,
                validIcon, null);
        // fadeout valid icon
        fadeOutCityValidIcon();
    }

    private void fadeOutCityValidIcon() {
        long fadeOutTime = 5000;

        Handler handler = new Handler();
        handler.postDelayed(new Runnable() {

            @Override
            public void run() {
                clearCityIcons();
            }
        }, fadeOutTime);
    }

    protected void displayInvalidCityIcon() {
        cityIsValid = false;
        cityEditText.setCompoundDrawablesWithIntrinsicBounds(null, null,
                inValidIcon, null);
    }

    /**
     * @category Remaining Methods for the streetAddress editText validator
     */
    private void displayClearStAddressButton() {
        clearAddressBtn.setVisibility(View.VISIBLE);
    }

    protected void displayStAddressErrorNotice() {
        // The no-argument form always shows the required-address message. The overload below shows
        // any string resource through the same notice and the same 3000 ms fade.
        addressErrorNotice.setVisibility(View.VISIBLE);
        addressErrorNotice.setText(R.string.street_addr_req);
        // fadeout error notice
        fadeOutStAddressErrorNotice();
    }

    protected void displayStAddressErrorNotice(int resId) {
        addressErrorNotice.setVisibility(View.VISIBLE);
        addressErrorNotice.setText(resId);
        // fadeout error notice
        fadeOutStAddressErrorNotice();
    }

    private void fadeOutStAddressErrorNotice() {
        long fadeOutTime = 3000;

        Handler handler = new Handler();
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                addressErrorNotice.setVisibility(View.GONE);
            }
        }, fadeOutTime);
    }

    protected void displayStreetAddressInvalidIcon() {
        // Only this method, displayStreetAddressValidIcon and checkIfAddressIsBlank change
        // addressIsValid; the error notice methods do not.
        addressIsValid = false;
        streetAddressEditText.setCompoundDrawablesWithIntrinsicBounds(null,
                null, inValidIcon, null);
    }

    private void clearStreetAddressIcons() {
        streetAddressEditText.setCompoundDrawables(null, null, null, null);
    }

    /**
     * Result 3 differs from the other fields: besides the invalid icon, it shows the
     * street_addr_invalid message in the shared address notice.
     */
    protected void setStAddressEditTextIcons(int response) {
        switch (response) {
            case 1:
                clearStreetAddressIcons();
                displayStreetAddressInvalidIcon();
                displayStAddressErrorNotice();
                break;
            case 2:
                clearStreetAddressIcons();
                displayStreetAddressValidIcon();
                break;
            case 3:
                clearStreetAddressIcons();
                displayStreetAddressInvalidIcon();
                displayStAddressErrorNotice(R.string.street_addr_invalid);
                break;
            default:
                break;
        }
    }

    private void displayStreetAddressValidIcon() {
        addressIsValid = true;
        streetAddressEditText.setCompoundDrawablesWithIntrinsicBounds(null,
                null, validIcon, null);
        fadeOutStreetAddressValidIcon();
    }

    private void fadeOutStreetAddressValidIcon() {
        long fadeOutTime = 5000;

        Handler handler = new Handler();
        handler.postDelayed(new Runnable() {

            @Override
            public void run() {
                clearStreetAddressIcons();
            }
        }, fadeOutTime);
    }

    private void hideClearAddresButton() {
        clearAddressBtn.setVisibility(View.GONE);
    }

    /**
     * @category Serve as a junction Method for the firstName and lastName
     * editText validator
     *
     * @param response validator result code
     */
    protected void setFirstNamesEditTextIcons(int response) {
        // Both first-name validators share this mapping, so validateName and validateFirstLastName
        // must use the same result codes for it to read them correctly.
        switch (response) {

            case 1:
                clearFirstNameIcons();
                displayFirstNameInvalidIcon();
                displayFirstNameBlankErrorNotice();
                break;

            case 2:
                clearFirstNameIcons();
                displayFirstNameValidIcon();
                break;

            case 3:
                clearFirstNameIcons();
                displayFirstNameInvalidIcon();
                break;

            default:
                break;
        }
    }

    /**
     * The last-name mapping mirrors the first-name one: 1 gives the invalid icon and notice, 2 the
     * fading valid icon, 3 the invalid icon only.
     */
    private void setLastNamesEditTextIcons(int response) {
        switch (response) {
            case 1:
                clearLastNameIcons();
                displayLastNameInvalidIcon();
                displayLastNameBlankErrorNotice();
                break;

            case 2:
                clearLastNameIcons();
                displayLastNameValidIcon();
                break;

            case 3:
                clearLastNameIcons();
                displayLastNameInvalidIcon();
                break;

            default:
                break;
        }
    }

    /**
     * @category Basic Methods for the firstName and lastName editText validator
     */
    public void displayFirstNameValidIcon() {
        // Public, so it can be called from outside the class. Besides the icon, it sets
        // firstNameIsValid, which checkAllFields and checkFields read.
        firstNameIsValid = true;
        firstNameEditText.setCompoundDrawablesWithIntrinsicBounds(null, null,
                validIcon, null);
        // fade out valid icon
        fadeOutFirstNameValidIcon();
    }

    private void displayLastNameValidIcon() {
        lastNameIsValid = true;
        lastNameEditText.setCompoundDrawablesWithIntrinsicBounds(null, null,
                validIcon, null);
        // fade out valid icon
        fadeOutLastNameValidIcon();
    }

    private void fadeOutLastNameValidIcon() {
        long fadeOutTime = 5000;

        Handler handler = new Handler();
        handler.postDelayed(new Runnable() {

            @Override
            public void run() {
                clearLastNameIcons();
            }
        }, fadeOutTime);
    }

    private void fadeOutFirstNameValidIcon() {
        long fadeOutTime = 5000;

        Handler handler = new Handler();
        handler.postDelayed(new Runnable() {

            @Override
            public void run() {
                clearFirstNameIcons();
            }
        }, fadeOutTime);
    }

    protected void displayFirstNameBlankErrorNotice() {
        // The notice hides itself 3000 ms later. Showing it does not change firstNameIsValid; only
        // the icon methods do that.
        firstNameRequiredErrorNotice.setVisibility(View.VISIBLE);
        // fadeout error notice
        fadeOutFirstNameBlankErrorNotice();
    }

    protected void displayLastNameBlankErrorNotice() {
        lastNameRequiredErrorNotice.setVisibility(View.VISIBLE);
        // fadeout error notice
        fadeOutLastNameBlankErrorNotice();
    }

    private void fadeOutFirstNameBlankErrorNotice() {
        long fadeOutTime = 3000;

        Handler handler = new Handler();
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                firstNameRequiredErrorNotice.setVisibility(View.GONE);
            }
        }, fadeOutTime);
    }

    private void fadeOutLastNameBlankErrorNotice() {
        long fadeOutTime = 3000;

        Handler handler = new Handler();
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                lastNameRequiredErrorNotice.setVisibility(View.GONE);
            }
        }, fadeOutTime);
    }

    public void displayFirstNameInvalidIcon() {
        // The invalid icon has no fade timer. It stays until the field regains focus or a later
        // result replaces it.
        firstNameIsValid = false;
        firstNameEditText.setCompoundDrawablesWithIntrinsicBounds(null, null,
                inValidIcon, null);
    }

    protected void displayLastNameInvalidIcon() {
        lastNameIsValid = false;
        lastNameEditText.setCompoundDrawablesWithIntrinsicBounds(null, null,
                inValidIcon, null);
    }

    private void clearFirstNameIcons() {
        firstNameEditText.setCompoundDrawables(null, null, null, null);
    }

    private void clearLastNameIcons() {
        lastNameEditText.setCompoundDrawables(null, null, null, null);
    }

    private void hideClearFirstNameButton() {
        clearFirstNameBtn.setVisibility(View.GONE);
    }

    private void hideClearLastNameButton() {
        clearLastNameBtn.setVisibility(View.GONE);
    }

    private void displayClearFirstNameButton() {
        clearFirstNameBtn.setVisibility(View.VISIBLE);
    }

    private void displayClearLastNameButton() {
        clearLastNameBtn.setVisibility(View.VISIBLE);
    }

    private void hideFirstNameKeyboard() {
        // Hides the soft keyboard for the window holding this field; flag 0 asks for no special
        // hide behaviour.
        InputMethodManager inputMethodManager = (InputMethodManager) getSystemService(Service.INPUT_METHOD_SERVICE);
        inputMethodManager.hideSoftInputFromWindow(
                firstNameEditText.getWindowToken(), 0);
    }

    private void hideLastNameKeyboard() {
        InputMethodManager inputMethodManager = (InputMethodManager) getSystemService(Service.INPUT_METHOD_SERVICE);
        inputMethodManager.hideSoftInputFromWindow(
                lastNameEditText.getWindowToken(), 0);
    }

    /**
     * @category Update the confirmed fields flag
     */
    protected void checkAllFields() {
        // Needs only the first name, which suits the single-name form; checkFields below needs
        // both names. Neither method sets fieldsAreConfirmed back to false.
        if (firstNameIsValid == true) {
            fieldsAreConfirmed = true;
        }
    }

    protected void checkFields() {
        if (firstNameIsValid == true && lastNameIsValid == true) {
            fieldsAreConfirmed = true;
        }
    }

    /**
     * @category Set the state spinner to whatever is stored in Local DB
     */
    protected void setStateSpinnerSelection() {
        Log.v(TAG, "SAVED STATE=" + LocalDb.getState());
        // A missing value, or any value containing "null", leaves the spinner unchanged. Otherwise
        // the stored value is mapped through StateNameAbbreviator and looked up in the adapter
        // that onCreate set on the spinner.
        if (LocalDb.getState() != null
                && !LocalDb.getState().contains("null")) {
            Log.v(TAG, "SAVED STATE=" + LocalDb.getState());
            CustomSpinnerAdapter stateAdapter = (CustomSpinnerAdapter) stateSpinner
                    .getAdapter();
            int selectedState = stateAdapter.getPosition(StateNameAbbreviator
                    .getStateName(LocalDb.getState()));
            stateSpinner.setSelection(selectedState);
        }
    }

    protected void disableTouch() {
        // FLAG_NOT_TOUCHABLE makes the whole window ignore touches until enableTouch clears it.
        // Every disableTouch needs a matching enableTouch on each path that follows, including
        // failures.
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_NOT_TOUCHABLE,
                WindowManager.LayoutParams.FLAG_NOT_TOUCHABLE);
    }

    protected void enableTouch() {
        getWindow().clearFlags(WindowManager.LayoutParams.FLAG_NOT_TOUCHABLE);
    }
}
