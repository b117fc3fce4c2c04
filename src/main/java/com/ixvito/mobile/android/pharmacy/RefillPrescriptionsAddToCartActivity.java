/*
 * Shows the refill-prescription cart and lets the user remove items or continue to order
 * submission. The cart lives in static Vectors: `prescriptionList` and `drugNameList` are added to
 * and removed from together, `deleteSelective` holds check state by position, and `addressList`,
 * `storeList` and `uniqueStores` track the stores involved. Each `onResume` first calls
 * `preparePrescriptionsList`, which may append the pending prescription from `LocalDb` and insert
 * it into `PharmacyDatabase` in the background. Only after that is the adapter rebuilt over the
 * same static Vectors. Deletions from long-press, the delete button or the DELETE path all go
 * through `getValueDeleted`, which also prunes stores that no remaining database row references.
 */
package com.ixvito.mobile.android.pharmacy;

import android.app.Activity;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Color;
import android.os.AsyncTask;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.ixvito.mobile.android.R;
import com.ixvito.mobile.android.db.LocalDb;
import com.ixvito.mobile.android.db.rdb.PharmacyDatabase;
import com.ixvito.mobile.android.utils.TileBackground;
import com.ixvito.mobile.custom.listquickaction.ActionItem;
import com.ixvito.mobile.custom.listquickaction.QuickAction;

import java.util.ArrayList;
import java.util.List;
import java.util.Vector;

/**
 * Suppresses deprecation warnings for calls such as `getResources().getDrawable` used in
 * `setUpDisplay`.
 */
@SuppressWarnings("deprecation")
public class RefillPrescriptionsAddToCartActivity extends Activity implements View.OnClickListener {
	
	/**
	 * Replaced in `onResume` and on each edit toggle; the quick-action listener and delete button
	 * call `notifyDataSetChanged` on whichever instance is current.
	 */
	PrescriptionListAdapter prescriptionAdpater; 
	/**
	 * Static, so the cart outlives this activity; index i here names the drug of
	 * `prescriptionList` entry i.
	 */
	public static Vector<String> drugNameList = new Vector<String>();
	public static Vector<String> prescriptionList = new Vector<String>();
	/**
	 * Entries are "address,city,state", added at most once per distinct address.
	 */
	public static Vector<String> addressList = new Vector<String>();
	/**
	 * Read by row position in `getView`; `preparePrescriptionsList` appends one false on every
	 * call.
	 */
	public static Vector<Boolean> deleteSelective = new Vector<Boolean>();
	/**
	 * Entries are "location-address,city,state"; `getValueDeleted` recovers the `addressList`
	 * entry from the text after the first hyphen.
	 */
	public static Vector<String> storeList = new Vector<String>();
	/**
	 * Store location ids with at least one cart prescription; pruned in `getValueDeleted` once no
	 * database row refers to them.
	 */
	private static List<String> uniqueStores = new ArrayList<String>();
		
