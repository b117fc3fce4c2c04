/*
 * Shows a list of strings as rows inflated from the product suggestion layout. Recycled rows are
 * reused through a ProductHolder kept in the view tag, so each row looks up its child views only
 * once.
 */
package com.ixvito.mobile.android.adapter;

import android.app.Activity;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import com.ixvito.mobile.android.R;

import java.util.ArrayList;

public class ProductTypoCustomAdapter extends ArrayAdapter<String> {

	Context context;
	int layoutResourceId;
	ArrayList<String> data = null;

	public ProductTypoCustomAdapter(Context context, int layoutResourceId, ArrayList<String> data) {
		super(context, layoutResourceId, data);
		this.layoutResourceId = layoutResourceId;
		this.context = context;
		this.data = data;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		View row = convertView;
		ProductHolder holder;

		if (row == null) {
			// The context must be an Activity, because the inflater is taken from it through a
			// cast.
			LayoutInflater inflater = ((Activity) context).getLayoutInflater();
			// This row layout is fixed here; the layoutResourceId passed to the constructor only
			// reaches the superclass.
			row = inflater.inflate(R.layout.product_suggestion_adapter_layout,
					parent, false);
			holder = new ProductHolder();
			holder.mTextView = (TextView) row.findViewById(R.id.textView01);
			holder.mNoResult = (TextView) row.findViewById(R.id.edTxtTypoSuggestions);
			row.setTag(holder);
		} else {
			holder = (ProductHolder) row.getTag();
		}
		// Only mTextView gets data, taken from the list at the same position.
		holder.mTextView.setText(data.get(position));
		return row;
	}

	static class ProductHolder {
		TextView mNoResult, mTextView;
	}

}
