/*
 * A navigation fragment that lists FAQ categories from the local databases. onCreateView starts
 * LoadFaqsTask: its background step may refresh both databases through downloadFaqs and then reads
 * the categories back with readCategories, and onPostExecute fills the key and title lists and the
 * adapter on the main thread. The SAX callbacks record the latest failure in errorMessage, which
 * is shown only when no categories exist. onItemClick indexes both lists by row position, so they
 * must stay the same length and order as the adapter's titles.
 */
package com.ixvito.mobile.android.fragments;

import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.ixvito.mobile.android.R;
import com.ixvito.mobile.android.IxvitoConstants;
import com.ixvito.mobile.android.db.LocalDb;
import com.ixvito.mobile.android.db.rdb.AskQuestionCategoryListDatabase;
import com.ixvito.mobile.android.db.rdb.FaqDatabase;
import com.ixvito.mobile.android.handlers.engine.Message;
import com.ixvito.mobile.android.handlers.engine.SaxEngine;
import com.ixvito.mobile.android.handlers.engine.SaxListener;
import com.ixvito.mobile.android.landingPageNetworkTasks.NetworkUtils;
import com.ixvito.mobile.android.viewcontrollers.FAQAnswersActivity;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Vector;

/**
 * FAQ's (menu row 15): the FAQ categories. The FAQs are downloaded into FaqDatabase when the
 * server's modified date differs from the one kept in LocalDb (or none are stored yet), and their
 * categories into AskQuestionCategoryListDatabase. A category opens FAQAnswersActivity with
 * "CategoryTitle" (its description) and "Category" (its key).
 */
