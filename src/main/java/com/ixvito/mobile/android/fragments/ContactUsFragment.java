/*
 * Builds the contact screen: a version label, and a sectioned list from DataStub whose rows place
 * a call, open a URL or compose a feedback email. onItemClick maps a row's index to an action, and
 * that mapping depends on whether a store is selected. The feedback path dumps logcat into a cache
 * file with generateLog, gzips it, encrypts the archive into external storage and attaches it
 * through FileProvider to a send intent. Call rows go through PermissionHandler, and
 * onRequestPermissionsResult reports the phone permission outcome with a toast.
 */
package com.ixvito.mobile.android.fragments;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.support.v4.content.FileProvider;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.ixvito.mobile.android.R;
import com.ixvito.mobile.android.IxvitoConstants;
import com.ixvito.mobile.android.adapter.ContactsSectionizer;
import com.ixvito.mobile.android.adapter.SimpleListAdapter;
import com.ixvito.mobile.android.adapter.SimpleSectionAdapter;
import com.ixvito.mobile.android.db.LocalDb;
import com.ixvito.mobile.android.model.ListItems;
import com.ixvito.mobile.android.utils.DataStub;
import com.ixvito.mobile.android.utils.PermissionHandler;
import com.ixvito.mobile.android.utils.TileBackground;
import com.ixvito.mobile.android.utils.Utils;

import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.io.InputStreamReader;
import java.util.List;

import tgio.rncryptor.RNCryptorNative;

