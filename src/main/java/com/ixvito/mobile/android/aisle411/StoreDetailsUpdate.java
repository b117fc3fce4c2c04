/*
 * Finds a grocery store near a location, keeping a local copy of stores in the STORES_DETAILS
 * table of a StoreDB and filling it from a remote store search. checkStoreRadius drives the flow:
 * it reads cached rows through getStoresFromDB, turns them into StoreList objects, and reports the
 * first one inside the radius. If none is found, it calls getStoresFromLocation, whose
 * getStoresTask fetches and parses JSON off the main thread. The result is then merged into the
 * cache with updateStoreList and the pick is made again. Rows move between the database Message
 * form and the StoreList form, with array columns stored as bracketed text. The fields store,
 * resultStoreList and storeDb1 carry state from checkStoreRadius into its asynchronous callback.
 */
package com.ixvito.mobile.android.aisle411;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.database.Cursor;
import android.graphics.drawable.ColorDrawable;
import android.location.Location;
import android.location.LocationManager;
import android.os.AsyncTask;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.TextView;

import com.google.gson.Gson;
import com.ixvito.mobile.android.R;
import com.ixvito.mobile.android.IxvitoConstants;
import com.ixvito.mobile.android.db.LocalDb;
import com.ixvito.mobile.android.db.rdb.ActiveShoppingListDatabase;
import com.ixvito.mobile.android.db.rdb.StoreDB;
import com.ixvito.mobile.android.handlers.engine.ConnectionHelper;
import com.ixvito.mobile.android.handlers.engine.Message;
import com.ixvito.mobile.android.model.StoreList;
import com.ixvito.mobile.android.model.Stores;
import com.ixvito.mobile.android.utils.Utils;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Vector;

import okhttp3.Response;

import org.json.JSONArray;
import org.json.JSONObject;

public class StoreDetailsUpdate extends Activity {

    public static final String TAG = "StoreDetailsUpdate:";

    private boolean isChecked = false;
    Stores storesList = null;
    /**
     * Starts as an empty StoreList. checkStoreRadius treats a null name as meaning no store has
     * been picked. Nothing here resets it, so it keeps its value across calls.
     */
    StoreList store= new StoreList();
    String retail_store_id;
    boolean isItInRadius = false;
    /**
     * Holds the database for the callback inside checkStoreRadius, because that method reassigns
     * its storeDb parameter, which an anonymous class therefore cannot capture.
     */
    StoreDB storeDb1;
    /**
     * Cached stores read by checkStoreRadius. The network callback merges fetched stores into this
     * same list object.
     */
    List<StoreList> resultStoreList;
    Location currentLocation;
    /**
     * First the fetched store list, then the merged list returned by updateStoreList.
     */
    List<StoreList> updateStoreList;

