/*
 * Shows a dialog-style screen where the user types a card-less id and submits it to the profile
 * update service. Each edit runs onCardLessTextChanged, which resets the field's look and marks an
 * entry of the exact length as valid. Save or the keyboard action runs validateError, which starts
 * AddCardCardLessIdTask only when the trimmed entry is exactly REQUIRED_ID_LENGTH characters long.
 * The task copies the text on the UI thread and sends the request in the background, and the
 * outcome comes back as messages on asynchandler. The field's tag (clear, valid or error) is
 * shared state that tells a tap on the right drawable what to do.
 */
package com.ixvito.mobile.android.myaccount;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.AnimationDrawable;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import com.flurry.android.FlurryAgent;
import com.ixvito.mobile.android.R;
import com.ixvito.mobile.android.customviews.CustomEditText;
import com.ixvito.mobile.android.customviews.DrawableClickListener;
import com.ixvito.mobile.android.db.LocalDb;
import com.ixvito.mobile.android.navigation.LocusActivity;
import com.ixvito.mobile.android.newaccountservices.UpdateProfileWebService;
import com.ixvito.mobile.android.signup.SignUpConfrimRewardsCardActivity;
import com.ixvito.mobile.android.utils.FlurryTrackerHelper;

import java.util.Timer;
import java.util.TimerTask;
import java.util.Vector;

import org.json.JSONException;
import org.json.JSONObject;

@SuppressLint("NewApi")
public class CardLessDialogAcitivity extends Activity implements View.OnClickListener {
   
    private TextView cardLessErrorText;
    private Button btnSave;
    CustomEditText cardLessEditTxt;
    private boolean isCardLessError = false;
    private ProgressBar progressBar1;
    /**
     * asynchandler compares this with navmenu to choose between opening LocusActivity and
     * finishing.
     */
    private String navigatedFrom;
    /**
     * Required length of the card-less id: 11 digits, or 10 when the
     * banner does not support a loyalty card.
     */
    private static int REQUIRED_ID_LENGTH = 11;
    /**
     * The trimmed input is copied here in onPreExecute, so the background thread reads this string
     * instead of touching the view.
     */
    private String cardlessid = "";
    

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        
        // This runs before any input can be checked, since both the text watcher and validateError
        // compare against REQUIRED_ID_LENGTH.
        if(!LocalDb.isBannerSupportLoyaltyCard()){
        	REQUIRED_ID_LENGTH=10;
        }
        
        this.setContentView(R.layout.cardless_id_alert);
        
        cardLessEditTxt = (CustomEditText) findViewById(R.id.cardless_lable_3);
        btnSave = (Button) findViewById(R.id.btnSave);
        cardLessErrorText =  (TextView) findViewById(R.id.textView5);
        progressBar1 = (ProgressBar) findViewById(R.id.progressBar1);
        
        btnSave.setOnClickListener(this);
        findViewById(R.id.combine_account).setOnClickListener(this);
        findViewById(R.id.btnSave).setOnClickListener(this);
        findViewById(R.id.close_btn).setOnClickListener(this);
        

