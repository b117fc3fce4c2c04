/*
 * Builds the slide-out menu as a list of section headers and entries and forwards taps to the
 * hosting activity, which must implement both OnListItemSelectedListener and LogoBtnTouchListener.
 * onCreate fills the item list and adapter once per create, and onCreateView binds them to the
 * inflated list and logo button. After each list or logo tap, that control is disabled for
 * click_wait_time milliseconds so repeated taps are dropped while the activity responds.
 * setSelectedListItemBackground highlights one row by position, treating 0 as a request to clear.
 */
package com.ixvito.mobile.android.navigation;

import android.app.Activity;
import android.os.Bundle;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.ListView;

import com.ixvito.mobile.android.R;
import com.ixvito.mobile.android.db.LocalDb;
import com.ixvito.mobile.android.fragments.NavigationItemFragment;
import com.ixvito.mobile.android.viewcontrollers.OnListItemSelectedListener;

import java.util.ArrayList;

/**
 * This is the NavigationFragment for handling all the slide out menu.
 * 
 */
public class NavigationFragment extends NavigationItemFragment {

    /**
     * One shared instance is returned by getInstance, so the same object can be attached and
     * created more than once.
     */
    private static final NavigationFragment instance = new NavigationFragment();
    protected OnListItemSelectedListener    listItemSelectedListener;
    protected LogoBtnTouchListener          logoTouchListener;
    /**
     * Static, so every instance, including the logged-out subclass, shares the last nonzero
     * position set by setSelectedListItemBackground.
     */
    public static int                       selectedPos     = 0;
    protected ListView                      list;
    protected ImageView                     landingPage_btn;
    protected View                          dropShadow;
    protected View                          blackOverlay;
    protected View                          view;
    /**
     * Positions count section headers too: 0 is "SAVE", 1 "Weekly Ad", 13 "My Account", and 19
     * "Terms of Use", for 20 rows in all.
     */
    protected ArrayList<Item>               items           = new ArrayList<Item>();
    protected NavEntryAdapter               entryAdapter;
    /**
     * Milliseconds that the list or logo stays disabled after a tap.
     */
    long                                    click_wait_time = 800;
    long                                    anim_delay      = 410;

    public static NavigationFragment getInstance() {
        return instance;
    }

    public NavigationFragment() {

    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

    }

    /**
     * The same activity is cast to both callback types; if it lacks either one, the
     * ClassCastException is thrown and attaching fails.
     */
    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        try {
            listItemSelectedListener = (OnListItemSelectedListener) getActivity();
            logoTouchListener = (LogoBtnTouchListener) getActivity();
        } catch (ClassCastException e) {
            throw new ClassCastException(activity.toString() + " must implement OnMenuButtonTouchListener");
        }

    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Clearing first keeps a repeated onCreate on the shared instance from appending a second
        // copy of every row.
        items.clear();
        items.add(new SectionItem("SAVE"));
        items.add(new EntryItem("Weekly Ad"));
        items.add(new EntryItem("Coupons"));
        // The stored card name becomes the row label only if it contains "Reward"
        // (case-sensitive); otherwise the fixed "My Rewards" label is used.
        if (LocalDb.getLoyaltyCardName().contains("Reward")) {
            items.add(new EntryItem(LocalDb.getLoyaltyCardName()));
        } else {
            items.add(new EntryItem("My Rewards"));
        }
        items.add(new SectionItem("SHOP"));
        items.add(new EntryItem("Order Online"));
        items.add(new EntryItem("Shopping List"));
        items.add(new EntryItem("Product Locator"));
        items.add(new EntryItem("Prescription Refill"));
        items.add(new SectionItem("STORE"));
        items.add(new EntryItem("Store Locator"));
        items.add(new EntryItem("My Store"));
        items.add(new SectionItem("ACCOUNT"));
        items.add(new EntryItem("My Account"));
        items.add(new SectionItem("HELP"));
        items.add(new EntryItem("FAQ'S"));
        items.add(new EntryItem("Contact Us"));
        items.add(new EntryItem("Rewards Program Details"));
        items.add(new EntryItem("Privacy Policy"));
        items.add(new EntryItem("Terms of Use"));
        // The adapter uses getActivity(), so it needs the fragment to be attached, which has
        // already happened by onCreate.
        entryAdapter = new NavEntryAdapter(getActivity(), items);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        view = inflater.inflate(R.layout.navigation_layout, container, false);

        list = (ListView) view.findViewById(R.id.nav_listview_logged_in);
        landingPage_btn = (ImageView) view.findViewById(R.id.landing_page_toggle_signed_in);
        dropShadow = view.findViewById(R.id.drop_shadow);
        blackOverlay = view.findViewById(R.id.darkOverlay);
        list.setAdapter(entryAdapter);
        // Single-choice mode makes setItemChecked highlight one row at a time, with the
        // nav_selector drawable as the highlight.
        list.setChoiceMode(ListView.CHOICE_MODE_SINGLE);
        list.setSelector(R.drawable.nav_selector);

        setLandingPageBtnClickListener();
        setListItemClickListener();
        return view;

    }

    /**
     * A nonzero position is stored in selectedPos and checked, e.g. 13 highlights "My Account"; 0
     * clears the highlight but leaves selectedPos as it was. If this runs before onCreateView,
     * list is null and the exception is printed rather than thrown.
     */
    public void setSelectedListItemBackground(int selectedListItem) {
        if (selectedListItem != 0) {
            selectedPos = selectedListItem;
            try {
                list.setItemChecked(selectedListItem, true);
            } catch (Exception e) {
                e.printStackTrace();
            }

        } else {
            clearSelectedChoice();
        }
    }

    /**
     * The null check lets this run before the view exists; notifying the adapter redraws the rows
     * without the highlight.
     */
    public void clearSelectedChoice() {
        if (list != null) {
            list.clearChoices();
            entryAdapter.notifyDataSetChanged();
        }
    }

    /**
     * The position passed on includes section header rows, so it matches the indexes of items.
     */
    protected void setListItemClickListener() {
        list.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, final int position, long id) {
                // The list is disabled before forwarding, and the Handler re-enables it on this
                // thread's looper after click_wait_time, e.g. 800 ms.
                list.setEnabled(false);
                list.setClickable(false);
                listItemSelectedListener.onListItemSelected(position);
                new Handler().postDelayed(new Runnable() {

                    @Override
                    public void run() {
                        list.setEnabled(true);
                        list.setClickable(true);
                    }
                }, click_wait_time);
            }
        });

    }

    /**
     * Same disable-and-restore pattern as the list, and the logo always reports position 0.
     */
    protected void setLandingPageBtnClickListener() {
        landingPage_btn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                landingPage_btn.setEnabled(false);
                landingPage_btn.setClickable(false);
                logoTouchListener.onLogoIconTouch(0);
                new Handler().postDelayed(new Runnable() {

                    @Override
                    public void run() {
                        landingPage_btn.setEnabled(true);
                        landingPage_btn.setClickable(true);
                    }
                }, click_wait_time);

            }
        });
    }
}
