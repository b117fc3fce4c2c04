/*
 * Turns the flyer JSON array from the weekly ad request into a flat Bundle. Each flyer's values
 * sit under keys built from its position, such as "flyerId0" and "0Name", alongside "amountOfAds"
 * and "WeeklyAdThumbnail". parseWeeklyAdJsonArray first orders the flyers, holding back those
 * whose title matches the thumbnail title saved in LocalDb. It then drops flyers whose valid_from
 * is a day or more ahead and writes the rest. Both fields are reset at the start of each call and
 * used by the helpers, so calls on one instance must not overlap.
 */
package com.ixvito.mobile.android.weeklyad;

import android.os.Bundle;

import com.ixvito.mobile.android.db.LocalDb;
import com.ixvito.mobile.android.utils.Utils;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Locale;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class WeeklyAdHelper {
    /**
     * Ordered flyers for the current parse; after the filter loop it holds only flyers not removed
     * for a future start, and its size becomes "amountOfAds".
     */
    private List<JSONObject> flyers;
    private Bundle weeklyAdBundle;

    /**
     * Description: This function will get current time .
     *
     */
    private Date getCurrentTime(){
        // Formatting now to the minute and parsing it back drops seconds and milliseconds. A parse
        // failure returns null, which isWithinRange treats as out of range.
        String currentDateandTime = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm").format(new Date());
        Date currentDate = null;
        try {
            currentDate = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm",Locale.ENGLISH).parse(currentDateandTime);
        } catch (ParseException e) {
            e.printStackTrace();
        }
        return currentDate;
    }

    /**
     * Description: Adds the amount of weekly ads into the weekly ad bundle
     * to keep track of weekly ad array size.
     *
     */
    private void addWeeklyAdSizeDefToBundle(){
        // Runs after the filter loop, so removed flyers are not counted; WeeklyAdViewPager reads
        // this key as its page count and as the bound of its flyer id lookup.
        int weeklyAdSize = flyers.size();
        weeklyAdBundle.putInt("amountOfAds", weeklyAdSize);
    }

    /**
     * Description: This function will parse a date retrieved from the API into a Date.
     *
     * @param dateIn
     */
    private Date formatUTCDate(String dateIn){
        Date date = null;
        try {
            // Only the first 19 characters, date and time to the second, are parsed, in the
            // device's default time zone; any fraction or offset after them is ignored. Null,
            // short or unparseable input yields null.
            SimpleDateFormat input = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss");
            String inPutString = dateIn.substring(0, 19);
            date = input.parse(inPutString);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return date;
    }

    /**
     * Description: This function will calculate the number of days between today and the
     * valid from date of the current weekly ad.
     *
     * @param from
     * @param to
     */
    private long calculateDaysBetween(Date from, Date to){
        // Whole days, truncated toward zero by long division: 36 hours ahead is 129,600,000 /
        // 86,400,000 = 1, 23 hours ahead is 0 and 36 hours behind is -1.
        return (to.getTime() - from.getTime())/(1000 * 60 * 60 * 24);
    }

    /**
     * Description: This function will determine if the current weekly ad
     * is currently valid.
     *
     * @param current
     * @param from
     * @param to
     */
    private boolean isWithinRange(Date current, Date from, Date to){
        // Both ends are inclusive. A null date gives false.
        if (current == null || from == null || to == null) {
            return false;
        }
        return !(current.getTime() < from.getTime()
                || current.getTime() > to.getTime());
    }

    /**
     *
     * Description: This function will parse through each weekly ad JSON object and
     * verify its validity then save it to the weekly ad bundle.
     *
     * @param json
     */
    protected Bundle parseWeeklyAdJsonArray(JSONArray json){

        weeklyAdBundle =  new Bundle();

        String weekAdThumbnail = null;

        boolean isCurrentDateInRange = false;

        if (json != null){

            // The saved title is used only when it is non-null, non-empty and not the literal text
            // "null"; otherwise no flyer is held back.
            if(LocalDb.getWeeklyAdThumbnail() != null && !LocalDb.getWeeklyAdThumbnail().equals("") && !LocalDb.getWeeklyAdThumbnail().equals("null")){
                weekAdThumbnail = LocalDb.getWeeklyAdThumbnail();
            }

            flyers = new ArrayList<JSONObject>();

            // Flyers whose title equals the saved title, ignoring case, wait here and are placed
            // after the first pass, so a currently valid one ends up ahead of the Weekly Savings
            // flyer.
            List<JSONObject> thumbFlyer = new ArrayList<JSONObject>();

                // A currently valid 'Weekly Savings' weekly ad goes to the front; flyers matching the saved thumbnail are kept aside
			for (int i = 0; i < json.length(); i++) {
				String weekly_ad_title;

				try {
					// A JSONException anywhere in this block, such as a missing key, drops the
					// whole flyer through the empty catch below.
					if (json.getJSONObject(i)
							.getString("external_display_name").equals("")
							|| json.getJSONObject(i)
							.isNull("external_display_name")) {
						weekly_ad_title = json.getJSONObject(i).getString(
								"name");
					} else {
						weekly_ad_title = json.getJSONObject(i).getString(
								"external_display_name");
					}

					isCurrentDateInRange = isWithinRange(
							getCurrentTime(),
							formatUTCDate(json.getJSONObject(i).getString(
									"valid_from")),
							formatUTCDate(json.getJSONObject(i).getString(
									"valid_to")));

					if (weekAdThumbnail != null
							&& !weekAdThumbnail.equals("")) {

						if (!weekAdThumbnail
								.equalsIgnoreCase(weekly_ad_title)) {
							if (json.getJSONObject(i)
									.getString("flyer_type")
									.equalsIgnoreCase("weeklyad")
									&& weekly_ad_title
											.equalsIgnoreCase("Weekly Savings")
									&& isCurrentDateInRange == true) {
								// Several qualifying flyers each go to index 0, so the last one in
								// the array ends up first.
								flyers.add(0, json.getJSONObject(i));
							} else {
								flyers.add(json.getJSONObject(i));
							}
						} else {
							thumbFlyer.add(json.getJSONObject(i));
						}

					} else {
						if (json.getJSONObject(i).getString("flyer_type")
								.equalsIgnoreCase("weeklyad")
								&& weekly_ad_title
										.equalsIgnoreCase("Weekly Savings")
								&& isCurrentDateInRange == true) {
							flyers.add(0, json.getJSONObject(i));
						} else {
							flyers.add(json.getJSONObject(i));
						}
					}
				} catch (JSONException e) {
				}
			}

            // The try wraps the whole loop, so a JSONException on one held-back flyer also skips
            // every one after it.
            try {
                for(int i = 0; i < thumbFlyer.size(); i++){
                    isCurrentDateInRange = isWithinRange(
                            getCurrentTime(),
                            formatUTCDate(thumbFlyer.get(i).getString(
                                    "valid_from")),
                            formatUTCDate(thumbFlyer.get(i).getString(
                                    "valid_to")));
                    if(isCurrentDateInRange){
                        flyers.add(0, thumbFlyer.get(i));
                    }else{
                        flyers.add(flyers.size(), thumbFlyer.get(i));
                    }
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }

            if (!Utils.isNullOrEmpty(flyers)) {
                try {
                    long daysDiff = 0;

                    String weekly_ad_thumb_title;

                    String thumb = "";
                    for (int i = 0; i < flyers.size(); i++) {
                        try {

                            String validFrom = flyers.get(i).getString("valid_from");
                            Date current = getCurrentTime();
                            Date from = formatUTCDate(validFrom);

                            // Days from now until valid_from; an unparseable start counts as 0, so
                            // that flyer is kept.
                            daysDiff = from == null ? 0 : calculateDaysBetween(current, from);

                            // Truncation keeps flyers that start less than a day from now: a start
                            // 20 hours ahead gives 0 and is kept, 30 hours ahead gives 1 and is
                            // removed.
                            if (daysDiff <= 0) {

                                // Replacing image urls with extra large before passed to bundle
                                String image_url = flyers.get(i).getString("thumbnail_image_url").replaceFirst("/l_", "/xl_");
                                String first_image_url = flyers.get(i).getString("first_page_thumbnail_url").replaceFirst("/l_","/xl_");

                                // Keys use the index after removals, so kept flyers get gapless
                                // indices 0 to amountOfAds-1, matching pager positions. A
                                // JSONException on a later field keeps the keys already written
                                // and leaves the flyer counted.
                                weeklyAdBundle.putInt("flyerId" + String.valueOf(i), flyers.get(i).getInt("id"));
                                weeklyAdBundle.putString(i + "Name", flyers.get(i).getString("name"));
                                weeklyAdBundle.putString(i + "ValidityFrom", flyers.get(i).getString("valid_from"));
                                weeklyAdBundle.putString(i + "ValidityTo", flyers.get(i).getString("valid_to"));
                                weeklyAdBundle.putString(i + "AvailableFrom", flyers.get(i).getString("available_from"));
                                weeklyAdBundle.putString(i + "AvailableTo", flyers.get(i).getString("available_to"));
                                weeklyAdBundle.putString(i + "Img", image_url);
                                weeklyAdBundle.putString(i + "Display_Name", flyers.get(i).getString("external_display_name"));
                                weeklyAdBundle.putString(i + "FirstThumbnail", first_image_url);

                                if (!flyers.get(i).getString("external_display_name").equals("") && !flyers.get(i)
                                        .isNull("external_display_name")) {
                                    weekly_ad_thumb_title = flyers.get(i).getString("external_display_name");
                                } else {
                                    weekly_ad_thumb_title = flyers.get(i).getString("name");
                                }

                                // The thumbnail defaults to the first listed flyer's image until a
                                // flyer matching the saved title is seen, which replaces it. The
                                // key is rewritten on every kept flyer.
                                if (weekAdThumbnail != null) {
                                    if (weekAdThumbnail.equalsIgnoreCase(weekly_ad_thumb_title)) {
                                        thumb = image_url;
                                    } else if (thumb.equalsIgnoreCase("")) {
                                        thumb = flyers.get(0).getString("thumbnail_image_url").replaceFirst("/l_", "/xl_");
                                    }
                                } else {
                                    if (thumb.equalsIgnoreCase("")) {
                                        thumb = flyers.get(0).getString("thumbnail_image_url").replaceFirst("/l_", "/xl_");
                                    }
                                }

                                weeklyAdBundle.putString("WeeklyAdThumbnail", thumb);

                            } else {
                                flyers.remove(i);
                                // The next flyer has moved into this index
                                i--;
                            }
                        } catch (JSONException es) {
                            es.printStackTrace();
                        }

                    }
                } catch (Exception es) {
                    es.printStackTrace();
                }
                // When every flyer was removed, the bundle still holds amountOfAds 0 and no
                // thumbnail.
                addWeeklyAdSizeDefToBundle();
            }else{
                weeklyAdBundle.clear();
            }

        }
        return weeklyAdBundle;
    }
}
