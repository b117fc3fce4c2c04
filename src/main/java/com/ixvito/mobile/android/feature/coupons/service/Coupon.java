/*
 * Holds one coupon's data as public, mutable fields and lets a coupon be passed between Android
 * components as a Parcelable. A coupon is filled in one of three ways: field by field after the
 * no-argument constructor, by copying a Builder's chained settings, or by reading back a Parcel
 * that writeToParcel produced. A Parcel carries no field names, so the Parcel constructor and
 * writeToParcel must handle the same fields in the same order with the same types. Adding a field
 * means adding it to the Builder, the builder constructor and both Parcel methods at matching
 * positions.
 */
package com.ixvito.mobile.android.feature.coupons.service;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.List;

/**
 * Each field is public and non-final, so any holder of a coupon can change it, including after it
 * has been parcelled, which only carries a snapshot of the values at write time.
 */
public class Coupon implements Parcelable {
    public String couponId;
    public String startOn;
    public String endOn;
    public String linkUrl;
    public String logoUrl;
    public String purchaseDescription;
    public String savingsValueStatement;
    public String value;
    public String displayName;
    public String displayValue;
    public String valassisOfferId;
    /**
     * These boolean flags default to false unless set, and each travels through a Parcel as a
     * single byte.
     */
    public boolean onList;
    public boolean onCard;
    public boolean printable;
    public boolean cardable;
    public String channel;
    public boolean redeemed;
    /**
     * Stays null unless set; a null list is parcelled and read back as null rather than as an
     * empty list.
     */
    public List<String> category;
    public boolean targeted;
    public String couponType;
    public boolean hasLegalTerms;
    public String rank;
    public List<String> upcs;

    /**
     * Not part of the JSON names shown here; it stays 0 unless set through the Builder, by
     * assignment or from a Parcel, and it is written last in the Parcel.
     */
    public long databaseId;

    /**
     * Leaves strings and lists null, booleans false and databaseId 0; callers or Gson, which fills
     * a List<Coupon> in CouponsResponse, then assign the public fields directly.
     */
    public Coupon() {
    }

    /**
     * Copies each builder field by reference, so the built coupon shares the category and upcs
     * lists with the builder and with whoever passed them to setCategory or setUpcs; later changes
     * to those lists show up in the coupon.
     */
    public Coupon(Builder builder) {
        category = builder.category;
        cardable = builder.cardable;
        startOn = builder.startOn;
        endOn = builder.endOn;
        targeted = builder.targeted;
        purchaseDescription = builder.purchaseDescription;
        redeemed = builder.redeemed;
        hasLegalTerms = builder.hasLegalTerms;
        valassisOfferId = builder.valassisOfferId;
        linkUrl = builder.linkUrl;
        value = builder.value;
        couponType = builder.couponType;
        savingsValueStatement = builder.savingsValueStatement;
        onCard = builder.onCard;
        printable = builder.printable;
        displayName = builder.displayName;
        onList = builder.onList;
        displayValue = builder.displayValue;
        couponId = builder.couponId;
        logoUrl = builder.logoUrl;
        channel = builder.channel;
        rank = builder.rank;
        upcs = builder.upcs;
        databaseId = builder.databaseId;
    }

    /**
     * Each setter stores one value and returns the same builder so calls can be chained; fields
     * that are never set keep Java defaults (null, false, 0) in the built coupon.
     */
    public static final class Builder {
        private List<String> category;
        private boolean cardable;
        private String startOn;
        private String endOn;
        private boolean targeted;
        private String purchaseDescription;
        private boolean redeemed;
        private boolean hasLegalTerms;
        private String valassisOfferId;
        private String linkUrl;
        private String value;
        private String couponType;
        private String savingsValueStatement;
        private boolean onCard;
        private boolean printable;
        private String displayName;
        private boolean onList;
        private String displayValue;
        private String couponId;
        private String logoUrl;
        private String channel;
        private String rank;
        private List<String> upcs;
        private long databaseId;

        public Builder setCouponId(String couponId) {
            this.couponId = couponId;
            return this;
        }

        public Builder setStartOn(String startOn) {
            this.startOn = startOn;
            return this;
        }

        public Builder setEndOn(String endOn) {
            this.endOn = endOn;
            return this;
        }

        public Builder setLinkUrl(String linkUrl) {
            this.linkUrl = linkUrl;
            return this;
        }

        public Builder setLogoUrl(String logoUrl) {
            this.logoUrl = logoUrl;
            return this;
        }

        public Builder setPurchaseDescription(String purchaseDescription) {
            this.purchaseDescription = purchaseDescription;
            return this;
        }

        public Builder setSavingsValueStatement(String savingsValueStatement) {
            this.savingsValueStatement = savingsValueStatement;
            return this;

        }

        public Builder setValue(String value) {
            this.value = value;
            return this;
        }

        public Builder setDisplayName(String displayName) {
            this.displayName = displayName;
            return this;
        }

