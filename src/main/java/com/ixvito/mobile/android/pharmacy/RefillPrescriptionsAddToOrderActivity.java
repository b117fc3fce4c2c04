package com.ixvito.mobile.android.pharmacy;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.ixvito.mobile.android.R;
import com.ixvito.mobile.android.db.LocalDb;
import com.ixvito.mobile.android.utils.FlurryTrackerHelper;
import com.ixvito.mobile.android.utils.TileBackground;

import java.util.ArrayList;

/**
 * Confirmation screen that lists the phone number, pharmacy and prescription before the refill is
 * added to the order.
 */
public class RefillPrescriptionsAddToOrderActivity extends Activity implements
		View.OnClickListener {
	private ImageView imgBannerLogo;
	private Button btnAddToOrder;
	private ListView details;
	private ArrayList<String> itemsData = new ArrayList<String>();
	private EfficientAdapter adapter;
	private static boolean backEvent = true;
	private Holder holder;
	/**
	 * Static, so its value outlives this activity. It is set true when the user leaves through the
	 * banner logo or the add-to-order button.
	 */
	public static boolean addedToCart = false;

	/* Called at the first time you create your activity */
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.refillprescription_addtocart_verify_1);// Set AddtoOrder
																// screen

		RelativeLayout parentLayout = (RelativeLayout) (findViewById(R.id.RelativeLayout01));
		TileBackground.fixBackgroundRepeat(parentLayout);
		Button upActionBtn = (Button) findViewById(R.id.up_action);
		upActionBtn.setVisibility(View.VISIBLE);
		upActionBtn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				FlurryTrackerHelper.onPharmacyRefillAction("Abandon Flow", null);
				RefillPrescriptionsAddToOrderActivity.this.finish();
			}
		});
		// setUpDisplay must run first because setItemsInList hands the adapter to details. If
		// details were still null, the exception would be swallowed and the list would stay empty.
		setUpDisplay();
		setItemsInList();
	}
	
	/*****
	 * Called when activity comes to foreground
	 *****/
	@Override
	protected void onResume() {
		super.onResume();
	}

	// to set the Items holding data for add to order
	private void setItemsInList() {
		// Row positions are fixed: 0 is the phone, 1 the pharmacy, 2 the prescription, matching
		// the titles in getView. With no phone number, an empty phone row keeps these positions.
		try {
			// Adding pharmacy number if exists
			if (LocalDb.pharmacyPhoneNum != null
					&& LocalDb.pharmacyPhoneNum.length() > 0)
				itemsData.add(0, "(XXX) XXX-" + LocalDb.getPharmacyPhoneNum());
			else
				itemsData.add(0, "");

			// The pharmacy row has three lines: the name, the address, then "city, state".
			itemsData.add(
					1,
					LocalDb.getPharmacyStoreName() + "\n"
							+ LocalDb.getPharmacyStoreAddress() + "\n"
							+ LocalDb.getPharmacyStoreCity() + ", "
							+ LocalDb.getPharmacyStoreState());
			itemsData.add(2, LocalDb.getPharmacyDrugName());
			adapter = new EfficientAdapter(RefillPrescriptionsAddToOrderActivity.this);
			details.setAdapter(adapter);

		} catch (Exception e) {
		}
	}

	/**
	 * SetUp Display
	 */
	private void setUpDisplay() {
		imgBannerLogo = (ImageView) findViewById(R.id.imgBannerLogo);
		btnAddToOrder = (Button) findViewById(R.id.btnAddtoCart);
		details = (ListView) findViewById(R.id.lvRefillprescriptionDetails);
		btnAddToOrder.setOnClickListener(this);
		imgBannerLogo.setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.up_action_new:
			finish();
			break;
		// On Home Logo Click
		case R.id.imgBannerLogo:
			addedToCart = true;
			finish();
			break;

		// On Add to order button click
		case R.id.btnAddtoCart:
			// Go to Add to order page
			addedToCart = true;
			Intent intentAddToOrder = new Intent(getApplicationContext(),
					RefillPrescriptionsAddToCartActivity.class);
			// If the cart screen is already in the back stack, the screens above it are cleared
			// and it is brought forward instead of being stacked again.
			intentAddToOrder.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
			startActivity(intentAddToOrder);
			finish();
			break;
		}
	}

	@Override
	public void onBackPressed() {
		super.onBackPressed();
		// Clears the home screen's static flag on every back press.
		RefillPrescriptionsHomeActivity.enableButton = false;
		if (backEvent)
			finish();
	}

	/**
	 * Adapter over itemsData, one row per entry, with every row inflated from the same layout.
	 */
	class EfficientAdapter extends BaseAdapter
	{
	    private LayoutInflater inflater;
 
	 
	    public EfficientAdapter(Context context)
	    {
	        // Cache the LayoutInflate to avoid asking for a new one each time.
	        inflater = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
	        

	    }
	 
	    /**
	     * The number of items in the list is determined by the number of entries
	     * in our list.
	     *
	     * @see android.widget.ListAdapter#getCount()
	     */
	    public int getCount() {
	        return itemsData.size();
	    }
	 
	    /**
	     * Since the data comes from an array, just returning the index is
	     * sufficient to get at the data.
	     *
	     * @see android.widget.ListAdapter#getItem(int)
	     */
	    public Object getItem(int position) {
	        // Returns the position, not the text. Callers that need the text must read itemsData.
	        return position;
	    }
	 
	    /**
	     * Every row uses the same id.
	     *
	     * @see android.widget.ListAdapter#getItemId(int)
	     */
	    public long getItemId(int position) {
	        // All rows share id 0, so ids cannot tell rows apart.
	        return 0;
	    }
	 
	    /**
	     * Make a view to hold each row.
	     *
	     * @see android.widget.ListAdapter#getView(int, android.view.View,
	     *      android.view.ViewGroup)
	     */
	    public View getView(int position, View convertView, ViewGroup parent) {
	        // A ViewHolder keeps references to children views to avoid unneccessary calls
	        // to findViewById() on each row.

	        // When convertView is not null, we can reuse it directly, there is
	        // no need to reinflate it. We only inflate a new View when the
	        // convertView supplied by ListView is null.
	        if (convertView == null) {
	            convertView = inflater.inflate(R.layout.refillprescription_detail, parent, false);

	            // Creates a ViewHolder, stores references to the children views
	            // we want to bind and sets it as the tag of the row view.
	        	holder = new Holder();
	        	holder.txtvwTitle = (TextView) convertView.findViewById(R.id.txtvwHeading);
	        	holder.txtvwContent = (TextView) convertView.findViewById(R.id.txtvwContent);
	        	holder.imgvwTitle= (ImageView) convertView.findViewById(R.id.imgvwHeading);
	        	holder.txtvwBorder = (TextView) convertView.findViewById(R.id.txtvwBorder);
	            convertView.setTag(holder);
	        } else {
	            // Get the ViewHolder back to get fast access to the TextViews.

	        	holder = (Holder) convertView.getTag();
	        }
	 
	        // This is where we fill the row with our data in the first time or
	        // when is reused. We don't have to call findViewById() anymore.
	       
	        holder.txtvwContent.setText((String) itemsData.get(position));
            // Border text is cleared on each bind so a recycled row does not keep old text.
            holder.txtvwBorder.setText("");

	        // The title and icon depend only on the position. A row past 2 would keep whatever the
	        // recycled view last showed.
	        if (position == 0) {
	        	holder.txtvwTitle.setText("Phone Number");
	        	holder.imgvwTitle.setImageResource(R.drawable.icn_rx_verify_1_phone);
			} else if (position == 1) {
	        	holder.txtvwTitle.setText("Pharmacy");
	        	holder.imgvwTitle.setImageResource(R.drawable.icn_rx_verify_2_pharmacy);
			} else if (position == 2) {
	        	holder.txtvwTitle.setText("Prescription");
	        	holder.imgvwTitle.setImageResource(R.drawable.icn_rx_verify_3_prescription);
			}
	 
	        return convertView;
	    }

		
	  }
	 
	    /**
	     * Static, so it holds no reference to the activity.
	     */
	    static class Holder {
	    	ImageView imgvwTitle;
	        TextView txtvwTitle;
	        TextView txtvwContent;
	        TextView txtvwBorder;
	        
	    }
}
