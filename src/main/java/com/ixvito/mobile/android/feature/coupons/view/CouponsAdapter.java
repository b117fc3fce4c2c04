/*
 * Supplies coupon rows to a RecyclerView. Each row shows the logo, savings statement and name, a
 * stackable tag, an add-to-card icon, and a banner for coupons that start later or end within
 * about three days. The caller sets the list and the two flags, then the RecyclerView calls
 * onCreateViewHolder and onBindViewHolder for each position. Row taps and add-to-card taps go to
 * the CouponListener passed to the constructor. While the not-on-card filter is set, an
 * add-to-card tap also removes the coupon from the list. Binding a coupon whose end date has
 * passed logs a "Coupon Gone" analytics event.
 */
package com.ixvito.mobile.android.feature.coupons.view;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.flurry.android.FlurryAgent;
import com.ixvito.mobile.android.R;
import com.ixvito.mobile.android.db.LocalDb;
import com.ixvito.mobile.android.feature.coupons.service.Coupon;
import com.ixvito.mobile.android.utils.Utils;
import com.squareup.picasso.Picasso;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.concurrent.TimeUnit;

/**
 * Coupons adapter which can be used to display coupons in the recycler view.
 */
public class CouponsAdapter extends RecyclerView.Adapter<CouponsAdapter.ViewHolder> {

    /**
     * Activity context.
     */
    private Context mContext;

    /**
     * Coupons dataset.
     */
    private List<Coupon> mCouponsDataSet;

    /**
     * Item click listener.
     */
    private CouponListener mCouponListener;

    /**
     * Flag indicating whether to show add to card option or not.
     */
    private boolean showAddToCardOption;

    /**
     * Flag indicating whether the not on card filter is selected. If so, a coupon added to card is
     * removed from the list.
     */
    private boolean mNotOnCardFilterSelected;

    /**
     * Constructor.
     *
     * @param context  activity context
     * @param listener coupon click listener
     */
    public CouponsAdapter(Context context, CouponListener listener) {
        mContext = context;
        mCouponListener = listener;
    }

    /**
     * Sets the coupons dataset.
     *
     * @param couponsDataSet coupon dataset to display in the recycler view
     */
    public void setCouponsDataSet(List<Coupon> couponsDataSet) {
        // The adapter holds the caller's list object itself, so removals under the not-on-card
        // filter also shrink the caller's list. This method does not notify the RecyclerView, so
        // the caller must do that.
        mCouponsDataSet = couponsDataSet;
    }

    /**
     * Sets add to card to visible.
     */
    public void setShowAddToCardOption() {
        showAddToCardOption = true;
    }

    /**
     * Sets flag for not on card filter selected.
     */
    public void setNotOnCardFilterSelected(boolean isNotOnCardFilterSelected) {
        mNotOnCardFilterSelected = isNotOnCardFilterSelected;
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // attachToRoot is false because the RecyclerView attaches item views itself.
        View v =
                LayoutInflater.from(parent.getContext()).inflate(R.layout.list_item_coupon, parent, false);
        return new ViewHolder(v);
    }

    @Override
    public void onBindViewHolder(final ViewHolder holder, int position) {
        final Coupon coupon = mCouponsDataSet.get(position);

        // The expiry check parses endOn in yyyy-MM-dd form with " 23:59:59" appended. A coupon
        // therefore counts as ended only after the last second of its end day, in the device's
        // default time zone.
        long currentSystemTime = System.currentTimeMillis();
        Calendar c = Calendar.getInstance();
        SimpleDateFormat df = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
        String formattedDate = df.format(c.getTime());
        SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.US);
        try {
            Date endDate = sdf.parse(coupon.endOn + " 23:59:59");
            if (currentSystemTime > endDate.getTime()) {
                Log.d("DIG2","Time : "+formattedDate);
                HashMap<String, String> logDetails = new HashMap<>();
                logDetails.put("Module", "Coupons adapter");
                logDetails.put("Action", "Showing expired coupon");
                logDetails.put("couponId", coupon.couponId);
                logDetails.put("startOn", coupon.startOn);
                logDetails.put("endOn", coupon.endOn);
                logDetails.put("displayName", coupon.displayName);
                logDetails.put("timeWhenCouponShown", formattedDate);
                FlurryAgent.logEvent("Coupon Gone", logDetails);
            }
        } catch (ParseException e) {
            e.printStackTrace();
            HashMap<String, String> logDetails = new HashMap<>();
            logDetails.put("Module", "Coupons adapter");
            logDetails.put("Action", "ParseException in Showing expired coupon");
            logDetails.put("couponId", coupon.couponId);
            logDetails.put("startOn", coupon.startOn);
            logDetails.put("endOn", coupon.endOn);
            logDetails.put("displayName", coupon.displayName);
            logDetails.put("timeWhenCouponShown", formattedDate);
            FlurryAgent.logEvent("Coupon Gone", logDetails);

        }


