/*
 * Holds category and FAQ entry vectors plus a lastModified string; each setter stores the passed
 * reference itself, so later changes to that Vector show through the getter.
 */
package com.ixvito.mobile.android.businessobjects;

import java.util.Vector;

public class FAQReskinPojo {
	private Vector<Categories> categories;
	/**
	 * The element type faqList shares its name with this field.
	 */
	private Vector<faqList> faqList;
	private String lastModified;

	public Vector<Categories> getCategories() {
		return categories;
	}
	public void setCategories(Vector<Categories> categories) {
		this.categories = categories;
	}
	public Vector<faqList> getFaqList() {
		return faqList;
	}
	public void setFaqList(Vector<faqList> faqList) {
		this.faqList = faqList;
	}
	public String getLastModified() {
		return lastModified;
	}
	public void setLastModified(String lastModified) {
		this.lastModified = lastModified;
	}

}
