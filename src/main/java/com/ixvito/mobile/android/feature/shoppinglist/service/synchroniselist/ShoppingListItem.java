/*
 * Represents one item of a synchronised shopping list, filled in one of three ways: Simple XML
 * sets the annotated fields from repeated shoppingListItems elements, the Builder copies its
 * values in through the Builder constructor, and Parcelable rebuilds an item from a Parcel so it
 * can pass between Android components. The fields without @Element (_id, _pid, dbStatus, notes,
 * deleteItem, defaultDeleteFlag) are never read from XML and only travel through the Builder and
 * the Parcel. writeToParcel and the Parcel constructor must handle the fields in the same order,
 * because a Parcel is read back by position.
 */
package com.ixvito.mobile.android.feature.shoppinglist.service.synchroniselist;

import android.os.Parcel;
import android.os.Parcelable;

import org.simpleframework.xml.Element;
import org.simpleframework.xml.Root;

/**
 * Named after the repeated shoppingListItems element in which each item arrives inside
 * ShoppingList; unknown child elements are skipped since strict is false.
 */
@Root(name = "shoppingListItems",strict = false)
public class ShoppingListItem implements Parcelable {

	public boolean defaultDeleteFlag;
	public String dbStatus;
    public String _pid;
	public String notes;

    /**
     * Reads the fields in exactly the order writeToParcel writes them, with each boolean taken
     * from one byte where any nonzero value counts as true; adding, removing or reordering a read
     * here without the same change there shifts every later value.
     */
    protected ShoppingListItem(Parcel in) {
        _id = in.readString();
        attributeValue = in.readString();
        imgUrl = in.readString();
        itemCreateDate = in.readString();
        startDate = in.readString();
        expirationDate = in.readString();
        attributeId = in.readString();
        itemText = in.readString();
        listLineNumber = in.readString();
        description = in.readString();
        quantity = in.readString();
        itemStatus = in.readString();
        purchaseFlag = in.readByte() != 0;
        salePrice = in.readString();
        dbStatus = in.readString();
        productCode = in.readString();
        displayOrder = in.readString();
        adStatus = in.readString();
        productUpc = in.readString();
        scanner = in.readByte() != 0;
        deleteItem = in.readByte() != 0;
        defaultDeleteFlag = in.readByte() != 0;
        _pid = in.readString();
        notes = in.readString();
        attributeCode = in.readString();
    }