        // The position is read at click time rather than captured now, because removals under the
        // not-on-card filter shift positions after a row is bound.
        holder.couponRelativeLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                mCouponListener.onCouponClick(coupon, holder.getAdapterPosition());
            }
        });

        Picasso.with(mContext)
                .load(coupon.logoUrl)
                .placeholder(R.drawable.image_comingsoon)
                .into(holder.couponImageView);
        holder.couponNameTextView.setText(coupon.savingsValueStatement);
        holder.couponValueTextView.setText(coupon.displayName);

        // The icon is shown when the user is logged in and has a loyalty card, or when
        // setShowAddToCardOption() has been called; otherwise it is GONE.
        if ((LocalDb.isLoggedIn() && LocalDb.doIHaveLoyaltyCard()) || showAddToCardOption) {
            holder.addToMyCardImageView.setVisibility(View.VISIBLE);
            if (coupon.onCard) {
                holder.addToMyCardImageView.setImageResource(R.drawable.icn_coupon_check);
                // Recycled holders can still carry a listener from an earlier coupon, so an
                // on-card row clears it and its check icon does nothing when tapped.
                holder.addToMyCardImageView.setOnClickListener(null);
            } else {
                holder.addToMyCardImageView.setImageResource(R.drawable.icn_add_item);
                holder.addToMyCardImageView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        // The icon switches to the check only in the branches below. If the banner
                        // supports loyalty cards, the loyalty-card preference must be something
                        // other than "UNASKED" (ignoring case). In both cases a store must be set,
                        // meaning the store ID is not -1. The listener is called whether or not
                        // the icon changes.
                        if (!showAddToCardOption || LocalDb.isLoggedIn()) {
                            if (LocalDb.isBannerSupportLoyaltyCard()) {
                                if (!"UNASKED".equalsIgnoreCase(LocalDb.getLoyaltyCardPreference())) {
                                    if (LocalDb.getStoreId() != -1) {
                                        holder.addToMyCardImageView.
                                                setImageResource(R.drawable.icn_coupon_check);
                                    }
                                }
                            } else {
                                if (LocalDb.getStoreId() != -1) {
                                    holder.addToMyCardImageView.setImageResource(R.drawable.icn_coupon_check);
                                }
                            }
                        }
                        // The coupon is removed before the listener is called, and only while the
                        // holder still has a position; NO_POSITION means the row is no longer in
                        // the adapter.
                        if (mNotOnCardFilterSelected) {
                            int adapterPosition = holder.getAdapterPosition();
                            if (adapterPosition != RecyclerView.NO_POSITION) {
                                mCouponsDataSet.remove(adapterPosition);
                                CouponsAdapter.this.notifyDataSetChanged();
                            }
                        }
                        mCouponListener.onAddToCardClick(coupon);
                    }
                });
            }
        } else {
            holder.addToMyCardImageView.setVisibility(View.GONE);
        }

        // This is an exact, case-sensitive match. Any other type, or null, leaves the label
        // INVISIBLE, which keeps its space so the row layout does not shift.
        if ("store".equals(coupon.couponType)) {
            holder.stackableTextView.setVisibility(View.VISIBLE);
        } else {
            holder.stackableTextView.setVisibility(View.INVISIBLE);
        }

        // startOn and endOn use different patterns, MM/dd/yyyy and yyyy-MM-dd. A coupon counts as
        // future until midnight at the start of its start day.
        try {
            SimpleDateFormat startDateFormat =
                    new SimpleDateFormat("MM/dd/yyyy HH:mm:ss", Locale.US);
            Date startDate = startDateFormat.parse(coupon.startOn + " 00:00:00");

            SimpleDateFormat endDateFormat =
                    new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.US);
            Date endDate = endDateFormat.parse(coupon.endOn + " 23:59:59");

            long currentTime =System.currentTimeMillis();
            // Both banner layouts get a visibility on every path, because a recycled holder may
            // still show one from a previous coupon.
            if (startDate.getTime() > currentTime) {
                holder.couponNearingExpiryRelativeLayout.setVisibility(View.GONE);
                holder.futureAvailableCouponRelativeLayout.setVisibility(View.VISIBLE);
                holder.futureAvailableCouponStatusTextView.setText
                        (mContext.getString(R.string.future_available_coupon_message,
                                Utils.formatDate(coupon.startOn, "MM/dd/yyyy", "M/d/yy")));
            } else {
                holder.futureAvailableCouponRelativeLayout.setVisibility(View.GONE);
                long diff = endDate.getTime() - currentTime;

                // DAYS.convert truncates, so only whole days count. With 2 days 23 hours left the
                // value is 2; with 20 hours left it is 0, which shows the expires-today text. With
                // 3 days 23 hours left the value is 3 and the banner shows; at 4 days or more it
                // is hidden.
                int diffInDays = (int) TimeUnit.DAYS.convert(diff, TimeUnit.MILLISECONDS);
                if (diffInDays <= 3) {
                    holder.couponNearingExpiryRelativeLayout.setVisibility(View.VISIBLE);

                    if (diffInDays == 0) {
                        holder.daysLeftToExpireTextView.setVisibility(View.GONE);
                        holder.daysLeftTextView.setText(R.string.coupon_expires_today);
                    } else {
                        holder.daysLeftToExpireTextView.setVisibility(View.VISIBLE);
                        holder.daysLeftToExpireTextView.setText(Integer.toString(diffInDays));
                        // The plural form is chosen by diffInDays, so 1 selects the resource's
                        // singular quantity.
                        holder.daysLeftTextView.setText(mContext.getResources().getQuantityText(
                                R.plurals.coupon_expiry_status, diffInDays));
                    }
                } else {
                    holder.couponNearingExpiryRelativeLayout.setVisibility(View.GONE);
                }
            }
        } catch (ParseException e) {
            // If either date fails to parse, both banners are hidden rather than left showing a
            // recycled row's state.
            e.printStackTrace();
            holder.futureAvailableCouponRelativeLayout.setVisibility(View.GONE);
            holder.couponNearingExpiryRelativeLayout.setVisibility(View.GONE);
        }
    }

    @Override
    public int getItemCount() {
        // A null dataset, before setCouponsDataSet has been called, counts as an empty list.
        return (mCouponsDataSet != null) ? mCouponsDataSet.size() : 0;
    }

    /**
     * Defines a View holder for coupons.
     */
    public static class ViewHolder extends RecyclerView.ViewHolder {

        /**
         * These fields are filled by ButterKnife.bind in the constructor, and the adapter reads
         * them directly because they are package-visible.
         */
        @BindView(R.id.coupon_layout)
        RelativeLayout couponRelativeLayout;
        @BindView(R.id.coupon_image)
        ImageView couponImageView;
        @BindView(R.id.coupon_name)
        TextView couponNameTextView;
        @BindView(R.id.coupon_value)
        TextView couponValueTextView;
        @BindView(R.id.add_to_card)
        ImageView addToMyCardImageView;
        @BindView(R.id.stackable_text)
        TextView stackableTextView;
        @BindView(R.id.future_available_coupon_layout)
        RelativeLayout futureAvailableCouponRelativeLayout;
        @BindView(R.id.future_available_coupon_status)
        TextView futureAvailableCouponStatusTextView;
        @BindView(R.id.nearing_expiry_layout)
        RelativeLayout couponNearingExpiryRelativeLayout;
        @BindView(R.id.days_left_to_expire_text)
        TextView daysLeftToExpireTextView;
        @BindView(R.id.days_left_text)
        TextView daysLeftTextView;

        /**
         * Constructor.
         *
         * @param view item view
         */
        public ViewHolder(View view) {
            super(view);
            // Binds each @BindView field to the view with that ID inside the inflated
            // list_item_coupon layout.
            ButterKnife.bind(this, view);
        }

    }

    /**
     * Interface for coupon click.
     */
    public interface CouponListener {

        /**
         * Click method on one of the coupons.
         *
         * @param coupon         coupon
         * @param adapterPosition coupon position in list
         */
        void onCouponClick(Coupon coupon, int adapterPosition);

        /**
         * Click method to perform add to card action.
         *
         * @param coupon coupon
         */
        void onAddToCardClick(Coupon coupon);
    }
}
