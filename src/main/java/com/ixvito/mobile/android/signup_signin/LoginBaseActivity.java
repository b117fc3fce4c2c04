/*
 * Drives email/username and password entry for the activities that extend this abstract class.
 * Text watchers copy each field into emailUsernameInput and passwordInput and redraw the password
 * hint icons. Focus-loss handlers run the validator and set emailUsernameIsValid and
 * passwordIsValid. Most paths end in toggleConfirmationButtonAccessibility, which enables the
 * confirmation button only when both flags are true. A local "QasValidation" broadcast, registered
 * from onStart to onStop, can also set the email flag, and many icons and notices hide themselves
 * later through Handler.postDelayed timers.
 */
package com.ixvito.mobile.android.signup_signin;

import android.app.Dialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.FragmentActivity;
import android.support.v4.content.LocalBroadcastManager;
import android.text.Editable;
import android.text.TextWatcher;
import android.text.method.PasswordTransformationMethod;
import android.text.method.SingleLineTransformationMethod;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.facebook.AccessToken;
import com.facebook.login.widget.LoginButton;
import com.ixvito.mobile.android.R;

/**
 * Nothing in this class assigns the view fields or validator, yet onCreate and the listeners
 * dereference them, so they must be non-null before they are used.
 */
abstract class LoginBaseActivity extends FragmentActivity {
	protected EditText emailUsernameEditTextView;
	protected EditText passwordEditTextView;

	protected ImageView cancelActivityButton;

	protected Button confirmationBtn;
	protected View passwordHelper;

	protected ImageView clearTextBtn;
	protected Button usernameRequiredErrorNotice;
	protected Button usernameInvalidErrorNotice;

	protected Button passwordRequiredErrorNotice;

	/**
	 * Its methods return codes 1, 2 or 3, which setUsernameEditTextIcons and
	 * setPasswordEditTextIcons turn into flags and icons; 2 is treated as valid, and 1 and 3 as
	 * invalid.
	 */
	protected ValidationHelper validator;

	protected TextView policyLink;
	protected TextView termsLink;
	/**
	 * Copy of the email field text, refreshed in afterTextChanged; the focus-loss check validates
	 * this copy rather than reading the view.
	 */
	protected String emailUsernameInput = "";
	private String passwordInput = "";
	/**
	 * When true, focus loss calls validateEmailInput; otherwise it calls validateEmailOrUsername.
	 */
	protected Boolean isEmailOnly = false;

	/**
	 * The confirmation button is enabled only when both flags are true; both start false, and each
	 * is unboxed on every check.
	 */
	protected Boolean emailUsernameIsValid = false;
	protected Boolean passwordIsValid = false;

	private String TAG = LoginBaseActivity.class.getSimpleName();

	private BroadcastReceiver receiver;

	// Facebook login
	AccessToken accessToken;
	protected LoginButton facebookBtn;
	String emailFbUser;
	String firstName;
	String lastName;

	// Constants and Counters
	protected static String CALLBACK_URL;
	protected static int counter = 0;
	protected TextView passwordHelperLengthHint;
	protected TextView passwordHelperAcceptedCharsHint;
	protected ImageView passwordReminderIcn;

	@Override
	public void onStart() {
		// Registering here and unregistering in onStop means broadcasts arrive only while the
		// activity is started; receiver already exists because onCreate runs before the first
		// onStart.
		super.onStart();
		IntentFilter filter = new IntentFilter();
		filter.addAction("QasValidation");
		LocalBroadcastManager.getInstance(this).registerReceiver(receiver,
				filter);
	}

