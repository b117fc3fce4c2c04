/*
 * Shows the questions and answers for one FAQ category, taking the query key from the "Category"
 * extra and the heading and icon from "CategoryTitle". PopulateFAQsTask queries FaqDatabase off
 * the main thread, then creatItem inflates one row per cursor row into a LinearLayout. Each answer
 * longer than three lines is collapsed to its first three lines with the third shown in light
 * gray, and tapping it toggles the full text. The shared field lastViewTagId lets only one answer
 * stay expanded at a time. The cursor and database stay open until onDestroy closes them.
 */
package com.ixvito.mobile.android.viewcontrollers;

import android.app.ProgressDialog;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Color;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.Html;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.TextUtils;
import android.text.style.ForegroundColorSpan;
import android.text.util.Linkify;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.ixvito.mobile.android.R;
import com.ixvito.mobile.android.db.rdb.FaqDatabase;
import com.ixvito.mobile.android.utils.Logger;
import com.ixvito.mobile.android.utils.TileBackground;

import java.io.UnsupportedEncodingException;
import java.util.regex.Pattern;

/**
 * FAQ questions and answers functionality 
 * 
 */
public class FAQAnswersActivity extends MenuActivity implements
        View.OnClickListener {
	
	/**
	 * Rows are added in cursor order with ids counting from 0, so a row's child index equals its
	 * tag id; the collapse-other branch depends on this through getChildAt.
	 */
	private LinearLayout lvfaqQuesAns;
	static class Holder {
		TextView txtvwQuestions;
		TextView txtvwAns;
	}

	private ImageView imgFaqHeading,imgBannerLogo;
	private LinearLayout btnAskQues;
	private TextView categoryHeading;
	private String categoryKey;
	private FaqDatabase faqdetails;
	private ProgressDialog pd;
	private Cursor cursorFaq;
	/**
	 * -1 means no answer is expanded; otherwise it holds the id of the single expanded answer.
	 */
	private int lastViewTagId = -1;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.faq_ques_ans);
		setCurrentMenuItem(R.id.faq);
		final RelativeLayout parentLayout = (RelativeLayout) findViewById(R.id.RelativeLayout01);
		TileBackground.fixBackgroundRepeat(parentLayout);

		lvfaqQuesAns = (LinearLayout) findViewById(R.id.faqQuesAnsList);
		imgBannerLogo = (ImageView) findViewById(R.id.imgBannerLogo);
		categoryHeading = (TextView) findViewById(R.id.textFaqHeading);
		imgFaqHeading = (ImageView) findViewById(R.id.imgFaqHeading);
		btnAskQues = (LinearLayout) findViewById(R.id.btnAskAQues);
		final Button navMenuIcn = (Button) findViewById(R.id.list_menu);
		
		categoryHeading.setText(getIntent().getStringExtra("CategoryTitle"));
		final String categoryTitle = getIntent().getStringExtra("CategoryTitle");
		// setImage calls equalsIgnoreCase on the title, so a null title must not reach it.
		if (!TextUtils.isEmpty(categoryTitle)) {
			setImage(categoryTitle);
		}
		categoryKey = getIntent().getStringExtra("Category");
		final Button upAcButton = (Button) findViewById(R.id.up_action);
		
		navMenuIcn.setVisibility(View.GONE);
		upAcButton.setVisibility(View.VISIBLE);

		upAcButton.setOnClickListener(this);
		imgBannerLogo.setOnClickListener(this);
		btnAskQues.setOnClickListener(this);
		// The "" argument is ignored; the query uses the categoryKey field read just above.
		new PopulateFAQsTask().execute("");
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.up_action:
		case R.id.imgBannerLogo:
			finish();
			break;
		case R.id.btnAskAQues:
			startActivity(new Intent(this, ContactUsActivity.class));
			break;

		}
	}

	/**
	 * The null check lets this run whether or not a progress dialog was ever created.
	 */
	private void callCloseDialog() {
		if (pd != null) {
			pd.dismiss();
		}
	}

	@Override
	protected void onDestroy() {
		// The catch also covers the case where the task never assigned cursorFaq or faqdetails, so
		// super.onDestroy still runs.
		try {
			cursorFaq.close();
			faqdetails.close();
		} catch (Exception e) {
			Logger.printStackTrace(e);
		}
		super.onDestroy();
	}

	/**
	 * Titles are matched case-insensitively against a fixed set; an unmatched title leaves the
	 * layout's default image.
	 */
	private void setImage(String heading) {
		if (heading.equalsIgnoreCase("General Questions")) {
			imgFaqHeading
					.setImageResource(R.drawable.icn_general_questions_grey);
		} else if (heading.equalsIgnoreCase("Weekly Ad")) {
			imgFaqHeading.setImageResource(R.drawable.icn_weekly_ad_grey);
		} else if (heading.equalsIgnoreCase("Coupons")) {
			imgFaqHeading.setImageResource(R.drawable.icn_coupons_grey);
		} else if (heading.equalsIgnoreCase("My Cub Rewards")) {
			imgFaqHeading.setImageResource(R.drawable.icn_rewards_grey);
		} else if (heading.equalsIgnoreCase("Shopping List")) {
			imgFaqHeading.setImageResource(R.drawable.icn_shopping_list_grey);
		} else if (heading.equalsIgnoreCase("Prescription Refils")) {
			imgFaqHeading.setImageResource(R.drawable.icn_rx_refills);
		} else if (heading.equalsIgnoreCase("Store Locator")) {
			imgFaqHeading.setImageResource(R.drawable.icn_store_locator_grey);
		}
	}

	/**
	 * Reads the question from column 0 and the answer from column 1 at the cursor's current
	 * position, so the caller must have moved the cursor to the wanted row first.
	 */
	private RelativeLayout creatItem(Cursor cursor, final int id) {

		RelativeLayout rlItemContainer = (RelativeLayout) RelativeLayout.inflate(this,R.layout.faq_individual_ques_ans, null);

		rlItemContainer.setTag(id);
		final TextView txtQuestion = (TextView) rlItemContainer.findViewById(R.id.txtvwQues);
		String fullTxtQuestion = cursor.getString(0);
		try {
			// Re-reads text whose UTF-8 bytes were taken as Latin-1 characters; for example "Ã©"
			// becomes "é". ISO-8859-1 is a required Java charset, so the catch does not run for
			// that name.
			fullTxtQuestion = new String(fullTxtQuestion.getBytes("ISO-8859-1"),"UTF-8");
		} catch (UnsupportedEncodingException ee) {
			ee.printStackTrace();
		}
		Html.fromHtml(fullTxtQuestion);
		txtQuestion.setText(fullTxtQuestion);

		final TextView txtAnswer = (TextView) rlItemContainer.findViewById(R.id.txtvwAns);

		String fullText = cursor.getString(1);
		try {
			fullText = new String(fullText.getBytes("ISO-8859-1"),"UTF-8");
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
		}
		// The SPANNABLE buffer lets the later cast of getText() to Spannable succeed, so Linkify
		// can add links in place.
		txtAnswer.setText(fullText, TextView.BufferType.SPANNABLE);
		txtAnswer.setTag(id);

		final String finalFullText = fullText;

		// Posted so it runs after layout; before that, getLayout() is null and getLineCount() is
		// 0.
		txtAnswer.post(new Runnable() {
			public void run() {
				if (txtAnswer.getLineCount() > 3) {
					
					int lineStart = txtAnswer.getLayout().getLineStart(2);
					int lineEnd = txtAnswer.getLayout().getLineEnd(2);
					String blurText = txtAnswer.getText().toString().substring(lineStart,lineEnd);
					String normalText = txtAnswer.getText().toString().substring(0, lineStart - 1);
					String text = normalText + " " + blurText;
					Spannable wordtoSpan = new SpannableString(text);
					
					wordtoSpan.setSpan(	new ForegroundColorSpan(Color.LTGRAY), lineStart, lineEnd,Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
					
					txtAnswer.setText(wordtoSpan);  
					// Only long answers get a listener, so answers of three lines or fewer can't
					// be tapped.
					txtAnswer.setOnClickListener(new View.OnClickListener() {
						public void onClick(View v) {
							int viewTagId = (Integer) v.getTag();

							// There are three cases: nothing expanded, so expand this one; this
							// one expanded, so collapse it; another one expanded, so collapse that
							// one and expand this one.
							if (lastViewTagId == -1) {
								txtAnswer.setText(finalFullText,TextView.BufferType.SPANNABLE);
								lastViewTagId = viewTagId;
							} else if (lastViewTagId == viewTagId) {
								
								// The offsets are re-measured from the current layout, which shows
								// the full answer at this point.
								int lineStart = txtAnswer.getLayout().getLineStart(2);
								int lineEnd = txtAnswer.getLayout().getLineEnd(2);
								String blurText = txtAnswer.getText().toString().substring(lineStart,lineEnd);
								String normalText = txtAnswer.getText().toString().substring(0, lineStart - 1);
								String text = normalText + " " + blurText;
								Spannable wordtoSpan = new SpannableString(text);
								wordtoSpan.setSpan(	new ForegroundColorSpan(Color.LTGRAY), lineStart, lineEnd,Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
								txtAnswer.setText(wordtoSpan);								
								lastViewTagId = -1;
								
							} else {
								// The previously expanded row is found by child index, which
								// matches its tag id.
								TextView tv = (TextView) lvfaqQuesAns.getChildAt(lastViewTagId).findViewById(R.id.txtvwAns);

								
								int lineStart = tv.getLayout().getLineStart(2);
								int lineEnd = tv.getLayout().getLineEnd(2);
								String blurText = tv.getText().toString().substring(lineStart,lineEnd);
								String normalText = tv.getText().toString().substring(0, lineStart - 1);
								String text = normalText + " " + blurText;
								Spannable wordtoSpan = new SpannableString(text);
								
								wordtoSpan.setSpan(	new ForegroundColorSpan(Color.LTGRAY), lineStart, lineEnd,Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
								
								tv.setText(wordtoSpan);
								txtAnswer.setText(finalFullText,TextView.BufferType.SPANNABLE);	
								lastViewTagId = viewTagId;
							}
						}
					});
				}

				Spannable spannedText = (Spannable) txtAnswer.getText();
				
				// The phone string is compiled as a regular expression, so any regex
				// metacharacters in it act as such; a second pass also links the same number with
				// a leading "1-".
				String phone = getResources().getString(R.string.phoneValue);
				
				Pattern patternMatcher = Pattern.compile(phone);        
				Linkify.addLinks(spannedText, patternMatcher, "tel:");

				patternMatcher = Pattern.compile("1-" + phone);    
				Linkify.addLinks(spannedText, patternMatcher, "tel:");
			}

		});
		return rlItemContainer;

	}
	

	
	/**
	 * doInBackground runs off the main thread, while onPostExecute runs on the main thread, where
	 * the views can be touched.
	 */
	class PopulateFAQsTask extends AsyncTask<String, Void, Cursor> {
		@Override
		protected void onPreExecute() {
			super.onPreExecute();
		}

		@Override
		protected Cursor doInBackground(String... params) {
			String Query;
			// Opened here and closed only in onDestroy, because the returned cursor is read after
			// this method ends.
			faqdetails = new FaqDatabase(getApplicationContext());
			// double any quotes so the key stays inside the quoted literal
			String safeKey = categoryKey == null ? null : categoryKey.replace("\"", "\"\"");
			// A null key is concatenated as the text null inside the quotes, so it matches only a
			// category with that literal name.
			Query = "Select " + FaqDatabase.FIELD.question + "," + FaqDatabase.FIELD.answer
					+ " from FAQ_Details where " + FaqDatabase.FIELD.category + " = \""
					+ safeKey + "\"";
			return faqdetails.execSQL(Query);
		}

		@Override
		protected void onPostExecute(Cursor result) {
			callCloseDialog();
			if (result != null) {
				// Kept open because creatItem reads from it row by row.
				cursorFaq = result;
				if(result != null && result.getCount() > 0){
					int i=0;
					if(result.moveToFirst()){
						do{
							// i gives each row its id, 0, 1, 2, …, which is also its child index
							// in the list.
							lvfaqQuesAns.addView(creatItem(cursorFaq, i));
							i++;
						}while(cursorFaq.moveToNext());
					}
				}else{
					
					// With no rows for the category, the list is hidden and the cursor closed
					// right away.
					lvfaqQuesAns.setVisibility(View.INVISIBLE);
					result.close();
				}
			}
			super.onPostExecute(result);
		}
	}
}
