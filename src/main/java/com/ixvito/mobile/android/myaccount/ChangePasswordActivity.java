/*
 * Lets a user replace their account password from two fields, one for the old password and one for
 * the new. Text watchers, focus listeners and tap handlers on the right-hand icon check each field
 * as the user types. They keep two flags and a per-field tag ("clear", "error" or "valid") that
 * decide the icons, the tooltip and whether the save button is enabled. Saving compares the old
 * password with the value stored in LocalDb, then runs ChangePasswordTask off the UI thread. The
 * task reports back through numeric codes to the handler, which stores the new password and closes
 * the screen on success, or shows a dialog from onCreateDialog on failure.
 */
package com.ixvito.mobile.android.myaccount;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.AnimationDrawable;
import android.graphics.drawable.BitmapDrawable;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Editable;
import android.text.InputFilter;
import android.text.Spanned;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.TextView.OnEditorActionListener;

import com.ixvito.mobile.android.R;
import com.ixvito.mobile.android.IxvitoConstants;
import com.ixvito.mobile.android.customviews.CustomEditText;
import com.ixvito.mobile.android.customviews.DrawableClickListener;
import com.ixvito.mobile.android.db.LocalDb;
import com.ixvito.mobile.android.handlers.engine.ConnectionHelper;
import com.ixvito.mobile.android.navigation.LocusActivity;
import com.ixvito.mobile.android.utils.Base64;
import com.ixvito.mobile.android.utils.FlurryTrackerHelper;
import com.ixvito.mobile.android.utils.TileBackground;
import com.ixvito.mobile.android.utils.Utils;
import com.ixvito.mobile.android.viewcontrollers.MenuActivity;

import java.util.Timer;
import java.util.TimerTask;

import okhttp3.Response;

