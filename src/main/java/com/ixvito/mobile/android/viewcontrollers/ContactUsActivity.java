/*
 * Runs the Contact Us screen: a sectioned list built from DataStub headers, where tapping a row
 * either starts a phone-call permission check or opens a web page. onCreate checks once whether
 * the device has telephony and wraps the rows in a SimpleListAdapter inside a
 * SimpleSectionAdapter, and onItemClick later reads the tapped row back through that section
 * adapter. Which action a row index triggers depends on whether LocalDb holds a store id.
 * Permission results return through onRequestPermissionsResult, which only reports the outcome
 * with a toast.
 */
package com.ixvito.mobile.android.viewcontrollers;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.ixvito.mobile.android.R;
import com.ixvito.mobile.android.adapter.ContactsSectionizer;
import com.ixvito.mobile.android.adapter.SimpleListAdapter;
import com.ixvito.mobile.android.adapter.SimpleSectionAdapter;
import com.ixvito.mobile.android.db.LocalDb;
import com.ixvito.mobile.android.model.ListItems;
import com.ixvito.mobile.android.utils.DataStub;
import com.ixvito.mobile.android.utils.PermissionHandler;
import com.ixvito.mobile.android.utils.TileBackground;

import java.util.List;

/**
 * Provides specific support for the Contact Us screen
 */
public class ContactUsActivity extends MenuActivity implements
		AdapterView.OnItemClickListener, View.OnClickListener, DialogInterface.OnClickListener{

	/**
	 * Dialog id that onCreateDialog answers with the call confirmation dialog; any other id falls
	 * through to the superclass.
	 */
	private static final byte DIALOG_CALL = 1;// dialog box flag
	private ImageView imgShoppingList;// shopping list image object
	private TextView txtPhoneValue;
	private ListView contactsListView;
	/**
	 * Kept so onItemClick can look up the tapped row with the same positions the ListView reports,
	 * since this adapter is the one set on the list.
	 */
	private SimpleSectionAdapter<ListItems> sectionAdapter;
	/**
	 * Set once in onCreate; when false, the rows that would dial do nothing at all.
	 */
	private boolean hasTelephony;
	private String num;
	private ImageView imgBannerLogo;
	private List<ListItems> listItem;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.contact_us_reskin);
		final RelativeLayout parentLayout = (RelativeLayout) findViewById(R.id.RelativeLayout01);
		TileBackground.fixBackgroundRepeat(parentLayout);

		// Read once here rather than on every tap, so a device without telephony never starts a
		// call permission check.
		hasTelephony = getApplicationContext().getPackageManager()
				.hasSystemFeature(PackageManager.FEATURE_TELEPHONY);

		imgShoppingList = (ImageView) findViewById(R.id.icnlistoptions);
		final Button imgMenu = (Button) findViewById(R.id.up_action_new);
		final Button list_menu = (Button) findViewById(R.id.list_menu);
		list_menu.setVisibility(View.VISIBLE);
		contactsListView = (ListView) findViewById(R.id.contact_list);
		imgBannerLogo = (ImageView) findViewById(R.id.imgBannerLogo);
		
		imgShoppingList.setVisibility(View.VISIBLE);
		
		listItem = DataStub.getListHeaders(getApplicationContext());
        
        SimpleListAdapter cityAdapter = new SimpleListAdapter(this, R.layout.list_item_value, listItem);
        
        // The sectionizer is given the first row, so the header list must hold at least one entry
        // or get(0) throws.
        ContactsSectionizer contactsSectionizer = new ContactsSectionizer(listItem.get(0));
        sectionAdapter = new SimpleSectionAdapter<ListItems>(this,
        		cityAdapter, R.layout.section_header, R.id.title, contactsSectionizer);
        
		contactsListView.setAdapter(sectionAdapter);
		contactsListView.setOnItemClickListener(this);

		imgShoppingList.setOnClickListener(this);
		imgBannerLogo.setOnClickListener(this);
		
		setCurrentMenuItem(R.id.contactUs);
	}

	@Override
	protected Dialog onCreateDialog(int id) {
		switch (id) {
		case DIALOG_CALL:
			android.app.AlertDialog.Builder dialogAlert = new AlertDialog.Builder(
					this);
			dialogAlert.setIcon(R.drawable.contactus);
			// Not cancelable, so the dialog closes only through its buttons or the key listener;
			// both buttons report to this activity's DialogInterface.OnClickListener.
			dialogAlert.setCancelable(false);
			dialogAlert.setOnKeyListener(keyListener);
			dialogAlert.setTitle(getResources().getString(R.string.call) + " "
					+ txtPhoneValue.getText());
			dialogAlert.setNegativeButton(
					getResources().getString(R.string.cancel), this);
			dialogAlert.setPositiveButton(
					getResources().getString(R.string.ok), this);
			return dialogAlert.create();
		}
		return super.onCreateDialog(id);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		default:
			break;
		}
	}

	@Override
	public void onClick(DialogInterface dialog, int which) {
	}

	@Override
	public void onItemClick(AdapterView<?> listView, View itemView, int position, long id) {
		
		ListItems item = (ListItems) sectionAdapter.getItem(position);
		
		int menuIndex = item.getIndex();
		Intent intent = null;
		// A stored store id other than -1 adds the My Store row, which moves the website from
		// index 1 to index 2. For example, index 1 dials the store phone when a store is saved but
		// opens the website when none is.
		if(LocalDb.getStoreId() != -1){
			switch (menuIndex) {
			case 0:
				// customer Service row selected
				if (hasTelephony) {
					// This only asks PermissionHandler to check the call permission for the given
					// number; the permission outcome arrives later in onRequestPermissionsResult.
					PermissionHandler.checkCallPermission(this, "(555) 010-0100");	
				}
				break;
			case 1:
				// My Store row selected
				if (hasTelephony) {
					PermissionHandler.checkCallPermission(this, LocalDb.getMyStorePhone());
				}
				break;
			case 2:
				// MY website selected
				intent = new Intent("android.intent.action.VIEW", Uri.parse(item.getListValue()));
				break;
			default:
				break;
			}
		}else{
			switch (menuIndex) {
			case 0:
				// customer Service row selected
				if (hasTelephony) {
					PermissionHandler.checkCallPermission(this, "(555) 010-0100");	
				}
				break;
			case 1:
				// MY website selected
				intent = new Intent("android.intent.action.VIEW", Uri.parse(item.getListValue()));
				break;
			default:
				break;
			}
		}
		
		// Only the website rows set an intent; call rows and unknown indices leave it null, so
		// nothing starts.
		if (intent != null) {
			startActivity(intent);
		} 
	}

	@Override
	public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults){
		super.onRequestPermissionsResult(requestCode, permissions, grantResults);

		// Only request code 3 is handled. A grant needs exactly one result equal to
		// PERMISSION_GRANTED, so an empty result array, which Android delivers when a request is
		// interrupted, shows the not-granted toast.
		if (requestCode == 3) {
			if (grantResults.length == 1 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
				Toast.makeText(this, "Phone permission granted", Toast.LENGTH_LONG).show();
			}else{
				Toast.makeText(this, "Phone permission was not granted", Toast.LENGTH_LONG).show();
			}
		}
	}
}
