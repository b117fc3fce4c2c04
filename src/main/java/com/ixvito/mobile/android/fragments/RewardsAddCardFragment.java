/*
 * Presents a form for adding a rewards card, where the user fills at least two of three fields: an
 * 11-character card number, an 11-character card-less id and a last name. Text watchers, focus
 * listeners and icon taps keep each field's styling and its "clear"/"error"/"valid" tag up to date
 * as the user types. Tapping save validates the fields and starts AddCardToAccountTask, which
 * opens pdDialog and sends a profile search whose reply comes back through handler. When handler
 * gets a profile, it sends a link request whose reply goes to handler2. Both handlers cancel the
 * shared pdDialog, so they must only run after the task's onPreExecute has created it.
 */
package com.ixvito.mobile.android.fragments;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.Rect;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.text.Editable;
import android.text.Spannable;
import android.text.TextWatcher;
import android.text.method.LinkMovementMethod;
import android.text.style.ClickableSpan;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.flurry.android.FlurryAgent;
import com.google.gson.Gson;
import com.ixvito.mobile.android.R;
import com.ixvito.mobile.android.businessobjects.FaultCodePojo;
import com.ixvito.mobile.android.customviews.CustomEditText;
import com.ixvito.mobile.android.customviews.DrawableClickListener;
import com.ixvito.mobile.android.db.LocalDb;
import com.ixvito.mobile.android.handlers.engine.SaxListener;
import com.ixvito.mobile.android.newaccountservices.LinkLoginsWebService;
import com.ixvito.mobile.android.newaccountservices.SearchProfileWebService;
import com.ixvito.mobile.android.pojos.Profile;
import com.ixvito.mobile.android.utils.TileBackground;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

import org.apache.http.HttpResponse;
import org.apache.http.HttpStatus;

/**
 * Acts as its own click, touch and SaxListener callback; of the SaxListener methods, only
 * parsingSuccess does anything, storing its list in addCardResult.
 */
