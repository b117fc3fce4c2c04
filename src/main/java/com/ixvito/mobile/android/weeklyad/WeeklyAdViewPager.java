/*
 * Shows the weekly ad bundle built by WeeklyAdHelper as pages of SelectAdFragmentOne, each given
 * the whole bundle and its position. The title and "Prices valid" text follow the selected page by
 * reading position-prefixed keys such as "0Name" and "0ValidityFrom". The bundle comes from the
 * fragment arguments; when it is absent, the adapter's page count starts WeeklyAdService and
 * reports no pages. After the pager is built, a deep link can open WeeklyAdActivity for one flyer
 * id, either from a bundle key or from static state on SplashScreenActivity, and that state is
 * then cleared.
 */
package com.ixvito.mobile.android.weeklyad;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.ixvito.mobile.android.R;
import com.ixvito.mobile.android.fragments.NavigationItemFragment;
import com.ixvito.mobile.android.utils.TileBackground;
import com.ixvito.mobile.android.utils.Utils;
import com.ixvito.mobile.android.viewcontrollers.SplashScreenActivity;
import com.viewpagerindicator.LinePageIndicator;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;

public class WeeklyAdViewPager extends NavigationItemFragment{

    /**
     * Shared by the adapter, the page listener and the deep link code. Its keys follow
     * WeeklyAdHelper's layout, plus postalCode and accessToken put by the service and an optional
     * Deeplink_Key_WeeklyAd.
     */
    protected Bundle weeklyAdBundle;
    TextView adName;
    private TextView availability;
    protected LinePageIndicator indicator;
    private String TAG = "WeeklyAdViewPager";

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {

        ViewPagerAdapter pagerAdapter = new ViewPagerAdapter(getChildFragmentManager());

        View rootView = inflater.inflate(R.layout.coupons_preview_pager, container, false);

        // Both text views must be found before setFirstCouponAdInfo, which writes to them.
        adName = (TextView) rootView.findViewById(R.id.weeks_ad_text);
        availability = (TextView) rootView.findViewById(R.id.weeksAdAvailability);

        shoppingListBtn = (ImageView) rootView.findViewById(R.id.icnlistoptions);

        PagerContainer mContainer = (PagerContainer) rootView.findViewById(R.id.pager_container);
        ViewPager pager = mContainer.getViewPager();

        Log.e(TAG, "Intent arguements passed = " + getArguments());

        if(getArguments()!=null){

            weeklyAdBundle = getArguments();

            if(!weeklyAdBundle.isEmpty()){
                pagerAdapter = new ViewPagerAdapter(getChildFragmentManager());
                pager.setAdapter(pagerAdapter);
            }
        }

        // The page listener fires only on a change, so page 0's title and dates are set here
        // directly.
        setFirstCouponAdInfo();
        pager.setAdapter(pagerAdapter);
        // getCount, called here and by the pager, is what starts WeeklyAdService when no bundle
        // was passed.
        pager.setOffscreenPageLimit(pagerAdapter.getCount());
        pager.setPageMargin(4);
        pager.setClipChildren(false);
        indicator = (LinePageIndicator) rootView.findViewById(R.id.coupon_indicator);
        setViewPagerIndicator(pager);
        applyNavFragmentSettings(rootView);

        // weeklyAdBundle must be non-null here, as the deep link code reads it without a check.
        executeWeeklyAdDeepLinkFlow();
        return rootView;
    }

    /**
     * The listener is set on the indicator after it is attached to the pager, and the indicator
     * passes page changes on to it.
     */
    public void setViewPagerIndicator(ViewPager pager) {
        indicator.setViewPager(pager);
        indicator.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
            }

            @Override
            public void onPageScrollStateChanged(int state) {
            }

