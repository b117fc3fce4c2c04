/*
 * Background task that downloads the carousel JSON and turns it into slide data for the landing
 * page fragment. doInBackground fetches the string through CarouselJSONGetter and turns any error
 * into a null result. onPostExecute then treats each object-valued top-level entry as a slideshow
 * and collects its entries into a static list. The fragment receives that list, or null when the
 * download failed, parsing failed or no slide was found.
 */
package com.ixvito.mobile.android.landingPageNetworkTasks;

import com.ixvito.mobile.android.caching.AsyncTask;
import com.ixvito.mobile.android.landingPageFragments.LandingPageFragment;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Iterator;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Represents an async task used to download the home page carousel JSON from the
 * server and parse it into image data.
 *
 */
public class CarouselJSONParser extends AsyncTask<String, Integer, String> {

    /**
     * Static, so all instances share it; each non-null download result replaces it, and the
     * fragment is handed this same list object.
     */
    private static ArrayList<CarouselImageData> carouselImages;

    private LandingPageFragment fragment;

    /**
     * Construct an instance of this class using the supplied fragment
     *
     * @param landingPageFragment the fragment to call back on once parsing completes
     */
    public CarouselJSONParser(LandingPageFragment landingPageFragment) {
        this.fragment = landingPageFragment;
    }

    @Override
    protected String doInBackground(String... strings) {
        String result = null;
        try {
            result = CarouselJSONGetter.downloadFromServer(fragment.getActivity());
        } catch (Exception e){
            e.printStackTrace();
        }
        return result;
    }

    @Override
    protected void onPostExecute(final String result) {

        if(result != null) {
            carouselImages = new ArrayList<CarouselImageData>();
            try {
                JSONObject response = new JSONObject(result);

                Iterator<String> keys = response.keys();
                String currentDynamicKey;
                while (keys.hasNext() ) {
                    currentDynamicKey = (String)keys.next();

                    // Only object-valued top-level keys count as slideshows; strings, numbers and
                    // arrays at that level are skipped.
                    if ( response.get(currentDynamicKey) instanceof JSONObject ) {
                        JSONObject slideshow = response.getJSONObject(currentDynamicKey);
                        iterateImagesObjects(slideshow);
                    }
                }
            }catch (JSONException e){
                e.printStackTrace();
                // On a parse error, slides gathered before it are discarded, so the fragment gets
                // null rather than a partial carousel.
                carouselImages.clear();
            }

            if (fragment != null) {
                if(carouselImages.size() > 0) {
                    fragment.setCarouselData(carouselImages);
                } else {
                    fragment.setCarouselData(null);
                }
            }
        } else {
            if (fragment != null) {
                fragment.setCarouselData(null);
            }
        }
    }

    private void iterateImagesObjects(JSONObject slideshow) throws JSONException {
        String currentDynamicKey;
        Iterator keys;
        keys = slideshow.keys();
        ArrayList<String> sortedKeys = new ArrayList<>();
        while (keys.hasNext() ) {
            sortedKeys.add(keys.next().toString());
        }
        // Sorting fixes the slide order, because JSONObject does not define an order for its keys;
        // the sort is lexical, so "item10" comes before "item2".
        Collections.sort(sortedKeys);
        keys = sortedKeys.iterator();
        while (keys.hasNext() ) {
            currentDynamicKey = keys.next().toString();
            if ( slideshow.get(currentDynamicKey) instanceof JSONObject ) {
                JSONObject currentDynamicValue = slideshow.getJSONObject(currentDynamicKey);
                CarouselImageData item = new CarouselImageData();
                // Entries without fileReference are dropped; an entry that has fileReference but
                // no path throws JSONException, which clears the whole list.
                if (currentDynamicValue.has("fileReference")) {
                    item.setImg(currentDynamicValue.getString("fileReference"));
                    item.setPermalink(currentDynamicValue.getString("path"));
                    carouselImages.add(item);
                }
            }
        }
    }
}