@SuppressLint("NewApi")
public class RewardsAddCardFragment extends NavigationItemFragment implements
		View.OnClickListener, View.OnTouchListener, SaxListener {
	/**
	 * Despite the prefix these are TextViews with error text; tapping a field's icon while its tag
	 * is "error" toggles them, and any edit to the matching field hides them.
	 */
	private TextView imgErrorCardLess, imgErrorCardNum;
	private CustomEditText twCardLess, twCardNum;
	private Button btnSave, btnAddyourCard;
	private ImageView imgHelpCardless;
	private TextView txtGetCardDesc, txtTitleBar;

	private InputMethodManager imm;
	/**
	 * The text watchers set these true whenever the length is not exactly 11 and false at 11;
	 * focus loss and the editor action use them to show error styling for 1 to 10 characters.
	 */
	private boolean isCardLessError = false;
	private boolean isCardNumberError = false;
	/**
	 * Set during each save tap to mark which fields are non-empty; setErrorFlagVisibility later
	 * reads cardNumberFlag and cardLessFlag to choose a focused field's icon.
	 */
	private boolean cardLessFlag = false;
	private boolean cardLessIDFlag = false;
	private boolean cardNumberFlag = false;
	private boolean lastNameFlag = false;
	/**
	 * While false, setErrorFlagVisibility only removes a field's icon and never hides the view
	 * itself.
	 */
	private Boolean isMainView = false;
	/**
	 * Trimmed copies of the inputs, taken on the UI thread in onPreExecute so that doInBackground
	 * never reads views; empty values become null there.
	 */
	String cardlessid, cardnumberinput, lastnameinput;
	private int statusCode;
	boolean invalidResponseFromServerWhileAssociateCard = false;
	private List<com.ixvito.mobile.android.handlers.engine.Message> addCardResult;
	int icnCardsNumber = -1;
	/**
	 * Stays null until the first save tap; handler and handler2 cancel it, so they rely on the
	 * task having run first.
	 */
	private ProgressDialog pdDialog = null;
	private static final byte DIALOG_ERROR_RESPONSE = 126;
	private static final byte NAME_LENGTH_VALIDATION_MSG = 5;
	private CustomEditText twLastName;
	/**
	 * Receives the profile-search reply on the looper of the thread that built the fragment; a
	 * non-null String in msg.obj is taken as Profile JSON.
	 */
	private Handler handler = new Handler(new Handler.Callback() {
		public boolean handleMessage(Message msg) {
			String respObject = (String) msg.obj;
			if (respObject != null) {
				Gson gson = new Gson();
				Profile profile = gson.fromJson(respObject, Profile.class);
				// If the JSON parses to a Profile, the flow moves on to linking it; if not, the
				// save button comes back and the progress dialog closes so the user can retry.
				if (profile != null) {
					// Links the found profile's loyalty card number to the card number held in
					// LocalDb, and the reply goes to handler2 rather than back here.
					LinkLoginsWebService.requestLoginsLinkByDigitalId(handler2,
							RewardsAddCardFragment.this.getActivity(),
							profile.getLoyaltyCardNumber(),
							LocalDb.getCardNumber());
				} else {
					btnSave.setVisibility(View.VISIBLE);
					pdDialog.cancel();
				}
			} else {
				// With no body, only code 47, the code processFaultCodeData sends, is acted on.
				switch (msg.what) {
				case 47: {
					showCardNotFoundNotice();

					// Re-enables the inputs and restores the help icon, and resets the card-number
					// tag to "clear" so its right icon empties the field again.
					twCardNum.setEnabled(true);
					twCardLess.setEnabled(true);
					twLastName.setEnabled(true);
					imgHelpCardless.setEnabled(true);
					imgHelpCardless.setImageResource(R.drawable.icn_help);
					twCardNum.setTag("clear");
					btnSave.setVisibility(View.VISIBLE);
					pdDialog.cancel();
				}
					break;
				}
			}

			return false;

		}
	});

	/**
	 * Handles the link reply: code 101 moves to MyRewardsFragment, and code 47 keeps the user on
	 * this form with a toast.
	 */
	private Handler handler2 = new Handler(new Handler.Callback() {
		public boolean handleMessage(Message msg) {
			switch (msg.what) {
			case 101: {
				Fragment fragment = new MyRewardsFragment();

				launchNavigationItemFragment(fragment);
				pdDialog.cancel();
				break;
			}

			case 47: {
				pdDialog.cancel();
				Toast.makeText(getActivity(),
						"Card cannot be added, try another one",
						Toast.LENGTH_SHORT).show();

			}
				break;

			}
			return false;

		}
	});

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {

		View view = inflater.inflate(R.layout.rewardcardscreen, container,
				false);

		RelativeLayout parentLayout = (RelativeLayout) view
				.findViewById(R.id.RelativeLayoutMain_coupanScreen);
		TileBackground.fixBackgroundRepeat(parentLayout);

		twLastName = (CustomEditText) view.findViewById(R.id.twLastName);
		twCardNum = (CustomEditText) view.findViewById(R.id.twCardNum);
		twCardLess = (CustomEditText) view.findViewById(R.id.twCardLess);

		imgHelpCardless = (ImageView) view.findViewById(R.id.imgCardLessHelp);
		imgErrorCardLess = (TextView) view.findViewById(R.id.imgErrorCardLess);
		imgErrorCardNum = (TextView) view.findViewById(R.id.imgErrorCardNum);
		ImageView listmenuImg = (ImageView) view
				.findViewById(R.id.icnlistoptions);

		menuButton = (Button) view.findViewById(R.id.icnlist_menu);
		menuButton.setOnClickListener(this);

		logoButton = (ImageView) view.findViewById(R.id.imgBannerLogo);
		// menuButton, logoButton, currentFragment and overlay are inherited fields, set here
		// before the NavigationItemFragment touch helpers are installed.
		currentFragment = 3;

		overlay = view.findViewById(R.id.navigation_item_overlay);
		setMenuTouchListener();
		setOverlayTouchListener(overlay);

		twCardLess.addTextChangedListener(onCardLessTextChanged);

		twCardNum.addTextChangedListener(onCardNumTextChanged);

		btnSave = (Button) view.findViewById(R.id.btnRewardsSave);
		btnSave.setOnClickListener(this);

		// Must run after menuButton is assigned, since it may change that button's background.
		togglebackButton();
		listmenuImg.setOnClickListener(this);
		imgHelpCardless.setOnTouchListener(this);
		twCardNum.setOnClickListener(this);

		TextView tv = (TextView) view.findViewById(R.id.rewardsNeedAcardLink_2);
		String text = tv.getText().toString();
		// The link runs from the first "cub" through the first "m", and spanEnd + 1 makes that "m"
		// inclusive; for example, in "see cub.com" the span covers indexes 4 to 11, which is
		// "cub.com".
		final int spanStart = text.indexOf("cub");
		final int spanEnd = text.indexOf("m");

		// LinkMovementMethod lets the ClickableSpan receive taps, and BufferType.SPANNABLE is
		// needed so getText() can be cast to Spannable below.
		tv.setMovementMethod(LinkMovementMethod.getInstance());
		tv.setText(text, TextView.BufferType.SPANNABLE);
		tv.setLinkTextColor(Color.parseColor("#EF3E42"));

		Spannable mySpannable = (Spannable) tv.getText();
		ClickableSpan myClickableSpan = new ClickableSpan() {

			@Override
			public void onClick(View widget) {
				// Opens the address stored in R.string.websiteValue with ACTION_VIEW, so the
				// system picks an app to show it.
				Intent myIntent = new Intent(Intent.ACTION_VIEW, Uri
						.parse(getResources().getString(R.string.websiteValue)));
				startActivity(myIntent);
			}
		};
		mySpannable.setSpan(myClickableSpan, spanStart, spanEnd + 1,
				Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);

		// Shows the clear icon only while the last-name field has focus; tapping that icon is
		// handled by the DrawableClickListener below.
		twLastName.setOnFocusChangeListener(new View.OnFocusChangeListener() {
			@Override
			public void onFocusChange(View v, boolean hasFocus) {
				if (hasFocus) {

					twLastName.setCompoundDrawablesWithIntrinsicBounds(0, 0,
							R.drawable.icn_text_field_cancel, 0);

				} else {
					twLastName.setCompoundDrawablesWithIntrinsicBounds(0, 0, 0,
							0);
				}
			}
		});

		twCardNum.setOnFocusChangeListener(new View.OnFocusChangeListener() {
			@Override
			public void onFocusChange(View v, boolean hasFocus) {
				// On gaining focus, the clear icon and "clear" tag appear only when the field is
				// empty or has exactly 11 characters, so a field in error keeps its error tag. On
				// losing focus, a partly typed number is marked as an error, and any other length
				// resets the styling.
				String cardNumber = twCardNum.getText().toString();

				if (hasFocus) {
					if (cardNumber.length() == 0 || cardNumber.length() == 11) {
						twCardNum.setCompoundDrawablesWithIntrinsicBounds(0, 0,
								R.drawable.icn_text_field_cancel, 0);

						twCardNum.setTag("clear");

					}
				} else if (!(cardNumber.length() == 0)) {
					// For example, if "12345" was typed, the watcher has set isCardNumberError, so
					// losing focus gives the error background, the invalid icon and the "error"
					// tag.
					if (cardNumber.length() < 11 && isCardNumberError) {
						twCardNum
								.setBackgroundResource(R.drawable.textfield_error);
						twCardNum.setCompoundDrawablesWithIntrinsicBounds(0, 0,
								R.drawable.icn_invalid, 0);
						twCardNum.setTag("error");

					} else {
						isCardNumberError = false;
						twCardNum.setCompoundDrawablesWithIntrinsicBounds(0, 0,
								0, 0);
						twCardNum
								.setBackgroundResource(R.drawable.edit_text_state);
					}
				} else {
					isCardNumberError = false;
					twCardNum.setCompoundDrawablesWithIntrinsicBounds(0, 0, 0,
							0);
					twCardNum
							.setBackgroundResource(R.drawable.edit_text_state);
				}
			}
		});
		twCardLess.setOnFocusChangeListener(new View.OnFocusChangeListener() {

			@Override
			public void onFocusChange(View v, boolean hasFocus) {
				// Follows the same rules as the card-number focus listener, applied to the
				// card-less id.
				String cardLessNumber = twCardLess.getText().toString();
				if (hasFocus) {
					if (cardLessNumber.length() == 0
							|| cardLessNumber.length() == 11) {
						twCardLess.setCompoundDrawablesWithIntrinsicBounds(0,
								0, R.drawable.icn_text_field_cancel, 0);

						twCardLess.setTag("clear");
					}
				} else if (!(cardLessNumber.length() == 0)) {
					if (cardLessNumber.length() < 11 && isCardLessError) {
						twCardLess
								.setBackgroundResource(R.drawable.textfield_error);
						twCardLess.setCompoundDrawablesWithIntrinsicBounds(0,
								0, R.drawable.icn_invalid, 0);
						twCardLess.setTag("error");
					} else {
						isCardLessError = false;
						twCardLess.setCompoundDrawablesWithIntrinsicBounds(0,
								0, 0, 0);
						twCardLess
								.setBackgroundResource(R.drawable.edit_text_state);
					}
				} else {
					isCardLessError = false;
					twCardLess.setCompoundDrawablesWithIntrinsicBounds(0, 0, 0,
							0);
					twCardLess
							.setBackgroundResource(R.drawable.edit_text_state);
				}
			}
		});

		twCardLess.setOnEditorActionListener(new TextView.OnEditorActionListener() {

			@Override
			public boolean onEditorAction(TextView v, int actionId,
					KeyEvent event) {
				// Runs when the keyboard's action key is pressed. Exactly 11 characters shows the
				// valid icon, tags the field "valid" and schedules the icon's removal five seconds
				// later. Returning false leaves the editor's default action in place.
				String cardLessNumber = twCardLess.getText().toString();
				if (!(cardLessNumber.length() == 0)) {
					if (cardLessNumber.length() < 11 && isCardLessError) {
						twCardLess
								.setBackgroundResource(R.drawable.textfield_error);
						twCardLess.setCompoundDrawablesWithIntrinsicBounds(0,
								0, R.drawable.icn_invalid, 0);
						twCardLess.setTag("error");
					} else if (cardLessNumber.length() == 11) {
						twCardLess.setCompoundDrawablesWithIntrinsicBounds(0,
								0, R.drawable.icn_valid, 0);
						twCardLess.setTag("valid");
						setErrorFlagVisibility(twCardLess);
						isCardLessError = false;
					} else {
						twCardLess.setCompoundDrawablesWithIntrinsicBounds(0,
								0, 0, 0);

					}
				} else {
					twCardLess.setCompoundDrawablesWithIntrinsicBounds(0,
							0, 0, 0);
				}
				return false;
			}

		});

		twLastName.setDrawableClickListener(new DrawableClickListener() {
			@Override
			public void onClick(DrawablePosition target) {
				// Only the right-hand icon reacts; it drops focus, pauses the calling thread for
				// 100 ms and then empties the field.
				switch (target) {
				case RIGHT:
					try {
						twLastName.clearFocus();
						Thread.sleep(100);
					} catch (InterruptedException e) {
						e.printStackTrace();
					}
					twLastName.setText("");
					break;

				default:
					break;
				}
			}
		});

		twCardNum.setDrawableClickListener(new DrawableClickListener() {
			@Override
			public void onClick(DrawablePosition target) {
				switch (target) {
				case RIGHT:
					// The tag decides what the icon tap does: "clear" empties the field, "error"
					// toggles the card-number error text and hides the card-less one, and "valid"
					// does nothing.
					String tagValue = (String) twCardNum.getTag();

					if (tagValue.equalsIgnoreCase("clear")) {
						try {
							twLastName.clearFocus();
							Thread.sleep(100);
						} catch (InterruptedException e) {
							e.printStackTrace();
						}
						twCardNum.setText("");
					} else if (tagValue.equalsIgnoreCase("error")) {
						imgErrorCardLess.setVisibility(View.GONE);
						if (!imgErrorCardNum.isShown()) {
							imgErrorCardNum.setVisibility(View.VISIBLE);

						} else {
							imgErrorCardNum.setVisibility(View.GONE);

						}
					}
					break;

				default:
					break;
				}
			}
		});

		twCardLess.setDrawableClickListener(new DrawableClickListener() {
			@Override
			public void onClick(DrawablePosition target) {
				switch (target) {
				case RIGHT:
					// Mirrors the card-number icon handler: "clear" empties the card-less field,
					// and "error" toggles its error text while hiding the card-number one.
					String tagValue = (String) twCardLess.getTag();

					if (tagValue.equalsIgnoreCase("clear")) {
						try {
							twCardLess.setText("");
						} catch (Exception ex) {
							ex.printStackTrace();
						}
						twCardLess.setText("");
					} else if (tagValue.equalsIgnoreCase("error")) {
						imgErrorCardNum.setVisibility(View.GONE);
						if (!imgErrorCardLess.isShown()) {
							imgErrorCardLess.setVisibility(View.VISIBLE);

						} else {
							imgErrorCardLess.setVisibility(View.GONE);

						}
					}
					break;

				default:
					break;
				}
			}
		});

		return view;
	}

	private void togglebackButton() {
		// If arguments are set they are expected to hold a "settings" string; the value "backbtn"
		// turns the menu button into a back icon.
		Bundle bundle = this.getArguments();
		if (bundle != null) {
			String str = bundle.getString("settings");
			if (str.equalsIgnoreCase("backbtn")) {
				menuButton.setBackgroundResource(R.drawable.icn_back);
			}
		}
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.btnRewardsSave:
			// Validation on save checks each field's length first and then checks that at least
			// two of the three fields are filled.
			String lastNameInput = twLastName.getText().toString();
			String cardNumberInput = twCardNum.getText().toString();
			String cardLessIdInput = twCardLess.getText().toString();
			// Validation messages
			boolean iValid = true;
			// Reset so that only fields filled at this tap count toward the two-of-three rule.
			cardLessFlag = false;
			cardNumberFlag = false;
			lastNameFlag = false;
			// A non-empty card-less id shorter than 11 gets error styling and blocks sending, but
			// it still counts as a filled field.
			if (cardLessIdInput != null && cardLessIdInput.length() > 0) {
				cardLessFlag = true;
				if (cardLessIdInput.length() < 11) {

					twCardLess.setBackgroundResource(R.drawable.textfield_error);
					twCardLess.setTag("error");
					twCardLess.setCompoundDrawablesWithIntrinsicBounds(0, 0,
							R.drawable.icn_invalid, 0);
					iValid = false;
				}
			}
			if (cardNumberInput != null && cardNumberInput.length() > 0) {
				cardNumberFlag = true;
				if (cardNumberInput.length() < 11) {
					twCardNum.setBackgroundResource(R.drawable.textfield_error);
					twCardNum.setTag("error");
					twCardNum.setCompoundDrawablesWithIntrinsicBounds(0, 0,
							R.drawable.icn_invalid, 0);
					iValid = false;
				}
			}

			// A one-character last name opens the name dialog. For example, card-less "123" with
			// last name "Li" passes the two-of-three check, but the card-less length error still
			// keeps the task from starting.
			if (lastNameInput != null && lastNameInput.length() > 0) {
				lastNameFlag = true;
				if (lastNameInput.length() < 2) {
					iValid = false;
					showDialog(NAME_LENGTH_VALIDATION_MSG);
				}

			}

			// At least two of the three fields must be non-empty, or dialog 52 is shown and
			// nothing is sent, even if length errors were flagged above. Card number plus last
			// name passes, while card number alone fails. The flags are reset on each tap, so
			// only fields filled at this tap count.
			if (cardLessFlag && cardNumberFlag || cardNumberFlag
					&& lastNameFlag || cardLessFlag && lastNameFlag) {
			} else {
				showDialog(52);
				return;
			}

			// Starts the task only when every filled field passed its length check; the ""
			// argument is not read by doInBackground.
			if (iValid) {
				RewardsAddCardFragment.AddCardToAccountTask cardToAccountTask = new RewardsAddCardFragment.AddCardToAccountTask();
				cardToAccountTask.execute("");
			}

			break;
		default:
			break;
		}
	}

	// Clears the field's status icon five seconds later
	public void setErrorFlagVisibility(final View errorView) {
		// The Timer runs on its own non-daemon thread, and the task cancels the timer so that
		// thread ends after this single run. The view work is posted back to the UI thread, and it
		// is skipped when the fragment has no activity any more.
		final Timer timer = new Timer(false);
		timer.schedule(new TimerTask() {
			@Override
			public void run() {
				timer.cancel();
				Activity activity = RewardsAddCardFragment.this.getActivity();
				if (activity == null) {
					return;
				}
				activity.runOnUiThread(
						new Runnable() {
							public void run() {
								try {
									((TextView) errorView)
											.setCompoundDrawablesWithIntrinsicBounds(
													0, 0, 0, 0);
									if (isMainView)
										errorView.setVisibility(View.GONE);
									// A focused field gets the clear icon back only when its flag
									// was set by the last save tap; before any save tap both flags
									// are false, so the icon is simply removed.
									if (twCardNum.isFocused()) {
										if (!cardNumberFlag)
											twCardNum
													.setCompoundDrawablesWithIntrinsicBounds(
															0, 0, 0, 0);
										else
											twCardNum
													.setCompoundDrawablesWithIntrinsicBounds(
															0,
															0,
															R.drawable.icn_text_field_cancel,
															0);
									}
									if (twCardLess.isFocused()) {
										if (!cardLessFlag)
											twCardLess
													.setCompoundDrawablesWithIntrinsicBounds(
															0, 0, 0, 0);
										else
											twCardLess
													.setCompoundDrawablesWithIntrinsicBounds(
															0,
															0,
															R.drawable.icn_text_field_cancel,
															0);
									}  
								} catch (Exception e) {
								}
							}
						});
			}
		}, 5000);
	}

	/**
	 * Builds an AlertDialog for the given id and shows it at once; ids 58 and any id not listed
	 * show a builder with no title, message or buttons.
	 */
	protected Dialog showDialog(int id) {
		AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
		switch (id) {
		case DIALOG_ERROR_RESPONSE:
			builder.setTitle("Card");
			builder.setIcon(R.drawable.ic_dialog_alert_holo_light);
			builder.setMessage("Please enter valid card information");
			builder.setNeutralButton(getResources().getString(R.string.ok), null);
			return builder.show();

		case 54:
			builder.setTitle("Card");
			builder.setIcon(R.drawable.ic_dialog_alert_holo_light);
			builder.setMessage("Card-less id must be an 11 digit number");
			builder.setNeutralButton(R.string.ok, null);
			return builder.show();

		case 58:
			return builder.show();

		case 52:
			builder.setTitle("Card");
			builder.setIcon(R.drawable.ic_dialog_alert_holo_light);
			builder.setMessage(R.string.twoOutOfThree);
			builder.setNeutralButton(R.string.ok, null);
			return builder.show();

		case NAME_LENGTH_VALIDATION_MSG:
			builder.setTitle("Name");
			builder.setIcon(R.drawable.ic_dialog_alert_holo_light);
			builder.setMessage("First name or last name length shouldn't be less than 2");
			// The name-length dialog can only be closed with its OK button.
			builder.setCancelable(false);
			builder.setNeutralButton(getResources().getString(R.string.ok),
					null);
			return builder.show();
		}
		return builder.show();
	}

	@Override
	public boolean onTouch(View v, MotionEvent event) {
		// Any touch event on the help icon opens the help dialog; returning false leaves the event
		// unconsumed.
		switch (v.getId()) {
		case R.id.imgCardLessHelp:

			showCardHelp();

			break;
		default:
			break;
		}
		return false;
	}

	private void showCardHelp() {
		// Shows a borderless dialog with no title, using the help layout; ColorDrawable(0) makes
		// the window background fully transparent. The dialog is not cancelable, so only its close
		// button dismisses it.
		final Dialog dialog = new Dialog(getActivity());

		dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
		dialog.getWindow().setBackgroundDrawable(new ColorDrawable(0));
		View view = getActivity().getLayoutInflater().inflate(
				R.layout.dialog_help_text, null);

		Button btnCancel = (Button) view.findViewById(R.id.close_btn);
		dialog.setContentView(view);

		btnCancel.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View arg0) {

				dialog.dismiss();

			}
		});

		dialog.setCancelable(false);
		dialog.show();
	}

	private void showCardNotFoundNotice() {
		// Shows the card-not-found layout the same way as showCardHelp, and it also makes the
		// card-less help icon visible.
		final Dialog dialog = new Dialog(getActivity());

		dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
		dialog.getWindow().setBackgroundDrawable(new ColorDrawable(0));

		View view = getActivity().getLayoutInflater().inflate(
				R.layout.dialog_card_not_found, null);

		Button btnCancel = (Button) view.findViewById(R.id.close_btn);
		dialog.setContentView(view);

		btnCancel.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View arg0) {

				dialog.dismiss();

			}
		});
		imgHelpCardless.setVisibility(View.VISIBLE);

		dialog.setCancelable(false);
		dialog.show();
	}

	/**
	 * input stream contains fault code data
	 */
	private void processFaultCodeData(Handler handler, HttpResponse resp) {
		// Reads the whole response body into one string, with lines joined without separators, and
		// parses it as a FaultCodePojo. Any fault code and message it holds are saved in LocalDb.
		InputStream is;
		StringBuilder sb = null;
		try {
			is = resp.getEntity().getContent();
			BufferedReader br = new BufferedReader(new InputStreamReader(is));
			String line = null;
			sb = new StringBuilder();
			while ((line = br.readLine()) != null) {
				sb.append(line);
			}
			br.close();
		} catch (IllegalStateException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		} catch (Exception e) {
			e.printStackTrace();
		}

		Gson gson = new Gson();
		FaultCodePojo faultCodeObj = gson.fromJson(sb.toString(),
				FaultCodePojo.class);
		if (faultCodeObj != null) {
			if (faultCodeObj.getFaultCode() != null) {
				LocalDb.setFaultCode(faultCodeObj.getFaultCode());
			}
			if (faultCodeObj.getFaultMsg() != null) {
				LocalDb.setFaultMsg(faultCodeObj.getFaultMsg());
			}
		}
		// Sends 47 whether or not parsing found a fault; handler treats this as card-not-found,
		// and handler2 treats it as a card that cannot be added.
		handler.sendEmptyMessage(47);
	}

	/**
	 * Runs one profile search per save tap. onPreExecute shows the progress dialog and copies the
	 * inputs on the UI thread, and doInBackground sends the request. The reply comes back through
	 * handler, not through onPostExecute.
	 */
	class AddCardToAccountTask extends AsyncTask<String, Void, String> {
		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			pdDialog = new ProgressDialog(getActivity());
			pdDialog.setMessage("Verifying card...");
			pdDialog.setCancelable(false);
			pdDialog.show();

			cardlessid = twCardLess.getText().toString().trim();
			cardnumberinput = twCardNum.getText().toString().trim();
			lastnameinput = twLastName.getText().toString().trim();
		}

		@Override
		protected String doInBackground(final String... urls) {
			FlurryAgent.onEvent("Add Card To Account");
			// Turning empty strings into null means the web service receives null for fields the
			// user left blank.
			if (cardlessid.length() == 0) {
				cardlessid = null;

			}
			if (cardnumberinput.length() == 0) {
				cardnumberinput = null;

			}
			if (lastnameinput.length() == 0) {
				lastnameinput = null;
			}
			// A card number takes priority: if both a card number and a card-less id are given,
			// only the card-number search is sent, with the last name, or null when that is blank.
			if (cardnumberinput != null) {
				if (cardnumberinput.equalsIgnoreCase(""))
					;
				else {
					SearchProfileWebService.requestProfileSearchWithCardNumber(
							handler, RewardsAddCardFragment.this.getActivity(),
							cardnumberinput, lastnameinput, null);
				}

			} else if (cardlessid != null) {
				if (cardlessid.equalsIgnoreCase(""))
					;
				else {
					SearchProfileWebService.requestProfileSearchWithCardLessId(
							handler, RewardsAddCardFragment.this.getActivity(),
							cardlessid, lastnameinput);
				}

			}

			return null;
		}

		@Override
		protected void onPostExecute(String result) {
			super.onPostExecute(result);

			if (statusCode == HttpStatus.SC_OK) {
			}
		}
	}

	/* Methods of SaxListener interface class implementations */

	@Override
	public void parsingError(String arg0) {

	}

	@Override
	public void parsingSuccess(List<com.ixvito.mobile.android.handlers.engine.Message> arg0) {

		// Keeps the parsed list in addCardResult.
		addCardResult = arg0;

	}

	@Override
	public void connectionError(String arg0) {

	}

	TextWatcher onCardLessTextChanged = new TextWatcher() {

		@Override
		public void afterTextChanged(Editable s) {

		}

		@Override
		public void beforeTextChanged(CharSequence s, int start, int count,
				int after) {

		}

		// Every edit hides the error text, resets the background and sets the "clear" tag with the
		// clear icon. At exactly 11 characters the field is tagged "valid", shown with the valid
		// icon and scheduled for icon removal. Any other length sets the error flag, but at 12 or
		// more the focus check tests for fewer than 11, so no error styling appears.
		@Override
		public void onTextChanged(CharSequence s, int start, int before,
				int count) {
			imgErrorCardLess.setVisibility(View.GONE);

			twCardLess.setBackgroundResource(R.drawable.edit_text_state);
			twCardLess.setCompoundDrawablesWithIntrinsicBounds(0, 0,
					R.drawable.icn_text_field_cancel, 0);
			twCardLess.setTag("clear");
			if (s.toString().length() == 11) {
				isCardLessError = false;

				twCardLess.setCompoundDrawablesWithIntrinsicBounds(0, 0,
						R.drawable.icn_valid, 0);
				twCardLess.setTag("valid");
				setErrorFlagVisibility(twCardLess);
			} else
				isCardLessError = true;

		}

	};
	TextWatcher onCardNumTextChanged = new TextWatcher() {

		@Override
		public void afterTextChanged(Editable s) {

		}

		@Override
		public void beforeTextChanged(CharSequence s, int start, int count,
				int after) {

		}

		@Override
		public void onTextChanged(CharSequence s, int start, int before,
				int count) {

			// Applies the same rules as the card-less watcher, using the card-number field, its
			// error text and isCardNumberError.
			twCardNum.setBackgroundResource(R.drawable.edit_text_state);

			imgErrorCardNum.setVisibility(View.GONE);
			twCardNum.setTag("clear");
			twCardNum.setCompoundDrawablesWithIntrinsicBounds(0, 0,
					R.drawable.icn_text_field_cancel, 0);

			if (s.toString().length() == 11) {
				isCardNumberError = false;

				twCardNum.setCompoundDrawablesWithIntrinsicBounds(0, 0,
						R.drawable.icn_valid, 0);
				twCardNum.setTag("valid");
				setErrorFlagVisibility(twCardNum);
			} else
				isCardNumberError = true;

		}

	};

	/**
	 * Calls onDrawableTouch when a press lands near the right-hand compound drawable. That
	 * drawable is captured once, at construction.
	 */
	public abstract class RightDrawableOnTouchListener implements
			View.OnTouchListener {
		Drawable drawable;
		/**
		 * Extra margin in pixels added around the icon's touch area on every side.
		 */
		private int fuzz = 70;

		public RightDrawableOnTouchListener(TextView view) {
			super();
			Drawable[] drawables = view.getCompoundDrawables();
			// Index 2 of getCompoundDrawables() is the right-hand drawable, in left, top, right,
			// bottom order.
			if (drawables != null && drawables.length == 4)
				this.drawable = drawables[2];
		}

		@Override
		public boolean onTouch(View v, MotionEvent event) {
			if (event.getAction() == MotionEvent.ACTION_DOWN
					&& drawable != null) {
				int x = (int) event.getX();
				int y = (int) event.getY();
				Rect bounds = drawable.getBounds();
				// The hit box is the icon area widened by fuzz (70 px) on every side. For example,
				// with getWidth() 500 and an icon 40 px wide, x from 390 counts. Only ACTION_DOWN
				// inside it reaches onDrawableTouch.
				if (x >= v.getWidth() - bounds.width() - fuzz
						&& x <= v.getWidth() - v.getPaddingRight() + fuzz
						&& y >= v.getPaddingTop() - fuzz
						&& y <= v.getHeight() - v.getPaddingBottom() + fuzz) {
					return onDrawableTouch(event);
				}
			}
			return false;
		}

		public abstract boolean onDrawableTouch(final MotionEvent event);

	}

}