	@Override
	public void onStop() {
		LocalBroadcastManager.getInstance(this).unregisterReceiver(receiver);
		super.onStop();
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		// A "QasValidation" broadcast overrides the local email check. A missing "validation"
		// extra counts as invalid, and either outcome also sets emailUsernameIsValid through the
		// icon helpers and refreshes the button.
		receiver = new BroadcastReceiver() {
			@Override
			public void onReceive(Context context, Intent intent) {
				if (intent.getAction().equalsIgnoreCase("QasValidation")) {
					Boolean isValid = intent.getBooleanExtra("validation",
							false);
					Log.v(TAG, " onReceive: " + isValid.toString());
					if (isValid) {
						displayEmailUsernameValidIcon();
					} else {
						displayEmailUsernameInvalidIcon();
					}
					toggleConfirmationButtonAccessibility();
				}
			}
		};

		// These calls attach listeners to the email and password fields and the cancel button, so
		// those views must be set before this point.
		setEmailUsernameEditTextFocusListener();
		setEmailUsernameTextChangedListener();

		setPasswordTextChangedListener();
		setPasswordEditTextFocusListener();
		setPasswordEditTextEnterBtnListener();

		setCancelActivityButtonClickListener();

		// Both flags are still false, so this first call leaves the button disabled and dark grey.
		toggleConfirmationButtonAccessibility();
	}

	/* Back button cancels the activity */
	@Override
	public void onBackPressed() {
		cancelActivity();
	}

