/*
 * Builds the standard callout layout in code. A vertical, clickable container holds a horizontal
 * row with a right-aligned note below it. The row holds a 68×68 image, a weighted column with the
 * title, options container and message, and a chevron at the end. All text views come from one
 * builder: white, bold, single-line text capped at three quarters of the display width. Title and
 * note variants change the size and weight. The getters hand these children to callers to fill,
 * and setCalloutClickListner routes clicks to the whole container.
 */
package com.lornelix.mapsdk.map;

import android.content.Context;
import android.graphics.Color;
import android.graphics.Typeface;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.Display;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

/**
 * Default root view implementation.
 **/
public class DefaultRootView extends LinearLayout implements CalloutRootView {
	static final int IMAGE_HEIGHT = 68;
	static final int IMAGE_WIDTH = 68;
	private Context context;
	private ImageView image;
	private TextView title, message, note;
	private LinearLayout optionsView;
	private ImageView chevron;

	public DefaultRootView(Context context) {
		this(context, null);
	}

	public DefaultRootView(Context context, AttributeSet attrs) {
		super(context, attrs);
		this.context = context;

		// Self
		setClickable(true);		
		setOrientation(VERTICAL);		
		// These are FrameLayout params with TOP gravity, which take effect when the parent is a
		// FrameLayout.
		FrameLayout.LayoutParams layout = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.WRAP_CONTENT, FrameLayout.LayoutParams.WRAP_CONTENT);
		layout.gravity = Gravity.TOP;
		setLayoutParams(layout);		
		// RIGHT gravity right-aligns the children, which puts the note at the right edge under the
		// row.
		setGravity(Gravity.RIGHT);

		LinearLayout buttonLayout = new LinearLayout(context);
		buttonLayout.setOrientation(HORIZONTAL);
		buttonLayout.setLayoutParams(new ViewGroup.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT));
		buttonLayout.setGravity(Gravity.CENTER_VERTICAL);

		image = new ImageView(context); 		
		// Sets a fixed 68×68 px box; FIT_CENTER scales the image into it while keeping its aspect
		// ratio.
		ViewGroup.LayoutParams ll = new LinearLayout.LayoutParams(IMAGE_WIDTH, IMAGE_HEIGHT);
		image.setLayoutParams(ll);
		// The image and the chevron take no focus or clicks, so taps reach the clickable
		// container.
		image.setFocusable(false);
		image.setFocusableInTouchMode(false);
		image.setClickable(false);
		image.setScaleType(ImageView.ScaleType.FIT_CENTER);
		
		LinearLayout vl = new LinearLayout(context);
		vl.setOrientation(VERTICAL);
		// Width 0 with weight 1 gives the text column all the width left after the image and the
		// chevron.
		vl.setLayoutParams(new LinearLayout.LayoutParams(0, LayoutParams.WRAP_CONTENT, 1.0f));
		vl.setPadding(5, 2, 0, 7);

		title = createTitleTextView();
		
		message = createTextView();
		
		note = createNoteTextView();
		FrameLayout.LayoutParams noteParams = new FrameLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT, Gravity.RIGHT);
		note.setLayoutParams(noteParams);
		
		optionsView = new LinearLayout(context);
		ll = new MarginLayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
		((MarginLayoutParams)ll).setMargins(0, 5, 0, 0);
		optionsView.setLayoutParams(ll);
		optionsView.setOrientation(VERTICAL);

		chevron = new ImageView(context); 		
		FrameLayout.LayoutParams fl = new FrameLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.MATCH_PARENT, Gravity.CENTER_VERTICAL);
		chevron.setLayoutParams(fl);
		chevron.setFocusable(false);
		chevron.setFocusableInTouchMode(false);
		chevron.setClickable(false);
		
		// Column order is title, then options, then message.
		vl.addView(title);
		vl.addView(optionsView);
		vl.addView(message);

		buttonLayout.addView(image);
		buttonLayout.addView(vl);
		buttonLayout.addView(chevron);

		addView(buttonLayout);
		addView(note);
	}

	public void setCalloutClickListner(OnClickListener onClickListener) {
		setOnClickListener( onClickListener );
	}
	
	private TextView createTextView() {
		TextView textView = new TextView(context);
		textView.setTextAppearance(context, android.R.style.TextAppearance_Small);
		textView.setTypeface(null, Typeface.BOLD);			
		textView.setTextColor(Color.WHITE);
		textView.setLayoutParams(new ViewGroup.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT));
		// The width cap is read from the display each time a text view is built.
		textView.setMaxWidth(getMaxTitleWidth());
		textView.setSingleLine();
		return textView;
	}

	private int getMaxTitleWidth() {
		WindowManager wm = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
		Display display = wm.getDefaultDisplay();
		// Three quarters of the display width, so 1080 px gives 810 px.
		return display.getWidth() * 3 / 4;
	}

	private TextView createTitleTextView() {
		// setTextAppearance resets the colour and typeface that createTextView set, so each
		// variant sets bold or normal and white again. The max width and single-line settings
		// survive.
		TextView textView = createTextView();
		textView.setTextAppearance(context, android.R.style.TextAppearance_Medium);
		textView.setTypeface(null, Typeface.BOLD);			
		textView.setTextColor(Color.WHITE);
		// A title too long for the width cap ends in an ellipsis.
		textView.setEllipsize(TextUtils.TruncateAt.END);
		return textView;
	}

	private TextView createNoteTextView() {
		TextView textView = createTextView();
		textView.setTextAppearance(context, android.R.style.TextAppearance_Small);
		textView.setTypeface(null, Typeface.NORMAL);			
		textView.setTextColor(Color.WHITE);
		return textView;
	}
	
	@Override
	public LinearLayout getOptionsView() {
		return optionsView;
	}
	
	@Override
	public ImageView getImageView() {
		return image;
	}

	@Override
	public TextView getTitleView() {
		return title;
	}

	@Override
	public TextView getMessageView() {
		return message;
	}

	@Override
	public TextView getNoteView() {
		return note;
	}

	@Override
	public ImageView getChevronView() {
		return chevron;
	}

	@Override
	public void setImageVisibility(boolean visible) {
		// GONE removes the image's 68 px from layout, and the weighted text column takes that
		// width.
		image.setVisibility(visible ? View.VISIBLE : View.GONE);
	}
}
