/*
 * Shows one weekly-ad flyer item, passed in as JSON text in the "itemDetails" intent extra, and
 * lets the user add it to or remove it from the active shopping list. onCreate injects
 * dependencies, binds the views, parses the JSON into string fields, fills the views, and then
 * queries the local shopping-list table to decide whether the add or the delete button shows.
 * onClick handles every button; adding builds a ShoppingListItem and then either goes straight to
 * the list or, for items with a sku, checks sign-in and card preference and loads the coupon to
 * the card before adding. State is shared through skuDetails, id and itemDetails, plus fields
 * inherited from WeeklyAdActivity such as activeCouponInstance, cursorShoppingNew and
 * mCouponsModel. Each model call runs on a new thread and delivers its result on the main thread.
 */
package com.ixvito.mobile.android.weeklyad;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.Fragment;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.flurry.android.FlurryAgent;
import com.ixvito.mobile.android.R;
import com.ixvito.mobile.android.db.LocalDb;
import com.ixvito.mobile.android.db.rdb.ActiveShoppingListDatabase;
import com.ixvito.mobile.android.di.DaggerGenericComponent;
import com.ixvito.mobile.android.feature.coupons.service.Coupon;
import com.ixvito.mobile.android.feature.coupons.view.CouponsFragment;
import com.ixvito.mobile.android.feature.shoppinglist.model.ShoppingListModel;
import com.ixvito.mobile.android.feature.shoppinglist.service.synchroniselist.ShoppingListItem;
import com.ixvito.mobile.android.feature.shoppinglist.view.AllListsFragment;
import com.ixvito.mobile.android.feature.shoppinglist.view.ShoppingListItemsFragment;
import com.ixvito.mobile.android.preferences.AppPreferences;
import com.ixvito.mobile.android.signup.SignUpCardPrefActivity;
import com.ixvito.mobile.android.signup_signin.SignInActivity;
import com.ixvito.mobile.android.utils.CollapsibleTextView;
import com.ixvito.mobile.android.utils.TileBackground;
import com.ixvito.mobile.android.utils.Utils;
import com.squareup.picasso.Picasso;

import java.text.ParseException;
import java.util.HashMap;

import javax.inject.Inject;

import org.json.JSONException;
import org.json.JSONObject;

import rx.Observer;
import rx.android.schedulers.AndroidSchedulers;
import rx.schedulers.Schedulers;

/**
 * Relies on fields and helpers inherited from WeeklyAdActivity, such as couponsBtn,
 * activeCouponInstance, generateCouponId and launchCouponsFragment, to drive the nav bar and
 * overlay fragments.
 */
public class WeeklyAdDetailsActivity extends WeeklyAdActivity {
    private String TAG =  "WeeklyAdDetailsActivity" ;

    private TextView itemDetailsBtn, couponDetailsBtn, addItemButton, deleteItemButton;
    private CollapsibleTextView itemDetailsText;
    private boolean maxedLines =false ;
    private TextView priceTimeValidText, itemTitle, itemStoryTextView, itemDealText;
    /**
     * Filled by parseItemDetails. validFrom and validTo hold the short "MM/dd" display form, while
     * couponValidTo keeps the raw valid_to text. skuDetails holds the raw "sku" text, and the text
     * "null" marks an item without a sku.
     */
    private String imgUrl, itemName, validFrom, validTo, couponValidTo, itemDesc,skuDetails, id, saleStory;
    private ImageView itemImage , couponCutoutIcn;
    private View itemDetailsUnderline , couponDetailsUnderline, couponDetailsText;
    private ImageView shopListSlctdBtn;
    private String itemDeal;
    private LinearLayout progressBarLayout;
    /**
     * Parsed flyer item, kept so the add button and onMenuTouch can reread raw fields later.
     */
    JSONObject itemDetails;
    public static final String WEEKLY_AD_DETAILS_STRING= "weeklyaddetails";

    private static final String SLTAG = "ShoppingListWeeklyAdDet";

    /**
     * Set by the Dagger inject call in onCreate, so these are only usable after that line has run.
     */
    @Inject ShoppingListModel mShoppingListModel;
    @Inject AppPreferences mAppPreferences;

