/*
 * Lets the user type a rewards card number, checks that it is ten characters long, and sends it as
 * a profile update. The EditText's tag ("valid", "error" or "clear") records what its right-hand
 * icon means. The text watcher, setRewardsEditTextIcons and the save path set the tag, and
 * RightDrawableOnTouchListener reads it when that icon is tapped, either toggling the error
 * message or emptying the field. On a valid save the icon becomes the valid mark, which a timer
 * removes after five seconds, a looping progress animation starts, and the request is sent with
 * handler as its reply target.
 */
package com.ixvito.mobile.android.signup;

import android.app.Activity;
import android.graphics.Rect;
import android.graphics.drawable.AnimationDrawable;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.MotionEvent;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.ixvito.mobile.android.R;
import com.ixvito.mobile.android.db.LocalDb;
import com.ixvito.mobile.android.newaccountservices.UpdateProfileWebService;

import java.util.Timer;
import java.util.TimerTask;

import org.json.JSONException;
import org.json.JSONObject;

public class SignUpAddRewardIdActivity extends Activity implements View.OnClickListener
{
	private EditText rewrdsNumberText;
	private Button btnSave, btnCancel;
	private ImageView progressImg;
	private TextView progressText, rewardsErrorText;

	/**
	 * Any edit, including the one made by clearing the field, drops the error state: the message
	 * hides, the field gets its activated background and a cancel icon, and the tag becomes
	 * "clear" so tapping that icon empties the field.
	 */
	TextWatcher onCardNumberTextChanged = new TextWatcher()
	{
		@Override
		public void onTextChanged(CharSequence s, int start, int before, int count)
		{
			rewardsErrorText.setVisibility(View.GONE);
			rewrdsNumberText.setBackgroundResource(R.drawable.textfield_activated);
			rewrdsNumberText.setCompoundDrawablesWithIntrinsicBounds(0, 0, R.drawable.icn_text_field_cancel, 0);
			rewrdsNumberText.setTag("clear");
		}

		@Override
		public void beforeTextChanged(CharSequence s, int start, int count, int after)
		{
		}

		@Override
		public void afterTextChanged(Editable s)
		{
		}
	};

	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		setContentView(R.layout.add_reward_number_layout);

