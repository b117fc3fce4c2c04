/*
 * Fragment that inflates a coupon details view, sets up the shopping-list button through the base
 * class with the "Coupons" label, and sends both the menu button and the header logo back to
 * LocusActivity.
 */
package com.ixvito.mobile.android.viewcontrollers;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.ixvito.mobile.android.R;
import com.ixvito.mobile.android.fragments.NavigationItemFragment;
import com.ixvito.mobile.android.navigation.LocusActivity;
import com.ixvito.mobile.android.utils.TileBackground;

public class ExpiredCouponActivity extends NavigationItemFragment {

	ImageView shoppingListBtn, logoButton;
	Button viewCurrentCouponsBtn,menuButton;
	
	@SuppressLint("InflateParams")
	@Override
	public View onCreateView(LayoutInflater inf, ViewGroup parent, Bundle savedInstanceState)
	{
		// attachToRoot is false because the fragment framework adds the returned view to the
		// container itself.
		View view = inf.inflate(R.layout.fragment_coupon_details_view, parent, false);
		
		final RelativeLayout parentLayout = (RelativeLayout) view.findViewById(R.id.parent_layout);
		TileBackground.fixBackgroundRepeat(parentLayout);
		viewCurrentCouponsBtn = (Button)view.findViewById(R.id.view_current_coupons);
		menuButton = (Button) view.findViewById(R.id.imgBanner_list);
		logoButton = (ImageView)view.findViewById(R.id.headerLogo);
		shoppingListBtn = (ImageView) view.findViewById(R.id.icnlistoptions);
		
		// Handled by NavigationItemFragment, which receives the "Coupons" label as given.
		setShoppingListBtnOnClickLstner("Coupons");
		menuButton.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				Intent intent = new Intent(getActivity(), LocusActivity.class);
				// CLEAR_TOP finishes any activities stacked above an existing LocusActivity
				// instead of starting another copy on top of them; the left-in, right-out
				// animation then replaces the default transition.
				intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
				startActivity(intent);
				getActivity().overridePendingTransition(R.anim.in_from_left, R.anim.out_to_right);
			}
		});

		// Repeats the menu button's navigation step for step, so both entry points lead to the
		// same place.
		logoButton.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				Intent intent = new Intent(getActivity(), LocusActivity.class);
				intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
				startActivity(intent);
				getActivity().overridePendingTransition(R.anim.in_from_left, R.anim.out_to_right);
			}
		});
		
		return view;
	}
	

}
