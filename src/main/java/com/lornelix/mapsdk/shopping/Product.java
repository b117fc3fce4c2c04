package com.lornelix.mapsdk.shopping;

import java.util.Collection;

/**
 * A product the caller wants shown or routed to, with the store sections it is found in. Products
 * are kept in hash sets, so implementations need consistent equals and hashCode.
 */
public interface Product {

    CharSequence getName();

    Collection<Section> getSections();
}