        cardLessEditTxt.setOnEditorActionListener(new TextView.OnEditorActionListener() {

            @Override
            public boolean onEditorAction(TextView v, int actionId,
                    KeyEvent event) {
                // Any editor action, not only Done, runs validation, and returning false leaves
                // the default action handling in place.
                validateError();
                return false;
            }
        });
        cardLessEditTxt.addTextChangedListener(onCardLessTextChanged);
        cardLessEditTxt.setDrawableClickListener(new DrawableClickListener() {
            
            @Override
            public void onClick(DrawableClickListener.DrawablePosition target) {
                switch (target) {
                case BOTTOM:
                    break;
                case LEFT:
                    
                    break;
                case RIGHT:
                    
                    // The text watcher or validateError set this tag; with the valid tag neither
                    // branch matches, so the tap does nothing.
                    String tagValue = (String) cardLessEditTxt.getTag();
                    
                    if (tagValue.equalsIgnoreCase("clear")) {
                        
                        try {
                            // Setting empty text fires onCardLessTextChanged, which restores the
                            // cancel icon and the clear tag.
                            cardLessEditTxt.setText("");
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                        cardLessEditTxt.setText("");
                        break;
                    } else if (tagValue.equalsIgnoreCase("error")) {
                        
                        // Each tap on the invalid icon toggles the error text on or off.
                        if (!cardLessErrorText.isShown())
                            cardLessErrorText.setVisibility(View.VISIBLE);
                        else
                            cardLessErrorText.setVisibility(View.GONE);
                    }
                    break;
              
                
                default:
                    break;
                }
            }
        });
    }
    

/**
 * Removes every compound drawable from errorView five seconds after the call, which hides the
 * valid tick. The timer thread cancels its own timer once it fires. The change is posted with
 * runOnUiThread because Android views may only be changed on the UI thread.
 */
public void setErrorFlagVisibility(final EditText errorView) {
        
        final java.util.Timer t = new java.util.Timer(false);
        
        t.schedule(new TimerTask() {
            
            @Override
            public void run() {
                
                t.cancel();
                runOnUiThread(new Runnable() {
                    
                    @Override
                    public void run() {
                        
                        try {
                            errorView.setCompoundDrawablesWithIntrinsicBounds(0, 0, 0, 0);
                        } catch (Exception e) {
                        }
                        
                    }
                });
                
            }
        }, 5000);
    }

/**
 * On every edit, restores the active background, the cancel icon and the clear tag, and hides the
 * error text. An entry of exactly REQUIRED_ID_LENGTH characters then gets the valid icon and tag
 * instead. With the length at 11, typing the eleventh digit shows the tick, and a twelfth digit
 * brings back the cancel icon. The length here counts untrimmed text, unlike validateError.
 */
TextWatcher onCardLessTextChanged = new TextWatcher() {
        
        
        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {
            
            cardLessEditTxt.setBackgroundResource(R.drawable.textfield_activated);
            cardLessEditTxt.setCompoundDrawablesWithIntrinsicBounds(0, 0, R.drawable.icn_text_field_cancel, 0);
                cardLessErrorText.setVisibility(View.GONE);
                cardLessEditTxt.setTag("clear");
                if (s.toString().length() == REQUIRED_ID_LENGTH) {
                    isCardLessError = false;
                    cardLessEditTxt.setCompoundDrawablesWithIntrinsicBounds(0, 0, R.drawable.icn_valid, 0);
                    cardLessEditTxt.setTag("valid");
                    // The tick is cleared after five seconds, but the tag stays at valid.
                    setErrorFlagVisibility(cardLessEditTxt);
                } else {
                    isCardLessError = true;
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
     * Empty or short input gets the error background, the invalid icon and tag "error". Exact
     * length shows the spinner and starts the request. Longer input gets the same error look and
     * starts no request.
     */
    private void validateError() {

            // Because of the trim, spaces around the id don't count: with a required length of 11,
            // " 12345678901 " passes and "1234567890" does not.
            String cardLessNumber = cardLessEditTxt.getText().toString().trim();
            if (cardLessNumber.length() != 0
                    && (cardLessNumber.length() >= REQUIRED_ID_LENGTH)) {
         
				if (cardLessNumber.length() == REQUIRED_ID_LENGTH) {
					progressBar1.setVisibility(View.VISIBLE);
					cardLessEditTxt.setCompoundDrawablesWithIntrinsicBounds(0,
							0, 0, 0);

					// A new task instance is created each time, since an AsyncTask can run only
					// once.
					new AddCardCardLessIdTask().execute();

				} else {
					cardLessEditTxt.setBackgroundResource(R.drawable.textfield_error);
					cardLessEditTxt.setCompoundDrawablesWithIntrinsicBounds(0,
							0, R.drawable.icn_invalid, 0);
					cardLessEditTxt.setTag("error");

				}
			} else {
				cardLessEditTxt.setBackgroundResource(R.drawable.textfield_error);
				cardLessEditTxt.setCompoundDrawablesWithIntrinsicBounds(0, 0,
						R.drawable.icn_invalid, 0);
				cardLessEditTxt.setTag("error");

			}
}
     

    @Override
    public void onClick(View v) {
        int vId = v.getId();
        Intent i;
        switch (vId) {
        case R.id.close_btn:
            finish();
            break;
        case R.id.combine_account:
        	
            i = new Intent(getApplicationContext(),
                    SignUpConfrimRewardsCardActivity.class);
            i.putExtra("findAccount", "Find an account");
            // Passes whatever is typed, valid or not, to the rewards card screen as wantedId, then
            // closes this dialog so Back does not return to it.
            i.putExtra("wantedId", cardLessEditTxt.getText().toString());
            startActivity(i);
            finish();
            break;
        case R.id.btnSave:
            validateError();
            break;
        }

    }
    
    /**
     * Receives the update service's result codes. It is built with the no-argument constructor
     * while the activity is created, so it runs on the main thread and can show toasts and change
     * views. Codes other than 100, 47 and 301 are ignored and leave the spinner as it is.
     */
    protected Handler asynchandler = new Handler() {
        
        @SuppressLint("NewApi")
        @Override
        public void handleMessage(Message msg) {
            
            switch (msg.what) {
            // Code 100 does not hide the spinner. The screen either opens LocusActivity with
            // loadFragment set to 3, or it finishes. CLEAR_TOP with SINGLE_TOP reuses a running
            // LocusActivity and drops the activities above it.
            case 100:
            	
            	if(navigatedFrom!=null&&navigatedFrom.equalsIgnoreCase("navmenu")){
            		FlurryTrackerHelper.onCardlessIdAction("Add","navmenu","Success");
        			Intent intent = new Intent(CardLessDialogAcitivity.this, LocusActivity.class);
        	        intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
        	        intent.putExtra("loadFragment", 3);
        	        startActivity(intent);
        		}else{
        			finish();
        		}
            
                break;
            case 47:

            	Toast.makeText(getApplicationContext(),
                        "Please Try Again", Toast.LENGTH_LONG)
                        .show();
            	progressBar1.setVisibility(View.INVISIBLE);
                break;
            case 301:
            	progressBar1.setVisibility(View.INVISIBLE);
            	// The in-use message follows the same banner check that chose REQUIRED_ID_LENGTH.
            	if(LocalDb.isBannerSupportLoyaltyCard()){
    				Toast.makeText(getApplicationContext(),
                            "Card-less Id already in use!", Toast.LENGTH_SHORT)
                            .show();
    			}else{
    				Toast.makeText(getApplicationContext(),
                            "Rewards Number already in use!", Toast.LENGTH_SHORT)
                            .show();
    			}
                break;
            default:
                break;
            }
            
        }
        
    };
    /**
     * One-shot task that submits cardlessid. It returns null and onPostExecute does nothing, so a
     * result reaches the screen only through asynchandler.
     */
    class AddCardCardLessIdTask extends AsyncTask<String, Void, String> {
        
        AnimationDrawable Anim = new AnimationDrawable();
        int statusCode = 0;
        Vector<com.ixvito.mobile.android.handlers.engine.Message> msg;
        
        
        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            
            // 0 equals View.VISIBLE, and the text is greyed while the request is pending.
            progressBar1.setVisibility(0);
            cardLessEditTxt.setTextColor(Color.parseColor("#999999"));
            cardlessid = cardLessEditTxt.getText().toString().trim();
        }
        
        @Override
        @SuppressLint("NewApi")
        protected String doInBackground(String... params) {
            FlurryAgent.onEvent("Add Card To Account");
            try {
                // Builds {"updateParameters": {"cardLessId": id}}. A JSONException is only
                // printed, so a failed put leaves that object without its key and the request
                // still goes out.
                JSONObject obj = new JSONObject();
                try {
                    obj.put("cardLessId", cardlessid);
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                
                JSONObject updateParameters = new JSONObject();
                try {
                    updateParameters.put("updateParameters", obj);
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                
                // The request is keyed by the card number stored in LocalDb and reports back
                // through asynchandler. Any exception it throws is printed and swallowed.
                UpdateProfileWebService.requestUpdate(asynchandler,
                        getApplicationContext(), LocalDb.getCardNumber(),
                        updateParameters);
                
            } catch (Exception e1) {
                e1.printStackTrace();
            }
            return null;
            
        }
        
        @Override
        @SuppressLint("NewApi")
        protected void onPostExecute(String result) {
            super.onPostExecute(result);
          
        }
        
    }
}