public class FaqQuestionsFragment extends NavigationItemFragment implements
		AdapterView.OnItemClickListener, SaxListener {

	private ListView categoriesList;
	private View progressView;
	private TextView emptyText;
	/**
	 * Category keys and descriptions, in list order.
	 */
	private final List<String> categoryKeys = new ArrayList<String>();
	/**
	 * Handed to the adapter directly, so refilling it in onPostExecute changes what the list
	 * shows.
	 */
	private final List<String> categoryTitles = new ArrayList<String>();
	/**
	 * Set by parsingError or connectionError while downloadFaqs runs, and read in onPostExecute; a
	 * later error overwrites an earlier one.
	 */
	private String errorMessage;
	private LoadFaqsTask loadFaqsTask;

	@Override
	public View onCreateView(LayoutInflater inf, ViewGroup parent, Bundle savedInstanceState) {
		View view = inf.inflate(R.layout.fragment_faq_questions, parent, false);
		// 15 is this screen's row in the navigation menu.
		currentFragment = 15;

		menuButton = (Button) view.findViewById(R.id.imgBanner_list);
		logoButton = (ImageView) view.findViewById(R.id.headerLogo);
		overlay = view.findViewById(R.id.navigation_item_overlay);
		shoppingListBtn = (ImageView) view.findViewById(R.id.icnlistoptions);
		setMenuTouchListener();
		setOverlayTouchListener(overlay);
		setShoppingListBtnOnClickLstner("FAQ's");

		categoriesList = (ListView) view.findViewById(R.id.lvFaqCategories);
		progressView = view.findViewById(R.id.faq_progress);
		emptyText = (TextView) view.findViewById(R.id.txtFaqEmpty);
		categoriesList.setOnItemClickListener(this);

		progressView.setVisibility(View.VISIBLE);
		emptyText.setVisibility(View.GONE);
		// Connectivity is checked once, here on the main thread; the task keeps that answer for
		// both the download decision and the empty message.
		loadFaqsTask = new LoadFaqsTask(getActivity().getApplicationContext(),
				NetworkUtils.isConnectionAvailable(getActivity()));
		loadFaqsTask.execute();
		return view;
	}

	@Override
	public void onDestroyView() {
		if (loadFaqsTask != null) {
			// cancel(true) interrupts the background work, and AsyncTask then skips onPostExecute,
			// so a destroyed view is never filled.
			loadFaqsTask.cancel(true);
		}
		super.onDestroyView();
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		Intent intent = new Intent(getActivity(), FAQAnswersActivity.class);
		// The same position indexes both lists; a position past their end throws.
		intent.putExtra("CategoryTitle", categoryTitles.get(position));
		intent.putExtra("Category", categoryKeys.get(position));
		startActivity(intent);
	}

	/**
	 * Downloads the FAQs unless the stored ones carry the server's modified date. Each faq record
	 * holds question, answer, mobileFaqId, category (the key) and categoryDescription.
	 */
	void downloadFaqs(Context context) {
		String modifiedDate = null;
		// The first request fetches only the server's modified date; its first message's "Date"
		// value is the one compared.
		Vector<Message> dates = SaxEngine.INSTANCE.parse(
				IxvitoConstants.url + context.getString(R.string.url_faq_modified_date),
				R.string.url_faq_modified_date, this);
		if (dates != null && dates.size() > 0) {
			modifiedDate = dates.get(0).getString("Date");
			// An invalid date counts as no date, which rules out the skip below and forces a full
			// download.
			if (Message.INVALID_REQUEST.equals(modifiedDate)) {
				modifiedDate = null;
			}
		}
		// The download is skipped only when all three hold: a date was received, it equals the
		// stored date, and at least one FAQ row exists. For example, equal dates with 0 stored
		// rows still download.
		if (modifiedDate != null && modifiedDate.equals(LocalDb.getFaqModifiedDate())
				&& countFaqs(context) > 0) {
			return;
		}

		Vector<Message> faqs = SaxEngine.INSTANCE.parse(
				IxvitoConstants.url + context.getString(R.string.url_getfaqs),
				R.string.url_getfaqs, this);
		// With nothing received, neither database nor the stored date changes, and the stored
		// categories are shown.
		if (faqs == null || faqs.size() == 0) {
			return;
		}
		FaqDatabase faqDatabase = new FaqDatabase(context);
		faqDatabase.addToRBD(faqs);
		faqDatabase.close();

		// One category row per key, in the order the FAQs bring them.
		Map<String, String> categories = new LinkedHashMap<String, String>();
		for (Message faq : faqs) {
			String key = faq.getString(FaqDatabase.FIELD.category.name());
			// Skips missing, invalid and already-seen keys. FAQs in categories A, B, A give two
			// rows, A then B, because LinkedHashMap keeps first-insertion order.
			if (key == null || Message.INVALID_REQUEST.equals(key) || categories.containsKey(key)) {
				continue;
			}
			String description = faq.getString("categoryDescription");
			if (description == null || Message.INVALID_REQUEST.equals(description)) {
				// Without a usable description the key doubles as the title.
				description = key;
			}
			categories.put(key, description);
		}
		List<Message> categoryRows = new ArrayList<Message>();
		for (Map.Entry<String, String> category : categories.entrySet()) {
			Message row = new Message();
			row.setValue(AskQuestionCategoryListDatabase.FIELD.category_key.name(), category.getKey());
			row.setValue(AskQuestionCategoryListDatabase.FIELD.category_description.name(), category.getValue());
			categoryRows.add(row);
		}
		AskQuestionCategoryListDatabase categoryDatabase = new AskQuestionCategoryListDatabase(context);
		categoryDatabase.addToRBD(categoryRows);
		categoryDatabase.close();

		// The date is saved only after both databases are written, so an exception earlier leaves
		// the old date and the next load downloads again.
		if (modifiedDate != null) {
			LocalDb.setFaqModifiedDate(modifiedDate);
		}
	}

	private int countFaqs(Context context) {
		FaqDatabase faqDatabase = new FaqDatabase(context);
		// Only the _id column is queried; the count of rows is all that is needed.
		Cursor cursor = faqDatabase.execSQL(false, FaqDatabase.TABLE_NAME,
				new String[] { FaqDatabase.FIELD._id.name() }, null, null, null, null, null, null);
		int count = 0;
		if (cursor != null) {
			count = cursor.getCount();
			cursor.close();
		}
		faqDatabase.close();
		return count;
	}

	/**
	 * The stored categories as {key, description} pairs.
	 */
	List<String[]> readCategories(Context context) {
		List<String[]> categories = new ArrayList<String[]>();
		AskQuestionCategoryListDatabase categoryDatabase = new AskQuestionCategoryListDatabase(context);
		Cursor cursor = categoryDatabase.getAllRows();
		if (cursor != null) {
			// The do-while reads the current row before moving, so it relies on getAllRows
			// returning the cursor already on its first row. Column 0 is the key and column 1 the
			// description.
			if (cursor.getCount() > 0) {
				do {
					categories.add(new String[] { cursor.getString(0), cursor.getString(1) });
				} while (cursor.moveToNext());
			}
			cursor.close();
		}
		categoryDatabase.close();
		return categories;
	}

	@Override
	public void parsingSuccess(List<Message> messages) {
	}

	@Override
	public void parsingError(String message) {
		errorMessage = message;
	}

	@Override
	public void connectionError(String message) {
		errorMessage = message;
	}

	private class LoadFaqsTask extends AsyncTask<Void, Void, List<String[]>> {

		private final Context context;
		private final boolean online;

		LoadFaqsTask(Context context, boolean online) {
			this.context = context;
			this.online = online;
		}

		@Override
		protected List<String[]> doInBackground(Void... params) {
			// Offline, no request is made at all.
			if (online) {
				try {
					downloadFaqs(context);
				} catch (Exception e) {
					// Any failure is logged and swallowed so the stored categories still load.
					e.printStackTrace();
				}
			}
			// Offline, or when the download fails, the FAQs stored earlier are shown.
			return readCategories(context);
		}

		@Override
		protected void onPostExecute(List<String[]> categories) {
			// The view is gone when the fragment was torn down during the load; touching the views
			// would then fail.
			if (getView() == null) {
				return;
			}
			progressView.setVisibility(View.GONE);
			// Clearing first keeps a repeated load from appending duplicate rows.
			categoryKeys.clear();
			categoryTitles.clear();
			for (String[] category : categories) {
				categoryKeys.add(category[0]);
				categoryTitles.add(category[1]);
			}
			// Message precedence for an empty list: offline first, then the recorded error, then
			// the generic "none" text.
			if (categories.isEmpty()) {
				if (!online) {
					emptyText.setText(R.string.no_internet);
				} else if (errorMessage != null) {
					emptyText.setText(errorMessage);
				} else {
					emptyText.setText(R.string.faq_none);
				}
				emptyText.setVisibility(View.VISIBLE);
			}
			categoriesList.setAdapter(new ArrayAdapter<String>(getActivity(),
					R.layout.fragment_faq_questions_item, R.id.txtFaqCategory, categoryTitles));
		}
	}
}