        public Builder setDisplayValue(String displayValue) {
            this.displayValue = displayValue;
            return this;
        }

        public Builder setValassisOfferId(String valassisOfferId) {
            this.valassisOfferId = valassisOfferId;
            return this;
        }

        public Builder setOnList(boolean onList) {
            this.onList = onList;
            return this;
        }

        public Builder setOnCard(boolean onCard) {
            this.onCard = onCard;
            return this;
        }

        public Builder setPrintable(boolean printable) {
            this.printable = printable;
            return this;
        }

        public Builder setCardable(boolean cardable) {
            this.cardable = cardable;
            return this;
        }

        public Builder setChannel(String channel) {
            this.channel = channel;
            return this;
        }

        public Builder setRedeemed(boolean redeemed) {
            this.redeemed = redeemed;
            return this;
        }

        public Builder setTargeted(boolean targeted) {
            this.targeted = targeted;
            return this;
        }

        public Builder setCategory(List<String> category) {
            this.category = category;
            return this;
        }

        public Builder setCouponType(String couponType) {
            this.couponType = couponType;
            return this;
        }

        public Builder setHasLegalTerms(boolean hasLegalTerms) {
            this.hasLegalTerms = hasLegalTerms;
            return this;
        }

        public Builder setRank(String rank) {
            this.rank = rank;
            return this;
        }

        public Builder setUpcs(List<String> upcs) {
            this.upcs = upcs;
            return this;
        }

        public Builder setDatabaseId(long databaseId) {
            this.databaseId = databaseId;
            return this;
        }

        /**
         * Can be called more than once; each call makes a separate Coupon, but all of them share
         * the same list objects.
         */
        public Coupon build() {
            return new Coupon(this);
        }
    }

    //Methods for parcelable interface
    protected Coupon(Parcel in) {
        // Reads values in exactly the order writeToParcel writes them; swapping any two reads of
        // the same type would silently put values into the wrong fields, and a type mismatch would
        // misalign every read after it.
        couponId = in.readString();
        startOn = in.readString();
        endOn = in.readString();
        linkUrl = in.readString();
        logoUrl = in.readString();
        purchaseDescription = in.readString();
        savingsValueStatement = in.readString();
        value = in.readString();
        displayName = in.readString();
        displayValue = in.readString();
        valassisOfferId = in.readString();
        // Any nonzero byte counts as true, so the 1 or 0 written by writeToParcel comes back as
        // true or false.
        onList = in.readByte() != 0;
        onCard = in.readByte() != 0;
        printable = in.readByte() != 0;
        cardable = in.readByte() != 0;
        channel = in.readString();
        redeemed = in.readByte() != 0;
        targeted = in.readByte() != 0;
        // createStringArrayList returns null when writeStringList was given null, and a new
        // ArrayList otherwise, so the rebuilt coupon never shares a list with the original.
        category = in.createStringArrayList();
        couponType = in.readString();
        hasLegalTerms = in.readByte() != 0;
        rank = in.readString();
        upcs = in.createStringArrayList();
        databaseId = in.readLong();
    }

    @Override
    public int describeContents() {
        // Returns 0 because none of the written values are file descriptors.
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // The order here defines the Parcel layout that the Parcel constructor reads back: eleven
        // strings, four flag bytes, channel, two more flags, category, couponType, one flag, rank,
        // upcs, then databaseId.
        dest.writeString(couponId);
        dest.writeString(startOn);
        dest.writeString(endOn);
        dest.writeString(linkUrl);
        dest.writeString(logoUrl);
        dest.writeString(purchaseDescription);
        dest.writeString(savingsValueStatement);
        dest.writeString(value);
        dest.writeString(displayName);
        dest.writeString(displayValue);
        dest.writeString(valassisOfferId);
        // Booleans become bytes, for example onList true is written as 1 and false as 0.
        dest.writeByte((byte) (onList ? 1 : 0));
        dest.writeByte((byte) (onCard ? 1 : 0));
        dest.writeByte((byte) (printable ? 1 : 0));
        dest.writeByte((byte) (cardable ? 1 : 0));
        dest.writeString(channel);
        dest.writeByte((byte) (redeemed ? 1 : 0));
        dest.writeByte((byte) (targeted ? 1 : 0));
        dest.writeStringList(category);
        dest.writeString(couponType);
        dest.writeByte((byte) (hasLegalTerms ? 1 : 0));
        dest.writeString(rank);
        dest.writeStringList(upcs);
        dest.writeLong(databaseId);
    }

    /**
     * Android looks up this static field by name to rebuild a Coupon from a Parcel; newArray only
     * allocates an array whose slots are all null.
     */
    public static final Parcelable.Creator<Coupon> CREATOR = new Creator<Coupon>() {
        @Override
        public Coupon createFromParcel(Parcel in) {
            return new Coupon(in);
        }

        @Override
        public Coupon[] newArray(int size) {
            return new Coupon[size];
        }
    };
}
