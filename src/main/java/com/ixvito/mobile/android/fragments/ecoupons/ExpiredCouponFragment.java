/*
 * Screen shown for an expired coupon. onCreate logs a timed Flurry analytics event. onCreateView
 * inflates the layout and routes clicks from the menu button, header logo and view-current-coupons
 * button to onClick, which navigates back with a slide animation for all three.
 */
package com.ixvito.mobile.android.fragments.ecoupons;

import android.annotation.SuppressLint;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;

import com.flurry.android.FlurryAgent;
import com.ixvito.mobile.android.R;
import com.ixvito.mobile.android.fragments.NavigationItemFragment;
import com.ixvito.mobile.android.utils.TileBackground;

import java.util.HashMap;
import java.util.Map;

public class ExpiredCouponFragment extends NavigationItemFragment implements View.OnClickListener{

    Button viewCurrentCouponsBtn;
    ImageView logoButton;
    View view;

    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        Map<String, String> map = new HashMap<String, String>();
        map.put("Action", "Coupons");
        // The third argument marks the event as timed, and the Action parameter is attached to it.
        FlurryAgent.logEvent("Coupons - Expired Coupon", map, true);
        FlurryAgent.onEvent("Coupons - Expired Coupon");

    }

	@SuppressLint("InflateParams")
	@Override
	public View onCreateView(LayoutInflater inf, ViewGroup parent, Bundle savedInstanceState) {
		// attachToRoot is false because the fragment framework adds the returned view to the
		// parent itself.
		View view = inf.inflate(R.layout.coupon_expiry_view, parent, false);
		TileBackground.fixBackgroundRepeat(view);
        
        viewCurrentCouponsBtn = (Button) view.findViewById(R.id.view_current_coupons);
		// menuButton and shoppingListBtn are not declared in this class, so they are fields
		// inherited from NavigationItemFragment.
		menuButton = (Button) view.findViewById(R.id.imgBanner_list);
        logoButton = (ImageView) view.findViewById(R.id.headerLogo);
        shoppingListBtn = (ImageView) view.findViewById(R.id.icnlistoptions);

        setShoppingListBtnOnClickLstner("Coupons");

        menuButton.setOnClickListener(this);
        logoButton.setOnClickListener(this);
        viewCurrentCouponsBtn.setOnClickListener(this);
		return view;
	}

	@Override
	public void onClick(View v) {
		
		// All three handled ids do the same thing. overridePendingTransition, called right after
		// the back press, sets the enter and exit animation for any activity transition that the
		// back press triggers.
		switch(v.getId()){
	
		case R.id.imgBanner_list:
			getActivity().onBackPressed();
			getActivity().overridePendingTransition(R.anim.in_from_left, R.anim.out_to_right);
			break;
		case R.id.headerLogo:
			getActivity().onBackPressed();
			getActivity().overridePendingTransition(R.anim.in_from_left, R.anim.out_to_right);
			break;
		case R.id.view_current_coupons:
			getActivity().onBackPressed();
			getActivity().overridePendingTransition(R.anim.in_from_left, R.anim.out_to_right);
			break;
		}
		
	}

}