    private LocationManager locMgr;
    /**
     * Full request URL, built by getStoresFromLocation and handed to getStoresTask.
     */
    String storeLocatorUrl;


    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }



    /**
     * Builds {"shopping_list_data":{"name":"Grocery List","items":[...]}} with one {"name":
     * itemText} object per message, in vector order. For example, messages holding milk and eggs
     * give an items array of two objects. Any exception is printed and null is returned.
     */
    public String createJsonArrayFromList(Vector<Message> list){
        String jsonString = null;
        try {

            JSONObject shoppingList = new JSONObject();
            JSONObject itemsObject = new JSONObject();
            JSONArray itemsArray = new JSONArray();
            JSONObject nameObject;

            for(int i =0;i<list.size();i++){
                nameObject = new JSONObject();
                nameObject.put("name", list.get(i).getString(ActiveShoppingListDatabase.FIELD.itemText.name()));
                itemsArray.put(nameObject);
            }
            itemsObject.put("name", "Grocery List");
            itemsObject.put("items",itemsArray);
            shoppingList.put("shopping_list_data", itemsObject);

            jsonString = shoppingList.toString();

        }
        catch(Exception e){
            e.printStackTrace();
        }
        return jsonString;
    }

    /**
     * Shows a title-less dialog with a transparent background around the given layout, which must
     * contain close_btn or setting its listener throws. The view is inflated with this activity's
     * inflater, while the dialog itself uses mContext. Because the dialog is not cancelable, only
     * the close button dismisses it.
     */
    public void showCardHelp(int noticeLayout, Context mContext) {
        final Dialog dialog = new Dialog(mContext);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.getWindow().setBackgroundDrawable(new ColorDrawable(
                android.graphics.Color.TRANSPARENT));
        View view = getLayoutInflater().inflate(noticeLayout, null);
        TextView view1 = (TextView) view.findViewById(R.id.imgCardLessHelpOverlay);
        Button btnCancel = (Button) view.findViewById(R.id.close_btn);
        dialog.setContentView(view);
        btnCancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View arg0) {
                dialog.dismiss();
            }
        });
        dialog.setCancelable(false);
        dialog.show();
    }

    /**
     * Same dialog as the two-argument overload, with this activity as the dialog's context.
     */
    public void showCardHelp(int noticeLayout) {
        final Dialog dialog = new Dialog(this);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.getWindow().setBackgroundDrawable(new ColorDrawable(
                android.graphics.Color.TRANSPARENT));
        View view = getLayoutInflater().inflate(noticeLayout, null);
        TextView view1 = (TextView) view.findViewById(R.id.imgCardLessHelpOverlay);
        Button btnCancel = (Button) view.findViewById(R.id.close_btn);
        dialog.setContentView(view);
        btnCancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View arg0) {
                dialog.dismiss();
            }
        });
        dialog.setCancelable(false);
        dialog.show();
    }

    /**
     * Reads fifteen named columns from STORES_DETAILS, with no filter and no sort order, and turns
     * the cursor into Messages through Utils.getValue. If more than 100 rows come back, every
     * record is deleted and an empty vector is returned, which pushes callers onto the network
     * path.
     */
    public Vector<Message> getStoresFromDB(StoreDB storedb){

        Vector<Message> listAllStore= new Vector<Message>();
        String Query = "Select "+StoreDB.FIELD.storeName.name()+ ","+StoreDB.FIELD.address.name()+ ","
                +StoreDB.FIELD.city.name()+" , "+StoreDB.FIELD.store_id.name()+
                " , "+StoreDB.FIELD.latitude.name()+" , "+StoreDB.FIELD.longitude.name()+
                " , "+StoreDB.FIELD.pharmacyPhone.name()+" , "+StoreDB.FIELD.phone.name()+
                " , "+StoreDB.FIELD.state.name()+ ","+StoreDB.FIELD.zipCode.name()+
                " , "+StoreDB.FIELD.pharmacyHours.name()+" , "+StoreDB.FIELD.features.name()+
                ","+StoreDB.FIELD.storeGroups.name()+","+StoreDB.FIELD.distance.name()+
                ","+StoreDB.FIELD.storeHours.name()+" from STORES_DETAILS";

        Cursor cursorViewStores = storedb.execSQL(Query);

        // A null or empty cursor leaves the initial empty vector as the result.
        if(cursorViewStores !=null && cursorViewStores.getCount() >0){
            listAllStore.clear();
            listAllStore = Utils.getValue(cursorViewStores);
            if(listAllStore.size()>100) {
                storedb.deleteAllRecords();
                listAllStore.clear();
            }
        }
        // The cursor is closed whether or not any rows were read.
        if(cursorViewStores !=null){
            cursorViewStores.close();
        }
        return listAllStore;
    }

    /**
     * Returns the stored stores whose name, address, city, phone, state or zip code contains the given text.
     */

    public List<StoreList> getStoresBasedOnAddress(StoreDB storedb,String address){

        Vector<Message> listAllStore= new Vector<Message>();
        // The search text is bound six times, wrapped in %, once per column. The search "55"
        // therefore matches a store whose phone, zip code or any other listed column contains 55.
        // Results are distinct, sorted by name case-insensitively, and subject to the same
        // more-than-100-row purge.
        Cursor cursorViewStores = storedb.execSQL(true, "STORES_DETAILS",
                null,"storeName "+"LIKE ? OR address "+"LIKE ? OR city "+"LIKE ? OR phone "+"LIKE ? OR state "+"LIKE ? OR zipCode "+"LIKE ?",
                new String[]{"%"+address+"%","%"+address+"%","%"+address+"%","%"+address+"%","%"+address+"%","%"+address+"%"},
                null, null, StoreDB.FIELD.storeName.name()+" COLLATE NOCASE ASC", null);

        if(cursorViewStores !=null && cursorViewStores.getCount() >0){
            listAllStore.clear();
            listAllStore = Utils.getValue(cursorViewStores);

            if(listAllStore.size()>100) {
                storedb.deleteAllRecords();
                listAllStore.clear();
            }
        }
        if(cursorViewStores !=null){
            cursorViewStores.close();
        }
        return convertMsgToStoreList(listAllStore);
    }

    public List<StoreList> getAllStoresFromDB(StoreDB storedb){

        Vector<Message> listAllStore= new Vector<Message>();
        // Returns every distinct row, ordered by the distance column ascending. The
        // more-than-100-row purge also applies here.
        Cursor cursorViewStores = storedb.execSQL(true, "STORES_DETAILS",
                null,null,null,null, null, "distance COLLATE NOCASE ASC", null);

        if(cursorViewStores !=null && cursorViewStores.getCount() >0){
            listAllStore.clear();
            listAllStore = Utils.getValue(cursorViewStores);
             if(listAllStore.size()>100) {
                storedb.deleteAllRecords();
                listAllStore.clear();
            }
        }
        if(cursorViewStores !=null){
            cursorViewStores.close();
        }
        return convertMsgToStoreList(listAllStore);
    }

    /**
     * Arrays.toString turns {"a","b"} into "[a, b]". A null array becomes the four-letter text
     * "null", not a database null.
     */
    public String arrayToString(String[] storeDetailArray){
        String convertedValue = "null";
        if(storeDetailArray != null){
            convertedValue = Arrays.toString(storeDetailArray);
        }
        return convertedValue;
    }

    /**
     * Removes every bracket and splits on commas. For example, "[Mon 8-9, Tue 8-9]" gives "Mon
     * 8-9" and " Tue 8-9", with the leading space kept. The text "null" comes back as the
     * one-element array {"null"}. An element that itself contained a comma comes back as two
     * elements.
     */
    public String[] stringToArray(String value){
        String[] array = null;
        if(value !=null){
            array = value.replace("[","").replace("]","").split(",");
        }

        return array;
    }

    /**
     * Reads distance as a double. Array columns, storeGroups included, are decoded with
     * stringToArray.
     */
    public List<StoreList> convertMsgToStoreList(Vector<Message> msgList){
        List<StoreList> list = new ArrayList<StoreList>();
        // Each Message becomes a new StoreList, in the same order. An empty vector gives an empty
        // list.
        for(Message msg : msgList){
            StoreList store = new StoreList();
            store.setAddress(msg.getString(StoreDB.FIELD.address.name()));
            store.setCity(msg.getString(StoreDB.FIELD.city.name()));
            store.setId(msg.getString(StoreDB.FIELD.store_id.name()));
            store.setLatitude(msg.getString(StoreDB.FIELD.latitude.name()));
            store.setLongitude(msg.getString(StoreDB.FIELD.longitude.name()));
            store.setName(msg.getString(StoreDB.FIELD.storeName.name()));
            store.setPharmacyPhone(msg.getString(StoreDB.FIELD.pharmacyPhone.name()));
            store.setState(msg.getString(StoreDB.FIELD.state.name()));
            store.setZipCode(msg.getString(StoreDB.FIELD.zipCode.name()));
            store.setPharmacyHours(stringToArray(msg.getString(StoreDB.FIELD.pharmacyHours.name())));
            store.setFeatures(stringToArray(msg.getString(StoreDB.FIELD.features.name())));
            store.setPhone(msg.getString(StoreDB.FIELD.phone.name()));
            store.setHours(stringToArray(msg.getString(StoreDB.FIELD.storeHours.name())));
            store.setStoreGroupsArray(stringToArray(msg.getString(StoreDB.FIELD.storeGroups.name())));
            store.setDistance(msg.getDouble(StoreDB.FIELD.distance.name()));
            list.add(store);
        }
        return list;
    }

    /**
     * Merges fetched stores into the cached list by id, ignoring case. Each incoming store
     * replaces every cached entry with the same id, or is appended if there is none. For example,
     * cached [A, B] plus incoming [b', C] gives [A, b', C]. dbStoreList is changed in place,
     * written back in full through addToRBD, and returned. Cached entries need a non-null id.
     */
    public List<StoreList> updateStoreList(List<StoreList> list,List<StoreList> dbStoreList,StoreDB storedb){
        boolean isOjectAvailable;
        for(int i = 0;i<list.size();i++){
            isOjectAvailable = false;
            for(int j=0;j<dbStoreList.size();j++){
                if(dbStoreList.get(j).getId().equalsIgnoreCase(list.get(i).getId())){
                    dbStoreList.set(j,list.get(i));
                    isOjectAvailable = true;
                }
            }
            if(!isOjectAvailable){
                dbStoreList.add(list.get(i));
            }
        }
        Vector<Message> msg = addStoresToMessage(dbStoreList);
        storedb.addToRBD(msg);
        return dbStoreList;
    }

    /**
     * Message version of the merge above, keyed on the store_id value. It likewise changes
     * dbStoreList in place and writes all of it to the database.
     */
    public Vector<Message> updateStoreList(Vector<Message> list,Vector<Message> dbStoreList,StoreDB storedb){
        boolean isOjectAvailable;
        for(int i = 0;i<list.size();i++){
            isOjectAvailable = false;
            for(int j=0;j<dbStoreList.size();j++){
                if(dbStoreList.get(j).getString(StoreDB.FIELD.store_id.name()).equalsIgnoreCase(list.get(i).getString(StoreDB.FIELD.store_id.name()))){
                    dbStoreList.set(j,list.get(i));
                    isOjectAvailable = true;
                }
            }
            if(!isOjectAvailable){
                dbStoreList.add(list.get(i));
            }
        }
        storedb.addToRBD(dbStoreList);
        return dbStoreList;
    }

    /**
     * Maps each StoreList to a Message keyed by StoreDB field names, encoding the array fields
     * with arrayToString. If an exception occurs, the messages built so far are returned.
     */
    public Vector<Message> addStoresToMessage(List<StoreList> allStoreList) {
        Vector<Message> msg = new Vector<Message>();

        try {
            for (int i = 0; i < allStoreList.size(); i++) {

                Message store = new Message();

                store.setValue(StoreDB.FIELD.address.name(), allStoreList.get(i).getAddress());
                store.setValue(StoreDB.FIELD.city.name(), allStoreList.get(i).getCity());
                store.setValue(StoreDB.FIELD.store_id.name(), allStoreList.get(i).getId());
                store.setValue(StoreDB.FIELD.latitude.name(), allStoreList.get(i).getLatitude());
                store.setValue(StoreDB.FIELD.longitude.name(), allStoreList.get(i).getLongitude());
                store.setValue(StoreDB.FIELD.storeName.name(), allStoreList.get(i).getName());
                store.setValue(StoreDB.FIELD.pharmacyPhone.name(), allStoreList.get(i).getPharmacyPhone());
                store.setValue(StoreDB.FIELD.phone.name(), allStoreList.get(i).getPhone());
                store.setValue(StoreDB.FIELD.state.name(), allStoreList.get(i).getState());
                store.setValue(StoreDB.FIELD.zipCode.name(), allStoreList.get(i).getZipCode());
                store.setValue(StoreDB.FIELD.pharmacyHours.name(), arrayToString(allStoreList.get(i).getPharmacyHours()));
                store.setValue(StoreDB.FIELD.features.name(), arrayToString(allStoreList.get(i).getFeatures()));
                store.setValue(StoreDB.FIELD.storeHours.name(), arrayToString(allStoreList.get(i).getHours()));
                store.setValue(StoreDB.FIELD.storeGroups.name(), arrayToString(allStoreList.get(i).getStoreGroupsArray()));
                store.setValue(StoreDB.FIELD.distance.name(), allStoreList.get(i).getDistance());
                msg.add(store);
            }
        }catch(Exception e){
            e.printStackTrace();
        }
        return msg;
    }



    /**
     * Unlike convertMsgToStoreList, this leaves phone and distance unset.
     */
    public List<StoreList> addStoresFromMessage(Vector<Message> allStoreList) {
        List<StoreList> msg = new ArrayList<>();

        try {
            // An exception ends the loop, and the stores converted so far are returned.
            for (int i = 0; i < allStoreList.size(); i++) {
                StoreList store = new StoreList();
                Message message = allStoreList.get(i);
                store.setAddress(message.getString(StoreDB.FIELD.address.name()));

                store.setCity(message.getString(StoreDB.FIELD.city.name()));
                store.setId(message.getString(StoreDB.FIELD.store_id.name()));
                store.setLatitude(message.getString(StoreDB.FIELD.latitude.name()));
                store.setLongitude(message.getString(StoreDB.FIELD.longitude.name()));
                store.setName(message.getString(StoreDB.FIELD.storeName.name()));
                store.setPharmacyPhone(message.getString(StoreDB.FIELD.pharmacyPhone.name()));
                store.setState(message.getString(StoreDB.FIELD.state.name()));
                store.setZipCode(message.getString(StoreDB.FIELD.zipCode.name()));
                store.setPharmacyHours(stringToArray(message.getString(StoreDB.FIELD.pharmacyHours.name())));
                store.setFeatures(stringToArray(message.getString(StoreDB.FIELD.features.name())));
                store.setHours(stringToArray(message.getString(StoreDB.FIELD.storeHours.name())));
                store.setStoreGroupsArray(stringToArray(message.getString(StoreDB.FIELD.storeGroups.name())));

                msg.add(store);

            }
        }catch(Exception e){
            e.printStackTrace();
        }
        return msg;
    }

    /**
     * Picks a search path by the first banner-id substring that matches, in the order written, so
     * a banner id containing two of the substrings takes the earlier branch. It returns null when
     * the banner id is null or nothing matches. In the template, %1$s is latitude, %2$s is
     * longitude and %3$s is the page number, and each page holds 10 stores.
     */
    private String getStoreLocatorUrl(){
        String storeLocatorUrl = null;
        if(LocalDb.getBannerId() != null){
            if(LocalDb.getBannerId().contains("cub")){
                storeLocatorUrl ="/rest/store/search/cub?latitude=%1$s&longitude=%2$s&displayCount=10&page=%3$s";
            }
            else if (LocalDb.getBannerId().contains("farmfresh")){
                storeLocatorUrl="/rest/store/search/farmfresh?latitude=%1$s&longitude=%2$s&displayCount=10&page=%3$s";
            }
            else if (LocalDb.getBannerId().contains("hornbacher")){
                storeLocatorUrl="/rest/store/search/hornbachers?latitude=%1$s&longitude=%2$s&displayCount=10&page=%3$s";
            }
            else if (LocalDb.getBannerId().contains("shopnsave")){
                storeLocatorUrl="/rest/store/search/shopnsave?latitude=%1$s&longitude=%2$s&displayCount=10&page=%3$s";
            }
            else if (LocalDb.getBannerId().contains("shoppers")){
                storeLocatorUrl="/rest/store/search/shoppers?latitude=%1$s&longitude=%2$s&displayCount=10&page=%3$s";
            }
            else if (LocalDb.getBannerId().contains("rainbowfoods")){
                storeLocatorUrl="/rest/store/search/rainbowfoods?latitude=%1$s&longitude=%2$s&displayCount=10&page=%3$s";
            }
            else if (LocalDb.getBannerId().contains("countymarketwa")){
                storeLocatorUrl="/rest/store/search/countymarketwa?latitude=%1$s&longitude=%2$s&displayCount=10&page=%3$s";
            }
            else if (LocalDb.getBannerId().contains("mackenthun")){
                storeLocatorUrl="/rest/store/search/mackenthuns?latitude=%1$s&longitude=%2$s&displayCount=10&page=%3$s";
            }
        }

        return storeLocatorUrl;
    }

    /**
     * Builds the search URL for a location and starts getStoresTask. The callback fires only when
     * a parsed Stores arrives, so a failed request or a non-200 response never reaches
     * storeInterfaceResponse.
     */
    public void getStoresFromLocation(Location currLocation,final storesCallBack<Stores> storeInterfaceResponse){

        try {
            if (currLocation == null) {
                // fall back to the geographic center of the contiguous US
                currLocation = new Location("sampleLoc");
                currLocation.setLatitude(39.8282);
                currLocation.setLongitude(-98.5795);
            }

            if (currLocation != null) {
                storeLocatorUrl = getStoreLocatorUrl();
                // With no matching banner the format string is empty, so the request goes to
                // IxvitoConstants.url alone.
                if (storeLocatorUrl == null) {
                    storeLocatorUrl = "";
                }
                // Latitude and longitude are passed as strings and the page as the integer 1, so
                // 39.8282 and -98.5795 fill the template as "39.8282", "-98.5795" and "1".
                // Arguments the template does not use are ignored.
                storeLocatorUrl = IxvitoConstants.url +
                        String.format(storeLocatorUrl, currLocation.getLatitude() + "",
                                currLocation.getLongitude() + "", 1);
                Log.v(TAG, storeLocatorUrl);
            }

            getStoresTask getStores=new getStoresTask(new storesCallBack<Stores>() {
                @Override
                public void storesNotify(Stores Response) {
                    storeInterfaceResponse.storesNotify(Response);
                }
            });

            // AsyncTask.execute must be called from the main thread, and each task instance can
            // run only once.
            getStores.execute(new String[]{storeLocatorUrl});
        }catch(Exception e){
            e.printStackTrace();

        }
    }

    /**
     * Reports one store within the radius. If the cache has a match, the callback runs
     * synchronously during this call; otherwise it runs later from the network task's
     * onPostExecute. If the database is null, a new StoreDB is opened on this activity.
     */
    public void checkStoreRadius(StoreDB storeDb,Location loc,final storesCallBack<StoreList> storeList){

        storeDb1 = storeDb;

        if (storeDb == null) {
            storeDb = new StoreDB(this);
            storeDb1 = storeDb;
        }

        try {

            currentLocation = loc;

            // A cache of more than 100 rows is purged here, which leaves resultStoreList empty and
            // forces the network lookup.
            Vector<Message> storesInDb = getStoresFromDB(storeDb);
            resultStoreList = convertMsgToStoreList(storesInDb);

            if(currentLocation != null) {
                for (int i = 0; i < resultStoreList.size(); i++) {
                    // The store's latitude and longitude strings are parsed as doubles. A null or
                    // non-numeric value throws, and the catch at the end of the method stops the
                    // whole lookup without notifying.
                    isItInRadius = isWithinRadius(currentLocation, resultStoreList.get(i).getLatitude(), resultStoreList.get(i).getLongitude());
                    if (isItInRadius) {
                        store = resultStoreList.get(i);
                        // Only the first cached match is reported, and because getStoresFromDB
                        // applies no sort, that is the first one in the table's row order.
                        storeList.storesNotify(store);
                        break;
                    }
                }
            }

            // The decision depends only on whether store has a name, which may come from this
            // call's loop or from an earlier call.
            if (store.getName()==null){

                getStoresFromLocation(currentLocation, new storesCallBack<Stores>() {
                    @Override
                    public void storesNotify(Stores Response) {

                        if (Response != null) {
                            updateStoreList = Response.getStoreList();
                        }
                        if (updateStoreList != null) {

                            // Fetched stores are merged into resultStoreList and saved to the
                            // database before the radius check is repeated on the merged list.
                            updateStoreList = updateStoreList(updateStoreList, resultStoreList, storeDb1);
                            // With no location, the loop is skipped and store keeps its current
                            // value.
                            for (int i = 0; currentLocation != null && i < updateStoreList.size(); i++) {
                                isItInRadius = isWithinRadius(currentLocation, updateStoreList.get(i).getLatitude(), updateStoreList.get(i).getLongitude());

                                if (isItInRadius) {
                                    store = updateStoreList.get(i);
                                    break;
                                }
                            }
                        }
                        // Runs even when nothing is within the radius. The caller then receives
                        // the unchanged store, which may be the empty StoreList with a null name.
                        storeList.storesNotify(store);
                    }
                });
            }
        }catch(Exception e){
            e.printStackTrace();
        }
    }

    /**
     * Compares the straight-line distance against a radius in miles, taken from LocalDb or
     * defaulting to 1.0. The comparison is strict, so a store exactly on the radius is outside.
     * For example, a store 2000 m away is 2000 / 1609.344 ≈ 1.24 miles, which is outside the
     * default radius. Both coordinate strings must parse as doubles.
     */
    public boolean isWithinRadius(Location currentLocation , String storeLocationLat , String storeLocationLong){
        boolean isItWithinRadius = false;
        double radius;
        String valStoreRadius = LocalDb.getValStoreRadius();
        if(valStoreRadius != null) {
            radius = Double.parseDouble(valStoreRadius);
        }
        else{
            radius = Double.parseDouble("1.0");
        }

        float[] results = new float[2];
        double currentLat =  currentLocation.getLatitude();
        double currentLong = currentLocation.getLongitude();

        double storeLatitude = Double.parseDouble(storeLocationLat);
        double storeLongitude = Double.parseDouble(storeLocationLong);

        // distanceBetween puts the distance in meters into results[0] and the initial bearing into
        // results[1], which is why the array has two slots.
        Location.distanceBetween(currentLat, currentLong, storeLatitude, storeLongitude, results);

        // meters to miles
        double distanceFromPointInMiles = results[0] / 1609.344;

        if(distanceFromPointInMiles<radius){
            isItWithinRadius = true;
        }

        return isItWithinRadius;
    }

    /**
     * Single-method callback. checkStoreRadius uses it with StoreList to report a pick, and the
     * network task uses it with Stores.
     */
    public interface storesCallBack <T> {
        public void storesNotify(T data);
    }

    /**
     * Inner task that fetches the store search on a background thread and delivers the parsed
     * result on the main thread. As an inner class, it keeps a reference to this activity while it
     * runs.
     */
    public class getStoresTask extends AsyncTask<String, Void, Stores>{

        public storesCallBack< Stores > storeResponse;

        public getStoresTask(storesCallBack<Stores> storeResponse) {
            this.storeResponse = storeResponse;
        }

        @Override
        protected Stores doInBackground(String... params) {

            String urlString = params[0];
            String gsonString = null;
            Stores storesList = null;

            try {
                Response response = ConnectionHelper.executeHttpGetResp(urlString);
                // Only a 200 response has its body read, and string() consumes the body. Any other
                // status closes the response and leaves gsonString null, so null is returned.
                if (response.code() == 200) {
                    gsonString = response.body().string();
                } else {
                    response.close();
                }
                if (gsonString != null) {
                    Gson gson = new Gson();
                    // Gson maps the JSON onto Stores. Malformed JSON throws, is printed by the
                    // catch, and leaves the result null.
                    storesList = gson.fromJson(gsonString, Stores.class);
                }
            }catch(Exception e){
                e.printStackTrace();
            }
            return storesList;
        }

        @Override
        protected void onPostExecute(Stores storesList) {
            // A null result or a missing callback means nothing is notified.
            if (storesList != null && storeResponse != null) {
                storeResponse.storesNotify(storesList);
            }
        }
    }
}
