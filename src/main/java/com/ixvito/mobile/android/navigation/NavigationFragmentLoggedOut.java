/*
 * Variant of the slide-out menu for users who are not signed in. It keeps the parent's item list
 * and adapter from onCreate but inflates a sign-in layout with its own view ids and adds a sign-in
 * button. That button opens SignInActivity and logs an analytics event, and onResume hides it once
 * the user is logged in.
 */
package com.ixvito.mobile.android.navigation;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Typeface;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ListView;

import com.flurry.android.FlurryAgent;
import com.ixvito.mobile.android.R;
import com.ixvito.mobile.android.db.LocalDb;
import com.ixvito.mobile.android.signup_signin.SignInActivity;

import java.util.HashMap;

/**
 * This is the NavigationFragmentLoggedOut for handling all the slide out menu for logged out users.
 * 
 */
public class NavigationFragmentLoggedOut extends NavigationFragment {

    /**
     * A private field separate from the parent's protected dropShadow; the assignment in
     * onCreateView goes here.
     */
    private View              dropShadow;
    private Button            signIn;
    /**
     * Separate from the parent's instance, so the signed-in and signed-out menus are distinct
     * objects.
     */
    private static final NavigationFragment instance = new NavigationFragmentLoggedOut();

    /**
     * Static methods are chosen by the class named in the call, so
     * NavigationFragment.getInstance() still returns the signed-in menu.
     */
    public static NavigationFragment getInstance() {
        return instance;
    }

    public NavigationFragmentLoggedOut() {
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);

    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        // The parent's onCreateView is not called, so every view the shared listener setup needs
        // is looked up here from the sign-in layout's ids.
        view = inflater.inflate(R.layout.navigation_sign_in_layout, container, false);
        list = (ListView) view.findViewById(R.id.nav_listview_logged_out);
        landingPage_btn = (ImageView) view.findViewById(R.id.landing_page_toggle);
        signIn = (Button) view.findViewById(R.id.nav_sign_in_btn);
        blackOverlay = view.findViewById(R.id.darkOverlay);
        dropShadow = view.findViewById(R.id.drop_shadow);
        list.setAdapter(entryAdapter);
        list.setChoiceMode(ListView.CHOICE_MODE_SINGLE);
        list.setSelector(R.drawable.nav_selector);

        setLandingPageBtnClickListener();
        setListItemClickListener();
        // The font and click setup both use signIn, so it must be found above before these calls.
        setButtonTypeFace();
        setSignInClickListener();
        return view;

    }

    public void setSignInClickListener() {
        signIn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(getActivity(), SignInActivity.class);
                startActivity(intent);
                getActivity().overridePendingTransition(R.anim.enter_in_from_bottom, R.anim.anim_static);
                HashMap<String, String> params = new HashMap<String, String>();
                params.put("Module", "Nav Menu");
                // The event is logged after the sign-in screen is started, tagged with the module
                // "Nav Menu".
                FlurryAgent.logEvent("Sign In - Go to Sign In Screen", params);
                }
        });
    }

    private void setButtonTypeFace() {
        // Typeface.createFromAsset throws if the font file is missing from assets, and the font is
        // reloaded every time the view is created.
        Typeface roboto_medium = Typeface.createFromAsset(getActivity().getAssets(), "fonts/Roboto-Medium.ttf");
        signIn.setTypeface(roboto_medium);
    }

    @Override
    public void onResume() {
        super.onResume();
        // Checked on every resume, so signing in from this menu hides the button when the user
        // returns; INVISIBLE keeps its space in the layout.
        if (LocalDb.isLoggedIn()) {
            signIn.setVisibility(View.INVISIBLE);
        }
    }
}
