/*
 * Confirms that a reset email was requested and may show a support phone number. The number comes
 * from the banner detail's PHONE_NUMBER, or else from LocalDb.getphoneNumber. The call row is
 * hidden for an independent banner or when neither source has a value. Tapping the number goes
 * through PermissionHandler's call-permission check, and onRequestPermissionsResult dials it once
 * the permission is granted. The cancel icon opens SignInActivity and the okay button goes to
 * LocusActivity.
 */
package com.ixvito.mobile.android.signup_signin;

import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.ixvito.mobile.android.R;
import com.ixvito.mobile.android.db.LocalDb;
import com.ixvito.mobile.android.handlers.engine.Message;
import com.ixvito.mobile.android.navigation.LocusActivity;
import com.ixvito.mobile.android.utils.PermissionHandler;
import com.ixvito.mobile.android.utils.Utils;

public class ForgotPasswordConfirmationActivity extends FragmentActivity {
    RelativeLayout callLayout;
    ImageView cancelBtn;
    Button okayButton;
    TextView callCubText;
    private static SharedPreferences sp;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.forgot_pass_confirmation);
        callCubText = (TextView) findViewById(R.id.call_cub_text);
        okayButton = (Button) findViewById(R.id.okayBtn);
        cancelBtn = (ImageView) findViewById(R.id.cancel_btn);
        callLayout = (RelativeLayout)findViewById(R.id.call_layout);
        // INVISIBLE rather than GONE keeps the row's space in the layout, so the rest of the
        // screen does not shift.
        if (LocalDb.isIndependentBanner()) {
            callLayout.setVisibility(View.INVISIBLE);
        } else {
            Message msg = LocalDb.getBannerDetail();

            // The banner number wins. For example, a banner without PHONE_NUMBER but with a stored
            // local number shows the stored number.
            if (msg != null && !Utils.isStringNull(msg.getString("PHONE_NUMBER"))) {
                callCubText.setText(msg.getString("PHONE_NUMBER"));
            } else {
                if (!TextUtils.isEmpty(LocalDb.getphoneNumber())) {
                    callCubText.setText(LocalDb.getphoneNumber());
                } else {
                    callLayout.setVisibility(View.INVISIBLE);
                }
            }
        }
        setCancelBtnClickListener();
        setCallTextClickListener();
        setOkayBtnClickListener();
    }
    private void setCancelBtnClickListener() {
        cancelBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Starts a new SignInActivity and finishes this screen without the slide-out
                // animation that finishThisActivity applies.
                Intent intent = new Intent(ForgotPasswordConfirmationActivity.this,SignInActivity.class);
                startActivity(intent);
                finish();
            }
        });
    }
    private void setOkayBtnClickListener(){
        okayButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
              Intent intent = new Intent(ForgotPasswordConfirmationActivity.this, LocusActivity.class);
              // FLAG_ACTIVITY_CLEAR_TOP removes the activities above an existing LocusActivity in
              // the task; this screen is not finished explicitly here.
              intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
              startActivity(intent);
            }
        });
    }

    public void finishThisActivity() {
        finish();
        overridePendingTransition(R.anim.anim_static,R.anim.exit_to_bottom);
    }

    private void setCallTextClickListener(){
        callCubText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Dials the number shown in the text, whether it came from the banner's
                // PHONE_NUMBER or from LocalDb.getphoneNumber().
                PermissionHandler.checkCallPermission(ForgotPasswordConfirmationActivity.this, callCubText.getText().toString());
            }
        });
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // call phone permission request
        if(requestCode == 3) {
            // The permission must come back as exactly one granted result. An empty array, as when
            // the request is interrupted, falls through to the toast. The number is read again
            // from the text view at this point.
            if (grantResults.length == 1
                    && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                // was granted.
                PermissionHandler.call(this, callCubText.getText().toString());
            } else {
                Toast.makeText(this, "Phone permission was not granted", Toast.LENGTH_LONG).show();
            }
        }

    }

}
