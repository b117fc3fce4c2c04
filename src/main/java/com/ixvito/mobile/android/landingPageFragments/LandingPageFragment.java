/*
 * Runs the signed-in home screen: it builds its layout once per instance, then wires the store and
 * rewards tabs, an auto-advancing carousel, a weekly ad thumbnail, a coupon grid and a pager of
 * home widgets. onCreate injects the presenter and starts WeeklyAdService. onCreateView attaches
 * the presenter and builds the views. onStart registers a local broadcast receiver and starts the
 * store radius check, and onStop unregisters it. onResume loads carousel data through
 * CarouselJSONParser, or reuses the cached list, and onPause cancels that request and the
 * auto-advance. Static tab flags and the first-launch flag are shared by every instance, and one
 * Handler/Runnable pair drives the carousel.
 */
package com.ixvito.mobile.android.landingPageFragments;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Bitmap;
import android.graphics.Typeface;
import android.location.Location;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentStatePagerAdapter;
import android.support.v4.content.LocalBroadcastManager;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.ixvito.mobile.android.R;
import com.ixvito.mobile.android.aisle411.CheckStoreRadius;
import com.ixvito.mobile.android.db.LocalDb;
import com.ixvito.mobile.android.db.rdb.StoreDB;
import com.ixvito.mobile.android.feature.coupons.view.CouponsFragment;
import com.ixvito.mobile.android.fragments.NavigationItemFragment;
import com.ixvito.mobile.android.fragments.SelectStoreFragment;
import com.ixvito.mobile.android.handlers.engine.Message;
import com.ixvito.mobile.android.landingPageFragments.di.DaggerLandingPageComponent;
import com.ixvito.mobile.android.landingPageFragments.presenter.LandingPagePresenter;
import com.ixvito.mobile.android.landingPageFragments.view.LandingPageView;
import com.ixvito.mobile.android.landingPageNetworkTasks.CarouselImageData;
import com.ixvito.mobile.android.landingPageNetworkTasks.CarouselJSONParser;
import com.ixvito.mobile.android.landingPageNetworkTasks.NetworkUtils;
import com.ixvito.mobile.android.landingpageCarousel.ImageSliderAdapter;
import com.ixvito.mobile.android.model.StoreList;
import com.ixvito.mobile.android.navigation.LocusActivity;
import com.ixvito.mobile.android.utils.FlurryTrackerHelper;
import com.ixvito.mobile.android.utils.LocationUtility;
import com.ixvito.mobile.android.utils.TileBackground;
import com.ixvito.mobile.android.utils.Utils;
import com.ixvito.mobile.android.utils.caching.UrlCacheHelper;
import com.ixvito.mobile.android.viewcontrollers.StoreLocatorGoogleMapActivity;
import com.ixvito.mobile.android.weeklyad.WeeklyAdFragment;
import com.ixvito.mobile.android.weeklyad.WeeklyAdService;
import com.viewpagerindicator.LinePageIndicator;
import com.squareup.picasso.Picasso;
import com.squareup.picasso.Transformation;

import java.util.ArrayList;
import java.util.List;

import javax.inject.Inject;

/**
 * Implements DialogInterface.OnClickListener so the yes and no buttons of the nearby-store dialog
 * come back to onClick. Implements LandingPageView so the presenter can push coupon image URLs
 * into showCouponsGrid.
 */
public class LandingPageFragment extends NavigationItemFragment implements DialogInterface.OnClickListener , LandingPageView{

	@SuppressWarnings("unused")
	private StoreDB storedb; 
	/**
	 * Null means the carousel has not been fetched yet; onResume sends a request only in that
	 * case, and any non-null list, even an empty one, is reused.
	 */
	ArrayList<CarouselImageData> advertisements = null;
	CarouselJSONParser jsonParser;
	FragmentActivity activity;
	private ViewPager viewPager;
	LinePageIndicator indicator;
	LinePageIndicator mHomeScreenWidgetIndicator;
	/**
	 * Delays are in milliseconds: 10 s before auto-advance resumes after the user lifts a finger,
	 * and 5 s between automatic page turns.
	 */
	private static final long ANIM_VIEWPAGER_DELAY_USER_VIEW = 10000;
	static final long ANIM_VIEW_PAGER_DELAY = 5000;
	/**
	 * Set by the first ACTION_MOVE and cleared on ACTION_UP; while it is true, animateViewPager
	 * neither turns the page nor reposts itself, which ends the auto-advance chain.
	 */
	boolean pageIsSliding = false;
	ViewPager mPager;
	private static Bundle storeRadiusBundle;
	/**
	 * Static, so every instance shares the last weekly ad result; it is handed to
	 * ImageSliderAdapter and written out in onSaveInstanceState.
	 */
	static Bundle weeklyAdBundle;
	static Bundle couponBundle;
	Handler handler;
	Integer tabSelection;
	public static StoreList storeList;
	ImageView defaultWelcomeMsg;
	View view;
	/**
	 * Static, so once fadeInWelcomMsg clears it, new instances skip the welcome fade as well.
	 */
	static Boolean isFirstTimeLaunched = true;
	protected boolean couponLoaded; 
	String imgUrl;
	private UrlCacheHelper urlCache;
	private final String TAG = "Landing Page Fragment";
	public static boolean newItemIsAdded = false;
	EditText addShoppingListItemWidget;
	View addedItemConfirmation;
	FragmentOnTabSelectionListener tabSelectionListener;
	ArrayList<String> fragmentClasses;
	private Location curentLocation;
	protected static String registrationIdGCM;
	RecyclerView couponsRecyclerView;
	ImageView couponsPlaceholderImg;
	/**
	 * At most one of these two static flags is false at a time, because toggleStoreTabIndicator
	 * closes the other tab whenever it opens one; onCreate resets both to closed.
	 */
	public static boolean storeTabIsClosed = true;
	public static boolean rewardsTabIsClosed = true;
	ArrayList<String> urls;
	private TextView helloText;
	private TextView userName;
	