    /**
     * Writes all 25 fields, 21 strings and 4 booleans, in the order the Parcel constructor reads
     * them; the flags argument is not used.
     */
    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(_id);
        dest.writeString(attributeValue);
        dest.writeString(imgUrl);
        dest.writeString(itemCreateDate);
        dest.writeString(startDate);
        dest.writeString(expirationDate);
        dest.writeString(attributeId);
        dest.writeString(itemText);
        dest.writeString(listLineNumber);
        dest.writeString(description);
        dest.writeString(quantity);
        dest.writeString(itemStatus);
        // Booleans go out as a single byte, so purchaseFlag true writes 1 and reads back as 1 !=
        // 0, which is true, while false writes 0 and reads back as false.
        dest.writeByte((byte) (purchaseFlag ? 1 : 0));
        dest.writeString(salePrice);
        dest.writeString(dbStatus);
        dest.writeString(productCode);
        dest.writeString(displayOrder);
        dest.writeString(adStatus);
        dest.writeString(productUpc);
        dest.writeByte((byte) (scanner ? 1 : 0));
        dest.writeByte((byte) (deleteItem ? 1 : 0));
        dest.writeByte((byte) (defaultDeleteFlag ? 1 : 0));
        dest.writeString(_pid);
        dest.writeString(notes);
        dest.writeString(attributeCode);
    }

    /**
     * Returns 0 because no field holds a file descriptor.
     */
    @Override
    public int describeContents() {
        return 0;
    }

    /**
     * Android looks up this static field to recreate items and arrays of items when unparcelling;
     * createFromParcel hands off to the Parcel constructor.
     */
    public static final Creator<ShoppingListItem> CREATOR = new Creator<ShoppingListItem>() {
        @Override
        public ShoppingListItem createFromParcel(Parcel in) {
            return new ShoppingListItem(in);
        }

        @Override
        public ShoppingListItem[] newArray(int size) {
            return new ShoppingListItem[size];
        }
    };

    public String _id;
    /**
     * Every mapped element is optional (required=false), so an element missing from the reply
     * leaves its field null, or false for the two booleans.
     */
    @Element(name="attributeCode",required=false)
	public String attributeCode;
    @Element(name="productCode",required=false)
    public String productCode;
    @Element(name="attributeId",required=false)
    public String attributeId;
    /**
     * The XML element is named itemDescription, while the field is description.
     */
    @Element(name="itemDescription",required=false)
    public String description;
    @Element(name="expirationDate",required=false)
    public String expirationDate;
    @Element(name="itemCreateDate",required=false)
    public String itemCreateDate;
    @Element(name="startDate",required=false)
    public String startDate;
    @Element(name="attributeValue",required=false)
    public String attributeValue;
    @Element(name="itemStatus",required=false)
    public String itemStatus;
    @Element(name="itemText",required=false)
    public String itemText;
    @Element(name="displayOrder",required=false)
    public String displayOrder;
    /**
     * Simple XML converts the element text to a boolean; when the element is absent the field
     * keeps its default of false.
     */
    @Element(name="purchaseFlag",required=false)
    public boolean purchaseFlag;

    @Element(name="imgUrl",required=false)
    public String imgUrl;
    @Element(name="quantity",required=false)
    public String quantity;
    @Element(name="salePrice",required=false)
    public String salePrice;
    @Element(name="adStatus",required=false)
    public String adStatus;
    @Element(name="scanner",required=false)
    public boolean scanner;
    /**
     * Read from the upcCode element.
     */
    @Element(name="upcCode",required=false)
    public String productUpc;
    public boolean deleteItem;
    @Element(name="listLineNumber",required=false)
    public String listLineNumber;

    /**
     * No-argument constructor that Simple XML uses to create each item before it sets the
     * annotated fields; it leaves every field at its default.
     */
    public ShoppingListItem() {

    }

    /**
     * Builds a multi-line debug dump with one name---value line per field, and null fields print
     * as the text null; deleteItem, defaultDeleteFlag, _pid and notes are not included.
     */
    @Override
    public String toString() {

        return "-----------item-----------" + "\n" + "id---" + _id + "\n" + "attributeValue---" + attributeValue + "\n" + "imgUrl---" + imgUrl + "\n" + "itemCreateDate---" + itemCreateDate + "\n" + "startDate---" + startDate + "\n" + "expirationDate---" + expirationDate + "\n" + "attributeId---" + attributeId + "\n" + "itemText---" + itemText + "\n" + "listLineNumber---" + listLineNumber + "\n" + "description---" + description + "\n" + "quantity---" + quantity + "\n" + "itemStatus---" + itemStatus + "\n" + "purchaseFlag---" + purchaseFlag + "\n" + "salePrice---" + salePrice + "\n" + "dbStatus---" + dbStatus + "\n" + "productCode---" + productCode + "\n" + "displayOrder---" + displayOrder + "\n" + "adStatus---" + adStatus + "\n" + "productUpc---" + productUpc + "\n" + "scanner---" + scanner + "\n" + "attributeCode---" + attributeCode;
    }

    /**
     * Copies all 25 Builder values one to one; because it is public, callers can also pass in a
     * Builder they filled themselves.
     */
    public ShoppingListItem(Builder b) {

        this._id = b._id;
        this.attributeValue = b.attributeValue;
        this.imgUrl = b.imgUrl;
        this.itemCreateDate = b.itemCreateDate;
        this.startDate = b.startDate;
        this.expirationDate = b.expirationDate;
        this.attributeId = b.attributeId;
        this.itemText = b.itemText;
        this.listLineNumber = b.listLineNumber;
        this.description = b.description;
        this.quantity = b.quantity;
        this.itemStatus = b.itemStatus;
        this.purchaseFlag = b.purchaseFlag;
        this.salePrice = b.salePrice;
        this.dbStatus = b.dbStatus;
        this.productCode = b.productCode;
        this.displayOrder = b.displayOrder;
        this.adStatus = b.adStatus;
        this.productUpc = b.productUpc;
        this.scanner = b.scanner;
        this.deleteItem = b.deleteItem;
        this.defaultDeleteFlag = b.defaultDeleteFlag;
        this._pid = b._pid;
        this.notes = b.notes;
        this.attributeCode = b.attributeCode;
    }

    /**
     * Fluent builder in which each setter stores one value and returns this so calls can chain;
     * build may be called at any point, and unset strings stay null while unset booleans stay
     * false. For example, new Builder().setItemText(t).setQuantity(q).build() gives an item with
     * only those two fields filled.
     */
    public static final class Builder {

        private String _id;
        private String attributeValue;
        private String imgUrl;
        private String itemCreateDate;
        private String startDate;
        private String expirationDate;
        private String attributeId;
        private String itemText;
        private String listLineNumber;
        private String description;
        private String quantity;
        private String itemStatus;
        private boolean purchaseFlag;
        private String salePrice;
        private String dbStatus;
        private String productCode;
        private String displayOrder;
        private String adStatus;
        private String productUpc;
        private boolean scanner;
        private boolean deleteItem;
        private boolean defaultDeleteFlag;
        private String _pid;
        private String notes;
        private String attributeCode;

        public Builder set_id(String id) {
            this._id = id;
            return this;
        }

        public Builder setAttributeValue(String attributeValue) {
            this.attributeValue = attributeValue;
            return this;
        }

        public Builder setImgUrl(String imgUrl) {
            this.imgUrl = imgUrl;
            return this;
        }

        public Builder setItemCreateDate(String data) {
            this.itemCreateDate = data;
            return this;
        }

        public Builder setStartDate(String startDate) {
            this.startDate = startDate;
            return this;
        }

        public Builder setExpirationDate(String expirationDate) {
            this.expirationDate = expirationDate;
            return this;
        }

        public Builder setAttributeId(String id) {
            this.attributeId = id;
            return this;
        }

        public Builder setItemText(String text) {
            this.itemText = text;
            return this;
        }

        public Builder setListLineNumber(String number) {
            this.listLineNumber = number;
            return this;
        }

        public Builder setDescription(String description) {
            this.description = description;
            return this;
        }

        public Builder setQuantity(String quantity) {
            this.quantity = quantity;
            return this;
        }

        public Builder setItemStatus(String status) {
            this.itemStatus = status;
            return this;
        }

        public Builder setPurchaseFlag(boolean check) {
            this.purchaseFlag = check;
            return this;
        }

        public Builder setSalePrice(String price) {
            this.salePrice = price;
            return this;
        }

        public Builder setDbStatus(String status) {
            this.dbStatus = status;
            return this;
        }

        public Builder setProductCode(String code) {
            this.productCode = code;
            return this;
        }

        public Builder setDisplayOrder(String displayOrder) {
            this.displayOrder = displayOrder;
            return this;
        }

        public Builder setAdStatus(String adStatus) {
            this.adStatus = adStatus;
            return this;
        }

        public Builder setProductUpc(String upc) {
            this.productUpc = upc;
            return this;
        }

        public Builder setScanner(boolean scanner) {
            this.scanner = scanner;
            return this;
        }

        public Builder setDeleteItem(boolean delItem) {
            this.deleteItem = delItem;
            return this;
        }

        public Builder setDefaultDeleteFlag(boolean defaultDeleteFlag) {
            this.defaultDeleteFlag = defaultDeleteFlag;
            return this;
        }

        public Builder set_pid(String _pid) {
            this._pid = _pid;
            return this;
        }

        public Builder setNotes(String notes) {
            this.notes = notes;
            return this;
        }

        public Builder setAttributeCode(String code) {
            this.attributeCode = code;
            return this;
        }

        /**
         * Each call makes a new item from the builder's current values, so one Builder can produce
         * several items, and later setter calls affect only items built after them.
         */
        public ShoppingListItem build() {
            return new ShoppingListItem(this);
        }

    }


}
