/*
 * Builds horizontal slide animations for views. in() and out() return unstarted 500 ms
 * translations for a caller to apply, while slideToRight and slideToLeft start a one-second slide
 * at once and use listener callbacks to hide the moved view and show a second one.
 */
package com.ixvito.mobile.android.utils;

import android.view.View;
import android.view.animation.AccelerateInterpolator;
import android.view.animation.Animation;
import android.view.animation.DecelerateInterpolator;
import android.view.animation.TranslateAnimation;

public class AnimationUtil {

	public static Animation in() {
		// Starts one parent width to the right and ends at the view's own place, so the view
		// slides in from the right edge and decelerates.
		final Animation inAnimation = new TranslateAnimation(
				Animation.RELATIVE_TO_PARENT, 1.0f, Animation.RELATIVE_TO_SELF,
				0.0f, Animation.RELATIVE_TO_PARENT, 0.0f,
				Animation.RELATIVE_TO_PARENT, 0.0f);
		inAnimation.setDuration(500);
		final DecelerateInterpolator decelerateInterpolator = new DecelerateInterpolator();
		inAnimation.setInterpolator(decelerateInterpolator);
		return inAnimation;
	}

	public static Animation out() {
		// Reverse path: from its own place out one parent width to the right, accelerating as it
		// goes.
		final Animation outAnimation = new TranslateAnimation(
				Animation.RELATIVE_TO_SELF, 0.0f,
				Animation.RELATIVE_TO_PARENT, 1.0f,
				Animation.RELATIVE_TO_SELF, 0.0f,
				Animation.RELATIVE_TO_SELF, 0.0f);
		outAnimation.setDuration(500);
		final AccelerateInterpolator accelerateInterpolator = new AccelerateInterpolator();
		outAnimation.setInterpolator(accelerateInterpolator);
		return outAnimation;
	}

	public static void slideToRight(final View view, final View showView) {
		// The distance is the view's current width, so a view whose width is still 0 does not
		// move; showView is made visible as soon as the slide starts.
		final TranslateAnimation animate = new TranslateAnimation(0,
				view.getWidth(), 0, 0);
		animate.setDuration(1000);
		animate.setFillAfter(false);
		animate.setAnimationListener(new Animation.AnimationListener() {

			@Override
			public void onAnimationStart(final Animation animation) {
				showView.setVisibility(View.VISIBLE);
			}

			@Override
			public void onAnimationRepeat(final Animation animation) {
			}

			@Override
			public void onAnimationEnd(final Animation animation) {
				// Fill-after is off, so without GONE the view would snap back into place when the
				// animation ends.
				view.setVisibility(View.GONE);
			}
		});
		view.startAnimation(animate);
	}

	public static void slideToLeft(final View view, final View showView) {

		final TranslateAnimation animate = new TranslateAnimation(0,
				-view.getWidth(), 0, 0);
		animate.setDuration(1000);
		animate.setFillAfter(false);
		animate.setAnimationListener(new Animation.AnimationListener() {

			@Override
			public void onAnimationStart(final Animation animation) {
			}

			@Override
			public void onAnimationRepeat(final Animation animation) {
			}

			@Override
			public void onAnimationEnd(final Animation animation) {
				view.setVisibility(View.GONE);
				// Unlike slideToRight, showView appears only after the slide ends and the old view
				// is gone.
				showView.setVisibility(View.VISIBLE);
			}
		});
		view.startAnimation(animate);
	}

}