		btnCancel = (Button) findViewById(R.id.btn_cancel);
		btnSave = (Button) findViewById(R.id.btn_save);
		progressImg = (ImageView) findViewById(R.id.progress_indicator);
		progressText = (TextView) findViewById(R.id.progress_indicator_text);
		rewardsErrorText = (TextView) findViewById(R.id.rewards_error_text);
		rewrdsNumberText = (EditText) findViewById(R.id.twCardNum);
		// Starts as "valid" so a tap on the icon before any edit or save matches neither branch of
		// onDrawableTouch and does nothing.
		rewrdsNumberText.setTag("valid");
		rewrdsNumberText.addTextChangedListener(onCardNumberTextChanged);
		rewrdsNumberText.setOnTouchListener(new RightDrawableOnTouchListener(rewrdsNumberText)
		{
			@Override
			public boolean onDrawableTouch(final MotionEvent event)
			{
				// The tag tells what the right-hand icon currently means
				String tag = (String) rewrdsNumberText.getTag();
				if (tag.equalsIgnoreCase("error"))
				{
					if (rewardsErrorText.getVisibility() == View.VISIBLE)
					{
						rewardsErrorText.setVisibility(View.GONE);
					}
					else
					{
						rewardsErrorText.setVisibility(View.VISIBLE);
					}
				}
				else if (tag.equalsIgnoreCase("clear"))
				{
					rewrdsNumberText.setText("");
				}
				// Returning false leaves the touch unconsumed, so the EditText still handles it
				// normally, for example taking focus or moving the cursor.
				return false;
			}
		});
		btnCancel.setOnClickListener(this);
		btnSave.setOnClickListener(this);
	}

	/**
	 * Target for the profile update replies; its switch has only a default branch, so every
	 * message is received without changing the screen.
	 */
	private Handler handler = new Handler()
	{
		@Override
		public void handleMessage(Message msg)
		{
			switch (msg.what)
			{
				default:
					break;
			}
		}
	};

	@Override
	public void onClick(View v)
	{
		int vId = v.getId();

		switch (vId)
		{
			case R.id.btn_cancel:
				finish();
				overridePendingTransition(R.anim.push_down_in, R.anim.push_down_out);
				break;

			case R.id.btn_save:
				// A rewards card number must be exactly 10 characters
				String rewardsNumber = rewrdsNumberText.getText().toString();
				// For example "12345" (length 5) marks the field as an error and leaves without
				// sending; "1234567890" passes, shows the valid icon and starts the spinner before
				// the request is built.
				if (rewardsNumber == null || rewardsNumber.length() != 10)
				{
					setRewardsEditTextIcons(1);
					break;
				}
				else
				{
					setRewardsEditTextIcons(2);
					animateProgressLoader();
				}
				try
				{
					// Builds {"updateParameters":{"loyaltyCardNumber":<number>}}; a JSONException
					// on either put is printed and the build continues.
					JSONObject obj = new JSONObject();
					try
					{
						obj.put("loyaltyCardNumber", rewardsNumber);
					}
					catch (JSONException e)
					{
						e.printStackTrace();
					}
					JSONObject updateParameters = new JSONObject();
					try
					{
						updateParameters.put("updateParameters", obj);
					}
					catch (JSONException e)
					{
						e.printStackTrace();
					}

					// The card number sent alongside comes from LocalDb, not from the field, and
					// the reply goes to handler.
					UpdateProfileWebService.requestUpdate(handler, getApplicationContext(), LocalDb.getCardNumber(), updateParameters);

				}
				catch (Exception e)
				{
					e.printStackTrace();
				}

				break;

			default:
				break;
		}
	}

	/**
	 * Maps a result code to the field's look: 1 and 3 set the error tag, invalid icon and error
	 * background, 2 sets the valid tag and icon and schedules the icon's removal, and 0 or any
	 * other value changes nothing.
	 */
	private void setRewardsEditTextIcons(int response)
	{
		switch (response)
		{
			case 0:
				break;
			case 1:
				rewrdsNumberText.setTag("error");
				rewrdsNumberText.setCompoundDrawablesWithIntrinsicBounds(0, 0, R.drawable.icn_invalid, 0);
				rewrdsNumberText.setBackgroundResource(R.drawable.textfield_error);
				break;
			case 2:
				rewrdsNumberText.setTag("valid");
				rewrdsNumberText.setCompoundDrawablesWithIntrinsicBounds(0, 0, R.drawable.icn_valid, 0);
				hideValidatorVisibility(rewrdsNumberText, true);
				break;
			case 3:
				rewrdsNumberText.setTag("error");
				rewrdsNumberText.setCompoundDrawablesWithIntrinsicBounds(0, 0, R.drawable.icn_invalid, 0);
				rewrdsNumberText.setBackgroundResource(R.drawable.textfield_error);
				break;
		}
	}

	/**
	 * Waits 5000 ms on a Timer thread, cancels the timer so its thread ends, then on the UI thread
	 * removes every compound drawable from errorView; a cancel icon added by an edit in the
	 * meantime goes too, while the tag keeps its value. If errorView is not a TextView the cast
	 * fails and the exception is swallowed.
	 */
	public void hideValidatorVisibility(final View errorView, boolean btnClick)
	{
		final Timer t = new Timer(false);
		t.schedule(new TimerTask()
		{

			@Override
			public void run()
			{
				t.cancel();
				runOnUiThread(new Runnable()
				{
					@Override
					public void run()
					{
						try
						{
							((TextView) errorView).setCompoundDrawablesWithIntrinsicBounds(0, 0, 0, 0);
						}
						catch (Exception e)
						{
						}
					}
				});
			}
		}, 5000);
	}

	/**
	 * Shows the progress image and text, hides Cancel, and plays five frames of 100, 200, 300, 400
	 * and 500 ms, a 1500 ms cycle that repeats because one-shot is off.
	 */
	private void animateProgressLoader()
	{
		progressImg.setVisibility(View.VISIBLE);
		progressText.setVisibility(View.VISIBLE);
		btnCancel.setVisibility(View.INVISIBLE);
		AnimationDrawable Anim = new AnimationDrawable();
		// Initialize Bitmap drawables
		BitmapDrawable frame1 = (BitmapDrawable) getResources().getDrawable(R.drawable.progressbar_indeterminate_1);
		BitmapDrawable frame2 = (BitmapDrawable) getResources().getDrawable(R.drawable.progressbar_indeterminate_4);
		BitmapDrawable frame3 = (BitmapDrawable) getResources().getDrawable(R.drawable.progressbar_indeterminate_5);
		BitmapDrawable frame4 = (BitmapDrawable) getResources().getDrawable(R.drawable.progressbar_indeterminate_7);
		BitmapDrawable frame5 = (BitmapDrawable) getResources().getDrawable(R.drawable.progressbar_indeterminate_8);

		// Add frames to the animation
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
	 * Undoes the visibility changes of animateProgressLoader, hiding the progress views and
	 * showing Cancel again.
	 */
	private void resetProgressIndicator(int status)
	{
		progressImg.setVisibility(View.INVISIBLE);
		progressText.setVisibility(View.INVISIBLE);
		btnCancel.setVisibility(View.VISIBLE);
	}

	/**
	 * Helper abstract drawable tap click listener.
	 */
	public abstract class RightDrawableOnTouchListener implements View.OnTouchListener
	{
		/**
		 * The right compound drawable as it was when the listener was built; it stays null when
		 * the view had none, and then no touch is passed on.
		 */
		Drawable drawable;
		/**
		 * Extra pixels of tolerance added on every side of the hit area.
		 */
		private int fuzz = 10;

		/**
		 * Constructor
		 * 
		 * @param view text view whose right compound drawable is watched
		 */
		public RightDrawableOnTouchListener(TextView view)
		{
			super();
			Drawable[] drawables = view.getCompoundDrawables();
			if (drawables != null && drawables.length == 4)
			{
				this.drawable = drawables[2];
			}
		}

		@Override
		public boolean onTouch(final View v, final MotionEvent event)
		{
			// Only the initial press is tested, so a drag or release over the icon does not
			// trigger it.
			if (event.getAction() == MotionEvent.ACTION_DOWN && drawable != null)
			{
				int x = (int) event.getX();
				int y = (int) event.getY();
				// Hit area example: view width 400, drawable width 40, right padding 8 and fuzz 10
				// accept x from 350 to 402; vertically it spans the padded content height, widened
				// by 10 each way.
				Rect bounds = drawable.getBounds();
				// Touch counts if it falls on the right drawable, with some tolerance
				if (x >= (v.getWidth() - bounds.width() - fuzz) && x <= (v.getWidth() - v.getPaddingRight() + fuzz)
				        && y >= (v.getPaddingTop() - fuzz) && y <= ((v.getHeight() - v.getPaddingBottom()) + fuzz))
				{
					return onDrawableTouch(event);
				}
			}
			return false;
		}

		// to be implemented by the derived class
		public abstract boolean onDrawableTouch(final MotionEvent event);
	}

}