	protected void setCancelActivityButtonClickListener() {
		cancelActivityButton.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				cancelActivity();
			}
		});
	}

	// Default animation for cancelling activity, use for login or email input
	// if no override needed.
	protected void cancelActivity() {
		// overridePendingTransition, called right after finish, sets this exit's animation:
		// anim_static for the incoming screen and exit_to_bottom for this one.
		finish();
		overridePendingTransition(R.anim.anim_static, R.anim.exit_to_bottom);
	}

	/*
	 * On focus lost, validate the email/username input and show the valid or
	 * invalid icon; blank input shows the invalid icon and the blank error
	 * notice. On focus gained, hide the password helper, clear the icons and
	 * show the Clear Text button.
	 */
	protected void setEmailUsernameEditTextFocusListener() {
		emailUsernameEditTextView
				.setOnFocusChangeListener(new View.OnFocusChangeListener() {

					@Override
					public void onFocusChange(View v, boolean hasFocus) {
						if (!hasFocus) {
							hideEmailUsernameKeyboard();

							hideClearTextButton();
							// mask the password field again
							if (passwordEditTextView != null)
								passwordEditTextView
										.setTransformationMethod(new PasswordTransformationMethod());

							// The empty branch skips the validator and shows both the invalid icon
							// and the blank notice; emailUsernameIsValid is set false in either
							// branch before the button is refreshed.
							if (!"".equals(emailUsernameInput)) {
								int validatorResponse;
								if (isEmailOnly)
									validatorResponse = validator
											.validateEmailInput(emailUsernameInput);
								else
									validatorResponse = validator
											.validateEmailOrUsername(emailUsernameInput);

								setUsernameEditTextIcons(validatorResponse);
								toggleConfirmationButtonAccessibility();
							} else {
								displayEmailUsernameInvalidIcon();
								displayUsernameBlankErrorNotice();
								toggleConfirmationButtonAccessibility();
							}
						} else {
							// On focus gain, icons from the last check are cleared so only the
							// clear-text button shows while editing.
							hidePasswordHelper();
							clearEmailUsernameIcons();
							displayClearTextIcon();
						}
					}
				});
	}

	// Hide the soft keyboard for the given input field
	public void hidePasswordKeyboard() {
		InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
		// The window token ties the hide request to the window that holds the field.
		imm.hideSoftInputFromWindow(passwordEditTextView.getWindowToken(), 0);
	}

	public void hideEmailUsernameKeyboard() {
		InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
		imm.hideSoftInputFromWindow(emailUsernameEditTextView.getWindowToken(),
				0);
	}

	/*
	 * Listen for text change in email field, set the clear text listener and
	 * keep the text as entered by user
	 */
	protected void setEmailUsernameTextChangedListener() {
		emailUsernameEditTextView.addTextChangedListener(new TextWatcher() {

			@Override
			public void onTextChanged(CharSequence s, int start, int before,
					int count) {
				// Each keystroke attaches a fresh clear-text listener, replacing the previous one.
				// onTextChanged runs before afterTextChanged, so emailUsernameInput still holds
				// the old text here.
				setClearTextButtonListener();
				toggleConfirmationButtonAccessibility();
			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count,
					int after) {
			}

			@Override
			public void afterTextChanged(Editable editable) {
				emailUsernameInput = editable.toString();
			}
		});
	}

	/* Display input field icons/interaction for email/username */
	protected void setUsernameEditTextIcons(int validation) {
		// Any code other than 1, 2 or 3 matches no case and leaves the flag and icons unchanged.
		switch (validation) {
		case 2:
			emailUsernameIsValid = true;
			clearEmailUsernameIcons();
			displayEmailUsernameValidIcon();
			break;
		case 3:
			emailUsernameIsValid = false;
			clearEmailUsernameIcons();
			displayEmailUsernameInvalidIcon();
			break;

		case 1:
			emailUsernameIsValid = false;
			clearEmailUsernameIcons();
			displayEmailUsernameInvalidIcon();
			displayUsernameBlankErrorNotice();
			break;
		}
	}

	/*
	 * Mask or reveal the password on focus changes and validate the input
	 * when focus is lost
	 */
	protected void setPasswordEditTextFocusListener() {
		passwordEditTextView
				.setOnFocusChangeListener(new View.OnFocusChangeListener() {

					@Override
					public void onFocusChange(View v, boolean hasFocus) {
						if (!hasFocus) {
							hidePasswordHelper();
							passwordEditTextView
									.setTransformationMethod(new PasswordTransformationMethod());
							// The reminder icon depends on the flag as it stood before this
							// focus-loss validation, for example true after the hint icons
							// accepted "abc_12".
							if (passwordIsValid) {
								displayPasswordReminderIcon();
							}
							// An empty password skips the validator; the hint icons for empty
							// input have already set passwordIsValid false, so the button stays
							// disabled.
							if (!"".equals(passwordInput)) {
								int validatorResponse = validator
										.validatePassword(passwordInput);
								setPasswordEditTextIcons(validatorResponse);
								toggleConfirmationButtonAccessibility();
							} else
								toggleConfirmationButtonAccessibility();
						} else {
							// While focused, the password is shown as plain single-line text;
							// focus loss switches back to PasswordTransformationMethod.
							passwordEditTextView
									.setTransformationMethod(new SingleLineTransformationMethod());
							// Re-attaching on every focus gain replaces the key listener with an
							// equal one.
							setPasswordEditTextEnterBtnListener();
							hidePasswordReminderIcon();
						}
					}
				});
	}

	/*
	 * Enter key on the password field clears focus, hides the keyboard and
	 * flags input shorter than 6 characters
	 */
	protected void setPasswordEditTextEnterBtnListener() {
		passwordEditTextView.setOnKeyListener(new View.OnKeyListener() {

			@Override
			public boolean onKey(View v, int keyCode, KeyEvent event) {
				boolean enterEvent = false;
				// Only the key-down of Enter is consumed (returns true); other keys and the Enter
				// key-up return false and reach the EditText.
				if ((event.getAction() == KeyEvent.ACTION_DOWN)
						&& (keyCode == KeyEvent.KEYCODE_ENTER)) {
					enterEvent = true;
					passwordEditTextView.clearFocus();

					hidePasswordKeyboard();
					String userEntry = passwordEditTextView.getText()
							.toString();
					// Only the length is checked: "abc12" (5 chars) sets the flag false and shows
					// the error; six or more characters leave the flag as the hint icons set it.
					if (userEntry.length() < 6) {
						passwordIsValid = false;
						hidePasswordReminderIcon();
						displayPasswordInvalidIcon();
						displayPasswordErrorNotice();
					}
				}
				return enterEvent;

			}
		});
	}

	protected void setPasswordTextChangedListener() {
		passwordEditTextView.addTextChangedListener(new TextWatcher() {

			@Override
			public void onTextChanged(CharSequence s, int start, int before,
					int count) {
				// Each keystroke shows the helper and posts its own hide 2000 ms later, so the
				// helper disappears 2 s after any keystroke and reappears on the next one.
				clearPasswordIcons();
				displayPasswordHelper();
				fadeOutPasswordHelper();
				setPasswordHelperIcons();
				toggleConfirmationButtonAccessibility();
			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count,
					int after) {
			}

			@Override
			public void afterTextChanged(Editable sequence) {
				// passwordInput is set after the hint icons ran; those read the EditText directly,
				// so they already see the new text.
				passwordInput = sequence.toString();
			}
		});

	}

	private void setPasswordHelperIcons() {
		boolean length, charsAccepted;
		length = charsAccepted = false;
		String input = passwordEditTextView.getText().toString();
		// Matches one or more characters, each a letter, digit, underscore, '@' or '.'; "abc_12"
		// matches, while "ab cd" and the empty string do not.
		Boolean acceptedCharset = passwordEditTextView
				.getText()
				.toString()
				.matches(
						"^[A-Za-z_@.\\d][A-Za-z.\\d_@]*$");

		// Example: "abc12" gets the length-invalid icon; "" gets the neutral icon; "abc123" gets
		// the valid icon and sets length.
		if (input.length() >= 6) {
			displayPasswordLengthValidIcn();
			length = true;
		} else if (input.length() == 0)
			displayPasswordLengthNeutralIcn();
		else
			displayPasswordLengthInvalidIcn();

		if (acceptedCharset) {
			displayValidPasswordCharsIcn();
			charsAccepted = true;
		} else if (input.length() == 0) {
			displayNeutralPasswordCharsIcn();
		} else
			displayInvalidPasswordCharsIcn();

		// Among the hint icons, only this branch sets passwordIsValid true; the invalid and
		// neutral helpers set it false, so "abc12" leaves it false and "abc_12" sets it true.
		if (length && charsAccepted) {
			fadeOutPasswordHelper();
			passwordIsValid = true;
		}
		toggleConfirmationButtonAccessibility();
	}

	private void displayInvalidPasswordCharsIcn() {
		// Besides the icon, this resets passwordIsValid, so one failing rule blocks the button.
		Drawable neutralIcn = getResources().getDrawable(R.drawable.icn_invalid);
		passwordHelperAcceptedCharsHint.setCompoundDrawablesWithIntrinsicBounds(neutralIcn,
				null, null, null);
		passwordIsValid = false;

	}

	private void displayNeutralPasswordCharsIcn() {
		// Used only for empty input; the flag is reset so an emptied field disables the button.
		Drawable neutralIcn = getResources().getDrawable(R.drawable.icn_valid);
		passwordHelperAcceptedCharsHint.setCompoundDrawablesWithIntrinsicBounds(neutralIcn,
				null, null, null);
		passwordIsValid = false;

	}

	private void displayValidPasswordCharsIcn() {
		// Leaves passwordIsValid alone; setPasswordHelperIcons sets it true only when the length
		// rule also passes.
		Drawable checkbox = getResources().getDrawable(R.drawable.icn_valid_inline);
		passwordHelperAcceptedCharsHint.setCompoundDrawablesWithIntrinsicBounds(checkbox,
				null, null, null);
	}

	private void displayPasswordLengthInvalidIcn() {
		// Also resets passwordIsValid, like the invalid-characters helper.
		Drawable neutralIcn = getResources().getDrawable(R.drawable.icn_invalid);
		passwordHelperLengthHint.setCompoundDrawablesWithIntrinsicBounds(neutralIcn, null,
				null, null);
		passwordIsValid = false;

	}

	private void displayPasswordLengthNeutralIcn() {
		// Shown only for empty input; resets passwordIsValid as well.
		Drawable neutralIcn = getResources().getDrawable(R.drawable.icn_valid);
		passwordHelperLengthHint.setCompoundDrawablesWithIntrinsicBounds(neutralIcn, null,
				null, null);
		passwordIsValid = false;

	}

	private void displayPasswordLengthValidIcn() {
		// Leaves the flag for the combined check in setPasswordHelperIcons.
		Drawable checkbox = getResources().getDrawable(R.drawable.icn_valid_inline);
		passwordHelperLengthHint.setCompoundDrawablesWithIntrinsicBounds(checkbox, null,
				null, null);
	}

	protected void toggleConfirmationButtonAccessibility() {

		// Enabled means white text; disabled means dark grey text, so the colour always follows
		// the enabled state.
		if (emailUsernameIsValid && passwordIsValid) {
			confirmationBtn.setTextColor(this.getResources().getColor(
					R.color.white));
			confirmationBtn.setEnabled(true);
		} else {
			confirmationBtn.setTextColor(this.getResources().getColor(
					R.color.dark_grey));
			confirmationBtn.setEnabled(false);
		}

	}

	protected void hidePasswordReminderIcon() {
		passwordReminderIcn.setVisibility(View.GONE);
	}

	protected void displayPasswordReminderIcon() {
		passwordReminderIcn.setVisibility(View.VISIBLE);
	}

	/* Display input field icons/interaction for password caractere string */
	protected void setPasswordEditTextIcons(int validatorResponse) {
		// 2 sets the flag true and hides the valid icon after 5 s and the helper after 2 s; 1 and
		// 3 both show the invalid icon and the error notice.
		switch (validatorResponse) {
		case 2:
			passwordIsValid = true;
			clearPasswordIcons();
			displayPasswordValidIcon();
			hidePasswordReminderIcon();
			fadeOutPasswordHelper();
			break;
		case 3:
			passwordIsValid = false;
			clearPasswordIcons();
			displayPasswordInvalidIcon();
			displayPasswordErrorNotice();
			break;

		case 1:
			passwordIsValid = false;
			clearPasswordIcons();
			displayPasswordInvalidIcon();
			displayPasswordErrorNotice();
			break;
		}
	}

	private void displayPasswordHelper() {
		passwordHelper.setVisibility(View.VISIBLE);
	}

	protected void hidePasswordHelper() {
		passwordHelper.setVisibility(View.GONE);
	}

	private void fadeOutPasswordHelper() {
		long delay = 2000;
		// The Handler binds to the Looper of the calling thread, here the UI thread of the text
		// and focus callbacks, so the hide runs there 2000 ms later.
		new Handler().postDelayed(new Runnable() {

			@Override
			public void run() {
				hidePasswordHelper();
			}
		}, delay);

	}

	protected void displayPasswordValidIcon() {
		Drawable checkbox = getResources().getDrawable(R.drawable.icn_valid);

		passwordEditTextView.setCompoundDrawablesWithIntrinsicBounds(null, null,
				checkbox, null);
		// The valid icon is removed 5000 ms later, while passwordIsValid stays true.
		fadeOutPasswordValidIcon();
	}

	private void fadeOutPasswordValidIcon() {
		long delay = 5000;
		new Handler().postDelayed(new Runnable() {
			public void run() {
				clearPasswordIcons();
			}
		}, delay);
	}

	protected void displayPasswordInvalidIcon() {
		// After 3000 ms the invalid icon is replaced by the reminder icon.
		long delay = 3000;
		Drawable errorIcon = getResources().getDrawable(R.drawable.icn_invalid);

		passwordEditTextView.setCompoundDrawablesWithIntrinsicBounds(null, null,
				errorIcon, null);
		new Handler().postDelayed(new Runnable() {
			public void run() {

				clearPasswordIcons();
				displayPasswordReminderIcon();

			}
		}, delay);
	}

	protected void clearPasswordIcons() {
		// Passing null for all four positions removes every compound drawable, including the valid
		// and invalid icons.
		passwordEditTextView.setCompoundDrawables(null, null, null, null);
	}

	protected void displayPasswordErrorNotice() {
		// The notice is hidden again 2000 ms later.
		passwordRequiredErrorNotice.setVisibility(View.VISIBLE);
		fadeOutPasswordReqsErrorNotice();

	}

	protected void fadeOutPasswordReqsErrorNotice() {
		long delay = 2000;
		new Handler().postDelayed(new Runnable() {
			public void run() {
				passwordRequiredErrorNotice.setVisibility(View.GONE);
			}
		}, delay);
	}

	/* Show the valid icon in the email/username input field */
	protected void displayEmailUsernameValidIcon() {
		// The flag is set before drawing, so the broadcast receiver and setUsernameEditTextIcons
		// both mark the input valid through this call; the icon fades after 5000 ms, but the flag
		// stays true.
		emailUsernameIsValid = true;
		Drawable checkbox = getResources().getDrawable(R.drawable.icn_valid);

		emailUsernameEditTextView.setCompoundDrawablesWithIntrinsicBounds(null,
				null, checkbox, null);

		fadeOutEmailUsernameValidIcon();
	}

	protected void fadeOutEmailUsernameValidIcon() {
		long delay = 5000;
		new Handler().postDelayed(new Runnable() {
			public void run() {
				clearEmailUsernameIcons();
			}
		}, delay);

	}

	protected void displayEmailUsernameInvalidIcon() {
		// Unlike the valid icon, this one has no timer; it stays until clearEmailUsernameIcons
		// runs, for example on the next focus gain.
		emailUsernameIsValid = false;
		Drawable errorIcon = getResources().getDrawable(R.drawable.icn_invalid);

		emailUsernameEditTextView.setCompoundDrawablesWithIntrinsicBounds(null,
				null, errorIcon, null);
	}

	protected void clearEmailUsernameIcons() {
		emailUsernameEditTextView
				.setCompoundDrawables(null, null, null, null);
	}

	protected void displayUsernameBlankErrorNotice() {
		Log.v("USERNAME BLANK ERROR:", " DISPLAYED");
		// The notice hides itself after 2000 ms.
		usernameRequiredErrorNotice.setVisibility(View.VISIBLE);
		fadeOutUsernameBlankErrorNotice();

	}

	protected void displayUsernameInvalidErrorNotice() {
		Log.v("USERNAME invalid ERROR:", " DISPLAYED");
		// Hidden again after 2000 ms by fadeOutUsernameInvalidErrorNotice.
		usernameInvalidErrorNotice.setVisibility(View.VISIBLE);
		fadeOutUsernameInvalidErrorNotice();

	}

	protected void fadeOutUsernameBlankErrorNotice() {
		long delay = 2000;
		new Handler().postDelayed(new Runnable() {
			public void run() {
				usernameRequiredErrorNotice.setVisibility(View.GONE);
			}
		}, delay);
	}

	protected void fadeOutUsernameInvalidErrorNotice() {
		long delay = 2000;
		new Handler().postDelayed(new Runnable() {
			public void run() {
				usernameInvalidErrorNotice.setVisibility(View.GONE);
			}
		}, delay);
	}

	protected void displayClearTextIcon() {
		clearTextBtn.setVisibility(View.VISIBLE);

	}

	protected void hideClearTextButton() {
		clearTextBtn.setVisibility(View.GONE);
	}

	protected void setClearTextButtonListener() {
		clearTextBtn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				// setText("") fires the text watcher, which refreshes the button and rewrites
				// emailUsernameInput in afterTextChanged; the explicit reset also clears it at
				// once.
				emailUsernameEditTextView.setText("");
				emailUsernameInput = "";
			}
		});
	}

	/**
	 * Logs when the activity was started from a callback URL.
	 */
	@Override
	protected void onResume() {
		super.onResume();

		Uri uri = getIntent().getData();

		// Only logs when the launching intent's data starts with CALLBACK_URL; nothing else
		// changes.
		if (uri != null && uri.toString().startsWith(CALLBACK_URL)) {
			Log.d(this.getClass().getSimpleName(),
					"Yup it's talking to us! callback_url is ok.");
		}
	}

	@Override
	public void onPause() {
		// onPause and onDestroy only delegate to the superclass.
		super.onPause();
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
	}

	@Override
	public void onSaveInstanceState(Bundle outState) {
		// Nothing is added to the bundle; the input copies and validity flags are not written
		// here.
		super.onSaveInstanceState(outState);
	}

	// ERROR DIALOGS
	protected void showConnectionError() {
		final Dialog dialog = new Dialog(this);
		// No title and a transparent window background, so only the inflated layout is visible.
		dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
		dialog.getWindow().setBackgroundDrawable(
				new ColorDrawable(android.graphics.Color.TRANSPARENT));
		final View dialogView = getLayoutInflater().inflate(
				R.layout.login_connection_error_dialog, null);
		// The layout must contain close_btn; its click handler is the only way to close the
		// dialog, because setCancelable(false) blocks the back key and outside touches.
		Button btnCancel = (Button) dialogView.findViewById(R.id.close_btn);
		dialog.setContentView(dialogView);
		btnCancel.setOnClickListener(new View.OnClickListener() {
			public void onClick(View arg0) {
				dialog.dismiss();
			}
		});

		dialog.setCancelable(false);
		dialog.show();
	}

	protected void showLoginError(int dialogResourceId) {
		// Exceptions while building or showing the dialog are caught and printed, so the caller
		// continues; the password icon reset below runs either way.
		try {
			final Dialog dialog = new Dialog(this);
			dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
			dialog.getWindow().setBackgroundDrawable(
					new ColorDrawable(android.graphics.Color.TRANSPARENT));
			final View dialogView = getLayoutInflater().inflate(
					dialogResourceId, null);
			final TextView email = (TextView) dialogView
					.findViewById(R.id.imgCardLessHelpOverlay);
			Button btnCancel = (Button) dialogView.findViewById(R.id.close_btn);
			dialog.setContentView(dialogView);
			btnCancel.setOnClickListener(new View.OnClickListener() {
				public void onClick(View arg0) {
					dialog.dismiss();
				}
			});

			dialog.setCancelable(false);
			dialog.show();

		} catch (Exception e) {
			e.printStackTrace();
		}
		// Whether or not the dialog appeared, the password field's icons are cleared and the
		// reminder icon is shown.
		clearPasswordIcons();
		displayPasswordReminderIcon();

	}

	protected void showLoginFailure() {
		// Same pattern as showLoginError, but with the dialog_account_failure layout.
		try {
			final Dialog dialog = new Dialog(this);
			dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
			dialog.getWindow().setBackgroundDrawable(
					new ColorDrawable(android.graphics.Color.TRANSPARENT));
			final View dialogView = getLayoutInflater().inflate(
					R.layout.dialog_account_failure, null);
			Button btnCancel = (Button) dialogView.findViewById(R.id.close_btn);
			dialog.setContentView(dialogView);
			btnCancel.setOnClickListener(new View.OnClickListener() {
				public void onClick(View arg0) {
					dialog.dismiss();
				}
			});

			dialog.setCancelable(false);
			dialog.show();

		} catch (Exception e) {
			e.printStackTrace();
		}
		// Runs after the try block, so the reset happens even if the dialog failed.
		clearPasswordIcons();
		displayPasswordReminderIcon();

	}

	protected void showInternalError() {
		// Same pattern as showLoginError, with the dialog_internal_error layout.
		try {
			final Dialog dialog = new Dialog(this);
			dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
			dialog.getWindow().setBackgroundDrawable(
					new ColorDrawable(android.graphics.Color.TRANSPARENT));
			final View dialogView = getLayoutInflater().inflate(
					R.layout.dialog_internal_error, null);
			Button btnCancel = (Button) dialogView.findViewById(R.id.close_btn);
			dialog.setContentView(dialogView);
			btnCancel.setOnClickListener(new View.OnClickListener() {
				public void onClick(View arg0) {
					dialog.dismiss();
				}
			});

			dialog.setCancelable(false);
			dialog.show();

		} catch (Exception e) {
			e.printStackTrace();
		}
		// Resets the password icons and shows the reminder whether or not the dialog was shown.
		clearPasswordIcons();
		displayPasswordReminderIcon();

	}

	
}