    /**
     * Set true on an add click and false on a delete click. checkIfItemIsAdded sets it false for a
     * stored row and true when that row's status marks it deleted.
     */
    private boolean itemAdded =false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Must run before anything touches mShoppingListModel or mAppPreferences. The graph is
        // built from the app component, reached by casting the Application to LocalDb.
        DaggerGenericComponent.builder().appComponent(((LocalDb)getApplication()).getAppComponent()).build().inject(this);
        setContentView(R.layout.weekly_ad_details_layout);
        RelativeLayout thisLayout = (RelativeLayout)findViewById(R.id.weekly_ad_details_layout);
        TileBackground.fixBackgroundRepeat(thisLayout);

        // Views are bound first because the setters called below write straight into them.
        setViewAssets();

        if(getIntent()!=null){
            try {
                // The extra carries the flyer item serialized as JSON text. If it fails to parse,
                // itemDetails keeps its previous value.
                itemDetails = new JSONObject(getIntent().getStringExtra("itemDetails"));
            } catch (JSONException e) {
                e.printStackTrace();
            }

            Log.v(TAG, itemDetails.toString());

            // Order matters: parseItemDetails fills the fields that setItemImage and
            // setItemDetailsText read.
            parseItemDetails(itemDetails);
            setItemImage();
            setItemDetailsText();

            // An item with a real sku gets the coupon-mode views. Otherwise the coupon icon, both
            // tab buttons and the divider between them are hidden, leaving the plain item layout.
            if (!skuDetails.equalsIgnoreCase("null")) {
                setCouponsMode();
            }else {
                couponCutoutIcn.setVisibility(View.INVISIBLE);
                itemDetailsBtn.setVisibility(View.INVISIBLE);
                couponDetailsBtn.setVisibility(View.INVISIBLE);
                TextView divider= (TextView)findViewById(R.id.divider);
                divider.setVisibility(View.INVISIBLE);
            }
        }

        actionBar               = findViewById(R.id.include_nav_actionbar);
        couponsBtn              = (ImageView)findViewById(R.id.icn_coupons);
        // The plain coupons icon starts visible and its "selected" twin starts hidden; onClick
        // swaps the two when coupons open or close.
        couponsBtn.setVisibility(View.VISIBLE);
        couponsBtn.setOnClickListener(this);

        selectedCouponsBtn      = (ImageView) findViewById(R.id.icn_coupons_selected);
        selectedCouponsBtn.setVisibility(View.GONE);
        selectedCouponsBtn.setOnClickListener(this);

        shoppingListBtn = (ImageView) findViewById(R.id.icnlistoptions);
        shoppingListBtn.setOnClickListener(this);

        shopListSlctdBtn = (ImageView) findViewById(R.id.shoplistselected);

        // Opened here and closed in onDestroy. It must exist before checkIfItemIsAdded runs its
        // query on the next lines.
        activeShoppingList = new ActiveShoppingListDatabase(this);

