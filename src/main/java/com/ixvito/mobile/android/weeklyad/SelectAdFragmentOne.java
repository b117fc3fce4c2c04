/*
 * Shows one weekly-ad preview page. It reads the ad's image URL, validity dates and flyer id from
 * the fragment arguments, using keys built from adNumber, and loads the image through the shared
 * Volley ImageLoader. Tapping the image opens WeeklyAdActivity for that flyer. onCreateView drives
 * everything: a non-empty argument Bundle also runs getAndSetDaysAvailable, which turns the
 * validity dates into a days-left count, a starting-soon label or a hidden notice. Set adNumber
 * before the view is created, because onCreateView and the click handler both read it.
 */
package com.ixvito.mobile.android.weeklyad;

import android.content.Intent;
import android.graphics.Typeface;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.util.Log;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.android.volley.toolbox.ImageLoader;
import com.android.volley.toolbox.NetworkImageView;
import com.ixvito.mobile.android.R;
import com.ixvito.mobile.android.landingpageCarousel.VolleyController;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

public class SelectAdFragmentOne extends Fragment {

    protected String TAG = SelectAdFragmentOne.class.getSimpleName();
    /**
     * Zero-based index of this ad in the arguments. With 2, the lookups use keys such as "2Img",
     * "2ValidityFrom" and "flyerId2", and a tap sends flyerAd 3.
     */
    public int adNumber = 0;
    View view;
    View weeklyAdNotice;
    TextView daysAvailable;
    TextView daysAvailableText;
    NetworkImageView weeklyAd;
    /**
     * Fragment arguments, stored in onCreateView and read again later by the click handler;
     * onCreateView calls isEmpty on them, so arguments must be set before the view is created.
     */
    Bundle bundle;
    
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        Log.v(TAG, "OnCreateView");
        view = inflater.inflate(R.layout.coupon_preview, container, false);
            
        weeklyAdNotice = view.findViewById(R.id.weeklyad_notice);
        daysAvailable = (TextView) view.findViewById(R.id.days_left_cpn_number);
        daysAvailableText = (TextView) view.findViewById(R.id.days_left_cpn_text);
        weeklyAd = (NetworkImageView) view.findViewById(R.id.coupon_preview_image);
        bundle = this.getArguments();
        
        if(!bundle.isEmpty()){
            getAndSetDaysAvailable();
        }
        
