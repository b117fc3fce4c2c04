package com.ixvito.mobile.android.adapter;

import android.content.Context;
import android.content.res.ColorStateList;
import android.graphics.drawable.Drawable;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.ixvito.mobile.android.R;
import com.ixvito.mobile.android.model.ListItems;

import java.util.List;

/**
 * SimpleListAdapter Adapter that shows the value and optional icon of each list item.
 * i.e. Phone Number, Address.
 *
 */
public class SimpleListAdapter extends ArrayAdapter<ListItems>{
	
	private List<ListItems> listHeaders;
	private Context ctx;

    // Constructor
	public SimpleListAdapter(Context context, int textViewResourceId,
            List<ListItems> listHeaders) {
		super(context, textViewResourceId, listHeaders);
		this.listHeaders = listHeaders;
		this.ctx = context;
	}
	
	/**
	 * The colour and icon are reset to the layout defaults when an item does not set them, so a
	 * reused row does not keep the colour or image an earlier row gave it.
	 */
	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		
		Holder holder;
		
        View view = convertView;
        
        if (view == null) {
        	view = View.inflate(ctx, R.layout.list_item_value, null);
        	holder = new Holder();
        	holder.lableValueTextView = (TextView) view.findViewById(R.id.txtValue);
        	holder.lableImageView = (ImageView) view.findViewById(R.id.menuImage);
        	holder.defaultTextColors = holder.lableValueTextView.getTextColors();
        	holder.defaultIcon = holder.lableImageView.getDrawable();
        	view.setTag(holder);
        } else {
        	holder = (Holder) view.getTag();
        }
        
        // getListValue must not be null, since the contains checks below call it directly.
        ListItems listItem = listHeaders.get(position);
        
        // Set the data into the view itself.
        holder.lableValueTextView.setText(listItem.getListValue());

        // Remove the https prefix from the ListValue
        if (listItem.getListValue().contains("https://")) {
            String address = listItem.getListValue().replace("https://", "");
            holder.lableValueTextView.setText(address);
        }

        // Highlight the customer feedback link.
        if(listItem.getListValue().contains("customerfeedback")) {
			holder.lableValueTextView.setTextColor(ctx.getResources().getColor(R.color.banner_color));
        } else {
        	holder.lableValueTextView.setTextColor(holder.defaultTextColors);
        }
        
        // If there is a resource id, then set the drawable that corresponds to the id into the Image View
        if(listItem.getMenuIcon() > 0) {
        	holder.lableImageView.setImageResource(listItem.getMenuIcon());
        } else {
        	holder.lableImageView.setImageDrawable(holder.defaultIcon);
        }
        
        return view;
        
	}

    // Holder of type ListItems to support display of the ImageView and TextView.
	static class Holder {
		public TextView lableValueTextView;
		public TextView emptyText;
		public ImageView lableImageView;
		public ColorStateList defaultTextColors;
		public Drawable defaultIcon;
    }

}
