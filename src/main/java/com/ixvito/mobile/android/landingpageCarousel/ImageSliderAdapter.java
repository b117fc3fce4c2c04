/*
 * PagerAdapter for the landing page image carousel. Each page inflates an image view, loads the
 * slide image with Glide from the site base URL plus the image path, and attaches a tap handler
 * built from the slide's permalink. The handler routes the link, using substring and
 * query-parameter tests, to the weekly ad flow, store search, coupon screens or a web view
 * fragment. Each destination is added to the activity's navigation container with a flip animation
 * and a back stack entry. The base URL is chosen once per adapter from the test or live resource.
 */
package com.ixvito.mobile.android.landingpageCarousel;

import android.content.Context;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentTransaction;
import android.support.v4.view.PagerAdapter;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.Toast;

import com.bumptech.glide.Glide;
import com.ixvito.mobile.android.R;
import com.ixvito.mobile.android.IxvitoConstants;
import com.ixvito.mobile.android.db.LocalDb;
import com.ixvito.mobile.android.feature.coupons.view.CouponsFragment;
import com.ixvito.mobile.android.fragments.CarouselWebView;
import com.ixvito.mobile.android.fragments.SelectStoreFragment;
import com.ixvito.mobile.android.fragments.StoreLocatorDetailsSearchFragment;
import com.ixvito.mobile.android.landingPageFragments.LandingPageFragment;
import com.ixvito.mobile.android.landingPageNetworkTasks.CarouselImageData;
import com.ixvito.mobile.android.utils.FlurryTrackerHelper;
import com.ixvito.mobile.android.weeklyad.WeeklyAdFragment;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class ImageSliderAdapter extends PagerAdapter {

    /**
     * getCount returns this list's size, so the carousel has one page per slide.
     */
    private final ArrayList<CarouselImageData> imageDatas;
    private final FragmentActivity activity;
    private final LandingPageFragment landingPageFragment;
    /**
     * Site base URL, prefixed to image paths and to relative permalinks.
     */
    private final String url;

    /**
     * Overwritten by each instantiateItem call; the click listener is set on it within the same
     * call, before another page is created.
     */
    private ImageView mImageView;
    private Bundle weeklyAdBundle;

    public ImageSliderAdapter(FragmentActivity activity, ArrayList<CarouselImageData> myParseList, LandingPageFragment fragment, Bundle weeklyBundle) {
        this.activity = activity;
        this.imageDatas = myParseList;
        this.landingPageFragment = fragment;
        this.weeklyAdBundle = weeklyBundle;

        if(IxvitoConstants.TEST) {
            url = activity.getResources().getString(R.string.websiteValueTest);
        } else {
            url = activity.getResources().getString(R.string.websiteValue);
        }
    }

    @Override
    public int getCount() {

        return imageDatas.size();
    }


    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {
        // The object handed back by instantiateItem is the page's root view, so removing it tears
        // the page down.
        container.removeView((View) object);
    }
    @Override
    public boolean isViewFromObject(View view, Object obj) {
        // Pages are keyed by their own root view, so an identity comparison is enough.
        return view == obj;
    }

    @Override
    public Object instantiateItem(ViewGroup container, int position) {
        LayoutInflater inflater = (LayoutInflater) activity
                .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        View convertView = inflater.inflate(R.layout.carousel_image, container,false);

        mImageView = (ImageView) convertView.findViewById(R.id.carousel_image_display);
        String imgPath=null;
        try {
            // Spaces become %20, so "spring sale.jpg" is loaded as "spring%20sale.jpg"; an
            // exception here leaves imgPath null.
            imgPath = imageDatas.get(position).getImg().replace(" ","%20");
        }catch (Exception e){
            e.printStackTrace();
        }

        mImageView.setScaleType(ImageView.ScaleType.FIT_XY);
        Glide.with(activity).load(url+ imgPath ).into(mImageView);


        String permaLink = imageDatas.get(position).getPermalink();

        try {
            // A permalink of four characters or fewer gets no click handler; a null permalink
            // throws into the catch below. In both cases the page is still added, but without a
            // click handler.
            if(permaLink.length() > 4) {
                String clickLink;
    /*
           the first 4 letters are checked for http/https; only if it is not an http link (absolute path)

            eg: /stores/search-stores/some-store.html - relative path

               the site base url is prefixed to make it an absolute link

                        */
                if (!permaLink.substring(0, 4).contains("http")) {
                    // A relative link without .html gets .html inserted before any query string,
                    // so "/coupons?sort=new" becomes url + "/coupons.html?sort=new"; a link that
                    // already contains .html is only prefixed.
                    if (!permaLink.contains(".html")) {
                        int queryStart = permaLink.indexOf('?');
                        if (queryStart < 0)
                            clickLink = url + permaLink + ".html";
                        else
                            clickLink = url + permaLink.substring(0, queryStart) + ".html" + permaLink.substring(queryStart);
                    } else
                        clickLink = url + permaLink;

                } else
                    clickLink = permaLink;

                // A final copy is captured so the listener uses the link as resolved for this
                // page.
                final String capturedLink = clickLink;

                mImageView.setOnClickListener(new View.OnClickListener() {
                    public void onClick(View v) {
                        /* this is a check for /weekly-ads or view-ads in the link because we are opening
                        weekly ads page when the link contains weekly-ads or view-ads

                        and when the link contains /stores/search-stores then we are opening
                        store location search page
                         */

                        CaseInsensitiveParamWrapper uri = new CaseInsensitiveParamWrapper(Uri.parse(capturedLink));

                        // The order of these tests sets precedence: a weekly-ads link goes to the
                        // weekly ad flow even if it carries coupon query parameters, and query
                        // parameters are checked before the coupon path patterns. Parameter names
                        // are matched ignoring case through the wrapper.
                        if (capturedLink.contains("/weekly-ads") || capturedLink.contains("view-ads")) {
                            launchWeeklyAdFlow(capturedLink);
                        } else if (capturedLink.contains("/stores/search-stores")) {
                            Fragment fragment = new StoreLocatorDetailsSearchFragment();
                            launchNavigationItemFragment(fragment, capturedLink);
                        } else if (uri.getQueryParameter("selectedcategory") != null
                                || uri.getQueryParameter("searchtext") != null
                                || uri.getQueryParameter("selectedsort") != null) {
                            // Both naming schemes, selectedcategory/searchtext/selectedsort here
                            // and category/searchterm/sort below, fill the same three keys; an
                            // absent parameter is stored as a null value.
                            HashMap<String, String> couponsDisplayDetails = new HashMap<>();
                            couponsDisplayDetails.put("couponCategory", uri.getQueryParameter("selectedcategory"));
                            couponsDisplayDetails.put("couponSearchText", uri.getQueryParameter("searchtext"));
                            couponsDisplayDetails.put("couponSort", uri.getQueryParameter("selectedsort"));
                            launchCouponsDeepLink(null, couponsDisplayDetails);
                        } else if (uri.getQueryParameter("category") != null
                                || uri.getQueryParameter("searchterm") != null
                                || uri.getQueryParameter("sort") != null) {
                            HashMap<String, String> couponsDisplayDetails = new HashMap<>();
                            couponsDisplayDetails.put("couponCategory", uri.getQueryParameter("category"));
                            couponsDisplayDetails.put("couponSearchText", uri.getQueryParameter("searchterm"));
                            couponsDisplayDetails.put("couponSort", uri.getQueryParameter("sort"));
                            launchCouponsDeepLink(null, couponsDisplayDetails);
                        } else if (uri.getQueryParameter("couponid") != null) {
                            String couponid = uri.getQueryParameter("couponid");
                            launchCouponsDeepLink(couponid);
                        } else if (capturedLink.contains("/savings/coupons/coupon")) {
                            String couponid = null;
                            // The pattern captures the 1 to 20 digits that follow
                            // "/savings/coupons/coupon" plus one more character, so
                            // ".../coupon.12345.html" yields 12345; without a match the launch
                            // goes ahead with a null id.
                            Pattern pattern = Pattern.compile("^.*/savings/coupons/coupon.([0-9]{1,20}).*$");
                            Matcher matcher = pattern.matcher(capturedLink);
                            try {
                                boolean b = matcher.find();
                                if (b) {
                                    couponid = matcher.group(1);
                                }
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                            launchCouponsDeepLink(couponid, null);
                        } else if (capturedLink.contains("/coupons")) {
                            // Any other link containing /coupons opens the coupon destination with
                            // no id and no filters.
                            launchCouponsDeepLink(null);
                        } else {
                            try {
                                // Remaining links open in a web view fragment, and
                                // FlurryTrackerHelper.onHomeCarouselTap is told whether launching
                                // it succeeded.
                                Fragment fragment = new CarouselWebView();
                                launchNavigationItemFragment(fragment, capturedLink);
                                FlurryTrackerHelper.onHomeCarouselTap("Success");
                            } catch (Exception e) {
                                e.printStackTrace();
                                FlurryTrackerHelper.onHomeCarouselTap("Failure");
                            }
                        }
                    }
                });

            }
        }catch(Exception e){
            e.printStackTrace();
        }
        container.addView(convertView);


        return convertView;
    }

    private void launchWeeklyAdFlow(String clickLink) {
        // With a store id of -1, the store picker opens instead, with CurrentFragment set to "1"
        // and the link still attached.
        if (LocalDb.getStoreId() != -1) {
            Fragment fragment;
            try {
                fragment = new WeeklyAdFragment();
                launchNavigationItemFragment(fragment, clickLink);
            } catch (Exception e) {
                e.printStackTrace();
                Toast.makeText(activity, "WeeklyAd currently unavailable\n try again later", Toast.LENGTH_SHORT).show();
            }
        } else {
            Fragment fragment = new SelectStoreFragment();
            Bundle settings = new Bundle();
            settings.putString("CurrentFragment", "1");
            fragment.setArguments(settings);

            launchNavigationItemFragment(fragment, clickLink);
        }
    }

    private void launchCouponsDeepLink(String couponId) {
        launchCouponsDeepLink(couponId, null);
    }

    /**
     * With a store id of -1, the store picker receives the coupon arguments and no tag; otherwise
     * the coupons fragment is added under the tag "CouponsFragment".
     */
    private void launchCouponsDeepLink(String couponId, HashMap<String, String> couponDisplayDetails) {
        Fragment fragment;
        String fragmentTag = null;
        if (LocalDb.getStoreId() != -1) {
            fragment = new CouponsFragment();
            fragmentTag = "CouponsFragment";
        } else {
            fragment = new SelectStoreFragment();
        }
        Bundle couponBundle = new Bundle();
        couponBundle.putString("couponId", couponId);
        couponBundle.putBoolean("navFromCarousel", true);
        couponBundle.putSerializable("couponDisplayDetails", couponDisplayDetails);
        fragment.setArguments(couponBundle);
        // No link is passed, so the navFromCarousel flag comes only from the bundle built here.
        launchNavigationItemFragment(fragment, null, fragmentTag);
    }

    private void launchNavigationItemFragment(Fragment fragment, String clickLink) {
        launchNavigationItemFragment(fragment, clickLink, null);
    }

    private void launchNavigationItemFragment(Fragment fragment, String clickLink, String fragmentTag) {
        if (clickLink != null) {
            // Existing arguments are reused, so entries already set, such as CurrentFragment on
            // the store picker path, are kept alongside navFromCarousel and link.
            Bundle link = fragment.getArguments() != null ? fragment.getArguments() : new Bundle();
            link.putBoolean("navFromCarousel", true);
            link.putString("link", clickLink);
            fragment.setArguments(link);
        }
        FragmentTransaction fragmentTransaction = activity.getSupportFragmentManager().beginTransaction();

        // The same flip pair serves both enter/exit and pop enter/pop exit, so going back plays
        // the same animation.
        fragmentTransaction.setCustomAnimations(R.anim.flip_from_middle,
                R.anim.flip_to_middle,
                R.anim.flip_from_middle,
                R.anim.flip_to_middle);

        // add rather than replace keeps the current content underneath; the back stack entry lets
        // Back remove the added fragment.
        fragmentTransaction.add(R.id.nav_item_fragment_container, fragment, fragmentTag);
        fragmentTransaction.addToBackStack(null);
        fragmentTransaction.commit();
    }

    /**
     * Looks up query parameters ignoring the case of the name, so "?SelectedCategory=meat" answers
     * the key "selectedcategory"; it returns the value for the first matching name, or null when
     * no name matches.
     */
    private static class CaseInsensitiveParamWrapper {
        private final Uri uri;

        CaseInsensitiveParamWrapper(Uri uri) {
            this.uri = uri;
        }

        String getQueryParameter(final String key) {
            for (final String paramName : uri.getQueryParameterNames()) {
                if (paramName.equalsIgnoreCase(key)) {
                    // Asks again with the name as spelled in the link, because Uri's own lookup is
                    // case-sensitive.
                    return uri.getQueryParameter(paramName);
                }
            }

            return null;
        }
    }
}