@SuppressLint("NewApi")
public class ChangePasswordActivity extends MenuActivity implements
		OnClickListener {

	private static final String TAG = "SV_SaveNewPassword";
	private LinearLayout newPwdLayout, oldPwdLayout;
	private Button btnSaveNewPassword;
	private TextView progressText;
	private ImageView imgBannerLogo;
	private TextView oldPwdLableText, newPwdLableText;
	/**
	 * Copied from the new-password field in onPreExecute on the UI thread, so that doInBackground
	 * and the success branch of the handler read this string and never touch the EditText from the
	 * worker thread.
	 */
	private String edtNewPasswordString = ""; // Temporary variable holds the
												// new password

	private InputMethodManager imm;
	/**
	 * Each field's tag holds "clear", "error" or "valid". A tap on the right-hand icon acts on
	 * that tag, and setErrorFlagVisibility removes the icon only while the tag is still "valid".
	 */
	private CustomEditText edtOldPassword, edtNewPassword;
	/**
	 * Both flags must be true for the save button to be enabled. The old-password flag becomes
	 * true as soon as that field has any text. The new-password flag becomes true only after the
	 * Utils.isValid check passes.
	 */
	private boolean oldPasswordLength = false, newPasswordLength = false;

	private ImageView tooltipneutral1;
	private ImageView tooltipneutral2;
	private ImageView tooltiperror;
	private ImageView tooltipvalid;
	private RelativeLayout tooltip;

	private ImageView progressImg;

	private TextView oldPwdErrorText;
	private TextView newPwdErrorText;
	private boolean isOldPwdError;
	private boolean isNewPwdError;

	@SuppressLint("NewApi")
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.change_password_layout);

		RelativeLayout parentLayout = (RelativeLayout) findViewById(R.id.parentView);
		TileBackground.fixBackgroundRepeat(parentLayout);

		progressImg = (ImageView) findViewById(R.id.progress_indicator);
		progressText = (TextView) findViewById(R.id.progress_indicator_text);
		progressText.setTextColor(Color.parseColor("#666666"));

		oldPwdLayout = (LinearLayout) findViewById(R.id.old_pwd_layout);
		newPwdLayout = (LinearLayout) findViewById(R.id.cfm_pwd_layout);
		btnSaveNewPassword = (Button) findViewById(R.id.saveNewPasswordBtn);

		oldPwdLableText = (TextView) findViewById(R.id.old_pwd_lable);
		newPwdLableText = (TextView) findViewById(R.id.cfm_pwd_lable);

		oldPwdErrorText = (TextView) findViewById(R.id.error_msg1);
		newPwdErrorText = (TextView) findViewById(R.id.error_msg2);

		oldPwdLableText.setVisibility(View.GONE);
		newPwdLableText.setVisibility(View.GONE);

		edtOldPassword = (CustomEditText) findViewById(R.id.edtOldPassword);
		edtNewPassword = (CustomEditText) findViewById(R.id.edtNewPassword);

		tooltip = (RelativeLayout) findViewById(R.id.tooltipLayout);
		tooltipneutral2 = (ImageView) findViewById(R.id.tooltipneutral2);
		tooltipneutral1 = (ImageView) findViewById(R.id.tooltipneutral1);
		tooltiperror = (ImageView) findViewById(R.id.tooltiperror);
		tooltipvalid = (ImageView) findViewById(R.id.tooltipvalid);

		Button upActionBtn = (Button) findViewById(R.id.up_action);
		TextView headerText = (TextView) findViewById(R.id.header_text);

		upActionBtn.setVisibility(View.VISIBLE);

		headerText.setText("  Change Password");

		edtOldPassword.setOnFocusChangeListener(new View.OnFocusChangeListener() {
			@Override
			public void onFocusChange(final View v, final boolean hasFocus) {
				String cardNumber = oldPwdLableText.getText().toString();
				if (hasFocus) {
					tooltip.setVisibility(View.GONE);
					if (cardNumber.length() == 0 || cardNumber.length() == 11) {
						edtOldPassword.setCompoundDrawablesWithIntrinsicBounds(
								0, 0, R.drawable.icn_text_field_cancel, 0);
						edtOldPassword.setTag("clear");
					}
				} else {
					if (cardNumber.length() != 0 && cardNumber.length() >= 5
							&& isOldPwdError) {
						edtOldPassword
								.setBackgroundResource(R.drawable.textfield_error);
						edtOldPassword.setCompoundDrawablesWithIntrinsicBounds(
								0, 0, R.drawable.icn_invalid, 0);
						edtOldPassword.setTag("error");
					} else {
						isOldPwdError = true;
						edtOldPassword.setCompoundDrawablesWithIntrinsicBounds(
								0, 0, 0, 0);
						edtOldPassword
								.setBackgroundResource(R.drawable.edit_text_state);
					}
				}
			}
		});

		edtNewPassword.setOnEditorActionListener(new OnEditorActionListener() {
			@Override
			public boolean onEditorAction(TextView v, int actionId,
					KeyEvent event) {
				validateError();
				return false;
			}
		});

		edtOldPassword.setOnClickListener(this);
		edtNewPassword.setOnClickListener(this);

		upActionBtn.setOnClickListener(this);
		// Stays disabled until both text watchers have set their flags; either watcher disables it
		// again on an edit that leaves its flag false.
		btnSaveNewPassword.setEnabled(false);
		imgBannerLogo = (ImageView) findViewById(R.id.imgBannerLogo);
		imgBannerLogo.setOnClickListener(this);
		btnSaveNewPassword.setOnClickListener(this);
		imm = (InputMethodManager) this
				.getSystemService(Context.INPUT_METHOD_SERVICE);
		imm.showSoftInput(edtNewPassword, InputMethodManager.SHOW_IMPLICIT);

		/*
		 * Restricts the old password to the allowed characters and a maximum
		 * length.
		 */

		InputFilter filterOldPassword = new InputFilter.LengthFilter(6) {
			// Overrides the whole filter, so only this loop decides what is accepted. Returning ""
			// drops the entire inserted chunk, and returning null keeps it as typed. For example,
			// pasting "ab#c" inserts nothing at all, because '#' is not in the allowed set.
			public CharSequence filter(CharSequence source, int start, int end,
					Spanned dest, int dstart, int dend) {
				for (int i = start; i < end; i++) {
					if (!"abcdefghijklmnopqrstuvwxyzABCDEFGHIJKLMNOPQRSTUVWXYZ1234567890_@."
							.contains("" + source.charAt(i))) {
						return "";
					}
					// dest is the text already in the field, so once it holds 20 characters every
					// further insertion is dropped, while deletions still pass because their
					// source range is empty.
					if (dest.length() >= 20) {
						return "";
					}
				}
				return null;
			}
		};
		edtOldPassword.setFilters(new InputFilter[] { filterOldPassword });

		edtOldPassword
				.setOnFocusChangeListener(new View.OnFocusChangeListener() {
					@Override
					public void onFocusChange(final View v,
							final boolean hasFocus) {
						// On losing focus, a field holding 1 to 5 characters turns red and shows
						// the invalid icon. An empty field is left as it is, so simply leaving a
						// blank field marks no error.
						if (!hasFocus) {
							if (edtOldPassword.getText().toString().length() != 0
									&& edtOldPassword.getText().toString()
											.length() < 6) {
								oldPwdLayout
										.setBackgroundResource(R.drawable.textfield_error);
								edtOldPassword.setTag("error");
								edtOldPassword
										.setCompoundDrawablesWithIntrinsicBounds(
												0, 0, R.drawable.icn_invalid, 0);
							}
						} else {
							// On regaining focus, a field that already holds 6 or more characters
							// is restyled as active and shows the clear icon, so the next tap on
							// the icon empties it.
							if (edtOldPassword.getText().toString().length() != 0
									&& edtOldPassword.getText().toString()
											.length() >= 6) {
								oldPwdLayout
										.setBackgroundResource(R.drawable.textfield_activated);
								edtOldPassword.setTag("clear");
								edtOldPassword
										.setCompoundDrawablesWithIntrinsicBounds(
												0, 0,
												R.drawable.icn_text_field_cancel,
												0);
							}
						}
					}
				});
		edtNewPassword
				.setOnFocusChangeListener(new View.OnFocusChangeListener() {
					@Override
					public void onFocusChange(final View v,
							final boolean hasFocus) {
						// Applies the same length rule as the old-password focus listener, and
						// also hides the tooltip so the error styling is not covered by it.
						if (!hasFocus) {
							if (edtNewPassword.getText().toString().length() != 0
									&& edtNewPassword.getText().toString()
											.length() < 6) {
								newPwdLayout
										.setBackgroundResource(R.drawable.textfield_error);
								tooltip.setVisibility(View.GONE);
								edtNewPassword.setTag("error");
								edtNewPassword
										.setCompoundDrawablesWithIntrinsicBounds(
												0, 0, R.drawable.icn_invalid, 0);

							}
						} else {
							if (edtNewPassword.getText().toString().length() != 0
									&& edtNewPassword.getText().toString()
											.length() >= 6) {
								newPwdLayout
										.setBackgroundResource(R.drawable.textfield_activated);
								edtNewPassword.setTag("clear");
								edtNewPassword
										.setCompoundDrawablesWithIntrinsicBounds(
												0, 0,
												R.drawable.icn_text_field_cancel,
												0);
							}
						}
					}
				});

		/*
		 * Handles the text change for the old password.
		 */
		edtOldPassword.addTextChangedListener(new TextWatcher() {
			public void afterTextChanged(Editable s) {
			}

			public void beforeTextChanged(CharSequence s, int start,
					int count, int after) {
			}

			// Runs on every edit. It first restores the active style and the clear icon, and only
			// then decides whether the field is empty or long enough for the valid icon.
			public void onTextChanged(CharSequence s, int start, int before,
					int count) {
				oldPwdLayout
						.setBackgroundResource(R.drawable.textfield_activated);
				edtOldPassword.setCompoundDrawablesWithIntrinsicBounds(0, 0,
						R.drawable.icn_text_field_cancel, 0);
				edtOldPassword.setTag("clear");
				// Taken when the change at position 0 inserts no characters, as when the field is
				// cleared. The field then counts as empty and the save button is disabled.
				if (start == 0 && count == 0) {
					oldPasswordLength = false;
					btnSaveNewPassword.setEnabled(false);
					oldPwdLableText.setVisibility(View.GONE);
					isOldPwdError = true;
				} else {

					oldPwdLableText.setVisibility(View.VISIBLE);
					oldPasswordLength = true;
					// At 6 or more characters the valid icon is shown. setErrorFlagVisibility then
					// removes it 5 seconds later if the tag has not changed in the meantime.
					if (edtOldPassword.length() >= 6) {
						edtOldPassword.setCompoundDrawablesWithIntrinsicBounds(
								0, 0, R.drawable.icn_valid, 0);
						edtOldPassword.setTag("valid");
						setErrorFlagVisibility(edtOldPassword);
					}

				}

				// The button is enabled only when both flags are true. For example, with the new
				// password already accepted, typing the first character of the old password
				// enables it.
				if (oldPasswordLength) {
					if (newPasswordLength) {
						btnSaveNewPassword.setTextColor(getResources().getColor(
								R.color.white));
						btnSaveNewPassword.setEnabled(true);
					}
				}
			}
		});

		edtOldPassword
				.setDrawableClickListener(new DrawableClickListener() {
					@Override
					public void onClick(final DrawablePosition target) {
						switch (target) {
						case RIGHT:
							String tagValue;
							tagValue = (String) edtOldPassword.getTag();
							// "clear" empties the field, which fires the text watcher's empty
							// branch. "error" toggles the error text. A "valid" tag matches
							// neither branch, so the tap does nothing.
							if (tagValue.equalsIgnoreCase("clear")) {
								try {
									edtOldPassword.setText("");
								} catch (Exception e) {
									e.printStackTrace();
								}
								edtOldPassword.setText("");
							} else if (tagValue.equalsIgnoreCase("error")) {
								if (!oldPwdErrorText.isShown()) {
									oldPwdErrorText.setVisibility(View.VISIBLE);
									// The error text shown by the first tap is hidden again after
									// 2000 ms by mMyRunnable. A second tap before then hides it at
									// once.
									Handler handler = new Handler();
									handler.postDelayed(mMyRunnable, 2000);
								} else {
									oldPwdErrorText.setVisibility(View.INVISIBLE);
								}
							}
							break;
						}
					}
				});

		edtNewPassword
				.setDrawableClickListener(new DrawableClickListener() {
					@Override
					public void onClick(final DrawablePosition target) {
						switch (target) {
						case RIGHT:
							String tagValue;
							tagValue = (String) edtNewPassword.getTag();
							if (tagValue.equalsIgnoreCase("clear")) {

								try {
									edtNewPassword.setText("");
								} catch (Exception e) {
									e.printStackTrace();
								}
								edtNewPassword.setText("");
							} else if (tagValue.equalsIgnoreCase("error")) {
								if (!newPwdErrorText.isShown()) {
									newPwdErrorText.setVisibility(View.VISIBLE);
									Handler handler = new Handler();
									handler.postDelayed(mMyRunnableNewPwd, 2000);
								} else {
									newPwdErrorText.setVisibility(View.GONE);
								}
							}
							break;
						}
					}

				});

		edtOldPassword.setOnEditorActionListener(new OnEditorActionListener() {
			@Override
			public boolean onEditorAction(final TextView v, final int actionId,
					final KeyEvent event) {
				// Consuming IME_ACTION_DONE means the system does not apply its default handling
				// for Done on the old-password field.
				boolean handled = false;
				if (actionId == EditorInfo.IME_ACTION_DONE) {
					handled = true;
				}
				return handled;
			}
		});

		/*
		 * Restricts the new password to the allowed characters and a maximum
		 * length.
		 */
		InputFilter filterNewPassword = new InputFilter.LengthFilter(6) {
			// Applies the same character set and 20-character cap as the old-password filter.
			public CharSequence filter(CharSequence source, int start, int end,
					Spanned dest, int dstart, int dend) {
				for (int i = start; i < end; i++) {
					if (!"abcdefghijklmnopqrstuvwxyzABCDEFGHIJKLMNOPQRSTUVWXYZ1234567890_@."
							.contains("" + source.charAt(i))) {
						return "";
					}
					if (dest.length() >= 20) {
						return "";
					}
				}
				return null;
			}
		};
		edtNewPassword.setFilters(new InputFilter[] { filterNewPassword });

		edtNewPassword.addTextChangedListener(new TextWatcher() {
			public void afterTextChanged(Editable s) {

			}

			public void beforeTextChanged(CharSequence s, int start,
					int count, int after) {
				// Shows the tooltip before every edit. onTextChanged then hides it again once the
				// new password passes validation.
				tooltip.setVisibility(View.VISIBLE);
			}

			public void onTextChanged(CharSequence s, int start, int before,
					int count) {

				newPwdLayout
						.setBackgroundResource(R.drawable.textfield_activated);

				edtNewPassword.setCompoundDrawablesWithIntrinsicBounds(0, 0,
						R.drawable.icn_text_field_cancel, 0);
				edtNewPassword.setTag("clear");
				// The empty case resets the tooltip to its neutral images and hides the floating
				// label. The save button stays disabled.
				if (start == 0 && count == 0) {
					newPasswordLength = false;
					btnSaveNewPassword.setEnabled(false);
					tooltip.setVisibility(View.VISIBLE);
					tooltipneutral2.setVisibility(View.VISIBLE);
					tooltipneutral1.setVisibility(View.VISIBLE);
					tooltipvalid.setVisibility(View.INVISIBLE);
					tooltiperror.setVisibility(View.INVISIBLE);
					newPwdLableText.setVisibility(View.GONE);
				} else {

					newPwdLayout
							.setBackgroundResource(R.drawable.textfield_activated);

					// The flag is cleared first on every non-empty edit. It only becomes true
					// again below once the full check passes, so a valid password that is then
					// shortened disables saving.
					newPasswordLength = false;
					btnSaveNewPassword.setEnabled(false);
					newPwdLableText.setVisibility(View.VISIBLE);
					edtNewPassword.setCompoundDrawablesWithIntrinsicBounds(0,
							0, R.drawable.icn_text_field_cancel, 0);
					// From 3 characters on, the tooltip switches from its neutral images to the
					// valid and error images. For example, "abc" shows them while the flag stays
					// false.
					if (edtNewPassword.getText().toString().length() > 2) {
						tooltip.setVisibility(View.VISIBLE);
						tooltipneutral2.setVisibility(View.INVISIBLE);
						tooltipneutral1.setVisibility(View.INVISIBLE);
						tooltipvalid.setVisibility(View.VISIBLE);
						tooltiperror.setVisibility(View.VISIBLE);
						if (edtNewPassword.getText().toString().length() >= 6) {
							// Two conditions are both needed before saving can be enabled: at
							// least 6 characters, and Utils.isValid with the given byte argument.
							// A 6-character value that fails Utils.isValid keeps the tooltip
							// visible and the flag false.
							if (Utils.isValid(edtNewPassword.getText()
									.toString(), (byte) 0x7F)) {
								newPasswordLength = true;
								tooltip.setVisibility(View.GONE);
								if (edtNewPassword.length() >= 6) {
									edtNewPassword
											.setCompoundDrawablesWithIntrinsicBounds(
													0, 0,
													R.drawable.icn_valid, 0);
									edtNewPassword.setTag("valid");
									setErrorFlagVisibility(edtNewPassword);
								}
							}
						}
					}
				}

				// Enables the save button only when both flags are true, the same condition the
				// old-password watcher uses.
				if (oldPasswordLength) {
					if (newPasswordLength) {
						btnSaveNewPassword.setTextColor(getResources().getColor(
								R.color.white));
						btnSaveNewPassword.setEnabled(true);
					}
				}
			}
		});

		/*
		 * Handles the keyboard editor action on the new password.
		 */

		edtNewPassword.setOnEditorActionListener(new OnEditorActionListener() {
			@Override
			public boolean onEditorAction(final TextView v, final int actionId,
					final KeyEvent event) {
				boolean handled = false;
				// Validate edittexts
				if (oldPasswordLength) {
					if (newPasswordLength) {
						// The old password is checked against the stored copy before any request
						// is made. A mismatch raises code 57, and identical old and new passwords
						// raise code 105.
						if (LocalDb.getPassword().equals(
								edtOldPassword.getText().toString())) {
							if (!edtOldPassword.getText().toString()
									.equals(edtNewPassword.getText().toString())) {
								ChangePasswordTask m = new ChangePasswordTask();
								m.execute("");
							} else {
								handler.sendEmptyMessage(105);
							}
						} else {
							handler.sendEmptyMessage(57);
						}
						// The keyboard is hidden whichever branch ran above, and the action is
						// marked as consumed.
						if (imm == null) {
							imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
						}
						imm.hideSoftInputFromWindow(edtNewPassword
								.getWindowToken(), 0);
						handled = true;
					}
				}
				return handled;
			}
		});
	}

	/**
	 * Starts the save when the old field is non-empty, the new field has at least 6 characters,
	 * the old password matches the stored one and differs from the new. Otherwise it marks each
	 * field whose length is outside 6 to 20 as an error.
	 */
	private void validateError() {
		String oldPwdValue = edtOldPassword.getText().toString();
		String newPwdValue = edtNewPassword.getText().toString();
		if (oldPwdValue != null && oldPwdValue.length() > 0 && newPwdValue != null && newPwdValue.length() >= 6) {
			if (LocalDb.getPassword().equals(edtOldPassword.getText().toString())) {
				if (!edtOldPassword.getText().toString().equals(edtNewPassword.getText().toString())) {
					btnSaveNewPassword.setVisibility(View.INVISIBLE);
					ChangePasswordTask m = new ChangePasswordTask();
					m.execute("");
				} else {
					handler.sendEmptyMessage(105);
				}
			} else {
				handler.sendEmptyMessage(57);
			}
		} else {
			// Both length checks run independently, so both fields can be flagged together. For
			// example, "abc" and "xy" mark both fields red.
			if (oldPwdValue.length() < 6 || oldPwdValue.length() > 20) {
				edtOldPassword.setTag("error");
				edtOldPassword
						.setCompoundDrawablesWithIntrinsicBounds(0, 0, R.drawable.icn_invalid, 0);
				oldPwdLayout.setBackgroundResource(R.drawable.textfield_error);
			}
			if (edtNewPassword.length() < 6 || edtNewPassword.length() > 20) {
				edtNewPassword.setTag("error");
				edtNewPassword.
						setCompoundDrawablesWithIntrinsicBounds(0, 0, R.drawable.icn_invalid, 0);
				newPwdLayout.setBackgroundResource(R.drawable.textfield_error);
			}
		}
	}

	/*
	 * Onclick listener class to listen to the view clicks.
	 */
	@Override
	public void onClick(View v) {

		switch (v.getId()) {

		case R.id.saveNewPasswordBtn:
			if (LocalDb.getPassword().equals(
					edtOldPassword.getText().toString())) {
				if (!edtOldPassword.getText().toString().equals(
						edtNewPassword.getText().toString())) {
					// This is the only place that reports a short new password as a dialog (id
					// 304); the stored-password and sameness checks above it run first.
					if (edtNewPassword.getText().length()>=6){
					btnSaveNewPassword.setVisibility(View.INVISIBLE);
					ChangePasswordTask m = new ChangePasswordTask();
					m.execute("");}else{
						
						showDialog(304);
					}

				} else {
					handler.sendEmptyMessage(105);
				}

			} else {
				handler.sendEmptyMessage(57);
			}
			break;

		case R.id.imgBannerLogo:
			// Splash screen is launched
			Intent intentSplash = new Intent(getApplicationContext(),
					LocusActivity.class);

			// FLAG_ACTIVITY_CLEAR_TOP removes any activities above an existing LocusActivity in
			// the task instead of stacking a new copy on top.
			intentSplash.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
			startActivity(intentSplash);

			break;
		case R.id.up_action:
			finish();
			// Slides this screen out to the right, the reverse of the transition used when a
			// change succeeds.
			overridePendingTransition(R.anim.in_from_left, R.anim.out_to_right);
		}

	}

	/*
	 * This handles an asynchronous task to save the change password.
	 */

	public class ChangePasswordTask extends AsyncTask<String, Void, String> {

		/**
		 * Each execute uses a fresh task, so frames are added to a new drawable each time rather
		 * than piling up.
		 */
		AnimationDrawable Anim = new AnimationDrawable();

		/*
		 * Changes the background colors in progress mode and shows the progress
		 * indicators.
		 */

		protected void onPreExecute() {
			super.onPreExecute();
			btnSaveNewPassword.setVisibility(View.INVISIBLE);
			progressImg.setVisibility(View.VISIBLE);
			progressText.setVisibility(View.VISIBLE);
			// Runs on the UI thread before doInBackground, so the new password is read from the
			// widget here and passed through the field.
			edtNewPasswordString = edtNewPassword.getText().toString();
			oldPwdLayout.setBackgroundResource(R.drawable.textfield_default);
			newPwdLayout.setBackgroundResource(R.drawable.textfield_default);
			tooltip.setVisibility(View.GONE);
			oldPwdLableText.setTextColor(Color.parseColor("#999999"));
			newPwdLableText.setTextColor(Color.parseColor("#999999"));
			edtNewPassword.setTextColor(Color.parseColor("#999999"));
			edtOldPassword.setTextColor(Color.parseColor("#999999"));

			BitmapDrawable frame1 = (BitmapDrawable) getResources().getDrawable(
					R.drawable.progressbar_indeterminate_bbbbbb_1);
			BitmapDrawable frame2 = (BitmapDrawable) getResources().getDrawable(
					R.drawable.progressbar_indeterminate_bbbbbb_4);
			BitmapDrawable frame3 = (BitmapDrawable) getResources().getDrawable(
					R.drawable.progressbar_indeterminate_bbbbbb_5);
			BitmapDrawable frame4 = (BitmapDrawable) getResources().getDrawable(
					R.drawable.progressbar_indeterminate_bbbbbb_7);
			BitmapDrawable frame5 = (BitmapDrawable) getResources().getDrawable(
					R.drawable.progressbar_indeterminate_bbbbbb_8);

			// The five frames last 100 to 500 ms each, giving one 1500 ms cycle. With one-shot
			// off, the cycle repeats until the handler hides the image.
			Anim.addFrame(frame1, 100);
			Anim.addFrame(frame2, 200);
			Anim.addFrame(frame3, 300);
			Anim.addFrame(frame4, 400);
			Anim.addFrame(frame5, 500);

			Anim.setOneShot(false);
			progressImg.setBackgroundDrawable(Anim);
			Anim.start();

		}

		/*
		 * Executes on a background thread. Sends the change password request
		 * with the user name and new password as auth token and reports the
		 * result to the handler.
		 */
		@Override
		protected String doInBackground(String... params) {

			// The request URL joins the base URL constant, the change-password path resource and
			// the customer auth id, in that order.
			String searchPath = getResources().getString(
					R.string.change_password);

			String queryPath = LocalDb.getCustomerAuthId();

			String url = IxvitoConstants.url + searchPath + queryPath;

			// The new password travels as "username:newpassword", Base64-encoded into the auth
			// token, in the style of HTTP Basic credentials.
			String encodeString = LocalDb.getUserName() + ":"
					+ edtNewPasswordString;
			String authToken = Base64.encode(encodeString.getBytes());
			try {
				Response resp = ConnectionHelper.executeHttpsGetAuthToken(url,
						authToken);

				// Only status 200 counts as success (code 45). Any other status, or any exception
				// during the call, sends code 46.
				switch (resp.code()) {
				case 200:
					handler.sendEmptyMessage(45);
					break;

				default:
					handler.sendEmptyMessage(46);
				}
			} catch (Exception e) {
				e.printStackTrace();
				handler.sendEmptyMessage(46);
			}

			return null;
		}

	}

	/*
	 * Handler to handle the message that occurred.
	 */
	private Handler handler = new Handler() {
		// Message codes: 45 is success, 46 is request failure, 57 is a wrong old password, 105 is
		// identical passwords, and any other code (0 is used) restores the idle UI.
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case 45:
				// The stored password is updated only after the server answered 200, so later
				// old-password checks compare against the new value.
				LocalDb.setPassword(edtNewPasswordString);
				FlurryTrackerHelper
				.onPasswordChangeAction("Change", "Success");
				finish();
				overridePendingTransition(R.anim.in_from_right, R.anim.out_to_left);
				break;

			case 46:
				FlurryTrackerHelper
						.onPasswordChangeAction("Change", "Failure");
				// After the failure dialog it posts code 0, which falls to the default branch and
				// brings back the save button and the normal text colours that onPreExecute greyed
				// out.
				showDialog(46);
				sendEmptyMessage(0);
				break;

			case 57:
				showDialog(57);
				break;

			case 105:
				showDialog(105);
				break;

			default:

				// Undoes what onPreExecute changed: hides the progress image and text, shows the
				// save button again and sets the label and field text back to black.
				progressImg.setVisibility(View.INVISIBLE);
				progressText.setVisibility(View.INVISIBLE);
				btnSaveNewPassword.setVisibility(View.VISIBLE);
				oldPwdLableText.setTextColor(Color.parseColor("#000000"));
				newPwdLableText.setTextColor(Color.parseColor("#000000"));
				edtNewPassword.setTextColor(Color.parseColor("#000000"));
				edtOldPassword.setTextColor(Color.parseColor("#000000"));

				break;

			}
		}
	};

	/*
	 * Builds the alert dialogs for the password errors.
	 */
	protected Dialog onCreateDialog(int id) {

		// Dialog ids match the handler's message codes, plus 304 for a new password that is too
		// short. With managed dialogs, each id is built here once and reused on later showDialog
		// calls.
		Dialog dialog = null;
		AlertDialog.Builder builder = new AlertDialog.Builder(this);

		switch (id) {
		case 46:
			builder.setTitle(R.string.dialogInvalidLoginTitle);
			builder.setIcon(R.drawable.ic_dialog_alert_holo_light);
			builder.setMessage(R.string.dialogInvalidLoginMsg);
			builder.setNeutralButton(R.string.ok, null);
			dialog = builder.create();
			break;
		case 57:
			builder.setTitle("Password");
			builder.setIcon(R.drawable.ic_dialog_alert_holo_light);
			builder.setMessage("Incorrect old password");
			builder.setNeutralButton(R.string.ok, null);
			dialog = builder.create();
			break;

		case 105:
			builder.setTitle("Password");
			builder.setIcon(R.drawable.ic_dialog_alert_holo_light);
			builder.setMessage("Old and New passwords are same");
			builder.setNeutralButton(R.string.ok, null);
			dialog = builder.create();
			break;

		case 304:
			builder.setTitle("Insufficent Password length");
			builder.setIcon(R.drawable.ic_dialog_alert_holo_light);
			builder.setMessage(R.string.dialogInvalidPassword);
			builder.setNeutralButton(R.string.ok, null);
			dialog = builder.create();
			break;

		default:
			// Unknown ids fall back to the superclass, which yields no dialog for ids it does not
			// handle.
			dialog = super.onCreateDialog(id);
		}

		return dialog;
	}

	/*
	 * Hides the old password error text after a delay.
	 */

	private Runnable mMyRunnable = new Runnable() {
		@Override
		public void run() {
			// Posted 2000 ms after a tap on the error icon, so the message disappears on its own.
			oldPwdErrorText.setVisibility(View.GONE);
		}
	};

	/*
	 * Hides the new password error text after a delay.
	 */
	private Runnable mMyRunnableNewPwd = new Runnable() {
		@Override
		public void run() {
			// Posted 2000 ms after a tap on the new-password error icon.
			newPwdErrorText.setVisibility(View.GONE);
		}
	};

	/**
	 * Removes a field's right-hand icon 5 seconds after it turned valid, if the tag still reads
	 * "valid" by then. An edit in between resets the tag and the icon stays.
	 */
	public void setErrorFlagVisibility(final EditText errorView) {
		// Each call starts its own timer thread. The task runs once after 5000 ms and cancels the
		// timer so that thread can end.
		final Timer t = new Timer(false);
		t.schedule(new TimerTask() {
			@Override
			public void run() {
				t.cancel();
				// View changes must run on the UI thread, so the timer thread hands the icon
				// update over here.
				ChangePasswordActivity.this.runOnUiThread(new Runnable() {
					public void run() {
						try {
							// The tag is read again at run time, not when the timer is scheduled.
							// A null tag throws inside the try and leaves the icon unchanged.
							if (errorView.getTag().toString().equalsIgnoreCase(
									"valid")) {
								errorView
										.setCompoundDrawablesWithIntrinsicBounds(
												0, 0, 0, 0);
							}
						} catch (Exception e) {
						}

					}
				});
	        }
		},5000);
	}

}