	ImageView weeklyAdImg;
	

	/**
	 * getInstance creates a new fragment for each caller, so fields such as view and advertisements
	 * start empty with each host activity.
	 */
	private static final Fragment instance = new LandingPageFragment();
	
	/**
	 * Filled by the Dagger component in onCreate, which must run before onCreateView uses it.
	 */
	@Inject
	LandingPagePresenter mLandingPagePresenter;

	public static Fragment getInstance() {
		return new LandingPageFragment();
	}

	@Override
	public void onStart() {
		super.onStart();
		// setUserName touches views found in onCreateView; any exception is swallowed so the
		// receiver below still gets registered.
		try {
			setUserName();
		} catch (Exception e){
			e.printStackTrace();
		}

		IntentFilter filter = new IntentFilter();
		filter.addAction(WeeklyAdService.WEEKLYAD);
		filter.addAction(CheckStoreRadius.CHECKRADIUS);
		// Paired with the unregister in onStop, so weekly ad and store radius broadcasts are
		// handled only while the fragment is started.
		LocalBroadcastManager.getInstance(getActivity()).registerReceiver(receiver, filter);
		// Is the user at a store? The radius check answers the receiver.
		Intent radiusCheck = new Intent(getActivity(), CheckStoreRadius.class);
		// The location may be null when neither a current nor a last known location exists.
		radiusCheck.putExtra("currentLocation", performSearchByLocation());
		getActivity().startService(radiusCheck);
	}
	
