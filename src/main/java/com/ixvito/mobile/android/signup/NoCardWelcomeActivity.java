/*
 * Shows the confirmation screen that follows sign-up when no card is attached. onCreate builds the
 * email-confirmation message from LocalDb.getEmailId() and hides it when
 * LocalDb.isIndependentBanner() is true. Both buttons send the user on: when the "navigatedFrom"
 * extra is present they go through navigate(), which picks a target from that value. Without the
 * extra they open LocusActivity, and the two buttons differ only in the intent flags they use.
 */
package com.ixvito.mobile.android.signup;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.ixvito.mobile.android.R;
import com.ixvito.mobile.android.db.LocalDb;
import com.ixvito.mobile.android.navigation.LocusActivity;
import com.ixvito.mobile.android.weeklyad.WeeklyAdActivity;
import com.ixvito.mobile.android.weeklyad.WeeklyAdDetailsActivity;

public class NoCardWelcomeActivity extends Activity implements View.OnClickListener {
    
    private TextView messageText;
    private Button viewCardBtn;
    private Button cancelBtn;
    /**
     * Null when the launching intent carries no "navigatedFrom" extra; each click handler tests
     * for null before calling navigate().
     */
    private String navigatedFrom;

    
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        
        
        navigatedFrom = getIntent().getStringExtra("navigatedFrom");
        setContentView(R.layout.nocards_welcome_layout);
        
        messageText = (TextView)findViewById(R.id.text_welcome_msg_2);
        viewCardBtn = (Button)findViewById(R.id.btn_view);
        cancelBtn = (Button)findViewById(R.id.btn_cancel);
        
        String msg ="An email has been sent to " + LocalDb.getEmailId() + " confirming your account details.";
        messageText.setText(msg);
        if(LocalDb.isIndependentBanner()) // set visibility of message text field
        {
        	// INVISIBLE rather than GONE, so the text stays in the layout and the buttons around
        	// it don't move.
        	messageText.setVisibility(View.INVISIBLE);
        }
        
        viewCardBtn.setOnClickListener(this);
        cancelBtn.setOnClickListener(this);

    }

    @Override
    public void onClick(View v) {
        int vId = v.getId();
        switch(vId){
            case R.id.btn_view:{
            	
                if(navigatedFrom != null)
                {
            		navigate(); 	
                } else
                {
                	Intent intent = new Intent(getApplicationContext(),LocusActivity.class);
                    // CLEAR_TOP reuses an existing LocusActivity in the task and removes the
                    // activities above it, rather than stacking a new copy.
                    intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                    startActivity(intent);
                    finish();
                }
                
                break;     
            }
            case R.id.btn_cancel: 
            {
                if(navigatedFrom != null)
                {
            		navigate();	
                }else
                {
                	Intent intent = new Intent(getApplicationContext(), LocusActivity.class);
                    // NEW_TASK with CLEAR_TASK empties the whole task first, so LocusActivity
                    // becomes its only activity and Back has nowhere to return to.
                    intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
                    startActivity(intent);
                    finish();
                }
                
                break;
            }
            default:
                break;
        }
        
    }
    
    /**
     * Compares case-insensitively: "weeklyad" opens WeeklyAdActivity and "weeklyaddetails" opens
     * WeeklyAdDetailsActivity. Any other value opens LocusActivity, with a "loadFragment" extra of
     * 2 for "Coupons", 3 for "Rewards" or "fromNavScreen", and no extra otherwise; for example
     * "COUPONS" gives 2. CLEAR_TOP with SINGLE_TOP hands the intent to an existing instance of the
     * target rather than creating a new one.
     */
    private void navigate() {
        if ("weeklyad".equalsIgnoreCase(navigatedFrom)) 
        {
    		Intent intent = new Intent(this, WeeklyAdActivity.class);
    		intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
    		startActivity(intent);
    	}else if ("weeklyaddetails".equalsIgnoreCase(navigatedFrom)) 
    	{
    		Intent intent = new Intent(this, WeeklyAdDetailsActivity.class);
    		intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
    		startActivity(intent);
    	}
        else{

    		Intent intent = new Intent(this, LocusActivity.class);
            intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
            if (navigatedFrom.equalsIgnoreCase("WeeklyAd")) 
            {
                intent.putExtra("loadFragment", 1);
                
            } else if (navigatedFrom.equalsIgnoreCase("Coupons")) 
            {
                intent.putExtra("loadFragment", 2);
                
            } else if (navigatedFrom.equalsIgnoreCase("Rewards")) 
            {
                intent.putExtra("loadFragment", 3);
                
            } else if (navigatedFrom.equalsIgnoreCase("fromNavScreen")) 
            {
                intent.putExtra("loadFragment", 3);
                
            } 
            startActivity(intent);
    	}
    }
	

}
