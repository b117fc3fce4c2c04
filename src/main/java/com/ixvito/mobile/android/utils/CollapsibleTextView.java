package com.ixvito.mobile.android.utils;

import android.content.Context;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.View;
import android.widget.TextView;

/**
 * A text that shows its first lines ending in "…" and opens to its full length when tapped; a
 * second tap folds it again.
 */
public class CollapsibleTextView extends TextView implements View.OnClickListener {

	private static final int COLLAPSED_LINES = 4;

	private boolean expanded;

	public CollapsibleTextView(Context context) {
		super(context);
		init();
	}

	public CollapsibleTextView(Context context, AttributeSet attrs) {
		super(context, attrs);
		init();
	}

	public CollapsibleTextView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		init();
	}

	private void init() {
		setEllipsize(TextUtils.TruncateAt.END);
		setMaxLines(COLLAPSED_LINES);
		setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		expanded = !expanded;
		setMaxLines(expanded ? Integer.MAX_VALUE : COLLAPSED_LINES);
	}
}