	@Override
	public void onStop() {
		LocalBroadcastManager.getInstance(getActivity()).unregisterReceiver(receiver);
		super.onStop();
	}
	
	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);
		try {
			// Casts getActivity() rather than the parameter; a failed cast is rethrown with a
			// message naming the host activity.
			tabSelectionListener = (FragmentOnTabSelectionListener) getActivity();
		} catch (ClassCastException e) {
			throw new ClassCastException(activity.toString()
					+ " must implement FragmentOnTabSelectionListener");
		}
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		Log.v(TAG," :OnCreate");
		super.onCreate(savedInstanceState);

		// Requires the application object to be a LocalDb, which provides the app-level component
		// the landing page component builds on.
		DaggerLandingPageComponent.builder()
				.appComponent(((LocalDb) getActivity().getApplication()).getAppComponent())
				.build()
				.inject(this);

		LocusActivity.switchFragment(this);
		storeTabIsClosed = true;
		rewardsTabIsClosed = true;
		activity = getActivity();
		currentFragment = 0;
		storeList = new StoreList();
		// The weekly ad result is picked up by the receiver registered in onStart.
		getActivity().startService(new Intent(getActivity().getApplicationContext(),WeeklyAdService.class));
	}

	@Override
	public boolean canRequestLocationUpdates() {
		return true;
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState){
		// Reads the weekly ad preview URLs that the receiver saved under "WA_PREVIEW"; this
		// happens before setUIreferences, so the thumbnail can show a cached image at once.
		urlCache = new UrlCacheHelper(getActivity(), "WA_PREVIEW");
		urls = urlCache.getUrls();

		mLandingPagePresenter.attachView(this);
		mLandingPagePresenter.onFirstLoad();

		// The view is inflated and wired only once per instance, because this fragment keeps
		// its view field. On later calls the old view is detached from its
		// previous parent first. The framework throws IllegalStateException when adding a view
		// that still has a parent.
		if (view == null) { inflateFragmentView(inflater, container); // Get views from XML layout
		setFontsOnTextViews(view);		 	
		storedb = new StoreDB(getActivity());	
		setUIreferences();	  	 	
		setCouponClickListener();	 	
		setTabClickListeners();   
		setViewPagerMotionListeners(viewPager);	 	
		setMenuTouchListener();  		
		// Not every layout may contain the overlay, so the touch listener is attached only when
		// findViewById found one.
		if (overlay != null) {   	  		
			setOverlayTouchListener(overlay);   	
		}   
			setShoppingListBtnOnClickLstner("Home");
		} else {
			try { 			
				((ViewGroup) view.getParent()).removeView(view);  			
			} catch (Exception e){ 				
				
				Log.d(TAG, "Why/When is this happening?");
			}  	
		}
	

		
		
		
		// On first launch the default image stays visible until setCarouselData or sendRequest
		// starts the fade.
		if (isFirstTimeLaunched){   	 	
			defaultWelcomeMsg.setVisibility(View.VISIBLE);  	
		} 
		
		
		return view;
	}
	
	
	
	
	/**
	 * A store id of -1 means no store is chosen, so the user picks a store first; in both cases
	 * the fragment gets "navfrom" true and the tap is logged to Flurry.
	 */
	private void onCouponsClick() { 		
		Bundle args = new Bundle(); 		
		args.putBoolean("navfrom", true);

		if (LocalDb.getStoreId() != -1) { 						
			CouponsFragment pickerFragment = new CouponsFragment(); 			
			pickerFragment.setArguments(args); 			
			launchNavigationItemFragment(pickerFragment, true, "CouponsFragment"); 		
		} else { 			
			SelectStoreFragment pickerFragment = new SelectStoreFragment(); 
			pickerFragment.setArguments(args); 			
			addFragment(pickerFragment); 		
		} 		
		FlurryTrackerHelper.onHomeFeatCouponsTap();	
	}
	
	
	/**
	 * Tab numbers are 1 for my store and 2 for rewards; the host is notified before the arch image
	 * and the static open flags change.
	 */
	void setTabClickListeners(){

		myStoreTab.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				tabSelection = 1;
				tabSelectionListener.onTabSelectionListener(tabSelection);
				toggleStoreTabIndicator(tabSelection);

			}
		});

		myRewardsTab.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				tabSelection = 2;
				tabSelectionListener.onTabSelectionListener(tabSelection);
				toggleStoreTabIndicator(tabSelection);
			}
		});



	}

	@Override
	public void setMenuTouchListener(){
		super.setMenuTouchListener();
	}

	private RelativeLayout myStoreTab;
	private RelativeLayout myRewardsTab;

	void inflateFragmentView(LayoutInflater inflater, ViewGroup container){
		// attachToRoot is false because the container adds the returned view itself.
		view = inflater.inflate(R.layout.landing_signed_in, container, false);
		RelativeLayout thisLayout = (RelativeLayout) view.findViewById(R.id.landingpage_logged_in_parent_layout);
		TileBackground.fixBackgroundRepeat(thisLayout);
	}

	@SuppressLint("WrongViewCast")
	void setUIreferences(){
		viewPager = (ViewPager)view.findViewById(R.id.home_carousel); 
		indicator = (LinePageIndicator)view.findViewById(R.id.image_slider_indicator);
		mHomeScreenWidgetIndicator = (LinePageIndicator) view.findViewById(R.id.homeWidgetIndicator);
		menuButton = (Button) view.findViewById(R.id.imgBanner_list);
		logoButton = (ImageView) view.findViewById(R.id.headerLogo);
		overlay = view.findViewById(R.id.navigation_item_overlay);  
		myStoreTab = (RelativeLayout) view.findViewById(R.id.mystore_tab_layout);
		myRewardsTab = (RelativeLayout) view.findViewById(R.id.rewards_tab_layout);
		imgArch = view.findViewById(R.id.frag_tab);
		helloText = (TextView) view.findViewById(R.id.landingpg_hello_txt);
		userName = (TextView) view.findViewById(R.id.username_text);
		addedItemConfirmation = view.findViewById(R.id.addedItemConfirmation);
		shoppingListBtn = (ImageView) view.findViewById(R.id.icnlistoptions);
		
		weeklyAdImg = (ImageView) view.findViewById(R.id.weeklyad_img);
		// Shows the first cached thumbnail URL; Picasso puts the default ad image in place if
		// loading fails.
		if(urls != null){
			imgUrl = urls.get(0);
			Picasso.with(getActivity())
			.load(imgUrl)
			.error(R.drawable.img_ad_default)
			.into(weeklyAdImg);
		}
		setWeeklyAdClickListener();
		defaultWelcomeMsg = (ImageView) view.findViewById(R.id.landing_page_default_img);
		
		
		couponsRecyclerView = (RecyclerView) view.findViewById(R.id.coupons_recycler_view);
		couponsPlaceholderImg = (ImageView) view.findViewById(R.id.feat_coupons);
		
		couponsPlaceholderImg.setImageResource(R.drawable.img_coupons_default);
		addShoppingListItemWidget = (EditText) view.findViewById(R.id.editAddItemNotLoggedIn);
		
		addShoppingListItemWidget = (EditText) view.findViewById(R.id.editAddItemNotLoggedIn);

		// When "Product Scan" and "Refill Prescriptions" options are turned off
		if ((!LocalDb.getBannerSupportProductScan() && LocalDb.getBannerSupportRefillPrescriptions().equalsIgnoreCase("false"))) {
			// Shopping list widget only, no page indicator
			fragmentClasses = new ArrayList<>();
			fragmentClasses.add("com.ixvito.mobile.android.HomeScreenWidget.MyShoppingListHomeWidgetFragment");
			mHomeScreenWidgetIndicator.setVisibility(View.GONE);
		} else if (!LocalDb.getBannerSupportProductScan() && !LocalDb.getBannerSupportRefillPrescriptions().equalsIgnoreCase("false")) {
			fragmentClasses = new ArrayList<>();
			fragmentClasses.add("com.ixvito.mobile.android.HomeScreenWidget.MyShoppingListHomeWidgetFragment");
			mHomeScreenWidgetIndicator.setVisibility(View.GONE);
		} else {
			// Product scan and shopping list widgets
			fragmentClasses = new ArrayList<>();
			fragmentClasses.add("com.ixvito.mobile.android.HomeScreenWidget.ProductScanHomeWidgetFragment");
			fragmentClasses.add("com.ixvito.mobile.android.HomeScreenWidget.MyShoppingListHomeWidgetFragment");
		}

		mPager = (ViewPager) view.findViewById(R.id.vpHomePageWidget);
		// Pages are built from class names via Fragment.instantiate; the shopping list page
		// receives couponLoaded as it is when the page is created, and an out-of-range position
		// gives null.
		mPager.setAdapter(new FragmentStatePagerAdapter(getFragmentManager()) {
			@Override
			public Fragment getItem(int position) {
				Fragment fragment = null;
				if (fragmentClasses != null && fragmentClasses.size() > 0 && position >= 0 && position < fragmentClasses.size()) {
					if (fragmentClasses.get(position).equalsIgnoreCase("com.ixvito.mobile.android.HomeScreenWidget.ProductScanHomeWidgetFragment")) {
						fragment = Fragment.instantiate(getContext(), fragmentClasses.get(position));
					} else {
						Bundle args = new Bundle();
						args.putBoolean("areCouponsLoaded", couponLoaded);
						fragment = Fragment.instantiate(getContext(), fragmentClasses.get(position), args);
					}
				}
				return fragment;
			}

			@Override
			public int getCount() {
				// fragmentClasses is always assigned by one of the branches above before this
				// adapter is set, so the count is 1 or 2.
				return fragmentClasses.size();
			}
		});
		mPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
			@Override
			public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {}

			@Override
			public void onPageSelected(int position) {
				// The last page the user selected is persisted in LocalDb.
				LocalDb.setViewPagerInt(position);
			}

			@Override
			public void onPageScrollStateChanged(int state) {}
		});
		mHomeScreenWidgetIndicator.setViewPager(mPager);

	}

	/**
	 * Fades the default image in over 800 ms, waits ANIM_VIEW_PAGER_DELAY (5 s), then shows the
	 * carousel if the device is online or the offline image if not. The flag is cleared first so
	 * later calls from sendRequest or setCarouselData skip the fade.
	 */
	void fadeInWelcomMsg(){
		isFirstTimeLaunched = false;
		Animation a = new AlphaAnimation(0.00f, 1.00f);
		a.setDuration(800);
		a.setAnimationListener(new Animation.AnimationListener() {

			@Override
			public void onAnimationStart(Animation animation) {
				defaultWelcomeMsg.setImageResource(R.drawable.img_carousel_default);
				defaultWelcomeMsg.setVisibility(View.VISIBLE);
			}
			
			@Override
			public void onAnimationRepeat(Animation animation) {		
			}

			@Override
			public void onAnimationEnd(Animation animation) {
				// Animation callbacks run on the UI thread, so this Handler posts back to the main
				// looper.
				new Handler().postDelayed(new Runnable() {
					@Override
					public void run() {
						defaultWelcomeMsg.setVisibility(View.GONE);
						if(NetworkUtils.isConnectionAvailable(activity)){
							try { 
								viewPager.setVisibility(View.VISIBLE);
								defaultWelcomeMsg.setVisibility(View.GONE);
								
							} catch (Exception e){ 
								e.printStackTrace();
								// If the visibility change throws, the pager is looked up again
								// from the kept view and made visible.
								viewPager = (ViewPager) view.findViewById(R.id.home_carousel); 
								viewPager.setVisibility(View.VISIBLE); 
							} 
							indicator.setVisibility(View.VISIBLE);
							Log.v(TAG,"Carousel faded in");
						} else {
							setDefaultOfflineImage();
							Log.v(TAG,"Default Img in place of carousel");
						}
						isFirstTimeLaunched = false;
					}
				}, ANIM_VIEW_PAGER_DELAY);
			}
		});
		defaultWelcomeMsg.startAnimation(a);

	}



	void setCouponClickListener(){
		
		couponsPlaceholderImg.setOnClickListener(new View.OnClickListener() { 			
			public void onClick(View v) { 				
				onCouponsClick(); 			
			} 		
		});
	}
	
	void setWeeklyAdClickListener(){
		weeklyAdImg.setOnClickListener(new View.OnClickListener() { 			
			public void onClick(View v) {
				launchWeeklyAdFragment();	
				FlurryTrackerHelper.onHomeWeeklyAdTap();
			} 		
		});
	}

	/**
	 * Same routing as onCouponsClick, but both branches use addFragment, and only the store picker
	 * gets "CurrentFragment" set to "1".
	 */
	private void launchWeeklyAdFragment() {
		Bundle b = new Bundle();

		b.putBoolean("navfrom", true);

		if (LocalDb.getStoreId() != -1) {
			WeeklyAdFragment pickerFragment = new WeeklyAdFragment();
			pickerFragment.setArguments(b);
			addFragment(pickerFragment);
		} else{
			SelectStoreFragment pickerFragment = new SelectStoreFragment();
			b.putString("CurrentFragment", "1");
			pickerFragment.setArguments(b);
			addFragment(pickerFragment);
		}
		
	}
	
