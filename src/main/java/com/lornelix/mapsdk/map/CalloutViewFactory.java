/*
 * Builds the views of a map callout. getCalloutRootView creates a new DefaultRootView, and the two
 * item builders make option rows: plain white text rows, or rows with a checkbox and text. Both
 * item builders follow the adapter recycling pattern. A passed convertView is cast and reused;
 * otherwise a new view is built. Each call refreshes only the text and the check state, and the
 * text goes through WordUtils.capitalizeFully.
 */
package com.lornelix.mapsdk.map;

import android.content.Context;
import android.graphics.Color;
import android.view.Gravity;
import android.view.View;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.lornelix.mapsdk.util.WordUtils;

public class CalloutViewFactory {
	private Context context;

	public CalloutViewFactory(Context context) {
		this.context = context;
	}

	/**
	 * Creates a new view on every call, so callers never share one root view.
	 */
	public CalloutRootView getCalloutRootView() {
		return new DefaultRootView(context);
	}
	
	public Context getContext() {
		return context;
	}
	
	static final int MAX_TEXT_WIDTH = 198;
	
	/**
	 * convertView must be null or a TextView from an earlier call, or the cast fails. Styling
	 * happens only on creation, so a recycled view keeps its style and just gets new text.
	 */
	public View getCalloutItemView(CalloutOption option, View convertView) {
		TextView view = (TextView) convertView;

		if (view == null) {
			view = new TextView(context);
			int padding = 10;
			view.setPadding(padding, padding, padding, padding);
			view.setTextAppearance(context, android.R.style.TextAppearance_Small);
			view.setClickable(false);
			view.setFocusable(false);
			view.setTextColor(Color.WHITE);
			view.setFocusableInTouchMode(false);
		}

		view.setText(WordUtils.capitalizeFully(option.getText().toString()));
		return view;
	}
	
	/**
	 * convertView must be null or a view this method returned before. A reused view keeps the
	 * drawable it was built with, and checkBoxDrawable is ignored.
	 */
	public CheckableView getCalloutCheckableView(CalloutOption option, View convertView, int checkBoxDrawable) {

		CheckableLinearLayout view = (CheckableLinearLayout)convertView;

		if (view == null) {
			view = new CheckableLinearLayout(context, checkBoxDrawable);
		}

		view.textView.setText(WordUtils.capitalizeFully(option.getText().toString()));
		// The check state is set from the option on every call, so a recycled row never shows the
		// previous option's state.
		view.checkBox.setChecked(option.isChecked());
		return view;
	}
	
	static class ViewHolder {
		TextView textView;
		CheckBox checkBox;
	}

	/**
	 * Callout list checkbox+text item implementation.
	 */
	private static class CheckableLinearLayout extends LinearLayout implements CheckableView {
		private CheckBox checkBox;
		public TextView textView;

		public CheckableLinearLayout(Context context, int checkBoxDrawable) {
			super(context);

			setOrientation(LinearLayout.HORIZONTAL);
			setGravity(Gravity.CENTER_VERTICAL);

			// Only the check box takes clicks. The text view is made non-clickable and
			// non-focusable so input goes to the box.
			checkBox = new CheckBox(context);
			checkBox.setButtonDrawable(checkBoxDrawable);

			checkBox.setClickable(true);

			textView = new TextView(context);
			textView.setTextAppearance(context, android.R.style.TextAppearance_Small);
			textView.setClickable(false);
			textView.setFocusable(false);
			textView.setTextColor(Color.WHITE);
			textView.setFocusableInTouchMode(false);

			LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
			addView(checkBox, layoutParams);
			addView(textView, layoutParams);
		}

		/**
		 * This registers no ordinary click listener: l runs on every check-state change of the
		 * box, with this row as the view. A programmatic setChecked that changes the state, such
		 * as the one in getCalloutCheckableView, also triggers it. A null l leaves any earlier box
		 * listener in place.
		 */
		@Override
		public void setOnClickListener(final OnClickListener l) {
			if (l != null) {
				checkBox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
					@Override
					public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
						l.onClick(CheckableLinearLayout.this);
					}
				});
			}
		}
		
		@Override
		public boolean isChecked() {
			return checkBox.isChecked();
		}
		
		@Override
		public void setChecked(boolean checked) {
			checkBox.setChecked(checked);
		}
	}
}