        setWeeklyAdImage(weeklyAd);
        setAdClickListener(weeklyAd);
        return view;
    }
    
    /**
     * Reads this ad's start and end strings and hands them to setDaysAvailable. A ParseException
     * from reparsing the current time is only printed, so the notice keeps its inflated state.
     */
    public void getAndSetDaysAvailable(){
        String validityFrom = bundle.getString(adNumber + "ValidityFrom");
        String validityTo = bundle.getString(adNumber + "ValidityTo");
        try {
            setDaysAvailable(validityFrom, validityTo);
        } catch (ParseException e) {
            e.printStackTrace();
        }
    }
    
    public void setAdClickListener(NetworkImageView weeklyAd){
        weeklyAd.setOnClickListener( new View.OnClickListener() {
             
            public void onClick(View v) {
                Intent intent = new Intent(getActivity(), WeeklyAdActivity.class);
                intent.putExtra("flyerId", bundle.getInt("flyerId"+adNumber));
                // One-based position of the ad, so the first page (adNumber 0) sends 1, the same
                // value WeeklyAdFragment sends when it opens a single ad directly.
                intent.putExtra("flyerAd", adNumber + 1);
                intent.putExtra("postalCode", bundle.getString("postalCode"));
                intent.putExtra("accessToken", bundle.getString("accessToken"));
                startActivity(intent);
                getActivity().overridePendingTransition(R.anim.in_from_right, R.anim.out_to_left);
            }
        });
    }
    
    public void setWeeklyAdImage(NetworkImageView weeklyAd){
        String flyerImg = bundle.getString(adNumber + "Img");
        ImageLoader imageLoader = VolleyController.getInstance().getImageLoader();
        weeklyAd.setImageUrl(flyerImg, imageLoader);
        weeklyAd.setVisibility(View.GONE);
        weeklyAd.setVisibility(View.VISIBLE);
        try{
            Log.v(TAG, flyerImg);
        }catch (Exception ex){
            ex.printStackTrace();
        }
    }
    
    /**
     * Chooses the notice from whole-day counts. An ad whose start is less than one full day ahead
     * counts as started: it shows its remaining days only when there are three or fewer, and
     * otherwise the notice is hidden. An ad starting at least one day ahead shows STARTING SOON in
     * a smaller light font with the label hidden. An unparseable date on either side hides the
     * notice.
     */
    public void setDaysAvailable(String validFrom, String validTo) throws ParseException{
        Date formattedDateFrom = formatUTCDate(validFrom);
        Date formattedDateTo = formatUTCDate(validTo);
        if (formattedDateFrom == null || formattedDateTo == null) {
            weeklyAdNotice.setVisibility(View.GONE);
            return;
        }
        // Formatting and reparsing cuts the current time to whole minutes, so seconds never move
        // the start-day count.
        String currentDateandTime = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm").format(new Date());
        Date formattedDateCurrent = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm", Locale.US).parse(currentDateandTime);
        // Example: with the end parsed to midnight of day D and the time now 10:00 two days before
        // D, 38 hours is 1.58 days; ceil gives 2, plus 1 is 3, so "3" and "DAYS LEFT!" are shown.
        int daysTillAvailable = (int) calculateDaysBetween(formattedDateTo);
        // Integer division truncates toward zero: a start 14 hours away gives 0 and counts as
        // already started, while a start 30 hours away gives 1 and shows STARTING SOON.
        long daysAvailableNum =  calculateDaysTillAvailable(formattedDateCurrent, formattedDateFrom);
        
        if(daysAvailableNum <= 0){
            if(daysTillAvailable <= 3){
                daysAvailable.setText(Integer.toString(daysTillAvailable));
                // A count of 1 or less, including 0 or a negative count once the end has passed,
                // gets the singular label.
                if(daysTillAvailable > 1)
                    daysAvailableText.setText("DAYS \nLEFT!");
                else
                    daysAvailableText.setText("DAY \nLEFT!");
                Log.v(TAG, "availability days set to: " + daysAvailable.getText().toString());
            }
            else
                weeklyAdNotice.setVisibility(View.GONE);
        }
        else{
            Typeface myTypeface = Typeface.createFromAsset(getActivity().getAssets(), "fonts/Roboto-Light.ttf");
            Log.v(TAG, "availability days till available to: " + daysAvailableNum);
            daysAvailableText.setVisibility(View.GONE);
            daysAvailable.setTypeface(myTypeface);
        daysAvailable.setTextSize(TypedValue.COMPLEX_UNIT_SP, 14);
            daysAvailable.setText("STARTING\n SOON!"); 
        }
    }
    
    /**
     * Counts days left including the current one: a partial day rounds up and then 1 is added, so
     * an end 2 hours away gives ceil(0.08) + 1 = 2.
     */
    private double calculateDaysBetween(Date formattedDateTo) {
        long from = System.currentTimeMillis();
        long to = formattedDateTo.getTime();
        Log.v("DaysBetween:", " From:" + from + " To:" + to);
        Log.v("DaysBetween: ", ""+(to-from)/(86400000.0));
        return  Math.ceil( (to-from)/(86400000.0) ) + 1;
    }
    
    private long calculateDaysTillAvailable(Date currentDate, Date formattedDateFrom) {
        Log.v("DaysTillAvailable: ", ""+(formattedDateFrom.getTime() - currentDate.getTime())/(86400000));
        return  (formattedDateFrom.getTime() - currentDate.getTime())/(86400000);
    }
    
    
    /**
     * Parses the first 19 characters as yyyy-MM-dd'T'HH:mm:ss in the device's default time zone.
     * It then formats the result as dd-MM-yyyy and parses that back to drop the time, giving local
     * midnight of that day. A null string, one shorter than 19 characters or a bad format lands in
     * the catch and returns null, which setDaysAvailable treats as unknown dates.
     */
    public Date formatUTCDate(String date) {
        Date newDate = null;
            try {
                SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss");
                newDate = sdf.parse(date.substring(0, 19));
                sdf = new SimpleDateFormat("dd-MM-yyyy");
                String strDate = sdf.format(newDate);
                newDate = sdf.parse(strDate);
        } catch (Exception e) {
            e.printStackTrace();
            newDate = null;
        }

            return newDate;
    }
    
}
