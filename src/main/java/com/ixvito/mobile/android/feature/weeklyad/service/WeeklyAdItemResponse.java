/*
 * Holds one flyer product as Gson reads it from the JSON body of
 * WeeklyAdService.getWeeklyAdDetails, with each field mapped by its SerializedName key.
 */
package com.ixvito.mobile.android.feature.weeklyad.service;

import com.google.gson.annotations.SerializedName;

import java.util.List;

/**
 * Gson fills these public fields directly, and any key absent from the response leaves its field
 * null, so readers must null-check every value.
 */
public class WeeklyAdItemResponse {

    @SerializedName("sale_story")
    public String saleStory;
    @SerializedName("page")
    public String page;
    @SerializedName("video_url")
    public String videoUrl;
    @SerializedName("web_url")
    public String webUrl;
    @SerializedName("flyer_id")
    public String flyerId;
    /**
     * Validity dates arrive and stay as raw strings; nothing here parses them, so format handling
     * falls to the caller.
     */
    @SerializedName("valid_from")
    public String validFrom;
    @SerializedName("valid_to")
    public String validTo;
    @SerializedName("hosted_coupon_image")
    public String hostedCouponImage;
    /**
     * Prices, ranges and discounts, including current_price, original_price, dollars_off and
     * percent_off below, are Strings. Gson stores a JSON number here as its text, so arithmetic
     * needs parsing first.
     */
    @SerializedName("current_price_range")
    public String currentPriceRange;
    @SerializedName("original_price_range")
    public String originalPriceRange;
    @SerializedName("disclaimer_text")
    public String disclaimerText;
    @SerializedName("image_url")
    public String imageUrl;
    @SerializedName("video_type")
    public String videoType;
    @SerializedName("custom_id_field_1")
    public String customIdField1;
    @SerializedName("custom_id_field_2")
    public String customIdField2;
    @SerializedName("custom_id_field_3")
    public String customIdField3;
    @SerializedName("description")
    public String description;
    @SerializedName("post_price_text")
    public String postPriceText;
    @SerializedName("current_price")
    public String currentPrice;
    @SerializedName("item_type")
    public String itemType;
    /**
     * left, top, height and width are likewise text, even when the JSON carries numbers.
     */
    @SerializedName("left")
    public String left;
    @SerializedName("name")
    public String name;
    @SerializedName("dollars_off")
    public String dollarsOff;
    @SerializedName("top")
    public String top;
    @SerializedName("id")
    public String id;
    @SerializedName("height")
    public String height;
    @SerializedName("sku")
    public String sku;
    @SerializedName("category")
    public String category;
    @SerializedName("brand")
    public String brand;
    @SerializedName("average_rating")
    public String averageRating;
    @SerializedName("cutout_image_url")
    public String cutoutImageUrl;
    @SerializedName("percent_off")
    public String percentOff;
    @SerializedName("price_text")
    public String priceText;
    @SerializedName("width")
    public String width;
    @SerializedName("original_price")
    public String originalPrice;
    @SerializedName("pre_price_text")
    public String prePriceText;
    /**
     * The three lists start null and stay null when the key is missing or JSON null, instead of
     * becoming empty lists.
     */
    @SerializedName("reviews")
    public List<String> reviews = null;
    @SerializedName("specs")
    public List<String> specs = null;
    @SerializedName("features")
    public List<String> features = null;
}
