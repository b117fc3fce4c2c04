/*
 * Runs the forgot-password screen: the user types an email, checks inherited from
 * LoginBaseActivity decide whether it is valid, and a valid address goes to ResetPasswordService
 * together with this class's handler. The handler acts on two result codes: 102 opens the
 * confirmation screen and 47 shows a no-account error, and each outcome is logged to Flurry. While
 * a request is pending, the submit button is swapped for a progress view, and only the 47 path
 * swaps it back. The SaxListener callbacks only record their results in fields.
 */
package com.ixvito.mobile.android.signup_signin;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.PorterDuff;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.flurry.android.FlurryAgent;
import com.ixvito.mobile.android.R;
import com.ixvito.mobile.android.handlers.engine.SaxListener;
import com.ixvito.mobile.android.newaccountservices.ResetPasswordService;
import com.ixvito.mobile.android.utils.Logger;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class ForgotPasswordActivity extends LoginBaseActivity implements SaxListener {
    Activity activity = this;
    private Button confirmationBtn;
    private ImageView cancelActivityButton;
    private TextView goBackButton;

    private View progress;
    private ProgressBar progressbar;

    private String errorMsg = "";

    /**
     * Replaced, not appended to, each time parsingSuccess is called.
     */
    private List<com.ixvito.mobile.android.handlers.engine.Message> msgList = new ArrayList<com.ixvito.mobile.android.handlers.engine.Message>();
    /**
     * parsingError sets this flag and connectionError sets connectionFlag; nothing here sets
     * either back to false.
     */
    private boolean parsingFlag = false;
    private boolean connectionFlag = false;

    /**
     * Built with the no-argument constructor while the activity is created, so it uses the main
     * thread's looper and may touch views. Any msg.what other than 102 or 47 passes through the
     * switch with no effect.
     */
    private Handler handler = new Handler() {

        public void handleMessage(Message msg) {
            Intent intent = null;
            int errorFlag = R.layout.no_email_found_error;
            HashMap<String, String> articleParams = new HashMap<String, String>();
            switch (msg.what) {
                // password reset request accepted
                case 102:
                    // The confirmation screen slides up from the bottom, but this activity is not
                    // finished and its progress view stays shown.
                    intent = new Intent(activity, ForgotPasswordConfirmationActivity.class);
                    startActivity(intent);
                    activity.overridePendingTransition(R.anim.enter_in_from_bottom, R.anim.anim_static);

                    articleParams.put("Status", "Success");
                    articleParams.put("Action", "Forgot Password");
                    FlurryAgent.logEvent("Sign In", articleParams);
                    break;
                // no account found for the email
                case 47:
                    // Restores the submit button so another address can be sent.
                    showLoginError(errorFlag);
                    deactivateProgressbar();

                    articleParams.put("Status", "Failure");
                    articleParams.put("Action", "Forgot Password");
                    FlurryAgent.logEvent("Sign In", articleParams);
                    break;
            }
        }
    };

    /**
     * Every view and the validator are looked up and every listener is installed before
     * super.onCreate, so the base class's onCreate sees all fields assigned. setContentView must
     * come first because findViewById needs the inflated layout.
     */
    protected void onCreate(Bundle bundle) {
        setContentView(R.layout.forgot_password);
        isEmailOnly = true;

        emailUsernameEditTextView = (EditText) findViewById(R.id.forgot_email_address);
        confirmationBtn = (Button) findViewById(R.id.get_my_pass);
        cancelActivityButton = (ImageView) findViewById(R.id.cancel_activity_btn);
        goBackButton = (TextView) findViewById(R.id.back_to_sign_in);
        usernameRequiredErrorNotice = (Button) findViewById(R.id.email_req_notice);
        usernameInvalidErrorNotice = (Button) findViewById(R.id.email_invalid_notice);
        clearTextBtn = (ImageView) findViewById(R.id.clear_text_btn);
        validator = new ValidationHelper(activity);

        progress = (View) findViewById(R.id.forgot_email_progress);
        progressbar = (ProgressBar) findViewById(R.id.forgot_email_progressbar);

        setCancelActivityButtonListener();
        setBackTextListener();
        setConfirmationBtnClickListener();
        setEmailUsernameEditTextFocusListener();
        setEmailUsernameTextChangedListener();
        setEmailEditTextEnterBtnListener();
        super.onCreate(bundle);
    }

    public void setConfirmationBtnClickListener() {
        confirmationBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Focus is dropped first, and only then are the inherited emailUsernameIsValid and
                // emailUsernameInput read.
                emailUsernameEditTextView.clearFocus();

                if (!emailUsernameIsValid) {
                    displayEmailUsernameInvalidIcon();

                    // An empty input gets the "required" notice, and any non-empty text that
                    // failed validation gets the "invalid" notice.
                    if ("".equals(emailUsernameInput)) {
                        displayUsernameBlankErrorNotice();
                    } else {
                        displayUsernameInvalidErrorNotice();
                    }
                } else {
                    //request link to the email
                    progressbar.getIndeterminateDrawable().setColorFilter(getResources().getColor(R.color.white), PorterDuff.Mode.SRC_IN);
                    // Once the button is GONE it can't be tapped, so repeated taps can't send
                    // duplicate requests while one is pending.
                    initiateProgressBar();

                    String validationType = "LOST_PASSWORD";
                    // This class learns the outcome only through the handler's codes 102 and 47.
                    ResetPasswordService.requestPasswordReset(handler, ForgotPasswordActivity.this, validationType, emailUsernameEditTextView.getText().toString());
                }

            }
        });
    }

    /**
     * From here to displayPasswordReminderIcon, the base class's cancel and password hooks have
     * empty bodies because the screen has only the email field. Closing is wired separately by
     * setCancelActivityButtonListener.
     */
    @Override
    protected void setCancelActivityButtonClickListener() {
    }

    @Override
    protected void setPasswordTextChangedListener() {
    }

    @Override
    protected void setPasswordEditTextEnterBtnListener() {
    }

    @Override
    protected void setPasswordEditTextFocusListener() {
    }

    @Override
    protected void toggleConfirmationButtonAccessibility() {
    }

    @Override
    protected void hidePasswordHelper() {
    }

    @Override
    protected void clearPasswordIcons() {
    }

    @Override
    protected void displayPasswordReminderIcon() {
    }

    /**
     * Enter only validates and shows notices; unlike the button, it never sends a request.
     * Returning true consumes the Enter key-down, while other keys and the Enter key-up return
     * false so the field handles them normally.
     */
    protected void setEmailEditTextEnterBtnListener() {
        emailUsernameEditTextView.setOnKeyListener(new View.OnKeyListener() {
            @Override
            public boolean onKey(View v, int keyCode, KeyEvent event) {

                // If the event is a key-down event on the "enter" button
                if ((event.getAction() == KeyEvent.ACTION_DOWN) && (keyCode == KeyEvent.KEYCODE_ENTER)) {
                    // Perform action on key press
                    emailUsernameEditTextView.clearFocus();

                    InputMethodManager in = (InputMethodManager) activity.getSystemService(Context.INPUT_METHOD_SERVICE);
                    in.hideSoftInputFromWindow(emailUsernameEditTextView.getWindowToken(), 0);

                    if (!emailUsernameIsValid) {
                        displayEmailUsernameInvalidIcon();

                        if ("".equals(emailUsernameInput)) {
                            displayUsernameBlankErrorNotice();
                        } else {
                            displayUsernameInvalidErrorNotice();
                        }
                    }

                    return true;
                }
                return false;
            }
        });
    }

    /**
     * The close icon and the back-to-sign-in text both end in backToPreviousActivity, so both
     * exits behave the same.
     */
    private void setCancelActivityButtonListener() {
        cancelActivityButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                backToPreviousActivity();
            }
        });
    }

    private void setBackTextListener() {
        goBackButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                backToPreviousActivity();
            }
        });
    }

    /**
     * The transition has to be set right after finish for it to apply to this exit. It slides the
     * screen out to the bottom.
     */
    public void backToPreviousActivity() {
        finish();
        activity.overridePendingTransition(R.anim.anim_static, R.anim.exit_to_bottom);
    }

    /**
     * deactivateProgressbar reverses this swap but leaves the bar indeterminate.
     */
    public void initiateProgressBar() {
        progressbar.setIndeterminate(true);
        confirmationBtn.setVisibility(View.GONE);
        progress.setVisibility(View.VISIBLE);
    }

    private void deactivateProgressbar() {
        progress.setVisibility(View.GONE);
        confirmationBtn.setVisibility(View.VISIBLE);
    }

    @Override
    public void parsingSuccess(final List<com.ixvito.mobile.android.handlers.engine.Message> list) {
        Logger.printLogI("ForgotPasswordActivity: ", "size of list=" + list.size());
        msgList = list;
    }

    @Override
    public void parsingError(String message) {
        // errorMsg is shared with connectionError, so whichever callback runs last decides its
        // value.
        errorMsg = message;
        parsingFlag = true;
    }

    @Override
    public void connectionError(String message) {
        errorMsg = message;
        connectionFlag = true;
    }
}