	private ImageView edtBtn;
	private Button contBtn;
	private Button deleteBtn;
	private TextView txtAddAnother;
	/**
	 * Set when a background insert finishes; starts at 0, so `isTimeToResetCart` is true until the
	 * first upload completes.
	 */
	private static long timeOfLastReset = 0;
	private ListView listView;
	private ImageView imgBannerLogo;
	/**
	 * Drives row rendering: when true, `getView` shows checkboxes and switches the activity
	 * buttons to delete mode.
	 */
	private boolean isEdit = false;
	private ArrayList<Integer> checkedPos = new ArrayList<Integer>();
	private boolean isDisable = false;
	/**
	 * Recomputed by `getListCount` as "cart not empty"; also forced by the banner, back and
	 * add-another handlers.
	 */
	public static boolean drugInCartFlag = false;
	/**
	 * Row position saved on long-press and consumed when the quick action's item is picked.
	 */
	private int itemClicked; 
	private QuickAction mQuickAction = null;
	UploadPrescriptions uploadPrescriptions;
	int trueCount = 0;
	/**
	 * Prescription numbers currently checked for deletion, kept by number rather than position so
	 * they stay valid as rows shift.
	 */
	private List<String> presNameList = new ArrayList<String>();
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.refillprescription_addtocart_verify_2);
		
		RelativeLayout parentLayout = (RelativeLayout) findViewById(R.id.RelativeLayout01);
		TileBackground.fixBackgroundRepeat(parentLayout);
		Button imgBack = (Button) findViewById(R.id.up_action);
		// When the activity was opened with `goToCart`, the back arrow just closes it instead of
		// starting the add-to-order screen.
		final boolean fromGoto = getIntent().getBooleanExtra("goToCart",false);
		imgBack.setOnClickListener(new View.OnClickListener() {
		@Override
		public void onClick(View v) {
		    // Refreshes the static flag before leaving so the next screen sees the current cart
		    // state.
		    getListCount();
		    if(!fromGoto){
			Intent i = new Intent(getApplicationContext(), RefillPrescriptionsAddToOrderActivity.class);
			startActivity(i);
		    }
		    finish();
		}
	       });
		
		// Must run here because `onResume` attaches listeners to the views this finds.
		setUpDisplay();
	}
	
	@Override
    protected void onResume() {
	super.onResume();
	edtBtn.setOnClickListener(this);
	contBtn.setOnClickListener(this);
	txtAddAnother.setOnClickListener(this);
	imgBannerLogo.setOnClickListener(this);
	// Runs on every resume; the `addedToCart` flag it clears keeps a returning user from adding
	// the same pending prescription twice.
	preparePrescriptionsList();
	getListCount();
	// The adapter shares the static Vectors, so later removals show after a `notifyDataSetChanged`
	// without rebuilding it.
	prescriptionAdpater = new PrescriptionListAdapter(prescriptionList, drugNameList);   //to add prescriptions to cart
	listView.setAdapter(prescriptionAdpater);
	    
	listView.getCount();//Count of the List .
	// A long-press greys the row and opens the quick action for it; the close listener later
	// resets the adapter, which redraws the row with normal colours.
	listView.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {
		@Override
		public boolean onItemLongClick(AdapterView<?> parent,
				View view, int position, long id) {
			TextView txtBorder = (TextView) view.findViewById(R.id.txtvwBorder);
			txtBorder.setBackgroundResource(R.color.banner_color_disable);
			TextView listItem = (TextView) view.findViewById(R.id.txtvwItem);
			listItem.setTextColor(Color.parseColor("#999999"));
			  mQuickAction.show(view);
			  mQuickAction.setAnimStyle(2);
			  itemClicked = position; 

			// Returning false reports the long click as not consumed.
			return false;
		}
	    });
    }
	
    
    private void getListCount(){
	// Size is never negative, so the two branches cover every case: any item gives true, an empty
	// list gives false.
	if (drugNameList.size() >= 1){
	    drugInCartFlag = true;
	}else if (drugNameList.size() == 0){
	    drugInCartFlag = false;
	}
    }
	
	@Override
	protected void onPause() {
		super.onPause();
	}

	@Override
	protected void onStop() {
		super.onStop();

	}

	/**
	 * Binds the views and builds a one-item quick action whose only entry, at index 0, deletes the
	 * long-pressed row.
	 */
	private void setUpDisplay() {
		imgBannerLogo = (ImageView) findViewById(R.id.imgBannerLogo);
		listView = (ListView) findViewById(R.id.lvRefillprescriptionDetails);
		edtBtn = (ImageView) findViewById(R.id.icnEdit);
		contBtn = (Button) findViewById(R.id.btnRefillContinue);
		deleteBtn = (Button) findViewById(R.id.btnRefillContinue_2);
		txtAddAnother = (TextView) findViewById(R.id.txtvwAddAnother);
		deleteBtn.setOnClickListener(this);
		
		//Quick Action
		 ActionItem addAction = new ActionItem();
		  addAction.setTitle("Add");
		  addAction.setIcon(getResources().getDrawable(R.drawable.bg_quick_delete));
		  mQuickAction = new QuickAction(this);
		  mQuickAction.addActionItem(addAction);
		  
		  //setup the action item click listener
		  mQuickAction.setOnActionItemClickListener(new QuickAction.OnActionItemClickListener() {			
		   
		   @Override
		   public void onItemClick(int pos) {
		    if (pos == 0) { 
		    	// Clearing the selection first makes `getValueDeleted` disable the active button;
		    	// the branch below then re-enables it when items remain.
		    	presNameList.clear();
		    	getValueDeleted(itemClicked);				
			    
				getListCount();
				prescriptionAdpater.notifyDataSetChanged();
				prescriptionAdpater.notifyDataSetInvalidated();				
		    	if (drugNameList.size() == 0){
			    	// `contBtn` is hidden only in edit mode, so its visibility decides whether the
			    	// delete button or the continue button gets the new state.
			    	if (!contBtn.isShown()){
			    		deleteBtn.setVisibility(View.VISIBLE);
					    deleteBtn.setTextColor(Color.parseColor("#999999"));
					    deleteBtn.setEnabled(false);
			    	}else{
			    		contBtn.setVisibility(View.VISIBLE);
			    		deleteBtn.setVisibility(View.GONE);
			    		contBtn.setEnabled(false);
			    	}		    		
		    	}else{
		    		if (!contBtn.isShown()){
		    			deleteBtn.setVisibility(View.VISIBLE);
					    deleteBtn.setTextColor(Color.parseColor("#ffffff"));
					    deleteBtn.setEnabled(true);
			    	}else{
			    		contBtn.setVisibility(View.VISIBLE);
			    		deleteBtn.setVisibility(View.GONE);
			    		contBtn.setEnabled(true);
			    	}
		    	}							
		    }		    
		        
		   }		   
		  });
		  
		  //setup on dismiss listener, reset the list
		  mQuickAction.setOnQuickItemCloseListener(new QuickAction.OnQuickActionCloseListener() {			
		   
		   @Override
		   public void onQuickActionClose() {
			   // Reassigning the adapter redraws every row, dropping the grey styling applied on
			   // long-press.
			   listView.setAdapter(prescriptionAdpater);
		   }
		  });
	
		
	}

	/**
	 * Row count comes from `prescriptionList`, while row text is read from the static
	 * `drugNameList` by the same position. `getItem` and `getItemId` return placeholders.
	 */
	class PrescriptionListAdapter extends BaseAdapter {		
		Holder holder; 
		Vector<String> prescription ;
		Vector<String> drug;
		Context context;
		/**
		 * Initialised from the enclosing activity when the adapter is constructed.
		 */
		LayoutInflater inflater = (LayoutInflater) getSystemService(Activity.LAYOUT_INFLATER_SERVICE);
				
		public PrescriptionListAdapter(
				Vector<String> prescription,Vector<String> drug) {
			this.drug = drug;			
			this.prescription = prescription;
			
		}

		@Override
		public int getCount() {
			return prescription.size();
		}
		
		@Override
		public Object getItem(int position) {
			
			return null;
		}
		
		@Override
		public long getItemId(int position) {
			
			return 0;
		}

		@Override
		public View getView(final int position, View convertView, ViewGroup parent) {
			final View view;
			
			// Recycled rows reuse the `Holder` stored as the view tag, so `findViewById` runs only
			// for newly inflated rows.
			if (convertView == null) {				
				view = inflater.inflate(R.layout.refillprescription_cart_items, parent, false);												
				this.holder = new Holder();				
				this.holder.txtDrugNameList = (TextView) view.findViewById(R.id.txtvwItem);
				this.holder.txtDrugNameListWithCheckBox = (TextView) view.findViewById(R.id.txtvwItemWithCheckBox);				
				this.holder.chkItem = (CheckBox)view.findViewById(R.id.chkvwItem);
				this.holder.border = (TextView)view.findViewById(R.id.txtvwBorder);
				view.setTag(this.holder);
			} else {
				view = convertView;
				this.holder = (Holder) view.getTag();
			}			
			
			// Each row drawn in edit mode also reapplies the activity's edit chrome: save icon,
			// visible delete button and hidden continue button.
			if(isEdit){
				this.holder.chkItem.setVisibility(View.VISIBLE);
				this.holder.txtDrugNameList.setVisibility(View.GONE);
				this.holder.txtDrugNameListWithCheckBox.setText(drugNameList.get(position));
				this.holder.txtDrugNameListWithCheckBox.setVisibility(View.VISIBLE);				
				
				edtBtn.setImageResource(R.drawable.icn_save);
				deleteBtn.setVisibility(View.VISIBLE);
				deleteBtn.setTextColor(Color.WHITE);
				contBtn.setVisibility(View.GONE);
				getListCount();
			}
			else {
				this.holder.chkItem.setVisibility(View.GONE);
			}
			
			this.holder.txtDrugNameList.setText(drugNameList.get(position));	
			this.holder.border.setText("");
				
			// Restores the checkbox from `deleteSelective` and rebuilds `presNameList` to match,
			// so the selection survives row recycling and adapter rebuilds.
			boolean isChecked = deleteSelective.get(position);
			if(isChecked)
			{
				this.holder.chkItem.setChecked(true);
				try{
					if (!presNameList.contains(prescriptionList.get(position))){
					    		presNameList.add(prescriptionList.get(position));
					    	}							    	
				    }catch(Exception e){
				    	presNameList.add(prescriptionList.get(position));
				    }
				
			}
			else{
				this.holder.chkItem.setChecked(false);
				try{
					if (presNameList.contains(prescriptionList.get(position))){
					    		presNameList.remove(prescriptionList.get(position));
					    	}					    	
				    }catch(Exception e){
				    	presNameList.remove(prescriptionList.get(position));
				    }
			}
						
			// The listener captures this row's position, so it updates the entry for the row it
			// was bound to.
			this.holder.chkItem.setOnClickListener(new View.OnClickListener() {				
				
				@Override
				public void onClick(View v) {
					if (v instanceof CheckBox) {
						if (((CheckBox) v).isChecked()){							
							// Remove followed by an insert at the same index replaces one flag in
							// place; e.g. [false,true,false] with row 0 checked becomes
							// [true,false], then [true,true,false].
							deleteSelective.remove(position);
							try{
						    	if (!presNameList.contains(prescriptionList.get(position))){
						    		presNameList.add(prescriptionList.get(position));
						    	}						    	
						    }catch(Exception e){
						    	presNameList.add(prescriptionList.get(position));
						    }
							deleteSelective.add(position, true);
						}
						else if(!((CheckBox) v).isChecked()){
							deleteSelective.remove(position);
							try{
						    	if (presNameList.contains(prescriptionList.get(position))){
						    		presNameList.remove(prescriptionList.get(position));
						    	}
						    	
						    }catch(Exception e){
						    	presNameList.remove(prescriptionList.get(position));
						    }
							deleteSelective.add(position, false);
						}
					}													
					// The delete button is enabled only in edit mode and only while at least one
					// prescription is selected.
					if (!contBtn.isShown()){
						if (presNameList.size() > 0){						
							deleteBtn.setEnabled(true);
							deleteBtn.setTextColor(Color.WHITE);
						}else{
							deleteBtn.setEnabled(false);
							deleteBtn.setTextColor(Color.parseColor("#999999"));
						}
					}
				}
			});
			if (!contBtn.isShown()){
				if (presNameList.size() > 0){					
					deleteBtn.setEnabled(true);
					deleteBtn.setTextColor(Color.WHITE);
				}else{					
					deleteBtn.setEnabled(false);
					deleteBtn.setTextColor(Color.parseColor("#999999"));
				}
			}			
			// Only ever enables continue here; disabling is left to the delete paths.
			if (contBtn.isShown()){
				if (drugNameList.size() > 0){
					contBtn.setEnabled(true);
				}				
			}	
			notifyDataSetChanged();	
			return view;
		}
	}
	

	/**
	 * Caches a row's child views; `getView` stores it as the row's tag.
	 */
	static class Holder {
		TextView txtDrugNameList;
		TextView txtPrescriptionNumList;
		CheckBox chkItem;
		TextView deleteText;	
		TextView border;
		TextView txtDrugNameListWithCheckBox;
	}

    @Override
    public void onClick(View v) {

	switch (v.getId()) {

		// Leaves the cart with the in-cart flag set.
		case R.id.imgBannerLogo:
			drugInCartFlag = true;			
			finish();
			break;

		case R.id.icnEdit:			
				// Any selection is dropped on entering or leaving edit mode.
				presNameList.clear();
			if (isEdit) {								
				isEdit = false;
				contBtn.setTextColor(Color.parseColor("#ffffff"));
				contBtn.setVisibility(View.VISIBLE);
				contBtn.setText("CONTINUE");
				contBtn.setBackgroundResource(R.drawable.new_button_state);
				
				edtBtn.setImageResource(R.drawable.icn_edit);
				deleteBtn.setVisibility(View.GONE);
				
				getListCount();
				if (drugNameList.size() == 0){
				}
			} else {
				isEdit = true;
				// INVISIBLE makes `isShown()` false, which is the test the adapter and deletion
				// code use to detect edit mode.
				contBtn.setVisibility(View.INVISIBLE);
				deleteBtn.setVisibility(View.VISIBLE);
				// Delete starts disabled until a checkbox is ticked.
				deleteBtn.setEnabled(false);
				deleteBtn.setTextColor(Color.parseColor("#999999"));
			}
			
			// A fresh adapter redraws every row under the new `isEdit` value.
			prescriptionAdpater = new PrescriptionListAdapter(prescriptionList, drugNameList);
			listView.setAdapter(prescriptionAdpater);
			getListCount();
			
			break;
			
		case R.id.btnRefillContinue:
			// Only when the button reads "DELETE" does this branch run, and it ends with its own
			// break; any other label falls through to order submission below.
			if(contBtn.getText().toString().equalsIgnoreCase("DELETE")){
			isEdit = true;
			prescriptionAdpater = new PrescriptionListAdapter(prescriptionList, drugNameList);
			
			if(prescriptionAdpater != null && prescriptionAdpater.getCount() > 0){
				listView.setAdapter(prescriptionAdpater);
			}else{
				Toast.makeText(getApplicationContext(), "No prescription to delete", Toast.LENGTH_SHORT).show();
				break;
			}
			
			if(!isDisable){
			for(int i=0;i<checkedPos.size();i++){
				getValueDeleted(checkedPos.get(i));
			}
			checkedPos.remove(checkedPos.size()-1);
			getListCount();
			if (drugNameList.size() == 0){
				contBtn.setEnabled(false);
				contBtn.setTextColor(Color.parseColor("#999999"));
			}	
			}
			break;
		}
			
			// The static Vectors are copied into ArrayLists because `putStringArrayListExtra`
			// requires an `ArrayList<String>`.
			if (prescriptionAdpater != null && prescriptionAdpater.getCount() > 0) {
			Intent intentSubmit = new Intent(this,RefillPrescriptionSubmitOrder.class);
			ArrayList<String> address = new ArrayList<String>();
			ArrayList<String> store = new ArrayList<String>();
			ArrayList<String> drugs = new ArrayList<String>();	
			
			for (int i=0;i<addressList.size();i++){
				address.add(addressList.get(i));
			}
			for (int i=0;i<storeList.size();i++){
				store.add(storeList.get(i));
			}
			for (int i=0;i<drugNameList.size();i++){
				drugs.add(drugNameList.get(i));
			}
			intentSubmit.putStringArrayListExtra("Address", address);			
			intentSubmit.putStringArrayListExtra("Store", store);
			intentSubmit.putStringArrayListExtra("Drugs", drugs);
			startActivity(intentSubmit);
			} 			
			else{				
				Toast.makeText(getApplicationContext(), "No prescription to pick ", Toast.LENGTH_SHORT).show();
			}

			break;
			
			case R.id.txtvwAddAnother:
				// With an empty cart both flags are cleared, so the add-to-order screen starts
				// with nothing marked as added.
				if(prescriptionAdpater.getCount() == 0){
					RefillPrescriptionsAddToOrderActivity.addedToCart = false;
					drugInCartFlag = false;
					Log.e("RefillPrescripAddToCart", "add another prescription count 0");					
				}
				Log.e("RefillPrescripAddToCart", "add another drugInCart ="+drugInCartFlag);
				finish();
				
			break;
			case R.id.btnRefillContinue_2:
				isEdit = true;
				// Each prescription number is resolved to its current index because every removal
				// shifts later rows. For cart [A,B,C] with A and C checked, deleting A leaves
				// [B,C], and `indexOf(C)` then returns 1.
				for(String presNo:presNameList){					
					 int index = prescriptionList.indexOf(presNo);
					 getValueDeleted(index);
					
				}
				// The selection is spent once its items are removed.
				presNameList.clear();
				
				// An emptied cart hides continue and leaves delete greyed out.
				if (prescriptionList.size() == 0 ){
					contBtn.setVisibility(View.GONE);
					contBtn.setEnabled(false);
					deleteBtn.setTextColor(Color.parseColor("#999999"));
					deleteBtn.setEnabled(false);
				}
							
				prescriptionAdpater.notifyDataSetChanged();
				
				break;	
		default:
			break;
		}
	}
    @Override
    public void onBackPressed() {
	super.onBackPressed();
	// Leaving with an empty cart also disables the home screen's button and clears the in-cart
	// flag.
	if (drugNameList.size() == 0)
	{
		RefillPrescriptionsHomeActivity.enableButton = false;
		drugInCartFlag = false;
		finish();
	}
	else{
		finish();			
	}	
    }
    
    /**
     * Consumes the pending prescription held in `LocalDb`, but only when `addedToCart` is set. A
     * number already in the cart just shows a toast. Otherwise the number and drug name are
     * appended together and a background insert is started.
     */
    private void preparePrescriptionsList(){				
		if (prescriptionList.contains(LocalDb.getPharmacyPrescriptionNum()) && RefillPrescriptionsAddToOrderActivity.addedToCart){
			Toast.makeText(getApplicationContext(), R.string.prescriptionAlreadyAdded, Toast.LENGTH_SHORT).show();
		}else if(RefillPrescriptionsAddToOrderActivity.addedToCart){
			prescriptionList.add(LocalDb.getPharmacyPrescriptionNum());
			Toast.makeText(getApplicationContext(), R.string.prescriptionAddedToCart, Toast.LENGTH_SHORT).show();
			drugNameList.add(LocalDb.getPharmacyDrugName());
			//insert into local db
			uploadPrescriptions = new UploadPrescriptions();
			uploadPrescriptions.execute("");
		}
		deleteSelective.add(false);
		// The store is registered only the first time its "address,city,state" key appears;
		// `storeList` prefixes the location id and a hyphen to that same key.
		if (!addressList.contains(LocalDb.getPharmacyStoreAddress()+","+ LocalDb.getPharmacyStoreCity()+","+ LocalDb.getPharmacyStoreState())
				&& RefillPrescriptionsAddToOrderActivity.addedToCart){
			addressList.add(LocalDb.getPharmacyStoreAddress()+","+ LocalDb.getPharmacyStoreCity()+","+ LocalDb.getPharmacyStoreState());
			storeList.add(LocalDb.getPharmacyLocation()+"-"+LocalDb.getPharmacyStoreAddress()+","+ LocalDb.getPharmacyStoreCity()+","+ LocalDb.getPharmacyStoreState());
			uniqueStores.add(LocalDb.getPharmacyLocation());
		}
		// Reset so later resumes do not re-add the same prescription.
		RefillPrescriptionsAddToOrderActivity.addedToCart = false;
    }
    
    
    @Override
    public boolean onTouchEvent(MotionEvent event) {
	// Touches that reach the activity itself are never consumed.
	return false;
    }
    
    /**
     * Writes the pending prescription's `LocalDb` values as one `PharmacyDatabase` row off the UI
     * thread; the string argument is not used.
     */
    class UploadPrescriptions extends AsyncTask<String, Void, Boolean>{
    	@Override
    	protected Boolean doInBackground(String... params) {
    		PharmacyDatabase pres = new PharmacyDatabase(getApplicationContext());
    	    ContentValues cv = new ContentValues();
    	    cv.put(PharmacyDatabase.FIELD.newPrescriptionNum.name(),
    		    LocalDb.getPharmacyNewPrescriptionNumber());
    	    cv.put(PharmacyDatabase.FIELD.drugName.name(), LocalDb.getPharmacyDrugName());
    	    cv.put(PharmacyDatabase.FIELD.storeCity.name(), LocalDb.getPharmacyStoreCity());
    	    cv.put(PharmacyDatabase.FIELD.storeState.name(), LocalDb.getPharmacyStoreState());
    	    cv.put(PharmacyDatabase.FIELD.storeAddress.name(), LocalDb.getPharmacyStoreAddress());
    	    cv.put(PharmacyDatabase.FIELD.last4PhoneDigits.name(), LocalDb.getPharmacyPhoneNum());
    	    cv.put(PharmacyDatabase.FIELD.prescriptionNum.name(), LocalDb.getPharmacyPrescriptionNum());
    	    cv.put(PharmacyDatabase.FIELD.pharmacyStoreId.name(), LocalDb.getPharmacyLocation());
    	    pres.insert(cv);
    	    pres.close();
    	    return true;
    	}
    	@Override
    	protected void onPostExecute(Boolean result) {
    	    super.onPostExecute(result);
    	    // Runs on the UI thread after the insert and restarts the fifteen-minute window
    	    // checked by `isTimeToResetCart`.
    	    timeOfLastReset = System.currentTimeMillis();
    	}
        }
    
    /**
     * True when more than 900000 ms (15 minutes) have passed since the last completed upload. For
     * example, an upload at t=0 gives false at 899999 ms and true at 900001 ms.
     */
    public static boolean isTimeToResetCart() {
	// fifteen minutes
	return (System.currentTimeMillis() - timeOfLastReset) > 900000;
    }
    
    /**
     * Removes row `position` from the three parallel Vectors and deletes its database row by
     * prescription number. It then reads the store id of every remaining row and drops any store
     * in `uniqueStores` that none of them mentions. A toast and button updates follow.
     */
    private void getValueDeleted(int position){
      int count = 0;
      List<String> eachStore =  new ArrayList<String>();
      List<String> orphanStores = new ArrayList<String>();
      String removePrescription = prescriptionList.get(position);
      prescriptionList.remove(position);
  	deleteSelective.remove(position);
  	drugNameList.remove(position);
	 //To Remove address and store details
  	  PharmacyDatabase pres = new PharmacyDatabase(getApplicationContext());
  	    pres.deleteRow(PharmacyDatabase.FIELD.prescriptionNum.name(),removePrescription);
  	    Cursor cur = pres.getAllRows(); 
  	    if (cur != null && cur.getCount() > 0 ) 
  	    {
  	    	do{
  	    		// The `FIELD` ordinal is used as the column index, so column order must match the
  	    		// enum's declaration order.
  	    		String storeId = cur.getString(PharmacyDatabase.FIELD.pharmacyStoreId.ordinal());
  	    		eachStore.add(storeId);
  	    	} while(cur.moveToNext());  
  	    }
  	   if (addressList.size() > 0 && uniqueStores != null){
  		 for(String store:uniqueStores){
  	    		try{
  	    		for (String oneStore:eachStore){		    			
  		    		// Store ids are compared trimmed and case-insensitively.
  		    		if (oneStore.trim().equalsIgnoreCase(store.trim())){
  		    			count++;
  		    		}		    		
  		    	}
  	    	  }catch(Exception e){
  	    		  count = 0;
  	    	  }
  	    	  
  	    	  // No remaining prescription uses this store. Its `storeList` entries are matched by
  	    	  // substring, and each one's address is recovered for removal. For example, "12-Main
  	    	  // St,Austin,TX" gives "Main St,Austin,TX".
  	    	  if (count  == 0 ){
  	    		  List<String> removedStores = new ArrayList<String>();
  	    		  for (String storeSelect:storeList){
  	    			  if (storeSelect.contains(store)){
  	    				String storeAdd = storeSelect.split("-")[1];
  	    				addressList.remove(storeAdd);
  	    				removedStores.add(storeSelect);
  	    			  }
  	    		  }
  	    		  // Removal is deferred until after the loop because Vector iterators throw on
  	    		  // modification during iteration; `orphanStores` does the same for
  	    		  // `uniqueStores`.
  	    		  storeList.removeAll(removedStores);
  	    		  orphanStores.add(store);
  	    	}
  	    	// Reset so each store is counted from zero.
  	    	count = 0;
  	    }
  		 uniqueStores.removeAll(orphanStores);
  	   }   
 	     pres.close();
 	     if (cur != null){
 	     cur.close();
 	     }
  	    Toast.makeText(getApplicationContext(), getResources().getString(R.string.prescriptionRemoval),Toast.LENGTH_SHORT).show();
  	    // With nothing selected, the active button is disabled: continue outside edit mode, delete
  	    // inside it.
  	    if (contBtn.isShown()){
			if (presNameList.size() == 0){
				contBtn.setVisibility(View.VISIBLE);
				contBtn.setEnabled(false);
				deleteBtn.setVisibility(View.GONE);
				deleteBtn.setEnabled(false);
				deleteBtn.setTextColor(Color.parseColor("#999999"));
			}
		}else{
			if (presNameList.size() == 0){
				contBtn.setVisibility(View.GONE);
				contBtn.setEnabled(false);
				deleteBtn.setVisibility(View.VISIBLE);
				deleteBtn.setEnabled(false);
				deleteBtn.setTextColor(Color.parseColor("#999999"));				
			}
		}
    }

}