            @Override
            public void onPageSelected(int page) {

                if(weeklyAdBundle!=null){
                    // Keys are the page index followed by the field: page 2 reads "2Display_Name"
                    // and "2Name", using the name when the display name is missing or empty.
                    String adDisplayName = weeklyAdBundle.getString(page + "Display_Name");
                    String adRegularName = weeklyAdBundle.getString(page + "Name");
                    if(adDisplayName!=null && !adDisplayName.equalsIgnoreCase("")){
                        Log.e(TAG, "Display Name provided");
                        adName.setText(adDisplayName);
                    }else{
                        Log.e(TAG, "No Display Name provided");
                        adName.setText(adRegularName);
                    }

                    String validityFrom = weeklyAdBundle.getString(page+"ValidityFrom");
                    String validityTo = weeklyAdBundle.getString(page+"ValidityTo");

                    try {
                        setValidityText(validityFrom, validityTo);
                    } catch (ParseException e) {
                        e.printStackTrace();
                    }
                }
            }
        });
    }

    /**
     * Falls back to the arguments if the bundle is not yet set, and does nothing for a null or
     * empty bundle.
     */
    public void setFirstCouponAdInfo(){

        if(weeklyAdBundle==null)
            weeklyAdBundle = getArguments();

        if((weeklyAdBundle!=null) && !weeklyAdBundle.isEmpty()){
            Log.v(TAG, weeklyAdBundle.toString());
            String adDisplayName = weeklyAdBundle.getString("0Display_Name");
            adName.setText(adDisplayName!=null && !adDisplayName.equalsIgnoreCase("") ? adDisplayName : weeklyAdBundle.getString("0Name"));
            String validityFrom = weeklyAdBundle.getString("0ValidityFrom");
            String validityTo = weeklyAdBundle.getString("0ValidityTo");
            try {
                setValidityText(validityFrom, validityTo);
            } catch (ParseException e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Writes "Prices valid MM/dd-MM/dd"; a date that cannot be formatted appears as the text null,
     * since StringBuilder appends a null string that way. formatUTCDate catches its own parse
     * errors, so this method does not throw the declared ParseException.
     */
    public void setValidityText(String from, String to) throws ParseException{
        String fromDate = formatUTCDate(from);
        String toDate = formatUTCDate(to);

        availability.setText(new StringBuilder("Prices valid ").append(fromDate).append("-").append(toDate).toString());
        Log.v(TAG, "availability set to: " + availability.getText().toString());
    }

     /**
      * The pattern ends at minutes, so parsing the 19-character prefix stops there and ignores the
      * trailing seconds. Returns month and day in the default time zone, or null for null, short
      * or unparseable input.
      */
     public String formatUTCDate(String dateIn){
        Date date;
        try {
            SimpleDateFormat input = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm");
            try {
                date = input.parse(dateIn.substring(0, 19));
                SimpleDateFormat output = new SimpleDateFormat("MM/dd");
                return output.format(date);
            } catch (ParseException e) {
                e.printStackTrace();
            }

        } catch (Exception e) {
            e.printStackTrace();
        }
        return null;
    }

    class ViewPagerAdapter extends FragmentPagerAdapter {
        public ViewPagerAdapter(FragmentManager fm) {
            super(fm);
        }

        /**
         * Every page receives the same bundle and finds its own entries through adNumber, which is
         * set right after the arguments.
         */
        @Override
        public Fragment getItem(int pos) {
            SelectAdFragmentOne preview = new SelectAdFragmentOne();
            preview.setArguments(weeklyAdBundle);
            preview.adNumber = pos;
            return preview;
        }

        @Override
        public int getCount() {
            // A bundle without amountOfAds gives 0 pages; a null bundle starts the service on each
            // count query and also gives 0.
            int length;
            if(weeklyAdBundle!=null){
                length = weeklyAdBundle.getInt("amountOfAds");
                return length;
            }else{
                Intent intent = new Intent(getActivity().getApplicationContext(),
                        WeeklyAdService.class);
                getActivity().startService(intent);
                length = 0;
                return length;
            }
        }

        public float getPageWidth (int position){
            return super.getPageWidth(position);
        }
    }


    public void applyNavFragmentSettings(View rootView) {
        RelativeLayout headerLayout = (RelativeLayout) rootView.findViewById(R.id.header_view_weekly_ad);
        // Hides the weekly ad header and makes the pager background tile.
        headerLayout.setVisibility(RelativeLayout.GONE);

        RelativeLayout thisLayout = (RelativeLayout) rootView.findViewById(R.id.weekly_ad_pager);
        TileBackground.fixBackgroundRepeat(thisLayout);
        currentFragment = 1;
    }

    private void executeWeeklyAdDeepLinkFlow(){
        // Two deep link sources are checked in turn, and both can act in one call. A positive
        // bundle key opens that flyer with the service's postalCode and accessToken, and is
        // removed so a rebuilt view does not open it again.
        if(weeklyAdBundle.getInt("Deeplink_Key_WeeklyAd",0) > 0){
            Intent intent = new Intent(getActivity(), WeeklyAdActivity.class);
            intent.putExtra("flyerId", weeklyAdBundle.getInt("Deeplink_Key_WeeklyAd", 0));
            intent.putExtra("postalCode", weeklyAdBundle.getString("postalCode"));
            intent.putExtra("accessToken", weeklyAdBundle.getString("accessToken"));
            startActivity(intent);
            weeklyAdBundle.remove("Deeplink_Key_WeeklyAd");
            getActivity().overridePendingTransition(R.anim.in_from_right, R.anim.out_to_left);
        }

        // The static deep link is handled only when the lowercased link data contains the weekly
        // ad id resource string. The flyer id comes from the WeeklyAdId entry, and each branch
        // clears the state so the link is handled once. Any other deep link is cleared without
        // navigating.
        if (SplashScreenActivity.mFromDeepLink && SplashScreenActivity.mDeepLinkData.toLowerCase().contains(getResources().getString(R.string.weekly_ad_id))) {
            int flyerId = 0;
            String adId = SplashScreenActivity.hmDeepLinkData.get("WeeklyAdId");
            if (adId != null && !adId.equals("")) {
                try {
                    flyerId = Integer.parseInt(adId);
                } catch (NumberFormatException e) {
                    e.printStackTrace();
                }
            }
            // A flyer id of 0 (absent, empty or not numeric) is never present, so the not-available dialog is
            // shown.
            boolean checkFlyerPresent = isFlyerIdPresent(flyerId);
            if(checkFlyerPresent){
                //Show Adflyer
                Intent intent = new Intent(getActivity(), WeeklyAdActivity.class);
                intent.putExtra("flyerId", flyerId);
                intent.putExtra("postalCode", weeklyAdBundle.getString("postalCode"));
                intent.putExtra("accessToken", weeklyAdBundle.getString("accessToken"));
                startActivity(intent);
                getActivity().overridePendingTransition(R.anim.in_from_right, R.anim.out_to_left);
                endDeepLinkFlow();
            }else{
                Utils.showCardHelp(getActivity(),
                        R.layout.dialog_prescrip_not_found,"Selected weekly ad is not\n available.Please try again later.");
                endDeepLinkFlow();
            }
        }else if(SplashScreenActivity.mFromDeepLink){
            //else No navigation
            endDeepLinkFlow();
        }
    }
    /**
     * Resets the static SplashScreenActivity fields that decide whether the flow above runs.
     */
    private void endDeepLinkFlow() {
        SplashScreenActivity.mFromDeepLink = false;
        SplashScreenActivity.mDeepLinkData = "";
    }
    /**
     * Scans flyerId0 up to flyerId(amountOfAds-1); with amountOfAds 3 it checks flyerId0, flyerId1
     * and flyerId2. A missing key reads as 0, which cannot match because 0 is rejected first.
     */
    private boolean isFlyerIdPresent(int adflyerId) {
        if(adflyerId==0){
            return false;
        }else{
            int len = weeklyAdBundle.getInt("amountOfAds");
            for(int i =0;i<len;i++){
                int id = weeklyAdBundle.getInt(new StringBuilder("flyerId").append(i).toString());
                if(id ==(adflyerId)){
                    return true;
                }
            }
        }
        return false;
    }
}
