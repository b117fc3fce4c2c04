package com.ixvito.mobile.custom.listquickaction;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;

/**
 * A small popup of action items (icon above title, side by side) shown under a list row. A tap
 * on an item reports its index and closes the popup; closing it in any way tells the close
 * listener.
 */
public class QuickAction implements PopupWindow.OnDismissListener {

	/** Animation styles for setAnimStyle; any other value opens from the centre. */
	private static final int ANIM_GROW_FROM_LEFT = 1;
	private static final int ANIM_GROW_FROM_RIGHT = 2;

	private final Context mContext;
	private final PopupWindow mWindow;
	private final LinearLayout mTrack;
	private final List<ActionItem> mActionItems = new ArrayList<ActionItem>();
	private OnActionItemClickListener mItemClickListener;
	private OnQuickActionCloseListener mCloseListener;

	public QuickAction(Context context) {
		mContext = context;
		mTrack = new LinearLayout(context);
		mTrack.setOrientation(LinearLayout.HORIZONTAL);
		int padding = dp(6);
		mTrack.setPadding(padding, padding, padding, padding);
		mTrack.setBackgroundColor(Color.parseColor("#E6333333"));

		mWindow = new PopupWindow(mTrack, ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT,
				true);
		mWindow.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
		mWindow.setOutsideTouchable(true);
		mWindow.setOnDismissListener(this);
	}

	public void addActionItem(ActionItem action) {
		final int index = mActionItems.size();
		mActionItems.add(action);

		TextView item = new TextView(mContext);
		item.setText(action.getTitle());
		item.setTextColor(Color.WHITE);
		item.setGravity(Gravity.CENTER);
		item.setCompoundDrawablesWithIntrinsicBounds(null, action.getIcon(), null, null);
		item.setCompoundDrawablePadding(dp(2));
		item.setPadding(dp(10), dp(4), dp(10), dp(4));
		item.setClickable(true);
		item.setFocusable(true);
		item.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (mItemClickListener != null) {
					mItemClickListener.onItemClick(index);
				}
				mWindow.dismiss();
			}
		});
		mTrack.addView(item);
	}

	public void setOnActionItemClickListener(OnActionItemClickListener listener) {
		mItemClickListener = listener;
	}

	public void setOnQuickItemCloseListener(OnQuickActionCloseListener listener) {
		mCloseListener = listener;
	}

	/**
	 * Chooses how the popup opens: growing from the left, the right or the centre. It applies the
	 * next time the popup is shown.
	 */
	public void setAnimStyle(int animStyle) {
		switch (animStyle) {
		case ANIM_GROW_FROM_LEFT:
			mWindow.setAnimationStyle(android.R.style.Animation_Translucent);
			break;
		case ANIM_GROW_FROM_RIGHT:
			mWindow.setAnimationStyle(android.R.style.Animation_Dialog);
			break;
		default:
			mWindow.setAnimationStyle(android.R.style.Animation_Toast);
			break;
		}
	}

	/**
	 * Shows the actions just below anchor (above it when there is no room below).
	 */
	public void show(View anchor) {
		if (mWindow.isShowing()) {
			mWindow.dismiss();
		}
		mWindow.showAsDropDown(anchor, anchor.getWidth() / 4, 0);
	}

	@Override
	public void onDismiss() {
		if (mCloseListener != null) {
			mCloseListener.onQuickActionClose();
		}
	}

	private int dp(int value) {
		return Math.round(value * mContext.getResources().getDisplayMetrics().density);
	}

	/** Told the index of the tapped action item. */
	public interface OnActionItemClickListener {
		void onItemClick(int pos);
	}

	/** Told when the popup closes. */
	public interface OnQuickActionCloseListener {
		void onQuickActionClose();
	}
}
