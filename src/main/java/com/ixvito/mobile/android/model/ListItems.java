/*
 * Holds one menu or list row: a text label or a numeric index, a value string, and an int icon
 * reference. The two constructors differ only in whether the label or the index is set, so the
 * other one stays null or 0.
 */
package com.ixvito.mobile.android.model;

public class ListItems {

	private String listLable;
	private String listValue;
	private int menuIcon;
	private int index;
	
	public ListItems(String listLable, String listValue,int menuIcon){
		this.listLable=listLable;
		this.listValue=listValue;
		this.menuIcon=menuIcon;
	}
	public ListItems(int index, String listValue,int menuIcon){
		setIndex(index);
		this.listValue=listValue;
		this.menuIcon=menuIcon;
	}
	
	
	public String getListLable() {
		return listLable;
	}
	public void setListLable(String listLable) {
		this.listLable = listLable;
	}
	public String getListValue() {
		return listValue;
	}
	public void setListValue(String listValue) {
		this.listValue = listValue;
	}
	public int getMenuIcon() {
		return menuIcon;
	}
	public void setMenuIcon(int menuIcon) {
		this.menuIcon = menuIcon;
	}
	
	public int getIndex() {
		return index;
	}
	public void setIndex(int index) {
		this.index = index;
	}
}