@SuppressLint("NewApi")
public class ContactUsFragment extends NavigationItemFragment implements
		AdapterView.OnItemClickListener, View.OnClickListener {

	private ListView contactsListView;
	private SimpleSectionAdapter<ListItems> sectionAdapter;
	private List<ListItems> listItem;
	private String num;
	private TextView txtPhoneValue;
	private Button imgBannerLogo;

	private static final byte DIALOG_CALL = 1;

	private boolean hasTelephony;

	@Override
	public View onCreateView(LayoutInflater inf, ViewGroup parent,
			Bundle savedInstanceState) {
		View view = inf.inflate(R.layout.contact_us_reskin, parent, false);
		currentFragment = 16;

		menuButton = (Button) view.findViewById(R.id.list_menu);
		logoButton = (ImageView) view.findViewById(R.id.imgBannerLogo);

		overlay = view.findViewById(R.id.navigation_item_overlay);
		setMenuTouchListener();
		setOverlayTouchListener(overlay);

		TextView versionNumber = (TextView) view.findViewById(R.id.txtVersionNumber);
		String version = "Version 2.2.8(7877)";
		// TEST builds append a suffix, giving for example "Version 2.2.8(7877) TEST".
		if (IxvitoConstants.TEST) {
			version += " TEST";
		}
		versionNumber.setText(version);

		RelativeLayout parentLayout = (RelativeLayout) view.findViewById(R.id.RelativeLayout01);
		TileBackground.fixBackgroundRepeat(parentLayout);

		// Checked once per view creation; on devices without telephony the call rows do nothing
		// when tapped.
		hasTelephony = this.getActivity().getPackageManager().hasSystemFeature(PackageManager.FEATURE_TELEPHONY);

		shoppingListBtn = (ImageView) view.findViewById(R.id.icnlistoptions);

		final Button upButton = (Button) view.findViewById(R.id.up_action);
		upButton.setVisibility(View.INVISIBLE);
		menuButton.setVisibility(View.VISIBLE);
		contactsListView = (ListView) view.findViewById(R.id.contact_list);

		shoppingListBtn.setVisibility(View.VISIBLE);

		

		try {
			listItem = DataStub.getListHeaders(getActivity());

			SimpleListAdapter cityAdapter = new SimpleListAdapter(getActivity(), R.layout.list_item_value, listItem);
			// The first item seeds the sectionizer. If anything in this block throws
			// ArrayIndexOutOfBoundsException, the adapter and shopping-list handler are skipped;
			// other exceptions are not caught here.
			ContactsSectionizer contactsSectionizer = new ContactsSectionizer(listItem.get(0));
			sectionAdapter = new SimpleSectionAdapter<ListItems>(getActivity(), 
					cityAdapter, R.layout.section_header, R.id.title,
					contactsSectionizer);

			contactsListView.setAdapter(sectionAdapter);
			contactsListView.setOnItemClickListener(ContactUsFragment.this);

			setShoppingListBtnOnClickLstner("Contact Us");

		} catch (ArrayIndexOutOfBoundsException e) {
			System.out.println("Exception thrown : " + e);
		}

		return view;
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		ListItems listItems = (ListItems) sectionAdapter.getItem(position);
		Intent intent = null;
		// A logcat dump is written on every tap, before the row's action is chosen.
		final File logFile = generateLog();
		int menuIndex = listItems.getIndex();
		// With a store selected, indexes 0 to 4 mean call, call, URL, nothing, feedback; without
		// one, 0 to 3 mean call, URL, nothing, feedback, so index 3 does nothing in the first case
		// and opens feedback in the second.
		if (LocalDb.getStoreId() != -1) {
		switch (menuIndex) {
			case 0:
				if (hasTelephony)
				{
					PermissionHandler.checkCallPermission(getActivity(), listItems.getListValue(), this);
				}
				break;
			case 1:
				if (hasTelephony)
				{
					PermissionHandler.checkCallPermission(getActivity(), listItems.getListValue(), this);
				}
				break;
			case 2:
				intent = new Intent(Intent.ACTION_VIEW, Uri.parse(listItems.getListValue()));
				break;
			case 3:
				break;
			case 4:
				if (logFile != null) {
					intent = startFeedbackEmailAction();
				} else {
					return;
				}
				break;
			default:
				break;
			}
		} else {
			switch (menuIndex) {
				case 0:
					if (hasTelephony)
					{
						PermissionHandler.checkCallPermission(getActivity(), listItems.getListValue(), this);
					}
					break;
				case 1:
					intent = new Intent(Intent.ACTION_VIEW, Uri.parse(listItems.getListValue()));
					break;
				case 2:
					break;
				case 3:
					if (logFile != null) {
						intent = startFeedbackEmailAction();
					} else {
						return;
					}
					break;
				default:
					break;
			}
		}
		// Call rows and rows with no action leave intent null, so only the URL and feedback rows
		// launch an activity here.
		if (intent != null)
		{
			startActivity(intent);
		}
	}

	private Intent startFeedbackEmailAction() {
		// Dumps logcat again, so the attachment reflects the log at this moment rather than the
		// file written in onItemClick.
		final File logFile = generateLog();
		// With app_name X the steps produce cacheDir/MyFolder/X.log, the gzip X.log.gz beside it,
		// and the encrypted file MyFolder/X.log.gz.enc in external storage.
		String encryptedPath = logFile.getPath() + ".gz";
		File sharedDir = new File(Environment.getExternalStorageDirectory(), "MyFolder");
		if (!sharedDir.exists()) {
			sharedDir.mkdir();
		}
		File encryptedFile = new File(sharedDir, logFile.getName() + ".gz.enc");
		Utils.compressToGzipFile(logFile, encryptedPath);
		try {
			RNCryptorNative.encryptFile(new File(encryptedPath),
					encryptedFile,
					"ENCRYPTION_PASSWORD_PLACEHOLDER");
		} catch (IOException e) {
			e.printStackTrace();
			// On encryption failure the email is still built, just without an attachment.
			encryptedFile = null;
		}
		String feedbackEmail = "";
		String feedbackEmailCC = "";
		// A stored id that is null, empty or the literal text "null" falls back to the
		// feedbackEmail string resource.
		if (LocalDb.getFeedbackEmailId() == null ||
				LocalDb.getFeedbackEmailId().equals("")
				|| LocalDb.getFeedbackEmailId().equals("null")) {
			feedbackEmail = getActivity().getResources().getString(R.string.feedbackEmail);
		} else {
			feedbackEmail = LocalDb.getFeedbackEmailId();
		}
		if (LocalDb.isIndependentBanner()) {
			feedbackEmailCC = getString(R.string.feedbackEmailIndependentCC);
		}
		Intent mIntent = new Intent(Intent.ACTION_SEND);
		mIntent.setType("plain/text");
		mIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		mIntent.putExtra(Intent.EXTRA_EMAIL, new String[] { feedbackEmail });
		// Without an independent banner the CC array holds one empty string.
		mIntent.putExtra(Intent.EXTRA_CC, new String[] { feedbackEmailCC });
		mIntent.putExtra(Intent.EXTRA_SUBJECT, getResources().
				getString(R.string.app_name) + " Customer Feedback");
		mIntent.putExtra(Intent.EXTRA_TEXT, "Add your feedback below...");
		if (encryptedFile != null) {
			// The authority must match a FileProvider declared in the manifest, and the file must
			// lie under its configured paths, or getUriForFile throws IllegalArgumentException.
			mIntent.putExtra(Intent.EXTRA_STREAM, FileProvider.
					getUriForFile(getContext(), "com.ixvito.android.farmfresh.provider", encryptedFile));
		}
		// Overrides the earlier plain/text type, so the intent goes out as
		// application/octet-stream.
		mIntent.setType("application/octet-stream");
		return mIntent;
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		}
	}

	File generateLog() {
		File outputFile = new File(getContext().getCacheDir(), "MyFolder");
		if (!outputFile.exists()) {
			outputFile.mkdir();
		}

		String filename = getString(R.string.app_name) + ".log";
		File logFile = new File(outputFile, filename);
		InputStreamReader reader = null;
		FileWriter writer = null;
		// -d dumps the current log buffer and exits instead of streaming, so the read loop below
		// reaches end of stream; -v time prefixes each line with a timestamp.
		String command = "logcat -d -v time";
		try
		{
			Process process = Runtime.getRuntime().exec(command);
			reader = new InputStreamReader(process.getInputStream());
			writer = new FileWriter(logFile);
			char[] buffer = new char[10000];
			do
			{
				// Copies up to 10000 chars per read until read returns -1; for example, 25000
				// chars could arrive as 10000, 10000 and 5000, then -1.
				int n = reader.read(buffer, 0, buffer.length);
				if (n == -1)
				{
					break;
				}
				writer.write(buffer, 0, n);
			}
			while (true);
			reader.close();
			writer.close();
			return logFile;
		}
		catch (IOException e)
		{
			// On an IOException both streams are closed and logFile is still returned, possibly
			// holding partial or earlier content.
			if (writer != null)
			{
				try
				{
					writer.close();
				}
				catch (IOException ex)
				{
					ex.printStackTrace();
				}
			}
			if (reader != null)
			{
				try
				{
					reader.close();
				}
				catch (IOException ex)
				{
					ex.printStackTrace();
				}
			}
		}
		return logFile;
	}


	@Override
	public void onRequestPermissionsResult(int requestCode,
										   String permissions[],
										   int[] grantResults) {
		super.onRequestPermissionsResult(requestCode, permissions, grantResults);
		// Request code 3 is compared directly; a single granted result shows the granted toast,
		// while a denial or an empty array, as from an interrupted request, shows the other.
		if (requestCode == 3) {
			if (grantResults.length == 1
					&& grantResults[0] == PackageManager.PERMISSION_GRANTED) {
				Toast.makeText(getActivity(),
						"Phone permission granted", Toast.LENGTH_LONG).show();
			} else {
				Toast.makeText(getActivity(),
						"Phone permission was not granted", Toast.LENGTH_LONG).show();
			}
		}
	}

}