        //check if an item is already added; if its added disable the + button
        checkIfItemIsAdded();
    }

    /**
     * Shows the item-details underline, the sale story and the coupon cut-out icon. The coupon
     * section stays as laid out until a tab button is clicked.
     */
    private void setCouponsMode() {
        itemDetailsUnderline.setVisibility(View.VISIBLE);
        itemStoryTextView.setVisibility(View.VISIBLE);
        couponCutoutIcn.setVisibility(View.VISIBLE);
    }

    /**
     * Binds every view the activity uses and registers this activity as click listener for back,
     * logo, tabs, add and delete. The list banner button is hidden on this screen.
     */
    private void setViewAssets(){
        Button listFromWeeklyAdBtn= (Button) findViewById(R.id.imgBanner_list);
        listFromWeeklyAdBtn.setVisibility(View.GONE);
        Button backBtn = (Button) findViewById(R.id.back_btn);
        backBtn.setVisibility(View.VISIBLE);
        backBtn.setOnClickListener(this);
        ImageView headerLogo =(ImageView) findViewById(R.id.headerLogo);

        headerLogo.setOnClickListener(this);
        itemDetailsBtn = (TextView) findViewById(R.id.item_details_btn);
        itemDetailsBtn.setOnClickListener(this);
        itemDetailsUnderline = findViewById(R.id.item_details_underliner);
        couponDetailsBtn=(TextView) findViewById(R.id.coupon_details_btn);
        couponDetailsBtn.setOnClickListener(this);
        couponDetailsUnderline =findViewById(R.id.coupon_details_underliner);
        couponDetailsText = findViewById(R.id.price_reflects_coupon_sect);

        itemStoryTextView = (TextView) findViewById(R.id.item_story);
        addItemButton = (TextView) findViewById(R.id.add_item_btn);
        addItemButton.setOnClickListener(this);
        deleteItemButton = (TextView) findViewById(R.id.delete_item_btn);
        deleteItemButton.setOnClickListener(this);
        couponCutoutIcn = (ImageView) findViewById(R.id.coupon_cut_out_icn);
        itemImage = (ImageView) findViewById(R.id.weeklyad_details_img);

        itemTitle = (TextView) findViewById(R.id.ad_item_title);
        itemDetailsText = (CollapsibleTextView) findViewById(R.id.item_details_wishabi_text);

        itemDetailsText.setSelected(true);
        priceTimeValidText= (TextView) findViewById(R.id.price_valid_text);
        itemDealText = (TextView) findViewById(R.id.item_deal_title);
        progressBarLayout =(LinearLayout)findViewById(R.id.progress_layout_add_coupon);
    }


    /**
     * Unwinds whatever overlay activeCouponInstance names. A coupons fragment is closed and
     * replaced by a plain Fragment, so the next back press reaches the final branch and finishes
     * the activity. From the all-lists fragment it steps back to the items fragment. From the
     * items fragment it removes the list and restores the overlay saved when the list was opened.
     */
    @Override
    public void onBackPressed(){

        if(activeCouponInstance instanceof CouponsFragment){
            if(itemAdded){
                couponsBtn.setVisibility(View.VISIBLE);
                selectedCouponsBtn.setVisibility(View.INVISIBLE);
                closeTabFragment(activeCouponInstance);
                // A bare Fragment matches none of the instanceof checks, so the next back press
                // finishes the activity.
                activeCouponInstance= new Fragment();
                overridePendingTransition(R.anim.anim_static, R.anim.out_to_right);
            }
            else {
                couponsBtn.setVisibility(View.VISIBLE);
                selectedCouponsBtn.setVisibility(View.INVISIBLE);
                closeTabFragment(activeCouponInstance);
                activeCouponInstance= new Fragment();
                overridePendingTransition(R.anim.anim_static, R.anim.out_to_right);
            }
        }else if(activeCouponInstance instanceof AllListsFragment){
            super.onBackPressed();
            activeCouponInstance = new ShoppingListItemsFragment();
        }else if(activeCouponInstance instanceof ShoppingListItemsFragment){
            super.onBackPressed();
            removeShoppingListFragment();
            // Restores the overlay saved in onClick just before the shopping list was launched.
            activeCouponInstance = activeShopListInstance;
        }else {
            finish();
            overridePendingTransition(R.anim.anim_static, R.anim.out_to_right);
        }
    }

    @Override
    public void onClick(View v) {

        switch (v.getId()){

            case R.id.headerLogo:
                finish();
                overridePendingTransition(R.anim.anim_static, R.anim.out_to_right);
                break;

            case R.id.icnlistoptions:
                // Remembers the current overlay so onBackPressed can restore it when the list
                // closes.
                activeShopListInstance=activeCouponInstance;
                activeCouponInstance = new ShoppingListItemsFragment();

                Bundle settings = new Bundle();
                settings.putString("settings","back");
                settings.putBoolean("fromWeeklyAd",true);
                activeCouponInstance.setArguments(settings);

                launchShoppingListFragment(activeCouponInstance);
                break;

            case R.id.back_btn:
                onBackPressed();
                break;

            case R.id.icn_coupons_selected:     //Close Coupons
                selectedCouponsBtn.setVisibility(View.GONE);
                couponsBtn.setVisibility(View.VISIBLE);
                closeTabFragment(activeCouponInstance);
                break;

            case R.id.icn_coupons:              //Open coupons
                couponsBtn.setVisibility(View.INVISIBLE);
                selectedCouponsBtn.setVisibility(View.VISIBLE);

                // A new coupons fragment is created on each open, tagged with this screen's
                // navigatedFrom value.
                activeCouponInstance = new CouponsFragment();
                Bundle args = new Bundle();
                args.putBoolean("weeklyAdFragment", true);
                args.putString("navigatedFrom", WEEKLY_AD_DETAILS_STRING);
                activeCouponInstance.setArguments(args);

                launchCouponsFragment(activeCouponInstance);
                break;

            // The two tabs are mutually exclusive: each click shows one underline and one body,
            // either the item text or the coupon-price section, and hides the other pair.
            case R.id.item_details_btn:
                itemDetailsUnderline.setVisibility(View.VISIBLE);
                couponDetailsUnderline.setVisibility(View.GONE);
                couponDetailsText.setVisibility(View.GONE);
                itemDetailsText.setVisibility(View.VISIBLE);
                break;

            case R.id.coupon_details_btn:
                itemDetailsUnderline.setVisibility(View.GONE);
                couponDetailsUnderline.setVisibility(View.VISIBLE);
                couponDetailsText.setVisibility(View.VISIBLE);
                itemDetailsText.setVisibility(View.GONE);
                break;

            case R.id.add_item_btn:

                // Counts as a coupon only when the sku is non-null, non-empty and has no "null"
                // anywhere in it. For example, "12345" gives true, while "null" and "" both give
                // false.
                boolean itemIsCoupon = false;
                if(skuDetails != null && ! skuDetails.contains("null") && skuDetails.length() != 0 && !skuDetails.equalsIgnoreCase("null") )
                {
                    itemIsCoupon = true;
                }
                // Built before the branch so both the coupon path and the plain path add the same
                // item.
                ShoppingListItem shoppingListItem = addItemToShoppingList(itemDetails);

                String productIdValue = "";
                String validToDate = "";

                // Read again from the raw JSON. If a key is missing the values stay "", and the
                // coupon id is built from empty strings.
                try {
                    productIdValue = itemDetails.getString("sku");
                    validToDate = itemDetails.getString("valid_to");
                } catch (JSONException e) {
                    e.printStackTrace();
                }

                // The inherited generateCouponId combines the sku and the raw valid_to into the id
                // sent to the card.
                String couponId = generateCouponId(productIdValue, validToDate);

                try {
                        // itemAdded becomes true before any add has happened; this try only wraps
                        // the analytics logging.
                        itemAdded = true;
                        // This test only compares against "null", so an empty sku is logged as
                        // "Coupon" here but still takes the plain-item path below, because
                        // itemIsCoupon is false.
                        if (skuDetails != null && !skuDetails.equals("null")) {

                        HashMap<String, String> params = new HashMap<String, String>();
                        params = buildWeeklyAdFlurryParams(params, "Coupon", "Success");
                        FlurryAgent.logEvent("Weekly Ad - Select Ad Item", params);

                        }
                        else{
                            HashMap<String, String> params = new HashMap<String, String>();
                            params = buildWeeklyAdFlurryParams(params, "Ad Item", "Success");
                            FlurryAgent.logEvent("Weekly Ad - Select Ad Item", params);
                        }
                }catch (Exception e){
                    e.printStackTrace();
                    if (skuDetails != null && !skuDetails.equals("null")) {
                    HashMap<String, String> params = new HashMap<String, String>();
                    params = buildWeeklyAdFlurryParams(params, "De-select Coupon", "Failure");
                    FlurryAgent.logEvent("Weekly Ad - Select Ad Item", params);
                }else{
                        HashMap<String, String> params = new HashMap<String, String>();
                        params = buildWeeklyAdFlurryParams(params, "De-select Ad Item", "Failure");
                        FlurryAgent.logEvent("Weekly Ad - Select Ad Item", params);
                    }
               }


                // A coupon needs a signed-in user. Without one, the sign-in screen opens and the
                // break leaves the item unadded.
                if (itemIsCoupon) {
                    if (!LocalDb.isLoggedIn()) {
                        Intent signIn = new Intent(this, SignInActivity.class);
                        signIn.putExtra("navigatedFrom", WEEKLY_AD_DETAILS_STRING);
                        startActivity(signIn);
                        overridePendingTransition(R.anim.enter_in_from_bottom, R.anim.anim_static);

                        HashMap<String, String> params = new HashMap<String, String>();
                        params.put("Module", "Weekly Ad");
                        FlurryAgent.logEvent("Sign In - Go to Sign In Screen", params);

                        break;
                    }


                    // Both flows end in loadcouponToCard; the carded flow first requires a
                    // loyalty-card preference to be set.
                    if (LocalDb.isBannerSupportLoyaltyCard()) {
                        executeCardedFlow(couponId,shoppingListItem);

                    } else {


                        executeNonCardedFlow(couponId,shoppingListItem);

                    }

                }else{
                    // The add button is hidden at once; addToShoppingList shows it again if the
                    // insert fails.
                    addItemButton.setVisibility(View.GONE);
                    addToShoppingList(shoppingListItem);
                }

                break;

            // Marks the row deleted by flyer id and passes the "MM/dd" validTo to the inherited
            // removeFromRewardsCard. The buttons flip back to add without waiting for either
            // result.
            case R.id.delete_item_btn:
                deleteItemButton.setVisibility(View.GONE);

                removeFromShoppingList( id);

                if(validTo != null){
                    removeFromRewardsCard(validTo);
                }

                Log.v(TAG, "Item Deleted");
                addItemButton.setVisibility(View.VISIBLE);
                itemAdded =false;
                break;
        }
    }

    /**
     * Sets the row's status to delete in the background. Only a true result decrements the
     * active-list count, and errors are dropped silently.
     */
    private void removeFromShoppingList(String id){


        mShoppingListModel.updateItemStatusToDelete(id)
                .subscribeOn(Schedulers.newThread())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Observer<Boolean>() {
                    @Override
                    public void onCompleted() {

                    }

                    @Override
                    public void onError(Throwable e) {

                    }

                    @Override
                    public void onNext(Boolean aBoolean) {
                        if(aBoolean){
                            decrementActiveShoppingListItemsCount();
                            Log.e(SLTAG,"DBStatus updated to delete successfull");
                        }else{
                            Log.e(SLTAG,"DBStatus updated failed");
                        }
                    }
                });
    }

    /**
     * Maps a flyer JSON item into a ShoppingListItem. adStatus is "1" when the sku is null, "null"
     * or empty, marking an advertisement, and "0" otherwise.
     */
    private ShoppingListItem addItemToShoppingList(JSONObject flyerItem){

        String selectedProdName = null, productId = null, validFrom = null, validTo = null,
                itemDesc = null, itemDeal = null, id = null, formattedStartDate = null, imgUrl = null, adStatus = null;
        // The first missing key throws and skips every read after it, so those values stay null in
        // the built item.
        try {
            selectedProdName = flyerItem.getString("name");
            productId = flyerItem.getString("sku");
            if( productId == null || "null".equalsIgnoreCase(productId) || "".equalsIgnoreCase(productId) ){
                //It is an advertisement
                adStatus = "1";
            }else{
                adStatus = "0";
            }
            validFrom = flyerItem.getString("valid_from");
            validTo = flyerItem.getString("valid_to");
            validFrom = flyerItem.getString("valid_from");
            imgUrl = flyerItem.getString("large_image_url");
            itemDesc = flyerItem.getString("description");
            id = flyerItem.getString("id");
            // Pieces that are JSON null come through as the text "null" and are stripped. For
            // example, pre null, price "2.99", post null gives "null $2.99 null", which becomes "
            // $2.99 ". Any "null" inside real text is removed too.
            itemDeal = flyerItem.getString("pre_price_text") + " $" + flyerItem.getString("price_text") + " " + flyerItem.getString("post_price_text");
            itemDeal = itemDeal.replace("null", "");
        } catch (JSONException e) {
            e.printStackTrace();
        }

        // The inherited formatDate converts valid_from between the date-only and the timestamp
        // patterns. A ParseException leaves formattedStartDate null.
        try {
            if (validFrom != null) {
                formattedStartDate = formatDate(validFrom, "yyyy-MM-dd", "yyyy-MM-dd'T'HH:mm:ss'Z'");
            }
        }catch (ParseException e){
            e.printStackTrace();
        }
        // Utils.formatDate takes the same two patterns but declares no checked exception, so it is
        // called without a try.
        validFrom = Utils.formatDate(validFrom, "yyyy-MM-dd", "yyyy-MM-dd'T'HH:mm:ss'Z'");
        validTo = Utils.formatDate(validTo, "yyyy-MM-dd", "yyyy-MM-dd'T'HH:mm:ss'Z'");

        // New items get status "+1". The sku fills the attribute code, product code and UPC, and
        // the flyer id fills the attribute id and line number; that attribute id is the column
        // checkIfItemIsAdded queries.
        ShoppingListItem.Builder shoppingListItemBuilder = new ShoppingListItem.Builder()
                .setAdStatus(adStatus)
                .setItemStatus("+1")
                .setAttributeCode(productId)
                .setProductCode(productId)
                .setProductUpc(productId)
                .setAttributeId(id)
                .setListLineNumber(id)
                .setItemCreateDate(formattedStartDate)
                .setStartDate(validFrom)
                .setExpirationDate(validTo)
                .setItemText(selectedProdName)
                .setSalePrice(itemDeal)
                .setDescription(itemDesc)
                .setImgUrl(imgUrl);

        return shoppingListItemBuilder.build();
    }


    /**
     * Inserts the item into the active list in the background. A true result flashes the nav
     * icons, shows the delete button and logs success. A false result goes through onError, which
     * shows the add button again and logs failure.
     */
    private void addToShoppingList(ShoppingListItem shoppingListItem){

        mShoppingListModel.addSingleItemToActiveShoppingList(shoppingListItem)
                .subscribeOn(Schedulers.newThread())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Observer<Boolean>() {
                    @Override
                    public void onCompleted() {

                    }

                    @Override
                    public void onError(Throwable e) {
                        addItemButton.setVisibility(View.VISIBLE);
                        updateFlurry(false);

                    }

                    @Override
                    public void onNext(Boolean aBoolean) {
                        if(aBoolean){
                            toggleCouponsAndShoppinglistIcons();
                            deleteItemButton.setVisibility(View.VISIBLE);
                            updateFlurry(true);
                        }else{
                            onError(new Throwable("error"));
                        }
                    }
                });

        // Runs right after subscribing, so this event fires whether or not the insert later
        // succeeds.
        FlurryAgent.onEvent("Add Special to List");

    }

    /**
     * Records the add outcome under "Add to Shopping List". Action is "Coupon" when the sku is not
     * the text "null", and "Ad" otherwise.
     */
    private void updateFlurry(boolean status) {
        HashMap<String, String> params = new HashMap<>();
        params.put("Module", "Weekly Ad");
        params.put("Status", status ? "Success" : "Failure");
        if (skuDetails != null && !skuDetails.equals("null")) {
            params.put("Action", "Coupon");
        }else{
            params.put("Action", "Ad");
        }
        FlurryAgent.logEvent("Add to Shopping List", params);
    }

    /**
     * Decrements the stored active-list count in the background and ignores the result.
     */
    private void decrementActiveShoppingListItemsCount(){
        mShoppingListModel.decrementActiveShoppingListCount()
                .subscribeOn(Schedulers.newThread())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Observer<Boolean>() {
                    @Override
                    public void onCompleted() {

                    }

                    @Override
                    public void onError(Throwable e) {

                    }

                    @Override
                    public void onNext(Boolean aBoolean) {

                    }
                });
    }

    private void setItemImage(){
        // Picasso fetches the image asynchronously and sets it on the view when it arrives.
        Picasso.with(this).load(imgUrl).into(itemImage);
    }

    private void setItemDetailsText(){
        itemTitle.setText(itemName);
        // Every "null" substring in the description is stripped, so a JSON-null description shows
        // as an empty line under the name.
        itemDetailsText.setText(itemName + "\n" +  itemDesc.replace("null","")+ "\n");
        // Uses the short "MM/dd" forms made in parseItemDetails, giving text such as "Price valid
        // MM/dd - MM/dd".
        priceTimeValidText.setText("Price valid "+validFrom+" - "+ validTo);
        itemDealText.setText(itemDeal.replace("null",""));
        // The sale story is only set when it isn't the text "null"; otherwise the layout's own
        // text stays.
        if(!saleStory.equalsIgnoreCase("null")) {
            itemStoryTextView.setText(saleStory);
        }
    }

    private void parseItemDetails(JSONObject itemDetails){

        try {
            imgUrl = itemDetails.getString("large_image_url");
            itemName = itemDetails.getString("name");
            // Characters 5 to 9 of a "yyyy-MM-dd..." value are the month and day, and "MM-dd"
            // becomes "MM/dd". A value shorter than ten characters throws
            // StringIndexOutOfBoundsException, which this catch does not handle.
            validFrom = itemDetails.getString("valid_from").substring(5, 10).replace("-", "/");
            validTo = itemDetails.getString("valid_to").substring(5, 10).replace("-", "/");
            couponValidTo = itemDetails.getString("valid_to");
            itemDesc = itemDetails.getString("description");
            saleStory = itemDetails.getString("sale_story");
            id = itemDetails.getString("id");
            if(!itemDetails.getString("price_text").contains("null")){
                // Price text shorter than 4 characters with a decimal point gets a trailing "0"
                // and the post-price text is dropped: "2.5" becomes "$2.50". Other text, such as
                // "1.99" or "10", keeps its post-price text.
                if(itemDetails.getString("price_text").length() < 4 && itemDetails.getString("price_text").contains(".")){
                    itemDeal = itemDetails.getString("pre_price_text") + " $" + itemDetails.getString("price_text") + "0";
                }else{
                    itemDeal = itemDetails.getString("pre_price_text") + " $" + itemDetails.getString("price_text") + " " + itemDetails.getString("post_price_text");
                }
            }else{
                // When the price text contains "null", the deal line is left empty instead of
                // showing a bare "$".
                itemDeal = "";
            }
            // Read last, so if any earlier key throws, skuDetails stays null.
            skuDetails = itemDetails.getString("sku");

        } catch (JSONException e) {
            e.printStackTrace();
        }
    }


    /**
     * Swaps in the "added" icons, the coupons icon only for sku items, then restores both plain
     * icons after 1000 ms. The Handler is created on the main thread, so the restore runs there
     * too.
     */
    @Override
    public void toggleCouponsAndShoppinglistIcons(){

        if (skuDetails != null && !skuDetails.equals("null")) {
            couponsBtn.setImageResource(R.drawable.icn_coupons_white_add_cub);
        }
        shoppingListBtn.setImageResource(R.drawable.icn_shopping_list_white_add_cub);

        final long click_wait_time = 1000;
        Handler handle = new Handler();
        handle.postDelayed(new Runnable(){
            public void run(){
                couponsBtn.setImageResource(R.drawable.icn_coupons_white);
                shoppingListBtn.setImageResource(R.drawable.icn_shopping_list_white);
            }
        }, click_wait_time);

    }

    /**
     * Looks up rows whose attribute id equals the flyer id. A match shows the delete button,
     * unless the stored status, with any "U" removed, is "-1", which marks it deleted and brings
     * back the add button. For example, "U-1" becomes "-1" and counts as deleted.
     */
    private void checkIfItemIsAdded(){

        // Escape quotes so the id can't break out of the SQL literal
        String Query =  "select * from Active_Shopping_List_Items where " + ActiveShoppingListDatabase.FIELD.attributeId.name() + "='"+ String.valueOf(id).replace("'", "''") +"'";
        Log.v(TAG, "Query:"+ Query);
        try {
            cursorShoppingNew = activeShoppingList.execSQL(Query);
            if (cursorShoppingNew != null && cursorShoppingNew.getCount() >0)
            {
                Log.v(TAG, "cursorCount: "+cursorShoppingNew.getCount());

                addItemButton.setVisibility(View.GONE);
                deleteItemButton.setVisibility(View.VISIBLE);
                itemAdded =false;
                // Reads the itemStatus column from the cursor's current row.
                String deleteFlag = cursorShoppingNew.getString(cursorShoppingNew.getColumnIndex(ActiveShoppingListDatabase.FIELD.itemStatus.name()));
                Log.v(TAG, "deleteFlag is: "+deleteFlag);

                //if item is deleted
                String s = deleteFlag.replace("U","");

                try{

                    if(s.equalsIgnoreCase("-1")) {
                        addItemButton.setVisibility(View.VISIBLE);
                        deleteItemButton.setVisibility(View.GONE);
                        itemAdded =true;
                    }
                }catch(Exception e){
                    e.printStackTrace();
                }

            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        // Closed after every check; onDestroy closes it again if the field is still set.
        if (cursorShoppingNew != null) {
            cursorShoppingNew.close();
        }
    }


    @Override
    protected void onDestroy() {
        super.onDestroy();
        if (cursorShoppingNew != null) {
            cursorShoppingNew.close();
        }
        if (activeShoppingList != null) {
            activeShoppingList.close();
        }
    }


    @Override
    public void onMenuTouch(Integer currentFragment) {
        if(currentFragment ==5) {
            try {
                id = itemDetails.getString("id");
                Log.v(TAG, "id= "+ id);
            }catch (JSONException e){
                e.printStackTrace();
            }
            checkIfItemIsAdded();
            removeShoppingListFragment();
        }

        if(currentFragment ==3){
            removeFragment();
        }
    }


    private void executeCardedFlow(String couponId, ShoppingListItem shoppingListItem){
        // A preference other than YES, GETONE or NO (any case) means none has been chosen. In that
        // case the card-preference sign-up opens and no coupon is loaded.
        if (!LocalDb.getLoyaltyCardPreference().equalsIgnoreCase("YES") && !LocalDb.getLoyaltyCardPreference().equalsIgnoreCase("GETONE") && !LocalDb.getLoyaltyCardPreference().equalsIgnoreCase("NO"))
        {
            Intent intent = new Intent(getApplicationContext(), SignUpCardPrefActivity.class);
            intent.putExtra("navigatedFrom",WEEKLY_AD_DETAILS_STRING);
            intent.putExtra("fromBargainModule",true);
            startActivity(intent);

        } else {
            // Sets the inherited productId to the sku before the card call.
            productId = skuDetails;

            loadcouponToCard(couponId,shoppingListItem);

        }
    }

    /**
     * Skips the card-preference check and loads the coupon straight away.
     */
    protected void executeNonCardedFlow(String couponId , ShoppingListItem shoppingListItem) {
        productId = skuDetails;
        loadcouponToCard(couponId,shoppingListItem);
    }


    /**
     * Loads the coupon to the card, then adds the item to the shopping list only after the card
     * call reports true. With no store selected (store id -1), it asks for a store and loads
     * nothing.
     */
    private void loadcouponToCard(String couponId,final ShoppingListItem shoppingListItem){

        Utils.addLogToFlurry("Weekly ad activity", "loadcouponToCard", "addCouponToDigitalId", LocalDb.getStoreId());

        if(LocalDb.getStoreId() == -1){
            forceStoreSelectionForWeeklyAd();
        }else{
            // The add button stays hidden and the progress bar shows while the card call runs;
            // both callbacks below undo this.
            addItemButton.setVisibility(View.GONE);
            progressBarLayout.setVisibility(View.VISIBLE);

            Coupon coupon = new Coupon();
            coupon.couponId = couponId;

            mCouponsModel.addCouponToCard(coupon, "Weekly Ad - Coupons", false)
                    .subscribeOn(Schedulers.newThread())
                    .observeOn(AndroidSchedulers.mainThread())
                    .subscribe(new Observer<Boolean>() {
                        @Override
                        public void onCompleted() {
                            // Flags the inherited newCouponsChangesPresent once the card call
                            // finishes without error.
                            newCouponsChangesPresent = true;
                        }

                        @Override
                        public void onError(Throwable e) {
                            // On failure the progress bar hides, the add button returns, and the
                            // coupons are downloaded again.
                            progressBarLayout.setVisibility(View.GONE);
                            addItemButton.setVisibility(View.VISIBLE);
                            Log.d(TAG, "onError while adding coupon to card from weekly ad");
                            downLoadCoupons();
                        }

                        @Override
                        public void onNext(Boolean aBoolean) {
                            if(aBoolean){
                                progressBarLayout.setVisibility(View.GONE);
                                if(mAppPreferences != null){
                                    // Sets the refreshCoupons preference, then continues into
                                    // addToShoppingList with the same item.
                                    mAppPreferences.putBoolean("refreshCoupons", true);
                                }
                                addToShoppingList(shoppingListItem);
                            }else{
                                onError(new Throwable("error"));
                            }
                        }
                    });
        }

    }



}
