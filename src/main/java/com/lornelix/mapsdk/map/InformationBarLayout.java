/*
 * Combines a map with a sliding-up information panel that describes the product item last tapped
 * on the map. A tap on an itemized overlay reads that overlay's last tapped item. When it is a
 * ProductOverlayItem, the layout asks the InformationBar for keyword, section, location, list
 * adapter and instructions, pushes them into the InformationBarView and reveals the panel; a
 * single tap on the map hides it. An internal slide listener refreshes the instructions and the
 * sliding lock on expand and collapse, and forwards every slide event to any listener the caller
 * registered. setInformationBar must be called before overlay taps can update the panel.
 */
package com.lornelix.mapsdk.map;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ListView;

import java.lang.reflect.Field;

import com.lornelix.mapsdk.shopping.ProductOverlayItem;
import com.sothree.slidinguppanel.SlidingUpPanelLayout;

public class InformationBarLayout extends SlidingUpPanelLayout implements
		MapView.OnSingleTapListener {

	/**
	 * Registered once with the superclass in init; listeners from callers go to
	 * userPanelSlideListener instead, so this one keeps receiving every event.
	 */
	private final PanelSlideListener panelSlideListener = new InternalPanelSlideListener();
	/**
	 * Main view of this root layout
	 */
	private MapView mapView;
	/**
	 * Information view, attached to sliding panel
	 */
	private InformationBarView informationBarView;
	/**
	 * Provides the content shown in the information view.
	 */
	private InformationBar informationBar;
	/**
	 * Overlay and item passed to every InformationBar query; both stay null until the first
	 * product tap.
	 */
	private ItemizedOverlay<ProductOverlayItem> productOverlay;
	/**
	 * Last product item used in informationBar. View shows information about
	 * this product.
	 */
	private ProductOverlayItem productItem;
	/**
	 * Panel slide listener callback.
	 */
	private PanelSlideListener userPanelSlideListener;

	public InformationBarLayout(Context context, AttributeSet attrs,
			int defStyle) {
		super(context, attrs, defStyle);

		init();
	}

	public InformationBarLayout(Context context) {
		this(context, null);
	}

	public InformationBarLayout(Context context, AttributeSet attrs) {
		this(context, attrs, 0);
	}

	private void init() {
		// SlidingUpPanelLayout 2.0.2 takes its direction only from an XML gravity attribute; this
		// panel slides up from the bottom however it is built.
		try {
			// Writes the superclass's private flag directly; a missing field surfaces as an
			// IllegalStateException thrown from the constructor.
			Field slidingUp = SlidingUpPanelLayout.class.getDeclaredField("mIsSlidingUp");
			slidingUp.setAccessible(true);
			slidingUp.setBoolean(this, true);
		} catch (ReflectiveOperationException e) {
			throw new IllegalStateException(e);
		}
		// The panel starts hidden, and overlayed so it sits on top of the map rather than
		// shrinking it.
		hidePanel();
		setOverlayed(true);

		LayoutParams params = new LayoutParams(LayoutParams.MATCH_PARENT,
				LayoutParams.MATCH_PARENT);

		// Map
		mapView = new MapView(getContext());
		// The collapsed panel height equals the InformationBarView header height, both taken from
		// HEADER_HEIGHT dips, so a collapsed panel shows just the header.
		setPanelHeight(mapView.dipToPixels(InformationBarView.HEADER_HEIGHT));
		mapView.setOnOverlayTapListener(new MapView.OnOverlayTapListener() {
			@Override
			public void onOverlayTap(Overlay overlay) {
				InformationBarLayout.this.onOverlayTap(overlay);
			}
		});
		mapView.setOnSingleTapListener(this);
		// The map is added first and the information view second; the sliding layout treats the
		// second child as the panel.
		addView(mapView, params);

		// Info View
		informationBarView = new InformationBarView(getContext());
		addView(informationBarView, params);
		// Only the header takes drag gestures, which leaves the list free to scroll.
		setDragView(informationBarView.getHeaderView());

		// Calls super directly because the overridden setPanelSlideListener only stores the
		// caller's listener.
		super.setPanelSlideListener(panelSlideListener);
	}

	public MapView getMapView() {
		return mapView;
	}

	public void setInformationBar(InformationBar informationBar) {
		this.informationBar = informationBar;
	}

	/**
	 * Requires setInformationBar to have been called and overlay to be an ItemizedOverlay of
	 * product items, since the cast is unchecked.
	 */
	public void updateViews(Overlay overlay, ProductOverlayItem item) {
		productItem = item;
		productOverlay = (ItemizedOverlay<ProductOverlayItem>) overlay;

		informationBarView.setKeyword(informationBar.getKeyword(productOverlay,
				productItem));
		informationBarView.setSection(informationBar.getSublocation(
				productOverlay, productItem));
		informationBarView.setLocation(informationBar.getLocation(
				productOverlay, productItem));
		informationBarView.setListAdapter(informationBar.getListAdapter(
				productOverlay, productItem));

		updateInstructions();

		informationBarView.invalidate();

		// While the panel is hidden, sliding stays as hidePanel left it, which is enabled; once
		// the panel is showing, a fixed item locks it in place.
		if (!isPanelHidden())
			setSlidingEnabled(!informationBar.isFixed(productOverlay,
					productItem));
	}

	/**
	 * Ignores non-itemized overlays, taps made before an InformationBar is set, and items that
	 * aren't ProductOverlayItem. Content is updated before showPanel, so the panel appears already
	 * filled.
	 */
	private void onOverlayTap(Overlay overlay) {
		if (overlay instanceof ItemizedOverlay<?> && informationBar != null) {
			OverlayItem item = ((ItemizedOverlay<?>) overlay)
					.getLastTappedItem();
			if (item instanceof ProductOverlayItem) {
				updateViews(overlay, (ProductOverlayItem) item);
				if (isPanelHidden())
					showPanel();
			}
		}
	}

	/**
	 * Fixed items show no instructions. Otherwise the text offers the opposite of the current
	 * state: collapse instructions when expanded, expand instructions when not.
	 */
	private void updateInstructions() {
		if (informationBar.isFixed(productOverlay, productItem))
			informationBarView.setInstructions(null);
		else if (isPanelExpanded())
			informationBarView.setInstructions(informationBar
					.getCollapseInstructions(productOverlay, productItem));
		else
			informationBarView.setInstructions(informationBar
					.getExpandInstructions(productOverlay, productItem));
	}

	@Override
	public boolean onSingleTap(MotionEvent e) {
		// Any single tap on the map hides the panel.
		hidePanel();
		return false;
	}

	@Override
	public void setPanelSlideListener(PanelSlideListener listener) {
		// Stored rather than passed to the superclass, so the internal listener stays registered
		// and forwards events to this one.
		userPanelSlideListener = listener;
	}

	@Override
	public void hidePanel() {
		// Clears any lock set for a fixed item, so the next time the panel is shown it starts with
		// sliding enabled.
		setSlidingEnabled(true);
		super.hidePanel();
	}

	public ListView getListView() {
		return informationBarView.getListView();
	}

	private class InternalPanelSlideListener implements PanelSlideListener {

		@Override
		public void onPanelSlide(View panel, float slideOffset) {
			if (userPanelSlideListener != null)
				userPanelSlideListener.onPanelSlide(panel, slideOffset);
		}

		@Override
		public void onPanelCollapsed(View panel) {
			// Recomputes the instructions and the sliding lock for the new state before notifying
			// the caller.
			updateInstructions();
			setSlidingEnabled(!informationBar.isFixed(productOverlay, productItem));
			if (userPanelSlideListener != null)
				userPanelSlideListener.onPanelCollapsed(panel);
		}

		@Override
		public void onPanelExpanded(View panel) {
			updateInstructions();
			if (userPanelSlideListener != null)
				userPanelSlideListener.onPanelExpanded(panel);
		}

		@Override
		public void onPanelAnchored(View panel) {
			if (userPanelSlideListener != null)
				userPanelSlideListener.onPanelAnchored(panel);
		}

		@Override
		public void onPanelHidden(View panel) {
			if (userPanelSlideListener != null)
				userPanelSlideListener.onPanelHidden(panel);
		}
	}
}
