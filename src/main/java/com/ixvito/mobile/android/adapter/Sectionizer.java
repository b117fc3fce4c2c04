package com.ixvito.mobile.android.adapter;

/**
 * Sectionizer Simple interface to provide a mechanism to
 * sectionize a collection of items in a list
 * by getting a title for the provided item.
 */
public interface Sectionizer<T> {
    /**
     * getSectionTitleForItem Returns the section title for the given item.
     */
    String getSectionTitleForItem(T listItem);
}
