/*
 * Places sponsored pins on a map and picks each pin's marker image by how many items already sit
 * on its point, so stacked pins lean straight, left or right. setPins clears the overlay, resets a
 * per-point counter, then sets up and adds each pin in list order. Direction images come from a
 * map filled by setDrawable, and pins without a point are not added.
 */
package com.lornelix.mapsdk.shopping;

import android.graphics.drawable.Drawable;

import com.lornelix.mapsdk.map.CalloutOptionOverlay;
import com.lornelix.mapsdk.map.ItemizedOverlay;
import com.lornelix.mapsdk.map.MapPoint;
import com.lornelix.mapsdk.map.MapView;
import com.lornelix.mapsdk.map.Overlay;
import com.lornelix.mapsdk.map.OverlayItem;

import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public class SponsoredPinsOverlay extends CalloutOptionOverlay<SponsoredPin> {

    public static final String LEFT_PIN = "left";
    public static final String RIGHT_PIN = "right";
    public static final String STRAIGHT_PIN = "straight";

    private Map<String, Drawable> drawableMap = new HashMap<>();
    private MapView mapView;
    private Drawable defaultPinImage;
    /**
     * Counts pins placed at each point during the current setPins call; it is null until setPins
     * runs, so setupPin relies on that call happening first.
     */
    private Map<MapPoint, Integer> pointPinMap;

    public SponsoredPinsOverlay(MapView mapView) {
        this.mapView = mapView;
    }

    public void setPins(List<SponsoredPin> pins) {
        clear();
        pointPinMap = new LinkedHashMap<>();
        for (SponsoredPin pin : pins) {
            setupPin(pin);
            add(pin);
        }
    }

    @Override
    public void add(SponsoredPin item) {
        if (item != null && item.getPoint() != null) {
            super.add(item);
        }
    }

    private void setupPin(SponsoredPin pin) {
        MapPoint point = pin.getPoint();
        if (point != null) {
            int pinNumber = 0;
            // A point already seen in this batch reuses its stored count. Only the first pin at a
            // point scans the other itemized overlays, skipping this overlay and NotAffectPosition
            // ones.
            if (pointPinMap.containsKey(point)) {
                pinNumber = pointPinMap.get(point);
            } else {
                for (int i = 0; i < mapView.getOverlayCount(); i++) {
                    Overlay overlay = mapView.getOverlay(i);
                    if (overlay != this && overlay instanceof ItemizedOverlay && !(overlay instanceof NotAffectPosition) && ((ItemizedOverlay) overlay).iterator() != null) {
                        for (OverlayItem item : (ItemizedOverlay<OverlayItem>) overlay) {
                            if (item.getPoint().equals(point)) {
                                pinNumber++;
                            }
                        }
                    }
                }
            }
            // Example: a fresh point with no other items gives 0, so the pin is straight and 1 is
            // stored; the next pin there gets left and 2 is stored; the third and any later ones
            // get right.
            if (pinNumber == 0) {
                pin.setDrawable(drawableMap.get(STRAIGHT_PIN));
            } else if (pinNumber == 1) {
                pin.setDrawable(drawableMap.get(LEFT_PIN));
            } else {
                pin.setDrawable(drawableMap.get(RIGHT_PIN));
            }
            pointPinMap.put(point, pinNumber + 1);
            //set default image
            if (pin.getPinDrawable() == null) {
                pin.setPinDrawable(defaultPinImage);
            }
        }
    }

    @Override
    public void setDrawable(Drawable drawable) {
        super.setDrawable(drawable);
        // The base drawable also becomes the straight-pin image, the one used for a pin alone on
        // its point.
        setDrawable(drawable, STRAIGHT_PIN);
    }

    public void setDrawable(Drawable drawable, String direction) {
        drawableMap.put(direction, drawable);
    }

    @Override
    protected CharSequence getOptionText(int i, int j) {
        // Options are the products of pin i, so option j is that pin's j-th product name.
        return get(i).getProducts().get(j).getName();
    }

    @Override
    protected int getOptionCount(int i) {
        return get(i).getProducts().size();
    }

    public void setDefaultPinImage(Drawable pinImage) {
        this.defaultPinImage = pinImage;
    }

    @Override
    protected Drawable getImageDrawable(int i) {
        return get(i).getCalloutImage();
    }

    @Override
    protected CharSequence getNote(int i) {
        return null;
    }

    @Override
    protected boolean shouldCenterOnPin() {
        return true;
    }

    @Override
    protected boolean isCalloutEnabled() {
        return false;
    }
}
