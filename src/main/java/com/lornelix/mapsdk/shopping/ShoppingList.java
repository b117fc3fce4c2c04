/*
 * Tracks products still to buy and products bought in two hash sets, with buyProduct and
 * returnProduct moving one product between them. getCurrentRouterHelper returns a helper built on
 * a snapshot of the to-buy set. Its getPointsCloud offers the entrance points of the products
 * still remaining, and includePointToRoute strikes off products whose sections match a visited
 * point. Changes to the list after the helper is made do not reach it.
 */
package com.lornelix.mapsdk.shopping;

import com.lornelix.mapsdk.map.MapPoint;
import com.lornelix.mapsdk.map.MapUtils;
import com.lornelix.mapsdk.map.RouterHelper;

import java.util.HashSet;
import java.util.Iterator;
import java.util.Set;

public class ShoppingList {

    private final Set<Product> productsToBuy = new HashSet<Product>();
    private final Set<Product> productsBought = new HashSet<Product>();

    public void add(Product product) {
        productsToBuy.add(product);
    }

    public boolean isProductsBought(Product product) {
        return productsBought.contains(product);
    }

    /**
     * Removing first, then adding, also marks a product bought when it was never on the to-buy
     * list.
     */
    public void buyProduct(Product product) {
        productsToBuy.remove(product);
        productsBought.add(product);
    }

    public void returnProduct(Product product) {
        productsBought.remove(product);
        productsToBuy.add(product);
    }

    public RouterHelper getCurrentRouterHelper() {
        return new RouterHelper() {

            // Snapshot taken when the helper is created, so removals during routing leave the list
            // itself untouched.
            private final Set<Product> productsToBuy = cloneProductsToBuy();

            // Removes every remaining product with any section that MapUtils matches to the point
            // by map id, location and sublocation, and reports whether any was removed. A second
            // call for the same point therefore returns false.
            public boolean includePointToRoute(MapPoint point) {
                boolean includedToRoute = false;
                Iterator<Product> productIterator = productsToBuy.iterator();
                while (productIterator.hasNext()) {
                    Product product = productIterator.next();
                    for (Section section : product.getSections()) {
                        if (MapUtils.checkPointLocation(point, section.getMapId(), section.getLocation(), section.getSublocation())) {
                            // Iterator removal avoids ConcurrentModificationException while
                            // looping, and break skips the removed product's other sections.
                            productIterator.remove();
                            includedToRoute = true;
                            break;
                        }
                    }
                }
                return includedToRoute;
            }

            // Rebuilt from the products still in the snapshot, so it shrinks as
            // includePointToRoute strikes products off.
            public Set<MapPoint> getPointsCloud() {
                Set<MapPoint> cloudOfSublocationEntrances = new HashSet<MapPoint>();
                for (Product product : productsToBuy) {
                    for (Section section : product.getSections()) {
                        cloudOfSublocationEntrances.addAll(section.getPoints());
                    }
                }
                return cloudOfSublocationEntrances;
            }

        };
    }

    /**
     * Returns a copy that callers may change freely; ShoppingListOverlay adds bought products to
     * it.
     */
    public Set<Product> getProductsToBuy() {
        return cloneProductsToBuy();
    }

    /**
     * Unlike getProductsToBuy, this is the live set.
     */
    public Set<Product> getProductsBought() {
        return productsBought;
    }

    private HashSet<Product> cloneProductsToBuy() {
        return new HashSet<Product>(productsToBuy);
    }

    /**
     * Union of both sets; a product in both appears once.
     */
    public Set<Product> getAllProducts() {
        HashSet<Product> result = new HashSet<Product>();
        result.addAll(productsBought);
        result.addAll(productsToBuy);
        return result;
    }

}