/**
 * Example: tapping tab 1 while my store is open closes both tabs and restores the plain arch;
 * tapping it while rewards is open opens my store and closes rewards.
 */
void toggleStoreTabIndicator(int tab){ // updates the arch under my store / rewards and flips the tab closed flags
		
		switch (tab){
		case 1:
			if(storeTabIsClosed){
				rewardsTabIsClosed = true;
				storeTabIsClosed = false;
				imgArch.setBackgroundResource(R.drawable.img_arch_my_store);
			} else {
				rewardsTabIsClosed = true;
				storeTabIsClosed = true;
				imgArch.setBackgroundResource(R.drawable.img_arch);
			}
			break;
			
		case 2:
			if(rewardsTabIsClosed){
				storeTabIsClosed = true;
				rewardsTabIsClosed = false;
				imgArch.setBackgroundResource(R.drawable.img_arch_my_rewards);
			} else {
				storeTabIsClosed = true;
				rewardsTabIsClosed = true;
				imgArch.setBackgroundResource(R.drawable.img_arch);
			}
			
			break;
		}
		
	}

	void setViewPagerMotionListeners(ViewPager viewPager){
		// The listener gets the advertisements reference as it is at wiring time, which is null on
		// a fresh instance because carousel data arrives later.
		viewPager.setOnPageChangeListener(new PageChangeListener(advertisements));
		viewPager.setOnTouchListener(new View.OnTouchListener() {
			public boolean onTouch(View v, MotionEvent event) {

				// Disallow the touch request for parent scroll on touch of child view
				v.getParent().requestDisallowInterceptTouchEvent(true);
				switch (event.getAction()) {

				case MotionEvent.ACTION_UP:
					// On release the chain is rebuilt with the current list size, and the first
					// automatic turn comes 10 s later instead of 5 s.
					if ((advertisements != null) && (advertisements.size() != 0)) {
						pageIsSliding = false;
						handler.removeCallbacks(animateViewPager);
						runnable(advertisements.size());
						handler.postDelayed(animateViewPager,ANIM_VIEWPAGER_DELAY_USER_VIEW);
					}
					break;

				case MotionEvent.ACTION_MOVE:
					// handler stays null until carousel data has arrived, so there is nothing to
					// cancel before then.
					if (handler != null) {
						if (!pageIsSliding) {
							pageIsSliding = true;
							handler.removeCallbacks(animateViewPager);
						}
					}
					break;
				}
				// Returning false leaves the swipe itself to the ViewPager.
				return false;
			}
		});

	}

	void setFontsOnTextViews(View view){
		TextView myStore = (TextView)view.findViewById(R.id.home_my_store_text);
		TextView cubRewards = (TextView)view.findViewById(R.id.myCubRewardsText);
		TextView view1 = (TextView)view.findViewById(R.id.home_weeklyad_text);
		TextView view2 = (TextView)view.findViewById(R.id.feat_coupons_text);

		// Only the my store and rewards labels get the Roboto Light face loaded from the app's
		// assets.
		Typeface roboto_light = Typeface.createFromAsset(getActivity().getAssets(), "fonts/Roboto-Light.ttf");
		Typeface.createFromAsset(getActivity().getAssets(), "fonts/Roboto-Medium.ttf");

		myStore.setTypeface(roboto_light);
		cubRewards.setTypeface(roboto_light);
	}

	/**
	 * Each call replaces both handler and animateViewPager. Example with size 3: from page 2 it
	 * jumps to page 0, and from page 0 it scrolls to page 1. It then reposts itself every 5 s
	 * until pageIsSliding becomes true or the callback is removed.
	 */
	void runnable(final int size) {
		handler = new Handler();
		animateViewPager = new Runnable() {
			@Override
			public void run() {
				if (!pageIsSliding) {
					if (viewPager.getCurrentItem() == size - 1) {
						viewPager.setCurrentItem(0);
					} else {
						viewPager.setCurrentItem(viewPager.getCurrentItem() + 1,true);
					}
					handler.postDelayed(animateViewPager,ANIM_VIEW_PAGER_DELAY);
				}
			}
		};

	}

	Runnable animateViewPager;

	@Override
	public void onResume() {
		defaultWelcomeMsg.setVisibility(View.GONE);
		
		
		// The service is started again on every resume, so a store chosen elsewhere gets a fresh
		// weekly ad.
		getActivity().startService(new Intent(getActivity()
				.getApplicationContext(), WeeklyAdService.class));
		refreshMyStore();

		LocusActivity.switchFragment(this);
		// The list is cached in this instance, so it is fetched only once. Later resumes
		// rebuild the carousel from the cache.
		if (advertisements == null) {
			// An online request first shows the static image until the parser returns.
			sendRequest();
			
			Log.v(TAG,"Carousel request sent");
		} else {
			setCarouselData(advertisements); 
			Log.v(TAG,"advertisements not null pre-set carousel ready");
		}
				super.onResume();
	}
	
	/**
	 * Re-sends the selection of an open tab and then toggles it twice. Example: with my store
	 * open, the first toggle closes both tabs, and the one 100 ms later reopens my store. Because
	 * rewards is then closed, the second block is skipped.
	 */
	private void refreshMyStore(){
		if (storeTabIsClosed == false) {
			tabSelectionListener.onTabSelectionListener(1);
			toggleStoreTabIndicator(1);

			Handler handler = new Handler();
			Runnable r = new Runnable() {
				public void run() {
					tabSelectionListener.onTabSelectionListener(1);
					toggleStoreTabIndicator(1);
				}
			};
			handler.postDelayed(r, 100);

		}
		// If Rewards Tab is Open, REFRESH IT 
		if (rewardsTabIsClosed == false){
			
			tabSelectionListener.onTabSelectionListener(2);
			toggleStoreTabIndicator(2);
			
			Handler handler = new Handler(); 
			Runnable r = new Runnable() {
				public void run() {
					tabSelectionListener.onTabSelectionListener(2);
					toggleStoreTabIndicator(2);
				}
			};
			handler.postDelayed(r, 100);

		}
				
	}
	

	@Override
	public void onPause() {			
		// Stops a carousel request still in flight, so it does not reach a paused fragment.
		if (jsonParser != null){
		jsonParser.cancel(true);
		}
		
		// Removes the pending page turn; setCarouselData in onResume starts a new chain.
		if(handler != null){
			handler.removeCallbacks(animateViewPager);
		}		
		
		
		super.onPause();
	}

	@Override
	public void setOverlayTouchListener(View overlay){

		super.setOverlayTouchListener(overlay);
	}
			
	/**
	 * When online, the parser is given this fragment to report to. When offline, the welcome fade
	 * plays only on first launch, and otherwise the static image is shown.
	 */
	void sendRequest(){ 
		if (NetworkUtils.isConnectionAvailable(activity)){
			setDefaultOfflineImage();
			
		    jsonParser = new CarouselJSONParser(this);
		    jsonParser.execute();		
		    Log.v(TAG,"Connection available carousel service started");
		} else {
			if(isFirstTimeLaunched){ fadeInWelcomMsg(); //If no connection fade in welcome img
			Log.v(TAG,"no connection fade in welcome on first time");
			}
			else {
			Log.v(TAG,"offline, default img set");	
			setDefaultOfflineImage();
			}
		}
	}

	/**
	 * A non-null list is cached for later resumes and a new auto-advance chain is scheduled for 5
	 * s; the slider adapter and indicator are then bound. A null list shows the offline image.
	 */
	public void setCarouselData(ArrayList<CarouselImageData> advertisements) { 
		Log.v(TAG,"Set Carousel Data hit");
		if ((advertisements != null)) {

			this.advertisements = advertisements;
			runnable(this.advertisements.size());
			handler.postDelayed(animateViewPager, ANIM_VIEW_PAGER_DELAY);
			viewPager.setAdapter(new ImageSliderAdapter(activity, advertisements, this, weeklyAdBundle));
			indicator.setViewPager(viewPager);
			defaultWelcomeMsg.setVisibility(View.GONE);

			// On first launch the carousel becomes visible only after the fade and its 5 s delay.
			if (isFirstTimeLaunched) {
				fadeInWelcomMsg();
				Log.v(TAG,"first time launched, welcome message initaited");
			} else {  
				defaultWelcomeMsg.setVisibility(View.GONE);
				viewPager.setVisibility(View.VISIBLE);
				indicator.setVisibility(View.VISIBLE);
				defaultWelcomeMsg.setVisibility(View.GONE);
				Log.v(TAG,"Returning user, viewpager set visible");
			}
		}else {
			setDefaultOfflineImage();
		}
	} 

	void setDefaultOfflineImage(){ 	
		defaultWelcomeMsg.setImageResource(R.drawable.img_carousel_default);
		// FIT_XY stretches the image to fill the carousel area, ignoring its aspect ratio.
		defaultWelcomeMsg.setScaleType(ImageView.ScaleType.FIT_XY);
		defaultWelcomeMsg.setVisibility(View.VISIBLE);
		
	}

	/**
	 * A Picasso Transformation that keeps the full width and crops the top of the bitmap. Heights
	 * over 4500 keep a third, others keep a half, less 100 px in both cases. Example: 1200x3000
	 * gives 1500 - 100 = 1400, so the result is 1200x1400. The source is recycled when a new
	 * bitmap is made, and key() names the result in Picasso's cache.
	 */
	public class MyTransformTop implements Transformation {

		@Override
		public Bitmap transform(Bitmap source) {
			Math.min(source.getWidth(), source.getHeight());
			Log.i(TAG, "transform: " + source.getHeight());
			int newX = source.getWidth();
			int newY = source.getHeight();
			if (newY > 4500) {
				newY /= 3;
			} else {
				newY /= 2;
			}
			newY -= 100;

			Bitmap squaredBitmap = Bitmap.createBitmap(source, 0, 0, newX, newY);
			if (squaredBitmap != source) {
				source.recycle();
			}

			return squaredBitmap;
		}

		@Override
		public String key() {
			return "circle";
		}
	}

	@Override
	public void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		// The shared weekly ad bundle is saved under "savedState".
		outState.putBundle("savedState", weeklyAdBundle);
	}

	private final BroadcastReceiver receiver = new BroadcastReceiver() {

		@Override
		public void onReceive(Context context, Intent intent) {
			// Weekly ad results are matched by the literal "weeklyAd", ignoring case, and read
			// from the extra of the same name.
			if (intent.getAction().equalsIgnoreCase(
					"weeklyAd")) {
				Bundle recievedBundle = intent
						.getBundleExtra("weeklyAd");
				if (recievedBundle != null) {
					weeklyAdBundle = recievedBundle;
					// With at least one ad, the dedicated thumbnail is used if it is set, and
					// otherwise the first ad's thumbnail. The URL is then cached for the next
					// onCreateView. An ad count of 0 clears the shared bundle but leaves imgUrl as
					// it was.
					if (!weeklyAdBundle.isEmpty()) {

						int adCount = weeklyAdBundle
								.getInt("amountOfAds");
						if (adCount > 0) {
							Log.v(TAG,
									" onStickyReceive: "
											+ weeklyAdBundle);
							if (!Utils
									.isStringNull(weeklyAdBundle
											.getString("WeeklyAdThumbnail"))) {
								Log.e("BANNER ID SET: ", weeklyAdBundle.getString("WeeklyAdThumbnail"));
								
								imgUrl = weeklyAdBundle.getString("WeeklyAdThumbnail");
							} else {
								
								imgUrl = weeklyAdBundle.getString("0FirstThumbnail");
								  }
							
							urlCache.addUrl(imgUrl);
							urlCache.saveUrls();
	
						} else {
							weeklyAdBundle = null;
						}
					}
					
					
					// Runs for every non-null bundle, so a previous imgUrl is reloaded even when
					// the new result held no ads.
					if (imgUrl != null) {
						
					Picasso.with(getActivity()).load(imgUrl)
					.placeholder(R.drawable.img_ad_default)
					.error(R.drawable.img_ad_default).into(weeklyAdImg);
								  	} 
					
				}
			} else if (CheckStoreRadius.CHECKRADIUS.equals(intent.getAction())) {
				// The radius result carries the nearby store as the serializable "storeValue"
				// inside the "checkStoreRadius" bundle.
				storeRadiusBundle = intent.getBundleExtra("checkStoreRadius");
				offerStoreInRadius((StoreList) storeRadiusBundle.getSerializable("storeValue"));
			}
		}
	};

	/**
	 * The radius check found the user at a store: it is held and offered as my store (onClick),
	 * unless it is my store already.
	 */
	private void offerStoreInRadius(StoreList store) {
		// Example: a nearby store with id "12" while LocalDb holds store 12 is skipped; ids are
		// compared as strings.
		if (store == null || store.getName() == null || store.getId().equals(String.valueOf(LocalDb.getStoreId()))) {
			return;
		}
		Message held = new Message();
		held.setValue("id", store.getId());
		held.setValue("name", store.getName());
		// The store is held in LocalDb before the dialog opens, because onClick reads it from
		// there rather than from this method.
		LocalDb.holdMyStore(held);
		new AlertDialog.Builder(getActivity()).setMessage(getString(R.string.store_radius_make_my_store, store.getName()))
				.setPositiveButton(R.string.yes, this).setNegativeButton(R.string.no, this).show();
	}
	
	
	
	@Override
	public void onClick(DialogInterface dialog, int which) {

		// Yes makes the held store the user's store; its id must be numeric for parseInt.
		// WeeklyAdService is then restarted so that store's ad is fetched.
		if (which == DialogInterface.BUTTON_POSITIVE) {
			Message holdedMyStore = LocalDb.getHoldedMyStore();
			if (holdedMyStore != null) {
				Utils.addLogToFlurry("LandingPageFrag", "onClick",
						"BUTTON_POSITIVE",
						Integer.parseInt(holdedMyStore.getString("id")));
				LocalDb.setStoreId(Integer.parseInt(holdedMyStore
						.getString("id")));
				LocalDb.setMyStoreName(holdedMyStore.getString("name"));
				getActivity().startService(
						new Intent(getActivity(), WeeklyAdService.class));
			}
		} else if (which == DialogInterface.BUTTON_NEGATIVE && Utils.hasSupport("com.google.android.maps.MapActivity")) {
			// Open the store list on the map screen
			Intent intent = new Intent(getActivity(), StoreLocatorGoogleMapActivity.class);
			intent.putExtra("fragment", "storeslist");
			intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
			startActivity(intent);
			// The host activity is finished, so the map screen replaces it instead of stacking on
			// top of it.
			getActivity().finish();
		}

	}
	
	// Find current location
		private Location performSearchByLocation() {
			// Prefers the live location and falls back to the last one stored in LocalDb; the
			// result may still be null.
			Location loc = LocationUtility.getCurrentLocation();
			if (loc == null) {
				loc = LocalDb.getLastKnownLocation();
			}
			return loc;
		}
		
		/**
		 * Grid adapter for coupon image URLs. setCouponImageUrls must be called before the
		 * RecyclerView asks for a count, and every cell opens the same coupon flow as the
		 * placeholder image.
		 */
		public class ImageAdapter extends RecyclerView.Adapter<ImageAdapter.ViewHolder> {
		    private Context mContext;
		    private ImageView imageView;

		    public ImageAdapter(Context c) {
		        mContext = c;
		    }

		    private List<String> mCouponImageUrls;

		    public void setCouponImageUrls(List<String> couponImageUrls) {
		        mCouponImageUrls = couponImageUrls;
		    }

		    @Override
		    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
		        imageView = new ImageView(mContext);

		        // Each cell is 45dp wide by 60dp tall, converted to pixels from dimension
		        // resources, with 8 px padding on each side.
		        int height = (int) getResources().getDimension(R.dimen._60dp);
		        int width = (int) getResources().getDimension(R.dimen._45dp);
		        imageView.setLayoutParams(new GridLayoutManager.LayoutParams(width, height));
		        imageView.setScaleType(ImageView.ScaleType.FIT_CENTER);
		        imageView.setPadding(8, 8, 8, 8);
		        return new ViewHolder(imageView);
		    }

		    @Override
		    public void onBindViewHolder(ViewHolder holder, int position) {
		        ImageView imageView = (ImageView) holder.itemView;
		        Picasso.with(getActivity()).load(mCouponImageUrls.get(position)).into(imageView);
		        imageView.setOnClickListener(new View.OnClickListener() {
					
					@Override
					public void onClick(View view) {
						onCouponsClick();
					}
				});
		    }

		    @Override
		    public long getItemId(int i) {
		        return 0;
		    }

		    @Override
		    public int getItemCount() {
		        return mCouponImageUrls.size();
		    }

		    public class ViewHolder extends RecyclerView.ViewHolder {

		        public ViewHolder(View view) {
		            super(view);
		        }
		    }

		}
		
		@Override
		public void showCouponsGrid(List<String> couponImages) {
			// Swaps the placeholder for a four-column grid and builds a new adapter on every call.
			couponsPlaceholderImg.setVisibility(View.GONE);
			couponsRecyclerView.setVisibility(View.VISIBLE);

			GridLayoutManager gridLayoutManager = new GridLayoutManager(getActivity(), 4);
			couponsRecyclerView.setLayoutManager(gridLayoutManager);

			ImageAdapter adapter = new ImageAdapter(getContext());
			adapter.setCouponImageUrls(couponImages);
			couponsRecyclerView.setAdapter(adapter);
		}

		/**
		 * Does nothing when the user is logged out. The greeting shows only when the first name is
		 * non-null, is not "Null" in any case, does not contain "Null" and is not empty. Example:
		 * "Ann" is shown and "null" hides both views.
		 */
		private void setUserName(){
			if(LocalDb.isLoggedIn()){
				String userNameReceived = LocalDb.getFirstName();
				if(userNameReceived != null){
					if (!userNameReceived.equalsIgnoreCase("Null") && !userNameReceived.contains("Null") && userNameReceived != null && !userNameReceived.equalsIgnoreCase("")){
						helloText.setVisibility(View.VISIBLE);
						userName.setVisibility(View.VISIBLE);
						userName.setText(LocalDb.getFirstName());
					} else {
						helloText.setVisibility(View.GONE);
						userName.setVisibility(View.GONE);
					}
				} else {
					helloText.setVisibility(View.GONE);
					userName.setVisibility(View.GONE);
				}

			}
		}

}
